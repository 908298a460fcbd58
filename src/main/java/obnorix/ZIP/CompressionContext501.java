/*
 * Carries a single TElTarWriter field named self, initially null, on a Copyable base.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class CompressionContext501 extends Copyable
{
  public TElTarWriter self;
  public CompressionContext501() {}
}
