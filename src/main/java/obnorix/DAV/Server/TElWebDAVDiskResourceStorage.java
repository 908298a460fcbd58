/*
 * Stores key/value metadata for each resource path, caching one TElWebDAVResourceMetadata per path
 * in FFiles and loading it lazily from a file on the metadata adapter. A path that is a directory
 * on the content adapter keeps its metadata in a ".metadata" file inside that directory. read,
 * write, delete and drop each hold FLock for writing, because looking a path up can add it to the
 * cache. flush holds the lock for reading and writes every cached entry back to the metadata
 * adapter. When the last key of a resource is deleted, or the resource is dropped, its cache entry
 * and its file are removed.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Collections;

import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBString;
import obnorix.DAV.SBWebDAVCommon;

public class TElWebDAVDiskResourceStorage extends TElWebDAVCustomResourceStorage {
	/**
	 * Content file system; it is used only to tell directories apart from files.
	 */
	protected TElCustomFileSystemAdapter FFSAdapter;
	/**
	 * File system that holds the metadata files.
	 */
	protected TElCustomFileSystemAdapter FMetaFSAdapter;
	/**
	 * Cache of resource path → TElWebDAVResourceMetadata, filled by tryGetValue and write.
	 */
	protected TElDictionary FFiles;
	
	protected TElSharedResource FLock;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElWebDAVDiskResourceStorage(TElCustomFileSystemAdapter fsAdapter, TElCustomFileSystemAdapter metaFSAdapter)
	{
		FFSAdapter = fsAdapter;
		FMetaFSAdapter = metaFSAdapter;
		FFiles = new TElDictionary();
		FLock = new TElSharedResource();
	}
	
	// looks the resource up in the cache, loading its metadata file on a miss
	public final boolean tryGetValue(String key, DestructibleObject[] value)
	{
		boolean result;
		TElWebDAVResourceMetadata wdrm;
		java.lang.String rpath;
		TElVFSOutputFileStream FStream;
		int status;
		
		result = FFiles.tryGetValue(key, value);
		if (!result){
			// Chooses the metadata file path. A file "/a.txt" maps to "/a.txt", the root "/" maps
			// to "/.metadata", and a directory "/docs" maps to "/docs/.metadata".
			if (!FFSAdapter.directoryExists(key))
				rpath = key;
			else if (SBStrUtils.stringEquals(key, "/"))
				rpath = "/.metadata";
			else{
				String[] tempArray = new String[1];
				ArrayHelper.init(tempArray, 0);
				tempArray[0] = key;
				ArrayHelper.concat(key, "/.metadata", tempArray);
				rpath = tempArray[0];
			}
			FStream = new TElVFSOutputFileStream();
			// Any nonzero status results in false, and nothing is cached.
			status = FMetaFSAdapter.getFileStream(rpath, 1, obnorix.Base.TSBFileShareMode.ssmDenyWrite, FStream); 
			TElStream	tempVar4 = FStream.Stream;
			try {
				if (status == 0){
					wdrm = new TElWebDAVResourceMetadata();
					try{
						// If loading fails, the new object is freed, the exception is swallowed
						// and the result is false; the cache is left unchanged.
						wdrm.loadFromStream(tempVar4);
						FFiles.add(key, wdrm);
						value[0] = wdrm;
						result = true;
					}
					catch (Throwable _e3Object){
						{Object[] temp = {wdrm}; SBUtils.freeAndNil(temp); wdrm = (TElWebDAVResourceMetadata) temp[0];}
						result = false;
					}
				}
				else
					result = false;
			}
			finally {
				{Object[] temp = {tempVar4}; SBUtils.freeAndNil(temp); tempVar4 = (TElStream) temp[0];}
			}
		}
		return result;
	}

	/**
	 * Creates the storage with null adapters, so the setters must supply them before any lookup,
	 * since tryGetValue uses FFSAdapter directly.
	 */
	public TElWebDAVDiskResourceStorage() {
		this(null, null);
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Removes the path from the cache and then deletes its metadata. Here the directory test is
	 * made on the metadata adapter, not on the content adapter. For a directory, its ".metadata"
	 * file is deleted and then the directory itself is removed. For the root, only "/.metadata" is
	 * deleted.
	 */
	public final void deleteFromFiles(java.lang.String resource)
	{
		FFiles.remove(resource);
		if (!FMetaFSAdapter.directoryExists(resource))
			FMetaFSAdapter.fileDelete(resource);
		else if (!SBStrUtils.stringEquals(resource, "/")){
			String[] tempArray = new String[1];
			ArrayHelper.init(tempArray, 0);
			tempArray[0] = "";
			ArrayHelper.concat(resource, "/.metadata", tempArray);
			FMetaFSAdapter.fileDelete(tempArray[0]);
			FMetaFSAdapter.directoryRemove(resource);
		}
		else
			FMetaFSAdapter.fileDelete("/.metadata");
	}
	public TElCustomFileSystemAdapter getFSAdapter() {
		return FFSAdapter;
	}
	public TElCustomFileSystemAdapter getMetaFSAdapter() {
		return FMetaFSAdapter;
	}
	public void setFSAdapter(TElCustomFileSystemAdapter value) {
		FFSAdapter = value;
	}
	public void setMetaFSAdapter(TElCustomFileSystemAdapter value) {
		FMetaFSAdapter = value;
	}
	
	   @Override
	 public void Destroy() {
		   {Object[] temp = {FFiles}; SBUtils.freeAndNil(temp); FFiles = (TElDictionary) temp[0];}
		   {Object[] temp = {FLock}; SBUtils.freeAndNil(temp); FLock = (TElSharedResource) temp[0];}
		   super.Destroy();
	}

	@Override
	public void delete(String resource, String key) 
	{
		boolean entryFound;
		TElWebDAVResourceMetadata wdrm;
		
		// Takes the write lock because tryGetValue may insert into FFiles.
		FLock.waitToWrite();
		try {
			wdrm = null;
			DestructibleObject[] found = {null};
			entryFound = tryGetValue(resource, found);	
			if (entryFound){
				wdrm = (TElWebDAVResourceMetadata) found[0];
				wdrm.delete(key);
				// Once the last key is gone, the entry is removed from both the cache and the
				// disk.
				if (wdrm.getCount() == 0)
					deleteFromFiles(resource);
			}
		}
		finally {
			FLock.done();
		}
	}
	
	@Override
	public void drop(String resource) 
	{
		TElWebDAVResourceMetadata wdrm;
		boolean entryFound;
		wdrm = null;
		FLock.waitToWrite();
		try
		{
			DestructibleObject[] found = {null};
			entryFound = this.tryGetValue(resource, found);
			if (entryFound)
			{
				wdrm = (TElWebDAVResourceMetadata) found[0];
				// Clears every key before deleting the cache entry and its files.
				wdrm.clear();
				deleteFromFiles(resource);
			}
		}	
		finally {
			FLock.done();
		}
	}

	@Override
	public void flush() {

		TElWebDAVResourceMetadata wdrm;
		TElStream stream;
		int i;
		java.lang.String rpath, xpath;
		int status;
		TElStringList urllist;
		
		// A read lock is enough here, because flush does not change FFiles and read, write, delete
		// and drop all take the write lock.
		FLock.waitToRead();
		try
		{
			urllist = new TElStringList();
			try
			{
				for (i = 0; i <= FFiles.getCount() - 1; i++) {
					xpath = FFiles.getStringKeys(i);
					// Directory keys get a trailing slash so that collectionURL recognises them
					// below.
					if (FFSAdapter.directoryExists(xpath))
						xpath = SBWebDAVCommon.urlAddPostfixSlash(xpath);
					urllist.add(xpath);
				}
				Collections.sort(urllist, new TURLCopyCompare());
				for (i = 0; i <= urllist.getCount() - 1; i++) {
					rpath = urllist.getString(i);
					// Finds the cached entry by the path with its slash removed again.
					Object tempObj = FFiles.getItem(SBWebDAVCommon.urlRemoveSlash(rpath));
					wdrm = (TElWebDAVResourceMetadata)tempObj;
					if (SBWebDAVCommon.collectionURL(rpath))
					{
						// Creates the directory on the metadata adapter. Any nonzero status raises
						// an error, which ends flush without writing the remaining entries.
						status = FMetaFSAdapter.directoryMake(rpath);
						if (status != 0)
							SBCustomFSAdapter.raiseVFSAdapterErrorEx(FMetaFSAdapter, status, rpath);
						String[] tempArray = new String[1];
						ArrayHelper.init(tempArray, 0);
						tempArray[0] = rpath;
						// A path that already ends in "/" gets ".metadata" appended, so "/docs/"
						// becomes "/docs/.metadata".
						ArrayHelper.concat(rpath, ".metadata", tempArray);
						rpath = tempArray[0];
					}
					TElVFSOutputFileStream FStream = new TElVFSOutputFileStream();
					status = FMetaFSAdapter.getFileStream(rpath, 7, obnorix.Base.TSBFileShareMode.ssmDenyWrite, FStream); 
					stream = FStream.Stream;
					try{
						// A failure to open the file raises an error; the finally block below
						// still frees the stream.
						if (status != 0)
							SBCustomFSAdapter.raiseVFSAdapterErrorEx(FMetaFSAdapter, status, rpath);
						wdrm.saveToStream(stream);
					}
					finally {
						{Object[] streamRef = {stream}; SBUtils.freeAndNil(streamRef); stream = (TElStream) streamRef[0];}
					}
				}
			}
			finally {
				{Object[] listRef = {urllist}; SBUtils.freeAndNil(listRef); urllist = (TElStringList) listRef[0];}
			}	
		}
		finally {
			FLock.done();
		}		
	}

	@Override
	public boolean read(String resource, String key, TSBString value) {

		TElWebDAVResourceMetadata wdrm;
		boolean entryFound;
		wdrm = null;
		boolean result;
		// Takes the write lock even for reading, because a cache miss loads the entry into FFiles.
		FLock.waitToWrite();
		try
		{
			DestructibleObject[] found = {null};
			entryFound = tryGetValue(resource, found);
			if (entryFound) {
				wdrm = (TElWebDAVResourceMetadata) found[0];
				// Fills the caller's TSBString holder and returns whether the key was present.
				result = wdrm.read(key, value);
			}
			else
				result = false;		
			return result;
		}
		finally
		{
			FLock.done();
		}
	}

	@Override
	public void write(String resource, String key, String value) 
	{
		TElWebDAVResourceMetadata wdrm;
		boolean entryFound;
		wdrm = null;
		FLock.waitToWrite();
		try {
			DestructibleObject[] found = {null};
			entryFound = tryGetValue(resource, found);
			// A resource without metadata gets a new in-memory entry. Nothing reaches the disk
			// until flush runs.
			if (!entryFound){
				wdrm = new TElWebDAVResourceMetadata();
				FFiles.add(resource, wdrm);
			}
			else
				wdrm = (TElWebDAVResourceMetadata) found[0];
			wdrm.write(key, value);
		}
		finally {
			FLock.done();
		}	
	};
}
