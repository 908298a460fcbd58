/*
 * Waits on a local host and port for a browser's HTTP request, either on a plain listening socket
 * or through a TLS server, and collects its header lines into RequestHeader. activate sets up the
 * buffer and the listener, and the caller then polls receive until it returns true. On the socket
 * path receive pulls bytes itself through receiveFromSocket, while on the TLS path
 * serverDataHandler appends bytes as the server delivers them. parseBuffer then cuts
 * CRLF-terminated lines out of the shared FBuffer between FBufferHead and FBufferTail. When the
 * blank line ends the header, the receiver fires OnComplete and answers with the response page,
 * after an extra script page first when CatchAnchor is set.
 */
package obnorix.HTTP.Client;

import java.nio.charset.StandardCharsets;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.EElOAuth2RedirectReceiverError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.SSL.Server.TElSimpleSSLServer;
import obnorix.SSL.Server.TElSimpleSSLServerThread;
import obnorix.SSL.TSBSSLPredefinedConfiguration;

class TElSimpleOAuth2RedirectReceiver extends TSBBaseObject 
{

boolean FCatchAnchor;
/**
 * Set once the script page has gone out, so the next complete header is treated as the final
 * request.
 */
boolean FCatcherSent;
/**
 * Received bytes; the unparsed part always lies between FBufferHead (inclusive) and FBufferTail
 * (exclusive).
 */
byte[] FBuffer;
/**
 * Length FBuffer gets on activate, so it also caps how much unparsed header data can be held at
 * once.
 */
int FBufferSize;
int FBufferHead;
int FBufferTail;
TElStringList FRequestHeader;
TElStringList FResponsePage;
TNotifyEvent FOnComplete;
int FSocketTimeout;
boolean FUseIPv6;
TElSocket FSocket;
/**
 * Error code of the last fatal TLS error, reported by serverErrorHandler and turned into an
 * exception by receive.
 */
int FSSLErrorCode;
boolean FDone;
/**
 * -1 until the first TLS connection delivers data; from then on only that connection's data is
 * kept and responses go to it.
 */
int FConnectionId;
TElMemoryCertStorage FServerCerts;
/**
 * Indexed by cipher suite number 0..241 in applyCiphersuites, as is FServerCiphersuitePriorities.
 */
boolean[] FServerCiphersuites;
int[] FServerCiphersuitePriorities;
TSBSSLPredefinedConfiguration FServerConfiguration;
short FServerVersions;
TElSimpleSSLServer FServer;

/**
 * Specifies whether the URL anchor of the redirect is caught.
 *
 * Description
 *
 * When set, a page with a script is first sent to the browser; the script
 * moves the URL anchor into the query part and reloads the URL. In the request
 * received afterwards, '?' in the first header line is turned back into '#'.
 *
 * */
public boolean getCatchAnchor() { return FCatchAnchor; }
public void setCatchAnchor(boolean value) { FCatchAnchor = value; }

public int getBufferSize() { return FBufferSize; }
public final void setBufferSize(int value) { FBufferSize = value; }

/**
 * Specifies certificates for server authentication.
 *
 * Description
 *
 * Required to handle HTTPS redirects; at least one of the certificates must
 * contain a private key.
 *
 * */
public TElMemoryCertStorage getServerCerts() { return FServerCerts; }
public void setServerCerts(TElMemoryCertStorage value) { FServerCerts = value; }

public int[] getServerCipherSuitePriorities() { return FServerCiphersuitePriorities; }
public void setServerCipherSuitePriorities(int[] value) { FServerCiphersuitePriorities = value; }

public boolean[] getServerCipherSuites() { return FServerCiphersuites; }
public void setServerCipherSuites(boolean[] value) { FServerCiphersuites = value; }

public TSBSSLPredefinedConfiguration getServerConfiguration() { return FServerConfiguration; }
public void setServerConfiguration(TSBSSLPredefinedConfiguration value) { FServerConfiguration = value; }

public short getServerVersions() { return FServerVersions; }
public void setServerVersions(short value) { FServerVersions = value; }

/**
 * Specifies the socket timeout passed to the HTTPS server.
 *
 * */
public int getSocketTimeout() { return FSocketTimeout; }
public void setSocketTimeout(int value) { FSocketTimeout = value; }

public boolean getUseIPv6() { return FUseIPv6; }
public void setUseIPv6(boolean value) { FUseIPv6 = value; }

/**
 * Activates the redirect receiver.
 * @param URL URL to receive the redirect on.
 *
 * Description
 *
 * An https URL starts a TLS server, any other scheme a plain listening socket.
 * If the URL has no port, 443 or 80 is used respectively.
 *
 * Once the redirect is received, the <i>OnComplete</i> event is fired and the
 * request becomes available through the <i>RequestHeader</i> property.
 *
 * */
public final void activate(String URL)
{
	// parseURL returns its parts through one-element arrays
	String[] Scheme = new String[1];
	ArrayHelper.initStrings(Scheme, 0);
	Scheme[0] = SBStrUtils.EmptyString;
	String[] User = new String[1];
	ArrayHelper.initStrings(User, 0);
	User[0] = SBStrUtils.EmptyString;
	String[] Password = new String[1];
	ArrayHelper.initStrings(Password, 0);
	Password[0] = SBStrUtils.EmptyString;
	String[] Hostname = new String[1];
	ArrayHelper.initStrings(Hostname, 0);
	Hostname[0] = SBStrUtils.EmptyString;
	short[] Port = {(short) 0};
	String[] Path = new String[1];
	ArrayHelper.initStrings(Path, 0);
	Path[0] = SBStrUtils.EmptyString;
	String[] Query = new String[1];
	ArrayHelper.initStrings(Query, 0);
	Query[0] = SBStrUtils.EmptyString;
	String[] Fragment = new String[1];
	ArrayHelper.initStrings(Fragment, 0);
	Fragment[0] = SBStrUtils.EmptyString;
	boolean IsHttps;
	
	SBStrUtils.parseURL(URL, false, Scheme, User, Password, Hostname, Port, Path, Query, Fragment);
	// Port comes back as a signed short, so masking restores ports above 32767, e.g. 50000 stored
	// as -15536 gives 50000 again.
	int PortValue = Port[0] & 0xffff;
	IsHttps = SBStrUtils.stringEqualsIgnoreCase(Scheme[0], "https");
	if (PortValue == 0)
	{
		if (!IsHttps)
			PortValue = 80;
		else
			PortValue = 443;
	}
	
	activate(Hostname[0], (short)PortValue, IsHttps);
	SBUtils.releaseString(Scheme);
	SBUtils.releaseString(User);
	SBUtils.releaseString(Password);
	SBUtils.releaseString(Hostname);
	SBUtils.releaseString(Path);
	SBUtils.releaseString(Fragment);
	SBUtils.releaseString(Query);
}

public final void activate(String Hostname, short Port, boolean Secure)
{
	// The buffer is reallocated to FBufferSize here, so a changed BufferSize takes effect only on
	// the next activate.
	FBuffer = (byte[])ArrayHelper.setLength(FBuffer, new byte[FBufferSize], false, true);
	FBufferHead = 0;
	FBufferTail = 0;
	FDone = false;
	FCatcherSent = false;
	FConnectionId = -1;
	FSSLErrorCode = 0;
	// Drops any header kept from a previous run.
	FRequestHeader.clear();
	try
	{
		if (!Secure)
			createSocket(Hostname, Port);
		else
			createServer(Hostname, Port);
	}
	catch (Throwable e)
	{
		// A failed start releases the buffer again before the exception is passed on unchanged.
		byte[][] bytesTempArr = new byte[1][];
		ArrayHelper.initByteArrays(bytesTempArr, 0);
		bytesTempArr[0] = FBuffer;
		SBUtils.releaseArray(bytesTempArr);
		FBuffer = bytesTempArr[0];
		throw e;
	}
}

/**
 * Runs when a TLS connection delivers decrypted data and appends it to FBuffer for receive to
 * parse.
 */
public final void serverDataHandler(DestructibleObject Sender, byte[] Data)
{
	int DataLength;
	if (!(Sender instanceof TElSimpleSSLServerThread))
		return;
	int ConnectionId = (int)((TElSimpleSSLServerThread)Sender).getConnectionId();
	// The first connection to deliver data claims the receiver; data from any other connection is
	// dropped.
	if (FConnectionId >= 0)
	{
		if (FConnectionId != ConnectionId)
			return;
	}
	else
		FConnectionId = ConnectionId;
	DataLength = (Data != null) ? (int)(Data.length) : 0;
	// A full compaction is forced only when the new data does not fit behind the tail.
	boolean ToRewind = (int)(FBuffer != null ? (int)(FBuffer.length) : 0) - FBufferTail < DataLength;
	rewindBufferIfNeeded(ToRewind);
	// Even after compaction it does not fit: e.g. 51200-byte buffer, 51000 unparsed bytes, 300 new
	// bytes leaves 200 free, so this throws.
	if ((int)(FBuffer != null ? (int)(FBuffer.length) : 0) - FBufferTail < DataLength)
		throw new EElOAuth2RedirectReceiverError(174087, "Too long HTTP header line received. Maximum allowed length is %d bytes", (int)(FBuffer != null ? (int)(FBuffer.length) : 0));
	SBBufferUtils.sbMove(Data, 0, FBuffer, FBufferTail, DataLength);
	FBufferTail += DataLength;
}

public final void serverErrorHandler(DestructibleObject Sender, int ErrorCode, boolean Fatal, boolean Remote)
{
	// Non-fatal errors are ignored; receive throws on its next call once a fatal one is recorded.
	if (Fatal)
		FSSLErrorCode = ErrorCode;
}

/**
 * Returns a copy, so changing the returned object leaves the stored handler untouched.
 */
public TNotifyEvent getOnComplete() 
{
	TNotifyEvent tempVar = new TNotifyEvent();
	FOnComplete.fpcDeepCopy(tempVar);
	return tempVar;
}

public void setOnComplete(TNotifyEvent value) 
{
	// Copies into the stored handler; a null value throws NullPointerException.
	value.fpcDeepCopy(FOnComplete);
}

public TElStringList getRequestHeader() { return FRequestHeader; }

public final void setResponsePage(TElStringList value)
{
	// Copies the lines rather than keeping the list; null clears the page.
	if (value != null)
		FResponsePage.assign(value);
	else
		FResponsePage.clear();
}

/**
 * Redirect receiver web page.
 *
 * Description
 *
 * The text of this list is sent to the browser as the body of the HTTP
 * response once the redirect has been received.
 *
 * */
public TElStringList getResponsePage() { return FResponsePage; }

@Override
public void Destroy()
{
	// Deactivates first so the listener and buffer are released before the lists are freed.
	deactivate();
	Object[] stateTempObject = {FRequestHeader}; 
	SBUtils.freeAndNil(stateTempObject); 
	FRequestHeader = (TElStringList) stateTempObject[0];
	Object[] stateTempObject2 = {FResponsePage}; 
	SBUtils.freeAndNil(stateTempObject2); 
	FResponsePage = (TElStringList) stateTempObject2[0];
	FServerCerts = null;
	FServerCiphersuites = new boolean[0];
	FServerCiphersuitePriorities = new int[0];
	super.Destroy();
}

public final void applyCiphersuites()
{
	// Bounds are fixed, so both arrays must hold at least 242 entries or an index exception is
	// thrown.
	for (int i = 0; i <= 241; i++)
	{
		FServer.setCipherSuitePriority((short) i, FServerCiphersuitePriorities[i]);
		FServer.setCipherSuite((short) i, FServerCiphersuites[i]);
	}
}

public final void checkServerCertificate()
{
	if (FServerCerts == null || FServerCerts.getCount() == 0)
		throw new EElOAuth2RedirectReceiverError(2571, "A server certificate is required to handle HTTPS redirects");
	// Returns at the first certificate with a private key; reaching the end means none has one.
	for (int i = 0, stop = FServerCerts.getCount() - 1; i <= stop; i++)
	{
		if (FServerCerts.getCertificate(i).getPrivateKeyExists())
			return;
	}
	throw new EElOAuth2RedirectReceiverError(2571, "At least one server certificate MUST contain a private key");
}

/**
 * Builds, configures and starts the TLS server that receives the redirect.
 */
public final void createServer(String Hostname, short Port)
{
	try
	{
		// Checked before the server exists, so a missing key fails without creating anything.
		checkServerCertificate();
		FServer = new TElSimpleSSLServer();
		try
		{
			// "[B" is the class name of byte[], needed to look up serverDataHandler's signature by
			// reflection.
			FServer.setOnData(new TSBDataEvent(this, "serverDataHandler", new Class[]{DestructibleObject.class, Class.forName("[B")}));
			FServer.setOnSSLError(new TSBErrorEvent(this, "serverErrorHandler", new Class[]{DestructibleObject.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));
			FServer.setCertStorage(FServerCerts);
			FServer.configure(FServerConfiguration);
			// Zero keeps whatever versions the configuration set.
			if (FServerVersions != 0)
				FServer.setVersions(FServerVersions);
			// Custom cipher suites are applied only when the array is non-empty; otherwise the
			// configuration's choice stands.
			if (FServerCiphersuites != null && FServerCiphersuites.length != 0)
			{
				applyCiphersuites();
			}
			FServer.setHost(Hostname);
			FServer.setPort(Port & 0xffff);
			FServer.setSocketTimeout(FSocketTimeout);
			FServer.setUseIPv6(FUseIPv6);
			FServer.setUseTLS(true);
			FServer.setActive(true);
		}
		catch (Throwable e)
		{
			// A half-configured server is freed so FServer is null after a failed start.
			Object[] stateTempObject = {FServer}; 
			SBUtils.freeAndNil(stateTempObject); 
			FServer = (TElSimpleSSLServer) stateTempObject[0];
			throw e;
		}
	}
	catch (Throwable e)
	{
		// Passes checked exceptions, such as from Class.forName, on without declaring them.
		throw rethrow(e);
	}
}

public final void createSocket(String Hostname, short Port)
{
	// Binds and then listens; a non-zero error code from either step becomes an exception naming
	// the address and port.
	FSocket = new TElSocket();
	try
	{
		int ec = 0;
		FSocket.getListenBinding().setLocalIntfAddress(Hostname);
		FSocket.getListenBinding().setPort(Port & 0xffff);
		FSocket.setUseIPv6(FUseIPv6);
		ec = FSocket.bind();
		if (ec != 0)
			throw new EElOAuth2RedirectReceiverError(2572, "Redirect receiver cannot bind to %s:%d. Error: %d", FSocket.getListenBinding().getLocalIntfAddress(), FSocket.getListenBinding().getPort(), ec);
		ec = FSocket.listen();
		if (ec != 0)
			throw new EElOAuth2RedirectReceiverError(2572, "Redirect receiver cannot listen on %s:%d. Error: %d", FSocket.getListenBinding().getLocalIntfAddress(), FSocket.getListenBinding().getPort(), ec);
	}
	catch (Throwable e)
	{
		// On any failure the socket is closed and freed, leaving FSocket null.
		FSocket.close(true);
		Object[] stateTempObject = {FSocket}; 
		SBUtils.freeAndNil(stateTempObject); 
		FSocket = (TElSocket) stateTempObject[0];
		throw e;
	}
}

public final void deactivate()
{
	// Each part checks for null, so this also works when not active, as Destroy relies on.
	if (FServer != null)
	{
		FServer.setActive(false);
		Object[] stateTempObject = {FServer}; 
		SBUtils.freeAndNil(stateTempObject); 
		FServer = (TElSimpleSSLServer) stateTempObject[0];
	}
	if (FSocket != null)
	{
		FSocket.close(true);
		Object[] stateTempObject3 = {FSocket}; 
		SBUtils.freeAndNil(stateTempObject3); 
		FSocket = (TElSocket) stateTempObject3[0];
	}
	byte[][] bytesTempArr = new byte[1][];
	ArrayHelper.initByteArrays(bytesTempArr, 0);
	bytesTempArr[0] = FBuffer;
	SBUtils.releaseArray(bytesTempArr);
	FBuffer = bytesTempArr[0];
	FBufferHead = 0;
	FBufferTail = 0;
}

public final void doComplete()
{
	// The event is invoked only when a handler method is set.
	if (FOnComplete.method.method != null)
		FOnComplete.invoke(this);
}

public final void fixAnchor()
{
	// Turns the query mark back into an anchor in the request line, e.g. "GET /cb?code=1 HTTP/1.1"
	// becomes "GET /cb#code=1 HTTP/1.1".
	FRequestHeader.setString(0, SBStrUtils.stringReplace(FRequestHeader.getString(0), "?", "#"));
}

/**
 * Returns the absolute index of the '\r' of the first CRLF in the unparsed data, or -1; e.g. head
 * 0, tail 5, bytes "AB\r\nC" gives 2.
 */
public final int indexOfCRLF()
{
	int Result = 0;
	int i = 0;
	int j = 0;
	Result = -1;
	i = FBufferHead;
	// Stopping at tail-2 keeps i+1 inside the received data.
	j = FBufferTail - 2;
	while (i <= j)
	{
		if ((FBuffer[i] & 0xFF) == ((byte)('\r') & 0xFF) && (FBuffer[i + 1] & 0xFF) == ((byte)('\n') & 0xFF))
		{
			Result = i;
			break;
		}
		i++;
	}
	return Result;
}

/**
 * Moves each complete line into RequestHeader and returns true once the blank line ending the
 * header is consumed.
 */
public final boolean parseBuffer()
{
	boolean Result = false;
	Result = false;
	while (true)
	{
		int i = indexOfCRLF();
		// No complete line is left; a partial line stays in the buffer for the next call, and the
		// result is false.
		if (i < 0)
			break;
		// CRLF right at the head is the empty line that ends the header.
		if (FBufferHead == i)
		{
			FBufferHead += 2;
			Result = true;
			break;
		}
		byte[] t = SBStrUtils.sbCopy(FBuffer, FBufferHead, i - FBufferHead);
		FRequestHeader.add(SBUtils.stringOfBytes(t));
		byte[][] bytesTempArr = new byte[1][];
		ArrayHelper.initByteArrays(bytesTempArr, 0);
		bytesTempArr[0] = t;
		SBUtils.releaseArray(bytesTempArr);
		// Same as setting the head to i+2, just past the CRLF.
		FBufferHead += i - FBufferHead + 2;
	}
	return Result;
}

/**
 * Polled by the caller; returns true once the redirect has been handled, and every later call
 * returns true at once.
 */
public final boolean receive()
{
	boolean Result = false;
	Result = FDone;
	if (Result)
		return Result;
	if (FSocket == null && FServer == null)
		throw new EElOAuth2RedirectReceiverError(2573, "Redirect received is not active");
	// On the TLS path the data has already been appended by serverDataHandler, so only the error
	// state is checked.
	if (FSocket == null)
	{
		if (FSSLErrorCode != 0)
			throw new EElOAuth2RedirectReceiverError(2574, FSSLErrorCode, "Secure session failed due to SSL/TLS error %d", FSSLErrorCode);
	}
	else
		receiveFromSocket();
	if (parseBuffer())
	{
		// Either anchors are not caught or the script page has already gone out, so this is the
		// final request.
		if (!FCatchAnchor || FCatcherSent)
		{
			Result = true;
			FDone = true;
			// Done before doComplete so the handler sees '#' in the request line.
			if (FCatchAnchor)
				fixAnchor();
			// The handler runs before sendResponse, so it can still change the response page.
			doComplete();
			sendResponse();
			resetBuffer();
		}
		else
		{
			// The first request is answered with the script page and discarded; the reloaded
			// request is awaited next.
			sendCatcher();
			resetBuffer();
			FRequestHeader.clear();
		}
	}
	return Result;
}

/**
 * Reads whatever the socket has ready into FBuffer without waiting.
 */
public final void receiveFromSocket()
{
	byte[] Buffer = new byte[0];
	// In state 5 a pending connection is accepted without waiting; in any state other than 4 or 5
	// nothing is read.
	if (FSocket.getState() == 5)
	{
		if (!FSocket.canAccept(0))
			return;
		int ec = FSocket.accept(0);
		if (ec != 0)
			throw new EElOAuth2RedirectReceiverError(2572, ec, "Failed to accept an incoming connection due to socket error %d", ec);
	}
	else if (FSocket.getState() != 4)
		return;
	while (FSocket.canReceive(0))
	{
		int Received = 0;
		int ec = 0;
		// Compacts only when free space at the tail is at most a fifth of the buffer, e.g. for
		// 51200 bytes once the tail passes 40960.
		rewindBufferIfNeeded(false);
		if ((int)(FBuffer != null ? (int)(FBuffer.length) : 0) - FBufferTail == 0)
			throw new EElOAuth2RedirectReceiverError(174087, "Too long HTTP header line received. Maximum allowed length is %d bytes", (int)(FBuffer != null ? (int)(FBuffer.length) : 0));
		// With data already present, bytes are received into a temporary array sized to the free
		// space and copied in behind the tail.
		if (FBufferTail != 0)
		{
			Buffer = (byte[])ArrayHelper.setLength(Buffer, new byte[(int)(FBuffer != null ? (int)(FBuffer.length) : 0) - FBufferTail], false, true);
			byte[][] bytesTempArr = new byte[1][];
			ArrayHelper.initByteArrays(bytesTempArr, 0);
			bytesTempArr[0] = Buffer;
			int[] ReceivedRef = {0};
			ec = FSocket.receive(bytesTempArr, Buffer != null ? Buffer.length : 0, ReceivedRef);
			Buffer = bytesTempArr[0];
			Received = ReceivedRef[0];
			if (ec == 0 && Received != 0)
			{
				SBBufferUtils.sbMove(Buffer, 0, FBuffer, FBufferTail, Received);
			}
			byte[][] releaseTempArr = new byte[1][];
			ArrayHelper.initByteArrays(releaseTempArr, 0);
			releaseTempArr[0] = Buffer;
			SBUtils.releaseArray(releaseTempArr);
			Buffer = releaseTempArr[0];
		}
		else
		{
			byte[][] bytesTempArr = new byte[1][];
			ArrayHelper.initByteArrays(bytesTempArr, 0);
			bytesTempArr[0] = FBuffer;
			int[] ReceivedRef = {0};
			// With an empty buffer the data is received straight into FBuffer from its start.
			ec = FSocket.receive(bytesTempArr, FBuffer != null ? FBuffer.length : 0, ReceivedRef);
			FBuffer = bytesTempArr[0];
			Received = ReceivedRef[0];
		}
		if (ec != 0)
			throw new EElOAuth2RedirectReceiverError(2572, ec, "Failed to receive data from the browser due to socket error %d", ec);
		// The tail advances only after a successful receive.
		FBufferTail += Received;
	}
}

/**
 * Zeroes the whole buffer so the request bytes do not stay in memory; the parsed lines stay in
 * RequestHeader.
 */
public final void resetBuffer()
{
	int i = (int)(FBuffer != null ? (int)(FBuffer.length) : 0);
	if (i != 0)
		SBBufferUtils.zeroBytes(FBuffer, 0, i);
	FBufferHead = 0;
	FBufferTail = 0;
}

/**
 * Moves the unparsed bytes to the start and zeroes the rest; without Coercive this happens only
 * when little tail space is left.
 */
public final void rewindBufferIfNeeded(boolean Coercive)
{
	int i = 0;
	int j = 0;
	i = (int)(FBuffer != null ? (int)(FBuffer.length) : 0);
	if (!Coercive)
	{
		j = i / 5;
		if (i - FBufferTail > j)
			return;
	}
	// E.g. head 100, tail 300: 200 bytes move to 0..199, the tail becomes 200 and bytes from 200
	// on are zeroed.
	SBBufferUtils.sbMove(FBuffer, FBufferHead, FBuffer, 0, FBufferTail - FBufferHead);
	FBufferTail -= FBufferHead;
	FBufferHead = 0;
	SBBufferUtils.zeroBytes(FBuffer, FBufferTail, i - FBufferTail);
}

public final void send(byte[] Buffer)
{
	// With no socket the reply goes to the TLS connection that delivered the request.
	if (FSocket == null)
		FServer.sendData((int)(FConnectionId), Buffer);
	else
		sendToSocket(Buffer);
}

public final void sendCatcher()
{
	// The script swaps the first '#' of the URL for '?' and reloads after 500 ms, so the anchor
	// reaches the server as a query.
	String Catcher = "<html><head>" + "<link rel=\"icon\" href=\"data:,\">" + "</head><body>" + "<script>" + "function sendAnchor() { var newurl = document.URL.replace(\"#\", \"?\"); setTimeout(() => { window.location.href = newurl; }, 500); } window.onload = sendAnchor;" + "</script>" + "</body></html>";
	// The page is pure ASCII, so its character count equals its byte count; keep-alive lets the
	// browser reuse the connection for the reload.
	String Headers = SBStrUtils.format("HTTP/1.1 200 OK\r\nConnection: keep-alive\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: %d\r\n\r\n%s", new Object[]{Integer.valueOf(Catcher.length()), Catcher});
	byte[] b = SBStrUtils.strToUTF8(Headers);
	String[] stringTempArr = new String[1];
	ArrayHelper.initStrings(stringTempArr, 0);
	stringTempArr[0] = Headers;
	SBUtils.releaseString(stringTempArr);
	send(b);
	byte[][] bytesTempArr = new byte[1][];
	ArrayHelper.initByteArrays(bytesTempArr, 0);
	bytesTempArr[0] = b;
	SBUtils.releaseArray(bytesTempArr);
	// Marks the next complete header as the final request.
	FCatcherSent = true;
}

public final void sendResponse()
{
	String Page = FResponsePage.getText();
	// the body is sent as UTF-8, so its length is counted in UTF-8 bytes
	String Headers = SBStrUtils.format("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: %d\r\n\r\n%s", new Object[]{Integer.valueOf(Page != null ? Page.getBytes(StandardCharsets.UTF_8).length : 0), Page});
	byte[] b = SBStrUtils.strToUTF8(Headers);
	String[] stringTempArr = new String[1];
	ArrayHelper.initStrings(stringTempArr, 0);
	stringTempArr[0] = Headers;
	SBUtils.releaseString(stringTempArr);
	send(b);
	byte[][] bytesTempArr = new byte[1][];
	ArrayHelper.initByteArrays(bytesTempArr, 0);
	bytesTempArr[0] = b;
	SBUtils.releaseArray(bytesTempArr);
}

/**
 * Repeats the send until every byte is written, resuming at the offset total minus remaining, e.g.
 * 1000 bytes with 600 sent continues at 600 with 400.
 */
public final void sendToSocket(byte[] Buffer)
{
	int BufferSize = 0;
	int re = 0;
	BufferSize = (Buffer != null) ? (int)(Buffer.length) : 0;
	while (BufferSize != 0)
	{
		int[] sc = {0};
		re = FSocket.send(Buffer, (Buffer != null ? (int)Buffer.length : 0) - BufferSize, BufferSize, sc);
		if (re != 0)
			throw new EElOAuth2RedirectReceiverError(2572, re, "Failed to send data to the browser due to socket error %d", re);
		BufferSize -= sc[0];
	}
}

public TElSimpleOAuth2RedirectReceiver() 
{
	super();
	FOnComplete = new TNotifyEvent();
	// Defaults: 51200-byte buffer, 60000 socket timeout, no TLS connection claimed; the buffer
	// stays empty until activate.
	FBufferSize = 51200;
	FBuffer = SBUtils.emptyArray();
	FRequestHeader = new TElStringList();
	FResponsePage = new TElStringList();
	FSocketTimeout = 60000;
	FServerCiphersuites = new boolean[0];
	FServerCiphersuitePriorities = new int[0];
	FServerConfiguration = TSBSSLPredefinedConfiguration.spcDefault;
	FServerCerts = null;
	FServer = null;
	FConnectionId = -1;
}

static 
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

// Rethrows a checked exception without declaring it
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
	throw (T) thrown;
}

}
