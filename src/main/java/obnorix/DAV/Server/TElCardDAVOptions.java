/*
 * Holds CardDAV server settings: an on/off switch, a list of address book URLs, size and match
 * limits, an extended MKCOL flag and three event handlers. Scalar settings are plain fields with
 * no validation. Event setters copy the caller's event into owned instances, and getters return
 * freshly filled objects. The URL list is owned by this object, handed out directly and freed in
 * Destroy.
 */
package obnorix.DAV.Server;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElCardDAVOptions extends TSBBaseObject {

	protected TSBWebDAVCheckIfAddressBookEvent FOnCheckIfAddressBook = new TSBWebDAVCheckIfAddressBookEvent();
	protected TSBWebDAVSetAsAddressBookEvent FOnSetAsAddressBook = new TSBWebDAVSetAsAddressBookEvent();
	protected TSBCheckUIDUniquenessEvent FOnCheckUIDUniqueness = new TSBCheckUIDUniquenessEvent();
	protected boolean FUseCardDAV = false;
	/**
	 * Created per instance, and getAddressBookURLs returns this same list, so callers edit it in
	 * place since there is no setter.
	 */
	protected TElStringList FAddressBookURLs = new TElStringList();
	protected int FMaxResourceSize = 0;
	/**
	 * Defaults are resource size 0 and a match limit of 1000, with extended MKCOL allowed and
	 * CardDAV off.
	 */
	protected int FNumberOfMatchesLimit = 1000;
	protected boolean FAllowExtendedMkCol = true;

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// freeAndNil gets the list through a one-element array, and its written-back value is
		// stored in the field before the base Destroy runs.
		Object[] o1 = { FAddressBookURLs };
		SBUtils.freeAndNil(o1);
		FAddressBookURLs = (TElStringList) o1[0];
		super.Destroy();
	}

	public TElStringList getAddressBookURLs() {
		return FAddressBookURLs;
	}

	public boolean getAllowExtendedMkCol() {
		return FAllowExtendedMkCol;
	}

	public int getMaxResourceSize() {
		return FMaxResourceSize;
	}

	public int getNumberOfMatchesLimit() {
		return FNumberOfMatchesLimit;
	}

	public TSBWebDAVCheckIfAddressBookEvent getOnCheckIfAddressBook() {
		// The caller gets a new instance filled from the stored handler through fpcDeepCopy, so
		// editing it leaves the stored handler unchanged.
		TSBWebDAVCheckIfAddressBookEvent result = new TSBWebDAVCheckIfAddressBookEvent();
		FOnCheckIfAddressBook.fpcDeepCopy(result);
		return result;
	}

	public TSBCheckUIDUniquenessEvent getOnCheckUIDUniqueness() {
		TSBCheckUIDUniquenessEvent result = new TSBCheckUIDUniquenessEvent();
		FOnCheckUIDUniqueness.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVSetAsAddressBookEvent getOnSetAsAddressBook() {
		TSBWebDAVSetAsAddressBookEvent result = new TSBWebDAVSetAsAddressBookEvent();
		FOnSetAsAddressBook.fpcDeepCopy(result);
		return result;
	}

	public boolean getUseCardDAV() {
		return FUseCardDAV;
	}

	public void setAllowExtendedMkCol(boolean value) {
		FAllowExtendedMkCol = value;
	}

	public void setMaxResourceSize(int value) {
		FMaxResourceSize = value;
	}

	public void setNumberOfMatchesLimit(int value) {
		FNumberOfMatchesLimit = value;
	}

	public void setOnCheckIfAddressBook(TSBWebDAVCheckIfAddressBookEvent value) {
		// The copy runs from value into the stored field, so value must be non-null and the stored
		// object itself is kept.
		value.fpcDeepCopy(FOnCheckIfAddressBook);
	}

	public void setOnCheckUIDUniqueness(TSBCheckUIDUniquenessEvent value) {
		value.fpcDeepCopy(FOnCheckUIDUniqueness);
	}

	public void setOnSetAsAddressBook(TSBWebDAVSetAsAddressBookEvent value) {
		value.fpcDeepCopy(FOnSetAsAddressBook);
	}

	public void setUseCardDAV(boolean value) {
		FUseCardDAV = value;
	}

	public TElCardDAVOptions() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
