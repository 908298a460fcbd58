/*
 * Describes one trusted certificate authority by an identifier type and, depending on that type, a
 * byte value or a relative distinguished name. import_ fills these from a certificate. It stores
 * an empty value for a pre-agreed CA, the 20-byte SHA-1 of the public key or of the whole
 * certificate in FValue, or the subject RDN in FRDN. Destroy releases FValue and frees the RDN
 * created in the constructor.
 */
package obnorix.SSLCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TMessageDigest160;

public class TElSSLTrustedCA extends EventSender {
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		byte[][] Ref = new byte[1][];
		ArrayHelper.initArray(Ref, 0);
		Ref[0] = FValue;
		SBUtils.releaseArray(Ref);
		FValue = Ref[0];

		Object[] RDNRef = { FRDN };
		SBUtils.freeAndNil(RDNRef);
		FRDN = (TElRelativeDistinguishedName) RDNRef[0];

		super.Destroy();
	}

	TSBCAIdentifierType FIdentifierType;
	TElRelativeDistinguishedName FRDN;
	byte[] FValue;

	public TElSSLTrustedCA() {
		super();

		FRDN = new TElRelativeDistinguishedName();
	}

	public TSBCAIdentifierType getIdentifierType() {
		TSBCAIdentifierType result = TSBCAIdentifierType.itPreAgreed;
		// The itPreAgreed value is overwritten at once, so this returns null until
		// setIdentifierType is called, and import_ would then fail on fpcOrdinal.
		result = FIdentifierType;
		return result;
	}

	public TElRelativeDistinguishedName getRDN() {
		return FRDN;
	}

	public byte[] getValue() {
		return FValue;
	}

	public final void import_(TElX509Certificate Cert) {
		
		TMessageDigest160 digest = new TMessageDigest160();
		// The cases follow the ordinal order of TSBCAIdentifierType, so reordering its constants
		// changes which branch runs; any other ordinal leaves FValue and FRDN unchanged.
		switch (getIdentifierType().fpcOrdinal()) {
		case 0: // pre-agreed
			FValue = new byte[0];

			break;
		case 1: // SHA-1 hash of the public key
			FValue = (byte[]) ArrayHelper
					.resize(FValue, new byte[20], false, true);
			Cert.getKeyHashSHA1().fpcDeepCopy(digest);
			SBUtils.sbMove(SBUtils.digestToByteArray160(digest),
					0, FValue, 0, 20);
			break;
		case 2: // distinguished name
			FRDN.assign(Cert.getSubjectRDN());
			break;
		case 3: // SHA-1 hash of the certificate
			FValue = (byte[]) ArrayHelper
					.resize(FValue, new byte[20], false, true);
			Cert.getHashSHA1().fpcDeepCopy(digest);
			SBUtils.sbMove(SBUtils.digestToByteArray160(digest),
					0, FValue, 0, 20);
			break;
		}
	}

	public void setIdentifierType(TSBCAIdentifierType Value) {
		FIdentifierType = Value;
	}

	public final void setValue(byte[] Value) {
		FValue = SBUtils.cloneArray(Value);
	}
}
