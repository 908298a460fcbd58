/*
 * Holds one clearance: a policy identifier, a class list and an optional set of security
 * categories, and converts it to and from an ASN.1 tag tree. saveToTag writes the policy ID as a
 * primitive context [0] field and the class list as a primitive field. It adds a SET with one
 * constructed child per category only when categories exist. loadFromTag expects the same layout
 * as a SEQUENCE of two or three fields and appends what it decodes to the current state. The
 * clearance frees its class list and category objects in Destroy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TaggedFields;

public class TElACClearance extends TSBBaseObject {
  /**
   * Holds TElACSecurityCategory objects in insertion order; the index passed to
   * getSecurityCategory and removeSecurityCategory is the position in this list.
   */
  protected ArrayList FSecurityCategories;
  protected TElACClassList FClassList;
  protected byte[]  FPolicyID;

  /**
   * Determines the list of the category's classes.
   */
  public TElACClassList getClassList() {
    return FClassList;
  }

  /**
   * Identifies the category's issuer.
   */
  public byte[] getPolicyID() {
    return FPolicyID;
  }

  public final int getSecurityCategoriesCount() {
    return getSecurityCategoryCount();
  }

  /**
   * Contains set of security categories.
   */
  public final TElACSecurityCategory getSecurityCategory(int index) {
    // Out-of-range indices, negative or at least the count, give null rather than raising.
    return (index < 0 || FSecurityCategories.getCount() <= index) ? null : (TElACSecurityCategory) FSecurityCategories.getItem(index);
  }

  public final int getSecurityCategoryCount() {
    return FSecurityCategories.getCount();
  }

  /**
   * Adds the given security category to the clearance.
   */
  public final int addSecurityCategory(TElACSecurityCategory ACSecurityCategory) {
    // Returns the index the list reports for the new entry; the category is kept by reference and
    // is freed with the clearance in Destroy.
    return FSecurityCategories.add_2(ACSecurityCategory);
  }

  public final void saveToTag(TElASN1ConstrainedTag Tag) {
    int I;

    TElASN1SimpleTag TempTag = (TElASN1SimpleTag) TaggedFields.addTaggedField(Tag, (byte) 0x30, false);
    // The field returned by addTaggedField is retagged as a primitive context [0] tag, the id
    // loadFromTag checks for the first field.
    TempTag.setTagId((byte) 0x80);
    TempTag.setContent(FPolicyID);

    // The second field is primitive; the class list writes itself into it, and loadFromTag expects
    // it back as a BIT STRING.
    TempTag  = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
    FClassList.saveToTag(TempTag);

    // With no categories the SET is left out, giving the two-field form; loadFromTag reads a third
    // field as the category SET.
    if (FSecurityCategories.getCount() > 0) {
      TElASN1ConstrainedTag CategoriesTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
      CategoriesTag.setTagId((byte) 0x31);
      for (I = 0; I <= FSecurityCategories.getCount() - 1; I++) {
        TElASN1ConstrainedTag TempTag2 = (TElASN1ConstrainedTag) CategoriesTag.getField(CategoriesTag.addField(true));
        ((TElACSecurityCategory) FSecurityCategories.getItem(I)).saveToTag(TempTag2);
      }
    }
  }

  public final void loadFromTag(TElASN1ConstrainedTag Tag) {
    // Accepts only a constructed SEQUENCE of exactly two or three fields: policy ID, class list,
    // then an optional SET of categories.
    if (!Tag.checkType((byte) 0x30, true)) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }

    if (Tag.getCount() != 2 && Tag.getCount() != 3) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }

    TElASN1SimpleTag TempTag = (TElASN1SimpleTag) Tag.getField(0);
    if (!TempTag.checkType((byte) 0x80, false)) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }
    FPolicyID = TempTag.getContent();

    TempTag = (TElASN1SimpleTag) Tag.getField(1);
    // Field 1 must be a primitive BIT STRING holding the class list.
    if (!TempTag.checkType((byte) 0x03, false)) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }
    FClassList.loadFromTag(TempTag);

    if (Tag.getCount() == 3) {
      TElASN1ConstrainedTag CategoriesTag = (TElASN1ConstrainedTag) Tag.getField(2);
      if (!CategoriesTag.checkType((byte) 0x31, true)) {
        throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
      }

      // Each child is decoded into a new category and appended after any categories already held,
      // so loading twice keeps the earlier ones.
      for (int I = 0; I <= CategoriesTag.getCount() - 1; I++) {
        TElASN1ConstrainedTag SecCatTag = (TElASN1ConstrainedTag) CategoriesTag.getField(I);
        TElACSecurityCategory SecCat = new TElACSecurityCategory();
        try {
          SecCat.loadFromTag(SecCatTag);
          FSecurityCategories.add_2(SecCat);
        } catch (Throwable tempException) {
          // A category that fails to decode is freed and the error is rethrown; categories decoded
          // before it stay in the list.
          Object[] boxed_SecCat = {SecCat};
          SBUtils.freeAndNil(boxed_SecCat);
          SecCat = (TElACSecurityCategory) boxed_SecCat[0];
          throw tempException;
        }
      }
    }
  }

  public final void removeSecurityCategory(int index) {
    // Out-of-range indices are ignored without raising.
    if (index >= 0 && FSecurityCategories.getCount() > index) {
      FSecurityCategories.removeAt(index);
    }
  }

  /**
   * Identifies the category's issuer.
   */
  public void setPolicyID(byte[]  value) {
    FPolicyID = value;
  }

  @Override
  public void Destroy() {
    int I;
    TElACSecurityCategory TempCategory;

    // Categories are freed one by one before the list that holds them; then the class list and
    // policy ID are released, and the base class runs last.
    for (I = 0; I <= FSecurityCategories.getCount() - 1; I++) {
      TempCategory = (TElACSecurityCategory) FSecurityCategories.getItem(I);
      TempCategory.Free();
    }

    Object[] boxed_FClassList = {FClassList};
    SBUtils.freeAndNil(boxed_FClassList);
    FClassList = (TElACClassList) boxed_FClassList[0];

    Object[] boxed_FSecurityCategories = {FSecurityCategories};
    SBUtils.freeAndNil(boxed_FSecurityCategories);
    FSecurityCategories = (ArrayList) boxed_FSecurityCategories[0];

    byte[][] boxed_FPolicyID = new byte[1][];
    ArrayHelper.clearSlot(boxed_FPolicyID, 0);
    boxed_FPolicyID[0] = FPolicyID;
SBUtils.releaseArray(boxed_FPolicyID); FPolicyID = boxed_FPolicyID[0];

    super.Destroy();
  }

public TElACClearance() {
super();

FClassList = new TElACClassList();
// With an empty policy ID and fresh lists, the getters return non-null values before any load.
FPolicyID = SBUtils.emptyArray();
FSecurityCategories = new ArrayList();

}
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    
  }

}
