/*
 * Describes one trusted certificate authority by an identifier type plus either a byte value or a
 * relative distinguished name, and fills them from an X.509 certificate in import_. import_ picks
 * what to store from the identifier type already set, so setIdentifierType must come first. The
 * instance owns FRDN and FValue and releases both in Destroy.
 */
package obnorix.SSL;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TMessageDigest160;

public class TElSSLTrustedCA extends DestructibleObject {
	TElRelativeDistinguishedName FRDN;
	TSBCAIdentifierType FIdentifierType;
	byte[] FValue;
	
	static {
		
		fpc_init_typed_consts_helper();
	}

	
	public static void fpc_init_typed_consts_helper() {
		
	}
	public TElSSLTrustedCA() {
		super();
		FRDN = new TElRelativeDistinguishedName();
	}

	@Override
	public void Destroy() {
		byte[][] valueHolder = new byte[1][];
		ArrayHelper.clearAt(valueHolder, 0);
		valueHolder[0] = FValue;
		obnorix.Base.SBUtils.releaseArray(valueHolder);
		FValue = valueHolder[0];
		Object[] rdnHolder = new Object[1];
		rdnHolder[0] = FRDN;
		obnorix.Base.SBUtils.freeAndNil(rdnHolder);
		FRDN = (TElRelativeDistinguishedName)rdnHolder[0];
		super.Destroy();
	}

	public TSBCAIdentifierType getIdentifierType() {
		TSBCAIdentifierType itPreAgreed = TSBCAIdentifierType.itPreAgreed;
		return FIdentifierType;
	}

	/**
	 * The returned name is the owned instance, which Destroy frees.
	 */
	public TElRelativeDistinguishedName getRDN() {
		return FRDN;
	}

	public byte[] getValue() {
		return FValue;
	}

	public final void import_(TElX509Certificate cert) {
		TMessageDigest160 hash = new TMessageDigest160();
		// Ordinal 0 stores an empty value, 1 the 20-byte SHA-1 key hash, 3 the 20-byte SHA-1
		// certificate hash, and 2 copies the subject name into FRDN while leaving FValue as it
		// was; any other ordinal changes nothing.
		switch (getIdentifierType().fpcOrdinal()) {
		case 0: // pre-agreed: no value
			FValue = new byte[0];
			break;
		case 1: // SHA-1 hash of the key
			FValue = (byte[])ArrayHelper.resizeCopy(FValue, new byte[20], false, true);
			cert.getKeyHashSHA1().fpcDeepCopy(hash);
			SBBufferUtils.sbMove(SBBufferUtils.digestToByteArray160(hash), 0, FValue, 0, 20);
			break;
		case 3: // SHA-1 hash of the certificate
			FValue = (byte[])ArrayHelper.resizeCopy(FValue, new byte[20], false, true);
			cert.getHashSHA1().fpcDeepCopy(hash);
			SBBufferUtils.sbMove(SBBufferUtils.digestToByteArray160(hash), 0, FValue, 0, 20);
			break;
		case 2: // subject name
			FRDN.assign(cert.getSubjectRDN());
			break;
		}
	}

	public void setIdentifierType(TSBCAIdentifierType value) {
		FIdentifierType = value;
	}

	public final void setValue(byte[] value) {
		FValue = SBBufferUtils.cloneArray(value);
	}

	
	
}
