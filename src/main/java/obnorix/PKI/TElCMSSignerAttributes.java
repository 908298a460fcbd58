/*
 * Holds a CMS signer-attributes property and converts it to and from its DER value, a SEQUENCE
 * whose layout depends on FVersion. Ordinal 1, which getObjectID maps to the V2 OID, allows
 * optional [0] claimed attributes, [1] certified attributes and [2] signed assertions in that
 * order. Any other ordinal holds exactly one of [0] or [1]. Setters mark FValue stale so getValue
 * re-encodes it, and setValue parses with the current version, so setVersion must come before
 * setValue.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElPKCS7Attributes;

public class TElCMSSignerAttributes extends TElCMSProperty
{
	static
	{
		fpc_init_typed_consts_helper();		
	}
	

	
	public static void fpc_init_typed_consts_helper()
	{
		
		
	}
	
	/**
	 * Holds one whole encoded element with its header, as setValue captures it by re-encoding a
	 * parsed child, rather than bare contents.
	 */
	protected byte[] FCertifiedAttributesBinary;
	protected TElPKCS7Attributes FClaimedAttributes = new TElPKCS7Attributes();
	protected TElPKCS7Attributes FSignedAssertions = new TElPKCS7Attributes();
	/**
	 * <p>The property version.</p>
	 */
	protected TSBCMSSignerAttributesVersion FVersion = TSBCMSSignerAttributesVersion.saVersion1;
	
	/**
	 * When non-empty, the V2 encoding pairs the certified bytes with this OID; when empty, those
	 * bytes are written under a bare 0xA0 identifier instead.
	 */
	protected byte[] FAttributeCertificateType = SBUtils.emptyArray();
	
	@Override
	public void Destroy()
	{
		// Each field goes through a one-element array so the helper can replace the reference, and
		// the result is written back.
		Object[] claimedRef = new Object[1];
		claimedRef[0] = FClaimedAttributes;
		SBUtils.freeAndNil(claimedRef);
		FClaimedAttributes = (TElPKCS7Attributes)claimedRef[0];
		Object[] assertionsRef = new Object[1];
		assertionsRef[0] = FSignedAssertions;
		SBUtils.freeAndNil(assertionsRef);
		FSignedAssertions = (TElPKCS7Attributes)assertionsRef[0];
		byte[][] certifiedRef = new byte[1][];
		ArrayHelper.initBytesAt(certifiedRef, 0);
		certifiedRef[0] = FCertifiedAttributesBinary;
		SBUtils.releaseArray(certifiedRef);
		FCertifiedAttributesBinary = certifiedRef[0];
		
		super.Destroy();
	}
	
	/**
	 * FVersion is not reset, so the layout that setValue expects and getValue writes stays the one
	 * last chosen.
	 */
	public final void clear()
	{
		FCertifiedAttributesBinary = SBUtils.emptyArray();
		FClaimedAttributes.setCount(0);
		FSignedAssertions.setCount(0);
		FAttributeCertificateType = SBUtils.emptyArray();
	}
	
	public byte[] getAttributeCertificateType()
	{
		return FAttributeCertificateType;
	}
	
	public byte[] getCertifiedAttributesBinary()
	{
		return FCertifiedAttributesBinary;
	}
	
	public TElPKCS7Attributes getClaimedAttributes()
	{
		return FClaimedAttributes;
	}
	
	@Override
	public byte[] getObjectID()
	{
		// Ordinal 1 selects the V2 identifier; every other ordinal selects the first one.
		return TByteArrayConst.assign_2(FVersion.fpcOrdinal() != 1 ? 
			SBConstants.SB_OID_SIGNER_ATTRIBUTES : SBConstants.SB_OID_SIGNER_ATTRIBUTESV2);
	}
	
	public TElPKCS7Attributes getSignedAssertions()
	{
		return FSignedAssertions;
	}
	
	@Override
	public byte[] getValue()
	{
		
		
		byte[] Result = new byte[0];
		
		if (FRecalculateValue == false)
			Result = SBBufferUtils.cloneArray(FValue);
		else
		{
			TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
			try
			{
				asn1.setTagId((byte)48);
				TElASN1SimpleTag localTag;
				TElASN1ConstrainedTag localTagC;
				// The bytes -96, -95 and -94 are 0xA0, 0xA1 and 0xA2, the constructed context tags
				// [0], [1] and [2].
				if (FVersion.fpcOrdinal() == 1)
				{
					// Empty parts are left out, so with no claimed attributes, certified bytes or
					// assertions the V2 value is an empty SEQUENCE.
					if (FClaimedAttributes.getCount() > 0)
					{
						localTagC = (TElASN1ConstrainedTag)asn1.getField(asn1.addField(true));
						localTagC.setTagId((byte)-96);
						// The attributes go into a child SEQUENCE (tag 48) inside the [0] wrapper,
						// which is the shape setValue requires before it calls processAttributes.
						localTagC = (TElASN1ConstrainedTag)localTagC.getField(localTagC.addField(true));
						SBPKCS7Utils.saveAttributes(localTagC, FClaimedAttributes, (byte)48);
					}
					
					if ((FCertifiedAttributesBinary != null) && (FCertifiedAttributesBinary.length > 0))
					{
						localTagC = (TElASN1ConstrainedTag)asn1.getField(asn1.addField(true));
						localTagC.setTagId((byte)-95);
						TElASN1ConstrainedTag key = (TElASN1ConstrainedTag)localTagC.getField(localTagC.addField(true));
						key.setTagId((byte)48);
						// With a type OID the content is [1] { SEQUENCE { OID, certified bytes }
						// }, and setValue reads back the OID and the element that follows it.
						if ((FAttributeCertificateType != null) && (FAttributeCertificateType.length != 0))
						{
							localTagC = (TElASN1ConstrainedTag)key.getField(key.addField(true));
							localTagC.setTagId((byte)-95);
							localTagC = (TElASN1ConstrainedTag)localTagC.getField(localTagC.addField(true));
							localTagC.setTagId((byte)48);
							localTag = (TElASN1SimpleTag)localTagC.getField(localTagC.addField(false));
							localTag.setTagId((byte)6);
							localTag.setContent(FAttributeCertificateType);
							TElASN1SimpleTag tmp = (TElASN1SimpleTag)localTagC.getField(localTagC.
								addField(false));
							// the certified bytes are a complete encoding, written as they are
							tmp.setWriteHeader(false);
							tmp.setContent(FCertifiedAttributesBinary);
						}
						else
						{
							// Without a type, the bytes become the contents of a primitive element
							// carrying 0xA0; setValue parses that as a constructed [0] and keeps
							// only its first child.
							localTag = (TElASN1SimpleTag)key.getField(key.addField(false));
							localTag.setTagId((byte)-96);
							localTag.setContent(FCertifiedAttributesBinary);
						}
					}
					
					if (FSignedAssertions.getCount() > 0)
					{
						localTagC = (TElASN1ConstrainedTag)asn1.getField(asn1.addField(true));
						localTagC.setTagId((byte)-94);
						localTagC = (TElASN1ConstrainedTag)localTagC.getField(localTagC.addField(true));
						SBPKCS7Utils.saveAttributes(localTagC, FSignedAssertions, (byte)48);
					}
				}
				else
				{
					// The first layout writes a single choice: when certified bytes are present,
					// claimed attributes are left out even if the list is not empty. Otherwise [0]
					// is written even for an empty list.
					if ((FCertifiedAttributesBinary != null) && (FCertifiedAttributesBinary.length > 0))
					{
						localTag = (TElASN1SimpleTag)asn1.getField(asn1.addField(false));
						localTag.setTagId((byte)-95);
						localTag.setContent(FCertifiedAttributesBinary);
					}
					else
					{
						localTagC = (TElASN1ConstrainedTag)asn1.getField(asn1.addField(true));
						localTagC.setTagId((byte)-96);
						localTagC = (TElASN1ConstrainedTag)localTagC.getField(localTagC.addField(true));
						SBPKCS7Utils.saveAttributes(localTagC, FClaimedAttributes, (byte)48);
					}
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
			
			FValue = SBBufferUtils.cloneArray(Result);
		}
		
		return Result;
	}
	
	/**
	 * <p>The property version.</p>
	 */
	public TSBCMSSignerAttributesVersion getVersion()
	{
		if (false)
			return TSBCMSSignerAttributesVersion.saVersion1;
		
		return FVersion;
	}
	
	public void setAttributeCertificateType(byte[] value)
	{
		FAttributeCertificateType = value;
		FRecalculateValue = true;
	}
	
	public final void setCertifiedAttributesBinary(byte[] value)
	{
		FCertifiedAttributesBinary = SBBufferUtils.cloneArray(value);
		FRecalculateValue = true;
	}
	
	@Override
	public void setValue(byte[] value)
	{
		// Content is reset before parsing, so a failure leaves the lists and binaries empty;
		// FVersion is kept and decides which layout is expected.
		clear();
		super.setValue(value);
		TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			// A buffer that does not load raises 9240 here, rather than leaving the property
			// silently empty.
			if (!asn1.loadFromBuffer(value))
				throw new EElCMSError(9240, 
					"Invalid signer attributes");
			
			if (((asn1.getCount() != 1)) || (!asn1.getField(0).checkType((byte)48, true)))
				throw new EElCMSError(9240, 
					"Invalid signer attributes");
			
			TElASN1ConstrainedTag root = (TElASN1ConstrainedTag)asn1.getField(0);
			if (FVersion.fpcOrdinal() != 1)
			{
				// The first layout requires exactly one choice element under the root.
				if (root.getCount() != 1)
					throw new EElCMSError(9240, 
						"Invalid signer attributes");
				
				// A [0] holding exactly one SEQUENCE is read as claimed attributes; otherwise the
				// element must be a [1] with exactly one child, or 9240 is raised.
				if ((!root.getField(0).checkType((byte)-96, true)) || (((TElASN1ConstrainedTag)root.getField(0)).getCount() != 1)
					|| (!((TElASN1ConstrainedTag)root.getField(0)).getField(0).checkType((byte)48, true)))
				{
					if ((!root.getField(0).checkType((byte)-95, true)) 
						|| (((TElASN1ConstrainedTag)root.getField(0)).getCount() != 1))
						throw new EElCMSError(9240, 
							"Invalid signer attributes");
					
					// The child is re-encoded whole, header included, using the same two-pass
					// sizing as getValue: first ask for the size, then write into a buffer of that
					// size.
					TElASN1CustomTag tmpTag = ((TElASN1ConstrainedTag)root.getField(0)).getField(0);
					byte[][] bufferRef = new byte[1][];
					ArrayHelper.initBytesAt(bufferRef, 0);
					bufferRef[0] = FCertifiedAttributesBinary;
					int[] size = new int[1];
					int[] sizeRef = new int[]{ 0 };
					tmpTag.saveToBuffer(bufferRef, sizeRef);
					FCertifiedAttributesBinary = bufferRef[0];
					size[0] = sizeRef[0];
					FCertifiedAttributesBinary = (byte[])ArrayHelper.copyArray(
						FCertifiedAttributesBinary,
						new byte[size[0]],
						false, true);
					tmpTag = ((TElASN1ConstrainedTag)root.getField(0)).getField(0);
					byte[][] resizedRef = new byte[1][];
					ArrayHelper.initBytesAt(resizedRef, 0);
					resizedRef[0] = FCertifiedAttributesBinary;
					tmpTag.saveToBuffer(resizedRef, size);
					FCertifiedAttributesBinary = resizedRef[0];
					FCertifiedAttributesBinary = (byte[])ArrayHelper.copyArray(
						FCertifiedAttributesBinary,
						new byte[size[0]],
						false, true);
				}
				else
				{
					if (SBPKCS7Utils.processAttributes(
						(TElASN1ConstrainedTag)((TElASN1ConstrainedTag)root.getField(0)).getField(0), FClaimedAttributes) != 0)
						throw new EElCMSError(9240, 
							"Invalid signer attributes");
					
				}
			}
			else
			{
				// idx is the position of the next optional element, and each element found
				// advances it. For example, a root of [1], [2] gives idx 0 for [1] and 1 for [2].
				// Elements out of order, or any element after [2], are ignored.
				int idx = 0;
				TElASN1ConstrainedTag key;
				TElASN1CustomTag tmpTag;
				if (root.getCount() > 0)
				{
					if (root.getField(0).checkType((byte)-96, true))
					{
						// The position advances even when [0] does not hold a single SEQUENCE; in
						// that case the claimed attributes stay empty without an error.
						idx = 1;
						if ((((TElASN1ConstrainedTag)root.getField(0)).getCount() == 1) 
							&& (((TElASN1ConstrainedTag)root.getField(0)).getField(0).checkType((byte)48, true)))
						{
							if (SBPKCS7Utils.processAttributes(
								(TElASN1ConstrainedTag)((TElASN1ConstrainedTag)root.getField(0)).getField(0), 
								FClaimedAttributes) != 0)
								throw new EElCMSError(9240, 
									"Invalid signer attributes");
							
						}
					}
				}
				
				if ((root.getCount() > idx) && (root.getField(idx).checkType((byte)-95, true)))
				{
					if ((((TElASN1ConstrainedTag)root.getField(idx)).getCount() == 1) 
						&& (((TElASN1ConstrainedTag)root.getField(idx)).getField(0).checkType((byte)48, true)))
					{
						key = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)root.getField(idx)).getField(0);
						// Inside the [1] SEQUENCE, a [0] carries the certified element directly
						// and a [1] carries { OID, element }; an empty key or any other tag leaves
						// both fields empty.
						if (key.getCount() > 0)
						{
							if (key.getField(0).checkType((byte)-96, true)
								&& (((TElASN1ConstrainedTag)key.getField(0)).getCount() > 0))
							{
								// Only the first child of [0] is kept, re-encoded with its header.
								TElASN1CustomTag tmp = ((TElASN1ConstrainedTag)key.getField(0)).getField(0);
								byte[][] bufferRef = new byte[1][];
								ArrayHelper.initBytesAt(bufferRef, 0);
								bufferRef[0] = FCertifiedAttributesBinary;
								int[] size = new int[1];
								int[] sizeRef = new int[]{ 0 };
								tmp.saveToBuffer(bufferRef, sizeRef);
								FCertifiedAttributesBinary = bufferRef[0];
								size[0] = sizeRef[0];
								FCertifiedAttributesBinary = (byte[])ArrayHelper.copyArray(
									FCertifiedAttributesBinary,
									new byte[size[0]],
									false, true);
								byte[][] resizedRef = new byte[1][];
								ArrayHelper.initBytesAt(resizedRef, 0);
								resizedRef[0] = FCertifiedAttributesBinary;
								tmp.saveToBuffer(resizedRef, size);
								FCertifiedAttributesBinary = resizedRef[0];
								FCertifiedAttributesBinary = (byte[])ArrayHelper.copyArray(
									FCertifiedAttributesBinary,
									new byte[size[0]],
									false, true);
							}
							else if (key.getField(0).checkType((byte)-95, true)
								&& (((TElASN1ConstrainedTag)key.getField(0)).getCount() > 0)
								&& ((TElASN1ConstrainedTag)key.getField(0)).getField(0).checkType((byte)48, true))
							{
								TElASN1ConstrainedTag attrCertRef = 
									(TElASN1ConstrainedTag)((TElASN1ConstrainedTag)key.getField(0)).getField(0);
								// The OID must come first, or nothing is taken; an OID alone sets
								// the type and leaves the certified bytes empty.
								if ((attrCertRef.getCount() > 0) && attrCertRef.getField(0).checkType((byte)6, false))
								{
									FAttributeCertificateType = 
										SBBufferUtils.cloneArray(((TElASN1SimpleTag)attrCertRef.getField(0)).getContent());
									if (attrCertRef.getCount() > 1)
									{
										tmpTag = attrCertRef.getField(1);
										byte[][] bufferRef = new byte[1][];
										ArrayHelper.initBytesAt(bufferRef, 0);
										bufferRef[0] = FCertifiedAttributesBinary;
										int[] size = new int[1];
										int[] sizeRef = new int[]{ 0 };
										tmpTag.saveToBuffer(bufferRef, sizeRef);
										FCertifiedAttributesBinary = bufferRef[0];
										size[0] = sizeRef[0];
										FCertifiedAttributesBinary = (byte[])ArrayHelper.copyArray(
											FCertifiedAttributesBinary,
											new byte[size[0]],
											false, true);
										byte[][] resizedRef = new byte[1][];
										ArrayHelper.initBytesAt(resizedRef, 0);
										resizedRef[0] = FCertifiedAttributesBinary;
										tmpTag.saveToBuffer(resizedRef, size);
										FCertifiedAttributesBinary = resizedRef[0];
										FCertifiedAttributesBinary = (byte[])ArrayHelper.copyArray(
											FCertifiedAttributesBinary,
											new byte[size[0]],
											false, true);
									}
								}
							}
						}
					}
					
					// Advances past [1] even when its contents matched neither form, so a
					// following [2] is still found.
					idx += 1;
				}
				
				// [2] is read only when it holds exactly one SEQUENCE; otherwise the assertions
				// stay empty without an error, while a failing processAttributes still raises
				// 9240.
				if ((root.getCount() > idx) && (root.getField(idx).checkType((byte)-94, true)) 
					&& (((TElASN1ConstrainedTag)root.getField(idx)).getCount() == 1) && (((TElASN1ConstrainedTag)root.
						getField(idx)).getField(0).checkType((byte)48, true)))
				{
					if (SBPKCS7Utils.processAttributes(
						(TElASN1ConstrainedTag)((TElASN1ConstrainedTag)root.getField(idx)).getField(0), FSignedAssertions) 
						!= 0)
						throw new EElCMSError(9240, 
							"Invalid signer attributes");
					
				}
			}
		}
		finally
		{
			Object[] tagRef = new Object[1];
			tagRef[0] = asn1;
			SBUtils.freeAndNil(tagRef);
			asn1 = (TElASN1ConstrainedTag)tagRef[0];
		}
		
		// Clearing the flag makes getValue return a clone of FValue. A later setVersion sets the
		// flag again, so the next getValue re-encodes the parsed fields in the new layout.
		FRecalculateValue = false;
	}
	
	public void setVersion(TSBCMSSignerAttributesVersion value)
	{
		FVersion = value;
		FRecalculateValue = true;
	}
}
