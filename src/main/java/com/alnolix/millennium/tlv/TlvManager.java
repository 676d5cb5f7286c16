package com.alnolix.millennium.tlv;

import com.alnolix.millennium.BlockSyncException;
import com.alnolix.millennium.ConfigfileAdditionalData;
import com.alnolix.millennium.ConfigfileHeaderData;
import com.alnolix.millennium.ConfigurationTemplateData;
import com.alnolix.millennium.CryptographicIdentificationData;
import com.alnolix.millennium.CustomSecurityProvider;
import com.alnolix.millennium.DigitalSignatureData;
import com.alnolix.millennium.HashData;
import com.alnolix.millennium.ManufacturingControlsData;
import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.MntException;
import com.alnolix.millennium.ProgramFlagsAndControlsData;
import com.alnolix.millennium.ProgramHeaderData;
import com.alnolix.millennium.ProgramIdentificationData;
import com.alnolix.millennium.TerminalInfoData;
import com.alnolix.millennium.VolumeStatus;
import com.alnolix.millennium.communicator.DecodeException;
import com.alnolix.millennium.communicator.ErrorDescriptor;
import com.alnolix.millennium.communicator.ErrorDescriptors;
import com.alnolix.millennium.communicator.OrderOptions;
import com.alnolix.millennium.communicator.ReplyOptions;
import com.alnolix.millennium.communicator.SecurityOptions;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.millennium.util.CryptographicIdentification;
import com.alnolix.millennium.util.RandomNumber;
import com.alnolix.naming.u32.RevisionData;
import com.alnolix.naming.u32.U32File;
import com.alnolix.protocol.CommandBlocksException;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.millennium.apw.InvalidDataException;
import com.alnolix.util.ConnectionDroppedException;
import com.alnolix.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Logger;

/**
 This class is responsible for adaptation of the Maintenance protocol API to the specifics of the TLV protocol.
 @see MessageTransmitable
 @see TlvMessage
 */
public final class TlvManager implements OrderOptions, ReplyOptions, SecurityOptions, Serializable
	{

/* Global constants */

	public static final String PROPERTYNAME_SRANDOM = "millennium.srandom";
	public static final String PROPERTYNAME_TRANDOM = "millennium.trandom";
	public static final String PROPERTYNAME_IGNORE_CYPHER_BLOCK = "millennium.ignoreCipherBlock";

/* Members */

	/**
	 Bit mask that indicates existance of crypto settings.
	 */
	private byte cryptoSetMask;

	/**
	 Random numbers used for the identification & authentication process */
	private RandomNumber randomParts;

	/**
	 Sequence number to identify the messages */
	private int sequenceNumber;

	/**
	 Message Digest algorithm used for hashing */
	private MessageDigest messageDigest;

	/**
	 Cryptographic Identification of the POS */
	private CryptographicIdentification cryptoId;

	/**
	 Buffer to keep TLV Manufacturing Terminal Controls for future use */
	private byte[] manufactTermCtrlsTlvBuf;

	/**
	 Communication Protocol used in this manager implementation */
	private MessageTransmitable protocol;

	/**
	 * Properties used to set problem resolution setting */
	private Properties properties;

	/**
	 * Interface to provide extra security such as code file signature
	 * @see #setExtraSecurityProvider(CustomSecurityProvider)
	 * @see #getExtraSecurityProvider()
	 */
	private CustomSecurityProvider extraSecurityProvider;

	/**
	 * Option of the orders that support the optional options field.
	 */
	public enum OptionEx
		{
		NO_OPTION,
		EXTENDED_OPTION
		}

	/**
	 * Request of the IngeTrust security order.
	 */
	public enum OptionIngeTrust
		{
		REQ_STATE,
		REQ_CONN_TLS,
		REQ_SWITCH_RTLS
		}

	/**
	 * Logger of the TLV manager
	*/
	protected static final Logger logger = Logger.getLogger("Millennium.TlvManager");

	/**
	 Constructor creating an instance of the manager using the specified Communication Protocol
	 @param protocol Communication Protocol used by this manager
	 @param messageDigest MessageDigest algorithm used for authentication
	 @param props Properties set by this manager
	 */
	public TlvManager( MessageTransmitable protocol, MessageDigest messageDigest, Properties props )
		{
		this.protocol = protocol;
		this.messageDigest = messageDigest;
		this.properties = props;
		sequenceNumber = 0;
		cryptoId = new CryptographicIdentification();
		randomParts = new RandomNumber();
		}

	/**
	 * Restores state from a snapshot. The digest is recreated by algorithm name, and no extra
	 * security provider is set.
	 */
	public TlvManager( MessageTransmitable protocol, TlvManagerStateSnapshot snapshot )
		{
		this.protocol = protocol;
		try
			{
			messageDigest = MessageDigest.getInstance(snapshot.getMessageDigest());
			}
		catch(NoSuchAlgorithmException ex)
			{
			throw new MillenniumInternalException("Couldn't create message digest: " + ex.getMessage());
			}
		randomParts = snapshot.getRandomParts();
		cryptoId = snapshot.getCryptoId();
		manufactTermCtrlsTlvBuf = snapshot.getManufactTermCtrlsTlvBuf();
		sequenceNumber = snapshot.getSequenceNumber();
		properties = snapshot.getProperties();
		}

	public TlvManagerStateSnapshot getStateSnapshot()
		{
		// The protocol and the extra security provider are not part of the snapshot.
		return new TlvManagerStateSnapshot(messageDigest.getAlgorithm(), randomParts, cryptoId, manufactTermCtrlsTlvBuf,
			sequenceNumber, properties);
		}
	/**
	 * Get custom security provider.
	 * @return provider custom security provider
	 * @see CustomSecurityProvider
	 * @see #setExtraSecurityProvider(CustomSecurityProvider)
	 */
	public CustomSecurityProvider getExtraSecurityProvider()
		{
		return extraSecurityProvider;
		}
	/**
	 * Set our custom security provider to manager.<BR>
	 * @param provider custom security provider
	 * @see CustomSecurityProvider
	 * @see #getExtraSecurityProvider()
	 */
	public void setExtraSecurityProvider( CustomSecurityProvider provider )
		{
		extraSecurityProvider = provider;
		// Bit 0x80 records that an extra provider is set. This mask is serialized, but the
		// provider itself is not.
		cryptoSetMask = (provider == null) ? (byte)0x00 : (byte)CRYPTOSET_MASK;
		}
	/**
	 * Test if an extra security provider exists.
	 * @return true if extra security provider exists
	 * @see CustomSecurityProvider
	 */
	public boolean isExtraSecurityProvided()
		{
		return (extraSecurityProvider != null);
		}

	/**
	 * Format download order.
	 * @param order download order.
	 * @param value name of filename.
	 * @param hasSecurityBlock true to fill security block.
	 * @param newRandomNumber true to compute a new random number
	 * @throw ConnectionDroppedException if connection exception
	 * @throw DecodeException if cryptographic identification tag exceeds 16 bytes.
	*/
	public void formatMessage( int order, byte[] value, boolean hasSecurityBlock, boolean newRandomNumber )
		throws ConnectionDroppedException, DecodeException
		{
		formatMessage( order, value, hasSecurityBlock, newRandomNumber, OptionEx.NO_OPTION);
		}

	/**
	 * Format download order.
	 * The same method that can receive the DF8065 (option Generic).
	 * @param order order to download packet
	 * @param value name of filename.
	 * @param hasSecurityBlock true to fill security block.
	 * @param newRandomNumber true to compute a new random number
	 * @param option option DF8065 field
	 * @throw ConnectionDroppedException if connection exception
	 * @throw DecodeException if cryptographic identification tag exceeds 16 bytes
	*/
	public void formatMessage( int order, byte[] value, boolean hasSecurityBlock, boolean newRandomNumber, OptionEx option )
		throws ConnectionDroppedException, DecodeException
		{
		// Every order increments the sequence number before it is built. The scan methods then
		// read the reply using the current value, so each format call must be followed by its
		// matching scan.
		++sequenceNumber;
		TlvMessage tlvMsg = new TlvMessage(order, sequenceNumber, null, true);
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();

		// Optional DF8065
		if( option == OptionEx.EXTENDED_OPTION )
			{
			tlvHeader.add( new TlvByte(Tlv.TAG_OPTIONS, 1) );
			}

		// Add file name
		if( value != null )
			{
			tlvHeader.add(new TlvString(Tlv.TAG_FILE_NAME, value));
			}

		// Server security block
		if( hasSecurityBlock )
			{
			tlvMsg.add(getServerSecurityBlock(null, newRandomNumber, tlvHeader.format(), null));
			}
		try
			{
			// Indicate that this is a new message from the Host
			protocol.writeMessage(tlvMsg);
			}
		catch( InvalidDataException ide )
			{
			// Return code 6 from the protocol is reported as an unknown processor id rather than
			// as a dropped connection.
			if( ide.getReturnCode() == 6 )
				{
				throw new IllegalArgumentException("Unknown processor ID");
				}
			throw new ConnectionDroppedException(ide, ide.getMessage());
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	/**
	 * Format close order for an order
	 * @param mode option used in quit connection order.
	 * @throw ConnectionDroppedException if connection exception.
	*/
	public void formatClose( byte mode )
		throws ConnectionDroppedException
		{
		++sequenceNumber;
		// Order 26 is the close order. The mode byte is sent as the option.
		TlvMessage tlvMsg = new TlvMessage(CLOSE_SESSION, sequenceNumber, null, true );
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();
		tlvHeader.add( new TlvByte(Tlv.TAG_OPTIONS, mode));
		try
			{
			// Indicate that this is a new message from the Host
			protocol.writeMessage(tlvMsg);
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	/**
	 Calls out the Authenticate order.
	 @param server Name of the server that is the recipient of the Authenticate call.
	 @param serial Serial number of the POS to identify and sign the order
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throw DecodeException if cryptographic identification tag exceeds 16 bytes */
	public void formatAuthenticate( String server, String serial )
		throws ConnectionDroppedException, DecodeException
		{
		++sequenceNumber;
		TlvMessage tlvMsg = new TlvMessage(SERVER_AUTHENTICATION, this.sequenceNumber, null, true );
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();
		tlvHeader.add( new TlvString( Tlv.TAG_SERVER_NAME, server ) );
		tlvMsg.add( getServerSecurityBlock( serial.getBytes(), true, tlvHeader.format(), null) );

		try
			{
			// Indicate that this is a new message from the Host
			protocol.writeMessage(tlvMsg);
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	//------------------------------------------------------------------------------
	// Transfer Download single data
	//------------------------------------------------------------------------------

	/**
	 Calls out the Request CFS Directory order.
	 This order allows information about available files to be retrieved.
	 @param dataIndexRequested This integer value identifies the requested data set when the file contains
	 multiple data sets. The field is only sent when the value is greater than zero.
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throw DecodeException if cryptographic identification tag exceeds 16 bytes
	 */
	public void formatCfsDirectory( int dataIndexRequested )
		throws ConnectionDroppedException, DecodeException
		{
		++sequenceNumber;
		TlvMessage tlvMsg = new TlvMessage(CFS_DIRECTORY, this.sequenceNumber, null, true );
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();

		if( dataIndexRequested > 0 )
			{
			// Optional field
			tlvHeader.add( new TlvByte(Tlv.TAG_DATA_INDEX_REQUESTED, dataIndexRequested));
			}

		try
			{
			// Indicate that this is a new message from the Host
			protocol.writeMessage(tlvMsg);
			}
		catch( InvalidDataException ide )
			{
			if( ide.getReturnCode() == 6 )
				{
				throw new IllegalArgumentException("Unknown processor ID");
				}
			throw new ConnectionDroppedException(ide, ide.getMessage());
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	/**
	 Calls out the External TAP Download file order (code file or transaction profil).
	 This order allows a binary file to be loaded into the POS.
	 @param order Code of the order
	 @param fileName Name of the file to download.
	 @param oldFileName Old name of the file to be replaced.
	 @param applicationName Name of the TLV application
	 @param fileType Program Filetype that identifies the type of contents in the download file.
	 Valid values are 01H = configuration file or 02H = program file.
	 @param data executable file resulting from a TLV file creation.
	 @param dataForExtraSecurityOnly true if data is here just to create extra securiy
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throw DecodeException if cryptographic identification tag exceeds 16 bytes
	 */
	public void formatCfsSettings( int order, String fileName, String oldFileName, String applicationName, int fileType, byte[] data, boolean dataForExtraSecurityOnly )
		throws ConnectionDroppedException, DecodeException
		{
		Tlv tlvExtraSecurity = null;
		++sequenceNumber;

		// Initialize message and byte composite tlv
		TlvMessage tlvMsg = new TlvMessage(order, this.sequenceNumber, (dataForExtraSecurityOnly ? null : data), true);
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();

		// Set file name
		if( oldFileName != null )
			{
			tlvHeader.add(new TlvString(Tlv.TAG_FILE_NAME, oldFileName));
			}
		else if( (order!=BLOCK_DOWNLOAD_CODE_FILE) && (fileName != null) )
			{
			tlvHeader.add(new TlvString(Tlv.TAG_FILE_NAME, fileName));
			}

		// The signature has to be computed before the file type TLV is added, because a signed
		// file carries bit 0x80 in its file type and the header is hashed below.
		if( (isExtraSecurityProvided()) && (data != null) )
			{
			logger.info( "Extra security for order 0x"+StringUtils.toHexString(order, 1)+
			             " for code file: application="+applicationName+", file="+fileName );
			tlvExtraSecurity = getExtraSecurity(order, applicationName, fileName, data);

			if( tlvExtraSecurity != null )
				fileType = fileType | 0x80;
			}

		// Set file type
		tlvHeader.add(new TlvByte(Tlv.TAG_FILE_TYPE, fileType));

		// Handle composite tlv and set server security block
		tlvMsg.add(getServerSecurityBlock(null, false, tlvHeader.format(), (dataForExtraSecurityOnly ? null : data)));

		if( isExtraSecurityProvided() )
			{
			// Insert extra security
			if( tlvExtraSecurity != null )
				{
				logger.info( "Code file "+fileName+" has been signed" );
				tlvMsg.add(tlvExtraSecurity);
				}
			else
				{
				logger.info( "Custom security provider did not provide signature for code file "+fileName );
				}
			}

		try
			{
			// Indicate that this is a new message from the Host
			protocol.writeMessage(tlvMsg);
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	/**
	 Calls out the External TAP Download file order (code file or transaction profil).
	 This order allows a binary file to be loaded into the POS.
	 @param fileName Name of the file to download.
	 @param applicationName Name of the TLV application
	 @param fileType Program Filetype that identifies the type of contents in the download file.
	 Valid values are 01H = configuration file or 02H = program file.
	 @param data executable file resulting from a TLV file creation.
	 @param dataForExtraSecurityOnly true if data is here just to create extra securiy
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throw DecodeException if cryptographic identification tag exceeds 16 bytes
	 */
	public void formatCfsSettings( int order, String fileName, String applicationName, int fileType, byte[] data, boolean dataForExtraSecurityOnly )
		throws ConnectionDroppedException, DecodeException
		{
		formatCfsSettings( order, fileName, null, applicationName, fileType, data, dataForExtraSecurityOnly );
		}

	/**
	 Calls out a data file order with an optional data index.
	 This order allows a data file to be loaded into the POS.
	 @param configFilename Name of the configuration file to create the data file.
	 @param applicationName Name of the key application
	 @param path Specify the data file loaded into the POS.
	 @param fileType Indicate the type of data to be loaded in the data file.
	 @param dataIndexRequested Requested data index, only sent when greater than zero
	 @param data
	 @param dataForExtraSecurityOnly true if data is here just to create extra securiy
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throw DecodeException if cryptographic identification tag exceeds 16 bytes
	 */
	public void formatDfsDirectory( int order, String configFilename, String applicationName, String path, int fileType, int dataIndexRequested, byte[] data, boolean dataForExtraSecurityOnly )
		throws ConnectionDroppedException, DecodeException
		{
		Tlv tlvExtraSecurity = null;
		++sequenceNumber;
		TlvMessage tlvMsg = new TlvMessage(order, this.sequenceNumber, (dataForExtraSecurityOnly ? null : data), true );
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();

		// Add file name
		tlvHeader.add( new TlvString(Tlv.TAG_FILE_NAME, configFilename) );
		// Add path
		tlvHeader.add( new TlvString(Tlv.TAG_PATH, path) );

		// As in formatCfsSettings, the signature decides bit 0x80 of the file type, so it must
		// come before the file type TLV and before hashing.
		if( (isExtraSecurityProvided()) && (data != null) )
			{
			logger.info( "Extra security for order 0x"+StringUtils.toHexString(order, 1)+
			             " for data file: application="+applicationName+", path="+path );
			tlvExtraSecurity = getExtraSecurity(order, applicationName, path, data);

			if( tlvExtraSecurity != null )
				fileType = fileType | 0x80;
			}

		// Add file type
		tlvHeader.add( new TlvByte( Tlv.TAG_FILE_TYPE, (byte)fileType ) );

		if( dataIndexRequested > 0 )
			{
			// Optional data index
			tlvHeader.add( new TlvByte(Tlv.TAG_DATA_INDEX_REQUESTED, dataIndexRequested) );
			}

		// Server security block
		tlvMsg.add( getServerSecurityBlock(null, false, tlvHeader.format(), (dataForExtraSecurityOnly ? null : data)) );

		if( isExtraSecurityProvided() )
			{
			// Insert extra security
			if( tlvExtraSecurity != null )
				{
				logger.info( "Data file {application="+applicationName+", path="+path+"} has been signed" );
				tlvMsg.add(tlvExtraSecurity);
				}
			else
				{
				logger.info( "Custom security provider did not provide signature for data file: application="+applicationName+", path="+path );
				}
			}

		try
			{
			// Indicate that this is a new message from the Host
			protocol.writeMessage(tlvMsg);
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	/**
	 Calls out a data file order with an optional new file name.
	 This order allows a data file to be loaded into the POS.
	 @param configFilename Name of the configuration file to create the data file.
	 @param applicationName Name of the key application
	 @param path Specify the data file loaded into the POS.
	 @param fileType Indicate the type of data to be loaded in the data file.
	 @param newName Indicate the new data file name of the data file.
	 @param data
	 @param dataForExtraSecurityOnly true if data is here just to create extra securiy
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throw DecodeException if cryptographic identification tag exceeds 16 bytes
	 */
	public void formatDfsSettings( int order, String configFilename, String applicationName, String path, int fileType, String newName, byte[] data, boolean dataForExtraSecurityOnly )
		throws ConnectionDroppedException, DecodeException
		{
		Tlv tlvExtraSecurity = null;
		++sequenceNumber;
		TlvMessage tlvMsg = new TlvMessage( order, this.sequenceNumber, (dataForExtraSecurityOnly ? null : data), true );
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();

		// Add file name
		tlvHeader.add( new TlvString(Tlv.TAG_FILE_NAME, configFilename) );
		// Add path
		tlvHeader.add( new TlvString(Tlv.TAG_PATH, path) );

		// The signature sets bit 0x80 of the file type before that TLV is added and before the
		// header is hashed.
		if( (isExtraSecurityProvided()) && (data != null) )
			{
			logger.info( "Extra security for order 0x"+StringUtils.toHexString(order, 1)+
			             " for data file: application="+applicationName+", path="+path );

			tlvExtraSecurity = getExtraSecurity( order, applicationName, path, data );
			if( tlvExtraSecurity != null )
				fileType = fileType | 0x80;
			}

		// Add file type
		tlvHeader.add( new TlvByte( Tlv.TAG_FILE_TYPE, (byte)fileType ) );

		if( newName != null )
			{
			// Optional new file name
			tlvHeader.add( new TlvString( Tlv.TAG_NEW_FILE_NAME, newName ) );
			}

		// Server security block
		tlvMsg.add( getServerSecurityBlock(null, false, tlvHeader.format(), (dataForExtraSecurityOnly ? null : data)) );

		if( isExtraSecurityProvided() )
			{
			// Insert extra security
			if( tlvExtraSecurity != null )
				{
				logger.info( "Data file {application="+applicationName+", path="+path+"} has been signed" );
				tlvMsg.add(tlvExtraSecurity);
				}
			else
				{
				logger.info( "Custom security provider did not provide signature for data file: application="+applicationName+", path="+path );
				}
			}

		try
			{
			// Indicate that this is a new message from the Host
			protocol.writeMessage(tlvMsg);
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	//------------------------------------------------------------------------------
	// Transfer Download multiple data
	//------------------------------------------------------------------------------

	/**
	 Calls out a block transfer order.
	 This order allows a block of data to be loaded into the POS.
	 @param order Code of the order.
	 @param blockNumber Specifies the number of the block that is to be loaded into the POS.
	 @param data buffer containing binary data
	 @param dataLength length of the binary data
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if cryptographic identification tag exceeds 16 bytes
	 */
	public void formatBlock(int order, int blockNumber, byte[] data, int dataLength)
		throws ConnectionDroppedException, DecodeException
		{
		// Set the sequence number
		++sequenceNumber;
		TlvMessage tlvMsg = new TlvMessage(order, this.sequenceNumber, data, dataLength, true);
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();
		// Add block number
		tlvHeader.add( new TlvShort(Tlv.TAG_BLOCK_NUMBER, blockNumber) );
		try
			{
			// Indicate that this is a new message from the Host
			protocol.writeMessage(tlvMsg);
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	//------------------------------------------------------------------------------
	// Generic Orders
	//------------------------------------------------------------------------------

	/**
	 Calls out a generic order.
	 @param order Code of the order.
	 @param buf Buffer containing binary data related to the command
	 @param off Offset of the start point of data to be read in the buffer
	 @param len Length of data to be read in the buffer
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if cryptographic identification tag exceeds 16 bytes
	 */
	public void formatGenericOrder(int order, byte[] buf, int off, int len)
		throws ConnectionDroppedException, DecodeException
		{
		// Update sequence number
		++sequenceNumber;

		// Copy the data when it does not start at the beginning of the buffer
		byte[] data = buf;

		// The buffer is only copied when the data starts at a nonzero offset. At offset 0 the
		// whole buffer is passed with len as the length.
		if( off != 0 )
			{
			data = new byte[len];
			System.arraycopy(buf, off, data, 0, len);
			}

		// Create a message
		TlvMessage tlvMsg = new TlvMessage(order, this.sequenceNumber, data, len, true);
		try
			{
			// Indicate that this is a new message from the Host
			protocol.writeMessage(tlvMsg);
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	/**
	 Calls out a generic order with no security.
	 @param buf Buffer containing the code of the order and its associated data
	 @param off Offset of the start point of data to be read in the buffer
	 @param len Length of data to be read in the buffer
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if cryptographic identification tag exceeds 16 bytes
	 */
	public void formatGenericOrder(byte[] buf, int off, int len)
		throws ConnectionDroppedException, DecodeException
		{
		// Forward to real method known as when order = generic
		formatGenericOrder(GENERIC_ORDER, buf, off, len);
		}

	/**
	 Calls out a generic order with security.
	 @param buf Buffer containing the code of the order and its associated data
	 @param off Offset of the start point of data to be read in the buffer
	 @param len Length of data to be read in the buffer
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if cryptographic identification tag exceeds 16 bytes
	 */
	public void formatGenericSecurityOrder(byte[] buf, int off, int len)
		throws ConnectionDroppedException, DecodeException
		{
		// Forward to real method known as when order = generic
		formatGenericOrder(GENERIC_SECURITY_ORDER, buf, off, len);
		}

	/**
	 Calls out the Format Data cmd.
	 */
	public void formatTlvFormat( String applicationName )
		throws ConnectionDroppedException, DecodeException
		{
		++sequenceNumber;
		TlvMessage tlvMsg = new TlvMessage(READ_TLV_DATA_ITEM, this.sequenceNumber, null, true );
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();
		tlvHeader.add( new TlvString( Tlv.TAG_PATH, applicationName ) ); // path=application

		try
			{
			// Indicate that this is a new message from the Host
			protocol.writeMessage(tlvMsg);
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	/**
	 Calls out the IngeTrust security order with the requested option.
	 * @param option DF8065
	 * @throws ConnectionDroppedException if an error occured while sending the command block
	 */
	public void formatSecurityOrderIngeTrust( OptionIngeTrust option )
		throws ConnectionDroppedException
		{
		++sequenceNumber;
		TlvMessage tlvMsg = new TlvMessage(SECURITY_ORDER_INGETRUST, this.sequenceNumber, null, true);
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();

		if( option == OptionIngeTrust.REQ_STATE )
			{
			// The three requests are sent as the ASCII characters '0', '1' and '2'.
			tlvHeader.add( new TlvByte( Tlv.TAG_OPTIONS, '0'));
			}
		else if( option == OptionIngeTrust.REQ_CONN_TLS )
			{
			tlvHeader.add( new TlvByte( Tlv.TAG_OPTIONS, '1'));
			}
		else if( option == OptionIngeTrust.REQ_SWITCH_RTLS )
			{
			tlvHeader.add( new TlvByte( Tlv.TAG_OPTIONS, '2'));
			}
		else
			{
			throw new MillenniumInternalException("TLV parsing Error - DF8065 value unknown for order 04H : '" + option + "'");
			}

		try
			{
			protocol.writeMessage(tlvMsg);
			}
		catch( InvalidDataException ide )
			{
			if( ide.getReturnCode() == 6 )
				{
				throw new IllegalArgumentException("Unknown processor ID");
				}
			throw new ConnectionDroppedException(ide, ide.getMessage());
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}
		catch( CommandBlocksException e )
			{
			logger.severe("Internal Error - Trying to use unavailable Template Command!");
			throw new MillenniumInternalException("Trying to use unavailable Template Command!");
			}
		}

	//------------------------------------------------------------------------------
	// Scan response methods
	//------------------------------------------------------------------------------

	/**
	 Get the last block sent from the Client.
	 Scans a command response from a Download (download order) message, specifically the last downloaded block number, and the error code.
	 This method should only be called when Downloading information to the POS like multiple block.
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @param order Command ID for the order.
	 @return block number from POS's answer
	 */
	public int scanDownloadBlock(int order)
		throws ConnectionDroppedException, DecodeException, CommandBlocksException, MntException
		{
		// Create the expected message
		int sequenceNumberToTest = sequenceNumber;

		// After a block transfer the sequence number has already moved on to the next message, so
		// the reply is matched against the previous number.
		if (protocol.isBlockSent())
			{
			// If a block has been sent the current sequence number is already one ahead
			sequenceNumberToTest--;
			}
		TlvMessage tlvMsg = new TlvMessage( order, sequenceNumberToTest, null, false );
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();
		TlvByte tlvErrorCode = (TlvByte)tlvHeader.add( new TlvByte( Tlv.TAG_ERROR_CODE ) );
		TlvShort tlvBlockNumber = (TlvShort)tlvHeader.add( new TlvShort( Tlv.TAG_BLOCK_NUMBER ) );
		BlockSyncException blockSyncException = null;

		try
			{
			protocol.readMessage(tlvMsg);
			}
		catch( BlockSyncException bse )
			{
			// When command blocks are supported, a sync failure is held back so that an error code
			// the terminal reported takes precedence over it.
			if ( protocol.supportsCommandBlocks() )
				{
				blockSyncException = bse;
				}
			else
				{
				if( (bse.getCause() != null) && bse.getCause() instanceof MillenniumInternalException )
					{
					throw( (MillenniumInternalException)bse.getCause() );
					}
				else
					{
					throw new ConnectionDroppedException(bse, bse.getMessage());
					}
				}
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}

		int errorCode = tlvErrorCode.getValue();

		if( errorCode != 0 )
			{
			// Throw the associated exception
			throw new MntException(ErrorDescriptors.getErrorMessage(errorCode), errorCode, order);
			}
		// With no terminal error, the deferred sync failure is raised: an internal cause as
		// itself, anything else as a dropped connection.
		if (blockSyncException != null)
			{
			if( (blockSyncException.getCause() != null) && blockSyncException.getCause() instanceof MillenniumInternalException )
				{
				throw( (MillenniumInternalException)blockSyncException.getCause() );
				}
			else
				{
				throw new ConnectionDroppedException(blockSyncException, blockSyncException.getMessage());
				}
			}

		return tlvBlockNumber.getValue();
		}

	/**
	 Scan BLOCK - Upload file.
	 This method should only be called when Uploading information to Client
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @param blockNumber Number of the last block received.
	 @return data of the next block, or null when no more block is sent
	 */
	public byte[] scanUploadBlock(int blockNumber)
		throws ConnectionDroppedException, DecodeException, MntException
		{
		// Create message with expected order id
		TlvMessage tlvMsg = new TlvMessage( 0x8035, this.sequenceNumber, null, false);
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();
		TlvByte tlvErrorCode = (TlvByte)tlvHeader.add( new TlvByte( Tlv.TAG_ERROR_CODE) );
		TlvShort tlvBlockNumber = (TlvShort)tlvHeader.add( new TlvShort( Tlv.TAG_BLOCK_NUMBER) );

		try
			{
			protocol.readMessage(tlvMsg);
			}
		catch( BlockSyncException e )
			{
			if( (e.getCause() != null) && e.getCause() instanceof MillenniumInternalException )
				{
				throw( (MillenniumInternalException)e.getCause() );
				}
			else
				{
				throw new ConnectionDroppedException(e, e.getMessage());
				}
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}

		int errorCode = tlvErrorCode.getValue();

		if( errorCode != 0 )
			{
			// Throw the associated exception
			throw new MntException(ErrorDescriptors.getErrorMessage(errorCode), errorCode, BLOCK_SEND_BLOCK);
			}

		// check block number
		int receivedBlockNumber = tlvBlockNumber.getValue();
		// Block number 0 marks the end of the upload. Any other number must follow directly on the
		// last block received, for example 5 after 4.
		if (receivedBlockNumber == 0)
			{
			return null;
			}
		else if (receivedBlockNumber != blockNumber + 1)
			{
			throw new DecodeException("TLV Parsing Error - Invalid number of block received: " + receivedBlockNumber,
				ErrorDescriptor.ERROR_INVALIDBLOCKNUMBER);
			}

		return tlvMsg.getAdditionalData();
		}

	/**
	 * Calculate extra security as client signature.<BR>
	 * This signature is provided by custom security provider.
	 * @param order command ID
	 * @param appName tlv name
	 * @param fileName code file name to sign
	 * @param fileBytes code file data
	 * @return extra security as signature
	 * @see CustomSecurityProvider
	 */
	private Tlv getExtraSecurity( int order, String appName, String fileName, byte[] fileBytes )
		{
		if (extraSecurityProvider == null)
			{
			throw new MillenniumInternalException("Custom Security Provider is not defined");
			}
		// compute client signature
		byte[] clientSecurityBytes = extraSecurityProvider.computeSignature( order, appName, fileName, fileBytes );

		// A provider that returns null leaves the file unsigned, and callers then keep bit 0x80
		// clear.
		if( clientSecurityBytes == null )
			return null;

		// embed signature into a TLV
		return new TlvString( Tlv.TAG_EXTRA_SECURITY, clientSecurityBytes );
		}

	/**
	 Scans a command response and bank status from the POS.
	 @return the additional data when requested, otherwise null.
	 @param order Code of the order.
	 @param isAdditionalData Flag indicating whether the response should contain some associated data or not
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if unexpected additional data is received
	 @throws MntException if an error occurs
	 */
	public byte[] scanResponse(int order, boolean isAdditionalData)
		throws ConnectionDroppedException, DecodeException, MntException
		{
		// Create message with expected order id
		TlvMessage tlvMsg = new TlvMessage(order, this.sequenceNumber, null, false);
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();
		TlvByte tlvErrorCode = (TlvByte)tlvHeader.add( new TlvByte( Tlv.TAG_ERROR_CODE) );

		try
			{
			protocol.readMessage(tlvMsg);
			}
		catch( BlockSyncException e )
			{
			if( (e.getCause() != null) && e.getCause() instanceof MillenniumInternalException )
				{
				throw( (MillenniumInternalException)e.getCause() );
				}
			else
				{
				throw new ConnectionDroppedException(e, e.getMessage());
				}
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}

		int errorCode = tlvErrorCode.getValue();
		// Error 19 is accepted as a non-failure reply and goes on to the additional data check.
		if( (errorCode != 0) && (errorCode != ErrorDescriptor.ERROR_MOREDATAAVAILABLE) )
			{
			// Throw the associated exception
			throw new MntException(ErrorDescriptors.getErrorMessage(errorCode), errorCode, order);
			}

		// Get TLV Order Id.
		TlvOrderId tlvOrderId = tlvMsg.getTlvOrderId();

		if( isAdditionalData )
			{
			// When data is expected but none came, an empty array is returned rather than null.
			if( tlvOrderId.getAdditionalLength() == 0 )
				{
				return new byte[0];
				}
			return tlvMsg.getAdditionalData();
			}
		else if( tlvOrderId.getAdditionalLength() != 0 )
			{
			throw new DecodeException("TLV Parsing Error - Invalid additional data is received", ErrorDescriptor.ERROR_INVALIDADDITIONALDATA);
			}

		return null;
		}

	/**
	 Scans all volumes supported by the POS.
	 @return Array of VolumeStatus objects containing the information from the POS like the name and status of each volume.
	 @param order Code of the order.
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if the response cannot be decoded
	 @throws MntException if an error occurs
	 */
	public VolumeStatus[] scanVolumeStatus(int order)
		throws ConnectionDroppedException, DecodeException, MntException
		{
		return scanVolumeStatus( order, OptionEx.NO_OPTION);
		}

	/**
	 Scans all volumes supported by the POS.
	 @return Array of VolumeStatus objects containing the information from the POS like the name and status of each volume.
	 @param order Code of the order.
	 @param option f8065 option
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if the response cannot be decoded
	 @throws MntException if an error occurs
	 */
	public VolumeStatus[] scanVolumeStatus( int order, OptionEx option )
		throws ConnectionDroppedException, DecodeException, MntException
		{
		// Build composite
		TlvMessage tlvMsg = new TlvMessage( order, this.sequenceNumber, null, false );
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();

		TlvByte tlvErrorCode = (TlvByte)tlvHeader.add( new TlvByte(Tlv.TAG_ERROR_CODE) );
		TlvVolumeStatus tlvVolumeStatus = new TlvVolumeStatus(Tlv.TAG_VOLUME_STATUS);
		TlvString tlvVolumeStatusEx = new TlvString(Tlv.TAG_VOLUME_STATUS);

		// Expect the plain or the extended volume status
		if( option == OptionEx.NO_OPTION )
			{
			tlvHeader.add( tlvVolumeStatus );
			}
		else
			{
			tlvHeader.add( tlvVolumeStatusEx );
			}

		try
			{
			protocol.readMessage(tlvMsg);
			}
		catch( BlockSyncException bse )
			{
			if( (bse.getCause() != null) && bse.getCause() instanceof MillenniumInternalException )
				{
				throw( (MillenniumInternalException)bse.getCause() );
				}
			else
				{
				throw new ConnectionDroppedException(bse, bse.getMessage());
				}
			}
		catch (java.io.IOException e)
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}

		int errorCode = tlvErrorCode.getValue();

		if( errorCode != 0 )
			{
			// Throw the associated exception
			throw new MntException(ErrorDescriptors.getErrorMessage(errorCode), errorCode, order);
			}

		VolumeStatus[] tabVolumeStatus;

		if( option == OptionEx.NO_OPTION )
			{
			tabVolumeStatus = new VolumeStatus[1];
			tabVolumeStatus[0] = tlvVolumeStatus.getVolumeInfo();
			}
		else
			{
			byte[] status;
			int volumeCount;
			int volumeIndex;
			int offset;

			status = tlvMsg.getAdditionalData();

			if( status == null )
				{
				throw new DecodeException("TLV Parsing Error - " + ErrorDescriptors.getErrorMessage(ErrorDescriptor.ERROR_INVALIDADDITIONALDATA), ErrorDescriptor.ERROR_INVALIDADDITIONALDATA);
				}

			// The extended status has one leading byte and then 29-byte records per volume.
			// Example: 59 bytes give (59-1)/29 = 2 volumes, and a trailing partial record is
			// ignored.
			volumeCount = ( status.length - 1 ) / 29; // size of Mem Struct for a volume
			tabVolumeStatus = new VolumeStatus[volumeCount];
			volumeIndex = 0;
			offset = 1;

			while( volumeIndex < volumeCount )
				{
				String volumeName = new String(status, offset, 3); // CHAR 3 VolumeName
				int volumeType = status[offset + 3]; // 2Y BYTE Volume Type
				String label = new String(status, offset + 4, 13); // CHAR 13 label
				int blockSize = ByteUtils.read4(status, offset + 17, true); // 4X DWORD BLOCK Size
				int totalBlock = ByteUtils.read4(status, offset + 21, true); // 4X DWORD Block count
				int freeblock = ByteUtils.read4(status, offset + 25, true); // 4X DWORD Free Block count
				// Free and used space are block counts multiplied by the block size and are kept
				// in an int.
				int freeErasedMemory = freeblock * blockSize; // Free space
				int usedMemory = (totalBlock - freeblock) * blockSize; // Used space
				tabVolumeStatus[volumeIndex++] = new VolumeStatus(usedMemory, 0, freeErasedMemory, volumeName, volumeType, label, blockSize);
				offset += 29;
				}
			}

		return tabVolumeStatus;
		}

	/**
	 Scans the block size
	 @return maximum block size reported by the POS.
	 @param order Code of the order.
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if the response cannot be decoded
	 @throws MntException if an error occurs
	 */
	public int scanBlockSize(int order)
		throws ConnectionDroppedException, DecodeException, MntException
		{
		// Build composite
		TlvMessage tlvMsg = new TlvMessage(order, this.sequenceNumber, null, false);
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();
		TlvByte tlvErrorCode = (TlvByte)tlvHeader.add( new TlvByte( Tlv.TAG_ERROR_CODE) );
		TlvShort tlvBlockSize = (TlvShort)tlvHeader.add( new TlvShort( Tlv.TAG_MAX_BLOCK_SIZE) );

		try
			{
			protocol.readMessage(tlvMsg);
			}
		catch( BlockSyncException bse )
			{
			if( (bse.getCause() != null) && bse.getCause() instanceof MillenniumInternalException )
				{
				throw( (MillenniumInternalException)bse.getCause() );
				}
			else
				{
				throw new ConnectionDroppedException(bse, bse.getMessage());
				}
			}
		catch (java.io.IOException e)
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}

		int errorCode = tlvErrorCode.getValue();

		if( errorCode != 0 )
			{
			// Throw the associated exception
			throw new MntException(ErrorDescriptors.getErrorMessage(errorCode), errorCode, order);
			}

		return tlvBlockSize.getValue();
		}

	/**
	 * Scans the bulk and APW terminal hardware information, the version of the application
	 loaded into the CPU, the date of installation of the terminal and the serial number of the POS.
	 @return terminal information reported by the POS.
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if the response cannot be decoded
	 */
	public TerminalInfoData scanIdentification()
		throws ConnectionDroppedException, DecodeException
		{
		return scanIdentification( OptionEx.NO_OPTION );
		}
	public TerminalInfoData scanIdentification( OptionEx option )
		throws ConnectionDroppedException, DecodeException
		{
		// Build composite
		TlvMessage tlvMsg = new TlvMessage( 0x8000/*order*/, this.sequenceNumber, null, false);
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();

		tlvHeader.add( new TlvByte( Tlv.TAG_ERROR_CODE ) );
		// The option ordinal is sent as the option value, so NO_OPTION is 0 and EXTENDED_OPTION is
		// 1. Reordering the enum changes what is sent.
		TlvByte tlvMaintStart = (TlvByte)tlvHeader.add( new TlvByte( Tlv.TAG_OPTIONS, option.ordinal() ) );

		TlvComposite tlvAsicRomId = (TlvComposite)tlvHeader.add( new TlvComposite(Tlv.TAG_ASIC_ROM_IDENTIFICATION, false) );
		TlvRevision tlvAsicRevision = (TlvRevision)tlvAsicRomId.add( new TlvRevision( Tlv.TAG_ASIC_VERSION) );
		TlvRevision tlvRomKeysRevision = (TlvRevision)tlvAsicRomId.add( new TlvRevision( Tlv.TAG_ROM_KEYS_VERSION) );
		TlvRevision tlvRomCodeRevision = (TlvRevision)tlvAsicRomId.add(new TlvRevision(Tlv.TAG_ROM_CODE_VERSION));
		TlvTimestamp tlvRomCodeCreation = (TlvTimestamp)tlvAsicRomId.add( new TlvTimestamp( Tlv.TAG_ROM_CODE_CREATION_DATE) );
		TlvString tlvRomCodeRefId = (TlvString)tlvAsicRomId.add(new TlvString(Tlv.TAG_ROM_CODE_REFERENCE_ID));

		TlvComposite tlvTermGuarantData = (TlvComposite)tlvHeader.add( new TlvComposite( Tlv.TAG_TERMINAL_GUARANTEE_DATA, false) );
		tlvTermGuarantData.add( new TlvString( Tlv.TAG_CRC_INSTALLATION_DATE) );

		// Terminal installation date followed by five battery installation dates
		TlvDate[] tlvDateInstall = new TlvDate[6];

		tlvDateInstall[0] = (TlvDate)tlvTermGuarantData.add( new TlvDate( Tlv.TAG_TERMINAL_INSTALLATION_DATE) );

		// Five battery installation dates share one tag. They are read in the order they appear.
		for( int i = 1; i < 6; i++ )
			{
			tlvDateInstall[i] = (TlvDate)tlvTermGuarantData.add( new TlvDate( Tlv.TAG_BATTERY_INSTALLATION_DATE) );
			}

		TlvComposite tlvManCtrls = (TlvComposite)tlvHeader.add( new TlvComposite(Tlv.TAG_MANUFACTURING_TERMINAL_CONTROLS, false) );

		TlvString tlvManufacturerId = (TlvString)tlvManCtrls.add(new TlvString(Tlv.TAG_TERMINAL_MANUFACTURER_ID));
		TlvString tlvSerialNumber = (TlvString)tlvManCtrls.add(new TlvString(Tlv.TAG_TERMINAL_SERIAL_NUMBER));
		TlvString tlvRefID = (TlvString)tlvManCtrls.add(new TlvString(Tlv.TAG_TERMINAL_REFERENCE_ID));
		TlvDate tlvDateManufacturingDate = (TlvDate)tlvManCtrls.add( new TlvDate(Tlv.TAG_TERMINAL_MANUFACTURING_DATE) );

		/*
		 Optional Tlv version of the MNT
		 */
		TlvString tlvMntVersion = new TlvString(Tlv.TAG_MNT_VERSION);
		TlvString tlvSSACore = new TlvString(Tlv.TAG_SSA_CORE);

		if( option == OptionEx.EXTENDED_OPTION )
			{
			tlvHeader.add(tlvMntVersion);
			tlvHeader.add(tlvSSACore);
			}

		try
			{
			protocol.readMessage(tlvMsg);
			}
		catch( BlockSyncException bse )
			{
			if( (bse.getCause() != null) && bse.getCause() instanceof MillenniumInternalException )
				{
				throw( (MillenniumInternalException)bse.getCause() );
				}
			else
				{
				throw new ConnectionDroppedException(bse, bse.getMessage());
				}
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}

		// Save Manufacturing Terminal Controls TLV
		manufactTermCtrlsTlvBuf = tlvManCtrls.format();

		// Construct information corresponding to the TLV message
		Calendar[] dateInstall = new Calendar[6];

		for( int i = 0; i < 6; i++ )
			{
			dateInstall[i] = tlvDateInstall[i].getValue();
			}

		TerminalInfoData terminalInfo;

		if( option == OptionEx.NO_OPTION )
			{
			// Construct information corresponding to the TLV message
			terminalInfo = new TerminalInfoData(tlvMaintStart.getValue(),
			                                    tlvAsicRevision.getRevision(),
			                                    tlvRomKeysRevision.getRevision(),
			                                    tlvRomCodeRevision.getRevision(),
			                                    tlvRomCodeCreation.getValue(),
			                                    tlvRomCodeRefId.getString(),
			                                    dateInstall,
			                                    new ManufacturingControlsData(tlvManufacturerId.getString(),
			                                                                  tlvSerialNumber.getString(),
			                                                                  tlvRefID.getString(),
			                                                                  tlvDateManufacturingDate.getValue()));
			}
		else
			{
			// Construct information corresponding to the TLV message
			RevisionData mntVersion;

			if( tlvMntVersion.getLengthOfValue() == 0 )
				mntVersion = new RevisionData(0, 0);
			else
				{
				byte[] version = tlvMntVersion.getValue();
				// The MNT version is used only when it is exactly two bytes. Any other length
				// gives revision 0.0.
				if( version.length == 2 )
					mntVersion = new RevisionData(version[0], version[1]);
				else
					mntVersion = new RevisionData(0, 0);
				}

			String ssaCore = null;
			if( tlvSSACore.getLengthOfValue() > 0 )
				ssaCore = tlvSSACore.getString();

			terminalInfo = new TerminalInfoData(tlvMaintStart.getValue(),
			                                    tlvAsicRevision.getRevision(),
			                                    tlvRomKeysRevision.getRevision(),
			                                    tlvRomCodeRevision.getRevision(),
			                                    tlvRomCodeCreation.getValue(),
			                                    tlvRomCodeRefId.getString(),
			                                    dateInstall,
			                                    new ManufacturingControlsData(tlvManufacturerId.getString(),
			                                                                  tlvSerialNumber.getString(),
			                                                                  tlvRefID.getString(),
			                                                                  tlvDateManufacturingDate.getValue()),
			                                    mntVersion, ssaCore);
			}
		return terminalInfo;
		}

	/**
	 Scans the response from an Authenticate order, i.e. a two way identification procedure.
	 @param server Name of the server that is the recipient of the Authenticate call
	 @param manCtrls Information about the serial number of the hardware and store information
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if the cipher block is invalid
	 @throws MntException if an error occurs
	 */
	public void scanAuthenticate(String server, ManufacturingControlsData manCtrls)
		throws ConnectionDroppedException, DecodeException, MntException
		{
		//
		// Build composite
		//
		TlvMessage tlvMsg = new TlvMessage( 0x8001, this.sequenceNumber, null, false);
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();
		TlvByte tlvErrorCode = (TlvByte)tlvHeader.add( new TlvByte( Tlv.TAG_ERROR_CODE ));
		TlvString tlvCipherBlock = (TlvString)tlvHeader.add( new TlvString(Tlv.TAG_CIPHER_BLOCK) );

		//
		// Read the response
		//
		try
			{
			protocol.readMessage(tlvMsg);
			}
		catch( BlockSyncException bse )
			{
			if( (bse.getCause() != null) && bse.getCause() instanceof MillenniumInternalException )
				{
				throw( (MillenniumInternalException)bse.getCause() );
				}
			else
				{
				throw new ConnectionDroppedException(bse, bse.getMessage());
				}
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}

		int errorCode = tlvErrorCode.getValue();

		if( errorCode != 0 )
			{
			// Throw the associated exception
			throw new MntException( ErrorDescriptors.getErrorMessage(errorCode), errorCode, SERVER_AUTHENTICATION);
			}

		//
		// Authenticate
		//
		if( properties != null && properties.containsKey(PROPERTYNAME_IGNORE_CYPHER_BLOCK) &&
			Boolean.parseBoolean( properties.getProperty(PROPERTYNAME_IGNORE_CYPHER_BLOCK) ) )
			{
			// When the cipher block is ignored, the T part is this fixed 16-byte sequence, so that
			// later signatures stay consistent with the terminal.
			byte[] tPart = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

			// An optional configured short overwrites the first two bytes of the fixed T part.
			if( properties.containsKey(PROPERTYNAME_TRANDOM) )
				{
				short val = Short.parseShort( properties.getProperty(PROPERTYNAME_TRANDOM) );
				ByteUtils.write2(tPart, val, true);
				}
			randomParts.setTPart(tPart, 0);
			}
		else
			{
			int len = tlvCipherBlock.getLengthOfValue();
			// The cipher block must be exactly 128 bytes, the size that authenticate walks
			// through.
			if (len != CIPHERBLOCK_LEN)
				{
				throw new DecodeException("TLV Parsing Error - Invalid length of cipher block is received: " + len,
				                          ErrorDescriptor.ERROR_INVALIDCYPHERBLOCKLENGTH);
				}
			authenticate( tlvCipherBlock.getValue(), server );
			}
		}

	/**
	 * Result of a directory scan: error code and raw directory data.
	 */
	public class DataDirectory
		{
		int _error = 0;
		byte[] _data;

		DataDirectory( int error, byte[] data )
			{
			_error = error;
			_data = data;
			}

		public int getError()
			{
			return _error;
			}

		public byte[] getData()
			{
			return _data;
			}
		}

	/**
	 Scans the response to a directory order.
	 @param order Code of the order
	 @throws ConnectionDroppedException if an error occured while sending the command block
	 @throws DecodeException if the response cannot be decoded
	 @throws MntException if an error occurs
	 @return error code and raw directory data.
	 */
	public DataDirectory scanDirectory(int order)
		throws ConnectionDroppedException, DecodeException, MntException
		{
		// Build TLV Msg to post
		TlvMessage tlvMsg = new TlvMessage(order, sequenceNumber, null, false);
		TlvComposite tlvHeader = tlvMsg.getTlvOrderHeader();
		TlvByte tlvErrorCode = (TlvByte)tlvHeader.add( new TlvByte( Tlv.TAG_ERROR_CODE) );

		try
			{
			protocol.readMessage(tlvMsg);
			}
		catch( BlockSyncException e )
			{
			if( (e.getCause() != null) && e.getCause() instanceof MillenniumInternalException )
				{
				throw( (MillenniumInternalException)e.getCause() );
				}
			else
				{
				throw new ConnectionDroppedException(e, e.getMessage());
				}
			}
		catch( IOException e )
			{
			throw new ConnectionDroppedException(e, e.getMessage());
			}

		// Get additional
		TlvOrderId tlvOrderId = tlvMsg.getTlvOrderId();
		int lenData = tlvOrderId.getAdditionalLength();
		int errorCode = tlvErrorCode.getValue();

		// Error 9 together with additional data is reported as a distinct error
		if( (errorCode == ErrorDescriptor.ERROR_PATHERROR) && (lenData > 0) )
			{
			// Throw the associated exception
			errorCode = ErrorDescriptor.ERROR_DIRECTORYINCOMPLETE;
			throw new MntException( ErrorDescriptors.getErrorMessage(errorCode), errorCode, order);
			}
		if( (errorCode != 0) && (errorCode != ErrorDescriptor.ERROR_MOREDATAAVAILABLE) )
			{
			// Throw the associated exception
			throw new MntException( ErrorDescriptors.getErrorMessage(errorCode), errorCode, order);
			}

		// A reply without additional data yields an empty array, never null.
		return (this.new DataDirectory(errorCode, (lenData == 0) ? new byte[0] : tlvMsg.getAdditionalData()));
		}

	/**
	 Process the "Authenticate" command and store all data of the reply.
	 @param buffer data buffer
	 @throws DecodeException if an error occurred
	 */
	private void authenticate(byte[] buffer, String serverName)
		throws DecodeException
		{
		// Expected cipher block layout: 0x40, then the Manufacturing Terminal Controls TLV saved
		// by scanIdentification, the server name TLV, the server random part, the terminal random
		// part, and stuffing up to byte 128.
		int offset = 0;

		if( buffer[offset++] != TERMINALSIGNATURE_STARTBYTE )
			{
			throw new DecodeException("TLV Parsing Error - Invalid Starting byte in terminal Signature", ErrorDescriptor.ERROR_INVALIDSIGNATURESTARTBYTE);
			}

		// manufactTermCtrlsTlvBuf is only set by scanIdentification, a snapshot or
		// deserialization. scanIdentification must therefore run before authentication on a fresh
		// manager, or this loop dereferences null.
		for( int i = 0; i < manufactTermCtrlsTlvBuf.length; ++i )
			{
			if( buffer[offset] != manufactTermCtrlsTlvBuf[i] )
				{
				throw new DecodeException("TLV Parsing Error - Invalid Manufacturing Terminal Controls data in terminal Signature",
				                          ErrorDescriptor.ERROR_INVALIDMANUFACTTERMCTRL);
				}
			++offset;
			}

		Tlv tlvServerName = new TlvString(Tlv.TAG_SERVER_NAME, serverName);
		byte[] bufferServerName = tlvServerName.format();

		for( int i = 0; i < bufferServerName.length; ++i )
			{
			if( buffer[offset] != bufferServerName[i] )
				{
				throw new DecodeException("TLV Parsing Error - Invalid Server name in terminal Signature: "+new String(buffer, offset, bufferServerName.length),
				                          ErrorDescriptor.ERROR_INVALIDSIGNATURESERVERNAME);
				}
			++offset;
			}

		byte[] serverRandom = randomParts.getSPart();

		for( int i = 0; i < serverRandom.length; ++i )
			{
			if( buffer[offset] != serverRandom[i] )
				{
				throw new DecodeException("TLV Parsing Error - Invalid Server randomParts part in terminal Signature",
				                          ErrorDescriptor.ERROR_INVALIDSIGNATURESRANDOM);
				}
			++offset;
			}
		// stuffing - filled with the number of bytes to use
		byte stuffing = (byte)((CIPHERBLOCK_LEN - offset - serverRandom.length) & 0xff);

		for( int i = offset + serverRandom.length; i < CIPHERBLOCK_LEN; ++i )
			{
			if( buffer[i] != stuffing )
				{
				throw new DecodeException("TLV Parsing Error - Invalid Stuffing data in terminal Signature", ErrorDescriptor.ERROR_INVALIDSIGNATURESTUFFDATA);
				}
			}

		// Store data
		randomParts.setTPart(buffer, offset);
		}

	/**
	 Get the Server Security block for the "download" command.
	 @param value serial number to authenticate the request for order "Authenticate"
	 @param newRandomNumber true to compute a new random number
	 @param dataToHash1 data to send for all orders except "Authenticate"
	 @param dataToHash2 2nd data to send for all orders "Download"
	 @return builded message with TLV Hash */
	private TlvComposite getServerSecurityBlock(byte[] value, boolean newRandomNumber, byte[] dataToHash1, byte[] dataToHash2)
		throws DecodeException
		{
		byte[] hash;

		TlvComposite tlvSecurityBlock = new TlvComposite(Tlv.TAG_SERVER_SECURITY_BLOCK, true);

		// Add cryptographic Id TLV
		TlvComposite tlvCryptographicId = new TlvComposite( Tlv.TAG_CRYPTOGRAPHIC_IDENTIFICATION, true );
		tlvCryptographicId.add( new TlvByte(Tlv.TAG_KEY_INDEX, cryptoId.getRSAKeyIdx() ) );
		tlvCryptographicId.add( new TlvByte(Tlv.TAG_KEY_ALGORITHM_INDICATOR, cryptoId.getRSAType() ) );
		tlvCryptographicId.add( new TlvByte(Tlv.TAG_INTEGRITY_ALGORITHM_INDICATOR, cryptoId.getHashType() ) );
		// The signature generation device id is written as exactly 16 bytes starting at offset 0.
		tlvCryptographicId.add( new TlvString(Tlv.TAG_SIGNATURE_GENERATION_DEVICE_ID, cryptoId.getSigID(), 0, 16) );

		tlvSecurityBlock.add(tlvCryptographicId);

		// Parts
		if( newRandomNumber )
			{
			byte[] seed = null;
			// Get the SPart
			if( properties != null && properties.containsKey(PROPERTYNAME_SRANDOM) )
				{
				short val = Short.parseShort( properties.getProperty(PROPERTYNAME_SRANDOM) );
				seed = new byte[SRANDOM_LEN];
				ByteUtils.write2(seed, val, true);
				}
			else
				seed = SecureRandom.getSeed(SRANDOM_LEN);

			randomParts.setSPart(seed, 0);
			}

		// Only the Authenticate order passes a serial number. Its formatted TLV becomes the T part
		// until the terminal's cipher block replaces it.
		if( value != null )
			{
			// Get the TPart
			TlvString tlvTSN = new TlvString( Tlv.TAG_TERMINAL_SERIAL_NUMBER, value);
			randomParts.setTPart(tlvTSN.format(), 0);
			}

		// Create hash
		messageDigest.reset();

		// If there is a 2nd value to hash
		if( dataToHash2 != null )
			{
			// Hash it first
			messageDigest.update(dataToHash2, 0, dataToHash2.length);
			}
		hash = messageDigest.digest(dataToHash1);

		// Add the hash
		tlvSecurityBlock.add( new TlvString(Tlv.TAG_DIGITAL_SIGNATURE, getServerSignature(tlvCryptographicId.format(), hash)) );

		return tlvSecurityBlock;
		}

	/**
	 Builds the padded signature block of the message
	 @return Signed data
	 @param cryptoIdTag Cryptographic tag
	 @param hash hash of the message, of which the first 20 bytes are used
	 */
	private byte[] getServerSignature(byte[] cryptoIdTag, byte[] hash)
		{
		// Initialize needed parameters
		byte[] signature = new byte[SIGNATURE_LEN];
		int index = 0; // index of current position inside a block
		int len;

		// Creates padding formatted signature
		// padding mandatory bytes and trailer byte
		signature[index] = SERVERSIGNATURE_STARTBYTE;

		for( index = 1; index < SERVERSIGNATUREPADDING_LEN; ++index )
			{
			signature[index] = SERVERSIGNATURE_PADDINGBYTE;
			}
		signature[index++] = SERVERSIGNATURE_LASTPADDINGBYTE;

		// add Part data to signature
		byte[] sPart = randomParts.getSPart();
		System.arraycopy(sPart, 0, signature, index, sPart.length);
		index += sPart.length;

		byte[] tPart = randomParts.getTPart();
		System.arraycopy(tPart, 0, signature, index, tPart.length);
		index += tPart.length;

		// Add cryptographic identification
		len = cryptoIdTag.length;
		System.arraycopy(cryptoIdTag, 0, signature, index, len);
		index += len;

		// Hashing
		System.arraycopy(hash, 0, signature, index, HASH_LEN);
		index += HASH_LEN;

		// add suffix
		signature[index++] = SERVERSIGNATURE_TRAILINGBYTE;
		return signature;
		}

	/**
	 * Signs a TLV program file header
	 */
	public void singTlvProgramFileHeader( TlvProgramFileHeader tlvProgramFileHeader )
		throws DecodeException
		{
		tlvProgramFileHeader.setDigitalSignature( getServerSignature( tlvProgramFileHeader.getTlvProgramHeader().getTlvCryptographicIdentification().format(), tlvProgramFileHeader.getTlvHash().getValue() ) );
		}

	public static TlvProgramFileHeader readTlvProgramFileHeader( InputStream is )
		throws DecodeException, IOException
		{
		TlvProgramFileHeader tlvProgramFileHeader = new TlvProgramFileHeader(false);
		tlvProgramFileHeader.readObject(is);

		ProgramFlagsAndControlsData programFlagsAndControls = tlvProgramFileHeader.getTlvProgramFileAdditionalData().getTlvProgramFlagsAndControls().getProgramFlagsAndControls();

		// File type 1 is a configuration file. File type 2 is specialized only for download
		// scripts and SW config names. Every other header is returned as read.
		switch( programFlagsAndControls.getFileType() )
			{
			case 0x01:
				return new TlvConfigfileHeader(tlvProgramFileHeader);

			case 0x02:
				String fileName = tlvProgramFileHeader.getTlvProgramHeader().getTlvProgramIdentification().getTlvProgramFilename().getString();
				if( U32File.isDownloadScript(fileName) )
					{
					return new TlvMaintenanceFileHeader(tlvProgramFileHeader);
					}
				if( U32File.isSWConfig(fileName) )
					{
					return new TlvSWConfigHeader(tlvProgramFileHeader);
					}
			}

		return tlvProgramFileHeader;
		}

	public static ConfigfileHeaderData readConfigfileHeader( InputStream is )
		throws DecodeException, IOException
		{
		TlvConfigfileHeader tlvConfigfileHeader = new TlvConfigfileHeader(false);
		TlvProgramHeader tlvProgramHeader = tlvConfigfileHeader.getTlvProgramHeader();
		TlvDigitalSignature tlvDigitalSignature = tlvConfigfileHeader.getTlvDigitalSignature();
		TlvHash tlvHash = tlvConfigfileHeader.getTlvHash();
		TlvConfigfileAdditionalData tlvConfigfileAdditionalData = (TlvConfigfileAdditionalData)tlvConfigfileHeader.getTlvProgramFileAdditionalData();

		TlvCryptographicIdentification tlvCryptographicIdentification = tlvProgramHeader.getTlvCryptographicIdentification();
		TlvProgramIdentification tlvProgramIdentification = tlvProgramHeader.getTlvProgramIdentification();
		TlvProgramFlagsAndControls tlvProgramFlagsAndControls = tlvConfigfileAdditionalData.getTlvProgramFlagsAndControls();
		TlvConfigurationTemplate tlvConfigurationTemplate = tlvConfigfileAdditionalData.getTlvConfigurationTemplate();

		// The sub-TLV references above are taken before reading and are filled in place by
		// readObject.
		tlvConfigfileHeader.readObject(is);

		CryptographicIdentificationData cryptoId = new CryptographicIdentificationData(tlvCryptographicIdentification.getTlvKeyIndex().getValue(),
		                                                                                tlvCryptographicIdentification.getTlvPublicKeyAlgorithmIndicator().getValue(),
		                                                                                tlvCryptographicIdentification.getTlvIntegrityAlgorithmIndicator().getValue(),
		                                                                                tlvCryptographicIdentification.getTlvSignatureGenerationDeviceId().getString());

		ProgramIdentificationData programId = new ProgramIdentificationData(tlvProgramIdentification.getTlvProgramFilename().getString());
		programId.setRevision(tlvProgramIdentification.getTlvProgramRevision().getRevision());
		programId.setCreationDate(tlvProgramIdentification.getTlvProgramCreationDate().getValue());
		programId.setReferenceId(tlvProgramIdentification.getTlvProgramReferenceId().getString());
		programId.setLength(tlvProgramIdentification.getTlvProgramLength().getValue());

		ProgramHeaderData programHeader = new ProgramHeaderData(cryptoId, programId);
		DigitalSignatureData digitalSignature = new DigitalSignatureData(tlvDigitalSignature.getValue());
		HashData hash = new HashData(tlvHash.getValue());
		ProgramFlagsAndControlsData programFlagsAndControls = new ProgramFlagsAndControlsData((short)tlvProgramFlagsAndControls.getValue());

		ConfigurationTemplateData configurationTemplate = null;
		if( tlvConfigurationTemplate != null )
			{
			configurationTemplate = new ConfigurationTemplateData( tlvConfigurationTemplate.getTlvSystemName().getString(),
		                                                    tlvConfigurationTemplate.getTlvApplicationType().getString() );

			TlvString[] cfsFilenames = tlvConfigurationTemplate.getCodefileNames();

			if( cfsFilenames != null )
				{
				for( int i = 0; i < cfsFilenames.length; ++i )
					{
					configurationTemplate.addCodefileName(cfsFilenames[i].getString());
					}
				}
			}

		ConfigfileAdditionalData configfileAdditionalData = new ConfigfileAdditionalData(programFlagsAndControls,
		                                                                                 tlvConfigfileAdditionalData.getTlvOptfApplicationName().getString(),
				                                                                         configurationTemplate);

		return new ConfigfileHeaderData(programHeader, digitalSignature, hash, configfileAdditionalData);
		}

	private static TlvMaintenanceFileHeader constructDownloadScriptHeader( String application, String[] downloadFileNames )
			throws DecodeException
		{
		return new TlvMaintenanceFileHeader(application, downloadFileNames);
		}

	public static byte[] formatDownloadScriptHeader( String application, String[] downloadFileNames )
		throws DecodeException
		{
		return constructDownloadScriptHeader( application, downloadFileNames ).format();
		}

	private TlvSWConfigHeader constructSWConfigHeader( String filename, Calendar activationDate, Calendar expirationDate, String[] files )
		throws DecodeException
		{
		return new TlvSWConfigHeader( filename, activationDate, expirationDate, files );
		}

	public byte[] formatSWConfigHeader( String filename, Calendar activationDate, Calendar expirationDate, String[] files )
		throws DecodeException
		{
		return constructSWConfigHeader( filename, activationDate, expirationDate, files ).format();
		}

	/**
	 Override writeObject() method in order to select attributes to be serialized
	 @param out output stream to write into
	 @throws IOException if an I/O error occurs
	 @see #readObject(ObjectInputStream)
	 */
	private void writeObject(ObjectOutputStream out)
		throws IOException
		{
		// The fields must be read back in exactly this order. Properties and the extra security
		// provider are not written, so after reading they are null.
		out.writeByte(cryptoSetMask);
		out.writeObject(randomParts);
		out.writeInt(sequenceNumber);
		out.writeUTF(messageDigest.getAlgorithm());
		out.writeObject(cryptoId);
		out.writeObject(manufactTermCtrlsTlvBuf);
		out.writeObject(protocol);
		}

	/**
	 Override readObject() method in order to invoke subobjects methods that cannot be serialized
	 @param in input stream to read from
	 @throws IOException if an I/O error occurs
	 @see #writeObject(ObjectOutputStream)
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
		{
		cryptoSetMask = in.readByte();
		randomParts = (RandomNumber)in.readObject();
		sequenceNumber = in.readInt();
		try
			{
			messageDigest = MessageDigest.getInstance(in.readUTF());
			}
		catch( NoSuchAlgorithmException e )
			{
			throw new MillenniumInternalException("Couldn't create a message digest : " + e.getMessage());
			}
		cryptoId = (CryptographicIdentification)in.readObject();
		manufactTermCtrlsTlvBuf = (byte[])in.readObject();
		protocol = (MessageTransmitable)in.readObject();
		}
	}
