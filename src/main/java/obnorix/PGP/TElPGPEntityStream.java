/*
 * Streams a single PGP entity through the TElPGPStream interface. initialize connects the entity's
 * read, write and finish events to this object and starts loading in async mode. The entity pulls
 * input through onEntityRead, which adds each chunk's length to FProcessedLength, and pushes its
 * output through onEntityWrite to writeToOutput. With no entity, initialize signals finish at
 * once; processBlock and nFinalize do nothing here.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPEntityStream extends TElPGPStream
{
	
	/**
	 * Created by the byte constructor through SBPGPEntities.createEntity, null with the default
	 * constructor, and freed in Destroy.
	 */
	TElPGPEntity FEntity;
	
	public final void onEntityFinish(DestructibleObject Sender) 
	{
        nFinalize();
        if (FOnFinish.method.method != null)
	        FOnFinish.invoke(this);
	}
	
	public final void onEntityRead(DestructibleObject Sender, DestructibleObject Consumer, byte[][] Buffer, 
			int Length, int[] ActualLength, TSBBoolean IsEOF) 
	{
    	byte[][] LBuffer = new byte[1][];
    	ArrayHelper.setReference(LBuffer, 0);
    	LBuffer[0] = Buffer[0];
    	int actualLength =  readFromInput(LBuffer, Length, IsEOF);
    	Buffer[0] = LBuffer[0];
    	ActualLength[0] = actualLength;
        // Counts every byte the input supplies to the entity; initialize resets it to 0.
        FProcessedLength +=  (long) actualLength;
	}
	
	public final void onEntityWrite(DestructibleObject Sender, DestructibleObject Consumer, byte[] Buffer, 
			int Offset, int Length) 
	{
        writeToOutput(Buffer, Offset, Length);
	}
	
	public static void fpc_init_typed_consts_helper()
	{}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
        Object[] entityRef = {FEntity};
        SBUtils.freeAndNil(entityRef);
        FEntity = (TElPGPEntity) entityRef[0];
		super.Destroy();
	}

	public void dataAvailable()
	{
        FEntity.dataAvailable();
	}


	public TElPGPEntity getEntity()
	{
		return FEntity;
	}


	public void initialize() throws ClassNotFoundException
	{
        FProcessedLength = 0;
        
        // With no entity the stream finishes immediately without reading any input.
        if (FEntity == null)
        {
        	nFinalize();
	        if (FOnFinish.method.method != null)
		        FOnFinish.invoke(this);
        }
        else
        {
            FEntity.setOnRead(new TSBPGPReadEvent(this, "onEntityRead", new Class<?>[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
            FEntity.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite", new Class<?>[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
            FEntity.setOnFinish(new TNotifyEvent(this, "onEntityFinish", new Class<?>[] {DestructibleObject.class}));
            FEntity.setAsyncMode(true);
            // The stream buffer is reset to empty before the entity starts loading.
            FBuffer = new byte[0];
            FEntity.load(null, null);
        }
	}


	public void nFinalize()
	{

	}


	public void processBlock(byte[] Block, int Offset, int Length)
	{

	}


	public TElPGPEntityStream()
	{
		super();
	}

	public TElPGPEntityStream(byte EntityToCreate)
	{
		super();
        FEntity = SBPGPEntities.createEntity((byte)(EntityToCreate & 0xff));
	}
}
