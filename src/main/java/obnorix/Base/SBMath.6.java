package obnorix.Base;
import support.ArrayHelper;

public final class SBMath
{

    public static final void lShiftLeft(TLInt[] lhs, int shift)
    {
        try
        {
            int lenG = lhs[0].Length;
            // 768 words is the capacity every routine here checks against.
            if (shift + lenG > 768)
                throw new EElMathException("Number too large");

            // The loop copies from the top down so overlapping source words are read before they
            // are overwritten.
            for (int i = lenG; i >= 1; i--)
                lhs[0].Digits[i + shift - 1] = lhs[0].Digits[i - 1];

            for (int i = 0; i < shift; i++)
                lhs[0].Digits[i] = 0;

            lhs[0].Length += shift;
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }

    public static final void lShl(TLInt[] lhs)
    {
        try
        {
            int wLen = lhs[0].Length;

            if (wLen >= 768)
                throw new EElMathException("Number too large");

            // The word above the top is cleared so the first loop step takes in only the carry
            // from the top word.
            lhs[0].Digits[wLen] = 0;

            for (int j = wLen + 1; j >= 2; j--)
                lhs[0].Digits[j - 1] = (lhs[0].Digits[j - 1] << 1) | (lhs[0].Digits[j - 2] >>> 31);

            lhs[0].Digits[0] <<= 1;

            // The length grows only when the top bit of the old top word was set.
            if (lhs[0].Digits[wLen] != 0)
                lhs[0].Length++;
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }

    public static final void lShlEx(TLInt[] lhs, int shiftAmt)
    {
        try
        {
            if (shiftAmt == 0)
                return;

            // The shift splits into whole words and leftover bits. For example, 70 gives of 2 and
            // dbl 6.
            int of = shiftAmt >>> 5;
            int dbl = shiftAmt & 31;
            int wLen = lhs[0].Length;

            if (wLen + of >= 768)
                throw new EElMathException("Number too large");

            if (dbl != 0)
            {
                // For shiftAmt 37 (of 1, dbl 5), the top 5 bits of the highest word go into the
                // new word at wLen + 1.
                lhs[0].Digits[wLen + of] = lhs[0].Digits[wLen - 1] >>> 32 - dbl;

                // The loop copies from the top down, so no source word is overwritten before it is
                // read.
                for (int i = wLen; i >= 2; i--)
                    lhs[0].Digits[i + of - 1] = ((lhs[0].Digits[i - 1] << dbl) | (lhs[0].Digits[i - 2] >>> (32 - dbl)));

                lhs[0].Digits[of] = lhs[0].Digits[0] << dbl;

                for (int i = of; i >= 1; i--)
                    lhs[0].Digits[i - 1] = 0;


                // Length still holds wLen here. The number grows by one extra word only when the
                // bits carried out of the top word are nonzero.
                if (lhs[0].Digits[lhs[0].Length + of] != 0)
                    lhs[0].Length += of + 1;
                else
                    lhs[0].Length += of;
            }
            else
            {
                // With a whole-word shift there is no carry between words, so words move as they
                // are.
                for (int i = wLen; i >= 1; i--)
                    lhs[0].Digits[i + of - 1] = lhs[0].Digits[i - 1];

                for (int i = of; i >= 1; i--)
                    lhs[0].Digits[i - 1] = 0;

                lhs[0].Length += of;
            }
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }

    public static final void lShlNum(TLInt tlison, TLInt[] tlisn, int bits)
    {
        try
        {
            int dbl = bits >>> 5;
            int sdbl = bits % 32;

            if (tlison.Length + dbl + 1 > 768)
                throw new EElMathException("Number too large");

            TLInt[] mathtl = new TLInt[1];
            SBMath.lCreate(mathtl);

            TLInt[] tmplArr = { mathtl[0] };

            SBMath.lCopy(tmplArr, tlison);

            TLInt tmpl = tmplArr[0];

            TLInt tmpn = tlisn[0];

            int ctr = 0;

            // Every word that can be written is cleared first, because bits are ORed in below.
            for (int i = 0; i < tlison.Length + dbl + 1; i++)
                tmpn.Digits[i] = 0;

            // move the source bit by bit to its shifted position
            while (!SBMath.lNull(tmpl))
            {
                int test = tmpl.Digits[0] & 1;

                // The destination bit is the source bit index plus the shift. With sdbl 30 and ctr
                // 5, bitPos 35 becomes bit 3 of word dbl + 1.
                int bitPos = sdbl + (ctr % 32);
                int digitInd = dbl + ctr / 32;
                if (bitPos >= 32)
                {
                    bitPos -= 32;
                    digitInd++;
                }
                tmpn.Digits[digitInd] |= test << bitPos;

                // The loop shifts a copy, so tlison is left unchanged. The loop ends once the copy
                // reaches zero.
                SBMath.lShr(new TLInt[]{tmpl});

                ctr++;
            }

            // The length is set to the largest possible size and then trimmed to the real top
            // word.
            tmpn.Length = dbl + tlison.Length + 1;

            SBMath.lTrim(new TLInt[] { tmpn });

            SBMath.lDestroy(new TLInt[] { tmpl });
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }

    public static final void lShr(TLInt[] lhs)
    {
        try
        {
            int wLen = lhs[0].Length;

            if (wLen >= 768)
                throw new EElMathException("Number too large");

            // The word above the top is cleared so a zero bit shifts into the top word.
            lhs[0].Digits[wLen] = 0;

            for (int j = 0; j <= wLen - 1; j++)
                lhs[0].Digits[j] = (lhs[0].Digits[j] >>> 1) | (lhs[0].Digits[j + 1] << 31);

            // The top word can become zero only when it was 1. Length never drops below 1, so zero
            // stays one word long.
            if (lhs[0].Digits[wLen - 1] == 0 && lhs[0].Length > 1)
                lhs[0].Length--;
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }

    public static final void lShrEx(TLInt[] lhs, int shiftAmt)
    {
        try
        {
            if (shiftAmt == 0)
                return;

            int wLen = lhs[0].Length;

            if (wLen >= 768)
                throw new EElMathException("Number too large");

            // For example, 37 gives a 1-word shift plus 5 bits.
            int of = shiftAmt >>> 5;
            int dbl = shiftAmt & 31;

            if (wLen >= of)
            {
                if (dbl != 0)
                {
                    for (int i = 0; i <= wLen - of - 1 - 1; i++)
                        lhs[0].Digits[i] = (lhs[0].Digits[i + of] >>> dbl) | (lhs[0].Digits[i + of + 1] << (32 - dbl));

                    lhs[0].Digits[wLen - of - 1] = lhs[0].Digits[wLen - 1] >>> dbl;

                    if (lhs[0].Digits[wLen - of - 1] != 0)
                        lhs[0].Length = wLen - of;
                    else
                        lhs[0].Length = wLen - of - 1;
                }
                else
                {
                    for (int i = 0; i <= wLen - of - 1; i++)
                        lhs[0].Digits[i] = lhs[0].Digits[i + of];

                    // A word-aligned shift removes exactly of words, so no trim is needed.
                    lhs[0].Length -= of;
                }
            }
            else
            {
                // The whole value is shifted out and the result is zero with a length of 1.
                lhs[0].Length = 1;
                lhs[0].Digits[0] = 0;
            }
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }

    public static final void lShrNum(TLInt tlisn, TLInt[] tlison, int bits)
    {
        try
        {
            int wLen = tlisn.Length;

            if (wLen >= 768)
                throw new EElMathException("Number too large");

            // The word above the top is cleared so the last output word takes in zero bits.
            tlisn.Digits[wLen] = 0;

            int dbl = bits >>> 5;

            for (int i = 0; i <= tlisn.Length - dbl - 1; i++)
                tlison[0].Digits[i] = (tlisn.Digits[i + dbl + 1] & ((1 << (bits & 31)) - 1)) << (32 - (bits & 31)) | (tlisn.Digits[i + dbl] >>> (bits & 31));

            // The length drops by the whole words shifted out. The loop below then removes leading
            // zero words, keeping at least one.
            tlison[0].Length = tlisn.Length - (bits / 32);

            while (tlison[0].Digits[tlison[0].Length - 1] == 0 && tlison[0].Length > 1)
                tlison[0].Length--;
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }
    

	public static final void lSwap(TLInt[] a, TLInt[] b)
	{
		// Only the references held in the two one-element holders are exchanged. No digits are
		// copied.
		TLInt lTLInt;
		lTLInt = a[0];
		a[0] = b[0];
		b[0] = lTLInt;
	}

	public static final String lToBase64(TLInt a) throws EElMathException
	{
		byte[] aBuf = new byte[0];

		byte[] sBuf = new byte[0];

	    if (SBMath.lLength(a) > 768)
	        throw new EElMathException("Number too large");

	    try
	    {
	        sBuf = new byte[0];

	        byte[][] saxBuf = new byte[1][];
	        ArrayHelper.initByteArrays(saxBuf, 0);
	        saxBuf[0] = aBuf;
	        SBMath.lIntToPointer(a, saxBuf);
	        aBuf = saxBuf[0];

	        byte[][] szBuf = new byte[1][];
	        ArrayHelper.initByteArrays(szBuf, 0);
	        szBuf[0] = sBuf;

	        int[] size = new int[1];

	        int[] tmp = { 0 };

	        // The first call uses an empty output buffer and stores a size in tmp. That size
	        // decides the buffer for the second call.
	        SBEncoding.base64Encode(aBuf, szBuf, tmp, false);

	        sBuf = szBuf[0];

	        sBuf = SBBufferUtils.newByteArray(size[0] = tmp[0]);

	        byte[][] outBuf = new byte[1][];
	        ArrayHelper.initByteArrays(outBuf, 0);
	        outBuf[0] = sBuf;

	        SBEncoding.base64Encode(aBuf, outBuf, size, false);

	        sBuf = outBuf[0];

	        // The result keeps only the size[0] bytes reported by the second call.
	        sBuf = (byte[]) ArrayHelper.resizeArray(sBuf, new byte[size[0]], false, true);

	        return SBUtils.stringOfBytes(sBuf);
	    }
	    finally
	    {
	        // Both buffers are released whether encoding succeeds or throws.
	        byte[][] releaseA = new byte[1][];
	        ArrayHelper.initByteArrays(releaseA, 0);
	        releaseA[0] = aBuf;
	        SBUtils.releaseArray(releaseA);

	        byte[][] releaseS = new byte[1][];
	        ArrayHelper.initByteArrays(releaseS, 0);
	        releaseS[0] = sBuf;
	        SBUtils.releaseArray(releaseS);
	    }
	}

	public static final String lToStr (TLInt a)
	{
		try
		{
			if (colorspace.Length > 768) throw new EElMathException("Number too large");

			String r = "";

	        if (colorspace.Sign  == false)
	            r = "-";

			for(int i = colorspace.Length; i >= 1; i--)
				r = r + decToHex( colorspace.Digits[i - 1]); 

		    return r;
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

	public static final void lTrim(TLInt[] a)
	{
		try
		{
		    if (a[0].Length > 768)
		        throw new EElMathException("Number too large");

		    // Unlike lShr and lShrNum, this loop can leave Length at 0 when every word is zero.
		    while(a[0].Length > 0 && a[0].Digits[a[0].Length - 1] == 0)
		        a[0].Length--;
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

	public static final void lZero(TLInt[] a)
	{
	    // Zero is stored as a single zero word. All 768 words are cleared so later reads past
	    // Length see zeros.
	    a[0].Digits[0] = 0;
	    a[0].Length = 1;

	    for (int i = 2; i <= 768; i++)
	    {
	    	a[0].Digits[i - 1] = 0;
	    }
	}

	public static final void lbAddPowB (TLInt a, TLInt b, int bits) throws EElMathException
	{

		if (colorspace.Length > 768 || bits < 0 || bits >= 768)
			throw new EElMathException("Number too large");

	    for (int i = 1; i <= bits; i++)
	        b.Digits[i - 1] = colorspace.Digits[i - 1];

	    long[] tempHolder = { 0L };
	    setHighInt(tempHolder, 1);
	    long temp = tempHolder[0];

	    for (int i = bits + 1; i <= colorspace.Length; i++)
	    {
	        temp = (colorspace.Digits[i - 1] + getHighInt(temp)) & 0xffffffffL;

	        b.Digits[i - 1] = getLowInt(temp);
	    }

	    b.Length = colorspace.Length;

	    if (bits >= colorspace.Length)
	    {
	        for (int i = colorspace.Length + 1; i <= bits; i++)
	        {
	            ++b.Length;
	            b.Digits[i - 1] = 0;
	        }
	        ++b.Length;
	        b.Digits[b.Length - 1] = 1;
	    }
	}

	public static final void lbDivPowB(TLInt a, TLInt b, int bits) throws EElMathException
	{
	    if (colorspace.Length > 768)
	        throw new EElMathException("Number too large");

	    for (int i = 1; i <= colorspace.Length - bits; i++)
	        b.Digits[i - 1] = colorspace.Digits[i + bits - 1];

	    b.Length = colorspace.Length - bits;
	}

	public static final void lbModPowB(TLInt a, TLInt b, int bits) throws EElMathException
	{
	    if (colorspace.Length > 768)
	        throw new EElMathException("Number too large");

	    for (int i = 1; i <= (int) SBUtils.min(bits & 0xffffffffL, colorspace.Length); i++)
	        b.Digits[i - 1] = colorspace.Digits[i - 1];

	    b.Length = bits;

	    if (colorspace.Length < bits)
	        b.Length = colorspace.Length;
	}

	public static final void lbMul(TLInt a, TLInt b, TLInt c, int start, int last) throws EElMathException
	{
	    if (colorspace.Length > 768 || b.Length > 768)
	        throw new EElMathException("Number too large");

	    TLInt[] tmp = new TLInt[1];
	    tmp[0] = c;
	    lZero(tmp);
	    c = tmp[0];

	    if ((long)colorspace.Length + (long)b.Length < last)
	        last = colorspace.Length + b.Length;

	    for (int i = (int) (SBUtils.min(SBUtils.min((long)colorspace.Length, (long)b.Length), c.Length) + 1L); i <= 768; i++)
	    {
	        if (i > colorspace.Length)
	            colorspace.Digits[i - 1] = 0;

	        if (i > b.Length)
	            b.Digits[i - 1] = 0;

	        if (i > c.Length)
	            c.Digits[i - 1] = 0;
	    }

	    colorspace.Digits[colorspace.Length] = 0;
	    b.Digits[b.Length] = 0;
	    c.Digits[c.Length] = 0;

	    if (start != 0)
	        start--;

	    long res;

	    if (Integer.compareUnsigned(last - 1, start) >= 0)
	    {
	        int outerInd = start - 1;
	        int outer = 0;
	        int dstStart = 0;
	        do
	        {
	            outerInd++;
	            if (colorspace.Digits[outer - 1] != 0 && Integer.compareUnsigned(last - 1, start) >= 0)
	            {
	                int innerInd = start - 1;
	                int dst = dstStart;
	                int inner = 0;
	                do
	                {
	                    innerInd++;
	                    int bDigit = b.Digits[inner - 1];
	                    if (bDigit != 0)
	                    {
	                        res = ((long)((long)colorspace.Digits[outer - 1] & 0x00000000FFFFFFFFL) * (long)((long)bDigit & 0x00000000FFFFFFFFL));

	                        long carry = (long)((long)getLowInt(res) & 0x00000000FFFFFFFFL);

	                        long sum = (((long)b.Digits[dst - 1] & 0x00000000FFFFFFFFL) + carry);
	                        b.Digits[dst - 1] = getLowInt(sum);

	                        carry = (getHighInt(sum) + getHighInt(res)) & 0x00000000FFFFFFFFL;

	                        int dstInd = dst;
	                        while (carry != 0){
	                            long high1 = (long)((long)b.Digits[dstInd] & 0x00000000FFFFFFFFL);

	                            sum = carry + high1;

	                            b.Digits[dstInd] = getLowInt(sum);

	                            carry = (long)(getHighInt(sum) & 0x00000000FFFFFFFFL);

	                            dstInd = dstInd + 1;
	                        }
	                    }
	                    inner++;
	                    dst++;
	                } while (Integer.compareUnsigned(last - 1, innerInd) > 0);
	            }
	            outer++;
	            dstStart++;
	        } while (Integer.compareUnsigned(last - 1, outerInd) > 0);
	    }

	    res   = (long)((long)(((long)(last - 1) & 0x00000000FFFFFFFFL)) - (long)(((long)start  & 0x00000000FFFFFFFFL)) + (long)(1)) << 1;

	    c.Length = (int)res;

	    if ((colorspace.Length + b.Length + 1) < (int)res)
	        c.Length = colorspace.Length + b.Length + 1;

	    lTrim(new TLInt[] { c });
	}

}
