/*
 * Reads and writes one OpenPGP packet and keeps its body in memory. Synchronous loading goes
 * through load, which pulls the header, the length and the body bytes through doRead from the
 * FOnRead handler. In async mode, load only primes FLoadState and FBytesNeeded, and each later
 * dataAvailable call advances that state machine by one read. Saving goes through save, which
 * drains the body from FInternalBuffer via saveBodyChunk, builds an old- or new-format header and
 * pushes both through doWrite to FOnWrite. loadFromStream and saveToStream bind those handlers to
 * a TElPGPStreamIO for the duration of one call and then restore the previous handlers.
 */
package obnorix.PGP;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

public class TElPGPEntity extends DestructibleObject  {
	
	/**
	 * Async loading position; dataAvailable switches on its ordinal, and the existing comments
	 * there name what each ordinal handles.
	 */
	public TSBPGPLoadState FLoadState;
	public byte FPacketType = 0;
	/**
	 * Copied by assign and reset to 0 by beforeSave.
	 */
	public int FPacketSize;
	/**
	 * Receives the loaded body through loadBodyChunk; during save it is reused as the staging
	 * buffer for the bytes that are written.
	 */
	public byte[] FBuffer;
	/**
	 * While loading asynchronously it collects header and length bytes until a state is complete;
	 * during save it is the source that saveBodyChunk consumes from the front.
	 */
	public byte[] FInternalBuffer;
	/**
	 * In async mode, the number of bytes the current state still waits for; it drops by each read
	 * count and triggers the state change when it reaches 0.
	 */
	public int FBytesNeeded;
	/**
	 * Set true by load and false by save.
	 */
	public boolean FLoading;
	public boolean FSavingToStream;
	public TElStream FStream;
	/**
	 * Passed as user data to every FOnRead call; load and save set it from their first argument.
	 */
	public DestructibleObject FReadUserData;
	/**
	 * Passed as user data to every FOnWrite call.
	 */
	public DestructibleObject FWriteUserData;
	
	public TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
	public TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
	public TNotifyEvent FOnFinish = new TNotifyEvent();
	
	public boolean FOldPacket = false;
	/**
	 * Bit 0 suppresses the packet header in save, and bit 1 (with bit 0 clear) enables the
	 * length-prefix block written before the packet.
	 */
	public int FWriteFlags = 0;
	public boolean FAsyncMode = false;
	public byte getPacketType() {
		return (byte) (FPacketType & 0xFF);
	}
	/**
	 * When true, async loading enters the undefined-size state even after a definite length has
	 * been parsed.
	 */
	public boolean FForceUndefLenProcessing = false;

	static {
		fpc_init_typed_consts_helper();
	}
	 
	/**
	 * Returns false for every type, so load and dataAvailable throw
	 * EElPGPInvalidPacketTypeException on any packet unless this is overridden.
	 */
	public boolean isValidType(byte AType) {
		return false;
	}
	
	/**
	 * Looks up create__fpcvirtualclassmethod__ by name on the given class through a
	 * __fpc_virtualclassmethod_pv_t119 pointer, copies the pointer into a fresh one and invokes
	 * it.
	 */
	public static TElPGPEntity create(final Class classType) {
		{
		__fpc_virtualclassmethod_pv_t119 lookup = new __fpc_virtualclassmethod_pv_t119(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
		__fpc_virtualclassmethod_pv_t119 method = new __fpc_virtualclassmethod_pv_t119();
		lookup.fpcDeepCopy(method);
		return method.invoke();
		}
	}
	public static TElPGPEntity create__fpcvirtualclassmethod__(final Class classType) {
		
		return new TElPGPEntity();
	}
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Passes both byte buffers to SBUtils.releaseArray and drops the stream and user-data
	 * references before the base destruction runs.
	 */
	public void Destroy() {
		byte[][] taFBuffer = new byte[1][];
		taFBuffer[0] = FBuffer;
		SBUtils.releaseArray(taFBuffer);
		FBuffer = taFBuffer[0];
		byte[][] taFInternalBuffer = new byte[1][];
		taFInternalBuffer[0] = FInternalBuffer;
		SBUtils.releaseArray(taFInternalBuffer);
		FInternalBuffer = taFInternalBuffer[0];
		FStream = null; 
		FReadUserData = null; 
		FWriteUserData = null; 
		super.Destroy();
	}	
	/**
	 * Copies only the packet format flag, the type, the size and both buffers, each buffer through
	 * SBUtils.cloneArray; event handlers, write flags, async mode and load state stay as they are
	 * on this object.
	 */
	public void assign( final DestructibleObject Source) {
		if (!(Source instanceof TElPGPEntity)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		TElPGPEntity SourcePE = (TElPGPEntity)Source;
		FOldPacket = SourcePE.FOldPacket;
		FPacketType = (byte) (SourcePE.FPacketType & 0xFF);
		FPacketSize = SourcePE.FPacketSize;
		FInternalBuffer = SBUtils.cloneArray(SourcePE.FInternalBuffer);
		FBuffer = SBUtils.cloneArray(SourcePE.FBuffer);
	}
	/**
	 * Rejects a non-entity target and then lets the target pull the values through its own assign.
	 */
	public void assignTo( final DestructibleObject Dest) {
		if (!(Dest instanceof TElPGPEntity)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		((TElPGPEntity)Dest).assign(this);
	}
	public boolean getForceUndefLenProcessing() {
		return FForceUndefLenProcessing;
	}
	
	public void setForceUndefLenProcessing( boolean Value) {
		FForceUndefLenProcessing = Value;
	}
	
	/**
	 * Runs at the start of save; with this base version FInternalBuffer is empty, so saveBodyChunk
	 * yields zero bytes and the packet body is empty.
	 */
	public void beforeSave() {
		FPacketSize = 0;
		FInternalBuffer = new byte[0];
	}
	
	public void beforeLoad() {
	}
	
	public void bodyLoaded() {
	}
	
	/**
	 * Advances the async loader by one step: it reads what the current state needs and then, once
	 * FBytesNeeded reaches 0, decodes the collected bytes and picks the next state. load must have
	 * run first in async mode, so that the state is the header state and one byte is needed. Calls
	 * outside async mode return at once.
	 */
	public void dataAvailable() {
		if (FAsyncMode) {
			TSBBoolean fail = new TSBBoolean();
			byte[] chunk = new byte[0];
			byte[] readBuf = new byte[0];
			try {
				TSBBoolean.assign(false).fpcDeepCopy(fail);
				chunk = (byte[])ArrayHelper.a(chunk, new byte[65536], false, true);
				int state = FLoadState.fpcOrdinal();
				// nothing is read (and nothing processed) when no bytes are pending or the packet is finished
				if ((FBytesNeeded == 0 || state == 6) && state != 4 && state != 5) {
					return;
				}
				switch (state) {
					case 3:
					case 5: {
						// chunk or last chunk of known size
						TSBBoolean.assign(false).fpcDeepCopy(fail);
						byte[][] chunkTmp = new byte[][] { chunk };
						int[] countTmp = new int[] { 0 };
						// Reads at most 64 KiB per call; for example, with 100000 bytes needed,
						// the first call loads 65536 and leaves 34464 for the next call.
						doRead(chunkTmp, (int)SBUtils.min(FBytesNeeded & 0xFFFFFFFFL, 65536L), countTmp, fail);
						chunk = chunkTmp[0];
						int count = countTmp[0];
						chunk = (byte[])ArrayHelper.a(chunk, new byte[count], false, true);
						loadBodyChunk(chunk, false);
						FBytesNeeded -= count;
						break;
					}
					case 4: {
						// chunk of undefined size, read until the source is exhausted
						TSBBoolean.assign(false).fpcDeepCopy(fail);
						byte[][] chunkTmp = new byte[][] { chunk };
						int[] countTmp = new int[] { 0 };
						doRead(chunkTmp, 65536, countTmp, fail);
						chunk = chunkTmp[0];
						chunk = (byte[])ArrayHelper.a(chunk, new byte[countTmp[0]], false, true);
						loadBodyChunk(chunk, false);
						// Here the read handler's fail flag marks the end of the data instead of
						// an error: the body is finished and FOnFinish fires.
						if (TSBBoolean.assign(fail)) {
							bodyLoaded();
							FLoadState = TSBPGPLoadState.lsFinished;
							if (FOnFinish.method.method != null) {
								FOnFinish.invoke(this);
							}
						}
						break;
					}
					default: {
						// header and length bytes are collected in the internal buffer
						int oldLen = (FInternalBuffer != null) ? FInternalBuffer.length : 0;
						readBuf = (byte[])ArrayHelper.a(readBuf, new byte[FBytesNeeded], false, true);
						byte[][] readTmp = new byte[][] { readBuf };
						int[] countTmp = new int[] { 0 };
						doRead(readTmp, FBytesNeeded, countTmp, fail);
						readBuf = readTmp[0];
						int count = countTmp[0];
						FInternalBuffer = (byte[])ArrayHelper.a(FInternalBuffer, new byte[oldLen + count], false, true);
						FBytesNeeded -= count;
						SBUtils.sbMove(readBuf, 0, FInternalBuffer, oldLen, count);
						break;
					}
				}
				// A failed read is only an error while bytes are still outstanding.
				if (TSBBoolean.and(FBytesNeeded != 0, fail)) {
					throw new EElPGPInvalidPacketException("Unexpected end of packet");
				}
				if (FBytesNeeded == 0) {
					switch (FLoadState.fpcOrdinal()) {
						case 0: {
							// packet header
							int tag = FInternalBuffer[0] & 0xFF;
							if ((tag & 0x80) == 0) {
								throw new EElPGPInvalidPacketException("Invalid PGP packet");
							}
							if ((tag & 0xC0) != 0xC0) {
								FOldPacket = true;
								// In the old format, bits 5..2 hold the type and bits 1..0 the
								// length width; for example, 0x99 gives type 6 and width code 1,
								// so two length bytes follow.
								byte packetType = (byte) (((tag & ~0xC0) >>> 2) & 0xFF);
								if (!isValidType(packetType)) {
									throw new EElPGPInvalidPacketTypeException("Invalid PGP packet type");
								}
								FPacketType = packetType;
								FLoadState = TSBPGPLoadState.lsOldPacketLen;
								switch (FInternalBuffer[0] & 0x03) {
									case 0: FBytesNeeded = 1; 
										break;
									case 1: FBytesNeeded = 2; 
										break;
									case 2: FBytesNeeded = 4; 
										break;
									// Width code 3 has no length bytes; the body then runs until
									// the read handler reports failure.
									case 3: 
										FBytesNeeded = 0;
										FLoadState = TSBPGPLoadState.lsUndefSizeChunk;
										break;
								}
							} else {
								FOldPacket = false;
								// In the new format, the low six bits are the type; for example,
								// 0xCB gives type 11, and exactly one length byte is requested
								// first.
								byte packetType = (byte) (tag & 0x3F);
								if (!isValidType(packetType)) {
									throw new EElPGPInvalidPacketTypeException("Invalid PGP packet type");
								}
								FPacketType = packetType;
								FLoadState = TSBPGPLoadState.lsNewPacketLen;
								FBytesNeeded = 1;
							}
							// Cleared so that the length bytes start at index 0 for the length
							// states.
							FInternalBuffer = new byte[0];
							break;
						}
						case 1: {
							// old format length
							int len = (FInternalBuffer != null) ? FInternalBuffer.length : 0;
							if (len == 1) {
								FBytesNeeded = FInternalBuffer[0] & 0xFF;
							} else if (len == 2) {
								FBytesNeeded = ((FInternalBuffer[0] & 0xFF) << 8) | (FInternalBuffer[1] & 0xFF);
							} else if (len == 4) {
								FBytesNeeded = ((FInternalBuffer[0] & 0xFF) << 24) | ((FInternalBuffer[1] & 0xFF) << 16) | ((FInternalBuffer[2] & 0xFF) << 8) | (FInternalBuffer[3] & 0xFF);
							}
							// A four-byte length with its top bit set becomes negative as an int
							// and is rejected.
							if (FBytesNeeded < 0) {
								throw new EElPGPInvalidPacketException("Invalid PGP packet");
							}
							if (!FForceUndefLenProcessing) {
								FLoadState = TSBPGPLoadState.lsLastChunk;
							} else {
								FLoadState = TSBPGPLoadState.lsUndefSizeChunk;
							}
							// An empty body completes at once, without another dataAvailable call.
							if (FBytesNeeded == 0) {
								bodyLoaded();
								FLoadState = TSBPGPLoadState.lsFinished;
								if (FOnFinish.method.method != null) {
									FOnFinish.invoke(this);
								}
							}
							break;
						}
						case 2: {
							// new format length
							int len = (FInternalBuffer != null) ? FInternalBuffer.length : 0;
							int first = FInternalBuffer[0] & 0xFF;
							if (first < 0xC0) {
								if (!FForceUndefLenProcessing) {
									FLoadState = TSBPGPLoadState.lsLastChunk;
								} else {
									FLoadState = TSBPGPLoadState.lsUndefSizeChunk;
								}
								FBytesNeeded = first;
								FInternalBuffer = new byte[0];
							} else if (first < 0xE0) {
								if (len >= 2) {
									FBytesNeeded = ((first - 0xC0) << 8) + (FInternalBuffer[1] & 0xFF) + 0xC0;
									if (!FForceUndefLenProcessing) {
										FLoadState = TSBPGPLoadState.lsLastChunk;
									} else {
										FLoadState = TSBPGPLoadState.lsUndefSizeChunk;
									}
									FInternalBuffer = new byte[0];
								} else {
									FBytesNeeded = 2 - len;
								}
							} else if (first != 0xFF) {
								// partial body length
								FBytesNeeded = 1 << (first & 0x1F);
								FLoadState = TSBPGPLoadState.lsChunk;
								FInternalBuffer = new byte[0];
							} else if (len >= 5) {
								FBytesNeeded = ((FInternalBuffer[1] & 0xFF) << 24) | ((FInternalBuffer[2] & 0xFF) << 16) | ((FInternalBuffer[3] & 0xFF) << 8) | (FInternalBuffer[4] & 0xFF);
								if (FBytesNeeded < 0) {
									throw new EElPGPInvalidPacketException("Invalid PGP packet");
								}
								if (!FForceUndefLenProcessing) {
									FLoadState = TSBPGPLoadState.lsLastChunk;
								} else {
									FLoadState = TSBPGPLoadState.lsUndefSizeChunk;
								}
								FInternalBuffer = new byte[0];
							} else {
								FBytesNeeded = 5 - len;
							}
							break;
						}
						case 3:
							// partial chunk done, the next length follows
							FLoadState = TSBPGPLoadState.lsNewPacketLen;
							FBytesNeeded = 1;
							break;
						case 5:
							bodyLoaded();
							FLoadState = TSBPGPLoadState.lsFinished;
							if (FOnFinish.method.method != null) {
								FOnFinish.invoke(this);
							}
							break;
					}
				}
			}
			finally {
				byte[][] chunkTmp = new byte[1][];
				chunkTmp[0] = chunk;
				SBUtils.releaseArray(chunkTmp);
				chunk = chunkTmp[0];
				byte[][] readTmp = new byte[1][];
				readTmp[0] = readBuf;
				SBUtils.releaseArray(readTmp);
				readBuf = readTmp[0];
			}
		}
		else {
			// do nothing in synchronous mode
		};
	}
	
	/**
	 * Fills Buffer[0] from FOnRead and adds the number of bytes received to BytesRead[0]. In async
	 * mode the handler is called once and may return fewer bytes than asked. In synchronous mode
	 * it is called repeatedly, each time into scratch array b, with the result moved to the
	 * running offset, until BufSize bytes have arrived or fail is set. Without a handler, fail is
	 * set and nothing is read.
	 */
	public final void doRead( byte[][] Buffer, int BufSize, int[] BytesRead, TSBBoolean fail) {
		byte[] b = new byte[0];
		int offset = 0;
		try {
			BytesRead[0] = 0;
			if (getAsyncMode()) {
				if (FOnRead.method.method != null) {
					FOnRead.invoke(this, FReadUserData, Buffer, BufSize, BytesRead, fail);
				}
				else {
					fail.assign(true).fpcDeepCopy(fail);
				}
			}
			else {
				if (FOnRead.method.method != null) {
					b = (byte[])ArrayHelper.a(b, new byte[BufSize], false, true);
					do {
						TSBBoolean.assign(false).fpcDeepCopy(fail);
						int count;
						{
							byte[][] bTmp = new byte[1][];
							bTmp[0] = b;
							int[] countTmp = new int[] { 0 };
							FOnRead.invoke(this, FReadUserData, bTmp, BufSize, countTmp, fail);
							b = bTmp[0];
							count = countTmp[0];
						}
						SBUtils.sbMove(b , 0, Buffer[0], offset, count);
						offset += count;
						// Shrinking BufSize both ends the loop and limits the next request to what
						// is still missing.
						BufSize -= count;
						BytesRead[0] += count;
					} while (!TSBBoolean.or(fail, BufSize <= 0));
				}
				else {
					fail.assign(true).fpcDeepCopy(fail);
				}
			}
		}
		finally {
			byte[][] bTmp = new byte[1][];
			bTmp[0] = b;
			SBUtils.releaseArray(bTmp);
			b = bTmp[0];
		}
	}
	
	/**
	 * Without a write handler the bytes are dropped silently.
	 */
	public final void doWrite( byte[] Buffer, int Offset, int Size) {
		if (FOnWrite.method.method != null) {
			FOnWrite.invoke(this, FWriteUserData, Buffer, Offset, Size);
		};
	}
	
	/**
	 * Appends the chunk after the existing body bytes, so 10 bytes already held plus a 5-byte
	 * chunk leaves 15; a final chunk also triggers bodyLoaded.
	 */
	public void loadBodyChunk(byte[] Buffer, boolean FinalChunk) {
		int oldLen = (FBuffer != null) ? FBuffer.length : 0;
		int chunkLen = Buffer != null ? Buffer.length : 0;
		FBuffer = (byte[])ArrayHelper.a(FBuffer, new byte[chunkLen + oldLen], false, true);
		SBUtils.sbMove(Buffer , 0, FBuffer, oldLen, chunkLen);
		if (FinalChunk) {
			bodyLoaded();
		};
	}
	
	/**
	 * Saves the current read handler, points FOnRead at the TElPGPStreamIO's read method and
	 * passes the stream as user data; the finally block restores the handler and frees the adapter
	 * even when load throws.
	 */
	public void loadFromStream( final TElStream Stream) {
		TSBPGPReadEvent evt = new TSBPGPReadEvent();
		FOnRead.fpcDeepCopy(evt);
		TElPGPStreamIO io = new TElPGPStreamIO(Stream);
		new TSBPGPReadEvent(io, "read", new Class[] { DestructibleObject.class, DestructibleObject.class, byte[][].class, int.class, int[].class, TSBBoolean.class }).fpcDeepCopy(FOnRead);
		try {
			load(Stream, null);
		}
		finally {
			evt.fpcDeepCopy(FOnRead);
			Object[] ioTmp = new Object[] { io };
			SBUtils.freeAndNil(ioTmp);
		}
	}
	
	/**
	 * Stores the user data and, in async mode, only primes the header state. Otherwise it reads
	 * and decodes the whole packet in one call. Without a read handler it returns before changing
	 * any state.
	 */
	public final void load( DestructibleObject UserData, DestructibleObject WriteUserData) {
		TSBBoolean fail = new TSBBoolean();
		byte[] chunk = new byte[0];
		byte[] header = new byte[0];
		try {
			header = (byte[])ArrayHelper.a(header, new byte[4], false, true);
			if (FOnRead.method.method == null) {
				return;
			}
			FLoading = true;
			FReadUserData = UserData;
			FWriteUserData = WriteUserData;
			if (FAsyncMode) {
				FLoadState = TSBPGPLoadState.lsHeader;
				FBytesNeeded = 1;
				FInternalBuffer = new byte[0];
				return;
			}
			chunk = (byte[])ArrayHelper.a(chunk, new byte[65536], false, true);
			TSBBoolean.assign(false).fpcDeepCopy(fail);
			int count;
			int bodyLen;
			{
				byte[][] headerTmp = new byte[][] { header };
				int[] countTmp = new int[] { 0 };
				doRead(headerTmp, 1, countTmp, fail);
				header = headerTmp[0];
				count = countTmp[0];
			}
			chunk[0] = header[0];
			// A short read or a failure on the first byte means there is no packet.
			if (TSBBoolean.or(count < 1, fail)) {
				throw new EElPGPInvalidPacketException("Invalid PGP packet");
			}
			if ((chunk[0] & 0x80) == 0) {
				throw new EElPGPInvalidPacketException("Invalid PGP packet");
			}
			if ((chunk[0] & 0xC0) != 0xC0) {
				FOldPacket = true;
				byte packetType = (byte) (((chunk[0] & 0xFF & ~0xC0) >>> 2) & 0xFF);
				if (!isValidType(packetType)) {
					throw new EElPGPInvalidPacketTypeException("Invalid PGP packet type");
				}
				FPacketType = packetType;
				// Same header layout as in dataAvailable: the low two bits choose 1, 2 or 4
				// big-endian length bytes, which are read into header and echoed into chunk.
				switch (chunk[0] & 0x03) {
					case 0: {
						byte[][] headerTmp = new byte[][] { header };
						int[] countTmp = new int[] { 0 };
						doRead(headerTmp, 1, countTmp, fail);
						header = headerTmp[0];
						count = countTmp[0];
						chunk[1] = header[0];
						if (TSBBoolean.or(count < 1, fail)) {
							throw new EElPGPInvalidPacketException("Invalid PGP packet");
						}
						bodyLen = chunk[1] & 0xFF;
						break;
					}
					case 1: {
						byte[][] headerTmp = new byte[][] { header };
						int[] countTmp = new int[] { 0 };
						doRead(headerTmp, 2, countTmp, fail);
						header = headerTmp[0];
						count = countTmp[0];
						chunk[1] = header[0];
						chunk[2] = header[1];
						if (TSBBoolean.or(count < 2, fail)) {
							throw new EElPGPInvalidPacketException("Invalid PGP packet");
						}
						bodyLen = ((chunk[1] & 0xFF) << 8) | (chunk[2] & 0xFF);
						break;
					}
					case 2: {
						byte[][] headerTmp = new byte[][] { header };
						int[] countTmp = new int[] { 0 };
						doRead(headerTmp, 4, countTmp, fail);
						header = headerTmp[0];
						count = countTmp[0];
						chunk[1] = header[0];
						chunk[2] = header[1];
						chunk[3] = header[2];
						chunk[4] = header[3];
						if (TSBBoolean.or(count < 4, fail)) {
							throw new EElPGPInvalidPacketException("Invalid PGP packet");
						}
						bodyLen = ((chunk[1] & 0xFF) << 24) | ((chunk[2] & 0xFF) << 16) | ((chunk[3] & 0xFF) << 8) | (chunk[4] & 0xFF);
						if (bodyLen < 0) {
							throw new EElPGPInvalidPacketException("Invalid PGP packet");
						}
						break;
					}
					default:
						// indeterminate length
						bodyLen = -1;
						break;
				}
				// Reads the known length in pieces of at most 64 KiB. When one read completes the
				// length, fail is set on purpose, so that piece is passed as final and the loop
				// ends; for example, 100000 bytes arrive as 65536 and then 34464. A length of 0
				// does one empty read and still calls bodyLoaded.
				if (bodyLen != -1) {
					do {
						if (((chunk != null ? chunk.length : 0)) != 65536) {
							chunk = (byte[])ArrayHelper.a(chunk, new byte[65536], false, true);
						}
						{
							byte[][] chunkTmp = new byte[][] { chunk };
							int[] countTmp = new int[] { count };
							doRead(chunkTmp, (int)SBUtils.min(bodyLen, 65536L), countTmp, fail);
							chunk = chunkTmp[0];
							count = countTmp[0];
						}
						chunk = (byte[])ArrayHelper.a(chunk, new byte[count], false, true);
						if (bodyLen == count) {
							TSBBoolean.assign(true).fpcDeepCopy(fail);
						}
						loadBodyChunk(chunk, TSBBoolean.assign(fail));
						bodyLen -= count;
					} while (!TSBBoolean.or(fail, bodyLen <= 0));
					// Only a failure with bytes still missing is an error; the deliberate fail on
					// completion leaves bodyLen at 0.
					if (TSBBoolean.and(fail, bodyLen > 0)) {
						throw new EElPGPInvalidPacketException("Unexpected end of packet");
					}
				} else {
					// read until the source is exhausted
					do {
						if (((chunk != null ? chunk.length : 0)) != 65536) {
							chunk = (byte[])ArrayHelper.a(chunk, new byte[65536], false, true);
						}
						{
							byte[][] chunkTmp = new byte[][] { chunk };
							int[] countTmp = new int[] { count };
							// bodyLen is -1 here, so the masked value exceeds 65536 and every
							// request is a full 64 KiB.
							doRead(chunkTmp, (int)SBUtils.min(bodyLen & 0xFFFFFFFFL, 65536L), countTmp, fail);
							chunk = chunkTmp[0];
							count = countTmp[0];
						}
						chunk = (byte[])ArrayHelper.a(chunk, new byte[count], false, true);
						// The piece read together with the handler's failure is passed as final,
						// which ends the body.
						loadBodyChunk(chunk, TSBBoolean.assign(fail));
					} while (!TSBBoolean.assign(fail));
				}
			}
			else {
				FOldPacket = false;
				byte packetType = (byte) (chunk[0] & 0x3F);
				if (!isValidType(packetType)) {
					throw new EElPGPInvalidPacketTypeException("Invalid PGP packet type");
				}
				FPacketType = packetType;
				boolean finalChunk = false;
				// Each pass reads one new-format length header and then its body; partial lengths
				// keep the loop going, and any other length form ends it after its bytes.
				while (!finalChunk) {
					if (((chunk != null ? chunk.length : 0)) != 65536) {
						chunk = (byte[])ArrayHelper.a(chunk, new byte[65536], false, true);
					}
					{
						byte[][] headerTmp = new byte[][] { header };
						int[] countTmp = new int[] { 0 };
						doRead(headerTmp, 1, countTmp, fail);
						header = headerTmp[0];
						count = countTmp[0];
					}
					chunk[1] = header[0];
					if (TSBBoolean.or(count < 1, fail)) {
						throw new EElPGPInvalidPacketException("Invalid PGP packet");
					}
					int lenByte = chunk[1] & 0xFF;
					if (lenByte < 0xC0) {
						bodyLen = lenByte;
						finalChunk = true;
					} else if (lenByte < 0xE0) {
						{
							byte[][] headerTmp = new byte[][] { header };
							int[] countTmp = new int[] { 0 };
							doRead(headerTmp, 1, countTmp, fail);
							header = headerTmp[0];
							count = countTmp[0];
						}
						chunk[2] = header[0];
						if (TSBBoolean.or(count < 1, fail)) {
							throw new EElPGPInvalidPacketException("Invalid PGP packet");
						}
						// Same two-octet decoding as dataAvailable; for example, 0xC3 followed by
						// 0x28 gives 1000.
						bodyLen = ((lenByte - 0xC0) << 8) + (chunk[2] & 0xFF) + 0xC0;
						finalChunk = true;
					} else if (lenByte != 0xFF) {
						// partial body length
						bodyLen = 1 << (lenByte & 0x1F);
						finalChunk = false;
					} else {
						{
							byte[][] headerTmp = new byte[][] { header };
							int[] countTmp = new int[] { 0 };
							doRead(headerTmp, 4, countTmp, fail);
							header = headerTmp[0];
							count = countTmp[0];
						}
						chunk[2] = header[0];
						chunk[3] = header[1];
						chunk[4] = header[2];
						chunk[5] = header[3];
						if (TSBBoolean.or(count < 4, fail)) {
							throw new EElPGPInvalidPacketException("Invalid PGP packet");
						}
						bodyLen = ((chunk[2] & 0xFF) << 24) | ((chunk[3] & 0xFF) << 16) | ((chunk[4] & 0xFF) << 8) | (chunk[5] & 0xFF);
						if (bodyLen < 0) {
							throw new EElPGPInvalidPacketException("Invalid PGP packet");
						}
						finalChunk = true;
					}
					do {
						if (((chunk != null ? chunk.length : 0)) != 65536) {
							chunk = (byte[])ArrayHelper.a(chunk, new byte[65536], false, true);
						}
						{
							byte[][] chunkTmp = new byte[][] { chunk };
							int[] countTmp = new int[] { count };
							doRead(chunkTmp, (int)SBUtils.min(bodyLen, 65536L), countTmp, fail);
							chunk = chunkTmp[0];
							count = countTmp[0];
						}
						chunk = (byte[])ArrayHelper.a(chunk, new byte[count], false, true);
						// bodyLoaded fires only on the piece that exactly finishes a final-length
						// chunk, never inside partial chunks.
						loadBodyChunk(chunk, finalChunk && (bodyLen == count));
						bodyLen -= count;
					} while (!TSBBoolean.or(fail, bodyLen <= 0));
					if (TSBBoolean.and(fail, bodyLen > 0)) {
						throw new EElPGPInvalidPacketException("Unexpected end of packet");
					}
				}
			}
		}
		finally {
			byte[][] chunkTmp = new byte[1][];
			chunkTmp[0] = chunk;
			SBUtils.releaseArray(chunkTmp);
			chunk = chunkTmp[0];
			byte[][] headerTmp = new byte[1][];
			headerTmp[0] = header;
			SBUtils.releaseArray(headerTmp);
			header = headerTmp[0];
		}
	}
	/**
	 * In async mode, the byte count the current load step still waits for.
	 */
	public int getBytesLeft() {
		return FBytesNeeded;
	}
	
	public boolean getAsyncMode() {
		return FAsyncMode;
	}
	
	public void setAsyncMode( boolean Value) {
		FAsyncMode = Value;
	}
	
	/**
	 * Returns a copy of the handler, so changing the result does not change this entity.
	 */
	public TNotifyEvent getOnFinish() {
		TNotifyEvent res = new TNotifyEvent();
		FOnFinish.fpcDeepCopy(res);
		return res;
	}
	
	/**
	 * Copies the handler into FOnFinish instead of keeping the passed object.
	 */
	public void setOnFinish( final TNotifyEvent Value) {
		Value.fpcDeepCopy(FOnFinish);
	}
	
	public boolean getOldPacket() {
		return FOldPacket;
	}
	
	public void setOldPacket( boolean Value) {
		FOldPacket = Value;
	}
	
	public TSBPGPReadEvent getOnRead() {
		TSBPGPReadEvent res = new TSBPGPReadEvent();
		FOnRead.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnRead( final TSBPGPReadEvent Value) {
		Value.fpcDeepCopy(FOnRead);
	}
	
	public TSBPGPWriteEvent getOnWrite() {
		TSBPGPWriteEvent res = new TSBPGPWriteEvent();
		FOnWrite.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnWrite( final TSBPGPWriteEvent Value) {
		Value.fpcDeepCopy(FOnWrite);
	}
	
	public int getWriteFlags() {
		return FWriteFlags;
	}
	
	public void setWriteFlags( int Value) {
		FWriteFlags = Value;
	}
	
	/**
	 * Writes the packet through doWrite. It stores the user data, calls beforeSave, optionally
	 * writes the length-prefix block, and then writes a new-format header (with either one
	 * definite length or partial lengths) or an old-format header, followed by the body drained
	 * from FInternalBuffer.
	 */
	public void save( DestructibleObject UserData, DestructibleObject WriteUserData) {
		TSBBoolean fail = new TSBBoolean();
		byte[] header = new byte[0];
		byte[] body = new byte[0];
		try {
			FLoading = false;
			FReadUserData = UserData;
			FWriteUserData = WriteUserData;
			FLoadState = TSBPGPLoadState.lsChunk;
			beforeSave();
			body = (byte[])ArrayHelper.a(body, new byte[16384], false, true);
			FBuffer = new byte[0];
			header = (byte[])ArrayHelper.a(header, new byte[6], false, true);
			TSBBoolean.assign(false).fpcDeepCopy(fail);
			int headerLen = 3;
			int packetType = FPacketType & 0xFF;
			// hashing prefix for the packet contents
			if ((getWriteFlags() & 3) > 1) {
				int dataLen = (FInternalBuffer != null) ? FInternalBuffer.length : 0;
				if (packetType == 2) {
					if ((FWriteFlags & 9) == 0) {
						header[0] = (byte) 0x88;
						header[1] = (byte) ((dataLen >>> 24) & 0xFF);
						header[2] = (byte) ((dataLen >>> 16) & 0xFF);
						header[3] = (byte) ((dataLen >>> 8) & 0xFF);
						header[4] = (byte) (dataLen & 0xFF);
						doWrite(header, 0, 5);
					}
				} else if ((packetType >= 5 && packetType <= 7) || packetType == 14) {
					header[0] = (byte) 0x99;
					header[1] = (byte) ((dataLen >>> 8) & 0xFF);
					header[2] = (byte) (dataLen & 0xFF);
					doWrite(header, 0, 3);
				} else if (packetType == 13) {
					header[0] = (byte) 0xB4;
					header[1] = (byte) ((dataLen >>> 24) & 0xFF);
					header[2] = (byte) ((dataLen >>> 16) & 0xFF);
					header[3] = (byte) ((dataLen >>> 8) & 0xFF);
					header[4] = (byte) (dataLen & 0xFF);
					doWrite(header, 0, 5);
				} else if (packetType == 17) {
					header[0] = (byte) 0xD1;
					header[1] = (byte) ((dataLen >>> 24) & 0xFF);
					header[2] = (byte) ((dataLen >>> 16) & 0xFF);
					header[3] = (byte) ((dataLen >>> 8) & 0xFF);
					header[4] = (byte) (dataLen & 0xFF);
					doWrite(header, 0, 5);
				}
			}
			// The old-format header keeps the type in four bits (bits 5..2), so types 16 and up
			// are always written in the new format.
			if (!FOldPacket || packetType >= 16) {
				// Types 8, 9 and 11 are streamed in partial chunks; all other types are buffered
				// whole so that their total length is known before the header.
				if (packetType != 8 && packetType != 9 && packetType != 11) {
					// new format with a single definite length
					TSBBoolean.assign(false).fpcDeepCopy(fail);
					body = (byte[])ArrayHelper.a(body, new byte[16384], false, true);
					int total = 0;
					// Drains FInternalBuffer 16 KiB at a time into FBuffer until saveBodyChunk
					// signals that it returned the last piece.
					do {
						int count;
						{
							byte[][] bodyTmp = new byte[][] { body };
							count = saveBodyChunk(bodyTmp, 16384, fail);
							body = bodyTmp[0];
						}
						FBuffer = (byte[])ArrayHelper.a(FBuffer, new byte[((FBuffer != null) ? FBuffer.length : 0) + count], false, true);
						SBUtils.sbMove(body , 0, FBuffer , ((FBuffer != null) ? FBuffer.length : 0) - count, count);
						total += count;
					} while (!TSBBoolean.assign(fail));
					if ((getWriteFlags() & 1) == 0) {
						header[0] = (byte) (packetType | 0xC0);
						if (total < 192) {
							header[1] = (byte) total;
							headerLen = 2;
						}
						else if (total < 8384) {
							header[1] = (byte) ((((total - 192) >>> 8) & 0xFF) | 0xC0);
							header[2] = (byte) ((total - 192) & 0xFF);
							headerLen = 3;
						}
						else {
							header[1] = (byte) 0xFF;
							header[2] = (byte) ((total >>> 24) & 0xFF);
							header[3] = (byte) ((total >>> 16) & 0xFF);
							header[4] = (byte) ((total >>> 8) & 0xFF);
							header[5] = (byte) (total & 0xFF);
							headerLen = 6;
						}
						doWrite(header, 0, headerLen);
					}
					doWrite(FBuffer, 0, total);
				}
				else {
					// new format with partial body lengths
					FBuffer = (byte[])ArrayHelper.a(FBuffer, new byte[8192], false, true);
					do {
						int count;
						{
							byte[][] bufTmp = new byte[][] { FBuffer };
							count = saveBodyChunk(bufTmp, 8192, fail);
							FBuffer = bufTmp[0];
						}
						// A set flag means this piece holds everything that remained, so it gets a
						// definite length and ends the packet; otherwise a full 8192-byte piece is
						// written as a partial chunk.
						if (!TSBBoolean.not(fail)) {
							header[0] = (byte) (packetType | 0xC0);
							if (count < 192) {
								header[1] = (byte) count;
								headerLen = 2;
							}
							else if (count < 8384) {
								header[1] = (byte) ((((count - 192) >>> 8) & 0xFF) | 0xC0);
								header[2] = (byte) ((count - 192) & 0xFF);
								headerLen = 3;
							}
							else {
								header[1] = (byte) 0xFF;
								header[2] = (byte) ((count >>> 24) & 0xFF);
								header[3] = (byte) ((count >>> 16) & 0xFF);
								header[4] = (byte) ((count >>> 8) & 0xFF);
								header[5] = (byte) (count & 0xFF);
								headerLen = 6;
							}
							doWrite(header, 0, headerLen);
							doWrite(FBuffer, 0, count);
						}
						else {
							// partial length of 8192 bytes
							header[0] = (byte) (packetType | 0xC0);
							header[1] = (byte) 0xED;
							doWrite(header, 0, 2);
							doWrite(FBuffer, 0, 8192);
						}
					} while (!TSBBoolean.assign(fail));
				}
			}
			else {
				do {
					int count;
					{
						byte[][] bodyTmp = new byte[][] { body };
						count = saveBodyChunk(bodyTmp, 16384, fail);
						body = bodyTmp[0];
					}
					FBuffer = (byte[])ArrayHelper.a(FBuffer, new byte[((FBuffer != null) ? FBuffer.length : 0) + count], false, true);
					SBUtils.sbMove(body , 0, FBuffer , ((FBuffer != null) ? FBuffer.length : 0) - count, count);
				} while (!TSBBoolean.assign(fail));
				// Old format: the whole body is buffered first, and the smallest allowed length
				// width is chosen from its size.
				int dataLen = (FBuffer != null) ? FBuffer.length : 0;
				if ((getWriteFlags() & 1) == 0) {
					// minimal length size in bytes for some packet types
					int lengthSize = -1;
					// Types 2, 5 and 6 skip the one-byte length form; the other values never rule
					// out the two-byte form.
					if (packetType == 2 || packetType == 5 || packetType == 6) {
						lengthSize = 2;
					}
					else if (packetType == 12 || packetType == 13) {
						lengthSize = 1;
					}
					header[0] = (byte) (((packetType << 2) | 0x80) & 0xFF);
					// For example, type 2 with 100 bytes skips the one-byte form, so the header
					// becomes 0x89 0x00 0x64, with headerLen still 3 from its initial value.
					if ((dataLen < 256) && (lengthSize < 2)) {
						header[1] = (byte) (dataLen & 0xFF);
						headerLen = 2;
					}
					else if ((dataLen < 65536) && (lengthSize < 4)) {
						header[0] = (byte) ((header[0] & 0xFF) | 1);
						header[1] = (byte) ((dataLen >>> 8) & 0xFF);
						header[2] = (byte) (dataLen & 0xFF);
					}
					else {
						header[0] = (byte) ((header[0] & 0xFF) | 2);
						header[1] = (byte) ((dataLen >>> 24) & 0xFF);
						header[2] = (byte) ((dataLen >>> 16) & 0xFF);
						header[3] = (byte) ((dataLen >>> 8) & 0xFF);
						header[4] = (byte) (dataLen & 0xFF);
						headerLen = 5;
					}
					doWrite(header, 0, headerLen);
				}
				doWrite(FBuffer, 0, dataLen);
				FBuffer = new byte[0];
			}
		}
		finally {
			byte[][] headerTmp = new byte[1][];
			headerTmp[0] = header;
			SBUtils.releaseArray(headerTmp);
			header = headerTmp[0];
			byte[][] bodyTmp = new byte[1][];
			bodyTmp[0] = body;
			SBUtils.releaseArray(bodyTmp);
			body = bodyTmp[0];
		}
	}
	
	/**
	 * Moves up to BufSize bytes from the front of FInternalBuffer into Buffer[0] and returns the
	 * count; fail is set when that emptied the buffer. For example, 20000 bytes at 16384 per call
	 * return 16384 (leaving 3616) and then 3616 with fail set. An empty buffer returns 0 with fail
	 * set.
	 */
	public int saveBodyChunk(byte[][] Buffer, int BufSize, TSBBoolean fail) {
		byte[] b = new byte[0];
		if (((FInternalBuffer != null) ? FInternalBuffer.length : 0) <= BufSize) {
			BufSize = ((FInternalBuffer != null) ? FInternalBuffer.length : 0);
			SBUtils.sbMove(FInternalBuffer , 0, Buffer[0], 0, BufSize);
			FInternalBuffer = new byte[0];
			fail.assign(true).fpcDeepCopy(fail);
		}
		else {
			SBUtils.sbMove(FInternalBuffer , 0, Buffer[0], 0, BufSize);
			b = (byte[])ArrayHelper.a(b, new byte[((FInternalBuffer != null) ? FInternalBuffer.length : 0) - BufSize], false, true);
			SBUtils.sbMove(FInternalBuffer, BufSize , b , 0, b != null ? b.length : 0);
			FInternalBuffer = b;
			fail.assign(false).fpcDeepCopy(fail);
		};
		return BufSize;
	}
	
	/**
	 * Mirrors loadFromStream for writing: it swaps FOnWrite for the stream adapter's write method
	 * around one save call and restores the old handler in finally.
	 */
	public void saveToStream( final TElStream Stream) {
		TSBPGPWriteEvent evt = new TSBPGPWriteEvent();
		TElPGPStreamIO io = new TElPGPStreamIO(Stream);
		FOnWrite.fpcDeepCopy(evt);
		new TSBPGPWriteEvent(io, "write", new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class }).fpcDeepCopy(FOnWrite);
		try {
			save(Stream, null);
		}
		finally {
			evt.fpcDeepCopy(FOnWrite);
			Object[] ioTmp = new Object[] { io };
			SBUtils.freeAndNil(ioTmp);
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t119 extends MethodPointer {
		public __fpc_virtualclassmethod_pv_t119() {
		}

		public __fpc_virtualclassmethod_pv_t119(Object target, String name, Class[] paramTypes) {
			super(target, name, paramTypes);
		}

		public __fpc_virtualclassmethod_pv_t119(ClassTypeDescriptor source) {
			super(source);
		}

		/**
		 * Calls the bound method with no arguments and casts the result to TElPGPEntity.
		 */
		public final TElPGPEntity invoke() {
			return (TElPGPEntity) invokeObjectFunc(new Object[0]);
		}
	}

}
