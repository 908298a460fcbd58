/*
 * Holds shared constants for the FTPS server: attribute and option bit flags, FTP reply codes,
 * command verbs, transfer buffer sizes and message strings. It also holds a static counter that
 * tickCounter advances by one on each call.
 */
package obnorix.FTPSServer;

public final class SBFTPSServer
{
	/**
	 * The fsa values are distinct single bits from 1 to 128, so they OR into one mask without
	 * overlap. The value 128 does not fit a signed byte, so fsaGroup holds -128. When widened to
	 * int it sets every bit from 7 upward, and masking with 255 gives back 128.
	 */
	public static final byte fsaCreationDate = 16;
	public static final byte fsaFileType = 4;
	public static final byte fsaGroup = (byte) 128;
	public static final byte fsaModificationDate = 8;
	public static final byte fsaName = 2;
	public static final byte fsaOwner = (byte) 64;
	public static final byte fsaSize = 1;
	public static final byte fsaUnixPermissions = 32;
	/**
	 * The fso option values are distinct bits from 1 to 32, so any set of options combines into
	 * one byte without overlap.
	 */
	public static final byte fsoAuth = 4;
	public static final byte fsoClearControlChannel = 8;
	public static final byte fsoClearDataChannel = 16;
	public static final byte fsoEncryptedDataChannel = 32;
	public static final byte fsoEncryption = 2;
	public static final byte fsoPlainLogin = 1;
	/**
	 * Reply codes too large for a byte are stored as short and keep their real value, for example
	 * 530 here.
	 */
	public static final short FTP_CODE_NOT_LOGGED_IN = 530;
	public static final short FTP_CODE_PASSWORD_NEEDED = 331;
	public static final short FTP_CODE_CANNOT_OPEN_DC = 425;
	/**
	 * These byte values read as negative. Masking with 255 gives the unsigned value, for example
	 * -26 & 255 = 230 and -106 & 255 = 150.
	 */
	public static final byte FTP_CODE_LOGGED_IN = -26;
	public static final byte FTP_CODE_SYSTEM_TYPE = -41;
	public static final byte FTP_CODE_FEATURES = -45;
	public static final byte FTP_CODE_AUTH_COMPLETE = -22;
	public static final short FTP_CODE_FILE_ACTION_PENDING = 350;
	public static final byte FTP_CODE_SERVICE_READY = -36;
	public static final byte FTP_CODE_OPENING_DC = -106;
	public static final byte FTP_CODE_ACTION_OK = -6;
	public static final byte FTP_CODE_COMMAND_OK = -56;
	public static final byte FTP_CODE_ENTER_PASSIVE_MODE = -29;
	public static final byte FTP_CODE_ENTER_EXT_PASV_MODE = -27;
	public static final byte FTP_CODE_CLOSING_CONNECTION = -35;
	public static final byte FTP_CODE_CLOSING_DC = -30;
	public static final byte FTP_CODE_FILE_STATUS = -43;
	public static final byte FTP_CODE_DIR_STATUS = -44;
	public static final byte FTP_CODE_HELP_MESSAGE = -42;
	public static final byte FTP_CODE_ABORT_OK = -31;
	/**
	 * Verbs are upper case and three or four letters long; CCC, CWD, MKD, PWD and RMD are the
	 * three-letter ones.
	 */
	public static final String FTP_CMD_USER = "USER";
	public static final String FTP_CMD_ABOR = "ABOR";
	public static final String FTP_CMD_ALLO = "ALLO";
	public static final String FTP_CMD_APPE = "APPE";
	public static final String FTP_CMD_AUTH = "AUTH";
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
	public static final short FTP_CODE_DIRECTORY_OK = 257;
	public static final short FTP_CODE_TRANSFER_ABORTED = 426;
	/**
	 * 125 fits a signed byte, so unlike the negative byte codes above it needs no mask.
	 */
	public static final byte FTP_CODE_DC_ALREADY_OPEN = 125;
	/**
	 * Under FTP's first-digit rule the 5xx codes are permanent failures, while 421, 450, 451 and
	 * 452 are transient 4xx replies.
	 */
	public static final short FTP_CODE_CMD_NOT_UNDERSTOOD = 500;
	public static final short FTP_CODE_PARAMETERS_ERROR = 501;
	public static final short FTP_CODE_CMD_NOT_IMPLEMENTED = 502;
	public static final short FTP_CODE_BAD_CMD_SEQUENCE = 503;
	public static final short FTP_CODE_PARAM_NOT_IMPLEMENTED = 504;
	public static final short FTP_CODE_SERVICE_UNAVAILABLE = 421;
	public static final short FTP_CODE_ACCOUNT_NEEDED = 332;
	public static final short FTP_CODE_ACTION_UNAVAILABLE = 550;
	public static final short FTP_CODE_ACTION_NOT_TAKEN = 450;
	public static final short FTP_CODE_DISK_QUOTA_EXCEEDED = 452;
	public static final short FTP_CODE_PROCESSING_ERROR = 451;
	public static final short FTP_CODE_CMD_NOT_SECURED = 533;
	public static final short FTP_CODE_REQUEST_DENIED = 534;
	public static final short FTP_CODE_UNKNOWN_PROTOCOL = 522;
	/**
	 * 65536 is 64 KiB, and the step of 16384 is a quarter of it. Both spool defaults, 66560, equal
	 * one block plus 1024 bytes.
	 */
	public static final int FTP_TRANSFER_BLOCK_SIZE = 65536;
	public static final int FTP_DEF_TRANSFER_SPOOL_SIZE = 66560;
	public static final int FTP_DEF_DATA_SPOOL_SIZE = 66560;
	public static final short FTP_TRANSFER_BLOCK_STEP = 16384;
	/**
	 * Static and package-private, so one count is shared across the JVM by everything that reaches
	 * it.
	 */
	static long G_TickCounter;
	/**
	 * The embedded CRLF splits the greeting into two text lines.
	 */
	static final String SMessageGreeting = "ObnoRix FTPS server ready.\r\nLibrary version 20.0.7919.0";
	static final String SNoMessageTable = "No message table assigned";
	static final String SReceiveSendHandlerNotSet = "Receive or send handler not set";
	static final String SReplyAlreadySent = "Reply is already sent";
	static final String SServerAlreadyOpen = "Server is already open";
	static final String SServerIsNotOpened = "Server is not opened";
	/**
	 * Has the same text as SUnassignedValidationHandler in SBSimpleFTPSServer. The two are
	 * separate constants, so editing one leaves the other unchanged.
	 */
	static final String SUnassignedValidationHandler = "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.";
	
	
	/**
	 * Always returns true, so the result carries no information; the long counter would need 2^63
	 * calls to wrap to negative.
	 */
	public static final boolean tickCounter()
	{
		G_TickCounter = (G_TickCounter + 1);
		return true;
	}
	
	static int tickCounter$$818$SB_MAXCOUNT = 64;
}
