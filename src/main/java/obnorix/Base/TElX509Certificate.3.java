package obnorix.Base;

import support.ArrayHelper;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

/**
 * Holds one certificate's encoded bytes in FPData together with its parsed names, extensions and
 * key material. Most save methods follow a size-query protocol: a call with a too-small buffer
 * reports the needed size through the size argument.
 */
public class TElX509Certificate extends TSBBaseObject
{
    protected int FAllSize;
    protected TElX509CertificateChain FChain;
    protected TElPublicKeyMaterial FKeyMaterial;
    protected byte[] FPData;
    protected TElCertificateExtensions FCertificateExtensions;
    protected TElRelativeDistinguishedName FIssuerRDN;
    protected TElRelativeDistinguishedName FSubjectRDN;
    protected int FCertificateSize;
    protected int FCertificateOffset;
    protected int FBelongsTo;
    protected boolean FStrictMode;
    protected TElAlgorithmIdentifier FSignatureAlgorithm;
    protected boolean FUseUTF8;
    protected byte[] FPublicKeyBlob;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    protected boolean FReportErrorOnPartialLoad;
    protected boolean FIgnoreVersion;
    protected String FPKCS11Label;
    protected long FPKCS11Handle;
    protected boolean FSaveECParameters;
    protected boolean FExportKey;
    protected byte[] FEncodedIssuer;
    protected boolean FCheckFormatOnly;
    protected String FFriendlyName;
    protected short FSource;

    public TElX509Certificate(TSBBaseObject owner)
    {
        // Starts with a 4096-byte working buffer, so typical certificates need no regrowth.
        FPData = (byte[]) ArrayHelper.copyArray(FPData, new byte[4096], false, true);
        FCertificateExtensions = new TElCertificateExtensions();
        FIssuerRDN = new TElRelativeDistinguishedName();
        FSubjectRDN = new TElRelativeDistinguishedName();
        FCertificateSize = 0;
        FCertificateOffset = 0;
        FBelongsTo = 0;
        FStrictMode = false;
        FSignatureAlgorithm = null;
        FUseUTF8 = false;
        FPublicKeyBlob = new byte[0];
        FCryptoProviderManager = null;
        FReportErrorOnPartialLoad = false;
        FIgnoreVersion = false;
        FPKCS11Label = "";
        FPKCS11Handle = 0L;
        FSaveECParameters = false;
        // Key export is on by default, while the other option flags start off.
        FExportKey = true;
        FEncodedIssuer = SBUtils.emptyArray();
        FCheckFormatOnly = false;
        FFriendlyName = "";
        FSource = 0;
    }

    public final boolean getPublicKeyBlob(byte[] buffer, TSBInteger size)
    {
        // The array-based overload writes back through one-element arrays, so size is boxed and
        // copied back to the caller. The copy-back happens whether the call succeeds or not,
        // letting a failed call report the required size.
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        boolean tempBool = getPublicKeyBlob(tempVar, sizeRef);
        size.value = sizeRef[0];
        return tempBool;
    }

    public final int saveToBufferPFX(byte[] buffer, int algorithmID, TSBInteger size, String password)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int tempInteger = saveToBufferPFX(tempVar, algorithmID, sizeRef, password);
        size.value = sizeRef[0];
        return tempInteger;
    }

    public final int saveToBufferSPC(byte[] buffer, TSBInteger size)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int tempInteger = saveToBufferSPC(tempVar, sizeRef);
        size.value = sizeRef[0];
        return tempInteger;
    }

    public final void saveToStream(OutputStream stream)
    {
        // first call obtains the required size, second call fills the buffer
        byte[] buffer = new byte[0];
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveToBuffer(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        saveToBuffer(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        // Writes the size reported by the second call, not the array length.
        SBStreams.streamWrite(stream, buffer, 0, size[0]);
    }

    public final void saveToStreamPEM(OutputStream stream, String password) throws IOException
    {
        // Single pass with a buffer four times the loaded size, e.g. FAllSize 1,000 gives 4,000
        // bytes, as headroom for PEM's text encoding and headers. With FAllSize 0 the buffer is
        // empty.
        byte[] buffer = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[FAllSize << 2], false, true);
        int size = (buffer != null) ? buffer.length : 0;
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] sizeRef = {size};
        saveToBufferPEM(tempVar, sizeRef, password);
        buffer = tempVar[0];
        size = sizeRef[0];
        // Only the first size bytes, as reported by saveToBufferPEM, reach the stream.
        stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size);
    }

    public final int saveToStreamPFX(OutputStream stream, String password) throws IOException
    {
        // Delegates with two fixed algorithm identifiers. Callers needing others use the
        // four-argument overload.
        return saveToStreamPFX(stream, password, 29187, 29189);
    }

    public final int saveToStreamSPC(OutputStream stream) throws IOException
    {
        byte[] buffer = new byte[0];
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveToBufferSPC(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        int res = saveToBufferSPC(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        // A non-zero result leaves the stream untouched and is returned as the error code. The
        // same rule holds in the other stream savers that return an int.
        if (res == 0)
        {
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);
        }
        return res;
    }

    public final int saveKeyToBufferPKCS8(byte[] buffer, TSBInteger size, String password)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int tempInteger = saveKeyToBufferPKCS8(tempVar, sizeRef, password);
        size.value = sizeRef[0];
        return tempInteger;
    }

    public final int saveKeyToBufferPVK(byte[] buffer, TSBInteger size, String password, boolean exportPrivateKeys)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int tempInteger = saveKeyToBufferPVK(tempVar, sizeRef, password, exportPrivateKeys);
        size.value = sizeRef[0];
        return tempInteger;
    }

    public final void saveKeyToStream(OutputStream stream)
    {
        byte[] keyBuffer = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[0], false, true);
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = keyBuffer;
        int[] keySize = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveKeyToBuffer(tempVar, tempVar2);
        keyBuffer = tempVar[0];
        keySize[0] = tempVar2[0];
        keyBuffer = (byte[]) ArrayHelper.copyArray(keyBuffer, new byte[keySize[0]], false, true);
        tempVar[0] = keyBuffer;
        tempVar2[0] = keySize[0];
        saveKeyToBuffer(tempVar, tempVar2);
        keyBuffer = tempVar[0];
        keySize[0] = tempVar2[0];
        SBStreams.streamWrite(stream, keyBuffer, 0, keySize[0]);
        // The key buffer goes to releaseArray as soon as it has been written, so key bytes are not
        // left to the caller's scope.
        byte[][] releaseVar = new byte[1][];
        ArrayHelper.clearElement(releaseVar, 0);
        releaseVar[0] = keyBuffer;
        SBUtils.releaseArray(releaseVar);
    }

    public final int saveKeyToStreamMS(OutputStream stream) throws IOException
    {
        byte[] buffer = new byte[0];
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveKeyToBufferMS(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        int res = saveKeyToBufferMS(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        if (res == 0)
        {
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);
        }
        return res;
    }

    public final void saveKeyToStreamPEM(OutputStream stream, int algorithmID, TSBSymmetricCryptoMode mode, String password) throws IOException
    {
        byte[] buffer = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[0], false, true);
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveKeyToBufferPEM(tempVar, tempVar2, algorithmID, mode, password);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        saveKeyToBufferPEM(tempVar, tempVar2, algorithmID, mode, password);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);
    }

    public final int saveKeyToStreamPKCS8(OutputStream stream, String password) throws IOException
    {
        byte[] buffer = new byte[0];
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveKeyToBufferPKCS8(tempVar, tempVar2, password);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        int res = saveKeyToBufferPKCS8(tempVar, tempVar2, password);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        if (res == 0)
        {
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);
        }
        return res;
    }

    public final int saveKeyToStreamPVK(OutputStream stream, String password, boolean exportPrivateBlob) throws IOException
    {
        byte[] buffer = new byte[0];
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveKeyToBufferPVK(tempVar, tempVar2, password, exportPrivateBlob);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        int res = saveKeyToBufferPVK(tempVar, tempVar2, password, exportPrivateBlob);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        if (res == 0)
        {
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);
        }
        return res;
    }

    /**
     * Replaces buffer[0] with a fresh array, so its incoming contents are never read.
     */
    public final boolean saveKeyValueToBuffer(byte[][] buffer)
    {
        int sz = 0;
        boolean res;
        buffer[0] = null;
        // First attempt uses a 4096-byte buffer. A failed attempt reports the needed size in sz.
        buffer[0] = (byte[]) ArrayHelper.copyArray(null, new byte[4096], false, true);
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer[0];
        int[] sizeRef = {0};
        res = saveKeyValueToBuffer(tempVar, sizeRef);
        buffer[0] = tempVar[0];
        sz = sizeRef[0];
        if (!res)
        {
            // retry with the size reported by the first attempt
            buffer[0] = (byte[]) ArrayHelper.copyArray(buffer[0], new byte[sz], false, true);
            byte[][] tempVar2 = new byte[1][];
            ArrayHelper.clearElement(tempVar2, 0);
            tempVar2[0] = buffer[0];
            res = saveKeyValueToBuffer(tempVar2, new int[]{sz});
            buffer[0] = tempVar2[0];
        }
        else if (res)
        {
            // On success the buffer is trimmed to the written length, e.g. 4096 down to 300 when
            // sz is 300.
            buffer[0] = (byte[]) ArrayHelper.copyArray(buffer[0], new byte[sz], false, true);
        }
        return res;
    }

    public final boolean saveToBuffer(byte[] buffer, TSBInteger size)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        boolean tempBool = saveToBuffer(tempVar, sizeRef);
        size.value = sizeRef[0];
        return tempBool;
    }

    public final boolean saveToBufferPEM(byte[] buffer, TSBInteger size, String password)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        boolean tempBool = saveToBufferPEM(tempVar, sizeRef, password);
        size.value = sizeRef[0];
        return tempBool;
    }

    /**
     * Applies only to DSA key material. For any other key, the result is false and all length
     * arguments are left unchanged. On entry each length is the capacity of the matching array.
     */
    public final boolean getDSSParams(byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen)
    {
        boolean result = false;
        if (FKeyMaterial instanceof TElDSAKeyMaterial)
        {
            byte[] tp = ((TElDSAKeyMaterial) FKeyMaterial).getP();
            byte[] tq = ((TElDSAKeyMaterial) FKeyMaterial).getQ();
            byte[] tg = ((TElDSAKeyMaterial) FKeyMaterial).getG();
            byte[] ty = ((TElDSAKeyMaterial) FKeyMaterial).getY();

            // A null component counts as length 0. Copying happens only when all four fit, never
            // partially.
            if (((tp != null) ? tp.length : 0) <= pLen[0] && ((tq != null) ? tq.length : 0) <= qLen[0] &&
                    ((tg != null) ? tg.length : 0) <= gLen[0] && ((ty != null) ? ty.length : 0) <= yLen[0])
            {
                pLen[0] = (tp != null) ? tp.length : 0;
                qLen[0] = (tq != null) ? tq.length : 0;
                gLen[0] = (tg != null) ? tg.length : 0;
                yLen[0] = (ty != null) ? ty.length : 0;

                SBBufferUtils.sbMove(tp, 0, p[0], 0, pLen[0]);
                SBBufferUtils.sbMove(tq, 0, q[0], 0, qLen[0]);
                SBBufferUtils.sbMove(tg, 0, g[0], 0, gLen[0]);
                SBBufferUtils.sbMove(ty, 0, y[0], 0, yLen[0]);

                result = true;
            }
            else
            {
                // Reports the required lengths and returns false, so the caller can allocate p, q,
                // g and y at these sizes and call again.
                pLen[0] = (tp != null) ? tp.length : 0;
                qLen[0] = (tq != null) ? tq.length : 0;
                gLen[0] = (tg != null) ? tg.length : 0;
                yLen[0] = (ty != null) ? ty.length : 0;
            }
        }

        return result;
    }

    /**
     * Same protocol as getDSSParams, for DH key material with three components.
     */
    public final boolean getDHParams(byte[][] p, int[] pLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen)
    {
        boolean result = false;
        if ((FKeyMaterial != null) && (FKeyMaterial instanceof TElDHKeyMaterial))
        {
            byte[] tp = ((TElDHKeyMaterial) FKeyMaterial).getP();
            byte[] tg = ((TElDHKeyMaterial) FKeyMaterial).getG();
            byte[] ty = ((TElDHKeyMaterial) FKeyMaterial).getY();

            if (((tp != null) ? tp.length : 0) <= pLen[0] && ((tg != null) ? tg.length : 0) <= gLen[0] &&
                    ((ty != null) ? ty.length : 0) <= yLen[0])
            {
                pLen[0] = (tp != null) ? tp.length : 0;
                gLen[0] = (tg != null) ? tg.length : 0;
                yLen[0] = (ty != null) ? ty.length : 0;

                SBBufferUtils.sbMove(tp, 0, p[0], 0, pLen[0]);
                SBBufferUtils.sbMove(tg, 0, g[0], 0, gLen[0]);
                SBBufferUtils.sbMove(ty, 0, y[0], 0, yLen[0]);

                result = true;
            }
            else
            {
                // Required lengths for a retry with larger arrays. The result stays false.
                pLen[0] = (tp != null) ? tp.length : 0;
                gLen[0] = (tg != null) ? tg.length : 0;
                yLen[0] = (ty != null) ? ty.length : 0;
            }
        }

        return result;
    }

    public final void fromX509Certificate(X509Certificate cert)
    {
        try
        {
            // Loads from the certificate's DER encoding. Any failure, from encoding or from
            // parsing, propagates through rethrow$.
            byte[] bts = SBUtils.jByteArrayToByteArray(cert.getEncoded());
            loadFromBuffer(bts);
        }
        catch (Throwable ex)
        {
            throw rethrow$(ex);
        }
    }

    /**
     * Does nothing when no certificate is loaded (FAllSize 0) or dest is null.
     */
    public final void clone(TElX509Certificate dest, boolean copyKey)
    {
        if (FAllSize == 0 || dest == null)
        {
            return;
        }

        // dest is rebuilt from this certificate's encoded bytes. The chain is shared by reference,
        // not copied.
        dest.loadFromBuffer(FPData);
        dest.setStorageName(getStorageName());
        dest.FChain = FChain;
        dest.FFriendlyName = FFriendlyName;
        dest.FSource = FSource;

        // dest's previous key material is freed before being replaced, even when this certificate
        // has none to give.
        if (dest.FKeyMaterial != null)
        {
            Object[] keyMaterial = {dest.FKeyMaterial};
            SBUtils.freeAndNil(keyMaterial);
            dest.FKeyMaterial = (TElPublicKeyMaterial) keyMaterial[0];
        }

        if (FKeyMaterial != null)
        {
            dest.FKeyMaterial = (TElPublicKeyMaterial) FKeyMaterial.clone();
            // Without copyKey the clone keeps only public key data: secrets are cleared and
            // belongsTo is reset to 0.
            if (!copyKey)
            {
                dest.FKeyMaterial.clearSecret();
                dest.setBelongsTo(0);
            }
            else
            {
                dest.setBelongsTo(getBelongsTo());
            }
        }
    }

    public static int detectCertFileFormat(Class<? extends TElX509Certificate> clazz, TElStream stream)
    {
        // reads the rest of the stream and restores the original position
        byte[] buffer = new byte[0];
        // Position and remaining byte count are narrowed to int, so only streams under 2 GB are
        // handled as intended.
        int oldPos = (int) stream.getPosition();
        int size = (int) SBStreams.streamBytesRemaining(stream);
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size], false, true);
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        SBStreams.streamRead(stream, tempVar, 0, size);
        buffer = tempVar[0];
        // Restores the original position so the caller can load from the same stream after
        // detection.
        stream.setPosition(oldPos);
        int result = detectCertFileFormat(buffer, 0, size);
        byte[][] releaseVar = new byte[1][];
        ArrayHelper.clearElement(releaseVar, 0);
        releaseVar[0] = buffer;
        // The temporary copy of the stream contents is released before returning the detected
        // format.
        SBUtils.releaseArray(releaseVar);
        return result;
    }

    public static int detectKeyFileFormat(Class<? extends TElX509Certificate> clazz, TElStream stream, String password)
    {
        byte[] buffer = new byte[0];
        int oldPos = (int) stream.getPosition();
        long streamSize = SBStreams.streamSize(stream);
        long position = oldPos;
        // Remaining length equals stream size minus the current position, e.g. 5,000 - 1,200 =
        // 3,800 bytes read.
        int size = (int) (streamSize - position);
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size], false, true);
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        SBStreams.streamRead(stream, tempVar, 0, size);
        buffer = tempVar[0];
        // The stream is rewound to where it was, so detection does not consume input.
        stream.setPosition(position);
        int result = detectKeyFileFormat(buffer, 0, size, password);
        byte[][] releaseVar = new byte[1][];
        ArrayHelper.clearElement(releaseVar, 0);
        releaseVar[0] = buffer;
        SBUtils.releaseArray(releaseVar);
        return result;
    }
}
