package obnorix.SOAP.Client;

import app.crypto.support.Copyable;

// Variables shared with nested routines of SBXMLSOAPClient.
final class SOAPParameterSaveToXMLScope extends Copyable
{
  /**
   * The parameter is public so nested routines can read and assign it through this shared holder.
   */
  public TElXMLSOAPCustomParameter self;

  public SOAPParameterSaveToXMLScope()
  {
  }
}
