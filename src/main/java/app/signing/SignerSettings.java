/*
 * Signer configuration record with defaults from resetFields. It is cloned through newInstance and
 * copyFrom. Scalar fields are assigned directly, while the two identifier lists are final objects
 * that are updated in place.
 */
package app.signing;

public final class SignerSettings extends CloneableState
{
	public String version;
	public boolean critical;
	public String description;
    public String reference;
    public String policy;
    /**
     * Both lists are final, so resetFields and copyFrom change their contents instead of replacing
     * them, and references held elsewhere keep seeing the current data.
     */
    public final SamlIdentifierData primaryList = new SamlIdentifierData();
    public final SamlIdentifierData secondaryList = new SamlIdentifierData();
    public String location;
    public int level;
    public boolean flag;
    public String url;
    public String ownerName;
    public int count;
	@Override
	public final CloneableState newInstance() {
		return new SignerSettings();
	}

	@Override
	public final void copyFrom(CloneableState obj) {
		// Any other CloneableState type is rejected before fields are read.
		if (!(obj instanceof SignerSettings)) {
			ValueUtils.throwInvalidObjectType();
		}
		version = (obj instanceof SignerSettings ? (SignerSettings)obj : null).version;
		description = (obj instanceof SignerSettings ? (SignerSettings)obj : null).description;
		critical = (obj instanceof SignerSettings ? (SignerSettings)obj : null).critical;
		policy = (obj instanceof SignerSettings ? (SignerSettings)obj : null).policy;
		reference = (obj instanceof SignerSettings ? (SignerSettings)obj : null).reference;
		level = (obj instanceof SignerSettings ? (SignerSettings)obj : null).level;
		location = (obj instanceof SignerSettings ? (SignerSettings)obj : null).location;
		// The lists are filled through their own copyFrom, so this object does not share list
		// instances with the source.
		primaryList.copyFrom((obj instanceof SignerSettings? (SignerSettings)obj : null).primaryList);
		secondaryList.copyFrom((obj instanceof SignerSettings? (SignerSettings)obj : null).secondaryList);
		url = (obj instanceof SignerSettings ? (SignerSettings)obj : null).url;
		ownerName = (obj instanceof SignerSettings ? (SignerSettings)obj : null).ownerName;
		count = (obj instanceof SignerSettings ? (SignerSettings)obj : null).count;
		flag = (obj instanceof SignerSettings ? (SignerSettings)obj : null).flag;
	}

	public SignerSettings() {
		resetFields();
	}

	/**
	 * Version defaults to "2.0". The other strings become empty rather than null, the numbers 0
	 * and the flags false.
	 */
	public final void resetFields() {
		version = "2.0";
		description = "";
		critical = false;
		policy = "";
		level = 0;
		location = "";
		primaryList.reset();
		secondaryList.reset();
		reference = "";
		url = "";
		ownerName = "";
		count = 0;
		flag = false;
	}
}
