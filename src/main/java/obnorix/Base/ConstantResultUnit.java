/*
 * A processing unit whose process step always returns 104. Instances come from create, which uses
 * a CreateInvoker to look up create__fpcvirtualclassmethod__ by name on the class passed in, so
 * the factory is resolved through that class and not fixed here. Here the factory only calls the
 * constructor.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class ConstantResultUnit extends TElSwSBaseProcessingUnit {

  public static ConstantResultUnit create(Class cls) {
    CreateInvoker _invoker = new CreateInvoker();
    // The bridge names the factory and its single Class parameter. fpcDeepCopy then links it with
    // the empty _invoker, and the call is made on _invoker, so this order of construction, copy
    // and invoke has to stay.
    CreateInvoker _bridge = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {java.lang.Class.class });
    ((VirtualClassMethodInvoker) _bridge).fpcDeepCopy(_invoker);
    return _invoker.invoke();
  }

  public static ConstantResultUnit create__fpcvirtualclassmethod__(Class cls) {
    ConstantResultUnit result = null;
    result = new ConstantResultUnit();
    return result;
  }

  public ConstantResultUnit(){
    super();
  }

  /**
   * The stack is never read or changed, so any argument, even null, yields 104.
   */
  @Override
  public int process(ArrayList stack) {
    int result =0;
    result = 104;
    return result;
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

    public final ConstantResultUnit invoke() {
      return (ConstantResultUnit)invokeObjectFunc(new Object[] {});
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

    public final ConstantResultUnit invoke() {
      return (ConstantResultUnit)invokeObjectFunc(new Object[] {});
    }
  }
}
