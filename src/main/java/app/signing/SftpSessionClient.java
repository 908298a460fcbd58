/*
 * Wraps the SFTP client of the imported SSH/SFTP library in a stateful session object.
 * createClient builds the library client and registers this object for every library event;
 * connect copies key, proxy, network, DNS and version settings onto it and opens the session. The
 * file methods then resolve relative paths against currentDirectory, forward the request, and wrap
 * library failures as operation errors. Library events come back through the callback methods,
 * which record details in connectionInfo and the key holders and pass values to an optional
 * SftpEventListener, copying boxed answers back. getProperty and setProperty expose further
 * options as string keys and hand unknown keys to the inherited handler.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileOperationEventParams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSocketStatusEvent;
import obnorix.Base.TSBString;
import obnorix.SFTP.Client.SBSftp;
import obnorix.SFTP.Client.TElSimpleSFTPClient;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpCheckFileReply;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpSpaceAvailableReply;
import obnorix.SFTP.TElSftpStatVFSReply;
import obnorix.SFTP.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTP.TSBSftpFileOperation;
import obnorix.SFTP.TSBSftpFileOperationEvent;
import obnorix.SFTP.TSBSftpFileOperationResultEvent;
import obnorix.SFTP.TSBSftpTextHint;
import obnorix.SSH.SBSSHConstants;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHMemoryKeyStorage;
import obnorix.SSH.TSBSSHStrictKexMode;
import obnorix.SSH.TSSHAuthenticationAttemptEvent;
import obnorix.SSH.TSSHAuthenticationFailedEvent;
import obnorix.SSH.TSSHAuthenticationStartEvent;
import obnorix.SSH.TSSHBannerEvent;
import obnorix.SSH.TSSHKexInitReceivedEvent;
import obnorix.SSH.TSSHKeyValidateEvent;
import obnorix.SSH.TSSHPasswordChangeRequestEvent;
import obnorix.SSH.TSSHPrivateKeyNeededEvent;
import app.crypto.support.EventSender;

/**
 * One callback interface is implemented per library event type, so a single instance can be handed
 * to every event wrapper in createClient. Each callback turns the library's arguments into the
 * listener's form or updates connection state.
 */
public final class SftpSessionClient extends ConfigPropertyHandler
        implements TNotifyEvent.Callback, TSBCloseConnectionEvent.Callback,
        TSBErrorEvent.Callback, TSBProgressEvent.Callback, TSBSocketStatusEvent.Callback,
        TSBSftpFileNameChangeNeededEvent.Callback, TSBSftpFileOperationEvent.Callback,
        TSBSftpFileOperationResultEvent.Callback, TSSHAuthenticationAttemptEvent.Callback,
        TSSHAuthenticationFailedEvent.Callback, TSSHAuthenticationStartEvent.Callback, TSSHBannerEvent.Callback,
        TSSHKexInitReceivedEvent.Callback, TSSHKeyValidateEvent.Callback, TSSHPasswordChangeRequestEvent.Callback,
        TSSHPrivateKeyNeededEvent.Callback {

    /**
     * Batch-transfer options, passed unchanged to the library's uploadFiles and downloadFiles.
     * createClient resets transferMode, copyMode and caseConversion to overwrite, plain copy and
     * no conversion, but does not touch caseSensitive, which starts as false and keeps whatever
     * was last set.
     */
    public TSBFileTransferMode transferMode;
    public TSBFileCopyMode copyMode;
    public boolean caseSensitive;
    public TSBCaseConversion caseConversion;
    /**
     * When true, which createClient sets, executeCommand uses the one-argument call and leaves
     * stdErrData untouched. When false, the command's error output is captured into stdErrData,
     * which getProperty returns as hex.
     */
    public boolean redirectStdErr;
    public byte[] stdErrData;
    /**
     * Scratch results of splitMask, read by the batch transfer call that comes right after it.
     * They are instance fields, so two batch transfers running on one instance at the same time
     * would overwrite each other's folder and mask.
     */
    public String remoteFolder;
    public String remoteMask;
    /**
     * Empty means uploadStream and downloadStream buffer through a memory stream; otherwise they
     * buffer through a temporary file stream created with this path.
     */
    public String tempPath;
    /**
     * Name used to choose the hash for the FileHash property; when empty, the fixed default id in
     * getProperty is used.
     */
    public String hashAlgorithm;
    /**
     * Passed as the last argument of every single-file and single-stream transfer call; readable
     * and writable as the SuppressAuxTransferOps property.
     */
    public boolean suppressAuxOps;
    /**
     * Decides whether connect sets or clears the 0x14 bits of the client's authentication types;
     * true after createClient.
     */
    public boolean tryPasswordAuth;
    /**
     * Holds the listing entry being reported only while listNames is inside fireListEntry; it is
     * null at all other times, so a listener must read it during that callback.
     */
    public SftpFileEntry currentEntry;
    /**
     * File of trusted server public keys, read by the key-validation callback and written there
     * when the listener answers 2; empty means no file is read or written.
     */
    public String knownHostsPath;
    /**
     * Base directory for resolvePath: '/' after createClient, then replaced by the server's
     * absolute path in connect and in changeDir.
     */
    public String currentDirectory;
    /**
     * Protocol version range, 0 and 6 after createClient, which connect converts through
     * RangeFlags into the client's version set.
     */
    public int minVersion;
    public int maxVersion;
    /**
     * Filled by the error callback: origin 1 for remote errors and 0 for local ones, severity 2
     * for fatal errors and 1 otherwise. Both are read back through the ErrorOrigin and
     * ErrorSeverity properties.
     */
    public int errorOrigin;
    public int errorSeverity;
    /**
     * Optional receiver of forwarded events; each callback that forwards checks it for null and
     * drops the event when no listener is set.
     */
    public SftpEventListener eventListener;
    /**
     * Given to every client created here. It is cleared in createClient and at the start of each
     * connect, and then holds at most the client key from clientKeyHolder.
     */
    public final TElSSHMemoryKeyStorage keyStorage;
    /**
     * Replaced by a new instance on every createClient call, so options set on it through
     * setProperty last only until the next reset.
     */
    public TElSimpleSFTPClient client;
    public final ProxySettingsData proxySettings;
    public final NetworkSettings networkSettings;
    public final SshAlgorithmConfig algorithmConfig;
    public final SshConnectionInfoData connectionInfo;
    public final ExternalCryptoData protocolSettings;
    /**
     * When non-null at connect, its key is added to keyStorage and authentication bit 0x2 is
     * enabled. The private-key callback creates and fills it.
     */
    public KeyHolder clientKeyHolder;
    /**
     * Cleared at every connect and refilled by the key-validation callback with the key the server
     * presented.
     */
    public KeyHolder serverKeyHolder;

    /**
     * The listener is taken from the owner only when the owner implements SftpEventListener. The
     * helper objects are built before createClient because createClient resets each of them, so
     * that call must stay last.
     */
    public SftpSessionClient(Object owner, Object context) throws ClassNotFoundException {
        super(owner, context);
        if (owner instanceof SftpEventListener)
            this.eventListener = (SftpEventListener) owner;
        this.keyStorage = new TElSSHMemoryKeyStorage();
        this.client = null;
        this.proxySettings = new ProxySettingsData();
        this.networkSettings = new NetworkSettings();
        this.algorithmConfig = new SshAlgorithmConfig();
        this.connectionInfo = new SshConnectionInfoData();
        this.connectionInfo.setProvider(new SftpConnectionInfoProvider(this));
        this.protocolSettings = new ExternalCryptoData();
        this.clientKeyHolder = null;
        this.serverKeyHolder = null;
        this.createClient();
    }

    /**
     * Runs the inherited reset first, then builds a new library client, which drops the stored
     * keys, both key holders and every option that was held on the old client.
     */
    @Override public final void reset() throws ClassNotFoundException {
        super.reset();
        this.createClient();
    }

    /**
     * Builds a new library client and registers this object for each event hook it offers. Every
     * event wrapper is constructed with this same instance, which is why the class implements all
     * the callback interfaces. It then restores the helper objects and the fields to their
     * defaults.
     */
    public final void createClient() throws ClassNotFoundException {
        this.keyStorage.clear();
        this.client = new TElSimpleSFTPClient();
        this.client.setKeyStorage(this.keyStorage);
        this.client.setOnError(new TSBErrorEvent(this));
        this.client.setOnProgress(new TSBProgressEvent(this));
        this.client.setOnFileOperation(new TSBSftpFileOperationEvent(this));
        this.client.setOnFileOperationResult(new TSBSftpFileOperationResultEvent(this));
        this.client.setOnKeyValidate(new TSSHKeyValidateEvent(this));
        this.client.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this));
        this.client.setOnAuthenticationSuccess(new TNotifyEvent(this));
        this.client.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this));
        this.client.setOnBanner(new TSSHBannerEvent(this));
        this.client.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this));
        this.client.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this));
        this.client.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this));
        this.client.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this));
        this.client.setOnCloseConnection(new TSBCloseConnectionEvent(this));
        this.client.setOnFileNameChangeNeeded(new TSBSftpFileNameChangeNeededEvent(this));
        this.client.setOnSocketStatus(new TSBSocketStatusEvent(this));
        // After these resets the session points at '/', allows versions 0 to 6, redirects stderr
        // and tries password authentication, with no temp path, no known-hosts file and no hash
        // algorithm chosen.
        this.proxySettings.reset();
        this.networkSettings.resetDefaults();
        this.algorithmConfig.resetDefaults();
        this.connectionInfo.reset();
        this.protocolSettings.resetFields();
        if (this.clientKeyHolder != null)
            this.clientKeyHolder = null;
        if (this.serverKeyHolder != null)
            this.serverKeyHolder = null;
        this.currentDirectory = "/";
        this.minVersion = 0;
        this.maxVersion = 6;
        this.redirectStdErr = true;
        this.tempPath = "";
        this.knownHostsPath = "";
        this.remoteFolder = "";
        this.remoteMask = "";
        this.hashAlgorithm = "";
        this.tryPasswordAuth = true;
        this.transferMode = TSBFileTransferMode.ftmOverwrite;
        this.copyMode = TSBFileCopyMode.fcmCopy;
        this.caseConversion = TSBCaseConversion.sccNone;
        this.suppressAuxOps = false;
    }

    /**
     * Every remote operation calls this after its own argument checks, so an empty argument is
     * reported before a missing connection. The error code is 1048579.
     */
    public final void checkConnected() {
        if (!this.client.getActive())
            ValueUtils.throwHexError(1048579, "The client is not connected");
    }

    // Prepends the current directory to relative remote paths.
    public final String resolvePath(String path) {
        // Paths that start with '/' are returned unchanged. Example: with currentDirectory
        // '/home/u', 'docs/a.txt' becomes '/home/u/docs/a.txt'; with '/home/u/' no second slash is
        // added; with an empty or null current directory the result is '/docs/a.txt'.
        if (!SBStrUtils.stringStartsWith(path, "/")) {
            String dir;
            if (this.currentDirectory == null || this.currentDirectory.length() == 0)
                dir = "/";
            else if (!SBStrUtils.stringEndsWith(this.currentDirectory, "\\\\") &&
                    !SBStrUtils.stringEndsWith(this.currentDirectory, "/"))
                dir = this.currentDirectory + "/";
            else
                dir = this.currentDirectory;
            if (dir == null)
                return path;
            if (path == null)
                return dir;
            return dir + path;
        }
        return path;
    }

    // Splits a path into the folder and the file mask used by the batch transfers.
    public final void splitMask(String path, char dirSeparator, boolean isDirectory) {
        // Callers pass the third argument as true when the path is an existing local file
        // (uploadFiles) or a remote non-directory (downloadFiles). A path that has a wildcard, or
        // is flagged that way, is split at its last separator into folder and mask; with no
        // separator, the whole path becomes the mask and the folder is empty.
        if (SBStrUtils.stringIndexOf(path, '*') >= 1 ||
                SBStrUtils.stringIndexOf(path, '?') >= 1 || isDirectory) {
            final int lastSlash = SBStrUtils.stringLastIndexOf(path, dirSeparator);
            if (lastSlash >= 1) {
                this.remoteFolder = SBStrUtils.stringSubstring(path, 1, lastSlash);
                this.remoteMask = SBStrUtils.stringSubstring(path, lastSlash + 1);
            } else {
                this.remoteFolder = "";
                this.remoteMask = path;
            }
        } else {
            // Any other path is taken as a folder and all of its entries are selected with the '*'
            // mask; for example '/logs' with the flag false gives folder '/logs' and mask '*'.
            this.remoteFolder = path;
            this.remoteMask = "*";
        }
    }

    /**
     * Returns the attributes the server reports as 'Name=value;' pairs, one for each attribute bit
     * marked as included. The names and bit values are the same ones setRemoteAttributes uses, for
     * example 1 for Size and 128 for MTime.
     */
    public final String getAttributesText(String remoteName, boolean followLinks) {
        try {
            String result = "";

            if (SBStrUtils.stringIsEmpty(remoteName))
                ValueUtils.throwHexError(1048577, "The remote path is empty");
            this.checkConnected();
            try {
                // Each remote operation calls fireIntercept with its own tag and the client just
                // before the request. The call sits inside the try, so an Exception from that hook
                // is wrapped with the same message as a failed request.
                this.fireIntercept(0, "SFTPClient.BeforeRequestAttributes.SFTPClient", this.client);
                final TElSftpFileAttributes attributes = new TElSftpFileAttributes();
                // followLinks is passed to the library unchanged, and the path goes through
                // resolvePath, so a relative name refers to currentDirectory.
                this.client.requestAttributes(this.resolvePath(remoteName), followLinks, attributes);
                if (attributes.isAttributeIncluded(1))
                    result += ("Size=") + Long.toString(attributes.getSize()) + (";");
                if (attributes.isAttributeIncluded(2))
                    result += ("Owner=") + Objects.toString(SBStrUtils.utf8ToStr(attributes.getOwner()), "") + (";");
                if (attributes.isAttributeIncluded(4))
                    result += ("Group=") + Objects.toString(SBStrUtils.utf8ToStr(attributes.getGroup()), "") + (";");
                if (attributes.isAttributeIncluded(8))
                    result += ("UID=") + Integer.toString(attributes.getUID()) + (";");
                if (attributes.isAttributeIncluded(16))
                    result += ("GID=") + Integer.toString(attributes.getGID()) + (";");
                if (attributes.isAttributeIncluded(32))
                    result += ("Permissions=") + Integer.toString(attributes.getPermissions()) + (";");
                if (attributes.isAttributeIncluded(64))
                    result += ("ATime=") + Objects.toString(ValueUtils.formatDateTime(attributes.getATime()), "") + (";");
                if (attributes.isAttributeIncluded(128))
                    result += ("MTime=") + Objects.toString(ValueUtils.formatDateTime(attributes.getMTime()), "") + (";");
                if (attributes.isAttributeIncluded(256))
                    result += ("CTime=") + Objects.toString(ValueUtils.formatDateTime(attributes.getCTime()), "") + (";");
                if (attributes.isAttributeIncluded(8192))
                    result += ("CATime=") + Objects.toString(ValueUtils.formatDateTime(attributes.getCATime()), "") + (";");
                if (attributes.isAttributeIncluded(1024))
                    result += ("AttribBits=") + Integer.toString(attributes.getAttribBits()) + (";");
                if (attributes.isAttributeIncluded(16384))
                    result += ("AllocationSize=") + Long.toString(attributes.getAllocationSize()) + (";");
                // TextHint is written as a number from 0 to 3, the same codes setRemoteAttributes
                // accepts as an alternative to the names; a null hint adds nothing.
                if (attributes.isAttributeIncluded(-32768)) {
                    final TSBSftpTextHint value = attributes.getTextHint();
                    if (value != null) {
                        if (value == TSBSftpTextHint.thKnownText) {
                            result += "TextHint=0" + ";";
                        } else if (value == TSBSftpTextHint.thGuessedText) {
                            result += "TextHint=1" + ";";
                        } else if (value == TSBSftpTextHint.thKnownBinary) {
                            result += "TextHint=2" + ";";
                        } else if (value == TSBSftpTextHint.thGuessedBinary) {
                            result += "TextHint=3" + ";";
                        }
                    }
                }
                if (attributes.isAttributeIncluded(65536))
                    result += ("MimeType=") + Objects.toString(attributes.getMimeType(), "") + (";");
                if (attributes.isAttributeIncluded(131072))
                    result += ("LinkCount=") + Integer.toString(attributes.getLinkCount()) + (";");
                if (attributes.isAttributeIncluded(262144))
                    result += ("UntranslatedName=") + Objects.toString(attributes.getUntranslatedName(), "") + (";");
                if (!SBStrUtils.stringIsEmpty(result))
                    result = SBStrUtils.stringRemove(result, (result != null ? result.length() : 0));
            } catch (final Exception ex) {
                // Only Exception subclasses are wrapped with 'Operation failed'; the outer catch
                // then rethrows whatever arrives, wrapped or not, through sneakyThrow.
                CodeUtils.throwOperationFailed(ex, "Operation failed");
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Parses a semicolon-separated list of 'Name=value' items, builds one attribute record with a
     * bit for each name seen, and sends it in a single setAttributes request. Example:
     * 'Permissions=420;MTime=now' collects bits 32 and 128, which makes 160, and sets permissions
     * 420 and the current UTC time.
     */
    public final void setRemoteAttributes(String remoteName, String attributes) {
        try {
            if (SBStrUtils.stringIsEmpty(remoteName))
                ValueUtils.throwHexError(1048577, "The remote path is empty");
            this.checkConnected();

            String lineName;
            String lineValue;
            final String[] atts = SBStrUtils.stringSplit(attributes, ';', true);
            int includedAttributes = 0;
            final TElSftpFileAttributes attrs = new TElSftpFileAttributes();
            int i = 0;
            for (int length = (atts != null ? atts.length : 0); i < length; ++i) {
                final String[] segments = {""};
                final String[] segments2 = {""};
                // An item without '=' is kept whole as the name with an empty value, so a bare
                // 'Size' reaches the Size branch and fails number parsing with 'Invalid Size
                // value'.
                if (!SBStrUtils.stringSplitPV(atts[i], segments, segments2, '=')) {
                    segments[0] = atts[i];
                    segments2[0] = "";
                }
                lineName = segments[0];
                lineValue = segments2[0];

                if (SBStrUtils.stringEquals(lineName, "Size", true)) {
                    includedAttributes |= 1;
                    try {
                        attrs.setSize(SBStrUtils.strToInt64(lineValue));
                        // After a successful parse, continue skips the rest of the loop body. A
                        // parse failure falls into the catch, which raises an invalid-value error
                        // naming the attribute, so one bad number stops the whole request.
                        continue;
                    } catch (final Throwable t) {
                        ValueUtils.throwHexError(1048580, "Invalid Size value");
                    }
                } else if (SBStrUtils.stringEquals(lineName, "Owner", true)) {
                    includedAttributes |= 2;
                    attrs.setOwner(SBStrUtils.strToUTF8(lineValue));
                } else if (SBStrUtils.stringEquals(lineName, "Group", true)) {
                    includedAttributes |= 4;
                    attrs.setGroup(SBStrUtils.strToUTF8(lineValue));
                } else if (SBStrUtils.stringEquals(lineName, "UID", true)) {
                    includedAttributes |= 8;
                    try {
                        attrs.setUID(SBStrUtils.strToInt(lineValue));
                        continue;
                    } catch (final Throwable t2) {
                        ValueUtils.throwHexError(1048580, "Invalid UID value");
                    }
                } else if (SBStrUtils.stringEquals(lineName, "GID", true)) {
                    includedAttributes |= 16;
                    try {
                        attrs.setGID(SBStrUtils.strToInt(lineValue));
                        continue;
                    } catch (final Throwable t3) {
                        ValueUtils.throwHexError(1048580, "Invalid GID value");
                    }
                } else if (SBStrUtils.stringEquals(lineName, "Permissions", true)) {
                    includedAttributes |= 32;
                    try {
                        attrs.setPermissions((int) SBStrUtils.strToInt64(lineValue));
                        continue;
                    } catch (final Throwable t4) {
                        ValueUtils.throwHexError(1048580, "Invalid Permissions value");
                    }
                } else if (SBStrUtils.stringEquals(lineName, "ATime", true)) {
                    includedAttributes |= 64;
                    // 'now' stands for the current UTC time from SBDateUtils; any other value goes
                    // through ValueUtils.parseDateTime. The three time branches below follow the
                    // same rule.
                    attrs.setATime(SBStrUtils.stringEquals(lineValue, "now", true) ? SBDateUtils.dateTimeUtcNow() : ValueUtils.parseDateTime(lineValue));
                } else if (SBStrUtils.stringEquals(lineName, "MTime", true)) {
                    includedAttributes |= 128;
                    attrs.setMTime(SBStrUtils.stringEquals(lineValue, "now", true) ? SBDateUtils.dateTimeUtcNow() : ValueUtils.parseDateTime(lineValue));
                } else if (SBStrUtils.stringEquals(lineName, "CTime", true)) {
                    includedAttributes |= 256;
                    attrs.setCTime(SBStrUtils.stringEquals(lineValue, "now", true) ? SBDateUtils.dateTimeUtcNow() : ValueUtils.parseDateTime(lineValue));
                } else if (SBStrUtils.stringEquals(lineName, "CATime", true)) {
                    includedAttributes |= 8192;
                    attrs.setCATime(SBStrUtils.stringEquals(lineValue, "now", true) ? SBDateUtils.dateTimeUtcNow() : ValueUtils.parseDateTime(lineValue));
                } else if (SBStrUtils.stringEquals(lineName, "AttribBits", true)) {
                    includedAttributes |= 1024;
                    try {
                        attrs.setAttribBits((int) SBStrUtils.strToInt64(lineValue));
                        continue;
                    } catch (final Throwable t5) {
                        ValueUtils.throwHexError(1048580, "Invalid AttribBits value");
                    }
                } else if (SBStrUtils.stringEquals(lineName, "ASize", true) || SBStrUtils.stringEquals(lineName, "AllocationSize", true)) {
                    includedAttributes |= 16384;
                    try {
                        attrs.setAllocationSize(SBStrUtils.strToInt64(lineValue));
                        continue;
                    } catch (final Throwable t6) {
                        ValueUtils.throwHexError(1048580, "Invalid AllocationSize value");
                    }
                } else if (SBStrUtils.stringEquals(lineName, "TextHint", true)) {
                    TSBSftpTextHint sbSftpTextHint = null;
                    if (SBStrUtils.stringEquals(lineValue, "0", true) || SBStrUtils.stringEquals(lineValue, "KnownText", true)) {
                        sbSftpTextHint = TSBSftpTextHint.thKnownText;
                    } else if (SBStrUtils.stringEquals(lineValue, "1", true) || SBStrUtils.stringEquals(lineValue, "GuessedText", true)) {
                        sbSftpTextHint = TSBSftpTextHint.thGuessedText;
                    } else if (SBStrUtils.stringEquals(lineValue, "2", true) || SBStrUtils.stringEquals(lineValue, "KnownBinary", true)) {
                        sbSftpTextHint = TSBSftpTextHint.thKnownBinary;
                    } else if (SBStrUtils.stringEquals(lineValue, "3", true) || SBStrUtils.stringEquals(lineValue, "GuessedBinary", true)) {
                        sbSftpTextHint = TSBSftpTextHint.thGuessedBinary;
                    } else {
                        ValueUtils.throwHexError(1048580, "Invalid TextHint value");
                    }
                    // The bit is set only after the value has matched a hint, either as its digit
                    // or its name; an unknown value raises 'Invalid TextHint value' first.
                    includedAttributes |= -32768;
                    attrs.setTextHint(sbSftpTextHint);
                } else if (SBStrUtils.stringEquals(lineName, "MimeType", true)) {
                    includedAttributes |= 65536;
                    attrs.setMimeType(lineValue);
                } else if (SBStrUtils.stringEquals(lineName, "LinkCount", true)) {
                    includedAttributes |= 131072;
                    try {
                        attrs.setLinkCount((int) SBStrUtils.strToInt64(lineValue));
                        continue;
                    } catch (final Throwable t7) {
                        ValueUtils.throwHexError(1048580, "Invalid LinkCount value");
                    }
                } else {
                    if (!SBStrUtils.stringEquals(lineName, "UName", true) && !SBStrUtils.stringEquals(lineName, "UntranslatedName", true)) {
                        // Any other name raises 'Unsupported attribute name', so a list with one
                        // unknown item sends nothing to the server.
                        ValueUtils.throwHexError(1048577, "Unsupported attribute name");
                        continue;
                    }
                    attrs.setUntranslatedName(lineValue);
                    includedAttributes |= 262144;
                }
            }
            // An empty list collects no bits and stops here without a request. The mask that is
            // sent always carries 0x200 on top of the collected bits, so this check has to look at
            // includedAttributes alone.
            if (includedAttributes == 0)
                ValueUtils.throwHexError(1048577, "Attributes not set");
            attrs.setIncludedAttributes(includedAttributes | 0x200);
            try {
                this.fireIntercept(0, "SFTPClient.BeforeSetAttributes.SFTPClient", this.client);
                this.client.setAttributes(this.resolvePath(remoteName), attrs);
            } catch (final Exception ex) {
                CodeUtils.throwOperationFailed(ex, "Operation failed");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Opens a new session. It checks the address and that no session is active, reapplies the
     * algorithm settings, configures authentication, proxy, local network, DNS and versions, opens
     * the connection, and finally records the server's current directory.
     */
    public final void connect(String remoteAddress, int remotePort) {
        try {
            if (ValueUtils.isNullOrEmpty(remoteAddress))
                ValueUtils.throwHexError(1048577, "No address specified");
            if (this.client.getActive())
                ValueUtils.throwHexError(1048579, "The component is already connected");

            // The previous server key and all stored keys are dropped so nothing from an earlier
            // session is reused; keyStorage gets the client key back just below.
            if (this.serverKeyHolder != null)
                this.serverKeyHolder = null;
            this.keyStorage.clear();
            this.algorithmConfig.applyTo(this.client.getInternalClient());
            this.client.setAddress(remoteAddress);
            // Port 0 selects the standard SSH port 22.
            this.client.setPort(remotePort == 0 ? 22 : remotePort);
            // Bit 0x2 is enabled only when a client key is available and cleared otherwise. It is
            // also the authentication type for which the attempt callback records the client key's
            // details.
            if (this.clientKeyHolder != null) {
                this.keyStorage.add(this.clientKeyHolder.key);
                this.client.setAuthenticationTypes(this.client.getAuthenticationTypes() | 0x2);
            } else
                this.client.setAuthenticationTypes(this.client.getAuthenticationTypes() & 0xFFFFFFFD);
            // tryPasswordAuth sets or clears bits 0x14. If the result is 0, the value 20 (that is,
            // 0x14) is restored, so the client never ends up with no method. Example: no key,
            // tryPasswordAuth false, starting from 0x16: 0x16 & ~0x2 gives 0x14, then 0x14 & ~0x14
            // gives 0, so 20 is set.
            if (this.tryPasswordAuth)
                this.client.setAuthenticationTypes(this.client.getAuthenticationTypes() | 0x14);
            else
                this.client.setAuthenticationTypes(this.client.getAuthenticationTypes() & 0xFFFFFFEB);
            if (this.client.getAuthenticationTypes() == 0)
                this.client.setAuthenticationTypes(20);
            // The proxy values travel in ProxySettingsData fields: subject is the user, issuer the
            // password, name the host, type the port. For the web tunnel, serialNumber holds the
            // request headers and validity the authentication mode.
            switch (this.proxySettings.flags) {
                // Values 1 and 2 both use SOCKS: 2 selects SOCKS version value 1 and 1 selects
                // value 0. SOCKS authentication is turned on only when a user is given.
                case 1:
                case 2: {
                    this.client.setUseSocks(true);
                    this.client.setSocksUserCode(this.proxySettings.subject);
                    this.client.setSocksPassword(this.proxySettings.issuer);
                    this.client.setSocksServer(this.proxySettings.name);
                    this.client.setSocksPort(this.proxySettings.type);
                    if (!ValueUtils.isNullOrEmpty(this.proxySettings.subject))
                        this.client.setSocksAuthentication(1);
                    else
                        this.client.setSocksAuthentication(0);
                    this.client.setSocksUseIPv6(this.proxySettings.critical);
                    if (this.proxySettings.flags == 2)
                        this.client.setSocksVersion(1);
                    else
                        this.client.setSocksVersion(0);
                    break;
                }
                case 3: {
                    this.client.setUseWebTunneling(true);
                    this.client.setWebTunnelUserId(this.proxySettings.subject);
                    this.client.setWebTunnelPassword(this.proxySettings.issuer);
                    this.client.setWebTunnelAddress(this.proxySettings.name);
                    this.client.setWebTunnelPort(this.proxySettings.type);
                    this.client.getWebTunnelRequestHeaders().setText(this.proxySettings.serialNumber);
                    this.client.setWebTunnelAuthentication(this.proxySettings.validity);
                    break;
                }
                // Value 4 is rejected with an error; only the SOCKS and web tunnel settings above
                // are mapped onto the client.
                case 4: {
                    ValueUtils.throwHexError(1048578, "Cannot use the HTTP proxy server");
                    break;
                }
                // Any other value clears every SOCKS and tunnel option, so proxy settings left on
                // the client by an earlier connect do not carry over.
                default: {
                    this.client.setUseSocks(false);
                    this.client.setSocksUserCode("");
                    this.client.setSocksPassword("");
                    this.client.setSocksServer("");
                    this.client.setSocksPort(0);
                    this.client.setSocksAuthentication(0);
                    this.client.setSocksUseIPv6(false);
                    this.client.setUseWebTunneling(false);
                    this.client.setWebTunnelUserId("");
                    this.client.setWebTunnelPassword("");
                    this.client.setWebTunnelAddress("");
                    this.client.setWebTunnelPort(0);
                    this.client.getWebTunnelRequestHeaders().setText("");
                    this.client.getWebTunnelResponseHeaders().setText("");
                    this.client.setWebTunnelAuthentication(0);
                    break;
                }
            }

            // NetworkSettings fields are copied onto the client exactly as written. host goes to
            // the local address, retries to the local port, timeout to the socket timeout,
            // cacheTtl and maxConnections to the incoming and outgoing speed limits, useProxy to
            // IPv6, and the proxy and timeout fields to the DNS resolver.
            this.client.setLocalAddress(this.networkSettings.host);
            this.client.setLocalPort(this.networkSettings.retries);
            this.client.setSocketTimeout(this.networkSettings.timeout);
            this.client.setIncomingSpeedLimit(this.networkSettings.cacheTtl);
            this.client.setOutgoingSpeedLimit(this.networkSettings.maxConnections);
            this.client.setUseIPv6(this.networkSettings.useProxy);
            this.client.getDNS().setPort((short) this.networkSettings.proxyPort);
            NetworkSettings.fillServerList(this.client.getDNS().getServers(), this.networkSettings.proxyHost);
            this.client.getDNS().setQueryTimeout(this.networkSettings.connectTimeout);
            this.client.getDNS().setTotalTimeout(this.networkSettings.readTimeout);
            // writeTimeout selects the DNS mode: 1 turns the resolver off, 2 turns it on without
            // security and 3 turns it on with security. Any other value leaves the resolver's
            // enabled state unchanged.
            switch (this.networkSettings.writeTimeout) {
                case 1: {
                    this.client.getDNS().setEnabled(false);
                    break;
                }
                case 2: {
                    this.client.getDNS().setEnabled(true);
                    this.client.getDNS().setAllowStatuses((byte) 11);
                    this.client.getDNS().setUseSecurity(false);
                    break;
                }
                case 3: {
                    this.client.getDNS().setEnabled(true);
                    this.client.getDNS().setAllowStatuses((byte) 8);
                    this.client.getDNS().setUseSecurity(true);
                    break;
                }
            }
            // The min/max range is turned into the short bit set the client expects; with the
            // defaults 0 and 6, RangeFlags gets the full range.
            this.client.setVersions((short) RangeFlags.getVersionFlags(this.minVersion, this.maxVersion));

            try {
                this.fireIntercept(0, "SFTPClient.BeforeOpenConnection.SFTPClient", this.client);
                this.client.open();
                try {
                    // Resolving '.' right after open gives the server's starting directory as an
                    // absolute path. If that request fails, '.' is kept, so resolvePath still
                    // builds paths relative to the server's default directory, such as './a.txt'.
                    this.currentDirectory = this.client.requestAbsolutePath(".");
                } catch (final Throwable t) {
                    this.currentDirectory = ".";
                }
            } catch (final Exception ex) {
                CodeUtils.throwOperationFailed(ex, "Connection failed");
            } finally {
                // Runs whether or not open succeeded, so for the web tunnel the response headers
                // and body are copied into proxySettings even after a failed connection.
                if (this.proxySettings.flags == 3) {
                    this.proxySettings.algorithm = this.client.getWebTunnelResponseHeaders().getText();
                    this.proxySettings.value = this.client.getWebTunnelResponseBody();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Lists currentDirectory with mask '*' and returns the entry names joined by CRLF with no
     * trailing separator; for example, entries 'a' and 'b' give 'a\r\nb'. The ls and subDirs flags
     * go to the library unchanged. When a listener is set, each entry is also reported through
     * fireListEntry.
     */
    public final String listNames(boolean ls, boolean subDirs) {
        try {
            String result = "";
            this.checkConnected();
            final ArrayList entries = new ArrayList();
            try {
                this.fireIntercept(0, "SFTPClient.BeforeListDir.SFTPClient", this.client);
                this.client.listDirectory(this.currentDirectory, entries, "*", false, ls, subDirs);
                for (int i = 0, length = entries.getCount(); i < length; ++i) {
                    final Object item = entries.getItem(i);
                    final TElSftpFileInfo entry = item instanceof TElSftpFileInfo ? (TElSftpFileInfo) item : null;
                    result += Objects.toString(entry.getName(), "");
                    if (i < entries.getCount() - 1)
                        result += "\r\n";
                    if (this.eventListener == null)
                        continue;
                    // currentEntry is filled from the entry's attributes only for the duration of
                    // fireListEntry, and the finally clears it even when the listener throws.
                    this.currentEntry = new SftpFileEntry(entry.getName(), entry.getLongName(), entry.getPath(),
                            entry.getAttributes().getSize(), entry.getAttributes().getFileType(),
                            entry.getAttributes().getOwner(), entry.getAttributes().getCTime(),
                            entry.getAttributes().getATime(), entry.getAttributes().getMTime(),
                            entry.getAttributes().getUserRead(), entry.getAttributes().getUserWrite(),
                            entry.getAttributes().getUserExecute(), entry.getAttributes().getGroupRead(),
                            entry.getAttributes().getGroupWrite(), entry.getAttributes().getGroupExecute(),
                            entry.getAttributes().getOtherRead(), entry.getAttributes().getOtherWrite(),
                            entry.getAttributes().getOtherExecute(), entry.getAttributes().getDirectory());
                    try {
                        this.eventListener.fireListEntry(this.currentEntry.name);
                    } finally {
                        this.currentEntry = null;
                    }
                }
            } catch (final Exception ex) {
                CodeUtils.throwOperationFailed(ex, "Operation failed");
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Opening the directory handle shows the server can open the path as a directory; the handle
     * is closed at once and close errors are ignored. Only then is currentDirectory replaced with
     * the server's absolute form, so a failure leaves it unchanged.
     */
    public final void changeDir(String remoteDir) {
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeChangeDir.SFTPClient", this.client);
            final byte[] handle = this.client.openDirectory(this.resolvePath(remoteDir));
            try {
                this.client.closeHandle(handle);
            } catch (final Throwable t) {
            }
            this.currentDirectory = this.client.requestAbsolutePath(this.resolvePath(remoteDir));
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
    }

    public final void makeDir(String remoteName) {
        if (ValueUtils.isNullOrEmpty(remoteName))
            ValueUtils.throwHexError(1048577, "The remote directory is empty");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeMakeDir.SFTPClient", this.client);
            this.client.makeDirectory(this.resolvePath(remoteName), null);
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
    }

    public final void deleteDir(String remoteName) {
        if (ValueUtils.isNullOrEmpty(remoteName))
            ValueUtils.throwHexError(1048577, "The remote directory is empty");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeDeleteDir.SFTPClient", this.client);
            this.client.removeDirectory(this.resolvePath(remoteName));
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
    }

    /**
     * traverseType is converted by CodeUtils.toOperationHandling and set as the client's operation
     * error handling before the request; the setting stays on the client until the next batch call
     * sets it again. mask, deleteMask and reverseMask are forwarded unchanged.
     */
    public final void deleteFiles(String remotePath, int traverseType, String mask, boolean deleteMask, boolean reverseMask) {
        if (ValueUtils.isNullOrEmpty(remotePath))
            ValueUtils.throwHexError(1048577, "The remote path is empty");
        this.checkConnected();
        try {
            this.client.setOperationErrorHandling(CodeUtils.toOperationHandling(traverseType));
            this.fireIntercept(0, "SFTPClient.BeforeDeleteFiles.SFTPClient", this.client);
            this.client.removeFiles(this.resolvePath(remotePath), mask, deleteMask, reverseMask);
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
    }

    /**
     * The local name is used as given; only the remote name is resolved against currentDirectory.
     */
    public final void uploadFile(String localName, String remoteName) {
        if (ValueUtils.isNullOrEmpty(localName))
            ValueUtils.throwHexError(1048577, "Local filename is empty");
        if (ValueUtils.isNullOrEmpty(remoteName))
            ValueUtils.throwHexError(1048577, "The remote filename is empty");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeUploadFile.SFTPClient", this.client);
            this.client.uploadFile(localName, this.resolvePath(remoteName), this.suppressAuxOps);
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Failed to upload the file");
        }
    }

    /**
     * The byte array is wrapped into a memory stream by CodeUtils.toMemoryStream and uploaded from
     * it. An empty remote name is rejected before the connection check.
     */
    public final void uploadBytes(byte[] data, String remoteName) {
        try {
            if (ValueUtils.isNullOrEmpty(remoteName))
                ValueUtils.throwHexError(1048577, "The remote filename is empty");
            this.checkConnected();
            final TElMemoryStream stream = CodeUtils.toMemoryStream(data);
            try {
                this.fireIntercept(0, "SFTPClient.BeforeUploadFile.SFTPClient", this.client);
                this.client.uploadStream(stream, this.resolvePath(remoteName), this.suppressAuxOps);
            } catch (final Exception ex) {
                CodeUtils.throwOperationFailed(ex, "Failed to upload the file");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void uploadStream(InputStream stream, String remoteName) {
        try {
            if (stream == null)
                ValueUtils.throwHexError(1048577, "No local stream has been provided");
            if (ValueUtils.isNullOrEmpty(remoteName))
                ValueUtils.throwHexError(1048577, "The remote filename is empty");
            this.checkConnected();
            TElStream intStream;
            // With no tempPath the input is buffered through a memory stream; with one set, a
            // temporary file stream under that path is used. The wrapper is closed in finally
            // whether or not the upload succeeds.
            if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                intStream = new TElMemoryStream(stream);
            } else {
                intStream = new TElTempFileStream(this.tempPath, stream);
            }
            try {
                this.fireIntercept(0, "SFTPClient.BeforeUploadFile.SFTPClient", this.client);
                this.client.uploadStream(intStream, this.resolvePath(remoteName), this.suppressAuxOps);
            } catch (final Exception ex) {
                CodeUtils.throwOperationFailed(ex, "Failed to upload the file");
            } finally {
                intStream.close();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void uploadFiles(int operationHandling, String localPath, String remoteDir, boolean subDirs) {
        if (ValueUtils.isNullOrEmpty(localPath))
            ValueUtils.throwHexError(1048577, "Local path is empty");
        if (ValueUtils.isNullOrEmpty(remoteDir))
            ValueUtils.throwHexError(1048577, "The remote directory is empty");
        this.checkConnected();
        // Local paths are split with the backslash separator. An existing local file, or a path
        // with a wildcard, is split into folder and mask; any other path is taken as a folder with
        // mask '*'. The resulting folder and mask go to the library together with the batch
        // options.
        this.splitMask(localPath, '\\', SBUtils.fileExists(localPath));
        this.client.setOperationErrorHandling(CodeUtils.toOperationHandling(operationHandling));
        try {
            this.fireIntercept(0, "SFTPClient.BeforeUploadFiles.SFTPClient", this.client);
            this.client.uploadFiles(this.remoteFolder, this.remoteMask, this.resolvePath(remoteDir), this.transferMode, this.copyMode, this.caseSensitive, this.caseConversion, subDirs);
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Failed to upload the files");
        }
    }

    public final void downloadFile(String remoteName, String localName) {
        if (ValueUtils.isNullOrEmpty(remoteName))
            ValueUtils.throwHexError(1048577, "The remote filename is empty");
        if (ValueUtils.isNullOrEmpty(localName))
            ValueUtils.throwHexError(1048577, "Local filename is empty");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeDownloadFile.SFTPClient", this.client);
            this.client.downloadFile(this.resolvePath(remoteName), localName, this.suppressAuxOps);
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Failed to download the file");
        }
    }

    /**
     * Downloads into a memory stream and returns its contents through CodeUtils.readAll; result
     * stays null only if throwOperationFailed returns instead of throwing.
     */
    public final byte[] downloadBytes(String remoteName) {
        try {
            byte[] result = null;
            if (ValueUtils.isNullOrEmpty(remoteName))
                ValueUtils.throwHexError(1048577, "The remote filename is empty");
            this.checkConnected();
            final TElMemoryStream stream = new TElMemoryStream();
            try {
                this.fireIntercept(0, "SFTPClient.BeforeDownloadStream.SFTPClient", this.client);
                this.client.downloadStream(this.resolvePath(remoteName), stream, this.suppressAuxOps);
                result = CodeUtils.readAll(stream);
            } catch (final Exception ex) {
                CodeUtils.throwOperationFailed(ex, "Failed to download the file");
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void downloadStream(OutputStream stream, String remoteName) {
        try {
            if (stream == null)
                ValueUtils.throwHexError(1048577, "No local stream has been provided");
            if (ValueUtils.isNullOrEmpty(remoteName))
                ValueUtils.throwHexError(1048577, "The remote filename is empty");
            this.checkConnected();
            TElStream intStream;
            // Works like uploadStream in reverse: the caller's stream is wrapped in a memory or
            // temporary-file stream depending on tempPath, the download writes into that wrapper,
            // and the wrapper is closed in finally.
            if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                intStream = new TElMemoryStream(null, stream);
            } else {
                intStream = new TElTempFileStream(this.tempPath, stream);
            }
            try {
                this.fireIntercept(0, "SFTPClient.BeforeDownloadStream.SFTPClient", this.client);
                this.client.downloadStream(this.resolvePath(remoteName), intStream, this.suppressAuxOps);
            } catch (final Exception ex) {
                CodeUtils.throwOperationFailed(ex, "Failed to download the file");
            } finally {
                intStream.close();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void downloadFiles(int operationHandling, String remotePath, String localDirectory, boolean subDirs) {
        try {
            if (ValueUtils.isNullOrEmpty(localDirectory))
                ValueUtils.throwHexError(1048577, "Local directory name is empty");
            if (ValueUtils.isNullOrEmpty(remotePath))
                ValueUtils.throwHexError(1048577, "The remote path is empty");
            this.checkConnected();
            this.client.setOperationErrorHandling(CodeUtils.toOperationHandling(operationHandling));
            // mask holds the resolved remote path; it is split only after the server has said
            // whether the path is a directory.
            final String mask = this.resolvePath(remotePath);
            boolean filesOnlyAttributes;
            try {
                final TElSftpFileAttributes attrs = new TElSftpFileAttributes();
                attrs.setIncludedAttributes(1024);
                this.client.requestAttributes(this.resolvePath(remotePath), true, attrs);
                filesOnlyAttributes = !attrs.getDirectory();
            } catch (final EElSFTPError eElSFTPError) {
                if (eElSFTPError.getErrorCode() != 119810 && eElSFTPError.getErrorCode() != 119818)
                    throw eElSFTPError;
                filesOnlyAttributes = false;
            }
            this.splitMask(mask, '/', filesOnlyAttributes);
            try {
                this.fireIntercept(0, "SFTPClient.BeforeDownloadFiles.SFTPClient", this.client);
                this.client.downloadFiles(this.remoteFolder, this.remoteMask, localDirectory, this.transferMode, this.copyMode, this.caseSensitive, this.caseConversion, subDirs);
            } catch (final Exception ex) {
                CodeUtils.throwOperationFailed(ex, "Failed to download the files");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final String getAbsolutePath(String name) {
        if (ValueUtils.isNullOrEmpty(name))
            ValueUtils.throwHexError(1048577, "The remote path is empty");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeAbsolutePath.SFTPClient", this.client);
            return this.client.requestAbsolutePath(this.resolvePath(name));
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
        // Reached only if throwOperationFailed returns without throwing; the false and 0L returns
        // in the methods below follow the same pattern.
        return "";
    }

    public final void deleteFile(String remoteName) {
        if (ValueUtils.isNullOrEmpty(remoteName))
            ValueUtils.throwHexError(1048577, "The remote filename is empty");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeDeleteFile.SFTPClient", this.client);
            this.client.removeFile(this.resolvePath(remoteName));
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
    }

    /**
     * Both names are resolved against currentDirectory, not against the source's folder. Example:
     * with currentDirectory '/home/u', renaming 'sub/a' to 'b' moves '/home/u/sub/a' to
     * '/home/u/b'.
     */
    public final void renameFile(String oldName, String newName) {
        if (SBStrUtils.stringIsEmpty(oldName))
            ValueUtils.throwHexError(1048577, "The source filename is empty");
        if (SBStrUtils.stringIsEmpty(newName))
            ValueUtils.throwHexError(1048577, "The destination filename is not set");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeRenameFile.SFTPClient", this.client);
            this.client.renameFile(this.resolvePath(oldName), this.resolvePath(newName));
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
    }

    public final boolean dirExists(String remoteName) {
        if (ValueUtils.isNullOrEmpty(remoteName))
            ValueUtils.throwHexError(1048577, "The remote directory is empty");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeDirExists.SFTPClient", this.client);
            return this.client.dirExists(this.resolvePath(remoteName));
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
        return false;
    }

    public final boolean fileExists(String remoteName) {
        if (ValueUtils.isNullOrEmpty(remoteName))
            ValueUtils.throwHexError(1048577, "The remote filename is empty");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeFileExists.SFTPClient", this.client);
            return this.client.fileExists(this.resolvePath(remoteName));
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
        return false;
    }

    public final long getFileSize(String remoteName) {
        if (ValueUtils.isNullOrEmpty(remoteName))
            ValueUtils.throwHexError(1048577, "The remote filename is empty");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeGetFileSize.SFTPClient", this.client);
            return this.client.getFileSize(this.resolvePath(remoteName));
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
        return 0L;
    }

    public final byte[] executeCommand(String command) {
        byte[] result = null;
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeExecuteSSHCommand.SFTPClient", this.client);
            // With redirectStdErr true the one-argument call is used and stdErrData keeps its
            // previous value. Otherwise a row array from ValueUtils.resizeByteRows receives the
            // error output, and a copy of its first row becomes stdErrData.
            if (this.redirectStdErr) {
                result = this.client.executeSSHCommand(command);
            } else {
                final byte[][] err = ValueUtils.resizeByteRows((byte[][]) null);
                result = this.client.executeSSHCommand(command, err);
                this.stdErrData = SBBufferUtils.cloneArray(err[0]);
            }
        } catch (final Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
        return result;
    }

    /**
     * Maps option keys to string values. Branches that set numericValue fall through to
     * Long.toString at the end; the others return directly, booleans as 'True' or 'False' and byte
     * arrays as hex. Keys starting with FileHash, AvailableSpace, StatVFS, HomeDir or TempFolder
     * carry a parameter taken out by PropertyKeys.parameterOf and send a request to the server.
     * Unknown keys go to the inherited handler.
     */
    @Override public final String getProperty(final String key) {
        try {
            long numericValue;
            if (ValueUtils.keyEquals(key, "ErrorOrigin")) {
                numericValue = this.errorOrigin;
            } else if (ValueUtils.keyEquals(key, "ErrorSeverity")) {
                numericValue = this.errorSeverity;
            } else if (ValueUtils.keyEquals(key, "CopyMode")) {
                // The numbers for CopyMode and CaseConversion match the ones setProperty accepts,
                // so a value read here can be written back; an unexpected enum value reads as 0.
                if (this.copyMode == TSBFileCopyMode.fcmCopy) {
                    numericValue = 0;
                } else if (this.copyMode == TSBFileCopyMode.fcmCopyAndDeleteImmediate) {
                    numericValue = 1;
                } else if (this.copyMode == TSBFileCopyMode.fcmCopyAndDeleteOnCompletion) {
                    numericValue = 2;
                } else {
                    numericValue = 0;
                }
            } else if (ValueUtils.keyEquals(key, "CaseSensitive")) {
                return this.caseSensitive ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "CaseConversion")) {
                if (this.caseConversion == TSBCaseConversion.sccNone) {
                    numericValue = 0;
                } else if (this.caseConversion == TSBCaseConversion.sccLower) {
                    numericValue = 1;
                } else if (this.caseConversion == TSBCaseConversion.sccUpper) {
                    numericValue = 2;
                } else {
                    numericValue = 0;
                }
            } else if (ValueUtils.keyEquals(key, "RedirectStdErr")) {
                return this.redirectStdErr ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "StdErrData")) {
                return ValueUtils.toHex(this.stdErrData, (this.stdErrData != null) ? this.stdErrData.length : 0);
            } else if (ValueUtils.keyEquals(key, "NewLineConvention")) {
                final byte[] newLineConvention = this.client.getNewLineConvention();
                return ValueUtils.toHex(newLineConvention, (newLineConvention != null) ? newLineConvention.length : 0);
            } else if (ValueUtils.keyEquals(key, "LocalNewLineConvention")) {
                final byte[] localNewLineConvention = this.client.getLocalNewLineConvention();
                return ValueUtils.toHex(localNewLineConvention, (localNewLineConvention != null) ? localNewLineConvention.length : 0);
            } else if (ValueUtils.keyEquals(key, "ASCIIMode")) {
                return this.client.getASCIIMode() ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "SFTPBufferSize")) {
                numericValue = this.client.getSftpBufferSize();
            } else if (ValueUtils.keyEquals(key, "UseUTF8OnV3")) {
                return this.client.getUseUTF8OnV3() ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "LocalCharset")) {
                // LocalCharset always fails, here and in setProperty, with an OperationException
                // of code 0.
                throw new OperationException(0, "Property missing on current platform");
            } else if (ValueUtils.keyEquals(key, "RemoteCharset")) {
                return this.client.getRemoteCharset();
            } else if (ValueUtils.keyEquals(key, "IncomingSpeedLimit")) {
                numericValue = this.client.getIncomingSpeedLimit();
            } else if (ValueUtils.keyEquals(key, "OutgoingSpeedLimit")) {
                numericValue = this.client.getOutgoingSpeedLimit();
            } else if (ValueUtils.keyEquals(key, "KeepAlivePeriod")) {
                numericValue = this.client.getKeepAlivePeriod();
            } else if (ValueUtils.keyEquals(key, "AdjustFileTimes")) {
                return this.client.getAdjustFileTimes() ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "PreserveExistingFileTimes")) {
                return this.client.getPreserveExistingFileTimes() ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "UseTruncateFlagOnUpload")) {
                return this.client.getUseTruncateFlagOnUpload() ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "TreatZeroSizeAsUndefined")) {
                return this.client.getTreatZeroSizeAsUndefined() ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "SFTPServerExecutableLocations")) {
                return this.client.getSFTPServerExecutableLocations().getText();
            } else if (ValueUtils.keyEquals(key, "CommandTimeout")) {
                numericValue = this.client.getCommandTimeout();
            } else if (ValueUtils.keyEquals(key, "TempPath")) {
                return this.tempPath;
            } else if (ValueUtils.keyEquals(key, "DisablePacketFragmentation")) {
                // DisablePacketFragmentation and DefOutboundBlockSize are static fields of SBSftp,
                // so they are shared by every client in the process rather than held per session.
                return SBSftp.G_DisablePacketFragmentation ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "DefOutboundBlockSize")) {
                numericValue = SBSftp.G_DefOutboundBlockSize;
            } else if (ValueUtils.keyEquals(key, "EarlyIdString")) {
                return this.client.getEarlyIdString() ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "SuppressAuxTransferOps")) {
                return this.suppressAuxOps ? "True" : "False";
            } else if (SBStrUtils.stringStartsWith(key, "FileHash")) {
                String stringValue = "";
                final String parameters = PropertyKeys.parameterOf(key);
                if (parameters == null || parameters.length() <= 0) {
                    ValueUtils.throwHexError(1048577, "The remote filename is empty");
                }
                int hashId = 28932;
                if (this.hashAlgorithm != null && this.hashAlgorithm.length() > 0) {
                    hashId = CryptoMappings.hashIdFromName(this.hashAlgorithm);
                }
                final TElSftpCheckFileReply echo = new TElSftpCheckFileReply();
                this.client.requestFileHash(parameters, hashId, echo);
                if (echo.getHashes().getCount() > 0) {
                    stringValue = ValueUtils.toHex(echo.getHashes().getItem(0), (echo.getHashes().getItem(0) != null) ? echo.getHashes().getItem(0).length : 0);
                }
                return stringValue;
            } else if (SBStrUtils.stringStartsWith(key, "AvailableSpace")) {
                // AvailableSpace and StatVFS use the key's parameter as the remote path, '.' when
                // none is given, without resolvePath. The reply fields are joined as 'Name=value'
                // pairs separated by ';' with no trailing separator.
                String text = PropertyKeys.parameterOf(key);
                if (text == null || text.length() == 0) {
                    text = ".";
                }
                final TElSftpSpaceAvailableReply echo2 = new TElSftpSpaceAvailableReply();
                this.client.queryAvailableSpace(text, echo2);
                return "BytesOnDevice=" + Long.toString(echo2.getBytesOnDevice())
                        + ";UnusedBytesOnDevice=" + Long.toString(echo2.getUnusedBytesOnDevice())
                        + ";BytesAvailableToUser=" + Long.toString(echo2.getBytesAvailableToUser())
                        + ";UnusedBytesAvailableToUser=" + Long.toString(echo2.getUnusedBytesAvailableToUser())
                        + ";BytesPerAllocationUnit=" + Integer.toString(echo2.getBytesPerAllocationUnit());
            } else if (SBStrUtils.stringStartsWith(key, "StatVFS")) {
                String text = PropertyKeys.parameterOf(key);
                if (text == null || text.length() == 0) {
                    text = ".";
                }
                final TElSftpStatVFSReply echo3 = new TElSftpStatVFSReply();
                this.client.queryStatVFS(text, echo3);
                return "BSize=" + Long.toString(echo3.getBSize())
                        + ";FRSize=" + Long.toString(echo3.getFRSize())
                        + ";Blocks=" + Long.toString(echo3.getBlocks())
                        + ";BFree=" + Long.toString(echo3.getBFree())
                        + ";BAvail=" + Long.toString(echo3.getBAvail())
                        + ";Files=" + Long.toString(echo3.getFiles())
                        + ";FFree=" + Long.toString(echo3.getFFree())
                        + ";FAvail=" + Long.toString(echo3.getFAvail())
                        + ";FSid=" + Long.toString(echo3.getFSid())
                        + ";Flag=" + Long.toString(echo3.getFlag())
                        + ";Namemax=" + Long.toString(echo3.getNamemax());
            } else if (SBStrUtils.stringStartsWith(key, "HomeDir")) {
                // HomeDir and TempFolder return the first non-empty one of the reply's path and
                // name, and otherwise its long name, which may itself be empty or null.
                final String href = PropertyKeys.parameterOf(key);
                final TElSftpFileInfo homeInfo = new TElSftpFileInfo();
                this.client.queryHomeDirectory(href, homeInfo);
                if (homeInfo.getPath() != null && homeInfo.getPath().length() > 0) {
                    return homeInfo.getPath();
                } else if (homeInfo.getName() != null && homeInfo.getName().length() > 0) {
                    return homeInfo.getName();
                } else {
                    return homeInfo.getLongName();
                }
            } else if (SBStrUtils.stringStartsWith(key, "TempFolder")) {
                final TElSftpFileInfo tempInfo = new TElSftpFileInfo();
                this.client.requestTempFolder(tempInfo);
                if (tempInfo.getPath() != null && tempInfo.getPath().length() > 0) {
                    return tempInfo.getPath();
                } else if (tempInfo.getName() != null && tempInfo.getName().length() > 0) {
                    return tempInfo.getName();
                } else {
                    return tempInfo.getLongName();
                }
            } else if (ValueUtils.keyEquals(key, "HashAlgorithm")) {
                return this.hashAlgorithm;
            } else if (ValueUtils.keyEquals(key, "DefaultTransferBlock")) {
                numericValue = this.client.getDefaultTransferBlock();
            } else if (ValueUtils.keyEquals(key, "KexAlgorithms")) {
                // Each algorithm key asks algorithmConfig for one index of its key-exchange list;
                // AllAlgorithms fills a string list with all entries and returns it as text lines.
                return this.algorithmConfig.getKexInitEntry(0, true);
            } else if (ValueUtils.keyEquals(key, "PublicKeyAlgorithms")) {
                return this.algorithmConfig.getKexInitEntry(1, true);
            } else if (ValueUtils.keyEquals(key, "EncryptionAlgorithms")) {
                return this.algorithmConfig.getKexInitEntry(2, true);
            } else if (ValueUtils.keyEquals(key, "MacAlgorithms")) {
                return this.algorithmConfig.getKexInitEntry(4, true);
            } else if (ValueUtils.keyEquals(key, "CompressionAlgorithms")) {
                return this.algorithmConfig.getKexInitEntry(6, true);
            } else if (ValueUtils.keyEquals(key, "AllAlgorithms")) {
                final TElStringList ps = new TElStringList();
                this.algorithmConfig.fillKexInit(ps, true);
                return ps.getText();
            } else if (ValueUtils.keyEquals(key, "UseStrictKeyExchange")) {
                numericValue = SshCodes.strictKexModeToInt(this.client.getStrictKexMode());
            } else if (ValueUtils.keyEquals(key, "TryPasswordAuth")) {
                return this.tryPasswordAuth ? "True" : "False";
            } else if (ValueUtils.keyEquals(key, "SocketSendBufferSize")) {
                // '-1' is returned when the socket buffer size cannot be read, because any
                // Throwable from the socket getters is swallowed.
                try {
                    return Long.toString(this.client.getInternalSocket().getSendBufferSize());
                } catch (Throwable ignored) {
                }
                return "-1";
            } else if (ValueUtils.keyEquals(key, "SocketRecvBufferSize")) {
                try {
                    return Long.toString(this.client.getInternalSocket().getRecvBufferSize());
                } catch (Throwable ignored) {
                }
                return "-1";
            } else {
                return super.getProperty(key);
            }
            return Long.toString(numericValue);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Counterpart of getProperty for writable keys. Numbers go through parseInt32 and byte arrays
     * through parseByteArray, both of which raise format errors on bad text. Options stored on the
     * client apply only to the current client object and are lost when createClient replaces it.
     */
    @Override public final void setProperty(String key, String value) {
        if (ValueUtils.keyEquals(key, "ErrorOrigin")) {
            // The error callback overwrites these on the next library error, so a written value
            // lasts only until then.
            this.errorOrigin = parseInt32(value);
        } else if (ValueUtils.keyEquals(key, "ErrorSeverity")) {
            this.errorSeverity = parseInt32(value);
        } else if (ValueUtils.keyEquals(key, "CopyMode")) {
            final int mode = parseInt32(value);
            TSBFileCopyMode tFileCopyMode = null;
            if (mode == 0) {
                tFileCopyMode = TSBFileCopyMode.fcmCopy;
            } else if (mode == 1) {
                tFileCopyMode = TSBFileCopyMode.fcmCopyAndDeleteImmediate;
            } else if (mode == 2) {
                tFileCopyMode = TSBFileCopyMode.fcmCopyAndDeleteOnCompletion;
            } else {
                ValueUtils.throwHexError(1048577, "Unsupported copy mode");
            }
            this.copyMode = tFileCopyMode;
        } else if (ValueUtils.keyEquals(key, "CaseSensitive")) {
            this.caseSensitive = BooleanParser.parse(value);
        } else if (ValueUtils.keyEquals(key, "CaseConversion")) {
            final int conversion = parseInt32(value);
            TSBCaseConversion tFileCaseConversion = null;
            if (conversion == 0) {
                tFileCaseConversion = TSBCaseConversion.sccNone;
            } else if (conversion == 1) {
                tFileCaseConversion = TSBCaseConversion.sccLower;
            } else if (conversion == 2) {
                tFileCaseConversion = TSBCaseConversion.sccUpper;
            } else {
                ValueUtils.throwHexError(1048580, "Unsupported case conversion");
            }
            this.caseConversion = tFileCaseConversion;
        } else if (ValueUtils.keyEquals(key, "RedirectStdErr")) {
            this.redirectStdErr = BooleanParser.parse(value);
        } else if (ValueUtils.keyEquals(key, "StdErrData")) {
            // A hex value written here is replaced the next time executeCommand runs with
            // redirectStdErr false.
            this.stdErrData = parseByteArray(value);
        } else if (ValueUtils.keyEquals(key, "NewLineConvention")) {
            this.client.setNewLineConvention(parseByteArray(value));
        } else if (ValueUtils.keyEquals(key, "LocalNewLineConvention")) {
            this.client.setLocalNewLineConvention(parseByteArray(value));
        } else if (ValueUtils.keyEquals(key, "ASCIIMode")) {
            this.client.setASCIIMode(BooleanParser.parse(value));
        } else if (ValueUtils.keyEquals(key, "SFTPBufferSize")) {
            this.client.setSftpBufferSize(parseInt32(value));
        } else if (ValueUtils.keyEquals(key, "UseUTF8OnV3")) {
            this.client.setUseUTF8OnV3(BooleanParser.parse(value));
        } else if (ValueUtils.keyEquals(key, "LocalCharset")) {
            throw new OperationException(0, "Property missing on current platform");
        } else if (ValueUtils.keyEquals(key, "RemoteCharset")) {
            this.client.setRemoteCharset(value);
        } else if (ValueUtils.keyEquals(key, "IncomingSpeedLimit")) {
            this.client.setIncomingSpeedLimit(parseInt32(value));
        } else if (ValueUtils.keyEquals(key, "OutgoingSpeedLimit")) {
            this.client.setOutgoingSpeedLimit(parseInt32(value));
        } else if (ValueUtils.keyEquals(key, "KeepAlivePeriod")) {
            this.client.setKeepAlivePeriod(parseInt32(value));
        } else if (ValueUtils.keyEquals(key, "AdjustFileTimes")) {
            this.client.setAdjustFileTimes(BooleanParser.parse(value));
        } else if (ValueUtils.keyEquals(key, "PreserveExistingFileTimes")) {
            this.client.setPreserveExistingFileTimes(BooleanParser.parse(value));
        } else if (ValueUtils.keyEquals(key, "UseTruncateFlagOnUpload")) {
            this.client.setUseTruncateFlagOnUpload(BooleanParser.parse(value));
        } else if (ValueUtils.keyEquals(key, "TreatZeroSizeAsUndefined")) {
            this.client.setTreatZeroSizeAsUndefined(BooleanParser.parse(value));
        } else if (ValueUtils.keyEquals(key, "SFTPServerExecutableLocations")) {
            this.client.getSFTPServerExecutableLocations().setText(value);
        } else if (ValueUtils.keyEquals(key, "CommandTimeout")) {
            this.client.setCommandTimeout(parseInt32(value));
        } else if (ValueUtils.keyEquals(key, "TempPath")) {
            // Setting an empty string returns stream transfers to memory buffering.
            this.tempPath = value;
        } else if (ValueUtils.keyEquals(key, "DisablePacketFragmentation")) {
            // Writing these changes the static SBSftp fields and so affects every client in the
            // process.
            SBSftp.G_DisablePacketFragmentation = BooleanParser.parse(value);
        } else if (ValueUtils.keyEquals(key, "DefOutboundBlockSize")) {
            SBSftp.G_DefOutboundBlockSize = parseInt32(value);
        } else if (ValueUtils.keyEquals(key, "EarlyIdString")) {
            this.client.setEarlyIdString(BooleanParser.parse(value));
        } else if (ValueUtils.keyEquals(key, "SuppressAuxTransferOps")) {
            this.suppressAuxOps = BooleanParser.parse(value);
        } else if (ValueUtils.keyEquals(key, "HashAlgorithm")) {
            this.hashAlgorithm = value;
        } else if (ValueUtils.keyEquals(key, "DefaultTransferBlock")) {
            this.client.setDefaultTransferBlock(parseInt32(value));
        } else if (ValueUtils.keyEquals(key, "UseStrictKeyExchange")) {
            // 0, 1 and 2 pick the three named modes; every other number, negatives included,
            // selects skmRequire. Example: '7' gives skmRequire.
            final int kexMode = parseInt32(value);
            TSBSSHStrictKexMode tStrictKexMode;
            if (kexMode == 0) {
                tStrictKexMode = TSBSSHStrictKexMode.skmUnaware;
            } else if (kexMode == 1) {
                tStrictKexMode = TSBSSHStrictKexMode.skmTry;
            } else if (kexMode == 2) {
                tStrictKexMode = TSBSSHStrictKexMode.skmTryOrUseUnaffectedAlgs;
            } else {
                tStrictKexMode = TSBSSHStrictKexMode.skmRequire;
            }
            this.client.setStrictKexMode(tStrictKexMode);
        } else if (ValueUtils.keyEquals(key, "TryPasswordAuth")) {
            this.tryPasswordAuth = BooleanParser.parse(value);
        } else if (ValueUtils.keyEquals(key, "SocketSendBufferSize")) {
            // Failures while tuning the socket buffers are ignored.
            try {
                final TElSocket tElSocket = this.client.getInternalSocket();
                tElSocket.setSendBufferSize(parseInt32(value));
            } catch (Throwable ignored) {
            }
        } else if (ValueUtils.keyEquals(key, "SocketRecvBufferSize")) {
            try {
                final TElSocket tElSocket = this.client.getInternalSocket();
                tElSocket.setRecvBufferSize(parseInt32(value));
            } catch (Throwable ignored) {
            }
        } else {
            super.setProperty(key, value);
        }
    }

    /**
     * Parses as a 64-bit number and keeps the low 32 bits, so out-of-range input wraps instead of
     * failing. Example: '4294967297' becomes 1. A parse failure reports the offending text through
     * throwFormatError, and 0 is returned only if that call returns.
     */
    private static int parseInt32(String value) {
        final long parsed;
        try {
            parsed = ValueUtils.parseInt64(value);
        } catch (Throwable e) {
            ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
            return 0;
        }
        return (int) parsed;
    }

    /**
     * Hex text is decoded by ValueUtils.hexToBytes; any failure becomes a format error that quotes
     * the input.
     */
    private static byte[] parseByteArray(String value) {
        try {
            return ValueUtils.hexToBytes(value);
        } catch (Throwable e) {
            ValueUtils.throwFormatError("Invalid Byte Array value [%s]", new Object[]{value});
            return null;
        }
    }

    /**
     * Only 'RenegotiateCiphers' does anything, and it needs an active session; every other key is
     * ignored, and each call returns an empty string.
     */
    @Override public final String runAction(final String key, final NameValuePairList parameters) {
        if (ValueUtils.keyEquals(key, "RenegotiateCiphers")) {
            if (!this.client.getActive()) {
                ValueUtils.throwError("Cannot renegotiate: the session is not active");
            }
            this.client.renegotiateCiphers();
        }
        return "";
    }

    public final void enableAutoAdjust(boolean enabled) {
        this.client.setAutoAdjustTransferBlock(true);
    }

    public final void disableUtf8(boolean disabled) {
        this.client.setUseUTF8(false);
    }

    public final void switchAuthAttempts(int value) {
        this.client.setAuthAttempts(1);
    }

    public final void disableForceCompression(boolean disabled) {
        this.client.setForceCompression(false);
    }

    public final void clearUsername(String unused) {
        this.client.setUsername("");
    }

    public final void clearPassword(String unused) {
        this.client.setPassword("");
    }

    /**
     * After this, key validation loads no trusted keys, and a listener's answer 2 accepts the key
     * without saving it.
     */
    public final void clearTrustedKeysPath(String unused) {
        this.knownHostsPath = "";
    }

    public final void setMinVersion(int unused) {
        this.minVersion = 0;
    }

    public final void resetMaxVersion(int unused) {
        this.maxVersion = 6;
    }

    public final void setUploadBlockSize(int unused) {
        this.client.setUploadBlockSize(32256);
    }

    public final void setDownloadBlockSize(int unused) {
        this.client.setDownloadBlockSize(65536);
    }

    public final void setPipelineLength(int unused) {
        this.client.setPipelineLength(32);
    }

    /**
     * Maps 0 to 6 onto the library's transfer modes used by uploadFiles and downloadFiles; any
     * other number goes to throwHexError with 'Unsupported transfer mode'.
     */
    public final void setTransferMode(int value) {
        TSBFileTransferMode mode = null;
        switch (value) {
            case 0:
                mode = TSBFileTransferMode.ftmOverwrite;
                break;
            case 1:
                mode = TSBFileTransferMode.ftmSkip;
                break;
            case 2:
                mode = TSBFileTransferMode.ftmAppendToEnd;
                break;
            case 3:
                mode = TSBFileTransferMode.ftmResume;
                break;
            case 4:
                mode = TSBFileTransferMode.ftmOverwriteIfDiffSize;
                break;
            case 5:
                mode = TSBFileTransferMode.ftmSaveWithNewName;
                break;
            case 6:
                mode = TSBFileTransferMode.ftmRenameExistingTarget;
                break;
            default:
                ValueUtils.throwHexError(1048577, "Unsupported transfer mode");
                break;
        }
        this.transferMode = mode;
    }

    /**
     * Both the link path and the target are resolved against currentDirectory before the request,
     * so a relative target is sent as a path under the current directory.
     */
    public final void createLink(String link, String target, boolean hardLink) {
        if (SBStrUtils.stringIsEmpty(link))
            ValueUtils.throwHexError(1048577, "The link path is empty");
        if (SBStrUtils.stringIsEmpty(target))
            ValueUtils.throwHexError(1048577, "The target path is empty");
        this.checkConnected();
        try {
            this.fireIntercept(0, "SFTPClient.BeforeCreateLink.SFTPClient", this.client);
            if (hardLink) {
                this.client.createHardLink(this.resolvePath(link), this.resolvePath(target));
            } else {
                this.client.createSymLink(this.resolvePath(link), this.resolvePath(target));
            }
        } catch (Exception ex) {
            CodeUtils.throwOperationFailed(ex, "Operation failed");
        }
    }

    /**
     * Forwards the library's authentication-success notification; nothing is recorded locally.
     */
    @Override public final void tNotifyEventCallback(EventSender sender) {
        if (this.eventListener != null)
            this.eventListener.fireAuthSucceeded();
    }

    /**
     * Error closes are reported as 0 and normal closes as 1; other close reasons, and a null
     * reason, are not forwarded.
     */
    @Override public final void tsbCloseConnectionEventCallback(final EventSender sender, final TSBCloseReason closeReason) {
        if (this.eventListener != null && closeReason != null) {
            int i;
            if (closeReason == TSBCloseReason.crError) {
                i = 0;
            } else if (closeReason == TSBCloseReason.crClose) {
                i = 1;
            } else {
                return;
            }
            this.eventListener.fireDisconnect(i);
        }
    }

    /**
     * Origin and severity are stored even when no listener is set, so they can be read later
     * through getProperty. The listener gets the library's error code with a fixed message.
     */
    @Override public final void tsbErrorEventCallback(final EventSender sender, final int errorCode, final boolean fatal, final boolean remote) {
        if (fatal)
            this.errorSeverity = 2;
        else
            this.errorSeverity = 1;
        if (remote)
            this.errorOrigin = 1;
        else
            this.errorOrigin = 0;
        if (this.eventListener != null)
            this.eventListener.fireError(errorCode, "SFTP protocol error");
    }

    /**
     * The cancel flag is boxed into a one-element array for the listener and copied back
     * afterwards, so the listener's choice reaches the library's flag.
     */
    @Override public final void tsbProgressEventCallback(final EventSender sender, final long progressTotal, final long progressCurrent, final TSBBoolean cancel) {
        if (this.eventListener != null) {
            final boolean[] boolValue = {cancel.value};
            this.eventListener.fireProgress(progressTotal, progressCurrent, boolValue);
            cancel.value = ValueUtils.unpackBoolRef(boolValue);
        }
    }

    /**
     * Statuses 1 and 2 pass the sending client's internal socket to fireIntercept under two
     * different tags; other statuses are ignored. The sender is cast to the library client type.
     */
    @Override public final void tsbSocketStatusEventCallback(final EventSender sender, final int newStatus, final String message) {
        switch (newStatus) {
            case 1: {
                this.fireIntercept(0, "SFTPClient.SocketStateChanged.Socket", ((TElSimpleSFTPClient) ((sender instanceof TElSimpleSFTPClient) ? sender : null)).getInternalSocket());
                break;
            }
            case 2: {
                this.fireIntercept(0, "SFTPClient.SocketInitialized.Socket", ((TElSimpleSFTPClient) ((sender instanceof TElSimpleSFTPClient) ? sender : null)).getInternalSocket());
                break;
            }
        }
    }

    /**
     * The replacement file name and the cancel flag are boxed for the listener and copied back,
     * which lets the listener supply a new name or stop.
     */
    @Override public final void tsbSftpFileNameChangeNeededEventCallback(final EventSender sender, final TSBString actualFile, final TSBBoolean cancel) {
        if (this.eventListener != null) {
            final String[] stringValue = {actualFile.value};
            final boolean[] boolValue = {cancel.value};
            this.eventListener.fireFileNameChangeNeeded(stringValue, boolValue);
            actualFile.value = ValueUtils.unpackStringRef(stringValue);
            cancel.value = ValueUtils.unpackBoolRef(boolValue);
        }
    }

    /**
     * Operations are numbered for the listener as 0 download, 1 upload, 2 delete and 3 make
     * directory. Any other or null operation raises an error, but only when a listener is set.
     * Skip and Cancel are copied back into the library's parameters.
     */
    @Override public final void tsbSftpFileOperationEventCallback(final EventSender sender, final TSBSftpFileOperation operation, final String name, final String actualFile, final TElFileOperationEventParams eventParams) {
        if (this.eventListener != null) {
            final boolean[] skip = {eventParams.Skip};
            final boolean[] cancel = {eventParams.Cancel};
            int i = 0;
            if (operation != null) {
                if (operation == TSBSftpFileOperation.sfoDownloadFile) {
                    i = 0;
                } else if (operation == TSBSftpFileOperation.sfoUploadFile) {
                    i = 1;
                } else if (operation == TSBSftpFileOperation.sfoDeleteFile) {
                    i = 2;
                } else if (operation == TSBSftpFileOperation.sfoMakeDir) {
                    i = 3;
                } else {
                    ValueUtils.throwHexError(31457281, "Unsupported file operation");
                }
            } else {
                ValueUtils.throwHexError(31457281, "Unsupported file operation");
            }
            this.eventListener.fireFileOperation(i, name, actualFile, skip, cancel);
            eventParams.Skip = ValueUtils.unpackBoolRef(skip);
            eventParams.Cancel = ValueUtils.unpackBoolRef(cancel);
        }
    }

    /**
     * Uses the same 0 to 3 numbering as the file-operation callback, passes the result code and
     * error message through, and copies cancel back.
     */
    @Override public final void tsbSftpFileOperationResultEventCallback(final EventSender sender, final TSBSftpFileOperation operation, final String name, final String actualFile, final int result, final String errorMessage, final TSBBoolean cancel) {
        if (this.eventListener != null) {
            final boolean[] boolValue = {cancel.value};
            int i = 0;
            if (operation != null) {
                if (operation == TSBSftpFileOperation.sfoDownloadFile) {
                    i = 0;
                } else if (operation == TSBSftpFileOperation.sfoUploadFile) {
                    i = 1;
                } else if (operation == TSBSftpFileOperation.sfoDeleteFile) {
                    i = 2;
                } else if (operation == TSBSftpFileOperation.sfoMakeDir) {
                    i = 3;
                } else {
                    ValueUtils.throwHexError(31457281, "Unsupported file operation");
                }
            } else {
                ValueUtils.throwHexError(31457281, "Unsupported file operation");
            }
            this.eventListener.fireFileOperationResult(i, name, actualFile, result, errorMessage, boolValue);
            cancel.value = ValueUtils.unpackBoolRef(boolValue);
        }
    }

    /**
     * For type 2 with a client key present, the key's algorithm name, SHA-256 fingerprint and bit
     * count are recorded in connectionInfo before any listener is told. Types 1, 2, 4, 8, 16 and
     * 128 are forwarded unchanged; any other type raises an error when a listener is set.
     */
    @Override public final void tsshAuthenticationAttemptEventCallback(final EventSender sender, final int authenticationType, final EventSender attemptSender) {
        if (authenticationType == 2 && this.clientKeyHolder != null) {
            this.connectionInfo.clientKeyAlgorithm = SshCodes.keyTypeName(this.clientKeyHolder.key.getAlgorithm());
            this.connectionInfo.clientKeyFingerprint = this.clientKeyHolder.key.getFingerprintSHA256String();
            this.connectionInfo.clientKeyBits = this.clientKeyHolder.key.getBits();
        }
        final SftpEventListener eventListener = this.eventListener;
        if (eventListener != null) {
            switch (authenticationType) {
                case 1: {
                    eventListener.fireAuthAttempt(1);
                    break;
                }
                case 2: {
                    eventListener.fireAuthAttempt(2);
                    break;
                }
                case 4: {
                    eventListener.fireAuthAttempt(4);
                    break;
                }
                case 8: {
                    eventListener.fireAuthAttempt(8);
                    break;
                }
                case 16: {
                    eventListener.fireAuthAttempt(16);
                    break;
                }
                case 128: {
                    eventListener.fireAuthAttempt(128);
                    break;
                }
                default: {
                    ValueUtils.throwHexError(31457282, "Invalid authentication type: " + Integer.toString(authenticationType));
                    break;
                }
            }
        }
    }

    @Override public final void tsshAuthenticationFailedEventCallback(final EventSender sender, final int failureType) {
        if (this.eventListener != null)
            this.eventListener.fireAuthFailed(failureType);
    }

    /**
     * Copies the negotiated algorithm names into connectionInfo, using the numeric ids the client
     * reports as indexes into the SSH constant string and key-length tables; kexBits is always set
     * to 0.
     */
    @Override public final void tsshAuthenticationStartEventCallback(final EventSender sender, final int authenticationType) {
        final SshConnectionInfoData f = this.connectionInfo;
        final short encryptionAlgorithmClientToServer = (short) this.client.getEncryptionAlgorithmClientToServer();
        f.cipherServerToClient = SBSSHConstants.SSH2CipherStrings[encryptionAlgorithmClientToServer];
        this.connectionInfo.keyBitsServerToClient = SBSSHConstants.SSH2CipherKeyLengths[this.client.getEncryptionAlgorithmClientToServer()];
        final SshConnectionInfoData f2 = this.connectionInfo;
        final short encryptionAlgorithmServerToClient = (short) this.client.getEncryptionAlgorithmServerToClient();
        f2.cipherClientToServer = SBSSHConstants.SSH2CipherStrings[encryptionAlgorithmServerToClient];
        this.connectionInfo.keyBitsClientToServer = SBSSHConstants.SSH2CipherKeyLengths[this.client.getEncryptionAlgorithmServerToClient()];
        final SshConnectionInfoData f3 = this.connectionInfo;
        final short macAlgorithmClientToServer = (short) this.client.getMacAlgorithmClientToServer();
        f3.macServerToClient = SBSSHConstants.SSH2MacStrings[macAlgorithmClientToServer];
        final SshConnectionInfoData f4 = this.connectionInfo;
        final short macAlgorithmServerToClient = (short) this.client.getMacAlgorithmServerToClient();
        f4.macClientToServer = SBSSHConstants.SSH2MacStrings[macAlgorithmServerToClient];
        final SshConnectionInfoData f5 = this.connectionInfo;
        final short compressionAlgorithmClientToServer = (short) this.client.getCompressionAlgorithmClientToServer();
        f5.compressionServerToClient = SBSSHConstants.SSH2CompStrings[compressionAlgorithmClientToServer];
        final SshConnectionInfoData f6 = this.connectionInfo;
        final short compressionAlgorithmServerToClient = (short) this.client.getCompressionAlgorithmServerToClient();
        f6.compressionClientToServer = SBSSHConstants.SSH2CompStrings[compressionAlgorithmServerToClient];
        final SshConnectionInfoData f7 = this.connectionInfo;
        final short kexAlgorithm = (short) this.client.getKexAlgorithm();
        f7.kexAlgorithm = SBSSHConstants.SSH2KexStrings[kexAlgorithm];
        final SshConnectionInfoData f8 = this.connectionInfo;
        f8.kexBits = 0;
        final short publicKeyAlgorithm = (short) this.client.getPublicKeyAlgorithm();
        f8.publicKeyAlgorithm = SBSSHConstants.SSH2PublicStrings[publicKeyAlgorithm];
    }

    /**
     * Banner text and language tag are passed on as raw bytes, undecoded.
     */
    @Override public final void tsshBannerEventCallback(final EventSender sender, final byte[] message, final byte[] languageTag) {
        if (this.eventListener != null)
            this.eventListener.fireBanner(message, languageTag);
    }

    /**
     * Stores the received key-exchange lists as text lines in connectionInfo, together with the
     * software name the client reports for the server, saved in the clientSoftwareName field.
     */
    @Override public final void tsshKexInitReceivedEventCallback(final EventSender sender, final TElStringList kexString) {
        this.connectionInfo.kexLines = kexString.getText();
        this.connectionInfo.clientSoftwareName = this.client.getServerSoftwareName();
    }

    /**
     * Decides whether to trust the server key. The key is rejected by default. It is accepted when
     * it matches a key from knownHostsPath by algorithm and SHA-1 fingerprint, or when the
     * listener answers 1 or 2 for an unknown key. Without a listener, an unknown key is always
     * rejected.
     */
    @Override public final void tsshKeyValidateEventCallback(final EventSender sender, final TElSSHKey serverKey, final TSBBoolean accept) {
        try {
            accept.value = false;
            if (this.serverKeyHolder == null)
                this.serverKeyHolder = new KeyHolder();
            this.serverKeyHolder.assign(serverKey);
            this.connectionInfo.serverKeyFingerprint = serverKey.getFingerprintSHA256String();
            this.connectionInfo.serverKeyBits = serverKey.getBits();
            final TElSSHMemoryKeyStorage tElSSHMemoryKeyStorage = new TElSSHMemoryKeyStorage();
            // An unset or missing known-hosts file means no key is trusted in advance, while a
            // file that exists but cannot be loaded aborts validation with an error.
            if (!ValueUtils.isNullOrEmpty(this.knownHostsPath) && SBUtils.fileExists(this.knownHostsPath)) {
                try {
                    tElSSHMemoryKeyStorage.loadPublic(this.knownHostsPath);
                } catch (Exception ex) {
                    ValueUtils.throwHexError(34603009, "Failed to loaded the trusted keys");
                }
            }
            int m = 0;
            for (int i = 0, count = tElSSHMemoryKeyStorage.getCount(); i < count; ++i) {
                if (tElSSHMemoryKeyStorage.getKey(i).getAlgorithm() == serverKey.getAlgorithm() &&
                        SBStrUtils.stringEquals(tElSSHMemoryKeyStorage.getKey(i).getFingerprintSHA1String(), serverKey.getFingerprintSHA1String())) {
                    if (this.eventListener != null)
                        this.eventListener.fireKnownKeyReceived(SshCodes.keyTypeName(serverKey.getAlgorithm()),
                                serverKey.getBits(), serverKey.getFingerprintSHA256String());
                    m = 1;
                    break;
                }
            }
            if (m == 0 && this.eventListener != null) {
                // The listener starts with 1 when algorithmConfig.flagS is set and 3 otherwise,
                // and may change it. 1 accepts for this session only. 2 accepts and, when
                // knownHostsPath is set, appends the key with an empty comment and saves the file.
                // Any other value rejects. Example: flagS false and a listener that leaves the
                // value alone rejects the key.
                final int[] verifResult = {this.algorithmConfig.flagS ? 1 : 3};
                this.eventListener.fireUnknownKeyReceived(SshCodes.keyTypeName(serverKey.getAlgorithm()),
                        serverKey.getBits(), serverKey.getFingerprintSHA256String(), verifResult);
                switch (ValueUtils.unpackIntRef(verifResult)) {
                    case 1: {
                        m = 1;
                        break;
                    }
                    case 2: {
                        m = 1;
                        if (ValueUtils.isNullOrEmpty(this.knownHostsPath)) {
                            break;
                        }
                        tElSSHMemoryKeyStorage.add(serverKey);
                        tElSSHMemoryKeyStorage.getKey(tElSSHMemoryKeyStorage.getCount() - 1).setComment("");
                        tElSSHMemoryKeyStorage.savePublic(this.knownHostsPath);
                        break;
                    }
                }
            }
            if (m != 0)
                accept.value = true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The new password and the cancel flag are boxed for the listener and copied back, so the
     * listener's answer reaches the library.
     */
    @Override public final void tsshPasswordChangeRequestEventCallback(final EventSender sender, final String prompt, final TSBString newPassword, final TSBBoolean cancel) {
        if (this.eventListener != null) {
            final String[] stringValue = {newPassword.value};
            final boolean[] boolValue = {cancel.value};
            this.eventListener.firePasswordChangeRequest(prompt, stringValue, boolValue);
            newPassword.value = ValueUtils.unpackStringRef(stringValue);
            cancel.value = ValueUtils.unpackBoolRef(boolValue);
        }
    }

    /**
     * With a listener set, the requested key is first assigned into clientKeyHolder, so the
     * listener can reach it through the holder. After the listener returns, the holder key's copy
     * method is called with a box holding privateKey, and the cancel flag is copied back. Without
     * a listener nothing changes.
     */
    @Override public final void tsshPrivateKeyNeededEventCallback(final EventSender sender, final TElSSHKey privateKey, final TSBBoolean cancel) {
        final SftpEventListener eventListener = this.eventListener;
        if (eventListener != null) {
            final boolean[] boolValue = {cancel.value};
            if (this.clientKeyHolder == null)
                this.clientKeyHolder = new KeyHolder();
            this.clientKeyHolder.assign(privateKey);
            eventListener.firePrivateKeyNeeded(boolValue);
            final TSBObject v1 = new TSBObject();
            v1.value = privateKey;
            this.clientKeyHolder.key.copy(v1);
            final Object value = v1.value;
            if (value instanceof TElSSHKey) {
                final TElSSHKey value2 = (TElSSHKey) value;
            }
            cancel.value = ValueUtils.unpackBoolRef(boolValue);
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Unchecked generic casts are erased, so this cast never fails and the original throwable
        // is thrown as is. The RuntimeException return type lets callers write 'throw
        // sneakyThrow(t)', so the compiler sees that every path ends.
        throw (T) thrown;
    }
}
