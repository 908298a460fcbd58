/*
 * Carries SAML messages over HTTP POST in both directions. load reads either an HTML form or a
 * URL-encoded parameter string, depending on FMode. It pulls out the target URL, the message named
 * by qs (SAMLRequest or SAMLResponse) and RelayState, decodes the message and passes it through
 * doXMLReceived, and a handler set through setOnParseForm replaces the built-in form parser. save
 * either fills the form template with the base64 canonical XML of a document or builds a parameter
 * string from the stored body. load overwrites FURL, FBody and FRelayState, and save reads them,
 * so a save after a load reuses the loaded values unless the setters change them.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLPOSTBinding extends TElSAMLBinding {

  /**
   * Form-parsing handler; while its inner method is null, load uses its own scanner instead of
   * calling it.
   */
  TSBSAMLPOSTBindingParseForm FOnParseForm = new TSBSAMLPOSTBindingParseForm();
  /**
   * Form action taken from the parsed form on load, and the value placed into %URL% on save.
   */
  String  FURL;
  String  FRelayState;
  String  FFormTemplate;
  /**
   * Message text as found in the form (still URL- and base64-encoded on the built-in path), or
   * whatever the parse handler or setBody supplied.
   */
  String  FBody;
  TSBSAMLPOSTBindingMode FMode;

  /**
   * Returns the decoded XML message as a string, after doXMLReceived has seen it; throws
   * EElSAMLError when the expected pieces are missing.
   */
  public final String load(String message, String qs, boolean isReq) {
    String result;
    TSBString xml = new TSBString();
    TSBString url = new TSBString();
    TSBString body = new TSBString();
    TSBString relaystate = new TSBString();

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", 
                                       "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Load", "Input: " + message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", 
                                       "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Load", "QS: " + qs);
    }

    // mode 1: the message holds HTTP POST parameters instead of an HTML form
    if (FMode.fpcOrdinal() == 1) {
      FURL = SBStrUtils.EmptyString;
      TElStringList list = new TElStringList();
      try {
        SBXMLSAMLBind.parseHTTPParameters(message, list);
        // Picks the parameter whose name is qs, for example the value after SAMLResponse= in a
        // POST body.
        String bodystr = list.value(qs);
        if (SBStrUtils.stringIsEmpty(bodystr))
          throw new EElSAMLError("Wrong redirect data format");
        // Decoding order matters: URL decoding first, then base64, so escaped characters such as
        // %2B are restored before base64 reads them.
        TSBString.assign(SBEncoding.base64DecodeString(SBEncoding.urlDecode(bodystr, false))).fpcDeepCopy(xml);
        String[] bodyRef = {bodystr};
        SBUtils.releaseString(bodyRef);
        // RelayState is optional here; the result is whatever urlDecode returns for the list's
        // value when the parameter is absent.
        FRelayState = SBEncoding.urlDecode(list.value("RelayState"), false);
      } finally {
        Object[] listRef = {list};
        SBUtils.freeAndNil(listRef);
      } // finally      
    } else {
      // Parse data onparse or internal parser
      if (FOnParseForm.method.method == null) {
        // Only all-lowercase or all-uppercase tags are found; positions are 1-based, so a result
        // below 1 means not found.
        int ptr_start = SBStrUtils.stringIndexOf(message,"<form ");
        if (ptr_start < 1)
          ptr_start = SBStrUtils.stringIndexOf(message,"<FORM ");

        if (ptr_start < 1)
          throw new EElSAMLError("Wrong HTML form format");

        int ptr_end = SBStrUtils.stringIndexOf(message, "</form>");
        if (ptr_end < 1) 
          ptr_end = SBStrUtils.stringIndexOf(message,"</FORM>");

        if (ptr_end < 1)
          throw new EElSAMLError("Wrong HTML form format");

        // A closing tag before the opening one is treated as malformed rather than scanned
        // backwards.
        if (ptr_start >= ptr_end)
          throw new EElSAMLError("Wrong HTML form format");

        // Cuts from the opening tag up to just before the closing tag, so later searches run only
        // inside the form.
        message = SBStrUtils.stringSubstring(message, ptr_start, ptr_end - ptr_start);

        ptr_start = SBStrUtils.stringIndexOf(message, "action=" + (char)34);  
        if (ptr_start < 1)
          ptr_start = SBStrUtils.stringIndexOf(message,"ACTION=" + (char)34);  

        if (ptr_start < 1)         
          throw new EElSAMLError("Wrong HTML form format");

        // Skips the 8 characters of action=" so ptr_start sits on the first character of the URL.
        ptr_start += 8;
        String temp = SBStrUtils.EmptyString;
        // charAt uses ptr_start - 1 because positions are 1-based; copying stops at the closing
        // quote.
        while ((message.charAt(ptr_start - 1) != (char)34) && (ptr_end > ptr_start)) {
          temp += message.charAt(ptr_start - 1);
          ptr_start++;
        }  
        FURL = SBXMLSAMLBind.decodeParam(temp);
        // A form without a message input must not yield the body of an earlier load.
        FBody = SBStrUtils.EmptyString;
        int ptr_input;
        // Walks every input tag after the action attribute; each pass resumes after the previous
        // tag's '>'.
        do {
          ptr_input = SBStrUtils.stringIndexOf(message, "<input ", ptr_start);
          if (ptr_input < 1)  
            ptr_input = SBStrUtils.stringIndexOf(message, "<INPUT ", ptr_start);
          if (ptr_input < 1)
            break;

          // Searches for '>' past the 7 characters of "<input " to find where this tag ends.
          ptr_start = SBStrUtils.stringIndexOf(message, '>', ptr_input + 7);

          if (ptr_start < 1)
            throw new EElSAMLError("Wrong HTML form format");
          String tag = SBStrUtils.stringSubstring(message, ptr_input, ptr_start - ptr_input);

          boolean samlmsg = false;
          // A tag counts when qs appears after its first character, which always holds once it is
          // present, since the tag starts with "<input". Inputs naming neither qs nor RelayState
          // are skipped, and continue still re-tests the loop condition, which is true here.
          if (SBStrUtils.stringIndexOf(tag, qs) > 1) 
            samlmsg = true;  
          else
            if (SBStrUtils.stringIndexOf(tag, "RelayState") > 1) 
              samlmsg = false;
            else
              continue;

          // The value must be double-quoted; a matching input without value=" makes the whole form
          // invalid.
          int ptr_value = SBStrUtils.stringIndexOf(tag, "value=" +(char)34);
          if (ptr_value < 1)
            ptr_value = SBStrUtils.stringIndexOf(tag, "VALUE=" +(char)34);

          if (ptr_value < 1)         
            throw new EElSAMLError("Wrong HTML form format");

          // Skips the 7 characters of value=" to land on the first value character.
          ptr_value += 7;
          temp = SBStrUtils.EmptyString;
          // Copies up to the closing quote or the end of the tag, whichever comes first.
          while ((tag.charAt(ptr_value - 1) != (char)34) && (tag.length() > ptr_value)) {
            temp += tag.charAt(ptr_value - 1);
            ptr_value++;
          }  
          // If several inputs match, the last one wins for each field.
          if (!samlmsg)
            FRelayState = temp;
          else  
            FBody = temp;

          if (!samlmsg && (FRelayState != null) && (FRelayState.length() > 0))
            FRelayState = SBXMLSAMLBind.decodeParam(FRelayState);  
            
          String[] tagRef = {tag};
          SBUtils.releaseString(tagRef);
        } while (ptr_input >= 1);
        // A form with only RelayState or no matching input has no message to decode.
        if (SBStrUtils.stringIsEmpty(FBody))
          throw new EElSAMLError("Wrong HTML form format");
        // Loading to an XML document  
        TSBString.assign(SBEncoding.base64DecodeString(SBEncoding.urlDecode(FBody, false))).fpcDeepCopy(xml);
        String[] formRef = {message};
        SBUtils.releaseString(formRef);
      } else {
        // The handler receives the current URL, body and RelayState as in/out strings and may
        // overwrite any of them.
        TSBString.assign(FURL).fpcDeepCopy(url);
        TSBString.assign(FBody).fpcDeepCopy(body);
        TSBString.assign(FRelayState).fpcDeepCopy(relaystate);
        FOnParseForm.invoke(this, message, qs, url, body, relaystate);
        FURL = TSBString.assign(url);
        FBody = TSBString.assign(body);
        FRelayState = TSBString.assign(relaystate);
        // Both a URL and a body are required from the handler; RelayState may stay empty.
        if ((FURL == null) || (FURL.length() == 0) || (FBody == null) || (FBody.length() == 0))
          throw new EElSAMLError("Wrong HTML form format");
        // Loading to an XML document  
        TSBString.assign(FBody).fpcDeepCopy(xml);
      }
    }  

    doXMLReceived(isReq, xml);
    // The result is read from xml after doXMLReceived runs, so the returned text is whatever that
    // call leaves in xml.
    result = TSBString.assign(xml);        
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", 
                                       "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Load", "Result: " + result);
    return result;
  }

  /**
   * Takes effect on the next save; a later load overwrites it.
   */
  public final void setRelayState(String value){ FRelayState = value;}

  /**
   * Escapes every character that could end or break a double-quoted HTML attribute, so URL and
   * RelayState stay inside their value. For example, a"b&c becomes a&quot;b&amp;c. Null is
   * returned unchanged.
   */
  private static String encodeAttributeValue(String value) {
    if (value == null)
      return value;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Builds the outgoing POST payload for doc, with qs naming the message parameter.
   */
  public final String save(TElXMLDOMDocument doc, String qs, boolean isReq) {
    String result;
    TSBString xml = new TSBString();
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", 
                                       "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Save", "Doc: " + doc.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", 
                                       "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Save", "QS: " + qs);
    }
    // mode 1 produces an auto-submitting HTML form, other modes a URL-encoded POST body
    if (FMode.fpcOrdinal() != 1) {
      // Produces qs=<URL-encoded body>, appending &RelayState=<URL-encoded value> only when
      // RelayState is non-empty; this branch encodes the stored FBody.
      result = "" + qs + "=" + SBEncoding.urlEncode(FBody);
      if ((FRelayState != null) && (FRelayState.length() > 0))
        result = result + "&RelayState=" + SBEncoding.urlEncode(FRelayState);  
    } else {
      TElMemoryStream xmlStream = new TElMemoryStream();
      try {
        // The root element is serialized in canonical form, then doXMLPrepared receives it
        // together with the root's local name before encoding.
        TSBString.assign(doc.getDocumentElement().getOuterXMLCanonical((short)1)).fpcDeepCopy(xml);
        doXMLPrepared(isReq, doc.getDocumentElement().getLocalName(), xml);
        // Converts the XML to UTF-8 bytes so base64 encodes the exact byte form.
        byte[] arr = SBStrUtils.strToUTF8(TSBString.assign(xml));
        SBUtils.releaseString(xml);
        xmlStream.write(arr, 0, arr != null ? arr.length : 0);
        byte[][] arrRef = {arr};
        SBUtils.releaseArray(arrRef);
        // Rewinds the stream so base64EncodeStream reads it from the start; strm is rewound the
        // same way before being turned into text.
        xmlStream.setPosition(0);
        TElStream strm = new TElMemoryStream();
        try {
          SBXMLSAMLBind.base64EncodeStream(xmlStream, strm);
          strm.setPosition(0);
          String temp = SBXMLSAMLCore.streamToStr(strm);
          // Each placeholder is replaced in the template; a custom template must keep %URL%,
          // %RelayState%, %SAMLType% and %SAML% for the values to appear.
          result = FFormTemplate;
          result = SBStrUtils.stringReplace(result, "%URL%", encodeAttributeValue(FURL));
          result = SBStrUtils.stringReplace(result, "%RelayState%", encodeAttributeValue(FRelayState));
          result = SBStrUtils.stringReplace(result, "%SAMLType%", qs);
          result = SBStrUtils.stringReplace(result, "%SAML%", temp); 
          String[] tempRef = {temp};
          SBUtils.releaseString(tempRef);
        } finally {
          Object[] strmRef = {strm};
          SBUtils.freeAndNil(strmRef);
        } // finally        
      } finally {
        Object[] xmlStreamRef = {xmlStream};
        SBUtils.freeAndNil(xmlStreamRef);
      } // finally      
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", 
                                       "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Save", "Result: " + result);
    return result;
  }

  /**
   * Starts with empty URL, RelayState and body, client mode, and a default auto-submitting form
   * template.
   */
  public TElSAMLPOSTBinding () {
    super();    
    FURL = SBStrUtils.EmptyString;
    FRelayState = SBStrUtils.EmptyString;
    // The onload script submits the form with id sbb as soon as the page loads; the Continue
    // button lets the user submit it by hand.
    FFormTemplate = "<html><head></head><body onload=" + (char)34 + 
                    "document.createElement('form').submit.call(document.getElementById('sbb'))" +(char)34+
                    "><form id=" +(char)34 + "sbb" +(char)34+
                    " name=" +(char)34 + "sbb" +(char)34+
                    " action=" +(char)34 + "%URL%" +(char)34+
                    " method=" +(char)34 + "post" +(char)34+
                    "><input type=" +(char)34+ "hidden" +(char)34+
                    " name=" +(char)34 + "RelayState" +(char)34+
                    " value=" +(char)34 + "%RelayState%" +(char)34+
                    "/><input type=" +(char)34+ "hidden" +(char)34+
                    " name=" +(char)34 + "%SAMLType%" +(char)34+
                    " value=" +(char)34 + "%SAML%" +(char)34+
                    "/><input type=" +(char)34+ "submit" +(char)34+
                    " value=" + (char)34 +  "Continue" + (char)34+
                    "/></form></body></html>";
    FBody = SBStrUtils.EmptyString;
    FMode = TSBSAMLPOSTBindingMode.spmClient;
  }

  @Override
  public void Destroy() {
    // Each string is released through a one-element array and the slot is written back, so every
    // field holds whatever releaseString leaves.
    String[] urlRef = {FURL};
    SBUtils.releaseString(urlRef);
    FURL = urlRef[0];
    String[] relayStateRef = {FRelayState};
    SBUtils.releaseString(relayStateRef);
    FRelayState = relayStateRef[0];
    String[] formTemplateRef = {FFormTemplate};
    SBUtils.releaseString(formTemplateRef);
    FFormTemplate = formTemplateRef[0];
    String[] bodyRef = {FBody};
    SBUtils.releaseString(bodyRef);
    FBody = bodyRef[0];
  }

  public String getBody() { return FBody; }
  public void setBody(String value){ FBody = value; }
  public String getFormTemplate() {return FFormTemplate;}
  public void setFormTemplate(String value) {FFormTemplate = value;}  
  public TSBSAMLPOSTBindingMode getMode() {return FMode;} 
  public void setMode(TSBSAMLPOSTBindingMode value) {FMode = value;}
  /**
    Returns the name of this binding
  */
  @Override
  public String getName() { return "POST"; }
  /* Event */
  public TSBSAMLPOSTBindingParseForm getOnParseForm() {
    TSBSAMLPOSTBindingParseForm result = new TSBSAMLPOSTBindingParseForm();
    FOnParseForm.fpcDeepCopy(result);
    return result;
  }
  /**
   * Copies value into the held handler instead of keeping the reference; a null value throws
   * NullPointerException.
   */
  public void setOnParseForm(TSBSAMLPOSTBindingParseForm value) { value.fpcDeepCopy(FOnParseForm); }
  public String getRelayState() { return FRelayState; }
  public String getURL() { return FURL; }
  public void setURL(String value) { FURL = value; }

  @Override
  public String loadRequest(String message) {
    return load(message, "SAMLRequest", true);  
  }

  @Override
  public String loadResponse(String message) {
    return load(message, "SAMLResponse", false);  
  }

  @Override
  public String saveRequest(TElXMLDOMDocument doc) {
    return save(doc, "SAMLRequest", true);
  }

  @Override
  public String saveResponse(TElXMLDOMDocument doc) {
    return save(doc, "SAMLResponse", false);
  }

  /**
   * Classifies raw bytes as a request, a response or none, and for a form also writes the root
   * element's local name into type.
   */
  public static TSBSAMLDataType detect(byte[] arr, TSBString type) {
   TSBSAMLDataType result = TSBSAMLDataType.sdtNone;
   // type is reset first, so it stays in its initialized state unless a form message parses.
   type.fpcInitializeRec();
   int ptr_start = SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_FORM_START_L), arr, 0);
   if (ptr_start < 0)   
     ptr_start = SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_FORM_START_H), arr, 0);
   // Without a form, the bytes are checked for parameter-style markers; the response marker is
   // tested first, and no root name is produced in this case.
   if (ptr_start < 0)   
     if (SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_SAML_RESP_P), arr, 0) < 0) {
       if (SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_SAML_REQ_P), arr, 0) >= 0)
         result = TSBSAMLDataType.sdtRequest;
     } else
       result = TSBSAMLDataType.sdtResponse;
   else {  
     int ptr_end = SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_FORM_END_L), arr, 0);
     if (ptr_end < 0)  
       ptr_end = SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_FORM_END_H), arr, 0);
     if ((ptr_end >= 0) && (ptr_start < ptr_end)){
       byte[] form = SBStrUtils.sbCopy(arr, ptr_start, ptr_end - ptr_start);
       // Inside the form a match at position 0 does not count, since the form starts with its own
       // tag; the response marker wins over the request marker.
       if (SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_SAML_RESP), form, 0) <= 0) {
         if (SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_SAML_REQ), form, 0) > 0)
           result = TSBSAMLDataType.sdtRequest;
       } else
         result = TSBSAMLDataType.sdtResponse;  
       byte[][] formRef = {form};
       SBUtils.releaseArray(formRef);

       // Only a detected kind is parsed further; the ordinal chooses loadRequest or loadResponse
       // on a fresh binding in its default mode.
       if (result.fpcOrdinal() != 0) {
         TElSAMLPOSTBinding bind = new TElSAMLPOSTBinding();
         try {
           String s = SBUtils.stringOfBytes(arr);

           if (result.fpcOrdinal() != 1) {
             // An EElSAMLError from loading is not caught here; it propagates after bind is freed.
             bind.loadResponse(s);
           } else {
             bind.loadRequest(s);
           }

           String[] sRef = {s};
           SBUtils.releaseString(sRef);

           TElXMLDOMElement elem = null;
           TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
           try {
             try {
               TElMemoryStream xmlStream1 = new TElMemoryStream();
               try {
                 // getBody still holds the base64 text from the form, so it is decoded again to
                 // parse the XML.
                 byte[] tmpArr = SBEncoding.base64DecodeArray(bind.getBody());
                 xmlStream1.write(tmpArr, 0, tmpArr != null ? tmpArr.length : 0);
                 byte[][] tmpArrRef = {tmpArr};
                 SBUtils.releaseArray(tmpArrRef);
                 xmlStream1.setPosition(0);
                 xmlDoc.loadFromStream(xmlStream1);
                 elem = xmlDoc.getDocumentElement();
               } finally {
                 Object[] streamRef = {xmlStream1};
                 SBUtils.freeAndNil(streamRef);
               } // finally  
             } catch (Exception e) {
               if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                 SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon",
                                                                   "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Detect", e);
             }
             // Falls back to string decoding and element parsing when loading the stream failed or
             // yielded no root element.
             if (elem == null) {
              try {
                s = SBEncoding.base64DecodeString(bind.getBody());
                elem = (TElXMLDOMElement)SBXMLUtils.parseElementFromXMLString(s, xmlDoc);
                String[] decodedRef = {s};
                SBUtils.releaseString(decodedRef);
              } catch (Exception e) {
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                  SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon",
                                                                   "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Detect", e);
              }
             }
             // If both parsing attempts fail, the detected kind is still returned but type keeps
             // its reset value.
             if (elem != null)
               TSBString.assign(elem.getLocalName()).fpcDeepCopy(type);
           } finally {
              Object[] xmlDocRef = {xmlDoc};
              SBUtils.freeAndNil(xmlDocRef);
           } // finally        
         } finally {
           Object[] bindRef = {bind};
           SBUtils.freeAndNil(bindRef);
         } // finally      
       }
     }  
   }
   return result;
  }

  static {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {
  }

}
