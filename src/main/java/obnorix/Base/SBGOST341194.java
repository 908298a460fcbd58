/*
 * Offers helpers for 32-byte blocks: byte-wise XOR, addition with carry, reading and writing
 * 16-bit little-endian values, and a lazily built table C of three 32-byte constants. init_C fills
 * C only while C[0] is null or empty: C[0] and C[2] are sized to 32 and zero-filled, and C[1]
 * takes the 32 bytes of C3. Code that reads C should run init_C first.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBGOST341194 {
    static final byte c_GOST_DigestSize_1 = 31;
    public static final byte c_GOST_DigestSize = 32;
    static byte[][] C;
    static byte[] C3;

    static
    {
        byte[][] blocks = new byte[3][];
        ArrayHelper.initArray(blocks, 0);
        C = blocks;
        ArrayHelper.initBytes(32, "",
                C3 = new byte[32]);
    }

    /**
     * Reads the bytes at Index and Index+1 as a little-endian 16-bit value: 0x34 then 0x12 give
     * 0x1234. Values above 0x7FFF come back negative after the cast to short.
     */
    public static final short get_Short(byte[] buffer, int Index)
    {
        short result = 0;
        byte pTmp[] = buffer;
        int idx = Index;
        int Tmp = (((pTmp[idx + 1] & 0xff) << 8) + (pTmp[idx] & 0xff)) & 0xffff;
        result = (short)(Tmp);
        return result;
    }

    public static final void init_C()
    {
        // A null or empty C[0] marks the table as not yet built, so repeated calls skip the setup.
        if ( (((C[0] != null) ? C[0].length : 0) == 0) )
        {
            byte[][] blockPtr = new byte[1][];
            ArrayHelper.initArray(blockPtr, 0);
            blockPtr[0] = C[0];
            // Each slot is passed in a one-element array so setLength_BA can replace it with a
            // 32-byte array, which is then stored back into C.
            TElGOSTBase.setLength_BA(TElGOSTMD.class, blockPtr, 32);
            C[0] = blockPtr[0];
            blockPtr = new byte[1][];
            ArrayHelper.initArray(blockPtr, 0);
            blockPtr[0] = C[1];
            TElGOSTBase.setLength_BA(TElGOSTMD.class, blockPtr, 32);
            C[1] = blockPtr[0];
            blockPtr = new byte[1][];
            ArrayHelper.initArray(blockPtr, 0);
            blockPtr[0] = C[2];
            TElGOSTBase.setLength_BA(TElGOSTMD.class, blockPtr, 32);
            C[2] = blockPtr[0];
            blockPtr = new byte[1][];
            ArrayHelper.initArray(blockPtr, 0);
            blockPtr[0] = C[0];
            TElGOSTBase.fillArray(TElGOSTMD.class, blockPtr, (byte)(0x0));
            C[0] = blockPtr[0];
            blockPtr = new byte[1][];
            ArrayHelper.initArray(blockPtr, 0);
            blockPtr[0] = C[2];
            TElGOSTBase.fillArray(TElGOSTMD.class, blockPtr, (byte)(0x0));
            C[2] = blockPtr[0];
            int i = -1;
            do
            {
                i++;
                C[1][i] = ( (byte)(C3[i] & 0xff) );
            }
            while ( (i < 31) );
        }
    }

    /**
     * Inverse of get_Short: the low byte goes to Index and the high byte to Index+1, so buffer[0]
     * needs room through Index+1.
     */
    public static final void save_Short(byte[][] buffer, int Index, short Value)
    {
        byte pTmp[] = buffer[0];
        int idx = Index;
        pTmp[idx] = ( (byte)((Value) & 0xFF) );
        pTmp[idx + 1] = ( (byte)((((0xffff & Value) >>> 8)) & 0xFF) );
    }

    /**
     * Adds 32 source bytes, starting at SourceOffset, into target[0] as little-endian 256-bit
     * numbers. The last carry is dropped, so the sum is modulo 2^256. For example, 0xFF plus 0x01
     * in byte 0 stores 0x00 and carries 1 into byte 1.
     */
    public static final void sum_Blocks(byte[][] target, byte[] source, int SourceOffset)
    {
        int nextCarry = 0;
        int i = -1;
        do
        {
            i++;
            nextCarry = ((source[SourceOffset + i] & 0xff) + (target[0][i] & 0xff) + nextCarry);
            target[0][i] = ( (byte)((nextCarry) & 0xFF) );
            nextCarry = (nextCarry >>> 8);
        }
        while ( (i < 31) );
    }

    private static final void SBGOST341194_$$_finalize_implicit()
    {
    }

    /**
     * XORs the first 32 bytes of b1 and b2 into target[0]; target[0] may be the same array as b1
     * or b2, because each byte is read before it is written.
     */
    public static final void xor_Blocks(byte[][] target, byte[] b1, byte[] b2)
    {
        int i = -1;
        do
        {
            i++;
            target[0][i] = ( (byte)((((b2[i] & 0xff) ^ (b1[i] & 0xff)) & 0xff) & 0xFF) );
        }
        while ( (i < 31) );
    }


}
