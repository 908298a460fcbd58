package obnorix.KMIP.Server;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPGetAttributeListRequest;
import obnorix.KMIP.TElKMIPGetAttributesRequest;
import obnorix.KMIP.TElKMIPTemplateAttribute;

/**
 * Built-In KMIP Server that keeps managed objects in the built-in storage,
 * based on the TElKMIPBaseServer class.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
    /**
     * The storage is committed or discarded and then closed in doFinishProcess, once per processed
     * request.
     */
    protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

    @Override
    public void doFinishProcess(int ExceptionCode)
    {
        // Logging happens only when a dumper is installed and its level is not zero; the storage
        // handling below does not depend on it.
        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
        {
            if (ExceptionCode != 0)
            	obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                     "KMIPServer", "SBKMIPBuiltInServer",
            	                                     "TElKMIPBuiltInServer", "DoFinishProcess",
            	                                     "Close storage without save changes");
            else
            	obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                     "KMIPServer", "SBKMIPBuiltInServer",
            	                                     "TElKMIPBuiltInServer", "DoFinishProcess",
            	                                     "Close storage with save changes");
        }
        // Changes are committed only when processing finished with a zero code; on any non-zero
        // code the storage is closed and uncommitted changes are not saved.
        if (ExceptionCode == 0)
            FStorage.commit();
        // Close runs on both paths, after commit on the success path, so the storage is never left
        // open after a request.
        FStorage.close();
    }

    @Override
    public void doGetAttributeList( TElKMIPGetAttributeListRequest Request, TSBInteger ExceptionCode)
    {
        int ObjectLocation;
        boolean ObjectIsDeleted;
        String UniqueIdentifier;
        TElStringList AttributeNames;
        short[] objType = new short[1];
        boolean[] deletedFlag = {false};

        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
        {
        	obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                 "KMIPServer", "SBKMIPBuiltInServer",
            	                                 "TElKMIPBuiltInServer", "DoGetAttributeList",
            	                                 "Execution of the request to returns list of "+
            	                                 "the attribute names associated with a Managed " +
            	                                 "Object");
            // concat writes its result into the one-element array, which acts as an out parameter.
            String[] _temp_string_0 = new String[1];
            ArrayHelper.fillEmpty( _temp_string_0, 0 );
            _temp_string_0[0] = "";
            ArrayHelper.concat("UniqueIdentifier: ", Request.getUniqueIdentifier(), _temp_string_0);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                 "KMIPServer", "SBKMIPBuiltInServer",
            	                                 "TElKMIPBuiltInServer", "DoGetAttributeList",
            	                                 _temp_string_0[0]);
        }
        // ExceptionCode is an out value; it is reset to 0 first so that any early return below
        // leaves either 0 or the failure response's code.
        TSBInteger.assign( 0 ).fpcDeepCopy(ExceptionCode);
        UniqueIdentifier = Request.getUniqueIdentifier();
        if (((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0)) && FCanUseIDPlaceholder )
        
        // attempt to retrieve the ID placeholder first

            UniqueIdentifier = FIDPlaceholder;
        
        // This check also covers the case where the placeholder is used but is itself null or
        // empty.
        if ((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0) )
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              1,
                                              "UniqueIdentifier is empty",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        // objType and deletedFlag are one-element arrays that findObject fills; they are only read
        // after a location other than -1 is returned.
        ObjectLocation =  findObject(UniqueIdentifier, objType, deletedFlag);
		short ObjectType = objType[0];
        ObjectIsDeleted = deletedFlag[0];
        if (ObjectLocation == -1)
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              1,
                                              "Object not found",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        // A found but deleted object is rejected with its own code, so a client can tell it apart
        // from a missing one.
        if (ObjectIsDeleted )
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              13,
                                              "Object is archived",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        // now prepare the list of all object attribute names
        AttributeNames = getAllObjectAttributeNames(ObjectType, ObjectLocation);
        // The name list is freed in finally even if building the response throws.
        try
        {
            getAttributeList(0, UniqueIdentifier, AttributeNames, Request.getUniqueID(), null, null);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {AttributeNames});
        }
        return;
    }

    @Override
    public void doGetAttributes( TElKMIPGetAttributesRequest Request, TSBInteger ExceptionCode)
    {
        int i, ObjectLocation;
        boolean ObjectIsDeleted;
        String UniqueIdentifier;
        TElKMIPTemplateAttribute AttributesList;
        TElStringList AttributeList;
        TSBBoolean PreventRetrieval = new TSBBoolean();
        short[] objType = new short[1];
        boolean[] deletedFlag = {false};

        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
        {
        	obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                 "KMIPServer", "SBKMIPBuiltInServer",
            	                                 "TElKMIPBuiltInServer", "DoGetAttributes",
            	                                 "Execution of the request to returns one or"+
            	                                 " more attributes associated with a Managed Object");
            String[] _temp_string_1 = new String[1];
            ArrayHelper.fillEmpty( _temp_string_1, 0 );
            _temp_string_1[0] = "";
            ArrayHelper.concat("UniqueIdentifier: ", Request.getUniqueIdentifier(), _temp_string_1);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                 "KMIPServer", "SBKMIPBuiltInServer",
            	                                 "TElKMIPBuiltInServer", "DoGetAttributes",
            	                                 _temp_string_1[0]);
            // A count of zero or less is logged as empty; the else branch relies on at least one
            // name being present.
            if ( Request.getAttributeNamesCount() <= 0)
            	obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                	                                 "KMIPServer", "SBKMIPBuiltInServer",
                	                                 "TElKMIPBuiltInServer", "DoGetAttributes",
                	                                 "Attribute Names: empty");
            else
            {
                String tmp_string = "Attribute Names: ";
                // Builds the log text so that every name except the last gets a trailing
                // separator; for names A, B and C the result is "Attribute Names: A, B, C". With a
                // single name the loop is skipped, because the count minus 2 is -1, and only the
                // append below runs.
                i=-1;
                // all names but the last one are followed by a separator
                if (Request.getAttributeNamesCount() - 2 >= 0)
                {
                    do
                    {
                        i++;
                        String[] _temp_result = new String[1];
                        ArrayHelper.fillEmpty( _temp_result, 0 );
                        _temp_result[0] = tmp_string;
                        String[] _temp_string_2 = new String[3];
                        ArrayHelper.fillEmpty( _temp_string_2, 0 );
                        _temp_string_2[0] = tmp_string;
                        _temp_string_2[1] =  Request.getAttributeName(i);
                        _temp_string_2[2] =  ", ";
                        ArrayHelper.concatArray(_temp_result, _temp_string_2);
                        tmp_string = _temp_result[0];
                    } while (Request.getAttributeNamesCount() - 2 > i);
                }

                String[] _temp_string_3 = new String[1];
                ArrayHelper.fillEmpty( _temp_string_3, 0 );
                _temp_string_3[0] = tmp_string;

                ArrayHelper.concat(tmp_string, Request.getAttributeName(Request.getAttributeNamesCount() - 1), _temp_string_3);

                tmp_string = _temp_string_3[0];
                obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                	                                 "KMIPServer", "SBKMIPBuiltInServer",
                	                                 "TElKMIPBuiltInServer", "DoGetAttributes",
                	                                 tmp_string);
            }
        }
        TSBInteger.assign( 0 ).fpcDeepCopy(ExceptionCode);
        UniqueIdentifier = Request.getUniqueIdentifier();
        if (((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0)) && FCanUseIDPlaceholder )
        
        // attempt to retrieve the ID placeholder first

            UniqueIdentifier = FIDPlaceholder;
        if ((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0) )
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              1,
                                              "UniqueIdentifier is empty",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        ObjectLocation =  findObject(UniqueIdentifier, objType, deletedFlag);
		short ObjectType = objType[0];
        ObjectIsDeleted = deletedFlag[0];
        if (ObjectLocation == -1)
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              1,
                                              "Object not found",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        if (ObjectIsDeleted )
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              13,
                                              "Object is archived",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        // let the user reject the retrieval
        TSBBoolean.assign( false).fpcDeepCopy(PreventRetrieval);
        doBeforeGetAttributes(UniqueIdentifier, PreventRetrieval);
        if (TSBBoolean.assign(PreventRetrieval))
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              12,
                                              "Rejected by user",
                                              Request.getUniqueID(),
                                              null )).fpcDeepCopy(ExceptionCode);
            return;
        }
        // Retrieve the list of all requested attribute names first
        AttributeList = new TElStringList();
        try
        {
            i=-1;
            // An empty request leaves AttributeList empty; the names are copied in request order,
            // and duplicates are kept.
            if (Request.getAttributeNamesCount() - 1 >= 0)
            {
                do
                {
                    i++;
                    AttributeList.add(Request.getAttributeName(i));
                } while (Request.getAttributeNamesCount() - 1 > i);
            }
            AttributesList = getAllObjectAttributes(ObjectType,
            		ObjectLocation,
            		AttributeList);
            // The nested finally blocks free the fetched attributes first and the name list last,
            // whether or not the response or the handler throws.
            try
            {
                // The handler may replace ExceptionCode; a non-zero value turns the reply into a
                // failure carrying that same code instead of the attribute list.
                doAfterGetAttributes(UniqueIdentifier, AttributesList, /*out*/ ExceptionCode);
                if (TSBInteger.assign( ExceptionCode) != 0 )
                    baseFailureResponse(Request.getOperation(), TSBInteger.assign(ExceptionCode), Request.getUniqueID());
                else
                //otherwise return the attributes
                    getAttributes(0, UniqueIdentifier, AttributesList, Request.getUniqueID(), null, null);
            } finally {
                SBUtils.freeAndNil(new Object[] {AttributesList});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {AttributeList});
        }
        return;
    }

}
