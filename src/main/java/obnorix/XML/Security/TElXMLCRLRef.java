/*
 * Pairs a digest of an encoded CRL with that CRL's identifier, loads and saves both as children of
 * a CRLRef element, and decides whether a given CRL is the one referenced. Both parts are created
 * in the constructor with the ref's version, reset by clear and freed in Destroy.
 */
package obnorix.XML.Security;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * A CRLRef of CompleteRevocationRefs: the digest of the encoded CRL and its CRLIdentifier.
 * Owns both parts.
 */
public class TElXMLCRLRef extends TElXMLAdESElement
{
	protected TElXMLDigestAlgAndValue FDigestAlgAndValue;
	protected TElXMLCRLIdentifier FCRLIdentifier;

	public TElXMLCRLRef(short version)
	{
		super(version, "CRLRef", false);
		FDigestAlgAndValue = new TElXMLDigestAlgAndValue(version);
		FCRLIdentifier = new TElXMLCRLIdentifier(version);
	}

	@Override
	public void Destroy()
	{
		// Each field is wrapped in a one-slot array for freeAndNil and then read back from that
		// slot, so the field ends up with whatever freeAndNil leaves there.
		Object[] os = {FDigestAlgAndValue};
		SBUtils.freeAndNil(os);
		FDigestAlgAndValue = (TElXMLDigestAlgAndValue) os[0];
		os = new Object[] {FCRLIdentifier};
		SBUtils.freeAndNil(os);
		FCRLIdentifier = (TElXMLCRLIdentifier) os[0];
		super.Destroy();
	}

	@Override
	public void clear()
	{
		super.clear();
		FDigestAlgAndValue.clear();
		FCRLIdentifier.clear();
	}

	@Override
	public boolean isEmpty()
	{
		return FDigestAlgAndValue.isEmpty() && FCRLIdentifier.isEmpty();
	}

	public TElXMLDigestAlgAndValue getDigestAlgAndValue()
	{
		return FDigestAlgAndValue;
	}

	public TElXMLCRLIdentifier getCRLIdentifier()
	{
		return FCRLIdentifier;
	}

	/**
	 * With a digest, the CRL matches when the digest of its encoding equals it; without one, when
	 * its issuer and thisUpdate are the identifier's.
	 */
	public boolean isMatch(TElAbstractCRL crl)
	{
		if (crl == null)
			return false;
		// A stored digest decides on its own. The CRL's binary form is hashed with the method
		// named by the stored URI and compared byte by byte, and the identifier is not consulted,
		// so a digest mismatch gives false even when the issuer and time agree.
		if (!FDigestAlgAndValue.isEmpty())
		{
			byte[] digest = SBXMLSec.calculateDigest(crl.getCRLBinary(),
				SBXMLSec.uriToDigestMethod(FDigestAlgAndValue.getDigestMethod()));
			return SBUtils.compareContent(digest, FDigestAlgAndValue.getDigestValue());
		}
		// Without a digest, the issuer must equal the exact string that formatRDN produces, which
		// is the form TElXMLCRLRefs.addCRL stores, and the times are compared with dateTimeEquals.
		return SBXMLSec.formatRDN(crl.getIssuer()).equals(FCRLIdentifier.getIssuer())
			&& SBDateUtils.dateTimeEquals(crl.getThisUpdate(), FCRLIdentifier.getIssueTime());
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		TElXMLDOMElement e = SBXMLSec.findChildElementXAdES(element, "DigestAlgAndValue", FNamespaceURI);
		if (e != null)
			FDigestAlgAndValue.loadFromXML(e);
		e = SBXMLSec.findChildElementXAdES(element, "CRLIdentifier", FNamespaceURI);
		if (e != null)
			FCRLIdentifier.loadFromXML(e);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		// The digest element is always appended; the identifier is appended only when it has an
		// issuer or an issue time.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FDigestAlgAndValue, document);
		if (!FCRLIdentifier.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FCRLIdentifier, document);
		return result;
	}
}
