/*
 * Builds, parses and matches one certificate identifier. import_ fills the hash, serial number and
 * issuer from a certificate. save encodes them as an ASN.1 SEQUENCE whose layout follows
 * FSignerIdentifierType, and load reverses this, so the type must be set before load just as
 * before save. corresponds rehashes a candidate certificate under the stored algorithm and, where
 * an issuer is stored, also compares issuer and serial number. FHash and FIssuer are owned by the
 * object and released in Destroy.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElGeneralNames;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TaggedFields;

/**
 * One certificate identifier of the signing-certificate and certificate-references attributes:
 * a certificate hash with its algorithm and an optional IssuerSerial. The identifier type picks
 * the encoding: ESSCertID (bare SHA-1 hash), ESSCertIDv2 (algorithm omitted for SHA-256) or
 * OtherCertID (bare hash for SHA-1, else the algorithm and hash in a SEQUENCE).
 */
public class TElCMSSignerIdentifier extends DestructibleObject
{
	/**
	 * Chooses the layout in both save and load, so an identifier saved under one type must be
	 * loaded under the same type.
	 */
	protected TSBCMSSignerIdentifierType FSignerIdentifierType = TSBCMSSignerIdentifierType.sitOtherCertID;
	protected TElCMSHash FHash = new TElCMSHash();
	protected TElGeneralNames FIssuer = new TElGeneralNames();
	/**
	 * Holds the raw content bytes of the INTEGER, written and read without conversion.
	 */
	protected byte[] FSerialNumber = SBUtils.emptyArray();

	public TElCMSSignerIdentifier()
	{
		FHash.clear();
	}

	@Override
	public void Destroy()
	{
		// Both owned objects are released together and the fields set to null, so getHash and
		// getIssuer return null after Destroy.
		Object[] refs = new Object[]{FHash, FIssuer};
		SBUtils.freeAndNil(refs);
		FHash = null;
		FIssuer = null;
		super.Destroy();
	}

	public TSBCMSSignerIdentifierType getSignerIdentifierType()
	{
		return FSignerIdentifierType;
	}

	public void setSignerIdentifierType(TSBCMSSignerIdentifierType value)
	{
		FSignerIdentifierType = value;
	}

	public TElCMSHash getHash()
	{
		return FHash;
	}

	public TElGeneralNames getIssuer()
	{
		return FIssuer;
	}

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	public void setSerialNumber(byte[] value)
	{
		// The stored array is a copy, so later changes to the caller's array do not reach it;
		// getSerialNumber, by contrast, hands out the stored array itself.
		FSerialNumber = SBBufferUtils.cloneArray(value);
	}

	/**
	 * Fills the identifier from a certificate: its hash under hashAlgorithm, its serial number
	 * and its issuer as one directory name.
	 */
	public final void import_(TElX509Certificate cert, int hashAlgorithm)
	{
		// Every field is replaced. The hash is cleared before the new algorithm and value are set,
		// and the issuer list is cleared and given exactly one directory name at index 0, so save
		// always adds an IssuerSerial for an imported identifier.
		FHash.clear();
		FHash.setHashAlgorithm(hashAlgorithm);
		FHash.setHashValue(hashCertificate(cert, hashAlgorithm));
		FSerialNumber = SBX509.getOriginalSerialNumber(cert);
		FIssuer.clear();
		FIssuer.add();
		FIssuer.getName(0).setNameType(TSBGeneralName.gnDirectoryName);
		FIssuer.getName(0).getDirectoryName().assign(cert.getIssuerRDN());
	}

	/**
	 * The certificate matches when its hash under the stored algorithm equals the stored hash
	 * and, where an issuer is stored, its issuer and serial number equal the stored ones.
	 */
	public final boolean corresponds(TElX509Certificate cert)
	{
		if (cert == null)
			return false;
		// Issuer and serial are checked only when issuer names are stored; an identifier loaded
		// without IssuerSerial matches on the hash alone.
		if (FIssuer.getCount() > 0)
		{
			if (!SBX509.serialNumberCorresponds(cert, FSerialNumber))
				return false;
			// Only the first directory name is compared; if the stored names hold none, the
			// certificate never matches.
			int index = FIssuer.findNameByType(TSBGeneralName.gnDirectoryName, 0);
			if (index < 0 || !SBRDN.compareRDN(FIssuer.getName(index).getDirectoryName(), cert.getIssuerRDN()))
				return false;
		}
		// The candidate is rehashed on every call under the stored algorithm, and the two digests
		// are compared byte by byte.
		return SBBufferUtils.compareContent(hashCertificate(cert, FHash.getHashAlgorithm()), FHash.getHashValue());
	}

	private static byte[] hashCertificate(TElX509Certificate cert, int hashAlgorithm)
	{
		TElHashFunction hasher = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
		try
		{
			// The digest covers the certificate's encoded bytes from offset 0 up to
			// getCertificateSize; the hasher is released in finally even when hashing throws.
			hasher.update(cert.getCertificateBinary(), 0, cert.getCertificateSize());
			return hasher.finish();
		}
		finally
		{
			Object[] holder = {hasher};
			SBUtils.freeAndNil(holder);
		}
	}

	/** Encodes the identifier as one complete SEQUENCE in the form of its type. */
	public final byte[] save()
	{
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			tag.setTagId((byte) 0x30);
			int alg = FHash.getHashAlgorithm();
			// ESSCertID writes a bare OCTET STRING whatever the stored algorithm is; OtherCertID
			// does so only for algorithm 28929. Example: OtherCertID with 28932 falls to the last
			// branch, and FHash writes its algorithm and hash into a nested SEQUENCE.
			if (FSignerIdentifierType == TSBCMSSignerIdentifierType.sitESSCertID
				|| (FSignerIdentifierType == TSBCMSSignerIdentifierType.sitOtherCertID && alg == 28929))
				writeHashValue(tag);
			else if (FSignerIdentifierType == TSBCMSSignerIdentifierType.sitESSCertIDV2)
			{
				// SHA-256 is the default algorithm of ESSCertIDv2 and is left out.
				if (alg != 28932)
					SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag) TaggedFields.addTaggedField(tag, (byte) 0x30, true),
						SBConstants.getOIDByAlgorithm(alg), FHash.getHashAlgorithmParams(), (byte) 0, true);
				// For ESSCertIDv2 the hash follows the optional AlgorithmIdentifier, so with 28932
				// the SEQUENCE holds just the OCTET STRING and, if present, the IssuerSerial.
				writeHashValue(tag);
			}
			else
				FHash.saveToTag((TElASN1ConstrainedTag) TaggedFields.addTaggedField(tag, (byte) 0x30, true));

			// The IssuerSerial is written only when issuer names exist: a SEQUENCE holding the
			// GeneralNames SEQUENCE and then an INTEGER whose content is the stored serial bytes.
			if (FIssuer.getCount() > 0)
			{
				TElASN1ConstrainedTag issuerSerial = (TElASN1ConstrainedTag) TaggedFields.addTaggedField(tag, (byte) 0x30, true);
				FIssuer.saveToTag((TElASN1ConstrainedTag) TaggedFields.addTaggedField(issuerSerial, (byte) 0x30, true));
				TElASN1SimpleTag serial = (TElASN1SimpleTag) issuerSerial.getField(issuerSerial.addField(false));
				serial.setTagId((byte) 0x02);
				serial.setContent(FSerialNumber);
			}

			byte[][] buffer = new byte[][]{new byte[0]};
			int[] size = new int[]{0};
			// the first call only reports the size the buffer needs
			tag.saveToBuffer(buffer, size);
			// The second call writes into a buffer of the reported size, and the result is cut to
			// the size that call reports.
			buffer[0] = new byte[size[0]];
			tag.saveToBuffer(buffer, size);
			return (byte[]) ArrayHelper.resize(buffer[0], new byte[size[0]], false, true);
		}
		finally
		{
			Object[] holder = {tag};
			SBUtils.freeAndNil(holder);
		}
	}

	private void writeHashValue(TElASN1ConstrainedTag tag)
	{
		// Appends an OCTET STRING holding the raw hash value as the next field of tag.
		TElASN1SimpleTag hash = (TElASN1SimpleTag) tag.getField(tag.addField(false));
		hash.setTagId((byte) 0x04);
		hash.setContent(FHash.getHashValue());
	}

	/** Reads one encoded identifier in the form of the type set before the call. */
	public final void load(byte[] value)
	{
		TElASN1ConstrainedTag wrap = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The buffer must decode to exactly one constructed SEQUENCE; any other shape raises
			// EElCMSError 9218.
			if (!wrap.loadFromBuffer(value) || wrap.getCount() != 1 || !wrap.getField(0).checkType((byte) 0x30, true))
				throw new EElCMSError(9218, "Invalid signer identifier");
			TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag) wrap.getField(0);
			// Allows one to three fields: a hash part of one or two fields, then an optional
			// IssuerSerial.
			if (tag.getCount() < 1 || tag.getCount() > 3)
				throw new EElCMSError(9218, "Invalid signer identifier");
			// State is reset only after the outer shape passes, so a later error leaves the
			// identifier cleared or partly filled rather than unchanged.
			FHash.clear();
			FIssuer.clear();
			FSerialNumber = SBUtils.emptyArray();
			// Index of the first field after the hash part, where an IssuerSerial may start.
			int next = 1;
			if (FSignerIdentifierType == TSBCMSSignerIdentifierType.sitESSCertIDV2)
			{
				// A leading OCTET STRING means the AlgorithmIdentifier was left out, so the
				// default 28932 is restored, mirroring save.
				if (tag.getField(0).checkType((byte) 0x04, false))
				{
					FHash.setHashAlgorithm(28932);
					FHash.setHashValue(((TElASN1SimpleTag) tag.getField(0)).getContent());
				}
				else
				{
					if (tag.getCount() < 2 || !tag.getField(0).checkType((byte) 0x30, true) || !tag.getField(1).checkType((byte) 0x04, false))
						throw new EElCMSError(9218, "Invalid signer identifier");
					byte[][] alg = new byte[][]{new byte[0]};
					byte[][] params = new byte[][]{new byte[0]};
					SBPKCS7Utils.processAlgorithmIdentifier((TElASN1ConstrainedTag) tag.getField(0), alg, params, false);
					FHash.setHashAlgorithm(SBConstants.getAlgorithmByOID(alg[0], false));
					FHash.setHashAlgorithmParams(params[0]);
					FHash.setHashValue(((TElASN1SimpleTag) tag.getField(1)).getContent());
					// The AlgorithmIdentifier and the hash take two fields here, so an
					// IssuerSerial, if any, is the third field.
					next = 2;
				}
			}
			else if (FSignerIdentifierType == TSBCMSSignerIdentifierType.sitESSCertID)
			{
				// ESSCertID accepts only a bare OCTET STRING as its hash part.
				if (!tag.getField(0).checkType((byte) 0x04, false))
					throw new EElCMSError(9218, "Invalid signer identifier");
				FHash.loadFromTag(tag.getField(0));
			}
			else
				FHash.loadFromTag(tag.getField(0));

			// A field after the hash part must be an IssuerSerial made of exactly a SEQUENCE of
			// names and an INTEGER; the INTEGER's content becomes the serial number as is.
			if (next < tag.getCount())
			{
				if (!tag.getField(next).checkType((byte) 0x30, true))
					throw new EElCMSError(9218, "Invalid signer identifier");
				TElASN1ConstrainedTag issuerSerial = (TElASN1ConstrainedTag) tag.getField(next);
				if (issuerSerial.getCount() != 2 || !issuerSerial.getField(0).checkType((byte) 0x30, true)
					|| !issuerSerial.getField(1).checkType((byte) 0x02, false))
					throw new EElCMSError(9218, "Invalid signer identifier");
				FIssuer.loadFromTag((TElASN1ConstrainedTag) issuerSerial.getField(0), true);
				FSerialNumber = ((TElASN1SimpleTag) issuerSerial.getField(1)).getContent();
			}
		}
		finally
		{
			Object[] holder = {wrap};
			SBUtils.freeAndNil(holder);
		}
	}
}
