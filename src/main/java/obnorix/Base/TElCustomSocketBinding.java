/*
 * Holds the settings for binding a socket: a local interface address, a port, and reuse-address
 * and dual-stack flags, each with a getter and setter, plus assign to copy all four from another
 * binding. Instances come from create, which looks up the static create__fpcvirtualclassmethod__
 * by name on the class passed in and calls it through a CreateInvoker. Here that method returns a
 * new plain TElCustomSocketBinding and ignores its class argument.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElCustomSocketBinding extends DestructibleObject {
  // Dispatches to the static create__fpcvirtualclassmethod__ of the given class by name.
  public static TElCustomSocketBinding create(Class cls) {
    TElCustomSocketBinding result = null;
    TElCustomSocketBinding.CreateInvoker invoker = new TElCustomSocketBinding.CreateInvoker();
    // The named lookup is built on a temporary invoker and deep-copied into the one that is
    // invoked.
    new TElCustomSocketBinding.CreateInvoker(cls,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class})
        .fpcDeepCopy(invoker);
    result = invoker.invoke();
    return result;
  }

  public static TElCustomSocketBinding create__fpcvirtualclassmethod__(Class __ClassType) {
    TElCustomSocketBinding result = new TElCustomSocketBinding();
    return result;
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public final TElCustomSocketBinding invoke() {
      return (TElCustomSocketBinding) this.invokeObjectFunc(new Object[0]);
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

  /**
   * The port starts at 0 and both flags at false until set.
   */
  protected String FLocalIntfAddress = SBStrUtils.EmptyString;
  protected int FPort;
  protected boolean FReuseAddress;
  protected boolean FDualStack;

  public void assign(TElCustomSocketBinding src) {
    // A null source leaves every field unchanged.
    if (src != null) {
      // Only the reference is copied; Strings are immutable, so a later setLocalIntfAddress on
      // either object does not change the other.
      this.FLocalIntfAddress = src.FLocalIntfAddress;
      this.FPort = src.FPort;
      this.FReuseAddress = src.FReuseAddress;
      this.FDualStack = src.FDualStack;
    }
  }

  public boolean getDualStack() {
    boolean result = FDualStack;
    return result;
  }

  public String getLocalIntfAddress() {
    String result = FLocalIntfAddress;
    return result;
  }

  public int getPort() {
    int result = FPort;
    return result;
  }

  public boolean getReuseAddress() {
    boolean result = FReuseAddress;
    return result;
  }

  public void setDualStack(boolean value) {
    this.FDualStack = value;
  }

  public void setLocalIntfAddress(String value) {
    this.FLocalIntfAddress = value;
  }

  public void setPort(int value) {
    this.FPort = value;
  }

  public void setReuseAddress(boolean value) {
    this.FReuseAddress = value;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    TElCustomSocketBinding.fpc_init_typed_consts_helper();
  }
}
