package obnorix.Cloud;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/**
* The base class for the parameters of Dropbox operations.
**/
class TElDropboxBaseParams extends TSBBaseObject
{
	protected TElStringList FPars;
	protected String FIdentifier;
	protected TSBDropboxDataStorageIdentifierType FIdentifierType;
	
	
	
	/**
	* Returns the identifier used by the operation.
	**/
	public String getIdentifier()
	{
		return FIdentifier;
	}
	
	/**
	* Returns the identifier's type to be used to perform the operation.
	**/
	public TSBDropboxDataStorageIdentifierType getIdentifierType()
	{
		return FIdentifierType;
	}
	
	/**
	* Returns the extra parameters.
	**/
	public TElStringList getPars()
	{
		return FPars;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Leaves all three fields unset, so the getters return null.
	 */
	public TElDropboxBaseParams() {}
	
	public TElDropboxBaseParams(String identifier, TSBDropboxDataStorageIdentifierType identifierType, TElStringList pars)
	{
		super();
		// Keeps the caller's list reference without copying it, so later changes to that list show
		// through getPars.
		FPars = pars;
		FIdentifier = identifier;
		FIdentifierType = identifierType;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
