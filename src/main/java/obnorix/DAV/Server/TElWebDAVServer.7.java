package obnorix.DAV.Server;

import runtime.ArrayHelper;
import runtime.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringHelper;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVNamespacePrefixMap;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

/**
 * WebDAV server control whose methods fill or store property values. Each method reports its
 * outcome through the Success holder instead of a return value.
 */
public class TElWebDAVServer extends TElTransportControlBase {
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TElWebDAVCustomLockList FGlobalLockList;
    protected TSBWebDAVWritePropertyEvent FOnWriteProperty = new TSBWebDAVWritePropertyEvent();
    protected TSBWebDAVReadPropertyEvent FOnReadProperty = new TSBWebDAVReadPropertyEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TElWebDAVNamespacePrefixMap FNSMap;
    /**
     * Passed to toXML for exclusive locks when lock discovery is built.
     */
    protected boolean FPublishExclusiveLocks;
    /**
     * Passed to toXML for shared locks when lock discovery is built.
     */
    protected boolean FPublishSharedLocks;
    /**
     * Passed to toXML for every lock in lock discovery.
     */
    protected boolean FMSCompatible;
    /**
     * Reads the last modified date of URL from the file system adapter, or through OnReadProperty
     * for kind 2.
     */
    public final void doLastModifiedReadValue(DestructibleObject sender, String URL, 
    String NS, String Name, int Kind, TSBString Value, TElXMLDOMElement Element, 
    TSBBoolean Success) {
        TSBInteger RetVal = new TSBInteger();
        
        // Log strings are built only when a dumper exists and its level ordinal is nonzero, so
        // debug output costs nothing otherwise.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal7 = new String[1];
            ArrayHelper.initStrings(RetVal7, 0);
            RetVal7[0] = "";
            ArrayHelper.concat("URL: ", URL, RetVal7);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedReadValue", RetVal7[0]);
        }
        
        // kind 2 is left to the OnReadProperty handler, every other kind is read from the file system
        if (Kind != 2) {
            TElVFSEntryInformation EInfo = new TElVFSEntryInformation();
            try {
                // A nonzero result from the adapter means failure. Value is then left as it was.
                if (FFSAdapter.getEntryInformation(URL, EInfo) != 0) {
                    TSBBoolean.assign(false).fpcDeepCopy(Success);
                } else {
                    // The modification date goes out as an HTTP date string.
                    TSBString.assign(TElHTTPUtils.dateTimeToHTTPTime(EInfo.getDateModified())).fpcDeepCopy(Value);
                    
                    TSBBoolean.assign(true).fpcDeepCopy(Success);
                }
            } finally {
                Object[] os = {EInfo};
                SBUtils.freeAndNil(os);
            }
        } else {
            if (FOnReadProperty.method.code == null) {
                // error code: no property handler assigned
                TSBInteger.assign(103474).fpcDeepCopy(RetVal);
            } else {
                // RetVal is reset to 0 first, so a handler that never sets it is taken as success.
                TSBInteger.assign(0).fpcDeepCopy(RetVal);
                
                FOnReadProperty.invoke(this, URL, NS, Name, Value, RetVal);
            }
            // Success is true only when RetVal ends at 0. An unassigned handler leaves 103474,
            // which always gives false.
            TSBBoolean.assign(TSBInteger.equal(RetVal, 0)).fpcDeepCopy(Success);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal8 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedReadValue", StringHelper.concat("Value: ", Value, RetVal8, RetVal8));
            String[] RetVal9 = new String[1];
            ArrayHelper.initStrings(RetVal9, 0);
            RetVal9[0] = "";
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), RetVal9);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedReadValue", RetVal9[0]);
        }
        
    }
    
    /**
     * Stores Value, an HTTP date string, as the modification date of URL, or hands it to
     * OnWriteProperty for kind 2.
     */
    public final void doLastModifiedWriteValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, String Value, 
    TSBBoolean Success) {
        TSBInteger RetVal = new TSBInteger();
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal10 = new String[1];
            ArrayHelper.initStrings(RetVal10, 0);
            RetVal10[0] = "";
            ArrayHelper.concat("URL: ", URL, RetVal10);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedWriteValue", RetVal10[0]);
            String[] RetVal11 = new String[1];
            ArrayHelper.initStrings(RetVal11, 0);
            RetVal11[0] = "";
            ArrayHelper.concat("Value: ", Value, RetVal11);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedWriteValue", RetVal11[0]);
        }
        
        // kind 2 is left to the OnWriteProperty handler, every other kind is written to the file system
        if (Kind != 2) {
            TElVFSEntryInformation EInfo = new TElVFSEntryInformation();
            // EInfo is freed in the finally even when parsing Value or the adapter call throws.
            // Such an exception is not caught here.
            try {
                EInfo.setDateModified(TElHTTPUtils.httpTimeToDateTime(Value));
                
                // Only a zero return from the adapter counts as success.
                TSBBoolean.assign(FFSAdapter.setEntryInformation(URL, EInfo, 2) == 0).fpcDeepCopy(Success);
            } finally {
                Object[] os = {EInfo};
                SBUtils.freeAndNil(os);
            }
        } else {
            if (FOnWriteProperty.method.code == null) {
                // error code: no property handler assigned
                TSBInteger.assign(103474).fpcDeepCopy(RetVal);
            } else {
                // RetVal starts at 0, so a handler that leaves it untouched counts as a successful
                // write.
                TSBInteger.assign(0).fpcDeepCopy(RetVal);
                
                FOnWriteProperty.invoke(this, URL, NS, Name, Value, RetVal);
            }
            // Only a zero RetVal from the handler counts as success. With no handler this is
            // always false.
            TSBBoolean.assign(TSBInteger.equal(RetVal, 0)).fpcDeepCopy(Success);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal12 = new String[1];
            ArrayHelper.initStrings(RetVal12, 0);
            RetVal12[0] = "";
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), RetVal12);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedWriteValue", RetVal12[0]);
        }
        
    }
    
    /**
     * Builds lock discovery XML for URL from the global lock list by concatenating the XML of each
     * lock.
     */
    public final void doLockdiscoveryReadValue(DestructibleObject sender, String URL, 
    String NS, String Name, int Kind, TSBString Value, TElXMLDOMElement Element, 
    TSBBoolean Success) {
        // RetVal is used only on the handler branch. The lock list branch reports through Success
        // alone.
        TSBInteger RetVal = new TSBInteger();
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal13 = new String[1];
            ArrayHelper.initStrings(RetVal13, 0);
            RetVal13[0] = "";
            ArrayHelper.concat("URL: ", URL, RetVal13);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLockdiscoveryReadValue", RetVal13[0]);
            String[] RetVal14 = new String[1];
            ArrayHelper.initStrings(RetVal14, 0);
            RetVal14[0] = "";
            ArrayHelper.concat("NS: ", NS, RetVal14);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLockdiscoveryReadValue", RetVal14[0]);
        }
        
        // kind 2 is left to the OnReadProperty handler
        if (Kind != 2) {
            
            //generate list of locks
            TSBBoolean.assign(true).fpcDeepCopy(Success);
            // Success and an empty Value are set before the lock list check, so with no global
            // lock list the property reads as an empty lock discovery rather than a failure.
            TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Value);
            if (FGlobalLockList == null) {
                return;
            }
            try {
                // Every enter is paired with the done in the finally below, so the list is
                // released even when findAll or toXML throws.
                FGlobalLockList.enter(true);
                ArrayList Locks = null;
                try {
                    Locks = FGlobalLockList.findAll(URL);
                    // An empty result leaves Value empty. Scopes other than 0 and 1 add nothing.
                    for (int i = 0, stop = Locks.getCount() - 1; i <= stop; i++) {
                        switch (((TElWebDAVLock)(Locks.getItem(i))).getScope().fpcOrdinal()) {
                        case 0: // exclusive lock
                            // Each scope has its own publish flag, so exclusive and shared locks
                            // can be shown differently. The prefix is looked up for the requested
                            // namespace on every lock.
                            TSBString.plus(Value, ((TElWebDAVLock)(Locks.getItem(i))).toXML(FPublishExclusiveLocks, FNSMap.getPrefix(NS), FMSCompatible, false)).fpcDeepCopy(Value);
                            break;
                        case 1: // shared lock
                            TSBString.plus(Value, ((TElWebDAVLock)(Locks.getItem(i))).toXML(FPublishSharedLocks, FNSMap.getPrefix(NS), FMSCompatible, false)).fpcDeepCopy(Value);
                            break;
                        }
                    }
                } finally {
                    FGlobalLockList.done();
                    Object[] os = {Locks};
                    SBUtils.freeAndNil(os);
                }
            } catch (Exception __ex) {
                if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID())) {
                    throw __ex;
                }
                TSBBoolean.assign(false).fpcDeepCopy(Success);
            }
        } else {
            if (FOnReadProperty.method.code == null) {
                // error code: no property handler assigned
                TSBInteger.assign(103474).fpcDeepCopy(RetVal);
            } else {
                TSBInteger.assign(0).fpcDeepCopy(RetVal);
                
                FOnReadProperty.invoke(this, URL, NS, Name, Value, RetVal);
            }
            TSBBoolean.assign(TSBInteger.equal(RetVal, 0)).fpcDeepCopy(Success);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal15 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLockdiscoveryReadValue", StringHelper.concat("Value: ", Value, RetVal15, RetVal15));
        }
        
    }
    
    public final void doMaxAttendeesPerInstanceReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        // A limit of zero or less means no limit and is reported as Integer.MAX_VALUE, so 0 gives
        // "2147483647". Success is always true.
        TSBString.assign(SBStrUtils.intToStr((getCalDAVOptions().getMaxAttendeesPerInstance() <= 0) ? Integer.MAX_VALUE : getCalDAVOptions().getMaxAttendeesPerInstance())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal16 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxAttendeesPerInstanceReadValue", StringHelper.concat("Value: ", Value, RetVal16, RetVal16));
        }
        
    }
    
    public final void doMaxCalResourceSizeReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal17 = new String[1];
            ArrayHelper.initStrings(RetVal17, 0);
            RetVal17[0] = "";
            ArrayHelper.concat("CalDAVOptions.MaxResourceSize: ", SBStrUtils.intToStr(getCalDAVOptions().getMaxResourceSize()), RetVal17);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxCalResourceSizeReadValue", RetVal17[0]);
        }
        
        // A size of zero or less is reported as Integer.MAX_VALUE; -1 and 0 both give
        // "2147483647".
        TSBString.assign(SBStrUtils.intToStr((getCalDAVOptions().getMaxResourceSize() <= 0) ? Integer.MAX_VALUE : getCalDAVOptions().getMaxResourceSize())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal18 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxCalResourceSizeReadValue", StringHelper.concat("Value: ", Value, RetVal18, RetVal18));
        }
        
    }
    
    public final void doMaxCardResourceSizeReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal19 = new String[1];
            ArrayHelper.initStrings(RetVal19, 0);
            RetVal19[0] = "";
            ArrayHelper.concat("CardDAVOptions MaxResourceSize: ", SBStrUtils.intToStr(getCardDAVOptions().getMaxResourceSize()), RetVal19);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxCardResourceSizeReadValue", RetVal19[0]);
        }
        
        // Same rule as the CalDAV size: a size of zero or less is reported as "2147483647".
        TSBString.assign(SBStrUtils.intToStr((getCardDAVOptions().getMaxResourceSize() <= 0) ? Integer.MAX_VALUE : getCardDAVOptions().getMaxResourceSize())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal20 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxCardResourceSizeReadValue", StringHelper.concat("Value: ", Value, RetVal20, RetVal20));
        }
        
    }
    
    public final void doMaxDataTimeReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        // The CalDAV maximum date is sent as an XML date string. Success is always true.
        TSBString.assign(SBXMLUtils.dateTimeToXMLString(getCalDAVOptions().getMaxDateTime())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal21 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxDataTimeReadValue", StringHelper.concat("Value: ", Value, RetVal21, RetVal21));
        }
        
    }
    
    public final void doMaxInstancesReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        // A recurrence limit of zero or less is reported as Integer.MAX_VALUE.
        TSBString.assign(SBStrUtils.intToStr((getCalDAVOptions().getMaxRecurrenceInstances() <= 0) ? Integer.MAX_VALUE : getCalDAVOptions().getMaxRecurrenceInstances())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal22 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxInstancesReadValue", StringHelper.concat("Value: ", Value, RetVal22, RetVal22));
        }
        
    }
    
    public final void doMinDataTimeReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        // The CalDAV minimum date is sent as an XML date string. Success is always true.
        TSBString.assign(SBXMLUtils.dateTimeToXMLString(getCalDAVOptions().getMinDateTime())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal23 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMinDataTimeReadValue", StringHelper.concat("Value: ", Value, RetVal23, RetVal23));
        }
        
    }
    
    
    /**
     * Does nothing when no OnOpenConnection handler is assigned.
     */
    public final void doOpenConnection(DestructibleObject sender) {
        if (FOnOpenConnection.method.code != null) {
            FOnOpenConnection.invoke(this);
        }
    }
    
}
