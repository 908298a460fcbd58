/*
 * Declares the KS X 1001 charset as a TPlTableCharset subclass with no aliases, category,
 * description or table code of its own. TPlJohabNonHangul returns this class as its base charset,
 * and its create goes through the same ClassMethodCall plumbing as the other classes.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlKS_X_1001 extends TPlTableCharset {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlKS_X_1001() {
		super();
	} 

	// Dispatches by reflection to the class-specific virtual constructor
	public static TPlKS_X_1001 create(final Class aClass) {
		// Calls create__fpcvirtualclassmethod__(Class) on aClass; invoke casts the result to
		// TPlKS_X_1001.
		ClassMethodCall classMethod;
	    TPlKS_X_1001 result;
	    classMethod = new ClassMethodCall();
	    new ClassMethodCall(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(classMethod);
	    result = classMethod.invoke();
	    return result;
	} 

	public static TPlKS_X_1001 create__fpcvirtualclassmethod__(final Class aClass) {
		return new TPlKS_X_1001();
	} 

	/**
	 * Delegates to TPlTableCharset rather than TPlASCII, following this class's parent.
	 */
	public static boolean allowSerializationData(final Class aClass) {
		return TPlTableCharset.allowSerializationData(aClass);
	} 

	public static boolean allowSerializationData__fpcvirtualclassmethod__(final Class aClass) {
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(aClass);
	} 

	public static void fpc_init_typed_consts_helper() {
	} 

	@Override
    public String getClassNameStr() {
		// A literal, so it does not follow a rename of the class.
		return "TPlKS_X_1001";
	} 

	public static final class ClassMethodCall extends VirtualClassMethodInvoker {
		public ClassMethodCall(final MethodRecord aRecord) {
			super(aRecord);
		}

		public ClassMethodCall(final Object aTarget, final String aName, final Class[] aParamTypes) {
			super(aTarget, aName, aParamTypes);
		}

		public ClassMethodCall() {
		}

		public TPlKS_X_1001 invoke() {
			// Uses an empty argument array and casts the result to TPlKS_X_1001.
			return ((TPlKS_X_1001) this.invokeObjectFunc(new Object[0]));
		}
	}
}
