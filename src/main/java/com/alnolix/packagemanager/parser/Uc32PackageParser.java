package com.alnolix.packagemanager.parser;

import com.alnolix.packagemanager.PackageException;
import com.alnolix.packagemanager.uc32.Application;
import com.alnolix.packagemanager.uc32.CodeFile;
import com.alnolix.packagemanager.uc32.Compressed;
import com.alnolix.packagemanager.uc32.ConfigurationFiles;
import com.alnolix.packagemanager.uc32.Data;
import com.alnolix.packagemanager.uc32.DataFile;
import com.alnolix.packagemanager.uc32.Delta;
import com.alnolix.packagemanager.uc32.HardwareDependencies;
import com.alnolix.packagemanager.uc32.Platform;
import com.alnolix.packagemanager.uc32.PlatformExtra;
import com.alnolix.packagemanager.uc32.Requirements;
import com.alnolix.packagemanager.uc32.Source;
import com.alnolix.packagemanager.uc32.Target;
import com.alnolix.packagemanager.uc32.Uc32SoftwarePackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a software package and keeps its files in memory.
 * <p>
 * <b>Package format.</b> A package is a ZIP archive. The entry <code>package.xml</code> is the
 * descriptor; every other entry is a file of the package, and its entry name is its
 * <i>location</i>, which the descriptor uses to name it. Files are sent to the terminal unchanged.
 * The descriptor:
 * 
 * <pre>
 * &lt;package integrity="false"&gt;                    integrity: optional, "true" keeps the application ids as written
 *   &lt;requirements&gt;                                0..1, also in platform and application
 *     &lt;hardwareDependencies&gt;                      0..n, the terminal must match one group
 *       &lt;sapCode&gt;12345*&lt;/sapCode&gt;                 0..n, and every pattern of it (* ? [a-z] \)
 *     &lt;/hardwareDependencies&gt;
 *   &lt;/requirements&gt;
 *   &lt;platform version="5.10"&gt;                     0..1
 *     &lt;kernel source=".." target=".."/&gt;            0..1
 *     &lt;peripheral source=".." target=".."/&gt;        0..n, configuration files included
 *     &lt;sharedLibrary source=".." target=".."/&gt;     0..n
 *   &lt;/platform&gt;
 *   &lt;platformExtra&gt;                               0..1: &lt;firmware/&gt; and &lt;font/&gt;, 0..n each
 *   &lt;configurationFiles&gt;                          0..1: &lt;addOn/&gt; 0..n
 *   &lt;application id="ABCDEF_GHIJK" version="1.00"&gt;  0..n
 *     &lt;codeFile source="app/code.bin" target="CFS_NAME" compressed="app/code.zip"&gt;  1..n
 *       &lt;delta ancestor="OLD_CFS_NAME" location="app/code.dlt"/&gt;                     0..n
 *     &lt;/codeFile&gt;
 *     &lt;dataFile source="app/p.dat" target="DIR/P.DAT" flag="create" compressed=".."/&gt;  0..n
 *   &lt;/application&gt;
 *   &lt;data id="ABCDEF_GHIJK"&gt; &lt;dataFile .../&gt; &lt;/data&gt;  0..n, data files only
 * &lt;/package&gt;
 * </pre>
 * 
 * All code-file elements (kernel, peripheral, sharedLibrary, firmware, font, addOn, codeFile)
 * take <code>source</code> (location) and <code>target</code> (CFS file name), and optionally
 * <code>compressed</code> (location of a ZIP compressed copy) and <code>delta</code> children.
 * A data file's <code>target</code> is a path relative to the application DFS directory; its
 * optional <code>flag</code> is "create" (only if absent), "update" (only if present) or
 * "force". An application's configuration file is its code file whose target is a configuration
 * file name; it decides the application type. Unknown elements are ignored.
 * <p>
 * {@link #parse} throws {@link PackageException} when the stream is not a ZIP archive holding
 * <code>package.xml</code>, when the descriptor is not well formed or lacks a required attribute
 * (source, target, ancestor, location, application id and version, data id, platform version),
 * when it names a location the archive does not hold, or when an application has no
 * configuration file.
 */
public class Uc32PackageParser
{
	/** Entry name of the descriptor */
	public static final String DESCRIPTOR = "package.xml";

	/**
	 * This is static, so it is shared by every parser instance. Only a parse that reaches the end
	 * sets it, so a failed parse leaves the previous value.
	 */
	private static boolean integrity = false;

	/**
	 * Keys are entry names with the folder prefix removed. A later entry with the same key
	 * replaces an earlier one.
	 */
	private Map<String, byte[]> files = new HashMap<String, byte[]>();

	private Uc32SoftwarePackage descriptor;

	/**
	 * Reads the whole package from the stream, which is left open.
	 * 
	 * @param is the package, a ZIP archive
	 * @param path folder of the package inside the archive, "" for the root
	 * @return the descriptor
	 * @throws PackageException if the package cannot be read
	 */
	public Uc32SoftwarePackage parse(InputStream is, String path) throws PackageException
	{
		// The prefix is cut off exactly as written, so a folder needs its trailing '/' for
		// "package.xml" to be found under DESCRIPTOR.
		String prefix = (path == null) ? "" : path;
		// Cleared first, so after a failed parse nothing of the previous package remains.
		files.clear();
		descriptor = null;
		try
		{
			// Not closed, since closing it would also close the caller's stream.
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null)
			{
				// Directory entries and entries outside the folder are skipped. Every kept entry
				// is read fully into memory.
				if (!entry.isDirectory() && entry.getName().startsWith(prefix))
				{
					ByteArrayOutputStream content = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					// read returns -1 at the end of the current entry, not of the archive.
					while ((n = zis.read(buffer)) != -1)
					{
						content.write(buffer, 0, n);
					}
					files.put(entry.getName().substring(prefix.length()), content.toByteArray());
				}
			}
		}
		catch (IOException e)
		{
			throw new PackageException("The package cannot be read: " + e.getMessage(), e);
		}

		// Removed so the descriptor is not itself a package file that a location could name.
		byte[] xml = files.remove(DESCRIPTOR);
		if (xml == null)
		{
			throw new PackageException("The package holds no " + DESCRIPTOR + ".");
		}
		Element root;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE now makes parsing fail with a SAXException, reported as malformed. A
			// parser lacking this feature throws ParserConfigurationException here.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Replaces the default error handler: warnings and recoverable errors are ignored,
			// while fatal errors still throw.
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(new ByteArrayInputStream(xml)).getDocumentElement();
		}
		catch (ParserConfigurationException e)
		{
			throw new PackageException("The package descriptor cannot be read: " + e.getMessage(), e);
		}
		catch (SAXException e)
		{
			throw new PackageException("The package descriptor is malformed: " + e.getMessage(), e);
		}
		catch (IOException e)
		{
			throw new PackageException("The package descriptor cannot be read: " + e.getMessage(), e);
		}
		if (!root.getTagName().equals("package"))
		{
			throw new PackageException("The package descriptor root is <" + root.getTagName() + ">, not <package>.");
		}

		Platform platform = null;
		// child keeps only the first matching element, so further platform, platformExtra or
		// configurationFiles elements are ignored.
		Element e = child(root, "platform");
		if (e != null)
		{
			ArrayList<CodeFile> kernels = codeFiles(e, "kernel");
			// Only the first kernel is kept, but codeFiles has already checked the sources of
			// every kernel element.
			platform = new Platform(attribute(e, "version"), requirements(e), kernels.isEmpty() ? null : kernels.get(0), codeFiles(e, "peripheral"), codeFiles(e, "sharedLibrary"));
		}
		PlatformExtra platformExtra = null;
		e = child(root, "platformExtra");
		if (e != null)
		{
			platformExtra = new PlatformExtra(codeFiles(e, "firmware"), codeFiles(e, "font"));
		}
		ConfigurationFiles configurationFiles = null;
		e = child(root, "configurationFiles");
		if (e != null)
		{
			configurationFiles = new ConfigurationFiles(codeFiles(e, "addOn"));
		}
		ArrayList<Application> applications = new ArrayList<Application>();
		for (Element a : children(root, "application"))
		{
			ArrayList<DataFile> dataFiles = dataFiles(a);
			// An empty data-file list becomes null here, as Application documents.
			Application application = new Application(attribute(a, "id"), attribute(a, "version"), requirements(a), codeFiles(a, "codeFile"), dataFiles.isEmpty() ? null : dataFiles);
			// This can only be checked after construction, because the configuration file is found
			// from the code-file targets. The error aborts the whole parse.
			if (application.getConfigFileName() == null)
			{
				throw new PackageException("Application '" + application.getId() + "' has no configuration file.");
			}
			applications.add(application);
		}
		// Stays null when the descriptor has no data element, whereas applications is an empty
		// list.
		ArrayList<Data> data = null;
		for (Element d : children(root, "data"))
		{
			if (data == null)
			{
				data = new ArrayList<Data>();
			}
			data.add(new Data(attribute(d, "id"), dataFiles(d)));
		}

		// Any value other than exactly "true", or no attribute at all, gives false.
		integrity = "true".equals(root.getAttribute("integrity"));
		descriptor = new Uc32SoftwarePackage(requirements(root), platform, platformExtra, configurationFiles, applications, data);
		return descriptor;
	}

	/**
	 * @return the descriptor built by the last {@link #parse}, or null
	 */
	public Uc32SoftwarePackage getDescriptor()
	{
		return descriptor;
	}

	/**
	 * @param location location of a file in the package
	 * @return the file content, or null if the package holds no such file
	 */
	public byte[] getFileContent(String location)
	{
		return files.get(location);
	}

	/**
	 * @param location location of a file in the package
	 * @return the byte length of the file
	 * @throws PackageException if the package holds no such file
	 */
	public int getFileSize(String location) throws PackageException
	{
		// Unlike getFileContent, this throws for an unknown location.
		return content(location).length;
	}

	/**
	 * @return true if the last package parsed declared integrity="true": its application ids are
	 *         then kept as written instead of being read from the configuration files
	 */
	public static boolean isIntegrity()
	{
		return integrity;
	}

	private byte[] content(String location) throws PackageException
	{
		byte[] content = files.get(location);
		if (content == null)
		{
			throw new PackageException("File '" + location + "' was not found in the package.");
		}
		return content;
	}

	/**
	 * Returns null when the element is absent. A requirements element without groups gives an
	 * empty group list.
	 */
	private Requirements requirements(Element parent)
	{
		Element e = child(parent, "requirements");
		if (e == null)
		{
			return null;
		}
		ArrayList<HardwareDependencies> groups = new ArrayList<HardwareDependencies>();
		for (Element group : children(e, "hardwareDependencies"))
		{
			ArrayList<String> sapCodes = new ArrayList<String>();
			for (Element sapCode : children(group, "sapCode"))
			{
				// The text is trimmed, so whitespace around a pattern is not part of it.
				sapCodes.add(sapCode.getTextContent().trim());
			}
			groups.add(new HardwareDependencies(sapCodes));
		}
		return new Requirements(groups);
	}

	private ArrayList<CodeFile> codeFiles(Element parent, String name) throws PackageException
	{
		ArrayList<CodeFile> list = new ArrayList<CodeFile>();
		for (Element e : children(parent, name))
		{
			// Null, not an empty list, when the element has no delta children.
			ArrayList<Delta> deltas = null;
			for (Element d : children(e, "delta"))
			{
				if (deltas == null)
				{
					deltas = new ArrayList<Delta>();
				}
				// The ancestor must be present but is not checked as a name. The delta location
				// must exist in the package.
				deltas.add(new Delta(attribute(d, "ancestor"), location(d, "location")));
			}
			// The target is required but is not checked against the U32File rules here.
			list.add(new CodeFile(source(e), new Target(attribute(e, "target")), compressed(e), deltas));
		}
		return list;
	}

	private ArrayList<DataFile> dataFiles(Element parent) throws PackageException
	{
		ArrayList<DataFile> list = new ArrayList<DataFile>();
		for (Element e : children(parent, "dataFile"))
		{
			// hasAttribute separates an absent flag (null) from an empty one (empty string).
			String flag = e.hasAttribute("flag") ? e.getAttribute("flag") : null;
			list.add(new DataFile(source(e), new Target(attribute(e, "target")), compressed(e), flag));
		}
		return list;
	}

	private Source source(Element e) throws PackageException
	{
		String location = location(e, "source");
		return new Source(location, content(location).length);
	}

	private Compressed compressed(Element e) throws PackageException
	{
		// The location is checked only when the attribute is present.
		return e.hasAttribute("compressed") ? new Compressed(location(e, "compressed")) : null;
	}

	/** A required attribute naming a file that the package must hold. */
	private String location(Element e, String name) throws PackageException
	{
		String location = attribute(e, name);
		// Called only for its exception; the content is not used.
		content(location);
		return location;
	}

	private static String attribute(Element e, String name) throws PackageException
	{
		// Only absence is rejected; an empty value is returned as is.
		if (!e.hasAttribute(name))
		{
			throw new PackageException("Element <" + e.getTagName() + "> of the package descriptor has no attribute '" + name + "'.");
		}
		return e.getAttribute(name);
	}

	private static Element child(Element parent, String name)
	{
		ArrayList<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static ArrayList<Element> children(Element parent, String name)
	{
		ArrayList<Element> list = new ArrayList<Element>();
		// Direct children only, in document order. Deeper elements with the same name are not
		// found.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if ((n.getNodeType() == Node.ELEMENT_NODE) && n.getNodeName().equals(name))
			{
				list.add((Element) n);
			}
		}
		return list;
	}
}
