/*
 * Carries two public references, an adapter and HTTPS client parameters, and has no behaviour of
 * its own.
 */
package obnorix.SAML;

import app.crypto.support.Copyable;

import obnorix.HTTP.TElHTTPSClientParams;

final class DocumentEndContext extends Copyable
{
  public TElSAMLAdapter adapter;

  public TElHTTPSClientParams Param;

  public DocumentEndContext()
  {
  }
}
