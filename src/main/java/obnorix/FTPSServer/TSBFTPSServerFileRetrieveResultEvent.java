/*
 * Turns a Callback implementation into a MethodPointer: construction from a Callback binds its
 * single method, and invoke forwards a sender, a path string and a TSBInteger to that method as an
 * Object array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRetrieveResultEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerFileRetrieveResultEvent()
  {
    super();
  }

  public TSBFTPSServerFileRetrieveResultEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerFileRetrieveResultEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerFileRetrieveResultEvent(final Callback pCallback)
  { 
   // The name and three types copy the Callback declaration exactly, so keep them in step when
   // that interface changes.
   new MethodPointer(pCallback, 
         "tsbftpsServerFileRetrieveResultEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String path,
        TSBInteger result)
  {
    // Packs the arguments in declaration order, passing the caller's objects themselves rather
    // than copies.
    invokeObjectFunc(new java.lang.Object[] { sender, path, result });
  }

  public interface Callback
  {
      void tsbftpsServerFileRetrieveResultEventCallback(
      EventSender sender,
      String path,
      TSBInteger result);
  }   
}
