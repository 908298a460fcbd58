/*
 * Holds one SAML endpoint's binding code, location, index, priority and default flag as plain
 * settable fields, with the location string released on Destroy.
 */
package obnorix.SAML;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSAMLEndpoint extends TSBBaseObject
{
    short FBinding;
    boolean FIsDefault;
    String FLocation;
    int FIndex;
    int FPriority;
    
    public TElSAMLEndpoint()
    {
        super();
        
        // Index and priority start at -1 and the location empty; binding is 0 and the default flag
        // false through Java's field defaults.
        FLocation = SBStrUtils.EmptyString;
        FIndex = -1;
        FPriority = -1;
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
        // The location is released through a one-element array and the result written back before
        // base destruction.
        String[] temp = new String[] {FLocation};
        SBUtils.releaseString(temp);
        FLocation = temp[0];
        
        super.Destroy();
    }

    public short getBinding()
    {
        return FBinding;
    }
    
    public boolean getIsDefault()
    {
        return FIsDefault;
    }
    
    public String getLocation()
    {
        return FLocation;
    }
    
    public int getPriority()
    {
        return FPriority;
    }
    
    public int get_Index()
    {
        return FIndex;
    }
    
    public void setBinding(short value)
    {
        FBinding = value;
    }
    
    public void setIsDefault(boolean value)
    {
        FIsDefault = value;
    }
    
    public void setLocation(String value)
    {
        FLocation = value;
    }
    
    public void setPriority(int value)
    {
        FPriority = value;
    }
    
    public void set_Index(int value)
    {
        FIndex = value;
    }
}
