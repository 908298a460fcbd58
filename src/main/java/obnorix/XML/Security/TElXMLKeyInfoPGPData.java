/*
 * Holds OpenPGP key info for XML signatures: a key ID, a list of raw key packets, and optional
 * public and secret key objects. loadFromXML clears the ID and packet list and refills them from
 * the base64 text of PGPKeyID and PGPKeyPacket children of a ds:PGPData element, and saveToXML
 * writes them back the same way. update derives the eight-byte key ID from the public key, or from
 * the public part of a secret key, so the ID matches an assigned key only after update has run.
 * The two create overloads go through invoker classes bound to the matching
 * create__fpcvirtualclassmethod__ factory.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public  class TElXMLKeyInfoPGPData extends TElXMLKeyInfoAsymmetricData
{
    
    /**
     * Resolves the one-argument factory on cls through CreatePGPDataInvoker and invokes it, so the
     * instance comes from that factory rather than a direct constructor call.
     */
    public static TElXMLKeyInfoPGPData create(Class cls, boolean AOwnResources)
    {
        
        CreatePGPDataInvoker vmt = new CreatePGPDataInvoker();
        new CreatePGPDataInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(vmt);
        return vmt.invoke(AOwnResources);
    }
    
    public static TElXMLKeyInfoPGPData create__fpcvirtualclassmethod__(Class cls, boolean AOwnResources)
    {
        return new TElXMLKeyInfoPGPData(AOwnResources);
    }
    
    /**
     * Same dispatch as the other overload, but through CreatePGPDataProviderInvoker, so the
     * provider manager and provider reach the three-argument constructor.
     */
    public static TElXMLKeyInfoPGPData create(Class cls, boolean AOwnResources, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
    {
        
        CreatePGPDataProviderInvoker vmt = new CreatePGPDataProviderInvoker();
        new CreatePGPDataProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(vmt);
        return vmt.invoke(AOwnResources, AProviderManager, AProvider);
    }
    
    public static TElXMLKeyInfoPGPData create__fpcvirtualclassmethod__(Class cls, boolean AOwnResources, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
    {
        return new TElXMLKeyInfoPGPData(AOwnResources, AProviderManager, AProvider);
    }
    
    /**
     * With 0, saveToXML emits a PGPKeyID element; any other value omits it. Both argument-taking
     * constructors start it at 0.
     */
    protected short FIncludeDataParam;
    
    protected boolean FIncludeKeyValue;
    
    /**
     * Holds the decoded packets in document order. The constructors create it and Destroy frees it
     * whatever the ownership flag says.
     */
    protected TElByteArrayList FKeyPackets;
    
    protected TElPGPCustomPublicKey FPublicKey;
    
    protected TElPGPCustomSecretKey FSecretKey;
    
    protected String FPassphrase;
    /**
     * Starts empty and is filled by loadFromXML, or by update, which sizes it to eight bytes.
     */
    protected byte []FKeyID;
    public TElXMLKeyInfoPGPData(boolean AOwnResources)
    {
        super(AOwnResources);
        FIncludeDataParam = 0;
        FIncludeKeyValue = true;
        FKeyPackets = new TElByteArrayList();
        FPublicKey = null;
        FSecretKey = null;
        FPassphrase = SBStrUtils.EmptyString;
        FKeyID = new byte[0];
    }
    
    public TElXMLKeyInfoPGPData(boolean AOwnResources, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
    {
        super(AOwnResources, AProviderManager, AProvider);
        FIncludeDataParam = 0;
        FIncludeKeyValue = true;
        FKeyPackets = new TElByteArrayList();
        FPublicKey = null;
        FSecretKey = null;
        FPassphrase = SBStrUtils.EmptyString;
        FKeyID = new byte[0];
    }
    
    public TElXMLKeyInfoPGPData()
    {
        super();
    }
    
    /**
     * The public and secret key objects are freed only when OwnResources is set; otherwise both
     * references are just dropped. The packet list, key ID and passphrase are released in every
     * case before the inherited Destroy runs.
     */
    public void Destroy()
    {
        TElPGPCustomPublicKey cpk;
        TElPGPCustomSecretKey csk;
        if (!this.getOwnResources())
        {
            csk = null;
            this.FPublicKey = null;
        }
        else
        {
            Object[] arCpk = new Object[]{ this.FPublicKey };
            SBUtils.freeAndNil(arCpk);
            cpk = (TElPGPCustomPublicKey)arCpk[0];
            this.FPublicKey = cpk;
            Object[] arCsk = new Object[]{ this.FSecretKey };
            SBUtils.freeAndNil(arCsk);
            csk = (TElPGPCustomSecretKey)arCsk[0];
        }
        this.FSecretKey = csk;
        TElByteArrayList byteList;
        Object[] arByteList = new Object[]{ this.FKeyPackets };
        SBUtils.freeAndNil(arByteList);
        byteList = (TElByteArrayList)arByteList[0];
        this.FKeyPackets = byteList;
        // The one-slot arrays let the release helpers replace the reference they are given, and
        // the result is written back to the field.
        byte[][] arCpk1 = new byte[1][];
        ArrayHelper.initByteArrays(arCpk1, 0);
        arCpk1[0] = this.FKeyID;
        SBUtils.releaseArray(arCpk1);
        this.FKeyID = arCpk1[0];
        
        String[] arCsk1 = new String[1];
        ArrayHelper.initStrings(arCsk1, 0);
        arCsk1[0] = this.FPassphrase;
        SBUtils.releaseString(arCsk1, true);
        this.FPassphrase = arCsk1[0];
        super.Destroy();
    }
    
    public short getIncludeDataParam()
    {
        return FIncludeDataParam;
    }
    
    public boolean getIncludeKeyValue()
    {
        return FIncludeKeyValue;
    }
    
    public byte[] getKeyID()
    {
        return FKeyID;
    }
    
    public final byte[] getKeyPacket(int Index)
    {
        // Valid indexes run from 0 to count minus 1: with three packets, index 3 throws 724995
        // carrying the index.
        if (Index < 0 || this.getKeyPacketCount() <= Index)
            throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
        return FKeyPackets.getItem(Index);
    }
    
    public final int getKeyPacketCount()
    {
        return FKeyPackets.getCount();
    }
    
    public String getPassphrase()
    {
        return FPassphrase;
    }
    
    public TElPGPCustomPublicKey getPublicKey()
    {
        return FPublicKey;
    }
    
    public TElPGPCustomSecretKey getSecretKey()
    {
        return FSecretKey;
    }
    
    public void loadFromXML(TElXMLDOMNode Node)
    {
        byte[] keyPacket = new byte[0];
        // The key ID and packet list are cleared before the null and element checks, so a call
        // that throws still leaves this item empty.
        FKeyID = new byte[0];
        FKeyPackets.clear();
        if (Node == null)
            throw new EElXMLError(725003, "No XML element available.");
        if (Node instanceof TElXMLDOMElement)
        {
            // The element is accepted by the local name PGPData together with either the xmldsig
            // namespace or the ds prefix.
            if (Node.getLocalName().equals("PGPData") && (Node.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || Node.getPrefix().equals("ds")))
            {
                try
                {
                    // Only direct children are scanned. Elements outside the xmldsig namespace or
                    // ds prefix, and all other node types, are skipped.
                    Node = Node.getFirstChild();
                    while (Node != null)
                    {
                        // node type 1 is an element
                        if (Node.getNodeType() == 1 && (Node.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || Node.getPrefix().equals("ds")))
                        {
                            {
                                // A repeated PGPKeyID replaces the earlier one, so the last one
                                // wins; each PGPKeyPacket is appended, keeping document order.
                                if (Node.getLocalName().equals("PGPKeyID"))
                                    FKeyID = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)Node));
                                else if (Node.getLocalName().equals("PGPKeyPacket"))
                                {
                                    keyPacket = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)Node));
                                    FKeyPackets.add(keyPacket);
                                }
                                
                            }
                            
                        }
                        
                        Node = Node.getNextSibling();
                    }
                }
                finally
                {
                    // The finally block passes the local packet buffer to releaseArray whether or
                    // not decoding succeeded.
                    byte[][] arBuf = new byte[1][];
                    ArrayHelper.initByteArrays(arBuf, 0);
                    arBuf[0] = keyPacket;
                    SBUtils.releaseArray(arBuf);
                }
                
            }
            else
                throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "PGPData");
        }
        else
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "PGPData");
    }
    
    public TElXMLDOMNode saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
    {
        String buf = "";
        // A null Doc throws 725002 before any element is created.
        if (Doc == null)
            throw new EElXMLError(725002, "No XML document available.");
        TElXMLDOMElement elem;
        // The returned element is created in Doc but not appended to it; the caller places it.
        elem = Doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "PGPData");
        try
        {
            TElXMLDOMElement cid;
            // With the default 0, PGPKeyID is written even when FKeyID is empty.
            if (this.getIncludeDataParam() == 0)
            {
                cid = Doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "PGPKeyID");
                buf = SBXMLUtils.convertToBase64String(FKeyID);
                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, elem, cid, buf, (short)1);
            }
            // One PGPKeyPacket is written per stored packet, in list order, so a load followed by
            // a save keeps the packet sequence.
            for (int i = 0; i < this.getKeyPacketCount(); i++)
            {
                cid = Doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "PGPKeyPacket");
                buf = SBXMLUtils.convertToBase64String(this.getKeyPacket(i));
                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, elem, cid, buf, (short)1);
            }
        }
        finally
        {
            // buf holds only the last base64 text written, and it is released in the finally block
            // even when element creation throws.
            String[] arBuf = new String[1];
            ArrayHelper.initStrings(arBuf, 0);
            arBuf[0] = buf;
            SBUtils.releaseString(arBuf);
        }
        
        return elem;
    }
    
    public void setIncludeDataParam(short Value)
    {
        FIncludeDataParam = Value;
    }
    
    public void setIncludeKeyValue(boolean Value)
    {
        FIncludeKeyValue = Value;
    }
    
    public void setPassphrase(String Value)
    {
        FPassphrase = Value;
    }
    
    public void setPublicKey(TElPGPCustomPublicKey Value)
    {
        FPublicKey = Value;
    }
    
    public void setSecretKey(TElPGPCustomSecretKey Value)
    {
        FSecretKey = Value;
    }
    
    /**
     * An assigned public key takes precedence; otherwise the public key is taken from a
     * TElPGPSecretKey or TElPGPSecretSubkey. With neither, FKeyID is left unchanged.
     */
    public final void update()
    {
        byte[] FKeyIDBuf = new byte[8];
        TElPGPCustomPublicKey pub = FPublicKey;
        if (pub == null)
        {
            if (FSecretKey != null)
            {
                if (FSecretKey instanceof TElPGPSecretKey)
                    pub = ((TElPGPSecretKey)FSecretKey).getPublicKey();
                else
                    if (FSecretKey instanceof TElPGPSecretSubkey)
                        pub = ((TElPGPSecretSubkey)FSecretKey).getPublicKey();
                    else
                        pub = null;
            }
            else
                pub = null;
        }
        if (pub != null)
        {
            // The key ID is copied into an eight-byte buffer, FKeyID is resized to eight bytes,
            // and all eight are moved over, so after update the ID is exactly eight bytes long.
            ArrayHelper.copyArray(pub.keyID(), FKeyIDBuf);
            byte[] arFKeyID = (byte[])ArrayHelper.resizeArray(FKeyID, new byte[8], false, true);
            FKeyID = arFKeyID;
            SBBufferUtils.sbMove(FKeyIDBuf, 0, FKeyID, 0, (FKeyID != null ? FKeyID.length : 0));
        }
        
    }
    
    /**
     * Casts the factory result back to this class; the argument array carries only the ownership
     * flag.
     */
    public  static final class CreatePGPDataInvoker extends VirtualClassMethodInvoker
    {
        
        public CreatePGPDataInvoker(MethodRecord methodRef)
        {
            super(methodRef);
        }
        
        public CreatePGPDataInvoker(Object obj, String methodName, Class[] parameterTypes)
        {
            super(obj, methodName, parameterTypes);
        }
        
        public CreatePGPDataInvoker()
        {
            super();
        }
        
        public final TElXMLKeyInfoPGPData invoke(boolean AOwnResources)
        {
            return ((TElXMLKeyInfoPGPData)(TElXMLKeyInfoPGPData)this.invokeObjectFunc(new Object[]{ AOwnResources }));
        }
    }

    public static void fpc_init_typed_consts_helper()
    {

    }

    static
    {
        fpc_init_typed_consts_helper();
    }
    /**
     * Variant for the three-argument factory, passing the ownership flag, provider manager and
     * provider in that order.
     */
    public  static final class CreatePGPDataProviderInvoker extends VirtualClassMethodInvoker
    {
        
        public CreatePGPDataProviderInvoker(MethodRecord methodRef)
        {
            super(methodRef);
        }
        
        public CreatePGPDataProviderInvoker(Object obj, String methodName, Class[] parameterTypes)
        {
            super(obj, methodName, parameterTypes);
        }
        
        public CreatePGPDataProviderInvoker()
        {
            super();
        }
        
        public final TElXMLKeyInfoPGPData invoke(boolean AOwnResources, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
        {
            return ((TElXMLKeyInfoPGPData)(TElXMLKeyInfoPGPData)this.invokeObjectFunc(new Object[]{ AOwnResources, AProviderManager, AProvider }));
        }
    }

}
