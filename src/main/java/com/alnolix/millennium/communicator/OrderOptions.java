package com.alnolix.millennium.communicator;

/**
 * OrderOptions describes the various commands that can be received by the
 * terminal.
 */
public interface OrderOptions {

	/**
	 * CFS Order : Send terminal identification (RND + TERMINALID).
	 * Tag TERMINAL_IDENTIFICATION
	 */
	public final static int TERMINAL_IDENTIFICATION = 0x00;

	/**
	 * CFS Order : terminal authentication (ASK CYPHER).
	 * Tag SERVER_AUTHENTICATION */
	public final static int SERVER_AUTHENTICATION = 0x01;

	/**
	 * CFS Order : terminal identification (RND + TERMINALID & cypher).
	 * Tag CIPHERED_TERMINAL_IDENTIFICATION
	 */
	public final static int CIPHERED_TERMINAL_IDENTIFICATION = 0x01; // same tag as SERVER_AUTHENTICATION

	/**
	 * CFS Order : security order.
	 * Tag SECURITY_ORDER_INGETRUST
	 */
	public final static int SECURITY_ORDER_INGETRUST = 0x04;

	/**
	 * CFS Order : delete file. Tag DELETE_FILE.
	 */
	public final static int DELETE_CODE_FILE = 0x12;

	/**
	 * CFS Order : delete application. Tag: DELETE_APPLICATION.
	 */
	public final static int DELETE_APPLICATION = 0x14;

	/**
	 * CFS Order : get file listing. Tag: CFS_DIRECTORY.
	 */
	public final static int CFS_DIRECTORY = 0x16;

	/**
	 * CFS Order : get code file's header. Tag: CODE_FILE_IDENTIFICATION.
	 */
	public final static int CODE_FILE_IDENTIFICATION = 0x17;

	/**
	 * CFS Order : get info about CFS. Tag: CFS_STATUS.
	 */
	public final static int CFS_STATUS = 0x18;

	/**
	 * CFS Order : defragment flash memory. Tag: DEFRAG_CFS_VOLUME.
	 */
	public final static int DEFRAG_CFS_VOLUME = 0x19;

	/**
	 * CFS Order : close download session. Tag: CLOSE_SESSION.
	 */
	public final static int CLOSE_SESSION = 0x1A;

	/**
	 * CFS Order : create a directory. Tag: CREATE_DIRECTORY.
	 */
	public final static int CREATE_DIRECTORY = 0x20;

	/**
	 * CFS Order : delete empty directory. Tag: DELETE_DIRECTORY.
	 */
	public final static int DELETE_DIRECTORY = 0x21;

	/**
	 * CFS Order : rename directory. Tag: RENAME_DIRECTORY.
	 */
	public final static int RENAME_DIRECTORY = 0x22;

	/**
	 * CFS Order : delete a data file. Tag: DELETE_DATA_FILE.
	 */
	public final static int DELETE_DATA_FILE = 0x25;

	/**
	 * CFS Order : rename data file. Tag: RENAME_DATA_FILE.
	 */
	public final static int RENAME_DATA_FILE = 0x27;

	/**
	 * CFS Order : get DFS objets list. Tag: DFS_DIRECTORY.
	 */
	public final static int DFS_DIRECTORY = 0x29;

	/**
	 * CFS Order : get TLV object. Tag: READ_TLV_DATA_ITEM.
	 */
	public final static int READ_TLV_DATA_ITEM = 0x2A;

	/**
	 * DFS Order : get dfs status. Tag: DFS_STATUS.
	 */
	public final static int DFS_STATUS = 0x2B;

	/**
	 * CFS Order : get DFS objets list (extended dir). Tag: DFS_DIRECTORY_EX.
	 */
	public final static int DFS_DIRECTORY_EX = 0x2C;

	/**
	 * Block structured download objects Order : Download a program file.
	 * Tag: BLOCK_DOWNLOAD_CODE_FILE.
	 */
	public final static int BLOCK_DOWNLOAD_CODE_FILE = 0x30;

	/**
	 * Block structured download objects Order : Upload a program file.
	 * Tag: BLOCK_UPLOAD_CODE_FILE.
	 */
	public final static int BLOCK_UPLOAD_CODE_FILE = 0x31;

	/**
	 * Block structured download objects Order : Create a data file.
	 * Tag: BLOCK_CREATE_DATA_FILE.
	 */
	public final static int BLOCK_CREATE_DATA_FILE = 0x32;

	/**
	 * Block structured download objects Order : Get a data file from the
	 * terminal. Tag: BLOCK_UPLOAD_DATA_FILE.
	 */
	public final static int BLOCK_UPLOAD_DATA_FILE = 0x33;

	/**
	 * Block structured download objects Order : Send block. Tag: BLOCK_SEND.
	 */
	public final static int BLOCK_RECEIVE_BLOCK = 0x34;

	/**
	 * Block structured download objects Order : Receive block.
	 * Tag: BLOCK_RECEIVE.
	 */
	public final static int BLOCK_SEND_BLOCK = 0x35;

	/**
	 * Class Uknown Order, not supported. Order is ignored.
	 */
	public final static int GENERIC_ORDER = 0x40;

	/**
	 * Class Uknown security order, not supported. Order is ignored.
	 */
	public final static int GENERIC_SECURITY_ORDER = 0x41;
}
