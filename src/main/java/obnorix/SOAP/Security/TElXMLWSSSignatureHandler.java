/*
 * Signs SOAP messages with a signature placed in a WS-Security Security header block, and during
 * verification collects the certificates that the signature's KeyInfo reaches through
 * SecurityTokenReference elements. Each sign overload first makes sure a header block exists. It
 * can then add a BinarySecurityToken carrying the certificates and prepare a token reference,
 * before handing the header element to the base handler's signing routine. doBeforeSign later
 * moves that pending token reference into the signer's KeyInfo. The initiateAsyncSign overloads
 * wrap the same sign calls between beginAsyncOperation and endAsyncOperation, while the base
 * overloads that take an explicit container element are overridden to throw.
 */
package obnorix.SOAP.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.SignatureKeyInfoUtil;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.DC.TElDCParameters;
import obnorix.SOAP.EElXMLSOAPSecurityError;
import obnorix.SOAP.TElXMLSOAPBaseSignatureHandler;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLC14NTransform;
import obnorix.XML.Security.TElXMLKeyInfoData;
import obnorix.XML.Security.TElXMLKeyInfoNode;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

public class TElXMLWSSSignatureHandler extends TElXMLSOAPBaseSignatureHandler
{
	/*$DelphiConstructor$*/
	public static TElXMLWSSSignatureHandler create(Class virtualClass)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(virtualClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	/*$DelphiVirtualConstructor$*/
	public static TElXMLWSSSignatureHandler create__fpcvirtualclassmethod__(Class virtualClass)
	{
		return new TElXMLWSSSignatureHandler();
	}
	
	static
	{
		TElXMLWSSSignatureHandler.fpc_init_typed_consts_helper();
	}
	
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Delegates to the base class entry point; the test specific to this handler lives in the
	 * __fpcvirtualclassmethod__ variant below.
	 */
	public static boolean isSignatureSupported(Class virtualClass, TElXMLDOMElement element)
	{
		return TElXMLSOAPBaseSignatureHandler.isSignatureSupported(virtualClass, element);
	}
	
	/**
	 * Accepts a signature only when its parent is an element named Security in the WS-Security
	 * secext namespace; a null element or one without a parent gives false rather than an
	 * exception.
	 */
	public static boolean isSignatureSupported__fpcvirtualclassmethod__(Class virtualClass, TElXMLDOMElement element)
	{
		if ((element != null) && (element.getParentNode() != null))
		{
			return (element.getParentNode().getLocalName().equals("Security") && element.getParentNode().getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"));
		}
		else
		{
			return false;
		}
	}
	
	public static String getName(Class virtualClass)
	{
		return TElXMLSOAPBaseSignatureHandler.getName(virtualClass);
	}
	
	public static String getName__fpcvirtualclassmethod__(Class virtualClass)
	{
		return "WSS Signature Handler";
	}
	
	/**
	 * Header block the signature is written into; created on demand by ensureSecurityHeader or set
	 * through setSecurityHeader, and dropped by reset.
	 */
	protected TElXMLWSSESecurity FSecurityHeader;
	/**
	 * Token reference built by the certificate sign overloads and waiting for doBeforeSign, which
	 * moves it into the signer's KeyInfo and then nulls this field.
	 */
	protected TElXMLWSSESecurityTokenReference FSecurityTokenReference;
	
	/*$DelphiConstructor()$*/
	public TElXMLWSSSignatureHandler(TSBBaseObject owner)
	{
		super(owner);
	}
	
	public TElXMLWSSSignatureHandler()
	{
		super();
	}



	
	
	/**
	 * Typed wrapper whose invoke casts the untyped result of the bound virtual method to this
	 * handler type.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateInvoker(Object instance, String methodName, Class<?>[] args)
		{
			super(instance, methodName, args);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElXMLWSSSignatureHandler invoke()
		{
			return (TElXMLWSSSignatureHandler) invokeObjectFunc(new Object[] {  });
		}
	}
	
	/**
	 * Starts an asynchronous signature with no certificate, no embedding and an empty token id,
	 * through the certificate overload.
	 */
	public final TElDCAsyncState initiateAsyncSign()
	{
		return initiateAsyncSign((TElX509Certificate)null, TSBXMLWSSEmbedCertificate.wecNone, "");
	}
	
	/**
	 * After the base class loads certificates, walks every KeyInfo item of the verifier's
	 * signature and adds certificates to FCertificates for each SecurityTokenReference element in
	 * the secext namespace. A reference of type 2 extracts certificates from its key identifier
	 * directly. Any other type is resolved to referenced elements, each is matched to a parsed
	 * security token, and only binary security tokens contribute.
	 */
	@Override
	public void loadCertificates()
	{
		SBXMLSOAPSecurityContext vars = new SBXMLSOAPSecurityContext();
		vars.self = this;
		super.loadCertificates();
		// i is the last index; with no KeyInfo items it is -1 and the loop body never runs.
		int i = vars.self.FVerifier.getSignature().getKeyInfo().getCount() - 1;
		if (i >= 0)
		{
			int i1 = -1;
			do
			{
				// Incrementing at the top of the do-while is what lets the continue below work:
				// continue jumps to the while test, and the index has already moved on.
				i1++;
				if (SignatureKeyInfoUtil.getKeyInfoItem(vars.self.FVerifier, i1) instanceof TElXMLKeyInfoNode)
				{
					TElXMLKeyInfoNode nd = (TElXMLKeyInfoNode) SignatureKeyInfoUtil.getKeyInfoItem(vars.self.FVerifier, i1);
					if (nd.getValue() instanceof TElXMLDOMElement)
					{
						if (!((TElXMLDOMNode) nd.getValue()).getLocalName().equals("SecurityTokenReference") || !((TElXMLDOMNode) nd.getValue()).getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"))
						{
							continue;
						}
						
						// The parsed reference is a temporary owned by this method and freed in
						// the finally block even when loadFromXML throws.
						TElXMLWSSESecurityTokenReference t1 = new TElXMLWSSESecurityTokenReference(true);
						try
						{
							t1.loadFromXML((TElXMLDOMElement) nd.getValue());
							if (t1.getReferenceType() != 2)
							{
								// The returned node set belongs to this method and is freed once
								// its elements have been searched.
								TElXMLNodeSet ns = getReferencedElements(vars, t1);
								try
								{
									int i2 = ns.getCount() - 1;
									if (i2 >= 0)
									{
										int i3 = -1;
										do
										{
											i3++;
											// An element that is not the XML of any token in the
											// message's security headers gives null and
											// contributes nothing.
											TElXMLWSSEBaseToken tk = searchForSecurityToken(vars, (TElXMLDOMElement) ns.getNode(i3));
											if (tk instanceof TElXMLWSSEBinarySecurityToken)
											{
												((TElXMLWSSEBinarySecurityToken) tk).extractCertificates(vars.self.FCertificates);
											}
										}
										while (!(i2 <= i3));
									}
								}
								finally
								{
									SBUtils.freeAndNil(new Object[] { ns });
								}
							}
							else
							{
								t1.getKeyIdentifier().extractCertificates(vars.self.FCertificates);
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { t1 });
						}
					}
				}
			}
			while (!(i <= i1));
		}
	}
	
	/**
	 * Defaults to embedding the storage's certificates in a binary security token of PKCS7 type,
	 * with a generated id.
	 */
	public final void sign(TElCustomCertStorage storage)
	{
		sign(storage, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage)
	{
		return initiateAsyncSign(storage, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}
	
	public final void sign(TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert)
	{
		sign(storage, embedCert, TSBXMLWSSETokenType.wttPKCS7, "");
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert)
	{
		return initiateAsyncSign(storage, embedCert, TSBXMLWSSETokenType.wttPKCS7, "");
	}
	
	public final void sign(TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert, String tokenID)
	{
		sign(storage, embedCert, TSBXMLWSSETokenType.wttPKCS7, tokenID);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert, String tokenID)
	{
		return initiateAsyncSign(storage, embedCert, TSBXMLWSSETokenType.wttPKCS7, tokenID);
	}
	
	/**
	 * Signs with the certificates in storage. For embedCert ordinals 1, 2 and 3 it reuses the
	 * element carrying the given wsu id, or else adds a new binary security token to the header.
	 * Ordinal 2 also adds a reference so the token itself is signed. A SecurityTokenReference
	 * pointing at the token is then prepared for doBeforeSign. Other ordinals build no token and
	 * no token reference.
	 */
	public final void sign(TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert, TSBXMLWSSETokenType tokenType, String tokenID)
	{
		// Throws when no envelope is attached, before any part of the message is touched.
		ensureSecurityHeader();
		TElXMLDOMElement tok = null;
		if ((embedCert.fpcOrdinal() == 1) || (embedCert.fpcOrdinal() == 3) || (embedCert.fpcOrdinal() == 2))
		{
			// A caller-supplied id is first looked up as a wsu id anywhere in the envelope, so an
			// existing token element is reused rather than duplicated.
			if ((tokenID != null) && (tokenID.length() > 0))
			{
				tok = SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), tokenID, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
			}
			
			// When an id was given but not found, the new token keeps that id; only a null or
			// empty id is replaced by a random one.
			if (tok == null)
			{
				if ((tokenID == null) || (tokenID.length() == 0))
				{
					// Masking with a long widens the random int into a non-negative long, so the
					// id text never carries a minus sign; a draw of 42 gives id-42.
					tokenID = new StringBuilder("id-").append(SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL)).toString();
				}
				
				TElXMLWSSEBinarySecurityToken token = new TElXMLWSSEBinarySecurityToken();
				FSecurityHeader.addToken(token);
				// tok is taken from the new token so the signed reference below can point at this
				// node without an id lookup.
				tok = token.getXMLElement();
				token.setCertificates(storage, tokenType);
				token.setID(tokenID);
			}
			
			if (embedCert.fpcOrdinal() == 2)
			{
				// Built through createStandardReference, so it carries the extra C14N transform
				// this class adds; setting URINode binds it to the token element directly.
				TElXMLReference reference = createStandardReference();
				FReferences.add(reference);
				reference.setURI(new StringBuilder().append("#").append(tokenID).toString());
				reference.setURINode(tok);
			}
			
			// Reference type 1 is the kind getReferencedElements resolves through a local URI, so
			// the #id written here can be followed back to the token on verification.
			FSecurityTokenReference = new TElXMLWSSESecurityTokenReference(true);
			FSecurityTokenReference.setReferenceType((short) 1);
			TElXMLWSSEReference wsseReference = FSecurityTokenReference.getReference();
			wsseReference.setURI(new StringBuilder().append("#").append(tokenID).toString());
			wsseReference = FSecurityTokenReference.getReference();
			wsseReference.setValueType(SBXMLWSSCore.wsseTokenTypeToURI(tokenType));
		}
		// Ordinals 0 and 3 set the boolean passed as the base method's isLegacyAlgorithms
		// argument; ordinals 1 and 2 clear it.
		boolean reordered = (embedCert.fpcOrdinal() == 0) || (embedCert.fpcOrdinal() == 3);
		// super.sign reaches the base implementation directly; this class overrides the same
		// overload to throw, so it must not be called through this.
		super.sign(FSecurityHeader.getXMLElement(), storage, reordered, true, (short) 8);
	}
	
	/**
	 * Runs the synchronous sign between beginAsyncOperation and endAsyncOperation, with no
	 * parameters and an empty content buffer. On any throwable the operation is ended first and
	 * the throwable rethrown, so no async operation stays open; on success the state from
	 * endAsyncOperation is returned.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert, TSBXMLWSSETokenType tokenType, String tokenID)
	{
		beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			sign(storage, embedCert, tokenType, tokenID);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final void sign(TElX509Certificate cert)
	{
		sign(cert, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}
	
	/**
	 * Same as the overload above, except that contentBuffer is handed to beginAsyncOperation.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert, TSBXMLWSSETokenType tokenType, String tokenID, byte[] contentBuffer)
	{
		beginAsyncOperation(null, contentBuffer);
		try
		{
			sign(storage, embedCert, tokenType, tokenID);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	/**
	 * Defaults the token type to X.509 v3 with an empty id, so a random id is generated whenever a
	 * token is created.
	 */
	public final void sign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert)
	{
		sign(certificate, embedCert, TSBXMLWSSETokenType.wttX509v3, "");
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate)
	{
		return initiateAsyncSign(certificate, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}
	
	public final void sign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert, String tokenID)
	{
		sign(certificate, embedCert, TSBXMLWSSETokenType.wttX509v3, tokenID);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert)
	{
		return initiateAsyncSign(certificate, embedCert, TSBXMLWSSETokenType.wttX509v3, "");
	}
	
	/**
	 * Mirrors the storage overload, but the token holds this single certificate and the base sign
	 * receives it instead of a storage; the same ordinal rules for token, signed reference and
	 * token reference apply.
	 */
	public final void sign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert, TSBXMLWSSETokenType tokenType, String tokenID)
	{
		ensureSecurityHeader();
		TElXMLDOMElement tok = null;
		if ((embedCert.fpcOrdinal() == 1) || (embedCert.fpcOrdinal() == 3) || (embedCert.fpcOrdinal() == 2))
		{
			if ((tokenID != null) && (tokenID.length() > 0))
			{
				tok = SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), tokenID, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
			}
			
			if (tok == null)
			{
				if ((tokenID == null) || (tokenID.length() == 0))
				{
					tokenID = new StringBuilder("id-").append(SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL)).toString();
				}
				
				TElXMLWSSEBinarySecurityToken token = new TElXMLWSSEBinarySecurityToken();
				FSecurityHeader.addToken(token);
				tok = token.getXMLElement();
				token.setCertificate(certificate, tokenType);
				token.setID(tokenID);
			}
			
			if (embedCert.fpcOrdinal() == 2)
			{
				TElXMLReference reference = createStandardReference();
				FReferences.add(reference);
				reference.setURI(new StringBuilder().append("#").append(tokenID).toString());
				reference.setURINode(tok);
			}
			
			FSecurityTokenReference = new TElXMLWSSESecurityTokenReference(true);
			FSecurityTokenReference.setReferenceType((short) 1);
			TElXMLWSSEReference wsseReference = FSecurityTokenReference.getReference();
			wsseReference.setURI(new StringBuilder().append("#").append(tokenID).toString());
			wsseReference = FSecurityTokenReference.getReference();
			wsseReference.setValueType(SBXMLWSSCore.wsseTokenTypeToURI(tokenType));
		}
		boolean reordered = (embedCert.fpcOrdinal() == 0) || (embedCert.fpcOrdinal() == 3);
		// Calls the base implementation directly, since this class overrides the same signature to
		// throw.
		super.sign(FSecurityHeader.getXMLElement(), certificate, reordered, true, (short) 8);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert, String tokenID)
	{
		return initiateAsyncSign(certificate, embedCert, TSBXMLWSSETokenType.wttX509v3, tokenID);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert, TSBXMLWSSETokenType tokenType, String tokenID)
	{
		beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			sign(certificate, embedCert, tokenType, tokenID);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert, TSBXMLWSSETokenType tokenType, String tokenID, byte[] contentBuffer)
	{
		beginAsyncOperation(null, contentBuffer);
		try
		{
			sign(certificate, embedCert, tokenType, tokenID);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	/**
	 * Signs with prebuilt key info: no token or token reference is made here, and only the header
	 * block is ensured and used as the container.
	 */
	public final void sign(TElXMLKeyInfoData keyInfo, short prefixCount, boolean useEmbedded)
	{
		ensureSecurityHeader();
		// useEmbedded is passed through as the base method's skipKeyInfo argument.
		super.sign(FSecurityHeader.getXMLElement(), keyInfo, prefixCount, useEmbedded);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyInfo, short prefixCount, boolean useEmbedded)
	{
		beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			sign(keyInfo, prefixCount, useEmbedded);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyInfo, short prefixCount, boolean useEmbedded, byte[] contentBuffer)
	{
		beginAsyncOperation(null, contentBuffer);
		try
		{
			sign(keyInfo, prefixCount, useEmbedded);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	/**
	 * Base overloads that take a caller-chosen container element are closed off; signing here goes
	 * into the handler's security header, so these paths throw.
	 */
	@Override
	public void sign(TElXMLDOMElement containerElement, TElCustomCertStorage storage, boolean isLegacyAlgorithms, boolean embedCertificate, short prefixCount)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public void sign(TElXMLDOMElement containerElement, TElX509Certificate certificate, boolean isLegacyAlgorithms, boolean embedCertificate, short prefixCount)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public void sign(TElXMLDOMElement containerElement, TElXMLKeyInfoData keyInfo, short prefixCount, boolean skipKeyInfo)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	/**
	 * Variant of the no-argument form that carries asyncParams: null certificate, no embedding,
	 * empty id.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams)
	{
		return initiateAsyncSign(asyncParams, (TElX509Certificate)null, TSBXMLWSSEmbedCertificate.wecNone, "");
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElCustomCertStorage storage)
	{
		return initiateAsyncSign(asyncParams, storage, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert)
	{
		return initiateAsyncSign(asyncParams, storage, embedCert, TSBXMLWSSETokenType.wttPKCS7, "");
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert, String tokenID)
	{
		return initiateAsyncSign(asyncParams, storage, embedCert, TSBXMLWSSETokenType.wttPKCS7, tokenID);
	}
	
	/**
	 * Same begin, sign, end pattern as above, but the given asyncParams reach beginAsyncOperation.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert, TSBXMLWSSETokenType tokenType, String tokenID)
	{
		beginAsyncOperation(asyncParams, SBUtils.emptyArray());
		try
		{
			sign(storage, embedCert, tokenType, tokenID);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElCustomCertStorage storage, TSBXMLWSSEmbedCertificate embedCert, TSBXMLWSSETokenType tokenType, String tokenID, byte[] contentBuffer)
	{
		beginAsyncOperation(asyncParams, contentBuffer);
		try
		{
			sign(storage, embedCert, tokenType, tokenID);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElX509Certificate certificate)
	{
		return initiateAsyncSign(asyncParams, certificate, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert)
	{
		return initiateAsyncSign(asyncParams, certificate, embedCert, TSBXMLWSSETokenType.wttX509v3, "");
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert, String tokenID)
	{
		return initiateAsyncSign(asyncParams, certificate, embedCert, TSBXMLWSSETokenType.wttX509v3, tokenID);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert, TSBXMLWSSETokenType tokenType, String tokenID)
	{
		beginAsyncOperation(asyncParams, SBUtils.emptyArray());
		try
		{
			sign(certificate, embedCert, tokenType, tokenID);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElX509Certificate certificate, TSBXMLWSSEmbedCertificate embedCert, TSBXMLWSSETokenType tokenType, String tokenID, byte[] contentBuffer)
	{
		beginAsyncOperation(asyncParams, contentBuffer);
		try
		{
			sign(certificate, embedCert, tokenType, tokenID);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElXMLKeyInfoData keyInfo, short prefixCount, boolean useEmbedded)
	{
		beginAsyncOperation(asyncParams, SBUtils.emptyArray());
		try
		{
			sign(keyInfo, prefixCount, useEmbedded);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElXMLKeyInfoData keyInfo, short prefixCount, boolean useEmbedded, byte[] contentBuffer)
	{
		beginAsyncOperation(asyncParams, contentBuffer);
		try
		{
			sign(keyInfo, prefixCount, useEmbedded);
		}
		catch (Throwable e)
		{
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	/**
	 * Async forms with an explicit container element are rejected for the same reason as the sign
	 * overloads above.
	 */
	@Override
	public TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElXMLDOMElement containerElement, TElXMLKeyInfoData keyInfo, short prefixCount, boolean useEmbedded)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElXMLDOMElement containerElement, TElX509Certificate certificate, boolean isLegacyAlgorithms, boolean embedCertificate, short prefixCount)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public TElDCAsyncState initiateAsyncSign(TElDCParameters asyncParams, TElXMLDOMElement containerElement, TElCustomCertStorage storage, boolean isLegacyAlgorithms, boolean embedCertificate, short prefixCount)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement containerElement, TElXMLKeyInfoData keyInfo, short prefixCount, boolean useEmbedded)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement containerElement, TElX509Certificate certificate, boolean isLegacyAlgorithms, boolean embedCertificate, short prefixCount)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement containerElement, TElCustomCertStorage storage, boolean isLegacyAlgorithms, boolean embedCertificate, short prefixCount)
	{
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	/**
	 * Returns a new node set that the caller must free. Reference type 1 yields at most one
	 * element, found by the id in its local URI. Type 3 with an embedded node yields that node's
	 * children of node type 1. Anything else yields an empty set.
	 */
	public static final TElXMLNodeSet getReferencedElements(SBXMLSOAPSecurityContext vars, TElXMLWSSESecurityTokenReference token)
	{
		TElXMLNodeSet result = new TElXMLNodeSet(false);
		if (token.getReferenceType() == 1)
		{
			TElXMLWSSEReference reference = token.getReference();
			String uri = reference.getURI();
			String[] id = new String[1];
			boolean extracted = SBXMLUtils.extractIdFromLocalURI(uri, id);
			String tok = id[0];
			if (extracted && (tok != null) && (tok.length() > 0))
			{
				// The wsu id attribute is tried first across the whole owner document, then a
				// lookup without the namespace, so tokens identified either way resolve.
				TElXMLDOMElement ndt = SBXMLUtils.findElementById(vars.self.FXMLElement.getOwnerDocument().getDocumentElement(), tok, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
				if (ndt == null)
				{
					ndt = SBXMLUtils.findElementById(vars.self.FXMLElement.getOwnerDocument().getDocumentElement(), tok);
				}
				
				if (ndt != null)
				{
					result.add(ndt);
				}
				
				SBUtils.releaseString(new String[] { tok });
			}
		}
		else
		{
			if ((token.getReferenceType() == 3) && (token.getEmbeddedNode() != null))
			{
				TElXMLDOMNode nd = token.getEmbeddedNode().getFirstChild();
				while (nd != null)
				{
					if (nd.getNodeType() == 1)
					{
						result.add(nd);
					}
					
					nd = nd.getNextSibling();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Finds the token whose XML element is this very node, compared by identity rather than
	 * content, across every security header of the message; the first match is returned and null
	 * means no match.
	 */
	public static final TElXMLWSSEBaseToken searchForSecurityToken(SBXMLSOAPSecurityContext vars, TElXMLDOMElement element)
	{
		int i = vars.self.FSOAPMessage.getSecurityHeaderCount() - 1;
		if (i >= 0)
		{
			int i1 = -1;
			do
			{
				i1++;
				TElXMLWSSESecurity sh = vars.self.FSOAPMessage.getSecurityHeader(i1);
				int i2 = sh.getTokenCount() - 1;
				if (i2 >= 0)
				{
					int i3 = -1;
					do
					{
						i3++;
						if (sh.getToken(i3).getXMLElement() == element)
						{
							return sh.getToken(i3);
						}
					}
					while (!(i2 <= i3));
				}
			}
			while (!(i <= i1));
		}
		
		return null;
	}
	
	/**
	 * Appends a C14N transform with mode 3 to every reference made through this method, including
	 * the token reference that sign adds for ordinal 2.
	 */
	@Override
	public TElXMLReference createStandardReference()
	{
		TElXMLReference result;
		result = super.createStandardReference();
		result.getTransformChain().add(new TElXMLC14NTransform((short) 3));
		return result;
	}
	
	/**
	 * Adds the pending token reference to the signature's KeyInfo before the base step; clearing
	 * the field keeps it from being added twice and keeps reset from freeing an object now held by
	 * KeyInfo.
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
	}
	
	/**
	 * Fixes the canonicalization method to mode 3 before the base class prepares the signer.
	 */
	@Override
	public void doPrepareSignature(TElXMLSigner signer)
	{
		signer.setCanonicalizationMethod((short) 3);
		super.doPrepareSignature(signer);
	}
	
	/**
	 * Requires an attached envelope and creates the security header only on first use; later calls
	 * reuse the existing one, including a header set through setSecurityHeader.
	 */
	public final void ensureSecurityHeader()
	{
		if ((FSOAPMessage == null) || (FSOAPMessage.getEnvelope() == null))
		{
			throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
		}
		if (FSecurityHeader == null)
		{
			int headerIndex = FSOAPMessage.addSecurityHeader();
			FSecurityHeader = FSOAPMessage.getSecurityHeader(headerIndex);
		}
	}
	
	public TElXMLWSSESecurity getSecurityHeader()
	{
		return FSecurityHeader;
	}
	
	/**
	 * Ids are read and written through the wsu helpers, matching the wsu namespace that sign and
	 * resolveReferences search first.
	 */
	@Override
	public String getStandardElementId(TElXMLDOMElement element)
	{
		return SBXMLWSSCore.wsuGetElementId(element);
	}
	
	/**
	 * Besides the base reset, drops the security header field without freeing it and frees any
	 * token reference that doBeforeSign never consumed.
	 */
	@Override
	public void reset()
	{
		super.reset();
		FSecurityHeader = null;
		// freeAndNil frees the object in the slot and clears the slot
		Object[] slot = new Object[] { FSecurityTokenReference };
		SBUtils.freeAndNil(slot);
		FSecurityTokenReference = (TElXMLWSSESecurityTokenReference) slot[0];
	}
	
	/**
	 * After the base pass, gives each still-unresolved reference a node. An empty URI on a
	 * reference that has one means the whole document, so the document element is used. Otherwise
	 * the id from a local URI is searched as a wsu id in this handler's element, then in the
	 * envelope, then the same two places with the secext namespace, stopping at the first hit.
	 */
	@Override
	public void resolveReferences()
	{
		super.resolveReferences();
		TElXMLReferenceList lst = getReferences();
		if (lst != null)
		{
			int i = lst.getCount() - 1;
			String tok = "";
			if (i >= 0)
			{
				int i1 = -1;
				do
				{
					i1++;
					TElXMLReference refer = lst.getReference(i1);
					if (!refer.isURIResolved())
					{
						String ts = refer.getURI();
						// A null or empty URI on a reference without HasURI goes to the id branch
						// instead, where extractIdFromLocalURI decides whether any lookup happens.
						if (((ts == null) || (ts.length() == 0)) && refer.getHasURI())
						{
							refer.setURINode(FXMLElement.getOwnerDocument().getDocumentElement());
						}
						else
						{
							String[] id = new String[1];
							boolean extracted = SBXMLUtils.extractIdFromLocalURI(refer.getURI(), id);
							tok = id[0];
							if (extracted && (tok != null) && (tok.length() > 0))
							{
								refer.setURINode(SBXMLUtils.findElementById(FXMLElement, tok, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"));
								if (refer.getURINode() == null)
								{
									refer.setURINode(SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), tok, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"));
								}
								
								if (refer.getURINode() == null)
								{
									refer.setURINode(SBXMLUtils.findElementById(FXMLElement, tok, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"));
									if (refer.getURINode() == null)
									{
										refer.setURINode(SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), tok, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"));
									}
								}
							}
						}
					}
				}
				while (!(i <= i1));
			}
			
			SBUtils.releaseString(new String[] { tok });
		}
	}
	
	/**
	 * Allowed only before the signature is calculated; afterwards it throws and the current header
	 * stays in place.
	 */
	public final void setSecurityHeader(TElXMLWSSESecurity value)
	{
		if (getIsCalculated())
		{
			throw new EElXMLSOAPSecurityError(729613, "Failed to change security header block for calculated signature");
		}
		FSecurityHeader = value;
	}
	
	@Override
	public void setStandardElementId(TElXMLDOMElement element, String value)
	{
		SBXMLWSSCore.wsuSetElementId(element, value);
	}
	
}
