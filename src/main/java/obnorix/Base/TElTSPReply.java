/*
 * Plain record of a time-stamp reply: server result code, failure info and reply CMS bytes.
 * fpcDeepCopy copies the two integers and the array reference, so the source and the copy share
 * ReplyCMS.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElTSPReply extends Copyable
{
  public int ServerResult;
  public int FailureInfo;
  public byte[] ReplyCMS;

  public TElTSPReply() //constructor
  {
    super();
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
    ReplyCMS = new byte[( 0 )];
  }

  @Override public final void fpcDeepCopy(Copyable dest)
  {
    TElTSPReply varDest = (TElTSPReply) dest;
    //Inlined assign
    varDest.ServerResult = ServerResult;
    varDest.FailureInfo = FailureInfo;
    varDest.ReplyCMS = ReplyCMS;

  }

}
