/*
 * Holds a byte sequence in the public Data array and offers static conversions (assign) between it
 * and String, char, byte and byte[], plus joining (plus) of a constant with another constant, a
 * String, a byte or a byte[]. Four of the mixed plus overloads turn the other operand into a
 * constant with assign and hand both to plus(TByteArrayConst, TByteArrayConst), which does the
 * copying; plus with a single byte copies by itself. Chars are stored as their low 8 bits only.
 * fpcDeepCopy gives the destination the same array object, so writes through the set methods show
 * in both.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TByteArrayConst extends Copyable {

    public byte[] Data;

    /**
     * Builds the String from the chars SBUtils.byteArrayToCharArray makes of the bytes; temp only
     * shares _from's array and is not written to.
     */
    public static String assign(TByteArrayConst _from) {
        TByteArrayConst temp = new TByteArrayConst();
       _from.fpcDeepCopy(temp);
        return new String(SBUtils.byteArrayToCharArray(temp.Data));
    }

    public static TByteArrayConst plus(String _from1, TByteArrayConst _from2) {
        TByteArrayConst temp1 = new TByteArrayConst();
        TByteArrayConst result = new TByteArrayConst();
        // assign(String) cuts each char to its low byte before the two constants are joined.
        assign(_from1).fpcDeepCopy(temp1);
        plus(temp1, _from2).fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies only the array reference: dest.Data and Data become the same array, so a later
     * set_Byte through either is seen by both.
     */
    @Override
    public final void fpcDeepCopy(Copyable dest) {
        ((TByteArrayConst)dest).Data = Data;
    }

    public static TByteArrayConst assign(byte _from) {
        TByteArrayConst result = new TByteArrayConst();
        result.Data = SBBufferUtils.newByteArray(1);
        result.Data[0] = (byte) (_from & 0xFF);
        return result;
    }

    /**
     * Appends one byte: a first of length 3 gives __len 3 and a 4-byte result, the loop copies
     * indexes 0 to 2 after __len drops to 2, and second lands at __len+1 = 3; an empty first skips
     * the loop and second goes to index 0.
     */
    public static TByteArrayConst plus(TByteArrayConst first, byte second) {
        TByteArrayConst result = new TByteArrayConst();
        int __len = 0;
        int i = 0;
        int __from = 0;
        __from = second & 0xFF;
        // length() counts null Data as 0, so a constant with no array yields a one-byte result.
        __len = first.length();
        result.Data = (byte[]) ArrayHelper.resizeArray(result.Data, new byte[__len+1], false, true);
        {
            // __len now holds the last index to copy, which is why the appended byte is written at
            // __len+1.
            __len = __len - 1;
            if (__len >=0) {
                i = -1;
                do {
                    i = i + 1;
                    result.Data[i] = (byte) (first.Data[i] & 0xFF);
                } while (__len > i);
            }
        }
        result.Data[__len+1] = (byte) __from;
        return result;
    }

    /**
     * Keeps only the low 8 bits of the char, so 0x141 is stored as 0x41.
     */
    public static TByteArrayConst assign(char _from) {
        TByteArrayConst result = new TByteArrayConst();
        result.Data = SBBufferUtils.newByteArray(1);
        result.Data[0] = (byte) (_from & 0xFF);
        return result;
    }

    public static TByteArrayConst plus(TByteArrayConst first, String second) {
        TByteArrayConst result = new TByteArrayConst();
        TByteArrayConst __stringToTBAC = new TByteArrayConst();
        assign(second).fpcDeepCopy(__stringToTBAC);
        plus(first, __stringToTBAC).fpcDeepCopy(result);
        return result;
    }

    public static TByteArrayConst assign(String _from) {
        TByteArrayConst result = new TByteArrayConst();
        int i = 0;
        int __len = 0;
        int __from = 0;
        // Null and empty strings both give a zero-length array rather than null Data.
        if ((_from == null || _from.length() <= 0)) {
            result.Data = new byte[0];
        } else {
            __len = 0;
            if (_from != null) {
                __len = _from.length();
            }
            result.Data = (byte[]) ArrayHelper.resizeArray(result.Data, new byte[__len], false, true);
            {
                // Fills from the end: for "AB", i starts at 2 and writes index 1 and then index 0.
                i = __len;
                if (i - 1 >= 0) {
                    do {
                        i = i - 1;
                        __from = _from.charAt(i) & 0xFF;
                        result.Data[i] = (byte) __from;
                    } while (i > 0);
                }
            }
        }
        return result;
    }

    public static TByteArrayConst plus(TByteArrayConst first, TByteArrayConst second) {
        TByteArrayConst result = new TByteArrayConst();
        int firstLength = 0;
        int secondLength = 0;
        int i = 0;
        // When both sides are empty this array is returned as is and no resize happens.
        result.Data = SBUtils.emptyArray();
        firstLength = 0;
        // Null Data on either side counts as length 0, so a constant without an array joins like
        // an empty one.
        if (first.Data != null) {
            firstLength = first.Data.length;
        }
        secondLength = 0;
        if (second.Data != null) {
            secondLength = second.Data.length;
        }
        if ((secondLength > 0 || firstLength > 0)) {
            // Lengths 2 and 3 give a 5-byte array, with first at indexes 0 to 1 and second at 2 to
            // 4.
            result.Data = (byte[]) ArrayHelper.resizeArray(result.Data, new byte[firstLength+secondLength], false, true);
            if (firstLength > 0) {
                {
                    i = firstLength - 1;
                    if (i >= 0) {
                        i = -1;
                        do {
                            i = i + 1;
                            result.Data[i] = (byte) (first.Data[i] & 0xFF);
                        } while (i < firstLength - 1);
                    }
                }
            }
            if (secondLength > 0) {
                {
                    i = secondLength - 1;
                    if (i >= 0) {
                        i = -1;
                        do {
                            i = i + 1;
                            // second's bytes are placed after all of first's, starting at offset
                            // firstLength.
                            result.Data[firstLength + i] = (byte) (second.Data[i] & 0xFF);
                        } while (i < secondLength - 1);
                    }
                }
            }
        }
        return result;
    }

    public static TByteArrayConst assign(byte[] _from) {
        TByteArrayConst result = new TByteArrayConst();
        result.Data = SBBufferUtils.cloneArray(_from);
        return result;
    }

    public static TByteArrayConst plus(TByteArrayConst first, byte[] second) {
        TByteArrayConst result = new TByteArrayConst();
        TByteArrayConst __arrayToTBAC = new TByteArrayConst();
        assign(second).fpcDeepCopy(__arrayToTBAC);
        plus(first, __arrayToTBAC).fpcDeepCopy(result);
        return result;
    }

    /** The bytes of a constant, as assign_2 gives them. */
    public static byte[] toByteArray(TByteArrayConst _from) {
        return assign_2(_from);
    }

    /**
     * Clones the bytes with SBBufferUtils.cloneArray when Data is non-empty and returns
     * SBUtils.emptyArray() when Data is null or empty.
     */
    public static byte[] assign_2(TByteArrayConst _from) {
        byte[] result = null;
        TByteArrayConst temp = new TByteArrayConst();
       _from.fpcDeepCopy(temp);
        if ((temp.Data != null && temp.Data.length != 0)) {
            result = SBBufferUtils.cloneArray(temp.Data);
        } else {
            result = SBUtils.emptyArray();
        }
        return result;
    }

    public static TByteArrayConst plus(byte[] first, TByteArrayConst second) {
        TByteArrayConst result = new TByteArrayConst();
        TByteArrayConst __arrayToTBAC = new TByteArrayConst();
        assign(first).fpcDeepCopy(__arrayToTBAC);
        plus(__arrayToTBAC, second).fpcDeepCopy(result);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Initializes variables in record.
     */
    public final void fpcInitializeRec() {
        // Without this, a new instance has null Data: length() and plus treat that as empty, but
        // the get and set methods throw NullPointerException.
        this.Data = new byte[0];
    }

    /**
     * index must lie in 0..length()-1, or ArrayIndexOutOfBoundsException is thrown.
     */
    public final byte get_AnsiChar(int index) {
        return (byte) (Data[index] & 0xFF);
    }

    public final byte get_Byte(int index) {
        return (byte) (Data[index] & 0xFF);
    }

    /**
     * The mask widens the byte as unsigned, so a stored 0xFF comes back as char 255 rather than a
     * negative value.
     */
    public final char get_Char(int index) {
        return (char) (Data[index] & 0xFF);
    }

    public final void set_AnsiChar(int index,  byte value) {
        Data[index] = (byte) (value & 0xFF);
    }

    public final void set_Byte(int index,  byte value) {
        Data[index] = (byte) (value & 0xFF);
    }

    /**
     * Only the low 8 bits of value are stored; higher bits are lost.
     */
    public final void set_Char(int index,  char value) {
        Data[index] = (byte) (value & 0xFF);
    }

    /**
     * The plural get and set forms only delegate to the matching get_ and set_ methods and keep
     * the same index rules.
     */
    public final byte getAnsiChars(int index) {
        return get_AnsiChar(index);
    }

    public final byte getBytes(int index) {
        return get_Byte(index);
    }

    public final char getChars(int index) {
        return get_Char(index);
    }

    public final int length() {
        return (Data != null ? Data.length : 0);
    }

    public final void setAnsiChars(int index,  byte value) {
        set_AnsiChar(index, value);
    }

    public final void setBytes(int index,  byte value) {
        set_Byte(index, value);
    }

    public final void setChars(int index,  char value) {
        set_Char(index, value);
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
