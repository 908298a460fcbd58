/*
 * Shared SAML helpers and constants: profile and conversation-state codes, error messages, a
 * certificate setter that replaces an owned copy, serialization of a document's root element, and
 * a hash of a string used as a source identifier. The helpers keep no state; setCertificate works
 * on a one-slot array the caller holds.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;

public final class SBXMLSAMLCommon {

    static final String SCommonServerName = "ObnoRix SAML Server";
    static final String SOnSAMLCredentialsChallengeRequired = "OnSAMLCredentialsChallenge event handler is required";
    static final String SCredentialsURLNotSet = "TargetURL parameter of OnSAMLCredentialsChallenge event handler should be set to IDP URL that accepts login credentials";
    static final String SUnsupportedFunction = "Unsupported";
    public static final byte scpWebSSO = 1;
    public static final byte scpECP = 2;
    /**
     * Conversation states run 1 to 7: start, then request, identity and response steps, each as
     * received or sent.
     */
    public static final byte scsStart = 1;
    public static final byte scsSAMLRequestRecv = 2;
    public static final byte scsSAMLRequestSent = 3;
    public static final byte scsIdentRecv = 4;
    public static final byte scsIdentSent = 5;
    public static final byte scsResponseRecv = 6;
    public static final byte scsResponseSent = 7;

    public static final String SWrongEntityID = "Wrong entityID attribute: ";
    public static final String SMetadataExpired = "Matadata expired";
    public static final String SFailedToDownloadMetadata = "Failed to download metadata: ";
    public static final String SDecryptionError = "Failed to decrypt encrypted XML element";
    public static final String SWrongKeyDescriptor = "Metadata: wrong KeyDescriptor element";
    public static final String SMetadataMultipleDescriptorsAvailable = "Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.";
    public static final String SMetadataIncomplete = "Metadata is incomplete";
    public static final String SFeatureNotAvailable = "The feature is not available on this platform";

    /**
     * cert is a one-slot array used as a by-reference field: any certificate already there is
     * freed, then the slot gets a fresh clone of value, or null. The caller keeps ownership of
     * value.
     */
    public static final void setCertificate(TElX509Certificate[] cert, TElX509Certificate value) {
        if (cert[0] != null) {
            Object[] toFree = { cert[0] };
            SBUtils.freeAndNil(toFree);
            cert[0] = (TElX509Certificate) toFree[0];
        }
        if (value == null) {
            cert[0] = null;
        } else {
            value.clone(cert[0] = new TElX509Certificate(), true);
        }
    }

    public static final String xmlDocToStr(TElXMLDOMDocument Doc) {
        // Only the root element's markup is returned, so anything outside it in the document is
        // left out.
        return Doc.getDocumentElement().getOuterXML();
    }

    public static final byte[] calculateSourceID(String Data) {
        byte[] utf8Data = SBStrUtils.strToUTF8(Data);
        int datalen = utf8Data != null ? utf8Data.length : 0;
        // The string is hashed as UTF-8 bytes with the algorithm chosen by code 28929, and the
        // temporary byte array is released once the digest exists.
        byte[] Result = TElHashFunction.hash(TElHashFunction.class, 28929, utf8Data, 0, datalen);
        byte[][] releaseRef = new byte[1][];
        ArrayHelper.clearElement(releaseRef, 0);
        releaseRef[0] = utf8Data;
        SBUtils.releaseArray(releaseRef);
        utf8Data = releaseRef[0];
        return Result;
    }
}
