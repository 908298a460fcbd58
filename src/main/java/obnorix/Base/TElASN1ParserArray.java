/*
 * Supplies bytes to the ASN.1 parser from memory that belongs to the parent constrained tag,
 * FParent. onRead copies from the parent's own buffer at FCurrBufferIndex. When FReadFromRoot is
 * set, it hands off to onReadFromRoot, which copies from the root tag's buffer, starting at
 * FRootBufferOffset plus the same index. onSkip moves that index forward without copying. All
 * three return a length of 0 once single-load mode has marked its data processed and FSizeLeft is
 * used up. In that state they also count FSizeLeft down by each amount read or skipped.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElASN1ParserArray extends TElASN1ParserBase 
{
	/**
	 * Chooses between the parent's own buffer and the root tag's buffer in onRead; this class
	 * never assigns it.
	 */
	protected boolean FReadFromRoot;

	static {
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void onRead(DestructibleObject sender, byte[][] buffer, int[] bufferLen) {
		if (!FReadFromRoot) {
			// Data flows unless single-load is on, data is already processed and nothing is left;
			// in that case a length of 0 tells the parser no bytes remain.
			if ((!FParent.FSingleLoad) || (!FParent.FDataProcessed) || (FParent.FSizeLeft > 0)) {
				// Clamps the request to the bytes left in the parent buffer; e.g. buffer length
				// 100, index 90, request 32 gives 10 bytes.
				if (bufferLen[0] >= (((FParent.FBuffer != null) ? FParent.FBuffer.length : 0) - FParent.FCurrBufferIndex)) {
					bufferLen[0] = (int)(((FParent.FBuffer != null) ? FParent.FBuffer.length : 0) - FParent.FCurrBufferIndex);
					SBBufferUtils.sbMove(FParent.FBuffer, (int)FParent.FCurrBufferIndex, buffer[0], 0, bufferLen[0]);
				}
				else
					SBBufferUtils.sbMove(FParent.FBuffer, (int)FParent.FCurrBufferIndex, buffer[0], 0, bufferLen[0]);
				
				// The next read or skip continues from the advanced index.
				FParent.FCurrBufferIndex += bufferLen[0];
				// FSizeLeft only counts down after single-load processing has begun, so it reaches
				// 0 and stops further reads.
				if (FParent.FSingleLoad && FParent.FDataProcessed && (FParent.FSizeLeft > 0))
					FParent.FSizeLeft -= bufferLen[0];
			}
			else
				bufferLen[0] = 0;
		}
		else {
			// Passes the caller's buffer and length through holder arrays, then copies both back
			// so the caller sees the clamped length.
			byte[][] b1 = new byte[1][];
			ArrayHelper.initArray(b1, 0);
			b1[0] = buffer[0];
			int[] l = new int[1];
			l[0] = bufferLen[0];
			onReadFromRoot(sender, b1, l);
			buffer[0] = b1[0];
			bufferLen[0] = l[0];
		}
	}
	
	public final void onReadFromRoot(DestructibleObject sender, byte[][] buffer, int[] bufferLen) {
		if ((!FParent.FSingleLoad) || (!FParent.FDataProcessed) || (FParent.FSizeLeft > 0)) {
			// The root tag must be a constrained tag; any other kind ends in error 519.
			TElASN1ConstrainedTag parentCT = FParent.FRootTag instanceof TElASN1ConstrainedTag ? (TElASN1ConstrainedTag)FParent.FRootTag : null;
			if (parentCT != null) {
				// Caps the read at the parent's content still unread; e.g. tag size 50, header 2,
				// index 40 gives at most 8 bytes.
				int mx = (int)(FParent.FTagSize - FParent.FTagHeaderSize - FParent.FCurrBufferIndex);
				if (bufferLen[0] > mx)
					bufferLen[0] = mx;
				// The root buffer holds the parent's content at FRootBufferOffset, so the source
				// position adds the parent's index to that offset.
				SBBufferUtils.sbMove(parentCT.FBuffer, (int)(FParent.FRootBufferOffset + FParent.FCurrBufferIndex), buffer[0], 0, bufferLen[0]);
				FParent.FCurrBufferIndex += bufferLen[0];
				if (FParent.FSingleLoad && FParent.FDataProcessed && (FParent.FSizeLeft > 0))
					FParent.FSizeLeft -= bufferLen[0];
			}
			else
				throw new EElASN1Error(519, "Internal error");
		}
		else
			bufferLen[0] = 0;
	}
	
	@Override
	public void onSkip(DestructibleObject sender, long[] skipLen) {
		if ((!FParent.FSingleLoad) || (!FParent.FDataProcessed) || (FParent.FSizeLeft > 0)) {
			// Without copied buffers the bound comes from the root tag's buffer past
			// FRootBufferOffset; the cast assumes the root is a constrained tag.
			if (!FParent.FCopyBuffers) {
				TElASN1ConstrainedTag parentCT = (TElASN1ConstrainedTag)FParent.FRootTag;
				skipLen[0] = SBUtils.min(((parentCT.FBuffer != null) ? parentCT.FBuffer.length : 0) - FParent.FCurrBufferIndex - FParent.FRootBufferOffset, skipLen[0]);
			}
			else
				skipLen[0] = SBUtils.min(((FParent.FBuffer != null) ? FParent.FBuffer.length : 0) - FParent.FCurrBufferIndex, skipLen[0]);
			
			FParent.FCurrBufferIndex += skipLen[0];
			if (FParent.FSingleLoad && FParent.FDataProcessed && (FParent.FSizeLeft > 0))
				FParent.FSizeLeft -= skipLen[0];
		}
		else
			skipLen[0] = 0;
	}

	public TElASN1ParserArray() {
		super();
		
	}

	
	public TElASN1ParserArray(TElASN1ConstrainedTag parent) {
		super(parent);
		
	}

	public static TElASN1Parser createInstance(Class c) {
		return TElASN1ParserBase.createInstance(c);
	}

	/**
	 * Always builds this class, whatever class is passed.
	 */
	public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class c) {
		return new TElASN1ParserArray();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
