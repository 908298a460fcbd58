/*
 * Reads and writes the RSA-OAEP parameter block of an algorithm identifier as an ASN.1 tree.
 * saveParameters emits a NULL when every setting is at its default and FWriteDefaults is off.
 * Otherwise it emits a SEQUENCE holding the optional hash [0], MGF [1] and label [2] entries.
 * loadParameters first resets all fields to their defaults, then overwrites them from whichever
 * entries are present. A missing entry therefore keeps its default value. assign copies these
 * fields only from another OAEP identifier, or resets them when the source is a plain RSA
 * identifier.
 */
package obnorix.Base;

import obnorix.Base.TaggedFields;

public class TElRSAOAEPAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	/**
	 * Hash code; 28929 is the default that the constructor, assign and loadParameters fall back
	 * to.
	 */
	int FHashAlgorithm;
	/**
	 * saveParameters throws unless this is 513, and loadParameters only ever leaves it at 513.
	 */
	int FMGF;
	int FMGFHashAlgorithm;
	/**
	 * Written under [2] as an OCTET STRING of its bytes, and only when it is not empty.
	 */
	String FStrLabel;
	/**
	 * When true, saveParameters writes the hash and MGF entries even at their defaults and never
	 * writes the NULL form; the label stays optional either way.
	 */
	boolean FWriteDefaults;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The new field is read back at index 1, so tag must hold exactly one field (index 0) on
	 * entry; a second call would write at index 2 and then modify the wrong field.
	 */
	@Override
	public void saveParameters(TElASN1ConstrainedTag tag)
	{
		// check parameters for correctness
		if (FMGF != 513)
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		
		// A freshly constructed object meets every condition here, so it saves as a NULL parameter
		// field.
		if ((!FWriteDefaults) && (FHashAlgorithm == 28929) && (FStrLabel == null || FStrLabel.length() == 0) && (FMGFHashAlgorithm == 28929))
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

			// The hash, MGF and label entries are appended in that order, which is the order
			// loadParameters accepts.
			TElASN1ConstrainedTag pseq = ((TElASN1ConstrainedTag)(tag.getField(1)));

			if (FWriteDefaults || (FHashAlgorithm != 28929))
			{
				// add hash algorithm
				int idx = pseq.addField(true);
				TElASN1ConstrainedTag tmptag = (TElASN1ConstrainedTag)(pseq.getField(idx));
				// The entry is wrapped in context tag [0] (0xA0), holding an OID tag (6) followed
				// by a NULL (5).
				tmptag = (TElASN1ConstrainedTag)(TaggedFields.addTaggedField(tmptag, (byte)0xA0, true));
				TElASN1SimpleTag stag = (TElASN1SimpleTag)(TaggedFields.addTaggedField(tmptag, (byte)0x30, false));
				stag.setTagId((byte)6);
				stag.setContent(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm));
				((TElASN1SimpleTag)(tmptag.getField(tmptag.addField(false)))).setTagId((byte)5);
			}

			// The MGF entry is [1], containing the MGF1 OID followed by an inner SEQUENCE of the
			// MGF hash OID and a NULL.
			if (FWriteDefaults || (FMGFHashAlgorithm != 28929))
			{
				// add mgf algorithm
				int idx = pseq.addField(true);
				TElASN1ConstrainedTag tmptag = (TElASN1ConstrainedTag)(pseq.getField(idx));
				tmptag = (TElASN1ConstrainedTag)(TaggedFields.addTaggedField(tmptag, (byte)0xA1, true));
				TElASN1SimpleTag stag = (TElASN1SimpleTag)(TaggedFields.addTaggedField(tmptag, (byte)0x30, false));
				stag.setTagId((byte)6);
				stag.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_MGF1));

				// mgf hash algorithm
				TElASN1ConstrainedTag hashseq = ((TElASN1ConstrainedTag)(tmptag.getField(tmptag.addField(true))));
				stag = (TElASN1SimpleTag)(TaggedFields.addTaggedField(hashseq, (byte)0x30, false));
				stag.setTagId((byte)6);
				stag.setContent(SBConstants.getOIDByHashAlgorithm(FMGFHashAlgorithm));
				((TElASN1SimpleTag)(hashseq.getField(hashseq.addField(false)))).setTagId((byte)5);
			}

			// The label does not depend on FWriteDefaults; an empty label is simply left out.
			if (!(SBStrUtils.stringIsEmpty(getStrLabel())))
			{
				// add label
				int idx = pseq.addField(true);
				TElASN1ConstrainedTag tmptag = (TElASN1ConstrainedTag)(pseq.getField(idx));
				tmptag = (TElASN1ConstrainedTag)(TaggedFields.addTaggedField(tmptag, (byte)0xA2, true));

				TElASN1SimpleTag stag = (TElASN1SimpleTag)(TaggedFields.addTaggedField(tmptag, (byte)0x30, false));
				stag.setTagId((byte)6);
				stag.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_OAEP_SRC_SPECIFIED));

				// The label travels as an OCTET STRING (4) under the OAEP specified-source OID.
				int idx2 = tmptag.addField(false);
				((TElASN1SimpleTag)(tmptag.getField(idx2))).setTagId((byte)4);
				((TElASN1SimpleTag)(tmptag.getField(idx2))).setContent(SBUtils.bytesOfString(getStrLabel()));
			}
		}
	}
	
	/**
	 * Fields start at the same defaults that loadParameters restores, and FAlgorithmOID is set to
	 * the RSA-OAEP OID.
	 */
	public TElRSAOAEPAlgorithmIdentifier()
	{
		super();
		FHashAlgorithm = 28929;
		FStrLabel = "";
		FMGF = 513;
		FMGFHashAlgorithm = 28929;
		FAlgorithmOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP);
		FAlgorithm = 12;
		FWriteDefaults = false;
	}
	
	@Override
	public void assign(TElAlgorithmIdentifier source)
	{
		// The base state is assigned before the type check, so an unsupported source throws only
		// after super.assign has already run.
		super.assign(source);

		// A plain RSA source carries no OAEP settings, so they are reset to defaults;
		// FWriteDefaults is never touched by assign.
		if (source instanceof  TElRSAAlgorithmIdentifier)
		{
			// common settings
			FHashAlgorithm = 28929;
			FStrLabel = "";
			FMGF = 513;
			FMGFHashAlgorithm = 28929;
		}
		else if (source instanceof TElRSAOAEPAlgorithmIdentifier)
		{
			FHashAlgorithm = ((TElRSAOAEPAlgorithmIdentifier)(source)).FHashAlgorithm;
			FStrLabel = ((TElRSAOAEPAlgorithmIdentifier)(source)).FStrLabel;
			FMGF = ((TElRSAOAEPAlgorithmIdentifier)(source)).FMGF;
			FMGFHashAlgorithm = ((TElRSAOAEPAlgorithmIdentifier)(source)).FMGFHashAlgorithm;
		}
		else
		throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
	}
	
	@Override
	public boolean checkAlgorithmOID(byte[] oid)
	{
		// The result depends only on the RSA-OAEP OID, not on FAlgorithmOID.
		return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAOAEP);
	}
	
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
	
	@Override
	public boolean getIsEncryptionAlgorithm()
	{
		return true;
	}
	
	@Override
	public boolean getIsPublicKeyAlgorithm()
	{
		return true;
	}
	
	@Override
	public boolean getIsSignatureAlgorithm()
	{
		return false;
	}
	
	public int getMGF()
	{
		return FMGF;
	}
	
	public int getMGFHashAlgorithm()
	{
		return FMGFHashAlgorithm;
	}
	
	public String getStrLabel()
	{
		return FStrLabel;
	}
	
	public boolean getWriteDefaults()
	{
		return FWriteDefaults;
	}
	
	@Override
	public void loadParameters(TElASN1ConstrainedTag tag)
	{
		// set defaults
		FHashAlgorithm = 28929;
		FMGFHashAlgorithm = 28929;
		FMGF = 513;
		FStrLabel = "";

		// check params
		if (tag.getField(1).checkType((byte)5, false))
			return;

		// Any parameter field other than NULL must be a SEQUENCE with at most three entries, one
		// each for hash, MGF and label.
		if (!(tag.getField(1).checkType((byte)48, true)) || ((TElASN1ConstrainedTag)(tag.getField(1))).getCount() > 3)
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

		TElASN1ConstrainedTag pseq = (TElASN1ConstrainedTag)(tag.getField(1));

		// state records the last entry read; the hash entry needs state 0 and the label needs
		// state at most 2, which keeps [0] first and ends the loop after [2].
		int state = 0; //1-hash, 2-mgf, 3-label
		int idx = 0;
		// The loop stops once the label has been read (state 3) or the entries run out, so nothing
		// after a label is examined.
		while (!(state >= 3 || pseq.getCount() <= idx))
		{
			if (!pseq.getField(idx).getIsConstrained())
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			// Each entry must be a constructed wrapper holding exactly one child.
			TElASN1ConstrainedTag stag = (TElASN1ConstrainedTag)(pseq.getField(idx++));
			if (!stag.getIsConstrained() || stag.getCount() != 1)
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			// The tag byte is signed in Java, so 0xA0 reads back as -96; masking with 0xFF
			// restores 160, which can then be compared with 0xA0.
			if (((int)(stag.getTagId())&0xFF) == 0xA0)
			{
				// hash algorithm

				if ((state > 0) || !stag.getField(0).getIsConstrained())
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				TElASN1ConstrainedTag tmptag = (TElASN1ConstrainedTag)(stag.getField(0));

				// The inner algorithm SEQUENCE must be an OID followed optionally by a NULL, i.e.
				// one or two children.
				if (tmptag.getCount() > 2 || tmptag.getCount() < 1 || !tmptag.getField(0).checkType((byte)6, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				if (tmptag.getCount() > 1 && !tmptag.getField(1).checkType((byte)5, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)(tmptag.getField(0))).getContent());

				state = 1;
			}
			else if (((int)(stag.getTagId())&0xFF) == 0xA1)
			{
				// mgf algorithm

				if ((state > 10) || !stag.getField(0).getIsConstrained())
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				TElASN1ConstrainedTag tmptag = (TElASN1ConstrainedTag)(stag.getField(0));

				// The MGF wrapper must hold exactly an OID and a SEQUENCE, and only the MGF1 OID
				// is accepted.
				if ((tmptag.getCount() != 2) || !tmptag.getField(0).checkType((byte)6, false) || !tmptag.getField(1).checkType((byte)48, true))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				if (!(SBBufferUtils.compareContent(((TElASN1SimpleTag)(tmptag.getField(0))).getContent(), SBConstants.SB_OID_MGF1)))
					throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");

				tmptag = (TElASN1ConstrainedTag)(tmptag.getField(1));

				// The MGF hash SEQUENCE follows the same OID-plus-optional-NULL rule as the main
				// hash.
				if ((tmptag.getCount() > 2) || (tmptag.getCount() < 1) || !tmptag.getField(0).checkType((byte)6, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				if (tmptag.getCount() > 1 && !tmptag.getField(1).checkType((byte)5, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				FMGFHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)(tmptag.getField(0))).getContent());

				state = 2;
			}
			else if (((int)(stag.getTagId())&0xFF) == 0xA2)
			{
				// label

				if ((state > 2) || !stag.getField(0).checkType((byte)48, true))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				// The label wrapper must hold the specified-source OID followed by an OCTET
				// STRING.
				TElASN1ConstrainedTag tmptag = (TElASN1ConstrainedTag)(stag.getField(0));

				if ((tmptag.getCount() != 2) || !tmptag.getField(0).checkType((byte)6, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				if (!(SBBufferUtils.compareContent(((TElASN1SimpleTag)(tmptag.getField(0))).getContent(), SBConstants.SB_OID_OAEP_SRC_SPECIFIED)))
					throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");

				if (!tmptag.getField(1).checkType((byte)4, false))
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				// The octets are turned back into the label string with stringOfBytes, the reverse
				// of bytesOfString in saveParameters.
				FStrLabel = SBUtils.stringOfBytes(((TElASN1SimpleTag)(tmptag.getField(1))).getContent());

				state = 3;
			}
			else
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}
	}
	
	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}
	
	/**
	 * Any value other than 513 makes the next saveParameters call throw.
	 */
	public void setMGF(int value)
	{
		FMGF = value;
	}
	
	public void setMGFHashAlgorithm(int value)
	{
		FMGFHashAlgorithm = value;
	}
	
	public void setStrLabel(String value)
	{
		FStrLabel = value;
	}
	
	public void setWriteDefaults(boolean value)
	{
		FWriteDefaults = value;
	}
	
	public static void fpc_init_typed_consts_helper() { }
}
