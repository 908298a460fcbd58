package obnorix.SAML;

import app.crypto.support.Copyable;

import obnorix.HTTP.TElHTTPSClientParams;

/**
 * Pairs an adapter reference with HTTPS client parameters. Both fields start as null.
 */
final class CommonNestedVars443 extends Copyable
{
  public TElSAMLAdapter self;

  public TElHTTPSClientParams Param;

  public CommonNestedVars443()
  {
  }
}
