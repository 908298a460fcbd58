/*
 * Keeps one TElCTLManagerEntry per CTL base URL and asks those entries in turn for issuer
 * certificates of a given certificate. Entries are created on first lookup, point back to this
 * manager as owner, and stay in FEntries until clearEntries or Destroy.
 */
package obnorix.Base;

public class TElCTLManager extends TSBBaseObject
{

	protected  ArrayList FEntries = new ArrayList();
	static{
		fpc_init_typed_consts_helper();
	}

	public  void Destroy()
	{
		clearEntries();
		Object[] buffers = new Object[] {FEntries};
		 SBUtils.freeAndNil(buffers);
		FEntries = (ArrayList)buffers[0];
		super.Destroy();
	}

	public final  void clearEntries()
	{
		FEntries.clear();
	}

	public final  boolean findCACertificate(TElStringList CTLURLs, TElX509Certificate cert, ArrayList foundCerts, TElX509CertificateValidator validator, TElMemoryCertStorage intermediateCACertificates)
	{
		boolean result = false;

		for (int i = 0, stop = -1 + (CTLURLs.getCount()); i <= stop; i++)
		{
			// An entry is created for each URL on demand. The loop stops at the first entry that
			// adds at least one certificate to foundCerts, and the method returns false for an
			// empty URL list.
			result = (boolean)(findCTLEntry(CTLURLs.getString(i), true).findCACertificate(cert, foundCerts, validator, intermediateCACertificates));
			if (result)
				break;

		}

		return result;
	}

	public final  TElCTLManagerEntry findCTLEntry(String url, boolean create)
	{
		TElCTLManagerEntry result = (TElCTLManagerEntry)(null);

		for (int i = 0, stop = -1 + (FEntries.getCount()); i <= stop; i++)
		{
			// Linear search by exact string equality; the first matching entry wins.
			if (SBStrUtils.stringEquals(((TElCTLManagerEntry)(FEntries.getItem(i))).getCtlURL(), url))
			{
				result = (TElCTLManagerEntry)(((TElCTLManagerEntry)(FEntries.getItem(i))));

				break;
			}

		}


		if (result == null && create)
		{
			result = (TElCTLManagerEntry)(new TElCTLManagerEntry());
			result.setOwner(this);
			result.setCtlURL(url);
			FEntries.add_2(result);
		}

		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}


}
