/*
 * Defines a charset class that, unlike its table-based neighbours, extends TPlASCII. It supplies a
 * fixed name, description, category and alias list. Serialization checks go to TPlASCII, and
 * instances come from create, which dispatches by name to create__fpcvirtualclassmethod__ through
 * a CreateInvoker.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCP1006 extends TPlASCII  {
  
  @Override
  public String getClassNameStr() {
    // The name is hard-coded and is not tied to the class name.
    return "TPlCP1006";
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public static boolean allowSerializationData(Class cls) {
    // This check is forwarded to TPlASCII, not TPlTableCharset, because that is the parent here.
    return TPlASCII.allowSerializationData(cls);
  }
  
  public static boolean allowSerializationData__fpcvirtualclassmethod__(Class cls) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
  }
  
  public static TPlCP1006 create(Class cls) {
    CreateInvoker __invoker__ = new CreateInvoker();
  // The bound invoker carries cls, the method name and one Class parameter type, and passes the
  // empty invoker to fpcDeepCopy, and the empty invoker then performs the call.
  new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(__invoker__);
    return __invoker__.invoke();
  }
  
  public static TPlCP1006 create__fpcvirtualclassmethod__(Class cls) {
    // The cls argument is not read; a new TPlCP1006 is returned on every call.
    TPlCP1006 result = new TPlCP1006();
    return result;
  }
  
  @Override
  public String getDescription() {
    return "IBM AIX Pakistan (Urdu)";
  }
  
  @Override
  public String getCategory() {
    return "South-West Asian";
  }
  
  @Override
  public String getAliases() {
    // Five aliases are held in one comma-separated string with no spaces.
    return "x-ibm-1006,cp1006,ibm-1006,ibm1006,1006";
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
    
    public final TPlCP1006 invoke() {
      // The cast throws ClassCastException if the call returns any other type.
      return (TPlCP1006)invokeObjectFunc(new Object[] {});
    }
  }
  
}
