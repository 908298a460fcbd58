/*
 * Checks one value popped from the stack against an expected identifier derived from
 * SBUtils.G_SwSID, and returns 0xF when they match. On a mismatch it sets bit 0x2 in the shared
 * license record's validation failures and returns 0x37, so the failure stays recorded for any
 * later reader of that record.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwSProductIdCheckUnit extends TElSwSBaseProcessingUnit {

	public static SwSProductIdCheckUnit create(Class classType) {
		// The factory method is looked up by name on the given class.
		Invoker invoker = new Invoker();
		new Invoker(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static SwSProductIdCheckUnit create__fpcvirtualclassmethod__(Class classType) {
		return new SwSProductIdCheckUnit();
	}

	public SwSProductIdCheckUnit() {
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
		// The expected value is 0x883c XOR G_SwSID with only the low 32 bits kept, which makes it
		// an unsigned 32-bit number compared as a long. For example, G_SwSID = 0x1 gives 0x883d,
		// so a popped 0x883d passes.
		if (((0x883c ^ SBUtils.G_SwSID) & 0xffffffffL) == param) {
			result = 0xF;
		} else {
			// The bit is ORed in, so failure bits already set by other units are kept.
			SBUtils.swSGetLicense().FValidationFailures |= 0x2;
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

		public final SwSProductIdCheckUnit invoke() {
			return ((SwSProductIdCheckUnit)invokeObjectFunc(new Object[] { }));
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

		public final SwSProductIdCheckUnit invoke() {
			return ((SwSProductIdCheckUnit)invokeObjectFunc(new Object[] { }));
		}
	}

}
