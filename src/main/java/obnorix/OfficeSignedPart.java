/*
 * Wraps one OfficeSignedPartData record and reports it as a signed part's properties.
 * getHashAlgorithm turns the record's numeric level into a name through
 * SBXMLSec.digestMethodToHashAlgorithm and CryptoMappings.hashAlgorithmNameFromId. clone copies
 * the record so the copy stands alone.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.CryptoMappings;
import app.signing.OfficeSignedPartData;

import obnorix.XML.Security.SBXMLSec;

/**
 * Read-only view over an OfficeSignedPartData record. No setters exist, and each getter reads one record
 * field.
 */
public class OfficeSignedPart implements Cloneable {

    /**
     * Validation codes 0 to 5, equal to the svt constants of OfficeSignature.
     */
    public static final int svtCorrupted = 2;
    public static final int svtFailure = 4;
    public static final int svtReferenceCorrupted = 5;
    public static final int svtSignerNotFound = 3;
    public static final int svtUnknown = 1;
    public static final int svtValid = 0;

    @Override
    public Object clone() {
        OfficeSignedPartData source = record;
        CloneableState copy = source.newInstance();
        copy.assign(source);
        return new OfficeSignedPart((OfficeSignedPartData) copy);
    }

    private OfficeSignedPartData record = null;

    public String getContentType() {
        return record.tag;
    }

    /**
     * The level is cast to short first, so a value beyond the short range wraps; for example,
     * 65537 becomes 1 before the lookup.
     */
    public String getHashAlgorithm() {
        return CryptoMappings.hashAlgorithmNameFromId(SBXMLSec.digestMethodToHashAlgorithm((short) record.level));
    }

    public boolean getIsRelationshipPart() {
        return record.enabled;
    }

    public String getPath() {
        return record.label;
    }

    public int getValidationResult() {
        return record.version;
    }



    public OfficeSignedPart() {
        record = new OfficeSignedPartData();
    }

    /**
     * Shares the given record without copying it.
     */
    public OfficeSignedPart(OfficeSignedPartData _record) {
        record = _record;
    }

    public OfficeSignedPartData getRecord() {
        return record;
    }
}
