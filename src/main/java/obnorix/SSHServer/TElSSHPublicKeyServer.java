/*
 * Runs the server side of an SSH public-key management subsystem over a stream of length-prefixed
 * packets, leaving transport and key storage to event handlers. Incoming bytes arrive through the
 * OnReceive handler. dataAvailable pushes them in and buffers partial packets in FInBuffer, while
 * getDataPacket pulls one packet at a time. Each complete packet goes to dispatchDataPacket, which
 * reads its type string and hands the rest to doVersion, doStatus, doAdd, doRemove, doList or
 * doListAttributes. Those handlers parse the body, call the matching On* event and answer through
 * sendReply and sendStatus, which frame output in FOutBuffer and pass it to OnSend. Nothing forces
 * a version packet to come first, but until doVersion runs FActualVersion keeps its default 0, so
 * add packets are read without the version 1 comment or the version 2 attributes.
 */
package obnorix.SSHServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.EElSSHPublicKeyError;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHPublicKeyAttributes;
import obnorix.SSHCommon.TSBSSHPublicKeyAddEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyAttrubuteSupportedEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyErrorEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyListAttributesEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyListEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyReceiveEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyRemoveEvent;
import obnorix.SSHCommon.TSBSSHPublicKeySendEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyStatusEvent;

/**
 * One instance serves one channel: its buffers, fill level and negotiated version are
 * per-connection state, and every reply is built in the single FOutBuffer before being handed to
 * OnSend.
 */
public class TElSSHPublicKeyServer extends TSBBaseObject {
    /**
     * Set by open and cleared by close; in the code here it is only read back by getActive and
     * does not gate packet handling.
     */
    protected boolean FActive;
    /**
     * FActualVersion becomes the smaller of FLocalVersion and the peer's version when doVersion
     * runs; FRemoteVersion is -1 after open until a version packet is read.
     */
    int FActualVersion, FRemoteVersion;

    /**
     * A handler counts as set when its method.method is non-null. Each do* wrapper checks this
     * first: notification wrappers skip an unset handler, while the add, remove, list and
     * list-attributes requests are answered with status 8.
     */
    TNotifyEvent FOnOpen = new TNotifyEvent();
    TNotifyEvent FOnClose = new TNotifyEvent();
    TSBSSHPublicKeyErrorEvent FOnError = new TSBSSHPublicKeyErrorEvent();
    TSBSSHPublicKeyReceiveEvent FOnReceive = new TSBSSHPublicKeyReceiveEvent();
    TSBSSHPublicKeySendEvent FOnSend = new TSBSSHPublicKeySendEvent();
    TSBSSHPublicKeyStatusEvent FOnStatus = new TSBSSHPublicKeyStatusEvent();
    TSBSSHPublicKeyAddEvent FOnAdd = new TSBSSHPublicKeyAddEvent();
    TSBSSHPublicKeyRemoveEvent FOnRemove = new TSBSSHPublicKeyRemoveEvent();
    TSBSSHPublicKeyListEvent FOnList = new TSBSSHPublicKeyListEvent();
    TSBSSHPublicKeyListAttributesEvent FOnListAttributes = new TSBSSHPublicKeyListAttributesEvent();
    TSBSSHPublicKeyAttrubuteSupportedEvent FOnAttributeSupported = new TSBSSHPublicKeyAttrubuteSupportedEvent();
    /**
     * FInBuffer collects incoming bytes and is sized for a 16384-byte body plus its 4-byte length;
     * FOutBuffer holds one outgoing packet, with the payload from offset 4 after the length
     * prefix.
     */
    protected byte[] FInBuffer, FOutBuffer;
    /**
     * Number of valid bytes at the front of FInBuffer, header included, not yet consumed by
     * dispatchDataPacket.
     */
    protected int FInBufferIndex;
    /**
     * Version this side offers and sends in its version reply; the constructor sets it to 2.
     */
    int FLocalVersion;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Expects FInBuffer to start with one packet body of DataLength bytes, length prefix already
     * removed: a type string (4-byte length, then text), then a type-specific payload copied into
     * Data so handlers parse from offset 0. E.g. a body holding a 7-character "version" string
     * plus a 4-byte number has DataLength 15 and pos 4 + 7 = 11, so doVersion gets 4 bytes.
     */
    public void dispatchDataPacket(int DataLength) {
        
        byte[] Data = new byte[0];

        try {

            String MessageType = SBSSHUtils.readString(FInBuffer, 0, DataLength);
            int pos = 4 + (MessageType == null ? 0 : MessageType.length());
            Data = (byte[]) ArrayHelper.resizeArray(Data, new byte[DataLength - pos], false, true);
            SBUtils.sbMove(FInBuffer, pos, Data, 0, DataLength - pos);

            switch (MessageType) {
                case "version": {
                    doVersion(Data, DataLength - pos);
                    break;
                }
                case "status": {
                    doStatus(Data, DataLength - pos);
                    break;
                }
                case "add": {
                    doAdd(Data, DataLength - pos);
                    break;
                }
                case "remove": {
                    doRemove(Data, DataLength - pos);
                    break;
                }
                case "list": {
                    doList(Data, DataLength - pos);
                    break;
                }
                case "listattributes": {
                    doListAttributes(Data, DataLength - pos);
                    break;
                }
                default: {
                    // Unknown packet types get status 8 with empty message and language, and
                    // buffered processing continues with the next packet.
                    sendStatus(8, "", "");
                    break;
                }
            }

        } finally {
            // Releases the payload copy even when a handler throws.
            byte[][] refData = {Data};
            SBUtils.releaseArray(refData);
            Data = refData[0];
        }

    }

    /**
     * Returns false at the first mandatory attribute that OnAttributeSupported does not confirm;
     * non-mandatory attributes are never checked, and an empty set returns true.
     */
    public final boolean checkAttrs(TElSSHPublicKeyAttributes Attrs) {
        
        int FOR_VAR_0, i;
        TSBBoolean supported = new TSBBoolean();

        for (i = 0, FOR_VAR_0 = Attrs.getCount() - 1; i <= FOR_VAR_0; i++) {
            if (Attrs.getAttrMandatory(i)) {
                // Reset to false before each query, so with no OnAttributeSupported handler any
                // mandatory attribute counts as unsupported, and one attribute's answer never
                // carries over to the next.
                TSBBoolean.assign(false).fpcDeepCopy(supported);
                if (FOnAttributeSupported.method.method != null) {
                    FOnAttributeSupported.invoke(this, Attrs.getAttrName(i), supported);
                }
                if (TSBBoolean.not(supported)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fires OnClose before clearing FActive, so the handler still sees getActive() return true.
     */
    public final void close() {
        doClose();
        FActive = false;
    }

    /**
     * Each call reads only the bytes still missing from the current header or body, so it never
     * reads past a packet boundary, then dispatches every complete packet now buffered.
     */
    public final void dataAvailable() {
        
        byte[] Data = new byte[0];
        int fdwRead, Len, Dummy;

        // With fewer than 4 bytes buffered, only the rest of the length header is requested; e.g.
        // FInBufferIndex 1 asks for 3 bytes.
        if (FInBufferIndex < 4) {
            Len = 4 - FInBufferIndex;
        } else {
            // Header is a big-endian 32-bit length of the body, not counting the 4 header bytes.
            Len = (FInBuffer[0] & 255) << 24 | (FInBuffer[1] & 255) << 16 | (FInBuffer[2] & 255) << 8 | (FInBuffer[3] & 255);
            // Lengths outside 1..16384 cannot fit FInBuffer; the peer gets status 7 and nothing is
            // read.
            if ((Len < 1) || (Len > 16384)) {
                sendStatus(7, "", "");
                return;
            }
            // Remaining body bytes are the body length minus body bytes already held; e.g. Len 16
            // with FInBufferIndex 10 (4 header + 6 body) requests 16 - 10 + 4 = 10.
            Len = Len - FInBufferIndex + 4;
        }

        Data = (byte[]) ArrayHelper.resizeArray(Data, new byte[Len], false, true);
        {
            byte[][] refData = {Data};
            int[] refRead = {0};
            // OnReceive may return fewer bytes than asked; a short read is kept and the rest is
            // requested on the next call.
            doReceive(refData, Len, refRead);
            Data = refData[0];
            fdwRead = refRead[0];
        }

        Dummy = fdwRead;
        SBUtils.sbMove(Data, 0, FInBuffer, FInBufferIndex, fdwRead);
        {
            byte[][] refData = {Data};
            SBUtils.releaseArray(refData);
            Data = refData[0];
        }

        FInBufferIndex += Dummy;
        // Only a full read can complete the pending header or body, so dispatch is attempted only
        // then.
        if (Len <= fdwRead) {
            do {

                if (FInBufferIndex < 4) {
                    return;
                }
                Len = (FInBuffer[0] & 255) << 24 | (FInBuffer[1] & 255) << 16 | (FInBuffer[2] & 255) << 8 | (FInBuffer[3] & 255);
                if ((Len < 1) || (Len > 16384)) {
                    sendStatus(7, "", "");
                    return;
                }
                // Body not fully buffered yet: wait for more data.
                if ((Len + 4 > FInBufferIndex)) {
                    return;
                }
                // Drops the 4-byte header by shifting the buffer left, so the body starts at
                // offset 0 as dispatchDataPacket expects.
                FInBufferIndex -= 4;
                SBUtils.sbMove(FInBuffer, 4, FInBuffer, 0, FInBufferIndex);
                dispatchDataPacket(Len);
                // Moves any bytes after the dispatched body to the front, then loops in case they
                // already form another complete packet. E.g. a header for 16 plus 16 body bytes
                // leave FInBufferIndex 20, then 16 after the header shift, then 0 here.
                SBUtils.sbMove(FInBuffer, Len, FInBuffer, 0, FInBufferIndex - Len);
                FInBufferIndex -= Len;
            } while (!false);
        }

    }

    /**
     * Parses an add request and builds the key from its type and blob. Only if the key loads and
     * every mandatory attribute is accepted is OnAdd asked to store it; the Result and
     * ResultMessage it sets become the status reply.
     */
    public final void doAdd(byte[] Data, int DataLength) {
        
        TElSSHKey Key = null;
        TElSSHPublicKeyAttributes Attrs = null;
        int Pos, AttrCount = 0, i;
        String AttrName = "", AttrValue = "";
        boolean Required = false;
        TSBInteger Result = new TSBInteger();
        TSBString ResultMessage = new TSBString();
        String KeyType = "";
        byte[] KeyBlob = new byte[0];
        int FOR_VAR_0;

        try {
            if (FOnAdd.method.method != null) {
                try {
                    Key = new TElSSHKey();
                    Attrs = new TElSSHPublicKeyAttributes();
                    try {
                        // Version 1 bodies begin with a comment string; it is read into
                        // ResultMessage only to step past it and is cleared before OnAdd runs.
                        Pos = 0;
                        if (FActualVersion == 1) {
                            TSBString.assign(SBSSHUtils.readString(Data, Pos, DataLength)).fpcDeepCopy(ResultMessage);
                            Pos += 4 + (ResultMessage.value == null ? 0 : ResultMessage.value.length());
                        }

                        KeyType = SBSSHUtils.readString(Data, Pos, DataLength);
                        // Each string advances Pos by its 4-byte length prefix plus its length.
                        Pos += 4 + (KeyType == null ? 0 : KeyType.length());
                        KeyBlob = SBUtils.bytesOfString(SBSSHUtils.readString(Data, Pos, DataLength));
                        Pos += 4 + (KeyBlob == null ? 0 : KeyBlob.length);
                        // Version 2 adds a boolean passed to OnAdd as Required and a counted list
                        // of attributes, each a name, a value and a one-byte mandatory flag.
                        if (FActualVersion >= 2) {
                            Required = SBSSHUtils.readBoolean(Data, Pos, DataLength);
                            Pos++;
                            AttrCount = SBSSHUtils.readLength(Data, Pos, DataLength);
                            Pos += 4;
                            for (i = 0, FOR_VAR_0 = AttrCount - 1; i <= FOR_VAR_0; i++) {
                                AttrName = SBSSHUtils.readString(Data, Pos, DataLength);
                                Pos += 4 + (AttrName == null ? 0 : AttrName.length());
                                AttrValue = SBSSHUtils.readString(Data, Pos, DataLength);
                                Pos += 4 + (AttrValue == null ? 0 : AttrValue.length());
                                Attrs.add(AttrName, AttrValue, SBSSHUtils.readBoolean(Data, Pos, DataLength));
                                Pos++;
                            }
                        }

                        TSBInteger.assign(Key.loadPublicKeyFromBlob(KeyType, KeyBlob, 0, KeyBlob == null ? 0 : KeyBlob.length)).fpcDeepCopy(Result);
                        // A key that fails to load gets status 5 before any attribute check;
                        // mandatory attributes that are not accepted give status 9.
                        if (TSBInteger.not_equal(Result, 0)) {
                            sendStatus(5, "", "");
                        } else if (!checkAttrs(Attrs)) {
                            sendStatus(9, "", "");
                        } else {
                            TSBString.assign("").fpcDeepCopy(ResultMessage);
                            FOnAdd.invoke(this, Key, Attrs, Required, Result, ResultMessage);
                            sendStatus(TSBInteger.assign(Result), TSBString.assign(ResultMessage), "");
                        }
                    } finally {
                        // Key and Attrs are freed whether parsing and OnAdd succeed or throw.
                        Object[] refKey = {Key};
                        SBUtils.freeAndNil(refKey);
                        Key = (TElSSHKey) refKey[0];
                        Object[] refAttrs = {Attrs};
                        SBUtils.freeAndNil(refAttrs);
                        Attrs = (TElSSHPublicKeyAttributes) refAttrs[0];
                    }
                } catch (Exception e) {
                    // Exceptions that defaultExceptionHandler marks for propagation are rethrown;
                    // any other becomes status 7 to the peer.
                    if (SBBaseClasses.defaultExceptionHandler(e)) {
                        throw e;
                    }
                    sendStatus(7, "", "");
                }
            } else {
                // Without an OnAdd handler the body is not parsed at all.
                sendStatus(8, "Unsupported feature", "");
            }
        } finally {
            {
                String[] refData = {KeyType};
                SBUtils.releaseString(refData);
                KeyType = refData[0];
            }

            {
                String[] refData = {AttrName};
                SBUtils.releaseString(refData);
                AttrName = refData[0];
            }

            {
                String[] refData = {AttrValue};
                SBUtils.releaseString(refData);
                AttrValue = refData[0];
            }

            {
                byte[][] refData = {KeyBlob};
                SBUtils.releaseArray(refData);
                KeyBlob = refData[0];
            }

        }

    }

    public void doClose() {
        if (FOnClose.method.method != null) {
            FOnClose.invoke(this);
        }
    }

    /**
     * Reports a local error to OnError only; nothing is sent to the peer here.
     */
    public void doError(int ErrorCode, String Description) {
        if (FOnError.method.method != null) {
            FOnError.invoke(this, ErrorCode, Description);
        }
    }

    /**
     * Asks OnList for parallel lists of keys and attribute sets, then sends one publickey reply
     * per key and a final status. AttrList may be shorter than KeyList; keys past its end are sent
     * with no attributes.
     */
    public final void doList(byte[] Data, int DataLength) {
        
        ArrayList KeyList;
        ArrayList AttrList;
        TElSSHKey Key = null;
        TElSSHPublicKeyAttributes Attrs = null;
        TSBInteger Result = new TSBInteger();
        int i;
        TSBString ResultMessage = new TSBString();
        TSBString KeyTypeString = new TSBString();
        TSBInteger BlobLen = new TSBInteger();
        int CO, j;
        // attribute block, appended to the packet in version 2
        byte[] Blob = new byte[0];
        byte[] KeyBlob = new byte[0];
        byte[] PacketData = new byte[0];
        byte[] AttrComment = new byte[0];
        int FOR_VAR_0, FOR_VAR_1, FOR_VAR_2;

        if (FOnList.method.method != null) {
            try {
                KeyList = new ArrayList();
                AttrList = new ArrayList();
                try {
                    TSBInteger.assign(0).fpcDeepCopy(Result);
                    TSBString.assign("").fpcDeepCopy(ResultMessage);
                    // Result and ResultMessage start as 0 and empty, so a handler that leaves them
                    // alone lets every key be sent.
                    FOnList.invoke(this, KeyList, AttrList, Result, ResultMessage);
                    if (TSBInteger.equal(Result, 0)) {
                        for (i = 0, FOR_VAR_0 = KeyList.getCount() - 1; i <= FOR_VAR_0; i++) {
                            if (KeyList.getItem(i) instanceof TElSSHKey) {
                                Key = (TElSSHKey) KeyList.getItem(i);
                            } else {
                                // A non-key entry aborts the listing with an exception; replies
                                // already sent for earlier keys stay sent and no final status
                                // follows.
                                throw new EElSSHPublicKeyError("Invalid object type");
                            }
                            if (AttrList.getCount() <= i) {
                                Attrs = null;
                            } else if (AttrList.getItem(i) instanceof TElSSHPublicKeyAttributes) {
                                Attrs = (TElSSHPublicKeyAttributes) AttrList.getItem(i);
                            } else {
                                throw new EElSSHPublicKeyError("Invalid object type");
                            }
                            // BlobLen starts at 0 with an empty buffer; the length the first call
                            // leaves in BlobLen sizes the buffer for the second call, which writes
                            // the blob, and the next resize trims it to the length that call
                            // reports.
                            TSBInteger.assign(0).fpcDeepCopy(BlobLen);
                            Key.savePublicKeyToBlob(KeyTypeString, KeyBlob, 0, BlobLen);

                            KeyBlob = (byte[]) ArrayHelper.resizeArray(KeyBlob, new byte[TSBInteger.assign(BlobLen)], false, true);
                            // Only this second call's result is kept. A non-zero value skips the
                            // key without a reply, and the Result left by the last key is what the
                            // final status reports.
                            TSBInteger.assign(Key.savePublicKeyToBlob(KeyTypeString, KeyBlob, 0, BlobLen)).fpcDeepCopy(Result);

                            KeyBlob = (byte[]) ArrayHelper.resizeArray(KeyBlob, new byte[TSBInteger.assign(BlobLen)], false, true);
                            if (!TSBInteger.not_equal(Result, 0)) {
                                Blob = new byte[0];
                                // get comment
                                AttrComment = SBUtils.emptyArray();
                                // Version 1 carries the key's comment, taken from the first
                                // attribute whose name compareStr matches to "comment", as a field
                                // between the reply name and key type; version 2 sends all
                                // attributes after the key instead.
                                if (FActualVersion < 2) {
                                    if (Attrs != null) {
                                        for (CO = 0, FOR_VAR_1 = Attrs.getCount() - 1; CO <= FOR_VAR_1; CO++) {
                                            if (SBUtils.compareStr(Attrs.getAttrName(CO), "comment") == 0) {
                                                AttrComment = SBUtils.bytesOfString(Attrs.getAttrValue(CO));
                                                break;
                                            }
                                        }
                                    }

                                    // Written as a string field even when no comment was found, so
                                    // a key without one still gets its comment field.
                                    AttrComment = SBSSHUtils.writeString(AttrComment, false);
                                } else {
                                    // No attribute set for this key: the block is just a zero
                                    // count.
                                    if (Attrs == null) {
                                        TByteArrayConst tbs = new TByteArrayConst();
                                        TByteArrayConst.assign(SBUtils.getBytes32(0)).fpcDeepCopy(tbs);
                                        Blob = TByteArrayConst.assign_2(tbs);
                                    } else {
                                        TByteArrayConst tbs = new TByteArrayConst();
                                        // The count comes first, then each name and value as
                                        // strings; mandatory flags are not part of list replies.
                                        TByteArrayConst.assign(SBUtils.getBytes32(Attrs.getCount())).fpcDeepCopy(tbs);
                                        Blob = TByteArrayConst.assign_2(tbs);
                                        for (j = 0, FOR_VAR_2 = Attrs.getCount() - 1; j <= FOR_VAR_2; j++) {
                                            byte[][] vba = {null, null, null};
                                            ArrayHelper.initByteArrays(vba, 0);
                                            vba[0] = Blob;
                                            vba[1] = SBSSHUtils.writeString(SBUtils.bytesOfString(Attrs.getAttrName(j)), false);
                                            vba[2] = SBSSHUtils.writeString(SBUtils.bytesOfString(Attrs.getAttrValue(j)), false);
                                            Blob = SBUtils.sbConcatMultipleArrays(vba);
                                        }
                                    }
                                }

                                byte[][] vba = {null, null, null, null};
                                ArrayHelper.initByteArrays(vba, 0);
                                // Reply layout: "publickey", the comment field (no bytes in
                                // version 2, since AttrComment was reset above), key type, key
                                // blob, then the attribute block in version 2.
                                vba[0] = SBSSHUtils.writeString(SBUtils.bytesOfString("publickey"), false);
                                vba[1] = AttrComment;
                                vba[2] = SBSSHUtils.writeString(SBUtils.bytesOfString(KeyTypeString.value), false);
                                vba[3] = SBSSHUtils.writeString(KeyBlob, false);
                                PacketData = SBUtils.sbConcatMultipleArrays(vba);
                                if (FActualVersion >= 2) {
                                    PacketData = SBUtils.sbConcatArrays(PacketData, Blob);
                                }

                                sendReply(PacketData);
                            }

                        }
                    }

                    // Sent after all key replies, also when OnList reported a failure and nothing
                    // was listed.
                    sendStatus(TSBInteger.assign(Result), TSBString.assign(ResultMessage), "");
                } finally {
                    Object[] refKeyList = {KeyList};
                    SBUtils.freeAndNil(refKeyList);
                    KeyList = (ArrayList) refKeyList[0];
                    Object[] refAttrList = {AttrList};
                    SBUtils.freeAndNil(refAttrList);
                    AttrList = (ArrayList) refAttrList[0];
                }
            } finally {
                {
                    byte[][] refData = {Blob};
                    SBUtils.releaseArray(refData);
                    Blob = refData[0];
                }

                {
                    byte[][] refData = {KeyBlob};
                    SBUtils.releaseArray(refData);
                    KeyBlob = refData[0];
                }

                {
                    byte[][] refData = {PacketData};
                    SBUtils.releaseArray(refData);
                    PacketData = refData[0];
                }

                {
                    byte[][] refData = {AttrComment};
                    SBUtils.releaseArray(refData);
                    AttrComment = refData[0];
                }

            }
        } else {
            sendStatus(8, "Unsupported feature", "");
        }

    }

    /**
     * Asks OnListAttributes for supported attribute names in SL and their mandatory flags in BL,
     * sends one "attribute" reply per name, then a status carrying the handler's Result.
     */
    public final void doListAttributes(byte[] Data, int DataLength) {
        
        TElStringList SL = null;
        TElBits BL = null;
        TSBInteger Result = new TSBInteger();
        TSBString ResultMessage = new TSBString();
        int i;
        boolean Mandatory;
        int FOR_VAR_0;

        if (FOnListAttributes.method.method != null) {
            TSBInteger.assign(0).fpcDeepCopy(Result);
            TSBString.assign("").fpcDeepCopy(ResultMessage);
            SL = new TElStringList();
            BL = new TElBits();
            try {
                FOnListAttributes.invoke(this, SL, BL, Result, ResultMessage);
                if (TSBInteger.equal(Result, 0)) {
                    for (i = 0, FOR_VAR_0 = SL.getCount() - 1; i <= FOR_VAR_0; i++) {
                        // BL may hold fewer bits than SL has names; missing flags count as not
                        // mandatory.
                        Mandatory = BL.getSize() > i ? BL.getBits(i) : false;
                        byte[][] vba = {null, null, null};
                        ArrayHelper.initByteArrays(vba, 0);
                        vba[0] = SBSSHUtils.writeString(SBUtils.bytesOfString("attribute"), false);
                        vba[1] = SBSSHUtils.writeString(SBUtils.bytesOfString(SL.getString(i)), false);
                        vba[2] = SBSSHUtils.writeBoolean(Mandatory);
                        sendReply(SBUtils.sbConcatMultipleArrays(vba));
                    }
                }

                sendStatus(TSBInteger.assign(Result), TSBString.assign(ResultMessage), "");
            } finally {
                Object[] refSL = {SL};
                SBUtils.freeAndNil(refSL);
                SL = (TElStringList) refSL[0];
                Object[] refBL = {BL};
                SBUtils.freeAndNil(refBL);
                BL = (TElBits) refBL[0];
            }

        } else {
            sendStatus(8, "Unsupported feature", "");
        }

    }

    public void doOpen() {
        if (FOnOpen.method.method != null) {
            FOnOpen.invoke(this);
        }
    }

    /**
     * Asks OnReceive to fill Buffer[0] with up to Size bytes and stores the count it returns; with
     * no handler, Received keeps the value the caller put in it.
     */
    public void doReceive(byte[][] Buffer, int Size, int[] Received) {
        if (FOnReceive.method.method != null) {
            Received[0] = FOnReceive.invoke(this, Buffer[0], Size);
        }
    }

    /**
     * Parses the key type and blob, rebuilds the key and lets OnRemove delete it. Unlike add, a
     * blob that does not load is also reported to OnError with the loader's code.
     */
    public final void doRemove(byte[] Data, int DataLength) {
        
        TElSSHKey Key = null;
        byte[] KeyBlob = new byte[0];
        TSBInteger Result = new TSBInteger();
        TSBString ResultMessage = new TSBString();
        String KeyType = "";

        TSBInteger.assign(0).fpcDeepCopy(Result);
        if (FOnRemove.method.method != null) {
            try {
                try {
                    KeyType = SBSSHUtils.readString(Data, 0, DataLength);
                    // The blob string starts right after the key type: its 4 length bytes plus its
                    // characters.
                    KeyBlob = SBUtils.bytesOfString(SBSSHUtils.readString(Data, 4 + (KeyType == null ? 0 : KeyType.length()), DataLength));
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e)) {
                        throw e;
                    }
                    // A malformed body gets status 7 and the key is never built.
                    sendStatus(7, "", "");
                    return;
                }

                Key = new TElSSHKey();
                try {
                    TSBInteger.assign(Key.loadPublicKeyFromBlob(KeyType, KeyBlob, 0, KeyBlob == null ? 0 : KeyBlob.length)).fpcDeepCopy(Result);
                    if (TSBInteger.not_equal(Result, 0)) {
                        doError(TSBInteger.assign(Result), "Key parse error");
                        sendStatus(5, "Key parse error", "");
                    } else {
                        TSBString.assign("").fpcDeepCopy(ResultMessage);
                        FOnRemove.invoke(this, Key, Result, ResultMessage);
                        sendStatus(TSBInteger.assign(Result), TSBString.assign(ResultMessage), "");
                    }

                } finally {
                    Object[] refKey = {Key};
                    SBUtils.freeAndNil(refKey);
                    Key = (TElSSHKey) refKey[0];
                }

            } finally {
                {
                    byte[][] refData = {KeyBlob};
                    SBUtils.releaseArray(refData);
                    KeyBlob = refData[0];
                }

            }

        } else {
            sendStatus(8, "Unsupported feature", "");
        }

    }

    /**
     * Hands Size bytes from Offset to OnSend; with no handler nothing is sent.
     */
    public void doSend(byte[] Buffer, int Offset, int Size) {
        if (FOnSend.method.method != null) {
            FOnSend.invoke(this, Buffer, Offset, Size);
        }
    }

    /**
     * Handles a status packet from the peer: a 32-bit code, a message and a language tag, passed
     * to OnStatus. No reply is sent unless the body cannot be read.
     */
    public final void doStatus(byte[] Data, int DataLength) {
        int StatusCode = 0;
        String StatusMessage = "";
        String Language = "";

        try {
            StatusCode = SBSSHUtils.readLength(Data, 0, DataLength);
            StatusMessage = SBSSHUtils.readString(Data, 4, DataLength);
            // Language starts after the 4-byte code, the message's 4-byte length and the message;
            // e.g. a 2-character message puts it at 8 + 2 = 10.
            Language = SBSSHUtils.readString(Data, 8 + (StatusMessage == null ? 0 : StatusMessage.length()), DataLength);
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e)) {
                throw e;
            }
            sendStatus(7, "", "");
            return;
        }

        if (FOnStatus.method.method != null) {
            FOnStatus.invoke(this, StatusCode, StatusMessage, Language);
        }

    }

    /**
     * Reads the peer's 32-bit version and settles the session version. With local version 2, a
     * peer offering 3 gives 2 and one offering 1 gives 1. A value of 0 or below falls outside 1..2
     * and is refused with status 3 and OnError code 108.
     */
    public final void doVersion(byte[] Data, int DataLength) {
        try {
            FRemoteVersion = SBSSHUtils.readLength(Data, 0, DataLength);
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e)) {
                throw e;
            }
            sendStatus(7, "", "");
            return;

        }

        // use the lowest version available
        FActualVersion = (int) SBUtils.min((long) FLocalVersion, (long) FRemoteVersion);
        if (FActualVersion < 1 || FActualVersion > 2) {
            sendStatus(3, "Only 1 and 2 versions are supported", "");
            doError(108, "Unsupported version");
        } else {
            // On success OnOpen fires before the server's own version packet goes out; that packet
            // carries FLocalVersion, not the agreed version.
            doOpen();
            sendVersion();
        }

    }

    public boolean getActive() {
        return FActive;
    }

    /**
     * Pull-style alternative to dataAvailable: reads a 4-byte length, then exactly that many body
     * bytes straight into FInBuffer at offset 0, ready for dispatchDataPacket(BytesRead[0]). It
     * neither uses nor changes FInBufferIndex, and a short read sends status 7 and returns false.
     */
    public boolean getDataPacket(byte[][] Buffer, int[] BytesRead) {
        
        byte[] Tmp = new byte[0];
        int fdwRead, Len;

        try {
            Tmp = (byte[]) ArrayHelper.resizeArray(Tmp, new byte[4], false, true);
            {
                byte[][] refData = {Tmp};
                int[] refRead = {0};
                doReceive(refData, 4, refRead);
                Tmp = refData[0];
                fdwRead = refRead[0];
            }

            Len = SBSSHUtils.readLength(Tmp, 0, 4);
            // fdwRead is checked together with the length, since a short header read leaves Tmp
            // only partly filled.
            if (fdwRead != 4 || (Len < 1) || (Len > 16384)) {
                sendStatus(7, "", "");
                return false;
            }

            {
                byte[][] refData = {FInBuffer};
                // Received starts at 4 here, so with no OnReceive handler fdwRead stays 4 and the
                // Len check below decides.
                int[] refRead = {fdwRead};
                doReceive(refData, Len, refRead);
                FInBuffer = refData[0];
                fdwRead = refRead[0];
            }

            if (Len != fdwRead) {
                sendStatus(7, "", "");
                return false;
            }

            BytesRead[0] = Len;
            return true;
        } finally {
            byte[][] refData = {Tmp};
            SBUtils.releaseArray(refData);
            Tmp = refData[0];
        }

    }

    /**
     * Each getter returns a new event object filled by fpcDeepCopy from the field, so the field
     * objects created with the server are never handed out.
     */
    public TSBSSHPublicKeyAddEvent getOnAdd() {
        TSBSSHPublicKeyAddEvent tmp = new TSBSSHPublicKeyAddEvent();
        FOnAdd.fpcDeepCopy(tmp);
        return tmp;
    }

    public TSBSSHPublicKeyAttrubuteSupportedEvent getOnAttributeSupported() {
        TSBSSHPublicKeyAttrubuteSupportedEvent tmp = new TSBSSHPublicKeyAttrubuteSupportedEvent();
        FOnAttributeSupported.fpcDeepCopy(tmp);
        return tmp;
    }

    public TNotifyEvent getOnClose() {
        TNotifyEvent tmp = new TNotifyEvent();
        FOnClose.fpcDeepCopy(tmp);
        return tmp;
    }

    public TSBSSHPublicKeyErrorEvent getOnError() {
        TSBSSHPublicKeyErrorEvent tmp = new TSBSSHPublicKeyErrorEvent();
        FOnError.fpcDeepCopy(tmp);
        return tmp;
    }

    public TSBSSHPublicKeyListEvent getOnList() {
        TSBSSHPublicKeyListEvent tmp = new TSBSSHPublicKeyListEvent();
        FOnList.fpcDeepCopy(tmp);
        return tmp;
    }

    public TSBSSHPublicKeyListAttributesEvent getOnListAttributes() {
        TSBSSHPublicKeyListAttributesEvent tmp = new TSBSSHPublicKeyListAttributesEvent();
        FOnListAttributes.fpcDeepCopy(tmp);
        return tmp;
    }

    public TNotifyEvent getOnOpen() {
        TNotifyEvent tmp = new TNotifyEvent();
        FOnOpen.fpcDeepCopy(tmp);
        return tmp;
    }

    public TSBSSHPublicKeyReceiveEvent getOnReceive() {
        TSBSSHPublicKeyReceiveEvent tmp = new TSBSSHPublicKeyReceiveEvent();
        FOnReceive.fpcDeepCopy(tmp);
        return tmp;
    }

    public TSBSSHPublicKeyRemoveEvent getOnRemove() {
        TSBSSHPublicKeyRemoveEvent tmp = new TSBSSHPublicKeyRemoveEvent();
        FOnRemove.fpcDeepCopy(tmp);
        return tmp;
    }

    public TSBSSHPublicKeySendEvent getOnSend() {
        TSBSSHPublicKeySendEvent tmp = new TSBSSHPublicKeySendEvent();
        FOnSend.fpcDeepCopy(tmp);
        return tmp;
    }

    public TSBSSHPublicKeyStatusEvent getOnStatus() {
        TSBSSHPublicKeyStatusEvent tmp = new TSBSSHPublicKeyStatusEvent();
        FOnStatus.fpcDeepCopy(tmp);
        return tmp;
    }

    public int getRemoteVersion() {
        return FRemoteVersion;
    }

    /**
     * 0 until doVersion runs; it is also set when the version is refused, so it can read outside
     * 1..2.
     */
    public int getVersion() {
        return FActualVersion;
    }

    /**
     * Marks the server active and the peer version unknown; nothing is sent, since the server's
     * version packet only goes out in answer to the peer's, from doVersion.
     */
    public final void open() {
        FActive = true;
        FRemoteVersion = -1;
    }

    /**
     * Expects the payload already in FOutBuffer from offset 4; writes the length header into the
     * front and sends Length plus the header size, e.g. a 20-byte payload goes out as 24 bytes.
     */
    public void sendReply(int Length) {
        
        byte[] Len = new byte[0];

        try {
            Len = SBUtils.getBytes32(Length);
            SBUtils.sbMove(Len, 0, FOutBuffer, 0, Len == null ? 0 : Len.length);
            doSend(FOutBuffer, 0, Length + (Len == null ? 0 : Len.length));
        } finally {
            byte[][] refData = {Len};
            SBUtils.releaseArray(refData);
            Len = refData[0];
        }

    }

    /**
     * Copies the payload behind the 4-byte header slot, then frames and sends it.
     */
    public final void sendReply(byte[] Buffer) {
        SBUtils.sbMove(Buffer, 0, FOutBuffer, 4, Buffer == null ? 0 : Buffer.length);
        sendReply(Buffer == null ? 0 : Buffer.length);
    }

    /**
     * Builds "status", the 32-bit code, message and language. Codes used here: 3 for a refused
     * version, 5 for a key that does not load, 7 for unreadable or oversized input, 8 for an
     * unsupported request, 9 for an unaccepted mandatory attribute.
     */
    public final void sendStatus(int StatusCode, String StatusMessage, String Language) {

        byte[][] vba = {null, null, null, null};
        ArrayHelper.initByteArrays(vba, 0);
        vba[0] = SBSSHUtils.writeString(SBUtils.bytesOfString("status"), false);
        vba[1] = SBUtils.getBytes32(StatusCode);
        vba[2] = SBSSHUtils.writeString(SBUtils.bytesOfString(StatusMessage), false);
        vba[3] = SBSSHUtils.writeString(SBUtils.bytesOfString(Language), false);
        sendReply(SBUtils.sbConcatMultipleArrays(vba));
    }

    /**
     * Answers with "version" followed by FLocalVersion as a 32-bit number.
     */
    public final void sendVersion() {
        sendReply(SBUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("version"), false), SBUtils.getBytes32(FLocalVersion)));
    }

    /**
     * value itself is not kept; it is copied into the existing field, as in every setter below.
     */
    public void setOnAdd(TSBSSHPublicKeyAddEvent value) {
        value.fpcDeepCopy(FOnAdd);
    }

    public void setOnAttributeSupported(TSBSSHPublicKeyAttrubuteSupportedEvent value) {
        value.fpcDeepCopy(FOnAttributeSupported);
    }

    public void setOnClose(TNotifyEvent value) {
        value.fpcDeepCopy(FOnClose);
    }

    public void setOnError(TSBSSHPublicKeyErrorEvent value) {
        value.fpcDeepCopy(FOnError);
    }

    public void setOnList(TSBSSHPublicKeyListEvent value) {
        value.fpcDeepCopy(FOnList);
    }

    public void setOnListAttributes(TSBSSHPublicKeyListAttributesEvent value) {
        value.fpcDeepCopy(FOnListAttributes);
    }

    public void setOnOpen(TNotifyEvent value) {
        value.fpcDeepCopy(FOnOpen);
    }

    public void setOnReceive(TSBSSHPublicKeyReceiveEvent value) {
        value.fpcDeepCopy(FOnReceive);
    }

    public void setOnRemove(TSBSSHPublicKeyRemoveEvent value) {
        value.fpcDeepCopy(FOnRemove);
    }

    public void setOnSend(TSBSSHPublicKeySendEvent value) {
        value.fpcDeepCopy(FOnSend);
    }

    public void setOnStatus(TSBSSHPublicKeyStatusEvent value) {
        value.fpcDeepCopy(FOnStatus);
    }

    /**
     * FInBuffer gets 4 spare bytes so a maximum 16384-byte body fits with its length header; the
     * local version starts at 2.
     */
    public TElSSHPublicKeyServer() {

        FInBuffer = (byte[]) ArrayHelper.resizeArray(FInBuffer, new byte[16384 + 4], false, true);
        FOutBuffer = (byte[]) ArrayHelper.resizeArray(FOutBuffer, new byte[16384], false, true);
        FInBufferIndex = 0;
        FLocalVersion = 2;
    }

    /**
     * Releases both packet buffers, then runs the base class cleanup.
     */
    @Override
    public void Destroy() {
        byte[][] refData = {FInBuffer};
        SBUtils.releaseArray(refData);
        FInBuffer = refData[0];
        {
            byte[][] refData1 = {FOutBuffer};
            SBUtils.releaseArray(refData1);
            FOutBuffer = refData1[0];
        }

        super.Destroy();
    }

}
