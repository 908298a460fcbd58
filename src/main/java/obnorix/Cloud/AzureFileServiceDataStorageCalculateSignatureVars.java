/*
 * Holds three public fields with no logic: an owner of type TElAzureFileServiceDataStorage and two
 * TElHashFunction references, HF and savedHashFunction.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

import obnorix.Base.TElHashFunction;

final class AzureFileServiceDataStorageCalculateSignatureVars extends Copyable
{
    public TElHashFunction savedHashFunction;
    
    public TElAzureFileServiceDataStorage owner;
    
    public TElHashFunction HF;
    
    public AzureFileServiceDataStorageCalculateSignatureVars() { }
}
