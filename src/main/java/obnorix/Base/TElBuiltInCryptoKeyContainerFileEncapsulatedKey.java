/*
 * Encapsulated element that stores one key: an integer key type, an algorithm as both a number and
 * an OID, the raw value bytes and attributes. Its element data is a SEQUENCE of four fields,
 * INTEGER key type, AlgorithmIdentifier, OCTET STRING value and an attributes SEQUENCE, which
 * loadElementData reads and saveElementData writes in that order. reset sets the algorithm to
 * 0x7FFF and empties the OID and value.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

class TElBuiltInCryptoKeyContainerFileEncapsulatedKey extends TElBuiltInCryptoKeyContainerFileEncapsulatedElement 
{
	protected int FAlgorithm;
	protected int FKeyType;
	protected byte[] FAlgorithmOID;
	protected byte[] FValue;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public  void assign(TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem) 
	{
		super.assign(elem);
		// elem is cast to a key element, so any other kind throws; FAlgorithmOID takes the same
		// array reference, whereas FValue stores what cloneArray returns.
		FKeyType = ((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)elem).FKeyType;
		FAlgorithm = ((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)elem).FAlgorithm;
		FAlgorithmOID = ((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)elem).FAlgorithmOID;
		FValue = SBBufferUtils.cloneArray(((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)elem).FValue);
	}


	@Override
	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement createElement() 
	{
		return new TElBuiltInCryptoKeyContainerFileEncapsulatedKey(FCryptoProvider, FOwner);
	}


	public  int getAlgorithm() 
	{
		return FAlgorithm;
	}
	public  void setAlgorithm(int value) 
	{
		FAlgorithm = value;
	}
	
	public  byte[] getAlgorithmOID() 
	{
		return FAlgorithmOID;
	}
	public  void setAlgorithmOID(byte[] value) 
	{
		FAlgorithmOID = value;
	}

	public  int getKeyType() 
	{
		return FKeyType;
	}
	public  void setKeyType(int value) 
	{
		FKeyType = value;
	}

	public  byte[] getValue() 
	{
		// Returns the stored array itself, while setValue stores what cloneArray returns.
		return FValue;
	}
	public final void setValue(byte[] value) 
	{
		FValue = SBBufferUtils.cloneArray(value);
	}


	@Override
	public  void loadElementData(TElASN1ConstrainedTag tag) 
	{
		byte[] algOID = new byte[0];
		byte[] algParams = new byte[0];

		// All four fields must match in count and type before anything is read; any mismatch
		// throws 88127.
		if (!tag.getIsConstrained() || tag.getCount() != 4 || 
			!tag.getField(0).checkType((byte)0x02, false) || !tag.getField(1).checkType((byte)0x30, true) ||
			!tag.getField(2).checkType((byte)0x04, false) || !tag.getField(3).checkType((byte)0x30, true)) 
		{
			throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format");
		}

		// The key type is replaced here, before the AlgorithmIdentifier is checked, so a later
		// failure leaves the new key type in place.
		FKeyType = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tag.getField(0));

		// One-element holders let processAlgorithmIdentifier return the OID and parameters; a
		// nonzero result throws 88127 and only the OID is read back.
		byte[][] tempBArray0 = new byte[1][];
		ArrayHelper.initElements(tempBArray0, 0);
		tempBArray0[0] = algOID;
		byte[][] tempBArray1 = new byte[1][];
		ArrayHelper.initElements(tempBArray1, 0);
		tempBArray1[0] = algParams;
		if (SBPKCS7Utils.processAlgorithmIdentifier(tag.getField(1), tempBArray0, tempBArray1, false) != 0) 
		{
			{
				throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format"); 
			}
		}
		algOID = tempBArray0[0];

		// The OID is kept alongside the mapped number, so saveElementData writes this OID back
		// before it falls back to one derived from FAlgorithm.
		FAlgorithmOID = SBBufferUtils.cloneArray(algOID);
		FAlgorithm = SBConstants.getAlgorithmByOID(algOID, true);

		FValue = ((TElASN1SimpleTag)tag.getField(2)).getContent();
		FAttributes.loadFromTag((TElASN1ConstrainedTag)tag.getField(3),  false);
 	}

	@Override
	public void reset() 
	{
		super.reset();
		FKeyType = 0;
		FAlgorithm = 0x7FFF;
		FAlgorithmOID = SBUtils.emptyArray();
		FValue = new byte[0];
	}

	@Override
	public void saveElementData(TElASN1ConstrainedTag tag) 
	{
		tag.clear();
		tag.setTagId((byte)0x30);

		TElASN1SimpleTag ktype = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		ktype.setTagId((byte)0x02);
		SBASN1Tree.asn1WriteInteger(ktype, FKeyType);

		TElASN1ConstrainedTag kalg = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		kalg.setTagId((byte)0x30);

		// The stored OID wins; if empty, the OID for FAlgorithm is used, and if that is null or
		// empty, SB_OID_ELDOS_ALGS_NULL is written, which is the path right after reset when the
		// 0x7FFF algorithm yields no OID.
		byte[] alg = null;
		if (FAlgorithmOID != null && FAlgorithmOID.length > 0)
			alg = SBBufferUtils.cloneArray(FAlgorithmOID);
		else
			alg = SBConstants.getOIDByAlgorithm(FAlgorithm);

		if (alg == null || alg.length == 0)
			alg = TByteArrayConst.assign_2(SBConstants.SB_OID_ELDOS_ALGS_NULL);

		// The AlgorithmIdentifier is written with empty parameters.
		SBPKCS7Utils.saveAlgorithmIdentifier(kalg, alg, SBUtils.emptyArray(), (byte)0, true);

		TElASN1SimpleTag kvalue = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		kvalue.setTagId((byte)0x04);
		kvalue.setContent(FValue);

		TElASN1ConstrainedTag kattrs = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		kattrs.setTagId((byte)0x30);
		FAttributes.saveToTag(kattrs);
	}

	public  TElBuiltInCryptoKeyContainerFileEncapsulatedKey(TElCustomCryptoProvider provider, TElBuiltInCryptoKeyContainerFile owner) 
	{
		super(provider, owner);
		// reset sets the defaults after the base constructor has run.
		reset();
	}
	@Override
	public  void Destroy() 
	{
		// reset runs before super.Destroy.
		reset();
		super.Destroy();
	}

	public TElBuiltInCryptoKeyContainerFileEncapsulatedKey() {super();}

}
