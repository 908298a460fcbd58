/*
 * Wraps a Callback implementation in a MethodPointer, and once the callback constructor has bound
 * its method, invoke passes a sender, a path string and a TSBInteger to it as one argument array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRemoveFileResultEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerRemoveFileResultEvent()
  {
    super();
  }

  public TSBFTPSServerRemoveFileResultEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerRemoveFileResultEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerRemoveFileResultEvent(final Callback pCallback)
  { 
   // These types and the name restate the Callback method in declaration order and must change
   // with it.
   new MethodPointer(pCallback, 
         "tsbftpsServerRemoveFileResultEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String path,
        TSBInteger result)
  {
    // The order sender, path, result matches the bound types, and the array holds the caller's
    // objects, not copies.
    invokeObjectFunc(new java.lang.Object[] { sender, path, result });
  }

  public interface Callback
  {
      void tsbftpsServerRemoveFileResultEventCallback(
      EventSender sender,
      String path,
      TSBInteger result);
  }   
}
