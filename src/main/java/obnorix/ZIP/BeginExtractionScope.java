package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * The only field is owner, a TElZipReader that starts null.
 */
final class BeginExtractionScope extends Copyable
{
  public TElZipReader owner;
  public BeginExtractionScope() {}
}
