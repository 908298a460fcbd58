/*
 * Carries one TElSet field, Actions, which every new instance creates, so it starts non-null.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

import obnorix.Base.TElSet;

final class DropboxDataStorageSharedFolderActionsToJsonArrayVars extends Copyable
{
    public TElSet Actions = new TElSet();
    
    public DropboxDataStorageSharedFolderActionsToJsonArrayVars() { }
}
