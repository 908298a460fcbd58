/*
 * Wraps a Callback implementation as a MethodPointer: the callback constructor binds its method,
 * and invoke passes a sender, a host string and a TSBInteger to it in one argument array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerHostRequestEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerHostRequestEvent()
  {
    super();
  }

  public TSBFTPSServerHostRequestEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerHostRequestEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerHostRequestEvent(final Callback pCallback)
  { 
   // Name and types mirror the Callback declaration in order, so both places change together.
   new MethodPointer(pCallback, 
         "tsbftpsServerHostRequestEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String host,
        TSBInteger result)
  {
    // The Object array keeps the order sender, host, result that the bound types declare, and it
    // holds the caller's own references.
    invokeObjectFunc(new java.lang.Object[] { sender, host, result });
  }

  public interface Callback
  {
      void tsbftpsServerHostRequestEventCallback(
      EventSender sender,
      String host,
      TSBInteger result);
  }   
}
