/*
 * Wraps one ArchiveEntry record and exposes it through getters and setters; every property reads
 * or writes that record directly. The constructor that takes a record, together with getRecord,
 * lets list code wrap and unwrap entries without copying them. Setters turn OperationException
 * into ObnoRixException: some declare it, and others throw it unchecked through sneakyThrow. Name
 * and time edits are refused for entries already in the archive.
 */
package obnorix;


import app.signing.ArchiveEntry;
import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.ValueUtils;

import obnorix.Base.SBStrUtils;

public class ArchivedFile implements Cloneable
{
	/**
	 * Three groups of int codes, marked by the prefixes at, aet and fds, each numbered from 0.
	 * Values overlap across the groups, so a code has meaning only within its own group.
	 */
	public final static int atAdd = 0;
	public final static int atKeep = 1;
	public final static int atUpdate = 2;
	public final static int atDelete = 3;
	public final static int atExtract = 4;
	public final static int atSkip = 5;

	public final static int aetDefault = 0;
	public final static int aetNoEncryption = 1;
	public final static int aetGeneric = 2;
	public final static int aetWinZip = 3;
	public final static int aetStrong = 4;

	public final static int fdsFile = 0;
	public final static int fdsStream = 1;
	public final static int fdsBuffer = 2;

	/**
	 * The single backing entry, which holds all state. A wrapper built by the record constructor
	 * shares it with whoever passed it in.
	 */
	private ArchiveEntry record = null;

	public ArchivedFile()
	{
		record = new ArchiveEntry();
	}

	public Object clone()
	{
		// Copies through newInstance and copyFrom rather than super.clone, so the clone gets a
		// record of its own instead of sharing this one.
		ArchiveEntry record =  this.record;
		CloneableState copy = record.newInstance();
		copy.copyFrom(record);
		return new ArchivedFile((ArchiveEntry)copy);
	}

	public int getAction()
	{
		return record.action;
	}

	public String getAttributes()
	{
		return record.attributes;
	}

	public long getCompressedSize()
	{
		return record.compressedSize;
	}

	public int getDataSource()
	{
		return record.dataSource;
	}

	public boolean getDirectory()
	{
		return record.directory;
	}

	public String getEncryptionAlgorithm()
	{
		return record.encryptionAlgorithm;
	}

	public int getEncryptionKeyLength()
	{
		return record.encryptionKeyLength;
	}

	public int getEncryptionType()
	{
		return record.encryptionType;
	}

	public String getFileName()
	{
		// The name and the folder are both derived from path on each call and are never stored
		// separately.
		return SBStrUtils.zipPathLastComponent(record.path);
	}

	public String getFolder()
	{
		return SBStrUtils.zipPathCutLastComponent(record.path);
	}

	public String getLocalPath()
	{
		return record.localPath;
	}

	public String getMTime()
	{
		return ValueUtils.formatDateTime(record.mTime);
	}

	public boolean getNewFile()
	{
		// True when the record's inArchive flag is false.
		return ! record.inArchive;
	}

	public String getPath()
	{
		return record.path;
	}

	public int getSignatureCount()
	{
		return record.signatureCount;
	}

	public boolean getSigned()
	{
		return record.signed;
	}

	public long getSize()
	{
		return record.size;
	}

	public void setAction(int value) throws ObnoRixException
	{
		try
		{
			// The record may reject the value with OperationException, which reaches the caller as
			// ObnoRixException.
			record.setAction(value);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void setAttributes(String value) throws ObnoRixException
	{
		try
		{
			record.attributes = value;
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void setDataSource(int value) throws ObnoRixException
	{
		try
		{
			record.setDataSource(value);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void setFileName(String value)
	{
		try
		{
			ArchiveEntry record = this.record;
			// Only a differing name triggers a change, so setting an in-archive entry's current
			// name does nothing and raises no error.
			if (!SBStrUtils.stringEquals(value, SBStrUtils.zipPathLastComponent(record.path), true))
			{
				if (record.inArchive)
				{
					ValueUtils.raiseError(0x100004, "Cannot modify file in archive");
					throw null;
				}
				// Keeps the folder part of the path and joins the new name to it; only the last
				// component changes.
				record.path = SBStrUtils.zipPathConcatenate(SBStrUtils.zipPathCutLastComponent(record.path), value);
			}
		}
		catch (OperationException e)
		{
			// Surfaces as ObnoRixException even though this method declares no throws clause.
			throw sneakyThrow(new ObnoRixException(e));
		}
	}

	public void setLocalPath(String value) throws ObnoRixException
	{
		try
		{
			record.localPath = value;
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void setMTime(String value)
	{
		try
		{
			ArchiveEntry record = this.record;
			// Unlike setFileName, this refuses any call on an in-archive entry, even one that sets
			// the same time.
			if (record.inArchive)
			{
				ValueUtils.raiseError(0x100004, "Cannot modify file in archive");
				throw null;
			}
			// The string is parsed into the record's time value, and getMTime formats it back into
			// a string.
			record.mTime = ValueUtils.parseDateTime(value);
		}
		catch (OperationException e)
		{
			throw sneakyThrow(new ObnoRixException(e));
		}
	}

	public ArchivedFile(ArchiveEntry record)
	{
		// Shares the given record without copying it, so edits made here show up for every other
		// holder of that record.
		this.record = record;
	}

	public ArchiveEntry getRecord()
	{
		return record;
	}

  // Throws a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Erasure makes the cast a no-op at run time, so the exception is thrown unchanged. Callers
    // write throw sneakyThrow(...) only so the compiler treats that branch as ending.
    throw (T) thrown;
  }
}
