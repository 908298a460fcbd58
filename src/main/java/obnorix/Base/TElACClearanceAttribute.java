/*
 * Keeps a clearance attribute as two index-aligned lists: the TElACClearance objects in
 * FClearances and their encoded bytes in the inherited FValues. addClearance encodes a clearance
 * and appends it to both lists, and removeClearance deletes the same index from both. loadFromTag
 * rebuilds the objects from the values the base class read. saveToTag only calls the base class,
 * so the encodings in FValues are what gets written.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElACClearanceAttribute extends TElACAttribute {
  protected ArrayList FClearances;

  public final TElACClearance getClearance(int index) {
    return (index < 0 || FClearances.getCount() <= index) ? null : (TElACClearance) FClearances.getItem(index);
  }

  public final int getClearanceCount() {
    return FClearances.getCount();
  }

  public final int addClearance(TElACClearance value) {
    TElASN1ConstrainedTag Tag;
    byte[]  Temp;
    int Size;

    Temp =  new  byte[0] ;
    // The clearance is written into a temporary tag that this method frees in the finally block,
    // whether or not encoding succeeds.
    Tag = TElASN1ConstrainedTag.createInstance();
    try {
      value.saveToTag(Tag);

      // first pass only determines the encoded size
      byte[][] boxed_Temp = new byte[1][];
      ArrayHelper.clearSlot(boxed_Temp, 0);
      boxed_Temp[0] = Temp;
      int[] boxed_Size = {0};
      Tag.saveToBuffer(boxed_Temp, 0, boxed_Size);
      Size = boxed_Size[0];
      Temp = (byte[]) ArrayHelper.copyArray(boxed_Temp[0], new byte[Size], false, true);

      // The second pass writes the encoding into a buffer sized by the first pass.
      boxed_Temp = new byte[1][];
      ArrayHelper.clearSlot(boxed_Temp, 0);
      boxed_Temp[0] = Temp;
      boxed_Size = new int[]{Size};
      Tag.saveToBuffer(boxed_Temp, 0, boxed_Size);
      Size = boxed_Size[0];
      byte[] itemRef = (byte[]) ArrayHelper.copyArray(boxed_Temp[0], new byte[Size], false, true);

      // The encoding is stored before the clearance is added, and only if encoding did not throw,
      // so both lists grow together.
      FValues.add(itemRef);
    } finally {
      Object[] boxed_Tag = {Tag};
      SBUtils.freeAndNil(boxed_Tag);
      Tag = (TElASN1ConstrainedTag) boxed_Tag[0];
    }

    // Returns the clearance's index, which matches the index of its encoding in FValues while both
    // lists grow and shrink together.
    return FClearances.add_2(value);
  }

  public final void removeClearance(int index) {
    if (index >= 0 && FClearances.getCount() > index) {
      FClearances.removeAt(index);
      // Deleting the same index from FValues keeps the encoded values aligned with FClearances.
      FValues.delete(index);
    }
  }

  @Override
  public void saveToTag(TElASN1ConstrainedTag Tag) {
    super.saveToTag(Tag);
  }

  @Override
  public void loadFromTag(TElASN1ConstrainedTag Tag) {
    super.loadFromTag(Tag);

    for (int I = 0; I <= FValues.getCount() - 1; I++) {
      TElASN1ConstrainedTag TmpTag = TElASN1ConstrainedTag.createInstance();

      try {
        // Each stored value must parse as a tag tree with at least one field; the first field is
        // read as the clearance and any others are ignored.
        if (!TmpTag.loadFromBuffer(FValues.getItem(I), 0, (FValues.getItem(I) != null) ? FValues.getItem(I).length : 0) || TmpTag.getCount() == 0) {
          throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
        TElASN1ConstrainedTag TempTag = (TElASN1ConstrainedTag) TmpTag.getField(0);
        TElACClearance Cl = new TElACClearance();
        try {
          Cl.loadFromTag(TempTag);
          FClearances.add_2(Cl);
        } catch (Throwable tempException) {
          Object[] boxed_Cl = {Cl};
          SBUtils.freeAndNil(boxed_Cl);
          Cl = (TElACClearance) boxed_Cl[0];
          throw tempException;
        }
      } finally {
        Object[] boxed_TmpTag = {TmpTag};
        SBUtils.freeAndNil(boxed_TmpTag);
        TmpTag = (TElASN1ConstrainedTag) boxed_TmpTag[0];
      }
    }
  }

  @Override
  public void Destroy() {
    // Each clearance is freed before the list, including those callers passed to addClearance.
    for (int I = 0; I <= FClearances.getCount() - 1; I++) {
      ((TElACClearance) FClearances.getItem(I)).Free();
    }

    Object[] boxed_FClearances = {FClearances};
    SBUtils.freeAndNil(boxed_FClearances);
    FClearances = (ArrayList) boxed_FClearances[0];

    super.Destroy();
  }

public TElACClearanceAttribute() {
super();

FClearances = new ArrayList();
FType = TByteArrayConst.assign_2(SBAttrCert.SB_OID_AC_AT_CLEARANCE);

}
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    
  }

}
