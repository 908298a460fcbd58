/*
 * Keeps an ordered list of property info objects that it owns. add appends, find searches by
 * namespace and name, and Destroy frees every item still held. remove only detaches an item and
 * leaves freeing it to the caller.
 */
package obnorix.DAVCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebDAVPropertyInfoList extends EventSender
{
 protected ArrayList FList;

 static
 {
  fpc_init_typed_consts_helper();
 }

 public final void add(TElWebDAVPropertyInfo Value)
 {
  // There is no duplicate check, so find returns the earliest added match.
  FList.add_2(Value);
 }

 public final void clear()
 {
  FList.clear();
 }

 public final TElWebDAVPropertyInfo find(String NS, String Name)
 {
  TElWebDAVPropertyInfo result = null;
  int i = 0;
  int stop0 = getCount() - 1;
  if (stop0 >= i)
   do
   {
    // A linear scan in which both namespace and name must compare equal; a miss returns null.
    if ((ArrayHelper.compareStrings(getItem(i).getNS(), NS) == 0) && (ArrayHelper.compareStrings(getItem(i).getName(), Name) == 0))
    {
     result = getItem(i);
     return result;
    }
    i++;
   }
   while (!(i > stop0));
  result = null;
  return result;
 }

 public final int getCount()
 {
  int result = 0;
  result = FList.getCount();
  return result;
 }

 public final TElWebDAVPropertyInfo getItem(int Index)
 {
  TElWebDAVPropertyInfo result = null;
  result = (TElWebDAVPropertyInfo)FList.getItem(Index);
  return result;
 }

 public final void remove(TElWebDAVPropertyInfo Value)
 {
  // The detached item is not freed here.
  FList.remove(Value);
 }

 public TElWebDAVPropertyInfoList()
 {
  super();
  FList = new ArrayList();
 }

 @Override
 public void Destroy()
 {
  // Items are freed before the list itself, since the list owns them.
  for (int i = 0, stop0 = getCount() - 1; i <= stop0; i++)
   getItem(i).Free();
  Object[] o = {FList};
  SBUtils.freeAndNil(o);
  FList = (ArrayList)(o[0]);
  super.Destroy();
 }
 public static void fpc_init_typed_consts_helper()
 {
 }
}
