package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * owner holds a TElZipReader and starts null until assigned.
 */
final class ExtractScope extends Copyable
{
  public TElZipReader owner;
  public ExtractScope() {}
}
