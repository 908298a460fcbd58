/*
 * Decodes and encodes CNS 11643 as a mixed charset of eight plane charsets, where one lead byte
 * picks the plane and the plane charset handles the rest. Both decode paths turn the lead byte
 * into a plane index, map the F plane to slot 7 of FCharsets and delegate. Encoding tries the
 * planes in order and writes the lead byte of the first plane that can convert the character.
 * getCharsetClass serves the plane classes from the static charsetClasses array, whose eight
 * entries match getCharsetsCount.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCNS_11643 extends TPlMixedCharset {
    static Class<? extends TPlCharset>[] charsetClasses = new Class[] {
        (Class<? extends TPlCharset>) TPlCNS_11643_1.class,
        (Class<? extends TPlCharset>) TPlCNS_11643_2.class,
        (Class<? extends TPlCharset>) TPlCNS_11643_3.class,
        (Class<? extends TPlCharset>) TPlCNS_11643_4.class,
        (Class<? extends TPlCharset>) TPlCNS_11643_5.class,
        (Class<? extends TPlCharset>) TPlCNS_11643_6.class,
        (Class<? extends TPlCharset>) TPlCNS_11643_7.class,
        (Class<? extends TPlCharset>) TPlCNS_11643_F.class
    };

    public static boolean allowSerializationData(Class units) {
        return TPlMixedCharset.allowSerializationData(units);
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class units) {
        return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(units);
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object invokeHost, String methodName, Class[] parameterTypes) {
            super(invokeHost, methodName, parameterTypes);
        }

        public CreateInvoker() { }

        public final TPlCNS_11643 invoke() {
            return (TPlCNS_11643) invokeObjectFunc(new Object[0]);
        }
    }


    public static TPlCNS_11643 create(Class classRef) {
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker virtInvoker = new CreateInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        virtInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TPlCNS_11643 create__fpcvirtualclassmethod__(Class classRef) {
        TPlCNS_11643 result = new TPlCNS_11643();
        return result;
    }

    public static void initTypedConsts() {
    }


    @Override
    public int convertBufferToUCS(byte[] buf, int pos, int len, boolean firstChunk, int flags, int[] ucs) {
        int result = 0;
        ucs[0] = 0;
        if (len <= 0) {
            ucs[0] = 65533;
        } else {
            // lead bytes 0xA1..0xA7 select planes 1-7, 0xAF selects the F plane
            int plane = (buf[pos] & 0xff) - 161;
            // The unsigned comparison also rejects lead bytes below 161, because their negative
            // plane compares as a huge value; only planes 0..6 and 14 pass. Example: 0xA3 (163)
            // gives plane 2 and slot 2, 0xAF (175) gives 14 and slot 7, and 0x41 gives -96 and
            // yields 65533 (U+FFFD).
            if (Integer.compareUnsigned(plane, 7) >= 0 && plane != 14) {
                ucs[0] = 65533;
            } else {
                int index = plane & 0xff;
                TPlCharset charset = FCharsets[index > 7 ? 7 : index];
                int[] rtx1 = new int[1];
                // The plane charset reads from the byte after the lead byte. A positive count is
                // raised by one to include the lead byte, while zero or negative results pass
                // through.
                result = charset.convertBufferToUCS(buf, pos + 1, len - 1, firstChunk, flags, rtx1);
                ucs[0] = rtx1[0];
                if (result <= 0) {
                    result = result;
                } else {
                    ++result;
                }
            }
        }

        return result;
    }

    @Override
    public int convertFromUCS(int ch) {
        int result = 0;
        // copyArray yields a one-byte array to hold the lead byte.
        byte[] data = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[1], false, true);
        for (int i = 0; i < FCount; ++i) {
            if (!FCharsets[i].canConvert(ch)) {
                continue;
            }

            // Planes 0..6 get lead bytes 161..167 and slot 7 gets 175; for example, i = 3 writes
            // 164. The lead byte goes to the buffer before the plane charset's value is taken. If
            // no plane can convert ch, nothing is written and 0 is returned.
            if (i >= 7) {
                data[0] = (byte) 175;
            } else {
                data[0] = (byte) (161 + i);
            }

            getBuffer().put(data, 0, 1);
            result = FCharsets[i].convertFromUCS(ch);
            break;
        }

        return result;
    }

    @Override
    public int convertToUCS(TElStream instream, int[] ucs) {
        TSBBoolean eof = new TSBBoolean();
        int result = 0;
        ucs[0] = 0;
        TSBBoolean.assign(false).fpcDeepCopy(eof);
        int plane = (getBuffer().getByte(instream, eof) & 0xff) - 161;
        // Uses the same plane check as the buffer path; a rejected byte is handed back with
        // returnByte so it can be read again.
        if (Integer.compareUnsigned(plane, 7) >= 0 && plane != 14) {
            getBuffer().returnByte();
            ucs[0] = 65533;
        } else {
            int index = plane & 0xff;
            TPlCharset charset = FCharsets[index > 7 ? 7 : index];
            int[] rtx1 = new int[1];
            result = charset.convertToUCS(instream, rtx1);
            ucs[0] = rtx1[0];
            if (result != 0) {
                return result;
            }

            // A zero result from the plane charset also hands the lead byte back to the buffer;
            // nonzero results are returned unchanged.
            getBuffer().returnByte();
        }

        return result;
    }

    @Override
    public Class getCharsetClass(int index) {
        return charsetClasses[index];
    }

    @Override
    public int getCharsetShift(int index) {
        // Every plane reports a shift of 128.
        return 128;
    }

    @Override
    public int getCharsetsCount() {
        return 8;
    }

    @Override
    public String getClassNameStr() {
        return "";
    }


    static {
        initTypedConsts();
    }
}
