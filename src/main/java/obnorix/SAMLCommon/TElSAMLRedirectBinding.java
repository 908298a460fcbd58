/*
 * Implements the SAML HTTP-Redirect binding in both directions. Outgoing requests and responses
 * lose their enveloped XML signatures, are canonicalised, deflated, Base64- and URL-encoded into a
 * query parameter, and may then be signed over the query string. Incoming redirect URLs take the
 * reverse path in load, where the signature is checked either by a user event or by verify.
 * Signing and verification both resolve FSignatureAlg through getSignatureAlgorithm and use the
 * shared FKeyMaterial. Loading overwrites the URL, relay state and signature algorithm fields, so
 * an instance carries the last loaded message's values into its next save.
 */
package obnorix.SAMLCommon;

import java.util.Arrays;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBString;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLRedirectBinding extends TElSAMLBinding
{
    /**
     * Key used by both sign and verify; this class only stores the reference and never creates or
     * frees it.
     */
    TElPublicKeyMaterial FKeyMaterial;
    /**
     * Optional signing callback; when assigned, save calls it instead of sign.
     */
    TSBSAMLRedirectBinderSign FOnRedirectBinderSign =  new TSBSAMLRedirectBinderSign();
    /**
     * Optional verification callback; when assigned, load uses its answer instead of verify.
     */
    TSBSAMLRedirectBinderVerify FOnRedirectBinderVerify =  new TSBSAMLRedirectBinderVerify();
    /**
     * Target placed before the '?' by save and saveArtifact, and replaced by the text before the
     * '?' whenever a message is loaded.
     */
    String FURL;
    /**
     * Only stored and returned; load and save always deflate regardless of this value.
     */
    String FEncoding;
    /**
     * Sent URL-encoded by save and saveArtifact, and set from the decoded RelayState parameter
     * when a loaded message has one.
     */
    String FRelayState;
    /**
     * Signature algorithm URI; load replaces it with the decoded SigAlg parameter, and that value
     * then decides whether a signature is checked.
     */
    String FSignatureAlg;
    /**
     * When true, save signs even if the document carried no enveloped signature.
     */
    boolean FForceSign;
    /**
     * When false, verify accepts any signature without using the key.
     */
    boolean FVerifySignatures;
    
    /**
     * Defaults are the deflate encoding URI, DSA-SHA1 as signature algorithm, verification on, and
     * signing only when the saved document was already signed.
     */
    public TElSAMLRedirectBinding(){
        FURL = SBStrUtils.EmptyString;
        FEncoding = "urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE";
        FRelayState = SBStrUtils.EmptyString;
        FSignatureAlg = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
        FForceSign = false;
        FVerifySignatures = true;
    }
    
    /**
     * Classifies a redirect message by trying, in order, a deflated SAMLRequest, a deflated
     * SAMLResponse and a SAMLart artifact, and returns the kind of the first that loads, or
     * sdtNone if all three throw. For a request or response it also writes the local name of the
     * decoded root element into ID; for an artifact ID stays empty.
     */
    public static TSBSAMLDataType detect(final String Message, TSBString ID){
        final String S = "";
        String XML = S;
        TSBSAMLDataType TempArm12 = TSBSAMLDataType.sdtNone;
        TSBSAMLDataType result = TempArm12;
        // ID is cleared first, so a failed or artifact detection never leaves an earlier value in
        // it.
        TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(ID);
        // A private instance is used, so the URL, relay state and algorithm that load overwrites
        // never touch a caller's binding.
        TElSAMLRedirectBinding Binding = new obnorix.SAMLCommon.TElSAMLRedirectBinding();
        try 
        {
            try 
            {
                // No key is set on this instance, so with checks on, verify would throw for any
                // signed message and that message would be misclassified.
                Binding.setVerifySignatures(false);
                try 
                {
                    // Any failure here, including a missing parameter, is logged at debug level
                    // and treated as "not this kind", so the next attempt runs.
                    XML = Binding.load(Message, "SAMLRequest", true);
                    result = TSBSAMLDataType.sdtRequest;
                } 
                catch(final Exception E) 
                {
                    if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Detect", E);
                }
                // Reached with sdtNone only when the request attempt threw, because a successful
                // load has already set the result.
                if (result.fpcOrdinal() == TSBSAMLDataType.sdtNone.fpcOrdinal())
                    try 
                    {
                        XML = Binding.load(Message, "SAMLResponse", true);
                        result = TSBSAMLDataType.sdtResponse;
                    } 
                    catch(final Exception E) 
                    {
                        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Detect", E);
                    }
                if (result.fpcOrdinal() == TSBSAMLDataType.sdtNone.fpcOrdinal())
                    try 
                    {
                        {
                            // The artifact bytes only prove that the message parses, so they are
                            // released at once.
                            byte[] ar = Binding.loadArtifact(Message);
                            SBUtils.releaseArray(new byte[][]{ar});
                        }
                        result = TSBSAMLDataType.sdtArtifact;
                    } 
                    catch(final Exception E) 
                    {
                        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Detect", E);
                    }
                // Only XML payloads are inspected; an artifact, or a load that returned an empty
                // string, yields the kind with no ID.
                if (((XML == null ? 0 : XML.length())) > 0 && (result.fpcOrdinal() == TSBSAMLDataType.sdtRequest.fpcOrdinal() || result.fpcOrdinal() == TSBSAMLDataType.sdtResponse.fpcOrdinal()))
                {
                    TElXMLDOMDocument Document = new obnorix.XML.TElXMLDOMDocument();
                    try 
                    {
                        TElXMLDOMElement Element;
                        try 
                        {
                            Element = SBXMLUtils.parseElementFromXMLString(XML, Document);
                        } 
                        catch(final Exception E) 
                        {
                            // When the string parser rejects the XML, the same text goes through
                            // the document's stream loader; an exception from this second attempt
                            // is not caught and leaves detect.
                            if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Detect", E);
                            TElMemoryStream MS = new obnorix.Base.TElMemoryStream();
                            try 
                            {
                                {
                                    byte[] ar = SBUtils.bytesOfString(XML);
                                    try 
                                    {
                                        MS.write(ar, 0, (ar == null ? 0 : ar.length));
                                        // The stream is rewound to position 0 so loadFromStream
                                        // reads the bytes just written from their start.
                                        MS.setPosition(0L);
                                    } 
                                    finally 
                                    {
                                        SBUtils.releaseArray(new byte[][]{ar});
                                    }
                                }
                                Document.loadFromStream(MS);
                                Element = Document.getDocumentElement();
                            } 
                            finally 
                            {
                                SBUtils.freeAndNil(new Object[]{MS});
                            }
                        }
                        // Element can be null when the fallback loader produced no root; ID then
                        // stays empty.
                        if (Element!= null)
                            TSBString.assign(Element.getLocalName()).fpcDeepCopy(ID);
                    } 
                    finally 
                    {
                        SBUtils.freeAndNil(new Object[]{Document});
                    }
                }
            } 
            finally 
            {
                // The nested finally blocks free the document, then the binding, then release the
                // XML text, even when the fallback parse throws.
                SBUtils.freeAndNil(new Object[]{Binding});
            }
        } 
        finally 
        {
            SBUtils.releaseString(new String[]{XML});
        }
        return result;
    }

    /**
     * Releases the four string fields through SBUtils.releaseString and stores back whatever it
     * leaves in each array slot; FKeyMaterial and the event holders are not touched.
     */
    @Override
    public void Destroy(){
        {
            String[] ar = new String[]{FURL};
            SBUtils.releaseString(ar);
            FURL = ar[0];
        }
        {
            String[] ar = new String[]{FEncoding};
            SBUtils.releaseString(ar);
            FEncoding = ar[0];
        }
        {
            String[] ar = new String[]{FRelayState};
            SBUtils.releaseString(ar);
            FRelayState = ar[0];
        }
        {
            String[] ar = new String[]{FSignatureAlg};
            SBUtils.releaseString(ar);
            FSignatureAlg = ar[0];
        }
    }

    /**
     * Deflates Source from its current position into Target, passing CompLevel to the processor;
     * save uses 9. Each block read is compressed and written at once, and the caller rewinds
     * Target before reading it back, as save does.
     */
    public final void compressStream(final TElStream Source, final TElStream Target, final int CompLevel){
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "CompressStream", "CompLevel: " + SBStrUtils.intToStr(CompLevel));
            if (Source!= null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "CompressStream", "Input:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "CompressStream", Source);
            }
        }
        TElSAMLCompressedProcessor Processor = new obnorix.SAMLCommon.TElSAMLCompressedProcessor();
        Processor.setDeflated(true);
        Processor.setCompressionLevel(CompLevel);
        // Compression is selected by passing true here; decompressStream passes false with the
        // same deflated setting.
        Processor.initialize(true);
        try 
        {
            int BytesRead;
            {
                byte[] Buffer = new byte[10240];
                do 
                {
                    // The loop stops only when read returns zero or less; from a memory stream
                    // 25000 bytes arrive as 10240, 10240 and 4520 before a read of 0 ends it.
                    BytesRead = Source.read(Buffer, 0, (Buffer == null ? 0 : Buffer.length));
                    if (BytesRead > 0)
                    {
                        byte[] Compressed = Processor.encodeData(Buffer, 0, BytesRead);
                        try 
                        {
                            Target.write(Compressed, 0, (Compressed == null ? 0 : Compressed.length));
                        } 
                        finally 
                        {
                            SBUtils.releaseArray(new byte[][]{Compressed});
                        }
                    }
                } 
                while(!(BytesRead <= 0));
                // a zero-length call flushes the remaining compressed data
                byte[] Compressed = Processor.encodeData(Buffer, 0, 0);
                try 
                {
                    Target.write(Compressed, 0, (Compressed == null ? 0 : Compressed.length));
                } 
                finally 
                {
                    SBUtils.releaseArray(new byte[][]{Compressed});
                }
            }
        } 
        finally 
        {
            // The processor is freed even when a read or write throws.
            SBUtils.freeAndNil(new Object[]{Processor});
        }
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "CompressStream", "Output:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "CompressStream", Target);
        }
    }

    /**
     * Inflates Source into Target in 10240-byte blocks, writing whatever output each block yields.
     * ProcessedLength is carried from one decodeData call to the next. The loop ends only when
     * read returns zero or less, whatever decodeData reports through Completed.
     */
    public final void decompressStream(final TElStream Source, final TElStream Target){
        TSBBoolean Completed = new TSBBoolean();
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0) && Source!= null)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "DecompressStream", "Input:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "DecompressStream", Source);
        }
        TElSAMLCompressedProcessor Processor = new obnorix.SAMLCommon.TElSAMLCompressedProcessor();
        Processor.setDeflated(true);
        Processor.initialize(false);
        try 
        {
            int BytesRead;
            {
                byte[] Buffer = new byte[10240];
                int ProcessedLength = 0;
                do 
                {
                    BytesRead = Source.read(Buffer, 0, (Buffer == null ? 0 : Buffer.length));
                    if (BytesRead > 0)
                    {
                        // Java has no out parameters, so the count travels in a one-element array
                        // and is copied back after each call.
                        int[] Processed = new int[]{ProcessedLength};
                        byte[] Decompressed = Processor.decodeData(Buffer, 0, BytesRead, Processed, Completed);
                        ProcessedLength = Processed[0];
                        try 
                        {
                            Target.write(Decompressed, 0, (Decompressed == null ? 0 : Decompressed.length));
                        } 
                        finally 
                        {
                            SBUtils.releaseArray(new byte[][]{Decompressed});
                        }
                    }
                } 
                while(!(BytesRead <= 0));
            }
        } 
        finally 
        {
            SBUtils.freeAndNil(new Object[]{Processor});
        }
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0) && Target!= null)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "DecompressStream", "Output:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "DecompressStream", Target);
        }
    }

    public String getEncoding(){
        return FEncoding;
    }

    public boolean getForceSign(){
        return FForceSign;
    }

    public TElPublicKeyMaterial getKeyMaterial(){
        return FKeyMaterial;
    }

    @Override
    public String getName(){
        return "Redirect";
    }

    /**
     * Returns a deep copy, so changing the returned holder does not change the handler save uses.
     */
    public TSBSAMLRedirectBinderSign getOnRedirectBinderSign(){
        TSBSAMLRedirectBinderSign Result = new obnorix.SAMLCommon.TSBSAMLRedirectBinderSign();
        FOnRedirectBinderSign.fpcDeepCopy(Result);
        return Result;
    }

    /**
     * Returns a deep copy, so changing the returned holder does not change the handler load uses.
     */
    public TSBSAMLRedirectBinderVerify getOnRedirectBinderVerify(){
        TSBSAMLRedirectBinderVerify Result = new obnorix.SAMLCommon.TSBSAMLRedirectBinderVerify();
        FOnRedirectBinderVerify.fpcDeepCopy(Result);
        return Result;
    }

    public String getRelayState(){
        return FRelayState;
    }

    public String getSignatureAlg(){
        return FSignatureAlg;
    }

    /**
     * Maps FSignatureAlg, not Alg, to a hash identifier and then to a DSA or RSA crypto object;
     * Alg appears only in the trace. An unknown URI throws EElSAMLError before any object is
     * created. The caller owns the result and must free it, as sign and verify do. For example,
     * the rsa-sha256 URI yields an RSA object with the same hash identifier as dsa-sha256.
     */
    public final TElPublicKeyCrypto getSignatureAlgorithm(final String Alg){
        TElPublicKeyCrypto result;
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "GetSignatureAlgorithm", "Alg: " + Alg);
        // hash algorithm identifiers
        int Hash = 0;
        if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#dsa-sha1"))
            Hash = 28929;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2009/xmldsig11#dsa-sha256"))
            Hash = 28932;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
            Hash = 28929;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224"))
            Hash = 28935;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"))
            Hash = 28932;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384"))
            Hash = 28933;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"))
            Hash = 28934;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160"))
            Hash = 28937;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool"))
            Hash = 28941;
        else 
            throw new obnorix.SAMLCommon.EElSAMLError("Unknown signing algorithm");
        // This chain repeats the URI list to pick the key type, so both chains must list the same
        // URIs; a URI accepted above but missing here would throw.
        if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#dsa-sha1") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2009/xmldsig11#dsa-sha256"))
            result = new obnorix.Base.TElDSAPublicKeyCrypto();
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#rsa-sha1") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool"))
            result = new obnorix.Base.TElRSAPublicKeyCrypto();
        else 
            throw new obnorix.SAMLCommon.EElSAMLError("Unknown signing algorithm");
        result.setHashAlgorithm(Hash);
        return result;
    }

    public String getURL(){
        return FURL;
    }

    public boolean getVerifySignatures(){
        return FVerifySignatures;
    }

    /**
     * Splits a redirect URL at '?', stores the front part in FURL and reads the QueryString
     * parameter, then URL-decodes and Base64-decodes it. When Decompress is true the data is
     * inflated and returned as text; when false it is decoded but an empty string is returned.
     * RelayState and SigAlg are copied into their fields. A non-empty SigAlg requires a Signature
     * that must check out, and any missing part or bad signature throws EElSAMLError.
     */
    public final String load(final String Input, final String QueryString, final boolean Decompress){
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Load", "Input: " + Input);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Load", "QS: " + QueryString);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Load", "Decompress: " + SBUtils.sbBoolToStr(Decompress));
        }
        String result = SBStrUtils.EmptyString;
        // Character 63 is '?'; a position below 1 is rejected as malformed input.
        int SlashPos = SBStrUtils.stringIndexOf(Input, (char)63);
        if (SlashPos < 1)
            throw new obnorix.SAMLCommon.EElSAMLError("Wrong redirect data format");
        // Because FURL is replaced here, a later save on the same instance targets the URL that
        // was loaded.
        FURL = SBStrUtils.stringSubstring(Input, 1, SlashPos - 1);
        int QueryStart = SlashPos + 1;
        String Query = SBStrUtils.stringSubstring(Input, QueryStart);
        try 
        {
            {
                TElStringList Params = new obnorix.Base.TElStringList();
                try 
                {
                    SBXMLSAMLBind.parseHTTPParameters(Query, Params);
                    // A missing or empty parameter throws, which detect relies on to move to the
                    // next message kind.
                    String Base64EncodedData = Params.value(QueryString);
                    if (SBStrUtils.stringIsEmpty(Base64EncodedData))
                        throw new obnorix.SAMLCommon.EElSAMLError("Wrong redirect data format");
                    // the signed data is built from the raw (still URL-encoded) parameters
                    String SAMLData = QueryString + "=" + Base64EncodedData;
                    // URL decoding must come before Base64 decoding, because Base64 characters
                    // such as '+', '/' and '=' may be percent-encoded in the query.
                    String UrlDecodedBlob = SBEncoding.urlDecode(Base64EncodedData, false);
                    {
                        String[] ar1 = new String[]{Base64EncodedData};
                        SBUtils.releaseString(ar1);
                    }
                    byte[] CompressedData = SBEncoding.base64DecodeArray(UrlDecodedBlob);
                    try 
                    {
                        {
                            String[] ar1 = new String[]{UrlDecodedBlob};
                            SBUtils.releaseString(ar1);
                        }
                        if (Decompress)
                        {
                            TElMemoryStream Source = new obnorix.Base.TElMemoryStream();
                            try 
                            {
                                Source.write(CompressedData, 0, (CompressedData == null ? 0 : CompressedData.length));
                                SBUtils.releaseArray(new byte[][]{CompressedData});
                                Source.setPosition(0L);
                                TElStream Dest = new obnorix.Base.TElMemoryStream();
                                try 
                                {
                                    decompressStream(Source, Dest);
                                    Dest.setPosition(0L);
                                    // Only reached when Decompress is true; otherwise result keeps
                                    // its empty initial value.
                                    result = SBXMLSAMLCore.streamToStr(Dest);
                                } 
                                finally 
                                {
                                    SBUtils.freeAndNil(new Object[]{Dest});
                                }
                            } 
                            finally 
                            {
                                SBUtils.freeAndNil(new Object[]{Source});
                            }
                        }
                        // RelayState joins the signed text in raw form, in the order save writes:
                        // data, RelayState, SigAlg.
                        String RS = Params.value("RelayState");
                        if (!SBStrUtils.stringIsEmpty(RS))
                        {
                            SAMLData = SAMLData + "&RelayState=" + RS;
                            // Only a non-empty RelayState updates FRelayState, so a message
                            // without one keeps the value from an earlier load or setRelayState;
                            // the 80-character limit of setRelayState is not applied here.
                            FRelayState = SBEncoding.urlDecode(RS, false);
                            {
                                String[] ar1 = new String[]{RS};
                                SBUtils.releaseString(ar1);
                            }
                        }
                        String SigAlg = Params.value("SigAlg");
                        SAMLData = SAMLData + "&SigAlg=" + SigAlg;
                        // FSignatureAlg now names the message's own algorithm, which verify and
                        // any later save on this instance then use.
                        FSignatureAlg = SBEncoding.urlDecode(SigAlg, false);
                        {
                            String[] ar1 = new String[]{SigAlg};
                            SBUtils.releaseString(ar1);
                        }
                        // When the decoded SigAlg is empty no Signature is required and the
                        // message is accepted without a check.
                        if (!SBStrUtils.stringIsEmpty(FSignatureAlg))
                        {
                            String Signature = Params.value("Signature");
                            if (SBStrUtils.stringIsEmpty(Signature))
                                throw new obnorix.SAMLCommon.EElSAMLError("Wrong redirect data format");
                            // The Signature parameter is URL-decoded and then Base64-decoded into
                            // the raw bytes passed to the checker.
                            byte[] UrlDecodedSignature = SBEncoding.base64DecodeArray(SBEncoding.urlDecode(Signature, false));
                            {
                                String[] ar1 = new String[]{Signature};
                                SBUtils.releaseString(ar1);
                            }
                            try 
                            {
                                // An assigned verify event fully replaces verify, so
                                // FVerifySignatures and the key check do not apply in that case.
                                if (FOnRedirectBinderVerify.EventAssigned())
                                {
                                    if (!FOnRedirectBinderVerify.invoke(this, SAMLData, FSignatureAlg, UrlDecodedSignature))
                                        throw new obnorix.SAMLCommon.EElSAMLError("Wrong redirect signature");
                                }
                                else 
                                {
                                    if (!verify(SAMLData, UrlDecodedSignature))
                                        throw new obnorix.SAMLCommon.EElSAMLError("Wrong redirect signature");
                                }
                            } 
                            finally 
                            {
                                SBUtils.releaseArray(new byte[][]{UrlDecodedSignature});
                            }
                        }
                    } 
                    finally 
                    {
                        SBUtils.releaseArray(new byte[][]{CompressedData});
                    }
                } 
                finally 
                {
                    SBUtils.freeAndNil(new Object[]{Params});
                }
            }
        } 
        finally 
        {
            {
                String[] ar = new String[]{Query};
                SBUtils.releaseString(ar);
            }
        }
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Load", "Result: " + result);
        return result;
    }

    @Override
    public byte[] loadArtifact(final String Message){
        // Character 63 is '?'; the split must give exactly two parts, taken as the URL and the
        // query.
        String[] URLComps = SBStrUtils.stringSplit(Message, (char)63);
        if ((URLComps == null ? 0 : URLComps.length) != 2)
            throw new obnorix.SAMLCommon.EElSAMLError("Wrong redirect data format");
        FURL = URLComps[0];
        String QueryString = URLComps[1];
        TElStringList Params = new obnorix.Base.TElStringList();
        try 
        {
            SBXMLSAMLBind.parseHTTPParameters(QueryString, Params);
            String Base64EncodedData = Params.value("SAMLart");
            if (SBStrUtils.stringIsEmpty(Base64EncodedData))
                throw new obnorix.SAMLCommon.EElSAMLError("Wrong redirect data format");
            String UrlDecodedBlob = SBEncoding.urlDecode(Base64EncodedData, false);
            // The artifact is returned as the bytes of the URL-decoded string, without Base64
            // decoding; saveArtifact reverses this with stringOfBytes before URL encoding.
            byte[] result = SBUtils.bytesOfString(UrlDecodedBlob);
            {
                String[] ar1 = new String[]{Base64EncodedData};
                SBUtils.releaseString(ar1);
            }
            String RS = Params.value("RelayState");
            if (!SBStrUtils.stringIsEmpty(RS))
            {
                // As in load, only a non-empty RelayState changes FRelayState.
                FRelayState = SBEncoding.urlDecode(RS, false);
                String[] ar = new String[]{RS};
                SBUtils.releaseString(ar);
            }
            return result;
        } 
        finally 
        {
            // Params and the query text are released whether the method returns or throws.
            SBUtils.freeAndNil(new Object[]{Params});
            String[] ar = new String[]{QueryString};
            SBUtils.releaseString(ar);
        }
    }

    @Override
    public String loadRequest(final String Message){
        // Requires a deflated SAMLRequest parameter and a valid signature when SigAlg is present,
        // or throws.
        return load(Message, "SAMLRequest", true);
    }

    @Override
    public String loadResponse(final String Message){
        // Same as loadRequest, but reads the SAMLResponse parameter.
        return load(Message, "SAMLResponse", true);
    }

    /**
     * Encodes Doc for a redirect. ds:Signature elements selected under the root are removed from
     * Doc itself, and the root's canonical XML is UTF-8 encoded, deflated at level 9, Base64- and
     * URL-encoded, and placed after FURL as the QueryString parameter, with RelayState added when
     * set. If a signature was removed or FForceSign is on, SigAlg and a Signature are appended.
     * With FURL "U" and relay state "abc" the result reads
     * U?SAMLResponse=...&RelayState=abc&SigAlg=...&Signature=... .
     */
    public final String save(final TElXMLDOMDocument Doc, final String QueryString){
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Save", "Doc: " + Doc.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Save", "QS: " + QueryString);
        }
        String Data = SBStrUtils.EmptyString;
        boolean bSigned = false;
        TElXMLNamespaceMap NMap = new obnorix.XML.TElXMLNamespaceMap();
        try 
        {
            TElXMLNodeSet Sigs = null;
            try 
            {
                // enveloped signatures are removed; the redirect binding signs the query string instead
                NMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
                Sigs = Doc.getDocumentElement().selectNodes("ds:Signature", NMap);
                // A signature present in the input is what triggers query signing below, even with
                // FForceSign off.
                bSigned = Sigs.getCount() > 0;
                for (int i = 0, stop = Sigs.getCount() - 1; i <= stop; i++)
                    ((TElXMLDOMElement) Sigs.getNode(i)).getParentNode().removeChild(Sigs.getNode(i));
            } 
            finally 
            {
                SBUtils.freeAndNil(new Object[]{Sigs});
            }
            TElMemoryStream Mem = new obnorix.Base.TElMemoryStream();
            try 
            {
                TElStream CompressedMem;
                {
                    // The canonical text is taken after the signatures are removed, and
                    // doXMLPrepared receives it before it is encoded.
                    String UnsignedXMLInnerXML = Doc.getDocumentElement().getOuterXMLCanonical((short)0);
                    doXMLPrepared(UnsignedXMLInnerXML);
                    byte[] ar = SBStrUtils.strToUTF8(UnsignedXMLInnerXML);
                    {
                        String[] ar1 = new String[]{UnsignedXMLInnerXML};
                        SBUtils.releaseString(ar1);
                    }
                    try 
                    {
                        Mem.write(ar, 0, (ar == null ? 0 : ar.length));
                    } 
                    finally 
                    {
                        SBUtils.releaseArray(new byte[][]{ar});
                    }
                }
                Mem.setPosition(0L);
                CompressedMem = new obnorix.Base.TElMemoryStream();
                try 
                {
                    compressStream(Mem, CompressedMem, 9);
                    CompressedMem.setPosition(0L);
                    // Mem is cleared and reused to hold the Base64 output, so the uncompressed
                    // bytes are gone from it when Base64EncodedData is read.
                    Mem.clear();
                    SBXMLSAMLBind.base64EncodeStream(CompressedMem, Mem);
                    Mem.setPosition(0L);
                } 
                finally 
                {
                    SBUtils.freeAndNil(new Object[]{CompressedMem});
                }
                String Base64EncodedData = SBXMLSAMLCore.streamToStr(Mem);
                Data = FURL + "?" + QueryString + "=" + SBEncoding.urlEncode(Base64EncodedData);
                {
                    String[] ar1 = new String[]{Base64EncodedData};
                    SBUtils.releaseString(ar1);
                }
                // A null or empty relay state adds no RelayState parameter.
                if (((FRelayState == null ? 0 : FRelayState.length())) > 0)
                    Data = Data + "&RelayState=" + SBEncoding.urlEncode(FRelayState);
            } 
            finally 
            {
                SBUtils.freeAndNil(new Object[]{Mem});
            }
        } 
        finally 
        {
            SBUtils.freeAndNil(new Object[]{NMap});
        }
        // Signing runs after the streams are freed, on the complete query built so far.
        if (bSigned || FForceSign)
        {
            Data = Data + "&SigAlg=" + SBEncoding.urlEncode(FSignatureAlg);
            // The signed text is everything after the first '?',
            // QueryString=...&RelayState=...&SigAlg=..., the same sequence load rebuilds for
            // verification.
            String ToSign = SBStrUtils.stringSubstring(Data, SBStrUtils.stringIndexOf(Data, (char)63) + 1);
            byte[] SigValue;
            // An assigned sign event replaces sign, so no key material is needed in that case.
            if (FOnRedirectBinderSign.EventAssigned())
                SigValue = FOnRedirectBinderSign.invoke(this, ToSign, FSignatureAlg);
            else 
                SigValue = sign(ToSign);
            {
                String[] ar = new String[]{ToSign};
                SBUtils.releaseString(ar);
            }
            // The signature is Base64- and then URL-encoded and always appended as the last
            // parameter.
            Data = Data + "&Signature=" + SBEncoding.urlEncode(SBEncoding.base64EncodeArray(SigValue, false));
            SBUtils.releaseArray(new byte[][]{SigValue});
        }
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Save", "Result: " + Data);
        return Data;
    }

    @Override
    public String saveArtifact(final byte[] Artifact){
        // Artifact bytes become a string through stringOfBytes and are URL-encoded without Base64,
        // mirroring loadArtifact.
        String result = FURL + "?SAMLart=" + SBEncoding.urlEncode(SBUtils.stringOfBytes(Artifact));
        if (((FRelayState == null ? 0 : FRelayState.length())) > 0)
            result = result + "&RelayState=" + SBEncoding.urlEncode(FRelayState);
        return result;
    }

    @Override
    public String saveRequest(final TElXMLDOMDocument Doc){
        return save(Doc, "SAMLRequest");
    }

    @Override
    public String saveResponse(final TElXMLDOMDocument Doc){
        return save(Doc, "SAMLResponse");
    }

    public void setEncoding(final String value){
        FEncoding = value;
    }

    public void setForceSign(final boolean value){
        FForceSign = value;
    }

    public void setKeyMaterial(final TElPublicKeyMaterial value){
        FKeyMaterial = value;
    }

    public void setOnRedirectBinderSign(final TSBSAMLRedirectBinderSign value){
        // Copies value into the existing holder, so later changes to value do not affect this
        // binding.
        value.fpcDeepCopy(FOnRedirectBinderSign);
    }

    public void setOnRedirectBinderVerify(final TSBSAMLRedirectBinderVerify value){
        // Copies value into the existing holder, so later changes to value do not affect this
        // binding.
        value.fpcDeepCopy(FOnRedirectBinderVerify);
    }

    public final void setRelayState(final String value){
        // The limit counts string characters: a value of length 80 is stored, 81 throws
        // EElSAMLError, and null counts as length 0 and is stored.
        if (((value == null ? 0 : value.length())) > 80)
            throw new obnorix.SAMLCommon.EElSAMLError("Relay state must not exceed 80 bytes");
        FRelayState = value;
    }

    public void setSignatureAlg(final String value){
        FSignatureAlg = value;
    }

    public void setURL(final String value){
        FURL = value;
    }

    public void setVerifySignatures(final boolean value){
        FVerifySignatures = value;
    }

    /**
     * Signs the UTF-8 bytes of Data with FKeyMaterial and the object chosen from FSignatureAlg,
     * throwing EElSAMLError when no key is set or the URI is unknown; the crypto object is freed
     * on every path.
     */
    public final byte[] sign(final String Data){
        byte[] input = new byte[0];
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Sign", "Input: " + Data);
        if (FKeyMaterial == null)
            throw new obnorix.SAMLCommon.EElSAMLError("No key material set for signing procedure");
        TElPublicKeyCrypto Alg = getSignatureAlgorithm(FSignatureAlg);
        try 
        {
            Alg.setKeyMaterial(FKeyMaterial);
            byte[] DataBytes = SBStrUtils.strToUTF8(Data);
            // the first call with an empty buffer only reports the required signature size
            byte[] result = new byte[Alg.signDetached(DataBytes, 0, (DataBytes == null ? 0 : DataBytes.length), input, 0, 0)];
            // The second call fills the buffer and returns the length it wrote, and copyOf cuts
            // the array to that length.
            result = Arrays.copyOf(result, Alg.signDetached(DataBytes, 0, (DataBytes == null ? 0 : DataBytes.length), result, 0, (result == null ? 0 : result.length)));
            SBUtils.releaseArray(new byte[][]{DataBytes});
            if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Sign", "Result:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Sign", result, 0, (result == null ? 0 : result.length));
            }
            return result;
        } 
        finally 
        {
            SBUtils.freeAndNil(new Object[]{Alg});
        }
    }

    /**
     * Returns true only when verifyDetached reports pkvrSuccess. With FVerifySignatures off it
     * returns true without reading Data or Sign; with it on, a missing key throws rather than
     * returning false.
     */
    public final boolean verify(final String Data, final byte[] Sign){
        boolean result;
        TSBPublicKeyVerificationResult VR = TSBPublicKeyVerificationResult.pkvrSuccess;
        if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Verify", "Input: " + Data);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Verify", "Sign:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Verify", Sign, 0, (Sign == null ? 0 : Sign.length));
        }
        if (FVerifySignatures)
        {
            if (FKeyMaterial == null)
                throw new obnorix.SAMLCommon.EElSAMLError("No key material set for signing procedure");
            TElPublicKeyCrypto Alg = getSignatureAlgorithm(FSignatureAlg);
            try 
            {
                Alg.setKeyMaterial(FKeyMaterial);
                {
                    // Data is verified as UTF-8 bytes, the same encoding sign uses, so signer and
                    // verifier must agree on the exact query text.
                    byte[] ar = SBStrUtils.strToUTF8(Data);
                    try 
                    {
                        VR = Alg.verifyDetached(ar, 0, (ar == null ? 0 : ar.length), Sign, 0, (Sign == null ? 0 : Sign.length));
                        result = VR.fpcOrdinal() == TSBPublicKeyVerificationResult.pkvrSuccess.fpcOrdinal();
                    } 
                    finally 
                    {
                        SBUtils.releaseArray(new byte[][]{ar});
                    }
                }
            } 
            finally 
            {
                SBUtils.freeAndNil(new Object[]{Alg});
            }
            if ((SBDumper.Dumper!= null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Verify", "Result: " + SBUtils.sbBoolToStr(result));
        }
        else 
            result = true;
        return result;
    }
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper(){
    }

}
