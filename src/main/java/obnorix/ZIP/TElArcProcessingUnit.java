/*
 * Base for units linked into a pipeline, where each unit passes its output on to the next. A
 * subclass overrides processBlock to transform input and hands the results to doOutputData.
 * doOutputData sends them to the next unit's processBlock if one is linked, otherwise to the
 * output stream, otherwise to the output event. initializeProcessing resets both counters and sets
 * the in-progress flag before the first block, and finalizeProcessing clears that flag afterward.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;

public class TElArcProcessingUnit extends DestructibleObject
{

    protected TSBArcWriteEvent FOutputEvent;
    protected TSBArcReadEvent FOnRead;
    protected TSBArcWriteEvent FOnWrite;
    protected TElStream FOutputStream;
    protected TElArcProcessingUnit FOutputProcessingUnit;
    protected long FProcessedData;
    protected long FWrittenData;
    protected boolean FProcessingInProgress;

    /**
     * Each call uses exactly one target. If no target is set, or the event has no bound method,
     * the bytes are dropped but still added to FWrittenData.
     */
    public void doOutputData( byte[] buf, int bufOffset, int len)
    {
        if (FOutputProcessingUnit == null)
        {
            // if we have an output stream to bind to, write it
            if (FOutputStream == null)
            {
                // if we have an event bound - throw it
                if (FOutputEvent.method.method != null)
                {
                    FOutputEvent.invoke( this, buf, bufOffset, len);
                }
            }
            else
                FOutputStream.write( buf, bufOffset, len);
        }
        else
        {
            // The one-element array lets processBlock report a changed length, and that length is
            // what gets counted below.
            int[] tempVal = new int[1];
            tempVal[0] = len;
            FOutputProcessingUnit.processBlock( buf, bufOffset, tempVal);
            len = tempVal[0];
        }
        FWrittenData += len;
    }
        
    /**
     * Empty in the base class, so a plain unit accepts blocks and emits nothing.
     */
    public void processBlock( byte[] buf, int bufOffset, int[] size)
    {
    }

    public void finalizeProcessing()
    {
        FProcessingInProgress = false;
    }

    public void initializeProcessing()
    {
        FProcessedData = 0;
        FWrittenData = 0;
        FProcessingInProgress = true;
    }
        

    /**
     * Returns a deep copy, so changing the result leaves this unit's binding as it was.
     */
    public TSBArcWriteEvent getOutputEvent()
    {
        TSBArcWriteEvent Result = new TSBArcWriteEvent();
        FOutputEvent.fpcDeepCopy(Result);
        return Result;
    }

    /**
     * Copies value into the existing event object rather than keeping the reference, so value must
     * not be null.
     */
    public void setOutputEvent( TSBArcWriteEvent value)
    {
        value.fpcDeepCopy(FOutputEvent);
    }

    public TElArcProcessingUnit getOutputProcessingUnit()
    {
        return FOutputProcessingUnit;
    }

    public void setOutputProcessingUnit( TElArcProcessingUnit value)
    {
        FOutputProcessingUnit = value;
    }

    public TElStream getOutputStream()
    {
        return FOutputStream;
    }

    public void setOutputStream( TElStream value)
    {
        FOutputStream = value;
    }

    public long getProcessedData()
    {
        return FProcessedData;
    }

    public void setProcessedData( long value)
    {
        FProcessedData = value;
    }

    public long getWrittenData()
    {
        return FWrittenData;
    }

    public void setWrittenData( long value)
    {
        FWrittenData = value;
    }

    public TElArcProcessingUnit()
    {
        super();
        FOutputEvent = new TSBArcWriteEvent();
        FOnRead = new TSBArcReadEvent();
        FOnWrite = new TSBArcWriteEvent();
        FOutputStream = null;
        FOutputProcessingUnit = null;
        FProcessedData = 0;
        FWrittenData = 0;
        FProcessingInProgress = false;
    }

    /**
     * Only drops the references to the stream and next unit. This method frees neither of them.
     */
    public void Destroy()
    {
        FOutputStream = null;
        FOutputProcessingUnit = null;
        super.Destroy();
    }

}
