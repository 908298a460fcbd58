/*
 * Encrypts an XML element for the holder of a configured X.509 certificate and decrypts such
 * elements back into their document. protect configures an encryptor, generates a fresh symmetric
 * key (and an IV when the method needs one), wraps that key under the certificate, lets an
 * optional prepared event adjust or replace the encryptor, then encrypts and saves into the given
 * document. unprotect loads the encrypted element, offers the same certificate to the decryptor,
 * lets its own event intervene, decrypts, and swaps the decrypted node into the tree in place of
 * the encrypted one. Both report through doWorkCompleted on every exit, with true for protect and
 * false for unprotect.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.Security.TElXMLDecryptor;
import obnorix.XML.Security.TElXMLEncryptor;
import obnorix.XML.Security.TElXMLKeyInfoSymmetricData;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptionHandler extends TElSAMLSecurityHandler
{
    /**
     * Certificate that wraps the generated symmetric key in protect and is handed to the decryptor
     * in unprotect.
     */
    protected TElX509Certificate FCertificate;
    /**
     * Status code from the most recent decrypt call; unprotect treats only 0 as success.
     */
    protected int FDecryptionResult;
    /**
     * Event handlers are held as private copies: the getters and setters deep-copy, so a caller's
     * event object is never this field itself.
     */
    protected TSBSAMLXMLEncryptorPreparedEvent FOnXMLEncryptorPrepared;
    protected TSBSAMLXMLDecryptorPreparedEvent FOnXMLDecryptorPrepared;
    /**
     * Encryption method code; passed to the encryptor and also selects the key and IV lengths in
     * protect.
     */
    protected short FEncryptionMethod;
    /**
     * Key length in bits, honoured only for methods 1, 2 and 6; 0 there means a 32-byte (256-bit)
     * key.
     */
    protected int FKeyBits;
    protected boolean FThrowExceptionOnFailure;
    
    /**
     * Defaults are method 1 with the table's key length (FKeyBits 0) and exceptions on failure
     * enabled.
     */
    public TElSAMLEncryptionHandler()
    {
        super();
        
        FOnXMLEncryptorPrepared = new TSBSAMLXMLEncryptorPreparedEvent();
        FOnXMLDecryptorPrepared = new TSBSAMLXMLDecryptorPreparedEvent();
        FEncryptionMethod = 1;
        FKeyBits = 0;
        FThrowExceptionOnFailure = true;
    }
    
    @Override
    public DestructibleObject clone()
    {
        // A handler cannot be copied; clone always throws.
        throw new EElSAMLError("Unsupported operation");
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    public TElX509Certificate getCertificate()
    {
        return FCertificate;
    }

    public int getDecryptionResult()
    {
        return FDecryptionResult;
    }

    public short getEncryptionMethod()
    {
        return FEncryptionMethod;
    }

    public int getKeyBits()
    {
        return FKeyBits;
    }

    public TSBSAMLXMLDecryptorPreparedEvent getOnXMLDecryptorPrepared()
    {
        TSBSAMLXMLDecryptorPreparedEvent result = new TSBSAMLXMLDecryptorPreparedEvent();
        // Returns a fresh deep copy, so changing the returned event leaves the handler's own
        // untouched.
        FOnXMLDecryptorPrepared.fpcDeepCopy(result);
        return result;
    }

    public TSBSAMLXMLEncryptorPreparedEvent getOnXMLEncryptorPrepared()
    {
        TSBSAMLXMLEncryptorPreparedEvent result = new TSBSAMLXMLEncryptorPreparedEvent();
        FOnXMLEncryptorPrepared.fpcDeepCopy(result);
        return result;
    }

    public boolean getThrowExceptionOnFailure()
    {
        return FThrowExceptionOnFailure;
    }

    /**
     * Returns the encrypted element built in doc; elem itself is not replaced in its tree by this
     * method.
     */
    @Override
    public TElXMLDOMElement protect(TElXMLDOMDocument doc, TElXMLDOMElement elem)
    {
        TElXMLDOMElement result;
        TElXMLEncryptor enc;
        TElXMLKeyInfoSymmetricData skd;
        TElXMLKeyInfoX509Data x509kid;
        boolean ownsEnc;
        
        result = null;
        
        enc = new TElXMLEncryptor();
        ownsEnc = true;

        try
        {
            enc.setEncryptedDataType((short)0);
            // The encryptor wraps the data key (EncryptKey true, key encryption type 0), the same
            // combination unprotect requires before it will decrypt.
            enc.setEncryptKey(true);
            enc.setEncryptionMethod(FEncryptionMethod);
            enc.setKeyTransportMethod((short)1);
            enc.setKeyEncryptionType((short)0);
            
            int bytes; 
            int iv; 
            // Picks key and IV sizes in bytes; e.g. method 1 with FKeyBits 128 gives bytes 16 and
            // iv 16. Method 4 gets no IV, and any unlisted method falls back to a 16-byte key and
            // 16-byte IV.
            switch (FEncryptionMethod)
            {
                case 0:
                    bytes = 24;
                    iv = 8;
                    break;
                case 1:
                case 2:
                case 6:
                    iv = 16;
                    if (FKeyBits != 0)
                    {
                        // Integer division drops partial bytes: 192 bits gives 24 bytes, while 100
                        // would give 12 bytes, i.e. 96 bits.
                        bytes = FKeyBits / 8;
                    }
                    else
                    {
                        bytes = 32;
                    }
                    
                    break;
                case 3:
                    bytes = 8;
                    iv = 8;
                    break;
                case 4:
                    bytes = 16;
                    iv = 0;
                    break;
                default:                        
                    bytes = 16;
                    iv = 16;
                    break;
            }
            
            skd = new TElXMLKeyInfoSymmetricData(true);
            
            try
            {
                // Shifting by 3 converts bytes back to bits, so 32 bytes requests a 256-bit key.
                skd.getKey().generate(bytes << 3);
                if (iv > 0)
                {
                    skd.getKey().generateIV(iv << 3);
                }
                
                enc.setKeyData(skd);
                x509kid = new TElXMLKeyInfoX509Data(false);
                
                try
                {
                    x509kid.setCertificate(FCertificate);
                    enc.setKeyEncryptionKeyData(x509kid);
                    
                    // Only RSA key material gets hash algorithm 28932 set before encryption; other
                    // key types are left as they are.
                    if (x509kid.getCertificate().getKeyMaterial() instanceof TElRSAKeyMaterial)
                    {
                        ((TElRSAKeyMaterial)x509kid.getCertificate().getKeyMaterial()).
                            setHashAlgorithm(28932);
                    }
                    
                    // The event fires only when a handler method is actually assigned.
                    if (FOnXMLEncryptorPrepared.method.method != null)
                    {
                        TElXMLEncryptor tempEnc;
                        
                        tempEnc = FOnXMLEncryptorPrepared.invoke(this, enc);
                        // A different encryptor from the handler replaces the one made here, which
                        // is freed at once; clearing ownsEnc keeps the outer finally from freeing
                        // an object this method didn't create.
                        if (enc != tempEnc)
                        {
                            Object[] temp = new Object[] {enc}; 
                            SBUtils.freeAndNil(temp);
                            enc = (TElXMLEncryptor)temp[0]; 
                            enc = tempEnc;
                            // the encryptor supplied by the event handler is not freed here
                            ownsEnc = false;
                        }
                    }
                    
                    enc.encrypt(elem);
                    result = enc.save(doc);
                }
                finally
                {
                    // Runs even if encryption throws; after freeing the X.509 key info the
                    // encryptor's reference to it is cleared.
                    Object[] temp = new Object[] {x509kid}; 
                    SBUtils.freeAndNil(temp);
                    x509kid = (TElXMLKeyInfoX509Data)temp[0];
                    enc.setKeyEncryptionKeyData(null);
                }
            }
            finally
            {
                // The symmetric key data is freed after the X.509 data and before the encryptor,
                // and the encryptor's reference is cleared the same way.
                Object[] temp = new Object[] {skd}; 
                SBUtils.freeAndNil(temp);
                skd = (TElXMLKeyInfoSymmetricData)temp[0];
                enc.setKeyData(null);
            }
        }
        finally
        {
            if (ownsEnc)
            {
                Object[] temp = new Object[] {enc}; 
                SBUtils.freeAndNil(temp);
                enc = (TElXMLEncryptor)temp[0];
            }

            // Signals completion whether encryption succeeded or threw.
            doWorkCompleted(true);
        }

        return result;
    }

    public void setCertificate(TElX509Certificate value)
    {
        FCertificate = value;
    }

    public void setDecryptionResult(int value)
    {
        FDecryptionResult = value;
    }

    public void setEncryptionMethod(short value)
    {
        FEncryptionMethod = value;
    }

    public void setKeyBits(int value)
    {
        FKeyBits = value;
    }

    public void setOnXMLDecryptorPrepared(TSBSAMLXMLDecryptorPreparedEvent value)
    {
        // Copies value into the stored event rather than keeping value; value must not be null
        // because its method is called.
        value.fpcDeepCopy(FOnXMLDecryptorPrepared);
    }

    public void setOnXMLEncryptorPrepared(TSBSAMLXMLEncryptorPreparedEvent value)
    {
        value.fpcDeepCopy(FOnXMLEncryptorPrepared);
    }

    public void setThrowExceptionOnFailure(boolean value)
    {
        FThrowExceptionOnFailure = value;
    }

    /**
     * Returns true only when a decrypted node was produced and decrypt returned 0; output[0] can
     * be set while the result is false, since the node is placed whenever it exists.
     */
    @Override
    public boolean unprotect(TElXMLDOMDocument doc, TElXMLDOMElement root, TElXMLDOMElement[] output)
    {
        boolean result;
        TElXMLDecryptor dec;
        TElXMLKeyInfoX509Data x509kid;
        boolean ownsDec;
        
        result = false;
        output[0] = null;
        
        output[0] = null;
        
        dec = new TElXMLDecryptor();
        ownsDec = true;
        try
        {
            dec.load(root);
            // Only data with a wrapped key of key encryption type 0 is processed; anything else
            // returns false with output[0] null.
            if (dec.getEncryptKey() && (dec.getKeyEncryptionType() == 0))
            {
                x509kid = new TElXMLKeyInfoX509Data(false);
                
                try
                {                    
                    x509kid.setCertificate(FCertificate);
                    dec.setKeyEncryptionKeyData(x509kid);
                
                    
                    if (FOnXMLDecryptorPrepared.method.method != null)
                    {
                        TElXMLDecryptor tempDec;
                        
                        tempDec = FOnXMLDecryptorPrepared.invoke(this, dec);
                        // As in protect, a substituted decryptor replaces and frees the one
                        // created here, and ownsDec is cleared so the substitute is left to its
                        // supplier.
                        if (dec != tempDec)
                        {
                            Object[] temp = new Object[] {dec}; 
                            SBUtils.freeAndNil(temp);
                            dec = (TElXMLDecryptor)temp[0]; 
                            dec = tempDec;
                            // the decryptor supplied by the event handler is not freed here
                            ownsDec = false;
                        }
                    }

                    
                    // Stored so callers can read the status through getDecryptionResult even when
                    // false is returned.
                    FDecryptionResult = dec.decrypt(doc);
                    if (dec.getDecryptedNode() != null)
                    {
                        output[0] = (TElXMLDOMElement)dec.getDecryptedNode();
                        // root must have a parent node; the decrypted node takes root's place, and
                        // is then detached from the decryptor since it now belongs to the
                        // document.
                        root.getParentNode().replaceChild(dec.getDecryptedNode(), root);
                        dec.setDecryptedNode(null);
                        result = (FDecryptionResult == 0);
                    }
                }
                finally
                {
                    Object[] temp = new Object[] {x509kid}; 
                    SBUtils.freeAndNil(temp);
                    x509kid = (TElXMLKeyInfoX509Data)temp[0];
                    dec.setKeyEncryptionKeyData(null);
                }
            }
        }
        finally
        {
            if (ownsDec)
            {
                Object[] temp = new Object[] {dec}; 
                SBUtils.freeAndNil(temp);
                dec = (TElXMLDecryptor)temp[0];
            }

            // Completion is reported on every exit, including exceptions.
            doWorkCompleted(false);
        }

        return result;
    }
}
