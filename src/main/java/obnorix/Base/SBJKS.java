/*
 * Small helpers: big-endian conversion between ints and byte buffers, Calendar date arithmetic in
 * the default time zone, and conversion of strings to two bytes per character. stringToUniBe runs
 * stringToWide and then swaps each byte pair. The byte constants are error codes numbered 1 to 9.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Calendar;
import java.util.Date;

public final class SBJKS {

  public static final byte E_JKS_FORMAT_ERROR = (byte)(1);
  public static final byte E_JKS_READ_ERROR = (byte)(2);
  public static final byte E_JKS_WRITE_ERROR = (byte)(3);
  public static final byte E_JKS_VERSION_ERROR = (byte)(4);
  public static final byte E_JKS_KEY_FORMAT_ERROR = (byte)(5);
  public static final byte E_JKS_UNKNOWN_CERT = (byte)(6);
  public static final byte E_JKS_CHECKSUM = (byte)(7);
  public static final byte E_JKS_SIGNATURE = (byte)(8);
  public static final byte E_JKS_NO_SPACE = (byte)(9);
  /**
   * Only lengths 1, 2 and 4 are decoded; 0, 3, negative lengths or lengths above 4 give 0. For
   * example {1,2,3,4} with len 4 gives 0x01020304.
   */
  public static final int beData2Int(byte[] inbuf, int len)
  //high-endian
  {
    int result = 0;
    if (len >= 1)
    {
      if (len != 1)
      {
        len--;
        if (len != 1)
        {
          len--;
          if (len != 2)
            return result;
          result = (((0xff & inbuf[1]) << 16) + ((0xff & inbuf[0]) << 24)) + ((0xff & inbuf[2]) << 8) + (0xff & inbuf[3]);
          return result;
        }
        result = ((0xff & inbuf[0]) << 8) + (0xff & inbuf[1]);
        return result;
      }
      result = 0xff & inbuf[0];
    }
    return result;
  }

  public static final int daysBetween(Date a, Date b)
  //a<b
  {
    int result = 0;
    // One hour is added before truncating to whole days, so a 23-hour span counts as 1, since
    // (82800000+3600000)/86400000 = 1; negative results become 0.
    result = (int)(
      (b.getTime()
      - a.getTime() + 
        3600000) / 86400000);
    if (result < 0)
      result = 0;
    return result;
  }

  public static final Date incDay(final Date value, int deltaDay)
  {
    Date result = null;
    Calendar calendarValue = Calendar.getInstance();
    calendarValue.setTime(value);
    // add carries into month and year, so adding 1 to the last day of a month yields the first day
    // of the next month.
    calendarValue.add(Calendar.DAY_OF_MONTH, deltaDay);
    result = calendarValue.getTime();
    return result;
  }

  public static final Date incMilliSecond(final Date value, int deltaMillis)
  {
    Date result = null;
    Calendar calendarValue = Calendar.getInstance();
    calendarValue.setTime(value);
    calendarValue.add(Calendar.MILLISECOND, deltaMillis);
    result = calendarValue.getTime();
    return result;
  }

  public static final void int2BEData(int aValue, byte[][] outbuf, int bytesQuantity)
  //high-endian
  //result - outbuf[0][0..bytesQuantity - 1]
  {
    // Bytes are written from index bytesQuantity-1 down to 0, low byte last. For example
    // 0x01020304 with 4 gives {1,2,3,4}, while with 2 it gives {3,4} and the higher bytes are
    // dropped.
    if (bytesQuantity >= 1)
    {
      bytesQuantity++;
      do
      {
        bytesQuantity--;
        outbuf[0][bytesQuantity - 1] = (byte)(0xff & aValue);
        aValue = aValue >>> 8;
      }
      while (bytesQuantity > 1);
    }
  }

  public static final int milliSecondOfTheDay(final Date aTime)
  {
    int result = 0;
    Calendar cvalue = Calendar.getInstance();
    cvalue.setTime(aTime);
    // Returns only the MILLISECOND field, 0..999, which counts milliseconds within the current
    // second.
    result = cvalue.get(Calendar.MILLISECOND);
    return result;
  }

  public static final byte[] stringToUniBe(String aValue)
  {
    byte[] result = new byte[0];
    int i = 0;
    byte b = 0;
    if (aValue == null || aValue.length() <= 0)
      result = SBUtils.emptyArray();
    else
    {
      result = stringToWide(aValue);
      if (aValue == null)
        i = 0;
      else
        i = aValue.length();
      // Swaps the first length() byte pairs from stringToWide's order, so the zero byte comes
      // first.
      if (i >= 1)
      {
        int k = 0;
        do
        {
          int i1 = k++;
          b = result[i1 << 1];
          result[(i1 << 1) + 0] = (byte)(0xff & result[(i1 << 1) + 1]);
          result[(i1 << 1) + 1] = b;
        }
        while (i > k);
      }
    }
    return result;
  }

  public static final byte[] stringToWide(String aValue)
  {
    byte[] result = new byte[0];
    byte[] ansiBuf = SBUtils.bytesOfString(aValue);
    int i = 0, k = 0;
    short b0 = 0;
    short b1 = 0;
    if (ansiBuf == null)
      i = 0;
    else
      i = ansiBuf.length;
    result = (byte[])ArrayHelper.resizeArray(result, new byte[i << 1], false, true);
    if (ansiBuf == null)
      i = 0;
    else
      i = ansiBuf.length;
    if (i >= 1)
    {
      k = 0;
      do
      {
        int i1 = k++;
        // Bytes above 0x7f become the two-byte UTF-8 form of that value, for example 0xE9 becomes
        // 0xC3 0xA9. Other bytes are stored followed by 0.
        if ((0xff & ansiBuf[i1]) > 0x7f)
        {
          b0 = (short)((0xff & ansiBuf[i1]) >>> 6 & 0x1f | 0xc0);
          b1 = (short)(((short)(0xff & ansiBuf[i1]) & 0x3f) | 0x80);
          result[(i1 << 1) + 0] = (byte)(b0 & 0xff);
          result[(i1 << 1) + 1] = (byte)(b1 & 0xff);
        }
        else
        {
          result[(i1 << 1) + 0] = (byte)(0xff & ansiBuf[i1]);
          result[(i1 << 1) + 1] = (byte)0;
        }
      }
      while (i > k);
    }
    {
      // ansiBuf is used only here and is handed to SBUtils.releaseArray once the conversion is
      // done.
      byte[][] releaseArgs = new byte[1][];
      ArrayHelper.initByteArrays(releaseArgs, 0);
      releaseArgs[0] = ansiBuf;
      SBUtils.releaseArray(releaseArgs);
    }
    return result;
  }

}
