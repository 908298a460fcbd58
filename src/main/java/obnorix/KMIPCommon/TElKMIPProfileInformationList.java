/*
 * Keeps an ordered list of TElKMIPProfileInformation items that it creates and frees itself. add
 * appends a fresh empty entry and returns its index, which callers then fill, as assign does by
 * adding one entry per source item and copying into it. clear and remove call Free on items before
 * dropping them, so references obtained from getItems point to freed objects after either call.
 */
package obnorix.KMIPCommon;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPProfileInformationList extends TSBBaseObject {
  static {
    fpc_init_typed_consts_helper();
  }

  protected ArrayList FItems = new ArrayList();

  public TElKMIPProfileInformationList() {
    super();

  }

  public static void fpc_init_typed_consts_helper() {}

  @Override
  public void Destroy() {
    // Items are freed through clear before the list itself goes through freeAndNil.
    if (FItems.getCount() > 0)
      clear();
    Object[] itemsRef = {FItems};
    SBUtils.freeAndNil(itemsRef);
    FItems = (ArrayList) itemsRef[0];
    super.Destroy();
  }

  public final int add() {
    return FItems.addItem(new TElKMIPProfileInformation());
  }

  public final void assign(TElKMIPProfileInformationList list) {
    // Clearing first means the list ends with one entry per source item; a null source just
    // empties it.
    clear();
    if (list != null) {
      int I;
      int tempForEnd;
      I = -1;
      tempForEnd = list.getCount() - 1;
      if (tempForEnd >= 0)
        do {
          I++;
          getItems(add()).assign(list.getItemAt(I));
        }
        while (!(I == tempForEnd));
    }
  }

  public final void clear() {
    int I;
    int tempForEnd;
    I = -1;
    tempForEnd = FItems.getCount() - 1;
    if (tempForEnd >= 0)
      do {
        I++;
        ((EventSender)(FItems.getItem(I))).Free();
      }
      while (!(I == tempForEnd));
    FItems.clear();
  }

  public final int getCount() {
    return FItems.getCount();
  }

  public final TElKMIPProfileInformation getItem(int index) {
    return getItems(index);
  }

  public final TElKMIPProfileInformation getItems(int index) {
    // An index at or past the count yields null without touching FItems; a negative index is
    // passed on to FItems.getItem.
    return FItems.getCount() <= index ? null : (TElKMIPProfileInformation)(FItems.getItem(index));
  }

  public final void remove(int index) {
    ((TElKMIPProfileInformation)(FItems.getItem(index))).Free();
    // The item is freed before its slot is removed from FItems.
    FItems.removeAt(index);
  }

  public final TElKMIPProfileInformation getItemAt(int index) {
    return getItems(index);
  }
}
