/*
 * Static helpers and shared settings for the SSH server side. Loading the class fills two
 * 228-entry integer tables and then builds two byte-buffer constants through internalInitialize;
 * internalFinalize resets those buffers. The other methods stand alone: mapping an authentication
 * method name to a numeric code, a byte-pattern search, a counter bump, and encoding a byte string
 * as a length-prefixed integer.
 */
package obnorix.SSHServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.KMIPAttributeSaveContext;
import obnorix.Base.KMIPCertificateValueReader;
import obnorix.SSHCommon.SBSSHConstants;

public final class SBSSHServer {
    /**
     * Equals reason code 1 of the SSH connection protocol's channel-open failure codes.
     */
    final static byte SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = (byte) 1;
    final static String SPrematureAuthUse = "Premature use of 'ssh-userauth'";
    final static String SPrematureConnUse = "Premature use of 'ssh-connection'";

    final static byte SSH_AUTH_TYPE_NONE = (byte) 0x00;

    static TByteArrayConst SSH_BUFFER_SECURE_SHELL = new TByteArrayConst();
    static TByteArrayConst SSH_BUFFER_FSECURE_CLIENT = new TByteArrayConst();

    /**
     * Only tickCounter changes this value in this class.
     */
    static long G_TickCounter;
    static int tickCounterMax = 16;
    static public boolean G_EnforceStrictServiceOrder = false;
    static public int G_CustomDHGroupIndex = -1;
    static int[] SSH_MODULI_SIZES = new int[228];
    static int[] SSH_GENERATORS = new int[228];
    static public int G_MinDHGroupSize = 2048;
    static public int G_MaxDHGroupSize = 8192;

    static {
        // Both tables are filled before internalInitialize runs, so they are ready once class
        // loading ends.
        ArrayHelper.loadIntArray(228, "", SSH_MODULI_SIZES);
        ArrayHelper.loadIntArray(228, "", SSH_GENERATORS);
        internalInitialize();
    }


    public final static void internalInitialize() {
        // fills the identification buffers of known client implementations
        KMIPCertificateValueReader.assignAndConvert(KMIPAttributeSaveContext.toBytes("SSH Secure Shell"), SSH_BUFFER_SECURE_SHELL,
                "3.2.0 F-Secure SSH Windows Client").fpcDeepCopy(SSH_BUFFER_FSECURE_CLIENT);

    }

    /**
     * Replaces the contents of both identification buffers with constants built from a null array,
     * undoing internalInitialize.
     */
    public final static void internalFinalize() {
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SSH_BUFFER_SECURE_SHELL);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SSH_BUFFER_FSECURE_CLIENT);
    }

    /**
     * Compares the name against each known method constant in turn and returns at the first match.
     * Results are 0 for none, 2 for publickey, 4 for password, 8 for hostbased and 16 for
     * keyboard-interactive, so each non-none method gets its own bit. Any other name, including
     * one that differs only in case or length, falls through and returns -1.
     */
    public final static int lookupAuthMethod(byte[] obj) {
        int result;
        result = -1;
        if (SBUtils.compareContent(obj, TByteArrayConst.assign(SBSSHConstants.SSH_CONST_BUF_NONE))) {
            result = 0;
            return result;
        }

        if (SBUtils.compareContent(obj, TByteArrayConst.assign(SBSSHConstants.SSH_CONST_BUF_PUBLICKEY))) {
            result = 2;
            return result;
        }

        if (SBUtils.compareContent(obj, TByteArrayConst.assign(SBSSHConstants.SSH_CONST_BUF_PASSWORD))) {
            result = 4;
            return result;
        }

        if (SBUtils.compareContent(obj, TByteArrayConst.assign(SBSSHConstants.SSH_CONST_BUF_HOSTBASED))) {
            result = 8;
            return result;
        }

        if (SBUtils.compareContent(obj, TByteArrayConst.assign(SBSSHConstants.SSH_CONST_BUF_KEYBOARD_INTERACTIVE))) {
            result = 16;
            return result;
        }

        return result;
    }

    /**
     * On equal inputs a is returned.
     */
    public final static int max(int a, int b) {
        int result;
        result = a;
        if (b > a)
            result = b;

        return result;
    }

    /**
     * Naive search that returns the first offset in buf where the first patSize bytes of pat
     * match, or -1. Offsets run from 0 to bufSize - patSize inclusive. For patSize 2 and bufSize
     * 5, offsets 0 to 3 are tried. When the pattern is longer than the buffer, the early return
     * gives -1 without a search.
     */
    public final static int memPos(byte[] pat, int patSize, byte[] buf, int bufSize) {
        int result;
        result = -1;
        boolean b = bufSize - patSize < 0;
        if (b)
            return result;

        for (int i = 0, stop = (bufSize - patSize); i <= stop; i++) {
            if (SBUtils.compareMem(pat, 0, buf, i, patSize)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Adds one with no locking and no bound; tickCounterMax is not consulted here.
     */
    public final static void tickCounter() {
        G_TickCounter++;
    }

    /**
     * Builds a 4-byte big-endian length followed by the bytes, plus a leading zero when needed.
     * Example: buf {0x80, 0x01} gets a pad, so sz becomes 3 and the result is 00 00 00 03 00 80
     * 01. buf {0x7F} gives 00 00 00 01 7F. For a null or empty buf the header reads length 0.
     */
    public final static byte[] writeInt(byte[] buf) {
        byte[] result;
        result = new byte[0];
        int sz = buf != null ? buf.length : 0;
        byte[] pad = new byte[0];
        boolean shouldPad = false;
        int sz2 = 0;
        byte[] header = new byte[0];

        boolean b = buf != null ? buf.length > 0 : false;
        if (b) {
            // if buf[0] is 0x80 or above, a zero byte is prepended;
            // this prevents the value from being interpreted as a negative integer
            shouldPad = (buf != null ? buf[0] & 0xFF : 0) >= 0x80;
            if (shouldPad)
                sz += 1;
        }

        // Resizes the empty header array to exactly four bytes before the length is written into
        // it.
        header = (byte[]) ArrayHelper.setLength(header, new byte[4], false, true);
        sz2 = sz;
        // The length is split most significant byte first; >>> with the mask keeps each byte
        // within 0 to 255.
        header[0] = (byte) (sz2 >>> 24 & 0xFF);
        header[1] = (byte) (sz2 >>> 16 & 0xFF);
        header[2] = (byte) (sz2 >>> 8 & 0xFF);
        header[3] = (byte) (sz2 & 0xFF);
        if (!shouldPad) {
            result = SBUtils.sbConcatArrays(header, buf);
        } else {
            // The pad array is released only after sbConcatMultipleArrays has combined it into the
            // result.
            pad = SBUtils.getByteArrayFromByte((byte) (0x00));
            byte[][] parts = new byte[3][];
            ArrayHelper.initArray(parts, 0);
            parts[0] = header;
            parts[1] = pad;
            parts[2] = buf;
            result = SBUtils.sbConcatMultipleArrays(parts);
            byte[][] padRef = new byte[1][];
            ArrayHelper.initArray(padRef, 0);
            padRef[0] = pad;
            SBUtils.releaseArray(padRef);
        }
        // The header is released last, after both branches have already used it.
        byte[][] headerRef = new byte[1][];
        ArrayHelper.initArray(headerRef, 0);
        headerRef[0] = header;
        SBUtils.releaseArray(headerRef);
        return result;
    }

}
