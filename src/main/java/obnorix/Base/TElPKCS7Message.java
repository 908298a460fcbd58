package obnorix.Base;

import obnorix.Base.TaggedFields;
import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7Message extends DestructibleObject
{
	TSBPKCS7ContentType FContentType;
	byte[] FData;
	TElASN1ConstrainedTag FMessage = TElASN1ConstrainedTag.createInstance();
	TElPKCS7EnvelopedData FEnvelopedData;
	TElPKCS7CompressedData FCompressedData;
	TElPKCS7SignedData FSignedData;
	TElPKCS7DigestedData FDigestedData;
	TElPKCS7EncryptedData FEncryptedData;
	TElPKCS7SignedAndEnvelopedData FSignedAndEnvelopedData;
	TElPKCS7AuthenticatedData FAuthenticatedData;
	TElPKCS7TimestampedData FTimestampedData;
	TElPKCS7AuthEnvelopedData FAuthEnvelopedData;
	boolean FUseImplicitContent;
	boolean FUseUndefSize;
	boolean FNoOuterContentInfo;
	boolean FAllowUnknownContentTypes;
	byte[] FCustomContentType;
	
	public static final void saveRecipientInfo(final PKCS7SaveRecipientInfosNestedVars nestedVars, TElASN1ConstrainedTag t, TElPKCS7Recipient ri) {
		TElASN1SimpleTag tt = (TElASN1SimpleTag) TaggedFields.addTaggedField(t, (byte)(48), false);
		tt.setTagId((byte)(2));
		tt.setContent(SBBufferUtils.getByteArrayFromByte((byte)(0)));
		TElASN1CustomTag t_field = t.getField(t.addField(true));
		SBPKCS7.saveIssuerAndSerialNumber((TElASN1ConstrainedTag)(t_field), ri.FIssuer);
		t_field = t.getField(t.addField(true));
		SBPKCS7Utils.saveAlgorithmIdentifier(((TElASN1ConstrainedTag)(t_field)), ri.FKeyEncryptionAlgorithm, ri.FKeyEncryptionAlgorithmParams, (byte)(0), true);
		TElASN1SimpleTag t_simpleTag = (TElASN1SimpleTag) t.getField(t.addField(false));
		t_simpleTag.setTagId((byte)(4));
		t_simpleTag.setContent(SBBufferUtils.cloneArray(ri.FEncryptedKey));
	}

	public final int loadFromStream(final TElStream stream, int ADataSize) {
		int result = 0;
		int res;
		FMessage.clear();
		clear();
		FMessage.setMaxSimpleTagLength((int)(8192));
		if(!FMessage.loadFromStreamSingle(stream, ADataSize)) {
			FMessage.clear();
			res = ((int)(7681));
		}
		else {
			res = processMessage();
		}
		result = res;
		return result;
	}

	public final void saveAuthenticatedData( TElASN1ConstrainedTag ms_seq) {
		TElASN1SimpleTag t_sim = null;
		TElASN1ConstrainedTag t_con = null;
		TElASN1ConstrainedTag t_seq = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
		t_seq.setTagId((byte)(48));
		t_seq.setUndefSize(FUseUndefSize);
		t_sim = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
		t_sim.setTagId((byte)(2));
		t_sim.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FAuthenticatedData.FVersion & 0xff)));
		if((FAuthenticatedData.FOriginatorCertificates.getCount() > 0) || (FAuthenticatedData.FOriginatorCRLs.getCount() > 0)) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			saveOriginatorInfo(t_con, FAuthenticatedData.FOriginatorCertificates, FAuthenticatedData.FOriginatorCRLs);
		}
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		saveRecipientInfos(t_con, FAuthenticatedData.FRecipientList);
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		SBPKCS7Utils.saveAlgorithmIdentifier(t_con, FAuthenticatedData.FMacAlgorithm, (byte[])(null), (byte)(0), true);
		if(FAuthenticatedData.FAuthenticatedAttributes.getCount() > 0) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			SBPKCS7Utils.saveAlgorithmIdentifier(t_con, FAuthenticatedData.FDigestAlgorithm, (byte[])(null), (byte)(161), true);
		}
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		t_sim = ((TElASN1SimpleTag)(TaggedFields.addTaggedField(t_con, (byte)(48), false)));
		t_sim.setTagId((byte)(6));
		t_sim.setContent(FAuthenticatedData.FContentType);
		TElASN1ConstrainedTag t_explicit = ((TElASN1ConstrainedTag)(t_con.getField(t_con.addField(true))));
		t_explicit.setTagId((byte)(160));
		if(FAuthenticatedData.getContentPartCount() > 1) {
			TElASN1ConstrainedTag t_octets = ((TElASN1ConstrainedTag)(t_explicit.getField(t_explicit.addField(true))));
			t_octets.setTagId((byte)(36));
			final int lastPart = FAuthenticatedData.getContentPartCount() - 1;
			if(lastPart >= 0) {
				int i = -1;
				while(true) {
					i++;
					t_sim = ((TElASN1SimpleTag)(t_octets.getField(t_octets.addField(false))));
					t_sim.setTagId((byte)(4));
					FAuthenticatedData.getContentPart(i).clone(t_sim.getDataSource());
					if(!(lastPart > i)) break;
				}
			}
		}
		else {
			t_sim = ((TElASN1SimpleTag)(t_explicit.getField(t_explicit.addField(false))));
			t_sim.setTagId((byte)(4));
			FAuthenticatedData.getDataSource().clone(t_sim.getDataSource());
		}
		if(FAuthenticatedData.FAuthenticatedAttributes.getCount() > 0) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			SBPKCS7Utils.saveAttributes(t_con, FAuthenticatedData.FAuthenticatedAttributes, (byte)(49));
			t_con.setTagId((byte)(162));
		}
		t_sim = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
		t_sim.setTagId((byte)(4));
		t_sim.setContent(FAuthenticatedData.FMac);
		if(FAuthenticatedData.FUnauthenticatedAttributes.getCount() > 0) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			SBPKCS7Utils.saveAttributes(t_con, FAuthenticatedData.FUnauthenticatedAttributes, (byte)(49));
			t_con.setTagId((byte)(163));
		}
	}

	public final void saveCRLs(final TElCustomCRLStorage storage, TElOCSPResponseStorage response_storage, TElASN1ConstrainedTag parent ) {
		int i = 0;
		TSBInteger local_cnt = new TSBInteger();
		byte[] buffer_ptr = new byte[0];
		i = -1;
		final int lastCRL = storage.getCount() - 1;
		if(lastCRL >= 0) {
			do {
				i++;
				TElASN1SimpleTag cTag = ((TElASN1SimpleTag)(parent.getField(parent.addField(false))));
				cTag.setWriteHeader(false);
				TSBInteger.assign(0).fpcDeepCopy(local_cnt);
				storage.getCRL(i).saveToBuffer(buffer_ptr, local_cnt);
				buffer_ptr = (byte[])(ArrayHelper.resizeArray(buffer_ptr, new byte[TSBInteger.assign(local_cnt)], false, true));
				storage.getCRL(i).saveToBuffer(buffer_ptr, local_cnt);
				buffer_ptr = (byte[])(ArrayHelper.resizeArray(buffer_ptr, new byte[TSBInteger.assign(local_cnt)], false, true));
				cTag.setContent(SBBufferUtils.cloneArray(buffer_ptr));
				if(!(lastCRL > i)) break;
			} while(true);
		}
		if(response_storage != null) {
			i = -1;
			final int lastResponse = response_storage.getCount() - 1;
			if(lastResponse >= 0) {
				do {
					i++;
					TElASN1ConstrainedTag t_r = ((TElASN1ConstrainedTag)(parent.getField(parent.addField(true))));
					TElASN1SimpleTag t_o = (TElASN1SimpleTag) TaggedFields.addTaggedField(t_r, (byte)((byte)(161) & (byte)(255)), false);
					t_o.setTagId((byte)((byte)(6) & (byte)(255)));
					if(!response_storage.getResponse(i).getIsBasic()) {
						t_o.setContent(TByteArrayConst.assign_2(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
					}
					else {
						t_o.setContent(TByteArrayConst.assign_2(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE));
					}
					TElASN1SimpleTag cTag = ((TElASN1SimpleTag)(t_r.getField(t_r.addField(false))));
					cTag.setWriteHeader(false);
					TSBInteger.assign(0).fpcDeepCopy(local_cnt);
					response_storage.getResponse(i).save(buffer_ptr, 0, local_cnt);
					buffer_ptr = (byte[])(ArrayHelper.resizeArray(buffer_ptr, new byte[TSBInteger.assign(local_cnt)], false, true));
					response_storage.getResponse(i).save(buffer_ptr, 0, local_cnt);
					buffer_ptr = (byte[])(ArrayHelper.resizeArray(buffer_ptr, new byte[TSBInteger.assign(local_cnt)], false, true));
					cTag.setContent(SBBufferUtils.cloneArray(buffer_ptr));
					if(!(lastResponse > i)) break;
				} while(true);
			}
		}
	}

	public final void saveDigestedData( TElASN1ConstrainedTag ms_seq) {
		TElASN1SimpleTag t_sim = null;
		TElASN1SimpleTag t_sim2 = null;
		TElASN1ConstrainedTag t_con = null;
		TElASN1ConstrainedTag t_con2 = null;
		t_con = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
		t_con.setTagId((byte)(48));
		t_con.setUndefSize(FUseUndefSize);
		t_sim = ((TElASN1SimpleTag)(t_con.getField(t_con.addField(false))));
		t_sim.setTagId((byte)(2));
		t_sim.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FDigestedData.FVersion & 0xff)));
		t_con2 = ((TElASN1ConstrainedTag)(t_con.getField(t_con.addField(true))));
		SBPKCS7Utils.saveAlgorithmIdentifier(t_con2, FDigestedData.FDigestAlgorithm, FDigestedData.FDigestAlgorithmParams, (byte)(0), true);
		t_con2 = ((TElASN1ConstrainedTag)(t_con.getField(t_con.addField(true))));
		t_sim = ((TElASN1SimpleTag)(TaggedFields.addTaggedField(t_con2, (byte)(48), false)));
		t_sim.setTagId((byte)(6));
		t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
		t_con2 = ((TElASN1ConstrainedTag)(t_con2.getField(t_con2.addField(true))));
		t_sim2 = ((TElASN1SimpleTag)(TaggedFields.addTaggedField(t_con2, (byte)((byte)(160) & (byte)(255)), false)));
		t_sim2.setTagId((byte)(4));
		t_sim2.setContent(SBBufferUtils.cloneArray(FDigestedData.FContent));
		t_sim = ((TElASN1SimpleTag)(t_con.getField(t_con.addField(false))));
		t_sim.setTagId((byte)(4));
		t_sim.setContent(SBBufferUtils.cloneArray(FDigestedData.FDigest));
	}

	public final void saveSignedData( TElASN1ConstrainedTag ms_seq ) {
		byte[] buffer = new byte[0];
		TElASN1SimpleTag t_con_tag = null;
		TElASN1ConstrainedTag t_con = null;
		TElASN1ConstrainedTag t_seq = null;
		TElByteArrayList da_list = null;
		byte[] data = null;
		t_seq = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
		t_seq.setTagId((byte)(48));
		t_seq.setUndefSize(FUseUndefSize);
		t_con_tag = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
		t_con_tag.setTagId((byte)(2));
		t_con_tag.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FSignedData.getVersion() & 0xff)));
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		t_con.setTagId((byte)(49));
		da_list = new TElByteArrayList();
		try {
			int i = -1;
			final int lastSigner = FSignedData.getSignerCount() - 1;
			if(lastSigner >= 0) {
				do {
					i++;
					if(da_list.indexOf(FSignedData.getSigner(i).FDigestAlgorithm) == -1) da_list.add(FSignedData.getSigner(i).FDigestAlgorithm);
					if(!(lastSigner > i)) break;
				} while(true);
			}
			i = -1;
			final int lastAlgorithm = da_list.getCount() - 1;
			if(lastAlgorithm >= 0) {
				do {
					i++;
					TElASN1ConstrainedTag t_alg = ((TElASN1ConstrainedTag)(t_con.getField(t_con.addField(true))));
					SBPKCS7Utils.saveAlgorithmIdentifier(t_alg, da_list.getItem(i), new byte[0], (byte)(0), FSignedData.FWriteNullInDigestAlgID);
					if(!(lastAlgorithm > i)) break;
				} while(true);
			}
		} finally {
			SBUtils.freeAndNil(new Object[]{ da_list });
		}
		if((getSignedData().getPreserveCachedContent()) && ((data = getSignedData().getRawMultipartContent()) != null && data.length != 0)) {
			t_con_tag = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
			t_con_tag.setWriteHeader(false);
			final byte[] postfix = FSignedData.getEnvelopedContentPostfix();
			final int postfixLength = postfix != null ? postfix.length : 0;
			final byte[] rawContent = FSignedData.getRawMultipartContent();
			final int rawLength = rawContent != null ? rawContent.length : 0;
			final byte[] prefix = FSignedData.getEnvelopedContentPrefix();
			final byte[] lBuffer = (byte[])(ArrayHelper.resizeArray(buffer, new byte[(prefix != null ? prefix.length : 0) + rawLength + postfixLength], false, true));
			final byte[] prefixField = FSignedData.FEnvelopedContentPrefix;
			SBBufferUtils.sbMove(prefixField, 0, lBuffer, 0, prefixField != null ? prefixField.length : 0);
			final byte[] rawSource = FSignedData.getRawMultipartContent();
			final byte[] prefixForOffset = FSignedData.FEnvelopedContentPrefix;
			final int rawOffset = prefixForOffset != null ? prefixForOffset.length : 0;
			final byte[] rawForLength = FSignedData.getRawMultipartContent();
			SBBufferUtils.sbMove(rawSource, 0, lBuffer, rawOffset, rawForLength != null ? rawForLength.length : 0);
			final byte[] postfixField = FSignedData.FEnvelopedContentPostfix;
			final byte[] rawForPostfixOffset = FSignedData.getRawMultipartContent();
			final int rawPart = rawForPostfixOffset != null ? rawForPostfixOffset.length : 0;
			final byte[] prefixForPostfixOffset = FSignedData.FEnvelopedContentPrefix;
			final int postfixOffset = (prefixForPostfixOffset != null ? prefixForPostfixOffset.length : 0) + rawPart;
			final byte[] postfixForLength = FSignedData.FEnvelopedContentPostfix;
			SBBufferUtils.sbMove(postfixField, 0, lBuffer, postfixOffset, postfixForLength != null ? postfixForLength.length : 0);
			t_con_tag.setContent(lBuffer);
		}
		else {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			t_con_tag = ((TElASN1SimpleTag)(TaggedFields.addTaggedField(t_con, (byte)(48), false)));
			t_con_tag.setTagId((byte)(6));
			if((FSignedData.FContentType != null) && (FSignedData.FContentType.length > 0)) {
				t_con_tag.setContent(SBBufferUtils.cloneArray(FSignedData.FContentType));
			}
			else {
				t_con_tag.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
			}
			if(FSignedData.getDataSource().getSize() > 0L) {
				if(!FUseImplicitContent) {
					TElASN1ConstrainedTag t_explicit = ((TElASN1ConstrainedTag)(t_con.getField(t_con.addField(true))));
					t_explicit.setTagId((byte)(160));
					t_explicit.setUndefSize(FUseUndefSize);
					t_con_tag = ((TElASN1SimpleTag)(t_explicit.getField(t_explicit.addField(false))));
					t_con_tag.setTagId((byte)(4));
				}
				else {
					t_con_tag = ((TElASN1SimpleTag)(t_con.getField(t_con.addField(false))));
					t_con_tag.setTagId((byte)(160));
				}
				FSignedData.getDataSource().clone(t_con_tag.getDataSource());
			}
			t_con.setUndefSize(FUseUndefSize);
		}
		if((getSignedData().getPreserveCachedElements()) && ((data = getSignedData().FEncodedCertificates) != null && data.length != 0)) {
			t_con_tag = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
			t_con_tag.setWriteHeader(false);
			t_con_tag.setContent(getSignedData().FEncodedCertificates);
		}
		else if(FSignedData.FCertStorage.getCount() > 0) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			saveCertificates(FSignedData.FCertStorage, t_con);
			t_con.setTagId((byte)(160));
		}
		if((getSignedData().getPreserveCachedElements()) && ((data = getSignedData().FEncodedCRLs) != null && data.length != 0)) {
			t_con_tag = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
			t_con_tag.setWriteHeader(false);
			t_con_tag.setContent(getSignedData().FEncodedCRLs);
		}
		else if(FSignedData.FCRLStorage.getCount() > 0 || FSignedData.FOCSPStorage.getCount() > 0) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			saveCRLs(FSignedData.FCRLStorage, FSignedData.FOCSPStorage, t_con);
			t_con.setTagId((byte)(161));
		}
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		saveSignerInfos(t_con, FSignedData.FSignerList);
	}

	public final void saveTimestampedData( TElASN1ConstrainedTag ms_seq ) {
		TElASN1SimpleTag t_sim = null;
		TElASN1ConstrainedTag t_con = null;
		TElASN1ConstrainedTag t_con_meta = null;
		TElASN1ConstrainedTag t_con_timestamps = null;
		TElASN1ConstrainedTag t_timestamp = null;
		byte[] content = null;
		t_con = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
		t_con.setTagId((byte)(48));
		t_con.setUndefSize(FUseUndefSize);
		t_sim = ((TElASN1SimpleTag)(t_con.getField(t_con.addField(false))));
		SBASN1Tree.asn1WriteInteger(t_sim, (int)(1));
		if((FTimestampedData.getDataURI() != null) && (FTimestampedData.getDataURI().length > 0)) {
			t_sim = ((TElASN1SimpleTag)(t_con.getField(t_con.addField(false))));
			t_sim.setTagId((byte)((byte)(22) & (byte)(255)));
			t_sim.setContent(FTimestampedData.getDataURI());
		}
		if(FTimestampedData.getMetaDataAvailable()) {
			t_con_meta = ((TElASN1ConstrainedTag)(t_con.getField(t_con.addField(true))));
			t_sim = ((TElASN1SimpleTag)(TaggedFields.addTaggedField(t_con_meta, (byte)(48), false)));
			SBASN1Tree.asn1WriteBoolean(t_sim, FTimestampedData.getHashProtected());
			if((FTimestampedData.getFileName() != null) && (FTimestampedData.getFileName().length > 0)) {
				t_sim = ((TElASN1SimpleTag)(t_con_meta.getField(t_con_meta.addField(false))));
				t_sim.setTagId((byte)(12));
				t_sim.setContent(FTimestampedData.getFileName());
			}
			if((FTimestampedData.getMediaType() != null) && (FTimestampedData.getMediaType().length > 0)) {
				t_sim = ((TElASN1SimpleTag)(t_con_meta.getField(t_con_meta.addField(false))));
				t_sim.setTagId((byte)((byte)(22) & (byte)(255)));
				t_sim.setContent(FTimestampedData.getMediaType());
			}
		}
		if(getTimestampedData().getDataSource() != null || ((content = getTimestampedData().getContent()) != null && content.length > 0)) {
			t_sim = ((TElASN1SimpleTag)(t_con.getField(t_con.addField(false))));
			t_sim.setTagId((byte)(4));
			if(getTimestampedData().getDataSource() != null) {
				getTimestampedData().getDataSource().clone(t_sim.getDataSource());
			}
			else {
				t_sim.setContent(SBBufferUtils.cloneArray(getTimestampedData().getContent()));
			}
		}
		t_con_timestamps = ((TElASN1ConstrainedTag)(t_con.getField(t_con.addField(true))));
		t_con_timestamps.setTagId((byte)((byte)(160) & (byte)(255)));
		int i = -1;
		final int lastTimestamp = getTimestampedData().getTimestampCount() - 1;
		if(lastTimestamp >= 0) {
			do {
				i++;
				t_timestamp = ((TElASN1ConstrainedTag)(t_con_timestamps.getField(t_con_timestamps.addField(true))));
				t_sim = ((TElASN1SimpleTag)(TaggedFields.addTaggedField(t_timestamp, (byte)(48), false)));
				t_sim.setWriteHeader(false);
				t_sim.setContent(getTimestampedData().getTimestamps(i).getEncodedTimestamp());
				if((getTimestampedData().getTimestamps(i).getEncodedCRL() != null) && (getTimestampedData().getTimestamps(i).getEncodedCRL().length > 0)) {
					t_sim = ((TElASN1SimpleTag)(t_timestamp.getField(t_timestamp.addField(false))));
					t_sim.setWriteHeader(false);
					t_sim.setContent(getTimestampedData().getTimestamps(i).getEncodedCRL());
				}
				if(!(lastTimestamp > i)) break;
			} while(true);
		}
	}

	public final boolean saveToBuffer(final byte[] buffer, TSBInteger bufferLength) {
		final int[] local_bufferLength = { bufferLength.value };
		final byte[][] local_buffer = new byte[1][];
		ArrayHelper.initElement(local_buffer, 0);
		local_buffer[0] = buffer;
		final boolean result = saveToBuffer(local_buffer, local_bufferLength);
		bufferLength.value = local_bufferLength[0];
		return result;
	}

	public final int loadFromStream(final TElStream stream, boolean base64Decode, int ADataSize) {
		int result = 0;
		int res;
		FMessage.clear();
		clear();
		FMessage.setMaxSimpleTagLength((int)(8192));
		if(!FMessage.loadFromStreamSingle(stream, base64Decode, ADataSize)) {
			FMessage.clear();
			res = ((int)(7681));
		}
		else {
			res = processMessage();
		}
		result = res;
		return result;
	}

	public final boolean saveToBuffer(final byte[][] buffer, final int[] bufferLength) {
		boolean result = false;
		FMessage.clear();
		FMessage.setTagId((byte)(48));
		FMessage.setUndefSize(FUseUndefSize);
		saveMessage(FMessage);
		final TElASN1CustomTag message = FMessage;
		final byte[][] local_buffer = new byte[1][];
		ArrayHelper.initElement(local_buffer, 0);
		local_buffer[0] = buffer[0];
		final int[] local_bufferLength = { bufferLength[0] };
		result = message.saveToBuffer(local_buffer, local_bufferLength);
		buffer[0] = local_buffer[0];
		bufferLength[0] = local_bufferLength[0];
		return result;
	}

	public static final void extractEnvelopedDataPrefixAndPostfix(final PKCS7ProcessSignedDataNestedVars nestedVars, TElASN1ConstrainedTag ms_seq, final byte[][] prefix, final byte[][] postfix, final byte[][] prefixDER ) {
		byte[] oid = new byte[0];
		byte[] lBuffer = new byte[0];
		postfix[0] = SBUtils.emptyArray();
		prefix[0] = SBUtils.emptyArray();
		prefixDER[0] = SBUtils.emptyArray();
		final int partCount = nestedVars.self.FSignedData.getContentPartCount();
		boolean indef = true;
		final int lastPart = partCount - 1;
		long length = 0L;
		if(lastPart >= 0) {
			int i = -1;
			do {
				i++;
				length += nestedVars.self.FSignedData.getContentPart(i).getSize();
			} while(lastPart > i);
		}
		final int count = ms_seq.getCount();
		int tag = 4;
		if(count != 1 || !ms_seq.getField(0).checkType((byte)(6), false)) {
			if((ms_seq.getCount() >= 2) && ms_seq.getField(0).checkType((byte)(6), false) && ms_seq.getField(1).checkType((byte)(160), true)) {
				boolean undefFound;
				if(!ms_seq.getUndefSize()) {
					prefix[0] = SBASN1Tree.asn1WriteTagAndLength(ms_seq.getTagId() & 0xff, ms_seq.getTagContentSize());
					undefFound = false;
				}
				else {
					prefix[0] = SBBufferUtils.sbConcatArrays((byte)(ms_seq.getTagId() & 0xff), SBBufferUtils.getByteArrayFromByte((byte)(128)));
					postfix[0] = SBUtils.bytesOfString("\0\0");
					undefFound = true;
				}
				TElASN1CustomTag t = ms_seq.getField(0);
				final byte[][] oidRef = new byte[1][];
				ArrayHelper.initElement(oidRef, 0);
				oidRef[0] = oid;
				final int[] sizeRef = { 0 };
				t.saveToBuffer(oidRef, sizeRef);
				final int size = sizeRef[0];
				final byte[] sized = (byte[])(ArrayHelper.resizeArray(oidRef[0], new byte[size], false, true));
				final byte[][] oidRef2 = new byte[1][];
				ArrayHelper.initElement(oidRef2, 0);
				oidRef2[0] = sized;
				final int[] sizeRef2 = { size };
				ms_seq.getField(0).saveToBuffer(oidRef2, sizeRef2);
				oid = (byte[])(ArrayHelper.resizeArray(oidRef2[0], new byte[sizeRef2[0]], false, true));
				lBuffer = SBBufferUtils.cloneArray(oid);
				prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], oid);
				if(!ms_seq.getField(1).getUndefSize()) {
					prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], SBASN1Tree.asn1WriteTagAndLength(ms_seq.getField(1).getTagId() & 0xff, ms_seq.getField(1).getTagContentSize()));
				}
				else {
					prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], SBBufferUtils.sbConcatArrays((byte)(ms_seq.getField(1).getTagId() & 0xff), SBBufferUtils.getByteArrayFromByte((byte)(128))));
					postfix[0] = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\0\0"), postfix[0]);
					undefFound = true;
				}
				t = ((TElASN1ConstrainedTag)(ms_seq.getField(1))).getField(0);
				tag = t.getTagId() & 0xff;
				if(!t.getUndefSize()) {
					if(!t.getIsConstrained()) {
						prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], SBASN1Tree.asn1WriteTagAndLength(t.getTagId() & 0xff, ((TElASN1SimpleTag)(t)).getDataSource().getSize()));
					}
					else if((t.getTagNum() & 0xff) == 4) {
						prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], SBASN1Tree.asn1WriteTagAndLength(t.getTagId() & 0xff, t.getTagContentSize()));
					}
					indef = undefFound;
				}
				else if(!t.getIsConstrained()) {
					prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], SBBufferUtils.sbConcatArrays((byte)(t.getTagId() & 0xff), SBBufferUtils.getByteArrayFromByte((byte)(128))));
					postfix[0] = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\0\0"), postfix[0]);
				}
			}
			else {
				indef = false;
			}
		}
		else {
			final byte[][] prefixRef = new byte[1][];
			ArrayHelper.initElement(prefixRef, 0);
			prefixRef[0] = prefix[0];
			final int[] sizeRef = { 0 };
			ms_seq.saveToBuffer(prefixRef, 0, sizeRef);
			prefix[0] = prefixRef[0];
			final int size = sizeRef[0];
			prefix[0] = (byte[])(ArrayHelper.resizeArray(prefix[0], new byte[size], false, true));
			final byte[][] prefixRef2 = new byte[1][];
			ArrayHelper.initElement(prefixRef2, 0);
			prefixRef2[0] = prefix[0];
			final int[] sizeRef2 = { size };
			ms_seq.saveToBuffer(prefixRef2, 0, sizeRef2);
			prefix[0] = prefixRef2[0];
			prefix[0] = (byte[])(ArrayHelper.resizeArray(prefix[0], new byte[sizeRef2[0]], false, true));
			indef = false;
		}
		if(!indef) {
			prefixDER[0] = SBBufferUtils.cloneArray(prefix[0]);
		}
		else {
			// rebuild the prefix with definite lengths taken from the total content size
			final byte[] contentHeader = SBASN1Tree.asn1WriteTagAndLength(tag, length);
			final byte[] innerContent = SBBufferUtils.sbConcatArrays(lBuffer, SBBufferUtils.sbConcatArrays(SBASN1Tree.asn1WriteTagAndLength(160, (contentHeader != null ? contentHeader.length : 0) + length), contentHeader));
			prefixDER[0] = SBBufferUtils.sbConcatArrays(SBASN1Tree.asn1WriteTagAndLength(48, length + (innerContent != null ? innerContent.length : 0)), innerContent);
		}
	}

	public TElPKCS7Message() {
		super();
		FEnvelopedData = new TElPKCS7EnvelopedData();
		FEnvelopedData.FOwner = this;
		FCompressedData = new TElPKCS7CompressedData();
		FCompressedData.FOwner = this;
		FSignedData = new TElPKCS7SignedData();
		FSignedData.FOwner = this;
		FDigestedData = new TElPKCS7DigestedData();
		FEncryptedData = new TElPKCS7EncryptedData();
		FEncryptedData.FOwner = this;
		FSignedAndEnvelopedData = new TElPKCS7SignedAndEnvelopedData();
		FSignedAndEnvelopedData.FOwner = this;
		FAuthenticatedData = new TElPKCS7AuthenticatedData();
		FTimestampedData = new TElPKCS7TimestampedData();
		FAuthEnvelopedData = new TElPKCS7AuthEnvelopedData();
		FAuthEnvelopedData.FOwner = this;
		FContentType = TSBPKCS7ContentType.ctData;
		FUseImplicitContent = false;
		FUseUndefSize = true;
		FNoOuterContentInfo = false;
		FAllowUnknownContentTypes = true;
		FCustomContentType = SBUtils.emptyArray();
	}

	
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		Object[] messageRef = { FMessage };
		SBUtils.freeAndNil(messageRef);
		FMessage = (TElASN1ConstrainedTag)(messageRef[0]);
		Object[] envelopedRef = { FEnvelopedData };
		SBUtils.freeAndNil(envelopedRef);
		FEnvelopedData = (TElPKCS7EnvelopedData)(envelopedRef[0]);
		Object[] compressedRef = { FCompressedData };
		SBUtils.freeAndNil(compressedRef);
		FCompressedData = (TElPKCS7CompressedData)(compressedRef[0]);
		Object[] signedRef = { FSignedData };
		SBUtils.freeAndNil(signedRef);
		FSignedData = (TElPKCS7SignedData)(signedRef[0]);
		Object[] digestedRef = { FDigestedData };
		SBUtils.freeAndNil(digestedRef);
		FDigestedData = (TElPKCS7DigestedData)(digestedRef[0]);
		Object[] encryptedRef = { FEncryptedData };
		SBUtils.freeAndNil(encryptedRef);
		FEncryptedData = (TElPKCS7EncryptedData)(encryptedRef[0]);
		Object[] signedEnvelopedRef = { FSignedAndEnvelopedData };
		SBUtils.freeAndNil(signedEnvelopedRef);
		FSignedAndEnvelopedData = (TElPKCS7SignedAndEnvelopedData)(signedEnvelopedRef[0]);
		Object[] authenticatedRef = { FAuthenticatedData };
		SBUtils.freeAndNil(authenticatedRef);
		FAuthenticatedData = (TElPKCS7AuthenticatedData)(authenticatedRef[0]);
		Object[] timestampedRef = { FTimestampedData };
		SBUtils.freeAndNil(timestampedRef);
		FTimestampedData = (TElPKCS7TimestampedData)(timestampedRef[0]);
		Object[] authEnvelopedRef = { FAuthEnvelopedData };
		SBUtils.freeAndNil(authEnvelopedRef);
		FAuthEnvelopedData = (TElPKCS7AuthEnvelopedData)(authEnvelopedRef[0]);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initElement(dataRef, 0);
		dataRef[0] = FData;
		byte[][] customTypeRef = new byte[1][];
		ArrayHelper.initElement(customTypeRef, 0);
		customTypeRef[0] = FCustomContentType;
		SBUtils.releaseArrays(dataRef, customTypeRef);
		FData = dataRef[0];
		FCustomContentType = customTypeRef[0];
		super.Destroy();
	}

	public final void clear() {
		FData = new byte[0];
		FCustomContentType = SBUtils.emptyArray();
	}

	public boolean getAllowUnknownContentTypes() {
		return FAllowUnknownContentTypes;
	}

	public TElPKCS7AuthEnvelopedData getAuthEnvelopedData() {
		return FAuthEnvelopedData;
	}

	public TElPKCS7AuthenticatedData getAuthenticatedData() {
		return FAuthenticatedData;
	}

	public TElPKCS7CompressedData getCompressedData() {
		return FCompressedData;
	}

	public TSBPKCS7ContentType getContentType() {
		final TSBPKCS7ContentType result = TSBPKCS7ContentType.ctData;
		return FContentType;
	}

	public byte[] getCustomContentType() {
		return FCustomContentType;
	}

	public byte[] getData() {
		return FData;
	}

	public TElPKCS7DigestedData getDigestedData() {
		return FDigestedData;
	}

	public TElPKCS7EncryptedData getEncryptedData() {
		return FEncryptedData;
	}

	public TElPKCS7EnvelopedData getEnvelopedData() {
		return FEnvelopedData;
	}

	public boolean getNoOuterContentInfo() {
		return FNoOuterContentInfo;
	}

	public TElPKCS7SignedAndEnvelopedData getSignedAndEnvelopedData() {
		return FSignedAndEnvelopedData;
	}

	public TElPKCS7SignedData getSignedData() {
		return FSignedData;
	}

	public TElPKCS7TimestampedData getTimestampedData() {
		return FTimestampedData;
	}

	public boolean getUseImplicitContent() {
		return FUseImplicitContent;
	}

	public boolean getUseUndefSize() {
		return FUseUndefSize;
	}

	public final int loadFromBuffer(final byte[] buffer) {
		try {
			byte[] decodedBuffer = new byte[0];
			int decodedBufferLen = 0;
			int res = 0;
			FMessage.clear();
			clear();
			try {
				final int bufferLength = buffer != null ? buffer.length : 0;
				if(SBPEM.isBase64UnicodeSequence(buffer, 0, bufferLength)) {
					decodedBuffer = (byte[])(ArrayHelper.resizeArray(decodedBuffer, new byte[bufferLength], false, true));
					final byte[][] decodedRef = new byte[1][];
					ArrayHelper.initElement(decodedRef, 0);
					decodedRef[0] = decodedBuffer;
					final int[] decodedLenRef = { bufferLength };
					SBEncoding.base64UnicodeDecode(buffer, decodedRef, decodedLenRef);
					decodedBuffer = decodedRef[0];
					decodedBufferLen = decodedLenRef[0];
				}
				else if(SBPEM.isBase64Sequence(buffer, 0, bufferLength)) {
					decodedBuffer = (byte[])(ArrayHelper.resizeArray(decodedBuffer, new byte[bufferLength], false, true));
					final byte[][] decodedRef = new byte[1][];
					ArrayHelper.initElement(decodedRef, 0);
					decodedRef[0] = decodedBuffer;
					final int[] decodedLenRef = { bufferLength };
					SBEncoding.base64Decode(buffer, decodedRef, decodedLenRef);
					decodedBuffer = decodedRef[0];
					decodedBufferLen = decodedLenRef[0];
				}
				else {
					decodedBuffer = SBBufferUtils.cloneArray(buffer);
					decodedBufferLen = bufferLength;
				}
				res = ((int)(7715));
				try {
					if(FMessage.loadFromBufferSingle(decodedBuffer, 0, decodedBufferLen) != -1) {
						res = ((int)(0));
					}
					else {
						res = ((int)(7681));
					}
				}
				catch(EElASN1RestrictionViolationError restrictionError) {
				}
				catch(Exception e) {
					if(SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
					res = ((int)(7681));
				}
				if(res == ((int)(0))) {
					res = processMessage();
				}
				else {
					FMessage.clear();
				}
				return res;
			}
			finally {
				final byte[][] decodedRef = new byte[1][];
				ArrayHelper.initElement(decodedRef, 0);
				decodedRef[0] = decodedBuffer;
				SBUtils.releaseArray(decodedRef);
			}
		}
		catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public int processAuthEnvelopedData( TElASN1CustomTag ms_seq ) {
		if(ms_seq.getIsConstrained() && (ms_seq.getTagId() & 0xff) == 48) {
			final TElASN1ConstrainedTag seq = ((TElASN1ConstrainedTag)(ms_seq));
			if(seq.getCount() > 0 && !seq.getField(0).getIsConstrained()) {
				if((seq.getField(0).getTagId() & 0xff) == 2) {
					if(!SBBufferUtils.compareContent(((TElASN1SimpleTag)(seq.getField(0))).getContent(), SBBufferUtils.getByteArrayFromByte((byte)(0)))) {
						return ((int)(7717));
					}
					if(seq.getCount() > 1) {
						int result;
						int indefFields = 2;
						if(!seq.getField(1).checkType((byte)(160), true)) {
							indefFields = 1;
						}
						else {
							result = processOriginatorInfo(seq.getField(1), FAuthEnvelopedData.FOriginatorCertificates, FAuthEnvelopedData.FOriginatorCRLs);
							if(result != 0) {
								return result;
							}
						}
						if(seq.getCount() <= indefFields) {
							return ((int)(7716));
						}
						result = processRecipientInfos(seq.getField(indefFields), FAuthEnvelopedData.FRecipientList);
						if(result == 0) {
							final int contentIndex = indefFields + 1;
							if((seq.getCount() <= contentIndex) || !seq.getField(contentIndex).getIsConstrained()) {
								return ((int)(7716));
							}
							result = processEncryptedContentInfo(((TElASN1ConstrainedTag)(seq.getField(contentIndex))), FAuthEnvelopedData.FAuthEncryptedContent);
							if(result == 0) {
								int macIndex = indefFields + 2;
								if(seq.getCount() <= macIndex) {
									return ((int)(7716));
								}
								if(((seq.getField(macIndex).getTagId() & 0xff) == 161) && seq.getField(macIndex).getIsConstrained()) {
									result = SBPKCS7Utils.processAttributes(seq.getField(macIndex), FAuthEnvelopedData.FAuthenticatedAttributes);
									if(result != 0) {
										return result;
									}
									macIndex = indefFields + 3;
								}
								if((seq.getCount() <= macIndex) || ((seq.getField(macIndex).getTagId() & 0xff) != 4) || seq.getField(macIndex).getIsConstrained()) {
									return ((int)(7716));
								}
								FAuthEnvelopedData.FMac = ((TElASN1SimpleTag)(seq.getField(macIndex))).getContent();
								final int unauthIndex = macIndex + 1;
								if(seq.getCount() > unauthIndex) {
									if(!seq.getField(unauthIndex).getIsConstrained() || ((seq.getField(unauthIndex).getTagId() & 0xff) != 162)) {
										return ((int)(7716));
									}
									return SBPKCS7Utils.processAttributes(seq.getField(unauthIndex), FAuthEnvelopedData.FUnauthenticatedAttributes);
								}
							}
						}
						return result;
					}
				}
			}
		}
		return ((int)(7716));
	}

	public int processAuthenticatedData( TElASN1CustomTag ms_seq ) {
		if(ms_seq.getIsConstrained() && (ms_seq.getTagId() & 0xff) == 48) {
			final TElASN1ConstrainedTag seq = ((TElASN1ConstrainedTag)(ms_seq));
			if(seq.getCount() > 0 && !seq.getField(0).getIsConstrained() && ((seq.getField(0).getTagId() & 0xff) == 2)) {
				if(!SBBufferUtils.compareContent(((TElASN1SimpleTag)(seq.getField(0))).getContent(), SBBufferUtils.getByteArrayFromByte((byte)(0)))) {
					return ((int)(7709));
				}
				if(seq.getCount() > 1) {
					int result;
					int indefFields;
					if(!seq.getField(1).checkType((byte)(160), true)) {
						indefFields = 1;
					}
					else {
						result = processOriginatorInfo(seq.getField(1), FAuthenticatedData.FOriginatorCertificates, FAuthenticatedData.FOriginatorCRLs);
						if(result != 0) {
							return result;
						}
						indefFields = 2;
					}
					if(seq.getCount() > indefFields) {
						result = processRecipientInfos(seq.getField(indefFields), FAuthenticatedData.FRecipientList);
						if(result == 0) {
							final int macAlgIndex = indefFields + 1;
							if(seq.getCount() <= macAlgIndex) {
								return ((int)(7708));
							}
							final byte[][] macAlgRef = new byte[1][];
							ArrayHelper.initElement(macAlgRef, 0);
							macAlgRef[0] = FAuthenticatedData.FMacAlgorithm;
							final byte[][] macParamsRef = new byte[1][];
							ArrayHelper.initElement(macParamsRef, 0);
							macParamsRef[0] = FAuthenticatedData.FMacAlgorithmParams;
							result = SBPKCS7Utils.processAlgorithmIdentifier(seq.getField(macAlgIndex), macAlgRef, macParamsRef, false);
							FAuthenticatedData.FMacAlgorithm = macAlgRef[0];
							FAuthenticatedData.FMacAlgorithmParams = macParamsRef[0];
							if(result == 0) {
								int contentIndex = indefFields + 2;
								if(seq.getCount() <= contentIndex) {
									return ((int)(7708));
								}
								if((seq.getField(contentIndex).getTagId() & 0xff) == 161) {
									final byte[][] digestAlgRef = new byte[1][];
									ArrayHelper.initElement(digestAlgRef, 0);
									digestAlgRef[0] = FAuthenticatedData.FDigestAlgorithm;
									final byte[][] digestParamsRef = new byte[1][];
									ArrayHelper.initElement(digestParamsRef, 0);
									digestParamsRef[0] = FAuthenticatedData.FDigestAlgorithmParams;
									result = SBPKCS7Utils.processAlgorithmIdentifier(seq.getField(contentIndex), digestAlgRef, digestParamsRef, true);
									FAuthenticatedData.FDigestAlgorithm = digestAlgRef[0];
									FAuthenticatedData.FDigestAlgorithmParams = digestParamsRef[0];
									if(result != 0) {
										return result;
									}
									contentIndex = indefFields + 3;
								}
								if((seq.getCount() <= contentIndex) || !seq.getField(contentIndex).getIsConstrained()) {
									return ((int)(7708));
								}
								FAuthenticatedData.clearContentParts();
								final byte[][] contentTypeRef = new byte[1][];
								ArrayHelper.initElement(contentTypeRef, 0);
								contentTypeRef[0] = FAuthenticatedData.FContentType;
								final boolean processed = SBPKCS7.processContentInfo(((TElASN1ConstrainedTag)(seq.getField(contentIndex))), FAuthenticatedData, FMessage.getReadOnly(), contentTypeRef);
								FAuthenticatedData.FContentType = contentTypeRef[0];
								if(!processed) {
									return ((int)(7708));
								}
								int macIndex = contentIndex + 1;
								if(seq.getCount() <= macIndex) {
									return ((int)(7708));
								}
								if(((seq.getField(macIndex).getTagId() & 0xff) == 162) && seq.getField(macIndex).getIsConstrained()) {
									result = SBPKCS7Utils.processAttributes(seq.getField(macIndex), FAuthenticatedData.FAuthenticatedAttributes);
									if(result != 0) {
										return result;
									}
									macIndex = contentIndex + 2;
								}
								if((seq.getCount() <= macIndex) || ((seq.getField(macIndex).getTagId() & 0xff) != 4) || seq.getField(macIndex).getIsConstrained()) {
									return ((int)(7708));
								}
								FAuthenticatedData.FMac = ((TElASN1SimpleTag)(seq.getField(macIndex))).getContent();
								final int unauthIndex = macIndex + 1;
								if(seq.getCount() > unauthIndex) {
									if(!seq.getField(unauthIndex).getIsConstrained() || ((seq.getField(unauthIndex).getTagId() & 0xff) != 163)) {
										return ((int)(7708));
									}
									return SBPKCS7Utils.processAttributes(seq.getField(unauthIndex), FAuthenticatedData.FUnauthenticatedAttributes);
								}
							}
						}
						return result;
					}
				}
			}
		}
		return ((int)(7708));
	}

	public final void processCRLs(final TElASN1ConstrainedTag ms_seq, final TElCustomCRLStorage crl_storage, TElOCSPResponseStorage ocsp_storage ) {
		try {
			byte[] buffer = new byte[0];
			crl_storage.clear();
			TElCertificateRevocationList crl = new TElCertificateRevocationList(null);
			try {
				int i = -1;
				final int lastField = ms_seq.getCount() - 1;
				if(lastField >= 0) {
					do {
						i++;
						if(ms_seq.getField(i).checkType((byte)(48), true)) {
							try {
								buffer = (byte[])(ArrayHelper.resizeArray(buffer, new byte[0], false, true));
								final byte[][] bufferRef = new byte[1][];
								ArrayHelper.initElement(bufferRef, 0);
								bufferRef[0] = buffer;
								final int[] sizeRef = { 0 };
								ms_seq.getField(i).saveToBuffer(bufferRef, sizeRef);
								buffer = bufferRef[0];
								final int size = sizeRef[0];
								buffer = (byte[])(ArrayHelper.resizeArray(buffer, new byte[size], false, true));
								final byte[][] bufferRef2 = new byte[1][];
								ArrayHelper.initElement(bufferRef2, 0);
								bufferRef2[0] = buffer;
								final int[] sizeRef2 = { size };
								ms_seq.getField(i).saveToBuffer(bufferRef2, sizeRef2);
								buffer = bufferRef2[0];
								crl.loadFromBuffer(buffer, 0, sizeRef2[0]);
								crl_storage.add(crl);
							}
							catch(Exception e) {
								if(SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
							}
						}
						else if(ms_seq.getField(i).checkType((byte)(161), true)) {
							final TElASN1ConstrainedTag t_resp = ((TElASN1ConstrainedTag)(ms_seq.getField(i)));
							if((t_resp.getCount() == 2) && t_resp.getField(0).checkType((byte)(6), false) && SBBufferUtils.compareContent(((TElASN1SimpleTag)(t_resp.getField(0))).getContent(), SBOCSPCommon.SB_OID_OCSP_RESPONSE) && ocsp_storage != null) {
								final byte[][] bufferRef = new byte[1][];
								ArrayHelper.initElement(bufferRef, 0);
								bufferRef[0] = buffer;
								final int[] sizeRef = { 0 };
								t_resp.getField(1).saveToBuffer(bufferRef, sizeRef);
								final int size = sizeRef[0];
								final byte[] sized = (byte[])(ArrayHelper.resizeArray(bufferRef[0], new byte[size], false, true));
								final byte[][] bufferRef2 = new byte[1][];
								ArrayHelper.initElement(bufferRef2, 0);
								bufferRef2[0] = sized;
								final int[] sizeRef2 = { size };
								t_resp.getField(1).saveToBuffer(bufferRef2, sizeRef2);
								final int responseSize = sizeRef2[0];
								buffer = (byte[])(ArrayHelper.resizeArray(bufferRef2[0], new byte[responseSize], false, true));
								final TElOCSPResponse response = new TElOCSPResponse();
								try {
									response.load(buffer, 0, responseSize);
									ocsp_storage.add(response);
								}
								finally {
									SBUtils.freeAndNil(new Object[]{ response });
								}
							}
							else if((t_resp.getCount() == 2) && t_resp.getField(0).checkType((byte)(6), false) && SBBufferUtils.compareContent(((TElASN1SimpleTag)(t_resp.getField(0))).getContent(), SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE) && ocsp_storage != null) {
								final byte[][] bufferRef = new byte[1][];
								ArrayHelper.initElement(bufferRef, 0);
								bufferRef[0] = buffer;
								final int[] sizeRef = { 0 };
								t_resp.getField(1).saveToBuffer(bufferRef, sizeRef);
								final int size = sizeRef[0];
								final byte[] sized = (byte[])(ArrayHelper.resizeArray(bufferRef[0], new byte[size], false, true));
								final byte[][] bufferRef2 = new byte[1][];
								ArrayHelper.initElement(bufferRef2, 0);
								bufferRef2[0] = sized;
								final int[] sizeRef2 = { size };
								t_resp.getField(1).saveToBuffer(bufferRef2, sizeRef2);
								final int responseSize = sizeRef2[0];
								buffer = (byte[])(ArrayHelper.resizeArray(bufferRef2[0], new byte[responseSize], false, true));
								final TElOCSPResponse response = new TElOCSPResponse();
								try {
									response.load(buffer, 0, responseSize);
									ocsp_storage.add(response);
								}
								finally {
									SBUtils.freeAndNil(new Object[]{ response });
								}
							}
						}
					} while(lastField > i);
				}
			}
			finally {
				SBUtils.freeAndNil(new Object[]{ crl });
			}
		}
		catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public final void processCertificates(final TElASN1ConstrainedTag ms_seq, final TElCustomCertStorage CertStorage) {
		int i = 0;
		byte[] buffer = new byte[0];
		while(CertStorage.getCount() > 0) {
			CertStorage.remove(0);
		}
		TElX509Certificate cert = new TElX509Certificate(null);
		i = -1;
		final int lastField = ms_seq.getCount() - 1;
		if(lastField >= 0) {
			do {
				i++;
				try {
					buffer = (byte[])(ArrayHelper.resizeArray(buffer, new byte[0], false, true));
					final byte[][] bufferRef = new byte[1][];
					ArrayHelper.initElement(bufferRef, 0);
					bufferRef[0] = buffer;
					final int[] sizeRef = { 0 };
					ms_seq.getField(i).saveToBuffer(bufferRef, sizeRef);
					buffer = bufferRef[0];
					final int size = sizeRef[0];
					buffer = (byte[])(ArrayHelper.resizeArray(buffer, new byte[size], false, true));
					final byte[][] bufferRef2 = new byte[1][];
					ArrayHelper.initElement(bufferRef2, 0);
					bufferRef2[0] = buffer;
					final int[] sizeRef2 = { size };
					ms_seq.getField(i).saveToBuffer(bufferRef2, sizeRef2);
					buffer = bufferRef2[0];
					cert.loadFromBuffer(buffer);
					CertStorage.add(cert, true);
				}
				catch(Exception e) {
					if(SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
				}
				if(!(lastField > i)) break;
			} while(true);
		}
		SBUtils.freeAndNil(new Object[]{ cert });
	}

	public int processCompressedData( TElASN1CustomTag ms_seq ) {
		if(ms_seq.checkType((byte)(48), true)) {
			final TElASN1ConstrainedTag seq = ((TElASN1ConstrainedTag)(ms_seq));
			if(seq.getCount() == 3) {
				if(seq.getField(0).checkType((byte)(2), false) && SBBufferUtils.compareContent(((TElASN1SimpleTag)(seq.getField(0))).getContent(), SBBufferUtils.getByteArrayFromByte((byte)(0)))) {
					FCompressedData.FVersion = 0;
					if(seq.getField(1).checkType((byte)(48), true) && seq.getField(2).checkType((byte)(48), true)) {
						final TElASN1ConstrainedTag algo_id = ((TElASN1ConstrainedTag)(seq.getField(1)));
						if(algo_id.getField(0).checkType((byte)(6), false) && SBBufferUtils.compareContent(((TElASN1SimpleTag)(algo_id.getField(0))).getContent(), SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB)) {
							final TElASN1ConstrainedTag content_info = ((TElASN1ConstrainedTag)(seq.getField(2)));
							if((content_info.getCount() >= 2) && content_info.getField(0).checkType((byte)(6), false) && content_info.getField(1).checkType((byte)(160), true)) {
								FCompressedData.setContentType(((TElASN1SimpleTag)(content_info.getField(0))).getContent());
								if(!content_info.getField(1).getIsConstrained()) {
									FCompressedData.addContentPart(((TElASN1SimpleTag)(content_info.getField(1))).getDataSource());
									return 0;
								}
								final TElASN1ConstrainedTag content = ((TElASN1ConstrainedTag)(content_info.getField(1)));
								int i = -1;
								final int lastPart = content.getCount() - 1;
								if(lastPart >= 0) {
									do {
										i++;
										if(content.getField(i).checkType((byte)(36), true)) {
											final TElASN1ConstrainedTag sequence = ((TElASN1ConstrainedTag)(content.getField(i)));
											int j = -1;
											final int lastChunk = sequence.getCount() - 1;
											if(lastChunk >= 0) {
												do {
													j++;
													if(!sequence.getField(j).checkType((byte)(4), false)) {
														return ((int)(7711));
													}
													FCompressedData.addContentPart(((TElASN1SimpleTag)(sequence.getField(j))).getDataSource());
												} while(lastChunk > j);
											}
										}
										else {
											if(!content.getField(i).checkType((byte)(4), false)) {
												return ((int)(7711));
											}
											FCompressedData.addContentPart(((TElASN1SimpleTag)(content.getField(i))).getDataSource());
										}
									} while(lastPart > i);
								}
								return 0;
							}
						}
					}
				}
			}
		}
		return ((int)(7710));
	}

	public int processData( TElASN1CustomTag ms_seq ) {
		int result = 0;
		if(ms_seq != null) {
			if(((ms_seq.getTagNum() & 0xff) == 4)) {
				if(!ms_seq.getIsConstrained()) {
					FData = ((TElASN1SimpleTag)(ms_seq)).getContent();
				}
				else {
					final TElASN1ConstrainedTag t_con = ((TElASN1ConstrainedTag)(ms_seq));
					final byte[][] dataRef = new byte[1][];
					ArrayHelper.initElement(dataRef, 0);
					dataRef[0] = FData;
					final int[] sizeRef = { 0 };
					t_con.saveContentToBuffer(dataRef, sizeRef);
					FData = dataRef[0];
					final int size = sizeRef[0];
					FData = (byte[])(ArrayHelper.resizeArray(FData, new byte[size], false, true));
					final byte[][] dataRef2 = new byte[1][];
					ArrayHelper.initElement(dataRef2, 0);
					dataRef2[0] = FData;
					final int[] sizeRef2 = { size };
					t_con.saveContentToBuffer(dataRef2, sizeRef2);
					FData = dataRef2[0];
					FData = (byte[])(ArrayHelper.resizeArray(FData, new byte[sizeRef2[0]], false, true));
				}
			}
			else {
				result = ((int)(7685));
			}
		}
		else {
			FData = new byte[0];
		}
		return result;
	}

	public int processDigestData( TElASN1CustomTag ms_seq ) {
		byte[] contentType = new byte[0];
		byte[] lBuffer = new byte[0];
		if(ms_seq.getIsConstrained() && (ms_seq.getTagId() & 0xff) == 48) {
			final TElASN1ConstrainedTag seq = ((TElASN1ConstrainedTag)(ms_seq));
			if(seq.getCount() == 4 && ((seq.getField(0).getTagId() & 0xff) == 2) && !seq.getField(0).getIsConstrained()) {
				if(!SBBufferUtils.compareContent(((TElASN1SimpleTag)(seq.getField(0))).getContent(), SBBufferUtils.getByteArrayFromByte((byte)(0)))) {
					return ((int)(7703));
				}
				final byte[][] digestAlgRef = new byte[1][];
				ArrayHelper.initElement(digestAlgRef, 0);
				digestAlgRef[0] = FDigestedData.FDigestAlgorithm;
				final byte[][] digestParamsRef = new byte[1][];
				ArrayHelper.initElement(digestParamsRef, 0);
				digestParamsRef[0] = FDigestedData.FDigestAlgorithmParams;
				SBPKCS7Utils.processAlgorithmIdentifier(seq.getField(1), digestAlgRef, digestParamsRef, false);
				FDigestedData.FDigestAlgorithm = digestAlgRef[0];
				FDigestedData.FDigestAlgorithmParams = digestParamsRef[0];
				if(seq.getField(2).getIsConstrained()) {
					lBuffer = (byte[])(ArrayHelper.resizeArray(lBuffer, new byte[0], false, true));
					final byte[][] bufferRef = new byte[1][];
					ArrayHelper.initElement(bufferRef, 0);
					bufferRef[0] = lBuffer;
					final int[] sizeRef = { 0 };
					final byte[][] contentTypeRef = new byte[1][];
					ArrayHelper.initElement(contentTypeRef, 0);
					contentTypeRef[0] = contentType;
					SBPKCS7.processContentInfo(((TElASN1ConstrainedTag)(seq.getField(2))), bufferRef, sizeRef, contentTypeRef);
					final int size = sizeRef[0];
					contentType = contentTypeRef[0];
					lBuffer = (byte[])(ArrayHelper.resizeArray(bufferRef[0], new byte[size], false, true));
					final byte[][] bufferRef2 = new byte[1][];
					ArrayHelper.initElement(bufferRef2, 0);
					bufferRef2[0] = lBuffer;
					final int[] sizeRef2 = { size };
					final byte[][] contentTypeRef2 = new byte[1][];
					ArrayHelper.initElement(contentTypeRef2, 0);
					contentTypeRef2[0] = contentType;
					SBPKCS7.processContentInfo(((TElASN1ConstrainedTag)(seq.getField(2))), bufferRef2, sizeRef2, contentTypeRef2);
					FDigestedData.FContent = (byte[])(ArrayHelper.resizeArray(bufferRef2[0], new byte[sizeRef2[0]], false, true));
					if(!seq.getField(3).getIsConstrained() && (seq.getField(3).getTagId() & 0xff) == 4) {
						FDigestedData.FDigest = ((TElASN1SimpleTag)(seq.getField(3))).getContent();
						return 0;
					}
				}
			}
		}
		return ((int)(7702));
	}

	public final int processEncryptedContentInfo( TElASN1ConstrainedTag ms_seq, TElPKCS7EncryptedContent enc_cont_info ) {
		if(ms_seq.getIsConstrained() && (ms_seq.getTagId() & 0xff) == 48 && ms_seq.getCount() >= 3) {
			if(!ms_seq.getField(0).getIsConstrained() && ((ms_seq.getField(0).getTagId() & 0xff) == 6)) {
				enc_cont_info.FContentType = ((TElASN1SimpleTag)(ms_seq.getField(0))).getContent();
				final byte[][] algRef = new byte[1][];
				ArrayHelper.initElement(algRef, 0);
				algRef[0] = enc_cont_info.FContentEncryptionAlgorithm;
				final byte[][] paramsRef = new byte[1][];
				ArrayHelper.initElement(paramsRef, 0);
				paramsRef[0] = enc_cont_info.FContentEncryptionAlgorithmParams;
				final int result = SBPKCS7Utils.processAlgorithmIdentifier(ms_seq.getField(1), algRef, paramsRef, false);
				enc_cont_info.FContentEncryptionAlgorithm = algRef[0];
				enc_cont_info.FContentEncryptionAlgorithmParams = paramsRef[0];
				if(result != 0) {
					return result;
				}
				enc_cont_info.clearContentParts();
				final TElASN1CustomTag t_content = ms_seq.getField(2);
				if((t_content.getIsConstrained() && (t_content.getTagId() & 0xff) == 160) || (!t_content.getIsConstrained() && (t_content.getTagId() & 0xff) == 128)) {
					if(!t_content.getIsConstrained()) {
						enc_cont_info.addContentPart(((TElASN1SimpleTag)(t_content)).getDataSource());
						return 0;
					}
					final TElASN1ConstrainedTag t_c = ((TElASN1ConstrainedTag)(t_content));
					int i = -1;
					final int lastPart = t_c.getCount() - 1;
					if(lastPart >= 0) {
						do {
							i++;
							if(t_c.getField(i).getIsConstrained() || ((t_c.getField(i).getTagId() & 0xff) != 4)) {
								return ((int)(7688));
							}
							enc_cont_info.addContentPart(((TElASN1SimpleTag)(t_c.getField(i))).getDataSource());
						} while(lastPart > i);
					}
					return 0;
				}
			}
		}
		return ((int)(7688));
	}

	public int processEncryptedData( TElASN1CustomTag ms_seq ) {
		int result = 0;
		result = ((int)(7704));
		if((ms_seq.getIsConstrained() && (ms_seq.getTagId() & 0xff) == 48) && (((TElASN1ConstrainedTag)(ms_seq)).getCount() == 2) && (!((TElASN1ConstrainedTag)(ms_seq)).getField(0).getIsConstrained() && (((TElASN1ConstrainedTag)(ms_seq)).getField(0).getTagId() & 0xff) == 2)) {
			final TElASN1ConstrainedTag seq = ((TElASN1ConstrainedTag)(ms_seq));
			if(!SBBufferUtils.compareContent(((TElASN1SimpleTag)(seq.getField(0))).getContent(), SBBufferUtils.getByteArrayFromByte((byte)(0)))) {
				result = ((int)(7705));
			}
			else if(seq.getField(1).getIsConstrained()) {
				result = processEncryptedContentInfo(((TElASN1ConstrainedTag)(seq.getField(1))), FEncryptedData.FEncryptedContent);
			}
		}
		return result;
	}

	public int processEnvelopedData( TElASN1CustomTag ms_seq ) {
		int result = 0;
		int indefFields = 0;
		TElASN1SimpleTag t_sim = null;
		if(ms_seq.getIsConstrained() && (ms_seq.getTagId() & 0xff) == 48) {
			final TElASN1ConstrainedTag seq = ((TElASN1ConstrainedTag)(ms_seq));
			if(seq.getCount() >= 3) {
				if(!seq.getField(0).getIsConstrained() && ((seq.getField(0).getTagId() & 0xff) == 2)) {
					t_sim = ((TElASN1SimpleTag)(seq.getField(0)));
					final byte[] version = t_sim.getContent();
					final byte[] versionForLength = t_sim.getContent();
					if((version[(versionForLength != null ? versionForLength.length : 0) - 1] & 0xff) != 0) {
						final byte[] version2 = t_sim.getContent();
						final byte[] version2ForLength = t_sim.getContent();
						if((version2[(version2ForLength != null ? version2ForLength.length : 0) - 1] & 0xff) != 2) {
							return ((int)(7687));
						}
					}
					if(!seq.getField(1).checkType((byte)(160), true)) {
						indefFields = 1;
					}
					else {
						result = processOriginatorInfo(seq.getField(1), FEnvelopedData.FOriginatorCertificates, FEnvelopedData.FOriginatorCRLs);
						if(result != 0) {
							return result;
						}
						indefFields = 2;
					}
					result = processRecipientInfos(((TElASN1ConstrainedTag)(seq.getField(indefFields))), FEnvelopedData.FRecipientList);
					if(result != 0) {
						return result;
					}
					final int contentIndex = indefFields + 1;
					if(seq.getCount() > contentIndex && seq.getField(contentIndex).getIsConstrained() && ((seq.getField(contentIndex).getTagId() & 0xff) == 48)) {
						result = processEncryptedContentInfo(((TElASN1ConstrainedTag)(seq.getField(contentIndex))), FEnvelopedData.getEncryptedContent());
						final int attrIndex = indefFields + 2;
						if(seq.getCount() <= attrIndex) {
							return result;
						}
						if(seq.getField(attrIndex).checkType((byte)(161), true)) {
							return SBPKCS7Utils.processAttributes(seq.getField(attrIndex), FEnvelopedData.FUnprotectedAttributes);
						}
					}
				}
			}
		}
		return ((int)(7686));
	}

	public final int processMessage() {
		int result = 0;
		TElASN1CustomTag ms_seq = null;
		TElASN1CustomTag oid_seq = null;
		byte[] oid_data = SBUtils.emptyArray();
		if(FMessage.getCount() >= 1) {
			if(!FNoOuterContentInfo) {
				final TElASN1CustomTag t_outer = FMessage.getField(0);
				if(!t_outer.checkType((byte)(48), true)) {
					return ((int)(7683));
				}
				final TElASN1ConstrainedTag t_info = ((TElASN1ConstrainedTag)(t_outer));
				if(t_info.getCount() < 1) {
					return ((int)(7683));
				}
				oid_seq = t_info.getField(0);
				if(oid_seq.getIsConstrained() || ((oid_seq.getTagId() & 0xff) != 6)) {
					return ((int)(7683));
				}
				if(t_info.getCount() >= 2) {
					final TElASN1CustomTag t_explicit = t_info.getField(1);
					if(!t_explicit.getIsConstrained()) {
						return ((int)(7683));
					}
					if(((TElASN1ConstrainedTag)(t_explicit)).getCount() < 1) {
						return ((int)(7683));
					}
					ms_seq = ((TElASN1ConstrainedTag)(t_explicit)).getField(0);
				}
			}
			else {
				ms_seq = FMessage.getField(0);
			}
			if(oid_seq == null) {
				oid_data = SBUtils.emptyArray();
			}
			else {
				oid_data = ((TElASN1SimpleTag)(oid_seq)).getContent();
			}
			// without an outer ContentInfo the content type set by the caller decides
			if((oid_seq != null && SBBufferUtils.compareContent(oid_data, SBPKCS7.SB_OID_PKCS7_DATA)) || ((oid_seq == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctData.fpcOrdinal()))) {
				FContentType = TSBPKCS7ContentType.ctData;
				result = processData(ms_seq);
			}
			else if((oid_seq != null && SBBufferUtils.compareContent(oid_data, SBPKCS7.SB_OID_PKCS7_SIGNED_DATA)) || ((oid_seq == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctSignedData.fpcOrdinal()))) {
				FContentType = TSBPKCS7ContentType.ctSignedData;
				result = processSignedData(ms_seq);
			}
			else if((oid_seq != null && SBBufferUtils.compareContent(oid_data, SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA)) || ((oid_seq == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctEnvelopedData.fpcOrdinal()))) {
				FContentType = TSBPKCS7ContentType.ctEnvelopedData;
				result = processEnvelopedData(ms_seq);
			}
			else if((oid_seq != null && SBBufferUtils.compareContent(oid_data, SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA)) || ((oid_seq == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctCompressedData.fpcOrdinal()))) {
				FContentType = TSBPKCS7ContentType.ctCompressedData;
				result = processCompressedData(ms_seq);
			}
			else if((oid_seq != null && SBBufferUtils.compareContent(oid_data, SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA)) || ((oid_seq == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctSignedAndEnvelopedData.fpcOrdinal()))) {
				FContentType = TSBPKCS7ContentType.ctSignedAndEnvelopedData;
				result = processSignedEnvelopedData(ms_seq);
			}
			else if((oid_seq != null && SBBufferUtils.compareContent(oid_data, SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA)) || ((oid_seq == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctDigestedData.fpcOrdinal()))) {
				FContentType = TSBPKCS7ContentType.ctDigestedData;
				result = processDigestData(ms_seq);
			}
			else if((oid_seq != null && SBBufferUtils.compareContent(oid_data, SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA)) || ((oid_seq == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctEncryptedData.fpcOrdinal()))) {
				FContentType = TSBPKCS7ContentType.ctEncryptedData;
				result = processEncryptedData(ms_seq);
			}
			else if((oid_seq != null && SBBufferUtils.compareContent(oid_data, SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA)) || ((oid_seq == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctAuthenticatedData.fpcOrdinal()))) {
				FContentType = TSBPKCS7ContentType.ctAuthenticatedData;
				result = processAuthenticatedData(ms_seq);
			}
			else if((oid_seq != null && SBBufferUtils.compareContent(oid_data, SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA)) || ((oid_seq == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctTimestampedData.fpcOrdinal()))) {
				FContentType = TSBPKCS7ContentType.ctTimestampedData;
				result = processTimestampedData(ms_seq);
			}
			else if((oid_seq != null && SBBufferUtils.compareContent(oid_data, SBPKCS7.SB_OID_PKCS7_AUTH_ENVELOPED_DATA)) || ((oid_seq == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctAuthEnvelopedData.fpcOrdinal()))) {
				FContentType = TSBPKCS7ContentType.ctAuthEnvelopedData;
				result = processAuthEnvelopedData(ms_seq);
			}
			else if(!FAllowUnknownContentTypes) {
				result = ((int)(7684));
			}
			else {
				FContentType = TSBPKCS7ContentType.ctUnknown;
				if(oid_seq != null) {
					FCustomContentType = oid_data;
				}
				result = processUnknownData(ms_seq);
			}
		}
		else {
			result = ((int)(7682));
		}
		return result;
	}

	public final int processOriginatorInfo( TElASN1CustomTag ms_seq, TElCustomCertStorage cert_storage, TElCustomCRLStorage crl_storage ) {
		int result = 0;
		TElASN1ConstrainedTag t = null;
		TElASN1ConstrainedTag t2 = null;
		if(!ms_seq.checkType((byte)((byte)(160) & (byte)(255)), true)) {
			return ((int)(7718));
		}
		t = ((TElASN1ConstrainedTag)(ms_seq));
		int i = -1;
		final int lastField = t.getCount() - 1;
		if(lastField >= 0) {
			do {
				i++;
				if(t.getField(i).checkType((byte)((byte)(160) & (byte)(255)), true)) {
					t2 = ((TElASN1ConstrainedTag)(t.getField(i)));
					processCertificates(t2, cert_storage);
				}
				else if(t.getField(i).checkType((byte)((byte)(161) & (byte)(255)), true)) {
					t2 = ((TElASN1ConstrainedTag)(t.getField(i)));
					processCRLs(t2, crl_storage, null);
				}
				if(!(lastField > i)) break;
			} while(true);
		}
		result = 0;
		return result;
	}

	public int processRecipientInfo( TElASN1CustomTag ms_seq, TElPKCS7Recipient RecipientInfo ) {
		if(ms_seq.getIsConstrained() && (ms_seq.getTagId() & 0xff) == 48) {
			final TElASN1ConstrainedTag seq = ((TElASN1ConstrainedTag)(ms_seq));
			if(seq.getCount() >= 4) {
				if(!seq.getField(0).getIsConstrained() && ((seq.getField(0).getTagId() & 0xff) == 2)) {
					final TElASN1SimpleTag t_version = ((TElASN1SimpleTag)(seq.getField(0)));
					final byte[] version = t_version.getContent();
					final byte[] versionForLength = t_version.getContent();
					if((version[(versionForLength != null ? versionForLength.length : 0) - 1] & 0xff) == 0) {
						int result = SBPKCS7.processIssuerAndSerialNumber(seq.getField(1), RecipientInfo.getIssuer());
						if(result == 0) {
							final byte[][] algRef = new byte[1][];
							ArrayHelper.initElement(algRef, 0);
							algRef[0] = RecipientInfo.FKeyEncryptionAlgorithm;
							final byte[][] paramsRef = new byte[1][];
							ArrayHelper.initElement(paramsRef, 0);
							paramsRef[0] = RecipientInfo.FKeyEncryptionAlgorithmParams;
							result = SBPKCS7Utils.processAlgorithmIdentifier(seq.getField(2), algRef, paramsRef, false);
							RecipientInfo.FKeyEncryptionAlgorithm = algRef[0];
							RecipientInfo.FKeyEncryptionAlgorithmParams = paramsRef[0];
							if(result == 0) {
								RecipientInfo.FKeyEncryptionAlgorithmIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, ((TElASN1ConstrainedTag)(seq.getField(2))));
								if(!seq.getField(3).getIsConstrained() && ((seq.getField(3).getTagId() & 0xff) == 4)) {
									RecipientInfo.FEncryptedKey = ((TElASN1SimpleTag)(seq.getField(3))).getContent();
									return 0;
								}
								return ((int)(7692));
							}
						}
						return result;
					}
					return ((int)(7691));
				}
			}
		}
		return ((int)(7690));
	}

	public final int processRecipientInfos(final TElASN1CustomTag ms_seq, ArrayList RecipientInfos) {
		int result = 0;
		TElPKCS7Recipient recipient_info = null;
		TElASN1ConstrainedTag recips = null;
		if((!ms_seq.getIsConstrained()) || ((ms_seq.getTagId() & 0xff) != 49)) {
			return ((int)(7689));
		}
		recips = ((TElASN1ConstrainedTag)(ms_seq));
		int i = -1;
		final int lastRecipient = recips.getCount() - 1;
		if(lastRecipient >= 0) {
			do {
				i++;
				recipient_info = new TElPKCS7Recipient();
				RecipientInfos.add_2(recipient_info);
				result = processRecipientInfo(recips.getField(i), recipient_info);
				if(result != 0) {
					return result;
				}
				if(!(lastRecipient > i)) break;
			} while(true);
		}
		result = 0;
		return result;
	}

	public int processSignedData( TElASN1CustomTag ms_seq) {
		final PKCS7ProcessSignedDataNestedVars nestedVars = new PKCS7ProcessSignedDataNestedVars();
		byte[] contentType = new byte[0];
		byte[] prefix = new byte[0];
		byte[] postfix = new byte[0];
		byte[] prefixDER = new byte[0];
		nestedVars.self = this;
		SBUtils.emptyArray();
		FSignedData.FEncodedCertificates = SBUtils.emptyArray();
		FSignedData.FEncodedCRLs = SBUtils.emptyArray();
		if(ms_seq.getIsConstrained() && (ms_seq.getTagId() & 0xff) == 48) {
			final TElASN1ConstrainedTag seq = ((TElASN1ConstrainedTag)(ms_seq));
			if(seq.getCount() >= 4 && !seq.getField(0).getIsConstrained() && ((seq.getField(0).getTagId() & 0xff) == 2)) {
				FUseUndefSize = ms_seq.getUndefSize();
				final byte[] temp = ((TElASN1SimpleTag)(seq.getField(0))).getContent();
				if(temp == null || temp.length < 1 || ((temp[temp.length - 1] & 0xff) > 5)) {
					return ((int)(7696));
				}
				FSignedData.FVersion = temp[temp.length - 1] & 0xff;
				if(seq.getField(1).getIsConstrained() && (seq.getField(1).getTagId() & 0xff) == 49) {
					if(((TElASN1ConstrainedTag)(seq.getField(1))).getCount() > 0 && ((TElASN1ConstrainedTag)(seq.getField(1))).getField(0).checkType((byte)(48), true)) {
						FSignedData.FWriteNullInDigestAlgID = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(seq.getField(1))).getField(0))).getCount() > 1;
					}
					if(seq.getField(2).getIsConstrained() && (seq.getField(2).getTagId() & 0xff) == 48) {
						getSignedData().clearContentParts();
						final byte[][] contentTypeRef = new byte[1][];
						ArrayHelper.initElement(contentTypeRef, 0);
						contentTypeRef[0] = contentType;
						final boolean processed = SBPKCS7.processContentInfo(((TElASN1ConstrainedTag)(seq.getField(2))), getSignedData(), FMessage.getReadOnly(), contentTypeRef);
						contentType = contentTypeRef[0];
						if(processed) {
							getSignedData().setContentType(contentType);
							final byte[][] prefixRef = new byte[1][];
							ArrayHelper.initElement(prefixRef, 0);
							prefixRef[0] = prefix;
							final byte[][] postfixRef = new byte[1][];
							ArrayHelper.initElement(postfixRef, 0);
							postfixRef[0] = postfix;
							final byte[][] prefixDERRef = new byte[1][];
							ArrayHelper.initElement(prefixDERRef, 0);
							prefixDERRef[0] = prefixDER;
							extractEnvelopedDataPrefixAndPostfix(nestedVars, ((TElASN1ConstrainedTag)(seq.getField(2))), prefixRef, postfixRef, prefixDERRef);
							FSignedData.FEnvelopedContentPrefix = prefixRef[0];
							FSignedData.FEnvelopedContentPostfix = postfixRef[0];
							FSignedData.FEnvelopedContentPrefixDER = prefixDERRef[0];
							TElASN1CustomTag signerInfos;
							if(!seq.getField(3).getIsConstrained() || (seq.getField(3).getTagId() & 0xff) != 160 || seq.getCount() <= 4) {
								if(!seq.getField(3).getIsConstrained() || (seq.getField(3).getTagId() & 0xff) != 161 || seq.getCount() <= 4) {
									if(!seq.getField(3).getIsConstrained() || (seq.getField(3).getTagId() & 0xff) != 49) {
										return ((int)(7695));
									}
									signerInfos = seq.getField(3);
								}
								else {
									if(!seq.getField(4).getIsConstrained() || (seq.getField(4).getTagId() & 0xff) != 49) {
										return ((int)(7695));
									}
									signerInfos = seq.getField(4);
								}
							}
							else {
								try {
									processCertificates(((TElASN1ConstrainedTag)(seq.getField(3))), FSignedData.FCertStorage);
									final byte[][] certsRef = new byte[1][];
									ArrayHelper.initElement(certsRef, 0);
									certsRef[0] = FSignedData.FEncodedCertificates;
									final int[] sizeRef = { 0 };
									seq.getField(3).saveToBuffer(certsRef, sizeRef);
									FSignedData.FEncodedCertificates = certsRef[0];
									final int size = sizeRef[0];
									FSignedData.FEncodedCertificates = (byte[])(ArrayHelper.resizeArray(FSignedData.FEncodedCertificates, new byte[size], false, true));
									final byte[][] certsRef2 = new byte[1][];
									ArrayHelper.initElement(certsRef2, 0);
									certsRef2[0] = FSignedData.FEncodedCertificates;
									final int[] sizeRef2 = { size };
									seq.getField(3).saveToBuffer(certsRef2, sizeRef2);
									FSignedData.FEncodedCertificates = certsRef2[0];
									FSignedData.FEncodedCertificates = (byte[])(ArrayHelper.resizeArray(FSignedData.FEncodedCertificates, new byte[sizeRef2[0]], false, true));
								}
								catch(Exception e) {
									if(SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
									return ((int)(7695));
								}
								if(seq.getField(4).getIsConstrained() && (seq.getField(4).getTagId() & 0xff) == 161 && seq.getCount() > 5) {
									try {
										processCRLs(((TElASN1ConstrainedTag)(seq.getField(4))), FSignedData.FCRLStorage, FSignedData.FOCSPStorage);
										final byte[][] crlsRef = new byte[1][];
										ArrayHelper.initElement(crlsRef, 0);
										crlsRef[0] = FSignedData.FEncodedCRLs;
										final int[] sizeRef = { 0 };
										seq.getField(4).saveToBuffer(crlsRef, sizeRef);
										FSignedData.FEncodedCRLs = crlsRef[0];
										final int size = sizeRef[0];
										FSignedData.FEncodedCRLs = (byte[])(ArrayHelper.resizeArray(FSignedData.FEncodedCRLs, new byte[size], false, true));
										final byte[][] crlsRef2 = new byte[1][];
										ArrayHelper.initElement(crlsRef2, 0);
										crlsRef2[0] = FSignedData.FEncodedCRLs;
										final int[] sizeRef2 = { size };
										seq.getField(4).saveToBuffer(crlsRef2, sizeRef2);
										FSignedData.FEncodedCRLs = crlsRef2[0];
										FSignedData.FEncodedCRLs = (byte[])(ArrayHelper.resizeArray(FSignedData.FEncodedCRLs, new byte[sizeRef2[0]], false, true));
									}
									catch(Exception e) {
										if(SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
										return ((int)(7695));
									}
									if(!seq.getField(5).getIsConstrained() || (seq.getField(5).getTagId() & 0xff) != 49) {
										return ((int)(7695));
									}
									return processSignerInfos(seq.getField(5), getSignedData().FSignerList);
								}
								if(!seq.getField(4).getIsConstrained() || (seq.getField(4).getTagId() & 0xff) != 49) {
									return ((int)(7695));
								}
								signerInfos = seq.getField(4);
							}
							return processSignerInfos(signerInfos, getSignedData().FSignerList);
						}
					}
				}
			}
		}
		return ((int)(7695));
	}

	public int processSignedEnvelopedData( TElASN1CustomTag ms_seq ) {
		FSignedAndEnvelopedData.FEncodedCertificates = SBUtils.emptyArray();
		FSignedAndEnvelopedData.FEncodedCRLs = SBUtils.emptyArray();
		if(ms_seq.getIsConstrained() && (ms_seq.getTagId() & 0xff) == 48) {
			final TElASN1ConstrainedTag seq = ((TElASN1ConstrainedTag)(ms_seq));
			if(seq.getCount() >= 5 && !seq.getField(0).getIsConstrained() && (seq.getField(0).getTagId() & 0xff) == 2) {
				if(!SBBufferUtils.compareContent(((TElASN1SimpleTag)(seq.getField(0))).getContent(), SBUtils.bytesOfAnsiString(AnsiString.of("\u0001")))) {
					return ((int)(7707));
				}
				if(seq.getField(1).getIsConstrained() && (seq.getField(1).getTagId() & 0xff) == 49) {
					int result = processRecipientInfos(seq.getField(1), FSignedAndEnvelopedData.FRecipientList);
					if(result == 0) {
						if(!seq.getField(3).getIsConstrained()) {
							return ((int)(7706));
						}
						result = processEncryptedContentInfo(((TElASN1ConstrainedTag)(seq.getField(3))), FSignedAndEnvelopedData.FEncryptedContent);
						if(result == 0) {
							if(!seq.getField(4).getIsConstrained()) {
								return ((int)(7706));
							}
							TElASN1CustomTag signerInfos;
							if((seq.getField(4).getTagId() & 0xff) != 160 || seq.getCount() <= 5) {
								if((seq.getField(4).getTagId() & 0xff) != 161 || seq.getCount() <= 5) {
									if((seq.getField(4).getTagId() & 0xff) != 49) {
										return ((int)(7706));
									}
									signerInfos = seq.getField(4);
								}
								else {
									if(!seq.getField(5).getIsConstrained() || (seq.getField(5).getTagId() & 0xff) != 49) {
										return ((int)(7706));
									}
									signerInfos = seq.getField(5);
								}
							}
							else {
								try {
									processCertificates(((TElASN1ConstrainedTag)(seq.getField(4))), FSignedAndEnvelopedData.FCertStorage);
									final byte[][] certsRef = new byte[1][];
									ArrayHelper.initElement(certsRef, 0);
									certsRef[0] = FSignedAndEnvelopedData.FEncodedCertificates;
									final int[] sizeRef = { 0 };
									seq.getField(4).saveToBuffer(certsRef, sizeRef);
									FSignedAndEnvelopedData.FEncodedCertificates = certsRef[0];
									final int size = sizeRef[0];
									FSignedAndEnvelopedData.FEncodedCertificates = (byte[])(ArrayHelper.resizeArray(FSignedAndEnvelopedData.FEncodedCertificates, new byte[size], false, true));
									final byte[][] certsRef2 = new byte[1][];
									ArrayHelper.initElement(certsRef2, 0);
									certsRef2[0] = FSignedAndEnvelopedData.FEncodedCertificates;
									final int[] sizeRef2 = { size };
									seq.getField(4).saveToBuffer(certsRef2, sizeRef2);
									FSignedAndEnvelopedData.FEncodedCertificates = certsRef2[0];
									FSignedAndEnvelopedData.FEncodedCertificates = (byte[])(ArrayHelper.resizeArray(FSignedAndEnvelopedData.FEncodedCertificates, new byte[sizeRef2[0]], false, true));
								}
								catch(Exception e) {
									if(SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
									return ((int)(7706));
								}
								if((seq.getField(5).getTagId() & 0xff) == 161 && seq.getCount() > 6) {
									try {
										processCRLs(((TElASN1ConstrainedTag)(seq.getField(5))), FSignedAndEnvelopedData.FCRLStorage, FSignedAndEnvelopedData.FOCSPStorage);
										final byte[][] crlsRef = new byte[1][];
										ArrayHelper.initElement(crlsRef, 0);
										crlsRef[0] = FSignedAndEnvelopedData.FEncodedCRLs;
										final int[] sizeRef = { 0 };
										seq.getField(5).saveToBuffer(crlsRef, sizeRef);
										FSignedAndEnvelopedData.FEncodedCRLs = crlsRef[0];
										final int size = sizeRef[0];
										FSignedAndEnvelopedData.FEncodedCRLs = (byte[])(ArrayHelper.resizeArray(FSignedAndEnvelopedData.FEncodedCRLs, new byte[size], false, true));
										final byte[][] crlsRef2 = new byte[1][];
										ArrayHelper.initElement(crlsRef2, 0);
										crlsRef2[0] = FSignedAndEnvelopedData.FEncodedCRLs;
										final int[] sizeRef2 = { size };
										seq.getField(5).saveToBuffer(crlsRef2, sizeRef2);
										FSignedAndEnvelopedData.FEncodedCRLs = crlsRef2[0];
										FSignedAndEnvelopedData.FEncodedCRLs = (byte[])(ArrayHelper.resizeArray(FSignedAndEnvelopedData.FEncodedCRLs, new byte[sizeRef2[0]], false, true));
									}
									catch(Exception e) {
										if(SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
										return ((int)(7706));
									}
									signerInfos = seq.getField(6);
								}
								else {
									if((seq.getField(5).getTagId() & 0xff) != 49) {
										return ((int)(7706));
									}
									signerInfos = seq.getField(5);
								}
							}
							return processSignerInfos(signerInfos, FSignedAndEnvelopedData.FSignerList);
						}
					}
					return result;
				}
			}
		}
		return ((int)(7706));
	}

	public final int processSignerInfos( final TElASN1CustomTag asn1Tag, ArrayList signerInfos ) {
		int result = 0;
		TElASN1ConstrainedTag t_c = null;
		if(!asn1Tag.getIsConstrained()) {
			result = ((int)(7697));
		}
		else {
			if(signerInfos == null) {
				result = ((int)(7700));
			}
			else {
				result = 0;
				t_c = ((TElASN1ConstrainedTag)(asn1Tag));
				int i = -1;
				final int lastSigner = t_c.getCount() - 1;
				if(lastSigner >= 0) {
					do {
						i++;
						TElPKCS7Signer signer = new TElPKCS7Signer();
						signerInfos.add_2(signer);
						result = SBPKCS7.processSignerInfo(t_c.getField(i), signer);
						if((result != 0)) break;
						if(!(lastSigner > i)) break;
					} while(true);
				}
			}
		}
		return result;
	}

	public int processTimestampedData( TElASN1CustomTag ms_seq ) {
		byte[] tmp_encoded = new byte[0];
		if(ms_seq.getIsConstrained() && (ms_seq.getTagId() & 0xff) == 48) {
			final TElASN1ConstrainedTag seq = ((TElASN1ConstrainedTag)(ms_seq));
			if(seq.getCount() > 0 && !seq.getField(0).getIsConstrained() && (seq.getField(0).getTagId() & 0xff) == 2) {
				if(!SBBufferUtils.compareContent(((TElASN1SimpleTag)(seq.getField(0))).getContent(), SBBufferUtils.getByteArrayFromByte((byte)(1)))) {
					return ((int)(7713));
				}
				int indefFields;
				if(seq.getCount() <= 1 || !seq.getField(1).checkType((byte)(22), false)) {
					FTimestampedData.setDataURI(SBUtils.emptyArray());
					indefFields = 1;
				}
				else {
					FTimestampedData.setDataURI(((TElASN1SimpleTag)(seq.getField(1))).getContent());
					indefFields = 2;
				}
				if(seq.getCount() - 1 <= indefFields || !seq.getField(indefFields).checkType((byte)(48), true)) {
					FTimestampedData.setMetaDataAvailable(false);
				}
				else {
					FTimestampedData.setMetaDataAvailable(true);
					final TElASN1ConstrainedTag t = ((TElASN1ConstrainedTag)(seq.getField(indefFields)));
					if(t.getCount() < 1 || !t.getField(0).checkType((byte)(1), false)) {
						return ((int)(7712));
					}
					FTimestampedData.setHashProtected(SBASN1Tree.asn1ReadBoolean(((TElASN1SimpleTag)(t.getField(0)))));
					int local_i2;
					if(t.getCount() <= 1 || !t.getField(1).checkType((byte)(12), false)) {
						FTimestampedData.setFileName(SBUtils.emptyArray());
						local_i2 = 1;
					}
					else {
						FTimestampedData.setFileName(((TElASN1SimpleTag)(t.getField(1))).getContent());
						local_i2 = 2;
					}
					if(t.getCount() <= local_i2 || !t.getField(local_i2).checkType((byte)(22), false)) {
						FTimestampedData.setMediaType(SBUtils.emptyArray());
					}
					else {
						FTimestampedData.setMediaType(((TElASN1SimpleTag)(t.getField(local_i2))).getContent());
						local_i2++;
					}
					if(t.getCount() - 1 > local_i2 && !t.getField(local_i2).checkType((byte)(49), true)) {
						return ((int)(7712));
					}
					indefFields++;
				}
				FTimestampedData.clearContentParts();
				final int lastField = seq.getCount() - 1;
				if(lastField <= indefFields || !seq.getField(indefFields).checkType((byte)(4), false)) {
					if(seq.getCount() - 1 > indefFields && seq.getField(indefFields).checkType((byte)(36), true)) {
						final TElASN1ConstrainedTag t_c = ((TElASN1ConstrainedTag)(seq.getField(indefFields)));
						int i = -1;
						final int lastPart = t_c.getCount() - 1;
						if(lastPart >= 0) {
							do {
								i++;
								if(t_c.getField(i).checkType((byte)(4), false)) {
									FTimestampedData.addContentPart(((TElASN1SimpleTag)(t_c.getField(i))).getDataSource());
								}
							} while(lastPart > i);
						}
						indefFields++;
					}
				}
				else {
					FTimestampedData.addContentPart(((TElASN1SimpleTag)(seq.getField(indefFields))).getDataSource());
					indefFields++;
				}
				if(seq.getCount() - 1 == indefFields && seq.getField(indefFields).checkType((byte)(160), true)) {
					final TElASN1ConstrainedTag t_timestamps = ((TElASN1ConstrainedTag)(seq.getField(indefFields)));
					FTimestampedData.clearTimestamps();
					int i = -1;
					final int lastTimestamp = t_timestamps.getCount() - 1;
					if(lastTimestamp >= 0) {
						do {
							i++;
							if(!t_timestamps.getField(i).checkType((byte)(48), true)) {
								return ((int)(7712));
							}
							final TElASN1ConstrainedTag t_c = ((TElASN1ConstrainedTag)(t_timestamps.getField(i)));
							if(!t_c.getField(0).checkType((byte)(48), true)) {
								return ((int)(7712));
							}
							final int newIndex = FTimestampedData.addTimestamp();
							final TElASN1ConstrainedTag t_token = ((TElASN1ConstrainedTag)(t_c.getField(0)));
							final byte[][] tokenRef = new byte[1][];
							ArrayHelper.initElement(tokenRef, 0);
							tokenRef[0] = tmp_encoded;
							final int[] tokenSizeRef = { 0 };
							t_token.saveToBuffer(tokenRef, 0, tokenSizeRef);
							final int tokenSize = tokenSizeRef[0];
							final byte[] tokenSized = (byte[])(ArrayHelper.resizeArray(tokenRef[0], new byte[tokenSize], false, true));
							final byte[][] tokenRef2 = new byte[1][];
							ArrayHelper.initElement(tokenRef2, 0);
							tokenRef2[0] = tokenSized;
							final int[] tokenSizeRef2 = { tokenSize };
							((TElASN1ConstrainedTag)(t_c.getField(0))).saveToBuffer(tokenRef2, 0, tokenSizeRef2);
							byte[] tmp_and_check = (byte[])(ArrayHelper.resizeArray(tokenRef2[0], new byte[tokenSizeRef2[0]], false, true));
							FTimestampedData.getTimestamps(newIndex).setEncodedTimestamp(SBBufferUtils.cloneArray(tmp_and_check));
							if(t_c.getCount() > 1) {
								if(t_c.getCount() > 2 || !t_c.getField(1).checkType((byte)(48), true)) {
									return ((int)(7712));
								}
								final byte[][] crlRef = new byte[1][];
								ArrayHelper.initElement(crlRef, 0);
								crlRef[0] = tmp_and_check;
								final int[] crlSizeRef = { 0 };
								t_c.getField(1).saveToBuffer(crlRef, 0, crlSizeRef);
								final int crlSize = crlSizeRef[0];
								final byte[] crlSized = (byte[])(ArrayHelper.resizeArray(crlRef[0], new byte[crlSize], false, true));
								final byte[][] crlRef2 = new byte[1][];
								ArrayHelper.initElement(crlRef2, 0);
								crlRef2[0] = crlSized;
								final int[] crlSizeRef2 = { crlSize };
								t_c.getField(1).saveToBuffer(crlRef2, 0, crlSizeRef2);
								tmp_and_check = crlRef2[0];
								FTimestampedData.getTimestamps(newIndex).setEncodedCRL(tmp_and_check);
							}
							final byte[][] valueRef = new byte[1][];
							ArrayHelper.initElement(valueRef, 0);
							valueRef[0] = tmp_and_check;
							final int[] valueSizeRef = { 0 };
							t_c.saveToBuffer(valueRef, 0, valueSizeRef);
							final int valueSize = valueSizeRef[0];
							final byte[] valueSized = (byte[])(ArrayHelper.resizeArray(valueRef[0], new byte[valueSize], false, true));
							final byte[][] valueRef2 = new byte[1][];
							ArrayHelper.initElement(valueRef2, 0);
							valueRef2[0] = valueSized;
							final int[] valueSizeRef2 = { valueSize };
							t_c.saveToBuffer(valueRef2, 0, valueSizeRef2);
							tmp_encoded = valueRef2[0];
							FTimestampedData.getTimestamps(newIndex).setEncodedValue(tmp_encoded);
						} while(lastTimestamp > i);
					}
					return 0;
				}
			}
		}
		return ((int)(7712));
	}

	public int processUnknownData( TElASN1CustomTag ms_seq ) {
		int result = 0;
		if(ms_seq != null) {
			if(!ms_seq.getIsConstrained()) {
				FData = ((TElASN1SimpleTag)(ms_seq)).getContent();
			}
			else {
				final TElASN1CustomTag t_con = (TElASN1ConstrainedTag)(ms_seq);
				final byte[][] dataRef = new byte[1][];
				ArrayHelper.initElement(dataRef, 0);
				dataRef[0] = FData;
				final int[] sizeRef = { 0 };
				t_con.saveToBuffer(dataRef, sizeRef);
				FData = dataRef[0];
				final int size = sizeRef[0];
				FData = (byte[])(ArrayHelper.resizeArray(FData, new byte[size], false, true));
				final byte[][] dataRef2 = new byte[1][];
				ArrayHelper.initElement(dataRef2, 0);
				dataRef2[0] = FData;
				final int[] sizeRef2 = { size };
				t_con.saveToBuffer(dataRef2, sizeRef2);
				FData = dataRef2[0];
				FData = (byte[])(ArrayHelper.resizeArray(FData, new byte[sizeRef2[0]], false, true));
			}
			result = 0;
		}
		else {
			FData = new byte[0];
			result = 0;
		}
		return result;
	}

	public final void reset() {
		clear();
		FMessage.clear();
	}

	public final void saveAuthEnvelopedData( TElASN1ConstrainedTag ms_seq ) {
		TElASN1SimpleTag t_sim = null;
		TElASN1ConstrainedTag t_con = null;
		TElASN1ConstrainedTag t_seq = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
		t_seq.setTagId((byte)(48));
		t_seq.setUndefSize(FUseUndefSize);
		t_sim = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
		t_sim.setTagId((byte)(2));
		t_sim.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FAuthEnvelopedData.FVersion & 0xff)));
		if((FAuthEnvelopedData.FOriginatorCertificates.getCount() > 0) || (FAuthEnvelopedData.FOriginatorCRLs.getCount() > 0)) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			saveOriginatorInfo(t_con, FAuthEnvelopedData.FOriginatorCertificates, FAuthEnvelopedData.FOriginatorCRLs);
		}
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		saveRecipientInfos(t_con, FAuthEnvelopedData.FRecipientList);
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		saveEncryptedContentInfo(t_con, FAuthEnvelopedData.FAuthEncryptedContent);
		if(FAuthEnvelopedData.FAuthenticatedAttributes.getCount() > 0) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			SBPKCS7Utils.saveAttributes(t_con, FAuthEnvelopedData.FAuthenticatedAttributes, (byte)(49));
			t_con.setTagId((byte)((byte)(161) & (byte)(255)));
		}
		t_sim = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
		t_sim.setTagId((byte)((byte)(4) & (byte)(255)));
		final TElASN1DataSource macSource = FAuthEnvelopedData.FMacDataSource;
		if(macSource == null) {
			t_sim.setContent(SBBufferUtils.cloneArray(FAuthEnvelopedData.FMac));
		}
		else {
			macSource.clone(t_sim.getDataSource());
		}
		if(FAuthEnvelopedData.FUnauthenticatedAttributes.getCount() > 0) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			SBPKCS7Utils.saveAttributes(t_con, FAuthEnvelopedData.FUnauthenticatedAttributes, (byte)(49));
			t_con.setTagId((byte)((byte)(162) & (byte)(255)));
		}
	}

	public final void saveCertificates(TElCustomCertStorage storage, final TElASN1ConstrainedTag parent) {
		int i = 0;
		byte[] buffer_ptr = new byte[0];
		i = -1;
		final int lastCertificate = storage.getCount() - 1;
		if(lastCertificate >= 0) {
			do {
				i++;
				TElASN1SimpleTag t = ((TElASN1SimpleTag)(parent.getField(parent.addField(false))));
				t.setWriteHeader(false);
				buffer_ptr = (byte[])(ArrayHelper.resizeArray(buffer_ptr, new byte[storage.getCertificate(i).getCertificateSize()], false, true));
				SBBufferUtils.sbMove(storage.getCertificate(i).getCertificateBinary(), 0, buffer_ptr, 0, buffer_ptr != null ? buffer_ptr.length : 0);
				t.setContent(SBBufferUtils.cloneArray(buffer_ptr));
				if(!(lastCertificate > i)) break;
			} while(true);
		}
	}

	public final void saveCompressedData( TElASN1ConstrainedTag ms_seq ) {
		TElASN1ConstrainedTag tag = null;
		TElASN1SimpleTag cTag = null;
		ms_seq = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
		ms_seq.setTagId((byte)(48));
		ms_seq.setUndefSize(FUseUndefSize);
		ms_seq.addField(false);
		((TElASN1SimpleTag)(ms_seq.getField(0))).setTagId((byte)(2));
		((TElASN1SimpleTag)(ms_seq.getField(0))).setContent(SBBufferUtils.getByteArrayFromByte((byte)(0)));
		ms_seq.addField(true);
		((TElASN1ConstrainedTag)(ms_seq.getField(1))).setTagId((byte)(48));
		((TElASN1ConstrainedTag)(ms_seq.getField(1))).addField(false);
		((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(ms_seq.getField(1))).getField(0))).setTagId((byte)(6));
		((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(ms_seq.getField(1))).getField(0))).setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB));
		ms_seq.addField(true);
		tag = ((TElASN1ConstrainedTag)(ms_seq.getField(2)));
		tag.setTagId((byte)(48));
		tag.setUndefSize(FUseUndefSize);
		cTag = ((TElASN1SimpleTag)(tag.getField(tag.addField(false))));
		cTag.setTagId((byte)(6));
		if((FCompressedData.getContentType() != null) && (FCompressedData.getContentType().length > 0)) {
			cTag.setContent(SBBufferUtils.cloneArray(FCompressedData.getContentType()));
		}
		else {
			cTag.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
		}
		tag = ((TElASN1ConstrainedTag)(tag.getField(tag.addField(true))));
		tag.setTagId((byte)((byte)(160) & (byte)(255)));
		tag.setUndefSize(FUseUndefSize);
		cTag = ((TElASN1SimpleTag)(tag.getField(tag.addField(false))));
		if(getCompressedData().getFragmentSize() <= 0) {
			cTag.setTagId((byte)((byte)(4) & (byte)(255)));
		}
		else {
			cTag.setTagId((byte)((byte)(36) & (byte)(255)));
			cTag.setFragmentSize(getCompressedData().getFragmentSize());
		}
		if(getCompressedData().getDataSource() != null) {
			getCompressedData().getDataSource().clone(cTag.getDataSource());
		}
		else {
			cTag.setContent(SBBufferUtils.cloneArray(getCompressedData().getCompressedContent()));
		}
	}

	public final void saveEncryptedContentInfo( TElASN1ConstrainedTag ms_seq, TElPKCS7EncryptedContent enc_cont_info ) {
		TElASN1SimpleTag t_sim = null;
		TElASN1ConstrainedTag t_con = null;
		ms_seq.setTagId((byte)(48));
		ms_seq.setUndefSize(FUseUndefSize);
		t_sim = ((TElASN1SimpleTag)(ms_seq.getField(ms_seq.addField(false))));
		t_sim.setTagId((byte)(6));
		t_sim.setContent(SBBufferUtils.cloneArray(enc_cont_info.FContentType));
		t_con = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
		t_con.setTagId((byte)(48));
		SBPKCS7Utils.saveAlgorithmIdentifier(t_con, enc_cont_info.FContentEncryptionAlgorithm, enc_cont_info.FContentEncryptionAlgorithmParams, (byte)(0), true);
		if(!enc_cont_info.FUseImplicitContentEncoding) {
			t_con = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
			t_con.setTagId((byte)((byte)(160) & (byte)(255)));
			t_con.setUndefSize(FUseUndefSize);
			t_sim = ((TElASN1SimpleTag)(t_con.getField(t_con.addField(false))));
			t_sim.setTagId((byte)(4));
		}
		else {
			t_sim = ((TElASN1SimpleTag)(ms_seq.getField(ms_seq.addField(false))));
			t_sim.setTagId((byte)((byte)(128) & (byte)(255)));
		}
		if(enc_cont_info.getDataSource() != null) {
			enc_cont_info.getDataSource().clone(t_sim.getDataSource());
		}
		else {
			t_sim.setContent(SBBufferUtils.cloneArray(enc_cont_info.getEncryptedContent()));
		}
	}

	public final void saveEncryptedData( TElASN1ConstrainedTag ms_seq ) {
		TElASN1SimpleTag t_sim = null;
		TElASN1ConstrainedTag t_con = null;
		t_con = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
		t_con.setTagId((byte)(48));
		t_con.setUndefSize(FUseUndefSize);
		t_sim = ((TElASN1SimpleTag)(t_con.getField(t_con.addField(false))));
		t_sim.setTagId((byte)(2));
		t_sim.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FEncryptedData.FVersion & 0xff)));
		TElASN1ConstrainedTag t_info = ((TElASN1ConstrainedTag)(t_con.getField(t_con.addField(true))));
		saveEncryptedContentInfo(t_info, FEncryptedData.FEncryptedContent);
	}

	public final void saveEnvelopedData( TElASN1ConstrainedTag ms_seq ) {
		TElASN1ConstrainedTag t_con = null;
		TElASN1SimpleTag t_sim = null;
		TElASN1ConstrainedTag t_seq = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
		t_seq.setTagId((byte)(48));
		t_seq.setUndefSize(FUseUndefSize);
		t_sim = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
		t_sim.setTagId((byte)(2));
		t_sim.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FEnvelopedData.getVersion() & 0xff)));
		if((FEnvelopedData.FOriginatorCertificates.getCount() > 0) || (FEnvelopedData.FOriginatorCRLs.getCount() > 0)) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			saveOriginatorInfo(t_con, FEnvelopedData.FOriginatorCertificates, FEnvelopedData.FOriginatorCRLs);
		}
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		saveRecipientInfos(t_con, FEnvelopedData.FRecipientList);
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		saveEncryptedContentInfo(t_con, FEnvelopedData.FEncryptedContent);
		if(FEnvelopedData.FUnprotectedAttributes.getCount() > 0) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			SBPKCS7Utils.saveAttributes(t_con, FEnvelopedData.FUnprotectedAttributes, (byte)(49));
			t_con.setTagId((byte)((byte)(161) & (byte)(255)));
		}
	}

	public final void saveMessage( TElASN1ConstrainedTag tag ) {
		TElASN1SimpleTag t_sim = null;
		TElASN1ConstrainedTag t_con = null;
		t_sim = ((TElASN1SimpleTag)(tag.getField(tag.addField(false))));
		t_sim.setTagId((byte)(6));
		t_con = ((TElASN1ConstrainedTag)(tag.getField(tag.addField(true))));
		t_con.setTagId((byte)((byte)(160) & (byte)(255)));
		t_con.setUndefSize(FUseUndefSize);
		if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctData.fpcOrdinal()) {
			t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
			t_sim = ((TElASN1SimpleTag)(t_con.getField(t_con.addField(false))));
			t_sim.setTagId((byte)(4));
			t_sim.setContent(SBBufferUtils.cloneArray(FData));
		}
		else if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctEnvelopedData.fpcOrdinal()) {
			t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA));
			saveEnvelopedData(t_con);
		}
		else if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctSignedAndEnvelopedData.fpcOrdinal()) {
			t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA));
			saveSignedAndEnvelopedData(t_con);
		}
		else if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctSignedData.fpcOrdinal()) {
			t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_SIGNED_DATA));
			saveSignedData(t_con);
		}
		else if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctDigestedData.fpcOrdinal()) {
			t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA));
			saveDigestedData(t_con);
		}
		else if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctEncryptedData.fpcOrdinal()) {
			t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA));
			saveEncryptedData(t_con);
		}
		else if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctAuthenticatedData.fpcOrdinal()) {
			t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA));
			saveAuthenticatedData(t_con);
		}
		else if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctCompressedData.fpcOrdinal()) {
			t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA));
			saveCompressedData(t_con);
		}
		else if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctTimestampedData.fpcOrdinal()) {
			t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA));
			saveTimestampedData(t_con);
		}
		else if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctAuthEnvelopedData.fpcOrdinal()) {
			t_sim.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_AUTH_ENVELOPED_DATA));
			saveAuthEnvelopedData(t_con);
		}
		else if(FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctUnknown.fpcOrdinal()) {
			if((FCustomContentType != null) && (FCustomContentType.length > 0)) {
				t_sim.setContent(FCustomContentType);
				t_sim = ((TElASN1SimpleTag)(t_con.getField(t_con.addField(false))));
				t_sim.setTagId((byte)(4));
				t_sim.setWriteHeader(false);
				t_sim.setContent(SBBufferUtils.cloneArray(FData));
			}
		}
	}

	public final void saveOriginatorInfo( TElASN1ConstrainedTag t, TElCustomCertStorage certificates, TElCustomCRLStorage crls ) {
		int i = 0;
		TElASN1ConstrainedTag t2 = null;
		byte[] buffer_ptr = new byte[0];
		TElAbstractCRL crl = null;
		TElX509Certificate cert = null;
		t.setTagId((byte)((byte)(160) & (byte)(255)));
		if(certificates.getCount() > 0) {
			t2 = ((TElASN1ConstrainedTag)(t.getField(t.addField(true))));
			t2.setTagId((byte)((byte)(160) & (byte)(255)));
			i = -1;
			final int lastCertificate = certificates.getCount() - 1;
			if(lastCertificate >= 0) {
				do {
					i++;
					cert = certificates.getCertificate(i);
					final byte[][] certRef = new byte[1][];
					ArrayHelper.initElement(certRef, 0);
					certRef[0] = buffer_ptr;
					final int[] sizeRef = { 0 };
					cert.saveToBuffer(certRef, sizeRef);
					final int size = sizeRef[0];
					final byte[] sized = (byte[])(ArrayHelper.resizeArray(certRef[0], new byte[size], false, true));
					final byte[][] certRef2 = new byte[1][];
					ArrayHelper.initElement(certRef2, 0);
					certRef2[0] = sized;
					final int[] sizeRef2 = { size };
					certificates.getCertificate(i).saveToBuffer(certRef2, sizeRef2);
					buffer_ptr = (byte[])(ArrayHelper.resizeArray(certRef2[0], new byte[sizeRef2[0]], false, true));
					final TElASN1SimpleTag temp_asn1tag = ((TElASN1SimpleTag)(t2.getField(t2.addField(false))));
					temp_asn1tag.setWriteHeader(false);
					temp_asn1tag.setContent(SBBufferUtils.cloneArray(buffer_ptr));
					if(!(lastCertificate > i)) break;
				} while(true);
			}
		}
		if(crls.getCount() > 0) {
			t2 = ((TElASN1ConstrainedTag)(t.getField(t.addField(true))));
			t2.setTagId((byte)((byte)(161) & (byte)(255)));
			i = -1;
			final int lastCRL = crls.getCount() - 1;
			if(lastCRL >= 0) {
				do {
					i++;
					crl = crls.getCRL(i);
					final int[] sizeRef = { 0 };
					crl.saveToBuffer(buffer_ptr, sizeRef);
					final int size = sizeRef[0];
					final byte[] sized = (byte[])(ArrayHelper.resizeArray(buffer_ptr, new byte[size], false, true));
					final int[] sizeRef2 = { size };
					crls.getCRL(i).saveToBuffer(sized, sizeRef2);
					buffer_ptr = (byte[])(ArrayHelper.resizeArray(sized, new byte[sizeRef2[0]], false, true));
					final TElASN1SimpleTag temp_asn1tag = ((TElASN1SimpleTag)(t2.getField(t2.addField(false))));
					temp_asn1tag.setWriteHeader(false);
					temp_asn1tag.setContent(SBBufferUtils.cloneArray(buffer_ptr));
					if(!(lastCRL > i)) break;
				} while(true);
			}
		}
	}

	public final void saveRecipientInfos( TElASN1ConstrainedTag t, ArrayList RecipientInfos ) {
		final PKCS7SaveRecipientInfosNestedVars nestedVars = new PKCS7SaveRecipientInfosNestedVars();
		t.setTagId((byte)(49));
		int i = -1;
		final int lastRecipient = RecipientInfos.getCount() - 1;
		if(lastRecipient >= 0) {
			do {
				i++;
				saveRecipientInfo(nestedVars, (TElASN1ConstrainedTag)(t.getField(t.addField(true))), ((TElPKCS7Recipient)(RecipientInfos.getItem(i))));
				if(!(lastRecipient > i)) break;
			} while(true);
		}
	}

	public final void saveSignedAndEnvelopedData( TElASN1ConstrainedTag ms_seq ) {
		TElASN1SimpleTag t_sim = null;
		TElASN1ConstrainedTag t_con = null;
		TElByteArrayList da_list = null;
		TElASN1CustomTag t_field = null;
		byte[] data = null;
		TElASN1ConstrainedTag t_seq = ((TElASN1ConstrainedTag)(ms_seq.getField(ms_seq.addField(true))));
		t_seq.setTagId((byte)(48));
		t_seq.setUndefSize(FUseUndefSize);
		t_sim = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
		t_sim.setTagId((byte)((byte)(2) & (byte)(255)));
		t_sim.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FSignedAndEnvelopedData.FVersion & 0xff)));
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		saveRecipientInfos(t_con, FSignedAndEnvelopedData.FRecipientList);
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		t_con.setTagId((byte)(49));
		da_list = new TElByteArrayList();
		try {
			int i = -1;
			final int lastSigner = FSignedAndEnvelopedData.getSignerCount() - 1;
			if(lastSigner >= 0) {
				do {
					i++;
					if(da_list.indexOf(FSignedAndEnvelopedData.getSigner(i).FDigestAlgorithm) == -1) {
						da_list.add(FSignedAndEnvelopedData.getSigner(i).FDigestAlgorithm);
					}
					if(!(lastSigner > i)) break;
				} while(true);
			}
			i = -1;
			final int lastAlgorithm = da_list.getCount() - 1;
			if(lastAlgorithm >= 0) {
				do { 
					i++;
					t_field = t_con.getField(t_con.addField(true));
					SBPKCS7Utils.saveAlgorithmIdentifier(((TElASN1ConstrainedTag)(t_field)), da_list.getItem(i), (byte[])(null), (byte)(0), true);
					if(!(lastAlgorithm > i)) break;
				} while(true);
			}
		}
		finally {
			SBUtils.freeAndNil(new Object[]{ da_list });
		}
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		saveEncryptedContentInfo(t_con, FSignedAndEnvelopedData.FEncryptedContent);
		if((FSignedAndEnvelopedData.getPreserveCachedElements()) && ((data = FSignedAndEnvelopedData.FEncodedCertificates) != null && data.length != 0)) {
			t_sim = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
			t_sim.setWriteHeader(false);
			t_sim.setContent(FSignedAndEnvelopedData.FEncodedCertificates);
		}
		else if(FSignedAndEnvelopedData.FCertStorage.getCount() > 0) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			saveCertificates(FSignedAndEnvelopedData.FCertStorage, t_con);
			t_con.setTagId((byte)(160));
		}
		if((FSignedAndEnvelopedData.getPreserveCachedElements()) && ((data = FSignedAndEnvelopedData.FEncodedCRLs) != null && data.length != 0)) {
			t_sim = ((TElASN1SimpleTag)(t_seq.getField(t_seq.addField(false))));
			t_sim.setWriteHeader(false);
			t_sim.setContent(FSignedAndEnvelopedData.FEncodedCRLs);
		}
		else if(FSignedAndEnvelopedData.FCRLStorage.getCount() > 0 || FSignedAndEnvelopedData.FOCSPStorage.getCount() > 0) {
			t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
			saveCRLs(FSignedAndEnvelopedData.FCRLStorage, FSignedAndEnvelopedData.FOCSPStorage, t_con);
			t_con.setTagId((byte)(161));
		}
		t_con = ((TElASN1ConstrainedTag)(t_seq.getField(t_seq.addField(true))));
		saveSignerInfos(t_con, FSignedAndEnvelopedData.FSignerList);
	}

	public final void saveSignerInfos( TElASN1ConstrainedTag t, ArrayList SignerInfos ) {
		t.setTagId((byte)(49));
		int i = -1;
		final int lastSigner = SignerInfos.getCount() - 1;
		if(lastSigner >= 0) {
			do {
				i++;
				SBPKCS7.saveSignerInfo((TElASN1ConstrainedTag)(t.getField(t.addField(true))), ((TElPKCS7Signer)(SignerInfos.getItem(i))));
				if(!(lastSigner > i)) break;
			} while(true);
		}
	}

	public final void saveToStream(final TElStream stream) {
		FMessage.clear();
		FMessage.setTagId((byte)(48));
		FMessage.setUndefSize(FUseUndefSize);
		saveMessage(FMessage);
		FMessage.saveToStream(stream);
	}

	public void setAllowUnknownContentTypes(boolean newValue) {
		FAllowUnknownContentTypes = newValue;
	}

	public void setContentType(TSBPKCS7ContentType newValue) {
		FContentType = newValue;
	}

	public final void setCustomContentType(final byte[] newValue) {
		FCustomContentType = SBBufferUtils.cloneArray(newValue);
	}

	public final void setData(final byte[] newValue) {
		FData = SBBufferUtils.cloneArray(newValue);
	}

	public void setNoOuterContentInfo(boolean newValue) {
		FNoOuterContentInfo = newValue;
	}

	public void setUseImplicitContent(boolean newValue) {
		FUseImplicitContent = newValue;
	}

	public void setUseUndefSize(boolean newValue) {
		FUseUndefSize = newValue;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
