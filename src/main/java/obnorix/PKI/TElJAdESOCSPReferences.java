/*
 * Keeps an ordered list of OCSP references that owns its items, and converts it to and from a JSON
 * array with one object per element. Items given to add or insert become owned by the list: clear,
 * delete and Destroy free them, so a caller must not free an item that is still listed.
 * loadFromJSON clears first, then builds one reference per array element. If an element fails to
 * parse, that element is freed and the error rethrown, while the elements parsed before it stay in
 * the list.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESOCSPReferences extends TElJAdESBaseArray {
 
  /**
   * Holds only TElJAdESOCSPReference objects; the casts in getItem, clear and saveToJSON rely on
   * that.
   */
  ArrayList FItems = new ArrayList();

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TElJAdESOCSPReferences() {
  }

  @Override
  public void Destroy() {
    // Items are freed through clear before the list itself is released.
    clear();
    {
      Object[] holder = new Object[]{FItems};
      SBUtils.freeAndNil(holder);
      FItems = (ArrayList) holder[0];
    }
    super.Destroy();
  }

  public final int add(TElJAdESOCSPReference aRef) {
    // A null argument leaves the list unchanged and returns -1; otherwise the value from add_2 is
    // returned.
    int result = -1;
    if (aRef != null) {
      result = FItems.add_2(aRef);
    }
    return result;
  }

  @Override
  public void clear() {
    {
      // idx starts at -1 and is pre-incremented, so the loop visits 0..last; with 3 items last is
      // 2 and idx runs 0, 1, 2. The last >= 0 guard skips an empty list.
      int idx = -1, last = FItems.getCount() - 1;
      if (last >= 0) do {
        TElJAdESOCSPReference item = (TElJAdESOCSPReference) FItems.getItem(++idx);
        // The slot is nulled before its item is freed, so the list never points at a freed object
        // during the loop.
        FItems.setItem(idx, null);
        {
          Object[] holder = new Object[]{item};
          SBUtils.freeAndNil(holder);
          item = (TElJAdESOCSPReference) holder[0];
        }
      } while (!(last <= idx));
    }
    FItems.clear();
  }

  public final void delete(int aIdx) {
    // Valid indexes are 0..count-1; with 2 items, index 2 or -1 raises the error.
    if (aIdx < 0 || FItems.getCount() <= aIdx) {
      throw new EElJAdESError(738563, "Index out of bounds (%d).", aIdx);
    }
    {
      // The item is freed first, then its slot is removed so later items shift down by one.
      Object[] holder = new Object[]{FItems.getItem(aIdx)};
      SBUtils.freeAndNil(holder);
      holder[0] = (TElJAdESOCSPReference) holder[0];
    }
    FItems.removeAt(aIdx);
  }

  public final int getCount() {
    return FItems.getCount();
  }

  public final TElJAdESOCSPReference getItem(int aIdx) {
    if (aIdx < 0 || FItems.getCount() <= aIdx) {
      throw new EElJAdESError(738563, "Index out of bounds (%d).", aIdx);
    }
    // Returns the owned element itself, so the caller must not free it.
    return (TElJAdESOCSPReference) FItems.getItem(aIdx);
  }

  public final void insert(int aIdx, TElJAdESOCSPReference aRef) {
    // A null reference is ignored; the index is checked only by ArrayList.insert.
    if (aRef != null) {
      FItems.insert(aIdx, aRef);
    }
  }

  @Override
  public boolean isEmpty() {
    return FItems.getCount() == 0;
  }

  @Override
  public void loadFromJSON(TElJsonArray aJSON, short aParsingOptions) {
    // Clearing precedes the null check, so a null array still empties the list before the error.
    clear();
    if (aJSON == null) {
      throw new EElJAdESError(738566, "No JSON array available.");
    } else {
      {
        int idx = -1, last = aJSON.getLength() - 1;
        if (last >= 0) do {
          TElJAdESOCSPReference item = new TElJAdESOCSPReference();
          try {
            item.loadFromJSON(aJSON.getObject(++idx), aParsingOptions);

            FItems.add(item);

          } catch (Throwable e) {
            // The failed item was never added, so it is freed here; items loaded before it remain
            // listed.
            Object[] holder = new Object[]{item};
            SBUtils.freeAndNil(holder);
            item = (TElJAdESOCSPReference) holder[0];
            throw e;
          }
        } while (!(last <= idx));
      }
    }
  }

  @Override
  public TElJsonArray saveToJSON(short aFormattingOptions) {
    TElJsonArray result = new TElJsonArray();
    {
      int idx = -1, last = FItems.getCount() - 1;
      if (last >= 0) do {
        // Elements are written in list order, so a save followed by a load keeps the order.
        result.append((((TElJAdESOCSPReference) FItems.getItem(++idx))).saveToJSON(aFormattingOptions));
      } while (!(last <= idx));
    }
    return result;
  }
}
