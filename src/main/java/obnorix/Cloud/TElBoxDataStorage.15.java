package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;

// The user and email-alias operations of the box storage. They compose request URLs,
// send the requests and write debug output. The members they use from the rest of the class are:
//   public final int performPost(String path, String emptyStr, TElJsonObject body, boolean z, TElJsonObject[] responses)
//   public final int performPut(String path, String emptyStr, TElStream stream, String contentType, boolean z, TElJsonObject[] responses)
//   public final int performDelete(String path, String emptyStr, boolean z, TElJsonObject[] responses)
//   public final int performGet(String path, String emptyStr, boolean z, TElJsonObject[] responses)
//   public final void raiseServerError(int status, TElJsonObject[] responses)
//   public final String userComposeUrl(String userId, String path, String fields)
public class TElBoxDataStorage extends TElCustomDataStorage
{
	    /**
	     * Builds the URL for a user's email aliases, or for one alias when aliasId is not empty,
	     * by passing the alias path to userComposeUrl.
	     */
	    public final String userEmailAliasComposeUrl(String userId,String aliasId,String fields)
	    {
	    	// Trace output is built only when a dumper exists and its level is not zero, so the
	    	// string concatenation costs nothing when tracing is off.
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", "UserId: " + userId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", "AliasId: " + aliasId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", "Fields: " + fields);
	        }
	        
	        String path = null;
	        {
	            StringBuilder builder2 = new StringBuilder("/email_aliases");
	            {
	                // An empty aliasId yields the collection path "/email_aliases", which add and
	                // list use; an id such as "42" yields "/email_aliases/42", which delete uses.
	                if (!SBStrUtils.stringIsEmpty(aliasId))
	                {
	                    builder2.append('/');
	                    builder2.append(aliasId);
	                }
	
	                path = builder2.toString();
	            }SBUtils.freeAndNil(new Object[]{builder2});
	        }
	
	        String result = userComposeUrl(userId, path, fields);
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", "Result: "+result);   
	        }
	        return result;
	    }

	    /**
	     * Fetches one user. If obj is given, the reply is loaded into it and freed; otherwise the
	     * caller owns the returned JSON object.
	     */
	    public final TElJsonObject userGet(String userId, String fields, TElBoxUser obj)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserGet", "UserId: " + userId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserGet", "Fields: " + fields);
		    	if (obj == null) 
			    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserGet", "Obj: NULL");
	        }
	    	
	        String result = userComposeUrl(userId, SBStrUtils.EmptyString, fields);
	        TElJsonObject[] responses = new TElJsonObject[1];
	        int statusCode = performGet(result, SBStrUtils.EmptyString, false, responses);
	        TElJsonObject response1 = responses[0];
	        if (statusCode != 200) 
	        {
	            // The response goes in through an array so raiseServerError can hand back a
	            // replacement; whatever it leaves in slot 0 is what gets logged and returned.
	            TElJsonObject[] errorResponses = {response1};
	            raiseServerError(statusCode, errorResponses);
	            response1 = errorResponses[0];
	        }
	        SBUtils.releaseString(new String[]{result});
	
	        // The check for null comes before getText, since the response slot can be empty when
	        // no JSON reply was produced.
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response1 != null) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserGet", "Result: "+response1.getText());   
	        }

	        // When the result is loaded into obj, the JSON object is freed and null is returned
	        if (obj != null) 
	        {
	            boolean processedAllFields = true;
	            try {
	                obj.load(response1, processedAllFields);
	            }finally {
	                // The free runs in a finally block, so the response is released even when load
	                // throws, and obj may then be left partly loaded.
	                Object[] freed = {response1};
	                SBUtils.freeAndNil(freed);
	                response1 = (TElJsonObject) freed[0];
	            }
	        }
	
	        return response1;
	    }

	    public final void userEmailAliasDelete(String userId, String aliasId)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasDelete", "UserId: " + userId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasDelete", "AliasId: " + aliasId);
	        }
	    	
	        String result = userEmailAliasComposeUrl(userId, aliasId, SBStrUtils.EmptyString);
	
	        TElJsonObject[] responses = new TElJsonObject[1];
	        int statusCode = performDelete(result, SBStrUtils.EmptyString, true, responses);
	        TElJsonObject response = responses[0];
	
	        // Only 204 counts as success here. The delete reply carries no body to return, so
	        // nothing is handed back.
	        if (statusCode != 204)
	        {
	            raiseServerError(statusCode, new TElJsonObject[]{response});
	        }
	        SBUtils.releaseString(new String[]{result});
	    }
	    
	    
	    
	    public final TElJsonObject userEmailAliasAdd(String userId,String email,String fields)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", "UserId: " + userId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", "Email: " + email);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", "Fields: " + fields);
	        }
	    	
	        String result = userEmailAliasComposeUrl(userId, SBStrUtils.EmptyString, fields);
	        TElJsonObject result_obj = null;
	        TElJsonObject request = null;
	        {
	            request = new TElJsonObject();
	            try {
	                request.setStringValue("email", email);
	                TElJsonObject[] responses = new TElJsonObject[1];
	                int statusCode = performPost(result, SBStrUtils.EmptyString, request, false, responses);
	                result_obj = responses[0];
	
	                // Creation succeeds only with 201. Any other status, including 200, is passed
	                // to raiseServerError.
	                if (statusCode != 201)
	                {
	                    // The response goes in through an array so raiseServerError can hand back
	                    // a replacement; whatever it leaves in slot 0 is the result.
	                    TElJsonObject[] errorResponses = {result_obj};
	                    raiseServerError(statusCode, errorResponses);
	                    result_obj = errorResponses[0];
	                }
	
	            } finally {
	                // The request is always released here, but result_obj is not: the caller owns
	                // the returned object.
	                SBUtils.freeAndNil(new Object[]{request});
	                SBUtils.releaseString(new String[]{result});
	            }
	
	        }
	        
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result_obj != null) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", "Result: "+result_obj.getText());   
	        }
	
	        return result_obj;
	    }
	    
	    /**
	     * Lists a user's email aliases. The caller owns the returned JSON object.
	     */
	    public final TElJsonObject userEmailAliasList(String userId, String fields)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", "UserId: " + userId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", "Fields: " + fields);
	        }
	    	
	        String result = userEmailAliasComposeUrl(userId, SBStrUtils.EmptyString, fields);
	        TElJsonObject[] responses = new TElJsonObject[1];
	        int statusCode = performGet(result, SBStrUtils.EmptyString, false, responses);
	        TElJsonObject response = responses[0];
	
	        if (statusCode != 200) 
	        {
	            TElJsonObject[] errorResponses = {response};
	            raiseServerError(statusCode, errorResponses);
	            response = errorResponses[0];
	        }
	        SBUtils.releaseString(new String[]{result});
	        
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", "Result: "+response.getText());   
	        }
	
	        return response;
	    }
	    
	    /**
	     * Lists users. The caller owns the returned JSON object.
	     */
	    public final TElJsonObject userList(String fields)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserList", "Fields: " + fields);
	        }
	    	
	        // No user id and no extra path are given, so only the fields selection distinguishes
	        // this URL.
	        String result = userComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, fields);
	        TElJsonObject[] responses = new TElJsonObject[1];
	        int statusCode = performGet(result, SBStrUtils.EmptyString, false, responses);
	        TElJsonObject response = responses[0];
	        if (statusCode != 200) 
	        {
	            TElJsonObject[] errorResponses = {response};
	            raiseServerError(statusCode, errorResponses);
	            response = errorResponses[0];
	        }
	        SBUtils.releaseString(new String[]{result});
	        
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserList", "Result: "+response.getText());   
	        }
	        return response;
	    }
	    
	    /**
	     * Sends changes as a JSON body with PUT. changes must not be null: it is written to the
	     * stream unconditionally, even though the debug block checks it for null.
	     */
	    public final TElJsonObject userUpdate(String userId,TElJsonObject changes,TElBoxUser obj)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", "UserId: " + userId);
	    		if (changes != null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", "Changes: " + changes.getText());
		    	if (obj == null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", "Obj: NULL");
	        }
	    	
	        String result = userComposeUrl(userId, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	        TElJsonObject response = null;
	        TElMemoryStream stream = new TElMemoryStream();
	        try {
	            changes.write(stream);
	            // Writing leaves the stream positioned at its end, so it is rewound here;
	            // otherwise performPut would start reading after the JSON text.
	            SBStreams.setStreamPosition(stream, 0L);
	            TElJsonObject[] responses = new TElJsonObject[1];
	            int statusCode = performPut(result, SBStrUtils.EmptyString, stream, "application/json", false, responses);
	            response = responses[0];
	
	            if (statusCode != 200) 
	            {
	                TElJsonObject[] errorResponses = {response};
	                raiseServerError(statusCode, errorResponses);
	                response = errorResponses[0];
	            }
	
	        } finally {
	            // The stream and the URL are released here on both the success and the error path.
	            SBUtils.freeAndNil(new Object[]{stream});
	            SBUtils.releaseString(new String[]{result});
	        }
	        
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", "Result: "+response.getText());   
	        }

	        // When the result is loaded into obj, the JSON object is freed and null is returned
	        if (obj != null) 
	        {
	            boolean processedAllFields = true;
	            try {
	                obj.load(response, processedAllFields);
	            }finally {
	                // The free runs in a finally block, so the response is released even when load
	                // throws, and obj may then be left partly loaded.
	                Object[] freed = {response};
	                SBUtils.freeAndNil(freed);
	                response = (TElJsonObject) freed[0];
	            }
	        }
	
	        return response;
	    }

	    /**
	     * Casting to the type parameter is erased at run time, so any Throwable, checked or not,
	     * is thrown without being declared.
	     */
	    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	    {
	        throw (T) thrown;
	    }
}
