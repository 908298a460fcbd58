/*
 * Keeps an ordered list of PKI objects that owns its items, and converts it to and from a JSON
 * array with one object per element. Objects given to add or insert become owned: clear, delete
 * and Destroy free them, so a caller must not free one that is still listed. loadFromJSON clears
 * first, then builds one object per array element. If an element fails to parse, that element is
 * freed and the error rethrown, and the elements loaded before it stay in the list.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESPKIObjects extends TElJAdESBaseArray {
  /**
   * Holds only TElJAdESPKIObject instances; the casts in getObject, clear and saveToJSON rely on
   * that.
   */
  ArrayList FObjects = new ArrayList();

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  public TElJAdESPKIObjects() {}

  @Override
  public void Destroy() {
    // Items are freed through clear before the list itself is released.
    clear();
    {
      Object[] holder = new Object[]{FObjects};
      SBUtils.freeAndNil(holder);
      FObjects = (ArrayList) holder[0];
    }
    super.Destroy();
  }

  public final int add(TElJAdESPKIObject aObject) {
    // A null argument leaves the list unchanged and returns -1; otherwise the value from add_2 is
    // returned.
    int result = -1;
    if (aObject != null) {
      result = FObjects.add_2(aObject);
    }
    return result;
  }

  @Override
  public void clear() {
    {
      // idx starts at -1 and is pre-incremented, so the loop covers 0..last; with 2 items idx runs
      // 0, 1. The guard skips an empty list.
      int idx = -1, last = FObjects.getCount() - 1;
      if (last >= 0) do {
        TElJAdESPKIObject item = (TElJAdESPKIObject) FObjects.getItem(++idx);
        // The slot is nulled before its object is freed, so the list never holds a freed object
        // mid-loop.
        FObjects.setItem(idx, null);
        {
          Object[] holder = new Object[]{item};
          SBUtils.freeAndNil(holder);
          item = (TElJAdESPKIObject) holder[0];
        }
      } while (!(last <= idx));
    }
    FObjects.clear();
  }

  public final void delete(int aIdx) {
    // Valid indexes are 0..count-1; with 3 items, index 3 is rejected.
    if (aIdx < 0 || FObjects.getCount() <= aIdx) {
      throw new EElJAdESError(738563, "Index out of bounds (%d).", aIdx);
    }
    {
      // The object is freed before its slot is removed, and later items shift down by one.
      Object[] holder = new Object[]{FObjects.getItem(aIdx)};
      SBUtils.freeAndNil(holder);
      holder[0] = (TElJAdESPKIObject) holder[0];
    }
    FObjects.removeAt(aIdx);
  }

  public final int getCount() {
    return FObjects.getCount();
  }

  public final TElJAdESPKIObject getObject(int aIdx) {
    if (aIdx < 0 || FObjects.getCount() <= aIdx) {
      throw new EElJAdESError(738563, "Index out of bounds (%d).", aIdx);
    }
    // Returns the owned object itself, so the caller must not free it.
    return (TElJAdESPKIObject) FObjects.getItem(aIdx);
  }

  public final void insert(int aIdx, TElJAdESPKIObject aObject) {
    // A null object is ignored; the index is checked only by ArrayList.insert.
    if (aObject != null) {
      FObjects.insert(aIdx, aObject);
    }
  }

  @Override
  public boolean isEmpty() {
    return FObjects.getCount() == 0;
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
          TElJAdESPKIObject item = new TElJAdESPKIObject();
          try {
            item.loadFromJSON(aJSON.getObject(++idx), aParsingOptions);
            FObjects.add(item);
          } catch (Throwable e) {
            // The failed item was never added, so it is freed here; objects loaded before it stay
            // listed.
            Object[] holder = new Object[]{item};
            SBUtils.freeAndNil(holder);
            item = (TElJAdESPKIObject) holder[0];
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
      int idx = -1, last = FObjects.getCount() - 1;
      if (last >= 0) do {
        // Objects are written in list order, so a save followed by a load keeps the order.
        result.append((((TElJAdESPKIObject) FObjects.getItem(++idx))).saveToJSON(aFormattingOptions));
      } while (!(last <= idx));
    }
    return result;
  }
}
