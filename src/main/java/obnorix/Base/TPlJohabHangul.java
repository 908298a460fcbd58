/*
 * Converts between Unicode Hangul (precomposed syllables plus initial, medial and final jamo) and
 * the two-byte Johab code. Both decoders, one reading from a stream and one from a byte array,
 * subtract 0x8440 from the byte pair and split the result into three 5-bit fields (initial in bits
 * 10-14, medial in bits 5-9, final in bits 0-4), remap the medial and final fields, and build
 * either a jamo or a syllable from them. convertFromUCS reverses the same mapping and writes the
 * two bytes into the shared buffer. All three methods share getBuffer().
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlJohabHangul extends TPlCharset
{
    @Override
    public boolean canConvert(int code)
    {
        boolean result;
        // In hex the ranges are U+AC00..U+D7A3, U+1100..U+1112, U+1160..U+1175 and U+11A8..U+11C2,
        // matching the ranges convertFromUCS accepts.
        result = ((code >= 44032) && (code <= 55203)) ||   // syllables
                ((code >= 4352) && (code <= 4370)) ||      // initial jamo
                ((code >= 4448) && (code <= 4469)) ||      // medial jamo
                ((code >= 4520) && (code <= 4546));        // final jamo
        return result;
    }

    @Override
    public String getClassNameStr() {
        return "TPlJohabHangul";
    }

    @Override
    public int convertToUCS(final TElStream inputStream, int [] charBytes_us)
    {
        int result = 0,
            c1,
            c2,
            withIndex,
            v1;

        TSBBoolean valid = new TSBBoolean();
        charBytes_us[0] = 0x00;
        // valid starts false and is set by getByte, which reports whether a byte was actually
        // read.
        TSBBoolean.assign(false).fpcDeepCopy(valid);

        c1 = ((int) getBuffer().getByte(inputStream, valid)) & 0x00FF;

        // Returning 0 with charBytes_us[0] still 0 tells the caller no character was produced.
        if (!TSBBoolean.assign(valid))
            return result;   // nothing was read, so nothing is handed back
        else
            c2 = ((int) getBuffer().getByte(inputStream, valid)) & 0x00FF;

        // Remembers whether the second read succeeded, because valid is reused below for the range
        // test.
        boolean readOk = TSBBoolean.assign(valid);
        if (!TSBBoolean.assign(valid))   // read failed
            getBuffer().returnByte();
        else {
            // Lead byte must be 0x84..0xD3 and trail byte 0x40..0xFD.
            TSBBoolean.assign((c1 >= 132) && (c1 <= 211) && // High Byte Range
                (c2 >= 64) && (c2 <= 253)).fpcDeepCopy(valid); // Low Byte Range
        }

        if (!TSBBoolean.assign(valid)) {
            if (readOk)
                getBuffer().returnBytes(2);
        } else {
            // Because the trail byte is at least 0x40 there is no borrow, so this equals the
            // 16-bit pair minus 0x8440; bytes 0x88 0x61 give 1057.
            c2 = ((c1 - 132) << 8) | (c2 - 64); // Zero Base Instance Index

            v1 = (c2 & (0x001F << 5)) >>> 5;
            // Raw medial values whose low three bits are 6 or 7 map to 0, the rest pack 6 per
            // group of 8; raw 1 gives 1, raw 9 gives 7, raw 17 gives 13.
            v1 = (v1 % 8 >= 6) ?
                0 : (v1 % 8) + ((v1 >>> 3) * 6);

            withIndex = c2 & 0x001F;
            // Raw final 0 and 18 both give 0, 1..17 shift down by one and 19 and above by two; raw
            // 1 gives 0 (no final), raw 2 gives 1.
            withIndex = (withIndex == 0x00)
                ? 0
                : (withIndex == 18)
                ? 0
                : (withIndex <= 17)
                ? withIndex - 1
                : withIndex - 2;

            c2 = (c2 & (0x001F << 10)) >>> 10;

            // An all-zero triple, an initial above 19, a medial above 21 or a final above 27
            // yields U+FFFD.
            if (((c2 != 0) || (v1 != 0) || (withIndex != 0)) &&
                (c2 <= 19) && (v1 <= 21) && (withIndex <= 27)) // Bound Checks
            {
                // With no initial and no medial the final alone maps to a final jamo; with only
                // one of initial or medial present, a lone jamo; otherwise a syllable. For 1057
                // the fields are 1, 1, 0, giving 0xAC00 + 0 = U+AC00.
                if ((c2 == 0) && (v1 == 0))
                    charBytes_us[0] = 0x11A7 + withIndex;
                else if (c2 == 0)
                    charBytes_us[0] = 0x1161 + v1 - 1;
                else if (v1 == 0)
                    charBytes_us[0] = 0x1100 + c2 - 1;
                else
                    charBytes_us[0] = 0xAC00 + ((c2 - 1) * 21 + (v1 - 1)) * 28 + withIndex;
            }
            else
                charBytes_us[0] = 0xFFFD;

            // Two bytes count as consumed even when the value became U+FFFD.
            result = 2;
        }

        return result;
    }

    @Override
    public int convertBufferToUCS(final byte[] buffer, int offset, int count, boolean flush, int c2,
            int[] charBytes_us) {

        int current = 0,
                v1 = 0;
        charBytes_us[0] = 0x00;

        // Fewer than two bytes yields U+FFFD while returning 0, so nothing is consumed.
        if (count <= 1)
        {
            charBytes_us[0] = 0xFFFD;
            return current;
        }

        // The incoming c2 value is overwritten here and used only as scratch.
        c2 = ((int)buffer[offset]) & 0x00FF;
        int v2 = ((int)buffer[offset + 1]) & 0x00FF;

        // Out-of-range bytes give U+FFFD with 0 consumed, unlike convertToUCS, which leaves the
        // output at 0 in that case.
        if ((c2 < 132) || (c2 > 211) ||      // High Byte Range
                (v2 < 64) || (v2 > 253)) // Low Byte Range
                {
            charBytes_us[0] = 0xFFFD;
        } else {
            c2 = ((c2 - 132) << 8) | (v2 - 64); // Zero Base Instance Index

            v1 = (c2 & (0x001F << 5)) >>> 5;
            v1 = (v1 % 8 >= 6) ?
                0 : (v1 % 8) + ((v1 >>> 3) * 6);

            int v1_prev = c2 & 0x001F;
            v1_prev =
                (v1_prev == 0x00) ?
                    0 : (v1_prev == 18) ?
                        0 : (v1_prev <= 17) ? v1_prev - 1 : v1_prev - 2;

            c2 = (c2 & (0x001F << 10)) >>> 10;

            // The same field checks and jamo or syllable choice as convertToUCS, with v1 reused to
            // hold the final code point.
            if (((c2 != 0) || (v1 != 0) || (v1_prev != 0)) // Zero Check
                    && (c2 <= 19) && (v1 <= 21) && (v1_prev <= 27)) // Bound Check
            {    // v1_prev contains the third instance, v1 contains medial, c2 contains beginning,
                // use to calculate v1
                if ((c2 == 0) && (v1 == 0))
                    v1 = 0x11A7 + v1_prev;
                else if (c2 == 0)
                    v1 = 0x1161 + v1 - 1;
                else if (v1 == 0)
                    v1 = 0x1100 + c2 - 1;
                else {
                    v1 = 0xAC00
                            + ((c2 - 1) * 21 + (v1 - 1)) * 28
                            + v1_prev;
                }

                charBytes_us[0] = v1;
            } else
                charBytes_us[0] = 0xFFFD;

            // Reached whether or not the bounds check passed, so an invalid triple still consumes
            // both bytes.
            current = 2;
        }

        return current;
    }

    @Override
    public int convertFromUCS(int word_us)
    {
        int result;
        result = 2;
        byte[] bytes_f = (byte[]) ArrayHelper.setLength(new byte[0], new byte[2], false, true);
        int v3, v1, c2;

        // Syllable index = code - 0xAC00 splits into final = index mod 28, medial = (index / 28)
        // mod 21 + 1, initial = index / 588 + 1; U+AC00 gives 1, 1, 0.
        if ((word_us >= 44032) && (word_us <= 55203)) /* Word Range */ {
            int value = ((word_us - 0xAC00) / 28);

            v3 = (word_us - 0xAC00) % 28;
            v1 = ((value % 21) + 1);
            c2 = ((value / 21) + 1);
        }
        else if ((word_us >= 4352) && (word_us <= 4370))
        {
            // Lone jamo use one-based field values, so U+1100 gives initial 1 with medial and
            // final 0.
            c2 = word_us - 4351;
            v1 = 0;
            v3 = 0;
        } else if ((word_us >= 4448) && (word_us <= 4469))
        {
            // Subtracting 4448 makes U+1161 medial 1; U+1160 gives 0 here.
            v1 = word_us - 4448;
            c2 = 0;
            v3 = 0;
        } else if ((word_us >= 4520) && (word_us <= 4546))
        {
            // U+11A8 becomes final 1, which encodes below as 2 and decodes back to U+11A7 + 1.
            v3 = word_us - 4519;
            c2 = 0;
            v1 = 0;
        } else
            return -1;

        word_us = c2;
        // Inverse of the decoder's medial remap: 6 values per group of 8, so medial 7 becomes raw
        // 9.
        word_us = (word_us << 5) | ((v1 / 6 << 3) + (v1 % 6));
        // Final 0..16 is stored plus one and 17 and above plus two, skipping raw 18; no final (0)
        // becomes raw 1.
        word_us = ((word_us << 5) | ((v3 <= 16) ? (v3 + 1) : (v3 + 2)));
        // For U+AC00 the packed value 1057 plus 0x8440 gives 0x8861.
        word_us += 0x8440;
        int uh = (word_us & 0xFF);
        int lh = ((word_us & 0xFFFF) >>> 8);

        // The high byte is written first, so U+AC00 goes out as 0x88 then 0x61.
        bytes_f[0] = (byte)lh;
        bytes_f[1] = (byte)uh;
        // Output is appended to the shared buffer rather than returned; the return value is just
        // the byte count, 2.
        getBuffer().put(bytes_f, 0, 2);
        return result;
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(Object whichObject, String methodName, Class[] parameterTypes)
        {
            super(whichObject, methodName, parameterTypes);
        }

        public CreateInvoker(MethodRecord methodRecord)
        {
            super(methodRecord);
        }

        public CreateInvoker()
        {
        }

        public final TPlJohabHangul invoke()
        {
            return (TPlJohabHangul) invokeObjectFunc(new Object[0]);
        }




    }

    public static TPlJohabHangul create(Class cls)
    {
        VirtualClassMethodInvoker _invoker2;
        CreateInvoker _invoker;
        _invoker = new CreateInvoker();
        _invoker2 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        _invoker2.fpcDeepCopy(_invoker);
        return _invoker.invoke();
    }


    public static TPlJohabHangul  create__fpcvirtualclassmethod__(
            Class cls /* unused */)
    {
        TPlJohabHangul  result;
        result = new TPlJohabHangul();
        return result;
    }







    public static boolean allowSerializationData(Class cls)
    {
        boolean result;
        result = TPlCharset.allowSerializationData(cls);
        return result;
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(
            Class cls)
    {
        boolean result;
        result = TPlCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
        return result;
    }



    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    } 
}
