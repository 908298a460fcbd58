/*
 * Makes a MethodPointer from a Callback implementation, and invoke passes a sender, a long offset
 * and a TSBBoolean to the bound method in one Object array, with no path argument.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerRestartTransferRequestEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerRestartTransferRequestEvent()
  {
    super();
  }

  public TSBFTPSServerRestartTransferRequestEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerRestartTransferRequestEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerRestartTransferRequestEvent(final Callback pCallback)
  { 
   // long.class matches the Callback's primitive long, and the three types follow the interface
   // order.
   new MethodPointer(pCallback, 
         "tsbftpsServerRestartTransferRequestEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, long.class, TSBBoolean.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        long offset,
        TSBBoolean fail_)
  {
    // offset is autoboxed to a Long so it fits the Object array, and the TSBBoolean goes in as the
    // caller's own object.
    invokeObjectFunc(new java.lang.Object[] { sender, offset, fail_ });
  }

  public interface Callback
  {
      void tsbftpsServerRestartTransferRequestEventCallback(
      EventSender sender,
      long offset,
      TSBBoolean fail_);
  }   
}
