package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * A photo's or video's media information: pending until the service has read it, then the
 * dimensions, the time taken and, for a video, the duration in milliseconds.
 */
public class TElDropboxMediaInfo extends TSBBaseObject
{
	protected boolean FPending;
	protected long FWidth, FHeight, FDuration;
	protected String FTimeTaken = "";

	public final void reset()
	{
		FPending = false;
		FWidth = FHeight = FDuration = 0;
		FTimeTaken = "";
	}

	public final void assign(TElDropboxMediaInfo source)
	{
		FPending = source.FPending;
		FWidth = source.FWidth;
		FHeight = source.FHeight;
		FDuration = source.FDuration;
		FTimeTaken = source.FTimeTaken;
	}

	/** Resets first; values missing from the JSON stay at their reset values. */
	public final void loadFromJSON(TElJsonObject json)
	{
		reset();
		FPending = "pending".equals(json.getStringValue(".tag", ""));
		TElJsonObject metadata = json.getObjectIfExists("metadata");
		if (metadata == null)
			return;
		TElJsonObject dimensions = metadata.getObjectIfExists("dimensions");
		if (dimensions != null)
		{
			FWidth = dimensions.getIntegerValue("width", 0);
			FHeight = dimensions.getIntegerValue("height", 0);
		}
		FTimeTaken = metadata.getStringValue("time_taken", "");
		FDuration = metadata.getIntegerValue("duration", 0);
	}

	public boolean getPending() { return FPending; }
	public long getWidth() { return FWidth; }
	public long getHeight() { return FHeight; }
	public String getTimeTaken() { return FTimeTaken; }
	public long getDuration() { return FDuration; }
}
