/*
 * Holds the parts of a signed-data message: content stored as a list of ASN.1 data sources,
 * signers, and certificate, CRL and OCSP storages, plus cached byte encodings built from them.
 * Saving hands the structure to FOwner's saveSignedData, which fills a constrained tag whose first
 * field is then written to a buffer or stream. preSerialize fills the caches through
 * serializeCertsAndCRLs, which builds the [0] certificate and [1] CRL blocks, and
 * serializeEnvelopedContent, which keeps only the encoded bytes around the content. While the
 * content is being written, two handler methods record stream offsets so that prefix and postfix
 * can be cut from the encoded sequence. Destroy frees the parts, storages and signers and releases
 * every cached array.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7SignedData extends DestructibleObject implements IElPKCS7SignedDataCommon {
    /**
     * Content-type OID bytes; when null or empty, serializeEnvelopedContent writes the PKCS#7 data
     * OID instead.
     */
    byte[] FContentType;
    /**
     * Content parts in order; each entry is a data source created here and freed by
     * clearContentParts.
     */
    ArrayList FContentParts = new ArrayList();
    boolean FIsMultipart = false;
    byte[] FRawMultipartContent = new byte[0];
    /**
     * Cached encoding of the [0] certificates block; it is reused without rebuilding when
     * FPreserveCachedElements is set and it or FEncodedCRLs is non-empty.
     */
    byte[] FEncodedCertificates;
    byte[] FEncodedCRLs;
    /**
     * Encoded bytes that come before the content octets in the content-info sequence;
     * FEnvelopedContentPostfix holds the bytes after them.
     */
    byte[] FEnvelopedContentPrefix;
    byte[] FEnvelopedContentPostfix;
    byte[] FEnvelopedContentPrefixDER;
    int FVersion;
    TElPKCS7Message FOwner;
    boolean FPreserveCachedContent = false;
    /**
     * When true and either cached encoding is non-empty, serializeCertsAndCRLs returns early and
     * leaves both caches as they are.
     */
    boolean FPreserveCachedElements = false;
    ArrayList FSignerList = new ArrayList();
    TElMemoryCertStorage FCertStorage = new TElMemoryCertStorage(null);
    TElMemoryCRLStorage FCRLStorage = new TElMemoryCRLStorage();
    TElOCSPResponseStorage FOCSPStorage = new TElOCSPResponseStorage();
    /**
     * Stream offsets set by the content-write handlers; they and the stream below are only
     * meaningful during serializeEnvelopedContent.
     */
    long FCurrContentSerializationStartOffset;
    long FCurrContentSerializationEndOffset;
    TElMemoryStream FCurrContentSerializationStream;
    boolean FWriteNullInDigestAlgID = true;

    /**
     * Appends an empty data source and returns the index that add_2 reports for it.
     */
    public final int addContentPart() {
        int result = 0;
        TElASN1DataSource DS;
        DS = new TElASN1DataSource();
        result = FContentParts.add_2(DS);
        return result;
    }

    /**
     * Called by the content tag just before its content is written; it reads the position of the
     * stream that serializeEnvelopedContent creates, which exists only during that call.
     */
    public final void handleContentTagContentWriteBegin(DestructibleObject Sender) {
        FCurrContentSerializationStartOffset = FCurrContentSerializationStream.getPosition();
    }

    /**
     * Called after the content is written; the recorded position marks where the postfix begins.
     */
    public final void handleContentTagContentWriteEnd(DestructibleObject Sender) {
        FCurrContentSerializationEndOffset = FCurrContentSerializationStream.getPosition();
    }

    /**
     * Passes the TSBInteger through a one-element array: the value goes in as the buffer capacity
     * and comes back as the encoded size.
     */
    public final boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length) {
        int[] intpLength = new int[]{length.value};
        byte[][] bytepBufferRef = new byte[1][];
        ArrayHelper.initArray(bytepBufferRef, 0);
        bytepBufferRef[0] = buffer;
        boolean Result = saveToBuffer(bytepBufferRef, offset, intpLength);
        length.value = intpLength[0];
        return Result;
    }

    /**
     * Clones the caller's source into a fresh one, so the list holds an object of its own for
     * clearContentParts to free.
     */
    public final int addContentPart(TElASN1DataSource content) {
        TElASN1DataSource DS;
        DS = new TElASN1DataSource();
        content.clone(DS);
        return FContentParts.add_2(DS);
    }

    /**
     * Builds the structure through the owner, encodes its first field into a temporary buffer of
     * the caller's stated length, and copies the bytes to the caller only on success; it returns
     * false when the owner produced no fields.
     */
    public final boolean saveToBuffer(byte[][] bytepBuffer, int offset, int[] intpLength) {
        boolean result;
        int rlen;
        byte[] FBuffer = new byte[0];
        TElASN1ConstrainedTag PKCS7Tag;
        byte[] bufvalue;
        PKCS7Tag = TElASN1ConstrainedTag.createInstance();
        try {
            FOwner.saveSignedData(PKCS7Tag);
            if (PKCS7Tag.getCount() > 0) {
                // encode into a temporary buffer first, then copy it to the caller's buffer at the offset
                bufvalue = (byte[]) ArrayHelper.resize(FBuffer, new byte[intpLength[0]], false, true);
                byte[][] bufvalueRef = new byte[1][];
                ArrayHelper.initArray(bufvalueRef, 0);
                bufvalueRef[0] = bufvalue;
                int[] fieldLength = new int[]{intpLength[0]};
                result = PKCS7Tag.getField(0).saveToBuffer(bufvalueRef, fieldLength);
                bufvalue = bufvalueRef[0];
                // The length is written back before the result is checked, so the caller gets the
                // size the encoder reported even when encoding fails.
                rlen = intpLength[0] = fieldLength[0];
                if (result) {
                    // Copies rlen bytes to the given offset, so the caller's buffer must hold at
                    // least offset + rlen bytes.
                    SBBufferUtils.sbMove(bufvalue, 0, bytepBuffer[0], offset, rlen);
                }
                byte[][] bufvalueRelease = new byte[1][];
                ArrayHelper.initArray(bufvalueRelease, 0);
                bufvalueRelease[0] = bufvalue;
                SBUtils.releaseArray(bufvalueRelease);
            } else {
                result = false;
            }
        } finally {
            // The tag is freed in finally, so it is released even when the owner or the encoder
            // throws.
            Object[] PKCS7TagRef = {PKCS7Tag};
            SBUtils.freeAndNil(PKCS7TagRef);
        }
        return result;
    }

    /**
     * Wraps the whole array as a new part and returns its index.
     */
    public final int addContentPart(byte[] content) {
        TElASN1DataSource DS;
        DS = new TElASN1DataSource();
        DS.init(content);
        return FContentParts.add_2(DS);
    }

    /**
     * Wraps only content[offset, offset + length) as the new part.
     */
    public final int addContentPart(byte[] content, int offset, int length) {
        TElASN1DataSource DS;
        DS = new TElASN1DataSource();
        DS.init(content, offset, length);
        return FContentParts.add_2(DS);
    }

    @Override
    public void Destroy() {
        // Parts are freed one by one before the list that holds them.
        clearContentParts();
        Object[] localObj = {FContentParts};
        SBUtils.freeAndNil(localObj);
        FContentParts = ((ArrayList) localObj[0]);
        Object[] localObj_2 = {FCertStorage};
        SBUtils.freeAndNil(localObj_2);
        FCertStorage = ((TElMemoryCertStorage) localObj_2[0]);
        Object[] localObj_3 = {FCRLStorage};
        SBUtils.freeAndNil(localObj_3);
        FCRLStorage = ((TElMemoryCRLStorage) localObj_3[0]);
        Object[] localObj_4 = {FOCSPStorage};
        SBUtils.freeAndNil(localObj_4);
        FOCSPStorage = ((TElOCSPResponseStorage) localObj_4[0]);
        Object[] localObj_5;
        // Signers are freed and removed from the front until the list is empty; only then is the
        // list itself freed.
        while (FSignerList.getCount() > 0) {
            localObj_5 = new Object[]{(TElPKCS7Signer) FSignerList.getItem(0)};
            SBUtils.freeAndNil(localObj_5);
            FSignerList.removeAt(0);
        }
        localObj_5 = new Object[]{FSignerList};
        SBUtils.freeAndNil(localObj_5);
        FSignerList = ((ArrayList) localObj_5[0]);
        // Each cached array goes through a one-element holder so that releaseArrays can replace
        // the reference; the results are copied back to the fields.
        byte[][] encodedCertificatesRef = new byte[1][];
        ArrayHelper.initArray(encodedCertificatesRef, 0);
        encodedCertificatesRef[0] = FEncodedCertificates;
        byte[][] encodedCRLsRef = new byte[1][];
        ArrayHelper.initArray(encodedCRLsRef, 0);
        encodedCRLsRef[0] = FEncodedCRLs;
        byte[][] envelopedContentPrefixRef = new byte[1][];
        ArrayHelper.initArray(envelopedContentPrefixRef, 0);
        envelopedContentPrefixRef[0] = FEnvelopedContentPrefix;
        byte[][] envelopedContentPostfixRef = new byte[1][];
        ArrayHelper.initArray(envelopedContentPostfixRef, 0);
        envelopedContentPostfixRef[0] = FEnvelopedContentPostfix;
        byte[][] contentTypeRef = new byte[1][];
        ArrayHelper.initArray(contentTypeRef, 0);
        contentTypeRef[0] = FContentType;
        byte[][] rawMultipartContentRef = new byte[1][];
        ArrayHelper.initArray(rawMultipartContentRef, 0);
        rawMultipartContentRef[0] = FRawMultipartContent;
        SBUtils.releaseArrays(encodedCertificatesRef, encodedCRLsRef, envelopedContentPrefixRef,
                envelopedContentPostfixRef, contentTypeRef, rawMultipartContentRef);
        FEncodedCertificates = encodedCertificatesRef[0];
        FEncodedCRLs = encodedCRLsRef[0];
        FEnvelopedContentPrefix = envelopedContentPrefixRef[0];
        FEnvelopedContentPostfix = envelopedContentPostfixRef[0];
        FContentType = contentTypeRef[0];
        FRawMultipartContent = rawMultipartContentRef[0];
        super.Destroy();
    }

    /**
     * Appends a new, empty signer and returns its index for the caller to fill in through
     * getSigner.
     */
    public final int addSigner() {
        int result = 0;
        TElPKCS7Signer CS;
        CS = new TElPKCS7Signer();
        result = FSignerList.add_2(CS);
        return result;
    }

    /**
     * Frees every part, then empties the list, leaving getContentPartCount at zero.
     */
    public final void clearContentParts() {
        int tempInt;
        int i;
        for (i = 0, tempInt = FContentParts.getCount() - 1; i <= tempInt; i++) {
            Object[] localObj = {(TElASN1DataSource) FContentParts.getItem(i)};
            SBUtils.freeAndNil(localObj);
        }
        FContentParts.clear();
    }

    @Override
    public final TElMemoryCRLStorage getCRLs() {
        return FCRLStorage;
    }

    @Override
    public final TElMemoryCertStorage getCertificates() {
        return FCertStorage;
    }

    /**
     * Joins the parts in list order; for example, parts of 3 and 5 bytes give an 8-byte result.
     * Each intermediate array is released once the next concatenation replaces it, and an empty
     * list gives an empty array.
     */
    public final byte[] getContent() {
        byte[] Result = SBUtils.emptyArray();
        int arrtempInt;
        int j;
        for (j = 0, arrtempInt = getContentPartCount() - 1; j <= arrtempInt; j++) {
            byte[] concatenated = SBBufferUtils.sbConcatArrays(Result, getContentPart(j).toBuffer());
            byte[][] resultRef = new byte[1][];
            ArrayHelper.initArray(resultRef, 0);
            resultRef[0] = Result;
            SBUtils.releaseArray(resultRef);
            Result = concatenated;
        }
        return Result;
    }

    public final TElASN1DataSource getContentPart(int index) {
        return (TElASN1DataSource) FContentParts.getItem(index);
    }

    public final int getContentPartCount() {
        return FContentParts.getCount();
    }

    @Override
    public final byte[] getContentType() {
        return FContentType;
    }

    /**
     * Creates an empty first part when there is none, so reading the data source can add a part as
     * a side effect; serializeEnvelopedContent depends on this.
     */
    public final TElASN1DataSource getDataSource() {
        if (getContentPartCount() == 0) {
            FContentParts.add_2(new TElASN1DataSource());
        }
        return getContentPart(0);
    }

    @Override
    public final byte[] getEncodedCRLs() {
        return FEncodedCRLs;
    }

    @Override
    public final byte[] getEncodedCertificates() {
        return FEncodedCertificates;
    }

    @Override
    public final byte[] getEnvelopedContentPostfix() {
        return FEnvelopedContentPostfix;
    }

    @Override
    public final byte[] getEnvelopedContentPrefix() {
        return FEnvelopedContentPrefix;
    }

    @Override
    public final byte[] getEnvelopedContentPrefixDER() {
        return FEnvelopedContentPrefixDER;
    }

    public boolean getIsMultipart() {
        return FIsMultipart;
    }

    @Override
    public final TElOCSPResponseStorage getOCSPs() {
        return FOCSPStorage;
    }

    public boolean getPreserveCachedContent() {
        return FPreserveCachedContent;
    }

    public boolean getPreserveCachedElements() {
        return FPreserveCachedElements;
    }

    public byte[] getRawMultipartContent() {
        return FRawMultipartContent;
    }

    @Override
    public final TElPKCS7Signer getSigner(int index) {
        return (TElPKCS7Signer) FSignerList.getItem(index);
    }

    @Override
    public final int getSignerCount() {
        return FSignerList.getCount();
    }

    public int getVersion() {
        return FVersion;
    }

    @Override
    public final void preSerialize(boolean saveContent, boolean saveMetadata) {
        if (saveMetadata) {
            serializeCertsAndCRLs();
        }
        if (saveContent) {
            serializeEnvelopedContent();
        }
    }

    /**
     * Frees and removes the signer and returns true only when index is below the count; otherwise
     * nothing changes and false is returned.
     */
    public final boolean removeSigner(int index) {
        boolean result = false;
        Object[] localObj;
        if (FSignerList.getCount() > index) {
            localObj = new Object[]{(TElPKCS7Signer) FSignerList.getItem(index)};
            SBUtils.freeAndNil(localObj);
            FSignerList.removeAt(index);
            result = true;
        }
        return result;
    }

    /**
     * Same path as saveToBuffer, but writes the first field straight to the stream; nothing is
     * written when the owner produced no fields.
     */
    public final void saveToStream(TElStream dest) {
        TElASN1ConstrainedTag PKCS7Tag;
        PKCS7Tag = TElASN1ConstrainedTag.createInstance();
        try {
            FOwner.saveSignedData(PKCS7Tag);
            if (PKCS7Tag.getCount() > 0) {
                PKCS7Tag.getField(0).saveToStream(dest);
            }
        } finally {
            Object[] PKCS7TagRef = {PKCS7Tag};
            SBUtils.freeAndNil(PKCS7TagRef);
        }
    }

    public final void serializeCertsAndCRLs() {
        TElASN1ConstrainedTag FEncodedCertificatesTag;
        byte[] asn1Tag;
        asn1Tag = new byte[0];
        // cached encodings are kept as they are when the caller asked to preserve them
        if ((FEncodedCertificates != null) && (FEncodedCertificates.length > 0) || (FEncodedCRLs != null) && (FEncodedCRLs.length > 0)) {
            if (FPreserveCachedElements) {
                return;
            }
        }
        // One tag is used for both blocks and cleared between them.
        FEncodedCertificatesTag = TElASN1ConstrainedTag.createInstance();
        try {
            // An empty certificate store gives an empty encoding rather than an empty [0] block.
            if (FCertStorage.getCount() <= 0) {
                FEncodedCertificates = SBUtils.emptyArray();
            } else {
                FOwner.saveCertificates(FCertStorage, FEncodedCertificatesTag);
                // 0xA0 is the constructed context tag [0], which is where PKCS#7 SignedData
                // carries certificates.
                FEncodedCertificatesTag.setTagId((byte) 0xA0);
                // the first pass only reports the required size
                byte[][] asn1TagRef = new byte[1][];
                ArrayHelper.initArray(asn1TagRef, 0);
                asn1TagRef[0] = asn1Tag;
                int[] intpLength = new int[1];
                int[] zTemp = new int[1];
                zTemp[0] = 0;
                FEncodedCertificatesTag.saveToBuffer(asn1TagRef, 0, zTemp);
                asn1Tag = asn1TagRef[0];
                // The buffer is sized to the length reported by the first pass, and the second
                // pass writes into it; the resize after that trims the array to the length
                // actually written.
                byte[] tmpBufEnd = new byte[zTemp[0]];
                intpLength[0] = zTemp[0];
                asn1Tag = (byte[]) ArrayHelper.resize(asn1Tag, tmpBufEnd, false, true);
                byte[][] asn1TagRef1 = new byte[1][];
                ArrayHelper.initArray(asn1TagRef1, 0);
                asn1TagRef1[0] = asn1Tag;
                FEncodedCertificatesTag.saveToBuffer(asn1TagRef1, 0, intpLength);
                asn1Tag = asn1TagRef1[0];
                byte[] tmpBufEnd_2 = new byte[intpLength[0]];
                asn1Tag = (byte[]) ArrayHelper.resize(asn1Tag, tmpBufEnd_2, false, true);
                FEncodedCertificates = SBBufferUtils.cloneArray(asn1Tag);
            }
            // Cleared so the certificate fields are not written again inside the CRL block.
            FEncodedCertificatesTag.clear();
            // The [1] block is built when either CRLs or OCSP responses exist, and the owner
            // writes both into the same tag.
            if ((FCRLStorage.getCount() <= 0) && (FOCSPStorage.getCount() <= 0)) {
                FEncodedCRLs = SBUtils.emptyArray();
            } else {
                FOwner.saveCRLs(FCRLStorage, FOCSPStorage, FEncodedCertificatesTag);
                // 0xA1 is the constructed context tag [1], the SignedData crls position.
                FEncodedCertificatesTag.setTagId((byte) 0xA1);
                byte[][] asn1TagRef2 = new byte[1][];
                ArrayHelper.initArray(asn1TagRef2, 0);
                asn1TagRef2[0] = asn1Tag;
                int[] intpLength1 = new int[1];
                int[] zTemp_2 = new int[1];
                zTemp_2[0] = 0;
                FEncodedCertificatesTag.saveToBuffer(asn1TagRef2, 0, zTemp_2);
                asn1Tag = asn1TagRef2[0];
                byte[] tmpBufEnd_3 = new byte[zTemp_2[0]];
                intpLength1[0] = zTemp_2[0];
                asn1Tag = (byte[]) ArrayHelper.resize(asn1Tag, tmpBufEnd_3, false, true);
                byte[][] asn1TagRef3 = new byte[1][];
                ArrayHelper.initArray(asn1TagRef3, 0);
                asn1TagRef3[0] = asn1Tag;
                FEncodedCertificatesTag.saveToBuffer(asn1TagRef3, 0, intpLength1);
                asn1Tag = asn1TagRef3[0];
                byte[] tmpBufEnd_4 = new byte[intpLength1[0]];
                asn1Tag = (byte[]) ArrayHelper.resize(asn1Tag, tmpBufEnd_4, false, true);
                FEncodedCRLs = SBBufferUtils.cloneArray(asn1Tag);
            }
        } finally {
            Object[] tagRef = {FEncodedCertificatesTag};
            SBUtils.freeAndNil(tagRef);
        }
    }


    /**
     * Encodes SEQUENCE(0x30) { OID(0x06), content } and keeps the encoded bytes before and after
     * the content octets, so the content can be streamed separately between them.
     */
    public final void serializeEnvelopedContent() {
        TElASN1SimpleTag DerOidTag;
        Object localObj_2;
        TElASN1ConstrainedTag OCTagP, SeqTag;
        TElASN1SimpleTag ContentTag;
        byte[] asn1Tag, contentOctetHeader;
        byte[] bufend;

        SeqTag = TElASN1ConstrainedTag.createInstance();
        ContentTag = null;
        asn1Tag = new byte[0];
        contentOctetHeader = new byte[0];
        try {
            SeqTag.setTagId((byte) 0x30);
            // addField(false) adds a simple tag and addField(true) a constrained one, which is why
            // the results are cast to those types.
            DerOidTag = (TElASN1SimpleTag) SeqTag.getField(SeqTag.addField(false));
            DerOidTag.setTagId((byte) 0x06);
            if ((FContentType != null) && (FContentType.length > 0)) {
                DerOidTag.setContent(SBBufferUtils.cloneArray(FContentType));
            } else {
                DerOidTag.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
            }
            // With no content, the sequence holds only the OID; its whole encoding becomes the
            // prefix and the postfix is empty.
            if (getDataSource().getSize() <= 0) {
                SeqTag.setUndefSize(FOwner.getUseUndefSize());
                byte[][] asn1TagRef = new byte[1][];
                ArrayHelper.initArray(asn1TagRef, 0);
                asn1TagRef[0] = asn1Tag;
                int[] intpLength = new int[1];
                int[] zTemp = new int[1];
                zTemp[0] = 0;
                // Two-pass sizing, as in serializeCertsAndCRLs: a zero-length call reports the
                // size, then the buffer is filled and trimmed.
                SeqTag.saveToBuffer(asn1TagRef, 0, zTemp);
                asn1Tag = asn1TagRef[0];
                bufend = new byte[zTemp[0]];
                intpLength[0] = zTemp[0];
                asn1Tag = (byte[]) ArrayHelper.resize(asn1Tag, bufend, false, true);
                byte[][] asn1TagRef_2 = new byte[1][];
                ArrayHelper.initArray(asn1TagRef_2, 0);
                asn1TagRef_2[0] = asn1Tag;
                SeqTag.saveToBuffer(asn1TagRef_2, 0, intpLength);
                asn1Tag = asn1TagRef_2[0];
                bufend = new byte[intpLength[0]];
                asn1Tag = (byte[]) ArrayHelper.resize(asn1Tag, bufend, false, true);
                FEnvelopedContentPrefix = SBBufferUtils.cloneArray(asn1Tag);
                FEnvelopedContentPostfix = SBUtils.emptyArray();
            } else {
                // Explicit form wraps an OCTET STRING (0x04) inside a [0] constructed tag;
                // implicit form tags the content itself with 0xA0, with no inner OCTET STRING.
                if (!FOwner.getUseImplicitContent()) {
                    OCTagP = (TElASN1ConstrainedTag) SeqTag.getField(SeqTag.addField(true));
                    OCTagP.setTagId((byte) 0xA0);
                    OCTagP.setUndefSize(FOwner.getUseUndefSize());
                    ContentTag = (TElASN1SimpleTag) OCTagP.getField(OCTagP.addField(false));
                    ContentTag.setTagId((byte) 0x04);
                    getDataSource().cloneVirtual(ContentTag.getDataSource());
                } else {
                    ContentTag = (TElASN1SimpleTag) SeqTag.getField(SeqTag.addField(false));
                    ContentTag.setTagId((byte) 0xA0);
                    getDataSource().cloneVirtual(ContentTag.getDataSource());
                }
                // the write handlers record where the content starts and ends in the serialized output,
                // so everything before it becomes the prefix and everything after it the postfix
                ContentTag.setOnContentWriteBegin(new TNotifyEvent(this, "handleContentTagContentWriteBegin", new Class[]{DestructibleObject.class}));
                ContentTag.setOnContentWriteEnd(new TNotifyEvent(this, "handleContentTagContentWriteEnd", new Class[]{DestructibleObject.class}));
                // The cloned source is marked to skip virtual data when written; only the bytes
                // before the start offset and after the end offset are kept from this stream in
                // any case.
                ContentTag.getDataSource().setSkipVirtualData(true);
                SeqTag.setUndefSize(FOwner.getUseUndefSize());
                // Reset before writing; if a handler never fired, its offset stays 0.
                FCurrContentSerializationStartOffset = ((long) 0);
                FCurrContentSerializationEndOffset = ((long) 0);
                FCurrContentSerializationStream = new TElMemoryStream();
                try {
                    SeqTag.saveToStream(FCurrContentSerializationStream);
                    // The prefix is stream bytes [0, start); for example, if the content starts at
                    // offset 15, the first 15 bytes are read.
                    localObj_2 = new byte[(int) (FCurrContentSerializationStartOffset - ((long) 0))];
                    contentOctetHeader = (byte[]) ArrayHelper.resize(contentOctetHeader, localObj_2, false, true);
                    FCurrContentSerializationStream.setPosition(((long) 0));
                    byte[][] contentOctetHeaderRef = new byte[1][];
                    ArrayHelper.initArray(contentOctetHeaderRef, 0);
                    contentOctetHeaderRef[0] = contentOctetHeader;
                    SBStreams.streamRead(FCurrContentSerializationStream, contentOctetHeaderRef, 0, ((contentOctetHeader != null) ? (contentOctetHeader.length) : 0));
                    contentOctetHeader = contentOctetHeaderRef[0];
                    // The postfix is the bytes from the end offset to the end of the stream; for
                    // example, with a 40-byte stream and an end offset of 38 it reads 2 bytes,
                    // such as BER end-of-contents octets when undefined size is used.
                    localObj_2 = new byte[(int) (SBStreams.streamSize(FCurrContentSerializationStream) - FCurrContentSerializationEndOffset)];
                    asn1Tag = (byte[]) ArrayHelper.resize(asn1Tag, localObj_2, false, true);
                    FCurrContentSerializationStream.setPosition(FCurrContentSerializationEndOffset);
                    byte[][] asn1TagRef_3 = new byte[1][];
                    ArrayHelper.initArray(asn1TagRef_3, 0);
                    asn1TagRef_3[0] = asn1Tag;
                    SBStreams.streamRead(FCurrContentSerializationStream, asn1TagRef_3, 0, ((asn1Tag != null) ? (asn1Tag.length) : 0));
                    asn1Tag = asn1TagRef_3[0];
                    FEnvelopedContentPrefix = SBBufferUtils.cloneArray(contentOctetHeader);
                    FEnvelopedContentPostfix = SBBufferUtils.cloneArray(asn1Tag);
                } finally {
                    // The stream is freed in finally and the field is reassigned from the holder,
                    // so the handlers do not see a stream left over from this call.
                    Object[] streamRef = {FCurrContentSerializationStream};
                    SBUtils.freeAndNil(streamRef);
                    FCurrContentSerializationStream = (TElMemoryStream) streamRef[0];
                }
            }
        } finally {
            Object[] SeqTagRef = {SeqTag};
            SBUtils.freeAndNil(SeqTagRef);
        }
    }


    /**
     * Replaces all existing parts with a single part holding content.
     */
    public final void setContent(byte[] content) {
        clearContentParts();
        addContentPart(content);
    }

    @Override
    public final void setContentType(byte[] oid) {
        // Stores the result of cloneArray, not the caller's array reference.
        FContentType = SBBufferUtils.cloneArray(oid);
    }

    public void setPreserveCachedContent(boolean value) {
        FPreserveCachedContent = value;
    }

    public void setPreserveCachedElements(boolean value) {
        FPreserveCachedElements = value;
    }

    public void setVersion(int value) {
        FVersion = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
