/*
 * Handles big-endian UTF-16 by reusing TPlUTF16's decoding with fByteOrderBE set. It reverses each
 * output word before the parent's little-endian write, so bytes come out most-significant first.
 * Both creation and reset restore big-endian order, undoing any switch a byte order mark made.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlUTF16BE extends TPlUTF16 {
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord r) { super(r); }
        public CreateInvoker(Object target, String methodName, Class[] args) { super(target, methodName, args); }
        public CreateInvoker() { super(); }

        public final TPlUTF16BE invoke() {
            return (TPlUTF16BE) invokeObjectFunc(new Object[]{});
        }
    }


    @Override
    public String getAliases() {
        return "utf-16BE,unicodeFFFE,1201";
    }
    @Override
    public String getClassNameStr() {
        return "TPlUTF16BE";
    }
    @Override
    public String getDescription() {
        return "Unicode (UTF-16 Big Endian)";
    }
    @Override
    public void initOnCreate(int flags) {
        super.initOnCreate(flags);
        // Set after super.initOnCreate, so whatever that call leaves in the flag is overwritten.
        fByteOrderBE = true;
    }
    @Override
    public void reset() {
        // Does not call super.reset; only the byte-order flag is restored.
        fByteOrderBE = true;
    }
    @Override
    public void writeChar(short ch) {
        // Swapping and then writing little-endian yields big-endian bytes, so the header 0xFEFF
        // comes out as FE FF.
        super.writeChar((short) (SBChSConv.swapWord((short) (ch & 0xffff)) & 0xffff));
    }


    public static void fpc_init_typed_consts_helper() {}

    static {
        

        fpc_init_typed_consts_helper();
    }

    public static boolean allowSerializationData(Class class_) {
        return TPlUTF16.allowSerializationData(class_);
    }
    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class class_) {
        return TPlUTF16.allowSerializationData__fpcvirtualclassmethod__(class_);
    }

    static public TPlUTF16BE create(Class class_) {
        CreateInvoker invoker;
        CreateInvoker auxInvoker;
        
        invoker = new CreateInvoker();
        auxInvoker = new CreateInvoker(class_, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        auxInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    static public TPlUTF16BE create__fpcvirtualclassmethod__(Class self) {
        return new TPlUTF16BE();
    }
}
