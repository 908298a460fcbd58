/*
 * Wraps a method called for an add-attribute request with a server object, a client connection ID,
 * the request and a TSBInteger status. invoke boxes the four values, in that order, into an array
 * for invokeObjectFunc. The target method comes from a MethodRecord, from an object plus a method
 * name and parameter types, or from a Callback implementation.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPAddAttributeRequest;

public final class TSBKMIPAddAttributeEvent extends VirtualClassMethodInvoker {
  
  public interface Callback {

    void tsbkmipAddAttributeEventCallback(DestructibleObject server, long clientConnectionId, TElKMIPAddAttributeRequest request, 
                                          TSBInteger status);
  
  }
  
  public TSBKMIPAddAttributeEvent(MethodRecord method){
    super(method);
  }
  
  
  
  public final void invoke(DestructibleObject server, long clientConnectionId, TElKMIPAddAttributeRequest request, 
                           TSBInteger status){    
    invokeObjectFunc(new Object[]{server,clientConnectionId,request,status});
  }
  
  public TSBKMIPAddAttributeEvent(Object obj, String methodName, Class[] params){
    super (obj, methodName, params);
  }
  
  /**
   * The Class array must mirror the Callback signature, including long.class for the primitive
   * connection ID, because the method is looked up by this name and these types.
   */
  public TSBKMIPAddAttributeEvent(Callback obj){
    // resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(obj, "tsbkmipAddAttributeEventCallback", 
    	      new Class[]{DestructibleObject.class, long.class, TElKMIPAddAttributeRequest.class, TSBInteger.class}).method
    	      .fpcDeepCopy(method);
  }
  
  public TSBKMIPAddAttributeEvent(){
  }
  
}
