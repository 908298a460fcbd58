/*
 * Turns a Callback implementation into a MethodPointer, and invoke forwards a sender, a TSBString
 * path and a TSBInteger to the bound method in one Object array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerMakeDirectoryEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerMakeDirectoryEvent()
  {
    super();
  }

  public TSBFTPSServerMakeDirectoryEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerMakeDirectoryEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerMakeDirectoryEvent(final Callback pCallback)
  { 
   // The path is bound as TSBString, not java.lang.String, to match the Callback, and the types
   // must follow the interface order exactly.
   new MethodPointer(pCallback, 
         "tsbftpsServerMakeDirectoryEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, TSBString.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        TSBString path,
        TSBInteger result)
  {
    // Passes the caller's TSBString and TSBInteger objects themselves, in bound order.
    invokeObjectFunc(new java.lang.Object[] { sender, path, result });
  }

  /**
   * Implementations receive the arguments in the order invoke packs them.
   */
  public interface Callback
  {
      void tsbftpsServerMakeDirectoryEventCallback(
      EventSender sender,
      TSBString path,
      TSBInteger result);
  }   
}
