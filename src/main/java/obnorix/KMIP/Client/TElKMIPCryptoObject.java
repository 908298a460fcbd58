/*
 * Exposes a single object stored on a KMIP server through the generic crypto-object interface,
 * tracked locally only by its unique identifier, an object class and the key ID read from its
 * "Object Group" attribute. Data, size and attributes are fetched through the provider's KMIP
 * session on each call, using the identifier; nothing else is cached. reloadObject binds the
 * object to a server identifier, and destroyObject unbinds it. putData registers new certificate
 * content and stores the identifier the server returns. Every server-backed call does nothing, or
 * returns an empty or zero result, while the identifier is empty.
 */
package obnorix.KMIP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.KMIP.TElKMIPBasePlaintextKeyValue;
import obnorix.KMIP.TElKMIPCertificateObject;
import obnorix.KMIP.TElKMIPKeyValue;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPOpaqueObject;
import obnorix.KMIP.TElKMIPPlaintextKeyValue;
import obnorix.KMIP.TElKMIPSecretDataObject;

class TElKMIPCryptoObject extends TElCustomCryptoObject
{
	/**
	 * Server-side unique identifier; an empty value means the object is not bound, and every
	 * session call is skipped.
	 */
	protected String FUniqueIdentifier;
	
	/**
	 * Value of the server's "Object Group" attribute, filled by reloadObject and passed to
	 * registerObject in putData.
	 */
	protected byte[] FKeyID;
	
	/**
	 * Ordinal 3 is reported as an X.509 certificate and ordinal 4 as data by getObjectProp; only
	 * these two let getData read content, and only 3 lets putData write.
	 */
	protected TSBKMIPCryptoObjectType FObjectClass;
	
	/**
	 * Fields keep their Java defaults here, because reset is not called by this constructor.
	 */
	public TElKMIPCryptoObject()
	{
	}
	
	/**
	 * Fetches the content through getData() and writes all of it to the stream; a null or empty
	 * result writes zero bytes.
	 */
	public void getData(TElStream stream)
    {
        byte[] data = getData();
        try
        {
            stream.write(data,0, (data != null) ? data.length : 0);
        }
        finally
        {
            // The buffer goes to SBUtils.releaseArray inside finally, so it is handed back even if
            // the write throws.
            byte[][] arr = new byte[1][];
            ArrayHelper.initByteArrays(arr, 0);
            arr[0] = data;
            SBUtils.releaseArray(arr);
        }
    }
	
	public void putData(TElStream stream)
    {
        // Sizes the buffer to the full stream size and reads from the stream's current position;
        // the bytes then go through the array overload of putData, so the same certificate-only
        // rule applies.
        byte[] data = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[(int)(SBStreams.streamSize(stream))], false, true);
        try
        {
            stream.read(data,  0, (data != null) ? data.length : 0);
            putData(data, (int)0, (data != null) ? data.length : 0);
        }
        finally
        {
            byte[][] arr = new byte[1][];
            ArrayHelper.initByteArrays(arr, 0);
            arr[0] = data;
            SBUtils.releaseArray(arr);
        }
    }
	
	/**
	 * reset runs after the base constructor, so an object built this way starts unbound with an
	 * empty key ID.
	 */
	public  TElKMIPCryptoObject(TElCustomCryptoProvider provider)
	{
		super(provider);
        reset();
	}

	@Override
	public void clear() {

		reset();
	
	}
	
	/**
	 * Reads the object from the server on every call; for any other object kind, or when unbound,
	 * the result stays the empty array.
	 */
	public byte[] getData()
    {
        byte [] result = SBUtils.emptyArray();
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier)))
        {
            if (FObjectClass.fpcOrdinal() == 3 || FObjectClass.fpcOrdinal() == 4)
            {
                TElKMIPObject obj = ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession).readObject(FUniqueIdentifier);
                if (obj instanceof TElKMIPCertificateObject)
                {
                    result = SBBufferUtils.cloneArray(((TElKMIPCertificateObject)obj).getCertificateValue());
                }
                else if (obj instanceof TElKMIPSecretDataObject)
                {
                    TElKMIPKeyValue keyValue = ((TElKMIPSecretDataObject)obj).getKeyBlock().getKeyValue();
                    // Key material is returned only for plaintext key values; any other key value
                    // format leaves the result empty.
                    if (keyValue instanceof TElKMIPBasePlaintextKeyValue)
                    {
                        result = SBBufferUtils.cloneArray(((TElKMIPPlaintextKeyValue)keyValue).getKeyMaterial());
                    }
                }
                else if (obj instanceof TElKMIPOpaqueObject)
                {
                    result = SBBufferUtils.cloneArray(((TElKMIPOpaqueObject)obj).getDataValue());
                }
            }
        }
        return result;
    }
	
	/**
	 * Registers the given byte range as a new certificate of type 1 under FKeyID; after the call
	 * FUniqueIdentifier holds whatever identifier the session puts back into the one-element
	 * array.
	 */
	public void putData(byte [] data, int dataOffset, int dataSize)
    {
        // Error code 88124 is raised for every class other than ordinal 3, including unbound
        // objects still in the unknown class.
        if (FObjectClass.fpcOrdinal() != 3)
            throw new EElKMIPCryptoProviderError(88124, "Cannot change object");
        TElKMIPSession session = (TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession;
        // The certificate is held in an array so that freeAndNil in finally can release it,
        // whether or not registration succeeds.
        java.lang.Object[] tempVar = new java.lang.Object[]{new TElKMIPCertificateObject()};
        try
        {
            TElKMIPCertificateObject cert = (TElKMIPCertificateObject)tempVar[0];
            cert.setCertificateType(1);
            cert.setCertificateValue(SBBufferUtils.cloneArray(data, dataOffset, dataSize));
            String [] strarr = new String [1];
            ArrayHelper.initStrings(strarr, (int)0);
            strarr[0] = FUniqueIdentifier;
            session.registerObject(cert, FKeyID, strarr);
            FUniqueIdentifier = strarr[0];
        }
        finally
        {
            SBUtils.freeAndNil(tempVar);
        }
    }
	
	/**
	 * The copy is created by the provider from the key parameters and shares the identifier and
	 * class, so both objects point at the same server object; FKeyID is not carried over.
	 */
	public TElCustomCryptoObject clone(TElCPParameters key)
     {
         TElCustomCryptoObject result;
         result = getCryptoProvider().createObject(key);
         ((TElKMIPCryptoObject)(result)).FUniqueIdentifier = FUniqueIdentifier;
         ((TElKMIPCryptoObject)(result)).FObjectClass = FObjectClass;
         return result;
     }
	
	public void commit(TElCPParameters Key)
     {
     } 
	
	/**
	 * The server object is deactivated first, if active, and then destroyed; local state is
	 * cleared only after both calls return, so a failing call leaves the object still bound.
	 */
	public final void destroyObject()
    {
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier)))
        {
            TElKMIPSession session = (TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession;
            session.deactivateObjectIfActive(FUniqueIdentifier);
            session.destroyObject(FUniqueIdentifier);
            FUniqueIdentifier = "";
            FObjectClass = TSBKMIPCryptoObjectType.cotUnknown;
        }
    }
	
	/**
	 * Both flags are constant true and do not ask the server.
	 */
	public boolean getIsExportable()
     {
         boolean result;
         result = true;
         return result;
     }
	
	public boolean getIsPersistent()
     {
         boolean result;
         result = true;
         return result;
     }
	
	/**
	 * byIndex is not used; id and index go straight to the session's attribute lookup.
	 */
	public byte[] getObjectAttribute(byte[] id, TSBBoolean byIndex, byte[] index)
     {
         byte[] result;
         result = new byte[0];
         if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier)))
             result = ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession).getAttributeValue(FUniqueIdentifier, id, index);
         return result;
     }
	
	public String getObjectHandle()
     {
         String result;
         result = FUniqueIdentifier;
         return result;
     }
	
	/**
	 * Matching is by byte content of id; an unmatched id returns the index argument unchanged, and
	 * the ID property returns the FKeyID array itself.
	 */
	public byte[] getObjectProp(byte[] id, byte[] index)
     {
         byte[] result;
         if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_OBJPROP_KMIP_UNIQUEIDENTIFIER))
    	  {
              result = SBUtils.bytesOfString(FUniqueIdentifier);
    	  }
         else
	    	  if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_OBJPROP_OBJECT_TYPE))
	    	  {
	    		  result = TByteArrayConst.assign_2((FObjectClass.fpcOrdinal() == 4) ? 
	    		  		SBCryptoProv.SB_OBJTYPE_DATA : (FObjectClass.fpcOrdinal() == 3) ? SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE :
	    		  			SBCryptoProv.SB_OBJTYPE_UNKNOWN);
	    	  }
	          else
	        	  if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_OBJPROP_ID))
	        	  {
	        		  result = FKeyID;
	        	  }
	    	  else
	    		 result = index;
        return result;
    }
	
	
	/**
	 * SizeContext only carries this instance to the static getObjectSize helper.
	 */
	public long getSize()
     {
         long result;
         SizeContext ctx = new SizeContext();
         ctx.self = this;
         result = 0;
         if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier)))
             result = getObjectSize(ctx, ctx.self.FUniqueIdentifier);
         return result;
     }
	
	public void persistentiate(TElCPParameters Key)
     {
     } 
	
	/**
	 * Binds a class's static factory method through reflection so that create can be dispatched
	 * per class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        
	   	public  CreateInvoker(MethodRecord m)
	   	{
	   	    super(m);
	   	}
	   	
	   	public  CreateInvoker(java.lang.Object obj, String methodName, Class[] typeRepository)
	   	{
	   	    super(obj, methodName, typeRepository);
	   	}
	   	
	   	public  CreateInvoker()
	   	{
	   	}
        public final TElKMIPCryptoObject invoke(TElCustomCryptoProvider provider)
        {
            return (TElKMIPCryptoObject)invokeObjectFunc(new java.lang.Object[]{provider});
        }
    }
	
	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElKMIPCryptoObject create(Class _cls,TElCustomCryptoProvider provider)
    {
        CreateInvoker invoker = new CreateInvoker();
        // The invoker is built for the named method with parameter types (Class,
        // TElCustomCryptoProvider), and its state is deep-copied into the empty invoker that is
        // then invoked.
        new CreateInvoker(_cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(provider);
    }
	
	public static TElKMIPCryptoObject create__fpcvirtualclassmethod__(Class _cls, TElCustomCryptoProvider provider)
    {
        return new TElKMIPCryptoObject(provider);
    }
	
	public void update(TElCPParameters Key)
     {
     }
	
	/**
	 * Called by the provider constructor, clear and reloadObject; it unbinds the object without
	 * any server call.
	 */
	public void reset()
    {
        FUniqueIdentifier = "";
        FObjectClass = TSBKMIPCryptoObjectType.cotUnknown;
        FKeyID = new byte [0];
    }
	
	public final void setKeyContainer(TElCustomCryptoKeyContainer value)
    {
        FKeyContainer = value;
    }
	
	public void setObjectAttribute(byte[] id, byte[] index, boolean byIndex)
     {
         if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier)))
             ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession).addEditAttribute(FUniqueIdentifier, id, index);
     }
	
	/**
	 * Only the unique-identifier property is handled, and it rebinds the object to the identifier
	 * decoded from value; other ids are ignored.
	 */
	public void setObjectProp(byte[] id, byte[] value)
     {
         ReloadContext ctx = new ReloadContext();
         ctx.self = this;
         if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_OBJPROP_KMIP_UNIQUEIDENTIFIER))
             reloadObject(ctx, SBUtils.stringOfBytes(value));
     }
	
	 public static final  class SizeContext
	    {
	        public TElKMIPCryptoObject self;
	        public  SizeContext()
	        {
	            super();
	        }
	    }

	/**
	 * Certificates and opaque objects report their value length in bytes; secret data reports the
	 * key block's cryptographic length instead; an unknown kind or an empty identifier gives 0.
	 */
	public static final int getObjectSize(SizeContext internalContext, String uniqueIdentifier)
    {
        int result;
        byte[] arr;
        result = 0;
        if (!(SBStrUtils.stringIsEmpty(uniqueIdentifier)))
        {
            TElKMIPObject obj = ((TElKMIPSession)((TElKMIPCryptoProvider)internalContext.self.FCryptoProvider).FKMIPSession).readObject(uniqueIdentifier);
            if (obj instanceof TElKMIPCertificateObject)
            {
                arr = ((TElKMIPCertificateObject)obj).getCertificateValue();
                if (arr != null)
                    result = arr.length;
            }
            else if (obj instanceof TElKMIPSecretDataObject)
            {
                result = ((TElKMIPSecretDataObject)obj).getKeyBlock().getCryptographicLength();
            }
            else if (obj instanceof TElKMIPOpaqueObject)
            {
                arr = ((TElKMIPOpaqueObject)obj).getDataValue();
                if (arr != null)
                    result = arr.length;
            }
        }
        return result;
    }
	
	public static final class ReloadContext
    {
        public TElKMIPCryptoObject self;
        public  ReloadContext()
        {
            super();
        }
    }
	
	/**
	 * An empty identifier leaves the object untouched.
	 */
	public static final void reloadObject(ReloadContext internalContext, String uniqueIdentifier)
    {
        if (!(SBStrUtils.stringIsEmpty(uniqueIdentifier)))
        {
            // Resetting first means that a server object which is neither a certificate, secret
            // data nor opaque leaves this object unbound with an empty key ID.
            internalContext.self.reset();
            TElKMIPSession session = (TElKMIPSession)((TElKMIPCryptoProvider)internalContext.self.FCryptoProvider).FKMIPSession;
            TElKMIPObject obj = session.readObject(uniqueIdentifier);
            if (obj instanceof TElKMIPCertificateObject)
            {
                internalContext.self.FUniqueIdentifier = uniqueIdentifier;
                internalContext.self.FObjectClass = TSBKMIPCryptoObjectType.cotCert;
                // The key ID is read from the "Object Group" attribute, which is the same value
                // putData later registers with.
                internalContext.self.FKeyID = session.getAttributeValue(uniqueIdentifier, SBUtils.bytesOfString("Object Group"), SBUtils.emptyArray());
            }
            else if (obj instanceof TElKMIPSecretDataObject || obj instanceof TElKMIPOpaqueObject)
            {
                internalContext.self.FUniqueIdentifier = uniqueIdentifier;
                internalContext.self.FObjectClass = TSBKMIPCryptoObjectType.cotData;
                internalContext.self.FKeyID = session.getAttributeValue(uniqueIdentifier, SBUtils.bytesOfString("Object Group"), SBUtils.emptyArray());
            } 

        }
    }
	
	/**
	 * The static initializer calls an empty helper, so loading the class has no other effect.
	 */
	static
	{
	    fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
    {
    }	
}
