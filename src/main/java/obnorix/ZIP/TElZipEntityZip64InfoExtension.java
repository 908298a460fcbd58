/*
 * Holds a 64-bit original size, compressed size and local header offset plus a 32-bit disk start,
 * and reads or writes only those that the owning file header marks as stored here. The header is
 * reached as getOwner().getOwner(). A size or offset field is marked when the header's value is
 * -1, and the disk start when it is 0xFFFF; only a central header can mark the offset and disk
 * start. getBodySize, loadFromBuffer and saveToBuffer all consult these markers, so the header's
 * fields must be set before the extension is parsed, measured or saved. FRWAllFields switches to a
 * fixed 28-byte body holding all four fields.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

public class TElZipEntityZip64InfoExtension extends TElZipEntityExtension {

	static {
		fpc_init_typed_consts_helper();
	}

	public TElZipEntityZip64InfoExtension() {
		super();
		FExtensionType = 0x0001;
		FRWAllFields = false;
	}

	public static void fpc_init_typed_consts_helper() {}

	public final boolean getCompressedSizeAvailable() {
		if (getOwner().getOwner() instanceof TElZipLocalFileHeader)
			return ((TElZipLocalFileHeader)(getOwner().getOwner())).getCompressedSize() == -1;
		else if (getOwner().getOwner() instanceof TElZipCentralFileHeader)
			return ((TElZipCentralFileHeader)(getOwner().getOwner())).getCompressedSize() == -1;
		else
			return false;
	}

	public final boolean getDiskStartAvailable() {
		if (getOwner().getOwner() instanceof TElZipCentralFileHeader)
			return ((TElZipCentralFileHeader)(getOwner().getOwner())).getDiskNumberStart() == 0xFFFF;
		else
			return false;
	}

	public final boolean getOriginalSizeAvailable() {
		if (getOwner().getOwner() instanceof TElZipLocalFileHeader)
			return ((TElZipLocalFileHeader)(getOwner().getOwner())).getOriginalSize() == -1;
		else if (getOwner().getOwner() instanceof TElZipCentralFileHeader)
			return ((TElZipCentralFileHeader)(getOwner().getOwner())).getOriginalSize() == -1;
		else
			return false;
	}

	public final boolean getRelativeHeaderOffsetAvailable() {
		if (getOwner().getOwner() instanceof TElZipCentralFileHeader)
			return ((TElZipCentralFileHeader)(getOwner().getOwner())).getLocalHeaderOffset() == -1;
		else
			return false;
	}

	protected long FOriginalSize = 0;
	protected long FCompressedSize = 0;
	protected long FRelativeHeaderOffset = 0;
	protected int FDiskStart = 0;
	protected boolean FRWAllFields;

	@Override
	public void assign(TElZipEntityExtension dest) {
		super.assign(dest);
		if (!(dest instanceof TElZipEntityZip64InfoExtension))
			throw new EElZipError("Invalid type cast");
		TElZipEntityZip64InfoExtension source = (TElZipEntityZip64InfoExtension) dest;
		FOriginalSize = source.getOriginalSize();
		FCompressedSize = source.getCompressedSize();
		FRelativeHeaderOffset = source.getRelativeHeaderOffset();
		FDiskStart = source.getDiskStart();
	}

	@Override
	public int getBodySize() {
		// Each marked field adds its width. A central header marking both sizes but not the offset
		// or disk start gives 8 + 8 = 16 bytes, and all four marked give 28.
		if (!FRWAllFields) {
			int size = 0;

			if (getOriginalSizeAvailable()) {
				size += 8;
			}
			if (getCompressedSizeAvailable()) {
				size += 8;
			}
			if (getRelativeHeaderOffsetAvailable()) {
				size += 8;
			}
			if (getDiskStartAvailable()) {
				size += 4;
			}
			return size;
		} else {
			return 28;
		}
	}

	public long getCompressedSize() {
		return FCompressedSize;
	}

	public int getDiskStart() {
		return FDiskStart;
	}

	public long getOriginalSize() {
		return FOriginalSize;
	}

	public long getRelativeHeaderOffset() {
		return FRelativeHeaderOffset;
	}

	@Override
	public void loadFromBuffer(byte[] Buffer, int Offset, int Count) {
		int actualOfs = Offset;
		// A 28-byte body is read as all four fields in fixed order without consulting the header
		// markers.
		if (Count == 28) {
			FOriginalSize = SBZipUtils.bufferToUINT64(Buffer, actualOfs);
			actualOfs += 8;

			FCompressedSize =  SBZipUtils.bufferToUINT64(Buffer, actualOfs);
			actualOfs += 8;

			FRelativeHeaderOffset = SBZipUtils.bufferToUINT64(Buffer, actualOfs);
			actualOfs += 8;

			FDiskStart = SBZipUtils.bufferToUINT32(Buffer, actualOfs);
		} else {
			// actualOfs is the read position, and a field whose full width would run past Count is
			// not examined. An unmarked field whose value differs from the header's does not
			// advance the position, so the next field is read from the same bytes.
			FRWAllFields = false;
			// a field is taken when the header marks it as stored here, and skipped when it repeats the header value
			if ((actualOfs - Offset + 8) <= Count) {
				long valNum = SBZipUtils.bufferToUINT64(Buffer, actualOfs);
				if (!getOriginalSizeAvailable()) {
					long macOS = 0;
					if (getOwner().getOwner() instanceof TElZipLocalFileHeader) {
						// The header value is masked to its low 32 bits before it is compared with
						// the 64-bit value just read.
						macOS = ((TElZipLocalFileHeader)(getOwner().getOwner())).getOriginalSize() & 0xFFFFFFFFL;
					} else if (getOwner().getOwner() instanceof TElZipCentralFileHeader) {
						macOS = ((TElZipCentralFileHeader)(getOwner().getOwner())).getOriginalSize() & 0xFFFFFFFFL;
					}
					if (valNum == macOS) {
						actualOfs += 8;
					}
				} else {
					FOriginalSize = valNum;
					actualOfs += 8;
				}
			}
			// For example, take Count 8 with only the original size marked. The first block reads
			// it and moves actualOfs to 8. Here 8 + 8 exceeds Count, so this block, the offset
			// block and the disk block are all skipped.
			if ((actualOfs - Offset + 8) <= Count) {
				long valNum = SBZipUtils.bufferToUINT64(Buffer, actualOfs);
				if (!getCompressedSizeAvailable()) {
					long macOS = 0;
					if (getOwner().getOwner() instanceof TElZipLocalFileHeader) {
						macOS = ((TElZipLocalFileHeader)(getOwner().getOwner())).getCompressedSize() & 0xFFFFFFFFL;
					} else if (getOwner().getOwner() instanceof TElZipCentralFileHeader) {
						macOS =  ((TElZipCentralFileHeader)(getOwner().getOwner())).getCompressedSize() & 0xFFFFFFFFL;
					}
					if (valNum == macOS) {
						actualOfs += 8;
					}
				} else {
					FCompressedSize = valNum;
					actualOfs += 8;
				}
			}
			if ((actualOfs - Offset + 8) <= Count) {
				long valNum = SBZipUtils.bufferToUINT64(Buffer, actualOfs);
				// Only a central header has a local header offset to compare with; under any other
				// owner, the comparison value stays 0.
				if (!getRelativeHeaderOffsetAvailable()) {
					long macOS = 0;
					if (getOwner().getOwner() instanceof TElZipCentralFileHeader) {
						macOS = ((TElZipCentralFileHeader)(getOwner().getOwner())).getLocalHeaderOffset() & 0xFFFFFFFFL;
					}
					if (valNum == macOS) {
						actualOfs += 8;
					}
				} else {
					FRelativeHeaderOffset = valNum;
					actualOfs += 8;
				}
			}
			// The disk start is four bytes wide and is stored only when a central header marks it;
			// otherwise nothing from these bytes is kept.
			if ((actualOfs - Offset + 4) <= Count) {
				long valNum2 = SBZipUtils.bufferToUINT32(Buffer , actualOfs) & 0xFFFFFFFFL;
				if (!getDiskStartAvailable()) {
					if (getOwner().getOwner() instanceof TElZipCentralFileHeader) {
						((TElZipCentralFileHeader)(getOwner().getOwner())).getDiskNumberStart();
					}
				} else {
					FDiskStart = (int) valNum2;
				}
			}
		}
	}

	@Override
	public boolean saveToBuffer(byte[][] Buffer, int Offset, int[] Size) {
		// The body size is computed once from the same markers that the writes below test, so the
		// bytes written equal bytesNeeded as long as the header does not change meanwhile.
		int bytesNeeded = getBodySize();
		if (Size[0] >= bytesNeeded) {
			if (FRWAllFields || getOriginalSizeAvailable()) {
				byte[][] tmpArr = new byte[1][];
				ArrayHelper.clearElement(tmpArr, 0);
				tmpArr[0] = Buffer[0];
				SBZipUtils.uint64ToBuffer(tmpArr, Offset, FOriginalSize);
				Buffer[0] = tmpArr[0];
				// Offset advances after each written field, so later fields are packed directly
				// after earlier ones with no gaps.
				Offset += 8;
			}
			if (FRWAllFields || getCompressedSizeAvailable()) {
				byte[][] tmpArr = new byte[1][];
				ArrayHelper.clearElement(tmpArr, 0);
				tmpArr[0] = Buffer[0];
				SBZipUtils.uint64ToBuffer(tmpArr, Offset, FCompressedSize);
				Buffer[0] = tmpArr[0];
				Offset += 8;
			}
			if (FRWAllFields || getRelativeHeaderOffsetAvailable()) {
				byte[][] tmpArr = new byte[1][];
				ArrayHelper.clearElement(tmpArr, 0);
				tmpArr[0] = Buffer[0];
				SBZipUtils.uint64ToBuffer(tmpArr, Offset, FRelativeHeaderOffset);
				Buffer[0] = tmpArr[0];
				Offset += 8;
			}
			if (FRWAllFields || getDiskStartAvailable()) {
				byte[][] tmpArr = new byte[1][];
				ArrayHelper.clearElement(tmpArr, 0);
				tmpArr[0] = Buffer[0];
				SBZipUtils.uint32ToBuffer(tmpArr, Offset, FDiskStart);
				Buffer[0] = tmpArr[0];
			}
			Size[0] = bytesNeeded;
			return true;
		} else {
			Size[0] = bytesNeeded;
			return false;
		}
	}

	public void setCompressedSize(long Value) {
		FCompressedSize = Value;
	}

	public void setDiskStart(int Value) {
		FDiskStart = Value;
	}

	public void setOriginalSize(long Value) {
		FOriginalSize = Value;
	}

	public void setRelativeHeaderOffset(long Value) {
		FRelativeHeaderOffset = Value;
	}

}
