/*
 * Pops four pairs of an integer id followed by timestamp bytes, in the order use-from, use-to,
 * build-from, build-to, and narrows the matching date bounds on the shared license record. A
 * non-empty array is decoded as a timestamp. A from bound replaces the stored one when none is set
 * or when dateTimeBefore reports the stored one before the new one; a to bound replaces it when
 * none is set or when dateTimeAfter reports the stored one after the new one. A null or empty
 * array instead requires the id to equal a value derived from G_SwSID. A wrong id sets failure bit
 * 0x4 for use dates or 0x8 for build dates and makes the result 0x37; otherwise the result is
 * 0x38.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

class UseDateRangeCheckUnit extends TElSwSBaseProcessingUnit {

	public static UseDateRangeCheckUnit create(Class classType) {
		// The factory method is looked up by name on the given class.
		Invoker invoker = new Invoker();
		new Invoker(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static UseDateRangeCheckUnit create__fpcvirtualclassmethod__(Class classType) {
		return new UseDateRangeCheckUnit();
	}

	public UseDateRangeCheckUnit() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
		;
	}

	@Override
	public int process(ArrayList FStack) {
		TElSwSLicenseInformation info;
		int param_from_id;
		byte[] param_from_bytes;
		Date param_from;
		int param_to_id;
		byte[] param_to_bytes;
		Date param_to;
		int build_from_id;
		byte[] build_from_bytes;
		Date build_from;
		int build_to_id;
		byte[] build_to_bytes;
		Date build_to;
		int result;
		info = SBUtils.swSGetLicense();
		// In each pair the id is popped before its bytes, so the bytes must sit beneath the id on
		// the stack.
		param_from_id = (int)SBUtils.swSPopInteger(FStack);
		param_from_bytes = SBUtils.swSPopByteArray(FStack);
		result = 0x37;
		if (param_from_bytes != null && param_from_bytes.length != 0) {
			param_from = SBUtils.swSDecodeTimestamp(param_from_bytes);
			if (SBDateUtils.isEmptyDateTime(info.FUseFromTime) || SBDateUtils.dateTimeBefore(info.FUseFromTime, param_from))
				info.FUseFromTime = param_from;
			// Only this first pair can set 0x38. Each later pair can only lower the result to
			// 0x37, so a failure in any pair decides the result.
			result = 0x38;
		} else {
			// With G_SwSID = 0x1 the expected id is 0x2f2e; the popped id is compared with the
			// masked 32-bit value.
			if (param_from_id != ((0x2f2f ^ SBUtils.G_SwSID) & 0xffffffffL)) {
				info.FValidationFailures |= 0x4;
				result = 0x37;
			} else
				result = 0x38;
		}
		// The use-to bound is kept only when it is earlier than the stored one.
		param_to_id = (int)SBUtils.swSPopInteger(FStack);
		param_to_bytes = SBUtils.swSPopByteArray(FStack);
		if (param_to_bytes != null && param_to_bytes.length != 0) {
			param_to = SBUtils.swSDecodeTimestamp(param_to_bytes);
			if (SBDateUtils.isEmptyDateTime(info.FUseToTime) || SBDateUtils.dateTimeAfter(info.FUseToTime, param_to))
				info.FUseToTime = param_to;
		} else {
			// The expected id here is 0x899c XOR G_SwSID, masked to 32 bits.
			if (param_to_id != ((0x899c ^ SBUtils.G_SwSID) & 0xffffffffL)) {
				info.FValidationFailures |= 0x4;
				result = 0x37;
			}
		}
		// The build pairs mirror the use pairs but set bit 0x8 on failure, so use-date and
		// build-date failures can be told apart.
		build_from_id = (int)SBUtils.swSPopInteger(FStack);
		build_from_bytes = SBUtils.swSPopByteArray(FStack);
		if (build_from_bytes != null && build_from_bytes.length != 0) {
			build_from = SBUtils.swSDecodeTimestamp(build_from_bytes);
			if (SBDateUtils.isEmptyDateTime(info.FBuiltFromTime) || SBDateUtils.dateTimeBefore(info.FBuiltFromTime, build_from))
				info.FBuiltFromTime = build_from;
		} else {
			// The expected id is 0x301e XOR G_SwSID, masked to 32 bits.
			if (build_from_id != ((0x301e ^ SBUtils.G_SwSID) & 0xffffffffL)) {
				info.FValidationFailures |= 0x8;
				result = 0x37;
			}
		}
		// The last pair read is the build-to bound, kept only when it is earlier than the stored
		// one.
		build_to_id = (int)SBUtils.swSPopInteger(FStack);
		build_to_bytes = SBUtils.swSPopByteArray(FStack);
		if (build_to_bytes != null && build_to_bytes.length != 0) {
			build_to = SBUtils.swSDecodeTimestamp(build_to_bytes);
			if (SBDateUtils.isEmptyDateTime(info.FBuiltToTime) || SBDateUtils.dateTimeAfter(info.FBuiltToTime, build_to))
				info.FBuiltToTime = build_to;
		} else {
			// The expected id is 0xd91a XOR G_SwSID, masked to 32 bits.
			if (build_to_id != ((0xd91a ^ SBUtils.G_SwSID) & 0xffffffffL)) {
				info.FValidationFailures |= 0x8;
				result = 0x37;
			}
		}
		// The result is 0x38 only if the first pair succeeded and none of the later pairs failed.
		return result;
	}


    static {
        fpc_init_typed_consts_helper();
    }

	/**
	 * Casts the untyped invokeObjectFunc result to this class for create.
	 */
	public static final class Invoker extends VirtualClassMethodInvoker {
		public	Invoker(MethodRecord var_methodRecord) {
			super(var_methodRecord);
		}

		public	Invoker(Object var_object, String var_method, Class[] var_parameterTypes) {
			super(var_object, var_method, var_parameterTypes);
		}

		public	Invoker() {
		}

		public final UseDateRangeCheckUnit invoke() {
			return ((UseDateRangeCheckUnit)invokeObjectFunc(new Object[] { }));
		}
	}

	/**
	 * Has the same constructors and invoke as Invoker, also typed to this class.
	 */
	public static final class InvokerAlt extends VirtualClassMethodInvoker {
		public	InvokerAlt(MethodRecord var_methodRecord) {
			super(var_methodRecord);
		}

		public	InvokerAlt(Object var_object, String var_method, Class[] var_parameterTypes) {
			super(var_object, var_method, var_parameterTypes);
		}

		public	InvokerAlt() {
		}

		public final UseDateRangeCheckUnit invoke() {
			return ((UseDateRangeCheckUnit)invokeObjectFunc(new Object[] { }));
		}
	}

}
