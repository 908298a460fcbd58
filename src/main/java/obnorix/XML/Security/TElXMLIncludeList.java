/*
 * Holds an ordered, owning list of TElXMLInclude objects, so an item removed by delete, clear or
 * Destroy is also freed. Reads and deletes by index reject positions outside 0 to getCount()-1,
 * while insert hands its arguments straight to the backing list.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLIncludeList extends DestructibleObject {
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  protected ArrayList FIncludes = new ArrayList();

  @Override
  public void Destroy() {
    clear();
    final Object[] _arg0 = new Object[] { FIncludes };
    SBUtils.freeAndNil(_arg0);
    FIncludes = (ArrayList)_arg0[0];
    super.Destroy();
  }

  /**
   * A null include is refused with -1, so add never stores one.
   */
  public final int add(TElXMLInclude value) {
    if (value == null) {
      return -1;
    }
    else {
      return FIncludes.add_2(value);
    }
  }

  public final void clear() {
    int i=0;
    // Walks every index from 0 upward, freeing each include and blanking its slot before the whole
    // list is emptied.
    i = FIncludes.getCount()-1;
    if (i >= 0) {
      i = -1;
      do {
        i++;
        ((TElXMLInclude)(FIncludes.getItem(i))).Free();
        FIncludes.setItem(i, null);
      } while (!(i >= (FIncludes.getCount()-1)));
    }
    FIncludes.clear();
  }

  public final void delete(int Index) {
    if ((Index < 0) || (Index >= getCount())) {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
    }
    ((TElXMLInclude)(FIncludes.getItem(Index))).Free();
    FIncludes.removeAt(Index);
  }

  public final int getCount() {
    return FIncludes.getCount();
  }

  public final TElXMLInclude getInclude(int Index) {
    if ((Index < 0) || (Index >= getCount())) {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
    }
    return (TElXMLInclude)(FIncludes.getItem(Index));
  }

  public final void insert(int Index, TElXMLInclude Include) {
    FIncludes.insert(Index, Include);
  }

}
