/*
 * Builds and parses a signed, and optionally encrypted, full PKI response that carries control
 * attributes, CMS content items and other messages. Saving serialises the inner response, signs it
 * once per signing certificate, can encrypt it for the encryption certificates, and can wrap it in
 * base64 armour. Loading runs the same steps in reverse: it decrypts when it can, opens the
 * signature, collects certificates and CRLs, then parses the inner response. FControlAttributes
 * holds typed views kept index-aligned with the response's control sequence. Stream and file
 * helpers sit on the buffer methods, which use a two-pass size query.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElFullPKIResponse extends TSBBaseObject {
    /**
     * Binary is the default. Only a format whose ordinal is 1 makes saveToBuffer add base64
     * armour, and loading never reads this field.
     */
    TSBFullPKIFormat FStoreFormat = TSBFullPKIFormat.fpfBinary;

    /**
     * Serialises the given body part, then scans the matching sequence of the held response and
     * returns the stored body part id of the first entry whose bytes are equal. It returns -1 when
     * nothing matches or the object is of any other type. Only control attributes, full PKI
     * requests and other messages are recognised.
     */
    public final int getBodyPartID(DestructibleObject BodyPart) throws Exception {
        int Result;
        TElControlAttribute CurrAttr;
        byte[] BodyPartValue;
        byte[] CurrBodyPartValue;
        TElTaggedContentInfo CurrTaggedContentInfo;
        TElOtherMsg CurrOtherMsg;
        int I;
        int Count;
        TSBInteger Size = new TSBInteger();

        // Stays -1 unless an equal entry is found.
        Result = -1;
        BodyPartValue = SBUtils.emptyArray();
        CurrBodyPartValue = SBUtils.emptyArray();
        if (BodyPart instanceof TElControlAttribute) {
            CurrAttr = (TElControlAttribute) BodyPart;
            BodyPartValue = new byte[0];
            TSBInteger.assign(0).fpcDeepCopy(Size);
            // First pass with an empty buffer and size 0 only reports the needed length in Size;
            // the second pass writes into a buffer of that length.
            CurrAttr.saveToBuffer(BodyPartValue, 0, Size);
            BodyPartValue = (byte[]) ArrayHelper.resize(BodyPartValue, new byte[TSBInteger.assign(Size)], false, true);
            CurrAttr.saveToBuffer(BodyPartValue, 0, Size);
            BodyPartValue = (byte[]) ArrayHelper.resize(BodyPartValue, new byte[TSBInteger.assign(Size)], false, true);
            // Count is the last valid index, so an empty sequence gives -1 and the loop is
            // skipped.
            Count = FPKIResponse.getControlSequence().getCount() - 1;
            if (Count >= 0) {
                I = -1;
                do {
                    I++;
                    // Each tagged attribute is turned back into a typed control attribute and
                    // serialised the same way, so both sides are compared in the same encoding.
                    CurrAttr = TElControlAttribute.createInstance(TElControlAttribute.class, (TElTaggedAttribute) FPKIResponse.getControlSequence().getItem(I));
                    if (CurrAttr != null) {
                        try {
                            CurrAttr.loadFromTagged((TElTaggedAttribute) FPKIResponse.getControlSequence().getItem(I));
                            CurrBodyPartValue = new byte[0];
                            TSBInteger.assign(0).fpcDeepCopy(Size);
                            CurrAttr.saveToBuffer(CurrBodyPartValue, 0, Size);
                            CurrBodyPartValue = (byte[]) ArrayHelper.resize(CurrBodyPartValue, new byte[TSBInteger.assign(Size)], false, true);
                            CurrAttr.saveToBuffer(CurrBodyPartValue, 0, Size);
                            CurrBodyPartValue = (byte[]) ArrayHelper.resize(CurrBodyPartValue, new byte[TSBInteger.assign(Size)], false, true);
                            // Byte-for-byte equality decides the match. Two attributes with equal
                            // content but different positions match the first one found.
                            if (SBBufferUtils.compareContent(BodyPartValue, CurrBodyPartValue)) {
                                Result = ((TElTaggedAttribute) FPKIResponse.getControlSequence().getItem(I)).getBodyPartId();
                                return Result;
                            }
                        } finally {
                            {
                                Object[] ClassVarTmp = {CurrAttr};
                                // Runs on every pass, including the one that returns, so the
                                // temporary attribute built from the tagged entry never outlives
                                // its iteration.
                                SBUtils.freeAndNil(ClassVarTmp);
                                CurrAttr = (TElControlAttribute) ClassVarTmp[0];
                            }
                        }
                    }
                } while (I < Count);
            }
            // Both working buffers are handed to releaseArray before returning; the same tail
            // repeats in every branch.
            byte[][] TempArr;
            TempArr = new byte[1][];
            ArrayHelper.initArrays(TempArr, 0);
            TempArr[0] = BodyPartValue;
            SBUtils.releaseArray(TempArr);
            byte[][] TempArr1;
            TempArr1 = new byte[1][];
            ArrayHelper.initArrays(TempArr1, 0);
            TempArr1[0] = CurrBodyPartValue;
            SBUtils.releaseArray(TempArr1);
            return Result;
        } else if (BodyPart instanceof TElFullPKIRequest) {
            // A full PKI request is matched against the raw content of each tagged content info,
            // so it is found only if it was stored with exactly the same encoding.
            BodyPartValue = new byte[0];
            TSBInteger.assign(0).fpcDeepCopy(Size);
            ((TElFullPKIRequest) BodyPart).saveToBuffer(BodyPartValue, 0, Size);
            BodyPartValue = (byte[]) ArrayHelper.resize(BodyPartValue, new byte[TSBInteger.assign(Size)], false, true);
            ((TElFullPKIRequest) BodyPart).saveToBuffer(BodyPartValue, 0, Size);
            BodyPartValue = (byte[]) ArrayHelper.resize(BodyPartValue, new byte[TSBInteger.assign(Size)], false, true);
            // Entries that are null are skipped rather than ending the scan.
            Count = FPKIResponse.getCMSSequence().getCount() - 1;
            if (Count >= 0) {
                I = -1;
                do {
                    I++;
                    CurrTaggedContentInfo = (TElTaggedContentInfo) FPKIResponse.getCMSSequence().getItem(I);
                    if (CurrTaggedContentInfo != null) {
                        CurrBodyPartValue = CurrTaggedContentInfo.getContentInfo().getContent();
                        if (SBBufferUtils.compareContent(BodyPartValue, CurrBodyPartValue)) {
                            Result = ((TElTaggedContentInfo) FPKIResponse.getCMSSequence().getItem(I)).getBodyPartId();
                            return Result;
                        }
                    }
                } while (I < Count);
            }
            byte[][] TempArr;
            TempArr = new byte[1][];
            ArrayHelper.initArrays(TempArr, 0);
            TempArr[0] = BodyPartValue;
            SBUtils.releaseArray(TempArr);
            byte[][] TempArr1;
            TempArr1 = new byte[1][];
            ArrayHelper.initArrays(TempArr1, 0);
            TempArr1[0] = CurrBodyPartValue;
            SBUtils.releaseArray(TempArr1);
            return Result;
        } else if (BodyPart instanceof TElOtherMsg) {
            // Other messages are compared by their message value alone; the message type is
            // ignored.
            BodyPartValue = ((TElOtherMsg) BodyPart).getMsgValue();
            Count = FPKIResponse.getOtherMsgSequence().getCount() - 1;
            if (Count >= 0) {
                I = -1;
                do {
                    I++;
                    CurrOtherMsg = (TElOtherMsg) FPKIResponse.getOtherMsgSequence().getItem(I);
                    if (CurrOtherMsg != null) {
                        CurrBodyPartValue = CurrOtherMsg.getMsgValue();
                        if (SBBufferUtils.compareContent(BodyPartValue, CurrBodyPartValue)) {
                            Result = ((TElOtherMsg) FPKIResponse.getOtherMsgSequence().getItem(I)).getBodyPartId();
                            return Result;
                        }
                    }
                } while (I < Count);
            }
            byte[][] TempArr;
            TempArr = new byte[1][];
            ArrayHelper.initArrays(TempArr, 0);
            TempArr[0] = BodyPartValue;
            SBUtils.releaseArray(TempArr);
            byte[][] TempArr1;
            TempArr1 = new byte[1][];
            ArrayHelper.initArrays(TempArr1, 0);
            TempArr1[0] = CurrBodyPartValue;
            SBUtils.releaseArray(TempArr1);
            return Result;
        }
        // Reached only for a body part of an unrecognised type, so Result is still -1.
        byte[][] TempArr;
        TempArr = new byte[1][];
        ArrayHelper.initArrays(TempArr, 0);
        TempArr[0] = BodyPartValue;
        SBUtils.releaseArray(TempArr);
        byte[][] TempArr1;
        TempArr1 = new byte[1][];
        ArrayHelper.initArrays(TempArr1, 0);
        TempArr1[0] = CurrBodyPartValue;
        SBUtils.releaseArray(TempArr1);
        return Result;
    }

    /**
     * Reads the whole stream into memory and parses it as a single response; a null buffer is
     * passed on with length 0.
     */
    public final void loadFromStream(InputStream finput) {
        byte[] inputBuffer;
        inputBuffer = SBUtils.streamToBuffer(finput, 0);
        loadFromBuffer(inputBuffer, 0, inputBuffer != null ? inputBuffer.length : 0);
    }

    /**
     * Uses the same two-pass protocol as saveToBuffer: the first call fills Size with the needed
     * length, the second writes into a buffer of that length.
     */
    public final void saveToStream(OutputStream foutput) throws IOException {
        TSBInteger Size = new TSBInteger();
        byte[] outputBuffer;
        outputBuffer = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(Size);
        saveToBuffer(outputBuffer, 0, Size);
        outputBuffer = (byte[]) ArrayHelper.resize(outputBuffer, new byte[TSBInteger.assign(Size)], false, true);
        saveToBuffer(outputBuffer, 0, Size);
        outputBuffer = (byte[]) ArrayHelper.resize(outputBuffer, new byte[TSBInteger.assign(Size)], false, true);
        // The final resize leaves outputBuffer exactly Size bytes long, so its length is the
        // number of bytes written.
        foutput.write(SBUtils.byteArrayToJByteArray(outputBuffer), 0, outputBuffer != null ? outputBuffer.length : 0);

        byte[][] TempArr;
        TempArr = new byte[1][];
        ArrayHelper.initArrays(TempArr, 0);
        TempArr[0] = outputBuffer;
        SBUtils.releaseArray(TempArr);
    }

    /**
     * Allocates a buffer of the stream's reported size, cast to int, and fills it with one read
     * call before parsing.
     */
    public final void loadFromStream(TElStream finput) {
        byte[] inputBuffer;
        inputBuffer = (byte[]) ArrayHelper.resize(new byte[0], new byte[(int) SBStreams.streamSize(finput)], false, true);
        finput.read(inputBuffer, 0, inputBuffer != null ? inputBuffer.length : 0);
        loadFromBuffer(inputBuffer, 0, inputBuffer != null ? inputBuffer.length : 0);
        byte[][] TempArr;
        TempArr = new byte[1][];
        ArrayHelper.initArrays(TempArr, 0);
        TempArr[0] = inputBuffer;
        SBUtils.releaseArray(TempArr);
    }

    /**
     * Same two-pass serialisation as the standard-stream overload, written to a library stream
     * instead.
     */
    public final void saveToStream(TElStream foutput) {
        TSBInteger Size = new TSBInteger();
        byte[] outputBuffer;

        outputBuffer = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(Size);
        saveToBuffer(outputBuffer, 0, Size);
        outputBuffer = (byte[]) ArrayHelper.resize(outputBuffer, new byte[TSBInteger.assign(Size)], false, true);
        saveToBuffer(outputBuffer, 0, Size);
        outputBuffer = (byte[]) ArrayHelper.resize(outputBuffer, new byte[TSBInteger.assign(Size)], false, true);
        foutput.write(outputBuffer, 0, outputBuffer != null ? outputBuffer.length : 0);

        byte[][] TempArr;
        TempArr = new byte[1][];
        ArrayHelper.initArrays(TempArr, 0);
        TempArr[0] = outputBuffer;
        SBUtils.releaseArray(TempArr);
    }

    /**
     * Empty; the static block below calls it once when the class is loaded.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Used as the recipient storage when saving and as the decryptor's storage when loading. It is
     * set only through its setter and stays null until then.
     */
    TElCustomCertStorage FEncryptionCertificates;
    /**
     * Cleared and refilled with the CRLs of the signed message on each load.
     */
    TElMemoryCRLStorage FIssuerCRLs = new TElMemoryCRLStorage(null);
    /**
     * Its certificates are copied into a temporary storage, and each one signs on save. On load it
     * becomes the certificate storage of the signed message.
     */
    TElCustomCertStorage FSigningCertificates;
    /**
     * Handler called once per signature during load; it is read and written only as a deep copy.
     */
    TSBFullPKISignatureEvent FOnSignature = new TSBFullPKISignatureEvent();
    /**
     * The inner response whose control, CMS and other-message sequences back every add, get and
     * remove method.
     */
    TElPKIResponse FPKIResponse = new TElPKIResponse();
    /**
     * Filled from each signature's certificate values on load, and passed to every sign call on
     * save.
     */
    TElCustomCertStorage FIssuedCertificates = new TElMemoryCertStorage(null);
    /**
     * Typed control attributes in the same order as the control sequence of FPKIResponse, so one
     * index addresses both.
     */
    ArrayList FControlAttributes = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Frees each typed control attribute and then the list, the inner response and the
     * issued-certificate storage. Signing and encryption storages come from setters and are not
     * freed here.
     */
    @Override
    public void Destroy() {
        int i;
        // The loop frees each item through a throwaway holder array, so the list entries
        // themselves are not set to null before the list is freed.
        int Count = FControlAttributes.getCount() - 1;
        for (i = 0; i <= Count; i++) {
            Object[] ClassVarTmp = {(TElControlAttribute) FControlAttributes.getItem(i)};
            SBUtils.freeAndNil(ClassVarTmp);
        }
        Object[] ClassVarTmp = {FControlAttributes};
        SBUtils.freeAndNil(ClassVarTmp);
        FControlAttributes = (ArrayList) ClassVarTmp[0];
        ClassVarTmp = new Object[]{FPKIResponse};
        SBUtils.freeAndNil(ClassVarTmp);
        FPKIResponse = (TElPKIResponse) ClassVarTmp[0];
        ClassVarTmp = new Object[]{FIssuedCertificates};
        SBUtils.freeAndNil(ClassVarTmp);
        FIssuedCertificates = (TElCustomCertStorage) ClassVarTmp[0];
        super.Destroy();
    }

    /**
     * Appends a tagged content info to the CMS sequence before filling it, so the item is stored
     * even if a later setter throws.
     */
    public final int addCMS(byte[] Content,
                            byte[] PublicType) {
        int Result = 0;
        TElTaggedContentInfo CurrContentInfo = null;
        CurrContentInfo = new TElTaggedContentInfo();

        Result = FPKIResponse.getCMSSequence().add_2(CurrContentInfo);
        // The body part id is one more than the value add_2 returned, and that same value is this
        // method's result.
        CurrContentInfo.setBodyPartId(Result + 1);
        CurrContentInfo.getContentInfo().setContentType(PublicType);
        CurrContentInfo.getContentInfo().setContent(Content);
        return Result;
    }

    /**
     * Serialises the attribute and stores the bytes as the single value of a new tagged attribute
     * in the control sequence. It then re-parses that tagged attribute into a fresh typed
     * attribute for FControlAttributes, so both lists grow together and the caller keeps ownership
     * of the argument.
     */
    public final int addControlAttribute(TElControlAttribute Attribute) {
        int Result = 0;
        TElControlAttribute NextAttr = null;
        TElTaggedAttribute TaggedAttr = null;
        byte[] Value;
        TSBInteger Size = new TSBInteger();

        Value = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(Size);
        // Two-pass size query: Size reports the length first, then the sized buffer is filled.
        Attribute.saveToBuffer(Value, 0, Size);
        Value = (byte[]) ArrayHelper.resize(Value, new byte[TSBInteger.assign(Size)], false, true);
        Attribute.saveToBuffer(Value, 0, Size);
        Value = (byte[]) ArrayHelper.resize(Value, new byte[TSBInteger.assign(Size)], false, true);
        TaggedAttr = new TElTaggedAttribute();
        Result = FPKIResponse.getControlSequence().add_2(TaggedAttr);
        TaggedAttr.setBodyPartId(Result + 1);
        TaggedAttr.setAttrType(Attribute.getOID());
        TaggedAttr.getAttrValues().add_2(new TElAttributeValue(Value));
        // A new instance is built from the tagged form rather than storing the argument, so the
        // list holds an object this class owns and can free.
        NextAttr = TElControlAttribute.createInstance(TElControlAttribute.class, TaggedAttr);
        NextAttr.loadFromTagged(TaggedAttr);
        FControlAttributes.add_2(NextAttr);
        return Result;
    }

    /**
     * Same numbering scheme as addCMS: the id is the add_2 result plus one.
     */
    public final int addOtherMsg(final byte[] MsgValue,
                                 final byte[] MsgType) {
        int Result = 0;

        TElOtherMsg OtherMsg = new TElOtherMsg();

        Result = FPKIResponse.getOtherMsgSequence().add_2(OtherMsg);
        OtherMsg.setBodyPartId(Result + 1);
        OtherMsg.setMsgType(MsgType);
        OtherMsg.setMsgValue(MsgValue);
        return Result;
    }

    /**
     * Any index below 0 or at or past the count throws. The returned content info stays owned by
     * the sequence.
     */
    public final TElContentInfo getCMS(int Index) throws Exception {
        if ((Index < 0) || (FPKIResponse.getCMSSequence().getCount() <= Index))
            throw new Exception("Index out of range");
        return ((TElTaggedContentInfo) FPKIResponse.getCMSSequence().getItem(Index)).getContentInfo();
    }

    public final int getCMSCount() {
        return FPKIResponse.getCMSSequence().getCount();
    }

    /**
     * Bounds are checked against the typed list, which stays the same length as the control
     * sequence while the add and remove methods are the only editors.
     */
    public final TElControlAttribute getControlAttribute(int Index) throws Exception {
        if ((Index < 0) || (FControlAttributes.getCount() <= Index))
            throw new Exception("Index out of range");
        return (TElControlAttribute) FControlAttributes.getItem(Index);
    }

    public final int getControlAttributeCount() {
        return FControlAttributes.getCount();
    }

    public TElCustomCertStorage getEncryptionCertificates() {
        return FEncryptionCertificates;
    }

    public TElCustomCertStorage getIssuedCertificates() {
        return FIssuedCertificates;
    }

    public TElMemoryCRLStorage getIssuerCRLs() {
        return FIssuerCRLs;
    }

    /**
     * Returns a copy, so changing the returned event does not change the handler stored here.
     */
    public TSBFullPKISignatureEvent getOnSignature() {
        TSBFullPKISignatureEvent ret = new TSBFullPKISignatureEvent();
        FOnSignature.fpcDeepCopy(ret);
        return ret;
    }

    public final TElOtherMsg getOtherMessage(int Index) throws Exception {
        if ((Index < 0) || (FPKIResponse.getOtherMsgSequence().getCount() <= Index))
            throw new Exception("Index out of range");
        return (TElOtherMsg) FPKIResponse.getOtherMsgSequence().getItem(Index);
    }

    public final int getOtherMessageCount() {
        return FPKIResponse.getOtherMsgSequence().getCount();
    }

    public TElCustomCertStorage getSigningCertificates() {
        return FSigningCertificates;
    }

    public TSBFullPKIFormat getStoreFormat() {
        return FStoreFormat;
    }

    /**
     * Tries to decrypt the input, then opens it as a signed CMS message. It gathers certificates
     * and CRLs from it and parses the signed content into the inner response. New typed control
     * attributes are appended to FControlAttributes for each control sequence entry.
     */
    public final void loadFromBuffer(byte[] buff, int offset, int size) {
        TElMessageDecryptor Decryptor = null;
        byte[] BufferVariable;
        TSBInteger I = new TSBInteger();
        int J;
        int Count;
        TElSignedCMSMessage CMSMessage = null;
        TElMemoryStream Stream = null;
        byte[] ContentValue;
        int Ret = 0;
        Decryptor = new TElMessageDecryptor();
        boolean ToBreak = false;

        try {
            // With a null storage the decryptor has no recipient certificates to try.
            Decryptor.setCertStorage(FEncryptionCertificates);

            BufferVariable = new byte[0];
            TSBInteger.assign(0).fpcDeepCopy(I);

            // The first call passes a null output and only reports the needed length in I; the
            // second decrypts into a buffer of that size.
            Ret = Decryptor.decrypt(buff, offset, size, null, 0, I);
            BufferVariable = (byte[]) ArrayHelper.resize(BufferVariable, new byte[TSBInteger.assign(I)], false, true);
            Ret = Decryptor.decrypt(buff, offset, size, BufferVariable, 0, I);
            // Status 0 means decryption succeeded. The one other status accepted goes on without
            // an error, and every other status throws.
            if ((Ret != 0) && (Ret != 8193))
                throw new EElCertificateRequestError(SBStrUtils.format("Decryption error %d", new Object[]{Ret}));
            BufferVariable = (byte[]) ArrayHelper.resize(BufferVariable, new byte[TSBInteger.assign(I)], false, true);
            // with Ret 8193 the input buffer is used unchanged below
            if (Ret == 0) {
                ToBreak = true;
            }
        } finally {
            {
                Object[] ClassVarTmp = {Decryptor};
                SBUtils.freeAndNil(ClassVarTmp);
                Decryptor = (TElMessageDecryptor) ClassVarTmp[0];
            }
        }
        // When decryption did not succeed, the plaintext path copies the caller's bytes from
        // offset, size bytes long, into BufferVariable.
        if (!ToBreak) {
            BufferVariable = (byte[]) ArrayHelper.resize(BufferVariable, new byte[size], false, true);
            SBBufferUtils.sbMove(buff, offset, BufferVariable, 0, size);
        }

        // The signed message is read from a memory stream, so the buffer is written in and the
        // position rewound to 0 before open.
        Stream = new TElMemoryStream();
        try {
            Stream.write(BufferVariable, 0, BufferVariable != null ? BufferVariable.length : 0);
            Stream.setPosition(0);

            CMSMessage = new TElSignedCMSMessage();
            try {
                // The signing storage is given to the message before open, so certificates held
                // there are available while the signed data is processed.
                CMSMessage.setCertStorage(FSigningCertificates);
                CMSMessage.open(Stream, null, 0, 0);

                // Certificates from earlier loads are dropped before this message's signatures add
                // theirs.
                FIssuedCertificates.clear();
                Count = CMSMessage.getSignatureCount() - 1;
                if (Count >= 0) {
                    J = -1;
                    do {
                        J++;
                        // Each signature's certificates are exported before the handler runs, so
                        // they are present even if the handler stops the walk.
                        CMSMessage.getSignature(J).getCertificateValues().exportTo(FIssuedCertificates);
                        // a handler returning false stops the walk over the signatures
                        if (FOnSignature.method.method != null)
                            if (!FOnSignature.invoke(this, CMSMessage.getSignature(J)))
                                break;
                    } while (J < Count);
                }

                // CRLs are replaced, not merged, so after load the storage holds only this
                // message's CRLs.
                FIssuerCRLs.clear();
                CMSMessage.getCRLs().exportTo(FIssuerCRLs);
                // The content buffer is sized to the length the message reports for its content,
                // and that many bytes are read from it.
                ContentValue = (byte[]) ArrayHelper.resize(BufferVariable, new byte[(int) CMSMessage.getContent().getSize()], false, true);
                CMSMessage.getContent().read(ContentValue, 0, ContentValue != null ? ContentValue.length : 0, 0);
            } finally {
                {
                    Object[] ClassVarTmp = {CMSMessage};
                    SBUtils.freeAndNil(ClassVarTmp);
                    CMSMessage = (TElSignedCMSMessage) ClassVarTmp[0];
                }
            }
        } finally {
            {
                Object[] ClassVarTmp = {Stream};
                SBUtils.freeAndNil(ClassVarTmp);
                Stream = (TElMemoryStream) ClassVarTmp[0];
            }
        }
        // Parsing runs after both the message and the stream are freed, using only the copied
        // content bytes.
        FPKIResponse.loadFromBuffer(ContentValue, 0, ContentValue != null ? ContentValue.length : 0);
        // Each control sequence entry gets a typed attribute at the same index in
        // FControlAttributes.
        Count = FPKIResponse.getControlSequence().getCount() - 1;
        if (Count >= 0) {
            J = -1;
            do {
                J++;
                TElTaggedAttribute TaggedAttr = (TElTaggedAttribute) FPKIResponse.getControlSequence().getItem(J);
                TElControlAttribute NextAttr = TElControlAttribute.createInstance(TElControlAttribute.class, TaggedAttr);
                NextAttr.loadFromTagged(TaggedAttr);
                FControlAttributes.add_2(NextAttr);
            } while (J < Count);
        }

        byte[][] TempArr;
        TempArr = new byte[1][];
        ArrayHelper.initArrays(TempArr, 0);
        TempArr[0] = ContentValue;
        SBUtils.releaseArray(TempArr);
    }

    /**
     * Opens the file as a library stream and loads the whole file; the stream is freed even if
     * parsing throws.
     */
    public final void loadFromFile(String filename) {
        TElFileStream Stream = null;

        Stream = new TElFileStream(filename, 66);
        try {
            loadFromStream(Stream);
        } finally {
            {
                Object[] ClassVarTmp = {Stream};
                SBUtils.freeAndNil(ClassVarTmp);
                Stream = (TElFileStream) ClassVarTmp[0];
            }
        }
    }

    /**
     * Removes the entry from the sequence first, then frees it, so the sequence never keeps a
     * freed object.
     */
    public final void removeCMS(int Index) throws Exception {
        if ((Index < 0) || (FPKIResponse.getCMSSequence().getCount() <= Index))
            throw new Exception("Index out of range");
        TElTaggedContentInfo Item = (TElTaggedContentInfo) FPKIResponse.getCMSSequence().getItem(Index);
        FPKIResponse.getCMSSequence().removeAt(Index);
        SBUtils.freeAndNil(new Object[]{Item});
    }

    /**
     * Removes index Index from both the control sequence and the typed list, keeping them aligned.
     * The bounds check uses the control sequence count.
     */
    public final void removeControlAttribute(int Index) throws Exception {
        if ((Index < 0) || (FPKIResponse.getControlSequence().getCount() <= Index))
            throw new Exception("Index out of range");
        TElTaggedAttribute TaggedItem = (TElTaggedAttribute) FPKIResponse.getControlSequence().getItem(Index);
        FPKIResponse.getControlSequence().removeAt(Index);
        SBUtils.freeAndNil(new Object[]{TaggedItem});
        // The typed list is read at the same index as the tagged entry just removed, which relies
        // on the two lists being in step.
        TElControlAttribute AttrItem = (TElControlAttribute) FControlAttributes.getItem(Index);
        FControlAttributes.removeAt(Index);
        SBUtils.freeAndNil(new Object[]{AttrItem});
    }

    public final void removeOtherMsg(int Index) throws Exception {
        if ((Index < 0) || (FPKIResponse.getOtherMsgSequence().getCount() <= Index))
            throw new Exception("Index out of range");
        TElOtherMsg Item = (TElOtherMsg) FPKIResponse.getOtherMsgSequence().getItem(Index);
        FPKIResponse.getOtherMsgSequence().removeAt(Index);
        SBUtils.freeAndNil(new Object[]{Item});
    }

    /**
     * Follows the size protocol used across this code: if the encoded response fits in size it is
     * copied to buff at offset and true is returned; otherwise false is returned. In both cases
     * size ends up holding the full length. For example, a 1500-byte result with size 0 returns
     * false and sets size to 1500, and a second call with a 1500-byte buffer returns true.
     */
    public final boolean saveToBuffer(byte[] buff,
                                      int offset, TSBInteger size) {
        boolean Result = false;
        TElSignedCMSMessage CMSMessage = null;
        TElMemoryStream Stream = null;
        byte[] MessageValue;
        byte[] InputBuffer;
        int[] BufferSize = new int[1];
        TElCustomCertStorage ActiveCerts = null;
        int I;
        int Count;
        String Inp;

        InputBuffer = new byte[0];
        TElPKIResponse ClassVarTmp1 = FPKIResponse;
        byte[][] TempArr;
        TempArr = new byte[1][];
        ArrayHelper.initArrays(TempArr, 0);
        TempArr[0] = InputBuffer;
        BufferSize[0] = 0;
        // The inner response writes through a one-slot holder array and an int[1] length, so the
        // buffer it may replace is read back from TempArr[0].
        ClassVarTmp1.saveToBuffer(TempArr, 0, BufferSize);
        InputBuffer = TempArr[0];
        InputBuffer = (byte[]) ArrayHelper.resize(InputBuffer, new byte[BufferSize[0]], false, true);
        TElPKIResponse ClassVarTmp2 = FPKIResponse;
        TempArr = new byte[1][];
        ArrayHelper.initArrays(TempArr, 0);
        TempArr[0] = InputBuffer;
        // Second pass into a buffer sized by the first; the check below trims it if the written
        // length differs.
        ClassVarTmp2.saveToBuffer(TempArr, 0, BufferSize);
        InputBuffer = TempArr[0];
        if ((InputBuffer != null ? InputBuffer.length : 0) != BufferSize[0])
            InputBuffer = (byte[]) ArrayHelper.resize(InputBuffer, new byte[BufferSize[0]], false, true);

        CMSMessage = new TElSignedCMSMessage();
        try {
            // The signing certificates are copied into a temporary memory storage, freed at the
            // end, so a null FSigningCertificates counts as empty.
            ActiveCerts = new TElMemoryCertStorage(null);
            try {
                if (FSigningCertificates != null)
                    FSigningCertificates.exportTo(ActiveCerts);
                // Saving requires at least one signing certificate; with none the method throws
                // before building a message.
                if (ActiveCerts.getCount() == 0)
                    throw new EElCertificateRequestError("No signing certificates specified");

                // The serialised inner response becomes the signed content, tagged with the PKI
                // response content type.
                CMSMessage.createNew(InputBuffer, 0, InputBuffer != null ? InputBuffer.length : 0);
                CMSMessage.setContentType(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_PKI_RESPONSE));
                // Turning undefined sizes off makes the saved encoding use explicit lengths.
                CMSMessage.setUseUndefSize(false);
                Count = ActiveCerts.getCount() - 1;
                if (Count >= 0) {
                    I = -1;
                    do {
                        I++;
                        // One signature is added per certificate in ActiveCerts. Each is signed
                        // with that certificate and also given FIssuedCertificates.
                        CMSMessage.getSignature(CMSMessage.addSignature()).sign(ActiveCerts.getCertificate(I), FIssuedCertificates);
                    } while (I < Count);
                }

                Stream = new TElMemoryStream();
                try {
                    CMSMessage.save(Stream);
                    Stream.setPosition(0);

                    // Encryption is applied only if an encryption storage is set and holds at
                    // least one certificate; otherwise the signed bytes are saved as they are.
                    if (FEncryptionCertificates != null) {
                        if (FEncryptionCertificates.getCount() > 0) {
                            TElMessageEncryptor Encryptor = new TElMessageEncryptor();
                            try {
                                TElMemoryStream EncryptedStream = new TElMemoryStream();
                                try {
                                    Encryptor.setCertStorage(FEncryptionCertificates);
                                    // A nonzero status from the encryptor aborts the save with an
                                    // error that includes the status.
                                    I = Encryptor.encrypt(Stream, EncryptedStream, 0);
                                    if (I != 0)
                                        throw new EElCertificateRequestError(SBStrUtils.format("Encryption error %d", new Object[]{I}));

                                    EncryptedStream.setPosition(0);
                                    // The encrypted bytes are copied back into Stream, and Stream
                                    // is rewound so the read below starts at the beginning.
                                    SBStreams.copyStream(EncryptedStream, Stream, 0, EncryptedStream.getLength(), true);
                                    Stream.setPosition(0);
                                } finally {
                                    {
                                        Object[] ClassVarTmp = {EncryptedStream};
                                        SBUtils.freeAndNil(ClassVarTmp);
                                        EncryptedStream = (TElMemoryStream) ClassVarTmp[0];
                                    }
                                }
                            } finally {
                                {
                                    Object[] ClassVarTmp = {Encryptor};
                                    SBUtils.freeAndNil(ClassVarTmp);
                                    Encryptor = (TElMessageEncryptor) ClassVarTmp[0];
                                }
                            }
                        }
                    }
                    // The result buffer is sized to the whole stream, so it holds either the
                    // signed or the encrypted message.
                    MessageValue = (byte[]) ArrayHelper.resize(InputBuffer, new byte[(int) SBStreams.streamSize(Stream)], false, true);
                    Stream.read(MessageValue, 0, MessageValue != null ? MessageValue.length : 0);
                    InputBuffer = MessageValue;
                } finally {
                    {
                        Object[] ClassVarTmp = {Stream};
                        SBUtils.freeAndNil(ClassVarTmp);
                        Stream = (TElMemoryStream) ClassVarTmp[0];
                    }
                }
            } finally {
                {
                    Object[] ClassVarTmp = {ActiveCerts};
                    SBUtils.freeAndNil(ClassVarTmp);
                    ActiveCerts = (TElCustomCertStorage) ClassVarTmp[0];
                }
            }
        } finally {
            {
                Object[] ClassVarTmp = {CMSMessage};
                SBUtils.freeAndNil(ClassVarTmp);
                CMSMessage = (TElSignedCMSMessage) ClassVarTmp[0];
            }
        }
        // With this format the binary result is base64-encoded between BEGIN and END CERTIFICATE
        // RESPONSE lines with CRLF line ends. The armoured text, converted to UTF-8, replaces the
        // binary buffer.
        if (FStoreFormat.fpcOrdinal() == 1) {
            Inp = "";
            Inp = "" + ("-----BEGIN CERTIFICATE RESPONSE-----\r\n") + (SBEncoding.base64EncodeArray(InputBuffer, true)) + ("\r\n") + ("-----END CERTIFICATE RESPONSE-----") + ("\r\n");
            TempArr = new byte[1][];
            ArrayHelper.initArrays(TempArr, 0);
            TempArr[0] = InputBuffer;
            SBUtils.releaseArray(TempArr);
            InputBuffer = TempArr[0];
            InputBuffer = SBStrUtils.strToUTF8(Inp);
        }
        // The fit test is length not greater than size. A 1500-byte result fits a size of 1500
        // exactly; a size of 1499 returns false.
        Result = !TSBInteger.greater(TSBInteger.assign(InputBuffer != null ? InputBuffer.length : 0), size);
        if (Result) {
            SBBufferUtils.sbMove(InputBuffer, 0, buff, offset, InputBuffer != null ? InputBuffer.length : 0);
            TSBInteger.assign(InputBuffer != null ? InputBuffer.length : 0).fpcDeepCopy(size);
        } else
            TSBInteger.assign(InputBuffer != null ? InputBuffer.length : 0).fpcDeepCopy(size);

        TempArr = new byte[1][];
        ArrayHelper.initArrays(TempArr, 0);
        TempArr[0] = InputBuffer;
        SBUtils.releaseArray(TempArr);
        return Result;
    }

    /**
     * Opens the file as a library stream, writes the serialised response, and frees the stream
     * even if saving throws.
     */
    public final void saveToFile(String filename) {
        TElFileStream Stream = null;

        Stream = new TElFileStream(filename, 1);
        try {
            saveToStream(Stream);
        } finally {
            {
                Object[] ClassVarTmp = {Stream};
                SBUtils.freeAndNil(ClassVarTmp);
                Stream = (TElFileStream) ClassVarTmp[0];
            }
        }
    }

    // property

    public void setEncryptionCertificates(TElCustomCertStorage value) {
        // Only the reference is stored; this class never frees this storage.
        FEncryptionCertificates = value;
    }

    public void setOnSignature(TSBFullPKISignatureEvent value) {
        // Copies into the held event, so later changes to value do not affect the stored handler.
        value.fpcDeepCopy(FOnSignature);
    }

    public void setSigningCertificates(TElCustomCertStorage value) {
        // Only the reference is stored; saving copies its certificates out instead of changing
        // them.
        FSigningCertificates = value;
    }

    public void setStoreFormat(TSBFullPKIFormat value) {
        // Affects only saving; loadFromBuffer does not read this field.
        FStoreFormat = value;
    }

}
