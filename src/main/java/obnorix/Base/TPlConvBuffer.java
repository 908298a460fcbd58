/*
 * Growable byte buffer with a cursor, sitting between a stream and a charset codec. fSize counts
 * the valid bytes in fData, and fPosition is the next byte to read or write. Reads serve stored
 * bytes first and pull from the stream only once the cursor reaches fSize, one byte at a time and
 * appended, so bytes can be handed back with returnByte or returnBytes and read again. Writes go
 * at the cursor and grow fSize; flush sends the bytes before the cursor to a stream and empties
 * the buffer. Capacity grows to fSize rounded up to a multiple of 8.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TPlConvBuffer extends DestructibleObject implements IPlConvBuffer
{
    byte[] fData;
    int fSize;
    int fPosition;

    
    /**
     * Matches s against the bytes at the cursor, with each byte of s raised by shift and no 8-bit
     * wrap, so shift 32 matches 'A' (0x41) to 0x61. On a match the cursor moves past those bytes;
     * otherwise it returns to where it began. A null or empty s never matches.
     */
    public final boolean checkString(TElStream inputStream, AnsiString s, int shift)
    {
      boolean result = false;
    
      boolean bufferEmpty = false;
      int bufferIndex = 0;
      TSBBoolean read = new TSBBoolean();
      int aSize = 0;
      result = false;
      bufferIndex = this.fPosition;
      aSize = ((s == null) ? 0 : s.length());
      // bufferEmpty tracks whether the match can still succeed, and it starts false for an empty
      // s.
      bufferEmpty = (aSize > 0);
      // read from the stream until the buffer holds enough bytes to compare
      while (bufferEmpty && this.fSize < bufferIndex + aSize)
      {
        getByte(inputStream, read);
        bufferEmpty = TSBBoolean.assign(read);
      }
      // If the stream ran out before enough bytes arrived, the comparison is skipped and the
      // result is false.
      if (bufferEmpty)
      {
        
        int stop = aSize - 1;
        int i = 0;
        if (i <= stop)
        {
          do
          {
            bufferEmpty = (fData[i + bufferIndex] & 0xFF) == ((s.byteAt(i) & 0xFF) + shift);
            if (!bufferEmpty)
            {
              break;
            }
            i = i + 1;
          }
          while (!(i > stop));
        }
      }
      if (bufferEmpty)
      {
        this.fPosition = bufferIndex + aSize;
      }
      else
      {
       this.fPosition = bufferIndex;
      }
      result = bufferEmpty;
      return result;
    }
    

    public final void returnByte()
    {
      this.fPosition--;
    }
    public final void returnByte(byte value)
    {
      // Steps back and overwrites that slot with value, so the next read returns value.
      this.fPosition--;
      this.fData[this.fPosition] = (byte)(value & 0xFF);
    }
    public final void clear(boolean moveData)
    {
      // With moveData, unread bytes are shifted to the front: size 10 at position 4 keeps 6 bytes
      // and leaves size 6. Otherwise, or when nothing is unread, everything is dropped.
      if ((this.fPosition != this.fSize) && (moveData))
      {
        SBBufferUtils.sbMove(this.fData, this.fPosition, this.fData, 0, this.fSize - this.fPosition);
        this.fSize -= this.fPosition;
      }
      else
      {
        this.fSize = 0;
      }
      this.fPosition = 0;
    }
    
    public final void flush(TElStream outputStream)
    {
      if (this.fSize != 0)
      {
        // Writes only up to fPosition, so bytes after a cursor that was moved back are not sent.
        TElNativeStreamHelper.writeBuffer(TElNativeStreamHelper.class, outputStream, this.fData, 0, this.fPosition);
        this.fPosition = 0;
        this.fSize = 0;
      }
    }
    
    public final byte getByte(TElStream inputStream, TSBBoolean res)
    {
      byte result = 0;
      byte[] localBuffer = new byte[1];
      // At the end of stored data, one byte is read from the stream and appended so it can be
      // handed back later. A failed read returns 0 and leaves size and cursor as they were.
      if ((this.fSize <= 0) || (this.fSize <= this.fPosition))
      {
    	TSBBoolean.assign(inputStream.read(localBuffer, 0, 1)==1).fpcDeepCopy(res);
        result = localBuffer[0];
        if (!TSBBoolean.assign(res))
        {
          TSBBoolean.assign(false).fpcDeepCopy(res);
          return 0;
        }
        this.fSize += 1;
        if (((this.fData != null ? this.fData.length : 0) < this.fSize))
        {
          // Grows capacity to fSize rounded up to a multiple of 8, so size 9 gives 16.
          this.setDataLen((this.fSize + 7) & (~7));
        }
        this.fData[this.fPosition] = result;
        this.fPosition += 1;
      }
      else
      {
    	TSBBoolean.assign(true).fpcDeepCopy(res);
        
        if (((this.fData != null ? this.fData.length : 0) < this.fSize))
        {
          TSBBoolean.assign(true).fpcDeepCopy(res);
        }
        
        result = this.fData[this.fPosition];
        this.fPosition += 1;
      }
      return result;
    }
    
    /**
     * Reads two little-endian words, low first, so words 0x5678 then 0x1234 give 0x12345678. The
     * low word is masked because getWide returns a signed short. If the second word fails, the two
     * bytes of the first are handed back.
     */
    public final int getLong(TElStream inputStream, TSBBoolean res)
    {
      int result = 0;
      
      result = getWide(inputStream, res);
      result = (int)(result & 0xffff);
      if (TSBBoolean.assign(res))
      {
        result |= getWide(inputStream, res)<<16;
      
        if (TSBBoolean.not(res))
        {
          returnBytes(2);
        }
      }
    
      return result;
    }
    
    public final short getWide(TElStream inputStream, TSBBoolean res)
    {
      int result = 0;
      
      result = getByte(inputStream, res);
      result = (int)(result & 0xFF);
      if (TSBBoolean.assign(res))
      {
        result |=((getByte(inputStream, res))&0xff)<<8;
        result = (int)(result & 0xFFFF);
        
        // A missing high byte moves the cursor back over the low byte, so a later read sees it
        // again.
        if (TSBBoolean.not(res))
        {
          returnByte();
        }
      }
    
      return (short)result;
    }
    
    public final void put(byte[] data, int index, int len)
    {

      // Size grows by len even when the cursor sits before fSize.
      this.fSize += len;
      
      if (((this.fData != null ? this.fData.length : 0) < this.fSize))
      {
        this.setDataLen((this.fSize + 7) & (~7));
      }
      
      SBBufferUtils.sbMove(data, index, this.fData, this.fPosition, len);
      this.fPosition += len;
    }
    
    public final void putByte(byte value)
    {

      int lValue = 0;
      
      lValue = (int)(((value)) & 0xFF);
      this.fSize += 1;
      if (((this.fData != null ? this.fData.length : 0) < this.fSize))
      {
        this.setDataLen((this.fSize + 7) & (~7));
      }
    
      this.fData[this.fPosition] = (byte)(lValue & 0xFF);
      this.fPosition += 1;
    }
    
    public final void putWordLE(short value)
    {

      int wValue = 0;
      
      wValue = (int)(value & 0xFFFF);
      this.fSize += 2;
      if (((this.fData != null ? this.fData.length : 0) < this.fSize))
      {
        this.setDataLen((this.fSize + 7) & (~7));
      }
    
      // Stores the low byte first, so 0x1234 becomes 0x34 then 0x12.
      this.fData[this.fPosition] = (byte)(value & 0xFF);
      this.fData[this.fPosition + 1] = (byte)((wValue >>> 8) & 0xFF);
      this.fPosition += 2;
    }
    
    public final void restart()
    {
      this.fPosition = 0;
    }
    
    public final void returnBytes(int count)
    {
      this.fPosition -= count;
      // Clamped at zero, so handing back more bytes than were read cannot leave a negative cursor.
      if (this.fPosition < 0)
      {
        this.fPosition = 0;
      }
    }
    
    /**
     * Takes back the last byte written by shrinking size and cursor together; it expects the
     * cursor to be at fSize.
     */
    public final byte revokeByte()
    {
      byte result = 0;
      this.fSize--;
      this.fPosition--;
      result = (byte)(this.fData[this.fPosition] & 0xFF);
      return result;
    }
    
    public final void setDataLen(int newSize)
    {
      this.fData = (byte[])ArrayHelper.resizeArray(fData,new byte[newSize], false, true);
    }
    
  public static void fpc_init_typed_consts_helper() 
  { 
  }
  static
	 {
    fpc_init_typed_consts_helper();
	 }

}
