package obnorix.Base;

import java.util.Date;
import runtime.ArrayHelper;

public class TElX509Certificate extends TSBBaseObject  {

	protected TElX509Certificate FCACert;
	protected TElBaseCertStorage FCertStorage;
	protected TElX509CertificateChain FChain;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected boolean FNegativeSerial;
	protected TElPublicKeyMaterial FSigningKey;
	protected TName FIssuerName = new TName();
	protected TName FSubjectName = new TName();
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	protected byte[] FPData;
	protected TElCertificateExtensions FCertificateExtensions;
	protected TElRelativeDistinguishedName FIssuerRDN;
	protected TElRelativeDistinguishedName FSubjectRDN;
	protected int FCertificateSize;
	protected int FCertificateOffset;
	protected boolean FStrictMode;
	protected TElAlgorithmIdentifier FSignatureAlgorithm;
	protected byte[] FPublicKeyBlob;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected boolean FIgnoreVersion;
	protected byte[] FEncodedIssuer;

public static final void $readCertificateFromASN$598$readSignatureAlgorithmIdentifier($SBX509$$_fpc_nestedvars$147 o, TElASN1ConstrainedTag Tag) {
// The old identifier is freed first. If creation then fails and the handler swallows the error,
// the field stays null.
if (o.$self.FSignatureAlgorithm != null) { Object[] algorithmSlot = new Object[] { o.$self.FSignatureAlgorithm }; SBUtils.freeAndNil(algorithmSlot); o.$self.FSignatureAlgorithm = (TElAlgorithmIdentifier) algorithmSlot[0]; }
try {o.$self.FSignatureAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, Tag); } catch (EElAlgorithmIdentifierError e) { if (SBBaseClasses.defaultExceptionHandler(e, o.$self.getInternalObjectID())) throw e; }
}

public static final void $readCertificateFromASN$598$readTBSCertificate($SBX509$$_fpc_nestedvars$147 o, TElASN1ConstrainedTag Tag) {

int tag;
o.$self.FtbsCertificate.clear();
// Offset and size of the whole TBS tag are recorded before any field is parsed.
o.$self.FCertificateOffset = (int) Tag.getTagOffset();
o.$self.FCertificateSize = (int) Tag.getTagSize();
// the explicit [0] version field is optional; when absent, the certificate is v1
if (Tag.getField(0).checkType((byte)-96, true)  && ((TElASN1ConstrainedTag)(Tag.getField(0))).getCount() == 1 && ((TElASN1ConstrainedTag)(Tag.getField(0))).getField(0).checkType((byte)2, false) ) {
byte[] versionContent = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(0))).getField(0)).getContent();
// The stored version is the encoded INTEGER plus one, so a content byte of 2 gives version 3. An
// empty INTEGER counts as version 1, and a byte of 255 wraps to 0.
if (versionContent != null && versionContent.length > 0) o.$self.FtbsCertificate.FVersion = (byte) ((versionContent[0] &0xFF) + 1 & 0xFF); else o.$self.FtbsCertificate.FVersion = 1;
tag = 1; } else {
o.$self.FtbsCertificate.FVersion = 1;
tag = 0; 
}
// Every field is bounds-checked and type-checked before it is cast, because a short or mis-tagged
// SEQUENCE would otherwise fail inside the cast.
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)2, false))  throw new EElCertificateError(20493, "Invalid certificate data");
byte[] v = SBBufferUtils.cloneArray(((TElASN1SimpleTag)(Tag.getField(tag))).getContent());
o.$self.FtbsCertificate.FSerialNumber = v;
o.$self.FNegativeSerial = false;
// A missing or empty serial becomes a single zero byte, so later code can always read serial[0].
if (v == null || v.length < 1) {
o.$self.FtbsCertificate.FSerialNumber = (byte[]) ArrayHelper.setLength(v, new byte[1], false, true);
o.$self.FtbsCertificate.FSerialNumber[0] = 0;
}
byte[] serial = o.$self.FtbsCertificate.FSerialNumber;
// With the workaround flag set, a serial whose first byte is 0x80 or above gets a leading zero
// byte. For example 85 01 becomes 00 85 01 and FNegativeSerial is set. The flag is reset on every
// read.
if (serial != null && serial.length >= 1 && (int)(serial[0] &0xFF) >= 128 && SBX509.NegativeSerialWorkaround ) {
v = SBBufferUtils.sbConcatArrays((byte)0, serial);
o.$self.FtbsCertificate.FSerialNumber = v;
o.$self.FNegativeSerial = true;
}
tag++;
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)48, true))  throw new EElCertificateError(20493, "Invalid certificate data");
try { 
TElAlgorithmIdentifier signatureIdentifier =  TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, ((TElASN1ConstrainedTag)(Tag.getField(tag))));
o.$self.FtbsCertificate.FSignatureIdentifier = signatureIdentifier;
} catch (EElAlgorithmIdentifierError e) { if (SBBaseClasses.defaultExceptionHandler(e, o.$self.getInternalObjectID())) throw e; }
tag++;
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)48, true))  throw new EElCertificateError(20493, "Invalid certificate data");
$readCertificateFromASN$598$readRDNSequence(o, ((TElASN1ConstrainedTag)(Tag.getField(tag))), o.$self.FIssuerRDN);
// With an empty RDN, stop is -1 and the loop does not run.
for (int i = 0, stop = o.$self.FIssuerRDN.getCount (  )  - 1; i <= stop; i++) {
o.$self.addFieldByOID(o.$self.FIssuerName, o.$self.FIssuerRDN.getOID( i) , (byte)(o.$self.FIssuerRDN.getTag(i)&0xFF), o.$self.FIssuerRDN.getValue(i));
}
// FEncodedIssuer takes the issuer Name's bytes straight from FPData at the tag's offset. FPData
// must therefore be the same buffer the tag offsets were parsed from.
o.$self.FEncodedIssuer = (byte[]) ArrayHelper.setLength(o.$self.FEncodedIssuer, new byte[(int) ((TElASN1ConstrainedTag)(Tag.getField(tag))).getTagSize()], false, true);
SBBufferUtils.sbMove(o.$self.FPData, (int) ((TElASN1ConstrainedTag)(Tag.getField(tag))).getTagOffset(), o.$self.FEncodedIssuer, 0, (o.$self.FEncodedIssuer != null?  o.$self.FEncodedIssuer .length  : 0) );
tag++;
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)48, true))  throw new EElCertificateError(20493, "Invalid certificate data");
if (((TElASN1ConstrainedTag)(Tag.getField(tag))).getCount() != 2)  throw new EElCertificateError(20493, "Invalid certificate data");
Date validityDate =  $readCertificateFromASN$598$readTime(o, ((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(0));
o.$self.FtbsCertificate.FValidity.NotBefore = validityDate;
validityDate =  $readCertificateFromASN$598$readTime(o, ((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(1));
o.$self.FtbsCertificate.FValidity.NotAfter = validityDate;
tag++;
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)48, true))  throw new EElCertificateError(20493, "Invalid certificate data");
$readCertificateFromASN$598$readRDNSequence(o, ((TElASN1ConstrainedTag)(Tag.getField(tag))), o.$self.FSubjectRDN);
for (int i = 0, stop = o.$self.FSubjectRDN.getCount (  )  - 1; i <= stop; i++) {
o.$self.addFieldByOID(o.$self.FSubjectName, o.$self.FSubjectRDN.getOID( i) , (byte)(o.$self.FSubjectRDN.getTag(i)&0xFF), o.$self.FSubjectRDN.getValue(i));
}
tag++;
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)48, true))  throw new EElCertificateError(20493, "Invalid certificate data");
$readCertificateFromASN$598$readSPKI(o, ((TElASN1ConstrainedTag)(Tag.getField(tag))));
tag++;
// v1 certificates must not carry unique IDs or extensions
if (!o.$self.FIgnoreVersion && (int)(o.$self.FtbsCertificate.FVersion&0xFF) <= 1 && Tag.getCount() > tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (Tag.getCount () <= tag) return;
if (Tag.getField(tag).checkType((byte)-127, false) ) {
v = ((TElASN1SimpleTag)(Tag.getField(tag))).getContent();
o.$self.FtbsCertificate.FIssuerUniqueID = v;
// The first content byte of a BIT STRING is its unused-bit count. It is stripped only when zero;
// any other value is kept as part of the ID.
if (v != null && v.length > 0 && (int)(v[0] &0xFF) == 0) {
o.$self.FtbsCertificate.FIssuerUniqueID = SBStrUtils.sbCopy(v, 1, (v != null?  v.length  : 0) - 1);
}
tag++;
}
if (Tag.getCount() <= tag) return;
if (Tag.getField(tag).checkType((byte)-126, false) ) {
v = ((TElASN1SimpleTag)(Tag.getField(tag))).getContent();
o.$self.FtbsCertificate.FSubjectUniqueID = v;
if (v != null && v.length > 0 && (int)(v[0] &0xFF) == 0) {
o.$self.FtbsCertificate.FSubjectUniqueID = SBStrUtils.sbCopy(v, 1, (v != null?  v.length  : 0) - 1);
}
tag++;
}
// v2 certificates must not carry extensions
if (!o.$self.FIgnoreVersion  && (int)(o.$self.FtbsCertificate.FVersion&0xFF) <= 2 && Tag.getCount() > tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (Tag.getCount () <= tag) return;
if (!Tag.getField(tag).checkType((byte)-93, true))  throw new EElCertificateError(20493, "Invalid certificate data");
if (((TElASN1ConstrainedTag)(Tag.getField(tag))).getCount() != 1 || !((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(0).checkType((byte)48, true) ) throw new EElCertificateError(20493, "Invalid certificate data");
TElExtensionReader ExtReader =  new TElExtensionReader(o.$self.FCertificateExtensions, o.$self.FStrictMode);
try {
for (int i = 0, stop = ((TElASN1ConstrainedTag)( ((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(0) ) ).getCount() - 1; i <= stop; i++) {
if (!((TElASN1ConstrainedTag)( ((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(0) ) ).getField(i).checkType((byte)48, true) ) throw new EElCertificateError(20493, "Invalid certificate data");
TElASN1ConstrainedTag extension =  ((TElASN1ConstrainedTag)( ((TElASN1ConstrainedTag)( ((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(0)   ) ).getField(i)   ) );
if (extension.getCount() <= 0 || !extension.getField(0).checkType((byte)6, false) ) throw new EElCertificateError(20493, "Invalid certificate data");
v = ((TElASN1SimpleTag)(extension.getField(0))).getContent();
int offset = 1;
boolean critical =  false;
if (extension.getCount() > 1 && extension.getField(1).checkType((byte)1, false) ) {
TElASN1SimpleTag criticalTag = (TElASN1SimpleTag)(extension.getField(1));
byte[] criticalContent = criticalTag.getContent();
// Criticality is true only for a one-byte BOOLEAN holding 0xFF. Any other content reads as false
// without raising an error.
critical =  ((criticalContent != null && criticalContent.length == 1) && ((int)(criticalTag.getContent()[0] &0xFF) == 255));
// When the optional BOOLEAN is present, the OCTET STRING value moves from field 1 to field 2.
offset++;
}
if (extension.getCount() <= offset || !extension.getField(offset).checkType((byte)4, false) ) throw new EElCertificateError(20493, "Invalid certificate data");
ExtReader.parseExtension(v, critical, ((TElASN1SimpleTag)(extension.getField(offset))).getContent());
}
} finally { Object[] readerSlot = new Object[] { ExtReader }; SBUtils.freeAndNil(readerSlot); ExtReader = (TElExtensionReader) readerSlot[0]; }
// Nothing may follow the [3] extensions wrapper.
if (Tag.getCount() > tag + 1) throw new EElCertificateError(20493, "Invalid certificate data");

}

public static final Date $readCertificateFromASN$598$readTime($SBX509$$_fpc_nestedvars$147 o, TElASN1CustomTag Tag) {Date result;

// Tag 23 is UTCTime and tag 24 is GeneralizedTime. Any other tag in a validity slot is rejected.
if (Tag.checkType((byte)23, false) ) result =  SBDateUtils.utcTimeToDateTime(  SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag).getContent()), false); else 
if (Tag.checkType((byte)24, false) ) result =  SBDateUtils.generalizedTimeToDateTime(  SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag).getContent())); else throw new EElCertificateError(20493, "Invalid certificate data");
return result;
}

	/**
	 * RC4 writes into a separate buffer, which is then copied back over blob[0]. The caller's
	 * array is changed in place and keeps its length; a null blob encrypts zero bytes.
	 */
	public static final void $saveKeyToBufferPVK$979$encryptBlob($SBX509$$_fpc_nestedvars$252 o, byte[] key, byte[][] blob) {
		TRC4Context ctx = new TRC4Context();
		byte[] enc = new byte[0];
		SBRC4.initialize(ctx, key);
		byte[] input = blob[0];
		byte[][] encSlot = new byte[1][];
		ArrayHelper.initElement(encSlot, 0);
		encSlot[0] = enc;
		SBRC4.encrypt(ctx, input, encSlot, (blob[0] != null ? blob[0].length : 0));
		enc = encSlot[0];
		
		SBBufferUtils.sbMove(enc, 0, blob[0], 0, (blob[0] != null ? blob[0].length : 0));
	}
	
	public static final byte[] $saveKeyToBufferPVK$979$generateSalt($SBX509$$_fpc_nestedvars$252 o) {
		// The salt is always 16 fresh random bytes.
		byte[] result = (byte[]) ArrayHelper.setLength(new byte[0], new byte[16], false, true);
		SBRandom.sbRndGenerate(result, (result != null ? result.length : 0));
		return result;
	}

	/**
	 * Tries DER, then PEM, then PFX, then SPC on one scratch certificate. It returns 1, 2, 3 or 4
	 * for the first that loads, and 0 if none does.
	 */
	public static int detectCertFileFormatOld(Class<? extends TElX509Certificate> classRef,  byte[] Buffer,
			int beg, int size)
	{
		try
		{
			TElX509Certificate cert = new TElX509Certificate((TSBBaseObject)null);
			try
			{
				String emptyStr = "";

				try
				{
					try
					{
						cert.loadFromBuffer(Buffer, beg, size);
						if (cert.getCertificateSize ( )  > 0)
							return 1;
					}
					catch (Exception ee)
					{
						// Unless the handler asks for a rethrow, a failure only moves on to the
						// next format.
						if (SBBaseClasses.defaultExceptionHandler(ee, emptyStr))
							throw ee;
						// This is most likely not a DER file, but it may still be PEM.
					}

					try
					{
						// PEM and PFX are tried with an empty password.
						int error = cert.loadFromBufferPEM(Buffer, beg, size, emptyStr);
						if ((error != 0) && (error != 7426))
							SBPEM.raisePEMError(error);
						// Error 7426 still counts as PEM even though no certificate was loaded.
						if ((error == 7426) || (cert.getCertificateSize ( )  > 0))
							return 2;
					}
					catch (Exception ee)
					{
						if (SBBaseClasses.defaultExceptionHandler(ee, emptyStr))
							throw ee;
						// The file is not PEM-encoded.
					}

					try
					{
						int error = cert.loadFromBufferPFX(Buffer, beg, size, emptyStr);
						if ((error != 0) && (error != 7955))
							SBPKCS12.raisePKCS12Error(error);
						// Error 7955 still counts as PFX even though no certificate was loaded.
						if ((error == 7955) || (cert.getCertificateSize ( )  > 0))
							return 3;
					}
					catch (Exception ee)
					{
						if (SBBaseClasses.defaultExceptionHandler(ee, emptyStr))
							throw ee;
						// The file is not PFX-encoded.
					}

					try
					{
						int error = cert.loadFromBufferSPC(Buffer, beg, size);
						if (error != 0)
							SBPKCS7.raisePKCS7Error(error);
						if (cert.getCertificateSize ( )  <= 0)
							return 0;
						return 4;
					}
					catch (Exception ee)
					{
						if (SBBaseClasses.defaultExceptionHandler(ee, emptyStr))
							throw ee;
						return 0;
					}
				}
				catch (Exception ee)
				{
					if (SBBaseClasses.defaultExceptionHandler(ee, emptyStr))
						throw ee;
					return 0;
				}
			}
			finally
			{
				// The scratch certificate is released on every return path, including rethrows.
				Object[] certSlot = new Object[]{cert};
				SBUtils.freeAndNil(certSlot);
				cert = (TElX509Certificate)certSlot[0];
			}
		}
		catch (Throwable undeclared)
		{
			// Checked exceptions from the handlers are passed out through rethrow$, since the
			// method declares none.
			throw rethrow$(undeclared);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// clearData runs first, while the owned objects it may touch still exist.
		clearData();
		
		Object[] caCertSlot = {FCACert};
		SBUtils.freeAndNil(caCertSlot);
		FCACert = (TElX509Certificate) caCertSlot[0];
		Object[] tbsSlot = {FtbsCertificate};
		SBUtils.freeAndNil(tbsSlot);
		FtbsCertificate = (TElTBSCertificate) tbsSlot[0];
		byte[][] dataSlot = new byte[1][];
		ArrayHelper.initElement(dataSlot, 0);
		dataSlot[0] = FPData;
		SBUtils.releaseArray(dataSlot);
		FPData = dataSlot[0];
		Object[] extensionsSlot = {FCertificateExtensions};
		SBUtils.freeAndNil(extensionsSlot);
		FCertificateExtensions = (TElCertificateExtensions) extensionsSlot[0];
		Object[] issuerSlot = {FIssuerRDN};
		SBUtils.freeAndNil(issuerSlot);
		FIssuerRDN = (TElRelativeDistinguishedName) issuerSlot[0];
		Object[] subjectSlot = {FSubjectRDN};
		SBUtils.freeAndNil(subjectSlot);
		FSubjectRDN = (TElRelativeDistinguishedName) subjectSlot[0];
		if (FSignatureAlgorithm != null) {
			Object[] algorithmSlot = {FSignatureAlgorithm};
			SBUtils.freeAndNil(algorithmSlot);
			FSignatureAlgorithm = (TElAlgorithmIdentifier) algorithmSlot[0];
		}
		// These references are only dropped, not freed, unlike the fields above.
		FCryptoProvider = null;
		FSigningKey = null;
		FKeyMaterial = null;
		FCertStorage = null;
		FChain = null;
		FCryptoProviderManager = null;
		byte[][] publicKeySlot = new byte[1][];
		ArrayHelper.initElement(publicKeySlot, 0);
		publicKeySlot[0] = FPublicKeyBlob;
		SBUtils.releaseArray(publicKeySlot);
		FPublicKeyBlob = publicKeySlot[0];

		super.Destroy();
	}
	
}; // class TElX509Certificate
