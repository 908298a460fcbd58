/*
 * Stands for an Open XML signature that no more specific handler deals with. It adds only a fixed
 * display name to the base handler. Creation can go through create, which calls the class-level
 * factory of whichever class is passed in, so a subclass can supply its own instance.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBaseObject;

public class TElOfficeOpenXMLUnsupportedSignatureHandler extends TElOfficeOpenXMLCustomSignatureHandler
{
	public TElOfficeOpenXMLUnsupportedSignatureHandler(TSBBaseObject owner)
	{
		super(owner);
	}
	
	public TElOfficeOpenXMLUnsupportedSignatureHandler()
	{
		super();
	}
	
	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElOfficeOpenXMLUnsupportedSignatureHandler create(Class _class_)
	{
		// The invoker is built against the given class and its method record is copied into call,
		// so invoke runs the create__fpcvirtualclassmethod__ that this class resolves to.
		VirtualMethodCall call = new VirtualMethodCall();
		new VirtualMethodCall(_class_, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).
			fpcDeepCopy(call);
		return call.invoke();
	}
	
	public static TElOfficeOpenXMLUnsupportedSignatureHandler create__fpcvirtualclassmethod__(Class _class_)
	{
		// Ignores _class_ and always builds this exact type, with no owner.
		return new TElOfficeOpenXMLUnsupportedSignatureHandler();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public String getName()
	{
		return "Unsupported Open XML Signature Handler";
	}
	
	public static final class VirtualMethodCall extends VirtualClassMethodInvoker
	{
		public VirtualMethodCall(MethodRecord rec) {super(rec);}
		public VirtualMethodCall(Object self, String methodName, Class[] argTypes) {super(self, methodName, argTypes);}
		public VirtualMethodCall() {}
		
		public final TElOfficeOpenXMLUnsupportedSignatureHandler invoke()
		{
			// Passes no arguments; the cast fails if the resolved method returns an object of
			// another type.
			return (TElOfficeOpenXMLUnsupportedSignatureHandler)invokeObjectFunc(new Object[0]);
		}
	}
}
