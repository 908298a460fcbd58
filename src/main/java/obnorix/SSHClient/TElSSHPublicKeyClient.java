/*
 * Implements the client side of a public-key management subsystem carried over an SSH tunnel. It
 * sends length-prefixed add, remove, list and listattributes requests, rebuilds the replies and
 * reports them through events. setTunnel hooks the tunnel's open, close and error events. When the
 * tunnel opens, handleTunnelOpen hooks the connection's data events and sends the version request.
 * Incoming bytes collect in FInBuffer; analyzeBuffer cuts complete packets out of it and
 * parseOnTransportLayer dispatches each by its command name. The version reply sets
 * FActualVersion, which shapes later encodings, and FProcessingRequest allows one outstanding
 * request at a time.
 */
package obnorix.SSHClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.EElSSHPublicKeyError;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHPublicKeyAttributes;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;
import obnorix.SSHCommon.TSBSSHPublicKeyAttributeEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyErrorEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyPublicKeyEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyStatusEvent;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

public class TElSSHPublicKeyClient extends TSBBaseObject {
    /**
     * Each packet begins with an SSH string naming the command: a 4-byte length, then the text.
     * The rest is copied into its own array for the parser. For example, "status" puts the body at
     * offset 4 + 6 = 10 and makes the body dataLen - 10 bytes. Any unrecognised command is
     * answered with a status of reason 8.
     */
    public final void parseOnTransportLayer(byte[] data, int dataLen) {
        byte[] packet = new byte[0];
        try {
            String cmd = SBSSHUtils.readString(data, 0, dataLen);
            int ofs = 4;
            if (cmd != null) 
                ofs += ((java.lang.String) cmd).length();
            int packetLen = dataLen - ofs;

            packet = (byte[])ArrayHelper.resize(packet, new byte[packetLen], false, true);
            SBUtils.sbMove(data, ofs, packet, 0, packetLen);

            if (ArrayHelper.compareStrings(cmd, "version") == 0)
                this.parseVersion(packet, packetLen);
            else if (cmd.equals("status"))
                this.parseStatus(packet, packetLen);
            else if (cmd.equals("publickey"))
                this.parsePublicKey(packet, packetLen);
            else if (cmd.equals("attribute"))
                this.parseAttribute(packet, packetLen);
            else
                this.sendStatus(8, "", "");
        }
        finally {
            // The copied body is released here even when a parser throws.
            SBUtils.releaseArray(new  byte[][]{packet});
        }

    }

    /**
     * Negotiated version, the lower of the local and remote versions; it stays at the int default
     * of 0 until parseVersion runs, so request encodings depend on the version reply arriving
     * first.
     */
    int FActualVersion;
    /**
     * Count of valid bytes at the front of FInBuffer; analyzeBuffer lowers it as it consumes
     * packets and shifts the remainder down.
     */
    int FInBufferIndex;
    TElSubsystemSSHTunnel FTunnel;
    TElSSHTunnelConnection FTunnelConnection;
    TNotifyEvent FOnOpenConnection = new TNotifyEvent();
    TNotifyEvent FOnCloseConnection = new TNotifyEvent();
    TSBSSHPublicKeyErrorEvent FOnError = new TSBSSHPublicKeyErrorEvent();
    TSBSSHPublicKeyStatusEvent FOnStatus = new TSBSSHPublicKeyStatusEvent();
    TSBSSHPublicKeyPublicKeyEvent FOnPublicKey = new TSBSSHPublicKeyPublicKeyEvent();
    TSBSSHPublicKeyAttributeEvent FOnAttribute = new TSBSSHPublicKeyAttributeEvent();
    /**
     * Upper bound on a packet's declared length and the size of FInBuffer.
     */
    int FPubKeyBufferSize;
    byte[] FOutBuffer;
    byte[] FInBuffer;
    /**
     * Stays at -1 until a version reply is parsed.
     */
    int FRemoteVersion;
    int FLocalVersion;
    boolean FActive;
    /**
     * Busy flag shared by every request method. Sending a request or status sets it, and only
     * parseStatus and parseVersion clear it.
     */
    boolean FProcessingRequest;
    String FSubsystem;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElSSHPublicKeyClient() {
        // Both buffers start at 16384 bytes. Only the first 4 bytes of FOutBuffer are ever
        // written, as the length header in sendOnTransportLayer.
        FPubKeyBufferSize = 16384;
        FOutBuffer = (byte[])ArrayHelper.resize(FOutBuffer, new byte[16384], false, true);
        FInBuffer = (byte[])ArrayHelper.resize(FInBuffer, new byte[FPubKeyBufferSize], false, true);
        FRemoteVersion = -1;
        // The local version offered in negotiation. sendVersion writes the literal 2, not this
        // field.
        FLocalVersion = 2;
        FActive = false;
        FProcessingRequest = false;
        FSubsystem = "publickey";

    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            // The one-element array lets releaseArray replace the reference, and the result is
            // written back into the field; the same pattern repeats for FInBuffer and FSubsystem.
            byte[][] outBufferRef = new  byte[][]{FOutBuffer};
            SBUtils.releaseArray(outBufferRef);
            FOutBuffer = outBufferRef[0];
        }

        {
            byte[][] inBufferRef = new  byte[][]{FInBuffer};
            SBUtils.releaseArray(inBufferRef);
            FInBuffer = inBufferRef[0];
        }

        {
            String[] subsystemRef = new  String[]{FSubsystem};
            SBUtils.releaseString(subsystemRef);
            FSubsystem = subsystemRef[0];
        }

        super.Destroy();
    }

    /**
     * Builds an "add" request from the key's public blob. It is rejected while another request is
     * outstanding.
     */
    public final void add(TElSSHKey nativeKey, TElSSHPublicKeyAttributes attrs, boolean mandatory) {
        TSBString pubKeyAlg = new TSBString();
        TSBInteger pubKeySize = new TSBInteger();
        byte[] paramsBlob = new byte[0];
        byte[] pubKeyBlob = new byte[0];
        byte[] algsBlob = new byte[0];

        if (FProcessingRequest) 
            throw new EElSSHPublicKeyError("Component is busy");
        try {
            // The parameter block depends on the version. Below version 2 it is empty. Without
            // attributes it is the mandatory boolean plus a zero count. Otherwise it is the
            // boolean, a uint32 count, and for each attribute its name string, value string and
            // mandatory boolean.
            if (FActualVersion < 2) 
                paramsBlob = new byte[0];
            else
            if (attrs == null) 
                paramsBlob = SBUtils.sbConcatArrays(SBSSHUtils.writeBoolean(mandatory), SBUtils.getBytes32(0));
            else
            {
                paramsBlob = SBUtils.sbConcatArrays(SBSSHUtils.writeBoolean(mandatory), SBUtils.getBytes32(((TElSSHPublicKeyAttributes) attrs).getCount()));
                int i;
                int lastIndex = ((TElSSHPublicKeyAttributes) attrs).getCount() - 1;
                if (lastIndex >= 0)
                    for (i = 0; i <= lastIndex; i++) 
                        paramsBlob = SBUtils.sbConcatMultipleArrays(new  byte[][]{paramsBlob, SBSSHUtils.writeString(SBUtils.bytesOfString(((TElSSHPublicKeyAttributes) attrs).getAttrName(i)), false), SBSSHUtils.writeString(SBUtils.bytesOfString(((TElSSHPublicKeyAttributes) attrs).getAttrValue(i)), false), SBSSHUtils.writeBoolean(((TElSSHPublicKeyAttributes) attrs).getAttrMandatory(i))});

            }

            (TSBInteger.assign(0)).fpcDeepCopy(pubKeySize);
            ((TElSSHKey) nativeKey).savePublicKeyToBlob(pubKeyAlg, pubKeyBlob, 0, pubKeySize);
            // The first save, with an empty blob, fills pubKeySize, which sizes the buffer for the
            // second save that produces the real blob and result code.
            pubKeyBlob = (byte[])ArrayHelper.resize(pubKeyBlob, new byte[TSBInteger.assign(pubKeySize)], false, true);
            if (((TElSSHKey) nativeKey).savePublicKeyToBlob(pubKeyAlg, pubKeyBlob, 0, pubKeySize) != 0) {
                String errorMessage = "Invalid public key";
                throw new EElSSHPublicKeyError(errorMessage);
            }

            // Trims the blob to the size reported by the successful save.
            pubKeyBlob = (byte[])ArrayHelper.resize(pubKeyBlob, new byte[TSBInteger.assign(pubKeySize)], false, true);
            // Only version 1 inserts an extra empty string before the algorithm name; other
            // versions insert nothing there.
            if (FActualVersion != 1) 
                algsBlob = SBUtils.emptyArray();
            else
                algsBlob = SBSSHUtils.writeString(SBUtils.emptyArray(), false);
            // The busy flag is set only after all validation has passed, so a thrown "Invalid
            // public key" leaves the component free for another request.
            FProcessingRequest = true;
            sendOnTransportLayer(SBUtils.sbConcatMultipleArrays(new  byte[][]{SBSSHUtils.writeString(SBUtils.bytesOfString("add"), false), algsBlob, SBSSHUtils.writeString(SBUtils.bytesOfString(TSBString.assign(pubKeyAlg)), false), SBSSHUtils.writeString(pubKeyBlob, false), paramsBlob}));

        }
        finally {
            SBUtils.releaseArray(new  byte[][]{paramsBlob});
            SBUtils.releaseArray(new  byte[][]{pubKeyBlob});
            SBUtils.releaseArray(new  byte[][]{algsBlob});
        }

    }

    /**
     * Reads each packet's 4-byte big-endian length and handles the packet once all its bytes have
     * arrived.
     */
    public final void analyzeBuffer() {
        byte[] packet = new byte[0];
        int packetLen;
        while (true) {
            if ((FInBufferIndex) < 4)
                return;

            // big-endian length prefix
            packetLen = (FInBuffer[0] & 0xff) << 24 | (FInBuffer[1] & 0xff) << 16 | (FInBuffer[2] & 0xff) << 8 | FInBuffer[3] & 0xff;
            // Unsigned comparison via the sign-bit flip: a declared length above 16384, including
            // any value with its top bit set, ends the loop and drops the connection.
            if ((FPubKeyBufferSize ^ 0x80000000) < (packetLen ^ 0x80000000))
                break;

            // Also unsigned: if fewer than packetLen body bytes are buffered, it waits for more
            // data. For example, 10 buffered bytes with packetLen 20 gives 6 < 20, so it returns.
            if ((FInBufferIndex - 4 ^ 0x80000000) < (packetLen ^ 0x80000000))
                return;

            packet = (byte[])ArrayHelper.resize(packet, new byte[packetLen], false, true);
            SBUtils.sbMove(FInBuffer, 4, packet, 0, packetLen);

            parseOnTransportLayer(packet, packetLen);

            // Shifts any bytes after this packet to the front of the buffer so the next length
            // prefix is at index 0. Parsing runs before the shift, so a handler that sends a
            // request does not disturb the pending input.
            SBUtils.sbMove(FInBuffer, 4 + packetLen, FInBuffer, 0, FInBufferIndex - packetLen - 4);

            {
                byte[][] packetRef = new  byte[][]{packet};
                SBUtils.releaseArray(packetRef);
                packet = packetRef[0];
            }
            FInBufferIndex -= packetLen + 4;

        }

        // Reached only from the oversize break: error 6 is reported, close handlers fire, and the
        // tunnel connection is closed.
        this.doError(6, "Invalid Packet");
        this.doCloseConnection();
        FTunnelConnection.close(false);
    }

    /**
     * Clears the active flag before notifying, so a close handler already sees getActive() as
     * false.
     */
    public final void doCloseConnection() {
        FActive = false;
        if (FOnCloseConnection.method.method != null) 
            ((TNotifyEvent) FOnCloseConnection).invoke(this);
    }

    public final void doError(int code, String message) {
        if (FOnError.method.method != null) 
            ((TSBSSHPublicKeyErrorEvent) FOnError).invoke(this, code, message);
    }

    public final void doOpenConnection() {
        FActive = true;
        if (FOnOpenConnection.method.method != null) 
            ((TNotifyEvent) FOnOpenConnection).invoke(this);
    }

    /**
     * Copies exactly dataLen bytes because sendData takes a whole array; this lets
     * sendOnTransportLayer send just the 4 header bytes of FOutBuffer.
     */
    public final void doSend(byte[] data, int dataLen) {
        byte[] rData = new byte[0];
        rData = (byte[])ArrayHelper.resize(rData, new byte[dataLen], false, true);
        SBUtils.sbMove(data, 0, rData, 0, dataLen);
        try {
            FTunnelConnection.sendData(rData);
        }
        finally {
            SBUtils.releaseArray(new  byte[][]{rData});
        }

    }

    public final boolean getActive() {
        // True only after a successful version negotiation (or doOpenConnection) while a tunnel
        // connection is attached.
        return FActive && FTunnelConnection != null;
    }

    public TSBSSHPublicKeyAttributeEvent getOnAttribute() {
        TSBSSHPublicKeyAttributeEvent result = new TSBSSHPublicKeyAttributeEvent();
        // Each event getter returns a fresh object filled by fpcDeepCopy from the stored field,
        // not the field itself.
        FOnAttribute.fpcDeepCopy(result);
        return result;
    }

    public TNotifyEvent getOnCloseConnection() {
        TNotifyEvent result = new TNotifyEvent();
        FOnCloseConnection.fpcDeepCopy(result);
        return result;
    }

    public TSBSSHPublicKeyErrorEvent getOnError() {
        TSBSSHPublicKeyErrorEvent result = new TSBSSHPublicKeyErrorEvent();
        FOnError.fpcDeepCopy(result);
        return result;
    }

    public TNotifyEvent getOnOpenConnection() {
        TNotifyEvent result = new TNotifyEvent();
        FOnOpenConnection.fpcDeepCopy(result);
        return result;
    }

    public TSBSSHPublicKeyPublicKeyEvent getOnPublicKey() {
        TSBSSHPublicKeyPublicKeyEvent result = new TSBSSHPublicKeyPublicKeyEvent();
        FOnPublicKey.fpcDeepCopy(result);
        return result;
    }

    public TSBSSHPublicKeyStatusEvent getOnStatus() {
        TSBSSHPublicKeyStatusEvent result = new TSBSSHPublicKeyStatusEvent();
        FOnStatus.fpcDeepCopy(result);
        return result;
    }

    public int getRemoteVersion() {
        return FRemoteVersion;
    }

    public String getSubsystem() {
        return FSubsystem;
    }

    public final TElSubsystemSSHTunnel getTunnel() {
        return FTunnel;
    }

    public int getVersion() {
        return FActualVersion;
    }

    public final void handleTunnelClose(EventSender sender, TElSSHTunnelConnection connection) {
        doCloseConnection();
    }

    /**
     * A channel close from below is reported as error 110 before the close event, unlike a tunnel
     * close, which only fires the close event.
     */
    public final void handleTunnelConnectionClose(EventSender sender, TSSHCloseType closeType) {
        doError(110, "Connection closed by lower level protocol");
        doCloseConnection();
    }

    /**
     * Appends incoming bytes to FInBuffer in chunks that fit the free space and drains complete
     * packets after each chunk, which frees room for the next chunk.
     */
    public final void handleTunnelConnectionData(EventSender sender, byte[] data) {
        int dataLen = 0;
        if (data != null) 
            dataLen = ((byte[]) data).length;
        if (dataLen == 0) {
            analyzeBuffer();
            return;
        }
        int dataOffset = 0;
        while (dataOffset < dataLen) {
            // For example, with the buffer index at 16000 and 1000 bytes arriving, the first chunk
            // is 384 bytes; the rest is copied once analyzeBuffer has consumed packets.
            int chunkLen = Math.min(dataLen - dataOffset, FInBuffer.length - FInBufferIndex);
            // A zero-length chunk means the buffer is full and holds no complete packet, so no
            // progress is possible and the connection is dropped with error 6.
            if (chunkLen <= 0) {
                this.doError(6, "Invalid Packet");
                this.doCloseConnection();
                FTunnelConnection.close(false);
                return;
            }
            SBUtils.sbMove(data, dataOffset, FInBuffer, FInBufferIndex, chunkLen);
            FInBufferIndex += chunkLen;
            dataOffset += chunkLen;
            analyzeBuffer();
        }
    }

    public final void handleTunnelConnectionError(EventSender sender, int errorCode) {
        doError(2, "Tunnel Error");
        doCloseConnection();
    }

    /**
     * Only rescans the already buffered input; the extended-data bytes are not added to FInBuffer.
     */
    public final void handleTunnelConnectionExtendedData(EventSender sender, byte[] data) {
        analyzeBuffer();
    }

    public final void handleTunnelError(EventSender sender, int errorCode, EventSender tunnel) {
        String[] errorText = new  String[]{""};
        String[] errorParts = new  String[]{"Tunnel Error [", SBStrUtils.intToStr(errorCode), "]"};
        // Builds text such as "Tunnel Error [5]" for an error code of 5.
        ArrayHelper.concatStrings(errorText, errorParts);
        doError(2, errorText[0]);
        doCloseConnection();
    }

    /**
     * Runs when the subsystem tunnel opens. The connection must be a TElSSHClientTunnelConnection,
     * or the cast throws. Handlers are bound by method name and parameter types; "[B" is the
     * runtime name of byte[], which is why ClassNotFoundException is declared. The version request
     * goes out last, once the data handler can receive the reply.
     */
    public final void handleTunnelOpen(EventSender sender, TElSSHTunnelConnection connection) throws ClassNotFoundException {
        FTunnelConnection = (obnorix.SSHClient.TElSSHClientTunnelConnection) connection;
        Class[] dataParams = new Class[]{EventSender.class, Class.forName("[B")};
        FTunnelConnection.setOnData(new TSSHDataEvent(this, "handleTunnelConnectionData", dataParams));
        Class[] extendedDataParams = new Class[]{EventSender.class, Class.forName("[B")};
        FTunnelConnection.setOnExtendedData(new TSSHDataEvent(this, "handleTunnelConnectionExtendedData", extendedDataParams));
        Class[] errorParams = new Class[]{EventSender.class, int.class};
        FTunnelConnection.setOnError(new TSSHErrorEvent(this, "handleTunnelConnectionError", errorParams));
        Class[] closeParams = new Class[]{EventSender.class, TSSHCloseType.class};
        FTunnelConnection.setOnClose(new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", closeParams));
        sendVersion();
    }

    public final void list() {
        if (FProcessingRequest) 
            throw new EElSSHPublicKeyError("Component is busy");
        FProcessingRequest = true;
        sendOnTransportLayer(SBSSHUtils.writeString(SBUtils.bytesOfString("list"), false));
    }

    /**
     * Needs a negotiated version of 2 or higher, so it fails before the version reply and on
     * version 1 connections.
     */
    public final void listAttributes() {
        if (FProcessingRequest) 
            throw new EElSSHPublicKeyError("Component is busy");
        if (FActualVersion < 2) 
            throw new EElSSHPublicKeyError("Unsupported by protocol version");
        FProcessingRequest = true;
        sendOnTransportLayer(SBSSHUtils.writeString(SBUtils.bytesOfString("listattributes"), false));
    }

    /**
     * The body is an attribute name string followed by a mandatory boolean. A parse failure that
     * the default handler does not claim is answered with status 7, and no event fires.
     */
    public final void parseAttribute(byte[] data, int dataLen) {
        String name = null;
        boolean mandatory = false;
        int offset = 0;
        try {
            name = SBSSHUtils.readString(data, 0, dataLen);
            offset = 4;
            if (name != null) 
                offset += ((java.lang.String) name).length();
            mandatory = SBSSHUtils.readBoolean(data, offset, dataLen);
        }
        catch (java.lang.Exception ex) {
            if (!SBBaseClasses.defaultExceptionHandler(ex)) 
                sendStatus(7, "", "");
            else
                throw ex;
            return;
        }

        if (FOnAttribute.method.method != null) 
            ((TSBSSHPublicKeyAttributeEvent) FOnAttribute).invoke(this, name, mandatory);
    }

    /**
     * The layout depends on the version: version 1 begins with a comment string, then every
     * version carries the algorithm and key-blob strings, and version 2 and above add a uint32
     * count of name/value pairs. Each pair is stored as a non-mandatory attribute.
     */
    public final void parsePublicKey(byte[] data, int dataLen) {
        String algorithm = "";
        String blob = "";
        String name = "";
        String value = "";
        String comment = "";
        TElSSHPublicKeyAttributes attributes = null;
        TElSSHKey pubKey = null;
        int offset = 0;
        try {
            attributes = new TElSSHPublicKeyAttributes();
            pubKey = new TElSSHKey();
            try {
                if (FActualVersion == 1) {
                    comment = SBSSHUtils.readString(data, 0, dataLen);
                    offset += 4;
                    if (comment != null) 
                        offset += ((java.lang.String) comment).length();
                }
                algorithm = SBSSHUtils.readString(data, offset, dataLen);
                offset += 4;
                if (algorithm != null) 
                    offset += ((java.lang.String) algorithm).length();
                blob = SBSSHUtils.readString(data, offset, dataLen);
                offset += 4;
                if (blob != null) 
                    offset += ((java.lang.String) blob).length();
                if (FActualVersion >= 2) {
                    int attrCount = SBSSHUtils.readLength(data, offset, dataLen);
                    offset += 4;
                    for (int i = 0; i < attrCount; i++) {
                        name = SBSSHUtils.readString(data, offset, dataLen);
                        offset += 4;
                        if (name != null) 
                            offset += ((java.lang.String) name).length();
                        value = SBSSHUtils.readString(data, offset, dataLen);
                        ((TElSSHPublicKeyAttributes) attributes).add(name, value, false);
                        offset += 4;
                        if (value != null) 
                            offset += ((java.lang.String) value).length();
                    }
                }

                // If the blob fails to load, its non-zero result code is reported through doError
                // and the public-key event does not fire.
                int loadResult = ((TElSSHKey) pubKey).loadPublicKeyFromBlob(algorithm, SBUtils.bytesOfString(blob), 0, blob == null ? 0 : blob.length());
                if (loadResult == 0) {
                    ((TElSSHKey) pubKey).setComment(comment);
                    if (FOnPublicKey.method.method != null) 
                        ((TSBSSHPublicKeyPublicKeyEvent) FOnPublicKey).invoke(this, pubKey, attributes);
                }
                else
                    this.doError(loadResult, "Invalid public key");
            }
            finally {
                // The key and attributes passed to the handler are handed to freeAndNil once it
                // returns.
                SBUtils.freeAndNil(new  Object[]{attributes});
                SBUtils.freeAndNil(new  Object[]{pubKey});
                SBUtils.releaseString(new  String[]{algorithm});
                SBUtils.releaseString(new  String[]{blob});
                SBUtils.releaseString(new  String[]{name});
                SBUtils.releaseString(new  String[]{value});
                SBUtils.releaseString(new  String[]{comment});
            }
        }
        catch (java.lang.Exception ex) {
            if (!SBBaseClasses.defaultExceptionHandler(ex)) 
                sendStatus(7, "", "");
            else
                throw ex;
        }
    }

    /**
     * Any status reply ends the current request, so the busy flag is cleared before parsing and
     * stays cleared even if parsing fails.
     */
    public final void parseStatus(byte[] data, int dataLen) {
        int code = 0;
        String msg = null;
        String language = null;
        int offset;
        try {
            FProcessingRequest = false;
            code = SBSSHUtils.readLength(data, 0, dataLen);
            msg = SBSSHUtils.readString(data, 4, dataLen);
            // The layout is a uint32 code, a message string and a language string. For the message
            // "ok", the language starts at 4 + 4 + 2 = 10.
            offset = 8;
            if (msg != null) 
                offset += ((java.lang.String) msg).length();
            language = SBSSHUtils.readString(data, offset, dataLen);
        }
        catch (java.lang.Exception ex) {
            if (!SBBaseClasses.defaultExceptionHandler(ex)) 
                sendStatus(7, "", "");
            else
                throw ex;
            return;
        }

        if (FOnStatus.method.method != null) 
            ((TSBSSHPublicKeyStatusEvent) FOnStatus).invoke(this, code, msg, language);
    }

    /**
     * Handles the reply to sendVersion. The body is one uint32 version; a read failure is answered
     * with status 7 and negotiation stops.
     */
    public final void parseVersion(byte[] data, int dataLen) {
        int remoteVer = 0;
        FProcessingRequest = false;
        try {
            remoteVer = SBSSHUtils.readLength(data, 0, dataLen);
        }
        catch (java.lang.Exception ex) {
            if (!SBBaseClasses.defaultExceptionHandler(ex)) 
                sendStatus(7, "", "");
            else
                throw ex;
            return;
        }

        FRemoteVersion = remoteVer;
        FActualVersion = (int) SBUtils.min((long) FLocalVersion, (long) FRemoteVersion);
        // Unsigned test of FActualVersion - 1 >= 2, true for every version except 1 and 2. A
        // remote version of 5 gives min(2, 5) = 2 and is accepted. A remote version of 0 gives -1,
        // which reads as a huge unsigned value and is rejected.
        if ((FActualVersion - 1 ^ 0x80000000) >= (-2147483646)) {
            // Rejection sends status 3, reports error 108, fires the close event and closes the
            // tunnel connection.
            this.sendStatus(3, "Implementation supports only versions 1 and 2", "");
            this.doError(108, "Unsupported Protocol Version");
            doCloseConnection();
            FTunnelConnection.close(false);
        }
        else {
            // Does the same as doOpenConnection.
            FActive = true;
            if (FOnOpenConnection.method.method != null) 
                ((TNotifyEvent) FOnOpenConnection).invoke(this);
        }

    }

    /**
     * Builds a "remove" request naming the key by algorithm and public blob, with the same
     * two-pass blob sizing as add. No version-dependent fields are added.
     */
    public final void remove(TElSSHKey nativeKey) {
        TSBInteger pubKeySize = new TSBInteger();
        TSBString pubKeyAlg = new TSBString();
        byte[] pubKeyBlob = new byte[0];

        if (FProcessingRequest) 
            throw new EElSSHPublicKeyError("Component is busy");
        try {
            (TSBInteger.assign(0)).fpcDeepCopy(pubKeySize);
            ((TElSSHKey) nativeKey).savePublicKeyToBlob(pubKeyAlg, pubKeyBlob, 0, pubKeySize);
            pubKeyBlob = (byte[])ArrayHelper.resize(pubKeyBlob, new byte[TSBInteger.assign(pubKeySize)], false, true);
            int saveResult = ((TElSSHKey) nativeKey).savePublicKeyToBlob(pubKeyAlg, pubKeyBlob, 0, pubKeySize);
            // The blob is trimmed before the result is checked; a failed save throws before the
            // busy flag is set.
            pubKeyBlob = (byte[])ArrayHelper.resize(pubKeyBlob, new byte[TSBInteger.assign(pubKeySize)], false, true);
            if (saveResult != 0) {
                String errorMessage = "Invalid public key";
                throw new EElSSHPublicKeyError(errorMessage);
            }

            FProcessingRequest = true;
            sendOnTransportLayer(SBUtils.sbConcatMultipleArrays(new  byte[][]{SBSSHUtils.writeString(SBUtils.bytesOfString("remove"), false), SBSSHUtils.writeString(SBUtils.bytesOfString(TSBString.assign(pubKeyAlg)), false), SBSSHUtils.writeString(pubKeyBlob, false)}));
        }
        finally {
            SBUtils.releaseArray(new  byte[][]{pubKeyBlob});
        }

    }

    /**
     * Frames a message as a 4-byte big-endian length followed by the payload, sent as two separate
     * sends. For example, a 300-byte payload gets the header 00 00 01 2C. A null payload sends a
     * zero-length header.
     */
    public final void sendOnTransportLayer(byte[] data) {
        int data_length;
        data_length = 0;
        if (data != null) 
            data_length = ((byte[]) data).length;
        int lengthByte0;
        int lengthByte1;
        int lengthByte2;
        int lengthByte3;
        lengthByte0 = data_length >>> 24 & 0xff;
        lengthByte1 = data_length >>> 16 & 0xff;
        lengthByte2 = data_length >>> 8 & 0xff;
        lengthByte3 = data_length & ((int) 0xff);
        FOutBuffer[0] = (byte) lengthByte0;
        FOutBuffer[1] = (byte) lengthByte1;
        FOutBuffer[2] = (byte) lengthByte2;
        FOutBuffer[3] = (byte) lengthByte3;
        doSend(FOutBuffer, 4);
        doSend(data, data == null ? 0 : data.length);
    }

    /**
     * A status carries the "status" name, a uint32 reason, and message and language strings. It
     * also sets the busy flag.
     */
    public final void sendStatus(int reason, String message, String language) {
        FProcessingRequest = true;
        sendOnTransportLayer(SBUtils.sbConcatMultipleArrays(new  byte[][]{SBSSHUtils.writeString(SBUtils.bytesOfString("status"), false), SBUtils.getBytes32(reason), SBSSHUtils.writeString(SBUtils.bytesOfString(message), false), SBSSHUtils.writeString(SBUtils.bytesOfString(language), false)}));
    }

    /**
     * Starts negotiation by offering version 2; the reply is handled by parseVersion.
     */
    public final void sendVersion() {
        FProcessingRequest = true;
        sendOnTransportLayer(SBUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("version"), false), SBUtils.getBytes32(2)));
    }

    public void setOnAttribute(TSBSSHPublicKeyAttributeEvent oValue) {
        // Each event setter copies into the existing field object rather than replacing it, so the
        // field the do* and parse methods test is the same object.
        oValue.fpcDeepCopy(FOnAttribute);
    }

    public void setOnCloseConnection(TNotifyEvent oValue) {
        oValue.fpcDeepCopy(FOnCloseConnection);
    }

    public void setOnError(TSBSSHPublicKeyErrorEvent oValue) {
        oValue.fpcDeepCopy(FOnError);
    }

    public void setOnOpenConnection(TNotifyEvent oValue) {
        oValue.fpcDeepCopy(FOnOpenConnection);
    }

    public void setOnPublicKey(TSBSSHPublicKeyPublicKeyEvent oValue) {
        oValue.fpcDeepCopy(FOnPublicKey);
    }

    public void setOnStatus(TSBSSHPublicKeyStatusEvent oValue) {
        oValue.fpcDeepCopy(FOnStatus);
    }

    /**
     * The name is stored locally and passed on to any attached tunnel; setTunnel also applies the
     * stored name.
     */
    public final void setSubsystem(String value) {
        FSubsystem = value;

        if (FTunnel != null) 
            FTunnel.setSubsystem(value);
    }

    /**
     * Must be given a non-null tunnel before it opens. It registers the open, close and error
     * handlers, so handleTunnelOpen, and with it the version request, depends on this call.
     */
    public final void setTunnel(TElSubsystemSSHTunnel value) {
        FTunnel = value;
        Class[] openParams = new Class[]{EventSender.class, TElSSHTunnelConnection.class};
        value.setOnOpen(new TTunnelEvent(this, "handleTunnelOpen", openParams));
        Class[] closeParams = new Class[]{EventSender.class, TElSSHTunnelConnection.class};
        FTunnel.setOnClose(new TTunnelEvent(this, "handleTunnelClose", closeParams));
        Class[] errorParams = new Class[]{EventSender.class, int.class, EventSender.class};
        FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", errorParams));
        FTunnel.setSubsystem(FSubsystem);
    }

}
