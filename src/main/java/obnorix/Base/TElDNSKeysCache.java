/*
 * Holds a record set that stores its own copies of records added from other sets. add walks the
 * source set and, for each item, creates a new record of the same resource type with
 * createResourceByType, copies the item into it with assign and appends it to FList.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSKeysCache extends TElDNSResourceRecordSet {
  static {
    fpc_init_typed_consts_helper();
  }

  public static TElDNSKeysCache create(Class cls) {
    VirtualClassMethodInvoker classInvoker = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    CreateInvoker invoker = new CreateInvoker();
    classInvoker.fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElDNSKeysCache create__fpcvirtualclassmethod__(Class cls) {
    return new TElDNSKeysCache();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * No duplicate check is made, so adding the same set twice stores each of its records twice; an
   * empty set adds nothing.
   */
  public final void add(TElDNSResourceRecordSet rset) {
    TElDNSResourceRecord newRec;
    for (int I = 0, last = rset.getCount() - 1; last >= I; ++I) {
      newRec = createResourceByType(rset.getItem(I).getResourceType());
      newRec.assign(rset.getItem(I));
      FList.add(newRec);
    }
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord method) {
      super(method);
    }

    public CreateInvoker(Object _object, String methodName, Class[] parameterTypes) {
      super(_object, methodName, parameterTypes);
    }

    public CreateInvoker() {
      super();
    }

    public final TElDNSKeysCache invoke() {
      return (TElDNSKeysCache)invokeObjectFunc(new Object[] {  });
    }
  }
}
