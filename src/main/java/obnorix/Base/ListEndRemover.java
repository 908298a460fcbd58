/*
 * Removes the item at getCount() - i, so i = 1 removes the last item.
 */
package obnorix.Base;

import obnorix.Base.ArrayList;

public abstract class ListEndRemover {
  public  static void removeFromEnd(ArrayList List, int i)
  {
    List.removeAt(List.getCount() - i);
  }
}
