package app.resource;

import image.jp2.ResourceHolder;
import options.OptionsSource;

@SuppressWarnings ("unused")
public abstract class ResourceRef {

	public OptionsSource holder;
	// Nothing here checks offset or length against each other or holder.
	public int           offset;
	public int           length;

	/**
	 * Drops the held resource when the instance is garbage collected.
	 */
	@Override
	public final void finalize ()
	{
		((ResourceHolder) this).resource = null;
	}
}
