/*
 * Holds the values of a SAML logout request, a name id and three strings, and writes them into a
 * TElSAMLLogoutRequestElement through fillLogoutRequest. The fields start empty through reset, and
 * copyFrom copies all four fields from another LogoutInfo.
 */
package app.signing;

import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLNameIDElement;

public final class LogoutInfo extends CloneableState {

	public final SamlIdentifierData nameId = new SamlIdentifierData();
	public String sessionIndexes;
	public String reason;
	public String notOnOrAfter;

	@Override
	public final CloneableState newInstance() {
		return new LogoutInfo();
	}

	@Override
	public final void copyFrom(CloneableState x) {
		if (!(x instanceof LogoutInfo)) {
			ValueUtils.raiseTypeMismatch();
			throw null;
		}
		nameId.assign(((LogoutInfo) x).nameId);
		sessionIndexes = ((LogoutInfo) x).sessionIndexes;
		reason = ((LogoutInfo) x).reason;
		notOnOrAfter = ((LogoutInfo) x).notOnOrAfter;
	}

	public LogoutInfo() {
		reset();
	}

	public final void reset() {
		nameId.reset();
		sessionIndexes = "";
		reason = "";
		notOnOrAfter = "";
	}

	public final void fillLogoutRequest(TElSAMLLogoutRequestElement element) {
		// An empty name id leaves the element's existing NameID untouched, and only a missing one
		// is created.
		if (!nameId.isEmpty()) {
			if (element.getNameID() == null)
				element.setNameID(new TElSAMLNameIDElement());
			nameId.fillNameId(element.getNameID());
		}

		element.setReason(reason);
		element.setNotOnOrAfter(ValueUtils.parseDateTime(notOnOrAfter));

		String[] s = SamlHelper.splitLines(sessionIndexes);
		element.getSessionIndexes().clear();
		// A null result from splitLines counts as zero indexes, so the element ends up with a
		// cleared list.
		int c = (s != null) ? s.length : 0;
		for (int i = 0; i <= c - 1; i++) {
			element.getSessionIndexes().add(s[i]);
		}
	}

}
