package com.alnolix.millennium;

import java.io.InputStream;

/**
 * Provides type-specific information and operations for runtime 
 * operating system program.
 */
public class OsProgram extends Program {

/**
 * Constructs OS program abstraction by the header of its configuration file.
 * 
 * @param terminal              terminal attached to PC represented via APOS interface
 * @param configfileHeader      header of configuration file of OS program
 * @param status                storage status (protection attribute)
 */
 public OsProgram(Millennium terminal, ConfigfileHeaderData configfileHeader, int status) {
    super(terminal, configfileHeader, status);
	// The superclass constructor leaves the type at PROGRAMTYPE_UNKNOWN, so it must be overwritten
	// here after super returns.
	type = PROGRAMTYPE_OS;
 }

/**
 * Constructs OS program abstraction by a stream of its configuration file. 
 * The header of the configuration file is decoded from the stream.
 * 
 * @param terminal              terminal attached to PC represented via APOS interface
 * @param configfileInputStream stream of configuration file (also a header) of program 
 * @param status                storage status (protection attribute)
 */
 public OsProgram(Millennium terminal, InputStream configfileInputStream, int status) throws Exception {
    super(terminal, configfileInputStream, status);
	// The stream is decoded by the superclass; a decode failure propagates before the type is set.
	type = PROGRAMTYPE_OS;
 }

/**
 * Constructs OS program abstraction by the provider of program data. 
 * The provider wraps the configuration file and code files of the program.
 * 
 * @param terminal     terminal attached to PC represented via APOS interface
 * @param provider     data provider that wraps configuration file and code files
 */
 public OsProgram(Millennium terminal, ProgramDataProvider provider) throws Exception {
    super(terminal, provider);
	// The provider constructor checks code file names and count against the configuration header,
	// and throws before this line on a mismatch.
	type = PROGRAMTYPE_OS;
 }
}
