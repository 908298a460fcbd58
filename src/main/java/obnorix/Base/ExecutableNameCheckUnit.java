/*
 * A processing unit whose process step never returns normally: every call throws EElLicenseError,
 * which says the license key is not valid for the current process's executable name. An instance
 * comes from create, which runs create__fpcvirtualclassmethod__ on the given class through an
 * Invoker and casts the result to this type.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class ExecutableNameCheckUnit extends TElSwSBaseProcessingUnit {

	public static ExecutableNameCheckUnit create(Class classType) {
		// The factory method is looked up by name on the given class.
		Invoker invoker = new Invoker();
		new Invoker(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static ExecutableNameCheckUnit create__fpcvirtualclassmethod__(Class classType) {
		return new ExecutableNameCheckUnit();
	}

	public ExecutableNameCheckUnit() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
		;
	}

	@Override
	public int process(ArrayList FStack) {
		// Nothing is popped before the throw, so the stack stays exactly as the caller passed it,
		// and the error propagates to whoever called process.
		throw new EElLicenseError("The provided license key is not valid for use with the executable name of the current process");
	}


    static {
        // Runs the empty constant-initialising helper once, when the class loads.
        fpc_init_typed_consts_helper();
    }

	/**
	 * Wraps invokeObjectFunc so that create receives its result already cast to this class.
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

		public final ExecutableNameCheckUnit invoke() {
			return ((ExecutableNameCheckUnit)invokeObjectFunc(new Object[] { }));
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

		public final ExecutableNameCheckUnit invoke() {
			return ((ExecutableNameCheckUnit)invokeObjectFunc(new Object[] { }));
		}
	}

}
