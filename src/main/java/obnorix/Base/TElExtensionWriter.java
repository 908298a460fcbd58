/*
 * Encodes a set of X.509 certificate extensions into DER bytes. Every value is read from the
 * TElCertificateExtensions object passed to the constructor. writeExtensions checks that object's
 * getIncluded() bitmask and calls one writeExtensionXxx method for each selected extension. Each
 * of those methods builds the extension's inner ASN.1 value and passes it to writeExtension, which
 * wraps it in the OID / critical / OCTET STRING envelope. The results are joined into one
 * SEQUENCE, which is optionally wrapped in an [3] tag. Two flags are set at construction or
 * through setters and change the output: whether default-valued fields are still written, and
 * whether the [3] wrapper is added.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Holds no per-call state besides the two flags. Each write method reads FCertificateExtensions
 * afresh, so the same instance can encode again after the extensions object changes.
 */
public class TElExtensionWriter extends DestructibleObject 
{
	/**
	 * Source of every value this class encodes. It is only read here, never modified, and every
	 * writeExtensionXxx method dereferences it.
	 */
	TElCertificateExtensions FCertificateExtensions;
	/**
	 * When true, writeExtensions wraps its final SEQUENCE in a constructed context tag 0xA3, which
	 * is the form used for the extensions field inside an X.509 TBSCertificate.
	 */
	boolean FUseA3Prefix;
	/**
	 * When true, values equal to their ASN.1 DEFAULT are still written. writeExtension then emits
	 * critical FALSE, and writeExtensionBasicConstraints emits cA FALSE instead of an empty
	 * SEQUENCE.
	 */
	boolean FSaveDefaultASN1Tags;

	static {
		// The helper body is empty, so loading the class does no extra setup.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Stores the caller's extensions object by reference, so later edits to it show up in later
	 * writes. FSaveDefaultASN1Tags always starts false here.
	 */
	public TElExtensionWriter(TElCertificateExtensions AExtensions, boolean AUseA3Prefix)
	{
		FCertificateExtensions = AExtensions;
		FUseA3Prefix = AUseA3Prefix;
		FSaveDefaultASN1Tags = false;
	}

	/**
	 * String form of the Netscape string extension. The text is converted to UTF-8 and placed in
	 * an IA5String (universal tag 22). Critical is always false, whatever the extension's own flag
	 * says.
	 */
	public final byte[] writeExtensionNetscapeString(byte[] OID, String Data)
	{
		byte[] result;
		byte[] b = SBStrUtils.strToUTF8(Data);
		result = writeExtension(OID,false,SBASN1.writePrimitive((byte)22,b));
		byte[][] bRef = new byte[1][];
		ArrayHelper.initByteArrays(bRef, 0);
		bRef[0] = b;
		// Releases the temporary UTF-8 buffer through SBUtils once the encoded result has been
		// built from it, so b is not used after this point.
		SBUtils.releaseArray(bRef);
		return result;
	}

	/**
	 * Byte form of the Netscape string extension. Data goes into the IA5String exactly as given,
	 * with no character conversion, and critical is always false.
	 */
	public final byte[] writeExtensionNetscapeString(byte[] OID, byte[] Data)
	{
		byte[] result;
		result = writeExtension(OID,false,SBASN1.writePrimitive((byte)22,Data));
		return result;
	}

	/**
	 * Leaves every field at its Java default: no extensions object, and both flags false.
	 */
	public TElExtensionWriter()
	{
	}

	public TElCertificateExtensions getExtensions()
	{
		return FCertificateExtensions;
	}

	public boolean getSaveDefaultASN1Tags()
	{
		return FSaveDefaultASN1Tags;
	}

	public boolean getUseA3Prefix()
	{
		return FUseA3Prefix;
	}

	public void setSaveDefaultASN1Tags(boolean value)
	{
		FSaveDefaultASN1Tags = value;
	}

	public void setUseA3Prefix(boolean value)
	{
		FUseA3Prefix = value;
	}

	/**
	 * Builds one DistributionPoint SEQUENCE for CRL distribution points. Bits of DP.getIncluded()
	 * choose its parts in fixed order: 1 for the name, 4 for the reasons, 2 for the CRL issuer.
	 * Each chosen part is appended to res, and res becomes the SEQUENCE.
	 */
	public final byte[] writeDistributionPoint(TElDistributionPoint DP)
	{
		byte[] result;
		byte[] s = new byte[0];
		byte[][] res = new byte[0][];
		byte[] tag;
		// The name is written only when its bit is set and it holds at least one entry. A set bit
		// with an empty name list writes nothing.
		if ((DP.getName().getCount() > 0) && (((short)(DP.getIncluded() & 1)) == 1))
		{
			s = new byte[0];
			TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
			try
			{
				DP.getName().saveToTag(asn1);

				// the first pass reports the required size, the second one writes the data
				int[] sln = new int[]{0};
				byte[][] buf = new byte[][]{s};
				// sln carries the size between the two saveToBuffer calls, and buf[0] is resized
				// to sln[0] after each call. The bytes after the second call are therefore exactly
				// the encoded length.
				asn1.saveToBuffer(buf, sln);
				s = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);

				buf = new byte[][]{s};
				asn1.saveToBuffer(buf, sln);
				s = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);

				s[0] = (byte)0xA0; // CONTEXT 0
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{asn1});
			}
			byte[][] grown = new byte[1][];
			ArrayHelper.initByteArrays(grown, 0);
			// res is still empty here, so this resize gives it exactly one slot for the name.
			res = (byte[][]) ArrayHelper.resize(res, grown, false, true);
			// The retagged names become the inner [0] (fullName of DistributionPointName). This
			// outer [0] is the distributionPoint field of the DistributionPoint SEQUENCE, as laid
			// out in RFC 5280.
			res[0] = SBASN1.writePrimitive((byte)0xA0,s);
		}
		// Reason flags are written only when bit 4 of getIncluded() is set. No check is made that
		// any reason is actually present, so all-zero flags still produce a one-byte BIT STRING.
		if (((short)(DP.getIncluded() & 4)) == 4)
		{
			int f;
			// Translates each getReasonFlags() bit into a position of a 16-bit BIT STRING value.
			// Flag 0x400 sets the top bit 0x8000, flag 0x200 sets 0x01, and flags 0x01 through
			// 0x40 map downward from 0x80 to 0x02.
			if ((DP.getReasonFlags() & 0x400) != 0x400)
			{
				f = 0;
			}
			else f = 0x8000;
			if ((DP.getReasonFlags() & 0x200) == 0x200)
			{
				f = (f | 0x1) & 0xFFFF;
			}
			if ((DP.getReasonFlags() & 1) == 1)
			{
				f = (f | 0x80) & 0xFFFF;
			}
			if ((DP.getReasonFlags() & 2) == 2)
			{
				f = (f | 0x40) & 0xFFFF;
			}
			if ((DP.getReasonFlags() & 4) == 4)
			{
				f = (f | 0x20) & 0xFFFF;
			}
			if ((DP.getReasonFlags() & 8) == 8)
			{
				f = (f | 0x10) & 0xFFFF;
			}
			if ((DP.getReasonFlags() & 0x10) == 0x10)
			{
				f = (f | 8) & 0xFFFF;
			}
			if ((DP.getReasonFlags() & 0x20) == 0x20)
			{
				f = (f | 4) & 0xFFFF;
			}
			if ((DP.getReasonFlags() & 0x40) == 0x40)
			{
				f = (f | 2) & 0xFFFF;
			}
			// The encoding width depends on whether any high-byte bit is set. Flags 0x03 give f =
			// 0x80|0x40 = 0xC0, which fits one byte. Flags 0x402 give f = 0x8000|0x40 = 0x8040,
			// which goes through getByteArrayFromWordLE as a 16-bit word.
			if (f <= 255)
			{
				s = SBASN1.writeBitString(SBBufferUtils.getByteArrayFromByte((byte)(f & 0xFF)));
			}
			else s = SBASN1.writeBitString(SBBufferUtils.getByteArrayFromWordLE((short)f));
			// Overwrites the universal BIT STRING tag with context-specific [1] primitive (0x81),
			// the implicit tag for the reasons field.
			s[0] = (byte)0x81;
			// Appends by growing res one slot and writing the last index. A name entry already in
			// res[0] therefore stays first.
			byte[][] grown = new byte[(res != null ? res.length : 0) + 1][];
			ArrayHelper.initByteArrays(grown, 0);
			res = (byte[][]) ArrayHelper.resize(res, grown, false, true);
			res[(res != null ? res.length : 0) - 1] = s;
		}
		// The CRL issuer is written only when bit 2 is set and the issuer list is non-empty. The
		// same two-pass sizing as for the name is used.
		if ((DP.getCRLIssuer().getCount() > 0) && (((short)(DP.getIncluded() & 2)) == 2))
		{
			tag = new byte[0];
			TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
			try
			{
				DP.getCRLIssuer().saveToTag(asn1);

				int[] sln = new int[]{0};
				byte[][] buf = new byte[][]{tag};
				asn1.saveToBuffer(buf, sln);
				tag = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);

				buf = new byte[][]{tag};
				asn1.saveToBuffer(buf, sln);
				tag = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);

				tag[0] = (byte)0xA2; // CONTEXT 2 
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{asn1});
			}
			byte[][] grown = new byte[(res != null ? res.length : 0) + 1][];
			ArrayHelper.initByteArrays(grown, 0);
			res = (byte[][]) ArrayHelper.resize(res, grown, false, true);
			res[(res != null ? res.length : 0) - 1] = tag;
		}
		// If no part was selected, res is empty and the result is an empty SEQUENCE, not an error.
		s = SBASN1.writeArraySequence(res);
		result = s;
		return result;
	}

	/**
	 * Wraps an already DER-encoded value in the standard Extension SEQUENCE { OID, critical
	 * BOOLEAN, OCTET STRING }. Every specific writer in this class ends by calling this method.
	 */
	public final byte[] writeExtension(byte[] OID, boolean Critical, byte[] Value)
	{
		byte[] result;
		byte[][] s = new byte[0][];
		// Three slots in fixed order: OID, critical flag, value. The middle slot is filled only
		// under the condition below.
		byte[][] grown = new byte[3][];
		ArrayHelper.initByteArrays(grown, 0);
		s = (byte[][]) ArrayHelper.resize(s, grown, false, true);
		s[0] = SBASN1.writeOID(OID);
		// critical has ASN.1 DEFAULT FALSE, so it is written when true, or when
		// FSaveDefaultASN1Tags asks for defaults to be spelled out. Non-critical with the flag off
		// leaves slot 1 as initByteArrays set it.
		if (FSaveDefaultASN1Tags || Critical)
		{
			s[1] = SBASN1.writeBoolean(Critical);
		}
		// Value must already be DER. It is wrapped in one OCTET STRING here, so callers must not
		// wrap it themselves unless a double wrap is intended.
		s[2] = SBASN1.writeOctetString(Value);
		result = SBASN1.writeArraySequence(s);
		return result;
	}

	/**
	 * Writes AuthorityInformationAccess: one SEQUENCE { accessMethod OID, accessLocation
	 * GeneralName } per stored access description, in index order.
	 */
	public final byte[] writeExtensionAuthorityInformationAccess()
	{
		byte[] result;
		byte[][] s = new byte[0][];
		byte[] inf = new byte[0];
		byte[][] item = new byte[0][];
		// s gets exactly one slot per access description. item is a two-slot scratch array reused
		// for every description.
		byte[][] grown = new byte[FCertificateExtensions.getAuthorityInformationAccess().getCount()][];
		ArrayHelper.initByteArrays(grown, 0);
		s = (byte[][]) ArrayHelper.resize(s, grown, false, true);
		grown = new byte[2][];
		ArrayHelper.initByteArrays(grown, 0);
		item = (byte[][]) ArrayHelper.resize(item, grown, false, true);

		for(int idx = 0, fin = FCertificateExtensions.getAuthorityInformationAccess().getCount()-1; idx <= fin; idx++)
		{
			TElAccessDescription d = FCertificateExtensions.getAuthorityInformationAccess().getAccessDescription(idx);
			item[0] = SBASN1.writeOID(d.getAccessMethod());
			TElASN1SimpleTag loc = TElASN1SimpleTag.createInstance();
			try
			{
				// The location is saved into a simple tag, not a constrained one, because a single
				// GeneralName is written here rather than a list.
				d.getAccessLocation().saveToTag(loc);
				int[] sln = new int[]{0};
				byte[][] buf = new byte[][]{inf};
				loc.saveToBuffer(buf, sln);
				inf = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);
				buf = new byte[][]{inf};
				loc.saveToBuffer(buf, sln);
				inf = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{loc});
			}
			item[1] = inf;
			// item holds method then location. Both must be set before this call, since the
			// SEQUENCE is built from the current item contents.
			s[idx] = SBASN1.writeArraySequence(item);
			byte[][] part0 = new byte[][]{item[0]};
			byte[][] part1 = new byte[][]{item[1]};
			// Frees both scratch buffers after each description has been encoded into s[idx]. The
			// refreshed slots are written back so the next pass starts with whatever releaseArrays
			// left.
			SBUtils.releaseArrays(part0, part1);
			item[0] = part0[0];
			item[1] = part1[0];
		}
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS),FCertificateExtensions.getAuthorityInformationAccess().getCritical(),SBASN1.writeArraySequence(s));
		return result;
	}

	/**
	 * Writes AuthorityKeyIdentifier as a SEQUENCE of up to three implicitly tagged fields, [0]
	 * keyIdentifier, [1] authorityCertIssuer and [2] serial, collected in a byte-array list.
	 */
	public final byte[] writeExtensionAuthorityKeyIdentifier()
	{
		byte[] result;
		byte[] inf;
		byte[] piece;
		byte[] sn;
		TElByteArrayList ext = new TElByteArrayList();
		try
		{
			// The key identifier is added unconditionally, even when it is empty. Replacing the
			// OCTET STRING tag with 0x80 makes it [0] implicit while keeping its length and
			// content bytes.
			piece = SBASN1.writeOctetString(FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier());
			piece[0] = (byte)0x80; //CONTEXT 0
			ext.add(piece);
			// The issuer names are added only when at least one name exists. With none, the
			// SEQUENCE goes straight from [0] to the optional serial.
			if (FCertificateExtensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > 0)
			{
				inf = new byte[0];
				TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
				try
				{
					FCertificateExtensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().saveToTag(asn1);
					int[] sln = new int[]{0};
					byte[][] buf = new byte[][]{inf};
					asn1.saveToBuffer(buf, sln);
					inf = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);
					buf = new byte[][]{inf};
					asn1.saveToBuffer(buf, sln);
					inf = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{asn1});
				}
				inf[0] = (byte)0xA1; // CONTEXT 1
				ext.add(inf);
			}
			sn = FCertificateExtensions.getAuthorityKeyIdentifier().getAuthorityCertSerial();
			// The serial is skipped when it is null or zero-length. writePrimitive with 0x82 puts
			// the raw serial bytes directly under [2], with no INTEGER step.
			if (sn != null && sn.length != 0)
			{
				piece = SBASN1.writePrimitive((byte)0x82, sn);
				ext.add(piece);
			}
			// The list is freed in the finally block even if encoding throws, but the result is
			// used only on the normal path.
			result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER),FCertificateExtensions.getAuthorityKeyIdentifier().getCritical(),SBASN1.writeListSequence(ext));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{ext});
		}
		return result;
	}

	/**
	 * Writes BasicConstraints as SEQUENCE { cA BOOLEAN, pathLenConstraint INTEGER }. Both fields
	 * can be left out.
	 */
	public final byte[] writeExtensionBasicConstraints()
	{
		byte[] result;
		byte[][] s = new byte[0][];
		// With defaults off and CA false, cA equals its DEFAULT and is dropped. pathLen is then
		// dropped too, giving an empty SEQUENCE. Example: CA=false, pathLen=3 writes just 30 00 as
		// the inner value.
		if ((!FSaveDefaultASN1Tags && !(FCertificateExtensions.getBasicConstraints().getCA())))
		{
			s = new byte[0][];
		}
		else
		{
			byte[][] grown = new byte[1][];
			ArrayHelper.initByteArrays(grown, 0);
			s = (byte[][]) ArrayHelper.resize(s, grown, false, true);
			s[0] = SBASN1.writeBoolean(FCertificateExtensions.getBasicConstraints().getCA());
			// A negative pathLen means "no constraint" and is not written. 0 is written, because
			// the test is >= 0.
			if (FCertificateExtensions.getBasicConstraints().getPathLenConstraint() >= 0)
			{
				int k = FCertificateExtensions.getBasicConstraints().getPathLenConstraint();
				grown = new byte[2][];
				ArrayHelper.initByteArrays(grown, 0);
				s = (byte[][]) ArrayHelper.resize(s, grown, false, true);
				s[1] = SBASN1.writeInteger(SBUtils.swapSomeInt(k),(byte)0x02);
			}
		}
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS),FCertificateExtensions.getBasicConstraints().getCritical(),SBASN1.writeArraySequence(s));
		return result;
	}

	/**
	 * Writes CRLDistributionPoints as a SEQUENCE of the DistributionPoint encodings from
	 * writeDistributionPoint, in index order. Zero points give an empty SEQUENCE.
	 */
	public final byte[] writeExtensionCRLDistributionPoints()
	{
		byte[] result;
		byte[][] s = new byte[0][];
		byte[][] grown = new byte[FCertificateExtensions.getCRLDistributionPoints().getCount()][];
		ArrayHelper.initByteArrays(grown, 0);
		s = (byte[][]) ArrayHelper.resize(s, grown, false, true);
		for(int idx = 0, fin = FCertificateExtensions.getCRLDistributionPoints().getCount()-1; idx <= fin; idx++)
		{
			s[idx] = writeDistributionPoint(FCertificateExtensions.getCRLDistributionPoints().getDistributionPoint(idx));
		}
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS),FCertificateExtensions.getCRLDistributionPoints().getCritical(),SBASN1.writeArraySequence(s));
		return result;
	}

	/**
	 * Writes CertificatePolicies as a SEQUENCE of PolicyInformation entries, each built by
	 * writePolicyInformation, kept in stored index order.
	 */
	public final byte[] writeExtensionCertificatePolicies()
	{
		byte[] result;
		byte[][] s = new byte[0][];
		byte[][] grown = new byte[FCertificateExtensions.getCertificatePolicies().getCount()][];
		ArrayHelper.initByteArrays(grown, 0);
		s = (byte[][]) ArrayHelper.resize(s, grown, false, true);
		for(int idx = 0, fin = FCertificateExtensions.getCertificatePolicies().getCount()-1; idx <= fin; idx++)
		{
			s[idx] = writePolicyInformation(FCertificateExtensions.getCertificatePolicies().getPolicyInformation(idx));
		}
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES),FCertificateExtensions.getCertificatePolicies().getCritical(),SBASN1.writeArraySequence(s));
		return result;
	}

	/**
	 * Writes ExtendedKeyUsage as a SEQUENCE of OIDs. Each enabled usage flag adds one OID, in the
	 * fixed order of the checks below.
	 */
	public final byte[] writeExtensionExtendedKeyUsage()
	{
		byte[] result;
		byte[] piece;
		TElByteArrayList usages = new TElByteArrayList();
		try
		{
			if (FCertificateExtensions.getExtendedKeyUsage().getServerAuthentication())
			{
				piece = SBASN1.writeOID(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.decode(""))));
				usages.add(piece);
			}
			if (FCertificateExtensions.getExtendedKeyUsage().getClientAuthentication())
			{
				piece = SBASN1.writeOID(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.decode(""))));
				usages.add(piece);
			}
			if (FCertificateExtensions.getExtendedKeyUsage().getCodeSigning())
			{
				piece = SBASN1.writeOID(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.decode(""))));
				usages.add(piece);
			}
			if (FCertificateExtensions.getExtendedKeyUsage().getEmailProtection())
			{
				piece = SBASN1.writeOID(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.decode(""))));
				usages.add(piece);
			}
			if (FCertificateExtensions.getExtendedKeyUsage().getTimeStamping())
			{
				piece = SBASN1.writeOID(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.decode(""))));
				usages.add(piece);
			}
			if (FCertificateExtensions.getExtendedKeyUsage().getOCSPSigning())
			{
				piece = SBASN1.writeOID(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.decode(""))));
				usages.add(piece);
			}
			if (FCertificateExtensions.getExtendedKeyUsage().getSmartCardLogon())
			{
				piece = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_OID_SMART_CARD_LOGON));
				usages.add(piece);
			}
			if (FCertificateExtensions.getExtendedKeyUsage().getKeyPurposeClientAuth())
			{
				piece = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_OID_KEY_PURPOSE_CLIENT_AUTH));
				usages.add(piece);
			}
			if (FCertificateExtensions.getExtendedKeyUsage().getKeyPurposeKDC())
			{
				piece = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_OID_KEY_PURPOSE_KDC));
				usages.add(piece);
			}
			// Custom usages come after all flag-based usages, in stored index order. With no flags
			// and no custom usages the SEQUENCE is empty.
			for(int idx = 0, fin = FCertificateExtensions.getExtendedKeyUsage().getCustomUsageCount()-1; idx <= fin; idx++)
			{
				piece = SBASN1.writeOID(FCertificateExtensions.getExtendedKeyUsage().getCustomUsage(idx));
				usages.add(piece);
			}
			result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE),FCertificateExtensions.getExtendedKeyUsage().getCritical(),SBASN1.writeListSequence(usages));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{usages});
		}
		return result;
	}

	/**
	 * Writes IssuerAlternativeName. The stored GeneralNames are serialized whole, and those bytes
	 * become the extension value with no extra wrapping.
	 */
	public final byte[] writeExtensionIssuerAltName()
	{
		byte[] result;
		byte[] s = new byte[0];
		TElASN1ConstrainedTag mn = TElASN1ConstrainedTag.createInstance();
		try
		{
			FCertificateExtensions.getIssuerAlternativeName().getContent().saveToTag(mn);
			int[] sln = new int[]{0};
			byte[][] buf = new byte[][]{s};
			mn.saveToBuffer(buf, sln);
			s = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);
			buf = new byte[][]{s};
			mn.saveToBuffer(buf, sln);
			s = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{mn});
		}
		// s is already a complete GeneralNames encoding. writeExtension adds only the OCTET STRING
		// envelope, and the scratch buffer is released afterwards.
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME),FCertificateExtensions.getIssuerAlternativeName().getCritical(),s);
		byte[][] sRef = new byte[1][];
		ArrayHelper.initByteArrays(sRef, 0);
		sRef[0] = s;
		SBUtils.releaseArray(sRef);
		return result;
	}

	/**
	 * Writes KeyUsage as a two-byte BIT STRING, following the RFC 5280 KeyUsage bit order.
	 */
	public final byte[] writeExtensionKeyUsage()
	{
		byte[] result;
		int usage;
		byte[] usageTable = new byte[0];
		// The first byte holds digitalSignature in its top bit (0x80), then the next seven usages
		// down to encipherOnly at 0x01.
		if (!FCertificateExtensions.getKeyUsage().getDigitalSignature())
		{
			usage = 0;
		}
		else usage = 0x80;
		if (FCertificateExtensions.getKeyUsage().getNonRepudiation())
		{
			usage = (usage | 0x40) & 0xFF;
		}
		if (FCertificateExtensions.getKeyUsage().getKeyEncipherment())
		{
			usage = (usage | 0x20) & 0xFF;
		}
		if (FCertificateExtensions.getKeyUsage().getDataEncipherment())
		{
			usage = (usage | 0x10) & 0xFF;
		}
		if (FCertificateExtensions.getKeyUsage().getKeyAgreement())
		{
			usage = (usage | 8) & 0xFF;
		}
		if (FCertificateExtensions.getKeyUsage().getKeyCertSign())
		{
			usage = (usage | 4) & 0xFF;
		}
		if (FCertificateExtensions.getKeyUsage().getCRLSign())
		{
			usage = (usage | 2) & 0xFF;
		}
		if (FCertificateExtensions.getKeyUsage().getEncipherOnly())
		{
			usage = (usage | 0x1) & 0xFF;
		}
		// decipherOnly is the ninth bit, so it lands in the top bit of a second byte.
		byte e;
		if (FCertificateExtensions.getKeyUsage().getDecipherOnly())
		{
			e = (byte)0x80;
		}
		else e = 0;
		// Both bytes are always written, even when the second is zero. Example: digitalSignature
		// plus keyEncipherment gives bytes A0 00.
		usageTable = (byte[]) ArrayHelper.resize(usageTable, new byte[2], false, true);
		usageTable[0] = (byte)usage;
		usageTable[1] = e;
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_KEY_USAGE),FCertificateExtensions.getKeyUsage().getCritical(),SBASN1.writeBitString(usageTable));
		return result;
	}

	/**
	 * Writes NameConstraints as SEQUENCE { [0] permittedSubtrees, [1] excludedSubtrees }. Each
	 * subtree is SEQUENCE { base, [0] minimum, [1] maximum }.
	 */
	public final byte[] writeExtensionNameConstraints()
	{
		byte[] result;
		byte[][] s = new byte[0][];
		byte[][] st = new byte[0][];
		byte[] cst;
		byte[][] e = new byte[0][];
		byte[] max = new byte[0];
		// s is a three-slot scratch array (base, minimum, maximum) reused for every subtree. st
		// collects the subtree SEQUENCEs of the list being built.
		byte[][] grown = new byte[3][];
		ArrayHelper.initByteArrays(grown, 0);
		s = (byte[][]) ArrayHelper.resize(s, grown, false, true);
		grown = new byte[FCertificateExtensions.getNameConstraints().getPermittedCount()][];
		ArrayHelper.initByteArrays(grown, 0);
		st = (byte[][]) ArrayHelper.resize(st, grown, false, true);
		grown = new byte[2][];
		ArrayHelper.initByteArrays(grown, 0);
		e = (byte[][]) ArrayHelper.resize(e, grown, false, true);
		for(int idx = 0, fin = FCertificateExtensions.getNameConstraints().getPermittedCount()-1; idx <= fin; idx++)
		{
			{
				TElGeneralName base = FCertificateExtensions.getNameConstraints().getPermittedSubtree(idx).getBase();
				TElASN1SimpleTag pp = TElASN1SimpleTag.createInstance();
				try
				{
					base.saveToTag(pp);
					int[] sln = new int[]{0};
					// The previous subtree's base buffer is passed back as the starting buffer,
					// and the two-pass resize then fits it to this base's size.
					byte[][] buf = new byte[][]{s[0]};
					pp.saveToBuffer(buf, sln);
					s[0] = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);
					buf = new byte[][]{s[0]};
					pp.saveToBuffer(buf, sln);
					s[0] = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{pp});
				}
			}

			// minimum is always written. Overwriting the INTEGER tag with 0x80 gives implicit [0]
			// while keeping the length and value.
			s[1] = SBASN1.writeInteger(FCertificateExtensions.getNameConstraints().getPermittedSubtree(idx).getMinimum(),(byte)0x02);
			s[1][0] = (byte)0x80;

			// maximum is always written and retagged [1] (0x81) in the same way.
			max = SBASN1.writeInteger(FCertificateExtensions.getNameConstraints().getPermittedSubtree(idx).getMaximum(), (byte)0x02);
			max[0] = (byte)0x81;
			s[2] = max;
			st[idx] = SBASN1.writeArraySequence(s);
		}
		// The permitted list becomes constructed [0]. It is written even when there are no
		// permitted subtrees, giving an empty [0].
		cst = SBASN1.writeArraySequence(st);
		cst[0] = (byte)0xA0;
		e[0] = cst;
		// st is resized and reused for the excluded subtrees, which are then encoded the same way
		// as the permitted ones.
		grown = new byte[FCertificateExtensions.getNameConstraints().getExcludedCount()][];
		ArrayHelper.initByteArrays(grown, 0);
		st = (byte[][]) ArrayHelper.resize(st, grown, false, true);
		for(int idx = 0, fin = FCertificateExtensions.getNameConstraints().getExcludedCount()-1; idx <= fin; idx++)
		{
			{
				TElGeneralName base = FCertificateExtensions.getNameConstraints().getExcludedSubtree(idx).getBase();
				TElASN1SimpleTag pp = TElASN1SimpleTag.createInstance();
				try
				{
					base.saveToTag(pp);

					int[] sln = new int[]{0};
					byte[][] buf = new byte[][]{s[0]};
					pp.saveToBuffer(buf, sln);
					s[0] = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);

					buf = new byte[][]{s[0]};
					pp.saveToBuffer(buf, sln);
					s[0] = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);

				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{pp});
				}
			}

			s[1] = SBASN1.writeInteger(FCertificateExtensions.getNameConstraints().getExcludedSubtree(idx).getMinimum(),(byte)0x02);
			s[1][0] = (byte)0x80;
			max = SBASN1.writeInteger(FCertificateExtensions.getNameConstraints().getExcludedSubtree(idx).getMaximum(),(byte)0x02);
			max[0] = (byte)0x81;
			s[2] = max;
			st[idx] = SBASN1.writeArraySequence(s);
		}
		// The excluded list is retagged constructed [1] and is also always present, even when
		// empty.
		e[1] = SBASN1.writeArraySequence(st);
		e[1][0] = (byte)0xA1;
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS),FCertificateExtensions.getNameConstraints().getCritical(),SBASN1.writeArraySequence(e));
		// Frees the scratch subtree slots and the two list encodings only after writeExtension has
		// copied them into the result.
		byte[][] part0 = new byte[][]{s[0]};
		byte[][] part1 = new byte[][]{s[1]};
		byte[][] part2 = new byte[][]{s[2]};
		SBUtils.releaseArrays(part0, part1, part2);
		s[0] = part0[0];
		s[1] = part1[0];
		s[2] = part2[0];
		byte[][] seq0 = new byte[][]{e[0]};
		byte[][] seq1 = new byte[][]{e[1]};
		SBUtils.releaseArrays(seq0, seq1);
		e[0] = seq0[0];
		e[1] = seq1[0];
		return result;
	}

	/**
	 * Writes the Netscape certificate type as a one-byte BIT STRING built from the getCertType()
	 * bitmask.
	 */
	public final byte[] writeExtensionNetscapeCertType()
	{
		byte[] result;
		int usage;
		byte[] arr = new byte[0];
		// Low flag bits map to output bits from the top down: 1→0x80, 2→0x40, 4→0x20, 8→0x10, then
		// 0x10→0x04, 0x20→0x02, 0x40→0x01. Output bit 0x08 is never set. Example: cert type 0x11
		// gives 0x84.
		if ((getExtensions().getNetscapeCertType().getCertType() & 1) != 1)
		{
			usage = 0;
		}
		else usage = 0x80;
		if ((getExtensions().getNetscapeCertType().getCertType() & 2) == 2)
		{
			usage = (usage & 0xFF | 0x40);
		}
		if ((getExtensions().getNetscapeCertType().getCertType() & 4) == 4)
		{
			usage = (usage & 0xFF | 0x20);
		}
		if ((getExtensions().getNetscapeCertType().getCertType() & 8) == 8)
		{
			usage = (usage & 0xFF | 0x10);
		}
		if ((getExtensions().getNetscapeCertType().getCertType() & 0x10) == 16)
		{
			usage = (usage & 0xFF | 4);
		}
		if ((getExtensions().getNetscapeCertType().getCertType() & 0x20) == 32)
		{
			usage = (usage & 0xFF | 2);
		}
		if ((getExtensions().getNetscapeCertType().getCertType() & 0x40) == 64)
		{
			usage = (usage & 0xFF | 0x1);
		}
		// Always exactly one byte, and critical is always false for this extension.
		arr = (byte[]) ArrayHelper.resize(arr, new byte[1], false, true);
		arr[0] = (byte)usage;
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_CERT_TYPE),false,SBASN1.writeBitString(arr));
		return result;
	}

	/**
	 * Writes PolicyConstraints with both requireExplicitPolicy [0] and inhibitPolicyMapping [1]
	 * always present, each taken as an INTEGER with its tag replaced.
	 */
	public final byte[] writeExtensionPolicyConstraints()
	{
		byte[] result;
		byte[][] s = new byte[0][];
		byte[] x;
		byte[][] grown = new byte[2][];
		ArrayHelper.initByteArrays(grown, 0);
		s = (byte[][]) ArrayHelper.resize(s, grown, false, true);
		s[0] = SBASN1.writeInteger(FCertificateExtensions.getPolicyConstraints().getRequireExplicitPolicy(),(byte)0x02);
		x = SBASN1.writeInteger(FCertificateExtensions.getPolicyConstraints().getInhibitPolicyMapping(),(byte)0x02);
		// Tags are overwritten after encoding. s[0] becomes 0x80 and x, stored in s[1], becomes
		// 0x81, which keeps the INTEGER lengths and values.
		s[0][0] = (byte)0x80;
		s[1] = x;
		s[1][0] = (byte)0x81;
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS),FCertificateExtensions.getPolicyConstraints().getCritical(),SBASN1.writeArraySequence(s));
		byte[][] part0 = new byte[][]{s[0]};
		byte[][] part1 = new byte[][]{s[1]};
		SBUtils.releaseArrays(part0, part1);
		s[0] = part0[0];
		s[1] = part1[0];
		return result;
	}

	/**
	 * Writes PolicyMappings as a SEQUENCE of { issuerDomainPolicy OID, subjectDomainPolicy OID }
	 * pairs, in stored index order.
	 */
	public final byte[] writeExtensionPolicyMappings()
	{
		byte[] result;
		byte[][] pl = new byte[0][];
		byte[][] pm = new byte[0][];
		byte[][] grown = new byte[FCertificateExtensions.getPolicyMappings().getCount()][];
		ArrayHelper.initByteArrays(grown, 0);
		pl = (byte[][]) ArrayHelper.resize(pl, grown, false, true);
		grown = new byte[2][];
		ArrayHelper.initByteArrays(grown, 0);
		pm = (byte[][]) ArrayHelper.resize(pm, grown, false, true);
		for(int idx = 0, fin = FCertificateExtensions.getPolicyMappings().getCount()-1; idx <= fin; idx++)
		{
			// pm is a two-slot scratch array reused for each pair. pl[idx] receives the SEQUENCE
			// built from its current contents.
			pm[0] = SBASN1.writeOID(FCertificateExtensions.getPolicyMappings().getPolicy(idx).getIssuerDomainPolicy());
			pm[1] = SBASN1.writeOID(FCertificateExtensions.getPolicyMappings().getPolicy(idx).getSubjectDomainPolicy());
			pl[idx] = SBASN1.writeArraySequence(pm);
		}
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS),FCertificateExtensions.getPolicyMappings().getCritical(),SBASN1.writeArraySequence(pl));
		byte[][] part0 = new byte[][]{pm[0]};
		byte[][] part1 = new byte[][]{pm[1]};
		SBUtils.releaseArrays(part0, part1);
		pm[0] = part0[0];
		pm[1] = part1[0];
		return result;
	}

	/**
	 * Writes PrivateKeyUsagePeriod with notBefore as [0] and notAfter as [1], both always present
	 * and both GeneralizedTime.
	 */
	public final byte[] writeExtensionPrivateKeyUsagePeriod()
	{
		byte[] result;
		byte[][] s = new byte[0][];
		byte[] arr;
		byte[][] grown = new byte[2][];
		ArrayHelper.initByteArrays(grown, 0);
		s = (byte[][]) ArrayHelper.resize(s, grown, false, true);
		arr = SBASN1.writeGeneralizedTime(FCertificateExtensions.getPrivateKeyUsagePeriod().getNotBefore());
		// Replacing the GeneralizedTime tag keeps the time encoding but marks it as the implicitly
		// tagged notBefore field.
		arr[0] = (byte)0x80;
		s[0] = arr;
		arr = SBASN1.writeGeneralizedTime(FCertificateExtensions.getPrivateKeyUsagePeriod().getNotAfter());
		arr[0] = (byte)0x81;
		s[1] = arr;
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD),FCertificateExtensions.getPrivateKeyUsagePeriod().getCritical(),SBASN1.writeArraySequence(s));
		byte[][] part0 = new byte[][]{s[0]};
		byte[][] part1 = new byte[][]{s[1]};
		SBUtils.releaseArrays(part0, part1);
		s[0] = part0[0];
		s[1] = part1[0];
		return result;
	}

	/**
	 * Writes QCStatements as a SEQUENCE of statements, each SEQUENCE { statementId OID, optional
	 * info }. Stored "other" statements come first, then the EU and TR statements, in the order of
	 * the checks below.
	 */
	public final byte[] writeExtensionQualifiedStatements()
	{
		byte[] result;
		byte[][] ss = new byte[0][];
		byte[][] s = new byte[0][];
		byte[][] a = new byte[0][];
		byte[][] loc = new byte[0][];
		byte[][] grown;
		TElQualifiedStatement ts = null;
		String str = null;
		// ss starts with one slot per stored statement. Each later statement grows ss by one and
		// writes its last slot, so the output order follows the order of the checks.
		grown = new byte[FCertificateExtensions.getQualifiedStatements().getOtherCount()][];
		ArrayHelper.initByteArrays(grown, 0);
		ss = (byte[][]) ArrayHelper.resize(ss, grown, false, true);
		grown = new byte[2][];
		ArrayHelper.initByteArrays(grown, 0);
		s = (byte[][]) ArrayHelper.resize(s, grown, false, true);
		for(int idx = 0, fin = FCertificateExtensions.getQualifiedStatements().getOtherCount()-1; idx <= fin; idx++)
		{
			ts = FCertificateExtensions.getQualifiedStatements().getOtherQualifiedStatement(idx);
			s[0] = SBASN1.writeOID(ts.getStatementId());

			// Null or zero-length statement info becomes an empty slot, so the statement encodes
			// only its OID.
			if (ts.getStatementInfo() == null )
			{
				s[1] = SBUtils.emptyArray();
			}
			else
			{
				if ((ts.getStatementInfo().length <= 0))
				{
					s[1] = SBUtils.emptyArray();
				}
				else
				{
					// Non-empty info is placed under the statement's own tag id, of which only the
					// low byte is used, with the stored bytes taken as the content.
					s[1] = SBASN1.writePrimitive((byte)(ts.getTagId() & 0xFF ),ts.getStatementInfo());
				}
			}
			ss[idx] = SBASN1.writeArraySequence(s);
			byte[][] part0 = new byte[][]{s[0]};
			byte[][] part1 = new byte[][]{s[1]};
			SBUtils.releaseArrays(part0, part1);
			s[0] = part0[0];
			s[1] = part1[0];
		}
		// The compliance statement has no info: just the OID with an empty second slot.
		if (FCertificateExtensions.getQualifiedStatements().getEuQcCompliance())
		{
			grown = new byte[(ss != null ? ss.length : 0) + 1][];
			ArrayHelper.initByteArrays(grown, 0);
			ss = (byte[][]) ArrayHelper.resize(ss, grown, false, true);
			s[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_QS_COMPLIANCE));
			s[1] = SBUtils.emptyArray();
			ss[(ss != null ? ss.length : 0) - 1] = SBASN1.writeArraySequence(s);
			byte[][] part0 = new byte[][]{s[0]};
			byte[][] part1 = new byte[][]{s[1]};
			SBUtils.releaseArrays(part0, part1);
			s[0] = part0[0];
			s[1] = part1[0];
		}
		// The limit value is written only when a currency string is present. Its info is SEQUENCE
		// { currency, amount INTEGER, exponent INTEGER }.
		if (!SBStrUtils.stringIsEmpty(FCertificateExtensions.getQualifiedStatements().getEuQcLimitValueCurrency()))
		{
			grown = new byte[(ss != null ? ss.length : 0) + 1][];
			ArrayHelper.initByteArrays(grown, 0);
			ss = (byte[][]) ArrayHelper.resize(ss, grown, false, true);
			s[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_QS_LIMITVALUE));
			grown = new byte[3][];
			ArrayHelper.initByteArrays(grown, 0);
			a = (byte[][]) ArrayHelper.resize(a, grown, false, true);
			try
			{
				// The currency is first tried as a number. "123" becomes an INTEGER, while any
				// string strToInt rejects falls through to the catch branch.
				a[0] = SBASN1.writeInteger(SBStrUtils.strToInt(FCertificateExtensions.getQualifiedStatements().getEuQcLimitValueCurrency()),(byte)0x02);
			}
			catch(Throwable e)
			{
				// A non-numeric currency is written as a PrintableString (universal tag 0x13) with
				// the original text.
				a[0] = SBASN1.writeStringPrimitive((byte)0x13, FCertificateExtensions.getQualifiedStatements().getEuQcLimitValueCurrency());
			}
			a[1] = SBASN1.writeInteger(FCertificateExtensions.getQualifiedStatements().getEuQcLimitValueAmount(),(byte)0x02);
			a[2] = SBASN1.writeInteger(FCertificateExtensions.getQualifiedStatements().getEuQcLimitValueExponent(),(byte)0x02);
			s[1] = SBASN1.writeArraySequence(a);
			ss[(ss != null ? ss.length : 0) - 1] = SBASN1.writeArraySequence(s);
			byte[][] part0 = new byte[][]{s[0]};
			byte[][] part1 = new byte[][]{s[1]};
			byte[][] value0 = new byte[][]{a[0]};
			byte[][] value1 = new byte[][]{a[1]};
			byte[][] value2 = new byte[][]{a[2]};
			SBUtils.releaseArrays(part0, part1, value0, value1, value2);
			s[0] = part0[0];
			s[1] = part1[0];
			a[0] = value0[0];
			a[1] = value1[0];
			a[2] = value2[0];
		}
		// A retention period of 0 means "not set" and is skipped. Any other value is written as an
		// INTEGER.
		if (FCertificateExtensions.getQualifiedStatements().getEuQcRetentionPeriod() != 0)
		{
			grown = new byte[(ss != null ? ss.length : 0) + 1][];
			ArrayHelper.initByteArrays(grown, 0);
			ss = (byte[][]) ArrayHelper.resize(ss, grown, false, true);
			s[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_QS_RETENTIONPERIOD));
			s[1] = SBASN1.writeInteger(FCertificateExtensions.getQualifiedStatements().getEuQcRetentionPeriod(),(byte)0x02);
			ss[(ss != null ? ss.length : 0) - 1] = SBASN1.writeArraySequence(s);
			byte[][] part0 = new byte[][]{s[0]};
			byte[][] part1 = new byte[][]{s[1]};
			SBUtils.releaseArrays(part0, part1);
			s[0] = part0[0];
			s[1] = part1[0];
		}
		// The SSCD statement, like compliance, carries only its OID.
		if (FCertificateExtensions.getQualifiedStatements().getEuQcSSCD())
		{
			grown = new byte[(ss != null ? ss.length : 0) + 1][];
			ArrayHelper.initByteArrays(grown, 0);
			ss = (byte[][]) ArrayHelper.resize(ss, grown, false, true);
			s[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_QS_SSCD));
			s[1] = SBUtils.emptyArray();
			ss[(ss != null ? ss.length : 0) - 1] = SBASN1.writeArraySequence(s);
			byte[][] part0 = new byte[][]{s[0]};
			byte[][] part1 = new byte[][]{s[1]};
			SBUtils.releaseArrays(part0, part1);
			s[0] = part0[0];
			s[1] = part1[0];
		}
		// PDS locations are written only when at least one string exists. Each becomes SEQUENCE {
		// IA5String value, PrintableString part }, built in the reused two-slot loc array.
		if (FCertificateExtensions.getQualifiedStatements().getEuQcPdsLocations().getCount() > 0)
		{
			grown = new byte[(ss != null ? ss.length : 0) + 1][];
			ArrayHelper.initByteArrays(grown, 0);
			ss = (byte[][]) ArrayHelper.resize(ss, grown, false, true);
			s[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_QS_PDS));
			grown = new byte[FCertificateExtensions.getQualifiedStatements().getEuQcPdsLocations().getCount()][];
			ArrayHelper.initByteArrays(grown, 0);
			a = (byte[][]) ArrayHelper.resize(a, grown, false, true);
			grown = new byte[2][];
			ArrayHelper.initByteArrays(grown, 0);
			loc = (byte[][]) ArrayHelper.resize(loc, grown, false, true);
			for(int idx = 0, fin = FCertificateExtensions.getQualifiedStatements().getEuQcPdsLocations().getCount()-1; idx <= fin; idx++)
			{
				str = FCertificateExtensions.getQualifiedStatements().getEuQcPdsLocations().getString(idx);
				String[] parts = new String[1];
				ArrayHelper.initStrings(parts,0);
				String[] values = new String[1];
				ArrayHelper.initStrings(values,0);
				// stringSplitPV splits the stored string into a part and a value. When it
				// succeeds, the value is written as IA5String (22) and the part as PrintableString
				// (19).
				boolean res = SBStrUtils.stringSplitPV(str,parts,values);
				String part = (parts)[0];
				String value = (values)[0];
				if (res)
				{
					loc[0] = SBASN1.writeStringPrimitive((byte)22, value);
					loc[1] = SBASN1.writeStringPrimitive((byte)19, part);
				}
				else
				{
					// When the split fails, the whole string is taken as the IA5String, and the
					// second field is an empty PrintableString.
					loc[0] = SBASN1.writeStringPrimitive((byte)22, FCertificateExtensions.getQualifiedStatements().getEuQcPdsLocations().getString(idx));
					loc[1] = SBASN1.writeStringPrimitive((byte)19, "");
				}
				a[idx] = SBASN1.writeArraySequence(loc);
			}
			s[1] = SBASN1.writeArraySequence(a);
			ss[(ss != null ? ss.length : 0) - 1] = SBASN1.writeArraySequence(s);
			byte[][] part0 = new byte[][]{s[0]};
			byte[][] part1 = new byte[][]{s[1]};
			SBUtils.releaseArrays(part0, part1);
			s[0] = part0[0];
			s[1] = part1[0];
		}
		// Each stored cert type string is converted to OID bytes by strToOID before encoding, so
		// each entry must be a form strToOID accepts.
		if (FCertificateExtensions.getQualifiedStatements().getEuQcCertTypes().getCount() > 0)
		{
			grown = new byte[(ss != null ? ss.length : 0) + 1][];
			ArrayHelper.initByteArrays(grown, 0);
			ss = (byte[][]) ArrayHelper.resize(ss, grown, false, true);
			s[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_QS_TYPE));
			grown = new byte[FCertificateExtensions.getQualifiedStatements().getEuQcCertTypes().getCount()][];
			ArrayHelper.initByteArrays(grown, 0);
			a = (byte[][]) ArrayHelper.resize(a, grown, false, true);
			for(int idx = 0, fin = FCertificateExtensions.getQualifiedStatements().getEuQcCertTypes().getCount()-1; idx <= fin; idx++)
			{
				a[idx] = SBASN1.writeOID(SBStrUtils.strToOID(FCertificateExtensions.getQualifiedStatements().getEuQcCertTypes().getString(idx)));
			}
			s[1] = SBASN1.writeArraySequence(a);
			ss[(ss != null ? ss.length : 0) - 1] = SBASN1.writeArraySequence(s);
			byte[][] part0 = new byte[][]{s[0]};
			byte[][] part1 = new byte[][]{s[1]};
			SBUtils.releaseArrays(part0, part1);
			s[0] = part0[0];
			s[1] = part1[0];
		}
		// Each legislation string is written as a PrintableString, in stored order.
		if (FCertificateExtensions.getQualifiedStatements().getEuQcLegislations().getCount() > 0)
		{
			grown = new byte[(ss != null ? ss.length : 0) + 1][];
			ArrayHelper.initByteArrays(grown, 0);
			ss = (byte[][]) ArrayHelper.resize(ss, grown, false, true);
			s[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_QS_LEGISLATION));
			grown = new byte[FCertificateExtensions.getQualifiedStatements().getEuQcLegislations().getCount()][];
			ArrayHelper.initByteArrays(grown, 0);
			a = (byte[][]) ArrayHelper.resize(a, grown, false, true);
			for(int idx = 0, fin = FCertificateExtensions.getQualifiedStatements().getEuQcLegislations().getCount()-1; idx <= fin; idx++)
			{
				a[idx] = SBASN1.writeStringPrimitive((byte)19, FCertificateExtensions.getQualifiedStatements().getEuQcLegislations().getString(idx));
			}
			s[1] = SBASN1.writeArraySequence(a);
			ss[(ss != null ? ss.length : 0) - 1] = SBASN1.writeArraySequence(s);
			byte[][] part0 = new byte[][]{s[0]};
			byte[][] part1 = new byte[][]{s[1]};
			SBUtils.releaseArrays(part0, part1);
			s[0] = part0[0];
			s[1] = part1[0];
		}

		// The TR conformity text is read directly from the field rather than through a getter. It
		// is written as a UTF8String only when it is non-null and non-empty.
		str = FCertificateExtensions.getQualifiedStatements().FTrQcConformity;
		if (( str != null ) && ( str.length() > 0 ))
		{
			grown = new byte[(ss != null ? ss.length : 0) + 1][];
			ArrayHelper.initByteArrays(grown, 0);
			ss = (byte[][]) ArrayHelper.resize(ss, grown, false, true);
			s[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_QS_TR_CONFORMITY));
			s[1] = SBASN1.writeUTF8String(FCertificateExtensions.getQualifiedStatements().FTrQcConformity);
			ss[(ss != null ? ss.length : 0) - 1] = SBASN1.writeArraySequence(s);
			byte[][] part0 = new byte[][]{s[0]};
			byte[][] part1 = new byte[][]{s[1]};
			SBUtils.releaseArrays(part0, part1);
			s[0] = part0[0];
			s[1] = part1[0];
		}
		// With no stored statements and no optional ones enabled, ss is empty and the extension
		// value is an empty SEQUENCE.
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_QUALIFIED_STATEMENTS),FCertificateExtensions.getQualifiedStatements().getCritical(),SBASN1.writeArraySequence(ss));
		return result;
	}

	/**
	 * Writes SubjectAlternativeName the same way as the issuer form. The serialized GeneralNames
	 * become the extension value directly, and the scratch buffer is released afterwards.
	 */
	public final byte[] writeExtensionSubjectAltName()
	{
		byte[] result;
		byte[] s = new byte[0];
		TElASN1ConstrainedTag mn = TElASN1ConstrainedTag.createInstance();
		try
		{
			FCertificateExtensions.getSubjectAlternativeName().getContent().saveToTag(mn);

			int[] sln = new int[]{0};
			byte[][] buf = new byte[][]{s};
			mn.saveToBuffer(buf, sln);
			s = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);

			buf = new byte[][]{s};
			mn.saveToBuffer(buf, sln);
			s = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{mn});
		}
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME),FCertificateExtensions.getSubjectAlternativeName().getCritical(),s);
		byte[][] sRef = new byte[1][];
		ArrayHelper.initByteArrays(sRef, 0);
		sRef[0] = s;
		SBUtils.releaseArray(sRef);
		return result;
	}

	/**
	 * Writes SubjectDirectoryAttributes by serializing the stored attributes through SBPKCS7Utils
	 * into one constrained tag.
	 */
	public final byte[] writeExtensionSubjectDirectoryAttributes()
	{
		byte[] result;
		byte[] s = new byte[0];
		TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			// 48 is 0x30, the universal SEQUENCE tag, so the attributes are wrapped as a plain
			// SEQUENCE.
			SBPKCS7Utils.saveAttributes(asn1,getExtensions().getSubjectDirectoryAttributes().getAttributes(),(byte)48);

			int[] sln = new int[]{0};
			byte[][] buf = new byte[][]{s};
			asn1.saveToBuffer(buf, sln);
			s = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);

			buf = new byte[][]{s};
			asn1.saveToBuffer(buf, sln);
			s = (byte[]) ArrayHelper.resize(buf[0], new byte[sln[0]], false, true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{asn1});
		}
		// Critical is always false here, whatever the stored extension says.
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES),false,s);
		return result;
	}

	/**
	 * Writes SubjectKeyIdentifier, whose value is the key identifier as an OCTET STRING.
	 */
	public final byte[] writeExtensionSubjectKeyIdentifier()
	{
		byte[] result;
		// The identifier is wrapped in an OCTET STRING here, and writeExtension wraps that in a
		// second OCTET STRING, as the extension format requires.
		result = SBASN1.writeOctetString(FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier());
		result = writeExtension(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER),FCertificateExtensions.getSubjectKeyIdentifier().getCritical(),result);
		return result;
	}

	/**
	 * Walks the getIncluded() bitmask and collects each selected extension into a list. Then come
	 * all "other" extensions, and everything is joined into one SEQUENCE.
	 */
	public final byte[] writeExtensions()
	{
		byte[] result;
		byte[] ext;
		TElByteArrayList exts = null;
		exts = new TElByteArrayList();
		try
		{
			// Output order follows these checks, not the bit values. For example, basic
			// constraints (0x100) is written before key usage (0x4).
			if ((FCertificateExtensions.getIncluded() & 1) == 1)
			{
				ext = writeExtensionAuthorityKeyIdentifier();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 2) == 2)
			{
				ext = writeExtensionSubjectKeyIdentifier();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x100) == 256)
			{
				ext = writeExtensionBasicConstraints();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 4) == 4)
			{
				ext = writeExtensionKeyUsage();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 8) == 8)
			{
				ext = writeExtensionPrivateKeyUsagePeriod();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x10) == 16)
			{
				ext = writeExtensionCertificatePolicies();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x20) == 32)
			{
				ext = writeExtensionPolicyMappings();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x40) == 64)
			{
				ext = writeExtensionSubjectAltName();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x80) == 128)
			{
				ext = writeExtensionIssuerAltName();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x200) == 512)
			{
				ext = writeExtensionNameConstraints();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x400) == 1024)
			{
				ext = writeExtensionPolicyConstraints();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x800) == 2048)
			{
				ext = writeExtensionExtendedKeyUsage();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x1000) == 4096)
			{
				ext = writeExtensionCRLDistributionPoints();
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x2000) == 8192)
			{
				ext = writeExtensionAuthorityInformationAccess();
				exts.add(ext);
			}


			// The Netscape cert type and the string extensions that follow each use one bit from
			// 0x4000 upward. The string ones pass stored content through
			// writeExtensionNetscapeString.
			if ((FCertificateExtensions.getIncluded() & 0x4000) == 16384)
			{
				ext = writeExtensionNetscapeCertType();
				exts.add(ext);
			}
			// Netscape-specific extensions
			if ((FCertificateExtensions.getIncluded()& 0x8000) == 32768)
			{
				ext = writeExtensionNetscapeString(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL),getExtensions().getNetscapeBaseURL().getContent());
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x10000) == 65536)
			{
				ext = writeExtensionNetscapeString(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL),getExtensions().getNetscapeRevokeURL().getContent());
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x20000) == 131072)
			{
				ext = writeExtensionNetscapeString(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL),getExtensions().getNetscapeCARevokeURL().getContent());
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x40000) == 262144)
			{
				ext = writeExtensionNetscapeString(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL),getExtensions().getNetscapeRenewalURL().getContent());
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x80000) == 524288)
			{
				ext = writeExtensionNetscapeString(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY),getExtensions().getNetscapeCAPolicy().getContent());
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x100000) == 1048576)
			{
				ext = writeExtensionNetscapeString(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME),getExtensions().getNetscapeServerName().getContent());
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x200000) == 2097152)
			{
				ext = writeExtensionNetscapeString(TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT),getExtensions().getNetscapeComment().getContent());
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x400000) == 4194304)
			{
				// The common name is written as its own non-critical extension, whose value is a
				// PrintableString of the stored content.
				ext = writeExtension(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME),false,SBASN1.writePrintableString(getExtensions().getCommonName().getContent()));
				exts.add(ext);
			}
			if ((FCertificateExtensions.getIncluded() & 0x800000) == 8388608)
			{
				// Even with its bit set, this extension is skipped when there are no attributes,
				// so an empty attribute set never produces an entry.
				if (FCertificateExtensions.getSubjectDirectoryAttributes().getAttributes().getCount() > 0)
				{
					ext = writeExtensionSubjectDirectoryAttributes();
					exts.add(ext);
				}
			}
			if ((FCertificateExtensions.getIncluded() & 0x2000000) == 33554432)
			{
				ext = writeExtensionQualifiedStatements();
				exts.add(ext);
			}
			// Stored extensions are added last, in index order. Their OID, critical flag and
			// pre-encoded value are passed through unchanged.
			for(int idx = 0, fin = FCertificateExtensions.getOtherCount()-1; idx <= fin; idx++)
			{
				ext = writeExtension(FCertificateExtensions.getOtherExtension(idx).getOID(),FCertificateExtensions.getOtherExtension(idx).getCritical(),FCertificateExtensions.getOtherExtension(idx).getValue());
				exts.add(ext);
			}
			result = SBASN1.writeListSequence(exts);
			// The [3] wrapper is built by hand: tag byte 0xA3, then writeSize's encoding of the
			// SEQUENCE length, then the SEQUENCE itself. An empty list still gets wrapped.
			if (FUseA3Prefix)
			{
				result = SBBufferUtils.sbConcatArrays((byte)0xA3,SBASN1.writeSize(result!= null?result.length:0),result);
			}
		}
		finally
		{
			// The list is freed in the finally block, so it is released even when one of the
			// writers throws.
			SBUtils.freeAndNil(new Object[]{exts});
		}
		return result;
	}

	/**
	 * Builds one PolicyInformation SEQUENCE: the policy OID, then a SEQUENCE of qualifiers only if
	 * at least one qualifier produced output.
	 */
	public final byte[] writePolicyInformation(TElSinglePolicyInformation Policy)
	{
		TElByteArrayList s = new TElByteArrayList();
		TElByteArrayList qs = new TElByteArrayList();
		TElByteArrayList qs2 = new TElByteArrayList();
		TElByteArrayList ui = null;
		TElByteArrayList noticeRef = null;
		TElByteArrayList nl = null;
		TElSinglePolicyQualifier elem = null;
		int last = 0;
		byte[] result;
		/*
		* OID
		* Qualifier...
		*/
		try
		{
			// The policy identifier is always the first element, even when there are no
			// qualifiers.
			s.add(SBASN1.writeOID(Policy.getPolicyIdentifier()));

			last = Policy.getQualifierCount()-1;

			for(int idx = 0; idx <= last; idx++)
			{
				elem = Policy.getPolicyQualifier(idx);
				String cpsuri = elem.getCPSURI();
				// A non-empty CPS URI takes priority. A qualifier that has both a URI and user
				// notice data is written only as a CPS qualifier.
				if ((cpsuri != null && cpsuri.length() > 0))
				{
					// qs2 is a shared scratch list, cleared before each qualifier so no entries
					// carry over from the previous one.
					qs2.clear();
					qs2.add(SBASN1.writeOID(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.decode("")))));
					qs2.add(SBASN1.writeStringPrimitive((byte)22,elem.getCPSURI()));
					qs.add(SBASN1.writeListSequence(qs2));
				}
				else if ((elem.FUserNotice.FOrganization != null && elem.FUserNotice.FOrganization.length() > 0) || 
				          (elem.FUserNotice.FExplicitText != null && elem.FUserNotice.FExplicitText.length() > 0) || 
				          (elem.FUserNotice.FNoticeNumbers != null && elem.FUserNotice.FNoticeNumbers.length > 0))
				{
					qs2.clear();
					ui = new TElByteArrayList();
					noticeRef = new TElByteArrayList();
					nl = new TElByteArrayList();
					qs2.add(SBASN1.writeOID(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.decode("")))));
					// NoticeReference: organization and notice numbers
					noticeRef.add(SBASN1.writeStringPrimitive((byte)22,elem.getUserNotice().getOrganization()));
					// Notice numbers are written as INTEGERs in stored order, inside their own
					// SEQUENCE after the organization. The noticeRef SEQUENCE is built even when
					// the organization or the numbers are empty.
					for(int idx2 = 0, fin = elem.getUserNotice().getNoticeNumbersCount()-1; idx2 <= fin; idx2++)
					{
						nl.add(SBASN1.writeInteger(elem.getUserNotice().getNoticeNumber(idx2), (byte)0x02));
					}
					noticeRef.add(SBASN1.writeListSequence(nl));
					ui.add(SBASN1.writeListSequence(noticeRef));
					// ExplicitText
					ui.add(SBASN1.writeVisibleString(elem.getUserNotice().getExplicitText()));
					// UserNotice
					qs2.add(SBASN1.writeListSequence(ui));
					// ui, noticeRef and nl are created fresh for each user-notice qualifier and
					// freed here once their encodings have been copied into qs2.
					SBUtils.freeAndNil(new Object[]{ui});
					SBUtils.freeAndNil(new Object[]{noticeRef});
					SBUtils.freeAndNil(new Object[]{nl});
					qs.add(SBASN1.writeListSequence(qs2));
				}
			}

			// A qualifier that has neither a CPS URI nor any user notice data adds nothing. If
			// every qualifier is like that, the qualifiers SEQUENCE is left out entirely.
			if (qs.getCount() > 0)
			{
				s.add(SBASN1.writeListSequence(qs));
			}
			result = SBASN1.writeListSequence(s);
		}
		finally
		{
			// All three long-lived lists are freed in the finally block, whether or not encoding
			// succeeded.
			SBUtils.freeAndNil(new Object[]{s});
			SBUtils.freeAndNil(new Object[]{qs});
			SBUtils.freeAndNil(new Object[]{qs2});
		}
		return result;
	}

	/**
	 * Empty body. Calling it has no effect beyond the call itself.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
