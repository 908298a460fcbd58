/*
 * Encrypts an entry's data with old-style ZIP encryption. initializeProcessing refuses FIPS mode
 * and seeds FCtx from the password bytes. The first processBlock call writes an encrypted 12-byte
 * header of random bytes carrying one or two CRC check bytes. Each block is then encrypted through
 * the same FCtx and passed to doOutputData, so the entry's CRC32 must be set before the first
 * block.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFIPSCompliantCryptoProviderManager;

class TElZipOldStyleEncryptingUnit extends TElZipProcessingUnit {
    protected TSBZIPEncryptionContext FCtx;
    protected TSBZipPasswordNeededEvent FOnPasswordNeeded;
    protected String FPassword;
    /**
     * Makes the 12-byte header go out once per entry, ahead of any data.
     */
    protected boolean FHeaderWritten;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElZipOldStyleEncryptingUnit() {
        super();
        FCtx = new TSBZIPEncryptionContext();
        FOnPasswordNeeded = new TSBZipPasswordNeededEvent();
        FPassword = "";
        FHeaderWritten = false;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public void Destroy() {
        {
            String[] __r = new String[1];
            ArrayHelper.resetSlot(__r, 0);
            __r[0] = FPassword;
            SBUtils.releaseString(__r);
            FPassword = __r[0];
        }
        super.Destroy();
    }

    /**
     * An entry with no data still needs its header, so an empty block is pushed through
     * processBlock before the base class finalizes.
     */
    @Override
    public void finalizeProcessing() {
        int[] size = new int[1];
        if (!FHeaderWritten) {
            processBlock(new byte[0], 0, size);
        }
        super.finalizeProcessing();
    }

    public TSBZipPasswordNeededEvent getOnPasswordNeeded() {
        TSBZipPasswordNeededEvent r = new TSBZipPasswordNeededEvent();
        FOnPasswordNeeded.fpcDeepCopy(r);
        return r;
    }

    public String getPassword() {
        return FPassword;
    }

    @Override
    public void initializeProcessing() {
        super.initializeProcessing();
        if (FCryptoProviderManager != null) {
            if (FCryptoProviderManager instanceof TElFIPSCompliantCryptoProviderManager) {
                throw new EElZipError(124956, "Old-style encryption is not available in FIPS mode");
            }
        }
        /* set Password here */
        SBZipUtils.zipInitializeEncryption(FCtx);
        // Keys are seeded once per entry from the bytes of FPassword, and those bytes are released
        // right after.
        byte[] passwordBytes = SBUtils.bytesOfString(FPassword);
        SBZipUtils.zipUpdateKeys(FCtx, passwordBytes, 0, passwordBytes == null ? 0 : passwordBytes.length);
        {
            byte[][] __r = new byte[1][];
            ArrayHelper.resetSlot(__r, 0);
            __r[0] = passwordBytes;
            SBUtils.releaseArray(__r, true);
        }
        // Resetting the flag makes the next processBlock write a fresh header.
        FHeaderWritten = false;
    }

    @Override
    public void processBlock(byte[] buf, int offset, int[] size) {
        int i;
        byte[] buf2 = new byte[0];
        byte[] sb = new byte[0];
        if (!FHeaderWritten) {
            buf2 = (byte[]) ArrayHelper.copyArray(buf2, new byte[12], false, true);
            sb = (byte[]) ArrayHelper.copyArray(sb, new byte[12], false, true);

            // The header is filled with random bytes, then bytes 10 and 11 are overwritten with
            // the check values that the decrypting side compares.
            SBRandom.sbRndGenerate(buf2, 0, 12);
            // entries below version 2.0 carry a two-byte CRC check, later ones a single byte
            if (Integer.compareUnsigned(getProcessingEntry().getVersionToExtract(), 20) < 0) {
                // Example: CRC32 0x1234ABCD puts 0x12 in byte 11 and 0x34 in byte 10, matching the
                // two-byte check read when decrypting.
                i = getProcessingEntry().getCRC32() >>> 0x18;
                buf2[0xb] = (byte) (i & 0xff);
                i = getProcessingEntry().getCRC32() >>> 0x10;
                buf2[0xa] = (byte) (i & 0xff);
            } else {
                // From version 2.0 on, only byte 11 carries the check: 0x12 for the same CRC.
                i = getProcessingEntry().getCRC32() >>> 0x18;
                buf2[0xb] = (byte) (i & 0xff);
            }
            {
                byte[][] __r = new byte[1][];
                ArrayHelper.resetSlot(__r, 0);
                __r[0] = sb;
                SBZipUtils.zipEncrypt(FCtx, buf2, 0, 12, __r, 0);
                sb = __r[0];
            }
            // The encrypted header is output before any data, and FCtx is then used without
            // reseeding for the data that follows.
            doOutputData(sb, 0, 12);
            FHeaderWritten = true;

            {
                byte[][] __r = new byte[1][];
                ArrayHelper.resetSlot(__r, 0);
                __r[0] = buf2;
                SBUtils.releaseArray(__r);
            }
            {
                byte[][] __r = new byte[1][];
                ArrayHelper.resetSlot(__r, 0);
                __r[0] = sb;
                SBUtils.releaseArray(__r);
                sb = __r[0];
            }
        }

        // An empty block, as sent by finalizeProcessing, stops after the header.
        if (size[0] > 0) {
            buf2 = new byte[size[0]];
            buf2 = (byte[]) ArrayHelper.copyArray(sb, buf2, false, true);
            {
                byte[][] __r = new byte[1][];
                ArrayHelper.resetSlot(__r, 0);
                __r[0] = buf2;
                SBZipUtils.zipEncrypt(FCtx, buf, offset, size[0], __r, 0);
                buf2 = __r[0];
            }
            doOutputData(buf2, 0, size[0]);
            {
                byte[][] __r = new byte[1][];
                ArrayHelper.resetSlot(__r, 0);
                __r[0] = buf2;
                SBUtils.releaseArray(__r);
            }
        }
    }

    public void setOnPasswordNeeded(TSBZipPasswordNeededEvent Value) {
        Value.fpcDeepCopy(FOnPasswordNeeded);
    }

    public void setPassword(String Value) {
        FPassword = Value;
    }
}
