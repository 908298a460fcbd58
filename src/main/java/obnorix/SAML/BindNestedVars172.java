/*
 * An empty Copyable subclass with no fields; its constructor does nothing.
 */
package obnorix.SAML;

import app.crypto.support.Copyable;

final class BindNestedVars172 extends Copyable
{
  public BindNestedVars172()
  {
  }
}
