/*
 * Specializes a signed part for a relationships part, which is signed either whole or through a
 * relationship transform that keeps only relationships with selected source ids and source types.
 * The add methods keep both lists free of duplicates and empty entries. createReference copies the
 * lists into a transform placed first in the chain, and loadFromReference reads them back from
 * that first transform and derives the URI of the part that owns the relationships.
 * calculateDigest and validate locate the owning part, or the package when that URI is "/". They
 * then digest either the raw relationships stream or a serialized copy of the relationships,
 * depending on whether the reference's first transform is a relationship transform.
 */
package obnorix.Office;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMDocument;

public class TElOfficeOpenXMLSignedRelationshipPart
        extends TElOfficeOpenXMLSignedPart {
    /**
     * URI of the part whose relationships these are; "/" means the package itself, and empty or
     * null means it is unknown.
     */
    protected String FPartURI;
    protected TElStringList FSourceIds;
    protected TElStringList FSourceTypes;

    public TElOfficeOpenXMLSignedRelationshipPart() {
    }

    public TElOfficeOpenXMLSignedRelationshipPart(final TElOfficeOpenXMLCustomSignatureHandler AHandler, final String AURI, final String AContentType) {
        super(AHandler, AURI, AContentType);
        this.FSourceIds = new TElStringList();
        this.FSourceTypes = new TElStringList();
        // Defaults to 1 rather than the base class's 0, so a newly built relationship part gets a
        // C14N transform in createReference.
        this.FCanonicalizationMethod = 1;
    }

    /**
     * Only this constructor sets FPartURI. With the others it stays null until loadFromReference,
     * so calculateDigest throws and validate reports pvsPartIsMissing.
     */
    public TElOfficeOpenXMLSignedRelationshipPart(final TElOfficeOpenXMLCustomSignatureHandler AHandler, final String AURI, final String AContentType, final String APartURI) {
        super(AHandler, AURI, AContentType);
        this.FPartURI = APartURI;
        this.FSourceIds = new TElStringList();
        this.FSourceTypes = new TElStringList();
        this.FCanonicalizationMethod = 1;
    }

    public TElOfficeOpenXMLSignedRelationshipPart(final TElOfficeOpenXMLCustomSignatureHandler AHandler) {
        super(AHandler);
        this.FSourceIds = new TElStringList();
        this.FSourceTypes = new TElStringList();
        this.FCanonicalizationMethod = 1;
    }

    @Override
    public void Destroy() {
        // Both lists are freed through one-element arrays and the results copied back before the
        // base class releases its own fields.
        Object[] sourceTypesRef = {this.FSourceTypes};
        SBUtils.freeAndNil(sourceTypesRef);
        this.FSourceTypes = (TElStringList) sourceTypesRef[0];
        Object[] sourceIdsRef = {this.FSourceIds};
        SBUtils.freeAndNil(sourceIdsRef);
        this.FSourceIds = (TElStringList) sourceIdsRef[0];
        String[] partURIRef = {this.FPartURI};
        SBUtils.releaseString(partURIRef);
        this.FPartURI = partURIRef[0];
        super.Destroy();

    }

    /**
     * Returns the entry's index, or -1 for null or empty input. For example, adding "rId1" twice
     * to an empty list returns 0 both times and stores it once.
     */
    public final int addSourceId(final String AValue) {
        int _result = -1;
        if (FHandler instanceof TElOfficeCustomSignatureHandler) {
            if ((FHandler.getIsCalculated()))
                throw new EElOfficeSecurityError(733464, ("Cannot modify signature properties (signature already calculated)"));
        }
        if ((AValue != null) && (AValue.length() > 0)) {
            _result = this.FSourceIds.indexOf(AValue);
            if (_result < 0)
                _result = this.FSourceIds.add(AValue);
        }
        return _result;
    }

    /**
     * Same rules as addSourceId, applied to the source type list.
     */
    public final int addSourceType(final String AValue) {
        int _result = -1;
        if (FHandler instanceof TElOfficeCustomSignatureHandler) {
            if ((FHandler.getIsCalculated()))
                throw new EElOfficeSecurityError(733464, ("Cannot modify signature properties (signature already calculated)"));
        }
        if ((AValue != null) && (AValue.length() > 0)) {
            _result = this.FSourceTypes.indexOf(AValue);
            if (_result < 0)
                _result = this.FSourceTypes.add(AValue);
        }
        return _result;
    }

    @Override
    public TElXMLReference createReference() {
        // The base reference already carries the C14N transform at the end. When either list is
        // non-empty, a relationship transform goes in front of it, so filtering runs before
        // canonicalization.
        TElXMLReference _result = super.createReference();
        // patch transform chain
        if ((getSourceIdCount() != 0) || (getSourceTypeCount() != 0)) {
            TElOfficeOpenXMLRelationshipTransform tr = new TElOfficeOpenXMLRelationshipTransform();
            _result.getTransformChain().insert(0, tr);
            // copy facets to transform
            for (int I = 0, stop = getSourceIdCount() - 1; I <= stop; I++)
                tr.addSourceId(this.getSourceId(I));
            for (int I = 0, stop = getSourceTypeCount() - 1; I <= stop; I++)
                tr.addSourceType(this.getSourceType(I));
        }

        return _result;
    }

    /**
     * Index bounds are left to TElStringList.removeAt.
     */
    public final void deleteSourceId(int AIndex) {
        if (FHandler instanceof TElOfficeCustomSignatureHandler) {
            if ((FHandler.getIsCalculated()))
                throw new EElOfficeSecurityError(733464, ("Cannot modify signature properties (signature already calculated)"));
        }
        this.FSourceIds.removeAt(AIndex);
    }

    public final void deleteSourceType(int AIndex) {
        if (FHandler instanceof TElOfficeCustomSignatureHandler) {
            if ((FHandler.getIsCalculated()))
                throw new EElOfficeSecurityError(733464, ("Cannot modify signature properties (signature already calculated)"));
        }
        this.FSourceTypes.removeAt(AIndex);
    }

    public String getPartURI() {
        return this.FPartURI;
    }

    public final String getSourceId(int AIndex) {
        return this.FSourceIds.getString(AIndex);
    }

    public final int getSourceIdCount() {
        return this.FSourceIds.getCount();
    }

    public final String getSourceType(int AIndex) {
        return this.FSourceTypes.getString(AIndex);
    }

    public final int getSourceTypeCount() {
        return this.FSourceTypes.getCount();
    }

    /**
     * Exact match through indexOf; no lock check, since nothing changes.
     */
    public final boolean hasSourceId(final String AValue) {
        boolean _result = this.FSourceIds.indexOf(AValue) >= 0;
        return _result;
    }

    public final boolean hasSourceType(final String AValue) {
        boolean _result = this.FSourceTypes.indexOf(AValue) >= 0;
        return _result;
    }

    @Override
    public void setCanonicalizationMethod(short Value) {
        if (FHandler instanceof TElOfficeCustomSignatureHandler) {
            if ((FHandler.getIsCalculated()))
                throw new EElOfficeSecurityError(733464, ("Cannot modify signature properties (signature already calculated)"));
        }
        // relationship parts always need a canonicalization transform, so 0 is rejected
        if ((Value != 1) && (Value != 2))
            throw new EElOfficeSecurityError(733482, ("Unsupported canonicalization method"));

        this.FCanonicalizationMethod = Value;
    }


    static
            {
                fpc_init_typed_consts_helper();
            }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * An empty or null part URI is reported as a missing package part, named by this relationships
     * part's URI.
     */
    @Override
    public void calculateDigest(TElXMLReference Reference) {
        if (this.FHandler == null)
            throw new EElOfficeSecurityError(733487, ("The signed part is not attached to a signature handler"));

        if ((getPartURI() == null) || (getPartURI().length() == 0))
            throw new EElOfficeSecurityError(733488, ("Package part not found (%s)"), getURI());

        TElXMLCustomElement MSSignature = null;
        TElOfficePackagePart MSPart = null;
        // "/" stands for the package-level relationships
        if (!getPartURI().equals("/")) {
            // A part missing from the package leaves MSSignature null, which triggers the error
            // below.
            MSPart = FHandler.getPackage().getPart(getPartURI());
            if (MSPart == null)
                MSSignature = null;
            else
                MSSignature = (TElXMLCustomElement) MSPart.getRelationships();
        } else {
            MSSignature = (TElXMLCustomElement) FHandler.getPackage().getRelationships();
        }
        if (MSSignature == null)
            throw new EElOfficeSecurityError(733488, ("Package part not found (%s)"), getURI());
        // Without a leading relationship transform, the raw relationships stream is digested.
        // MSPart being null selects the package-level stream, and the finally block closes
        // whichever stream was opened after detaching it from the reference.
        if ((Reference.getTransformChain().getCount() == 0) || !(Reference.getTransformChain().getTransform(0) instanceof TElOfficeOpenXMLRelationshipTransform)) {
            if (MSPart == null)
                Reference.setURIStream(FHandler.getPackage().getPackageRelationshipsStream());
            else
                Reference.setURIStream(MSPart.getRelationshipsStream());

            try {
                Reference.updateDigestValue(FHandler.getCryptoProviderManager(),null);
                FDigestValue = Reference.getDigestValue();
            } finally {
                Reference.setURIStream(null);
                if (MSPart == null)
                    FHandler.getPackage().closePackageRelationshipsStream();
                else
                    MSPart.closeRelationshipsStream();
            }
        } else {
            // With a relationship transform, the relationships are serialized into a fresh DOM
            // document whose root element becomes the reference input. Detaching the node happens
            // before the document is freed.
            TElXMLDOMDocument sigDoc = new TElXMLDOMDocument();
            try {
                sigDoc.appendChild(MSSignature.saveToXML(sigDoc));

                Reference.setURINode(sigDoc.getDocumentElement());
                try {
                    Reference.updateDigestValue(FHandler.getCryptoProviderManager(),null);
                    FDigestValue = Reference.getDigestValue();
                } finally {
                    Reference.setURINode(null);
                }
            } finally {
                Object[] sigDocRef = {sigDoc};
                SBUtils.freeAndNil(sigDocRef);
                sigDoc = (TElXMLDOMDocument) sigDocRef[0];
            }
        }
    }

    @Override
    public void loadFromReference(TElXMLReference Reference, final String AURI, final String AContentType) {
        // The base call loads the URI, digest and canonicalization and keeps the reference. The
        // lists are cleared so that a reload does not accumulate entries.
        super.loadFromReference(Reference, AURI, AContentType);
        this.FSourceIds.clear();
        this.FSourceTypes.clear();
        this.FPartURI = "";
        // determine part URI from relationship part URI
        if (SBOfficeXMLCore.getPartURIExtension(AURI).equals("rels")) {
            String tmp_URI = SBOfficeXMLCore.getPartURIPath(AURI);
            if (SBOfficeXMLCore.getPartURIName(tmp_URI).equals("_rels"))
                this.FPartURI = SBOfficeXMLCore.normalizePartURI(SBOfficeXMLCore.getPartURIPath(tmp_URI) + "/" + SBOfficeXMLCore.removePartURIExtension(SBOfficeXMLCore.getPartURIName(AURI)
                ));
        }

        // now assign value of extra properties
        // we assume the 1st transform
        if ((Reference.getTransformChain().getCount() > 0) && Reference.getTransformChain().getTransform(0) instanceof TElOfficeOpenXMLRelationshipTransform) {
            // Only the first transform is read. Entries go straight into the lists, bypassing the
            // add methods' duplicate and empty checks and the calculated lock.
            TElOfficeOpenXMLRelationshipTransform tr = (TElOfficeOpenXMLRelationshipTransform) Reference.getTransformChain().getTransform(0);
            // copy facets from transform
            for (int I = 0, stop = tr.getSourceIdCount() - 1; I <= stop; I++)
                this.FSourceIds.add(tr.getSourceId(I));
            for (int I = 0, stop = tr.getSourceTypeCount() - 1; I <= stop; I++)
                this.FSourceTypes.add(tr.getSourceType(I));
        }
    }

    @Override
    public TSBOfficeOpenXMLPartValidationStatus validate() {
        // Unlike calculateDigest, a missing or empty part URI gives a status instead of an
        // exception, and no content type check is made. The digest work uses FReference, so
        // loadFromReference must have run first.
        TSBOfficeOpenXMLPartValidationStatus _result = TSBOfficeOpenXMLPartValidationStatus.pvsUnknown;

        // as a 1st step, we check package structure
        if (FHandler == null)
            throw new EElOfficeSecurityError(733487, ("The signed part is not attached to a signature handler"));

        TElXMLCustomElement MSSignature = null;
        TElOfficePackagePart MSPart = null;
        if ((getPartURI() == null) || (getPartURI().length() == 0))
            _result = TSBOfficeOpenXMLPartValidationStatus.pvsPartIsMissing;
        else {
            if (!getPartURI().equals("/")) {
                MSPart = FHandler.getPackage().getPart(getPartURI());
                if (MSPart == null)
                    MSSignature = null;
                else
                    MSSignature = (TElXMLCustomElement) MSPart.getRelationships();
            } else
                MSSignature = (TElXMLCustomElement) FHandler.getPackage().getRelationships();
        }
        // This covers both an unknown part URI and a part absent from the package.
        if (MSSignature == null)
            _result = TSBOfficeOpenXMLPartValidationStatus.pvsPartIsMissing;
        else {
            // now, validate the part hash. We use information provided in reference
            if ((FReference.getTransformChain().getCount() == 0) || !(FReference.getTransformChain().getTransform(0) instanceof TElOfficeOpenXMLRelationshipTransform)) {
                // Same stream selection and cleanup order as in calculateDigest, but the computed
                // digest is compared with the stored one instead of replacing it.
                if (MSPart == null)
                    FReference.setURIStream(FHandler.getPackage().getPackageRelationshipsStream());
                else
                    FReference.setURIStream(MSPart.getRelationshipsStream());

                try {
                    FReference.updateDigestValue(FHandler.getCryptoProviderManager(),null);

                    if (SBBufferUtils.compareMem(this.FDigestValue, FReference.getDigestValue()))
                        _result = TSBOfficeOpenXMLPartValidationStatus.pvsValid;
                    else
                        _result = TSBOfficeOpenXMLPartValidationStatus.pvsInvalidDigest;

                } finally {
                    FReference.setURIStream(null);
                    if (MSPart == null)
                        FHandler.getPackage().closePackageRelationshipsStream();
                    else
                        MSPart.closeRelationshipsStream();
                }
            } else {
                // The relationships are serialized into a temporary document exactly as in
                // calculateDigest, so both methods digest the same input.
                TElXMLDOMDocument sigDoc = new TElXMLDOMDocument();
                try {
                    sigDoc.appendChild(MSSignature.saveToXML(sigDoc));

                    FReference.setURINode(sigDoc.getDocumentElement());
                    try {
                        FReference.updateDigestValue(FHandler.getCryptoProviderManager(),null);

                        if (SBBufferUtils.compareMem(this.FDigestValue, FReference.getDigestValue()))
                            _result = TSBOfficeOpenXMLPartValidationStatus.pvsValid;
                        else
                            _result = TSBOfficeOpenXMLPartValidationStatus.pvsInvalidDigest;
                    } finally {
                        FReference.setURINode(null);
                    }
                } finally {
                    Object[] sigDocRef = {sigDoc};
                    SBUtils.freeAndNil(sigDocRef);
                    sigDoc = (TElXMLDOMDocument) sigDocRef[0];
                }
            }
        }
        // The status is stored on the part as well as returned, and getValidationStatus reads it
        // later.
        FValidationStatus = _result;
        return _result;
    }
}
