/*
 * Holds one search criterion as plain mutable fields: a name and a data type, a count and a
 * multiple flag, and a value slot for each kind, with integers and dates kept as minimum/maximum
 * pairs. The setters store values without checking them against each other or against the data
 * type.
 */
package obnorix.KMIPServer;

import java.util.Date;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSearchParam extends TSBBaseObject 
{
    boolean FBoolValue; 
    byte[] FByteValue; 
    int FCount; 
    short FDataType; 
    Date FMaxDateTimeValue; 
    int FMaxIntValue; 
    Date FMinDateTimeValue; 
    int FMinIntValue; 
    boolean FMultiple; 
    String FName; 
    String FStringValue; 
    /**
     * The helper this calls is empty, so loading the class sets no constants.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
    }
    
    public boolean getBoolValue(){return FBoolValue;}public void setBoolValue( boolean value ){FBoolValue = value;}
    /**
     * The setter stores the array returned by SBUtils.cloneArray. The getter hands out the stored
     * array itself, so a caller who writes into it changes this parameter.
     */
    public byte[] getByteValue(){return FByteValue;}public final void setByteValue( byte[] value ){FByteValue = SBUtils.cloneArray(value);}
    public int getCount(){return FCount;}public void setCount( int value ){FCount = value;}
    public short getDataType(){return FDataType;}public void setDataType( short value ){FDataType = value;}
    public Date getMaxDateTimeValue(){return FMaxDateTimeValue;}public void setMaxDateTimeValue( Date value ){FMaxDateTimeValue = value;}
    public int getMaxIntValue(){return FMaxIntValue;}public void setMaxIntValue( int value ){FMaxIntValue = value;}
    public Date getMinDateTimeValue(){return FMinDateTimeValue;}public void setMinDateTimeValue( Date value ){FMinDateTimeValue = value;}
    public int getMinIntValue(){return FMinIntValue;}public void setMinIntValue( int value ){FMinIntValue = value;}
    public boolean getMultiple(){return FMultiple;}public void setMultiple( boolean value ){FMultiple = value;}
    public java.lang.String getName(){return FName;}public void setName( java.lang.String value ){FName = value;}
    public java.lang.String getStringValue(){return FStringValue;}public void setStringValue( java.lang.String value ){FStringValue = value;}
}
