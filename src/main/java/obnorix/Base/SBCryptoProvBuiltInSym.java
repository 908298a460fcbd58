package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBCryptoProvBuiltInSym
{
	public static final short SYMMETRIC_BLOCK_SIZE = (short) 0x4000;

    static final byte OCB_L_MAX = (byte) 63;
    
    static long[] GCM_REM_BITS = new long[16]; 

    static 
    {
    	ArrayHelper.stringToLongArray("\u0000\u0000\u0000\u0000\u1c20\u0000\u0000\u0000\u3840\u0000\u0000\u0000\u2460\u0000\u0000\u0000\u7080\u0000\u0000\u0000\u6ca0\u0000\u0000\u0000\u48c0\u0000\u0000\u0000\u54e0\u0000\u0000\u0000\ue100\u0000\u0000\u0000\ufd20\u0000\u0000\u0000\ud940\u0000\u0000\u0000\uc560\u0000\u0000\u0000\u9180\u0000\u0000\u0000\u8da0\u0000\u0000\u0000\ua9c0\u0000\u0000\u0000\ub5e0\u0000\u0000\u0000", GCM_REM_BITS,16);
    }
    
    
    public static final TSBBuiltInSymmetricCryptoMode SYMMETRIC_DEFAULT_MODE = TSBBuiltInSymmetricCryptoMode.cmCBC;

	public static final int bitCount(long ab)
	{
        int result;
        long i;
        result = 0;
        i = ab;
        while (i > 0) { 
            i >>>= 1; 
            result++; 
        }
        return result;
    }
	
    // Increments the 24-bit counter in the last three bytes of a 16-byte block
    public static final void ccmInc24(byte[][] val, byte[][] inc)
	{
    	int x;
        byte[] a, b;
        int i, n;

        a = val[0];
        
        if (!(a != null && a.length == 16))
		{
            return;
        }

        n = a != null ? a.length : 0;

        b = inc[0];
        
        if ((b != null ? b.length : 0) != n)
		{
            return;
        }
        
        x = (((a[n-2] & 0xFF) << 8) | (a[n-1]&0xFF) | ((a[n-3] & 0xFF) << 16)) + 1;

        b[n-1] = (byte) (x & 0xFF);
        b[n-2] = (byte) (x >>> 8 & 0xFF);
        b[n-3] = (byte) (x >>> 16 & 0xFF);

        if ((b != a))
		{
            i = -1;
			do
			{
				i++;
			b[i] = (byte) (a[i] & 0xFF);
			}
			while (!(i == n-4));
		}
	}
}
