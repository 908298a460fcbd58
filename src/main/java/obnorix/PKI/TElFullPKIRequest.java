/*
 * Builds, reads and writes a full PKI request whose content lives in one PKI data object holding
 * four sequences: certificate requests, control attributes, CMS content infos and other messages.
 * Saving serialises that data, wraps it in a signed CMS message, encrypts it when encryption
 * certificates are present, and may wrap the result in PEM-style text. Loading runs these steps in
 * reverse. It tries to decrypt, opens the signed message, passes each signature to the OnSignature
 * handler, parses the PKI data, and then builds a control attribute object for each tagged control
 * entry. FControlAttributes is kept index-aligned with the control sequence by the add and remove
 * methods, and removal from either side relies on that alignment.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPKCS7IssuerType;

/**
 * Owns FPKIData and FControlAttributes, which are freed in Destroy. It only references the two
 * certificate storages it is given.
 */
public class TElFullPKIRequest extends TSBBaseObject {
	/**
	 * Saves another full request in its own saved form, with that request's own signing,
	 * encryption and store-format settings applied, and appends it as CMS content of the PKI data
	 * type. Returns the new index in the CMS sequence.
	 */
	public final int addCMS(TElFullPKIRequest AData) throws Exception {
		int Result = 0;
		byte[] Buf = null;
		TSBInteger dwBufSize = new TSBInteger();

		Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
		// The first call gets an empty buffer, so it only reports the needed length into
		// dwBufSize. The buffer is then sized to that length and the request is saved again.
		AData.saveToBuffer(Buf, 0, dwBufSize);
		Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
		AData.saveToBuffer(Buf, 0, dwBufSize);
		// Trims the buffer if the second save reported a length other than the allocated one.
		if (TSBInteger.not_equal(TSBInteger.assign(Buf != null ? Buf.length : 0), dwBufSize)) {
			Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
		}

		Result = addCMS(Buf, TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_PKI_DATA));
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buf;
		// The one-element array wrapper is the calling form releaseArray expects. The same pattern
		// recurs throughout this class.
		SBUtils.releaseArray(tempVar);
		return Result;
	}

	/**
	 * Looks up an existing entry whose serialised bytes equal those of Value and returns the body
	 * part id of the first match. Returns -1 when nothing matches or when Value is none of the
	 * four handled types.
	 */
	public final int getBodyPartID(DestructibleObject Value) throws Exception {
		try {
			int Result = 0;
			byte[] ValueData = null;
			byte[] MsgData = null;
			TSBInteger dwBufSize = new TSBInteger();
			Result = -1;
			ValueData = SBUtils.emptyArray();
			MsgData = SBUtils.emptyArray();
			
			try {
				// Certificate requests are compared only against entries whose request type
				// ordinal is 1. Entries of any other request type are passed over.
				if (Value instanceof TElCertificateRequest) {
					TElCertificateRequest cr = ((TElCertificateRequest) (Value));
					ValueData = new byte[0];
					TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
					cr.saveToBuffer(ValueData, dwBufSize);
					ValueData = (byte[])ArrayHelper.resizeArray(ValueData, new byte[TSBInteger.assign(dwBufSize)], false, true);
					cr.saveToBuffer(ValueData, dwBufSize);
					ValueData = (byte[])ArrayHelper.resizeArray(ValueData, new byte[TSBInteger.assign(dwBufSize)], false, true);
					// The loop starts II at -1 and increments first, so it visits indices 0 to
					// count-1. The >= 0 guard skips an empty sequence entirely.
					int tempVar = FPKIData.getReqSequence().getCount() - 1;
					if (tempVar >= 0) {
						int II = -1;
						do {
							II++;
							if (((TElTaggedRequest) FPKIData.getReqSequence().getItem(II)).getRequestType().fpcOrdinal() == 1) {
								cr = ((TElTaggedRequest) FPKIData.getReqSequence().getItem(II)).getTaggedCertificationRequest().getCertificationRequest();
								MsgData = new byte[0];
								TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
								cr.saveToBuffer(MsgData, dwBufSize);
								MsgData = (byte[])ArrayHelper.resizeArray(MsgData, new byte[TSBInteger.assign(dwBufSize)], false, true);
								cr.saveToBuffer(MsgData, dwBufSize);
								MsgData = (byte[])ArrayHelper.resizeArray(MsgData, new byte[TSBInteger.assign(dwBufSize)], false, true);
								if (SBBufferUtils.compareContent(ValueData, MsgData)) {
									Result = ((TElTaggedRequest) FPKIData.getReqSequence().getItem(II)).getTaggedCertificationRequest().getBodyPartId();
									break;
								}

							}
						} while (!(tempVar <= II));
					}

				}
				else if (Value instanceof TElControlAttribute) {
					TElControlAttribute ta = ((TElControlAttribute) (Value));
					ValueData = new byte[0];
					TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
					ta.saveToBuffer(ValueData, 0, dwBufSize);
					ValueData = (byte[])ArrayHelper.resizeArray(ValueData, new byte[TSBInteger.assign(dwBufSize)], false, true);
					ta.saveToBuffer(ValueData, 0, dwBufSize);
					ValueData = (byte[])ArrayHelper.resizeArray(ValueData, new byte[TSBInteger.assign(dwBufSize)], false, true);
					int tempVar2 = FPKIData.getControlSequence().getCount() - 1;
					if (tempVar2 >= 0) {
						int II = -1;
						do {
							II++;
							Object tempRefObj3 = TElControlAttribute.class;
							Object tempRefObj4 = FPKIData.getControlSequence().getItem(II);
							// Each stored tagged attribute is turned back into a control attribute
							// object, so both sides are serialised the same way before comparison.
							TElControlAttribute CA = TElControlAttribute.createInstance((Class)(tempRefObj3), (TElTaggedAttribute) (tempRefObj4 != null ? ((TElTaggedAttribute) tempRefObj4) : null));
							try {
								// Entries for which createInstance yields null are skipped.
								if (CA != null) {
									CA.loadFromTagged((TElTaggedAttribute) FPKIData.getControlSequence().getItem(II));
									MsgData = new byte[0];
									TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
									CA.saveToBuffer(MsgData, 0, dwBufSize);
									MsgData = (byte[])ArrayHelper.resizeArray(MsgData, new byte[TSBInteger.assign(dwBufSize)], false, true);
									CA.saveToBuffer(MsgData, 0, dwBufSize);
									MsgData = (byte[])ArrayHelper.resizeArray(MsgData, new byte[TSBInteger.assign(dwBufSize)], false, true);
									if (SBBufferUtils.compareContent(ValueData, MsgData)) {
										Result = ((TElTaggedAttribute) FPKIData.getControlSequence().getItem(II)).getBodyPartId();
										break;
									}

								}

							} finally {
								// The temporary attribute object is freed on every iteration,
								// including the one that breaks on a match.
								Object[] tempVar7 = new Object[1];
								tempVar7[0] = CA;
								SBUtils.freeAndNil(tempVar7);
								CA = (TElControlAttribute) tempVar7[0];
							}
						} while (!(tempVar2 <= II));
					}

				}
				else if (Value instanceof TElFullPKIRequest) {
					// A full request is matched against the raw content of each CMS entry. That is
					// the form addCMS(TElFullPKIRequest) stores, so it matches only if Value saves
					// to identical bytes again.
					TElFullPKIRequest FR = ((TElFullPKIRequest) (Value));
					ValueData = new byte[0];
					TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
					FR.saveToBuffer(ValueData, 0, dwBufSize);
					ValueData = (byte[])ArrayHelper.resizeArray(ValueData, new byte[TSBInteger.assign(dwBufSize)], false, true);
					FR.saveToBuffer(ValueData, 0, dwBufSize);
					ValueData = (byte[])ArrayHelper.resizeArray(ValueData, new byte[TSBInteger.assign(dwBufSize)], false, true);
					int tempVar8 = FPKIData.getCMSSequence().getCount() - 1;
					if (tempVar8 >= 0) {
						int II = -1;
						do {
							II++;
							if (((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(II)) != null) {
								MsgData = ((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(II)).getContentInfo().getContent();
								if (SBBufferUtils.compareContent(ValueData, MsgData)) {
									Result = ((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(II)).getBodyPartId();
									break;
								}

							}

						} while (!(tempVar8 <= II));
					}

				}
				else if (Value instanceof TElOtherMsg) {
					// Other messages are compared by message value alone; the message type is not
					// looked at.
					TElOtherMsg OM = ((TElOtherMsg) (Value));
					ValueData = OM.getMsgValue();
					int tempVar9 = FPKIData.getOtherMsgSequence().getCount() - 1;
					if (tempVar9 >= 0) {
						int II = -1;
						do {
							II++;
							if (((TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(II)) != null) {
								MsgData = ((TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(II)).getMsgValue();
								if (SBBufferUtils.compareContent(ValueData, MsgData)) {
									Result = ((TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(II)).getBodyPartId();
									break;
								}

							}

						} while (!(tempVar9 <= II));
					}

				}
			} finally {
				// Both work buffers are released on every exit path, including after an exception.
				byte[][] tempVar11 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar11, 0);
				tempVar11[0] = ValueData;
				SBUtils.releaseArray(tempVar11);
				byte[][] tempVar12 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar12, 0);
				tempVar12[0] = MsgData;
				SBUtils.releaseArray(tempVar12);
			}
			return Result;
		} catch (Throwable E) {
			// rethrow throws the caught Throwable unchanged, so the original exception type
			// reaches the caller.
			throw rethrow(E);
		}
	}

	/**
	 * Reads the whole stream into memory, then parses it with loadFromBuffer.
	 */
	public final void loadFromStream(InputStream AStream) {
		byte[] Buf = SBUtils.streamToBuffer(AStream, 0);
		loadFromBuffer(Buf, 0, Buf != null ? Buf.length : 0);
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buf;
		SBUtils.releaseArray(tempVar);
	}

	/**
	 * Uses the same two-pass sizing as saveToBuffer and then writes the final bytes in one call.
	 * Any encryption and PEM wrapping happen inside saveToBuffer.
	 */
	public final void saveToStream(OutputStream AStream) throws Exception {
		byte[] Buf = null;
		TSBInteger dwBufSize = new TSBInteger();

		Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
		saveToBuffer(Buf, 0, dwBufSize);
		Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
		saveToBuffer(Buf, 0, dwBufSize);
		Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
		// The buffer is converted with byteArrayToJByteArray before it is handed to the Java
		// OutputStream.
		AStream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Buf != null ? Buf.length : 0);
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buf;
		SBUtils.releaseArray(tempVar);
	}

	/**
	 * Wraps a single certificate request. Because it is the first entry, addRequest returns index
	 * 0, which becomes the main request index. Saving therefore signs with a certificate built
	 * from that request's key. A null request gives a null result.
	 */
	public static TElFullPKIRequest createSimpleRequest(Class FullPKIRequestClass, TElCertificateRequest CertificateRequest) {
		TElFullPKIRequest Result = null;
		if (CertificateRequest != null) {
			Result = new TElFullPKIRequest();
			Result.setMainRequestIndex(Result.addRequest(CertificateRequest));
		}
		else {
			Result = null;
		}
		return Result;
	}

	/**
	 * Also attaches encryption certificates, so saving encrypts whenever that storage is non-null
	 * and non-empty.
	 */
	public static TElFullPKIRequest createSimpleRequest(Class FullPKIRequestClass, TElCertificateRequest CertificateRequest, TElCustomCertStorage EncryptionCertificates) {
		TElFullPKIRequest Result = createSimpleRequest(TElFullPKIRequest.class, CertificateRequest);
		if (Result != null) {
			Result.setEncryptionCertificates(EncryptionCertificates);
		}
		return Result;
	}

	/**
	 * Appends a content info. The body part id is set to the new index plus one, so the first
	 * entry gets id 1 and the third gets id 3. Ids are numbered separately within each sequence,
	 * so the same id can occur in different sequences.
	 */
	public final int addCMS(byte[] AData, byte[] AContentType) {
		int Result = 0;
		TElTaggedContentInfo NewCMS = null;

		NewCMS = new TElTaggedContentInfo();
		// add_2 returns the index of the appended item, and that index is also the method's
		// result.
		Result = FPKIData.getCMSSequence().add_2((TSBBaseObject) (NewCMS));
		NewCMS.setBodyPartId(Result + 1);
		NewCMS.getContentInfo().setContentType(AContentType);
		NewCMS.getContentInfo().setContent(AData);
		return Result;
	}

	public final void loadFromStream(TElStream AStream) {
		// The buffer is sized to the stream size, narrowed to int, and filled with a single read
		// call.
		byte[] Buf = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[(int)(SBStreams.streamSize(AStream))], false, true);
		AStream.read(Buf, 0, Buf != null ? Buf.length : 0);
		loadFromBuffer(Buf, 0, Buf != null ? Buf.length : 0);
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buf;
		SBUtils.releaseArray(tempVar);
	}

	/**
	 * Same steps as the OutputStream overload, writing to the library stream type.
	 */
	public final void saveToStream(TElStream AStream) throws Exception {
		byte[] Buf = null;
		TSBInteger dwBufSize = new TSBInteger();

		Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
		saveToBuffer(Buf, 0, dwBufSize);
		Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
		saveToBuffer(Buf, 0, dwBufSize);
		Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
		AStream.write(Buf, 0, Buf != null ? Buf.length : 0);
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buf;
		SBUtils.releaseArray(tempVar);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Frees each control attribute object first and then the list that held them. It then frees
	 * the PKI data together with its sequences. The signing and encryption storages are not freed
	 * here.
	 */
	@Override
	public void Destroy() {
		int II = 0;

		int tempVar = FControlAttributes.getCount() - 1;
		if (tempVar >= 0) {
			II = -1;
			do {
				II++;
				Object[] tempVar3 = new Object[1];
				tempVar3[0] = (TElControlAttribute) FControlAttributes.getItem(II);
				SBUtils.freeAndNil(tempVar3);
			} while (!(tempVar <= II));
		}

		Object[] tempVar5 = new Object[1];
		tempVar5[0] = FControlAttributes;
		SBUtils.freeAndNil(tempVar5);
		FControlAttributes = (ArrayList) tempVar5[0];
		Object[] tempVar7 = new Object[1];
		tempVar7[0] = FPKIData;
		SBUtils.freeAndNil(tempVar7);
		FPKIData = (TElPKIData) tempVar7[0];
		super.Destroy();
	}

	/**
	 * Saves the attribute and stores the bytes as the only value of a new tagged attribute typed
	 * by the attribute's OID. It also builds a control attribute object from that tagged form and
	 * appends it to FControlAttributes, so both lists grow together at the same index.
	 */
	public final int addControlAttribute(TElControlAttribute AAttribute) {
		int Result = 0;
		byte[] Buf = null;
		byte[] StoredContentInfo = null;
		TElTaggedAttribute NewCA = null;
		TElControlAttribute S = null;
		TSBInteger dwBufSize = new TSBInteger();

		Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
		AAttribute.saveToBuffer(Buf, 0, dwBufSize);
		Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
		AAttribute.saveToBuffer(Buf, 0, dwBufSize);
		// The trimmed copy of the saved bytes is what goes into the attribute value.
		StoredContentInfo = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
		NewCA = new TElTaggedAttribute();
		Result = FPKIData.getControlSequence().add_2((TSBBaseObject) (NewCA));
		NewCA.setBodyPartId(Result + 1);
		NewCA.setAttrType(AAttribute.getOID());
		NewCA.getAttrValues().add_2(new TElAttributeValue(StoredContentInfo));
		// The object added to FControlAttributes is rebuilt from the stored tagged attribute, not
		// taken from AAttribute, so the caller keeps ownership of AAttribute.
		S = TElControlAttribute.createInstance(TElControlAttribute.class, NewCA);
		S.loadFromTagged(NewCA);
		FControlAttributes.add_2((TSBBaseObject) (S));
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = StoredContentInfo;
		SBUtils.releaseArray(tempVar);
		return Result;
	}

	/**
	 * Appends an other message with body part id equal to index plus one and returns the index.
	 */
	public final int addOtherMsg(byte[] AMsgValue, byte[] AMsgType) {
		int Result = 0;
		TElOtherMsg NewOM = null;

		NewOM = new TElOtherMsg();
		Result = FPKIData.getOtherMsgSequence().add_2(NewOM);
		NewOM.setBodyPartId(Result + 1);
		NewOM.setMsgType(AMsgType);
		NewOM.setMsgValue(AMsgValue);
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = AMsgValue;
		SBUtils.releaseArray(tempVar);
		return Result;
	}

	/**
	 * Wraps the request in a tagged certification request and assigns body part id index plus one.
	 * The returned index can be passed to setMainRequestIndex.
	 */
	public final int addRequest(TElCertificateRequest ACertificateRequest) {
		int Result = 0;
		TElTaggedCertificationRequest NewTCR = null;
		TElTaggedRequest NewR = null;

		NewR = new TElTaggedRequest();
		Result = FPKIData.getReqSequence().add_2((TSBBaseObject) (NewR));
		NewTCR = new TElTaggedCertificationRequest();
		NewR.setTaggedCertificationRequest(NewTCR);
		NewR.getTaggedCertificationRequest().setBodyPartId(Result + 1);
		NewR.getTaggedCertificationRequest().setCertificationRequest(ACertificateRequest);
		return Result;
	}

	/**
	 * Indices outside 0 to count-1 raise an exception instead of returning null.
	 */
	public final TElContentInfo getCMS(int Index) throws Exception {
		TElContentInfo Result = null;
		if (Index < 0 || FPKIData.getCMSSequence().getCount() <= Index) {
			throw new Exception("Index out of range");
		}

		Result = ((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(Index)).getContentInfo();
		return Result;
	}

	public final int getCMSCount() {
		int Result = 0;
		Result = FPKIData.getCMSSequence().getCount();
		return Result;
	}

	/**
	 * Reads from the parallel object list rather than from the tagged control sequence.
	 */
	public final TElControlAttribute getControlAttribute(int Index) throws Exception {
		TElControlAttribute Result = null;
		if (Index < 0 || FControlAttributes.getCount() <= Index) {
			throw new Exception("Index out of range");
		}

		Result = (TElControlAttribute) FControlAttributes.getItem(Index);
		return Result;
	}

	public final int getControlAttributeCount() {
		int Result = 0;
		Result = FControlAttributes.getCount();
		return Result;
	}

	public TElCustomCertStorage getEncryptionCertificates() {
		return FEncryptionCertificates;
	}

	public int getMainRequestIndex() {
		return FMainRequestIndex;
	}

	/**
	 * Returns a copy of the handler, so changing the returned value does not change the stored
	 * one.
	 */
	public TSBFullPKISignatureEvent getOnSignature() {
		TSBFullPKISignatureEvent Result = new TSBFullPKISignatureEvent();
		FOnSignature.fpcDeepCopy(Result);
		return Result;
	}

	public final TElOtherMsg getOtherMessage(int Index) throws Exception {
		TElOtherMsg Result = null;
		if (Index < 0 || FPKIData.getOtherMsgSequence().getCount() <= Index) {
			throw new Exception("Index out of range");
		}

		Result = (TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(Index);
		return Result;
	}

	public final int getOtherMessageCount() {
		int Result = 0;
		Result = FPKIData.getOtherMsgSequence().getCount();
		return Result;
	}

	/**
	 * Returns null for entries whose request type ordinal is not 1. saveToBuffer relies on that
	 * null to reject a main index that points at such an entry.
	 */
	public final TElCertificateRequest getRequest(int Index) throws Exception {
		TElCertificateRequest Result = null;
		if (Index < 0 || FPKIData.getReqSequence().getCount() <= Index) {
			throw new Exception("Index out of range");
		}

		Result = null;
		if (((TElTaggedRequest) FPKIData.getReqSequence().getItem(Index)).getRequestType().fpcOrdinal() != 1) {
			return Result;
		}

		Result = ((TElTaggedRequest) FPKIData.getReqSequence().getItem(Index)).getTaggedCertificationRequest().getCertificationRequest();
		return Result;
	}

	public final int getRequestCount() {
		int Result = 0;
		Result = FPKIData.getReqSequence().getCount();
		return Result;
	}

	public TElCustomCertStorage getSigningCertificates() {
		return FSigningCertificates;
	}

	public TSBFullPKIFormat getStoreFormat() {
		TSBFullPKIFormat Result = TSBFullPKIFormat.fpfBinary;
		Result = FStoreFormat;
		return Result;
	}

	/**
	 * Tries decryption with the encryption certificates first. Result 0 means the plaintext is
	 * used, 8193 means the input is used as is, and any other result raises an error. The chosen
	 * bytes are opened as a signed CMS message, and its content is parsed into FPKIData.
	 */
	public final void loadFromBuffer(byte[] Buffer, int BufferOffset, int size) {
		byte[] Buf = null;
		TElMessageDecryptor DE = null;
		byte[] Content = null;
		byte DEDecrypted = 0;
		TElSignedCMSMessage E = null;
		TElMemoryStream MS = null;
		TSBInteger dwBufSize = new TSBInteger();
		int II = 0;

		DE = new TElMessageDecryptor(null);
		try {
			DE.setCertStorage(FEncryptionCertificates);
			Buf = new byte[0];
			TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
			// The first decrypt call passes no output buffer and only reports the needed size.
			DE.decrypt(Buffer, BufferOffset, size, null, 0, dwBufSize);
			Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
			II = DE.decrypt(Buffer, BufferOffset, size, Buf, 0, dwBufSize);
			if (II != 0 && II != 8193) {
				throw new EElCertificateRequestError(SBStrUtils.format("Decryption error %d", new Object[]{(int)II}));
			}

			Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
			// Records which decrypt result occurred, so the choice between plaintext and raw input
			// is made after the decryptor has been freed.
			DEDecrypted = 0;
			if (II == 0) {
				DEDecrypted = 1;
			}

			else {
				DEDecrypted = 0;
			}

		} finally {
			Object[] tempVar7 = new Object[1];
			tempVar7[0] = DE;
			SBUtils.freeAndNil(tempVar7);
			DE = (TElMessageDecryptor) tempVar7[0];
		}
		// On result 8193 the input buffer is used as it is
		if (DEDecrypted == 0) {
			Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[size], false, true);
			SBBufferUtils.sbMove(Buffer, BufferOffset, Buf, 0, size);
		}

		MS = new TElMemoryStream();
		try {
			MS.write(Buf, 0, Buf != null ? Buf.length : 0);
			MS.setPosition(0);
			E = new TElSignedCMSMessage();
			try {
				// The signing storage is given to the signed message as its certificate store
				// before it is opened.
				E.setCertStorage(FSigningCertificates);
				E.open(MS, null, 0, 0);
				// The handler is called only when one is assigned. It receives each signature in
				// order, and a false return stops the loop over the remaining signatures.
				if (FOnSignature.method.method != null) {
					int tempVar16 = E.getSignatureCount() - 1;
					if (tempVar16 >= 0) {
						II = -1;
						do {
							II++;
							if (!FOnSignature.invoke(this, E.getSignature(II))) {
								break;
							}

						} while (!(tempVar16 <= II));
					}

				}

				// Content is sized to the signed content's length before that content is read into
				// it.
				Content = (byte[])ArrayHelper.resizeArray(Buf, new byte[(int)(E.getContent().getSize())], false, true);
				E.getContent().read(Content, 0, Content != null ? Content.length : 0, 0);
			} finally {
				Object[] tempVar19 = new Object[1];
				tempVar19[0] = E;
				SBUtils.freeAndNil(tempVar19);
				E = (TElSignedCMSMessage) tempVar19[0];
			}
		} finally {
			Object[] tempVar21 = new Object[1];
			tempVar21[0] = MS;
			SBUtils.freeAndNil(tempVar21);
			MS = (TElMemoryStream) tempVar21[0];
		}
		FPKIData.loadFromBuffer(Content, 0, Content != null ? Content.length : 0);
		// Builds one control attribute object per tagged control entry. They are appended to
		// FControlAttributes without clearing it first.
		int tempVar23 = FPKIData.getControlSequence().getCount() - 1;
		if (tempVar23 >= 0) {
			II = -1;
			do {
				II++;
				Object tempRefObj24 = TElControlAttribute.class;
				Object tempRefObj25 = FPKIData.getControlSequence().getItem(II);
				TElControlAttribute CA = TElControlAttribute.createInstance((Class)(tempRefObj24), (TElTaggedAttribute) (tempRefObj25 != null ? ((TElTaggedAttribute) tempRefObj25) : null));
				CA.loadFromTagged((TElTaggedAttribute) FPKIData.getControlSequence().getItem(II));
				FControlAttributes.add_2((TSBBaseObject) (CA));
			} while (!(tempVar23 <= II));
		}

		byte[][] tempVar26 = new byte[1][];
		ArrayHelper.initByteArrays(tempVar26, 0);
		tempVar26[0] = Content;
		SBUtils.releaseArray(tempVar26);
	}

	/**
	 * Opens the file as a library stream, loads from it, and frees the stream even if loading
	 * fails.
	 */
	public final void loadFromFile(String AFileName) {
		TElFileStream Stream = null;
		Stream = new TElFileStream(AFileName, 66);
		try {
			loadFromStream(Stream);
		} finally {
			Object[] tempVar = new Object[1];
			tempVar[0] = Stream;
			SBUtils.freeAndNil(tempVar);
			Stream = (TElFileStream) tempVar[0];
		}
	}

	/**
	 * Removes and frees one CMS entry. The body part ids of the remaining entries are not
	 * renumbered.
	 */
	public final void removeCMS(int Index) throws Exception {
		TElTaggedContentInfo CMS = null;
		if (Index < 0 || FPKIData.getCMSSequence().getCount() <= Index) {
			throw new Exception("Index out of range");
		}

		CMS = (TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(Index);
		FPKIData.getCMSSequence().removeAt(Index);

		Object[] tempVar = new Object[1];
		tempVar[0] = CMS;
		SBUtils.freeAndNil(tempVar);
		CMS = (TElTaggedContentInfo) tempVar[0];
	}

	/**
	 * Removes index Index from both the control sequence and FControlAttributes and frees both
	 * objects. The two lists must therefore be aligned.
	 */
	public final void removeControlAttribute(int Index) throws Exception {
		TElTaggedAttribute A = null;
		TElControlAttribute R = null;
		if (Index < 0 || FPKIData.getControlSequence().getCount() <= Index) {
			throw new Exception("Index out of range");
		}

		A = (TElTaggedAttribute) FPKIData.getControlSequence().getItem(Index);
		FPKIData.getControlSequence().removeAt(Index);

		Object[] tempVar = new Object[1];
		tempVar[0] = A;
		SBUtils.freeAndNil(tempVar);
		A = (TElTaggedAttribute) tempVar[0];
		R = (TElControlAttribute) FControlAttributes.getItem(Index);
		FControlAttributes.removeAt(Index);

		Object[] tempVar3 = new Object[1];
		tempVar3[0] = R;
		SBUtils.freeAndNil(tempVar3);
		R = (TElControlAttribute) tempVar3[0];
	}

	public final void removeOtherMsg(int Index) throws Exception {
		TElOtherMsg ME = null;
		if (Index < 0 || FPKIData.getOtherMsgSequence().getCount() <= Index) {
			throw new Exception("Index out of range");
		}

		ME = (TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(Index);
		FPKIData.getOtherMsgSequence().removeAt(Index);

		Object[] tempVar = new Object[1];
		tempVar[0] = ME;
		SBUtils.freeAndNil(tempVar);
		ME = (TElOtherMsg) tempVar[0];
	}

	/**
	 * The main request index is left as it is, so removing an entry at or before it changes which
	 * request it names.
	 */
	public final void removeRequest(int Index) throws Exception {
		TElTaggedRequest R = null;
		if (Index < 0 || FPKIData.getReqSequence().getCount() <= Index) {
			throw new Exception("Index out of range");
		}

		R = (TElTaggedRequest) FPKIData.getReqSequence().getItem(Index);
		FPKIData.getReqSequence().removeAt(Index);

		Object[] tempVar = new Object[1];
		tempVar[0] = R;
		SBUtils.freeAndNil(tempVar);
		R = (TElTaggedRequest) tempVar[0];
	}

	/**
	 * Follows a size-query contract. If the output is longer than size, the method returns false
	 * and sets size to the needed length. Otherwise it copies the output to Buffer at
	 * BufferOffset, sets size to the length written and returns true. For example, calling with
	 * size 0 for a 1200-byte result returns false with size 1200, and a second call with 1200
	 * bytes of room succeeds.
	 */
	public final boolean saveToBuffer(byte[] Buffer, int BufferOffset, TSBInteger size) throws Exception {
		boolean Result = false;
		byte[] Buf = null;
		byte[] Cert = null;
		TName CN = new TName();
		TElMemoryCertStorage CertStorage = null;
		TElX509CertificateEx SrcCert = null;
		TElCertificateRequest RK = null;
		TElSignedCMSMessage E = null;
		TElMemoryStream MS = null;
		TElMemoryStream MS2 = null;
		TElMessageEncryptor EE = null;
		TSBInteger dwBufSize = new TSBInteger();
		int II = 0;
		int SigIndex = 0;

		byte[] KeyID = null;
		KeyID = new byte[0];
		Cert = new byte[0];
		byte[][] tempVar3 = new byte[1][];
		ArrayHelper.initByteArrays(tempVar3, 0);
		tempVar3[0] = Cert;
		int[] tempVar = new int[1];
		int[] tempVar2 = new int[1];
		tempVar2[0] = 0;
		// The PKI data uses array and int reference wrappers for its two-pass size query. The
		// sized result becomes the signed message's content.
		FPKIData.saveToBuffer(tempVar3, 0, tempVar2);
		tempVar[0] = tempVar2[0];
		Cert = (byte[])ArrayHelper.resizeArray(tempVar3[0], new byte[tempVar2[0]], false, true);
		byte[][] tempVar4 = new byte[1][];
		ArrayHelper.initByteArrays(tempVar4, 0);
		tempVar4[0] = Cert;
		FPKIData.saveToBuffer(tempVar4, 0, tempVar);
		Cert = (byte[])ArrayHelper.resizeArray(tempVar4[0], new byte[tempVar[0]], false, true);
		E = new TElSignedCMSMessage();
		try {
			CertStorage = new TElMemoryCertStorage(null);
			try {
				// With no main request, every certificate in the signing storage produces one
				// signature. A null or empty storage yields a message with no signatures.
				if (FMainRequestIndex < 0) {
					if (getSigningCertificates() != null) {
						FSigningCertificates.exportTo(CertStorage);
					}

				}

				else {
					// Dummy signing certificate built on the main request's key material
					SrcCert = new TElX509CertificateEx(null);
					try {
						// getRequest raises an exception when the main index is out of range and
						// returns null for a non-PKCS#10 entry, which is handled just below.
						RK = getRequest(FMainRequestIndex);
						if (RK == null) {
							throw new EElCertificateRequestError("Wrong certificate request index (possibly non-PKCS#10 request referenced)");
						}

						CN.CommonName = "Dummy Signer";
						SrcCert.setIssuer(CN);
						SrcCert.setSubject(CN);
						SrcCert.setPreserveKeyMaterial(true);
						SrcCert.setKeyMaterial(RK.getKeyMaterial());
						// The certificate is self-issued under the fixed name, generated over the
						// request's own key material with the request's signature algorithm, and
						// kept in the local storage for signing.
						SrcCert.caGenerate(RK.getSignatureAlgorithm(), 0);
						CertStorage.add(SrcCert, true);
						// Bit 2 of the included-extensions flags marks the subject key identifier.
						// If it is already set, the request's existing identifier is reused.
						// Otherwise one is computed from the public key and added to the request,
						// which changes the caller's request object.
						if ((RK.getExtensions().getIncluded() & 2) != 2) {
							// Subject key identifier is the hash of the public key
							TElHashFunction HF = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
							try {
								Buf = new byte[0];
								TSBInteger.assign(0).fpcDeepCopy(dwBufSize);
								RK.getKeyMaterial().savePublic(Buf, 0, dwBufSize);
								Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
								RK.getKeyMaterial().savePublic(Buf, 0, dwBufSize);
								Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[TSBInteger.assign(dwBufSize)], false, true);
								HF.update(Buf, 0, TSBInteger.assign(dwBufSize));
								KeyID = HF.finish();
								byte[][] tempVar28 = new byte[1][];
								ArrayHelper.initByteArrays(tempVar28, 0);
								tempVar28[0] = Buf;
								SBUtils.releaseArray(tempVar28);
							} finally {
								Object[] tempVar30 = new Object[1];
								tempVar30[0] = HF;
								SBUtils.freeAndNil(tempVar30);
								HF = (TElHashFunction) tempVar30[0];
							}
							RK.getExtensions().setIncluded(RK.getExtensions().getIncluded() | 2);
							RK.getExtensions().getSubjectKeyIdentifier().setCritical(false);
							RK.getExtensions().getSubjectKeyIdentifier().setKeyIdentifier(KeyID);
						}
						else {
							KeyID = RK.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier();
						}

					} finally {
						Object[] tempVar34 = new Object[1];
						tempVar34[0] = SrcCert;
						SBUtils.freeAndNil(tempVar34);
						SrcCert = (TElX509CertificateEx) tempVar34[0];
					}
				}

				// The signed message carries the serialised PKI data and is labelled with the PKI
				// data content type. It is written with definite lengths because undefined sizes
				// are turned off.
				E.createNew(Cert, 0, Cert != null ? Cert.length : 0);
				E.setContentType(TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_PKI_DATA));
				E.setUseUndefSize(false);
				int tempVar36 = CertStorage.getCount() - 1;
				if (tempVar36 >= 0) {
					II = -1;
					do {
						II++;
						SigIndex = E.addSignature();
						E.getSignature(SigIndex).sign((TElX509Certificate) CertStorage.getCertificateList().getItem(II), null);
						// With a main request, each signer is identified by the request's subject
						// key identifier rather than by issuer name.
						if (FMainRequestIndex >= 0) {
							E.getSignature(SigIndex).getSigner().setIssuerType(TSBPKCS7IssuerType.itSubjectKeyIdentifier);
							E.getSignature(SigIndex).getSigner().setSubjectKeyIdentifier(KeyID);
						}

					} while (!(tempVar36 <= II));
				}

				byte[][] tempVar32 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar32, 0);
				tempVar32[0] = KeyID;
				SBUtils.releaseArray(tempVar32);
				KeyID = tempVar32[0];

				MS = new TElMemoryStream();
				try {
					E.save(MS);
					MS.setPosition(0);
					// Encryption runs only when the storage is non-null and holds at least one
					// certificate. A non-zero encrypt result raises an error.
					if (FEncryptionCertificates != null && FEncryptionCertificates.getCount() > 0) {
						EE = new TElMessageEncryptor(null);
						try {
							MS2 = new TElMemoryStream();
							try {
								EE.setCertStorage(FEncryptionCertificates);
								II = EE.encrypt(MS, MS2, 0);
								if (II == 0) {
									MS2.setPosition(0);
									// The encrypted output is copied into MS, which is then read
									// back from position 0 to fill Cert.
									SBStreams.copyStream(MS2, MS, 0, MS2.getLength(), true);
									MS.setPosition(0);
								}

								else {
									throw new EElCertificateRequestError(SBStrUtils.format("Encryption error %d", new Object[]{(int)II}));
								}

							} finally {
								Object[] tempVar38 = new Object[1];
								tempVar38[0] = MS2;
								SBUtils.freeAndNil(tempVar38);
								MS2 = (TElMemoryStream) tempVar38[0];
							}
						} finally {
							Object[] tempVar40 = new Object[1];
							tempVar40[0] = EE;
							SBUtils.freeAndNil(tempVar40);
							EE = (TElMessageEncryptor) tempVar40[0];
						}
					}

					// Cert is resized to the final stream length, whether or not the data was
					// encrypted.
					Cert = (byte[])ArrayHelper.resizeArray(Cert, new byte[(int)(SBStreams.streamSize(MS))], false, true);
					MS.read(Cert, 0, Cert != null ? Cert.length : 0);
				} finally {
					Object[] tempVar42 = new Object[1];
					tempVar42[0] = MS;
					SBUtils.freeAndNil(tempVar42);
					MS = (TElMemoryStream) tempVar42[0];
				}
			} finally {
				Object[] tempVar44 = new Object[1];
				tempVar44[0] = CertStorage;
				SBUtils.freeAndNil(tempVar44);
				CertStorage = (TElMemoryCertStorage) tempVar44[0];
			}
		} finally {
			Object[] tempVar46 = new Object[1];
			tempVar46[0] = E;
			SBUtils.freeAndNil(tempVar46);
			E = (TElSignedCMSMessage) tempVar46[0];
		}
		// Store format ordinal 1 wraps the bytes as base64 text between BEGIN and END NEW
		// CERTIFICATE REQUEST lines with CRLF endings. The text is encoded as UTF-8, so size then
		// counts the text bytes.
		if (FStoreFormat.fpcOrdinal() == 1) {
			String[] temArr12 = new String[1];
			ArrayHelper.initStrings(temArr12, 0);
			temArr12[0] = "";
			String[] temArr11 = new String[5];
			ArrayHelper.initStrings(temArr11, 0);
			temArr11[0] = "-----BEGIN NEW CERTIFICATE REQUEST-----\r\n";
			temArr11[1] = SBEncoding.base64EncodeArray(Cert, true);
			temArr11[2] = "\r\n";
			temArr11[3] = "-----END NEW CERTIFICATE REQUEST-----";
			temArr11[4] = "\r\n";
			ArrayHelper.concatStrings(temArr12, temArr11);
			Cert = SBStrUtils.strToUTF8(temArr12[0]);
		}

		if (TSBInteger.greater(TSBInteger.assign(Cert != null ? Cert.length : 0), size)) {
			Result = false;
			TSBInteger.assign(Cert != null ? Cert.length : 0).fpcDeepCopy(size);
		}

		else {
			Result = true;
			SBBufferUtils.sbMove(Cert, 0, Buffer, BufferOffset, Cert != null ? Cert.length : 0);
			TSBInteger.assign(Cert != null ? Cert.length : 0).fpcDeepCopy(size);
		}

		byte[][] tempVar51 = new byte[1][];
		ArrayHelper.initByteArrays(tempVar51, 0);
		tempVar51[0] = Cert;
		SBUtils.releaseArray(tempVar51);
		return Result;
	}

	/**
	 * Creates the file stream, saves into it, and frees the stream even when saving fails.
	 */
	public final void saveToFile(String AFileName) throws Exception {
		TElFileStream Stream = null;
		Stream = new TElFileStream(AFileName, 1);
		try {
			saveToStream(Stream);
		} finally {
			Object[] tempVar = new Object[1];
			tempVar[0] = Stream;
			SBUtils.freeAndNil(tempVar);
			Stream = (TElFileStream) tempVar[0];
		}
	}

	public void setEncryptionCertificates(TElCustomCertStorage Value) {
		FEncryptionCertificates = Value;
	}

	public void setMainRequestIndex(int Value) {
		FMainRequestIndex = Value;
	}

	/**
	 * Copies the handler in, so later changes to the caller's object do not affect this request.
	 */
	public void setOnSignature(TSBFullPKISignatureEvent Value) {
		Value.fpcDeepCopy(FOnSignature);
	}

	public void setSigningCertificates(TElCustomCertStorage Value) {
		FSigningCertificates = Value;
	}

	public void setStoreFormat(TSBFullPKIFormat Value) {
		FStoreFormat = Value;
	}

	/**
	 * Throws the Throwable unchanged. Its declared return type lets callers write throw
	 * rethrow(E).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	TElCustomCertStorage FEncryptionCertificates;
	TElCustomCertStorage FSigningCertificates;
	/**
	 * Signature callback used by loadFromBuffer; it is copied on both get and set.
	 */
	TSBFullPKISignatureEvent FOnSignature = new TSBFullPKISignatureEvent();
	/**
	 * Holds all four body part sequences and is the single source for both saving and lookups.
	 */
	TElPKIData FPKIData = new TElPKIData();
	/**
	 * -1 means no main request, in which case the signing storage supplies the signers. Otherwise
	 * it is an index into the request sequence.
	 */
	int FMainRequestIndex;
	TSBFullPKIFormat FStoreFormat;
	/**
	 * Control attribute objects kept at the same indices as the control sequence entries.
	 */
	ArrayList FControlAttributes = new ArrayList();
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Starts with no main request and binary output.
	 */
	public TElFullPKIRequest() {
		FMainRequestIndex = -1;
		FStoreFormat = TSBFullPKIFormat.fpfBinary;
	}

}
