/*
 * Holds the status placed into a SAML response: a top-level code URI, a second-level code URI,
 * optional message and detail text, and name-ID data. applyStatusCode turns a packed integer into
 * the two URIs, and fillResponse writes the stored values into a TElSAMLStatusResponseType. reset
 * restores Success with no second-level code.
 */
package app.signing;

import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLNameIDMappingResponseElement;
import obnorix.SAML.TElSAMLStatusCodeElement;
import obnorix.SAML.TElSAMLStatusDetailElement;
import obnorix.SAML.TElSAMLStatusElement;
import obnorix.SAML.TElSAMLStatusMessageElement;
import obnorix.SAML.TElSAMLStatusResponseType;

public final class SamlStatus extends CloneableState
{
	public final SamlIdentifierData nameIdState;
	/**
	 * Second-level code URI, written as the status code's SubValue; empty when there is none.
	 */
	public String sourceSubValue;
	public String sourceNote;
	public String statusDetailText;
	public String statusCode;
	public String statusMessage;
	/**
	 * Chooses name-ID output in fillResponse; only 2 writes anything.
	 */
	public int nameIdMode;

	@Override
	public final CloneableState newInstance()
	{
		return new SamlStatus();
	}

	/**
	 * nameIdState is final, so it is copied through its own copyFrom; the other fields are
	 * assigned directly.
	 */
	@Override
	public final void copyFrom(CloneableState x)
	{
		SamlStatus s = x instanceof SamlStatus? (SamlStatus)x : null;
		if (s == null)
		{
			ValueUtils.throwInvalidObjectType();
		}
		nameIdState.copyFrom((s != null? s : null).nameIdState);
		sourceSubValue = (s != null? s : null).sourceSubValue;
		sourceNote = (s != null? s : null).sourceNote;
		statusDetailText = (s != null? s : null).statusDetailText;
		statusCode = (s != null? s : null).statusCode;
		statusMessage = (s != null? s : null).statusMessage;
		nameIdMode = (s != null? s : null).nameIdMode;
	}

	/**
	 * Bits 16 to 23 pick the top-level code and the low 16 bits the second-level code; higher bits
	 * are ignored. For example, 65537 is (1 << 16) | 1, which gives Requester with AuthnFailed.
	 */
	public final void applyStatusCode(int newStatusCode)
	{
		int majorStatus = (newStatusCode >> 16) & 255;
		// A top-level byte of 255 leaves both codes untouched, because the method returns before
		// the second switch.
		if (majorStatus == 255)
		{
			return;
			// keep current.
		}
		// Top-level values other than 0 to 3 keep the current statusCode but still update the
		// second-level code.
		switch (majorStatus)
		{
		case 0:
			statusCode = "urn:oasis:names:tc:SAML:2.0:status:Success";
			break;

		case 3:
			statusCode = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";
			break;

		case 1:
			statusCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
			break;

		case 2:
			statusCode = "urn:oasis:names:tc:SAML:2.0:status:Responder";
			break;
		}
		// Low values 1 to 19 map to URIs and 0 clears the code; anything higher keeps the current
		// value.
		switch (newStatusCode & 65535)
		{
		case 1:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed";
			break;

		case 2:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue";
			break;

		case 3:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:InvalidNameIDPolicy";
			break;

		case 4:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext";
			break;

		case 5:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:NoAvailableIDP";
			break;

		case 6:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:NoPassive";
			break;

		case 7:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:NoSupportedIDP";
			break;

		case 8:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:PartialLogout";
			break;

		case 9:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:ProxyCountExceeded";
			break;

		case 10:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
			break;

		case 11:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported";
			break;

		case 12:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionDeprecated";
			break;

		case 13:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooHigh";
			break;

		case 14:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooLow";
			break;

		case 15:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:ResourceNotRecognized";
			break;

		case 16:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:TooManyResponses";
			break;

		case 17:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:UnknownAttrProfile";
			break;

		case 18:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal";
			break;

		case 19:
			sourceSubValue = "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding";
			break;

		case 0:
			sourceSubValue = "";
			break;
		}
	}

	/**
	 * Each call replaces any existing Status element; message and detail are added only when
	 * non-empty.
	 */
	public final void fillResponse(TElSAMLStatusResponseType response)
	{
		response.setStatus(new TElSAMLStatusElement());
		response.getStatus().setStatusCode(new TElSAMLStatusCodeElement());
		response.getStatus().getStatusCode().setValue(statusCode);
		response.getStatus().getStatusCode().setSubValue(sourceSubValue);
		if (!ValueUtils.isNullOrEmpty(statusMessage))
		{
			response.getStatus().setStatusMessage(new TElSAMLStatusMessageElement());
			response.getStatus().getStatusMessage().setStatusMessage(statusMessage);
		}
		if (!ValueUtils.isNullOrEmpty(statusDetailText))
		{
			response.getStatus().setStatusDetail(new TElSAMLStatusDetailElement());
			response.getStatus().getStatusDetail().setTextValue(statusDetailText);
		}
		switch (nameIdMode)
		{
		case 0:
			break;

		case 1:
			break;

		case 2:
			// Only a name-ID mapping response carries a NameID; for other response types, mode 2
			// writes nothing.
			TElSAMLNameIDMappingResponseElement nameIdResp = response instanceof TElSAMLNameIDMappingResponseElement? (TElSAMLNameIDMappingResponseElement)response : null;
			if (nameIdResp != null)
			{
				nameIdResp.setNameID(new TElSAMLNameIDElement());
				nameIdState.saveToSamlId(nameIdResp.getNameID());
			}
			break;
		}
	}

	/**
	 * nameIdState must exist before reset, since reset also resets it.
	 */
	public SamlStatus()
	{
		nameIdState = new SamlIdentifierData();
		reset();
	}

	/**
	 * Ends with applyStatusCode(0), so statusCode becomes the Success URI and the second-level
	 * code stays empty.
	 */
	public final void reset()
	{
		nameIdState.reset();
		sourceSubValue = "";
		sourceNote = "";
		statusDetailText = "";
		statusCode = "";
		statusMessage = "";
		nameIdMode = 0;
		applyStatusCode(0);
	}
}
