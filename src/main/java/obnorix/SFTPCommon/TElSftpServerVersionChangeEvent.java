/*
 * Wraps a handler that is called with a sender and a version number given as a short.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TElSftpServerVersionChangeEvent extends MethodPointer
{
  public TElSftpServerVersionChangeEvent()
  {
  }
  public TElSftpServerVersionChangeEvent(Object aobject, String aname, Class[] aargTypes)
  {
    super(aobject, aname, aargTypes);
  }
  public TElSftpServerVersionChangeEvent(ClassTypeDescriptor classTypeDescriptor)
  {
    super(classTypeDescriptor);
  }

  /**
   * Builds a method pointer to the callback's interface method by name and parameter types, then
   * copies its method into this event.
   */
  public TElSftpServerVersionChangeEvent(Callback clbk)
  {
    new MethodPointer(clbk, "tElSftpServerVersionChangeEventCallback", new Class[] {EventSender.class, short.class}).method
      .fpcDeepCopy(method);
  }

  public final void invoke(EventSender sender, short version)
  {
    // Arguments are passed in the order of the Callback signature.
    invokeObjectFunc(new Object[] {sender, version});
  }

  public interface Callback
  {
    void tElSftpServerVersionChangeEventCallback(EventSender sender, short version);
  }
}
