/*
 * Collects static SSH client data and helpers: seventeen byte-array constants filled from string
 * literals by internalInitialize during class initialization and reset by internalFinalize, a
 * table of authentication method names, and a global tick counter. hashMD5 digests a byte array.
 * trimValueEx strips leading zero bytes from a big-endian integer buffer and can add a zero pad
 * byte. writeInt prefixes an integer's bytes with a 4-byte big-endian length, padding them the
 * same way.
 */
package obnorix.SSH.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ByteArrayConstCopier;
import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;

public final class SBSSHClient {
    static final byte AuthTypeCount = (byte)5;
    public static final byte SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = (byte)1;
    /**
     * Each constant field below starts as an empty TByteArrayConst so that internalInitialize has
     * an existing object to deep-copy into.
     */
    static TByteArrayConst TECTIA_ID = new TByteArrayConst();
    static TByteArrayConst TECTIA_ID2 = new TByteArrayConst();
    static TByteArrayConst FREESSHD_ID = new TByteArrayConst();
    static TByteArrayConst TECTIA_ES_ID = new TByteArrayConst();
    static TByteArrayConst FRESSH_ID = new TByteArrayConst();
    static TByteArrayConst GLOBALSCAPESSH_ID = new TByteArrayConst();
    static TByteArrayConst OPENSSH_ID = new TByteArrayConst();
    static TByteArrayConst MIKROTIK29_ID = new TByteArrayConst();
    static TByteArrayConst WSFTP_ID = new TByteArrayConst();
    static TByteArrayConst MODSFTP_ID = new TByteArrayConst();
    static TByteArrayConst PMPSERVER_ID = new TByteArrayConst();
    static TByteArrayConst ZSERVER_ID = new TByteArrayConst();
    static TByteArrayConst F7U12_ID = new TByteArrayConst();
    static TByteArrayConst FServU_ID = new TByteArrayConst();
    static TByteArrayConst MAVERICK_ID = new TByteArrayConst();
    static TByteArrayConst APACHE_ID = new TByteArrayConst();
    static TByteArrayConst CISCO_ID = new TByteArrayConst();
    
    static String AuthTypeNames[] = new String[AuthTypeCount];
    
    static int AuthTypeConsts[] = new int[AuthTypeCount];
    
    static {
        ArrayHelper.initStringArray(AuthTypeNames, 0);
        // Indexes 1 and 4 hold the same name, so mapping a name back to an index is not
        // one-to-one.
        AuthTypeNames[0] = "keyboard-interactive";
        AuthTypeNames[1] = "publickey";
        AuthTypeNames[2] = "password";
        AuthTypeNames[3] = "hostbased";
        AuthTypeNames[4] = "publickey";
        ArrayHelper.loadIntArray("", AuthTypeConsts, AuthTypeCount);
    }
    
    static long G_TickCounter = 0;
    
    static int tickCounter$$512$SB_MAXCOUNT = 16;
    
    static {
        // Static initializers run in textual order, so this call comes after all the constant
        // fields and both arrays above exist; moved above them, it would find the fields still
        // null.
        SBSSHClient.internalInitialize();
    }
    
     /**
      * Read the nested calls from the innermost outward: the first literal ends up in TECTIA_ID,
      * the second in TECTIA_ID2, each later literal in the field named by the next enclosing call,
      * and the outermost call's literal is deep-copied into CISCO_ID. Adding a field means adding
      * one wrapping call at the right depth, or every later field gets its neighbour's string.
      */
     public static final void internalInitialize() {
        // each step copies the previous constant into its field and creates the next one
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst("SSH Secure Shell"),
            TECTIA_ID, "SSH Tectia Server"), TECTIA_ID2, ""), FREESSHD_ID, "SSH Secure Shell Toolkit"),
            TECTIA_ES_ID, ""), FRESSH_ID, "GlobalScape"), GLOBALSCAPESSH_ID, "OpenSSH"), OPENSSH_ID,
            "Mikrotik_v2.9"), MIKROTIK29_ID, "WS_FTP"), WSFTP_ID, ""), MODSFTP_ID, ""),
            PMPSERVER_ID, "zFTPServer"), ZSERVER_ID, ""), F7U12_ID, "Serv-U_"), FServU_ID, "Maverick_SSHD"),
            MAVERICK_ID, "APACHE-SSHD"), APACHE_ID, "Cisco").fpcDeepCopy(
            CISCO_ID);
    }
    
    private static final void SBSSHCLIENT_$$_finalize_implicit() {
    }
    
    /**
     * Feeds all of aData to a hash object built with no crypto provider and returns the digest
     * from finish, which for MD5 is 16 bytes; the finally block frees the hash object even if
     * update or finish throws, and freeAndNil gets a one-element array so it can clear the slot.
     */
    public static final byte[] hashMD5(byte aData[]) {
        byte Result[] = null;
        
        // 28930: MD5 digest algorithm
        TElHashFunction vHash = new TElHashFunction(
        28930,
        (TElCustomCryptoProvider)null
        );
        try {
            vHash.update(aData);
            Result = vHash.finish();
        } finally {
            Object[] _globalvars = {vHash};
            SBUtils.freeAndNil(_globalvars);
            vHash = (TElHashFunction)_globalvars[0];
        }
        return Result;
    }
    
    /**
     * Resets the same seventeen fields that internalInitialize fills, each to a constant built
     * from null; a field added to either method needs a matching step in the other.
     */
    public static final void internalFinalize() {
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.TECTIA_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.TECTIA_ID2);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.FREESSHD_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.TECTIA_ES_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.FRESSH_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.GLOBALSCAPESSH_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.OPENSSH_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.MIKROTIK29_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.WSFTP_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.MODSFTP_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.PMPSERVER_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.ZSERVER_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.F7U12_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.FServU_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.MAVERICK_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.APACHE_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBSSHClient.CISCO_ID);
    }
    
    public static final int max(int A, int B) {
        return (B > A) ? (B) : (A);
    }
    
    public static final void tickCounter() {
        ++SBSSHClient.G_TickCounter;
    }
    
    /**
     * Works in place on value[0], passed in a one-element array so it can be replaced: leading
     * zero bytes among the first min(length, value length) bytes are dropped, later bytes are cut
     * off, and unless noPad is true a zero byte goes in front when the first kept byte is 0x80 or
     * above.
     */
    public static final void trimValueEx(byte value[][], boolean noPad, int length) {
        if (value[0] == null || value[0].length == 0) {
            return;
        }
        
        int valueLen = (value[0] != null) ? (value[0].length) : (0);
        int il = (int)(SBUtils.min(valueLen, (long)length));
        
        int a = 0;
        byte b = (byte)value[0][a];
        // Counts leading zero bytes into a and leaves b as the first nonzero byte; an all-zero
        // prefix ends with a equal to il and b zero, so {0,0,0} with length 3 is resized to zero
        // bytes.
        while (((b & 0xff) == 0)) {
            if (a > il - 1) {
                break;
            }
            a++;
            b = (byte)((a < il) ? (value[0][a]) : (0));
        }
        
        if (a > 0) {
            int l;
            int newLen;
            int x;
            
            l = il - a;
            x = 0;
            newLen = l;
            
            if ((l > 0) && ((b & 0xff) >= 128) || (value[0] == null || value[0].length == 0)) {
                if (!noPad) {
                    // for two's complement format, pad with a leading zero byte
                    newLen = l + 1;
                    value[0][0] = (byte)0;
                    x = 1;
                }
            }
            
            // Example with noPad false: {0,0,0x85,0x10} with length 4 gives a = 2, l = 2 and
            // newLen = 3; moving 2 bytes from index 2 to index 1 leaves {0,0x85,0x10,0x10}, which
            // the resize cuts to {0,0x85,0x10}. With noPad true the bytes go to index 0 instead,
            // giving {0x85,0x10}.
            SBBufferUtils.sbMove(value[0], a, value[0], x, l);
            if (x + l < newLen) {
                return;
            }
            value[0] = (byte[])ArrayHelper.resizeArray(value[0], new byte[newLen], false, true);
        } else {
            // no leading zero bytes to strip
            if ((value[0] != null && value[0].length > 0) && ((b & 0xff) >= 128) || (value[0] == null || value[0].length == 0)) {
                // Reached when no zero byte was stripped and the first byte is 0x80 or above: the
                // buffer grows to length + 1 and shifts right by one to make room for the pad, so
                // {0x85,0x10} with length 2 becomes {0,0x85,0x10}.
                if (!noPad) {
                    // only pad for two's complement
                    b = (byte)0;
                    int moveLen = (int)(
                    SBUtils.min(
                    (value[0] != null) ? (value[0].length) : (0), (long)length));
                    value[0] = (byte[])ArrayHelper.resizeArray(value[0],
                    new byte[length + 1], false, true);
                    SBBufferUtils.sbMove(value[0], 0, value[0], 1, moveLen);
                    value[0][0] = b;
                    return;
                }
            }
            // Without a pad the result is exactly length bytes, so a shorter input is lengthened
            // here, while the stripping branch never returns more than il bytes.
            value[0] = (byte[])ArrayHelper.resizeArray(value[0], new byte[length], false, true);
        }
        
        return;
    }
    
    /**
     * Returns a 4-byte big-endian length followed by aInt's bytes, with one zero byte inserted
     * after the length when aInt's first byte is 0x80 or above; the length counts that byte.
     * Leading zeros in aInt are kept, and {0x80,0x01} gives {0,0,0,3,0,0x80,0x01}.
     */
    public static final byte[] writeInt(byte aInt[]) {
        byte Result[] = new byte[0];
        
        byte intLen[] = null;
        int i = 0;
        boolean zero = false;
        i = (aInt != null) ? (aInt.length) : (0);
        if (((aInt != null && aInt.length > 0)) && (((aInt[0] & 0xff) >= 128))) {
            // a leading zero byte keeps the value positive
            i++;
            zero = true;
        } else {
            zero = false;
        }
        
        intLen = (byte[])ArrayHelper.resizeArray(Result, new byte[4], false, true);
        // The most significant byte comes first: i = 300 gives {0,0,1,0x2C}.
        intLen[0] = (byte)((i >>> 24 & 0xff) & 0xFF);
        intLen[1] = (byte)((i >>> 16 & 0xff) & 0xFF);
        intLen[2] = (byte)((i >>> 8 & 0xff) & 0xFF);
        intLen[3] = (byte)((i & 0xff) & 0xFF);
        if (!zero) {
            Result = SBBufferUtils.sbConcatArrays(intLen, aInt);
        } else {
            byte b[] = null;
            b = SBBufferUtils.getByteArrayFromByte((byte)0);
            Result = SBBufferUtils.sbConcatArrays(intLen, b, aInt);
            byte[][] _globalvars = {b};
            SBUtils.releaseArray(_globalvars);
            b = (byte[])_globalvars[0];
        }
        byte[][] _globalvars = {intLen};
        SBUtils.releaseArray(_globalvars);
        intLen = (byte[])_globalvars[0];
        return Result;
    }
}
