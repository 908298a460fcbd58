/*
 * Provides the big-endian form of the UTF-32 charset on top of TPlUTF32 and supplies its registry
 * name, description and aliases. Both initOnCreate and reset let the parent set up its state
 * first. Each then forces fByteOrderBE to true, so neither fresh creation nor a later reset keeps
 * whatever order the parent chose. Outgoing characters pass through writeChar, which byte-swaps
 * each code point with SBChSConv.swapLong before handing it to the inherited writer. Instances
 * come from create, which looks up create__fpcvirtualclassmethod__ by name on the class passed in.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlUTF32BE extends TPlUTF32 {

  static {
    fpc_init_typed_consts_helper();
  }

  public TPlUTF32BE() {
  }

  /**
   * Binds an invoker to cls and the method name, then copies it with fpcDeepCopy into the empty
   * invoker, whose invoke runs the lookup. The cast of cls to a TPlUTF32BE subclass is erased, so
   * it checks nothing when this line runs.
   */
  public static TPlUTF32BE create(Class cls) {
    {
      __fpc_virtualclassmethod_pv_t116 __fpc_virtualclassmethod_tmpvar = new __fpc_virtualclassmethod_pv_t116();
      new __fpc_virtualclassmethod_pv_t116((Class<? extends TPlUTF32BE>)cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(__fpc_virtualclassmethod_tmpvar); return __fpc_virtualclassmethod_tmpvar.invoke();
    }
  }

  public static boolean allowSerializationData(Class cls) {
    return TPlUTF32.allowSerializationData(cls);
  }

  /**
   * Ignores its class parameter and returns a bare instance from the no-argument constructor;
   * initOnCreate is not called here.
   */
  public static TPlUTF32BE create__fpcvirtualclassmethod__(Class __fpc_cls_param) {
    TPlUTF32BE create__fpcvirtualclassmethod___result = null;
    create__fpcvirtualclassmethod___result = new TPlUTF32BE();
    return create__fpcvirtualclassmethod___result;
  }

  public static boolean allowSerializationData__fpcvirtualclassmethod__(Class __fpc_cls_param) {
    boolean allowSerializationData__fpcvirtualclassmethod___result = false;
    allowSerializationData__fpcvirtualclassmethod___result = TPlUTF32.allowSerializationData__fpcvirtualclassmethod__(__fpc_cls_param);
    return allowSerializationData__fpcvirtualclassmethod___result;
  }

  @Override
  public String getClassNameStr() {
    return "TPlUTF32BE";
  }

  @Override
  public String getDescription() {
    return "Unicode (UTF-32 Big Endian)";
  }

  @Override
  public String getAliases() {
    return "utf-32BE,utf32BE";
  }

  @Override
  public void initOnCreate(int aSChSConvOpts) {
    super.initOnCreate(aSChSConvOpts);
    // Set after the super call so any byte order the parent chose is replaced.
    fByteOrderBE = true;
  }

  @Override
  public void reset() {
    super.reset();
    fByteOrderBE = true;
  }

  @Override
  public void writeChar(int UC) {
    // The value is swapped before the inherited writer sees it, so the parent receives the
    // reversed byte order of UC rather than UC itself.
    super.writeChar(SBChSConv.swapLong(UC));
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public static final class __fpc_virtualclassmethod_pv_t116 extends VirtualClassMethodInvoker
  {
    public __fpc_virtualclassmethod_pv_t116(MethodRecord __fpc_virtualclassmethod_r)
    {
      super(__fpc_virtualclassmethod_r);
    }

    public __fpc_virtualclassmethod_pv_t116(Object __fpc_virtualclassmethod_obj, String __fpc_virtualclassmethod_methodName, Class[] __fpc_virtualclassmethod_parameterTypes)
    {
      super(__fpc_virtualclassmethod_obj, __fpc_virtualclassmethod_methodName, __fpc_virtualclassmethod_parameterTypes);
    }

    public __fpc_virtualclassmethod_pv_t116()
    {
    }

    public final TPlUTF32BE invoke()
    {
      return (TPlUTF32BE) invokeObjectFunc(new Object[] {
                                             });
    }
  }
}
