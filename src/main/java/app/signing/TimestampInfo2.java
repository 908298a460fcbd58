package app.signing;

import java.util.Date;

import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TSBGeneralName;

public final class TimestampInfo2 extends CloneableState {

    @Override
    public final CloneableState newInstance() {
        return new TimestampInfo2();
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

    public final ChainStore certInfo;
    public final CrlStore crlInfo;
    public final OcspStore extInfo;

    /**
     * Clears policy, version, state, index, completion and the three stores. Level, sequence and
     * the fields set from the token are kept.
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

    @Override
    public final void copyFrom(CloneableState source) {
        if (!(source instanceof TimestampInfo2)) {
            ValueUtils.throwInvalidObjectType();
        }

        // This is a shallow copy: arrays and the Date are shared with the source. userData, the
        // three int arrays and the stores are not copied.
        this.cmsData = ((TimestampInfo2) source).cmsData;
        this.hashAlgorithm = ((TimestampInfo2) source).hashAlgorithm;
        this.serialNumber = ((TimestampInfo2) source).serialNumber;
        this.time = ((TimestampInfo2) source).time;
        this.tsaUri = ((TimestampInfo2) source).tsaUri;
        this.accuracyMicros = ((TimestampInfo2) source).accuracyMicros;
        this.state = ((TimestampInfo2) source).state;
        this.version = ((TimestampInfo2) source).version;
        this.level = ((TimestampInfo2) source).level;
        this.index = ((TimestampInfo2) source).index;
        this.policyId = ((TimestampInfo2) source).policyId;
        this.signerIssuerRdn = ((TimestampInfo2) source).signerIssuerRdn;
        this.signerSerial = ((TimestampInfo2) source).signerSerial;
        this.signerKeyId = ((TimestampInfo2) source).signerKeyId;
        this.complete = ((TimestampInfo2) source).complete;
        this.sequence = ((TimestampInfo2) source).sequence;
        this.subject = ((TimestampInfo2) source).subject;
        this.issuer = ((TimestampInfo2) source).issuer;
    }

    /**
     * A null argument leaves every field unchanged.
     */
    public final void setFromTspInfo(TElClientTSPInfo tspInfo) {
        if (tspInfo != null) {
            cmsData = tspInfo.getCMS();
            hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(tspInfo.getHashAlgorithm());
            serialNumber = tspInfo.getSerialNumber();
            time = tspInfo.getTime();

            // Only a non-empty TSA name of URI type is kept. Any other name form yields an empty
            // string.
            if (tspInfo.getTSANameSet() && !tspInfo.getTSAName().getIsEmpty() && tspInfo.getTSAName().getNameType() == TSBGeneralName.gnUniformResourceIdentifier) {
                tsaUri = tspInfo.getTSAName().getUniformResourceIdentifier();
            } else {
                tsaUri = "";
            }

            if (tspInfo.getAccuracySet()) {
                // All three parts are combined into microseconds. For example, 1 s, 250 ms and 7
                // µs give 1,250,007.
                accuracyMicros = tspInfo.getAccuracySec() * 1000000 + tspInfo.getAccuracyMilli() * 1000 + tspInfo.getAccuracyMicro();
            } else {
                accuracyMicros = 0;
            }

            signerIssuerRdn = tspInfo.getSignerIssuerRDN();
            signerSerial = tspInfo.getSignerSerialNumber();
            signerKeyId = tspInfo.getSignerSubjectKeyIdentifier();
            subject = "";
            issuer = "";
            sequence = -1;
            bounds = ValueUtils.resizeInts(bounds, 0);
            offsets = ValueUtils.resizeInts(offsets, 0);
            counts = ValueUtils.resizeInts(counts, 0);
            // This runs last, so after a successful load the policy, version, state, index,
            // completion and stores are always back at their defaults.
            this.reset();
        }
    }

    /**
     * Initializes a new instance of the TimestampInfo2 class.
     *
     */
    public TimestampInfo2() {
        super();
        userData = null;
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
