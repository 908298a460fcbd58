/*
 * A processing unit that does no work: process ignores the stack and returns the fixed code 0x50.
 * An instance comes from create, which runs create__fpcvirtualclassmethod__ on the given class
 * through an Invoker that casts the result to this type.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class NoOpProcessingUnit extends TElSwSBaseProcessingUnit {

	public static NoOpProcessingUnit create(Class classType) {
		// The factory method is looked up by name on the given class.
		Invoker invoker = new Invoker();
		new Invoker(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static NoOpProcessingUnit create__fpcvirtualclassmethod__(Class classType) {
		return new NoOpProcessingUnit();
	}

	public NoOpProcessingUnit() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
		;
	}

	@Override
	public int process(ArrayList FStack) {
		// FStack is never read, so the same code comes back whatever the stack holds, even when it
		// is null or empty.
		return 0x50;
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

		public final NoOpProcessingUnit invoke() {
			return ((NoOpProcessingUnit)invokeObjectFunc(new Object[] { }));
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

		public final NoOpProcessingUnit invoke() {
			return ((NoOpProcessingUnit)invokeObjectFunc(new Object[] { }));
		}
	}

}
