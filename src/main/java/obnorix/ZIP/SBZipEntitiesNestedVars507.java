/*
 * Carries a single TElZipProcessor field named self, initially null, on a Copyable base.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBZipEntitiesNestedVars507 extends Copyable
{
  public TElZipProcessor self;
  public SBZipEntitiesNestedVars507() {}
}
