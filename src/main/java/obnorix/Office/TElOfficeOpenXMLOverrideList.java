/*
 * Keeps an ordered list of Override entries and owns them. clear, delete and Destroy all call Free
 * on the entries they remove, so an entry given to add or insert must not be freed elsewhere. add
 * ignores null and returns -1. delete and getOverride reject indices outside 0..count-1 with error
 * 733187.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElOfficeOpenXMLOverrideList extends DestructibleObject
{
  protected ArrayList FOverrides = new ArrayList();

  public void Destroy()
  {
    {
      // The entries are freed before the list itself is released, so no Override outlives its
      // list.
      clear();
      final Object[] store = new Object[1];
      store[0] = FOverrides;
      SBUtils.freeAndNil(store);
      FOverrides = (ArrayList) store[0];
      super.Destroy();
    }
  }

  public final void clear()

  {
    // With three entries, last is 2 and i runs 0, 1, 2. An empty list skips the loop entirely.
    int last = FOverrides.getCount()-1;
    int i = -1;
    if (last >= 0) 
    {
      do
      {
        i++;
        ((TElOfficeOpenXMLOverride)FOverrides.getItem(i)).Free();
        // The slot is nulled right after Free, so the list never holds a freed entry before it is
        // emptied.
        FOverrides.setItem(i,null);
      }
       while(last > i);
    }
    FOverrides.clear();
  }

  public final void delete(int index)
  {
    if ((index < 0) || (getCount() <= index))
      throw new EElOfficeXMLError(733187,"Index out of bounds (%d)",index);
    ((TElOfficeOpenXMLOverride)FOverrides.getItem(index)).Free();
    // The entry is freed before removal, so the caller gets nothing back to use.
    FOverrides.removeAt(index);
  }

  public final int add(TElOfficeOpenXMLOverride _override)
  {
    if (null == _override)
      return -1;
     else
      return FOverrides.add_2(_override);
  }

  public final void insert(int index, TElOfficeOpenXMLOverride _override)
  {
    FOverrides.insert(index,_override);
  }

  public final TElOfficeOpenXMLOverride getOverride(int index)
  {
    if ((index < 0) || (getCount() <= index))
      throw new EElOfficeXMLError(733187,"Index out of bounds (%d)",index);
    TElOfficeOpenXMLOverride result = null;
    result = (TElOfficeOpenXMLOverride)FOverrides.getItem(index);
    return result;
  }

  public final int getCount()
  {
    int result = 0;
    result = FOverrides.getCount();
    return result;
  }

  public  static void fpc_init_typed_consts_helper()
  {
  }
  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElOfficeOpenXMLOverrideList()
  {
    super();
  }

}
