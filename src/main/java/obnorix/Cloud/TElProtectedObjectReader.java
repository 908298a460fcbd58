/*
 * Parses a protected object laid out as a fixed-length header, an optional prefix, a reserved body
 * area and an optional postfix, and extracts its metadata, external metadata object name, trailer
 * and body. The constructor fixes one of two modes: block-read mode, where readObjectInfo pulls
 * bytes through the OnReadBlock handler via readBlock and doReadBlock, and sync mode, where
 * callers push bytes into write, which drives the processChunk state machine. Both paths share
 * processHeader, processPrefix and processPostfix, which fill the same fields and fire the
 * notification events. In sync mode, body bytes reach the output stream and the body-block handler
 * through writeToOutput.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

//==============================================================================//
// TElProtectedObjectReader reads protected objects, either block by block      //
// through the OnReadBlock event or from data passed to write() in sync mode.   //
//==============================================================================//
public class TElProtectedObjectReader extends DestructibleObject 
{
	/**
	 * Metadata location decoded from the header; its ordinal (3, 4 or 5) selects how the prefix
	 * and postfix are interpreted throughout the class.
	 */
	protected TSBProtectedObjectMetadataLocation FMetadataLocation;
    protected byte[] FMetadata;
    /**
     * Upper bound for metadata, taken from the prefix or postfix size by adjustProps; it is -1
     * after reset and for locations adjustProps does not cover.
     */
    protected int FMaxMetadataSize;
    /**
     * Size of the reserved body area; together with the header length and prefix size it gives the
     * offset where the postfix starts.
     */
    protected long FMaxObjectSize;
    protected int FMaxTrailerSize;
    /**
     * Actual body length, never above FMaxObjectSize once processHeader has accepted a header.
     */
    protected long FObjectSize;
    protected int FPrefixSize;
    protected int FPostfixSize;
    protected String FExternalMetadataObjectName;
    protected boolean FHeaderProcessed;
    /**
     * Copy of the accepted header bytes; it is empty after an unprotected object was detected, and
     * processChunk uses that to choose pass-through.
     */
    protected byte[] FHeader;
    /**
     * Body bytes that readObjectInfo already fetched along with the header, so they need not be
     * read again.
     */
    protected byte[] FCachedObjectPart;
    protected TSBProtectedObjectReadStrategy FReadStrategy;
    /**
     * Size of the first read under the large-block strategy; reset sets it to 0x800.
     */
    protected int FObjectInfoBlockSize;
    protected TSBProtectedObjectBlockReadEvent FOnReadBlock = new TSBProtectedObjectBlockReadEvent();
    protected TSBProtectedObjectStreamReadEvent FOnReadStream = new TSBProtectedObjectStreamReadEvent();
    protected TNotifyEvent FOnHeaderProcessed = new TNotifyEvent();
    protected TNotifyEvent FOnMetadataReceived = new TNotifyEvent();
    protected TNotifyEvent FOnMetadataObjectNameReceived = new TNotifyEvent();
    protected TNotifyEvent FOnTrailerReceived = new TNotifyEvent();
    protected TNotifyEvent FOnObjectBodyBegin = new TNotifyEvent();
    protected TNotifyEvent FOnObjectBodyEnd = new TNotifyEvent();
    protected TSBProtectedObjectBodyBlockEvent FOnObjectBodyBlock = new TSBProtectedObjectBodyBlockEvent();
    protected TSBProtectedObjectOutputStreamNeededEvent FOnOutputStreamNeeded = new TSBProtectedObjectOutputStreamNeededEvent();
    protected byte[] FTrailer;
    /**
     * Upper limit on a metadata length taken from the data; readObjectInfo throws "Metadata too
     * long" for larger values.
     */
    protected int FMetadataLengthThreshold = SBDataStorageUtils.SB_PROT_OBJECT_MD_THRESHOLD;

    /**
     * Count of bytes passed to writeToOutput; stage 3 compares it with FObjectSize.
     */
    protected long FWritten;
    /**
     * Count of bytes consumed by write so far, header included; stage 4 uses it to find the end of
     * the reserved area.
     */
    protected long FProcessed;
    protected byte[] FPrefix;
    protected byte[] FPostfix;
    protected boolean FMetadataProcessed;
    /**
     * Accumulates header, prefix or postfix bytes across write calls until the current section is
     * complete.
     */
    protected byte[] FSyncSpool;
    protected boolean FSyncMode;
    protected TElStream FDestStream;
    /**
     * Caller-owned value; only its getter and setter touch it.
     */
    protected DestructibleObject FTag;
    /**
     * Sync-mode stage: 1 header, 2 prefix, 3 body, 4 reserved padding, 5 postfix, 6 finished, 7
     * unprotected pass-through.
     */
    protected int FSyncState;

    /**
     * Creates a reader in block-read mode, where readObjectInfo works and write throws.
     */
    public TElProtectedObjectReader() {
		super();

		reset();
		FSyncMode = false;
		FDestStream = null;
		FTag = null;
	}

	public DestructibleObject getTag() {
		return FTag;
	}

	public void setTag(DestructibleObject value) {
		FTag = value;
	}

	/**
	 * Creates a reader in sync mode starting at the header stage; destStream may be null, and
	 * requestOutputStream then asks the OnOutputStreamNeeded handler later.
	 */
	public TElProtectedObjectReader(TElStream destStream) {
		super();

		reset();
		FSyncMode = true;
		FSyncState = 1;
		FDestStream = destStream;
	}

	/**
	 * Reads one block through the OnReadBlock handler and returns the byte count it reports. With
	 * no handler assigned, it returns 0 and leaves isEof false. The handler receives buffer[0]
	 * directly and fills it from bufOffset.
	 */
	public static final TSBInteger doReadBlock(DataStorageUtilsReadBlockVars Self, long offset, byte[][] buffer, int bufOffset,
		int count, TSBBoolean isEof) {
		TSBInteger result = new TSBInteger();

		TSBInteger.assign(0).fpcDeepCopy(result);
		TSBBoolean.assign(false).fpcDeepCopy(isEof);

		if (Self.owner.FOnReadBlock.method.method != null) {
			Self.owner.FOnReadBlock.invoke(Self.owner, offset, buffer[0], bufOffset, count, result, isEof);
		}

		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	/**
	 * Stores the decoded header values. For ordinals 3 and 4, the metadata bound is the prefix
	 * size and the trailer bound is the postfix size. For ordinal 5, the metadata bound is the
	 * postfix size and the trailer bound keeps its previous value.
	 */
	public final void adjustProps(TSBProtectedObjectMetadataLocation location, byte[] metadata, int prefixSize,
		long maxObjectSize, long objectSize, int postfixSize, String externalMetadataObjectName)
	{
		FMetadataLocation = location;
		FPrefixSize = prefixSize;
		FPostfixSize = postfixSize;
		FMetadata = SBBufferUtils.cloneArray(metadata);
		if ((FMetadataLocation.fpcOrdinal() == 4) || (FMetadataLocation.fpcOrdinal() == 3)) {
			FMaxMetadataSize = prefixSize;
			FMaxTrailerSize = postfixSize;
		}
		else  {
			if (FMetadataLocation.fpcOrdinal() == 5) {
				FMaxMetadataSize = postfixSize;
			}
		}
		FMaxObjectSize = maxObjectSize;
		FObjectSize = objectSize;
		FExternalMetadataObjectName = externalMetadataObjectName;
	}

	/**
	 * During the header stage, writes any header bytes still held in the spool to the output,
	 * asking for a stream first if none is set, then empties the spool; in every other stage it
	 * does nothing.
	 */
	public final void flushCachedData() {
		if (FSyncState == 1) {
			if (!((FSyncSpool == null) || ((FSyncSpool != null ? FSyncSpool.length : 0) == 0))) {
				if (FDestStream == null) {
					requestOutputStream();
				}
				writeToOutput(FSyncSpool, 0, FSyncSpool != null ? FSyncSpool.length : 0);
				FSyncSpool = new byte[0];
			}
		}
	}

	public TElStream getDestStream() {
		return FDestStream;
	}

	public String getExternalMetadataObjectName() {
		return FExternalMetadataObjectName;
	}

	public int getMaxMetadataSize() {
		return FMaxMetadataSize;
	}

	public long getMaxObjectSize() {
		return FMaxObjectSize;
	}

	public int getMaxTrailerSize() {
		return FMaxTrailerSize;
	}

	public byte[] getMetadata() {
		return FMetadata;
	}

	public int getMetadataLengthThreshold() {
		return FMetadataLengthThreshold;
	}

	public TSBProtectedObjectMetadataLocation getMetadataLocation() {
		TSBProtectedObjectMetadataLocation result = TSBProtectedObjectMetadataLocation.omlUnprotectedObject;

		result = FMetadataLocation;
		return result;
	}

	public int getObjectInfoBlockSize() {
		return FObjectInfoBlockSize;
	}

	public long getObjectSize() {
		return FObjectSize;
	}

	/**
	 * Event getters return a new event object filled by fpcDeepCopy from the field, not the field
	 * itself; the setters copy the given value into the field the same way.
	 */
	public TNotifyEvent getOnHeaderProcessed() {
		TNotifyEvent result = new TNotifyEvent();

		FOnHeaderProcessed.fpcDeepCopy(result);
		return result;
	}

	public TNotifyEvent getOnMetadataObjectNameReceived() {
		TNotifyEvent result = new TNotifyEvent();

		FOnMetadataObjectNameReceived.fpcDeepCopy(result);
		return result;
	}

	public TNotifyEvent getOnMetadataReceived() {
		TNotifyEvent result = new TNotifyEvent();

		FOnMetadataReceived.fpcDeepCopy(result);
		return result;
	}

	public TNotifyEvent getOnObjectBodyBegin() {
		TNotifyEvent result = new TNotifyEvent();

		FOnObjectBodyBegin.fpcDeepCopy(result);
		return result;
	}

	public TSBProtectedObjectBodyBlockEvent getOnObjectBodyBlock() {
		TSBProtectedObjectBodyBlockEvent result = new TSBProtectedObjectBodyBlockEvent();

		FOnObjectBodyBlock.fpcDeepCopy(result);
		return result;
	}

	public TNotifyEvent getOnObjectBodyEnd() {
		TNotifyEvent result = new TNotifyEvent();

		FOnObjectBodyEnd.fpcDeepCopy(result);
		return result;
	}

	public TSBProtectedObjectOutputStreamNeededEvent getOnOutputStreamNeeded() {
		TSBProtectedObjectOutputStreamNeededEvent result = new TSBProtectedObjectOutputStreamNeededEvent();

		FOnOutputStreamNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBProtectedObjectBlockReadEvent getOnReadBlock() {
		TSBProtectedObjectBlockReadEvent result = new TSBProtectedObjectBlockReadEvent();

		FOnReadBlock.fpcDeepCopy(result);
		return result;
	}

	public TSBProtectedObjectStreamReadEvent getOnReadStream() {
		TSBProtectedObjectStreamReadEvent result = new TSBProtectedObjectStreamReadEvent();

		FOnReadStream.fpcDeepCopy(result);
		return result;
	}

	public TNotifyEvent getOnTrailerReceived() {
		TNotifyEvent result = new TNotifyEvent();

		FOnTrailerReceived.fpcDeepCopy(result);
		return result;
	}

	public byte[] getTrailer() {
		return FTrailer;
	}

	/**
	 * Consumes bytes for the current sync stage only and returns how many it took. numOfProcessed
	 * reports how many were forwarded to output and is nonzero only in stage 1 (unprotected case),
	 * 3 and 7. A return of 0 means the stage finished without needing bytes, and write then calls
	 * again with the same data.
	 */
	public final int processChunk(byte[] buffer, int offset, int count, int[] numOfProcessed) {
		int result = 0;
		long delta;
		long remaining;

		numOfProcessed[0] = 0;
		switch (FSyncState) {
			// Example: with all but 8 header bytes already spooled and count 20, delta is 8; the
			// header completes and 12 bytes remain for the next call.
			case 1: // collecting the object header
				delta = (long) SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH -
					(FSyncSpool != null ? FSyncSpool.length : 0);
				delta = SBUtils.min(delta, count);
				FSyncSpool = (byte[]) ArrayHelper.setLength(FSyncSpool, new byte[(int) ((FSyncSpool != null ? FSyncSpool.length : 0)
					+ delta)], false, true);
				SBBufferUtils.sbMove(buffer, offset, FSyncSpool, (int) (FSyncSpool.length - (int) delta),
					(int) delta);
				result = (int) delta;
				if (FSyncSpool.length == (long) SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH) {
					processHeader(FSyncSpool, 0, SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH);
					// A non-empty FHeader means the signature matched. An empty one means the
					// object is unprotected, so the spooled header bytes and the rest of this
					// chunk are forwarded as plain data and all of count is reported consumed.
					if (!((FHeader == null) || ((FHeader != null ? FHeader.length : 0) == 0))) {
						FSyncState = 2;
					}
					else  {
						requestOutputStream();
						writeToOutput(FSyncSpool, 0, SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH);
						writeToOutput(buffer, (int) (offset + delta), (int) (count - delta));
						numOfProcessed[0] = (int) (SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH
							+ count - delta);
						FSyncState = 7;
						result = count;
					}
					FSyncSpool = new byte[0];
				}
				break;

			case 2: // collecting the prefix
				// Accumulates the same way as the header stage, bounded by the prefix size from
				// the header; with a prefix size of 0 the stage completes at once without
				// consuming anything.
				delta = (long) FPrefixSize - (FSyncSpool != null ? FSyncSpool.length : 0);
				delta = SBUtils.min(delta, count);
				FSyncSpool = (byte[]) ArrayHelper.setLength(FSyncSpool, new byte[(int) ((FSyncSpool != null ? FSyncSpool.length : 0)
					+ delta)], false, true);
				SBBufferUtils.sbMove(buffer, offset, FSyncSpool, (int) (FSyncSpool.length - (int) delta),
					(int) delta);
				result = (int) delta;
				if (FSyncSpool.length == (long) FPrefixSize) {
					if (FSyncSpool.length > 0) {
						processPrefix(FSyncSpool, 0, FSyncSpool.length);
					}
					FPrefix = SBBufferUtils.cloneArray(FSyncSpool);
					FSyncSpool = new byte[0];
					FSyncState = 3;
					// The output stream is requested and the body-begin event fired only after the
					// prefix has been parsed, so handlers already see the metadata or object name.
					requestOutputStream();
					if (FOnObjectBodyBegin.method.method != null) {
						FOnObjectBodyBegin.invoke(this);
					}
				}
				break;

			case 7: // passing an unprotected object through
				writeToOutput(buffer, offset, count);
				numOfProcessed[0] = count;
				result = count;
				break;

			case 3: // passing the object body through
				// The remaining body length is FObjectSize minus what writeToOutput has forwarded.
				// Example: object size 100, 60 written and count 70 give delta 40; the end event
				// fires and 30 bytes are left for stage 4. With an object size of 0, nothing is
				// written and the stage ends on the first call.
				remaining = (long) FObjectSize - FWritten;
				delta = SBUtils.min(remaining, count);
				numOfProcessed[0] = (int) delta;
				writeToOutput(buffer, offset, (int) delta);
				if (numOfProcessed[0] == remaining) {
					if (FOnObjectBodyEnd.method.method != null) {
						FOnObjectBodyEnd.invoke(this);
					}
					FSyncState = 4;
				}
				result = (int) delta;
				break;

			case 4: // skipping the rest of the reserved object space
				// The reserved area ends header length plus prefix size plus FMaxObjectSize bytes
				// from the start. FProcessed does not yet include this chunk, so remaining is
				// measured from the chunk start. These bytes are consumed but not forwarded; a
				// 100-byte body in a 150-byte area leaves 50 to skip here.
				remaining = (long) SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH +
					FPrefixSize + FMaxObjectSize - FProcessed;
				delta = SBUtils.min(remaining, count);
				if (delta == remaining) {
					FSyncState = 5;
				}
				result = (int) delta;
				break;

			case 5: // collecting the postfix
				// The postfix is collected like the prefix; a postfix size of 0 completes at once
				// and moves to the finished stage.
				delta = FPostfixSize - (FSyncSpool != null ? FSyncSpool.length : 0);
				delta = SBUtils.min(delta, count);
				FSyncSpool = (byte[]) ArrayHelper.setLength(FSyncSpool, new byte[(int) ((FSyncSpool != null ? FSyncSpool.length : 0)
					+ delta)], false, true);
				SBBufferUtils.sbMove(buffer, offset, FSyncSpool, (int) (FSyncSpool.length - (int) delta),
					(int) delta);
				result = (int) delta;
				if (FSyncSpool.length == FPostfixSize) {
					if (FSyncSpool.length > 0) {
						processPostfix(FSyncSpool, 0, FSyncSpool.length);
					}
					FPostfix = SBBufferUtils.cloneArray(FSyncSpool);
					FSyncSpool = new byte[0];
					FSyncState = 6;
				}
				break;

			// In the finished stage any direct call consumes nothing, and write stops before
			// calling again.
			case 6:
				break;
		}
		return result;
	}

	/**
	 * Validates and decodes a header of exactly header-length bytes. A mismatch in the first four
	 * bytes marks the object as unprotected instead of failing. Otherwise the version byte,
	 * location byte and four big-endian 64-bit sizes are checked and stored through adjustProps.
	 * Either way FHeaderProcessed is set and OnHeaderProcessed fires.
	 */
	public final void processHeader(byte[] buffer, int offset, int count) {
		TSBProtectedObjectMetadataLocation location;
		long prefixSize;
		long postfixSize;
		long maxObjectSize;
		long objectSize;

		location = TSBProtectedObjectMetadataLocation.omlUnprotectedObject;
		if (SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH != count) {
			throw new EElProtectedObjectReaderError("Bad object header");
		}

		// The first four bytes are a fixed signature; byte 4 must hold version 1 and byte 5
		// selects the metadata location.
		if (!(((buffer[offset] & 0xFF) != 253) || ((buffer[offset + 1] & 0xFF) != 32) || ((buffer[offset + 2] & 0xFF) != 110) || ((buffer[offset + 3] & 0xFF) != 98)))
		{
			if ((buffer[offset + 4] & 0xFF) != 1) {
				throw new EElProtectedObjectReaderError("Unsupported protected object version");
			}

			switch (buffer[offset + 5] & 0xFF) {
				case 0:
					location = TSBProtectedObjectMetadataLocation.omlNoMetadata;
					break;

				case 1:
					location = TSBProtectedObjectMetadataLocation.omlExternal;
					break;

				case 2:
					location = TSBProtectedObjectMetadataLocation.omlExternalObject;
					break;

				case 3:
					location = TSBProtectedObjectMetadataLocation.omlBeginning;
					break;

				case 4:
					location = TSBProtectedObjectMetadataLocation.omlEnd;
					break;

				default:
					throw new EElProtectedObjectReaderError("Unsupported metadata location");
			}

			// Four 8-byte big-endian fields follow: prefix size, reserved body size, postfix size
			// and object size. Example: bytes 00 00 00 00 00 00 02 00 decode to 512.
			prefixSize = (((long) (buffer[offset + 6] & 0xFF) << 56) |
				((long) (buffer[offset + 7] & 0xFF) << 48) |
				((long) (buffer[offset + 8] & 0xFF) << 40) |
				((long) (buffer[offset + 9] & 0xFF) << 32) |
				((long) (buffer[offset + 10] & 0xFF) << 24) |
				((long) (buffer[offset + 11] & 0xFF) << 16) |
				((long) (buffer[offset + 12] & 0xFF) << 8) |
				(long) (buffer[offset + 13] & 0xFF));

			maxObjectSize = (((long) (buffer[offset + 14] & 0xFF) << 56) |
				((long) (buffer[offset + 15] & 0xFF) << 48) |
				((long) (buffer[offset + 16] & 0xFF) << 40) |
				((long) (buffer[offset + 17] & 0xFF) << 32) |
				((long) (buffer[offset + 18] & 0xFF) << 24) |
				((long) (buffer[offset + 19] & 0xFF) << 16) |
				((long) (buffer[offset + 20] & 0xFF) << 8) |
				(long) (buffer[offset + 21] & 0xFF));

			postfixSize = (((long) (buffer[offset + 22] & 0xFF) << 56) |
				((long) (buffer[offset + 23] & 0xFF) << 48) |
				((long) (buffer[offset + 24] & 0xFF) << 40) |
				((long) (buffer[offset + 25] & 0xFF) << 32) |
				((long) (buffer[offset + 26] & 0xFF) << 24) |
				((long) (buffer[offset + 27] & 0xFF) << 16) |
				((long) (buffer[offset + 28] & 0xFF) << 8) |
				(long) (buffer[offset + 29] & 0xFF));

			objectSize = (((long) (buffer[offset + 30] & 0xFF) << 56) |
				((long) (buffer[offset + 31] & 0xFF) << 48) |
				((long) (buffer[offset + 32] & 0xFF) << 40) |
				((long) (buffer[offset + 33] & 0xFF) << 32) |
				((long) (buffer[offset + 34] & 0xFF) << 24) |
				((long) (buffer[offset + 35] & 0xFF) << 16) |
				((long) (buffer[offset + 36] & 0xFF) << 8) |
				(long) (buffer[offset + 37] & 0xFF));


			// The prefix and postfix sizes must fit an int because they are later cast to int. The
			// bound on maxObjectSize keeps header length plus prefix, postfix and reserved size
			// from overflowing a long.
			if ((prefixSize < (long) 0) || (prefixSize > (long) Integer.MAX_VALUE)
				|| (postfixSize < (long) 0) || (postfixSize > (long) Integer.MAX_VALUE)
				|| (objectSize < (long) 0)
				|| (maxObjectSize > Long.MAX_VALUE - (long) SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH - prefixSize - postfixSize))
			{
				throw new EElProtectedObjectReaderError("Bad object header");
			}

			// A nonzero prefix or postfix must be at least long enough for its length field, and
			// the body may not exceed the reserved area. Since objectSize is already non-negative,
			// this also rejects a negative maxObjectSize.
			if (!(((prefixSize != (long) 0) && (prefixSize < (long) SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH))
				|| ((postfixSize != (long) 0) && (postfixSize < (long) SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH))
				|| (maxObjectSize < objectSize)))
			{

				// Ordinals 3 and 4 read from the prefix, so it must exist. Ordinal 5 reads from
				// the postfix, so the postfix must exist and the prefix must be empty;
				// readObjectInfo relies on this when it places the postfix right after the
				// reserved area.
				if ((((location.fpcOrdinal() == 3)
					|| (location.fpcOrdinal() == 4)) && (prefixSize == (long) 0))
					|| ((location.fpcOrdinal() == 5)
					&& (postfixSize == (long) 0))
					|| ((location.fpcOrdinal() == 5)
					&& (prefixSize > (long) 0)))
				{
					throw new EElProtectedObjectReaderError("Bad object header");
				}

				// The accepted header is kept so processChunk can later tell a protected object
				// from an unprotected one.
				FHeader = SBBufferUtils.cloneArrayPtr(buffer, offset, count);
				adjustProps(location, SBUtils.emptyArray(), (int) prefixSize, maxObjectSize, objectSize,
					(int) postfixSize, "");
			}
			else  {
				throw new EElProtectedObjectReaderError("Bad object header");
			}
		}
		else  {
			// An unprotected object gets -1 for every size and counts as having no metadata left
			// to process.
			adjustProps(TSBProtectedObjectMetadataLocation.omlUnprotectedObject, SBUtils.emptyArray(),
				-1, -1, -1, -1, "");
			FHeader = SBUtils.emptyArray();
			FMetadataProcessed = true;
		}

		FHeaderProcessed = true;

		if (FOnHeaderProcessed.method.method != null) {
			FOnHeaderProcessed.invoke(this);
		}
	}

	/**
	 * Parses a postfix as a 4-byte big-endian length followed by that many bytes. For ordinal 4
	 * the bytes become the trailer; for ordinal 5 they become the metadata. Any other location
	 * ignores the postfix.
	 */
	public final void processPostfix(byte[] buffer, int offset, int count) {
	    int metadataSize;

	    if (!((FMetadataLocation.fpcOrdinal() == 5) || (FMetadataLocation.fpcOrdinal() == 4)))
        {
            return;
        }

	    if (SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH > count) {
	        throw new EElProtectedObjectReaderError("Bad object metadata");
        }

	    metadataSize = ((buffer[offset] & 0xFF) << 24) |
                ((buffer[offset + 1] & 0xFF) << 16) |
                ((buffer[offset + 2] & 0xFF) << 8) |
                (buffer[offset + 3] & 0xFF);

	    // A length with the top bit set decodes as negative and is rejected, as is one longer than
	    // the bytes after the length field. Example: with 300 bytes after the field, a length of
	    // 301 throws.
	    if ((metadataSize < 0) || (metadataSize > count - SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH))
        {
            throw new EElProtectedObjectReaderError("Bad object metadata");
        }

	    if (FMetadataLocation.fpcOrdinal() != 5) {
            FTrailer = SBBufferUtils.cloneArray(buffer, offset + SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH,
                metadataSize);
            if (FOnTrailerReceived.method.method != null)
            {
                FOnTrailerReceived.invoke(this);
            }
        }
        else
        {
            FMetadata = SBBufferUtils.cloneArray(buffer, offset + SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH,
                metadataSize);
            if (FOnMetadataReceived.method.method != null)
            {
                FOnMetadataReceived.invoke(this);
            }
        }
    }

	/**
	 * Parses a prefix with the same length-field layout as processPostfix. Ordinal 4 stores the
	 * bytes as metadata; ordinal 3 decodes them as an ASN.1 attribute value, then as UTF-8, into
	 * the external metadata object name. Other locations ignore the prefix.
	 */
	public final void processPrefix(byte[] buffer, int offset, int count) {
		byte[] objName;
		int metadataSize;

		if ((FMetadataLocation.fpcOrdinal() == 4) ||
			(FMetadataLocation.fpcOrdinal() == 3))
		{
			if (SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH > count) {
				throw new EElProtectedObjectReaderError("Bad object metadata");
			}

			metadataSize = ((buffer[offset] & 0xFF) << 24) |
				((buffer[offset + 1] & 0xFF) << 16) |
				((buffer[offset + 2] & 0xFF) << 8) |
				(buffer[offset + 3] & 0xFF);


			if ((metadataSize < 0) || (metadataSize > count - SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH)) {
				throw new EElProtectedObjectReaderError("Bad object metadata");
			}

			objName = SBBufferUtils.cloneArray(buffer, offset + SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH,
				metadataSize);
			if (FMetadataLocation.fpcOrdinal() == 4)
			{
				FMetadata = SBBufferUtils.cloneArray(objName);
				if (FOnMetadataReceived.method.method != null)
				{
					FOnMetadataReceived.invoke(this);
				}
			}
			else  {
				if (FMetadataLocation.fpcOrdinal() == 3)
				{
					FExternalMetadataObjectName = SBStrUtils.utf8ToStr(
						SBASN1Tree.unformatAttributeValue(objName, new int[1]));
					if (FOnMetadataObjectNameReceived.method.method != null)
					{
						FOnMetadataObjectNameReceived.invoke(this);
					}
				}
			}
		}
	}

	/**
	 * Reads count bytes from offset through doReadBlock, advancing offset and bufOffset by each
	 * chunk. It returns early when the handler signals end of data, or after a single call when
	 * fillBuffer is false. The total can fall below count, and callers compare it with what they
	 * need.
	 */
	public final int readBlock(long offset, byte[][] buffer, int bufOffset, int count, boolean fillBuffer)
	{
		int result;
		TSBBoolean isEof = new TSBBoolean();
		DataStorageUtilsReadBlockVars v = new DataStorageUtilsReadBlockVars();

		v.owner = this;

		result = 0;
		while (count > result)
		{
			TSBBoolean.assign(false).fpcDeepCopy(isEof);
			// The one-element array lets a buffer replaced by the handler reach the caller through
			// buffer[0].
			byte[][] xBuffer = {buffer[0]};
			TSBInteger chunkSize = doReadBlock(v, offset, xBuffer, bufOffset, count - result, isEof);
			buffer[0] = xBuffer[0];
			if (TSBInteger.assign(chunkSize) > 0)
			{
				offset += TSBInteger.assign(chunkSize);
				result += TSBInteger.assign(chunkSize);
				bufOffset += TSBInteger.assign(chunkSize);
			}

			if (TSBBoolean.or(!fillBuffer, isEof)) {
				break;
			}
		}
		return result;
	}

	/**
	 * Works in block-read mode only: it clears state, reads the header and the metadata it points
	 * to through the OnReadBlock handler, and keeps any body bytes already fetched in
	 * FCachedObjectPart. The strategy decides between one large first block and several exact-size
	 * reads.
	 */
	public final void readObjectInfo(TSBProtectedObjectReadStrategy strategy) {
		TSBProtectedObjectReadStrategy effectiveStrategy;
		int blockSize;
		byte[] objectInfo = new byte[0];
		byte[] rangeInfo = new byte[0];
		int actualSize;
		int pendingSize;
		long offset;
		int metadataSize;

		if (FSyncMode) {
			throw new EElProtectedObjectReaderError("Bad mode of operation");
		}

		reset();

		// The large-block strategy needs the header and the metadata length field inside the first
		// block; a block smaller than both falls back to minimizing traffic.
		blockSize = SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH + SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH;
		if (blockSize <= FObjectInfoBlockSize) {
			effectiveStrategy = strategy;
		}
		else  {
			effectiveStrategy = TSBProtectedObjectReadStrategy.orsMinimizeTraffic;
		}
		switch (effectiveStrategy.fpcOrdinal()) {
			case 0: // minimize block reads: one large block first
				// Reads up to FObjectInfoBlockSize bytes from the start; fewer come back when the
				// object is shorter.
				objectInfo = new byte[FObjectInfoBlockSize];
				actualSize = readBlock(0, new byte[][]{objectInfo}, 0, objectInfo != null ? objectInfo.length : 0, true);
				// A full header is needed before parsing; a shorter object is handled as
				// unprotected in the else branch.
				if (SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH <= actualSize) {
					processHeader(objectInfo, 0, SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH);
					switch (FMetadataLocation.fpcOrdinal()) {
						case 3:
						case 4:
							if (SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH + SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH
								> actualSize)
							{
								throw new EElProtectedObjectReaderError("Bad object metadata");
							}

							metadataSize = ((objectInfo[SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH] & 0xFF) << 24) |
								((objectInfo[SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH + 1] & 0xFF) << 16) |
								((objectInfo[SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH + 2] & 0xFF) << 8) |
								(objectInfo[SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH + 3] & 0xFF);


							if (metadataSize < 0) {
								throw new EElProtectedObjectReaderError("Bad object metadata");
							}

							// When the metadata runs past the first block, only the missing tail
							// is read and appended. Example: with 100 metadata bytes in the block
							// after the length field and a length of 150, pendingSize is 50. The
							// threshold is checked against this missing part only.
							if (metadataSize > actualSize - SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH
								- SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH)
							{

								pendingSize = metadataSize - (actualSize - SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH -
									SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH);
								if (FMetadataLengthThreshold < pendingSize) {
									throw new EElProtectedObjectReaderError("Metadata too long");
								}

								objectInfo = (byte[]) ArrayHelper.setLength(objectInfo, new byte[actualSize + pendingSize], false, true);
								// the missing bytes follow the ones already read
								offset = actualSize;
								byte[][] xObjectInfo = {objectInfo};
								int xActualSize = readBlock(offset, xObjectInfo, actualSize, pendingSize, true);
								objectInfo = xObjectInfo[0];

								if (pendingSize > xActualSize) {
									throw new EElProtectedObjectReaderError("Bad object metadata");
								}

								actualSize = actualSize + xActualSize;
							}

							if (FMetadataLocation.fpcOrdinal() == 4)
							{
								FMetadata = SBBufferUtils.cloneArray(objectInfo,
									SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH +
									SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH, metadataSize);
								if (FOnMetadataReceived.method.method != null) {
									FOnMetadataReceived.invoke(this);
								}
							}
							else  {
								if (FMetadataLocation.fpcOrdinal() == 3)
								{
									rangeInfo = SBBufferUtils.cloneArray(objectInfo,
										SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH +
										SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH, metadataSize);
									FExternalMetadataObjectName = SBStrUtils.utf8ToStr(
										SBASN1Tree.unformatAttributeValue(rangeInfo, new int[1]));
									if (FOnMetadataObjectNameReceived.method.method != null) {
										FOnMetadataObjectNameReceived.invoke(this);
									}
								}
							}

							// Body bytes start after the header and the whole prefix
							// (FMaxMetadataSize equals the prefix size here) and are capped by the
							// object size. Example: with a 512-byte prefix and object size 100,
							// data reaching more than 612 bytes past the header caches exactly
							// 100. If the data ends inside the prefix, pendingSize is not positive
							// and the cache is empty.
							pendingSize = (int) SBUtils.min(actualSize - SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH - FMaxMetadataSize,
								FObjectSize);
							if (pendingSize > 0) {
								FCachedObjectPart = SBBufferUtils.cloneArray(objectInfo, SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH +
									FMaxMetadataSize, pendingSize);
							}
							else  {
								FCachedObjectPart = new byte[0];
							}

							FMetadataProcessed = true;
							break;

						case 5:
							// Ordinal 5 has no prefix, so the postfix begins right after the
							// header and the reserved body area.
							offset = SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH + FMaxObjectSize;
							// Bytes after the header are body bytes, capped by the object size.
							if (actualSize > SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH) {
								FCachedObjectPart = (byte[]) ArrayHelper.setLength(FCachedObjectPart, new byte[(int) SBUtils.min(actualSize -
									SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH, FObjectSize)], false, true);
								SBBufferUtils.sbMove(objectInfo, (int) SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH,
									FCachedObjectPart, 0, (FCachedObjectPart != null) ? FCachedObjectPart.length : 0);
							}

							// Any part of the postfix already inside the first block is copied out
							// so it is not read again.
							if (actualSize <= offset) {
								rangeInfo = new byte[0];
							}
							else  {
								rangeInfo = (byte[]) ArrayHelper.setLength(rangeInfo, new byte[(int) (actualSize - offset)], false, true);
								SBBufferUtils.sbMove(objectInfo, (int) offset, rangeInfo, 0,
									(rangeInfo != null ?rangeInfo.length : 0));
							}

							pendingSize = (rangeInfo != null) ? rangeInfo.length : 0;
							// If even the length field was not fetched, a further block is read
							// starting where the copied bytes end.
							if (SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH > pendingSize) {
								rangeInfo = (byte[]) ArrayHelper.setLength(rangeInfo, new byte[FObjectInfoBlockSize], false, true);
								byte[][] xRangeInfo = {rangeInfo};
								int xActualSize = readBlock(offset + pendingSize, xRangeInfo, pendingSize, FObjectInfoBlockSize - pendingSize,
									true);
								rangeInfo = xRangeInfo[0];
								pendingSize += xActualSize;
								if (SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH > pendingSize) {
									throw new EElProtectedObjectReaderError("Bad object metadata");
								}
							}

							metadataSize = ((rangeInfo[0] & 0xFF) << 24) |
								((rangeInfo[1] & 0xFF) << 16) |
								((rangeInfo[2] & 0xFF) << 8) |
								(rangeInfo[3] & 0xFF);
						
							if (metadataSize < 0) {
								throw new EElProtectedObjectReaderError("Bad object metadata");
							}

							if (FMetadataLengthThreshold < metadataSize) {
								throw new EElProtectedObjectReaderError("Metadata too long");
							}

							// Reads exactly the missing metadata bytes; a short read means the
							// postfix is truncated.
							if (pendingSize - SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH <
								metadataSize)
							{
								rangeInfo = (byte[]) ArrayHelper.setLength(rangeInfo, new byte[(int) (SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH + metadataSize)],
									false, true);
								byte[][] xRangeInfo = {rangeInfo};
								int xActualSize = readBlock(offset + pendingSize, xRangeInfo, pendingSize,
									(int) (metadataSize - (pendingSize - SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH)), true);
								rangeInfo = xRangeInfo[0];
								if (metadataSize - (pendingSize - SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH) != xActualSize)
								{
									throw new EElProtectedObjectReaderError("Bad object metadata");
								}
								pendingSize += xActualSize;
							}

							FMetadata = SBBufferUtils.cloneArray(rangeInfo, SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH,
								metadataSize);

							if (FOnMetadataReceived.method.method != null) {
								FOnMetadataReceived.invoke(this);
							}
							FMetadataProcessed = true;
							break;

						default:
							// Other locations have nothing to read past the header, so everything
							// after it is cached as body.
							FMetadata = SBUtils.emptyArray();
							FCachedObjectPart = (byte[]) ArrayHelper.setLength(FCachedObjectPart,
								new byte[(int) (actualSize - SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH)],
								false, true);
							SBBufferUtils.sbMove(objectInfo, SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH, FCachedObjectPart,
								0, FCachedObjectPart != null ? FCachedObjectPart.length : 0);
							FMetadataProcessed = true;
							break;
					}
				}
				else  {
					// With fewer bytes than a header, the object is treated as unprotected: all
					// bytes are cached and the header is marked processed without calling
					// processHeader.
					adjustProps(TSBProtectedObjectMetadataLocation.omlUnprotectedObject, SBUtils.emptyArray(),
						-1, -1, -1, -1, "");
					FCachedObjectPart = SBBufferUtils.cloneArray(objectInfo, 0, actualSize);
					FMetadataProcessed = true;
					FHeaderProcessed = true;

					if (FOnHeaderProcessed.method.method != null)
					{
						FOnHeaderProcessed.invoke(this);
					}
				}
				break;

			case 1: // minimize traffic: header and metadata prefix only
				// Reads only the header and the length field, then fetches exactly the bytes each
				// location needs.
				objectInfo = new byte[SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH + SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH];
				actualSize = readBlock(0, new byte[][]{objectInfo}, 0,
					(objectInfo != null) ? objectInfo.length : 0, true);
				if (SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH <= actualSize) {
					processHeader(objectInfo, 0, SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH);
					switch (FMetadataLocation.fpcOrdinal()) {
						case 3:
						case 4:
							if (SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH + SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH
								> actualSize)
							{
								throw new EElProtectedObjectReaderError("Bad object metadata");
							}

							metadataSize = ((objectInfo[SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH] & 0xFF) << 24) |
								((objectInfo[SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH + 1] & 0xFF) << 16) |
								((objectInfo[SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH + 2] & 0xFF) << 8) |
								(objectInfo[SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH + 3] & 0xFF);
							if (metadataSize < 0) {
								throw new EElProtectedObjectReaderError("Bad object metadata");
							}
							if (FMetadataLengthThreshold < metadataSize) {
								throw new EElProtectedObjectReaderError("Metadata too long");
							}

							// The metadata or object name sits right after the length field, so it
							// is read from header length plus field length.
							rangeInfo = (byte[]) ArrayHelper.setLength(rangeInfo, new byte[metadataSize], false, true);
							offset = SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH + SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH;
							pendingSize = readBlock(offset, new byte[][]{rangeInfo}, 0, metadataSize, true);
							if (metadataSize != pendingSize) {
								throw new EElProtectedObjectReaderError("Bad object metadata");
							}

							if (FMetadataLocation.fpcOrdinal() == 4)
							{
								FMetadata = SBBufferUtils.cloneArray(rangeInfo, 0, metadataSize);
								if (FOnMetadataReceived.method.method != null) {
									FOnMetadataReceived.invoke(this);
								}
							}
							else  {
								FExternalMetadataObjectName = SBStrUtils.utf8ToStr(
									SBASN1Tree.unformatAttributeValue(SBBufferUtils.cloneArray(rangeInfo, 0, metadataSize), new int[1]));
								if (FOnMetadataObjectNameReceived.method.method != null) {
									FOnMetadataObjectNameReceived.invoke(this);
								}
							}
							break;

						case 5:
							// Caches whatever body bytes followed the header in the small first
							// read.
							FCachedObjectPart = SBBufferUtils.cloneArray(objectInfo, SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH,
								actualSize - SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH);

							// Reads the postfix length field at the end of the reserved area, then
							// exactly that many metadata bytes after it.
							offset = SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH + FMaxObjectSize;
							rangeInfo = (byte[]) ArrayHelper.setLength(rangeInfo, new byte[SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH],
								false, true);
							pendingSize = readBlock(offset, new byte[][]{rangeInfo}, 0,
								SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH, true);
							if (SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH != pendingSize) {
								throw new EElProtectedObjectReaderError("Bad object metadata");
							}

							metadataSize = ((rangeInfo[0] & 0xFF) << 24) |
								((rangeInfo[1] & 0xFF) << 16) |
								((rangeInfo[2] & 0xFF) << 8) |
								(rangeInfo[3] & 0xFF);
							if (metadataSize < 0) {
								throw new EElProtectedObjectReaderError("Bad object metadata");
							}
							if (FMetadataLengthThreshold < metadataSize) {
								throw new EElProtectedObjectReaderError("Metadata too long");
							}

							rangeInfo = (byte[]) ArrayHelper.setLength(rangeInfo, new byte[metadataSize], false, true);
							pendingSize = readBlock(offset + SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH,
								new byte[][]{rangeInfo}, 0, metadataSize, true);
							if (metadataSize != pendingSize)
							{
								throw new EElProtectedObjectReaderError("Bad object metadata");
							}

							FMetadata = SBBufferUtils.cloneArray(rangeInfo);

							if (FOnMetadataReceived.method.method != null)
							{
								FOnMetadataReceived.invoke(this);
							}
							break;

						default:
							// Same as the large-block default branch: no metadata, and the rest is
							// cached as body.
							FMetadata = SBUtils.emptyArray();
							FCachedObjectPart = (byte[]) ArrayHelper.setLength(FCachedObjectPart,
								new byte[(int) (actualSize - SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH)], false, true);
							SBBufferUtils.sbMove(objectInfo, SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH, FCachedObjectPart,
								0, (FCachedObjectPart != null) ? FCachedObjectPart.length : 0);
							break;
					}
				}
				else  {
					adjustProps(TSBProtectedObjectMetadataLocation.omlUnprotectedObject, SBUtils.emptyArray(),
						-1, -1, -1, -1, "");
					FCachedObjectPart = SBBufferUtils.cloneArray(objectInfo, 0, actualSize);
					FMetadataProcessed = true;
					FHeaderProcessed = true;
					if (FOnHeaderProcessed.method.method != null) {
						FOnHeaderProcessed.invoke(this);
					}
				}

				break;

			default:
				throw new EElProtectedObjectReaderError("Unsupported read strategy");
		}
	}

	/**
	 * Asks the OnOutputStreamNeeded handler for a stream only while none is set. If no handler is
	 * assigned or the handler returns null, output goes only to the body-block handler.
	 */
	public final void requestOutputStream() {
		TElStream[] destStream = {null};
		if (FDestStream == null) {
			if (FOnOutputStreamNeeded.method.method != null) {
				FOnOutputStreamNeeded.invoke(this, destStream);
				FDestStream = destStream[0];
			}
		}
	}

	/**
	 * Returns per-object state to its starting values: sizes -1, empty buffers and zero counters.
	 * Sync mode, stage, destination stream, tag, handlers and FCachedObjectPart are left
	 * unchanged.
	 */
	public final void reset() {
		FMetadataLocation = TSBProtectedObjectMetadataLocation.omlUnprotectedObject;
		FMetadata = SBUtils.emptyArray();
		FMaxMetadataSize = -1;
		FMaxObjectSize = -1;
		FMaxTrailerSize = -1;
		FObjectSize = -1;
		FPrefixSize = -1;
		FPostfixSize = -1;
		FExternalMetadataObjectName = "";
		FHeaderProcessed = false;
		FHeader = new byte[0];
		FReadStrategy = TSBProtectedObjectReadStrategy.orsMinimizeBlockReads;
		FObjectInfoBlockSize = 0x800;
		FMetadataProcessed = false;
		FSyncSpool = new byte[0];
		FWritten = 0;
		FProcessed = 0;
		FMetadata = new byte[0];
		FTrailer = new byte[0];
	}

	public void setMetadataLengthThreshold(int value) {
		FMetadataLengthThreshold = value;
	}

	public void setObjectInfoBlockSize(int value) {
		FObjectInfoBlockSize = value;
	}

	public void setOnHeaderProcessed(TNotifyEvent value) {
		value.fpcDeepCopy(FOnHeaderProcessed);
	}

	public void setOnMetadataObjectNameReceived(TNotifyEvent value) {
		value.fpcDeepCopy(FOnMetadataObjectNameReceived);
	}

	public void setOnMetadataReceived(TNotifyEvent value) {
		value.fpcDeepCopy(FOnMetadataReceived);
	}

	public void setOnObjectBodyBegin(TNotifyEvent value) {
		value.fpcDeepCopy(FOnObjectBodyBegin);
	}

	public void setOnObjectBodyBlock(TSBProtectedObjectBodyBlockEvent value) {
		value.fpcDeepCopy(FOnObjectBodyBlock);
	}

	public void setOnObjectBodyEnd(TNotifyEvent value) {
		value.fpcDeepCopy(FOnObjectBodyEnd);
	}

	public void setOnOutputStreamNeeded(TSBProtectedObjectOutputStreamNeededEvent value) {
		value.fpcDeepCopy(FOnOutputStreamNeeded);
	}

	public void setOnReadBlock(TSBProtectedObjectBlockReadEvent value) {
		value.fpcDeepCopy(FOnReadBlock);
	}

	public void setOnReadStream(TSBProtectedObjectStreamReadEvent value) {
		value.fpcDeepCopy(FOnReadStream);
	}

	public void setOnTrailerReceived(TNotifyEvent value) {
		value.fpcDeepCopy(FOnTrailerReceived);
	}

	/**
	 * Works in sync mode only: feeds bytes through processChunk and returns how many were
	 * consumed. A result below count means the object finished during this call.
	 */
	public final int write(byte[] buffer, int offset, int count) {
		int result;
		int processed;

		if (!FSyncMode) {
			throw new EElProtectedObjectReaderError("Bad mode of operation");
		}

		result = 0;
		// Each processChunk call consumes what belongs to the current state and returns its count.
		// Zero-length stages return 0 and move on, so the same bytes are fed again until all are
		// consumed or the object is finished; bytes after the object are left unconsumed.
		while (count > 0)
		{
			if (FSyncState == 6) {
				break;
			}
			int[] xProcessed = {0};
			processed = processChunk(buffer, offset, count, xProcessed);
			offset += processed;
			count -= processed;
            // FProcessed is updated only after processChunk returns, so stage 4 sees the total
            // before the current chunk.
            FProcessed += processed;
			result += processed;
		}
		return result;
	}

	/**
	 * Forwards bytes to the destination stream when one is set and to the body-block handler when
	 * one is assigned, counting them in FWritten in both cases.
	 */
	public final void writeToOutput(byte[] buffer, int offset, int count) {
		if (FDestStream != null) {
			FDestStream.write(buffer, offset, count);
		}

		if (FOnObjectBodyBlock.method.method != null) {
			FOnObjectBodyBlock.invoke(this, buffer, offset, count);
		}

		FWritten += count;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
