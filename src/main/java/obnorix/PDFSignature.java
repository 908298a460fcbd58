package obnorix;

import app.signing.CloneableState;
import app.signing.CodecUtils;
import app.signing.OperationException;
import app.signing.PdfSignatureSettings;
import app.signing.ValueUtils;

import obnorix.Base.SBBufferUtils;

/**
 * Thin view over one PdfSignatureSettings object: every getter and setter reads or writes it
 * directly, and nothing is cached in this class.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PDFSignature implements Cloneable {

// AllowedChanges constants
    public static final int psacNone = 0;
    // psacFillInForms and psacComment are single bits, and psacAll is their union (1 | 2 = 3);
    // setAllowedChanges relies on this layout.
    public static final int psacFillInForms = 1;
    public static final int psacComment = 2;
    public static final int psacAll = 3;
// Collected certificate chain validation result constants
    public static final int cvtValid = 0;
    public static final int cvtValidButUntrusted = 1;
    public static final int cvtInvalid = 2;
    public static final int cvtCantBeEstablished = 3;
// PAdES level constants
    public static final int paslUnknown = 0;
    // setLevel stores any int as given, so these values 0 to 8 are not range-checked here.
    public static final int paslGeneric = 1;
    public static final int paslBaselineB = 2;
    public static final int paslBaselineT = 3;
    public static final int paslBaselineLT = 4;
    public static final int paslBaselineLTA = 5;
    public static final int paslBES = 6;
    public static final int paslEPES = 7;
    public static final int paslLTV = 8;
// SignatureType constants
    public static final int pstUnknown = 0;
    public static final int pstLegacy = 1;
    public static final int pstPAdES = 2;
    public static final int pstDocumentTimestamp = 3;
// Signature validation result constants
    public static final int svtValid = 0;
    // svtValid is 0, which is also the starting value of validationResult in
    // PDFSignerSignatureValidatedEvent.
    public static final int svtUnknown = 1;
    public static final int svtCorrupted = 2;
    public static final int svtSignerNotFound = 3;
    public static final int svtFailure = 4;
    public static final int svtReferenceCorrupted = 5;


    // Every accessor dereferences this, so it must not be null; only the settings constructor can
    // make it null.
    private PdfSignatureSettings signatureData = null;

    public PDFSignature() {
        this.signatureData = new PdfSignatureSettings();
    }

    @Override
    public Object clone() {
        // The clone gets a fresh settings instance from newInstance, filled by copyFrom, so it
        // does not share this object's PdfSignatureSettings.
        CloneableState copy = this.signatureData.newInstance();
        copy.copyFrom(this.signatureData);
        return new obnorix.PDFSignature((PdfSignatureSettings) copy);
    }

// Digital signature allowed changes
    public int getAllowedChanges() {
        return this.signatureData.signature.getAllowedChanges();
    }

// The name of the signature author where applicable.
    public String getAuthorName() {
        return this.signatureData.signature.getAuthorName();
    }

// Whether this is a certification signature.
    public boolean getCertification()  {
        // Backed by timestampOnly; setCertification writes the same field, so the pair
        // round-trips.
        return this.signatureData.timestampOnly;
    }

// Collected certificate chain validation details
    public int getChainValidationDetails() {
        return this.signatureData.validityReason;
    }

// Collected certificate chain validation result
    public int getChainValidationResult() {
        return this.signatureData.validityCode;
    }

// Claimed signing time.
    public String getClaimedSigningTime() {
        // Formatted from signingTime on each call; setClaimedSigningTime parses with the matching
        // ValueUtils.parseDateTime.
        return ValueUtils.formatDateTime(this.signatureData.signingTime);
    }

// PDF compatibility errors of the signature
    public int getCompatibilityErrors() {
        return this.signatureData.checkFlags;
    }

// Signer's contact information value
    public String getContactInfo() {
        return this.signatureData.signature.getContactInfo();
    }

// Indicates if the signature contains long-term validation data.
    public boolean getContainsLongTermInfo() {
        return this.signatureData.fullyValidated;
    }

// Position where the signature coverage ends
    public int getCoverageEndsAt() {
        return this.signatureData.coverageEnd;
    }

// Custom data in binary form
    public byte[] getCustomData() {
        return this.signatureData.signature.getCustomData();
    }

// Set this property to True to create a new signature on an empty digital signature field.
    public boolean getEmptyField() {
        return this.signatureData.signature.getEmptyField();
    }

// The signature's entity label.
    public String getEntityLabel() {
        // Built on each call from policyTag and policyName; there is no setter, so it cannot be
        // assigned as a whole.
        return CodecUtils.joinWithColon(this.signatureData.policyTag, this.signatureData.policyName);
    }

// Allows specifying the value of the /Filter entry of the signature dictionary.
    public String getFilterName() {
        return this.signatureData.signingContext;
    }

// Character string identifying the form field as well as it's position in a form
    public String getFullSignatureName() {
        return this.signatureData.signature.getFullSignatureName();
    }

// Specifies the signature hashing algorithm.
    public String getHashAlgorithm() {
        return this.signatureData.hashAlgorithm;
    }

// Signature box height.
    public int getHeight() {
        return this.signatureData.signature.getWidgetProps().getHeight();
    }

// <html>The IssuerRDN parameter stores issuer's relative distinguished name that includes information from
// the certificate's <i>Issuer</i> field.</html>
    public String getIssuerRDN() {
        // Backed by errorText and read-only in this class.
        return this.signatureData.errorText;
    }

// Specifies the PAdES level to use for PAdES signatures.
    public int getLevel() {
        // getLevel and setLevel use signatureType, while getSignatureType and setSignatureType use
        // signatureLevel; keep each pair on its own field.
        return this.signatureData.signatureType;
    }

// The host name or physical location of the signing.
    public String getLocation() {
        return this.signatureData.signature.getLocation();
    }

// Signature box offset.
    public int getOffsetX() {
        return this.signatureData.signature.getWidgetProps().getOffsetX();
    }

// Signature box offset.
    public int getOffsetY() {
        return this.signatureData.signature.getWidgetProps().getOffsetY();
    }

// Page of the signature; -1 for an invisible signature.
    public int getPage() {
        // An invisible signature always reports -1, whatever page number is stored.
        return (this.signatureData.signature.getInvisible()? -1 : this.signatureData.signature.getPage());
    }

// The hashing algorithm used for the PAdES policy.
    public String getPolicyHashAlgorithm() {
        return this.signatureData.sigPolicyHashAlgorithm;
    }

// The OID of the PAdES policy.
    public String getPolicyID() {
        return this.signatureData.sigPolicyId;
    }

// The URI of the PAdES policy.
    public String getPolicyURI() {
        return this.signatureData.sigPolicyUri;
    }

//The reason for performing the signing.
    public String getReason() {
        return this.signatureData.signature.getReason();
    }

// Certificate serial number.
    public byte[] getSerialNumber() {
        // Returns the signatureValue array itself, not a copy, so changing it changes the
        // settings.
        return this.signatureData.signatureValue;
    }

// Binary signature value.
    public byte[] getSignatureBytes() {
        // Returns digestBytes directly, with no copy.
        return this.signatureData.digestBytes;
    }

// Character string identity for the signature field
    public String getSignatureName() {
        return this.signatureData.signature.getSignatureName();
    }

// Signature type of the digital signature.
    public int getSignatureType() {
       return this.signatureData.signatureLevel;
    }

// Signature validation result
    public int getSignatureValidationResult() {
        return this.signatureData.checkMode;
    }

// Certificate subject key ID.
    public byte[] getSubjectKeyID() {
        // Returns digestValue directly, with no copy.
        return this.signatureData.digestValue;
    }

// Signer's RDN.
    public String getSubjectRDN() {
        return this.signatureData.signerTag;
    }

// Indicates if the signature is timestamped.
    public boolean getTimestamped() {
        // Backed by skipCertCheck and read-only here.
        return this.signatureData.skipCertCheck;
    }

// Validated signing time.
    public String getValidatedSigningTime() {
        return ValueUtils.formatDateTime(this.signatureData.validationTime);
    }

// Collected validation details.
    public String getValidationLog() {
        return this.signatureData.validationLog;
    }

// Signature box width.
    public int getWidth() {
        return this.signatureData.signature.getWidgetProps().getWidth();
    }

// Digital signature allowed changes
    public void setAllowedChanges(int newValue) throws ObnoRixException {
        try {
            // Only bits 0 and 1 survive. For example, 3 maps to 3, 2 maps to 2, and 7 maps to 3,
            // while 4 maps to 0 because its bit is dropped.
            int tempVal = (newValue & PDFSignature.psacFillInForms) != 0 ? 1 : 0;
            tempVal |= (newValue & PDFSignature.psacComment) != 0 ? (1<<1) : 0;
            // The result is at most 3, so the short cast cannot overflow.
            this.signatureData.signature.setAllowedChanges((short) tempVal);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// The name of the signature author where applicable.
    public void setAuthorName(String newValue) throws ObnoRixException {
        try {
            this.signatureData.signature.setAuthorName(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Whether this is a certification signature.
    public void setCertification(boolean newValue) throws ObnoRixException {
        try {
            this.signatureData.timestampOnly = newValue;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Claimed signing time.
    public void setClaimedSigningTime(String newValue) throws ObnoRixException {
        try {
            // Stored as the parsed value, and getClaimedSigningTime formats it back. Text that
            // cannot be parsed surfaces as ObnoRixException only if parseDateTime throws
            // OperationException.
            this.signatureData.signingTime = ValueUtils.parseDateTime(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Signer's contact information value
    public void setContactInfo(String newValue) throws ObnoRixException {
        try {
            this.signatureData.signature.setContactInfo(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Custom data in binary form
    public void setCustomData(byte[] newValue) throws ObnoRixException {
        try {
            // Passes the result of SBBufferUtils.cloneArray rather than the caller's own array.
            this.signatureData.signature.setCustomData(SBBufferUtils.cloneArray(newValue));
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Set this property to True to create a new signature on an empty digital signature field.
    public void setEmptyField(boolean newValue) throws ObnoRixException {
        try {
            this.signatureData.signature.setEmptyField(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Allows specifying the value of the /Filter entry of the signature dictionary.
    public void setFilterName(String newValue) throws ObnoRixException {
        try {
            this.signatureData.signingContext = newValue;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Signature box height.
    public void setHeight(int newValue) throws ObnoRixException {
        try {
            this.signatureData.signature.getWidgetProps().setHeight(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Specifies the PAdES level to use for PAdES signatures.
    public void setLevel(int newValue) throws ObnoRixException {
        try {
            this.signatureData.signatureType = newValue;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// The host name or physical location of the signing.
    public void setLocation(String newValue) throws ObnoRixException {
        try {
            this.signatureData.signature.setLocation(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Signature box offset.
    public void setOffsetX(int newValue) throws ObnoRixException {
        try {
            this.signatureData.signature.getWidgetProps().setOffsetX(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Signature box offset.
    public void setOffsetY(int newValue) throws ObnoRixException {
        try {
            this.signatureData.signature.getWidgetProps().setOffsetY(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// The encoded policy hash.
    public void setPolicyHash(String newValue) throws ObnoRixException {
        try {
            // Stored decoded; getPolicyHash returns the text form through getSigPolicyHashText.
            this.signatureData.sigPolicyHash = CodecUtils.decodeBinary(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// The hashing algorithm used for the PAdES policy.
    public void setPolicyHashAlgorithm(String newValue) throws ObnoRixException {
        try {
            // Stores the value returned by checkHashAlgorithm, not the raw argument.
            this.signatureData.sigPolicyHashAlgorithm = CodecUtils.checkHashAlgorithm(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// The OID of the PAdES policy.
    public void setPolicyID(String newValue) throws ObnoRixException {
        try {
            this.signatureData.sigPolicyId = newValue;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// The URI of the PAdES policy.
    public void setPolicyURI(String newValue) throws ObnoRixException {
        try {
            this.signatureData.sigPolicyUri = newValue;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

//The reason for performing the signing.
    public void setReason(String newValue) throws ObnoRixException {
        try {
            this.signatureData.signature.setReason(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Character string identity for the signature field
    public void setSignatureName(String newValue) throws ObnoRixException {
        try {
            this.signatureData.signature.setSignatureName(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Signature type of the digital signature.
    public void setSignatureType(int newValue) throws ObnoRixException {
        try {
            this.signatureData.signatureLevel = newValue;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

// Signature box width.
    public void setWidth(int newValue) throws ObnoRixException {
        try {
            this.signatureData.signature.getWidgetProps().setWidth(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    // Wraps the given settings without copying them. PDFSignatureList.wrap uses this constructor,
    // so edits to a list item write straight into the list's entry.
    public PDFSignature(PdfSignatureSettings signatureData) {
        super();
        this.signatureData = signatureData;
    }

    // Returns the live settings object, not a copy.
    public PdfSignatureSettings getSignatureData() {
        return this.signatureData;
    }

    public String getPolicyHash() {
        return this.signatureData.getSigPolicyHashText();
    }

    public void setHashAlgorithm(String newValue) throws ObnoRixException {
        try {
            // Goes through the settings method, unlike getHashAlgorithm, which reads the
            // hashAlgorithm field directly.
            this.signatureData.setHashAlgorithm(newValue);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }
}
