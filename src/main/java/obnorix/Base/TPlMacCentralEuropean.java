/*
 * Declares the Mac Central European charset as a TPlASCII subclass with no conversion code. It
 * adds a long alias list, a category, a description and the reflective factory that all these
 * charset classes share.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlMacCentralEuropean extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlMacCentralEuropean() {
		super();
	} 

	// Dispatches by reflection to the class-specific virtual constructor
	public static TPlMacCentralEuropean create(final Class aClass) {
		// Calls create__fpcvirtualclassmethod__(Class) on aClass through ClassMethodCall. The cast
		// in invoke requires a TPlMacCentralEuropean result.
		ClassMethodCall classMethod;
	    TPlMacCentralEuropean result;
	    classMethod = new ClassMethodCall();
	    new ClassMethodCall(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(classMethod);
	    result = classMethod.invoke();
	    return result;
	} 

	public static TPlMacCentralEuropean create__fpcvirtualclassmethod__(final Class aClass) {
		return new TPlMacCentralEuropean();
	} 

	/**
	 * Defers to TPlASCII for the same class.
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
		// The two literals join into one list; the comma that ends the first keeps cmac and macce
		// as separate aliases. A numeric alias is included.
		return "x-mac-ce,mac-ce,x-mac-centeuro,cmac," +
				"macce,maccentraleurope,10029,x-mac-latin2";
	} 

	@Override
    public String getCategory() {
		return "Central European";
	} 

	@Override
    public String getClassNameStr() {
		// A literal name, so it does not follow a rename of the class.
		return "TPlMacCentralEuropean";
	} 

	@Override
    public String getDescription() {
		return "Central European (Mac)";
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

		public TPlMacCentralEuropean invoke() {
			// Invokes with an empty argument array and casts the result to TPlMacCentralEuropean.
			return ((TPlMacCentralEuropean) this.invokeObjectFunc(new Object[0]));
		}
	}
}
