/*
 * Provides a TPlTableCharset subclass that holds no state. It reports a literal name and sends
 * both serialization checks to the parent. Instances come from create, which dispatches by method
 * name on cls through a CreateInvoker and casts the result.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCNS_11643_6 extends TPlTableCharset  {
  
  @Override
  public String getClassNameStr() {
    // This literal must be changed by hand if the class name changes.
    return "TPlCNS_11643_6";
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public static boolean allowSerializationData(Class cls) {
    return TPlTableCharset.allowSerializationData(cls);
  }
  
  public static boolean allowSerializationData__fpcvirtualclassmethod__(Class cls) {
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
  }
  
  public static TPlCNS_11643_6 create(Class cls) {
    CreateInvoker __invoker__ = new CreateInvoker();
  // The string "create__fpcvirtualclassmethod__" with parameter type Class is how the bound
  // invoker finds the factory below, so renaming that method breaks the lookup.
  new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(__invoker__);
    return __invoker__.invoke();
  }
  
  public static TPlCNS_11643_6 create__fpcvirtualclassmethod__(Class cls) {
    // The cls argument is never read, so each call yields a new TPlCNS_11643_6.
    TPlCNS_11643_6 result = new TPlCNS_11643_6();
    return result;
  }
  
  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    
    public CreateInvoker(MethodRecord method) {
      super(method);
    }
    
    public CreateInvoker(Object instance, String methodPtrName, Class[] parTypes) {
      super(instance, methodPtrName, parTypes);
    }
    
    public CreateInvoker() {
    }
    
    public final TPlCNS_11643_6 invoke() {
      // No arguments are passed, and the cast rejects any other result type with
      // ClassCastException.
      return (TPlCNS_11643_6)invokeObjectFunc(new Object[] {});
    }
  }
  
}
