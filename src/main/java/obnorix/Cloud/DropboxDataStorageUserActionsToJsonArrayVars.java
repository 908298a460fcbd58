/*
 * Carries one TElSet field, Actions, built with each instance so it starts non-null.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

import obnorix.Base.TElSet;

final class DropboxDataStorageUserActionsToJsonArrayVars extends Copyable
{
    public TElSet Actions = new TElSet();
    
    public DropboxDataStorageUserActionsToJsonArrayVars() { }
}
