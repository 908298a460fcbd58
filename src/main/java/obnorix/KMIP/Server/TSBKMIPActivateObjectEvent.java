/*
 * Wraps a method called for an activate request with a server object, a client connection ID, the
 * request and a TSBInteger status. invoke boxes the four values, in that order, into an array for
 * invokeObjectFunc. The target method comes from a MethodRecord, from an object plus a method name
 * and parameter types, or from a Callback implementation.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPActivateRequest;

public final class TSBKMIPActivateObjectEvent extends VirtualClassMethodInvoker {
  
  public interface Callback {

    void tsbkmipActivateObjectEventCallback(DestructibleObject server, long clientConnectionId, TElKMIPActivateRequest request, 
                                            TSBInteger status);
  
  }
  
  public TSBKMIPActivateObjectEvent(MethodRecord method){
    super(method);
  }
  
  
  
  public final void invoke(DestructibleObject server, long clientConnectionId, TElKMIPActivateRequest request, 
                           TSBInteger status){    
    invokeObjectFunc(new Object[]{server,clientConnectionId,request,status});
  }
  
  public TSBKMIPActivateObjectEvent(Object obj, String methodName, Class[] params){
    super(obj, methodName, params);
  }
  
  /**
   * The Class array must mirror the Callback signature, including long.class for the primitive
   * connection ID, because the method is looked up by this name and these types.
   */
  public TSBKMIPActivateObjectEvent(Callback obj){
    // resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(obj, "tsbkmipActivateObjectEventCallback", 
    	      new Class[]{DestructibleObject.class, long.class, TElKMIPActivateRequest.class, TSBInteger.class}).method
    	      .fpcDeepCopy(method);
  }
  
  public TSBKMIPActivateObjectEvent(){
  }
  
}
