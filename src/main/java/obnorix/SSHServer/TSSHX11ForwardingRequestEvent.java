package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSSHX11ForwardingRequestEvent extends MethodPointer {

  public TSSHX11ForwardingRequestEvent() {
    super();
  }

  /**
   * The method name uses lowercase "x11" and must stay exactly as declared in Callback.
   * SingleConnection is bound as primitive boolean.
   */
  public TSSHX11ForwardingRequestEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshx11ForwardingRequestEventCallback",
        new Class[] {EventSender.class, boolean.class, String.class, String.class, int.class, TSBBoolean.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      boolean SingleConnection,
      String AuthProtocol,
      String AuthCookie,
      int ScreenNumber,
      TSBBoolean Accept) {

    // SingleConnection and ScreenNumber are boxed here. Accept goes in as the caller's own
    // TSBBoolean reference.
    invokeObjectFunc(new Object[] {Sender, SingleConnection, AuthProtocol, AuthCookie, ScreenNumber, Accept});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshx11ForwardingRequestEventCallback(EventSender Sender,
                      boolean SingleConnection,
                      String AuthProtocol,
                      String AuthCookie,
                      int ScreenNumber,
                      TSBBoolean Accept);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHX11ForwardingRequestEvent(Object obj, String methodName,
                               Class[] params) {
    // params must list the six types in invoke's order, with boolean.class and int.class for the
    // primitives.
    super(obj, methodName, params);
  }

  public TSSHX11ForwardingRequestEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
