/*
 * Holds the state of one MIME parse step: the parser state, the source text with its offsets and
 * length, a scratch string and the first body index. fpcDeepCopy copies every field into another
 * instance, copying strings by reference, and fpcInitializeRec sets both strings to empty.
 */
package obnorix.MIME;

import app.crypto.support.Copyable;

public final class TElParseContext  extends Copyable  
{
  public TElParseState State;

  public String Source;

  public int SouceOffset;

  public int Offset;

  public int Length;

  public String tmpStr;

  public int FirstBodyIndex;

  static 
  {
    fpc_init_typed_consts_helper();
  }

  public TElParseContext() 
  {
    // New contexts start in psMain; Source and tmpStr stay null until fpcInitializeRec runs.
    State = TElParseState.psMain;    
  }

  @Override
  public final void fpcDeepCopy(Copyable __dst) 
  {
    // The target must be a TElParseContext; any other Copyable makes this cast throw
    // ClassCastException.
    TElParseContext target = (TElParseContext)__dst;
    target.State = State;
    target.Source = Source;
    target.SouceOffset = SouceOffset;
    target.Offset = Offset;
    target.Length = Length;
    target.tmpStr = tmpStr;
    target.FirstBodyIndex = FirstBodyIndex;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
  public final void fpcInitializeRec() 
  {
    Source = "";
    tmpStr = "";
  }

}
