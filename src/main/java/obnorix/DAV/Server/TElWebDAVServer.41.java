package obnorix.DAV.Server;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVLock;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SSL.TElSSLCertificateTypeHandler;

/**
 * WebDAV server built on the transport control base. Resources are served from FFSAdapter or from
 * the resource events, and locks are kept in FGlobalLockList.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
	
	protected TElCustomFileSystemAdapter FFSAdapter; 
	protected TElWebDAVCustomLockList FGlobalLockList;
	protected ArrayList FPropList = new ArrayList();
	protected TSBWebDAVBeforeUnlockResourceEvent  FOnBeforeUnlockResource = new TSBWebDAVBeforeUnlockResourceEvent();
	protected TSBWebDAVUnlockResourceEvent  FOnUnlockResource = new TSBWebDAVUnlockResourceEvent();
	protected TSBWebDAVAfterUnlockResourceEvent  FOnAfterUnlockResource = new TSBWebDAVAfterUnlockResourceEvent();
	protected TSBWebDAVRemoveResourceEvent  FOnRemoveResource = new TSBWebDAVRemoveResourceEvent();
	protected TSBWebDAVDownloadResourceEvent  FOnDownloadResource = new TSBWebDAVDownloadResourceEvent();
	protected TSBWebDAVReadResourceEvent  FOnReadResource = new TSBWebDAVReadResourceEvent();
	protected TSBWebDAVDownloadResourceCompletedEvent  FOnDownloadResourceCompleted = new TSBWebDAVDownloadResourceCompletedEvent();
	protected TElHTTPSServer FHTTPSServer;
	
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElWebDAVPrincipal FPrincipal;
	
	
	
	public final void removeCertTypeHandler(TElSSLCertificateTypeHandler aHandler)
	{
		FHTTPSServer.removeCertTypeHandler(aHandler);
	}
	
	/**
	 * Handles an UNLOCK request and always finishes by sending a status code, except on the 400
	 * and 503 early returns, which send their own.
	 */
	public final void processUnlockReq()
	{
		int st;
		TSBBoolean exists = new TSBBoolean();
		String owner;
		TElWebDAVLock lock;
		TSBInteger privileges = new TSBInteger();
		
		TSBBoolean unlocked = new TSBBoolean();
		TSBInteger stres = new TSBInteger();
		TSBInteger dummy = new TSBInteger();
		
		String s;
		
		
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("FCurrentRequest URL: ", FCurrentRequest.getURL(), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessUnlockReq", msg[0]);
		}
		st = 0;
		s = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Lock-Token");
		// The header must be present, non-empty and wrapped in angle brackets, or the request is
		// rejected with 400.
		if ((s == null || s.length() == 0) || (s.charAt(0) != '<') || (s.charAt(s.length() - 1) != '>'))
		{
			st = 400;
			doStatusCode(st);
			return ;
		}
		// cutting < and > 
		s = SBWebDAVCommon.substring(s, 2, s.length() - 1);
		// Starts at 1. The before-unlock handler may set 3 to refuse with 503, or 2 to pass the
		// unlock to FOnUnlockResource instead of the built-in lock list.
		TSBInteger.assign(1).fpcDeepCopy(dummy);
		TSBWebDAVBeforeUnlockResourceEvent  generatedBlock1 = FOnBeforeUnlockResource;
		if (generatedBlock1.method.data != null)
		{
			generatedBlock1.invoke(this, FCurrentRequest.getURL(), dummy);
			if (TSBInteger.equal(dummy, 3))
			{
				// This return comes before the try block, so the after-unlock event is not raised.
				st = 503;
				doStatusCode(st);
				return ;
			}
		}
		try 
		{
			if (!TSBInteger.equal(dummy, 2))
			{
				// Status codes: 404 if the resource is missing, 400 if there is no global lock
				// list, 409 if the token is unknown, 412 if the lock does not cover this URL, and
				// 204 once the lock is removed.
				if (!(resourceExists(FCurrentRequest.getURL(), exists)))
					TSBInteger.assign(404).fpcDeepCopy(stres);
				else
				{
					if (FGlobalLockList == null)
						TSBInteger.assign(400).fpcDeepCopy(stres);
					else
					{
						// The list stays entered from find through remove, so no other caller can
						// change it between the lookup and the removal. done() in the finally
						// always leaves it.
						FGlobalLockList.enter(false);
						try 
						{
							lock = FGlobalLockList.find(s);
							if (lock != null)
							{
								if (!(lock.locksURL(FCurrentRequest.getURL())))
									TSBInteger.assign(412).fpcDeepCopy(stres);
								else
								{
									// The owner check applies only when a principal is set. The
									// lock's owner may always unlock; anyone else needs the
									// wdpUnlock bit in their privileges.
									if (FPrincipal != null)
									{
										owner = lock.getOwner();
										if (!(SBStrUtils.stringEquals(owner, FPrincipal.getURL())))
										{
											if ((!doGetUserPrivileges(FCurrentRequest.getURL(), privileges)) || TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpUnlock), SBWebDAVServer.wdpUnlock))
											{
												reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpUnlock);
												// The outer finally still runs after this return, so
												// the after-unlock event and doStatusCode are
												// reached here too.
												return ;
											}
										}
									}
									// The lock is taken out of the list before it is freed, so the
									// list never holds a freed lock.
									FGlobalLockList.remove(lock);
									Object[] lockRef = {lock};
									SBUtils.freeAndNil(lockRef);
									lock = (TElWebDAVLock) lockRef[0];
									TSBInteger.assign(204).fpcDeepCopy(stres);
								}
							}
							else
								TSBInteger.assign(409).fpcDeepCopy(stres);
						}
						finally
						{
							FGlobalLockList.done();
							String[] sRef = new String[1];
							ArrayHelper.initStrings(sRef, 0);
							sRef[0] = s;
							SBUtils.releaseString(sRef);
						}
					}
				}
			}
			else
			{
				TSBBoolean.assign(false).fpcDeepCopy(unlocked);
				TSBWebDAVUnlockResourceEvent  generatedBlock2 = FOnUnlockResource;
				if (generatedBlock2.method.data != null)
					generatedBlock2.invoke(this, FCurrentRequest.getURL(), s, unlocked);
				// A handler that is missing or leaves the flag false gives 409.
				if (TSBBoolean.assign(unlocked) == false)
					TSBInteger.assign(409).fpcDeepCopy(stres);
				else
					TSBInteger.assign(204).fpcDeepCopy(stres);
			}
		}
		finally
		{
			TSBWebDAVAfterUnlockResourceEvent  generatedBlock3 = FOnAfterUnlockResource;
			if (generatedBlock3.method.data != null)
				generatedBlock3.invoke(this, FCurrentRequest.getURL(), stres);
			st = TSBInteger.assign(stres) ;
			doStatusCode(st);
		}
	}
	
	/**
	 * Reads the whole resource into strm and returns true only when reading reached the end
	 * without error. Mode 2 reads through the download and read events; any other mode reads
	 * through FFSAdapter.
	 */
	public final boolean readAllFile(String url, int readMode, TElMemoryStream strm)
	{
		boolean result;
		TElVFSOutputFileHandle fh;
		TSBInteger error = new TSBInteger();
		TSBInteger readed = new TSBInteger();
		byte[] buf = new byte[0];
		boolean stop;
		boolean finished;
		
		result = false;
		stop = false;
		finished = false;

		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("URL: ", url, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", msg[0]);
		}
		// read mode 2 takes the data from the resource events instead of the file system adapter
		if (readMode != 2)
		{
			fh = new TElVFSOutputFileHandle();
			if (FFSAdapter.fileOpen(url, 1, TSBFileShareMode.ssmDenyWrite, fh) != 0)
			{
				// A failed open returns false with no handle to close.
				return result;
			}
		}
		else
		{
			fh = null;
			TSBInteger.assign(0).fpcDeepCopy(error);
			TSBWebDAVDownloadResourceEvent  generatedBlock6 = FOnDownloadResource;
			if (generatedBlock6.method.data != null)
				generatedBlock6.invoke(this, url, 0L, error);
			else
				TSBInteger.assign(103474).fpcDeepCopy(error);
			// Without a download handler the error is 103474. Any error returns false here, before
			// the completed event could be raised.
			if (TSBInteger.not_equal(error, 0))
			{
				return result;
			}
		}
		try 
		{
			// Reads go in chunks of 102400 bytes.
			buf = (byte[]) ArrayHelper.resize(buf, new byte[102400], false, true);
			while ((!stop))
			{
				stop = true;
				
				if (readMode != 2)
				{
					TSBInteger.assign(FFSAdapter.fileRead(fh.Handle, buf, 0, buf == null ? 0 : buf.length, error)).fpcDeepCopy(readed);
				}
				else
				{
					TSBInteger.assign(0).fpcDeepCopy(error);
					
					TSBWebDAVReadResourceEvent  generatedBlock4 = FOnReadResource;
					if (generatedBlock4.method.data != null)
					{
						generatedBlock4.invoke(this, buf, buf == null ? 0 : buf.length, readed, error);
					}
					else{
						TSBInteger.assign(103474).fpcDeepCopy(error);
					}
				}
				if (TSBInteger.equal(error, 0))
				{
					if (TSBInteger.greater(readed, 0))
					{
						strm.write(buf, 0, TSBInteger.assign(readed));
					}
					
					// A read of zero or fewer bytes with no error marks the end of the data and
					// the only successful exit.
					if (TSBInteger.lower_or_equal(readed, 0))
					{
						result = true;
						finished = true;
						stop = true;
					}
					else
					{
						stop = false;
					}
				}
				else
				{
					result = false;
					stop = true;
				}
			}
		}
		finally
		{
			if (readMode != 2)
			{
				FFSAdapter.fileClose(fh.Handle);
			}
			else
			{
				TSBWebDAVDownloadResourceCompletedEvent  generatedBlock5 = FOnDownloadResourceCompleted;
				if (generatedBlock5.method.data != null)
				{
					// The completed handler gets the outcome as an error code and may change it.
					// The final result in mode 2 is taken from that code.
					TSBInteger.assign(SBWebDAVServer.webDAVBoolToFileError(result)).fpcDeepCopy(error);
					FOnDownloadResourceCompleted.invoke(this, url, error);
				}
				else
				{
					// Without a completed handler, the result comes from the same 103474 code used
					// for a missing handler.
					TSBInteger.assign(103474).fpcDeepCopy(error);
				}
				result = SBWebDAVServer.webDAVFileErrorToBool(TSBInteger.assign(error));
			}
			byte[][] buf_ref = new byte[1][];
			ArrayHelper.initByteArrays(buf_ref, 0);
			buf_ref[0] = buf;
			SBUtils.releaseArray(buf_ref);
		}
		if (finished)
		{
			if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && strm != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", "Strm:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", strm);
			}
		}
		return result;
	}
	
	/**
	 * Returns false when removal throws and the default exception handler does not rethrow.
	 */
	public final boolean removeProperty(TElWebDAVProperty aProp)
	{
		boolean result;
		try 
		{
			FPropList.remove(aProp);
			result = true;
		}
		catch (Exception __sbExceptionRef)
		{
			if (SBBaseClasses.defaultExceptionHandler(__sbExceptionRef, getInternalObjectID())) 
				throw __sbExceptionRef;
			result = false;
		}
		return result;
	}
	
	public final int resourceDelete(String url, int isPrincipal)
	{
		int result;
		int i;
		TSBInteger error = new TSBInteger();
		
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("URL: ", url, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceDelete", msg[0]);
		}
		// Mode 2 deletes through FOnRemoveResource, with 103474 when no handler is set. Property
		// cleanup happens only in the adapter path.
		if (isPrincipal == 2)
		{
			TSBWebDAVRemoveResourceEvent  generatedBlock7 = FOnRemoveResource;
			if (generatedBlock7.method.data != null)
			{
				TSBInteger.assign(0).fpcDeepCopy(error);
				FOnRemoveResource.invoke(this, url, error);
				result = TSBInteger.assign(error) ;
			}
			else
			{
				result = 103474;
			}
		}
		else
		{
			if (!FFSAdapter.fileExists(url))
			{
				if (!FFSAdapter.directoryExists(url))
				{
					// Neither a file nor a directory exists at this URL.
					result = 104448;
				}
				else
				{
					result = FFSAdapter.directoryRemove(url);
				}
			}
			else
			{
				result = FFSAdapter.fileDelete(url);
			}
			// Properties are removed whether or not the file or directory deletion succeeded.
			if (getDeleteWithProperties())
			{
				i = 0;
				while (i <= getPropertiesCount() - 1)
				{
					getPropertyByIndex(i).remove(url, isPrincipal);
					
					i++;
				}
			}
		}
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("Result: ", SBStrUtils.intToStr(result), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceDelete", msg[0]);
		}
		return result;
	}
	
	public final boolean resourceExists(String url, TSBBoolean isPrincipal)
	{
		boolean result;
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("URL: ", url, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceExists", msg[0]);
		}
		// Reset first, so the flag is true only when the URL matched a principal and did not match
		// a file, directory or collection.
		TSBBoolean.assign(false).fpcDeepCopy(isPrincipal);
		// && binds tighter than ||, so the collection backend is asked only when UseACL is on.
		result = FFSAdapter.fileExists(url) || FFSAdapter.directoryExists(url) || getACLOptions().getUseACL() && getACLOptions().getPrincipalBackend().collectionExists(url);
		if ((!result) && (getACLOptions().getUseACL()))
		{
			result = getACLOptions().getPrincipalBackend().principalExists(url);
			if (result)
			{
				TSBBoolean.assign(true).fpcDeepCopy(isPrincipal);
			}
		}
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("IsPrincipal: ", SBUtils.sbBoolToStr(TSBBoolean.assign(isPrincipal)), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceExists", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concatTo("Result: ", SBUtils.sbBoolToStr(result), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceExists", msg1[0]);
		}
		return result;
	}
	
	
}
