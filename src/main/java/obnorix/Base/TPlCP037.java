/*
 * Defines a TPlTableCharset subclass that adds fixed metadata: a description, a category and an
 * alias list. It passes serialization checks to the parent and is built through create. create
 * looks up create__fpcvirtualclassmethod__ by name on cls through a CreateInvoker and casts what
 * it returns.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCP037 extends TPlTableCharset  {
  
  @Override
  public String getClassNameStr() {
    // A literal that is kept separate from the real class name.
    return "TPlCP037";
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
  
  public static TPlCP037 create(Class cls) {
    CreateInvoker __invoker__ = new CreateInvoker();
  // The name string and the single Class parameter type must match the factory below for the
  // lookup by name to find it.
  new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(__invoker__);
    return __invoker__.invoke();
  }
  
  public static TPlCP037 create__fpcvirtualclassmethod__(Class cls) {
    // The cls argument is ignored, and each call builds a new TPlCP037.
    TPlCP037 result = new TPlCP037();
    return result;
  }
  
  @Override
  public String getDescription() {
    return "IBM US/Canada (IBM-037)";
  }
  
  @Override
  public String getCategory() {
    return "United States";
  }
  
  @Override
  public String getAliases() {
    // All aliases sit in one comma-separated string with no spaces, thirteen entries in total.
    // Their case is kept exactly as written, as in csIBM037, so any matching on them depends on
    // how callers split and compare the string.
    return "ibm037,ebcdic-cp-us,ebcdic-cp-ca,ebcdic-cp-wt,ebcdic-cp-nl,cp37,cp037,cpibm37,csIBM037,ccsid-37,ebdic-037,codepage037,037";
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
    
    public final TPlCP037 invoke() {
      // The cast throws ClassCastException if the call returns a non-TPlCP037 result.
      return (TPlCP037)invokeObjectFunc(new Object[] {});
    }
  }
  
}
