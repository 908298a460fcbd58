/*
 * Holds the ACL settings a WebDAV server reads: an on/off flag, a principal backend, a
 * matching-principals limit, a list of abstract privilege codes and eight event holders. Plain
 * values and references are stored and returned as given. The event properties are copied in both
 * directions: each getter copies the held event into a new instance, and each setter copies the
 * argument into the field object already held instead of storing the argument. The constructor
 * fills the privilege list with four constants.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TSBBaseObject;

/**
 * Options of the ACL support in WebDAV server
 */
public class TElWebDAVACLOptions extends TSBBaseObject
{
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	protected TElWebDAVPrincipalBackend FPrincipalBackend;
	protected TSBWebDAVReadPrivilegesEvent FOnReadCurrentUserPrivileges = new TSBWebDAVReadPrivilegesEvent();
	protected TSBWebDAVReadSupportedPrivilegesEvent FOnReadSupportedPrivileges = new TSBWebDAVReadSupportedPrivilegesEvent();
	protected TSBWebDAVReadOwnerEvent FOnReadOwner = new TSBWebDAVReadOwnerEvent();
	protected TSBWebDAVGetPrivilegeDescriptionEvent FOnGetPrivilegeDescription = new TSBWebDAVGetPrivilegeDescriptionEvent();
	protected TSBWebDAVGetACLRestrictionsEvent FOnGetACLRestrictions = new TSBWebDAVGetACLRestrictionsEvent();
	protected TSBWebDAVGetACLEvent FOnGetACL = new TSBWebDAVGetACLEvent();
	protected TSBWebDAVSetACLEvent FOnSetACL = new TSBWebDAVSetACLEvent();
	protected TSBWebDAVGetURLSetEvent FOnGetInheritedACLSet = new TSBWebDAVGetURLSetEvent();
	protected boolean FUseACL = false;
	/**
	 * Starts at -1, and setMatchingPrincipalsLimit stores any int without a range check.
	 */
	protected int FMatchingPrincipalsLimit = -1;
	protected short [] FAbstractPrivileges;
	
	// Construction / Destruction
	public TElWebDAVACLOptions()
	{
		super();
		short [] tmpfield0 = (short[])(FAbstractPrivileges);
		// The array is null at this point, and the four indexed stores that follow need at least
		// four slots, so the resize must come first.
		FAbstractPrivileges = (short[])ArrayHelper.setLength(tmpfield0, new short[4], false, true);
		FAbstractPrivileges[0] = SBWebDAVServer.wdpAll;
		FAbstractPrivileges[1] = SBWebDAVServer.wdpReadACL;
		FAbstractPrivileges[2] = SBWebDAVServer.wdpReadCurrUserPrivilegeSet;
		FAbstractPrivileges[3] = SBWebDAVServer.wdpWriteACL;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	// Properties
	public short [] getAbstractPrivileges()
	{
		// Returns the stored array itself, so a caller that changes its elements changes this
		// object's list.
		return FAbstractPrivileges;
	}
	
	public int getMatchingPrincipalsLimit()
	{
		return FMatchingPrincipalsLimit;
	}
	
	public TSBWebDAVGetACLEvent getOnGetACL()
	{
		// Builds a new event and has the held one copy into it through fpcDeepCopy, so the caller
		// gets a different object from the field. The other seven event getters follow the same
		// steps.
		TSBWebDAVGetACLEvent temp = new TSBWebDAVGetACLEvent();
		FOnGetACL.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBWebDAVGetACLRestrictionsEvent getOnGetACLRestrictions()
	{
		TSBWebDAVGetACLRestrictionsEvent temp = new TSBWebDAVGetACLRestrictionsEvent();
		FOnGetACLRestrictions.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBWebDAVGetURLSetEvent getOnGetInheritedACLSet()
	{
		TSBWebDAVGetURLSetEvent temp = new TSBWebDAVGetURLSetEvent();
		FOnGetInheritedACLSet.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBWebDAVGetPrivilegeDescriptionEvent getOnGetPrivilegeDescription()
	{
		TSBWebDAVGetPrivilegeDescriptionEvent temp = new TSBWebDAVGetPrivilegeDescriptionEvent();
		FOnGetPrivilegeDescription.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBWebDAVReadPrivilegesEvent getOnReadCurrentUserPrivileges()
	{
		TSBWebDAVReadPrivilegesEvent temp = new TSBWebDAVReadPrivilegesEvent();
		FOnReadCurrentUserPrivileges.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBWebDAVReadOwnerEvent getOnReadOwner()
	{
		TSBWebDAVReadOwnerEvent temp = new TSBWebDAVReadOwnerEvent();
		FOnReadOwner.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBWebDAVReadSupportedPrivilegesEvent getOnReadSupportedPrivileges()
	{
		TSBWebDAVReadSupportedPrivilegesEvent temp = new TSBWebDAVReadSupportedPrivilegesEvent();
		FOnReadSupportedPrivileges.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBWebDAVSetACLEvent getOnSetACL()
	{
		TSBWebDAVSetACLEvent temp = new TSBWebDAVSetACLEvent();
		FOnSetACL.fpcDeepCopy(temp);
		return temp;
	}
	
	public TElWebDAVPrincipalBackend getPrincipalBackend()
	{
		return FPrincipalBackend;
	}
	
	public boolean getUseACL()
	{
		return FUseACL;
	}
	
	public void setAbstractPrivileges( short [] value )
	{
		// Keeps the caller's array reference with no copy or check, so a null here makes
		// getAbstractPrivileges return null.
		FAbstractPrivileges = value;
	}
	
	public void setMatchingPrincipalsLimit( int value )
	{
		FMatchingPrincipalsLimit = value;
	}
	
	public void setOnGetACL( TSBWebDAVGetACLEvent value )
	{
		// Copies from value into the existing field rather than replacing it. Calling fpcDeepCopy
		// on a null value throws NullPointerException, and the other seven event setters behave
		// the same way.
		value.fpcDeepCopy(FOnGetACL);
	}
	
	public void setOnGetACLRestrictions( TSBWebDAVGetACLRestrictionsEvent value )
	{
		value.fpcDeepCopy(FOnGetACLRestrictions);
	}
	
	public void setOnGetInheritedACLSet( TSBWebDAVGetURLSetEvent value )
	{
		value.fpcDeepCopy(FOnGetInheritedACLSet);
	}
	
	public void setOnGetPrivilegeDescription( TSBWebDAVGetPrivilegeDescriptionEvent value )
	{
		value.fpcDeepCopy(FOnGetPrivilegeDescription);
	}
	
	public void setOnReadCurrentUserPrivileges( TSBWebDAVReadPrivilegesEvent value )
	{
		value.fpcDeepCopy(FOnReadCurrentUserPrivileges);
	}
	
	public void setOnReadOwner( TSBWebDAVReadOwnerEvent value )
	{
		value.fpcDeepCopy(FOnReadOwner);
	}
	
	public void setOnReadSupportedPrivileges( TSBWebDAVReadSupportedPrivilegesEvent value )
	{
		value.fpcDeepCopy(FOnReadSupportedPrivileges);
	}
	
	public void setOnSetACL( TSBWebDAVSetACLEvent value )
	{
		value.fpcDeepCopy(FOnSetACL);
	}
	
	public void setPrincipalBackend( TElWebDAVPrincipalBackend value )
	{
		// Stores the reference as given, and null is accepted.
		FPrincipalBackend = value;
	}
	
	public void setUseACL( boolean value )
	{
		FUseACL = value;
	}
}
