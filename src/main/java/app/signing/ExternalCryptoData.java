/*
 * Public-field record whose constructor sets every field to a default through resetFields. It
 * takes part in CloneableState cloning through newInstance and copyFrom.
 */
package app.signing;

public final class ExternalCryptoData extends CloneableState {
	public String title;
	public String subject;
	public int code;
	public int limit;
	public int mode;
	public String alias;
	public String label;
	public int level;
	public String tag;
	public boolean enabled;
	@Override
	public final CloneableState newInstance() {
		return new ExternalCryptoData();
	}

	@Override
	public final void copyFrom(CloneableState obj) {
		// Only title, subject, code and mode are copied. Limit, alias, label, level, tag and
		// enabled keep this object's own values.
		if (!(obj instanceof ExternalCryptoData)) {
			ValueUtils.throwInvalidObjectType();
		}
		title = (obj instanceof ExternalCryptoData ? (ExternalCryptoData)obj : null).title;
		subject = (obj instanceof ExternalCryptoData ? (ExternalCryptoData)obj : null).subject;
		code = (obj instanceof ExternalCryptoData ? (ExternalCryptoData)obj : null).code;
		mode = (obj instanceof ExternalCryptoData ? (ExternalCryptoData)obj : null).mode;
	}

	public ExternalCryptoData() {
		resetFields();
	}

	/**
	 * Strings start empty rather than null, code starts at 28932, limit at 32767, and the other
	 * numbers at 0.
	 */
	public final void resetFields() {
		title = "";
		subject = "";
		code = 28932;
		limit = 32767;
		mode = 0;
		label = "";
		alias = "";
		enabled = false;
		level = 0;
		tag = "";
	}

	public final String getLabel() {
		return label;
	}
}
