/*
 * Models one ZIP archive entry, file or directory, as a node in a tree. Directories keep their
 * children in the inherited entry list and in two name dictionaries, one exact and one
 * lower-cased. Path lookups, additions and removals walk that tree one component at a time and
 * report each addition or removal to the owning reader. Each entry holds a local and a central
 * header copy. loadFromCentralFileHeader and loadFromLocalFileHeader fill those copies and set
 * loaded flags, and most getters then read the central copy whenever it is loaded or the local one
 * is not. Setters write both copies, moving oversized 32-bit and 16-bit values into Zip64
 * extensions, and updateInternalFileData pushes name, attributes and timestamps back into both
 * headers.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElStream;

/**
 * Owns its child entries, signature infos, header copies, attribute objects and name dictionaries,
 * all of which Destroy frees; the input and extraction streams are only referenced and are not
 * freed here.
 */
public class TElZipArchiveDirectoryEntry extends TElArchiveDirectoryEntry {

    /**
     * Signature infos built from the central header's signature extensions; clearSignatures frees
     * each item, so the list owns them.
     */
    @SuppressWarnings("WeakerAccess") protected ArrayList/*<TElZipStrongEncryptionSignatureInfo>*/ FSignatures;

    /**
     * DOS attribute byte and DOS last-modified time and date; it also carries the NTFS times when
     * the compatibility byte is 0 or 10.
     */
    @SuppressWarnings("WeakerAccess") protected TElZipDosFileAttributes FAttributes;

    /**
     * Unix mode bits, owner ids and times; the code reads and writes them only when the
     * compatibility byte is 3.
     */
    @SuppressWarnings("WeakerAccess") protected TElZipUnixFileAttributes FUnixAttributes;

    /**
     * Only stored and returned in this class.
     */
    @SuppressWarnings("WeakerAccess") protected String FExtractionPath;

    /**
     * Only referenced: Destroy drops it without freeing it.
     */
    protected TElStream FExtractionStream;

    /**
     * Data source for the entry; it defaults to an empty path, no stream and an empty byte array,
     * and is only stored and returned here.
     */
    @SuppressWarnings("WeakerAccess") protected String FInputPath;

    protected TElStream FInputStream;

    /**
     * Starts as SBUtils.emptyArray() and is released in Destroy through a one-slot holder.
     */
    @SuppressWarnings("WeakerAccess") protected byte[] FInputData;

    /**
     * Only stored and returned in this class; Destroy clears FInputStream whatever its value.
     */
    @SuppressWarnings("WeakerAccess") protected boolean FFreeInputStream;

    /**
     * Working copy that loadFromLocalFileHeader fills by assign; the setters write it together
     * with the central copy so both stay in step.
     */
    @SuppressWarnings("WeakerAccess") protected TElZipLocalFileHeader FLocalFileHeader;

    /**
     * Working copy that loadFromCentralFileHeader fills by assign; version-made-by, comment, disk
     * start and local header offset live only here.
     */
    @SuppressWarnings("WeakerAccess") protected TElZipCentralFileHeader FCentralFileHeader;

    /**
     * Together with FCentralHeaderLoaded, selects the source for dual-source getters: the local
     * copy is used only when this is true and the central flag is false.
     */
    @SuppressWarnings("WeakerAccess") protected boolean FLocalHeaderLoaded;

    /**
     * Set at the end of loadFromCentralFileHeader and never cleared in this class, so once true
     * the central copy wins in every dual-source getter.
     */
    protected boolean FCentralHeaderLoaded;

    /**
     * Set when a strong encryption header extension was copied from either header;
     * updateInternalFileData writes that extension back into both headers only while this is true.
     */
    @SuppressWarnings("WeakerAccess") protected boolean FStrongEncryptionInfoLoaded;

    @SuppressWarnings("WeakerAccess") protected TElZipStrongEncryptionInfo FStrongEncryptionInfo;

    /**
     * Defaults to true; only stored and returned here.
     */
    @SuppressWarnings("WeakerAccess") protected boolean FProcess;

    @SuppressWarnings("WeakerAccess") protected boolean FAlreadyCompressed;

    /**
     * Full stored name; setFileName and refreshFileName build it with normalised slashes and a
     * trailing '/' for directories, while the load methods take it as decoded from the header.
     */
    @SuppressWarnings("WeakerAccess") protected String FFileName;

    /**
     * Trimmed last path component, returned by getFileName and used by setFileName as this entry's
     * key in the parent's dictionaries.
     */
    @SuppressWarnings("WeakerAccess") protected String FFileNameLastComponent;

    /**
     * Children keyed by their trimmed, slash-normalised last component; a child's setFileName
     * maintains these keys, and the add methods do not write to them directly.
     */
    @SuppressWarnings("WeakerAccess") protected TElDictionary FEntriesDict;

    /**
     * The same children keyed by the lower-cased name; entryWithName reads it when caseSensitive
     * is false.
     */
    @SuppressWarnings("WeakerAccess") protected TElDictionary FEntriesDictNoCase;

    /**
     * Starts as SBArcZip.ZIP_OFFSET_UNDEFINED and is only read through getOrigLocalHeaderOffset in
     * this class.
     */
    @SuppressWarnings("WeakerAccess") protected long FOrigLocalHeaderOffset;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates an entry with no owner. Version-made-by 20 is 0x0014, and its upper byte 0 makes
     * getFileAttributesCompatibility report 0, so the DOS attribute handling applies until the
     * byte is changed.
     */
    public TElZipArchiveDirectoryEntry() {
        super(null);

        FSignatures = new ArrayList();
        FAttributes = new TElZipDosFileAttributes();
        FUnixAttributes = new TElZipUnixFileAttributes();
        FExtractionPath = "";
        FExtractionStream = null;
        FInputPath = "";
        FInputStream = null;
        FInputData = SBUtils.emptyArray();
        FFreeInputStream = false;
        FLocalFileHeader = new TElZipLocalFileHeader();
        FCentralFileHeader = new TElZipCentralFileHeader();
        FLocalHeaderLoaded = false;
        FCentralHeaderLoaded = false;
        FStrongEncryptionInfoLoaded = false;
        FStrongEncryptionInfo = new TElZipStrongEncryptionInfo();
        FProcess = true;
        FAlreadyCompressed = false;
        FFileName = "";
        FFileNameLastComponent = "";
        FEntriesDict = new TElDictionary();
        FEntriesDictNoCase = new TElDictionary();
        setVersionToExtract(10);
        setVersionMadeBy(20);
        FOrigLocalHeaderOffset = SBArcZip.ZIP_OFFSET_UNDEFINED;
    }

    /**
     * Throws EElZipFatalError before any field is set unless the owner is a TElZipReader; the many
     * casts of FOwner to TElZipReader below depend on this check.
     */
    public TElZipArchiveDirectoryEntry(TElBaseArchive AOwner) {
        super(AOwner);

        if ( !(AOwner instanceof TElZipReader) )
            throw new EElZipFatalError(124929, "Invalid class owner");

        FSignatures = new ArrayList();
        FAttributes = new TElZipDosFileAttributes();
        FUnixAttributes = new TElZipUnixFileAttributes();
        FExtractionPath = "";
        FExtractionStream = null;
        FInputPath = "";
        FInputStream = null;
        FFreeInputStream = false;
        FInputData = SBUtils.emptyArray();
        FLocalFileHeader = new TElZipLocalFileHeader();
        FCentralFileHeader = new TElZipCentralFileHeader();
        FLocalHeaderLoaded = false;
        FCentralHeaderLoaded = false;
        FStrongEncryptionInfoLoaded = false;
        FStrongEncryptionInfo = new TElZipStrongEncryptionInfo();
        FProcess = true;
        FAlreadyCompressed = false;
        FFileName = "";
        FFileNameLastComponent = "";
        FEntriesDict = new TElDictionary();
        FEntriesDictNoCase = new TElDictionary();
        setVersionToExtract(10);
        setVersionMadeBy(20);
        FOrigLocalHeaderOffset = SBArcZip.ZIP_OFFSET_UNDEFINED;
    }


    // Path
    // Path == Path to file
    // if caseSensitive == false then method will perform case insensitive search
    //
    // Path may  include "\" or "/"
    // e.g. zarc[root].EntryWithPath("///\\\\qwe\\/\\zxc///\\/TeST.txt////////\////////")
    //   is treated as
    // zarc[root].EntryWithPath("qwe/zxc/TeST.txt")

    public final TElZipArchiveDirectoryEntry entryWithName(String Name) {
        // The one-argument overloads all default to case-sensitive matching.
        return entryWithName(Name, true);
    }

    public final TElZipArchiveDirectoryEntry entryWithPath(String Path) {
        return entryWithPath(Path, true);
    }

    public final boolean removeEntry(String Path) {
        return removeEntry(Path, true);
    }


    //////////////////////////////////////////////////////////////////////////////
    //                        Public interface
    //////////////////////////////////////////////////////////////////////////////

    // Name == Last component of the name (i.e. short / long local file name)
    // if caseSensitive == false then method will perform case insensitive search
    //
    // Name CANNOT include "\" or "/"

    @SuppressWarnings("StringEquality")
    public final TElZipArchiveDirectoryEntry entryWithName(String Name, boolean caseSensitive) {
        // Looks up a direct child only: a name that contains separators is matched as a single key
        // and is not split.
        TElZipArchiveDirectoryEntry result;
        String NameCopy;

        // Only a directory holds children, so a file entry answers null for any name.
        if ( !getIsDirectory() )
            result = null;
        else {
            // Builds the key with the same trim and slash normalisation that setFileName applies
            // when it registers a child, so query keys and stored keys match.
            NameCopy = SBStrUtils.zipPathReverseSlashes(SBStrUtils.pathTrim(Name));

            try {
                // Case-insensitive lookup lower-cases the query and uses the second dictionary,
                // whose keys setFileName stores lower-cased.
                if ( !caseSensitive )
                    result = (TElZipArchiveDirectoryEntry) FEntriesDictNoCase.getItem(SBStrUtils.stringToLower(NameCopy));
                else
                    result = (TElZipArchiveDirectoryEntry) FEntriesDict.getItem(NameCopy);
            } finally {
                // Releases the temporary key through the one-slot holder that releaseString
                // expects; the finally block runs even if the lookup throws.
                String[] sptr = new String[1];
                ArrayHelper.initStrings(sptr, 0);
                sptr[0] = NameCopy;
                SBUtils.releaseString(sptr);
            }
        }

        return result;
    }

    @SuppressWarnings("StringEquality")
    public final TElZipArchiveDirectoryEntry entryWithPath(String Path, boolean caseSensitive) {
        // Walks one component per recursion level. For 'qwe/zxc/TeST.txt' the receiver looks up
        // 'qwe', that child is asked for 'zxc/TeST.txt', and once no further component is split
        // off the remaining text is looked up as a plain name. It returns null on a file entry or
        // when a level is missing.
        TElZipArchiveDirectoryEntry result = null;
        TElZipArchiveDirectoryEntry current;
        String Comp;

        if ( !getIsDirectory() )
            result = null;
        else {
            Comp = SBStrUtils.zipPathFirstComponent(Path);

            // A null or empty first component means the path is handled as a single name at this
            // level.
            if ( (Comp == null) || (Comp.length() == 0) )
                result = entryWithName(Path, caseSensitive);
            else {
                current = entryWithName(Comp, caseSensitive);
                if ( current != null )
                    result = current.entryWithPath(SBStrUtils.pathCutFirstComponent(Path), caseSensitive);
                else {
                    // When the first component is not a child, the whole path is tried as one
                    // name. This finds entries added by addUnparsedEntry whose stored name still
                    // contains separators. Any exception from that attempt is caught, and result
                    // keeps its initial null.
                    try {
                        result = entryWithName(Path, caseSensitive);
                    } catch (Throwable e) {

                    }
                }
            }

            // Comp is released after either branch; a file entry never splits a component, so it
            // skips this block.
            String[] sptr = new String[1];
            ArrayHelper.initStrings(sptr, 0);
            sptr[0] = Comp;
            SBUtils.releaseString(sptr);
        }

        return result;
    }

    // Path includes "\" or "/"
    // if caseSensitive == false then method will perform case insensitive search

    @SuppressWarnings("StringEquality")
    public final boolean removeEntry(String Path, boolean caseSensitive) {
        // Returns false when this entry is not a directory, when a component along the path is
        // missing, or when the final entry-based removal reports false.
        boolean result = false; // No such entry
        TElZipArchiveDirectoryEntry Entry;
        String Comp;

        if ( getIsDirectory() ) {
            Comp = SBStrUtils.zipPathFirstComponent(Path);
            if ( (Comp == null) || (Comp.length() == 0) ) {
                Entry = entryWithName(Path, caseSensitive);
                // The final removal goes through the entry-taking overload, which also detaches
                // the entry's own descendants.
                result = (Entry != null) && removeEntry(Entry);
            } else {
                Entry = entryWithName(Comp, caseSensitive);
                // Recurses into the child with the remaining path, so the actual removal happens
                // in the directory that directly holds the target.
                result = (Entry == null) ? false : Entry.removeEntry(SBStrUtils.pathCutFirstComponent(Path), caseSensitive);
            }

            String[] sptr = new String[1];
            ArrayHelper.initStrings(sptr, 0);
            sptr[0] = Comp;
            SBUtils.releaseString(sptr);
        }

        return result;
    }

    /**
     * The order matters. Children are cleared first, so the owner gets doEntryRemoved for every
     * descendant before the entry itself. The entry is then dropped from both name dictionaries
     * and finally handed to internalRemoveEntry, whose result is returned.
     */
    public final boolean removeEntry(TElZipArchiveDirectoryEntry Entry) {
        boolean result;

        Entry.clearEntries();

        ((TElZipReader) FOwner).doEntryRemoved(Entry);

        FEntriesDict.remove(Entry);
        FEntriesDictNoCase.remove(Entry);

        result = internalRemoveEntry(Entry);

        return result;
    }

    // Update FileNames members according of new name
    public static final void refreshFileName(ArcZipScope ascope, String newFileName) {
        // Rebuilds the two name fields of ascope.self from a new name without touching the
        // parent's dictionaries, so setIsDirectory uses it when the last component stays the same.
        // Example: parent path 'docs' and name 'img' on a directory give FFileName 'docs/img/'.
        String newFileNameLastComponent; // new last component

        newFileNameLastComponent = SBStrUtils.pathTrim(newFileName);
        ascope.self.FFileNameLastComponent = newFileNameLastComponent;

        String fullPath;
        // A root entry's full name is its own component; otherwise the parent's path is prefixed
        // and the slashes are normalised by zipPathReverseSlashes.
        if ( ascope.self.getParent() == null )
            fullPath = ascope.self.FFileNameLastComponent;
        else
            fullPath = SBStrUtils.zipPathReverseSlashes(SBStrUtils.pathConcatenate(ascope.self.getParent().getPath(), ascope.self.FFileNameLastComponent));

        // Directories get a trailing '/': concat writes the joined string into the one-slot
        // holder, and the result is read back from that slot.
        if ( ascope.self.getIsDirectory() ) {
            String[] sptr = new String[1];
            ArrayHelper.initStrings(sptr, 0);
            sptr[0] = fullPath;
            ArrayHelper.concat(fullPath, "/", sptr);
            fullPath = sptr[0];
        }

        ascope.self.FFileName = fullPath;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Frees the children and signatures first, because clearEntries still needs FOwner and both
     * dictionaries and clearSignatures still needs FSignatures. It then frees each owned object
     * through a one-slot holder whose slot is read back into the field, and calls the base Destroy
     * last.
     */
    @Override public void Destroy() {
        clearEntries();
        clearSignatures();

        Object[] ptr = {FAttributes};
        SBUtils.freeAndNil(ptr);
        FAttributes = (TElZipDosFileAttributes) ptr[0];

        ptr[0] = FUnixAttributes;
        SBUtils.freeAndNil(ptr);
        FUnixAttributes = (TElZipUnixFileAttributes) ptr[0];

        ptr[0] = FCentralFileHeader;
        SBUtils.freeAndNil(ptr);
        FCentralFileHeader = (TElZipCentralFileHeader) ptr[0];

        ptr[0] = FLocalFileHeader;
        SBUtils.freeAndNil(ptr);
        FLocalFileHeader = (TElZipLocalFileHeader) ptr[0];

        ptr[0] = FStrongEncryptionInfo;
        SBUtils.freeAndNil(ptr);
        FStrongEncryptionInfo = (TElZipStrongEncryptionInfo) ptr[0];

        ptr[0] = FEntriesDict;
        SBUtils.freeAndNil(ptr);
        FEntriesDict = (TElDictionary) ptr[0];

        ptr[0] = FEntriesDictNoCase;
        SBUtils.freeAndNil(ptr);
        FEntriesDictNoCase = (TElDictionary) ptr[0];

        ptr[0] = FSignatures;
        SBUtils.freeAndNil(ptr);
        FSignatures = (ArrayList) ptr[0];


        String[] sptr = new String[1];
        ArrayHelper.initStrings(sptr, 0);

        sptr[0] = FExtractionPath;
        SBUtils.releaseString(sptr);
        FExtractionPath = sptr[0];

        sptr[0] = FInputPath;
        SBUtils.releaseString(sptr);
        FInputPath = sptr[0];

        sptr[0] = FFileName;
        SBUtils.releaseString(sptr);
        FFileName = sptr[0];

        sptr[0] = FFileNameLastComponent;
        SBUtils.releaseString(sptr);
        FFileNameLastComponent = sptr[0];

        // The streams are dropped here without being freed.
        FExtractionStream = null;
        FInputStream = null;

        // Input data is released with the same one-slot holder pattern used for the strings above.
        byte[][] bptr = new byte[1][];
        ArrayHelper.initByteArrays(bptr, 0);

        bptr[0] = FInputData;
        SBUtils.releaseArray(bptr);
        FInputData = bptr[0];

        super.Destroy();
    }

    // Add Entry with Path to this and to all intermediate directories.
    // Path mustn't tail with "/" or "\" if caller want to create file.
    // If an entry with Path already exists, it is returned.
    //
    // abc/def/ghi/jk
    // is equivalent to
    // .addEntry("abc/def/ghi/jk")
    // and to
    // abc.addEntry(def).addEntry(ghi).addEntry(jk)
    //
    // abc/def/ghi/
    // is equivalent to
    // .addEntry("abc/def/ghi")
    // and to
    // abc.addEntry(def).addEntry(ghi)

    @SuppressWarnings("StringEquality")
    public final TElZipArchiveDirectoryEntry addEntry(String Path) {
        // Returns null when called on a file entry. An entry already found at Path is returned
        // unchanged, so repeated calls with the same path create nothing new.
        TElZipArchiveDirectoryEntry result = null;
        String comp;

        if ( getIsDirectory() ) {
            result = entryWithPath(Path);

            if ( result == null ) {
                comp = SBStrUtils.zipPathFirstComponent(Path);

                // Single-name case: the new entry becomes a direct child. FParent is set before
                // setFileName because setFileName registers the name in the parent's dictionaries
                // only when a parent exists. setIsDirectory runs after it so refreshFileName can
                // append the trailing '/'.
                if ( (comp == null) || (comp.length() == 0) ) {
                    result = new TElZipArchiveDirectoryEntry(FOwner);
                    result.FParent = this;

                    result.setFileName(Path);
                    if ( SBStrUtils.pathIsDirectory(Path) )
                        result.setIsDirectory(true);

                    // The child goes through the entry-taking overload first, and only then is the
                    // owner notified of the addition.
                    addEntry(result);
                    ((TElZipReader) FOwner).doEntryAdded(result);
                } else {
                    // Multi-component case: the intermediate directory named by the first
                    // component is reused or created, and the remaining path is added below it.
                    // For 'abc/def/jk' on an empty root this creates 'abc' and 'def' as
                    // directories and 'jk' below them, with one doEntryAdded call for each.
                    result = entryWithName(comp);

                    if ( result == null ) {
                        result = new TElZipArchiveDirectoryEntry(FOwner);
                        result.FParent = this;

                        result.setFileName(comp);
                        result.setIsDirectory(true);

                        addEntry(result);
                        ((TElZipReader) FOwner).doEntryAdded(result);
                    }

                    result = result.addEntry(SBStrUtils.pathCutFirstComponent(Path));
                }

                // The split-off component is released on both branches, after the recursion has
                // returned.
                String[] sptr = new String[1];
                ArrayHelper.initStrings(sptr, 0);
                sptr[0] = comp;
                SBUtils.releaseString(sptr);
            }
        }

        return result;
    }


    // Like addEntry, but always creates a new entry for the last path component
    // without looking up an existing entry for the whole path first.
    @SuppressWarnings("StringEquality")
    public final TElZipArchiveDirectoryEntry addNewEntry(String Path) {
        TElZipArchiveDirectoryEntry result = null;
        String comp;

        if ( getIsDirectory() ) {
            comp = SBStrUtils.zipPathFirstComponent(Path);

            // Intermediate directories are still looked up with entryWithName and reused; only the
            // final level creates an entry without checking for an existing one.
            if ( (comp == null) || (comp.length() == 0) ) {
                result = new TElZipArchiveDirectoryEntry(FOwner);
                result.FParent = this;

                result.setFileName(Path);
                if ( SBStrUtils.pathIsDirectory(Path) )
                    result.setIsDirectory(true);

                addEntry(result);
                ((TElZipReader) FOwner).doEntryAdded(result);
            } else {
                result = entryWithName(comp);

                if ( result == null ) {
                    result = new TElZipArchiveDirectoryEntry(FOwner);
                    result.FParent = this;

                    result.setFileName(comp);
                    result.setIsDirectory(true);

                    addEntry(result);
                    ((TElZipReader) FOwner).doEntryAdded(result);
                }

                // Recursion continues with addNewEntry rather than addEntry, so the rule of no
                // lookup for the last component carries down to the last level.
                result = result.addNewEntry(SBStrUtils.pathCutFirstComponent(Path));
            }

            String[] sptr = new String[1];
            ArrayHelper.initStrings(sptr, 0);
            sptr[0] = comp;
            SBUtils.releaseString(sptr);
        }

        return result;
    }

    // Add RawEntryPath as full (unparsed) name
    // returns the existing entry if one is already found at that path

    @SuppressWarnings("StringEquality")
    public final TElZipArchiveDirectoryEntry addUnparsedEntry(String rawEntryPath) {
        TElZipArchiveDirectoryEntry result;

        if ( !getIsDirectory() )
            result = null;
        else {
            // The raw path is checked with entryWithPath, whose whole-path fallback can find an
            // earlier unparsed entry. When none exists, the raw path, separators included, becomes
            // the new child's name in this directory instead of being split into directories.
            result = entryWithPath(rawEntryPath);

            if ( result == null ) {
                result = new TElZipArchiveDirectoryEntry(FOwner);
                result.FParent = this;

                result.setFileName(rawEntryPath);
                if ( SBStrUtils.pathIsDirectory(rawEntryPath) )
                    result.setIsDirectory(true);

                addEntry(result);
                ((TElZipReader) FOwner).doEntryAdded(result);
            }
        }

        return result;
    }


    // Derives the version needed to extract from compression method, Zip64 and strong encryption
    public final void adjustVersionToExtract() {
        // Starts from 10 and only ever raises Curr, so the result is the highest minimum among the
        // features present. Example: method 8 gives 20, and a Zip64 extension in either header
        // lifts it to 45. Strong encryption with an algorithm outside the listed codes and OAEP
        // off then lifts it to 61.
        int Curr = 10;

        // getCompressionMethod resolves the WinZip AES marker to the actual method, so an AES
        // entry is judged by its real method here.
        if ( getCompressionMethod() == 8 )
            Curr = 20;

        if ( (getCompressionMethod() == 9) && (Curr < 21) )
            Curr = 21;

        if ( ((FLocalFileHeader.getExtensions().getZip64Info() != null) || (FCentralFileHeader.getExtensions().getZip64Info() != null)) && (Curr < 45) )
            Curr = 45;

        if ( (getCompressionMethod() == 12) && (Curr < 46) )
            Curr = 46;

        if ( (getCompressionMethod() == 14) && (Curr < 63) )
            Curr = 63;

        // The strong-encryption minimums apply only when both the encrypted bit and the strong
        // encryption bit are set in the general flags.
        if ( getEncrypted() && getStrongEncryption() ) {
            if ( (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26113) ||
                    (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26121) ||
                    (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26115) ||
                    (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26114) ||
                    (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26625) )
                if ( Curr < 50 )
                    Curr = 50;
            if ( (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26126) ||
                    (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26127) ||
                    (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26128) ||
                    (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26370) )
                if ( Curr < 51 )
                    Curr = 51;
            if ( (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26400) ||
                    (getStrongEncryptionInfo().getEncryptionAlgorithm() == 26401) )
                if ( Curr < 63 )
                    Curr = 63;

            // OAEP being off raises the minimum independently of the algorithm checks above.
            if ( !getStrongEncryptionInfo().getUseOAEP() )
                if ( Curr < 61 )
                    Curr = 61;
        }

        // setVersionToExtract writes the result to both header copies.
        setVersionToExtract(Curr);
    }

    /**
     * Drops signatures and all child entries; header data, attributes and this entry's own name
     * are kept.
     */
    public final void clear() {
        clearSignatures();
        clearEntries();
    }

    @Override
    public void clearEntries() {
        // Depth-first: each child first clears its own children, then the owner is told of its
        // removal, then it is freed. The list and both dictionaries are emptied only after the
        // loop, because the loop reads FEntries by index. An empty list gives endIndex -1, which
        // skips the loop.
        TElZipArchiveDirectoryEntry Entry;
        int endIndex;

        // Entry'ies cleared by himself, so we must clear quick reference directory
        endIndex = FEntries.getCount() - 1;
        if ( endIndex >= 0 ) {
            int i = -1;

            do {
                ++i;
                Entry = (TElZipArchiveDirectoryEntry) FEntries.getItem(i);

                Entry.clearEntries();

                ((TElZipReader) FOwner).doEntryRemoved(Entry);

                Object[] ptr = {Entry};
                SBUtils.freeAndNil(ptr);
                Entry = (TElZipArchiveDirectoryEntry) ptr[0];

            } while ( endIndex > i );
        }

        FEntries.clear();

        FEntriesDict.clear();
        FEntriesDictNoCase.clear();
    }

    /**
     * Frees each signature info by index and then empties the list; an empty list gives endIndex
     * -1 and skips the loop.
     */
    public final void clearSignatures() {
        int endIndex;

        endIndex = FSignatures.getCount() - 1;
        if ( endIndex >= 0 ) {
            int i = -1;

            do {
                ++i;

                ((TElZipStrongEncryptionSignatureInfo) FSignatures.getItem(i)).Free();

            } while ( endIndex > i );
        }

        FSignatures.clear();
    }

    public TElZipDosFileAttributes getAttributes() {
        return FAttributes;
    }

    /**
     * The source rule shared by the dual-source getters below: the central copy is used when it
     * has been loaded or when the local one has not. The local copy is used only after
     * loadFromLocalFileHeader without loadFromCentralFileHeader.
     */
    public final int getCRC32() {
        int result;

        if ( !FLocalHeaderLoaded || FCentralHeaderLoaded )
            result = FCentralFileHeader.getCRC32();
        else
            result = FLocalFileHeader.getCRC32();

        return result;
    }

    public boolean getCentralHeaderLoaded() {
        return FCentralHeaderLoaded;
    }

    public final byte[] getComment() {
        return FCentralFileHeader.getComment();
    }

    @Override
    public long getCompressedSize() {
        // The 32-bit header field is widened as unsigned, so a stored -1 reads as 0xFFFFFFFF. That
        // value is the Zip64 marker: when a Zip64 extension exists, the 64-bit size comes from it,
        // so a 5,000,000,000-byte size written by setCompressedSize reads back from the extension.
        // Without the extension, 4294967295 itself is returned.
        long result;

        if ( !FLocalHeaderLoaded || FCentralHeaderLoaded ) {
            result = FCentralFileHeader.getCompressedSize() & 0xFFFFFFFFL;
            if ( (result == 0xFFFFFFFFL) && (FCentralFileHeader.getExtensions().getZip64Info() != null) )
                result = FCentralFileHeader.getExtensions().getZip64Info().getCompressedSize();
        } else {
            result = FLocalFileHeader.getCompressedSize() & 0xFFFFFFFFL;
            if ( (result == 0xFFFFFFFFL) && (FLocalFileHeader.getExtensions().getZip64Info() != null) )
                result = FLocalFileHeader.getExtensions().getZip64Info().getCompressedSize();
        }

        return result;
    }

    /**
     * Maps the deflate option bits of the general flags back to a level for methods 8 and 9, the
     * two for which setCompressionLevel writes them; every other method reports 0. The round trip
     * is lossy: setCompressionLevel(4) stores the fast bits and this then returns 3, and 2 comes
     * back as 1.
     */
    public final int getCompressionLevel() {
        int result;

        if ( (getCompressionMethod() == 8) ||
                (getCompressionMethod() == 9) ) {
            if ( (getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK) ==
                    SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_NORMAL )
                result = 6; // ZLibConst::Z_DEFAULT_COMPRESSION;
            else if ( (getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK) ==
                    SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MAXIMUM )
                result = 9; // ZLibConst::Z_BEST_COMPRESSION;
            else if ( (getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK) ==
                    SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_FAST )
                result = 3; //ZLibConst::Z_BEST_SPEED + 2;
            else
                result = 1; // ZLibConst::Z_BEST_SPEED;
        } else
            result = 0; // ZLibConst::Z_NO_COMPRESSION;

        return result;
    }

    /**
     * A header method of 99 is the WinZip AES marker. The real method is read from the AES
     * extension, or 0xFFFF is returned when that extension is missing. getWinZipEncryption reads
     * the raw field instead and still sees 99.
     */
    public final int getCompressionMethod() {
        int result = 0;

        if ( !FLocalHeaderLoaded || FCentralHeaderLoaded ) {
            result = FCentralFileHeader.getCompressionMethod();

            if ( result == 99 ) {
                if ( FCentralFileHeader.getExtensions().getWinZipAesInfo() == null )
                    result = 0xFFFF;
                else
                    result = FCentralFileHeader.getExtensions().getWinZipAesInfo().getActualCompressionMethod();
            }
        } else {
            result = FLocalFileHeader.getCompressionMethod();

            if ( result == 99 ) {
                if ( FLocalFileHeader.getExtensions().getWinZipAesInfo() == null )
                    result = 0xFFFF;
                else
                    result = FLocalFileHeader.getExtensions().getWinZipAesInfo().getActualCompressionMethod();
            }
        }

        return result;
    }

    /**
     * Reads only the local copy; it returns 0 until loadFromLocalFileHeader has run, even when the
     * central header is loaded.
     */
    public final long getDataOffset() {
        long result;

        if ( !FLocalHeaderLoaded )
            result = 0; // wrong method call
        else
            result = FLocalFileHeader.getDataOffset();

        return result;
    }

    /**
     * Read only from the central copy. 0xFFFF is the 16-bit Zip64 marker and is resolved through
     * the extension. The method returns 0 when only the local header is loaded.
     */
    public final int getDiskNumberStart() {
        int result = 0;

        if ( !FLocalHeaderLoaded || FCentralHeaderLoaded ) {
            result = FCentralFileHeader.getDiskNumberStart();

            if ( (result == 0xFFFF) && (FCentralFileHeader.getExtensions().getZip64Info() != null) )
                result = FCentralFileHeader.getExtensions().getZip64Info().getDiskStart();
        } else
            result = 0; // unknown method call

        return result;
    }

    /**
     * Tests one bit of the flags that getFlags selects, so it follows the same source rule as the
     * other getters.
     */
    public final boolean getEncrypted() {
        return (getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_ENCRYPTED) != 0;
    }

    public final TElZipArchiveDirectoryEntry getEntries(int I) {
        return (TElZipArchiveDirectoryEntry) internalGetEntries(I);
    }

    public final TElZipArchiveDirectoryEntry getEntry(int I) {
        return getEntries(I);
    }

    public String getExtractionPath() {
        return FExtractionPath;
    }

    public TElStream getExtractionStream() {
        return FExtractionStream;
    }

    /**
     * The upper byte of the central header's version-made-by field. Example: 0x031E gives 3, and
     * the constructor default 20 (0x0014) gives 0. In this class, 3 selects the Unix attribute
     * handling and 0 the DOS handling.
     */
    public final byte getFileAttributesCompatibility() {
        return (byte) ((getVersionMadeBy() >>> 8) & 0xFF);
    }

    @Override
    public Date getFileDateAccessed() {
        // Returns the empty date unless the compatibility byte is 3 and the Unix attributes hold
        // an access time; getFileDateCreated follows the same rule for the creation time.
        Date result = SBDateUtils.emptyDateTime();

        if ( (getFileAttributesCompatibility() & 0xFF) == 3 ) {
            if ( getUnixAttributes().getAccessTimeAvailable() )
                result = getUnixAttributes().getAccessTime();
        }

        return result;
    }

    @Override
    public Date getFileDateCreated() {
        Date result = SBDateUtils.emptyDateTime();

        if ( (getFileAttributesCompatibility() & 0xFF) == 3 ) {
            if ( getUnixAttributes().getCreateTimeAvailable() )
                result = getUnixAttributes().getCreateTime();
        }

        return result;
    }

    @Override
    public Date getFileDateModified() {
        // Starts from the DOS modification time, so every entry has a value, and switches to the
        // Unix modify time when the compatibility byte is 3 and that time is available.
        Date result;

        result = getAttributes().getModTime();
        if ( (getFileAttributesCompatibility() & 0xFF) == 3 ) {
            if ( getUnixAttributes().getModifyTimeAvailable() )
                result = getUnixAttributes().getModifyTime();
        }

        return result;
    }

    @Override
    public String getFileName() {
        // Returns only the last component; getPath and getUnparsedPath give the full forms.
        return FFileNameLastComponent;
    }

    @Override
    public long getFileSize() {
        // Uses the same unsigned widening and Zip64 fallback as getCompressedSize, applied to the
        // original size.
        long result;

        if ( !FLocalHeaderLoaded || FCentralHeaderLoaded ) {
            result = FCentralFileHeader.getOriginalSize() & 0xFFFFFFFFL;
            if ( (result == 0xFFFFFFFFL) && (FCentralFileHeader.getExtensions().getZip64Info() != null) )
                result = FCentralFileHeader.getExtensions().getZip64Info().getOriginalSize();
        } else {
            result = FLocalFileHeader.getOriginalSize() & 0xFFFFFFFFL;
            if ( (result == 0xFFFFFFFFL) && (FLocalFileHeader.getExtensions().getZip64Info() != null) )
                result = FLocalFileHeader.getExtensions().getZip64Info().getOriginalSize();
        }

        return result;
    }

    /**
     * setFlags gives both copies the same value, so the selected source matters only after loading
     * headers whose flags disagree.
     */
    public final int getFlags() {
        int result;

        if ( !FLocalHeaderLoaded || FCentralHeaderLoaded )
            result = FCentralFileHeader.getGeneralBitFlag();
        else
            result = FLocalFileHeader.getGeneralBitFlag();

        return result;
    }

    public boolean getFreeInputStream() {
        return FFreeInputStream;
    }

    public byte[] getInputData() {
        return FInputData;
    }

    public String getInputPath() {
        return FInputPath;
    }

    public TElStream getInputStream() {
        return FInputStream;
    }

    @Override
    public boolean getIsDirectory() {
        return FIsDirectory;
    }

    public boolean getLocalHeaderLoaded() {
        return FLocalHeaderLoaded;
    }

    /**
     * When this bit is set, loadFromLocalFileHeader skips parsing the local header's name and
     * attributes.
     */
    public final boolean getLocalHeaderMasked() {
        return (getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER) != 0;
    }

    /**
     * From the central copy, this is the stored offset with the 32-bit Zip64 marker resolved.
     * After a local-only load it is the position recorded in the local header object.
     */
    public final long getLocalHeaderOffset() {
        long result;

        if ( !FLocalHeaderLoaded || FCentralHeaderLoaded ) {
            result = FCentralFileHeader.getLocalHeaderOffset() & 0xFFFFFFFFL;
            if ( (result == 0xFFFFFFFFL) && (FCentralFileHeader.getExtensions().getZip64Info() != null) ) {
                result = FCentralFileHeader.getExtensions().getZip64Info().getRelativeHeaderOffset();
            }
        } else {
            result = FLocalFileHeader.getPosition();
        }

        return result;
    }

    public final long getOrigLocalHeaderOffset() {
        return FOrigLocalHeaderOffset;
    }

    public final TElZipArchiveDirectoryEntry getParent() {
        return (TElZipArchiveDirectoryEntry) FParent;
    }

    /**
     * Built recursively from the root by pathConcatenate over last components. Unlike FFileName,
     * it gets no slash normalisation and no trailing '/'.
     */
    public final String getPath() {
        String result;

        if ( getParent() == null )
            result = getFileName();
        else
            result = SBStrUtils.pathConcatenate(getParent().getPath(), getFileName());

        return result;
    }

    public boolean getProcess() {
        return FProcess;
    }

    /**
     * Any index outside 0..count-1, negative values included, yields null instead of an exception.
     */
    public final TElZipStrongEncryptionSignatureInfo getSignature(int Index) {
        TElZipStrongEncryptionSignatureInfo result = null;

        if ((Index >= 0) && (FSignatures.getCount() > Index) )
            result = (TElZipStrongEncryptionSignatureInfo) FSignatures.getItem(Index);

        return result;
    }

    public final int getSignatureCount() {
        return FSignatures.getCount();
    }

    /**
     * True once loadFromCentralFileHeader has stored at least one signature info, since that
     * method is the only place that fills the list.
     */
    public final boolean getSigned() {
        return FSignatures.getCount() > 0;
    }

    public final boolean getStrongEncryption() {
        return (getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_STRONG_ENCRYPTION) != 0;
    }

    public TElZipStrongEncryptionInfo getStrongEncryptionInfo() {
        return FStrongEncryptionInfo;
    }

    public boolean getStrongEncryptionInfoLoaded() {
        return FStrongEncryptionInfoLoaded;
    }

    public TElZipUnixFileAttributes getUnixAttributes() {
        return FUnixAttributes;
    }

    /**
     * Returns the full stored name, including the trailing '/' that setFileName and
     * refreshFileName add for directories.
     */
    public String getUnparsedPath() {
        return FFileName;
    }

    /**
     * Read and written only on the central copy, whichever headers have been loaded.
     */
    public final int getVersionMadeBy() {
        return FCentralFileHeader.getVersionMadeBy();
    }

    public final int getVersionToExtract() {
        int result;

        if ( !FLocalHeaderLoaded || FCentralHeaderLoaded )
            result = FCentralFileHeader.getVersionToExtract();
        else
            result = FLocalFileHeader.getVersionToExtract();

        return result;
    }

    /**
     * Translates the extension's strength code 1, 2 or 3 into 128, 192 or 256 bits. Any other code
     * is returned unchanged, and so is 0 when the AES extension is missing. The method returns 0
     * when WinZip encryption is off.
     */
    public final int getWinZipAesKeySize() {
        int result = 0;

        if ( getWinZipEncryption() ) {
            if ( !getLocalHeaderLoaded() || FCentralHeaderLoaded ) {
                if ( FCentralFileHeader.getExtensions().getWinZipAesInfo() != null )
                    result = FCentralFileHeader.getExtensions().getWinZipAesInfo().getKeyStrength() & 0xFF;
            } else {
                if ( FLocalFileHeader.getExtensions().getWinZipAesInfo() != null )
                    result = FLocalFileHeader.getExtensions().getWinZipAesInfo().getKeyStrength() & 0xFF;
            }
            switch (result) {

                // 128 bits (16 bytes)
                case 1:
                    result = 128;
                    break;

                // 192 bits (24 bytes)
                case 2:
                    result = 192;
                    break;

                // 256 bits (32 bytes)
                case 3:
                    result = 256;
                    break;

            }
        }

        return result;
    }

    /**
     * Compares the raw method field of the selected header with 99; getCompressionMethod would
     * replace that marker with the actual method.
     */
    public final boolean getWinZipEncryption() {
        return !FLocalHeaderLoaded || FCentralHeaderLoaded ?
                FCentralFileHeader.getCompressionMethod() == 99
                : FLocalFileHeader.getCompressionMethod() == 99;
    }

    /**
     * Returns 0 when WinZip encryption is off or the AES extension is missing, and the stored
     * version otherwise.
     */
    public final int getWinZipEncryptionVersion() {
        int result = 0;

        if ( getWinZipEncryption() ) {
            if ( !FLocalHeaderLoaded || FCentralHeaderLoaded ) {
                if ( FCentralFileHeader.getExtensions().getWinZipAesInfo() == null )
                    result = 0;
                else {
                    result = FCentralFileHeader.getExtensions().getWinZipAesInfo().getVersion();
                }
            } else {
                if ( FLocalFileHeader.getExtensions().getWinZipAesInfo() == null )
                    result = 0;
                else {
                    result = FLocalFileHeader.getExtensions().getWinZipAesInfo().getVersion();
                }
            }
        }
        return result;
    }

    /**
     * Copies a central header into the entry and derives the name, directory flag, attributes,
     * times, strong encryption data and signatures from it. It then marks the central copy as
     * loaded, so later getters read it. The assign comes first because
     * getFileAttributesCompatibility and the flag tests below read the working copy, not the
     * argument.
     */
    public final void loadFromCentralFileHeader(TElZipCentralFileHeader centralFileHeader) {
        FCentralFileHeader.assign(centralFileHeader);
        // The raw DOS time and date always go into the attributes, so getFileDateModified has a
        // value for every host type.
        FAttributes.setRawLastModTime(FCentralFileHeader.getLastModFileTime());
        FAttributes.setRawLastModDate(FCentralFileHeader.getLastModFileDate());

        // Without the UTF-8 name flag, the owner's file-name origin preference decides. Ordinal 0
        // decodes the raw bytes through the owner. Ordinal 1 requires a UTF-8 file-name extension
        // with a valid CRC and throws otherwise. Ordinal 2 uses that extension when it is valid
        // and falls back to the raw bytes.
        if ( (FCentralFileHeader.getGeneralBitFlag() & SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES) == 0 ) {
            switch (((TElZipReader) FOwner).getFilenameOriginPreference().fpcOrdinal()) {

                case 0:
                    FFileName = ((TElZipReader) FOwner).filenameFromBytes(FCentralFileHeader.getFileName());
                    break;

                case 1: {
                    TElZipEntityExtension XX;
                    TElZipEntityUTF8FileNameExtension UTF8FileName;
                    XX = FCentralFileHeader.getExtensions().extensionByType(28789, 0);
                    if ( XX == null || !((UTF8FileName = (TElZipEntityUTF8FileNameExtension) XX).getCRC32Valid()) )
                        throw new EElZipFatalError(124934, "Invalid local file header");
                    FFileName = SBStrUtils.utf8ToStr(UTF8FileName.getFileName());
                }
                break;

                case 2: {
                    TElZipEntityExtension XX;
                    TElZipEntityUTF8FileNameExtension UTF8FileName;
                    XX = FCentralFileHeader.getExtensions().extensionByType(28789, 0);
                    if ( XX != null && ((UTF8FileName = (TElZipEntityUTF8FileNameExtension) XX).getCRC32Valid()) )
                        FFileName = SBStrUtils.utf8ToStr(UTF8FileName.getFileName());
                    else
                        FFileName = ((TElZipReader) FOwner).filenameFromBytes(FCentralFileHeader.getFileName());
                }
                break;

            }
        } else {
            FFileName = SBStrUtils.utf8ToStr(FCentralFileHeader.getFileName());
        }
        // Only the name fields are set here; registering the name in a parent's dictionaries
        // happens in setFileName, not in this method.
        FFileNameLastComponent = SBStrUtils.pathLastComponent(FFileName);
        // A compatibility byte other than 0 or 3 relies only on a trailing separator for the
        // directory flag and mirrors it into the DOS attributes.
        if ( (getFileAttributesCompatibility() & 0xFF) != 0 ) {
            if ( (getFileAttributesCompatibility() & 0xFF) != 3 ) {
                FIsDirectory = SBStrUtils.pathIsDirectory(FFileName);
                FAttributes.setDirectory(getIsDirectory());
            } else {
                // Unix branch: the external attributes become the Unix mode, and the DOS attribute
                // byte is derived from it. A file type whose ordinal is 2, or a trailing
                // separator, marks a directory.
                FUnixAttributes.setRawAttributes(FCentralFileHeader.getExternalFileAttributes());
                FAttributes.setRawAttributes((byte) (FUnixAttributes.getDOSAttributes() & 0xFF));

                if (FUnixAttributes.getFileType().fpcOrdinal() != 2 )
                    FIsDirectory = false;
                else
                    FIsDirectory = true;

                // Owner ids come from the UID/GID extension when present, otherwise from the Unix2
                // extension; with neither, the previous ids stay.
                if ( FCentralFileHeader.getExtensions().getUIDAndGID() == null ) {
                    if ( FCentralFileHeader.getExtensions().getUnix2() != null ) {
                        FUnixAttributes.setUID(FCentralFileHeader.getExtensions().getUnix2().getUID());
                        FUnixAttributes.setGID(FCentralFileHeader.getExtensions().getUnix2().getGID());
                    }
                } else {
                    FUnixAttributes.setUID(FCentralFileHeader.getExtensions().getUIDAndGID().getUID());
                    FUnixAttributes.setGID(FCentralFileHeader.getExtensions().getUIDAndGID().getGID());
                }

                // An extended timestamp takes precedence over Unix1. Each time is an unsigned
                // 32-bit count of UTC seconds, masked into a long so that values above 2^31-1 stay
                // positive, and is then converted to local time.
                if ( FCentralFileHeader.getExtensions().getExtendedTimestamp() == null ) {
                    if ( FCentralFileHeader.getExtensions().getUnix1() != null ) {
                        FUnixAttributes.setModifyTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getUnix1().getModifyTime() & 0xFFFFFFFFL)));
                        FUnixAttributes.setAccessTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getUnix1().getAccessTime() & 0xFFFFFFFFL)));
                    }
                } else {
                    if ( FCentralFileHeader.getExtensions().getExtendedTimestamp().getModifyTimeAvailable() ) {
                        FUnixAttributes.setModifyTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getExtendedTimestamp().getModifyTime() & 0xFFFFFFFFL)));
                    }
                    if ( FCentralFileHeader.getExtensions().getExtendedTimestamp().getAccessTimeAvailable() ) {
                        FUnixAttributes.setAccessTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getExtendedTimestamp().getAccessTime() & 0xFFFFFFFFL)));
                    }
                    if ( FCentralFileHeader.getExtensions().getExtendedTimestamp().getCreateTimeAvailable() ) {
                        FUnixAttributes.setCreateTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getExtendedTimestamp().getCreateTime() & 0xFFFFFFFFL)));
                    }
                }

                if ( SBStrUtils.pathIsDirectory(FFileName) )
                    FIsDirectory = true;
            }
        } else {
            // DOS branch: the low byte of the external attributes is the DOS attribute byte. Its
            // directory bit, or a trailing separator, sets the directory flag.
            FAttributes.setRawAttributes((byte) (FCentralFileHeader.getExternalFileAttributes() & 0xFF));
            FIsDirectory = FAttributes.getDirectory();

            if ( SBStrUtils.pathIsDirectory(FFileName) )
                FIsDirectory = true;
        }

        // For compatibility 0 or 10, the NTFS tag 1 times, when present, replace the DOS times
        // held in the attributes.
        if ( ((getFileAttributesCompatibility() & 0xFF) == 0) ||
                ((getFileAttributesCompatibility() & 0xFF) == 10) ) {
            if ( (FCentralFileHeader.getExtensions().getNTFS() != null) &&
                    (FCentralFileHeader.getExtensions().getNTFS().getTag1() != null) ) {
                FAttributes.setModTime(FCentralFileHeader.getExtensions().getNTFS().getTag1().getModifyTime());
                FAttributes.setAccessTime(FCentralFileHeader.getExtensions().getNTFS().getTag1().getAccessTime());
                FAttributes.setCreateTime(FCentralFileHeader.getExtensions().getNTFS().getTag1().getCreateTime());
            }
        }

        // When present, the strong encryption header is copied into FStrongEncryptionInfo and
        // flagged, so updateInternalFileData writes it back.
        if ( centralFileHeader.getExtensions().getStrongEncryptionHeader() != null ) {
            FStrongEncryptionInfo.FStrongEncryptionExtension.assign(centralFileHeader.getExtensions().getStrongEncryptionHeader());
            FStrongEncryptionInfoLoaded = true;
        }

        // Existing signatures are replaced only when the header carries at least one; each new
        // info is filled from its extension with loadFromExtension before it is stored.
        if ( centralFileHeader.getExtensions().getSignatureCount() > 0 ) {
            TElZipStrongEncryptionSignatureInfo info;

            clearSignatures();
            for (int i = 0, stop1 = centralFileHeader.getExtensions().getSignatureCount() - 1; i <= stop1; i++) {
                info = new TElZipStrongEncryptionSignatureInfo();
                info.FSignatureExtension.assign(centralFileHeader.getExtensions().getSignatures(i));
                info.loadFromExtension();
                FSignatures.add_2(info);
            }
        }

        // Set last: from here on, every dual-source getter reads the central copy, even if a local
        // header was loaded earlier.
        FCentralHeaderLoaded = true;
    }

    /**
     * Copies a local header and, unless its flags mark it as masked, derives the name, directory
     * flag, DOS time and host-specific times from it. FLocalHeaderLoaded is set in both cases. The
     * do/while(false) only provides a block that break can leave early.
     */
    public final void loadFromLocalFileHeader(TElZipLocalFileHeader localFileHeader) {
        FLocalFileHeader.assign(localFileHeader);

        do {
            // With the masking bit set, nothing is parsed; only the copy and the loaded flag take
            // effect.
            if ( (FLocalFileHeader.getGeneralBitFlag() & SBZipUtils.ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER) != 0 ) break;

            // Name decoding follows the same three preferences as loadFromCentralFileHeader, here
            // reading the local copy and its extensions.
            if ( (FLocalFileHeader.getGeneralBitFlag() & SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES) == 0 ) {
                switch (((TElZipReader) FOwner).getFilenameOriginPreference().fpcOrdinal()) {

                    case 0:
                        FFileName = ((TElZipReader) FOwner).filenameFromBytes(FLocalFileHeader.getFileName());
                        break;

                    case 1: {
                        TElZipEntityExtension XX;
                        TElZipEntityUTF8FileNameExtension UTF8FileName;
                        XX = FLocalFileHeader.getExtensions().extensionByType(28789, 0);
                        if ( XX == null || !((UTF8FileName = (TElZipEntityUTF8FileNameExtension) XX).getCRC32Valid()) )
                            throw new EElZipFatalError(124934, "Invalid local file header");
                        FFileName = SBStrUtils.utf8ToStr(UTF8FileName.getFileName());
                    }
                    break;

                    case 2: {
                        TElZipEntityExtension XX;
                        TElZipEntityUTF8FileNameExtension UTF8FileName;
                        XX = FLocalFileHeader.getExtensions().extensionByType(28789, 0);
                        if ( XX != null && ((UTF8FileName = (TElZipEntityUTF8FileNameExtension) XX).getCRC32Valid()) )
                            FFileName = SBStrUtils.utf8ToStr(UTF8FileName.getFileName());
                        else
                            FFileName = ((TElZipReader) FOwner).filenameFromBytes(FLocalFileHeader.getFileName());
                    }
                    break;

                }
            } else {
                FFileName = SBStrUtils.utf8ToStr(FLocalFileHeader.getFileName());
            }
            FFileNameLastComponent = SBStrUtils.pathLastComponent(FFileName);
            // Here the directory flag comes only from a trailing separator.
            FIsDirectory = SBStrUtils.pathIsDirectory(FFileName);
            FAttributes.setRawLastModTime(FLocalFileHeader.getLastModFileTime());
            FAttributes.setRawLastModDate(FLocalFileHeader.getLastModFileDate());

            // The compatibility byte still comes from the central copy, because getVersionMadeBy
            // reads only that copy. After a local-only load the central copy still holds the
            // constructor's 20, so the byte is 0 and the DOS branch runs.
            if ( (getFileAttributesCompatibility() & 0xFF) == 0 )
                FAttributes.setDirectory(getIsDirectory());
            else if ( (getFileAttributesCompatibility() & 0xFF) == 3 ) {
                FAttributes.setDirectory(getIsDirectory());

                // Without a local extended timestamp, the Unix1 times and ids are taken from the
                // central copy, so they appear only if a central header was loaded before.
                if ( FLocalFileHeader.getExtensions().getExtendedTimestamp() == null ) {
                    if ( FCentralFileHeader.getExtensions().getUnix1() != null ) {
                        FUnixAttributes.setModifyTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getUnix1().getModifyTime() & 0xFFFFFFFFL)));
                        FUnixAttributes.setAccessTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getUnix1().getAccessTime() & 0xFFFFFFFFL)));
                        if ( FCentralFileHeader.getExtensions().getUnix1().getUIDAndGIDAvailable() ) {
                            FUnixAttributes.setUID(FCentralFileHeader.getExtensions().getUnix1().getUID());
                            FUnixAttributes.setGID(FCentralFileHeader.getExtensions().getUnix1().getGID());
                        }
                    }
                } else {
                    if ( FLocalFileHeader.getExtensions().getExtendedTimestamp().getModifyTimeAvailable() ) {
                        FUnixAttributes.setModifyTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FLocalFileHeader.getExtensions().getExtendedTimestamp().getModifyTime() & 0xFFFFFFFFL)));
                    }
                    if ( FLocalFileHeader.getExtensions().getExtendedTimestamp().getAccessTimeAvailable() ) {
                        FUnixAttributes.setAccessTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FLocalFileHeader.getExtensions().getExtendedTimestamp().getAccessTime() & 0xFFFFFFFFL)));
                    }
                    if ( FLocalFileHeader.getExtensions().getExtendedTimestamp().getCreateTimeAvailable() ) {
                        FUnixAttributes.setCreateTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FLocalFileHeader.getExtensions().getExtendedTimestamp().getCreateTime() & 0xFFFFFFFFL)));
                    }
                }
            }

            // For compatibility 0 or 10, the NTFS tag 1 times of the local copy, when present,
            // replace the DOS times.
            if ( ((getFileAttributesCompatibility() & 0xFF) == 0) ||
                    ((getFileAttributesCompatibility() & 0xFF) == 10) ) {

                if ( (FLocalFileHeader.getExtensions().getNTFS() != null) &&
                        (FLocalFileHeader.getExtensions().getNTFS().getTag1() != null) ) {
                    FAttributes.setModTime(FLocalFileHeader.getExtensions().getNTFS().getTag1().getModifyTime());
                    FAttributes.setAccessTime(FLocalFileHeader.getExtensions().getNTFS().getTag1().getAccessTime());
                    FAttributes.setCreateTime(FLocalFileHeader.getExtensions().getNTFS().getTag1().getCreateTime());
                }
            }

            // A strong encryption header in the local header is copied and flagged in the same way
            // as in loadFromCentralFileHeader.
            if ( localFileHeader.getExtensions().getStrongEncryptionHeader() != null ) {
                FStrongEncryptionInfo.FStrongEncryptionExtension.assign(localFileHeader.getExtensions().getStrongEncryptionHeader());
                FStrongEncryptionInfoLoaded = true;
            }

        } while ( false );

        // Set even for a masked header; the getters still prefer the central copy whenever it has
        // been loaded.
        FLocalHeaderLoaded = true;
    }

    @SuppressWarnings("UnusedReturnValue")
    public final boolean localHeaderChanged() {
        return false;
    }

    @SuppressWarnings("UnusedReturnValue")
    public final boolean needsRecompression() {
        return false;
    }

    @SuppressWarnings({"UnusedParameters","unused"})
    public final int removeEntries(String Path) {
        // Not supported; always reports no removed entries
        return 0;
    }


    /**
     * Written to both copies, so either source reports the same value.
     */
    public final void setCRC32(int value) {
        FLocalFileHeader.setCRC32(value);
        FCentralFileHeader.setCRC32(value);
    }

    /**
     * Central copy only, matching getComment.
     */
    public final void setComment(byte[] value) {
        FCentralFileHeader.setComment(value);
    }

    @Override
    public void setCompressedSize(long value) {
        // Switches to Zip64 when the compressed size or the current file size reaches 0xFFFFFFFF,
        // compared as unsigned. Both header fields then get -1, which reads back as the 0xFFFFFFFF
        // marker, and the real value goes into the extension added as type 1, which getZip64Info
        // then returns. Example: 5,000,000,000 ends up only in the extensions. Smaller values are
        // written directly and also mirrored into an existing extension.
        if ( (Long.compareUnsigned(value, 0xFFFFFFFFL) >= 0) || (Long.compareUnsigned(getFileSize(), 0xFFFFFFFFL) >= 0) ) {
            // local header
            FLocalFileHeader.setCompressedSize(-1);
            FLocalFileHeader.getExtensions().addExtension(1);
            FLocalFileHeader.getExtensions().getZip64Info().setCompressedSize(value);
            // central file header
            FCentralFileHeader.setCompressedSize(-1);
            FCentralFileHeader.getExtensions().addExtension(1);
            FCentralFileHeader.getExtensions().getZip64Info().setCompressedSize(value);
        } else {
            // local header
            FLocalFileHeader.setCompressedSize((int) value);
            if ( FLocalFileHeader.getExtensions().getZip64Info() != null )
                FLocalFileHeader.getExtensions().getZip64Info().setCompressedSize(value);
            // central file header
            FCentralFileHeader.setCompressedSize((int) value);
            if ( FCentralFileHeader.getExtensions().getZip64Info() != null )
                FCentralFileHeader.getExtensions().getZip64Info().setCompressedSize(value);
        }
    }

    /**
     * Stores a level only for methods 8 and 9. Values compare as unsigned: 0-2 select super fast,
     * 3-5 fast, 6-7 normal, and 8 or more maximum, so a negative value selects maximum. Only the
     * deflate bits are masked out, and the other flag bits are kept.
     */
    public final void setCompressionLevel(int value) {
        if ( (getCompressionMethod() == 8) ||
                (getCompressionMethod() == 9) ) {
            if ( Integer.compareUnsigned(value, 3) < 0 )
                setFlags((getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK) |
                        SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_SUPER_FAST);
            else if ( Integer.compareUnsigned(value, 6) < 0 )
                setFlags((getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK) |
                        SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_FAST);
            else if ( Integer.compareUnsigned(value, 8) < 0 )
                setFlags((getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK) |
                        SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_NORMAL);
            else
                setFlags((getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK) |
                        SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MAXIMUM);
        }
    }

    /**
     * With WinZip encryption on, the header field must stay 99, so the value goes into both
     * headers' AES extension instead. In both cases the needed version is recomputed, because it
     * depends on the method.
     */
    public final void setCompressionMethod(int value) {
        if ( !getWinZipEncryption() ) {
            FCentralFileHeader.setCompressionMethod(value);
            FLocalFileHeader.setCompressionMethod(value);
        } else {
            FCentralFileHeader.getExtensions().getWinZipAesInfo().setActualCompressionMethod(value);
            FLocalFileHeader.getExtensions().getWinZipAesInfo().setActualCompressionMethod(value);
        }

        adjustVersionToExtract();
    }

    /**
     * Central copy only. Values from 0xFFFF up, compared as unsigned, store the 16-bit marker
     * 0xFFFF and put the real number in the Zip64 extension, the form getDiskNumberStart resolves.
     */
    public final void setDiskNumberStart(int value) {
        if ( Integer.compareUnsigned(value, 0xFFFF) >= 0 ) {
            FCentralFileHeader.setDiskNumberStart(0xFFFF);
            FCentralFileHeader.getExtensions().addExtension(1);
            FCentralFileHeader.getExtensions().getZip64Info().setDiskStart(value);
        } else {
            FCentralFileHeader.setDiskNumberStart(value);
            if ( FCentralFileHeader.getExtensions().getZip64Info() != null )
                FCentralFileHeader.getExtensions().getZip64Info().setDiskStart(value);
        }
    }

    /**
     * Sets or clears one general flag bit in both headers through setFlags; setLocalHeaderMasked
     * and setStrongEncryption follow the same pattern.
     */
    public final void setEncrypted(boolean value) {
        if ( !value )
            setFlags(getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_ENCRYPTED);
        else
            setFlags(getFlags() | SBZipUtils.ZIP_GENERAL_FLAG_ENCRYPTED);
    }

    public void setExtractionPath(String value) {
        FExtractionPath = value;
    }

    public void setExtractionStream(TElStream value) {
        FExtractionStream = value;
    }

    /**
     * Replaces the upper byte of version-made-by and keeps the lower one. Example: 20 with value 3
     * becomes 0x0314, that is 788, and getFileAttributesCompatibility then reports 3.
     */
    public final void setFileAttributesCompatibility(byte value) {
        FCentralFileHeader.setVersionMadeBy((FCentralFileHeader.getVersionMadeBy() & 0xFF) | ((value & 0xFF) << 8));
    }

    @Override
    public void setFileDateAccessed(Date value) {
        // Ignored unless the compatibility byte is 3; the DOS attributes are not touched.
        // setFileDateCreated behaves the same way.
        if ( (getFileAttributesCompatibility() & 0xFF) == 3 )
            getUnixAttributes().setAccessTime(value);
    }

    @Override
    public void setFileDateCreated(Date value) {
        if ( (getFileAttributesCompatibility() & 0xFF) == 3 )
            getUnixAttributes().setCreateTime(value);
    }

    @Override
    public void setFileDateModified(Date value) {
        // Always updates the DOS time, and for compatibility 3 the Unix modify time too, so
        // getFileDateModified returns the new value for either host type.
        getAttributes().setModTime(value);
        if ( (getFileAttributesCompatibility() & 0xFF) == 3 )
            getUnixAttributes().setModifyTime(value);
    }

    @Override
    public void setFileName(String value) {
        // Keeps the parent's two dictionaries in step with the name: the old key is removed, and
        // the trimmed name is stored under its slash-normalised and lower-cased forms. FFileName
        // is then rebuilt from the parent path. Without a parent, only the two name fields change.
        String newFileName;

        // A sibling with the same name already exists: keep the current name
        if ( getParent() != null && getParent().FEntriesDict.containsKey(SBStrUtils.pathTrim(value)) )
            return;

        // Deregistration is skipped for an entry that has no name yet, such as one just created by
        // addEntry.
        if ( getParent() != null && FFileNameLastComponent != null && FFileNameLastComponent.length() > 0 ) {
            getParent().FEntriesDict.remove(this);
            getParent().FEntriesDictNoCase.remove(this);
        }

        FFileNameLastComponent = SBStrUtils.pathTrim(value);

        if ( getParent() != null && FFileNameLastComponent != null && FFileNameLastComponent.length() > 0 ) {
            newFileName = SBStrUtils.zipPathReverseSlashes(FFileNameLastComponent);
            getParent().FEntriesDict.setItem(newFileName, this);
            getParent().FEntriesDictNoCase.setItem(SBStrUtils.stringToLower(newFileName), this);
        }

        // Example: under parent path 'docs', the name 'a.txt' gives 'docs/a.txt', and a directory
        // named 'img' gives 'docs/img/'.
        if ( getParent() == null )
            newFileName = FFileNameLastComponent;
        else
            newFileName = SBStrUtils.zipPathReverseSlashes(SBStrUtils.pathConcatenate(getParent().getPath(), FFileNameLastComponent));

        if ( getIsDirectory() ) {
            String[] sptr = new String[1];
            ArrayHelper.initStrings(sptr, 0);
            sptr[0] = newFileName;
            ArrayHelper.concat(newFileName, "/", sptr);
            newFileName = sptr[0];
        }

        FFileName = newFileName;
    }

    @Override
    public void setFileSize(long value) {
        // Values from 0xFFFFFFFF up go into the Zip64 extension of both headers, with -1 in the
        // 32-bit field. The compressed size is then written again, because setCompressedSize also
        // switches to Zip64 once the file size is that large, so both sizes end up in the
        // extension.
        if ( Long.compareUnsigned(value, 0xFFFFFFFFL) >= 0 ) {
            // local header
            FLocalFileHeader.setOriginalSize(-1);
            FLocalFileHeader.getExtensions().addExtension(1);
            FLocalFileHeader.getExtensions().getZip64Info().setOriginalSize(value);
            // central file header
            FCentralFileHeader.setOriginalSize(-1);
            FCentralFileHeader.getExtensions().addExtension(1);
            FCentralFileHeader.getExtensions().getZip64Info().setOriginalSize(value);

            setCompressedSize(getCompressedSize());
        } else {
            // local header
            FLocalFileHeader.setOriginalSize((int) value);
            if ( FLocalFileHeader.getExtensions().getZip64Info() != null )
                FLocalFileHeader.getExtensions().getZip64Info().setOriginalSize(value);
            // central file header
            FCentralFileHeader.setOriginalSize((int) value);
            if ( FCentralFileHeader.getExtensions().getZip64Info() != null )
                FCentralFileHeader.getExtensions().getZip64Info().setOriginalSize(value);
        }
    }

    /**
     * Writes the same flags to both copies; every flag setter in this class goes through this
     * method.
     */
    public final void setFlags(int value) {
        FCentralFileHeader.setGeneralBitFlag(value);
        FLocalFileHeader.setGeneralBitFlag(value);
    }

    public void setFreeInputStream(boolean value) {
        FFreeInputStream = value;
    }

    public void setInputData(byte[] value) {
        FInputData = value;
    }

    public void setInputPath(String value) {
        FInputPath = value;
    }

    public void setInputStream(TElStream value) {
        FInputStream = value;
    }

    // When the directory flag changes, the full file name is rebuilt (with or without trailing "/")
    @Override
    public void setIsDirectory(boolean value) {
        String Path;
        ArcZipScope ascope = new ArcZipScope();
        ascope.self = this;

        // Returning early when nothing changes avoids rebuilding FFileName and touching the
        // attributes.
        if ( getIsDirectory() == value )
            return;

        Path = ascope.self.getFileName();
        // The flag is set before refreshFileName, which reads it to decide on the trailing '/'.
        // The parent's keys stay as they are, since the last component does not change.
        ascope.self.FIsDirectory = value;

        refreshFileName(ascope, Path);

        // Keeps the DOS directory attribute in step; updateInternalFileData reads it back for
        // compatibility 0.
        ascope.self.FAttributes.setDirectory(value);
    }

    public final void setLocalHeaderMasked(boolean value) {
        if ( !value )
            setFlags(getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER);
        else
            setFlags(getFlags() | SBZipUtils.ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER);
    }

    /**
     * Central copy only; offsets from 0xFFFFFFFF up use the -1 marker and the Zip64 extension, as
     * the size setters do.
     */
    public final void setLocalHeaderOffset(long value) {
        if ( Long.compareUnsigned(value, 0xFFFFFFFFL) >= 0 ) {
            FCentralFileHeader.setLocalHeaderOffset(-1);
            FCentralFileHeader.getExtensions().addExtension(1);
            FCentralFileHeader.getExtensions().getZip64Info().setRelativeHeaderOffset(value);
        } else {
            FCentralFileHeader.setLocalHeaderOffset((int) value);
            if ( FCentralFileHeader.getExtensions().getZip64Info() != null )
                FCentralFileHeader.getExtensions().getZip64Info().setRelativeHeaderOffset(value);
        }
    }

    public void setProcess(boolean value) {
        FProcess = value;
    }

    public final void setStrongEncryption(boolean value) {
        if ( !value )
            setFlags(getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_STRONG_ENCRYPTION);
        else
            setFlags(getFlags() | SBZipUtils.ZIP_GENERAL_FLAG_STRONG_ENCRYPTION);
    }

    public void setStrongEncryptionInfoLoaded(boolean value) {
        FStrongEncryptionInfoLoaded = value;
    }

    public final void setVersionMadeBy(int value) {
        FCentralFileHeader.setVersionMadeBy(value);
    }

    /**
     * Written to both copies, so the value agrees whichever source getVersionToExtract selects.
     */
    public final void setVersionToExtract(int value) {
        FLocalFileHeader.setVersionToExtract(value);
        FCentralFileHeader.setVersionToExtract(value);
    }

    /**
     * Accepts only 128, 192 or 256, stored as strength code 1, 2 or 3 in both headers' AES
     * extension; any other value throws. When WinZip encryption is off, the call does nothing,
     * even for an invalid value.
     */
    public final void setWinZipAesKeySize(int value) {
        int extVal = 0;

        if ( getWinZipEncryption() ) {
            switch ( value ) {

                // 128 bits (16 bytes)
                case 128:
                    extVal = 1;
                    break;

                // 192 bits (24 bytes)
                case 192:
                    extVal = 2;
                    break;

                // 256 bits (32 bytes)
                case 256:
                    extVal = 3;
                    break;

                default:
                    throw new EElZipFatalError(124931, "Invalid property value");
            }

            FLocalFileHeader.getExtensions().getWinZipAesInfo().setKeyStrength((byte) (extVal & 0xFF));
            FCentralFileHeader.getExtensions().getWinZipAesInfo().setKeyStrength((byte) (extVal & 0xFF));
        }
    }

    /**
     * Turning it on adds the AES extension to both headers, moves the current method into it and
     * sets the header method to 99. Turning it off moves the method back and then removes the
     * extension; the order matters, because the method must be read before the extension is gone.
     * Nothing happens when the state already matches.
     */
    public final void setWinZipEncryption(boolean value) {
        if ( getWinZipEncryption() != value ) {
            if ( !value ) {
                FLocalFileHeader.setCompressionMethod(FLocalFileHeader.getExtensions().getWinZipAesInfo().getActualCompressionMethod());
                FLocalFileHeader.getExtensions().removeExtensionByType(39169, -1);

                FCentralFileHeader.setCompressionMethod(FCentralFileHeader.getExtensions().getWinZipAesInfo().getActualCompressionMethod());
                FCentralFileHeader.getExtensions().removeExtensionByType(39169, -1);
            } else {
                FLocalFileHeader.getExtensions().addExtension(39169);
                FLocalFileHeader.getExtensions().getWinZipAesInfo().setActualCompressionMethod(FLocalFileHeader.getCompressionMethod());
                FLocalFileHeader.setCompressionMethod(99);

                FCentralFileHeader.getExtensions().addExtension(39169);
                FCentralFileHeader.getExtensions().getWinZipAesInfo().setActualCompressionMethod(FCentralFileHeader.getCompressionMethod());
                FCentralFileHeader.setCompressionMethod(99);
            }
        }
    }

    /**
     * Accepts only 1 or 2 while WinZip encryption is on and writes it to both AES extensions;
     * other values throw. When encryption is off, any value is ignored.
     */
    public final void setWinZipEncryptionVersion(int value) {
        if ( !getWinZipEncryption() ) {
            // do nothing
        } else if ( (value == 1) || (value == 2) ) {
            FLocalFileHeader.getExtensions().getWinZipAesInfo().setVersion(value);
            FCentralFileHeader.getExtensions().getWinZipAesInfo().setVersion(value);
        } else
            throw new EElZipFatalError(124931, "Invalid property value");
    }

    public final TElZipArchiveDirectoryEntry getEntriesAt(int I) {
        return getEntries(I);
    }

    /**
     * Pushes the entry's in-memory state into both headers: the DOS time and date, the name bytes
     * and UTF-8 flag, host-specific attributes and extensions, and the strong encryption header.
     * It finishes with the version needed to extract, which depends on extensions that may have
     * been added here.
     */
    public void updateInternalFileData() {
        FLocalFileHeader.setLastModFileTime(FAttributes.getRawLastModTime());
        FLocalFileHeader.setLastModFileDate(FAttributes.getRawLastModDate());
        FCentralFileHeader.setLastModFileTime(FAttributes.getRawLastModTime());
        FCentralFileHeader.setLastModFileDate(FAttributes.getRawLastModDate());

        // UTF-8 names are written only when the owner is a writer with UTF-8 file names enabled.
        // Otherwise the owner's filenameToBytes encodes FFileName and the UTF-8 flag bit is
        // cleared. The central copy takes the same bytes as the local one.
        if ( !(FOwner instanceof TElZipWriter) || !(((TElZipWriter) FOwner).getUseUTF8Filenames()) ) {
            FLocalFileHeader.setFileName(((TElZipReader) FOwner).filenameToBytes(FFileName));
            FCentralFileHeader.setFileName(FLocalFileHeader.getFileName());
            FLocalFileHeader.setGeneralBitFlag(FLocalFileHeader.getGeneralBitFlag() &
                    ~SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES);
            FCentralFileHeader.setGeneralBitFlag(FCentralFileHeader.getGeneralBitFlag() &
                    ~SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES);
        } else {
            FLocalFileHeader.setFileName(SBStrUtils.strToUTF8(FFileName));
            FCentralFileHeader.setFileName(FLocalFileHeader.getFileName());
            FLocalFileHeader.setGeneralBitFlag(FLocalFileHeader.getGeneralBitFlag() |
                    SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES);
            FCentralFileHeader.setGeneralBitFlag(FCentralFileHeader.getGeneralBitFlag() |
                    SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES);
        }

        // Compatibility 0 stores the DOS attribute byte as the external attributes and syncs the
        // directory flag from the DOS attributes.
        if ( (getFileAttributesCompatibility() & 0xFF) == 0 ) {
            FCentralFileHeader.setExternalFileAttributes(FAttributes.getRawAttributes() & 0xFF);
            setIsDirectory(FAttributes.getDirectory());
        } else if ( (getFileAttributesCompatibility() & 0xFF) == 3 ) {
            // Compatibility 3 stores the Unix mode and, when any Unix time is available, writes an
            // extended timestamp, creating that extension in each header if it is missing.
            FCentralFileHeader.setExternalFileAttributes(FUnixAttributes.getRawAttributes());

            if ( FUnixAttributes.getModifyTimeAvailable() || FUnixAttributes.getAccessTimeAvailable() || FUnixAttributes.getCreateTimeAvailable() ) {
                if ( FLocalFileHeader.getExtensions().getExtendedTimestamp() == null )
                    FLocalFileHeader.getExtensions().addExtension(21589);
                if ( FCentralFileHeader.getExtensions().getExtendedTimestamp() == null )
                    FCentralFileHeader.getExtensions().addExtension(21589);

                FLocalFileHeader.getExtensions().getExtendedTimestamp().setModifyTimeAvailable(FUnixAttributes.getModifyTimeAvailable());
                FLocalFileHeader.getExtensions().getExtendedTimestamp().setCreateTimeavailable(FUnixAttributes.getCreateTimeAvailable());
                FLocalFileHeader.getExtensions().getExtendedTimestamp().setAccessTimeavailable(FUnixAttributes.getAccessTimeAvailable());

                // The central copy advertises only the modify time; the access and create times
                // are flagged and written in the local copy only.
                FCentralFileHeader.getExtensions().getExtendedTimestamp().setModifyTimeAvailable(FUnixAttributes.getModifyTimeAvailable());
                FCentralFileHeader.getExtensions().getExtendedTimestamp().setCreateTimeavailable(false);
                FCentralFileHeader.getExtensions().getExtendedTimestamp().setAccessTimeavailable(false);

                if ( FUnixAttributes.getModifyTimeAvailable() ) {
                    // Local times are converted back to UTC and then to Unix seconds, and the int
                    // cast keeps the low 32 bits. Loading masks them as unsigned, so values up to
                    // 2^32-1 come back unchanged.
                    FLocalFileHeader.getExtensions().getExtendedTimestamp().setModifyTime((int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.localTimeToUTCTime(FUnixAttributes.getModifyTime())));
                    FCentralFileHeader.getExtensions().getExtendedTimestamp().setModifyTime((int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.localTimeToUTCTime(FUnixAttributes.getModifyTime())));
                }

                if ( FUnixAttributes.getAccessTimeAvailable() ) {
                    FLocalFileHeader.getExtensions().getExtendedTimestamp().setAccessTime((int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.localTimeToUTCTime(FUnixAttributes.getAccessTime())));
                }

                if ( FUnixAttributes.getCreateTimeAvailable() )
                    FLocalFileHeader.getExtensions().getExtendedTimestamp().setCreateTime((int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.localTimeToUTCTime(FUnixAttributes.getCreateTime())));
            }

            // Owner ids go into the UID/GID extension of both headers, which is created if
            // missing, only when the Unix attributes mark them as available.
            if ( FUnixAttributes.getUIDAndGIDAvailable() ) {
                if ( FLocalFileHeader.getExtensions().getUIDAndGID() == null )
                    FLocalFileHeader.getExtensions().addExtension(30837);
                if ( FCentralFileHeader.getExtensions().getUIDAndGID() == null )
                    FCentralFileHeader.getExtensions().addExtension(30837);

                FLocalFileHeader.getExtensions().getUIDAndGID().setUID(FUnixAttributes.getUID());
                FLocalFileHeader.getExtensions().getUIDAndGID().setGID(FUnixAttributes.getGID());
                FCentralFileHeader.getExtensions().getUIDAndGID().setUID(FUnixAttributes.getUID());
                FCentralFileHeader.getExtensions().getUIDAndGID().setGID(FUnixAttributes.getGID());
            }
        }

        // For compatibility 0 or 10, an NTFS extension with tag 1 is ensured in each header when
        // any DOS-side time is available, and then each available time is copied.
        if ( ((getFileAttributesCompatibility() & 0xFF) == 0) ||
                ((getFileAttributesCompatibility() & 0xFF) == 10) ) {
            if ( (FAttributes.getModifyTimeAvailable()) || (FAttributes.getAccessTimeAvailable()) || (FAttributes.getCreateTimeAvailable()) ) {
                if ( FLocalFileHeader.getExtensions().getNTFS() != null ) {
                    if ( FLocalFileHeader.getExtensions().getNTFS().getTag1() == null )
                        FLocalFileHeader.getExtensions().getNTFS().addTag(1);
                } else {
                    FLocalFileHeader.getExtensions().addExtension(10);
                    FLocalFileHeader.getExtensions().getNTFS().addTag(1);
                }
                if ( FCentralFileHeader.getExtensions().getNTFS() != null ) {
                    if ( FCentralFileHeader.getExtensions().getNTFS().getTag1() == null )
                        FCentralFileHeader.getExtensions().getNTFS().addTag(1);
                } else {
                    FCentralFileHeader.getExtensions().addExtension(10);
                    FCentralFileHeader.getExtensions().getNTFS().addTag(1);
                }

                if ( FAttributes.getModifyTimeAvailable() ) {
                    FLocalFileHeader.getExtensions().getNTFS().getTag1().setModifyTime(FAttributes.getModTime());
                    FCentralFileHeader.getExtensions().getNTFS().getTag1().setModifyTime(FAttributes.getModTime());
                }

                if ( FAttributes.getAccessTimeAvailable() ) {
                    FLocalFileHeader.getExtensions().getNTFS().getTag1().setAccessTime(FAttributes.getAccessTime());
                    FCentralFileHeader.getExtensions().getNTFS().getTag1().setAccessTime(FAttributes.getAccessTime());
                }

                if ( FAttributes.getCreateTimeAvailable() ) {
                    FLocalFileHeader.getExtensions().getNTFS().getTag1().setCreateTime(FAttributes.getCreateTime());
                    FCentralFileHeader.getExtensions().getNTFS().getTag1().setCreateTime(FAttributes.getCreateTime());
                }
            }
        }

        // A strong encryption header loaded earlier is written back into both headers;
        // addExtension runs first so that getStrongEncryptionHeader has an extension to return.
        if ( FStrongEncryptionInfoLoaded ) {
            FLocalFileHeader.getExtensions().addExtension(23);
            FLocalFileHeader.getExtensions().getStrongEncryptionHeader().assign(FStrongEncryptionInfo.FStrongEncryptionExtension);

            FCentralFileHeader.getExtensions().addExtension(23);
            FCentralFileHeader.getExtensions().getStrongEncryptionHeader().assign(FStrongEncryptionInfo.FStrongEncryptionExtension);
        }

        // Runs last so the version checks see the extensions present after the steps above.
        adjustVersionToExtract();
    }

}
