/*
 * Package-private subclass of Copyable with no fields; its constructor only calls super().
 */
package obnorix.KMIP;

import app.crypto.support.Copyable;

final class SBKMIPEncodingCommonNestedVars extends Copyable
{
  public SBKMIPEncodingCommonNestedVars()
  {
    super();
  }
}
