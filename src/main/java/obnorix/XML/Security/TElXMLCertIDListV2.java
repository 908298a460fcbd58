/*
 * Holds an ordered list of TElXMLCertIDV2 entries as one XAdES element, named SigningCertificateV2
 * unless another name is given. Entries come either from loadFromXML, which appends one entry per
 * child element whose local name is Cert, or from add, insert and addCertificate. saveToXML writes
 * the entries back in list order. The list frees an entry when it is deleted, cleared or
 * destroyed, and hasCertificate scans the entries in order for the first match.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLCertIDListV2 extends TElXMLAdESElement
{
	public TElXMLCertIDListV2(short version)
	{
		super(version, "SigningCertificateV2", false);

		FCertIDs = new ArrayList();
	}

	public TElXMLCertIDListV2(short version, String nm)
	{
		super(version, nm, false);

		FCertIDs = new ArrayList();
	}

	public TElXMLCertIDListV2(short version, String nm, boolean uq)
	{
		super(version, nm, uq);

		FCertIDs = new ArrayList();
	}

	/**
	 * Creates no list; isEmpty and clear tolerate that, while the other list methods expect the
	 * list that a versioned constructor creates.
	 */
	public TElXMLCertIDListV2()
	{
	}

	// dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLCertIDListV2 create(Class aClass, short version, String nm, boolean uq) {
        // Dispatches through an invoker bound to aClass's own create__fpcvirtualclassmethod__, so
        // the object built is the one that class's factory returns.
        __fpc_virtualclassmethod_pv_t662 invoker = new __fpc_virtualclassmethod_pv_t662();
        new __fpc_virtualclassmethod_pv_t662(aClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, short.class, String.class, boolean.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(version, nm, uq);
    }

    public static TElXMLCertIDListV2 create__fpcvirtualclassmethod__(Class aClass, short version, String nm, boolean uq) {
        return new TElXMLCertIDListV2(
            version,
            nm,
            uq
        );
    }

	@Override
	public void assign(TElXMLAdESElement Source)
	{
		// Copying from another element is not supported; any call throws.
		throw new EElXMLAdESError("Not implemented");
	}

	@Override
	public TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLCertIDListV2(version);
	}

	@Override
	public boolean isEmpty()
	{
		// A list that was never created counts as empty.
		return FCertIDs == null || FCertIDs.getCount() == 0;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement elem)
	{
		super.loadFromXML(elem);

		TElXMLCertIDV2 itm = null;

		// Existing entries are kept, so loading twice appends the second set after the first.
		for (TElXMLDOMNode ch = elem.getFirstChild(); ch != null; ch = ch.getNextSibling())
		{
			// only element nodes
			if (ch.getNodeType() != 1)
			{
				continue;
			}
			// Children with any other local name are skipped; matching uses the local name only,
			// with no namespace check.
			if (ch.getLocalName().equals("Cert"))
			{
				itm = new TElXMLCertIDV2(FVersion);
				try
				{
					itm.loadFromXML((TElXMLDOMElement)(ch));
					add(itm);
				}
				catch (Throwable e)
				{
					// If loading fails, the half-built entry is freed before rethrowing, while
					// entries added from earlier children stay in the list.
					Object[] tempObj = {itm};
					SBUtils.freeAndNil(tempObj);
					itm = (TElXMLCertIDV2) tempObj[0];
					throw e;
				}
			}
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement elem;

		elem = super.saveToXML(doc, formatter);

		for (int i = 0, stop = FCertIDs.getCount() - 1; i <= stop; i++)
		{
			// Entries follow the base element content in index order, so their order survives a
			// save and load.
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, elem, getCertID(i), doc);
		}
		return elem;
	}

	/**
	Frees and deletes all stored TElXMLCertIDV2.
	*/
	@Override
	public void clear()
	{
		super.clear();
		if (FCertIDs != null)
		{
			int C = FCertIDs.getCount() - 1;
			if (C >= 0)
			{
				// Each entry is freed and its slot nulled before the list is emptied, so the list
				// holds no freed objects afterwards.
				for (int i = 0, stop = C; i <= stop; i++)
	            {
					((TElXMLCertIDV2)FCertIDs.getItem(i)).Free();
					FCertIDs.setItem(i, null);
	            }
			}
			FCertIDs.clear();
		}
	}

	@Override
	public void Destroy()
	{
		// clear frees the entries first; the list itself is freed only afterwards.
		clear();
		Object[] tempVar = {FCertIDs};
		SBUtils.freeAndNil(tempVar);
		FCertIDs = (ArrayList) tempVar[0];
		super.Destroy();
	}

	/**
	Adds a certificate value to the end of list.
	*/
	public final int add(TElXMLCertIDV2 certID)
	{
		// A null entry is not stored and gives -1; otherwise the list keeps it, frees it later,
		// and returns its new index.
		return certID == null ? -1 : FCertIDs.add_2(certID);
	}

	/**
	Adds a certificate value at given index.
	*/
	public final void insert(int index, TElXMLCertIDV2 certID)
	{
		// Unlike add, a null entry is passed straight to the list.
		FCertIDs.insert(index, certID);
	}

	/**
	Deletes the certificate value at given index.
	*/
	public final void delete(int index)
	{
		// Valid indexes run from 0 to getCount() - 1; after removal, later entries shift down, so
		// with three entries delete(0) moves the former index 1 to 0.
		if (index < 0 || getCount() <= index)
		{
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		}
		TElXMLCertIDV2 certID = (TElXMLCertIDV2)FCertIDs.getItem(index);
		// The entry is freed before removal, so references obtained earlier through getCertID must
		// not be used.
		certID.Free();
		FCertIDs.removeAt(index);
	}

	/**
	Returns the certificate value at specified index.
	*/
	public final TElXMLCertIDV2 getCertID(int index)
	{
		if (index < 0 || getCount() <= index)
		{
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		}
		return (TElXMLCertIDV2)FCertIDs.getItem(index);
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
		if (cert != null)
		{
			int i = 0;
			int stop = FCertIDs.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					// Uses each entry's one-argument isMatch and returns the first matching index,
					// so with duplicates the lowest index wins; a null certificate or an empty
					// list gives -1.
					if (((TElXMLCertIDV2)FCertIDs.getItem(i)).isMatch(cert))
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
	public final int addCertificate(TElX509Certificate cert, short version)
	{
		if (cert != null)
		{
			// Only the SHA-1 digest method and value are set on the new entry; nothing else about
			// the certificate is recorded here.
			TElXMLCertIDV2 certID = new TElXMLCertIDV2(version);
			certID.getCertDigest().setDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1");
			certID.getCertDigest().setDigestValue(SBBufferUtils.digestToBinary160(cert.getHashSHA1()));
			return FCertIDs.add_2(certID);
		}
		return -1;
	}

	/**
	Adds a certificate to the list. Returns the index of the added certificate.
	*/
	public final int addCertificate(TElX509Certificate cert, short method, short version)
	{
		TElXMLCertIDV2 certID = null;
		TElHashFunction hash;

		if (cert != null)
		{
			certID = new TElXMLCertIDV2(version);
			try
			{
				certID.getCertDigest().setDigestMethod(SBXMLSec.digestMethodToURI(method));
				// Method 1 reuses the certificate's SHA-1 hash and method 0 its MD5 hash; any
				// other method hashes the full certificate encoding with the algorithm mapped from
				// the method.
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
							// The hash object is freed even when hashing fails.
							Object[] tempObj = {hash};
							SBUtils.freeAndNil(tempObj);
							hash = (TElHashFunction) tempObj[0];
						}
						break;
				}
			}
			catch (Throwable e)
			{
				// Any failure frees the unfinished entry before rethrowing, so nothing is added
				// and the list is unchanged.
				Object[] tempObj = {certID};
				SBUtils.freeAndNil(tempObj);
				certID = (TElXMLCertIDV2) tempObj[0];
				throw e;
			}
			return FCertIDs.add_2(certID);
		}
		else
        {
            return -1;
        }
	}

	protected ArrayList FCertIDs;

    /**
     * Typed wrapper that calls the bound class method and casts its result to TElXMLCertIDListV2.
     */
    public static final class __fpc_virtualclassmethod_pv_t662 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t662(MethodRecord record) {
            super(record);
        }

        public __fpc_virtualclassmethod_pv_t662(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t662() {}

        public final TElXMLCertIDListV2 invoke(short version, String nm, boolean uq) {
            return (TElXMLCertIDListV2) invokeObjectFunc(new Object[]{version, nm, uq});
        }
    }
}
