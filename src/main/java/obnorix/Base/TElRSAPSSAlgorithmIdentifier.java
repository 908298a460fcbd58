/*
 * Reads and writes the RSA-PSS parameter block of an algorithm identifier as an ASN.1 tree. The
 * block covers the hash, MGF hash, salt size and trailer field. saveParameters writes a NULL only
 * when all four are at their defaults (28929, 28929, 20, 1). Otherwise it writes a SEQUENCE in
 * which the salt entry [2] is always present and the other entries appear only when they are not
 * at their defaults. loadParameters resets everything to the defaults and then reads the entries
 * in strict order [0] to [3]. It rejects any trailer field other than 1.
 */
package obnorix.Base;

import obnorix.Base.TaggedFields;

public class TElRSAPSSAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	/**
	 * Also returned as the signature hash by getSignatureHashAlgorithm.
	 */
	int FHashAlgorithm;
	/**
	 * Default 20; written as an INTEGER under [2] whenever a SEQUENCE is written.
	 */
	int FSaltSize;
	/**
	 * Default 1; loadParameters throws on any other value, and saveParameters writes [3] only when
	 * it differs from 1.
	 */
	int FTrailerField;
	int FMGF;
	int FMGFHashAlgorithm;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void saveParameters(TElASN1ConstrainedTag tag)
	{
		if (FMGF != 513)
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

		// A non-default hash with salt 20 still produces a SEQUENCE, holding [0] for the hash and
		// [2] with the INTEGER 20.
		if ((FHashAlgorithm == 28929) && (FSaltSize == 20) && (FMGFHashAlgorithm == 28929) && (FTrailerField == 1))
		{
			// write null parameters
			tag.addField(false);
			tag.getField(1).setTagId((byte)5);	
		}
		else
		{
			// write parameters
			tag.addField(true);
			tag.getField(1).setTagId((byte)48);
			
			TElASN1ConstrainedTag parsq = (TElASN1ConstrainedTag)(tag.getField(1));
			TElASN1ConstrainedTag seq, tmptag, hashseq;
			TElASN1SimpleTag tmpseq;
			
			if (FHashAlgorithm != 28929)
			{
				// add hash algorithm
				int idx = parsq.addField(true);
				seq = (TElASN1ConstrainedTag)parsq.getField(idx);
				// Context tag [0] wraps an OID (6) followed by a NULL (5).
				tmptag = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(seq, (byte)0xA0, true);
				tmpseq = (TElASN1SimpleTag)TaggedFields.addTaggedField(tmptag, (byte)0x30, false);
				
				tmpseq.setTagId((byte)6);
				tmpseq.setContent(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm));
				
				idx = tmptag.addField(false);
				((TElASN1SimpleTag)tmptag.getField(idx)).setTagId((byte)5);	
			}
			
			if ((FMGFHashAlgorithm != 28929))
			{
				// add mgf algorithm
				int idx = parsq.addField(true);
				seq = (TElASN1ConstrainedTag)parsq.getField(idx);
				// [1] wraps the MGF1 OID followed by an inner SEQUENCE of the MGF hash OID and a
				// NULL.
				tmptag = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(seq, (byte)0xA1, true);
				
				tmpseq = (TElASN1SimpleTag)TaggedFields.addTaggedField(tmptag, (byte)0x30, false);
				tmpseq.setTagId((byte)6);
				tmpseq.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_MGF1));
				
				// mgf hash algorithm
				hashseq = (TElASN1ConstrainedTag)(tmptag.getField(tmptag.addField(true)));
				tmpseq = (TElASN1SimpleTag)TaggedFields.addTaggedField(hashseq, (byte)0x30, false);
				tmpseq.setTagId((byte)6);
				tmpseq.setContent(SBConstants.getOIDByHashAlgorithm(FMGFHashAlgorithm));
				
				((TElASN1SimpleTag)(hashseq.getField(hashseq.addField(false)))).setTagId((byte)5);
			}
			// The salt entry has no default check, so it appears in every SEQUENCE form.
			TElASN1SimpleTag x = (TElASN1SimpleTag)(TaggedFields.addTaggedField((TElASN1ConstrainedTag)parsq.getField(parsq.addField(true)), (byte)0xA2, false));
			x.setTagId((byte)2);
			// asn1WriteInteger encodes the salt size into the INTEGER tag (2).
			SBASN1Tree.asn1WriteInteger(x, getSaltSize());

			if (FTrailerField != 1)
			{
				x = (TElASN1SimpleTag)TaggedFields.addTaggedField((TElASN1ConstrainedTag)parsq.getField(parsq.addField(true)), (byte)0xA3, false);
				x.setTagId((byte)2);
				SBASN1Tree.asn1WriteInteger(x, getTrailerField());
			}
		}
	}
	
	/**
	 * Defaults match those restored by assign and loadParameters, and FAlgorithmOID is set to the
	 * RSA-PSS OID.
	 */
	public TElRSAPSSAlgorithmIdentifier()
	{
		super();
		FHashAlgorithm = 28929;
		FSaltSize = 20;
		FTrailerField = 1;
		FMGFHashAlgorithm = 28929;
		FMGF = 513;
		FAlgorithm = 11;
		FAlgorithmOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS);
	}
	
	@Override
	public void assign(TElAlgorithmIdentifier source)
	{
		// super.assign runs first, so an unsupported source throws only after the base state has
		// already been copied.
		super.assign(source);
		
		if (source instanceof TElRSAAlgorithmIdentifier)
		{
			// common settings
			FHashAlgorithm = 28929;
			FSaltSize = 20;
			FTrailerField = 1;
			FMGFHashAlgorithm = 28929;
			FMGF = 513;
		}
		else if (source instanceof TElRSAPSSAlgorithmIdentifier)
		{
			FHashAlgorithm = ((TElRSAPSSAlgorithmIdentifier)source).FHashAlgorithm;
			FSaltSize = ((TElRSAPSSAlgorithmIdentifier)source).FSaltSize;
			FTrailerField = ((TElRSAPSSAlgorithmIdentifier)source).FTrailerField;
			FMGF = ((TElRSAPSSAlgorithmIdentifier)source).FMGF;
			FMGFHashAlgorithm = ((TElRSAPSSAlgorithmIdentifier)source).FMGFHashAlgorithm;
		}
		else
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
	}
	
	@Override
	public boolean checkAlgorithmOID(byte[] oid)
	{
		// The result depends only on the RSA-PSS OID, not on FAlgorithmOID.
		return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAPSS);
	}
	
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
	
	@Override
	public boolean getIsEncryptionAlgorithm()
	{
		return false;
	}
	
	@Override
	public boolean getIsPublicKeyAlgorithm()
	{
		return true;
	}
	
	@Override
	public boolean getIsSignatureAlgorithm()
	{
		return true;
	}
	
	public int getMGF()
	{
		return FMGF;
	}
	
	public int getMGFHashAlgorithm()
	{
		return FMGFHashAlgorithm;
	}
	
	public int getSaltSize()
	{
		return FSaltSize;
	}
	
	@Override
	public int getSignatureHashAlgorithm()
	{
		return getHashAlgorithm();	
	}
	
	public int getTrailerField()
	{
		return FTrailerField;
	}
	
	@Override
	public void loadParameters(TElASN1ConstrainedTag tag)
	{
		// set defaults
		FHashAlgorithm = 28929;
		FSaltSize = 20;
		FTrailerField = 1;
		FMGF = 513;
		FMGFHashAlgorithm = 28929;
		TElASN1ConstrainedTag parsq, tmptag;
		int idx, l, state;

		// check params
		if ((tag.getCount() < 2) || tag.getField(1).checkType((byte)5, false))
			return;

		// The SEQUENCE may hold at most four entries, one for each of [0] to [3].
		if (!tag.getField(1).checkType((byte)48, true) || ((TElASN1ConstrainedTag)tag.getField(1)).getCount() > 4)
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		
		parsq = (TElASN1ConstrainedTag)tag.getField(1);
		
		// Each entry needs state at most one less than its own position, and setting state to that
		// position blocks repeats, so entries must appear once each in order; state 4 ends the
		// loop.
		state = 0; // 1-hash, 2-mgf, 3-saltlength, 4-trailer field
		idx = 0;
		
		while (!((state >= 4) || (parsq.getCount() <= idx)))
		{
			if (!parsq.getField(idx).getIsConstrained())
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			tmptag = (TElASN1ConstrainedTag)parsq.getField(idx++);
			// Each context wrapper must contain exactly one child.
			if (tmptag.getCount() != 1)
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			
			if (((int)tmptag.getTagId() & 0xFF) == 0xA0)
			{
				// hash algorithm
				if ((state > 0) || !tmptag.getField(0).getIsConstrained())
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				
				tmptag = (TElASN1ConstrainedTag)tmptag.getField(0);
				
				if (tmptag.getCount() > 2 || tmptag.getCount() < 1 || !tmptag.getField(0).checkType((byte)6, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				
				if ((tmptag.getCount() > 1) && !tmptag.getField(1).checkType((byte)5, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				
				FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)tmptag.getField(0)).getContent());
				
				state = 1;
			}
			else if (((int)tmptag.getTagId() & 0xFF) == 0xA1)
			{
				// mgf algorithm
				if ((state > 1) || !tmptag.getField(0).getIsConstrained())
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				
				tmptag = (TElASN1ConstrainedTag)tmptag.getField(0);
				
				// check mgf
				if ((tmptag.getCount() != 2) || !tmptag.getField(0).checkType((byte)6, false) || !tmptag.getField(1).checkType((byte)48, true))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				
				if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)tmptag.getField(0)).getContent(), SBConstants.SB_OID_MGF1))
					throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
										
				tmptag = (TElASN1ConstrainedTag)tmptag.getField(1);
				
				if ((tmptag.getCount() > 2) || (tmptag.getCount() < 1) || !tmptag.getField(0).checkType((byte)6, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				
				if (tmptag.getCount() > 1 && !tmptag.getField(1).checkType((byte)5, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
						
				FMGFHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)tmptag.getField(0)).getContent());
				
				state = 2;
			}
			else if (((int)tmptag.getTagId() & 0xFF) == 0xA2)
			{
				// salt length
				if ((state > 2) || !tmptag.getField(0).checkType((byte)2, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				
				l = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tmptag.getField(0));
				
				this.setSaltSize(l);
				
				state = 3;
			}
			else if (((int)tmptag.getTagId() & 0xFF) == 0xA3)
			{
				// trailer field
				if ((state > 3) || !tmptag.getField(0).checkType((byte)2, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				
				// setTrailerField runs before the check, so when the check throws, FTrailerField
				// keeps the rejected value.
				l = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tmptag.getField(0));
				
				this.setTrailerField(l);
				
				if (getTrailerField() != 1)
					throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");	

				state = 4;
			}
			else
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");	
		}
	}
	
	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}
	
	public void setMGF(int value)
	{
		FMGF = value;
	}
	
	public void setMGFHashAlgorithm(int value)
	{
		FMGFHashAlgorithm = value;
	}
	
	public void setSaltSize(int value)
	{
		FSaltSize = value;
	}
	
	public void setTrailerField(int value)
	{
		FTrailerField = value; 
	}
	
	public static void fpc_init_typed_consts_helper() { }	
}
