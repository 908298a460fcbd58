/*
 * Wraps a Callback implementation as a MethodPointer: the callback constructor binds its method,
 * and invoke forwards a sender, a TSBString path and a TSBInteger to it in one argument array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerRemoveDirectoryEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerRemoveDirectoryEvent()
  {
    super();
  }

  public TSBFTPSServerRemoveDirectoryEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerRemoveDirectoryEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerRemoveDirectoryEvent(final Callback pCallback)
  { 
   // The path is bound as TSBString to match the Callback, and the name and three types must track
   // that interface in order, so both are changed together.
   new MethodPointer(pCallback, 
         "tsbftpsServerRemoveDirectoryEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, TSBString.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        TSBString path,
        TSBInteger result)
  {
    // Keeps the order sender, path, result, holding the caller's objects, not copies.
    invokeObjectFunc(new java.lang.Object[] { sender, path, result });
  }

  public interface Callback
  {
      void tsbftpsServerRemoveDirectoryEventCallback(
      EventSender sender,
      TSBString path,
      TSBInteger result);
  }   
}
