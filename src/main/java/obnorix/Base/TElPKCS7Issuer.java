/*
 * Describes how a certificate is identified: either by an issuer name with a serial number, or by
 * a subject key identifier. FIssuerType selects between these and starts as
 * itIssuerAndSerialNumber. The name object is created in the constructor, owned, and freed in
 * Destroy. Byte-array setters and assign pass values through SBBufferUtils.cloneArray rather than
 * storing the argument directly, whereas getters return the stored fields.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7Issuer extends DestructibleObject
{
	protected byte[] FSerialNumber;
	protected TElRelativeDistinguishedName FIssuer;
	protected TSBPKCS7IssuerType FIssuerType;
	protected byte[] FSubjectKeyIdentifier;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElPKCS7Issuer()
	{
		FIssuer = new TElRelativeDistinguishedName();
		FIssuerType = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
	}

	@Override
	public void Destroy()
	{
		{
			Object[] releaseVar0 = { FIssuer };
			SBUtils.freeAndNil(releaseVar0);
			FIssuer = (TElRelativeDistinguishedName)(releaseVar0[0]);
		}
		{
			byte[][] vSerialNumber = new byte[1][];
			ArrayHelper.initElement(vSerialNumber, 0);
			vSerialNumber[0] = FSerialNumber;
			byte[][] vSubjectKeyIdentifier = new byte[1][];
			ArrayHelper.initElement(vSubjectKeyIdentifier, 0);
			vSubjectKeyIdentifier[0] = FSubjectKeyIdentifier;
			SBUtils.releaseArrays(vSerialNumber, vSubjectKeyIdentifier);
			FSerialNumber = vSerialNumber[0];
			FSubjectKeyIdentifier = vSubjectKeyIdentifier[0];
		}
		super.Destroy();
	}

	/**
	 * Copies the other issuer's name into this object's own FIssuer rather than sharing the
	 * other's instance, so both issuers can later be destroyed independently.
	 */
	public final void assign(TElPKCS7Issuer issuer)
	{
		FSerialNumber = SBBufferUtils.cloneArray(issuer.FSerialNumber);
		FIssuer.assign(issuer.FIssuer);
		FIssuerType = issuer.getIssuerType();
		FSubjectKeyIdentifier = SBBufferUtils.cloneArray(issuer.getSubjectKeyIdentifier());
	}

	public TElRelativeDistinguishedName getIssuer()
	{
		return FIssuer;
	}

	public TSBPKCS7IssuerType getIssuerType()
	{
		TSBPKCS7IssuerType result = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
		result = FIssuerType;
		return result;
	}

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	public byte[] getSubjectKeyIdentifier()
	{
		return FSubjectKeyIdentifier;
	}

	/**
	 * Restores the constructor's defaults, except that the serial number and key identifier become
	 * empty arrays instead of staying null as they are after construction.
	 */
	public final void reset()
	{
		FSerialNumber = SBUtils.emptyArray();
		FIssuer.clear();
		FIssuerType = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
		FSubjectKeyIdentifier = SBUtils.emptyArray();
	}

	public void setIssuerType(TSBPKCS7IssuerType value)
	{
		FIssuerType = value;
	}

	public final void setSerialNumber(byte[] value)
	{
		FSerialNumber = SBBufferUtils.cloneArray(value);
	}

	public final void setSubjectKeyIdentifier(byte[] value)
	{
		FSubjectKeyIdentifier = SBBufferUtils.cloneArray(value);
	}
}
