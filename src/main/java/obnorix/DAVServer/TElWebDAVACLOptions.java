/*
 * Holds a WebDAV server's access-control settings: whether ACL handling is on, the abstract
 * privilege codes, a matching-principals limit, a principal backend, and handlers for reading and
 * changing ACL data. The constructor seeds the abstract privilege list with four entries. Each
 * event getter returns a new event object that has the stored handler copied into it. Each setter
 * copies the given handler into the stored field object, so callers of these accessors never hold
 * the stored event itself.
 */
package obnorix.DAVServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TSBBaseObject;

public class TElWebDAVACLOptions extends TSBBaseObject 
{

	/**
	 * Privilege codes narrowed to short; the constructor fills four slots, and
	 * setAbstractPrivileges replaces the whole array reference.
	 */
	protected short[] FAbstractPrivileges;
	/**
	 * Each handler field starts as an empty event object rather than null, so the getters can copy
	 * from it before any setter has run.
	 */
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
	 * Starts at -1; this class gives the value no meaning of its own and applies no range check.
	 */
	protected int FMatchingPrincipalsLimit = -1;
	/**
	 * Null until setPrincipalBackend is called.
	 */
	protected TElWebDAVPrincipalBackend FPrincipalBackend;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebDAVACLOptions()
	{
		super();
		// Gives the field a four-slot array, and indexes 0 to 3 are filled right after.
		FAbstractPrivileges = (short[])ArrayHelper.a(FAbstractPrivileges, new short[4], false, true);
		FAbstractPrivileges[0] = (short)SBWebDAVServer.wdpAll;
		FAbstractPrivileges[1] = (short)SBWebDAVServer.wdpReadACL;
		FAbstractPrivileges[2] = (short)SBWebDAVServer.wdpReadCurrUserPrivilegeSet;
		FAbstractPrivileges[3] = (short)SBWebDAVServer.wdpWriteACL;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public short[] getAbstractPrivileges()
	{
		// Returns the stored array itself, so a caller's changes to its elements show up here.
		return (short[])FAbstractPrivileges;
	}

	public TSBWebDAVGetACLEvent getOnGetACL()
	{
		// Copies the stored handler into a fresh event object, so changing the returned object
		// leaves these options unchanged; the other event getters work the same way.
		TSBWebDAVGetACLEvent tempTSBWebDAVGetACLEvent = new TSBWebDAVGetACLEvent();
		FOnGetACL.fpcDeepCopy(tempTSBWebDAVGetACLEvent);
		return (TSBWebDAVGetACLEvent)tempTSBWebDAVGetACLEvent;
	}

	public TSBWebDAVGetACLRestrictionsEvent getOnGetACLRestrictions()
	{
		TSBWebDAVGetACLRestrictionsEvent tempTSBWebDAVGetACLRestrictionsEvent = new TSBWebDAVGetACLRestrictionsEvent();
		FOnGetACLRestrictions.fpcDeepCopy(tempTSBWebDAVGetACLRestrictionsEvent);
		return (TSBWebDAVGetACLRestrictionsEvent)tempTSBWebDAVGetACLRestrictionsEvent;
	}

	public TSBWebDAVGetURLSetEvent getOnGetInheritedACLSet()
	{
		TSBWebDAVGetURLSetEvent tempTSBWebDAVGetURLSetEvent = new TSBWebDAVGetURLSetEvent();
		FOnGetInheritedACLSet.fpcDeepCopy(tempTSBWebDAVGetURLSetEvent);
		return (TSBWebDAVGetURLSetEvent)tempTSBWebDAVGetURLSetEvent;
	}

	public TSBWebDAVGetPrivilegeDescriptionEvent getOnGetPrivilegeDescription()
	{
		TSBWebDAVGetPrivilegeDescriptionEvent tempTSBWebDAVGetPrivilegeDescriptionEvent = new TSBWebDAVGetPrivilegeDescriptionEvent();
		FOnGetPrivilegeDescription.fpcDeepCopy(tempTSBWebDAVGetPrivilegeDescriptionEvent);
		return (TSBWebDAVGetPrivilegeDescriptionEvent)tempTSBWebDAVGetPrivilegeDescriptionEvent;
	}

	public TSBWebDAVReadPrivilegesEvent getOnReadCurrentUserPrivileges()
	{
		TSBWebDAVReadPrivilegesEvent tempTSBWebDAVReadPrivilegesEvent = new TSBWebDAVReadPrivilegesEvent();
		FOnReadCurrentUserPrivileges.fpcDeepCopy(tempTSBWebDAVReadPrivilegesEvent);
		return (TSBWebDAVReadPrivilegesEvent)tempTSBWebDAVReadPrivilegesEvent;
	}

	public TSBWebDAVReadOwnerEvent getOnReadOwner()
	{
		TSBWebDAVReadOwnerEvent tempTSBWebDAVReadOwnerEvent = new TSBWebDAVReadOwnerEvent();
		FOnReadOwner.fpcDeepCopy(tempTSBWebDAVReadOwnerEvent);
		return (TSBWebDAVReadOwnerEvent)tempTSBWebDAVReadOwnerEvent;
	}

	public TSBWebDAVReadSupportedPrivilegesEvent getOnReadSupportedPrivileges()
	{
		TSBWebDAVReadSupportedPrivilegesEvent tempTSBWebDAVReadSupportedPrivilegesEvent = new TSBWebDAVReadSupportedPrivilegesEvent();
		FOnReadSupportedPrivileges.fpcDeepCopy(tempTSBWebDAVReadSupportedPrivilegesEvent);
		return (TSBWebDAVReadSupportedPrivilegesEvent)tempTSBWebDAVReadSupportedPrivilegesEvent;
	}

	public TSBWebDAVSetACLEvent getOnSetACL()
	{
		TSBWebDAVSetACLEvent tempTSBWebDAVSetACLEvent = new TSBWebDAVSetACLEvent();
		FOnSetACL.fpcDeepCopy(tempTSBWebDAVSetACLEvent);
		return (TSBWebDAVSetACLEvent)tempTSBWebDAVSetACLEvent;
	}

	public void setAbstractPrivileges(short[] Value)
	{
		// Stores the caller's array without copying it; null is accepted as is.
		FAbstractPrivileges = (short[])Value;
	}

	public void setMatchingPrincipalsLimit(int Value)
	{
		// Any int is stored, including -1 and other negative values.
		FMatchingPrincipalsLimit = (int)Value;
	}

	/**
	 * Copies into the existing field object instead of replacing it; a null Value throws
	 * NullPointerException rather than clearing the handler, and the other event setters behave
	 * the same way.
	 */
	public void setOnGetACL(TSBWebDAVGetACLEvent Value)
	{
		((TSBWebDAVGetACLEvent)Value).fpcDeepCopy(FOnGetACL);
	}

	public void setOnGetACLRestrictions(TSBWebDAVGetACLRestrictionsEvent Value)
	{
		((TSBWebDAVGetACLRestrictionsEvent)Value).fpcDeepCopy(FOnGetACLRestrictions);
	}

	public void setOnGetInheritedACLSet(TSBWebDAVGetURLSetEvent Value)
	{
		((TSBWebDAVGetURLSetEvent)Value).fpcDeepCopy(FOnGetInheritedACLSet);
	}

	public void setOnGetPrivilegeDescription(TSBWebDAVGetPrivilegeDescriptionEvent Value)
	{
		((TSBWebDAVGetPrivilegeDescriptionEvent)Value).fpcDeepCopy(FOnGetPrivilegeDescription);
	}

	public void setOnReadCurrentUserPrivileges(TSBWebDAVReadPrivilegesEvent Value)
	{
		((TSBWebDAVReadPrivilegesEvent)Value).fpcDeepCopy(FOnReadCurrentUserPrivileges);
	}

	public void setOnReadOwner(TSBWebDAVReadOwnerEvent Value)
	{
		((TSBWebDAVReadOwnerEvent)Value).fpcDeepCopy(FOnReadOwner);
	}

	public void setOnReadSupportedPrivileges(TSBWebDAVReadSupportedPrivilegesEvent Value)
	{
		((TSBWebDAVReadSupportedPrivilegesEvent)Value).fpcDeepCopy(FOnReadSupportedPrivileges);
	}

	public void setOnSetACL(TSBWebDAVSetACLEvent Value)
	{
		((TSBWebDAVSetACLEvent)Value).fpcDeepCopy(FOnSetACL);
	}

	public TElWebDAVPrincipalBackend getPrincipalBackend()
	{
		return (TElWebDAVPrincipalBackend)FPrincipalBackend;
	}

	/**
	 * Stored by reference; null is accepted and restores the initial state.
	 */
	public void setPrincipalBackend(TElWebDAVPrincipalBackend Value)
	{
		FPrincipalBackend = (TElWebDAVPrincipalBackend)Value;
	}

	public boolean getUseACL()
	{
		return FUseACL;
	}

	public void setUseACL(boolean Value)
	{
		FUseACL = (boolean)Value;
	}

	public int getMatchingPrincipalsLimit()
	{
		return FMatchingPrincipalsLimit;
	}
}
