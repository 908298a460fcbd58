/*
 * Holds an owner of type TElWinAzureDataStorage and two TElHashFunction fields, HF and
 * savedHashFunction, all null until assigned.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

import obnorix.Base.TElHashFunction;

final class WinAzureDataStorageVars317 extends Copyable
{
    public TElHashFunction savedHashFunction;
    
    public TElWinAzureDataStorage owner;
    
    public TElHashFunction HF;
    
    public WinAzureDataStorageVars317() { }
}
