/*
 * Wraps a property-read handler as an invokable event: invoke forwards the path, namespace,
 * property name, item index, a value holder, the XML root node and a handled flag to a target
 * bound by receiver and method name, by a method record or from a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.XML.TElXMLDOMElement;

public final class TSBWebDAVPropertyReadValueEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVPropertyReadValueEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVPropertyReadValueEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyReadValueEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVPropertyReadValueEventCallback(DestructibleObject Sender, String Path, String PropertyNamespace, String PropertyName, int ItemIndex, TSBString Value, TElXMLDOMElement PropertyRootNode, TSBBoolean Handled);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyReadValueEvent(TSBWebDAVPropertyReadValueEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVPropertyReadValueEventCallback", new Class[] { DestructibleObject.class, String.class, String.class, String.class, int.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class }).method.fpcDeepCopy(this.method);
    }
	
    public final void invoke(DestructibleObject Sender, String Path, String PropertyNamespace, String PropertyName, int ItemIndex, TSBString Value, TElXMLDOMElement PropertyRootNode, TSBBoolean Handled)
	{  
    	// ItemIndex is autoboxed to Integer; Value, PropertyRootNode and Handled are the caller's
    	// references, so the handler's changes to them are visible after the call, and the order
    	// matches the eight registered parameter types.
    	Object[] a = { Sender, Path, PropertyNamespace, PropertyName, ItemIndex, Value, PropertyRootNode, Handled};
    	this.invokeObjectFunc(a);
    }
 }
