/*
 * Holds the arguments for creating an object: name, description, MIME type, starred and
 * keep-revision flags, parent IDs and the response field list. Values are set only by the
 * constructor and read through getters. Destroy releases the strings and the parents array and
 * frees FObj.
 */
package obnorix.Cloud;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElGoogleDriveCreateParams extends TSBBaseObject 
{
	

	protected String FDescription;
	protected String FFields;
	protected boolean FKeepRevisionForever;
	protected String FMimeType;
	protected String FName;
	/**
	 * Both constructors leave this null; Destroy frees whatever it holds at that point.
	 */
	protected TElGoogleDriveDataStorageObject FObj;
	protected String[] FParents;
	protected boolean FStarred;
	
	public TElGoogleDriveCreateParams(String name, String description, String mimeType, boolean starred, String[] parents, boolean keepRevisionForever, String fields) 
	{
		super();
		FDescription = description;
		FFields = fields;
		FMimeType = mimeType;
		FName = name;
		FObj = null;
		FParents = SBBufferUtils.cloneArray(parents);
		FKeepRevisionForever = keepRevisionForever;
		FStarred = starred;
	}

	/**
	 * Leaves all strings, the parents array and FObj null and both flags false.
	 */
	public TElGoogleDriveCreateParams() 
	{
		super();
	}

	@Override
	public void Destroy()
	{
		String[] tempRef_FDescription = new String[]{FDescription};
		SBUtils.releaseString(tempRef_FDescription);
		FDescription = tempRef_FDescription[0];
		String[] tempRef_FFields = new String[]{FFields};
		SBUtils.releaseString(tempRef_FFields);
		FFields = tempRef_FFields[0];
		String[] tempRef_FMimeType = new String[]{FMimeType};
		SBUtils.releaseString(tempRef_FMimeType);
		FMimeType = tempRef_FMimeType[0];
		String[] tempRef_FName = new String[]{FName};
		SBUtils.releaseString(tempRef_FName);
		FName = tempRef_FName[0];
		String[][] tempRef_tempVar = new String[][]{FParents};
		SBUtils.releaseArray(tempRef_tempVar);
		FParents = tempRef_tempVar[0];
		Object[] tempRef_FObj = new Object[]{FObj};
		SBUtils.freeAndNil(tempRef_FObj);
		FObj = (TElGoogleDriveDataStorageObject)tempRef_FObj[0];
		super.Destroy();
	}

	public String getDescription() 
	{
		return FDescription;
	}

	public String getFields() 
	{
		return FFields;
	}

	public boolean getKeepRevisionForever() 
	{
		return FKeepRevisionForever;
	}

	public String getMimeType() 
	{
		return FMimeType;
	}

	public String getName() 
	{
		return FName;
	}

	/**
	 * Returns the stored array itself, so changes by the caller affect these parameters.
	 */
	public String[] getParents() 
	{
		return FParents;
	}

	public boolean getStarred() 
	{
		return FStarred;
	}

}
