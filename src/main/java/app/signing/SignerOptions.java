package app.signing;

/**
 * Options for one signature: text fields, placement, appearance image and flags.
 */
public final class SignerOptions extends CloneableState
{
	public String name;
	public int flags;
	public String reason;
	public String location;
	public int pageIndex;
	public int level;
	public String contact;
	public byte[] imageBytes;
	public int rotation;
	public String fontName;
	public boolean visible;
	public boolean embedded;
	public byte[] certificateBytes;

	@Override
	public final CloneableState newInstance()
	{
		return new SignerOptions();
	}

	@Override
	public final void copyFrom(CloneableState x)
	{
		// Any argument that is not a SignerOptions is rejected through throwInvalidObjectType.
		SignerOptions so = x instanceof SignerOptions? (SignerOptions)x : null;
		if (so == null)
		{
			ValueUtils.throwInvalidObjectType();
		}
		name = (so != null? so : null).name;
		flags = (so != null? so : null).flags;
		reason = (so != null? so : null).reason;
		(so != null? so : null).getClass();
		location = (so != null? so : null).location;
		pageIndex = (so != null? so : null).pageIndex;
		level = (so != null? so : null).level;
		contact = (so != null? so : null).contact;
		imageBytes = ValueUtils.cloneBytes((so != null? so : null).imageBytes);
		rotation = (so != null? so : null).rotation;
		fontName = (so != null? so : null).fontName;
		visible = (so != null? so : null).visible;
		embedded = (so != null? so : null).embedded;
		certificateBytes = (so != null? so : null).certificateBytes == null? null : ValueUtils.cloneBytes((so != null? so : null).certificateBytes);
	}

	/**
	 * Defaults are empty strings and image, zero numbers, not visible and not embedded.
	 */
	public SignerOptions()
	{
		name = "";
		flags = 0;
		reason = "";
		location = "";
		pageIndex = 0;
		level = 0;
		contact = "";
		imageBytes = ValueUtils.emptyBytes();
		rotation = 0;
		fontName = "";
		visible = false;
		embedded = false;
	}

	public SignerOptions(String name)
	{
		// Calls this() first so every other field gets its default before name is set.
		this();
		this.name = name;
	}
}
