/*
 * Adapts any object implementing the nested Callback into a MethodPointer: the callback
 * constructor binds that object's method, and invoke later passes a sender, two strings and a
 * TSBInteger to it as one argument array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRenameResultEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerFileRenameResultEvent()
  {
    super();
  }

  public TSBFTPSServerFileRenameResultEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerFileRenameResultEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerFileRenameResultEvent(final Callback pCallback)
  { 
   // The name and the class array restate the Callback method's signature in order, so edit them
   // together with the interface.
   new MethodPointer(pCallback, 
         "tsbftpsServerFileRenameResultEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, java.lang.String.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String oldName,
        String newName,
        TSBInteger result)
  {
    // Element order must follow the bound parameter types, and the array carries the caller's
    // references, not copies.
    invokeObjectFunc(new java.lang.Object[] { sender, oldName, newName, result });
  }

  public interface Callback
  {
      void tsbftpsServerFileRenameResultEventCallback(
      EventSender sender,
      String oldName,
      String newName,
      TSBInteger result);
  }   
}
