/*
 * Holds the details of one timestamp: its CMS data, hash algorithm name, serial number, time, TSA
 * URI, accuracy and signer identifiers, plus the three stores certInfo, crlInfo and extInfo.
 * setFromTspInfo fills it from a TElClientTSPInfo and finishes with reset. copyFrom copies the
 * scalar and reference fields from another instance.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TSBGeneralName;

public final class TimestampDetails extends CloneableState {

    @Override
    public final CloneableState newInstance() {
        return new TimestampDetails();
    }

    public Object userData;
    public byte[] cmsData;
    public String hashAlgorithm;
    public byte[] serialNumber;
    public Date time;
    public String tsaUri;
    public long accuracyMicros;
    public int version;
    public int state;
    public int level;
    public int index;
    public String policyId;
    public String signerIssuerRdn;
    public byte[] signerSerial;
    public byte[] signerKeyId;
    public boolean complete;
    public int sequence;
    public String subject;
    public String issuer;
    public int[] bounds;
    public int[] offsets;
    public int[] counts;

    /**
     * Created once in the constructor and never replaced. reset empties them by calling onClear
     * and then clearElements.
     */
    public final ChainStore certInfo;
    public final CrlStore crlInfo;
    public final OcspStore extInfo;

    /**
     * Restores policyId, version 3, state 0, index 1 and complete false, and empties the three
     * stores. Level, sequence and the imported timestamp values are not touched.
     */
    public final void reset() {
        policyId = "";
        version = 3;
        state = 0;
        index = 1;
        complete = false;
        certInfo.onClear();
        certInfo.clearElements();
        crlInfo.onClear();
        crlInfo.clearElements();
        extInfo.onClear();
        extInfo.clearElements();
    }

    /**
     * Copies field by field from another TimestampDetails. Arrays and the Date are assigned by
     * reference, so both instances share them. userData, the three int arrays and the stores are
     * not copied.
     */
    @Override
    public final void copyFrom(CloneableState source) {
        if (!(source instanceof TimestampDetails)) {
            ValueUtils.throwInvalidObjectType();
        }

        this.cmsData = ((TimestampDetails) source).cmsData;
        this.hashAlgorithm = ((TimestampDetails) source).hashAlgorithm;
        this.serialNumber = ((TimestampDetails) source).serialNumber;
        this.time = ((TimestampDetails) source).time;
        this.tsaUri = ((TimestampDetails) source).tsaUri;
        this.accuracyMicros = ((TimestampDetails) source).accuracyMicros;
        this.state = ((TimestampDetails) source).state;
        this.version = ((TimestampDetails) source).version;
        this.level = ((TimestampDetails) source).level;
        this.index = ((TimestampDetails) source).index;
        this.policyId = ((TimestampDetails) source).policyId;
        this.signerIssuerRdn = ((TimestampDetails) source).signerIssuerRdn;
        this.signerSerial = ((TimestampDetails) source).signerSerial;
        this.signerKeyId = ((TimestampDetails) source).signerKeyId;
        this.complete = ((TimestampDetails) source).complete;
        this.sequence = ((TimestampDetails) source).sequence;
        this.subject = ((TimestampDetails) source).subject;
        this.issuer = ((TimestampDetails) source).issuer;
    }

    /**
     * A null tspInfo leaves every field unchanged.
     */
    public final void setFromTspInfo(TElClientTSPInfo tspInfo) {
        if (tspInfo != null) {
            cmsData = tspInfo.getCMS();
            hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(tspInfo.getHashAlgorithm());
            serialNumber = tspInfo.getSerialNumber();
            time = tspInfo.getTime();

            // tsaUri is filled only when the TSA name is present, non-empty and of URI type;
            // otherwise it is "".
            if (tspInfo.getTSANameSet() && !tspInfo.getTSAName().getIsEmpty() && tspInfo.getTSAName().getNameType() == TSBGeneralName.gnUniformResourceIdentifier) {
                tsaUri = tspInfo.getTSAName().getUniformResourceIdentifier();
            } else {
                tsaUri = "";
            }

            if (tspInfo.getAccuracySet()) {
                // Accuracy is folded into microseconds. For example, 1 s, 500 ms and 20 µs give
                // 1,000,000 + 500,000 + 20 = 1,500,020.
                accuracyMicros = tspInfo.getAccuracySec() * 1000000 + tspInfo.getAccuracyMilli() * 1000 + tspInfo.getAccuracyMicro();
            } else {
                accuracyMicros = 0;
            }

            signerIssuerRdn = tspInfo.getSignerIssuerRDN();
            signerSerial = tspInfo.getSignerSerialNumber();
            signerKeyId = tspInfo.getSignerSubjectKeyIdentifier();
            subject = "";
            issuer = "";
            // Subject, issuer and sequence go back to their start values, "" and -1.
            sequence = -1;
            bounds = ValueUtils.resizeInts(bounds, 0);
            offsets = ValueUtils.resizeInts(offsets, 0);
            counts = ValueUtils.resizeInts(counts, 0);
            // reset runs last, so policyId, version, state, index and complete end at their
            // defaults, and the three stores are emptied after every import.
            this.reset();
        }
    }

    /**
     * Initializes a new instance of the TimestampDetails class.
     *
     */
    public TimestampDetails() {
        super();
        userData = null;
        // Start state uses empty byte arrays and strings, ValueUtils.zeroDate for the time,
        // version 3, index 1 and sequence -1. These are the values that reset and setFromTspInfo
        // return to.
        cmsData = ValueUtils.emptyBytes();
        hashAlgorithm = "";
        serialNumber = ValueUtils.emptyBytes();
        time = ValueUtils.zeroDate();
        tsaUri = "";
        accuracyMicros = 0;
        version = 3;
        state = 0;
        level = 0;
        index = 1;
        policyId = "";
        signerIssuerRdn = "";
        signerSerial = ValueUtils.emptyBytes();
        signerKeyId = ValueUtils.emptyBytes();
        complete = false;
        sequence = -1;
        subject = "";
        issuer = "";
        bounds = ValueUtils.resizeInts(bounds, 0);
        offsets = ValueUtils.resizeInts(offsets, 0);
        counts = ValueUtils.resizeInts(counts, 0);

        certInfo = new ChainStore();
        crlInfo = new CrlStore();
        extInfo = new OcspStore();
    }
}
