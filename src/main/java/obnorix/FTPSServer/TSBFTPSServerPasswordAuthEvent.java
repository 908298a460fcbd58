/*
 * Makes a MethodPointer from a Callback implementation, and invoke hands a sender, a user string,
 * a password string and a TSBBoolean to the bound method as one Object array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerPasswordAuthEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerPasswordAuthEvent()
  {
    super();
  }

  public TSBFTPSServerPasswordAuthEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerPasswordAuthEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerPasswordAuthEvent(final Callback pCallback)
  { 
   // The name and four types repeat the Callback signature, and because both string parameters
   // share one type, swapping user and password would still match the types, so keep the order by
   // hand.
   new MethodPointer(pCallback, 
         "tsbftpsServerPasswordAuthEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, java.lang.String.class, TSBBoolean.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String user,
        String password,
        TSBBoolean accepted)
  {
    // user precedes password, matching the bound order.
    invokeObjectFunc(new java.lang.Object[] { sender, user, password, accepted });
  }

  public interface Callback
  {
      void tsbftpsServerPasswordAuthEventCallback(
      EventSender sender,
      String user,
      String password,
      TSBBoolean accepted);
  }   
}
