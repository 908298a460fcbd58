package obnorix.SAML.SP;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLID;
import obnorix.SAML.TElSAMLSession;

/**
 * Service-provider side state of one SAML session: its stage, the SAML session identifier kept
 * in its own cookie, the identifiers of the requests in flight, and the subject's NameID and
 * session indexes that the identity provider's assertion gave.
 */
public class TElSAMLSPSession extends TElSAMLSession {
	protected TSBSAMLSPStage FStage = TSBSAMLSPStage.spsStart;
	protected String FSAMLSession = "";
	protected boolean FSAMLCookieSet;
	protected boolean FRedirected;
	protected String FAuthnRequestID = "";
	protected String FLogoutRequestID = "";
	protected TElSAMLID FNameID;
	protected TElStringList FSessionIndexes = new TElStringList();

	/** A new session gets a SAML session identifier of its own beside the resource session's. */
	@Override
	public void generate(int validity) {
		super.generate(validity);
		FSAMLSession = SBXMLSAMLCore.randomString();
	}

	@Override
	public void Destroy() {
		SBUtils.freeAndNil(new Object[] {FNameID});
		SBUtils.freeAndNil(new Object[] {FSessionIndexes});
		super.Destroy();
	}

	public TSBSAMLSPStage getStage() { return FStage; }
	public void setStage(TSBSAMLSPStage value) { FStage = value; }
	public String getSAMLSession() { return FSAMLSession; }
	public boolean getSAMLCookieSet() { return FSAMLCookieSet; }
	public void setSAMLCookieSet(boolean value) { FSAMLCookieSet = value; }
	public boolean getRedirected() { return FRedirected; }
	public void setRedirected(boolean value) { FRedirected = value; }
	public String getAuthnRequestID() { return FAuthnRequestID; }
	public void setAuthnRequestID(String value) { FAuthnRequestID = value; }
	public String getLogoutRequestID() { return FLogoutRequestID; }
	public void setLogoutRequestID(String value) { FLogoutRequestID = value; }
	public TElSAMLID getNameID() { return FNameID; }
	public void setNameID(TElSAMLID value) { FNameID = value; }
	public TElStringList getSessionIndexes() { return FSessionIndexes; }
}
