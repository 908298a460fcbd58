/*
 * Declares the hooks a SAML adapter must implement: handlers taking HTTPS client parameters for an
 * exchange, a redirection and a document end, one for received data bytes, and a reset.
 */
package obnorix.HTTPCommon;

import obnorix.Base.TSBBaseObject;

public abstract class TElCustomSAMLAdapter extends TSBBaseObject
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public abstract void handlePerformExchange(TElHTTPSClientParams Sender);
  
  public abstract void handleRedirection(TElHTTPSClientParams Sender);

  public abstract void handleDocumentEnd(TElHTTPSClientParams Sender);
  
  public abstract void handleReadyData(byte[] Data);
  
  public abstract void reset();

  public static void fpc_init_typed_consts_helper()
  {
  }
}
