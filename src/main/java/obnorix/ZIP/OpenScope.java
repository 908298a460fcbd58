package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * owner holds the TElZipReader whose archive is being opened; it starts null until assigned.
 */
final class OpenScope extends Copyable
{
  public TElZipReader owner;
  public OpenScope() {}
}
