/*
 * Converts domain names between Unicode and an ASCII-compatible form with the Punycode bootstring
 * algorithm, and tests strings for IP-address and character-class shapes. toASCII and toUnicode
 * split a name into labels and pass labels through punycodeEncode or punycodeDecode. Those
 * wrappers copy data into fixed MAXPUNYLEN buffers and call the Internal routines, which rely on
 * adapt and the digit helpers. Capacity goes into the Internal routines and result length comes
 * back through one-element arrays. Failures surface as EElPunycodeError carrying one of the codes
 * below.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBPunycode
{
  /**
   * These messages are paired with the error codes below when EElPunycodeError is raised.
   */
  public static final String SBadInput = "Invalid input";
  public static final String SBigOutput = "Input or output is too large, recompile sources with larger limits";
  public static final String SOverflow = "Arithmetic overflow";

  /**
   * Bootstring parameters. BASE = 36 gives digits a–z and then 0–9, and the threshold t is always
   * clamped to TMIN..TMAX.
   */
  public static final short DAMP = 700;
  public static final byte TMIN = 1;
  public static final byte TMAX = 26;
  public static final byte BASE = 36;
  public static final byte SKEW = 38;
  public static final byte INITIAL_BIAS = 72;
  /**
   * Stored as a signed byte, so every use masks it with 0xFF: -128 & 0xFF gives 128, the first
   * code point above the basic range.
   */
  public static final byte INITIAL_N = -128;
  public static final byte DELIMITER = '-';
  /**
   * Capacity of the fixed char buffers used by punycodeEncode and punycodeDecode; it also caps the
   * encoded input length.
   */
  public static final short MAXPUNYLEN = 256;
  /**
   * Equal to Integer.MAX_VALUE. The Internal routines test against it before each risky addition
   * or multiplication so int arithmetic does not wrap.
   */
  public static final int MAXUINTGR = 2147483647;

  /**
   * Error codes carried by EElPunycodeError; punycodeEncodeInternal passes the same values as the
   * literals 2 and 3.
   */
  public static final byte SB_PUNYCODE_BAD_INPUT = 0x01;
  public static final byte SB_PUNYCODE_BIG_OUTPUT = 0x02;
  public static final byte SB_PUNYCODE_OVERFLOW = 0x03;


  /**
   * Scales delta down, by DAMP on the first step and by half otherwise, then adds delta /
   * numpoints. It then divides by 35 while the value is above 455, adding 36 to k each time.
   * Example: delta 1000, numpoints 2, first false gives 500, then 750, then 21 with k 36, so the
   * result is 36 + 36*21/59 = 48. numpoints must be nonzero; callers pass out + 1 or handled + 1.
   */
  public static final int adapt(int delta, int numpoints, boolean first)
  {
    int k;
    
    if (first)
    {
      delta /= DAMP;
    }
    else
    {
      delta >>>= 1;
    }
    
    delta += delta / numpoints;
    k = 0;
    
    while (delta > ((BASE - TMIN) * TMAX) / 2)
    {
      delta /= BASE - TMIN;
      k += BASE;
    }
    
    return k + (BASE - TMIN + 1) * delta / (delta + SKEW);
  }
  
  /**
   * Code points below 0x80 are copied as-is and never encoded as deltas.
   */
  public static final boolean basic(int codepoint)
  {
    return (codepoint < 0x80);
  }

  public static final int boolToInt(boolean b)
  {
    return b ? 1 : 0;
  }

  /**
   * Any Throwable from strToInt, not only a parse error, makes the answer false.
   */
  public static final boolean checkIfInt(String s)
  {
    boolean result;
    
    result = false;
    
    try
    {
      SBStrUtils.strToInt(s);
      result = true;
    }
    catch (Throwable e)
    {
      // not a number
    }
    
    return result;
  }

  /**
   * Letters of either case give 0..25 and decimal digits give 26..35; for example, '3' (51) gives
   * 51 - 22 = 29. Any other character returns BASE, which callers treat as invalid.
   */
  public static final int decodeDigit(int cp)
  {
    int result;

    if ((cp >= '0') && ((cp - '0') < 10))
    {
      result = cp - ('0' - 26);
    }
    else if ((cp >= 'A') && ((cp - 'A') < 26))
    {
      result = cp - 'A';
    }
    else if ((cp >= 'a') && ((cp - 'a') < 26))
    {
      result = cp - 'a';
    }
    else
    {
      result = BASE;
    }
    
    return result;
  }
  
  /**
   * punycodeDecodeInternal uses this test to find where the basic part of the input ends.
   */
  public static final boolean delim(int codepoint)
  {
    return (codepoint == 0x2D);
  }
  
  /**
   * Adjusts letter case through two offsets of 32. For 'a' (97), the first step gives 65, and with
   * flag false the second adds 32 back to give 97; with flag true the result stays 65.
   */
  public static final char encodeBasic(int bcp, boolean flag)
  {
    int n;
    
    n = -((boolToInt(((bcp) - 97) < 26)) << 5);
    bcp += n;
    n = (boolToInt((!flag) && (((bcp) - 65) < 26)) << 5);
    bcp += n;
    
    return (char)bcp;
  }
  
  /**
   * Inverse of decodeDigit: values below 26 gain 97 (22 + 75) and become letters, and others gain
   * 22 and become digits, so 5 gives 'f' and 26 gives '0'. A true flag subtracts a further 32.
   */
  public static final char encodeDigit(int d, boolean flag)
  {
    return (char)(d + 22 + 75 * (boolToInt(d < 26)) - ((boolToInt(flag)) << 5));
  }

  public static final boolean flagged(int bcp)
  {
    return ((bcp - 'A') < 26);
  }

  /**
   * Null or empty input counts as valid. Otherwise the scan stops at the first character outside
   * the set below, and toASCII encodes any label that fails.
   */
  public static final boolean isAnsiStr(String s)
  {
    int i;
    int L;
    boolean result;
        
    result = true;
    L = (s == null) ? 0 : s.length();
    
    if (L >= 1)
    {      
      i = 0;
      
      while (true)
      {
        // '-', ':', '_', ASCII letters and digits
        if ((s.charAt(i) == (char)0x2D) || (s.charAt(i) == (char)0x3A) || (s.charAt(i) == '_') ||
             ((s.charAt(i) >= 'a') && (s.charAt(i) <= 'z')) || ((s.charAt(i) >= 'A') && (s.charAt(i) <= 'Z')) ||
             ((s.charAt(i) >= '0') && (s.charAt(i) <= '9')))

        {
          // The loop ends after the last index instead of testing i < L in its header.
          if (L == i + 1)
            break;
          
          i = i + 1;
        }
        else
        {
          result = false;
          break;
        }
      }
    }
    
    return result;
  }

  /**
   * The input must be longer than four characters, so the four-character prefix on its own is not
   * treated as encoded.
   */
  public static final boolean isEncoded(String s)
  {
    boolean result;
    
    result = false;
    
    if (s != null)
      if (s.length() > 4)
        if ((s.charAt(0) == (char)0x78) && (s.charAt(1) == (char)0x6E) && (s.charAt(2) == (char)0x2D) && (s.charAt(3) == (char)0x2D))
          result = true;

    return result;
  }

  /**
   * Input is lowercased first, so uppercase hex letters pass too; null or empty input returns
   * true.
   */
  public static final boolean isHexStr(String s)
  {
    int i;
    int L;
    boolean result;
    
    s = SBStrUtils.stringToLower(s);        
    result = true;
    L = (s == null) ? 0 : s.length();
    
    if (L >= 1)
    {      
      i = 0;
      
      while (true)
      {
        if ((s.charAt(i) == (char)0x61) || (s.charAt(i) == (char)0x62) || (s.charAt(i) == (char)0x63) ||
             (s.charAt(i) == (char)0x64) || (s.charAt(i) == (char)0x65) || (s.charAt(i) == (char)0x66) ||
             (s.charAt(i) == (char)0x30) || (s.charAt(i) == (char)0x31) || (s.charAt(i) == (char)0x32) ||
             (s.charAt(i) == (char)0x33) || (s.charAt(i) == (char)0x34) || (s.charAt(i) == (char)0x35) ||
             (s.charAt(i) == (char)0x36) || (s.charAt(i) == (char)0x37) || (s.charAt(i) == (char)0x38) ||
             (s.charAt(i) == (char)0x39))
        {
          if (L == i + 1)
            break;
          
          i = i + 1;
        }
        else
        {
          result = false;
          break;
        }
      }
    }
        
    return result;
  }

  public static final boolean isIPAddress(String host)
  {
    return isIPv4Address(host) || isIPv6Address(host);
  }

  /**
   * The input must split into exactly four parts, and each part only has to parse as an integer
   * through checkIfInt.
   */
  public static final boolean isIPv4Address(String ip)
  {    
    String[] sa ;  
    boolean result;

    result = false;
    // This empty array is replaced by the split result below before any read.
    sa = new String[0];
    ArrayHelper.initStrings(sa, 0);
    sa = SBStrUtils.wideStringSplit(ip, (char)0x2E);

    if (sa != null)
      if (sa.length == 4)
        for (int i = 0; i <= 3; i++)
          if (!checkIfInt(sa[i]))
            return result;
          else
            continue;
          else
            return result;
    else
      return result;
    
    result = true;
    return result;
  }

  /**
   * Strips an optional suffix after the 0x2F separator and returns false if that suffix is not an
   * integer. It also strips a zone suffix. It then accepts when every non-empty colon group is
   * hex, without checking how many groups there are.
   */
  public static final boolean isIPv6Address(String ip)
  {
    String[] sa;
    String addr;
    boolean result;
    
    result = false;
    sa = new String[0];
    ArrayHelper.initStrings(sa, 0);
    addr = ip;
    sa = SBStrUtils.wideStringSplit(ip, (char)0x2F);
    
    if (sa != null)
    {
      if (sa.length == 2)
      {
        if (checkIfInt(sa[1]))
        {
          addr = sa[0];
        }
        else
        {
          return result;
        }
      }
    }
    
    // the zone index is split off the whole input
    sa = SBStrUtils.wideStringSplit(ip, (char)0x25);
    
    if (sa != null)
    {
      if (sa.length == 2)
      {
        addr = sa[0];
      }
    }
    
    sa = SBStrUtils.wideStringSplit(addr, (char)0x3A);
    
    for (int i = 0, stop = (sa != null ? sa.length : 0) - 1; i <= stop; i++)
    {
      if (sa[i] != null)
      {
        if (sa[i].length() > 0)
        {
          if (!isHexStr(sa[i]))
          {
            return result;
          }
        }
      }
    }
    
    return true;
  }

  /**
   * output_length[0] holds the capacity on entry and the decoded length on exit. Basic chars
   * before the last delimiter are copied first. Each variable-length integer then advances the
   * state i, and dividing i by the current length plus one yields n and the insertion index. Bad
   * digits, a non-basic prefix char, overflow or a full buffer raise EElPunycodeError. A non-empty
   * case_flags array gets one flag per output char and is shifted in step with the output.
   */
  public static final void punycodeDecodeInternal(char[] input, int input_length, boolean[] case_flags,
      char[][] output, int[] output_length)
  {
    char[] buff;
    int b;
    int bias;
    int count;
    int digit;
    int i;
    int ic;
    int in;
    int j;
    int k;
    int max_out;
    int n;
    int oldi;
    int out;
    int t;
    int w;
    boolean[] cs;
    
    buff = new char[0];
    cs = new boolean[0];
    max_out = output_length[0];
    
    // position of the last delimiter
    b = 0;
    
    for (j = 0; j <= input_length - 1; ++j)
    {
      if (delim(input[j]))
        b = j;
    }
    
    // The basic prefix of b chars has to fit in the buffer before it is copied.
    if (max_out < b)
      throw new EElPunycodeError(SB_PUNYCODE_BIG_OUTPUT, SBigOutput);
 
    out = 0;
    
    for (j = 0; j <= b - 1; ++j)
    {
      if (case_flags != null)
      {
        if (case_flags.length > 0)
        {
          case_flags[out] = flagged(input[j]);
        }
      }
      
      if (!basic(input[j]))
        throw new EElPunycodeError(SB_PUNYCODE_BAD_INPUT, SBadInput);
      
      output[0][out] = input[j];
      out++;
    }
    
    n = INITIAL_N & 0xFF;
    bias = INITIAL_BIAS;
    i = 0;
    in = (b > 0) ? b + 1 : 0;
    
    // Each pass decodes one variable-length integer and inserts one code point.
    while (in < input_length)
    {
      oldi = i;
      
      // k steps through 36, 72, 108 and so on, and w is the weight of the next digit.
      for (k = BASE, w = 1; ; k = k + BASE)
      {        
        if (input_length <= in)
          throw new EElPunycodeError(SB_PUNYCODE_BAD_INPUT, SBadInput);
        
        digit = decodeDigit(input[in]);

        if (digit >= BASE)
          throw new EElPunycodeError(SB_PUNYCODE_BAD_INPUT, SBadInput);
        
        // Ensures that i + digit * w stays within MAXUINTGR before the addition.
        if ((MAXUINTGR - i) / w < digit)
          throw new EElPunycodeError(SB_PUNYCODE_OVERFLOW, SOverflow);
        
        i = i + digit * w;
        
        // t is k - bias clamped to TMIN..TMAX, and a digit below t ends the integer. For example,
        // bias 72 and k 36 give t = TMIN = 1.
        if (bias < k)        
          if (bias + TMAX > k)
            t = k - bias;
          else
            t = TMAX;
        else
          t = TMIN;
        
        if (digit < t)
          break;
        
        // Guards w * (BASE - t) against overflow before the next digit is read.
        if (MAXUINTGR / (BASE - t) < w)
          throw new EElPunycodeError(SB_PUNYCODE_OVERFLOW, SOverflow);
        
        w = w * (BASE - t);
        in++;
      }
      
      // oldi is 0 only on the first pass, because i is at least 1 after every insertion, so only
      // the first delta is damped by DAMP.
      bias = adapt(i - oldi, out + 1, oldi == 0);

      // i / (out + 1) is how far n advances and i % (out + 1) is the insertion index. For example,
      // out 2 and i 7 give n += 2 and insertion at index 1.
      if (MAXUINTGR - n < i / (out + 1))
        throw new EElPunycodeError(SB_PUNYCODE_OVERFLOW, SOverflow);

      n = n + i / (out + 1);
      ic = i % (out + 1);
      
      // Room for one more char must remain before the tail is shifted.
      if (max_out <= out)
        throw new EElPunycodeError(SB_PUNYCODE_BIG_OUTPUT, SBigOutput);

      if (case_flags != null)
      {
        if (case_flags.length > 0)
        {         
          count = out - ic;
          // Shifts flags from ic one slot right through a temporary copy, mirroring the char shift
          // below. The new flag comes from the case of the last digit read.
          cs = (boolean[]) ArrayHelper.resize(cs, new boolean[count], false, true);
          SBBufferUtils.sbMove(case_flags, ic, cs, 0, count);
          SBBufferUtils.sbMove(cs, 0, case_flags, ic + 1, count);
          
          cs = new boolean[0];
          
          case_flags[ic] = flagged(input[in]);
        }
      }
      
      // shift the tail to make room for the decoded code point
      count = out - ic;
      
      try
      {
        // Copies the tail out and back one slot later so that index ic is free. The temporary is
        // released in finally even if a move throws.
        buff = (char[]) ArrayHelper.resize(buff, new char[count], false, true);
        SBBufferUtils.sbMove(output[0], ic, buff, 0, count);        
        // i serves as the move target and also carries on as ic + 1, the state for the next
        // integer.
        i = ic + 1;
        SBBufferUtils.sbMove(buff, 0, output[0], i, count);
      }
      finally
      {
        char[][] buffRef = new char[1][];
        buffRef[0] = buff;
        SBUtils.releaseArray(buffRef);
        buff = buffRef[0];
      }
      
      output[0][ic] = (char)n;
      out++;
      // in was left on the last digit of the integer, so this steps past it.
      in++;
    }
    
    output_length[0] = out;
  }

  /**
   * output_length[0] holds the capacity on entry and the encoded length on exit. Basic chars are
   * copied first, followed by a delimiter when any exist. Code points are then handled in
   * ascending order, each written as a variable-length integer of the delta since the previous
   * insertion, with bias adapted after each one. A non-empty case_flags array is read at i + 1 for
   * input index i.
   */
  public static final void punycodeEncodeInternal(String input, int input_length, boolean[] case_flags,
      char[][] output, int[] output_length)
  {
    int b;
    int bias;
    int delta;
    int h;
    int handled;
    int i;
    int m;
    int max_out;
    int out;
    int q;
    int k;
    int t;
    int base;
    int qMinust;

    int n;
    
    max_out = output_length[0];
    out = 0;
    
    for (i = 0; i <= input_length - 1; ++i)
    {
      if (basic(input.charAt(i)))
      {
        // Two slots are required so the delimiter that follows the basic chars still fits.
        if ((max_out - out) < 2)
          throw new EElPunycodeError(2, SBigOutput);
        
        if ((case_flags != null) && (case_flags.length > 0))
        {
          char codePoint = encodeBasic(input.charAt(i), case_flags[i + 1]);
          output[0][out] = codePoint;
        }
        else
        {
          char codePoint = input.charAt(i);
          output[0][out] = codePoint;
        }
        
        out++;
      }
    }
    
    b = out;
    
    // An input with no basic chars gets no delimiter, so the output starts directly with digits.
    if (out > 0)
    {
      output[0][out] = (char)0x2D;
      out++;
    }
    
    handled = b;
    bias = INITIAL_BIAS;
    delta = 0;
    n = INITIAL_N & 0xFF;
    
    // Repeats until every char is handled; handled starts at the count of basic chars.
    while ((input_length - 1) >= (handled))
    {
      m = MAXUINTGR;
      
      if (input_length >= 1)
      {
        // Finds m, the smallest char not below n; the scan starts at index 0.
        for (i = 1 - 1; ; ++i)
        {
          if ((input.charAt(i) >= (int)n) && ((int)input.charAt(i) < m))
            m = input.charAt(i);

          if (input_length == i + 1)
            break;
        }
      }
      
      // Guards delta + (handled + 1) * (m - n) against overflow before it is applied.
      if ((MAXUINTGR - delta) / (handled + 1) < (int)(m - n))
      {
        throw new EElPunycodeError(3, SOverflow);
      }
      
      delta = delta + (handled + 1) * (m - n);
      n = m;
      
      // Each char below n adds one to delta, and each char equal to n emits the current delta and
      // then resets it to 0.
      for (i = 0; i <= input_length - 1; ++i)
      {
        if (input.charAt(i) < (int)n)
        {
          delta++;
          
          if (delta == 0)
            throw new EElPunycodeError(3, SOverflow);
        }
        
        if (input.charAt(i) == (int)n)
        {
          q = delta;          
          k = BASE;

          // Example: q 5, bias 72 and k 36 give t 1, so the loop writes encodeDigit(1 + 4 % 35) =
          // 'f' and leaves q = 4 / 35 = 0. At k 72, t is again 1 and q < t stops the loop. The
          // final digit 0 writes 'a', so the output is "fa".
          while (true)
          {
            if (max_out <= out)
            {
              throw new EElPunycodeError(2, SBigOutput);
            }

            if (bias >= k)
            {              
              t = TMIN;
            }
            else if (bias + TMAX <= k)
            {
              t = TMAX;
            }
            else
            {
              t = k - bias;
            }

            if (q < (int)t)
            {
              break;
            }            
            
            qMinust = q - t;
            base = BASE - t;

            char codePoint = encodeDigit(t + (qMinust % base), false);
            output[0][out] = codePoint;
            
            out++;
            q = (qMinust / base);
            k = k + BASE;
          }  
          
          // Only the last digit of each integer carries the case flag.
          if ((case_flags != null) && (case_flags.length > 0))
          {
            char codePoint = encodeDigit(q, case_flags[i + 1]);
            output[0][out] = codePoint;
          }
          else
          {
            char codePoint = encodeDigit(q, false);
            output[0][out] = codePoint;
          }
          
          out++;
          h = handled + 1;
          // b == handled holds only for the first non-basic code point, so only its delta is
          // damped by DAMP.
          bias = adapt(delta, h, b == handled);
          handled = h;
          delta = 0;
        }
      }
      
      // Moving past n counts as one step of delta before the search for the next larger code
      // point.
      delta++;
      n++;
    }
    
    output_length[0] = out;
  }  

  /**
   * IP addresses accepted by isIPAddress come back unchanged. Otherwise each label that fails
   * isAnsiStr is replaced by "xn--" plus its encoded form, and the labels are joined with ".". The
   * split array is released in finally.
   */
  public static final String toASCII(String domain)
  {
    String dst;
    String[] ref;
    String[] sa;

    sa = new String[0];
    ArrayHelper.initStrings(sa, 0);

    if (isIPAddress(domain))
      return domain;

    try
    {
      sa = SBStrUtils.wideStringSplit(domain, (char)0x2E);

      for (int i = 0, stop = (sa != null ? sa.length : 0) - 1; i <= stop; i++)
      {
        if (!isAnsiStr(sa[i]))
        {
          ref = new String[] { sa[i] };
          // The joined string is read back from ref[0], and the same pattern builds dst below.
          ArrayHelper.concat("xn--", punycodeEncode(sa[i]), ref);
          sa[i] = ref[0];
        }
      }

      dst = new String("");

      for (int i = 0, stop = (sa != null ? sa.length : 0) - 1; i <= stop; i++)
      {
        ref = new String[] { dst };
        ArrayHelper.concat(dst, sa[i], ref);
        dst = ref[0];

        // A dot goes between labels but never after the last one.
        if (sa.length - 1 > i)
        {
          ref = new String[] { dst };
          ArrayHelper.concat(dst, ".", ref);
          dst = ref[0];
        }
      }

      return dst;
    }
    finally
    {
      String[][] saRef = new String[1][];
      saRef[0] = sa;
      SBUtils.releaseArray(saRef);
    }
  }

  /**
   * Works in the reverse direction to toASCII, but without the IP check and with stringSplit.
   * Labels for which isEncoded holds are trimmed through stringRemove and decoded with
   * punycodeDecode; other labels pass through unchanged.
   */
  public static final String toUnicode(String domain)
  {
    String dst;
    String[] ref;
    String[] sa;

    sa = new String[0];
    ArrayHelper.initStrings(sa, 0);

    try
    {
      sa = SBStrUtils.stringSplit(domain, (char)0x2E);

      for (int i = 0, stop = (sa != null ? sa.length : 0) - 1; i <= stop; i++)
      {
        if (isEncoded(sa[i]))
        {
          sa[i] = SBStrUtils.stringRemove(sa[i], 1, 4);
          sa[i] = punycodeDecode(sa[i]);
        }
      }

      dst = new String("");

      for (int i = 0, stop = (sa != null ? sa.length : 0) - 1; i <= stop; i++)
      {
        ref = new String[] { dst };
        ArrayHelper.concat(dst, sa[i], ref);
        dst = ref[0];

        if (sa.length - 1 > i)
        {
          ref = new String[] { dst };
          ArrayHelper.concat(dst, ".", ref);
          dst = ref[0];
        }
      }

      return dst;
    }
    finally
    {
      String[][] saRef = new String[1][];
      saRef[0] = sa;
      SBUtils.releaseArray(saRef);
    }
  }


  /**
   * Copies s into a char array, decodes it into a MAXPUNYLEN buffer, and rebuilds a String one
   * char at a time from the len[0] decoded chars. The empty case_flags array makes the decoder
   * skip case tracking. Null input has length 0 and decodes to "".
   */
  public static final String punycodeDecode(String s)
  {
    char[] buff;
    char[] str;
    char[][] ref;
    int[] len;
    String result;
    int out;

    str = new char[0];
    buff = new char[0];

    try
    {
      out = ((s == null) ? 0 : s.length());
      str = (char[]) ArrayHelper.resize(str, new char[out], false, true);
 
      if (out >= 1)
      {
        int i = 0;

        while (true)
        {
          str[i] = s.charAt(i);

          if (out == i + 1)
            break;

          i = i + 1;
        }
      }

      // Decoded output is limited to MAXPUNYLEN chars, and a longer result raises the big-output
      // error.
      buff = (char[]) ArrayHelper.resize(buff, new char[MAXPUNYLEN], false, true);
      ref = new char[][] { buff };
      len = new int[] { MAXPUNYLEN };
      punycodeDecodeInternal(str, out, new boolean[0], ref, len);
      buff = ref[0];

      s = new String("");
      // len[0] - 1 is the last index, and a zero length skips the loop so s stays empty.
      out = len[0] - 1;

      if (out >= 0)
      {
        int i = 0;

        while (true)
        {
          String[] sRef = new String[] { s };
          ArrayHelper.concat(s, new String(new char[]
            {
              buff[i]
            }), sRef);
          s = sRef[0];

          if (out == i)
            break;

          i = i + 1;
        }
      }

      result = s;      
      return result;
    }
    finally
    {
      // Both work arrays are released even when decoding throws.
      char[][] strRef = new char[1][];
      strRef[0] = str;
      SBUtils.releaseArray(strRef);
      char[][] buffRef = new char[1][];
      buffRef[0] = buff;
      SBUtils.releaseArray(buffRef);
    }
  }

  /**
   * Uses the same fixed buffer and char-by-char rebuilding as punycodeDecode, without case flags.
   * The result lacks the prefix that toASCII adds.
   */
  public static final String punycodeEncode(String s)
  {
    char[] buff;
    char[][] ref;
    int[] len;
    String result;
    int out;

    buff = new char[0];
    out = ((s == null) ? 0 : s.length());
    result = new String("");

    // only inputs of 1 to MAXPUNYLEN - 1 characters are encoded
    if ((out < 1) || (out >= MAXPUNYLEN))
      return result;

    try
    {
      // Output longer than MAXPUNYLEN makes the encoder raise the big-output error.
      buff = (char[]) ArrayHelper.resize(buff, new char[MAXPUNYLEN], false, true);
      ref = new char[][] { buff };
      len = new int[] { MAXPUNYLEN };
      punycodeEncodeInternal(s, out, new boolean[0], ref, len);
      buff = ref[0];

      s = new String("");
      out = len[0] - 1;

      if (out >= 0)
      {
        int i = 0;

        while (true)
        {
          String[] sRef = new String[] { s };
          ArrayHelper.concat(s, new String(new char[]
            {
              buff[i]
            }), sRef);
          s = sRef[0];

          if (out == i)
            break;

          i = i + 1;
        }
      }

      result = s;
      return result;
    }
    finally
    {
      char[][] buffRef = new char[1][];
      buffRef[0] = buff;
      SBUtils.releaseArray(buffRef);
    }
  }
}
