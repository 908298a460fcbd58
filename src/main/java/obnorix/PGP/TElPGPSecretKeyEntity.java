/*
 * Reads and writes the secret part of a PGP key packet (type 5, or 7 for a subkey), layered on the
 * public-key entity. The secret part is the S2K usage byte, the symmetric and AEAD algorithm ids,
 * an S2K specifier, an IV and the encrypted key bytes. bodyLoaded lets loadPublicKeyFields consume
 * the public fields of FBuffer, then parses the rest. beforeSave lets savePublicKeyFields fill
 * FInternalBuffer, then appends the secret part. Which length octets are present depends on
 * FVersion (5 or 6) and on the usage byte. The create methods build an instance through a
 * VirtualClassMethodInvoker bound by name to the class-level factory.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.IntMath;

public class TElPGPSecretKeyEntity extends TElPGPPublicKeyEntity 
{
	  /**
	   * Every byte left after the IV; bodyLoaded fills it with the whole rest of the body.
	   */
	  protected byte[] FEncryptedKey;
	  /**
	   * Its length is the block size of FSymmetricAlgorithm, or the AEAD nonce size when FS2KUsage
	   * is 253.
	   */
	  protected byte[] FIV;
	  /**
	   * After bodyLoaded this is 0 for any usage byte below 253, because such a byte is moved into
	   * FSymmetricAlgorithm.
	   */
	  protected byte FS2KUsage;
	  protected byte FSymmetricAlgorithm;
	  protected byte FAEADAlgorithm;
	  /**
	   * Owned by this entity: Destroy frees whatever object this field holds.
	   */
	  protected TElPGPS2K FS2K;
	  
	  static
	  {
		  fpc_init_typed_consts_helper();
	  }
	  
	  /**
	   * Primary-key packet type 5, with symmetric algorithm 7 and no AEAD algorithm as defaults.
	   */
	  public TElPGPSecretKeyEntity()
	  {
		  FPacketType = 5;
	      FSymmetricAlgorithm = 7;
	      FAEADAlgorithm = 0;
	      FS2K = new TElPGPS2K();
	  }
	  
	  /**
	   * Binds an invoker to the method create__fpcvirtualclassmethod__(Class) on cl, deep-copies
	   * it into inv and invokes it, so the result is whatever that method returns.
	   */
	  public static TElPGPSecretKeyEntity create(Class cl)
	  {
	      TElPGPSecretKeyEntity.CreateInvoker inv = new TElPGPSecretKeyEntity.CreateInvoker();
	      new TElPGPSecretKeyEntity.CreateInvoker(cl, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(inv);
	      return inv.invoke();
	  }

	  /**
	   * Target of the invoker in create(Class); cl is not used.
	   */
	  public static TElPGPSecretKeyEntity create__fpcvirtualclassmethod__(Class cl)
	  {
	      return new TElPGPSecretKeyEntity();
	  }
	  
	  @Override
	  public void assign(DestructibleObject src)
	  {
		  // The type check below runs only after super.assign has already copied the base fields.
		  super.assign(src);
	      if (!(src instanceof TElPGPSecretKeyEntity))
	      {
	    	  throw new EElPGPInvalidTypeCastException("Invalid type cast");
	      }		  		  	  		  		  	  	
	      // Sizes FIV to the source IV length (0 when the source has none), then copies that many
	      // bytes, so the two entities do not share the array.
	      FIV = (byte[])ArrayHelper.resize(FIV, new byte[((TElPGPSecretKeyEntity)src).FIV != null ? ((TElPGPSecretKeyEntity)src).FIV.length : 0], false, true);
	      SBBufferUtils.sbMove(((TElPGPSecretKeyEntity)src).FIV, 0, FIV, 0, ((TElPGPSecretKeyEntity)src).FIV != null ? ((TElPGPSecretKeyEntity)src).FIV.length : 0);
	      // The same size-then-copy step as for the IV, applied to the encrypted key.
	      FEncryptedKey = (byte[])ArrayHelper.resize(FEncryptedKey, new byte[((TElPGPSecretKeyEntity)src).FEncryptedKey != null ? ((TElPGPSecretKeyEntity)src).FEncryptedKey.length : 0], false, true);
	      SBBufferUtils.sbMove(((TElPGPSecretKeyEntity)src).FEncryptedKey, 0, FEncryptedKey, 0, ((TElPGPSecretKeyEntity)src).FEncryptedKey != null ? ((TElPGPSecretKeyEntity)src).FEncryptedKey.length : 0);
	      FS2KUsage = (byte)(((TElPGPSecretKeyEntity)src).FS2KUsage & 0xff);
	      FSymmetricAlgorithm = (byte)(((TElPGPSecretKeyEntity)src).FSymmetricAlgorithm & 0xff);
	      FAEADAlgorithm = (byte)(((TElPGPSecretKeyEntity)src).FAEADAlgorithm & 0xff);
	      // Copies into this entity's own S2K object instead of sharing the source's object.
	      FS2K.assign(((TElPGPSecretKeyEntity)src).FS2K);
	  }

	  /**
	   * Delegates to dest.assign(this), so the copy rules are those of assign.
	   */
	  @Override
	  public void assignTo(DestructibleObject dest)
	  {
		  if (!(dest instanceof TElPGPSecretKeyEntity))
	      {
	    	  throw new EElPGPInvalidTypeCastException("Invalid type cast");
	      }
		  ((TElPGPSecretKeyEntity)dest).assign(this);
	  }
	  
	  /**
	   * Picks packet type 7 for a subkey and 5 otherwise. Unlike the no-argument constructor, it
	   * does not set FSymmetricAlgorithm to 7.
	   */
	  public TElPGPSecretKeyEntity(boolean subkey)
	  {
		 if (!subkey)
		 {
			 FPacketType = 5;
		 }
		 else
		 {
			 FPacketType = 7;
		 }
		
		 FS2K = new TElPGPS2K();
	  }
	  
	  /**
	   * Same invoker path as create(Class), but it resolves the (Class, boolean) factory and
	   * passes subkey boxed.
	   */
	  public static TElPGPSecretKeyEntity create(Class cl, boolean subkey)
	  {
	      TElPGPSecretKeyEntity.CreateWithSubkeyInvoker inv = new TElPGPSecretKeyEntity.CreateWithSubkeyInvoker();
	      new TElPGPSecretKeyEntity.CreateWithSubkeyInvoker(cl, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(inv);
	      return inv.invoke(subkey);
	  }

	  public static TElPGPSecretKeyEntity create__fpcvirtualclassmethod__(Class cl, boolean subkey)
	  {
	      return new TElPGPSecretKeyEntity(subkey);
	  }
	  
	  /**
	   * Typed wrapper that casts the result of invokeObjectFunc to the entity type.
	   */
	  public static final class CreateInvoker extends VirtualClassMethodInvoker
	  {
	      public CreateInvoker(MethodRecord m)
	      {
	          super(m);
	      }

	      public CreateInvoker(Object inst, String methodName, Class[] argTypes)
	      {
	          super(inst, methodName, argTypes);
	      }

	      public CreateInvoker()
	      {
	          super();
	      }

	      public final TElPGPSecretKeyEntity invoke()
	      {
	          return (TElPGPSecretKeyEntity)invokeObjectFunc(new Object[] {  });
	      }
	  }

	  /**
	   * Same as CreateInvoker, but invoke forwards the subkey flag as its only argument.
	   */
	  public static final class CreateWithSubkeyInvoker extends VirtualClassMethodInvoker
	  {
	      public CreateWithSubkeyInvoker(MethodRecord m)
	      {
	          super(m);
	      }

	      public CreateWithSubkeyInvoker(Object inst, String methodName, Class[] argTypes)
	      {
	          super(inst, methodName, argTypes);
	      }

	      public CreateWithSubkeyInvoker()
	      {
	          super();
	      }

	      public final TElPGPSecretKeyEntity invoke(boolean subkey)
	      {
	          return (TElPGPSecretKeyEntity)invokeObjectFunc(new Object[] { Boolean.valueOf(subkey) });
	      }
	  }
	  
	  public static void fpc_init_typed_consts_helper()
	  {
	  }
	  
	  /**
	   * Each owned value goes through a one-element array so that the helper can release it and
	   * the field gets back whatever the helper leaves in the slot. The base class is destroyed
	   * last.
	   */
	  @Override
	  public void Destroy()
	  {
		  Object[] destroyObjects = { FS2K };
		  
		  SBUtils.freeAndNil(destroyObjects);
		  
		  FS2K = (TElPGPS2K)destroyObjects[0];
		  
		  byte[][] des = new byte[1][];
		  
		  ArrayHelper.clearElement(des, 0);
		  
		  des[0] = FIV;
		  SBUtils.releaseArray(des);
		  FIV = des[0];
		  
		  byte[][] des1 = new byte[1][];
		  
		  ArrayHelper.clearElement(des1, 0);
		  
		  des1[0] = FEncryptedKey;
		  SBUtils.releaseArray(des1);
		  FEncryptedKey = des1[0];
		  
		  super.Destroy();
	  }
	  
	  @Override
	  public void beforeSave()
	  {
		  savePublicKeyFields();
          // entityData already holds the public fields; the secret part is appended after its last
          // byte.
          byte[] entityData = FInternalBuffer;
          int entityDataLen = FInternalBuffer != null ? FInternalBuffer.length : 0;
          // The 1 counts the algorithm byte written in either branch.
          int skStSz = 1 + (FEncryptedKey != null ? FEncryptedKey.length : 0);
          int spSz = FIV != null ? FIV.length : 0;
		  
          int k;
              byte[] s2kData;
              int s2kSz;
              int s2sSz;
              
              // usage values below 253 carry the symmetric algorithm directly, without an S2K specifier
              if (((int)FS2KUsage & 0xff) < 0xFD)
              {
                  // Example for version 4: 10 public bytes, a 16-byte IV and a 40-byte key give
                  // 10+41+16 = 67 bytes. Byte 10 is the algorithm, bytes 11 to 26 the IV and bytes
                  // 27 to 66 the key.
                  byte newBuf[] = new byte[entityDataLen + skStSz + spSz];
                  FInternalBuffer = (byte[])ArrayHelper.resize(entityData, newBuf, false, true);
                  k = entityDataLen;
                  FInternalBuffer[k++] = (byte)((int)FSymmetricAlgorithm & 0xff);

                  // Versions 5 and 6 add one octet holding the IV length. The buffer grows by one,
                  // and the IV and key move down one place.
                  if ((((int)FSymmetricAlgorithm & 0xff) > 0) && (FVersion == 5 || FVersion == 6))
                  {
                      FInternalBuffer = (byte[])ArrayHelper.resize(FInternalBuffer, new byte[FInternalBuffer.length + 1], false, true);
                      FInternalBuffer[k++] = (byte)(spSz & 0xff);
                  }
              }
              else
              {
                  // Usage 253 or above: after the usage byte come an optional count octet, the
                  // algorithm, an optional AEAD id, an optional S2K length octet, then the S2K
                  // specifier, IV and key.
                  s2kData = FS2K.save();
                  s2kSz = s2kData != null ? s2kData.length : 0;
                  // s2sSz counts the S2K bytes, the IV, the AEAD byte (usage 253) and the S2K
                  // length octet (version 6). It does not count the algorithm byte.
                  s2sSz = s2kSz + spSz;

                  if (((int)FS2KUsage & 0xFF) == 253)
                  {
                      s2sSz++;
                  }

                  if (FVersion == 6)
                  {
                      s2sSz++;
                  }

                  if (FVersion == 5 || FVersion == 6)
                  {
                      // The extra 2 covers the usage byte and the count octet; version 4 has no
                      // count octet, so it adds 1. Example for version 6, usage 253, a 10-byte
                      // public part, 11-byte S2K, 12-byte IV and 40-byte key: s2sSz = 25 and the
                      // size is 10+41+25+2 = 78.
                      FInternalBuffer = (byte[])ArrayHelper.resize(FInternalBuffer, new byte[IntMath.sumFour(entityDataLen, skStSz, s2sSz, 2)], false, true);
                  }
                  else
                  {
                      FInternalBuffer = (byte[])ArrayHelper.resize(FInternalBuffer, new byte[IntMath.sumFour(entityDataLen, skStSz, s2sSz, 1)], false, true);
                  }

                  k = entityDataLen;
                  FInternalBuffer[k++] = (byte)((int)FS2KUsage & 0xff);

                  if (FVersion == 5 || FVersion == 6)
                  {
                      // Stored in one octet, so only the low 8 bits of s2sSz are kept.
                      FInternalBuffer[k++] = (byte)(s2sSz & 0xff);
                  }

                  FInternalBuffer[k++] = (byte)((int)FSymmetricAlgorithm & 0xff);

                  if (((int)FS2KUsage & 0xff) == 0xFD)
                  {
                      FInternalBuffer[k++] = (byte)((int)FAEADAlgorithm & 0xff);
                  }

                  if (FVersion == 6)
                  {
                      FInternalBuffer[k++] = (byte)(s2kSz & 0xff);
                  }

                  // Bytes 15 to 25 in the version 6 example; the IV follows at 26 and the key at
                  // 38.
                  SBBufferUtils.sbMove(s2kData, 0, FInternalBuffer, k, s2kSz);
                  k += s2kSz;
                  // The temporary S2K bytes are released once they have been copied.
                  byte[][] bb = new byte[1][];
                  ArrayHelper.clearElement(bb, 0);
                  bb[0] = s2kData;
                  SBUtils.releaseArray(bb);
              }

          // The IV is skipped when it is empty, so the key then follows directly.
          if (FIV != null && FIV.length > 0)
          {
              SBBufferUtils.sbMove(FIV, 0, FInternalBuffer, k, FIV != null ? FIV.length : 0);
              k += FIV != null ? FIV.length : 0;
          }

          SBBufferUtils.sbMove(FEncryptedKey, 0, FInternalBuffer, k, FEncryptedKey != null ? FEncryptedKey.length : 0);
	  }
	  
	  @Override
	  public void bodyLoaded()
	  {
          // bodyLoaded reverses beforeSave, checking before each read that a byte remains and
          // throwing EElPGPInvalidPacketException if none does.
          int s2kSz = 0;
          int skStSz = 0;
          int s2sSz = 0;

          int bufferLength;
          if (FBuffer != null)
              bufferLength = FBuffer.length;
          else
              bufferLength = 0;

          // One-element arrays let loadPublicKeyFields advance the read offset and the remaining
          // count. Afterward initLen points at the usage byte.
          int[] initLenRef = { 0 };
          int[] restLenRef = { bufferLength };

          loadPublicKeyFields(initLenRef, restLenRef);

          int initLen = initLenRef[0];
          int restLen = restLenRef[0];

          if (restLen < 1)
              throw new EElPGPInvalidPacketException("Invalid PGP packet");

          FS2KUsage = (byte)((int)FBuffer[initLen++] & 0xff);
          restLen--;

          int usage = (int)FS2KUsage & 0xff;

          // usage values below 253 carry the symmetric algorithm directly, without an S2K specifier
          if (usage < 0xfd)
          {
              // A usage byte below 253 is itself the algorithm id; usage is reset to 0 so that
              // later steps take the block-size path.
              FSymmetricAlgorithm = (byte)usage;
              FS2KUsage = 0;

              if (((int)FSymmetricAlgorithm & 0xff) > 0 && (FVersion == 5 || FVersion == 6))
              {
                  if (restLen < 1)
                      throw new EElPGPInvalidPacketException("Invalid PGP packet");

                  // The IV-length octet that versions 5 and 6 write. Here it is only checked
                  // against the bytes that remain.
                  s2sSz = (int)FBuffer[initLen++] & 0xff;
                  restLen--;

                  if (s2sSz > restLen)
                      throw new EElPGPInvalidPacketException("Invalid PGP packet");
              }
          }
          else
          {
             if (FVersion == 5 || FVersion == 6)
             {
                 if (restLen < 1)
                     throw new EElPGPInvalidPacketException("Invalid PGP packet");

                 // The count octet that beforeSave writes right after the usage byte.
                 s2kSz = (int)FBuffer[initLen++] & 0xFF;				
                 restLen--;

                 if (s2kSz > restLen)
                     throw new EElPGPInvalidPacketException("Invalid PGP packet");
             }

             if (restLen < 1)
                 throw new EElPGPInvalidPacketException("Invalid PGP packet");

             FSymmetricAlgorithm = (byte)((int)FBuffer[initLen++] & 0xff);
             restLen--;

             if (usage == 0xFD)
             {
                 if (restLen < 1)
                     throw new EElPGPInvalidPacketException("Invalid PGP packet");

                 FAEADAlgorithm = (byte)((int)FBuffer[initLen++] & 0xff);
                 restLen--;
             }

              if (FVersion == 6)
              {
                  if (restLen < 1)
                      throw new EElPGPInvalidPacketException("Invalid PGP packet");

                  // Consumes the version 6 S2K length octet.
                  skStSz = FBuffer[initLen++];
                  restLen--;
              }

             // load returns how many bytes the specifier took, and both counters advance by that
             // amount.
             int loaded = FS2K.load(FBuffer, initLen);
             initLen += loaded;
             restLen -= loaded;
          }

          int rdSz = 0;

          // Example: a cipher with a 16-byte block and 56 bytes remaining gives a 16-byte IV and a
          // 40-byte key.
          if (((int)FS2KUsage & 0xFF) != 0xfd)
              rdSz = SBPGPUtils.skGetBlockSize((int)FSymmetricAlgorithm & 0xFF);
          else
              rdSz = SBPGPUtils.aeadGetNonceSize((int)FAEADAlgorithm & 0xFF);

          // Here restLen has the number of unread bytes

          if (rdSz > restLen)
              throw new EElPGPInvalidPacketException("Invalid PGP packet");
                              
          FIV = (byte[])ArrayHelper.resize(FIV, new byte[rdSz], false, true);

          if (rdSz > 0)
          {
              SBBufferUtils.sbMove(FBuffer, initLen, FIV, 0, rdSz);
          }
          initLen += rdSz;
          restLen -= rdSz;

          // Whatever follows the IV, up to the end of the body, becomes the encrypted key.
          FEncryptedKey = (byte[])ArrayHelper.resize(FEncryptedKey, new byte[restLen], false, true);
          SBBufferUtils.sbMove(FBuffer, initLen, FEncryptedKey, 0, restLen);		 
	  }
	  
	  public byte getAEADAlgorithm()
	  {
		  return (byte)(FAEADAlgorithm & 0xff);
	  }
	  
	  /**
	   * Returns the stored array itself, so changes made by the caller reach this entity. The
	   * setter stores a clone instead.
	   */
	  public byte[] getEncryptedKey()
	  {
		  return FEncryptedKey;
	  }
	  
	  public final void setEncryptedKey(byte[] value)
	  {
		  FEncryptedKey = SBBufferUtils.cloneArray(value);
	  }
	  
	  public byte[] getIV()
	  {
		  return FIV;
	  }
	  
	  public final void setIV(byte[] value)
	  {
		  FIV = SBBufferUtils.cloneArray(value);
	  }
	  
	  public TElPGPS2K getS2K()
	  {
		  return FS2K;
	  }
	  
	  /**
	   * The passed object becomes owned by this entity and is freed in Destroy; the previous
	   * object is not freed here.
	   */
	  public void setS2K(TElPGPS2K value)
	  {
		  FS2K = value;
	  }
	  
	  public byte getS2KUsage()
	  {
		  return (byte)(FS2KUsage & 0xff);
	  }
	  
	  public byte getSymmetricAlgorithm()
	  {
		  return (byte)(FSymmetricAlgorithm & 0xff);
	  }
	  
	  /**
	   * Accepts the same two packet types that the constructors assign.
	   */
	  @Override
	  public boolean isValidType(byte fhType)
	  {
		  return (int)(fhType & 0xff) == 5 || (int)(fhType & 0xff) == 7;
	  }
	  
	  public void setAEADAlgorithm(byte value)
	  {
		  FAEADAlgorithm = (byte)(value & 0xff);
	  }
	  
	  public void setS2KUsage(byte value)
	  {
		  FS2KUsage = (byte)(value & 0xff);
	  }
	  
	  public void setSymmetricAlgorithm(byte value)
	  {
		  FSymmetricAlgorithm = (byte)(value & 0xff);
	  }
	    
}
