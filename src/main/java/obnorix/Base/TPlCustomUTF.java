/*
 * Unicode charset base class that adds one byte-order flag, cleared on reset, to what TPlCharset
 * provides. Instances come from create, which reaches create__fpcvirtualclassmethod__ through a
 * method pointer.
 */
package obnorix.Base;

import app.crypto.support.ClassTypeDescriptor;

import app.crypto.support.MethodPointer;

public class TPlCustomUTF extends TPlCharset {
    /**
     * Package-private; false after reset, and nothing in this class sets it to true.
     */
    boolean fByteOrderBE;

    @Override
    public String getClassNameStr() {
        return "TPlCustomUTF";
    }

    public static boolean allowSerializationData(Class inst) {
        return TPlCharset.allowSerializationData(inst);
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class inst) {
        return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(inst);
    }

    /**
     * Reports every instance of this class under the "Unicode" category.
     */
    @Override
    public String getCategory() {
        return "Unicode";
    }

    /**
     * Same pattern as the other charsets: a pointer to create__fpcvirtualclassmethod__ on inst is
     * copied into a blank pointer, which is then invoked.
     */
    public static TPlCustomUTF create(Class inst) {
        __fpc_virtualclassmethod_pv_t68 func = new __fpc_virtualclassmethod_pv_t68();
        __fpc_virtualclassmethod_pv_t68 lfunc = new __fpc_virtualclassmethod_pv_t68(inst, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        lfunc.fpcDeepCopy(func);
        return func.invoke();
    }

    public static TPlCustomUTF create__fpcvirtualclassmethod__(Class inst) {
        return new TPlCustomUTF();
    }

    public static void fpc_init_typed_consts_helper() {
        
    }

    @Override
    public void reset() {
        // Parent state is reset first, then the byte-order flag.
        super.reset();
        fByteOrderBE = false;
    }

    public static final class __fpc_virtualclassmethod_pv_t68 extends MethodPointer {
        public __fpc_virtualclassmethod_pv_t68() {
        }

        public __fpc_virtualclassmethod_pv_t68(Object data, String name, Class[] parameters) {
            super(data, name, parameters);
        }

        public __fpc_virtualclassmethod_pv_t68(ClassTypeDescriptor varClassType) {
            super(varClassType);
        }

        /**
         * Invokes the target with no arguments and casts the result to TPlCustomUTF.
         */
        public final TPlCustomUTF invoke() {
            return (TPlCustomUTF) invokeObjectFunc(new Object[]{});
        }
    }

    static {
        TPlCustomUTF.fpc_init_typed_consts_helper();
    }
}
