/*
 * Comparator that orders TElDTLSFlightItem objects by ascending FFragmentOffset; both arguments
 * are cast unchecked.
 */
package obnorix.SSL;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class TFlightItemFragmentOffsetSortFunc extends DestructibleObject implements Comparator {
  public TFlightItemFragmentOffsetSortFunc() {
  }

  @Override
  public final int compare(Object _oParam1, Object _oParam2) {

    TElDTLSFlightItem dfi2, dfi1;
    dfi1 = (TElDTLSFlightItem) _oParam1;
    dfi2 = (TElDTLSFlightItem) _oParam2;
    // Negative when the first offset is smaller; for example, offsets 10 and 30 give -20.
    return dfi1.FFragmentOffset - dfi2.FFragmentOffset;
  }

}
