/*
 * Wraps a Callback implementation in a MethodPointer: the callback constructor binds its method,
 * and invoke later supplies a sender, a java.lang.String path and a TSBInteger in one argument
 * array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerMakeDirectoryResultEvent extends MethodPointer
{
  // Default constructor
  public TSBFTPSServerMakeDirectoryResultEvent()
  {
    super();
  }

  public TSBFTPSServerMakeDirectoryResultEvent(java.lang.Object pClassTypeDescriptorWrapper, String pMethodName, java.lang.Class[] pParamTypes)
  {
    super(pClassTypeDescriptorWrapper, pMethodName, pParamTypes);
  }
  
  public TSBFTPSServerMakeDirectoryResultEvent(ClassTypeDescriptor pClassTypeDescriptorWrapper)
  {
    super(pClassTypeDescriptorWrapper);
  }
  
  // Binds the callback in a temporary pointer and copies its method into this instance
  public TSBFTPSServerMakeDirectoryResultEvent(final Callback pCallback)
  { 
   // Here the path is bound as java.lang.String, and the name and three types must equal the
   // Callback declaration in order, so both are edited together.
   new MethodPointer(pCallback, 
         "tsbftpsServerMakeDirectoryResultEventCallback",
         new java.lang.Class[] { 
              runtime.EventSender.class, java.lang.String.class, TSBInteger.class
   }).method.fpcDeepCopy(method);
  };

  public final void invoke(
        EventSender sender,
        String path,
        TSBInteger result)
  {
    // Array order must stay sender, path, result to match the bound types.
    invokeObjectFunc(new java.lang.Object[] { sender, path, result });
  }

  public interface Callback
  {
      void tsbftpsServerMakeDirectoryResultEventCallback(
      EventSender sender,
      String path,
      TSBInteger result);
  }   
}
