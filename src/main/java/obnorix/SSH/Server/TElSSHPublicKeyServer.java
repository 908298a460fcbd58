/*
 * Runs the server end of a length-prefixed packet exchange for adding, removing and listing public
 * keys, with all transport handled through the receive and send events. dataAvailable gathers
 * incoming bytes in FInBuffer until a whole packet is present. dispatchDataPacket then splits each
 * packet into a type string and a body and routes it to the static handler for that type. Handlers
 * decode bodies with the SBSSHUtils readers, pass keys and attributes to the application's events,
 * and answer through sendReply, which frames the body held in FOutBuffer. The negotiated
 * FActualVersion, set by the version packet, decides how add bodies are read and how list replies
 * are laid out.
 */
package obnorix.SSH.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSH.EElSSHPublicKeyError;
import obnorix.SSH.SBSSHUtils;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHPublicKeyAttributes;
import obnorix.SSH.TSBSSHPublicKeyAddEvent;
import obnorix.SSH.TSBSSHPublicKeyAttrubuteSupportedEvent;
import obnorix.SSH.TSBSSHPublicKeyErrorEvent;
import obnorix.SSH.TSBSSHPublicKeyListAttributesEvent;
import obnorix.SSH.TSBSSHPublicKeyListEvent;
import obnorix.SSH.TSBSSHPublicKeyReceiveEvent;
import obnorix.SSH.TSBSSHPublicKeyRemoveEvent;
import obnorix.SSH.TSBSSHPublicKeySendEvent;
import obnorix.SSH.TSBSSHPublicKeyStatusEvent;

/** Server side of the SSH Public Key Management protocol */
public class TElSSHPublicKeyServer extends TSBBaseObject
{
	/**
	 * Set by open and cleared by close; getActive reports it.
	 */
	protected boolean FActive;
	
	/**
	 * Application callbacks; each do* helper and handler fires one only when its method.method is
	 * non-null. The setters copy into these instances rather than replacing them.
	 */
	TNotifyEvent FOnOpen;
	
	TNotifyEvent FOnClose;
	
	/**
	 * Fired through doError; doVersion passes 108 when it rejects a version, and doRemove passes
	 * the key loader's result code.
	 */
	TSBSSHPublicKeyErrorEvent FOnError;
	
	/**
	 * The only source of input bytes; the handler fills the given buffer and returns how many
	 * bytes it placed there.
	 */
	TSBSSHPublicKeyReceiveEvent FOnReceive;
	
	TSBSSHPublicKeySendEvent FOnSend;
	
	TSBSSHPublicKeyStatusEvent FOnStatus;
	
	TSBSSHPublicKeyAddEvent FOnAdd;
	
	TSBSSHPublicKeyRemoveEvent FOnRemove;
	
	TSBSSHPublicKeyListEvent FOnList;
	
	TSBSSHPublicKeyListAttributesEvent FOnListAttributes;
	
	/**
	 * Consulted by checkAttrs for each mandatory attribute; with no handler assigned, every
	 * mandatory attribute counts as unsupported.
	 */
	TSBSSHPublicKeyAttrubuteSupportedEvent FOnAttributeSupported;
	
	/**
	 * Received bytes, with the first FInBufferIndex of them valid; once the length prefix is
	 * stripped, a packet body starts at index 0.
	 */
	protected byte[] FInBuffer;
	
	/**
	 * Outgoing packet; indexes 0-3 take the big-endian body length and the body starts at index 4.
	 */
	protected byte[] FOutBuffer;
	
	/**
	 * Number of valid bytes in FInBuffer, including any length prefix not yet stripped.
	 */
	protected int FInBufferIndex;
	
	/**
	 * Set to 2 by the constructor; sendVersion always advertises this value, not the negotiated
	 * one.
	 */
	int FLocalVersion;
	
	/**
	 * The smaller of the local and remote versions; it stays 0 until a version packet is handled.
	 * doAdd and doList branch on it.
	 */
	int FActualVersion;
	
	/**
	 * Set to -1 by open and replaced by the peer's value in doVersion, even when that value is
	 * rejected.
	 */
	int FRemoteVersion;
	
	/**
	 * Expects the body of one packet at FInBuffer[0..size) with its length prefix already removed.
	 * The type is an SSH string, so it occupies its length plus a 4-byte length field. For
	 * example, type "add" with size 20 takes 7 bytes, leaving a 13-byte body for the handler.
	 */
	public void dispatchDataPacket(int size)
	{
		SBSSHPubKeyServerDispatchDataPacketNestedVars frame = new SBSSHPubKeyServerDispatchDataPacketNestedVars();
		frame.Self = this;
		byte[] data = new byte[0];
		try {
			String packetType = SBSSHUtils.readString(FInBuffer, 0, size);
			int packetTypeLen = (packetType == null) ? 0 : packetType.length();
			packetTypeLen += 4;
			int dataLen = size - packetTypeLen;
			// A missing type, a body shorter than its own type field, or a size beyond the buffer
			// gets status 7 and no handler runs.
			if (packetType == null || dataLen < 0 || size > ((FInBuffer != null) ? FInBuffer.length : 0))
			{
				sendStatus(7, "", "");
				return;
			}
			// Copies only the bytes after the type, so every handler reads its fields from offset
			// 0.
			data = ((byte[])ArrayHelper.setLength(data, new byte[dataLen], false, true));
			SBBufferUtils.sbMove(FInBuffer ,packetTypeLen ,data ,0 ,dataLen);
			// Any type not matched here is answered with status 8.
			if (packetType.equals("version")) 
				doVersion(frame, data, dataLen);
			else
				if (packetType.equals("status")) 
					doStatus(frame, data, dataLen);
				else
					if (packetType.equals("add")) 
						doAdd(frame, data, dataLen);
					else
						if (packetType.equals("remove")) 
							doRemove(frame, data, dataLen);
						else
							if (packetType.equals("list")) 
								doList(frame, data, dataLen);
							else
								if (packetType.equals("listattributes")) 
									doListAttributes(frame, data, dataLen);
								else
									sendStatus(8, "", "");
		 } finally {
			// The one-element array lets releaseArray hand back the reference that is stored into
			// data.
			byte[][] dataRef = new byte[1][];
			ArrayHelper.initByteArrays(dataRef, 0);
			dataRef[0] = data;
			SBUtils.releaseArray(dataRef);
			data = dataRef[0];
		}
	}
	
	/**
	 * Precondition: the body is already at FOutBuffer[4..4+dataLen). This writes dataLen
	 * big-endian into bytes 0-3 and sends dataLen + 4 bytes, so a 10-byte body goes out as 14
	 * bytes.
	 */
	public void sendReply(int dataLen)
	{
		byte[] szBuf = new byte[0];
		try {
			szBuf = SBBufferUtils.getByteArrayFromDWordBE(dataLen);
			SBBufferUtils.sbMove(szBuf ,0 ,FOutBuffer ,0 ,((szBuf != null) ? szBuf.length : 0));
			doSend(FOutBuffer, 0, dataLen + ((szBuf != null) ? szBuf.length : 0));
		 } finally {
			byte[][] szBufRef = new byte[1][];
			ArrayHelper.initByteArrays(szBufRef, 0);
			szBufRef[0] = szBuf;
			SBUtils.releaseArray(szBufRef);
			szBuf = szBufRef[0];
		}
	}
	
	/**
	 * Copies the body behind the 4 reserved prefix bytes, then frames it; null data sends a bare
	 * 4-byte zero length. The body must fit in FOutBuffer minus those 4 bytes.
	 */
	public final void sendReply(byte[] data)
	{
		SBBufferUtils.sbMove(data ,0 ,FOutBuffer ,4 ,((data != null) ? data.length : 0));
		sendReply(((data != null) ? data.length : 0));
	}
	
	/**
	 * Only attributes flagged mandatory are checked, and the answer is reset to false before each
	 * query. The first one the handler does not confirm makes the result false; a list with no
	 * mandatory attributes is accepted.
	 */
	public static final boolean checkAttrs(SBSSHPubKeyServerDispatchDataPacketNestedVars frame, TElSSHPublicKeyAttributes attrs)
	{
		boolean result = true;
		TSBBoolean supported = new TSBBoolean();
		int count = attrs.getCount();
		int i = 0;
		while (i < count) {
			if (attrs.getAttrMandatory(i)) 
			{
				TSBBoolean.assign(false).fpcDeepCopy(supported);
				TElSSHPublicKeyServer server = frame.Self;
				if (server.FOnAttributeSupported.method.method != null)
					server.FOnAttributeSupported.invoke(server,attrs.getAttrName(i), supported);
				if (TSBBoolean.not(supported))
					return false;
			}
			i++;
		}
		return result;
	}
	
	/**
	 * Body layout: for version 1, a leading string; then the algorithm string and the key blob
	 * string; for version 2 or later, a flag byte, an attribute count, and that many name, value
	 * and mandatory-flag triples. Each string advances dataPos by its length + 4 and each boolean
	 * by 1, so "ssh-rsa" read at 0 moves dataPos to 11. A key that will not load gets status 5,
	 * unsupported mandatory attributes get 9, and otherwise the FOnAdd result is returned as the
	 * status.
	 */
	public static final void doAdd(SBSSHPubKeyServerDispatchDataPacketNestedVars frame, byte[] data, int dataLen)
	{
		String requiredAlg = "";
		byte[] publicBlob = new byte[0];
		int dataPos = 0;
		String attrName = "";
		String attrValue = "";
		TSBInteger resultCode = new TSBInteger();
		TSBString resultMessage = new TSBString();
		try {
			if (frame.Self.FOnAdd.method.method != null) 
			{
				try {
					TElSSHKey key = null;
					TElSSHPublicKeyAttributes attributes = null;
					try {
						{
							key = new TElSSHKey();
							attributes = new TElSSHPublicKeyAttributes();
							if (frame.Self.FActualVersion == 1) 
							{
								// In version 1 the leading string is read into resultMessage only
								// to step past it; that field is cleared again before FOnAdd runs.
								TSBString.assign(SBSSHUtils.readString(data, dataPos, dataLen)).fpcDeepCopy(resultMessage);
								dataPos = dataPos + ((resultMessage.value == null) ? 0 : resultMessage.value.length()) + 4;
							}
							requiredAlg = SBSSHUtils.readString(data, dataPos, dataLen);
							dataPos = dataPos + ((requiredAlg == null) ? 0 : requiredAlg.length()) + 4;
							publicBlob = SBUtils.bytesOfString(SBSSHUtils.readString(data, dataPos, dataLen));
							dataPos = dataPos + ((publicBlob != null) ? publicBlob.length : 0) + 4;
							boolean hasAttributes = false;
							int attrCount;
							// For version 1 no attribute section is read, so hasAttributes stays
							// false and the attribute list stays empty.
							if (frame.Self.FActualVersion >= 2) 
							{
								hasAttributes = SBSSHUtils.readBoolean(data, dataPos, dataLen);
								dataPos++;
								attrCount = SBSSHUtils.readLength(data, dataPos, dataLen);
								dataPos = dataPos + 4;
								{
									// The guarded do-while runs exactly attrCount times; a count
									// of zero or less reads no attributes.
									int lastAttr = attrCount - 1;
									int i = 0;
									if (i <= lastAttr)
									do {
										attrName = SBSSHUtils.readString(data, dataPos, dataLen);
										dataPos = dataPos + ((attrName == null) ? 0 : attrName.length()) + 4;
										attrValue = SBSSHUtils.readString(data, dataPos, dataLen);
										dataPos = dataPos + ((attrValue == null) ? 0 : attrValue.length()) + 4;
										boolean isMandatory = SBSSHUtils.readBoolean(data, dataPos, dataLen);
										dataPos++;
										attributes.add(attrName, attrValue, isMandatory);
									} while ((i += 1) <= lastAttr);
								}
							}
							int publicBlobLen = (publicBlob != null) ? publicBlob.length : 0;
							TSBInteger.assign(key.loadPublicKeyFromBlob(requiredAlg, publicBlob, 0, publicBlobLen)).fpcDeepCopy(resultCode);
							// The key must load with code 0 before attributes are checked. The
							// nested else branches pair with the inner attribute test (status 9)
							// and the outer load test (status 5).
							if (TSBInteger.equal(resultCode, 0)) 
								if (checkAttrs(frame, attributes)) 
								{
									TSBString.assign("").fpcDeepCopy(resultMessage);
									// The handler may change resultCode and resultMessage, and
									// both are echoed back as the status.
									frame.Self.FOnAdd.invoke(frame.Self,key,attributes,hasAttributes,resultCode,resultMessage);
									frame.Self.sendStatus(TSBInteger.assign(resultCode), TSBString.assign(resultMessage), "");
								}
								else
									frame.Self.sendStatus(9, "", "");
							else
								frame.Self.sendStatus(5, "", "");
						}
					}
					finally{
						// Key and attributes go through freeAndNil after the status has been sent,
						// on success and on error alike.
						Object[] keyRef = {key};
						SBUtils.freeAndNil(keyRef);
						key = (TElSSHKey) keyRef[0];
						Object[] attributesRef = {attributes};
						SBUtils.freeAndNil(attributesRef);
						attributes = (TElSSHPublicKeyAttributes) attributesRef[0];
					}
				} catch (Exception ex) {
					// defaultExceptionHandler decides whether the exception propagates; if it does
					// not, the peer receives status 7.
					if (SBBaseClasses.defaultExceptionHandler(ex, frame.Self.getInternalObjectID()))
						throw ex;
					frame.Self.sendStatus(7, "", "");
				}
			}
			else
				frame.Self.sendStatus(8, "Unsupported feature", "");
		 } finally {
			{
				// Each local string and array is passed through a one-element holder so the
				// release call can replace the reference.
				String[] requiredAlgRef = new String[1];
				ArrayHelper.initStrings(requiredAlgRef, 0);
				requiredAlgRef[0] = requiredAlg;
				SBUtils.releaseString(requiredAlgRef);
				requiredAlg = requiredAlgRef[0];
			}
			{
				byte[][] publicBlobRef = new byte[1][];
				ArrayHelper.initByteArrays(publicBlobRef, 0);
				publicBlobRef[0] = publicBlob;
				SBUtils.releaseArray(publicBlobRef);
				publicBlob = publicBlobRef[0];
			}
			{
				String[] attrNameRef = new String[1];
				ArrayHelper.initStrings(attrNameRef, 0);
				attrNameRef[0] = attrName;
				SBUtils.releaseString(attrNameRef);
				attrName = attrNameRef[0];
			}
			{
				String[] attrValueRef = new String[1];
				ArrayHelper.initStrings(attrValueRef, 0);
				attrValueRef[0] = attrValue;
				SBUtils.releaseString(attrValueRef);
				attrValue = attrValueRef[0];
			}
		}
	}
	
	/**
	 * FOnList fills two parallel lists, where keys[i] is paired with keysAttrs[i] when that entry
	 * exists. Each key produces one "publickey" reply, followed by a single status. An item of the
	 * wrong type throws EElSSHPublicKeyError, which leaves this method after the lists are freed,
	 * with no status sent.
	 */
	public static final void doList(SBSSHPubKeyServerDispatchDataPacketNestedVars frame, byte[] data, int dataLen)
	{
		byte[] publicBlob = new byte[0];
		TSBInteger resultCode = new TSBInteger();
		TSBInteger blobSize = new TSBInteger();
		TSBString resultMessage = new TSBString();
		TSBString keyAlgorithm = new TSBString();
		byte[] myAttrs = new byte[0];
		byte[] packet = new byte[0];
		byte[] attrBlob = new byte[0];
		try {
			if (frame.Self.FOnList.method.method != null) 
			{
				ArrayList keys = null;
				ArrayList keysAttrs = null;
				try {
					{
						keys = new ArrayList();
						keysAttrs = new ArrayList();
						// Defaults to success, so a handler that leaves these untouched yields
						// status 0 after the keys.
						TSBInteger.assign(0).fpcDeepCopy(resultCode);
						TSBString.assign("").fpcDeepCopy(resultMessage);
						frame.Self.FOnList.invoke(frame.Self,keys,keysAttrs,resultCode,resultMessage);
						if (TSBInteger.equal(resultCode, 0)) 
						{
							{
								int lastKey = keys.getCount() - 1;
								int i = 0;
								if (i <= lastKey)
								do {
									if (keys.getItem(i) instanceof TElSSHKey) 
									{
										TElSSHKey key = (TElSSHKey)keys.getItem(i);
										TElSSHPublicKeyAttributes attributes = null;
										if (keysAttrs.getCount() > i)
											if (keysAttrs.getItem(i) instanceof TElSSHPublicKeyAttributes) 
												attributes = (TElSSHPublicKeyAttributes)keysAttrs.getItem(i);
											else
												throw new EElSSHPublicKeyError("Invalid object type");
										// The first save call uses an empty buffer and a zero
										// blobSize only to learn the size. The buffer is resized
										// to that size, filled by the second call, then cut to the
										// blobSize reported.
										TSBInteger.assign(0).fpcDeepCopy(blobSize);
										key.savePublicKeyToBlob(keyAlgorithm, publicBlob, 0, blobSize);
										publicBlob = ((byte[])ArrayHelper.setLength(publicBlob, new byte[TSBInteger.assign(blobSize)], false, true));
										TSBInteger.assign(key.savePublicKeyToBlob(keyAlgorithm, publicBlob, 0, blobSize)).fpcDeepCopy(resultCode);
										publicBlob = ((byte[])ArrayHelper.setLength(publicBlob, new byte[TSBInteger.assign(blobSize)], false, true));
										// a key that cannot be serialized is skipped
										if (TSBInteger.not_equal(resultCode, 0)) 
											continue;
										// Only keys saved with code 0 reach this point; the
										// continue above jumps to the loop test, so later keys are
										// still sent. resultCode keeps each key's save result, so
										// a failure on the last key becomes the final status code.
										attrBlob = new byte[0];
										myAttrs = SBUtils.emptyArray();
										// Version 2 or later appends a big-endian count followed
										// by name and value string pairs, with no mandatory flag;
										// a key without attributes gets a count of 0.
										if (frame.Self.FActualVersion >= 2) 
										{
											if (attributes == null)
											{
												TByteArrayConst countConst = new TByteArrayConst();
												TByteArrayConst.assign(SBBufferUtils.getByteArrayFromDWordBE(0)).fpcDeepCopy(countConst);
												attrBlob = TByteArrayConst.assign_2(countConst);
											}
											else
											{
												TByteArrayConst countConst = new TByteArrayConst();
												TByteArrayConst.assign(SBBufferUtils.getByteArrayFromDWordBE(attributes.getCount())).fpcDeepCopy(countConst);
												attrBlob = TByteArrayConst.assign_2(countConst);
												{
													int lastAttr = attributes.getCount() - 1;
													int j = 0;
													if (j <= lastAttr)
													do {
														attrBlob = SBBufferUtils.sbConcatArrays(attrBlob, SBSSHUtils.writeString(SBUtils.bytesOfString(attributes.getAttrName(j)), false), SBSSHUtils.writeString(SBUtils.bytesOfString(attributes.getAttrValue(j)), false));
													} while ((j += 1) <= lastAttr);
												}
											}
										}
										else
										{
											// Version 1 carries only a single string: the value of
											// the first attribute named exactly "comment", or an
											// empty string if there is none.
											if (attributes != null)
												for (int j = 0; j < (attributes).getCount(); j++)
												{
													if (SBStrUtils.compareStr(((attributes).getAttrName(j)), "comment") == 0)
													{
														myAttrs = SBUtils.bytesOfString(((attributes).getAttrValue(j)));
														break;
													}
													
												}
											myAttrs = SBSSHUtils.writeString(myAttrs, false);
										}
										// Reply layout: "publickey", the version 1 comment string,
										// the algorithm, the blob, then the version 2 attribute
										// block. In version 2 myAttrs is empty, so it adds
										// nothing.
										packet = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("publickey"), false), myAttrs, SBSSHUtils.writeString(SBUtils.bytesOfString(keyAlgorithm.value), false), SBSSHUtils.writeString(publicBlob, false));
										if (frame.Self.FActualVersion >= 2) 
											packet = SBBufferUtils.sbConcatArrays(packet, attrBlob);
										frame.Self.sendReply(packet);
									}
									else
										throw new EElSSHPublicKeyError("Invalid object type");
								} while ((i += 1) <= lastKey);
							}
						}
						// Sent even when the handler reports a non-zero code, in which case no key
						// replies precede it.
						frame.Self.sendStatus(TSBInteger.assign(resultCode), TSBString.assign(resultMessage), "");
					}
				}
				finally{
					Object[] keysRef = {keys};
					SBUtils.freeAndNil(keysRef);
					keys = (ArrayList) keysRef[0];
					Object[] keysAttrsRef = {keysAttrs};
					SBUtils.freeAndNil(keysAttrsRef);
					keysAttrs = (ArrayList) keysAttrsRef[0];
				}
			}
			else
				frame.Self.sendStatus(8, "Unsupported feature", "");
		 } finally {
			{
				byte[][] attrBlobRef = new byte[1][];
				ArrayHelper.initByteArrays(attrBlobRef, 0);
				attrBlobRef[0] = attrBlob;
				SBUtils.releaseArray(attrBlobRef);
				attrBlob = attrBlobRef[0];
			}
			{
				byte[][] publicBlobRef = new byte[1][];
				ArrayHelper.initByteArrays(publicBlobRef, 0);
				publicBlobRef[0] = publicBlob;
				SBUtils.releaseArray(publicBlobRef);
				publicBlob = publicBlobRef[0];
			}
			{
				byte[][] packetRef = new byte[1][];
				ArrayHelper.initByteArrays(packetRef, 0);
				packetRef[0] = packet;
				SBUtils.releaseArray(packetRef);
				packet = packetRef[0];
			}
			{
				byte[][] myAttrsRef = new byte[1][];
				ArrayHelper.initByteArrays(myAttrsRef, 0);
				myAttrsRef[0] = myAttrs;
				SBUtils.releaseArray(myAttrsRef);
				myAttrs = myAttrsRef[0];
			}
		}
	}
	
	/**
	 * FOnListAttributes fills the attribute names plus a bit set of mandatory flags. Each name
	 * becomes one "attribute" reply carrying its flag, and a final status follows. The request
	 * body is not read.
	 */
	public static final void doListAttributes(SBSSHPubKeyServerDispatchDataPacketNestedVars frame, byte[] data, int dataLen)
	{
		TSBString resultMessage = new TSBString();
		TSBInteger resultCode = new TSBInteger();
		if (frame.Self.FOnListAttributes.method.method != null) 
		{
			TElStringList properties = null;
			TElBits properties_mandatory = null;
			try {
				{
					properties = new TElStringList();
					properties_mandatory = new TElBits();
					TSBInteger.assign(0).fpcDeepCopy(resultCode);
					TSBString.assign("").fpcDeepCopy(resultMessage);
					frame.Self.FOnListAttributes.invoke(frame.Self,properties,properties_mandatory,resultCode,resultMessage);
					if (TSBInteger.equal(resultCode, 0)) 
					{
						{
							int lastProperty = properties.getCount() - 1;
							int i = 0;
							if (i <= lastProperty)
							do {
								// Names past the end of the bit set are reported as not mandatory.
								boolean mandatory = false;
								if (properties_mandatory.getSize() > i)
									mandatory = properties_mandatory.getBits(i);
								frame.Self.sendReply(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("attribute"), false), SBSSHUtils.writeString(SBUtils.bytesOfString(properties.getString(i)), false), SBSSHUtils.writeBoolean(mandatory)));
							} while ((i += 1) <= lastProperty);
						}
					}
					frame.Self.sendStatus(TSBInteger.assign(resultCode), TSBString.assign(resultMessage), "");
				}
			}
			finally{
				Object[] propertiesRef = {properties};
				SBUtils.freeAndNil(propertiesRef);
				properties = (TElStringList) propertiesRef[0];
				Object[] mandatoryRef = {properties_mandatory};
				SBUtils.freeAndNil(mandatoryRef);
				properties_mandatory = (TElBits) mandatoryRef[0];
			}
		}
		else
			frame.Self.sendStatus(8, "Unsupported feature", "");
	}
	
	/**
	 * Body layout: the algorithm string, then the key blob string, which starts at the algorithm's
	 * length + 4. A body that fails to decode gets status 7. A key that will not load raises
	 * doError with the loader's code and gets status 5. Otherwise FOnRemove decides the returned
	 * status.
	 */
	public static final void doRemove(SBSSHPubKeyServerDispatchDataPacketNestedVars frame, byte[] data, int dataLen)
	{
		String requiredAlg = "";
		byte[] publicBlob = new byte[0];
		TSBInteger resultCode = new TSBInteger();
		TSBString resultMessage = new TSBString();
		// Preset to 0 so a handler that does not set it reports success.
		TSBInteger.assign(0).fpcDeepCopy(resultCode);
		if (frame.Self.FOnRemove.method.method != null) 
		{
			try {
				try {
					requiredAlg = SBSSHUtils.readString(data, 0, dataLen);
					publicBlob = SBUtils.bytesOfString(SBSSHUtils.readString(data, ((requiredAlg == null) ? 0 : requiredAlg.length()) + 4, dataLen));
				}
				catch(Exception ex){
					if (SBBaseClasses.defaultExceptionHandler(ex, frame.Self.getInternalObjectID()))
						throw ex;
					frame.Self.sendStatus(7, "", "");
					// Returning here still runs the outer finally that releases publicBlob.
					return;
				}
				TElSSHKey key = null;
				// Set only once FOnRemove has run, which keeps the parse-error path, already
				// answered with status 5, from sending a second status.
				boolean keyParsed = false;
				try {
					{
						key = new TElSSHKey();
						TSBInteger.assign(key.loadPublicKeyFromBlob(requiredAlg, publicBlob, 0, ((publicBlob != null) ? publicBlob.length : 0))).fpcDeepCopy(resultCode);
						if (TSBInteger.not_equal(resultCode, 0)) 
						{
							frame.Self.doError(TSBInteger.assign(resultCode), "Key parse error");
							frame.Self.sendStatus(5, "Key parse error", "");
						}
						else
						{
							TSBString.assign("").fpcDeepCopy(resultMessage);
							frame.Self.FOnRemove.invoke(frame.Self,key,resultCode,resultMessage);
							keyParsed = true;
						}
					}
				}
				finally{
					Object[] keyRef = {key};
					SBUtils.freeAndNil(keyRef);
					key = (TElSSHKey) keyRef[0];
				}
				// the status is sent once the key has been released
				if (keyParsed)
					frame.Self.sendStatus(TSBInteger.assign(resultCode), TSBString.assign(resultMessage), "");
			}
			finally{
				byte[][] publicBlobRef = new byte[1][];
				ArrayHelper.initByteArrays(publicBlobRef, 0);
				publicBlobRef[0] = publicBlob;
				SBUtils.releaseArray(publicBlobRef);
				publicBlob = publicBlobRef[0];
			}
		}
		else
			frame.Self.sendStatus(8, "Unsupported feature", "");
	}
	
	/**
	 * Body layout: a big-endian code, the message string at offset 4, and the language tag at the
	 * message length + 8. For message "ok" the tag starts at 10. A status from the peer gets no
	 * reply unless it fails to decode, in which case status 7 is sent.
	 */
	public static final void doStatus(SBSSHPubKeyServerDispatchDataPacketNestedVars frame, byte[] data, int dataLen)
	{
		int code = 0;
		String msg = "";
		String languageTag = "";
		try {
			code = SBSSHUtils.readLength(data, 0, dataLen);
			msg = SBSSHUtils.readString(data, 4, dataLen);
			languageTag = SBSSHUtils.readString(data, ((msg == null) ? 0 : msg.length()) + 8, dataLen);
		}
		catch(Exception ex){
			if (SBBaseClasses.defaultExceptionHandler(ex, frame.Self.getInternalObjectID()))
				throw ex;
			frame.Self.sendStatus(7, "", "");
			return;
		}
		if (frame.Self.FOnStatus.method.method != null) 
			frame.Self.FOnStatus.invoke(frame.Self,code,msg,languageTag);
	}
	
	/**
	 * Takes the smaller of the local version and the peer's version. A peer sending 3 against
	 * local 2 gives 2, which fires FOnOpen and then replies with the local version. A peer sending
	 * 0, or any negative value, falls outside 1-2 and gets status 3 and error 108.
	 */
	public static final void doVersion(SBSSHPubKeyServerDispatchDataPacketNestedVars frame, byte[] data, int dataLen)
	{
		int version = 0;
		try {
			version = SBSSHUtils.readLength(data, 0, dataLen);
		}
		catch(Exception ex){
			if (SBBaseClasses.defaultExceptionHandler(ex, frame.Self.getInternalObjectID()))
				throw ex;
			frame.Self.sendStatus(7, "", "");
			return;
		}
		frame.Self.FRemoteVersion = version;
		// FRemoteVersion and FActualVersion are stored before the range check, so getVersion and
		// getRemoteVersion reflect a rejected version as well.
		frame.Self.FActualVersion = (int)SBUtils.min((long)frame.Self.FLocalVersion, (long)version);
		if (frame.Self.FActualVersion < 1 || frame.Self.FActualVersion > 2) 
		{
			frame.Self.sendStatus(3, "Only 1 and 2 versions are supported", "");
			frame.Self.doError(108, "Unsupported version");
		}
		else
		{
			// The open handler runs before the version reply is sent.
			frame.Self.doOpen();
			sendVersion(frame);
		}
	}
	
	/**
	 * Reply is the "version" string followed by the local version as a big-endian 32-bit value.
	 */
	public static final void sendVersion(SBSSHPubKeyServerDispatchDataPacketNestedVars frame)
	{
		frame.Self.sendReply(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("version"), false), SBBufferUtils.getByteArrayFromDWordBE(frame.Self.FLocalVersion)));
	}
	
	public TElSSHPublicKeyServer()
	{
		FOnOpen = new TNotifyEvent();
		FOnClose = new TNotifyEvent();
		FOnError = new TSBSSHPublicKeyErrorEvent();
		FOnReceive = new TSBSSHPublicKeyReceiveEvent();
		FOnSend = new TSBSSHPublicKeySendEvent();
		FOnStatus = new TSBSSHPublicKeyStatusEvent();
		FOnAdd = new TSBSSHPublicKeyAddEvent();
		FOnRemove = new TSBSSHPublicKeyRemoveEvent();
		FOnList = new TSBSSHPublicKeyListEvent();
		FOnListAttributes = new TSBSSHPublicKeyListAttributesEvent();
		FOnAttributeSupported = new TSBSSHPublicKeyAttrubuteSupportedEvent();
		// Both buffers are sized to the 16384-byte packet limit that dataAvailable enforces; the
		// input buffer also holds the 4-byte length prefix ahead of the body.
		FInBuffer = ((byte[])ArrayHelper.setLength(FInBuffer, new byte[16384 + 4], false, true));
		FOutBuffer = ((byte[])ArrayHelper.setLength(FOutBuffer, new byte[16384], false, true));
		// Starts with no buffered input and advertises version 2.
		FInBufferIndex = 0;
		FLocalVersion = 2;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Has an empty body, so the static initializer does nothing more.
	 */
	public static void fpc_init_typed_consts_helper(){
	}
	
	/**
	 * Releases both packet buffers before the base class teardown.
	 */
	@Override
	public void Destroy()
	{
		byte[][] inBufferRef = new byte[1][];
		ArrayHelper.initByteArrays(inBufferRef, 0);
		inBufferRef[0] = FInBuffer;
		SBUtils.releaseArray(inBufferRef);
		FInBuffer = inBufferRef[0];
		byte[][] outBufferRef = new byte[1][];
		ArrayHelper.initByteArrays(outBufferRef, 0);
		outBufferRef[0] = FOutBuffer;
		SBUtils.releaseArray(outBufferRef);
		FOutBuffer = outBufferRef[0];
		super.Destroy();
	}
	
	/**
	 * FOnClose fires while FActive is still true, so getActive returns true inside that handler.
	 */
	public final void close(){
		doClose();
		FActive = false;
	}
	
	/**
	 * Reads incrementally and asks for no more than the current packet needs. With 0 bytes
	 * buffered it requests the 4-byte prefix. Once the prefix holds 100, it requests 100 - 4 + 4 =
	 * 100 more, ending at FInBufferIndex 104. Partial reads only accumulate, and a later call
	 * requests the rest.
	 */
	public final void dataAvailable()
	{
		byte[] tstBuf = new byte[0];
		int bytesRead = 0;
		int bytesToRead = 0;
		int packetLen = 0;
		if (FInBufferIndex >= 4) 
		{
			// big-endian 32-bit packet length prefix
			packetLen = (FInBuffer[0] & 0xff) << 24 | (FInBuffer[1] & 0xff) << 16 | (FInBuffer[2] & 0xff) << 8 | FInBuffer[3] & 0xff;
			// An out-of-range length is answered with status 7, and nothing buffered is consumed.
			if (packetLen < 1 || packetLen > 16384) 
			{
				sendStatus(7, "", "");
				return;
			}
			bytesToRead = packetLen - FInBufferIndex + 4;
		}
		else
			bytesToRead = 4 - FInBufferIndex;
		tstBuf = ((byte[])ArrayHelper.setLength(tstBuf, new byte[bytesToRead], false, true));
		{
			byte[][] tstBufRef = new byte[1][];
			ArrayHelper.initByteArrays(tstBufRef, 0);
			tstBufRef[0] = tstBuf;
			int[] bytesReadRef = new int[1];
			bytesRead = 0;
			bytesReadRef[0] = bytesRead;
			// With no receive handler bytesRead stays 0, so nothing is appended and no dispatch
			// happens.
			doReceive(tstBufRef, bytesToRead, bytesReadRef);
			bytesRead = bytesReadRef[0];
			tstBuf = tstBufRef[0];
		}
		SBBufferUtils.sbMove(tstBuf ,0 ,FInBuffer ,FInBufferIndex ,bytesRead);
		{
			byte[][] releaseRef = new byte[1][];
			ArrayHelper.initByteArrays(releaseRef, 0);
			releaseRef[0] = tstBuf;
			SBUtils.releaseArray(releaseRef);
			tstBuf = releaseRef[0];
		}
		FInBufferIndex = FInBufferIndex + bytesRead;
		// Dispatching happens only after a call that received everything it asked for.
		if (bytesToRead <= bytesRead) 
		{
			while (FInBufferIndex >= 4)
			{
				packetLen = (FInBuffer[0] & 0xff) << 24 | (FInBuffer[1] & 0xff) << 16 | (FInBuffer[2] & 0xff) << 8 | FInBuffer[3] & 0xff;
				// Stops when the buffered data does not yet cover the prefix plus the whole body.
				if (packetLen + 4 > FInBufferIndex) 
					break;
				// Strips the prefix so the body sits at index 0, which is where dispatchDataPacket
				// reads.
				SBBufferUtils.sbMove(FInBuffer ,4 ,FInBuffer ,0 ,FInBufferIndex - 4);
				FInBufferIndex = FInBufferIndex - 4;
				dispatchDataPacket(packetLen);
				// Shifts any bytes after the handled body down to index 0 for the next pass.
				SBBufferUtils.sbMove(FInBuffer ,packetLen ,FInBuffer ,0 ,FInBufferIndex - packetLen);
				FInBufferIndex = FInBufferIndex - packetLen;
			}
		}
	}
	
	public void doClose()
	{
		if (FOnClose.method.method != null) 
			FOnClose.invoke(this);
	}
	
	public void doError(int code, String message)
	{
		if (FOnError.method.method != null) 
			FOnError.invoke(this,code,message);
	}
	
	public void doOpen()
	{
		if (FOnOpen.method.method != null) 
			FOnOpen.invoke(this);
	}
	
	/**
	 * The handler fills buffer[0] in place; without a handler receivedBytes keeps the value the
	 * caller put there.
	 */
	public void doReceive(byte[][] buffer, int desiredBytes, int[] receivedBytes)
	{
		if (FOnReceive.method.method != null) 
			receivedBytes[0] = FOnReceive.invoke(this,buffer[0],desiredBytes);
	}
	
	public void doSend(byte[] buffer, int offset, int length)
	{
		if (FOnSend.method.method != null) 
			FOnSend.invoke(this,buffer,offset,length);
	}
	
	public boolean getActive()
	{
		boolean result = false;
		result = FActive;
		return result;
	}
	
	/**
	 * A direct-read alternative to dataAvailable. It makes one receive for the 4-byte length and
	 * one for the whole body, which lands at FInBuffer[0] in the layout dispatchDataPacket reads.
	 * It neither dispatches nor touches FInBufferIndex. A short read or a length outside 1-16384
	 * sends status 7 and returns false.
	 */
	public boolean getDataPacket(byte[][] buffer, int[] bufferSize)
	{
		boolean result = false;
		byte[] sizeBuf = new byte[0];
		int bytesRead = 0;
		int packetSize = 0;
		try {
			{
				sizeBuf = ((byte[])ArrayHelper.setLength(sizeBuf, new byte[4], false, true));
				{
					byte[][] sizeBufRef = new byte[1][];
					ArrayHelper.initByteArrays(sizeBufRef, 0);
					sizeBufRef[0] = sizeBuf;
					int[] bytesReadRef = new int[1];
					bytesRead = 0;
					bytesReadRef[0] = bytesRead;
					doReceive(sizeBufRef, 4, bytesReadRef);
					bytesRead = bytesReadRef[0];
					sizeBuf = sizeBufRef[0];
				}
				packetSize = SBSSHUtils.readLength(sizeBuf, 0, 4);
				if (bytesRead != 4 || packetSize < 1 || packetSize > 16384) 
				{
					sendStatus(7, "", "");
					return result;
				}
				{
					byte[][] inBufferRef = new byte[1][];
					ArrayHelper.initByteArrays(inBufferRef, 0);
					inBufferRef[0] = FInBuffer;
					int[] receivedRef = new int[1];
					receivedRef[0] = bytesRead;
					doReceive(inBufferRef, packetSize, receivedRef);
					bytesRead = receivedRef[0];
					FInBuffer = inBufferRef[0];
				}
				if (packetSize == bytesRead) 
				{
					bufferSize[0] = packetSize;
					result = true;
				}
				else
					sendStatus(7, "", "");
			}
		}
		finally{
			byte[][] sizeBufRef = new byte[1][];
			ArrayHelper.initByteArrays(sizeBufRef, 0);
			sizeBufRef[0] = sizeBuf;
			SBUtils.releaseArray(sizeBufRef);
			sizeBuf = sizeBufRef[0];
		}
		return result;
	}
	
	/**
	 * Each getter copies the stored event into a new object with fpcDeepCopy instead of returning
	 * the field; each setter copies into the existing field.
	 */
	public TSBSSHPublicKeyAddEvent getOnAdd()
	{
		TSBSSHPublicKeyAddEvent result = new TSBSSHPublicKeyAddEvent();
		FOnAdd.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSSHPublicKeyAttrubuteSupportedEvent getOnAttributeSupported()
	{
		TSBSSHPublicKeyAttrubuteSupportedEvent result = new TSBSSHPublicKeyAttrubuteSupportedEvent();
		FOnAttributeSupported.fpcDeepCopy(result);
		return result;
	}
	
	public TNotifyEvent getOnClose()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnClose.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSSHPublicKeyErrorEvent getOnError()
	{
		TSBSSHPublicKeyErrorEvent result = new TSBSSHPublicKeyErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSSHPublicKeyListEvent getOnList()
	{
		TSBSSHPublicKeyListEvent result = new TSBSSHPublicKeyListEvent();
		FOnList.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSSHPublicKeyListAttributesEvent getOnListAttributes()
	{
		TSBSSHPublicKeyListAttributesEvent result = new TSBSSHPublicKeyListAttributesEvent();
		FOnListAttributes.fpcDeepCopy(result);
		return result;
	}
	
	public TNotifyEvent getOnOpen()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnOpen.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSSHPublicKeyReceiveEvent getOnReceive()
	{
		TSBSSHPublicKeyReceiveEvent result = new TSBSSHPublicKeyReceiveEvent();
		FOnReceive.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSSHPublicKeyRemoveEvent getOnRemove()
	{
		TSBSSHPublicKeyRemoveEvent result = new TSBSSHPublicKeyRemoveEvent();
		FOnRemove.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSSHPublicKeySendEvent getOnSend()
	{
		TSBSSHPublicKeySendEvent result = new TSBSSHPublicKeySendEvent();
		FOnSend.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSSHPublicKeyStatusEvent getOnStatus()
	{
		TSBSSHPublicKeyStatusEvent result = new TSBSSHPublicKeyStatusEvent();
		FOnStatus.fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Returns 0 before open, -1 after open, and the peer's value once a version packet has been
	 * handled.
	 */
	public int getRemoteVersion()
	{
		int result = 0;
		result = FRemoteVersion;
		return result;
	}
	
	/**
	 * Returns the negotiated version, 0 before any version packet, or the out-of-range value of a
	 * rejected one.
	 */
	public int getVersion()
	{
		int result = 0;
		result = FActualVersion;
		return result;
	}
	
	/**
	 * Sends nothing and leaves the input buffer as it is; the exchange advances only when packets
	 * are fed in through dataAvailable.
	 */
	public final void open()
	{
		FActive = true;
		FRemoteVersion = -1;
	}
	
	/**
	 * Body layout: the "status" string, the code as a big-endian 32-bit value, then the message
	 * and language-tag strings.
	 */
	public final void sendStatus(int code, String message, String languageTag)
	{
		sendReply(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("status"), false), SBBufferUtils.getByteArrayFromDWordBE(code), SBSSHUtils.writeString(SBUtils.bytesOfString(message), false), SBSSHUtils.writeString(SBUtils.bytesOfString(languageTag), false)));
	}
	
	public void setOnAdd(TSBSSHPublicKeyAddEvent value)
	{
		value.fpcDeepCopy(FOnAdd);
	}
	
	public void setOnAttributeSupported(TSBSSHPublicKeyAttrubuteSupportedEvent value)
	{
		value.fpcDeepCopy(FOnAttributeSupported);
	}
	
	public void setOnClose(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnClose);
	}
	
	public void setOnError(TSBSSHPublicKeyErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}
	
	public void setOnList(TSBSSHPublicKeyListEvent value)
	{
		value.fpcDeepCopy(FOnList);
	}
	
	public void setOnListAttributes(TSBSSHPublicKeyListAttributesEvent value)
	{
		value.fpcDeepCopy(FOnListAttributes);
	}
	
	public void setOnOpen(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnOpen);
	}
	
	public void setOnReceive(TSBSSHPublicKeyReceiveEvent value)
	{
		value.fpcDeepCopy(FOnReceive);
	}
	
	public void setOnRemove(TSBSSHPublicKeyRemoveEvent value)
	{
		value.fpcDeepCopy(FOnRemove);
	}
	
	public void setOnSend(TSBSSHPublicKeySendEvent value)
	{
		value.fpcDeepCopy(FOnSend);
	}
	
	public void setOnStatus(TSBSSHPublicKeyStatusEvent value)
	{
		value.fpcDeepCopy(FOnStatus);
	}
	
}
