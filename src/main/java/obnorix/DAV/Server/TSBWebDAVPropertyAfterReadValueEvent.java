/*
 * Wraps a property-value handler as an invokable event: invoke hands the path, property namespace
 * and name, a value holder and the property's XML root node to a target bound by receiver and
 * method name, by a method record or from a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBString;
import obnorix.XML.TElXMLDOMElement;

public final class TSBWebDAVPropertyAfterReadValueEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVPropertyAfterReadValueEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVPropertyAfterReadValueEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyAfterReadValueEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVPropertyAfterReadValueEventCallback(DestructibleObject sender, String Path, String PropertyNamespace, String PropertyName, TSBString Value, TElXMLDOMElement PropertyRootNode);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyAfterReadValueEvent(TSBWebDAVPropertyAfterReadValueEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVPropertyAfterReadValueEventCallback", new Class[] { DestructibleObject.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class }).method.fpcDeepCopy(this.method);
    }
	
    public final void invoke(DestructibleObject sender, String Path, String PropertyNamespace, String PropertyName, TSBString Value, TElXMLDOMElement PropertyRootNode)
	{  
    	// The six elements follow the order of the Callback's parameter types; Value and
    	// PropertyRootNode are shared with the handler, so changes it makes to them reach the
    	// caller.
    	Object[] a = { sender, Path, PropertyNamespace, PropertyName, Value, PropertyRootNode};
    	this.invokeObjectFunc(a);
    }
 }
