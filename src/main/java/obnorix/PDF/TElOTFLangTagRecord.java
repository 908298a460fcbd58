/*
 * Pairs a language-tag length with its offset as two shorts, and fpcDeepCopy copies both by value.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFLangTagRecord extends Copyable  {
  public short Length;
  /**
   * The offset is signed, so any offset above 32767 reads as negative unless masked with & 0xFFFF.
   */
  public short LangTagOffset;
  
  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    TElOTFLangTagRecord __DestT = (TElOTFLangTagRecord) __Dest;
    __DestT.Length = Length;
    __DestT.LangTagOffset = LangTagOffset;
  }
  
  public TElOTFLangTagRecord() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
