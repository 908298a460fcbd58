/*
 * Supplies the IMAP variant of UTF-7 to TPlCustomUTF7, reading IMAPDirectSet and IMAPBase64Chars
 * instead of the standard tables. Its base64 decoding differs from the standard class in one
 * place: ',' (44) decodes to 63 where that class uses '/'. '+' still gives 62, and letters and
 * digits map as usual. initOnCreate stores 38 in fShiftIn instead of the standard 43 and keeps
 * fShiftOut at 45, both after the parent's own setup. Instances come from create, which dispatches
 * by name to create__fpcvirtualclassmethod__ on the class passed in.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlUTF7_IMAP extends TPlCustomUTF7 {

  static {
    fpc_init_typed_consts_helper();
  }

  public TPlUTF7_IMAP() {
  }

  public static TPlUTF7_IMAP create(Class cls) {
    {
      __fpc_virtualclassmethod_pv_t286 __fpc_virtualclassmethod_tmpvar = new __fpc_virtualclassmethod_pv_t286();
      new __fpc_virtualclassmethod_pv_t286((Class<? extends TPlUTF7_IMAP>)cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(__fpc_virtualclassmethod_tmpvar); return __fpc_virtualclassmethod_tmpvar.invoke();
    }
  }

  public static boolean allowSerializationData(Class cls) {
    return TPlCustomUTF7.allowSerializationData(cls);
  }

  @Override
  public boolean isInDirectSet(int b) {
    // The low-byte mask keeps sign-extended negative values inside the 0..255 range of the
    // direct-set table.
    return SBChSConv.IMAPDirectSet.get((b) & 255);
  }

  /**
   * Uses the same masked subtraction ladder as the standard decoder, except that the second step
   * subtracts 1 so that 44 reaches zero. The digit test then needs at least 4 more, so 45, 46 and
   * 47 return -1. For example 47 becomes 4, then 3, fails the >= 4 test and returns -1. '5' (53)
   * becomes 10, then 9, then 5, passes the digit test and returns 53 + 4 = 57. 'z' (122) ends at
   * offset 25 and returns 51, while '{' and bytes of 128 and above return -1.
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
        base64Int = ((base64Int - 1) & 255);
        if (base64Int == 0) {
          // ','
          result = 63;
        }

        else {
          if (base64Int >= 4) {
            base64Int = ((base64Int - 4) & 255);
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
    // value must be a valid index into IMAPBase64Chars, or ArrayIndexOutOfBoundsException is
    // thrown.
    result = (byte) ((SBChSConv.IMAPBase64Chars[value]) & 255);
    return result;

  }

  /**
   * Ignores its class parameter; callers that need the shift bytes must still run initOnCreate.
   */
  public static TPlUTF7_IMAP create__fpcvirtualclassmethod__(Class __fpc_cls_param) {
    TPlUTF7_IMAP create__fpcvirtualclassmethod___result = null;
    create__fpcvirtualclassmethod___result = new TPlUTF7_IMAP();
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
    return "TPlUTF7_IMAP";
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
    return "imap4-utf-7,x-imap4-modified-utf7,elmo-imap4-use-modified-utf7";
  }

  @Override
  public void initOnCreate(int aSChSConvOpts) {
    super.initOnCreate(aSChSConvOpts);
    // Replaces the 43 that the standard UTF-7 class stores here; only fShiftIn differs between the
    // two classes.
    fShiftIn = 38;
    fShiftOut = 45;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public static final class __fpc_virtualclassmethod_pv_t286 extends VirtualClassMethodInvoker
  {
    public __fpc_virtualclassmethod_pv_t286(MethodRecord __fpc_virtualclassmethod_r)
    {
      super(__fpc_virtualclassmethod_r);
    }

    public __fpc_virtualclassmethod_pv_t286(Object __fpc_virtualclassmethod_obj, String __fpc_virtualclassmethod_methodName, Class[] __fpc_virtualclassmethod_parameterTypes)
    {
      super(__fpc_virtualclassmethod_obj, __fpc_virtualclassmethod_methodName, __fpc_virtualclassmethod_parameterTypes);
    }

    public __fpc_virtualclassmethod_pv_t286()
    {
    }

    public final TPlUTF7_IMAP invoke()
    {
      return (TPlUTF7_IMAP) invokeObjectFunc(new Object[] {
                                               });
    }
  }
}
