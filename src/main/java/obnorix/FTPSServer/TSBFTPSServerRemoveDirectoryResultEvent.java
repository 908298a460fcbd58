/*
 * Adapts a Callback implementation into a MethodPointer whose invoke sends a sender, a
 * java.lang.String path and a TSBInteger to the bound method as one Object array, and binding
 * happens in the callback constructor.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRemoveDirectoryResultEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerRemoveDirectoryResultEvent()
  {
    super();
  }

  public TSBFTPSServerRemoveDirectoryResultEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerRemoveDirectoryResultEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerRemoveDirectoryResultEvent(final Callback pCallback)
  { 
   // The name and types copy the Callback declaration in order, so a change to one must be made to
   // the other.
   new MethodPointer(pCallback, 
         "tsbftpsServerRemoveDirectoryResultEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String path,
        TSBInteger result)
  {
    // Array order is the bound parameter order, sender, path, result, and the caller's objects go
    // in uncopied.
    invokeObjectFunc(new java.lang.Object[] { sender, path, result });
  }

  public interface Callback
  {
      void tsbftpsServerRemoveDirectoryResultEventCallback(
      EventSender sender,
      String path,
      TSBInteger result);
  }   
}
