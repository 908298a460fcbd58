/*
 * Models an OCSPRef element: the constructor creates the identifier and digest parts with the
 * element's version, loadFromXML fills them from matching child elements, and saveToXML writes
 * them back under the base element. isMatch decides whether a given OCSP response is the one
 * referenced. Destroy frees both parts before the base class.
 */
package obnorix.XML.Security;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElOCSPResponse;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * An OCSPRef of CompleteRevocationRefs: the OCSPIdentifier and the digest of the whole encoded
 * response. Owns both parts.
 */
public class TElXMLOCSPRef extends TElXMLAdESElement
{
	protected TElXMLOCSPIdentifier FOCSPIdentifier;
	protected TElXMLDigestAlgAndValue FDigestAlgAndValue;

	public TElXMLOCSPRef(short version)
	{
		super(version, "OCSPRef", false);
		FOCSPIdentifier = new TElXMLOCSPIdentifier(version);
		FDigestAlgAndValue = new TElXMLDigestAlgAndValue(version);
	}

	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array, and the field is read back from that slot so it
		// holds whatever freeAndNil leaves there.
		Object[] os = {FOCSPIdentifier};
		SBUtils.freeAndNil(os);
		FOCSPIdentifier = (TElXMLOCSPIdentifier) os[0];
		os = new Object[] {FDigestAlgAndValue};
		SBUtils.freeAndNil(os);
		FDigestAlgAndValue = (TElXMLDigestAlgAndValue) os[0];
		super.Destroy();
	}

	@Override
	public void clear()
	{
		super.clear();
		FOCSPIdentifier.clear();
		FDigestAlgAndValue.clear();
	}

	@Override
	public boolean isEmpty()
	{
		// True only when both parts are empty; an identifier alone makes the element non-empty.
		return FOCSPIdentifier.isEmpty() && FDigestAlgAndValue.isEmpty();
	}

	public TElXMLOCSPIdentifier getOCSPIdentifier()
	{
		return FOCSPIdentifier;
	}

	public TElXMLDigestAlgAndValue getDigestAlgAndValue()
	{
		return FDigestAlgAndValue;
	}

	/**
	 * With a digest, the response matches when the digest of its encoding equals it; without one,
	 * when its production time is the identifier's.
	 */
	public boolean isMatch(TElOCSPResponse response)
	{
		if (response == null)
			return false;
		if (!FDigestAlgAndValue.isEmpty())
		{
			// The encoded response from save() is hashed with the method named by the stored
			// digest URI.
			byte[] digest = SBXMLSec.calculateDigest(response.save(),
				SBXMLSec.uriToDigestMethod(FDigestAlgAndValue.getDigestMethod()));
			return SBUtils.compareContent(digest, FDigestAlgAndValue.getDigestValue());
		}
		// Without a digest, only the production time is compared, so any two responses produced at
		// the same instant both match.
		return SBDateUtils.dateTimeEquals(response.getProducedAt(), FOCSPIdentifier.getProducedAtUTC());
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		// A missing child leaves that part untouched by this method.
		TElXMLDOMElement e = SBXMLSec.findChildElementXAdES(element, "OCSPIdentifier", FNamespaceURI);
		if (e != null)
			FOCSPIdentifier.loadFromXML(e);
		e = SBXMLSec.findChildElementXAdES(element, "DigestAlgAndValue", FNamespaceURI);
		if (e != null)
			FDigestAlgAndValue.loadFromXML(e);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		// The identifier is appended even when empty, but the digest only when it has content.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FOCSPIdentifier, document);
		if (!FDigestAlgAndValue.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FDigestAlgAndValue, document);
		return result;
	}
}
