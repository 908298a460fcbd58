/*
 * Bundles the streams, progress handler, decoder state, encoder properties, buffers and header
 * used by one LZMA run. fpcDeepCopy copies every field into another TLzmaContext, and
 * fpcInitializeRec resets the two byte arrays.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TLzmaContext extends Copyable
{
	public TElFileOutStream outStream;
	public TElFileSeqInStream inStream;
	public TElFileCompressProgress progress;
	public TElLzmaDec state;
	public long unpackedSize;
	public boolean thereIsSize;
	public byte[] OutBuffer;
	public ISzAlloc alloc;
	public Object enc;
	public boolean decodeInitialized;
	public int level;
	public TElLzmaEncProps props;
	public int headerSize;
	public byte[] header;
	static{
		fpc_init_typed_consts_helper();
	}

	@Override
	public final void fpcDeepCopy(Copyable dest)
	{
		// The copy is shallow, so both contexts share the same streams, state objects and buffers.
		TLzmaContext typedDest = (TLzmaContext) dest;
		typedDest.outStream = outStream;
		typedDest.inStream = inStream;
		typedDest.progress = progress;
		typedDest.state = state;
		typedDest.unpackedSize = unpackedSize;
		typedDest.thereIsSize = thereIsSize;
		typedDest.OutBuffer = OutBuffer;
		typedDest.alloc = alloc;
		typedDest.enc = enc;
		typedDest.decodeInitialized = decodeInitialized;
		typedDest.level = level;
		typedDest.props = props;
		typedDest.headerSize = headerSize;
		typedDest.header = header;
	}
	/**
	 * Only OutBuffer and header are reset to empty; every other field keeps its value.
	 */
	public final void fpcInitializeRec()
	{
		OutBuffer = new byte[0];
		header = new byte[0];
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
