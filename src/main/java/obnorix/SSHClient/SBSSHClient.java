/*
 * Collects static tables and byte helpers for the SSH client. It holds byte-array identification
 * constants, two authentication tables and a tick counter, plus helpers that hash, search and
 * encode byte arrays. Loading the class runs the static block, which fills AuthTypeNames and
 * AuthTypeConsts and then calls internalInitialize; internalFinalize resets the same constants.
 * writeInt and trimValueEx both put a zero byte in front of a value whose top bit is set, so the
 * big-endian bytes still read as non-negative. memPos and lastMemPos trust the lengths the caller
 * passes rather than the arrays' real lengths.
 */
package obnorix.SSHClient;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TypedConstChain;
import obnorix.Base.TypedConstInit;

public final class SBSSHClient
{
    
    /**
     * Fixes the size of AuthTypeNames and AuthTypeConsts, and the static block fills indexes 0 to
     * 4; a new entry needs this count raised first.
     */
    static final byte AuthTypeCount = (byte)(5);
    
    
    public static final byte SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = (byte)(1);
    
    
    /**
     * The identification constants are empty objects until internalInitialize fills them from the
     * string chain.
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
    
    
    static String[] AuthTypeNames = new String[AuthTypeCount];
    
    
    static int[] AuthTypeConsts = new int[AuthTypeCount];
    
    
    static long G_TickCounter = 0L;
    
    
    static int tickCounterMaxCount = 16;

    // Fills the vendor identification constants, each from the string that precedes it in the chain
    public static final void internalInitialize()
    {
        // The chain runs from its innermost call outward. Each storeAndNext receives the previous
        // link, the next constant and the string for the following link, and the final fpcDeepCopy
        // fills MAVERICK_ID. Inserting or moving one pair therefore shifts the value of every
        // later constant.
        TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstChain.storeAndNext(TypedConstInit.fromString("SSH Secure Shell"), TECTIA_ID, "SSH Tectia Server"), TECTIA_ID2, ""), FREESSHD_ID, "SSH Secure Shell Toolkit"), TECTIA_ES_ID, ""), FRESSH_ID, "GlobalScape"), GLOBALSCAPESSH_ID, "OpenSSH"), OPENSSH_ID, "Mikrotik_v2.9"), MIKROTIK29_ID, "WS_FTP"), WSFTP_ID, ""), MODSFTP_ID, ""), PMPSERVER_ID, "zFTPServer"), ZSERVER_ID, ""), F7U12_ID, "Serv-U_"), FServU_ID, "Maverick_SSHD").fpcDeepCopy(MAVERICK_ID);
    }

    public static final void internalFinalize()
    {
        // Each constant is overwritten with a copy of a constant built from a null array, so they
        // hold no identification bytes until internalInitialize runs again.
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(TECTIA_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(TECTIA_ID2);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(FREESSHD_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(TECTIA_ES_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(FRESSH_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(GLOBALSCAPESSH_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(OPENSSH_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(MIKROTIK29_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(WSFTP_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(MODSFTP_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(PMPSERVER_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(ZSERVER_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(F7U12_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(FServU_ID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(MAVERICK_ID);
    }

    public static final byte[] hashMD5(byte[] data)
    {
        byte[] result = null;
        // The numeric id picks the hash algorithm and the null argument leaves the provider choice
        // to TElHashFunction.
        TElHashFunction hashMd5 = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
        try		
        {
            hashMd5.update(data);
            result = hashMd5.finish();
        }
        finally
        {
            // The finally block frees the hash object even when update or finish throws; the
            // exception then still propagates and nothing is returned.
            SBUtils.freeAndNil(new Object[]{hashMd5});
        }
        return result;
    }

    public static final int max(int a, int b)
    {
        int result = 0;
        // Ties go to the else branch, so max(4, 4) returns b, which is the same value.
        if (a > b)
        {
            result = a;
        }
        else
        {
            result = b;
        }
        return result;
    }

    public static final int memPos(byte[] what, int what_len, byte[] where, int where_len)
    {
        int result = 0;
        int i = 0;
        int max_i = 0;
        result = -1;
        // max_i is the last start offset at which a match still fits. With what_len 2 and
        // where_len 5 it is 3, so offsets 0 to 3 are tried. A negative value means the pattern is
        // longer than the range, and the method returns -1 without scanning.
        max_i = where_len - what_len;
        if (max_i < 0)
        {
            return result;
        }
        for (i=0; i<=max_i; i++)
        {
            // Compares what_len bytes of what against where at offset i and returns the first
            // match, so the lowest offset wins.
            if (SBUtils.compareMem(what, 0, where, i, what_len))
            {
                result = i;
                return result;
            }
        }
        return result;
    }

    public static final int lastMemPos(byte[] what, int what_len, byte[] where, int where_len)
    {
        int result = 0;
        int i = 0;
        result = -1;
        // The scan starts at the last offset where a match fits and moves down, so the highest
        // matching offset is returned. With what_len 2 and where_len 5 it tries 3, 2, 1, 0. A
        // negative start skips the loop and leaves -1.
        for (i=where_len - what_len; i>=0; i--)
        {
            if (SBUtils.compareMem(what, 0, where, i, what_len))
            {
                result = i;
                return result;
            }
        }
        return result;
    }

    public static final void tickCounter()
    {
        G_TickCounter++;
    }

    public static final byte[] writeInt(byte[] s)
    {
        byte[] result = null;
        byte[] data = null;
        byte[] r = null;
        int data_len = 0;
        boolean fake_appended = false;
        fake_appended = false;
        data_len = (s != null ? s.length : 0);
        // A first byte of 128 or more has its top bit set. Adding one to the length makes room for
        // a zero byte, so the value keeps a non-negative reading.
        if (((s != null ? s.length : 0) > 0) && ((0xff & 0xff & s[0]) >= 128))
        {
            data_len++;
            fake_appended = true;
        }
        data = new byte[0];
        // Resizes the empty array to 4 bytes, which then hold the big-endian length.
        data = (byte[])ArrayHelper.setLength(data, new byte[4], false, true);
        // Writes the length most significant byte first. For s = {0x80, 0x01}, data_len is 3 and
        // the output is 00 00 00 03 00 80 01; for s = {0x7F} it is 00 00 00 01 7F. A null or empty
        // s gives a length of 0.
        data[0] = (byte)(0xff & data_len >>> 24);
        data[1] = (byte)(0xff & data_len >>> 16);
        data[2] = (byte)(0xff & data_len >>> 8);
        data[3] = (byte)(0xff & data_len);
        if (!fake_appended)
        {
            result = SBUtils.sbConcatArrays(data, s);
        }
        else
        {
            r = SBUtils.getByteArrayFromByte((byte)0);
            byte[][] parts = new byte[3][];
            ArrayHelper.fillByteArrays(parts, 0);
            parts[0] = data;
            parts[1] = r;
            parts[2] = s;
            result = SBUtils.sbConcatMultipleArrays(parts);
            // The one-byte zero prefix is released once the three parts have been joined into
            // result.
            byte[][] releasedPrefix = new byte[1][];
            ArrayHelper.fillByteArrays(releasedPrefix, 0);
            releasedPrefix[0] = r;
            SBUtils.releaseArray(releasedPrefix);
        }
        // The 4-byte length header is also released after use, on both branches.
        byte[][] releasedData = new byte[1][];
        ArrayHelper.fillByteArrays(releasedData, 0);
        releasedData[0] = data;
        SBUtils.releaseArray(releasedData);
        return result;
    }

    // Drops leading zero bytes of buf[0] (within the first l bytes), adding a single zero byte back where needed
    public static final void trimValueEx(byte[][] buf, boolean allow_fill, int l)
    {
        int p1 = 0;
        int count = 0;
        int v = 0;
        byte[] val = null;
        // An empty or null buf[0] is left as it is.
        val = buf[0];
        if ((val != null ? val.length : 0) == 0)
        {
            return;
        }
        // Only the first l bytes are examined; anything beyond count is dropped from the trimmed
        // value.
        count = (int)SBUtils.min((val != null ? val.length : 0), (long)l);
        while (true)
        {
            val = buf[0];
            // After the loop, p1 is the number of leading zero bytes within count, and v is the
            // first non-zero byte. When every examined byte is zero, p1 equals count and v is 0.
            v = (p1 < count) ? (0xff & val[p1] & 0xff) : 0;
            if ((v != 0) || (p1 > count - 1))
            {
                break;
            }
            p1++;
        }
        // No leading zero was found, or count is 0 because l is not positive.
        if (p1 <= 0)
        {
            // The value is simply resized to l bytes when its first byte is below 128 or
            // allow_fill is set.
            if ((((val != null ? val.length : 0) <= 0 || v < 128) && (val != null ? val.length : 0) != 0) || allow_fill)
            {
                buf[0] = (byte[])ArrayHelper.setLength(val, new byte[l], false, true);
                return;
            }
            // Otherwise a zero byte is put in front. The array grows to l + 1, the bytes shift
            // right by one, and index 0 is cleared. For example {0x90, 0x01} with l = 2 and
            // allow_fill false becomes {0x00, 0x90, 0x01}.
            int move_len = (int)SBUtils.min((val != null ? val.length : 0), (long)l);
            byte[] grown = (byte[])ArrayHelper.setLength(buf[0], new byte[l + 1], false, true);
            buf[0] = grown;
            SBUtils.sbMove(grown, 0, grown, 1, move_len);
            buf[0][0] = 0;
            return;
        }
        // rest is the number of significant bytes left after the p1 leading zeros.
        int rest = count - p1;
        int new_len = 0;
        int dst_pos = 0;
        // Without a prefix, the result keeps just the rest bytes. For {0, 0, 0x12, 0x34} with l =
        // 4, p1 is 2, rest is 2, and the result is {0x12, 0x34}. All zeros give rest 0 and an
        // empty array.
        if (((rest <= 0 || v < 128) && (val != null ? val.length : 0) != 0) || allow_fill)
        {
            if (0 + rest < rest)
            {
                buf[0] = (byte[])ArrayHelper.setLength(val, new byte[rest], false, true);
            }
            new_len = rest;
            dst_pos = 0;
        }
        else
        {
            // With the top bit set and allow_fill false, a single zero byte stays in front. For
            // {0, 0, 0x85} with l = 3, the result is {0x00, 0x85}. Index 0 is cleared before the
            // move, so when p1 is 1 the move overwrites nothing it still needs.
            new_len = rest + 1;
            val[0] = 0;
            dst_pos = 1;
        }
        // Shifts the significant bytes left to dst_pos inside the same array. The copy starts from
        // buf[0], which is still the array read above.
        SBUtils.sbMove(buf[0], p1, buf[0], dst_pos, rest);
        if (dst_pos + rest < new_len)
        {
            return;
        }
        // Cuts the array to new_len, which is rest, or rest + 1 when the zero prefix was kept.
        buf[0] = (byte[])ArrayHelper.setLength(buf[0], new byte[new_len], false, true);
    }



    static {
        // The names are stored by index, and indexes 1 and 4 hold the same text, so a name alone
        // does not pick out a single index.
        ArrayHelper.fillStringArray(AuthTypeNames, 0);
        AuthTypeNames[0] = "keyboard-interactive";
        AuthTypeNames[1] = "publickey";
        AuthTypeNames[2] = "password";
        AuthTypeNames[3] = "hostbased";
        AuthTypeNames[4] = "publickey";
        ArrayHelper.initIntArray(AuthTypeCount, "" , AuthTypeConsts);
        // Runs after both tables are set up, so the identification constants are filled as soon as
        // the class loads.
        internalInitialize();
    }


}
