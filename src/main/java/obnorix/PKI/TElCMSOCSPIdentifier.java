/*
 * Holds an OCSP responder identifier with a timestamp and converts it to and from ASN.1 tags. The
 * responder is kept either as a SHA-1 key hash or as a name. saveToTag writes the key hash when
 * one is present and the name otherwise, and loadFromTag fills whichever choice the tag carries.
 * The time is OLE date zero after construction or clear, and it is encoded as a GeneralizedTime
 * string.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.TaggedFields;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElOCSPResponderID;

public class TElCMSOCSPIdentifier extends DestructibleObject {
  protected TElOCSPResponderID FResponderID = new TElOCSPResponderID();
  protected Date FTime =  SBDateUtils.dateTimeFromOADate(0.0);

  public final void saveToTag(TElASN1ConstrainedTag tag) {
    TElASN1ConstrainedTag innerTag;
    TElASN1SimpleTag simpleInnerTag;

    // Adds a SEQUENCE (tag 48) holding the responder choice; the time written below goes into tag
    // itself, after this SEQUENCE, not inside it.
    innerTag = (TElASN1ConstrainedTag) TaggedFields.addTaggedField(tag, (byte) 48,
      true);

    byte[] sha1KeyHash = FResponderID.getSHA1KeyHash();
    if ((sha1KeyHash != null) && (sha1KeyHash.length > 0)) {
      // Explicit context tag [2] (0xa2 as a signed byte) wrapping an OCTET STRING (tag 4) that
      // holds a copy of the key hash.
      simpleInnerTag = (TElASN1SimpleTag) TaggedFields.addTaggedField(innerTag,
        (byte) (0xa2 - 0x100), false);
      simpleInnerTag.setTagId((byte) 4);
      simpleInnerTag.setContent
        (SBBufferUtils.cloneArray(FResponderID.getSHA1KeyHash()));
    } else {
      // Explicit context tag [1] holding the encoded name, used when the key hash is null or
      // empty.
      innerTag = (TElASN1ConstrainedTag) TaggedFields.addTaggedField(innerTag,
        (byte) (0xa1 - 0x100), true);
      FResponderID.getName().saveToTag(innerTag);
    }

    simpleInnerTag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
    simpleInnerTag.setTagId((byte) 24);
    simpleInnerTag.setContent
      (SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(FTime)));
  }

  @Override
  public void Destroy() {
    Object[] aResponderID = new Object[] {FResponderID};
    SBUtils.freeAndNil(aResponderID);
    FResponderID = (TElOCSPResponderID) aResponderID[0];
    super.Destroy();
  }

  public final void assign(TElCMSOCSPIdentifier value) {
    FResponderID.getName().assign(value.getResponderID().getName());
    FResponderID.setSHA1KeyHash
      (SBBufferUtils.cloneArray(value.getResponderID().getSHA1KeyHash()));
    // The Date reference is shared with value, not copied.
    FTime = value.FTime;
  }

  public final void clear() {
    FResponderID.clear();
    FTime = SBDateUtils.dateTimeFromOADate(0.0);
  }

  public TElOCSPResponderID getResponderID() {
    return FResponderID;
  }

  public Date getTime() {
    return FTime;
  }

  public final void loadFromTag(TElASN1ConstrainedTag tag) {
    clear();
    // Requires a SEQUENCE with exactly two fields: a constructed first field and a GeneralizedTime
    // (tag 24) second field. Any other shape throws.
    if (((tag.getTagId() & 0xFF) == 48) && (tag.getCount() == 2)
    && tag.getField(0).getIsConstrained()
    && tag.getField(1).checkType((byte) 24, false)) {
      TElASN1ConstrainedTag subTag = (TElASN1ConstrainedTag) tag.getField(0);
      // A [1] or [2] field with the wrong count or inner type, or any other constructed tag,
      // leaves the responder cleared without an error, while the time is still read.
      if (subTag.checkType((byte) (0xa1 - 0x100), true)) {
        if ((subTag.getCount() == 1) && subTag.getField(0).checkType((byte) 48, true)) {
          FResponderID.getName().loadFromTag
            ((TElASN1ConstrainedTag) subTag.getField(0), false);
        }
      } else if (subTag.checkType((byte) (0xa2 - 0x100), true)) {
        if ((subTag.getCount() == 1) && subTag.getField(0).checkType((byte) 4, false)) {
          FResponderID.setSHA1KeyHash
            (((TElASN1SimpleTag) subTag.getField(0)).getContent());
        }
      }
      FTime = SBDateUtils.generalizedTimeToDateTime
        (SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(1)).getContent()));
    } else {
      throw new EElCMSError(9221, "Invalid OCSP Identifier");
    }
  }

  public void setTime(Date value) {
    FTime = value;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
