/*
 * Supplies the standard UTF-7 rules to TPlCustomUTF7: which bytes may pass unencoded, how base64
 * digits map to six-bit values and back, the shift bytes, and the charset's names. isInDirectSet
 * and getBase64 answer per byte, getBase64Char answers per six-bit value, and initOnCreate sets
 * the shift bytes after the parent's setup. The decoding alphabet runs 'A'..'Z' to 0..25, 'a'..'z'
 * to 26..51, '0'..'9' to 52..61, '+' to 62 and '/' to 63.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlUTF7 extends TPlCustomUTF7 {

  static {
    fpc_init_typed_consts_helper();
  }

  public TPlUTF7() {
  }

  public static TPlUTF7 create(Class cls) {
    {
      __fpc_virtualclassmethod_pv_t260 __fpc_virtualclassmethod_tmpvar = new __fpc_virtualclassmethod_pv_t260();
      new __fpc_virtualclassmethod_pv_t260((Class<? extends TPlUTF7>)cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(__fpc_virtualclassmethod_tmpvar); return __fpc_virtualclassmethod_tmpvar.invoke();
    }
  }

  public static boolean allowSerializationData(Class cls) {
    return TPlCustomUTF7.allowSerializationData(cls);
  }

  @Override
  public boolean isInDirectSet(int b) {
    // Masking to the low eight bits lets a sign-extended negative byte still index 0..255 in the
    // direct-set table.
    return SBChSConv.UTF7DirectSet.get((b) & 255);
  }

  /**
   * Climbs the byte value by successive subtractions, each masked to 0..255. A step that goes
   * below zero therefore wraps to a large number and fails every later range test, leaving -1. For
   * example 44 becomes 1, then 253 after subtracting 4, and never lands in a range, so it returns
   * -1. Bytes of 128 and above, and anything past 'z', also end at -1. 'a' (97) reaches offset 0
   * in the last test and returns 97 - 71 = 26.
   */
  @Override
  public int getBase64(byte b) {
    int result = -1;
    int base64Int = 0;
    base64Int = (b) & 255;
    if (base64Int >= 43) {
      base64Int = ((base64Int - 43) & 255);
      if (base64Int == 0) {
        // '+'
        result = 62;
      }
      else {
        base64Int = ((base64Int - 4) & 255);
        if (base64Int == 0) {
          // '/'
          result = 63;
        }

        else {
          if (base64Int >= 1) {
            base64Int = ((base64Int - 1) & 255);
            if (base64Int <= 9) {
              // '0'..'9'
              result = b + 4;
            }

            else {
              base64Int = ((base64Int - 9) & 255);
              if (base64Int >= 8) {
                base64Int = ((base64Int - 8) & 255);
                if (base64Int <= 25) {
                  // 'A'..'Z'
                  result = b - 65;
                }

                else {
                  base64Int = ((base64Int - 25) & 255);
                  if (base64Int >= 7) {
                    base64Int = ((base64Int - 7) & 255);
                    if (base64Int <= 25) {
                      // 'a'..'z'
                      result = b - 71;
                    }

                  }

                }

              }

            }

          }

        }

      }

    }

    return result;

  }

  @Override
  public byte getBase64Char(int value) {
    byte result = 0;
    result = (byte) ((SBChSConv.UTF7Base64Chars[value]) & 255);
    return result;

  }

  /**
   * Ignores its class parameter and returns a bare instance; initOnCreate is not run by this
   * factory.
   */
  public static TPlUTF7 create__fpcvirtualclassmethod__(Class __fpc_cls_param) {
    TPlUTF7 create__fpcvirtualclassmethod___result = null;
    create__fpcvirtualclassmethod___result = new TPlUTF7();
    return create__fpcvirtualclassmethod___result;

  }

  public static boolean allowSerializationData__fpcvirtualclassmethod__(Class __fpc_cls_param) {
    boolean allowSerializationData__fpcvirtualclassmethod___result = false;
    allowSerializationData__fpcvirtualclassmethod___result = TPlCustomUTF7.allowSerializationData__fpcvirtualclassmethod__(__fpc_cls_param)
                                                            ;
    return allowSerializationData__fpcvirtualclassmethod___result;

  }

  @Override
  public String getClassNameStr() {
    return "TPlUTF7";
  }

  @Override
  public String getDescription() {
    return "Unicode (UTF-7)";
  }

  @Override
  public String getCategory() {
    return "Unicode";
  }

  @Override
  public String getAliases() {
    return "utf-7,unicode-1-1-utf-7,csUnicode11,csUnicode11UTF7,UTF7,x-unicode-2-0-utf-7,65000";
  }

  @Override
  public void initOnCreate(int aSChSConvOpts) {
    // The parent runs first so the two shift bytes set next replace anything it stored; 43 is the
    // same byte getBase64 decodes as 62.
    super.initOnCreate(aSChSConvOpts);
    fShiftIn = 43;
    fShiftOut = 45;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public static final class __fpc_virtualclassmethod_pv_t260 extends VirtualClassMethodInvoker
  {
    public __fpc_virtualclassmethod_pv_t260(MethodRecord __fpc_virtualclassmethod_r)
    {
      super(__fpc_virtualclassmethod_r);
    }

    public __fpc_virtualclassmethod_pv_t260(Object __fpc_virtualclassmethod_obj, String __fpc_virtualclassmethod_methodName, Class[] __fpc_virtualclassmethod_parameterTypes)
    {
      super(__fpc_virtualclassmethod_obj, __fpc_virtualclassmethod_methodName, __fpc_virtualclassmethod_parameterTypes);
    }

    public __fpc_virtualclassmethod_pv_t260()
    {
    }

    public final TPlUTF7 invoke()
    {
      return (TPlUTF7) invokeObjectFunc(new Object[] {
                                          });
    }
  }
}
