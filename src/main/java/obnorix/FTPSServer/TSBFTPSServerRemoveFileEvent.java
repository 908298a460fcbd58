/*
 * Makes a MethodPointer out of a Callback implementation, and invoke forwards a sender, a path
 * string and a TSBInteger to the bound method packed in an Object array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRemoveFileEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerRemoveFileEvent()
  {
    super();
  }

  public TSBFTPSServerRemoveFileEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerRemoveFileEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerRemoveFileEvent(final Callback pCallback)
  { 
   // The name and three types reproduce the Callback signature in order, so edit both together.
   new MethodPointer(pCallback, 
         "tsbftpsServerRemoveFileEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String path,
        TSBInteger result)
  {
    // Element order must match the bound types, and the caller's references are stored as they
    // are.
    invokeObjectFunc(new java.lang.Object[] { sender, path, result });
  }

  /**
   * Implementations get the arguments in the order invoke packs them.
   */
  public interface Callback
  {
      void tsbftpsServerRemoveFileEventCallback(
      EventSender sender,
      String path,
      TSBInteger result);
  }   
}
