/*
 * Presents an Office package whose parts live in a ZIP archive inside a caller-supplied stream,
 * starting at the stream's position when it is opened. Opening reads the archive directory through
 * the ZIP reader. readParts walks that directory to register parts, and getStream copies an entry,
 * or a part split into numbered pieces, into a temporary stream that stays tracked until it is
 * closed. createStream and deleteStream record edits in the tracked-stream list and the
 * deleted-path list without touching the archive. getZipPackageStream rebuilds a whole archive in
 * a temporary stream when anything changed, pulling each part's data through writer callbacks, and
 * flush copies it over the source stream and reopens the reader.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipReader;
import obnorix.ZIP.TElZipWriter;
import obnorix.ZIP.TSBZipCompressionFinishedEvent;
import obnorix.ZIP.TSBZipCompressionStreamNeededEvent;

public class TElOfficeZipPackage extends TElOfficePackage
{
	/**
	 * Free-on-close flag that doCreateTemporaryStream fills in for the rebuilt archive stream;
	 * closeZipPackageStream passes it back when releasing that stream.
	 */
	protected TSBBoolean FOwnZipPackageStream = new TSBBoolean();
	/**
	 * Reader over FStream; its directory is the source for part enumeration, extraction and the
	 * existence check in deleteStream.
	 */
	protected TElZipReader FZipReader = new TElZipReader(null);
	/**
	 * One TElOfficeZipStreamInfo per open or newly created path; a path appears at most once
	 * because createStream rejects duplicates and getStream returns an already tracked stream
	 * first.
	 */
	protected ArrayList FStreamList = new ArrayList();
	/**
	 * Paths removed by deleteStream that still exist in the archive; getStream returns null for
	 * them and the rebuild leaves them out.
	 */
	protected TElStringList FDeletedPathes = new TElStringList();
	protected TElStream FStream = null;
	/**
	 * Position in FStream where the archive starts; flush writes the rebuilt archive back from
	 * here and reopens the reader here.
	 */
	protected long FStreamOffset = 0;
	protected boolean FOwnStream = false;
	/**
	 * Deflate level applied to every entry when the archive is rebuilt; 6 by default, replaced on
	 * open by the level of the content types entry.
	 */
	protected int FCompressionLevel = 6;
	/**
	 * Cached rebuilt archive; null until getZipPackageStream builds one, and cleared again by
	 * closeZipPackageStream.
	 */
	protected TElStream FZipPackageStream = null;
	
	/**
	 * Walks one directory level of the archive and adds a part for each entry that has a content
	 * type, recursing into folders. Entries whose last path component starts with '[' are skipped,
	 * so the content types entry never becomes a part. A directory with a content type counts as
	 * one split part only when its numbered pieces are followed by a last piece; otherwise it is
	 * walked as an ordinary folder. Relationships entries are not registered, and a second part
	 * with the same normalized URI throws.
	 */
	public static final void enumerateEntries(ReadPartsScope scope, TElZipArchiveDirectoryEntry entry)
	{
		TElOfficePackagePart part = null;
		TElZipArchiveDirectoryEntry entry2 = null;
		TElZipArchiveDirectoryEntry entry3 = null;
		String contentType = "";
		String pathName = "";
		String s = "";
		String uri = "";
		TSBBoolean exists = new TSBBoolean();
		int i;
		int parentEntryIdx;
		boolean needEnumChildren;
		try
		{
			TSBBoolean.assign(false).fpcDeepCopy(exists);
			// i counts up from 0 while stop counts down, so children are visited in directory
			// order.
			i = -1;
			for (int stop = entry.getEntriesCount() - 1; stop >= 0; stop--)
			{
				i++;
				entry2 = entry.getEntries(i);
				pathName = SBStrUtils.pathLastComponent(entry2.getPath());
				if ((pathName == null || pathName.length() <= 0) || (pathName.charAt(0) != '['))
				{
					// The URI is normalized before lookup so the content type and the duplicate
					// check both compare the same form of the name.
					uri = SBOfficeXMLCore.convertPartIRIToURI(entry2.getPath());
					uri = SBOfficeXMLCore.normalizePartURI(uri);
					contentType = scope.owner.getContentType(uri, exists);
					if (TSBBoolean.assign(exists))
					{
						// Ends up as the number of numbered pieces for a split part and stays 0
						// for a plain file; it is passed to the new part.
						parentEntryIdx = 0;
						needEnumChildren = true;
						if (entry2.getIsDirectory())
						{
							// a part stored as a directory of numbered pieces must end with a last piece
							s = SBOfficeXMLCore.formatLogicalItemSuffixName(parentEntryIdx, false, true);
							entry3 = entry2.entryWithPath(s);
							// Example: numbered pieces at indices 0 and 1 and a last piece at
							// index 2 leave parentEntryIdx at 2.
							while ((entry3 != null) && (!entry3.getIsDirectory()))
							{
								parentEntryIdx++;
								s = SBOfficeXMLCore.formatLogicalItemSuffixName(parentEntryIdx, false, true);
								entry3 = entry2.entryWithPath(s);
							}
							entry3 = entry2.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(parentEntryIdx, true, true));
							// No last piece, so the directory is a folder of separate parts rather
							// than one split part.
							if (entry3 == null || entry3.getIsDirectory())
							{
								enumerateEntries(scope, entry2);
								needEnumChildren = false;
							}
						}
						if (needEnumChildren)
						{
							if (!contentType.equals("application/vnd.openxmlformats-package.relationships+xml"))
							{
								part = scope.owner.getPart(uri);
								if (part == null)
								{
									part = new TElOfficePackagePart(scope.owner, entry2.getPath(), uri, contentType, parentEntryIdx);
									scope.owner.FParts.add_2(part);
								}
								else
									throw new EElOfficePackageError(733708, "Duplicate part (%s)", uri);
							}
						}
					}
					else
					{
						// Entries without a content type are ignored unless they are folders,
						// which may still hold typed parts.
						if (entry2.getIsDirectory())
							enumerateEntries(scope, entry2);
					}
				}
			}
		} finally{
			SBUtils.releaseString(new String[]{pathName});
			SBUtils.releaseString(new String[]{uri});
			SBUtils.releaseString(new String[]{contentType});
		}
	}
	
	/**
	 * Releases the tracked stream for path only when its IsReadOnly flag is set; otherwise the
	 * entry stays tracked so the rebuild can still read it. Unknown paths are ignored.
	 */
	@Override
	public void closeStream(String path)
	{
		TElOfficeZipStreamInfo info = null;
		for (int index = 0, count = FStreamList.getCount(); index < count; index++)
		{
			if (((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getPath().equals(path))
			{
				info = (TElOfficeZipStreamInfo) FStreamList.getItem(index);
				if (info.getIsReadOnly())
				{
					doCloseTemporaryStream(info.getStream(), info.getFreeOnClose());
					info.setStream(null);
					FStreamList.removeAt(index);
					SBUtils.freeAndNil(new Object[]{info});
				}
				break;
			}
		}
	}
	
	/**
	 * Starts a new empty part stream, with fileSize as the size hint for doCreateTemporaryStream.
	 * The entry has no archive entry and IsReadOnly false, so closeStream keeps it and
	 * getZipPackageStream treats the package as modified. Creating a previously deleted path takes
	 * it off the deleted list; creating an already tracked path throws. Returns null and tracks
	 * nothing when no temporary stream is made.
	 */
	@Override
	public TElStream createStream(String path, long fileSize)
	{
		TElStream result = null;
		TElStream[] streams = null;
		TElOfficeZipStreamInfo info = null;
		TSBBoolean freeOnClose = new TSBBoolean();
		int i;
		TSBBoolean.assign(false).fpcDeepCopy(freeOnClose);
		if (FIsReadOnly)
			throw new EElOfficePackageError(733700, "Failed to create part stream (package is read-only)");
		i = FDeletedPathes.indexOf(path);
		if (i >= 0)
			FDeletedPathes.removeAt(i);
		for (int index = 0, count = FStreamList.getCount(); index < count; index++)
		{
			if (((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getPath().equals(path))
				throw new EElOfficePackageError(733707, "The stream already exists (%s)", path);
		}
		streams = new TElStream[]{null};
		doCreateTemporaryStream(fileSize, streams, freeOnClose);
		result = streams[0];
		if (result != null)
		{
			info = new TElOfficeZipStreamInfo();
			info.setStream(result);
			info.setFreeOnClose(TSBBoolean.assign(freeOnClose));
			info.setCustomData(false);
			info.setArchiveEntry(null);
			info.setPath(path);
			info.setIsReadOnly(false);
			FStreamList.add_2(info);
		}
		return result;
	}
	
	/**
	 * Drops any tracked stream for path and, when the archive itself holds that path, records it
	 * so the rebuild leaves it out. A path only ever created in memory simply disappears, and a
	 * recorded path is not added twice.
	 */
	@Override
	public void deleteStream(String path)
	{
		TElOfficeZipStreamInfo info = null;
		if (FIsReadOnly)
			throw new EElOfficePackageError(733701, "Failed to delete part stream (package is read-only)");
		for (int index = 0, count = FStreamList.getCount(); index < count; index++)
		{
			if (((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getPath().equals(path))
			{
				info = (TElOfficeZipStreamInfo) FStreamList.getItem(index);
				doCloseTemporaryStream(info.getStream(), info.getFreeOnClose());
				info.setStream(null);
				FStreamList.removeAt(index);
				SBUtils.freeAndNil(new Object[]{info});
				break;
			}
		}
		if (FDeletedPathes.indexOf(path) < 0)
		{
			if (FZipReader.getDirectory().entryWithPath(path) != null)
				FDeletedPathes.add(path);
		}
	}
	
	/**
	 * Returns a stream at position 0 holding the part's bytes, or null when the path is deleted,
	 * absent, a split part without its last piece, or no temporary stream is made. A tracked
	 * stream is returned directly; otherwise the archive entry is extracted into a new temporary
	 * stream, tracked with IsReadOnly set to the writeAccess argument. The do/while(false) block
	 * lets each failure case break to the common return.
	 */
	@Override
	public TElStream getStream(String path, boolean writeAccess)
	{
		TElStream result = null;
		TElStream[] streams = null;
		TElZipArchiveDirectoryEntry entry = null;
		TElZipArchiveDirectoryEntry entry2 = null;
		int i;
		long length = 0;
		TElOfficeZipStreamInfo info = null;
		TSBBoolean freeOnClose = new TSBBoolean();
		String s = "";
		if (FIsReadOnly && !writeAccess)
			throw new EElOfficePackageError(733706, "Failed to open part stream for writing");
		i = FDeletedPathes.indexOf(path);
		result = null;
		do
		{
			if (i >= 0)
				break;
			TSBBoolean.assign(false).fpcDeepCopy(freeOnClose);
			for (int index = 0, count = FStreamList.getCount(); index < count; index++)
			{
				if (((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getPath().equals(path))
				{
					result = ((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getStream();
					result.setPosition(0);
					// A tracked stream requested with writeAccess false loses its IsReadOnly flag,
					// so closeStream no longer releases it and the rebuild treats it as changed.
					if ((!writeAccess) && (((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getIsReadOnly()))
						((TElOfficeZipStreamInfo) FStreamList.getItem(index)).setIsReadOnly(false);
					return result;
				}
			}
			entry = FZipReader.getDirectory().entryWithPath(path);
			if (entry == null)
				break;
			// The first pass only adds up piece sizes to size the temporary stream; example:
			// numbered pieces of 100 and 50 bytes plus a last piece of 30 give 180.
			if (entry.getIsDirectory())
			{
				// the part is split into numbered pieces followed by a last piece
				i = 0;
				s = SBOfficeXMLCore.formatLogicalItemSuffixName(i, false, true);
				entry2 = entry.entryWithPath(s);
				while ((entry2 != null) && (!entry2.getIsDirectory()))
				{
					length += entry2.getFileSize();
					i++;
					s = SBOfficeXMLCore.formatLogicalItemSuffixName(i, false, true);
					entry2 = entry.entryWithPath(s);
				}
				entry2 = entry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(i, true, true));
				// Without a last piece the part is incomplete, and null is returned before any
				// stream is created.
				if ((entry2 == null) || (entry2.getIsDirectory()))
					break;
				length += entry2.getFileSize();
			}
			else
				length = entry.getFileSize();
			streams = new TElStream[]{null};
			doCreateTemporaryStream(length, streams, freeOnClose);
			result = streams[0];
			if (result == null)
				break;
			info = new TElOfficeZipStreamInfo();
			info.setStream(result);
			info.setFreeOnClose(TSBBoolean.assign(freeOnClose));
			info.setCustomData(false);
			info.setArchiveEntry(entry);
			info.setPath(path);
			info.setIsReadOnly(writeAccess);
			// The entry is tracked before extraction, so a failing extract leaves it in the list,
			// where close releases it.
			FStreamList.add_2(info);
			if (entry.getIsDirectory())
			{
				// The second pass extracts the pieces in index order into the same stream, so
				// their bytes are concatenated in sequence.
				i = 0;
				s = SBOfficeXMLCore.formatLogicalItemSuffixName(i, false, true);
				entry2 = entry.entryWithPath(s);
				while ((entry2 != null) && (!entry2.getIsDirectory()))
				{
					entry2.setExtractionStream(result);
					try
					{
						FZipReader.extract(entry2, "");
					} finally{
						entry.setExtractionStream(null);
					}
					i++;
					s = SBOfficeXMLCore.formatLogicalItemSuffixName(i, false, true);
					entry2 = entry.entryWithPath(s);
				}
				entry2 = entry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(i, true, true));
				if ((entry2 == null) || (entry2.getIsDirectory()))
					break;
				entry2.setExtractionStream(result);
				try
				{
					FZipReader.extract(entry2, "");
				} finally{
					entry.setExtractionStream(null);
				}
			}
			else
			{
				entry.setExtractionStream(result);
				try
				{
					FZipReader.extract(entry, "");
				} finally{
					entry.setExtractionStream(null);
				}
			}
		} while (false);
		// Extraction leaves the position at the end; rewinding lets the caller read from the
		// start.
		if (result != null)
			result.setPosition(0);
		return result;
	}
	
	/**
	 * Writer callback after an entry is compressed: hands its input stream to closeStream and
	 * clears it from the entry.
	 */
	public final void handleCompressionFinished(DestructibleObject sender, TElZipArchiveDirectoryEntry entry)
	{
		if (entry.getInputStream() != null)
		{
			closeStream(entry.getInputStream());
			entry.setInputStream(null);
		}
	}
	
	/**
	 * Writer callback that supplies an entry's data: fetches the part stream by the entry's path
	 * through the one-argument getStream, rewinds it and stores it on the entry so
	 * handleCompressionFinished can release it.
	 */
	public final TElStream handleCompressionStreamNeeded(DestructibleObject sender, TElZipArchiveDirectoryEntry entry)
	{
		TElStream result = null;
		result = getStream(entry.getPath());
		if (result != null)
			result.setPosition(0);
		entry.setInputStream(result);
		return result;
	}
	
	public final void open(TElStream stream)
	{
		open(stream,
			false, false);
	}
	
	/**
	 * Closes any open package first, records the stream's current position as the archive start
	 * and opens the reader there. If reading the archive or package info fails, close runs before
	 * the error is rethrown, which frees the stream when ownStream is true.
	 */
	public final void open(TElStream stream, boolean ownStream, boolean isReadOnly)
	{
		close();
		FStream = stream;
		FStreamOffset = stream.getPosition();
		FOwnStream = ownStream;
		FIsReadOnly = isReadOnly;
		FOpened = true;
		try
		{
			FZipReader.open(FStream);
			extractPackageInfo();
		} catch (Throwable e) {
			close();
			throw e;
		}
	}
	
	public final void open(TElStream stream, boolean ownStream)
	{
		open(stream,
			ownStream, false);
	}
	
	/**
	 * Adopts the supplied reader in place of the package's own, which is freed; the reader is used
	 * as given without calling open on it, and from then on close closes it and Destroy frees it.
	 */
	public final void open(TElStream stream, long streamOffset, boolean ownStream, boolean isReadOnly, TElZipReader zipReader)
	{
		close();
		SBUtils.freeAndNil(new Object[]{FZipReader});
		FZipReader = zipReader;
		FStream = stream;
		FStreamOffset = streamOffset;
		FOwnStream = ownStream;
		FIsReadOnly = isReadOnly;
		FOpened = true;
		try
		{
			extractPackageInfo();
		} catch (Throwable e) {
			close();
			throw e;
		}
	}
	
	/**
	 * Same release rule as the path overload, matched by stream identity; null is ignored.
	 */
	@Override
	public void closeStream(TElStream stream)
	{
		TElOfficeZipStreamInfo info = null;
		if (stream != null)
		{
			for (int index = 0, count = FStreamList.getCount(); index < count; index++)
			{
				if (((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getStream() == stream)
				{
					info = (TElOfficeZipStreamInfo) FStreamList.getItem(index);
					if (info.getIsReadOnly())
					{
						info.setStream(null);
						doCloseTemporaryStream(stream, info.getFreeOnClose());
						FStreamList.removeAt(index);
						SBUtils.freeAndNil(new Object[]{info});
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Applies Deflate, ZIP compression method 8, at the package's compression level to an entry
	 * added during the rebuild.
	 */
	public static final void setupZipEntry(ZipStreamScope scope, TElZipArchiveDirectoryEntry entry)
	{
		entry.setCompressionMethod(8);
		entry.setCompressionLevel(scope.owner.FCompressionLevel);
	}
	
	public TElOfficeZipPackage()
	{
		TSBBoolean.assign(false).fpcDeepCopy(FOwnZipPackageStream);
	}
	
	/**
	 * Looks up the static method named create__fpcvirtualclassmethod__ on creatureClass through
	 * the invoker and returns what it builds, so a subclass declaring its own such method gets its
	 * own instance.
	 */
	public static TElOfficeZipPackage create(Class creatureClass)
	{
		CreateMethodInvoker methodInvoker = new CreateMethodInvoker(
			creatureClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
		
		return methodInvoker.invoke();
	}
	
	public static TElOfficeZipPackage create__fpcvirtualclassmethod__(Class creatureClass)
	{
		return new TElOfficeZipPackage();
	}
	
	/**
	 * Closes an open package before freeing the lists and the reader, since close still uses all
	 * three.
	 */
	@Override
	public void Destroy()
	{
		if (FOpened)
			close();
		Object[] holder = {FDeletedPathes};
		SBUtils.freeAndNil(holder);
		FDeletedPathes = (TElStringList) holder[0];
		holder = new Object[]{FStreamList};
		SBUtils.freeAndNil(holder);
		FStreamList = (ArrayList) holder[0];
		holder = new Object[]{FZipReader};
		SBUtils.freeAndNil(holder);
		FZipReader = (TElZipReader) holder[0];
		super.Destroy();
	}
	
	public static final class CreateMethodInvoker extends VirtualClassMethodInvoker
	{
		public CreateMethodInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateMethodInvoker(Object rec, String className, Class[] parameters)
		{
			super(rec, className, parameters);
		}
		
		public CreateMethodInvoker()
		{
			super();
		}
		
		public final TElOfficeZipPackage invoke()
		{
			return (TElOfficeZipPackage) invokeObjectFunc(new Object[] {  });
		}
	}
	
	/**
	 * Does nothing unless open. Every tracked stream is released and both lists emptied, the
	 * rebuilt archive dropped and the reader closed; FStream is freed only when owned, otherwise
	 * just forgotten. Offset, ownership and compression level return to their defaults.
	 */
	@Override
	public void close()
	{
		TElOfficeZipStreamInfo info = null;
		if (FOpened)
		{
			super.close();
			for (int index = 0, count = FStreamList.getCount(); index < count; index++)
			{
				info = (TElOfficeZipStreamInfo) FStreamList.getItem(index);
				FStreamList.setItem(index, null);
				doCloseTemporaryStream(info.getStream(), info.getFreeOnClose());
				info.setStream(null);
				SBUtils.freeAndNil(new Object[]{info});
			}
			FStreamList.clear();
			FDeletedPathes.clear();
			closeZipPackageStream();
			FZipReader.close();
			if (!FOwnStream)
				FStream = null;
			else
			{
				Object[] holder = {FStream};
				SBUtils.freeAndNil(holder);
				FStream = (TElStream) holder[0];
			}
			FStreamOffset = 0;
			FOwnStream = false;
			FCompressionLevel = 6;
		}
	}
	
	/**
	 * The field is nulled in finally so a failing close still leaves no stale reference for the
	 * next rebuild.
	 */
	@Override
	public void closeZipPackageStream()
	{
		if (FZipPackageStream != null)
		{
			try
			{
				doCloseTemporaryStream(FZipPackageStream, TSBBoolean.assign(FOwnZipPackageStream));
			} finally{
				FZipPackageStream = null;
			}
		}
	}
	
	/**
	 * Keeps the level of the content types entry so a rebuilt archive compresses like the
	 * original; 6 when that entry is absent.
	 */
	@Override
	public void extractPackageInfo()
	{
		TElZipArchiveDirectoryEntry entry = null;
		super.extractPackageInfo();
		entry = FZipReader.getDirectory().entryWithName("[Content_Types].xml");
		if (entry == null)
			FCompressionLevel = 6;
		else
			FCompressionLevel = entry.getCompressionLevel();
	}
	
	/**
	 * Writes changes back into the source stream, and does nothing on a read-only package. When
	 * getZipPackageStream returns FStream itself nothing changed and nothing is copied; otherwise
	 * the rebuilt archive overwrites FStream from FStreamOffset.
	 */
	@Override
	public void flush()
	{
		TElStream stream = null;
		TElOfficeZipStreamInfo info = null;
		if (!getIsReadOnly())
		{
			stream = getZipPackageStream();
			if (FStream != stream)
			{
				// The reader is closed first because the bytes under it are about to be
				// overwritten.
				FZipReader.close();
				try
				{
					FStream.setPosition(FStreamOffset);
					SBStreams.copyStream(stream, FStream, 0, SBStreams.streamSize(stream),
						true);
					// Truncating at the end of the copy drops leftover bytes when the new archive
					// is shorter than the old one.
					FStream.setLength(FStream.getPosition());
				} finally{
					closeZipPackageStream();
				}
				// The rewritten archive now holds every edit, so tracked streams and deletions are
				// discarded and the reader is reopened on the new contents.
				for (int index = 0, count = FStreamList.getCount(); index < count; index++)
				{
					info = (TElOfficeZipStreamInfo) FStreamList.getItem(index);
					doCloseTemporaryStream(info.getStream(), info.getFreeOnClose());
					info.setStream(null);
					SBUtils.freeAndNil(new Object[]{info});
				}
				FStreamList.clear();
				FDeletedPathes.clear();
				FStream.setPosition(FStreamOffset);
				FZipReader.open(FStream);
			}
		}
	}
	
	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}
	
	/**
	 * Normalizes separators, then strips one leading slash or backslash; example:
	 * "/word/document.xml" becomes "word/document.xml".
	 */
	@Override
	public String getPathFromURI(String uri)
	{
		String result = "";
		result = SBStrUtils.pathNormalizeSlashes(uri);
		if ((result != null) && (result.length() > 0))
		{
			if ((result.charAt(0) == '\\') || (result.charAt(0) == '/'))
				result = SBStrUtils.stringRemove(result, 1, 1);
		}
		return result;
	}
	
	/**
	 * Builds the relationships path beside the item: "word/document.xml" gives "word", "_rels" and
	 * "document.xml.rels" joined. An item with an empty last component maps to "_rels" joined with
	 * ".rels", the package-level relationships.
	 */
	@Override
	public String getRelationshipsPath(String itemPath)
	{
		String result = "";
		String fileName = "";
		String filePath = "";
		fileName = SBStrUtils.pathLastComponent(itemPath);
		if ((fileName == null) || (fileName.length() == 0))
			result = SBStrUtils.pathConcatenate("_rels", ".rels");
		else
		{
			filePath = SBStrUtils.pathCutLastComponent(itemPath);
			filePath = SBStrUtils.pathConcatenate(filePath, "_rels");
			String[] relsName = new String[]{""};
			ArrayHelper.concatStrings(fileName, ".rels", relsName);
			result = SBStrUtils.pathConcatenate(filePath, relsName[0]);
		}
		return result;
	}
	
	/**
	 * Returns the archive for the current package state. A cached rebuild is returned if one
	 * exists; when nothing changed, FStream itself is returned rewound to the archive start, which
	 * flush relies on to skip copying. Otherwise a new archive is compressed into a temporary
	 * stream.
	 */
	@Override
	public TElStream getZipPackageStream()
	{
		TElStream result = null;
		ZipStreamScope scope = new ZipStreamScope();
		String s = "";
		boolean isSavingNeeded = false;
		TElZipWriter zipWriter = null;
		TElStream[] streams = null;
		long position;
		scope.owner = this;
		result = FZipPackageStream;
		if (result == null)
		{
			// Changes are detected from content types, package relationships, core properties,
			// pending deletions, any tracked stream with IsReadOnly false, or any part whose
			// relationships were modified.
			isSavingNeeded = (getContentTypes().getIsModified() || scope.owner.getRelationships().getIsModified()) || 
				(scope.owner.getCoreProperties().getIsModified()) || (scope.owner.FDeletedPathes.getCount() > 0);
			if (!isSavingNeeded)
			{
				for (int index = 0, count = scope.owner.FStreamList.getCount(); index < count; index++)
				{
					if (!((TElOfficeZipStreamInfo) scope.owner.FStreamList.getItem(index)).getIsReadOnly())
					{
						isSavingNeeded = true;
						break;
					}
				}
				if (!isSavingNeeded)
				{
					for (int index = 0, count = scope.owner.FParts.getCount(); index < count; index++)
					{
						if ((((TElOfficePackagePart) scope.owner.FParts.getItem(index)).FRelationships != null) && (((TElOfficePackagePart) scope.owner.FParts.getItem(index)).FRelationships.getIsModified()))
						{
							isSavingNeeded = true;
							break;
						}
					}
				}
			}
			if (!isSavingNeeded)
			{
				scope.owner.FStream.setPosition(scope.owner.FStreamOffset);
				result = scope.owner.FStream;
			}
			else
			{
				// The four metadata flushes run before any existence check or compression reads
				// part streams.
				scope.owner.flushCoreProperties();
				scope.owner.flushRelationships();
				scope.owner.flushPackageRelationships();
				scope.owner.flushContentTypes();
				position = scope.owner.FStream.getPosition();
				streams = new TElStream[]{scope.owner.FZipPackageStream};
				// Size hint is 4096 bytes plus twice the archive bytes after the current position;
				// example: a 10000-byte stream at position 0 gives 24096.
				doCreateTemporaryStream(
					4096 + ((SBStreams.streamSize(scope.owner.FStream) - position) << 1),
					streams,
					scope.owner.FOwnZipPackageStream);
				scope.owner.FZipPackageStream = streams[0];
				zipWriter = new TElZipWriter(null);
				try
				{
					zipWriter.createArchive();
					zipWriter.setCompressionAlgorithm(8);
					zipWriter.setCompressionLevel(scope.owner.FCompressionLevel);
					// Each part's relationships entry is added only if not deleted and a stream
					// exists for it, then the part itself unless deleted; package relationships
					// and the content types entry come last.
					for (int index = 0, count = scope.owner.FParts.getCount(); index < count; index++)
					{
						s = scope.owner.getRelationshipsPath(((TElOfficePackagePart) scope.owner.FParts.getItem(index)).FPath);
						if (scope.owner.FDeletedPathes.indexOf(s) < 0)
						{
							if (scope.owner.getStream(s) != null)
								setupZipEntry(scope, zipWriter.getDirectory().addEntry(s));
						}
						if (scope.owner.FDeletedPathes.indexOf(((TElOfficePackagePart) scope.owner.FParts.getItem(index)).FPath) < 0)
							setupZipEntry(scope, zipWriter.getDirectory().addEntry(((TElOfficePackagePart) scope.owner.FParts.getItem(index)).FPath));
					}
					s = scope.owner.getRelationshipsPath("");
					if (scope.owner.getStream(s) != null)
						setupZipEntry(scope, zipWriter.getDirectory().addEntry(s));
					setupZipEntry(scope, zipWriter.getDirectory().addEntry("[Content_Types].xml"));
					// Entries are added without data; during compress the writer calls these
					// handlers to fetch each entry's stream and to release it afterwards.
					zipWriter.setOnCompressionStreamNeeded(new TSBZipCompressionStreamNeededEvent(scope.owner, "handleCompressionStreamNeeded", new Class[] { DestructibleObject.class, TElZipArchiveDirectoryEntry.class }));
					zipWriter.setOnCompressionFinished(new TSBZipCompressionFinishedEvent(scope.owner, "handleCompressionFinished", new Class[] { DestructibleObject.class, TElZipArchiveDirectoryEntry.class }));
					scope.owner.FZipPackageStream.setPosition(0);
					zipWriter.compress(scope.owner.FZipPackageStream);
					// Truncation drops stale bytes if the temporary stream started out longer than
					// the written archive.
					scope.owner.FZipPackageStream.setLength(scope.owner.FZipPackageStream.getPosition());
				} finally{
					SBUtils.freeAndNil(new Object[]{zipWriter});
					SBUtils.releaseString(new String[]{s});
				}
				scope.owner.FZipPackageStream.setPosition(0);
				result = scope.owner.FZipPackageStream;
			}
		}
		return result;
	}
	
	public TElZipReader getZipReader()
	{
		TElZipReader result = null;
		result = FZipReader;
		return result;
	}
	
	/**
	 * Registers parts by walking the whole archive directory from its root.
	 */
	@Override
	public void readParts()
	{
		ReadPartsScope scope = new ReadPartsScope();
		scope.owner = this;
		enumerateEntries(scope, FZipReader.getDirectory());
	}
	
	/**
	 * The new level applies at the next rebuild; open and close overwrite it.
	 */
	public void setCompressionLevel(int value)
	{
		FCompressionLevel = value;
	}
	
	/**
	 * Empty; runs once from the static initializer when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static { fpc_init_typed_consts_helper(); }
}
