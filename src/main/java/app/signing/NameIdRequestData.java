/*
 * Holds the data for a SAML ManageNameID request and writes it onto a request element. The data is
 * a name identifier plus one of three strings: a new ID, a new encrypted ID or a termination
 * value. Instances can be copied from one another through copyFrom, and reset returns the
 * identifier and all three strings to empty.
 */
package app.signing;

import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLEncryptedElement;
import obnorix.SAML.TElSAMLManageNameIDRequestElement;
import obnorix.SAML.TElSAMLNameIDElement;

public final class NameIdRequestData extends CloneableState {
    public final SamlIdentifierData nameId;
    public String newId;
    public String newEncryptedId;
    public String terminateId;

    @Override
    public final CloneableState newInstance() {
        return new NameIdRequestData();
    }

    @Override
    public final void copyFrom(CloneableState cloneableState) {
        // Only a NameIdRequestData is accepted; any other argument goes to throwInvalidObjectType
        // before a field is touched, so each ternary below always takes its cast branch.
        boolean isMyType = cloneableState instanceof NameIdRequestData;
        NameIdRequestData data = null;
        if (!isMyType) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }
        // nameId is final, so the source identifier is copied into the existing instance instead
        // of the field being reassigned.
        nameId.copyFrom(!isMyType ? null : ((NameIdRequestData) cloneableState).nameId);
        newId = (!isMyType ? null : ((NameIdRequestData) cloneableState).newId);
        newEncryptedId = (!isMyType ? null : ((NameIdRequestData) cloneableState).newEncryptedId);
        terminateId = (isMyType ? ((NameIdRequestData) cloneableState) : data).terminateId;
    }

    public NameIdRequestData() {
        this.nameId = new SamlIdentifierData();
        // reset must run after nameId is created, because it calls nameId.reset().
        reset();
    }

    public final void reset() {
        this.nameId.reset();
        this.newId = "";
        this.newEncryptedId = "";
        this.terminateId = "";
    }

    /**
     * Always replaces the element's NameID with a fresh one filled from nameId, then sets at most
     * one of NewID, NewEncryptedID or Terminate, and the first non-empty string in that order
     * wins. For example, newId "" and terminateId "x" give a Terminate element with the text "x".
     * When all three are null or empty, allowEmpty decides between leaving none of them set and
     * raising OperationException.
     */
    public final void applyTo(TElSAMLManageNameIDRequestElement tElSAMLManageNameIDRequestElement, boolean allowEmpty) {
        tElSAMLManageNameIDRequestElement.setNameID(new TElSAMLNameIDElement());
        nameId.saveToSamlId(tElSAMLManageNameIDRequestElement.getNameID());
        String str = this.newId;
        if (str != null && str.length() > 0) {
            tElSAMLManageNameIDRequestElement.setNewID(this.newId);
            // Returning here leaves NewEncryptedID and Terminate unset even when they also hold
            // values.
            return;
        }
        String str2 = this.newEncryptedId;
        if (str2 != null && str2.length() > 0) {
            tElSAMLManageNameIDRequestElement.setNewEncryptedID(new TElSAMLEncryptedElement());
            tElSAMLManageNameIDRequestElement.getNewEncryptedID().setTextValue(this.newEncryptedId);
        } else if (this.terminateId != null && this.terminateId.length() > 0) {
            tElSAMLManageNameIDRequestElement.setTerminate(new TElSAMLElement());
            tElSAMLManageNameIDRequestElement.getTerminate().setTextValue(this.terminateId);
        } else if (!allowEmpty) {
            throw new OperationException(1048580, "Invalid value", null);
        }
    }
}
