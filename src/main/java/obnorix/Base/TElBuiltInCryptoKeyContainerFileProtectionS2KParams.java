package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/* package */ class TElBuiltInCryptoKeyContainerFileProtectionS2KParams extends DestructibleObject
{
	protected byte[] FS2KAlgorithm;
	protected byte[] FS2KParams;
	protected byte[] FS2KSalt;
	protected int FS2KIterationCount;
	protected int FS2KKeyLength;
	protected int FS2KPRF;

	public byte[] getS2KAlgorithm() {
		return FS2KAlgorithm;
	}
	
	public byte[] getS2KParams() {
		return FS2KParams;
	}
	
	public byte[] getS2KSalt() {
		return FS2KSalt;
	}
	
	public int getS2KIterationCount() {
		return FS2KIterationCount;
	}
	
	public int getS2KKeyLength() {
		return FS2KKeyLength;
	}
	
	public int getS2KPRF() {
		return FS2KPRF;
	}

	public final void assign(TElBuiltInCryptoKeyContainerFileProtectionS2KParams source)
	{
		FS2KAlgorithm = source.FS2KAlgorithm;
		FS2KParams = source.FS2KParams;
		FS2KSalt = source.FS2KSalt;
		FS2KIterationCount = source.FS2KIterationCount;
		FS2KKeyLength = source.FS2KKeyLength;
		FS2KPRF = source.FS2KPRF;
	}

	public final void reset()
	{
		FS2KAlgorithm = SBUtils.emptyArray();
		FS2KParams = SBUtils.emptyArray();
		FS2KSalt = SBUtils.emptyArray();
		FS2KIterationCount = 0;
		FS2KKeyLength = 0;
		FS2KPRF = 0x7FFF;
	}

	public final void init(int s2kAlgorithm, int saltSize, int iterationCount, int prf) {
		FS2KAlgorithm = SBConstants.getOIDByPBEAlgorithm(s2kAlgorithm);
		FS2KSalt = (byte[])ArrayHelper.copyArray(FS2KSalt, new byte[saltSize], false, true);
		SBRandom.sbRndGenerate(FS2KSalt, 0, (FS2KSalt != null ? FS2KSalt.length : 0));
		FS2KIterationCount = iterationCount;
		FS2KKeyLength = 0;
		FS2KPRF = prf;
		FS2KParams = savePBKDF2Params();
	}

	public final void processPBKDF2Params(byte[] paramsData) {
		byte[] alg = new byte[0];
		byte[] algParams = new byte[0];

		TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!tmpTag.loadFromBuffer(paramsData, 0, paramsData != null ? paramsData.length : 0))
				throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");

			if (tmpTag.getCount() != 1 || !tmpTag.getField(0).checkType((byte)0x30, true))
				throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");

			TElASN1ConstrainedTag params = (TElASN1ConstrainedTag)(tmpTag.getField(0));

			if (params.getCount() <= 0 || !params.getField(0).checkType((byte)0x04, false))
				throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");
			FS2KSalt = ((TElASN1SimpleTag)(params.getField(0))).getContent();

			// the iteration count is mandatory
			if (params.getCount() <= 1 || !params.getField(1).checkType((byte)0x02, false))
				throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");

			int index = 2;
			FS2KIterationCount = (int)(SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(params.getField(1))));
			if (params.getCount() > 2 && params.getField(2).checkType((byte)0x02, false)) {
				FS2KKeyLength = (int)(SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(params.getField(2))));
				index++;
			}

			if (params.getCount() > index && params.getField(index).checkType((byte)0x30, true)) {
				TElASN1CustomTag paramsField = (TElASN1CustomTag)(params.getField(index));
				byte[][] algRef = new byte[1][];
				ArrayHelper.initArray(algRef, 0);
				algRef[0] = alg;
				byte[][] algParamsRef = new byte[1][];
				ArrayHelper.initArray(algParamsRef, 0);
				algParamsRef[0] = algParams;
				int res = SBPKCS7Utils.processAlgorithmIdentifier(paramsField, algRef, algParamsRef, false);
				alg = algRef[0];
				algParams = algParamsRef[0];
				if (res != 0)
					throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");
				index++;
			}
			else {
				if (params.getCount() <= index) {
					alg = TByteArrayConst.assign_2(SBConstants.SB_OID_RSA_HMACSHA1);
					String str = "\u0005\u0000";
					algParams = SBUtils.bytesOfString(str);
				}
			}

			FS2KPRF = SBConstants.getAlgorithmByOID(alg, false);
			SBConstants.getHashAlgorithmByHMACAlgorithm(FS2KPRF);

			if (params.getCount() > index)
				throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");
		}
		finally
		{
			Object[] tagRef = {tmpTag};
			SBUtils.freeAndNil(tagRef);
			tmpTag = (TElASN1ConstrainedTag)tagRef[0];
			byte[][] algRef = new byte[1][];
			ArrayHelper.initArray(algRef, 0);
			algRef[0] = alg;
			byte[][] algParamsRef = new byte[1][];
			ArrayHelper.initArray(algParamsRef, 0);
			algParamsRef[0] = algParams;
			SBUtils.releaseArrays(algRef, algParamsRef);
		}
	}
	
	public final void loadS2KParams(TElASN1ConstrainedTag algIdTag)
	{
		byte[] alg = new byte[0];
		byte[] algParams = new byte[0];

		reset();

		byte[][] algRef = new byte[1][];
		ArrayHelper.initArray(algRef, 0);
		algRef[0] = alg;
		byte[][] algParamsRef = new byte[1][];
		ArrayHelper.initArray(algParamsRef, 0);
		algParamsRef[0] = algParams;
		int res = SBPKCS7Utils.processAlgorithmIdentifier(algIdTag, algRef, algParamsRef, false);
		alg = algRef[0];
		algParams = algParamsRef[0];
		if (res != 0)
			throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");

		FS2KAlgorithm = alg;
		FS2KParams = algParams;

		if (SBBufferUtils.compareContent(alg, SBConstants.SB_OID_PBKDF2))
			processPBKDF2Params(FS2KParams);
	}
	
	public final void regenerateSalt() {
		int tmpLen = (FS2KSalt != null && FS2KSalt.length > 0) ? (FS2KSalt != null ? FS2KSalt.length : 0) : SBCryptoProvBuiltIn.SB_DEF_SALT_SIZE;
		FS2KSalt = (byte[])ArrayHelper.copyArray(FS2KSalt, new byte[tmpLen], false, true);
		SBRandom.sbRndGenerate(FS2KSalt, 0, (FS2KSalt != null ? FS2KSalt.length : 0));
		FS2KParams = savePBKDF2Params();
	}

	public final byte[] savePBKDF2Params()
	{
		byte[] result = new byte[0];

		TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
		try
		{
			tag.setTagId((byte)0x30);
			
			TElASN1SimpleTag tmpField = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
			
			tmpField.setTagId((byte)0x04);
			tmpField.setContent(FS2KSalt);
			tmpField = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
			tmpField.setTagId((byte)0x02);
			SBASN1Tree.asn1WriteInteger(tmpField, FS2KIterationCount);
			TElASN1ConstrainedTag prf = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
			prf.setTagId((byte)0x30);
			SBPKCS7Utils.saveAlgorithmIdentifier(prf, SBConstants.getOIDByAlgorithm(FS2KPRF), SBUtils.emptyArray(), (byte)0, true);

			// first pass only determines the required buffer size
			byte[][] bufferRef = new byte[1][];
			ArrayHelper.initArray(bufferRef, 0);
			bufferRef[0] = result;
			int[] bufferLenRef = new int[] {0};
			tag.saveToBuffer(bufferRef, bufferLenRef);
			result = bufferRef[0];
			byte[] buffer = new byte[bufferLenRef[0]];
			int[] bufferLenRef_2 = new int[] {buffer.length};
			result = (byte[])ArrayHelper.copyArray(result, buffer, false, true);
			buffer = result;
			bufferRef = new byte[1][];
			ArrayHelper.initArray(bufferRef, 0);
			bufferRef[0] = buffer;
			tag.saveToBuffer(bufferRef, 0, bufferLenRef_2);
			result = bufferRef[0];
			buffer = new byte[bufferLenRef_2[0]];
			result = (byte[])ArrayHelper.copyArray(result, buffer, false, true);
		}
		finally
		{
			Object[] tagRef = {tag};
			SBUtils.freeAndNil(tagRef);
			tag = (TElASN1ConstrainedTag)tagRef[0];
		}

		return result;
	}

	public final void saveS2KParams(TElASN1ConstrainedTag algIdTag) {
		FS2KParams = savePBKDF2Params();
		SBPKCS7Utils.saveAlgorithmIdentifier(algIdTag, FS2KAlgorithm, FS2KParams, (byte)0, true);
	}

	
	public TElBuiltInCryptoKeyContainerFileProtectionS2KParams() 
	{
		reset();
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() 
	{
	}
}
