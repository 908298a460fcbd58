/*
 * Resizes a list in place: a negative size does nothing, a longer list loses its tail, and a
 * shorter one is padded with nulls.
 */
package obnorix.Base;

public final class SBLists
{
  public static final void setArrayListSize(ArrayList list, int size)
  {
    if (size >= 0)
    {
      if (list.getCount() > size)
      {
        while (list.getCount() > size)
          list.remove(list.getCount() - 1);
      }
      else
      {
        // Appends size minus count nulls; e.g. count 2 and size 5 add three.
        int i = size - 1;
        int c = list.getCount();
        if (i >= c)
          for (int stmax = i, cnt = c - 1; stmax > cnt++;)
            list.add((byte[])null);
      }
    }
  }
}
