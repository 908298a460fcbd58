package obnorix.PKI;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;

/**
 * Wraps one CMS signer info (a TElPKCS7Signer) together with the CMS attribute values and
 * validation state that belong to it. One constructor builds it from an existing signer and the
 * other parses an encoded signer info.
 */
public class TElCMSSignature extends DestructibleObject 
{
	protected TSBCMSCertificateNeededEvent FOnCertificateNeeded;

    protected TElPKCS7Signer FPKCS7Signer;
	protected boolean FDestroyPKCS7Signer;
	protected DestructibleObject FSubject;
	protected TSBCMSSignatureState FState;
	protected int  FPublicKeyAlgorithm;

	protected Date    FSigningTime;
	protected byte[]   FContentType;

	protected TElCMSSignaturePolicy FSignaturePolicy;
	protected TElCMSSigningCertificate FSigningCertificate;
	protected TElCMSContentHints FContentHints;
	protected byte[]  FContentIdentifier;
	protected TElCMSContentReference FContentReference;
	protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
	protected TElCMSSignerLocation FSignerLocation;
	protected TElCMSCertificateRefs FCertificateRefs;
	protected TElCustomCertStorage FCertificateValues;
	protected TElCMSRevocationRefs FRevocationRefs;

	protected ArrayList FCountersignatures;	
	protected ArrayList FTimestamps;
	protected ArrayList FContentTimestamps;
	protected ArrayList FValidationTimestamps;
	protected TElPKCS7Attributes FCustomSignedAttributes;
	protected TElPKCS7Attributes FCustomUnsignedAttributes;
	protected TElCMSRevocationValues FRevocationValues;
	protected TElCMSSignerAttributes FSignerAttributes;
	protected TElCMSSignaturePolicyStore FSignaturePolicyStore;

	protected byte[] FMessageDigest;
	protected String FMimeType;

	protected boolean FUsePSS;
	protected boolean FUseCachedDigests;
	protected boolean FAuthenticodeMode;
	protected boolean FLiberalMode;
	protected boolean FPreserveUnsignedAttributes;
	protected int FFingerprintAlgorithm;
	protected int FSigningOptions;

	protected TElCustomCertStorage FInternalCertStorage;
	protected TElCustomCertStorage FInternalTrustedCertStorage;

	protected TSBCMSAdvancedSignatureValidity FLastValidationResult;

	protected TElCustomCertStorage FValCertificates;
	protected TElMemoryCRLStorage FValCRLs;
	protected ArrayList FValOCSPs;
	protected TSBCertificateValidity FValLastValidity;
	protected int FValLastReason;
	protected String FValLastLog;

	/**
	 * The signer is copied into a new instance owned by this object (FDestroyPKCS7Signer is true).
	 * Later changes here do not touch the caller's signer.
	 */
	public TElCMSSignature(DestructibleObject subject, TElPKCS7Signer signer)
	{
		super();

		this.FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
		FPKCS7Signer = new TElPKCS7Signer();
		FPKCS7Signer.assign(signer);
		FSubject = subject;
		FDestroyPKCS7Signer = true;
		FState = TSBCMSSignatureState.cssSigned;
		// This placeholder is replaced below by the algorithm looked up from the signer's digest
		// encryption OID.
		FPublicKeyAlgorithm = 32767;
	    FSigningTime = SBDateUtils.dateTimeFromOADate(0);
		FContentType = SBUtils.emptyArray();

		FSignaturePolicy = new TElCMSSignaturePolicy();
		FSigningCertificate = new TElCMSSigningCertificate();
		FContentHints = new TElCMSContentHints();
		FContentIdentifier = SBUtils.emptyArray();
		FContentReference = new TElCMSContentReference();
		FCommitmentTypeIndication = new TElCMSCommitmentTypeIndication();
		FSignerLocation = new TElCMSSignerLocation();
		FCertificateRefs = new TElCMSCertificateRefs();
		FCertificateValues = new TElMemoryCertStorage(null);
		FRevocationRefs = new TElCMSRevocationRefs();

		FCountersignatures = new ArrayList();
		FTimestamps = new ArrayList();
		FContentTimestamps = new ArrayList();
		FValidationTimestamps = new ArrayList();
		FCustomSignedAttributes = new TElPKCS7Attributes();
		FCustomUnsignedAttributes = new TElPKCS7Attributes();
		FRevocationValues = new TElCMSRevocationValues();
		FSignerAttributes = new TElCMSSignerAttributes();
		FSignaturePolicyStore = new TElCMSSignaturePolicyStore();
		FMessageDigest = SBUtils.emptyArray();
		FUsePSS = false;
		FUseCachedDigests = false;
		FAuthenticodeMode = false;
        FLiberalMode = true;
		FPreserveUnsignedAttributes = false;

		FFingerprintAlgorithm = 28932;
		FMimeType = "";
		FInternalCertStorage = null;
		FInternalTrustedCertStorage = null;

		FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;

		// These are the default signing options. addContentType reads csoInsertContentType from
		// this mask.
		FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests |
			SBCMS.csoInsertContentType | SBCMS.csoIncludeCertToMessage |
			SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings |
			SBCMS.csoUseATSHashIndexV3 | SBCMS.csoAnnexKArchiveTimestampV2Mode;

		FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());
		FValCertificates = new TElMemoryCertStorage();
		FValCRLs = new TElMemoryCRLStorage();
		FValOCSPs = new ArrayList();
		FValLastValidity = TSBCertificateValidity.cvOk;
		FValLastReason = 0;
        FValLastLog = "";

		// Runs last, because it relies on every field above being initialised.
		adjustSignerInfo();
	}	

	/**
	 * The single-element array serves as an in/out parameter. The caller's state is copied in,
	 * then the updated state is written back.
	 */
	public final void initiateAsyncSign(TElX509Certificate certificate, TElCustomCertStorage storage, TElDCAsyncState[] state)
	{
       byte[] e = SBUtils.emptyArray();
       TElDCAsyncState[] tempState = new TElDCAsyncState[1];
       tempState[0] = state[0];
       this.initiateAsyncSignPKCS1(certificate, storage, null, e, tempState);
       state[0] = tempState[0];
    }	

    /**
     * Maps the basic result to FLastValidationResult by ordinal. An ordinal outside 0 to 3 leaves
     * the previous value unchanged.
     */
    public final TSBCMSSignatureValidity validate()
    {
        TSBCMSSignatureValidity result = TSBCMSSignatureValidity.csvValid;

        // enforce the tick counter initialization if needed
        if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0L)
           SBCMS.tickCounter();

        result = internalValidate(this.FOnCertificateNeeded);

        switch (result.fpcOrdinal())
        {
            case 0:
              FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvValid;
              break;
            case 1:
              FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
              break;
            case 2:
              FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
              break;
            case 3:
              FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvFailure;
              break;
        }

        return result;
    }

	/**
	 * The buffer must hold exactly one top-level SEQUENCE (tag 0x30). Otherwise error 9226 is
	 * thrown. If the signer info inside fails to parse, error 9227 is thrown carrying the nonzero
	 * code returned by processSignerInfo.
	 */
	public TElCMSSignature(DestructibleObject subject, byte[] buffer)
	{
		super();

		FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
		FSigningTime = SBDateUtils.dateTimeFromOADate(0);
		FContentType = SBUtils.emptyArray();
		FSignaturePolicy = new TElCMSSignaturePolicy();
		FSigningCertificate = new TElCMSSigningCertificate();
		FContentHints = new TElCMSContentHints();
		FContentIdentifier = SBUtils.emptyArray();
		FContentReference = new TElCMSContentReference();
		FCommitmentTypeIndication = new TElCMSCommitmentTypeIndication();
		FSignerLocation = new TElCMSSignerLocation();
		FCertificateRefs = new TElCMSCertificateRefs();
		FCertificateValues = new TElMemoryCertStorage(null);
		FRevocationRefs = new TElCMSRevocationRefs();

		FCountersignatures = new ArrayList();
		FTimestamps = new ArrayList();
		FContentTimestamps = new ArrayList();
		FValidationTimestamps = new ArrayList();
		FCustomSignedAttributes = new TElPKCS7Attributes();
		FCustomUnsignedAttributes = new TElPKCS7Attributes();
		FRevocationValues = new TElCMSRevocationValues();
		FSignerAttributes = new TElCMSSignerAttributes();
		FSignaturePolicyStore = new TElCMSSignaturePolicyStore();
		FMessageDigest = SBUtils.emptyArray();
		FMimeType = "";
		FUsePSS = false;
		FUseCachedDigests = false;
		FAuthenticodeMode = false;
	    FLiberalMode = true;
		FPreserveUnsignedAttributes = false;
		// The signer stays null until the buffer has been parsed successfully.
		FPKCS7Signer = null;
		FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
		FFingerprintAlgorithm = 28932;

		FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;

		FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests |
			SBCMS.csoInsertContentType | SBCMS.csoIncludeCertToMessage |
			SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings |
			SBCMS.csoUseATSHashIndexV3 | SBCMS.csoAnnexKArchiveTimestampV2Mode;

		boolean success = true; 
		// -1 marks a buffer that is not a single SEQUENCE
		int decodeError = -1;
        TElASN1ConstrainedTag tag  = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!tag.loadFromBuffer(buffer) || (tag.getCount() != 1) || (!tag.getField(0).checkType((byte)(0x30), true)))
				success = false;
			else 
			{
				FPKCS7Signer = new TElPKCS7Signer();
				decodeError = SBPKCS7.processSignerInfo(tag.getField(0), FPKCS7Signer);
				if (decodeError != 0)
					success = false;
			}
		}
		finally
		{
		   // The tag is freed whether or not loading succeeded.
		   SBUtils.freeAndNil(new Object[] { tag });
		}

		if (!success)
		{
			// freeAndNil clears the reference through the array, so the cleared value is copied
			// back into the field before the exception is thrown.
			Object[] __tempObject0 = { FPKCS7Signer };
			SBUtils.freeAndNil(__tempObject0);
			FPKCS7Signer = (TElPKCS7Signer)__tempObject0[0];
			// decodeError keeps -1 only when the structure check failed. Any other value came from
			// processSignerInfo.
			if (decodeError != -1)
				throw new EElCMSError(9227, decodeError, "Invalid countersignature");
			else
				throw new EElCMSError(9226, decodeError, "Invalid countersignature");
		}

		// Ownership, state and algorithm are set only after a successful parse.
		FDestroyPKCS7Signer = true;
		FState = TSBCMSSignatureState.cssSigned;
		FSubject = subject;
		FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());

		FValCertificates = new TElMemoryCertStorage();
		FValCRLs = new TElMemoryCRLStorage();
		FValOCSPs = new ArrayList();
		FValLastValidity = TSBCertificateValidity.cvOk;
		FValLastReason = 0;
        FValLastLog = "";

        adjustSignerInfo();
	}
	
	/**
	 * Ordinal 0 selects PKCS#1 signing and ordinal 1 selects PKCS#7 signing. Any other method
	 * throws.
	 */
	public final void initiateAsyncSign(TSBDCAsyncSignMethod method, TElDCAsyncState[] state)
	{
        byte[] e = SBUtils.emptyArray();
		switch (method.fpcOrdinal())
		{
			case 0:
              {
                TElDCAsyncState[] tempState = new TElDCAsyncState[1];
                tempState[0] = state[0];
                this.initiateAsyncSignPKCS1(null, null, null, e, tempState);
                state[0] = tempState[0];
              }
              break;
			case 1:
              {
                TElDCAsyncState[] tempState2 = new TElDCAsyncState[1];
                tempState2[0] = state[0];
                this.initiateAsyncSignPKCS7(null, e, tempState2);
                state[0] = tempState2[0];
              }
              break;
			default:
              throw new EElCMSError("Unsupported async signing method");
		}			
	}

	public final void initiateAsyncSign(TElDCParameters parameters, TSBDCAsyncSignMethod method, byte[] signedData, TElDCAsyncState[] state)
	{
        TElDCAsyncState[] tempState = new TElDCAsyncState[1];
        tempState[0] = state[0];
        this.initiateAsyncSign(null, null, parameters, method, signedData, tempState);
        state[0] = tempState[0];
    }	
		
	public final void initiateAsyncSign(TElDCParameters parameters, TElDCAsyncState[] state)
	{
        TElDCAsyncState[] tempState = new TElDCAsyncState[1];
        tempState[0] = state[0];
        this.initiateAsyncSign(null, null, parameters, tempState);
        state[0] = tempState[0];
    }	
		
	public final void initiateAsyncSign(TElDCAsyncState[] state)
	{
		TElDCAsyncState[] tempState = new TElDCAsyncState[1];
        tempState[0] = state[0];
        this.initiateAsyncSign(null, null, tempState);
        state[0] = tempState[0];
    }	

  /**
   * Appends a new authenticated attribute at the old count, so existing attributes keep their
   * positions. vars.OldCount is left holding the index of the new attribute. There is no duplicate
   * check: calling this twice with the same attrId adds two entries.
   */
  public static final void addAttribute(CmsAttributeVars vars, byte[] attrId, byte[] value)
  {
     vars.OldCount = vars.owner.FPKCS7Signer.getAuthenticatedAttributes().getCount();
     vars.owner.FPKCS7Signer.getAuthenticatedAttributes().setCount(vars.OldCount + 1);
     vars.owner.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(vars.OldCount, attrId);
     vars.owner.FPKCS7Signer.getAuthenticatedAttributes().getValue(vars.OldCount).add(value);
  }

  /**
   * Stores every value under a single new attribute. An empty list still adds the attribute, with
   * no values.
   */
  public static final void addAttributes(CmsAttributeVars vars, byte[] attrId, TElByteArrayList values)
  {
     vars.OldCount = vars.owner.FPKCS7Signer.getAuthenticatedAttributes().getCount();
     vars.owner.FPKCS7Signer.getAuthenticatedAttributes().setCount(vars.OldCount + 1);
     vars.owner.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(vars.OldCount, attrId);
     int index;

     int __stop = values.getCount() - 1;
     if (__stop >= (index = 0))
         do
         {
            vars.owner.FPKCS7Signer.getAuthenticatedAttributes().getValue(vars.OldCount).add(values.getItem(index));
         }
         while (!(__stop < ++index));
  }

  /**
   * Adds the content-type attribute only when csoInsertContentType is set. A null or empty
   * FContentType falls back to the PKCS#7 data OID.
   */
  public static final void addContentType(CmsAttributeVars vars)
  {

     if ((vars.owner.getSigningOptions() & SBCMS.csoInsertContentType) == SBCMS.csoInsertContentType)
     {
        byte[] contentTypeOID;
        if ((vars.owner.FContentType != null) && (vars.owner.FContentType.length > 0))
           contentTypeOID = SBASN1.writeOID(vars.owner.FContentType);
        else
           contentTypeOID = SBASN1.writeOID(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));

        addAttribute(vars, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TYPE), contentTypeOID);

     }
  }

  
  /**
   * Returns true only if every certificate, revocation and attribute hash listed in the ATS hash
   * index is found among hashes computed from signedData and signer. Items present in signedData
   * but absent from the index do not cause a failure. Any exception, including a malformed index,
   * yields false.
   */
  public static final boolean checkATSHashIndex(CmsValidationVars vars, TElSignedCMSMessage signedData, TElPKCS7Signer signer, byte[] atsHashIndex)
  {
     boolean result = false;
     try
     {
        TElATSHashIndexProcessor idx  = new TElATSHashIndexProcessor();
        TElByteArrayList hashes = new TElByteArrayList();
        try
        {
           // A null index is loaded with length 0.
           idx.load(atsHashIndex, 0, atsHashIndex != null ? atsHashIndex.length : 0);

           int __stop = signedData.getCertificates().getCount() - 1;
           if (__stop >= 0)
           {
               int i = 0;
               do
               {
                  hashes.add(signedData.getCertificates().getCertificate(i).getCertificateHash(idx.getHashAlgorithm()));
                  i++;
               }
               while (__stop >= i);
           }

           __stop = idx.getCertHashesCount() - 1;
           if (__stop >= 0)
           {
              int i = 0;
              do
              {
                 // An early return still runs the finally block, which frees idx and hashes.
                 if (hashes.indexOf(idx.getCertHash(i)) < 0)
                    return false;
                 i++;
              }
              while (__stop >= i);
           }

           // The list is cleared between categories so that a certificate hash can never satisfy a
           // revocation or attribute entry.
           hashes.clear();

           __stop = signedData.getCRLs().getCount() - 1;
           if (__stop >= 0)
           {
               int i = 0;
               do
               {
                  hashes.add(signedData.getCRLs().getCRL(i).getCRLHash(idx.getHashAlgorithm()));
                  i++;
               }
               while (__stop >= i);
           }

           __stop = signedData.getOCSPResponses().getCount() - 1;
           if (__stop >= 0)
           {
               int i = 0;
               do
               {
                  // Each OCSP response is hashed in both forms, so the index entry may match
                  // either one.
                  hashes.add(signedData.getOCSPResponses().getResponse(i).getOCSPResponseHash(idx.getHashAlgorithm(), false));
                  hashes.add(signedData.getOCSPResponses().getResponse(i).getOCSPResponseHash(idx.getHashAlgorithm(), true));
                  i++;
               }
               while (__stop >= i);
           }

           __stop = idx.getRevInfoHashesCount() - 1;
           if (__stop >= 0)
           {
               int i = 0;
               do
               {
                  if (hashes.indexOf(idx.getRevInfoHash(i)) < 0)
                     return false;
                  i++;
               }
               while (__stop >= i);
           }

           hashes.clear();

           vars.TmpAttrs = new TElPKCS7Attributes();
           try
           {
              // Work on a copy so the signer's unsigned attributes are never modified; the copy is
              // freed in the finally block below.
              signer.getUnauthenticatedAttributes().copy(vars.TmpAttrs);

              // Without V3 each unsigned attribute is hashed as its whole raw sequence. With V3
              // each value is hashed separately. For example, an attribute with three values
              // contributes three hashes.
              if (!vars.ATSHashIndexV3)
              {
                 // Rebuild the raw encodings of the copied attributes so the hashed bytes match
                 // their current contents.
                 vars.TmpAttrs.recalculateRawAttributeSequences();
                 __stop = vars.TmpAttrs.getCount() - 1;
                 if (__stop >= 0)
                 {
                     int i = 0;
                     do
                     {
                        hashes.add(hashBuffer(vars, vars.TmpAttrs.getRawAttributeSequence(i), 0, vars.TmpAttrs.getRawAttributeSequence(i) != null ? vars.TmpAttrs.getRawAttributeSequence(i).length : 0, idx.getHashAlgorithm()));
                        i++;
                     }
                     while (__stop >= i);
                 }
              }
              else
              {
                 __stop = vars.TmpAttrs.getCount() - 1;
                 if (__stop >= 0)
                 {
                     int a = 0;
                     do
                     {
                        int __stop2 = vars.TmpAttrs.getValue(a).getCount() - 1;
                        if (__stop2 >= 0)
                        {
                            int i = 0;
                            do
                            {
                               // OBJECT IDENTIFIER tag (6) and length, then the attribute type and one value
                               byte[] vb = SBBufferUtils.sbConcatArrays(SBASN1Tree.asn1WriteTagAndLength(6, vars.TmpAttrs.getAttribute(a) != null ? vars.TmpAttrs.getAttribute(a).length : 0), vars.TmpAttrs.getAttribute(a), vars.TmpAttrs.getValue(a).getItem(i));
                               hashes.add(hashBuffer(vars, vb, 0, vb != null ? vb.length : 0, idx.getHashAlgorithm()));
                               i++;
                            }
                            while (__stop2 >= i);
                        }
                        a++;
                     }
                     while (__stop >= a);
                 }
              }
           }
           finally
           {
             Object[] __tempObject0 = { vars.TmpAttrs };
             SBUtils.freeAndNil(__tempObject0);
             vars.TmpAttrs = (TElPKCS7Attributes)__tempObject0[0];
           }

           __stop = idx.getAttributeHashesCount() - 1;
           if (__stop >= 0)
           {
              int i = 0;
              do
              {
                 if (hashes.indexOf(idx.getAttributeHash(i)) < 0)
                    return false;
                 i++;
              }
              while (__stop >= i);
           }
           result = true;
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] { idx });
          SBUtils.freeAndNil(new Object[] { hashes });
        }
     }
     catch (java.lang.Throwable __exception0)
     {
       // any failure leaves the index unconfirmed
     }

     return result;
  }
  
}
