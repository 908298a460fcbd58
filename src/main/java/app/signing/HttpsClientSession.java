/*
 * Wraps a TElHTTPSClient, maps its settings to case-insensitive string properties and integer
 * codes, and forwards its events to an optional HttpEventListener. The constructor calls setup,
 * registers two Events handlers, creates both header lists and calls reset2. reset2 builds a new
 * client, wires dispatchers to it through wireEventHandlers and restores the per-session defaults.
 * prepareConnection empties the header lists, flushes certificate storages, configures the client
 * and its cookie manager, and then fires the before-open event. Every forwarding callback does
 * nothing while eventListener is null, and values the listener returns travel back through
 * one-element arrays.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TSBHTTPCookieEvent;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;
import obnorix.HTTP.Client.TSBHTTPRedirectionEvent;
import obnorix.HTTP.TElCookieManager;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.TElCustomSSLExtensions;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBSSLExtensionDisposition;

/**
 * Implements the client's error, progress, cookie and redirection callback interfaces itself, so
 * this object is the direct target of those events; subclasses supply setup.
 */
public abstract class HttpsClientSession extends TlsClientEventHandler implements TSBErrorEvent.Callback, TSBProgressEvent.Callback, TSBHTTPCookieEvent.Callback, TSBHTTPRedirectionEvent.Callback {
    /**
     * Replaced by a new instance on every reset2, which discards every setting applied to the
     * previous client.
     */
    public TElHTTPSClient httpsClient;

    /**
     * May be null; each callback checks it before firing.
     */
    public HttpEventListener eventListener;

    /**
     * Although named for the request, this list drives OnDocumentBegin, and the next one drives
     * OnDocumentEnd.
     */
    public CallbackList requestDocumentHandler;

    public CallbackList responseDocumentHandler;
    /**
     * responseHeadersHandler serves OnReceivingHeaders, while connectionHeadersHandler serves
     * OnPreparedHeaders.
     */
    public HeadersEventDispatcher responseHeadersHandler;
    public HeadersEventDispatcher connectionHeadersHandler;
    /**
     * Created on demand by the Cookies property or by local caching mode; reset2 sets it to null,
     * which drops any stored cookies.
     */
    public TElCookieManager cookieManager;
    public HttpExchangeRecord keyHolder;
    public HTTPResponseParametersData sessionHolder;
    public String tempPath;
    /**
     * Within this class, only the KeepConnectionOpen property reads and writes it.
     */
    public boolean keepConnectionOpen;
    /**
     * Kept so that a cookie manager attached later receives the same setting in
     * applyCookieManager.
     */
    public boolean ignoreSecureCookieFlag;
    /**
     * 0 means unset, so applyCookieManager leaves the manager's own format alone; 1 to 4 stand for
     * netscape, rfc2109, rfc2965 and rfc6265 as parsed in setProperty.
     */
    public int defClientCookieFormat;
    /**
     * Created once in the constructor and only reset afterwards; addHeaders can fill either list.
     */
    public final NameValuePairList requestHeaders;
    public final NameValuePairList responseHeaders;

    /**
     * Maps the client's policy to 0 to 3, the inverse of applyKeepAlivePolicy; a null or unlisted
     * policy raises error 0x1300001, and the final return is reached only if throwHexError
     * returns.
     */
    public final int getKeepAlivePolicyCode() {
        TSBHTTPKeepAlivePolicy policy = httpsClient.getKeepAlivePolicy();
        if (policy == null) ValueUtils.throwHexError(0x1300001, "Unsupported keep-alive policy");
        if (policy == TSBHTTPKeepAlivePolicy.kapStandardDefined) return 0;
        if (policy == TSBHTTPKeepAlivePolicy.kapPreferKeepAlive) return 1;
        if (policy == TSBHTTPKeepAlivePolicy.kapRelyOnServer) return 2;
        if (policy == TSBHTTPKeepAlivePolicy.kapKeepAlivesDisabled) return 3;
        ValueUtils.throwHexError(0x1300001, "Unsupported keep-alive policy");
        return 0;
    }

    /**
     * Codes outside 0 to 3 raise error 0x100004 without touching the client's current policy.
     */
    public final void applyKeepAlivePolicy(int code) {
        switch (code) {
            case 0:
                httpsClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapStandardDefined);
                break;
            case 1:
                httpsClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
                break;
            case 2:
                httpsClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapRelyOnServer);
                break;
            case 3:
                httpsClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapKeepAlivesDisabled);
                break;
            default:
                ValueUtils.throwHexError(0x100004, "Unsupported keep-alive policy");
        }
    }

    /**
     * Bit 1 is always set, and bits 2, 4, 8 and 16 mirror digest, NTLM, Kerberos and OAuth2; for
     * example, digest plus Kerberos gives 1|2|8 = 11.
     */
    public final int getAuthFlags() {
        int result = 1;
        if (httpsClient.getUseDigestAuth()) result |= 2;
        if (httpsClient.getUseNTLMAuth()) result |= 4;
        if (httpsClient.getUseKerberosAuth()) result |= 8;
        if (httpsClient.getUseOAuth2()) result |= 16;
        return result;
    }

    /**
     * Bit 1 is ignored, so getAuthFlags output round-trips; each method is set explicitly, so a
     * missing bit turns it off, and 6 enables digest and NTLM while disabling Kerberos and OAuth2.
     */
    public final void applyAuthFlags(int flags) {
        httpsClient.setUseDigestAuth((flags & 2) == 2);
        httpsClient.setUseNTLMAuth((flags & 4) == 4);
        httpsClient.setUseKerberosAuth((flags & 8) == 8);
        httpsClient.setUseOAuth2((flags & 16) == 16);
    }

    @Override
    public final void endSession(String message) {
        // Passes the message on as a TLS shutdown notification.
        if (eventListener != null) eventListener.fireTLSShutdown(message);
    }

    /**
     * Headers from the previous exchange are dropped and storages flushed before configureClient,
     * and the cookie manager is applied before fireBeforeOpenSession, so a handler of that event
     * already finds it attached.
     */
    public final void prepareConnection() {
        requestHeaders.reset();
        responseHeaders.reset();
        flushCertStorages();
        configureClient((TElCustomSimpleSSLClient) httpsClient);
        applyCookieManager(httpsClient);
        fireBeforeOpenSession(0, "HTTPSClient.BeforeOpenSession.HTTPSClient", httpsClient);
    }

    /**
     * Called from reset2 for each new client; each call builds fresh dispatchers and installs them
     * on the current client, replacing any set earlier.
     */
    public void wireEventHandlers() {
        applyHttpsSettings(httpsClient);

        responseHeadersHandler = new HeadersEventDispatcher();
        // Creates the handler list if the new dispatcher has none, so the add below cannot hit a
        // null list.
        if (responseHeadersHandler.handlers == null) responseHeadersHandler.handlers = new ArrayList<>();
        responseHeadersHandler.handlers.add(new HeadersHandler(this));
        httpsClient.setOnReceivingHeaders(new TSBHTTPHeadersEvent(responseHeadersHandler));

        connectionHeadersHandler = new HeadersEventDispatcher();
        if (connectionHeadersHandler.handlers == null) connectionHeadersHandler.handlers = new ArrayList<>();
        connectionHeadersHandler.handlers.add(new HttpHeaderWriter(this));
        httpsClient.setOnPreparedHeaders(new TSBHTTPHeadersEvent(connectionHeadersHandler));

        // Progress, redirection, cookie and error events go straight to this object's own callback
        // methods.
        httpsClient.setOnProgress(new TSBProgressEvent(this));
        httpsClient.setOnRedirection(new TSBHTTPRedirectionEvent(this));
        httpsClient.setOnCookie(new TSBHTTPCookieEvent(this));

        requestDocumentHandler = new CallbackList();
        requestDocumentHandler.addListener(new DocumentBeginForwarder(this));
        httpsClient.setOnDocumentBegin(new TNotifyEvent(requestDocumentHandler));

        responseDocumentHandler = new CallbackList();
        responseDocumentHandler.addListener(new DocumentEndForwarder(this));
        httpsClient.setOnDocumentEnd(new TNotifyEvent(responseDocumentHandler));

        httpsClient.setOnError(new TSBErrorEvent(this));
    }

    public HttpsClientSession(Object ctx, Object config) {
        // setup runs before the header lists and the client are created here, so an implementation
        // cannot rely on requestHeaders, responseHeaders or a client from reset2.
        super(ctx, config);
        setup(ctx);
        Events.register(new DialogDismissEvent(this));
        Events.registerHandler(new ByteCounter(this));
        requestHeaders = new NameValuePairList();
        responseHeaders = new NameValuePairList();
        reset2();
    }

    /**
     * Subclass-specific setup, called from the constructor before the event handlers are
     * registered.
     */
    public abstract void setup(Object ctx);

    /**
     * Restores every session field to its default; cookies in the old cookieManager and settings
     * on the old client do not carry over.
     */
    public final void reset2() {
        httpsClient = new TElHTTPSClient();
        wireEventHandlers();
        keyHolder = new HttpExchangeRecord();
        sessionHolder = new HTTPResponseParametersData();
        requestHeaders.reset();
        responseHeaders.reset();
        cookieManager = null;
        tempPath = "";
        keepConnectionOpen = false;
        ignoreSecureCookieFlag = false;
        defClientCookieFormat = 0;
    }

    @Override
    public final void tsbErrorEventCallback(EventSource sender, int error, boolean connectionClosed, boolean remote) {
        // The error is written in decimal and again in hex with width argument 8, and
        // connectionClosed is reported under the label fatal.
        if (eventListener != null)
            eventListener.fireError(error,
                "TLS connection error " + Integer.toString(error) +
                    " (0x" + ValueUtils.formatHex(error, 8) +
                    ") (fatal: " + ValueUtils.boolToString(connectionClosed) +
                    ", remote: " + ValueUtils.boolToString(remote) + ")");
    }

    @Override
    public final void tsbProgressEventCallback(EventSource sender, long current, long max, TSBBoolean terminationRequested) {
        // Only when max is 0 are the connection details reported; the server chain is copied into
        // validatedCertBuffer only if chain verification is enabled and the connection is secure.
        if (max == 0) {
            Events.reportConnection(httpsClient.getConnectionInfo());
            if (sessionConfig.verifyServerChain && httpsClient.getConnectionInfo().getSecureConnection()) {
                StorageCopyUtils.addCertificatesFrom(httpsClient.getConnectionInfo().getServerChain(), validatedCertBuffer, true, true);
            }
        }
        if (eventListener != null) {
            // The listener sees the termination flag in a one-element array, and whatever it
            // leaves there is written back, so it can ask the client to stop.
            boolean[] terminationFlag = new boolean[]{terminationRequested.value};
            eventListener.fireProgress(current, max, terminationFlag);
            terminationRequested.value = ValueUtils.unpackBoolRef(terminationFlag);
        }
    }

    @Override
    public final void tsbhttpCookieEventCallback(EventSource sender, String cookie) {
        if (eventListener != null) eventListener.fireCookie(cookie);
    }

    @Override
    public void tsbhttpRedirectionEventCallback(EventSource sender, String url, TSBString newUrl, TSBBoolean allow) {
        // newUrl and allow are copied into arrays and back, so the listener can rewrite the target
        // or refuse the redirect; without a listener both keep the client's values.
        if (eventListener != null) {
            String[] newUrlRef = new String[]{newUrl.value};
            boolean[] allowRef = new boolean[]{allow.value};
            eventListener.fireRedirection(url, newUrlRef, allowRef);
            newUrl.value = ValueUtils.unpackStringRef(newUrlRef);
            allow.value = ValueUtils.unpackBoolRef(allowRef);
        }
    }

    @Override
    public final void onExtensionsReceived(EventSource o, TSBSSLExtensionDisposition disposition) {
        // Only ServerHello extensions are inspected; a non-empty PSK identity hint is stored in
        // Events.pskIdentityHint even with no listener, then announced both as a notification and
        // as a TLS PSK event.
        if (disposition == TSBSSLExtensionDisposition.tedServerHello) {
            TElCustomSSLExtensions peerExtensions = httpsClient.getPeerExtensions();
            TElServerSSLExtensions extensions = peerExtensions instanceof TElServerSSLExtensions ? (TElServerSSLExtensions) peerExtensions : null;
            String hint = extensions.getPSKIdentityHint();
            if (!ValueUtils.isNullOrEmpty(hint)) {
                Events.pskIdentityHint = hint;
                if (eventListener != null) {
                    eventListener.fireNotification("TLSExtensions.PreSharedIdentityHint", hint);
                    eventListener.fireTLSPSK(ConnectionInfo.getRemoteEndpoint(o), hint);
                }
            }
        }
    }

    @Override
    public final void setCookieCachingMode(String mode) {
        // Only "local", in any case, is handled here; it sets cachingMode 1, which makes
        // applyCookieManager use this session's own cookieManager, and every other mode goes to
        // the superclass.
        if (SBStrUtils.stringEqualsIgnoreCase(mode, "local")) cachingMode = 1;
        else super.setCookieCachingMode(mode);
    }

    @Override
    public final void saveSessionData(String context, String data) {
        // Forwarded as a TLS certificate-needed event with context and data unchanged.
        if (eventListener != null) eventListener.fireTLSCertNeeded(context, data);
    }

    @Override
    public final void setOcspStatus(String code, String value) {
        if (eventListener != null) {
            // Builds "code;value" with a null part treated as empty: code "good" with value null
            // gives "good;", and code null with value "x" gives ";x".
            String combined = code != null ? (code.concat(";")) : ";";
            if (combined != null) combined = value == null ? combined : combined.concat(value);
            eventListener.fireNotification("TLSExtensions.CertificateStatus", combined);
        }
    }

    @Override
    public final void logEvent(String name, String detail) {
        // The name argument is not forwarded; only detail is sent, under the PSK identity hint
        // key.
        if (eventListener != null) eventListener.fireNotification("TLSExtensions.PreSharedIdentityHint", detail);
    }

    @Override
    public final void endSessionHint(String name, String detail) {
        // Forwards name and detail as a TLS PSK event.
        if (eventListener != null) eventListener.fireTLSPSK(name, detail);
    }

    @Override
    public final void onTlsEstablished(String first, String second, String third, byte[] data, boolean[] resultRef) {
        // resultRef is passed through, so whatever the listener stores in it reaches the caller
        // directly.
        if (eventListener != null) eventListener.fireTLSEstablished(first, second, third, data, resultRef);
    }

    @Override
    public void onExternalSign(String first, String second, String third, String[] resultRef) {
        // The listener receives an empty string first, followed by the three strings in their
        // original order.
        if (eventListener != null) eventListener.fireExternalSign("", first, second, third, resultRef);
    }

    @Override
    public void onTlsCertValidate(String first, String second, boolean[] resultRef) {
        // resultRef is passed through so that the listener decides the validation outcome.
        if (eventListener != null) eventListener.fireTLSCertValidate(first, second, resultRef);
    }

    @Override
    public final void onTlsHandshake(String name, boolean[] resultRef) {
        if (eventListener != null) eventListener.fireTLSHandshake(name, resultRef);
    }

    @Override
    public void reset5() throws java.lang.ClassNotFoundException {
        // The superclass reset runs first; reset2 then replaces the client and restores the
        // session defaults.
        super.reset5();

        this.reset2();
    }

    /**
     * The first string is stored whole with an empty value. Each later line is split at ':' with
     * stringSplitPV, the name is trimmed on both sides and the value only at the start, and a line
     * the split rejects becomes a name with an empty value. For example, "Content-Type:  text/html
     * " yields ("Content-Type", "text/html ").
     */
    public static void addHeaders(TElStringList headers, NameValuePairList target, boolean clearFirst) {
        // With clearFirst false, entries are appended to what target already holds; with true it
        // is cleared even when headers is null or empty.
        if (clearFirst) target.reset();

        if (headers == null || headers.getCount() == 0) return;

        target.addItem(new NameValuePair(headers.getString(0), ""));
        // The bound getCount() - 1 + 1 equals getCount(), so every line after the first is
        // visited.
        for (int i = 1; i < headers.getCount() - 1 + 1; i++) {
            String[] keyOut = new String[1];
            String[] valueOut = new String[1];
            String key;
            String value;
            if (SBStrUtils.stringSplitPV(headers.getString(i), keyOut, valueOut, ':')) {
                key = keyOut[0];
                value = valueOut[0];
            } else {
                key = headers.getString(i);
                value = "";
            }
            key = SBStrUtils.stringTrim(key);
            value = SBStrUtils.stringTrimStart(value);
            target.addItem(new NameValuePair(key, value));
        }
    }

    @Override
    public final void applyCookieManager(TElHTTPSClient client) {
        // In local mode the session's own manager is created on demand and attached to client;
        // otherwise the superclass decides.
        if (cachingMode == 1) {
            if (cookieManager == null) cookieManager = new TElCookieManager();
            client.setCookieManager(cookieManager);

        } else
            super.applyCookieManager(client);
        // Checks httpsClient rather than the client argument, then applies the stored secure-flag
        // setting, and the format only when it is non-zero.
        if (httpsClient.getCookieManager() != null) {
            httpsClient.getCookieManager().setIgnoreSecureFlag(ignoreSecureCookieFlag);
            if (defClientCookieFormat != 0)
                httpsClient.getCookieManager().setDefClientCookieFmt(defClientCookieFormat);
        }
    }

    /** Parses a property value as a 32-bit integer, raising an error for invalid input. */
    private static int parseInt32(String value) {
        try {
            // The long is narrowed by a cast, so out-of-range values wrap instead of failing; for
            // example, 4294967297 becomes 1.
            return (int) ValueUtils.parseLong(value);
        } catch (Throwable e) {
            ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
            // Reached only if throwFormattedError returns.
            return 0;
        }
    }

    @Override
    public void setProperty(String attribute, String value) {
        // Names match case-insensitively. Client-backed settings go straight to httpsClient and
        // are lost when reset2 replaces it, TempPath, KeepConnectionOpen and the cookie settings
        // live in fields, and unknown names go to the superclass.
        if (ValueUtils.equalsIgnoreCaseNullable(attribute, "RequestCompressionLevel"))
            httpsClient.setRequestCompressionLevel(parseInt32(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "RequestCompressionGZip"))
            httpsClient.setRequestCompressionGZip(TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "MaxRedirections"))
            httpsClient.setMaxRedirections(parseInt32(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "SuppressRedirectionContent"))
            httpsClient.setSuppressRedirectionContent(TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "SendBufferSize"))
            httpsClient.setSendBufferSize(parseInt32(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "UseCompression"))
            httpsClient.setUseCompression(TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "Use100Continue"))
            httpsClient.setUse100Continue(TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "IgnoreUnknownTransferEncodings"))
            httpsClient.setIgnoreUnknownTransferEncodings(TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "TempPath")) tempPath = value;
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "KeepConnectionOpen"))
            keepConnectionOpen = TypeConverter.parseBoolean(value);
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "ForceNTLMAuth"))
            httpsClient.setForceNTLMAuth(TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "UseKerberosAuth"))
            httpsClient.setUseKerberosAuth(TypeConverter.parseBoolean(value));

        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "AuthStickToLastURL"))
            httpsClient.setAuthStickToLastURL(TypeConverter.parseBoolean(value));

        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "Cookies")) {
            // An empty or null value clears the stored cookies but keeps the manager, and does not
            // create one if it is absent.
            if (ValueUtils.isNullOrEmpty(value)) {
                if (cookieManager != null) cookieManager.clear();
            } else {
                if (cookieManager == null) cookieManager = new TElCookieManager();
                byte[] data = SBUtils.bytesOfString(value);
                // The bytes are written to a memory stream, which is rewound to position 0 so that
                // loadFromStream starts reading at the first byte rather than at the end of what
                // was written.
                TElMemoryStream stream = new TElMemoryStream();
                Throwable err = null;
                try {
                    SBStreams.streamWrite(stream, data);
                    SBStreams.setStreamPosition(stream, 0);
                    try {
                        cookieManager.loadFromStream(stream);
                    } catch (Exception e) {
                        // Load failures pass through ExceptionMapper.raise; whatever is thrown is
                        // caught below and rethrown unchecked.
                        ExceptionMapper.raise(e);
                    }
                } catch (Throwable e) {
                    err = e;
                }
                if (err != null) throw rethrow(err);
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "IgnoreCookieSecureFlag")) {
            // The value is applied to any attached manager and also stored for managers attached
            // later, with the current setting passed as the default to parseBooleanOrDefault.
            if (httpsClient.getCookieManager() != null)
                httpsClient.getCookieManager().setIgnoreSecureFlag(TypeConverter.parseBooleanOrDefault(value, ignoreSecureCookieFlag));
            ignoreSecureCookieFlag = TypeConverter.parseBooleanOrDefault(value, ignoreSecureCookieFlag);
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "DefClientCookieFmt")) {
            int format = 0;
            // Names match case-insensitively and map to 1 to 4, the same table getProperty uses in
            // reverse; any other value raises error 0x100001.
            if (SBStrUtils.stringCompareIgnoreCase(value, "netscape") == 0) format = 1;
            else if (SBStrUtils.stringCompareIgnoreCase(value, "rfc2109") == 0) format = 2;
            else if (SBStrUtils.stringCompareIgnoreCase(value, "rfc2965") == 0) format = 3;
            else if (SBStrUtils.stringCompareIgnoreCase(value, "rfc6265") == 0)
                format = 4;
            else
                ValueUtils.throwHexError(0x100001, "Invalid value");
            if (httpsClient.getCookieManager() != null) httpsClient.getCookieManager().setDefClientCookieFmt(format);
            defClientCookieFormat = format;
        } else
            super.setProperty(attribute, value);
    }

    @Override
    public String getProperty(String attribute) {
        // Mirrors setProperty: integers come back as decimal strings, booleans as "True" or
        // "False", and unknown names are passed to the superclass.
        if (ValueUtils.equalsIgnoreCaseNullable(attribute, "RequestCompressionLevel"))
            return Long.toString(httpsClient.getRequestCompressionLevel());
        if (ValueUtils.equalsIgnoreCaseNullable(attribute, "RequestCompressionGZip")) {
            if (httpsClient.getRequestCompressionGZip())
                return "True";
            else
                return "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "MaxRedirections"))
            return Long.toString(httpsClient.getMaxRedirections());
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "SuppressRedirectionContent")) {
            if (httpsClient.getSuppressRedirectionContent())
                return "True";
            else
                return "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "SendBufferSize"))
            return Long.toString(httpsClient.getSendBufferSize());
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "UseCompression")) {
            if (httpsClient.getUseCompression())
                return "True";
            else
                return "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "Use100Continue")) {
            if (httpsClient.getUse100Continue())
                return "True";
            else
                return "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "IgnoreUnknownTransferEncodings")) {
            if (httpsClient.getIgnoreUnknownTransferEncodings())
                return "True";
            else
                return "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "ForceNTLMAuth")) {
            if (httpsClient.getForceNTLMAuth())
                return "True";
            else
                return "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "UseKerberosAuth")) {
            if (httpsClient.getUseKerberosAuth())
                return "True";
            else
                return "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "AuthStickToLastURL")) {
            if (httpsClient.getAuthStickToLastURL())
                return "True";
            else
                return "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "TempPath"))
            return tempPath;
        else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "Cookies")) {
            // The manager is serialized with saveToStream and its bytes are returned as a string;
            // with no manager, the result is empty.
            if (cookieManager != null) {
                TElMemoryStream stream = new TElMemoryStream();
                Throwable err = null;
                byte[] ret = null;
                try {
                    cookieManager.saveToStream(stream);
                    ret = SBStreams.streamReadAll(stream);
                } catch (Throwable e) {
                    err = e;
                }
                if (err != null) throw rethrow(err);
                return SBUtils.stringOfBytes(ret);
            }
            return "";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "KeepConnectionOpen")) {
            if (keepConnectionOpen) return "True";
            return "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "IgnoreCookieSecureFlag")) {
            // Reads from the attached manager when there is one, and otherwise from the stored
            // field.
            if (httpsClient.getCookieManager() != null) {
                if (httpsClient.getCookieManager().getIgnoreSecureFlag())
                    return "True";
                else
                    return "False";
            } else if (ignoreSecureCookieFlag)
                return "True";
            else
                return "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(attribute, "DefClientCookieFmt")) {
            // The attached manager's format takes precedence over the stored one; any value
            // outside 1 to 4, including the unset 0, is reported as "undefined".
            int format = defClientCookieFormat;
            if (httpsClient.getCookieManager() != null) format = httpsClient.getCookieManager().getDefClientCookieFmt();
            return format == 1 ? "netscape" :
                format == 2 ? "rfc2109" :
                    format == 3 ? "rfc2965" :
                        format == 4 ? "rfc6265" :
                            "undefined";
        } else
            return super.getProperty(attribute);
    }

    /**
     * Throws any Throwable unchecked via generic inference; the return type only lets callers
     * write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
