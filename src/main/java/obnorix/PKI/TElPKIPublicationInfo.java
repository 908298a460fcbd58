/*
 * Holds an integer action and a list of TElSinglePubInfo entries, and converts them to and from a
 * SEQUENCE of an INTEGER optionally followed by a SEQUENCE of entries. Entries are created through
 * addInfo, reached through getInfo, and freed by removeInfo or Destroy; loadFromTag appends parsed
 * entries the same way.
 */
package obnorix.PKI;

import obnorix.Base.TaggedFields;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBBaseObject;

public class TElPKIPublicationInfo extends TSBBaseObject {
  static {
    fpc_init_typed_consts_helper();
  }

  int FAction;
  ArrayList FPubInfos;

  public TElPKIPublicationInfo() {
    super();
    FAction = 0;
    FPubInfos = new ArrayList();
  }

  public final void saveToTag(TElASN1ConstrainedTag tag) {
    int i;
    TElASN1ConstrainedTag infosTag;
    // The action is always written; the entry SEQUENCE follows only when the action is nonzero and
    // there is at least one entry, so action 0 with two entries saves just the integer and those
    // entries do not come back on reload.
    SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) (TaggedFields.addTaggedField(tag, (byte) (0x30), false)), FAction);
    if ((FAction != 0) && (FPubInfos.getCount() > 0)) {
      infosTag = (TElASN1ConstrainedTag) (tag.getField(tag.addField(true)));
      infosTag.setTagId((byte) (0x30));
      i = 0;
      // The guarded do-while visits indexes 0 to count-1 once each, the same as a for loop, and
      // skips an empty list.
      if (i <= (FPubInfos.getCount() - 1)) {
        do {
          ((TElSinglePubInfo) (FPubInfos.getItem(i))).saveToTag((TElASN1ConstrainedTag) (infosTag.getField(infosTag.addField(true))));
          i++;
        } while (!(i > (FPubInfos.getCount() - 1)));
      }
    }
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    int i;
    for (i = 0; i <= (FPubInfos.getCount() - 1); i++) {
      {
        Object[] tempVar = new Object[1];
        tempVar[0] = (TElSinglePubInfo) (FPubInfos.getItem(i));
        SBUtils.freeAndNil(tempVar);
      }
    }
    {
      Object[] tempVar = new Object[1];
      tempVar[0] = FPubInfos;
      SBUtils.freeAndNil(tempVar);
      FPubInfos = (ArrayList) tempVar[0];
    }
    super.Destroy();
  }

  /**
   * Returns add_2's result, which loadFromTag passes straight to getInfo as the new entry's index.
   */
  public final int addInfo() {
    int result;
    result = FPubInfos.add_2(new TElSinglePubInfo());

    return result;
  }

  public final int getAction() {
    int result;
    result = FAction;

    return result;
  }

  public final int getCount() {
    int result;
    result = FPubInfos.getCount();

    return result;
  }

  public final TElSinglePubInfo getInfo(int Index) {
    TElSinglePubInfo result;
    try {
      // Valid indexes are 0 to count-1; -1 or count throws a checked Exception that rethrow passes
      // on without a throws clause.
      if ((Index < 0) || (FPubInfos.getCount() <= Index)) {
        throw new Exception("Index out of range");
      }

      result = (TElSinglePubInfo) (FPubInfos.getItem(Index));
    } catch (Throwable e) {
      throw rethrow(e);
    }
    return result;
  }

  public final void loadFromTag(TElASN1ConstrainedTag tag) {
    int i;
    TElASN1ConstrainedTag infosTag;
    TElASN1ConstrainedTag infoTag;

    // Accepts one or two children: first an INTEGER (tag 0x02), then an optional SEQUENCE; zero or
    // three children fail.
    if ((!tag.checkType((byte) (0x30), true)) || (tag.getCount() < 1) || (tag.getCount() > 2) || (!tag.getField(0).checkType((byte) (0x02), false)) || ((tag.getCount() == 2) && (!tag.getField(1).checkType((byte) (0x30), true)))) {
      throw new EElCertificateRequestError("Control attribute values is corrupted");
    }

    FAction = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (tag.getField(0)));

    if (tag.getCount() == 2) {
      infosTag = (TElASN1ConstrainedTag) (tag.getField(1));
      for (i = 0; i <= (infosTag.getCount() - 1); i++) {
        infoTag = (TElASN1ConstrainedTag) (infosTag.getField(i));
        getInfo(addInfo()).loadFromTag(infoTag);
      }
    }
  }

  public final void removeInfo(int Index) throws Exception {
    if ((Index < 0) || (FPubInfos.getCount() <= Index)) {
      throw new Exception("Index out of range");
    }

    {
      // Frees the entry first, then drops its slot from the list.
      Object[] tempVar = new Object[1];
      tempVar[0] = (TElSinglePubInfo) (FPubInfos.getItem(Index));
      SBUtils.freeAndNil(tempVar);
    }
    FPubInfos.removeAt(Index);
  }

  public final void setAction(int Value) {
    FAction = Value;
  }

  // Rethrows any throwable without declaring it as checked
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
