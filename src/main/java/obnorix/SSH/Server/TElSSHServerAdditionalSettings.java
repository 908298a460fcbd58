/*
 * Holds an operation status code and text plus a flag for using the key-exchange hash algorithm
 * for the inner hash, each with a plain getter and setter.
 */
package obnorix.SSH.Server;

import obnorix.Base.TSBBaseObject;

public class TElSSHServerAdditionalSettings extends TSBBaseObject
{
	static
	{
		initTypedConstants();
	}
	
	public static void initTypedConstants()
	{
	}
	
	protected int FOperationStatusCode;
	protected String FOperationStatusString;
	protected boolean FUseKexHashAlgorithmForInnerHash;
	
	public TElSSHServerAdditionalSettings()
	{
		super();
		// Defaults are a status code of -1, empty status text and the flag off.
		FOperationStatusCode = -1;
		FOperationStatusString = "";
		FUseKexHashAlgorithmForInnerHash = false;
	}
	
	public int getOperationStatusCode()
	{
		return FOperationStatusCode;
	}
	public String getOperationStatusString()
	{
		return FOperationStatusString;
	}
	public boolean getUseKexHashAlgorithmForInnerHash()
	{
		return FUseKexHashAlgorithmForInnerHash;
	}
	
	public void setOperationStatusCode(int value)
	{
		FOperationStatusCode = value;
	}
	public void setOperationStatusString(String value)
	{
		FOperationStatusString = value;
	}
	public void setUseKexHashAlgorithmForInnerHash(boolean value)
	{
		FUseKexHashAlgorithmForInnerHash = value;
	}
	
}
