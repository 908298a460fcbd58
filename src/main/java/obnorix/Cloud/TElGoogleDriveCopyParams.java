package obnorix.Cloud;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * Arguments for one copy request. The parameterless constructor leaves the strings and
 * destinations null and both flags false.
 */
class TElGoogleDriveCopyParams extends TSBBaseObject 
{
	

	protected String FDescription;
	protected String[] FDestinations;
	protected String FFields;
	protected String FName;
	protected boolean FKeepRevisionForever;
	protected boolean FStarred;
	
	/**
	 * Creates a new set of copy parameters.
	 *@param name A name for the object
	 *@param description A short description of the object
	 *@param starred The new object's starred status
	 *@param destinations The destinations this file will be copied to
	 *@param keepRevisionForever Whether to retain this object's current revision indefinitely
	 *@param fields The fields requested in the response
	 */
	public TElGoogleDriveCopyParams(String name, String description, boolean starred, String[] destinations, boolean keepRevisionForever, String fields) 
	{
		super();
		FDescription = description;
		FDestinations = SBBufferUtils.cloneArray(destinations);
		FFields = fields;
		FName = name;
		FKeepRevisionForever = keepRevisionForever;
		FStarred = starred;
	}

	public TElGoogleDriveCopyParams() 
	{
		super();
	}

	/**
	 * Releases the strings and the destinations array.
	 */
	@Override
	public void Destroy()
	{
		String[] tempRef_FDescription = new String[]{FDescription};
		SBUtils.releaseString(tempRef_FDescription);
		FDescription = tempRef_FDescription[0];
		String[] tempRef_FFields = new String[]{FFields};
		SBUtils.releaseString(tempRef_FFields);
		FFields = tempRef_FFields[0];
		String[] tempRef_FName = new String[]{FName};
		SBUtils.releaseString(tempRef_FName);
		FName = tempRef_FName[0];
		String[][] tempRef_tempVar = new String[][]{FDestinations};
		SBUtils.releaseArray(tempRef_tempVar);
		FDestinations = tempRef_tempVar[0];
		super.Destroy();
	}

	public String getDescription() 
	{
		return FDescription;
	}

	/**
	 * Returns the stored array itself, so a caller who edits it changes these parameters.
	 */
	public String[] getDestinations() 
	{
		return FDestinations;
	}

	public String getFields() 
	{
		return FFields;
	}

	public boolean getKeepRevisionForever() 
	{
		return FKeepRevisionForever;
	}

	public String getName() 
	{
		return FName;
	}

	public boolean getStarred() 
	{
		return FStarred;
	}

}
