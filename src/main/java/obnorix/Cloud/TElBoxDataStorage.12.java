package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import support.ArrayHelper;

/**
 * Box implementation of the data storage with membership and copy operations. Every method follows
 * one pattern: trace the inputs, compose the URL, send the request, check one expected status
 * code, release the URL and trace the result.
 */
public class TElBoxDataStorage extends TElCustomDataStorage
{
	/**
	 * Creates a membership from Props by POST. Only status 201 counts as success; any other code
	 * goes through raiseServerError with the response object.
	 */
	public final TElJsonObject membershipCreate(TElJsonObject Props, String AddedFields)
	{
	  TElJsonObject ResultObject;
	  String ResultJson;
	  TElDumper dumper = SBDumper.Dumper;
	  // Tracing runs only when a dumper is installed and its level ordinal is nonzero, so none of
	  // these messages are built otherwise.
	  if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	         // Props is checked for null because getText is called on it. AddedFields is appended
	         // as given, without a check.
	         if (Props != null) {
	        	 TElDumper propsDumper = SBDumper.Dumper;
	        	 TSBDumperDetailLevel propsLevel = TSBDumperDetailLevel.ddlDebug;
	        	 String propsObjectId = this.getInternalObjectID();
	        	 String[] propsMessage = new String[1];
	             ArrayHelper.initialize(propsMessage, 0);
	        	 propsMessage[0] = "";
	        	 ArrayHelper.append("Props: ", Props.getText(), propsMessage);
	        	 propsDumper.writeString(propsLevel, propsObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", propsMessage[0]);
	         }
	         TElDumper fieldsDumper = SBDumper.Dumper;
	         TSBDumperDetailLevel fieldsLevel = TSBDumperDetailLevel.ddlDebug;
	         String fieldsObjectId = this.getInternalObjectID();
	         String[] fieldsMessage = new String[1];
	         ArrayHelper.initialize(fieldsMessage, 0);
	         fieldsMessage[0] = "";
	         ArrayHelper.append("Fields: ", AddedFields, fieldsMessage);
	         fieldsDumper.writeString(fieldsLevel, fieldsObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", fieldsMessage[0]);
	       }

	  // An empty membership id composes the collection URL, which the POST targets. AddedFields is
	  // still applied.
	  String Url = this.membershipComposeUrl(SBStrUtils.EmptyString, AddedFields);
	  ResultJson = SBStrUtils.EmptyString;
	  // performPost returns the parsed response through this one-element holder and returns the
	  // HTTP status directly.
	  TElJsonObject[] ResultHolder = new TElJsonObject[1];
	  // The second argument is the slot objectCopy fills with TagValue. Here it is passed empty.
	  int ResultCode = this.performPost(Url, ResultJson, Props, false, ResultHolder);
	  ResultObject = ResultHolder[0];
	  if (ResultCode != 201)
	  {
	    // raiseServerError takes the response in a holder and may put a different object back in
	    // it. The result is therefore read back from the holder.
	    TElJsonObject[] ErrorHolder = {ResultObject};
	    this.raiseServerError(ResultCode, ErrorHolder);
	    ResultObject = ErrorHolder[0];
	  }

	  // releaseString takes a String array, so Url is wrapped in a one-element holder.
	  String[] UrlHolder = new String[1];
	  ArrayHelper.initialize(UrlHolder, 0);
	  UrlHolder[0] = Url;
	  SBUtils.releaseString(UrlHolder);
	  // The dumper is read again after the request instead of reusing the earlier reference.
	  dumper = SBDumper.Dumper;
	  if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	         // ResultObject can be null here, and getText would then be called on null, so the
	         // trace is skipped.
	         if (ResultObject != null) {
	           TElDumper resultDumper = SBDumper.Dumper;
	           TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
	           String resultObjectId = this.getInternalObjectID();
	           String[] resultMessage = new String[1];
	           ArrayHelper.initialize(resultMessage, 0);
	           resultMessage[0] = "";
	           ArrayHelper.append("Result: ", ResultObject.getText(), resultMessage);
	           resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", resultMessage[0]);
	         }

	       }

	  return ResultObject;
	}

	/**
	 * Deletes a membership by id. Only status 204 counts as success. Nothing is returned, so the
	 * holder that raiseServerError may update is not read back.
	 */
	public final void  membershipDelete(String MembershipId)
	{
	  int ResultCode;
	  String ResultJson;
	  TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	           TElDumper idDumper = SBDumper.Dumper;
	           TSBDumperDetailLevel idLevel = TSBDumperDetailLevel.ddlDebug;
	           String idObjectId = this.getInternalObjectID();
	           String[] idMessage = new String[1];
	           ArrayHelper.initialize(idMessage, 0);
	           idMessage[0] = "";
	           ArrayHelper.append("MembershipId: ", MembershipId, idMessage);
	           idDumper.writeString(idLevel, idObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipDelete", idMessage[0]);
	         }

	  String Url = this.membershipComposeUrl(MembershipId, SBStrUtils.EmptyString);
	  ResultJson = SBStrUtils.EmptyString;
	  TElJsonObject[] ResultHolder = new TElJsonObject[1];
	  // The boolean argument is true here, while the create, get and list calls in this class pass
	  // false.
	  ResultCode = this.performDelete(Url, ResultJson, true, ResultHolder);
	  TElJsonObject ResultObject = ResultHolder[0];
	  if (ResultCode != 204)
	    this.raiseServerError(ResultCode, new TElJsonObject[]{ResultObject});

	  String[] UrlHolder = new String[1];
	  ArrayHelper.initialize(UrlHolder, 0);
	  UrlHolder[0] = Url;
	  SBUtils.releaseString(UrlHolder);
	}

	/**
	 * Fetches one membership by id. Only status 200 counts as success.
	 */
	public final TElJsonObject  membershipGet(String MembershipId, String AddedFields)
	{
	  TElJsonObject ResultObject;
	  String ResultJson;
	  TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	           TElDumper idDumper = SBDumper.Dumper;
	           TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
	           String objectId = this.getInternalObjectID();
	           String[] message = new String[1];
	           ArrayHelper.initialize(message, 0);
	           message[0] = "";
	           ArrayHelper.append("MembershipId: ", MembershipId, message);
	           idDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", message[0]);
	           TElDumper fieldsDumper = SBDumper.Dumper;
	           objectId = this.getInternalObjectID();
	           message = new String[1];
	           ArrayHelper.initialize(message, 0);
	           message[0] = "";
	           ArrayHelper.append("Fields: ", AddedFields, message);
	           fieldsDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", message[0]);
	         }

	  // Both the id and AddedFields go into the URL. Nothing is sent in a body.
	  String Url = this.membershipComposeUrl(MembershipId, AddedFields);
	  ResultJson = SBStrUtils.EmptyString;
	  TElJsonObject[] ResultHolder = new TElJsonObject[1];
	  int ResultCode = this.performGet(Url, ResultJson, false, ResultHolder);
	  ResultObject = ResultHolder[0];
	  if (ResultCode != 200)
	  {
	    TElJsonObject[] ErrorHolder = {ResultObject};
	    this.raiseServerError(ResultCode, ErrorHolder);
	    ResultObject = ErrorHolder[0];
	  }

	  String[] UrlHolder = new String[1];
	  ArrayHelper.initialize(UrlHolder, 0);
	  UrlHolder[0] = Url;
	  SBUtils.releaseString(UrlHolder);
	  dumper = SBDumper.Dumper;
	  if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	         if (ResultObject != null) {
	           TElDumper resultDumper = SBDumper.Dumper;
	           TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
	           String resultObjectId = this.getInternalObjectID();
	           String[] resultMessage = new String[1];
	           ArrayHelper.initialize(resultMessage, 0);
	           resultMessage[0] = "";
	           ArrayHelper.append("Result: ", ResultObject.getText(), resultMessage);
	           resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", resultMessage[0]);
	         }

	       }

	  return ResultObject;
	}

	/**
	 * Lists the memberships of a group. The URL is the group URL with the "/memberships" suffix.
	 * Only status 200 counts as success.
	 */
	public final TElJsonObject  membershipListByGroup(String GroupId, String AddedFields)
	{
		TElJsonObject ResultObject;
		String ResultJson;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper groupDumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectId = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.append("GroupId: ", GroupId, message);
			groupDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", message[0]);
			TElDumper fieldsDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.append("Fields: ", AddedFields, message);
			fieldsDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", message[0]);
		}

		String Url = this.groupComposeUrl(GroupId, "/memberships", AddedFields);
		ResultJson = SBStrUtils.EmptyString;
		TElJsonObject[] ResultHolder = new TElJsonObject[1];
		int ResultCode = this.performGet(Url, ResultJson, false, ResultHolder);
		ResultObject = ResultHolder[0];
		if (ResultCode != 200) {
			TElJsonObject[] ErrorHolder = {ResultObject};
			this.raiseServerError(ResultCode, ErrorHolder);
			ResultObject = ErrorHolder[0];
		}

		String[] UrlHolder = new String[1];
		ArrayHelper.initialize(UrlHolder, 0);
		UrlHolder[0] = Url;
		SBUtils.releaseString(UrlHolder);
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() !=0) {
			if (ResultObject != null) {
				TElDumper resultDumper = SBDumper.Dumper;
				TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
				String resultObjectId = this.getInternalObjectID();
				String[] resultMessage = new String[1];
				ArrayHelper.initialize(resultMessage, 0);
				resultMessage[0] = "";
				ArrayHelper.append("Result: ", ResultObject.getText(), resultMessage);
				resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", resultMessage[0]);
			}
		}

		return ResultObject;
	}

	/**
	 * Lists the memberships of a user. The URL is the user URL with the "/memberships" suffix.
	 * Only status 200 counts as success.
	 */
	public final TElJsonObject membershipListByUser(String UserId, String AddedFields)
	{
		TElJsonObject ResultObject;
		String ResultJson;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper userDumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectId = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.append("UserId: ", UserId, message);
			userDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", message[0]);
			TElDumper fieldsDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.append("Fields: ", AddedFields, message);
			fieldsDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", message[0]);
		}

		String Url = this.userComposeUrl(UserId, "/memberships", AddedFields);
		ResultJson = SBStrUtils.EmptyString;
		TElJsonObject[] ResultHolder = new TElJsonObject[1];
		int ResultCode = this.performGet(Url, ResultJson, false, ResultHolder);
		ResultObject = ResultHolder[0];
		if (ResultCode != 200) {
			TElJsonObject[] ErrorHolder = {ResultObject};
			this.raiseServerError(ResultCode, ErrorHolder);
			ResultObject = ErrorHolder[0];
		}

		String[] UrlHolder = new String[1];
		ArrayHelper.initialize(UrlHolder, 0);
		UrlHolder[0] = Url;
		SBUtils.releaseString(UrlHolder);
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			if (ResultObject != null) {
				TElDumper resultDumper = SBDumper.Dumper;
				TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
				String resultObjectId = this.getInternalObjectID();
				String[] resultMessage = new String[1];
				ArrayHelper.initialize(resultMessage, 0);
				resultMessage[0] = "";
				ArrayHelper.append("Result: ", ResultObject.getText(), resultMessage);
				resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", resultMessage[0]);
			}
		}

		return ResultObject;
	}

	/**
	 * Updates a membership by PUT with Changes serialized as the JSON body. Only status 200 counts
	 * as success.
	 */
	public final TElJsonObject membershipUpdate(String MembershipId, TElJsonObject Changes)
	{
	  TElMemoryStream Body;
	  String Url;
	  TElJsonObject ResultJson1;
	  TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	           TElDumper idDumper = SBDumper.Dumper;
	           TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
	           String objectId = this.getInternalObjectID();
	           String[] message = new String[1];
	           ArrayHelper.initialize(message, 0);
	           message[0] = "";
	           ArrayHelper.append("MembershipId: ", MembershipId, message);
	           idDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", message[0]);
	           // Changes is null-checked only for tracing. The request itself calls Changes.write
	           // unconditionally.
	           if (Changes != null) {
	        	   TElDumper changesDumper = SBDumper.Dumper;
	        	   String changesObjectId = this.getInternalObjectID();
	               String[] changesMessage = new String[1];
	               ArrayHelper.initialize(changesMessage, 0);
	               changesMessage[0] = "";
	               ArrayHelper.append("Changes: ", Changes.getText(), changesMessage);
	        	   changesDumper.writeString(level, changesObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", changesMessage[0]);
	           }
	         }

	      // Url and Body are assigned before the try block so that the finally block can release
	      // both.
	      Url = this.membershipComposeUrl(MembershipId, SBStrUtils.EmptyString);
	      Body = new TElMemoryStream();

	    try {
	      Changes.write(Body);
	      // write leaves the stream position at the end. Rewinding to 0 lets performPut read the
	      // whole body.
	      SBStreams.setStreamPosition(Body, 0L);
	      String ResultJson = SBStrUtils.EmptyString;
	      TElJsonObject[] ResultHolder = new TElJsonObject[1];
	      // The body is sent with content type "application/json".
	      int ResultCode = this.performPut(Url, ResultJson, Body, "application/json", false, ResultHolder);
	      ResultJson1 = ResultHolder[0];
	      if (ResultCode != 200) {
	        TElJsonObject[] ErrorHolder = {ResultJson1};
	        this.raiseServerError(ResultCode, ErrorHolder);
	        ResultJson1 = ErrorHolder[0];
	      }
	    } finally {
	    	// freeAndNil works through an Object holder. Body is freed whether the request
	    	// succeeds or raiseServerError is reached.
	    	Object[] BodyHolder = {Body};
	    	SBUtils.freeAndNil(BodyHolder);
	    	Body = (TElMemoryStream) BodyHolder[0];
	    	String[] UrlHolder = new String[1];
	    	ArrayHelper.initialize(UrlHolder, 0);
	    	UrlHolder[0] = Url;
	    	SBUtils.releaseString(UrlHolder);
	    }

	    dumper = SBDumper.Dumper;
	    // The result is traced only after the finally block, once Body and Url have been released.
	    // The result object does not depend on either.
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && ResultJson1 != null) {
	         TElDumper resultDumper = SBDumper.Dumper;
	         TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
	         String resultObjectId = this.getInternalObjectID();
	         String[] resultMessage = new String[1];
	         ArrayHelper.initialize(resultMessage, 0);
	         resultMessage[0] = "";
	         ArrayHelper.append("Result: ", ResultJson1.getText(), resultMessage);
	         resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", resultMessage[0]);
	    }

	  return ResultJson1;
	}

	/**
	 * Copies a file or folder to NewParentId, optionally under NewName. TagValue is passed to
	 * performPost in the second argument slot. Only status 201 counts as success.
	 */
	public final TElJsonObject  objectCopy(String ObjectId, String TagValue, String NewParentId, String NewName, String AddedFields, boolean ObjectIsFolder)
	{
		TElJsonObject body;
		TElJsonObject ResultObject;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper argDumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectId = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.append("ObjectId: ", ObjectId, message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
			argDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.append("ETag: ", TagValue, message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
			argDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.append("NewParentId: ", NewParentId, message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
			argDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.append("NewName: ", NewName, message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
			argDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.append("Fields: ", AddedFields, message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
			argDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.append("ObjectIsFolder: ", SBUtils.sbBoolToStr(ObjectIsFolder), message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
		}

		// ObjectIsFolder selects the folder URL builder. Otherwise the file URL builder is used.
		// Both get the "/copy" suffix and AddedFields.
		String Url = !ObjectIsFolder ? this.fileComposeUrl(ObjectId, "/copy", AddedFields, false) : this.folderComposeUrl(ObjectId, "/copy", AddedFields);
		body = new TElJsonObject();

		try {
			// The body nests the parent id, for example {"parent":{"id":"123"},"name":"copy.txt"}.
			body.setValue("parent", new TElJsonObject());
			((TElJsonObject) body.getValue("parent")).setStringValue("id", NewParentId);
			// When NewName is empty, the "name" key is left out entirely, giving
			// {"parent":{"id":"123"}}.
			if (!SBStrUtils.stringIsEmpty(NewName))
				body.setStringValue("name", NewName);
			TElJsonObject[] ResultHolder = new TElJsonObject[1];
			int ResultCode = this.performPost(Url, TagValue, body, false, ResultHolder);
			ResultObject = ResultHolder[0];
			if (ResultCode != 201) {
				TElJsonObject[] ErrorHolder = {ResultObject};
				this.raiseServerError(ResultCode, ErrorHolder);
				ResultObject = ErrorHolder[0];
			}

		} finally {
			// The URL and the request JSON are released even if the request or the error handling
			// does not complete normally.
			String[] UrlHolder = new String[1];
			ArrayHelper.initialize(UrlHolder, 0);
			UrlHolder[0] = Url;
			SBUtils.releaseString(UrlHolder);
			Object[] BodyHolder = {body};
			SBUtils.freeAndNil(BodyHolder);
			body = (TElJsonObject) BodyHolder[0];
		}

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			// The result is traced only when the response parsed into a non-null object.
			if (ResultObject != null) {
				dumper = SBDumper.Dumper;
				TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
				String resultObjectId = this.getInternalObjectID();
				String[] resultMessage = new String[1];
                ArrayHelper.initialize(resultMessage, 0);
                resultMessage[0] = "";
                ArrayHelper.append("Result: ", ResultObject.getText(), resultMessage);
                dumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", resultMessage[0]);
			}
		}
		return ResultObject;
	}
}
