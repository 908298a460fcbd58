package obnorix.Cloud;

import java.util.ArrayList;

import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * What the current user may do with a shared file: one entry a file action, allowed or denied
 * with a reason.
 */
public class TElDropboxSharedFilePermissions extends TSBBaseObject
{
	protected final ArrayList<Integer> FActions = new ArrayList<Integer>();
	protected final ArrayList<Boolean> FAllowed = new ArrayList<Boolean>();
	protected final ArrayList<TSBDropboxPermissionDeniedReason> FReasons = new ArrayList<TSBDropboxPermissionDeniedReason>();

	public final void reset()
	{
		FActions.clear();
		FAllowed.clear();
		FReasons.clear();
	}

	/** Replaces the entries; items that are not JSON objects are skipped. */
	public final void loadFromJSON(TElJsonArray permissions)
	{
		reset();
		for (int i = 0; i < permissions.getLength(); i++)
		{
			if (!(permissions.getItem(i) instanceof TElJsonObject))
				continue;
			TElJsonObject permission = (TElJsonObject)permissions.getItem(i);
			FActions.add(SBDropboxDataStorage.strToSharedFileAction(permission.getStringValue("action", "")));
			FAllowed.add(permission.getBooleanValue("allow", false));
			String reason = permission.getStringValue("reason", "");
			FReasons.add(reason.isEmpty() ? TSBDropboxPermissionDeniedReason.pdrUnknown : SBDropboxDataStorage.parsePermissionDeniedReasonLabel(reason));
		}
	}

	public final int getCount() { return FActions.size(); }
	public final int getAction(int index) { return FActions.get(index); }
	public final boolean getAllow(int index) { return FAllowed.get(index); }
	public final TSBDropboxPermissionDeniedReason getReason(int index) { return FReasons.get(index); }
}
