/*
 * Encodes and decodes UTF-16 from byte buffers, from a stream and from single chars, handling
 * surrogate pairs and byte order marks. The shared fByteOrderBE flag chooses the byte order used
 * when reading. A byte order mark updates that flag and is reported as 0xFFFF, with its two bytes
 * consumed. Output goes through writeChar, which writes little-endian words, so subclasses change
 * the output order by overriding writeChar.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlUTF16 extends TPlCustomUTF {
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord r) { super(r); }
        public CreateInvoker(Object target, String methodName, Class[] args) { super(target, methodName, args); }
        public CreateInvoker() { super(); }

        public final TPlUTF16 invoke() {
            return (TPlUTF16) invokeObjectFunc(new Object[]{});
        }
    }


    @Override
    public String getAliases() {
        return "utf-16,,utf-16LE,unicode,iso-10646-utf-16,utf16,1200";
    }
    @Override
    public String getClassNameStr() {
        return "TPlUTF16";
    }
    @Override
    public String getDescription() {
        return "Unicode (UTF-16)";
    }
    @Override
    public int convertBufferToUCS(byte[] buffer, int index, int length, boolean extraBytes, int in__flags, int[] out__ucs) {
        int result = 0;
        int usc1 = 0;
        int usc2 = 0;

        out__ucs[0] = 0;
        // Fewer than two bytes: nothing is consumed (result 0) and 0xFFFD is reported.
        if (length <= 1) {
            out__ucs[0] = 0xFFFD;
            return result;
        }
        if (fByteOrderBE == false) out__ucs[0] = (((int) buffer[index]) & 0xFF) | ((((int) buffer[index + 1]) & 0xFF) << 8);
        else out__ucs[0] = (((int) buffer[index + 1]) & 0xFF) | ((((int) buffer[index]) & 0xFF) << 8);
        // 0xFEFF is a mark in the current order. 0xFFFE means the data is in the other order, so
        // the flag flips for later calls.
        if (out__ucs[0] == 0xFEFF) {
            out__ucs[0] = 0xFFFF;
        }
        else if (out__ucs[0] == 0xFFFE) {
            if (fByteOrderBE == false) fByteOrderBE = true;
            else fByteOrderBE = false;
            out__ucs[0] = 0xFFFF;
        }
        else if ((out__ucs[0] & 0xFC00) == 0xD800) {
            if (length <= 3) {
                out__ucs[0] = 0xFFFD;
                return result;
            }
            if (fByteOrderBE == false) usc2 = (((int) buffer[index + 2]) & 0xFF) | ((((int) buffer[index + 3]) & 0xFF) << 8);
            else usc2 = (((int) buffer[index + 3]) & 0xFF) | ((((int) buffer[index + 2]) & 0xFF) << 8);
            if ((usc2 & 0xFC00) == 0xDC00) {
                usc1 = out__ucs[0] & 0x03FF;
                usc2 = usc2 & 0x03FF;
                // + binds before |, but the sum has its low 10 bits clear, so | acts as addition.
                // For example, D83D DE00 gives 0x10000 + (0x3D << 10) | 0x200 = 0x1F600.
                out__ucs[0] = 0x10000 + (usc1 << 10) | usc2;
                return 4;
            }
            // A lead surrogate not followed by a trail surrogate: only the lead's two bytes are
            // consumed and 0xFFFF is reported.
            out__ucs[0] = 0xFFFF;
            return 2;
        }
        return 2;
    }
    @Override
    public int convertFromUCS(int ucs) {
        int c = 0;
        int hi = 0;
        int lo = 0;

        // unsigned comparison: only code points below 0x10000 fit in a single unit
        if (Integer.compareUnsigned(ucs, 0x10000) < 0) {
            writeChar((short) (ucs & 0xffff));
            return 2;
        }
        // Example: U+1F600 gives c 0xF600, hi 0xD83D and lo 0xDE00.
        c = ucs - 0x10000;
        hi = 0xD800 + (c >>> 10 & 0x03FF); writeChar((short) (hi & 0xffff));
        lo = 0xDC00 + (c & 0x03FF); writeChar((short) (lo & 0xffff));
        return 4;
    }
    @Override
    public int convertToUCS(TElStream stream, int[] out__ucs) {
        int result = 0;
        int usc2 = 0;
        TSBBoolean endOfStream = new TSBBoolean();

        out__ucs[0] = 0;
        TSBBoolean.assign(false).fpcDeepCopy(endOfStream);
        // When getWide leaves the flag false, 0xFFFD is reported and the result stays 0.
        out__ucs[0] = getBuffer().getWide(stream, endOfStream) & 0xffff;
        if ((TSBBoolean.assign(endOfStream)) == false) {
            out__ucs[0] = 0xFFFD;
            return result;
        }
        // In the stream path a mark sets the order outright instead of toggling it, so 0xFEFF
        // means little-endian and 0xFFFE means big-endian.
        if (out__ucs[0] == 0xFEFF) {
            fByteOrderBE = false;
            out__ucs[0] = 0xFFFF;
            return 2;
        }
        if (out__ucs[0] == 0xFFFE) {
            fByteOrderBE = true;
            out__ucs[0] = 0xFFFF;
            return 2;
        }
        // The word is byte-swapped when big-endian order is in force, before the surrogate test.
        if (fByteOrderBE == true) out__ucs[0] = (SBChSConv.swapWord((short) (out__ucs[0] & 0xffff)) & 0xffff);
        if ((out__ucs[0] & 0xFC00) == 0xD800) {
            usc2 = getBuffer().getWide(stream, endOfStream) & 0xffff;
            if ((TSBBoolean.assign(endOfStream)) == false) {
                // Gives two bytes back to the buffer before reporting 0xFFFD with result 0.
                getBuffer().returnBytes(2);
                out__ucs[0] = 0xFFFD;
                return result;
            }
            if (fByteOrderBE == true) usc2 = (SBChSConv.swapWord((short) (usc2 & 0xffff)) & 0xffff);
            if ((usc2 & 0xFC00) == 0xDC00) {
                out__ucs[0] = 0x10000 + ((out__ucs[0] & 0x03FF) << 10) | (usc2 & 0x03FF);
                return 4;
            }
            out__ucs[0] = 0xFFFF;
            // The second word is not a trail surrogate, so its two bytes go back to the buffer to
            // be read as the next character; only the lead is consumed.
            getBuffer().returnBytes(2);
        }
        return 2;
    }
    public final int convertWideCharToUCS(char ch, int[] out__ucs) {
        int result = 0;
        char lch = 0;

        out__ucs[0] = 0;
        lch = ch;
        out__ucs[0] = lch;
        // Marks set the order outright, as in convertToUCS, and are reported as 0xFFFF.
        if (ch == 0xFEFF) {
            fByteOrderBE = false;
            out__ucs[0] = 0xFFFF;
            return 2;
        }
        if (ch == 0xFFFE) {
            fByteOrderBE = true;
            out__ucs[0] = 0xFFFF;
            return 2;
        }
        if (fByteOrderBE == true) out__ucs[0] = (SBChSConv.swapWord((short) (lch & 0xffff)) & 0xffff);
        // A lone char cannot complete a surrogate pair, so a lead surrogate yields 0xFFFD with
        // result 0.
        if ((out__ucs[0] & 0xFC00) == 0xD800) {
            out__ucs[0] = 0xFFFD;
            return result;
        }
        return 2;
    }
    /**
     * Words go out least-significant byte first, through putWordLE.
     */
    public void writeChar(short ch) {
        getBuffer().putWordLE(ch);
    }
    @Override
    public int writeFileHeader() {
        // (short) -257 is 0xFEFF; written little-endian it produces the bytes FF FE.
        writeChar((short) -257);
        return 2;
    }


    public static void fpc_init_typed_consts_helper() {}

    static {
        

        fpc_init_typed_consts_helper();
    }

    public static boolean allowSerializationData(Class class_) {
        return TPlCustomUTF.allowSerializationData(class_);
    }
    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class class_) {
        return TPlCustomUTF.allowSerializationData__fpcvirtualclassmethod__(class_);
    }

    static public TPlUTF16 create(Class class_) {
        CreateInvoker invoker;
        CreateInvoker auxInvoker;
        
        invoker = new CreateInvoker();
        auxInvoker = new CreateInvoker(class_, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        auxInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    static public TPlUTF16 create__fpcvirtualclassmethod__(Class self) {
        return new TPlUTF16();
    }
}
