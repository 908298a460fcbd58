/*
 * Plain record for one tar entry: the base header, a UStar header that counts when HasUStar is
 * set, and the entry's file position and size. fpcDeepCopy copies the nested headers into the
 * destination's own header objects, so the destination must already have them, as the constructor
 * and clone ensure.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElTarEntryLow extends Copyable
{
  public TElBaseTarHeaderLow Base;
  public boolean HasUStar;
  public TElUStarTarHeaderLow UStar;
  public long FilePos;
  public long FileSize;

  public TElTarEntryLow() //constructor
  {
    super();
    Base = new TElBaseTarHeaderLow();
    UStar = new TElUStarTarHeaderLow();
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    //static constructor
  }

  public final void fpcInitializeRec()
  {
    Base.fpcInitializeRec();
    UStar.fpcInitializeRec();
  }

  @Override public final void fpcDeepCopy(Copyable dest)
  {
    TElTarEntryLow varDest = (TElTarEntryLow) dest;
    //Inlined assign
    Base.fpcDeepCopy(varDest.Base);
    varDest.HasUStar = HasUStar;
    UStar.fpcDeepCopy(varDest.UStar);
    varDest.FilePos = FilePos;
    varDest.FileSize = FileSize;

  }

  @Override public final Object clone()
  {
    TElTarEntryLow result = new TElTarEntryLow();
    fpcDeepCopy(result);
    return result;
  }

}
