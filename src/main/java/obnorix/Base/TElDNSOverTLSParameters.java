/*
 * Holds a certificate validator and a list of server domain names for DNS over TLS, both set
 * through constructors, with a setter for the domains only. The no-argument constructor leaves
 * both fields null, while the one-argument form starts with an empty domain array.
 * getServerDomains returns the stored array itself, not a copy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElDNSOverTLSParameters extends DestructibleObject
{
	TElX509CertificateValidator FCertValidator;
	String[] FServerDomains;

	public TElDNSOverTLSParameters(TElX509CertificateValidator CertValidator, String[] ServerDomains)
	{
		super();
		FCertValidator = CertValidator;
		FServerDomains = ServerDomains;
	}

	public TElDNSOverTLSParameters(TElX509CertificateValidator CertValidator)
	{
		super();
		FCertValidator = CertValidator;
		FServerDomains = new String[0];
		ArrayHelper.initStrings(FServerDomains, 0);
	}

	public TElDNSOverTLSParameters()
	{
		super();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElX509CertificateValidator getCertValidator()
	{
		return FCertValidator;
	}

	public String[] getServerDomains()
	{
		ArrayHelper.initStrings(new String[0], 0);
		return FServerDomains;
	}

	public void setServerDomains(String[] value)
	{
		FServerDomains = value;
	}

}
