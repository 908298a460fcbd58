/*
 * Wraps SBPEM encoding and decoding, keeping the header, passphrase, algorithm number and
 * symmetric mode on the instance. Both operations take two passes: a first SBPEM call reports the
 * length it needs through a one-element int array, the output array is resized to that length, a
 * second call fills it, and the output is trimmed if the reported length changed. Decoding takes
 * the second pass only when the first returns 7427 and writes the returned header into FHeader.
 * Encoding always makes both calls, and results go back through outBuffer[0].
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElPEMProcessor extends TSBBaseObject {

    protected String FHeader;
    protected int FEncryptionAlgorithm = 28675;
    protected String FPassphrase;
    protected TSBSymmetricCryptoMode FEncryptionMode = TSBSymmetricCryptoMode.cmCBC;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPEMProcessor() {
        super();
    }

    public TElPEMProcessor(TSBBaseObject Owner) {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public int getEncryptionAlgorithm() {
        return FEncryptionAlgorithm;
    }

    public TSBSymmetricCryptoMode getEncryptionMode() {
        return FEncryptionMode;
    }

    public String getHeader() {
        return FHeader;
    }

    public String getPassphrase() {
        return FPassphrase;
    }

    /**
     * outBuffer[0] is both the starting buffer and the returned one. The return value is
     * SBPEM.decode's code, and output is trimmed only after a second pass that returns 0.
     */
    public final int pemDecode(byte[] input, byte[][] outBuffer) {
        byte[] output = outBuffer[0];
        byte[][] outputHolder = new byte[1][];
        ArrayHelper.initByteArrays(outputHolder, 0);
        outputHolder[0] = output;
        String passphrase = FPassphrase;
        int[] lengthHolder = {0};
        int result = 0;
        String[] headerHolder = new String[1];
        ArrayHelper.initStrings(headerHolder, 0);
        headerHolder[0] = FHeader;
        result = SBPEM.decode(input, outputHolder, passphrase, lengthHolder, headerHolder);
        output = outputHolder[0];
        int rstlen = lengthHolder[0];
        FHeader = headerHolder[0];
        // retry with a buffer of the length reported by the first call
        if (result == 7427) {
            byte[] newBuffer = new byte[rstlen];
            byte[] oldBuffer = output;
            output = (byte[]) ArrayHelper.resizeArray(oldBuffer, newBuffer, false, true);
            byte[][] retryOutputHolder = new byte[1][];
            ArrayHelper.initByteArrays(retryOutputHolder, 0);
            retryOutputHolder[0] = output;
            String retryPassphrase = FPassphrase;
            int[] retryLengthHolder = {rstlen};
            int retryResult = 0;
            String[] retryHeaderHolder = new String[1];
            ArrayHelper.initStrings(retryHeaderHolder, 0);
            retryHeaderHolder[0] = FHeader;
            retryResult = SBPEM.decode(input, retryOutputHolder, retryPassphrase, retryLengthHolder, retryHeaderHolder);
            output = retryOutputHolder[0];
            rstlen = retryLengthHolder[0];
            FHeader = retryHeaderHolder[0];
            // Resizes the output to a new array of the reported length when the lengths differ, so
            // the array length matches the decoded length.
            if (retryResult == 0 && (output != null ? output.length : 0) != rstlen) {
                output = (byte[]) ArrayHelper.resizeArray(output, new byte[rstlen], false, true);
            }
            result = retryResult;
        }
        outBuffer[0] = output;
        return result;
    }

    public final boolean pemEncode(byte[] input, byte[][] outBuffer, boolean encrypt) {
        byte[] output = outBuffer[0];
        int algo = FEncryptionAlgorithm;
        // With encrypt false, algorithm number 28682 replaces FEncryptionAlgorithm for this call
        // only; the field itself is unchanged.
        if (!encrypt) {
            algo = 28682;
        }
        byte[][] outputHolder = new byte[1][];
        ArrayHelper.initByteArrays(outputHolder, 0);
        outputHolder[0] = output;
        boolean result = false;
        int[] retryLengthHolder = new int[1];
        int[] lengthHolder = {0};
        // This call's boolean result is ignored. Only the length it reports is used to size the
        // buffer for the second call, whose result is returned.
        SBPEM.encodeEx(input, outputHolder, lengthHolder, FHeader, algo, FEncryptionMode, FPassphrase);
        output = outputHolder[0];
        int rstlen = lengthHolder[0];
        byte[] oldBuffer = output;
        output = (byte[]) ArrayHelper.resizeArray(oldBuffer, new byte[rstlen], false, true);
        retryLengthHolder[0] = rstlen;
        byte[][] retryOutputHolder = new byte[1][];
        ArrayHelper.initByteArrays(retryOutputHolder, 0);
        retryOutputHolder[0] = output;
        result = SBPEM.encodeEx(input, retryOutputHolder, retryLengthHolder, FHeader, algo, FEncryptionMode, FPassphrase);
        output = retryOutputHolder[0];
        rstlen = retryLengthHolder[0];
        // After a successful second call, the output is resized when its array length differs from
        // the length that call reported.
        if (result && (output != null ? output.length : 0) != rstlen) {
            output = (byte[]) ArrayHelper.resizeArray(output, new byte[rstlen], false, true);
        }
        outBuffer[0] = output;
        return result;
    }

    public void setEncryptionAlgorithm(int newVal) {
        FEncryptionAlgorithm = newVal;
    }

    public void setEncryptionMode(TSBSymmetricCryptoMode newVal) {
        FEncryptionMode = newVal;
    }

    public void setHeader(String newVal) {
        FHeader = newVal;
    }

    public void setPassphrase(String newVal) {
        FPassphrase = newVal;
    }

}
