/*
 * Plain mutable record with no methods of its own: input and output TSBByteArrayPointer fields
 * with available counts, totals held as lo32 and hi32 int pairs, and two opaque state objects.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class bz_stream extends DestructibleObject {
  public TSBByteArrayPointer next_in;
  public int avail_in;
  public int total_in_lo32;
  public int total_in_hi32;
  public TSBByteArrayPointer next_out;
  public int avail_out;
  public int total_out_lo32;
  public int total_out_hi32;
  public DestructibleObject state_d;
  public DestructibleObject state_e;

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
