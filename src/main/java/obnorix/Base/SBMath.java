package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;
import app.crypto.support.NumberBuffer;

public final class SBMath {

    final public static short MAXDIGIT = 768;

    final public static byte RandKeyLength = 2;


    static final String SMathOperationCanceled = "Mathematical operation canceled";
    /**
     * Size of SmallPrimes; lGenPrimeEx reads indices 1 to 2047, so this must stay at least 2048,
     * and lIsPrime uses the first 512 entries.
     */
    static final short SmallPrimesCount = 2048;

    public static final String sDivisionByZero = "Division by zero";
    public static final String sNumberTooLarge = "Number too large";

    /**
     * Filled in ascending order from 2, so index 0 holds 2 and the prime generators start at index
     * 1 to sieve with odd primes only.
     */
    static int[] SmallPrimes;
    /**
     * Sixteen bytes indexed by a 4-bit value; pointerToLInt turns each data byte into two of these
     * symbols and parses the text with lInit(TLInt[], String).
     */
    static byte[] HexSyms;

    /**
     * Scratch numbers for lbMod, kept in slot 0 of the array their get() returns; lbMod creates
     * them on its first call, zeroes all three at the start of each call and passes intermediate
     * values between its steps through them.
     */
    static NumberBuffer Q1;
    static NumberBuffer R1;
    static NumberBuffer R2;

    static {
        // The small prime table holds the first SmallPrimesCount primes, 2 first; the hex symbol
        // table comes from packed data
        SmallPrimes = new int[SmallPrimesCount];
        HexSyms = new byte[16];
        // Trial division by the primes already found, stopping once a prime's square exceeds n;
        // for n = 9 the test reaches 3, which divides it, so 9 is skipped.
        for (int n = 2, k = 0; k < SmallPrimesCount; n++) {
            boolean prime = true;
            for (int i = 0; prime && i < k && SmallPrimes[i] * SmallPrimes[i] <= n; i++)
                prime = n % SmallPrimes[i] != 0;
            if (prime)
                SmallPrimes[k++] = n;
        }
        ArrayHelper.loadBytes(16, "\u3031\u3233\u3435\u3637\u3839\u4142\u4344\u4546", HexSyms);
        Q1 = new NumberBuffer();
        R1 = new NumberBuffer();
        R2 = new NumberBuffer();
    }

  /**
   * Builds eight characters, one per 4-bit group from the most significant down, each produced by
   * decToHexDigit; the scan below cuts the string only at a zero character.
   */
  public static final String decToHex(int dec) {
    char hex7 = decToHexDigit(dec & 0xf);
    char hex6 = decToHexDigit(dec >>> 4 & 0xf);
    char hex5 = decToHexDigit(dec >>> 8 & 0xf);
    char hex4 = decToHexDigit(dec >>> 12 & 0xf);
    char hex3 = decToHexDigit(dec >>> 16 & 0xf);
    char hex2 = decToHexDigit(dec >>> 20 & 0xf);
    char hex1 = decToHexDigit(dec >>> 24 & 0xf);
    char hex0 = decToHexDigit(dec >>> 28 & 0xf);
    char[] hex = {hex0, hex1, hex2, hex3, hex4, hex5, hex6, hex7};
    int i = -1;
    int hexLen = 8;
    // the string ends at the first zero character, if any
    while(true) {
      i++;
      if(hex[i] != 0) {
        if(i < 7) continue;
      } else {
        hexLen = i;
      }
      break;
    }
    return new String(hex, 0, hexLen);
  }

  /**
   * Case-insensitive: the character is upper-cased, then codes 48 to 57 ('0' to '9') map to 0 to 9
   * and 65 to 70 ('A' to 'F') to 10 to 15, so 'a' gives 65 − 55 = 10; any other character gives
   * −1.
   */
  public static final int hexToDecDigit(char hexDig) {
    int marker = ArrayHelper.marker;
    int hexUpCh = Character.toUpperCase(hexDig);
    int result;
    if(hexUpCh >= 48 && hexUpCh <= 57) {
      result = hexUpCh - 48;
    } else if(hexUpCh >= 65 && hexUpCh <= 70) {
      result = hexUpCh - 55;
    } else {
      result = -1;
    }
    return result;
  }

  /**
   * Adds the unsigned word dw to x and writes the digits into y[0], which may be x itself because
   * each digit is read before its index is written; y[0] takes x's Length and its Sign is not
   * touched.
   */
  public static final void lAdd(TLInt x, int dw, TLInt[] y) {
    try {
      int rlen = x.Length;
      if(rlen > 768) throw new EElMathException("Number too large");

      y[0].Length = rlen;
      int i = 2;
      if(x.Length != 0) {
        // chk is the low 32 bits of the sum; the test below finds the carry with unsigned values,
        // since dw > 0xFFFFFFFF − x0 means the sum passed 2^32.
        int chk = (int)((long)(x.Digits[0]) + ((long)dw & 0xFFFFFFFFL));
        // carry out of the lowest digit
        if(4294967295L - ((long)dw & 0xFFFFFFFFL) < ((long)x.Digits[0] & 0xFFFFFFFFL)) {
          y[0].Digits[0] = chk;
          // Digits equal to 0xFFFFFFFF become 0 and pass the carry on; for x = {0xFFFFFFFF,
          // 0xFFFFFFFF} and dw = 1 both turn to 0 and a third digit 1 is appended, giving Length
          // 3.
          while(i <= x.Length && x.Digits[i - 1] == -1) {
            y[0].Digits[i - 1] = 0;
            i++;
          }
          if(x.Length < i) {
            if(y[0].Length >= 768) throw new EElMathException("Number too large");
            y[0].Digits[i - 1] = 1;
            y[0].Length++;
          } else {
            // The first digit below 0xFFFFFFFF absorbs the carry, and i moves past it so the copy
            // below starts at the next digit.
            y[0].Digits[i - 1] = x.Digits[i - 1] + 1;
            i++;
          }
        } else {
          y[0].Digits[0] = chk;
        }

        if(x.Length >= i) {
          // Copies the untouched higher digits; after the decrement i is the index just above the
          // last digit written, which is 1 when there was no carry.
          for(i--; i < x.Length; i++) y[0].Digits[i] = x.Digits[i];
        }
      }
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Divides r by the unsigned word dw from the most significant digit down, keeping the running
   * remainder in chk; because chk stays below dw, each shifted dividend is below dw·2^32 and its
   * quotient fits one digit.
   */
  public static final void lDivSh(TLInt r, int dw, TLInt[] q, TLInt[] rem) {
    try {
      int rlen = r.Length;
      if(rlen > 768) throw new EElMathException("Number too large");
      if(dw == 0) throw new EElMathException("Division by zero");

      q[0].Length = rlen;
      long chk = 0L;

      int tlen;
      for(int i = r.Length + 1; i - 1 >= 1; i = tlen) {
        tlen = i - 1;
        chk = (chk << 32) + ((long)r.Digits[tlen - 1] & 0xFFFFFFFFL);
        long divisor = (long)dw & 0xFFFFFFFFL;
        int marker = ArrayHelper.marker;
        // unsigned 64-bit division: divide the halved dividend, then correct the last bit
        long quot = ((~(divisor >> 63) & chk) >>> 1) / divisor << 1;
        // Halving lets the signed division give an unsigned result; doubling loses at most one,
        // which is added back when the leftover chk − quot·dw is still at least dw. Example: chk =
        // 7, dw = 2 gives quot = (3/2)·2 = 2 and leftover 3, so the digit is 3.
        q[0].Digits[tlen - 1] = (int)(quot + (divisor > chk - quot * divisor ? 0 : 1));
        // The remainder of chk by dw becomes the high part of the next step's dividend.
        chk = ArrayHelper.unsignedRemainder(divisor, chk);
      }

      TLInt[] qOrig = {q[0]};
      // lTrim can leave Length 0 when r is below dw, which lNull and lIsEven both treat as zero.
      lTrim(qOrig);
      q[0] = qOrig[0];
      // The remainder fits one digit because it is below dw.
      rem[0].Digits[0] = (int)chk;
      rem[0].Length = 1;
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Builds a random prime of wordCount words in p: the candidate is made odd with its top bit set,
   * then stepped by 2 while a residue table rules out candidates with a small odd factor, and the
   * survivors face Fermat tests until one passes all of them.
   */
  public static final void lGenPrime(TLInt p, int wordCount, boolean strongPrime, TSBMathProgressFunc progressFunc, DestructibleObject ctl, boolean exceptionOnCancel) {
    try {
      // residues of the candidate modulo SmallPrimes[1..300]
      int[] mm = new int[300];
      // The copied callback is what the exponentiation polls for cancellation.
      TSBMathProgressFunc defaultProgressFunc = new TSBMathProgressFunc();
      progressFunc.fpcDeepCopy(defaultProgressFunc);
      if(p.Length > 768) throw new EElMathException("Number too large");

      TLInt[] p1Arr = new TLInt[1];
      lCreate(p1Arr);
      TLInt p1 = p1Arr[0];
      TLInt[] pDecArr = new TLInt[1];
      lCreate(pDecArr);
      TLInt pDec = pDecArr[0];
      TLInt[] resArr = new TLInt[1];
      lCreate(resArr);
      TLInt res = resArr[0];
      TLInt[] p1CArr = new TLInt[1];
      lCreate(p1CArr);
      TLInt p1C = p1CArr[0];
      TLInt[] pSP = {p};
      // wordCount << 2 is the byte count, four bytes per word.
      SBRandom.sbRndGenerateLInt(pSP[0], wordCount << 2);
      p = pSP[0];
      p.Digits[0] |= 1;
      // Setting bit 31 of the top digit makes the candidate exactly 32·Length bits long;
      // strongPrime also sets bit 30, so the top two bits are both 1.
      int top = p.Length - 1;
      int topDigit = p.Digits[top];
      p.Digits[top] = topDigit | 0x80000000;
      if(strongPrime) {
        p.Digits[top] = topDigit | 0xC0000000;
      }

      // Each residue is computed once here with a full division; later candidates update it with
      // one addition and at most one subtraction.
      for(int i = 0; i < 300; i++) {
        int m = SmallPrimes[i + 1];
        int[] wwArr = {mm[i]};
        lModSh(p, m, wwArr);
        mm[i] = wwArr[0];
      }

      while(true) {
        int ww;
        // ww reaches 300 only when none of the residues checked is zero, that is when no sieving
        // prime divides the candidate.
        for(ww = 1; mm[ww - 1] != 0 && ww < 300; ww++) {}
        if(300 <= ww) {
          // no small factor found: Fermat test with the first small primes as bases
          TLInt[] pDecResArr = {pDec};
          // p1C holds 1 because lCreate starts numbers at 1, so pDec = p − 1, the Fermat exponent.
          lSub(p, p1C, pDecResArr);
          pDec = pDecResArr[0];
          int i = 1;
          while(true) {
            // Bases are SmallPrimes[1] to SmallPrimes[5]; a base whose power is not 1 proves p
            // composite and sends control on to the next candidate.
            p1.Digits[0] = SmallPrimes[i];
            p1.Length = 1;
            TLInt powRes;
            try {
              TLInt[] ppp1Arr = {res};
              lmModPower(p1, pDec, p, ppp1Arr, defaultProgressFunc, ctl, true);
              powRes = ppp1Arr[0];
            } catch (Exception e) {
              // When the shared handler returns true the exception propagates; otherwise it counts
              // as a cancellation, raised as EElMathException when exceptionOnCancel is set, else
              // the method returns and leaves the current candidate in p.
              if(SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
              }

              if(exceptionOnCancel) {
                throw new EElMathException("Mathematical operation canceled");
              }
              return;
            }

            TLInt[] trimArr = {powRes};
            lTrim(trimArr);
            res = trimArr[0];
            if(!lIsOne(res)) {
              break;
            }

            i++;
            if(i <= 5) {
              continue;
            }
            // All five bases gave 1, so p is accepted and the temporaries are released before
            // returning.
            lDestroy(new TLInt[]{p1});
            lDestroy(new TLInt[]{pDec});
            lDestroy(new TLInt[]{res});
            lDestroy(new TLInt[]{p1C});
            return;
          }
        }

        // next odd candidate
        TLInt[] incArr = {p};
        // Two increments reach the next odd number; both work in place, since the result array
        // holds p itself.
        lInc(incArr);
        TLInt[] incArr2 = {incArr[0]};
        lInc(incArr2);
        p = incArr2[0];

        // Residues move up by 2 and wrap at most once: a residue r < m gives r + 2 < 2m, so one
        // subtraction is enough. Example: m = 3 and r = 2 give 4, then 1.
        for(int i = 0; i < 300; i++) {
          int residue = mm[i] + 2;
          int m = SmallPrimes[i + 1];
          if(Integer.compareUnsigned(m, residue) <= 0) {
            residue -= m;
          }
          mm[i] = residue;
        }
      }
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Same scheme as lGenPrime but sized in bits: the random candidate is masked to exactly BitLen
   * bits with its top bit set, sieved with SmallPrimes[1..2047], checked for cancellation per
   * candidate and accepted after five Rabin-Miller rounds.
   */
  public static final void lGenPrimeEx(TLInt p, int BitLen, boolean strongPrime, TSBMathProgressFunc progressFunc, DestructibleObject ctl, boolean exceptionOnCancel)
      throws EElMathException {
    try {
      TSBMathProgressFunc defaultProgressFunc = new TSBMathProgressFunc();
      progressFunc.fpcDeepCopy(defaultProgressFunc);
      int[] mm = new int[0];
      if(p.Length > 768) {
        throw new EElMathException("Number too large");
      }

      // residues of the candidate modulo SmallPrimes[1..2047]
      mm = (int[])ArrayHelper.resizeArray(mm, new int[2048], false, true);
      TLInt[] p1OrigArr = new TLInt[1];
      lCreate(p1OrigArr);
      TLInt p1 = p1OrigArr[0];
      TLInt[] pDecArr = new TLInt[1];
      lCreate(pDecArr);
      TLInt pDec = pDecArr[0];
      TLInt[] resArr = new TLInt[1];
      lCreate(resArr);
      TLInt res = resArr[0];
      // k is the number of bits the top digit keeps; 0 means a full 32-bit top digit.
      int k = BitLen % 32;
      // keeps only the bits of the top digit below BitLen
      int hiBitsMask = -1;
      if(k > 0 && k <= 31) {
        // Clears bits 31 down to k; for BitLen = 37, k = 5 and the mask keeps bits 0 to 4. With k
        // = 0 the mask stays all ones.
        int bit = 32;

        do {
          --bit;
          hiBitsMask ^= 1 << bit;
        } while(k < bit);
      }

      try {
        while(true) {
          TLInt[] pArr = {p};
          // (BitLen + 7) >>> 3 rounds the bit count up to whole bytes, 37 bits giving 5 bytes.
          SBRandom.sbRndGenerateLInt(pArr[0], BitLen + 7 >>> 3);
          p = pArr[0];
          int[] digits = p.Digits;
          int len = p.Length;
          digits[len - 1] &= hiBitsMask;
          digits[0] |= 1;
          // (BitLen % 32 + 31) % 32 is the highest kept bit of the top digit: 4 for BitLen 37 and
          // 31 when BitLen is a multiple of 32.
          int topDigit = digits[len - 1] |= 1 << (BitLen % 32 + 31) % 32;
          if(strongPrime) {
            // The strong variant also sets the bit below the top one; when the top digit keeps a
            // single bit, the extra bit is set in the digit below.
            if(BitLen % 32 != 1) {
              digits[len - 1] = 1 << (BitLen % 32 + 30) % 32 | topDigit;
            } else {
              digits[len - 2] |= 0x40000000;
            }
          }

          // mm[0] is not used here; index i holds the residue modulo SmallPrimes[i].
          for(int i = 1; i <= 2047; i++) {
            int m = SmallPrimes[i];
            int[] wwArr = {mm[i]};
            lModSh(p, m, wwArr);
            mm[i] = wwArr[0];
          }

          // after 10000 candidates a new random start is taken
          int nCount = 0;
          do {
            nCount++;
            int ww;
            for(ww = 1; mm[ww] != 0 && ww < 2047; ww++) {}
            // Cancellation is polled once per candidate, before any costly test.
            if(mathOperationCanceled(defaultProgressFunc, ctl)) {
              if(exceptionOnCancel) {
                throw new EElMathException("Mathematical operation canceled");
              }
              return;
            }

            if(2047 <= ww) {
              int test = 1;
              // Five Rabin-Miller rounds, each with its own random base; the first failure moves
              // on to the next candidate, and test passes 5 only when every round passed.
              while(test <= 5) {
                boolean passed;
                try {
                  passed = lRabinMillerPrimeTest(p, defaultProgressFunc, ctl, true);
                } catch (Exception e) {
                  if(SBBaseClasses.defaultExceptionHandler(e, "")) {
                    throw e;
                  }

                  if(exceptionOnCancel) {
                    throw new EElMathException("Mathematical operation canceled");
                  }
                  return;
                }
                if(!passed) {
                  break;
                }
                test++;
              }
              // p holds the accepted prime; the finally block still releases the temporaries.
              if(test > 5) {
                return;
              }
            }

            TLInt[] pAddArr = {p};
            // The word form of lAdd adds 2 in place because the result array holds p itself.
            lAdd(p, 2, pAddArr);
            p = pAddArr[0];

            // Same residue update as in lGenPrime, over indices 1 to 2047.
            for(int i = 1; i <= 2047; i++) {
              int residue = mm[i] + 2;
              int m = SmallPrimes[i];
              if(Integer.compareUnsigned(m, residue) <= 0) {
                residue -= m;
              }
              mm[i] = residue;
            }
          } while(nCount < 10000);
        }
      } finally {
        lDestroy(new TLInt[]{p1});
        lDestroy(new TLInt[]{pDec});
        lDestroy(new TLInt[]{res});
      }
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Makes v[0] the non-negative one-digit number dw and clears digits 1 to 767, so later code that
   * reads beyond Length finds zeros.
   */
  public static final void lInit(TLInt[] v, int dw) {
    TLInt vv = v[0];
    vv.Length = 1;
    vv.Digits[0] = dw;
    vv.Sign = true;
    int i = 0;

    do {
      ++i;
      v[0].Digits[i] = 0;
    } while(i < 767);

  }

  /**
   * Writes x as big-endian bytes, four per digit with the most significant digit first, into a
   * buffer resized for 4·Length bytes; leading zero bytes of the top digit are kept. Example:
   * Digits {0x01020304, 0x0A} give 00 00 00 0A 01 02 03 04.
   */
  public static final void lIntToPointer(TLInt x, byte[][] ptr) {
    ptr[0] = (byte[])ArrayHelper.resizeArray(ptr[0], new byte[x.Length << 2], false, true);
    if(x.Length >= 1) {
      int i = 0;
      // k − 2 walks the digit index from Length − 1 down to 0.
      int k = x.Length + 1;

      // most significant digit first, big-endian bytes
      do {
        int hx = x.Digits[k - 2];
        ptr[0][i] = (byte)(hx >>> 24 & 255);
        ptr[0][i + 1] = (byte)(hx >>> 16 & 255);
        ptr[0][i + 2] = (byte)(hx >>> 8 & 255);
        ptr[0][i + 3] = (byte)(hx & 255);
        i += 4;
      } while(--k > 1);
    }

  }

  /**
   * Trial division by the first 512 entries of SmallPrimes, then up to eight Rabin-Miller rounds;
   * a zero remainder or a failed round returns false, and true comes only after the eighth round
   * passes.
   */
  public static final boolean lIsPrime(TLInt p, TSBMathProgressFunc progressFunc, DestructibleObject ctl, boolean exceptionOnCancel) {
    try {
      TSBMathProgressFunc defaultProgressFunc = new TSBMathProgressFunc();
      progressFunc.fpcDeepCopy(defaultProgressFunc);
      if(p.Length > 768) {
        throw new EElMathException("Number too large");
      }
      boolean result = false;
      int i = -1;

      int ww = 0;
      do {
        ++i;
        int m = SmallPrimes[i];
        int[] wwArr = new int[]{ww};
        lModSh(p, m, wwArr);
        ww = wwArr[0];
        // A zero remainder means one of the small primes divides p.
        if(ww == 0) {
          return result;
        }
      } while(i < 511);

      i = 0;

      while(true) {
        ++i;

        try {
          if(!lRabinMillerPrimeTest(p, defaultProgressFunc, ctl, true)) {
            return result;
          }
          // true is returned only on the eighth successful round.
          if(8 <= i) {
            return true;
          }
        } catch (Exception e) {
          // Exceptions are handled as in the generators: propagated when the shared handler
          // returns true, otherwise treated as a cancellation that throws or returns false.
          if(SBBaseClasses.defaultExceptionHandler(e, "")) {
            throw e;
          }

          if(exceptionOnCancel) {
            throw new EElMathException("Mathematical operation canceled");
          }

          return result;
        }
      }
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * One Rabin-Miller round with a random base: writes p − 1 as d·2^k, raises the base to d modulo
   * p, and passes when that power is 1 or p − 1, or when repeated squaring reaches p − 1 within k
   * − 1 squarings.
   */
  public static final boolean lRabinMillerPrimeTest(TLInt potentialPrime, TSBMathProgressFunc progressFunc, DestructibleObject ctl, boolean exceptionOnCancel)
      throws EElMathException {
    TSBMathProgressFunc defaultProgressFunc = new TSBMathProgressFunc();
    progressFunc.fpcDeepCopy(defaultProgressFunc);
    if(potentialPrime.Length > 768) {
      throw new EElMathException("Number too large");
    }

    TLInt[] pMin1arr = new TLInt[1];
    lCreate(pMin1arr);
    TLInt pMin1 = pMin1arr[0];
    TLInt[] aarr = new TLInt[1];
    lCreate(aarr);
    TLInt a = aarr[0];
    TLInt[] waarr = new TLInt[1];
    lCreate(waarr);
    TLInt wa = waarr[0];
    TLInt[] pp = new TLInt[1];
    lCreate(pp);
    TLInt ppp = pp[0];
    TLInt[] ppMin1pArr = new TLInt[]{pMin1};
    // a was made by lCreate with value 1, so this computes p − 1.
    lSub(potentialPrime, a, ppMin1pArr);
    TLInt ppMin1 = ppMin1pArr[0];
    TLInt[] pPrTempArr = new TLInt[]{wa};
    lCopy(pPrTempArr, ppMin1);
    TLInt pPr = pPrTempArr[0];
    int k = 0;

    // split off the powers of two: ppMin1 = pPr * 2^k
    while(lIsEven(pPr)) {
      TLInt[] arr2arr = new TLInt[]{a};
      // Halves pPr into a, then swaps the references so pPr holds the halved value and a becomes
      // the scratch for the next halving.
      lShrNum(pPr, arr2arr, 1);
      TLInt[] arr3arr = new TLInt[]{arr2arr[0]};
      TLInt[] arr4arr = new TLInt[]{pPr};
      lSwap(arr3arr, arr4arr);
      a = arr3arr[0];
      pPr = arr4arr[0];
      ++k;
    }

    // lLength counts digits, not bits, so this branch handles one-digit candidates.
    int bitLength = lLength(potentialPrime);
    if(bitLength <= 1) {
      // For a one-digit p the base is p − wh − 1 with wh from the random generator, and p − 1 when
      // that comes out as zero.
      int h = potentialPrime.Digits[0] - 1;
      int wh = SBRandom.sbRndGenerate(h);
      wh = ppp.Digits[0] = potentialPrime.Digits[0] - wh - 1;
      if(wh == 0) {
        ppp.Digits[0] = potentialPrime.Digits[0] - 1;
      }
    } else {
      TLInt[] pParr = new TLInt[]{ppp};
      // The base gets one digit fewer than p, which keeps it below p.
      lGenerate(pParr, bitLength - 1);
      ppp = pParr[0];
    }

    TLInt pa;
    try {
      TLInt[] paArr = new TLInt[]{a};
      // Montgomery exponentiation needs an odd modulus; candidates from the generators are odd,
      // and lIsPrime's trial division includes 2.
      lmModPower(ppp, pPr, potentialPrime, paArr, defaultProgressFunc, ctl, true);
      pa = paArr[0];
    } catch (Exception e) {
      if(SBBaseClasses.defaultExceptionHandler(e, "")) {
        throw e;
      }

      // On cancellation the temporaries are released before throwing or returning false.
      lDestroy(new TLInt[]{ppp});
      lDestroy(new TLInt[]{pPr});
      lDestroy(new TLInt[]{a});
      lDestroy(new TLInt[]{ppMin1});
      if(exceptionOnCancel) {
        throw new EElMathException("Mathematical operation canceled");
      }
      return false;
    }

    // A power of 1 or p − 1 passes at once; otherwise the loop squares and looks for p − 1.
    if(!lIsOne(pa) && !lEqual(pa, ppMin1)) {
      int if1ArrIter = 0;
      while(true) {
        // The round fails once the counter reaches k; with k = 0 it fails before any squaring.
        if(Integer.compareUnsigned(k, if1ArrIter) <= 0) {
          lDestroy(new TLInt[]{ppMin1});
          lDestroy(new TLInt[]{pa});
          lDestroy(new TLInt[]{pPr});
          lDestroy(new TLInt[]{ppp});
          return false;
        }

        ++if1ArrIter;
        // Reaching p − 1 passes; when the counter has reached k without it, the continue leads
        // back to the failing check above.
        if(Integer.compareUnsigned(k, if1ArrIter) <= 0 || lEqual(pa, ppMin1)) {
          if(!lEqual(pa, ppMin1)) {
            continue;
          }
          lDestroy(new TLInt[]{ppp});
          lDestroy(new TLInt[]{pPr});
          lDestroy(new TLInt[]{pa});
          lDestroy(new TLInt[]{ppMin1});
          return true;
        }

        TLInt[] sqArr = new TLInt[]{pPr};
        // Squares pa into pPr's buffer and reduces it modulo p back into pa.
        lMult(pa, pa, sqArr);
        pPr = sqArr[0];
        TLInt[] modArr = new TLInt[]{pa};
        lModEx(pPr, potentialPrime, modArr);
        pa = modArr[0];
      }
    }

    lDestroy(new TLInt[]{ppp});
    lDestroy(new TLInt[]{pPr});
    lDestroy(new TLInt[]{pa});
    lDestroy(new TLInt[]{ppMin1});
    return true;
  }

	/**
	 * Subtracts a machine word from a big number.
	 * @param A The first argument
	 * @param B The second argument
	 * @param Res The difference
	 * <h1>Description</h1>
	 * This method performs the subtraction operation (A-B) and assigns the result to a Result
	 * parameter. Both A and Res are assumed to be initialized beforehand using the {@link #lCreate(TLInt[]) lCreate}
	 * method. B is treated as an unsigned value.
	 */
	public static final void lSub(TLInt A, int B, TLInt[] Res)
	{
		try
		{
			int i = A.Length;
			if (i > 768) throw new EElMathException("Number too large");

			TLInt result = Res[0];
			// Res takes A's Length and keeps its own Sign, which this method does not set.
			result.Length = i;
			if (A.Length != 0)
			{
				int k = A.Digits[0];
				int n = 2;
				// Flipping the sign bit of both words turns the signed comparison into an unsigned
				// one, so this tests k < B as 32-bit unsigned values.
				if ((k ^ 0x80000000) < (B ^ 0x80000000))
				{    // k<B
					// The wrapped difference k − B + 2^32; zero digits above it turn into
					// 0xFFFFFFFF and the first non-zero one is decreased. Example: A = {0, 1} and
					// B = 1 give {0xFFFFFFFF} with Length 1.
					result.Digits[0] = 0xFFFFFFFF - B + k + 1;
					while (A.Length >= n && A.Digits[n - 1] == 0)
					{
						Res[0].Digits[n - 1] = 0xFFFFFFFF;
						n++;
					}
					if (A.Length >= n)
					{
						int S = A.Digits[n - 1];
						TLInt _r = Res[0];
						_r.Digits[n - 1] = S - 1;
						// Only a top digit that drops to zero shortens the result, by one digit.
						if (n == A.Length && _r.Digits[n - 1] == 0)
							_r.Length--;
						n++;
					}
				}
				else
					result.Digits[0] = k - B;

				// Copies the digits above the last one changed; Res may be A, since the lower
				// indices are already final.
				for (int z = n - 1; i > z; )
				{
					Res[0].Digits[z] = A.Digits[z];
					z++;
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Reduces a big number modulo another big number.
	 * @param A The number to reduce
	 * @param B The modulus
	 * @param D The precomputed reduction constant
	 * @param Res The remainder
	 * @param DivBits The bit size of the modulus
	 * <h1>Description</h1>
	 * This method performs the modulus operation (A%B) and assigns the result to a Result
	 * parameter. A B are assumed to be initialized beforehand using the {@link #lCreate(TLInt[]) lCreate}
	 * method. The method uses Barrett's algorithm to perform the reduction.
	 */
	public static final void lbMod(TLInt A, TLInt B, TLInt D, TLInt[] Res, int DivBits)
		throws EElMathException
	{                        // Barrett reduction

		TLInt M;
		TLInt R;
		TLInt T;

		if (A.Length > 768 || B.Length > 768 || D.Length > 768)
			throw new EElMathException("Number too large");

		// Digit count of the modulus, rounded up: DivBits 64 gives 2 and 65 gives 3.
		int Length = (int) ((((DivBits + 32) & 0xFFFFFFFFL) - 1) >>> 5);

		// The shared scratch numbers are created on the first call and reused by later ones.
		if (((Object[]) Q1.get())[0] == null)
		{
			Object[] _ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			((Object[]) Q1.get())[0] = (TLInt)_ref[0];
		}

		if (((Object[]) R1.get())[0] == null)
		{
			Object[] _ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			((Object[]) R1.get())[0] = (TLInt)_ref[0];
		}

		if (((Object[]) R2.get())[0] == null)
		{
			Object[] _ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			((Object[]) R2.get())[0] = (TLInt)_ref[0];
		}

		M = (TLInt)((Object[]) SBMath.R1.get())[0];
		Object[] _ref = new TLInt[1];
		_ref[0] = (TLInt)M;
		// Clearing all three buffers first keeps values of an earlier call out of this one.
		SBMath.lZero((TLInt[])_ref);
		((Object[]) SBMath.R1.get())[0] = (TLInt)_ref[0];

		T = (TLInt)((Object[]) SBMath.R2.get())[0];
		_ref = new TLInt[1];
		_ref[0] = (TLInt)T;
		SBMath.lZero((TLInt[])_ref);
		((Object[]) SBMath.R2.get())[0] = (TLInt)_ref[0];

		R = (TLInt)((Object[]) SBMath.Q1.get())[0];
		_ref = new TLInt[1];
		_ref[0] = (TLInt)R;
		SBMath.lZero((TLInt[])_ref);
		((Object[]) SBMath.Q1.get())[0] = (TLInt)_ref[0];

		// Barrett steps with k = Length and base 2^32: R1 = A / base^(k−1), Q1 = R1·D /
		// base^(k+1), R1 = A mod base^(k+1), R2 = Q1·B mod base^(k+1).
		lbDivPowB(A, (TLInt)((Object[])SBMath.R1.get())[0], Length - 1);
		lbMul((TLInt)((Object[])SBMath.R1.get())[0], D, (TLInt)((Object[])SBMath.Q1.get())[0], 0, 768);
		lbDivPowB((TLInt)((Object[])SBMath.Q1.get())[0], (TLInt)((Object[])SBMath.Q1.get())[0], Length + 1);
		lbModPowB(A, (TLInt)((Object[])SBMath.R1.get())[0], Length + 1);
		// Only the low k + 1 digits of this product are kept next, and those depend only on the
		// low k + 1 digits of each factor, so the multiplication stops there.
		lbMul((TLInt)((Object[])SBMath.Q1.get())[0], B, (TLInt)((Object[])SBMath.R2.get())[0], 0, Length + 1);
		lbModPowB((TLInt)((Object[])SBMath.R2.get())[0], (TLInt)((Object[])SBMath.R2.get())[0], Length + 1);

		// Res must already be a created number; lSub writes the difference into it.
		TLInt[] __ = {Res[0]};
		lSub((TLInt)((Object[]) SBMath.R1.get())[0], (TLInt)((Object[]) SBMath.R2.get())[0], __);
		Res[0] = __[0];
		if (Res[0].Sign != true)
		{
			// a negative difference is taken again as R1 + base^(Length+1) - R2
			lbAddPowB((TLInt)((Object[])SBMath.R1.get())[0], (TLInt)((Object[])SBMath.R1.get())[0], Length + 1);
			lSub((TLInt)((Object[]) SBMath.R1.get())[0], (TLInt)((Object[]) SBMath.R2.get())[0], Res);
		}

		Object x2 = Res[0];
		Object[] _r2 = new TLInt[1];
		_r2[0] = (TLInt)((Object[]) SBMath.Q1.get())[0];
		// The remainder is brought below B by subtracting B while the difference stays
		// non-negative, each accepted difference moving into Res by a swap of buffers.
		SBMath.lSub((TLInt)x2, B, (TLInt[])_r2);
		((Object[]) SBMath.Q1.get())[0] = (TLInt)_r2[0];

		// A non-negative Res − B means Res ≥ B; the swap puts the difference in Res and the old
		// value in Q1's slot.
		if (((TLInt)((Object[]) SBMath.Q1.get())[0]).Sign == true)
		{
			Object xAp1 = Res[0];
			Object xAp2 = ((Object[]) SBMath.Q1.get())[0];
			Object[] _r1 = new TLInt[1];
			_r1[0] = (TLInt)xAp1;
			TLInt[] _r3 = new TLInt[1];
			_r3[0] = (TLInt)xAp2;
			SBMath.lSwap((TLInt[])_r1, (TLInt[])_r3);
			Res[0] = (TLInt)_r1[0];
			((Object[]) SBMath.Q1.get())[0] = (TLInt)_r3[0];
			TLInt _q = (TLInt)((Object[]) SBMath.Q1.get())[0];
			// Q1 is marked non-negative so the loop below tests one more subtraction.
			_q.Sign = true;
		}

		while (((TLInt)((Object[]) SBMath.Q1.get())[0]).Sign == true)
		{
			Object xAp1 = Res[0];
			Object[] _r1 = new TLInt[1];
			_r1[0] = (TLInt)((Object[]) SBMath.Q1.get())[0];
			SBMath.lSub((TLInt)xAp1, B, (TLInt[])_r1);
			((Object[]) SBMath.Q1.get())[0] = (TLInt)_r1[0];
			// A negative difference means Res is already below B, so the loop stops.
			if (((TLInt)_r1[0]).Sign != true)
				break;
			Object xBp1 = Res[0];
			Object xBp2 = ((Object[]) SBMath.Q1.get())[0];
			Object[] _r2b = new TLInt[1];
			_r2b[0] = (TLInt)xBp1;
			TLInt[] _r3 = new TLInt[1];
			_r3[0] = (TLInt)xBp2;
			SBMath.lSwap((TLInt[])_r2b, (TLInt[])_r3);
			Res[0] = (TLInt)_r2b[0];
			((Object[]) SBMath.Q1.get())[0] = (TLInt)_r3[0];
		}
	}

	// Returns true when the progress callback is set and asks to stop.
	public static final boolean mathOperationCanceled(TSBMathProgressFunc OnProgress, DestructibleObject ProgressObj)
	{
		TSBMathProgressFunc __funcVar = new TSBMathProgressFunc();
		OnProgress.fpcDeepCopy(__funcVar);
		// The callback returns false to ask for a stop, hence the negation below.
		if (__funcVar.method.method != null)
			return !__funcVar.invoke(ProgressObj);
		else
			return false;
	}

	/**
	 * Performs modulus exponentiation (pow(A,B)%D).
	 * @param A The integer to exponentiate
	 * @param B The power to raise to
	 * @param D The modulus
	 * @param Res The remainder
	 * <h1>Description</h1>
	 * This method performs the modulus exponentiation operation (pow(A,B)%D) and assigns the result to a Result
	 * parameter. A, B and D are assumed to be initialized beforehand using the {@link #lCreate(TLInt[]) lCreate}
	 * method. The method uses Montgomery's algorithm to perform modular exponentiation, so nothing is
	 * computed when D is even.
	 */
	public static final void lmModPower(TLInt A, TLInt B, TLInt D, TLInt[] Res,
			TSBMathProgressFunc OnProgress, DestructibleObject ProgressObj, boolean RaiseException)
	{
		try
		{
			// The callback is copied once and polled once per exponent bit.
			TSBMathProgressFunc __funcVar = new TSBMathProgressFunc();
			OnProgress.fpcDeepCopy(__funcVar);
			if (A.Length > 768 || B.Length > 768 || D.Length > 768)
				throw new EElMathException("Number too large");

			if (lNull(D))
				throw new EElMathException("Division by zero");

			Object[] _ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			TLInt Q = (TLInt)_ref[0];

			_ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			TLInt P = (TLInt)_ref[0];

			_ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			TLInt U = (TLInt)_ref[0];

			_ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			TLInt V = (TLInt)_ref[0];

			// An even D skips the whole body, so Res keeps whatever it held.
			if (lIsEven(D) != true)
			{
				// building 2^32
				Q.Length = 2;
				Q.Digits[0] = 0;
				Q.Digits[1] = 0x1;
				// P holds only D's lowest digit, since the word reduction factor depends only on D
				// mod 2^32.
				P.Digits[0] = D.Digits[0];

				TLInt[] __ = {U};
				TLInt[] __1 = {V};
				// lgcd gives in V a non-negative coefficient c with c·D0 ≡ gcd mod 2^32; as D is
				// odd the gcd is 1, so c inverts D0 and s = −c mod 2^32 is the factor
				// lmMontgomeryMul expects.
				lgcd(P, Q, __, __1);
				U = __[0];
				V = __1[0];
				int s = 0 - V.Digits[0];

				/**
				 * Calculation of r
				 * r = 2^(32 * D.Length)
				 */

				int rnew = D.Length;
				// Reuses Q for r: D.Length zero digits and a 1 at index D.Length, so D.Length = 2
				// gives 2^64.
				Q.Length = rnew + 1;
				Q.Digits[rnew] = 0x1;

				if (rnew >= 1)
				{
					int n = 1;
					while (true)
					{
						Q.Digits[n - 1] = 0;
						if (rnew <= n)
							break;
						n++;
					}
				}

				// end calculation of r

				if (rnew - 1 >= A.Length + 1 - 1)
				{
					// lmMontgomeryMul reads rnew digits of each factor whatever their Length, so
					// digits from A.Length to rnew − 1 are cleared; this writes into the caller's
					// A above its Length.
					int n = A.Length + 1;
					while (true)
					{
						A.Digits[n - 1] = 0;
						if (rnew <= n)
							break;
						n++;
					}
				}

				/**
				 * calculation of the Montgomery form of A
				 * (A * r) % D
				 */
				TLInt[] __2 = {P};
				lModEx(Q, D, __2);  // r % D
				P = __2[0];

				TLInt[] __3 = {V};
				lMult(P, A, __3);  // A * (r % D)
				V = __3[0];

				TLInt[] __4 = {U};
				lModEx(V, D, __4);  // (A * r) % D
				U = __4[0];

				// end calculation of the Montgomery form of A

				if (rnew - 1 >= U.Length + 1 - 1)
				{
					// Same padding for U, whose Length is then set to rnew.
					int n = U.Length + 1;
					while (true)
					{
						U.Digits[n - 1] = 0;
						if (rnew <= n)
							break;
						n++;
					}
				}
				U.Length = rnew;
				TLInt[] __5 = {P};
				lCopy(__5, U);
				P = __5[0];

				// The top bit of B is covered by P = U; the loop handles the remaining bits from
				// the next one down, with lGetBit counting bits from 1.
				int nn = lBitCount(B);

				if (nn > 1)
				{
					while (true)
					{
						nn--;
						if (mathOperationCanceled(__funcVar, ProgressObj))
						{
							if (RaiseException)
								throw new EElMathException("Mathematical operation canceled");
							else
								return;
						}

						TLInt[] __6 = {V};
						// Squares in Montgomery form, so V = P·P/r mod D.
						lmMontgomeryMul(P, P, D, __6, s, rnew);
						V = __6[0];

						// A 0 bit keeps the square by swapping buffers; a 1 bit multiplies it by
						// U. Example: B = 5 (binary 101) gives A², then A⁴·A = A⁵.
						if (lGetBit(B, nn) != 1)
						{      // if n-th bit == 0
							TLInt[] __7 = {P};
							TLInt[] __8 = {V};
							lSwap(__7, __8);
							P = __7[0];
							V = __8[0];
						}
						else
						{
							TLInt[] __9 = {P};
							lmMontgomeryMul(V, U, D, __9, s, rnew);
							P = __9[0];
						}

						if (nn <= 1)
							break;
					}
				}
				// Montgomery multiplication by 1 divides by r and turns P back into the plain
				// residue A^B mod D.
				V.Length = 1;
				V.Digits[0] = 0x1;

				if (rnew - 1 >= 2 - 1)
				{
					int n = 2;
					while (true)
					{
						V.Digits[n - 1] = 0;
						if (rnew <= n)
							break;
						n++;
					}
				}

				TLInt[] __0 = {Res[0]};
				lmMontgomeryMul(P, V, D, __0, s, rnew);
				Res[0] = __0[0];
				TLInt[] _Res = {Res[0]};
				lTrim(_Res);
				Res[0] = _Res[0];
				TLInt[] __10 = {Q};
				lDestroy(__10);
				Q = __10[0];
				TLInt[] __11 = {P};
				lDestroy(__11);
				P = __11[0];
				TLInt[] __12 = {V};
				lDestroy(__12);
				V = __12[0];
				TLInt[] __13 = {U};
				lDestroy(__13);
				U = __13[0];
			}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Adds two big numbers.
	 * @param A The first argument
	 * @param B The second argument
	 * @param Res The sum
	 * <h1>Description</h1>
	 * This method performs the addition operation (A+B) and assigns the result to a Result
	 * parameter. A, B and Res are assumed to be initialized beforehand using the {@link #lCreate(TLInt[]) lCreate}
	 * method.
	 */
	public static final void lAdd(TLInt A, TLInt B, TLInt[] Res)
	{
		try
		{
			if (A.Length > 768 || B.Length > 768)
				throw new EElMathException("Number too large");

			// Mixed signs become a subtraction of magnitudes: B's sign is cleared for lSub and put
			// back afterwards unless Res is B itself, whose sign lSub has just set.
			if (!B.Sign && A.Sign)
			{
				B.Sign = true;
				TLInt[] __ = {Res[0]};
				lSub(A, B, __);
				Res[0] = __[0];
				if (Res[0] != B)
					B.Sign = false;
			}
			else if (!A.Sign && B.Sign)
			{
				A.Sign = true;
				TLInt[] __ = {Res[0]};
				lSub(B, A, __);
				Res[0] = __[0];
				if (Res[0] != A)
					A.Sign = false;
			}
			else
			{
				TLInt S = Res[0];
				// The longer operand goes first, so the loops below can rely on A having at least
				// as many digits as B.
				if (B.Length > A.Length)
				{
					TLInt[] __ = {S};
					lAdd(B, A, __);
					S = __[0];
				}
				else
				{
					S.Sign = true;
					int T = 0;
					if (B.Length >= 1)
					{
						int n = 1;
						while (true)
						{
							// Each digit is read from A and B before the same index of S is
							// written, so S may be A or B. A digit sum above 0xFFFFFFFF leaves a
							// carry: 0xFFFFFFFF + 1 gives digit 0 and carry 1.
							long _r1 = T;
							long _r2 = B.Digits[n - 1];
							long _r3 = A.Digits[n - 1];
							long _accum = (_r3 & 0xffffffffL) + (_r2 & 0xffffffffL) + _r1;
							if ((_accum ^ 0x8000000000000000L) > (((long) 0xffffffffL) ^ 0x8000000000000000L))
							{
								_accum -= 0x100000000L;
								T = 1;
							}
							else
								T = 0;
							S.Digits[n - 1] = (int) _accum;

							if (B.Length <= n)
								break;
							n++;
						}
					}

					// Digits of A above B's length take only the carry.
					if (A.Length >= B.Length + 1)
					{
						int n = B.Length + 1;
						while (true)
						{
							long _r2 = T + (A.Digits[n - 1] & 0xffffffffL);
							if ((_r2 ^ 0x8000000000000000L) > (((long) 0xffffffffL) ^ 0x8000000000000000L))
							{
								_r2 -= 0x100000000L;
								T = 1;
							}
							else
								T = 0;
							S.Digits[n - 1] = (int) _r2;

							if (A.Length <= n)
								break;
							n++;
						}
					}

					// A final carry adds a digit 1, which is rejected when A already fills all 768
					// digits.
					if (T > 0)
					{
						if (A.Length >= 768)
							throw new EElMathException("Number too large");
						S.Digits[A.Length] = 0x1;
						S.Length = A.Length + 1;
					}
					else
						S.Length = A.Length;

					// Two negative operands give the negated sum of their magnitudes.
					if (!A.Sign && !B.Sign)
						S.Sign = false;
				}
				Res[0] = S;
			}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Initializes a big number with some value.
	 * @param Num The number to initialize
	 * @param Source The value to assign
	 * <h1>Description</h1>
	 * This method performs the initialization operation of the big integer via assignment
	 * a user-defined value that is passed in the 'Source' parameter. 'Num' is assumed to
	 * be created using the {@link #lCreate(TLInt[]) lCreate} method.
	 */
	public static final void lInit(TLInt[] Num, long Source)
	{
		TLInt result = Num[0];
		if (Source < 0)
			result.Sign = false;
		else
			result.Sign = true;

		if (Source < 0)
			Source = -Source;

		// Values above 32 bits take two digits: 0x100000002 gives Digits {2, 1}.
		if (Source > 0xffffffffL)
		{
			result.Length = 2;
			result.Digits[0] = (int)Source;
			result.Digits[1] = (int)(Source >>> 32);
		}
		else
		{
			result.Length = 1;
			result.Digits[0] = (int)Source;
		}

		// Digits above Length are cleared so later code may read them as zero.
		int i = result.Length;
		if (i + 1 > 768)
			return;

		do
			Num[0].Digits[i++] = 0;
		while (i < 768);
	}

	/**
	 * Converts a whole array of bytes into a big number.
	 * @param Num The big number to store the outcome
	 * @param Data An array containing data bytes
	 */
	public static final void pointerToLInt(TLInt[] Num, byte[] Data)
	{
		// A null array is converted as zero bytes.
		TLInt[] _ref = {Num[0]};
		pointerToLInt(_ref, Data, 0, Data != null ? Data.length : 0);
		Num[0] = _ref[0];
	}

	/**
	 * Converts an array of bytes into a big number.
	 * @param Num The big number to store the outcome
	 * @param Data An array containing data bytes
	 * @param DataLength The number of bytes to process
	 * <h1>Description</h1>
	 * This method reads a sequence of bytes stored in the 'Data' array, creates a new big
	 * number and assigns the value to it in 'Num'.
	 */

	public static final void pointerToLInt(TLInt[] Num, byte[] Data, int DataLength)
	{
		try
		{
			char[] Buf = new char[0];

			// The limit is checked on whole words here; text needing more than 768 digits is also
			// rejected by the string parser.
			int i = (int)((DataLength & 0xFFFFFFFFL) >>> 2);
			if (i > 768)
			{
				throw new EElMathException("Number too large");
			}

			// A freshly created number replaces Num[0]; the object passed in is not reused.
			Object[] _ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			Num[0] = (TLInt) _ref[0];
			Num[0].Length = i;

			int j;
			// Leading zero bytes are skipped; when every byte is zero, the empty text gives zero.
			for (j = 0; j < DataLength && (Data[j] & 0xFF) == 0; j++)
				;

			Buf = (char[]) ArrayHelper.resize(Buf, new char[(DataLength - j) << 1],
				false, true);
			for(int z = j; DataLength > z; z++)
			{
				// Each byte yields two symbols, high 4 bits first, so the text reads most
				// significant first.
				Buf[((z - j) << 1)] = (char)(HexSyms[((Data[z] & 0xFF) >>> 4)] & 0xFF);
				Buf[((z - j) << 1) + 1] = (char)(HexSyms[((short)(Data[z] & 0x0F) & 0xFFFF)] & 0xFF);
			}
			_ref = new TLInt[1];
			_ref[0] = (TLInt) Num[0];
			lInit((TLInt[])_ref, new String(Buf));
			Num[0] = (TLInt) _ref[0];
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Converts a big integer into an array of bytes.
	 * @param Num The source big number to process
	 * @param Data An array to store resulting bytes
	 * @param DataLength Receives the length of the resulting array
	 */
	public static final void lIntToPointer(TLInt Num, byte[][] Data, int[] DataLength)
	{
		// Delegates the conversion and reports the length of the resulting array in DataLength[0].
		byte[][] _ref = new byte[1][];
		ArrayHelper.setLength(_ref, 0);
		_ref[0] = Data[0];
		lIntToPointer(Num, _ref);
		byte[] result = _ref[0];
		Data[0] = result;
		DataLength[0] = result != null ? result.length : 0;
	}

	/**
	 * Subtracts a big number from another big one.
	 * @param A The first argument
	 * @param B The second argument
	 * @param Res The difference
	 * <h1>Description</h1>
	 * This method performs the subtraction operation (A-B) and assigns the result to a Result
	 * parameter. A, B and Res are assumed to be initialized beforehand using the {@link #lCreate(TLInt[]) lCreate}
	 * method.
	 */
	public static final void lSub(TLInt A, TLInt B, TLInt[] Res)
	{
		try
		{
			if (A.Length > 768 || B.Length > 768)
				throw new EElMathException("Number too large");

			// A negative and B non-negative: the result is −(|A| + B), computed with A's sign
			// cleared and then restored.
			if (!A.Sign && B.Sign)
			{
				A.Sign = true;
				Object[] _ref = new TLInt[1];
				_ref[0] = (TLInt) Res[0];
				lAdd(A, B, (TLInt[])_ref);
				Res[0] = (TLInt) _ref[0];
				A.Sign = false;
				Res[0].Sign = false;
			}
			else if (A.Sign == true && B.Sign == false)
			{
				// A non-negative and B negative: the result is A + |B|, with B's sign restored
				// afterwards.
				B.Sign = true;
				Object[] _ref = new TLInt[1];
				_ref[0] = (TLInt) Res[0];
				lAdd(A, B, (TLInt[])_ref);
				Res[0] = (TLInt) _ref[0];
				B.Sign = false;
				Res[0].Sign = true;
			}
			else if (A.Sign == false && B.Sign == false)
			{
				// Both negative: A − B equals |B| − |A|; signs are restored afterwards unless Res
				// is that operand.
				A.Sign = true;
				B.Sign = true;
				Object[] _ref = new TLInt[1];
				_ref[0] = (TLInt) Res[0];
				lSub(B, A, (TLInt[])_ref);
				Res[0] = (TLInt) _ref[0];
				if (Res[0] != B)
					B.Sign = false;
				if (Res[0] != A)
					A.Sign = false;
			}
			else
			{
				TLInt S;
				// Both non-negative: a larger B is handled as −(B − A), so the loop below always
				// takes the smaller magnitude from the larger.
				if (lGreater(B, A))
				{
					Object[] _ref = new TLInt[1];
					_ref[0] = (TLInt) Res[0];
					lSub(B, A, (TLInt[])_ref);
					Res[0] = (TLInt) _ref[0];
					S = Res[0];
					S.Sign = false;
				}
				else
				{
					S = Res[0];
					long T = 0;
					if (A.Length >= 1)
					{
						int n = 1;
						while (true)
						{
							int _res = n;
							long _r1 = T;
							long _r2 = -1;
							// Digits beyond B's Length count as zero.
							if (B.Length >= _res)
								_r2 = B.Digits[_res - 1] & 0xffffffffL;
							else
								_r2 = 0;

							long _r3 = A.Digits[_res - 1] & 0xffffffffL;
							long _R = _r3 - _r2 - _r1;
							// A borrow is needed when A's digit is below B's digit plus the
							// incoming borrow; A = {0, 1} and B = {1} give low digit 0xFFFFFFFF
							// with borrow 1, high digit 0, and trimming leaves Length 1.
							if ((_r3 ^ 0x8000000000000000L) < ((_r2 + _r1) ^ 0x8000000000000000L))
							{
								S.Digits[_res - 1] = (int)(_R + 0x100000000L);
								T = 1;
							}
							else
							{
								S.Digits[_res - 1] = (int)_R;
								T = 0;
							}

							if (A.Length <= _res)
								break;
							n++;
						}
					}
					S.Length = A.Length;
					// Trimming stops at one digit, so a zero difference keeps Length 1.
					while (S.Digits[S.Length - 1] == 0 && S.Length > 1)
						S.Length--;
					S.Sign = true;
				}

				if (!A.Sign && !B.Sign)
				{
					if (!S.Sign)
						S.Sign = true;
					else
						S.Sign = false;
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}
	/**
	 * Parses hexadecimal text, optionally led by a '-' (code 45), into I[0], eight characters per
	 * digit taken from the right end; null or empty text gives zero.
	 */
	public static final void lInit(TLInt[] I, String S)
	{
		try
		{
			TLInt A;
			short[] Dgs = new short[8];
			int Len;
			boolean Sign;
			int J;
			String S1;

			boolean TempBool;

			A = I[0];

			if (S != null && S.length() != 0)
			{
				if (((int)(S.charAt(0))) == 45)
				{
					TempBool = false;
					S1 = SBStrUtils.stringSubstring(S, 2);
				}
				else
				{
					TempBool = true;
					S1 = S;
				}

				Sign = TempBool;

				if (S1 != null)
					Len = S1.length();
				else
					Len = 0;

				J = 1;

				// Each pass reads up to eight characters ending at Len; for "100000000" the first
				// pass gives digit 0 = 0 and the second, with the single '1', digit 1 = 1, that is
				// 2^32.
				while (Len >= 1)
				{
					Dgs[0] = 0;
					Dgs[1] = 0;
					Dgs[2] = 0;
					Dgs[3] = 0;
					Dgs[4] = 0;
					Dgs[5] = 0;
					Dgs[6] = 0;
					Dgs[7] = 0;

					Dgs[0] = (short)((int)(hexToDecDigit(S1.charAt(Len - 1))) & 65535L);

					if (Len > 1)
						Dgs[1] = (short)((int)(hexToDecDigit(S1.charAt(Len - 2))) & 65535L);

					if (Len > 2)
						Dgs[2] = (short)((int)(hexToDecDigit(S1.charAt(Len - 3))) & 65535L);

					if (Len > 3)
						Dgs[3] = (short)((int)(hexToDecDigit(S1.charAt(Len - 4))) & 65535L);

					if (Len > 4)
						Dgs[4] = (short)((int)(hexToDecDigit(S1.charAt(Len - 5))) & 65535L);

					if (Len > 5)
						Dgs[5] = (short)((int)(hexToDecDigit(S1.charAt(Len - 6))) & 65535L);

					if (Len > 6)
						Dgs[6] = (short)((int)(hexToDecDigit(S1.charAt(Len - 7))) & 65535L);

					if (Len > 7)
						Dgs[7] = (short)((int)(hexToDecDigit(S1.charAt(Len - 8))) & 65535L);

					// Text needing more than 768 digits is rejected here.
					if (J > 768)
						throw new EElMathException("Number too large");

					A.Digits[J - 1] = (int)(((int)(Dgs[0]) & 65535L) + (((int)(Dgs[1]) & 65535L) << 4) + (((int)(Dgs[2]) & 65535L) << 8) + (((int)(Dgs[3]) & 65535L) << 12) + (((int)(Dgs[4]) & 65535L) << 16) + (((int)(Dgs[5]) & 65535L) << 20) + (((int)(Dgs[6]) & 65535L) << 24) + (((int)(Dgs[7]) & 65535L) << 28));

					++J;

					Len = Len - 8;
				}

				// Length is the number of groups read, not trimmed, and digits above it keep
				// whatever they held.
				A.Length = J - 1;
				A.Sign = Sign;
			}
			else
			{
				A.Digits[0] = 0;
				A.Length = 1;
				A.Sign = true;
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrowUnchecked(undeclared$);
		}
	}



	/**
	 * Copies the big-endian bytes into Buf[0] from Start only when Len[0] is at least the byte
	 * count; either way Len[0] is set to that count, and the result tells whether the copy took
	 * place.
	 */
	public static final boolean lIntToPointer(TLInt TLI, byte[][] Buf, int Start, int[] Len)
	{
		boolean Result;
		int BufLen;
		byte[] TempBuf;
		TempBuf = SBUtils.emptyArray();

		{
			byte[][] R = new byte[1][];
			ArrayHelper.initArray(R,0);
			R[0] = TempBuf;
			lIntToPointer(TLI, R);
			TempBuf = R[0];
		}

		if (TempBuf != null)
			BufLen = TempBuf.length;
		else
			BufLen = 0;

		if (BufLen <= Len[0])
		{
			if (TempBuf != null)
				BufLen = TempBuf.length;
			else
				BufLen = 0;

			Len[0] = BufLen;
			SBBufferUtils.sbMove(TempBuf, 0, Buf[0], Start, BufLen);
			Result = true;
		}
		else
		{
			if (TempBuf != null)
				BufLen = TempBuf.length;
			else
				BufLen = 0;

			Len[0] = BufLen;
			Result = false;
		}

		return Result;
	}



	/**
	 * Copies Len bytes from Start into a new buffer and converts that buffer.
	 */
	public static final void pointerToLInt(TLInt[] TLI, byte[] Buf, int Start, int Len)
	{
		byte[] NewBuf;
		NewBuf = (byte[])ArrayHelper.setLength(new byte[0],new byte[Len],false,true);

		SBBufferUtils.sbMove(Buf, Start, NewBuf, 0, Len);

		{
			TLInt[] R = new TLInt[1];
			R[0] = TLI[0];
			pointerToLInt(R, NewBuf, NewBuf != null ? NewBuf.length : 0);
			TLI[0] = R[0];
		}
	}

	/**
	 * Values of 10 and above are offset by 55 and lower ones by 48, the ASCII distances to 'A' and
	 * '0'; 11 gives 66, which is 'B'.
	 */
	public static final char decToHexDigit(int Num)
	{
		char Result;
		byte BNum1;
		if (Num >= 10)
			BNum1 = (byte)((byte)(Num + 55 & 255));
		else
			BNum1 = (byte)((byte)(Num + 48 & 255));

		Result = ArrayHelper.byteToChar(BNum1);

		return Result;
	}

	public static final int getHighInt(long X)
	{
		int Result;
        Result = (int)(X >>> 32);
		return Result;
	}

	public static final int getLowInt(long X)
	{
		int Result;
        Result = (int)X;
		return Result;
	}

	/**
	 * Empty or null input throws IllegalArgumentException; only one leading zero byte is dropped,
	 * so {0x00, 0x80} gives {0x80}, {0x00, 0x00, 0x01} gives {0x00, 0x01} and a lone {0x00} is
	 * copied as it is.
	 */
	public static final byte[] javaIntToSBBInt(byte[] Buf)
	{
		byte[] Result;
		Result = new byte[0];

		byte[] TempBuf;

		if (Buf == null || Buf.length == 0)
			throw new IllegalArgumentException();

		// drop the leading zero byte that Java adds for the sign
		if((Buf == null || Buf.length != 1) && Buf [0] == 0)
		{
			TempBuf = Result;
			Result = (byte[])ArrayHelper.setLength(TempBuf, new byte[Buf.length - 1], false, true);
			SBBufferUtils.sbMove(Buf, 1, Result, 0, Result != null ? Result.length : 0);
		}
		else
			Result = SBBufferUtils.cloneArray(Buf);

		return Result;
	}

	/**
	 * Counts bits up to the highest set one, skipping zero digits at the top but never going below
	 * one digit; zero gives 0 and Digits {5, 0} give 3.
	 */
	public static final int lBitCount(TLInt TLI)
	{
		try
		{
			int Result;
			int Len;
			int T, Q;

			Len = TLI.Length;

			if (Len > 768)
				throw new EElMathException("Number too large");

			// unsigned comparison: skip leading zero digits while Len > 1
			while ((Len ^ 0x80000000) > -2147483647)
			{
				if (TLI.Digits[Len - 1] != 0)
					break;
				--Len;
			}

			T = TLI.Digits[Len - 1];
			// (Len − 1)·32 bits lie below the top digit; the loop adds the bit length of the top
			// digit.
			Q = (int)(((long)Len & 4294967295L) - 1 << 5);

			while ((T ^ 0x80000000) > -2147483648)
			{
				T = T >>> 1;
				++Q;
			}

			Result = Q;
			return Result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrowUnchecked(undeclared$);
		}
	}

	/**
	 * Bits are numbered from 0 here, unlike lGetBit, and the digit is read without a check against
	 * Length.
	 */
	public static final boolean lBitIsSet(TLInt TLI, int n)
	{
		boolean Result;

		if (n < 0)
			Result = false;
		else
			Result = (TLI.Digits[n >>> 5] & 1 << (n & 31)) != 0;

		return Result;
	}

	/**
	 * Keeps the lowest MaxBits bits: digits from Q up are cleared and Length becomes Q, then the
	 * bits at and above MaxBits in the top kept digit are cleared one by one. MaxBits = 40 gives Q
	 * = 2 and clears bits 40 to 63; a number shorter than Q digits is left alone, and Length is
	 * not trimmed.
	 */
	public static final void lBitTruncate(TLInt[] TLI, int MaxBits)
	{
		TLInt A;
		int I, Q;

		A = TLI[0];
		Q = (MaxBits + 31) >>> 5;

		if (Q <= A.Length)
		{
			if (A.Length >= (Q + 1))
			{
				for (I = Q; I <= A.Length - 1; ++I)
					TLI[0].Digits[I] = 0;
			}
			TLI[0].Length = Q;
			for (I = (Q << 5) - 1; I >= MaxBits; --I)
			{
				TLInt[] R = new TLInt[1];
				R[0] = TLI[0];
				lSetBit(R, I, false);
				TLI[0] = R[0];
			}
		}
	
	}

	/**
	 * Compares magnitudes and ignores Sign. Unequal lengths return A.Length − B.Length, so only
	 * the sign of the result carries meaning and lengths must be free of leading zero digits for
	 * it to order values; equal lengths compare digits unsigned from the top and give −1, 0 or 1.
	 */
	public static final int lCompare(TLInt A, TLInt B)
		throws EElMathException
	{
		int Result;
		int K;

		K = A.Length;
		if (K > 768 || B.Length > 768)
			throw new EElMathException("Number too large");
		if (B.Length == K)
			while (true)
			{
				if (B.Digits[K - 1] != A.Digits[K - 1])
					break;
				if (K > 1)
					--K;
				else
				{
					Result = 0;
					return Result;
				}
			}
		else
		{
			Result = K - B.Length;
			return Result;
		}
		if ((B.Digits[K - 1] ^ 0x80000000) >= (A.Digits[K - 1] ^ 0x80000000))
			Result = -1;
		else
			Result = 1;
		return Result;
	}

	/**
	 * Copies digits, Length and Sign into the existing Dst[0] object and clears its digits above
	 * Length; Dst[0] may be Src.
	 */
	public static final void lCopy(TLInt[] Dst, TLInt Src)
	{
		try
		{
			int I;

			if (Src.Length > 768)
				throw new EElMathException("Number too large");

			for (I = 0; I <= Src.Length - 1; ++I)
				Dst[0].Digits[I] = Src.Digits[I];
			
			Dst[0].Length = Src.Length;
			Dst[0].Sign = Src.Sign;

			for (I = Src.Length; I <= 768 - 1; ++I)
				Dst[0].Digits[I] = 0;
		}
		catch (Throwable undeclared$)
		{
			throw rethrowUnchecked(undeclared$);
		}
	}

	public static final void lCopy2(TLInt Dest, TLInt Src)
	{
		TLInt[] R = new TLInt[1];
		R[0] = Dest;
		lCopy(R, Src);
	}

	/**
	 * New numbers start as 1, not 0, with every higher digit cleared; lInc, lDec,
	 * lRabinMillerPrimeTest and lGenPrime rely on that value.
	 */
	public static final void lCreate(TLInt[] I)
	{
		int Index;

		I[0] = null;

		I[0] = new TLInt();
		I[0].Length = 1;
		I[0].Digits[0] = 1;

		for (Index = 1; Index <= 768 -1; ++Index)
			I[0].Digits[Index] = 0;

		I[0].Sign = true;
		I[0].Disposed = false;
	}

	/**
	 * Subtracts 1 in place with a temporary that lCreate sets to 1.
	 */
	public static final void lDec(TLInt[] TLI)
	{
		TLInt[] Temp = new TLInt[1];

		{
			TLInt[] R = new TLInt[1];
			lCreate(R);
			Temp[0] = R[0];
		}

		{
			TLInt R = TLI[0];
			TLInt[] R1 = new TLInt[1];
			R1[0] = R;
			lSub(R, Temp[0], R1);
			TLI[0] = R1[0];
		}

		{
			TLInt[] R = new TLInt[1];
			R[0] = Temp[0];
			lDestroy(R);
		}
	}

	/**
	 * Clears the digits, sets Length to 0, marks the number disposed and nulls the holder slot; a
	 * null slot does nothing and destroying the same object twice throws. A caller that passes a
	 * fresh holder keeps its own reference to the cleared object.
	 */
	public static final void lDestroy(TLInt[] TLI)
	{
		try
		{
			int Index;

			if (TLI[0] == null)
				return;
			else if (TLI[0].Disposed)
				throw new EElMathException("Object already disposed of");
			else
			{
				TLI[0].Length = 0;

				for (Index = 0; Index <= 768 - 1; ++Index)
					TLI[0].Digits[Index] = 0;

				TLI[0].Disposed = true;
				TLI[0] = null;
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrowUnchecked(undeclared$);
		}
	}

	/**
	 * Clears bit 0; a number with Length 0 is left alone.
	 */
	public static final void lDisableFirstBit(TLInt[] TLI)
	{
		TLInt I;
		I = TLI[0];
		if (I.Length > 0)
			I.Digits[0] &= ~1;
	}

	public static final void lDivMod(TLInt A, TLInt B, TLInt[] Q, TLInt[] R)
	{
		try
		{
			TLInt Q1, R1;
			TLInt D;
			TLInt T1;
			int T2;
			int I, J, K;
			int MaskBit;

			if (A.Length > 768 || B.Length > 768)
				throw new EElMathException("Number too large");

			if (lNull(B))
				throw new EElMathException("Division by zero");

			Q1 = Q[0];
			R1 = R[0];

			TLInt[] R2 = new TLInt[1];
			lCreate(R2);
			D = R2[0];

			TLInt[] R3 = new TLInt[1];
			lCreate(R3);
			T1 = R3[0];

			TLInt[] R4 = new TLInt[1];
			R4[0] = Q1;
			lZero(R4);
			Q1 = R4[0];

			TLInt R5 = R1;
			TLInt[] R6 = new TLInt[1];
			R6[0] = R5;
			lCopy(R6, A);
			R1 = R6[0];

			T2 = lBitCount(B);
			I = lBitCount(A) - T2;

			// A dividend shorter than B still runs one step at I = 0.
			if (I < 0)
				I = 0;
			
			// Q gets enough digits to hold bit I; its Length is not trimmed afterwards.
			K = (I >>> 5) + 1;
			for (J = 0; J <= K - 1; ++J)
				Q1.Digits[J] = 0;
			Q1.Length = K;
			MaskBit = 1 << (I % 32);

			// shift-and-subtract long division, one quotient bit per step
			while (I >= 0)
			{
				TLInt[] R7 = new TLInt[1];
				R7[0] = D;
				lShlNum(B, R7, I);
				D = R7[0];

				if (!lGreater(D, R1))
				{
					Q1.Digits[K - 1] = Q1.Digits[K - 1] | MaskBit;

					TLInt[] R8 = new TLInt[1];
					R8[0] = T1;
					lSub(R1, D, R8);
					T1 = R8[0];

					TLInt[] R9 = new TLInt[1];
					R9[0] = T1;

					TLInt[] R10 = new TLInt[1];
					R10[0] = R1;
					// The difference lands in T1 and the references swap, so R1 and T1 alternate
					// between the caller's remainder object and the scratch number.
					lSwap(R9, R10);

					T1 = R9[0];
					R1 = R10[0];
				}
				MaskBit = MaskBit >>> 1;
				if (MaskBit == 0)
				{
					MaskBit = (int)0x80000000L;
					--K;
				}
				--I;

			}

			// After an odd number of subtractions R1 is the scratch number, so R[0] is redirected
			// to it and the caller's original object is the one destroyed below; callers must read
			// the remainder from R[0].
			if (R[0] != R1)
				R[0] = R1;

			lDestroy(new TLInt[]{D});
			lDestroy(new TLInt[]{T1});
		}
		catch (Throwable undeclared$)
		{
			throw rethrowUnchecked(undeclared$);
		}
	}

	/**
	 * Sets bit 0; a number with Length 0 becomes 1.
	 */
	public static final void lEnableFirstBit(TLInt[] TLI)
	{
		TLInt I = TLI[0];
		if (I.Length != 0)
			I.Digits[0] = I.Digits[0] | 1;
		else
		{
			I.Digits[0] = 1;
			I.Length = 1;
		}
	}

	/**
	 * Equal when Length and every digit match and the signs agree, the sign being ignored when
	 * both values are zero.
	 */
	public static final boolean lEqual(TLInt A, TLInt B)
	{
		try
		{
			boolean Result;
			int K;

			if (A.Length > 768 || B.Length > 768)
				throw new EElMathException("Number too large");

			Result = false;

			if (B.Length == A.Length && (((B.Sign ^ A.Sign ? 1 : 0) & 255) == 0 || lNull(A) && lNull(B)))
			{
				for (K = 0; K <= A.Length - 1; ++K)
				{
					if (B.Digits[K] != A.Digits[K])
						return Result;
				}
				Result = true;
			}
			return Result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrowUnchecked(undeclared$);
		}
	}

	/**
	 * Fills OutLen digits with words from SBRandom.sbRndGenerate(0) as a non-negative number of
	 * OutLen digits; the top digit may come out zero and is not trimmed.
	 */
	public static final void lGenerate(TLInt[] TLI, int OutLen)
	{
		try
		{
			int I;

			if (OutLen > 768)
				throw new EElMathException("Number too large");
			
			for (I = 0; I <= OutLen - 1; ++I)
				TLI[0].Digits[I] = SBRandom.sbRndGenerate(0);
			
			TLI[0].Length = OutLen;
			TLI[0].Sign = true;

			for (I = OutLen; I <= 768 - 1; ++I)
				TLI[0].Digits[I] = 0;
		}
		catch (Throwable undeclared$)
		{
			throw rethrowUnchecked(undeclared$);
		}
	}

	/**
	 * Bits are numbered from 1: n = 1 is bit 0 of digit 0 and n = 33 is bit 0 of digit 1.
	 */
	public static final int lGetBit(TLInt TLI, int n)
	{
		int Result;
		Result = TLI.Digits[(int)((((long)n & 4294967295L) - 1 >>> 5) + 1) - 1] >>> ((n - 1) & 31) & 1;
		return Result;
	}

	/**
	 * Strict magnitude comparison ignoring Sign: a longer A wins outright, equal lengths compare
	 * digits unsigned from the top, and equal values give false.
	 */
	public static final boolean lGreater(TLInt A, TLInt B)
	{
		try
		{
			boolean Result;
			int K;

			if (A.Length > 768 || B.Length > 768)
				throw new EElMathException("Number too large");

			Result = true;
			K = A.Length;
			
			if (B.Length == K)
			{
				while (true)
				{
					if (B.Digits[K - 1] != A.Digits[K - 1] || K <= 1)
					{
						if ((B.Digits[K - 1] ^ 0x80000000) < (A.Digits[K - 1] ^ 0x80000000))
							return Result;
						break;
					}
					--K;
				}
			}
			else if (B.Length < K)
				return Result;

			Result = false;

			return Result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrowUnchecked(undeclared$);
		}
	}

	/**
	 * Adds 1 in place with a temporary that lCreate sets to 1.
	 */
	public static final void lInc(TLInt[] TLI)
	{
		TLInt[] Temp = new TLInt[1];

		{
			TLInt[] R = new TLInt[1];
			lCreate(R);
			Temp[0] = R[0];
		}

		{
			TLInt R = TLI[0];
			TLInt[] R1 = new TLInt[1];
			R1[0] = R;
			lAdd(R, Temp[0], R1);
			TLI[0] = R1[0];
		}

		{
			TLInt[] R = new TLInt[1];
			R[0] = Temp[0];
			lDestroy(R);
		}
	}

	/**
	 * Converts to big-endian bytes, starting from a buffer of 4·Length bytes, and passes them to
	 * SBBufferUtils.binaryToString.
	 */
	public static final String lIntToHex(TLInt TLI)
	{
		String Result;
		byte[] Buf = new byte[0];
		int[] Len = new int[1];
		Buf = (byte[])ArrayHelper.setLength(Buf, new byte[lLength(TLI) << 2], false, true);
		Len[0] = Buf != null ? Buf.length : 0;

		{
			byte[][] R = new byte[1][];
			ArrayHelper.initArray(R,0);
			R[0] = Buf;
			lIntToPointer(TLI, R, Len);
			Buf = R[0];
		}

		Result = SBBufferUtils.binaryToString(Buf, 0, Len[0]);

		byte[][] R2 = new byte[1][];
		ArrayHelper.initArray(R2,0);
		R2[0] = Buf;

		SBUtils.releaseArray(R2);
		return Result;
	}

	/**
	 * Writes the big-endian bytes of TLI without leading zero bytes into Buf[0] from index 0;
	 * Len[0] gives the room on entry and the bytes written on return, 0 for zero, and too little
	 * room throws.
	 */
	public static final void lIntToPointerTrunc(TLInt TLI, byte[][] Buf, int[] Len)
	{
		try
			{
				byte[] TempBuf;
				int J;
				TempBuf = new byte[0];

				int[] XLen = new int[1];
				TempBuf = (byte[])ArrayHelper.setLength(TempBuf, new byte[lLength(TLI) << 2], false, true);
				XLen[0] = TempBuf != null ? TempBuf.length : 0;		

				{
					byte[][] R = new byte[1][];
					ArrayHelper.initArray(R,0);
					R[0] = TempBuf;
					lIntToPointer(TLI, R, XLen);
					TempBuf = R[0];
				}
					

				// skip leading zero bytes
				J = 0;

				while (J < XLen[0] && (TempBuf[J] & 255) == 0)
				{
					++J;
				}

				if (XLen[0] <= J)
					Len[0] = 0;
				else
				{
					XLen[0] -= J;
					if (XLen[0] > Len[0])
						throw new EElMathException("Output buffer too small");

					Len[0] = XLen[0];
					SBBufferUtils.sbMove(TempBuf, J, Buf[0], 0, Len[0]);
				}
			}
		catch (Throwable undeclared$)
		{
			throw rethrowUnchecked(undeclared$);
		}
	}

	/**
	 * Length 0 counts as zero, and so as even.
	 */
	public static final boolean lIsEven(TLInt TLI)
	{
		boolean Result;
		Result = TLI.Length == 0 || (TLI.Digits[0] & 1) == 0;
		return Result;
	}

	public static final boolean lIsNegative(TLInt TLI)
	{
		boolean Result;
		Result = !TLI.Sign;
		return Result;
	}

	public static final boolean lIsOdd(TLInt TLI)
	{
		boolean Result;
		Result = TLI.Length > 0 && (TLI.Digits[0] & 1) == 1;
		return Result;
	}

	/**
	 * Ignores Sign and accepts leading zero digits; Length 0 is not one.
	 */
	public static final boolean lIsOne(TLInt TLI)
	{
		try
		{
			boolean Result;
			int I, Tmp1;

			Tmp1 = TLI.Length;
			Result = false;

			if (Tmp1 != 0 && Tmp1 != 1)
			{
				Result = TLI.Digits[0] == 1;

				if (Tmp1 > 768)
					throw new EElMathException("Number too large");

				for (I = 1; I <= Tmp1 - 1; ++I)
				{
					if (TLI.Digits[I] != 0)
						return false;
				}
			}
			else if (Tmp1 == 1)
				Result = TLI.Digits[0] == 1;

			return Result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrowUnchecked(undeclared$);
		}
	}

	/**
	 * Returns the digit count, not a bit count.
	 */
	public static final int lLength(TLInt A)
	{
		int Result;
		Result = A.Length;
		return Result;
	}
   /**
    * Reduces dividend modulo divisor with additions and subtractions only: a chain of divisor
    * multiples growing like Fibonacci numbers is built past the dividend, then walked back down,
    * subtracting each multiple that still fits. Example: dividend 10 and divisor 3 climb 3, 6, 9,
    * 15; on the way down 9 is subtracted, leaving 1.
    */
   public static final void lMod(TLInt dividend, TLInt divisor, TLInt[] remainder) throws EElMathException {
      if (dividend.Length <= 768 && divisor.Length <= 768) {
         if (!lNull(divisor)) {
            TLInt[] holder = new TLInt[1];
            lCreate(holder);
            TLInt lower = holder[0];
            holder = new TLInt[1];
            lCreate(holder);
            TLInt upper = holder[0];
            holder = new TLInt[1];
            lCreate(holder);
            TLInt temp = holder[0];
            holder = new TLInt[]{lower};
            lCopy(holder, divisor);
            lower = holder[0];
            holder = new TLInt[]{remainder[0]};
            lCopy(holder, dividend);
            TLInt rest = holder[0];
            if (lGreater(rest, divisor)) {
               holder = new TLInt[]{upper};
               lCopy(holder, lower);
               upper = holder[0];

               // grow a Fibonacci-like chain of divisor multiples past the dividend
               do {
                  TLInt[] first = new TLInt[]{upper};
                  TLInt[] second = new TLInt[]{lower};
                  // After the swaps lower holds the previous upper and upper their sum, so the
                  // pair (d, d) becomes (d, 2d), then (2d, 3d) and (3d, 5d).
                  lSwap(first, second);
                  upper = first[0];
                  lower = second[0];
                  first = new TLInt[]{temp};
                  lAdd(upper, lower, first);
                  second = new TLInt[]{first[0]};
                  first = new TLInt[]{upper};
                  lSwap(second, first);
                  temp = second[0];
                  upper = first[0];
               } while(lGreater(rest, upper));

               // walk the chain back down, subtracting where possible
               do {
                  TLInt[] first;
                  TLInt[] second;
                  // Subtracts lower when it fits; an exact match clears rest instead.
                  if (lGreater(rest, lower)) {
                     first = new TLInt[]{temp};
                     lSub(rest, lower, first);
                     second = new TLInt[]{first[0]};
                     first = new TLInt[]{rest};
                     lSwap(second, first);
                     temp = second[0];
                     rest = first[0];
                  } else if (lEqual(rest, lower)) {
                     first = new TLInt[]{rest};
                     lZero(first);
                     rest = first[0];
                  }

                  // Steps the pair back: upper becomes the old lower and lower the old upper minus
                  // the old lower; the loop ends once lower exceeds upper, after the smallest
                  // multiples have been tried.
                  first = new TLInt[]{lower};
                  second = new TLInt[]{upper};
                  lSwap(first, second);
                  lower = first[0];
                  upper = second[0];
                  first = new TLInt[]{temp};
                  lSub(lower, upper, first);
                  second = new TLInt[]{first[0]};
                  first = new TLInt[]{lower};
                  lSwap(second, first);
                  temp = second[0];
                  lower = first[0];
               } while(!lGreater(lower, upper));
            }

            // After the swaps rest may be the caller's object or a scratch number, so the result
            // is handed back through remainder[0].
            remainder[0] = rest;
            lDestroy(new TLInt[]{lower});
            lDestroy(new TLInt[]{upper});
            lDestroy(new TLInt[]{temp});
         } else {
            throw new EElMathException("Division by zero");
         }
      } else {
         throw new EElMathException("Number too large");
      }
   }

   /**
    * Remainder by binary long division: the dividend's bits are shifted in from the top one at a
    * time and the divisor is taken off whenever the running value reaches it. A smaller dividend
    * is copied, an equal one gives zero, and equal bit lengths need a single subtraction because
    * then the dividend is below twice the divisor.
    */
   public static final void lModEx(TLInt dividend, TLInt divisor, TLInt[] remainder) {
      try {
         if (dividend.Length <= 768 && divisor.Length <= 768) {
            if (!lNull(divisor)) {
               int dividendBits = lBitCount(dividend);
               int divisorBits = lBitCount(divisor);
               int order;
               if (dividendBits < divisorBits) {
                  order = 1;
               } else if (dividendBits > divisorBits) {
                  order = -1;
               } else {
                  // lCompare(divisor, dividend) is positive when the dividend is smaller, matching
                  // the meaning of order set above.
                  order = lCompare(divisor, dividend);
               }

               if (order <= 0) {
                  if (order == 0) {
                     TLInt[] holder = new TLInt[]{remainder[0]};
                     lZero(holder);
                     remainder[0] = holder[0];
                  } else if (divisorBits != dividendBits) {
                     TLInt[] holder = new TLInt[1];
                     lCreate(holder);
                     TLInt work = holder[0];
                     holder = new TLInt[]{remainder[0]};
                     lZero(holder);
                     remainder[0] = holder[0];
                     int bitDiff = dividendBits - divisorBits;
                     int position = bitDiff + 2;
                     // load the leading bits of the dividend
                     if (position <= dividendBits) {
                        // Loads bits dividendBits down to bitDiff + 2, that is divisorBits − 1
                        // bits, which is below the divisor; lGetBit counts from 1.
                        int bit = dividendBits + 1;
                        do {
                           bit--;
                           holder = new TLInt[]{remainder[0]};
                           lShl(holder);
                           remainder[0] = holder[0];
                           remainder[0].Digits[0] |= lGetBit(dividend, bit);
                        } while (position < bit);
                     }

                     // nonzero while the running remainder is held in work instead of remainder[0]
                     int inWork = 0;
                     // Shifts in the remaining bitDiff + 1 bits. Example: 13 mod 3 loads 1, shifts
                     // in 1 to get 3, which clears to 0, then shifts in 0 and 1, leaving 1.
                     if (bitDiff + 1 >= 1) {
                        do {
                           position--;
                           if (inWork == 0) {
                              holder = new TLInt[]{remainder[0]};
                              lShl(holder);
                              remainder[0] = holder[0];
                              TLInt current = remainder[0];
                              current.Digits[0] |= lGetBit(dividend, position);
                              int cmp = lCompare(current, divisor);
                              // The difference goes into the other buffer instead of being copied
                              // back, and inWork records which buffer holds the current value.
                              if (cmp > 0) {
                                 holder = new TLInt[]{work};
                                 lSub(remainder[0], divisor, holder);
                                 work = holder[0];
                                 inWork = 1;
                              } else if (cmp == 0) {
                                 holder = new TLInt[]{remainder[0]};
                                 lZero(holder);
                                 remainder[0] = holder[0];
                              }
                           } else {
                              holder = new TLInt[]{work};
                              lShl(holder);
                              work = holder[0];
                              work.Digits[0] |= lGetBit(dividend, position);
                              int cmp = lCompare(work, divisor);
                              if (cmp > 0) {
                                 holder = new TLInt[]{remainder[0]};
                                 lSub(work, divisor, holder);
                                 remainder[0] = holder[0];
                              } else {
                                 if (cmp != 0) {
                                    // In a do-while, continue jumps to the loop test, so work
                                    // stays the current buffer.
                                    continue;
                                 }

                                 holder = new TLInt[]{remainder[0]};
                                 lZero(holder);
                                 remainder[0] = holder[0];
                              }

                              inWork = 0;
                           }
                        } while (position > 1);
                     }

                     // A value left in work is copied into the caller's remainder object.
                     if (inWork != 0) {
                        holder = new TLInt[]{remainder[0]};
                        lCopy(holder, work);
                        remainder[0] = holder[0];
                     }

                     lDestroy(new TLInt[]{work});
                  } else {
                     TLInt[] holder = new TLInt[]{remainder[0]};
                     lSub(dividend, divisor, holder);
                     remainder[0] = holder[0];
                  }
               } else {
                  TLInt[] holder = new TLInt[]{remainder[0]};
                  lCopy(holder, dividend);
                  remainder[0] = holder[0];
               }
            } else {
               throw new EElMathException("Division by zero");
            }
         } else {
            throw new EElMathException("Number too large");
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Recursive square-and-multiply with lMod: exponent 1 gives base mod modulus, an even exponent
    * squares the power for half of it, and an odd one squares the power for (exponent − 1)/2 and
    * multiplies by base. Example: exponent 5 recurses on 2 and then 1, squaring twice and
    * multiplying once; the recursion is as deep as the exponent has bits.
    */
   public static final void lModPower(TLInt base, TLInt exponent, TLInt modulus, TLInt[] result) throws EElMathException {
      if (base.Length <= 768 && exponent.Length <= 768 && modulus.Length <= 768) {
         if (!lNull(modulus)) {
            TLInt[] holder = new TLInt[1];
            lCreate(holder);
            TLInt partial = holder[0];
            holder = new TLInt[1];
            lCreate(holder);
            TLInt reduced = holder[0];
            if (exponent.Length != 1 || exponent.Digits[0] != 1) {
               holder = new TLInt[1];
               lCreate(holder);
               TLInt expBuffer = holder[0];
               holder = new TLInt[1];
               lCreate(holder);
               TLInt square = holder[0];
               holder = new TLInt[]{expBuffer};
               lCopy(holder, exponent);
               TLInt exp = holder[0];
               TLInt halfExp;
               TLInt squareMod;
               TLInt product;
               if (!lIsEven(exp)) {
                  holder = new TLInt[]{exp};
                  // exp is a private copy, so decrementing and halving it leave the caller's
                  // exponent intact.
                  lDec(holder);
                  TLInt[] shifted = new TLInt[]{holder[0]};
                  lShr(shifted);
                  halfExp = shifted[0];
                  holder = new TLInt[]{partial};
                  lModPower(base, halfExp, modulus, holder);
                  TLInt partialPower = holder[0];
                  holder = new TLInt[]{square};
                  lMult(partialPower, partialPower, holder);
                  square = holder[0];
                  holder = new TLInt[]{reduced};
                  lMod(square, modulus, holder);
                  squareMod = holder[0];
                  holder = new TLInt[]{partialPower};
                  lMult(squareMod, base, holder);
                  product = holder[0];
                  holder = new TLInt[]{result[0]};
                  lMod(product, modulus, holder);
                  result[0] = holder[0];
               } else {
                  holder = new TLInt[]{exp};
                  lShr(holder);
                  halfExp = holder[0];
                  holder = new TLInt[]{partial};
                  lModPower(base, halfExp, modulus, holder);
                  product = holder[0];
                  holder = new TLInt[]{reduced};
                  lMult(product, product, holder);
                  squareMod = holder[0];
                  holder = new TLInt[]{result[0]};
                  lMod(squareMod, modulus, holder);
                  result[0] = holder[0];
               }

               lDestroy(new TLInt[]{halfExp});
               lDestroy(new TLInt[]{product});
               lDestroy(new TLInt[]{squareMod});
               lDestroy(new TLInt[]{square});
            } else {
               TLInt[] modHolder = new TLInt[]{result[0]};
               lMod(base, modulus, modHolder);
               result[0] = modHolder[0];
               lDestroy(new TLInt[]{partial});
               lDestroy(new TLInt[]{reduced});
            }
         } else {
            throw new EElMathException("Division by zero");
         }
      } else {
         throw new EElMathException("Number too large");
      }
   }

   /**
    * Remainder of dividend by an unsigned word, from the top digit down: the high half of the
    * 64-bit value holds the remainder so far and the low half the next digit. Example: Digits {5,
    * 1}, that is 2^32 + 5, modulo 3 give 0.
    */
   public static final void lModSh(TLInt dividend, int divisor, int[] remainder) throws EElMathException {
      int length = dividend.Length;
      if (length <= 768) {
         if (divisor != 0) {
            // the running remainder sits in the high word, the next digit in the low word
            long current = (long)dividend.Digits[length - 1] & 4294967295L;
            remainder[0] = 0;

            long combined;
            do {
               long unsignedDivisor = divisor & 4294967295L;
               long[] holder = new long[]{current};
               // Only the high half is replaced by the remainder from
               // ArrayHelper.unsignedRemainder; the low half is overwritten by the next digit, and
               // after the last digit only the high half is read.
               setHighInt(holder, (int)ArrayHelper.unsignedRemainder(unsignedDivisor, current));
               combined = holder[0];
               if (length - 1 <= 0) {
                  break;
               }

               holder = new long[]{combined};
               setLowInt(holder, dividend.Digits[length - 1 - 1]);
               current = holder[0];
               --length;
            } while (length > 0);

            remainder[0] = getHighInt(combined);
         } else {
            throw new EElMathException("Division by zero");
         }
      } else {
         throw new EElMathException("Number too large");
      }
   }

   /**
    * Multiplies x by y modulo the modulus bit by bit: per bit of x, y is added when the bit is
    * set, the modulus is added when the sum is odd, and the sum is halved, giving x·y·2^(−steps);
    * the doubling loop then multiplies by 2^steps. Example: 3·5 mod 7 reaches 9 after two
    * halvings, reduces to 2, then doubles to 4 and to 8, which reduces to 1.
    */
   public static final void lMontgomery(TLInt x, TLInt y, TLInt modulus, TLInt[] result) throws EElMathException {
      if (x.Length <= 768 && y.Length <= 768 && modulus.Length <= 768) {
         if (!lNull(modulus)) {
            TLInt[] holder = new TLInt[1];
            lCreate(holder);
            TLInt accBuffer = holder[0];
            holder = new TLInt[1];
            lCreate(holder);
            TLInt xBuffer = holder[0];
            holder = new TLInt[1];
            lCreate(holder);
            TLInt temp = holder[0];
            holder = new TLInt[]{xBuffer};
            lCopy(holder, x);
            TLInt remaining = holder[0];
            holder = new TLInt[]{accBuffer};
            lZero(holder);
            TLInt acc = holder[0];

            int steps;
            for(steps = 0; !lNull(remaining); ++steps) {
               if (lIsOdd(remaining)) {
                  holder = new TLInt[]{temp};
                  lAdd(acc, y, holder);
                  TLInt[] sum = new TLInt[]{holder[0]};
                  holder = new TLInt[]{acc};
                  lSwap(sum, holder);
                  temp = sum[0];
                  acc = holder[0];
               }

               // Adding the modulus makes an odd sum even without changing it modulo the modulus,
               // so the halving below is exact when the modulus is odd.
               if (lIsOdd(acc)) {
                  holder = new TLInt[]{temp};
                  lAdd(acc, modulus, holder);
                  TLInt[] sum = new TLInt[]{holder[0]};
                  holder = new TLInt[]{acc};
                  lSwap(sum, holder);
                  temp = sum[0];
                  acc = holder[0];
               }

               holder = new TLInt[]{acc};
               lShr(holder);
               acc = holder[0];
               holder = new TLInt[]{remaining};
               lShr(holder);
               remaining = holder[0];
            }

            if (lGreater(acc, modulus)) {
               holder = new TLInt[]{temp};
               lSub(acc, modulus, holder);
               TLInt difference = holder[0];
               holder = new TLInt[]{acc};
               TLInt[] other = new TLInt[]{difference};
               lSwap(holder, other);
               acc = holder[0];
               temp = other[0];
            }

            holder = new TLInt[]{result[0]};
            lModEx(acc, modulus, holder);
            result[0] = holder[0];
            // double once per halving above, reducing after each step
            if (steps >= 1) {
               int done = 0;

               do {
                  done++;
                  holder = new TLInt[]{result[0]};
                  lShl(holder);
                  result[0] = holder[0];
                  if (lGreater(result[0], modulus)) {
                     holder = new TLInt[]{temp};
                     lSub(result[0], modulus, holder);
                     TLInt difference = holder[0];
                     holder = new TLInt[]{result[0]};
                     TLInt[] other = new TLInt[]{difference};
                     lSwap(holder, other);
                     result[0] = holder[0];
                     temp = other[0];
                  }
               } while(steps > done);
            }

            lDestroy(new TLInt[]{temp});
            lDestroy(new TLInt[]{remaining});
            lDestroy(new TLInt[]{acc});
         } else {
            throw new EElMathException("Division by zero");
         }
      } else {
         throw new EElMathException("Number too large");
      }
   }

   /**
    * Schoolbook multiplication: for each word of the multiplier the multiplicand is scaled by
    * lMultSh, moved up by the word index with lShiftLeft and added to the total, total and scratch
    * trading buffers after each addition. product[0] must not be either operand, since it is
    * cleared before they are read.
    */
   public static final void lMult(TLInt multiplicand, TLInt multiplier, TLInt[] product) {
      try {
         if (multiplicand.Length <= 768 && multiplier.Length <= 768) {
            if (!lNull(multiplicand) && !lNull(multiplier)) {
               TLInt total;
               // A larger multiplier is handled by calling again with the operands swapped.
               if (!lGreater(multiplier, multiplicand)) {
                  total = product[0];
                  TLInt[] holder = new TLInt[1];
                  lCreate(holder);
                  TLInt partial = holder[0];
                  holder = new TLInt[1];
                  lCreate(holder);
                  TLInt spare = holder[0];
                  holder = new TLInt[]{total};
                  lZero(holder);
                  total = holder[0];
                  holder = new TLInt[]{partial};
                  lZero(holder);
                  partial = holder[0];
                  holder = new TLInt[]{spare};
                  lZero(holder);
                  TLInt scratch = holder[0];
                  int count = multiplier.Length;
                  if (count >= 1) {
                     int index = 0;

                     while(true) {
                        int next = index + 1;
                        holder = new TLInt[]{partial};
                        lMultSh(multiplicand, multiplier.Digits[index], holder);
                        holder = new TLInt[]{holder[0]};
                        lShiftLeft(holder, index);
                        partial = holder[0];
                        holder = new TLInt[]{scratch};
                        lAdd(total, partial, holder);
                        TLInt sum = holder[0];
                        holder = new TLInt[]{total};
                        TLInt[] other = new TLInt[]{sum};
                        lSwap(holder, other);
                        total = holder[0];
                        scratch = other[0];
                        if (count <= next) {
                           break;
                        }

                        index = next;
                     }
                  }

                  product[0] = total;
                  // make sure the caller's buffer ends up holding the result
                  if (scratch != spare) {
                     // After an odd number of additions total is the spare buffer, so its value is
                     // copied into the caller's object and the references swapped back; either way
                     // product[0] ends as the caller's object and the spare is the one destroyed.
                     holder = new TLInt[]{scratch};
                     lCopy(holder, total);
                     TLInt[] copied = new TLInt[]{holder[0]};
                     holder = new TLInt[]{total};
                     lSwap(copied, holder);
                     scratch = copied[0];
                     total = holder[0];
                     product[0] = total;
                  }

                  lDestroy(new TLInt[]{scratch});
               } else {
                  TLInt[] holder = new TLInt[]{product[0]};
                  lMult(multiplier, multiplicand, holder);
                  total = holder[0];
                  product[0] = total;
               }

               // Operands of the same sign give a non-negative product.
               if (multiplicand.Sign == multiplier.Sign) {
                  total.Sign = true;
               } else {
                  total.Sign = false;
               }

               lTrim(new TLInt[]{total});
            } else {
               TLInt[] holder = new TLInt[]{product[0]};
               lZero(holder);
               product[0] = holder[0];
            }
         } else {
            throw new EElMathException("Number too large");
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Multiplies by an unsigned word into product[0], which may be the multiplicand since each
    * digit is read before it is written; each step is at most (2^32 − 1)² + 2^32 − 1 < 2^64, so
    * nothing overflows. 0xFFFFFFFF·2 gives digit 0xFFFFFFFE and carry 1, so Length 2.
    */
   public static final void lMultSh(TLInt multiplicand, int multiplier, TLInt[] product) {
      try {
         int length = multiplicand.Length;
         if (length <= 768) {
            int carry = 0;
            if (length >= 1) {
               int index = 0;

               while(true) {
                  int next = index + 1;
                  long value = (carry & 4294967295L) + (multiplier & 4294967295L) * (multiplicand.Digits[index] & 4294967295L);
                  if (Long.compareUnsigned(value, 4294967295L) <= 0) {
                     carry = 0;
                  } else {
                     carry = (int)(value >>> 32);
                     value &= 4294967295L;
                  }

                  product[0].Digits[index] = (int)value;
                  if (length <= next) {
                     break;
                  }

                  index = next;
               }
            }

            if (carry == 0) {
               product[0].Length = multiplicand.Length;
            } else {
               length = multiplicand.Length;
               if (length >= 768) {
                  throw new EElMathException("Number too large");
               }

               product[0].Digits[length] = carry;
               product[0].Length = length + 1;
            }

            length = product[0].Length;

            // Leading zero digits are dropped down to one digit, so a zero multiplier gives Length
            // 1.
            while(product[0].Digits[length - 1] == 0 && length > 1) {
               --length;
            }

            product[0].Length = length;
         } else {
            throw new EElMathException("Number too large");
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * True for Length 0, for a single zero digit, or when every digit up to Length is zero; Sign is
    * not looked at.
    */
   public static final boolean lNull(TLInt number) {
      try {
         int length = number.Length;
         boolean isNull = true;
         if (length >= 1 && (length != 1 || number.Digits[0] != 0)) {
            if (length <= 768) {
               if (length >= 1) {
                  int index = 0;

                  while(true) {
                     int next = index + 1;
                     if (number.Digits[index] != 0) {
                        isNull = false;
                     }

                     if (length <= next) {
                        break;
                     }

                     index = next;
                  }
               }

               return isNull;
            } else {
               throw new EElMathException("Number too large");
            }
         } else {
            return isNull;
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Bits are numbered from 0; setting a bit above Length extends Length to that digit and relies
    * on the digits in between already being zero, while clearing a bit never shortens Length.
    */
   public static final void lSetBit(TLInt[] number, int bit, boolean value) {
      try {
         TLInt target = number[0];
         int length = target.Length;
         if (length <= 768) {
            int word = bit >>> 5;
            if (word < 768) {
               int mask = 1 << (bit & 31);
               if (!value) {
                  target.Digits[word] = ~mask & target.Digits[word];
               } else {
                  target.Digits[word] |= mask;
               }

               if (word + 1 > length) {
                  target.Length = word + 1;
               }
            } else {
               throw new EElMathException("Number too large");
            }
         } else {
            throw new EElMathException("Number too large");
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

    /**
     * Moves each digit up by shift whole words, copying from the top down so no digit is
     * overwritten before it moves, then clears the vacated low digits.
     */
    public static final void lShiftLeft(TLInt[] lhs, int shift)
    {
        try
        {
            int lenG = lhs[0].Length;
            if (shift + lenG > 768)
                throw new EElMathException("Number too large");

            for (int i = lenG; i >= 1; i--)
                lhs[0].Digits[i + shift - 1] = lhs[0].Digits[i - 1];

            for (int i = 0; i < shift; i++)
                lhs[0].Digits[i] = 0;

            lhs[0].Length += shift;
        }
        catch (Throwable e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * One-bit left shift in place: the digit at Length is cleared first to catch the bit shifted
     * out of the top, and Length grows only when that bit is 1, so {0x80000000} becomes {0, 1}.
     */
    public static final void lShl(TLInt[] lhs)
    {
        try
        {
            int wLen = lhs[0].Length;

            // Numbers already at 768 digits are rejected, since the spare digit above them is
            // written.
            if (wLen >= 768)
                throw new EElMathException("Number too large");

            lhs[0].Digits[wLen] = 0;

            for (int j = wLen + 1; j >= 2; j--)
                lhs[0].Digits[j - 1] = (lhs[0].Digits[j - 1] << 1) | (lhs[0].Digits[j - 2] >>> 31);

            lhs[0].Digits[0] <<= 1;

            if (lhs[0].Digits[wLen] != 0)
                lhs[0].Length++;
        }
        catch (Throwable e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Left shift by any number of bits: of whole digits plus dbl bits, with the bits pushed out of
     * the top digit stored one digit higher. Shifting {0xF0000001} by 36 gives Digits {0, 0x10,
     * 0xF} and Length 3.
     */
    public static final void lShlEx(TLInt[] lhs, int shiftAmt)
    {
        try
        {
            if (shiftAmt == 0)
                return;

            int of = shiftAmt >>> 5;
            int dbl = shiftAmt & 31;
            int wLen = lhs[0].Length;

            if (wLen + of >= 768)
                throw new EElMathException("Number too large");

            // dbl = 0 needs its own branch, because a shift by 32 − 0 would be taken by Java as a
            // shift by 0 and mix whole digits together.
            if (dbl != 0)
            {
                // The top bits are saved before the loop below overwrites digits from the top
                // down.
                lhs[0].Digits[wLen + of] = lhs[0].Digits[wLen - 1] >>> 32 - dbl;

                for (int i = wLen; i >= 2; i--)
                    lhs[0].Digits[i + of - 1] = ((lhs[0].Digits[i - 1] << dbl) | (lhs[0].Digits[i - 2] >>> (32 - dbl)));

                lhs[0].Digits[of] = lhs[0].Digits[0] << dbl;

                for (int i = of; i >= 1; i--)
                    lhs[0].Digits[i - 1] = 0;


                if (lhs[0].Digits[lhs[0].Length + of] != 0)
                    lhs[0].Length += of + 1;
                else
                    lhs[0].Length += of;
            }
            else
            {
                for (int i = wLen; i >= 1; i--)
                    lhs[0].Digits[i + of - 1] = lhs[0].Digits[i - 1];

                for (int i = of; i >= 1; i--)
                    lhs[0].Digits[i - 1] = 0;

                lhs[0].Length += of;
            }
        }
        catch (Throwable e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Writes tlison shifted left by bits into tlisn[0], moving one bit per pass from a private
     * copy that is halved each time, so the cost grows with the source's bit length and tlison
     * itself stays unchanged; the target's digits up to tlison.Length + dbl are cleared first.
     */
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

            for (int i = 0; i < tlison.Length + dbl + 1; i++)
                tmpn.Digits[i] = 0;

            // move the source bit by bit to its shifted position
            while (!SBMath.lNull(tmpl))
            {
                int test = tmpl.Digits[0] & 1;

                // Source bit ctr lands at bit bits + ctr: digit dbl + ctr/32 and bit sdbl +
                // ctr%32, moving into the next digit when that reaches 32. With bits = 33, source
                // bit 31 lands at digit 2, bit 0.
                int bitPos = sdbl + (ctr % 32);
                int digitInd = dbl + ctr / 32;
                if (bitPos >= 32)
                {
                    bitPos -= 32;
                    digitInd++;
                }
                tmpn.Digits[digitInd] |= test << bitPos;

                SBMath.lShr(new TLInt[]{tmpl});

                ctr++;
            }

            tmpn.Length = dbl + tlison.Length + 1;

            SBMath.lTrim(new TLInt[] { tmpn });

            SBMath.lDestroy(new TLInt[] { tmpl });
        }
        catch (Throwable e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * One-bit right shift in place: the digit at Length is cleared so the top digit takes in a 0,
     * digits are handled upward so each reads its upper neighbour before that changes, and Length
     * drops by at most one; 1 becomes 0 with Length 1.
     */
    public static final void lShr(TLInt[] lhs)
    {
        try
        {
            int wLen = lhs[0].Length;

            // The spare digit at Length is written, so a full 768-digit number is rejected.
            if (wLen >= 768)
                throw new EElMathException("Number too large");

            lhs[0].Digits[wLen] = 0;

            for (int j = 0; j <= wLen - 1; j++)
                lhs[0].Digits[j] = (lhs[0].Digits[j] >>> 1) | (lhs[0].Digits[j + 1] << 31);

            if (lhs[0].Digits[wLen - 1] == 0 && lhs[0].Length > 1)
                lhs[0].Length--;
        }
        catch (Throwable e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Right shift by any number of bits: of whole digits plus dbl bits, each result digit joining
     * the upper part of one source digit with the low part of the next. {0x12345678, 0xABCDEF01}
     * shifted by 4 gives {0x11234567, 0x0ABCDEF0}; a shift by more whole digits than Length gives
     * zero.
     */
    public static final void lShrEx(TLInt[] lhs, int shiftAmt)
    {
        try
        {
            if (shiftAmt == 0)
                return;

            int wLen = lhs[0].Length;

            if (wLen >= 768)
                throw new EElMathException("Number too large");

            int of = shiftAmt >>> 5;
            int dbl = shiftAmt & 31;

            if (wLen >= of)
            {
                // dbl = 0 is handled apart because the 32 − dbl shift would be taken by Java as a
                // shift by 0.
                if (dbl != 0)
                {
                    for (int i = 0; i <= wLen - of - 1 - 1; i++)
                        lhs[0].Digits[i] = (lhs[0].Digits[i + of] >>> dbl) | (lhs[0].Digits[i + of + 1] << (32 - dbl));

                    lhs[0].Digits[wLen - of - 1] = lhs[0].Digits[wLen - 1] >>> dbl;

                    // The top result digit may come out zero, which shortens Length by one.
                    if (lhs[0].Digits[wLen - of - 1] != 0)
                        lhs[0].Length = wLen - of;
                    else
                        lhs[0].Length = wLen - of - 1;
                }
                else
                {
                    for (int i = 0; i <= wLen - of - 1; i++)
                        lhs[0].Digits[i] = lhs[0].Digits[i + of];

                    lhs[0].Length -= of;
                }
            }
            else
            {
                lhs[0].Length = 1;
                lhs[0].Digits[0] = 0;
            }
        }
        catch (Throwable e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Writes tlisn shifted right by bits into tlison[0]: each result digit takes source digit i +
     * dbl shifted down plus the low bits of the next digit moved to the top. The output may be the
     * input, since only the same or higher indices are read; 6 shifted by 1 gives 3.
     */
    public static final void lShrNum(TLInt tlisn, TLInt[] tlison, int bits)
    {
        try
        {
            int wLen = tlisn.Length;

            if (wLen >= 768)
                throw new EElMathException("Number too large");

            // Clearing the digit at Length gives the top result digit a zero neighbour to read; a
            // full 768-digit number is rejected.
            tlisn.Digits[wLen] = 0;

            int dbl = bits >>> 5;

            // For a shift that is a multiple of 32 the mask is 0, so the 32-position shift, which
            // Java takes as 0, adds nothing.
            for (int i = 0; i <= tlisn.Length - dbl - 1; i++)
                tlison[0].Digits[i] = (tlisn.Digits[i + dbl + 1] & ((1 << (bits & 31)) - 1)) << (32 - (bits & 31)) | (tlisn.Digits[i + dbl] >>> (bits & 31));

            tlison[0].Length = tlisn.Length - (bits / 32);

            while (tlison[0].Digits[tlison[0].Length - 1] == 0 && tlison[0].Length > 1)
                tlison[0].Length--;
        }
        catch (Throwable e)
        {
            throw rethrowUnchecked(e);
        }
    }
    

	/**
	 * Exchanges the references held in the two slots; no digits move.
	 */
	public static final void lSwap(TLInt[] a, TLInt[] b)
	{
		TLInt lTLInt;
		lTLInt = a[0];
		a[0] = b[0];
		b[0] = lTLInt;
	}

	/**
	 * Base64 text of the big-endian bytes of a: a first base64Encode call with an empty output
	 * buffer supplies a size in tmp, a buffer of that size is filled by the second call and cut to
	 * the size it reports; both byte buffers are released in the finally block.
	 */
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

	        SBEncoding.base64Encode(aBuf, szBuf, tmp, false);

	        sBuf = szBuf[0];

	        sBuf = SBBufferUtils.newByteArray(size[0] = tmp[0]);

	        byte[][] outBuf = new byte[1][];
	        ArrayHelper.initByteArrays(outBuf, 0);
	        outBuf[0] = sBuf;

	        SBEncoding.base64Encode(aBuf, outBuf, size, false);

	        sBuf = outBuf[0];

	        sBuf = (byte[]) ArrayHelper.resizeArray(sBuf, new byte[size[0]], false, true);

	        return SBUtils.stringOfBytes(sBuf);
	    }
	    finally
	    {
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

	/**
	 * Writes '-' for a negative value, then decToHex of each digit from the most significant, each
	 * digit giving its own group of characters.
	 */
	public static final String lToStr (TLInt a)
	{
		try
		{
			if (a.Length > 768) throw new EElMathException("Number too large");

			String r = "";

	        if (a.Sign  == false)
	            r = "-";

			for(int i = a.Length; i >= 1; i--)
				r = r + decToHex( a.Digits[i - 1]); 

		    return r;
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Drops zero digits from the top all the way down to Length 0, so zero ends with Length 0
	 * here, unlike lZero and lSub, which keep one digit.
	 */
	public static final void lTrim(TLInt[] a)
	{
		try
		{
		    if (a[0].Length > 768)
		        throw new EElMathException("Number too large");

		    while(a[0].Length > 0 && a[0].Digits[a[0].Length - 1] == 0)
		        a[0].Length--;
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Sets the value to 0 with Length 1 and clears all 768 digits; Sign is not changed.
	 */
	public static final void lZero(TLInt[] a)
	{
	    a[0].Digits[0] = 0;
	    a[0].Length = 1;

	    for (int i = 2; i <= 768; i++)
	    {
	    	a[0].Digits[i - 1] = 0;
	    }
	}

	/**
	 * Writes a + 2^(32·bits) into the second number: digits below bits are copied, the digit at
	 * bits gets 1 added and higher ones are copied; when a has no digit at bits, zero digits pad
	 * up to it and a 1 is appended. a = 5 with bits = 2 gives {5, 0, 1}, that is 5 + 2^64; both
	 * arguments may be one number.
	 */
	public static final void lbAddPowB (TLInt a, TLInt b, int bits) throws EElMathException
	{

		if (a.Length > 768 || bits < 0 || bits >= 768)
			throw new EElMathException("Number too large");

	    for (int i = 1; i <= bits; i++)
	        b.Digits[i - 1] = a.Digits[i - 1];

	    long[] tempHolder = { 0L };
	    setHighInt(tempHolder, 1);
	    long temp = tempHolder[0];

	    for (int i = bits + 1; i <= a.Length; i++)
	    {
	        temp = (a.Digits[i - 1] + getHighInt(temp)) & 0xffffffffL;

	        b.Digits[i - 1] = getLowInt(temp);
	    }

	    b.Length = a.Length;

	    if (bits >= a.Length)
	    {
	        for (int i = a.Length + 1; i <= bits; i++)
	        {
	            ++b.Length;
	            b.Digits[i - 1] = 0;
	        }
	        ++b.Length;
	        b.Digits[b.Length - 1] = 1;
	    }
	}

	/**
	 * Divides by 2^(32·bits) by dropping the low bits digits, copying upward so b may be a; when
	 * no digits remain the result is 0 with Length 1. Sign is not set.
	 */
	public static final void lbDivPowB(TLInt a, TLInt b, int bits) throws EElMathException
	{
	    if (a.Length > 768)
	        throw new EElMathException("Number too large");

	    for (int i = 1; i <= a.Length - bits; i++)
	        b.Digits[i - 1] = a.Digits[i + bits - 1];

	    b.Length = a.Length - bits;

	    // a value below base^bits shifts down to zero
	    if (b.Length < 1)
	    {
	        b.Digits[0] = 0;
	        b.Length = 1;
	    }
	}

	/**
	 * Keeps the low min(bits, Length) digits, that is a mod 2^(32·bits); digits of b above the new
	 * Length are not cleared.
	 */
	public static final void lbModPowB(TLInt a, TLInt b, int bits) throws EElMathException
	{
	    if (a.Length > 768)
	        throw new EElMathException("Number too large");

	    for (int i = 1; i <= (int) SBUtils.min(bits & 0xffffffffL, a.Length); i++)
	        b.Digits[i - 1] = a.Digits[i - 1];

	    // a and b may be the same number, so a.Length is read before b.Length is set
	    b.Length = (a.Length < bits) ? a.Length : bits;
	}

	/**
	 * Multiplies digit by digit into c, which is cleared first, with both loops covering the first
	 * last digits of each factor, last being capped at a.Length + b.Length. Digits of a and b
	 * above their lengths are cleared because the loops read them, and zero digits of either
	 * factor are skipped. c must not be a or b.
	 */
	public static final void lbMul(TLInt a, TLInt b, TLInt c, int start, int last) throws EElMathException
	{
	    if (a.Length > 768 || b.Length > 768)
	        throw new EElMathException("Number too large");

	    TLInt[] tmp = new TLInt[1];
	    tmp[0] = c;
	    lZero(tmp);
	    c = tmp[0];

	    if ((long)a.Length + (long)b.Length < last)
	        last = a.Length + b.Length;

	    for (int i = (int) (SBUtils.min(SBUtils.min((long)a.Length, (long)b.Length), c.Length) + 1L); i <= 768; i++)
	    {
	        if (i > a.Length)
	            a.Digits[i - 1] = 0;

	        if (i > b.Length)
	            b.Digits[i - 1] = 0;

	        if (i > c.Length)
	            c.Digits[i - 1] = 0;
	    }

	    a.Digits[a.Length] = 0;
	    b.Digits[b.Length] = 0;
	    c.Digits[c.Length] = 0;

	    // A non-zero start is lowered by one; lbMod passes start 0.
	    if (start != 0)
	        start--;

	    long res;

	    if (Integer.compareUnsigned(last - 1, start) >= 0)
	    {
	        int outerInd = start - 1;
	        int outer = 1;
	        int dstStart = 1;
	        do
	        {
	            outerInd++;
	            if (a.Digits[outer - 1] != 0 && Integer.compareUnsigned(last - 1, start) >= 0)
	            {
	                int innerInd = start - 1;
	                int dst = dstStart;
	                int inner = 1;
	                do
	                {
	                    innerInd++;
	                    int bDigit = b.Digits[inner - 1];
	                    if (bDigit != 0)
	                    {
	                        res = ((long)((long)a.Digits[outer - 1] & 0x00000000FFFFFFFFL) * (long)((long)bDigit & 0x00000000FFFFFFFFL));

	                        // The low product word is added to the current digit, then the high
	                        // word plus that addition's carry is pushed upward digit by digit
	                        // until no carry is left.
	                        long carry = (long)((long)getLowInt(res) & 0x00000000FFFFFFFFL);

	                        long sum = (((long)c.Digits[dst - 1] & 0x00000000FFFFFFFFL) + carry);
	                        c.Digits[dst - 1] = getLowInt(sum);

	                        carry = (getHighInt(sum) + getHighInt(res)) & 0x00000000FFFFFFFFL;

	                        int dstInd = dst;
	                        while (carry != 0){
	                            long high1 = (long)((long)c.Digits[dstInd] & 0x00000000FFFFFFFFL);

	                            sum = carry + high1;

	                            c.Digits[dstInd] = getLowInt(sum);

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

	    // c.Length becomes 2·(last − start), capped at a.Length + b.Length + 1 and then trimmed.
	    res   = (long)((long)(((long)(last - 1) & 0x00000000FFFFFFFFL)) - (long)(((long)start  & 0x00000000FFFFFFFFL)) + (long)(1)) << 1;

	    c.Length = (int)res;

	    if ((a.Length + b.Length + 1) < (int)res)
	        c.Length = a.Length + b.Length + 1;

	    lTrim(new TLInt[] { c });
	}

/**
 * Left-to-right square-and-multiply modulo C with Barrett reduction: lbm first writes into T1 the
 * constant that lbMod needs for C's bit length, then each bit of B below the top one squares the
 * result and, when set, multiplies by A, reducing after every product; a negative result is lifted
 * by adding C.
 */
public static final void lbPowMod(TLInt A, TLInt B, TLInt C, TLInt[] nrLocal100, TLInt T1) throws EElMathException
{
	if ((A.Length > 0x300) || (C.Length > 0x300) || (B.Length > 0x300))
	{
		throw new EElMathException("Number too large");
	}

	TLInt[] nrLocal50 = new TLInt[1];
	lCreate(nrLocal50);
	TLInt nrLocal1 = nrLocal50[0];

	int nBits = lBitCount(B);
	if (nBits - 1 == 0)
	{
		TLInt nrLocal100Ptr = nrLocal100[0];
		nrLocal100Ptr.Digits[0] = 0x1;
		nrLocal100Ptr.Length = 1;
		return;
	}

	// iBitPos is the 0-based index of the bit below B's top bit, iDigitPos its digit and iDigit
	// its mask; the result starts as A, which covers the top bit.
	int iBitPos = nBits - 2;
	int iDigitPos = iBitPos >>> 5;
	int nDigits = iDigitPos + 1;
	int iDigit = 1 << (iBitPos % 32);

	TLInt[] nrLocal100CopyBuff = new TLInt[1];
	nrLocal100CopyBuff[0] = nrLocal100[0];
	lCopy(nrLocal100CopyBuff, A);
	nrLocal100[0] = nrLocal100CopyBuff[0];

	nBits = lBitCount(C);
	// lbm must run before lbMod with the same bit count nBits, because lbMod uses T1 as its
	// reduction constant.
	lbm(C, T1, nBits);
	// square-and-multiply over the bits of B, highest first
	for (int i = iBitPos; i >= 0; i--)
	{
		nrLocal50[0] = nrLocal1;
		lMult(nrLocal100[0], nrLocal100[0], nrLocal50);
		nrLocal1 = nrLocal50[0];

		nrLocal100CopyBuff[0] = nrLocal100[0];
		lbMod(nrLocal1, C, T1, nrLocal100CopyBuff, nBits);
		nrLocal100[0] = nrLocal100CopyBuff[0];
		
		if ((B.Digits[iDigitPos] & iDigit) != 0)
		{
			nrLocal50[0] = nrLocal1;
			lMult(nrLocal100[0], A, nrLocal50);
			nrLocal1 = nrLocal50[0];

			nrLocal100CopyBuff[0] = nrLocal100[0];
			lbMod(nrLocal1, C, T1, nrLocal100CopyBuff, nBits);
			nrLocal100[0] = nrLocal100CopyBuff[0];
		}

		// After bit 0 of a digit the mask moves to bit 31 of the next lower digit. For a 34-bit B
		// the first bit read is bit 0 of digit 1, then digit 0 from bit 31 down.
		if (i % 32 == 0)
		{
			iDigitPos = nDigits - 2;
			iDigit = 0x80000000;
			nDigits = nDigits - 1;
		}
		else
		{
			iDigit = iDigit >>> 1;
		}
	}

	while (nrLocal100[0].Sign == false)
	{
		nrLocal50[0] = nrLocal1;
		lAdd(nrLocal100[0], C, nrLocal50);
		nrLocal1 = nrLocal50[0];

		TLInt[] nrLocal101CopyBuff = new TLInt[1];
		nrLocal50[0] = nrLocal1;
		nrLocal101CopyBuff[0] = nrLocal100[0];
		lSwap(nrLocal50, nrLocal101CopyBuff);
		nrLocal1 = nrLocal50[0];
		nrLocal100[0] = nrLocal101CopyBuff[0];
	}

	lDestroy(new TLInt[]{ nrLocal1 });
}

/*
 * Divides a power of 2^32 derived from iPrecalc by A; the quotient goes to T1.
 */
public static final void lbm(TLInt A, TLInt T1, int iPrecalc) throws EElMathException
{
	TLInt[] nrLocal50 = new TLInt[1];
	lCreate(nrLocal50);
	TLInt nrLocal0 = nrLocal50[0];

	nrLocal50 = new TLInt[1];
	lCreate(nrLocal50);
	TLInt nrLocal01 = nrLocal50[0];

	nrLocal50[0] = nrLocal0;
	lZero(nrLocal50);
	nrLocal0 = nrLocal50[0];

	// i is 2·ceil(iPrecalc/32): iPrecalc 64 gives 4, so the value lbAddPowB builds from zero is
	// 2^128 and T1 = floor(2^128 / A), the constant lbMod expects for a 64-bit modulus.
	int i = (int)((((iPrecalc + 0x20) & 0xFFFFFFFFL) - 1L) >>> 5 << 1);
	lbAddPowB(nrLocal0, nrLocal0, i);

	TLInt[] nrLocal01Buff = new TLInt[1];
	TLInt[] T1Buff = new TLInt[1];
	T1Buff[0] = T1;
	nrLocal01Buff[0] = nrLocal01;
	lDivMod(nrLocal0, A, T1Buff, nrLocal01Buff);
	nrLocal01 = nrLocal01Buff[0];

	lDestroy(new TLInt[]{ nrLocal0 });
	lDestroy(new TLInt[]{ nrLocal01 });
}

/*
 * Binary extended gcd of A and C; the gcd goes to nrLocal100, the coefficient
 * reduced to a non-negative value goes to nrLocal101.
 */
public static final void lgcd(TLInt A, TLInt C, TLInt[] nrLocal100, TLInt[] nrLocal101)
{
	try
	{
		if ((C.Length > 0x300) || (A.Length > 0x300))
		{
			throw new EElMathException("Number too large");
		}

		if (lNull(C) || lNull(A))
		{
			throw new EElMathException("Division by zero");
		}

		TLInt[] nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal1 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal2 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal01 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal02 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal3 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal03 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal04 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt tmpVal = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal0 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal05 = nrLocal50[0];

		TLInt[] nrLocal51 = new TLInt[1];

		nrLocal50[0] = nrLocal1;
		lCopy(nrLocal50, C);
		nrLocal1 = nrLocal50[0];

		nrLocal50[0] = nrLocal2;
		lCopy(nrLocal50, A);
		nrLocal2 = nrLocal50[0];

		// nrLocal0 starts at 1 and is doubled once per common factor of two, ending as the power
		// of two taken out of both inputs.
		nrLocal0.Length = 1;
		nrLocal0.Digits[0] = 0x1;

		// strip the common power of two
		while (lIsEven(nrLocal1) && lIsEven(nrLocal2))
		{
			nrLocal50[0] = nrLocal1;
			lShr(nrLocal50);
			nrLocal1 = nrLocal50[0];

			nrLocal50[0] = nrLocal2;
			lShr(nrLocal50);
			nrLocal2 = nrLocal50[0];
			
			nrLocal50[0] = nrLocal0;
			lShl(nrLocal50);
			nrLocal0 = nrLocal50[0];
		}

		// Binary extended gcd: nrLocal01 and nrLocal02 start as the two reduced values, with
		// coefficient pairs (nrLocal3, nrLocal03) = (1, 0), nrLocal3 holding 1 from lCreate, and
		// (nrLocal04, nrLocal05) = (0, 1).
		nrLocal50[0] = nrLocal01;
		lCopy(nrLocal50, nrLocal1);
		nrLocal01 = nrLocal50[0];

		nrLocal50[0] = nrLocal02;
		lCopy(nrLocal50, nrLocal2);
		nrLocal02 = nrLocal50[0];

		nrLocal50[0] = nrLocal03;
		lZero(nrLocal50);
		nrLocal03 = nrLocal50[0];

		nrLocal50[0] = nrLocal04;
		lZero(nrLocal50);
		nrLocal04 = nrLocal50[0];

		nrLocal05.Length = 1;
		nrLocal05.Digits[0] = 0x1;

		while (true)
		{
			if (lIsEven(nrLocal01))
			{
				nrLocal50[0] = nrLocal01;
				lShr(nrLocal50);
				nrLocal01 = nrLocal50[0];

				// Halving a value keeps its coefficient pair consistent: when either coefficient
				// is odd, nrLocal2 is added to the first and nrLocal1 taken from the second so
				// both halve exactly.
				if (lIsEven(nrLocal3) == false || lIsEven(nrLocal03) == false)
				{
					nrLocal50[0] = tmpVal;
					lAdd(nrLocal3, nrLocal2, nrLocal50);
					nrLocal51[0] = nrLocal50[0];
					nrLocal50[0] = nrLocal3;
					lSwap(nrLocal50, nrLocal51);
					nrLocal3 = nrLocal50[0];
					tmpVal = nrLocal51[0];

					nrLocal50[0] = nrLocal3;
					lShr(nrLocal50);
					nrLocal3 = nrLocal50[0];

					nrLocal50[0] = tmpVal;
					lSub(nrLocal03, nrLocal1, nrLocal50);
					nrLocal51[0] = nrLocal50[0];
					nrLocal50[0] = nrLocal03;
					lSwap(nrLocal50, nrLocal51);
					nrLocal03 = nrLocal50[0];
					tmpVal = nrLocal51[0];

					nrLocal50[0] = nrLocal03;
					lShr(nrLocal50);
					nrLocal03 = nrLocal50[0];
					continue;
				}

				nrLocal50[0] = nrLocal3;
				lShr(nrLocal50);
				nrLocal3 = nrLocal50[0];

				nrLocal50[0] = nrLocal03;
				lShr(nrLocal50);
				nrLocal03 = nrLocal50[0];
				continue;
			}

			while (lIsEven(nrLocal02))
			{
				nrLocal50[0] = nrLocal02;
				lShr(nrLocal50);
				nrLocal02 = nrLocal50[0];

				if (lIsEven(nrLocal04) == false || lIsEven(nrLocal05) == false)
				{
					nrLocal50[0] = tmpVal;
					lAdd(nrLocal04, nrLocal2, nrLocal50);
					nrLocal51[0] = nrLocal50[0];
					nrLocal50[0] = nrLocal04;
					lSwap(nrLocal50, nrLocal51);
					nrLocal04 = nrLocal50[0];
					tmpVal = nrLocal51[0];

					nrLocal50[0] = nrLocal04;
					lShr(nrLocal50);
					nrLocal04 = nrLocal50[0];

					nrLocal50[0] = tmpVal;
					lSub(nrLocal05, nrLocal1, nrLocal50);
					nrLocal51[0] = nrLocal50[0];
					nrLocal50[0] = nrLocal05;
					lSwap(nrLocal50, nrLocal51);
					nrLocal05 = nrLocal50[0];
					tmpVal = nrLocal51[0];

					nrLocal50[0] = nrLocal05;
					lShr(nrLocal50);
					nrLocal05 = nrLocal50[0];
					continue;
				}

				nrLocal50[0] = nrLocal04;
				lShr(nrLocal50);
				nrLocal04 = nrLocal50[0];

				nrLocal50[0] = nrLocal05;
				lShr(nrLocal50);
				nrLocal05 = nrLocal50[0];
			}

			// The smaller value is taken from the larger together with its coefficient pair; the
			// loop ends when nrLocal01 reaches zero, leaving the odd part of the gcd in nrLocal02.
			if (lGreater(nrLocal02, nrLocal01) == false)
			{
				nrLocal50[0] = nrLocal01;
				lSub(nrLocal01, nrLocal02, nrLocal50);
				nrLocal01 = nrLocal50[0];

				nrLocal50[0] = tmpVal;
				lSub(nrLocal3, nrLocal04, nrLocal50);
				nrLocal51[0] = nrLocal50[0];
				nrLocal50[0] = nrLocal3;
				lSwap(nrLocal50, nrLocal51);
				nrLocal3 = nrLocal50[0];
				tmpVal = nrLocal51[0];

				nrLocal50[0] = tmpVal;
				lSub(nrLocal03, nrLocal05, nrLocal50);
				nrLocal51[0] = nrLocal50[0];
				nrLocal50[0] = nrLocal03;
				lSwap(nrLocal50, nrLocal51);
				nrLocal03 = nrLocal50[0];
				tmpVal = nrLocal51[0];
			}
			else
			{
				nrLocal50[0] = nrLocal02;
				lSub(nrLocal02, nrLocal01, nrLocal50);
				nrLocal02 = nrLocal50[0];

				nrLocal50[0] = tmpVal;
				lSub(nrLocal04, nrLocal3, nrLocal50);
				nrLocal51[0] = nrLocal50[0];
				nrLocal50[0] = nrLocal04;
				lSwap(nrLocal50, nrLocal51);
				nrLocal04 = nrLocal50[0];
				tmpVal = nrLocal51[0];

				nrLocal50[0] = tmpVal;
				lSub(nrLocal05, nrLocal03, nrLocal50);
				nrLocal51[0] = nrLocal50[0];
				nrLocal50[0] = nrLocal05;
				lSwap(nrLocal50, nrLocal51);
				nrLocal05 = nrLocal50[0];
				tmpVal = nrLocal51[0];
			}

			if (lNull(nrLocal01))
			{
				break;
			}
		}

		nrLocal50[0] = tmpVal;
		// The gcd is that odd part times the common power of two.
		lMult(nrLocal0, nrLocal02, nrLocal50);
		nrLocal51[0] = nrLocal50[0];
		nrLocal50[0] = nrLocal0;
		lSwap(nrLocal50, nrLocal51);
		nrLocal0 = nrLocal50[0];
		tmpVal = nrLocal51[0];

		// The coefficient of A is lifted by C until it is non-negative. lgcd(3, 8) ends with gcd 1
		// and coefficient 3, since 3·3 − 8 = 1.
		while (lIsNegative(nrLocal05))
		{
			nrLocal50[0] = tmpVal;
			lAdd(nrLocal05, C, nrLocal50);
			nrLocal51[0] = nrLocal05;
			lSwap(nrLocal50, nrLocal51);
			tmpVal = nrLocal50[0];
			nrLocal05 = nrLocal51[0];
		}

		nrLocal50[0] = nrLocal100[0];
		lCopy(nrLocal50, nrLocal0);
		nrLocal100[0] = nrLocal50[0];

		nrLocal50[0] = nrLocal101[0];
		lCopy(nrLocal50, nrLocal05);
		nrLocal101[0] = nrLocal50[0];
	}
	catch (Throwable thrown)
	{
		throw rethrowUnchecked(thrown);
	}
}

/**
 * Word-serial Montgomery multiplication: nrLocal100[0] becomes A·B·2^(−32n) mod C for n =
 * nCalculatedBitsC words, provided nCalculatedInvC·C0 ≡ −1 mod 2^32. Each word of A adds a_i·B
 * plus a multiple of C chosen to clear the low word, then the sum moves down a word; n words of A,
 * B and C are read whatever their Length, and the result must not be A or B, as it is cleared
 * first.
 */
public static final void lmMontgomeryMul(TLInt A, TLInt B, TLInt C, TLInt[] nrLocal100, int nCalculatedInvC, int nCalculatedBitsC) throws EElMathException
{
	if ((A.Length > 0x300) || (B.Length > 0x300) || (C.Length > 0x300) || (nCalculatedBitsC >= 0x300))
	{
		throw new EElMathException("Number too large");
	}

	if (lNull(C))
	{
		throw new EElMathException("Division by zero");
	}

	int schetchik = nCalculatedBitsC + 1;
	// n + 1 result words are cleared to hold the running sum and its top carry.
	for (int i = 0; i < schetchik; i++)
	{
		nrLocal100[0].Digits[i] = 0;
	}

	int regA1 = B.Digits[0];
	for (int regA3 = 0; regA3 < nCalculatedBitsC; regA3++)
	{
		int nA = A.Digits[regA3];
		int num8 = nrLocal100[0].Digits[0];
		long digit = B.Digits[0] & 0xffffffffl;
		long nALong = nA & 0xffffffffl;
		long firstProduct = digit * nALong;
		int modDigit = C.Digits[0];
		// per-step Montgomery factor, taken modulo 2^32
		long s32 = (nA * regA1 + num8) * nCalculatedInvC & 0xffffffffl;
		long modProduct = (modDigit & 0xffffffffl) * s32;
		// The low word of t + a_i·B + s·C is zero by the choice of s, so only its carry is kept;
		// that carry can exceed 32 bits, so it is held as two halves.
		long carry = (modProduct >>> 32)
				+ (((firstProduct & 0xffffffffl) + (modProduct & 0xffffffffl) + (num8 & 0xffffffffl)) >>> 32)
				+ (firstProduct >>> 32);
		int carryLo = (int)carry;
		int carryHi = (int)(carry >>> 32);

		for (int nC = 1; nC < nCalculatedBitsC; nC++)
		{
			long secondProduct = (B.Digits[nC] & 0xffffffffl) * nALong;
			long thirdProduct = (C.Digits[nC] & 0xffffffffl) * s32;
			int[] digits = nrLocal100[0].Digits;
			long sum = (carryLo & 0xffffffffl)
					+ ((secondProduct & 0xffffffffl) + (thirdProduct & 0xffffffffl) + (digits[nC] & 0xffffffffl));
			// Writing to index nC − 1 is the division by 2^32.
			digits[nC - 1] = (int)sum;
			long nextCarry = (carryHi & 0xffffffffl) + ((thirdProduct >>> 32) + ((sum >>> 32) + (secondProduct >>> 32)));
			carryLo = (int)nextCarry;
			carryHi = (int)(nextCarry >>> 32);
		}

		int[] digits = nrLocal100[0].Digits;
		long top = (carryLo & 0xffffffffl) + (digits[nCalculatedBitsC] & 0xffffffffl);
		digits[nCalculatedBitsC - 1] = (int)top;
		digits[nCalculatedBitsC] = (int)((top >>> 32) + (carryHi & 0xffffffffl));
	}

	TLInt nrLocal1 = nrLocal100[0];
	nrLocal1.Length = schetchik;

	TLInt[] nrLocalTL0 = new TLInt[1];
	nrLocalTL0[0] = nrLocal1;
	lTrim(nrLocalTL0);
	nrLocal100[0] = nrLocalTL0[0];

	// One subtraction brings a value above C back below it; Length is then set to n words, the
	// fixed width the next multiplication reads.
	if (lGreater(nrLocal100[0], C))
	{
		nrLocalTL0[0] = nrLocal100[0];
		lSub(nrLocal100[0], C, nrLocalTL0);
		nrLocal100[0] = nrLocalTL0[0];
	}

	nrLocal100[0].Length = nCalculatedBitsC;
}

	/**
	 * Montgomery product of A and B modulo C built from lMultSh, lAdd and lShrNum: per word a_i of
	 * A, the factor is the low word of (a_i·B0 + r0) times nLongLo, and r becomes (r + a_i·B +
	 * factor·C) shifted down 32 bits; r is reduced below C at the end and returned in
	 * nrLocal100[0], whose object serves as the accumulator.
	 */
	public static final void lmMul(TLInt A, TLInt B, TLInt C, TLInt[] nrLocal100) throws EElMathException
	{
		if ((A.Length > 0x300) || (B.Length > 0x300) || (C.Length > 0x300))
		{
			throw new EElMathException("Number too large");
		}

		TLInt[] nrLocalTL1 = new TLInt[1];
		lCreate(nrLocalTL1);
		TLInt nrLocal1 = nrLocalTL1[0];

		nrLocalTL1 = new TLInt[1];
		lCreate(nrLocalTL1);
		TLInt nrLocal2 = nrLocalTL1[0];

		nrLocalTL1 = new TLInt[1];
		lCreate(nrLocalTL1);
		TLInt nrLocal3 = nrLocalTL1[0];

		TLInt nrLocal0 = nrLocal100[0];
		nrLocal1.Digits[0] = C.Digits[0];

		nrLocalTL1[0] = nrLocal2;
		// lInit parses hexadecimal, so "100000000" is 2^32, the modulus for the word inverse.
		lInit(nrLocalTL1, "100000000");
		nrLocal2 = nrLocalTL1[0];

		TLInt[] nrLocalTL2 = new TLInt[1];
		nrLocalTL1[0] = nrLocal0;
		nrLocalTL2[0] = nrLocal3;
		// For an odd C, nrLocal3 receives the inverse of C's low word modulo 2^32; the gcd goes
		// into the result object and is overwritten just below.
		lgcd(nrLocal1, nrLocal2, nrLocalTL1, nrLocalTL2);
		nrLocal0 = nrLocalTL1[0];
		nrLocal3 = nrLocalTL2[0];

		// nLongLo is 0xFFFFFFFF minus the low word of that inverse.
		long nLongLo = (0xFFFFFFFFl - (nrLocal3.Digits[0] & 0xffffffffl));
		nrLocal0.Digits[0] = 0;
		nrLocal0.Length = 1;

		// unsigned comparison of the digit index against A.Length
		int nP1 = A.Length ^ 0x80000000;
		// The three scratch numbers change roles within each pass; each is overwritten only after
		// its last read in that pass.
		for (int nSchetchik = 0; (nSchetchik ^ 0x80000000) < nP1; nSchetchik++)
		{
			nrLocal1.Digits[0] = A.Digits[nSchetchik];
			nrLocal1.Length = 1;

			nrLocalTL1[0] = nrLocal2;
			lMultSh(nrLocal1, B.Digits[0], nrLocalTL1);
			TLInt nrProduct = nrLocalTL1[0];

			nrLocal1.Digits[0] = nrLocal0.Digits[0];
			nrLocalTL1[0] = nrLocal3;
			lAdd(nrProduct, nrLocal1, nrLocalTL1);
			TLInt nrSum = nrLocalTL1[0];

			nrLocalTL1[0] = nrLocal1;
			lMultSh(nrSum, (int)nLongLo, nrLocalTL1);
			TLInt nrFactor = nrLocalTL1[0];
			long ii1 = nrFactor.Digits[0] & 0xffffffffl;

			int nA = A.Digits[nSchetchik];
			nrLocalTL1[0] = nrFactor;
			lMultSh(B, nA, nrLocalTL1);
			TLInt nrMultB = nrLocalTL1[0];

			nrLocalTL1[0] = nrProduct;
			lMultSh(C, (int)ii1, nrLocalTL1);
			nrLocal2 = nrLocalTL1[0];

			nrLocalTL1[0] = nrSum;
			lAdd(nrLocal0, nrMultB, nrLocalTL1);
			nrLocal3 = nrLocalTL1[0];

			nrLocalTL1[0] = nrMultB;
			lAdd(nrLocal3, nrLocal2, nrLocalTL1);
			nrLocal1 = nrLocalTL1[0];

			nrLocalTL1[0] = nrLocal0;
			lShrNum(nrLocal1, nrLocalTL1, 32);
			nrLocal0 = nrLocalTL1[0];
		}

		// r is brought below C by repeated subtraction, the difference and r swapping buffers.
		while (lGreater(nrLocal0, C))
		{
			nrLocalTL1[0] = nrLocal1;
			lSub(nrLocal0, C, nrLocalTL1);
			nrLocalTL2[0] = nrLocal0;
			lSwap(nrLocalTL1, nrLocalTL2);
			nrLocal1 = nrLocalTL1[0];
			nrLocal0 = nrLocalTL2[0];
		}

		nrLocal100[0] = nrLocal0;
		lDestroy(new TLInt[]{ nrLocal1 });
		lDestroy(new TLInt[]{ nrLocal2 });
		lDestroy(new TLInt[]{ nrLocal3 });
	}

/******************************************************************************
*
*  ProcedureName : sbbIntToJavaInt
*
*  Description : Converts a big-endian integer byte array to Java two's
*                complement form, prepending a zero byte when the first
*                byte is not zero
*  	in: big-endian integer byte array
* 	out: Java two's complement integer
******************************************************************************/
	
	public static final byte[] sbbIntToJavaInt(byte[] in) 
	{
		
		byte[] out = new byte[0];
		
		if( in == null || in.length == 0 )
			throw new IllegalArgumentException();
		
		// {0x80} becomes {0x00, 0x80}, so Java reads it as positive; input already led by a zero
		// byte is copied unchanged.
		if(( in[0] & 0xFF ) != 0x00 ) {
			out = (byte[])ArrayHelper.resize(out, new byte[in.length + 1], false, true);
			out[0] = 0x00;
			SBBufferUtils.sbMove(in, 0, out, 0 + 1, in.length);
		} else {
			out = SBBufferUtils.cloneArray(in);
		}
		
		return out;				
	} 		
		
/******************************************************************************
*
*  ProcedureName : setHighInt
*
*  Description : Sets the high 32 bit of 64 bit signed integer
******************************************************************************/
	
	public static final void setHighInt(long[] h, int high)
    {
		// The mask keeps a negative high word from sign-extending, and the low 32 bits of h[0] are
		// kept.
		h[0] = ((high & 0xffffffffl) << 32) | (h[0] & 0xffffffffl);
    }    
    
/******************************************************************************
*
*  ProcedureName : setLowInt
*
*  Description : Sets the low 32 bit of 64 bit signed integer
******************************************************************************/ 
    
    public static final void setLowInt(long[] l, int low)
    {
    	// The mask keeps a negative low word from sign-extending over the high half.
    	l[0] = (l[0] & 0xffffffff00000000l) | (low & 0xffffffffl);
    } 

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call sites, so checked exceptions pass without
		// a throws clause; the method never returns, and callers put throw in front of the call so
		// the compiler sees that path end.
		throw (T) thrown;
	}
}
