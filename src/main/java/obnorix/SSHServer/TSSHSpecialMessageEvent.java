package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHSpecialMessageEvent extends MethodPointer {

  public TSSHSpecialMessageEvent() {
    super();
  }

  /**
   * "[B" is the JVM name for byte[], which is why this constructor declares
   * ClassNotFoundException.
   */
  public TSSHSpecialMessageEvent(Callback CB) throws ClassNotFoundException {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshSpecialMessageEventCallback",
        new Class[] {EventSender.class, int.class, Class.forName("[B"), int.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      int MessageCode,
      byte[] Data,
      int DataLength) {

    // Data is passed with DataLength as a separate int. MessageCode and DataLength are boxed to
    // Integer.
    invokeObjectFunc(new Object[] {Sender, MessageCode, Data, DataLength});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshSpecialMessageEventCallback(EventSender Sender,
                      int MessageCode,
                      byte[] Data,
                      int DataLength);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHSpecialMessageEvent(Object obj, String methodName,
                               Class[] params) {
    // params must list EventSender, int, byte[] and int in this order.
    super(obj, methodName, params);
  }

  public TSSHSpecialMessageEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
