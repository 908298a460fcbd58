/*
 * A processing unit that always fails: process throws EElLicenseError with a fixed
 * expired-or-not-yet-valid message and never reads the data list. Instances come either from
 * create, which runs create__fpcvirtualclassmethod__ through a CreateInvoker, or from the public
 * constructor. The nested invoker classes only cast the invokeObjectFunc result to this type.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

//Throws EElLicenseError indicating that the license key has expired
//  or is not yet valid for the current version
class ExpiredLicenseErrorUnit extends TElSwSBaseProcessingUnit {
    /**
     * Wraps the given class, the method name create__fpcvirtualclassmethod__ and one Class
     * parameter type in an invoker. It deep-copies that invoker into a new CreateInvoker and
     * returns the invoke result.
     */
    public static ExpiredLicenseErrorUnit create(Class fpcvirtualclassmethodclass) {
        final CreateInvoker result = new CreateInvoker();
        new CreateInvoker(fpcvirtualclassmethodclass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class }).fpcDeepCopy(result);
        return result.invoke();
    }

    /**
     * Ignores var_this and returns a fresh instance on every call.
     */
    public static ExpiredLicenseErrorUnit create__fpcvirtualclassmethod__(
            Class var_this) {
        ExpiredLicenseErrorUnit result = null;
        result = new ExpiredLicenseErrorUnit();
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public ExpiredLicenseErrorUnit() {
        super();
    }

    /**
     * No code is ever returned and no entry is popped, so the data list reaches the caller
     * unchanged along with the exception.
     */
    @Override
    public int process(ArrayList data) {
        //throw exception here
        throw new EElLicenseError(
                "The provided license key has expired or is not yet valid for use with the current version of the product. Please contact support to get a new key.");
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

        public final ExpiredLicenseErrorUnit invoke() {
            return (ExpiredLicenseErrorUnit) invokeObjectFunc(new Object[0]);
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

        public final ExpiredLicenseErrorUnit invoke() {
            return (ExpiredLicenseErrorUnit) invokeObjectFunc(new Object[0]);
        }
    }
}
