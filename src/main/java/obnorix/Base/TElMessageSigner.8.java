package obnorix.Base;

import support.ArrayHelper;

import java.util.Date;
import obnorix.DC.TElDCParameters;

/**
 * Builds PKCS#7 SignedData messages, either signing locally with stored private keys or preparing
 * an asynchronous sign request for the DC framework.
 */
public class TElMessageSigner extends TElMessageProcessor
{
	protected TElCustomCertStorage FCertStorage;
	protected boolean FIncludeCertificates = true;
	protected boolean FIncludeChain = false;
	protected int FAlgorithm = 28932;
	protected byte[] FDataHash;
	protected TElCustomTSPClient FTSPClient;
	protected boolean FUseUndefSize;
	protected boolean FUsePSS;
	protected short FSigningOptions;
	protected byte[] FContentType;
	protected Date FSigningTime;
	protected TSBSignOperationType FOperationType;
	protected TElDCAsyncState FAsyncState;
	protected byte[] FAsyncData;
	protected TElDCParameters FAsyncPars;
	protected TSBDCAsyncSignMethod FAsyncSignMethod;
	protected TSBString FDCTransactionID = new TSBString();
	protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
	protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
	protected boolean FInputIsHash;

	/**
	 * Returns 0 on success or an error code. Output goes to outStream when it is non-null;
	 * otherwise it goes to resultData, where rDSize is the capacity on entry and the written
	 * length on return.
	 */
	public final int signPublicKey(byte[] signedData, int sDOffset, int sDSize, byte[] resultData, int rDOffset, TSBInteger rDSize, TElStream inStream, TElStream outStream, long inStreamSize, boolean sign)
	{
		byte[] fakeParamB;
		TSBDCAsyncSignMethod saMethod;
		int signer = 0;
		TElPKCS7Message message = null;
		byte[] asmKAT = null;
		long offset = 0;
		saMethod = TSBDCAsyncSignMethod.asmPKCS1;
		fakeParamB = new byte[0];
		final int S_OK = 0;
		final int SB_ERROR_EL_MSG_SIGNER_NOT_FOUND = 0x2002;
		final int SB_ERROR_BUFFER_TOO_SMALL = 0x2004;
		final int SB_ERROR_CANNOT_HASH_DATA = 0x2008;
		final int SB_ERROR_UNSUPPORTED_HASH_ALGORITHM = 0x2008;
		final int SB_ERROR_FORMAT_INCOMPATIBLE = 0x200F;
		final int SB_ERROR_INTERNAL_ERROR = 0x200F;
		final int SB_ERROR_DIGEST_FAILED = 0x2017;
		final int SB_ERROR_EL_MSG_INCOMPATIBLE_MESSAGE_TYPES = 0x2028;

		// the first operation type needs a non-empty certificate storage
		if (FOperationType.fpcOrdinal() == 0)
		{
			if ((FCertStorage == null) || (FCertStorage.getCount() == 0))
			{
				return SB_ERROR_EL_MSG_SIGNER_NOT_FOUND;
			}
		}

		// ...and at least one certificate with a private key in it
		if (FOperationType.fpcOrdinal() == 0)
		{
			// stops at the first certificate holding a private key; reaching the last one without
			// finding any means no usable signer
			for (signer = 0; signer <= FCertStorage.getCount() - 1; signer++)
			{
				if (FCertStorage.getCertificate(signer).getPrivateKeyExists())
				{
					break;
				}
				else if (signer == FCertStorage.getCount() - 1)
				{
					return SB_ERROR_EL_MSG_SIGNER_NOT_FOUND;
				}
			}
		}
		SBRandom.sbRndSeed(SBUtils.emptyArray());

		//---------------
		//output buffer size check
		//---------------

		if (outStream == null)
		{
			// 128 bytes of slack on top of the estimate; on shortfall rDSize receives the required
			// size so the caller can retry
			int bufSize = calculateEstimatedSize(signedData != null ? signedData.length : 0, sign) + 128;
			if (TSBInteger.lower(rDSize, bufSize))
			{
				TSBInteger.assign(bufSize).fpcDeepCopy((rDSize));
				return SB_ERROR_BUFFER_TOO_SMALL;
			}
		}

		//---------------
		//check for calculated digests
		//---------------

		if (!FInputIsHash)
		{
			//---------------
			//generate digest
			//---------------
			try
			{
				if (inStream == null)
				{
					FDataHash = calculateDigest(signedData, sDOffset, sDSize, FAlgorithm, null, null, true/* estimateSize */, false);

					// an empty digest means the hash algorithm is not supported
					byte[] asmhash = getDataHash();
					if ((asmhash == null) || (asmhash.length == 0))
					{
						throw new EElMessageError(SB_ERROR_UNSUPPORTED_HASH_ALGORITHM, FAlgorithm, "Unsupported algorithm: %d", FAlgorithm);
					}
				}
				else
				{
					// the start position is kept because hashing consumes the stream and the
					// content is re-read from here when it is embedded
					offset = inStream.getPosition();

					TElHashFunction hf = new TElHashFunction(FAlgorithm, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
					try
					{
						ArrayList hfs = new ArrayList();
						TElByteArrayList digests = new TElByteArrayList();
						try
						{
							hfs.add_2(hf);
							TElASN1DataSource dataSource = new TElASN1DataSource();
							try
							{
								dataSource.init(inStream, inStream.getPosition(), inStreamSize);
								calculateDigests(null, 0, 0, hfs, digests, null, dataSource, true, false);
								FDataHash = SBBufferUtils.cloneArray(digests.getItem(0));
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{dataSource});
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{hfs});
							SBUtils.freeAndNil(new Object[]{digests});
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{hf});
					}
				}
			}
			catch (Exception e)
			{
				// the handler decides whether to rethrow; otherwise the message is kept in
				// FErrorInfo and an error code is returned
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				{
					throw rethrowUnchecked(e);
				}
				FErrorInfo = e.getMessage();
				return SB_ERROR_DIGEST_FAILED;
			}
		}
		else
		{

			if (sign)
			{
				// a ready-made hash can only yield a detached signature, since there is no content
				// to embed
				FDataHash = SBBufferUtils.cloneArray(signedData, sDOffset, sDSize);
			}
			else
			{
				return SB_ERROR_EL_MSG_INCOMPATIBLE_MESSAGE_TYPES;
			}
		}

		if (FAsyncPars != null)
		{
			saMethod = FAsyncPars.getAsyncSignMethod();
		}
		else
		{
			saMethod = FAsyncSignMethod;
		}

		// local message building is used when the first operation type is set or the async method
		// is PKCS#1; the only other accepted combination is both ordinals equal to 1 (PKCS#7
		// request)
		if ((FOperationType.fpcOrdinal() == 0) || (saMethod.fpcOrdinal() == 0))
		{
			message = new TElPKCS7Message();
			try
			{
				message.setUseUndefSize(FUseUndefSize);
				message.setContentType(TSBPKCS7ContentType.ctSignedData);
				message.getSignedData().setVersion(1);

				if (FIncludeCertificates && (FCertStorage != null))
				{
					FCertStorage.exportTo(message.getSignedData().getCertificates());
					if (FIncludeChain && (FCertStorage.getCount() == 1))
					{
						if (FCertStorage.getCertificate(0).getChain() != null)
						{
							for (int lBufInt = 0; lBufInt <= FCertStorage.getCertificate(0).getChain().getCount() - 1; lBufInt++)
							{
								// the signing certificate was already exported above, so it is
								// skipped here to avoid a duplicate
								if (!(FCertStorage.getCertificate(0).getChain().getCertificate(lBufInt).equals(FCertStorage.getCertificate(0))))
								{
									message.getSignedData().getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(lBufInt), false);
								}
							}
						}
					}
				}

				message.getSignedData().setContentType(FContentType);
				if (!sign)
				{
					if (inStream == null)
					{
						message.getSignedData().getDataSource().init(signedData, sDOffset, sDSize);
					}
					else
					{
						message.getSignedData().getDataSource().init(inStream, offset, inStreamSize);
					}
				}
				else
				{
					/* content is not embedded into a detached signature, so an empty buffer is provided */
					message.getSignedData().getDataSource().init(SBUtils.emptyArray());
				}
				int sigSize = 0;
				// insert signing time
				if ((short)(FSigningOptions & 0x10) == 0x10)
				{
					Date tmp;
					if (SBDateUtils.isEmptyDateTime(FSigningTime))
					{
						tmp = SBDateUtils.dateTimeUtcNow();
					}
					else
					{
						tmp = FSigningTime;
					}

					FAAttributes.setCount(FAAttributes.getCount() + 1);
					FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_TIME));
					byte[] timeAttrValue;
					// UTCTime unless generalized time format is requested
					if ((short)(FSigningOptions & 0x20) != 0x20)
					{
						// tag 23 is ASN.1 UTCTime and tag 24 is GeneralizedTime
						timeAttrValue = SBASN1Tree.formatAttributeValue(23, SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(tmp, false)));
					}
					else
					{
						timeAttrValue = SBASN1Tree.formatAttributeValue(24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(tmp)));
					}

					FAAttributes.getValue(FAAttributes.getCount() - 1).add(timeAttrValue);
				}

				if (FAAttributes.getCount() > 0)
				{
					// insert message digest
					if ((short)(FSigningOptions & 1) == 1)
					{
						boolean msgdgstexists = false;
						// an existing message digest attribute is overwritten in place so the
						// digest never appears twice
						for (signer = 0; signer <= FAAttributes.getCount() - 1; signer++)
						{
							if (SBBufferUtils.compareContent(FAAttributes.getAttribute(signer), SBConstants.SB_OID_MESSAGE_DIGEST))
							{

								/* we found OID, just change its value */
								msgdgstexists = true;
								FAAttributes.getValue(signer).clear();
								FAAttributes.getValue(signer).add(SBASN1Tree.formatAttributeValue(4, getDataHash()));
								break;
							}

						}

						if (!msgdgstexists)
						{
							/* message digest is not present yet, add it */
							FAAttributes.setCount(FAAttributes.getCount() + 1);
							int last = FAAttributes.getCount() - 1;
							FAAttributes.setAttribute(last, TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST));
							FAAttributes.getValue(last).add(SBASN1Tree.formatAttributeValue(4, getDataHash()));
						}

					}

					//attribute value is a SET, we must sort it out lexicographically
					FAAttributes.sortLexicographically();

					// two-pass save: the first call with an empty buffer only reports the needed
					// size in bufInt, the second writes into a buffer of that size
					byte[] attrBuf = (byte[])(ArrayHelper.resize(fakeParamB, new byte[0], false, true));
					int[] bufInt = new int[1];
					bufInt[0] = 0;
					FAAttributes.saveToBuffer(attrBuf,bufInt);
					sigSize=bufInt[0];
					attrBuf = (byte[])(ArrayHelper.resize(attrBuf, new byte[sigSize], false, true));
					if (!FAAttributes.saveToBuffer(attrBuf,bufInt))
					{
						return SB_ERROR_INTERNAL_ERROR;
					}
					// with signed attributes present, the signature covers the hash of the encoded
					// attributes, not the data hash
					asmKAT = calculateDigest(attrBuf, 0, (attrBuf != null ? attrBuf.length : 0), FAlgorithm, null, null, false, false);
				}
				else
				{
					asmKAT = getDataHash();
				}

				if ((asmKAT == null) || (asmKAT != null && asmKAT.length == 0))
				{
					return SB_ERROR_CANNOT_HASH_DATA;
				}

				byte[] algoid = SBConstants.getOIDByHashAlgorithm(FAlgorithm);

				// the signer is filled without a certificate; the actual signature is produced
				// later from the request stored in FAsyncState
				if (FOperationType.fpcOrdinal() != 0)
				{
					fillSigner(message.getSignedData().getSigner(message.getSignedData().addSigner()), null, algoid, asmKAT);
					TElDCX509SignParameters dcPars = new TElDCX509SignParameters();
					try
					{
						dcPars.setUsePSS(getUsePSS());
						FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", asmKAT, FAlgorithm, dcPars, getIncludeCertificates(), FAsyncData, FAsyncPars, FDCTransactionID);
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{dcPars});
					}

				}
				else if (FCertStorage != null)
				{
					// one SignerInfo per certificate that has a private key; the first non-zero
					// fillSigner result aborts the whole call
					for (signer = 0; signer <= FCertStorage.getCount() - 1; signer++)
					{
						if (!FCertStorage.getCertificate(signer).getPrivateKeyExists())
							continue;

						int fillResult = fillSigner(message.getSignedData().getSigner(message.getSignedData().addSigner()), FCertStorage.getCertificate(signer), algoid, asmKAT);

						if (fillResult != 0)
						{
							return fillResult;
						}

					}

				}
				int lBufInt1 = 0;
				// timestamping applies only to local signing; a non-zero result skips saving and
				// is returned as is
				if ((FOperationType.fpcOrdinal() == 0) && (FTSPClient != null))
				{
					lBufInt1 = timestampMessage(message);
				}

				if (lBufInt1 == 0)
				{
					if (outStream != null)
					{

						// save only the signed data, without the outer message
						if ((short)(getSigningOptions() & 4) != 0)
						{
							message.getSignedData().saveToStream(outStream);
						}
						else
						{
							message.saveToStream(outStream);
						}
						lBufInt1 = 0;
					}
					else
					{
						if ((short)(getSigningOptions() & 4) != 0)
						{
							if (message.getSignedData().saveToBuffer(resultData, rDOffset, rDSize))
							{

								lBufInt1 = 0;
							}
							else
							{
								lBufInt1 = SB_ERROR_BUFFER_TOO_SMALL;
							}

						}
						else
						{
							// implicit content is only applied when the full message is written to
							// a buffer
							message.setUseImplicitContent((short)(getSigningOptions() & 0x80) == 0x80);
							if (message.saveToBuffer(resultData, rDSize))
							{

								lBufInt1 = 0;
							}
							else
							{
								lBufInt1 = SB_ERROR_BUFFER_TOO_SMALL;
							}
						}
					}
				}

				return lBufInt1;
			}
			finally
			{
				// runs on every exit, including the early error returns above
				SBUtils.freeAndNil(new Object[]{message});
			}
		}
		else
		{
			if ((FOperationType.fpcOrdinal() != 1) || (saMethod.fpcOrdinal() != 1))
			{
				return SB_ERROR_FORMAT_INCOMPATIBLE;
			}
			TElDCPKCS7SignParameters dcPars = new TElDCPKCS7SignParameters();
			try
			{

				dcPars.setInsertMessageDigests((short)(FSigningOptions & 1) == 1);
				dcPars.setIgnoreTimestampFailure((short)(FSigningOptions & 2) == 2);
				dcPars.setInsertSigningTime((short)(FSigningOptions & 0x10) == 0x10);
				dcPars.setSgnDataVersion(0);
				dcPars.setSigningTime(FSigningTime);
				dcPars.setContentType(SBBufferUtils.cloneArray(FContentType));

				dcPars.setTimestamp(FTSPClient != null);
				if (FTSPClient != null)
				{
					dcPars.setTimestampHashAlgorithm(FTSPClient.getHashAlgorithm());
				}
				dcPars.setInsertContentType(true);
				dcPars.setInsertSigningCertificateAttr(true);
				dcPars.setIncludeCertsToSgnData(FIncludeCertificates);
				dcPars.setIncludeCertChain(FIncludeChain);
				dcPars.setUseGeneralizedTimeFormat((short)(FSigningOptions & 0x20) == 0x20);
				dcPars.setForceSigningCertificateV2Usage(true);
				dcPars.setUseUndefSize(FUseUndefSize);
				dcPars.setUsePSS(FUsePSS);

				FAAttributes.copy(dcPars.getCustomSignedAttributes());
				FUAttributes.copy(dcPars.getCustomUnsignedAttributes());

				FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS7SignRequest("MainOperation", FDataHash, FAlgorithm, dcPars, FAsyncData, FAsyncPars, FDCTransactionID);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{dcPars});
			}

			// the content is written out after a presigned blob header
			if (!sign)
			{
				if (outStream != null)
				{
					long size;
					// a zero inStreamSize means the content runs to the end of the stream, counted
					// from the saved start position
					if (inStreamSize == 0)
						size = SBStreams.streamSize(inStream) - offset;
					else
						size = inStreamSize;

					// presigned blob layout is a version byte, a data type byte, the 8-byte
					// big-endian content size, then the content itself
					SBStreams.streamWrite(outStream, SBBufferUtils.sbConcatArrays((byte)(SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER & 255), (byte)(SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT & 255), SBBufferUtils.getByteArrayFromInt64BE(size)));
					SBStreams.copyStream(inStream, outStream, offset, size, true);
				}
				else
				{
					// e.g. 1000 bytes of content needs 2 + 8 + 1000 = 1010 bytes in resultData
					byte[] buf = SBBufferUtils.sbConcatArrays((byte)(SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER & 255), (byte)(SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT & 255), SBBufferUtils.getByteArrayFromInt64BE(sDSize));
					int bufLen = (buf != null ? buf.length : 0);
					if (TSBInteger.lower(rDSize, bufLen + sDSize))
					{
						return SB_ERROR_BUFFER_TOO_SMALL;
					}
					SBBufferUtils.sbMove(buf, 0, resultData, rDOffset, bufLen);
					SBBufferUtils.sbMove(signedData, sDOffset, resultData, rDOffset + bufLen, sDSize);
					// reports the number of bytes written: header plus content
					TSBInteger.assign(bufLen + sDSize).fpcDeepCopy((rDSize));
				}
			}
		}

		return S_OK;
	}

}
