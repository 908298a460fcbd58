package obnorix.SAML.SP;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.XML.TElXMLDOMDocument;

/**
 * The answer sendRequest got back: the response document and the SAML response read from it,
 * both owned by the result.
 */
public class TElSAMLRequestResult extends TSBBaseObject {
	protected TElXMLDOMDocument FXMLDocument;
	protected TElSAMLStatusResponseType FResponse;

	public TElSAMLRequestResult(TElXMLDOMDocument xmlDocument, TElSAMLStatusResponseType response) {
		FXMLDocument = xmlDocument;
		FResponse = response;
	}

	@Override
	public void Destroy() {
		SBUtils.freeAndNil(FResponse);
		SBUtils.freeAndNil(FXMLDocument);
		super.Destroy();
	}
}
