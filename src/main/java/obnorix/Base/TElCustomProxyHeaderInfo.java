/*
 * Abstract base for a parsed proxy header that exposes a source address, a source port and the
 * complete raw header bytes through getters, with parsing left to subclasses through parse.
 * Instances come from create, which looks up the static create__fpcvirtualclassmethod__ by name on
 * the class passed in and calls it through a CreateInvoker, so the result depends on that class;
 * the base version returns null.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public abstract class TElCustomProxyHeaderInfo extends DestructibleObject {
  // Dispatches to the static create__fpcvirtualclassmethod__ of the given class by name.
  public static TElCustomProxyHeaderInfo create(Class cls) {
    TElCustomProxyHeaderInfo result = null;
    TElCustomProxyHeaderInfo.CreateInvoker invoker = new TElCustomProxyHeaderInfo.CreateInvoker();
    // This invoker is only a source: fpcDeepCopy puts its lookup state into the empty invoker,
    // which then makes the call.
    new TElCustomProxyHeaderInfo.CreateInvoker(cls,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class})
        .fpcDeepCopy(invoker);
    result =  invoker.invoke();
    return result;
  }

  public static TElCustomProxyHeaderInfo create__fpcvirtualclassmethod__(Class __ClassType) {
    // Yields no object; the class is abstract.
    return null;
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public final TElCustomProxyHeaderInfo invoke() {
      return (TElCustomProxyHeaderInfo) this.invokeObjectFunc(new Object[0]);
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
   * Stays 0 until a subclass assigns it.
   */
  protected int FSourcePort;
  /**
   * Both arrays start empty rather than null, and the getters hand back the stored array itself,
   * so callers share it.
   */
  protected byte[] FSourceAddress = SBUtils.emptyArray();
  protected byte[] FCompleteRawHeader = SBUtils.emptyArray();

  public byte[] getCompleteRawHeader() {
    byte[] result = FCompleteRawHeader;
    return result;
  }


  public byte[] getSourceAddress() {
    byte[] result = FSourceAddress;
    return result;
  }


  public int getSourcePort() {
    int result = FSourcePort;
    return result;
  }

  public abstract int parse(byte[] header);

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    TElCustomProxyHeaderInfo.fpc_init_typed_consts_helper();
  }
}
