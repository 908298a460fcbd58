/*
 * Decides whether the license record from SBUtils.swSGetLicense passes three checks in a fixed
 * order, returning 55 as soon as one fails and 37 only when all pass. The data list is not read.
 * The last check looks at FValidationFailures, which PackageIncludeExcludeUnit sets, so those
 * flags only count if that unit has processed before this one.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class LicenseValidityCheckUnit extends TElSwSBaseProcessingUnit {
    public static LicenseValidityCheckUnit create(Class fpcvirtualclassmethodclass) {
        final CreateInvoker result = new CreateInvoker();
        new CreateInvoker(fpcvirtualclassmethodclass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class }).fpcDeepCopy(result);
        return result.invoke();
    }

    public static LicenseValidityCheckUnit create__fpcvirtualclassmethod__(
            Class var_this) {
        LicenseValidityCheckUnit result = null;
        result = new LicenseValidityCheckUnit();
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public LicenseValidityCheckUnit() {
        super();
    }

    /**
     * First check: the key version must be exactly 2, and FMagic must match the base16-decoded
     * SwSConfigString byte for byte. Any other version fails at once, without the bytes being
     * compared.
     */
    @Override
    public int process(ArrayList data) {
        TElSwSLicenseInformation lic = null;
        long timeout = 0;
        int result = 0 ;
        lic = SBUtils.swSGetLicense();
        //validate magic number
        if ((lic.FKeyVersion != 2) || !SBBufferUtils.compareContent(lic.FMagic, SBEncoding.base16DecodeString(
                SBUtils.SwSConfigString))) {
            result = 55 ;
        } else {
            //validate ticks elapsed between T1 and T2
            timeout = SBDateUtils.tickDiff((int) lic.FT1, (int) lic.FT2) & 0xFFFFFFFFL;
            // A gap equal to SwSTimeoutMillis still passes; only a larger gap fails.
            if (SBUtils.SwSTimeoutMillis < timeout) {
                result = 55 ;
            } else {
                //validate validation failures
                if (lic.FValidationFailures != 0) {
                    //failures were recorded while processing the license
                    result = 55 ;
                } else {
                    //validation ok
                    result = 37 ;
                }
            }
        }
        return result;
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

        public final LicenseValidityCheckUnit invoke() {
            return (LicenseValidityCheckUnit) invokeObjectFunc(new Object[0]);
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

        public final LicenseValidityCheckUnit invoke() {
            return (LicenseValidityCheckUnit) invokeObjectFunc(new Object[0]);
        }
    }
}
