/*
 * Exposes a WebDAV client over HTTPS as a component with one method per remote operation. Each
 * operation follows the same steps: it checks its arguments, usually checks the connection, resets
 * per-operation state, fires a named intercept with the client, calls the underlying WebDAV client
 * and passes any per-resource errors to the listener. Write operations share the locks field,
 * which parseLocks fills from text. Option fields are set by setters or setProperty, and
 * setupClients restores their defaults. Error, progress and TLS callbacks from the HTTPS client go
 * to the listener when there is one. Properties and locks move as text, one XML fragment per line.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBProgressEvent;
import obnorix.DAV.Client.TElHTTPSWebDAVClient;
import obnorix.DAV.Client.TElWebDAVClient;
import obnorix.DAV.Client.TElWebDAVErrorList;
import obnorix.DAV.Client.TElWebDAVLockList;
import obnorix.DAV.Client.TElWebDAVObjectList;
import obnorix.DAV.Client.TElWebDAVStorageObject;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Implements the error and progress callback interfaces so that setupClients can register this
 * object with the HTTPS client for both events.
 */
public final class WebDAVComponent extends TlsClientEventHandler implements TSBErrorEvent.Callback, TSBProgressEvent.Callback {
    /**
     * These locks go with delete, upload, copy, move, unlock-free writes and createDir requests.
     * It stays null until parseLocks loads a non-empty list, and setupClients resets it to null.
     */
    public TElWebDAVLockList locks;
    /**
     * This is the transport object. Its active flag decides whether requireConnected passes and
     * whether connect refuses to run, and it raises the error, progress and TLS events.
     */
    public TElHTTPSWebDAVClient httpsClient;
    public WebDAVClientEvents listener;
    /**
     * Issues the WebDAV requests through httpsClient. setupClients binds the two, so replacing one
     * without the other leaves them unlinked.
     */
    public TElWebDAVClient client;
    /**
     * Set to 1 when the last reported error came from the remote side and 0 when it was local. The
     * error callback sets it, and it can be read or written as the ErrorOrigin property.
     */
    public int errorOrigin;
    /**
     * Set to 2 for a fatal error and 1 for any other, by the error callback. It is also exposed as
     * the ErrorSeverity property.
     */
    public int errorSeverity;
    /**
     * When empty, createStream and downloadStream buffer through a memory stream. Otherwise they
     * use a temp-file stream under this path.
     */
    public String tempPath;
    /**
     * Passed to rename by move. setupClients defaults it to true.
     */
    public boolean moveToRename;
    public boolean overwriteOnCopy;
    public boolean overwriteOnMove;
    /**
     * Passed to lock by lockFile. setupClients sets the default to 1000000.
     */
    public int lockTimeout;
    /**
     * Non-null only while listDir is inside a fireListEntry call, so a listener can read the full
     * details of the entry being reported.
     */
    public DavEntry currentEntry;

    /**
     * Turns one serialized lock, such as the string lockFile returns, back into a lock object.
     * Each call uses its own DOM document, so calls share no parser state.
     */
    public static TElWebDAVLock parseLock(String lockXml) {
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        return TElWebDAVLock.loadFromXML(SBXMLUtils.parseElementFromXMLString(lockXml, document));
    }

    /**
     * Branches on method. PROPFIND reads properties and returns them in formatProperties' text
     * form. PROPPATCH applies the set and remove lists together with the current locks and returns
     * an empty string. Any other method throws. data uses parseProperties' format of one fragment
     * per line.
     */
    public final String executePropertyRequest(String url, String method, String data) {
        if (SBStrUtils.stringEquals("PROPFIND", method, true)) {
            TElWebDAVPropertyInfoList properties;
            // Empty data means read every property the server offers, not a named subset.
            if (SBStrUtils.stringIsEmpty(data)) {
                properties = new TElWebDAVPropertyInfoList();
                this.client.readAllProperties(url, properties);
            } else {
                properties = new TElWebDAVPropertyInfoList();
                // The remove list is null here, so lines with a "-" prefix are read as ordinary
                // properties to fetch.
                parseProperties(data, properties, null);
                this.client.readProperties(url, properties);
            }
            return formatProperties(properties);
        } else if (SBStrUtils.stringEquals("PROPPATCH", method, true)) {
            TElWebDAVPropertyInfoList setProperties = new TElWebDAVPropertyInfoList();
            TElWebDAVPropertyInfoList removeProperties = new TElWebDAVPropertyInfoList();
            // Lines starting with "-" go to removeProperties and all others to setProperties, so
            // one call can both set and remove.
            parseProperties(data, setProperties, removeProperties);
            this.client.changeProperties(url, setProperties, removeProperties, this.locks);
            return "";
        } else {
            ValueUtils.throwHexError(1048577, "No input data");
            return "";
        }
    }

    public final void setMoveToRename(boolean value) {
        this.moveToRename = value;
    }

    @Override
    public final void onTlsCertNeeded(String host, String caNames) {
        // The listener is copied to a local before the null check and the event is forwarded
        // unchanged. With no listener the event is dropped. The other TLS handlers below follow
        // the same pattern.
        WebDAVClientEvents current = this.listener;
        if (current != null) {
            current.fireTLSCertNeeded(host, caNames);
        }
    }

    @Override
    public final void onTlsShutdown(String host) {
        WebDAVClientEvents current = this.listener;
        if (current != null) {
            current.fireTLSShutdown(host);
        }
    }

    public final void setUsername(String username) {
        // Goes straight to the HTTPS client's request parameters. A later setupClients builds a
        // new client, so the credential must be set again after it.
        this.client.getHTTPSWebDAVClient().getRequestParameters().setUsername(username);
    }

    public final void setPassword(String password) {
        this.client.getHTTPSWebDAVClient().getRequestParameters().setPassword(password);
    }

    public final void setOwner(String owner) {
        this.client.setOwner(owner);
    }

    public final void requireConnected() {
        // Being connected is judged only by the HTTPS client's active flag, not by any state kept
        // in this class.
        if (!this.httpsClient.getActive()) {
            ValueUtils.throwHexError(1048579, "The client is not connected");
        }
    }

    public final void resetState() {
        // Runs at the start of each operation so that the error code and result elements of an
        // earlier call can't leak into this one. beginOperation runs only after the clearing.
        this.lastErrorCode = 0;
        this.resultBuffer.reset();
        this.resultBuffer.clearElements();
        this.beginOperation();
    }

    public final void updateConnectionInfo() {
        // In web tunnel mode the tunnel's response is kept
        if (this.proxy.type == 3) {
            // Copies both the header text and the body of the tunnel reply, which can then be read
            // through proxy after the call.
            this.proxy.tunnelResponseHeaders = this.httpsClient.getWebTunnelResponseHeaders().getText();
            this.proxy.tunnelResponseBody = this.httpsClient.getWebTunnelResponseBody();
        }
        // Copies the HTTPS client's connection details into connectionDetails. connect calls this
        // only after setBaseURL succeeds.
        this.connectionDetails.assign(this.httpsClient.getConnectionInfo());
    }

    /**
     * Sends the same request as deleteFile, deleteObject with the current locks; only the
     * intercept name differs. Failures on individual resources go to reportErrors instead of
     * throwing.
     */
    public final void deleteDir(String url) {
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDeleteDir.WebDAVClient", this.client);
            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            this.client.deleteObject(url, this.locks, errors);
            this.reportErrors(errors);
        } catch (Exception e) {
            // Any exception, including one thrown by a listener inside reportErrors, is wrapped
            // with this message and rethrown.
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
    }

    /**
     * Takes an exclusive lock of depth zero, using the client's owner (see setOwner) and
     * lockTimeout, and returns it as XML. That string is the form that unlockFile, refreshLock and
     * parseLocks accept. The new lock is not added to locks here.
     */
    public final String lockFile(String url) {
        String lockXml = "";
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDownloadFile.Lock", this.client);
            TElWebDAVClient davClient = this.client;
            TElWebDAVLock lock = davClient.lock(url, davClient.getOwner(), TSBWebDAVLockScope.wlsExclusive,
                    TSBWebDAVDepth.wddZero, this.lockTimeout);
            lockXml = lock.toXML(true, "", true, this.client.getAllowHashSignInURL());
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
        return lockXml;
    }

    @Override
    public final void tsbErrorEventCallback(DestructibleObject sender, int errorCode, boolean fatal, boolean remote) {
        // Severity and origin are stored before notifying, so a listener that reads ErrorSeverity
        // or ErrorOrigin inside fireError sees this error. For example, a fatal remote error gives
        // severity 2 and origin 1. The message passed on is always empty.
        if (fatal) {
            this.errorSeverity = 2;
        } else {
            this.errorSeverity = 1;
        }

        this.errorOrigin = remote ? 1 : 0;
        WebDAVClientEvents current = this.listener;
        if (current != null) {
            current.fireError(errorCode, "");
        }
    }

    @Override
    public final void tsbProgressEventCallback(DestructibleObject sender, long total, long current, TSBBoolean cancel) {
        WebDAVClientEvents eventListener = this.listener;
        if (eventListener != null) {
            // The one-element array lets the listener set cancel by reference. Its value is then
            // written back into cancel so the transfer can see the request. With no listener,
            // cancel keeps the value it came with.
            boolean[] cancelRef = new boolean[]{cancel.value};
            eventListener.fireProgress(total, current, cancelRef);
            cancel.value = ValueUtils.unpackBoolRef(cancelRef);
        }
    }

    public final void setAuthMethods(int methods) {
        // Each bit switches one scheme: 2 for digest, 4 for NTLM, 8 for Kerberos and 16 for
        // OAuth2. For example, methods = 6 turns digest and NTLM on and Kerberos and OAuth2 off.
        // Every call sets all four, so a clear bit disables its scheme.
        this.client.getHTTPSWebDAVClient().setUseDigestAuth((methods & 2) == 2);
        this.client.getHTTPSWebDAVClient().setUseNTLMAuth((methods & 4) == 4);
        this.client.getHTTPSWebDAVClient().setUseKerberosAuth((methods & 8) == 8);
        this.client.getHTTPSWebDAVClient().setUseOAuth2((methods & 16) == 16);
    }

    public final void setOverwriteOnCopy(boolean value) {
        this.overwriteOnCopy = value;
    }

    @Override
    public final void onTlsPsk(String host, String identityHint) {
        WebDAVClientEvents current = this.listener;
        if (current != null) {
            current.fireTLSPSK(host, identityHint);
        }
    }

    /**
     * Checks the local name and the URL before the connection. The client reads the named file
     * itself, and failures on individual resources reach the listener through reportErrors.
     */
    public final void uploadFile(String localFile, String url) {
        if (ValueUtils.isNullOrEmpty(localFile)) {
            ValueUtils.throwHexError(1048577, "Local filename is empty");
        }

        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeUploadFile.WebDAVClient", this.client);
            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            this.client.uploadFile(localFile, url, this.locks, errors);
            this.reportErrors(errors);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Failed to upload the file");
        }
    }

    /**
     * No error list is collected here, so a failed download shows up only as the wrapped
     * exception.
     */
    public final void downloadFile(String url, String localFile) {
        if (ValueUtils.isNullOrEmpty(localFile)) {
            ValueUtils.throwHexError(1048577, "Local filename is empty");
        }

        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDownloadFile.WebDAVClient", this.client);
            this.client.downloadFile(url, localFile);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Failed to download the file");
        }
    }

    /**
     * Calls rename with the moveToRename flag and the current locks. Unlike moveFile it uses no
     * overwrite flag, collects no error list and makes no requireConnected check.
     */
    public final void move(String sourceUrl, String destinationUrl) {
        if (ValueUtils.isNullOrEmpty(sourceUrl)) {
            ValueUtils.throwHexError(1048577, "The source URL is empty");
        }

        if (ValueUtils.isNullOrEmpty(destinationUrl)) {
            ValueUtils.throwHexError(1048577, "The destination URL is not set");
        }

        this.resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeRenameFile.WebDAVClient", this.client);
            this.client.rename(sourceUrl, destinationUrl, this.moveToRename, this.locks);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
    }

    /**
     * Each line of data is one serialized lock. Null or empty data returns at once and leaves
     * locks as it is. For example, two lines of lock XML produce a new list holding those two
     * locks.
     */
    public final void parseLocks(String data) {
        if (ValueUtils.isNullOrEmpty(data)) {
            return;
        }

        TElStringList lines = new TElStringList(data);
        // An empty list keeps the current locks
        if (lines.getCount() != 0) {
            // A fresh list is built, so locks loaded by an earlier call are replaced, not merged.
            this.locks = new TElWebDAVLockList();
            int count = lines.getCount();
            for (int index = 0; index < count; index++) {
                TElWebDAVLock lock = parseLock(lines.getString(index));
                this.locks.add(lock);
            }
        }
    }

    /**
     * lockXml must be a string parseLock can read, such as lockFile's result. Errors here surface
     * only as exceptions, since no error list is passed.
     */
    public final void refreshLock(String url, String lockXml) {
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        if (ValueUtils.isNullOrEmpty(lockXml)) {
            ValueUtils.throwHexError(1048577, "No lock string specified");
        }

        this.requireConnected();
        this.resetState();

        try {
            this.fireIntercept(0, "WebDAVClient.BeforeDownloadFile.RefreshLock", this.client);
            TElWebDAVLock lock = parseLock(lockXml);
            this.client.refreshLock(url, lock);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
    }

    @Override
    public final void initialize() throws ClassNotFoundException {
        super.initialize();
        this.setupClients();
    }

    public final void setOverwriteOnMove(boolean value) {
        this.overwriteOnMove = value;
    }

    /**
     * Copies with overwriteOnCopy and the current locks. It shares the rename intercept name with
     * move and moveFile, and like move it makes no requireConnected check.
     */
    public final void copyFile(String sourceUrl, String destinationUrl) {
        if (ValueUtils.isNullOrEmpty(sourceUrl)) {
            ValueUtils.throwHexError(1048577, "The source URL is empty");
        }

        if (ValueUtils.isNullOrEmpty(destinationUrl)) {
            ValueUtils.throwHexError(1048577, "The destination URL is not set");
        }

        this.resetState();

        try {
            this.fireIntercept(0, "WebDAVClient.BeforeRenameFile.WebDAVClient", this.client);
            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            this.client.copyObject(sourceUrl, destinationUrl, this.overwriteOnCopy, this.locks, errors);
            this.reportErrors(errors);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
    }

    /**
     * The WebDAV client is bound to the new HTTPS client, then the superclass events and this
     * object's error and progress callbacks are attached to it. After that the options return to
     * their defaults: no locks, in-memory buffering, rename on move, and no overwrite on copy or
     * move.
     */
    public final void setupClients() {
        this.httpsClient = new TElHTTPSWebDAVClient();
        this.client = new TElWebDAVClient();
        this.client.setHTTPSWebDAVClient(this.httpsClient);
        attachEvents(this.httpsClient);
        this.httpsClient.setOnError(new TSBErrorEvent(this));
        this.httpsClient.setOnProgress(new TSBProgressEvent(this));
        this.locks = null;
        this.lockTimeout = 1000000;
        this.moveToRename = true;
        this.overwriteOnCopy = false;
        this.overwriteOnMove = false;
        this.tempPath = "";
    }

    public final void connect(String url) {
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        // A second connect while active throws, so the caller must end the current connection
        // before pointing the component at another base URL.
        if (this.httpsClient.getActive()) {
            ValueUtils.throwHexError(1048579, "The component is already connected");
        }

        TElHTTPSWebDAVClient sslClient = this.httpsClient;
        // TLS and HTTP settings go onto the HTTPS client before setBaseURL runs, so they are
        // already set when that call uses the client.
        this.applyTlsSettings((TElCustomSimpleSSLClient) sslClient);
        this.applyHttpSettings(sslClient);
        this.beginOperation();

        try {
            try {
                fireIntercept(0, "WebDAVClient.BeforeOpenConnection.WebDAVClient", this.client);
                this.client.setBaseURL(url);
                this.updateConnectionInfo();
                this.resultBuffer.clearElements();
            } catch (Exception e) {
                LogUtils.wrapAndRethrow(e, "Connection failed");
            }
        } finally {
            // This runs in finally, so the tunnel reply is kept even when setBaseURL fails and can
            // be read after a failed connection.
            if (this.proxy.type == 3) {
                this.proxy.tunnelResponseHeaders = this.httpsClient.getWebTunnelResponseHeaders().getText();
                this.proxy.tunnelResponseBody = this.httpsClient.getWebTunnelResponseBody();
            }
        }
    }

    /**
     * Sends deleteObject with the current locks, the same request deleteDir sends. Per-resource
     * failures are passed to the listener instead of thrown.
     */
    public final void deleteFile(String url) {
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDeleteFile.WebDAVClient", this.client);
            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            this.client.deleteObject(url, this.locks, errors);
            this.reportErrors(errors);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
    }

    /**
     * The lock string is parsed with parseLock, so it must be in lockFile's XML form. Failures on
     * individual resources go to reportErrors.
     */
    public final void unlockFile(String url, String lockXml) {
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        if (ValueUtils.isNullOrEmpty(lockXml)) {
            ValueUtils.throwHexError(1048577, "No lock string specified");
        }

        this.requireConnected();
        this.resetState();

        try {
            this.fireIntercept(0, "WebDAVClient.BeforeDownloadFile.Unlock", this.client);
            TElWebDAVLock lock = parseLock(lockXml);
            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            this.client.unlock(url, lock, errors);
            this.reportErrors(errors);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
    }

    /**
     * Lists with depth one, or infinity when recursive. It returns the full URLs of the kept
     * entries joined by CRLF, and reports each kept entry to the listener with currentEntry filled
     * in.
     */
    public final String listDir(String url, boolean recursive, boolean includeFiles, boolean includeDirs) {
        StringBuilder result = new StringBuilder();
        this.requireConnected();
        this.resetState();
        TElWebDAVObjectList objects = new TElWebDAVObjectList();

        try {
            fireIntercept(0, "WebDAVClient.BeforeListDirectory.WebDAVClient", this.client);
            TSBWebDAVDepth depth = recursive ? TSBWebDAVDepth.wddInfinity : TSBWebDAVDepth.wddOne;
            this.client.list(url, objects, depth);
            int count = objects.getCount();
            for (int index = 0; index < count; index++) {
                TElWebDAVStorageObject object = objects.getObject(index);
                // Directories are kept only when includeDirs is set and files only when
                // includeFiles is set. For example, includeFiles true and includeDirs false keeps
                // only non-collection objects, and both false keeps nothing.
                if ((!object.getCollection() || includeDirs) && (object.getCollection() || includeFiles)) {
                    String fullURL = object.getFullURL();
                    // A null full URL adds no text, but the separator check below still runs.
                    if (fullURL != null) {
                        result.append(fullURL);
                    }

                    // The separator depends on the position in the unfiltered list, so no
                    // separator follows the last object the server returned.
                    if (index < objects.getCount() - 1) {
                        result.append("\r\n");
                    }

                    if (this.listener != null) {
                        // The last-modified time is converted once to UTC text and passed for all
                        // three date arguments of DavEntry.
                        String modified = SBDateUtils.dateTimeToUTCTime(object.getLastModified(), false);
                        String displayName = object.getDisplayName();
                        object.getContentType();
                        boolean collection = object.getCollection();
                        String eTag = object.getETag();
                        String entryFullURL = object.getFullURL();
                        String parentURL = object.getParentURL();
                        long contentLength = object.getContentLength();
                        boolean supportsExclusiveLock = object.getSupportsExclusiveLock();
                        boolean supportsSharedLock = object.getSupportsSharedLock();
                        String entryURL = object.getURL();
                        this.currentEntry = new DavEntry(displayName, modified, modified, modified, collection, eTag,
                                entryFullURL, parentURL, contentLength, supportsExclusiveLock, supportsSharedLock,
                                entryURL);
                        try {
                            this.listener.fireListEntry(displayName);
                        } finally {
                            this.currentEntry = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Failed to enumerate directory");
        }

        return result.toString();
    }

    /**
     * Builds one line per property in the form ns, name, value, status, each line ending in CRLF.
     * An empty list gives an empty string. For example, ns "DAV:", name "getetag", value "x" and
     * status 200 give <ns>DAV:</ns><name>getetag</name><value>x</value><status>200</status>.
     */
    public static String formatProperties(TElWebDAVPropertyInfoList properties) {
        int count = properties.getCount();
        String result = "";
        for (int index = 0; index < count; index++) {
            result = result + "<ns>" + properties.getItem(index).getNS() + "</ns><name>"
                    + properties.getItem(index).getName() + "</name><value>" + properties.getItem(index).getValue()
                    + "</value><status>" + properties.getItem(index).getStatus() + "</status>" + "\r\n";
        }
        return result;
    }

    /**
     * Uploads source to url in overwrite mode with the current locks. source is first wrapped in a
     * memory stream when tempPath is empty, or in a temp-file stream under tempPath otherwise.
     */
    public final void createStream(InputStream source, String url) {
        if (source == null) {
            ValueUtils.throwHexError(1048577, "No local stream has been provided");
        }

        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();
        TElStream buffer;
        if (ValueUtils.isNullOrEmpty(this.tempPath)) {
            buffer = new TElMemoryStream(source);
        } else {
            buffer = new TElTempFileStream(this.tempPath, source);
        }

        try {
            try {
                fireIntercept(0, "WebDAVClient.BeforeUploadStream.WebDAVClient", this.client);
                TElWebDAVErrorList errors = new TElWebDAVErrorList();
                this.client.uploadStream(buffer, url, TSBFileTransferMode.ftmOverwrite, -1L, this.locks, errors);
                this.reportErrors(errors);
            } catch (Exception e) {
                LogUtils.wrapAndRethrow(e, "Failed to upload the file");
            }
        } finally {
            // The wrapper is closed whether the upload succeeds or fails.
            buffer.close();
        }
    }

    /**
     * Downloads url into target through a wrapper chosen the same way as in createStream: memory
     * when tempPath is empty, a temp file otherwise.
     */
    public final void downloadStream(OutputStream target, String url) {
        if (target == null) {
            ValueUtils.throwHexError(1048577, "No local stream has been provided");
        }

        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();
        TElStream buffer;
        if (ValueUtils.isNullOrEmpty(this.tempPath)) {
            buffer = new TElMemoryStream(null, target);
        } else {
            buffer = new TElTempFileStream(this.tempPath, target);
        }

        try {
            try {
                fireIntercept(0, "WebDAVClient.BeforeDownloadFile.WebDAVClient", this.client);
                this.client.downloadStream(url, buffer, TSBFileTransferMode.ftmOverwrite, -1L);
            } catch (Exception e) {
                LogUtils.wrapAndRethrow(e, "Failed to download the file");
            }
        } finally {
            // The wrapper is closed on success and on failure alike.
            buffer.close();
        }
    }

    @Override
    public final void setProperty(String name, String value) {
        long parsed;
        if (ValueUtils.equalsIgnoreCaseNullable(name, "ErrorOrigin")) {
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                return;
            }

            this.errorOrigin = (int) parsed;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ErrorSeverity")) {
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                return;
            }

            this.errorSeverity = (int) parsed;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            this.tempPath = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "MoveToRename")) {
            this.moveToRename = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "OverwriteOnCopy")) {
            this.overwriteOnCopy = TypeConverter.parseBooleanOrDefault(value, false);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "OverwriteOnMove")) {
            this.overwriteOnMove = TypeConverter.parseBooleanOrDefault(value, false);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseOptionsForExistenceCheck")) {
            // This option lives on the client, not in a field here, so setupClients replaces it
            // along with the client.
            this.client.setUseOptionsForExistenceCheck(TypeConverter.parseBooleanOrDefault(value, false));
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Moves with overwriteOnMove and the current locks, then passes per-resource failures to
     * reportErrors. Unlike move, it checks the connection first.
     */
    public final void moveFile(String sourceUrl, String destinationUrl) {
        if (ValueUtils.isNullOrEmpty(sourceUrl)) {
            ValueUtils.throwHexError(1048577, "The source URL is empty");
        }

        if (ValueUtils.isNullOrEmpty(destinationUrl)) {
            ValueUtils.throwHexError(1048577, "The destination URL is not set");
        }

        this.requireConnected();
        this.resetState();

        try {
            this.fireIntercept(0, "WebDAVClient.BeforeRenameFile.WebDAVClient", this.client);
            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            this.client.moveObject(sourceUrl, destinationUrl, this.overwriteOnMove, this.locks, errors);
            this.reportErrors(errors);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
    }

    @Override
    public final void onTlsEstablished(String host, String version, String cipherSuite, byte[] sessionId, boolean[] abort) {
        WebDAVClientEvents current = this.listener;
        if (current != null) {
            current.fireTLSEstablished(host, version, cipherSuite, sessionId, abort);
        }
    }

    @Override
    public final void onExternalSign(String hashAlgorithm, String pars, String data, String[] signedData) {
        WebDAVClientEvents current = this.listener;
        if (current != null) {
            // The listener gets an empty string as its first argument, followed by the hash
            // algorithm, parameters and data. Its result comes back through signedData.
            current.fireExternalSign("", hashAlgorithm, pars, data, signedData);
        }
    }

    @Override
    public final void onTlsCertValidate(String host, String certificate, boolean[] accept) {
        WebDAVClientEvents current = this.listener;
        if (current != null) {
            current.fireTLSCertValidate(host, certificate, accept);
        }
    }

    /**
     * Each line of data is one property fragment with ns, name and an optional value element.
     * Lines with a "-" prefix go to removedProperties when that list is given. For example,
     * "-<ns>DAV:</ns><name>displayname</name>" is stripped of the dash and added with an empty
     * value.
     */
    public static void parseProperties(String data, TElWebDAVPropertyInfoList properties, TElWebDAVPropertyInfoList removedProperties) {
        TElStringList lines = new TElStringList();
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        lines.setText(data);
        int count = lines.getCount();
        for (int index = 0; index < count; index++) {
            String line = lines.getString(index);
            // A leading "-" marks a property to be removed
            boolean remove = ValueUtils.indexOfString(line, "-") == 0;
            if (remove) {
                line = ValueUtils.substringFrom(1, line);
            }

            // Wrapping the line in a prop element lets its ns, name and value children be found by
            // local name. Other children, such as status, are ignored.
            TElXMLDOMElement element = SBXMLUtils.parseElementFromXMLString("<prop>" + line + "</prop>", document);
            TElXMLDOMElement nsElement = SBXMLUtils.findChildElementByLocalName(element, "ns");
            String ns;
            if (nsElement != null) {
                ns = nsElement.getTextContent();
            } else {
                ns = "";
            }

            TElXMLDOMElement nameElement = SBXMLUtils.findChildElementByLocalName(element, "name");
            String name;
            if (nameElement != null) {
                name = nameElement.getTextContent();
            } else {
                name = "";
            }

            TElXMLDOMElement valueElement = SBXMLUtils.findChildElementByLocalName(element, "value");
            String value = "";
            if (valueElement != null) {
                value = valueElement.getTextContent();
            }

            // Both ns and name are required. A line such as "<name>x</name>" has no ns and throws,
            // which ends the whole parse.
            if (SBStrUtils.stringIsEmpty(name) || SBStrUtils.stringIsEmpty(ns)) {
                ValueUtils.throwHexError(1048577, "Wrong input data format");
            }

            TElWebDAVPropertyInfo info = new TElWebDAVPropertyInfo(ns, name, value);
            // With a null removedProperties, every line goes into properties, even one whose dash
            // was stripped.
            if (!remove || removedProperties == null) {
                properties.add(info);
            } else {
                removedProperties.add(info);
            }
        }
    }

    @Override
    public final void onTlsHandshake(String host, boolean[] abort) {
        WebDAVClientEvents current = this.listener;
        if (current != null) {
            current.fireTLSHandshake(host, abort);
        }
    }

    public final void reportErrors(TElWebDAVErrorList errors) {
        // Each collected error is forwarded with its URL, status, error and description. This
        // method never throws itself, and with no listener the errors are simply dropped.
        int count = errors.getCount();
        for (int index = 0; index < count; index++) {
            WebDAVClientEvents current = this.listener;
            if (current != null) {
                current.fireOperationError(errors.getObject(index).getURL(), errors.getObject(index).getStatus(),
                        errors.getObject(index).getError(), errors.getObject(index).getDescription());
            }
        }
    }

    public final void setEncodeUrl(boolean value) {
        this.client.setEncodeURL(value);
    }

    @Override
    public final String getProperty(String name) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "ErrorOrigin")) {
            return Long.toString(this.errorOrigin);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ErrorSeverity")) {
            return Long.toString(this.errorSeverity);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            return this.tempPath;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "MoveToRename")) {
            return this.moveToRename ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "OverwriteOnCopy")) {
            return this.overwriteOnCopy ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "OverwriteOnMove")) {
            return this.overwriteOnMove ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseOptionsForExistenceCheck")) {
            return this.client.getUseOptionsForExistenceCheck() ? "True" : "False";
        } else {
            return super.getProperty(name);
        }
    }

    public final void setLockTimeout(int timeout) {
        this.lockTimeout = timeout;
    }

    /**
     * The owner becomes the listener only if it implements WebDAVClientEvents; otherwise no
     * events are forwarded.
     */
    public WebDAVComponent(Object owner, Object context) {
        super(owner, context);
        if (owner instanceof WebDAVClientEvents) {
            this.listener = (WebDAVClientEvents) owner;
        }

        // Both clients are cleared first and then setupClients builds a fresh, linked pair
        // together with default options.
        this.httpsClient = null;
        this.client = null;
        this.setupClients();
    }

    @Override
    public final void onCertificateStatus(String name, String value) {
        WebDAVClientEvents current = this.listener;
        if (current != null) {
            // Builds "name;value". For example, name "ocsp" and value "good" give "ocsp;good". A
            // null name gives ";value" and a null value gives "name;".
            String prefix = ";";
            if (name != null) {
                prefix = name.concat(";");
            }
            String status = value == null ? prefix : prefix.concat(value);
            current.fireNotification("TLSExtensions.CertificateStatus", status);
        }
    }

    public final boolean dirExists(String url) {
        // Stays false only until the client answers. The result is whatever directoryExists
        // returns for url.
        boolean exists = false;
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDirExists.WebDAVClient", this.client);
            exists = this.client.directoryExists(url);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
        return exists;
    }

    public final boolean fileExists(String url) {
        boolean exists = false;
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeFileExists.WebDAVClient", this.client);
            exists = this.client.fileExists(url);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
        return exists;
    }

    /**
     * Asks the client for the size of url. The size starts at 0 and is replaced by the client's
     * answer.
     */
    public final long fetchFileSize(String url) {
        long size = 0L;
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeGetFileSize.WebDAVClient", this.client);
            size = this.client.getFileSize(url);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
        return size;
    }

    /**
     * Creates the collection with the current locks. No error list is passed, so failures appear
     * only as the wrapped exception.
     */
    public final void createDir(String url) {
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "The URL is empty");
        }

        this.requireConnected();
        this.resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeMakeDir.WebDAVClient", this.client);
            this.client.createCollection(url, this.locks);
        } catch (Exception e) {
            LogUtils.wrapAndRethrow(e, "Operation failed");
        }
    }
}
