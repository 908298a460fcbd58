/*
 * Registers the VISCII Vietnamese charset as a TPlTableCharset and adds only identity data: class
 * name, description, category and aliases. No conversion method is overridden here, so all byte
 * handling is inherited from TPlTableCharset, and allowSerializationData simply defers to it.
 * Instances are built through create. create looks up create__fpcvirtualclassmethod__ by name on
 * the class it is given and runs it through the nested invoker, so a subclass passing its own
 * class can reach its own factory. The factory defined here ignores its parameter and returns a
 * fresh TPlVISCII.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlVISCII extends TPlTableCharset {

  static {
    fpc_init_typed_consts_helper();
  }

  public TPlVISCII() {
  }

  public static boolean allowSerializationData(Class cls) {
    return TPlTableCharset.allowSerializationData(cls);
  }

  /**
   * The parameterless invoker serves only as a target: fpcDeepCopy fills it from the invoker bound
   * to cls. invoke then passes an empty argument array and casts the result.
   */
  public static TPlVISCII create(Class cls) {
    {
      __fpc_virtualclassmethod_pv_t13 __fpc_virtualclassmethod_tmpvar = new __fpc_virtualclassmethod_pv_t13();
      new __fpc_virtualclassmethod_pv_t13((Class<? extends TPlVISCII>)cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(__fpc_virtualclassmethod_tmpvar); return __fpc_virtualclassmethod_tmpvar.invoke();
    }
  }

  public static TPlVISCII create__fpcvirtualclassmethod__(Class __fpc_cls_param) {
    TPlVISCII create__fpcvirtualclassmethod___result = null;
    create__fpcvirtualclassmethod___result = new TPlVISCII();
    return create__fpcvirtualclassmethod___result;
  }

  public static boolean allowSerializationData__fpcvirtualclassmethod__(Class __fpc_cls_param) {
    boolean allowSerializationData__fpcvirtualclassmethod___result = false;
    allowSerializationData__fpcvirtualclassmethod___result = TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(__fpc_cls_param)
                                                            ;
    return allowSerializationData__fpcvirtualclassmethod___result;
  }

  @Override
  public String getClassNameStr() {
    return "TPlVISCII";
  }

  @Override
  public String getDescription() {
    return "Vietnamese (VISCII)";
  }

  @Override
  public String getCategory() {
    return "South-West Asian";
  }

  @Override
  public String getAliases() {
    return "viscii,csVISCII,viscii1.1-1";
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public static final class __fpc_virtualclassmethod_pv_t13 extends VirtualClassMethodInvoker
  {
    public __fpc_virtualclassmethod_pv_t13(MethodRecord __fpc_virtualclassmethod_r)
    {
      super(__fpc_virtualclassmethod_r);
    }

    public __fpc_virtualclassmethod_pv_t13(Object __fpc_virtualclassmethod_obj, String __fpc_virtualclassmethod_methodName, Class[] __fpc_virtualclassmethod_parameterTypes)
    {
      super(__fpc_virtualclassmethod_obj, __fpc_virtualclassmethod_methodName, __fpc_virtualclassmethod_parameterTypes);
    }

    public __fpc_virtualclassmethod_pv_t13()
    {
    }

    public final TPlVISCII invoke()
    {
      // A bound method that returns anything other than a TPlVISCII makes this cast throw
      // ClassCastException.
      return (TPlVISCII) invokeObjectFunc(new Object[] {
                                            });
    }
  }
}
