/*
 * Declares the Mac Croatian charset as a TPlASCII subclass that adds no conversion code. It
 * supplies aliases, a Central European category, a description and the reflective create factory.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlMacCroatian extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlMacCroatian() {
		super();
	} 

	// Dispatches by reflection to the class-specific virtual constructor
	public static TPlMacCroatian create(final Class aClass) {
		// Targets create__fpcvirtualclassmethod__ with one Class parameter on aClass. invoke casts
		// the result to TPlMacCroatian, so aClass must produce one.
		ClassMethodCall classMethod;
	    TPlMacCroatian result;
	    classMethod = new ClassMethodCall();
	    new ClassMethodCall(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(classMethod);
	    result = classMethod.invoke();
	    return result;
	} 

	public static TPlMacCroatian create__fpcvirtualclassmethod__(final Class aClass) {
		return new TPlMacCroatian();
	} 

	/**
	 * Returns the TPlASCII answer unchanged.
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
		// Comma-separated with no spaces; the numeric alias sits between the two names.
		return "x-mac-croatian,10082,maccroatian";
	} 

	@Override
    public String getCategory() {
		return "Central European";
	} 

	@Override
    public String getClassNameStr() {
		// Hard-coded, so it must be edited if the class is renamed.
		return "TPlMacCroatian";
	} 

	@Override
    public String getDescription() {
		return "Croatian (Mac)";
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

		public TPlMacCroatian invoke() {
			// Calls with no arguments and casts the returned object to TPlMacCroatian.
			return ((TPlMacCroatian) this.invokeObjectFunc(new Object[0]));
		}
	}
}
