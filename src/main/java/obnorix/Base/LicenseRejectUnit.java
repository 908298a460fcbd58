package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class LicenseRejectUnit extends TElSwSBaseProcessingUnit {

  public static LicenseRejectUnit create(Class cls) {
    CreateInvoker _invoker = new CreateInvoker();
    // The bridge is bound by method name and parameter types, and fpcDeepCopy links it to
    // _invoker. The result of _invoker.invoke is then cast to LicenseRejectUnit, which fails if
    // the factory returns an object of another type.
    CreateInvoker _bridge = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {java.lang.Class.class });
    ((VirtualClassMethodInvoker) _bridge).fpcDeepCopy(_invoker);
    return _invoker.invoke();
  }

  public static LicenseRejectUnit create__fpcvirtualclassmethod__(Class cls) {
    LicenseRejectUnit result = null;
    result = new LicenseRejectUnit();
    return result;
  }

  public LicenseRejectUnit(){
    super();
  }

  /**
   * The stack argument is never read, so the outcome does not depend on its contents. Callers that
   * expect an integer result must be ready to catch the exception instead.
   */
  @Override
  public int process(ArrayList stack) {
    throw new EElLicenseError("The provided license key cannot be used with current version of the product. Please contact support to get a new key.");
  }

  public static void fpc_init_typed_consts_helper() {
    
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord _record){
      super(_record);
    }

    public CreateInvoker(Object forClass, String methodName, Class<?>[] parameters){
      super(forClass, methodName, parameters);
    }

    public CreateInvoker(){
      super();
    }

    public final LicenseRejectUnit invoke() {
      return (LicenseRejectUnit)invokeObjectFunc(new Object[] {});
    }
  }

  public static final class CreateInvokerCopy extends VirtualClassMethodInvoker {
    public CreateInvokerCopy(MethodRecord _record){
      super(_record);
    }

    public CreateInvokerCopy(Object forClass, String methodName, Class<?>[] parameters){
      super(forClass, methodName, parameters);
    }

    public CreateInvokerCopy(){
      super();
    }

    public final LicenseRejectUnit invoke() {
      return (LicenseRejectUnit)invokeObjectFunc(new Object[] {});
    }
  }
}
