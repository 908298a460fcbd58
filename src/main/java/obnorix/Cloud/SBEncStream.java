/*
 * Adds a byte offset to a counter-mode IV as big-endian numbers, and holds the stream error
 * messages. shiftCTRModeIV frees its offset scratch buffer in the finally block and hands the sum
 * buffer to the caller.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public final class SBEncStream {
  public static final byte[] shiftCTRModeIV(byte[] IV, long offset) 
  {
    int ivLen, idx, carry, sum;
    byte[] offsetBytes = new byte[0], sumBytes = new byte[0], result = new byte[0];

    try 
    {
      // A null IV counts as length 0, which leads to the empty-array return below.
      ivLen = (IV!=null) ? (IV.length) : 0;
      
      // opaque recast
      offsetBytes = (byte[]) ArrayHelper.copyArray(offsetBytes, new byte[ivLen],false,true); // ivLen bytes of type uint8
      SBBufferUtils.fillChar(offsetBytes, 0, (byte) (ivLen & 0xFF), 0);
      idx = ivLen-1;
      // Writes the low byte of offset into the last position and moves left; bytes of an offset
      // wider than the IV are dropped.
      while ((offset > 0) && (idx >= 0))
      {
        offsetBytes[idx] = (byte) (offset & 0xFF);
        --idx;
        offset >>>= 8;
      }

      // opaque recast
      sumBytes = (byte[]) ArrayHelper.copyArray(sumBytes, new byte[ivLen],false,true); // ivLen bytes of type uint8

      idx = ivLen-1;
      if (idx < 0) 
      {
        result = sumBytes;
        return result;
      }
      
      carry = 0;
      // adds the big-endian offset to the IV byte by byte, propagating the carry
      do 
      {
        // Example: IV ending 01 FF plus offset 1 gives 00 with carry 1, then 02; a carry out of
        // byte 0 is discarded, so the sum wraps around.
        sum = (IV[idx] & 0xff) + (offsetBytes[idx] & 0xff) + carry;
        carry = (sum >>> 8) & 1;
        sumBytes[idx]  = ((byte) (sum & 0xFF));
        --idx;
      } 
      while (idx >= 0);
      
      result = sumBytes;
    return result;
    }
    finally 
    {
      byte[][] released = new byte[1][];
      ArrayHelper.initByteArrays(released, 0);
      released[0] = offsetBytes;
      SBUtils.releaseArray(released);
   }
  }


  final static String SStreamNotReadable = "Stream is not readable";
  final static String SCancelledByUser = "Cancelled by user";
  final static String SUnexpectedEndOfData = "Unexpected end of data";
  final static String SUnsupportedAlgorithm = "Unsupported algorithm: %d";
  final static String SAlgorithmDoesNotSupportRandomAccess = "Algorithm does not support random access";
}
