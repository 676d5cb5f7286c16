/*
 * Describes one storage volume: how much memory is used, free but dirty, and free and erased, plus
 * its name, type code, label and block size. The class is final and has no setters, so every value
 * is fixed once constructed.
 */
package com.alnolix.millennium;

import java.io.Serializable;

/**
 * La classe <code>VolumeStatus</code> est un objet contenant le nom du volume, son type et son status.
 */

public final class VolumeStatus implements Serializable
	{
	/**
	 * Codes returned by getVolumeType; the constructor stores any int without checking it against
	 * them.
	 */
	public static final int FLASH = 0x00;
	public static final int HARD_DISK = 0x01;
	public static final int RAM_DISK = 0x02;
	public static final int MMC_DISK = 0x03;

	private int usedMemory;
	private int freeDirtyMemory;
	private int freeErasedMemory;
	private String volumeName;
	private int volumeType;
	private String label;
	private int blockSize;

	public VolumeStatus(int usedMemory, int freeDirtyMemory, int freeErasedMemory)
		{
		// Defaults to a flash volume named and labelled "c:" with a block size of 512.
		this(usedMemory, freeDirtyMemory, freeErasedMemory, "c:", VolumeStatus.FLASH, "c:", 512);
		}

	public VolumeStatus(int usedMemory, int freeDirtyMemory, int freeErasedMemory, String volumeName, int volumeType, String label, int blockSize)
		{
		this.usedMemory = usedMemory;
		this.freeDirtyMemory = freeDirtyMemory;
		this.freeErasedMemory = freeErasedMemory;
		this.volumeName = volumeName;
		this.volumeType = volumeType;
		this.label = label;
		this.blockSize = blockSize;
		}

	public int getUsedMemory()
		{
		return usedMemory;
		}

	public int getFreeDirtyMemory()
		{
		return freeDirtyMemory;
		}

	public int getFreeErasedMemory()
		{
		return freeErasedMemory;
		}

	public String getVolumeName()
		{
		return volumeName;
		}

	public int getVolumeType()
		{
		return volumeType;
		}

	public String getLabel()
		{
		return label;
		}

	public int getBlockSize()
		{
		return blockSize;
		}
	}
