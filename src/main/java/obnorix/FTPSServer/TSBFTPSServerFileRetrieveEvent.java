/*
 * Wraps a Callback implementation as a MethodPointer whose invoke hands a sender, a path, a long
 * offset and a TSBInteger to the bound method, and the callback constructor does the binding.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRetrieveEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerFileRetrieveEvent()
  {
    super();
  }

  public TSBFTPSServerFileRetrieveEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerFileRetrieveEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerFileRetrieveEvent(final Callback pCallback)
  { 
   // long.class, not Long.class, matches the primitive parameter of the Callback method, and the
   // four types follow its declaration order.
   new MethodPointer(pCallback, 
         "tsbftpsServerFileRetrieveEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, long.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String path,
        long offset,
        TSBInteger result)
  {
    // The long offset is autoboxed to a Long to fit the Object array, and element order matches
    // the bound types.
    invokeObjectFunc(new java.lang.Object[] { sender, path, offset, result });
  }

  public interface Callback
  {
      void tsbftpsServerFileRetrieveEventCallback(
      EventSender sender,
      String path,
      long offset,
      TSBInteger result);
  }   
}
