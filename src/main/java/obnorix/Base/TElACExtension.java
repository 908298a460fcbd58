/*
 * Represents one attribute-certificate extension that may wrap another extension object in
 * FPKIXExtension. When the wrapper is set, value reads, value writes and saveToTag go to it,
 * getOID prefers its OID, and setOID updates both objects; otherwise the base class does the work.
 * loadFromTag decodes a SEQUENCE of OID, optional critical flag and value. extractOID reads just
 * the OID, and createInstance maps an OID to the matching subclass.
 */
package obnorix.Base;

public class TElACExtension extends TElCustomExtension {
  protected TElCustomExtension FPKIXExtension;

  public final boolean getIsPKIXExtension() {
    return FPKIXExtension != null;
  }

  /**
   * Returns the binary representation of the object identifier (OID) of the extension.
   */
  @Override
  public byte[] getOID() {
    byte[] result;

    result = SBUtils.emptyArray();
    if (FPKIXExtension != null) {
      result = FPKIXExtension.getOID();
    }

    // If the wrapped extension gives no OID (null or empty), or there is no wrapper, the base
    // class's own OID is returned.
    if (result == null || result.length == 0) {
      result = super.getOID();
    }

    return result;
  }

  @Override
  public void setOID(byte[] oid) {
    // Both copies are written, so getOID returns the new OID whichever source it consults.
    super.setOID(oid);
    if (FPKIXExtension != null) {
      FPKIXExtension.setOID(oid);
    }

  }

  @Override
  public byte[] getValue() {
    if (FPKIXExtension == null) {
      return super.getValue();
    } else {
      return FPKIXExtension.getValue();
    }
  }

  @Override
  public void setValue(byte[] value) {
    if (FPKIXExtension == null) {
      super.setValue(value);
    } else {
      FPKIXExtension.setValue(value);
    }

  }

  public TElCustomExtension getPKIXExtension() {
    return FPKIXExtension;
  }

  public void loadFromTag(TElASN1ConstrainedTag Tag) {
    TElASN1SimpleTag TempTag;
    byte[]  TempExtensionType, TempExtensionVal;
    int I;

    // Requires a constructed SEQUENCE of at least two fields, with the OID first.
    if (!Tag.checkType((byte) 0x30, true) || Tag.getCount() < 2) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }

    I = 0;
    TempTag = (TElASN1SimpleTag) Tag.getField(I);
    if ((TempTag.getTagId() & 0xFF) != 6) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }

    TempExtensionType = TempTag.getContent();

    I = I + 1;
    // Only with exactly three fields is the middle one read as the critical BOOLEAN. With two
    // fields, field 1 is the value and the critical flag keeps its prior value (false after
    // construction). With four or more fields, field 1 must be the value and the rest are ignored.
    if (Tag.getCount() == 3) {
      TempTag = (TElASN1SimpleTag) Tag.getField(I);
      if ((TempTag.getTagId() & 0xFF) != 1) {
        throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
      }
      setCritical(SBASN1Tree.asn1ReadBoolean(TempTag));
      I = I + 1;
    }

    TempTag = (TElASN1SimpleTag) Tag.getField(I);
    if ((TempTag.getTagId() & 0xFF) != 4) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }

    TempExtensionVal = TempTag.getContent();

    // Both values go through the overridable setters, so with a wrapped extension they reach the
    // wrapped object.
    setValue(TempExtensionVal);
    setOID(TempExtensionType);
  }

  @Override
  public void saveToTag(TElASN1ConstrainedTag Tag) {
    if (FPKIXExtension == null) {
      super.saveToTag(Tag);
    } else {
      FPKIXExtension.saveToTag(Tag);
    }

  }

  /**
   * Applies the same header checks as loadFromTag but only returns the OID content, changing no
   * object.
   */
  public static byte[] extractOID(TElASN1ConstrainedTag Tag) {
    byte[]  Result;
    TElASN1SimpleTag TempTag;

    if (!Tag.checkType((byte) 0x30, true) || Tag.getCount() < 2) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }

    TempTag = (TElASN1SimpleTag) Tag.getField(0);
    if ((TempTag.getTagId() & 0xFF) != 6) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }

    Result = TempTag.getContent();
    return Result;
  }

  public static TElACExtension createInstance(byte[]  OID) {
    TElACExtension result;

    // Chooses the subclass by comparing the OID bytes against known constants; any other OID
    // raises a format error instead of returning a generic extension.
    if (SBBufferUtils.compareContent(OID, SBAttrCert.SB_OID_AC_TARGET_INFORMATION)) {
      result = new TElACTargetInformationExtension();
    }
    else
    if (SBBufferUtils.compareContent(OID, SBAttrCert.SB_OID_AC_NO_REV_AVAIL)) {
      result = new TElNoRevocationExtension();
    }
    else
    if (SBBufferUtils.compareContent(OID, SBAttrCert.SB_OID_AC_AUDIT_IDENTITY)) {
      result = new TElACAuditIdentityExtension();
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER)) {
      result = new TElACAuthorityKeyIdentifierExtension();
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS)) {
      result = new TElACCRLDistributionPointsExtension();
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS)) {
      result = new TElACAuthorityInformationAccessExtension();
    } else {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }

    return result;
  }

  @Override
  public void Destroy() {
    // The wrapped extension is freed together with this object.
    if (FPKIXExtension != null) {
      Object[] boxed_FPKIXExtension = {FPKIXExtension};
      SBUtils.freeAndNil(boxed_FPKIXExtension);
      FPKIXExtension = (TElCustomExtension) boxed_FPKIXExtension[0];
    }

    super.Destroy();
  }

public TElACExtension() {
super();

setCritical(false);

}
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    
  }

}
