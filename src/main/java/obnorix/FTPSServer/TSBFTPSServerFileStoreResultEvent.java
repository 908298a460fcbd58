/*
 * Makes a MethodPointer from a Callback implementation, after which invoke sends a sender, a path
 * string and a TSBInteger to the bound method as a three-element Object array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileStoreResultEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerFileStoreResultEvent()
  {
    super();
  }

  public TSBFTPSServerFileStoreResultEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerFileStoreResultEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerFileStoreResultEvent(final Callback pCallback)
  { 
   // The string and class array state the Callback method's name and parameter types in order, so
   // a rename or reorder there must be repeated here.
   new MethodPointer(pCallback, 
         "tsbftpsServerFileStoreResultEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String path,
        TSBInteger result)
  {
    // Element order follows the types bound in the callback constructor and must not change
    // independently of them.
    invokeObjectFunc(new java.lang.Object[] { sender, path, result });
  }

  public interface Callback
  {
      void tsbftpsServerFileStoreResultEventCallback(
      EventSender sender,
      String path,
      TSBInteger result);
  }   
}
