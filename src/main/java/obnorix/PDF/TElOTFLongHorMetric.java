/*
 * Holds one advance width and left side bearing as shorts, and fpcDeepCopy copies both by value.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFLongHorMetric extends Copyable  {
  /**
   * Widening to int sign-extends, so an advance of 0x9000 becomes -28672 unless masked with &
   * 0xFFFF.
   */
  public short AdvanceWidth;
  public short LSB;
  
  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    TElOTFLongHorMetric __DestT = (TElOTFLongHorMetric) __Dest;
    __DestT.AdvanceWidth = AdvanceWidth;
    __DestT.LSB = LSB;
  }
  
  public TElOTFLongHorMetric() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
