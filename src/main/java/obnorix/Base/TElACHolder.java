/*
 * Identifies the holder of an attribute certificate in up to three optional ways: issuer and
 * serial, general names, or object digest info. saveToTag writes a SEQUENCE holding only the parts
 * that are set, each retagged as constructed context [0], [1] or [2]. loadFromTag maps those tags
 * back to the three fields. Destroy frees all three parts, whether the holder created them or a
 * setter supplied them.
 */
package obnorix.Base;

public class TElACHolder extends TSBBaseObject {
  protected TElACIssuerSerial FBaseCertID;
  protected TElGeneralNames FEntityName;
  protected TElACObjectDigestInfo FObjectDigestInfo;

  /**
   * Identifies the holder by issuer and serial number of an X.509 certificate.
   */
  public TElACIssuerSerial getBaseCertID() {
    return FBaseCertID;
  }

  /**
   * Identifies the holder by the subject name of an X.509 certificate.
   */
  public TElGeneralNames getEntityName() {
    return FEntityName;
  }

  public TElACObjectDigestInfo getObjectDigestInfo() {
    return FObjectDigestInfo;
  }

  /**
   * Identifies the holder by issuer and serial number of an X.509 certificate.
   */
  public void setBaseCertID(TElACIssuerSerial value) {
    FBaseCertID = value;
  }

  /**
   * Identifies the holder by the subject name of an X.509 certificate.
   */
  public void setEntityName(TElGeneralNames value) {
    FEntityName = value;
  }

  public void setObjectDigestInfo(TElACObjectDigestInfo value) {
    FObjectDigestInfo = value;
  }

  public final void saveToTag(TElASN1ConstrainedTag Tag) {
    TElASN1ConstrainedTag TempTag;

    // Example: with only FEntityName set, the output is a SEQUENCE with a single [1] child.
    Tag.setTagId((byte) 0x30);

    if (FBaseCertID != null) {
      TempTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
      FBaseCertID.saveToTag(TempTag);
      // The context tag is set after the child has saved itself, so it overrides whatever id the
      // child's saveToTag gave the tag.
      TempTag.setTagId((byte) 0xA0);
    }

    if (FEntityName != null) {
      TempTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
      FEntityName.saveToTag(TempTag);
      TempTag.setTagId((byte) 0xA1);
    }

    if (FObjectDigestInfo != null) {
      TempTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
      FObjectDigestInfo.saveToTag(TempTag);
      TempTag.setTagId((byte) 0xA2);
    }
  }

  /**
   * Only the children are examined; an empty tag leaves all three parts as they were.
   */
  public final void loadFromTag(TElASN1ConstrainedTag Tag) {
    TElASN1ConstrainedTag TempTag;
    int I;

    I = 0;
    while (I <= Tag.getCount() - 1) {
      TempTag = (TElASN1ConstrainedTag) Tag.getField(I);
      // Children may come in any order. A repeated tag loads into a new object that replaces the
      // field. Any tag other than [0], [1] or [2] raises a format error.
      switch (TempTag.getTagId() & 0xff) {
        case 0xA0: 
          FBaseCertID = new TElACIssuerSerial();
          try {
            FBaseCertID.loadFromTag(TempTag);
          } catch (Throwable tempException) {
            // On a failed load the half-built part is freed and the field reassigned from the box
            // before the error propagates; parts loaded earlier remain.
            Object[] boxed_FBaseCertID = {FBaseCertID};
            SBUtils.freeAndNil(boxed_FBaseCertID);
            FBaseCertID = (TElACIssuerSerial) boxed_FBaseCertID[0];
            throw tempException;
          }
          break;
        case 0xA1: 
          FEntityName = new TElGeneralNames();
          try {
            FEntityName.loadFromTag(TempTag, false);
          } catch (Throwable tempException2) {
            Object[] boxed_FEntityName = {FEntityName};
            SBUtils.freeAndNil(boxed_FEntityName);
            FEntityName = (TElGeneralNames) boxed_FEntityName[0];
            throw tempException2;
          }
          break;
        case 0xA2: 
          FObjectDigestInfo = new TElACObjectDigestInfo();
          try {
            FObjectDigestInfo.loadFromTag(TempTag);
          } catch (Throwable tempException3) {
            Object[] boxed_FObjectDigestInfo = {FObjectDigestInfo};
            SBUtils.freeAndNil(boxed_FObjectDigestInfo);
            FObjectDigestInfo = (TElACObjectDigestInfo) boxed_FObjectDigestInfo[0];
            throw tempException3;
          }
          break;
        default: 
          throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
      }

      I++;
    }
  }

  @Override
  public void Destroy() {
    Object[] boxed_FBaseCertID = {FBaseCertID};
    SBUtils.freeAndNil(boxed_FBaseCertID);
    FBaseCertID = (TElACIssuerSerial) boxed_FBaseCertID[0];

    Object[] boxed_FEntityName = {FEntityName};
    SBUtils.freeAndNil(boxed_FEntityName);
    FEntityName = (TElGeneralNames) boxed_FEntityName[0];

    Object[] boxed_FObjectDigestInfo = {FObjectDigestInfo};
    SBUtils.freeAndNil(boxed_FObjectDigestInfo);
    FObjectDigestInfo = (TElACObjectDigestInfo) boxed_FObjectDigestInfo[0];

    super.Destroy();
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    
  }

}
