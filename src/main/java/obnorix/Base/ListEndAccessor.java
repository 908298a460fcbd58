/*
 * Reads the item counted back i places from the end: the index is getCount() - i, so with 5 items
 * and i = 1 it reads index 4, the last item.
 */
package obnorix.Base;

import obnorix.Base.ArrayList;

public abstract class ListEndAccessor {
  public  static Object getItemFromEnd(ArrayList List, int i)
  {
    Object result;
    result = List.getItem(List.getCount() - i);
    return result;
  }
}
