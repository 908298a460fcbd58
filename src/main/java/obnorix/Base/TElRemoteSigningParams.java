/*
 * Holds the settings for a remote signature: certificate index, signature type, external hashing
 * flag, DSA Q size and ECDSA curve data. The ECDSA curve id and curve OID are kept in step:
 * setting either one, when it differs from the current value, derives the other through
 * SBECCommon, and setupECDSACurveParameters then refreshes the field size from
 * TElECDomainParameters. The other setters store their values as given, and the signature type
 * starts as rstPKCS1.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElRemoteSigningParams extends DestructibleObject {
    protected int FCertificateIndex = 0;
    protected int FECDSACurve = 0;
    protected byte[] FECDSACurveOID = SBUtils.emptyArray();
    protected int FECDSAFieldBits = 0;
    protected int FDSAQBits = 0;
    protected boolean FExternalHashCalculation = false;
    protected TSBRemoteSignatureType FSignatureType = TSBRemoteSignatureType.rstPKCS1;

    /**
     * Copies fields directly rather than calling the curve setters, so FECDSAFieldBits is taken
     * from the source instead of being recomputed.
     */
    public final void assign(TElRemoteSigningParams ASource) {
        FCertificateIndex = ASource.FCertificateIndex;
        FECDSACurve = ASource.FECDSACurve;
        FECDSACurveOID = SBBufferUtils.cloneArray(ASource.FECDSACurveOID);
        FECDSAFieldBits = ASource.FECDSAFieldBits;
        FDSAQBits = ASource.FDSAQBits;
        FExternalHashCalculation = ASource.FExternalHashCalculation;
        FSignatureType = ASource.FSignatureType;
    }

    public int getCertificateIndex() {
        return FCertificateIndex;
    }

    public int getDSAQBits() {
        return FDSAQBits;
    }

    public int getECDSACurve() {
        return FECDSACurve;
    }

    public byte[] getECDSACurveOID() {
        return FECDSACurveOID;
    }

    public int getECDSAFieldBits() {
        return FECDSAFieldBits;
    }

    public boolean getExternalHashCalculation() {
        return FExternalHashCalculation;
    }

    public TSBRemoteSignatureType getSignatureType() {
        TSBRemoteSignatureType Result = TSBRemoteSignatureType.rstPKCS1;
        Result = FSignatureType;
        return Result;
    }

    public void setCertificateIndex(int Value) {
        FCertificateIndex = Value;
    }

    public void setDSAQBits(int Value) {
        FDSAQBits = Value;
    }

    public final void setECDSACurve(int Value) {
        // Only a changed curve id updates the OID and field bits, so setting the same id keeps a
        // field size set earlier through setECDSAFieldBits.
        if (FECDSACurve != Value) {
            FECDSACurve = Value;
            FECDSACurveOID = SBECCommon.getOIDByCurve(Value);
            setupECDSACurveParameters();
        }
    }

    public final void setECDSACurveOID(byte[] Value) {
        // The OID is compared by content, and the curve id is looked up from the new OID before
        // the field bits are refreshed.
        if (!SBBufferUtils.compareContent(FECDSACurveOID, Value)) {
            FECDSACurveOID = SBBufferUtils.cloneArray(Value);
            FECDSACurve = SBECCommon.getCurveByOID(FECDSACurveOID);
            setupECDSACurveParameters();
        }
    }

    /**
     * A later change of curve id or OID overwrites this value.
     */
    public void setECDSAFieldBits(int Value) {
        FECDSAFieldBits = Value;
    }

    public void setExternalHashCalculation(boolean Value) {
        FExternalHashCalculation = Value;
    }

    public void setSignatureType(TSBRemoteSignatureType Value) {
        FSignatureType = Value;
    }

    public final void setupECDSACurveParameters() {
		// The field bits come from a temporary domain-parameters object set to the current curve
		// id, which is freed in finally.
		TElECDomainParameters DP = new TElECDomainParameters();
    	try {
        	DP.setCurve(FECDSACurve);
    	    FECDSAFieldBits = DP.getFieldBits();
    	}
    	finally {
		    Object[] tempVar = {DP};
		    SBUtils.freeAndNil(tempVar);
		    DP = (TElECDomainParameters)tempVar[0];
    	}
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
    	fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        // The OID array is released through a one-element array, and the field takes back whatever
        // releaseArray left there before the base Destroy runs.
        byte[][] tmpFECDSACurveOID = {FECDSACurveOID};
        SBUtils.releaseArray(tmpFECDSACurveOID);
        FECDSACurveOID = tmpFECDSACurveOID[0];
        super.Destroy();
    }

}
