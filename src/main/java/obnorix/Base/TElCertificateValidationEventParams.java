/*
 * Carries a certificate's validity outcome, a reason code and a DoContinue flag as public mutable
 * fields.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElCertificateValidationEventParams extends DestructibleObject
{
	public TSBCertificateValidity	Validity;
	public int	Reason;
	public boolean	DoContinue;

	static
	{
		initTypedConstsHelper();
	}

	public static void initTypedConstsHelper()
	{
	}
}
