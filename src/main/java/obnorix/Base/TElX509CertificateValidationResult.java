package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.Date;

/**
 * One stored outcome of validating a certificate: validity, reason bits and the moment it was
 * validated, together with the validator settings it was reached under. TElX509CachedCertificate
 * keeps one result per set of settings (equalParams) and frees its results.
 */
public class TElX509CertificateValidationResult extends DestructibleObject
{
	protected TSBCertificateValidity FValidity = TSBCertificateValidity.cvInvalid;
	protected int FReason = 0;
	protected Date FLastValidatedTime = SBDateUtils.emptyDateTime();
	/** The validator's outcome-changing switches as bits (see paramsOf); 0 without a validator. */
	protected int FParams = 0;

	public TElX509CertificateValidationResult(TElX509CertificateValidator validator)
	{
		super();
		FParams = paramsOf(validator);
	}

	static int paramsOf(TElX509CertificateValidator v)
	{
		if (v == null)
			return 0;
		boolean[] flags = { v.getCheckCRL(), v.getCheckOCSP(), v.getCheckValidityPeriodForTrusted(),
			v.getForceCompleteChainValidationForTrusted(), v.getIgnoreCAKeyUsage(), v.getIgnoreSSLKeyUsage(),
			v.getIgnoreRevocationKeyUsage(), v.getIgnoreCABasicConstraints(), v.getIgnoreCANameConstraints(),
			v.getImplicitlyTrustSelfSignedCertificates(), v.getMandatoryCRLCheck(), v.getMandatoryOCSPCheck(),
			v.getMandatoryRevocationCheck(), v.getOfflineMode(), v.getForceRevocationCheckForRoot(),
			v.getLookupCRLByNameIfDPNotPresent() };
		int result = 0;
		for (int i = 0; i < flags.length; i++)
			if (flags[i])
				result |= 1 << i;
		return result;
	}

	/** True when other was reached under the same validator settings. */
	public boolean equalParams(TElX509CertificateValidationResult other)
	{
		return other != null && other.FParams == FParams;
	}

	public TSBCertificateValidity getValidity()
	{
		return FValidity;
	}

	public void setValidity(TSBCertificateValidity value)
	{
		FValidity = value;
	}

	public int getReason()
	{
		return FReason;
	}

	public void setReason(int value)
	{
		FReason = value;
	}

	public Date getLastValidatedTime()
	{
		return FLastValidatedTime;
	}

	public void setLastValidatedTime(Date value)
	{
		FLastValidatedTime = value;
	}
}
