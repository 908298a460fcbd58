/*
 * Holds the state of a directory listing: a list of entries and the current position in it.
 * Destroy frees the list, so the record owns whatever list it holds at that moment.
 */
package obnorix.SFTPServer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBaseObject;

public class TElSimpleSSHsftpSearchRec extends TSBBaseObject
{
	protected int FCurrent;
	protected TElVFSEntryInformationList FInfoList;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		Object[] holder = {FInfoList};
		SBUtils.freeAndNil(holder);
		// freeAndNil receives the list in an array, and the value it leaves there is written back.
		FInfoList = (TElVFSEntryInformationList)holder[0];
		super.Destroy();
	}

	public int getCurrent()
	{
		return FCurrent;
	}

	public TElVFSEntryInformationList getInfoList()
	{
		return FInfoList;
	}

	public void setCurrent(int Value)
	{
		FCurrent = Value;
	}

	/**
	 * Only the reference is replaced; a list held before is not freed here.
	 */
	public void setInfoList(TElVFSEntryInformationList Value)
	{
		FInfoList = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
