/*
 * Owns a list of TElKMIPExtensionInformation objects. add creates an empty entry and returns its
 * index, and clear, remove and Destroy free entries before dropping them from the list. assign
 * rebuilds the list as copies of another list's entries.
 */
package obnorix.KMIPCommon;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPExtensionInformationList extends TSBBaseObject {
  protected ArrayList FItems = new ArrayList();

  static {
    TElKMIPExtensionInformationList.fpc_init_typed_consts_helper();
  }

  public TElKMIPExtensionInformationList() {
  }

  public static void fpc_init_typed_consts_helper() {

  }

  @Override
  public void Destroy() {
    if (FItems.getCount() > 0)
      clear();
    {
      Object[] items = new Object[] {FItems};
      SBUtils.freeAndNil(items);
      FItems = (ArrayList) (items[0]);
    }
    super.Destroy();
  }

  /**
   * assign feeds the returned index straight into getItems to fill the new entry.
   */
  public final int add() {
    return FItems.add_2(new TElKMIPExtensionInformation(""));
  }

  public final void assign(TElKMIPExtensionInformationList another) {
    int I = 0;
    clear();
    // A null source leaves the list empty after clear.
    if (another != null) {
      I = -1;
      while (another.getCount() - 1 >= ++I)
        getItems(add()).assign(another.getItemAt(I));
    }
  }

  public final void clear() {
    int I = 0;
    I = -1;
    while (FItems.getCount() - 1 >= ++I)
      ((EventSender) FItems.getItem(I)).Free();
    FItems.clear();
  }

  public final int getCount() {
    return FItems.getCount();
  }

  public final TElKMIPExtensionInformation getItem(int index) {
    return getItems(index);
  }

  /**
   * An index at or past the end gives null instead of throwing; getItem and getItemAt both go
   * through here.
   */
  public final TElKMIPExtensionInformation getItems(int index) {
    if (FItems.getCount() <= index)
      return null;
    else
      return (TElKMIPExtensionInformation) (FItems.getItem(index));
  }

  public final void remove(int index) {
    ((TElKMIPExtensionInformation) FItems.getItem(index)).Free();
    FItems.removeAt(index);
  }

  public final TElKMIPExtensionInformation getItemAt(int i) {
    return getItems(i);
  }

}
