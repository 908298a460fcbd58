/*
 * Parses and writes a DER structure of four nested SEQUENCEs holding, in fixed order, control
 * attributes, tagged requests, tagged content infos and other messages, and keeps each group as a
 * list of parsed objects. loadFromBuffer checks the outer shape, then decodes each child with the
 * element class's loadFromTag and appends it to the matching list. saveToBuffer rebuilds the same
 * four SEQUENCEs from the lists, so a loaded object writes back in the same order. The four lists
 * belong to the instance and are freed with their contents in Destroy.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TSBBaseObject;

public class TElPKIData extends TSBBaseObject {
  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Each list is created in the constructor and may hold only the type Destroy casts it to:
   * TElTaggedAttribute here, then TElTaggedRequest, TElTaggedContentInfo and TElOtherMsg.
   */
  ArrayList FControlSequence;
  ArrayList FReqSequence;
  ArrayList FCMSSequence;
  ArrayList FOtherMsgSequence;

  public TElPKIData() {
    super();
    FControlSequence = new ArrayList();
    FReqSequence = new ArrayList();
    FCMSSequence = new ArrayList();
    FOtherMsgSequence = new ArrayList();
  }

  @Override
  public void Destroy() {
    // Frees every element of all four lists first, then the lists themselves, then the base
    // object; an element of another type throws ClassCastException at its cast and stops the
    // teardown partway.
    int i;
    for (i = 0; i <= (FControlSequence.getCount() - 1); i++) {
      {
        Object[] tempVar = new Object[1];
        tempVar[0] = (TElTaggedAttribute) (FControlSequence.getItem(i));
        SBUtils.freeAndNil(tempVar);
      }
    }
    for (i = 0; i <= (FReqSequence.getCount() - 1); i++) {
      {
        Object[] tempVar = new Object[1];
        tempVar[0] = (TElTaggedRequest) (FReqSequence.getItem(i));
        SBUtils.freeAndNil(tempVar);
      }
    }
    for (i = 0; i <= (FCMSSequence.getCount() - 1); i++) {
      {
        Object[] tempVar = new Object[1];
        tempVar[0] = (TElTaggedContentInfo) (FCMSSequence.getItem(i));
        SBUtils.freeAndNil(tempVar);
      }
    }
    for (i = 0; i <= (FOtherMsgSequence.getCount() - 1); i++) {
      {
        Object[] tempVar = new Object[1];
        tempVar[0] = (TElOtherMsg) (FOtherMsgSequence.getItem(i));
        SBUtils.freeAndNil(tempVar);
      }
    }
    {
      Object[] tempVar = new Object[1];
      tempVar[0] = FControlSequence;
      SBUtils.freeAndNil(tempVar);
      FControlSequence = (ArrayList) tempVar[0];
    }
    {
      Object[] tempVar = new Object[1];
      tempVar[0] = FReqSequence;
      SBUtils.freeAndNil(tempVar);
      FReqSequence = (ArrayList) tempVar[0];
    }
    {
      Object[] tempVar = new Object[1];
      tempVar[0] = FCMSSequence;
      SBUtils.freeAndNil(tempVar);
      FCMSSequence = (ArrayList) tempVar[0];
    }
    {
      Object[] tempVar = new Object[1];
      tempVar[0] = FOtherMsgSequence;
      SBUtils.freeAndNil(tempVar);
      FOtherMsgSequence = (ArrayList) tempVar[0];
    }
    super.Destroy();
  }

  /**
   * The getters return the live lists, so items a caller adds are written by saveToBuffer and
   * freed by Destroy.
   */
  public ArrayList getCMSSequence() {
    return FCMSSequence;
  }

  public ArrayList getControlSequence() {
    return FControlSequence;
  }

  public ArrayList getOtherMsgSequence() {
    return FOtherMsgSequence;
  }

  public ArrayList getReqSequence() {
    return FReqSequence;
  }

  public final void loadFromBuffer(byte[] value, int offset, int size) {
    TElASN1ConstrainedTag req;
    TElASN1ConstrainedTag controlsTag;
    TElASN1ConstrainedTag reqsTag;
    TElASN1ConstrainedTag cmsTag;
    TElASN1ConstrainedTag otherTag;
    TElTaggedAttribute control;
    TElTaggedRequest req11;
    TElTaggedContentInfo cms;
    TElOtherMsg otherMsg;
    int i;

    // Parsed items are appended to the existing lists without clearing them, so loading twice into
    // one object doubles the entries.
    req = TElASN1ConstrainedTag.createInstance();
    try {
      if (!req.loadFromBuffer(value, offset, size)) {
        throw new EElCertificateRequestError("Invalid full PKI request data");
      }

      // The buffer must decode to at least one element, and the first must be constructed; only
      // that first element is read.
      if ((req.getCount() == 0) || (!req.getField(0).getIsConstrained())) {
        throw new EElCertificateRequestError("Invalid full PKI request data");
      }

      req = (TElASN1ConstrainedTag) (req.getField(0));
      // Requires a SEQUENCE (tag 0x30) with exactly four children, each also a SEQUENCE; for
      // example an element with three children, or one whose second child is an INTEGER, throws
      // before any list is touched.
      if ((!req.checkType((byte) (0x30), true)) || (req.getCount() != 4) || (!req.getField(0).checkType((byte) (0x30), true)) || (!req.getField(1).checkType((byte) (0x30), true)) || (!req.getField(2).checkType((byte) (0x30), true)) || (!req.getField(3).checkType((byte) (0x30), true))) {
        throw new EElCertificateRequestError("Invalid full PKI request data");
      }

      controlsTag = (TElASN1ConstrainedTag) (req.getField(0));
      // An empty controls SEQUENCE gives zero iterations and leaves the list unchanged.
      for (i = 0; i <= (controlsTag.getCount() - 1); i++) {
        control = new TElTaggedAttribute();

        // If one child fails to parse, only that new object is freed and the exception propagates;
        // items from earlier children, including earlier groups, stay in the lists.
        try {
          control.loadFromTag((TElASN1ConstrainedTag) (controlsTag.getField(i)));
          FControlSequence.add_2(control);
        } catch (Throwable Exception) {
          Object __tmpObj = control;
          Object[] tempVar = new Object[1];
          tempVar[0] = __tmpObj;
          SBUtils.freeAndNil(tempVar);
          control = (TElTaggedAttribute) tempVar[0];
          throw Exception;
        }
      }

      reqsTag = (TElASN1ConstrainedTag) (req.getField(1));
      for (i = 0; i <= (reqsTag.getCount() - 1); i++) {
        req11 = new TElTaggedRequest();

        try {
          req11.loadFromTag((TElASN1ConstrainedTag) (reqsTag.getField(i)));
          FReqSequence.add_2(req11);
        } catch (Throwable Exception) {
          Object __tmpObj = req11;
          Object[] tempVar = new Object[1];
          tempVar[0] = __tmpObj;
          SBUtils.freeAndNil(tempVar);
          req11 = (TElTaggedRequest) tempVar[0];
          throw Exception;
        }
      }

      cmsTag = (TElASN1ConstrainedTag) (req.getField(2));
      for (i = 0; i <= (cmsTag.getCount() - 1); i++) {
        cms = new TElTaggedContentInfo();
        try {
          cms.loadFromTag((TElASN1ConstrainedTag) (cmsTag.getField(i)));
          FCMSSequence.add_2(cms);
        } catch (Throwable Exception) {
          Object __tmpObj = cms;
          Object[] tempVar = new Object[1];
          tempVar[0] = __tmpObj;
          SBUtils.freeAndNil(tempVar);
          cms = (TElTaggedContentInfo) tempVar[0];
          throw Exception;
        }
      }

      otherTag = (TElASN1ConstrainedTag) (req.getField(3));
      for (i = 0; i <= (otherTag.getCount() - 1); i++) {
        otherMsg = new TElOtherMsg();
        try {
          otherMsg.loadFromTag((TElASN1ConstrainedTag) (otherTag.getField(i)));
          FOtherMsgSequence.add_2(otherMsg);
        } catch (Throwable Exception) {
          Object __tmpObj = otherMsg;
          Object[] tempVar = new Object[1];
          tempVar[0] = __tmpObj;
          SBUtils.freeAndNil(tempVar);
          otherMsg = (TElOtherMsg) tempVar[0];
          throw Exception;
        }
      }

    } finally {
      Object[] tempVar = new Object[1];
      tempVar[0] = req;
      SBUtils.freeAndNil(tempVar);
      req = (TElASN1ConstrainedTag) tempVar[0];
    }
  }

  /**
   * Writes all four SEQUENCEs even when a list is empty, so an empty object still produces an
   * outer SEQUENCE of four empty SEQUENCEs that loadFromBuffer accepts.
   */
  public final boolean saveToBuffer(byte[][] value, int offset, int[] size) {
    boolean result;
    TElASN1ConstrainedTag req;
    TElASN1ConstrainedTag controlsTag;
    TElASN1ConstrainedTag reqsTag;
    TElASN1ConstrainedTag cmsTag;
    TElASN1ConstrainedTag otherTag;
    int i;

    req = TElASN1ConstrainedTag.createInstance();
    try {
      req.setTagId((byte) (0x30));

      // addField(true) yields the new child's index, which getField turns back into the
      // constrained tag to fill; appending the groups in this order puts controls, requests, CMS
      // and other messages at indexes 0 to 3.
      controlsTag = (TElASN1ConstrainedTag) (req.getField(req.addField(true)));
      controlsTag.setTagId((byte) (0x30));
      for (i = 0; i <= (FControlSequence.getCount() - 1); i++) {
        ((TElTaggedAttribute) (FControlSequence.getItem(i))).saveToTag((TElASN1ConstrainedTag) (controlsTag.getField(controlsTag.addField(true))));
      }

      reqsTag = (TElASN1ConstrainedTag) (req.getField(req.addField(true)));
      reqsTag.setTagId((byte) (0x30));
      for (i = 0; i <= (FReqSequence.getCount() - 1); i++) {
        ((TElTaggedRequest) (FReqSequence.getItem(i))).saveToTag((TElASN1ConstrainedTag) (reqsTag.getField(reqsTag.addField(true))));
      }

      cmsTag = (TElASN1ConstrainedTag) (req.getField(req.addField(true)));
      cmsTag.setTagId((byte) (0x30));
      for (i = 0; i <= (FCMSSequence.getCount() - 1); i++) {
        ((TElTaggedContentInfo) (FCMSSequence.getItem(i))).saveToTag((TElASN1ConstrainedTag) (cmsTag.getField(cmsTag.addField(true))));
      }

      otherTag = (TElASN1ConstrainedTag) (req.getField(req.addField(true)));
      otherTag.setTagId((byte) (0x30));
      for (i = 0; i <= (FOtherMsgSequence.getCount() - 1); i++) {
        ((TElOtherMsg) (FOtherMsgSequence.getItem(i))).saveToTag((TElASN1ConstrainedTag) (otherTag.getField(otherTag.addField(true))));
      }

      // Pass the buffer and size through temporary holders and copy them back
      byte[][] tempValue = new byte[1][];
      ArrayHelper.setLength(tempValue, 0);
      tempValue[0] = value[0];
      int[] tempSize = { size[0] };
      // The boolean and the updated size come straight from the tag tree's own saveToBuffer;
      // offset is passed through unchanged.
      result = req.saveToBuffer(tempValue, offset, tempSize);
      value[0] = tempValue[0];
      size[0] = tempSize[0];
    } finally {
      // Frees the temporary tree whether encoding succeeded or threw.
      Object[] tempVar = new Object[1];
      tempVar[0] = req;
      SBUtils.freeAndNil(tempVar);
      req = (TElASN1ConstrainedTag) tempVar[0];
    }
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
