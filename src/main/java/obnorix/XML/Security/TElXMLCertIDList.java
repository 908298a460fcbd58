package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;

/**
 * Owning list of TElXMLCertID items. Items added or inserted are freed by clear, delete and
 * Destroy, so callers must not free them themselves.
 */
public class TElXMLCertIDList extends DestructibleObject
{
	public TElXMLCertIDList()
	{
	}

	@Override
	public void Destroy()
	{
		// Items are freed before the container itself.
		clear();
		Object[] tempVar = {FCertIDs};
		SBUtils.freeAndNil(tempVar);
		FCertIDs = (ArrayList) tempVar[0];
		super.Destroy();
	}

	/**
	Frees and deletes all stored TElXMLCertID.
	*/
	public final void clear()
	{
		int C = FCertIDs.getCount() - 1;
		
		if (C >= 0)
		{
			for (int i = 0, stop = C; i <= stop; i++)
			{
				((TElXMLCertID)FCertIDs.getItem(i)).Free();
				// Nulling the slot means a freed item is never left stored in the list.
				FCertIDs.setItem(i, null);
			}
		}
		FCertIDs.clear();
	}

	/**
	Adds a certificate to the list. Returns the index of the added certificate.
	*/
	public final int addCertificate(TElX509Certificate cert, short version)
	{
		TElXMLCertID certID = null;

        if (cert != null)
        {
            // This form always uses SHA-1 and stores the serial number with
            // setHexSerialNumber(false).
            certID = new TElXMLCertID(version);
            certID.getCertDigest().setDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1");
            certID.getCertDigest().setDigestValue(SBBufferUtils.digestToBinary160(cert.getHashSHA1()));
            certID.getIssuerSerial().setSerialNumber(cert.getSerialNumber());
			certID.getIssuerSerial().setHexSerialNumber(false);
            certID.getIssuerSerial().getIssuerRDN().assign(cert.getIssuerRDN());

            return FCertIDs.add_2(certID);
        }
		else
        {
            return -1;
        }
	}

	/**
	Adds a certificate to the list. Returns the index of the added certificate.
	*/
	public final int addCertificate(TElX509Certificate cert, short method, short version)
	{
		// Same as the four-argument form with useBase64String false.
		return addCertificate(cert, method, false, version);
	}

	/**
	Adds a certificate value to the end of list.
	*/
	public final int add(TElXMLCertID certID)
	{
		// A null item is refused with -1 and not stored.
		return certID == null ? -1 : FCertIDs.add_2(certID);
	}

	/**
	Adds a certificate value at given index.
	*/
	public final void insert(int index, TElXMLCertID certID)
	{
		FCertIDs.insert(index, certID);
	}

	/**
	Deletes the certificate value at given index.
	*/
	public final void delete(int index)
	{
		// Valid indexes run from 0 to getCount() - 1. The item is freed before its slot is
		// removed.
		if (index < 0 || getCount() <= index)
		{
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		}
		
		TElXMLCertID certID = (TElXMLCertID)FCertIDs.getItem(index);
		certID.Free();
		FCertIDs.removeAt(index);
	}

	/**
	Returns the certificate value at specified index.
	*/
	public final TElXMLCertID getCertID(int index)
	{
		if (index < 0 || getCount() <= index)
		{
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		}
		return (TElXMLCertID)FCertIDs.getItem(index);
	}

	/**
	Returns the number of certificate values in list.
	*/
	public final int getCount()
	{
		return FCertIDs.getCount();
	}

	/**
	Returns the index of the matching item. Returns -1 if the certificate does not match any item.
	*/
	public final int hasCertificate(TElX509Certificate cert)
	{
		return hasCertificate(cert, false);
	}

	/**
	Returns the index of the matching item. Returns -1 if the certificate does not match any item.
	*/
	public final int hasCertificate(TElX509Certificate cert, boolean checkSerialAndIssuer)
	{
		// Returns the first matching index. A null certificate or an empty list gives -1.
		// checkSerialAndIssuer is passed to isMatch as its checkSerialNumber flag.
		if (cert != null)
		{
			int i = 0;
			int stop = FCertIDs.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					if (((TElXMLCertID)FCertIDs.getItem(i)).isMatch(cert, checkSerialAndIssuer))
					{
						return i;
					}
					i ++;
				}
				while (!(i > stop));
			}
		}
		
		return -1;
	}

	/**
	Adds a certificate to the list. Returns the index of the added certificate.
	*/
	public final int addCertificate(TElX509Certificate cert, short method, boolean useBase64String, short version)
	{
		TElXMLCertID certID = null;
		TElHashFunction hash = null;

		if (cert != null)
		{
			certID = new TElXMLCertID(version);
			try
			{
				certID.getCertDigest().setDigestMethod(SBXMLSec.digestMethodToURI(method));

				// Method 1 uses the certificate's cached SHA-1 and method 0 its MD5. Any other
				// value hashes the whole encoded certificate.
				switch (method)
				{
					case 1:
						certID.getCertDigest().setDigestValue(SBBufferUtils.digestToBinary160(cert.getHashSHA1()));
						break;
					case 0:
						certID.getCertDigest().setDigestValue(SBBufferUtils.digestToBinary128(cert.getHashMD5()));
						break;
					default:
						hash = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(method), (TElCustomCryptoProvider) null);
						try
						{
							hash.update(cert.getCertificateBinary(), 0, cert.getCertificateSize());
							certID.getCertDigest().setDigestValue(hash.finish());
						}
						finally
						{
							Object[] tempObj = {hash};
							SBUtils.freeAndNil(tempObj);
							hash = (TElHashFunction) tempObj[0];
						}
						break;
				}

				certID.getIssuerSerial().setSerialNumber(cert.getSerialNumber());
				// useBase64String is passed unchanged to setHexSerialNumber.
				certID.getIssuerSerial().setHexSerialNumber(useBase64String);
				certID.getIssuerSerial().getIssuerRDN().assign(cert.getIssuerRDN());
			}
			catch (Throwable e)
            {
				// On any failure the half-built item is freed and the exception rethrown, so
				// nothing is added.
				Object[] tempObj = {certID};
				SBUtils.freeAndNil(tempObj);
				certID = (TElXMLCertID) tempObj[0];
				throw e;
            }
			return FCertIDs.add_2(certID);
		}
		else
        {
            return -1;
        }
	}

	protected ArrayList FCertIDs = new ArrayList();
}
