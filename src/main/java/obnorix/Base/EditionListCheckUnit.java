/*
 * Reads two counted lists of edition numbers from the shared stack and merges them into the
 * license record's included and excluded edition lists, adding no value that is already present.
 * Each list starts with a count. A count of zero or less is followed by a single marker, which
 * must be 5 to add one 0 entry; any other marker sets bit 0x2 in the validation failures and makes
 * the result 0x37. The included list is read first and the excluded list second, so the stack must
 * hold them in that order.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class EditionListCheckUnit extends TElSwSBaseProcessingUnit {

	public static EditionListCheckUnit create(Class classType) {
		// The factory method is looked up by name on the given class.
		Invoker invoker = new Invoker();
		new Invoker(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static EditionListCheckUnit create__fpcvirtualclassmethod__(Class classType) {
		return new EditionListCheckUnit();
	}

	public EditionListCheckUnit() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
		;
	}

	@Override
	public int process(ArrayList FStack) {
		TElSwSLicenseInformation info;
		long c;
		int result;
		long i;
		long e;
		int j;
		info = SBUtils.swSGetLicense();
		// The first popped value is the count for the included list.
		c = SBUtils.swSPopInteger(FStack);
		result = 0x19;
		if (c > 0) {
			included:
			for (i = 1; i < c; ++i) {
				e = SBUtils.swSPopInteger(FStack);
				// Editions already in the list are not added again.
				for (j = info.FIncludedEditions.getCount() - 1; j >= 0; --j) {
					// The labelled continue moves to the next popped value without adding. A value
					// repeated within one batch is skipped the second time, because its first copy
					// was already added.
					if (info.FIncludedEditions.getItems(j) == e)
						continue included;
				}
				// The popped value is a long and is narrowed to int for storage.
				info.FIncludedEditions.add((int)e);
			}
		} else {
			// When the count is zero or negative, exactly one more value is popped and it is
			// checked as the marker.
			if (SBUtils.swSPopInteger(FStack) != 0x5) {
				info.FValidationFailures |= 0x2;
				result = 0x37;
			} else {
				info.FIncludedEditions.add(0x0);
			}
		}
		// The excluded count is read even after the included marker fails, so both lists are
		// always consumed from the stack.
		c = SBUtils.swSPopInteger(FStack);
		if (c > 0) {
			excluded:
			for (i = 1; i < c; ++i) {
				e = SBUtils.swSPopInteger(FStack);
				for (j = info.FExcludedEditions.getCount() - 1; j >= 0; --j) {
					if (info.FExcludedEditions.getItems(j) == e)
						continue excluded;
				}
				info.FExcludedEditions.add((int)e);
			}
		} else {
			if (SBUtils.swSPopInteger(FStack) != 0x5) {
				info.FValidationFailures |= 0x2;
				result = 0x37;
			} else {
				info.FExcludedEditions.add(0x0);
			}
		}
		// The result is 0x19 unless a marker check failed. If both fail, it is still 0x37 and bit
		// 0x2 is set only once.
		return result;
	}


    static {
        fpc_init_typed_consts_helper();
    }

	public static final class Invoker extends VirtualClassMethodInvoker {
		public	Invoker(MethodRecord var_methodRecord) {
			super(var_methodRecord);
		}

		public	Invoker(Object var_object, String var_method, Class[] var_parameterTypes) {
			super(var_object, var_method, var_parameterTypes);
		}

		public	Invoker() {
		}

		public final EditionListCheckUnit invoke() {
			return ((EditionListCheckUnit)invokeObjectFunc(new Object[] { }));
		}
	}

	public static final class InvokerAlt extends VirtualClassMethodInvoker {
		public	InvokerAlt(MethodRecord var_methodRecord) {
			super(var_methodRecord);
		}

		public	InvokerAlt(Object var_object, String var_method, Class[] var_parameterTypes) {
			super(var_object, var_method, var_parameterTypes);
		}

		public	InvokerAlt() {
		}

		public final EditionListCheckUnit invoke() {
			return ((EditionListCheckUnit)invokeObjectFunc(new Object[] { }));
		}
	}

}
