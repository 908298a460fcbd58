/*
 * Defines a TPlTableCharset subclass that carries fixed metadata: a description, the Cyrillic
 * category and an alias list. Both serialization checks pass through to TPlTableCharset unchanged.
 * Creation goes through create, which looks up create__fpcvirtualclassmethod__ by name on cls with
 * a CreateInvoker.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCP1131 extends TPlTableCharset  {
  
  @Override
  public String getClassNameStr() {
    // This literal must be updated by hand if the class name changes.
    return "TPlCP1131";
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
  
  public static TPlCP1131 create(Class cls) {
    CreateInvoker __invoker__ = new CreateInvoker();
  // The method name string and the single Class parameter type must match the factory declared
  // below exactly.
  new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(__invoker__);
    return __invoker__.invoke();
  }
  
  public static TPlCP1131 create__fpcvirtualclassmethod__(Class cls) {
    // The factory ignores cls and returns a new TPlCP1131.
    TPlCP1131 result = new TPlCP1131();
    return result;
  }
  
  @Override
  public String getDescription() {
    return "Belarusian (IBM)";
  }
  
  @Override
  public String getCategory() {
    return "Cyrillic";
  }
  
  @Override
  public String getAliases() {
    // Four aliases sit in one comma-separated string with no spaces between them.
    return "ibm-1131,cp1131,ibm1131,1131";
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
    
    public final TPlCP1131 invoke() {
      // The call passes no arguments, and the cast throws ClassCastException on a result of
      // another type.
      return (TPlCP1131)invokeObjectFunc(new Object[] {});
    }
  }
  
}
