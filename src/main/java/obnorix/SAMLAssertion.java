package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlAssertionInfo;
import app.signing.SamlIdParser;

/**
SAMLAssertion

<b>About</b><br>
This type represents a SAML Assertion.
 */
public class SAMLAssertion implements Cloneable {

    /**
     * The assertion is a SAML ID reference to an assertion.
     */
    public static final int csatAssertionIDRef = 0;

    /**
     * The assertion is a SAML URI reference to an assertion.
     */
    public static final int csatAssertionURIRef = 1;

    /**
     * The assertion itself.
     */
    public static final int csatAssertion = 2;

    /**
     * The assertion is encrypted.
     */
    public static final int csatEncryptedAssertion = 3;

    /**
     * The signature was successfully validated.
     */
    public static final int svtValid = 0;

    /**
     * Signature status unknown.
     */
    public static final int svtUnknown = 1;

    /**
     * The signature was corrupted.
     */
    public static final int svtCorrupted = 2;

    /**
     * The signer was not found.
     */
    public static final int svtSignerNotFound = 3;

    /**
     * The signature validation failed.
     */
    public static final int svtFailure = 4;

    /**
     * Reference data not correctly signed.
     */
    public static final int svtReferenceCorrupted = 5;

    /**
     * Several properties are stored in fields with unrelated names: for example, ID is in
     * endpoint, IssueInstant in subject, and Signed in enabled. Check the getter before touching a
     * field.
     */
    private SamlAssertionInfo nativeAssertion = null;

    /**
     * Wraps the given state without copying it; changes show through both references.
     */
    public SAMLAssertion(SamlAssertionInfo data) {
        nativeAssertion = data;
    }

    public SAMLAssertion() {
        nativeAssertion = new SamlAssertionInfo();
    }

    public SamlAssertionInfo getNativeAssertion() {
        return nativeAssertion;
    }


    @Override
    public Object clone()  {
        // The copy gets its own state through newInstance and copyFrom, so edits to the clone do
        // not reach this assertion.
        CloneableState destObj = nativeAssertion.newInstance();
        destObj.copyFrom(nativeAssertion);
        return new SAMLAssertion((SamlAssertionInfo)destObj);
    }

    /**
     * The type of the assertion; one of csatAssertion, csatAssertionIDRef, csatAssertionURIRef, csatEncryptedAssertion.
     */
    public int getAssertionType() {
        // Holds one of the csat* constants.
        return nativeAssertion.mode;
    }


    /**
     * The encrypted content of the assertion.
     */
    public String getEncryptedContent() {
        // The encrypted content lives in the field named issuer. The Issuer property is kept in
        // primaryList.
        return nativeAssertion.issuer;
    }


    /**
     * The ID of the assertion.
     */
    public String getID() {
        return nativeAssertion.endpoint;
    }


    /**
     * The assertion's IDRef is a SAMLID reference to the assertion.
     */
    public String getIDRef() {
        // IDRef is kept in realm.
        return nativeAssertion.realm;
    }


    /**
     * The date of issuance of the assertion.
     */
    public String getIssueInstant() {
        // IssueInstant is kept in the field named subject. The Subject property is kept in
        // secondaryList.
        return nativeAssertion.subject;
    }


    /**
     * The Name ID of the issuer of the assertion.
     */
    public String getIssuer() {
        // Returns the string form of primaryList. setIssuer parses into that list, so a round trip
        // goes through SamlIdParser and toString.
        return nativeAssertion.primaryList.toString();
    }


    /**
     * The assertion's parent.
     */
    public int getParentAssertion() {
        // ParentAssertion is kept in sessionIndex.
        return nativeAssertion.sessionIndex;
    }


    /**
     * Gets the validation result of the assertion signature.
     */
    public int getSignatureValidationResult() {
        // Holds one of the svt* constants and is stored in timeoutSeconds. It has no setter here.
        return nativeAssertion.timeoutSeconds;
    }


    /**
     * Indicates whether the assertion is signed or not.
     */
    public boolean getSigned() {
        return nativeAssertion.enabled;
    }


    /**
     * The Name ID of the assertion's subject.
     */
    public String getSubject() {
        return nativeAssertion.secondaryList.toString();
    }


    /**
     * The assertion's URIRef is a SAML URIRef reference to the assertion.
     */
    public String getURIRef() {
        // URIRef is kept in label.
        return nativeAssertion.label;
    }


    /**
     * The SAML version.
     */
    public String getVersion() {
        return nativeAssertion.version;
    }

    /**
     * The type of the assertion; one of csatAssertion, csatAssertionIDRef, csatAssertionURIRef, csatEncryptedAssertion.
     */
    public void setAssertionType(int value)
            throws ObnoRixException {
        try {
            // No range check; any int is stored, not only the csat* constants.
            nativeAssertion.mode = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The encrypted assertion; sets the contents of the encrypted assertion.
     */
    public void setEncryptedContent(String value)
            throws ObnoRixException {
        try {
            nativeAssertion.issuer = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The ID of the assertion.
     */
    public void setID(String value)
            throws ObnoRixException {
        try {
            nativeAssertion.endpoint = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The assertion's IDRef is a SAMLID reference to the assertion.
     */
    public void setIDRef(String value)
            throws ObnoRixException {
        try {
            nativeAssertion.realm = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The date of issuance of the assertion.
     */
    public void setIssueInstant(String value)
            throws ObnoRixException {
        try {
            nativeAssertion.subject = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The Name ID of the issuer of the assertion.
     */
    public void setIssuer(String value)
            throws ObnoRixException {
        try {
            // Parses the Name ID into the existing primaryList instead of replacing the list.
            SamlIdParser.parseNameId(value, nativeAssertion.primaryList);
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The assertion's parent.
     */
    public void setParentAssertion(int value)
            throws ObnoRixException {
        try {
            nativeAssertion.sessionIndex = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * Indicates whether the assertion is signed or not.
     */
    public void setSigned(boolean value)
            throws ObnoRixException {
        try {
            nativeAssertion.enabled = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The Name ID of the assertion's subject.
     */
    public void setSubject(String value)
            throws ObnoRixException {
        try {
            // Parses into the existing secondaryList, the list getSubject reads.
            SamlIdParser.parseNameId(value, nativeAssertion.secondaryList);
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The assertion's URIRef is a SAML URIRef reference to the assertion.
     */
    public void setURIRef(String value)
            throws ObnoRixException {
        try {
            nativeAssertion.label = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The SAML version.
     */
    public void setVersion(String value)
            throws ObnoRixException {
        try {
            nativeAssertion.version = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }



}
