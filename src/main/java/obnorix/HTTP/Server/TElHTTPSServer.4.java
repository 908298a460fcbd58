package obnorix.HTTP.Server;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.TElHTTPChunkedProcessor;
import obnorix.HTTP.TElHTTPCompressedProcessor;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SSL.IElSSLCertificateHandlerContainer;

/**
 * HTTPS server transport that keeps per-connection parse state: the current stage, the request
 * chunked and compressed decoders, and the params of the request in progress.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
  protected TSBHTTPServerConnStage FConnStage;
  protected TElHTTPChunkedProcessor FReqChunkedProcessor;
  protected byte[] FInBuffer;
  protected TElHTTPServerRequestParams FCurrentRequestParams;
  protected TElHTTPCompressedProcessor FReqCompressedProcessor;

  /**
   * Delivers body bytes to doData, decompressing first when the request is gzipped or deflated.
   * Returns the input bytes consumed.
   */
  public static final int processContentEncodedData(DoDataVars vars, byte[] BufferLoc, int Offset, int total)
  {
      int result = 0;
      TSBBoolean finished = new TSBBoolean();
      byte[] decData = new byte[0];
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", "InBuffer:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", BufferLoc, Offset, total);
      }
      TSBBoolean.assign(false).fpcDeepCopy(finished);
      // content is neither gzipped nor deflated: pass it on as is
      if (!vars.server.FCurrentRequestParams.FGZipped && !vars.server.FCurrentRequestParams.FDeflated)
      {
          // Copy only when the slice is not the whole array. Otherwise the caller's array is
          // passed straight to doData.
          if (Offset != 0 || (BufferLoc != null ? BufferLoc.length : 0) != total)
          {
              decData = (byte[])ArrayHelper.setArrayLength(decData, new byte[total], false, true);
              SBBufferUtils.sbMove(BufferLoc, Offset, decData, 0, total);
              vars.server.doData(decData);
          }
          else
          {
              vars.server.doData(BufferLoc);
          }
          result = total;
      }
      else
      {
          {
              final TElHTTPCompressedProcessor __fpcTempObj__1 = vars.server.FReqCompressedProcessor;
              final int[] __fpcTempReturn__2 = new int[]{result};
              // decodeData reports the input bytes it consumed through the one-element array. The
              // result therefore reflects consumed input, not the decoded length, which may be
              // zero while more input is awaited.
              decData = __fpcTempObj__1.decodeData(BufferLoc, Offset, total, __fpcTempReturn__2, finished);
              result = __fpcTempReturn__2[0];
          }
          if (decData != null && decData.length > 0)
          {
              vars.server.doData(decData);
          }
      }
      // Releases the temporary decoded buffer before returning.
      final byte[][] __fpcTempObj__3 = new byte[1][];
      ArrayHelper.clearElement(__fpcTempObj__3, 0);
      __fpcTempObj__3[0] = decData;
      SBUtils.releaseArray(__fpcTempObj__3);
      return result;

  }


  /**
   * Dispatches incoming bytes by connection stage. Returns how many input bytes were consumed.
   */
  public static final int processRawData(DoDataVars vars, byte[] BufferLoc, int Offset, int total)
      throws Exception
  {
      int result = 0;
      byte[] buf = new byte[0];
      switch (vars.server.FConnStage.fpcOrdinal())
      {
        case 0:{
          // allocating buffer
          if (vars.server.FCurrentRequestParams == null)
          {
            // Params are created lazily here because they are freed once a chunked body finishes.
            vars.server.FCurrentRequestParams = new TElHTTPServerRequestParams();
          }
          buf = (byte[])ArrayHelper.setArrayLength(buf, new byte[total], false, true);
          SBBufferUtils.sbMove(BufferLoc, Offset, buf, 0, total);
          if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
          {
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
              SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", buf, 0, total);
          }
          // The header is parsed from a private copy starting at 0. A non-positive return leaves
          // the result at 0, meaning nothing is consumed yet.
          int tmp = vars.server.parseHeader(buf, 0, total);
          if (tmp > 0)
          {
            result = tmp - Offset;
          }
          break;}

        case 1:{
          result = processTransferEncodedData(vars, BufferLoc, Offset, total);
          break;}

        case 2:{
          if ((Offset > 0) || ((BufferLoc != null ? BufferLoc.length : 0) > Offset + total))
          {
            // allocating buffer
            buf = (byte[])ArrayHelper.setArrayLength(buf, new byte[total], false, true);
            SBBufferUtils.sbMove(BufferLoc, Offset, buf, 0, total);
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", buf, 0, total);
            }
            vars.server.doData(buf);
          }
          else
          {
            vars.server.doData(BufferLoc);
          }
          result = total;
          break;
      }
      }
      final byte[][] __fpcTempObj__4 = new byte[1][];
      ArrayHelper.clearElement(__fpcTempObj__4, 0);
      __fpcTempObj__4[0] = buf;
      SBUtils.releaseArray(__fpcTempObj__4);
      return result;

  }


  /**
   * Frames the request body either by Content-Length or by chunked encoding, then hands it on for
   * content decoding.
   */
  public static final int processTransferEncodedData(DoDataVars vars, byte[] BufferLoc, int Offset, int total)
  {
      int result = 0;
      TSBBoolean finished = new TSBBoolean();
      byte[] decData = new byte[0];
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", "InBuffer:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", BufferLoc, Offset, total);
      }
      TSBBoolean.assign(false).fpcDeepCopy(finished);
      // ensure that it is not chunked
      if (!vars.server.FCurrentRequestParams.FChunked)
      {
          if (vars.server.FCurrentRequestParams.getContentLength() != -1)
          {
              // Clamp to the bytes still owed under Content-Length so data past the body is left
              // unconsumed. For example, a length of 100 with 80 already received and 50 available
              // gives 20. A length of -1 means no declared length, and nothing is clamped.
              total = (int)SBUtils.min(total, vars.server.FCurrentRequestParams.getContentLength() - vars.server.FCurrentRequestParams.FContentReceived);
          }
          // Zero bytes remain once the declared length has been received. Nothing is consumed and
          // doData is not called.
          if (total != 0)
          {
              result = processContentEncodedData(vars, BufferLoc, Offset, total);
              vars.server.FCurrentRequestParams.FContentReceived += result;
          }
          else
          {
              result = 0;
          }
      }
      else
      {
          {
              final TElHTTPChunkedProcessor __fpcTempObj__5 = vars.server.FReqChunkedProcessor;
              final int[] __fpcTempReturn__6 = new int[]{result};
              decData = __fpcTempObj__5.decodeData(BufferLoc, Offset, total, __fpcTempReturn__6, finished);
              result = __fpcTempReturn__6[0];
          }
          if (decData != null && decData.length > 0)
          {
              // The return value is ignored because the result must count chunked input bytes
              // consumed, not decoded bytes.
              processContentEncodedData(vars, decData, 0, decData != null ? decData.length : 0);
          }
          // The chunked body is complete. The callback runs before the params are freed, so it
          // still sees them. The stage then returns to header parsing for the next request on this
          // connection.
          if (TSBBoolean.assign(finished))
          {
              vars.server.doRequestBodyReceived(vars.server.FCurrentRequestParams);
              Object[] objects = new Object[]{vars.server.FCurrentRequestParams};
              SBUtils.freeAndNil(objects);
              vars.server.FCurrentRequestParams = (TElHTTPServerRequestParams)objects[0];
              vars.server.FConnStage = TSBHTTPServerConnStage.csHeader;
          }
      }
      final byte[][] __fpcTempObj__7 = new byte[1][];
      ArrayHelper.clearElement(__fpcTempObj__7, 0);
      __fpcTempObj__7[0] = decData;
      SBUtils.releaseArray(__fpcTempObj__7);
      return result;

  }


  public static final void initializeFields(InitVars vars)
  {
      // A connection always starts in the header stage with an empty input buffer.
      vars.server.FConnStage = TSBHTTPServerConnStage.csHeader;
      vars.server.FInBuffer = new byte[0];
      initializeRequestFields(vars);
  }

  public static final void initializeRequestFields(InitVars vars)
  {
      vars.server.FReqChunkedProcessor.initialize(false);
      vars.server.FReqCompressedProcessor.initialize(false);
  }

  public static final boolean checkIfWebSocketRequest(ParseVars vars, TElHTTPServerRequestParams params)
  {
      boolean result = false;
      String sUpg = TElHTTPUtils.getHeaderByName(params.getCustomHeaders(), "Upgrade");
      String sConn = params.getConnection();
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
          String[] upgradeLine = new String[1];
          ArrayHelper.clearStringElement(upgradeLine, 0);
          upgradeLine[0] = "";
          ArrayHelper.concatStrings("Upgrade: ", sUpg, upgradeLine);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", upgradeLine[0]);
          String[] connectionLine = new String[1];
          ArrayHelper.clearStringElement(connectionLine, 0);
          connectionLine[0] = "";
          ArrayHelper.concatStrings("Connection: ", sConn, connectionLine);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", connectionLine[0]);
      }
      String host;
      // Upgrade and Connection are matched as substrings after upper-casing, so a value such as
      // "keep-alive, Upgrade" passes. A non-empty Sec-WebSocket-Key and a Sec-WebSocket-Version of
      // exactly "13" are also required. The index test is ">= 1", so a match at any position
      // counts.
      result = params.getMethod().fpcOrdinal() == 0 && params.getHTTPVersion().fpcOrdinal() == 1 && (host = params.getHost()) != null && host.length() > 0 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(sUpg), "WEBSOCKET") >= 1 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(sConn), "UPGRADE") >= 1 && !SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(params.getCustomHeaders(), "Sec-WebSocket-Key"), "") && SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(params.getCustomHeaders(), "Sec-WebSocket-Version"), "13");
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
          String[] resultLine = new String[1];
          ArrayHelper.clearStringElement(resultLine, 0);
          resultLine[0] = "";
          ArrayHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), resultLine);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", resultLine[0]);
      }
      return result;
  }

}
