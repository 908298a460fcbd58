/*
 * Abstract base for a thread tied to a TElSocket and an owning TElTCPServer, with a
 * session-terminate handler. execute runs the subclass's internalExecute, then fires the handler
 * if one is set, and in all cases ends with cleanup. cleanup clears the socket and owner, so the
 * handler still sees them, but getAddress and getPort called afterwards fall back to an empty
 * string and 0. create dispatches by name to the static create__fpcvirtualclassmethod__ of the
 * given class; the base version returns null.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public abstract class TElCustomTCPServerThread extends TElThread {
  // Dispatches to the static create__fpcvirtualclassmethod__ of the given class by name.
  public static TElCustomTCPServerThread create(Class cls, boolean createSuspended) {
    TElCustomTCPServerThread result = null;
    TElCustomTCPServerThread.CreateInvoker invoker = new TElCustomTCPServerThread.CreateInvoker();
    new TElCustomTCPServerThread.CreateInvoker(cls,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class,boolean.class})
        .fpcDeepCopy(invoker);
    result = invoker.invoke(createSuspended);
    return result;
  }

  public static TElCustomTCPServerThread create__fpcvirtualclassmethod__(Class __ClassType, boolean createSuspended) {
    return null;
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public final TElCustomTCPServerThread invoke(boolean createSuspended) {
      return (TElCustomTCPServerThread) this.invokeObjectFunc(new Object[]{createSuspended});
    }

    public CreateInvoker(MethodRecord pr) {
      super(pr);
    }

    public CreateInvoker(Object cls, String name, Class<?>[] paramTypes) {
      super(cls,name,paramTypes);
    }

    public CreateInvoker() {
    }
  }

  protected TElSocket FSocket;
  protected TElTCPServer FOwner;
  protected TNotifyEvent FOnSessionTerminate = new TNotifyEvent();

  public void cleanup() {
    this.FSocket = null;
    this.FOwner = null;
  }

  @Override
  public void execute() {
    try {
      try {
        internalExecute();
      } finally {
        // Sits in a finally block, so the handler fires even when internalExecute throws; it is
        // skipped when no method is assigned.
        if (getOnSessionTerminate().method.method != null) {
          getOnSessionTerminate().invoke(this);
        }
      }
    } finally {
      // The outer finally clears the references even if the handler itself throws.
      cleanup();
    }
  }

  public final String getAddress() {
    String result;
    // Reads the field once, so the null check and the call use the same reference.
    TElSocket socket = this.FSocket;
    if (socket != null) {
      result = socket.getRemoteIPAddress();
    } else {
      result = SBStrUtils.EmptyString;
    }

    return result;
  }

  public TNotifyEvent getOnSessionTerminate() {
    // Returns a deep copy, so changing the result does not alter the stored handler;
    // setOnSessionTerminate likewise copies the value in.
    TNotifyEvent result = new TNotifyEvent();
    FOnSessionTerminate.fpcDeepCopy(result);
    return result;
  }

  public TElTCPServer getOwner() {
    TElTCPServer result = FOwner;
    return result;
  }

  public final int getPort() {
    int result;
    TElSocket socket = this.FSocket;
    if (socket != null) {
      result = socket.getPort();
    } else {
      result = 0;
    }

    return result;
  }

  public TElSocket getSocket() {
    TElSocket result = FSocket;
    return result;
  }

  public abstract void internalExecute();

  public void setOnSessionTerminate(TNotifyEvent value) {
    value.fpcDeepCopy(this.FOnSessionTerminate);
  }

  public void setOwner(TElTCPServer value) {
    this.FOwner = value;
  }

  public void setSocket(TElSocket value) {
    this.FSocket = value;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    TElCustomTCPServerThread.fpc_init_typed_consts_helper();
  }

  public TElCustomTCPServerThread() {
    // The no-argument form always creates the thread suspended.
    this(true);
    this.FOwner = null;
    this.FSocket = null;
  }

  public TElCustomTCPServerThread(boolean CreateSuspended) {
    super(CreateSuspended);
  }
}
