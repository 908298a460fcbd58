package obnorix.Base;

import support.ArrayHelper;

import java.util.Date;

public class TElMessageSigner extends TElMessageProcessor  {
	
	protected TElCustomCertStorage FCertStorage;

	protected TElCustomCertStorage FRecipientCerts;

	protected TElCustomTSPClient FTSPClient;

	protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();

	protected boolean FIncludeCertificates = true;

	protected boolean FIncludeChain = false;

    public void setIncludeChain(boolean newValue) {
        FIncludeChain = newValue;
    }

	protected int FAlgorithm = 28932;

	protected int FMacAlgorithm;

	protected boolean FUseUndefSize;

	protected TSBMessageSignatureType FSignatureType;

	protected boolean FUsePSS;

	protected short FSigningOptions;

	protected byte[] FContentType;
	
	protected byte[] FDigestEncryptionAlgorithm;

	protected Date FSigningTime;

	protected int FExtraSpace;

	protected boolean FInputIsHash;
	
	/**
	 * Counter-signs every signer of a signedData message, or with signing option 8 signs the input
	 * itself and writes only the signer info. Returns 0 on success or an error code.
	 */
	public final int internalCountersign(byte[] Input, int InputOffset, int InputSize, byte[] Output, int OutputOffset, TSBInteger OutputSize, TElStream InputStream, 
										TElStream OutputStream, long InputDataSize) {
		try {
			byte[] digest = {};
			byte[] tran_buf = {};
			int ret = 0;
			
			// Only signature type ordinal 0 can be counter-signed.
			if (FSignatureType.fpcOrdinal() != 0) {
				return 8209;
			}
			
			if (FCertStorage == null) {
				return 8194;
			}
			
			if (FCertStorage.getCount() == 0) {
				return 8194;
			}
			
			// pos marks where the input starts so the stream can be rewound after hashing.
			long pos = 0;
			if (InputStream == null)
				pos = 0;
			else
				pos = InputStream.getPosition();
			
			long total = 0;
			// total only drives progress. With a stream and InputDataSize of 0, the rest of the
			// stream is counted.
			if (InputStream == null)
				total = InputSize;
			else
				if (InputDataSize == 0)
					total = SBStreams.streamBytesRemaining(InputStream);
				else
					total = InputDataSize;
			
			if (!doProgress(total, 0))
				raiseCancelledByUserError();
			
			try {
				TElPKCS7Message in_msg;
				in_msg = new TElPKCS7Message();
				TElASN1DataSource data_src = null;
				try  {
					TElPKCS7SignedData signed_data;
					
					// signing option 8: the input itself is counter-signed and the signature is written out alone
					if (((getSigningOptions()) & 8) != 0) {
						ret = 8206;
						signed_data = null;
					}
					else {
						// parse old signedData
						if (InputStream != null) {
							ret = in_msg.loadFromStream(InputStream, (int) InputDataSize);
						}
						else {
							// Only the InputOffset..InputSize slice of Input is parsed.
							byte[] tmpBuf = SBBufferUtils.cloneArray(Input, InputOffset, InputSize);
							ret = in_msg.loadFromBuffer(tmpBuf);
						}
						
						if (ret != 0)
							return ret;
						
						if (in_msg.getContentType().fpcOrdinal() != 1) {
							ret = 8203;
							return ret;
						}
						
						signed_data = in_msg.getSignedData();
						
						if (getIncludeCertificates())  {
							for (int i = 0, maxval = FCertStorage.getCount() - 1; i <= maxval; i++)  {
								signed_data.getCertificates().add(FCertStorage.getCertificate(i), false);
							}
							
							if (FIncludeChain )  {
								// A chain is added only when there is exactly one signing
								// certificate. That certificate is skipped because it was already
								// added above.
								if ((FCertStorage.getCount() == 1) && (FCertStorage.getCertificate(0).getChain() != null)) {
									for (int i = 0, stop = FCertStorage.getCertificate(0).getChain().getCount() - 1; i <= stop; i++) {
										if (FCertStorage.getCertificate(0).getChain().getCertificate(i).equals(FCertStorage.getCertificate(0)))
											continue;
										signed_data.getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(i), false);
									}
								}
							}
						}
					}
					
					// drop content-type attributes
					{
						// Counter-signatures here never carry a content-type attribute. The index
						// only advances when nothing was removed, so the element that moves into
						// slot i is checked too.
						int i = 0;
						while (i < FAAttributes.getCount()) {
							if (!SBBufferUtils.compareContent(FAAttributes.getAttribute(i), SBConstants.SB_OID_CONTENT_TYPE)) {
								i++;
							}
							else
								FAAttributes.remove(i);
						}
					}
					
					// Certificates without a private key are skipped. If none has one, option 8
					// returns 8206 with nothing written, and otherwise the message is saved
					// unchanged.
					for (int I = 0, b = FCertStorage.getCount() - 1; I <= b; I++)  {
						if (!FCertStorage.getCertificate(I).getPrivateKeyExists())
							continue;
						
						// With option 8, signed_data is null, so one pass is made and signed_data
						// is never touched.
						int maxval;
						if ((getSigningOptions() & 8) != 8)
							maxval = signed_data.getSignerCount() - 1;
						else
							maxval = 0;
						for (int S = 0; S <= maxval; S++) {
							boolean fromStream = false;
							// A counter-signature covers the encrypted digest of existing signer
							// S, not the original content.
							if ((getSigningOptions() & 8) == 0)
								digest = signed_data.getSigner(S).getEncryptedDigest();
							else {
								if (InputStream != null) {
									data_src = new TElASN1DataSource();
									data_src.init(InputStream, pos, InputDataSize);
									fromStream = true;
								}
								else
									digest = SBBufferUtils.cloneArray(Input);
							}
							
							byte[] hash;
							if (fromStream) {
								hash = calculateDigest(null, 0, 0, FAlgorithm, null, data_src, false, false);
								// Hashing through the data source moves the stream, so it is put
								// back at the start of the input.
								InputStream.setPosition(pos);
							}
							else {
								int size = 0;
								if (digest != null)
									size = digest.length;
								hash = calculateDigest(digest, 0, size, FAlgorithm, null, null, false, false);
							}
							
							if ((hash == null) || (hash.length == 0)) {
								ret = 8200;
								return ret;
							}
							
							byte[] digestAlgorithm = SBConstants.getOIDByHashAlgorithm(FAlgorithm);
							
							// with attributes present, the digest goes into the message-digest attribute and the attributes are hashed
							if (FAAttributes.getCount() > 0) {
								int idx1 = -1;
								for (int i = 0, to = FAAttributes.getCount() - 1; i <= to; i++) {
									if (SBBufferUtils.compareContent(FAAttributes.getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST)) {
										idx1 = i;
										break;
									}
								}
								
								// The message-digest attribute is added once and reused. Its value
								// is cleared below, so each signer pass holds only the current
								// hash.
								if (idx1 == -1) {
									idx1 = FAAttributes.getCount();
									FAAttributes.setCount(FAAttributes.getCount() + 1);
									byte[] buf = TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST);
									FAAttributes.setAttribute(idx1, buf);
								}
								
								FAAttributes.getValue(idx1).clear();
								byte[] oct = SBASN1Tree.formatAttributeValue(4, hash);
								FAAttributes.getValue(idx1).add(oct);
								
								int[] tmp_size = { 0 };
								
								// First pass sizes the encoding into the empty buffer, then the
								// buffer is resized to tmp_size and the attributes are saved
								// again, so tran_buf holds exactly the encoded attributes.
								FAAttributes.saveToBuffer(tran_buf, tmp_size);
								tran_buf = (byte[])ArrayHelper.copyArray(tran_buf, new byte[tmp_size[0]], false, true);
								FAAttributes.saveToBuffer(tran_buf, tmp_size);
								
								hash = calculateDigest(tran_buf, 0, tmp_size[0], FAlgorithm, null, 
									null, false, false);
							}
							
							TElPKCS7Signer new_signer;
							new_signer = new TElPKCS7Signer();
							try  {
								if ((ret = fillSigner(new_signer, FCertStorage.getCertificate(I), 
									digestAlgorithm, hash)) != 0)
									return ret;
								
								TElASN1ConstrainedTag new_signer_tree;
								new_signer_tree = TElASN1ConstrainedTag.createInstance();
								int size;
								try  {
									SBPKCS7.saveSignerInfo(new_signer_tree, new_signer);
									byte[][] arr = new byte[1][];
									ArrayHelper.initArray(arr, 0);
									arr[0] = tran_buf;
									int[] size1 = { 0 };
									// Same two-pass encoding as for the attributes: size into the
									// old tran_buf, copy into a buffer of that size, save again,
									// then trim tran_buf to the final size.
									new_signer_tree.saveToBuffer(arr, size1);
									size = size1[0];
									byte[] b1 = (byte[])ArrayHelper.copyArray(arr[0], new byte[size], false, true);
									arr = new byte[1][];
									ArrayHelper.initArray(arr, 0);
									arr[0] = b1;
									new_signer_tree.saveToBuffer(arr, size1);
									size = size1[0];
									tran_buf = (byte[])ArrayHelper.copyArray(arr[0], new byte[size], false, true);
								}
								finally {
									SBUtils.freeAndNil(new Object[] { new_signer_tree });
								}
								
								if ((getSigningOptions() & 8) != 0) {
									if (OutputStream != null) {
										SBStreams.streamWrite(OutputStream, tran_buf, 0, size);
									}
									else if (!TSBInteger.greater(TSBInteger.assign(size), OutputSize)) {
										SBBufferUtils.sbMove(tran_buf, 0, Output, 0, size);
										TSBInteger.assign(size).fpcDeepCopy(OutputSize);
										ret = 0;
									}
									else {
										TSBInteger.assign(size).fpcDeepCopy(OutputSize);
										ret = 8196;
									}
								}
								else {
									// The counter-signature is appended as a new unauthenticated
									// attribute of signer S, after any it already has.
									int li = signed_data.getSigner(S).getUnauthenticatedAttributes().getCount();
									signed_data.getSigner(S).getUnauthenticatedAttributes().setCount(li + 1);
									
									byte[] buf = TByteArrayConst.assign_2(SBConstants.SB_OID_COUNTER_SIGNATURE);
									signed_data.getSigner(S).getUnauthenticatedAttributes().setAttribute(li, buf);
									signed_data.getSigner(S).getUnauthenticatedAttributes().getValue(li).add(tran_buf);
								}
							}
							finally {
								SBUtils.freeAndNil(new Object[] { new_signer });
							}
						}
						
						// a separate signature is made with the first certificate that has a private key
						if ((getSigningOptions() & 8) == 8)
							break;
					}
					
					// With option 8 the signature was already written inside the loop.
					if (((getSigningOptions()) & 8) == 0) {
						if (OutputStream != null) {
							in_msg.saveToStream(OutputStream);
							ret = 0;
						}
						else {
							if (!in_msg.saveToBuffer(Output, OutputSize))
								ret = 8196;
							else
								ret = 0;
						}
					}
					return ret;
				}
				finally {
					SBUtils.freeAndNil(new Object[] { in_msg });
					if (data_src != null)
						SBUtils.freeAndNil(new Object[] { data_src });
					// Progress is reported as complete even on an early error return, and a cancel
					// at that point raises.
					if (!doProgress(total, total))
						raiseCancelledByUserError();
				}
			}
			catch( Exception ex) {
				// The handler decides whether the exception propagates. Otherwise only its message
				// is kept in FErrorInfo.
				if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
					throw ex;
				else {
					FErrorInfo = ex.getMessage();
				}
			}
			
			// reached only after a handled exception
			return 8206;
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	* Assigns cert storage.
	*/
	public final void setCertStorage(TElCustomCertStorage value) {
		FCertStorage = value;
	}
	
	/**
	* Assigns the content type OID.
	*/
	public final void setContentType(byte[] value) {
		FContentType = SBBufferUtils.cloneArray(value);
	}
	
	/**
	* Assigns value for digest encryption algorithm field of signerInfo structure .
	*/
	public final void setDigestEncryptionAlgorithm(byte[] value) {
		FDigestEncryptionAlgorithm = SBBufferUtils.cloneArray(value);
	}
	
	/**
	* Assigns the "extra space" value.
	*/
	public  void setExtraSpace(int value) {
		FExtraSpace = value;
	}
	
	/**
	* Assigns hash algorithm for signature creation.
	*/
	public  void setHashAlgorithm(int value) {
		FAlgorithm = value;
	}
	
	/**
	* Assigns whether to include all cert store certificates into the generated 
	* message.
	*/
	public  void setIncludeCertificates(boolean value) {
		FIncludeCertificates = value;
	}
	
	/**
	* Assigns whether the input data is a pre-calculated hash.
	*/
	public  void setInputIsHash(boolean value) {
		FInputIsHash = value;
	}
	
	/**
	* Assigns MAC algorithm for signature creation.
	*/
	public  void setMacAlgorithm(int value) {
		FMacAlgorithm = value;
	}
	
	/**
	* Assigns cert storage which contains list of recipient certificates.
	*/
	public final void setRecipientCerts(TElCustomCertStorage value) {
		FRecipientCerts = value;
	}
	
	/**
	* Assigns signature type to be issued.
	*/
	public  void setSignatureType(TSBMessageSignatureType value) {
		FSignatureType = value;
	}
	
	/**
	* Assigns signing options.
	*/
	public  void setSigningOptions(short value) {
		FSigningOptions = value;
	}
	
	/**
	* Assigns signing time.
	*/
	public void setSigningTime(Date value) {
		FSigningTime = value;
	}
	
	/**
	* Assigns the TSP client that is used for timestamping purposes.
	*/
	public final void setTSPClient(TElCustomTSPClient value) {
		FTSPClient = value;
	}
	
	/**
	* Specifies if RSA/PSS signature format should be used.
	*/
	public  void setUsePSS(boolean value) {
		FUsePSS = value;
	}
	
	/**
	* Forces the generation of undefined length structures.
	*/
	public void setUseUndefSize(boolean value) {
		FUseUndefSize = value;
	}

}
