/*
 * Loads a signed certificate trust list and keeps its entries. loadFromStream reads the stream
 * into memory and passes it to loadFromBuffer. loadFromBuffer verifies the PKCS#7 signature, finds
 * and validates the signer certificate, and only then calls processCTL to parse the ASN.1 payload.
 * processCTL fills the serial number, timestamp and hash algorithm fields, and passes each
 * trusted-subject sequence to processCTLItem. processCTLItem builds a TElCTLItem and appends it to
 * FItems, which owns its items until clearItems or Destroy; callers read them back through
 * getCount and getItem.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

public class TElCTL extends TSBBaseObject
{

	protected  byte[] FSerialNumber = SBUtils.emptyArray();	
	protected  Date FTimestamp = SBDateUtils.emptyDateTime();	
	/**
	 * Also reassigned to 32767 whenever the subject-algorithm sequence has no leading OID.
	 */
	protected  int FHashAlgorithm = 32767;	
	protected  ArrayList FItems = new ArrayList();	
	/**
	 * Copied from the global validator setting when the object is built;
	 * setIgnoreExpiredSigningCert changes it for this instance and must be called before loading
	 * to have an effect.
	 */
	protected  boolean FIgnoreExpiredSigningCert = SBCertValidator.G_IgnoreExpiredMSCTLSigningCert;
	static{
		fpc_init_typed_consts_helper();
	}

	public  void Destroy()
	{
		// Items are cleared before the list itself is freed, and the value freeAndNil leaves in
		// the one-element array is copied back into FItems.
		clearItems();
		Object[] buffers = new Object[] {FItems};
		 SBUtils.freeAndNil(buffers);
		FItems = (ArrayList)buffers[0];
		super.Destroy();
	}

	public final void clearItems()
	{
		FItems.clear();
	}

	public final int getCount()
	{
		return FItems.getCount();
	}

	public boolean getIgnoreExpiredSigningCert()
	{
		return FIgnoreExpiredSigningCert;
	}

	public final TElCTLItem getItem(int index)
	{
		return (TElCTLItem)(FItems.getItem(index));
	}

	public final TElCTLItem getItems(int index)
	{
		// Same result as getItem; the extra cast changes nothing.
		return (TElCTLItem)getItem(index);
	}

	public final void loadFromBuffer(byte[] buffer, int index, int size, TElX509CertificateValidator validator, TElMemoryCertStorage intermediateCACertificates)
	{
		TSBInteger contentSize = (TSBInteger)(new TSBInteger());
		byte[] ctlData = (byte[])(new byte[0]);		
		TElX509Certificate signerCert = (TElX509Certificate)((TElX509Certificate)null);
		TElMessageVerifier verifier = (TElMessageVerifier)(new TElMessageVerifier(null));

		try
		{
			// verify the CTL as a PKCS7 SignedData to obtain the CTL data
			TSBInteger.assign(size).fpcDeepCopy(contentSize);
			// ctlData is allocated at size bytes, the length of the whole signed input, and verify
			// writes the encapsulated content into it.
			ctlData = (byte[])ArrayHelper.setLength(ctlData, new byte[TSBInteger.assign(contentSize)], false, true);
			// The verifier's existing options are kept and the 0x40 bit is added to them.
			verifier.setVerificationOptions((short)(verifier.getVerificationOptions() | 0x40));
			// Any nonzero result from verify becomes error 2101, so a bad signature stops loading
			// before any item is parsed.
			if (verifier.verify(buffer, index, size, ctlData, 0, contentSize) != 0)
				throw new EObnoRixError(2101, "Failed to load CTL");

			// verify signer certificate
			if (validator != null)
			{
				// find signer certificate among the ones included in the message
				for (int i = 0, stop = verifier.getCertIDCount() - 1; i <= stop; i++)
				{
					// Each cert ID from the signature is compared with every embedded certificate.
					// For issuer type ordinal 0, the issuer RDN and the serial number must both
					// match. For ordinal 1, the subject key identifier must match and be longer
					// than 4 bytes. The first hit ends both loops.
					for (int j = 0, stop1 = -1 + (verifier.getCertificates().getCount()); j <= stop1; j++)
					{
						// if either serial number + issuer match or subject key ID matches
						if ((verifier.getCertID(i).getIssuerType().fpcOrdinal() == 0 && SBRDN.compareRDN(verifier.getCertID(i).getIssuer(), verifier.getCertificates().getCertificate(j).getIssuerRDN()) && SBBufferUtils.compareContent(verifier.getCertID(i).getSerialNumber(), verifier.getCertificates().getCertificate(j).getSerialNumber())) || 
							(verifier.getCertID(i).getIssuerType().fpcOrdinal() == 1 && SBBufferUtils.compareContent(verifier.getCertID(i).getSubjectKeyIdentifier(), verifier.getCertificates().getCertificate(j).getExtensions().getSubjectKeyIdentifier().getKeyIdentifier()) && verifier.getCertID(i).getSubjectKeyIdentifier() != null && verifier.getCertID(i).getSubjectKeyIdentifier().length > 4))
						{
							signerCert = (TElX509Certificate)(verifier.getCertificates().getCertificate(j));
							break;
						}
					}

					if (signerCert != null)
						break;
				}

				// If no embedded certificate matches, the signer cannot be validated, and loading
				// fails with the same error as a bad signature.
				if (signerCert == null)
					throw new EObnoRixError(2101, "Failed to load CTL");

				// validate certificate
				if (intermediateCACertificates != null)
					validator.addTrustedCertificates(intermediateCACertificates);

				TElX509CertificateValidateResult validationResult = (TElX509CertificateValidateResult)(new TElX509CertificateValidateResult());

				TSBCertificateValidity ctlCertValidity;				
				int ctlCertReason = 0;

				try
				{
					// The signer is validated at the message's signing time, not the current time.
					// The intermediate CA certificates are trusted only for this call: the finally
					// block removes them again even if validate throws.
					validator.validate(signerCert, verifier.getCertificates(), true, verifier.getSigningTime(), validationResult);
				}
				finally
				{
					if (intermediateCACertificates != null)
						validator.removeTrustedCertificates(intermediateCACertificates);
				}

				ctlCertValidity = (TSBCertificateValidity)(validationResult.Validity);
				ctlCertReason = validationResult.Reason;
				// Items are parsed only when validity has ordinal 0, or ordinal 2 with reason 8
				// and FIgnoreExpiredSigningCert set. Any other outcome returns without an error
				// and leaves FItems unchanged. With a null validator this whole block is skipped,
				// so a correctly signed list still yields no items.
				if ((ctlCertValidity.fpcOrdinal()) == 0 || ((ctlCertValidity.fpcOrdinal()) == 2 && FIgnoreExpiredSigningCert && ctlCertReason == 8))
				{
					// process the CTL and fill the items
					processCTL(ctlData, 0, TSBInteger.assign(contentSize));
				}
			}
		}
		finally
		{
			// The verifier is freed on every path, including both error throws above.
			Object[] buffers1 = new Object[] {verifier};
			 SBUtils.freeAndNil(buffers1);
			verifier = (TElMessageVerifier)buffers1[0];
		}
	}

	public final void loadFromStream(TElStream stream, TElX509CertificateValidator validator, TElMemoryCertStorage intermediateCACertificates)
	{
		byte[] streamBuffer = (byte[])(new byte[0]);
		// The buffer length is the whole stream size, so the stream should be at its start when
		// passed in, as downloadCTL arranges by rewinding first.
		streamBuffer = (byte[])ArrayHelper.setLength(streamBuffer, new byte[(int)((SBStreams.streamSize(stream)))], false, true);
		stream.read(streamBuffer, 0, streamBuffer == null ? 0 : streamBuffer.length);
		loadFromBuffer(streamBuffer, 0, streamBuffer == null ? 0 : streamBuffer.length, validator, intermediateCACertificates);
	}

	public final  void processCTL(byte[] buffer, int index, int len)
	{
		TElASN1ConstrainedTag ctlTag = (TElASN1ConstrainedTag)(new TElASN1ConstrainedTag());
		// CTL ::= SEQUENCE {
		//   version                             INTEGER (1),
		//   subjectUsage                        SEQUENCE OF OBJECT IDENTIFIER,
		//   listIdentifier                      OCTET STRING (SIZE(0)) OPTIONAL,
		//   sequenceNumber                      INTEGER OPTIONAL,
		//   thisUpdate                          ChoiceOfTime,
		//   nextUpdate                          ChoiceOfTime OPTIONAL,
		//   subjectAlgorithm                    AlgorithmIdentifier,
		//   trustedSubjects                     TrustedSubjects OPTINAL,
		//   crlDistributionPoint                CRLDistPointsSyntax OPTIONAL,
		//   ctlExtensions                       IMPLICIT Extensions OPTIONAL,
		//   subjectExtensions                   IMPLICIT Extensions OPTIONAL
		// }

		try
		{
			// Only input that parses as exactly one constructed SEQUENCE is accepted; anything
			// else returns silently and leaves the fields unchanged.
			if (ctlTag.loadFromBuffer(buffer, index, len) && ctlTag.getCount() == 1 && ctlTag.getField(0).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true))
			{
				TElASN1ConstrainedTag ctlContentTag = (TElASN1ConstrainedTag)(ctlTag.getField(0));

				// Exactly five fields are accepted here: subjectUsage, sequenceNumber, thisUpdate
				// as UTCTime or GeneralizedTime, subjectAlgorithm and trustedSubjects. A list
				// carrying any of the other optional members of the grammar above is ignored as a
				// whole.
				if (ctlContentTag.getCount() == 5 && ctlContentTag.getField(0).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true) && ctlContentTag.getField(1).checkType(SBASN1Tree.SB_ASN1_INTEGER, false) && (ctlContentTag.getField(2).checkType(SBASN1Tree.SB_ASN1_UTCTIME, false) || ctlContentTag.getField(2).checkType(SBASN1Tree.SB_ASN1_GENERALIZEDTIME, false)) && ctlContentTag.getField(3).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true) && ctlContentTag.getField(4).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true))
				{
					TElASN1ConstrainedTag subjectUsageTag = (TElASN1ConstrainedTag)(ctlContentTag.getField(0));
					// The first usage OID must equal the root-list-signer constant; otherwise
					// nothing at all is read.
					if (subjectUsageTag.getCount() >= 1 && subjectUsageTag.getField(0).checkType(SBASN1Tree.SB_ASN1_OBJECT, false) && SBBufferUtils.compareContent(((TElASN1SimpleTag)(subjectUsageTag.getField(0))).getContent(), SBConstants.SB_OID_ROOT_LIST_SIGNER))
					{
						// parsing top-level items
						FSerialNumber = (byte[])SBBufferUtils.cloneArray(((TElASN1SimpleTag)(ctlContentTag.getField(1))).getContent());
						// The low byte of the tag id equals 24 only for GeneralizedTime, and that
						// selects the four-digit-year parse; a UTCTime tag passes false.
						FTimestamp = (Date)SBDateUtils.utcTimeToDateTime(SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(ctlContentTag.getField(2))).getContent()), (ctlContentTag.getField(2).getTagId() & 0xFF) == 24);

						TElASN1ConstrainedTag subjectAlgorithmTag = (TElASN1ConstrainedTag)(ctlContentTag.getField(3));
						if (subjectAlgorithmTag.getCount() > 0 && subjectAlgorithmTag.getField(0).checkType(SBASN1Tree.SB_ASN1_OBJECT, false))
						{
							// Only the OID of the AlgorithmIdentifier is read, and any parameters
							// are ignored.
							FHashAlgorithm = (int)(SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)(subjectAlgorithmTag.getField(0))).getContent()));
						}
						else
							FHashAlgorithm = 32767;


						// parsing subjects
						TElASN1ConstrainedTag subjectsTag = (TElASN1ConstrainedTag)(ctlContentTag.getField(4));
						// Non-SEQUENCE entries are skipped. New items are appended after any
						// already in FItems, because processCTL never clears the list.
						for (int i = 0, stop = -1 + (subjectsTag.getCount()); i <= stop; i++)
						{
							if (subjectsTag.getField(i).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true))
							{
								processCTLItem((TElASN1ConstrainedTag)(subjectsTag.getField(i)));
							}

						}

					}

				}

			}

		}
		finally
		{
			// The parsed tree is freed even when parsing stops early.
			Object[] buf1 = new Object[] {ctlTag};
			SBUtils.freeAndNil(buf1);
			ctlTag = (TElASN1ConstrainedTag)buf1[0];
		}

	}

	public final  void processCTLItem(TElASN1ConstrainedTag tag)
	{
		byte[] propValue = (byte[])(new byte[0]);

		// TrustedSubject ::= SEQUENCE {
		//   subjectIdentifer                    OCTET STRING,
		//   subjectAttributes                   SEQUENCE OF IMPLICIT Attribute OPTIONAL
		// }

		if (tag.getCount() == 2 && tag.getField(0).checkType(SBASN1Tree.SB_ASN1_OCTETSTRING, false) && tag.getField(1).checkType(SBASN1Tree.SB_ASN1_SET, true))
		{
			// The item is filled in before it is added. If a step throws, the catch frees it, the
			// error is swallowed and FItems stays untouched.
			TElCTLItem item = (TElCTLItem)(new TElCTLItem());			

			try
			{
				// The subject identifier is copied into FHash; downloadCert later compares
				// downloaded certificate bytes against this value.
				item.FHash = (byte[])SBBufferUtils.cloneArray(((TElASN1SimpleTag)(tag.getField(0))).getContent());

				TElASN1ConstrainedTag attrTag = (TElASN1ConstrainedTag)(tag.getField(1));

				for (int i = 0, stop = -1 + (attrTag.getCount()); i <= stop; i++)
				{
					if (attrTag.getField(i).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true) && ((TElASN1ConstrainedTag)(attrTag.getField(i))).getCount() == 2)
					{
						TElASN1ConstrainedTag attrPairTag = (TElASN1ConstrainedTag)(attrTag.getField(i));
						if (attrPairTag.getField(0).checkType(SBASN1Tree.SB_ASN1_OBJECT, false) && attrPairTag.getField(1).checkType(SBASN1Tree.SB_ASN1_SET, true))
						{
							byte[] propID = (byte[])(((TElASN1SimpleTag)(attrPairTag.getField(0))).getContent());

							if (((TElASN1ConstrainedTag)(attrPairTag.getField(1))).getCount() == 1 && ((TElASN1ConstrainedTag)(attrPairTag.getField(1))).getField(0).checkType(SBASN1Tree.SB_ASN1_OCTETSTRING, false))
							{
								propValue = (byte[])(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(attrPairTag.getField(1))).getField(0))).getContent());
							}


							// Each well-formed OID and SET pair is recorded in FProps in the order
							// it appears.
							item.FProps.add(propID, propValue, (byte)0);
						}

					}

				}


				// Runs after all attributes are stored, so the key ID and subject hash come from
				// the complete set.
				item.extractKnownProps();
			}
			catch (java.lang.Throwable e)  /* no 'on' statement */ {
				Object[] buf = new Object[] {item};
				SBUtils.freeAndNil(buf);
				item = (TElCTLItem)buf[0];
			}

			// item is null here only if the catch above has freed it.
			if (item != null)
				FItems.add_2(item);

		}

	}

	public void setIgnoreExpiredSigningCert(boolean value)
	{
		FIgnoreExpiredSigningCert = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}


}
