package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.TElStringList;

/**
 * A Dropbox upload: the target, the write mode with the revision an update replaces, whether a
 * clashing name is changed, the client modification time and whether the user is not notified.
 */
class TElDropboxObjectWriteParams extends TElDropboxBaseParams
{
	protected String FContentType;
	protected TSBDropboxDataStorageWriteMode FWriteMode;
	protected String FRev;
	protected boolean FAutoRename;
	protected Date FClientModified;
	protected boolean FMute;

	public TElDropboxObjectWriteParams(String identifier, TSBDropboxDataStorageIdentifierType identifierType, String contentType, TSBDropboxDataStorageWriteMode writeMode, String rev, boolean autoRename, Date clientModified, boolean mute, TElStringList pars)
	{
		super(identifier, identifierType, pars);
		FContentType = contentType;
		FWriteMode = writeMode;
		FRev = rev;
		FAutoRename = autoRename;
		FClientModified = clientModified;
		FMute = mute;
	}

	public String getContentType() { return FContentType; }
	public TSBDropboxDataStorageWriteMode getWriteMode() { return FWriteMode; }
	public String getRev() { return FRev; }
	public boolean getAutoRename() { return FAutoRename; }
	public Date getClientModified() { return FClientModified; }
	public boolean getMute() { return FMute; }
}
