/*
 * Adapts any object implementing the nested Callback into a MethodPointer: the callback
 * constructor binds its method, and invoke passes a sender, a path string and a TSBInteger to it
 * in one argument array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRequestEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerFileRequestEvent()
  {
    super();
  }

  public TSBFTPSServerFileRequestEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerFileRequestEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerFileRequestEvent(final Callback pCallback)
  { 
   // The method name and the three classes mirror the Callback signature in order, so renaming or
   // reordering there needs the same edit here.
   new MethodPointer(pCallback, 
         "tsbftpsServerFileRequestEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String path,
        TSBInteger result)
  {
    // Arguments are packed in the same order as the bound types.
    invokeObjectFunc(new java.lang.Object[] { sender, path, result });
  }

  public interface Callback
  {
      void tsbftpsServerFileRequestEventCallback(
      EventSender sender,
      String path,
      TSBInteger result);
  }   
}
