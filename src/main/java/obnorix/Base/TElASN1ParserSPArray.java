/*
 * Reads ASN.1 input from a slice of FParent.FBuffer. The slice starts at FInputOffset, is
 * FBufferLength bytes long, and FCurrOffset marks progress through it. onRead and onSkip clamp
 * each request to the bytes left and advance FCurrOffset. They return 0 once single-load mode has
 * processed its data and FSizeLeft is used up. onDataAvailable always sets finalizeTag to false.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElASN1ParserSPArray extends TElASN1ParserSPBase
{
	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void onDataAvailable(DestructibleObject sender, byte tagOctet, long tagLen, TSBBoolean finalizeTag,
			TSBObject dataObj) {
		TSBBoolean.assign(false).fpcDeepCopy(finalizeTag);
	}
	
	@Override
	public void onRead(DestructibleObject sender, byte[][] buffer, int[] bufferLen) {
		if ((!FParent.FSingleLoad) || (!FParent.FDataProcessed) || (FParent.FSizeLeft > 0)) {
			long remaining = (FParent.FBufferLength - FParent.FCurrOffset);
			// The read is clamped to the bytes left; e.g. length 100, offset 95, request 10 reads
			// 5 bytes from FInputOffset + 95.
			if (bufferLen[0] >= remaining) {
				bufferLen[0] = (int)remaining;
				SBBufferUtils.sbMove(FParent.FBuffer, (int)(FParent.FInputOffset + FParent.FCurrOffset), buffer[0], 0, bufferLen[0]);
				FParent.FCurrOffset += bufferLen[0];
			}
			else {
				SBBufferUtils.sbMove(FParent.FBuffer, (int)(FParent.FInputOffset + FParent.FCurrOffset), buffer[0], 0, bufferLen[0]);
				FParent.FCurrOffset += bufferLen[0];
			}
			
			if (FParent.FSingleLoad && FParent.FDataProcessed && (FParent.FSizeLeft > 0))
				FParent.FSizeLeft -= bufferLen[0];
		}
		else
			bufferLen[0] = 0;
	}
	
	@Override
	public void onSkip(DestructibleObject sender, long[] skipLen) {
		if ((!FParent.FSingleLoad) || (!FParent.FDataProcessed) || (FParent.FSizeLeft > 0)) {
			// A skip moves only the offset, capped at the bytes left.
			skipLen[0] = SBUtils.min(FParent.FBufferLength - FParent.FCurrOffset, skipLen[0]);
			FParent.FCurrOffset += skipLen[0];
			
			if (FParent.FSingleLoad && FParent.FDataProcessed && (FParent.FSizeLeft > 0))
				FParent.FSizeLeft -= skipLen[0];
		}
		else
			skipLen[0] = 0;
	}

	public TElASN1ParserSPArray() {
		super();
		
	}

	public static TElASN1Parser createInstance(Class c) {
		return TElASN1ParserSPBase.createInstance(c);
	}

	public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class c) {
		// Always builds this class, whatever class is passed.
		return new TElASN1ParserSPArray();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
