/*
 * Orders DNS resource records by their FData bytes, compared as unsigned values from the first
 * byte onward. The first differing byte decides, and when one block is a prefix of the other, the
 * shorter one sorts first. A null FData counts as empty, so two empty records compare equal.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class TElDNSResourceRecordComparer extends DestructibleObject implements Comparator
 {
  
  public TElDNSResourceRecordComparer() {
  }
  
  /**
   * E.g. {0x01,0x80} against {0x01,0x7F}: at index 1, 0x80 > 0x7F, so the result is 1. Without the
   * 0xFF mask, 0x80 would read as -128 and sort first.
   */
  @Override
  public final int compare(Object o, Object spaceSign) {
    int result = 0;
    TElDNSResourceRecord rrc1 = (TElDNSResourceRecord) o;
    TElDNSResourceRecord rrc2 = (TElDNSResourceRecord) spaceSign;
    int i = 0;
    int rrc1_data_len = 0;
    int rrc2_data_len = 0;
    rrc1_data_len = rrc1.getData() != null ? rrc1.getData().length : 0;
    rrc2_data_len = rrc2.getData() != null ? rrc2.getData().length : 0;
    i = 0;
    do {
      if ((i >= rrc1_data_len) || (i >= rrc2_data_len))
        break;
      if ((rrc2.getData()[i] & 0xFF) > (rrc1.getData()[i] & 0xFF)) {
        result = -1;
        return result;
      }
      if ((rrc2.getData()[i] & 0xFF) < (rrc1.getData()[i] & 0xFF)) {
        result = 1;
        return result;
      }
      i += 1;
    } while (true);
    if ((i == rrc1_data_len) && (i < rrc2_data_len)) {
      result = -1;
      return result;
    }
    if ((i == rrc2_data_len) && (i < rrc1_data_len)) {
      result = 1;
      return result;
    }
    result = 0;
    return result;
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
