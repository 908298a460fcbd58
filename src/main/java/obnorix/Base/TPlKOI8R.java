/*
 * Declares the KOI8-R Cyrillic charset as a TPlASCII subclass with no conversion code of its own.
 * It adds naming metadata and the factory plumbing used by these charset classes.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlKOI8R extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlKOI8R() {
		super();
	} 

	// Dispatches by reflection to the class-specific virtual constructor
	public static TPlKOI8R create(final Class aClass) {
		// Targets create__fpcvirtualclassmethod__ with a single Class parameter on aClass. invoke
		// casts the result to TPlKOI8R, so aClass must yield a TPlKOI8R.
		ClassMethodCall classMethod;
	    TPlKOI8R result;
	    classMethod = new ClassMethodCall();
	    new ClassMethodCall(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(classMethod);
	    result = classMethod.invoke();
	    return result;
	} 

	public static TPlKOI8R create__fpcvirtualclassmethod__(final Class aClass) {
		return new TPlKOI8R();
	} 

	/**
	 * Defers to TPlASCII for the same class, as does the variant below.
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
		// Comma-separated with no spaces, and includes a numeric alias alongside the names.
		return "koi8-r,csKOI8R,koi,koi8,koi8r,20866";
	} 

	@Override
    public String getCategory() {
		return "Cyrillic";
	} 

	@Override
    public String getClassNameStr() {
		// A literal, so it does not follow a rename of the class.
		return "TPlKOI8R";
	} 

	@Override
    public String getDescription() {
		return "Cyrillic (KOI8-R)";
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

		public TPlKOI8R invoke() {
			// Passes an empty argument array and casts the returned object to TPlKOI8R.
			return ((TPlKOI8R) this.invokeObjectFunc(new Object[0]));
		}
	}
}
