/*
 * Declares the KOI8-U Ukrainian Cyrillic charset as a TPlASCII subclass with no conversion code.
 * It adds naming metadata and the reflective factory plumbing shared by the other charset classes
 * here.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlKOI8U extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlKOI8U() {
		super();
	} 

	// Dispatches by reflection to the class-specific virtual constructor
	public static TPlKOI8U create(final Class aClass) {
		// Targets create__fpcvirtualclassmethod__(Class) on aClass through ClassMethodCall. The
		// cast in invoke requires the result to be a TPlKOI8U.
		ClassMethodCall classMethod;
	    TPlKOI8U result;
	    classMethod = new ClassMethodCall();
	    new ClassMethodCall(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(classMethod);
	    result = classMethod.invoke();
	    return result;
	} 

	public static TPlKOI8U create__fpcvirtualclassmethod__(final Class aClass) {
		return new TPlKOI8U();
	} 

	/**
	 * Uses the TPlASCII answer for the same class.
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
		// Comma-separated with no spaces; a numeric alias sits beside the names.
		return "koi8-u,csKOI8U,koi8u,21866";
	} 

	@Override
    public String getCategory() {
		return "Cyrillic";
	} 

	@Override
    public String getClassNameStr() {
		// Hard-coded, so it does not change if the class is renamed.
		return "TPlKOI8U";
	} 

	@Override
    public String getDescription() {
		return "Cyrillic/Ukrainian (KOI8-U)";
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

		public TPlKOI8U invoke() {
			// Invokes with no arguments and casts the result to TPlKOI8U.
			return ((TPlKOI8U) this.invokeObjectFunc(new Object[0]));
		}
	}
}
