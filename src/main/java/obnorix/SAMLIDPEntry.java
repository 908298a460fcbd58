/*
 * Presents a SAMLIDPEntryData as three string properties read and written straight through its
 * public fields. Setters turn an OperationException into an ObnoRixException. clone produces an
 * entry with its own copied data, while the data-taking constructor shares the caller's object.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.SAMLIDPEntryData;
import app.signing.OperationException;

/**
 * Wrapper over a SAMLIDPEntryData: Loc is kept in kind, Name in detail and ProviderID in label.
 */
public class SAMLIDPEntry implements Cloneable {
	/**
	 * Builds the copy with newInstance and copyFrom, so setters on the clone do not reach this
	 * entry's data.
	 */
	@Override
	public Object clone() {
		SAMLIDPEntryData data = getEntryData();
		CloneableState copy = data.newInstance();
		copy.copyFrom(data);
		return new SAMLIDPEntry((SAMLIDPEntryData) copy);

	}

	public String getLoc() {

		return entryData.kind;
	}

	public String getName() {

		return entryData.detail;
	}

	public String getProviderID() {

		return entryData.label;
	}

	/**
	 * Stores the value unchecked, null included.
	 */
	public void setLoc(String newValue) throws ObnoRixException {
		try {

			entryData.kind = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setName(String newValue) throws ObnoRixException {
		try {

			entryData.detail = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setProviderID(String newValue) throws ObnoRixException {
		try {

			entryData.label = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public SAMLIDPEntryData getEntryData() {
		return entryData;
	}

	/**
	 * Keeps the given object, so changes show on both sides.
	 */
	public SAMLIDPEntry(SAMLIDPEntryData data) {
		entryData = data;

	}

	public SAMLIDPEntry() {
		entryData = new SAMLIDPEntryData();

	}

	private SAMLIDPEntryData entryData;
}
