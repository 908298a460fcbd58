/*
 * Holds a special message code and the bytes SBUtils-style cloneArray returns for aCount bytes of
 * aData starting at aIndex. The no-argument constructor leaves the code 0 and the data null.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;

public class TElSSHScheduledSpecialMessage extends DestructibleObject 
{
	protected int FCode;
	protected byte []  FData;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHScheduledSpecialMessage(int aCode, byte []  aData, int aIndex, int aCount) 
	{

		super();
		FCode = aCode;
		FData = SBBufferUtils.cloneArray(aData, aIndex, aCount);
	
	}

	public TElSSHScheduledSpecialMessage() 
	{
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

}
