/*
 * Builds big-integer parameters p, q and g from the small seed values x0 and c. procedure_A grows
 * a k-bit prime in steps, building each prime from a shorter one, with candidates drawn from a
 * linear congruential sequence of t-bit words. procedure_B calls it twice, for 256 and 512 bits,
 * and builds p, bounded by 2^1024, from the product of the two results; procedure_C then picks g
 * from p and q. check_X0_C forces the seeds into range first, and pow2 keeps a per-call cache of
 * powers of two in a state object that each procedure frees in its finally block. setLength_BI and
 * setLength_BA resize the working arrays, and plInt_to_BA and ba_to_PLInt move values to and from
 * byte buffers.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

/**
 * Implements the GOST 34.10 94 family of functions.
 */
public final class SBGOST341094 {

  /**
   * Returns the cached power of two 2^n, creating it on first use.
   */
  public static final TLInt pow2(GOST341094ProcedureANestedVars state, int n) {
    // Grows the cache to n + 1 slots when index n is past its end; the loop clears every new slot
    // from the old length through n, starting at index 0 when the cache was empty.
    int len = state.aPow2 != null ? state.aPow2.length : 0;
    if (len <= (n)) {
      state.aPow2 = (TLInt[]) ArrayHelper.resize(state.aPow2, new TLInt[n + 1], false, true);
      for (int i = len - 1; i < n; i++)
        state.aPow2[(i + 1)] = null;
    }
    // A missing entry is computed once by shifting a freshly created value left by n bits; the
    // slot is written again after the shift because the call returns its result through the
    // one-element array.
    if (state.aPow2[n] == null) {
      TLInt[] value = new TLInt[1];
      SBMath.lCreate(value);
      state.aPow2[n] = value[0];
      SBMath.lShlEx(value, n);
      state.aPow2[n] = value[0];
    }
    return state.aPow2[n];
  }

  /**
   * Returns the cached power of two 2^n, creating it on first use.
   */
  public static final TLInt pow2(GOST341094ProcedureBNestedVars state, int n) {
    // Same caching as the procedure A overload, kept on the procedure B state so each procedure
    // frees its own cache.
    int len = state.aPow2 != null ? state.aPow2.length : 0;
    if (len <= (n)) {
      state.aPow2 = (TLInt[]) ArrayHelper.resize(state.aPow2, new TLInt[n + 1], false, true);
      for (int i = len - 1; i < n; i++)
        state.aPow2[(i + 1)] = null;
    }
    if (state.aPow2[n] == null) {
      TLInt[] value = new TLInt[1];
      SBMath.lCreate(value);
      state.aPow2[n] = value[0];
      SBMath.lShlEx(value, n);
      state.aPow2[n] = value[0];
    }
    return state.aPow2[n];
  }

  public static final void ba_to_PLInt(byte[] ba, int off, int len, TLInt[] i) {
    // Copies len bytes starting at off into a temporary array, converts them into i[0], then
    // releases the temporary.
    byte[] tmp = SBStrUtils.sbCopy(ba, off, len);
    SBMath.pointerToLInt(i, tmp);
    SBUtils.releaseArray(new byte[][]{tmp});
  }

  /**
   * Replaces x0 and c with random values until both lie in (0, 2^t] and c is odd.
   */
  public static final void check_X0_C(int t, long[] a0, long[] c) {
    // Upper bound 2^t; for t = 16 it is 65536, so a valid a0 or c lies in 1..65536, compared on
    // its low 32 bits.
    long rndBound = (1L << (t));

    while (true) {
      // a0 is settled first; only once it is in range does the inner loop check c, which must also
      // be odd, so c = 4 is replaced while c = 5 is kept.
      if ((Long.compareUnsigned(a0[0], 0L) > 0) && (Long.compareUnsigned(a0[0] & 0xffffffffL, rndBound) <= 0)) {
        while (true) {
          if ((Long.compareUnsigned(c[0], 0L) > 0) && (Long.compareUnsigned(c[0] & 0xffffffffL, rndBound) <= 0) && ((c[0] & 1L) != 0L)) {
            return;
          }
          // Draws are masked to an unsigned 32-bit value and checked again by the loop, so an
          // out-of-range draw is simply retried.
          c[0] = (0xffffffffL & (SBRandom.sbRndGenerate((int) (rndBound))));
        }
      } else {
        a0[0] = (0xffffffffL & (SBRandom.sbRndGenerate((int) (rndBound))));
      }
    }
  }

  public static final void lModPower(TLInt base, TLInt exp, TLInt modulus, TLInt[] result) {
    // Every primality test in procedure_A and procedure_B goes through this call, with a fresh
    // progress callback and no extra data.
    SBMath.lmModPower(base, exp, modulus, result, new TSBMathProgressFunc(), null, true);
  }

  public static final void plInt_to_BA(TLInt i, byte[] ba, int off, int len) {
    String hs = SBMath.lToStr(i);
    // The string is taken as hex digits, two per byte, so for "1A2B" l is 2.
    int l = (hs == null ? 0 : hs.length()) >>> 1;
    byte[][] tmpRef = new byte[][]{SBUtils.emptyArray()};
    setLength_BA(tmpRef, l);
    byte[] tmp = tmpRef[0];

    int[] l_Ref = new int[]{l};
    SBBufferUtils.stringToBinary(hs, tmp, l_Ref);
    l = l_Ref[0];

    // Right-aligns the value in the len-byte field at off and zeroes the bytes before it: for l =
    // 2, len = 4, off = 0, start is 2, ba[0..1] become 0 and ba[2..3] take the two bytes; when l
    // >= len nothing is zeroed.
    int start = (((len) <= (l)) ? 0 : (len - l)) + (off);
    for (int idx = start - 1; idx >= (off); idx--)
      ba[idx] = 0;

    int pTmp = 0;
    // The copy ends at off + len - 1, so the field written is len bytes.
    for (int idx = start; idx <= (off) + len - 1; idx++) {
      ba[idx] = (byte) ((tmp[pTmp++]) & 0xff);
    }
  }

  /**
   * Generates the primes p and q with procedure A and returns the last x value.
   */
  public static final int procedure_A(int t, int k, long[] x0, long[] c, TLInt[] p, TLInt[] q) {
    // The state holds the pow2 cache for this call only; the finally block frees it with the other
    // temporaries.
    GOST341094ProcedureANestedVars state = new GOST341094ProcedureANestedVars();
    state.outerAPow2 = new TLInt[0];
    TLInt[] x = new TLInt[]{};
    TLInt[] b = new TLInt[]{};
    // Seeds are forced into range first, since x0 starts the word sequence and c becomes the
    // additive constant b0.
    check_X0_C(t, x0, c);
    TLInt[] b0 = new TLInt[1];
    SBMath.lCreate(b0);
    TLInt[] a = new TLInt[1];
    SBMath.lCreate(a);
    // a freshly created value, used as one
    TLInt[] _1_ = new TLInt[1];
    SBMath.lCreate(_1_);
    TLInt[] _2_ = new TLInt[1];
    SBMath.lCreate(_2_);
    TLInt[] r = new TLInt[1];
    SBMath.lCreate(r);
    TLInt[] xi = new TLInt[1];
    SBMath.lCreate(xi);
    TLInt[] powhigh = new TLInt[1];
    SBMath.lCreate(powhigh);
    TLInt[] powlow = new TLInt[1];
    SBMath.lCreate(powlow);
    TLInt[] pp = new TLInt[1];
    SBMath.lCreate(pp);
    TLInt[] sum = new TLInt[1];
    SBMath.lCreate(sum);
    TLInt[] w = new TLInt[1];
    SBMath.lCreate(w);
    try {
      TLInt a2t = pow2(state, t);
      SBMath.lInit(_2_, "2");

      SBMath.lInit(b0, SBUtils.intToHex((int) (c[0]), 8));

      int x0n;
      // t = 16 selects a threshold of 17 and one multiplier; any other t selects 33 and the other
      // multiplier.
      if (t == 16) {
        x0n = 17;
        SBMath.lInit(a, SBUtils.intToHex(19381, 4));
      } else {
        x0n = 33;
        SBMath.lInit(a, SBUtils.intToHex(97781173, 8));
      }

      int[] lenb = SBBufferUtils.newInt32Array(1);
      TLInt[][] xRef = new TLInt[][]{x};
      setLength_BI(xRef, 1);
      x = xRef[0];
      TLInt[] elem = new TLInt[]{x[0]};
      SBMath.lInit(elem, SBUtils.intToHex((int) (x0[0]), 8));
      x[0] = elem[0];

      lenb[0] = k;
      // halve the bit length until it is small enough for the first prime
      {
        int _tmp = -1;
        while (true) {
          _tmp++;
          // For k = 256 and t = 16 the chain is 256, 128, 64, 32, 16, ending at the first length
          // below the threshold.
          if ((lenb[_tmp]) < (x0n)) {
            break;
          }
          lenb = (int[]) ArrayHelper.resize(lenb, new int[lenb.length + 1], false, true);
          lenb[_tmp + 1] = (lenb[_tmp]) >>> 1;
          // Caps the chain at 100000 entries so the halving loop cannot run without end.
          if ((_tmp) >= 99999) {
            break;
          }
        }
      }

      TLInt[][] bRef = new TLInt[][]{b};
      setLength_BI(bRef, lenb.length);
      b = bRef[0];
      int i = lenb.length - 1;

      // The shortest length gets a fixed starting prime from a hex constant; each pass of the
      // outer loop then builds b[ki] from b[ki+1], ending with b[0] of k bits.
      elem = new TLInt[]{b[i]};
      if (t == 16) {
        SBMath.lInit(elem, "8003");
      } else {
        SBMath.lInit(elem, "8000000B");
      }
      b[i] = elem[0];

      int ki = lenb.length - 2;
      while (true) {
        // rm words of t bits form the random part: for lenb[ki] = 256 and t = 16, rm is 16.
        int rm = (lenb[ki]) / (t);
        xRef = new TLInt[][]{x};
        setLength_BI(xRef, rm + 1);
        x = xRef[0];

        boolean found = false;
        while (!found) {
          SBMath.lZero(sum);
          // Advances the sequence x[j+1] = (a * x[j] + c) mod 2^t; the next loop sums the words as
          // one number with x[j] at bit position t * j.
          for (int j = 0; j < rm; j++) {
            SBMath.lMult(x[j], a[0], r);
            SBMath.lAdd(r[0], b0[0], xi);
            elem = new TLInt[]{x[j + 1]};
            SBMath.lModEx(xi[0], a2t, elem);
            x[j + 1] = elem[0];
          }
          for (int j = 0; j < rm; j++) {
            SBMath.lMult(x[j], pow2(state, (t) * (j)), r);
            SBMath.lAdd(sum[0], r[0], xi);
            SBMath.lCopy(sum, xi[0]);
          }

          // The last word becomes the next starting value, so a retry or the next length continues
          // the same sequence.
          elem = new TLInt[]{x[0]};
          SBMath.lCopy(elem, x[rm]);
          x[0] = elem[0];
          // With L = lenb[ki], r is floor(2^(L-1) / b[ki+1]) and powlow is floor(2^(L-1) * sum /
          // (b[ki+1] * 2^(t*rm))), so w = r + powlow puts the candidate near 2^(L-1); w is then
          // made even.
          SBMath.lDivMod(pow2(state, (lenb[ki]) - 1), b[ki + 1], r, xi);
          SBMath.lMult(pow2(state, (lenb[ki]) - 1), sum[0], xi);
          SBMath.lMult(pow2(state, (t) * (rm)), b[ki + 1], powhigh);
          SBMath.lDivMod(xi[0], powhigh[0], powlow, pp);
          SBMath.lAdd(r[0], powlow[0], w);
          if (!SBMath.lIsEven(w[0])) {
            SBMath.lAdd(w[0], 1, w);
          }

          // Candidates are b[ki] = b[ki+1] * (w + n) + 1 with n stepping by 2; xi keeps b[ki] - 1
          // for the test.
          int n = 0;
          while (true) {
            SBMath.lAdd(w[0], n, r);
            SBMath.lMult(b[ki + 1], r[0], xi);
            elem = new TLInt[]{b[ki]};
            SBMath.lAdd(xi[0], 1, elem);
            b[ki] = elem[0];
            if (SBMath.lGreater(b[ki], pow2(state, lenb[ki]))) {
              // candidate too large, start over with the next x values
              break;
            }
            // Accepted when 2^(b[ki]-1) mod b[ki] equals one and 2^(w+n) mod b[ki] does not.
            lModPower(_2_[0], xi[0], b[ki], powhigh);
            lModPower(_2_[0], r[0], b[ki], powlow);
            if ((SBMath.lEqual(powhigh[0], _1_[0])) && (!SBMath.lEqual(powlow[0], _1_[0]))) {
              found = true;
              break;
            }
            n += 2;
          }
        }
        // Stops after building b[0]; b[1] is the prime it was built from.
        if (--ki < 0) {
          break;
        }
      }

      String[] hex = new String[]{""};
      // The next sequence word, as hex with a '$' prefix, is parsed to an int and returned, so a
      // caller can continue the sequence from it.
      ArrayHelper.concat("$", SBMath.lToStr(x[0]), hex);
      int result = SBStrUtils.strToInt(hex[0]);

      SBMath.lCopy(p, b[0]);

      SBMath.lCopy(q, b[1]);

      return result;
    } finally {
      // Shrinking to zero destroys every big integer in x, b and the pow2 cache, also when an
      // exception is thrown.
      TLInt[][] xRef = new TLInt[][]{x};
      setLength_BI(xRef, 0);
      TLInt[][] bRef = new TLInt[][]{b};
      setLength_BI(bRef, 0);
      TLInt[][] powRef = new TLInt[][]{state.aPow2};
      setLength_BI(powRef, 0);
      state.aPow2 = powRef[0];
      SBMath.lDestroy(b0);
      SBMath.lDestroy(a);
      SBMath.lDestroy(_1_);
      SBMath.lDestroy(_2_);
      SBMath.lDestroy(r);
      SBMath.lDestroy(xi);
      SBMath.lDestroy(powhigh);
      SBMath.lDestroy(powlow);
      SBMath.lDestroy(pp);
      SBMath.lDestroy(sum);
      SBMath.lDestroy(w);
    }
  }

  /**
   * Generates the primes p and q with procedure B.
   */
  public static final void procedure_B(int t, long[] x0, long[] c, TLInt[] p, TLInt[] q) {
    GOST341094ProcedureBNestedVars state = new GOST341094ProcedureBNestedVars();
    state.outerAPow2 = new TLInt[0];

    TLInt[] x = new TLInt[]{};
    check_X0_C(t, x0, c);
    TLInt[] b = new TLInt[1];
    SBMath.lCreate(b);
    TLInt[] a = new TLInt[1];
    SBMath.lCreate(a);
    TLInt[] _0_ = new TLInt[1];
    SBMath.lCreate(_0_);
    TLInt[] _1_ = new TLInt[1];
    SBMath.lCreate(_1_);
    TLInt[] _2_ = new TLInt[1];
    SBMath.lCreate(_2_);
    TLInt[] r = new TLInt[1];
    SBMath.lCreate(r);
    TLInt[] w = new TLInt[1];
    SBMath.lCreate(w);
    TLInt[] z = new TLInt[1];
    SBMath.lCreate(z);
    TLInt[] r1 = new TLInt[1];
    SBMath.lCreate(r1);
    TLInt[] r2 = new TLInt[1];
    SBMath.lCreate(r2);
    TLInt[] s = new TLInt[1];
    SBMath.lCreate(s);
    TLInt[] y = new TLInt[1];
    SBMath.lCreate(y);
    TLInt[] c2 = new TLInt[1];
    SBMath.lCreate(c2);
    TLInt[] p2 = new TLInt[1];
    SBMath.lCreate(p2);
    TLInt[] p3 = new TLInt[1];
    SBMath.lCreate(p3);
    TLInt[] power1 = new TLInt[1];
    SBMath.lCreate(power1);

    try {
      int steps;
      // steps + 1 words of t bits: 64 words of 16 bits for t = 16, and 32 words otherwise, which
      // is 1024 bits when t is 32.
      if (t == 16) {
        SBMath.lInit(a, SBUtils.intToHex(19381, 4));
        steps = 63;
      } else {
        SBMath.lInit(a, SBUtils.intToHex(97781173, 8));
        steps = 31;
      }

      SBMath.lInit(_0_, "0");

      SBMath.lInit(_1_, "1");

      SBMath.lInit(_2_, "2");

      SBMath.lInit(b, SBUtils.intToHex((int) (c[0]), 8));

      // q is the 256-bit prime from x0, and the seed that run returns starts the 512-bit run
      // giving c2; r only receives each run's helper prime.
      int seed = procedure_A(t, 256, x0, c, q, r);
      long[] nextX0 = new long[]{seed};
      int start = procedure_A(t, 512, nextX0, c, c2, r);

      SBMath.lMult(q[0], c2[0], p2);
      // p3 = ceil(2^1023 / (q * c2)): a positive remainder in r bumps the quotient by one.
      SBMath.lDivMod(pow2(state, 1023), p2[0], p3, r);

      if (SBMath.lGreater(r[0], _0_[0])) {
        SBMath.lAdd(p3[0], 1, p3);
      }

      // power1 = q * c2 * 2^1024, the divisor that scales the random sum below.
      SBMath.lMult(p2[0], pow2(state, 1024), power1);

      TLInt[][] xRef = new TLInt[][]{x};
      // 65 slots hold steps + 2 words in both cases, since steps is at most 63.
      setLength_BI(xRef, 1 + (1 << 6));
      x = xRef[0];
      TLInt[] elem = new TLInt[]{x[0]};
      SBMath.lInit(elem, SBUtils.intToHex(start, 8));
      x[0] = elem[0];

      boolean found = false;
      while (!found) {
        for (int j = 0; j <= steps; j++) {
          SBMath.lMult(x[j], a[0], r);
          SBMath.lAdd(r[0], b[0], w);
          elem = new TLInt[]{x[j + 1]};
          SBMath.lModEx(w[0], pow2(state, t), elem);
          x[j + 1] = elem[0];
        }

        SBMath.lZero(s);
        for (int j = 0; j <= steps; j++) {
          SBMath.lMult(x[j], pow2(state, (t) * (j)), r);
          SBMath.lAdd(s[0], r[0], w);
          SBMath.lCopy(s, w[0]);
        }

        elem = new TLInt[]{x[0]};
        SBMath.lCopy(elem, x[steps + 1]);
        x[0] = elem[0];
        // w = floor(2^1023 * s / power1), and y = p3 + w, made even.
        SBMath.lMult(pow2(state, 1023), s[0], r);
        SBMath.lDivMod(r[0], power1[0], w, z);

        SBMath.lAdd(p3[0], w[0], y);
        if (!SBMath.lIsEven(y[0])) {
          SBMath.lAdd(y[0], 1, y);
        }

        int n = 0;
        while (true) {
          // Candidates are p = q * c2 * (y + n) + 1, rejected above 2^1024 and accepted when
          // 2^(p-1) mod p is one while 2^(q * (y + n)) mod p is not.
          SBMath.lAdd(y[0], n, r);
          SBMath.lMult(p2[0], r[0], w);
          SBMath.lAdd(w[0], 1, p);
          if (SBMath.lGreater(p[0], pow2(state, 1024))) {
            // candidate too large, start over with the next x values
            break;
          }
          lModPower(_2_[0], w[0], p[0], z);
          SBMath.lMult(r[0], q[0], r1);
          lModPower(_2_[0], r1[0], p[0], r2);
          if ((SBMath.lEqual(z[0], _1_[0])) && (!SBMath.lEqual(r2[0], _1_[0]))) {
            found = true;
            break;
          }
          n += 2;
        }
      }
    } finally {
      TLInt[][] xRef = new TLInt[][]{x};
      setLength_BI(xRef, 0);
      TLInt[][] powRef = new TLInt[][]{state.aPow2};
      setLength_BI(powRef, 0);
      state.aPow2 = powRef[0];
      SBMath.lDestroy(b);
      SBMath.lDestroy(a);
      SBMath.lDestroy(_1_);
      SBMath.lDestroy(_2_);
      SBMath.lDestroy(r);
      SBMath.lDestroy(w);
      SBMath.lDestroy(z);
      SBMath.lDestroy(r1);
      SBMath.lDestroy(r2);
      SBMath.lDestroy(s);
      SBMath.lDestroy(y);
      SBMath.lDestroy(c2);
      SBMath.lDestroy(p2);
      SBMath.lDestroy(p3);
      SBMath.lDestroy(power1);
    }
  }

  /**
   * Finds a random g = d^((p - 1) / q) mod p that is not one.
   */
  public static final void procedure_C(TLInt p, TLInt q, TLInt[] g) {
    TLInt[] p0 = new TLInt[1];
    SBMath.lCreate(p0);
    TLInt[] p00 = new TLInt[1];
    SBMath.lCreate(p00);
    TLInt[] cond = new TLInt[1];
    SBMath.lCreate(cond);
    // a freshly created value, used as one
    TLInt[] _1_ = new TLInt[1];
    SBMath.lCreate(_1_);

    try {
      // p00 = (p - 1) / q is the exponent; cond takes the remainder here and is then reused for
      // the random base d.
      SBMath.lSub(p, 1, p0);

      SBMath.lDivMod(p0[0], q, p00, cond);

      for (; ; ) {
        // d has p's length and must satisfy 1 < d < p - 1; draws outside that range, or whose
        // power equals one, are retried.
        SBMath.lGenerate(cond, p.Length);

        if ((SBMath.lGreater((cond[0]), (_1_[0]))) && (SBMath.lGreater((p0[0]), (cond[0])))) {
          lModPower((cond[0]), p00[0], p, g);
          if (!(SBMath.lEqual((g[0]), (_1_[0])))) {
            break;
          }
        }
      }
    } finally {
      SBMath.lDestroy(p0);
      SBMath.lDestroy(p00);
      SBMath.lDestroy(cond);
      SBMath.lDestroy(_1_);
    }
  }

  public static final void setLength_BA(byte[][] a, int len) {
    int l;
    l = a[0] != null ? a[0].length : 0;
    // Resizes only when the length differs, so a call with the current length keeps the same
    // array.
    if (l != len)
      a[0] = (byte[]) ArrayHelper.resize(a[0], new byte[len], false, true);
  }

  public static final void setLength_BI(TLInt[][] a, int len) {
    int l;
    l = a[0] != null ? a[0].length : 0;
    // Shrinking destroys the dropped big integers before cutting the array; growing fills each new
    // slot with a created value, so callers can write into any slot at once, as procedure_A does
    // with x[j + 1].
    if (l != len)
      if (l >= len) {
        for (int i = len; i <= l - 1; i++) {
          TLInt[] item = new TLInt[]{a[0][i]};
          SBMath.lDestroy(item);
          a[0][i] = item[0];
        }
        a[0] = (TLInt[]) ArrayHelper.resize(a[0], new TLInt[len], false, true);
      } else {
        a[0] = (TLInt[]) ArrayHelper.resize(a[0], new TLInt[len], false, true);
        for (int i = l; i <= len - 1; i++) {
          TLInt[] item = new TLInt[1];
          SBMath.lCreate(item);
          a[0][i] = item[0];
        }
      }
  }

}
