/*
 * Parses and writes the public-key body of PGP key packets (public key and public subkey) for the
 * legacy 2/3 formats and for versions 4, 5 and 6. On load, bodyLoaded walks the packet buffer with
 * a shared offset and remaining-length pair and fills the version, timestamp, algorithm, curve
 * OID, KDF settings and up to four key-material slots. On save, beforeSave rebuilds the body from
 * those fields into the internal buffer and marks version 5 and 6 in the write flags. The typed
 * getters and setters are views over the same key-material slots, so the slot each one uses
 * depends on the algorithm.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;

/**
 * Key fields live in protected members so the secret-key entity can reuse them; the packet type is
 * 6 for a primary key and 14 for a subkey.
 */
public class TElPGPPublicKeyEntity extends TElPGPEntity
{
	/**
	 * Two-byte expiry read and written only by the version 2/3 format.
	 */
	protected int FExpires;
	/**
	 * Raw 32-bit creation time as read from the packet; saving prefers it to FTimestamp so a
	 * loaded key writes back the same value.
	 */
	protected int FOrigTimestamp;
	/**
	 * Algorithm id; its value picks how many key-material slots are read and written.
	 */
	protected byte FPublicKeyAlgorithm;
	protected java.util.Date FTimestamp;
	protected int FVersion;
	/**
	 * Six slots of encoded key material; slots 0 to 3 are filled, by algorithm, while assign and
	 * Destroy walk all six.
	 */
	protected byte[][] FKeyMaterial = new byte[6][];
	/**
	 * Used only by algorithm 18, where it is stored in the 4-byte KDF block after the public
	 * point.
	 */
	protected byte FKDFHashAlgorithm;
	protected byte FKEKSymmetricAlgorithm;
	/**
	 * Curve identifier without its length byte; the length byte is added again on save.
	 */
	protected byte[] FCurveOID;
	
	/**
	 * Builds the public counterpart of a secret key: copies every public field, then maps secret
	 * packet type 5 to 6 and 7 to 14. Any other type throws, after the fields were already copied.
	 */
	public final void assignFromSecret(TElPGPSecretKeyEntity key)
	{
		assign(key);
		// The type is read from the source key, not from this object, since assign may have
		// changed the local value.
		byte tmp = (byte)(key.FPacketType & 0xFF);
		// secret key packet -> public key packet, secret subkey packet -> public subkey packet
		switch (tmp) {
			case 5 : 
				FPacketType = 6;
				break;
			case 7 : 
				FPacketType = 14;
				break;
			default:
				throw new EElPGPInvalidPacketTypeException("Invalid PGP packet type");
		}
	}

	/**
	 * Rebuilds FInternalBuffer from the current fields before the packet is written, then sets a
	 * version bit in FWriteFlags.
	 */
	@Override public void beforeSave()
	{
		savePublicKeyFields();
		int vrs = FVersion;
		// Bit 0x10 marks version 5 and 0x20 marks version 6; other versions leave the flags
		// unchanged.
		if (vrs == 0x05) FWriteFlags |= 0x10;
		else if (vrs == 0x06) FWriteFlags |= 0x20;
	}

	/**
	 * Parses the whole packet body in FBuffer; a null buffer counts as length 0, which makes the
	 * parser throw at once.
	 */
	@Override public void bodyLoaded()
	{
		int buflen = 0;
		if (FBuffer != null) buflen = FBuffer.length;
		// One-element arrays act as in/out references so loadPublicKeyFields can advance the
		// offset and shrink the remaining count together.
		int[] pos = {0};
		int[] left = {buflen};
		loadPublicKeyFields(pos, left);
		// Leftover bytes after the key fields mean the body is longer than the fields it declares,
		// so the packet is rejected.
		if (left[0] > 0) throw new EElPGPException("Invalid PGP packet");
	}

	/**
	 * Returns the stored array itself, so changes by the caller reach the entity.
	 */
	public byte[] getCurveOID()
	{
		return FCurveOID;
	}

	/**
	 * The DSA getters use slots 0 to 3 in the order algorithm 17 reads them: prime, group order,
	 * generator, public value.
	 */
	public final byte[] getDSAPublicGroupGenerator()
	{
		return FKeyMaterial[2];
	}

	public final byte[] getDSAPublicGroupOrder()
	{
		return FKeyMaterial[1];
	}

	public final byte[] getDSAPublicKeyValue()
	{
		return FKeyMaterial[3];
	}

	public final byte[] getDSAPublicPrime()
	{
		return FKeyMaterial[0];
	}

	/**
	 * EC, EdDSA, ElGamal prime and RSA modulus all share slot 0; which name applies depends on
	 * FPublicKeyAlgorithm.
	 */
	public final byte[] getECPublicKey()
	{
		return FKeyMaterial[0];
	}

	public final byte[] getEDDSAPublicKey()
	{
		return FKeyMaterial[0];
	}

	/**
	 * ElGamal uses slots 0 to 2, matching the three-value layout read for algorithms 16 and 20.
	 */
	public final byte[] getElGamalGroupGenerator()
	{
		return FKeyMaterial[1];
	}

	public final byte[] getElGamalPrime()
	{
		return FKeyMaterial[0];
	}

	public final byte[] getElGamalPublicKeyValue()
	{
		return FKeyMaterial[2];
	}

	/**
	 * Only meaningful for version 2/3 keys; other versions neither read nor write it.
	 */
	public int getExpires()
	{
		return FExpires;
	}

	public byte getKDFHashAlgorithm()
	{
		return (byte)(FKDFHashAlgorithm & 0xFF);
	}

	public byte getKEKSymmetricAlgorithm()
	{
		return (byte)(FKEKSymmetricAlgorithm & 0xFF);
	}

	/**
	 * Raw access to a slot by index; an index outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final byte[] getKeyMaterial(int intf)
	{
		return FKeyMaterial[intf];
	}

	public byte getPublicKeyAlgorithm()
	{
		return (byte)(FPublicKeyAlgorithm & 0xFF);
	}

	/**
	 * RSA keeps its modulus in slot 0 and its exponent in slot 1, the two-value layout read for
	 * algorithms 1 to 3.
	 */
	public final byte[] getRSAPublicExponent()
	{
		return FKeyMaterial[1];
	}

	public final byte[] getRSAPublicModulus()
	{
		return FKeyMaterial[0];
	}

	public java.util.Date getTimestamp()
	{
		return FTimestamp;
	}

	public int getVersion()
	{
		return FVersion;
	}

	/**
	 * Only public key (6) and public subkey (14) packet types are accepted by this entity.
	 */
	@Override public boolean isValidType(byte packetType)
	{
		byte tmp = (byte)(packetType & 0xFF);
		switch (tmp) {
			case 6 : 
			case 14 : 
				return true;
			default:
				return false;
		}
		
	}

	/**
	 * Reads the key fields starting at buf_offset[0] with M[0] bytes remaining, advancing both in
	 * step after each field. Every fixed-size read is preceded by a length check that throws
	 * EElPGPInvalidPacketException, and variable-size values are sized by SBPGPUtils.mpIntSize
	 * against the remaining count.
	 */
	public void loadPublicKeyFields(int[] buf_offset, int[] M)
	{
		int tmp;
		int size2 = 0;
		int size3 = 0;
		int size4 = 0;
		if (M[0] < 1) throw new EElPGPInvalidPacketException("Invalid PGP packet");
		// The first byte is the version; it selects between the 4/5/6 layout and the 2/3 layout
		// below.
		FVersion = FBuffer[buf_offset[0]] & 0xFF; M[0]--; buf_offset[0]++;
		switch (FVersion & 0xFF) {
			case 0x04 : 
			case 0x05 : 
			case 0x06 : 
				if (M[0] < 4) throw new EElPGPInvalidPacketException("Invalid PGP packet");
				// Big-endian 32-bit creation time, e.g. bytes 5F 00 00 01 give 0x5F000001.
				FOrigTimestamp = ((FBuffer[buf_offset[0]] & 0xFF) << 24) | ((FBuffer[buf_offset[0] + 1] & 0xFF) << 16)
					| ((FBuffer[buf_offset[0] + 2] & 0xFF) << 8) | (FBuffer[buf_offset[0] + 3] & 0xFF);
				FTimestamp = SBPGPUtils.timestampToDateTime(FOrigTimestamp); buf_offset[0] += 4; M[0] -= 4;
				if (M[0] < 1) throw new EElPGPInvalidPacketException("Invalid PGP packet");
				FPublicKeyAlgorithm = FBuffer[buf_offset[0]]; buf_offset[0]++; M[0]--;
				size2 = 0;
				// For version 4, size2 stays 0 here and is only set later for algorithms 25 to 28.
				if ((FVersion & 0xFF) == 0x05 || (FVersion & 0xFF) == 0x06) {
					// v5/v6 keys carry the length of the key material
					if (M[0] < 4) throw new EElPGPInvalidPacketException("Invalid PGP packet");
					size2 = ((FBuffer[buf_offset[0]] & 0xFF) << 24) | ((FBuffer[buf_offset[0] + 1] & 0xFF) << 16)
						| ((FBuffer[buf_offset[0] + 2] & 0xFF) << 8) | (FBuffer[buf_offset[0] + 3] & 0xFF);
					buf_offset[0] += 4; M[0] -= 4;
					// The mask compares the declared length as unsigned, so a length with the top
					// bit set cannot pass the check as a negative number.
					if ((size2 & 0xFFFFFFFFL) > M[0]) throw new EElPGPInvalidPacketException("Invalid PGP packet");
				}
				// Each branch below copies each encoded value into its own slot: the slot is sized
				// to the value's length, the bytes are copied, then offset and remaining count
				// move past them.
				tmp = FPublicKeyAlgorithm & 0xFF;
				if (tmp == 17) {
					// four MPIs
					size3 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
					FKeyMaterial[0] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[0], new byte[size3], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[0], 0, size3);
					buf_offset[0] += size3; M[0] -= size3;
					size4 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
					FKeyMaterial[1] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[1], new byte[size4], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[1], 0, size4);
					buf_offset[0] += size4; M[0] -= size4;
					size3 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
					FKeyMaterial[2] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[2], new byte[size3], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[2], 0, size3);
					buf_offset[0] += size3; M[0] -= size3;
					size4 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
					FKeyMaterial[3] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[3], new byte[size4], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[3], 0, size4);
					buf_offset[0] += size4; M[0] -= size4;
				}
				else if (tmp == 16 || tmp == 20) {
					// three MPIs
					size3 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
					FKeyMaterial[0] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[0], new byte[size3], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[0], 0, size3);
					buf_offset[0] += size3; M[0] -= size3;
					size4 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
					FKeyMaterial[1] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[1], new byte[size4], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[1], 0, size4);
					buf_offset[0] += size4; M[0] -= size4;
					size3 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
					FKeyMaterial[2] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[2], new byte[size3], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[2], 0, size3);
					buf_offset[0] += size3; M[0] -= size3;
				}
				else if (tmp == 1 || tmp == 2 || tmp == 3) {
					// two MPIs
					size3 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
					FKeyMaterial[0] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[0], new byte[size3], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[0], 0, size3);
					buf_offset[0] += size3; M[0] -= size3;
					size4 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
					FKeyMaterial[1] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[1], new byte[size4], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[1], 0, size4);
					buf_offset[0] += size4; M[0] -= size4;
				}
				else if (tmp == 18 || tmp == 19 || tmp == 22) {
					// length-prefixed curve OID followed by the public point
					if (M[0] < 1) throw new EElPGPInvalidPacketException("Invalid PGP packet");
					// One length byte precedes the curve OID bytes.
					size3 = FBuffer[buf_offset[0]] & 0xFF;
					// Rejects a zero or 255 length and any OID longer than what follows the length
					// byte; with M[0] = 10, a length of 9 fits and 10 throws.
					if (size3 == 0 || size3 == 255 || size3 > M[0] - 1) throw new EElPGPInvalidPacketException("Invalid PGP packet");
					FCurveOID = (byte[]) ArrayHelper.resizeArray(FCurveOID, new byte[size3], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0]+1, FCurveOID, 0, size3);
					buf_offset[0] += size3 + 1; M[0] -= size3 + 1;
					size3 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
					FKeyMaterial[0] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[0], new byte[size3], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[0], 0, size3);
					buf_offset[0] += size3; M[0] -= size3;
					// Only algorithm 18 carries the 4-byte KDF block; its first two bytes must be
					// 03 and 01.
					if ((FPublicKeyAlgorithm & 0xFF) == 18) {
						// KDF parameters: size 3, reserved 1, hash algorithm, symmetric algorithm
						if ((M[0] < 4) || ((FBuffer[buf_offset[0]] & 0xFF) != 0x03) 
									|| ((FBuffer[buf_offset[0]+1] & 0xFF) != 0x01)) 
									throw new EElPGPInvalidPacketException("Invalid PGP packet");
						FKDFHashAlgorithm = FBuffer[buf_offset[0] + 2];
						FKEKSymmetricAlgorithm  = FBuffer[buf_offset[0] + 3];
						buf_offset[0] += 4; M[0] -= 4;
					}
				}
				else if (tmp >= 25 && tmp <= 28) {
					// raw key material of the declared length; v4 keys use the fixed native size
					if ((FVersion & 0xFF) == 0x04) size2 = (tmp == 26) ? 56 : ((tmp == 28) ? 57 : 32);
					if (size2 > M[0]) throw new EElPGPInvalidPacketException("Invalid PGP packet");
					FKeyMaterial[0] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[0], new byte[size2], false, true);
					SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[0], 0, size2);
					buf_offset[0] += size2; M[0] -= size2;
				}
				else throw new EElPGPInvalidKeyException("Unknown Public Key algorithm");
				break;
			// Legacy layout: version, 4-byte time, 2-byte expiry, algorithm byte, then two values.
			case 0x03 : 
			case 0x02 : 
				if (M[0] < 4) throw new EElPGPInvalidPacketException("Invalid PGP packet");
				FOrigTimestamp = ((FBuffer[buf_offset[0]] & 0xFF) << 24) | ((FBuffer[buf_offset[0] + 1] & 0xFF) << 16)
					| ((FBuffer[buf_offset[0] + 2] & 0xFF) << 8) | (FBuffer[buf_offset[0] + 3] & 0xFF);
				FTimestamp = SBPGPUtils.timestampToDateTime(FOrigTimestamp); buf_offset[0] += 4; M[0] -= 4;
				if (M[0] < 2) throw new EElPGPInvalidPacketException("Invalid PGP packet");
				// Big-endian 16-bit expiry, e.g. bytes 00 5A give 90.
				FExpires = ((FBuffer[buf_offset[0]] & 0xFF) << 8) | (FBuffer[buf_offset[0] + 1] & 0xFF); buf_offset[0] += 2; M[0] -= 2;
				if (M[0] < 1) throw new EElPGPInvalidPacketException("Invalid PGP packet");
				FPublicKeyAlgorithm = FBuffer[buf_offset[0]];
				// Only algorithm 1 is accepted in this layout, and its two values fill slots 0 and
				// 1 like the other RSA ids.
				if ((FPublicKeyAlgorithm & 0xFF) != 1) throw new EElPGPInvalidKeyException("Unknown Public Key algorithm");
				buf_offset[0]++; M[0]--;
				size3 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
				FKeyMaterial[0] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[0], new byte[size3], false, true);
				SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[0], 0, size3);
				buf_offset[0] += size3; M[0] -= size3;
				size4 = SBPGPUtils.mpIntSize(FBuffer, buf_offset[0], M[0]);
				FKeyMaterial[1] = (byte[]) ArrayHelper.resizeArray(FKeyMaterial[1], new byte[size4], false, true);
				SBBufferUtils.sbMove(FBuffer, buf_offset[0], FKeyMaterial[1], 0, size4);
				buf_offset[0] += size4; M[0] -= size4;
				break;
			default:
				throw new EElPGPInvalidKeyException("Unknown PGP key version");
		}
	}

	/**
	 * Serialises the fields into FInternalBuffer in the same layout loadPublicKeyFields reads,
	 * appending the stored key-material bytes unchanged. A missing slot counts as length 0
	 * throughout, so it adds nothing to the output.
	 */
	public final void savePublicKeyFields()
	{
		byte[] S = {};
		int mpisize = 0;
		int timeStamp = 0;
		switch (FVersion) {
			case 0x02 : 
			case 0x03 : 
				// An 8-byte header: version, 4-byte time, 2-byte expiry, algorithm; slots 0 and 1
				// follow it.
				S = (byte[]) ArrayHelper.resizeArray(FInternalBuffer, new byte[8], false, true);
				S[0] = (byte)(FVersion & 0xFF);
				// fall back to FTimestamp when no original timestamp is stored
				if (FOrigTimestamp == 0) timeStamp = SBPGPUtils.dateTimeToTimestamp(FTimestamp);
				else timeStamp = FOrigTimestamp;
				S[1] = (byte)((timeStamp >> 24) & 0xFF);
				S[2] = (byte)((timeStamp >> 16) & 0xFF);
				S[3] = (byte)((timeStamp >> 8) & 0xFF);
				S[4] = (byte)(timeStamp & 0xFF);
				S[5] = (byte)((FExpires >> 8) & 0xFF);
				S[6] = (byte)(FExpires & 0xFF);
				S[7] = FPublicKeyAlgorithm;
				// The buffer is grown for slot 0 and then for slot 1, so slot 1 starts right after
				// slot 0 at offset 8 plus its length.
				S = (byte[]) ArrayHelper.resizeArray(S, new byte[8 + ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0)], false, true);
				SBBufferUtils.sbMove(FKeyMaterial[0], 0, S, 8, ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0));
				S = (byte[]) ArrayHelper.resizeArray(S, new byte[8 + ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0) + ((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0)], false, true);
				SBBufferUtils.sbMove(FKeyMaterial[1], 0, S, 8 + ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0), ((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0));
				FInternalBuffer = S;
				break;
			case 0x04 : 
			case 0x05 : 
			case 0x06 : 
				// Version 4 has a 6-byte header; versions 5 and 6 reserve bytes 6 to 9 for the
				// key-material length, filled in after the switch.
				if (FVersion == 0x04) S = (byte[]) ArrayHelper.resizeArray(FInternalBuffer, new byte[6], false, true);
				else S = (byte[]) ArrayHelper.resizeArray(FInternalBuffer, new byte[10], false, true);
				S[0] = (byte)(FVersion & 0xFF);
				// fall back to FTimestamp when no original timestamp is stored
				if (FOrigTimestamp == 0) timeStamp = SBPGPUtils.dateTimeToTimestamp(FTimestamp);
				else timeStamp = FOrigTimestamp;
				S[1] = (byte)((timeStamp >> 24) & 0xFF);
				S[2] = (byte)((timeStamp >> 16) & 0xFF);
				S[3] = (byte)((timeStamp >> 8) & 0xFF);
				S[4] = (byte)(timeStamp & 0xFF);
				S[5] = FPublicKeyAlgorithm;
				// Each case grows S by one field at a time and copies that field into the new
				// tail, so the fields end up in slot order.
				switch (FPublicKeyAlgorithm & 0xFF) {
					case 0x01 : 
					case 0x02 : 
					case 0x03 : 
						// mpisize totals the bytes written after the header, the value later
						// stored in the version 5/6 length field.
						mpisize = ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0) + ((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0);
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[0], 0, S, S.length-((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0), ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0));
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[1], 0, S, S.length-((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0), ((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0));
						break;
					case 0x10 : 
					case 0x14 : 
						mpisize = ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0) + ((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0)
							+ ((FKeyMaterial[2] != null) ? FKeyMaterial[2].length : 0);
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[0], 0, S, S.length-((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0), ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0));
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[1], 0, S, S.length-((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0), ((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0));
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[2] != null) ? FKeyMaterial[2].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[2], 0, S, S.length-((FKeyMaterial[2] != null) ? FKeyMaterial[2].length : 0), ((FKeyMaterial[2] != null) ? FKeyMaterial[2].length : 0));
						break;
					case 0x11 : 
						mpisize = ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0) + ((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0)
							+ ((FKeyMaterial[2] != null) ? FKeyMaterial[2].length : 0) + ((FKeyMaterial[3] != null) ? FKeyMaterial[3].length : 0);
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[0], 0, S, S.length-((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0), ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0));
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[1], 0, S, S.length-((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0), ((FKeyMaterial[1] != null) ? FKeyMaterial[1].length : 0));
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[2] != null) ? FKeyMaterial[2].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[2], 0, S, S.length-((FKeyMaterial[2] != null) ? FKeyMaterial[2].length : 0), ((FKeyMaterial[2] != null) ? FKeyMaterial[2].length : 0));
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[3] != null) ? FKeyMaterial[3].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[3], 0, S, S.length-((FKeyMaterial[3] != null) ? FKeyMaterial[3].length : 0), ((FKeyMaterial[3] != null) ? FKeyMaterial[3].length : 0));
						break;
					case 0x12 : 
					case 0x13 : 
						mpisize = 1 + ((FCurveOID != null) ? FCurveOID.length : 0) + ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0);
						// The OID is written with its length byte first; for a version 4 key with
						// an 8-byte OID the length goes to S[6] and the OID to S[7] through S[14].
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+1 + ((FCurveOID != null) ? FCurveOID.length : 0)], false, true);
						byte octetLength = (byte)(((FCurveOID != null) ? FCurveOID.length : 0) & 0xFF);
						S[S.length-((FCurveOID != null) ? FCurveOID.length : 0)-1] = octetLength;
						SBBufferUtils.sbMove(FCurveOID, 0, S, S.length-((FCurveOID != null) ? FCurveOID.length : 0), ((FCurveOID != null) ? FCurveOID.length : 0));
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[0], 0, S, S.length-((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0), ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0));
						// Writes the KDF block as 03 01, then the hash and symmetric algorithm
						// bytes, and counts its 4 bytes in mpisize.
						if ((FPublicKeyAlgorithm & 0xFF) == 0x12)
						{
							// KDF parameters: size 3, reserved 1, hash algorithm, symmetric algorithm
							mpisize += 4;
							S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+4], false, true);
							S[S.length - 4] = 0x03;
							S[S.length - 3] = 0x01;
							byte tmpByte;
							tmpByte = (byte)(FKDFHashAlgorithm & 0xFF);
							S[S.length - 2] = tmpByte;
							tmpByte = (byte)(FKEKSymmetricAlgorithm & 0xFF);
							S[S.length - 1] = tmpByte;
						}
						break;
					// These algorithms store a single raw value with no OID or KDF block.
					case 0x19 : 
					case 0x1A : 
					case 0x1B : 
					case 0x1C : 
						mpisize = ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0);
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[0], 0, S, S.length-((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0), ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0));
						break;
					case 0x16 : 
						// Algorithm 22 always writes the library's fixed curve constant, not
						// FCurveOID, followed by the point in slot 0.
						byte[] SB_OID_EC_CURVE25519_Data = SBConstants.SB_OID_EC_CURVE25519.Data;
						mpisize = 1 + ((SB_OID_EC_CURVE25519_Data != null) ? SB_OID_EC_CURVE25519_Data.length : 0) + ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0);
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+1 + ((SB_OID_EC_CURVE25519_Data != null) ? SB_OID_EC_CURVE25519_Data.length : 0)], false, true);
						byte curveOctetLength = (byte)(((SB_OID_EC_CURVE25519_Data != null) ? SB_OID_EC_CURVE25519_Data.length : 0) & 0xFF);
						S[S.length-((SB_OID_EC_CURVE25519_Data != null) ? SB_OID_EC_CURVE25519_Data.length : 0)-1] = curveOctetLength;
						SBBufferUtils.sbMove(SBConstants.SB_OID_EC_CURVE25519, 0, S, S.length-((SB_OID_EC_CURVE25519_Data != null) ? SB_OID_EC_CURVE25519_Data.length : 0), ((SB_OID_EC_CURVE25519_Data != null) ? SB_OID_EC_CURVE25519_Data.length : 0));
						S = (byte[]) ArrayHelper.resizeArray(S, new byte[S.length+((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0)], false, true);
						SBBufferUtils.sbMove(FKeyMaterial[0], 0, S, S.length-((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0), ((FKeyMaterial[0] != null) ? FKeyMaterial[0].length : 0));
						break;
				}
				// Big-endian length of the key material, e.g. RSA slots of 259 and 5 bytes give
				// 264, written as 00 00 01 08.
				if (FVersion == 0x05 || FVersion == 0x06) {
					S[6] = (byte)((mpisize >> 24) & 0xFF);
					S[7] = (byte)((mpisize >> 16) & 0xFF);
					S[8] = (byte)((mpisize >> 8) & 0xFF);
					S[9] = (byte)(mpisize & 0xFF);
				}
				FInternalBuffer = S;
				break;
		}
	}

	/**
	 * Stores the caller's array itself, unlike the key-material setters, which clone.
	 */
	public void setCurveOID(byte[] value)
	{
		FCurveOID = value;
	}

	/**
	 * The key-material setters store a clone, so changing the caller's array later does not affect
	 * the key.
	 */
	public final void setDSAPublicGroupGenerator(byte[] value)
	{
		FKeyMaterial[2] = SBBufferUtils.cloneArray(value);
	}

	public final void setDSAPublicGroupOrder(byte[] value)
	{
		FKeyMaterial[1] = SBBufferUtils.cloneArray(value);
	}

	public final void setDSAPublicKeyValue(byte[] value)
	{
		FKeyMaterial[3] = SBBufferUtils.cloneArray(value);
	}

	public final void setDSAPublicPrime(byte[] value)
	{
		FKeyMaterial[0] = SBBufferUtils.cloneArray(value);
	}

	public final void setECPublicKey(byte[] value2)
	{
		FKeyMaterial[0] = SBBufferUtils.cloneArray(value2);
	}

	public final void setEDDSAPublicKey(byte[] value2)
	{
		FKeyMaterial[0] = SBBufferUtils.cloneArray(value2);
	}

	public final void setElGamalGroupGenerator(byte[] value)
	{
		FKeyMaterial[1] = SBBufferUtils.cloneArray(value);
	}

	public final void setElGamalPrime(byte[] value)
	{
		FKeyMaterial[0] = SBBufferUtils.cloneArray(value);
	}

	public final void setElGamalPublicKeyValue(byte[] value)
	{
		FKeyMaterial[2] = SBBufferUtils.cloneArray(value);
	}

	/**
	 * Saved only by the version 2/3 layout, as its low 16 bits.
	 */
	public void setExpires(int value)
	{
		FExpires = value;
	}

	public void setKDFHashAlgorithm(byte value)
	{
		FKDFHashAlgorithm = (byte)(value & 0xFF);
	}

	public void setKEKSymmetricAlgorithm(byte value)
	{
		FKEKSymmetricAlgorithm = (byte)(value & 0xFF);
	}


	/**
	 * Same bounds as getKeyMaterial: the index must be 0 to 5.
	 */
	public final void setKeyMaterial(int intf, byte[] value)
	{
		FKeyMaterial[intf] = SBBufferUtils.cloneArray(value);
	}

	public void setPublicKeyAlgorithm(byte value)
	{
		FPublicKeyAlgorithm = (byte)(value & 0xFF);
	}

	public final void setRSAPublicExponent(byte[] value)
	{
		FKeyMaterial[1] = SBBufferUtils.cloneArray(value);
	}

	public final void setRSAPublicModulus(byte[] value)
	{
		FKeyMaterial[0] = SBBufferUtils.cloneArray(value);
	}

	public void setTimestamp(java.util.Date value)
	{
		FTimestamp = value;
	}

	/**
	 * The version picks the save layout; a value outside 2 to 6 makes savePublicKeyFields leave
	 * FInternalBuffer unchanged.
	 */
	public void setVersion(int value)
	{
		FVersion = value;
	}

	/**
	 * Releases every key-material slot through SBUtils.releaseArray before the base cleanup.
	 */
	@Override public void Destroy()
	{
		for(int i = 0; i <= 5; i++)
		{
			// The slot is wrapped in a one-element array so releaseArray can hand back a
			// replacement, which is then stored in the slot.
			byte[][] ar = new byte[1][];
			ArrayHelper.initializeArray(ar, 0);
			ar[0] = FKeyMaterial[i];
			SBUtils.releaseArray(ar);
			FKeyMaterial[i] = ar[0];
		}
		super.Destroy();
	}

	/**
	 * Default entity is a primary public key (type 6) with an empty curve OID.
	 */
	public TElPGPPublicKeyEntity()
	{
		super();
		ArrayHelper.initializeArray(FKeyMaterial, 0);
		FPacketType = 6;
		// Default KDF hash and symmetric values, written into the KDF block if the algorithm is
		// later set to 18.
		FKDFHashAlgorithm = 8;
		FKEKSymmetricAlgorithm = 7;
		FCurveOID = SBUtils.emptyArray();
	}

	/**
	 * Picks the packet type up front: 14 for a subkey, 6 otherwise; other defaults match the
	 * no-argument constructor.
	 */
	public TElPGPPublicKeyEntity(boolean subkey)
	{
		super();
		ArrayHelper.initializeArray(FKeyMaterial, 0);
		if (!subkey) FPacketType = 6;
		else FPacketType = 14;
		FKDFHashAlgorithm = 8;
		FKEKSymmetricAlgorithm = 7;
		FCurveOID = SBUtils.emptyArray();
	}

	/**
	 * Deep-copies all public-key state from another entity, cloning key material, curve OID and
	 * buffer so the two do not share those arrays.
	 */
	@Override public void assign(DestructibleObject src)
	{
		super.assign(src);
		// The base fields are copied before this check, so a wrong source type throws after partly
		// changing this object.
		if (!(src instanceof TElPGPPublicKeyEntity)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
		for(int i = 0; i <= 5; i++)
			FKeyMaterial[i] = SBBufferUtils.cloneArray(((TElPGPPublicKeyEntity) src).FKeyMaterial[i]);
		FVersion = ((TElPGPPublicKeyEntity) src).FVersion;
		FExpires = ((TElPGPPublicKeyEntity) src).FExpires;
		FPublicKeyAlgorithm = (byte)(((TElPGPPublicKeyEntity) src).FPublicKeyAlgorithm & 0xFF);
		// The Date reference is copied, not cloned, so both entities point to the same Date
		// object.
		FTimestamp = ((TElPGPPublicKeyEntity) src).FTimestamp;
		FOrigTimestamp = ((TElPGPPublicKeyEntity) src).FOrigTimestamp;
		FCurveOID = SBBufferUtils.cloneArray(((TElPGPPublicKeyEntity) src).FCurveOID);
		FKDFHashAlgorithm = (byte)(((TElPGPPublicKeyEntity) src).getKDFHashAlgorithm() & 0xFF);
		FKEKSymmetricAlgorithm = (byte)(((TElPGPPublicKeyEntity) src).getKEKSymmetricAlgorithm() & 0xFF);
		// Copying FBuffer keeps the raw packet body with the copied fields.
		FBuffer = SBBufferUtils.cloneArray(((TElPGPPublicKeyEntity) src).FBuffer);
	}

	/**
	 * Copies this entity into dest by calling dest.assign, so the copy rules are the same as
	 * assign's.
	 */
	@Override public void assignTo(DestructibleObject dest)
	{
		if (!(dest instanceof TElPGPPublicKeyEntity)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
		((TElPGPPublicKeyEntity) dest).assign(this);
	}


	/**
	 * Invoker for the no-argument class-level constructor, returning its result cast to this type.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateInvoker(Object obj, String methodName, Class[] sig)
		{
			super(obj, methodName, sig);
		}

		public CreateInvoker()
		{
		}

		public final TElPGPPublicKeyEntity invoke()
		{
			return (TElPGPPublicKeyEntity) invokeObjectFunc(new Object[0]);
		}
	}
	/**
	 * Invoker for the class-level constructor that takes the subkey flag.
	 */
	public static final class CreateWithFlagInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithFlagInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateWithFlagInvoker(Object obj, String methodName, Class[] sig)
		{
			super(obj, methodName, sig);
		}

		public CreateWithFlagInvoker()
		{
		}

		public final TElPGPPublicKeyEntity invoke(boolean subkey)
		{
			return (TElPGPPublicKeyEntity) invokeObjectFunc(new Object[] {subkey});
		}
	}
	/**
	 * Creates an instance through the method named create__fpcvirtualclassmethod__ looked up on
	 * cls, so the class passed in selects which factory runs.
	 */
	public static TElPGPPublicKeyEntity create(Class cls)
	{
		CreateInvoker invoker = new CreateInvoker();
		// The temporary invoker bound to cls is deep-copied into the invoker that is then called.
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	/**
	 * Same dispatch as create(Class), with the subkey flag passed on to the two-argument factory.
	 */
	public static TElPGPPublicKeyEntity create(Class cls, boolean subkey)
	{
		CreateWithFlagInvoker invoker = new CreateWithFlagInvoker();
		new CreateWithFlagInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(subkey);
	}

	/**
	 * Factory used when this class itself is the target; selfClass is ignored here.
	 */
	public static TElPGPPublicKeyEntity create__fpcvirtualclassmethod__(Class selfClass)
	{
		return new TElPGPPublicKeyEntity();
	}

	public static TElPGPPublicKeyEntity create__fpcvirtualclassmethod__(Class selfClass, boolean subkey)
	{
		return new TElPGPPublicKeyEntity(subkey);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Runs the typed-constant helper once when the class loads; its body is empty here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

}
