/*
 * Looks up a URL through an owned certificate retriever and scans the response: search entry
 * messages, then their attributes, then each non-empty value, trying to parse it as a CRL. The
 * first value that parses is returned, and the caller then owns it; each failed candidate is
 * freed, and the response is freed on every path.
 */
package obnorix.LDAP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;

/**
 * Fetches a CRL from the LDAP URL of a distribution point. The URL is searched as the
 * certificate retriever searches it (TElLDAPURL asks for certificateRevocationList by default),
 * and the first attribute value that loads as a CRL is returned.
 */
public class TElLDAPCRLRetriever extends TElCustomCRLRetriever
{
	protected TElLDAPCertificateRetriever FSearcher = new TElLDAPCertificateRetriever();

	@Override
	public void Destroy()
	{
		Object[] holder = {FSearcher};
		SBUtils.freeAndNil(holder);
		FSearcher = null;
		super.Destroy();
	}

	public TElLDAPSClient getLDAPSClient()
	{
		return FSearcher.getLDAPSClient();
	}

	@Override
	public boolean supports(TSBGeneralName name, String url)
	{
		// Accepts names of ordinal 2 whatever the URL, or ordinal 4 when stringIndexOf reports
		// LDAP at position 1 of the uppercased URL.
		return (name.fpcOrdinal() == 4 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(url), "LDAP") == 1) || name.fpcOrdinal() == 2;
	}

	@Override
	public TElAbstractCRL getCRL(TElX509Certificate certificate, TElX509Certificate issuerCert, TSBGeneralName name, String url)
	{
		TElLDAPResponse response = FSearcher.searchURL(url);
		if (response == null)
			return null;
		try
		{
			for (int m = 0; m < response.getCount(); m++)
			{
				if (!(response.getMessage(m) instanceof TElLDAPSearchEntryMessage))
					continue;
				TElLDAPSearchEntryMessage entry = (TElLDAPSearchEntryMessage) response.getMessage(m);
				for (int a = 0; a < entry.getCount(); a++)
				{
					TElLDAPPartialAttribute attribute = entry.getAttribute(a);
					for (int v = 0; attribute != null && v < attribute.getCount(); v++)
					{
						byte[] value = attribute.getValue(v).getValue();
						if (value == null || value.length == 0)
							continue;
						TElCertificateRevocationList crl = new TElCertificateRevocationList();
						// A result of zero from loadFromBuffer counts as success; any other result
						// frees the candidate and moves on to the next value.
						if (crl.loadFromBuffer(value, 0, value.length) == 0)
							return crl;
						crl.Free();
					}
				}
			}
			return null;
		}
		finally
		{
			response.Free();
		}
	}
}
