/*
 * Declares the Mac Celtic charset as a TPlASCII subclass that adds no conversion code. It supplies
 * two aliases, a Central European category, a description and the reflective create factory.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlMacCeltic extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlMacCeltic() {
		super();
	} 

	// Dispatches by reflection to the class-specific virtual constructor
	public static TPlMacCeltic create(final Class aClass) {
		// Sets up a call to create__fpcvirtualclassmethod__ with a Class parameter on aClass.
		// invoke's cast means aClass must yield a TPlMacCeltic.
		ClassMethodCall classMethod;
	    TPlMacCeltic result;
	    classMethod = new ClassMethodCall();
	    new ClassMethodCall(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(classMethod);
	    result = classMethod.invoke();
	    return result;
	} 

	public static TPlMacCeltic create__fpcvirtualclassmethod__(final Class aClass) {
		return new TPlMacCeltic();
	} 

	/**
	 * Answers as TPlASCII does for aClass.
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
		// Two names, comma-separated, with no numeric alias.
		return "x-mac-celtic,macceltic";
	} 

	@Override
    public String getCategory() {
		// Filed under Central European, the same category as the other Mac Central European and
		// Croatian classes.
		return "Central European";
	} 

	@Override
    public String getClassNameStr() {
		// A literal, which must be kept in step with the class name by hand.
		return "TPlMacCeltic";
	} 

	@Override
    public String getDescription() {
		return "Celtic (Mac)";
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

		public TPlMacCeltic invoke() {
			// Passes no arguments and casts the result to TPlMacCeltic.
			return ((TPlMacCeltic) this.invokeObjectFunc(new Object[0]));
		}
	}
}
