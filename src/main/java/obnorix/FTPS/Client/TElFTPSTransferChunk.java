/*
 * Transfers one byte range of a file with a dedicated FTPS client. The constructor reserves a
 * stream part for the range. With DisposeClient it also clones the caller's client, routes that
 * client's progress here and prepares a thread. run starts that thread, whose finish handler
 * records the outcome and hands the client back to the owner. Destroy returns the stream part and
 * frees what the chunk owns.
 */
package obnorix.FTPS.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;

public class TElFTPSTransferChunk extends TSBBaseObject {
	protected String FFilename;
	protected String FDir;
	protected long FStartPos;
	protected long FEndPos;
	protected TElMultipartStreamAccess FStreamAccess;
	protected TElStream FStream;
	protected TElSharedResource FProgressCS;
	protected TElSimpleFTPSClient FClient;
	protected boolean FDisposeClient;
	protected TElFTPSTransferThread FThread;
	protected TElSimpleFTPSClient FOwner;
	protected long FCurrent;
	protected long FTotal;
	protected boolean FTerminate;
	protected TSBFTPSTransferChunkState FState;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Stores Total and Current together under the write lock, so a reader holding FProgressCS sees
	 * a matching pair; the finally releases the lock on every path. FTerminate is then copied into
	 * the caller's Terminate flag.
	 */
	public final void handleProgressInternal(DestructibleObject Sender, long Total, long Current, TSBBoolean Terminate) {
		FProgressCS.waitToWrite();
		try {
			FTotal = Total;
			FCurrent = Current;
		}
		finally {
			FProgressCS.done();
		}
		TSBBoolean.assign(FTerminate).fpcDeepCopy(Terminate);
	}

	/**
	 * Sets FState from the thread's FSucceeded before notifying the owner, so the owner already
	 * sees the final state.
	 */
	public final void handleThreadTerminate(DestructibleObject Sender) {
		FState = (((TElFTPSTransferThread) Sender).FSucceeded) ? TSBFTPSTransferChunkState.tcsSucceeded : TSBFTPSTransferChunkState.tcsFailed;
		FOwner.doInnerClientDestroyed(FClient);
	}

	public TElFTPSTransferChunk() {
	}

	public TElFTPSTransferChunk(String Filename, String Dir, long StartPos, long EndPos, TElSimpleFTPSClient Client, boolean DisposeClient, TElMultipartStreamAccess StreamAccess) throws ClassNotFoundException {
		FFilename = Filename;
		FDir = Dir;
		FStartPos = StartPos;
		FEndPos = EndPos;
		FStreamAccess = StreamAccess;
		// Takes a start and a length: StartPos 1000 and EndPos 3000 reserve a 2000-byte part.
		FStream = StreamAccess.acquirePart(StartPos, EndPos - StartPos);
		FProgressCS = new TElSharedResource();
		if (DisposeClient == false) {
			FClient = Client;
			FDisposeClient = false;
		}
		else {
			FClient = new TElSimpleFTPSClient();
			FDisposeClient = true;
			FClient.assign(Client);
			FClient.setOnCertificateValidate(Client.getOnCertificateValidate());
			FClient.setOnCertificateNeededEx(Client.getOnCertificateNeededEx());
			FClient.setOnSSLError(Client.getOnSSLError());
			FClient.setOnKeyNeeded(Client.getOnKeyNeeded());
			FClient.setOnControlSend(Client.getOnControlSend());
			FClient.setOnControlReceive(Client.getOnControlReceive());
			FClient.setOnProgressInternal(new TSBProgressEvent(this, "handleProgressInternal", new Class[]{DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
			Client.doInnerClientCreated(FClient);
			FClient.FForceSingleConnection = true;
			FThread = new TElFTPSTransferThread(this);
			FThread.setOnFinish(new TNotifyEvent(this, "handleThreadTerminate", new Class[]{DestructibleObject.class}));
			FThread.setFreeOnTerminate(true);
		}
		FOwner = Client;
		FCurrent = 0;
		// Clamps a reversed range: StartPos 500 with EndPos 200 gives max(-300, 0) = 0.
		FTotal = SBUtils.max(FEndPos - FStartPos, 0L);
		FTerminate = false;
		FState = TSBFTPSTransferChunkState.tcsPrepared;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// Frees only a client this chunk created, never the caller's.
		if (FDisposeClient) {
			{
				// A field cannot be passed by reference, so it is boxed in a one-element array for
				// freeAndNil and read back afterwards.
				Object[] clientRef = new Object[]{FClient};
				SBUtils.freeAndNil(clientRef);
				FClient = (TElSimpleFTPSClient) clientRef[0];
			}
		}
		FStreamAccess.releasePart(FStream);
		{
			Object[] progressRef = new Object[]{FProgressCS};
			SBUtils.freeAndNil(progressRef);
			FProgressCS = (TElSharedResource) progressRef[0];
		}
		{
			String[] filenameRef = new String[1];
			ArrayHelper.initStrings(filenameRef, 0);
			filenameRef[0] = FFilename;
			SBUtils.releaseString(filenameRef);
			FFilename = filenameRef[0];
		}
		{
			String[] dirRef = new String[1];
			ArrayHelper.initStrings(dirRef, 0);
			dirRef[0] = FDir;
			SBUtils.releaseString(dirRef);
			FDir = dirRef[0];
		}
		super.Destroy();
	}

	/**
	 * <p>Executes SimpleFTPS client object allocated for this transfer chunk in a separate thread.</p>
	 */
	public final void run()
	{
		// Set before resuming, so tcsActive can never overwrite the final state written by the
		// finish handler.
		FState = TSBFTPSTransferChunkState.tcsActive;
		FThread.resume();
	}
}
