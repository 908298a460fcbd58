/*
 * Plain holder for a registration request's application id, challenge and version strings. Each
 * starts empty and is set through setters without checks. Destroy runs each string through
 * SBUtils.releaseString via a one-element array, stores back whatever that call leaves in the
 * slot, then defers to the base class.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElU2FJSRegisterRequest  extends DestructibleObject
{
	String FApplicationID;
	String FChallenge;
	String FVersion;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElU2FJSRegisterRequest()
	{
		super();
		FApplicationID = "";
		FChallenge = "";
		FVersion = "";
		
	}
	
	@Override
	public void Destroy()
	{
		String[] ApplicationIDRef = new String[1];
		ArrayHelper.initStrings(ApplicationIDRef, 0);
		ApplicationIDRef[0] = FApplicationID;
		SBUtils.releaseString(ApplicationIDRef);
		FApplicationID = ApplicationIDRef[0];
		String[] ChallengeRef = new String[1];
		ArrayHelper.initStrings(ChallengeRef, 0);
		ChallengeRef[0] = FChallenge;
		SBUtils.releaseString(ChallengeRef);
		FChallenge = ChallengeRef[0];
		String[] VersionRef = new String[1];
		ArrayHelper.initStrings(VersionRef, 0);
		VersionRef[0] = FVersion;
		SBUtils.releaseString(VersionRef);
		FVersion = VersionRef[0];
		super.Destroy();
	}
	
	public String getApplicationID()
	{
		return FApplicationID;
	}
	
	public String getChallenge()
	{
		return FChallenge;
	}
	
	public String getVersion()
	{
		return FVersion;
	}
	
	public void setApplicationID(String value)
	{
		FApplicationID = value;
	}
	
	public void setChallenge(String value)
	{
		FChallenge = value;
	}
	
	public void setVersion(String value)
	{
		FVersion = value;
	}
	
}
