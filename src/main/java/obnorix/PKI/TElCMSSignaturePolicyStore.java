/*
 * Holds a signature-policy-store CMS property and converts it to and from its DER value. That
 * value is a SEQUENCE of two primitive elements: a document specifier given as an OID or an
 * IA5String URI, then either the policy document as an OCTET STRING or a local URI. Setters update
 * a field and set FRecalculateValue, so getValue builds a fresh encoding and stores it in FValue.
 * While the flag is clear, getValue returns a clone of FValue. setValue resets every field, parses
 * the bytes and clears the flag.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSSignaturePolicyStore extends TElCMSProperty
{
	static
	{
		fpc_init_typed_consts_helper();		
	}
	

	
	public static void fpc_init_typed_consts_helper()
	{
		
		
	}
	
	/**
	 * <p>The policy store type.</p>
	 */
	protected TSBCMSSignaturePolicyStoreType FPolicyStoreType = TSBCMSSignaturePolicyStoreType.pstDocument;
	/**
	 * <p>The policy document specifier URI.</p>
	 */
	protected String FDocSpecURI = "";
	protected String FPolicyLocalURI = "";
	
	/**
	 * When non-empty this takes precedence over FDocSpecURI in getValue, so setting both encodes
	 * only the OID and the URI is lost.
	 */
	protected byte[] FDocSpecOID = SBUtils.emptyArray();
	protected byte[] FEncodedPolicyDocument = SBUtils.emptyArray();
	
	@Override
	public void Destroy()
	{
		// Each field is passed through a one-element array so the release helper can replace the
		// reference, and the result is written back to the field.
		String[] docSpecURIRef = new String[1];
		ArrayHelper.initStringAt(docSpecURIRef, 0);
		docSpecURIRef[0] = FDocSpecURI;
		SBUtils.releaseString(docSpecURIRef);
		FDocSpecURI = docSpecURIRef[0];
		String[] policyLocalURIRef = new String[1];
		ArrayHelper.initStringAt(policyLocalURIRef, 0);
		policyLocalURIRef[0] = FPolicyLocalURI;
		SBUtils.releaseString(policyLocalURIRef);
		FPolicyLocalURI = policyLocalURIRef[0];
		
		byte[][] docSpecOIDRef = new byte[1][];
		ArrayHelper.initBytesAt(docSpecOIDRef, 0);
		docSpecOIDRef[0] = FDocSpecOID;
		SBUtils.releaseArray(docSpecOIDRef);
		FDocSpecOID = docSpecOIDRef[0];
		byte[][] encodedDocumentRef = new byte[1][];
		ArrayHelper.initBytesAt(encodedDocumentRef, 0);
		encodedDocumentRef[0] = FEncodedPolicyDocument;
		SBUtils.releaseArray(encodedDocumentRef);
		FEncodedPolicyDocument = encodedDocumentRef[0];
		
		super.Destroy();
	}
	
	/**
	 * Restores the same defaults that setValue applies before parsing; FValue and
	 * FRecalculateValue are left untouched, so a cached encoding can still be returned afterwards.
	 */
	public final void clear()
	{
		FPolicyStoreType = TSBCMSSignaturePolicyStoreType.pstDocument;
		FDocSpecURI = "";
		FPolicyLocalURI = "";
		FDocSpecOID = SBUtils.emptyArray();
		FEncodedPolicyDocument = SBUtils.emptyArray();
	}
	
	/**
	 * <p>The DER-encoded OID identifying the type of document that
	 * contains the policy.</p>
	 */
	public byte[] getDocSpecOID()
	{
		return FDocSpecOID;
	}
	
	/**
	 * <p>The policy document specifier URI.</p>
	 */
	public String getDocSpecURI()
	{
		return FDocSpecURI;
	}
	
	/**
	 * <p>The DER-encoded policy document.</p>
	 */
	public byte[] getEncodedPolicyDocument()
	{
		return FEncodedPolicyDocument;
	}
	
	@Override
	public byte[] getObjectID()
	{
		return TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNATURE_POLICY_STORE);
	}
	
	public String getPolicyLocalURI()
	{
		return FPolicyLocalURI;
	}
	
	/**
	 * <p>The type of the signature policy store value.</p>
	 */
	public TSBCMSSignaturePolicyStoreType getPolicyStoreType()
	{
		if (false)
			return TSBCMSSignaturePolicyStoreType.pstDocument;
		
		return FPolicyStoreType;
	}
	
	@Override
	public byte[] getValue()
	{
		
		
		byte[] Result = new byte[0];
		
		// A clear flag means FValue already holds the encoding, set either by setValue or by an
		// earlier build here.
		if (FRecalculateValue == false)
			Result = SBBufferUtils.cloneArray(FValue);
		else
		{
			TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
			try
			{
				// 48 is the ASN.1 universal SEQUENCE tag that wraps both elements.
				asn1.setTagId((byte)48);
				TElASN1SimpleTag tmpTag = (TElASN1SimpleTag)asn1.getField(asn1.addField(false));
				// A null or empty OID falls back to the URI as an IA5String (tag 22) in UTF-8; an
				// empty URI still produces a zero-length element, so the sequence always has two
				// fields.
				if ((FDocSpecOID != null) && (FDocSpecOID.length > 0))
				{
					tmpTag.setTagId((byte)6);
					tmpTag.setContent(FDocSpecOID);
				}
				else
				{
					tmpTag.setTagId((byte)22);
					tmpTag.setContent(SBStrUtils.strToUTF8(FDocSpecURI));
				}
				
				tmpTag = (TElASN1SimpleTag)asn1.getField(asn1.addField(false));
				// Ordinal 0 writes the document bytes as an OCTET STRING (tag 4) and any other
				// ordinal writes the local URI, matching setValue, which picks pstDocument only
				// for an OCTET STRING.
				if (FPolicyStoreType.fpcOrdinal() == 0)
				{
					tmpTag.setTagId((byte)4);
					tmpTag.setContent(FEncodedPolicyDocument);
				}
				else
				{
					tmpTag.setTagId((byte)22);
					tmpTag.setContent(SBStrUtils.strToUTF8(FPolicyLocalURI));
				}
				
				// first pass reports the required size, second pass writes into a buffer of that size
				byte[][] bufferRef = new byte[1][];
				ArrayHelper.initBytesAt(bufferRef, 0);
				bufferRef[0] = Result;
				int[] size = new int[1];
				int[] sizeRef = new int[]{ 0 };
				asn1.saveToBuffer(bufferRef, sizeRef);
				Result = bufferRef[0];
				size[0] = sizeRef[0];
				// Sizes the buffer to the length the first pass reported so the second pass has
				// room to write.
				Result = (byte[])ArrayHelper.copyArray(
					Result,
					new byte[size[0]],
					false, true);
				byte[][] resizedRef = new byte[1][];
				ArrayHelper.initBytesAt(resizedRef, 0);
				resizedRef[0] = Result;
				asn1.saveToBuffer(resizedRef, size);
				Result = resizedRef[0];
				Result = (byte[])ArrayHelper.copyArray(
					Result,
					new byte[size[0]],
					false, true);
			}
			finally
			{
				Object[] tagRef = new Object[1];
				tagRef[0] = asn1;
				SBUtils.freeAndNil(tagRef);
				asn1 = (TElASN1ConstrainedTag)tagRef[0];
			}
			
			// The flag is not cleared here, so every later call builds the encoding again until
			// setValue runs.
			FValue = SBBufferUtils.cloneArray(Result);
		}
		
		return Result;
	}
	
	/**
	 * <p>The DER-encoded OID identifying the type of document that
	 * contains the policy.</p>
	 */
	public final void setDocSpecOID(byte[] value)
	{
		// Each setter marks the cached encoding stale so the next getValue rebuilds it from the
		// fields.
		FDocSpecOID = SBBufferUtils.cloneArray(value);
		FRecalculateValue = true;
	}
	
	/**
	 * <p>The policy document specifier URI.</p>
	 */
	public final void setDocSpecURI(String value)
	{
		FDocSpecURI = value;
		FRecalculateValue = true;
	}
	
	/**
	 * <p>The DER-encoded policy document.</p>
	 */
	public final void setEncodedPolicyDocument(byte[] value)
	{
		FEncodedPolicyDocument = SBBufferUtils.cloneArray(value);
		FRecalculateValue = true;
	}
	
	public final void setPolicyLocalURI(String value)
	{
		FPolicyLocalURI = value;
		FRecalculateValue = true;
	}
	
	/**
	 * <p>The type of the signature policy store value.</p>
	 */
	public void setPolicyStoreType(TSBCMSSignaturePolicyStoreType value)
	{
		FPolicyStoreType = value;
		FRecalculateValue = true;
	}
	
	@Override
	public void setValue(byte[] value)
	{
		// Fields are reset first, so unrecognised elements keep their defaults, and a buffer that
		// fails to load leaves everything cleared without raising an error.
		FPolicyStoreType = TSBCMSSignaturePolicyStoreType.pstDocument;
		FDocSpecURI = "";
		FPolicyLocalURI = "";
		
		FDocSpecOID = SBUtils.emptyArray();
		FEncodedPolicyDocument = SBUtils.emptyArray();
		super.setValue(value);
		
		TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (tmpTag.loadFromBuffer(value))
			{
				// The buffer must hold exactly one top-level SEQUENCE, or error 9290 is raised.
				if (((tmpTag.getCount() != 1)) || (!tmpTag.getField(0).checkType((byte)48, true)))
					throw new EElCMSError(9290, 
						"Invalid Signature Policy Store");
				
				TElASN1ConstrainedTag tmp = (TElASN1ConstrainedTag)tmpTag.getField(0);
				// Both elements must be primitive, which is what lets the later casts to
				// TElASN1SimpleTag hold.
				if (((tmp.getCount() != 2)) || (tmp.getField(0).getIsConstrained())
					|| (tmp.getField(1).getIsConstrained()))
					throw new EElCMSError(9290, 
						"Invalid Signature Policy Store");
				
				// An OID fills FDocSpecOID and an IA5String fills FDocSpecURI; any other tag
				// leaves both empty without an error.
				if (!tmp.getField(0).checkType((byte)6, false))
				{
					if (tmp.getField(0).checkType((byte)22, false))
						FDocSpecURI = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)tmp.getField(0)).getContent());
				}
				else
					FDocSpecOID = SBBufferUtils.cloneArray(((TElASN1SimpleTag)tmp.getField(0)).getContent());
				
				// Any tag other than OCTET STRING is read as a UTF-8 local URI, not only an
				// IA5String.
				if (!tmp.getField(1).checkType((byte)4, false))
				{
					FPolicyStoreType = TSBCMSSignaturePolicyStoreType.pstURI;
					FPolicyLocalURI = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)tmp.getField(1)).getContent());
				}
				else
				{
					FPolicyStoreType = TSBCMSSignaturePolicyStoreType.pstDocument;
					FEncodedPolicyDocument = 
						SBBufferUtils.cloneArray(((TElASN1SimpleTag)tmp.getField(1)).getContent());
				}
			}
		}
		finally
		{
			Object[] tagRef = new Object[1];
			tagRef[0] = tmpTag;
			SBUtils.freeAndNil(tagRef);
			tmpTag = (TElASN1ConstrainedTag)tagRef[0];
		}
		
		// With the flag clear, getValue returns a clone of FValue rather than re-encoding the
		// parsed fields.
		FRecalculateValue = false;
	}
}
