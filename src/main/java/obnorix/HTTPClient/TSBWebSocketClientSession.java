/*
 * Pairs a TElWebSocketClient with a TElSocket as a single copyable record.
 */
package obnorix.HTTPClient;

import app.crypto.support.DeepCopyable;

import obnorix.Base.TElSocket;

public final class TSBWebSocketClientSession  extends DeepCopyable
{
  public TElWebSocketClient WSClient;
  public TElSocket Socket;

  public static  void fpc_init_typed_consts_helper(){
  }

  static{
    fpc_init_typed_consts_helper();
  }

  /**
   * Copies both references, so the destination shares the same client and socket objects rather
   * than duplicates of them.
   */
  @Override
  public final  void fpcDeepCopy(DeepCopyable __dest)
  {
    ((TSBWebSocketClientSession) __dest).WSClient = WSClient;
    ((TSBWebSocketClientSession) __dest).Socket = Socket;
  }
}
