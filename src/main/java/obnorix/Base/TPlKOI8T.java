/*
 * Declares the KOI8-T Tajik Cyrillic charset as a TPlASCII subclass that adds no conversion code.
 * It contributes its alias, category and description, and a factory that reaches the per-class
 * constructor through ClassMethodCall.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlKOI8T extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlKOI8T() {
		super();
	} 

	// Dispatches by reflection to the class-specific virtual constructor
	public static TPlKOI8T create(final Class aClass) {
		// The call is set up for create__fpcvirtualclassmethod__ with a Class parameter on aClass.
		// The cast in invoke means aClass must return a TPlKOI8T.
		ClassMethodCall classMethod;
	    TPlKOI8T result;
	    classMethod = new ClassMethodCall();
	    new ClassMethodCall(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(classMethod);
	    result = classMethod.invoke();
	    return result;
	} 

	public static TPlKOI8T create__fpcvirtualclassmethod__(final Class aClass) {
		return new TPlKOI8T();
	} 

	/**
	 * Delegates to TPlASCII unchanged.
	 */
	public static boolean allowSerializationData(final Class aClass) {
		return TPlASCII.allowSerializationData(aClass);
	} 

	public static boolean allowSerializationData__fpcvirtualclassmethod__(final Class aClass) {
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClass);
	} 

	public static void fpc_init_typed_consts_helper() {
	} 

	@Override
    public String getAliases() {
		// A single alias, so the list has no commas.
		return "koi8-t";
	} 

	@Override
    public String getCategory() {
		return "Cyrillic";
	} 

	@Override
    public String getClassNameStr() {
		// A literal name, which does not track a rename of the class.
		return "TPlKOI8T";
	} 

	@Override
    public String getDescription() {
		return "Cyrillic/Tajik (KOI8-T)";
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

		public TPlKOI8T invoke() {
			// Calls with an empty argument array and casts the result to TPlKOI8T.
			return ((TPlKOI8T) this.invokeObjectFunc(new Object[0]));
		}
	}
}
