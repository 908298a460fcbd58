package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import obnorix.Base.TElStream;

/**
 * What an OnCreateTemporaryStream handler hands back: the stream to use for temporary data
 * (null leaves the default memory stream) and whether the document frees it when closed.
 */
public class TElPDFCreateTemporaryStreamEventParams extends DestructibleObject
{
	public TElStream Stream;
	public boolean FreeOnClose;
}
