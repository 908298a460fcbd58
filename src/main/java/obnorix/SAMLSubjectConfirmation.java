/*
 * Wraps one SamlSubjectConfirmation and exposes its fields as strings, rethrowing
 * OperationException from each setter as ObnoRixException. Most accessors read or assign a field
 * directly. The ID instead goes through securityState: setID parses text into it, and getID
 * renders it back with toString. Data is not backed by the wrapped object: getData returns a
 * constant and setData stores nothing. clone gives the copy its own confirmation object via
 * newInstance and copyFrom.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlIdParser;
import app.signing.SamlSubjectConfirmation;

public class SAMLSubjectConfirmation implements Cloneable {
    /**
     * The only state; every accessor except getData and setData works on it.
     */
    private SamlSubjectConfirmation confirmation;

    public SAMLSubjectConfirmation() {
        confirmation = null;
        confirmation = new SamlSubjectConfirmation();
    }

    @Override
    public Object clone() {
        SamlSubjectConfirmation origObject = confirmation;
        // newInstance gives an empty object of the same kind, and copyFrom then fills it from the
        // original, so the clone does not share the original's confirmation.
        CloneableState copyObject = origObject.newInstance();
        copyObject.copyFrom(origObject);
        return new SAMLSubjectConfirmation((SamlSubjectConfirmation) copyObject);
    }

    public String getAddress() {
        return confirmation.address;
    }

    /**
     * The data type is read from the authnType field; setDataType writes the same field.
     */
    public String getDataType() { 
        return confirmation.authnType;
    }

    public String getID() {
        // Renders securityState with toString, so the result is whatever that gives for the state
        // setID parsed into, not a stored copy of the text passed in.
        return confirmation.securityState.toString();
    }

    public String getInResponseTo() {
        return confirmation.inResponseTo;
    }

    public String getMethod() {
        return confirmation.method;
    }

    public String getNotBefore() {
        return confirmation.notBefore;
    }

    public String getNotOnOrAfter() {
        return confirmation.notOnOrAfter;
    }

    public String getRecipient() {
        return confirmation.recipient;
    }

    /**
     * Every setter below rethrows OperationException as ObnoRixException.
     */
    public void setAddress(String value) throws ObnoRixException {
        try {
            confirmation.address = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setDataType(String value) throws ObnoRixException {
        try {
            confirmation.authnType = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setID(String value) throws ObnoRixException {
        try {
            // Parses the text into the existing securityState in place instead of assigning a
            // string, so a value parseNameId rejects surfaces as ObnoRixException.
            SamlIdParser.parseNameId(value, confirmation.securityState);
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setInResponseTo(String value) throws ObnoRixException {
        try {
            confirmation.inResponseTo = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setMethod(String value) throws ObnoRixException {
        try {
            confirmation.method = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setNotBefore(String value) throws ObnoRixException {
        try {
            confirmation.notBefore = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setNotOnOrAfter(String value) throws ObnoRixException {
        try {
            confirmation.notOnOrAfter = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setRecipient(String value) throws ObnoRixException {
        try {
            confirmation.recipient = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    /**
     * Keeps the caller's object rather than a copy; setters here change it for every holder.
     */
    public SAMLSubjectConfirmation(SamlSubjectConfirmation setter) {
        confirmation = setter;
    }

    /**
     * Returns the wrapped object itself, which SAMLSubjectConfirmationList uses to unwrap
     * elements.
     */
    public SamlSubjectConfirmation getConfirmation() {
        return confirmation;
    }

    /**
     * Always returns the same constant, independent of the wrapped confirmation and of anything
     * passed to setData.
     */
    public String getData() {
        return "";
    }

    public void setData(String value) throws ObnoRixException {
        // The value is ignored.
    }
}
