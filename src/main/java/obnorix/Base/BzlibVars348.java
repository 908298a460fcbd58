/*
 * Copyable holder for an EState and a routine's working values. These include a
 * TSBUInt16onUInt32Array, an Int32 array, a byte array and three cost pairs. Every field except
 * the EState has a hidden-prefixed twin of the same type.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class BzlibVars348 extends Copyable {
  public EState s;
  public int gs;
  public int bt;
  public int hiddengs;
  public int hiddenbt;
  public short icv, hiddenicv;
  public TSBUInt16onUInt32Array mtfv, hiddenmtfv;
  public short mtfv_i, hiddenmtfv_i;
  public TSBInt32Array s_code_sel_selCtr;
  public TSBInt32Array hiddens_code_sel_selCtr;
  public TSBByteArray s_len_sel_selCtr;
  public TSBByteArray hiddens_len_sel_selCtr;
  public int cost01, hiddencost01;
  public int cost23, hiddencost23, cost45, hiddencost45;

  public BzlibVars348() {
  }
}
