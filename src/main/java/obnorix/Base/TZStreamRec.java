/*
 * Plain mutable record with no methods of its own: input and output byte arrays, each with an
 * index, an available count and a total, plus msg, an internal object and four further fields.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TZStreamRec extends DestructibleObject {
  public byte[] next_in;
  public int next_in_index;
  public int avail_in;
  public int total_in;
  public byte[] next_out;
  public int next_out_index;
  public int avail_out;
  public int total_out;
  public String msg;
  public DestructibleObject internal;
  public int data_type;
  public int adler;
  public int reserved;
  public boolean deflate64;

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
