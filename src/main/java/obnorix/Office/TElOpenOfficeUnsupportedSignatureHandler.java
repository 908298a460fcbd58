/*
 * Provides a signature handler that only supplies a fixed display name and inherits every other
 * behaviour from the base handler. The static create builds an invoker bound to the given class's
 * create__fpcvirtualclassmethod__ method and returns whatever that call yields. For this class,
 * that method returns a new default-constructed handler.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBaseObject;

public class TElOpenOfficeUnsupportedSignatureHandler
		extends
		TElOpenOfficeCustomSignatureHandler {

	static {
		fpc_init_typed_consts_helper();
	}

	public TElOpenOfficeUnsupportedSignatureHandler() {
		super();
	}
	public TElOpenOfficeUnsupportedSignatureHandler(TSBBaseObject owner) {
		super(owner);
	}
	
	/**
	 * Invoker whose invoke casts the returned object to this handler type.
	 */
	public static final class __fpc_virtualclassmethod_pv_t285 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t285() { }
		public __fpc_virtualclassmethod_pv_t285(Object _cls, String _mtd, Class[] _prm)
		{ super(_cls, _mtd, _prm); }
		public __fpc_virtualclassmethod_pv_t285(MethodRecord rec)
		{ super(rec); }
	  
		public final TElOpenOfficeUnsupportedSignatureHandler invoke()
		{
			return (TElOpenOfficeUnsupportedSignatureHandler)invokeObjectFunc(new Object[] {  });
		}
	}
	
	public static TElOpenOfficeUnsupportedSignatureHandler create(
			Class cls__fpcvirtualclassmethod__) {
		TElOpenOfficeUnsupportedSignatureHandler result = null;
		__fpc_virtualclassmethod_pv_t285 tmp_0 = new __fpc_virtualclassmethod_pv_t285();
		(new __fpc_virtualclassmethod_pv_t285(cls__fpcvirtualclassmethod__, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class })).fpcDeepCopy(tmp_0);
		result = tmp_0.invoke();
		return result;
	}
	public static TElOpenOfficeUnsupportedSignatureHandler create__fpcvirtualclassmethod__(
			Class cls__fpcvirtualclassmethod__) {
		TElOpenOfficeUnsupportedSignatureHandler result = null;
		result = new TElOpenOfficeUnsupportedSignatureHandler();
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public String getName() {
		// Fixed name, the only behaviour this handler overrides.
		return "Unsupported Open Office Signature Handler";
	}

}
