/*
 * Holds IETF attribute syntax data: an optional policy authority and a list of string values that
 * share one ASN.1 type. saveToTag converts each string to the content for that type and writes it
 * with the type as its tag id. loadFromTag does the reverse, turning the children of the value
 * field back into strings. FValuesType is shared state that both methods read, and loadFromTag
 * overwrites it from the first value it sees.
 */
package obnorix.Base;

public class TElACIetfAttrSyntax extends TSBBaseObject {
  protected TElGeneralNames FPolicyAuthority;
  protected int FValuesType;
  protected TElStringList FValues;

  /**
   * Identifies the authority defining the source of the values in the Values field.
   */
  public TElGeneralNames getPolicyAuthority() {
    return FPolicyAuthority;
  }

  /**
   * Contains the options attribute value.
   */
  public TElStringList getValues() {
    return FValues;
  }

  /**
   * Determines the type of values stored in the options attribute.    
   */
  public int getValuesType() {
    return FValuesType;
  }

  /**
   * Identifies the authority defining the source of the values in the Values field.
   */
  public void setPolicyAuthority(TElGeneralNames value) {
    FPolicyAuthority = value;
  }

  /**
   * Determines the type of values stored in the options attribute.    
   */
  public void setValuesType(int value) {
    FValuesType = value;
  }

  public final void saveToTag(TElASN1ConstrainedTag Tag) {
    int I;

    Tag.setTagId((byte) 0x30);

    if (FPolicyAuthority != null) {
      TElASN1ConstrainedTag TempTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
      FPolicyAuthority.saveToTag(TempTag);
    }

    // Each value becomes a primitive tag whose id is FValuesType itself, so the type doubles as
    // the tag id: 6 OID, 4 OCTET STRING, 12 UTF8String.
    for (I = 0; I <= FValues.getCount() - 1; I++) {
      TElASN1SimpleTag TempTag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
      TempTag.setTagId((byte) FValuesType);

      switch (FValuesType) {
        case 6: 
          TempTag.setContent(SBStrUtils.strToOID(FValues.getString(I)));
          break;
        case 4: 
          TempTag.setContent(SBUtils.bytesOfString(FValues.getString(I)));
          break;
        case 12: 
          TempTag.setContent(SBStrUtils.strToUTF8(FValues.getString(I)));
          break;
        default: 
          // Any other type raises on the first value; with an empty list nothing is written and no
          // error is raised.
          throw new EElAttrCertificateError(37379, "Wrong certificate field value");
      }
    }
  }

  public final void loadFromTag(TElASN1ConstrainedTag Tag) {
    TElASN1SimpleTag TempTag;
    int I = 0, J;

    if (!Tag.checkType((byte) 0x30, true)) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }

    if (Tag.getCount() == 0 || Tag.getCount() > 2) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }

    if (Tag.getCount() == 2) {
      FPolicyAuthority = new TElGeneralNames();
      try {
        // If the authority reports failure without throwing, it is freed and loading goes on; a
        // thrown error frees it and propagates.
        if (!FPolicyAuthority.loadFromTag((TElASN1ConstrainedTag) Tag.getField(0), false)) {
          Object[] boxed_FPolicyAuthority = {FPolicyAuthority};
          SBUtils.freeAndNil(boxed_FPolicyAuthority);
          FPolicyAuthority = (TElGeneralNames) boxed_FPolicyAuthority[0];
        }
      } catch (Throwable tempException) {
        Object[] boxed_FPolicyAuthority1 = {FPolicyAuthority};
        SBUtils.freeAndNil(boxed_FPolicyAuthority1);
        FPolicyAuthority = (TElGeneralNames) boxed_FPolicyAuthority1[0];

        throw tempException;
      }

      I++;
    }

    for (J = 0; J <= ((TElASN1ConstrainedTag) Tag.getField(I)).getCount() - 1; J++) {
      TempTag = (TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(I)).getField(J);
      //Value type identifier
      if (J == 0) {
        // The type is taken from the first child only, and later children are decoded with it
        // whatever their own tag. Example: UTF8String children "a" and "b" set FValuesType to 12
        // and add "a" and "b".
        FValuesType = TempTag.getTagId() & 0xFF;
      }
      // Types other than 6, 4 and 12 match no case, so such values are skipped without error;
      // strings are appended without clearing FValues first.
      switch (FValuesType) {
        case 6: 
          FValues.add(SBStrUtils.oidToStr(TempTag.getContent()));
          break;
        case 4: 
          FValues.add(SBUtils.stringOfBytes(TempTag.getContent()));
          break;
        case 12: 
          FValues.add(SBStrUtils.utf8ToStr(TempTag.getContent()));
          break;
      }
    }
  }

  @Override
  public void Destroy() {
    Object[] boxed_FPolicyAuthority = {FPolicyAuthority};
    SBUtils.freeAndNil(boxed_FPolicyAuthority);
    FPolicyAuthority = (TElGeneralNames) boxed_FPolicyAuthority[0];

    Object[] boxed_FValues = {FValues};
    SBUtils.freeAndNil(boxed_FValues);
    FValues = (TElStringList) boxed_FValues[0];

    super.Destroy();
  }

public TElACIetfAttrSyntax() {
super();

FValues = new TElStringList();
// New objects default to UTF8String values.
FValuesType = 12;

}
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    
  }

}
