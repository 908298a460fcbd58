/*
 * Carries one TElSet field, Actions, created per instance so it starts non-null.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

import obnorix.Base.TElSet;

final class DropboxDataStorageSharedFileActionsToJsonArrayVars extends Copyable
{
    public TElSet Actions = new TElSet();
    
    public DropboxDataStorageSharedFileActionsToJsonArrayVars() { }
}
