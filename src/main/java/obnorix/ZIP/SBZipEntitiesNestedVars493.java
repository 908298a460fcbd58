/*
 * Holds one public TElZipProcessor reference, self, which is null until assigned.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBZipEntitiesNestedVars493 extends Copyable
{
  public TElZipProcessor self;
  public SBZipEntitiesNestedVars493() {}
}
