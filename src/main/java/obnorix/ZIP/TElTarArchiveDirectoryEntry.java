/*
 * Holds one node of a tar archive's in-memory directory tree and converts between that node and
 * 512-byte tar header blocks. Each directory entry keeps its children in the inherited entry list
 * and in two dictionaries, one keyed by the exact last name component and one by its lowercase
 * form. Add, find and remove operations walk the tree one path component at a time by recursion.
 * loadFromTarFileHeader turns a parsed header's octal text fields into the attributes object.
 * saveHeaderToStream does the reverse: it picks a way to fit a long name (PAX record, ustar prefix
 * split or plain name), then formats and writes the block.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBTarUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBaseTarHeader;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElStream;
import obnorix.Base.TElTarFileHeader;
import obnorix.Base.TElUStarTarHeader;

/**
 * A directory entry is both a tree node and a header record; children exist only while
 * getIsDirectory is true, since every lookup and add method returns null or false on a
 * non-directory.
 */
public class TElTarArchiveDirectoryEntry extends TElArchiveDirectoryEntry
{
    /**
     * Owned by this entry and freed in Destroy; it also stores the size and the single timestamp
     * used by all three date properties.
     */
    protected TElTarFileAttributes FAttributes;
    /**
     * Copied from the parsed header in loadFromTarFileHeader; this class never computes it.
     */
    protected long FLocalHeaderOffset;
    protected long FLocalHeaderSize;
    /**
     * Full path from the root, with reversed slashes and a trailing "/" for directories; rebuilt
     * by setFileName and used as the header name when saving.
     */
    protected String FFileName; 
    /**
     * Name relative to the parent; it is also the key under which the parent's dictionaries hold
     * this entry.
     */
    protected String FFileNameLastComponent; 
    protected TElStream FExtractionStream;
    protected String FExtractionPath;
    protected boolean FProcess;
    protected TElStream FInputStream;
    protected boolean FAlreadyCompressed;
    protected long FCompressedSize;
    /**
     * Maps each child's exact last name component to the child; kept in step with FEntries by
     * setFileName, removeEntry and clearEntries.
     */
    protected TElDictionary FEntriesDict;
    /**
     * Same children as FEntriesDict, keyed by the lowercased name, for case-insensitive lookups.
     */
    protected TElDictionary FEntriesDictNoCase;
    /**
     * Checksum as read from the header text; it is stored here and not compared with a computed
     * value.
     */
    protected int FCheckSum;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

	/**
	 * Builds the path by recursion up the parent chain, joining each last component; the root
	 * contributes only its own name.
	 */
	public final String getPath()
	{
	  return (getParent() == null) ? getFileName() : SBStrUtils.pathConcatenate(getParent().getPath(), getFileName());
	}

	public final TElTarArchiveDirectoryEntry getParent()
	{
	  return (TElTarArchiveDirectoryEntry)(FParent);
	}

	@Override
	public boolean getIsDirectory()
	{
	  return FIsDirectory;
	}

	/**
	 * Re-applying the same name after flipping the flag rebuilds FFileName, so a directory gains
	 * its trailing "/" and a file loses it.
	 */
	@Override
	public void setIsDirectory(boolean value)
	{
	  if (getIsDirectory() != value)
	  {
		String fn = getFileName();
		FIsDirectory = value;
		setFileName(fn);
	  }
	}

	@Override
	public String getFileName()
	{
	  return FFileNameLastComponent;
	}

	/**
	 * The parent must already be set before this is called, because the dictionary registration
	 * and the full path both depend on it; addEntry and addNewEntry set FParent first for this
	 * reason.
	 */
	@Override
	public void setFileName(String value)
	{
	  if (
		  ((getParent() != null) &&
		  (FFileNameLastComponent != null) &&
		  (FFileNameLastComponent.length() > 0)))
	  {
		// The old key is removed first so a renamed entry is not left findable under its previous
		// name.
		getParent().FEntriesDict.remove(FFileNameLastComponent);
		getParent().FEntriesDictNoCase.remove(SBStrUtils.stringToLower(FFileNameLastComponent));
	  }
	  
	  // The trimmed value becomes the new dictionary key, so lookups in entryWithName apply the
	  // same trim to the name they search for.
	  FFileNameLastComponent = SBStrUtils.zipPathTrim(value);
	  // An empty name is never registered, so an entry with no name can only be reached through
	  // the entry list.
	  if (
		  ((getParent() != null) &&
		  (FFileNameLastComponent != null) &&
		  (FFileNameLastComponent.length() > 0)))
	  {
		getParent().FEntriesDict.setItem(FFileNameLastComponent, this);
		getParent().FEntriesDictNoCase.setItem(SBStrUtils.stringToLower(FFileNameLastComponent), this);
	  }
	  
	  String fileName = null;
	  if (getParent() == null)
	  {
		fileName = FFileNameLastComponent;
	  }
	  else
	  {
		// The full name is worked out once here from the parent's current path, e.g. parent path
		// "docs" and name "a.txt" give "docs/a.txt", or "docs/a.txt/" if this entry is a
		// directory.
		fileName = SBStrUtils.pathReverseSlashes(SBStrUtils.pathConcatenate(getParent().getPath(), FFileNameLastComponent));
	  }
	  if (getIsDirectory() == true)
	  {
		String[] withSlash = new String[] {fileName};
		ArrayHelper.concat(fileName, "/", withSlash);
		fileName = withSlash[0];
	  }
	  FFileName = fileName;
	}

	@Override
	public long getFileSize()
	{
	  return FAttributes.getFileSize();
	}

	@Override
	public void setFileSize(long value)
	{
	  FAttributes.setFileSize(value);
	}

	@Override
	public Date getFileDateCreated()
	{
	  // Tar headers carry one time field, so created, modified and accessed all read and write the
	  // same modify time.
	  return FAttributes.getModifyTime();
	}

	@Override
	public void setFileDateCreated(Date value)
	{
	  FAttributes.setModifyTime(value);
	}

	@Override
	public Date getFileDateModified()
	{
	  return FAttributes.getModifyTime();
	}

	@Override
	public void setFileDateModified(Date value)
	{
	  FAttributes.setModifyTime(value);
	}

	@Override
	public Date getFileDateAccessed()
	{
	  return FAttributes.getModifyTime();
	}

	@Override
	public void setFileDateAccessed(Date value)
	{
	  FAttributes.setModifyTime(value);
	}

    /**
     * Builds an entry with no owner, which the owner-typed casts elsewhere in this class cannot
     * use; the owner-taking constructor is the one used when entries are added to a tree.
     */
    public TElTarArchiveDirectoryEntry()
    {
        super(null);

        FExtractionPath = "";
        FExtractionStream = null;
        FInputStream = null;
        FAttributes = new TElTarFileAttributes();
        FProcess = true;
        FAlreadyCompressed = false;
	  FFileName = "";
	  FFileNameLastComponent = "";
	  FEntriesDict = new TElDictionary();
	  FEntriesDictNoCase = new TElDictionary();
    }

    public TElTarArchiveDirectoryEntry(TElBaseArchive owner)
    {
        super(owner);
		
        // Any owner other than a TElTarReader is rejected here, so the casts to TElTarReader in
        // the add and remove methods can rely on it.
        if (owner instanceof TElTarReader != true)
            throw new EElTarFatalError("Invalid class owner");
		
        FExtractionPath = "";
        FExtractionStream = null;
        FInputStream = null;
        FAttributes = new TElTarFileAttributes();
        FProcess = true;
        FAlreadyCompressed = false;
	  FFileName = "";
	  FFileNameLastComponent = "";
	  FEntriesDict = new TElDictionary();
	  FEntriesDictNoCase = new TElDictionary();
    }
	
    @Override
    public void Destroy()
    {
	  // Children are cleared before the dictionaries are freed, because clearEntries also clears
	  // those dictionaries.
	  clearEntries();
	  Object[] dictHolder = {FEntriesDict};
	  SBUtils.freeAndNil(dictHolder);
	  FEntriesDict = (TElDictionary)dictHolder[0];
	  Object[] dictNoCaseHolder = {FEntriesDictNoCase};
	  SBUtils.freeAndNil(dictNoCaseHolder);
	  FEntriesDictNoCase = (TElDictionary)dictNoCaseHolder[0];
	  Object[] attributesHolder = {FAttributes};
	  SBUtils.freeAndNil(attributesHolder);
	  FAttributes = (TElTarFileAttributes)attributesHolder[0];
	  String[] extractionPathHolder = new String[] {FExtractionPath};
	  SBUtils.releaseString(extractionPathHolder);
	  FExtractionPath = extractionPathHolder[0];
	  String[] fileNameHolder = new String[] {FFileName};
	  SBUtils.releaseString(fileNameHolder);
	  FFileName = fileNameHolder[0];
	  String[] lastComponentHolder = new String[] {FFileNameLastComponent};
	  SBUtils.releaseString(lastComponentHolder);
  	  FFileNameLastComponent = lastComponentHolder[0];
		
	  // Don't free somebody else's object
	  FExtractionStream = null;
	  FInputStream = null;
  		
	  super.Destroy();
    }

    /**
     * Works depth first: each child first clears its own subtree, then its input stream is freed,
     * the owner is told of the removal, and the child is freed.
     */
    @Override
    public void clearEntries()
    {
  	  int i = 0;
  	  TElTarArchiveDirectoryEntry entry = null;
  	  int count = FEntries.getCount();
  		
  	  for (i = 0; i <= count - 1; i++)
  	  {
  		entry = (TElTarArchiveDirectoryEntry)(FEntries.getItem(i));
  		entry.clearEntries();
  		if (entry.FInputStream != null)
  		{
  			Object[] streamHolder = {entry.FInputStream};
  			SBUtils.freeAndNil(streamHolder);
  			entry.FInputStream = (TElStream)streamHolder[0];
  		}
  		((TElTarReader)FOwner).doEntryRemoved(entry);
  		entry.Free();
  	  }
  	  // The list and both dictionaries are cleared together after the loop, so all three stay
  	  // empty and consistent.
  	  FEntries.clear();
  	  FEntriesDict.clear();
  	  FEntriesDictNoCase.clear();
    }
	
    /**
     * Both dictionary keys are taken from the entry's current last name component, which
     * setFileName used when registering it, so the entry disappears from both lookups before it is
     * taken off the list.
     */
    public final boolean removeEntry(TElTarArchiveDirectoryEntry entry)
    {
        entry.clearEntries();
        ((TElTarReader)FOwner).doEntryRemoved(entry);
	  FEntriesDict.remove(entry.getFileName());
	  FEntriesDictNoCase.remove(SBStrUtils.stringToLower(entry.getFileName()));
	  
        return internalRemoveEntry(entry);
    }

    /**
     * Finds or creates the entry for a relative path, creating any missing intermediate
     * directories along the way. For "a/b/c.txt", "a" and then "b" are found or created as
     * directories, and "c.txt" is created inside "b"; calling it again returns the existing
     * "c.txt".
     */
    public final TElTarArchiveDirectoryEntry addEntry(String path)
    {
	  if (getIsDirectory() == false)
		return null;
	  
	  {
		// A full-path lookup first means a path that already exists is returned unchanged and no
		// add event fires.
		TElTarArchiveDirectoryEntry resultEntry = entryWithPath(path);
		if (resultEntry == null)
		{
		  String firstComponent = SBStrUtils.zipPathFirstComponent(path);
		  try
		  {
			// An empty first component means the path has a single component, so the new entry
			// goes directly into this directory.
			if ((firstComponent == null) || (firstComponent.length() == 0))
			{
			  resultEntry = new TElTarArchiveDirectoryEntry(FOwner);
			  resultEntry.FParent = this;
			  resultEntry.setFileName(path);
			  // The directory flag is set after the name, and setIsDirectory then rebuilds the
			  // full name with its trailing slash.
			  if (SBStrUtils.pathIsDirectory(path) == true)
				resultEntry.setIsDirectory(true);
			  // The entry is parented, named and listed before the owner is notified, so event
			  // handlers see an entry already placed in the tree.
			  addEntry(resultEntry);
			  
			  ((TElTarReader)FOwner).doEntryAdded(resultEntry);
			}
			else
			{
			  TElTarArchiveDirectoryEntry entry = entryWithName(firstComponent);
			  if (entry == null)
			  {
				entry = new TElTarArchiveDirectoryEntry(FOwner);
				entry.FParent = this;
				entry.setFileName(firstComponent);
				entry.setIsDirectory(true);
				addEntry(entry);
				
				((TElTarReader)FOwner).doEntryAdded(entry);
			  }
			  // The rest of the path is handled by the intermediate directory, which repeats the
			  // same steps one level down.
			  resultEntry = entry.addEntry(SBStrUtils.pathCutFirstComponent(path));
			}
		  }
		  finally
		  {
			SBUtils.releaseString(new String[] {firstComponent});
		  }
		}
		
		return resultEntry;
	  }
    }
	
    /**
     * Like addEntry, but it looks up only one component at a time instead of the whole path first,
     * and it drops a leading component that ends in a colon, such as "C:".
     */
    public final TElTarArchiveDirectoryEntry addNewEntry(String path)
    {
	  if (getIsDirectory() == false)
		return null;
	  
	  {
		TElTarArchiveDirectoryEntry resultEntry = null;
		String firstComponent = SBStrUtils.zipPathFirstComponent(path);
		try
		{
		  if ((firstComponent == null) || (firstComponent.length() == 0))
		  {
			// Only a child with the same name is reused; otherwise a new entry is created in this
			// directory.
			resultEntry = entryWithName(path);
			if (resultEntry == null)
			{
			  resultEntry = new TElTarArchiveDirectoryEntry(FOwner);
			  resultEntry.FParent = this;
			  resultEntry.setFileName(path);
			  if (SBStrUtils.pathIsDirectory(path) == true)
				resultEntry.setIsDirectory(true);
			  addEntry(resultEntry);
			  
			  ((TElTarReader)FOwner).doEntryAdded(resultEntry);
			}
		  }
		  else if ((firstComponent.charAt((firstComponent == null ? 0 : firstComponent.length()) - 1) == ':'))
		  {
			resultEntry = addNewEntry(SBStrUtils.pathCutFirstComponent(path));
		  }
		  else
		  {
			TElTarArchiveDirectoryEntry entry = entryWithName(firstComponent);
			if (entry == null)
			{
			  entry = new TElTarArchiveDirectoryEntry(FOwner);
			  entry.FParent = this;
			  entry.setFileName(firstComponent);
			  entry.setIsDirectory(true);
			  addEntry(entry);
			  
			  ((TElTarReader)FOwner).doEntryAdded(entry);
			}
			// Recurses into the found or created directory with the rest of the path, so each
			// level creates at most one new directory.
			resultEntry = entry.addNewEntry(SBStrUtils.pathCutFirstComponent(path));
		  }
		}
		finally
		{
		  SBUtils.releaseString(new String[] {firstComponent});
		}
		
		return resultEntry;
	  }
    }
	
    /**
     * Index-based access to the inherited list; the cast holds because every add path in this
     * class inserts only TElTarArchiveDirectoryEntry instances.
     */
    public final TElTarArchiveDirectoryEntry getEntries(int index)
    {
        return (TElTarArchiveDirectoryEntry)(internalGetEntries(index));
    }
	
    public final TElTarArchiveDirectoryEntry getEntry(int index)
    {
        return getEntries(index);
    }
	
    public final void clear()
    {
        clearEntries();
    }
	
    public TElTarFileAttributes getAttributes()
    {
        return FAttributes;
    }

    public int getCheckSum()
    {
        return FCheckSum;
    }

    public void setExtractionStream(TElStream Value)
    {
        FExtractionStream = Value;
    }
	
    public long getLocalHeaderOffset()
    {
        return FLocalHeaderOffset;
    }
	
    public void setLocalHeaderOffset(long Value)
    {
        FLocalHeaderOffset = Value;
    }
	
    public long getLocalHeaderSize()
    {
        return FLocalHeaderSize;
    }
	
    public void setLocalHeaderSize(long Value)
    {
        FLocalHeaderSize = Value;
    }
	
    public String getExtractionPath()
    {
        return FExtractionPath;
    }
	
    public void setExtractionPath(String Value)
    {
        FExtractionPath = Value;
    }
	
    public TElStream getExtractionStream()
    {
        return FExtractionStream;
    }
	
    public boolean getProcess()
    {
        return FProcess;
    }
	
    public void setProcess(boolean Value)
    {
        FProcess = Value;
    }
	
    public TElStream getInputStream()
    {
        return FInputStream;
    }
	
    public void setInputStream(TElStream Value)
    {
        FInputStream = Value;
    }
	
    @Override
    public long getCompressedSize()
    {
        return FCompressedSize;
    }
	
    @Override
    public void setCompressedSize(long Value)
    {
        FCompressedSize = Value;
    }

    /**
     * Each numeric field is stored as octal text; the bytes are turned into a string, trimmed and
     * converted to a number. Most fields have trailing zero bytes cut first, while mode and
     * checksum are passed without that step.
     */
    public final void loadFromTarFileHeader(TElTarFileHeader header)
    {
        FLocalHeaderOffset = header.getLocalHeaderOffset();
        FLocalHeaderSize = header.getLocalHeaderSize();
        FAttributes.setMode((int)(SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(header.getBase().getMode())))));
        FAttributes.setUID((int)(SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getBase().getUID()))))));
        FAttributes.setGID((int)(SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getBase().getGID()))))));
        // UID and GID count as available only if at least one of them is non-zero, so a header
        // with both set to 0 is loaded as having no owner ids.
        if ((FAttributes.getUID() != 0) || (FAttributes.getGID() != 0))
            FAttributes.setUIDAndGIDAvailable(true);
        FAttributes.setFileSize(SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getBase().getSize())))));
        // The modify time is read as seconds in Unix time and converted to a Date.
        FAttributes.setModifyTime(SBDateUtils.unixTimeToDateTime(SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getBase().getMTime()))))));
        FCheckSum = (int)(SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(header.getBase().getCheckSum()))));
        // Only the first byte of the type flag field is used, kept as a character code.
        FAttributes.setFileTypeCode(ArrayHelper.byteToChar((byte)(header.getBase().getTypeFlag()[0] & 0xff)));
        FAttributes.setLinkName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getBase().getLinkName()))));
        // The user and group names, device numbers and prefix exist only in the ustar part, so
        // they are loaded only when the header had one.
        if (header.getHasUStar() == true)
        {
            FAttributes.setHasUStar(true);
            FAttributes.setUName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUStar().getUName()))));
            FAttributes.setGName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUStar().getGName()))));
            FAttributes.setDevMajor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUStar().getDevMajor()))));
            FAttributes.setDevMinor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUStar().getDevMinor()))));
            FAttributes.setPrefix(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUStar().getPrefix()))));
        }
    }

    /**
     * Picks how to store the entry's name, then calls the overload below, which formats and writes
     * the 512-byte block. The name handling runs only when no prefix is stored in the attributes
     * and at least one flag asks for it; otherwise the stored ustar flag, prefix and full name are
     * used as they are. Returns false if any block is not written in full.
     */
    public final boolean saveHeaderToStream(TElStream stream, boolean usePaxHeader, boolean useUStarPrefix, boolean forceUStarPrefix)
    {
        boolean writeUStar;
        char typeFlag;
        String prefix;
        String name;
        long size;

        if (SBStrUtils.stringIsEmpty(FAttributes.getPrefix()) && (usePaxHeader || useUStarPrefix || forceUStarPrefix))
        {
            String lastComponent = SBStrUtils.pathLastComponent(FFileName);
            if (usePaxHeader)
            {
                int fileNameLength = (FFileName == null) ? 0 : FFileName.length();
                int lastComponentLength = (lastComponent == null) ? 0 : lastComponent.length();
                // A ustar header can hold a name of up to 255 characters split between prefix and
                // name, with the last component limited to 100.
                boolean fitsUStar = (fileNameLength <= 255) && (lastComponentLength <= 100);
                // A PAX record is used when the name cannot fit in ustar, or when it is longer
                // than 100 characters and prefix splitting is not allowed. For example, a
                // 150-character name with useUStarPrefix false goes to PAX.
                if (!fitsUStar || (!useUStarPrefix && (fileNameLength > 100)))
                {
                    // the full name goes into a PAX extended header record "<length> path=<name>\n"
                    String[] record = new String[] {""};
                    ArrayHelper.concatAll(record, new String[] {" path=", FFileName, "\n"});
                    String recordText = record[0];
                    // The length is measured in UTF-8 bytes, not characters, because a PAX record
                    // length counts bytes.
                    int recordLength = (recordText == null) ? 0 : SBStrUtils.strToUTF8(recordText).length;
                    // the length field counts its own digits
                    if (recordLength >= 98)
                        ArrayHelper.concat(SBStrUtils.intToStr(recordLength + 3), recordText, record);
                    else
                        ArrayHelper.concat(SBStrUtils.intToStr(recordLength + 2), recordText, record);
                    String paxRecord = record[0];
                    long paxSize = (paxRecord == null) ? 0 : SBStrUtils.strToUTF8(paxRecord).length;

                    String[] paxName = new String[] {""};
                    ArrayHelper.concat("PaxHeader/", SBStrUtils.stringSubstring(SBStrUtils.pathLastComponent(FFileName), 1, 89), paxName);
                    // The extended header is written first as its own entry with type 'x'; its
                    // size is the record's byte length and its name starts with "PaxHeader/".
                    if (saveHeaderToStream(stream, true, 'x', "", paxName[0], paxSize))
                    {
                        // the record data is padded with zeros to whole 512-byte blocks
                        long paddedSize = (paxSize + 511L) / 512L << 9;
                        byte[] recordBytes = SBStrUtils.strToUTF8(paxRecord);
                        int recordBytesLength = (recordBytes != null) ? recordBytes.length : 0;
                        int bufferSize = (int)paddedSize;
                        byte[] paxBuffer = (byte[])ArrayHelper.resizeArray(recordBytes, new byte[bufferSize], false, true);
                        for (int i = recordBytesLength; i <= (int)(paddedSize - 1L); i++)
                            paxBuffer[i] = 0;

                        long oldPos = stream.getPosition();
                        stream.write(paxBuffer, 0, bufferSize);
                        // The actual header follows only if the whole padded record was written;
                        // it carries a shortened last component as name and an empty prefix, since
                        // the full path is in the PAX record.
                        if (stream.getPosition() - oldPos == bufferSize)
                        {
                            name = SBStrUtils.stringSubstring(SBStrUtils.pathLastComponent(FFileName), 1, 99);
                            typeFlag = FAttributes.getFileTypeCode();
                            size = FAttributes.getFileSize();
                            writeUStar = true;
                            prefix = "";
                            return saveHeaderToStream(stream, writeUStar, typeFlag, prefix, name, size);
                        }
                    }
                    return false;
                }
            }

            String fileName = FFileName;
            // Splitting is done when prefix use is allowed and the name is over 100 characters, or
            // always when forceUStarPrefix is set.
            if ((useUStarPrefix && (fileName != null) && (fileName.length() > 100)) || forceUStarPrefix)
            {
                // move leading path components into the ustar prefix until the name fits into 100 characters
                prefix = SBStrUtils.pathCutLastComponent(FFileName);
                String candidate = SBStrUtils.pathLastComponent(FFileName);
                // Each pass moves one more component from the end of prefix into the name
                // candidate. The loop stops with the last candidate that was still at most 100
                // characters, or takes the whole path as name once prefix runs empty. For a short
                // path like "a/b/c.txt", every component moves back into name.
                while (true)
                {
                    String longer = SBStrUtils.pathConcatenate(SBStrUtils.pathLastComponent(prefix), candidate);
                    name = candidate;
                    candidate = longer;
                    if ((candidate != null) && (candidate.length() > 100))
                        break;
                    prefix = SBStrUtils.pathCutLastComponent(prefix);
                    if (SBStrUtils.stringIsEmpty(prefix))
                    {
                        name = candidate;
                        break;
                    }
                }
                typeFlag = FAttributes.getFileTypeCode();
                size = FAttributes.getFileSize();
                writeUStar = true;
                return saveHeaderToStream(stream, writeUStar, typeFlag, prefix, name, size);
            }
        }

        // Default path: stored ustar flag, stored prefix and full name, with no reshaping of long
        // names.
        writeUStar = FAttributes.getHasUStar();
        typeFlag = FAttributes.getFileTypeCode();
        prefix = FAttributes.getPrefix();
        name = FFileName;
        size = FAttributes.getFileSize();
        return saveHeaderToStream(stream, writeUStar, typeFlag, prefix, name, size);
    }

	/**
	 * Builds a 257-byte base header and, when writeUStar is set, a 243-byte ustar part. It
	 * computes the checksum, copies both parts into a 512-byte buffer and writes it. Returns true
	 * only if the stream position moved by exactly 512 bytes. The three header objects are freed
	 * in the finally block even if a step throws.
	 */
	public final boolean saveHeaderToStream(TElStream stream, boolean writeUStar, char typeFlag, String prefix, String name, long size)
    {
        byte[] headerBuffer = new byte[] {};
        byte[] headerOffset = new byte[] {};
        byte[] tmpBytes = SBUtils.emptyArray();
        TElTarFileHeader fullHeader = new TElTarFileHeader();
        TElBaseTarHeader baseHeader = new TElBaseTarHeader();
        TElUStarTarHeader uStarHeader = new TElUStarTarHeader();
        String tmpString1;
        boolean result = false;

        try
        {
            // fill the base header
            headerOffset = (byte[])ArrayHelper.resizeArray(headerOffset, new byte[257], false, true);
            // The base area is zero-filled before loading, so fields that are not set below stay
            // as zero bytes.
            SBBufferUtils.fillChar(headerOffset, 0, (byte)((headerOffset == null ? 0 : headerOffset.length) & 0xff), 0);
            baseHeader.loadFromBuffer(headerOffset);
            // Name bytes come from the owner cast as a TElTarWriter, so this overload needs an
            // owner of that type.
            baseHeader.setName(((TElTarWriter)FOwner).filenameToBytes(name));
            String[] fieldText = new String[] {""};
            // Numeric fields are written as fixed-width octal text plus a NUL: 7 digits for the
            // 8-byte mode, UID and GID fields. The mask reads the int as unsigned so it never
            // gives a negative number.
            ArrayHelper.concat(SBTarUtils.dec2Oct(FAttributes.getMode() & 0xffffffffL, 7), "\0", fieldText);
            tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[8], false, true);
            SBBufferUtils.sbMove(SBUtils.bytesOfString(fieldText[0]), 0, tmpBytes, 0, 8);
            baseHeader.setMode(tmpBytes);

            ArrayHelper.concat(SBTarUtils.dec2Oct(FAttributes.getUID() & 0xffffffffL, 7), "\0", fieldText);
            tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[8], false, true);
            SBBufferUtils.sbMove(SBUtils.bytesOfString(fieldText[0]), 0, tmpBytes, 0, 8);
            baseHeader.setUID(tmpBytes);

            ArrayHelper.concat(SBTarUtils.dec2Oct(FAttributes.getGID() & 0xffffffffL, 7), "\0", fieldText);
            tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[8], false, true);
            SBBufferUtils.sbMove(SBUtils.bytesOfString(fieldText[0]), 0, tmpBytes, 0, 8);
            baseHeader.setGID(tmpBytes);

            // Size and modify time use 11 octal digits plus NUL to fill their 12-byte fields.
            ArrayHelper.concat(SBTarUtils.dec2Oct(size, 11), "\0", fieldText);
            tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[12], false, true);
            SBBufferUtils.sbMove(SBUtils.bytesOfString(fieldText[0]), 0, tmpBytes, 0, 12);
            baseHeader.setSize(tmpBytes);

            ArrayHelper.concat(SBTarUtils.dec2Oct(SBDateUtils.dateTimeToUnixTime(FAttributes.getModifyTime()), 11), "\0", fieldText);
            tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[12], false, true);
            SBBufferUtils.sbMove(SBUtils.bytesOfString(fieldText[0]), 0, tmpBytes, 0, 12);
            baseHeader.setMTime(tmpBytes);

            tmpString1 = FAttributes.getLinkName();
            // The buffer is sized to the link name's length, capped at 99, so the field is set to
            // exactly the bytes copied.
            tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[(int)(SBUtils.min(99L, (tmpString1 == null ? 0 : tmpString1.length())))], false, true);
            
            tmpString1 = FAttributes.getLinkName();
            SBBufferUtils.sbMove(SBUtils.bytesOfString(FAttributes.getLinkName()), 0, tmpBytes, 0, (int)(SBUtils.min(99L, (tmpString1 == null ? 0 : tmpString1.length()))));
            baseHeader.setLinkName(tmpBytes); // it cuts the link name bigger than 99 bytes

            // Only the low byte of the type character is stored.
            baseHeader.getTypeFlag()[0] = (byte)(typeFlag & 0xff);
            // The combined header object is used only to compute the checksum; the buffer written
            // later comes from the separate base and ustar objects.
            fullHeader.getBase().assign(baseHeader);

            if (writeUStar)
            {
                // fill the ustar header
                byte[] uStarHeaderOffset = (byte[])ArrayHelper.resizeArray(headerOffset, new byte[243], false, true);
                SBBufferUtils.fillChar(uStarHeaderOffset, 0, (byte)((uStarHeaderOffset == null ? 0 : uStarHeaderOffset.length) & 0xff), 0);
                uStarHeader.loadFromBuffer(uStarHeaderOffset);

                // now copy the rest of the header
                tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[8], false, true);
                // The 8 bytes hold the magic and version fields together.
                SBBufferUtils.sbMove(SBUtils.bytesOfString("ustar  \0"), 0, tmpBytes, 0, 8);
                uStarHeader.setMagic(tmpBytes);

                tmpString1 = FAttributes.getUName();
                // User and group names are capped at 31 bytes, device numbers at 7 and the prefix
                // at 154, each sized to the copied length the same way as the link name.
                tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[(int)(SBUtils.min(31L, (tmpString1 == null ? 0 : tmpString1.length())))], false, true);
                
                tmpString1 = FAttributes.getUName();
                SBBufferUtils.sbMove(SBUtils.bytesOfString(FAttributes.getUName()), 0, tmpBytes, 0, (int)(SBUtils.min(31L, (tmpString1 == null ? 0 : tmpString1.length()))));
                uStarHeader.setUName(tmpBytes);

                tmpString1 = FAttributes.getGName();
                tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[(int)(SBUtils.min(31L, (tmpString1 == null ? 0 : tmpString1.length())))], false, true);
                
                tmpString1 = FAttributes.getGName();
                SBBufferUtils.sbMove(SBUtils.bytesOfString(FAttributes.getGName()), 0, tmpBytes, 0, (int)(SBUtils.min(31L, (tmpString1 == null ? 0 : tmpString1.length()))));
                uStarHeader.setGName(tmpBytes);

                tmpString1 = FAttributes.getDevMajor();
                tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[(int)(SBUtils.min(7L, (tmpString1 == null ? 0 : tmpString1.length())))], false, true);
                
                tmpString1 = FAttributes.getDevMajor();
                SBBufferUtils.sbMove(SBUtils.bytesOfString(FAttributes.getDevMajor()), 0, tmpBytes, 0, (int)(SBUtils.min(7L, (tmpString1 == null ? 0 : tmpString1.length()))));
                uStarHeader.setDevMajor(tmpBytes);

                tmpString1 = FAttributes.getDevMinor();
                tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[(int)(SBUtils.min(7L, (tmpString1 == null ? 0 : tmpString1.length())))], false, true);
                
                tmpString1 = FAttributes.getDevMinor();
                SBBufferUtils.sbMove(SBUtils.bytesOfString(FAttributes.getDevMinor()), 0, tmpBytes, 0, (int)(SBUtils.min(7L, (tmpString1 == null ? 0 : tmpString1.length()))));
                uStarHeader.setDevMinor(tmpBytes);

                tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[(int)(SBUtils.min(154L, (prefix == null ? 0 : prefix.length())))], false, true);
                
                SBBufferUtils.sbMove(SBUtils.bytesOfString(prefix), 0, tmpBytes, 0, (int)(SBUtils.min(154L, (prefix == null ? 0 : prefix.length()))));
                uStarHeader.setPrefix(tmpBytes); // it cuts the prefix name bigger than 154 bytes

                fullHeader.setHasUStar(true);
                fullHeader.setUStar(new TElUStarTarHeader());
                fullHeader.getUStar().assign(uStarHeader);
            }
            // The checksum is computed after every other field is set, because any later change
            // would make it invalid.
            long calculatedCheckSum = fullHeader.calculateCheckSum();
            // Stored as 6 octal digits, a NUL and a space, filling the 8-byte checksum field.
            ArrayHelper.concatAll(fieldText, new String[] {SBTarUtils.dec2Oct(calculatedCheckSum, 6) , "\0" , " " });
            tmpBytes = (byte[])ArrayHelper.resizeArray(tmpBytes, new byte[8], false, true);
            
            SBBufferUtils.sbMove(SBUtils.bytesOfString(fieldText[0]), 0, tmpBytes, 0, 8);
            baseHeader.setCheckSum(tmpBytes);
            // The base part fills bytes 0 to 256 and the ustar part bytes 257 to 499; the last 12
            // bytes of the 512-byte block stay zero.
            headerBuffer = (byte[])ArrayHelper.resizeArray(headerBuffer, new byte[512], false, true);
            // copy the base header into buffer            
            SBBufferUtils.sbMove(baseHeader.saveToBuffer(), 0, headerBuffer, 0, 257);
            // copy the ustar header into buffer
            SBBufferUtils.sbMove(uStarHeader.saveToBuffer(), 0, headerBuffer, 257, 243);

            result = true;
            long oldPos = stream.getPosition();
            stream.write(headerBuffer, 0, 512);
            if (stream.getPosition() - oldPos != 512)
              result = false;
        }
        finally
        {
            Object[] baseHolder = {baseHeader};
            SBUtils.freeAndNil(baseHolder);
            baseHeader = (TElBaseTarHeader)baseHolder[0];
            Object[] uStarHolder = {uStarHeader};
            SBUtils.freeAndNil(uStarHolder);
            uStarHeader = (TElUStarTarHeader)uStarHolder[0];
            Object[] fullHolder = {fullHeader};
            SBUtils.freeAndNil(fullHolder);
            fullHeader = (TElTarFileHeader)fullHolder[0];
        }

        return result;
    }

    /**
     * Both shortcuts default to case-sensitive matching.
     */
    public final TElTarArchiveDirectoryEntry entryWithName(String path)
    {
    	return entryWithName(path, true);
    }

    public final TElTarArchiveDirectoryEntry entryWithPath(String path)
    {
    	return entryWithPath(path, true);
    }

    /**
     * Looks up a direct child only; the name is trimmed the same way setFileName trims keys, and
     * it is lowercased for the case-insensitive dictionary.
     */
    public final TElTarArchiveDirectoryEntry entryWithName(String path, boolean caseSensitive)
    {
    	if (getIsDirectory() == false)
    		return null;
    	
	    {
        	String fileName = SBStrUtils.zipPathTrim(path);
    		try
    		{
	    		return (TElTarArchiveDirectoryEntry)((caseSensitive) ? FEntriesDict.getItem(fileName) : 
			    		FEntriesDictNoCase.getItem(SBStrUtils.stringToLower(fileName)));
    		}
    		finally
    		{
    			SBUtils.releaseString(new String[] {fileName});
    		}
	    }
    }

    /**
     * Resolves a path one component at a time: a single component is looked up here, otherwise the
     * first component must be a child directory that resolves the rest. A missing link at any
     * level gives null.
     */
    public final TElTarArchiveDirectoryEntry entryWithPath(String path, boolean caseSensitive)
    {
    	if (getIsDirectory() == false)
    		return null;
    	
	    {
	    	TElTarArchiveDirectoryEntry resultEntry = null;
        	String firstComponent = SBStrUtils.zipPathFirstComponent(path);
    		try
    		{
	    		if ((firstComponent == null) || (firstComponent.length() == 0))
	    		{
	    			resultEntry = entryWithName(path, caseSensitive);
	    		}
	    		else
	    		{
	    			TElTarArchiveDirectoryEntry entry = entryWithName(firstComponent, caseSensitive);
	    			if (entry == null)
	    				resultEntry = null;
	    			else
	    				resultEntry = entry.entryWithPath(SBStrUtils.pathCutFirstComponent(path), caseSensitive);
	    		}
	    		
	    		return resultEntry;
    		}
    		finally
    		{
    			SBUtils.releaseString(new String[] {firstComponent});
    		}
	    }
    }

    public final boolean removeEntry(String path)
    {
    	return removeEntry(path, true);
    }

    /**
     * Walks the path the same way as entryWithPath, then removes the entry through
     * removeEntry(entry) in its own parent directory. Returns false if any component is missing or
     * this entry is not a directory.
     */
    public final boolean removeEntry(String path, boolean caseSensitive)
    {
    	if (getIsDirectory() == false)
    		return false;
    	
	    {
	    	boolean resultBool = false;
        	String firstComponent = SBStrUtils.zipPathFirstComponent(path);
    		try
    		{
	    		if ((firstComponent == null) || (firstComponent.length() == 0))
	    		{
	    			TElTarArchiveDirectoryEntry entry = entryWithName(path, caseSensitive);
	    			resultBool = (entry == null) ? false : removeEntry(entry);
	    		}
	    		else
	    		{
	    			TElTarArchiveDirectoryEntry entry = entryWithName(firstComponent, caseSensitive);
	    			resultBool = (entry == null) ? false : entry.removeEntry(SBStrUtils.pathCutFirstComponent(path), caseSensitive);
	    		}
	    		
	    		return resultBool;
    		}
    		finally
    		{
    			SBUtils.releaseString(new String[] {firstComponent});
    		}
	    }
    }

    /**
     * Forwards to getEntries with the same index.
     */
    public final TElTarArchiveDirectoryEntry tElTarArchiveDirectoryEntry$Entries$public$getter$337(int index)
    {
        return getEntries(index);
    }
}
