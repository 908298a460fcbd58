/*
 * Abstract base for records stored in a little-endian binary layout on a TElStream; subclasses
 * supply loadFromStream and saveToStream and build them from the final helpers here. The helpers
 * hold no state: each one reads or writes at the stream's current position and moves it on.
 * Integers and versions are stored low byte first. Strings take three forms: a 32-bit byte count
 * followed by UTF-8 data padded to four bytes, the same layout with UTF-16LE data, and UTF-16LE
 * data ending in a zero 16-bit unit. Each read that gets fewer bytes than it asked for throws
 * EElOfficeReadError.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import java.util.Arrays;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public abstract class TElOfficeBinaryObject extends DestructibleObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public  static   void fpc_init_typed_consts_helper() {
    }

    public  abstract void loadFromStream(TElStream inputStream);

    public  abstract void saveToStream(TElStream outputStream);

    /**
     * Reads 16-bit units, low byte first, until the all-zero unit, which is consumed but not kept;
     * bytes 41 00 42 00 00 00 give "AB". A stream that ends before the terminator throws.
     */
    public final  String readUnicodeStringPtr(TElStream inputStream) {
        byte[] buffer = new byte[0];              
        int count = 2;
        String result = "";
        while (true) {
            buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[count], false, true);
            if (inputStream.read(buffer,0,count) != count)         
                throw new EElOfficeReadError(733954,"Failed to read value");
            if ((((buffer[0]) & 0xffL) == 0) && (((buffer[1]) & 0xffL) == 0))
                break;
            String[] buffer0 = new String[1];
            ArrayHelper.initStrings(buffer0, 0);
            buffer0[0] = result;
            char ch = (char) (((buffer[1]) & 0xffL) << 8 | ((buffer[0]) & 0xffL));
            ArrayHelper.concatStrings(result, new String(new char[] { ch }), buffer0);
            result = buffer0[0];
        }
        return result;
    }

    /**
     * Writes the value low byte first, so 0x1234 goes out as 34 12; getBytes32 and writeInt32
     * follow the same order for four bytes.
     */
    public final  void getBytes16(TElStream outputStream, short value) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[2], false, true);      
        buffer[0] = (byte) ((value) & 0x00ffL);
        buffer[1] = (byte) (((value) & 0xffffL) >>> 8 & 0x00ffL);      
        outputStream.write(buffer,0,2);
    }

    public final  void getBytes32(TElStream outputStream, int value) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);    
        buffer[0] = (byte) ((value) & 0x000000FF);
        buffer[1] = (byte) ((value) >>> 8 & 0x000000FF);
        buffer[2] = (byte) ((value) >>> 16 & 0x000000FF);
        buffer[3] = (byte) ((value) >>> 24 & 0x000000FF);                 
        outputStream.write(buffer,0,4);
    }

    public final  void getBytes8(TElStream outputStream, byte value) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[1], false, true);
        buffer[0] = (byte) ((value) & 0x00ffL);                    
        outputStream.write(buffer,0,1);
    }

    /**
     * Assembles four bytes low byte first; a set high bit in the fourth byte gives a negative int.
     */
    public final  int readInt32(TElStream inputStream) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);
        if (inputStream.read(buffer,0,4) != 4)
            throw new EElOfficeReadError(733954,"Failed to read value");       
        return ((buffer[1]) & 0xff) << 8 | ((buffer[0]) & 0xff) | ((buffer[2]) & 0xff) << 16 | ((buffer[3]) & 0xff) << 24;
    }

    /**
     * Each byte is widened with & 0xffL before shifting, so sign bits do not spread into the
     * higher bytes.
     */
    public final  long readInt64(TElStream inputStream) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[8], false, true);
        if (inputStream.read(buffer,0,8) != 8)
            throw new EElOfficeReadError(733954,"Failed to read value");       
        return (long)((buffer[1]) & 0xffL) << 8 | ((buffer[0]) & 0xffL) | (long)((buffer[2]) & 0xffL) << 16 | 
               (long)((buffer[3]) & 0xffL) << 24 | (long)((buffer[4]) & 0xffL) << 32 | (long)((buffer[5]) & 0xffL) << 40 | 
               (long)((buffer[6]) & 0xffL) << 48 | (long)((buffer[7]) & 0xffL) << 56;
    }

    /**
     * The result is a Java short, so stored values of 0x8000 and up come back negative; mask with
     * 0xffff to get the unsigned value.
     */
    public final  short readUInt16(TElStream inputStream) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[2], false, true);
        if (inputStream.read(buffer,0,2) != 2)
            throw new EElOfficeReadError(733954,"Failed to read value");      
        return (short) (((buffer[1]) & 0xffL) << 8 | ((buffer[0]) & 0xffL) & 0xffffL);
    }

    /**
     * Produces the same result as readInt32, so FF FF FF FF comes back as -1, not 4294967295.
     */
    public final  int readUInt32(TElStream inputStream) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);
        if (inputStream.read(buffer,0,4) != 4)
            throw new EElOfficeReadError(733954,"Failed to read value");                             
        return ((buffer[1]) & 0xff) << 8 | ((buffer[0]) & 0xff) | ((buffer[2]) & 0xff) << 16 | ((buffer[3]) & 0xff) << 24;
    }

    public final  byte readUInt8(TElStream inputStream) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[1], false, true);      
        if (inputStream.read(buffer,0,1) != 1)
            throw new EElOfficeReadError(733954,"Failed to read value");                     
        return (byte) (((buffer[0]) & 0x00ffL) & 0xffL);
    }

    /**
     * A 32-bit byte count comes before the UTF-8 data. A count of zero returns "" without reading
     * further, and a negative count throws in readLengthPrefixedBytes.
     */
    public final  String readUTF8String(TElStream inputStream) {     
        byte[] buffer = new byte[0];
        int count = readInt32(inputStream);
        if (count == 0)
            return "";
        try {
            buffer = readLengthPrefixedBytes(inputStream, count);
            String result = SBUtils.getStringUTF8(buffer,0,count);     
            // Skips to the next absolute multiple of four: if the data ends at position 9, (9 | 3)
            // + 1 = 12, which skips three bytes. This matches writeUTF8String's padding only when
            // the count prefix began on a four-byte boundary.
            if ((count & 3) > 0)
                inputStream.setPosition((inputStream.getPosition() | 3L) + 1L);
            return result;
        } finally {
            byte[][] buffer0 = new byte[1][];
            ArrayHelper.initByteArrays(buffer0,0);
            buffer0[0] = buffer;
            SBUtils.releaseArray(buffer0);
        }
    }

    /**
     * The byte count must be even, since UTF-16LE uses two bytes per unit, and an odd count throws
     * before any data is read. Zero is not special-cased: an empty array decodes to an empty
     * string.
     */
    public final  String readUnicodeString(TElStream inputStream) {
        byte[] buffer = new byte[0];
        String result;
        int count = readInt32(inputStream);
        if ((count & 1) > 0)
            throw new EElOfficeReadError(733954,"Failed to read value");                                
        try {
            buffer = readLengthPrefixedBytes(inputStream, count);
            result = SBUtils.getStringUTF16LE(buffer,0,count);
        } finally {
            byte[][] buffer0 = new byte[1][];
            ArrayHelper.initByteArrays(buffer0,0);
            buffer0[0] = buffer;
            SBUtils.releaseArray(buffer0);
        }
        // An even count leaves a remainder of 0 or 2 modulo 4, so skipping two bytes in the second
        // case restores four-byte alignment; a count of 6 skips 2.
        if ((count & 2) > 0)
            inputStream.setPosition(inputStream.getPosition() + 2);
        return result;
    }

    /**
     * Major comes from the first two bytes and Minor from the next two, each low byte first: 01 00
     * 02 00 gives 1 and 2.
     */
    public final  TSBOfficeVersion readVersion(TElStream inputStream) {     
        TSBOfficeVersion result = new TSBOfficeVersion();     
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);
        if (inputStream.read(buffer,0,4) != 4)
            throw new EElOfficeReadError(733954,"Failed to read value");                             
        result.Major = (short)(((buffer[1]) & 0xffL) << 8 | ((buffer[0]) & 0xffL) & 0xffffL);
        result.Minor = (short)(((buffer[3]) & 0xffL) << 8 | ((buffer[2]) & 0xffL) & 0xffffL);
        return result;
    }

    public final  void writeInt32(TElStream outputStream, int value) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);
        buffer[0] = (byte) ((value) & 0x000000FF);
        buffer[1] = (byte) ((value) >>> 8 & 0x000000FF);
        buffer[2] = (byte) ((value) >>> 16 & 0x000000FF);
        buffer[3] = (byte) ((value) >>> 24 & 0x000000FF);                   
        outputStream.write(buffer,0,4);
    }

    public final  void writeInt64(TElStream outputStream, long value) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[8], false, true);    
        buffer[0] = (byte) ((int)value & 0x000000FF);
        buffer[1] = (byte) ((int)(value >>> 8) & 0x000000FF);
        buffer[2] = (byte) ((int)(value >>> 16) & 0x000000FF);
        buffer[3] = (byte) ((int)(value >>> 24) & 0x000000FF);
        buffer[4] = (byte) ((int)(value >>> 32) & 0x000000FF);
        buffer[5] = (byte) ((int)(value >>> 40) & 0x000000FF);
        buffer[6] = (byte) ((int)(value >>> 48) & 0x000000FF);
        buffer[7] = (byte) ((int)(value >>> 56) & 0x000000FF);                   
        outputStream.write(buffer,0,8);
    }

    /**
     * The count written is the UTF-8 byte length, not the character count. An empty value writes
     * only a zero count, which readUTF8String turns back into "".
     */
    public final  void writeUTF8String(TElStream outputStream, String value) {
        byte[] buffer = new byte[0];
        if (!SBStrUtils.stringIsEmpty(value)) {
            try {
                buffer = SBUtils.getBytesUTF8Str(value);
                writeInt32(outputStream,(buffer != null) ? buffer.length: 0);       
                outputStream.write(buffer,0,(buffer != null) ? buffer.length: 0);       
                // Pads to a multiple of four: 5 data bytes get 4 - (5 & 3) = 3 zero bytes.
                if ((((buffer != null)? buffer.length: 0) & 3) > 0) {
                    int padSize = 4 - (((buffer != null)? buffer.length: 0) & 3);
                    // The buffer, already written, is reused for the zeros and grown to four bytes
                    // if shorter, so overwriting it does not change the output.
                    if ((buffer == null) || (buffer.length < 4))
                        buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[4], false, true);         
                    buffer[0] = 0;
                    buffer[1] = 0;
                    buffer[2] = 0;
                    buffer[3] = 0;
                    outputStream.write(buffer,0,padSize);       
                }
            } finally {
                byte[][] buffer0 = new byte[1][];
                ArrayHelper.initByteArrays(buffer0,0);
                buffer0[0] = buffer;
                SBUtils.releaseArray(buffer0);
            }
        } else
            writeInt32(outputStream,0);
    }

    /**
     * The size is twice the character count, at two bytes per UTF-16LE unit, and a null value
     * gives size 0. For "abc" it writes 6, then six data bytes and two pad bytes, twelve bytes in
     * all.
     */
    public final  void writeUnicodeString(TElStream outputStream, String value) {
        int size = ((value == null)? 0 : value.length()) << 1;
        writeInt32(outputStream,size);       
        byte[] buffer = SBUtils.getBytesUTF16LEStr(value);
        try {
            outputStream.write(buffer,0,size);                
        } finally {
            byte[][] buffer0 = new byte[1][];
            ArrayHelper.initByteArrays(buffer0,0);
            buffer0[0] = buffer;
            SBUtils.releaseArray(buffer0);
        }
        if ((size & 2) > 0)
            getBytes16(outputStream, (short) 0);    
    }

    /**
     * Writes the UTF-16LE bytes and then a zero unit for readUnicodeStringPtr to stop at. A value
     * that holds U+0000 reads back cut off at that character.
     */
    public final  void writeUnicodeStringPtr(TElStream outputStream, String value) {
        byte[] buffer = SBUtils.getBytesUTF16LEStr(value);
        try {
            outputStream.write(buffer,0,(buffer != null)? buffer.length: 0);                
        } finally {
            byte[][] buffer0 = new byte[1][];
            ArrayHelper.initByteArrays(buffer0,0);
            buffer0[0] = buffer;
            SBUtils.releaseArray(buffer0);
        }
        getBytes16(outputStream, (short) 0);     
    }

    /**
     * Reads exactly count bytes; the caller has already read the length, and a negative count
     * throws. The buffer starts at no more than 65536 bytes and doubles as data arrives, capped at
     * count, so a large declared count is not allocated in full before the stream supplies that
     * much data.
     */
    protected byte[] readLengthPrefixedBytes(TElStream inputStream, int count) {
        if (count < 0)
            throw new EElOfficeReadError(733954,"Failed to read value");
        byte[] result = new byte[Math.min(count, 65536)];
        int offset = 0;
        while (offset < count) {
            if (offset == result.length)
                result = Arrays.copyOf(result, (int) Math.min((long) count, (long) result.length << 1));
            int chunk = result.length - offset;
            // Each read must fill all the free space; a short read throws rather than returning
            // partial data.
            if (inputStream.read(result, offset, chunk) != chunk)
                throw new EElOfficeReadError(733954,"Failed to read value");
            offset += chunk;
        }
        return result;
    }

    /**
     * Mirror of readVersion: the Major low and high bytes, then the Minor low and high bytes.
     */
    public final  void writeVersion(TElStream outputStream, TSBOfficeVersion version) {
        byte[] buffer = (byte []) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);    
        buffer[0] = (byte) ((version.Major) & 0x00ffL);
        buffer[1] = (byte) (((version.Major) & 0xffffL) >>> 8 & 0x00ffL);   
        buffer[2] = (byte) ((version.Minor) & 0x00ffL);
        buffer[3] = (byte) (((version.Minor) & 0xffffL) >>> 8 & 0x00ffL);         
        outputStream.write(buffer,0,4);
    }
}
