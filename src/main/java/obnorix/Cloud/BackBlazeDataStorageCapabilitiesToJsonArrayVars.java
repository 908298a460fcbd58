/*
 * Carries one TElSet field, Capabilities, created per instance so it starts non-null.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

import obnorix.Base.TElSet;

final class BackBlazeDataStorageCapabilitiesToJsonArrayVars extends Copyable
{
    public TElSet Capabilities = new TElSet();
    
    public BackBlazeDataStorageCapabilitiesToJsonArrayVars() { }
}
