/*
 * Converts between UTF-8 bytes and integer code points for the TPlCharset framework. Sequence
 * lengths come from the SBChSConv tables UT8LeadBytes, UT8LeadMasks and UTF8Ranges. convertToUCS
 * pulls bytes one at a time from the object's buffer and can hand a partial sequence back to it.
 * convertBufferToUCS decodes from a byte array and never touches that buffer. convertFromUCS and
 * writeFileHeader append bytes to the buffer. Each decoder puts the code point in UC[0] and
 * returns the number of bytes used, or 0 on failure.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlUTF8 extends TPlCharset {

  static {
    fpc_init_typed_consts_helper();
  }

  public TPlUTF8() {
  }

  public static TPlUTF8 create(Class cls) {
    {
      __fpc_virtualclassmethod_pv_t195 __fpc_virtualclassmethod_tmpvar = new __fpc_virtualclassmethod_pv_t195();
      new __fpc_virtualclassmethod_pv_t195((Class<? extends TPlUTF8>)cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(__fpc_virtualclassmethod_tmpvar); return __fpc_virtualclassmethod_tmpvar.invoke();
    }
  }

  public static boolean allowSerializationData(Class cls) {
    return TPlCharset.allowSerializationData(cls);
  }

  @Override
  public int convertToUCS(TElStream binSrc, int[] UC) {
    int result = 0;
    TSBBoolean isOk = new TSBBoolean();
    int b = 0;
    short bytesLeft = 0;
    short bytesRead = 0;
    int c = 0;
    short i = 0;
    UC[0] = 0;
    TSBBoolean.assign(false).fpcDeepCopy(isOk);
    b = (int) ((getBuffer().getByte(binSrc, isOk)) & 255);
    if (TSBBoolean.assign(isOk)) {
      bytesRead = 1;
      if (b >= 192) {
        i = 6;
        while ((((int) (SBChSConv.UT8LeadBytes[i])) & 255) > b) {
          --i;
        }
        bytesLeft = i;
        UC[0] = (short) ((b & ((int) (SBChSConv.UT8LeadMasks[i])) & 255) & 255);
        while (bytesLeft > bytesRead) {
          c = (int) ((getBuffer().getByte(binSrc, isOk)) & 255);
          if (TSBBoolean.not(isOk)) {
            break;
          }
          UC[0] = ((short) (c & 63)) | UC[0] << 6;
          ++bytesRead;
        }

      }
      else {
        UC[0] = (short) b;
        bytesLeft = 1;
        bytesRead = 0;
      }

    }

    // On success, 65534 and 65279 are both reported as 65535. If any read failed, the bytes
    // already taken for this sequence go back to the buffer through returnBytes, and UC[0] becomes
    // 65533 with a result of 0. When the very first read fails, bytesRead is 0 and nothing is
    // returned.
    if (!TSBBoolean.not(isOk)) {
      result = bytesLeft;
      if (UC[0] == 65534 || UC[0] == 65279) {
        UC[0] = 65535;
      }

    }
    else {
      if (bytesRead > 0) {
        getBuffer().returnBytes(bytesRead)
        ;
      }

      UC[0] = 65533;
    }

    return result;
  }

  @Override
  public int convertBufferToUCS(byte[] srcStr, int srcStrOffset, int srcLen, boolean errorRecovery, int convType, int[] UC) {
    int result = 0;
    int b = 0;
    short bytesLeft = 0;
    short i = 0;
    UC[0] = 0;
    long count = srcLen;
    if (count > 0) {
      b = (srcStr[srcStrOffset]) & 255;
      if (b >= 192) {
        i = 6;
        while ((((int) (SBChSConv.UT8LeadBytes[i])) & 255) > b) {
          --i;
        }
        bytesLeft = i;
        if (srcLen >= bytesLeft) {
          UC[0] = (short) ((b & ((int) (SBChSConv.UT8LeadMasks[i])) & 255) & 255);
          ++srcStrOffset;
          b = bytesLeft - 1;
          for (i = (short) 1; i <= b; i++) {
            UC[0] = ((short) (srcStr[srcStrOffset] & 255) & 63) | UC[0] << 6;
            ++srcStrOffset;
          }
          if ((convType & 1) > 0 && bytesLeft == 3) {
            if (UC[0] == 65534 || UC[0] == 65279) {
              UC[0] = 65535;
            }

          }

          result = bytesLeft;
        }
        else {
          UC[0] = 65533;
        }

      }
      else {
        UC[0] = (short) b;
        result = 1;
      }

    }
    else {
      UC[0] = 65533;
    }

    return result;
  }

  @Override
  public int convertFromUCS(int UC) {
    int result = -1;
    byte[] b = new byte[7];
    int w = 0;
    short bytesUsed = 0;
    short i = 0;
    bytesUsed = -1;
    // Only code points up to 0x7FFFFFFF (unsigned) can be encoded
    if ((UC ^ 0x80000000) <= -1) {
      i = 6;
      while ((SBChSConv.UTF8Ranges[i] ^ 0x80000000) > (UC ^ 0x80000000)) {
        --i;
      }
      bytesUsed = i;
      i = (short) (bytesUsed - 1)
          ;
      while (true) {
        w = UC & 255;
        UC = UC >>> 6;
        if (i == 0) {
          w = w | (((int) (SBChSConv.UT8LeadBytes[bytesUsed])) & 255);
        }
        else {
          w = (((short) (w & 255)) & 63) | 128;
        }
        b[i] = (byte) (w & 255)
               ;
        if (i == 0) {
          break;
        }
        --i;
      }
      getBuffer().put(b, 0, bytesUsed)
      ;
      result = bytesUsed;
    }

    return result;
  }

  @Override
  public String getCategory() {
    return "Unicode";
  }

  @Override
  public String getDescription() {
    return "Unicode (UTF-8)";
  }

  @Override
  public String getAliases() {
    return "utf-8,iso-10646-utf-8,utf8,unicode-1-1-utf-8,unicode-2-0-utf-8,x-unicode-2-0-utf-8,65001";
  }

  @Override
  public int writeFileHeader() {
    int result = 0;
    byte[] buf = new byte[3];
    buf[0] = (byte) (239 & 255)
             ;
    buf[1] = (byte) (187 & 255)
             ;
    buf[2] = (byte) (191 & 255)
             ;
    getBuffer().put(buf, 0, 3)
    ;
    result = 3;
    return result;
  }

  @Override
  public String getClassNameStr() {
    return "TPlUTF8";
  }

  /**
   * Ignores its class parameter and returns a bare instance from the no-argument constructor.
   */
  public static TPlUTF8 create__fpcvirtualclassmethod__(Class __fpc_cls_param) {
    TPlUTF8 create__fpcvirtualclassmethod___result = null;
    create__fpcvirtualclassmethod___result = new TPlUTF8();
    return create__fpcvirtualclassmethod___result;
  }

  public static boolean allowSerializationData__fpcvirtualclassmethod__(Class __fpc_cls_param) {
    boolean allowSerializationData__fpcvirtualclassmethod___result = false;
    allowSerializationData__fpcvirtualclassmethod___result = TPlCharset.allowSerializationData__fpcvirtualclassmethod__(__fpc_cls_param)
                                                            ;
    return allowSerializationData__fpcvirtualclassmethod___result;

  }

  public static void fpc_init_typed_consts_helper() {
  }

  public static final class __fpc_virtualclassmethod_pv_t195 extends VirtualClassMethodInvoker
  {
    public __fpc_virtualclassmethod_pv_t195(MethodRecord __fpc_virtualclassmethod_r)
    {
      super(__fpc_virtualclassmethod_r);
    }

    public __fpc_virtualclassmethod_pv_t195(Object __fpc_virtualclassmethod_obj, String __fpc_virtualclassmethod_methodName, Class[] __fpc_virtualclassmethod_parameterTypes)
    {
      super(__fpc_virtualclassmethod_obj, __fpc_virtualclassmethod_methodName, __fpc_virtualclassmethod_parameterTypes);
    }

    public __fpc_virtualclassmethod_pv_t195()
    {
    }

    public final TPlUTF8 invoke()
    {
      return (TPlUTF8) invokeObjectFunc(new Object[] {
                                          });
    }
  }
}
