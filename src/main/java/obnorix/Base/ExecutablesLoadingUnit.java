/*
 * Reads a masked count from the data list, then pops that many byte arrays. Each array is appended
 * to the FExecutables list of the license record returned by SBUtils.swSGetLicense, a record the
 * other units also read and change. Nothing else in the record is touched, and process returns the
 * fixed code 60.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class ExecutablesLoadingUnit extends TElSwSBaseProcessingUnit {
    public static ExecutablesLoadingUnit create(Class fpcvirtualclassmethodclass) {
        final CreateInvoker result = new CreateInvoker();
        new CreateInvoker(fpcvirtualclassmethodclass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class }).fpcDeepCopy(result);
        return result.invoke();
    }

    public static ExecutablesLoadingUnit create__fpcvirtualclassmethod__(
            Class var_this) {
        ExecutablesLoadingUnit result = null;
        result = new ExecutablesLoadingUnit();
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public ExecutablesLoadingUnit() {
        super();
    }

    /**
     * Example: a popped 0x2C gives 0x2C ^ 0x2E = 2, so two byte arrays are popped. A popped 0x3F
     * gives 17, which is clamped to 16. A popped 0x2E gives 0, and any result of zero or below
     * skips the loop, leaving the data after the count untouched.
     */
    @Override
    public int process(ArrayList data) {
        long idx = 0;
        //the count is stored xor-ed with 0x2E; at most 16 entries are read
        idx = (int) SBUtils.min(SBUtils.swSPopInteger(data) ^ 0x2EL, 16L);
        long _stop_1 = idx;
        long i = 1;
        // The guard stops the do-while from running once when the count is below 1. Inside, i runs
        // from 1 up to the count inclusive and breaks after the last pop.
        if (i <= _stop_1) {
            continue_6 : do {
                ((TElByteArrayList) SBUtils.swSGetLicense().FExecutables).add(SBUtils.
                        swSPopByteArray(data));
                if (i == _stop_1) {
                    break continue_6;
                }
                i++;
            }
            while (true);
        }
        return 60 ;
    }

    public static final class ClassMethodInvoker extends VirtualClassMethodInvoker {
        public ClassMethodInvoker() {
        }

        public ClassMethodInvoker(MethodRecord rec) {
            super(rec);
        }

        public ClassMethodInvoker(Object target, String name, Class<?>[] argtypes) {
            super(target, name, argtypes);
        }

        public final ExecutablesLoadingUnit invoke() {
            return (ExecutablesLoadingUnit) invokeObjectFunc(new Object[0]);
        }
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker() {
        }

        public CreateInvoker(MethodRecord rec) {
            super(rec);
        }

        public CreateInvoker(Object target, String name, Class<?>[] argtypes) {
            super(target, name, argtypes);
        }

        public final ExecutablesLoadingUnit invoke() {
            return (ExecutablesLoadingUnit) invokeObjectFunc(new Object[0]);
        }
    }
}
