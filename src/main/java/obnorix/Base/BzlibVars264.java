/*
 * Copyable holder for a 261-slot int heap, a 517-slot weight array, and nHeap together with its
 * hidden twin.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class BzlibVars264 extends Copyable {
  public int[] heap = new int[261];
  public int[] weight = new int[517];
  public int nHeap;
  public int hiddennHeap;
  public BzlibVars264() {}
}
