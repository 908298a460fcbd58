/*
 * A processing unit that pops a string from the shared stack, decodes it as base16 into bytes and
 * pushes those bytes back, returning 0x21 on success and 1 on any failure. An instance comes from
 * create, which runs create__fpcvirtualclassmethod__ on the given class through an Invoker and
 * casts what it returns to this type.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class Base16DecodeUnit extends TElSwSBaseProcessingUnit {

	public static Base16DecodeUnit create(Class classType) {
		// The factory method is looked up by name on the given class.
		Invoker invoker = new Invoker();
		// The invoker built for classType is handed to fpcDeepCopy along with the empty invoker,
		// and that second invoker is the one whose invoke supplies the returned instance.
		new Invoker(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static Base16DecodeUnit create__fpcvirtualclassmethod__(Class classType) {
		return new Base16DecodeUnit();
	}

	public Base16DecodeUnit() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
		;
	}

	@Override
	public int process(ArrayList FStack) {
		int result;
		// Starting at 1 means an exception thrown by the pop, the decode or the push leaves 1 as
		// the return value, and 0x21 is reached only after the push completes.
		result = 1;
		try {
			SBUtils.swSPushByteArray(FStack, SBEncoding.base16DecodeString(SBUtils.swSPopString(FStack)));
			result = 0x21;
		} catch (Exception exceptionVariable) {
			// The exception is swallowed, so 1 is the caller's only signal. Because the pop runs
			// before the decode, a string that fails to decode is already gone from the stack.
			;
		}
		return result;
	}


    static {
        fpc_init_typed_consts_helper();
    }

	/**
	 * Wraps the untyped invokeObjectFunc result and casts it to this class, so create can return a
	 * typed instance.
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

		public final Base16DecodeUnit invoke() {
			return ((Base16DecodeUnit)invokeObjectFunc(new Object[] { }));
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

		public final Base16DecodeUnit invoke() {
			return ((Base16DecodeUnit)invokeObjectFunc(new Object[] { }));
		}
	}

}
