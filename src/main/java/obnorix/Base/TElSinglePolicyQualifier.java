/*
 * Holds a policy qualifier made of a user notice object, which is created with the qualifier and
 * owned by it, and a CPS URI string. Destroy frees the notice and releases the string, each
 * through a one-element array handed to the helper, before the base destroy runs.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElSinglePolicyQualifier extends TSBBaseObject
{
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	protected TElUserNotice FUserNotice;
	protected String FCPSURI;
	
	@Override
	public void Destroy()
	{
		Object[] tmpObject0 = new Object[1];
		tmpObject0[0] = FUserNotice;
		obnorix.Base.SBUtils.freeAndNil(tmpObject0);
		FUserNotice = (TElUserNotice)tmpObject0[0];
		String[] tmpT = new String[1];
		ArrayHelper.initStringElement(tmpT, 0);
		tmpT[0] = FCPSURI;
		obnorix.Base.SBUtils.releaseString(tmpT);
		FCPSURI = tmpT[0];
		super.Destroy();
	}
	
	public String getCPSURI()
	{
		return FCPSURI;
	}
	
	public TElUserNotice getUserNotice()
	{
		return FUserNotice;
	}
	
	public void setCPSURI(String value)
	{
		FCPSURI = value;
	}
	
	
	
	public TElSinglePolicyQualifier()
	{
		// Because the notice is created here, getUserNotice returns an object from construction
		// on, and callers fill it in place rather than setting a new one.
		FUserNotice = new TElUserNotice();
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
