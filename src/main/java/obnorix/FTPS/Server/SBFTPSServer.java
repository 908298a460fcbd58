/*
 * Holds constants for the FTPS server: buffer sizes, bit flags for listing attributes and security
 * options, numeric FTP reply codes, command keywords and message texts. A static counter is kept
 * here along with the method that advances it.
 */
package obnorix.FTPS.Server;

public final class SBFTPSServer
{
	static int tickCounterMaxCount = 64;
	/**
	 * Static, so one value is shared by every caller in the JVM, and it only grows through
	 * tickCounter.
	 */
	static long G_TickCounter = 0;
	
	/**
	 * Returns true on every call, so the result says nothing; the only effect is adding one to
	 * G_TickCounter.
	 */
	public static final boolean tickCounter()
	{
		G_TickCounter += 1;
		
		return true;
	}
	
	/**
	 * Equals 66560 bytes: one full 65536-byte transfer block plus 1024 more.
	 */
	public static final int FTP_DEF_TRANSFER_SPOOL_SIZE = 65536 + 1024;
	public static final int FTP_DEF_DATA_SPOOL_SIZE = 65536 + 1024;
	public static final int FTP_TRANSFER_BLOCK_SIZE = 65536;
	/**
	 * One 65536-byte block spans four steps of 16384.
	 */
	public static final short FTP_TRANSFER_BLOCK_STEP = 16384;
	
	/**
	 * The fsa values are distinct single bits, so they combine with | and are tested with &, for
	 * example through TElFTPSServerFileInfo.attributeIncluded.
	 */
	public static final byte fsaSize = 1;
	public static final byte fsaName = 2;
	public static final byte fsaFileType = 4;
	public static final byte fsaModificationDate = 8;
	public static final byte fsaCreationDate = 16;
	public static final byte fsaUnixPermissions = 32;
	/**
	 * 64 & 0xFF is just 64, which fits a byte unchanged.
	 */
	public static final byte fsaOwner = 64 & 0x0FF;
	/**
	 * Bit 0x80 stored in a signed byte reads as -128. Widened to int it becomes 0xFFFFFF80, so
	 * passing it as an int mask sets or clears bits 7 through 31 together; use fsaGroup & 0xFF to
	 * get 128.
	 */
	public static final byte fsaGroup = -128;
	
	/**
	 * Six separate bit flags from 1 to 32 that can be combined with | into one options value.
	 */
	public static final byte fsoPlainLogin = 1;
	public static final byte fsoEncryption = 2;
	public static final byte fsoAuth = 4;
	public static final byte fsoClearControlChannel = 8;
	public static final byte fsoClearDataChannel = 16;
	public static final byte fsoEncryptedDataChannel = 32;
	
	/**
	 * Reply codes above 127 wrap when cast to byte (225 is stored as -31), so read them with &
	 * 0xFF to get the three-digit code back.
	 */
	public static final byte FTP_CODE_ABORT_OK = (byte) 225;
	/**
	 * Codes of 300 and above do not fit a byte and are kept as short, written as an offset plus
	 * the hundreds value: 32 + 300 is 332.
	 */
	public static final short FTP_CODE_ACCOUNT_NEEDED = 32 + 300;
	public static final short FTP_CODE_ACTION_NOT_TAKEN = 50 + 400;
	public static final short FTP_CODE_ACTION_NOT_TAKEN_NAME_NOT_ALLOWED = 53 + 500;
	public static final byte FTP_CODE_ACTION_OK = (byte) 250;
	public static final short FTP_CODE_ACTION_UNAVAILABLE = 50 + 500;
	public static final byte FTP_CODE_AUTH_COMPLETE = (byte) 234;
	public static final short FTP_CODE_BAD_CMD_SEQUENCE = 3 + 500;
	public static final short FTP_CODE_CANNOT_OPEN_DC = 25 + 400;
	public static final byte FTP_CODE_CLOSING_CONNECTION = (byte) 221;
	public static final byte FTP_CODE_CLOSING_DC = (byte) 226;
	public static final short FTP_CODE_CMD_NOT_IMPLEMENTED = 2 + 500;
	public static final short FTP_CODE_CMD_NOT_SECURED = 33 + 500;
	public static final short FTP_CODE_CMD_NOT_UNDERSTOOD = 0 + 500;
	public static final byte FTP_CODE_COMMAND_OK = (byte) 200;
	/**
	 * 125 fits in a signed byte, so this code needs no cast and no masking.
	 */
	public static final byte FTP_CODE_DC_ALREADY_OPEN = 125;
	/**
	 * 250 + 7 gives 257.
	 */
	public static final short FTP_CODE_DIRECTORY_OK = 250 + 7;
	public static final byte FTP_CODE_DIR_STATUS = (byte) 212;
	public static final short FTP_CODE_DISK_QUOTA_EXCEEDED = 52 + 400;
	public static final byte FTP_CODE_ENTER_EXT_PASV_MODE = (byte) 229;
	public static final byte FTP_CODE_ENTER_PASSIVE_MODE = (byte) 227;
	public static final byte FTP_CODE_FEATURES = (byte) 211;
	public static final short FTP_CODE_FILE_ACTION_PENDING = 50 + 300;
	public static final byte FTP_CODE_FILE_STATUS = (byte) 213;
	public static final byte FTP_CODE_HELP_MESSAGE = (byte) 214;
	public static final byte FTP_CODE_LOGGED_IN = (byte) 230;
	public static final short FTP_CODE_NOT_LOGGED_IN = 30 + 500;
	public static final byte FTP_CODE_OPENING_DC = (byte) 150;
	public static final short FTP_CODE_PARAMETERS_ERROR = 1 + 500;
	public static final short FTP_CODE_PARAM_NOT_IMPLEMENTED = 4 + 500;
	public static final short FTP_CODE_PASSWORD_NEEDED = 31 + 300;
	public static final short FTP_CODE_PROCESSING_ERROR = 51 + 400;
	public static final short FTP_CODE_REQUEST_DENIED = 34 + 500;
	public static final byte FTP_CODE_SERVICE_READY = (byte) 220;
	public static final short FTP_CODE_SERVICE_UNAVAILABLE = 21 + 400;
	public static final byte FTP_CODE_SYSTEM_TYPE = (byte) 215;
	public static final short FTP_CODE_TRANSFER_ABORTED = 26 + 400;
	public static final short FTP_CODE_UNKNOWN_PROTOCOL = 22 + 500;
	
	/**
	 * Upper-case command keywords, one constant per command name.
	 */
	public static final String FTP_CMD_ABOR = "ABOR";
	public static final String FTP_CMD_ALLO = "ALLO";
	public static final String FTP_CMD_AUTH = "AUTH";
	public static final String FTP_CMD_APPE = "APPE";
	public static final String FTP_CMD_CCC = "CCC";
	public static final String FTP_CMD_CDUP = "CDUP";
	public static final String FTP_CMD_CWD = "CWD";
	public static final String FTP_CMD_DELE = "DELE";
	public static final String FTP_CMD_EPRT = "EPRT";
	public static final String FTP_CMD_EPSV = "EPSV";
	public static final String FTP_CMD_FEAT = "FEAT";
	public static final String FTP_CMD_HELP = "HELP";
	public static final String FTP_CMD_HOST = "HOST";
	public static final String FTP_CMD_LIST = "LIST";
	public static final String FTP_CMD_MDTM = "MDTM";
	public static final String FTP_CMD_MKD = "MKD";
	public static final String FTP_CMD_MLSD = "MLSD";
	public static final String FTP_CMD_MLST = "MLST";
	public static final String FTP_CMD_MODE = "MODE";
	public static final String FTP_CMD_NLST = "NLST";
	public static final String FTP_CMD_NOOP = "NOOP";
	public static final String FTP_CMD_OPTS = "OPTS";
	public static final String FTP_CMD_PASS = "PASS";
	public static final String FTP_CMD_PASV = "PASV";
	public static final String FTP_CMD_PBSZ = "PBSZ";
	public static final String FTP_CMD_PORT = "PORT";
	public static final String FTP_CMD_PROT = "PROT";
	public static final String FTP_CMD_PWD = "PWD";
	public static final String FTP_CMD_QUIT = "QUIT";
	public static final String FTP_CMD_REIN = "REIN";
	public static final String FTP_CMD_REST = "REST";
	public static final String FTP_CMD_RETR = "RETR";
	public static final String FTP_CMD_RMD = "RMD";
	public static final String FTP_CMD_RNFR = "RNFR";
	public static final String FTP_CMD_RNTO = "RNTO";
	public static final String FTP_CMD_SITE = "SITE";
	public static final String FTP_CMD_SIZE = "SIZE";
	public static final String FTP_CMD_STAT = "STAT";
	public static final String FTP_CMD_STOR = "STOR";
	public static final String FTP_CMD_SYST = "SYST";
	public static final String FTP_CMD_TYPE = "TYPE";
	public static final String FTP_CMD_USER = "USER";

	static final String SReceiveSendHandlerNotSet = "Receive or send handler not set";
	/**
	 * The greeting is two lines joined by CRLF, so it is multi-line text.
	 */
	static final String SMessageGreeting = "ObnoRix FTPS server ready.\r\n" + "Library version 24.0.8970.0";
	static final String SNoMessageTable = "No message table assigned";
	static final String SServerAlreadyOpen = "Server is already open";
	static final String SUnassignedValidationHandler = "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.";
	static final String SReplyAlreadySent = "Reply is already sent";
	static final String SServerIsNotOpened = "Server is not opened";




	public SBFTPSServer()
	{
		super();
	}
}
