/*
 * Models one entry of a ZIP archive listing: its path, sizes, dates, encryption details, signature
 * counts, attribute text and an action code. loadFromEntry and initFromBz2 fill an entry from an
 * archive directory entry or a bzip2 reader and mark it loaded. applyAttributes writes the
 * attribute text back to a directory entry, so both sides share the "dos:" and "unix:" text forms.
 * setAction and remove work through the owning list: removing a loaded entry only marks it with
 * action 3, an entry never loaded is taken out of the list, and setting 3 on a directory cascades
 * to the entries beneath it. isOutdated compares the archive time with the file on disk.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElVFSFileTimes;
import obnorix.ZIP.TElBZip2Reader;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TSBZipUnixFileType;

public final class ArchiveEntry extends CloneableState
{
    /**
     * Owning list, used by setAction for the directory cascade and by remove to detach entries;
     * when it is null both skip that list work.
     */
    public TitaniumZip list = null;

    /**
     * Archive path of the entry; getDirectory2 and getFileName split it, and the directory cascade
     * in setAction matches children by prefix on it.
     */
    public String path = "";

    /**
     * Time taken from the archive; isOutdated reports the entry outdated when the disk file's time
     * is after this one.
     */
    public Date modifiedDate = SBDateUtils.emptyDateTime();

    public long size = 0;

    public long compressedSize = 0;

    /**
     * Only a directory entry passes action 3 on to the entries beneath it in setAction.
     */
    public boolean isDirectory = false;

    /**
     * Set by loadFromEntry to 1 when not encrypted, 3 for WinZip encryption, 4 for strong
     * encryption and 2 for any other encryption; initFromBz2 sets 1.
     */
    public int encryptionType = 0;

    /**
     * Name of the strong encryption algorithm, left empty unless that encryption info was loaded.
     */
    public String encryptionAlgorithm = "";

    /**
     * Key length from WinZip AES or strong encryption info, otherwise 0.
     */
    public int keySize = 0;

    public boolean signed = false;

    public int signatureCount = 0;

    /**
     * File on disk behind this entry; when it is empty, isOutdated reports false for source 0.
     */
    public String diskPath = "";

    /**
     * Either "dos:" followed by flag names or "unix:" followed by ten ls-style rights characters,
     * written by loadFromEntry and read back by applyAttributes.
     */
    public String attributes = "";

    /**
     * Cached disk modification time; isOutdated fills it only while it still holds the empty date.
     */
    public Date diskModified = SBDateUtils.emptyDateTime();

    /**
     * One of 0, 1 or 2, as enforced by setSource; any value other than 0 makes isOutdated return
     * true.
     */
    public int source = 0;

    /**
     * Action code from 0 to 5; 3 marks the entry for removal, as both remove and the directory
     * cascade in setAction use it.
     */
    public int action = 1;

    /**
     * When set, setAction also checks the value against writable and loaded.
     */
    public boolean modeChecked = false;

    public boolean writable = false;

    /**
     * Set once the entry was filled from an archive; remove keeps loaded entries in the list and
     * only marks them.
     */
    public boolean loaded = false;

    /**
     * Supplies a blank entry for CloneableState copying, which copyFrom then fills.
     */
    @Override
    public final CloneableState newInstance()
    {
        return new ArchiveEntry();
    }

    /**
     * Rejects a value through throwHexError at the first rule it breaks. Only after every rule
     * passes is the action stored and, for a directory set to 3, applied to the entries beneath
     * it. Without modeChecked, any value from 0 to 5 passes.
     */
    public final void setAction(final int value)
    {
        int i;
        // Only actions 0 to 5 are accepted
        if ((((value == 0) || (value == 1)) || (value == 2)) || (value == 3)) {
        }
        else if (value == 4) 
        {
        }
        else if (value == 5) 
        {
        }
        else
        {
            ValueUtils.throwHexError(40894469, "Unsupported action");
            return;
        }
        if (this.modeChecked)
        {
            // With modeChecked, a writable entry accepts only actions 4 and 5.
            if (this.writable)
            {
                if (((((value != 0) && (value != 1)) && (value != 2)) && (value != 3)))
                {
                }
                else
                {
                    ValueUtils.throwHexError(40894469, "Unsupported action");
                    return;
                }
            }
            else
            {
                // A read-only entry refuses actions 4 and 5.
                if ((value != 4) && (value != 5))
                {
                }
                else
                {
                    ValueUtils.throwHexError(40894469, "Unsupported action");
                    return;
                }
            }
            if (!this.writable)
            {
                // A read-only entry that was never loaded is limited further to action 0, because
                // 1, 2 and 3 are refused below; a loaded one keeps 0 to 3.
                if (this.loaded)
                {
                }
                else
                {
                    if (((value != 1) && (value != 2)) && (value != 3))
                    {
                    }
                    else
                    {
                        ValueUtils.throwHexError(40894469, "Unsupported action");
                        return;
                    }
                }
            }
        }
        // Setting the current action again changes nothing, so the cascade runs only on a real
        // change.
        if (this.action != value)
        {
            this.action = value;
            if ((this.action == 3) && this.isDirectory)
            {
                if (this.list != null)
                {
                    // remove raises readOnly2 while it detaches an entry, and the cascade is
                    // skipped for as long as it is set.
                    if (this.list.readOnly2)
                    {
                    }
                    else
                    {
                        // Removing a directory also removes the entries below it
                        i = 0;
                        while (i < this.list.entries.size())
                        {
                            // The prefix is the directory path plus a separator, normalized, so a
                            // sibling such as "docs2" does not match when "docs" is removed.
                            if (SBStrUtils.stringStartsWith(this.list.getFile(i).path, SBStrUtils.zipPathNormalizeSlashes((this.path != null ? this.path.concat("\\") : "\\"))))
                            {
                                // remove deletes an unloaded child from list.entries and later
                                // entries shift down, so the index steps back one and the i++
                                // below lands on the same slot again. A loaded child only gets
                                // action 3 and stays in place.
                                final int next = (!this.list.getFile(i).loaded ? i - 1 : i);
                                this.list.getFile(i).remove();
                                i = next;
                            }
                            i++;
                        }
                    }
                }
            }
        }
    }

    /**
     * A loaded entry stays in the list and is marked with action 3. An entry never loaded is
     * detached from its list after beforeRemove is called. An unloaded entry with no list is left
     * alone.
     */
    public final void remove()
    {
        if (this.loaded)
        {
            this.action = 3;
        }
        else
        {
            if (this.list != null)
            {
                // readOnly2 stops setAction cascades on this list during the removal; finally
                // clears it even if beforeRemove or the removal throws.
                this.list.readOnly2 = true;
                try
                {
                    this.list.beforeRemove(this);
                    this.list.entries.remove(this);
                }
                finally
                {
                    this.list.readOnly2 = false;
                }
            }
        }
    }

    /**
     * Accepts 0, 1 or 2 and reports any other value through throwHexError.
     */
    public final void setSource(final int value)
    {
        if (((value == 0) || (value == 1)) || (value == 2))
        {
        }
        else
        {
            ValueUtils.throwHexError(40894468, "Unsupported source");
            return;
        }
        this.source = value;
    }

    /**
     * Copies every field of another ArchiveEntry by plain assignment, so the list, Date and String
     * references are shared rather than duplicated. Any other type goes to throwInvalidObjectType.
     * A field added to the class has to be added here, or copies keep its default.
     */
    @Override
    public final void copyFrom(final CloneableState source)
    {
        final boolean b = source instanceof ArchiveEntry;
        if (b)
        {
        }
        else
        {
            ValueUtils.throwInvalidObjectType();
            return;
        }
        this.list = (!b ? null : (ArchiveEntry) source).list;
        this.path = (!b ? null : (ArchiveEntry) source).path;
        this.modifiedDate = (!b ? null : (ArchiveEntry) source).modifiedDate;
        this.size = (!b ? null : (ArchiveEntry) source).size;
        this.compressedSize = (!b ? null : (ArchiveEntry) source).compressedSize;
        this.isDirectory = (!b ? null : (ArchiveEntry) source).isDirectory;
        this.encryptionType = (!b ? null : (ArchiveEntry) source).encryptionType;
        this.encryptionAlgorithm = (!b ? null : (ArchiveEntry) source).encryptionAlgorithm;
        this.keySize = (!b ? null : (ArchiveEntry) source).keySize;
        this.signed = (!b ? null : (ArchiveEntry) source).signed;
        this.signatureCount = (!b ? null : (ArchiveEntry) source).signatureCount;
        this.diskPath = (!b ? null : (ArchiveEntry) source).diskPath;
        this.diskModified = (!b ? null : (ArchiveEntry) source).diskModified;
        this.source = (!b ? null : (ArchiveEntry) source).source;
        this.action = (!b ? null : (ArchiveEntry) source).action;
        this.attributes = (!b ? null : (ArchiveEntry) source).attributes;
        this.modeChecked = (!b ? null : (ArchiveEntry) source).modeChecked;
        this.writable = (!b ? null : (ArchiveEntry) source).writable;
        this.loaded = (b ? (ArchiveEntry) source : null).loaded;
    }

    /**
     * Describes the single file inside a bzip2 stream. The path comes from the stream's file name,
     * and the other fields mark a plain, unencrypted, unsigned, loaded file entry.
     */
    public final void initFromBz2(final TElBZip2Reader reader, final String filename)
    {
        // When there is no file name, the fixed path "temp.extracted" is used.
        if (SBStrUtils.stringIsEmpty(filename))
        {
            this.path = "temp.extracted";
        }
        else
        {
            final int i = SBStrUtils.stringIndexOf(filename, ".bz2");
            // The ".bz2" part is cut when it is found past the start, so "data.tar.bz2" becomes
            // "data.tar"; otherwise the name is kept as given.
            if (i > 1)
            {
                this.path = SBStrUtils.stringRemove(filename, i);
            }
            else
            {
                this.path = filename;
            }
            final String ext = SBStrUtils.sbExtractFileExt(this.path);
            // A name left without an extension gets ".extracted", so "report.bz2" becomes "report"
            // and then "report.extracted".
            if ((ext != null) && ext.equals(""))
            {
                this.path = (this.path != null ? this.path.concat(".extracted") : ".extracted");
            }
        }
        this.compressedSize = reader.getCompressedSize();
        this.isDirectory = false;
        // Type 1 is the same unencrypted value that loadFromEntry uses.
        this.encryptionType = 1;
        this.encryptionAlgorithm = "";
        this.keySize = 0;
        this.signed = false;
        this.signatureCount = 0;
        this.loaded = true;
    }

    /**
     * Writes the attribute text onto a directory entry. A "dos:" prefix sets DOS compatibility and
     * flags, and a "unix:" prefix sets Unix compatibility and rights. Empty text or any other
     * prefix leaves the entry untouched.
     */
    public final void applyAttributes(final TElZipArchiveDirectoryEntry dirEntry)
    {
        final String attr = ValueUtils.trimNullable(this.attributes);
        if ((attr != null) && (attr.length() != 0))
        {
            if (SBStrUtils.stringStartsWith(attr, "dos:"))
            {
                // All six DOS flags are cleared first, so only the names listed in the text end up
                // set.
                dirEntry.setFileAttributesCompatibility((byte) 0);
                dirEntry.getAttributes().setReadOnly(false);
                dirEntry.getAttributes().setHidden(false);
                dirEntry.getAttributes().setSystem(false);
                dirEntry.getAttributes().setVolumeLabel(false);
                dirEntry.getAttributes().setDirectory(false);
                dirEntry.getAttributes().setArchive(false);
                // Commas, spaces, colons, CR and LF all become ';' before splitting, so
                // "dos:readonly, Hidden" yields readonly and Hidden. Names match
                // case-insensitively, and unknown tokens are ignored.
                final String[] v = ValueUtils.splitChar(SBStrUtils.stringReplace(SBStrUtils.stringReplace(SBStrUtils.stringReplace(SBStrUtils.stringReplace(SBStrUtils.stringReplace(ValueUtils.trimNullable(ValueUtils.substringFrom(4, attr)), ",", ";"), " ", ";"), ":", ";"), "\r", ";"), "\n", ";"), ';', true);
                for (int i = 0, count = (v != null ? v.length : 0); i < count; i++)
                {
                    final String t = ValueUtils.trimNullable(v[i]);
                    if (ValueUtils.equalsIgnoreCaseNullable(t, "readonly"))
                    {
                        dirEntry.getAttributes().setReadOnly(true);
                    }
                    else if (ValueUtils.equalsIgnoreCaseNullable(t, "hidden"))
                    {
                        dirEntry.getAttributes().setHidden(true);
                    }
                    else if (ValueUtils.equalsIgnoreCaseNullable(t, "system"))
                    {
                        dirEntry.getAttributes().setSystem(true);
                    }
                    else if (ValueUtils.equalsIgnoreCaseNullable(t, "volumeLabel"))
                    {
                        dirEntry.getAttributes().setVolumeLabel(true);
                    }
                    else if (ValueUtils.equalsIgnoreCaseNullable(t, "directory"))
                    {
                        dirEntry.getAttributes().setDirectory(true);
                    }
                    else if (ValueUtils.equalsIgnoreCaseNullable(t, "archive"))
                    {
                        dirEntry.getAttributes().setArchive(true);
                    }
                }
            }
            else
            {
                if (SBStrUtils.stringStartsWith(attr, "unix:"))
                {
                    dirEntry.setFileAttributesCompatibility((byte) 3);
                    // Starts from a regular file with every right granted; these defaults remain
                    // when the rights text cannot be read.
                    dirEntry.getUnixAttributes().setFileType(TSBZipUnixFileType.uftRegularFile);
                    dirEntry.getUnixAttributes().setOwnerRead(true);
                    dirEntry.getUnixAttributes().setOwnerWrite(true);
                    dirEntry.getUnixAttributes().setOwnerExecute(true);
                    dirEntry.getUnixAttributes().setGroupRead(true);
                    dirEntry.getUnixAttributes().setGroupWrite(true);
                    dirEntry.getUnixAttributes().setGroupExecute(true);
                    dirEntry.getUnixAttributes().setOtherRead(true);
                    dirEntry.getUnixAttributes().setOtherWrite(true);
                    dirEntry.getUnixAttributes().setOtherExecute(true);
                    final String rights = ValueUtils.trimNullable(ValueUtils.substringFrom(5, attr));
                    // Ten characters are read in ls order: the type, then rwx for owner, group and
                    // other. For example, "drwxr-x---" gives a directory with all owner rights,
                    // group read and execute, and nothing for others. Any character other than the
                    // expected letter clears that right.
                    if ((rights != null) && (rights.length() == 10))
                    {
                        if (rights.charAt(0) == 'd')
                        {
                            dirEntry.getUnixAttributes().setFileType(TSBZipUnixFileType.uftDirectory);
                        }
                        dirEntry.getUnixAttributes().setOwnerRead(rights.charAt(1) == 'r');
                        dirEntry.getUnixAttributes().setOwnerWrite(rights.charAt(2) == 'w');
                        dirEntry.getUnixAttributes().setOwnerExecute(rights.charAt(3) == 'x');
                        dirEntry.getUnixAttributes().setGroupRead(rights.charAt(4) == 'r');
                        dirEntry.getUnixAttributes().setGroupWrite(rights.charAt(5) == 'w');
                        dirEntry.getUnixAttributes().setGroupExecute(rights.charAt(6) == 'x');
                        dirEntry.getUnixAttributes().setOtherRead(rights.charAt(7) == 'r');
                        dirEntry.getUnixAttributes().setOtherWrite(rights.charAt(8) == 'w');
                        dirEntry.getUnixAttributes().setOtherExecute(rights.charAt(9) == 'x');
                    }
                    else
                    {
                        // Any other text is parsed as a raw number, with -1 standing for a failed
                        // parse, in which case the defaults set above are kept.
                        final long v = ValueUtils.parseLongOr(-1L, rights);
                        if (v != -1L)
                        {
                            dirEntry.getUnixAttributes().setRawAttributes((int) v);
                        }
                    }
                }
            }
        }
    }

    /**
     * A source other than 0 always counts as outdated, and source 0 with no disk path never does.
     * Otherwise the disk file's time, read once and cached in diskModified, is compared with
     * modifiedDate.
     */
    public final boolean isOutdated()
    {
        if (this.source != 0)
        {
            return true;
        }
        else
        {
            if (SBStrUtils.stringIsEmpty(this.diskPath))
            {
                return false;
            }
            else
            {
                if (SBDateUtils.isEmptyDateTime(this.diskModified))
                {
                    final TElDiskFileSystemAdapter dfsa = new TElDiskFileSystemAdapter();
                    final TElVFSFileTimes t = new TElVFSFileTimes();
                    // A non-zero code leaves diskModified empty, so the next call reads the disk
                    // again.
                    final int code = dfsa.fileGetTimes(this.diskPath, t);
                    if (code == 0)
                    {
                        this.diskModified = t.ModificationTime;
                    }
                }
                return SBDateUtils.dateTimeAfter(this.diskModified, this.modifiedDate);
            }
        }
    }

    /**
     * Copies every descriptive field from a directory entry and sets loaded; the attribute text
     * built here is the form applyAttributes reads back.
     */
    public final void loadFromEntry(final TElZipArchiveDirectoryEntry dirEntry)
    {
        this.path = dirEntry.getPath();
        this.modifiedDate = dirEntry.getFileDateModified();
        this.size = dirEntry.getFileSize();
        this.compressedSize = dirEntry.getCompressedSize();
        this.isDirectory = dirEntry.getIsDirectory();
        this.encryptionAlgorithm = "";
        this.keySize = 0;
        String algorithm = "";
        // Encryption is checked in the order WinZip, strong, then other, giving types 3, 4 and 2;
        // an unencrypted entry gets 1.
        if (dirEntry.getEncrypted())
        {
            if (dirEntry.getWinZipEncryption())
            {
                this.encryptionType = 3;
                this.keySize = dirEntry.getWinZipAesKeySize();
            }
            else
            {
                if (dirEntry.getStrongEncryption())
                {
                    this.encryptionType = 4;
                    // Without loaded strong-encryption info, the algorithm stays empty and keySize
                    // stays 0. The table below maps the ID to a name; two different IDs both give
                    // "RC2", and any unlisted ID gives "Unknown".
                    if (dirEntry.getStrongEncryptionInfoLoaded())
                    {
                        final int value = dirEntry.getStrongEncryptionInfo().getEncryptionAlgorithm();
                        if (value == 0x6601)
                        {
                            algorithm = "DES";
                    	}
                    	else if (value == 0x6602)
                        {
                            algorithm = "RC2";
                    	}
                    	else if (value == 0x6603)
                        {
                            algorithm = "3DES";
                    	}
                    	else if (value == 0x6609)
                        {
                            algorithm = "3DES112";
                    	}
                    	else if (value == 0x660e)
                        {
                            algorithm = "AES128";
                    	}
                    	else if (value == 0x660f)
                        {
                            algorithm = "AES192";
                    	}
                    	else if (value == 0x6610)
                        {
                            algorithm = "AES256";
                    	}
                    	else if (value == 0x6801)
                        {
                            algorithm = "RC4";
                    	}
                    	else if (value == 0x6702)
                        {
                            algorithm = "RC2";
                    	}
                    	else if (value == 0x6720)
                        {
                            algorithm = "BLOWFISH";
                    	}
                    	else if (value == 0x6721)
                        {
                            algorithm = "TWOFISH";
                    	}
                    	else
                        {
                            algorithm = "Unknown";
                        }
                    	this.encryptionAlgorithm = algorithm;
                    	this.keySize = dirEntry.getStrongEncryptionInfo().getKeyLength();
                    }
                }
                else
                {
                    this.encryptionType = 2;
                }
            }
        }
        else
        {
            this.encryptionType = 1;
        }
        this.signed = dirEntry.getSigned();
        this.signatureCount = dirEntry.getSignatureCount();
        this.attributes = "";
        if (dirEntry.getFileAttributesCompatibility() == 0)
        {
            // Each set DOS flag is appended as its name plus ';'; for example, read-only and
            // hidden give "dos:readonly;hidden;" before the trimming below.
            this.attributes = "dos:";
            if (dirEntry.getAttributes().getReadOnly())
            {
                this.attributes = (this.attributes != null ? this.attributes.concat("readonly;") : "readonly;");
            }
            if (dirEntry.getAttributes().getHidden())
            {
                this.attributes = (this.attributes != null ? this.attributes.concat("hidden;") : "hidden;");
            }
            if (dirEntry.getAttributes().getSystem())
            {
                this.attributes = (this.attributes != null ? this.attributes.concat("system;") : "system;");
            }
            if (dirEntry.getAttributes().getVolumeLabel())
            {
                this.attributes = (this.attributes != null ? this.attributes.concat("volumeLabel;") : "volumeLabel;");
            }
            if (dirEntry.getAttributes().getDirectory())
            {
                this.attributes = (this.attributes != null ? this.attributes.concat("directory;") : "directory;");
            }
            if (dirEntry.getAttributes().getArchive())
            {
                this.attributes = (this.attributes != null ? this.attributes.concat("archive;") : "archive;");
            }
            // Trims only when at least one flag was appended after the four-character "dos:"
            // prefix.
            if ((this.attributes != null) && this.attributes.length() > 4)
            {
                this.attributes = SBStrUtils.stringSubstring(this.attributes, 1, (this.attributes != null ? this.attributes.length() : 0) - 1);
            }
        }
        else
        {
            if (dirEntry.getFileAttributesCompatibility() == 3)
            {
                // Builds ten ls-style characters after "unix:"; for example, a directory with rwx
                // for owner and r-x for group and other gives "unix:drwxr-xr-x".
                this.attributes = "unix:";
                if (dirEntry.getUnixAttributes().getFileType() == TSBZipUnixFileType.uftDirectory)
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("d") : "d");
                }
                else
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("-") : "-");
                }
                if (dirEntry.getUnixAttributes().getOwnerRead())
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("r") : "r");
                }
                else
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("-") : "-");
                }
                if (dirEntry.getUnixAttributes().getOwnerWrite())
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("w") : "w");
                }
                else
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("-") : "-");
                }
                if (dirEntry.getUnixAttributes().getOwnerExecute())
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("x") : "x");
                }
                else
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("-") : "-");
                }
                if (dirEntry.getUnixAttributes().getGroupRead())
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("r") : "r");
                }
                else
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("-") : "-");
                }
                if (dirEntry.getUnixAttributes().getGroupWrite())
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("w") : "w");
                }
                else
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("-") : "-");
                }
                if (dirEntry.getUnixAttributes().getGroupExecute())
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("x") : "x");
                }
                else
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("-") : "-");
                }
                if (dirEntry.getUnixAttributes().getOtherRead())
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("r") : "r");
                }
                else
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("-") : "-");
                }
                if (dirEntry.getUnixAttributes().getOtherWrite())
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("w") : "w");
                }
                else
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("-") : "-");
                }
                if (dirEntry.getUnixAttributes().getOtherExecute())
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("x") : "x");
                }
                else
                {
                    this.attributes = (this.attributes != null ? this.attributes.concat("-") : "-");
                }
            }
        }
        // Marks the entry as read from the archive, which changes how remove and setAction treat
        // it.
        this.loaded = true;
    }

    /**
     * Returns the parent part of path; getFileName returns the remaining last component.
     */
    public final String getDirectory2()
    {
        return SBStrUtils.zipPathCutLastComponent(this.path);
    }

    public final String getFileName()
    {
        return SBStrUtils.zipPathLastComponent(this.path);
    }

    public final String getPath()
    {
        return this.path;
    }

    public final String getDiskPath()
    {
        return this.diskPath;
    }

    public final int getSource()
    {
        return this.source;
    }

}
