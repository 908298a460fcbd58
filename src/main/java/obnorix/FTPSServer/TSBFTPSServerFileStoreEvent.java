/*
 * Binds a Callback implementation into a MethodPointer and forwards five values through invoke, in
 * this order: a sender, a path, a long size, a boolean flag and a TSBInteger.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileStoreEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerFileStoreEvent()
  {
    super();
  }

  public TSBFTPSServerFileStoreEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerFileStoreEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerFileStoreEvent(final Callback pCallback)
  { 
   // The primitive long and boolean classes match the Callback's primitive parameters, and the
   // name and five types must keep the interface's order.
   new MethodPointer(pCallback, 
         "tsbftpsServerFileStoreEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, long.class, boolean.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String path,
        long size,
        boolean append,
        TSBInteger result)
  {
    // size and append are autoboxed to Long and Boolean here, since the argument array holds only
    // objects.
    invokeObjectFunc(new java.lang.Object[] { sender, path, size, append, result });
  }

  public interface Callback
  {
      void tsbftpsServerFileStoreEventCallback(
      EventSender sender,
      String path,
      long size,
      boolean append,
      TSBInteger result);
  }   
}
