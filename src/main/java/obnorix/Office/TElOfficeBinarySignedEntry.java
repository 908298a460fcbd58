/*
 * Holds one signed part of a binary signature: its path, content type, digest method, digest value
 * and validation status, together with the handler that owns it. createReference and
 * loadFromReference map these fields to and from an XML reference whose URI is the entity-encoded
 * path followed by a ContentType query. The digest setters refuse changes once the owning handler
 * reports the signature as calculated.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLReference;

public class TElOfficeBinarySignedEntry extends DestructibleObject {
    TSBOfficeBinaryEntryValidationStatus FValidationStatus;
    String FPath;
    String FContentType;
    short FDigestMethod;
    byte[] FDigestValue;
    TElOfficeBinaryCustomSignatureHandler FHandler;

    static {
        fpc_init_typed_consts_helper();
    }

    public  static   void fpc_init_typed_consts_helper() {
    }

    public     TElOfficeBinarySignedEntry() {
    }

    /**
     * Sets the defaults: digest method 1, an empty digest, an empty path and content type, and
     * unknown status. The no-argument constructor sets none of these and leaves FHandler null, so
     * the setters throw NullPointerException on such an instance.
     */
    public     TElOfficeBinarySignedEntry(TElOfficeBinaryCustomSignatureHandler owner) {
        FHandler = owner;
        FDigestMethod = 1;
        FDigestValue = new byte[0];
        FPath = "";
        FContentType = "";
        FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsUnknown;
    }

    @Override
    public   void Destroy() {
        byte [][] buffer = new byte[1][];
        ArrayHelper.initByteArrays(buffer,0);
        buffer[0] = FDigestValue;
        SBUtils.releaseArray(buffer);
        FDigestValue = buffer[0];
        String[] buffer0 = new String[1];
        ArrayHelper.initStrings(buffer0, 0);
        buffer0[0] = FPath;
        SBUtils.releaseString(buffer0);
        FPath = buffer0[0];
        String[] buffer1 = new String[1];
        ArrayHelper.initStrings(buffer1, 0);
        buffer1[0] = FContentType;
        SBUtils.releaseString(buffer1);
        FContentType = buffer1[0];
        FHandler = null;
        super.Destroy();
    }

    public final   TElXMLReference createReference() {
        TElXMLReference result;
        result = new TElXMLReference();
        String[] buffer = new String[1];
        ArrayHelper.initStrings(buffer, 0);
        buffer[0] = "";
        String [] lvArray = new String[3];
        ArrayHelper.initStrings(lvArray, 0);
        // Only the path is entity-encoded; the content type is appended as it is, so path P and
        // type T give the encoded P followed by ?ContentType=T.
        lvArray[0] = SBXMLUtils.encodeXMLEntities(FPath);
        lvArray[1] = "?ContentType=";
        lvArray[2] = FContentType;
        ArrayHelper.concatArray(buffer, lvArray);
        result.setURI(buffer[0]);
        result.setDigestMethod(FDigestMethod);
        result.setDigestValue(FDigestValue);
        return result;
    }

    public   String getContentType() {
        return FContentType;
    }

    public   short getDigestMethod() {
        return FDigestMethod;
    }

    public   byte[] getDigestValue() {
        return FDigestValue;
    }

    public   String getPath() {
        return FPath;
    }

    public   TSBOfficeBinaryEntryValidationStatus getValidationStatus() {
        TSBOfficeBinaryEntryValidationStatus result = TSBOfficeBinaryEntryValidationStatus.bevsUnknown;
        return FValidationStatus;
    }

    /**
     * Unlike the setters, this method does not check whether the signature is calculated, so
     * loading can replace the fields at any time.
     */
    public final   void loadFromReference(TElXMLReference reference) {
        // The path is the URI with its query removed and its entities decoded, which undoes
        // createReference. The content type is read from the query of the URI form of the same
        // string.
        FPath = SBOfficeXMLCore.removePartIRIQueryComponent(reference.getURI());
        FPath = SBXMLUtils.decodeXMLEntities(FPath);
        FContentType = SBOfficeXMLCore.getValueFromQueryComponent(SBOfficeXMLCore.getPartURIQueryComponent(SBOfficeXMLCore.convertPartIRIToURI(reference.getURI())), "ContentType");
        FDigestMethod = reference.getDigestMethod();
        FDigestValue = reference.getDigestValue();
    }

    public final   void setDigestMethod(short value) {
        if (FHandler.getIsCalculated())
            throw new EElOfficeSecurityError(733464,"Cannot modify signature properties (signature already calculated)");
        FDigestMethod = value;
    }

    public final   void setDigestValue(byte[] value) {
        if (FHandler.getIsCalculated())
            throw new EElOfficeSecurityError(733464,"Cannot modify signature properties (signature already calculated)");
        FDigestValue = SBBufferUtils.cloneArray(value);
    }
}
