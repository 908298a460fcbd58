/*
 * Carries one TElSet field, BucketTypes, created per instance so it starts non-null.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

import obnorix.Base.TElSet;

final class BackBlazeDataStorageBucketTypesToJsonArrayVars extends Copyable
{
    public TElSet BucketTypes = new TElSet();
    
    public BackBlazeDataStorageBucketTypesToJsonArrayVars() { }
}
