/*
 * Checks that the package parser rejects unreadable input with a PackageException. The rejected
 * inputs are bytes that are not a zip, a zip whose descriptor is cut off, and a descriptor that
 * names a file missing from the archive.
 */
package com.alnolix.packagemanager.parser;

import static org.junit.Assert.fail;

import com.alnolix.packagemanager.PackageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class Uc32PackageParserTest
{
	@Test
	public void unreadablePackagesAreRejected() throws IOException
	{
		// These plain ASCII bytes are not a zip archive.
		assertRejected("not a package".getBytes("US-ASCII"));
		// The descriptor stops inside the application tag, so it is not well-formed XML.
		assertRejected(zip("package.xml", "<package><application id=\"ABCDEF_GHIJK\""));
		// a descriptor naming a file the archive does not hold
		assertRejected(zip("package.xml", "<package><data id=\"ABCDEF_GHIJK\"><dataFile source=\"d.dat\" target=\"D.DAT\"/></data></package>"));
	}

	/**
	 * Fails the test unless parse throws PackageException; any other exception propagates and also
	 * fails it.
	 */
	private static void assertRejected(byte[] pkg)
	{
		try
		{
			new Uc32PackageParser().parse(new ByteArrayInputStream(pkg), "");
			fail("PackageException expected");
		}
		catch (PackageException e)
		{
		}
	}

	/**
	 * A zip with one entry holding the text in UTF-8, closed so that the central directory is
	 * written before the bytes are taken.
	 */
	private static byte[] zip(String name, String content) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bytes);
		zos.putNextEntry(new ZipEntry(name));
		zos.write(content.getBytes("UTF-8"));
		zos.close();
		return bytes.toByteArray();
	}
}
