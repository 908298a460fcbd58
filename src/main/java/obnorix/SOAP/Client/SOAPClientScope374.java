package obnorix.SOAP.Client;

import app.crypto.support.Copyable;

// Variables shared with nested routines of SBXMLSOAPClient.
final class SOAPClientScope374 extends Copyable
{
  /**
   * The client is public so nested routines can read and assign it through this shared holder.
   */
  public TElXMLSOAPClient client;

  public SOAPClientScope374()
  {
  }
}
