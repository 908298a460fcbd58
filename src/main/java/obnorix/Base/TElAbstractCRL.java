/*
 * Holds one X.509 certificate revocation list as its DER bytes, along with the values parsed from
 * them. It converts the list between raw, Base64 and PEM buffers and streams. The load paths pass
 * their bytes to loadFromBuffer, which decodes Base64 when it detects it and checks the outer
 * three-element SEQUENCE. It then lets parseCertList fill issuer, dates, version, signature
 * algorithm and extensions from the to-be-signed (TBS) part, and records the signature and the TBS
 * offset and length. Saving copies the stored bytes out with a sizing call followed by a filling
 * call, and PEM output wraps them under the "X509 CRL" header. validate matches the issuer name
 * against a certificate subject and verifies the signature over the recorded TBS range, and most
 * methods report an int status where 0 means success.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;

/**
 * Base for CRL types: addItemToList, getCertItem and isPresent are overridable and here return
 * false, null and false.
 */
public class TElAbstractCRL extends TSBBaseObject {

    /**
     * The owner argument is ignored; every field starts from its declared initial value.
     */
    public TElAbstractCRL(TSBBaseObject aOwner) {
    }


    public final int loadFromBuffer(byte[] buffer) {
        // A null buffer is passed on with count 0 rather than dereferenced here.
        return loadFromBuffer(buffer, 0, buffer == null ? 0 : buffer.length);
    }

    /**
     * Replaces the loaded CRL with the one in buffer[offset, offset+count). Returns 0 on success,
     * 8705 for a malformed structure or signature field, 8708 when the outer signature algorithm
     * cannot be read or differs from the one inside the TBS, or the code parseCertList reported.
     * On any non-zero result the finally block releases the stored binary, so a failed load leaves
     * no bytes for saveToBuffer, getTBS or validate.
     */
    public int loadFromBuffer(byte[] buffer, int offset, int count) {
        // Version and TBS range are reset first so those values from an earlier load do not
        // survive into this one.
        FVersion = 0;
        FTBSOffset = 0;
        FTBSLen = 0;
        // The one-element arrays here and below act as by-reference parameters: the callee may
        // replace element 0, and the result is read back into the field or local.
        byte[][] binaryRef = new byte[1][];
        ArrayHelper.initByteArrayElement(binaryRef, 0);
        binaryRef[0] = FCRLBinary;
        SBUtils.releaseArray(binaryRef);
        FCRLBinary = binaryRef[0];

        if (SBPEM.isBase64UnicodeSequence(buffer, offset, count))        // PEM-encoded CRL, double-byte
        {
            // The encoded length serves as the buffer size because Base64 decoding yields fewer
            // bytes than its input. count is then replaced by the decoded length and the array
            // trimmed to it.
            FCRLBinary = (byte[]) ArrayHelper.resize(FCRLBinary, new byte[count], false, true);
            byte[][] decodedRef = new byte[1][];
            ArrayHelper.initByteArrayElement(decodedRef, 0);
            decodedRef[0] = FCRLBinary;
            int[] decodedLength = new int[]{count};
            SBEncoding.base64UnicodeDecode(buffer, offset, count, decodedRef, 0, decodedLength);
            FCRLBinary = decodedRef[0];
            count = decodedLength[0];
            FCRLBinary = (byte[]) ArrayHelper.resize(FCRLBinary, new byte[count], false, true);
        } else {
            if (SBPEM.isBase64Sequence(buffer, offset, count))        // PEM-encoded CRL, single-byte
            {
                // Example: 1600 Base64 characters decode to at most 1200 bytes, so count becomes
                // 1200 (a little less with padding) and exactly that many bytes are parsed below.
                FCRLBinary = (byte[]) ArrayHelper.resize(FCRLBinary, new byte[count], false, true);
                byte[][] decodedRef = new byte[1][];
                ArrayHelper.initByteArrayElement(decodedRef, 0);
                decodedRef[0] = FCRLBinary;
                int[] decodedLength = new int[]{count};
                SBEncoding.base64Decode(buffer, offset, count, decodedRef, 0, decodedLength);
                FCRLBinary = decodedRef[0];
                count = decodedLength[0];
                FCRLBinary = (byte[]) ArrayHelper.resize(FCRLBinary, new byte[count], false, true);
            } else        // Raw CRL
            {
                // Input that is not Base64 is taken as DER. count keeps the caller's value and
                // becomes the parse length.
                FCRLBinary = SBBufferUtils.cloneArray(buffer, offset, count);
            }
        }

        // parsing certificate
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
        // 8705 stays the result for every structural failure until the signature algorithm check,
        // and the finally block reads res to decide whether to release the binary.
        int res = 8705;
        try {
            // loadFromBufferSingle returns -1 on failure. Otherwise its value is kept in LdRes and
            // used at the end to trim FCRLBinary to that many bytes.
            int LdRes = root.loadFromBufferSingle(FCRLBinary, 0, count);

            if (LdRes == -1) {
                return res;
            }

            // The outer parse must yield exactly one element, the CRL SEQUENCE.
            if ((root.getCount() != 1)) {
                return res;
            }
            TElASN1ConstrainedTag tcert = (TElASN1ConstrainedTag) root.getField(0);

            // Accepted only as a constructed SEQUENCE (tag 0x30) of three elements: TBS list,
            // signature algorithm and signature. Any other shape skips the block, so res stays
            // 8705 and the binary is released.
            if ((tcert.getIsConstrained())
                    && ((0xFF & tcert.getTagId()) == 48)
                    && (tcert.getCount() == 3)) {

                if (!(tcert.getField(0).getIsConstrained())) {
                    return res;
                }

                // findByCert is false and the certificate is null, so parseCertList reads header
                // fields and extensions but takes its no-items branch for the revoked list.
                res = parseCertList((TElASN1ConstrainedTag) tcert.getField(0), false, null, new TElRevocationItem[]{null});

                if (res != 0) {
                    return res;
                }

                // Offset and size of the TBS element as the ASN.1 parser recorded them. validate
                // verifies the signature over exactly this range, and getTBS copies it out.
                FTBSOffset = (int) (tcert.getField(0)).getTagOffset();
                FTBSLen = (int) (tcert.getField(0)).getTagSize();

                // From here on a failure reports 8708, except a malformed signature field, which
                // resets the code to 8705.
                res = 8708;

                if (!(tcert.getField(1).getIsConstrained())) {
                    return res;
                }

                TElAlgorithmIdentifier RelSignatureAlgorytmHolder;
                try {
                    // If building the identifier throws, defaultExceptionHandler decides what
                    // happens: true rethrows, and false returns 8708.
                    RelSignatureAlgorytmHolder = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, ((TElASN1ConstrainedTag) tcert.getField(1)));
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;
                    return res;
                }

                // The outer algorithm must equal the one parseCertList read from inside the TBS.
                // The temporary holder is freed on both the mismatch path and the match path.
                if (!RelSignatureAlgorytmHolder.equals(FSignatureAlgorithm)) {
                    Object[] holderRef = new Object[]{RelSignatureAlgorytmHolder};
                    SBUtils.freeAndNil(holderRef);
                    RelSignatureAlgorytmHolder = (TElAlgorithmIdentifier) holderRef[0];
                    return res;
                }

                Object[] holderRef = new Object[]{RelSignatureAlgorytmHolder};
                SBUtils.freeAndNil(holderRef);
                RelSignatureAlgorytmHolder = (TElAlgorithmIdentifier) holderRef[0];

                // The signature must be a primitive BIT STRING (tag 3).
                if ((tcert.getField(2).getIsConstrained())
                        || ((0xFF & tcert.getField(2).getTagId()) != 3)) {
                    res = 8705;
                    return res;
                }

                byte[] content = ((TElASN1SimpleTag) tcert.getField(2)).getContent();
                FSignature = content;

                // A leading zero byte is the BIT STRING unused-bits count and is stripped.
                // Example: content 00 AB CD gives the two-byte signature AB CD, while content
                // starting with a non-zero byte is kept whole.
                if ((content != null)
                        && (content.length > 0)
                        && ((0xFF & content[0]) == 0)) {
                    FSignature = SBBufferUtils.cloneArray(content, 1, (content == null ? 0 : content.length) - 1);
                }

                FCRLBinary = (byte[]) ArrayHelper.resize(FCRLBinary, new byte[LdRes], false, true);

                res = 0;
            }
        } finally {
            Object[] rootRef = new Object[]{root};
            SBUtils.freeAndNil(rootRef);
            root = (TElASN1ConstrainedTag) rootRef[0];
            // Only failed loads release the binary; on success it stays as the stored CRL.
            if (res != 0) {
                byte[][] releaseRef = new byte[1][];
                ArrayHelper.initByteArrayElement(releaseRef, 0);
                releaseRef[0] = FCRLBinary;
                SBUtils.releaseArray(releaseRef);
                FCRLBinary = releaseRef[0];
            }
        }

        return res;
    }

    /**
     * count 0 reads everything left in the stream; otherwise at most count bytes are read, capped
     * at what remains. Example: count 500 with 300 bytes left reads 300. With nothing to read the
     * result is 8705 and the current CRL is left untouched.
     */
    public int loadFromStream(TElStream stream, int count) {
        byte[] sBuffer = new byte[0];

        int i = (int) (count != 0 ? SBUtils.min(count, SBStreams.streamBytesRemaining(stream)) : SBStreams.streamBytesRemaining(stream));
        sBuffer = (byte[]) ArrayHelper.resize(sBuffer, new byte[i], false, true);
        int res;
        if (i <= 0) {
            res = 8705;
        } else {
            byte[][] readRef = new byte[1][];
            ArrayHelper.initByteArrayElement(readRef, 0);
            readRef[0] = sBuffer;
            // Only the bytes actually read are parsed, so a short read passes a smaller count to
            // loadFromBuffer.
            int readCount = SBStreams.streamReadAvailable(stream, readRef, 0, i);
            sBuffer = readRef[0];
            res = loadFromBuffer(sBuffer, 0, readCount);
        }
        byte[][] releaseRef = new byte[1][];
        ArrayHelper.initByteArrayElement(releaseRef, 0);
        releaseRef[0] = sBuffer;
        SBUtils.releaseArray(releaseRef);
        return res;
    }

    /**
     * count goes unchanged to streamToBuffer, and that whole result is parsed and then released.
     */
    public int loadFromStream(InputStream stream, int count) {
        byte[] sBuffer = SBUtils.streamToBuffer(stream, count);
        int res = loadFromBuffer(sBuffer);

        byte[][] releaseRef = new byte[1][];
        ArrayHelper.initByteArrayElement(releaseRef, 0);
        releaseRef[0] = sBuffer;
        SBUtils.releaseArray(releaseRef);

        return res;
    }

    /**
     * Returns SBBufferUtils.cloneArray of the stored DER bytes, without the status codes the other
     * overloads give.
     */
    public final byte[] saveToBuffer() {
        byte[] result = SBBufferUtils.cloneArray(FCRLBinary);

        return result;
    }

    /**
     * Adapter for callers holding a TSBInteger: its value goes in as the buffer capacity and comes
     * back as the required or written size.
     */
    public final int saveToBuffer(byte[] buffer, TSBInteger length) {
        int[] nlen = new int[]{length.value};
        int res = saveToBuffer(buffer, nlen);

        length.value = nlen[0];
        return res;
    }

    /**
     * The stream must hold PEM text, and password is passed through to SBPEM.decode.
     */
    public final int loadFromStreamPEM(InputStream stream, String password, int count) {
        byte[] sBuffer = SBUtils.streamToBuffer(stream, count);
        int res = loadFromBufferPEM(sBuffer, password);
        byte[][] releaseRef = new byte[1][];
        ArrayHelper.initByteArrayElement(releaseRef, 0);
        releaseRef[0] = sBuffer;
        SBUtils.releaseArray(releaseRef);
        return res;
    }

    public final int loadFromStreamPEM(TElStream stream, String password, int count) {
        byte[] sBuffer = new byte[0];
        int res;

        // count 0 means all remaining bytes; a non-zero count is used as the buffer size as is,
        // without a cap.
        int i = count == 0 ? (int) SBStreams.streamBytesRemaining(stream) : count;
        sBuffer = (byte[]) ArrayHelper.resize(sBuffer, new byte[i], false, true);
        if (i <= 0) {
            res = 8705;
        } else {
            byte[][] readRef = new byte[1][];
            ArrayHelper.initByteArrayElement(readRef, 0);
            readRef[0] = sBuffer;
            SBStreams.streamRead(stream, readRef, 0, i);
            sBuffer = readRef[0];
            res = loadFromBufferPEM(sBuffer, password);
        }
        byte[][] releaseRef = new byte[1][];
        ArrayHelper.initByteArrayElement(releaseRef, 0);
        releaseRef[0] = sBuffer;
        SBUtils.releaseArray(releaseRef);
        return res;
    }

    /**
     * Decodes PEM in two calls: the first, with size 0, reports the needed size and the header,
     * and the second fills a buffer of that size. Only a 0 from the second decode leads to
     * loadFromBuffer, whose code is then returned. Otherwise the decode code is returned and the
     * current CRL stays as it was.
     */
    public final int loadFromBufferPEM(byte[] buffer, String password) {
        byte[] bffr = new byte[0];
        byte[][] bffrRef = new byte[1][];
        ArrayHelper.initByteArrayElement(bffrRef, 0);
        bffrRef[0] = bffr;
        int[] lenRef = new int[1];
        int[] sizeRef = new int[]{0};
        String[] headerRef = new String[1];
        ArrayHelper.initStringElement(headerRef, 0);
        headerRef[0] = "";

        // first pass only determines the decoded size
        SBPEM.decode(buffer, bffrRef, password, sizeRef, headerRef);
        bffr = bffrRef[0];
        int len = sizeRef[0];
        String hd = headerRef[0];

        lenRef[0] = len;
        bffr = (byte[]) ArrayHelper.resize(bffr, new byte[len], false, true);

        byte[][] decodeRef = new byte[1][];
        ArrayHelper.initByteArrayElement(decodeRef, 0);
        decodeRef[0] = bffr;
        String[] decodeHeaderRef = new String[1];
        ArrayHelper.initStringElement(decodeHeaderRef, 0);
        decodeHeaderRef[0] = hd;
        // The header found in the first pass is passed back in; lenRef carries the capacity in and
        // the decoded length out.
        int res = SBPEM.decode(buffer, decodeRef, password, lenRef, decodeHeaderRef);
        bffr = decodeRef[0];
        len = lenRef[0];

        if (res == 0) {
            // Trimmed to the decoded length so no unused tail reaches the DER parser.
            bffr = (byte[]) ArrayHelper.resize(bffr, new byte[len], false, true);
            res = loadFromBuffer(bffr);

            byte[][] releaseRef = new byte[1][];
            ArrayHelper.initByteArrayElement(releaseRef, 0);
            releaseRef[0] = bffr;
            SBUtils.releaseArray(releaseRef);
        }

        return res;
    }

    /**
     * The first saveToBufferPEM call, with an empty buffer, only fills lenRef; nothing is written
     * unless the second call returns 0. Checked exceptions from the stream are rethrown unchanged
     * through sneakyThrow.
     */
    public final int saveToStreamPEM(OutputStream stream) {
        try {
            byte[] bffr = new byte[0];
            int res;
            try {
                int[] lenRef = new int[]{0};
                saveToBufferPEM(bffr, lenRef, "");
                int len = lenRef[0];

                bffr = (byte[]) ArrayHelper.resize(bffr, new byte[len], false, true);

                int[] writtenRef = new int[]{len};
                res = saveToBufferPEM(bffr, writtenRef, "");
                len = writtenRef[0];
                if (res == 0) {
                    // The buffer goes through SBUtils.byteArrayToJByteArray before
                    // OutputStream.write.
                    stream.write(SBUtils.byteArrayToJByteArray(bffr), 0, len);
                }
            } finally {
                byte[][] releaseRef = new byte[1][];
                ArrayHelper.initByteArrayElement(releaseRef, 0);
                releaseRef[0] = bffr;
                SBUtils.releaseArray(releaseRef);
            }
            return res;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the code of the second saveToBufferPEM call; the first call's code is ignored
     * because it only sizes the buffer.
     */
    public final int saveToStreamPEM(TElStream stream) {
        byte[] bffr = new byte[0];

        int[] lenRef = new int[]{0};
        saveToBufferPEM(bffr, lenRef, "");
        int len = lenRef[0];

        bffr = (byte[]) ArrayHelper.resize(bffr, new byte[len], false, true);

        try {
            int[] writtenRef = new int[]{len};
            int res = saveToBufferPEM(bffr, writtenRef, "");
            int written = writtenRef[0];
            if (res == 0) {
                stream.write(bffr, 0, written);
            }
            return res;
        } finally {
            byte[][] releaseRef = new byte[1][];
            ArrayHelper.initByteArrayElement(releaseRef, 0);
            releaseRef[0] = bffr;
            SBUtils.releaseArray(releaseRef);
        }
    }

    /**
     * TSBInteger counterpart of the int[] overload below, copying the size in and back out.
     */
    public final int saveToBufferPEM(byte[] buffer, TSBInteger length, String password) {
        int[] nlen = new int[]{length.value};
        int res = saveToBufferPEM(buffer, nlen, password);

        length.value = nlen[0];
        return res;
    }

    /**
     * Gets an intermediate DER array through saveToBuffer(byte[][]), so an empty CRL fails with
     * 8719 before any encoding. length[0] goes in as the capacity of buffer and comes back as the
     * length SBPEM.encode reported, and a false from encode maps to 8716.
     */
    public final int saveToBufferPEM(byte[] buffer, int[] length, String password) {
        byte[][] binaryRef = new byte[1][];
        ArrayHelper.initByteArrayElement(binaryRef, 0);
        int res = saveToBuffer(binaryRef);
        byte[] sBuffer = binaryRef[0];
        if (res == 0) {
            byte[][] outputRef = new byte[1][];
            ArrayHelper.initByteArrayElement(outputRef, 0);
            outputRef[0] = buffer;
            int[] lengthRef = new int[]{length[0]};
            boolean encoded = SBPEM.encode(sBuffer, outputRef, lengthRef,
                    "X509 CRL", false, password);
            length[0] = lengthRef[0];
            if (!encoded) {
                res = 8716;
            }
            byte[][] releaseRef = new byte[1][];
            ArrayHelper.initByteArrayElement(releaseRef, 0);
            releaseRef[0] = sBuffer;
            // Only the intermediate DER array is released; buffer belongs to the caller.
            SBUtils.releaseArray(releaseRef);
        }
        return res;
    }

    /**
     * The first call, with an empty buffer and a zero TSBInteger, only fills len. The second
     * copies into the buffer resized to len, and bytes are written only when it returns 0.
     */
    public final int saveToStream(TElStream stream) {
        TSBInteger len = new TSBInteger();
        TSBInteger.assign(0).fpcDeepCopy(len);

        byte[] sBuffer = new byte[0];

        int i;
        saveToBuffer(sBuffer, len);

        sBuffer = (byte[]) ArrayHelper.resize(sBuffer, new byte[TSBInteger.assign(len)], false, true);

        i = saveToBuffer(sBuffer, len);
        if (i == 0) {
            stream.write(sBuffer, 0, TSBInteger.assign(len));
        }

        return i;

    }

    public final int saveToStream(OutputStream stream) {
        try {
            byte[] sBuffer = new byte[0];
            int i;
            try {
                sBuffer = new byte[0];
                int[] lenRef = new int[]{0};
                // With a count of 0 this call either returns 8717 and sets lenRef to the stored
                // size, or returns 8719 and leaves 0 when nothing is loaded. Either way only
                // lenRef is used.
                saveToBuffer(sBuffer, lenRef);
                int len = lenRef[0];

                sBuffer = (byte[]) ArrayHelper.resize(sBuffer, new byte[len], false, true);

                int[] writtenRef = new int[]{len};
                i = saveToBuffer(sBuffer, writtenRef);
                len = writtenRef[0];

                if (i == 0) {
                    stream.write(SBUtils.byteArrayToJByteArray(sBuffer), 0, len);
                }
            } finally {
                byte[][] releaseRef = new byte[1][];
                ArrayHelper.initByteArrayElement(releaseRef, 0);
                releaseRef[0] = sBuffer;
                SBUtils.releaseArray(releaseRef);
            }
            return i;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies the stored bytes into buffer when count[0] gives enough room. It returns 8719 when
     * nothing is stored. It returns 8717 when room is short, setting count[0] to the needed size.
     * Otherwise it returns 0, with count[0] set to the bytes copied. Example: a 1200-byte CRL with
     * count[0] = 0 gives 8717 and 1200; a second call with a 1200-byte buffer and count 1200
     * copies and returns 0.
     */
    public final int saveToBuffer(byte[] buffer, int[] count) {
        int res;

        if ((FCRLBinary == null) || (FCRLBinary.length == 0)) {
            res = 8719;
            return res;
        }

        res = 0;

        // Nothing is copied on the short path, so a null buffer is accepted there for size
        // queries.
        if ((FCRLBinary == null ? 0 : FCRLBinary.length) > count[0]) {
            count[0] = FCRLBinary == null ? 0 : FCRLBinary.length;
            res = 8717;
        } else {
            count[0] = FCRLBinary == null ? 0 : FCRLBinary.length;
            SBBufferUtils.sbMove(FCRLBinary, 0, buffer, 0, count[0]);
        }

        return res;
    }


    public TElAbstractCRL() {
    }

    /**
     * Frees extensions, issuer and signature algorithm and releases the binary before the base
     * class cleanup. Each field takes back what freeAndNil or releaseArray left in element 0.
     */
    @Override
    public void Destroy() {
        Object[] extensionsRef = new Object[]{FExtensions};
        SBUtils.freeAndNil(extensionsRef);
        FExtensions = (TElCRLExtensions) extensionsRef[0];

        byte[][] binaryRef = new byte[1][];
        ArrayHelper.initByteArrayElement(binaryRef, 0);
        binaryRef[0] = FCRLBinary;
        SBUtils.releaseArray(binaryRef);
        FCRLBinary = binaryRef[0];

        Object[] issuerRef = new Object[]{FIssuer};
        SBUtils.freeAndNil(issuerRef);
        FIssuer = (TElRelativeDistinguishedName) issuerRef[0];
        if (FSignatureAlgorithm != null) {
            Object[] algorithmRef = new Object[]{FSignatureAlgorithm};
            SBUtils.freeAndNil(algorithmRef);
            FSignatureAlgorithm = (TElAlgorithmIdentifier) algorithmRef[0];
        }
        super.Destroy();
    }

    /**
     * Returns false here, so parseRevokedCertificates frees each item it built unless the item
     * matched the certificate it was searching for.
     */
    public boolean addItemToList(TElRevocationItem item) {
        return false;
    }

    public TElRevocationItem getCertItem(TElX509Certificate cert) {
        TElRevocationItem result = null;

        return result;
    }


    public boolean isPresent(TElX509Certificate cert) {
        boolean result = false;

        return result;
    }

    public String getLocation() {
        String result;
        result = FLocation;

        return result;
    }

    public void setLocation(String newValue) {
        FLocation = newValue;

    }


    public byte[] getSignature() {
        byte[] result;
        result = FSignature;

        return result;
    }

    public TElCRLExtensions getExtensions() {
        TElCRLExtensions result;
        result = FExtensions;

        return result;
    }

    /**
     * Copies fields from source, then reparses the bytes source.saveToBuffer returns. Issuer,
     * dates, version, signature algorithm, signature and TBS range therefore end up as parsed from
     * those bytes. A non-zero parse result throws EElCRLError("Invalid CRL").
     */
    public void assign(TElAbstractCRL source) {

        FTBSOffset = source.FTBSOffset;
        FTBSLen = source.FTBSLen;
        FCRLBinary = SBBufferUtils.cloneArray(source.FCRLBinary);
        // The issuer is copied into this object's own name instance rather than sharing source's.
        source.FIssuer.copyTo(FIssuer);
        if (source.FSignatureAlgorithm == null) {
            Object[] algorithmRef = new Object[]{FSignatureAlgorithm};
            SBUtils.freeAndNil(algorithmRef);
            FSignatureAlgorithm = (TElAlgorithmIdentifier) algorithmRef[0];
        } else {
            if (FSignatureAlgorithm == null) {
                FSignatureAlgorithm = new TElAlgorithmIdentifier();
            }
            FSignatureAlgorithm.assign(source.FSignatureAlgorithm);
        }
        FThisUpdate = source.FThisUpdate;
        FNextUpdate = source.FNextUpdate;
        FVersion = source.FVersion;
        FLocation = source.FLocation;
        FSignature = source.FSignature;
        // Extensions are copied here, while the reparse below loads them again only when the
        // source bytes hold an extensions field.
        FExtensions.assign(source.FExtensions);
        byte[][] binaryRef = new byte[1][];
        ArrayHelper.initByteArrayElement(binaryRef, 0);
        source.saveToBuffer(binaryRef);
        byte[] _ptr = binaryRef[0];

        if (this.loadFromBuffer(_ptr) != 0) {
            throw new EElCRLError("Invalid CRL");
        }

        // Location and source are set after the reparse; loadFromBuffer does not touch either.
        setLocation(source.getLocation());

        FSource = source.FSource;

        byte[][] releaseRef = new byte[1][];
        ArrayHelper.initByteArrayElement(releaseRef, 0);
        releaseRef[0] = _ptr;
        SBUtils.releaseArray(releaseRef);

    }

    /**
     * Only the stored DER bytes are compared, by length first and then content; parsed fields and
     * location play no part.
     */
    public final boolean equals(TElAbstractCRL other) {
        boolean result;
        result =
                ((FCRLBinary == null ? 0 : FCRLBinary.length) == (other.FCRLBinary == null ? 0 : other.FCRLBinary.length))
                        &&
                        (SBBufferUtils.compareMem(other.FCRLBinary,
                                0,
                                FCRLBinary,
                                0,
                                FCRLBinary == null ? 0 : FCRLBinary.length));

        return result;
    }

    /**
     * Requires issuer names that SBRDN.compareRDN matches. Bit 0x10 of getIncluded() on each
     * side's extensions selects the distribution point path. If only one side has it the result is
     * false. If both have it, reason flags, the only-contains flags, the indirect flag and the
     * distribution point must all match. Example: neither side has the bit and the issuer is the
     * same, so checkDateRange false gives true, and checkDateRange true also needs equal
     * thisUpdate and nextUpdate.
     */
    public final boolean sameCRL(TElAbstractCRL other, boolean checkDateRange) {
        boolean result = false;
        if (SBRDN.compareRDN(getIssuer(), other.getIssuer())) {
            if (((getExtensions().getIncluded() & 0x10) != 0)
                    || ((other.getExtensions().getIncluded() & 0x10) != 0)) {
                if (((getExtensions().getIncluded() & 0x10) != 0x10)
                        || ((other.getExtensions().getIncluded() & 0x10) != 0x10)) {
                    return result;
                }
                TElIssuingDistributionPointCRLExtension ownPoint = getExtensions().getIssuingDistributionPoint();
                TElIssuingDistributionPointCRLExtension otherPoint = other.getExtensions().getIssuingDistributionPoint();
                if ((ownPoint == null)
                        || (otherPoint == null)
                        || (otherPoint.FReasonFlags != ownPoint.FReasonFlags)
                        || (otherPoint.FOnlyContainsUserCerts != ownPoint.FOnlyContainsUserCerts)
                        || (otherPoint.FOnlyContainsCACerts != ownPoint.FOnlyContainsCACerts)
                        || (otherPoint.FOnlyContainsAttributeCerts != ownPoint.FOnlyContainsAttributeCerts)
                        || (otherPoint.FIndirectCRL != ownPoint.FIndirectCRL)) {
                    return result;
                }
                // Null distribution points match only each other; otherwise equals decides.
                boolean samePoint = ownPoint.FDistributionPoint == null
                        ? otherPoint.FDistributionPoint == null
                        : ownPoint.FDistributionPoint.equals(otherPoint.FDistributionPoint);
                // Dates are compared only when checkDateRange is set and both CRLs carry a
                // matching distribution point. Without that extension, a matching issuer and,
                // when checkDateRange is set, matching dates give true.
                if (!checkDateRange || !samePoint) {
                    return samePoint;
                }
                // Reached only with checkDateRange set and equal points. Unequal dates give false,
                // while equal ones fall through to the final check, which then also yields true.
                if (!Objects.equals(other.getThisUpdate(), this.getThisUpdate())
                        || !Objects.equals(other.getNextUpdate(), this.getNextUpdate())) {
                    return result;
                }
            }
            result = !checkDateRange
                    || (Objects.equals(other.getThisUpdate(), this.getThisUpdate())
                    && Objects.equals(other.getNextUpdate(), this.getNextUpdate()));
        }

        return result;
    }


    /**
     * Returns through buffer[0] an array sized exactly to the stored bytes, or an empty array
     * alongside the error code. It uses a sizing call with a null buffer, then a filling call.
     */
    public final int saveToBuffer(byte[][] buffer) {
        buffer[0] = null;
        int[] count = new int[1];
        int[] sizeRef = new int[]{0};
        saveToBuffer(null, sizeRef);
        int size = sizeRef[0];
        count[0] = size;
        buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[size], false, true);
        int res = saveToBuffer(buffer[0], count);
        if (res != 0) {
            buffer[0] = new byte[0];
        } else {
            buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[count[0]], false, true);
        }

        return res;
    }

    /**
     * The first call, with a null buffer and size 0, reports the PEM size. The second fills the
     * buffer, and on success the array is trimmed to the length encode reported.
     */
    public final int saveToBufferPEM(byte[][] buffer, String password) {
        buffer[0] = null;
        int[] count = new int[1];
        int[] sizeRef = new int[]{0};
        saveToBufferPEM(null, sizeRef, password);
        int size = sizeRef[0];
        count[0] = size;
        buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[size], false, true);
        int res = saveToBufferPEM(buffer[0], count, password);
        if (res != 0) {
            buffer[0] = new byte[0];
        } else {
            buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[count[0]], false, true);
        }

        return res;
    }

    public final byte[] getCRLBinary() {
        byte[] result;
        result = SBBufferUtils.cloneArray(FCRLBinary);

        return result;
    }

    /**
     * Hashes the stored DER bytes whole with TElHashFunction, passing algorithm through unchanged.
     */
    public final byte[] getCRLHash(int algorithm) {
        byte[] result;
        result = TElHashFunction.hash(TElHashFunction.class, algorithm, FCRLBinary, 0,
                FCRLBinary == null ? 0 : FCRLBinary.length);

        return result;
    }

    /**
     * Size in bytes of the stored binary, 0 when it is null.
     */
    public final int getCRLSize() {
        int result;

        result = FCRLBinary == null ? 0 : FCRLBinary.length;

        return result;
    }

    /**
     * Always throws EElCRLError with code 8720 in this class.
     */
    public TElAbstractCRL clone_2() {
        throw new EElCRLError(8720,
                "Cannot clone abstract CRL object");


    }

    /**
     * Checks issuer against this CRL and verifies its signature. Codes: 8711 for a null issuer or
     * a failure loading parameters or key, and 8707 when an issuer name value is missing from the
     * certificate subject. 8710 when no verifier is created or the certificate has no key, and
     * 8718 when no TBS range was recorded. 8708 when verification gives a non-zero ordinal, 8716
     * when verification throws and the handler swallows it, and 0 when it passes.
     */
    public final int validate(TElX509Certificate issuer) {
        try {
            SBUtils.checkLicenseKey();
            int result = 8711;

            if (issuer == null) {
                return result;
            }

            // every issuer name attribute must be found in the certificate subject
            TElByteArrayList ba = new TElByteArrayList();
            try {
                for (int i = 0, loopTo = FIssuer.getCount() - 1; i <= loopTo; i++) {
                    // getValuesByOID collects into ba the subject's values for this OID, and the
                    // CRL issuer's value must be among them. Example: an issuer with two
                    // attributes needs the subject to hold both values under the same OIDs, while
                    // order and extra subject attributes do not matter.
                    issuer.getSubjectRDN().getValuesByOID(FIssuer.getOID(i), ba);

                    if (ba.indexOf(FIssuer.getValue(i)) < 0) {
                        return 8707;
                    }
                }
            } finally {
                Object[] listRef = new Object[]{ba};
                SBUtils.freeAndNil(listRef);
                ba = (TElByteArrayList) listRef[0];
            }

            TElPublicKeyCrypto vrf = null;
            try {
                TElPublicKeyCryptoFactory fc = new TElPublicKeyCryptoFactory(null);
                try {
                    // The factory is freed right after use. If createInstance throws and the
                    // handler does not rethrow, vrf stays null and 8710 follows.
                    vrf = fc.createInstance(FSignatureAlgorithm.getAlgorithm());
                } finally {
                    Object[] factoryRef = new Object[]{fc};
                    SBUtils.freeAndNil(factoryRef);
                    fc = (TElPublicKeyCryptoFactory) factoryRef[0];
                }
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw e;
            }

            if (vrf == null) {
                return 8710;
            }

            try {
                // CRL signatures are verified with the hash algorithm prefix required
                if (vrf instanceof TElRSAPublicKeyCrypto) {
                    ((TElRSAPublicKeyCrypto) vrf).setUseAlgorithmPrefix(true);
                }

                try {
                    TElPublicKeyMaterial pubKey = issuer.getKeyMaterial();
                    if (pubKey == null) {
                        return 8710;
                    }

                    // Parameters come from the CRL's own signature algorithm identifier and the
                    // key from the certificate.
                    vrf.loadParameters(FSignatureAlgorithm);
                    vrf.setKeyMaterial(pubKey);
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;
                    return result;
                }

                // FTBSLen stays 0 after loadFromBuffer's reset unless the load gets past
                // parseCertList.
                if (FTBSLen == 0) {
                    return 8718;
                }
                try {
                    // Verifies the signature bytes over FCRLBinary[FTBSOffset,
                    // FTBSOffset+FTBSLen); any non-zero ordinal from verifyDetached maps to 8708.
                    return vrf.verifyDetached(FCRLBinary, FTBSOffset, FTBSLen, FSignature, 0,
                            FSignature == null ? 0 : FSignature.length).fpcOrdinal() != 0 ? 8708 : 0;
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;
                    return 8716;
                }
            } finally {
                // The verifier is freed on every return past the null check.
                Object[] cryptoRef = new Object[]{vrf};
                SBUtils.freeAndNil(cryptoRef);
                vrf = (TElPublicKeyCrypto) cryptoRef[0];
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Reads the TBS SEQUENCE, and field positions shift with startFld: the signature algorithm is
     * field 0 without the optional version INTEGER and field 1 with it. Example with all parts:
     * version, algorithm, issuer, thisUpdate, nextUpdate, revoked list and [0] extensions sit at 0
     * to 6. startFld goes 1, then 2 after nextUpdate, then 3 after the revoked list, so each later
     * check looks at field startFld+3. Errors are 8705 for structure, 8706 for the algorithm and
     * 8709 for extensions without version 2.
     */
    public final int parseCertList(TElASN1ConstrainedTag tag, boolean findByCert, TElX509Certificate cert, TElRevocationItem[] item) {
        int Result = 8705;

        int startFld = 0;

        if (((0xFF & tag.getTagId()) != 48) || (tag.getCount() < 1)) {
            return Result;
        }


        if (!(tag.getField(0).getIsConstrained())) {
            if ((tag.getField(0).getTagId() & 0xFF) != 2) {
                return Result;
            }

            byte[] ts = ((TElASN1SimpleTag) tag.getField(0)).getContent();
            // The version must be a one-byte INTEGER with content 1 or 2, and either way FVersion
            // becomes 2. Without this field it keeps the 0 that loadFromBuffer set.
            if ((ts == null) || (1 != (ts.length)) || ((((TElASN1SimpleTag) tag.getField(0)).getContent()[0] & 0xFF) != 2 &&
                    (((TElASN1SimpleTag) tag.getField(0)).getContent()[0] & 0xFF) != 1)) {
                return Result;
            }
            FVersion = 2;
            startFld = 1;
        }
        // Any previous identifier is freed before a new one is built from the tag.
        if (FSignatureAlgorithm != null) {
            Object[] algorithmRef = new Object[]{FSignatureAlgorithm};
            SBUtils.freeAndNil(algorithmRef);
            FSignatureAlgorithm = (TElAlgorithmIdentifier) algorithmRef[0];
        }

        try {
            FSignatureAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, ((TElASN1ConstrainedTag) tag.getField(startFld)));
        } catch (Exception E) {

            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                throw E;

            return 8706;

        }

        // The issuer must be a constructed field that FIssuer.loadFromTag accepts.
        if ((tag.getCount() <= startFld + 1)
                || !(tag.getField(startFld + 1).getIsConstrained())
                || !FIssuer.loadFromTag(((TElASN1ConstrainedTag) tag.getField(startFld + 1)), false)) {
            return Result;
        }


        if ((tag.getCount() <= startFld + 2) || ((tag.getField(startFld + 2).getIsConstrained()))) {
            return Result;
        }

        // thisUpdate is required and must be UTCTime (23) or GeneralizedTime (24); its content
        // bytes are turned into a string for the date conversion.
        if ((tag.getField(startFld + 2).getTagId() & 0xFF) == 23) {
            FThisUpdate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(startFld + 2)).getContent()), false);
        } else if ((tag.getField(startFld + 2).getTagId() & 0xFF) == 24) {
            FThisUpdate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(startFld + 2)).getContent()));
        } else {
            return Result;
        }


        // nextUpdate is optional: a primitive UTCTime or GeneralizedTime here is taken as
        // nextUpdate and advances startFld. A primitive field with another tag ends parsing with
        // 0, so the revoked list and extensions are not read.
        if (tag.getCount() > startFld + 3) {
            if ((!(tag.getField(startFld + 3).getIsConstrained()))) {
                if ((tag.getField(startFld + 3).getTagId() & 0xFF) == 23) {
                    FNextUpdate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(startFld + 3)).getContent()), false);
                } else if ((tag.getField(startFld + 3).getTagId() & 0xFF) == 24) {
                    FNextUpdate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(startFld + 3)).getContent()));
                } else {
                    return 0;
                }
                startFld += 1;
            }

            if (tag.getCount() > startFld + 3) {
                if ((tag.getField(startFld + 3).getIsConstrained()) && ((tag.getField(startFld + 3).getTagId() & 0xFF) == 48)) {
                    // With no certificate and findByCert false the revoked list is skipped;
                    // otherwise parseRevokedCertificates runs and its code becomes Result. Result
                    // is returned only when no extensions field follows; when one does, the method
                    // ends with 0.
                    if (!findByCert && (null == cert)) {
                        // loading CRL without items
                        Result = 0;
                    } else {
                        TElRevocationItem[] itemRef = new TElRevocationItem[]{item[0]};
                        Result = parseRevokedCertificates((TElASN1ConstrainedTag) tag.getField(startFld + 3), cert, itemRef);
                        item[0] = itemRef[0];
                    }
                    startFld += 1;
                } else {
                    Result = 0;
                }

                // Extensions must be a constructed [0] field (tag 0xA0) and need FVersion 2, else
                // 8709.
                if ((tag.getCount() <= startFld + 3) || !(tag.getField(startFld + 3).getIsConstrained()) || ((tag.getField(startFld + 3).getTagId() & 0xFF) != 160)) {
                    return Result;
                }
                if (FVersion != 2) {
                    return 8709;
                }

                FExtensions.loadFromTag(((TElASN1ConstrainedTag) tag.getField(startFld + 3)));
            }
        } else {
            // Only when nothing follows thisUpdate is FNextUpdate reset to the empty date; the
            // other paths change it only when they read a nextUpdate field.
            FNextUpdate = SBDateUtils.emptyDateTime();
        }

        return 0;
    }


    /**
     * Walks each revoked entry SEQUENCE, building a TElRevocationItem from serial, revocation
     * date, entry extensions and the entry's encoded bytes. When cert is non-null, entries that
     * SBX509.serialNumberCorresponds rejects are skipped, and a matching item is returned in
     * item[0] instead of being freed. Entry extensions under a version other than 2 give 8709, and
     * a malformed entry gives errorCode.
     */
    public final int parseRevokedCertificates(TElASN1ConstrainedTag rcerts, TElX509Certificate cert, TElRevocationItem[] item) {
        TSBInteger il = new TSBInteger();
        int Result = 0;
        byte[] idq = new byte[0];

        item[0] = null;

        Date dt = SBDateUtils.emptyDateTime();

        int errorCode = 8705;

        if ((rcerts.getTagId() & 0xFF) != 48) {
            Result = errorCode;
            return Result;
        }

        // cc is the last index; an empty list (cc = -1) returns 0 and leaves item[0] null.
        int cc = rcerts.getCount() - 1;
        if (cc < 0) {
            return Result;
        }

        int i = -1;
        boolean found = false;
        // A do-while, so the body runs once per entry, and continue jumps to the cc > i test.
        // Example: three entries give cc = 2 and bodies for i = 0, 1 and 2.
        do {
            i += 1;
            if (!rcerts.getField(i).getIsConstrained() || (rcerts.getField(i).getTagId() & 0xFF) != 48) {
                return errorCode;
            }

            TElASN1ConstrainedTag rcert = (TElASN1ConstrainedTag) rcerts.getField(i);
            if (rcert.getCount() < 2) {
                return errorCode;
            }

            // keeps the encoded form of the entry
            TSBInteger.assign(0).fpcDeepCopy(il);
            // The first call sizes the encoding into il and the second writes it; the array is
            // then trimmed to il and kept in idq for the item.
            rcert.saveToBuffer(null, 0, il);
            byte[] encoded = (byte[]) ArrayHelper.resize(idq, new byte[TSBInteger.assign(il)], false, true);
            rcert.saveToBuffer(encoded, 0, il);
            idq = (byte[]) ArrayHelper.resize(encoded, new byte[TSBInteger.assign(il)], false, true);

            if (rcert.getField(0).getIsConstrained() || ((rcert.getField(0).getTagId() & 0xFF) != 2)) {
                return errorCode;
            }

            // bb contains the serial no
            byte[] bb = ((TElASN1SimpleTag) rcert.getField(0)).getContent();
            if (cert != null) // find
            {
                // non-null certificate passed to search for
                found = SBX509.serialNumberCorresponds(cert, bb);

                if (!found) // not our certificate
                {
                    continue;
                }
            }

            // The revocation date must be a primitive UTCTime or GeneralizedTime; anything else
            // returns errorCode.
            if (!rcert.getField(1).getIsConstrained() && ((0xFF & rcert.getField(1).getTagId()) == 23)) {
                dt = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) rcert.getField(1)).getContent()), false);
            } else {
                if (rcert.getField(1).getIsConstrained() || ((0xFF & rcert.getField(1).getTagId()) != 24)) {
                    return errorCode;
                }
                dt = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) rcert.getField(1)).getContent()));
            }

            if ((rcert.getCount() == 3) && (FVersion != 2)) {
                return 8709;
            }

            TElRevocationItem Itm = new TElRevocationItem(this);
            if (rcert.getCount() == 3) {
                // The extensions load result replaces errorCode, so a later malformed entry
                // returns that value instead of 8705.
                errorCode = Itm.getExtensions().loadFromTag((TElASN1ConstrainedTag) rcert.getField(2));
            }
            Itm.setSerialNumber(bb);
            Itm.setRevocationDate(dt);
            Itm.FEncoded = idq;
            Result = 0;
            // With no certificate, found stays false, so every item goes to addItemToList and is
            // freed if refused.
            if (found) {
                item[0] = Itm;
            }

            // adding it
            if (!addItemToList(Itm) && !found) {
                Object[] itemRef = new Object[]{Itm};
                SBUtils.freeAndNil(itemRef);
                Itm = (TElRevocationItem) itemRef[0];
            }

        } while (cc > i);

        return Result;

    }


    /**
     * Signature bits from the outer BIT STRING, without a leading zero unused-bits byte.
     */
    protected byte[] FSignature;
    /**
     * Read from inside the TBS by parseCertList and replaced on each parse; validate builds its
     * verifier from it.
     */
    protected TElAlgorithmIdentifier FSignatureAlgorithm = null;
    protected String FLocation;
    /**
     * thisUpdate and nextUpdate start at SBDateUtils.emptyDateTime() and are set only by parsing,
     * assign or the setters.
     */
    protected Date FThisUpdate = SBDateUtils.emptyDateTime();
    protected Date FNextUpdate = SBDateUtils.emptyDateTime();
    protected TElRelativeDistinguishedName FIssuer = new TElRelativeDistinguishedName();
    protected TElCRLExtensions FExtensions = new TElCRLExtensions();
    /**
     * 0 when the TBS has no version field and 2 when it has one, as set by parseCertList; both CRL
     * and entry extensions require 2.
     */
    protected int FVersion;
    /**
     * Copied by assign and otherwise set only through setSource; no parsing step reads or writes
     * it.
     */
    protected short FSource = 0;
    /**
     * Position and length of the TBS element inside FCRLBinary, set by loadFromBuffer after
     * parseCertList succeeds. getTBS needs both to be positive, and validate needs a non-zero
     * length.
     */
    protected int FTBSOffset;
    protected int FTBSLen;
    protected boolean FUseLegacyLoadMode = true;
    protected boolean FUseDelayedLoad = false;
    // cached readonly values
    protected byte[] FCRLBinary = SBUtils.emptyArray();
    static {
        fpc_init_typed_consts_helper();
    }


    public Date getThisUpdate() {
        Date result;

        result = FThisUpdate;

        return result;
    }

    public void setThisUpdate(Date newValue) {
        FThisUpdate = newValue;
    }

    public void setNextUpdate(Date newValue) {
        FNextUpdate = newValue;
    }

    public Date getNextUpdate() {
        Date result;

        result = FNextUpdate;

        return result;
    }

    /**
     * Returns the issuer instance itself, which validate and sameCRL read, so changes made through
     * it affect this CRL.
     */
    public TElRelativeDistinguishedName getIssuer() {
        TElRelativeDistinguishedName result;

        result = FIssuer;


        return result;
    }

    /**
     * Returns 32767 when no identifier has been parsed, otherwise that identifier's algorithm
     * code.
     */
    public final int getSignatureAlgorithm() {
        int result;

        if (FSignatureAlgorithm == null) {
            result = 32767;
        } else {
            result = FSignatureAlgorithm.getAlgorithm();
        }

        return result;
    }

    public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier() {
        TElAlgorithmIdentifier result;
        result = FSignatureAlgorithm;

        return result;
    }

    public byte[] getTBS() {
        byte[] result;
        // An offset of 0 also yields the empty result, as does a null or empty binary.
        if (FTBSOffset <= 0 || FTBSLen <= 0 ||
                (FCRLBinary == null) || (FCRLBinary.length == 0)) {
            result = SBUtils.emptyArray();
        } else {
            result = SBBufferUtils.cloneArray(FCRLBinary, FTBSOffset, FTBSLen);
        }


        return result;
    }

    public short getSource() {
        short result;
        result = FSource;

        return result;
    }

    public void setSource(short newValue) {
        FSource = newValue;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T does nothing at run time, so the original throwable propagates as is and
        // the declared RuntimeException is never returned.
        throw (T) thrown;
    }
}
