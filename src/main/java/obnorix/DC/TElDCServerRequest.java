/*
 * Turns a parsed asynchronous-state node into one or more single-server requests. beginProcess
 * dispatches on the root node's name, each state goes through a new TElDCSingleServerRequest, and
 * those whose processing succeeds are kept in FRequests. Destroy frees the root node and every
 * stored request. Parameters, signing certificate info and requested certificates are read from
 * the first stored request. When none exists, they fall back to an empty placeholder or rcoNone.
 */
package obnorix.DC;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncStateCollection;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElDumper;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDCServerRequest extends TSBBaseObject
{
	static
{
fpc_init_typed_consts_helper();
}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	/**
	 * Holds TElDCSingleServerRequest objects only; clear frees each one before emptying the list.
	 */
	protected ArrayList FRequests;
	protected TElDCNode FReqRoot;
	/**
	 * Returned by getParameters and getSigningCertInfo when no request is stored, so those callers
	 * get an object rather than null.
	 */
	protected TElRelativeDistinguishedName FDummyParams;
	protected TElDCStandardServer FOwner;
	
	public TElDCServerRequest(TElDCStandardServer Owner, TElDCNode ReqRoot)
	{
		super();
		FRequests = new ArrayList();
		// A null root is rejected here. The stored root is later freed by Destroy, so the caller
		// hands over the node.
		if (ReqRoot == null)
		{
			throw new EElDCServerError("Invalid request");
		}
		
		FReqRoot = ReqRoot;
		FDummyParams = new TElRelativeDistinguishedName();
		FOwner = Owner;
	}
	
	public TElDCServerRequest()
	{
		super();
	}
	
	@Override
	public void Destroy()
	{
		// Child requests are freed before the list that holds them.
		clear();
		{
			Object[] tempVar = {FRequests};
			SBUtils.freeAndNil(tempVar);
			FRequests = (ArrayList)tempVar[0];
		}
		{
			Object[] tempVar2 = {FDummyParams};
			SBUtils.freeAndNil(tempVar2);
			FDummyParams = (TElRelativeDistinguishedName)tempVar2[0];
		}
		{
			Object[] tempVar3 = {FReqRoot};
			SBUtils.freeAndNil(tempVar3);
			FReqRoot = (TElDCNode)tempVar3[0];
		}
		super.Destroy();
	}
	
	public final void beginProcess()
	{
		// Both sides are lowercased, so names and the Type value match regardless of case. A root
		// named obnorixasyncstate whose Type is not standard is skipped without error and leaves
		// FRequests unchanged. Any other root name throws.
		if (SBStrUtils.compareStr(SBStrUtils.lowerCase(FReqRoot.getName()),
			SBStrUtils.lowerCase("obnorixasyncstatecollection")) == 0)
		{
			beginProcessStates(FReqRoot);
		}
		else
		{
			if (SBStrUtils.compareStr(SBStrUtils.lowerCase(FReqRoot.getName()),
				SBStrUtils.lowerCase("obnorixasyncstate")) == 0)
			{
				if (SBStrUtils.compareStr(SBStrUtils.lowerCase(FReqRoot.readString("Type", "", false)),
					SBStrUtils.lowerCase("standard")) == 0)
				{
					beginProcessState(FReqRoot);
				}
			}
			else
			{
				throw new EElDCServerError("Unsupported state type");
			}
		}
	}
	
	public final void beginProcessState(TElDCNode State)
	{
		TElDCSingleServerRequest SS = null;
		TElDumper Dumper = SBDumper.Dumper;
		// Debug lines are written only when a dumper exists and its level ordinal is non-zero.
		if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0 && State != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC",
				"SBDCServer", "TElDCServerRequest", "BeginProcessState", "Root Name: "
				+ State.getName());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC",
				"SBDCServer", "TElDCServerRequest", "BeginProcessState", "Root Value: "
				+ State.getValue());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC",
				"SBDCServer", "TElDCServerRequest", "BeginProcessState", "Root NodeCount: "
				+ SBStrUtils.intToStr(State.getNodeCount()));
		}
		
		// These checks are repeated here so that direct calls follow the same rules as
		// beginProcess: the node must be named obnorixasyncstate and have Type standard, or
		// EElDCServerError is thrown.
		if (SBStrUtils.compareStr(SBStrUtils.lowerCase(State.getName()),
			SBStrUtils.lowerCase("obnorixasyncstate")) != 0)
		{
			throw new EElDCServerError("Unsupported state type");
		}
		
		if (SBStrUtils.compareStr(SBStrUtils.lowerCase(State.readString("Type", "", false)),
			SBStrUtils.lowerCase("standard")) != 0)
		{
			throw new EElDCServerError("Unsupported state type");
		}
		
		// SS is set to null once the list holds it, so the finally block frees the request only
		// when beginProcess or add_2 threw. The exception then propagates and nothing is added to
		// the list.
		SS = new TElDCSingleServerRequest(FOwner);
		try
		{
			SS.beginProcess(State);
			FRequests.add_2(SS);
			SS = null;
		}
		finally
		{
			{
				Object[] tempVar = {SS};
				SBUtils.freeAndNil(tempVar);
				SS = (TElDCSingleServerRequest)tempVar[0];
			}
		}
	}
	
	public final void beginProcessStates(TElDCNode State)
	{
		TElDCAsyncStateCollection StateCollection = null;
		TElDCSingleServerRequest SS = null;
		int i = 0;
		TElDumper Dumper = SBDumper.Dumper;
		if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0 && State != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC",
				"SBDCServer", "TElDCServerRequest", "BeginProcessStates", "Root Name: "
				+ State.getName());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC",
				"SBDCServer", "TElDCServerRequest", "BeginProcessStates", "Root Value: "
				+ State.getValue());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC",
				"SBDCServer", "TElDCServerRequest", "BeginProcessStates", "Root NodeCount: "
				+ SBStrUtils.intToStr(State.getNodeCount()));
		}
		
		if (SBStrUtils.compareStr(SBStrUtils.lowerCase(State.getName()),
			SBStrUtils.lowerCase("obnorixasyncstatecollection")) != 0)
		{
			throw new EElDCServerError("Unsupported state type");
		}
		
		StateCollection = new TElDCAsyncStateCollection(true);
		try
		{
			// Each state in the loaded collection becomes its own request. If one throws, requests
			// already added stay in FRequests, while the failing request and the collection are
			// freed.
			StateCollection.loadFromNode(State);
			
			int FPCForLimit = StateCollection.getCount() - 1;
			i = 0;
			if (i <= FPCForLimit)
			{
				do
				{
					SS = new TElDCSingleServerRequest(FOwner);
					try
					{
						SS.beginProcess(StateCollection.getStates(i), true);
						FRequests.add_2(SS);
						SS = null;
					}
					finally
					{
						{
							Object[] tempVar = {SS};
							SBUtils.freeAndNil(tempVar);
							SS = (TElDCSingleServerRequest)tempVar[0];
						}
					}
					i++;
				}
				while (!(i > FPCForLimit));
			}
			
		}
		finally
		{
			{
				Object[] tempVar2 = {StateCollection};
				SBUtils.freeAndNil(tempVar2);
				StateCollection = (TElDCAsyncStateCollection)tempVar2[0];
			}
		}
	}
	
	/**
	 * Frees every stored request, then empties the list; on an empty list the loop body never
	 * runs.
	 */
	public final void clear()
	{
		int i = 0;
		int FPCForLimit = FRequests.getCount()  - 1;
		i = 0;
		if (i <= FPCForLimit)
		{
			do
			{
				((TElDCSingleServerRequest)(FRequests.getItem(i))).Free();
				i++;
			}
			while (!(i > FPCForLimit));
		}
		
		FRequests.clear();
	}
	
	public final TElRelativeDistinguishedName getParameters()
	{
		TElRelativeDistinguishedName Result = null;
		if (FRequests.getCount() > 0)
		{
			Result = ((TElDCSingleServerRequest)FRequests.getItem(0)).getParameters();
		}
		else
		{
			Result = FDummyParams;
		}
		return Result;
	}
	
	/**
	 * The index goes straight to the list, so valid values run from 0 to getRequestCount() - 1.
	 */
	public final TElDCSingleServerRequest getRequest(int Index)
	{
		return (TElDCSingleServerRequest)FRequests.getItem(Index);
	}
	
	public final int getRequestCount()
	{
		int Result = FRequests.getCount();
		return Result;
	}
	
	public final TSBDCRequestedCertificatesOption getRequestedCertificates()
	{
		TSBDCRequestedCertificatesOption Result = TSBDCRequestedCertificatesOption.rcoNone;
		if (FRequests.getCount() <= 0)
		{
			Result = TSBDCRequestedCertificatesOption.rcoNone;
		}
		else
		{
			Result = ((TElDCSingleServerRequest)FRequests.getItem(0)).getRequestedCertificates();
		}
		return Result;
	}
	
	/**
	 * Returns the same result as getRequest.
	 */
	public final TElDCSingleServerRequest getRequests(int Index)
	{
		TElDCSingleServerRequest Result = null;
		Result = getRequest(Index);
		return Result;
	}
	
	public final TElRelativeDistinguishedName getSigningCertInfo()
	{
		TElRelativeDistinguishedName Result = null;
		if (FRequests.getCount() > 0)
		{
			Result = ((TElDCSingleServerRequest)FRequests.getItem(0)).getSigningCertInfo();
		}
		else
		{
			Result = FDummyParams;
		}
		return Result;
	}
}
