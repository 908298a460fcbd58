/*
 * Represents a control value made of a body part number, an algorithm identifier and proof bytes,
 * kept in that order inside one SEQUENCE. loadFromBuffer checks the element count and the tags of
 * the first and last elements, then fills all three fields. saveToBuffer rebuilds the same
 * SEQUENCE from them. The algorithm identifier object is owned by this instance and freed in
 * Destroy.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBInteger;

public class TElDecryptedPopAttribute extends TElControlAttribute
{
  int FBodyPartId;
  /**
   * Owned: Destroy frees whatever object is held here, including one given to setPOPAlgID. It is
   * null until set or loaded.
   */
  TElAlgorithmIdentifier FPOPAlgID;
  /*dynamic*/byte[] FPOP;

  @Override
  public void Destroy()
  {
    // The identifier may still be unset, so it is freed only when present.
    if (FPOPAlgID != null)
    {
      Object[] t = new Object[]{FPOPAlgID};
      SBUtils.freeAndNil(t);
      FPOPAlgID = (TElAlgorithmIdentifier)t[0];
    }
    super.Destroy();
  }


  public final int getBodyPartId()
  {
    return FBodyPartId;
  }

  @Override
  public byte[] getOID()
  {
    return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_DECRYPTED_POP);
  }

  public final byte[] getPOP()
  {
    return FPOP;
  }

  public final TElAlgorithmIdentifier getPOPAlgID()
  {
    return FPOPAlgID;
  }

  @Override
  public void loadFromBuffer(byte[] buffer, int offset, int length)
  {
    TElASN1ConstrainedTag FMsgTag = null, FTmpTag = null;
    FMsgTag = TElASN1ConstrainedTag.createInstance();
    boolean tmp;
    /*FPC_TRY_FINALLY*/
    try /*FPC_FINALLY*/
    {
      {
        tmp = FMsgTag.loadFromBuffer(buffer, offset, length);
        if (!(tmp))
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        // The root must hold one constructed element, whose three children are then read by
        // position.
        if (FMsgTag.getCount() != 1|| !FMsgTag.getField(0).getIsConstrained())
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        FTmpTag = (TElASN1ConstrainedTag)FMsgTag.getField(0);
        // Children 0 and 2 must be an INTEGER and an OCTET STRING. Child 1 is not type-checked
        // here and is handed to createFromTag as it is.
        if (FTmpTag.getCount() != 3|| !FTmpTag.getField(0).checkType((byte)'\02', false)||
          !FTmpTag.getField(2).checkType((byte)'\04', false))
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        // Fields are assigned in order, so a failure in createFromTag leaves FBodyPartId already
        // updated.
        FBodyPartId = (int)SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)FTmpTag.getField(0));
        FPOPAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)FTmpTag.getField(1));
        FPOP = ((TElASN1SimpleTag)FTmpTag.getField(2)).getContent();
      }
    }
    finally
    {
      Object[] t = new Object[]{FMsgTag};
      SBUtils.freeAndNil(t);
      FMsgTag = (TElASN1ConstrainedTag)t[0];
    }
    }

  @Override
  public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length)
  {
    TElASN1ConstrainedTag FMsgTag = null, FTmpTag = null;
    FMsgTag = TElASN1ConstrainedTag.createInstance();
    /*FPC_TRY_FINALLY*/
    try /*FPC_FINALLY*/
    {
      FMsgTag.setTagId((byte)'\60');
      // FPOPAlgID must be set before saving. The elements are added in the same order that
      // loadFromBuffer reads them back.
      SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)FMsgTag.getField(FMsgTag.addField(false)), FBodyPartId);
      FTmpTag = (TElASN1ConstrainedTag)FMsgTag.getField(FMsgTag.addField(true));
      FPOPAlgID.saveToTag(FTmpTag);
      TElASN1SimpleTag tag = (TElASN1SimpleTag)FMsgTag.getField(FMsgTag.addField(false));
      // writeOctetString already returns a full encoding with tag and length, so the simple tag's
      // own header is switched off to avoid wrapping the value twice.
      tag.setWriteHeader(false);
      tag.setContent(SBASN1.writeOctetString(FPOP));
      return FMsgTag.saveToBuffer(buffer, offset, length);
    }
    finally
    {
      Object[] t = new Object[]{FMsgTag};
      SBUtils.freeAndNil(t);
      FMsgTag = (TElASN1ConstrainedTag)t[0];
    }
    }

  public final void setBodyPartId(int value)
  {
    FBodyPartId = value;
  }

  /**
   * Keeps a clone, so later changes to value do not reach the stored bytes.
   */
  public final void setPOP(byte[] value)
  {
    FPOP = SBBufferUtils.cloneArray(value);
  }

  /**
   * Stores the reference without copying; the object passed in becomes owned and is freed by
   * Destroy.
   */
  public final void setPOPAlgID(TElAlgorithmIdentifier value)
  {
    FPOPAlgID = value;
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

    public final TElDecryptedPopAttribute invoke()
    {
      return (TElDecryptedPopAttribute)invokeObjectFunc(new Object[]{});
    }
  }

  public static TElDecryptedPopAttribute create(Class theClass)
  {
    CreateInvoker invoker;
    invoker = new CreateInvoker();
    new CreateInvoker(theClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElDecryptedPopAttribute create__fpcvirtualclassmethod__(Class theClass)
  {
    return new TElDecryptedPopAttribute();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElDecryptedPopAttribute()
  {
    FPOPAlgID = null;
    FPOP = SBUtils.emptyArray();
  }
}
