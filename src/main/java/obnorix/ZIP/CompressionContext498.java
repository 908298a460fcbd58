/*
 * Holds one public TElTarWriter reference, self, which is null until assigned.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class CompressionContext498 extends Copyable
{
  public TElTarWriter self;
  public CompressionContext498() {}
}
