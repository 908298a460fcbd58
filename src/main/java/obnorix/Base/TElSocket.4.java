package obnorix.Base;
import java.net.InetAddress;

import runtime.EventSender;
import runtime.ArrayHelper;

public class TElSocket extends TSBBaseObject
{
	  protected String FAddress;
	  protected int FPort;
	  protected String FWebTunnelUserId;
	  protected String FWebTunnelPassword;
	   
	   protected TSBDNSErrorEvent FOnDNSError = new TSBDNSErrorEvent();
	   protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
	   protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
	   protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
	   
	  protected int FBufStart;
	  protected int FState = 0;
	  protected int FProxyResult;
	  protected TElStringList FWebTunnelResponseHeaders;
	  protected String FWebTunnelResponseBody;
	  protected int FWebTunnelResponseBodyLen;
	  protected String FWebTunnelAddress;
	  protected int FWebTunnelPort;
	  protected int FWebTunnelAuthentication;
	  
	  protected int FBufLen;
	
	  
	  /// Returns the user name used for authentication at the web tunnel (HTTP proxy).
	  public String getWebTunnelUserId()
	  {
		return FWebTunnelUserId;
	  }
	  
	  
	  /// Fires the OnDNSError event in the case of DNS resolution failure.
	  public final void handleDNSError(EventSender _Sender, String QueryEx, int ResultCode, String Reason)
	  {
		  // With no handler assigned, DNS errors are ignored.
		  if (FOnDNSError.method.code != null)
			  FOnDNSError.invoke(this, QueryEx, ResultCode, Reason);
	  }
	  
	  
	  /// Fires the OnDNSKeyNeeded event to request a public key record.
	  public final void handleDNSKeyNeeded(EventSender _Sender, String Hostname, short KeyTag, byte Flags, TElDNSPublicKeyRecord[] PublicKey, TSBBoolean Accepted)
	  {
		  // Masks to the unsigned range, e.g. a KeyTag of (short)0xFFFF becomes 65535. The casts
		  // in the call restore the same bits.
		  int KeyTagVal = (0x0000ffff & KeyTag);
		  int FlagsVal = (0xff & Flags);
		  
		  if (FOnDNSKeyNeeded.method.code != null)
		  {
			  // The handler gets a one-element array so it can replace the record. Whatever it
			  // leaves there is written back into the caller's PublicKey[0], which must exist.
			  TElDNSPublicKeyRecord[] PublicKeyRef = new TElDNSPublicKeyRecord[] { PublicKey[0] };
			  
			  FOnDNSKeyNeeded.invoke(this, Hostname, (short)KeyTagVal, (byte)FlagsVal, PublicKeyRef, Accepted);
			  
			  PublicKey[0] = PublicKeyRef[0];
		  }
	  }
	  
	  
	  /// Fires the OnDNSKeyValidate event to validate the public key record returned by the remote peer; the handler must be assigned.
	  public final void handleDNSKeyValidate(EventSender _Sender, TElDNSPublicKeyRecord KeyRecord, TSBBoolean Validate)
	  {
		  // Unlike the other DNS events, an unassigned handler here throws (code 42832) instead of
		  // letting validation pass silently.
		  if (FOnDNSKeyValidate.method.code != null)
			  FOnDNSKeyValidate.invoke(this, KeyRecord, Validate);
		  else
			  throw new EElSocketError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
	  }
	  
	  
	  public final void handleDNSResolve(EventSender _Sender, String QueryEx, TElDNSResourceRecordSet Records, int ErrorCode, byte ErrorMessage)
	  {
		  int ErrorMessageVal = (0xff & ErrorMessage);
		  if (FOnDNSResolve.method.code != null)
			  FOnDNSResolve.invoke(this, QueryEx, Records, ErrorCode, (byte)ErrorMessageVal);
	  }
	  
	  
	  public final int httpConnect(int Timeout, String[] AuthData)
	  {
		try
		{
		  $SBSocket$$_fpc_nestedvars$351 NestedVars = new $SBSocket$$_fpc_nestedvars$351();
		  TSBBoolean UseBasic = new TSBBoolean();
		  byte[] Buf = new byte[0];
		  byte[] EncRes = new byte[0];
		  byte[] ResponseBuf = new byte[0];
		  int Result;
		  
		  NestedVars.$self = this;
		  
		  // Clears the previous response so nothing stale is read if this attempt fails.
		  FWebTunnelResponseHeaders.clear(); 
		  
		  FWebTunnelResponseBody = "";
		  
		  // Save the original destination received when creating a TCP connection (i.e., the final receipient server).
		  String FinalDestination = FAddress;
		  
		  // Keeps only the low 16 bits, so the port stays in 0..65535.
		  int FinalPort = (0x0000ffff & FPort); 
		  
		  /* Set the destination (TCP) address to be the proxy's.
		     The proxy, once it receives and interprets the request, is usually supposed to establish the connection to the final server in turn. */
		  FAddress = FWebTunnelAddress;
		  // The tunnel proxy is connected to. The finally block restores the final host and port
		  // even if asyncConnect throws.
		  FPort = FWebTunnelPort;
		  
		  TSBBoolean.assign(false).fpcDeepCopy(UseBasic);
		  
		  try
		  {
			  Result = asyncConnect(Timeout);
		  }
		  finally
		  {
			  // Restore the destination address, so that the final server can finally be reached.
			  FAddress = FinalDestination;
			  
			  FPort = FinalPort;
		  }
		  
		  // The request is copied into this 2048-byte buffer, and the reply is received with the
		  // same 2048-byte limit.
		  Buf = (byte[])ArrayHelper.resize(Buf, new byte[2048], false, true);
			
		  try
		  {
			  // Works only when asyncConnect left the socket in state 4. The same state decides in
			  // the finally block whether to close.
			  if (FState == 4)
			  {
				  // Repeats only while UseBasic is true.
				  do
				  {
					  String Request;
					  boolean HostnameIsIP;
					  
					  // A Proxy-Authorization header is sent only when authentication is enabled
					  // and both user id and password are non-empty.
					  if (FWebTunnelAuthentication != 0 && !SBStrUtils.stringIsEmpty(FWebTunnelUserId) && !SBStrUtils.stringIsEmpty(FWebTunnelPassword))
					  {
						  // Basic credentials are "user:password" in base64, e.g. "a:b" becomes
						  // "YTpi" (4 characters for 3 bytes).
						  String Credentials = SBStrUtils.format("%s:%s", new Object[] {FWebTunnelUserId, FWebTunnelPassword});
						  byte[] Trs = SBUtils.getBytesStr(Credentials);
						  
						  // The first call only determines the length of the encoded credentials.
						  byte[][] EncResRef = new byte[1][];
						  ArrayHelper.initByteArrays(EncResRef, 0);
						  EncResRef[0] = EncRes;
						  int[] BS = new int[]{0};
						  SBEncoding.base64Encode(Trs, EncResRef, BS, false);
						  int EncLen = BS[0];
						  
						  EncRes = (byte[])ArrayHelper.resize(EncResRef[0], new byte[EncLen], false, true);
						  
						  if (EncLen > 0)
						  {
							Trs = SBUtils.getBytesStr(Credentials);
							EncResRef = new byte[1][];
							ArrayHelper.initByteArrays(EncResRef, 0);
							EncResRef[0] = EncRes;
							BS = new int[]{EncLen};
							SBEncoding.base64Encode(Trs, EncResRef, BS, false);
							// Trims to the length the second call actually wrote.
							EncRes = (byte[])ArrayHelper.resize(EncResRef[0], new byte[BS[0]], false, true);
						  }
						  try
						  {
							  // Lookup errors count as not IPv6 unless defaultExceptionHandler
							  // asks for the exception to be rethrown.
							  HostnameIsIP = SBSocket.isIPv6Address(InetAddress.getByName(FinalDestination));
						  }
						  catch (Exception ex)
						  {
							  if (SBBaseClasses.defaultExceptionHandler(ex))
								  throw ex;
							  HostnameIsIP = false;
						  }
						  
						  if (!HostnameIsIP)
						  {
							  String[] FormatRef = new String[1];
							  ArrayHelper.initStrings(FormatRef, 0);
							  FormatRef[0] = "";
							  String[] Parts = new String[3];
							  ArrayHelper.initStrings(Parts, 0);
							  // Yields e.g. "CONNECT h:443 HTTP/1.1\r\nHost: h:443\r\n", then the
							  // extra headers and the auth line with the blank line that ends the
							  // headers.
							  Parts[0] = "CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n";
							  Parts[1] = getRequestHeaders();
							  Parts[2] = "Proxy-Authorization: Basic %s\r\n\r\n";
							  ArrayHelper.concatStrings(FormatRef, Parts);
							  Request = SBStrUtils.format(
							      FormatRef[0],
							      new Object[] {FinalDestination, Integer.valueOf(FinalPort).toString(), FinalDestination,
							      Integer.valueOf(FinalPort).toString(), SBUtils.getStringASCII(EncRes, 0, EncRes != null ? EncRes.length : 0)}
							  );
						  }
						  else
						  {
							  String[] FormatRef = new String[1];
							  ArrayHelper.initStrings(FormatRef, 0);
							  FormatRef[0] = "";
							  String[] Parts = new String[3];
							  ArrayHelper.initStrings(Parts, 0);
							  Parts[0] = "CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n";
							  Parts[1] = getRequestHeaders();
							  Parts[2] = "Proxy-Authorization: Basic %s\r\n\r\n";
							  ArrayHelper.concatStrings(FormatRef, Parts);
							  Request = SBStrUtils.format(
							      FormatRef[0],
							      new Object[] {FinalDestination, Integer.valueOf(FinalPort).toString(), FinalDestination,
							      Integer.valueOf(FinalPort).toString(), SBUtils.getStringASCII(EncRes, 0, EncRes != null ? EncRes.length : 0)}
							  );
						  }
						 
					  }
					  else
					  {
						  try
						  {
							  HostnameIsIP = SBSocket.isIPv6Address(InetAddress.getByName(FinalDestination));
						  }
						  catch (Exception ex)
						  {
							  if (SBBaseClasses.defaultExceptionHandler(ex))
								  throw ex;
							  HostnameIsIP = false;
						  }
						  
						  if (!HostnameIsIP)
						  {
							  String[] FormatRef = new String[1];
							  ArrayHelper.initStrings(FormatRef, 0);
							  FormatRef[0] = "";
							  String[] Parts = new String[3];
							  ArrayHelper.initStrings(Parts, 0);
							  Parts[0] = "CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n";
							  Parts[1] = getRequestHeaders();
							  // The lone CRLF ends the header block.
							  Parts[2] = "\r\n";
							  ArrayHelper.concatStrings(FormatRef, Parts);
							  Request = SBStrUtils.format(FormatRef[0], new Object[] {FinalDestination,
							  Integer.valueOf(FinalPort).toString(), FinalDestination, Integer.valueOf(FinalPort).toString() });
						  }
						  else
						  {
							  String[] FormatRef = new String[1];
							  ArrayHelper.initStrings(FormatRef, 0);
							  FormatRef[0] = "";
							  String[] Parts = new String[3];
							  ArrayHelper.initStrings(Parts, 0);
							  Parts[0] = "CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n";
							  Parts[1] = getRequestHeaders();
							  Parts[2] = "\r\n";
							  ArrayHelper.concatStrings(FormatRef, Parts);
							  Request = SBStrUtils.format(FormatRef[0], new Object[] {FinalDestination,
							  Integer.valueOf(FinalPort).toString(), FinalDestination, Integer.valueOf(FinalPort).toString() });
						  }
					  }
					  
					  setDestination(FinalDestination);
					  
					  byte[] Tmpbuf;
					  Tmpbuf = SBUtils.getBytesStr(Request);
					  
					  int Len = 0;
					  
					  if (Tmpbuf != null)
						  Len = Tmpbuf.length;
					  
					  
					  SBUtils.sbMove(Tmpbuf, 0, Buf, 0, Len);						  
					  byte[][] bufLink, buf2;
					  int[] intLink;
					  bufLink = new byte[1][];
					  ArrayHelper.initByteArrays(bufLink, 0);
					  bufLink[0] = Buf;
					  intLink = new int[1];
					  
					  buf2 = new byte[1][];
					  ArrayHelper.initByteArrays(buf2, 0);
					  buf2[0] = Buf;
					  int[] buf2Link = new int[1];
					  
					  
					  boolean socks = socksSendReceive(Timeout, bufLink, Len, intLink, buf2, 2048, buf2Link, true);
					  int ReadLen = intLink[0];
					  Buf = buf2[0];
					  Len = buf2Link[0];
					  
					  if (!socks)
						  Result = 96269;
					  else if (ReadLen < 12)
						  Result = 96269;
					  
					  if (Result == 96269)
						  break;
					  
					  int Major = 0;
					  int Minor = 0;
					  int Status = 0;
					  
					  
					  try
					  {
						  // Status-line fields are read at fixed offsets, e.g. in "HTTP/1.1 200",
						  // index 5 is '1', index 7 is '1' and indices 9 to 11 are "200". A parse
						  // failure leaves the value at 0, so a bad major version ends in failure.
						  Major = Integer.parseInt(SBUtils.getStringASCII(Buf, 5, 1));
						  Minor = Integer.parseInt(SBUtils.getStringASCII(Buf, 7, 1));
						  Status = Integer.parseInt(SBUtils.getStringASCII(Buf, 9, 3));
					  }
					  catch(Exception ex)
					  {
						  if (SBBaseClasses.defaultExceptionHandler(ex))
							  throw ex;
					  }
					  
					  // Only HTTP/1.0 and HTTP/1.1 replies are accepted.
					  if (Major != 1 || (Minor != 0 && Minor != 1))
						  Result = 96269;
					  else
						  Result = 0;
					  
					  if ((Status / 100) == 2)
						  TSBBoolean.assign(false).fpcDeepCopy(UseBasic);
					  
					  int ContentLength = $httpConnect$1134$extractContentLength(NestedVars, Buf);
					  
					  
					 
					  byte[] TBuf = SBUtils.emptyArray();
					  
					  // Other negative lengths read nothing beyond what is already in Buf.
					  if (ContentLength > 0)
					  {
						// The response contains the content of the specified length.
						$httpConnect$1134$extractResponseHeadersAndBody(NestedVars, Buf, Len);
						
						// Only the part of the body not already received is read, e.g. a
						// Content-Length of 100 with 40 body bytes in Buf polls 60 more. This
						// relies on the preceding parse having set FWebTunnelResponseBodyLen.
						TBuf = $httpConnect$1134$pollRemainingData(NestedVars, Timeout, ContentLength - FWebTunnelResponseBodyLen);
					  }
					  else if (ContentLength == 0)
					  {
						  // No content. Do nothing.
					  }
					  else if (ContentLength == -2)
					  {
						  // The response contains indeterminate length content. Let's receive and process it until the connection is closed.
						  TBuf = $httpConnect$1134$pollRemainingData(NestedVars, Timeout, -1);
					  }
					  
					  if ((TBuf != null ? TBuf.length: 0)> 0)
					  {
						  // Trims Buf to the received length first, so unused buffer bytes do not
						  // end up between the header part and the polled data.
						  Buf = (byte[])ArrayHelper.resize(Buf, new byte[Len], false, true);
						  Buf = SBUtils.sbConcatArrays(Buf, TBuf);
						  Len += (TBuf != null ? TBuf.length: 0);
					  }
					  
					  FProxyResult = Status; 
					  
					  // Parses again over the complete response, which may now include the polled
					  // body.
					  $httpConnect$1134$extractResponseHeadersAndBody(NestedVars, Buf, Len);
					  
					  // A non-2xx status fails, unless UseBasic is set and authentication is
					  // enabled. Buffered data is dropped either way.
					  if ((Status / 100) != 2 && (TSBBoolean.not(UseBasic) || FWebTunnelAuthentication == 0))
					  {
						  Result = 96269;
						  FBufLen = 0;
						  FBufStart = 0;
						  TSBBoolean.assign(false).fpcDeepCopy(UseBasic);
					  }
					  
					  if (Result == 0)
					  {
						  $httpConnect$1134$extractAuthData(NestedVars, Buf);
						  
						  if ((Status / 100) == 2)
						  {
							  ResponseBuf = (byte[])ArrayHelper.resize(ResponseBuf, new byte[Len], false, true);
							  SBUtils.sbMove(Buf, 0, ResponseBuf, 0, Len);
							  
							  // Looks for CRLFCRLF first, then bare LFLF as the end of the
							  // headers.
							  int DPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), ResponseBuf, 0);
							  
							  // Trailing bytes after the end of the headers are handed back with
							  // returnData only when at least two follow the separator. For
							  // example, with Len 100 and DPos 94, Rn is 98 and 2 bytes are
							  // returned.
							  if (DPos >= 0 && DPos < (Len - 4 - 1))
							  {
								  int Rn = DPos + 4;
								  returnData(Buf, Rn, Len - Rn);
							  }
							  else
							  {
								  DPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFLFByteArray), ResponseBuf, 0);
								  
								  if (DPos >= 0 && DPos <  (Len - 2 - 1))
								  {
									  int Rn = DPos + 2;
									  returnData(Buf, Rn, Len - Rn);
								  }
							  }
						  }
					  }
					  
				  }
				  while (!TSBBoolean.equal(UseBasic, false));
				  
			  }
		 }
		 
		 finally
		 {
			 // A failed attempt on a connected socket closes it; success leaves the tunnel open.
			 if ((FState == 4) && (Result != 0))
				 close(true);
		 }
		 
		 return Result;
		}
		catch (Throwable ex)
		{
			throw rethrow$(ex);
		}
	  }

}
