package obnorix.SSH;

import java.io.UnsupportedEncodingException;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElCommandSSHTunnel extends TElInteractiveSSHTunnel
{
    /**
     * Owned by the tunnel and freed in Destroy, so the list returned by getCommands must not be
     * used afterwards.
     */
    TElStringList FCommands = new TElStringList();
    int FActiveCommand = 0;
    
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
        Object[] __dfmTempObj = {FCommands};
        SBUtils.freeAndNil(__dfmTempObj);
        FCommands = (TElStringList)__dfmTempObj[0];
        super.Destroy();
    }
    
	/**
	* Index of the active entry in the Commands collection.
	*/
    public int getActiveCommand(){
        return FActiveCommand;
    }
	/**
	* The first command, to be forwarded to the remote SSH server, as an SSH tunnel.
	*/
    public final String getCommand()
    {
        return (FCommands.getCount() > 0) ?  FCommands.getString(0) : "";
    }
    
    public final byte[] getCommandB()
             throws UnsupportedEncodingException
    {
        return SBUtils.getBytesASCIIStr(getCommand());
    }
	/**
	* Encapsulates commands to be passed to the SSH server for execution.
	*/
    public TElStringList getCommands()
    {
        return FCommands;
    }
    public final void setActiveCommand(int avalue)
    {
        // An out-of-range value is ignored and the previous index kept. With an empty list, no
        // value is accepted.
        FActiveCommand = ((avalue >= 0 ) && (FCommands.getCount() > avalue)) ? avalue : FActiveCommand;
    }
	/**
	* The first command, to be forwarded to the remote SSH server, as an SSH tunnel.
	*/
    public final void setCommand(String value)
    {
        // Command is entry 0 of Commands. On an empty list it adds the first entry; otherwise it
        // overwrites entry 0 and leaves later entries unchanged.
        if ((FCommands.getCount() == 0))
        {
           FCommands.add(value);
        } else 
        {
            FCommands.setString(0,value);
        }
    }
    
    public final void setCommandB(byte[] value)
             throws UnsupportedEncodingException
    {
        setCommand(SBUtils.getStringASCII(value, 0, (value != null) ? value.length : 0));
    }

}
