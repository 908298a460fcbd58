/*
 * Checks one popped value against an expected identifier derived from SBUtils.G_SwSID and returns
 * 0x30 on a match. On a mismatch it sets bit 0x80 in the shared license record's validation
 * failures and returns 0x37.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwSProductIdFlagCheckUnit extends TElSwSBaseProcessingUnit {

	public static SwSProductIdFlagCheckUnit create(Class classType) {
		// The factory method is looked up by name on the given class.
		Invoker invoker = new Invoker();
		new Invoker(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static SwSProductIdFlagCheckUnit create__fpcvirtualclassmethod__(Class classType) {
		return new SwSProductIdFlagCheckUnit();
	}

	public SwSProductIdFlagCheckUnit() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
		;
	}

	@Override
	public int process(ArrayList FStack) {
		long param;
		int result;
		param = SBUtils.swSPopInteger(FStack);
		// The expected value is 0x9b87 XOR G_SwSID, masked to its low 32 bits; for example,
		// G_SwSID = 0x1 gives 0x9b86. The stack must hold exactly this number for the check to
		// pass.
		if (((0x9b87 ^ SBUtils.G_SwSID) & 0xffffffffL) == param) {
			result = 0x30;
		} else {
			// ORing the bit keeps any failure bits set earlier, and 0x80 tells this failure apart
			// from the 0x2 bit that other checks set.
			SBUtils.swSGetLicense().FValidationFailures |= 0x80;
			result = 0x37;
		}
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

		public final SwSProductIdFlagCheckUnit invoke() {
			return ((SwSProductIdFlagCheckUnit)invokeObjectFunc(new Object[] { }));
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

		public final SwSProductIdFlagCheckUnit invoke() {
			return ((SwSProductIdFlagCheckUnit)invokeObjectFunc(new Object[] { }));
		}
	}

}
