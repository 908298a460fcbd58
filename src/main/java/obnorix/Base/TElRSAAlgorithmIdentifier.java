package obnorix.Base;

/**
 * Algorithm identifier for rsaEncryption and the RSA PKCS#1 v1.5 signature algorithms. A
 * signature identifier takes its hash from its OID; for the plain key identifier the hash is the
 * one set on it. Parameters are an ASN.1 NULL, which may also be absent when read.
 */
public class TElRSAAlgorithmIdentifier extends TElAlgorithmIdentifier {
	int FHashAlgorithm;

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public boolean checkAlgorithmOID(byte[] Value) {
		if (SBConstants.getPKAlgorithmByOID(Value) == 0)
			return true;
		int sigAlg = SBConstants.getSigAlgorithmByOID(Value);
		return (sigAlg != 32767) && (sigAlg != 11) && (SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlg) == 0);
	}

	@Override
	public boolean getIsEncryptionAlgorithm() {
		return getAlgorithm() == 0;
	}

	@Override
	public boolean getIsPublicKeyAlgorithm() {
		return getAlgorithm() == 0;
	}

	@Override
	public boolean getIsSignatureAlgorithm() {
		return getAlgorithm() != 0;
	}

	@Override
	public int getSignatureHashAlgorithm() {
		return getHashAlgorithm();
	}

	public int getHashAlgorithm() {
		if (getIsSignatureAlgorithm())
			return SBConstants.getHashAlgorithmBySigAlgorithm(getAlgorithm());
		return FHashAlgorithm;
	}

	/**
	 * On a signature identifier the OID moves to the RSA signature algorithm of the new hash,
	 * when there is one.
	 */
	public void setHashAlgorithm(int Value) {
		FHashAlgorithm = Value;
		if (getIsSignatureAlgorithm()) {
			int sigAlg = SBConstants.getSigAlgorithmByHashAlgorithm(0, Value);
			if (sigAlg != 32767)
				setAlgorithm(sigAlg);
		}
	}

	@Override
	public void loadParameters(TElASN1ConstrainedTag Tag) {
		if (Tag.getCount() > 2 || (Tag.getCount() == 2 && !Tag.getField(1).checkType((byte)5, false)))
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
	}

	@Override
	public void assign(TElAlgorithmIdentifier Source) {
		super.assign(Source);
		if (!(Source instanceof TElRSAAlgorithmIdentifier))
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
		FHashAlgorithm = ((TElRSAAlgorithmIdentifier) Source).FHashAlgorithm;
	}

	public TElRSAAlgorithmIdentifier() {
		super();
		FAlgorithmOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION);
		FAlgorithm = 0;
		FHashAlgorithm = 28929;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
