/*
 * Holds two public TElHashFunction fields, HF and savedHashFunction, both null until assigned.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

import obnorix.Base.TElHashFunction;

final class WinAzureDataStorageVars531 extends Copyable
{
    public TElHashFunction savedHashFunction;
    
    public TElHashFunction HF;
    
    public WinAzureDataStorageVars531() { }
}
