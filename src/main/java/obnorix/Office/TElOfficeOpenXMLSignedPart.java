/*
 * Describes one package part covered by a signature: its URI, content type, digest method and
 * value, canonicalization setting and last validation result. createReference turns these settings
 * into an XML signature reference, and loadFromReference reads them back from an existing
 * reference and keeps that reference for validate. calculateDigest and validate both feed the
 * part's current stream from the handler's package through a reference to compute a digest. The
 * first stores that digest, and the second compares it with the stored value. Setters refuse
 * changes once a TElOfficeCustomSignatureHandler reports its signature as calculated.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.Security.TElXMLC14NTransform;
import obnorix.XML.Security.TElXMLReference;

public class TElOfficeOpenXMLSignedPart
        extends DestructibleObject {
    /**
     * Supplies the package, the crypto provider manager and the calculated flag; calculateDigest
     * and validate throw when it is null.
     */
    protected TElOfficeOpenXMLCustomSignatureHandler FHandler;
    protected short FDigestMethod;
    protected byte/*unsigned*/[] FDigestValue;
    protected String FURI;
    protected String FContentType;
    protected short FCanonicalizationMethod;
    protected TSBOfficeOpenXMLPartValidationStatus FValidationStatus;
    /**
     * Assigned only by loadFromReference and read by validate, so validate depends on a prior
     * load.
     */
    protected obnorix.XML.Security.TElXMLReference FReference;

    public TElOfficeOpenXMLSignedPart() {
    }

    public TElOfficeOpenXMLSignedPart(final TElOfficeOpenXMLCustomSignatureHandler AHandler) {
        this();
        this.FHandler = AHandler;
        // Defaults are digest method 1 and canonicalization 0, which createReference treats as "no
        // C14N transform"; the other constructor sets the same values.
        this.FDigestMethod = 1;
        this.FDigestValue = new byte/*unsigned*/[0];
        this.FContentType = SBStrUtils.EmptyString;
        this.FURI = SBStrUtils.EmptyString;
        this.FCanonicalizationMethod = 0;
        this.FValidationStatus = TSBOfficeOpenXMLPartValidationStatus.pvsUnknown;
        this.FReference = null;
    }

    public TElOfficeOpenXMLSignedPart(final TElOfficeOpenXMLCustomSignatureHandler AHandler, final String AURI, final String AContentType) {
        this();
        this.FHandler = AHandler;
        this.FDigestMethod = 1;
        this.FDigestValue = new byte/*unsigned*/[0];
        this.FURI = AURI;
        this.FContentType = AContentType;
        this.FCanonicalizationMethod = 0;
        this.FValidationStatus = TSBOfficeOpenXMLPartValidationStatus.pvsUnknown;
        this.FReference = null;
    }

    @Override
    public void Destroy() {
        // The release helpers take one-element arrays so they can replace the reference, and each
        // result is copied back into its field.
        byte/*unsigned*/[][] digestValueRef = {this.FDigestValue};
        SBUtils.releaseArray(digestValueRef);
        this.FDigestValue = digestValueRef[0];
        String[] uriRef = {this.FURI};
        SBUtils.releaseString(uriRef);
        this.FURI = uriRef[0];
        String[] contentTypeRef = {this.FContentType};
        SBUtils.releaseString(contentTypeRef);
        this.FContentType = contentTypeRef[0];
        this.FHandler = null;
        this.FReference = null;
        super.Destroy();

    }

    public void calculateDigest(TElXMLReference Reference)
    {
        if (this.FHandler == null)
            throw new EElOfficeSecurityError(733487, ("The signed part is not attached to a signature handler"));

        // A part missing from the package is an error here, whereas validate reports it as
        // pvsPartIsMissing.
        TElOfficePackagePart msPart = FHandler.getPackage().getPart(getURI());
        if (msPart == null)
            throw new EElOfficeSecurityError(733488, ("Package part not found (%s)"), getURI());
        // The nested finally blocks first detach the stream from the reference and then close the
        // part's stream, even if digesting throws.
        Reference.setURIStream(msPart.getStream());
        try
        {
            try
            {
                Reference.updateDigestValue(FHandler.getCryptoProviderManager(),null);
                // After this call the stored digest equals the one held by the passed reference.
                this.FDigestValue = Reference.getDigestValue();
            }
            finally
            {
                Reference.setURIStream(null);
            }
        }
        finally
        {
            msPart.closeStream();
        }
    }

    public TElXMLReference createReference() {
        TElXMLReference _result = new TElXMLReference();
        // For example, URI /word/document.xml with content type X gives
        // /word/document.xml?ContentType=X.
        _result.setURI(FURI + "?ContentType=" + FContentType);
        _result.setDigestMethod(this.FDigestMethod);
        _result.setDigestValue(this.FDigestValue);
        // 0 means no canonicalization transform
        if (FCanonicalizationMethod != 0)
        {
            // The transform is appended last, and loadFromReference reads the canonicalization
            // method back from the last transform, so the setting survives a round trip.
            TElXMLC14NTransform tr = new TElXMLC14NTransform();
            ((TElXMLC14NTransform) tr).setCanonicalizationMethod(FCanonicalizationMethod);
            _result.getTransformChain().add(tr);
        }
        return _result;
    }

    public short getCanonicalizationMethod()
    {
        return this.FCanonicalizationMethod;
    }

    public String getContentType() {
        return this.FContentType;
    }

    public short getDigestMethod()
    {
        return this.FDigestMethod;
    }

    public byte/*unsigned*/[] getDigestValue()
    {
        return this.FDigestValue;
    }

    public final boolean getIsRelationshipPart() {
        // Exact, case-sensitive comparison with the relationships content type.
        return getContentType().equals("application/vnd.openxmlformats-package.relationships+xml");
    }

    public String getURI() {
        return this.FURI;
    }

    public TSBOfficeOpenXMLPartValidationStatus getValidationStatus() {
        return this.FValidationStatus;
    }

    public void loadFromReference(TElXMLReference Reference, final String AURI, final String AContentType) {
        this.FReference = Reference;

        this.FURI = AURI;
        this.FContentType = AContentType;
        this.FDigestMethod = Reference.getDigestMethod();
        this.FDigestValue = Reference.getDigestValue();
        // Only the last transform is inspected; a C14N transform anywhere else in the chain leaves
        // the method at 0.
        if ((Reference.getTransformChain().getCount() > 0) && Reference.getTransformChain().getTransform(Reference.getTransformChain().getCount() - 1) instanceof TElXMLC14NTransform)
            this.FCanonicalizationMethod = ((TElXMLC14NTransform) Reference.getTransformChain().getTransform(Reference.getTransformChain().getCount() - 1)).getCanonicalizationMethod();
        else
            this.FCanonicalizationMethod = 0;
    }

    public void setCanonicalizationMethod(short Value)
    {
        // The calculated-signature lock applies only to TElOfficeCustomSignatureHandler; other
        // handler types, or no handler, allow the change.
        if (FHandler instanceof TElOfficeCustomSignatureHandler)
        {
            if ((FHandler.getIsCalculated()))
                throw new EElOfficeSecurityError(733464, ("Cannot modify signature properties (signature already calculated)"));
        }
        // Only 0, 1 and 2 are accepted, and any other value throws without changing the field.
        if ((Value != 0) && (Value != 1) && (Value != 2))
            throw new EElOfficeSecurityError(733482, ("Unsupported canonicalization method"));

        this.FCanonicalizationMethod = Value;
    }

    public final void setDigestMethod(final short AValue) {
        if (FHandler instanceof TElOfficeCustomSignatureHandler) {
            if ((FHandler.getIsCalculated()))
                throw new EElOfficeSecurityError(733464, ("Cannot modify signature properties (signature already calculated)"));
        }
        // Unlike the canonicalization setter, no range check is made on the digest method.
        this.FDigestMethod = AValue;
    }

    public final void setDigestValue(final byte/*unsigned*/ AValue[]) {
        if (FHandler instanceof TElOfficeCustomSignatureHandler) {
            if ((FHandler.getIsCalculated()))
                throw new EElOfficeSecurityError(733464, ("Cannot modify signature properties (signature already calculated)"));
        }
        this.FDigestValue = SBBufferUtils.cloneArray(AValue);
    }


    static
            {
                fpc_init_typed_consts_helper();
            }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Statuses are checked in order: missing part, content type mismatch, then digest match. The
     * result is also kept in FValidationStatus.
     */
    public TSBOfficeOpenXMLPartValidationStatus validate() {
        TSBOfficeOpenXMLPartValidationStatus _result = TSBOfficeOpenXMLPartValidationStatus.pvsUnknown;

        if (FHandler == null)
            throw new EElOfficeSecurityError(733487, ("The signed part is not attached to a signature handler"));

        TElOfficePackagePart msPart = FHandler.getPackage().getPart(getURI());
        if (msPart == null)
            _result = TSBOfficeOpenXMLPartValidationStatus.pvsPartIsMissing;
        else {
            // The package's content type must equal the stored one exactly, or no digest is
            // computed.
            if (!msPart.getContentType().equals(FContentType))
                _result = TSBOfficeOpenXMLPartValidationStatus.pvsInvalidContentType;
            else {
                FReference.setURIStream(msPart.getStream());
                try {
                    try {
                        FReference.updateDigestValue(FHandler.getCryptoProviderManager(), null);

                        // Compares the digest stored at load time with the one just computed from
                        // the part's current content.
                        if (SBBufferUtils.compareMem(FDigestValue, FReference.getDigestValue()))
                            _result = TSBOfficeOpenXMLPartValidationStatus.pvsValid;
                        else
                            _result = TSBOfficeOpenXMLPartValidationStatus.pvsInvalidDigest;
                    } finally {
                        FReference.setURIStream(null);
                    }
                } finally {
                    msPart.closeStream();
                }
            }
        }

        FValidationStatus = _result;
        return _result;
    }
}
