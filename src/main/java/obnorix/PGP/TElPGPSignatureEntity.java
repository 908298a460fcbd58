/*
 * Reads and writes the body of a PGP signature packet (packet type 2) for signature versions 2 to
 * 6, keeping the parsed fields, the signature material and a list of signature subpackets.
 * bodyLoaded parses the raw body in FBuffer by its version byte and hands each subpacket area to
 * processSubpackets, which decodes the length headers and fills FSubpackets. beforeSave goes the
 * other way: it rebuilds the hashed and unhashed areas from FSubpackets and the fields into
 * FInternalBuffer, and write-flag bits can stop the output early. FSubpackets,
 * FHashedSubpacketsData and FSalt are shared by parsing, saving, assign and Destroy. getSalt can
 * change state, because a version 6 entity gets a random salt of the required length the first
 * time one is needed.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;

public class TElPGPSignatureEntity extends TElPGPEntity {
   /**
    * Signature format version. It selects the version 2/3 layout or the version 4/5/6 layout in
    * bodyLoaded and beforeSave. Only version 6 carries a salt and four-byte subpacket area
    * lengths, and it is the default set by the constructor.
    */
   protected byte FVersion;
   protected byte FSignatureClass;
   protected Date FCreationTime;
   /**
    * Always eight bytes. It is read straight from the body for versions 2 and 3 and taken from an
    * issuer subpacket for later versions; getKeyID hands out a copy.
    */
   protected byte[] FKeyID = new byte [8];
   protected int FPublicKeyAlgorithm;
   protected int FHashAlgorithm;
   /**
    * Sixteen-bit value kept in a short and written big-endian as two bytes: at offsets 17 and 18
    * for versions 2 and 3, or right after the unhashed area for later versions.
    */
   protected short FLeftBits;
   /**
    * Value0 and Value1 hold the signature values as raw bytes: one or two values measured by
    * mpIntSize, or, for algorithms 27 and 28, a single fixed-size value in Value0.
    */
   protected TSBPGPSignatureMaterial FSignatureMaterial = new TSBPGPSignatureMaterial();
   /**
    * Raw bytes of the hashed subpacket area without its length prefix, as read by bodyLoaded or as
    * rebuilt by beforeSave.
    */
   protected byte[] FHashedSubpacketsData;
   /**
    * Only meaningful for version 6; for other versions getSalt replaces it with an empty array.
    */
   protected byte[] FSalt;
   /**
    * Hashed and unhashed subpackets share this single list. Each entry's getHashed flag decides
    * which area beforeSave writes it into.
    */
   protected TElPGPSignatureSubpackets FSubpackets;

	/**
	 * Walks one subpacket area. Each entry is a length header of one, two or five bytes, chosen by
	 * whether the first byte is below 192, from 192 to 254, or 255. Next comes a type byte whose
	 * top bit marks the subpacket critical, then the body. Each parsed subpacket is appended to
	 * FSubpackets, tagged with Hashed and with its header size in FLengthType. Null or empty Data
	 * adds nothing.
	 */
	public final void processSubpackets(byte[] Data, boolean Hashed) {
        // Scratch buffer reused for every subpacket body; the finally block releases it on every
        // exit, exceptions included.
        byte[] Temp = new byte[] {};
	    try {
        int len;
        int pos;
        int offs;
        int b;
        int l;
        boolean crit;
        TElPGPSignatureSubpacket sp = null;
        int i0;
        len = (Data != null ? Data.length : 0);
        offs = 0;

        while (len > 0) {
            // Example: Data {5, 2, t0, t1, t2, t3} gives b = 5, so l = 5 and offs = 1. The type
            // byte 2 selects a creation-time subpacket with a four-byte body, and afterwards offs
            // = 6 and len = 0, which ends the loop.
            b = (int)(Data[offs]&0xFF);
            if (b < 192) {
                pos = 1;
                l = b;
                offs++;
                len--;
            }
            else if ((b >= 192) && (b < 255) && (len >= 2)) {
                // Two-byte form: a first byte of 193 and a second byte of 16 give l = ((193 - 192)
                // << 8) + 16 + 192 = 464. The len >= 2 guard keeps the second byte inside Data.
                pos = 2;
                b = b - 192;
                l = (int)((b&0xFF) << 8) + (int)(Data[offs + 1]&0xFF) + 192;
                offs += 2;
                len -= 2;
            }
            else if ((b == 255) && (len >= 5)) {
                // Five-byte form: the four bytes after 255 form a big-endian length. A value with
                // its top bit set turns negative and is rejected by the l < 1 check below.
                pos = 5;
                l = (int)((int)((int)((Data[offs + 2]&0xFF) << 16) |
                    (int)((int)((Data[offs + 1]&0xFF) << 24) |
                    (int)((int)((Data[offs + 3]&0xFF) << 8) | (int)(Data[offs + 4]&0xFF))))) ;
                offs += 5;
                len -= 5;
            }
            else {
                throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
            }

            // l counts the type byte plus the body. It must be at least 1 and must fit in the
            // bytes left after the header, which keeps every later read of this entry inside Data.
            if ((l < 1) || (l > len)) {
                throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
            }

            b = (int)(Data[offs]&0xFF);
            // Bit 7 of the type byte is the critical flag; the lower seven bits are the subpacket
            // type.
            crit = (b & 128) == 128;
            b = (b & 127);
            sp = null;

            // Each listed type gets its own class. Any other type leaves sp null and is handled
            // just below.
            if (b==2) sp = new TElPGPCreationTimeSignatureSubpacket();
            else if (b==3) sp = new TElPGPExpirationTimeSignatureSubpacket();
            else if (b==4) sp = new TElPGPExportableCertificationSignatureSubpacket();
            else if (b==5) sp = new TElPGPTrustSignatureSubpacket();
            else if (b==6) sp = new TElPGPRegularExpressionSignatureSubpacket();
            else if (b==7) sp = new TElPGPRevocableSignatureSubpacket();
            else if (b==9) sp = new TElPGPKeyExpirationTimeSignatureSubpacket();
            else if (b==11) sp = new TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket();
            else if (b==12) sp = new TElPGPRevocationKeySignatureSubpacket();
            else if (b==16) sp = new TElPGPIssuerKeyIDSignatureSubpacket();
            else if (b==20) sp = new TElPGPNotationDataSignatureSubpacket();
            else if (b==21) sp = new TElPGPPreferredHashAlgorithmsSignatureSubpacket();
            else if (b==22) sp = new TElPGPPreferredCompressionAlgorithmsSignatureSubpacket();
            else if (b==23) sp = new TElPGPKeyServerPreferencesSignatureSubpacket();
            else if (b==24) sp = new TElPGPPreferredKeyServerSignatureSubpacket();
            else if (b==25) sp = new TElPGPPrimaryUserIDSignatureSubpacket();
            else if (b==26) sp = new TElPGPPolicyURLSignatureSubpacket();
            else if (b==27) sp = new TElPGPKeyFlagsSignatureSubpacket();
            else if (b==28) sp = new TElPGPSignersUserIDSignatureSubpacket();
            else if (b==29) sp = new TElPGPReasonForRevocationSignatureSubpacket();
            else if (b==30) sp = new TElPGPFeaturesSignatureSubpacket();
            else if (b==31) sp = new TElPGPTargetSignatureSubpacket();
            else if (b==32) sp = new TElPGPEmbeddedSignatureSignatureSubpacket();
            else if (b==33) sp = new TElPGPIssuerFPRSignatureSubpacket();
            else if (b==35) sp = new TElPGPIntendedRecipientFPRSignatureSubpacket();
            else if (b==39) sp = new TElPGPPreferredAEADCiphersuitesSignatureSubpacket();
            else if (b==100) sp = new TElPGPX509SignatureSubpacket();

            // An unrecognized critical subpacket rejects the whole area. An unrecognized
            // non-critical one is still loaded, as an unknown subpacket that carries its type
            // byte.
            if (sp == null) {
                if (crit) {
                    throw new EElPGPInvalidSignatureSubpacketException("Unknown signature subpacket");
                }
                sp = new TElPGPUnknownSignatureSubpacket((byte)(b));
            }

            // FLengthType records the header size that was read (1, 2 or 5). beforeSave uses it to
            // choose the same header form when it writes the subpacket back.
            sp.FLengthType = pos;
            sp.FHashed = Hashed;
            sp.FCritical = crit;
            // i0 keeps the full length, type byte included, so offs can skip the whole entry once
            // the body is used.
            i0 = l;
            // the subpacket length includes the type octet
            l--;
            try {
                // The body starts one byte after offs, past the type byte, and is l bytes long
                // after the decrement. l can be zero here for a subpacket that has only a type
                // byte.
                Temp = (byte[])(ArrayHelper.setLength(Temp, new byte [l], false, true));
                SBBufferUtils.sbMove(Data, offs + 1, Temp, 0, l);
                sp.loadFromBuffer(Temp, l);
                // The subpacket is added only after loadFromBuffer succeeds, so a body that fails
                // to load never appears in FSubpackets.
                FSubpackets.add(sp);
            } catch (Exception __exception__) {
                // If the default handler returns true, the original exception is rethrown
                // unchanged. Otherwise a failed critical subpacket becomes an invalid-subpacket
                // error, while a failed non-critical one is dropped and parsing continues with the
                // next entry.
                if (SBBaseClasses.defaultExceptionHandler(__exception__, "")) {
                    throw rethrow(__exception__);
                }
                if (crit) {
                    throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
                }
            }
            // Advances past the type byte and the body together, using the saved full length.
            offs += i0;
            len -= i0;
        }
	    } finally {
		    // releaseArray takes a one-element holder array. Every scratch buffer in this class is
		    // released through the same pattern.
		    byte[][] tempRef = new byte [1][];
		    ArrayHelper.initElement(tempRef, 0);
		    tempRef[0] = Temp;
		    SBUtils.releaseArray(tempRef);
	    }
	}

	/**
	 * Copies every field of another signature entity into this one. Byte arrays are resized and
	 * refilled, and each source subpacket is rebuilt as a new object of the matching class, so the
	 * two entities share no subpacket objects. Copied subpackets are appended to the current
	 * FSubpackets list.
	 */
	@Override
   public void assign(DestructibleObject Source) {
        super.assign(Source);
        if (!(Source instanceof TElPGPSignatureEntity))  {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        TElPGPSignatureEntity src = (TElPGPSignatureEntity)Source;
        FVersion = (byte)(src.FVersion&0xFF);
        // Each byte array is first resized to the source's length and then filled. The move is
        // skipped when that length is zero, which leaves an empty array.
        FBuffer = (byte[])(ArrayHelper.setLength(FBuffer, new byte [src.FBuffer != null ? src.FBuffer.length : 0], false, true));
        if ((FBuffer != null ? FBuffer.length : 0) > 0) {
            SBBufferUtils.sbMove(src.FBuffer, 0, FBuffer, 0, FBuffer != null ? FBuffer.length : 0);
        }
        FSignatureClass = (byte)(src.FSignatureClass&0xFF);
        // Only the Date reference is copied, so both entities point at the same Date object.
        FCreationTime = src.FCreationTime;
        // Key IDs are always eight bytes, so a fixed-length move covers the whole array.
        SBBufferUtils.sbMove(src.FKeyID, 0, FKeyID, 0, 8);
        FPublicKeyAlgorithm = src.FPublicKeyAlgorithm;
        FHashAlgorithm = src.FHashAlgorithm;
        FLeftBits = (short)(src.FLeftBits&0xFFFF);
        FSignatureMaterial.Value0 = (byte[])(ArrayHelper.setLength(FSignatureMaterial.Value0, new byte [src.FSignatureMaterial.Value0 != null ? src.FSignatureMaterial.Value0.length : 0], false, true));
        if ((FSignatureMaterial.Value0 != null ? FSignatureMaterial.Value0.length : 0) > 0) {
            SBBufferUtils.sbMove(src.FSignatureMaterial.Value0, 0, FSignatureMaterial.Value0, 0, src.FSignatureMaterial.Value0 != null ? src.FSignatureMaterial.Value0.length : 0);
        }
        FSignatureMaterial.Value1 = (byte[])(ArrayHelper.setLength(FSignatureMaterial.Value1, new byte [src.FSignatureMaterial.Value1 != null ? src.FSignatureMaterial.Value1.length : 0], false, true));
        if ((FSignatureMaterial.Value1 != null ? FSignatureMaterial.Value1.length : 0) > 0) {
            SBBufferUtils.sbMove(src.FSignatureMaterial.Value1, 0, FSignatureMaterial.Value1, 0, src.FSignatureMaterial.Value1 != null ? src.FSignatureMaterial.Value1.length : 0);
        }
        FHashedSubpacketsData = (byte[])(ArrayHelper.setLength(FHashedSubpacketsData, new byte [src.FHashedSubpacketsData != null ? src.FHashedSubpacketsData.length : 0], false, true));
        if ((FHashedSubpacketsData != null ? FHashedSubpacketsData.length : 0) > 0) {
            SBBufferUtils.sbMove(src.FHashedSubpacketsData, 0, FHashedSubpacketsData, 0, FHashedSubpacketsData != null ? FHashedSubpacketsData.length : 0);
        }

        FSalt = (byte[])(SBBufferUtils.cloneArray(src.FSalt));

        int count = src.FSubpackets.getCount();
        for (int i = 0; i < count; i++) {
            TElPGPSignatureSubpacket sp;
            // This is the same type-to-class table as in processSubpackets, but an unmatched type
            // becomes an unknown subpacket here with no critical check.
            switch ((int)(((TElPGPSignatureSubpacket)(src.FSubpackets.getItem(i))).getSubpacketType()&0xFF)) {
                case 2 : sp = new TElPGPCreationTimeSignatureSubpacket(); break;
                case 3 : sp = new TElPGPExpirationTimeSignatureSubpacket(); break;
                case 4 : sp = new TElPGPExportableCertificationSignatureSubpacket(); break;
                case 5 : sp = new TElPGPTrustSignatureSubpacket(); break;
                case 6 : sp = new TElPGPRegularExpressionSignatureSubpacket(); break;
                case 7 : sp = new TElPGPRevocableSignatureSubpacket(); break;
                case 9 : sp = new TElPGPKeyExpirationTimeSignatureSubpacket(); break;
                case 11 : sp = new TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket(); break;
                case 12 : sp = new TElPGPRevocationKeySignatureSubpacket(); break;
                case 16 : sp = new TElPGPIssuerKeyIDSignatureSubpacket(); break;
                case 20 : sp = new TElPGPNotationDataSignatureSubpacket(); break;
                case 21 : sp = new TElPGPPreferredHashAlgorithmsSignatureSubpacket(); break;
                case 22 : sp = new TElPGPPreferredCompressionAlgorithmsSignatureSubpacket(); break;
                case 23 : sp = new TElPGPKeyServerPreferencesSignatureSubpacket(); break;
                case 24 : sp = new TElPGPPreferredKeyServerSignatureSubpacket(); break;
                case 25 : sp = new TElPGPPrimaryUserIDSignatureSubpacket(); break;
                case 26 : sp = new TElPGPPolicyURLSignatureSubpacket(); break;
                case 27 : sp = new TElPGPKeyFlagsSignatureSubpacket(); break;
                case 28 : sp = new TElPGPSignersUserIDSignatureSubpacket(); break;
                case 29 : sp = new TElPGPReasonForRevocationSignatureSubpacket(); break;
                case 30 : sp = new TElPGPFeaturesSignatureSubpacket(); break;
                case 31 : sp = new TElPGPTargetSignatureSubpacket(); break;
                case 32 : sp = new TElPGPEmbeddedSignatureSignatureSubpacket(); break;
                case 33 : sp = new TElPGPIssuerFPRSignatureSubpacket(); break;
                case 35 : sp = new TElPGPIntendedRecipientFPRSignatureSubpacket(); break;
                case 39 : sp = new TElPGPPreferredAEADCiphersuitesSignatureSubpacket(); break;
                case 100 : sp = new TElPGPX509SignatureSubpacket(); break;
                default : sp = new TElPGPUnknownSignatureSubpacket(); break;
            }
            // Each new subpacket takes its data from the source item through its own assign before
            // it joins the list.
            sp.assign(((TElPGPSignatureSubpacket)(src.FSubpackets.getItem(i))));
            FSubpackets.add(sp);
        }
    }

	/**
	 * Works in the reverse direction of assign. It rejects anything that is not a signature
	 * entity, then lets the destination copy itself from this object.
	 */
	@Override
	public void assignTo(DestructibleObject Source) {
		if (!(Source instanceof TElPGPSignatureEntity))  {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		TElPGPSignatureEntity dst = (TElPGPSignatureEntity)Source;
		dst.assign(this);
    }

    /**
     * Creates the object.
     *
     * @return the created object
     */
    public static TElPGPSignatureEntity create(java.lang.Class cls) {
      // dispatches to create__fpcvirtualclassmethod__ of the given class
      TElPGPSignatureEntity.CreateInvoker invoker = new TElPGPSignatureEntity.CreateInvoker();
      // The invoker is built for cls and the method name with a Class parameter, and fpcDeepCopy
      // copies that lookup into invoker, which is then called with no arguments.
      new TElPGPSignatureEntity.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new java.lang.Class[] {Class.class}).fpcDeepCopy(invoker);
      return invoker.invoke();
    } 

    /**
     * Creates the object.
     *
     * @return the created object
     */
    public static TElPGPSignatureEntity create__fpcvirtualclassmethod__(java.lang.Class cls) {
      // cls is not used here; this always returns a plain TElPGPSignatureEntity.
      return new TElPGPSignatureEntity();
    } 

    static {
      // Runs the empty typed-constant initializer once, when the class is loaded.
      fpc_init_typed_consts_helper();
    }

    /**
     * Typed wrapper over VirtualClassMethodInvoker. Its invoke casts the looked-up creation
     * function's result to TElPGPSignatureEntity.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
      public CreateInvoker(MethodRecord methodRecord) {
        super(methodRecord);
      }

      public CreateInvoker(Object object, String memberName, Class[] callParams) {
        super(object, memberName, callParams);
      }

      public CreateInvoker() {}

      public final TElPGPSignatureEntity invoke() {
        // The stored method is called with an empty argument array; a result of any other type
        // fails the cast with ClassCastException.
        return ((TElPGPSignatureEntity)(invokeObjectFunc(new Object[0]))); 
      }

    }
   /**
    * Packet type 2 matches isValidType. New entities default to version 6 with an empty salt,
    * which getSalt replaces with random bytes of the required length when it is first asked.
    */
   public TElPGPSignatureEntity() {
		super();
		FPacketType = 2;
	    FSubpackets = new TElPGPSignatureSubpackets();
	    FVersion = 6;
	    FSalt = SBUtils.emptyArray();
	}

    /**
     * Has no body; only the static initializer above calls it.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Frees the subpacket list and releases the hashed-subpacket and salt buffers before the base
     * class tears down its own state. Each helper gets a one-element holder, and whatever it
     * leaves there is stored back into the field.
     */
    @Override
    public void Destroy() {
	    Object[] subpacketsRef = new Object[] { FSubpackets};
	    SBUtils.freeAndNil(subpacketsRef);
	    FSubpackets = (TElPGPSignatureSubpackets) subpacketsRef[0];
	    
	    byte[][] byte1 = new byte [1][];
	    ArrayHelper.initElement(byte1, 0);
	    byte1[0] = FHashedSubpacketsData;
	    SBUtils.releaseArray(byte1);
    	FHashedSubpacketsData = byte1[0];
	    
	    byte [][] byte2 = new byte [1][];
	    ArrayHelper.initElement(byte2, 0);
	    byte2[0] = FSalt;
	    SBUtils.releaseArray(byte2);
    	FSalt = byte2[0];

	    super.Destroy();
	}

	/**
	 * Serializes the fields into FInternalBuffer. Versions 4 to 6 produce four fixed octets, the
	 * hashed area with its length, the unhashed area with its length, the left bits, a version 6
	 * salt and the signature material. Versions 2 and 3 produce a fixed 19-byte header followed by
	 * the material. Write-flag bits can cut the output short, and other versions leave
	 * FInternalBuffer untouched.
	 */
	@Override
	public void beforeSave() {
	    byte[] Hashed = new byte [0];
	    byte[] Temp = new byte [0];
	    byte[] SubData = new byte [0];
	    int pos;
	    int len;
	    int hl;
	    int outPos;

	try {
		    // Hashed starts at 128 bytes and grows whenever a write would pass its end.
		    Hashed = (byte[])(ArrayHelper.setLength(Hashed, new byte [128], false, true));

		    switch ((int)(FVersion&0xFF)) {
		        case 4 : 
		        case 5 : 
		        case 6 : {
		            Hashed[0] = (byte)(FVersion&0xFF);
		            Hashed[1] = (byte)(FSignatureClass&0xFF);
		            Hashed[2] = (byte)(FPublicKeyAlgorithm&0xFF);
		            Hashed[3] = (byte)(FHashAlgorithm&0xFF);
		            if ((int)(FVersion&0xFF) != 6) {
		                // pos is where the hashed subpackets start: after the four fixed octets
		                // and a two-byte length, or after a four-byte length for version 6. The
		                // length itself is filled in once all entries are written.
		                pos = 6;
		            }
		            else {
		                // 2 bytes -> 4 bytes
		                pos = 8;
		            }
		            
		            hl = 0;
	
		            for (int m = 0; m <= FSubpackets.getCount()-1; m++) {
		                // Only hashed entries go into this area; null items are skipped.
		                if ((!(FSubpackets.getItem(m)==null)) && ((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).getHashed()) {
		                    SubData = new byte [0];
		                    byte[][] dataRef = new byte [1][];
		                    ArrayHelper.initElement(dataRef, 0);
		                    dataRef[0] = SubData;
		                    // The first saveToBuffer call, with size 0, only reports the body
		                    // length in sizeRef. The body is fetched again below once a buffer of
		                    // that size exists.
		                    int[] sizeRef = new int[] {0};
		                    ((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).saveToBuffer(dataRef, sizeRef);
		                    SubData = dataRef[0];
		                    len = sizeRef[0];
		                    int t = ((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).getSubpacketType()&0xFF;
		                    if (((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).getCritical()) {
		                        // Critical subpackets get bit 7 set in the type byte, the reverse
		                        // of the split done by processSubpackets.
		                        t = t | 128;
		                    }
		                    
		                    // The encoded length covers the type byte as well, hence len + 1.
		                    int bodyLen = len + 1;
		                    
		                    int header_length;
		                    // One length byte is used when the length is below 192 and the
		                    // subpacket was not read with a longer form. Five bytes (255 plus a
		                    // 32-bit length) are used when the length is 8384 or more or the
		                    // subpacket was read in five-byte form. All other cases use two bytes.
		                    if ((bodyLen < 192) && !(((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).FLengthType > 1)) {
		                        header_length = 2;
		                        Temp = (byte[])(ArrayHelper.setLength(Temp, new byte [len + header_length +1], false, true));
		                        Temp[0] = (byte)(bodyLen&0xFF);
		                        Temp[1] = (byte)(t&0xFF);
		                    }
		                    else if ((bodyLen >= 8384) || (((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).FLengthType > 2)) {
		                        header_length = 6;
		                        Temp = (byte[])(ArrayHelper.setLength(Temp, new byte [len + header_length +1], false, true));
		                        Temp[0] = (byte)255;
		                        Temp[1] = (byte)((int)(bodyLen >>> 24)&0xFF);
		                        Temp[2] = (byte)((int)(bodyLen >>> 16)&0xFF);
		                        Temp[3] = (byte)((int)(bodyLen >>> 8)&0xFF);
		                        Temp[4] = (byte)(bodyLen&0xFF);
		                        Temp[5] = (byte)(t&0xFF);
		                    }
		                    else {
		                        header_length = 3;
		                        Temp = (byte[])(ArrayHelper.setLength(Temp, new byte [len + header_length +1], false, true));
		                        // The two-byte form inverts the parser. For len = 200, bodyLen =
		                        // 201 and tmp = 9, giving the bytes 192 and 9, which decode as (0
		                        // << 8) + 9 + 192 = 201.
		                        int tmp = len - 191;
		                        Temp[0] = (byte)((int)((int)(tmp >>> 8)&0xFF | 192)&0xFF);
		                        Temp[1] = (byte)(tmp&0xFF);
		                        Temp[2] = (byte)(t&0xFF);
		                    }
		                    
		                    // Second saveToBuffer call, now with a buffer of exactly the reported
		                    // length, to get the body bytes.
		                    SubData = (byte[])(ArrayHelper.setLength(SubData, new byte [len], false, true));
		                    dataRef = new byte [1][];
		                    ArrayHelper.initElement(dataRef, 0);
		                    dataRef[0] = SubData;
		                    sizeRef = new int[] {len};
		                    ((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).saveToBuffer(dataRef, sizeRef);
		                    SubData = dataRef[0];
		                    
		                    // Only sizeRef[0] bytes are taken from the second call. header_length
		                    // already counts the type byte, so total is the whole encoded entry.
		                    SBBufferUtils.sbMove(SubData, 0, Temp, header_length, sizeRef[0]);
		                    int total = sizeRef[0] + header_length;
		                    if ((Hashed != null ? Hashed.length : 0) < pos + total) {
		                        Hashed = (byte[])(ArrayHelper.setLength(Hashed, new byte [pos + total], false, true));
		                    }
		                    SBBufferUtils.sbMove(Temp, 0, Hashed, pos, total);
		                    hl += total;
		                    pos += total;
		                }
		            }
		            
		            // The hashed area must fit in sixteen bits, even for version 6, whose length
		            // field has four bytes.
		            if (hl > 65535) {
		                throw new EElPGPInvalidSignatureSubpacketsException("Invalid signature subpackets");
		            }
		            // Bytes from offset 6 (or 8 for version 6) onwards form the hashed area. They
		            // are copied out to FHashedSubpacketsData, and the length is then filled into
		            // bytes 4-5 (or 4-7).
		            FHashedSubpacketsData = (byte[])(ArrayHelper.setLength(FHashedSubpacketsData, new byte [hl], false, true));
		            if ((int)(FVersion&0xFF) != 6) {
		                SBBufferUtils.sbMove(Hashed, 6, FHashedSubpacketsData, 0, hl);
		                Hashed[4] = (byte)((int)(hl >>> 8)&0xFF);
		                Hashed[5] = (byte)(hl&0xFF);
		            }
		            else {
		                SBBufferUtils.sbMove(Hashed, 8, FHashedSubpacketsData, 0, hl);
		                Hashed[4] = (byte)((int)(hl >>> 24)&0xFF);
		                Hashed[5] = (byte)((int)(hl >>> 16)&0xFF);
		                Hashed[6] = (byte)((int)(hl >>> 8)&0xFF);
		                Hashed[7] = (byte)(hl&0xFF);
		            }
		            
		            outPos = pos + 2;

		            if ((Hashed != null ? Hashed.length : 0) < outPos) {
		                Hashed = (byte[])(ArrayHelper.setLength(Hashed, new byte [outPos], false, true));
		            }

		            // If bit 0 or bit 3 of the write flags (the bits of 9) is set, output ends
		            // right after the hashed area. Otherwise room is left at pos for the unhashed
		            // length, two or four bytes, and the unhashed entries start after it.
		            if ((getWriteFlags() & 9) != 0) {
		                outPos = pos;
		            }
		            else if ((int)(FVersion&0xFF) != 6) {
		                outPos = pos + 2;
		            }
		            else {
		                // 2 bytes => 4 bytes
		                outPos = pos + 4;
		            }
		            
		            hl = 0;
		            // Unhashed entries are written only when none of bits 0, 2 and 3 (the bits of
		            // 13) is set. With only bit 2 set, the unhashed area is still framed but with
		            // a length of zero.
		            if (!((getWriteFlags() & 13) != 0)) {
		                for (int m = 0; m <= FSubpackets.getCount()-1; m++) {
		                    // Unhashed entries use the same two-call fetch and header choice as
		                    // the hashed loop above.
		                    if ((!(FSubpackets.getItem(m)==null)) && (!((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).getHashed())) {
		                        SubData = new byte [0];
		                        byte[][] dataRef = new byte [1][];
		                        ArrayHelper.initElement(dataRef, 0);
		                        dataRef[0] = SubData;
		                        int[] sizeRef = new int[] {0};
		                        ((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).saveToBuffer(dataRef, sizeRef);
		                        SubData = dataRef[0];
		                        len = sizeRef[0];
		                        int bodyLen = len + 1;
		                        int t = ((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).getSubpacketType()&0xFF;
		                        if (((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).getCritical()) {
		                            t = t | 128;
		                        }
		                        
		                        int header_length;
		                        if ((bodyLen < 192) && (((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).FLengthType <= 1)) {
		                            header_length = 2;
		                            Temp = (byte[])(ArrayHelper.setLength(Temp, new byte [len + header_length +1], false, true));
		                            Temp[0] = (byte)(bodyLen&0xFF);
		                            Temp[1] = (byte)(t&0xFF);
		                        }
		                        else if ((bodyLen >= 8384) || (((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).FLengthType > 2)) {
		                            header_length = 6;
		                            Temp = (byte[])(ArrayHelper.setLength(Temp, new byte [len + header_length +1], false, true));
		                            Temp[0] = (byte)255;
		                            Temp[1] = (byte)((int)(bodyLen >>> 24)&0xFF);
		                            Temp[2] = (byte)((int)(bodyLen >>> 16)&0xFF);
		                            Temp[3] = (byte)((int)(bodyLen >>> 8)&0xFF);
		                            Temp[4] = (byte)(bodyLen&0xFF);
		                            Temp[5] = (byte)(t&0xFF);
		                        }
		                        else {
		                            header_length = 3;
		                            Temp = (byte[])(ArrayHelper.setLength(Temp, new byte [len + header_length +1], false, true));
		                            int tmp = len - 191;
		                            Temp[0] = (byte)((int)((int)(tmp >>> 8)&0xFF | 192)&0xFF);
		                            Temp[1] = (byte)(tmp&0xFF);
		                            Temp[2] = (byte)(t&0xFF);
		                        }
		                        
		                        SubData = (byte[])(ArrayHelper.setLength(SubData, new byte [len], false, true));
		                        dataRef = new byte [1][];
		                        ArrayHelper.initElement(dataRef, 0);
		                        dataRef[0] = SubData;
		                        sizeRef = new int[] {len};
		                        ((TElPGPSignatureSubpacket)(FSubpackets.getItem(m))).saveToBuffer(dataRef, sizeRef);
		                        SubData = dataRef[0];
		                        SBBufferUtils.sbMove(SubData, 0, Temp, header_length, sizeRef[0]);
		                        int total = sizeRef[0] + header_length;
		                        if ((Hashed != null ? Hashed.length : 0) < outPos + total) {
		                            Hashed = (byte[])(ArrayHelper.setLength(Hashed, new byte [outPos + total], false, true));
		                        }
		                        SBBufferUtils.sbMove(Temp, 0, Hashed, outPos, total);
		                        hl += total;
		                        outPos += total;
		                    }
		                }
		            }

		            // The unhashed area has the same sixteen-bit limit as the hashed one.
		            if (hl > 65535) {
		                throw new EElPGPInvalidSignatureSubpacketsException("Invalid signature subpackets");
		            }
		            // end is just past the two left-bit bytes that follow the unhashed area.
		            int end = outPos + 2;
		            if ((Hashed != null ? Hashed.length : 0) < end) {
		                Hashed = (byte[])(ArrayHelper.setLength(Hashed, new byte [end], false, true));
		            }
		            
		            // The remaining fields are written only when bits 0 and 3 are both clear: the
		            // unhashed length at pos, then the left bits right after the unhashed entries.
		            if ((getWriteFlags() & 9) == 0) {
		                if ((int)(FVersion&0xFF) != 6) {
		                    Hashed[pos] = (byte)((int)(hl >>> 8)&0xFF);
		                    Hashed[pos + 1] = (byte)(hl&0xFF);
		                }
		                else {
		                    Hashed[pos] = (byte)((int)(hl >>> 24)&0xFF);
		                    Hashed[pos + 1] = (byte)((int)(hl >>> 16)&0xFF);
		                    Hashed[pos + 2] = (byte)((int)(hl >>> 8)&0xFF);
		                    Hashed[pos + 3] = (byte)(hl&0xFF);
		                }
		                // Left bits go out big-endian, high byte first.
		                Hashed[outPos] = (byte)((int)(FLeftBits&0xFFFF) >>> 8);
		                Hashed[outPos + 1] = (byte)(FLeftBits&0xFF);

		                if ((int)(FVersion&0xFF) != 6) {
		                    outPos = end;
		                }
		                else {
		                    // one-octet salt length followed by the salt
		                    byte[] salt = getSalt();
		                    // getSalt may create the salt at this point: for version 6 with a
		                    // known salt length it fills in random bytes when the stored salt has
		                    // the wrong length, and the saved packet carries that salt. The length
		                    // byte goes at end, and outPos += 3 skips the two left-bit bytes and
		                    // that byte.
		                    int saltlen = (salt != null ? salt.length : 0);
		                    if (Hashed.length < end + saltlen + 1) {
		                        Hashed = (byte[])(ArrayHelper.setLength(Hashed, new byte [end + saltlen + 1], false, true));
		                    }
		                    Hashed[end] = (byte)(saltlen&0xFF);
		                    outPos += 3;
		                    SBBufferUtils.sbMove(getSalt(), 0, Hashed, outPos, saltlen);
		                    outPos += saltlen;
		                }

		                // For algorithms other than 27 and 28, ids 1, 3 and 100 write one value
		                // and every other id writes two, each appended as stored.
		                if ((FPublicKeyAlgorithm != 27) && (FPublicKeyAlgorithm != 28)) {
		                    int count;
		                    if ((FPublicKeyAlgorithm != 1) && (FPublicKeyAlgorithm != 3) && (FPublicKeyAlgorithm != 100)) {
		                        count = 2;
		                    }
		                    else {
		                        count = 1;
		                    }
		                    
		                    for (int m = 1; m <= count; m++) {
		                        byte[] tempbuffer;
		                        if (m != 1) {
		                            tempbuffer =  FSignatureMaterial.Value1;
		                        }
		                        else {
		                            tempbuffer = FSignatureMaterial.Value0;
		                        }
		                        
		                        len = (tempbuffer != null ? tempbuffer.length : 0);
		                        if ((Hashed != null ? Hashed.length : 0) < outPos + len) {
		                            Hashed = (byte[])(ArrayHelper.setLength(Hashed, new byte [outPos + len], false, true));
		                        }
		                        SBBufferUtils.sbMove(tempbuffer, 0, Hashed, outPos, len);
		                        outPos += len;
		                    }
		                }
		                else {
		                    // fixed-size raw signature value (64 or 114 bytes)
		                    len = (FSignatureMaterial.Value0 != null ? FSignatureMaterial.Value0.length : 0);
		                    
		                    // The size is checked before anything is written, so a wrong-length
		                    // value stops the save with an exception.
		                    if (((FPublicKeyAlgorithm == 27) && (len != 64)) || ((FPublicKeyAlgorithm == 28) && (len != 114))) {
		                        throw new EElPGPInvalidSignatureException("Invalid signature size");
		                    }
		                    
		                    if (Hashed.length < outPos + len)  {
		                        Hashed = (byte[])(ArrayHelper.setLength(Hashed, new byte [outPos + len], false, true));
		                    }
		                    SBBufferUtils.sbMove(FSignatureMaterial.Value0, 0, Hashed, outPos, len);
		                    outPos += len;
		                }
		            }

		            // FInternalBuffer gets exactly the outPos bytes that were written, leaving out
		            // Hashed's spare capacity.
		            FInternalBuffer = (byte[])(ArrayHelper.setLength(FInternalBuffer, new byte [outPos], false, true));
		            SBBufferUtils.sbMove(Hashed, 0, FInternalBuffer, 0, outPos);
		            break;
		        }
		        case 2 : 
		        case 3 : {
		            // Versions 2 and 3 store the creation time as a 32-bit timestamp in the fixed
		            // header instead of in a subpacket.
		            int timestamp = SBPGPUtils.dateTimeToTimestamp(FCreationTime);
		            int count;
		            // With bit 0 or bit 3 set, only the signature class and the big-endian
		            // creation time are emitted, five bytes in all.
		            if ((getWriteFlags() & 9) != 0) {
		                FInternalBuffer = (byte[])(ArrayHelper.setLength(FInternalBuffer, new byte [5], false, true));

		                FInternalBuffer[0] = (byte)(FSignatureClass&0xFF);

		                FInternalBuffer[1] = (byte)((int)(timestamp >>> 24)&0xFF);
		                FInternalBuffer[2] = (byte)((int)(timestamp >>> 16)&0xFF);
		                FInternalBuffer[3] = (byte)((int)(timestamp >>> 8)&0xFF);
		                FInternalBuffer[4] = (byte)(timestamp&0xFF);

		                // Returning here still runs the finally block that releases the scratch
		                // buffers.
		                return;
		            }
		            // Fixed layout: version, the constant 5, class, four-byte time, key ID at
		            // 7..14, the two algorithm ids at 15 and 16, left bits at 17 and 18, and the
		            // material from offset 19.
		            Hashed[0] = (byte)(FVersion&0xFF);
		            Hashed[1] = (byte)5;
		            Hashed[2] = (byte)(FSignatureClass&0xFF);
		            Hashed[3] = (byte)((int)(timestamp >>> 24)&0xFF);
		            Hashed[4] = (byte)((int)(timestamp >>> 16)&0xFF);
		            Hashed[5] = (byte)((int)(timestamp >>> 8)&0xFF);
		            Hashed[6] = (byte)(timestamp&0xFF);
		            SBBufferUtils.sbMove(FKeyID, 0, Hashed, 7, 8);
		            Hashed[15] = (byte)(FPublicKeyAlgorithm&0xFF);
		            Hashed[16] = (byte)(FHashAlgorithm&0xFF);
		            Hashed[17] = (byte)((int)(FLeftBits&0xFFFF) >>> 8);
		            Hashed[18] = (byte)(FLeftBits&0xFF);

		            // In this layout only algorithms 1 and 3 have one value; all other ids write
		            // two.
		            if ((FPublicKeyAlgorithm != 1) && (FPublicKeyAlgorithm != 3)) {
		                count = 2;
		            }
		            else {
		                count = 1;
		            }
		            
		            outPos = 19;
		            for (int m = 1; m <= count; m++) {
		                int tmpint;
		                byte[] tmpByte1;
		                if (m != 1) {
		                    tmpByte1 = FSignatureMaterial.Value1;
		                }
		                else {
		                    tmpByte1 = FSignatureMaterial.Value0;
		                }
		                if (tmpByte1 != null) {
		                	tmpint = tmpByte1.length;
		                } else {
		                	tmpint = 0;
		                }
		                
		                // Grows Hashed only when the remaining room is smaller than the value
		                // about to be copied.
		                if ((Hashed != null ? Hashed.length : 0) - outPos < tmpint ) {
		                    Hashed = (byte[])(ArrayHelper.setLength(Hashed, new byte [outPos + tmpint], false, true));
		                }
		                SBBufferUtils.sbMove(tmpByte1, 0, Hashed, outPos, tmpint);
		                outPos += tmpint;
		            }
		            
		            FInternalBuffer = (byte[])(ArrayHelper.setLength(FInternalBuffer, new byte [outPos], false, true));
		            SBBufferUtils.sbMove(Hashed, 0, FInternalBuffer, 0, outPos);
		            return;
		        }
		        default : {
		            return;
		        }
		    }

	    } finally {
		    // Hashed, Temp and SubData are released on every exit path, including the early
		    // returns and any thrown exception.
		    byte[][] hashedRef = new byte [1][];
		    ArrayHelper.initElement(hashedRef, 0);
		    hashedRef[0] = Hashed;
		    byte[][] tempRef = new byte [1][];
		    ArrayHelper.initElement(tempRef, 0);
		    tempRef[0] = Temp;
			SBUtils.releaseArrays(hashedRef, tempRef);
		    byte[][] subDataRef = new byte [1][];
		    ArrayHelper.initElement(subDataRef, 0);
		    subDataRef[0] = SubData;
		    SBUtils.releaseArray(subDataRef);
	    }
	}

	/**
	 * Parses FBuffer, the packet body, into the fields and subpackets. The first byte selects the
	 * layout, every length read from the body is checked against the bytes left in len before it
	 * is used, and any shortfall, unknown version or unknown algorithm throws. Parsed subpackets
	 * are added to FSubpackets, and the hashed area is also kept raw in FHashedSubpacketsData.
	 */
	@Override
	public void bodyLoaded() {
	    int len;
	    int pos;
	    int s;
	    byte[] b = new byte [8];
	    int i;
	    byte[] temp = new byte [0];
	    byte[] temp1 = new byte [0];
	try {
	    len = (FBuffer != null ? FBuffer.length : 0);
	    if (len < 1) {
	        throw new EElPGPInvalidPacketException("Invalid PGP packet");
	    }
	    
	    FVersion = (byte)(FBuffer[0]&0xFF);
	    // From here on, len counts the bytes left after the current read position.
	    len--;

	    switch ((int)(FVersion&0xFF)) {
	        case 4 : 
	        case 5 : 
	        case 6 : {
	            // Version 6 needs seven bytes after the version byte (three octets and a four-byte
	            // length); the other versions need five.
	            if (((int)(FVersion&0xFF) == 6) && (len < 7))  {
	                throw new EElPGPInvalidPacketException("Invalid PGP packet");
	            }

	            if (len < 5) {
	                throw new EElPGPInvalidPacketException("Invalid PGP packet");
	            }

	            FSignatureClass = (byte)(FBuffer[1]&0xFF);

	            FPublicKeyAlgorithm = (int)(FBuffer[2]&0xFF);
	            FHashAlgorithm = (int)(FBuffer[3]&0xFF);
	            
	            if ((int)(FVersion&0xFF) != 6) {
	                // 2bytes hashed subpackets
	                pos = 6;
	                // Example: bytes 4 and 5 holding 0x01 and 0x2C give s = 300 hashed bytes,
	                // starting at offset 6.
	                s = (int)((int)((FBuffer[4]&0xFF) << 8) | (int)(FBuffer[5]&0xFF));
	                len -= 5;
	            }
	            else {
	                // 4bytes hashed subpackets
	                pos = 8;
	                // Four-byte big-endian length; a value with the top bit set is negative and is
	                // rejected by the check below.
	                s = (int)((int)((FBuffer[5]&0xFF) << 16) | (int)((int)((FBuffer[4]&0xFF) << 24) | (int)((int)((FBuffer[6]&0xFF) << 8) | (int)(FBuffer[7]&0xFF))));
	                len -= 7;
	            }
	            
	            // The hashed area must fit in what is left of the body, which keeps the copy below
	            // in bounds.
	            if ((s < 0) || (s > len)) {
	                throw new EElPGPInvalidPacketException("Invalid PGP packet");
	            }
	            
	            FHashedSubpacketsData = (byte[])(ArrayHelper.setLength(FHashedSubpacketsData, new byte [s], false, true));
	            SBBufferUtils.sbMove(FBuffer, pos, FHashedSubpacketsData, 0, s);
	            // The hashed area is parsed from its own copy, so its entries are tagged as
	            // hashed.
	            processSubpackets(FHashedSubpacketsData, true);
	            pos += s;
	            len -= s;

	            // The unhashed length field needs four bytes in version 6 and two otherwise.
	            if (((int)(FVersion&0xFF) == 6) && (len < 4)) {
	                throw new EElPGPInvalidPacketException("Invalid PGP packet");
	            }

	            if (len < 2) {
	                throw new EElPGPInvalidPacketException("Invalid PGP packet");
	            }
	            
	            if ((int)(FVersion&0xFF) != 6) {
	                s = (int)((int)((FBuffer[pos] & 0xFF) << 8) | (int)(FBuffer[pos + 1]&0xFF));
	                len -= 2;
	                pos += 2;
	            }
	            else {
	                // 2 bytes => 4bytes
	                s = (int)((int)((FBuffer[pos] & 0xFF) << 24) | (int)((int)((int)((FBuffer[pos + 1] & 0xFF) << 16) | (int)((int)((FBuffer[pos + 2]  & 0xFF) << 8) | (int)((FBuffer[pos + 3] & 0xFF))))))  ;
	                len -= 4;
	                pos += 4;
	            }
	            

	            if ((s < 0) || (s > len)) {
	                throw new EElPGPInvalidPacketException("Invalid PGP packet");
	            }
	            
	            temp = (byte[])(ArrayHelper.setLength(temp, new byte [s], false, true));
	            SBBufferUtils.sbMove(FBuffer, pos, temp, 0, s);
	            // Unhashed subpackets are parsed from a temporary copy and are not kept as raw
	            // bytes.
	            processSubpackets(temp, false);
	            pos = pos + s;
	            len -= s;


	            if (len < 2) {
	                throw new EElPGPInvalidPacketException("Invalid PGP packet");
	            }
	            
	            // Two left-bit bytes, read big-endian, sit right after the unhashed area.
	            FLeftBits = (short)((int)(((int)(FBuffer[pos]&0xFF)<<8)|(int)(FBuffer[pos + 1]&0xFF))&0xFFFF);
	            pos += 2;
	            len -= 2;

	            if ((int)(FVersion&0xFF) == 6) {
	                if (len < 1) {
	                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
	                }
	                // Version 6 adds a one-byte salt length followed by that many salt bytes.
	                s=FBuffer[pos]&0xFF;
	                pos=pos+1;
	                len--;

	                if (s > len) {
	                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
	                }

	                // When getSaltLength reports a positive length for this hash algorithm, the
	                // salt must have exactly that length. A report of zero or less accepts any
	                // length that fits.
	                if ((SBPGPUtils.getSaltLength(FHashAlgorithm) > 0) && (SBPGPUtils.getSaltLength(FHashAlgorithm) != s)) {
	                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
	                }
	                
	                FSalt = (byte[])(ArrayHelper.setLength(FSalt, new byte [s], false, true));
	                SBBufferUtils.sbMove(FBuffer, pos, FSalt, 0, s);
	                pos = pos+s;
	                len -= s;
	            }


	            // Unlike beforeSave, this parser rejects algorithm ids that are not in its table.
	            if ((FPublicKeyAlgorithm != 27) && (FPublicKeyAlgorithm != 28)) {
	                int count;
	                switch (FPublicKeyAlgorithm) {
	                    case 1 :
	                    case 3 :
	                    case 100 : {
	                        count = 1;
	                        break;
	                    }
	                    case 17 :
	                    case 19 :
	                    case 20 :
	                    case 22 : {
	                        count = 2;
	                        break;
	                    }
	                    default : {
	                        throw new EElPGPInvalidSignatureException("Unknown PGP signature algorithm");
	                    }
	                }

	                for (i = 0; i <  count; i++) {
	                    // mpIntSize gives the size of the value at pos, bounded by len. Those
	                    // bytes are stored exactly as they appear in the body, and beforeSave
	                    // writes them back unchanged.
	                    s = SBPGPUtils.mpIntSize(FBuffer, pos, len);
	                    temp1 = (byte[])(ArrayHelper.setLength(temp1,new byte [s], false, true));
	                    SBBufferUtils.sbMove(FBuffer, pos, temp1, 0, s);
	                    len -= s;
	                    pos += s;
	                    if (i != 0) {
	                            FSignatureMaterial.Value1 = (byte[])(SBBufferUtils.cloneArray(temp1));
	                        }
	                    else {
	                        FSignatureMaterial.Value0 = (byte[])(SBBufferUtils.cloneArray(temp1));
	                    }
	                }
	            }
	            else {
	                // fixed-size raw signature value
	            	s = (FPublicKeyAlgorithm == 27) ? 64 : 114;
	                // Algorithm 27 takes 64 bytes and 28 takes 114, and the body must hold at
	                // least that many.
	                if (len < s) {
	                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
	                }
	                temp1 = (byte[])(ArrayHelper.setLength(temp1, new byte [s], false, true));
	                SBBufferUtils.sbMove(FBuffer, pos, temp1, 0, s);
	                FSignatureMaterial.Value0 = (byte[])(SBBufferUtils.cloneArray(temp1));
	            }
	            
	            // The creation time comes from the first creation-time subpacket (type 2) when
	            // there is one; otherwise FCreationTime keeps its previous value.
	            TElPGPSignatureSubpacket sp = FSubpackets.getSubpacket((byte) 2, 0) ;
	            if ((sp) != null) {
	                FCreationTime = ((TElPGPCreationTimeSignatureSubpacket) sp).getCreationTime();
	            }

	            // The key ID comes from an issuer key ID subpacket (type 16), or failing that from
	            // the issuer fingerprint subpacket (type 33). With neither present, FKeyID is
	            // unchanged.
	            sp = FSubpackets.getSubpacket((byte) 16, 0) ;
	            if ((sp) == null) {
	                sp = FSubpackets.getSubpacket((byte) 33, 0) ;
	                if ((sp) != null) {
	                    // The fingerprint subpacket's key ID is first copied into the eight-byte
	                    // b, then those eight bytes move into FKeyID.
	                    ArrayHelper.copyArray(((TElPGPIssuerFPRSignatureSubpacket) sp).getKeyID(), b);
	                    SBBufferUtils.sbMove(b, 0, FKeyID, 0, 8);
	                }
	            }
	            else {
	                SBBufferUtils.sbMove(((TElPGPIssuerKeyIDSignatureSubpacket) sp).FKeyID, 0, FKeyID, 0, 8);
	            }
	            break;
	        }
	        case 2 : 
	        case 3 : {
	            // Versions 2 and 3 need 18 bytes after the version byte, and byte 1 must hold the
	            // constant 5 that beforeSave writes.
	            if (len < 18) {
	                throw new EElPGPInvalidPacketException("Invalid PGP packet");
	            }
	            if ((FBuffer[1]&0xFF) != 5) {
	                throw new EElPGPInvalidPacketException("Invalid PGP packet");
	            }
	            FSignatureClass = (byte)(FBuffer[2]&0xFF);
	            // Bytes 3 to 6 form a big-endian timestamp that is converted to a Date.
	            FCreationTime = SBPGPUtils.timestampToDateTime((int)((int)((FBuffer[3]&0xFF) << 24) | (int)((FBuffer[4]&0xFF) << 16) | (int)((FBuffer[5]&0xFF) << 8) | (int)(FBuffer[6]&0xFF)));
	            SBBufferUtils.sbMove(FBuffer, 7, FKeyID, 0, 8);
	            FPublicKeyAlgorithm = (int)(FBuffer[15]&0xFF);
	            FHashAlgorithm = (int)(FBuffer[16]&0xFF);
	            FLeftBits = (short)((int)((int)(FBuffer[18]&0xFF) | (int)((int)((FBuffer[17]&0xFF) << 8)))&0xFFFF) ;
	            // pos 19 is the first byte after the fixed header, the same offset beforeSave
	            // writes the material at.
	            len -= 18;
	            pos = 19;
	            int count;
	            switch (FPublicKeyAlgorithm) {
	                case 1 :
	                case 3 : {
	                    count = 1;
	                    break;
	                }
	                case 17 :
	                case 19 :
	                case 20 :
	                case 22 : {
	                    count = 2;
	                    break;
	                }
	                default : {
	                    throw new EElPGPInvalidSignatureException("Unknown PGP signature algorithm");
	                }
	            }
	            
	            for (i = 0; i < count; i++) {
	                s = SBPGPUtils.mpIntSize(FBuffer, pos, len);
	                temp1 = (byte[])(ArrayHelper.setLength(temp1,new byte [s], false, true));
	                SBBufferUtils.sbMove(FBuffer, pos, temp1, 0, s);
	                len -= s;
	                pos += s;
	                if (i!= 0) {
	                    FSignatureMaterial.Value1 = (byte[])(SBBufferUtils.cloneArray(temp1));
	                }
	                else {
	                    FSignatureMaterial.Value0 = (byte[])(SBBufferUtils.cloneArray(temp1));
	                }
	            }
	            break;
	        }
	        default : {
	            // Versions other than 2 to 6 are rejected before any field beyond FVersion is
	            // changed.
	            throw new EElPGPInvalidPacketException("Unknown PGP signature version");
	        }
	    }
	} finally {
	    // Both scratch buffers are released whether parsing ends normally or by an exception.
	    byte[][] temp1Ref = new byte [1][];
	    ArrayHelper.initElement(temp1Ref, 0);
	    temp1Ref[0] = temp1;
	    SBUtils.releaseArray(temp1Ref);
	    byte[][] tempRef = new byte [1][];
	    ArrayHelper.initElement(tempRef, 0);
	    tempRef[0] = temp;
	    SBUtils.releaseArray(tempRef);
	}
	}

    public Date getCreationTime() {
		return FCreationTime;
	}

    public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	/**
	 * Returns an eight-byte copy, so callers cannot change FKeyID through the result.
	 */
	public byte[] getKeyID() {
        byte[] keyID = new byte [8];
        ArrayHelper.copyArray(FKeyID, keyID);
		return keyID;
	}

	public short getLeftBits() {
		return (short)(FLeftBits&0xFFFF);
	}

    public int getPublicKeyAlgorithm() {
		return FPublicKeyAlgorithm;
	}

	/**
	 * This is not a plain getter, because it may replace FSalt. For versions other than 6 it
	 * clears the salt, and for version 6 it makes sure the salt has the length the hash algorithm
	 * requires.
	 */
	public final byte[] getSalt() {
        int len;
        if ((int)(FVersion&0xFF) != 6) {
            // Entities of versions other than 6 never keep a salt; any stored one is replaced by
            // an empty array.
            FSalt = SBUtils.emptyArray();
        }
        else {
            len = SBPGPUtils.getSaltLength(FHashAlgorithm) ;
            if (len > 0) {
                if ((FSalt != null ? FSalt.length : 0) != len) {
                    FSalt = (byte[])(ArrayHelper.setLength(FSalt, new byte [len], false, true));
                    // Random bytes are generated only when the current length differs from the
                    // required one, so repeated calls return the same salt.
                    SBRandom.sbRndGenerate(FSalt, 0, FSalt != null ? FSalt.length : 0);
                }
            }
        }
        // When getSaltLength reports zero or less, the stored salt is returned as it is.
        return FSalt;
    }

	public byte getSignatureClass() {
		return (byte)(FSignatureClass&0xFF);
	}

	/**
	 * Returns a separate TSBPGPSignatureMaterial filled by fpcDeepCopy instead of the stored
	 * object.
	 */
	public TSBPGPSignatureMaterial getSignatureMaterial() {
		TSBPGPSignatureMaterial ret = new TSBPGPSignatureMaterial();
		FSignatureMaterial.fpcDeepCopy(ret);
		return ret;
	}

	public TElPGPSignatureSubpackets getSubpackets() {
		return FSubpackets;
	}

	public byte getVersion() {
		return (byte)(FVersion&0xFF);
	}

	@Override
	public boolean isValidType(byte type) {
		// Only packet type 2, the type the constructor sets, is accepted.
		return (int)(type&0xFF) == 2;
	}

    public void setCreationTime(Date value) {
		FCreationTime = value;
	}

    public void setHashAlgorithm(int value) {
		FHashAlgorithm = value;
	}

    /**
     * Copies value into the existing eight-byte FKeyID array instead of replacing the array.
     */
    public void setKeyID(byte[] value) {
        ArrayHelper.copyArray(value, FKeyID);
	}

    public void setLeftBits(short value) {
		FLeftBits = (short)(value&0xFFFF);
	}

    public void setPublicKeyAlgorithm(int value) {
		FPublicKeyAlgorithm = value;
	}

    public final void setSalt(byte[] value) {
		// For a version 6 entity, a salt whose length does not match the hash algorithm is
		// replaced at the next getSalt call.
		FSalt = (byte[])(SBBufferUtils.cloneArray(value));
	}

    public void setSignatureClass(byte value) {
		FSignatureClass = (byte)(value&0xFF);
	}

	public void setSignatureMaterial(TSBPGPSignatureMaterial value) {
		// The fields of value are copied into the existing FSignatureMaterial object; the field
		// keeps its own reference.
		value.fpcDeepCopy(FSignatureMaterial);
	}

	public void setVersion(byte value) {
		// Changing the version switches the layout beforeSave uses and, through getSalt, whether a
		// salt is kept.
		FVersion = (byte)(value&0xFF);
	}

    // rethrows any exception unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave a method that has no throws
        // clause. The RuntimeException return type only lets callers write throw rethrow(e); this
        // method never returns normally.
        throw (T) thrown;
    }
}
