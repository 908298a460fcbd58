/*
 * Wraps an extended property-read handler as an invokable event: beyond the path, namespace, name,
 * item index, value holder and XML root node, it forwards a caller-supplied context object and a
 * handled flag to the target bound by receiver and method name, a method record or a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.XML.TElXMLDOMElement;

public final class TSBWebDAVPropertyReadExValueEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVPropertyReadExValueEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVPropertyReadExValueEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyReadExValueEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVPropertyReadExValueEventCallback(DestructibleObject Sender, String Path, String PropertyNamespace, String PropertyName, int ItemIndex, TSBString Value, TElXMLDOMElement PropertyRootNode,
				DestructibleObject UserContext, TSBBoolean Handled);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyReadExValueEvent(TSBWebDAVPropertyReadExValueEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVPropertyReadExValueEventCallback", new Class[] { DestructibleObject.class, String.class, String.class, String.class, int.class, TSBString.class, TElXMLDOMElement.class,
																		 													DestructibleObject.class, TSBBoolean.class}).method.fpcDeepCopy(this.method);
    }
	
	public final void invoke(DestructibleObject sender, String path, String propertyNamespace, String propertyName, int itemIndex, TSBString value, TElXMLDOMElement propertyRootNode, DestructibleObject userContext, TSBBoolean handled)
	{  
		// itemIndex is autoboxed to Integer and the nine elements keep the order of the nine
		// registered parameter types; this method does not inspect userContext, it is placed in
		// the array as given.
		Object[] a = { sender, path, propertyNamespace, propertyName, itemIndex, value, propertyRootNode, userContext, handled };
		this.invokeObjectFunc(a);
	}
}
