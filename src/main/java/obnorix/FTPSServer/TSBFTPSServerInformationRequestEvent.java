/*
 * Adapts a Callback implementation into a MethodPointer whose invoke passes two values, a sender
 * and a TSBString, to the bound method, and the callback constructor does the binding.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBString;

public final class TSBFTPSServerInformationRequestEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerInformationRequestEvent()
  {
    super();
  }

  public TSBFTPSServerInformationRequestEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerInformationRequestEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerInformationRequestEvent(final Callback pCallback)
  { 
   // Only two types are bound here, matching the two-parameter Callback method, so adding a
   // parameter means editing the interface, this array and invoke together.
   new MethodPointer(pCallback, 
         "tsbftpsServerInformationRequestEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, TSBString.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        TSBString text)
  {
    // A two-element array in the same order as the bound types.
    invokeObjectFunc(new java.lang.Object[] { sender, text });
  }

  public interface Callback
  {
      void tsbftpsServerInformationRequestEventCallback(
      EventSender sender,
      TSBString text);
  }   
}
