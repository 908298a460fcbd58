/*
 * Reads two sections from data, included package ids then excluded ones, into the
 * FIncludedPackages and FExcludedPackages lists of the license record, skipping ids already
 * present. Each section starts with a count: a positive count is followed by count - 1 ids. A
 * count of zero or below is followed by one more integer, which must equal 5; in that case 0 is
 * added to the list. Any other value ORs 1 into FValidationFailures, which
 * LicenseValidityCheckUnit later rejects, and makes the result 55; otherwise the result is 35.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class PackageIncludeExcludeUnit extends TElSwSBaseProcessingUnit {
    public static PackageIncludeExcludeUnit create(Class fpcvirtualclassmethodclass) {
        final CreateInvoker result = new CreateInvoker();
        new CreateInvoker(fpcvirtualclassmethodclass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class }).fpcDeepCopy(result);
        return result.invoke();
    }

    public static PackageIncludeExcludeUnit create__fpcvirtualclassmethod__(
            Class var_this) {
        PackageIncludeExcludeUnit result = null;
        result = new PackageIncludeExcludeUnit();
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public PackageIncludeExcludeUnit() {
        super();
    }

    @Override
    public int process(ArrayList data) {
        TElSwSLicenseInformation lic = null;
        long i = 0;
        long cnt = 0;
        long lic_id = 0;
        int j = 0;
        int last = 0;
        boolean found = false;
        int result = 0 ;
        lic = SBUtils.swSGetLicense();
        cnt = SBUtils.swSPopInteger(data);
        if (cnt > 0) {
            {
                i = 0;
                //one id fewer than the popped count is read
                long _stop_1 = cnt - 2;
                // Example: a count of 3 sets the stop to 1, so i takes 0 and 1 and two ids are
                // popped. A count of 1 gives a stop of -1, so no id is popped, yet the section
                // still yields 35.
                if (i <= _stop_1) {
                    continue_3 : do {
                        //pop license id
                        lic_id = SBUtils.swSPopInteger(data);
                        //include if not already included
                        found = false;
                        last = lic.FIncludedPackages.getCount() - 1;
                        // Each int entry is widened to long for the comparison, so an id outside
                        // the int range never equals an existing entry. The (int) cast on add
                        // keeps only its low 32 bits.
                        for (j = 0; j <= last; j++) {
                            if (lic.FIncludedPackages.getItems(j) == lic_id) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            lic.FIncludedPackages.add((int) lic_id);
                        }
                        if (i == _stop_1) {
                            break continue_3;
                        }
                        i++;
                    }
                    while (true);
                }
            }
            result = 35 ;
        } else {
            // This extra pop happens only when the count is zero or below, so the number of
            // integers consumed depends on the count's sign.
            if (SBUtils.swSPopInteger(data) == 5) {
                lic.FIncludedPackages.add(0);
                //indicate that we've processed the packages!
                result = 35 ;
            } else {
                //else fail silently (e.g. do not include any packages)
                lic.FValidationFailures = lic.FValidationFailures | 1;
                result = 55 ;
            }
        }
        // The excluded section is always read after the included one. Success in this section
        // never changes result, so a 55 set above is kept, while a failure here forces 55 even
        // after 35.
        cnt = SBUtils.swSPopInteger(data);
        if (cnt > 0) {
            {
                i = 0;
                //one id fewer than the popped count is read
                long _stop_2 = cnt - 2;
                if (i <= _stop_2) {
                    continue_4 : do {
                        //pop license id
                        lic_id = SBUtils.swSPopInteger(data);
                        //exclude if not already excluded
                        found = false;
                        last = lic.FExcludedPackages.getCount() - 1;
                        for (j = 0; j <= last; j++) {
                            if (lic.FExcludedPackages.getItems(j) == lic_id) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            lic.FExcludedPackages.add((int) lic_id);
                        }
                        if (i == _stop_2) {
                            break continue_4;
                        }
                        i++;
                    }
                    while (true);
                }
            }
        } else {
            if (SBUtils.swSPopInteger(data) == 5) {
                lic.FExcludedPackages.add(0);
            } else {
                //this is an error but we fail silently
                lic.FValidationFailures = lic.FValidationFailures | 1;
                result = 55 ;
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

        public final PackageIncludeExcludeUnit invoke() {
            return (PackageIncludeExcludeUnit) invokeObjectFunc(new Object[0]);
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

        public final PackageIncludeExcludeUnit invoke() {
            return (PackageIncludeExcludeUnit) invokeObjectFunc(new Object[0]);
        }
    }

}
