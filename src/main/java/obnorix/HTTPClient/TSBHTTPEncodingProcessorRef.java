/*
 * Boxes one TElHTTPEncodingProcessor so that an event callback can set the processor and the
 * caller can read it back.
 */
package obnorix.HTTPClient;

import app.crypto.support.DeepCopyable;

import obnorix.HTTPCommon.TElHTTPEncodingProcessor;

public final class TSBHTTPEncodingProcessorRef  extends DeepCopyable
{
  public TElHTTPEncodingProcessor Value;

  public static  void fpc_init_typed_consts_helper(){
  }

  static{
    fpc_init_typed_consts_helper();
  }

  /**
   * Copies only the reference, so both holders share one processor object. __dest must be a
   * TSBHTTPEncodingProcessorRef, or the cast throws.
   */
  @Override
  public final  void fpcDeepCopy(DeepCopyable __dest)
  {
    ((TSBHTTPEncodingProcessorRef) __dest).Value = Value;
  }
}
