/*
 * Wraps a stream together with its starting position and a flag saying whether the wrapper owns
 * it. close frees an owned stream and then drops the reference; Destroy calls close.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

/**
* DataStream: Stores data stream information
*/
public class TElDataStream extends DestructibleObject {
	protected TElStream FStream;
	protected long FStart;
	protected boolean FFreeOnSent;

	@Override
	public void Destroy() {
		this.close();
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public final void close() {
		if (FFreeOnSent)
		{
			{Object[] a = new Object[]{FStream}; SBUtils.freeAndNil(a); FStream = (TElStream)a[0];}

		}
		// The reference is cleared in both cases, so a stream that is not owned stays open for its
		// owner.
		FStream = null;
	}

	public boolean getFreeOnSent() {
		return FFreeOnSent;
	}

	public long getStart() {
		return FStart;
	}

	public TElStream getStream() {
		return FStream;
	}

	public void setFreeOnSent(boolean value) {
		FFreeOnSent = value;
	}

	public void setStream(TElStream value) {
		FStream = value;
	}

	public TElDataStream(TElStream AStream, boolean AFreeOnSent) {
		super();
		FStream = AStream;
		// AStream must be non-null; the start is its position at the moment of wrapping.
		FStart = AStream.getPosition();
		FFreeOnSent = AFreeOnSent;
	}

	public TElDataStream(byte[] Buffer) {
		super();
		FStream = new TElMemoryStream();
		FStart = 0;
		FFreeOnSent = true;
		SBStreams.streamWrite(FStream, Buffer, 0, Buffer != null ? Buffer.length : 0);
		// The buffer is copied into an owned memory stream that is rewound to 0; a null buffer
		// gives an empty stream.
		FStream.setPosition(0);
	}

	public TElDataStream() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
