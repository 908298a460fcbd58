/*
 * Represents a control value made of five elements kept in one SEQUENCE: a tagged request, a
 * content info, two algorithm identifiers and witness bytes. loadFromBuffer checks the count and
 * the tags of the last three elements. It then creates a new object for each of the first four and
 * copies the witness bytes. saveToBuffer writes the same five elements back in the same order. The
 * four objects are owned by this instance, whether loaded or given through setters, and all four
 * must be present before saving.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBInteger;

public class TElEncryptedPopAttribute extends TElControlAttribute
{
  TElTaggedRequest FRequest;
  TElContentInfo FCMS;
  /**
   * Both identifiers start null and are filled by loadFromBuffer or by the setters.
   */
  TElAlgorithmIdentifier FPOPAlgID, FWitnessAlgID;
  /*dynamic*/byte[] FWitness;

  @Override
  public void Destroy()
  {
    // Each owned object is checked for null first, because any of them may still be unset when the
    // attribute is destroyed.
    if (FRequest != null)
    {
      Object[] t = new Object[]{FRequest};
      SBUtils.freeAndNil(t);
      FRequest = (TElTaggedRequest)t[0];
    }
    if (FCMS != null)
    {
      Object[] t = new Object[]{FCMS};
      SBUtils.freeAndNil(t);
      FCMS = (TElContentInfo)t[0];
    }
    if (FPOPAlgID != null)
    {
      Object[] t = new Object[]{FPOPAlgID};
      SBUtils.freeAndNil(t);
      FPOPAlgID = (TElAlgorithmIdentifier)t[0];
    }
    if (FWitnessAlgID != null)
    {
      Object[] t = new Object[]{FWitnessAlgID};
      SBUtils.freeAndNil(t);
      FWitnessAlgID = (TElAlgorithmIdentifier)t[0];
    }
    super.Destroy();
  }


  public final TElContentInfo getCMS()
  {
    return FCMS;
  }

  @Override
  public byte[] getOID()
  {
    return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_ENCRYPTED_POP);
  }

  public final TElAlgorithmIdentifier getPOPAlgID()
  {
    return FPOPAlgID;
  }

  public final TElTaggedRequest getRequest()
  {
    return FRequest;
  }

  public final byte[] getWitness()
  {
    return FWitness;
  }

  public final TElAlgorithmIdentifier getWitnessAlgID()
  {
    return FWitnessAlgID;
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
        // The root must hold exactly one constructed element, whose children are then read by
        // position.
        if (FMsgTag.getCount() != 1|| !FMsgTag.getField(0).getIsConstrained())
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        FTmpTag = (TElASN1ConstrainedTag)FMsgTag.getField(0);
        // Children 2 and 3 must be constructed SEQUENCEs and child 4 an OCTET STRING. Children 0
        // and 1 are only cast, and their own loadFromTag calls decide whether the content fits.
        if (FTmpTag.getCount() != 5|| !FTmpTag.getField(2).checkType((byte)'\60', true)||
          !FTmpTag.getField(3).checkType((byte)'\60', true)||
          !FTmpTag.getField(4).checkType((byte)'\04', false))
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        // Fields are replaced one by one, so an exception partway through leaves the earlier
        // fields already holding new objects.
        FRequest = new TElTaggedRequest();
        FRequest.loadFromTag((TElASN1ConstrainedTag)FTmpTag.getField(0));
        FCMS = new TElContentInfo();
        FCMS.loadFromTag((TElASN1ConstrainedTag)FTmpTag.getField(1));
        FPOPAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)FTmpTag.getField(2));
        FWitnessAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)FTmpTag.getField(3));
        FWitness = ((TElASN1SimpleTag)FTmpTag.getField(4)).getContent();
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
      // Each of the four objects gets its own constructed child, added in the order loadFromBuffer
      // reads them. If any of them is null, its saveToTag call throws.
      FMsgTag.setTagId((byte)'\60');
      FTmpTag = (TElASN1ConstrainedTag)FMsgTag.getField(FMsgTag.addField(true));
      FRequest.saveToTag(FTmpTag);
      FTmpTag = (TElASN1ConstrainedTag)FMsgTag.getField(FMsgTag.addField(true));
      FCMS.saveToTag(FTmpTag);
      FTmpTag = (TElASN1ConstrainedTag)FMsgTag.getField(FMsgTag.addField(true));
      FPOPAlgID.saveToTag(FTmpTag);
      FTmpTag = (TElASN1ConstrainedTag)FMsgTag.getField(FMsgTag.addField(true));
      FWitnessAlgID.saveToTag(FTmpTag);
      TElASN1SimpleTag tag = (TElASN1SimpleTag)FMsgTag.getField(FMsgTag.addField(false));
      // The witness content is already a full OCTET STRING encoding, so the child's own header is
      // turned off.
      tag.setWriteHeader(false);
      tag.setContent(SBASN1.writeOctetString(FWitness));
      return FMsgTag.saveToBuffer(buffer, offset, length);
    }
    finally
    {
      Object[] t = new Object[]{FMsgTag};
      SBUtils.freeAndNil(t);
      FMsgTag = (TElASN1ConstrainedTag)t[0];
    }
    }

  /**
   * Setters store the reference with no copy, and Destroy later frees that object, so it becomes
   * owned by this attribute.
   */
  public final void setCMS(TElContentInfo value)
  {
    FCMS = value;
  }

  public final void setPOPAlgID(TElAlgorithmIdentifier value)
  {
    FPOPAlgID = value;
  }

  public final void setRequest(TElTaggedRequest value)
  {
    FRequest = value;
  }

  /**
   * Only the byte array is cloned, so later changes to value do not affect the stored witness.
   */
  public final void setWitness(byte[] value)
  {
    FWitness = SBBufferUtils.cloneArray(value);
  }

  public final void setWitnessAlgID(TElAlgorithmIdentifier value)
  {
    FWitnessAlgID = value;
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

    public final TElEncryptedPopAttribute invoke()
    {
      return (TElEncryptedPopAttribute)invokeObjectFunc(new Object[]{});
    }
  }

  public static TElEncryptedPopAttribute create(Class theClass)
  {
    CreateInvoker invoker;
    invoker = new CreateInvoker();
    new CreateInvoker(theClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(invoker);
    // Runs the static create__fpcvirtualclassmethod__ found on theClass through the copied invoker
    // binding and casts what it returns.
    return invoker.invoke();
  }

  public static TElEncryptedPopAttribute create__fpcvirtualclassmethod__(Class theClass)
  {
    return new TElEncryptedPopAttribute();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * The four objects start null and the witness starts empty; the getters return these values
   * until a load or a setter replaces them.
   */
  public TElEncryptedPopAttribute()
  {
    FRequest = null;
    FCMS = null;
    FPOPAlgID = null;
    FWitnessAlgID = null;
    FWitness = SBUtils.emptyArray();
  }
}
