/*
 * Signs data as S/MIME by delegating each call to a fresh, temporary TElMessageSigner. Both sign
 * overloads build that helper and pass it through updateSigner, which copies this object's
 * settings and attributes onto it and adds S/MIME defaults. They then return the helper's result
 * code and free it in a finally block. Settings are read at call time, so a change made between
 * calls takes effect on the next sign.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElSMIMEMessageSigner extends TElMessageSigner
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElSMIMEMessageSigner(TSBBaseObject AOwner)
    {
        super(AOwner);
    }

    
    @Override
    public int sign(TElStream input, TElStream output, 
        boolean detached, long length
    )
{
        int result;
        TElMessageSigner FSigner;
        // The helper has no owner and lives only for this call; the finally block frees it even
        // when signing throws.
        FSigner = new TElMessageSigner(null);
        try {
        	updateSigner(FSigner);
            result = FSigner.sign(input
                , output
                , detached
                , length
            );
        } finally {
            {Object[] __temp = {FSigner}; SBUtils.freeAndNil(__temp); FSigner = (TElMessageSigner)__temp[0];}
        }
        return result;
    }

    @Override
public int sign(byte[] input, byte[] output, 
        TSBInteger length, boolean detached
    ) 
{
        int result;
        TElMessageSigner FSigner;
        // Same sequence as the stream overload, for byte arrays with a length holder.
        FSigner = new TElMessageSigner(null);
        try {
        	updateSigner(FSigner);
            result = FSigner.sign(input
                , output
                , length
                , detached
            );
        } finally {
            {Object[] __temp = {FSigner}; SBUtils.freeAndNil(__temp); FSigner = (TElMessageSigner)__temp[0];}
        }
        return result;
}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSMIMEMessageSigner()
	{
	}

	/**
	 * Called on the helper before it signs; without it the helper would sign with none of this
	 * object's settings or attributes.
	 */
	public final void updateSigner(TElMessageSigner signer) {
	
		signer.setCertStorage(getCertStorage());
		signer.setContentType(getContentType());
		signer.setDigestEncryptionAlgorithm(getDigestEncryptionAlgorithm());
		signer.setExtraSpace(getExtraSpace());
		signer.setHashAlgorithm(getHashAlgorithm());
		signer.setIncludeCertificates(getIncludeCertificates());
		signer.setIncludeChain(getIncludeChain());
		signer.setMacAlgorithm(getMacAlgorithm());
		signer.setRecipientCerts(getRecipientCerts());
		signer.setSignatureType(getSignatureType());
		// Bits 0x01 and 0x10 are forced on, whatever options the caller set; bit 0x20 is decided
		// separately below.
		signer.setSigningOptions((short)(getSigningOptions() | 0x11));
		signer.setTSPClient(getTSPClient());
		signer.setUsePSS(getUsePSS());
		signer.setUseUndefSize(getUseUndefSize());

		// An empty signing time is replaced by the current UTC time, so the year test below works
		// on a set date.
		signer.setSigningTime(!SBDateUtils.isEmptyDateTime(getSigningTime()) ? getSigningTime() : SBDateUtils.dateTimeUtcNow());
		// Option 0x20 is set only for signing times in 2050 or later
		signer.setSigningOptions( (short)(SBDateUtils.dateTimeGetYear(signer.getSigningTime()) >= 2050 ? (signer.getSigningOptions() | 0x20) : (signer.getSigningOptions() & ~0x20)));
    
	    // The checks below look at the signer's authenticated attributes, so these copies must
	    // come first.
	    getAuthenticatedAttributes().copy(signer.getAuthenticatedAttributes());
	    getUnauthenticatedAttributes().copy(signer.getUnauthenticatedAttributes());

		// A content-type attribute is added only when none is present, so one supplied by the
		// caller is kept as is.
		if (signer.getAuthenticatedAttributes().findAttribute(TByteArrayConst.assign_2(SBSMIMESignatures.OID_CONTENT_TYPE)) < 0) {

			byte[] value = SBSMIMESignatures.formatContentType();

			SBSMIMESignatures.addAttribute(signer.getAuthenticatedAttributes(), TByteArrayConst.assign_2(SBSMIMESignatures.OID_CONTENT_TYPE), value);
			{ byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = value; SBUtils.releaseArray(t_); }
		}

		// Same rule for the S/MIME capabilities attribute.
		if (signer.getAuthenticatedAttributes().findAttribute(TByteArrayConst.assign_2(SBSMIMESignatures.OID_SMIME_CAPABILITIES)) < 0) {
			byte[] value = SBSMIMESignatures.formatSMIMECapabilities();

			SBSMIMESignatures.addAttribute(signer.getAuthenticatedAttributes(), TByteArrayConst.assign_2(SBSMIMESignatures.OID_SMIME_CAPABILITIES), value);
			{ byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = value; SBUtils.releaseArray(t_); }
		}
	}
}
