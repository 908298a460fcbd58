/*
 * Collects one response in an in-memory stream, together with its content type and a completed
 * flag. Submit copies a stream in and marks the response done, clear empties it for reuse, and
 * Destroy frees the stream.
 */
package obnorix.KMIPServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TKMIPResponseData extends TSBBaseObject 
{
    protected boolean FCompleted; 
    protected String FContentType; 
    protected TElMemoryStream FResponseStream; 
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
    }
    
    public TKMIPResponseData() 
    {
        super();
        FResponseStream = new TElMemoryStream();
        FCompleted = false;
    }
    
    @Override
    public void Destroy() 
    {
        // The field is wrapped in a one-element array so that freeAndNil can replace the
        // reference; the slot is then written back into the field.
        Object[] instance_ = new Object[] {this.FResponseStream};
        SBUtils.freeAndNil(instance_);
        this.FResponseStream = (TElMemoryStream)instance_[0];
    }
    
    public final void clear() 
    {
        FResponseStream.setLength(0);
        FCompleted = false;
    }
    
    public boolean getCompleted(){return FCompleted;}
    public java.lang.String getContentType(){return FContentType;}
    public TElMemoryStream getResponseStream(){return FResponseStream;}
    public final void submit(String contentType, TElStream stream) 
    {
        TElDumper dumper = SBDumper.Dumper;
        // Tracing needs a dumper whose level ordinal is not 0 and a non-null stream. The copy
        // below calls getLength on stream either way, so stream must not be null.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && stream != null)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServerTransports", 
            "TKMIPResponseData", "Submit", "Response:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServerTransports", "TKMIPResponseData", "Submit", 
            stream);
        }
        FCompleted = true;
        FContentType = contentType;
        SBStreams.copyStream(stream, FResponseStream, 0, stream.getLength(), true);
        // Rewinding to 0 lets readers of getResponseStream start at the first byte.
        FResponseStream.setPosition(0);
    }
    
}
