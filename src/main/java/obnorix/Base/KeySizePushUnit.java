/*
 * Pushes the fixed integer 256 onto the data list and returns the code 59, reading nothing and
 * leaving the license record alone. Instances come either from create, which runs
 * create__fpcvirtualclassmethod__ through a CreateInvoker, or from the public constructor.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class KeySizePushUnit extends TElSwSBaseProcessingUnit {
    /**
     * Builds an invoker from the given class, the method name and a single Class parameter type.
     * It copies that invoker into a new CreateInvoker via fpcDeepCopy and returns its invoke
     * result cast to this type.
     */
    public static KeySizePushUnit create(Class fpcvirtualclassmethodclass) {
        final CreateInvoker result = new CreateInvoker();
        new CreateInvoker(fpcvirtualclassmethodclass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class }).fpcDeepCopy(result);
        return result.invoke();
    }

    public static KeySizePushUnit create__fpcvirtualclassmethod__(
            Class var_this) {
        KeySizePushUnit result = null;
        result = new KeySizePushUnit();
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public KeySizePushUnit() {
        super();
    }

    /**
     * Each call adds one more entry, so running the unit twice leaves two 256 values on the list.
     */
    @Override
    public int process(ArrayList data) {
        SBUtils.swSPushInteger(data, 256L);
        return 59 ;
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

        public final KeySizePushUnit invoke() {
            return (KeySizePushUnit) invokeObjectFunc(new Object[0]);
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

        public final KeySizePushUnit invoke() {
            return (KeySizePushUnit) invokeObjectFunc(new Object[0]);
        }
    }
}
