/*
 * Exposes one certificate or certificate request, held in impl, through Java getters and setters.
 * Each call chooses what to consult by the kind stored in impl.a: kind 1 works through impl.b, and
 * kind 2 works through impl.c or through fields kept directly on impl. For other kinds the getters
 * mostly fall back to empty strings, zero or false, though getSelfSigned answers true. Extension
 * getters fetch the extension set from impl.h() and test a bit of its included mask before reading
 * the matching extension. Multi-value getters join their items with the separator held in impl.j.
 * Setters and constructors turn k8 failures into ObnoRixException, so callers handle one exception
 * type.
 */
package obnorix;

import java.io.InputStream;

import app.signing.G0;
import app.signing.X2;
import app.signing.Z2;
import app.signing.j4;
import app.signing.j8;
import app.signing.k8;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElAccessDescription;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElDistributionPoint;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBGeneralName;

/**
 * This wraps a single G0. Most getters branch on the kind in impl.a: 1 for an X.509 certificate, 2
 * for a request, and anything else falls back to an empty or false default. Setters and
 * constructors rewrap k8 as ObnoRixException.
 */
public class Certificate implements Cloneable
{
	// Underlying certificate state; its field "a" holds the kind (1 = X.509 certificate, 2 = certificate request)
	private G0 impl = null;

	public Certificate()
	{
		// Setting impl here matters because no getter checks impl for null before dereferencing
		// it.
		impl = new G0();
	} //Certificate

	@Override
	public Object clone() 
	{
		// The copy comes from impl.a() and is then filled from impl through its a method; what
		// state the two end up sharing is decided by those calls.
		X2 copy = impl.a();
		copy.a(impl);
		// The cast needs the object from impl.a() to be a G0 at run time, otherwise Java throws
		// ClassCastException.
		return new Certificate((G0)copy);
		
	} //clone

	
	/**
	 * The ct values match what getCertType returns from impl.a; the branching getters treat any
	 * other stored value as unknown.
	 */
	public static final int ctUnknown = 0;

	public static final int ctX509Certificate = 1;

	public static final int ctX509CertificateRequest = 2;

	public static final int pksUnknown = 0;

	public static final int pksSignature = 1;

	public static final int pksDocument = 2;

	public static final int pksUser = 3;

	public static final int pksLocal = 4;

	public static final int pksOnline = 5;

	/**
	 * The qst values are the three results getQualifiedStatements can produce.
	 */
	public static final int qstNonQualified = 0;

	public static final int qstQualifiedHardware = 1;

	public static final int qstQualifiedSoftware = 2;


	/**
	 * Kind 1 copies getCertificateSize() bytes of the certificate binary into rez, which Z2.a
	 * obtains for that length, so the caller receives rez rather than the binary buffer itself.
	 * Kind 2 serialises the request with saveToBuffer.
	 */
	public byte[] getBytes()
	{
		G0 th = impl;
		if (th.a == 1)
		{
			int l = th.b.getCertificateSize();
			byte[] rez = Z2.a(l, (byte[]) null);
			SBBufferUtils.sbMove(th.b.getCertificateBinary(), 0, rez, 0, l);
			return rez;
		}
		else
		{
			if (th.a == 2)
			{
				return th.c.saveToBuffer();
			}
			else
			{
				return Z2.a(0, (byte[]) null);
			}
		}
	} //getBytes


	/**
	 * The CA flag is read only when bit 0x100 of the included mask is set; with that bit clear the
	 * answer is false whatever the basic constraints hold, which is how setCA(false) takes effect.
	 */
	public boolean getCA()
	{
		TElCertificateExtensions ext = impl.h();
		if (ext != null && ((ext.getIncluded() & 0x100) == 0x100))
		{
			return ext.getBasicConstraints().getCA();
		}
		else
		{
			return false;
		}
	} //getCA


	/**
	 * The authority key identifier is read only when bit 1 of the included mask is set; otherwise
	 * Z2.a is called with length 0.
	 */
	public byte[] getCAKeyID()
	{
		TElCertificateExtensions ext = impl.h();
		if (ext != null && ((ext.getIncluded() & 1) == 1))
		{
			return ext.getAuthorityKeyIdentifier().getKeyIdentifier();
		}
		else
		{
			return Z2.a(0, (byte[]) null);
		}
	} //getCAKeyID


	public String getCRLDistributionPoints()
	{
		G0 th = impl;
		String result = "";
		TElCertificateExtensions ext = th.h();
		// A missing extension set or a clear bit 0x1000 returns "" without touching the
		// distribution-point list.
		if (ext == null || ((ext.getIncluded() & 0x1000) != 0x1000))
		{
			return result;
		}
		// Every name of every distribution point is visited, and each kept value is followed by
		// th.j. With names "a" and "b" the loop builds "a"+j+"b"+j before the final trim.
		for (int i = 0, stop_1 = (ext.getCRLDistributionPoints().getCount() - 1); i <= stop_1; i++)
		{
			TElDistributionPoint dp = ext.getCRLDistributionPoints().getDistributionPoint(i);
			for (int j = 0, stop_2 = (dp.getName().getCount() - 1); j <= stop_2; j++)
			{
				TElGeneralName gn = dp.getName().getName(j);
				String s = "";
				TSBGeneralName ty = gn.getNameType();
				if (ty != null)
				{
					if (ty == TSBGeneralName.gnDNSName)
					{
						s = gn.getDNSName();
					}
					else
					{
						if (ty == TSBGeneralName.gnUniformResourceIdentifier)
						{
							s = gn.getUniformResourceIdentifier();
						}
						else
						{
							if (ty == TSBGeneralName.gnIPAddress)
							{
								s = gn.getIpAddress();
							}
							else
							{
								s = "";
							}
						}
					}
				}
				else
				{
					s = "";
				}
				// Null or empty values are skipped, so a name of an unsupported type adds nothing,
				// not even a separator.
				if (s != null && s.length() > 0)
				{
					if (result == null)
					{
						result = s;
					}
					else
					{
						if (s != null)
						{
							result = result.concat(s);
						}
					}
					if (result == null)
					{
						result = th.j;
					}
					else
					{
						if (th.j != null)
						{
							result = result.concat(th.j);
						}
					}
				}
			}
		}
		// drop the trailing separator
		if (!(result == null || result.length() == 0))
		{
			// Reached only when something was appended; with no usable names, "" is returned
			// unchanged.
			result = SBStrUtils.stringSubstring(result, 1, (result != null ? result.length() : 0) - 
				1);
		}
		return result;
	} //getCRLDistributionPoints


	/**
	 * impl.a is returned as is, so a value outside the ct constants passes straight through.
	 */
	public int getCertType()
	{
		return impl.a;
	} //getCertType


	public String getFingerprint()
	{
		// Only kind 1 has a fingerprint: its SHA-1 hash goes through digestToByteArray160 and
		// binaryToString; every other kind gets "".
		if (impl.a == 1)
		{
			return SBBufferUtils.binaryToString(SBBufferUtils.digestToByteArray160(impl.b.getHashSHA1()));
		} else
		{
			return "";
		}
	} //getFingerprint


	public String getIssuer()
	{
		G0 th = impl;
		TElRelativeDistinguishedName rdn = null;
		if (th.a == 1)
		{
			rdn = th.b.getIssuerRDN();
		}
		else
		{
			if (th.a == 2)
			{
				// For requests the issuer text comes from the request subject, so getIssuer and
				// getSubject return the same string for kind 2.
				rdn = th.c.getSubject();
			}
			else
			{
				return "";
			}
		}
		return j4.a(rdn);
	} //getIssuer


	/**
	 * The key size comes from b for kind 1 and from c for kind 2; other kinds give 0.
	 */
	public int getKeyBits()
	{
		G0 th = impl;
		if (th.a == 1)
		{
			return th.b.getPublicKeySize();
		}
		else
		{
			if (th.a == 2)
			{
				return th.c.getPublicKeySize();
			}
			else
			{
				return 0;
			}
		}
	} //getKeyBits


	public String getKeyFingerprint()
	{
		// Same conversion as getFingerprint, but over the SHA-1 hash of the key rather than the
		// whole certificate.
		if (impl.a == 1)
		{
			return SBBufferUtils.binaryToString(SBBufferUtils.digestToByteArray160(impl.b.getKeyHashSHA1()));
		} else
		{
			return "";
		}
	} //getKeyFingerprint


	/**
	 * Usage flags are packed into one int: key usages fill bits 1 through 256, extended usages
	 * bits 512 through 131072. For example, digital signature plus key encipherment plus server
	 * authentication gives 1|4|512 = 517.
	 */
	public int getKeyUsage()
	{
		G0 th = impl;
		TElCertificateExtensions ext = th.h();
		int i = 0;
		if (ext == null)
		{
			return i;
		}
		if ((ext.getIncluded() & 4) == 4)
		{
			// Plain assignment is enough here because i is still 0 at this point.
			i = (ext.getKeyUsage().getDigitalSignature() ? 1 : 0);
			if (ext.getKeyUsage().getNonRepudiation())
			{
				i |= 2;
			}
			if (ext.getKeyUsage().getKeyEncipherment())
			{
				i |= 4;
			}
			if (ext.getKeyUsage().getDataEncipherment())
			{
				i |= 8;
			}
			if (ext.getKeyUsage().getKeyAgreement())
			{
				i |= 16;
			}
			if (ext.getKeyUsage().getKeyCertSign())
			{
				i |= 32;
			}
			if (ext.getKeyUsage().getCRLSign())
			{
				i |= 64;
			}
			if (ext.getKeyUsage().getEncipherOnly())
			{
				i |= 128;
			}
			if (ext.getKeyUsage().getDecipherOnly())
			{
				i |= 256;
			}
		}
		// Extended usages are added even when the key-usage bit is clear, so the low nine bits can
		// be zero while higher bits are set.
		if ((ext.getIncluded() & 0x800) == 0x800)
		{
			if (ext.getExtendedKeyUsage().getServerAuthentication())
			{
				i |= 512;
			}
			if (ext.getExtendedKeyUsage().getClientAuthentication())
			{
				i |= 1024;
			}
			if (ext.getExtendedKeyUsage().getCodeSigning())
			{
				i |= 2048;
			}
			if (ext.getExtendedKeyUsage().getEmailProtection())
			{
				i |= 4096;
			}
			if (ext.getExtendedKeyUsage().getTimeStamping())
			{
				i |= 8192;
			}
			if (ext.getExtendedKeyUsage().getOCSPSigning())
			{
				i |= 16384;
			}
			if (ext.getExtendedKeyUsage().getSmartCardLogon())
			{
				i |= 32768;
			}
			if (ext.getExtendedKeyUsage().getKeyPurposeClientAuth())
			{
				i |= 65536;
			}
			if (ext.getExtendedKeyUsage().getKeyPurposeKDC())
			{
				i |= 131072;
			}
		}
		return i;
	}


	public boolean getKeyValid()
	{
		G0 th = impl;
		boolean b = false;
		if (th.a == 1)
		{
			b = th.b.isKeyValid();
		}
		else
		{
			if (th.a == 2)
			{
				// A request counts as having a valid key only when key material exists and reports
				// itself valid; other kinds fall through to false.
				b = (th.c.getKeyMaterial() != null && th.c.getKeyMaterial().getValid());
			}
		}
		return b;
	}


	/**
	 * Uses the same join-and-trim scheme as getCRLDistributionPoints, over the authority
	 * information access entries instead.
	 */
	public String getOCSPLocations()
	{
		G0 th = impl;
		String result = "";
		TElCertificateExtensions ext = th.h();
		if (ext == null || ((ext.getIncluded() & 0x2000) != 0x2000))
		{
			return result;
		}
		for (int i = 0, stop_1 = (ext.getAuthorityInformationAccess().getCount() - 1); i <= stop_1; i++)
		{
			// Only entries whose access-method bytes equal the OCSP access-method OID contribute;
			// others are skipped without adding a separator.
			if (SBBufferUtils.compareContent(ext.getAuthorityInformationAccess().getAccessDescription(i).getAccessMethod(), SBConstants.SB_OID_ACCESS_METHOD_OCSP.Data))
			{
				String s = "";
				TElAccessDescription ad = ext.getAuthorityInformationAccess().getAccessDescription(i);
				if (ad.getAccessLocation().getNameType() == TSBGeneralName.gnDNSName)
				{
					s = ad.getAccessLocation().getDNSName();
				}
				else
				{
					if (ad.getAccessLocation().getNameType() == TSBGeneralName.gnUniformResourceIdentifier)
					{
						s = ad.getAccessLocation().getUniformResourceIdentifier();
					}
					else
					{
						if (ad.getAccessLocation().getNameType() == TSBGeneralName.gnIPAddress)
						{
							s = ad.getAccessLocation().getIpAddress();
						}
						else
						{
							s = "";
						}
					}
				}
				if (s != null && s.length() > 0)
				{
					if (result == null)
					{
						result = s;
					}
					else
					{
						if (s != null)
						{
							result = result.concat(s);
						}
					}
					if (result == null)
					{
						result = th.j;
					}
					else
					{
						if (th.j != null)
						{
							result = result.concat(th.j);
						}
					}
				}
			}
		}
		// drop the trailing separator
		if (!(result == null || result.length() == 0))
		{
			result = SBStrUtils.stringSubstring(result, 1, (result != null ? result.length() : 0) - 
				1);
		}
		return result;
	} //getOCSPLocations


	public boolean getOCSPNoCheck()
	{
		TElCertificateExtensions ext = impl.h();
		if (ext == null)
		{
			return false;
		}
		else
		{
			// The answer reflects only bit 0x1000000 of the included mask; no extension content is
			// read.
			return ((ext.getIncluded() & 0x1000000) == 0x1000000);
		}
	} //getOCSPNoCheck


	public String getPolicyIDs()
	{
		G0 th = impl;
		String result = "";
		TElCertificateExtensions ext = th.h();
		if (ext == null || ((ext.getIncluded() & 0x10) != 0x10))
		{
			return result;
		}
		// result becomes null here, so a policy list with zero entries returns null rather than
		// "". Policies "1.2.3" and "1.2.4" build "1.2.3"+j+"1.2.4"+j before the trim.
		result = null;
		for (int i = 0, stop_1 = (ext.getCertificatePolicies().getCount() - 1); i <= stop_1; i++)
		{
			String s = SBStrUtils.oidToStr(ext.getCertificatePolicies().getPolicyInformation(i).getPolicyIdentifier());
			if (result == null)
			{
				result = s;
			}
			else
			{
				if (s != null)
				{
					result = result.concat(s);
				}
			}
			if (result == null)
			{
				result = th.j;
			}
			else
			{
				if (th.j != null)
				{
					result = result.concat(th.j);
				}
			}
		}
		// drop the trailing separator
		if (!(result == null || result.length() == 0))
		{
			result = SBStrUtils.stringSubstring(result, 1, (result != null ? result.length() : 0) - 
				1);
		}
		return result;
	} //getPolicyIDs


	public byte[] getPrivateKeyBytes()
	{
		G0 th = impl;
		if (th.a == 1)
		{
			// Kind 1 saves its key through b with the fixed arguments shown; kind 2 uses the
			// request's own saveKeyToBuffer.
			return th.b.saveKeyToBuffer("", 1);
		}
		else
		{
			if (th.a == 2)
			{
				return th.c.saveKeyToBuffer();
			}
			else
			{
				return Z2.a(0, (byte[]) null);
			}
		}
	} //getPrivateKeyBytes


	public boolean getPrivateKeyExists()
	{
		boolean result = false;
		G0 th = impl;
		if (th.a == 1)
		{
			result = th.b.getPrivateKeyExists();
		}
		else
		{
			if (th.a == 2)
			{
				// For requests the answer is the key material's secret-key flag, and false when
				// there is no key material.
				if (th.c.getKeyMaterial() != null)
				{
					result = th.c.getKeyMaterial().getSecretKey();
				}
			}
		}
		return result;
	} //getPrivateKeyExists


	public boolean getPrivateKeyExtractable()
	{
		G0 th = impl;
		if (th.a == 1)
		{
			return th.b.getPrivateKeyExtractable();
		}
		else
		{
			if (th.a == 2)
			{
				if (th.c.getKeyMaterial() == null)
				{
					return false;
				}
				// A request key is extractable only when it has a secret key and is marked
				// exportable.
				return th.c.getKeyMaterial().getSecretKey() && th.c.getKeyMaterial().getExportable();
			}
			else
			{
				return false;
			}
		}
	} //getPrivateKeyExtractable


	public byte[] getPublicKeyBytes()
	{
		G0 th = impl;
		if (th.a == 1)
		{
			// The public key blob comes from b or c by kind; other kinds call Z2.a with length 0.
			return th.b.getPublicKeyBlob();
		}
		else
		{
			if (th.a == 2)
			{
				return th.c.getPublicKeyBlob();
			}
			else
			{
				return Z2.a(0, (byte[]) null);
			}
		}
	} //getPublicKeyBytes


	public boolean getQualified()
	{
		// impl.k is the same flag that getQualifiedStatements uses to lift a non-qualified result.
		return impl.k;
	} //getQualified


	public int getQualifiedStatements()
	{
		G0 th = impl;
		int result = 0;
		TElCertificateExtensions ext = th.h();
		// Statements are read only when bit 0x2000000 is set. EU compliance with SSCD gives
		// qstQualifiedHardware (1), compliance without SSCD gives qstQualifiedSoftware (2), and
		// otherwise the result stays 0.
		if (!(ext == null || ((ext.getIncluded() & 0x2000000) != 0x2000000)))
		{
			if (ext.getQualifiedStatements().getEuQcCompliance())
			{
				if (ext.getQualifiedStatements().getEuQcSSCD())
				{
					result = qstQualifiedHardware;
				}
				else
				{
					result = qstQualifiedSoftware;
				}
			}
		}
		// impl.k only upgrades a result of 0 to 2; a hardware result of 1 is never changed by it.
		if (result == qstNonQualified && th.k)
		{
			result = qstQualifiedSoftware;
		}
		return result;
	} //getQualifiedStatements


	public String getQualifiers()
	{
		return impl.l;
	} //getQualifiers


	public boolean getSelfSigned()
	{
		G0 th = impl;
		if (th.a == 1)
		{
			return th.b.getSelfSigned();
		}
		else
		{
			// Requests and unknown kinds are both reported as self-signed.
			return true;
		}
	} //getSelfSigned


	public String getSigAlgorithm()
	{
		G0 th = impl;
		int i = 0;
		if (th.a == 1)
		{
			i = th.b.getSignatureAlgorithm();
		}
		else
		{
			if (th.a == 2)
			{
				i = th.c.getSignatureAlgorithm();
			}
			else
			{
				// Unknown kinds return "" before j4.j is reached; the other two kinds pass their
				// integer algorithm code to j4.j.
				return "";
			}
		}
		return j4.j(i);
	} //getSigAlgorithm


	public int getSource()
	{
		// This tests impl.b for null rather than checking the kind, and returns 0, the value of
		// pksUnknown, when b is absent.
		if (impl.b != null)
		{
			return j4.l(impl.b.getSource());
		} else
		{
			return 0;
		}
	} //getSource


	public String getSubject()
	{
		G0 th = impl;
		TElRelativeDistinguishedName rdn = null;
		if (th.a == 1)
		{
			rdn = th.b.getSubjectRDN();
		}
		else
		{
			if (th.a == 2)
			{
				rdn = th.c.getSubject();
			}
			else
			{
				return "";
			}
		}
		// Both kinds convert the RDN through j4.a, the same conversion getIssuer uses.
		return j4.a(rdn);
	} //getSubject


	public String getSubjectAlternativeName()
	{
		G0 th = impl;
		String result = "";
		TElCertificateExtensions ext = th.h();
		if (ext == null)
		{
			return result;
		}
		// Returns "" when bit 0x40 is clear or the name list is empty, so getName(0) is only
		// reached when at least one name exists.
		if ((ext.getIncluded() & 0x40) != 0x40 || ext.getSubjectAlternativeName().getContent().getCount() <= 0)
		{
			return result;
		}
		result = j4.a(ext.getSubjectAlternativeName().getContent().getName(0));
		// Here the separator goes before each later name rather than after, so no trim is needed:
		// names n0, n1, n2 give n0+j+n1+j+n2.
		for (int i = 1, stop_1 = (ext.getSubjectAlternativeName().getContent().getCount() - 1); i <= stop_1; i++)
		{
			if (result == null)
			{
				result = th.j;
			}
			else
			{
				if (th.j != null)
				{
					result = result.concat(th.j);
				}
			}
			String s = j4.a(ext.getSubjectAlternativeName().getContent().getName(i));
			if (result == null)
			{
				result = s;
			}
			else
			{
				if (s != null)
				{
					result = result.concat(s);
				}
			}
		}
		return result;
	} //getSubjectAlternativeName


	public boolean getValid()
	{
		G0 th = impl;
		boolean b = false;
		if (th.a == 1)
		{
			// A kind 1 certificate that is not self-signed is reported valid without validate()
			// being called; only self-signed ones are checked.
			b = true;
			if (th.b.getSelfSigned())
			{
				b = th.b.validate();
			}
		}
		else
		{
			if (th.a == 2)
			{
				// A request must have key material and a signature that validates; unknown kinds
				// stay false.
				b = (th.c.getKeyMaterial() != null && th.c.validateSignature());
			}
		}
		return b;
	} //getValid


	public String getValidFrom()
	{
		G0 th = impl;
		// Any kind other than 1 reads impl.f, the field setValidFrom writes for those kinds, so
		// the value round-trips for requests.
		return Z2.b(th.a == 1 ? th.b.getValidFrom() : th.f);
	} //getValidFrom


	public String getValidTo()
	{
		G0 th = impl;
		// Mirrors getValidFrom, using impl.g, which setValidTo writes for kinds other than 1.
		return Z2.b(th.a == 1 ? th.b.getValidTo() : th.g);
	} //getValidTo


	public void setCA(boolean value) throws ObnoRixException
	{
		try
		{
			G0 th = impl;
			TElCertificateExtensions ext = th.h();
			if (ext != null)
			{
				// Enabling sets the included bit and marks basic constraints as CA and critical.
				// Disabling only clears the bit, leaving the stored constraint values as they
				// were. Without an extension set the call does nothing.
				if (value)
				{
					ext.setIncluded(ext.getIncluded() | 0x100);
					ext.getBasicConstraints().setCA(true);
					ext.getBasicConstraints().setCritical(true);
				}
				else
				{
					ext.setIncluded(ext.getIncluded() & ~0x100);
				}
			}
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setCA


	public void setCurve(String value) throws ObnoRixException
	{
		try
		{
			// The curve name is stored unchecked in the field impl.i; no validation happens here.
			impl.i = value;
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setCurve


	public void setHashAlgorithm(String value) throws ObnoRixException
	{
		try
		{
			G0 th = impl;
			if (th.a == 1)
			{
				// The name is converted by j4.c. Kind 1 sets it as b's preferred hash, kind 2
				// keeps it in impl.d, and other kinds ignore it without error.
				th.b.setPreferredHashAlgorithm(j4.c(value));
			}
			else
			{
				if (th.a == 2)
				{
					th.d = j4.c(value);
				}
			}
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setHashAlgorithm


	public void setIssuerRDN(String value) throws ObnoRixException
	{
		try
		{
			// Only kind 1 accepts an issuer name; for requests and unknown kinds the value is
			// dropped silently.
			if (impl.a == 1)
			{
				impl.b.getIssuerRDN().loadFromDNString(value, true);
			}
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setIssuerRDN


	public void setKeyAlgorithm(String value) throws ObnoRixException
	{
		try
		{
			// This writes the field impl.h, a different member from the method impl.h() that
			// returns the extension set.
			impl.h = value;
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setKeyAlgorithm


	public void setOCSPNoCheck(boolean value) throws ObnoRixException
	{
		try
		{
			TElCertificateExtensions ext = impl.h();
			if (ext != null)
			{
				// Only the included bit is toggled; no OCSP no-check extension content is set
				// here.
				if (value)
				{
					ext.setIncluded(ext.getIncluded() | 0x1000000);
				}
				else
				{
					ext.setIncluded(ext.getIncluded() & ~0x1000000);
				}
			}
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setOCSPNoCheck


	public void setSerialNumber(byte[] value) throws ObnoRixException
	{
		try
		{
			G0 th = impl;
			// The array is cloned first, so later changes to the caller's array do not reach
			// j8.a's input. Kind 1 writes to b, and every other kind, including unknown, writes to
			// impl.e.
			byte[] _value = value != null ? value.clone() : null;
			if (th.a == 1)
			{
				th.b.setSerialNumber(j8.a(_value));
			}
			else
			{
				th.e = j8.a(_value);
			}
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setSerialNumber


	public void setSubjectKeyID(byte[] value) throws ObnoRixException
	{
		try
		{
			G0 th = impl;
			byte[] _value = value != null ? value.clone() : null;
			TElCertificateExtensions ext = th.h();
			if (ext != null)
			{
				// A null or empty value clears bit 2, removing the subject key identifier;
				// otherwise the bit is set and the cloned bytes are stored.
				if (_value == null || _value.length == 0)
				{
					ext.setIncluded(ext.getIncluded() & ~2);
				}
				else
				{
					ext.setIncluded(ext.getIncluded() | 2);
					ext.getSubjectKeyIdentifier().setKeyIdentifier(j8.a(_value));
				}
			}
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setSubjectKeyID


	public void setSubjectRDN(String value) throws ObnoRixException
	{
		try
		{
			G0 th = impl;
			TElRelativeDistinguishedName rdn = null;
			if (th.a == 1)
			{
				rdn = th.b.getSubjectRDN();
			}
			else
			{
				if (th.a == 2)
				{
					rdn = th.c.getSubject();
				}
				else
				{
					// Unknown kinds return here, so rdn is always assigned by one of the two
					// branches before loadFromDNString is called.
					return;
				}
			}
			rdn.loadFromDNString(value, true);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setSubjectRDN


	public void setValidFrom(String value) throws ObnoRixException
	{
		try
		{
			G0 th = impl;
			if (th.a == 1)
			{
				// Z2.d converts the string for both paths; kind 1 writes to b, other kinds to
				// impl.f.
				th.b.setValidFrom(Z2.d(value));
			}
			else
			{
				th.f = Z2.d(value);
			}
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setValidFrom


	public void setValidTo(String value) throws ObnoRixException
	{
		try
		{
			G0 th = impl;
			if (th.a == 1)
			{
				// Kind 1 writes to b, other kinds to impl.g, which getValidTo reads back.
				th.b.setValidTo(Z2.d(value));
			}
			else
			{
				th.g = Z2.d(value);
			}
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setValidTo


	public Certificate(G0 x509)
	{
		// The given G0 is kept without copying, so it is shared with the caller; passing null
		// makes later getters throw NullPointerException.
		impl = x509;
	}


	public Certificate(InputStream streamX509Base64) throws ObnoRixException
	{
		try
		{
			// Each stream or string constructor hands its arguments straight to the matching G0
			// constructor, and k8 failures surface as ObnoRixException.
			impl = new G0(streamX509Base64);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //Certificate


	public Certificate(InputStream streamX509, InputStream streamPrivateKey, String password) throws ObnoRixException
	{
		try
		{
			impl = new G0(streamX509, streamPrivateKey, password);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //Certificate


	public Certificate(InputStream streamPKCS12, String password) throws ObnoRixException
	{
		try
		{
			impl = new G0(streamPKCS12, password);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //Certificate


	public Certificate(String typeAndSubject) throws ObnoRixException
	{
		try
		{
			impl = new G0(typeAndSubject);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //Certificate


	public Certificate(String typeAndSubject, String keyType) throws ObnoRixException
	{
		try
		{
			impl = new G0(typeAndSubject, keyType);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //Certificate


	public Certificate(String typeAndSubject, String keyType, String signAlgorithmName) throws ObnoRixException
	{
		try
		{
			impl = new G0(typeAndSubject, keyType, signAlgorithmName);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //Certificate


	public Certificate(byte[] x509BufferBase64, int passwordLength, int passwordOffset) throws ObnoRixException
	{
		// The buffer is cloned before G0 sees it, so the caller may reuse or change its array
		// afterwards.
		byte[] _x509BufferBase64 = x509BufferBase64 != null ? x509BufferBase64.clone() : null;
		try
		{
			impl = new G0(_x509BufferBase64, passwordLength, passwordOffset);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //Certificate


	public Certificate(byte[] x509Buffer, int passwordLength, int passwordOffset, String password) throws ObnoRixException
	{
		byte[] _x509Buffer = x509Buffer != null ? x509Buffer.clone() : null;
		try
		{
			impl = new G0(_x509Buffer, passwordLength, passwordOffset, password);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //Certificate


	public Certificate(byte[] x509Buffer, int passwordLength, int passwordOffset, byte[] rsaPrivateKeyBuffer, int keyLength, int keyOffset, String password) throws ObnoRixException
	{
		// The certificate and key buffers are cloned separately; the lengths and offsets are
		// passed through unchanged.
		byte[] _x509Buffer = x509Buffer != null ? x509Buffer.clone() : null;
		byte[] _rsaPrivateKeyBuffer = rsaPrivateKeyBuffer != null ? rsaPrivateKeyBuffer.clone() : null;
		try
		{
			impl = new G0(_x509Buffer, passwordLength, passwordOffset, _rsaPrivateKeyBuffer, keyLength, keyOffset, password);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //Certificate


	public G0 getImpl()
	{
		// The live impl is returned, not a copy, so changes made through it affect this
		// Certificate.
		return impl;
	} //getImpl

	
	public String getCurve()
	{
		return impl.i();
	} //getCurve


	public String getFriendlyName()
	{
		// Always returns "", whatever impl holds; getOrigin likewise always returns 0.
		return "";
	} //getFriendlyName


	public String getHashAlgorithm()
	{
		return impl.j();
	} //getHashAlgorithm


	public String getIssuerRDN()
	{
		return impl.k();
	} //getIssuerRDN


	public String getKeyAlgorithm()
	{
		return impl.l();
	} //getKeyAlgorithm


	public int getOrigin()
	{
		return 0;
	} //getOrigin


	public byte[] getSerialNumber()
	{
		return impl.b();
	} //getSerialNumber


	public byte[] getSubjectKeyID()
	{
		return impl.d();
	} //getSubjectKeyID


	public String getSubjectRDN()
	{
		return impl.c();
	} //getSubjectRDN


	public void setCRLDistributionPoints(String value) throws ObnoRixException
	{
		try
		{
			// impl.a(String) is chosen here by argument type, while setKeyUsage calls the int
			// overload impl.a(int); setOCSPLocations and setQualifiedStatements split impl.b the
			// same way.
			impl.a(value);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setCRLDistributionPoints


	public void setKeyUsage(int value) throws ObnoRixException
	{
		try
		{
			impl.a(value);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setKeyUsage


	public void setOCSPLocations(String value) throws ObnoRixException
	{
		try
		{
			impl.b(value);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setOCSPLocations


	public void setPolicyIDs(String value) throws ObnoRixException
	{
		try
		{
			impl.c(value);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setPolicyIDs


	public void setQualifiedStatements(int value) throws ObnoRixException
	{
		try
		{
			impl.b(value);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setQualifiedStatements


	public void setSubjectAlternativeName(String value) throws ObnoRixException
	{
		try
		{
			impl.d(value);
		}
		catch(k8 ex)
		{
			throw new ObnoRixException(ex);
		}
	} //setSubjectAlternativeName
}
