/*
 * Turns a Callback implementation into a MethodPointer: the callback constructor binds its method,
 * and invoke then passes a sender, a path string, a TElFTPSServerFileInfo and a TSBInteger to it
 * as one Object array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRequestFileInfoResultEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerRequestFileInfoResultEvent()
  {
    super();
  }

  public TSBFTPSServerRequestFileInfoResultEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerRequestFileInfoResultEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerRequestFileInfoResultEvent(final Callback pCallback)
  { 
   // TElFTPSServerFileInfo resolves from this package without an import, and the name and four
   // types must match the Callback declaration in order.
   new MethodPointer(pCallback, 
         "tsbftpsServerRequestFileInfoResultEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, TElFTPSServerFileInfo.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String path,
        TElFTPSServerFileInfo info,
        TSBInteger result)
  {
    // The order sender, path, info, result follows the bound types, and each element is the
    // caller's reference, not a copy.
    invokeObjectFunc(new java.lang.Object[] { sender, path, info, result });
  }

  public interface Callback
  {
      void tsbftpsServerRequestFileInfoResultEventCallback(
      EventSender sender,
      String path,
      TElFTPSServerFileInfo info,
      TSBInteger result);
  }   
}
