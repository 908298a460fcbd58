/*
 * Holds one public-key-encrypted session key packet (packet type 1) and converts it between its
 * fields and raw bytes. bodyLoaded parses FBuffer into the version, the recipient identity, the
 * algorithm number and the encrypted key parts. The identity is an 8-byte key ID for versions 2
 * and 3, or a key version plus fingerprint for version 6. beforeSave does the reverse, building
 * FInternalBuffer from the same fields. The encrypted key is kept as two byte arrays in
 * FEncryptedKey whose layout depends on the algorithm number, and getKeyID derives an 8-byte ID
 * from whichever identity form the version uses.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.IntMath;
import obnorix.Base.SBBufferUtils;

public class TElPGPPublicKeyEncryptedSessionKeyEntity extends TElPGPEntity {
   /**
    * Recipient fingerprint, used only by version 6 packets: 20 bytes goes with key version 4 and
    * 32 bytes with key versions 5 and 6, and any other pairing makes beforeSave write an empty
    * identity.
    */
   protected byte[] FFingerprint;
   /**
    * Key version read from the byte after the fingerprint length in version 6 packets; bodyLoaded
    * leaves it unchanged when that length is zero.
    */
   protected byte FKeyVersion;
   protected int FPublicKeyAlgorithm;
   /**
    * Eight-byte recipient key ID for versions other than 6; bodyLoaded and assign copy into this
    * array in place rather than replacing it, so for them its length stays 8.
    */
   protected byte[] FKeyID = new byte[8];
   /**
    * Encrypted key in two parts: Value0 holds the first MPI or fixed-size value, Value1 the second
    * MPI or the length-prefixed value, depending on the algorithm number.
    */
   protected TSBPGPEncryptedSymmetricKey FEncryptedKey = new TSBPGPEncryptedSymmetricKey();
   protected byte FVersion;

   static {
      fpc_init_typed_consts_helper();
   }

   @Override
   public void assign(DestructibleObject Source) {
      // The base assign runs before the type check, so with a wrong source type the inherited
      // state has already been changed when the exception is thrown.
      super.assign(Source);
      if (Source instanceof TElPGPPublicKeyEncryptedSessionKeyEntity) {
         TElPGPPublicKeyEncryptedSessionKeyEntity Src = (TElPGPPublicKeyEncryptedSessionKeyEntity)Source;
         SBBufferUtils.sbMove(Src.FKeyID, 0, this.FKeyID, 0, 8);
         this.FFingerprint = SBBufferUtils.cloneArray(Src.FFingerprint);
         this.FPublicKeyAlgorithm = Src.FPublicKeyAlgorithm;
         this.FVersion = (byte)(Src.FVersion & 255);
         this.FKeyVersion = (byte)(Src.FKeyVersion & 255);
         this.FEncryptedKey.Value0 = SBBufferUtils.cloneArray(Src.FEncryptedKey.Value0);
         this.FEncryptedKey.Value1 = SBBufferUtils.cloneArray(Src.FEncryptedKey.Value1);
         // The raw packet body is copied as well, so the copy carries the same source bytes as the
         // original.
         this.FBuffer = SBBufferUtils.cloneArray(Src.FBuffer);
      } else {
         throw new EElPGPInvalidTypeCastException("Invalid type cast");
      }
   }

   @Override
   public void assignTo(DestructibleObject Destination) {
      if (Destination instanceof TElPGPPublicKeyEncryptedSessionKeyEntity) {
         ((TElPGPPublicKeyEncryptedSessionKeyEntity)Destination).assign(this);
      } else {
         throw new EElPGPInvalidTypeCastException("Invalid type cast");
      }
   }

   /**
    * Packet type 1 is the only type isValidType accepts; with version 3 a fresh entity saves with
    * the key ID layout unless setVersion is called.
    */
   public TElPGPPublicKeyEncryptedSessionKeyEntity() {
      this.FPacketType = 1;
      this.FVersion = 3;
   }

   /**
    * Calls create__fpcvirtualclassmethod__ through a VirtualClassMethodCall built for cls and
    * returns the result cast to this class.
    */
   public static TElPGPPublicKeyEncryptedSessionKeyEntity create(Class cls) {
      TElPGPPublicKeyEncryptedSessionKeyEntity.VirtualClassMethodCall mc = new TElPGPPublicKeyEncryptedSessionKeyEntity.VirtualClassMethodCall();
      (new TElPGPPublicKeyEncryptedSessionKeyEntity.VirtualClassMethodCall(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(mc);
      return mc.invoke();
   }

   public static TElPGPPublicKeyEncryptedSessionKeyEntity create__fpcvirtualclassmethod__(Class cls) {
      return new TElPGPPublicKeyEncryptedSessionKeyEntity();
   }

   public static void fpc_init_typed_consts_helper() {
   }

   @Override
   public void Destroy() {
      super.Destroy();
   }

   @Override
   public void beforeSave() {
      int I;
      this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[1], false, true);
      I = this.FInternalBuffer[0] = (byte)(this.FVersion & 255);
      if (I == 6) {
         // Key version 4 with a 20-byte fingerprint: byte 1 is 21 (key version byte plus
         // fingerprint), byte 2 is the key version, bytes 3 to 22 are the fingerprint, and the
         // algorithm goes at index 23.
         if ((this.FKeyVersion & 255) == 4 && this.FFingerprint != null && this.FFingerprint.length == 20) {
            I = 23;
            this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[23], false, true);
            this.FInternalBuffer[1] = 21;
            this.FInternalBuffer[2] = (byte)(this.FKeyVersion & 255);
            SBBufferUtils.sbMove(this.FFingerprint, 0, this.FInternalBuffer, 3, 20);
         } else if (((this.FKeyVersion & 255) == 5 || (this.FKeyVersion & 255) == 6) && this.FFingerprint != null && this.FFingerprint.length == 32) {
            // Key version 5 or 6 with a 32-byte fingerprint: the length byte is 33 and the
            // algorithm goes at index 35.
            I = 35;
            this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[35], false, true);
            this.FInternalBuffer[1] = 33;
            this.FInternalBuffer[2] = (byte)(this.FKeyVersion & 255);
            SBBufferUtils.sbMove(this.FFingerprint, 0, this.FInternalBuffer, 3, 32);
         } else {
            // Any other combination writes a zero length byte and no key version or fingerprint,
            // which bodyLoaded reads back with the algorithm at index 2.
            this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[2], false, true);
            this.FInternalBuffer[1] = 0;
            I = 2;
         }
      } else {
         I = 9;
         this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[9], false, true);
         SBBufferUtils.sbMove(this.FKeyID, 0, this.FInternalBuffer, 1, 8);
      }

      this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[I + 1], false, true);
      // Only the low 8 bits of the algorithm number are stored.
      this.FInternalBuffer[I] = (byte)(this.FPublicKeyAlgorithm & 255);
      ++I;
      // Algorithm numbers not listed here get no key material after the algorithm byte.
      switch(this.FPublicKeyAlgorithm) {
      case 1:
      case 2:
         // Value0 is copied unchanged, so it must already hold the full MPI bytes in the form
         // bodyLoaded stores them; a null Value0 adds nothing.
         this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[(this.FEncryptedKey.Value0 != null ? this.FEncryptedKey.Value0.length : 0) + I], false, true);
         SBBufferUtils.sbMove(this.FEncryptedKey.Value0, 0, this.FInternalBuffer, I, this.FEncryptedKey.Value0 != null ? this.FEncryptedKey.Value0.length : 0);
         break;
      case 16:
      case 20:
         // Value0 and Value1 are written back to back with no separator.
         this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[(this.FEncryptedKey.Value0 != null ? this.FEncryptedKey.Value0.length : 0) + (this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length : 0) + I], false, true);
         SBBufferUtils.sbMove(this.FEncryptedKey.Value0, 0, this.FInternalBuffer, I, this.FEncryptedKey.Value0 != null ? this.FEncryptedKey.Value0.length : 0);
         SBBufferUtils.sbMove(this.FEncryptedKey.Value1, 0, this.FInternalBuffer, I + (this.FEncryptedKey.Value0 != null ? this.FEncryptedKey.Value0.length : 0), this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length : 0);
         break;
      case 18:
         // MPI followed by a length-prefixed value
         this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[IntMath.sumFour(this.FEncryptedKey.Value0 != null ? this.FEncryptedKey.Value0.length : 0, this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length : 0, 1, I)], false, true);
         SBBufferUtils.sbMove(this.FEncryptedKey.Value0, 0, this.FInternalBuffer, I, this.FEncryptedKey.Value0 != null ? this.FEncryptedKey.Value0.length : 0);
         I += this.FEncryptedKey.Value0 != null ? this.FEncryptedKey.Value0.length : 0;
         // The length byte holds Value1's length, or 0 when Value1 is null, matching the check
         // bodyLoaded makes.
         this.FInternalBuffer[I] = (byte)(this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length & 255 : 0 & 255);
         SBBufferUtils.sbMove(this.FEncryptedKey.Value1, 0, this.FInternalBuffer, I + 1, this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length : 0);
         break;
      case 25:
         // fixed 32-byte value followed by a length-prefixed value
         this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[(this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length : 0) + 33 + I], false, true);
         // Exactly 32 bytes of Value0 are copied, so Value0 must hold at least 32 bytes here; the
         // buffer size is I + 33 + Value1's length, where 33 is the fixed part plus the length
         // byte.
         SBBufferUtils.sbMove(this.FEncryptedKey.Value0, 0, this.FInternalBuffer, I, 32);
         I += 32;
         this.FInternalBuffer[I] = (byte)(this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length & 255 : 0 & 255);
         SBBufferUtils.sbMove(this.FEncryptedKey.Value1, 0, this.FInternalBuffer, I + 1, this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length : 0);
         break;
      case 26:
         // fixed 56-byte value followed by a length-prefixed value
         this.FInternalBuffer = (byte[])ArrayHelper.resize(this.FInternalBuffer, new byte[57 + (this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length : 0) + I], false, true);
         // Same layout with a 56-byte fixed part; the size adds 57 for it and the length byte, so
         // Value0 must hold at least 56 bytes.
         SBBufferUtils.sbMove(this.FEncryptedKey.Value0, 0, this.FInternalBuffer, I, 56);
         I += 56;
         this.FInternalBuffer[I] = (byte)(this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length & 255 : 0 & 255);
         SBBufferUtils.sbMove(this.FEncryptedKey.Value1, 0, this.FInternalBuffer, I + 1, this.FEncryptedKey.Value1 != null ? this.FEncryptedKey.Value1.length : 0);
      }

   }

   /**
    * Parses FBuffer, with J as the read position and Count as the bytes left from J on. A failed
    * layout check throws EElPGPInvalidPacketException, and fields set before the failure keep
    * their new values.
    */
   @Override
   public void bodyLoaded() {
      int B = this.FBuffer != null ? this.FBuffer.length : 0;
      if (B < 1) {
         throw new EElPGPInvalidPacketException("Invalid PGP packet");
      } else {
         this.FVersion = (byte)(this.FBuffer[0] & 255);
         int Count = B - 1;
         int J;
         switch(this.FVersion & 255) {
         case 2:
         case 3:
            // Needs the 8-byte key ID plus at least the algorithm byte, hence 9.
            if (Count < 9) {
               throw new EElPGPInvalidPacketException("Invalid PGP packet");
            }

            SBBufferUtils.sbMove(this.FBuffer, 1, this.FKeyID, 0, 8);
            // J points at the algorithm byte that follows the version and the key ID.
            J = 9;
            Count -= 8;
            break;
         case 6:
            if (Count < 2) {
               throw new EElPGPInvalidPacketException("Invalid PGP packet");
            }

            // The length byte counts the key version byte plus the fingerprint, e.g. 21 for a
            // 20-byte fingerprint.
            int fingerprintLength = this.FBuffer[1] & 255;
            Count -= 1;
            // A zero length means no key version or fingerprint; both keep their previous values,
            // and the algorithm byte is at index 2.
            if (fingerprintLength <= 0) {
               J = 2;
            } else {
               // Requires the identity bytes plus one more byte for the algorithm.
               if (fingerprintLength + 1 > Count) {
                  throw new EElPGPInvalidPacketException("Invalid PGP packet");
               }

               this.FKeyVersion = (byte)(this.FBuffer[2] & 255);
               switch(this.FKeyVersion & 255) {
               case 4:
               case 5:
               case 6:
                  // Key versions 5 and 6 need length 33, meaning a 32-byte fingerprint, and key
                  // version 4 needs 21; any other key version is rejected.
                  if ((this.FKeyVersion & 255) == 6 || (this.FKeyVersion & 255) == 5) {
                     if (fingerprintLength != 33) {
                        throw new EElPGPInvalidPacketException("Invalid PGP packet");
                     }
                  }

                  if ((this.FKeyVersion & 255) == 4 && fingerprintLength != 21) {
                     throw new EElPGPInvalidPacketException("Invalid PGP packet");
                  }

                  // The fingerprint is the length minus the key version byte, taken from index 3;
                  // e.g. length 21 gives 20 bytes at indexes 3 to 22, and J becomes 23.
                  this.FFingerprint = (byte[])ArrayHelper.resize(this.FFingerprint, new byte[fingerprintLength - 1], false, true);
                  SBBufferUtils.sbMove(this.FBuffer, 3, this.FFingerprint, 0, fingerprintLength - 1);
                  Count -= fingerprintLength;
                  J = 2 + fingerprintLength;
                  break;
               default:
                  throw new EElPGPInvalidPacketException("Invalid PGP packet");
               }
            }
            break;
         default:
            throw new EElPGPInvalidPacketException("Unknown PGP packet version");
         }

         // J now points at the algorithm byte, and every path to here has kept at least that byte
         // within the buffer.
         this.FPublicKeyAlgorithm = this.FBuffer[J] & 255;
         ++J;
         --Count;
         switch(this.FPublicKeyAlgorithm) {
         default:
            throw new EElPGPInvalidPacketException("Unknown Public Key algorithm");
         case 1:
         case 2:
            // mpIntSize gives how many bytes the MPI at J takes within Count; those bytes are
            // stored raw in Value0, the same form beforeSave writes back.
            B = SBPGPUtils.mpIntSize(this.FBuffer, J, Count);
            this.FEncryptedKey.Value0 = (byte[])ArrayHelper.resize(this.FEncryptedKey.Value0, new byte[B], false, true);
            SBBufferUtils.sbMove(this.FBuffer, J, this.FEncryptedKey.Value0, 0, B);
            break;
         case 16:
         case 20:
            B = SBPGPUtils.mpIntSize(this.FBuffer, J, Count);
            this.FEncryptedKey.Value0 = (byte[])ArrayHelper.resize(this.FEncryptedKey.Value0, new byte[B], false, true);
            SBBufferUtils.sbMove(this.FBuffer, J, this.FEncryptedKey.Value0, 0, B);
            Count -= B;
            J += B;
            // The second MPI starts right after the first one.
            B = SBPGPUtils.mpIntSize(this.FBuffer, J, Count);
            this.FEncryptedKey.Value1 = (byte[])ArrayHelper.resize(this.FEncryptedKey.Value1, new byte[B], false, true);
            SBBufferUtils.sbMove(this.FBuffer, J, this.FEncryptedKey.Value1, 0, B);
            break;
         case 18:
            B = SBPGPUtils.mpIntSize(this.FBuffer, J, Count);
            this.FEncryptedKey.Value0 = (byte[])ArrayHelper.resize(this.FEncryptedKey.Value0, new byte[B], false, true);
            SBBufferUtils.sbMove(this.FBuffer, J, this.FEncryptedKey.Value0, 0, B);
            Count -= B;
            J += B;
            // After the MPI there must be a length byte and at least that many bytes; Value1
            // receives them without the length byte, and any bytes after them are not read.
            if (Count >= 1 && Count >= (this.FBuffer[J] & 255) + 1) {
               B = this.FBuffer[J] & 255;
               this.FEncryptedKey.Value1 = (byte[])ArrayHelper.resize(this.FEncryptedKey.Value1, new byte[B], false, true);
               SBBufferUtils.sbMove(this.FBuffer, J + 1, this.FEncryptedKey.Value1, 0, B);
               return;
            }

            throw new EElPGPInvalidPacketException("Invalid PGP packet");
         case 25:
            // The fixed 32-byte Value0 must fit in what remains; the length-prefixed Value1 then
            // follows as for algorithm 18.
            if (32 > Count) {
               throw new EElPGPInvalidPacketException("Invalid PGP packet");
            }

            this.FEncryptedKey.Value0 = (byte[])ArrayHelper.resize(this.FEncryptedKey.Value0, new byte[32], false, true);
            SBBufferUtils.sbMove(this.FBuffer, J, this.FEncryptedKey.Value0, 0, 32);
            J += 32;
            Count -= 32;
            if (Count >= 1 && Count >= (this.FBuffer[J] & 255) + 1) {
               B = this.FBuffer[J] & 255;
               this.FEncryptedKey.Value1 = (byte[])ArrayHelper.resize(this.FEncryptedKey.Value1, new byte[B], false, true);
               SBBufferUtils.sbMove(this.FBuffer, J + 1, this.FEncryptedKey.Value1, 0, B);
               return;
            }

            throw new EElPGPInvalidPacketException("Invalid PGP packet");
         case 26:
            // Same layout as algorithm 25, with a 56-byte fixed part.
            if (56 > Count) {
               throw new EElPGPInvalidPacketException("Invalid PGP packet");
            }

            this.FEncryptedKey.Value0 = (byte[])ArrayHelper.resize(this.FEncryptedKey.Value0, new byte[56], false, true);
            SBBufferUtils.sbMove(this.FBuffer, J, this.FEncryptedKey.Value0, 0, 56);
            J += 56;
            Count -= 56;
            if (Count >= 1 && Count >= (this.FBuffer[J] & 255) + 1) {
               B = this.FBuffer[J] & 255;
               this.FEncryptedKey.Value1 = (byte[])ArrayHelper.resize(this.FEncryptedKey.Value1, new byte[B], false, true);
               SBBufferUtils.sbMove(this.FBuffer, J + 1, this.FEncryptedKey.Value1, 0, B);
               return;
            }

            throw new EElPGPInvalidPacketException("Invalid PGP packet");
         }
      }
   }

   /**
    * Fills a new TSBPGPEncryptedSymmetricKey from FEncryptedKey via fpcDeepCopy and returns that
    * new object, not the field itself.
    */
   public TSBPGPEncryptedSymmetricKey getEncryptedKey() {
      TSBPGPEncryptedSymmetricKey result = new TSBPGPEncryptedSymmetricKey();
      this.FEncryptedKey.fpcDeepCopy(result);
      return result;
   }

   public byte[] getFingerprint() {
      // Returns the stored array itself, not a copy.
      return this.FFingerprint;
   }

   /**
    * For version 6 the ID comes from the fingerprint: the last 8 bytes (offset 12) of a 20-byte
    * key version 4 fingerprint, or the first 8 bytes of a 32-byte key version 5 or 6 fingerprint;
    * otherwise all zeros. Other versions return a copy of FKeyID.
    */
   public final byte[] getKeyID() {
      byte[] result = new byte[8];
      if ((this.FVersion & 255) != 6) {
         SBBufferUtils.sbMove(this.FKeyID, 0, result, 0, 8);
      } else if ((this.FKeyVersion & 255) == 4 && this.FFingerprint != null && this.FFingerprint.length == 20) {
         SBBufferUtils.sbMove(this.FFingerprint, 12, result, 0, 8);
      } else if (((this.FKeyVersion & 255) == 5 || (this.FKeyVersion & 255) == 6) && this.FFingerprint != null && this.FFingerprint.length == 32) {
         SBBufferUtils.sbMove(this.FFingerprint, 0, result, 0, 8);
      } else {
         ArrayHelper.fill(result, 8, (byte)0);
      }

      return result;
   }

   public byte getKeyVersion() {
      return (byte)(this.FKeyVersion & 255);
   }

   public int getPublicKeyAlgorithm() {
      return this.FPublicKeyAlgorithm;
   }

   public byte getVersion() {
      return (byte)(this.FVersion & 255);
   }

   @Override
   public boolean isValidType(byte aType) {
      return aType == 1;
   }

   public void setEncryptedKey(TSBPGPEncryptedSymmetricKey value) {
      // Copies value into the existing FEncryptedKey, so a null value throws NullPointerException.
      value.fpcDeepCopy(this.FEncryptedKey);
   }

   public final void setFingerprint(byte[] value) {
      this.FFingerprint = SBBufferUtils.cloneArray(value);
   }

   public void setKeyID(byte[] value) {
      ArrayHelper.copy(value, this.FKeyID);
   }

   public void setKeyVersion(byte value) {
      this.FKeyVersion = (byte)(value & 255);
   }

   /**
    * Stored as given; beforeSave writes only its low 8 bits, and bodyLoaded rejects algorithm
    * numbers outside the listed cases.
    */
   public void setPublicKeyAlgorithm(int value) {
      this.FPublicKeyAlgorithm = value;
   }

   public void setVersion(byte value) {
      this.FVersion = (byte)(value & 255);
   }

   /**
    * Typed wrapper whose invoke casts the result of invokeObjectFunc to this entity class.
    */
   public static final class VirtualClassMethodCall extends VirtualClassMethodInvoker {
      public VirtualClassMethodCall(MethodRecord method) {
         super(method);
      }

      public VirtualClassMethodCall(Object object, String methodName, Class[] parameterTypes) {
         super(object, methodName, parameterTypes);
      }

      public VirtualClassMethodCall() {
      }

      public final TElPGPPublicKeyEncryptedSessionKeyEntity invoke() {
         return (TElPGPPublicKeyEncryptedSessionKeyEntity)this.invokeObjectFunc(new Object[0]);
      }
   }
}
