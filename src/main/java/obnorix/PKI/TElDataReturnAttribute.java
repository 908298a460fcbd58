/*
 * Stores one byte string and reads or writes it as a single ASN.1 OCTET STRING. loadFromBuffer
 * accepts only a non-empty value with tag 4. saveToBuffer encodes the stored bytes and reports the
 * needed size through length. The setter keeps a copy, while the getter hands out the stored
 * array.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;

public class TElDataReturnAttribute extends TElControlAttribute
{
  /*dynamic*/byte[] FDataReturn;

  @Override
  public void Destroy()
  {
    byte[][] t2 = new byte[1][];
    ArrayHelper.initElement(t2, 0);
    t2[0] = FDataReturn;
    SBUtils.releaseArray(t2);
    FDataReturn = t2[0];
    super.Destroy();
  }


  /**
   * Returns the stored array itself, so a caller that changes it changes this attribute.
   */
  public final byte[] getDataReturn()
  {
    return FDataReturn;
  }

  @Override
  public byte[] getOID()
  {
    return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_DATA_RETURN);
  }

  @Override
  public void loadFromBuffer(byte[] buffer, int offset, int length)
  {
    byte[] fContent = null;
    int tagId;
    // Parses a copy of just the slice from offset for length bytes.
    fContent = SBStrUtils.sbCopy(buffer, offset, length);
    int[] tagIdHolder = new int[]{0};
    byte[] t1 = SBASN1Tree.asn1ReadSimpleValue(fContent, tagIdHolder);
    tagId=tagIdHolder[0];
    // Tag 4 is the OCTET STRING tag. A wrong tag or an empty value both throw, and the field keeps
    // its old bytes when that happens.
    if (t1 == null || t1.length == 0 || tagId != 4)
      throw new EElCertificateRequestError("Control attribute values is corrupted");
    else
      FDataReturn = t1;
  }

  @Override
  public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length)
  {
    byte[] fContent = null;
    boolean result;
    result = false;
    fContent = SBASN1.writeOctetString(FDataReturn);
    /*FPC_TRY_FINALLY*/
    try /*FPC_FINALLY*/
    {
      // length always ends up holding the encoded size. For example, a 5-byte encoding with length
      // 3 sets length to 5 and returns false without copying. With length 8 it sets length to 5,
      // copies 5 bytes to offset and returns true.
      if (TSBInteger.greater(TSBInteger.assign(fContent != null ? fContent.length : 0), length))
      {
        TSBInteger.assign(fContent != null ? fContent.length : 0).fpcDeepCopy(length);
        result = false;
      }
      else
      {
        TSBInteger.assign(fContent != null ? fContent.length : 0).fpcDeepCopy(length);
        SBBufferUtils.sbMove(fContent, 0, buffer, offset, TSBInteger.assign(length));
        result = true;
      }
    }
    finally
    {
      byte[][] t2 = new byte[1][];
      ArrayHelper.initElement(t2, 0);
      t2[0] = fContent;
      SBUtils.releaseArray(t2);
    }
    return result;
  }

  /**
   * Keeps a clone, so later changes to value do not reach the attribute.
   */
  public final void setDataReturn(byte[] value)
  {
    FDataReturn = SBBufferUtils.cloneArray(value);
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker(MethodRecord method)
    {
      super(method);
    }

    public CreateInvoker(Object accessObj, String methodName, Class<?>[] params)
    {
      super(accessObj, methodName, params);
    }

    public CreateInvoker()
    {
      super();
    }

    public final TElDataReturnAttribute invoke()
    {
      return (TElDataReturnAttribute)invokeObjectFunc(new Object[]{});
    }
  }

  public static TElDataReturnAttribute create(Class theClass)
  {
    CreateInvoker invoker;
    invoker = new CreateInvoker();
    new CreateInvoker(theClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElDataReturnAttribute create__fpcvirtualclassmethod__(Class theClass)
  {
    return new TElDataReturnAttribute();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElDataReturnAttribute()
  {
    FDataReturn = SBUtils.emptyArray();
  }
}
