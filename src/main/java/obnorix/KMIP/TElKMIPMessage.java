package obnorix.KMIP;

import java.util.Date;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 *  Represents a KMIP message.
 **/
public abstract class TElKMIPMessage extends TSBBaseObject 
{
    public TElKMIPMessage() 
    {
        super();
        // Starts at version 0.0 with no batch items. Because isSet needs at least one batch item,
        // a new message is never set.
        FProtocolVersion = new TElKMIPProtocolVersion(0, 0);
        FAttestationTypes = new ArrayList();
        FBatchItems = new ArrayList();
        // Same initial load result and message that clear() restores.
        FLoadResult = 1;
        FLoadErrorMessage = "";

    }

    public TElKMIPMessage(int MajorVersion, int MinorVersion) 
    {
        this();
        FProtocolVersion.setMajor(MajorVersion);
        FProtocolVersion.setMinor(MinorVersion);
    }

    @Override
    public void Destroy() 
    {
        // Batch items are freed before their list is released, since the message owns them.
        if ( FBatchItems.getCount() > 0 )
        
        {
            clearBatchItems();
        }

        // freeAndNil takes an array slot so it can reset the reference. Reading oa[0] back stores
        // that result into the field. The same is done for each owned object before super.Destroy.
        Object[] oa = new Object[] {FBatchItems};
        SBUtils.freeAndNil(oa);
        FBatchItems = (ArrayList)oa[0];
        oa = new Object[] {FAttestationTypes};
        SBUtils.freeAndNil(oa);
        FAttestationTypes = (ArrayList)oa[0];
        oa = new Object[] {FProtocolVersion};
        SBUtils.freeAndNil(oa);
        FProtocolVersion = (TElKMIPProtocolVersion)oa[0];
        super.Destroy();
    }

    /**
     *  Adds a new value to AttestationTypes sequence.
     **/
    public final int addAttestationType(int Value) 
    {
        
        // Values are stored boxed, and getAttestationTypes relies on every item being an Integer.
        return FAttestationTypes.add_2(Value);
    }

    /**
     *  Clears the current object.
     **/
    public void clear() 
    {
        FAttestationTypes.clear();
        if ( FBatchItems.getCount() > 0 )
        
        {
            clearBatchItems();
        }
        FProtocolVersion.clear();
        // The timestamp and its flag are reset together, so getIsSetTimeStamp is false after
        // clear.
        FTimeStamp = SBUtils.emptyDateTime();
        FIsSetTimeStamp = false;
        FLoadResult = 1;
        FLoadErrorMessage = "";
    }

    /**
     *  Clears the AttestationTypes sequence.
     **/
    public final void clearAttestationTypes() 
    {
        FAttestationTypes.clear();
    }

    /**
     *  Clears the BatchItem sequence.
     **/
    public final void clearBatchItems() 
    {
        // Each item is freed before the list is emptied. Any reference a caller still holds then
        // points to a freed item.
        for ( int stop_ = FBatchItems.getCount() - 1, i_ = 0; i_ <= stop_; )
        
        {
            int i = i_;
            ((EventSender)FBatchItems.getItem(i)).Free();
            i_++;
        }
        FBatchItems.clear();
    }

    /**
     *  Contains the sequence of Attestation Types.
     **/
    public final int getAttestationType(int Index) 
    {
        
        return getAttestationTypes(Index);
    }

    /**
     *  Contains the sequence of Attestation Types.
     **/
    public final int getAttestationTypeCount() 
    {
        
        return FAttestationTypes.getCount();
    }

    /**
     *  Contains the sequence of Attestation Types.
     **/
    public final int getAttestationTypes(int Index) 
    {
        
        return ((Integer)FAttestationTypes.getItem(Index)).intValue();
    }

    /**
     *  Returns the number of items in the Batch Item sequence.
     **/
    public final int getBatchCount() 
    {
        
        return FBatchItems.getCount();
    }

    /**
     *  Returns True if the TimeStamp field is set.
     **/
    public boolean getIsSetTimeStamp() 
    {
        
        return FIsSetTimeStamp;
    }

    /**
     *  Returns the error message describing a recently triggered loading failure.
     **/
    public String getLoadErrorMessage() 
    {
        
        return FLoadErrorMessage;
    }

    /**
     *  Returns the load result code.
     **/
    public int getLoadResult() 
    {
        
        return FLoadResult;
    }

    /**
     *  Contains the protocol version number.
     **/
    public TElKMIPProtocolVersion getProtocolVersion() 
    {
        
        return FProtocolVersion;
    }

    /**
     *  Returns True if the required fields are set on the message
     **/
    public boolean isSet() 
    {
        
        // Both conditions are required. A valid version with an empty batch sequence is not set.
        return (FProtocolVersion.isSet() && FBatchItems.getCount() > 0);
    }

    /**
     *  Loads the current object from a node.
     **/
    public abstract void loadFromNode(TElKMIPNode Node, boolean FailOnMissingFields) ;

/**
     *  Removes one element from AttestationTypes sequence.
     **/
    public final void removeAttestationType(int Index) 
    {
        FAttestationTypes.removeAt(Index);
    }


/**
     *  Saves the current object to the specified node.
     **/
    public abstract void saveToNode(TElKMIPNode Node) ;

    /**
     *  Allows to set the load result.
     **/
    public void setLoadResult(int value) 
    {
        FLoadResult = value;
    }

    /**
     * Same result as getAttestationTypes for the given index.
     */
    public final int tElKMIPMessage$AttestationTypes$public$getter$22(int index)
    {
       return getAttestationTypes(index);
    }

    protected boolean FIsSetTimeStamp;
    protected Date FTimeStamp;
    /**
     *  Contains the error message describing a recently triggered error during the loading process.
     **/
    /* protected */ protected String FLoadErrorMessage;
    /**
     *  Contains the load result code, stipulating the status of the loading process.
     **/
    /* protected */ protected int FLoadResult;
    /**
     *  Contains the sequence of Batch Items.
     **/
    protected ArrayList FBatchItems;
    /**
     *  Contains the sequence of Attestation Types.
     **/
    protected ArrayList FAttestationTypes;
    /**
     *  Contains the protocol version number.
     **/
    protected TElKMIPProtocolVersion FProtocolVersion;

    public static void fpc_init_typed_consts_helper()
    {
        
    }
    static {
        fpc_init_typed_consts_helper();
    }
}
