/*
 * Declares the Mac Cyrillic charset as a TPlASCII subclass with no conversion code. Its one alias
 * list covers both the Cyrillic and the Ukraine names, and it shares the reflective factory
 * plumbing with the other charset classes.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlMacCyrillic extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlMacCyrillic() {
		super();
	} 

	// Dispatches by reflection to the class-specific virtual constructor
	public static TPlMacCyrillic create(final Class aClass) {
		// Builds a call to create__fpcvirtualclassmethod__(Class) on aClass and copies it into
		// classMethod. The cast in invoke requires aClass to yield a TPlMacCyrillic.
		ClassMethodCall classMethod;
	    TPlMacCyrillic result;
	    classMethod = new ClassMethodCall();
	    new ClassMethodCall(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(classMethod);
	    result = classMethod.invoke();
	    return result;
	} 

	public static TPlMacCyrillic create__fpcvirtualclassmethod__(final Class aClass) {
		return new TPlMacCyrillic();
	} 

	/**
	 * Delegates to TPlASCII for the same class.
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
		// The two literals concatenate into one list, and the trailing comma on the first keeps
		// maccyr and x-mac-ukraine apart. Each half carries its own numeric alias.
		return "x-mac-cyrillic,10007,maccyrillic,maccyr," +
				"x-mac-ukraine,10017,macukraine,macukr";
	} 

	@Override
    public String getCategory() {
		return "Cyrillic";
	} 

	@Override
    public String getClassNameStr() {
		// A literal, so it does not track a rename of the class.
		return "TPlMacCyrillic";
	} 

	@Override
    public String getDescription() {
		return "Cyrillic (Mac)";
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

		public TPlMacCyrillic invoke() {
			// Passes an empty argument array and casts the result to TPlMacCyrillic.
			return ((TPlMacCyrillic) this.invokeObjectFunc(new Object[0]));
		}
	}
}
