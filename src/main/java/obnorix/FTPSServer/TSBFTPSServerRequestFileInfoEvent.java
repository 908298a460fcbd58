/*
 * Adapts a Callback implementation into a MethodPointer, and invoke forwards a sender, a path
 * string, a TElFTPSServerFileInfo object and a TSBInteger to the bound method in one Object array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRequestFileInfoEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerRequestFileInfoEvent()
  {
    super();
  }

  public TSBFTPSServerRequestFileInfoEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerRequestFileInfoEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerRequestFileInfoEvent(final Callback pCallback)
  { 
   // TElFTPSServerFileInfo needs no import because it sits in this same package, and the four
   // types follow the Callback order.
   new MethodPointer(pCallback, 
         "tsbftpsServerRequestFileInfoEventCallback",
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
    // The info object goes in by reference in the bound order, so the array holds the caller's
    // instance itself.
    invokeObjectFunc(new java.lang.Object[] { sender, path, info, result });
  }

  public interface Callback
  {
      void tsbftpsServerRequestFileInfoEventCallback(
      EventSender sender,
      String path,
      TElFTPSServerFileInfo info,
      TSBInteger result);
  }   
}
