/*
 * Base object for the identity provider's user credential source. Credential checks go through
 * doValidateCredential, which asks a replaceable OnValidateCredential handler for the answer. The
 * handler lives in one event object created by the constructor; the setter copies into that object
 * and the getter copies out of it, so callers never get a reference to the stored field.
 */
package obnorix.SAML.IDP;

import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.SAML.EElSAMLError;
import obnorix.SAML.TElSAMLAttributeElement;

public class TElSAMLIDPCustomAuthSource extends TSBBaseObject {

    
    static {
        fpc_init_typed_consts_helper();
    }



    public void add(String name, String userPassword) {
    throw new EElSAMLError("Not implemented");
}
    public boolean check(String name, String userPassword) {
        throw new EElSAMLError("Not implemented");
    }
    public void clear() {
        throw new EElSAMLError("Not implemented");
    }
    public boolean doValidateCredential(String userName, String userPassword) {
    // The answer starts as false and is passed to the handler as a var argument, so the handler
    // reports its decision by changing this object.
    TSBBoolean result = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(result);
    // the handler decides; without one the credentials are rejected
    if (FOnValidateCredential.method.method != null)
        FOnValidateCredential.invoke(this, userName, userPassword, /*var */result);
    // Turns the holder back into a plain boolean, which stays false unless a handler changed it.
    return TSBBoolean.assign(result);
}
    public TElSAMLAttributeElement getAttribute(String name, String attributeName, TElSAMLAttributeElement result) {
        throw new EElSAMLError("Not implemented");
    }
    public String getIdentifier(String name, String caseSensitive) {
        throw new EElSAMLError("Not implemented");
    }
    public String[] getSupportedIdentifierTypes() {
        throw new EElSAMLError("Not implemented");
    }
    public void remove(String name) {
    throw new EElSAMLError("Not implemented");
}
    public boolean setAttribute(String name, String attributeName, TElSAMLAttributeElement value) {
        throw new EElSAMLError("Not implemented");
    }
    public void setIdentifier(String name, String identifierValue, String identifierType, boolean caseSensitive) {
        throw new EElSAMLError("Not implemented");
    }

    /**
     * Created in the constructor and only copied into afterwards, so it is never null and the
     * getter and doValidateCredential can use it without a check.
     */
    protected TSBSAMLAuthSourceValidateCredentialEvent FOnValidateCredential;

    public TElSAMLIDPCustomAuthSource() {
        super();
        FOnValidateCredential = new TSBSAMLAuthSourceValidateCredentialEvent();
    }


    /**
     * Copies the stored handler into a new event object and returns that, so changing the returned
     * object does not change this source.
     */
    public TSBSAMLAuthSourceValidateCredentialEvent getOnValidateCredential() {
        TSBSAMLAuthSourceValidateCredentialEvent value = new TSBSAMLAuthSourceValidateCredentialEvent();
        FOnValidateCredential.fpcDeepCopy(value);
        return value;
    }

    /**
     * Copies the given handler into the existing field instead of replacing the reference; a null
     * value throws NullPointerException.
     */
    public void setOnValidateCredential(TSBSAMLAuthSourceValidateCredentialEvent value) { value.fpcDeepCopy(this.FOnValidateCredential); }

    public static void fpc_init_typed_consts_helper() {
    }
}
