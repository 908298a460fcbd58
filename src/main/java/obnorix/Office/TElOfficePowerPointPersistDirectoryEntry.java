/*
 * One persist-directory entry: a starting persist id and the offsets of the consecutive ids that
 * follow it. On the stream it is a 32-bit header followed by 4 bytes per offset. loadFromStream
 * and saveToStream mirror each other by packing the offset count above a 20-bit id. A new entry
 * starts with id 0 and no offsets.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

class TElOfficePowerPointPersistDirectoryEntry extends TElOfficeBinaryObject {
	static {
		fpc_init_typed_consts_helper();
	}
	
	public  TElOfficePowerPointPersistDirectoryEntry() {
		FPersistOffsets = new int[0];
		FPersistId = 0;
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Disposes the object
	 */
	@Override
	public void Destroy() {
		int[][] tempObject0 = new int[1][];
		ArrayHelper.initArrayElement(tempObject0, 0);
		tempObject0[0] = FPersistOffsets;
		SBUtils.releaseArray(tempObject0, 0);
		FPersistOffsets = tempObject0[0];
		
		super.Destroy();
	}
	
	/**
	 * Save the object to the Stream
	 */
	@Override
	public void saveToStream(TElStream outStream) {
		byte[] b = new byte[0];
		if (outStream == null) { throw new EElOfficeWriteError(733956, "No Stream Available");}
		// The header is count << 20 | id, so 3 offsets with id 5 give 0x00300005. It reads back
		// unchanged only while the id fits in 20 bits (0 to 1048575) and the count fits in 12
		// bits.
		getBytes32(outStream, (((FPersistOffsets != null ? FPersistOffsets.length : 0) << 20) | FPersistId));
		// The byte buffer holds 4 bytes per offset, so 3 offsets need 12 bytes.
		byte[] tempVarObject0 = new byte[(FPersistOffsets != null ? FPersistOffsets.length : 0) << 2];
		b = (byte[]) ArrayHelper.resizeArray(b, tempVarObject0, false, true);
		
		try {
			// The offsets are copied into the buffer as raw bytes and written in one call.
			SBBufferUtils.sbMove(FPersistOffsets, 0, b, 0, b != null ? b.length : 0);
			outStream.write(b, 0, b != null ? b.length : 0);
		} finally {
			byte[][] tempObject1 = new byte[1][];
			ArrayHelper.initArrayElement(tempObject1, 0);
			tempObject1[0] = b;
			SBUtils.releaseArray(tempObject1);
			b = tempObject1[0];
		}
		
	}
	
	@Override
	public void loadFromStream(TElStream inStream) {
		byte[] b = new byte[0];
		int readID = 0;
		if (inStream == null) { throw new EElOfficeReadError(733956, "No Stream Available");}
		readID = readUInt32(inStream);
		// low 20 bits hold the id, the bits above hold the number of offsets
		FPersistId = (readID & 0xFFFFF);
		int[] tempObject0 = FPersistOffsets;
		// After >>> 20 only 12 bits remain, so the count is at most 4095 and the 0xFFFF mask
		// changes nothing.
		int[] tempVarObject0 = new int[((readID >>> 20) & 0xFFFF)];
		FPersistOffsets = (int[]) ArrayHelper.resizeArray(tempObject0, tempVarObject0, false, true);
		byte[] tempObject1 = b;
		byte[] tempVarObject1 = new byte[(FPersistOffsets != null ? FPersistOffsets.length : 0) << 2];
		b = (byte[]) ArrayHelper.resizeArray(tempObject1, tempVarObject1, false, true);
		
		try {
			int tempVar = inStream.read(b, 0, b != null ? b.length : 0);
			// A read returning fewer bytes than the offsets need throws, but FPersistId and the
			// resized offset array are already updated by then.
			if (((b != null ? b.length : 0)) != tempVar) { throw new EElOfficeReadError(733954, "Failed to read value");}
			SBBufferUtils.sbMove(b, 0, FPersistOffsets, 0, b != null ? b.length : 0);
		} finally {
			byte[][] tempObject2 = new byte[1][];
			ArrayHelper.initArrayElement(tempObject2, 0);
			tempObject2[0] = b;
			SBUtils.releaseArray(tempObject2);
			b = tempObject2[0];
		}
		
	}
	
	public int getPersistId() {
		return FPersistId;
	}
	
	public void setPersistId(int value) {
		FPersistId = value;
	}
	
	public int[] getPersistOffsets() {
		return FPersistOffsets;
	}
	
	public final void setPersistOffsets(int[] value) {
		FPersistOffsets = SBBufferUtils.cloneArray(value, false);
	}
	
	int[] FPersistOffsets;
	/**
	 * Starting id of the run; the offset at index i belongs to id FPersistId + i.
	 */
	int FPersistId;
}
