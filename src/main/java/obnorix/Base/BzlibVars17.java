/*
 * Copyable holder for a routine's working values: a DState, many int fields and TSBInt32Array
 * references. Each field is paired with a hidden-prefixed field of the same type; for example, s
 * is paired with hiddenstate.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class BzlibVars17 extends Copyable {
  public DState s, hiddenstate;
  public int nblockMAX, hiddennblockMAX, zn, hiddenzn, zj, hiddenzj;
  public int zvec, hiddenzvec, zt, hiddenzt;
  public int nblock, hiddennblock, es, hiddenes, N, hiddenN;
  public int curr, hiddencurr, groupNo, hiddengroupNo;
  public int groupPos, hiddengroupPos, nextSym, hiddennextSym;
  public int nSelectors, hiddennSelectors, i, hiddeni, j, hiddenj;
  public int t, hiddent, alphaSize, hiddenalphaSize, nGroups, hiddennGroups;
  public int EOB, hiddenEOB, gMinlen, hiddengMinlen;
  public TSBInt32Array gLimit, hiddengLimit, gBase, hiddengBase, gPerm, hiddengPerm;
  public int gSel, hiddengSel;
  public BzlibVars17() {}
}
