/*
 * Declares the KOI8-RU Cyrillic charset as a TPlASCII subclass that adds no conversion code. It
 * supplies aliases, a category, a description and the same reflective factory plumbing as its
 * sibling charset classes.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlKOI8RU extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlKOI8RU() {
		super();
	} 

	// Dispatches by reflection to the class-specific virtual constructor
	public static TPlKOI8RU create(final Class aClass) {
		// Builds a call to create__fpcvirtualclassmethod__(Class) on aClass and copies it into
		// classMethod. invoke's cast then requires aClass to yield a TPlKOI8RU.
		ClassMethodCall classMethod;
	    TPlKOI8RU result;
	    classMethod = new ClassMethodCall();
	    new ClassMethodCall(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(classMethod);
	    result = classMethod.invoke();
	    return result;
	} 

	public static TPlKOI8RU create__fpcvirtualclassmethod__(final Class aClass) {
		return new TPlKOI8RU();
	} 

	/**
	 * Answers whatever TPlASCII answers for aClass.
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
		// Three names, comma-separated with no spaces, and no numeric alias.
		return "koi8-ru,csKOI8RU,koi8ru";
	} 

	@Override
    public String getCategory() {
		return "Cyrillic";
	} 

	@Override
    public String getClassNameStr() {
		// Written as a literal, so it must be edited by hand if the class is renamed.
		return "TPlKOI8RU";
	} 

	@Override
    public String getDescription() {
		return "Cyrillic/Russian-Belarusian-Ukrainian (KOI8-RU)";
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

		public TPlKOI8RU invoke() {
			// No arguments are passed; the result is cast to TPlKOI8RU.
			return ((TPlKOI8RU) this.invokeObjectFunc(new Object[0]));
		}
	}
}
