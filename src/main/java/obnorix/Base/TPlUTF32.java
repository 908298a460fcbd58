/*
 * Encodes and decodes UTF-32 code points as four-byte units, from byte buffers and from a stream,
 * with the byte order held in fByteOrderBE. A byte order mark is reported as 0xFFFF and updates
 * the order. writeChar always emits the least-significant byte first, so both the output and the
 * header from writeFileHeader are little-endian.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlUTF32 extends TPlCustomUTF {
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord r) { super(r); }
        public CreateInvoker(Object target, String methodName, Class[] args) { super(target, methodName, args); }
        public CreateInvoker() { super(); }

        public final TPlUTF32 invoke() {
            return (TPlUTF32) invokeObjectFunc(new Object[]{});
        }
    }


    @Override
    public String getAliases() {
        return "utf-32,utf-32LE,utf32";
    }
    @Override
    public String getClassNameStr() {
        return "TPlUTF32";
    }
    @Override
    public String getDescription() {
        return "Unicode (UTF-32)";
    }
    @Override
    public int convertBufferToUCS(byte[] buffer, int index, int length, boolean extraBytes, int in__flags, int[] out__ucs) {
        int result = 0;
        out__ucs[0] = 0;

        // Fewer than four bytes: nothing is consumed, the result is 0 and 0xFFFD is reported.
        if (length <= 3) {
            out__ucs[0] = 0xFFFD;
            return result;
        }
        // Little-endian order puts buffer[index] in the low byte; big-endian order puts it in the
        // high byte. Bytes FF FE 00 00 read little-endian give 0xFEFF.
        if (fByteOrderBE == false) out__ucs[0] = (((int) buffer[index]) & 0xFF) | ((((int) buffer[index + 1]) & 0xFF) << 8) | ((((int) buffer[index + 2]) & 0xFF) << 16) | ((((int) buffer[index + 3]) & 0xFF) << 24);
        else out__ucs[0] = (((int) buffer[index + 3]) & 0xFF) | ((((int) buffer[index + 2]) & 0xFF) << 8) | ((((int) buffer[index + 1]) & 0xFF) << 16) | ((((int) buffer[index]) & 0xFF) << 24);
        // 0xFEFF matches the current order and leaves it unchanged. 0xFFFE0000 is the mark read in
        // the wrong order, so the flag flips for later calls.
        if (out__ucs[0] == 0xFEFF) {
            out__ucs[0] = 0xFFFF;
        }
        else if (out__ucs[0] == 0xFFFE0000) {
            if (fByteOrderBE == false) fByteOrderBE = true;
            else fByteOrderBE = false;
            out__ucs[0] = 0xFFFF;
        }
        return 4;
    }
    @Override
    public int convertFromUCS(int ucs) {
        // Every code point takes exactly four bytes.
        writeChar(ucs);
        return 4;
    }
    @Override
    public int convertToUCS(TElStream stream, int[] out__ucs) {
        int result = 0;
        TSBBoolean endOfStream = new TSBBoolean();

        out__ucs[0] = 0;
        TSBBoolean.assign(false).fpcDeepCopy(endOfStream);
        // Reads four bytes; if getLong leaves the flag false, 0xFFFD is reported with result 0.
        out__ucs[0] = getBuffer().getLong(stream, endOfStream);
        if ((TSBBoolean.assign(endOfStream)) == false) {
            out__ucs[0] = 0xFFFD;
            return result;
        }
        // Marks set the order outright. The comparison happens before any swap, so 0xFFFE0000
        // means big-endian data.
        if (out__ucs[0] == 0xFEFF) {
            fByteOrderBE = false;
            out__ucs[0] = 0xFFFF;
        }
        else if (out__ucs[0] == 0xFFFE0000) {
            fByteOrderBE = true;
            out__ucs[0] = 0xFFFF;
        }
        else {
            // Other values are swapped only when big-endian order is in force.
            if (fByteOrderBE == true) out__ucs[0] = SBChSConv.swapLong(out__ucs[0]);
        }
        return 4;
    }
    public void writeChar(int ch) {
        byte[] tmpBytes;
        // Four bytes, least-significant first: 0xFEFF becomes FF FE 00 00.
        tmpBytes = (byte[]) ArrayHelper.setLength(new byte[0], new byte[4], false, true);
        tmpBytes[0] = (byte) (ch & 0xff);
        tmpBytes[1] = (byte) (ch >>> 8 & 0xff);
        tmpBytes[2] = (byte) (ch >>> 16 & 0xff);
        tmpBytes[3] = (byte) (ch >>> 24 & 0xff);
        getBuffer().put(tmpBytes, 0, 4);
    }
    @Override
    public int writeFileHeader() {
        // Writes the mark through writeChar, so it lands as FF FE 00 00.
        writeChar(0xFEFF);
        return 4;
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

    static public TPlUTF32 create(Class class_) {
        CreateInvoker invoker;
        CreateInvoker auxInvoker;
        
        invoker = new CreateInvoker();
        auxInvoker = new CreateInvoker(class_, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        auxInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    static public TPlUTF32 create__fpcvirtualclassmethod__(Class self) {
        return new TPlUTF32();
    }
}
