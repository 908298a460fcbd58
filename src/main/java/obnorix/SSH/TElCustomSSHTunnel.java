/*
 * Base SSH tunnel that tracks its own connections and belongs to at most one TElSSHTunnelList,
 * whose FSSHClass does the connecting. open checks that a list and an active SSH class are
 * assigned, reports failures through the error handler, and holds the SSH class's shared resource
 * for writing while internalOpen asks it to connect. doOpen and doClose are called with a
 * connection and notify the SSH class and the user handlers. The event getters and setters copy
 * handler records through fpcDeepCopy. Destroy detaches the tunnel from its list, frees any
 * remaining connections and then frees the connection list.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElCustomSSHTunnel extends TSBBaseObject {

    protected ArrayList FConnections = new ArrayList();

    protected TElSSHTunnelList FTunnelList;

    protected TTunnelEvent FOnOpen = new TTunnelEvent();

    protected TTunnelEvent FOnClose = new TTunnelEvent();

    protected TTunnelErrorEvent FOnError = new TTunnelErrorEvent();

    protected boolean FAutoOpen = true;
    
    /**
     * The handler runs only when one is assigned. open passes code 701 when the list or SSH class
     * is missing and 702 when the connection is not active.
     */
    public final void doError(int code, DestructibleObject tag) {
        if (FOnError.method.method != null) {
            FOnError.invoke(this, code, tag);
        }
    }

    public final void addConnection(TElSSHTunnelConnection connection)
    {

        FConnections.add(connection);
    }

    /**
     * Not locked here: open wraps this call in waitToWrite and done, and passes null params. The
     * method can be overridden.
     */
    public void internalOpen(DestructibleObject tag, TElCustomSSHTunnelParams params)
    {

        FTunnelList.FSSHClass.connectTunnel(this, tag, params);
    }
    
    public final void doClose(TElSSHTunnelConnection connection)
    {
        if (FOnClose.method.method != null) FOnClose.invoke(this, connection);
    }

    /**
     * The SSH class is told about the connection before the user's OnOpen handler runs.
     */
    public final void doOpen(TElSSHTunnelConnection connection)
    {
        FTunnelList.FSSHClass.doTunnelOpen(connection);
        if (FOnOpen.method.method != null) FOnOpen.invoke(this, connection);
    }

    public boolean getAutoOpen(){
        return FAutoOpen;
    }

    public final int getConnectionCount()
    {
        return FConnections.getCount();
    }

    /**
     * An index at or past the count returns null instead of throwing.
     */
    public final TElSSHTunnelConnection getConnectionsIntPrp(int index) {
        if (FConnections.getCount() > index)
        return (TElSSHTunnelConnection) FConnections.getItem(index);
        else
        return null;
    }

    public ArrayList getConnectionsList()
    {
        return FConnections;
    }

    /**
     * Returns a copy made by fpcDeepCopy, so reassigning the result does not change the stored
     * handler; use setOnClose for that.
     */
    public TTunnelEvent getOnClose(){
        TTunnelEvent r = new TTunnelEvent();
        FOnClose.fpcDeepCopy(r);
        return r;
    }

    public TTunnelErrorEvent getOnError(){
        TTunnelErrorEvent r = new TTunnelErrorEvent();
        FOnError.fpcDeepCopy(r);
        return r;
    }

    public TTunnelEvent getOnOpen(){
        TTunnelEvent r = new TTunnelEvent();
        FOnOpen.fpcDeepCopy(r);
        return r;
    }

    public TElSSHTunnelList getTunnelList()
    {
        return FTunnelList;
    }

    public final void open(DestructibleObject tag)
    {
        // The outer test already rules out nulls, so 702 is raised only when FActive is false.
        if (FTunnelList != null && (FTunnelList.FSSHClass) != null) {
            if (!((FTunnelList == null) || (FTunnelList.FSSHClass == null) || (FTunnelList.FSSHClass.FActive))) {
                // the SSH connection is not active
                doError(702, tag);
            } else {
                FTunnelList.FSSHClass.FSharedResource.waitToWrite();
                try {
                    internalOpen(tag, null);
                } finally {
                    // The finally block releases the shared resource even when connectTunnel
                    // throws.
                    FTunnelList.FSSHClass.FSharedResource.done();
                }
            }
        } else {
            // no tunnel list or SSH class assigned
            doError(701, tag);
        }
    }

    public final void removeConnection(TElSSHTunnelConnection connection)
    {
        FConnections.remove(connection);
    }

    public void setAutoOpen(boolean value){
        FAutoOpen = value;
    }

    public void setOnClose(TTunnelEvent value){
        value.fpcDeepCopy(FOnClose);
    }

    public void setOnError(TTunnelErrorEvent value){
        value.fpcDeepCopy(FOnError);
    }

    public void setOnOpen(TTunnelEvent value){
        value.fpcDeepCopy(FOnOpen);
    }

    /**
     * Keeps membership consistent in both directions: the tunnel leaves its old list before
     * joining the new one, and assigning the current list does nothing.
     */
    public final void setTunnelList(TElSSHTunnelList value)
    {
        if ((FTunnelList != value))
        {
            if ((value != null) && (FTunnelList != null))
            {
                FTunnelList.remove(this);
                FTunnelList = value;
                value.add(this);
            } else if ((value != null) && (FTunnelList == null))
            {
                FTunnelList = value;
                value.add(this);
            } else if ((value == null) && (FTunnelList != null))
            {
                FTunnelList.remove(this);
                FTunnelList = null;
            }
        }
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    
    }

	@Override
	public void Destroy()
	{
		// The tunnel is detached from its list before its connections are freed.
		setTunnelList (null);
		while (FConnections.getCount() > 0)
		{
			TElSSHTunnelConnection Tmp = (TElSSHTunnelConnection)FConnections.getItem(0);
			// Each entry is removed before it is freed, so the loop ends even when entries are
			// null; null entries are simply dropped.
			FConnections.removeAt(0);
			if (Tmp == null)
				continue;
			{
				Object[] __dfmTempObj = {Tmp};
				SBUtils.freeAndNil(__dfmTempObj);
				Tmp = (TElSSHTunnelConnection)__dfmTempObj[0];
			}
		}
		{
			Object[] __dfmTempObj = {FConnections};
			SBUtils.freeAndNil(__dfmTempObj);
			FConnections = (ArrayList)__dfmTempObj[0];
		}
		super.Destroy();
	}
}
