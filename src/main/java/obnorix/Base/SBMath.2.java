package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public final class SBMath {
  static int[] SmallPrimes;

  /**
   * Fills eight slots, most significant nibble first: hex0 holds bits 28..31 and hex7 holds bits
   * 0..3.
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
   * Accepts either case, because the character is upper-cased first. 'f' becomes 'F' (70), and 70
   * - 55 = 15. Any character that is not a hex digit gives -1.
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
   * Digits are unsigned 32-bit words held in ints, least significant first, with at most 768 of
   * them. When x.Length is 0, y gets Length 0 and dw is not added.
   */
  public static final void lAdd(TLInt x, int dw, TLInt[] y) {
    try {
      int rlen = x.Length;
      if(rlen > 768) throw new EElMathException("Number too large");

      y[0].Length = rlen;
      int i = 2;
      if(x.Length != 0) {
        int chk = (int)((long)(x.Digits[0]) + ((long)dw & 0xFFFFFFFFL));
        // carry out of the lowest digit
        if(4294967295L - ((long)dw & 0xFFFFFFFFL) < ((long)x.Digits[0] & 0xFFFFFFFFL)) {
          y[0].Digits[0] = chk;
          // Each all-ones digit wraps to 0 and passes the carry up. Example: x = [0xFFFFFFFF], dw
          // = 1 gives y = [0, 1] with Length 2.
          while(i <= x.Length && x.Digits[i - 1] == -1) {
            y[0].Digits[i - 1] = 0;
            i++;
          }
          if(x.Length < i) {
            // The carry would add a digit, so the 768-digit limit is checked again here.
            if(y[0].Length >= 768) throw new EElMathException("Number too large");
            y[0].Digits[i - 1] = 1;
            y[0].Length++;
          } else {
            y[0].Digits[i - 1] = x.Digits[i - 1] + 1;
            i++;
          }
        } else {
          y[0].Digits[0] = chk;
        }

        // i now points one past the last digit the carry changed, so only the untouched higher
        // digits are copied.
        if(x.Length >= i) {
          for(i--; i < x.Length; i++) y[0].Digits[i] = x.Digits[i];
        }
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  public static final void lDivSh(TLInt r, int dw, TLInt[] q, TLInt[] rem) {
    try {
      int rlen = r.Length;
      if(rlen > 768) throw new EElMathException("Number too large");
      if(dw == 0) throw new EElMathException("Division by zero");

      q[0].Length = rlen;
      long chk = 0L;

      int tlen;
      // Works from the top digit down. chk holds the running remainder, so (chk << 32) + digit is
      // the next partial dividend. Example: r = [5], dw = 2 gives q = [2] and rem = 1.
      for(int i = r.Length + 1; i - 1 >= 1; i = tlen) {
        tlen = i - 1;
        chk = (chk << 32) + ((long)r.Digits[tlen - 1] & 0xFFFFFFFFL);
        long divisor = (long)dw & 0xFFFFFFFFL;
        int marker = ArrayHelper.marker;
        // unsigned 64-bit division: divide the halved dividend, then correct the last bit
        long quot = ((~(divisor >> 63) & chk) >>> 1) / divisor << 1;
        q[0].Digits[tlen - 1] = (int)(quot + (divisor > chk - quot * divisor ? 0 : 1));
        chk = ArrayHelper.unsignedRemainder(divisor, chk);
      }

      TLInt[] qOrig = {q[0]};
      lTrim(qOrig);
      q[0] = qOrig[0];
      // The remainder is below dw, so it always fits in one digit. rem gets Length 1 even when the
      // remainder is 0.
      rem[0].Digits[0] = (int)chk;
      rem[0].Length = 1;
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  public static final void lGenPrime(TLInt p, int wordCount, boolean strongPrime, TSBMathProgressFunc progressFunc, DestructibleObject ctl, boolean exceptionOnCancel) {
    try {
      // residues of the candidate modulo SmallPrimes[1..300]
      int[] mm = new int[300];
      TSBMathProgressFunc defaultProgressFunc = new TSBMathProgressFunc();
      progressFunc.fpcDeepCopy(defaultProgressFunc);
      if(image.jp2.Length > 768) throw new EElMathException("Number too large");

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
      SBRandom.sbRndGenerateLInt(pSP, wordCount << 2);
      p = pSP[0];
      image.jp2.Digits[0] |= 1;
      int top = image.jp2.Length - 1;
      int topDigit = image.jp2.Digits[top];
      image.jp2.Digits[top] = topDigit | 0x80000000;
      if(strongPrime) {
        image.jp2.Digits[top] = topDigit | 0xC0000000;
      }

      // mm[i] pairs with SmallPrimes[i + 1], so SmallPrimes[0] is skipped.
      for(int i = 0; i < 300; i++) {
        int m = SmallPrimes[i + 1];
        int[] wwArr = {mm[i]};
        lModSh(p, m, wwArr);
        mm[i] = wwArr[0];
      }

      while(true) {
        int ww;
        for(ww = 1; mm[ww - 1] != 0 && ww < 300; ww++) {}
        // No residue scanned was zero, so no small prime tested divides the candidate.
        if(300 <= ww) {
          // no small factor found: Fermat test with the first small primes as bases
          TLInt[] pDecResArr = {pDec};
          lSub(p, p1C, pDecResArr);
          pDec = pDecResArr[0];
          int i = 1;
          while(true) {
            p1.Digits[0] = SmallPrimes[i];
            p1.Length = 1;
            TLInt powRes;
            try {
              TLInt[] ppp1Arr = {res};
              lmModPower(p1, pDec, p, ppp1Arr, defaultProgressFunc, ctl, true);
              powRes = ppp1Arr[0];
            } catch (Exception e) {
              // If the handler returns true, the exception is passed on. Any other failure is
              // treated as a cancellation.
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

            // The candidate is accepted only after the bases SmallPrimes[1..5] all give one.
            i++;
            if(i <= 5) {
              continue;
            }
            lDestroy(new TLInt[]{p1});
            lDestroy(new TLInt[]{pDec});
            lDestroy(new TLInt[]{res});
            lDestroy(new TLInt[]{p1C});
            return;
          }
        }

        // next odd candidate
        TLInt[] incArr = {p};
        lInc(incArr);
        TLInt[] incArr2 = {incArr[0]};
        lInc(incArr2);
        p = incArr2[0];

        // Residues are moved forward by 2 instead of being recomputed. Each residue is below m and
        // m is at least 3, so one subtraction brings it back into range. Example: m = 3, residue 2
        // gives 4, then 1.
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
      throw rethrow$(thrown);
    }
  }

  public static final void lGenPrimeEx(TLInt p, int BitLen, boolean strongPrime, TSBMathProgressFunc progressFunc, DestructibleObject ctl, boolean exceptionOnCancel)
      throws EElMathException {
    try {
      TSBMathProgressFunc defaultProgressFunc = new TSBMathProgressFunc();
      progressFunc.fpcDeepCopy(defaultProgressFunc);
      int[] mm = new int[0];
      if(image.jp2.Length > 768) {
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
      // Example: BitLen = 33 gives k = 1. The loop clears bits 31 down to 1, so the mask is 0x1.
      // When k is 0, the mask stays -1.
      int k = BitLen % 32;
      // keeps only the bits of the top digit below BitLen
      int hiBitsMask = -1;
      if(k > 0 && k <= 31) {
        int bit = 32;

        do {
          --bit;
          hiBitsMask ^= 1 << bit;
        } while(k < bit);
      }

      try {
        while(true) {
          TLInt[] pArr = {p};
          // Rounds BitLen up to whole bytes, so 33 bits take 5 bytes.
          SBRandom.sbRndGenerateLInt(pArr, BitLen + 7 >>> 3);
          p = pArr[0];
          int[] digits = image.jp2.Digits;
          int len = image.jp2.Length;
          digits[len - 1] &= hiBitsMask;
          digits[0] |= 1;
          // (k + 31) % 32 is bit k - 1, the highest bit of a BitLen-bit number; when k is 0 it is
          // bit 31. Strong mode also sets bit k - 2.
          int topDigit = digits[len - 1] |= 1 << (BitLen % 32 + 31) % 32;
          if(strongPrime) {
            if(BitLen % 32 != 1) {
              digits[len - 1] = 1 << (BitLen % 32 + 30) % 32 | topDigit;
            } else {
              digits[len - 2] |= 0x40000000;
            }
          }

          // Here mm[i] pairs with SmallPrimes[i] directly, and mm[0] is left unused.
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
            // Cancellation is checked once for each candidate.
            if(mathOperationCanceled(defaultProgressFunc, ctl)) {
              if(exceptionOnCancel) {
                throw new EElMathException("Mathematical operation canceled");
              }
              return;
            }

            // Five Rabin-Miller rounds, each with its own random base. The method returns only if
            // all five pass.
            if(2047 <= ww) {
              int test = 1;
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
              if(test > 5) {
                return;
              }
            }

            TLInt[] pAddArr = {p};
            lAdd(p, 2, pAddArr);
            p = pAddArr[0];

            // Same incremental +2 residue update as in lGenPrime.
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
        // The temporaries are released on every exit, including cancellation.
        lDestroy(new TLInt[]{p1});
        lDestroy(new TLInt[]{pDec});
        lDestroy(new TLInt[]{res});
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  public static final void lInit(TLInt[] v, int dw) {
    TLInt vv = v[0];
    vv.Length = 1;
    vv.Digits[0] = dw;
    vv.Sign = true;
    // Clears Digits[1..767], so Digits must hold at least 768 entries.
    int i = 0;

    do {
      ++i;
      v[0].Digits[i] = 0;
    } while(i < 767);

  }

  public static final void lIntToPointer(TLInt x, byte[][] ptr) {
    // The output is 4 * Length bytes, and empty when Length is 0. Example: Digits = [0x01020304,
    // 0x05060708] gives bytes 05 06 07 08 01 02 03 04.
    ptr[0] = (byte[])ArrayHelper.resizeArray(ptr[0], new byte[x.Length << 2], false, true);
    if(x.Length >= 1) {
      int i = 0;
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

  public static final boolean lIsPrime(TLInt p, TSBMathProgressFunc progressFunc, DestructibleObject ctl, boolean exceptionOnCancel) {
    try {
      TSBMathProgressFunc defaultProgressFunc = new TSBMathProgressFunc();
      progressFunc.fpcDeepCopy(defaultProgressFunc);
      if(image.jp2.Length > 768) {
        throw new EElMathException("Number too large");
      }
      boolean result = false;
      int i = -1;

      // Trial division by SmallPrimes[0..511]. The result is false on the first zero residue, so a
      // p equal to one of these primes also gives false.
      int ww = 0;
      do {
        ++i;
        int m = SmallPrimes[i];
        int[] wwArr = new int[]{ww};
        lModSh(p, m, wwArr);
        ww = wwArr[0];
        if(ww == 0) {
          return result;
        }
      } while(i < 511);

      i = 0;

      // Eight Rabin-Miller rounds must pass before the result is true.
      while(true) {
        ++i;

        try {
          if(!lRabinMillerPrimeTest(p, defaultProgressFunc, ctl, true)) {
            return result;
          }
          if(8 <= i) {
            return true;
          }
        } catch (Exception e) {
          // If the handler returns true, the exception is passed on. Otherwise this counts as a
          // cancellation, which gives false unless exceptionOnCancel is set.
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
      throw rethrow$(thrown);
    }
  }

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
    lSub(potentialPrime, a, ppMin1pArr);
    TLInt ppMin1 = ppMin1pArr[0];
    TLInt[] pPrTempArr = new TLInt[]{wa};
    lCopy(pPrTempArr, ppMin1);
    TLInt pPr = pPrTempArr[0];
    int k = 0;

    // split off the powers of two: ppMin1 = pPr * 2^k
    while(lIsEven(pPr)) {
      TLInt[] arr2arr = new TLInt[]{a};
      lShrNum(pPr, arr2arr, 1);
      TLInt[] arr3arr = new TLInt[]{arr2arr[0]};
      TLInt[] arr4arr = new TLInt[]{pPr};
      lSwap(arr3arr, arr4arr);
      a = arr3arr[0];
      pPr = arr4arr[0];
      ++k;
    }

    int bitLength = lLength(potentialPrime);
    // For a single-digit modulus, the base is Digits[0] - 1 minus a random value. A result of 0 is
    // replaced by Digits[0] - 1, so the base is never 0.
    if(bitLength <= 1) {
      int h = potentialPrime.Digits[0] - 1;
      int wh = SBRandom.sbRndGenerate(h);
      wh = ppp.Digits[0] = potentialPrime.Digits[0] - wh - 1;
      if(wh == 0) {
        ppp.Digits[0] = potentialPrime.Digits[0] - 1;
      }
    } else {
      TLInt[] pParr = new TLInt[]{ppp};
      lGenerate(pParr, bitLength - 1);
      ppp = pParr[0];
    }

    TLInt pa;
    try {
      TLInt[] paArr = new TLInt[]{a};
      // pa = base ^ pPr mod potentialPrime. A result of one or ppMin1 passes at once.
      lmModPower(ppp, pPr, potentialPrime, paArr, defaultProgressFunc, ctl, true);
      pa = paArr[0];
    } catch (Exception e) {
      if(SBBaseClasses.defaultExceptionHandler(e, "")) {
        throw e;
      }

      lDestroy(new TLInt[]{ppp});
      lDestroy(new TLInt[]{pPr});
      lDestroy(new TLInt[]{a});
      lDestroy(new TLInt[]{ppMin1});
      if(exceptionOnCancel) {
        throw new EElMathException("Mathematical operation canceled");
      }
      return false;
    }

    if(!lIsOne(pa) && !lEqual(pa, ppMin1)) {
      int if1ArrIter = 0;
      // pa is squared at most k - 1 times, looking for ppMin1. If ppMin1 never turns up, the round
      // fails.
      while(true) {
        if(Integer.compareUnsigned(k, if1ArrIter) <= 0) {
          lDestroy(new TLInt[]{ppMin1});
          lDestroy(new TLInt[]{pa});
          lDestroy(new TLInt[]{pPr});
          lDestroy(new TLInt[]{ppp});
          return false;
        }

        ++if1ArrIter;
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
}
