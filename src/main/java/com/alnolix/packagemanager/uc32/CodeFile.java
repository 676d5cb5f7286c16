package com.alnolix.packagemanager.uc32;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A code (CFS) file of the package, with its optional compressed copy and deltas.
 */
public class CodeFile implements Serializable
{
	private Source source;
	private Target target;
	private Compressed compressed;
	/**
	 * Null, not empty, when built by the parser without delta elements, so callers must check
	 * before iterating.
	 */
	private ArrayList<Delta> delta;

	/**
	 * @param source package location and size
	 * @param target CFS file name
	 * @param compressed compressed copy, or null
	 * @param delta deltas, or null when there are none
	 */
	public CodeFile(Source source, Target target, Compressed compressed, ArrayList<Delta> delta)
	{
		this.source = source;
		this.target = target;
		this.compressed = compressed;
		this.delta = delta;
	}

	public Source getSource()
	{
		return source;
	}

	public Target getTarget()
	{
		return target;
	}

	/**
	 * @return the compressed copy, or null
	 */
	public Compressed getCompressed()
	{
		return compressed;
	}

	/**
	 * @return the deltas, or null when there are none
	 */
	public ArrayList<Delta> getDelta()
	{
		return delta;
	}
}
