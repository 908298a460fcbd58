/*
 * Abstract base for keys owned by a crypto provider, fixing the key API that subclasses implement
 * and supplying a shared framed format for public key material. internalExportPublic writes the
 * key type, key value, OID data and a trailing SHA-256 digest. internalImportPublic parses that
 * same layout and checks it. Each key keeps its provider and a copy of the provider's unique ID
 * taken at construction, and Destroy releases that copy. Concrete key classes are built
 * reflectively through create and its invoker.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public abstract class  TElCustomCryptoKey extends TSBBaseObject
{

    /**
     * The provider must be non-null, because its FUniqueID is read here. The key stores the
     * provider, and stores the cloneArray result of that ID as its owner identity.
     */
    public TElCustomCryptoKey(TElCustomCryptoProvider ACryptoProvider)
	{
		super();
FCryptoProvider = ACryptoProvider;
FOwnerUniqueID = SBBufferUtils.cloneArray(ACryptoProvider.FUniqueID);
	}
    protected TElCustomCryptoProvider FCryptoProvider;
    protected byte[]  FOwnerUniqueID;

    public abstract void changeAlgorithm(int AValue);


    public abstract void setMode(int AValue);

    public abstract void setIV(byte[]  AValue);

    public abstract void setValue(byte[]  AValue);

    public abstract void setKeyProp(byte[]  APropId, byte[]  AValue);

    public TElCustomCryptoProvider getCryptoProvider() {
    	return FCryptoProvider;
    }

    /**
     * Frames public key material into ABuf[0] at AOffset as a 2-byte big-endian key type, a 2-byte
     * value length, the value, a 2-byte OID length, the OID data, then 32 bytes of SHA-256 over
     * everything before it, giving a fixed overhead of 2+2+2+32 = 38 bytes. ASize[0] carries the
     * buffer capacity in and the exact frame length out. Example: a 16-byte value with 8 OID bytes
     * needs 38+16+8 = 62 bytes; the digest covers the first 30 bytes and is written at AOffset+30.
     */
    public final void internalExportPublic(int AKeyType, byte[]  AKeyValue, byte[]  AOIDData, byte[] []  ABuf, int AOffset, int[]  ASize)
    {
  byte[]  HashBuf;
  int CheckSum;
  
  // The first pass computes the required size, counting a null value or null OID as zero length,
  // and compares it with the capacity passed in ASize[0].
  if (AKeyValue == null)
  {
    CheckSum = 0;
  }
  else
  {
    CheckSum = AKeyValue.length;
  }
  if (AOIDData == null)
  {
    CheckSum += 38;
  }
  else
  {
    CheckSum += 38 + AOIDData.length;
  }
  
  // With enough room, ASize[0] is replaced by the exact frame length, and the digest span below is
  // derived from it.
  if (CheckSum <= ASize[0])
  {
    if (AKeyValue == null)
    {
      CheckSum = 0;
    }
    else
    {
      CheckSum = AKeyValue.length;
    }
    if (AOIDData == null)
    {
      ASize[0] = 38 + CheckSum;
    }
    else
    {
      ASize[0] = 38 + CheckSum + AOIDData.length;
    }
    if (AKeyValue == null)
    {
      CheckSum = 0;
    }
    else
    {
      CheckSum = AKeyValue.length;
    }
    if (AOIDData == null)
    {
      // An absent OID is written as a zero length with no bytes, which lets the offsets below use
      // AOIDData.length directly.
      AOIDData = SBUtils.emptyArray();
    }
    // setting algorithm
    ABuf[0][AOffset] = ((byte)((AKeyType >>> 8) & 0xFF));
    ABuf[0][AOffset + 1] = ((byte)(AKeyType & 0xFF));
    // setting key value size
    ABuf[0][AOffset + 2] = ((byte)((CheckSum >>> 8) & 0xFF));
    ABuf[0][AOffset + 3] = ((byte)(CheckSum & 0xFF));
    // copying key value
    SBBufferUtils.sbMove(AKeyValue, 0, ABuf[0], AOffset + 4, CheckSum);
    // setting OID data size
    ABuf[0][AOffset + 4 + CheckSum] = ((byte)((AOIDData.length >>> 8) & 0xFF));
    ABuf[0][AOffset + 5 + CheckSum] = ((byte)(AOIDData.length & 0xFF));
    // copying OID data
    SBBufferUtils.sbMove(AOIDData, 0, ABuf[0], AOffset + 6 + CheckSum, AOIDData.length);
    // calculating checksum
    HashBuf = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(ABuf[0], AOffset, (ASize[0] - 32)));
    // setting checksum
    SBBufferUtils.sbMove(HashBuf, 0, ABuf[0], AOffset + 6 + CheckSum + AOIDData.length, 32);
  }
  else
  {
    // A zero capacity is treated as a size query: nothing is written and ASize[0] returns the
    // required length. Any other capacity that is too small raises error 88080.
    if (ASize[0] != 0)
    {
      throw new EElCryptoProviderError(88080, "Buffer too small");
    }
    else
    {
      if (AKeyValue == null)
      {
        CheckSum = 0;
      }
      else
      {
        CheckSum = AKeyValue.length;
      }
      if (AOIDData == null)
      {
        ASize[0] = 38 + CheckSum;
      }
      else
      {
        ASize[0] = 38 + CheckSum + AOIDData.length;
      }
    }
  }
    }
    /**
     * Parses a frame laid out as by internalExportPublic from ABuf at AOffset, where ASize is the
     * number of bytes available. On success it fills AKeyType[0], AKeyValue[0] and AOIDData[0]. A
     * bad length, an unexpected OID size or a digest mismatch raises error 88070.
     */
    public final void internalImportPublic(byte[]  ABuf, int AOffset, int ASize, int[]  AKeyType, byte[] []  AKeyValue, byte[] []  AOIDData) {
        byte[]  OurHash;
int KeyType, KeyValueLength, OldSize, NeedLength, NeedOIDDataLength, OIDDataLength;
byte[]  KeyValue = new byte[0];
byte[]  OIDData = new byte[0];
byte[]  OrigHash = new byte[0];

  // 38 bytes is the fixed overhead, so shorter input cannot hold even an empty frame.
  if (ASize < 38)
  {
    throw new EElCryptoProviderError(88070, "Invalid key material");
  }
  // extract key type
  KeyType = (((ABuf[AOffset] & 255) << 8) + (ABuf[1 + AOffset] & 255)) & 65535;
  // extract our key value size
  KeyValueLength = (((ABuf[AOffset + 2] & 255) << 8) + (ABuf[AOffset + 3] & 255));
  // This rejects a declared value length that cannot fit alongside the overhead, before the OID
  // length bytes after the value are read.
  if (KeyValueLength + 38 > ASize)
  {
    throw new EElCryptoProviderError(88070, "Invalid key material");
  }
  // ASize is reused below as the per-type maximum value length, so the real input size is kept
  // here for the final bounds check.
  OldSize = ASize;
  // perform basic verification of the key value size:
  // minimal and maximal key value length and expected OID data length per key type
  switch (KeyType)
  {
    
    case 28673 : 
      NeedLength = 1;
      NeedOIDDataLength = 0;
      ASize = 32;
      break;
    
    case 28674 : 
      NeedLength = 8;
      NeedOIDDataLength = 8;
      ASize = 8;
      break;
    
    case 28675 : 
      NeedLength = 24;
      NeedOIDDataLength = 8;
      ASize = 24;
      break;
    
    case 28676 : 
      NeedLength = 1;
      NeedOIDDataLength = 8;
      ASize = 16;
      break;
    
    case 28677 : 
      NeedLength = 16;
      NeedOIDDataLength = 16;
      ASize = 16;
      break;
    
    case 28678 : 
      NeedLength = 24;
      NeedOIDDataLength = 16;
      ASize = 24;
      break;
    
    case 28679 : 
      NeedLength = 32;
      NeedOIDDataLength = 16;
      ASize = 32;
      break;
    
    case 28689 : 
      NeedLength = 4;
      NeedOIDDataLength = 8;
      ASize = 56;
      break;
    
    case 28690 : 
    case 28691 : 
    case 28694 : 
      NeedLength = 16;
      NeedOIDDataLength = 16;
      ASize = 32;
      break;
    
    case 28692 : 
    case 28693 : 
      NeedLength = 16;
      NeedOIDDataLength = 8;
      ASize = 16;
      break;

    default:
        NeedLength = 1;
        NeedOIDDataLength = 0;
        ASize = 56;
        break;
  }
  if ((KeyValueLength < NeedLength) || (KeyValueLength > ASize))
  {
    throw new EElCryptoProviderError(88070, "Invalid key material");
  }
  // checking OID data size
  OIDDataLength = ((ABuf[4 + AOffset + KeyValueLength] & 255) << 8) + (ABuf[5 + AOffset + KeyValueLength] & 255);
  
  // OID data may be omitted (length 0) for every type; otherwise its length must equal the
  // per-type size, and the whole frame must fit in the original input size.
  if ((!((OIDDataLength == NeedOIDDataLength) || (OIDDataLength == 0))) ||
    (38 + KeyValueLength + OIDDataLength > OldSize))
  {
    throw new EElCryptoProviderError(88070, "Invalid key material");
  }
  // now checking hash
  OrigHash = (byte[] ) ArrayHelper.resizeArray(OrigHash, new byte[32], false, true);

  SBBufferUtils.sbMove(ABuf, (6 + AOffset + KeyValueLength + OIDDataLength), OrigHash, 0, 32);
  // The digest is recomputed over the 6 length/type bytes plus the value and OID, the same span
  // the exporter hashed; the +32 - 32 cancels out.
  OurHash = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(ABuf, AOffset, (6 + KeyValueLength + OIDDataLength) + 32 - 32));
  if (!SBBufferUtils.compareMem(OrigHash, 0, OurHash, 0, 32))
  {
    throw new EElCryptoProviderError(88070, "Invalid key material");
  }
  // Outputs are assigned only after every check and the digest comparison pass, so a rejected
  // frame leaves the caller's holders untouched.
  AKeyType[0] = KeyType;
  // copying key value
  KeyValue = (byte[] ) ArrayHelper.resizeArray(KeyValue, new byte[KeyValueLength], false, true);

  SBBufferUtils.sbMove(ABuf, 4 + AOffset, KeyValue, 0, KeyValueLength);
  AKeyValue[0] = KeyValue;
  // allocating and copying OID data
  OIDData = (byte[] ) ArrayHelper.resizeArray(OIDData, new byte[OIDDataLength], false, true);

  SBBufferUtils.sbMove(ABuf, (6 + AOffset + KeyValueLength), OIDData, 0, OIDDataLength);
  AOIDData[0] = OIDData;
  
    }

    public TElCustomCryptoKey()
	{
		super();
	}
    /**
     * Comparison is unsupported at this level, and callers get error 88067 unless a subclass
     * overrides the method; the same holds for matches.
     */
    public boolean equals(TElCustomCryptoKey AKey, boolean APublicOnly, TElCPParameters APipelineParams)
	{
		throw new EElCryptoProviderError(88067, "Unsupported operation");
	}
    public boolean matches(TElCustomCryptoKey AKey, TElCPParameters APipelineParams)
	{
		throw new EElCryptoProviderError(88067, "Unsupported operation");
	}
    public abstract int getAlgorithm();
    public abstract byte[] getIV();
    public abstract int getMode();
    public abstract byte[] getValue();
    public abstract int getBits();
    public abstract boolean getIsPersistent();
    public abstract boolean getIsSecret();
    public abstract boolean getIsPublic();
    public abstract boolean getIsValid();
    public abstract boolean getIsExportable();
    public abstract byte[] getKeyProp(final byte[]  APropId, final byte[]  ADefault);
    public abstract TElCustomCryptoKeyContainer getKeyContainer();
    public abstract String getKeyHandle();
    public abstract void prepareForEncryption(boolean AWriteOperation);
    public abstract void prepareForSigning(boolean AWriteOperation);
    public abstract void importSecret(final byte[]  Blob, int BlobLen, int Offset, TElCPParameters APipelineParams);
    public abstract void importPublic(final byte[]  Blob, int BlobLen, int Offset, TElCPParameters APipelineParams);
    public abstract void exportSecret(byte[] [] Blob, int BlobLen, int[]  Size, TElCPParameters APipelineParams);
    public abstract void exportPublic(byte[] [] Blob, int BlobLen, int[]  Size, TElCPParameters APipelineParams);
    public abstract void generate(int ABits, TElCPParameters APipelineParams, TSBProgressFunc AProgressFunc, DestructibleObject AInitData);
    public abstract void commit(TElCPParameters APipelineParams);
    
    @Override
    public void Destroy()
	{
		// The owner ID goes through a one-element holder so SBUtils.releaseArray can replace the
		// reference. Whatever it leaves is written back to FOwnerUniqueID before the base
		// destructor runs.
		byte[] [] OwnerUniqueID = new byte[1][];
		ArrayHelper.initElement(OwnerUniqueID, 0);
		OwnerUniqueID[0] = FOwnerUniqueID;
		SBUtils.releaseArray(OwnerUniqueID);
        FOwnerUniqueID = OwnerUniqueID[0];
        super.Destroy();
	}
    public abstract void clearPublic();
    public abstract void clearSecret();
    
    public abstract byte[]  getKeyAttribute(final byte[]  AId, TSBBoolean ASuccess, final byte[]  ADefault);
    public abstract void setKeyAttribute(byte[]  AId, byte[]  AValue, boolean ARaiseOnError);
    public abstract TElCustomCryptoKey clone(TElCPParameters APipelineParams);
    public abstract TElCustomCryptoKey clonePublic(TElCPParameters APipelineParams);
    public abstract void persistentiate(TElCPParameters APipelineParams) throws IOException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException;
    public abstract void update(TElCPParameters APipelineParams);
    public abstract void reset();
    
    public abstract void cancelPreparation() throws InterruptedException;
    public abstract boolean asyncOperationFinished();

    /**
     * By default, object-valued key properties raise error 88069 for any property ID, on both get
     * and set.
     */
    public DestructibleObject getKeyObjectProp(byte[]  PropID, DestructibleObject InitData){
    	throw new EElCryptoProviderError(88069,"Invalid key property");}

    public void setKeyObjectProp(byte[]  PropID, DestructibleObject InitData){
    	throw new EElCryptoProviderError(88069,"Invalid key property");}


    /**
     * Typed wrapper over VirtualClassMethodInvoker whose invoke passes the provider as the single
     * argument and casts the result to a key.
     */
    public final static class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateInvoker(Object targetObj, String methodName, Class[] argTypes) {
            super(targetObj, methodName, argTypes);
        }

        public CreateInvoker() {
        }

        public final TElCustomCryptoKey invoke(TElCustomCryptoProvider AProvider) {
            return (TElCustomCryptoKey) invokeObjectFunc(new Object[]{AProvider});
        }
    }
    /**
     * Binds create__fpcvirtualclassmethod__ on obj with a (Class, provider) signature, deep-copies
     * that binding into a fresh invoker and calls it with the provider. When obj resolves to the
     * base-class version below, the result is null.
     */
    public static TElCustomCryptoKey create(final Class obj, TElCustomCryptoProvider AProvider){
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker init = new CreateInvoker(obj, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, TElCustomCryptoProvider.class});
        init.fpcDeepCopy(invoker);

        return invoker.invoke(AProvider);
    }
    public static TElCustomCryptoKey create__fpcvirtualclassmethod__(final Class obj, TElCustomCryptoProvider AProvider){
        return null;
    }

    public static void fpc_init_typed_consts_helper()
	{
	}

    static {
        fpc_init_typed_consts_helper();
    }
    
    
}
