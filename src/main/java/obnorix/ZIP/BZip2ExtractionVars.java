package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * The owner field starts null until a caller assigns a TElBZip2Reader.
 */
final class BZip2ExtractionVars extends Copyable
{
  public TElBZip2Reader owner;
  public BZip2ExtractionVars() {}
}
