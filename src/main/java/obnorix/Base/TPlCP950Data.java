/*
 * Table-driven charset subclass whose own code only reports an empty class name and builds
 * instances through a method-pointer call. allowSerializationData and its
 * __fpcvirtualclassmethod__ twin both pass straight to TPlTableCharset.
 */
package obnorix.Base;

import app.crypto.support.ClassTypeDescriptor;

import app.crypto.support.MethodPointer;

public class TPlCP950Data extends TPlTableCharset {
    @Override
    public String getClassNameStr() {
        return "";
    }

    public static boolean allowSerializationData(Class inst) {
        return TPlTableCharset.allowSerializationData(inst);
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class inst) {
        return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(inst);
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ on inst, copies that pointer into a blank one, and
     * invokes the blank one.
     */
    public static TPlCP950Data create(Class inst) {
        __fpc_virtualclassmethod_pv_t10 func = new __fpc_virtualclassmethod_pv_t10();
        __fpc_virtualclassmethod_pv_t10 lfunc = new __fpc_virtualclassmethod_pv_t10(inst, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        lfunc.fpcDeepCopy(func);
        return func.invoke();
    }

    public static TPlCP950Data create__fpcvirtualclassmethod__(Class inst) {
        return new TPlCP950Data();
    }

    public static void fpc_init_typed_consts_helper() {
        
    }

    /**
     * Method pointer whose invoke casts the target's return value to TPlCP950Data.
     */
    public static final class __fpc_virtualclassmethod_pv_t10 extends MethodPointer {
        public __fpc_virtualclassmethod_pv_t10() {
        }

        public __fpc_virtualclassmethod_pv_t10(Object data, String name, Class[] parameters) {
            super(data, name, parameters);
        }

        public __fpc_virtualclassmethod_pv_t10(ClassTypeDescriptor varClassType) {
            super(varClassType);
        }

        /**
         * Calls the target with an empty argument array.
         */
        public final TPlCP950Data invoke() {
            return (TPlCP950Data) invokeObjectFunc(new Object[]{});
        }
    }

    static {
        TPlCP950Data.fpc_init_typed_consts_helper();
    }
}
