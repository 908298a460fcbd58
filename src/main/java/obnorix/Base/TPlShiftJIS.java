/*
 * Describes the Shift-JIS charset as a mixed charset made of three component charset classes: a
 * table class, a code-converting class and ISO-8859-1. It supplies aliases, category and
 * description strings, and reports three components with a shift of zero each. It also offers a
 * reflective create factory that builds the instance through an invoker.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlShiftJIS extends TPlMixedCharset {
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord r) { super(r); }
        public CreateInvoker(Object target, String methodName, Class[] args) { super(target, methodName, args); }
        public CreateInvoker() { super(); }

        public final TPlShiftJIS invoke() {
            return (TPlShiftJIS) invokeObjectFunc(new Object[]{});
        }
    }


    @Override
    public String getAliases() {
        // Comma-separated alias names, with no spaces between entries.
        return "shift_jis,csShiftJIS,csWindows31J,ms_Kanji,shift-jis,x-ms-cp932,x-sjis,cp932,932";
    }
    @Override
    public String getCategory() {
        return "Japanese";
    }
    @Override
    public Class getCharsetClass(int index) {
        // Indexes charsetClasses directly, so index must be 0 to 2; any other value throws
        // ArrayIndexOutOfBoundsException.
        return charsetClasses[index];
    }
    @Override
    public int getCharsetShift(int index) {
        // Every index yields 0, including indexes past the component count.
        switch (index) {
            case 0: return 0;
            default: return 0;
        }
    }
    @Override
    public int getCharsetsCount() {
        // Must stay equal to the length of charsetClasses, since getCharsetClass indexes that
        // array without a bounds check.
        return 3;
    }
    @Override
    public String getClassNameStr() {
        return "TPlShiftJIS";
    }
    @Override
    public String getDescription() {
        return "Japanese (Shift-JIS)";
    }

    /**
     * Filled once by the static initializer; the order matters because getCharsetClass returns
     * entries by position.
     */
    static Class<? extends TPlCharset>[] charsetClasses;


    public static void fpc_init_typed_consts_helper() {}

    static {
        Class[] classes_charsetClasses = {
            obnorix.Base.TPlShiftJISData.class,
            obnorix.Base.TPlShiftJISCode.class,
            obnorix.Base.TPlISO_8859_1.class
        };
        charsetClasses = classes_charsetClasses;

        fpc_init_typed_consts_helper();
    }

    public static boolean allowSerializationData(Class class_) {
        return TPlMixedCharset.allowSerializationData(class_);
    }
    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class class_) {
        return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(class_);
    }

    static public TPlShiftJIS create(Class class_) {
        CreateInvoker invoker;
        CreateInvoker auxInvoker;
        
        invoker = new CreateInvoker();
        // Binds to the static method create__fpcvirtualclassmethod__ on class_, which takes one
        // Class argument. fpcDeepCopy then copies that binding into invoker, and invoke casts the
        // result to TPlShiftJIS, so a method returning any other type fails with
        // ClassCastException.
        auxInvoker = new CreateInvoker(class_, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        auxInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    static public TPlShiftJIS create__fpcvirtualclassmethod__(Class self) {
        return new TPlShiftJIS();
    }
}
