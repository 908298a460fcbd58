package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlArtifactState;

/**
SAMLArtifact

<b>About</b><br>
This type represents a SAML Artifact.
 */
public class SAMLArtifact implements Cloneable {

    private SamlArtifactState nativeArtifact = null;

    /**
     * Wraps the given state without copying it, so changes show through both references. Lists use
     * this to expose their elements.
     */
    public SAMLArtifact(SamlArtifactState data) {
        nativeArtifact = data;
    }

    public SAMLArtifact() {
        nativeArtifact = new SamlArtifactState();
    }

    public SamlArtifactState getNativeArtifact() {
        return nativeArtifact;
    }


    @Override
    public Object clone()  {
        // The copy gets its own state through newInstance and copyFrom, so edits to the clone do
        // not reach this artifact.
        CloneableState destObj = nativeArtifact.newInstance();
        destObj.copyFrom(nativeArtifact);
        return new SAMLArtifact((SamlArtifactState)destObj);
    }

    /**
     * Endpoint index in the source ID.
     */
    public int getEndpointIndex() {
        return nativeArtifact.endPointIndex;
    }


    /**
     * The message handle of the artifact.
     */
    public byte[] getMessageHandle() {
        // The getters return the stored arrays themselves, so changing them changes the artifact.
        // The setters store copies instead.
        return nativeArtifact.messageHandle;
    }


    /**
     * The remaining part of the artifact.
     */
    public byte[] getRemainingArtifact() {
        return nativeArtifact.remainingArtifact;
    }


    /**
     * The source ID of the artifact.
     */
    public byte[] getSourceID() {
        return nativeArtifact.sourceID;
    }


    /**
     * The type code of the artifact.
     */
    public int getTypeCode() {
        return nativeArtifact.typeCode;
    }


    /**
     * The message URI of the artifact.
     */
    public String getURI() {
        // The URI is kept in the location field.
        return nativeArtifact.location;
    }


    /**
     * Endpoint index in the source ID.
     */
    public void setEndpointIndex(int value)
            throws ObnoRixException {
        try {
            nativeArtifact.endPointIndex = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The message handle of the artifact.
     */
    public void setMessageHandle(byte[] value)
            throws ObnoRixException {
        try {
            // Stores a copy so later changes to the caller's array do not affect the artifact;
            // null is stored as null.
            nativeArtifact.messageHandle = value != null ? (byte[]) value.clone() : null;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The source ID of the artifact.
     */
    public void setSourceID(byte[] value)
            throws ObnoRixException {
        try {
            nativeArtifact.sourceID = value != null ? (byte[]) value.clone() : null;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The type code of the artifact.
     */
    public void setTypeCode(int value)
            throws ObnoRixException {
        try {
            nativeArtifact.typeCode = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


    /**
     * The message URI of the artifact.
     */
    public void setURI(String value)
            throws ObnoRixException {
        try {
            nativeArtifact.location = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }



}
