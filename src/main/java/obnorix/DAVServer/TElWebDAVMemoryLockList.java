/*
 * Keeps WebDAV locks in an in-memory list and can save them to and restore them from an XML
 * stream. A reader-writer mutex is taken through enter and released through done. The stream
 * methods do this themselves, while add, remove, find and the search methods work on the list
 * directly. findFirst creates a handle remembering the URL and the next index, findNext advances
 * it and findClose frees it. Saved locks carry a timestamp, and loading keeps only locks whose
 * unlock time lies after it.
 */
package obnorix.DAVServer;

import java.util.Date;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Represents a WebDAV lock list implementation that maintains all locks in memory
 */
public class TElWebDAVMemoryLockList extends TElWebDAVCustomLockList
{
	/**
	 * Reader-writer lock guarding FList; enter picks read or write access.
	 */
	protected TElSharedResource FMutex;
	protected ArrayList FList;
	{
		FMutex = new TElSharedResource();
		FList = new ArrayList();
	}
	@Override
	public void Destroy()
	{
		// The mutex is disabled before the locks, the list and the mutex itself are freed.
		FMutex.setEnabled(false);
		for (int i = 0, stop_ = FList.getCount() - 1; i <= stop_; i++)
		{
			SBUtils.freeAndNil(new Object[]{(TElWebDAVLock)(FList.getItem(i))});
		}
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList) listRef[0];
		Object[] mutexRef = {FMutex};
		SBUtils.freeAndNil(mutexRef);
		FMutex = (TElSharedResource) mutexRef[0];
		super.Destroy();
	}

	@Override
	public void add(TElWebDAVLock item)
	{
				FList.add_2(item);
	}

	/**
	 * This method cleans up all the unlocked locks in the lock list. You can use this method to free up the expired locks and reclaim memory.
	 */
	public final int cleanup()
	{
		int result = 0;
		ArrayList unlocked = new ArrayList();
		try
		{
			// Matches are collected first and removed afterwards, so removal never shifts indices
			// during the scan; the return value is the number removed.
			for (int i = 0, stop_ = FList.getCount() - 1; i <= stop_; i++)
				if (((TElWebDAVLock)(FList.getItem(i))).getUnlocked())
					unlocked.add_2(FList.getItem(i));
			result = unlocked.getCount();
			for (int i = 0, stop_ = unlocked.getCount() - 1; i <= stop_; i++)
			{
				FList.remove(unlocked.getItem(i));
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{unlocked});
		}
		return result;
	}

	@Override
	public void done()
	{
		FMutex.done();
	}

	@Override
	public void enter(boolean forRead)
	{
		if (!forRead)
			FMutex.waitToWrite();
		else
			FMutex.waitToRead();
	}

	@Override
	public TElWebDAVLock find(String lockToken)
	{
		TElWebDAVLock result;
		result = null;
		for (int i = 0, stop_ = FList.getCount() - 1; i <= stop_; i++)
		{
			// Tokens must match exactly; the first matching lock is returned, or null if none
			// matches.
			if (ArrayHelper.compareStr(((TElWebDAVLock)(FList.getItem(i))).getToken(), lockToken) == 0)
			{
				result = (TElWebDAVLock)(FList.getItem(i));
				return result;
			}
		}
		return result;
	}

	@Override
	public ArrayList findAll(String url)
	{
		// A new list is built on each call, holding every lock whose locksURL accepts the URL.
		ArrayList result = new ArrayList();
		for (int i = 0, stop_ = FList.getCount() - 1; i <= stop_; i++)
		{
			if (((TElWebDAVLock)(FList.getItem(i))).locksURL(url))
				result.add_2(FList.getItem(i));
		}
		return result;
	}

	@Override
	public void findClose(EventSender lockHandle)
	{
		if (lockHandle != null)
		{
			SBUtils.freeAndNil(new Object[]{(TElWebDAVFindMemoryLockHandle)(lockHandle)});
		}
	}

	@Override
	public TElWebDAVLock findFirst(EventSender[] lockHandle, String url)
	{
		TElWebDAVLock result;
		result = null;
		for (int i = 0, stop_ = FList.getCount() - 1; i <= stop_; i++)
		{
			if (((TElWebDAVLock)(FList.getItem(i))).locksURL(url))
			{
				TElWebDAVFindMemoryLockHandle handle = new TElWebDAVFindMemoryLockHandle();
				handle.URL = url;
				// The handle stores the index after the match rather than the lock, so removals
				// between calls shift which lock findNext sees; with no match, lockHandle is left
				// unchanged.
				handle.LastIndex = i + 1;
				lockHandle[0] = handle;
				result = (TElWebDAVLock)(FList.getItem(i));
				return result;
			}
		}
		return result;
	}

	@Override
	public TElWebDAVLock findNext(EventSender lockHandle)
	{
		TElWebDAVLock result;
		result = null;
		TElWebDAVFindMemoryLockHandle handle = (TElWebDAVFindMemoryLockHandle)(lockHandle);
		// For example, with matches at 0 and 2, findFirst returns 0 with LastIndex 1, this call
		// returns 2 and sets LastIndex to 3, and the next call returns null.
		for (int i = handle.LastIndex, stop_ = FList.getCount() - 1; i <= stop_; i++)
		{
			if (((TElWebDAVLock)(FList.getItem(i))).locksURL(handle.URL))
			{
				result = (TElWebDAVLock)(FList.getItem(i));
				handle.LastIndex = i + 1;
				return result;
			}
		}
		return result;
	}

	@Override
	public TElWebDAVLock getLockByIndex(int index)
	{
				return (TElWebDAVLock)(FList.getItem(index));
	}

	@Override
	public int getLockCount()
	{
		return FList.getCount();
	}

	@Override
	public void loadFromStream(TElStream stream, boolean append)
	{
		TElXMLDOMDocument doc = new TElXMLDOMDocument();
		enter(false);
		try
		{
			// The write lock is held for the whole load; with append true, unlocked entries are
			// purged first.
			if (append)
				cleanup();
			doc.loadFromStream(stream);
			if ((ArrayHelper.compareStr(doc.getDocumentElement().getLocalName(), ("WebDAVBlackbox")) == 0) && (ArrayHelper.compareStr(doc.getDocumentElement().getNamespaceURI(), ("http://www.obnorix.com/")) == 0))
			{
				TElXMLDOMElement tsel = SBXMLUtils.findChildElementByLocalName(doc.getDocumentElement(), ("Timestamp"));
				if (tsel == null)
					throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
				Date ts;
				try
				{
					ts = TElHTTPUtils.httpTimeToDateTime(tsel.getTextContent());
				}
				catch (Exception e)
				{
					// Parse errors become a server error unless the default handler claims them,
					// in which case the original exception propagates.
					boolean isHandled = SBBaseClasses.defaultExceptionHandler(e);
					if (!isHandled)
						throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
					else
						throw e;
				}
				TElXMLDOMElement locksel = SBXMLUtils.findChildElementByLocalName(doc.getDocumentElement(), ("Locks"));
				if (locksel == null)
					throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
				for (TElXMLDOMNode child = locksel.getFirstChild(); child != null; child = child.getNextSibling())
				{
					TElWebDAVLock lock = TElWebDAVLock.loadFromXML((TElXMLDOMElement)(child));
					// Locks expiring by the saved time are dropped: if the list was saved at
					// 10:00, a lock unlocking at 10:05 is kept and one at 9:55 is not.
					if (lock.getUnlockTime().compareTo(ts) > 0)
						add(lock);
				}
			}
			else
				throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
		}
		finally
		{
			// The document is freed and the mutex released even when loading throws.
			SBUtils.freeAndNil(new Object[]{doc});
			done();
		}
	}

	@Override
	public void remove(TElWebDAVLock item)
	{
		FList.remove(item);
	}

	@Override
	public void saveToStream(TElStream stream)
	{
		TElXMLDOMDocument doc = new TElXMLDOMDocument();
		enter(true);
		try
		{
			doc.appendChild(doc.createElementNS("http://www.obnorix.com/", "WebDAVBlackbox"));
			TElXMLDOMElement tsel = doc.createElement("Timestamp");
			// The current UTC time written here is the cutoff that loadFromStream compares unlock
			// times against.
			tsel.setTextContent(TElHTTPUtils.dateTimeToHTTPTime(SBUtils.utcNow()));
			doc.getDocumentElement().appendChild(tsel);
			TElXMLDOMElement locksel = doc.createElement("Locks");
			TElXMLDOMNode node = doc.getDocumentElement().appendChild(locksel);
			for (int i = 0, stop_ = getLockCount() - 1; i <= stop_; i++)
			{
				TElXMLDOMElement el = doc.createElement("Lock");
				// Each lock's own XML becomes the inner content of a Lock element under Locks.
				el.setInnerXML(getLockByIndex(i).toXML(true, "", true, false));
				node.appendChild(el);
			}
			doc.saveToStream(stream);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{doc});
			done();
		}
	}


}
