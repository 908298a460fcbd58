package app.signing;

public final class ExternalCryptoSettings extends CloneableState {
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
		return new ExternalCryptoSettings();
	}

	@Override
	public final void copyFrom(CloneableState obj) {
		// Only title, subject, code and mode are copied. limit, alias, label, level, tag and
		// enabled keep this instance's values.
		if (!(obj instanceof ExternalCryptoSettings)) {
			ValueUtils.throwInvalidObjectType();
		}
		title = (obj instanceof ExternalCryptoSettings ? (ExternalCryptoSettings)obj : null).title;
		subject = (obj instanceof ExternalCryptoSettings ? (ExternalCryptoSettings)obj : null).subject;
		code = (obj instanceof ExternalCryptoSettings ? (ExternalCryptoSettings)obj : null).code;
		mode = (obj instanceof ExternalCryptoSettings ? (ExternalCryptoSettings)obj : null).mode;
	}

	public ExternalCryptoSettings() {
		resetFields();
	}

	/**
	 * code defaults to 28932 and limit to 32767. Every other field starts empty, zero or false.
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
