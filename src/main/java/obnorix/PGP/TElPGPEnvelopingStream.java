/*
 * Wraps a plain data stream into a PGP literal packet framed by signature packets. initialize
 * builds a TElPGPLiteral wired back to this object's onEntity handlers, then writes the stored
 * signatures first, either as full packets or, with one-pass mode on, as one-pass headers.
 * dataAvailable then steps through the shared FState: state 0 starts the literal, and state 1
 * reads input blocks into FBuffer. The literal drains FBuffer through onEntityRead and emits
 * packet bytes through onEntityWrite. When input ends, onEntityFinish sets state 0xff, writes the
 * trailing signatures in one-pass mode, and notifies FOnFinish and FPassTo.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPEnvelopingStream extends TElPGPStream
{
	protected 	String							FFilename;
	protected 	Date 							FTimestamp;
	/**
	 * Literal packet writer created by initialize and freed by nFinalize or Destroy; its callbacks
	 * read from and write to this stream.
	 */
	protected 	TElPGPLiteral					FLiteral;
	/**
	 * Holds copies of TElPGPSignature that this object owns; addSignature stores clones, and
	 * clearSignatures, removeSignature and Destroy free them.
	 */
	protected 	ArrayList 						FSignatures;
	protected 	boolean 						FUseOnePassSignatures;
	protected 	boolean 						FTextMode;

	{
		FLiteral = null;
		FSignatures = new ArrayList();
		FUseOnePassSignatures = false;
		FTextMode = false;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		Object[] __tempArgs = {FLiteral};
		SBUtils.freeAndNil(__tempArgs);
		FLiteral = (TElPGPLiteral)__tempArgs[0];
		clearSignatures();
		__tempArgs[0] = FSignatures;
		SBUtils.freeAndNil(__tempArgs);
		FSignatures = (ArrayList)__tempArgs[0];
		String[] __tempStr = {FFilename};
		SBUtils.releaseString(__tempStr);
		FFilename = __tempStr[0];
		super.Destroy();
	}

	/**
	 * Stores a copy made with assign rather than the caller's object, so the caller keeps
	 * ownership of its argument; returns the list index of the copy.
	 */
	public final int addSignature(TElPGPSignature signature)
	{
		int result;
		TElPGPSignature created_sig;

		created_sig = new TElPGPSignature();
		created_sig.assign(signature);
		result = FSignatures.add_2(created_sig);
		return result;
	}

	public final void clearSignatures()
	{
		int i_sig;

		// Each entry is freed before the list is emptied, because the list holds these copies and
		// nothing else frees them.
		for (int stop = FSignatures.getCount() - 1, i_sig_ctr = 0; i_sig_ctr <= stop; i_sig_ctr++)
		{
			i_sig = i_sig_ctr;
			((TElPGPSignature)(Object)(FSignatures.getItem(i_sig))).Free();
		}
		FSignatures.clear();
	}

	@Override
	public void dataAvailable()
	{
		byte[][] block = new byte[][]{new byte[0]};
		int block_length;
		TSBBoolean eof = new TSBBoolean();

		try
		{
			// eof starts false on every call; readFromInput sets it when input runs out.
			TSBBoolean.assign(false).fpcDeepCopy(eof);
			switch (FState)
			{
				// State 0 only starts the literal packet and reads no input, so the first block is
				// read on the next call.
				case 0:
				{
					FLiteral.save(null, null);
					FState = 1;
				}
				break;
				
				case 1:
				{
					// Up to 64 KiB is read per call; block_length is how many bytes readFromInput
					// actually delivered.
					block[0] = (byte[])ArrayHelper.resize(block[0], new byte[65536], false, true);
					block_length = readFromInput(block, 65536, eof);
					// FLastChunk keeps the end-of-input flag so onEntityRead can report eof once
					// FBuffer drains. On end with nothing read, the literal gets one last call; if
					// that did not already reach onEntityFinish, which sets FState to 0xff,
					// finishing happens here, so it does not run twice.
					if ((FLastChunk = TSBBoolean.assign(eof)) && (block_length == 0))
					{
						FLiteral.dataAvailable();
						if (FState != 0xff)
							onEntityFinish(FLiteral);
					}
					processBlock(block[0], 0, block_length);
				}
				break;
				
			}
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
		finally
		{
			SBUtils.releaseArray(block);
		}


	}

	public final void flushOnePassSignaturePackets() throws ClassNotFoundException
	{
		byte[][] signatures = new byte[][]{new byte[0]};
		TElMemoryStream stream;
		int packet_index;

		stream = new TElMemoryStream();
		try
		{
			// Headers are written from the last signature to the first; the flag is false only for
			// index 0, which is the last header before the data.
			for (packet_index = FSignatures.getCount() - 1; packet_index >= 0; packet_index--)
			{
				((TElPGPSignature)(Object)(FSignatures.getItem(packet_index))).saveOnePassToStream(stream, packet_index != 0);
			}
			// The array is sized to exactly what the loop wrote, then the stream is rewound and
			// copied out in a single output write.
			signatures[0] = (byte[])ArrayHelper.resize(signatures[0], new byte[(int)stream.getLength()], false, true);
			stream.setPosition(0);
			stream.read(signatures[0], 0, signatures[0] != null ? signatures[0].length : 0);
			writeToOutput(signatures[0], 0, signatures[0] != null ? signatures[0].length : 0);
		}
		finally
		{
			Object[] __tempArgs = {stream};
			SBUtils.freeAndNil(__tempArgs);
			stream = (TElMemoryStream)__tempArgs[0];
			SBUtils.releaseArray(signatures);
		}

	}

	public final void flushSignaturePackets()
	{
		byte[][] signatures = new byte[][]{new byte[0]};
		TElMemoryStream stream;
		int packet_index;

		stream = new TElMemoryStream();
		try
		{
			// Forward order here, so in one-pass mode the trailing signatures come out in the
			// reverse order of their headers, with index 0 first.
			for (int stop = FSignatures.getCount() - 1, packet_index_ctr = 0; packet_index_ctr <= stop; packet_index_ctr++)
			{
				packet_index = packet_index_ctr;
				((TElPGPSignature)(Object)(FSignatures.getItem(packet_index))).saveToStream(stream);
			}
			signatures[0] = (byte[])ArrayHelper.resize(signatures[0], new byte[(int)stream.getLength()], false, true);
			stream.setPosition(0);
			stream.read(signatures[0], 0, signatures[0] != null ? signatures[0].length : 0);
			writeToOutput(signatures[0], 0, signatures[0] != null ? signatures[0].length : 0);
		}
		finally
		{
			Object[] __tempArgs = {stream};
			SBUtils.freeAndNil(__tempArgs);
			stream = (TElMemoryStream)__tempArgs[0];
			SBUtils.releaseArray(signatures);
		}

	}

	public String getFilename()
	{
		return FFilename;
	}

	public final TElPGPSignature getSignature(int index)
	{
		TElPGPSignature result;

		// Returns the stored copy itself, not a new one; the list still owns it.
		if ((index < 0) || (FSignatures.getCount() <= index))
			throw new EElPGPException("Index out of bounds");
		result = (TElPGPSignature)(Object)(FSignatures.getItem(index));
		return result;
	}

	public final int getSignatureCount()
	{
		int result;

		result = FSignatures.getCount();
		return result;
	}

	public boolean getTextMode()
	{
		boolean result;

		result = FTextMode;
		return result;
	}

	public Date getTimestamp()
	{
		return FTimestamp;
	}

	public boolean getUseOnePassSignatures()
	{
		boolean result;

		result = FUseOnePassSignatures;
		return result;
	}

	@Override
	public void initialize() throws ClassNotFoundException
	{
		Object[] __tempArgs = {FLiteral};
		SBUtils.freeAndNil(__tempArgs);
		FLiteral = (TElPGPLiteral)__tempArgs[0];
		FLiteral = new TElPGPLiteral();
		FLiteral.setOldPacket(FUseOldPackets);
		// Handlers are bound by method name and parameter types, so renaming the onEntity methods
		// or changing their parameters breaks this wiring; Class.forName supplies the byte[][] and
		// int[] array types.
		FLiteral.setOnRead(new TSBPGPReadEvent(this, "onEntityRead", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
		FLiteral.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
		FLiteral.setOnFinish(new TNotifyEvent(this, "onEntityFinish", new Class[]{DestructibleObject.class}));
		FLiteral.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(this, "onEntityTempStream", new Class[]{DestructibleObject.class, TElPGPCreateStreamEventParams.class}));
		// A null or empty filename is replaced with "_CONSOLE" and stored back, so getFilename
		// returns that value afterwards.
		if ((FFilename == null) || (FFilename.length() == 0))
			FFilename = "_CONSOLE";
		FLiteral.setFilename(FFilename);
		FLiteral.setTimestamp(FTimestamp);
		FLiteral.setTextMode(FTextMode);
		FLiteral.setAsyncMode(true);
		FLiteral.setOldPacket(getUseOldPackets());
		FLiteral.setWriteFixedLength(getUseOldPackets());
		// Signature packets go out during initialize, before any literal data, because the literal
		// only starts on the next dataAvailable call in state 0.
		FState = 0;
		if (!FUseOnePassSignatures)
			flushSignaturePackets();
		else
			flushOnePassSignaturePackets();
	}

	@Override
	public void nFinalize()
	{
		// The literal is freed first; in one-pass mode the full signature packets then follow the
		// literal data as its trailer.
		Object[] __tempArgs = {FLiteral};
		SBUtils.freeAndNil(__tempArgs);
		FLiteral = (TElPGPLiteral)__tempArgs[0];
		if (FUseOnePassSignatures)
			flushSignaturePackets();
	}

	public final void onEntityFinish(DestructibleObject sender)
	{
		// Setting 0xff first marks the stream finished, and dataAvailable checks that mark before
		// finishing itself.
		FState = 0xff;
		nFinalize();
		if (FOnFinish.method.method != null)
			FOnFinish.invoke(this);
		if (FPassTo != null)
			FPassTo.dataAvailable();
	}

	public final void onEntityRead(DestructibleObject source, DestructibleObject entity, byte[][] data, int max, int[] out_result, TSBBoolean eof)
	{
		// Hands the literal at most max bytes from the head of FBuffer, shifts the rest to the
		// front and shrinks the array. Example: with 100 bytes buffered and max 64, out_result is
		// 64 and 36 bytes stay buffered with eof false; eof takes FLastChunk only once FBuffer is
		// empty.
		out_result[0] = (int)SBUtils.min((long)(FBuffer != null ? FBuffer.length : 0), (long)max);
		data[0] = (byte[])ArrayHelper.resize(data[0], new byte[out_result[0]], false, true);
		SBBufferUtils.sbMove(FBuffer, 0, data[0], 0, out_result[0]);
		SBBufferUtils.sbMove(FBuffer, out_result[0], FBuffer, 0, (FBuffer != null ? FBuffer.length : 0) - out_result[0]);
		FBuffer = (byte[])ArrayHelper.resize(FBuffer, new byte[(FBuffer != null ? FBuffer.length : 0) - out_result[0]], false, true);
		(((FBuffer != null) && (FBuffer.length != 0)) ? TSBBoolean.assign(false) : TSBBoolean.assign(FLastChunk)).fpcDeepCopy(eof);
	}

	public final void onEntityWrite(DestructibleObject source, DestructibleObject entity, byte[] data, int start_index, int length)
	{
		writeToOutput(data, start_index, length);
	}

	@Override
	public void processBlock(byte[] block, int start_index, int length)
	{
		writeToInternalBuffer(block, start_index, length);
		// The literal is called repeatedly; each call pulls bytes through onEntityRead until
		// nothing remains buffered.
		while ((FBuffer != null) && (FBuffer.length > 0))
		{
			FLiteral.dataAvailable();
		}
	}

	public final void removeSignature(int index)
	{
		// The signature is freed before removal, so a reference obtained earlier from getSignature
		// must not be used afterwards.
		if ((index < 0) || (FSignatures.getCount() <= index))
			throw new EElPGPException("Index out of bounds");
		((TElPGPSignature)(Object)(FSignatures.getItem(index))).Free();
		FSignatures.removeAt(index);
	}

	public void setFilename(String value)
	{
		FFilename = value;
	}

	public void setTextMode(boolean value)
	{
		FTextMode = value;
	}

	public void setTimestamp(Date value)
	{
		FTimestamp = value;
	}

	public void setUseOnePassSignatures(boolean value)
	{
		FUseOnePassSignatures = value;
	}

	// Rethrows any throwable, checked ones included, without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

}
