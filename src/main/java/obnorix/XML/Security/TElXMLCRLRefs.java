/*
 * Keeps a list of CRL references. add stores a ready ref, addCRL builds one from a CRL, getCRLRef
 * reads one by index, and clear and Destroy free the refs the list holds.
 */
package obnorix.XML.Security;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.XML.EElXMLAdESError;

/**
 * The CRLRefs of CompleteRevocationRefs. Owns every TElXMLCRLRef it holds, as TElXMLOCSPRefs
 * owns its refs.
 */
public class TElXMLCRLRefs extends EventSender
{
	protected ArrayList FCRLRefs = new ArrayList();

	@Override
	public void Destroy()
	{
		// Clearing first frees every held ref before the list itself is freed.
		clear();
		Object[] os = {FCRLRefs};
		SBUtils.freeAndNil(os);
		FCRLRefs = (ArrayList) os[0];
		super.Destroy();
	}

	public final int add(TElXMLCRLRef ref)
	{
		// A null ref is not stored and yields -1; otherwise the result is whatever add_2 returns.
		return ref != null ? FCRLRefs.add_2(ref) : -1;
	}

	/**
	 * Adds a reference to crl: the digest of its encoding by digestMethod, its issuer and
	 * thisUpdate.
	 */
	public final int addCRL(TElAbstractCRL crl, short digestMethod, short version)
	{
		if (crl == null)
			return -1;
		TElXMLCRLRef ref = new TElXMLCRLRef(version);
		// The same digestMethod both names the algorithm in the URI and computes the value, so
		// isMatch later hashes with the algorithm that produced the stored digest.
		ref.getDigestAlgAndValue().setDigestMethod(SBXMLSec.digestMethodToURI(digestMethod));
		ref.getDigestAlgAndValue().setDigestValue(SBXMLSec.calculateDigest(crl.getCRLBinary(), digestMethod));
		ref.getCRLIdentifier().setIssuer(SBXMLSec.formatRDN(crl.getIssuer()));
		ref.getCRLIdentifier().setIssueTime(crl.getThisUpdate());
		return add(ref);
	}

	public final void clear()
	{
		for (int i = 0; i < FCRLRefs.getCount(); i++)
		{
			((TElXMLCRLRef) FCRLRefs.getItem(i)).Free();
			FCRLRefs.setItem(i, null);
		}
		FCRLRefs.clear();
	}

	public final int getCount()
	{
		return FCRLRefs.getCount();
	}

	public final TElXMLCRLRef getCRLRef(int index)
	{
		// Valid indexes run from 0 to getCount() - 1. Anything else, for example 3 on a list of
		// three refs, throws EElXMLAdESError.
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElXMLCRLRef) FCRLRefs.getItem(index);
	}
}
