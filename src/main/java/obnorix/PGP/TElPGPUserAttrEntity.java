/*
 * Keeps the packet body in two forms. bodyLoaded parses FBuffer into subpacket objects, and
 * beforeSave, after the base class's step, serializes FSubpackets back into FInternalBuffer, so
 * changes made to the list between the two reach the saved packet. The entity owns its subpackets:
 * clearSubpackets frees them before each reparse, copy and Destroy, and assign builds fresh copies
 * rather than sharing them.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * User attribute packet (type 17): a series of subpackets, each with a 1, 2 or 5 octet length that
 * counts its type octet. Image subpackets (type 1) are kept; other subpacket types are skipped on
 * load, since TElPGPUserAttr reads every kept subpacket as an image.
 */
public class TElPGPUserAttrEntity extends TElPGPEntity {

	protected ArrayList FSubpackets = new ArrayList();

	public TElPGPUserAttrEntity() {
		super();
		FPacketType = (byte) 17;
	}

	public final ArrayList getSubpackets() {
		return FSubpackets;
	}

	@Override public boolean isValidType(byte t) {
		return Byte.toUnsignedInt(t) == 17;
	}

	@Override public void bodyLoaded() {
		clearSubpackets();
		int size = FBuffer != null ? FBuffer.length : 0;
		int offs = 0;
		while (offs < size) {
			int first = FBuffer[offs] & 0xFF;
			int len;
			byte lengthType;
			// An octet below 192 is the length itself, 192 to 254 start a two-octet length, and
			// 255 starts a four-octet big-endian length; for example, octets 200 and 10 give
			// ((200-192)<<8)+10+192 = 2250.
			if (first < 192) {
				len = first;
				lengthType = 1;
				offs += 1;
			} else if (first < 255) {
				if (offs + 1 >= size) throw new EElPGPInvalidPacketException("Invalid PGP packet");
				len = ((first - 192) << 8) + (FBuffer[offs + 1] & 0xFF) + 192;
				lengthType = 2;
				offs += 2;
			} else {
				if (offs + 4 >= size) throw new EElPGPInvalidPacketException("Invalid PGP packet");
				len = ((FBuffer[offs + 1] & 0xFF) << 24) | ((FBuffer[offs + 2] & 0xFF) << 16)
						| ((FBuffer[offs + 3] & 0xFF) << 8) | (FBuffer[offs + 4] & 0xFF);
				lengthType = 5;
				offs += 5;
			}
			// len includes the type octet, so a zero length is rejected, and a subpacket may not
			// run past the end of the buffer.
			if (len < 1 || len > size - offs) throw new EElPGPInvalidPacketException("Invalid PGP packet");
			byte type = FBuffer[offs];
			if (type == 1) {
				byte[] body = new byte[len - 1];
				SBUtils.sbMove(FBuffer, offs + 1, body, 0, len - 1);
				TElPGPUserAttrImageSubpacket sp = new TElPGPUserAttrImageSubpacket();
				// The length form that was read is kept so that beforeSave writes the same form
				// back.
				sp.FLengthType = lengthType;
				sp.loadFromBuffer(body, len - 1);
				FSubpackets.add_2(sp);
			}
			offs += len;
		}
	}

	@Override public void beforeSave() {
		super.beforeSave();
		byte[] out = new byte[0];
		for (int i = 0; i < FSubpackets.getCount(); i++) {
			TElPGPUserAttrSubpacket sp = (TElPGPUserAttrSubpacket) FSubpackets.getItem(i);
			byte[][] buf = new byte[][] { null };
			int[] size = new int[] { 0 };
			// The first call passes no array and only yields the size in size[0]; the second call
			// fills an array of exactly that size.
			sp.saveToBuffer(buf, size);
			buf[0] = new byte[size[0]];
			sp.saveToBuffer(buf, size);
			int len = size[0] + 1;
			byte[] header;
			// The shortest form is used unless the subpacket was loaded with a longer one; for
			// example, len 300 with FLengthType 2 gives 0xC0 and 0x6C, since 300-192 is 108.
			if (len < 192 && sp.FLengthType <= 1) {
				header = new byte[] { (byte) len };
			} else if (len < 8384 && sp.FLengthType <= 2) {
				header = new byte[] { (byte) ((((len - 192) >>> 8) & 0xFF) | 0xC0), (byte) ((len - 192) & 0xFF) };
			} else {
				header = new byte[] { (byte) 0xFF, (byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len };
			}
			// out is reallocated for each subpacket and the bytes written so far are copied over;
			// the header comes first, then the type octet, then the body.
			byte[] grown = new byte[out.length + header.length + len];
			SBUtils.sbMove(out, 0, grown, 0, out.length);
			SBUtils.sbMove(header, 0, grown, out.length, header.length);
			grown[out.length + header.length] = sp.getSubpacketType();
			SBUtils.sbMove(buf[0], 0, grown, out.length + header.length + 1, size[0]);
			out = grown;
		}
		FInternalBuffer = out;
	}

	@Override
	public void assign(DestructibleObject src) {
		super.assign(src);
		if (!(src instanceof TElPGPUserAttrEntity))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		clearSubpackets();
		ArrayList from = ((TElPGPUserAttrEntity) src).FSubpackets;
		for (int i = 0; i < from.getCount(); i++) {
			TElPGPUserAttrSubpacket sp = (TElPGPUserAttrSubpacket) from.getItem(i);
			// Each copy is a new object of the image or plain subpacket class, so the two entities
			// do not share subpackets.
			TElPGPUserAttrSubpacket copy = sp instanceof TElPGPUserAttrImageSubpacket
					? new TElPGPUserAttrImageSubpacket() : new TElPGPUserAttrSubpacket();
			copy.assign(sp);
			FSubpackets.add_2(copy);
		}
	}

	@Override
	public void assignTo(DestructibleObject dest) {
		if (!(dest instanceof TElPGPUserAttrEntity))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		((TElPGPUserAttrEntity) dest).assign(this);
	}

	private void clearSubpackets() {
		for (int i = 0; i < FSubpackets.getCount(); i++)
			((TElPGPUserAttrSubpacket) FSubpackets.getItem(i)).Free();
		FSubpackets.clear();
	}

	@Override public void Destroy() {
		clearSubpackets();
		super.Destroy();
	}

}
