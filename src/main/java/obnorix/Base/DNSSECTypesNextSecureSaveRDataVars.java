/*
 * Holds a record, a two-dimensional byte Buffer, an int Index array, and the ints I, First and
 * Last. Each of those three ints has a hidden-prefixed twin.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElDNSNextSecureRecord.saveRData shared with its nested saveBlockData.
 */
final class DNSSECTypesNextSecureSaveRDataVars extends Copyable {
public TElDNSNextSecureRecord record;
  public byte[][] Buffer;
  public int I;
  public int First, hiddenFirst;
  public int Last, hiddenLast;
  public int[] Index;
  public int hiddenI;
  public DNSSECTypesNextSecureSaveRDataVars() {}
}
