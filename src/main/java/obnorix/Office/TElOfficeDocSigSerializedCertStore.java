/*
 * Holds an owned list of certificate groups and serializes it as a store. The store is a 32-bit
 * version of 0, a fixed 32-bit file type value, each group in order, and then three zero 32-bit
 * values as an end marker. Loading clears existing groups, then reads groups until a zero 32-bit
 * value appears where a group would start. clear and deleteCertificate free the groups, and
 * Destroy calls clear before freeing the list.
 */
package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeDocSigSerializedCertStore extends TElOfficeBinaryObject {

	ArrayList FCertificateList = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Null is refused with -1, so every stored item can be freed by clear.
	 */
	public final int addCertificate(TElOfficeCertStoreCertificateGroup certGroup) {
		if (certGroup == null) {
			return -1;
		} else {
			return FCertificateList.add_2(certGroup);
		}
	}

	/**
	 * Wraps the bytes in a new group with encoding type 1 and returns its index. Null or empty
	 * data returns -1 without creating a group.
	 */
	public final int addCertificate(byte[] certData) {
		TElOfficeCertStoreCertificateGroup FCertGroup;

		if (certData == null || certData.length <= 0) {
			return -1;
		} else {
			FCertGroup = new TElOfficeCertStoreCertificateGroup();
			FCertGroup.setEncodingType(1);
			FCertGroup.setCertificateData(certData);
			return FCertificateList.add_2(FCertGroup);
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public void Destroy() {
		clear();
		Object[] states4 = { FCertificateList };
		SBUtils.freeAndNil(states4);
		FCertificateList = (ArrayList) states4[0];
		super.Destroy();
	}

	/**
	 * Frees each group and nulls its slot, then empties the list. Nothing runs on an empty list.
	 */
	public final void clear() {
		int i = 0;
		int lastIndex = 0;

		lastIndex = FCertificateList.getCount() - 1;
		if (lastIndex >= 0) {
			i = 0;
			do {
				((TElOfficeCertStoreCertificateGroup) FCertificateList.getItem(i)).Free();
				FCertificateList.setItem(i, null);
				if (i == lastIndex)
					break;
				++i;
			} while (true);
		}
		FCertificateList.clear();
	}

	/**
	 * Frees the group before removing it. Out-of-range indexes raise first.
	 */
	public final void deleteCertificate(int index) {
		if (index < 0 || FCertificateList.getCount() <= index)
			throw new EElOfficeError(733187, "Index out of bounds (%d)", index);
		((TElOfficeCertStoreCertificateGroup) FCertificateList.getItem(index)).Free();
		FCertificateList.removeAt(index);
	}

	public final TElOfficeCertStoreCertificateGroup getCertificate(int index) {
		if (index < 0 || FCertificateList.getCount() <= index)
			throw new EElOfficeError(733187, "Index out of bounds (%d)", index);

		return (TElOfficeCertStoreCertificateGroup) FCertificateList.getItem(index);
	}

	public final int getCertificateCount() {
		return FCertificateList.getCount();
	}

	public final int getCount() {
		return getCertificateCount();
	}

	/**
	 * Null is ignored, and the index goes to the list unchecked.
	 */
	public final void insertCertificate(int index, TElOfficeCertStoreCertificateGroup certGroup) {
		if (certGroup != null)
			FCertificateList.insert(index, certGroup);
	}

	public void loadFromStream(TElStream stream)  {
		long RecordStartPos = 0L;

		// Runs before the null check, so calling with a null stream still empties the store before
		// raising.
		clear();
		if (stream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");

		if (readUInt32(stream) != 0)
			throw new EElOfficeReadError(733971, "Invalid DocSigSerializedCertStore version");
		if (readUInt32(stream) != 1414677827)
			throw new EElOfficeReadError(733972, "Invalid DocSigSerializedCertStore file type");

		do {
			// Peeks at one 32-bit value. A nonzero value rewinds so the group reads it again as
			// its own first field. Zero ends the list.
			RecordStartPos = stream.getPosition();

			if (readUInt32(stream) != 0) {
				stream.setPosition(RecordStartPos);

				TElOfficeCertStoreCertificateGroup FCertGroup = new TElOfficeCertStoreCertificateGroup();
				try {
					FCertGroup.loadFromStream(stream);
					FCertificateList.add_2(FCertGroup);
				} catch (Throwable e) {
					Object[] states17 = { FCertGroup };
					SBUtils.freeAndNil(states17);
					FCertGroup = (TElOfficeCertStoreCertificateGroup) states17[0];
					throw e;
				}
			} else {
				break; // EndElementMarker == 0
			}
		} while (true);
		// The loop already consumed the first zero of the end marker. These two reads check the
		// rest, and the second is skipped if the first is nonzero.
		if (readUInt32(stream) != 0 || readUInt32(stream) != 0)
			throw new EElOfficeReadError(733974, "Invalid EndElementMarkerEntry");
	}

	public void saveToStream(TElStream stream)  {
		int i = 0;
		int lastIndex = 0;

		if (stream == null)
			throw new EElOfficeWriteError(733956, "No Stream Available");

		// The version 0 and file type value are the ones loadFromStream requires.
		getBytes32(stream, 0);
		getBytes32(stream, 1414677827);

		lastIndex = getCount() - 1;
		if (lastIndex >= 0) {
			i = 0;
			do {
				getCertificate(i).saveToStream(stream);
				if (i == lastIndex)
					break;
				++i;
			} while (true);
		}

		// Three zeros: the first is where the load loop stops, and the next two are the ones it
		// checks afterwards.
		getBytes32(stream, 0); // EndMarker
		getBytes32(stream, 0);
		getBytes32(stream, 0);
	}
}
