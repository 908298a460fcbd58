/*
 * Holds shared socket-layer constants (error codes, socket states and types, proxy and HAProxy
 * header values, authentication kinds) and static helpers for local address lookup, address
 * conversion and DNS lookup result checks. A static initializer fills the ErrorDescriptions table
 * and then calls internalInitialize, which runs registerErrors; that turns the table into plain
 * strings through getErrorDescriptions and hands them to SBErrors for the socket error code range.
 * The hosts-file and static DNS managers are created lazily on first access under the SBUtils
 * global lock and registered as global objects, so callers reach them through dnsHostsFileManager
 * and staticDNSManager rather than the fields.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class SBSocket {
	
	public static final int ERROR_FACILITY_SOCKET = 94208;
	/**
	 * The range from SB_SOCKET_ERROR_FIRST to SB_SOCKET_ERROR_LAST holds 21 consecutive codes, the
	 * same count as the ErrorDescriptions entries that registerErrors passes with this range;
	 * counted in order, SB_SOCKET_ERROR_TIMEOUT (96270) sits at offset 13, where the table holds
	 * "Timeout".
	 */
	public static final int SB_SOCKET_ERROR_FIRST = 96257;
	public static final int SB_SOCKET_ERROR_WINSOCK_INIT_FAILED = 96257;
	public static final int SB_SOCKET_ERROR_WRONG_SOCKET_STATE = 96258;
	public static final int SB_SOCKET_ERROR_NOT_A_SOCKET = 96259;
	public static final int SB_SOCKET_ERROR_INVALID_ADDRESS = 96260;
	public static final int SB_SOCKET_ERROR_ACCEPT_FAILED = 96261;
	public static final int SB_SOCKET_ERROR_ADDRESS_FAMILY_MISMATCH = 96262;
	public static final int SB_SOCKET_ERROR_INVALID_SOCKET_TYPE = 96263;
	public static final int SB_SOCKET_ERROR_SOCKS_NEGOTIATION_FAILED = 96264;
	public static final int SB_SOCKET_ERROR_SOCKS_AUTH_FAILED = 96265;
	public static final int SB_SOCKET_ERROR_SOCKS_FAILED_TO_RESOLVE_DESTINATION_ADDRESS = 96266;
	public static final int SB_SOCKET_ERROR_DNS_SECURITY_FAILURE = 96267;
	public static final int SB_SOCKET_ERROR_DNS_TIMEOUT = 96268;
	public static final int SB_SOCKET_ERROR_WEBTUNNEL_NEGOTIATION_FAILED = 96269;
	public static final int SB_SOCKET_ERROR_TIMEOUT = 96270;
	public static final int SB_SOCKET_ERROR_NO_PROXY_HEADER = 96271;
	public static final int SB_SOCKET_ERROR_WRONG_PROXY_HEADER = 96272;
	public static final int SB_SOCKET_ERROR_PRELIMINARY_DISCONNECTION = 96273;
	public static final int SB_SOCKET_ERROR_BIND_FAILED = 96274;
	public static final int SB_SOCKET_ERROR_INVALID_STATIC_DNS_RULES = 96275;
	public static final int SB_SOCKET_ERROR_LISTEN_FAILED = 96276;
	public static final int SB_SOCKET_ERROR_CLOSED_GRACEFULLY = 96277;
	public static final int SB_SOCKET_ERROR_LAST = 96277;
	/**
	 * Falls outside the FIRST..LAST range, so it is not among the codes registerErrors registers.
	 */
	public static final int SB_SOCKET_ERROR_CONN_CLOSED_BY_USER = 94209;
	public static final short ERROR_SOCKET_PROTOCOL_ERROR_FLAG = 2048;
	/**
	 * These values equal the matching WSAE* constants declared further down.
	 */
	public static final short SB_SOCKET_ERROR_CODE_WOULDBLOCK = 10035;
	public static final short SB_SOCKET_ERROR_CODE_INPROGRESS = 10036;
	public static final short SB_SOCKET_ERROR_CODE_ADDRINUSE = 10048;
	public static final short SB_SOCKET_ERROR_CODE_CONNRESET = 10054;
	public static final short SB_SOCKET_ERROR_CODE_ISCONN = 10056;
	public static final short SB_SOCKET_ERROR_CODE_SHUTDOWN = 10058;
	public static final short SB_SOCKET_ERROR_CODE_TIMEDOUT = 10060;
	public static final byte SB_SOCKET_EVENT_UNKNOWN = 0;
	public static final byte SB_SOCKET_EVENT_STATE_CHANGED = 1;
	public static final byte SB_SOCKET_EVENT_SOCKET_INITIALIZED = 2;
    public static final int issNotASocket = 0;
    public static final int issInitializing = 1;
    public static final int issInitialized = 2;
    public static final int issBound = 3;
    public static final int issConnected = 4;
    public static final int issListening = 5;
    public static final int issConnecting = 6;
    public static final int istStream = 0;
    public static final int istDatagram = 1;
    static final byte SD_RECEIVE = 0;
    static final byte SD_SEND = 1;
    static final byte SD_BOTH = 2;
    /**
     * Being null, comparing a handle with INVALID_SOCKET is a plain null check.
     */
    public static final Object INVALID_SOCKET = null;
    public static final byte SOCKET_ERROR = -1;
    public static final byte elSocks4 = 0;
    public static final byte elSocks5 = 1;
    static final short DEF_TIMEOUT = -5536;
    public static final String cLocalHostName = "localhost";
    public static final String cLocalHostAddrV4 = "127.0.0.1";
    public static final String cLocalHostAddrV6 = "::1";
    public static final byte wtaNoAuthentication = 0;
    public static final byte wtaBasic = 1;
    public static final byte wtaDigest = 2;
    public static final byte wtaNTLM = 3;
    /**
     * wtaFirst and wtaLast bound the wta values inclusively, from wtaNoAuthentication (0) to
     * wtaNTLM (3).
     */
    public static final byte wtaFirst = 0;
    public static final byte wtaLast = 3;
    public static final short WSAEINPROGRESS = 10036;
    public static final short WSAEWOULDBLOCK = 10035;
    public static final short WSAEADDRINUSE = 10048;
    public static final short WSAECONNRESET = 10054;
    public static final short WSAESHUTDOWN = 10058;
    public static final short WSAETIMEDOUT = 10060;
    public static final short WSAEISCONN = 10056;
    public static final byte bpFlexible = 0;
    public static final byte bpStrict = 1;
    public static final byte SB_HAPROXY_CMD_LOCAL =
        	0;
	public static final byte SB_HAPROXY_CMD_PROXY =
		1;
	
	public static final byte SB_HAPROXY_AF_UNSPEC =
		0;
	public static final byte SB_HAPROXY_AF_INET =
		1;
	public static final byte SB_HAPROXY_AF_INET6  =
		2;
	public static final byte SB_HAPROXY_AF_UNIX =
		3;

	public static final byte SB_HAPROXY_PROT_UNSPEC =
		0;
	public static final byte SB_HAPROXY_PROT_TCP =
		1;
	public static final byte SB_HAPROXY_PROT_UDP =
		2;

	/**
	 * STREAM and DGRAM reuse the values of PROT_TCP and PROT_UDP.
	 */
	public static final byte SB_HAPROXY_PROT_STREAM =
		1;
	public static final byte SB_HAPROXY_PROT_DGRAM =
		2;
	
	/**
	 * 0x218 is 536.
	 */
	public static final short SB_MAX_PROXY_HEADER_SIZE =
		0x218;
	
	static boolean SocketsIPv6Enabled;

	public static final byte saNoAuthentication = 0;
	public static final byte saUsercode = 1;


    /**
     * Indexed by error code minus SB_SOCKET_ERROR_FIRST; filled in the static initializer and read
     * by getErrorDescriptions.
     */
    static AnsiString[] ErrorDescriptions;
    static final String sWinsockInitFailed = "Winsock initialization failed";
    /**
     * The %d and %s templates are separate from the table, whose entries 1 and 6 keep plain
     * wording without placeholders.
     */
    static final String sWrongSocketState = "Wrong socket state %d in %s";
    static final String sNotASocket = "Not a socket";
    static final String sInvalidAddress = "Invalid address";
    static final String sAcceptFailed = "Accept failed";
    static final String sAddressFamilyMismatch = "Socket handle is IPv6 and could not be used with IPv4 address";
    static final String sInvalidSocketType = "Invalid socket type %d in %s";
    static final String sSocksNegotiationFailed = "Socks negotiation failed with error %d";
    static final String sTimeout = "Timeout";
    static final String sDefaultUserAgent = "User-agent: ObnoRix";
    static final String sCantReceiveProxyHeader = "Could not receive expected proxy header";
    static final String sInvalidProxyHeader = "Expected proxy header not valid";
    static final String sOperationFailed = "Operation failed";
    static final String sSocketNotConnected = "Socket not connected";
    static final String sInternalError = "Internal error";
    static final String sCannotResolveHostname = "Cannot resolve address";
    static final String sInvalidStaticDNSRules = "Invalid static DNS rules";
    static final String sEmptyDomainName = "Empty domain name";
    static final String sNoDNSServers = "No DNS servers specified and no system servers obtained";
    static final String sInvalidIPAddress = "Invalid IP address: %s";
    /**
     * PROXY protocol version 1 headers begin with this text; the version 2 string below holds the
     * binary signature.
     */
    static final String HAPROXY_HEADER_V1_STR = "PROXY ";
    static final String HAPROXY_HEADER_V2_STR = "\r\n\r\n\0\r\nQUIT\n";
    static final String HAPROXY_PROTOCOL_TCP4_STR = "TCP4";
    static final String HAPROXY_PROTOCOL_TCP6_STR = "TCP6";
    static final String HAPROXY_PROTOCOL_UNKNOWN_STR = "UNKNOWN";

    static TByteArrayConst HAPROXY_HEADER_V1 = new TByteArrayConst();
    static TByteArrayConst HAPROXY_PROTOCOL_TCP4 = new TByteArrayConst();
    static TByteArrayConst HAPROXY_PROTOCOL_TCP6 = new TByteArrayConst();
    static TByteArrayConst HAPROXY_PROTOCOL_UNKNOWN = new TByteArrayConst();
    static TByteArrayConst HAPROXY_HEADER_V2 = new TByteArrayConst();
    public static boolean G_UseOwnDNSResolver = false;
    public static int G_DefSocketBufferSize = 0x14800;
    static TElDNSHostsFileManager G_DNSHostsFileManager;
    static TElStaticDNSManager G_StaticDNSManager;

    /**
     * Only a 16-byte raw address counts as IPv6; an IPv4 address yields 4 bytes and returns false.
     */
    public static final boolean isIPv6Address(InetAddress aAddress)
    {
        byte buf[];
        return ((buf = aAddress.getAddress()) != null) && (buf.length == 16);
    }

    /**
     * Appends the textual form of every local address whose family is enabled to aInto without
     * clearing it; with both flags false nothing is added, and a failed host lookup throws
     * UnknownHostException.
     */
    public static final void getAllLocalAddresses(TElStringList aInto, boolean aIncludeV4, boolean aIncludeV6)
            throws UnknownHostException
    {
        // Resolving the canonical name of the local host returns every address bound to that name,
        // not just the first one getLocalHost gives.
        InetAddress addrs[] = InetAddress.getAllByName(InetAddress.getLocalHost().getCanonicalHostName());
        // No addresses leaves aInto unchanged.
        if (addrs == null || addrs.length == 0)
        	return;

        if (addrs == null)
        	return;

        for(int I = 0, _max = addrs.length; I < _max; I++) {
        	// An address is either Inet4Address or Inet6Address, so each one is added at most
        	// once.
        	if (aIncludeV4 && addrs[I] instanceof Inet4Address) {
        		aInto.add(addrs[I].getHostAddress());
        	}
        	 if (aIncludeV6 && addrs[I] instanceof Inet6Address) {
         		aInto.add(addrs[I].getHostAddress());
         	}
        }
    }

    /**
     * Without multicastFriendly it returns whatever address getLocalHost yields, of either family;
     * with it, it returns the first IPv6 address of the canonical host name, or an empty string
     * when there is none.
     */
    public static final String getLocalAddress(boolean multicastFriendly)
            throws UnknownHostException
    {
        if (!multicastFriendly)
        	return InetAddress.getLocalHost().getHostAddress();
        
    	InetAddress addrs[] = InetAddress.getAllByName(InetAddress.getLocalHost().getCanonicalHostName());
        if (addrs == null || addrs.length == 0)
        	return "";

        if (addrs == null)
        	return "";

        for(int i = 0, _max = addrs.length; i < _max; i++) {
        	if (addrs[i] instanceof Inet6Address) {
        		return addrs[i].getHostAddress();
        	}
        }
        return "";
    }

    /**
     * Returns the local host name from the JDK resolver; failure throws UnknownHostException.
     */
    public static final String getLocalDNSName()
            throws UnknownHostException
    {
    	return  InetAddress.getLocalHost().getHostName();
    }

    /**
     * Reads an unsigned 32-bit value at offset 0 of the raw address via SBUtils.getUInt32; the
     * cast to int makes values of 2^31 and above negative.
     */
    public static final int addressToInt(InetAddress aAddress)
    {
        int result = 0;
        byte buf[] = aAddress.getAddress();
        result = (int)SBUtils.getUInt32(SBUtils.jByteArrayToByteArray(buf), 0);
        return result;
    }

    /**
     * Delegates to InetAddress.getByName, so a literal IP is parsed without lookup, the JDK picks
     * the family, and failure throws UnknownHostException.
     */
    public static final InetAddress resolveHostName(String aHostName, boolean aPreferIPv6)
        throws UnknownHostException
    {
    	return InetAddress.getByName(aHostName);
    }

    /**
     * Converts the description table to strings and registers them for codes 96257 through 96277,
     * then releases the temporary string array through SBUtils.releaseArray.
     */
    public static final void registerErrors()
    {
        ArrayHelper.initStringArray(new String[0], 0);
        String ess[] = getErrorDescriptions();
        SBErrors.registerErrors(ess, 96257, 96277);
        String temp[][] = new String[1][];
        ArrayHelper.initStringArrays(temp, 0);
        temp[0] = ess;
        SBUtils.releaseArray(temp);
    }

    /**
     * Rounds up to the next power of two, e.g. 100 becomes 99, then smears to 127, then 128; an
     * exact power such as 64 stays 64. 0 and negative inputs other than Integer.MIN_VALUE yield 0,
     * and inputs above 2^30 overflow to Integer.MIN_VALUE.
     */
    public static final int clp2(int aVal)
    {
        // Decrementing first keeps exact powers of two from doubling.
        aVal--;
        // The shifts copy the highest set bit into every lower bit, leaving a run of ones that the
        // increment turns into the next power.
        aVal |= aVal >>> 1;
        aVal |= aVal >>> 2;
        aVal |= aVal >>> 4;
        aVal |= aVal >>> 8;
        aVal |= aVal >>> 16;
        aVal++;
        return aVal;
    }

    private static final void SBSOCKET_$$_finalize()
    {
        internalFinalize();
    }

    public static final void internalFinalize()
    {
    }

    /**
     * Must run after ErrorDescriptions is filled, since registerErrors reads the table.
     */
    public static final void internalInitialize()
    {
        registerErrors();
    }

    /**
     * Checks without the lock, then again under the SBUtils global lock, so two threads passing
     * the first check still create and register one manager.
     */
    public static final TElDNSHostsFileManager dnsHostsFileManager()
    {
        if(G_DNSHostsFileManager == null)
        {
          SBUtils.acquireGlobalLock();
          try
          {
            if(G_DNSHostsFileManager == null)
            {
              G_DNSHostsFileManager = new TElDNSHostsFileManager();
              SBUtils.registerGlobalObject(G_DNSHostsFileManager);
            }
            
          }finally {
              SBUtils.releaseGlobalLock();
          } 
        }
        return G_DNSHostsFileManager;
    }

    /**
     * Same lazy pattern as dnsHostsFileManager; the manager is built with true.
     */
    public static final TElStaticDNSManager staticDNSManager()
    {
        if(G_StaticDNSManager == null)
        {
        	SBUtils.acquireGlobalLock();
            try
            {
              if(G_StaticDNSManager == null)
              {
            	  G_StaticDNSManager = new TElStaticDNSManager(true);
                SBUtils.registerGlobalObject(G_StaticDNSManager);
              }
              
            }finally {
                SBUtils.releaseGlobalLock();
            } 
           
        }
        return G_StaticDNSManager;
    }

    /**
     * Starts from an empty array, resizes it through ArrayHelper.resizeArray to the table length,
     * then converts each AnsiString entry with ansiToString in index order.
     */
    public static final String[] getErrorDescriptions()
    {
        String result[] = new String[0];
        ArrayHelper.initStringArray(result, 0);
        String sized[] = new String[SBSocket.ErrorDescriptions.length];
        ArrayHelper.initStringArray(sized, 0);
        result = (String[])ArrayHelper.resizeArray(result, sized, false, true);
        // _max is length minus 1 with an inclusive bound, so every index is converted; a null
        // result gives _max of -1 and the loop does not run.
        for(int i = 0, _max = (result == null ? 0 : result.length) - 1; i <= _max; i++) {
        	result[i] = ArrayHelper.ansiToString(SBSocket.ErrorDescriptions[i]);
        }
		return result;
    }

    /**
     * Throws for the timeout and client error codes; when dnssecChecked is set and errorCode is
     * not 42754, it throws a security failure carrying flagsB if the two flag bytes share no set
     * bit, e.g. 0x01 and 0x02; otherwise, e.g. 0x03 and 0x02, it returns true only when errorCode
     * is 0.
     */
    public static final boolean checkLookupResult(boolean dnssecChecked, byte flagsA, int errorCode, byte flagsB)
    {
    	int a, b;
        String message = "Cannot resolve a domain name using DNS-over-TLS protocol";
        // Masking with 0xff reads each signed byte as 0..255, so (byte)0x80 becomes 128.
        a = flagsA & 0xff;
        b = flagsB & 0xff;
        // These checks come before the DNSSEC test, so these two codes throw their own errors even
        // when dnssecChecked is set.
        if(errorCode == 42755)
            throw new EElDNSTimeoutError();
        if(errorCode ==  42756)
            throw new EElDNSClientError(42837, message);
        if(dnssecChecked && errorCode != 42754 && (a & b) == 0)
            throw new EElDNSSECSecurityFailureError((byte)b);
        else
            return errorCode == 0;
    }

    /**
     * Builds the 21-entry table in error-code order, clears both manager fields, then registers
     * the errors.
     */
    static 
    {
        AnsiString[] descriptions = new AnsiString[21];
        ArrayHelper.initObjectArray((Object[]) descriptions, 0);
        ErrorDescriptions = descriptions;
        ErrorDescriptions[0] = AnsiString.fromString(sWinsockInitFailed);
        ErrorDescriptions[1] = AnsiString.fromString("Wrong socket state");
        ErrorDescriptions[2] = AnsiString.fromString(sNotASocket);
        ErrorDescriptions[3] = AnsiString.fromString(sInvalidAddress);
        ErrorDescriptions[4] = AnsiString.fromString(sAcceptFailed);
        ErrorDescriptions[5] = AnsiString.fromString(sAddressFamilyMismatch);
        ErrorDescriptions[6] = AnsiString.fromString("Invalid socket type");
        ErrorDescriptions[7] = AnsiString.fromString("SOCKS protocol negotiation failed");
        ErrorDescriptions[8] = AnsiString.fromString("SOCKS authentication failed");
        ErrorDescriptions[9] = AnsiString.fromString("SOCKS failed to resolve destination address");
        ErrorDescriptions[10] = AnsiString.fromString("DNS security failure");
        ErrorDescriptions[11] = AnsiString.fromString("DNS timeout exceeded");
        ErrorDescriptions[12] = AnsiString.fromString("Web Tunnel negotiation failed");
        ErrorDescriptions[13] = AnsiString.fromString(sTimeout);
        ErrorDescriptions[14] = AnsiString.fromString(sCantReceiveProxyHeader);
        ErrorDescriptions[15] = AnsiString.fromString(sInvalidProxyHeader);
        ErrorDescriptions[16] = null;
        ErrorDescriptions[17] = AnsiString.fromString("Failed to bind a socket");
        ErrorDescriptions[18] = AnsiString.fromString("Failed to decode static DNS rules");
        ErrorDescriptions[19] = AnsiString.fromString("Failed to switch a socket to listening mode");
        ErrorDescriptions[20] = AnsiString.fromString("Socket closed gracefully");
        // Leaves both managers unset so the first call to the accessors creates them.
        G_DNSHostsFileManager = null;
        G_StaticDNSManager = null;
        
       // Runs last because registerErrors reads the table filled above.
       internalInitialize();
    }
}
