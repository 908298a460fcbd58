/*
 * Holds the state of the certificate status extension and converts it to and from its wire bytes.
 * When FServer is false it keeps a list of status requests, each with responder IDs and extension
 * bytes. When FServer is true it keeps a list of responses, and index 0 is the one that is
 * encoded. setExtensionData parses bytes into these lists and getExtensionData rebuilds bytes from
 * them, with FStatusType choosing between a single-request layout and a typed list of requests.
 * The constructor and clear() seed one empty request and one empty response for the index-0 reads.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;

public class TElCertificateStatusSSLExtension extends TElCustomSSLExtension
{
  /**
   * Request objects owned by this extension: clearLists and removeOCSPStatusRequest call Free on
   * them before dropping them from the list.
   */
  ArrayList FOCSPStatusRequestList;
  /**
   * Response byte arrays; only index 0 is written by setExtensionData and read by
   * getExtensionData.
   */
  TElByteArrayList FOCSPResponseList;
  /**
   * Its ordinal selects the wire layout in both directions: ordinals 0 and 1 allow encoding
   * requests, a nonzero ordinal makes the request parser expect a typed list, and 3 enables the
   * response encoding and parsing.
   */
  TSBCertificateStatusType FStatusType;
  
  @Override
  public int getExtensionType()
  {
    int Result;
    Result = 5;
    if ( !FServer )
    {
      if ( getOCSPStatusRequestCount() > 1 )
      {
        Result = 17;
      }
    }
    else
    {
      if ( ( getOCSPResponseCount() > 1 ) && ( FStatusType.fpcOrdinal() != 3 ) )
      {
        Result = 17;
      }
    }
    return Result;
  }
  
  @Override
  public void setExtensionData(byte[] extensionData)
  {
    byte[] tmpbuf;
    int pos;
    int listLen;
    int reqLen;
    int eLen;
    int nLen;
    int resLen;
    int statusType;
    TElSSLOCSPStatusRequest request;
    tmpbuf = new byte[0];
    // Hands the raw bytes to the base class before any parsing, so this runs even when parsing
    // stops early.
    super.setExtensionData(extensionData);
    try
    {
      if ( !FServer )
      {
        // Leaving this labelled block by break malformed, or by falling off its end, reaches the
        // line that sets cstUnknown; every accepted path returns before that.
        malformed:
        {
          // A nonzero ordinal is parsed as a typed list of entries behind a two-byte total length;
          // ordinal 0 skips to the single-request layout below.
          if ( FStatusType.fpcOrdinal() != 0 )
          {
            // list of status requests
            if ( ((extensionData != null) ? extensionData.length : 0) - 2 > 0 )
            {
              // Big-endian 16-bit total; entries are read while pos stays below listLen + 2,
              // inside the declared list.
              listLen = (extensionData[1] & 0xFF) | ((extensionData[0] & 0xFF) << 8);
              pos = 2;
              requests:
              while ( listLen + 2 > pos )
              {
                if ( pos >= extensionData.length )
                {
                  break;
                }
                // The entry type byte must be 1 or 2; any other value abandons parsing and marks
                // the status type unknown.
                statusType = extensionData[pos] & 0xFF;
                if ( (statusType != 1) && (statusType != 2) )
                {
                  break malformed;
                }
                // The first entry, at pos 2, fills the request already in the list; each later
                // entry appends a new request, and every read below targets the last request.
                if ( pos > 2 )
                {
                  addOCSPStatusRequest();
                }
                // Each bounds check from here on ends the whole parse quietly, keeping the
                // requests and responder IDs already stored, without marking the type unknown.
                if ( extensionData.length - 2 <= pos + 1 )
                {
                  break;
                }
                // reqLen is only checked to fit the buffer; pos then advances by the responder and
                // extension lengths actually read.
                reqLen = (extensionData[pos + 2] & 0xFF) | ((extensionData[pos + 1] & 0xFF) << 8);
                if ( extensionData.length - (pos + 3) < reqLen )
                {
                  break;
                }
                if ( extensionData.length - (pos + 3) < 2 )
                {
                  break;
                }
                // responder ID list length
                eLen = (extensionData[pos + 4] & 0xFF) | ((extensionData[pos + 3] & 0xFF) << 8);
                // Skips the type byte, the two entry-length bytes and the two
                // responder-list-length bytes, landing on the first responder ID.
                pos = pos + 5;
                if ( extensionData.length - pos < eLen )
                {
                  break;
                }
                // Consumes responder IDs, each a two-byte length plus bytes, subtracting both from
                // eLen. At zero it reads the extensions block and moves to the next entry. IDs are
                // appended to what the request already holds.
                while ( true )
                {
                  if ( eLen <= 0 )
                  {
                    // Requires more than two bytes remaining after pos before reading the two-byte
                    // extensions length.
                    if ( extensionData.length - 2 > pos )
                    {
                      nLen = (extensionData[pos + 1] & 0xFF) | ((extensionData[pos] & 0xFF) << 8);
                      pos = pos + 2;
                      if ( extensionData.length - pos >= nLen )
                      {
                        request = getOCSPStatusRequest(getOCSPStatusRequestCount() - 1);
                        // Sizes the last request's extensions to nLen and copies them in; continue
                        // requests then checks the next entry against listLen.
                        request.FExtensions = (byte[]) ArrayHelper.resizeArray(request.FExtensions, new byte[nLen], false, true);
                        SBBufferUtils.sbMove(extensionData, pos, getOCSPStatusRequest(getOCSPStatusRequestCount() - 1).FExtensions, 0, nLen);
                        pos = pos + nLen;
                        continue requests;
                      }
                    }
                    break;
                  }
                  // One leftover byte cannot hold a length prefix, so parsing stops.
                  if ( eLen < 2 )
                  {
                    break;
                  }
                  nLen = (extensionData[pos + 1] & 0xFF) | ((extensionData[pos] & 0xFF) << 8);
                  pos = pos + 2;
                  eLen = eLen - 2;
                  // A responder ID longer than what is left of the declared list stops parsing.
                  if ( eLen < nLen )
                  {
                    break;
                  }
                  // tmpbuf is scratch reused for every ID; the stored value is what
                  // SBBufferUtils.cloneArray returns for it, and tmpbuf is released in finally.
                  tmpbuf = (byte[]) ArrayHelper.resizeArray(tmpbuf, new byte[nLen], false, true);
                  SBBufferUtils.sbMove(extensionData, pos, tmpbuf, 0, nLen);
                  getOCSPStatusRequest(getOCSPStatusRequestCount() - 1).FResponderIDs.add(SBBufferUtils.cloneArray(tmpbuf));
                  pos = pos + nLen;
                  eLen = eLen - nLen;
                }
                break;
              }
            }
            return;
          }
          // single status request
          if ( (extensionData == null) || (extensionData.length <= 0) )
          {
            return;
          }
          // A first byte other than 1 falls out of the labelled block and sets cstUnknown.
          if ( (extensionData[0] & 0xFF) == 1 )
          {
            if ( extensionData.length - 2 > 1 )
            {
              // Example: 01 00 04 00 02 AA BB 00 01 CC gives eLen 4 and pos 3. The loop stores AA
              // BB as a responder ID (pos 7, eLen 0), then reads extensions length 1 at bytes 7-8
              // and copies CC.
              eLen = (extensionData[2] & 0xFF) | ((extensionData[1] & 0xFF) << 8);
              pos = 3;
              if ( extensionData.length - 3 >= eLen )
              {
                while ( true )
                {
                  if ( eLen <= 0 )
                  {
                    if ( extensionData.length - 2 > pos )
                    {
                      nLen = (extensionData[pos + 1] & 0xFF) | ((extensionData[pos] & 0xFF) << 8);
                      pos = pos + 2;
                      if ( extensionData.length - pos >= nLen )
                      {
                        request = getOCSPStatusRequest(0);
                        request.FExtensions = (byte[]) ArrayHelper.resizeArray(request.FExtensions, new byte[nLen], false, true);
                        SBBufferUtils.sbMove(extensionData, pos, getOCSPStatusRequest(0).FExtensions, 0, nLen);
                      }
                    }
                    break;
                  }
                  if ( eLen < 2 )
                  {
                    break;
                  }
                  nLen = (extensionData[pos + 1] & 0xFF) | ((extensionData[pos] & 0xFF) << 8);
                  pos = pos + 2;
                  eLen = eLen - 2;
                  if ( eLen < nLen )
                  {
                    break;
                  }
                  tmpbuf = (byte[]) ArrayHelper.resizeArray(tmpbuf, new byte[nLen], false, true);
                  SBBufferUtils.sbMove(extensionData, pos, tmpbuf, 0, nLen);
                  getOCSPStatusRequest(0).FResponderIDs.add(SBBufferUtils.cloneArray(tmpbuf));
                  pos = pos + nLen;
                  eLen = eLen - nLen;
                }
              }
            }
            return;
          }
        }
        // Reached only for a typed entry with a bad type byte, or a single-layout first byte other
        // than 1.
        FStatusType = TSBCertificateStatusType.cstUnknown;
      }
      else
      {
        // The response is parsed only with status type ordinal 3, at least four bytes and a
        // leading 1; otherwise the stored response is left as it was.
        if ( ( FStatusType.fpcOrdinal() == 3 ) && ( extensionData != null ) && ( (extensionData.length) >= 4 ) && ( (extensionData[0] & 0xFF) == 1 ) )
        {
          // status_type
          resLen = ((extensionData[2] & 0xff) << 8) | ((extensionData[1] & 0xff) << 16) | (extensionData[3] & 0xff);
          // resLen is the 24-bit big-endian value in bytes 1 to 3. For example, 01 00 00 03 X Y Z
          // gives 3, passes 7 >= 3 + 4, and stores X Y Z as response 0. A shorter buffer leaves
          // the response unchanged.
          if ( (extensionData.length) >= resLen + 4 )
          {
            tmpbuf = (byte[]) ArrayHelper.resizeArray(tmpbuf, new byte[resLen], false, true);
            SBBufferUtils.sbMove(extensionData, 4, tmpbuf, 0, resLen);
            setOCSPResponse(tmpbuf);
          }
        }
      }
    }
    finally
    {
      // Runs on every exit, including the early returns, passing the scratch buffer to
      // SBUtils.releaseArray through a one-element holder.
      byte[][] holder = new byte[1][];
      ArrayHelper.initElement(holder, 0);
      holder[0] = tmpbuf;
      SBUtils.releaseArray(holder);
    }
  }
  
  /**
   * Ignores the value, because getExtensionType derives the type from the held requests and
   * responses.
   */
  @Override
  public void setExtensionType(int extensionType)
  {
  }
  
  /**
   * Builds the layouts that setExtensionData reads: a response record when FServer is true, a
   * single request when at most one request is held, or a typed list for several.
   */
  @Override
  public byte[] getExtensionData()
  {
    byte[] Result;
    byte[] listLen;
    byte[] nestedList;
    byte[] responderID;
    byte[] extension;
    byte[] response;
    byte[] header;
    int itemLen;
    int offset;
    int i;
    int j;
    listLen = new byte[0];
    nestedList = new byte[0];
    try
    {
      Result = SBUtils.emptyArray();
      if ( FServer )
      {
        // Layout is byte 1, a 24-bit big-endian length, then the response; a 5-byte response gives
        // 01 00 00 05 and its 5 bytes, 9 in all. Without ordinal 3 or without responses, the empty
        // array is returned.
        if ( ( FStatusType.fpcOrdinal() == 3 ) && ( getOCSPResponseCount() > 0 ) )
        {
          response = getOCSPResponse();
          itemLen = response != null ? response.length : 0;
          Result = (byte[]) ArrayHelper.resizeArray(Result, new byte[itemLen + 4], false, true);
          Result[0] = 1;
          Result[1] = (byte) ((itemLen >>> 16) & 0xFF);
          Result[2] = (byte) ((itemLen >>> 8) & 0xFF);
          Result[3] = (byte) (itemLen & 0xFF);
          SBBufferUtils.sbMove(getOCSPResponse(), 0, Result, 4, itemLen);
        }
        return Result;
      }
      // one request only
      if ( getOCSPStatusRequestCount() <= 1 )
      {
        // Only ordinals 0 and 1 are encoded; any other status type returns the empty array.
        if ( (FStatusType.fpcOrdinal() == 0) || (FStatusType.fpcOrdinal() == 1) )
        {
          header = (byte[]) ArrayHelper.resizeArray(Result, new byte[1], false, true);
          header[0] = 1;
          // Starts as two placeholder bytes, which receive the responder list length once every ID
          // has been appended with its own two-byte length.
          listLen = (byte[]) ArrayHelper.resizeArray(listLen, new byte[2], false, true);
          i = 0;
          while ( i < getOCSPStatusRequest(0).FResponderIDs.getCount() )
          {
            responderID = getOCSPStatusRequest(0).FResponderIDs.getItem(i);
            itemLen = responderID != null ? responderID.length : 0;
            offset = listLen != null ? listLen.length : 0;
            listLen = (byte[]) ArrayHelper.resizeArray(listLen, new byte[offset + itemLen + 2], false, true);
            listLen[offset] = (byte) ((itemLen >>> 8) & 0xFF);
            listLen[offset + 1] = (byte) (itemLen & 0xFF);
            SBBufferUtils.sbMove(responderID, 0, listLen, offset + 2, itemLen);
            i = i + 1;
          }
          itemLen = listLen != null ? listLen.length : 0;
          // The prefix excludes its own two bytes: one 2-byte ID AA BB gives 00 04 00 02 AA BB.
          listLen[0] = (byte) (((itemLen - 2) >>> 8) & 0xFF);
          listLen[1] = (byte) ((itemLen - 2) & 0xFF);
          header = (byte[]) ArrayHelper.resizeArray(header, new byte[itemLen + 1], false, true);
          SBBufferUtils.sbMove(listLen, 0, header, 1, itemLen);
          offset = header != null ? header.length : 0;
          extension = getOCSPStatusRequest(0).getExtensions();
          itemLen = extension != null ? extension.length : 0;
          // Appends the two-byte extensions length and the extensions after header; with no
          // extensions the example becomes 01 00 04 00 02 AA BB 00 00, nine bytes.
          Result = (byte[]) ArrayHelper.resizeArray(header, new byte[offset + itemLen + 2], false, true);
          Result[offset] = (byte) ((itemLen >>> 8) & 0xFF);
          Result[offset + 1] = (byte) (itemLen & 0xFF);
          SBBufferUtils.sbMove(getOCSPStatusRequest(0).getExtensions(), 0, Result, offset + 2, itemLen);
        }
        return Result;
      }
      // For several requests: two placeholder bytes for the total length, then one entry per
      // request made of type 2, a two-byte entry length, the responder list and the extensions.
      Result = (byte[]) ArrayHelper.resizeArray(Result, new byte[2], false, true);
      i = 0;
      while ( i < getOCSPStatusRequestCount() )
      {
        // The status type does not change inside the loop, so this either returns on the first
        // pass with only the two leading bytes or never.
        if ( (FStatusType.fpcOrdinal() != 0) && (FStatusType.fpcOrdinal() != 1) )
        {
          return Result;
        }
        // Reuses nestedList's buffer at three bytes; byte 0 is set to 2 here, and bytes 1-2
        // receive the entry length below.
        header = (byte[]) ArrayHelper.resizeArray(nestedList, new byte[3], false, true);
        header[0] = 2;
        // Shrinking the reused buffer to two bytes drops the previous request's responder IDs and
        // leaves the placeholder for this list's length.
        listLen = (byte[]) ArrayHelper.resizeArray(listLen, new byte[2], false, true);
        j = 0;
        while ( j < getOCSPStatusRequest(i).FResponderIDs.getCount() )
        {
          responderID = getOCSPStatusRequest(i).FResponderIDs.getItem(j);
          itemLen = responderID != null ? responderID.length : 0;
          offset = listLen != null ? listLen.length : 0;
          listLen = (byte[]) ArrayHelper.resizeArray(listLen, new byte[offset + itemLen + 2], false, true);
          listLen[offset] = (byte) ((itemLen >>> 8) & 0xFF);
          listLen[offset + 1] = (byte) (itemLen & 0xFF);
          SBBufferUtils.sbMove(responderID, 0, listLen, offset + 2, itemLen);
          j = j + 1;
        }
        itemLen = listLen != null ? listLen.length : 0;
        listLen[0] = (byte) (((itemLen - 2) >>> 8) & 0xFF);
        listLen[1] = (byte) ((itemLen - 2) & 0xFF);
        header = (byte[]) ArrayHelper.resizeArray(header, new byte[itemLen + 3], false, true);
        SBBufferUtils.sbMove(listLen, 0, header, 3, itemLen);
        offset = header != null ? header.length : 0;
        extension = getOCSPStatusRequest(i).getExtensions();
        itemLen = extension != null ? extension.length : 0;
        nestedList = (byte[]) ArrayHelper.resizeArray(header, new byte[offset + itemLen + 2], false, true);
        nestedList[offset] = (byte) ((itemLen >>> 8) & 0xFF);
        nestedList[offset + 1] = (byte) (itemLen & 0xFF);
        SBBufferUtils.sbMove(getOCSPStatusRequest(i).getExtensions(), 0, nestedList, offset + 2, itemLen);
        // length of this request entry
        itemLen = nestedList.length - 3;
        // The entry length excludes the type byte and its own two bytes; a request with no
        // responder IDs and no extensions gives 02 00 04 00 00 00 00, length 4.
        nestedList[1] = (byte) ((itemLen >>> 8) & 0xFF);
        nestedList[2] = (byte) (itemLen & 0xFF);
        offset = Result != null ? Result.length : 0;
        Result = (byte[]) ArrayHelper.resizeArray(Result, new byte[nestedList.length + offset], false, true);
        SBBufferUtils.sbMove(nestedList, 0, Result, offset, nestedList.length);
        i = i + 1;
      }
      // The outer length excludes its own two bytes; two such empty entries give 16 bytes with
      // prefix 00 0E.
      itemLen = (Result != null ? Result.length : 0) - 2;
      Result[0] = (byte) ((itemLen >>> 8) & 0xFF);
      Result[1] = (byte) (itemLen & 0xFF);
      return Result;
    }
    finally
    {
      // Releases the responder-list scratch buffer on every exit, including the early returns.
      byte[][] holder = new byte[1][];
      ArrayHelper.initElement(holder, 0);
      holder[0] = listLen;
      SBUtils.releaseArray(holder);
    }
  }
  
  /**
   * Frees every request, then empties both lists; the index-0 reads need an entry again, which
   * clear() and the constructor add.
   */
  public final void clearLists()
  {
    int i;
    i = 0;
    while ( i < FOCSPStatusRequestList.getCount() )
    {
      ((TElSSLOCSPStatusRequest)(FOCSPStatusRequestList.getItem(i))).Free();
      i = i + 1;
    }
    FOCSPStatusRequestList.clear();
    FOCSPResponseList.clear();
  }
  
  /**
   * Calls Free on the request before removing it from the list, since the list owns its requests.
   */
  public final void removeOCSPStatusRequest(int index)
  {
    ((TElSSLOCSPStatusRequest)(FOCSPStatusRequestList.getItem(index))).Free();
    FOCSPStatusRequestList.removeAt(index);
  }
  
  /**
   * Appends an empty request and returns the index add_2 reports; assign uses it to address the
   * new entry.
   */
  public final int addOCSPStatusRequest()
  {
    int Result;
    Result = FOCSPStatusRequestList.add_2(new TElSSLOCSPStatusRequest());
    return Result;
  }
  
  
  /**
   * Starts with status type cstOCSP, one empty request and one empty response, so the index-0
   * reads in the parser, the encoder and getOCSPResponse find an entry.
   */
  public TElCertificateStatusSSLExtension()
  {
    FStatusType = TSBCertificateStatusType.cstOCSP;
    FOCSPStatusRequestList = new ArrayList();
    FOCSPStatusRequestList.add_2(new TElSSLOCSPStatusRequest());
    FOCSPResponseList = new TElByteArrayList();
    FOCSPResponseList.add(SBUtils.emptyArray());
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
   * Rejects any source of another class with EConvertError, then replaces all state. clearLists
   * runs first, so the copied requests get indexes from 0 and the result holds exactly the
   * source's requests and responses.
   */
  @Override
  public void assign(TElCustomSSLExtension Source) throws EConvertError
  {
    int i;
    int j;
    int k;
    if ( !(Source instanceof TElCertificateStatusSSLExtension ) )
    {
      throw new EConvertError("Invalid object type");
    }
    super.assign(Source);
    clearLists();
    FStatusType = ((TElCertificateStatusSSLExtension)(Source)).FStatusType;
    setOCSPResponseCount(((TElCertificateStatusSSLExtension)Source).getOCSPResponseCount());
    i = -1;
    // Starting from i = -1 and incrementing at the top of the loop visits indexes 0 to count - 1.
    while ( ((TElCertificateStatusSSLExtension)Source).getOCSPResponseCount() - 1 > i )
    {
      i = i + 1;
      setOCSPResponses(i, ((TElCertificateStatusSSLExtension)Source).getOCSPResponses(i));
    }
    i = -1;
    while ( ((TElCertificateStatusSSLExtension)Source).getOCSPStatusRequestCount() - 1 > i )
    {
      i = i + 1;
      j = addOCSPStatusRequest();
      getOCSPStatusRequest(j).FExtensions = SBBufferUtils.cloneArray(((TElCertificateStatusSSLExtension)Source).getOCSPStatusRequest(i).FExtensions);
      // Sizes the responder ID slots first so that setResponderID can write each index.
      getOCSPStatusRequest(j).setResponderIDCount(((TElCertificateStatusSSLExtension)Source).getOCSPStatusRequest(i).getResponderIDCount());
      k = -1;
      while ( ((TElCertificateStatusSSLExtension)Source).getOCSPStatusRequest(i).getResponderIDCount() - 1 > k )
      {
        k = k + 1;
        getOCSPStatusRequest(j).setResponderID(k, ((TElCertificateStatusSSLExtension)Source).getOCSPStatusRequest(i).getResponderID(k));
      }
    }
  }
  
  @Override
  public void Destroy()
  {
    // The owned requests are freed before the lists themselves go to freeAndNil; each field takes
    // back whatever freeAndNil leaves in its holder.
    clearLists();
    Object[] requestHolder = { FOCSPStatusRequestList };
    SBUtils.freeAndNil(requestHolder);
    FOCSPStatusRequestList = (ArrayList) requestHolder[0];
    Object[] responseHolder = { FOCSPResponseList };
    SBUtils.freeAndNil(responseHolder);
    FOCSPResponseList = (TElByteArrayList) responseHolder[0];
    super.Destroy();
  }
  
  @Override
  public void clear()
  {
    // Only ordinal 2 is reset to cstOCSP; other status types survive clear.
    if ( FStatusType.fpcOrdinal() == 2 )
    {
      FStatusType = TSBCertificateStatusType.cstOCSP;
    }
    clearLists();
    // Re-seeds one request and one empty response, restoring the layout the constructor sets up.
    FOCSPStatusRequestList.add_2(new TElSSLOCSPStatusRequest());
    FOCSPResponseList.add(SBUtils.emptyArray());
  }
  
  public TSBCertificateStatusType getStatusType()
  {
    return FStatusType;
  }
  
  public void setStatusType(TSBCertificateStatusType value)
  {
    FStatusType = value;
  }
  
  public final int getOCSPResponseCount()
  {
    return FOCSPResponseList.getCount();
  }
  
  /**
   * Trims from the end or pads with empty arrays until the count equals value; for example, going
   * from 3 to 1 deletes index 2 and then index 1.
   */
  public final void setOCSPResponseCount(int value)
  {
    if ( FOCSPResponseList.getCount() > value )
    {
      while ( FOCSPResponseList.getCount() > value )
      {
        FOCSPResponseList.delete(FOCSPResponseList.getCount() - 1);
      }
    }
    else
    {
      if ( FOCSPResponseList.getCount() < value )
      {
        while ( FOCSPResponseList.getCount() < value )
        {
          FOCSPResponseList.add(SBUtils.emptyArray());
        }
      }
    }
  }
  
  public final byte[] getOCSPResponses(int index)
  {
    return FOCSPResponseList.getItem(index);
  }
  
  public final void setOCSPResponses(int index, byte[] value)
  {
    FOCSPResponseList.setItem(index, SBBufferUtils.cloneArray(value));
  }
  
  public final int getOCSPStatusRequestCount()
  {
    return FOCSPStatusRequestList.getCount();
  }
  
  public final TElSSLOCSPStatusRequest getOCSPStatusRequest(int index)
  {
    return (TElSSLOCSPStatusRequest)FOCSPStatusRequestList.getItem(index);
  }
  
  /**
   * Index 0 is the response that the FServer paths encode and parse.
   */
  public final byte[] getOCSPResponse()
  {
    return FOCSPResponseList.getItem(0);
  }
  
  public final void setOCSPResponse(byte[] value)
  {
    FOCSPResponseList.setItem(0, SBBufferUtils.cloneArray(value));
  }
  
  public final TElSSLOCSPStatusRequest getFirstOCSPStatusRequest()
  {
    return (TElSSLOCSPStatusRequest)FOCSPStatusRequestList.getItem(0);
  }
  
  /**
   * Returns the same object as getFirstOCSPStatusRequest.
   */
  public final TElSSLOCSPStatusRequest tElCertificateStatusSSLExtension$OCSPStatusRequest$public$getter$937()
  {
    return getFirstOCSPStatusRequest();
  }
  
  @Override
  public boolean getTLS13AllowedInHelloRetryRequest()
  {
    // Not allowed in a HelloRetryRequest under TLS 1.3.
    return false;
  }
  
  @Override
  public TSBSSLExtensionDisposition getTLS13Disposition()
  {
    return TSBSSLExtensionDisposition.tedClientHello;
  }
  
  @Override
  public EnumSet getTLS13SupportedDispositions()
  {
    // Result is cleared and then filled from the set that ArrayHelper.enumSetOf builds around
    // tedClientHello.
    EnumSet Result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    EnumSet v = ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\u9800");
    Result.clear();
    Result.addAll(v);
    return Result;
  }
  
  
  @Override
  public boolean getSupportedByTLS10()
  {
    // Reports support for TLS 1.0; getSupportedByTLS13 likewise returns true.
    return true;
  }
  
  @Override
  public boolean getSupportedByTLS13()
  {
    return true;
  }
  
  static {
    // Runs the empty constants hook once, when the class is loaded.
    fpc_init_typed_consts_helper();
  }

}
