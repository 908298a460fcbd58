/*
 * Holds the subject, optional validity, subject public key info and extensions of a certificate
 * request template, and converts them to and from an ASN.1 tree. loadFromTag walks the children of
 * a constrained tag and dispatches on the low byte of each tag id: 0xA4 validity, 0xA5 subject,
 * 0xA6 public key info, 0xA9 extensions. saveToTag writes the same fields back under a SEQUENCE in
 * that order, skipping validity and subject when they are null. Public key info and extensions
 * objects exist from construction and are filled in place, while subject and validity are created
 * on load or supplied through the setters.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElExtensionReader;
import obnorix.Base.TElExtensionWriter;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBBaseObject;

public class TElCertTemplate extends TSBBaseObject
{
	/**
	 * Null until loadFromTag meets a 0xA5 field or setSubject is called; while null, saveToTag
	 * omits the subject field, and the same holds for FValidity with 0xA4.
	 */
	TElRelativeDistinguishedName FSubject = null;
	TElOptionalValidity FValidity = null;
	/**
	 * Reused rather than replaced: loadFromTag loads into this same object, and saveToTag always
	 * writes it as field 0xA6 even if nothing was loaded.
	 */
	TElPublicKeyInfo FSubjectPublicKeyInfo = new TElPublicKeyInfo();
	/**
	 * Cleared at the start of each 0xA9 field before parsing, so if the tag repeats that field
	 * only the last one's extensions remain.
	 */
	TElCertificateExtensions FExtensions = new TElCertificateExtensions();

	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array so it can free the object and clear the slot;
		// reading the slot back leaves the field nil.
		Object tmpObject[] = null;
		if (FSubject != null)
		{
			tmpObject = new Object[1];
			tmpObject[0] = FSubject;
			SBUtils.freeAndNil(tmpObject);
			FSubject = (TElRelativeDistinguishedName)(tmpObject[0]);
		}
		if (FValidity != null)
		{
			tmpObject = new Object[1];
			tmpObject[0] = FValidity;
			SBUtils.freeAndNil(tmpObject);
			FValidity = (TElOptionalValidity)(tmpObject[0]);
		}
		tmpObject = new Object[1];
		tmpObject[0] = FSubjectPublicKeyInfo;
		SBUtils.freeAndNil(tmpObject);
		FSubjectPublicKeyInfo = (TElPublicKeyInfo)(tmpObject[0]);
		tmpObject = new Object[1];
		tmpObject[0] = FExtensions;
		SBUtils.freeAndNil(tmpObject);
		FExtensions = (TElCertificateExtensions)(tmpObject[0]);
		super.Destroy();
	}

	public final TElCertificateExtensions getCertificateExtensions()
	{
		return FExtensions;
	}
	/// <summary>
	/// The template&#39;s certificate extensions.
	/// </summary>
	public final TElCertificateExtensions getExtensions()
	{
		return getCertificateExtensions();
	}

	/// <summary>
	/// Subject relative distinguished name of the template.
	/// </summary>
	public final TElRelativeDistinguishedName getSubject()
	{
		return FSubject;
	}

	/// <summary>
	/// Subject public key info of the template.
	/// </summary>
	public final TElPublicKeyInfo getSubjectPublicKeyInfo()
	{
		return FSubjectPublicKeyInfo;
	}

	/// <summary>
	/// Validity of the template.
	/// </summary>
	public final TElOptionalValidity getValidity()
	{
		return FValidity;
	}
	/// <summary>
	/// This function loads the template, from an ASN.1 tag.
	/// </summary>
	/// <param name="tag">
	/// The ASN.1 tag to load the template from.
	/// </param>
	public final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		int i = 0;
		TElASN1CustomTag tmpTag = null;
		TElASN1ConstrainedTag extns = null;
		TElExtensionReader extReader = null;
		TElASN1ConstrainedTag extTag = null;
		TElASN1SimpleTag extOIDTag = null;
		byte[] extOID = null;
		TElASN1SimpleTag extCriticalTag = null;
		boolean extCritical = false;
		TElASN1SimpleTag extValueTag = null;
		byte[] extValue = null;
		Object tmpObject[] = null;

		// At most nine child fields are accepted; a larger count is rejected before any field is
		// read, so no field is partly loaded from such a tag.
		if (tag.getCount() < 0 || tag.getCount() > 9)
		{
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		}

		for (i = 0; i <= tag.getCount()  - 1; i++)
		{
			tmpTag = (TElASN1CustomTag)(tag.getField(i));
			// Only the low eight bits of the tag id are compared. A repeated tag overwrites what
			// its earlier occurrence set, and tags other than these four fall through the switch
			// with no effect.
			switch ((tmpTag.getTagId() & 0xFF))
			{
				case 0xA4 :
				
				// CertReq.validity
					FValidity = new TElOptionalValidity();
					FValidity.loadFromTag((TElASN1ConstrainedTag)(tmpTag));
					break;
				case 0xA5 :
				
				// CertReq.subject
					FSubject = new TElRelativeDistinguishedName();
					FSubject.loadFromTag((TElASN1ConstrainedTag)(tmpTag),false);
					break;
				case 0xA6 :
				
				// CertReq.subjectPublicKeyInfo
					FSubjectPublicKeyInfo.loadFromTag((TElASN1ConstrainedTag)(tmpTag));
					break;
				case 0xA9 :
				
				// CertReq.extensions
					extns =(TElASN1ConstrainedTag)(tmpTag);
					FExtensions.clearExtensions();
					// The reader parses into FExtensions and is freed in the outer finally even
					// when a malformed extension throws; extensions parsed before the throw stay
					// in FExtensions.
					extReader = new TElExtensionReader(FExtensions,false);
					try
					{
						for (int count = 0, countTmp = extns.getCount(); count < countTmp; count++)
						{
							tmpTag = (TElASN1CustomTag)(extns.getField(count));
							extTag = (TElASN1ConstrainedTag)(tmpTag);
							// Each extension must be a SEQUENCE of OID, optional BOOLEAN and OCTET
							// STRING. Without the critical flag it is read as non-critical.
							if (!extTag.checkType((byte)0x30, true))
							{
								throw new EElCertificateRequestError("Control attribute values is corrupted");
							}

							tmpTag = extTag.getField(0);
							extOIDTag = (TElASN1SimpleTag)(tmpTag);
							if (!extOIDTag.checkType((byte)0x06, false))
							{
								throw new EElCertificateRequestError("Control attribute values is corrupted");
							}

							extOID = extOIDTag.getContent();
							try
							{
								// the second tag may be the BOOLEAN critical flag (DEFAULT FALSE)
								tmpTag = extTag.getField(1);
								extCritical = false;
								// Example: SEQUENCE {OID, BOOLEAN TRUE, OCTET STRING} gives
								// valueIndex 2 and critical true; SEQUENCE {OID, OCTET STRING}
								// keeps valueIndex 1 and critical false. Children after the OCTET
								// STRING are not examined.
								int valueIndex = 1;
								if (tmpTag.checkType((byte)0x01, false))
								{
									extCriticalTag = (TElASN1SimpleTag)(tmpTag);
									extCritical = SBASN1Tree.asn1ReadBoolean(extCriticalTag);
									valueIndex = 2;
								}
								// final check for the last tag, which is an extension value
								tmpTag = extTag.getField(valueIndex);
								extValueTag = (TElASN1SimpleTag)(tmpTag);
								if (!extValueTag.checkType((byte)0x04, false))
								{
									throw new EElCertificateRequestError("Control attribute values is corrupted");
								}

								extValue = extValueTag.getContent();
								try
								{
									extReader.parseExtension(extOID, extCritical, extValue);
								}
								finally
								{
									byte tmpByteArray[][] = new byte[1][];
									ArrayHelper.resetElement(tmpByteArray, 0);
									tmpByteArray[0] = extValue;
									SBUtils.releaseArray(tmpByteArray);
								}

							}
							finally
							{
								byte tmpByteArray[][] = new byte[1][];
								ArrayHelper.resetElement(tmpByteArray, 0);
								tmpByteArray[0] = extOID;
								SBUtils.releaseArray(tmpByteArray);
							}

						}
					}
					finally
					{
						tmpObject = new Object[1];
						tmpObject[0] = extReader;
						SBUtils.freeAndNil(tmpObject);
						extReader = (TElExtensionReader)(tmpObject[0]);
					}
					break;
			}
		}
	}
	/// <summary>
	/// The filled-in tag should be passed to this method, for further saving of template to
	/// proper binary buffer.
	/// </summary>
	/// <param name="tag">
	/// The destination tag.
	/// </param>
	public final void saveToTag(TElASN1ConstrainedTag tag)
	{
		int contFieldIndex = 0;
		TElASN1ConstrainedTag contTag = null;
		TElExtensionWriter extWriter = null;
		TElASN1SimpleTag simpleTag = null;
		byte[] data = null;
		Object tmpObject[] = null;

		// Setting the root id first makes the output a SEQUENCE whatever tag id the caller's tag
		// had.
		tag.setTagId((byte)0x30);
		if (FValidity != null)
		{
			contFieldIndex = tag.addField(true);
			contTag = (TElASN1ConstrainedTag)(tag.getField(contFieldIndex));
			FValidity.saveToTag(contTag);
			// The context tag is applied after the nested save, so it wins over any tag id that
			// save assigns.
			contTag.setTagId((byte)(0xa4));
		}

		if (FSubject != null)
		{
			contFieldIndex = tag.addField(true);
			contTag = (TElASN1ConstrainedTag)(tag.getField(contFieldIndex));
			FSubject.saveToTag(contTag);
			contTag.setTagId((byte)(0xa5));
		}

		contFieldIndex = tag.addField(true);
		contTag = (TElASN1ConstrainedTag)(tag.getField(contFieldIndex));
		FSubjectPublicKeyInfo.saveToTag(contTag);
		contTag.setTagId((byte)(0xa6));

		extWriter = new TElExtensionWriter(FExtensions,false);
		try
		{
			contFieldIndex = tag.addField(false);
			simpleTag = (TElASN1SimpleTag)(tag.getField(contFieldIndex));
			// With the header suppressed, the simple tag emits its content bytes verbatim, so data
			// must already be a complete encoding.
			simpleTag.setWriteHeader(false);
			data = extWriter.writeExtensions();
			try
			{
				// The first byte of the encoded extensions is their tag; rewriting it to 0xA9
				// (context class, constructed, number 9) produces the field that loadFromTag
				// matches, while the length and contents bytes stay unchanged.
				data[0] = (byte)(0xa9);
				simpleTag.setContent(data);
			}
			finally
			{
				byte tmpByteArray[][] = new byte[1][];
				ArrayHelper.resetElement(tmpByteArray, 0);
				tmpByteArray[0] = data;
				SBUtils.releaseArray(tmpByteArray);
			}

		}
		finally
		{
			tmpObject = new Object[1];
			tmpObject[0] = extWriter;
			SBUtils.freeAndNil(tmpObject);
			extWriter = (TElExtensionWriter)(tmpObject[0]);
		}
	}
	/// <summary>
	/// Subject relative distinguished name of the template.
	/// </summary>
	public final void setSubject(TElRelativeDistinguishedName value)
	{
		FSubject = value;
	}

	/// <summary>
	/// Validity of the template.
	/// </summary>
	public final void setValidity(TElOptionalValidity value)
	{
		FValidity = value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
