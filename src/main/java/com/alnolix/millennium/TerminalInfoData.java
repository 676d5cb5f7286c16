/*
 * Holds identification read from a terminal: the call reason, hardware and ROM revisions, ROM code
 * creation date and reference, code file installation dates, manufacturing controls, an mnt
 * version and an SSA core string. Values are fixed by a constructor and exposed through getters.
 * The shorter constructor supplies RevisionData(0, 0) as the mnt version and no SSA core.
 * getSSACoreVersion derives a number from the SSA core string, and toString formats every field on
 * one line.
 */
package com.alnolix.millennium;

import com.alnolix.naming.u32.RevisionData;

import java.io.Serializable;
import java.util.Calendar;

/**
 * La classe <code>TerminalInfoData</code> regroupe des informations relatives au terminal.
 */

public class TerminalInfoData implements Serializable
	{

	/**
	 * Codes that getCallReason may return; the constructors store any int without checking it
	 * against them.
	 */
	public final int CALLREASON_AUTOMODE = 0x00;
	public final int CALLREASON_MANUALMODE_AUTOPROCESS = 0x01;
	public final int CALLREASON_MANUALMODE_INTERACTIVEPROCESS = 0x02;
	public final int CALLREASON_ONLINEMODE = 0x03;

	private int callReason;
	private ManufacturingControlsData manufacturingControls;
	private RevisionData asicRevision;
	private RevisionData romKeysRevision;
	private RevisionData romCodeRevision;
	private Calendar romCodeCreation;
	private String codeRomRefId;
	private Calendar installationDates[];
	private RevisionData mntVersion;
	private String SSACore;
	
	
	//nombre de dates d'installation
	public static final int TOTAL_INSTALLATION_DATES = 6;
	
	
	public TerminalInfoData(int callReason, RevisionData asicRevision, RevisionData romKeysRevision, RevisionData romCodeRevision, Calendar romCodeCreation,
	                        String codeRomRefId, Calendar installationDates[], ManufacturingControlsData manufacturingControls, RevisionData mntVersion,
	                        String SSACore)
		{
		this.callReason = callReason;
		this.asicRevision = asicRevision;
		this.romKeysRevision = romKeysRevision;
		this.romCodeRevision = romCodeRevision;
		this.romCodeCreation = romCodeCreation;
		this.codeRomRefId = codeRomRefId;
		// The caller's array is stored as is, and getInstallationDates hands back the same array,
		// so changes on either side are shared.
		this.installationDates = installationDates;
		this.manufacturingControls = manufacturingControls;
		this.mntVersion = mntVersion;
		this.SSACore = SSACore;
		}

	public TerminalInfoData(int callReason, RevisionData asicRevision, RevisionData romKeysRevision, RevisionData romCodeRevision, Calendar romCodeCreation,
	                        String codeRomRefId, Calendar installationDates[], ManufacturingControlsData manufacturingControls)
		{
		this.callReason = callReason;
		this.asicRevision = asicRevision;
		this.romKeysRevision = romKeysRevision;
		this.romCodeRevision = romCodeRevision;
		this.romCodeCreation = romCodeCreation;
		this.codeRomRefId = codeRomRefId;
		this.installationDates = installationDates;
		this.manufacturingControls = manufacturingControls;

		// Default used when no mnt version is supplied; with SSACore null, getSSACoreVersion then
		// returns 0.
		this.mntVersion = new RevisionData(0, 0);
		this.SSACore = null;
		}

	/**
	 * Retourne le 'call reason'. Les valeurs possibles sont: <code>CALLREASON_AUTOMODE</code> = 0x00, <code>CALLREASON_MANUALMODE_AUTOPROCESS</code> = 0x01,
	 * <code>CALLREASON_MANUALMODE_INTERACTIVEPROCESS</code> = 0x02, <code>CALLREASON_ONLINEMODE</code> = 0x03
	 */
	public int getCallReason()
		{
		return this.callReason;
		}

	public RevisionData getAsicRevision()
		{
		return this.asicRevision;
		}

	public RevisionData getRomKeysRevision()
		{
		return this.romKeysRevision;
		}

	public RevisionData getRomCodeRevision()
		{
		return this.romCodeRevision;
		}

	public ManufacturingControlsData getManufacturingControls()
		{
		return this.manufacturingControls;
		}

	/**
	 * Retourne le numéro de serie du terminal
	 */
	public String getSerialNumber()
		{
		// Delegates to the manufacturing controls, so a null controls object makes this throw
		// NullPointerException.
		return (manufacturingControls.getSerialNumber());
		}

	public String getCodeRomRefId()
		{
		return (codeRomRefId);
		}

	public Calendar getRomCodeCreation()
		{
		return (romCodeCreation);
		}

	/**
	 * Retourne les dates d'installation de codefiles
	 */
	public Calendar[] getInstallationDates()
		{
		return (installationDates);
		}

	public RevisionData getMntVersion()
		{
		return (mntVersion);
		}

	public String getSSACore()
		{
		return (SSACore);
		}

	public int getSSACoreVersion()
		{
		// Example: for "ABC0010Z" (length 8), the substring from 3 to 7 is "0010", which is 36 in
		// base 36; the last character is ignored. A string shorter than five characters throws
		// StringIndexOutOfBoundsException. Characters that are not base-36 digits throw
		// NumberFormatException.
		if (SSACore == null)
			return (0);
		// les 4 caractères précédant le dernier, lus en base 36
		return (Integer.parseInt(SSACore.substring(SSACore.length() - 5, SSACore.length() - 1), 36));
		}

	/**
	 * Retourne toutes les informations de TerminalInfo
	 * 
	 * @return String contenant les informations
	 */
	public String toString()
		{
		StringBuffer sBuf = new StringBuffer();

		sBuf.append("callReason=" + this.callReason);
		sBuf.append(", asicRevision=" + this.asicRevision);
		sBuf.append(", romKeysRevision=" + this.romKeysRevision);
		sBuf.append(", romCodeRevision=" + this.romCodeRevision);
		// romCodeCreation must not be null here, or the getTime call throws NullPointerException.
		sBuf.append(", romCodeCreation=" + this.romCodeCreation.getTime());
		sBuf.append(", codeRomRefId=" + this.codeRomRefId);
		sBuf.append(", installationDates={");
		// A null installation date array prints as empty braces, but a null element inside it
		// throws at getTime.
		if (installationDates != null)
			{
			for (int i = 0; i < installationDates.length; ++i)
				{
				if (i > 0)
					sBuf.append(", ");
				sBuf.append(this.installationDates[i].getTime());
				}
			}
		sBuf.append("}, manufacturingControls={" + this.manufacturingControls + "}");
		sBuf.append(", mntVersion=" + this.mntVersion);
		sBuf.append(", SSAcore=" + SSACore);

		return sBuf.toString();
		}

	};
