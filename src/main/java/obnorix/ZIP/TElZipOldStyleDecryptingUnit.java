/*
 * Decrypts an entry's data stored with old-style ZIP encryption, one processBlock call at a time.
 * The first 12 encrypted bytes form a header that may arrive split across several blocks, so they
 * are gathered in FHeaderData. Once the header is complete, a password comes from
 * doPasswordNeeded, the key state in FCtx is seeded from it, and the decrypted header's check byte
 * or bytes are compared with the entry's CRC32. Later bytes are decrypted with the same FCtx and
 * passed on through doOutputData. initializeProcessing must run before each entry to clear the
 * header state.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFIPSCompliantCryptoProviderManager;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

class TElZipOldStyleDecryptingUnit extends TElZipProcessingUnit {
    protected TSBZIPEncryptionContext FCtx;
    protected TSBZipPasswordNeededEvent FOnPasswordNeeded;
    /**
     * When true, headerOK stays true, so any password is accepted without the CRC comparison.
     */
    protected boolean FIgnorePasswordCheck;
    protected String FPassword;
    /**
     * FHeaderRead turns true once the 12-byte header has been decrypted; FHeaderData holds the
     * encrypted header bytes collected so far.
     */
    protected boolean FHeaderRead;
    protected byte[] FHeaderData;
    /**
     * When true, a failed check is retried within the same attempt using the password's UTF-8
     * bytes instead of bytesOfString.
     */
    protected boolean FTryAltPasswordEncoding;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElZipOldStyleDecryptingUnit() {
        super();
        FCtx = new TSBZIPEncryptionContext();
        FOnPasswordNeeded = new TSBZipPasswordNeededEvent();
        FIgnorePasswordCheck = false;
        FPassword = "";
        FHeaderRead = false;
        FHeaderData = SBUtils.emptyArray();
        FTryAltPasswordEncoding = false;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * Releases the header bytes and the password through SBUtils before the base class is
     * destroyed.
     */
    @Override
    public void Destroy() {
        {
            byte[][] __r = new byte[1][];
            ArrayHelper.resetSlot(__r, 0);
            __r[0] = FHeaderData;
            SBUtils.releaseArray(__r);
            FHeaderData = __r[0];
        }
        {
            String[] __r = new String[1];
            ArrayHelper.resetSlot(__r, 0);
            __r[0] = FPassword;
            SBUtils.releaseString(__r);
            FPassword = __r[0];
        }
        super.Destroy();
    }

    @Override
    public void finalizeProcessing() {
        super.finalizeProcessing();
    }

    /**
     * Fills Password and Cancel for one attempt in processBlock. If no password is configured and
     * a handler is assigned, the handler supplies both. Otherwise the configured password, or an
     * empty one, is given and Cancel is set true. In that case processBlock makes just one attempt
     * and fails with Invalid password if the check does not match.
     */
    public final void doPasswordNeeded(DestructibleObject Sender, TSBString Password, TSBBoolean Cancel) {
        if ((FPassword == null || FPassword.length() == 0) && (FOnPasswordNeeded.method.method != null)) {
            FOnPasswordNeeded.invoke(this, Sender, Password, Cancel);
        } else {
            TSBString.assign(FPassword != null && FPassword.length() > 0 ? FPassword : "").fpcDeepCopy(Password);
            TSBBoolean.assign(true).fpcDeepCopy(Cancel);
        }
    }

    public boolean getHeaderRead() {
        return FHeaderRead;
    }

    public boolean getIgnorePasswordCheck() {
        return FIgnorePasswordCheck;
    }

    /**
     * Returns a new event filled by fpcDeepCopy, not the stored field itself.
     */
    public TSBZipPasswordNeededEvent getOnPasswordNeeded() {
        TSBZipPasswordNeededEvent r = new TSBZipPasswordNeededEvent();
        FOnPasswordNeeded.fpcDeepCopy(r);
        return r;
    }

    public String getPassword() {
        return FPassword;
    }

    public boolean getTryAltPasswordEncoding() {
        return FTryAltPasswordEncoding;
    }

    @Override
    public void initializeProcessing() {
        super.initializeProcessing();
        // A FIPS-compliant provider manager rules out this cipher, so processing is refused up
        // front with error 124956.
        if (FCryptoProviderManager != null) {
            if (FCryptoProviderManager instanceof TElFIPSCompliantCryptoProviderManager) {
                throw new EElZipError(124956, "Old-style encryption is not available in FIPS mode");
            }
        }
        // Clearing the header state lets the same unit collect the 12-byte header of the next
        // entry.
        FHeaderData = new byte[0];
        FHeaderRead = false;
    }

    /**
     * Consumes size[0] bytes of buf from offset. While the header is incomplete, up to 12 minus
     * the bytes already held are taken from the block, and size[0] is reduced by that amount in
     * the caller's array. Example: with 5 header bytes held, a 100-byte block gives 7 to the
     * header, the password check runs, and the other 93 are decrypted as data. A 3-byte block
     * would only grow the header to 8 bytes, with no output.
     */
    @Override
    public void processBlock(byte[] buf, int offset, int size[]) {
        int vtoread;
        int vi;
        int utleft;
        // Created once and reused by every attempt of the password loop below.
        TSBBoolean tocancel = new TSBBoolean();
        TSBString lpassword = new TSBString();
        byte[] sb = new byte[0];
        TSBBoolean.assign(false).fpcDeepCopy(tocancel);
        TSBString.assign("").fpcDeepCopy(lpassword);
        SBUtils.emptyArray();

        if (!FHeaderRead) {
            vi = FHeaderData != null ? FHeaderData.length : 0;
            utleft = 12 - vi;
            vtoread = size[0] < utleft ? size[0] : utleft;

            // Grows FHeaderData by the bytes taken this call, keeping those already collected,
            // then copies the new bytes in after them.
            byte[] bindata = new byte[vi + vtoread];
            byte[] initialBindata = FHeaderData;
            bindata = (byte[]) ArrayHelper.copyArray(initialBindata, bindata, false, true);
            FHeaderData = bindata;

            SBBufferUtils.sbMove(buf, offset, bindata, vi, vtoread);

            if ((FHeaderData != null) && (FHeaderData.length == 12)) {
                boolean headerOK;
                // Repeats until the header check passes or the password source sets cancel.
                do {
                    doPasswordNeeded(FProcessingEntry, lpassword, tocancel);

                    // Keys are reseeded on each attempt, so an earlier wrong password does not
                    // affect this one.
                    SBZipUtils.zipInitializeEncryption(FCtx);
                    byte[] passwordBytes = SBUtils.bytesOfString(TSBString.assign(lpassword));
                    SBZipUtils.zipUpdateKeys(FCtx, passwordBytes, 0, passwordBytes == null ? 0 : passwordBytes.length);
                    {
                        byte[][] __r = new byte[1][];
                        ArrayHelper.resetSlot(__r, 0);
                        __r[0] = passwordBytes;
                        // Password bytes are released right after they seed the keys.
                        SBUtils.releaseArray(__r, true);
                    }
                    sb = (byte[]) ArrayHelper.copyArray(sb, new byte[12], false, true);
                    {
                        byte[][] __r = new byte[1][];
                        ArrayHelper.resetSlot(__r, 0);
                        __r[0] = sb;
                        SBZipUtils.zipDecrypt(FCtx, FHeaderData, 0, 12, __r, 0);
                        sb = __r[0];
                    }

                    FHeaderRead = true;

                    headerOK = true;
                    if (!FIgnorePasswordCheck) {
                        // entries below version 2.0 carry a two-byte CRC check, later ones a single byte
                        if (Integer.compareUnsigned(getProcessingEntry().getVersionToExtract(), 20) < 0) {
                            // Example: CRC32 0x1234ABCD gives 0x1234 here, so decrypted bytes 10
                            // and 11 must be 0x34 and 0x12.
                            vi = getProcessingEntry().getCRC32() >>> 0x10;
                            int aux0x100 = (sb[11] & 0xff) << 8;
                            headerOK = ((sb[10] & 0xff) | aux0x100) == vi;
                        } else {
                            // The same CRC gives 0x12, matched against byte 11 alone.
                            vi = getProcessingEntry().getCRC32() >>> 0x18;
                            headerOK = (sb[11] & 0xff) == vi;
                        }
                    }

                    // Retries with the password's UTF-8 bytes: FCtx is reseeded, the same 12
                    // header bytes are decrypted again, and headerOK then reflects only this
                    // second check.
                    if (!headerOK && FTryAltPasswordEncoding) {
                        byte[] passwordBytes2 = SBStrUtils.strToUTF8(TSBString.assign(lpassword));
                        SBZipUtils.zipInitializeEncryption(FCtx);
                        SBZipUtils.zipUpdateKeys(FCtx, passwordBytes2, 0, passwordBytes2 == null ? 0 : passwordBytes2.length);
                        {
                            byte[][] __r = new byte[1][];
                            ArrayHelper.resetSlot(__r, 0);
                            __r[0] = passwordBytes2;
                            SBUtils.releaseArray(__r, true);
                        }
                        sb = (byte[]) ArrayHelper.copyArray(sb, new byte[12], false, true);
                        {
                            byte[][] __r = new byte[1][];
                            ArrayHelper.resetSlot(__r, 0);
                            __r[0] = sb;
                            SBZipUtils.zipDecrypt(FCtx, FHeaderData, 0, 12, __r, 0);
                            sb = __r[0];
                        }

                        if (Integer.compareUnsigned(getProcessingEntry().getVersionToExtract(), 20) < 0) {
                            vi = getProcessingEntry().getCRC32() >>> 0x10;
                            int aux0x1002 = (sb[11] & 0xff) << 8;
                            headerOK = ((sb[10] & 0xff) | aux0x1002) == vi;
                        } else {
                            vi = getProcessingEntry().getCRC32() >>> 0x18;
                            headerOK = (sb[11] & 0xff) == vi;
                        }
                    }
                } while (!TSBBoolean.or(headerOK, tocancel));
                {
                    byte[][] __r = new byte[1][];
                    ArrayHelper.resetSlot(__r, 0);
                    __r[0] = sb;
                    SBUtils.releaseArray(__r);
                    sb = __r[0];
                }

                // A failed check reaches here only when cancel was set, so a cancelled or single
                // fixed attempt ends the entry with error 124937.
                if (!headerOK) {
                    throw new EElZipError(124937, "Invalid password");
                }
            }
            // Skips past the header bytes just consumed; the smaller size[0] is visible to the
            // caller.
            offset += vtoread;
            size[0] -= vtoread;
        }
        // Data is decrypted with the same FCtx that decrypted the header, without reseeding, so
        // the header must be handled before any data.
        if (size[0] > 0) {
            byte[] b1 = new byte[size[0]];
            b1 = (byte[]) ArrayHelper.copyArray(sb, b1, false, true);
            {
                byte[][] __r = new byte[1][];
                ArrayHelper.resetSlot(__r, 0);
                __r[0] = b1;
                SBZipUtils.zipDecrypt(FCtx, buf, offset, size[0], __r, 0);
                b1 = __r[0];
            }
            // The decrypted bytes go out through doOutputData, and the temporary buffer is
            // released afterwards.
            doOutputData(b1, 0, size[0]);
            {
                byte[][] __r = new byte[1][];
                ArrayHelper.resetSlot(__r, 0);
                __r[0] = b1;
                SBUtils.releaseArray(__r);
            }
        }
    }

    public void setIgnorePasswordCheck(boolean Value) {
        FIgnorePasswordCheck = Value;
    }

    /**
     * Copies the given event into the existing field rather than keeping the passed object.
     */
    public void setOnPasswordNeeded(TSBZipPasswordNeededEvent Value) {
        Value.fpcDeepCopy(FOnPasswordNeeded);
    }

    public void setPassword(String Value) {
        FPassword = Value;
    }

    public void setTryAltPasswordEncoding(boolean Value) {
        FTryAltPasswordEncoding = Value;
    }
}
