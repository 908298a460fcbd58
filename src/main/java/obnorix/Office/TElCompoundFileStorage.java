/*
 * Reads, creates and updates a sector-based compound file inside a TElStream, starting at the
 * stream's current position. The file is a 512-byte header followed by FAT, DIFAT, mini FAT,
 * directory and data sectors, in version 3 or 4. open and createNew first close any current file,
 * then build the FAT, mini FAT, directory and mini streams, each constructed with a reference to
 * this storage. open then rebuilds the entry tree through readSiblings, while createNew writes a
 * fresh root entry. allocateSectors, allocateMiniSectors, freeSectors and freeMiniSectors grow and
 * shrink a virtual stream's sector chain, and allocateFATSector extends the FAT and DIFAT when the
 * FAT runs out. flush writes changed directory records and header fields back, and close flushes
 * before releasing everything.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;

public class TElCompoundFileStorage extends DestructibleObject
{
	/**
	 * SID of the last DIFAT sector in the chain, or -2 while every FAT sector ID still fits in the
	 * header's DIFAT array; open sets it by walking the chain and allocateFATSector appends after
	 * it.
	 */
	protected int FDIFSectorLast;
	/**
	 * When set, every allocate and free method throws and flush does nothing; open's failure path
	 * sets it before calling close so nothing is written back.
	 */
	protected boolean FIsReadOnly;
	/**
	 * When true, close frees FStream; when false, close only drops the reference.
	 */
	protected boolean FOwnStream;
	/**
	 * SID whose FAT sector allocateSectors starts scanning from; allocateSectors moves it to the
	 * last sector it hands out, freeSectors lowers it to any smaller freed SID, and close resets
	 * it to 0.
	 */
	protected int FFirstFreeSector;
	/**
	 * Set by allocateFATSector and by flush's header comparisons; flush writes the header once and
	 * clears it.
	 */
	protected boolean FHeaderChanged;
	protected TElStream FStream;
	protected TElCompoundFileStorageEntry FRootEntry;
	/**
	 * Derived from the header shifts as 1 << SectorShift, so 9 gives 512 and 12 gives 4096; mini
	 * sectors are 1 << MiniSectorShift, 64 for new files.
	 */
	protected int FSectorSize;
	protected int FMiniSectorSize;
	protected int FMiniSectorCutoffSize;
	/**
	 * Virtual streams that flush flushes one by one and close detaches and frees.
	 */
	protected ArrayList FStreamList = new ArrayList();
	/**
	 * Stream position where the compound file begins; a sector lives at FStreamOffset + (SID + 1)
	 * * FSectorSize because the header takes the first slot, so with 512-byte sectors SID 0 starts
	 * 512 bytes past it.
	 */
	protected long FStreamOffset;
	protected TElCompoundFileVirtualStream FMiniStream;
	protected TElCompoundFileTableStream FMiniFATStream;
	protected TElCompoundFileTableStream FFATStream;
	protected TElCompoundFileDirectoryStream FDirectoryStream;
	/**
	 * Entry objects indexed by directory SID and grown by setEntry; a null slot is an unused SID
	 * that getNewSID can return.
	 */
	protected TElCompoundFileCustomEntry[] FEntries = new TElCompoundFileCustomEntry[0];
	protected TSBCompoundFileHeader FHeader = new TSBCompoundFileHeader();

	/**
	 * The storage takes ownership of the file stream, so close frees it.
	 */
	public final void createNew(String fileName, int aVersion) 
	{
		TElStream stream = new TElFileStream(fileName, "rw", true);
		this.createNew(stream, aVersion, true);
	}

	/**
	 * A read-only open uses mode "r" and marks the storage read-only; in both cases the storage
	 * owns the file stream.
	 */
	public final void open(String fileName, boolean openReadOnly) 
	{
		this.close();
		TElStream stream;
		if ((!openReadOnly))
		{
			stream = new TElFileStream(fileName, "rw", false);
		}
		else
		{
			stream = new TElFileStream(fileName, "r", false);
		}
		this.open(stream, true, openReadOnly);
	}

	public final void createNew(TElStream aStream, int aVersion) 
	{
		this.createNew(aStream, aVersion, false);
	}

	/**
	 * Opens for writing without taking ownership of aStream.
	 */
	public final void open(TElStream aStream) 
	{
		this.open(aStream, false, false);
	}

	/**
	 * Starts a new compound file at aStream's current position. Only versions 3 and 4 are
	 * accepted: 3 gets 512-byte sectors and 4 gets 4096-byte sectors, both with 64-byte mini
	 * sectors and a 4096-byte cutoff. The first sector slot is filled with zeros and the tables
	 * start empty. A root entry is written as directory SID 0, and the header is written last,
	 * using the sector counts the streams hold after that write.
	 */
	public final void createNew(TElStream aStream, int aVersion, boolean ownStream) 
	{
		byte[] arr = new byte[0];
		TSBCompoundFileDirectoryEntry entry = new TSBCompoundFileDirectoryEntry();
		// The license check throws before close runs, so a refused call leaves any open file as it
		// was.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		// Any previous file is closed, and therefore flushed, before the arguments are checked.
		this.close();
		if (aStream == null)
			throw new EElCompoundFileError((int)734494, "No Stream Available");
		if ((aVersion != 3) && (aVersion != 4))
			throw new EElCompoundFileStructureError((int)734497, "Unsupported file version");
		try
		{
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			FStream = aStream;
			// Every sector position is computed relative to this offset, so the compound file may
			// follow other data in the stream.
			FStreamOffset = aStream.getPosition();
			FOwnStream = ownStream;
			FIsReadOnly = false;
			// Prepare Header
			FHeader.initialize();
			SBBufferUtils.sbMove(SBCompoundFile.CompoundFileSignature, 0, FHeader.Signature, 0, 8);
			FHeader.MinorVersion = (short)62;
			FHeader.MajorVersion = (short)(aVersion & 65535);
			// 65534 is the byte order value that open later requires.
			FHeader.ByteOrder = (short)(((short)65534 & 65535));
			if (aVersion != 3)
			{
				FHeader.SectorShift = (short)12;
			}
			else
			{
				FHeader.SectorShift = (short)9;
			}
			FHeader.MiniSectorShift = (short)6;
			FHeader.MiniStreamCutoffSize = 4096;
			// Prepare Parameters
			FSectorSize = 1 << ((FHeader.SectorShift & 65535));
			FMiniSectorSize = 1 << (6);
			FMiniSectorCutoffSize = 4096;
			// A whole sector is reserved for the header even though writeHeader writes only 512
			// bytes, so sector 0 begins FSectorSize bytes past the offset; with version 4 the
			// other 3584 bytes of that slot stay zero.
			arr = (byte[])ArrayHelper.resize(arr, new byte[FSectorSize], false, true);
			try
			{
				FStream.write(arr, 0, FSectorSize);
			}
			catch (Exception e)
			{
				// If defaultExceptionHandler returns false, a compound file write error replaces
				// the exception; otherwise the original exception is rethrown.
				if (!SBBaseClasses.defaultExceptionHandler(e, ""))
				{
					throw new EElCompoundFileWriteError((int)734479, "Failed to write first sector");
				}
				
				throw e;
			}

			// Setup DIFAT arrays
			int i = -1;
			// Marks all 109 header DIFAT slots (indices 0 to 108) free with -1, and the first
			// DIFAT, directory and mini FAT SIDs become -2, so the file starts with no chains.
			do
			{
				i++;
				FHeader.DIFAT[i] = -1;
			}
			while (!(i >= 108));
			FHeader.FirstDIFATSector = -2;
			FHeader.FirstDirectorySector = -2;
			FHeader.FirstMiniFATSector = -2;
			FDIFSectorLast = -2;
			// Create FAT streams
			FFATStream = new TElCompoundFileTableStream(this);
			FMiniFATStream = new TElCompoundFileTableStream(this);
			FDirectoryStream = new TElCompoundFileDirectoryStream(this);
			FMiniStream = new TElCompoundFileVirtualStream(this);
			// Create Root Entry
			entry.initialize();
			// 22 is the byte length of the ten-character name plus its terminator, stored as
			// two-byte characters.
			SBUtils.strCopyTo("Root Entry", 1, entry.Name, 0, 10);
			entry.NameLength = (short)22;
			entry.ObjectType = (byte)(5);
			entry.ColorFlag = (byte)(1);
			// -1 in the sibling and child IDs means no linked entry; readSiblings stops when it
			// meets -1.
			entry.LeftSiblingID = -1;
			entry.RightSiblingID = -1;
			entry.ChildID = -1;
			entry.StartingSector = -2;
			// A directory record is 128 bytes, so any other result means the write failed.
			if (FDirectoryStream.write(entry) != 128)
			{
				throw new EElCompoundFileWriteError((int)734483, "Failed to write root entry");
			}
			
			FRootEntry = new TElCompoundFileStorageEntry(this);
			// The root's links start at the shared sentinel node; updateDirectoryEntries later
			// copies the SIDs of whatever entries these links point to into the record.
			FRootEntry.FLeftEntry = SBCompoundFile.SentinelNode;
			FRootEntry.FRightEntry = SBCompoundFile.SentinelNode;
			FRootEntry.FChildEntry = SBCompoundFile.SentinelNode;
			FRootEntry.init(0, entry);
			// SID 0 is the root; setEntry would throw on an occupied slot, but close has just
			// emptied FEntries.
			this.setEntry(0, FRootEntry);
			FHeader.FATSectorsCount = FFATStream.FSectorsCount;
			int sct = FDirectoryStream.FSectorsCount;
			if (sct > 0)
			{
				FHeader.FirstDirectorySector= FDirectoryStream.FSectors[0];
			}
			
			// Only version 4 headers store the directory sector count; for version 3 the field is
			// left as initialize set it.
			if (aVersion > 3)
			{
				FHeader.DirectorySectorsCount = sct;
			}
			
			sct = FMiniFATStream.FSectorsCount;
			FHeader.MiniFATSectorsCount = sct;
			if (sct > 0)
			{
				FHeader.FirstMiniFATSector = FMiniFATStream.FSectors[0];
			}
			
			this.writeHeader();
			// The header was just written, so flush has nothing pending for it.
			FHeaderChanged = false;
		}
		finally
		{
			// Buffers are handed to releaseArray through a one-element holder array, the same
			// pattern used in every finally block below.
			byte[][] holder = new byte[1][];
			ArrayHelper.resetElement(holder, 0);
			holder[0] = arr;
			SBUtils.releaseArray(holder);
		}
	}

	/**
	 * Appends one FAT sector at the end of the file and records it in the DIFAT, working on the
	 * storage in _fpc_nestedvars.$self; allocateSectors calls it when its scan reaches the end of
	 * the FAT stream. The new SID goes into the first free header DIFAT slot, or else into the
	 * last DIFAT sector. When neither has room, the sector past the end becomes a new DIFAT sector
	 * and the FAT sector takes the slot after it. The FAT sector's own FAT entry is then set to
	 * -3, and any new DIFAT sector's entry to -4.
	 */
	public static final void allocateFATSector(SBCompoundFileAllocateSectorsNestedVars _fpc_nestedvars) 
	{
		byte[] newBuf = new byte[0];
		byte[] difatBuf = new byte[0];
		byte[] oldBuf = new byte[0];
		if (_fpc_nestedvars.$self.FIsReadOnly)
			throw new EElCompoundFileError((int)734465, "Cannot write data (storage is read-only)");
		try
		{
			newBuf = (byte[])ArrayHelper.resize(newBuf, new byte[_fpc_nestedvars.$self.FSectorSize], false, true);
			// Mark all sectors as free
			SBBufferUtils.fillChar(newBuf, _fpc_nestedvars.$self.FSectorSize, (byte)(255), 0);
			// SID of the first sector past the end of the stream
			long aSize = (long)SBStreams.streamSize(_fpc_nestedvars.$self.FStream) - _fpc_nestedvars.$self.FStreamOffset - 1;
			// With 512-byte sectors and 2048 bytes past the offset (header plus SIDs 0 to 2),
			// (2048 - 1) / 512 = 3, the SID whose slot begins at the current end.
			int newSID = (int)(aSize / (long)_fpc_nestedvars.$self.FSectorSize);
			int freeSID = -1;
			int difatIndex;
			// With no DIFAT sectors yet, only the 109 header slots can hold the SID.
			if (_fpc_nestedvars.$self.FDIFSectorLast == -2)
			{
				difatIndex = -1;
				// Stops at the first -1 slot; if the loop reaches index 108 without finding one,
				// the check below turns difatIndex into -1.
				do
				{
					difatIndex++;
					if ((_fpc_nestedvars.$self.FHeader.DIFAT[difatIndex] == -1))
					{
						break;
					}
					
				}
				while (!(difatIndex >= 108));
				// No free slot left in the header DIFAT
				if (_fpc_nestedvars.$self.FHeader.DIFAT[difatIndex] != -1)
				{
					difatIndex = -1;
				}
				
				if (difatIndex >= 0)
				{
					_fpc_nestedvars.$self.FHeader.DIFAT[difatIndex] = newSID;
				}
				else
				{
					// No header slot is free, so newSID will become the first DIFAT sector;
					// difatIndex stays -1 and the block below handles it.
					_fpc_nestedvars.$self.FHeader.FirstDIFATSector = newSID;
				}
				
			}
			else
			{
				// Reads the current last DIFAT sector to look for a free entry.
				difatBuf = (byte[])ArrayHelper.resize(difatBuf, new byte[_fpc_nestedvars.$self.FSectorSize], false, true);
				_fpc_nestedvars.$self.FStream.setPosition(
                    _fpc_nestedvars.$self.FStreamOffset + (long) ((_fpc_nestedvars.$self.FDIFSectorLast + 1) & 0xFFFFFFFFL) * _fpc_nestedvars.$self.FSectorSize
                );
				if (_fpc_nestedvars.$self.FStream.read(difatBuf, 0, _fpc_nestedvars.$self.FSectorSize) != _fpc_nestedvars.$self.FSectorSize)
					throw new EElCompoundFileReadError((int)734468, "Failed to read DIFAT sector (%d)", _fpc_nestedvars.$self.FDIFSectorLast);
				difatIndex = 0;
				while (true)
				{
					// The search stops before the last four bytes, which hold the
					// next-DIFAT-sector pointer; a 512-byte sector offers entries at offsets 0 to
					// 504.
					if (difatIndex >= (difatBuf != null ? difatBuf.length : 0) - 4)
					{
						difatIndex = -1;
						break;
					}
					
					if (((difatBuf[difatIndex] & 255) == 255) && ((difatBuf[difatIndex + 1] & 255) == 255) && ((difatBuf[difatIndex + 2] & 255) == 255) && ((difatBuf[difatIndex + 3] & 255) == 255))
					{
						break;
					}
					
					difatIndex += 4;
				}
				// When the sector is full, newSID goes into the pointer slot instead, linking the
				// current last DIFAT sector to the sector that becomes a DIFAT sector below.
				if (difatIndex >= 0)
				{
					SBBufferUtils.writeDWordToByteArrayLE(newSID, difatBuf, difatIndex);
				}
				else
				{
					// Write last entry
					SBBufferUtils.writeDWordToByteArrayLE(newSID, difatBuf, (difatBuf != null ? difatBuf.length : 0) - 4);
				}
				
				_fpc_nestedvars.$self.FStream.setPosition(
                    _fpc_nestedvars.$self.FStreamOffset + (long) ((_fpc_nestedvars.$self.FDIFSectorLast + 1) & 0xFFFFFFFFL) * _fpc_nestedvars.$self.FSectorSize
                );
				try
				{
					_fpc_nestedvars.$self.FStream.write(difatBuf, 0, _fpc_nestedvars.$self.FSectorSize);
				}
				catch (Exception ee)
				{
					if (!SBBaseClasses.defaultExceptionHandler(ee, ""))
					{
						throw new EElCompoundFileWriteError((int)734469, "Failed to write DIFAT sector (%d)", _fpc_nestedvars.$self.FDIFSectorLast);
					}
					
					throw ee;
				}

			}
			
			// Here newSID becomes a DIFAT sector: it is written with all entries -1, its last
			// entry is set to -2 to end the chain, and the FAT sector moves to the next slot past
			// the end.
			if (difatIndex < 0)
			{
				// Write allocated sector as new DIFAT sector
				_fpc_nestedvars.$self.FHeader.DIFATSectorsCount++;
				_fpc_nestedvars.$self.FDIFSectorLast = newSID;
				_fpc_nestedvars.$self.FStream.setPosition(
                    _fpc_nestedvars.$self.FStreamOffset + (long) ((newSID + 1) & 0xFFFFFFFFL) * _fpc_nestedvars.$self.FSectorSize
                );
				try
				{
					_fpc_nestedvars.$self.FStream.write(newBuf, 0, _fpc_nestedvars.$self.FSectorSize);
				}
				catch (Exception ee2)
				{
					if (!SBBaseClasses.defaultExceptionHandler(ee2, ""))
					{
						throw new EElCompoundFileWriteError((int)734469, "Failed to write DIFAT sector (%d)", newSID);
					}
					
					throw ee2;
				}

				// Write -2 as the next DIFAT sector pointer
				_fpc_nestedvars.$self.FStream.setPosition(
                    _fpc_nestedvars.$self.FStreamOffset + (long) ((newSID + 2) & 0xFFFFFFFFL) * _fpc_nestedvars.$self.FSectorSize - 4L
                );
				// (newSID + 2) * FSectorSize - 4 is the last four bytes of newSID's slot; with
				// 512-byte sectors and newSID 3 that is offset + 2556.
				try
				{
					oldBuf = (byte[])ArrayHelper.resize(oldBuf, new byte[4], false, true);
					SBBufferUtils.writeDWordToByteArrayLE(-2, oldBuf, 0);
					_fpc_nestedvars.$self.FStream.write(oldBuf, 0, 4);
				}
				catch (Exception ee3)
				{
					if (!SBBaseClasses.defaultExceptionHandler(ee3, ""))
					{
						throw new EElCompoundFileWriteError((int)734469, "Failed to write DIFAT sector (%d)", newSID);
					}
					
					throw ee3;
				}

				// The new DIFAT sector was just written at the end, so this size-based SID is
				// newSID + 1, the slot right after it, which becomes the FAT sector.
				int oldDIFSectorLast = (int)((SBStreams.streamSize(_fpc_nestedvars.$self.FStream) - _fpc_nestedvars.$self.FStreamOffset - 1L) / (long)_fpc_nestedvars.$self.FSectorSize);
				// First entry of the new DIFAT sector points to the new FAT sector
				_fpc_nestedvars.$self.FStream.setPosition(
                    _fpc_nestedvars.$self.FStreamOffset + (long) ((newSID + 1) & 0xFFFFFFFFL) * _fpc_nestedvars.$self.FSectorSize
                );
				try
				{
					oldBuf = (byte[])ArrayHelper.resize(oldBuf, new byte[4], false, true);
					SBBufferUtils.writeDWordToByteArrayLE(oldDIFSectorLast, oldBuf, 0);
					_fpc_nestedvars.$self.FStream.write(oldBuf, 0, 4);
				}
				catch (Exception ee4)
				{
					if (!SBBaseClasses.defaultExceptionHandler(ee4, ""))
					{
						throw new EElCompoundFileWriteError((int)734469, "Failed to write DIFAT sector (%d)", newSID);
					}
					
					throw ee4;
				}

				// freeSID keeps the DIFAT sector so its FAT entry can be set to -4 below, and
				// newSID now names the FAT sector.
				freeSID = newSID;
				newSID = oldDIFSectorLast;
			}
			
			_fpc_nestedvars.$self.FHeaderChanged = true;
			// Write new FAT sector
			_fpc_nestedvars.$self.FHeader.FATSectorsCount++;
			_fpc_nestedvars.$self.FFATStream.setPosition(_fpc_nestedvars.$self.FFATStream.getSize());
			_fpc_nestedvars.$self.FFATStream.addSector(newSID);
			// FSize is set to sectors times sector size, for example 3 * 512 = 1536, so getSize
			// counts the sector just added.
			_fpc_nestedvars.$self.FFATStream.FSize = _fpc_nestedvars.$self.FFATStream.FSectorsCount * _fpc_nestedvars.$self.FSectorSize;
			// just write flags (sector is free)
			if (_fpc_nestedvars.$self.FFATStream.write(newBuf, _fpc_nestedvars.$self.FSectorSize) != _fpc_nestedvars.$self.FSectorSize)
				throw new EElCompoundFileWriteError((int)734471, "Failed to write FAT sector (%d)", newSID);
			// Write flag of FAT sector
			_fpc_nestedvars.$self.FFATStream.setPosition(newSID << 2 & 0xFFFFFFFFL);
			if (_fpc_nestedvars.$self.FFATStream.write((int)-3) != 4)
				throw new EElCompoundFileWriteError((int)734473, "Failed to write FAT (%d)", -3);
			if (freeSID != -1)
			{
				// Mark the new DIFAT sector in the FAT
				_fpc_nestedvars.$self.FFATStream.setPosition(freeSID << 2 & 0xFFFFFFFFL);
				if (_fpc_nestedvars.$self.FFATStream.write((int)-4) != 4)
					throw new EElCompoundFileWriteError((int)734473, "Failed to write FAT (%d)", freeSID);
			}
			
		}
		finally
		{
			byte[][] newHolder = new byte[1][];
			ArrayHelper.resetElement(newHolder, 0);
			newHolder[0] = newBuf;
			SBUtils.releaseArray(newHolder);
			byte[][] difatHolder = new byte[1][];
			ArrayHelper.resetElement(difatHolder, 0);
			difatHolder[0] = difatBuf;
			SBUtils.releaseArray(difatHolder);
			byte[][] oldHolder = new byte[1][];
			ArrayHelper.resetElement(oldHolder, 0);
			oldHolder[0] = oldBuf;
			SBUtils.releaseArray(oldHolder);
		}
	}

	/**
	 * Copies each entry object's tree state into its directory record before flush writes the
	 * records out. The state copied is the color and the SIDs of the objects linked as left, right
	 * and child entries. Any difference marks the entry changed, except that a color change alone
	 * does not mark SID 0.
	 */
	public static final void updateDirectoryEntries(SBCompoundFileFlushNestedVars _fpc_nestedvars) 
	{
		int i = -1;
		int stop = (_fpc_nestedvars.$self.FEntries != null ? _fpc_nestedvars.$self.FEntries.length : 0) - 1;
		if (stop >= 0)
		{
			do
			{
				i++;
				if (_fpc_nestedvars.$self.FEntries[i] != null)
				{
					TSBCompoundFileDirectoryEntry dirEntry = _fpc_nestedvars.$self.FEntries[i].FDirEntry;
					if (((dirEntry.ColorFlag & 255) != (_fpc_nestedvars.$self.FEntries[i].FColor & 255)))
					{
						dirEntry.ColorFlag = (byte)(_fpc_nestedvars.$self.FEntries[i].FColor);
						if (_fpc_nestedvars.$self.FEntries[i].FSID != 0)
						{
							_fpc_nestedvars.$self.FEntries[i].FChanged = true;
						}
						
					}
					
					if ((_fpc_nestedvars.$self.FEntries[i].FLeftEntry.FSID != dirEntry.LeftSiblingID))
					{
						dirEntry.LeftSiblingID = (int)_fpc_nestedvars.$self.FEntries[i].FLeftEntry.FSID;
						_fpc_nestedvars.$self.FEntries[i].FChanged = true;
					}
					
					if ((_fpc_nestedvars.$self.FEntries[i].FRightEntry.FSID != dirEntry.RightSiblingID))
					{
						dirEntry.RightSiblingID = (int)_fpc_nestedvars.$self.FEntries[i].FRightEntry.FSID;
						_fpc_nestedvars.$self.FEntries[i].FChanged = true;
					}
					
					if ((_fpc_nestedvars.$self.FEntries[i].FChildEntry.FSID != dirEntry.ChildID))
					{
						dirEntry.ChildID = (int)_fpc_nestedvars.$self.FEntries[i].FChildEntry.FSID;
						_fpc_nestedvars.$self.FEntries[i].FChanged = true;
					}
					
				}
				
			}
			while (!(i >= stop));
		}
		
	}

	/**
	 * Reads exactly 512 bytes at FStreamOffset and decodes them into FHeader, throwing on a short
	 * read; open checks beforehand that 512 bytes remain.
	 */
	public static final void readHeader(SBCompoundFileOpenNestedVars _fpc_nestedvars) 
	{
		byte[] arr = new byte[0];
		try
		{
			_fpc_nestedvars.$self.FStream.setPosition(_fpc_nestedvars.$self.FStreamOffset);
			arr = (byte[])ArrayHelper.resize(arr, new byte[512], false, true);
			int read = _fpc_nestedvars.$self.FStream.read(arr, 0, (arr != null ? arr.length : 0));
			if ((arr != null ? arr.length : 0) != read)
				throw new EElCompoundFileReadError((int)734484, "Failed to read header");
			SBCompoundFileBase.getCompoundFileHeaderFromByteArray(arr, 0, _fpc_nestedvars.$self.FHeader);
		}
		finally
		{
			byte[][] holder = new byte[1][];
			ArrayHelper.resetElement(holder, 0);
			holder[0] = arr;
			SBUtils.releaseArray(holder);
		}
	}

	/**
	 * Opens for writing.
	 */
	public final void open(TElStream aStream, boolean streamOwned) 
	{
		this.open(aStream, streamOwned, false);
	}

	/**
	 * Opens an existing compound file at aStream's current position. It validates the header,
	 * rebuilds the FAT sector list from the header and the DIFAT chain, and loads the mini FAT and
	 * directory streams, checking each count against the header. It then builds the entry tree
	 * from the root. If any step throws, the finally block marks the storage read-only and closes
	 * it, so nothing is written back and the stream is freed only when streamOwned is true.
	 */
	public final void open(TElStream aStream, boolean streamOwned, boolean openReadOnly) 
	{
		SBCompoundFileOpenNestedVars _fpc_nestedvars = new SBCompoundFileOpenNestedVars();
		_fpc_nestedvars.$self = this;
		byte[] arr2 = new byte[0];
		int[] arr3 = new int[0];
		boolean opened = false;
		TSBCompoundFileDirectoryEntry entry = new TSBCompoundFileDirectoryEntry();
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		// Closes, and so flushes, any file already open before its fields are overwritten.
		_fpc_nestedvars.$self.close();
		if (aStream == null)
			throw new EElCompoundFileError((int)734494, "No Stream Available");
		try
		{
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			_fpc_nestedvars.$self.FStream = aStream;
			_fpc_nestedvars.$self.FStreamOffset = aStream.getPosition();
			_fpc_nestedvars.$self.FOwnStream = streamOwned;
			_fpc_nestedvars.$self.FIsReadOnly = openReadOnly;
			// Checked before readHeader, so a short stream reports the size error rather than a
			// read failure.
			if (SBStreams.streamBytesRemaining(aStream) < 512L)
				throw new EElCompoundFileReadError((int)734495, "File too small for compound file header");
			readHeader(_fpc_nestedvars);
			// Either the normal or the beta signature is accepted.
			if (!SBBufferUtils.compareMem(_fpc_nestedvars.$self.FHeader.Signature, SBCompoundFile.CompoundFileSignature) && !SBBufferUtils.compareMem(_fpc_nestedvars.$self.FHeader.Signature, SBCompoundFile.CompoundFileSignatureBeta))
				throw new EElCompoundFileStructureError((int)734496, "Invalid file signature");
			int version = _fpc_nestedvars.$self.FHeader.MajorVersion & 65535;
			if ((version != 3) && (version != 4))
				throw new EElCompoundFileStructureError((int)734497, "Unsupported file version");
			if (((_fpc_nestedvars.$self.FHeader.ByteOrder & 65535)) != ((short)65534 & 65535))
				throw new EElCompoundFileStructureError((int)734498, "Unsupported byte order");
			int shift = (_fpc_nestedvars.$self.FHeader.SectorShift & 65535);
			// A shift of 9 to 30 keeps 1 << shift positive, and one whole sector must fit in the
			// stream past the offset; shift 12 needs at least 4096 bytes.
			if ((shift < 9) || (shift > 30) || ((1L << shift) > SBStreams.streamSize(aStream) - _fpc_nestedvars.$self.FStreamOffset))
				throw new EElCompoundFileStructureError((int)734499, "Invalid sector size");
			int ms_shift = (_fpc_nestedvars.$self.FHeader.MiniSectorShift & 65535);
			// Mini sectors must be at least 64 bytes and no larger than a sector.
			if ((ms_shift < 6) || (ms_shift > shift))
				throw new EElCompoundFileStructureError((int)734500, "Invalid mini sector size");
			_fpc_nestedvars.$self.FSectorSize = 1 << shift;
			_fpc_nestedvars.$self.FMiniSectorSize = 1 << ms_shift;
			_fpc_nestedvars.$self.FMiniSectorCutoffSize = _fpc_nestedvars.$self.FHeader.MiniStreamCutoffSize;
			// Create FAT stream
			_fpc_nestedvars.$self.FFATStream = new TElCompoundFileTableStream(_fpc_nestedvars.$self);
			// Only the first min(109, FATSectorsCount) header slots are read, so FATSectorsCount 3
			// reads slots 0 to 2; -1 slots are skipped, and a count of 0 gives -1 and skips the
			// loop.
			int lastNdx = (int)(SBUtils.min(109L, _fpc_nestedvars.$self.FHeader.FATSectorsCount & 4294967295L) - 1);
			if (lastNdx >= 0)
			{
				int i = -1;
				do
				{
					i++;
					if (_fpc_nestedvars.$self.FHeader.DIFAT[i] != -1)
					{
						_fpc_nestedvars.$self.FFATStream.addSector(_fpc_nestedvars.$self.FHeader.DIFAT[i]);
					}
					
				}
				while (!(lastNdx <= i));
			}
			
			_fpc_nestedvars.$self.FDIFSectorLast = _fpc_nestedvars.$self.FHeader.FirstDIFATSector;
			int difatCount = 0;
			// -2 means the header slots hold every FAT SID.
			if (_fpc_nestedvars.$self.FDIFSectorLast != -2)
			{
				arr3 = (int[])ArrayHelper.resize(arr3, new int[_fpc_nestedvars.$self.FSectorSize / 4], false, true);
				arr2 = (byte[])ArrayHelper.resize(arr2, new byte[_fpc_nestedvars.$self.FSectorSize], false, true);
				// An upper bound taken from the stream length, so a chain that loops back on
				// itself throws instead of running forever.
				long maxSectors = (SBStreams.streamSize(aStream) - _fpc_nestedvars.$self.FStreamOffset) / (long)_fpc_nestedvars.$self.FSectorSize;
				do
				{
					difatCount++;
					// Checked before each read: the chain may not be longer than the header's
					// DIFATSectorsCount (compared unsigned) or than the number of sectors in the
					// stream.
					if (((difatCount & 4294967295L) > (_fpc_nestedvars.$self.FHeader.DIFATSectorsCount & 4294967295L)) || (difatCount > maxSectors))
						throw new EElCompoundFileStructureError((int)734501, "Invalid number of DIFAT sectors");
					_fpc_nestedvars.$self.FStream.setPosition(
                        _fpc_nestedvars.$self.FStreamOffset + (long) ((_fpc_nestedvars.$self.FDIFSectorLast + 1)
                            & 0xFFFFFFFFL) * _fpc_nestedvars.$self.FSectorSize
                    );
					if (_fpc_nestedvars.$self.FStream.read(arr2, 0, _fpc_nestedvars.$self.FSectorSize) != _fpc_nestedvars.$self.FSectorSize)
						throw new EElCompoundFileReadError((int)734468, "Failed to read DIFAT sector (%d)", _fpc_nestedvars.$self.FDIFSectorLast);
					// Copies the sector's bytes into FSectorSize / 4 ints, 128 for 512-byte
					// sectors.
					SBBufferUtils.sbMove(arr2, 0, arr3, 0, _fpc_nestedvars.$self.FSectorSize);
					// Add sectors of DIFAT to FAT
					lastNdx = (arr3 != null ? arr3.length : 0) - 2;
					if (lastNdx >= 0)
					{
						int i = -1;
						do
						{
							i++;
							if (arr3[i] != -1)
							{
								_fpc_nestedvars.$self.FFATStream.addSector(arr3[i]);
							}
							
						}
						while (!(lastNdx <= i));
					}
					
					// Last entry in DIFAT contains either -2 or next DIFAT Sector SID
					if (arr3[(arr3 != null ? arr3.length : 0) - 1] != -2)
					{
						_fpc_nestedvars.$self.FDIFSectorLast = arr3[arr3.length - 1];
					}
					else
					{
						break;
					}
					
				}
				while (!(false));
			}
			
			// A chain shorter than the header count is also rejected; with FirstDIFATSector -2 the
			// count must be 0.
			if (_fpc_nestedvars.$self.FHeader.DIFATSectorsCount != difatCount)
			{
				throw new EElCompoundFileStructureError((int)734501, "Invalid number of DIFAT sectors");
			}
			
			// The FAT stream size is sectors times sector size, for example 2 * 512 = 1024, and
			// its sector count must equal the header's FATSectorsCount.
			_fpc_nestedvars.$self.FFATStream.FSize = _fpc_nestedvars.$self.FSectorSize * _fpc_nestedvars.$self.FFATStream.FSectorsCount;
			if (_fpc_nestedvars.$self.FFATStream.FSectorsCount != (_fpc_nestedvars.$self.FHeader.FATSectorsCount & 4294967295L))
			{
				throw new EElCompoundFileStructureError((int)734502, "Invalid number of FAT sectors");
			}
			
			// Create Mini FAT
			_fpc_nestedvars.$self.FMiniFATStream = new TElCompoundFileTableStream(_fpc_nestedvars.$self);
			// init follows the chain from the header's first mini FAT SID, and the resulting
			// sector count must match the header.
			_fpc_nestedvars.$self.FMiniFATStream.init((int)_fpc_nestedvars.$self.FHeader.FirstMiniFATSector);
			if (_fpc_nestedvars.$self.FMiniFATStream.FSectorsCount != (_fpc_nestedvars.$self.FHeader.MiniFATSectorsCount & 4294967295L))
			{
				throw new EElCompoundFileStructureError((int)734503, "Invalid number of Mini FAT sectors");
			}
			
			// Create Directory Streams
			_fpc_nestedvars.$self.FDirectoryStream = new TElCompoundFileDirectoryStream(_fpc_nestedvars.$self);
			_fpc_nestedvars.$self.FDirectoryStream.init((int)_fpc_nestedvars.$self.FHeader.FirstDirectorySector);
			// The directory sector count is checked only for version 4.
			if ((_fpc_nestedvars.$self.FHeader.MajorVersion & 65535) > 3)
			{
				if (_fpc_nestedvars.$self.FDirectoryStream.FSectorsCount != (_fpc_nestedvars.$self.FHeader.DirectorySectorsCount & 4294967295L))
				{
					throw new EElCompoundFileStructureError((int)734504, "Invalid number of directory entry sectors");
				}
				
			}
			
			// Read root entry
			_fpc_nestedvars.$self.FDirectoryStream.setPosition(0);
			entry.initialize();
			// The root is always the first 128-byte record of the directory stream.
			if (_fpc_nestedvars.$self.FDirectoryStream.read(entry) != 128)
				throw new EElCompoundFileReadError((int)734482, "Failed to read root entry");
			if (((entry.ObjectType & 255)) != 5)
				throw new EElCompoundFileStructureError((int)734505, "Invalid object type for root entry");
			// Create root entry object
			_fpc_nestedvars.$self.FRootEntry = new TElCompoundFileStorageEntry(_fpc_nestedvars.$self);
			_fpc_nestedvars.$self.FRootEntry.FLeftEntry = SBCompoundFile.SentinelNode;
			_fpc_nestedvars.$self.FRootEntry.FRightEntry = SBCompoundFile.SentinelNode;
			_fpc_nestedvars.$self.FRootEntry.FChildEntry = SBCompoundFile.SentinelNode;
			_fpc_nestedvars.$self.FRootEntry.init(0, entry);
			_fpc_nestedvars.$self.setEntry(0, _fpc_nestedvars.$self.FRootEntry);
			// Create Mini Stream
			_fpc_nestedvars.$self.FMiniStream = new TElCompoundFileVirtualStream(_fpc_nestedvars.$self);
			// The root entry's starting sector and size describe the mini stream; flush keeps them
			// in step with it.
			_fpc_nestedvars.$self.FMiniStream.init((int)entry.StartingSector, ((long)entry.StreamSize), false);
			// Root entry could not have siblings
			if ((entry.LeftSiblingID != -1) || (entry.RightSiblingID != -1))
			{
				throw new EElCompoundFileStructureError((int)734518, "Root entry has sibling entries");
			}
			
			// Read root entry's children recursive
			_fpc_nestedvars.$self.readSiblings(_fpc_nestedvars.$self.FRootEntry, entry.ChildID);
			opened = true;
		}
		finally
		{
			if (!opened)
			{
				// Drop the partially opened file without writing anything back
				_fpc_nestedvars.$self.FIsReadOnly = true;
				_fpc_nestedvars.$self.close();
			}
			
			int[][] intHolder = new int[1][];
			ArrayHelper.resetElement(intHolder, 0);
			intHolder[0] = arr3;
			SBUtils.releaseArray(intHolder, 0);
			byte[][] byteHolder = new byte[1][];
			ArrayHelper.resetElement(byteHolder, 0);
			byteHolder[0] = arr2;
			SBUtils.releaseArray(byteHolder);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}


	/**
	 * Appends aSideCount mini sectors to aStream's chain. Each call scans the mini FAT from its
	 * start for entries whose four bytes are all 255, meaning -1 or free. Each entry found is set
	 * to -2, and the previous last sector's entry is pointed at it, so the chain stays linked and
	 * ends in -2. When the scan reaches the end of the mini FAT, a new sector with all entries -1
	 * is written there.
	 */
	public final void allocateMiniSectors(TElCompoundFileVirtualStream aStream, int aSideCount) 
	{
		byte[] arr = new byte[0];
		if (FIsReadOnly)
			throw new EElCompoundFileError((int)734465, "Cannot write data (storage is read-only)");
		try
		{
			int lastSID = -1;
			// lastSID -1 means the stream has no sectors yet, so the first sector found starts the
			// chain without being linked to anything.
			if (aStream.FSectorsCount > 0)
			{
				lastSID = aStream.FSectors[aStream.FSectorsCount - 1];
			}
			
			// divisor is the number of 4-byte entries per table sector, 512 >>> 2 = 128. curSID is
			// the first mini SID described by the current mini FAT sector: 0, then 128, 256 and so
			// on.
			int divisor = FSectorSize >>> 2;
			int curSID = 0;
			arr = (byte[])ArrayHelper.resize(arr, new byte[FSectorSize], false, true);
			FMiniFATStream.FPosition = 0;
			while (aSideCount > 0)
			{
				if (FMiniFATStream.getSize() != FMiniFATStream.FPosition)
				{
					// read advances the position by one sector, which the write-back below undoes.
					if (FMiniFATStream.read(arr, FSectorSize) != FSectorSize)
						throw new EElCompoundFileReadError((int)734474, "Failed to read Mini FAT sector (%d)", (int)((curSID & 4294967295L) / (divisor & 4294967295L)));
					
				}
				else
				{
					// Create new sector of MiniFAT
					SBBufferUtils.fillChar(arr, FSectorSize, (byte)(255), 0);
					if (FMiniFATStream.write(arr, FSectorSize) != FSectorSize)
						throw new EElCompoundFileWriteError((int)734475, "Failed to write Mini FAT sector (%d)", (int)((curSID & 4294967295L) / (divisor & 4294967295L)));
					
				}
				
				int i3 = 0;
				boolean updated = false;
				do
				{
					if (((arr[i3] & 255) == 255) && ((arr[i3 + 1] & 255) == 255) && ((arr[i3 + 2] & 255) == 255) && ((arr[i3 + 3] & 255) == 255))
					{
						int sectID = curSID + (i3 >>> 2);
						// Mark sector as occupied
						SBBufferUtils.writeDWordToByteArrayLE(-2, arr, i3);
						// Append sector to stream
						aStream.addSector(sectID);
						// Mark sector in chain
						if ((lastSID ^ 0x80000000) <= 2147483642)
						{
							// If lastSID lies outside the buffered sector (below curSID, or at
							// curSID + divisor or beyond, both compared unsigned), its entry is
							// written straight to the mini FAT stream. Otherwise it is patched in
							// the buffer: lastSID 130 with curSID 128 patches byte offset 8.
							if (((lastSID ^ 0x80000000) < (curSID ^ 0x80000000)) || (((lastSID & 4294967295L) - (curSID & 4294967295L)) >= (divisor & 4294967295L)))
							{
								// Last sector is out of current sector of MiniFAT - query sector
								long savePos = FMiniFATStream.getPosition();
								FMiniFATStream.setPosition(lastSID << 2 & 0xFFFFFFFFL);
								if (FMiniFATStream.write(sectID) != 4)
									throw new EElCompoundFileWriteError((int)734477, "Failed to write Mini FAT (%d)", lastSID);
								FMiniFATStream.setPosition(savePos);
							}
							else
							{
								// Last sector is inside of current sector of MiniFAT
								SBBufferUtils.writeDWordToByteArrayLE(sectID, arr, lastSID - curSID << 2);
							}
							
						}
						
						lastSID = sectID;
						updated = true;
						aSideCount--;
						if (aSideCount <= 0)
						{
							break;
						}
						
					}
					
					i3 += 4;
				}
				while (!(i3 >= (arr != null ? arr.length : 0)));
				// Only a modified sector is written back, one sector before where the read or
				// write left the position.
				if (updated)
				{
					// Write the updated sector back
					FMiniFATStream.setPosition(FMiniFATStream.getPosition() - FSectorSize);
					if (FMiniFATStream.write(arr, FSectorSize) != FSectorSize)
						throw new EElCompoundFileWriteError((int)734475, "Failed to write Mini FAT sector (%d)", (int)((curSID & 4294967295L) / (divisor & 4294967295L)));
					
				}
				
				curSID += divisor;
			}
			
		}
		finally
		{
			byte[][] arr1 = new byte[1][];
			ArrayHelper.resetElement(arr1, 0);
			arr1[0] = arr;
			SBUtils.releaseArray(arr1);
		}
	}

	/**
	 * Appends aSideCount regular sectors to aStream's chain through the FAT, in the same way
	 * allocateMiniSectors uses the mini FAT. It differs in three ways: it starts at the FAT sector
	 * that holds FFirstFreeSector, it calls allocateFATSector when the scan passes the end of the
	 * FAT, and it lengthens the file so each new sector exists. The FAT stream is refused here
	 * because its sectors are placed by allocateFATSector.
	 */
	public final void allocateSectors(TElCompoundFileVirtualStream aStream, int aSideCount) 
	{
		SBCompoundFileAllocateSectorsNestedVars _fpc_nestedvars = new SBCompoundFileAllocateSectorsNestedVars();
		_fpc_nestedvars.$self = this;
		byte[] arr = new byte[0];
		int curSID = 0;
		int lastSID = 0;
		int allocatedSID = -1;
		if (FFATStream == aStream)
			throw new EElCompoundFileError((int)734490, "Cannot allocate sectors for the FAT stream");
		if (FIsReadOnly)
			throw new EElCompoundFileError((int)734465, "Cannot write data (storage is read-only)");
		try
		{
			lastSID = -1;
			if (aStream.FSectorsCount > 0)
			{
				lastSID = aStream.FSectors[aStream.FSectorsCount - 1];
			}
			
			int divisor = _fpc_nestedvars.$self.FSectorSize >>> 2;
			arr = (byte[])ArrayHelper.resize(arr, new byte[_fpc_nestedvars.$self.FSectorSize], false, true);
			// Starts at the FAT sector holding FFirstFreeSector: with FFirstFreeSector 300 and 128
			// entries per sector this gives FAT sector 2, FAT position 1024 and curSID 256.
			curSID = (int)((_fpc_nestedvars.$self.FFirstFreeSector & 4294967295L) / (divisor & 4294967295L));
			_fpc_nestedvars.$self.FFATStream.FPosition = _fpc_nestedvars.$self.FSectorSize * (curSID & 0xFFFFFFFFL);
			curSID *= divisor;
			while (aSideCount > 0)
			{
				// At the end of the FAT a new FAT sector is appended; allocateFATSector moves the
				// FAT position, so it is saved and restored, and the new sector is read next.
				if (_fpc_nestedvars.$self.FFATStream.getSize() == _fpc_nestedvars.$self.FFATStream.FPosition)
				{
					long sPos = _fpc_nestedvars.$self.FFATStream.getPosition();
					allocateFATSector(_fpc_nestedvars);
					_fpc_nestedvars.$self.FFATStream.setPosition(sPos);
				}
				
				if (_fpc_nestedvars.$self.FFATStream.read(arr, _fpc_nestedvars.$self.FSectorSize) != _fpc_nestedvars.$self.FSectorSize)
					throw new EElCompoundFileReadError((int)734470, "Failed to read FAT sector (%d)", (int)((curSID & 4294967295L) / (divisor & 4294967295L)));
				int i2 = 0;
				boolean updated = false;
				do
				{
					if (((arr[i2] & 255) == 255) && ((arr[i2 + 1] & 255) == 255) && ((arr[i2 + 2] & 255) == 255) && ((arr[i2 + 3] & 255) == 255))
					{
						int sectID = curSID + (i2 >>> 2);
						SBBufferUtils.writeDWordToByteArrayLE(-2, arr, i2);
						aStream.addSector(sectID);
						// Same unsigned ordinary-SID test as in allocateMiniSectors, so the first
						// sector of an empty stream is not linked.
						if ((lastSID ^ 0x80000000) <= 2147483642)
						{
							if (((lastSID ^ 0x80000000) < (curSID ^ 0x80000000)) || (((lastSID & 4294967295L) - (curSID & 4294967295L)) >= (divisor & 4294967295L)))
							{
								// Last sector is out of current sector of FAT - query sector
								long savePos = _fpc_nestedvars.$self.FFATStream.getPosition();
								_fpc_nestedvars.$self.FFATStream.setPosition(lastSID << 2 & 0xFFFFFFFFL);
								if (_fpc_nestedvars.$self.FFATStream.write(sectID) != 4)
									throw new EElCompoundFileWriteError((int)734473, "Failed to write FAT (%d)", lastSID);
								_fpc_nestedvars.$self.FFATStream.setPosition(savePos);
							}
							else
							{
								// Last sector is inside of current sector of FAT
								SBBufferUtils.writeDWordToByteArrayLE(sectID, arr, lastSID - curSID << 2);
							}
							
						}
						
						{
							// Makes the file long enough for sector sectID, whose slot ends at
							// offset + (sectID + 2) * FSectorSize; sectID 3 with 512-byte sectors
							// needs 2560 bytes. The position is pulled back first if it lies past
							// the new length.
							long nextSectors = (long)sectID + (long)2;
							long sectorSize = (long)_fpc_nestedvars.$self.FSectorSize;
							long requiredEnd = _fpc_nestedvars.$self.FStreamOffset + (nextSectors & 0xFFFFFFFFL) * (sectorSize & 0xFFFFFFFFL);
							if (SBStreams.streamSize(_fpc_nestedvars.$self.FStream) < requiredEnd)
							{
								if (_fpc_nestedvars.$self.FStream.getPosition() > requiredEnd)
								{
									_fpc_nestedvars.$self.FStream.setPosition(requiredEnd);
								}
								
								_fpc_nestedvars.$self.FStream.setLength(requiredEnd);
							}
							
						}
						// The latest allocation becomes the start of the next search; freeSectors
						// can lower it again.
						_fpc_nestedvars.$self.FFirstFreeSector = sectID;
						lastSID = sectID;
						allocatedSID = sectID;
						updated = true;
						aSideCount--;
						if (aSideCount <= 0)
						{
							break;
						}
						
					}
					
					i2 += 4;
				}
				while (!(i2 >= (arr != null ? arr.length : 0)));
				if (updated)
				{
					// Write the updated sector back
					_fpc_nestedvars.$self.FFATStream.setPosition(_fpc_nestedvars.$self.FFATStream.getPosition() - _fpc_nestedvars.$self.FSectorSize);
					if (_fpc_nestedvars.$self.FFATStream.write(arr, _fpc_nestedvars.$self.FSectorSize) != _fpc_nestedvars.$self.FSectorSize)
						throw new EElCompoundFileWriteError((int)734473, "Failed to write FAT sector (%d)", (int)((curSID & 4294967295L) / (divisor & 4294967295L)));
					
				}
				
				curSID += divisor;
			}
			// Unsigned test for allocatedSID still being -1, meaning nothing was allocated, as
			// when aSideCount is 0 or less; no sector is zeroed then.
			if ((allocatedSID ^ 0x80000000) >= Integer.MAX_VALUE)
			{
				return;
			}
			
			// last allocated sector has been found - zero it
			ArrayHelper.fill(arr, _fpc_nestedvars.$self.FSectorSize, (byte)0);
			_fpc_nestedvars.$self.FStream.setPosition(_fpc_nestedvars.$self.FStreamOffset + (long) ((allocatedSID + 1)
					& 0xFFFFFFFFL) * _fpc_nestedvars.$self.FSectorSize);
			try
			{
				_fpc_nestedvars.$self.FStream.write(arr, 0, _fpc_nestedvars.$self.FSectorSize);
				return;
			}
			catch (Exception e)
			{
				if (!SBBaseClasses.defaultExceptionHandler(e, ""))
				{
					throw new EElCompoundFileWriteError((int)734478, "Failed to write sector (%d)", allocatedSID);
				}
				
				throw e;
			}

		}
		finally
		{
			byte[][] arr1 = new byte[1][];
			ArrayHelper.resetElement(arr1, 0);
			arr1[0] = arr;
			SBUtils.releaseArray(arr1);
		}
	}

	/**
	 * Flushes first, so pending changes reach the stream unless the storage is read-only. It then
	 * detaches each virtual stream from its entry and from this storage before freeing it, frees
	 * every entry, and resets all fields; FStream is freed only when owned. With nothing open,
	 * flush does nothing and the loops find empty lists.
	 */
	public final void close() 
	{
		// Flush all streams
		this.flush();
		// Now close all streams
		int i = -1;
		int stop = FStreamList.getCount() - 1;
		if (stop >= 0)
		{
			do
			{
				i++;
				TElCompoundFileVirtualStream vstm = (TElCompoundFileVirtualStream)FStreamList.getItem(i);
				// Clearing both links stops the entry and the freed stream from still referring to
				// each other.
				if (vstm.FStreamEntry != null)
				{
					vstm.FStreamEntry.FStream = null;
					vstm.FStreamEntry = null;
				}
				
				vstm.FStorage = null;
				Object[] holder = new Object[1];
				holder[0] = vstm;
				SBUtils.freeAndNil(holder);
				vstm = (TElCompoundFileVirtualStream)holder[0];
			}
			while (!(stop <= i));
		}
		
		FStreamList.clear();
		// Clear entries
		i = -1;
		stop = (FEntries != null ? FEntries.length : 0) - 1;
		if (stop >= 0)
		{
			do
			{
				i++;
				if (FEntries[i] != null)
				{
					FEntries[i].Free();
					FEntries[i] = null;
				}
				
			}
			while (!(stop <= i));
		}
		
		FEntries = new TElCompoundFileCustomEntry[0];
		FRootEntry = null;
		FFATStream = null;
		FMiniFATStream = null;
		FMiniStream = null;
		FDirectoryStream = null;
		// The DIFAT chain end returns to -2 (none) and the free-sector search hint to 0.
		FDIFSectorLast = -2;
		FFirstFreeSector = 0;
		if (!FOwnStream)
		{
			FStream = null;
		}
		else
		{
			Object[] holder = new Object[1];
			holder[0] = FStream;
			SBUtils.freeAndNil(holder);
			FStream = (TElStream)holder[0];
		}
		
		FStreamOffset = 0L;
		FOwnStream = false;
		FIsReadOnly = false;
		FHeaderChanged = false;
	}

	/**
	 * Writes pending state back only when a stream is open and writable. It flushes each virtual
	 * stream, points the root entry at the mini stream's first sector and size, copies tree links
	 * into the directory records, and writes every changed record. It then updates the header's
	 * FAT, directory and mini FAT fields, and writes the header only if one of them changed.
	 */
	public final void flush() 
	{
		SBCompoundFileFlushNestedVars _fpc_nestedvars = new SBCompoundFileFlushNestedVars();
		_fpc_nestedvars.$self = this;
		if ((FStream != null) && (!FIsReadOnly))
		{
			int i2 = -1;
			int stop = FStreamList.getCount() - 1;
			if (stop >= 0)
			{
				do
				{
					i2++;
					TElCompoundFileVirtualStream vstm = (TElCompoundFileVirtualStream)_fpc_nestedvars.$self.FStreamList.getItem(i2);
					vstm.flush();
				}
				while (!(stop <= i2));
			}
			
			if ((_fpc_nestedvars.$self.FRootEntry != null) && (_fpc_nestedvars.$self.FMiniStream != null))
			{
				// The root's starting sector must be the mini stream's first sector, or -2 when
				// the mini stream has none, and its size must be the mini stream's size; any
				// mismatch updates the record and marks the root changed.
				if ((_fpc_nestedvars.$self.FMiniStream.getSize() != _fpc_nestedvars.$self.FRootEntry.FDirEntry.StreamSize) || (((_fpc_nestedvars.$self.FMiniStream.FSectorsCount > 0) && (_fpc_nestedvars.$self.FRootEntry.FDirEntry.StartingSector != _fpc_nestedvars.$self.FMiniStream.FSectors[0])) || ((_fpc_nestedvars.$self.FMiniStream.FSectorsCount <= 0) && (_fpc_nestedvars.$self.FRootEntry.FDirEntry.StartingSector != -2))))
				{
					if (_fpc_nestedvars.$self.FMiniStream.FSectorsCount <= 0)
					{
						_fpc_nestedvars.$self.FRootEntry.FDirEntry.StartingSector = -2;
					}
					else
					{
						_fpc_nestedvars.$self.FRootEntry.FDirEntry.StartingSector = _fpc_nestedvars.$self.FMiniStream.FSectors[0];
					}
					
					_fpc_nestedvars.$self.FRootEntry.FDirEntry.StreamSize = _fpc_nestedvars.$self.FMiniStream.getSize();
					_fpc_nestedvars.$self.FRootEntry.FChanged = true;
				}
				
			}
			
			updateDirectoryEntries(_fpc_nestedvars);
			i2 = -1;
			stop = (_fpc_nestedvars.$self.FEntries != null ? _fpc_nestedvars.$self.FEntries.length : 0) - 1;
			if (stop >= 0)
			{
				do
				{
					i2++;
					TElCompoundFileCustomEntry entry = _fpc_nestedvars.$self.FEntries[i2];
					if ((entry != null) && (entry.FChanged))
					{
						long sPos = _fpc_nestedvars.$self.FDirectoryStream.getSize();
						// Record SID n starts at n * 128, so SID 5 starts at 640; a shorter
						// directory stream is first grown to that offset so the write lands in
						// place.
						if ((_fpc_nestedvars.$self.FEntries[i2].FSID << 7 & 0xFFFFFFFFL) > sPos)
						{
							_fpc_nestedvars.$self.FDirectoryStream.setSize(_fpc_nestedvars.$self.FEntries[i2].FSID << 7 & 0xFFFFFFFFL);
						}
						
						_fpc_nestedvars.$self.FDirectoryStream.setPosition(_fpc_nestedvars.$self.FEntries[i2].FSID << 7 & 0xFFFFFFFFL);
						if (_fpc_nestedvars.$self.FDirectoryStream.write(_fpc_nestedvars.$self.FEntries[i2].FDirEntry) != 128)
							throw new EElCompoundFileWriteError((int)734481, "Failed to write directory entry (%d)", _fpc_nestedvars.$self.FEntries[i2].FSID);
						
					}
					
				}
				while (!(stop <= i2));
			}
			
			// Header update
			int count = _fpc_nestedvars.$self.FFATStream.FSectorsCount;
			// Compared unsigned; a changed FAT sector count marks the header for rewriting.
			if ((_fpc_nestedvars.$self.FHeader.FATSectorsCount & 4294967295L) != count)
			{
				_fpc_nestedvars.$self.FHeader.FATSectorsCount = count;
				_fpc_nestedvars.$self.FHeaderChanged = true;
			}
			
			if (_fpc_nestedvars.$self.FDirectoryStream != null)
			{
				count = _fpc_nestedvars.$self.FDirectoryStream.FSectorsCount;
				if (_fpc_nestedvars.$self.FDirectoryStream.FSectorsCount > 0)
				{
					int sid = _fpc_nestedvars.$self.FDirectoryStream.FSectors[0];
					if (sid != _fpc_nestedvars.$self.FHeader.FirstDirectorySector)
					{
						_fpc_nestedvars.$self.FHeader.FirstDirectorySector = sid;
						_fpc_nestedvars.$self.FHeaderChanged = true;
					}
					
				}
				
				// Only version 4 headers store the directory sector count.
				if (((_fpc_nestedvars.$self.FHeader.MajorVersion & 65535) > 3) && ((_fpc_nestedvars.$self.FHeader.DirectorySectorsCount & 4294967295L) != count))
				{
					_fpc_nestedvars.$self.FHeader.DirectorySectorsCount = count;
					_fpc_nestedvars.$self.FHeaderChanged = true;
				}
				
			}
			
			if (_fpc_nestedvars.$self.FMiniFATStream != null)
			{
				count = _fpc_nestedvars.$self.FMiniFATStream.FSectorsCount;
				if ((_fpc_nestedvars.$self.FHeader.MiniFATSectorsCount & 4294967295L) != count)
				{
					_fpc_nestedvars.$self.FHeader.MiniFATSectorsCount = (int)count;
					_fpc_nestedvars.$self.FHeaderChanged = true;
				}
				
				if (_fpc_nestedvars.$self.FMiniFATStream.FSectorsCount > 0)
				{
					int sid = _fpc_nestedvars.$self.FMiniFATStream.FSectors[0];
					if (sid != _fpc_nestedvars.$self.FHeader.FirstMiniFATSector)
					{
						_fpc_nestedvars.$self.FHeader.FirstMiniFATSector = sid;
						_fpc_nestedvars.$self.FHeaderChanged = true;
					}
					
				}
				
			}
			
			if (_fpc_nestedvars.$self.FHeaderChanged)
			{
				_fpc_nestedvars.$self.writeHeader();
				_fpc_nestedvars.$self.FHeaderChanged = false;
			}
			
		}
		
	}

	/**
	 * Releases the last aSideCount mini sectors of aStream, clamped to its sector count. Each
	 * freed mini FAT entry is set to -1, the count is reduced, and the new last sector's entry is
	 * set to -2. With sectors [4, 9, 10], freeing 2 frees 9 and 10 and ends the chain at 4.
	 * Freeing every sector leaves no end marker to write.
	 */
	public final void freeMiniSectors(TElCompoundFileVirtualStream aStream, int aSideCount) 
	{
		if (FIsReadOnly)
			throw new EElCompoundFileError((int)734465, "Cannot write data (storage is read-only)");
		if (aStream.FSectorsCount < aSideCount)
		{
			aSideCount = aStream.FSectorsCount;
		}
		
		// i2 starts at the first sector to free, the count minus aSideCount.
		int i2 = aStream.FSectorsCount - aSideCount;
		int stop = aStream.FSectorsCount - 1;
		if (stop >= i2)
		{
			i2--;
			do
			{
				i2++;
				// Set sector as free
				FMiniFATStream.setPosition(aStream.FSectors[i2] << 2 & 0xFFFFFFFFL);
				if (FMiniFATStream.write((int)-1) != 4)
					throw new EElCompoundFileWriteError((int)734477, "Failed to write Mini FAT (%d)", aStream.FSectors[i2]);
				
			}
			while (!(stop <= i2));
		}
		
		aStream.FSectorsCount -= aSideCount;
		if (aStream.FSectorsCount > 0)
		{
			// Truncate the chain
			FMiniFATStream.setPosition(aStream.FSectors[aStream.FSectorsCount - 1] << 2 & 0xFFFFFFFFL);
			if (FMiniFATStream.write((int)-2) != 4)
				throw new EElCompoundFileWriteError((int)734477, "Failed to write Mini FAT (%d)", aStream.FSectors[aStream.FSectorsCount - 1]);
			
		}
		
	}

	/**
	 * Works like freeMiniSectors over the FAT, and also lowers FFirstFreeSector to the smallest
	 * freed SID so that allocateSectors scans from there next time.
	 */
	public final void freeSectors(TElCompoundFileVirtualStream aStream, int aSideCount) 
	{
		if (FIsReadOnly)
			throw new EElCompoundFileError((int)734465, "Cannot write data (storage is read-only)");
		if (aStream.FSectorsCount < aSideCount)
		{
			aSideCount = aStream.FSectorsCount;
		}
		
		int i2 = aStream.FSectorsCount - aSideCount;
		int stop = aStream.FSectorsCount - 1;
		if (stop >= i2)
		{
			i2--;
			do
			{
				i2++;
				// Unsigned comparison, so SIDs above 0x7FFFFFFF still order correctly.
				if ((aStream.FSectors[i2] ^ 0x80000000) < (FFirstFreeSector ^ 0x80000000))
				{
					FFirstFreeSector = aStream.FSectors[i2];
				}
				
				// Set sector as free
				FFATStream.setPosition(aStream.FSectors[i2] << 2 & 0xFFFFFFFFL);
				if (FFATStream.write((int)-1) != 4)
					throw new EElCompoundFileWriteError((int)734473, "Failed to write FAT (%d)", aStream.FSectors[i2]);
				
			}
			while (!(stop <= i2));
		}
		
		aStream.FSectorsCount -= aSideCount;
		if (aStream.FSectorsCount > 0)
		{
			// Truncate the chain
			FFATStream.setPosition(aStream.FSectors[aStream.FSectorsCount - 1] << 2 & 0xFFFFFFFFL);
			if (FFATStream.write((int)-2) != 4)
				throw new EElCompoundFileWriteError((int)734473, "Failed to write FAT (%d)", aStream.FSectors[aStream.FSectorsCount - 1]);
			
		}
		
	}

	/**
	 * The header's major version, 3 or 4 after a successful open or createNew.
	 */
	public final int getFileVersion() 
	{
		return FHeader.MajorVersion & 65535;
	}

	public boolean getIsReadOnly() 
	{
		return FIsReadOnly;
	}

	public int getMiniSectorCutoffSize() 
	{
		return FMiniSectorCutoffSize;
	}

	public int getMiniSectorSize() 
	{
		return FMiniSectorSize;
	}

	/**
	 * Returns the lowest SID with no entry object, or FEntries.length when every slot is taken;
	 * [root, entry, null] gives 2. The slot is not reserved by this call.
	 */
	public final int getNewSID() 
	{
		long i2 = 0L;
		do
		{
			if (((i2 & 4294967295L) >= (FEntries != null ? FEntries.length : 0)) || (FEntries[((int)i2)] == null))
			{
				return (int)i2;
			}
			
			i2 = i2 + 1;
		}
		while (!(false));
	}

	public TElCompoundFileStorageEntry getRootEntry() 
	{
		return FRootEntry;
	}

	public int getSectorSize() 
	{
		return FSectorSize;
	}

	/**
	 * Reads the directory record at aSID and its whole subtree under aParent. A storage record
	 * (type 1) recurses into its own children, a stream record (type 2) becomes a leaf, and any
	 * other type throws, including a second root. Both siblings are then read with the same
	 * parent, so recursion depth grows with sibling chains as well as with tree depth.
	 */
	public final void readSiblings(TElCompoundFileStorageEntry aParent, int aSID) 
	{
		TSBCompoundFileDirectoryEntry entry = new TSBCompoundFileDirectoryEntry();
		if (aSID != -1)
		{
			// Unsigned test rejecting IDs above 0xFFFFFFFA; -1 was already handled as no entry.
			if ((aSID ^ 0x80000000) > 2147483642)
				throw new EElCompoundFileStructureError((int)734507, "SID exceeds maximum limits (%d)", aSID);
			// Records are 128 bytes, so SID n is read at n << 7.
			FDirectoryStream.setPosition(aSID << 7 & 0xFFFFFFFFL);
			entry.initialize();
			if (FDirectoryStream.read(entry) != 128)
				throw new EElCompoundFileReadError((int)734480, "Failed to read directory entry (%d)", aSID);
			TElCompoundFileCustomEntry newEntry = null;
			switch (((entry.ObjectType & 255)))
			{
				case 1: 
					// storage
					TElCompoundFileStorageEntry stm = new TElCompoundFileStorageEntry(this);
					newEntry = stm;
					newEntry.init(aSID, entry);
					aParent.addChild(newEntry);
					this.setEntry(aSID, newEntry);
					this.readSiblings(stm, entry.ChildID);
					break;
				case 2: 
					// stream
					newEntry = new TElCompoundFileStreamEntry(this);
					newEntry.init(aSID, entry);
					aParent.addChild(newEntry);
					this.setEntry(aSID, newEntry);
					break;
				default: 
				case 5: 
					// root
					throw new EElCompoundFileStructureError((int)734506, "Invalid object type for the directory entry (%d)", aSID);
				
			}
			this.readSiblings(aParent, entry.LeftSiblingID);
			this.readSiblings(aParent, entry.RightSiblingID);
		}
		
	}

	public final void setEntry(int aIndex, TElCompoundFileCustomEntry aEntry) 
	{
		if ((aIndex & 4294967295L) >= (FEntries != null ? FEntries.length : 0))
		{
			// Doubles the array, or grows it to aIndex + 1 when doubling is not enough (compared
			// unsigned): length 0 with index 0 gives 1, length 4 with index 5 gives 8, and length
			// 4 with index 20 gives 21.
			int newLength = ((FEntries != null ? FEntries.length : 0)) << 1;
			FEntries = (TElCompoundFileCustomEntry[])ArrayHelper.resize
                (FEntries, new TElCompoundFileCustomEntry[(newLength ^ 0x80000000) <= (aIndex ^ 0x80000000) ? aIndex + 1 : newLength], false, true);
		}
		
		// Registering a SID twice throws, which is what lets readSiblings reject directories that
		// link back to themselves.
		if (FEntries[aIndex] != null)
			throw new EElCompoundFileError((int)734508, "SID already in use (%d)", aIndex);
		FEntries[aIndex] = aEntry;
	}

	/**
	 * Serializes FHeader into 512 bytes and writes them at FStreamOffset; the rest of the first
	 * sector slot is left as it is.
	 */
	public final void writeHeader() 
	{
		byte[] arr = new byte[0];
		try
		{
			FStream.setPosition(FStreamOffset);
			arr = (byte[])ArrayHelper.resize(arr, new byte[512], false, true);
			TSBCompoundFileHeader hdr = FHeader;
			byte[][] arr1 = new byte[1][];
			ArrayHelper.resetElement(arr1, 0);
			arr1[0] = arr;
			SBCompoundFileBase.getByteArrayFromCompoundFileHeader(hdr, arr1, 0);
			arr = arr1[0];
			try
			{
				FStream.write(arr, 0, (arr != null ? arr.length : 0));
			}
			catch (Exception e)
			{
				if (!SBBaseClasses.defaultExceptionHandler(e, ""))
				{
					throw new EElCompoundFileWriteError((int)734485, "Failed to write header");
				}
				
				throw e;
			}

		}
		finally
		{
			byte[][] arr2 = new byte[1][];
			ArrayHelper.resetElement(arr2, 0);
			arr2[0] = arr;
			SBUtils.releaseArray(arr2);
		}
	}

	/**
	 * close runs first because it flushes and walks FStreamList, which is freed only afterwards.
	 */
	@Override
	public void Destroy()
	{
		this.close();
		Object[] holder = new Object[1];
		holder[0] = FStreamList;
		SBUtils.freeAndNil(holder);
		FStreamList = (ArrayList)holder[0];
		FEntries = new TElCompoundFileCustomEntry[0];
		super.Destroy();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}
