/*
 * Holds the fields of a SAML subject confirmation as strings so that they can be copied between
 * instances. loadFromElement reads the method, the optional ID and the confirmation data from an
 * element, turning its two dates into text with SBUtils.formatDateTime. copyFrom copies every
 * string and delegates the ID state to securityState.
 */
package app.signing;

import obnorix.SAML.TElSAMLSecurityHandler;
import obnorix.SAML.TElSAMLSubjectConfirmationElement;

public final class SamlSubjectConfirmation extends CloneableState {


    /**
     * Returns an empty instance of this type, with every string set to "".
     */
    @Override
    public final CloneableState newInstance() {
        return new SamlSubjectConfirmation();
    }

    /**
     * Every string starts as "" rather than null, and securityState is created once and reused by
     * copyFrom and loadFromElement.
     */
    public SamlSubjectConfirmation() {
        securityState = new SamlIdentifierData();
        notOnOrAfter = "";
        inResponseTo = "";
        notBefore = "";
        recipient = "";
        method = "";
        authnType = "";
        address = "";
    }

    @Override
    public final void copyFrom(CloneableState source) {
        // A source of any other type, or null, raises an invalid-object error and leaves this
        // object unchanged.
        if (!(source instanceof SamlSubjectConfirmation)) {
            SBUtils.raiseInvalidObject();
            return;
        }
        securityState.copyFrom(((SamlSubjectConfirmation) source).securityState);
        notOnOrAfter = ((SamlSubjectConfirmation) source).notOnOrAfter;
        inResponseTo = ((SamlSubjectConfirmation) source).inResponseTo;
        notBefore = ((SamlSubjectConfirmation) source).notBefore;
        recipient = ((SamlSubjectConfirmation) source).recipient;
        method = ((SamlSubjectConfirmation) source).method;
        authnType = ((SamlSubjectConfirmation) source).authnType;
        address = ((SamlSubjectConfirmation) source).address;
    }

    public final void loadFromElement(TElSAMLSubjectConfirmationElement element, TElSAMLSecurityHandler securityHandler) {
        // The instanceof test also rejects a null element before any getter is called.
        if (!(element instanceof TElSAMLSubjectConfirmationElement)) {
            SBUtils.raiseInvalidObject();
            return;
        }

        method = element.get_Method();
        // The ID is loaded only when the element has one; otherwise securityState keeps whatever
        // it held before.
        if (element.getID() != null) {
            securityState.loadFromSamlId(element.getID(), securityHandler);
        }

        recipient = element.getSubjectConfirmationData().getRecipient();
        inResponseTo = element.getSubjectConfirmationData().getInResponseTo();
        authnType = element.getSubjectConfirmationData().getAType();
        address = element.getSubjectConfirmationData().getAddress();
        notBefore = SBUtils.formatDateTime(element.getSubjectConfirmationData().getNotBefore());
        notOnOrAfter = SBUtils.formatDateTime(element.getSubjectConfirmationData().getNotOnOrAfter());
    }

    public final SamlIdentifierData securityState;

    public String notOnOrAfter;

    public String inResponseTo;

    public String notBefore;

    public String recipient;

    public String method;

    public String authnType;

    public String address;
}
