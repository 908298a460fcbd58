/*
 * Constants for WebSocket framing and the close handshake: frame header bit masks, opcodes, close
 * status codes, client and server mode values, and protocol version 13 kept both as a string and
 * as a byte.
 */
package obnorix.HTTP;

public final class SBWebSocketCommon
{
  

/**
 * FIN and MASK share 128 because each is the top bit of a different header byte: FIN of the first,
 * MASK of the second.
 */
final static byte FIN_FLAG = (byte)(128);
final static byte MASK_FLAG = (byte)(128);

/**
 * The three bits below FIN in the first header byte: 64, 32 and 16.
 */
final static byte RSV1_FLAG = (byte)(64);
final static byte RSV2_FLAG = (byte)(32);
final static byte RSV3_FLAG = (byte)(16);

public final static short DEFAULT_FRAME_LEN  = 1024;
public final static byte WS_NO_CLOSE_DESC = (byte)(255);
final static String SNotActive = "Connection is already closed";
final static String SClosing = "The connection is being closed";
public final static short WS_STATUS_OK = 1000;
public final static short WS_STATUS_GOING_AWAY = 1001;
public final static short WS_STATUS_PROTOCOL_ERROR = 1002;
public final static short WS_STATUS_CANT_ACCEPT_DATA = 1003;
public final static short WS_STATUS_RESERVED = 1004;
public final static short WS_STATUS_NO_STATUS_CODE = 1005;
public final static short WS_STATUS_CONN_CLOSED_ABNORMALLY = 1006;
public final static short WS_STATUS_NOT_CONSISTENT_DATA = 1007;
public final static short WS_STATUS_POLICY_VIOLATION = 1008;
public final static short WS_STATUS_TOO_BIG_MESSAGE = 1009;
public final static short WS_STATUS_CLIENT_EXTENSIONS_EXPECTED = 1010;
public final static short WS_STATUS_UNEXPECTED = 1011;
public final static short WS_STATUS_TLS_HANDSHAKE_FAILURE = 1015;

/**
 * Opcodes carried in the low four bits of the first header byte; 8 and above are control frames.
 */
public final static byte WS_OP_CONTINUATION = (byte)(0);
public final static byte WS_OP_TEXT = (byte)(1);
public final static byte WS_OP_BINARY = (byte)(2);
public final static byte WS_OP_CLOSE = (byte)(8);
public final static byte WS_OP_PING = (byte)(9);
public final static byte WS_OP_PONG = (byte)(10);

public final static byte WS_MODE_CLIENT = 0;
public final static byte WS_MODE_SERVER = 1;


public final static String WS_VERSION_STR = "13";
public final static byte WS_VERSION = (byte)(13);
    
}
