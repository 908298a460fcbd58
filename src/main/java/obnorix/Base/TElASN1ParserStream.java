package obnorix.Base;

import app.crypto.support.DestructibleObject;

/**
 * Reads the tag's input stream. FParent.FCurrBufferIndex is the absolute stream position of the
 * parse, kept apart from the stream's own position because children loaded while parsing read
 * the same stream; reads and skips stop at FParent.FMaxStreamPos.
 */
public class TElASN1ParserStream extends TElASN1ParserBase
{
	@Override
	public void onRead(DestructibleObject sender, byte[][] buffer, int[] bufferLen) {
		if ((!FParent.FSingleLoad) || (!FParent.FDataProcessed) || (FParent.FSizeLeft > 0)) {
			bufferLen[0] = (int)SBUtils.min(FParent.FMaxStreamPos - FParent.FCurrBufferIndex, bufferLen[0]);
			if (bufferLen[0] <= 0) {
				bufferLen[0] = 0;
				return;
			}
			FParent.FInputStream.setPosition(FParent.FCurrBufferIndex);
			bufferLen[0] = Math.max(FParent.FInputStream.read(buffer[0], 0, bufferLen[0]), 0);
			FParent.FCurrBufferIndex += bufferLen[0];
			if (FParent.FSingleLoad && FParent.FDataProcessed && (FParent.FSizeLeft > 0))
				FParent.FSizeLeft -= bufferLen[0];
		}
		else
			bufferLen[0] = 0;
	}

	@Override
	public void onSkip(DestructibleObject sender, long[] skipLen) {
		if ((!FParent.FSingleLoad) || (!FParent.FDataProcessed) || (FParent.FSizeLeft > 0)) {
			skipLen[0] = SBUtils.min(FParent.FMaxStreamPos - FParent.FCurrBufferIndex, skipLen[0]);
			FParent.FCurrBufferIndex += skipLen[0];
			FParent.FInputStream.setPosition(FParent.FCurrBufferIndex);
			if (FParent.FSingleLoad && FParent.FDataProcessed && (FParent.FSizeLeft > 0))
				FParent.FSizeLeft -= skipLen[0];
		}
		else
			skipLen[0] = 0;
	}

	public TElASN1ParserStream() {
		super();
	}

	public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class c) {
		return new TElASN1ParserStream();
	}
}
