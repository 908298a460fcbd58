/*
 * Wraps a WS-Security BinarySecurityToken XML element and moves X.509 certificates into and out of
 * it. All token state lives in the loaded element. The element text holds Base64 bytes, and the
 * ValueType and EncodingType attributes name the format, so every accessor throws until an element
 * is present. Readers call getTokenType to classify the two attributes, decode the Base64 text and
 * parse it as a single certificate, a PKCS#7 signed-data message or a PKIPath ASN.1 sequence,
 * adding the results to a certificate storage. Writers serialize certificates into one of these
 * three forms, Base64-encode the bytes and then set the matching attributes, so each setter
 * produces what its extractor expects.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBPKCS7ContentType;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

/**
 * Extends the base WSSE token with binary-token accessors; the inherited FXMLElement is the only
 * state these methods read or write.
 */
public class TElXMLWSSEBinarySecurityToken extends TElXMLWSSEBaseToken
{
    /**
     * Typed method pointer used by create(Class, String) to call a name-only factory resolved at
     * run time and cast its result to this token type.
     */
    public static final class CreateByName extends MethodPointer
	{
		public CreateByName(){
			super();
		}
		
		public CreateByName(Object data, String funcName, Class[] params){
			super(data, funcName, params);
		}
		
		public CreateByName(ClassTypeDescriptor methodInfo)
		{
			super(methodInfo);
		}

		/**
		 * The name goes in as the single argument; the cast throws ClassCastException if the
		 * resolved method returns some other type.
		 */
		public final TElXMLWSSEBinarySecurityToken invoke(String name)
		{
			return (TElXMLWSSEBinarySecurityToken) this.invokeObjectFunc(new Object[] { name });
		}
	}
	
	/**
	 * Same role as CreateByName, for the factory that takes an owner element as well as a name.
	 */
	public static final class CreateByElement extends MethodPointer
	{
		public CreateByElement(){
			super();
		}
		
		public CreateByElement(Object data, String funcName, Class[] params){
			super(data, funcName, params);
		}
		
		public CreateByElement(ClassTypeDescriptor methodInfo)
		{
			super(methodInfo);
		}

		public final TElXMLWSSEBinarySecurityToken  invoke(TElXMLDOMElement el, String name)
		{
			return (TElXMLWSSEBinarySecurityToken) this.invokeObjectFunc(new Object[] { el, name });
		}
	}

    /**
     * Passes the literal element name into the same base-constructor slot that the String overload
     * fills with its argument.
     */
    public TElXMLWSSEBinarySecurityToken() 
    {
        super("BinarySecurityToken");
    }

    public TElXMLWSSEBinarySecurityToken(String namespace) 
    {
        super(namespace);
    }

    /**
     * Element-owning counterpart of the no-argument constructor, again supplying the literal name.
     */
    public TElXMLWSSEBinarySecurityToken(TElXMLDOMElement ownerElement) 
    {
        super(ownerElement, "BinarySecurityToken");
    }

    public TElXMLWSSEBinarySecurityToken(TElXMLDOMElement ownerElement, String namespace) 
    {
        super(ownerElement, namespace);
    }

    // Virtual constructor: resolves create__fpcvirtualclassmethod__ on the given class by name
    public static TElXMLWSSEBinarySecurityToken create(Class cls, String namespace)
    {
    	CreateByName cr = new CreateByName();
    	new CreateByName(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(cr);
    	return cr.invoke(namespace);
    }
    
    /**
     * Element-taking variant of the virtual constructor above: resolves the three-parameter
     * create__fpcvirtualclassmethod__ on cls, copies the resolved pointer into cr and forwards the
     * element and namespace.
     */
    public static TElXMLWSSEBinarySecurityToken create(Class cls, TElXMLDOMElement el, String namespace)
    {
    	CreateByElement cr = new CreateByElement();
    	new CreateByElement(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElXMLDOMElement.class, String.class }).fpcDeepCopy(cr);
    	return cr.invoke(el, namespace);
    }

    /**
     * Adds nothing to the base teardown; this and clear only delegate.
     */
    public void Destroy()
    {
        super.Destroy();
    }

    public void clear()
    {
        super.clear();
    }

    /**
     * Both attributes must match for a known type. For example, a ValueType ending in #X509v1 with
     * Base64Binary encoding yields wttX509v3, while the same ValueType with any other encoding
     * stays wttUnknown. Both the X509v1 and X509v3 value types map to the one wttX509v3 result.
     */
    public final TSBXMLWSSETokenType getTokenType()
    {
        String s = getValueType();
        String st = getEncodingType();
        TSBXMLWSSETokenType result = TSBXMLWSSETokenType.wttUnknown;
        try
        {
            if (ArrayHelper.compareStrings(s, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v1") == 0 || s.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3"))
            {
                if ((ArrayHelper.compareStrings(st, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary") == 0))
                {
                    result = TSBXMLWSSETokenType.wttX509v3;
                }
            }
            else if (s.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7"))
            {
                if ((ArrayHelper.compareStrings(st, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary") == 0))
                {
                    result = TSBXMLWSSETokenType.wttPKCS7;
                }
            }
            else if (s.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1"))
            {
                if ((ArrayHelper.compareStrings(st, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary") == 0))
                {
                    result = TSBXMLWSSETokenType.wttX509PKIPathv1;
                }
            }
            else
            {
                result = TSBXMLWSSETokenType.wttUnknown;
            }

        }
        finally
        {
            // The fetched attribute strings are released in finally, so this runs on both the
            // normal path and the exception path.
            String[] tmp_s = new String[1]; tmp_s[0] = s;
            SBUtils.releaseString(tmp_s);
            String[] tmp_st = new String[1]; tmp_st[0] = st;
            SBUtils.releaseString(tmp_st);
        }

        return result;
    }

    /**
     * Accepts only a wttX509v3 token and fills the caller's certificate object from the decoded
     * bytes. Empty data returns without touching o, and the decoded buffer is released whether
     * loading succeeds or throws.
     */
    public final void extractCertificate(TElX509Certificate o)
    {
        byte[] arr_data;
  
        if (getTokenType() != TSBXMLWSSETokenType.wttX509v3)
            throw new EElXMLWSSError(729352, "Invalid value type");
  
  		arr_data = SBXMLUtils.convertFromBase64String(getData());
        int count = (arr_data != null) ? arr_data.length : 0;
        if (count > 0)
        {
            try
            {
                o.loadFromBuffer(arr_data, 0, (arr_data != null) ? arr_data.length : 0);
            }
            finally
            {
            	byte[][] tmp_arr_data = new byte[1][]; tmp_arr_data[0] = arr_data;
            	SBUtils.releaseArray(tmp_arr_data);
            	arr_data= tmp_arr_data[0];
            }
        }
    }

    /**
     * Dispatches on the type's ordinal. Case 0 goes through extractCertificate, which itself
     * throws unless the type is wttX509v3. Cases 1 and 2 hand off to the PKCS#7 and PKIPath
     * readers, and any other ordinal adds nothing.
     */
    public final void extractCertificates(TElCustomCertStorage o)
    {
        TSBXMLWSSETokenType type = getTokenType();
        switch (type.fpcOrdinal())
        {
            case 0: {
                // A temporary certificate is filled, added to the storage with the true flag, and
                // freed in finally even when extraction throws.
                TElX509Certificate cer = new TElX509Certificate(null);
                try
                {
                    extractCertificate(cer);
                    o.add(cer, true);
                }
                finally
                {
                    Object[] tmp_cer = new Object[1]; tmp_cer[0] = cer;
                    SBUtils.freeAndNil(tmp_cer);
                    cer = (TElX509Certificate) tmp_cer[0];
                }

                break;
            }
            case 1: {
                extractCertificatesFromPKCS7(o);
                break;
            }
            case 2: {
                extractCertificatesFromPKIPath(o);
                break;
            }
            default:break;
        }

    }

    /**
     * Decodes the token as a PKCS#7 message and exports its embedded certificates. A non-zero load
     * result, or content that is not signed data, is ignored without error and leaves o unchanged.
     */
    public final void extractCertificatesFromPKCS7(TElCustomCertStorage o)
    {
        byte[] arr_data;
  
        if (getTokenType() != TSBXMLWSSETokenType.wttPKCS7)
            throw new EElXMLWSSError(729352, "Invalid value type");
  
        arr_data = SBXMLUtils.convertFromBase64String(getData());
        int count = (arr_data != null) ? arr_data.length : 0;
        // Empty Base64 text is treated as a token with no certificates rather than as an error.
        if (count == 0)
            return;
  
        TElPKCS7Message msg = new TElPKCS7Message();
        try
        {
            if (msg.loadFromBuffer(arr_data) == 0)
            {
                if (msg.getContentType() == TSBPKCS7ContentType.ctSignedData)
                {
                    msg.getSignedData().getCertificates().exportTo(o);
                }

            }
        }
        finally
        {
            Object[] tmp_msg = new Object[1]; tmp_msg[0] = msg;
            SBUtils.freeAndNil(tmp_msg);
            msg = (TElPKCS7Message) tmp_msg[0];
            byte[][] tmp_arr_data = new byte[1][]; tmp_arr_data[0] = arr_data;
          	SBUtils.releaseArray(tmp_arr_data);
          	arr_data= tmp_arr_data[0];
        }
    }

    /**
     * The decoded buffer must load as exactly one top-level field whose tag is the constructed
     * SEQUENCE (constructed bit 0x20 with tag number 0x10, giving 0x30). Each child of that
     * sequence is re-serialized and loaded as one certificate; a buffer that fails these checks
     * adds nothing.
     */
    public final void extractCertificatesFromPKIPath(TElCustomCertStorage o)
    {
        int i = 0;
        byte[] arr_data;
        TElASN1ConstrainedTag pkipath = null;
        
        if (getTokenType() != TSBXMLWSSETokenType.wttX509PKIPathv1)
            throw new EElXMLWSSError(729352, "Invalid value type");

        arr_data = SBXMLUtils.convertFromBase64String(getData());
        int count = (arr_data != null) ? arr_data.length : 0;
        if (count == 0)
            return;

        // One certificate object serves every child: each loadFromBuffer overwrites it before it
        // is added, and it is freed once in finally.
        TElX509Certificate cert = new TElX509Certificate(null);
        try
        {
            pkipath = TElASN1ConstrainedTag.createInstance();
            if ((pkipath.loadFromBufferSingle(arr_data) != -1) && (pkipath.getCount() == 1) && (pkipath.getField(0).checkType((byte)((byte)((byte)(0x00) | (byte)(0x20)) | (byte)(0x10)), true)))
            {
                TElASN1ConstrainedTag certs = (TElASN1ConstrainedTag)pkipath.getField(0);
                int _step_ = 1;
                int _stop_ = certs.getCount() - 1;
                // An empty sequence gives _stop_ = -1, so the loop is skipped. Otherwise i runs
                // from 0 to _stop_ inclusive: a three-certificate path visits 0, 1 and 2, breaking
                // once _stop_ <= i.
                if (_stop_ >= 0)
                {
                    do
                    {
                        try
                        {
                            // first call reports the required size, second call fills the buffer
                            arr_data = (byte[]) ArrayHelper.resizeArray(arr_data, new byte[0], false, true);
                        	// The buffer is reset to length zero and the count to 0 before the
                        	// size query, so the child's size, not leftovers from the previous
                        	// child, decides the length of the second buffer.
                        	byte[][] tmp_arr_data_1 = new byte[1][]; tmp_arr_data_1[0] = arr_data;
                            int[] tmp_count = new int[1];
                            tmp_count[0] = 0;
                            ((TElASN1CustomTag)certs.getField(i)).saveToBuffer(tmp_arr_data_1, tmp_count);
                            count = tmp_count[0];
                            arr_data= tmp_arr_data_1[0];
                            arr_data = (byte[]) ArrayHelper.resizeArray(arr_data, new byte[count], false, true);
                            tmp_arr_data_1 = new byte[1][]; tmp_arr_data_1[0] = arr_data;
                            tmp_count = new int[1];
                            tmp_count[0] = count;
                            ((TElASN1CustomTag)certs.getField(i)).saveToBuffer(tmp_arr_data_1, tmp_count);
                            arr_data= tmp_arr_data_1[0];
                            cert.loadFromBuffer(arr_data);
                            o.add(cert, true);
                        }
                        catch (Exception e)
                        {
                            // A failure on one child goes to the default handler. If the handler
                            // returns false, that child is skipped and the loop continues with the
                            // next one. Otherwise the exception propagates, and finally still
                            // frees the parser, the certificate and the buffer.
                            if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
                        }

                        if (_stop_ <= i)
                            break;

                        i = i + _step_;
                    }
                    while(true);

                }

            }

        }
        finally
        {
            Object[] tmp_pkipath = new Object[1]; tmp_pkipath[0] = pkipath;
            SBUtils.freeAndNil(tmp_pkipath);
            pkipath = (TElASN1ConstrainedTag) tmp_pkipath[0];
            Object[] tmp_cert = new Object[1]; tmp_cert[0] = cert;
            SBUtils.freeAndNil(tmp_cert);
            cert = (TElX509Certificate) tmp_cert[0];
            byte[][] tmp_arr_data = new byte[1][]; tmp_arr_data[0] = arr_data;
          	SBUtils.releaseArray(tmp_arr_data);
          	arr_data= tmp_arr_data[0];
        }
    }

    /**
     * Returns the element's text, which the writers fill with Base64; the extractors decode it and
     * treat an empty result as no data.
     */
    public final String getData()
    {
        if (FXMLElement == null)
            throw new EElXMLWSSError(729347, "Element is not loaded");

        return SBXMLUtils.getTextFromXMLElement(FXMLElement);
    }

    public final String getEncodingType()
    {
        if (FXMLElement == null)
            throw new EElXMLWSSError(729348, "BinarySecurityToken is not loaded");

        return FXMLElement.getAttribStrings("EncodingType");
    }

    /**
     * Returned as raw text; getTokenType compares it against fixed URIs, so any variation in the
     * attribute leaves the token unknown.
     */
    public final String getValueType()
    {
        if (FXMLElement == null)
            throw new EElXMLWSSError(729348, "BinarySecurityToken is not loaded");

        return FXMLElement.getAttribStrings("ValueType");
    }

    public void loadFromXML(TElXMLDOMElement el)
    {
        super.loadFromXML(el);
    }

    /**
     * Copies exactly getCertificateSize bytes of the certificate's encoding, stores their Base64
     * as the text, then sets the X509v3 value type and Base64Binary encoding. setData runs first,
     * so on a token with no element it throws before either attribute is written.
     */
    public final void setCertificate(TElX509Certificate o)
    {
        byte[] arr = new byte[0];
        
        arr = (byte[]) ArrayHelper.resizeArray(arr, new byte[o.getCertificateSize()], false, true);
        SBUtils.sbMove(o.getCertificateBinary(), 0, arr, 0, o.getCertificateSize());
        setData(SBXMLUtils.convertToBase64String(arr));
        byte[][] tmp_arr = new byte[1][]; tmp_arr[0] = arr;
        SBUtils.releaseArray(tmp_arr);
        arr= tmp_arr[0];
        setValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3");
        setEncodingType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
    }

    /**
     * Routes PKCS#7 and PKIPath requests through a temporary one-entry memory storage so that the
     * multi-certificate writers are reused. Every other type, wttUnknown included, writes a plain
     * X509v3 token.
     */
    public final void setCertificate(TElX509Certificate o, TSBXMLWSSETokenType type)
    {
        if (type == TSBXMLWSSETokenType.wttPKCS7 || type == TSBXMLWSSETokenType.wttX509PKIPathv1)
        {
            TElMemoryCertStorage cs = new TElMemoryCertStorage(null);
            try
            {
                cs.add(o, false);
                if (type == TSBXMLWSSETokenType.wttPKCS7)
                    setCertificates(cs);
                else
                    setCertificatesToPKIPath(cs);
            }
            finally
            {
                // The temporary storage is freed even if the writer throws.
                Object[] tmp_cs = new Object[1]; tmp_cs[0] = cs;
                SBUtils.freeAndNil(tmp_cs);
                cs = (TElMemoryCertStorage) tmp_cs[0];
            }
        }
        else
        {
            setCertificate(o);
        }
    }

    /**
     * Builds a signed-data PKCS#7 message that carries the storage's certificates, with its inner
     * content type set to the PKCS#7 data OID. It serializes the message and stores the Base64 of
     * the bytes under the PKCS7 value type.
     */
    public final void setCertificates(TElCustomCertStorage cs)
    {
        byte[] arr_data = new byte[0];
        
        TElPKCS7Message msg = new TElPKCS7Message();
        try
        {
            msg.setContentType(TSBPKCS7ContentType.ctSignedData);
            cs.exportTo(msg.getSignedData().getCertificates());
            msg.getSignedData().setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
            // first call reports the required size, second call fills the buffer
            byte[][] tmp_arr_data_1 = new byte[1][]; tmp_arr_data_1[0] = arr_data;
            int[] tmp_count = new int[1];
            msg.saveToBuffer(tmp_arr_data_1, tmp_count);
            arr_data = tmp_arr_data_1[0];
            int count = tmp_count[0];
            
            arr_data = (byte[]) ArrayHelper.resizeArray(arr_data, new byte[count], false, true);
            tmp_arr_data_1 = new byte[1][]; tmp_arr_data_1[0] = arr_data;
            tmp_count = new int[1];
            tmp_count[0] = count;
            msg.saveToBuffer(tmp_arr_data_1, tmp_count);
            arr_data = tmp_arr_data_1[0];
            count = tmp_count[0];
            // Trimming to the count from the second call means only bytes the message reported as
            // written reach the Base64 text.
            arr_data = (byte[]) ArrayHelper.resizeArray(arr_data, new byte[count], false, true);
            setData(SBXMLUtils.convertToBase64String(arr_data));
            setValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7");
            setEncodingType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
        }
        finally
        {
            Object[] tmp_msg = new Object[1]; tmp_msg[0] = msg;
            SBUtils.freeAndNil(tmp_msg);
            msg = (TElPKCS7Message) tmp_msg[0];
            byte[][] tmp_arr_data = new byte[1][]; tmp_arr_data[0] = arr_data;
          	SBUtils.releaseArray(tmp_arr_data);
          	arr_data= tmp_arr_data[0];
        }
    }

    /**
     * wttX509v3 keeps only the first certificate; with an empty storage it writes nothing, leaving
     * the previous data and attributes in place. Any type not listed falls back to PKCS#7.
     */
    public final void setCertificates(TElCustomCertStorage cs, TSBXMLWSSETokenType type)
    {
        switch (type)
        {
            case wttPKCS7:setCertificates(cs);
                break;
            case wttX509v3:
                if (cs.getCount() > 0)
                {
                    setCertificate(cs.getCertificate(0));
                }

                break;
            case wttX509PKIPathv1:setCertificatesToPKIPath(cs);
                break;
            default:setCertificates(cs);
                break;
        }
    }

    /**
     * Produces the layout extractCertificatesFromPKIPath reads: one SEQUENCE with a field per
     * certificate, in storage order. An empty storage still yields an empty sequence and sets the
     * PKIPath attributes.
     */
    public final void setCertificatesToPKIPath(TElCustomCertStorage cs)
    {
        byte[] arr = new byte[0];
        
        TElASN1ConstrainedTag pkipath = TElASN1ConstrainedTag.createInstance();
        try
        {
            // Same constructed-SEQUENCE tag value that the PKIPath reader checks for.
            pkipath.setTagId((byte)((byte)((byte)((byte)(0x00) | (byte)(0x20)) | (byte)(0x10))));
            int _step_ = 1;
            int _stop_ = cs.getCount() - 1;
            int i = 0;
            if (i <= _stop_)
            {
                do
                {
                    // Header writing is turned off and the content is set to the certificate's
                    // full encoding; this is what lets the reader re-serialize each child and load
                    // it directly as a certificate.
                    TElASN1SimpleTag tag = (TElASN1SimpleTag)pkipath.getField(pkipath.addField(false));
                    tag.setWriteHeader(false);
                    TElX509Certificate cert = cs.getCertificate(i);
                    
                    arr = (byte[]) ArrayHelper.resizeArray(arr, new byte[cert.getCertificateSize()], false, true);
                    SBUtils.sbMove(cert.getCertificateBinary(), 0, arr, 0, (arr != null) ? arr.length : 0);
                    // The content gets a clone because arr is resized and overwritten on the next
                    // pass and later reused as the output buffer.
                    tag.setContent(SBUtils.cloneArray(arr));
                    if (i == _stop_)
                        break;

                    i = i + _step_;
                }
                while(true);

            }

            // first call reports the required size, second call fills the buffer
            byte[][] tmp_arr_1 = new byte[1][]; tmp_arr_1[0] = arr;
            int[] tmp_count = new int[1];
            pkipath.saveToBuffer(tmp_arr_1, tmp_count);
            arr = tmp_arr_1[0];
            int count = tmp_count[0];
            arr = (byte[]) ArrayHelper.resizeArray(arr, new byte[count], false, true);
            tmp_arr_1 = new byte[1][]; tmp_arr_1[0] = arr;
            tmp_count = new int[1];
            tmp_count[0] = count;
            pkipath.saveToBuffer(tmp_arr_1, tmp_count);
            arr = tmp_arr_1[0];
            count = tmp_count[0];

            // Trimmed to the final count so that only the serialized sequence bytes are
            // Base64-encoded.
            arr = (byte[]) ArrayHelper.resizeArray(arr, new byte[count], false, true);
            setData(SBXMLUtils.convertToBase64String(arr));
            setValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1");
            setEncodingType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
        }
        finally
        {
            Object[] tmp_pkipath = new Object[1]; tmp_pkipath[0] = pkipath;
            SBUtils.freeAndNil(tmp_pkipath);
            pkipath = (TElASN1ConstrainedTag) tmp_pkipath[0];
            byte[][] tmp_arr = new byte[1][]; tmp_arr[0] = arr;
          	SBUtils.releaseArray(tmp_arr);
          	arr= tmp_arr[0];
        }
    }

    /**
     * Replaces the element's whole text content; the certificate writers call this before setting
     * the two attributes.
     */
    public final void setData(String s)
    {
        if (FXMLElement == null)
            throw new EElXMLWSSError(729347, "Element is not loaded");

        FXMLElement.setTextContent(s);
    }

    public final void setEncodingType(String s)
    {
        if (FXMLElement == null)
            throw new EElXMLWSSError(729348, "BinarySecurityToken is not loaded");

        FXMLElement.setAttribStrings("EncodingType", s);
    }

    /**
     * Writes the attribute that getTokenType reads back; the certificate writers always pair it
     * with the Base64Binary encoding.
     */
    public final void setValueType(String s)
    {
        if (FXMLElement == null)
            throw new EElXMLWSSError(729348, "BinarySecurityToken is not loaded");

        FXMLElement.setAttribStrings("ValueType", s);
    }

    /**
     * These factories are the targets the virtual constructors resolve by name; cls is unused
     * here, so they always build this exact class.
     */
    public static TElXMLWSSEBinarySecurityToken create__fpcvirtualclassmethod__(Class cls, String a_namespace)
    {
        return new TElXMLWSSEBinarySecurityToken(a_namespace);
    }
    
    public static TElXMLWSSEBinarySecurityToken create__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement a_ownerElement, String a_namespace)
    {
        return new TElXMLWSSEBinarySecurityToken(a_ownerElement, a_namespace);
    }
    
    /**
     * Runs the typed-constant hook when the class loads; its body is empty here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
