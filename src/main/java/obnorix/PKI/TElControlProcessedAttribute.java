/*
 * Holds an ordered list of body part references and converts it to and from a SEQUENCE that wraps
 * one inner SEQUENCE of entries. Each entry is either an INTEGER, read and written through
 * TElBodyPartID, or a nested SEQUENCE, handled by TElBodyPartPath. loadFromBuffer clears and
 * refills the list, and saveToBuffer walks it in order. Between those calls, the add, get, remove
 * and count methods edit the same list. The constructor creates the list, so every other member
 * relies on it being present.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElControlProcessedAttribute extends TElControlAttribute
{
  /**
   * Mixed list of TElBodyPartID and TElBodyPartPath objects; the position of an entry in the list
   * is the order in which it is encoded.
   */
  ArrayList FBodyList;
  @Override
  public void Destroy()
  {
    // The one-element array lets freeAndNil work on the reference, and copying t[0] back stores
    // whatever it left into the field before the parent's cleanup runs.
    Object[] t = new Object[]{FBodyList};
    SBUtils.freeAndNil(t);
    FBodyList = (ArrayList)t[0];
    super.Destroy();
  }


  public final int addBodyPartReference(TElBodyPartReference refValue)
  {
    return FBodyList.add_2(refValue);
  }
  /**
   * Valid indexes run from 0 to count minus 1; anything else throws before the list is read.
   */
  public final TElBodyPartReference getBodyList(int index) throws Exception
  {
    if (index < 0 || FBodyList.getCount() <= index)
      throw new Exception("Index out of range");
    return (TElBodyPartReference)FBodyList.getItem(index);
  }

  public final int getBodyListCount()
  {
    return FBodyList.getCount();
  }

  @Override
  public byte[] getOID()
  {
    return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_CONTROL_PROCESSED);
  }

  @Override
  public void loadFromBuffer(byte[] buffer, int offset, int length)
  {
    TElASN1ConstrainedTag FMsgTag = null, FTempTag = null, FTag = null;
    FMsgTag = TElASN1ConstrainedTag.createInstance();
    boolean tmp;
    /*FPC_TRY_FINALLY*/
    try /*FPC_FINALLY*/
    {
      {
        tmp = FMsgTag.loadFromBuffer(buffer, offset, length);
        // The parsed root must hold exactly one element, the outer SEQUENCE.
        if (!(tmp)||FMsgTag.getCount() != 1)
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        FTag = (TElASN1ConstrainedTag)FMsgTag.getField(0);
        // '\60' is the octal escape for 0x30, the SEQUENCE tag, so both the outer element and its
        // first child must be constructed SEQUENCEs.
        if (!(FTag.checkType((byte)'\60', true))||!FTag.getField(0).checkType((byte)'\60', true))
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        FTempTag = (TElASN1ConstrainedTag)FTag.getField(0);
        // An empty reference sequence is rejected, which matches saveToBuffer refusing to write an
        // empty list.
        if (FTempTag.getCount() == 0)
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        // Old entries are dropped only after the header checks pass, so a bad header leaves the
        // list as it was. A bad entry later in the loop leaves it partly refilled.
        FBodyList.clear();
        TElASN1SimpleTag tempVar;
        TElBodyPartID x;
        TElBodyPartPath x1;
        for (int _for = 0, _stop = FTempTag.getCount() - 1; _for <= _stop; _for++)
        {
          // '\02' is the INTEGER tag. An INTEGER becomes a body part ID, a constructed SEQUENCE
          // becomes a body part path, and any other tag aborts the load.
          if (FTempTag.getField(_for).checkType((byte)'\02', false))
          {
            tempVar = (TElASN1SimpleTag)FTempTag.getField(_for);
            x = new TElBodyPartID();
            x.loadFromTag(tempVar);
            FBodyList.add_2(x);
          }
          else
          if (!(FTempTag.getField(_for).checkType((byte)'\60', true)))
            throw new EElCertificateRequestError("Control attribute values is corrupted");
          else
          {
            x1 = new TElBodyPartPath();
            x1.loadFromTag((TElASN1ConstrainedTag)FTempTag.getField(_for));
            FBodyList.add_2(x1);
          }
        }
      }
    }
    finally
    {
      // Runs on success and on every exception, so the temporary tree is released either way.
      Object[] t = new Object[]{FMsgTag};
      SBUtils.freeAndNil(t);
      FMsgTag = (TElASN1ConstrainedTag)t[0];
    }
  }

  public final void removeBodyPartReferece(int index) throws Exception
  {
    if (index < 0 || FBodyList.getCount() <= index)
      throw new Exception("Index out of range");
    FBodyList.removeAt(index);
  }

  @Override
  public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length)
  {
    TElASN1ConstrainedTag FMsgTag = null, FTag = null;
    // An empty list throws instead of returning false, so at least one reference must be added
    // before saving.
    if (FBodyList.getCount() < 1)
      throw new EElCertificateRequestError("BodyList property should contain at least one value");
    FMsgTag = TElASN1ConstrainedTag.createInstance();
    /*FPC_TRY_FINALLY*/
    try /*FPC_FINALLY*/
    {
      FMsgTag.setTagId((byte)'\60');
      // The inner SEQUENCE is added as a constructed child and receives every entry, giving the
      // same nesting that loadFromBuffer expects.
      FTag = (TElASN1ConstrainedTag)FMsgTag.getField(FMsgTag.addField(true));
      FTag.setTagId((byte)'\60');
      TElASN1SimpleTag tag;
      TElASN1ConstrainedTag ctag;
      DestructibleObject item;
      for (int _for = 0, _stop = FBodyList.getCount() - 1; _for <= _stop; _for++)
      {
          item = (DestructibleObject)FBodyList.getItem(_for);
          // An entry whose class is neither of the two handled types adds no child and is left out
          // of the output.
          if (item instanceof TElBodyPartID)
          {
            tag = (TElASN1SimpleTag)FTag.getField(FTag.addField(false));
            ((TElBodyPartID)item).saveToTag(tag);
          }
          else
          if (item instanceof TElBodyPartPath)
          {
            ctag = (TElASN1ConstrainedTag)FTag.getField(FTag.addField(true));
            ((TElBodyPartPath)item).saveToTag(ctag);
          }
      }
      return FMsgTag.saveToBuffer(buffer, offset, length);
    }
    finally
    {
      Object[] t = new Object[]{FMsgTag};
      SBUtils.freeAndNil(t);
      FMsgTag = (TElASN1ConstrainedTag)t[0];
    }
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

    public final TElControlProcessedAttribute invoke()
    {
      return (TElControlProcessedAttribute)invokeObjectFunc(new Object[]{});
    }
  }

  public static TElControlProcessedAttribute create(Class theClass)
  {
    CreateInvoker invoker;
    invoker = new CreateInvoker();
    // Binds an invoker to the static create__fpcvirtualclassmethod__ on theClass, copies that
    // binding into invoker, then calls it with no arguments and casts the result.
    new CreateInvoker(theClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElControlProcessedAttribute create__fpcvirtualclassmethod__(Class theClass)
  {
    return new TElControlProcessedAttribute();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElControlProcessedAttribute()
  {
    FBodyList = new ArrayList();
  }
}
