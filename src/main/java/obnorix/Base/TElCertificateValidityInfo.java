/*
 * Pairs a certificate validity with a reason code and copies both fields through fpcDeepCopy.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElCertificateValidityInfo extends Copyable
{
	public TSBCertificateValidity	Validity;
	public int	Reason;

	@Override
	public final void fpcDeepCopy(Copyable target)
	{
		TElCertificateValidityInfo src;
		TElCertificateValidityInfo dst;

		src = this;
		// target must be a TElCertificateValidityInfo, or the cast fails.
		dst = (TElCertificateValidityInfo) target;
		dst.Reason = src.Reason;
		dst.Validity = src.Validity;
	}

	static
	{
		initTypedConstsHelper();
	}

	public static void initTypedConstsHelper()
	{
	}

	public TElCertificateValidityInfo()
	{
		// A new instance starts as cvOk with Reason 0.
		Validity = TSBCertificateValidity.cvOk;		
	}
}
