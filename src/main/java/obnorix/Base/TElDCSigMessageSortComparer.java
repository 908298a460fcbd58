/*
 * Orders messages by comparing their IDs as strings with compareStr; both arguments must be
 * TElDCBaseMessage or the casts throw ClassCastException.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

public class TElDCSigMessageSortComparer extends DestructibleObject implements Comparator {

  @Override
  public final int compare(Object o1, Object o2) {
  	 return SBStrUtils.compareStr(((TElDCBaseMessage)o1).getID(), ((TElDCBaseMessage)o2).getID());
   }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }


}
