/*
 * Derives symmetric keys from passwords under the OpenPGP string-to-key (S2K) scheme, and reads
 * and writes its specifier bytes. load reads a type byte and passes the rest to parse, which fills
 * the hash algorithm, salt, count or Argon2 costs for that type. write and save emit the same
 * layout back. getSymmetricKey turns a password into key bytes from those fields. Types 0, 1 and 3
 * hash the password once per digest-sized block of output, and type 4 calls Argon2. Every method
 * works on the same mutable fields, so a specifier must be loaded or set before a key is derived.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElHashFunction;

public class TElPGPS2K extends DestructibleObject  {
  /**
   * Encoded iteration byte, read and written only for type 3; getSymmetricKey expands it into a
   * byte count.
   */
  protected byte FCount;
  protected int FHashAlgorithm;
  /**
   * Types 1 and 3 read and write only the first 8 bytes; type 4 uses 16.
   */
  protected byte[] FSalt;
  /**
   * Selects the branch in parse, write and getSymmetricKey; 0, 1, 3 and 4 are handled.
   */
  protected byte FType;
  protected byte FTimeCost;
  protected byte FParallelism;
  protected byte FMemoryCost;

/**
 * Copies every field from another TElPGPS2K; any other type throws EElPGPInvalidTypeCastException.
 */
public void assign(DestructibleObject SourceObject) 
{
  if (SourceObject instanceof TElPGPS2K )
	{
    TElPGPS2K src = ((TElPGPS2K )(SourceObject));
    FHashAlgorithm = src.FHashAlgorithm;
    FCount = src.FCount;
    // The salt is sized to the source salt's length, or 0 when the source has none, before the
    // bytes are moved.
    FSalt = (byte[])ArrayHelper.a( FSalt, new byte[src.FSalt == null ? 0 : src.FSalt.length] , false, true);
    obnorix.Base.SBBufferUtils.sbMove(src.FSalt, 0,FSalt,  0, FSalt == null ? 0 : FSalt.length);
    FType = src.FType;
    FTimeCost = src.FTimeCost;
    FParallelism = src.FParallelism;
    FMemoryCost = src.FMemoryCost;
	}
	else
	{
		throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
}
  /**
   * Works in the reverse direction by calling assign on the target, so the copy rules live only in
   * assign.
   */
  public void assignTo(DestructibleObject TargetObject ) 
{
  if (TargetObject instanceof TElPGPS2K )
			((TElPGPS2K )(TargetObject)).assign(this);
	else
	{
		throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
}
  
  /**
   * The Argon2 defaults pass isValidArgon2Params: with parallelism 4 the minimum memory exponent
   * is 5, and 16 lies within 5..31.
   */
  public TElPGPS2K ( ) 
  {
    super();
    FHashAlgorithm = 2;
    FType = 0;
    FTimeCost = 3;
    FParallelism = 4;
    FMemoryCost = 16;
    FSalt = (byte[])ArrayHelper.a( FSalt, new byte[16] , false, true);
  }
  

  
  // Resolves create__fpcvirtualclassmethod__ on the given class and invokes it
  public static TElPGPS2K create(Class vcls)
  {
	  VirtualClassInvoker m;
	  VirtualClassInvoker d;
	  m = new VirtualClassInvoker();
	  // d is bound to vcls's factory method with a single Class parameter type; m, the invoker
	  // actually run, is passed to d.fpcDeepCopy first, and its result is cast to TElPGPS2K.
	  d = new VirtualClassInvoker(vcls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
	  d.fpcDeepCopy(m);
	  return m.invoke();
  }
  
  public static TElPGPS2K create__fpcvirtualclassmethod__(Class vcls) 
  {    return new TElPGPS2K();
  }

  
  public static void fpc_init_typed_consts_helper() { }

  @Override
public void Destroy() 
{
  // The salt goes through a one-slot array so releaseArray can replace the reference; whatever is
  // left in the slot is stored back before the base Destroy runs.
  byte[][] vafterdispose = new byte[1][]; ArrayHelper.b(vafterdispose,0);
  vafterdispose[0] = FSalt;
  obnorix.Base.SBUtils.releaseArray(vafterdispose);
  FSalt = vafterdispose[0];
  super.Destroy();
}
  
  public byte getCount() 
{
  return FCount;
}

  public int getHashAlgorithm() 
{
  return FHashAlgorithm;
}

  public byte getMemoryCost() 
{
  return FMemoryCost;
}

  public byte getParallelism() 
{
  return FParallelism;
}

  public byte getS2KType() 
{
  return FType;
}

  public byte[] getSalt() 
{
  return FSalt;
}

  /**
   * Returns keyLength bytes built from the current type, hash algorithm, salt, count and Argon2
   * costs. Unknown types throw EElPGPInvalidS2KException, and scratch buffers are handed to the
   * release helpers even on failure.
   */
  public byte[] getSymmetricKey(String password, int keyLength) 
{
  byte[] result = new byte[0];
  byte[] hash = new byte[0];
  byte[] buffer = new byte[0];
  byte[] pwd = new byte[0];
  TElHashFunction[] hashObj = new TElHashFunction[1];
  int hashSize;
  int i;
  int j;
  int hashcount;
  int dataSize;
  int expBias;
  try 
  {
    hash = new byte[0];
    result = (byte[])ArrayHelper.a( result, new byte[keyLength] , false, true);
    hashSize = obnorix.PGP.SBPGPMD.mdGetDigestSize(FHashAlgorithm);
    // Number of digest blocks to fill. For keyLength 32 and a 20-byte digest: (31 / 20) + 1 = 2.
    hashcount = (keyLength - 1) / hashSize + 1;
    pwd = obnorix.PGP.SBPGPUtils.encodePassword(password);
    // Sized for the largest case: up to hashcount - 1 leading zeros, an 8-byte salt and the
    // password.
    buffer = (byte[])ArrayHelper.a( buffer, new byte[8 + hashcount + (pwd == null ? 0 : pwd.length) - 1] , false, true);
    switch (FType)
    {
      case 0: 
       {
        for (i = 0; i <= hashcount - 1; i++)
        {
          // Block i is hashed with i leading zero bytes, so each block yields a different digest.
          for (j = 0; j <= i - 1; j++)
          {
            buffer[j] = 0;
          }
          if ((pwd == null ? 0 : pwd.length) > 0)
          {
            obnorix.Base.SBBufferUtils.sbMove(pwd, 0,buffer,  i, pwd.length);
          }
          hash = obnorix.PGP.SBPGPMD.mdHash(FHashAlgorithm, buffer, i + (pwd == null ? 0 : pwd.length));
          // Only the last block can overrun. With keyLength 32 and a 20-byte digest, block 1 (1 *
          // 20 + 20 = 40 > 32) copies 32 % 20 = 12 bytes.
          if ((i + 1) * hashSize > keyLength)
          {
            obnorix.Base.SBBufferUtils.sbMove(hash, 0,result,  i * hashSize, keyLength % hashSize);
          }
          else
          {
            obnorix.Base.SBBufferUtils.sbMove(hash, 0,result,  i * hashSize, hashSize);
          }
        }
        break;
        }
      case 1: 
       {
        for (i = 0; i <= hashcount - 1; i++)
        {
          for (j = 0; j <= i - 1; j++)
          {
            buffer[j] = 0;
          }
          // The salted form puts 8 salt bytes between the zero prefix and the password.
          obnorix.Base.SBBufferUtils.sbMove(FSalt, 0,buffer,  i, 8);
          if ((pwd == null ? 0 : pwd.length) > 0)
          {
            obnorix.Base.SBBufferUtils.sbMove(pwd, 0,buffer,  i + 8, pwd.length);
          }
          hash = obnorix.PGP.SBPGPMD.mdHash(FHashAlgorithm, buffer, i + 8 + (pwd == null ? 0 : pwd.length));
          if ((i + 1) * hashSize > keyLength)
          {
            obnorix.Base.SBBufferUtils.sbMove(hash, 0,result,  i * hashSize, keyLength % hashSize);
          }
          else
          {
            obnorix.Base.SBBufferUtils.sbMove(hash, 0,result,  i * hashSize, hashSize);
          }
        }
        break;
        }
      case 3: 
       {
        for (i = 0; i <= hashcount - 1; i++)
        {
          for (j = 0; j <= i - 1; j++)
          {
            buffer[j] = 0;
          }
          // Type 3 uses a fresh hash context per block. The i zero bytes are fed first, so salt
          // and password can then be written from offset 0 over that already-consumed area.
          obnorix.PGP.SBPGPMD.mdInitialize(hashObj, FHashAlgorithm);
          if (i > 0)
          {
            hashObj[0].update(buffer, 0, i);
          }
          obnorix.Base.SBBufferUtils.sbMove(FSalt, 0,buffer,  0, 8);
          if ((pwd == null ? 0 : pwd.length) > 0)
          {
            obnorix.Base.SBBufferUtils.sbMove(pwd, 0,buffer,  8, pwd.length);
          }
          // Expands the count byte into the number of bytes to hash. 0x60 gives (16 + 0) << (6 +
          // 6) = 65536; 0xFF gives 31 << 21 = 65011712.
          dataSize = (16 + (FCount & 15)) << (((FCount & 0xff) >>> 4) + 6);
          // Feeds the whole salt-plus-password unit while more than one unit's worth of bytes
          // remains.
          while (true) 
          {
        	  {
	            if (8 + (pwd == null ? 0 : pwd.length) >= dataSize)
	            {
	              break;
	            }
        	  }
            hashObj[0].update(buffer, 0, 8 + (pwd == null ? 0 : pwd.length));
            dataSize -= 8 + (pwd == null ? 0 : pwd.length);
          }
          // The remaining 1..unit-length bytes come from the start of the same unit, so exactly
          // dataSize bytes are hashed in total.
          if (dataSize > 0)
          {
            hashObj[0].update(buffer, 0, dataSize);
          }
          hash = obnorix.PGP.SBPGPMD.mdFinalize(hashObj);
          if ((i + 1) * hashSize > keyLength)
          {
            obnorix.Base.SBBufferUtils.sbMove(hash, 0,result,  i * hashSize, keyLength % hashSize);
          }
          else
          {
            obnorix.Base.SBBufferUtils.sbMove(hash, 0,result,  i * hashSize, hashSize);
          }
        }
        break;
        }
      case 4: 
       {
        // On top of the parse-time check, the memory exponent is capped at 30 because 1 << 31
        // would overflow to a negative int.
        if (!isValidArgon2Params(FTimeCost, FParallelism, FMemoryCost) || (FMemoryCost & 0xff) > 30)
        {
          throw new EElPGPInvalidS2KException("Invalid S2K type");
        }
        // The memory exponent becomes a power of two, for example 16 becomes 65536.
        expBias = 1 << (FMemoryCost & 0xff);
        result = obnorix.Base.SBArgon2.argon2Hash(FTimeCost & 0xff, expBias, FParallelism & 0xff, pwd, FSalt, keyLength, 2, 19);
        break; 
       }
      default:
       {
        // FType 100..110 gives 0..10 here and is reported as unsupported. Others, such as 2, wrap
        // to large values (2 - 100 & 0xff = 158) and are reported as invalid.
        if (((FType - 100) & 0xff) <= 10)
        {
          throw new EElPGPInvalidS2KException("Unsupported S2K type");
        }
        else
        {
          throw new EElPGPInvalidS2KException("Invalid S2K type");
        }
        }
    }
    // Clears the last digest; in the Argon2 branch hash is still empty, so nothing is cleared.
    for (j = 0; j <= (hash == null ? 0 : hash.length) - 1; j++)
    {
      hash[j] = 0;
    }
  }
  finally
  {
    // Each buffer is wrapped in a one-slot array as the release helpers expect; this runs whether
    // derivation succeeded or threw.
    byte[][] vafterfinally = new byte[1][]; ArrayHelper.b(vafterfinally,0);
    vafterfinally[0] = hash;
    byte[][] vafterfinally1 = new byte[1][]; ArrayHelper.b(vafterfinally1,0);
    vafterfinally1[0] = buffer;
    obnorix.Base.SBUtils.releaseArrays(vafterfinally, vafterfinally1);
    byte[][] vafterfinally2 = new byte[1][]; ArrayHelper.b(vafterfinally2,0);
    vafterfinally2[0] = pwd;
    obnorix.Base.SBUtils.releaseArray(vafterfinally2);
  }
  return result;
}

  public byte getTimeCost() 
{
  return FTimeCost;
}

  /**
   * Reads the type byte at offset, then its parameters. It returns the total number of bytes
   * consumed, including the type byte.
   */
  public final int load(byte[] key, int offset) 
{
  int result = 0;
  int olength = 0;
  int tmp;
  tmp = ((key == null ? 0 : key.length) - offset);
  if (tmp < 1)
  {
    throw new EElPGPInvalidPacketException("Invalid PGP packet");
  }

  olength = key[offset] & 0xff;
  // Type 2 is rejected here before parse sees it.
  if (olength == 2)
  {
    throw new EElPGPInvalidPacketException("Invalid PGP packet");
  }

  offset++;
  result = parse(key, offset, (byte)olength) + offset;
  // FType is set only after parse succeeds, so a malformed specifier leaves the previous type in
  // place.
  FType = (byte)olength;
  // the type byte counts as consumed too
  return result - offset + 1;
}

  /**
   * Fills the fields for the given type from key at offset and returns how many bytes were
   * consumed: 1, 9, 10 or 19 for types 0, 1, 3 and 4. Too few remaining bytes, or any other type,
   * throws EElPGPInvalidPacketException.
   */
  public  int parse(byte[] key, int offset, byte profile) 
{
  int result = 0;
  int tmp;
  result = (offset);
  // Bytes available from offset to the end of key, checked against each type's fixed length.
  tmp = ((key == null ? 0 : key.length) - offset);
  FSalt = (byte[])ArrayHelper.a( FSalt, new byte[16] , false, true);
  switch (profile)
  {
    case 0: 
     {
      if (tmp < 1)
      {
        throw new EElPGPInvalidPacketException("Invalid PGP packet");
      }
      FHashAlgorithm = key[offset] & 0xff;
      offset++;
      break;
      }
    case 1: 
     {
      if (tmp < 9)
      {
        throw new EElPGPInvalidPacketException("Invalid PGP packet");
      }
      FHashAlgorithm = key[offset] & 0xff;
      offset++;
      FSalt = (byte[])ArrayHelper.a( FSalt, new byte[8] , false, true);
      obnorix.Base.SBBufferUtils.sbMove(key, offset,FSalt,  0, 8);
      offset += 8;
      break;
      }
    case 3: 
     {
      if (tmp < 10)
      {
        throw new EElPGPInvalidPacketException("Invalid PGP packet");
      }
      FHashAlgorithm = key[offset] & 0xff;
      offset++;
      FSalt = (byte[])ArrayHelper.a( FSalt, new byte[8] , false, true);
      obnorix.Base.SBBufferUtils.sbMove(key, offset,FSalt,  0, 8);
      offset += 8;
      // Stored as the raw encoded byte; getSymmetricKey decodes it.
      FCount = key[offset];
      offset++;
      break; 
     }
    case 4: 
     {
      // 16 salt bytes plus three cost bytes. Type 4 carries no hash algorithm byte.
      if (tmp < 19)
      {
        throw new EElPGPInvalidPacketException("Invalid PGP packet");
      }
      FSalt = (byte[])ArrayHelper.a( FSalt, new byte[16] , false, true);
      obnorix.Base.SBBufferUtils.sbMove(key, offset,FSalt,  0, 16);
      offset += 16;
      FTimeCost = key[offset];
      offset++;
      FParallelism = key[offset];
      offset++;
      FMemoryCost = key[offset];
      offset++;
      // Costs that getSymmetricKey could not use are rejected at parse time.
      if (!isValidArgon2Params(FTimeCost, FParallelism, FMemoryCost))
      {
        throw new EElPGPInvalidPacketException("Invalid PGP packet");
      }
      break; 
     }
    default:
     {
      throw new EElPGPInvalidPacketException("Invalid PGP packet");
     }
  }
  // offset has moved past the parsed bytes, so the difference is the count consumed.
  result = offset - result;
  return result;
}

  /**
   * Needs time and parallelism of at least 1, and a memory exponent from 3 + ceil(log2 p) up to
   * 31. For p = 4: p - 1 = 3 has 30 leading zeros, so the minimum is 3 + 2 = 5.
   */
  private static boolean isValidArgon2Params(byte timeCost, byte parallelism, byte memoryCost)
{
  int t = timeCost & 0xff;
  int p = parallelism & 0xff;
  int m = memoryCost & 0xff;
  if (t < 1 || p < 1)
  {
    return false;
  }
  int minMemory = 3 + (32 - Integer.numberOfLeadingZeros(p - 1));
  return m >= minMemory && m <= 31;
}

  /**
   * Same bytes as write, which includes the leading type byte that load consumes.
   */
  public final byte[] save() 
{
  byte[] result = new byte[0];
  result = write();
  return result;
}

  public void setCount(byte value) 
{
  FCount = value;
}

  public void setHashAlgorithm(int value) 
{
  FHashAlgorithm = value;
}

  public void setMemoryCost(byte value) 
{
  FMemoryCost = value;
}

  public void setParallelism(byte value) 
{
  FParallelism = value;
}

  public void setS2KType(byte value) 
{
  FType = value;
}

  public final void setSalt(byte[] value) 
{
  FSalt = obnorix.Base.SBBufferUtils.cloneArray(value);
}

  public void setTimeCost(byte value) 
{
  FTimeCost = value;
}

  /**
   * Mirrors parse with the type byte in front: 2, 10, 11 or 20 bytes for types 0, 1, 3 and 4.
   * Unknown types yield an empty array rather than an exception.
   */
  public byte[] write() 
{
  byte[] result = new byte[0];
  switch (FType)
  {
    case 0: 
     {
      result = (byte[])ArrayHelper.a( result, new byte[2] , false, true);
      result[0] = 0;
      result[1] = (byte)FHashAlgorithm;
      break; 
     }
    case 1: 
     {
      result = (byte[])ArrayHelper.a( result, new byte[10] , false, true);
      result[0] = 1;
      result[1] = (byte)FHashAlgorithm;
      // Only the first 8 salt bytes are written, matching what parse reads for this type.
      obnorix.Base.SBBufferUtils.sbMove(FSalt, 0,result,  2, 8);
      break; 
     }
    case 3: 
     {
      result = (byte[])ArrayHelper.a( result, new byte[11] , false, true);
      result[0] = 3;
      result[1] = (byte)FHashAlgorithm;
      obnorix.Base.SBBufferUtils.sbMove(FSalt, 0,result,  2, 8);
      result[10] = FCount;
      break; 
     }
    case 4: 
     {
      result = (byte[])ArrayHelper.a( result, new byte[20] , false, true);
      result[0] = 4;
      obnorix.Base.SBBufferUtils.sbMove(FSalt, 0,result,  1, 16);
      result[17] = (byte)FTimeCost;
      result[18] = (byte)FParallelism;
      result[19] = (byte)FMemoryCost;
      break; 
     }
    default:
     {
      result = new byte[0];
      break;
     }
  }

  return result;
}


  static {
     { fpc_init_typed_consts_helper(); }
  }

  /**
   * Typed wrapper whose invoke casts the reflective call's result to TElPGPS2K, as create needs.
   */
  public static final class VirtualClassInvoker extends VirtualClassMethodInvoker {
        public VirtualClassInvoker(MethodRecord Invoker) {
            super(Invoker);
        }

        public VirtualClassInvoker(Object AObject, String AClassMethodName, Class[] AParamTypes) {
            super(AObject, AClassMethodName, AParamTypes);
        }

        public VirtualClassInvoker() {
            super();
        }

    public final TElPGPS2K invoke() {
            return (TElPGPS2K)invokeObjectFunc(new Object[0]);
    }
  }
}
