/*
 * Collects one response body in an in-memory stream, together with its content type and a
 * completed flag. Either submit overload stores the content type, sets the flag, writes the data
 * into the stream and rewinds it to position 0 so a reader starts at the beginning. clear empties
 * the stream and resets the flag. When the global dumper exists and its level ordinal is not 0,
 * submit first traces the response bytes.
 */
package obnorix.KMIP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TKMIPResponseData extends TSBBaseObject {
  protected String FContentType;
  protected TElMemoryStream FResponseStream;
  protected boolean FCompleted;
  public TKMIPResponseData() {
    super();
    FResponseStream =  new TElMemoryStream();
    FCompleted = false;
  }
  public void Destroy() {
    Object[] ITempArray8 = { FResponseStream };
    SBUtils.freeAndNil(ITempArray8);
    FResponseStream = (TElMemoryStream)ITempArray8[0];
  }
  public final void clear() {
    SBStreams.streamClear(FResponseStream);
    FCompleted = false;
  }

  public boolean getCompleted() {    
    return FCompleted;
  }

  public String getContentType() {  
    return FContentType;
  }

  public TElMemoryStream getResponseStream() {    return FResponseStream;
  }

  /**
   * Copies the source stream's whole size as reported by streamSize. The response stream is not
   * emptied here; that is left to clear.
   */
  public final void submit(String contentType, TElStream data) {
    long dataSize = 0;
    TElDumper dumper = SBDumper.Dumper;
    if((dumper !=null) && (dumper.getLevel().fpcOrdinal()!=0))
    {
      // A null stream skips the trace, whereas the byte-array overload traces a null array as zero
      // bytes.
      if(data != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"KMIPServer","SBKMIPServerTransports","TKMIPResponseData","Submit","Response:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"KMIPServer","SBKMIPServerTransports","TKMIPResponseData","Submit",data);
      }
    }

    FCompleted = true;
    FContentType = contentType;
    dataSize = SBStreams.streamSize(data);
    SBStreams.copyStream(data, FResponseStream, 0L, dataSize, true);
    // Rewinding is needed because the write leaves the position at the end of the data.
    SBStreams.streamSetPosition(FResponseStream, 0L);
  }

  public final void submit(String contentType, byte[] data) {    TElDumper dumper = SBDumper.Dumper;
    if((dumper!=null) && (dumper.getLevel().fpcOrdinal()!=0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"KMIPServer","SBKMIPServerTransports","TKMIPResponseData","Submit","Response:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"KMIPServer","SBKMIPServerTransports","TKMIPResponseData","Submit",data,0,data != null?data.length:0);
    }
    FCompleted = true;
    FContentType = contentType;
    SBStreams.streamWrite(FResponseStream, data);
    SBStreams.streamSetPosition(FResponseStream, 0L);
  }
  public static  void fpc_init_typed_consts_helper() {
  }

  static {    fpc_init_typed_consts_helper();
  }
}
