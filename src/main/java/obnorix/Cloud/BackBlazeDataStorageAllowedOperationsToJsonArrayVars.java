/*
 * Carries one TElSet field, AllowedOperations, which is created with each instance and so starts
 * non-null.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

import obnorix.Base.TElSet;

final class BackBlazeDataStorageAllowedOperationsToJsonArrayVars extends Copyable
{
    public TElSet AllowedOperations = new TElSet();
    
    public BackBlazeDataStorageAllowedOperationsToJsonArrayVars() { }
}
