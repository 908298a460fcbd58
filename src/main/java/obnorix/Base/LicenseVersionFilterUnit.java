/*
 * Pops integers from data in a fixed layout: a range count with that many start/end pairs, then a
 * single-value count and an exclusion count, then the single values, then the exclusions. Range
 * and single values are first gathered without duplicates into a temporary TElIntegerArray. Only
 * gathered values from 1 to 127 are copied into FIncludedVersions, and exclusions in that range go
 * straight to FExcludedVersions. Both license lists only grow, so entries from earlier calls stay.
 * The method returns 40.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

//this unit reads included and excluded versions into the license record
class LicenseVersionFilterUnit extends TElSwSBaseProcessingUnit {
    public static LicenseVersionFilterUnit create(Class fpcvirtualclassmethodclass) {
        final CreateInvoker result = new CreateInvoker();
        new CreateInvoker(fpcvirtualclassmethodclass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class }).fpcDeepCopy(result);
        return result.invoke();
    }

    public static LicenseVersionFilterUnit create__fpcvirtualclassmethod__(
            Class var_this) {
        LicenseVersionFilterUnit result = null;
        result = new LicenseVersionFilterUnit();
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public LicenseVersionFilterUnit() {
        super();
    }

    @Override
    public int process(ArrayList data) {
        TElSwSLicenseInformation lic = null;
        int i = 0;
        int cnt = 0;
        int single_cnt = 0;
        int excl_cnt = 0;
        int lic_start = 0;
        int lic_end = 0;
        int lic_id = 0;
        TElIntegerArray customValues = null;
        int res = 0 ;
        lic = SBUtils.swSGetLicense();
        //create a list with included custom values
        customValues = new TElIntegerArray();
        try {
            //process included ranges
            cnt = (int) SBUtils.swSPopInteger(data);
            {
                // A range count of zero or below reads no pairs. Otherwise i runs from 1 to cnt
                // inclusive, and each pass pops exactly two integers.
                i = 1;
                int _stop_2 = cnt;
                if (i <= _stop_2) {
                    continue_8 : do {
                        //pop low to high in a key range
                        //this should be an integer
                        lic_start = (int) SBUtils.swSPopInteger(data);
                        // A start of zero or below is raised to 1, and an end of zero or below
                        // becomes 127, so a pair of 0 and 0 stands for 1..127.
                        if (lic_start <= 0) {
                            lic_start = 1;
                        }
                        lic_end = (int) SBUtils.swSPopInteger(data);
                        if (lic_end <= 0) {
                            lic_end = 127;
                        }
                        // Both ends are popped even when the range is dropped here because its end
                        // is below its start. Values above 127 are collected too but dropped by
                        // the filter below: start 100 and end 200 collect 101 values, of which
                        // only 100..127 reach FIncludedVersions.
                        if (lic_end >= lic_start) {
                            {
                                lic_id = lic_start;
                                int _stop_1 = lic_end;
                                if (lic_id <= _stop_1) {
                                    continue_7 : do {
                                        // A negative firstIndexOf result means the value is not
                                        // yet present, which keeps customValues free of duplicates
                                        // across ranges and single values.
                                        if (customValues.firstIndexOf(lic_id) < 0) {
                                            customValues.add(lic_id);
                                        }
                                        if (lic_id == _stop_1) {
                                            break continue_7;
                                        }
                                        lic_id++;
                                    }
                                    while (true);
                                }
                            }
                        }
                        if (i == _stop_2) {
                            break continue_8;
                        }
                        i++;
                    }
                    while (true);
                }
            }
//counts of single included and single excluded values follow the ranges;
//each count is one larger than the number of values read for it
            single_cnt = (int) SBUtils.swSPopInteger(data);
            // Both counts are popped before any single value, so in data the exclusion count sits
            // ahead of the single values.
            excl_cnt = (int) SBUtils.swSPopInteger(data);
            {
                i = 1;
                // The loop reads single_cnt - 1 values: a count of 3 pops two values, while a
                // count of 1 or below pops none.
                int _stop_3 = single_cnt - 1;
                if (i <= _stop_3) {
                    continue_9 : do {
                        lic_id = (int) SBUtils.swSPopInteger(data);
                        if (customValues.firstIndexOf(lic_id) < 0) {
                            customValues.add(lic_id);
                        }
                        if (i == _stop_3) {
                            break continue_9;
                        }
                        i++;
                    }
                    while (true);
                }
            }
//include collected values within 1..127
            {
                i = 0;
                // When customValues is empty the stop is -1, so the loop body never runs.
                int _stop_4 = customValues.getCount() - 1;
                if (i <= _stop_4) {
                    continue_10 : do {
                        // Values outside 1..127, such as a single value of 0 (single values are
                        // not adjusted like range ends) or 130, are skipped and never reach the
                        // license record.
                        if ((customValues.getItems(i) >= 1) && (customValues.getItems(i) <= 127)) {
                            if (lic.FIncludedVersions.firstIndexOf(customValues.getItems(i)) < 0) {
                                lic.FIncludedVersions.add(customValues.getItems(i));
                            }
                        }
                        if (i == _stop_4) {
                            break continue_10;
                        }
                        i++;
                    }
                    while (true);
                }
            }
//done including versions
//now process excluded values
            {
                i = 1;
                // As with the single values, excl_cnt - 1 values are popped. Each is
                // range-checked, and values already in FExcludedVersions are skipped.
                int _stop_5 = excl_cnt - 1;
                if (i <= _stop_5) {
                    continue_11 : do {
                        lic_id = (int) SBUtils.swSPopInteger(data);
                        if ((lic_id >= 1) && (lic_id <= 127)) {
                            if (lic.FExcludedVersions.firstIndexOf(lic_id) < 0) {
                                lic.FExcludedVersions.add(lic_id);
                            }
                        }
                        if (i == _stop_5) {
                            break continue_11;
                        }
                        i++;
                    }
                    while (true);
                }
            }
//done excluding custom values
            res = 40 ;
        } finally {
            // freeAndNil receives a one-element array so it can replace the reference, which is
            // then read back into customValues. If a pop throws, the list is still freed and the
            // exception propagates without a return code.
            Object[] ref = { customValues };
            SBUtils.freeAndNil(ref);
            customValues = (TElIntegerArray) ref[0];
        }
        return res;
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

        public final LicenseVersionFilterUnit invoke() {
            return (LicenseVersionFilterUnit) invokeObjectFunc(new Object[0]);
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

        public final LicenseVersionFilterUnit invoke() {
            return (LicenseVersionFilterUnit) invokeObjectFunc(new Object[0]);
        }
    }
}
