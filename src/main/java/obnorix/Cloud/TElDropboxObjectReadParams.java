package obnorix.Cloud;

import obnorix.Base.TElStringList;

/**
 * Names a Dropbox object to read, and whether the read reports its progress.
 */
class TElDropboxObjectReadParams extends TElDropboxBaseParams
{
	protected boolean FReportOperationProgress;

	public TElDropboxObjectReadParams(String identifier, TSBDropboxDataStorageIdentifierType identifierType, TElStringList pars, boolean reportOperationProgress)
	{
		super(identifier, identifierType, pars);
		FReportOperationProgress = reportOperationProgress;
	}

	public boolean getReportOperationProgress()
	{
		return FReportOperationProgress;
	}
}
