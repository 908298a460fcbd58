/*
 * Supports SAML bindings with constants and static routines. The constants are binding URNs,
 * binding-type flag values, message strings, an auto-posting HTML form template, and byte-array
 * markers for form tags and SAMLRequest/SAMLResponse text. A static block creates the eight marker
 * holders, and internalInitialize fills them from their strings; internalFinalize later overwrites
 * them. The routines share no state with one another. They stream base64 output, decode
 * parameters, scan for a zero byte, read the Issuer of a SAML request or response, and split a
 * query string on '&'.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.ByteArrayConstCopier;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;

public final class SBXMLSAMLBind
{
  static final byte RESERVED = -32;
  static final byte COMMENT = 16;
  static final byte EXTRA_FIELD = 4;
  static final byte ORIG_NAME = 8;
  static final byte HEAD_CRC = 2;
  static TByteArrayConst SB_FORM_START_L;
  static TByteArrayConst SB_FORM_START_H;
  static TByteArrayConst SB_FORM_END_L;
  static TByteArrayConst SB_FORM_END_H;
  static TByteArrayConst SB_SAML_RESP;
  static TByteArrayConst SB_SAML_REQ;
  static TByteArrayConst SB_SAML_RESP_P;
  static TByteArrayConst SB_SAML_REQ_P;
  /**
   * URN strings identifying each binding; the last four reuse four of the 2.0 suffixes under the
   * 1.1 namespace.
   */
  public static final String samlBindingSOAP = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
  public static final String samlBindingPOST = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
  public static final String samlBindingRedirect = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
  public static final String samlBindingPAOS = "urn:oasis:names:tc:SAML:2.0:bindings:PAOS";
  public static final String samlBindingHTTPArtifact = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact";
  public static final String samlRedirectBindingEncodingDeflate = "urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE";
  public static final String samlBindingSOAP11 = "urn:oasis:names:tc:SAML:1.1:bindings:SOAP";
  public static final String samlBindingPOST11 = "urn:oasis:names:tc:SAML:1.1:bindings:HTTP-POST";
  public static final String samlBindingRedirect11 = "urn:oasis:names:tc:SAML:1.1:bindings:HTTP-Redirect";
  public static final String samlBindingPAOS11 = "urn:oasis:names:tc:SAML:1.1:bindings:PAOS";
  public static final String SCannotInflateCompressedData = "Cannot inflate compressed data.";
  public static final String SCannotParseGZHeader = "Invalid GZIP header.";
  static final String SUnknownSignAlg = "Unknown signing algorithm";
  static final String SNoKeyMaterial = "No key material set for signing procedure";
  static final String SWrongArtifactFormat = "Wrong artifact format";
  static final String SArtifactPartLenExceeded = "Artifact part must be 20 bytes long";
  static final String SRelayStateLenExceeded = "Relay state must not exceed 80 bytes";
  static final String SAssignSignerHandler = "You should assign OnRedirectBinderSign event handler";
  static final String SWrongRedirectSignature = "Wrong redirect signature";
  static final String SWrongRedirectFormat = "Wrong redirect data format";
  static final String SWrongForm = "Wrong HTML form format";
  static final String SOnParseFormHandlerMissing = "OnParseForm event handler missing";
  /**
   * Each binding type is a distinct power of two, so types can be OR-ed into one mask; for example
   * sbtSOAP | sbtPOST is 18.
   */
  public static final short sbtNone = 1;
  public static final short sbtSOAP = 2;
  public static final short sbtPAOS = 4;
  public static final short sbtRedirect = 8;
  public static final short sbtPOST = 16;
  public static final short sbtArtifact = 32;
  /**
   * The onload script borrows submit from a newly created form and calls it on the form with id
   * sbb, so the page posts itself; the Continue button posts the same form by hand. The %URL%,
   * %RelayState%, %SAMLType% and %SAML% placeholders stay as literal text in this class.
   */
  static final String SFormTemplate = "<html><head></head><body onload=\"document.createElement('form').submit.call(document.getElementById('sbb'))\"><form id=\"sbb\" name=\"sbb\" action=\"%URL%\" method=\"post\"><input type=\"hidden\" name=\"RelayState\" value=\"%RelayState%\"/><input type=\"hidden\" name=\"%SAMLType%\" value=\"%SAML%\"/><input type=\"submit\" value=\"Continue\"/></form></body></html>";
  /**
   * Lower- and upper-case spellings of the form tags are kept as separate strings, each turned
   * into its own byte constant.
   */
  static final String SB_FORM_START_L_STR = "<form ";
  static final String SB_FORM_START_H_STR = "<FORM ";
  static final String SB_FORM_END_L_STR = "</form>";
  static final String SB_FORM_END_H_STR = "</FORM>";
  /**
   * These strings have the shape of a quoted attribute value such as name="SAMLResponse"; the _P_
   * strings have the shape of the start of a key=value parameter.
   */
  static final String SB_SAML_RESP_STR = "=\"SAMLResponse\"";
  static final String SB_SAML_REQ_STR = "=\"SAMLRequest\"";
  static final String SB_SAML_RESP_P_STR = "SAMLResponse=";
  static final String SB_SAML_REQ_P_STR = "SAMLRequest=";

  public SBXMLSAMLBind()
  {
  }

  static
  {
    // The holders must exist before internalInitialize runs, because it copies into these objects
    // rather than assigning the fields.
    SB_FORM_START_L = new TByteArrayConst();
    SB_FORM_START_H = new TByteArrayConst();
    SB_FORM_END_L = new TByteArrayConst();
    SB_FORM_END_H = new TByteArrayConst();
    SB_SAML_RESP = new TByteArrayConst();
    SB_SAML_REQ = new TByteArrayConst();
    SB_SAML_RESP_P = new TByteArrayConst();
    SB_SAML_REQ_P = new TByteArrayConst();

    internalInitialize();
  }

  /**
   * The nested calls read inside out: createConst builds bytes from the first string, and each
   * copyAndCreateConst takes the value it receives, the field to fill and the next string. The
   * outermost fpcDeepCopy fills SB_SAML_REQ_P, so each field and its string must stay in matching
   * order, and adding a marker means one more wrapping call at the right depth.
   */
  public static final void internalInitialize()
  {
    // Builds each byte constant from its string and copies it into the matching field.
    ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst(SB_FORM_START_L_STR), SB_FORM_START_L, SB_FORM_START_H_STR), SB_FORM_START_H,
        SB_FORM_END_L_STR), SB_FORM_END_L, SB_FORM_END_H_STR), SB_FORM_END_H, SB_SAML_RESP_STR), SB_SAML_RESP,
        SB_SAML_REQ_STR), SB_SAML_REQ, SB_SAML_RESP_P_STR), SB_SAML_RESP_P, SB_SAML_REQ_P_STR)
        .fpcDeepCopy(SB_SAML_REQ_P);
  }

  /**
   * Encodes all of instream onto outstream using one base64 context for the whole stream, which
   * keeps state between calls; a finalize step emits whatever the context still holds.
   */
  public static final void base64EncodeStream(TElStream instream, TElStream outstream)
  {
    TSBBase64Context Base64Context = new TSBBase64Context();
    byte[] QuantumBuffer = new byte[0];
    byte[] EncodedQuantum = new byte[0];
    SBEncoding.b64InitializeEncoding(Base64Context, 0, TSBEOLMarker.emNone, false);
    // The fixed 102400-byte buffer keeps memory bounded. 102400 is 3 × 34133 + 1, so a full chunk
    // does not end on a whole 3-byte group, which is why one context spans every chunk.
    QuantumBuffer = (byte[])ArrayHelper.setLength(QuantumBuffer, new byte[102400], false, true);
    int ActRead;
    do {
      // The loop ends only when read returns 0; any positive count, including a short read, is
      // encoded and the loop goes on.
      ActRead = instream.read(QuantumBuffer, 0, QuantumBuffer != null ? QuantumBuffer.length : 0);
      if (ActRead > 0)
      {
        int[] dynRef_EncodedQuantumLength = new int[1];
        // The estimate only sizes the buffer; b64Encode writes the real count back into the same
        // one-element array, and just that many bytes are written.
        dynRef_EncodedQuantumLength[0] = SBEncoding.b64EstimateEncodedSize(Base64Context, ActRead);
        EncodedQuantum = (byte[])ArrayHelper.setLength(EncodedQuantum, new byte[dynRef_EncodedQuantumLength[0]], false, true);
        byte[][] dynRef_EncodedQuantum = new byte[1][];
        ArrayHelper.clearByteArrayRef(dynRef_EncodedQuantum, 0);
        dynRef_EncodedQuantum[0] = EncodedQuantum;
        SBEncoding.b64Encode(Base64Context, QuantumBuffer, 0, ActRead, dynRef_EncodedQuantum, 0, dynRef_EncodedQuantumLength);
        // b64Encode may return a different array through the reference slot, so the local is read
        // back from it.
        EncodedQuantum = dynRef_EncodedQuantum[0];
        outstream.write(EncodedQuantum, 0, dynRef_EncodedQuantumLength[0]);
        byte[][] dynRef_ReleasedQuantum = new byte[1][];
        ArrayHelper.clearByteArrayRef(dynRef_ReleasedQuantum, 0);
        dynRef_ReleasedQuantum[0] = EncodedQuantum;
        // Each chunk's output is released after writing, and the next pass sizes a new buffer.
        SBUtils.releaseArray(dynRef_ReleasedQuantum);
        EncodedQuantum = dynRef_ReleasedQuantum[0];
      }
    }
    while (!(ActRead == 0));
    byte[][] dynRef_EncodedQuantum0 = new byte[1][];
    ArrayHelper.clearByteArrayRef(dynRef_EncodedQuantum0, 0);
    dynRef_EncodedQuantum0[0] = new byte[0];
    int[] dynRefArr_EncodedQuantumLength = new int[1];
    int[] dynRef_EncodedQuantumLength0 = new int[1];
    dynRef_EncodedQuantumLength0[0] = 0;
    // First call only reports the size of the remaining output.
    SBEncoding.b64FinalizeEncoding(Base64Context, dynRef_EncodedQuantum0, 0, dynRef_EncodedQuantumLength0);
    EncodedQuantum = dynRef_EncodedQuantum0[0];
    dynRefArr_EncodedQuantumLength[0] = dynRef_EncodedQuantumLength0[0];
    // The second finalize call fills a buffer of the reported size and sets the final count.
    EncodedQuantum = (byte[])ArrayHelper.setLength(EncodedQuantum, new byte[dynRefArr_EncodedQuantumLength[0]], false, true);
    byte[][] dynRef_EncodedQuantum2 = new byte[1][];
    ArrayHelper.clearByteArrayRef(dynRef_EncodedQuantum2, 0);
    dynRef_EncodedQuantum2[0] = EncodedQuantum;
    SBEncoding.b64FinalizeEncoding(Base64Context, dynRef_EncodedQuantum2, 0, dynRefArr_EncodedQuantumLength);
    EncodedQuantum = dynRef_EncodedQuantum2[0];
    // The write is skipped when finalization reports zero bytes.
    if (dynRefArr_EncodedQuantumLength[0] > 0)
    {
      outstream.write(EncodedQuantum, 0, dynRefArr_EncodedQuantumLength[0]);
    }
    byte[][] dynRef_EncodedQuantum3 = new byte[1][];
    ArrayHelper.clearByteArrayRef(dynRef_EncodedQuantum3, 0);
    dynRef_EncodedQuantum3[0] = EncodedQuantum;
    // Only the last buffer is released; neither stream is flushed or closed here, so the caller
    // keeps ownership of both.
    SBUtils.releaseArray(dynRef_EncodedQuantum3);
  }

  /**
   * URL-decodes first, and falls back to XML entity decoding of the original only when URL
   * decoding changed nothing. So 'a%20&amp;' becomes 'a &amp;' with its entity kept, while
   * 'a&amp;b' is untouched by URL decoding and becomes 'a&b'.
   */
  public static final String decodeParam(String Value)
  {
    String result = SBEncoding.urlDecode(Value, false);
    if (SBStrUtils.stringEquals(Value, result))
    {
      result = SBXMLUtils.decodeXMLEntities(Value);
    }
    return result;
  }

  /**
   * Returns the index of the first 0 byte at or after firstInd, or input.length when there is
   * none. For {5,0,7}, firstInd 0 gives 1 and firstInd 2 gives 3. A null input or a firstInd at or
   * past the end returns firstInd unchanged, and firstInd must not be negative.
   */
  public static final int findZero(byte[] input, int firstInd)
  {
    int result;
    result = firstInd;
    while ((input != null ? input.length : 0) > result)
    {
      if ((input[result]) == 0)
      {
        break;
      }
      ++result;
    }
    return result;
  }

  /**
   * Parses value as UTF-8 XML and returns the Issuer of a SAML request, or else of a SAML
   * response. It returns an empty string when neither type is recognised or the message has no
   * Issuer.
   */
  public static final String getRequestIssuer(String value)
  {
    String result = "";
    TElXMLDOMDocument Document = new TElXMLDOMDocument();
    try
    {
      TElMemoryStream MS = new TElMemoryStream();
      try
      {
        byte[] Content = SBStrUtils.strToUTF8(value);
        MS.write(Content, 0, Content != null ? Content.length : 0);
        // Rewinds to 0 after the write so that loading starts at the first written byte instead of
        // at the end.
        MS.setPosition(0L);
        byte[][] dynRef_Content = new byte[1][];
        ArrayHelper.clearByteArrayRef(dynRef_Content, 0);
        dynRef_Content[0] = Content;
        SBUtils.releaseArray(dynRef_Content);
        // Any exception raised while loading propagates after the finally blocks free the stream
        // and the document.
        Document.loadFromStream(MS);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{MS});
      }

      TElSAMLStatusResponseType resp = null;
      // The request type is tried first; the response type is tried only when this returns null.
      TElSAMLRequestAbstractType req = TElSAMLRequestAbstractType.getInstance(Document);
      try
      {
        if (req == null)
        {
          resp = TElSAMLResponseElement.getInstance(Document);
          if (resp != null)
          {
            try
            {
              resp.loadFromXML(Document.getDocumentElement());
              if (resp.getIssuer() != null)
              {
                result = resp.getIssuer().getValue();
              }
            }
            finally
            {
              // The response is freed in its own finally, inside the block that frees req.
              SBUtils.freeAndNil(new Object[]{resp});
            }

          }
        }
        else
        {
          req.loadFromXML(Document.getDocumentElement());
          if (req.getIssuer() != null)
          {
            result = req.getIssuer().getValue();
          }
        }
      }
      finally
      {
        // Runs on both branches; on the response branch req is still null here.
        SBUtils.freeAndNil(new Object[]{req});
      }

    }
    finally
    {
      // The document is freed last, after every object that was loaded from its root element.
      SBUtils.freeAndNil(new Object[]{Document});
    }


    return result;
  }

  private static final void finalizeImplicit()
  {
  }

  /**
   * Overwrites each of the eight markers with a value built from null. The holder objects stay in
   * place, so the fields remain non-null.
   */
  public static final void internalFinalize()
  {
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_FORM_START_L);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_FORM_START_H);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_FORM_END_L);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_FORM_END_H);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_SAML_RESP);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_SAML_REQ);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_SAML_RESP_P);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_SAML_REQ_P);
  }

  public static final void parseHTTPParameters(String RequestString, TElStringList Params)
  {
    String tok = "";
    TElDumper trDmpr = SBDumper.Dumper;
    String dmprFVal = "";
    // Tracing runs only when a global Dumper is set and its level ordinal is not 0, and it logs
    // the raw input before any '?' is removed.
    if (trDmpr != null && (trDmpr.getLevel().fpcOrdinal() != 0))
    {
      TElDumper trDmpr0 = SBDumper.Dumper;
      TSBDumperDetailLevel trDmpr1 = TSBDumperDetailLevel.ddlDebug;
      String[] dmprFVal2 = new String[1];
      ArrayHelper.clearStringRef(dmprFVal2, 0);
      dmprFVal2[0] = dmprFVal;
      ArrayHelper.concatInto("S: ", RequestString, dmprFVal2);
      trDmpr0.writeString(trDmpr1, "", "SAMLCommon", "SBXMLSAMLBind", "", "ParseHTTPParameters", dmprFVal2[0]);
    }
    // A leading '?' (char code 63) is cut off by taking the substring from position 2.
    if (RequestString != null && RequestString.length() > 0 && RequestString.charAt(0) == 63)
    {
      RequestString = SBStrUtils.stringSubstring(RequestString, 2);
    }
    TElStringTokenizer Tokenizer = new TElStringTokenizer();
    try
    {
      // Splits on '&' only; each token keeps its name=value form and any escapes, and no decoding
      // happens here. For example "a=1&b=2" adds "a=1" and then "b=2".
      Tokenizer.setDelimiters("&");
      Tokenizer.setSourceString(RequestString);
      String[] dynRef_Tok = new String[1];
      ArrayHelper.clearStringRef(dynRef_Tok, 0);
      dynRef_Tok[0] = tok;
      while (Tokenizer.getNext(dynRef_Tok))
      {
        tok = dynRef_Tok[0];
        // Params is appended to and never cleared, so any earlier entries stay ahead of the new
        // ones.
        Params.add(tok);
        ArrayHelper.clearStringRef(dynRef_Tok, 0);
        dynRef_Tok[0] = tok;
      }
    }
    finally
    {
      // The tokenizer is freed even if adding to Params throws.
      SBUtils.freeAndNil(new Object[]{Tokenizer});
    }

  }

}
