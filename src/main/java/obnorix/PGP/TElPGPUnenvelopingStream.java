/*
 * Decodes a PGP message through an asynchronous TElPGPStreamProcessor that initialize wires to
 * this object's callbacks and starts. Input reaches the processor through onProcessorRead from
 * FInputFunc, and decoded data leaves through onProcessorWrite, which feeds up to three optional
 * hashing pools before FOutputFunc. onProcessorPacket creates a TElPGPLiteral for packet type 11,
 * and its header callback copies the filename and timestamp and fires OnInfo. When the processor
 * finishes, nFinalize finalizes the pools, frees the literal and fires OnFinish; the callbacks are
 * wired only by initialize.
 */
package obnorix.PGP;

import java.util.Date;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPUnenvelopingStream extends TElPGPStream {
    
    /**
     * Recreated for each type 11 packet and freed on initialize, finish and Destroy, so it is null
     * outside a literal packet.
     */
    protected TElPGPLiteral FLiteral = null;
    
    protected TElPGPStreamProcessor FProcessor = new TElPGPStreamProcessor();
    
    protected String FFilename;
    
    protected Date FTimestamp;
    
    /**
     * Records the most recent packet type so onProcessorPacketProcessed can decide whether to
     * stop.
     */
    protected byte FLastPacket;
    
    protected TNotifyEvent FOnInfo = new TNotifyEvent();
    
    protected TElPGPHashingPool FHashingPool;
    
    protected TElPGPHashingPool FTextHashingPool;
    
    protected TElPGPHashingPool FBuggyTextHashingPool;

    static {
        fpc_init_typed_consts_helper();
    }

    public final void onEntityHeaderProcessed(DestructibleObject sender) {
        // Runs from the literal's header callback, so the filename and timestamp are only valid
        // once the literal header has been parsed.
        this.FFilename = this.FLiteral.getFilename();
        this.FTimestamp = this.FLiteral.getTimestamp();
        if (this.FOnInfo.method.method != null) {
            this.FOnInfo.invoke(this);
        }
    }

    public final void onProcessorFinish(DestructibleObject sender) {
        this.nFinalize();
    }

    public final void onProcessorPacket(DestructibleObject sender, byte packetType, TElPGPEntity[] aEntity, TSBBoolean isUnsupported) {
        this.FLastPacket = (byte) (packetType & 255);
        int ptCpy = packetType & 255;
        // Types 10, 11 and 21 are accepted; any other type, including every type below 10 (for
        // example 8), falls through and is flagged as unsupported.
        if (ptCpy >= 10) {
            switch (ptCpy - 10 & 255) {
                case 0:
                    return;
                case 1:
                    // Honours FIgnoreDataPacketLengthTag and hands the new literal back to the
                    // processor through aEntity[0] so it receives the packet body.
                    this.FLiteral = new TElPGPLiteral();
                    this.FLiteral.setForceUndefLenProcessing(this.FIgnoreDataPacketLengthTag);
                    this.FLiteral.setOnHeaderProcessed(new TNotifyEvent(this, "onEntityHeaderProcessed", new Class[]{DestructibleObject.class}));
                    aEntity[0] = this.FLiteral;
                    return;
                case 11:
                    return;
            }
        }
        TSBBoolean.assign(true).fpcDeepCopy(isUnsupported);
    }

    public final void onProcessorPacketProcessed(DestructibleObject sender, TElPGPEntity entity, TSBBoolean AContinue) {
        // Stops processing right after a type 11 packet and continues after any other type.
        TSBBoolean.assign(this.FLastPacket != 11).fpcDeepCopy(AContinue);
    }

    public final void onProcessorRead(DestructibleObject sender, DestructibleObject buffer, byte[][] aBuffer, int aMaxLength, int[] aLength, TSBBoolean aContinue) {
        if (this.FInputFunc.method.method != null) {
            // A one-element holder lets FInputFunc replace the buffer array, and the replacement
            // is copied back to aBuffer[0].
            byte[][] localBuffer = new byte[1][];
            ArrayHelper.initByteArrays(localBuffer, 0);
            localBuffer[0] = aBuffer[0];
            aLength[0] = this.FInputFunc.invoke(localBuffer, aMaxLength, aContinue);
            aBuffer[0] = localBuffer[0];
        }
        // aLength[0] is added even when no input function is set, in which case it keeps the value
        // the processor passed in.
        this.FProcessedLength += (long) aLength[0];
    }

    public final void onProcessorWrite(DestructibleObject Sender, DestructibleObject entity, byte[] aBuffer, int aOffset, int aLength) {
        // Each configured pool sees the same decoded bytes, and it sees them before they are
        // passed to FOutputFunc.
        if (this.FHashingPool != null) {
            this.FHashingPool.update(aBuffer, aOffset, aLength);
        }
        if (this.FTextHashingPool != null) {
            this.FTextHashingPool.update(aBuffer, aOffset, aLength);
        }
        if (this.FBuggyTextHashingPool != null) {
            this.FBuggyTextHashingPool.update(aBuffer, aOffset, aLength);
        }
        if (this.FOutputFunc.method.method != null) {
            this.FOutputFunc.invoke(aBuffer, aOffset, aLength);
        }
    }

    @Override
    public void Destroy() {
        // Frees only the processor and the literal; the hashing pools are held by reference and
        // are not freed here.
        Object[] processorRef = new Object[]{this.FProcessor};
        SBUtils.freeAndNil(processorRef);
        this.FProcessor = (TElPGPStreamProcessor) processorRef[0];
        Object[] literalRef = new Object[]{this.FLiteral};
        SBUtils.freeAndNil(literalRef);
        this.FLiteral = (TElPGPLiteral) literalRef[0];
        String[] filenameRef = new String[1];
        ArrayHelper.initStrings(filenameRef, 0);
        filenameRef[0] = this.FFilename;
        SBUtils.releaseString(filenameRef);
        this.FFilename = filenameRef[0];
        super.Destroy();
    }

    @Override
    public void dataAvailable() {
        this.FProcessor.dataAvailable();
    }

    /**
     * Treats a missing processor or a missing current entity as completed; otherwise the result
     * depends on the current entity's remaining byte count.
     */
    public final boolean dataCompleted() {
        // bytes left compared as unsigned against zero
        return this.FProcessor == null || this.FProcessor.getCurrentEntity() == null
                || (this.FProcessor.getCurrentEntity().getBytesLeft() ^ 0x80000000) <= Integer.MIN_VALUE;
    }

    public TElPGPHashingPool getBuggyTextHashingPool() {
        return this.FBuggyTextHashingPool;
    }

    public String getFilename() {
        return this.FFilename;
    }

    public TElPGPHashingPool getHashingPool() {
        return this.FHashingPool;
    }

    public TNotifyEvent getOnInfo() {
        // Returns a copy, so changing the returned event does not change the handler held here.
        TNotifyEvent copy = new TNotifyEvent();
        this.FOnInfo.fpcDeepCopy(copy);
        return copy;
    }

    public TElPGPHashingPool getTextHashingPool() {
        return this.FTextHashingPool;
    }

    public Date getTimestamp() {
        return this.FTimestamp;
    }

    @Override
    public void initialize() throws ClassNotFoundException {
        // Frees any literal left over from an earlier run before the processor is restarted.
        Object[] literalRef = new Object[]{this.FLiteral};
        SBUtils.freeAndNil(literalRef);
        this.FLiteral = (TElPGPLiteral) literalRef[0];
        // Each event is bound by method name and exact parameter types, so renaming a callback or
        // changing its signature breaks the binding.
        this.FProcessor.setOnRead(new TSBPGPReadEvent(this, "onProcessorRead", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class}));
        this.FProcessor.setOnWrite(new TSBPGPWriteEvent(this, "onProcessorWrite", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE}));
        this.FProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onProcessorPacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
        this.FProcessor.setOnFinish(new TNotifyEvent(this, "onProcessorFinish", new Class[]{DestructibleObject.class}));
        this.FProcessor.setOnPacketProcessed(new TSBPGPPacketProcessedEvent(this, "onProcessorPacketProcessed", new Class[]{DestructibleObject.class, TElPGPEntity.class, TSBBoolean.class}));
        // The callbacks must be set before process starts the processor in asynchronous mode with
        // no stream arguments.
        this.FProcessor.setAsyncMode(true);
        this.FProcessor.process(null, null);
        // Resets the packet tracker and byte count so a restarted stream does not inherit the
        // previous run's values.
        this.FLastPacket = (byte) 0;
        this.FProcessedLength = 0L;
    }

    @Override
    public void nFinalize() {
        // The pools are finalized before the OnFinish handler runs, so the handler sees them in
        // their finished state.
        if (this.FHashingPool != null) {
            this.FHashingPool.nFinalize();
        }
        if (this.FTextHashingPool != null) {
            this.FTextHashingPool.nFinalize();
        }
        if (this.FBuggyTextHashingPool != null) {
            this.FBuggyTextHashingPool.nFinalize();
        }
        Object[] literalRef = new Object[]{this.FLiteral};
        SBUtils.freeAndNil(literalRef);
        this.FLiteral = (TElPGPLiteral) literalRef[0];
        if (this.FOnFinish.method.method != null) {
            this.FOnFinish.invoke(this);
        }
    }

    @Override
    public void processBlock(byte[] aBuffer, int aOffset, int aLength) {
        // Only buffers the block; the processor pulls the data later through onProcessorRead.
        this.writeToInternalBuffer(aBuffer, aOffset, aLength);
    }

    public void setBuggyTextHashingPool(TElPGPHashingPool value) {
        // Stores the reference without taking ownership; Destroy does not free it.
        this.FBuggyTextHashingPool = value;
    }

    public void setHashingPool(TElPGPHashingPool value) {
        this.FHashingPool = value;
    }

    public void setOnInfo(TNotifyEvent value) {
        // Copies the given event into the held one, so later changes to the argument have no
        // effect.
        value.fpcDeepCopy(this.FOnInfo);
    }

    public void setTextHashingPool(TElPGPHashingPool value) {
        this.FTextHashingPool = value;
    }

    public void setTimestamp(Date value) {
        // The next parsed literal header overwrites this value.
        this.FTimestamp = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
