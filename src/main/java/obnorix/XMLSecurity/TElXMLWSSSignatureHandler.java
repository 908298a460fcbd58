/*
 * Creates and checks XML signatures that sit inside a WS-Security Security header of a SOAP
 * message. Signing goes through the sign overloads, or through the initiateAsyncSign wrappers that
 * run them between beginAsyncOperation and endAsyncOperation. Each sign overload first makes sure
 * a security header exists, may add a binary security token and a pending SecurityTokenReference,
 * and then calls the base signer on the header element. doBeforeSign later moves that pending
 * reference into the signature's KeyInfo. When verifying, loadCertificates walks KeyInfo for
 * SecurityTokenReference elements and resolves them to certificates through getReferencedElements
 * and searchForSecurityToken. FSecurityHeader and FSecurityTokenReference hold the state shared
 * between these steps, and reset clears both.
 */
package obnorix.XMLSecurity;

import accessors.XMLKeyInfoAccessor;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

/**
 * A SOAP signature handler whose signature element always lives in a wsse Security block; the
 * base-class sign and initiateAsyncSign forms that let the caller pick the parent element are
 * overridden to throw.
 */
public class TElXMLWSSSignatureHandler extends TElXMLSOAPBaseSignatureHandler
{
    /**
     * Security header that receives the signature; it is created lazily by ensureSecurityHeader or
     * supplied through setSecurityHeader, and reset only forgets it without freeing it.
     */
    protected TElXMLWSSESecurity FSecurityHeader;
    /**
     * Pending token reference built by a certificate sign overload; doBeforeSign hands it to the
     * signer's KeyInfo and clears it, and reset frees it if it was never handed over.
     */
    protected TElXMLWSSESecurityTokenReference FSecurityTokenReference;

    /**
     * Runs the empty constants helper once when the class is loaded.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Adds certificates found through WS-Security token references to those the base class already
     * loaded, so super.loadCertificates must run before the loop below.
     */
    @Override
    public void loadCertificates()
    {
        // the scope gives the nested helpers access to this handler
        SOAPSecurityScope scope = new SOAPSecurityScope();

        // The static helpers get the handler only through the scope, so owner has to be set before
        // any of them is called.
        scope.owner = this;
        super.loadCertificates();
        TElXMLKeyInfoNode keyInfo = null;
        TElXMLWSSESecurityTokenReference tokenRef = null;
        TElXMLNodeSet nodeSet = null;
        int i = 0;
        TElXMLWSSEBaseToken token = null;
        // Only KeyInfo items that are raw XML nodes are examined; other KeyInfo item types are
        // left to the base class.
        for (i = 0; i < scope.owner.FVerifier.getSignature().getKeyInfo().getCount(); i++)
            if ((XMLKeyInfoAccessor.getKeyInfoItem(scope.owner.FVerifier, i) instanceof TElXMLKeyInfoNode))
            {
                // Only an element named SecurityTokenReference in the WSS secext namespace is
                // parsed; any other node is skipped quietly.
                keyInfo = (TElXMLKeyInfoNode) XMLKeyInfoAccessor.getKeyInfoItem(scope.owner.FVerifier, i);
                if ((keyInfo.getValue() instanceof TElXMLDOMElement))
                    if ((ArrayHelper.compare(keyInfo.getValue().getLocalName(), "SecurityTokenReference") == 0) && 
                        (ArrayHelper.compare(keyInfo.getValue().getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0))
                    {
                        // A temporary reference, used only to parse the element; the finally block
                        // below frees it even if parsing or extraction throws.
                        tokenRef = new TElXMLWSSESecurityTokenReference(true);
                        try
                        {
                            tokenRef.loadFromXML(keyInfo.getValue());
                            // Reference type 2 carries its key identifier inline, so certificates
                            // come straight from it; types 1 and 3 are resolved to elements first.
                            if (tokenRef.getReferenceType() == 2)
                                tokenRef.getKeyIdentifier().extractCertificates(scope.owner.FCertificates);
                            else
                            {
                                // The returned node set belongs to this method and is freed in the
                                // inner finally.
                                nodeSet = getReferencedElements(scope, tokenRef);
                                try
                                {
                                    for (int i2 = 0; i2 < nodeSet.getCount(); i2++)
                                    {
                                        // An element counts only if it is the very element of a
                                        // token already parsed into one of the message's security
                                        // headers; anything else yields null and is skipped.
                                        token = searchForSecurityToken(scope, (TElXMLDOMElement) nodeSet.getNode(i2));
                                        // Only binary security tokens contribute certificates;
                                        // other token kinds found by the search add nothing.
                                        if ((token instanceof TElXMLWSSEBinarySecurityToken))
                                            ((TElXMLWSSEBinarySecurityToken) token).extractCertificates(scope.owner.FCertificates);
                                    }
                                }
                                finally
                                {
                                    // freeAndNil takes an array slot so it can clear the
                                    // reference; the cleared value is then written back to the
                                    // local.
                                    Object[] objects = {nodeSet};
                                    SBUtils.freeAndNil(objects);
                                    nodeSet = (TElXMLNodeSet) objects[0];
                                }
                            }
                        }
                        finally
                        {
                            // Same array-slot pattern as above, freeing the parsed token reference
                            // on every path out of the try.
                            Object[] objects = {tokenRef};
                            SBUtils.freeAndNil(objects);
                            tokenRef = (TElXMLWSSESecurityTokenReference) objects[0];
                        }
                    }
            }
    } // TElXMLWSSSignatureHandler.LoadCertificates
    
    /**
     * Turns a parsed SecurityTokenReference into the DOM elements it points at, and the caller
     * owns the returned set. Reference type 1 resolves a local URI id to at most one element, and
     * reference type 3 with an embedded node yields all of that node's element children. Any other
     * case, or an id that cannot be found, gives an empty set, never null.
     */
    public static final TElXMLNodeSet getReferencedElements(
        SOAPSecurityScope scope, TElXMLWSSESecurityTokenReference tokenRef)
    {
        TElXMLNodeSet result = null;
        // The set is created before any branch, so callers can always iterate it and must always
        // free it.
        result = new TElXMLNodeSet(false);
        TElXMLDOMElement elem = null;
        String id = "";
        // Type 1 is the kind the sign overloads produce, with a URI such as "#id-12345".
        if (tokenRef.getReferenceType() == 1)
        {
            String uri = tokenRef.getReference().getURI();
            String[] ids = new String[1];
            ArrayHelper.initStrings(ids, 0);
            boolean extracted = SBXMLUtils.extractIdFromLocalURI(uri, ids);
            id = ids[0];
            // A failed extraction or an empty id leaves the set empty instead of searching the
            // document.
            if (extracted && (id == null ? 0 : id.length()) > 0)
            {
                // The search runs from the document root, not just the signature element, because
                // the token sits elsewhere in the envelope. The first try matches the id in the
                // wsu utility namespace, and the second try below drops the namespace argument.
                elem = SBXMLUtils.findElementById(scope.owner.FXMLElement.getOwnerDocument().getDocumentElement(), 
                    id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
                if (elem == null)
                    elem = SBXMLUtils.findElementById(scope.owner.FXMLElement.getOwnerDocument().getDocumentElement(), 
                        id);
                if (elem != null)
                    result.add(elem);
                // Releases the extracted id string through the library's string helper once the
                // search is done.
                String[] released = new String[1];
                ArrayHelper.initStrings(released, 0);
                released[0] = id;
                SBUtils.releaseString(released);
            }
        }
        else if ((tokenRef.getReferenceType() == 3) && (tokenRef.getEmbeddedNode() != null))
            for (TElXMLDOMNode node = tokenRef.getEmbeddedNode().getFirstChild(); node != null; node = node.getNextSibling())
                if (node.getNodeType() == 1)
                    result.add(node);
        return result;
    } // TElXMLWSSSignatureHandler.GetReferencedElements
    
    /**
     * Maps a DOM element back to the token object that owns it by checking every token of every
     * security header in the message. The test is object identity (==), so an element with equal
     * content but a different node never matches. The first match in header order and then token
     * order is returned, and null is returned when nothing matches or the message has no security
     * headers.
     */
    public static final TElXMLWSSEBaseToken searchForSecurityToken(SOAPSecurityScope scope, 
        TElXMLDOMElement elem)
    {
        TElXMLWSSESecurity secHeader = null;
        for (int i = 0; i < scope.owner.FSOAPMessage.getSecurityHeaderCount(); i++)
        {
            secHeader = scope.owner.FSOAPMessage.getSecurityHeader(i);
            for (int j = 0; j < secHeader.getTokenCount(); j++)
                if (secHeader.getToken(j).getXMLElement() == elem)
                    return secHeader.getToken(j);
        }
        return null;
    } // TElXMLWSSSignatureHandler.SearchForSecurityToken
    
    public TElXMLWSSSignatureHandler() {
        super();
    }
    
    public TElXMLWSSSignatureHandler(TSBBaseObject owner) {
        super(owner);
    }
    
    /**
     * Factory that dispatches on the class passed in. It binds a method pointer to that class's
     * create__fpcvirtualclassmethod__, copies it into m and invokes it, so a subclass that
     * supplies its own version of that static method is built by it.
     */
    public static TElXMLWSSSignatureHandler create(Class _cls) {
        TElXMLWSSSignatureHandler.VirtualClassMethod m = new TElXMLWSSSignatureHandler.VirtualClassMethod();
        TElXMLWSSSignatureHandler.VirtualClassMethod tmp = new TElXMLWSSSignatureHandler.VirtualClassMethod(_cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        tmp.fpcDeepCopy(m);
        return m.invoke();
    }
    
    /**
     * Default factory body reached through create; it always returns a plain handler with no
     * owner.
     */
    public static TElXMLWSSSignatureHandler create__fpcvirtualclassmethod__(Class _cls) {
        return new TElXMLWSSSignatureHandler();
    }
    
    /**
     * Goes through the base-class dispatcher with the given class instead of checking the element
     * here; the element test itself is in the variant below.
     */
    public static boolean isSignatureSupported(Class _cls, TElXMLDOMElement elem) {
        return TElXMLSOAPBaseSignatureHandler.isSignatureSupported(_cls, elem);
    }
    
    /**
     * Accepts an element only when its direct parent is a Security element in the WSS secext
     * namespace; a null element, or one without a parent, is rejected before any name is read.
     */
    public static boolean isSignatureSupported__fpcvirtualclassmethod__(Class _cls, TElXMLDOMElement elem) {
        return ((elem != null) && (elem.getParentNode() != null)) && 
            (ArrayHelper.compare(elem.getParentNode().getLocalName(), "Security") == 0) && 
            (ArrayHelper.compare(elem.getParentNode().getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0);
    }
    
    /**
     * Delegates to the base class with the given class so the name lookup is dispatched per class,
     * like isSignatureSupported.
     */
    public static String getName(Class _cls) {
        return TElXMLSOAPBaseSignatureHandler.getName(_cls);
    }
    
    public static String getName__fpcvirtualclassmethod__(Class _cls) {
        return "WSS Signature Handler";
    }
    
    /**
     * Every reference made through this handler gets the base transforms plus one C14N transform
     * with mode 3, appended last. The WSS sign overloads also use this for the token reference.
     */
    @Override
    public TElXMLReference createStandardReference()
    {
        TElXMLReference result = null;
        result = super.createStandardReference();
        result.getTransformChain().add(new TElXMLC14NTransform((short) 3));
        return result;
    } // TElXMLWSSSignatureHandler.CreateStandardReference
    
    /**
     * Runs just before signing. A pending token reference is moved into the signature's KeyInfo
     * once, and the field is cleared so reset will not free an object that KeyInfo now holds and a
     * second call adds nothing.
     */
    @Override
    public void doBeforeSign(TElXMLSigner signer)
    {
        if (FSecurityTokenReference != null)
        {
            signer.getSignature().getKeyInfo().add(FSecurityTokenReference);
            FSecurityTokenReference = null;
        }
        super.doBeforeSign(signer);
    } // TElXMLWSSSignatureHandler.DoBeforeSign
    
    /**
     * Forces canonicalization method 3 before the base preparation runs, overriding whatever the
     * signer had set.
     */
    @Override
    public void doPrepareSignature(TElXMLSigner signer)
    {
        signer.setCanonicalizationMethod((short) 3);
        super.doPrepareSignature(signer);
    } // TElXMLWSSSignatureHandler.DoPrepareSignature
    
    /**
     * Precondition for every sign overload here: the handler must be attached to a SOAP message
     * that has an envelope, or this throws. A header given through setSecurityHeader, or one made
     * by an earlier call, is reused, so repeated calls add only one header.
     */
    public final void ensureSecurityHeader()
    {
        if (FSOAPMessage == null || FSOAPMessage.getEnvelope() == null)
            throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
        if (FSecurityHeader == null)
        {
            // addSecurityHeader returns the new header's index in the message, and that index is
            // used right away to fetch the header object.
            int idx = FSOAPMessage.addSecurityHeader();
            FSecurityHeader = FSOAPMessage.getSecurityHeader(idx);
        }
    } // TElXMLWSSSignatureHandler.EnsureSecurityHeader
    
    public TElXMLWSSESecurity getSecurityHeader()
    {
        return FSecurityHeader;
    } // TElXMLWSSSignatureHandler.GetSecurityHeader
    
    /**
     * Element ids are read and written as wsu-style ids, which matches the wsu namespace that
     * resolveReferences and the sign overloads search first.
     */
    @Override
    public String getStandardElementId(TElXMLDOMElement element)
    {
        return SBXMLWSSCore.wsuGetElementId(element);
    } // TElXMLWSSSignatureHandler.GetStandardElementId
    
    /**
     * No-argument form: it passes a null certificate with embed mode wecNone and an empty token
     * id, so no binary security token is created.
     */
    public final TElDCAsyncState initiateAsyncSign() {
        return initiateAsyncSign((TElX509Certificate) null, TSBXMLWSSEmbedCertificate.wecNone, "");
    }
    
    /**
     * Defaults for a certificate store are a binary security token of type wttPKCS7 with a
     * generated id.
     */
    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage) {
        return initiateAsyncSign(certStorage, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
    }
    
    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode) {
        return initiateAsyncSign(certStorage, embedMode, TSBXMLWSSETokenType.wttPKCS7, "");
    }
    
    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode, String tokenID) {
        return initiateAsyncSign(certStorage, embedMode, TSBXMLWSSETokenType.wttPKCS7, tokenID);
    }
    
    /**
     * Opens an async operation with no distributed-signing parameters and an empty initial state,
     * runs the normal sign, and returns the state that endAsyncOperation collects. The finally
     * block ends the operation even when sign throws; the exception then propagates and no state
     * is returned.
     */
    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode, TSBXMLWSSETokenType tokenType, String tokenID) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(null, SBUtils.emptyArray());
        try
        {
            sign(certStorage, embedMode, tokenType, tokenID);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * Same as the overload above, but it resumes from caller-supplied initial state instead of an
     * empty array.
     */
    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode, TSBXMLWSSETokenType tokenType, String tokenID, byte[] initialState) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(null, initialState);
        try
        {
            sign(certStorage, embedMode, tokenType, tokenID);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * Defaults for a single certificate are a binary security token of type wttX509v3 instead of
     * wttPKCS7.
     */
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate) {
        return initiateAsyncSign(certificate, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
    }
    
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode) {
        return initiateAsyncSign(certificate, embedMode, TSBXMLWSSETokenType.wttX509v3, "");
    }
    
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode, String tokenID) {
        return initiateAsyncSign(certificate, embedMode, TSBXMLWSSETokenType.wttX509v3, tokenID);
    }
    
    /**
     * Async wrapper around the single-certificate sign, with the same begin, sign and
     * end-in-finally order as the certificate-store form.
     */
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode, TSBXMLWSSETokenType tokenType, String tokenID) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(null, SBUtils.emptyArray());
        try
        {
            sign(certificate, embedMode, tokenType, tokenID);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * Single-certificate async wrapper that starts from caller-supplied state.
     */
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode, TSBXMLWSSETokenType tokenType, String tokenID, byte[] initialState) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(null, initialState);
        try
        {
            sign(certificate, embedMode, tokenType, tokenID);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * Like the no-argument form, but the distributed-signing parameters go to beginAsyncOperation.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp) {
        return initiateAsyncSign(dcp, (TElX509Certificate) null, TSBXMLWSSEmbedCertificate.wecNone, "");
    }
    
    /**
     * The dcp overloads mirror the ones without dcp and use the same defaults for embed mode,
     * token type and id.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElCustomCertStorage certStorage) {
        return initiateAsyncSign(dcp, certStorage, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
    }
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode) {
        return initiateAsyncSign(dcp, certStorage, embedMode, TSBXMLWSSETokenType.wttPKCS7, "");
    }
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode, String tokenID) {
        return initiateAsyncSign(dcp, certStorage, embedMode, TSBXMLWSSETokenType.wttPKCS7, tokenID);
    }
    
    /**
     * dcp is passed to beginAsyncOperation; sign itself receives only the certificate arguments.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode, TSBXMLWSSETokenType tokenType, String tokenID) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(dcp, SBUtils.emptyArray());
        try
        {
            sign(certStorage, embedMode, tokenType, tokenID);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * dcp together with caller-supplied initial state, for a certificate store.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode, TSBXMLWSSETokenType tokenType, String tokenID, byte[] initialState) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(dcp, initialState);
        try
        {
            sign(certStorage, embedMode, tokenType, tokenID);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * Single-certificate dcp variants default to wecInBinarySecurityToken and wttX509v3.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElX509Certificate certificate) {
        return initiateAsyncSign(dcp, certificate, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
    }
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode) {
        return initiateAsyncSign(dcp, certificate, embedMode, TSBXMLWSSETokenType.wttX509v3, "");
    }
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode, String tokenID) {
        return initiateAsyncSign(dcp, certificate, embedMode, TSBXMLWSSETokenType.wttX509v3, tokenID);
    }
    
    /**
     * dcp version of the single-certificate async wrapper.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode, TSBXMLWSSETokenType tokenType, String tokenID) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(dcp, SBUtils.emptyArray());
        try
        {
            sign(certificate, embedMode, tokenType, tokenID);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * dcp with caller-supplied initial state, for a single certificate.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode, TSBXMLWSSETokenType tokenType, String tokenID, byte[] initialState) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(dcp, initialState);
        try
        {
            sign(certificate, embedMode, tokenType, tokenID);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * Rejected because this form would let the caller choose the parent element, while this
     * handler always signs into the security header.
     */
    @Override
    public TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElXMLDOMElement value, TElCustomCertStorage certStorage, boolean createKeyInfoElement, boolean addX509Data, short createKeyValue) {
        throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
    }
    
    /**
     * Rejected for the same reason: the parent element is fixed to the security header.
     */
    @Override
    public TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElXMLDOMElement value, TElX509Certificate certificate, boolean createKeyInfoElement, boolean addX509Data, short createKeyValue) {
        throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
    }
    
    /**
     * Rejected; the key-info form without an element is provided below instead.
     */
    @Override
    public TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElXMLDOMElement value, TElXMLKeyInfoData keyInfo, short createKeyValue, boolean addX509Data) {
        throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
    }
    
    /**
     * Key-info async signing with dcp; the signature still goes into the security header created
     * by sign.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElXMLKeyInfoData keyInfo, short createKeyValue, boolean addX509Data) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(dcp, SBUtils.emptyArray());
        try
        {
            sign(keyInfo, createKeyValue, addX509Data);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * Key-info async signing with dcp and caller-supplied initial state.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters dcp, TElXMLKeyInfoData keyInfo, short createKeyValue, boolean addX509Data, byte[] initialState) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(dcp, initialState);
        try
        {
            sign(keyInfo, createKeyValue, addX509Data);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * Rejected base form with a caller-chosen element; no dcp variant.
     */
    @Override
    public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement value, TElCustomCertStorage certStorage, boolean createKeyInfoElement, boolean addX509Data, short createKeyValue) {
        throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
    }
    
    /**
     * Rejected base form with a caller-chosen element and a single certificate.
     */
    @Override
    public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement value, TElX509Certificate certificate, boolean createKeyInfoElement, boolean addX509Data, short createKeyValue) {
        throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
    }
    
    /**
     * Rejected base key-info form with a caller-chosen element.
     */
    @Override
    public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement value, TElXMLKeyInfoData keyInfo, short createKeyValue, boolean addX509Data) {
        throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
    }
    
    /**
     * Key-info async signing without dcp.
     */
    public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyInfo, short createKeyValue, boolean addX509Data) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(null, SBUtils.emptyArray());
        try
        {
            sign(keyInfo, createKeyValue, addX509Data);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * Key-info async signing without dcp, resuming from the given state.
     */
    public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyInfo, short createKeyValue, boolean addX509Data, byte[] initialState) {
        TElDCAsyncState asyncState = null;
        this.beginAsyncOperation(null, initialState);
        try
        {
            sign(keyInfo, createKeyValue, addX509Data);
        }
        finally
        {
            asyncState = this.endAsyncOperation();
        }
        return asyncState;
    }
    
    /**
     * After the base reset, the header is only unlinked, since it stays part of the SOAP message,
     * while a token reference that doBeforeSign never consumed is freed here.
     */
    @Override
    public void reset()
    {
        super.reset();
        FSecurityHeader = null;
        Object[] objects = {FSecurityTokenReference};
        SBUtils.freeAndNil(objects);
        FSecurityTokenReference = (TElXMLWSSESecurityTokenReference) objects[0];
    }
    
    /**
     * After the base class resolves what it can, each reference still unresolved is tied to a node
     * here; references that cannot be found keep a null URI node.
     */
    @Override
    public void resolveReferences()
    {
        super.resolveReferences();
        TElXMLReferenceList references = getReferences();
        TElXMLReference ref = null;
        String id = "";
        if (references != null)
        {
            for (int i = 0; i < references.getCount(); i++)
            {
                ref = references.getReference(i);
                if (ref.isURIResolved())
                    continue;
                // An empty URI on a reference that does have a URI attribute means the whole
                // document, so it is bound to the document element.
                if ((ref.getURI() == null ? 0 : ref.getURI().length()) == 0 && ref.getHasURI())
                    ref.setURINode(FXMLElement.getOwnerDocument().getDocumentElement());
                else
                {
                    String[] ids = new String[1];
                    ArrayHelper.initStrings(ids, 0);
                    boolean extracted = SBXMLUtils.extractIdFromLocalURI(ref.getURI(), ids);
                    id = ids[0];
                    // The search moves outward. It looks in the signature element, then the whole
                    // envelope, in the wsu namespace, and only if both fail does it repeat the two
                    // scopes in the secext namespace. For example, "#id-12345" written by sign
                    // finds the binary token by its wsu id on the envelope search.
                    if (extracted && (id == null ? 0 : id.length()) > 0)
                    {
                        ref.setURINode(SBXMLUtils.findElementById(FXMLElement, id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"));
                        if (ref.getURINode() == null)
                            ref.setURINode(SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"));
                        if (ref.getURINode() == null)
                        {
                            ref.setURINode(SBXMLUtils.findElementById(FXMLElement, id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"));
                            if (ref.getURINode() == null)
                                ref.setURINode(SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), id, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"));
                        }
                    }
                }
            }
            // id keeps the value from the last reference that reached the extraction step, and
            // only that value is released here, once after the loop.
            String[] released = new String[1];
            ArrayHelper.initStrings(released, 0);
            released[0] = id;
            SBUtils.releaseString(released);
        }
    } // TElXMLWSSSignatureHandler.ResolveReferences
    
    /**
     * The header can be swapped only until the signature is calculated; after that the signature's
     * location is fixed, so this throws.
     */
    public final void setSecurityHeader(TElXMLWSSESecurity value)
    {
        if (this.getIsCalculated())
            throw new EElXMLSOAPSecurityError(729613, "Failed to change security header block for calculated signature");
        FSecurityHeader = value;
    } // TElXMLWSSSignatureHandler.SetSecurityHeader
    
    @Override
    public void setStandardElementId(TElXMLDOMElement element, String id)
    {
        SBXMLWSSCore.wsuSetElementId(element, id);
    } // TElXMLWSSSignatureHandler.SetStandardElementId
    
    /**
     * Defaults to putting the store's certificates into a wttPKCS7 binary security token with a
     * generated id.
     */
    public final void sign(TElCustomCertStorage certStorage) {
        sign(certStorage, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
    }
    
    public final void sign(TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode) {
        sign(certStorage, embedMode, TSBXMLWSSETokenType.wttPKCS7, "");
    }
    
    public final void sign(TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode, String tokenID) {
        sign(certStorage, embedMode, TSBXMLWSSETokenType.wttPKCS7, tokenID);
    }
    
    /**
     * Embed mode ordinals 1, 2 and 3 set up a binary security token and a pending
     * SecurityTokenReference; ordinal 0 skips that block. Ordinal 2 also adds the token to the
     * signed references, and ordinals 0 and 3 ask the base signer to build a KeyInfo element. The
     * signature is always placed in the security header.
     */
    public final void sign(TElCustomCertStorage certStorage, TSBXMLWSSEmbedCertificate embedMode, TSBXMLWSSETokenType tokenType, String tokenID)
    {
        TElXMLDOMElement element = null;
        ensureSecurityHeader();
        if ((embedMode.fpcOrdinal() == 1) || (embedMode.fpcOrdinal() == 3) || (embedMode.fpcOrdinal() == 2))
        {
            // A non-empty tokenID is first looked up in the envelope as a wsu id, so an existing
            // token element is reused instead of being duplicated.
            if ((tokenID == null ? 0 : tokenID.length()) > 0)
                element = SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), tokenID, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
            else
                element = null;
            if (element == null)
            {
                // With no id given, one is generated, for example a random 12345 gives "id-12345";
                // the mask keeps the number non-negative as a long. A given id that was not found
                // is used unchanged for the new token.
                if ((tokenID == null ? 0 : tokenID.length()) == 0)
                {
                    String[] ids = new String[1];
                    ArrayHelper.initStrings(ids, 0);
                    ids[0] = tokenID;
                    ArrayHelper.concat(ids, "id-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
                    tokenID = ids[0];
                }
                TElXMLWSSEBinarySecurityToken nextBinToken = new TElXMLWSSEBinarySecurityToken();
                // The token is added to the header before its XML element is read, so element
                // points at a node inside this header.
                FSecurityHeader.addToken(nextBinToken);
                element = nextBinToken.getXMLElement();
                nextBinToken.setCertificates(certStorage, tokenType);
                nextBinToken.setID(tokenID);
            }
            // Ordinal 2 signs the token too: a reference to "#tokenID" is added and bound straight
            // to the element, so resolveReferences will skip it.
            if (embedMode.fpcOrdinal() == 2)
            {
                TElXMLReference reference = createStandardReference();
                FReferences.add(reference);
                String[] uris = new String[1];
                ArrayHelper.initStrings(uris, 0);
                uris[0] = "";
                ArrayHelper.concat(uris, "#", tokenID);
                reference.setURI(uris[0]);
                reference.setURINode(element);
            }
            // A freshly built reference is owned by this handler until doBeforeSign moves it into
            // KeyInfo. It overwrites any pending reference left by an earlier call.
            FSecurityTokenReference = new TElXMLWSSESecurityTokenReference(true);
            // Type 1 is the URI kind that getReferencedElements resolves by id when verifying.
            FSecurityTokenReference.setReferenceType((short) 1);
            TElXMLWSSEReference nextReference = FSecurityTokenReference.getReference();
            String[] uris = new String[1];
            ArrayHelper.initStrings(uris, 0);
            uris[0] = "";
            ArrayHelper.concat(uris, "#", tokenID);
            nextReference.setURI(uris[0]);
            // The value type tells a verifier which token format the URI points at, and it is
            // derived from the same tokenType used to fill the token.
            FSecurityTokenReference.getReference().setValueType(SBXMLWSSCore.wsseTokenTypeToURI(tokenType));
        }
        boolean addTokenToReference = (embedMode.fpcOrdinal() == 0) 
            || (embedMode.fpcOrdinal() == 3);
        // super.sign calls the base implementation directly, bypassing the throwing override here.
        // The arguments are the header element as parent, createKeyInfoElement from the embed
        // mode, addX509Data set to true, and key value mode 8.
        super.sign(FSecurityHeader.getXMLElement(), certStorage, addTokenToReference, true, (short) 8);
    } // TElXMLWSSSignatureHandler.Sign
    
    /**
     * Defaults to a wttX509v3 binary security token with a generated id.
     */
    public final void sign(TElX509Certificate certificate) {
        sign(certificate, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
    }
    
    public final void sign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode) {
        sign(certificate, embedMode, TSBXMLWSSETokenType.wttX509v3, "");
    }
    
    public final void sign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode, String tokenID) {
        sign(certificate, embedMode, TSBXMLWSSETokenType.wttX509v3, tokenID);
    }
    
    /**
     * Same flow as the certificate-store sign, but a single certificate is stored in the token and
     * passed to the base signer.
     */
    public final void sign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedMode,
        TSBXMLWSSETokenType tokenType, String tokenID)
    {
        TElXMLDOMElement element = null;
        ensureSecurityHeader();
        if ((embedMode.fpcOrdinal() == 1) || (embedMode.fpcOrdinal() == 3) || (embedMode.fpcOrdinal() == 2))
        {
            // A non-empty id is looked up in the envelope as a wsu id so an existing token element
            // can be reused.
            if ((tokenID == null ? 0 : tokenID.length()) > 0)
                element = SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), tokenID, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
            else
                element = null;
            if (element == null)
            {
                // With no id given, one is generated as "id-" plus a random decimal number.
                if ((tokenID == null ? 0 : tokenID.length()) == 0)
                {
                    String[] ids = new String[1];
                    ArrayHelper.initStrings(ids, 0);
                    ids[0] = tokenID;
                    ArrayHelper.concat(ids, "id-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
                    tokenID = ids[0];
                }
                // The new token joins the security header before its element is taken.
                TElXMLWSSEBinarySecurityToken nextBinToken = new TElXMLWSSEBinarySecurityToken();
                FSecurityHeader.addToken(nextBinToken);
                element = nextBinToken.getXMLElement();
                nextBinToken.setCertificate(certificate, tokenType);
                nextBinToken.setID(tokenID);
            }
            // Ordinal 2 adds a signed reference to the token element.
            if (embedMode.fpcOrdinal() == 2)
            {
                TElXMLReference reference = createStandardReference();
                FReferences.add(reference);
                String[] uris = new String[1];
                ArrayHelper.initStrings(uris, 0);
                uris[0] = "";
                ArrayHelper.concat(uris, "#", tokenID);
                reference.setURI(uris[0]);
                reference.setURINode(element);
            }
            // Pending reference for doBeforeSign, pointing at "#tokenID" with the value type of
            // tokenType.
            FSecurityTokenReference = new TElXMLWSSESecurityTokenReference(true);
            FSecurityTokenReference.setReferenceType((short) 1);
            TElXMLWSSEReference nextReference = FSecurityTokenReference.getReference();
            String[] uris = new String[1];
            ArrayHelper.initStrings(uris, 0);
            uris[0] = "";
            ArrayHelper.concat(uris, "#", tokenID);
            nextReference.setURI(uris[0]);
            FSecurityTokenReference.getReference().setValueType(SBXMLWSSCore.wsseTokenTypeToURI(tokenType));
        }
        // Ordinals 0 and 3 ask the base signer to create a KeyInfo element; ordinals 1 and 2 rely
        // only on the token reference.
        boolean addTokenToReference = (embedMode.fpcOrdinal() == 0) 
            || (embedMode.fpcOrdinal() == 3);
        super.sign(FSecurityHeader.getXMLElement(), certificate, addTokenToReference, true, (short) 8);
    } // TElXMLWSSSignatureHandler.Sign
    
    /**
     * Rejected because the caller may not choose the parent element for this handler.
     */
    @Override
    public void sign(TElXMLDOMElement value, TElCustomCertStorage certStorage, boolean createKeyInfoElement, boolean addX509Data, short createKeyValue) {
        throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
    }
    
    /**
     * Rejected for the same reason, with a single certificate.
     */
    @Override
    public void sign(TElXMLDOMElement value, TElX509Certificate certificate, boolean createKeyInfoElement, boolean addX509Data, short createKeyValue) {
        throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
    }
    
    /**
     * Rejected; use the key-info sign without an element below.
     */
    @Override
    public void sign(TElXMLDOMElement value, TElXMLKeyInfoData keyInfo, short createKeyValue, boolean addX509Data) {
        throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
    }
    
    /**
     * Key-info signing. The key info is passed to the base signer as given, with no token or token
     * reference, and the signature is placed in the security header.
     */
    public final void sign(TElXMLKeyInfoData keyInfo, short createKeyValue, boolean addX509Data)
    {
        ensureSecurityHeader();
        super.sign(FSecurityHeader.getXMLElement(), keyInfo, createKeyValue, addX509Data);
    }
    
    
    /**
     * Method pointer typed to return this handler; create uses it to call the factory picked for a
     * given class.
     */
    public static final class VirtualClassMethod extends MethodPointer {
        public VirtualClassMethod() {
            super();
        }
        
        public VirtualClassMethod(Object object, String methodName, Class[] paramTypes) {
            super(object, methodName, paramTypes);
        }
        
        public VirtualClassMethod(ClassTypeDescriptor classTypeDescriptor) {
            super(classTypeDescriptor);
        }
        
        /**
         * Invokes the bound method with no arguments and casts the result to this handler type.
         */
        public final TElXMLWSSSignatureHandler invoke() {
            return (TElXMLWSSSignatureHandler) invokeObjectFunc(new Object[0]);
        }
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
}
