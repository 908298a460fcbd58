package obnorix.DC;

import obnorix.Base.TElKeyUsageExtension;
import obnorix.Base.TElX509Certificate;

/**
 * Unit-level routines of the DC server.
 */
public final class SBDCServer
{
	private SBDCServer()
	{
	}

	/**
	 * Tells whether the certificate's key usage extension grants every usage named in keyUsage,
	 * a list of the RFC 5280 names (digitalSignature, nonRepudiation, keyEncipherment,
	 * dataEncipherment, keyAgreement, keyCertSign, cRLSign, encipherOnly, decipherOnly) separated
	 * by commas, semicolons or spaces, in any case. A certificate without the extension, or a name
	 * that is none of these, does not match.
	 */
	public static boolean checkKeyUsage(TElX509Certificate cert, String keyUsage)
	{
		if ((cert.getExtensions().getIncluded() & 4) != 4)
			return false;
		TElKeyUsageExtension ku = cert.getExtensions().getKeyUsage();
		boolean any = false;
		for (String name : keyUsage.split("[,; ]+"))
		{
			if (name.length() == 0)
				continue;
			boolean granted;
			switch (name.toLowerCase())
			{
				case "digitalsignature": granted = ku.getDigitalSignature(); break;
				case "nonrepudiation": granted = ku.getNonRepudiation(); break;
				case "keyencipherment": granted = ku.getKeyEncipherment(); break;
				case "dataencipherment": granted = ku.getDataEncipherment(); break;
				case "keyagreement": granted = ku.getKeyAgreement(); break;
				case "keycertsign": granted = ku.getKeyCertSign(); break;
				case "crlsign": granted = ku.getCRLSign(); break;
				case "encipheronly": granted = ku.getEncipherOnly(); break;
				case "decipheronly": granted = ku.getDecipherOnly(); break;
				default: granted = false;
			}
			if (!granted)
				return false;
			any = true;
		}
		return any;
	}
}
