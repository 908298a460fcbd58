/*
 * Binds a Callback implementation into a MethodPointer, and invoke passes a sender, a byte array,
 * an int and two TSBInteger objects to the bound method in one Object array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerReadFileEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerReadFileEvent()
  {
    super();
  }

  public TSBFTPSServerReadFileEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerReadFileEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerReadFileEvent(final Callback pCallback) throws java.lang.ClassNotFoundException
  { 
   // Class.forName("[B") yields the byte[] class, which is why this constructor, unlike the others
   // here, declares ClassNotFoundException, and int.class matches the primitive int parameter.
   new MethodPointer(pCallback, 
         "tsbftpsServerReadFileEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.Class.forName("[B"), int.class, TSBInteger.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        byte[] buffer,
        int originalRequested,
        TSBInteger read,
        TSBInteger errCode)
  {
    // The int is autoboxed to Integer, and the byte array goes in by reference, so the array
    // element is the caller's buffer itself, not a copy.
    invokeObjectFunc(new java.lang.Object[] { sender, buffer, originalRequested, read, errCode });
  }

  public interface Callback
  {
      void tsbftpsServerReadFileEventCallback(
      EventSender sender,
      byte[] buffer,
      int originalRequested,
      TSBInteger read,
      TSBInteger errCode);
  }   
}
