/*
 * Drives a client-side SAML Web SSO exchange on top of an HTTP client. Response bytes collect in
 * FSAMLBuf, and at the end of each document the buffer and the numeric state in FSAMLSettings
 * decide the next step: replay a POST-binding request, post login credentials to an identity
 * provider, or replay the POST-binding response. Each step rewrites the client params to reconnect
 * and POST a form-urlencoded body, sets FInSAMLPost, and moves the state to 2, 4 or 6.
 * handlePerformExchange then advances the state to 3, 5 or 7 once that POST has gone out.
 * handleRedirection covers a redirect-binding start, and a later document in state 7 returns the
 * flow to state 1.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPSClientParams;

public class TElSAMLAdapter extends TElCustomSAMLAdapter 
{
  /**
   * Set when a SAML POST has just been queued on the params; handlePerformExchange clears it, so
   * the state advances once per queued POST.
   */
  protected boolean FInSAMLPost;
    
  /**
   * The setters copy into these records, so these instances stay in place for the adapter's whole
   * life.
   */
  protected TSBHTTPSAMLStateChanged FOnSAMLStateChanged = new TSBHTTPSAMLStateChanged(); 
  protected TSBSAMLPOSTBindingParseForm FOnSAMLParseForm = new TSBSAMLPOSTBindingParseForm(); 
  protected TSBHTTPSAMLCredentialsChallenge FOnSAMLCredentialsChallenge = new TSBHTTPSAMLCredentialsChallenge(); 
    
  /**
   * Holds the WebSSO switch, the state number (1 through 7 as used here) and the detected protocol
   * name; Destroy frees it.
   */
  protected TElSAMLClientSettings FSAMLSettings = new TElSAMLClientSettings(); 
    
  /**
   * Collects every data chunk read while WebSSO is enabled; handleDocumentEnd parses it, reset
   * empties it and Destroy releases it.
   */
  protected byte []FSAMLBuf = SBUtils.emptyArray();

  static
  {
    fpc_init_typed_consts_helper();
  }
    
  /**
   * Called with the identity provider's answer in FSAMLBuf. The POST binding loads the answer as a
   * response and saves it again, the state becomes 6, and the params are set to reconnect and POST
   * that form to the binder's URL. The finally block frees the binder even if parsing throws.
   */
  public static final void handleIdentSent(DocumentEndVars vars) 
  {
    TElSAMLPOSTBinding binder = new TElSAMLPOSTBinding();
    try
    {
      binder.setMode(TSBSAMLPOSTBindingMode.spmClient);
      binder.setOnParseForm(vars.adapter.FOnSAMLParseForm);
      // The buffer is read as a string of its bytes, and that loaded copy is released right after
      // loadResponse.
      String tmps = SBUtils.stringOfBytes(vars.adapter.FSAMLBuf);
      binder.loadResponse(tmps);
      String[] requestHolder = new String[1];
      ArrayHelper.initString(requestHolder, 0);
      requestHolder[0] = tmps;
      SBUtils.releaseString(requestHolder);
    
      tmps = binder.saveResponse(null);

      byte []payload = SBUtils.bytesOfString(tmps);
      String[] responseHolder = new String[1];
      ArrayHelper.initString(responseHolder, 0);
      responseHolder[0] = tmps;
      SBUtils.releaseString(responseHolder);
    
      vars.adapter.doSAMLChangeState((short) 6);
      vars.Param.setDoReconnect(true);
      vars.Param.setIntoDataRedirection(true);
      vars.Param.setRelocationURL(binder.getURL());
      vars.Param.setRequestMethod(2);
    
      vars.Param.setContentLength(-1);
      vars.Param.setContentType("application/x-www-form-urlencoded");
    
      TElMemoryStream dataStr = new TElMemoryStream();
      dataStr.write(payload, 0, payload != null ? payload.length : 0);
      byte[][] payloadHolder = new byte[1][];
      ArrayHelper.initBytes(payloadHolder, 0);
      payloadHolder[0] = payload;
      SBUtils.releaseArray(payloadHolder);
    
      dataStr.setPosition(0);
      // Both stream lists are emptied first, so the reconnect queues only an empty stream followed
      // by the body stream.
      vars.Param.getSentStreams().clear();
      vars.Param.getDataStreams().clear();
      vars.Param.getDataStreams().add_2(new TElDataStream(new TElMemoryStream(), true));
      vars.Param.getDataStreams().add_2(new TElDataStream(dataStr, true));
      // Lets handlePerformExchange move state 6 to 7 after this POST goes out.
      vars.adapter.FInSAMLPost = true;
    }
    finally 
    {
      Object[] binderHolder = new Object[1];
      binderHolder[0] = binder;
      SBUtils.freeAndNil(binderHolder);
      binder = (TElSAMLPOSTBinding) binderHolder[0];
    }
  }
    
  /**
   * Splits one credential entry with stringSplitPV and reports through found whether it split.
   * When it does not split, name receives the whole entry so the caller can still send it as a
   * bare key.
   */
  public static final void splitParam(DocumentEndVars vars, String param, String[] name, 
      String[] value,  TSBBoolean found) {
    String[] nameHolder = new String[1];
    ArrayHelper.initString(nameHolder, 0);
    String[] valueHolder = new String[1];
    ArrayHelper.initString(valueHolder, 0);
    boolean splitResult = SBStrUtils.stringSplitPV(param, nameHolder, valueHolder);
    name[0] = nameHolder[0];
    value[0] = valueHolder[0];
    // found is a caller-owned flag, so the result is copied into it rather than assigned.
    TSBBoolean.assign(splitResult).fpcDeepCopy(found);
    if (TSBBoolean.not(found))
    {
      name[0] = param;
    }
  }
    
  @Override
  public void Destroy() 
  {
    Object[] settingsHolder = new Object[1];
    settingsHolder[0] = FSAMLSettings;
    SBUtils.freeAndNil(settingsHolder);
    FSAMLSettings = (TElSAMLClientSettings) settingsHolder[0];
    byte[][] bufHolder = new byte[1][];
    ArrayHelper.initBytes(bufHolder, 0);
    bufHolder[0] = FSAMLBuf;
    SBUtils.releaseArray(bufHolder);
    FSAMLBuf = bufHolder[0];
    super.Destroy();
  }
    
  /**
   * The state is stored before the handler runs, so a handler that reads getSAMLSettings sees the
   * new state. With no handler assigned, only the store happens.
   */
  public final void doSAMLChangeState(short st) 
  {
    FSAMLSettings.setState(st);
    TSBHTTPSAMLStateChanged handler = FOnSAMLStateChanged;
    if (handler.method.method != null)
    {
      handler.invoke(this, st);
    }
  }
    
  /**
   * Each getter returns a new record filled by fpcDeepCopy, so changing the returned record leaves
   * the stored handler as it was.
   */
  public  TSBHTTPSAMLCredentialsChallenge getOnSAMLCredentialsChallenge() {  TSBHTTPSAMLCredentialsChallenge copy = new TSBHTTPSAMLCredentialsChallenge(); FOnSAMLCredentialsChallenge.fpcDeepCopy(copy); return copy; }
  public  TSBSAMLPOSTBindingParseForm getOnSAMLParseForm() {  TSBSAMLPOSTBindingParseForm copy = new TSBSAMLPOSTBindingParseForm(); FOnSAMLParseForm.fpcDeepCopy(copy); return copy; }
  public  TSBHTTPSAMLStateChanged getOnSAMLStateChanged() {  TSBHTTPSAMLStateChanged copy = new TSBHTTPSAMLStateChanged(); FOnSAMLStateChanged.fpcDeepCopy(copy); return copy; }
    
  /**
   * Returns the live settings object, not a copy, so changes made through it act on the state
   * machine directly.
   */
  public  TElSAMLClientSettings getSAMLSettings ()  { return FSAMLSettings; }
    
  @Override
  public void handleDocumentEnd(TElHTTPSClientParams params) 
  {
    // Does nothing unless WebSSO is enabled. In state 1 a POST-binding request found in the buffer
    // is replayed (state 2). In states 2 or 3 after a 200 reply, the buffer chooses between logout
    // completion (state 1), a login form (state 4) or the response step (state 5, then
    // handleIdentSent). State 5 calls handleIdentSent only for ordinal 2 data, and state 7 drops
    // back to 1.
    DocumentEndVars vars = new DocumentEndVars();
    TSBString cmd = new TSBString();
    TSBString url = new TSBString();
    TSBBoolean isDecoded = new TSBBoolean();
    TSBSAMLDataType typ = TSBSAMLDataType.sdtNone;
    vars.Param = params;
    vars.adapter = this;
    if (FSAMLSettings.getWebSSOEnabled()) 
    {
      if (vars.adapter.FSAMLSettings.getState() == 1) 
      {
        // Only ordinal 1 from detect starts the replay. cmd is kept as the protocol name for the
        // LogoutRequest check on a later document.
        if (TElSAMLPOSTBinding.detect(vars.adapter.FSAMLBuf, cmd).fpcOrdinal() == 1)
        {
          vars.adapter.FSAMLSettings.setProto(TSBString.assign(cmd));
      
        
          TElSAMLPOSTBinding binder = new TElSAMLPOSTBinding();
          try
          {
            binder.setMode(TSBSAMLPOSTBindingMode.spmClient);
            binder.setOnParseForm(vars.adapter.FOnSAMLParseForm);
            String tmps = SBUtils.stringOfBytes(vars.adapter.FSAMLBuf);
            binder.loadRequest(tmps);
            String[] responseHolder = new String[1];
            ArrayHelper.initString(responseHolder, 0);
            responseHolder[0] = tmps;
            SBUtils.releaseString(responseHolder);
        
            tmps = binder.saveRequest(null);
        
            byte []payload = SBUtils.bytesOfString(tmps);
            String[] requestHolder = new String[1];
            ArrayHelper.initString(requestHolder, 0);
            requestHolder[0] = tmps;
            SBUtils.releaseString(requestHolder);
        
            // State 2 marks the request as queued; handlePerformExchange turns it into 3 once the
            // POST is sent.
            vars.adapter.doSAMLChangeState((short) 2);
            vars.Param.setDoReconnect(true);
            vars.Param.setIntoDataRedirection(true);
            vars.Param.setRelocationURL(binder.getURL());
            vars.Param.setRequestMethod(2);
        
            vars.Param.setContentLength(-1);
            vars.Param.setContentType("application/x-www-form-urlencoded");
        
            TElMemoryStream dataStr = new TElMemoryStream();
            dataStr.write(payload, 0, payload != null ? payload.length : 0);
            byte[][] payloadHolder = new byte[1][];
            ArrayHelper.initBytes(payloadHolder, 0);
            payloadHolder[0] = payload;
            SBUtils.releaseArray(payloadHolder);
        
            dataStr.setPosition(0);
            vars.Param.getDataStreams().clear();
            vars.Param.getSentStreams().clear();
            vars.Param.getDataStreams().add_2(new TElDataStream(new TElMemoryStream(), true));
            vars.Param.getDataStreams().add_2(new TElDataStream(dataStr, true));
            vars.adapter.FInSAMLPost = true;
          }
          finally 
          {
            Object[] binderHolder = new Object[1];
            binderHolder[0] = binder;
            SBUtils.freeAndNil(binderHolder);
            binder = (TElSAMLPOSTBinding) binderHolder[0];
          }
        }
      }
      else
      {
        // A non-200 reply in state 2 or 3 reaches the final else below and returns without a state
        // change.
        if (vars.Param.getServerStatusCode() == 200 &&
            (vars.adapter.FSAMLSettings.getState() == 2 ||
             vars.adapter.FSAMLSettings.getState() == 3)) 
        {
          // A LogoutRequest needs no further exchange here, so the flow goes back to state 1.
          if (SBStrUtils.stringEquals(vars.adapter.FSAMLSettings.getProto(), "LogoutRequest")) 
          {
            vars.adapter.doSAMLChangeState((short) 1);
            return;
          }


          typ = TElSAMLPOSTBinding.detect(vars.adapter.FSAMLBuf, cmd);
          // Anything other than ordinal 2 is treated as a login page. The application's challenge
          // handler must then supply the target URL and the credential entries.
          if (typ.fpcOrdinal() != 2) 
          {
            vars.adapter.doSAMLChangeState((short) 4);
      
            // The state is already 4 when this throws.
            if (vars.adapter.FOnSAMLCredentialsChallenge.method.method == null)
              throw new EElSAMLError("OnSAMLCredentialsChallenge event handler is required");
      
            TElStringList su = new TElStringList();
            try
            {
              vars.adapter.FOnSAMLCredentialsChallenge.invoke(vars.adapter, vars.Param.getURL(), vars.adapter.FSAMLBuf, 
                url, su);
              // An empty target URL is rejected before any body is built.
              if (SBStrUtils.sbLength(url) == 0)
                throw new EElSAMLError("TargetURL parameter of OnSAMLCredentialsChallenge event handler should be set to IDP URL that accepts login credentials");

              // Build the form body as "name=value&name=value..." from the returned credentials
              byte []data = new byte[0];
              String []name = new String[1];
              String []value = new String[1];
              ArrayHelper.initString(name, 0);
              name[0] = "";
              ArrayHelper.initString(value, 0);
              value[0] = "";
              String pair = "";
              int count = su.getCount();
              // i starts at -1 and is incremented first, so entries 0 through count-1 are visited;
              // a count of 0 gives an empty body.
              int i = -1;
              while (true)
              {
                ++i;
                if (!(count > i))
                  break;
                String param = su.getString(i);
                splitParam(vars, param, name, value, isDecoded);
                // An entry that did not split is sent as its encoded name alone, with no '='.
                if (!TSBBoolean.assign(isDecoded))
                {
                  pair = SBEncoding.urlEncode(name[0]);
                }
                else
                {
                  String[] pairHolder = new String[1];
                  ArrayHelper.initString(pairHolder, 0);
                  pairHolder[0] = pair;
                  String[] parts = new String[3];
                  ArrayHelper.initString(parts, 0);
                  parts[0] = SBEncoding.urlEncode(name[0]);
                  parts[1] = "=";
                  parts[2] = SBEncoding.urlEncode(value[0]);
                  ArrayHelper.concatAll(pairHolder, parts);
                  pair = pairHolder[0];
                }
                byte[] piece;
                // Every entry after the first gets a leading '&'. For example, split entries a/1
                // and b/2 give the bytes of 'a=1&b=2'.
                if (i != 0)
                {
                  String[] separated = new String[1];
                  ArrayHelper.initString(separated, 0);
                  separated[0] = "";
                  ArrayHelper.concatPair(separated, "&", pair);
                  piece = SBUtils.bytesOfString(separated[0]);
                }
                else
                {
                  piece = SBUtils.bytesOfString(pair);
                }
                // Each pass builds a new concatenated array and releases the old array and the
                // piece right after.
                byte []joined = SBUtils.sbConcatArrays(data, piece);
                byte[][] dataHolder = new byte[1][];
                ArrayHelper.initBytes(dataHolder, 0);
                dataHolder[0] = data;
                SBUtils.releaseArray(dataHolder);
                data = joined;
                byte[][] pieceHolder = new byte[1][];
                ArrayHelper.initBytes(pieceHolder, 0);
                pieceHolder[0] = piece;
                SBUtils.releaseArray(pieceHolder);
              }
      

              TElMemoryStream dataStr = new TElMemoryStream();
              dataStr.write(data, 0, data != null ? data.length : 0);
              byte[][] dataHolder = new byte[1][];
              ArrayHelper.initBytes(dataHolder, 0);
              dataHolder[0] = data;
              SBUtils.releaseArray(dataHolder);
      
              vars.Param.setDoReconnect(true);
              vars.Param.setIntoDataRedirection(true);
              // Here the POST target is the URL the handler returned, not a binder URL.
              vars.Param.setRelocationURL(TSBString.assign(url));
              vars.Param.setRequestMethod(2);
      
              vars.Param.setContentLength(-1);
              vars.Param.setContentType("application/x-www-form-urlencoded");
      
              dataStr.setPosition(0);
              vars.Param.getSentStreams().clear();
              vars.Param.getDataStreams().clear();
              vars.Param.getDataStreams().add_2(new TElDataStream(new TElMemoryStream(), true));
              vars.Param.getDataStreams().add_2(new TElDataStream(dataStr, true));
              // Lets handlePerformExchange move state 4 to 5.
              vars.adapter.FInSAMLPost = true;
            }
            finally 
            {
              // The credential list is freed whether or not the handler or the encoding throws.
              Object[] listHolder = new Object[1];
              listHolder[0] = su;
              SBUtils.freeAndNil(listHolder);
              su = (TElStringList) listHolder[0];
            }
            return;
          }
          // Ordinal 2 data means the identity provider's answer has arrived, so state 5 is set and
          // control falls through to handleIdentSent.
          vars.adapter.doSAMLChangeState((short) 5);
        }
        else if (vars.adapter.FSAMLSettings.getState() == 5) 
        {
          // In state 5 the buffer is checked again, and only ordinal 2 data goes on to
          // handleIdentSent.
          if (TElSAMLPOSTBinding.detect(vars.adapter.FSAMLBuf, cmd).fpcOrdinal() != 2)
            return;
        }
        else
        {
          if (vars.adapter.FSAMLSettings.getState() == 7) 
          {
            // State 7 means the response POST was sent, so the next document closes the cycle at
            // state 1.
            vars.adapter.FSAMLSettings.setState((short) 1);
          }
          return;
        }
        handleIdentSent(vars);
      }
    }
  }
    
  @Override
  public void handlePerformExchange(TElHTTPSClientParams params) 
  {
    if (FInSAMLPost) 
    {
      int action;
      FInSAMLPost = false;
      if (FSAMLSettings.getState() == 2) 
      {
        action = 3;
      }
      else if (FSAMLSettings.getState() == 4) 
      {
        action = 5;
      }
      else if (FSAMLSettings.getState() == 6) 
      {
        action = 7;
      }
      else
      {
        return;
      }
      doSAMLChangeState((short)(action));
    }
  }
    
  @Override
  public void handleReadyData(byte []data) 
  {
    if (FSAMLSettings.getWebSSOEnabled()) 
    {
      int lGff = FSAMLBuf != null ? FSAMLBuf.length : 0;
      // The buffer grows to the old length plus the chunk length, and the chunk is copied in at
      // the old end. For example, 10 held bytes and a 4-byte chunk give 14 bytes, with the chunk
      // at offsets 10 to 13. A null chunk adds nothing.
      FSAMLBuf = (byte[])ArrayHelper.resizeArray(FSAMLBuf, new byte[(data != null ? data.length : 0) + lGff], false, true);
      SBUtils.sbMove(data, 0, FSAMLBuf, lGff, data != null ? data.length : 0);
    }
  }
    
  @Override
  public void handleRedirection(TElHTTPSClientParams params) 
  {
    TSBString cmd = new TSBString();
    TSBSAMLDataType typ = TSBSAMLDataType.sdtNone;
    if (FSAMLSettings.getWebSSOEnabled()) 
    {
      params.setAllowRedirection(true);
      if (FSAMLSettings.getState() == 1) 
      {
        typ = TElSAMLRedirectBinding.detect(params.getNewURL(), cmd);
        if (typ.fpcOrdinal() == 1) 
        {
          doSAMLChangeState((short) 2);
        }
        FSAMLSettings.setProto(TSBString.assign(cmd));
      }
    }
  }
    
  @Override
  public void reset() 
  {
    // Drops the collected bytes and starts a new empty buffer, so the next document is parsed
    // without earlier data.
    byte[][] bufHolder = new byte[1][];
    ArrayHelper.initBytes(bufHolder, 0);
    bufHolder[0] = FSAMLBuf;
    SBUtils.releaseArray(bufHolder);
    FSAMLBuf = bufHolder[0];

    FSAMLBuf = SBUtils.emptyArray();
  }
    
  /**
   * The setters copy the given record into the existing field with fpcDeepCopy; a null value
   * throws NullPointerException.
   */
  public  void setOnSAMLCredentialsChallenge(TSBHTTPSAMLCredentialsChallenge value) {  value.fpcDeepCopy(FOnSAMLCredentialsChallenge); }
  public  void setOnSAMLParseForm(TSBSAMLPOSTBindingParseForm value) {  value.fpcDeepCopy(FOnSAMLParseForm); }
  public  void setOnSAMLStateChanged(TSBHTTPSAMLStateChanged value) {  value.fpcDeepCopy(FOnSAMLStateChanged); }
    
  
  public static void fpc_init_typed_consts_helper() {
  }
}
