/*
 * Holds one public TElZipArchiveDirectoryEntry reference, self, which is null until assigned.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class ArcZipScope extends Copyable
{
  public TElZipArchiveDirectoryEntry self;
  public ArcZipScope() {}
}
