/*
 * Reads a PE executable from a stream, checks its MZ and PE headers, and parses its Authenticode
 * certificate block into a list of signatures, including nested ones found in the primary
 * signature's unsigned attributes. readStream records the header offsets that calcStream,
 * saveSignedFile and saveUnsignedFile all use to leave out the PE checksum field, the certificate
 * table entry and the signature block from digests and checksums. FBuffer is a shared scratch
 * buffer that is sized to FBufferSize at the start of each streaming pass and released at its end,
 * so calcPart and copyStreamPart only work inside such a pass. A file must be opened before
 * signatures are added, moved or removed; checkLoaded and checkReadOnly guard these edits, and
 * save writes a new file that reflects the current signature list.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;

public class TElAuthenticodeManager extends obnorix.Base.TSBBaseObject {

	/**
	 * Finished file digests, one slot per digest algorithm ordinal (11 slots, sized in the
	 * constructor); finishHashes fills them and getDigest reads from them.
	 */
	protected byte[][] FDigests;
	protected TSBProgressEvent FOnProgress;
	/**
	 * PE checksum over the whole file minus the checksum field, set by the parameterless
	 * calcStream; 0 makes getActualChecksum recompute it.
	 */
	protected int FActualChecksum;
	/**
	 * Running checksum over the file without the checksum field, the certificate table entry or
	 * the signature block; saveUnsignedFile finishes it to get the checksum of the file as
	 * written.
	 */
	protected TElAuthenticodeChecksum FBaseChecksum;
	/**
	 * Scratch buffer for chunked reads; its length caps each chunk in calcPart and copyStreamPart,
	 * so it has to be resized to FBufferSize before they run.
	 */
	protected byte[] FBuffer;
	protected int FBufferSize;
	protected boolean FDelayValidation;
	/**
	 * Bytes appended after an unsigned image so that its length becomes a multiple of 16; built by
	 * calcPadding.
	 */
	protected byte[] FPadding;
	/**
	 * 16 for a PE32+ image, else 0; added to the offsets of the optional header fields that come
	 * after the larger 64-bit fields.
	 */
	protected int FPEDelta64Bit;
	/**
	 * File offset of the "PE\0\0" stamp, read as an unsigned 32-bit value into an int, which is
	 * why offsets derived from it are masked with 0xffffffffL; 0 means no file is loaded.
	 */
	protected int FPEHeaderOffset;
	protected int FPESignatureOffset;
	protected int FPESignatureSize;
	/**
	 * True when the signature block may not be rewritten; checkReadOnly throws on edits while it
	 * is set.
	 */
	protected boolean FReadOnly;
	protected ArrayList FSignatures;
	protected int FSpecifiedChecksum;
	protected obnorix.Base.TElStream FStream;
	/**
	 * Set only when open created the stream itself; clear frees FStream only in that case.
	 */
	protected boolean FStreamOwned;
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Feeds one slice of data to both checksums and to every hash function, skipping null entries
	 * and null checksums. The array is copied first, so the loop walks the local copy even though
	 * the same instances are updated.
	 */
	public final void calcBuffer(byte[] data, int offset, int count, TElAuthenticodeChecksum checksum, TElAuthenticodeChecksum globalChecksum, obnorix.Base.TElHashFunction[] hashFunctions) {
		obnorix.Base.TElHashFunction[] controlHashFunctions;
		int i;
		int last;
		controlHashFunctions = new obnorix.Base.TElHashFunction[hashFunctions == null ? 0 : hashFunctions.length];
		ArrayHelper.copy(hashFunctions, controlHashFunctions);
		if (checksum != null)
			checksum.update(data, offset, count);
		if (globalChecksum != null)
			globalChecksum.update(data, offset, count);
		last = (controlHashFunctions != null ? controlHashFunctions.length : 0) - 1;
		i = 0;
		if (i <= last) {
			do {
				if (controlHashFunctions[i] != null) {
					controlHashFunctions[i].update(data, offset, count);
				}
				i++;
			} while (!(i > last));
		}
	}

	/**
	 * Computes the PE checksum and, in the same pass, one digest for each distinct file digest
	 * algorithm used by the loaded signatures. Index maps an algorithm ordinal to a slot in
	 * Hashes, with -1 meaning unused. For example, signatures using SHA-256, SHA-1 and SHA-256
	 * give Count 2, with SHA-256 in slot 0 and SHA-1 in slot 1, so each algorithm is hashed once.
	 * With no signatures Hashes is empty and only the checksums are computed.
	 */
	public final void calcStream() {
		int i;
		int last;
		int lastAlgorithm;
		int[] Index = new int[11];
		obnorix.Base.TElHashFunction[] Hashes = new obnorix.Base.TElHashFunction[0];
		TSBAuthenticodeDigestAlgorithm algorithm;
		int Count;
		int j;
		int fpcCount;
		Count = 0;
		algorithm = TSBAuthenticodeDigestAlgorithm.acdUnknown;
		if (FSignatures.getCount() == 0) {
			fpcCount = 0;
			obnorix.Base.TElHashFunction[][] hashesRef = new obnorix.Base.TElHashFunction[1][];
			ArrayHelper.initEmpty(hashesRef, fpcCount);
			hashesRef[0] = Hashes;
			obnorix.PKI.SBAuthenticode.hfaSetLength(hashesRef, 0);
			Hashes = hashesRef[0];
		}
		else {
			// Marks all 11 algorithm ordinals as unused before the signatures are scanned.
			last = 10;
			i = 0;
			if (i <= last) {
				do {
					Index[TSBAuthenticodeDigestAlgorithm.fpcValueOf(i).fpcOrdinal()] = -1;
					i++;
				} while (!(i > last));
			}
			last = FSignatures.getCount() - 1;
			j = 0;
			if (j <= last) {
				do {
					// Only the first signature with a given algorithm gets a new slot; later
					// duplicates reuse it.
					if (Index[(((TElAuthenticodeSignature)(FSignatures.getItem(j))).getFileDigestAlgorithm()).fpcOrdinal()] < 0) {
						Index[(((TElAuthenticodeSignature)(FSignatures.getItem(j))).getFileDigestAlgorithm()).fpcOrdinal()] = Count;
						Count++;
					}
					j++;
				} while (!(j > last));
			}
			fpcCount = Count;
			obnorix.Base.TElHashFunction[][] hashesRef = new obnorix.Base.TElHashFunction[1][];
			ArrayHelper.initEmpty(hashesRef, 0);
			hashesRef[0] = Hashes;
			obnorix.PKI.SBAuthenticode.hfaSetLength(hashesRef, fpcCount);
			Hashes = hashesRef[0];
		}
		TElAuthenticodeChecksum Hash = new TElAuthenticodeChecksum();
		try {
			// Creates a hash object for each algorithm that has a slot, scanning ordinals in
			// ascending order so each Index value is filled once.
			if ((Hashes != null) && (Hashes.length > 0)) {
				lastAlgorithm = 10;
				i = 0;
				if (i <= lastAlgorithm) {
					do {
						algorithm = TSBAuthenticodeDigestAlgorithm.fpcValueOf(i);
						if (Index[(algorithm).fpcOrdinal()] >= 0) {
							Hashes[Index[(algorithm).fpcOrdinal()]] = new obnorix.Base.TElHashFunction(obnorix.PKI.SBAuthenticode.getDigestAlgorithm(algorithm), ((obnorix.Base.TElCustomCryptoProvider)(null)));
						}
						i++;
					} while (!(i > lastAlgorithm));
				}
			}
			// Passes true so FBaseChecksum is updated in the same pass as the global checksum and
			// the hashes.
			calcStream(Hash, true, Hashes);
			// The checksum is finished with the full stream length, which it adds as the final
			// step of the PE checksum.
			FActualChecksum = Hash.finish((int)(obnorix.Base.SBStreams.streamSize(FStream)));
			finishHashes(Hashes);
		}
		finally
		{
			// Frees every hash object and the checksum even if the calculation throws; the loop
			// runs hashIndex from 0 to the last slot.
			int hashIndex = -1;
			int lastHash = (Hashes != null ? Hashes.length : 0) - 1;
			if (!((hashIndex < -1) || (lastHash < 0)))
			{
				do {
					hashIndex++;
					Object[] hashHolder = new Object[] {Hashes[hashIndex]};
					obnorix.Base.SBUtils.freeAndNil(hashHolder);
					Hashes[hashIndex] = (obnorix.Base.TElHashFunction) hashHolder[0];
				} while (!(hashIndex == lastHash));
			}
			Object[] checksumHolder = new Object[] {Hash};
			obnorix.Base.SBUtils.freeAndNil(checksumHolder);
			Hash = (TElAuthenticodeChecksum) checksumHolder[0];
		}
	}

	/**
	 * Moves the signature at index to newIndex; no change and no read-only check when the two are
	 * equal. Removing first shifts later items down, so newIndex is taken in the list after
	 * removal.
	 */
	public final void moveSignature(int index, int newIndex) {
		TElAuthenticodeSignature signature;
		if (newIndex != index) {
			checkReadOnly();
			signature = getSignatures(index);
			FSignatures.remove(index);
			FSignatures.insert(newIndex, signature);
		}
	}

	/**
	 * Opens the file in a stream that this manager owns, so close frees it. Any previously opened
	 * file is closed first, and the result is that of readStream (true only when a signature block
	 * was parsed).
	 */
	public boolean open(String fileName) {
		boolean result;
		close();
		obnorix.Base.SBRandom.sbRndSeed(obnorix.Base.SBUtils.emptyArray());
		obnorix.Base.TElFileStream fileStream = new obnorix.Base.TElFileStream(fileName, 66);
		FStream = fileStream;
		FStreamOwned = true;
		result = readStream(fileStream);
		return result;
	}

	/**
	 * Checks the read-only state, then looks up the signature by position and frees it through the
	 * signature overload.
	 */
	public final void removeSignature(int index) {
		checkReadOnly();
		removeSignature(getSignatures(index));
	}

	/**
	 * Writes the current image and signatures to a new file; the file stream is freed even if
	 * saving throws.
	 */
	public final void save(String fileName) {
		obnorix.Base.TElFileStream fileStream;
		checkLoaded();
		fileStream = new obnorix.Base.TElFileStream(fileName, 65);
		try {
			save(fileStream);
		} finally {
			Object[] streamHolder = new Object[] {fileStream};
			obnorix.Base.SBUtils.freeAndNil(streamHolder);
			fileStream = (obnorix.Base.TElFileStream) streamHolder[0];
		}
	}

	/**
	 * Hashes the whole array; a null array gives count 0, so only empty updates are made.
	 */
	public final void calcBuffer(byte[] data, TElAuthenticodeChecksum checksum, TElAuthenticodeChecksum globalChecksum, obnorix.Base.TElHashFunction[] hashFunctions) {
		obnorix.Base.TElHashFunction[] controlHashFunctions = new obnorix.Base.TElHashFunction[hashFunctions == null ? 0 : hashFunctions.length];
		ArrayHelper.copy(hashFunctions, controlHashFunctions);
		calcBuffer(data, 0, data == null ? 0 : data.length, checksum, globalChecksum, controlHashFunctions);
	}

	/**
	 * Streams the loaded file once from the start, updating globalChecksum, the optional base
	 * checksum and hashFunctions in separate ranges. The 4-byte checksum field is skipped for all
	 * of them. The certificate table entry and the existing signature block feed only
	 * globalChecksum, because they are passed with an empty hash array and a null base checksum.
	 * For an unsigned file the padding from calcPadding is hashed after the data but is not added
	 * to either checksum.
	 */
	public final void calcStream(TElAuthenticodeChecksum globalChecksum, boolean calcBaseChecksum, obnorix.Base.TElHashFunction[] hashFunctions) {
		obnorix.Base.TElHashFunction[] controlHashFunctions = new obnorix.Base.TElHashFunction[hashFunctions == null ? 0 : hashFunctions.length];
		ArrayHelper.copy(hashFunctions, controlHashFunctions);
		obnorix.Base.TElHashFunction[] hashFunctionsWithoutBaseChecksum;
		TElAuthenticodeChecksum baseChecksum;
		long streamEnd;
		hashFunctionsWithoutBaseChecksum = new obnorix.Base.TElHashFunction[0];
		// Sizes the scratch buffer for this pass; the finally block releases it again.
		FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[FBufferSize], false, true);
		try {
			if (calcBaseChecksum == false) {
				baseChecksum = null;
			}
			else {
				baseChecksum = FBaseChecksum;
			}
			obnorix.Base.TElHashFunction[][] hashesRef = new obnorix.Base.TElHashFunction[1][];
			ArrayHelper.initEmpty(hashesRef, 0);
			hashesRef[0] = hashFunctionsWithoutBaseChecksum;
			obnorix.PKI.SBAuthenticode.hfaSetLength(hashesRef, 0);
			hashFunctionsWithoutBaseChecksum = hashesRef[0];
			obnorix.Base.SBStreams.streamRewind(FStream);
			streamEnd = obnorix.Base.SBStreams.streamSize(FStream);
			doProgress(0, streamEnd);
			// the PE checksum field and the certificate table entry are excluded from the digest
			calcPart(FStream, (FPEHeaderOffset + 88) & 0xffffffffL, streamEnd, globalChecksum, baseChecksum, controlHashFunctions);
			// Moves past the 4-byte checksum field without hashing it.
			obnorix.Base.SBStreams.streamSkip(FStream, 4L);
			calcPart(FStream, (FPEHeaderOffset + FPEDelta64Bit + 152) & 0xffffffffL, streamEnd, globalChecksum, baseChecksum, controlHashFunctions);
			calcPart(FStream, (FPEHeaderOffset + FPEDelta64Bit + 160) & 0xffffffffL, streamEnd, globalChecksum, null, hashFunctionsWithoutBaseChecksum);
			// A signed file stops the hashed data at the signature block; the block and anything
			// after it reach only the global checksum.
			if (FPESignatureOffset != 0) {
				calcPart(FStream, FPESignatureOffset & 0xffffffffL, streamEnd, globalChecksum, baseChecksum, controlHashFunctions);
				calcPart(FStream, obnorix.Base.SBStreams.streamSize(FStream), streamEnd, globalChecksum, null, hashFunctionsWithoutBaseChecksum);
			}
			else {
				calcPart(FStream, obnorix.Base.SBStreams.streamSize(FStream), streamEnd, globalChecksum, baseChecksum, controlHashFunctions);
				if ((FPadding != null) && (FPadding.length != 0)) {
					calcBuffer(FPadding, null, null, controlHashFunctions);
				}
			}
		}
		finally
		{
			byte[][] bufferRef = new byte[1][];
			ArrayHelper.initEmpty(bufferRef, 0);
			bufferRef[0] = FBuffer;
			obnorix.Base.SBUtils.releaseArray(bufferRef);
			FBuffer = bufferRef[0];
		}
	}

	public final void moveSignature(TElAuthenticodeSignature signature, int newIndex) {
		int index = FSignatures.indexOf(signature);
		if (index >= 0) {
			if (newIndex >= 0) {
				if (FSignatures.getCount() <= newIndex) {
					newIndex = FSignatures.getCount() - 1;
				}
			}
			else {
				newIndex = 0;
			}
			moveSignature(index, newIndex);
		}
	}

	/**
	 * Opens a caller-owned stream that close will not free; the stream is rewound first because
	 * readStream reads header fields from fixed offsets relative to its current reads.
	 */
	public boolean open(obnorix.Base.TElStream stream) {
		boolean result;
		close();
		obnorix.Base.SBRandom.sbRndSeed(obnorix.Base.SBUtils.emptyArray());
		if (obnorix.Base.SBStreams.streamPosition(stream) != 0) {
			obnorix.Base.SBStreams.streamRewind(stream);
		}
		FStream = stream;
		FStreamOwned = false;
		result = readStream(stream);
		return result;
	}

	/**
	 * Removes the signature from the list and frees it; the caller's reference is left pointing to
	 * a freed object.
	 */
	public final void removeSignature(TElAuthenticodeSignature signature) {
		FSignatures.remove(signature);
		Object[] signatureHolder = new Object[] {signature};
		obnorix.Base.SBUtils.freeAndNil(signatureHolder);
		signature = (TElAuthenticodeSignature) signatureHolder[0];
	}

	/**
	 * Chooses how to write the image. With an existing signature block, the file must not be
	 * read-only; if signatures remain, the block is rewritten at its old offset, otherwise the
	 * block and its table entry are removed. Without an existing block, signatures are appended as
	 * a new block, otherwise the file is copied with a corrected checksum.
	 */
	public final void save(obnorix.Base.TElStream stream) {
		checkLoaded();
		if (FPESignatureOffset != 0) {
			checkReadOnly();
			if (FSignatures.getCount() != 0) {
				saveSignedFile(FStream, stream, false);
			}
			else {
				saveUnsignedFile(FStream, stream, true);
			}
		}
		else {
			if (FSignatures.getCount() != 0) {
				saveSignedFile(FStream, stream, true);
			}
			else {
				saveUnsignedFile(FStream, stream, false);
			}
		}
	}

	/**
	 * Serializes the first signature as the primary one and every later signature as nested data
	 * passed to it, so the result is a single PKCS#7 blob. It reads item 0 directly, so it needs
	 * at least one signature, which save ensures before calling it.
	 */
	public static final byte[] assembleSignatures(AuthenticodeManagerScope vars, obnorix.Base.TElStream stream) {
		byte[] result = null;
		TElAuthenticodeSignature mainSignature;
		byte[] signatureData;
		int i;
		int last;
		obnorix.Base.TElByteArrayList nested = null;
		mainSignature = ((TElAuthenticodeSignature)(vars.owner.FSignatures.getItem(0)));
		try {
			if (vars.owner.FSignatures.getCount() > 1) {
				nested = new obnorix.Base.TElByteArrayList();
				last = vars.owner.FSignatures.getCount() - 1;
				i = 1;
				if (i <= last) {
					do {
						// Each later signature is saved without nesting; the bytes are added to
						// the list before the local array is released.
						signatureData = ((TElAuthenticodeSignature)(vars.owner.FSignatures.getItem(i))).save(null, false);
						nested.add(signatureData);
						byte[][] signatureRef = new byte[1][];
						ArrayHelper.initEmpty(signatureRef, 0);
						signatureRef[0] = signatureData;
						obnorix.Base.SBUtils.releaseArray(signatureRef);
						i++;
					} while (!(i > last));
				}
			}
			result = mainSignature.save(nested, true);
		} finally {
			Object[] nestedHolder = new Object[] {nested};
			obnorix.Base.SBUtils.freeAndNil(nestedHolder);
			nested = (obnorix.Base.TElByteArrayList) nestedHolder[0];
		}
		return result;
	}

	/**
	 * Starts with no file loaded: header offsets are 0, which checkLoaded treats as unloaded,
	 * FReadOnly is true until readStream decides otherwise, and the streaming buffer size defaults
	 * to 1048576 bytes (1 MiB).
	 */
	public TElAuthenticodeManager() {
		super();
		FDigests = new byte[11][];
		ArrayHelper.initEmpty(FDigests, 0);
		FOnProgress = new TSBProgressEvent();
		FActualChecksum = 0;
		FBaseChecksum = new TElAuthenticodeChecksum();
		FBuffer = new byte[0];
		FBufferSize = 1048576;
		FDelayValidation = false;
		FPadding = new byte[0];
		FPEDelta64Bit = 0;
		FPEHeaderOffset = 0;
		FPESignatureOffset = 0;
		FPESignatureSize = 0;
		FReadOnly = true;
		FSignatures = new ArrayList();
		FSpecifiedChecksum = 0;
		FStream = null;
		FStreamOwned = false;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Clears first so signatures, digests and an owned stream are freed before the signature list
	 * and the base checksum themselves are freed.
	 */
	@Override
	public void Destroy() {
		clear();
		Object[] signaturesHolder = new Object[] {FSignatures};
		obnorix.Base.SBUtils.freeAndNil(signaturesHolder);
		FSignatures = (ArrayList) signaturesHolder[0];
		Object[] checksumHolder = new Object[] {FBaseChecksum};
		obnorix.Base.SBUtils.freeAndNil(checksumHolder);
		FBaseChecksum = (TElAuthenticodeChecksum) checksumHolder[0];
		super.Destroy();
	}

	/**
	 * Creates a signature over the loaded file and appends it at the end of the list. The file
	 * must be open and not read-only; an ordinal of 0 is rejected for both the digest algorithm
	 * and the statement type, and the certificate must carry its private key. If init or
	 * calcSignature throws, the new signature is freed and the error is passed on, so the list is
	 * unchanged.
	 */
	public final TElAuthenticodeSignature addSignature(TSBAuthenticodeDigestAlgorithm fileDigestAlgorithm, obnorix.Base.TElX509Certificate cert, TSBAuthenticodeStatementType statementType, String country, String organization, java.util.Date timeStamp) {
		TElAuthenticodeSignature result = null;
		TElAuthenticodeSignature sig;
		result = null;
		checkLoaded();
		checkReadOnly();
		if ((fileDigestAlgorithm) .fpcOrdinal() == 0) {
			throw new EElAuthenticodeError(9217, "Invalid algorithm or unsupported algorithm");
		}
		if ((statementType) .fpcOrdinal() == 0) {
			throw new EElAuthenticodeError(9217, "Statement types cannot include \"unknown\" values");
		}
		if (cert == null) {
			throw new EElAuthenticodeError(9217, "Signing certificate cannot be null/nil");
		}
		if (cert.getPrivateKeyExists() == false) {
			throw new EElAuthenticodeError(9217, "The signing certificate must have its private key available");
		}
		sig = new TElAuthenticodeSignature(this);
		try {
			sig.init(fileDigestAlgorithm, cert, statementType, country, organization, timeStamp);
			sig.calcSignature();
		} catch (Throwable e) {
			Object[] signatureHolder = new Object[] {sig};
			obnorix.Base.SBUtils.freeAndNil(signatureHolder);
			sig = (TElAuthenticodeSignature) signatureHolder[0];
			throw e;
		}
		FSignatures.add_2(sig);
		result = sig;
		return result;
	}

	/**
	 * Computes the zero-based padding for an unsigned image up to the next 16-byte boundary. A
	 * 1000-byte file gives 1000 & 15 = 8, so 16 - 8 = 8 padding bytes; a 1024-byte file gives 0
	 * and an empty array. Signed files keep their current padding.
	 */
	public final void calcPadding() {
		int LengthInBlock;
		if (FPESignatureOffset == 0) {
			LengthInBlock = (int)(obnorix.Base.SBStreams.streamSize(FStream)) & 15;
			if (LengthInBlock != 0) {
				FPadding = (byte[]) ArrayHelper.resize(FPadding, new byte[16 - LengthInBlock], false, true);
				obnorix.Base.SBBufferUtils.fillChar(FPadding, 0, ((byte)((FPadding == null ? 0 : FPadding.length) & 0xff)), 0);
			}
			else {
				FPadding = new byte[0];
			}
		}
	}

	/**
	 * Reads from the stream's current position up to end in chunks no larger than FBuffer and
	 * feeds each chunk to calcBuffer. With a 1 MiB buffer and 2.5 MiB to read, the chunks are 1, 1
	 * and 0.5 MiB. If end is at or before the current position nothing is read. Progress is
	 * reported as the absolute position reached, against streamSize.
	 */
	public final void calcPart(obnorix.Base.TElStream stream, long end, long streamSize, TElAuthenticodeChecksum globalChecksum, TElAuthenticodeChecksum baseChecksum, obnorix.Base.TElHashFunction[] hashFunctions) {
		obnorix.Base.TElHashFunction[] controlHashFunctions;
		int bytesToRead;
		int chunkSize;
		controlHashFunctions = new obnorix.Base.TElHashFunction[hashFunctions == null ? 0 : hashFunctions.length];
		ArrayHelper.copy(hashFunctions, controlHashFunctions);
		bytesToRead = (int)(end - obnorix.Base.SBStreams.streamPosition(stream));
		while (bytesToRead > 0) {
			chunkSize = (int)(obnorix.Base.SBUtils.min((long) bytesToRead, (long)(FBuffer != null ? FBuffer.length : 0)));
			byte[][] bufferRef = new byte[1][];
			ArrayHelper.initEmpty(bufferRef, 0);
			bufferRef[0] = FBuffer;
			obnorix.Base.SBStreams.streamRead(stream, bufferRef, 0, chunkSize);
			FBuffer = bufferRef[0];
			calcBuffer(FBuffer, 0, chunkSize, globalChecksum, baseChecksum, controlHashFunctions);
			bytesToRead = bytesToRead - chunkSize;
			doProgress(end - bytesToRead, streamSize);
		}
	}

	/**
	 * Throws when no stream is set or when the header offset is still 0, so anything that uses
	 * header offsets runs only after a successful readStream.
	 */
	public final void checkLoaded() {
		if ((FStream == null) || (FPEHeaderOffset == 0)) {
			throw new EElAuthenticodeError(9224, "No PE file is currently open");
		}
	}

	public final void checkReadOnly() {
		if (FReadOnly != false) {
			throw new EElAuthenticodeError(9225, "The authenticode block is not the last block in the executable, removing it is not safe");
		}
	}

	/**
	 * Returns the manager to the unloaded state. Signatures and digests are freed, offsets and
	 * checksums are reset and FReadOnly is set to true. An owned stream is freed, while a
	 * caller-owned stream is only detached.
	 */
	public final void clear() {
		clearSignatures();
		clearDigests();
		FActualChecksum = 0;
		FBaseChecksum.clear();
		byte[][] bufferRef = new byte[1][];
		ArrayHelper.initEmpty(bufferRef, 0);
		bufferRef[0] = FBuffer;
		obnorix.Base.SBUtils.releaseArray(bufferRef);
		FBuffer = bufferRef[0];
		byte[][] paddingRef = new byte[1][];
		ArrayHelper.initEmpty(paddingRef, 0);
		paddingRef[0] = FPadding;
		obnorix.Base.SBUtils.releaseArray(paddingRef);
		FPadding = paddingRef[0];
		FPEDelta64Bit = 0;
		FPEHeaderOffset = 0;
		FPESignatureOffset = 0;
		FPESignatureSize = 0;
		FReadOnly = true;
		FSpecifiedChecksum = 0;
		obnorix.Base.TElStream stream;
		if (FStreamOwned == false) {
			stream = null;
		}
		else {
			Object[] streamHolder = new Object[] {FStream};
			obnorix.Base.SBUtils.freeAndNil(streamHolder);
			stream = (obnorix.Base.TElStream) streamHolder[0];
		}
		FStream = stream;
	}

	/**
	 * Releases the cached digest in each of the 11 algorithm slots.
	 */
	public final void clearDigests() {
		TSBAuthenticodeDigestAlgorithm algorithm;
		int last = 10;
		algorithm = TSBAuthenticodeDigestAlgorithm.acdUnknown;
		int i = 0;
		if (i <= last) {
			do {
				algorithm = TSBAuthenticodeDigestAlgorithm.fpcValueOf(i);
				byte[][] digestRef = new byte[1][];
				ArrayHelper.initEmpty(digestRef, 0);
				digestRef[0] = FDigests[(algorithm).fpcOrdinal()];
				obnorix.Base.SBUtils.releaseArray(digestRef);
				FDigests[(algorithm).fpcOrdinal()] = digestRef[0];
				i++;
			} while (!(i > last));
		}
	}

	/**
	 * Each slot is set to null before its signature is freed, so the list never holds a freed
	 * object while the loop runs.
	 */
	public final void clearSignatures() {
		int i;
		int last;
		TElAuthenticodeSignature tempSign;
		last = FSignatures.getCount() - 1;
		i = 0;
		if (i <= last) {
			do {
				tempSign = ((TElAuthenticodeSignature)(FSignatures.getItem(i)));
				FSignatures.setItem(i, null);
				Object[] signatureHolder = new Object[] {tempSign};
				obnorix.Base.SBUtils.freeAndNil(signatureHolder);
				tempSign = (TElAuthenticodeSignature) signatureHolder[0];
				i++;
			} while (!(i > last));
		}
		FSignatures.clear();
	}

	public final void close() {
		clear();
	}

	/**
	 * Copies from the read stream's position to end into writeStream in buffer-sized chunks,
	 * adding each chunk to baseChecksum when one is given. As in calcPart, an end at or before the
	 * current position copies nothing.
	 */
	public final void copyStreamPart(obnorix.Base.TElStream readStream, obnorix.Base.TElStream writeStream, long end, long streamSize, TElAuthenticodeChecksum baseChecksum) {
		int bytesToRead;
		int chunkSize;
		bytesToRead = (int)(end - obnorix.Base.SBStreams.streamPosition(readStream));
		while (bytesToRead > 0) {
			chunkSize = (int)(obnorix.Base.SBUtils.min((long) bytesToRead, (long)(FBuffer != null ? FBuffer.length : 0)));
			byte[][] bufferRef = new byte[1][];
			ArrayHelper.initEmpty(bufferRef, 0);
			bufferRef[0] = FBuffer;
			obnorix.Base.SBStreams.streamRead(readStream, bufferRef, 0, chunkSize);
			FBuffer = bufferRef[0];
			if (baseChecksum != null) {
				baseChecksum.update(FBuffer, 0, chunkSize);
			}
			obnorix.Base.SBStreams.streamWrite(writeStream, FBuffer, 0, chunkSize);
			bytesToRead = bytesToRead - chunkSize;
			doProgress(end - bytesToRead, streamSize);
		}
	}

	/**
	 * Calls the progress handler, when one is set, with a cancel flag that starts as false; if the
	 * handler sets it, the running operation stops with error 9218. Without a handler the call
	 * does nothing.
	 */
	public final void doProgress(long progress, long progressMax) {
		TSBBoolean cancel;
		cancel = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (FOnProgress.method.method != null) {
			FOnProgress.invoke(this, progressMax, progress, cancel);
			if (TSBBoolean.assign(cancel)) {
				throw new EElAuthenticodeError(9218, "Operation cancelled");
			}
		}
	}

	/**
	 * Finishes each non-null hash and stores its digest in the slot of the algorithm that the hash
	 * reports. If two hashes share an algorithm, the later one's digest wins.
	 */
	public final void finishHashes(obnorix.Base.TElHashFunction[] hashFunctions) {
		int i;
		int last;
		obnorix.Base.TElHashFunction[] controlHashFunctions;
		TSBAuthenticodeDigestAlgorithm digestAlgorithm;
		controlHashFunctions = new obnorix.Base.TElHashFunction[hashFunctions == null ? 0 : hashFunctions.length];
		ArrayHelper.copy(hashFunctions, controlHashFunctions);
		digestAlgorithm = TSBAuthenticodeDigestAlgorithm.acdUnknown;
		last = (controlHashFunctions != null ? controlHashFunctions.length : 0) - 1;
		i = 0;
		if (i <= last) {
			do {
				if (controlHashFunctions[i] != null) {
					digestAlgorithm = obnorix.PKI.SBAuthenticode.getAuthenticodeDigestAlgorithm((controlHashFunctions[i]).getAlgorithm());
					byte[][] digestRef = new byte[1][];
					ArrayHelper.initEmpty(digestRef, 0);
					digestRef[0] = FDigests[(digestAlgorithm).fpcOrdinal()];
					obnorix.Base.SBUtils.releaseArray(digestRef);
					FDigests[(digestAlgorithm).fpcOrdinal()] = digestRef[0];
					FDigests[(digestAlgorithm).fpcOrdinal()] = controlHashFunctions[i].finish();
				}
				i++;
			} while (!(i > last));
		}
	}

	/**
	 * Computes the checksum on first use; a checksum that is really 0 is recomputed on every call.
	 */
	public final int getActualChecksum() {
		int result;
		if (FActualChecksum == 0) {
			calcStream();
		}
		result = FActualChecksum;
		return result;
	}

	public int getBufferSize() {
		int result;
		result = FBufferSize;
		return result;
	}

	public boolean getDelayValidation() {
		boolean result;
		result = FDelayValidation;
		return result;
	}

	/**
	 * Returns a copy of the cached digest for the algorithm, computing it when the slot is empty.
	 * With alwaysCalculate false, only this one algorithm is hashed, without touching the
	 * checksums. With true, the full calcStream runs, which fills only the slots of algorithms
	 * used by the loaded signatures. Ordinal 0 is rejected.
	 */
	public final byte[] getDigest(TSBAuthenticodeDigestAlgorithm index, boolean alwaysCalculate) {
		byte[] result = null;
		obnorix.Base.TElHashFunction[] hf = new obnorix.Base.TElHashFunction[0];
		if ((index) .fpcOrdinal() == 0) {
			throw new EElAuthenticodeError(9217, "Invalid algorithm or unsupported algorithm");
		}
		if ((FDigests[(index).fpcOrdinal()] == null) || (FDigests[(index).fpcOrdinal()].length == 0)) {
			if (alwaysCalculate == false) {
				obnorix.Base.TElHashFunction[][] hashesRef = new obnorix.Base.TElHashFunction[1][];
				ArrayHelper.initEmpty(hashesRef, 0);
				hashesRef[0] = hf;
				obnorix.PKI.SBAuthenticode.hfaSetLength(hashesRef, 1);
				hf = hashesRef[0];
				// A single hash object is created here and freed in the finally block, with the
				// array emptied afterwards, even if hashing throws.
				hf[0] = new obnorix.Base.TElHashFunction(obnorix.PKI.SBAuthenticode.getDigestAlgorithm(index), ((obnorix.Base.TElCustomCryptoProvider)(null)));
				try {
					calcStream(null, false, hf);
					FDigests[(index).fpcOrdinal()] = hf[0].finish();
				}
				finally
				{
					Object[] hashHolder = new Object[] {hf[0]};
					obnorix.Base.SBUtils.freeAndNil(hashHolder);
					hf[0] = (obnorix.Base.TElHashFunction) hashHolder[0];
					obnorix.Base.TElHashFunction[][] clearRef = new obnorix.Base.TElHashFunction[1][];
					ArrayHelper.initEmpty(clearRef, 0);
					clearRef[0] = hf;
					obnorix.PKI.SBAuthenticode.hfaSetLength(clearRef, 0);
					hf = clearRef[0];
				}
			}
			else {
				calcStream();
			}
		}
		result = obnorix.Base.SBBufferUtils.cloneArray(FDigests[(index).fpcOrdinal()]);
		return result;
	}

	/**
	 * Returns a copy of the handler, so changing the result does not change the stored event.
	 */
	public TSBProgressEvent getOnProgress() {
		TSBProgressEvent result = null;
		result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public boolean getReadOnly() {
		boolean result;
		result = FReadOnly;
		return result;
	}

	public final TElAuthenticodeSignature getSignature(int index) {
		TElAuthenticodeSignature result = null;
		result = ((TElAuthenticodeSignature)(FSignatures.getItem(index)));
		return result;
	}

	public final int getSignatureCount() {
		int result;
		result = FSignatures.getCount();
		return result;
	}

	/**
	 * Same lookup as getSignature; an index out of range fails in the list.
	 */
	public final TElAuthenticodeSignature getSignatures(int index) {
		TElAuthenticodeSignature result = null;
		result = getSignature(index);
		return result;
	}

	public int getSpecifiedChecksum() {
		int result;
		result = FSpecifiedChecksum;
		return result;
	}

	/**
	 * Loads each nested signature from its raw bytes through a temporary memory stream. A
	 * signature that fails to load is freed, and the default exception handler decides whether the
	 * error is thrown or the item is skipped.
	 */
	public final void loadNestedAuthenticode(obnorix.Base.TElByteArrayList stream) {
		int i;
		int last;
		obnorix.Base.TElMemoryStream nestedStream;
		TElAuthenticodeSignature sig;
		byte[] item;
		if (stream.getCount() != 0) {
			last = stream.getCount() - 1;
			i = 0;
			if (i <= last) {
				do {
					nestedStream = new obnorix.Base.TElMemoryStream();
					try {
						item = stream.getItem(i);
						obnorix.Base.SBStreams.streamWrite(nestedStream, item, 0, (item != null ? item.length : 0));
						obnorix.Base.SBStreams.streamRewind(nestedStream);
						sig = new TElAuthenticodeSignature(this);
						try {
							sig.load(nestedStream, false);
							FSignatures.add_2(sig);
						}
						catch (Exception e) {
							Object[] signatureHolder = new Object[] {sig};
							obnorix.Base.SBUtils.freeAndNil(signatureHolder);
							sig = (TElAuthenticodeSignature) signatureHolder[0];
							if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
								throw e;
							}
						}
					}
					catch (Throwable e) {
						// the stream is released here only on failure
						Object[] streamHolder = new Object[] {nestedStream};
						obnorix.Base.SBUtils.freeAndNil(streamHolder);
						nestedStream = (obnorix.Base.TElMemoryStream) streamHolder[0];
						throw e;
					}
					i++;
				} while (!(i > last));
			}
		}
	}

	/**
	 * Parses a certificate table entry: a 4-byte length, a 4-byte revision and type word, then the
	 * PKCS#7 data, which becomes the primary signature. The stored length must equal the data
	 * length exactly, and the data must be longer than the 8-byte header. Nested signatures found
	 * in the primary signature's unsigned attributes are loaded and appended after it.
	 */
	public final void parseAuthenticode(byte[] data) {
		int size;
		int i;
		obnorix.Base.TElMemoryStream authStream;
		TElAuthenticodeSignature sig;
		TElPKCS7Attributes attrs;
		if ((data == null) || ((data != null ? data.length : 0) <= 8)) {
			throw(new EElAuthenticodeError(9223, "Signature section is too small, so it must be corrupted"));
		}
		size = obnorix.PKI.SBAuthenticode.bytesToUInt32(data, 0);
		if ((data != null ? data.length : 0) != size) {
			throw(new EElAuthenticodeError(9223, "Actual signature size differs from the size stored in the signature metadata"));
		}
		// revision 0x0200, certificate type 0x0002 (PKCS#7 signed data)
		if (obnorix.PKI.SBAuthenticode.bytesToUInt32(data, 4) != 131584) {
			throw(new EElAuthenticodeError(9223, "The magic number is missing, the signature must be corrupted"));
		}
		authStream = new obnorix.Base.TElMemoryStream();
		try {
			obnorix.Base.SBStreams.streamWrite(authStream, data, 8, size - 8);
			obnorix.Base.SBStreams.streamRewind(authStream);
			sig = new TElAuthenticodeSignature(this);
			try {
				sig.load(authStream, true);
				// Setting the stream to null after a successful load keeps the finally block from
				// freeing it.
				authStream = null;
				FSignatures.add_2(sig);
			}
			catch (Throwable e) {
				Object[] signatureHolder = new Object[] {sig};
				obnorix.Base.SBUtils.freeAndNil(signatureHolder);
				sig = (TElAuthenticodeSignature) signatureHolder[0];
				throw(e);
			}
		}
		finally
		{
			Object[] streamHolder = new Object[] {authStream};
			obnorix.Base.SBUtils.freeAndNil(streamHolder);
			authStream = (obnorix.Base.TElMemoryStream) streamHolder[0];
		}
		attrs = sig.FMessage.getSignature(0).getCustomUnsignedAttributes();
		i = 0;
		// A matching attribute is removed, so i is not advanced and the next attribute moves into
		// the same position.
		while (attrs.getCount() > i) {
			if (obnorix.Base.SBBufferUtils.compareContent(attrs.getAttribute(i), obnorix.Base.SBConstants.SB_OID_SPC_NESTED_SIGNATURE)) {
				loadNestedAuthenticode(attrs.getValue(i));
				attrs.remove(i);
			}
			else {
				i++;
			}
		}
	}

	/**
	 * Checks the image and reads the header fields that the other methods use, then parses any
	 * signature block. It returns true only when a signature block was parsed; an unsigned image
	 * gets padding instead. Unless validation is delayed, it also computes checksums and digests
	 * and validates every signature right away.
	 */
	public final boolean readStream(obnorix.Base.TElStream stream) {
		boolean result = false;
		byte[] header = new byte[0];
		obnorix.Base.SBUtils.checkLicenseKey();
		// Throws a licence error when a key is set but does not include the needed package.
		if ((obnorix.Base.SBUtils.swSLicenseKeySet() != false) && (!(obnorix.Base.SBUtils.swSPackageIncluded(1)))) {
			throw new obnorix.Base.EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if ((1 - (obnorix.Base.SBUtils.getTimeLen() & 0xffffffffL)) != 0) {
			obnorix.PKI.SBAuthenticode.tickCounter();
		}
		// 64 bytes is the size of the DOS header that holds the MZ stamp and the PE header offset.
		if (obnorix.Base.SBStreams.streamSize(stream) < 64) {
			throw new EElAuthenticodeError(9219, "File is too small to contain a correct EXE");
		}
		header = (byte[]) ArrayHelper.resize(header, new byte[4], false, true);
		byte[][] mzRef = new byte[1][];
		ArrayHelper.initEmpty(mzRef, 0);
		mzRef[0] = header;
		obnorix.Base.SBStreams.streamRead(stream, mzRef, 0, 2);
		header = mzRef[0];
		if (!(((int)header[0]&0xff) == 77) || !(((int)header[1]&0xff) == 90)) {
			throw new EElAuthenticodeError(9220, "The file is missing a correct MZ stamp and therefore is not a valid EXE file");
		}
		// offset of the PE header
		obnorix.Base.SBStreams.streamSetPosition(stream, 60);
		byte[][] offsetRef = new byte[1][];
		ArrayHelper.initEmpty(offsetRef, 0);
		offsetRef[0] = header;
		obnorix.Base.SBStreams.streamRead(stream, offsetRef, 0, 4);
		header = offsetRef[0];
		FPEHeaderOffset = obnorix.PKI.SBAuthenticode.bytesToUInt32(header, 0);
		// The header plus 160 bytes must fit in the file, which covers the fixed PE32 fields read
		// below.
		if (((FPEHeaderOffset + 160) & 0xffffffffL) > obnorix.Base.SBStreams.streamSize(stream)) {
			throw new EElAuthenticodeError(9221, "PE header offset %d is greater then file size %d", FPEHeaderOffset + 160, (int)(obnorix.Base.SBStreams.streamSize(stream)));
		}
		obnorix.Base.SBStreams.streamSetPosition(stream, FPEHeaderOffset & 0xffffffffL);
		byte[][] peStampRef = new byte[1][];
		ArrayHelper.initEmpty(peStampRef, 0);
		peStampRef[0] = header;
		obnorix.Base.SBStreams.streamRead(stream, peStampRef, 0, 4);
		header = peStampRef[0];
		if (!(((int)header[0]&0xff) == 80) || !(((int)header[1]&0xff) == 69) || !(((int)header[2]&0xff) == 0) || !(((int)header[3]&0xff) == 0)) {
			throw new EElAuthenticodeError(9221, "The file is missing a correct PE stamp and therefore is not a valid PE file");
		}
		// The 20-byte COFF file header follows the stamp; the optional header magic is read after
		// it.
		if (obnorix.Base.SBStreams.streamPosition(stream) + 20 >= obnorix.Base.SBStreams.streamSize(stream)) {
			throw new EElAuthenticodeError(9219, "File is too small to contain a correct EXE");
		}
		obnorix.Base.SBStreams.streamSetPosition(stream, obnorix.Base.SBStreams.streamPosition(stream) + 20);
		byte[][] magicRef = new byte[1][];
		ArrayHelper.initEmpty(magicRef, 0);
		magicRef[0] = header;
		obnorix.Base.SBStreams.streamRead(stream, magicRef, 0, 2);
		header = magicRef[0];
		// optional header magic 0x20B marks a PE32+ image
		if ((((int)header[0]&0xff) == 11) && (((int)header[1]&0xff) == 2)) {
			FPEDelta64Bit = 16;
		}
		obnorix.Base.SBStreams.streamSetPosition(stream, (FPEHeaderOffset + 88) & 0xffffffffL);
		byte[][] checksumRef = new byte[1][];
		ArrayHelper.initEmpty(checksumRef, 0);
		checksumRef[0] = header;
		obnorix.Base.SBStreams.streamRead(stream, checksumRef, 0, 4);
		header = checksumRef[0];
		// The stored checksum is kept so saveUnsignedFile can leave the file unchanged when it
		// still matches.
		FSpecifiedChecksum = obnorix.PKI.SBAuthenticode.bytesToUInt32(header, 0);
		// certificate table directory entry: offset and size
		obnorix.Base.SBStreams.streamSetPosition(stream, (FPEHeaderOffset + 152 + FPEDelta64Bit) & 0xffffffffL);
		byte[][] signatureOffsetRef = new byte[1][];
		ArrayHelper.initEmpty(signatureOffsetRef, 0);
		signatureOffsetRef[0] = header;
		obnorix.Base.SBStreams.streamRead(stream, signatureOffsetRef, 0, 4);
		header = signatureOffsetRef[0];
		FPESignatureOffset = obnorix.PKI.SBAuthenticode.bytesToUInt32(header, 0);
		byte[][] signatureSizeRef = new byte[1][];
		ArrayHelper.initEmpty(signatureSizeRef, 0);
		signatureSizeRef[0] = header;
		obnorix.Base.SBStreams.streamRead(stream, signatureSizeRef, 0, 4);
		header = signatureSizeRef[0];
		FPESignatureSize = obnorix.PKI.SBAuthenticode.bytesToUInt32(header, 0);
		// An offset of 0 means the image is unsigned, whatever size is stored. A nonzero offset
		// needs a nonzero size and a block that ends within the file; otherwise error 9223 is
		// thrown.
		if (FPESignatureOffset == 0) {
			FPESignatureSize = 0;
		}
		else if ((FPESignatureSize != 0) && (((FPESignatureOffset + FPESignatureSize) & 0xffffffffL) <= obnorix.Base.SBStreams.streamSize(stream))) {
			obnorix.Base.SBStreams.streamSetPosition(stream, FPESignatureOffset & 0xffffffffL);
			header = (byte[]) ArrayHelper.resize(header, new byte[FPESignatureSize], false, true);
			byte[][] signatureRef = new byte[1][];
			ArrayHelper.initEmpty(signatureRef, 0);
			signatureRef[0] = header;
			obnorix.Base.SBStreams.streamRead(stream, signatureRef, 0, FPESignatureSize);
			header = signatureRef[0];
			parseAuthenticode(header);
			result = true;
		}
		else {
			throw(new EElAuthenticodeError(9223, "Signature parameters are invalid"));
		}
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initEmpty(releaseRef, 0);
		releaseRef[0] = header;
		obnorix.Base.SBUtils.releaseArray(releaseRef);
		header = releaseRef[0];
		if (result == false) {
			calcPadding();
		}
		// Without delayed validation, an unsigned image is always writable and a signed one only
		// when its block ends the file. With delayed validation, FReadOnly just mirrors whether a
		// signature was found, and no checksums or digests are computed yet.
		if (FDelayValidation == false) {
			if (result != false) {
				// a signature that does not end the file cannot be safely replaced
				FReadOnly = ((FPESignatureOffset + FPESignatureSize) & 0xffffffffL) != obnorix.Base.SBStreams.streamSize(stream);
			}
			else {
				FReadOnly = false;
			}
			calcStream();
			validateSignatures();
		}
		else {
			FReadOnly = result;
		}
		return result;
	}

	/**
	 * Frees every signature; a later save then strips the block from the file.
	 */
	public final void removeSignatures() {
		checkReadOnly();
		clearSignatures();
	}

	/**
	 * Writes a signed copy of the image. With newSignature the block is appended after the data
	 * and padding; without it, the block replaces the old one at FPESignatureOffset, and the old
	 * block is not copied. The certificate table entry is rewritten with the new offset and size,
	 * and the PE checksum is written as zero first and then patched at the end.
	 */
	public final void saveSignedFile(obnorix.Base.TElStream readStream, obnorix.Base.TElStream writeStream, boolean newSignature) {
		int signatureSize;
		byte[] assembledSignature;
		int signaturePos;
		TElAuthenticodeChecksum sigblockCalc;
		long streamEnd;
		byte[] curLengthBuf;
		AuthenticodeManagerScope vars = new AuthenticodeManagerScope();
		vars.owner = this;
		assembledSignature = assembleSignatures(vars, readStream);
		if (newSignature == false) {
			signaturePos = FPESignatureOffset;
		}
		else {
			// For example, a 1000-byte unsigned file with 8 padding bytes puts the block at offset
			// 1008.
			signaturePos = (int)(obnorix.Base.SBStreams.streamSize(readStream)) + (FPadding != null ? FPadding.length : 0);
		}
		// The signature data is padded with zeros to a multiple of eight bytes, as the PE format
		// aligns attribute certificates. The eight bytes cover the length and revision/type header.
		// For example, 1000 bytes of signature data give a size of 1008.
		assembledSignature = (byte[]) ArrayHelper.resize(assembledSignature, new byte[((assembledSignature != null ? assembledSignature.length : 0) + 7) & ~7], false, true);
		signatureSize = assembledSignature.length + 8;
		FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[FBufferSize], false, true);
		sigblockCalc = new TElAuthenticodeChecksum();
		try {
			obnorix.Base.SBStreams.streamRewind(readStream);
			// The output ends right after the block, so its total length is the block offset plus
			// the block size, masked as an unsigned 32-bit value.
			streamEnd = (signaturePos + signatureSize) & 0xffffffffL;
			doProgress(0, streamEnd);
			copyStreamPart(readStream, writeStream, (FPEHeaderOffset + 88) & 0xffffffffL, streamEnd, sigblockCalc);
			// the PE checksum is written as zero and patched at the end
			obnorix.Base.SBStreams.streamSkip(readStream, 4L);
			curLengthBuf = obnorix.PKI.SBAuthenticode.uInt32ToBytes(0);
			obnorix.Base.SBStreams.streamWrite(writeStream, curLengthBuf);
			byte[][] zeroRef = new byte[1][];
			ArrayHelper.initEmpty(zeroRef, 0);
			zeroRef[0] = curLengthBuf;
			obnorix.Base.SBUtils.releaseArray(zeroRef);
			curLengthBuf = zeroRef[0];
			copyStreamPart(readStream, writeStream, (FPEHeaderOffset + 152 + FPEDelta64Bit) & 0xffffffffL, streamEnd, sigblockCalc);
			// Skips the old certificate table entry in the source; the new offset and size are
			// written instead and added to the checksum.
			obnorix.Base.SBStreams.streamSkip(readStream, 8L);
			curLengthBuf = obnorix.PKI.SBAuthenticode.uInt32ToBytes(signaturePos);
			obnorix.Base.SBStreams.streamWrite(writeStream, curLengthBuf);
			sigblockCalc.update(curLengthBuf);
			byte[][] positionRef = new byte[1][];
			ArrayHelper.initEmpty(positionRef, 0);
			positionRef[0] = curLengthBuf;
			obnorix.Base.SBUtils.releaseArray(positionRef);
			curLengthBuf = positionRef[0];
			curLengthBuf = obnorix.PKI.SBAuthenticode.uInt32ToBytes(signatureSize);
			obnorix.Base.SBStreams.streamWrite(writeStream, curLengthBuf);
			sigblockCalc.update(curLengthBuf);
			byte[][] sizeRef = new byte[1][];
			ArrayHelper.initEmpty(sizeRef, 0);
			sizeRef[0] = curLengthBuf;
			obnorix.Base.SBUtils.releaseArray(sizeRef);
			curLengthBuf = sizeRef[0];
			// A new signature keeps all source data plus padding; a replacement copies only up to
			// the old block offset, which drops the old block and anything after it.
			if (newSignature != false) {
				copyStreamPart(readStream, writeStream, obnorix.Base.SBStreams.streamSize(readStream), streamEnd, sigblockCalc);
				if ((FPadding != null) && (FPadding.length != 0)) {
					obnorix.Base.SBStreams.streamWrite(writeStream, FPadding);
					sigblockCalc.update(FPadding);
				}
			}
			else {
				copyStreamPart(readStream, writeStream, signaturePos & 0xffffffffL, streamEnd, sigblockCalc);
			}
			// The block header repeats the size, followed by the revision and type word that
			// parseAuthenticode checks for.
			curLengthBuf = obnorix.PKI.SBAuthenticode.uInt32ToBytes(signatureSize);
			obnorix.Base.SBStreams.streamWrite(writeStream, curLengthBuf);
			sigblockCalc.update(curLengthBuf);
			byte[][] trailerSizeRef = new byte[1][];
			ArrayHelper.initEmpty(trailerSizeRef, 0);
			trailerSizeRef[0] = curLengthBuf;
			obnorix.Base.SBUtils.releaseArray(trailerSizeRef);
			curLengthBuf = trailerSizeRef[0];
			curLengthBuf = obnorix.PKI.SBAuthenticode.uInt32ToBytes(131584);
			obnorix.Base.SBStreams.streamWrite(writeStream, curLengthBuf);
			sigblockCalc.update(curLengthBuf);
			byte[][] magicRef = new byte[1][];
			ArrayHelper.initEmpty(magicRef, 0);
			magicRef[0] = curLengthBuf;
			obnorix.Base.SBUtils.releaseArray(magicRef);
			curLengthBuf = magicRef[0];
			doProgress((signaturePos + 8) & 0xffffffffL, streamEnd);
			obnorix.Base.SBStreams.streamWrite(writeStream, assembledSignature);
			sigblockCalc.update(assembledSignature);
			doProgress(streamEnd, streamEnd);
			// Goes back to the checksum field and writes the checksum, finished with the output
			// length, over everything written except that field. The write stream has to support
			// seeking.
			obnorix.Base.SBStreams.streamSetPosition(writeStream, (FPEHeaderOffset + 88) & 0xffffffffL);
			curLengthBuf = obnorix.PKI.SBAuthenticode.uInt32ToBytes(sigblockCalc.finish((int) streamEnd));
			obnorix.Base.SBStreams.streamWrite(writeStream, curLengthBuf);
			byte[][] checksumRef = new byte[1][];
			ArrayHelper.initEmpty(checksumRef, 0);
			checksumRef[0] = curLengthBuf;
			obnorix.Base.SBUtils.releaseArray(checksumRef);
			curLengthBuf = checksumRef[0];
		}
		finally
		{
			Object[] calcHolder = new Object[] {sigblockCalc};
			obnorix.Base.SBUtils.freeAndNil(calcHolder);
			sigblockCalc = (TElAuthenticodeChecksum) calcHolder[0];
			byte[][] bufferRef = new byte[1][];
			ArrayHelper.initEmpty(bufferRef, 0);
			bufferRef[0] = FBuffer;
			obnorix.Base.SBUtils.releaseArray(bufferRef);
			FBuffer = bufferRef[0];
			byte[][] signatureRef = new byte[1][];
			ArrayHelper.initEmpty(signatureRef, 0);
			signatureRef[0] = assembledSignature;
			obnorix.Base.SBUtils.releaseArray(signatureRef);
			assembledSignature = signatureRef[0];
		}
	}

	/**
	 * Writes an image without a signature block. Without removeSignature, the source is copied
	 * whole, and the checksum field is replaced only when the stored value differs from the
	 * computed one. With removeSignature, the output stops at the old block offset, and the
	 * checksum and certificate table entry are rewritten. The base checksum must already have been
	 * built by calcStream for the new checksum to be valid.
	 */
	public final void saveUnsignedFile(obnorix.Base.TElStream readStream, obnorix.Base.TElStream writeStream, boolean removeSignature) {
		long streamEnd;
		int newChecksum;
		byte[] bytePart;
		obnorix.Base.SBStreams.streamRewind(readStream);
		FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[FBufferSize], false, true);
		try {
			if (removeSignature == false) {
				streamEnd = obnorix.Base.SBStreams.streamSize(readStream);
				doProgress(0, streamEnd);
				// The base checksum is finished with the full source length because the output
				// keeps the whole file.
				newChecksum = FBaseChecksum.finish((int)(obnorix.Base.SBStreams.streamSize(readStream)));
				if (FSpecifiedChecksum != newChecksum) {
					copyStreamPart(readStream, writeStream, (FPEHeaderOffset + 88) & 0xffffffffL, streamEnd, null);
					bytePart = obnorix.PKI.SBAuthenticode.uInt32ToBytes(newChecksum);
					obnorix.Base.SBStreams.streamWrite(writeStream, bytePart);
					byte[][] checksumRef = new byte[1][];
					ArrayHelper.initEmpty(checksumRef, 0);
					checksumRef[0] = bytePart;
					obnorix.Base.SBUtils.releaseArray(checksumRef);
					bytePart = checksumRef[0];
					obnorix.Base.SBStreams.streamSkip(readStream, 4L);
				}
			}
			else {
				streamEnd = FPESignatureOffset & 0xffffffffL;
				doProgress(0, streamEnd);
				// Here it is finished with the truncated length, which is the block offset,
				// because that is where the new file ends.
				newChecksum = FBaseChecksum.finish(FPESignatureOffset);
				copyStreamPart(readStream, writeStream, (FPEHeaderOffset + 88) & 0xffffffffL, streamEnd, null);
				bytePart = obnorix.PKI.SBAuthenticode.uInt32ToBytes(newChecksum);
				obnorix.Base.SBStreams.streamWrite(writeStream, bytePart);
				byte[][] checksumRef = new byte[1][];
				ArrayHelper.initEmpty(checksumRef, 0);
				checksumRef[0] = bytePart;
				obnorix.Base.SBUtils.releaseArray(checksumRef);
				bytePart = checksumRef[0];
				obnorix.Base.SBStreams.streamSkip(readStream, 4L);
				copyStreamPart(readStream, writeStream, (FPEHeaderOffset + 152 + FPEDelta64Bit) & 0xffffffffL, streamEnd, null);
				// clear the certificate table entry (offset and size)
				bytePart = obnorix.PKI.SBAuthenticode.uInt32ToBytes(0);
				obnorix.Base.SBStreams.streamWrite(writeStream, bytePart);
				obnorix.Base.SBStreams.streamWrite(writeStream, bytePart);
				byte[][] zeroRef = new byte[1][];
				ArrayHelper.initEmpty(zeroRef, 0);
				zeroRef[0] = bytePart;
				obnorix.Base.SBUtils.releaseArray(zeroRef);
				bytePart = zeroRef[0];
				obnorix.Base.SBStreams.streamSkip(readStream, 8L);
				streamEnd = FPESignatureOffset & 0xffffffffL;
			}
			// Copies whatever remains up to streamEnd; when the checksum field was not replaced,
			// this copies the whole file in one call.
			copyStreamPart(readStream, writeStream, streamEnd, streamEnd, null);
		}
		finally
		{
			byte[][] bufferRef = new byte[1][];
			ArrayHelper.initEmpty(bufferRef, 0);
			bufferRef[0] = FBuffer;
			obnorix.Base.SBUtils.releaseArray(bufferRef);
			FBuffer = bufferRef[0];
		}
	}

	/**
	 * Takes effect at the next streaming pass, when FBuffer is resized; a value of 0 leaves the
	 * chunk loops unable to make progress.
	 */
	public void setBufferSize(int value) {
		FBufferSize = value;
	}

	public void setDelayValidation(boolean value) {
		FDelayValidation = value;
	}

	/**
	 * The handler is copied into the stored event instead of replacing it.
	 */
	public void setOnProgress(TSBProgressEvent value) {
		value.fpcDeepCopy(FOnProgress);
	}

	/**
	 * Validates each signature in list order; the first one that throws stops validation of the
	 * rest.
	 */
	public final void validateSignatures() {
		int i;
		int last;
		last = FSignatures.getCount() - 1;
		i = 0;
		if (i <= last) {
			do {
				((TElAuthenticodeSignature)(FSignatures.getItem(i))).validate();
				i++;
			} while (!(i > last));
		}
	}
}
