/*
 * Keeps an ordered list of TElXMLHashDataInfo items and owns them, so clear, delete and Destroy
 * free each item they drop instead of only unlinking it. Destroy must run clear before freeing the
 * backing list, because clear still reads from that list.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLHashDataInfoList extends DestructibleObject {
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  protected ArrayList FHashes = new ArrayList();

  @Override
  public void Destroy() {
    clear();
    final Object[] _arg0 = new Object[] { FHashes };
    SBUtils.freeAndNil(_arg0);
    FHashes = (ArrayList)_arg0[0];
    super.Destroy();
  }

  /**
   * Returns the position that add_2 reports, or -1 with nothing stored when value is null.
   */
  public final int add(TElXMLHashDataInfo value) {
    if (value == null) {
      return -1;
    }
    else {
      return FHashes.add_2(value);
    }
  }

  public final void clear() {
    int i=0;
    i = FHashes.getCount()-1;
    if (i >= 0) {
      // i starts at -1 so the first pass frees index 0; with two items the loop frees 0 and 1 and
      // stops once i equals count-1.
      i = -1;
      do {
        i++;
        ((TElXMLHashDataInfo)(FHashes.getItem(i))).Free();
        FHashes.setItem(i, null);
      } while (!(i >= (FHashes.getCount()-1)));
    }
    FHashes.clear();
  }

  public final void delete(int Index) {
    // Accepted indexes are 0 to getCount()-1; on a three-item list both -1 and 3 raise error
    // 724995.
    if ((Index < 0) || (Index >= getCount())) {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
    }
    ((TElXMLHashDataInfo)(FHashes.getItem(Index))).Free();
    FHashes.removeAt(Index);
  }

  public final int getCount() {
    return FHashes.getCount();
  }

  public final TElXMLHashDataInfo getHashDataInfo(int Index) {
    if ((Index < 0) || (Index >= getCount())) {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
    }
    return (TElXMLHashDataInfo)(FHashes.getItem(Index));
  }

  public final void insert(int Index, TElXMLHashDataInfo Hash) {
    FHashes.insert(Index, Hash);
  }

}
