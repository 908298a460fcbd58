package obnorix.DC;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

/**
 * A temporary pre-signed stream handed out by the file state storage: the file it writes and the
 * stream object, by which the storage finds it again when the stream is stored or discarded.
 */
public class TElFileDCStateStorageStreamInfo extends TSBBaseObject
{
	protected String FPath;
	protected TElStream FStream;

	public TElFileDCStateStorageStreamInfo(String path, TElStream stream)
	{
		super();
		FPath = path;
		FStream = stream;
	}
}
