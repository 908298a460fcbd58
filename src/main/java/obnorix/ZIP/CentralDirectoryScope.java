package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * Holds a TElZipReader reference in owner; it is null after construction.
 */
final class CentralDirectoryScope extends Copyable
{
  public TElZipReader owner;
  public CentralDirectoryScope() {}
}
