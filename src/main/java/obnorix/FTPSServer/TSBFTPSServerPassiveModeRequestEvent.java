/*
 * Adapts a Callback implementation into a MethodPointer, and invoke passes a sender plus three TSB
 * objects (a string address, an integer port and a boolean flag) to the bound method as one Object
 * array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerPassiveModeRequestEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerPassiveModeRequestEvent()
  {
    super();
  }

  public TSBFTPSServerPassiveModeRequestEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerPassiveModeRequestEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerPassiveModeRequestEvent(final Callback pCallback)
  { 
   // All three non-sender parameters are bound as TSB wrapper classes, not primitives or
   // java.lang.String, matching the Callback in order.
   new MethodPointer(pCallback, 
         "tsbftpsServerPassiveModeRequestEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, TSBString.class, TSBInteger.class, TSBBoolean.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        TSBString address,
        TSBInteger port,
        TSBBoolean fail_)
  {
    // The array holds the caller's address, port and flag objects themselves in the bound order,
    // so nothing is copied at this step.
    invokeObjectFunc(new java.lang.Object[] { sender, address, port, fail_ });
  }

  public interface Callback
  {
      void tsbftpsServerPassiveModeRequestEventCallback(
      EventSender sender,
      TSBString address,
      TSBInteger port,
      TSBBoolean fail_);
  }   
}
