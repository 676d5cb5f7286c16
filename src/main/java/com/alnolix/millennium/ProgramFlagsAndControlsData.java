/*
 * Decodes a 16-bit program flags word into separate fields: two single-bit permissions in bits 15
 * and 14, a 2-bit file type in bits 13-12, a 4-bit application type in bits 11-8, and three
 * control fields in bits 7-6, 5-3 and 2-0. Both constructors go through setValue. It stores the
 * raw word and derives every field from it at once, so the getters only return the cached results.
 */
package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvProgramFlagsAndControls;

import java.io.Serializable;

public class ProgramFlagsAndControlsData implements Serializable
	{
	public static final short MASK_UNRESTRICTED_APLOADS_ALLOWED = (short)0x8000;	// 1000 0000 0000 0000
	public static final short MASK_UNRESTRICTED_DELETION_ALLOWED = (short)0x4000;	// 0100 0000 0000 0000
	public static final short MASK_FILE_TYPE = (short)0x3000;						// 0011 0000 0000 0000
	public static final short MASK_APP_TYPE = (short)0x0F00;						// 0000 1111 0000 0000
	public static final short MASK_INTEGRITY_CONTROLS = (short)0x00C0;				// 0000 0000 1100 0000
	public static final short MASK_OTHER_SECURITY_CONTROLS = (short)0x0038;			// 0000 0000 0011 1000
	public static final short MASK_RESET_SECURITY_CONTROLS = (short)0x0007;			// 0000 0000 0000 0111

	public static final int FILETYPE_NORMAL = 0;
	public static final int FILETYPE_CONFIG = 1;
	public static final int FILETYPE_SYSTEMMAINTENANCE = 2;

	public static final int APPTYPE_KERNEL = 0x00;
	public static final int APPTYPE_DEVICEDRIVER = 0x01;
	public static final int APPTYPE_PERIPHERAL = 0x03;
	public static final int APPTYPE_PERIPHERAL_PLUGIN = 0x05;
	public static final int APPTYPE_SYSTEM = 0x07;
	public static final int APPTYPE_NORMAL = 0x09;

	/**
	 * Bit 3 of the 4-bit application type; among the APPTYPE values above, only APPTYPE_NORMAL
	 * (0x09) has it set.
	 */
	public static final int MASK_APPTYPE_CODEFILE = 0x08;

	private short value;

	private boolean unrestrictedUploadsAllowed;
	private boolean unrestrictedDeletionAllowed;
	/**
	 * These -1 initializers never survive construction, because every constructor ends in
	 * setValue.
	 */
	private int fileType = -1;
	private int applicationType = -1;
	private int integrityControls = -1;
	private int otherSecurityControls = -1;
	private int resetSecurityControls = -1;

	public ProgramFlagsAndControlsData(short value)
		{
		setValue(value);
		}

	public ProgramFlagsAndControlsData(TlvProgramFlagsAndControls programFlagsAndControls)
		{
		// The TLV value is narrowed to short and then decoded like a raw word.
		this((short)programFlagsAndControls.getValue());
		}

	public short getValue()
		{
		return value;
		}

	protected void setValue(short value)
		{
		this.value = value;

		// The short value is sign-extended to int, and so is the negative mask, so this test is
		// true exactly when bit 15 of the word is set.
		this.unrestrictedUploadsAllowed = ((value & MASK_UNRESTRICTED_APLOADS_ALLOWED) != 0);
		this.unrestrictedDeletionAllowed = ((value & MASK_UNRESTRICTED_DELETION_ALLOWED) != 0);
		// Example: 0x9A47 gives file type 1, application type 0x0A, integrity controls 1, other
		// security controls 0 and reset security controls 7, with uploads allowed and deletion not
		// allowed. The masks on these lines have no bits above 15, so sign extension never reaches
		// the result.
		this.fileType = (value & MASK_FILE_TYPE) >> 12;
		this.applicationType = (value & MASK_APP_TYPE) >> 8;
		this.integrityControls = (value & MASK_INTEGRITY_CONTROLS) >> 6;
		this.otherSecurityControls = (value & MASK_OTHER_SECURITY_CONTROLS) >> 3;
		this.resetSecurityControls = (value & MASK_RESET_SECURITY_CONTROLS);
		}

	public boolean isUnrestrictedUploadsAllowed()
		{
		return unrestrictedUploadsAllowed;
		}

	public boolean isUnrestrictedDeletionAllowed()
		{
		return unrestrictedDeletionAllowed;
		}

	public int getFileType()
		{
		return fileType;
		}

	public int getApplicationType()
		{
		return applicationType;
		}

	public int getIntegrityControls()
		{
		return integrityControls;
		}

	public int getOtherSecurityControls()
		{
		return otherSecurityControls;
		}

	public int getResetSecurityControls()
		{
		return resetSecurityControls;
		}
	}
