/*
 * Holds a header record as public fields: an 8-byte signature, a CLSID, version and byte-order
 * shorts, sector shifts, reserved values, sector counts, first-sector numbers, a mini-stream
 * cutoff and a 109-slot DIFAT array. fpcDeepCopy copies each field into an existing header and
 * clone copies each into a new one. Both copy methods pass the two arrays to ArrayHelper.copy
 * along with the target's own arrays, while CLSID is shared by reference. initialize sets only
 * CLSID, and release passes it through SBUtils.freeAndNil.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

import java.util.UUID;

import obnorix.Base.SBUtils;

public final class TSBCompoundFileHeader extends Copyable {

////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////

	public byte [] Signature = new byte[8];

	public UUID CLSID;

	public short MinorVersion;

	public short MajorVersion;

	public short ByteOrder;

	public short SectorShift;

	public short MiniSectorShift;

	public short Reserved1;

	public int Reserved2;

	public int DirectorySectorsCount;

	public int FATSectorsCount;

	public int FirstDirectorySector;

	public int TransactionSignatureNumber;

	public int MiniStreamCutoffSize;

	public int FirstMiniFATSector;

	public int MiniFATSectorsCount;

	public int FirstDIFATSector;

	public int DIFATSectorsCount;

	/**
	 * Both copy methods fill the target's own array of this same fixed length instead of handing
	 * it this one.
	 */
	public int [] DIFAT = new int[109];

////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////


	@Override
	public final void fpcDeepCopy(Copyable source)
	{
		// Data goes from this header into source, not the other way: each line assigns a copyObj
		// field from this object.
		TSBCompoundFileHeader copyObj = (TSBCompoundFileHeader)source;
		ArrayHelper.copy(Signature, copyObj.Signature);
		// Sharing the reference is enough because java.util.UUID objects cannot be changed after
		// construction.
		copyObj.CLSID = CLSID;
		// The 0xffff mask and short cast round-trip to the same value, e.g. a SectorShift stored
		// as -2 becomes 65534 and then -2 again.
		copyObj.MinorVersion = (short) ((int)MinorVersion & 0xffff);
		copyObj.MajorVersion = (short) ((int)MajorVersion & 0xffff);
		copyObj.ByteOrder = (short) ((int)ByteOrder & 0xffff);
		copyObj.SectorShift = (short) ((int)SectorShift & 0xffff);
		copyObj.MiniSectorShift = (short) ((int)MiniSectorShift & 0xffff);
		copyObj.Reserved1 = (short) ((int)Reserved1 & 0xffff);
		copyObj.Reserved2 = Reserved2;
		copyObj.DirectorySectorsCount = DirectorySectorsCount;
		copyObj.FATSectorsCount = FATSectorsCount;
		copyObj.FirstDirectorySector = FirstDirectorySector;
		copyObj.TransactionSignatureNumber = TransactionSignatureNumber;
		copyObj.MiniStreamCutoffSize = MiniStreamCutoffSize;
		copyObj.FirstMiniFATSector = FirstMiniFATSector;
		copyObj.MiniFATSectorsCount = MiniFATSectorsCount;
		copyObj.FirstDIFATSector = FirstDIFATSector;
		copyObj.DIFATSectorsCount = DIFATSectorsCount;
		ArrayHelper.copy(DIFAT, copyObj.DIFAT);

	}

////////////////////////////////////////////////////////////////////////////////
// Initialization and Destruction
////////////////////////////////////////////////////////////////////////////////

    static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() 
{
}
	
	@Override
	public final Object clone() {
		// The constructor gives result fresh Signature and DIFAT arrays from the field
		// initializers, and the copies below fill them.
		TSBCompoundFileHeader result = new TSBCompoundFileHeader();
		ArrayHelper.copy(Signature, result.Signature);
		result.CLSID = CLSID;
		result.MinorVersion = (short) ((int)MinorVersion & 0xffff);
		result.MajorVersion = (short) ((int)MajorVersion & 0xffff);
		result.ByteOrder = (short) ((int)ByteOrder & 0xffff);
		result.SectorShift = (short) ((int)SectorShift & 0xffff);
		result.MiniSectorShift = (short) ((int)MiniSectorShift & 0xffff);
		result.Reserved1 = (short) ((int)Reserved1 & 0xffff);
		result.Reserved2 = Reserved2;
		result.DirectorySectorsCount = DirectorySectorsCount;
		result.FATSectorsCount = FATSectorsCount;
		result.FirstDirectorySector = FirstDirectorySector;
		result.TransactionSignatureNumber = TransactionSignatureNumber;
		result.MiniStreamCutoffSize = MiniStreamCutoffSize;
		result.FirstMiniFATSector = FirstMiniFATSector;
		result.MiniFATSectorsCount = MiniFATSectorsCount;
		result.FirstDIFATSector = FirstDIFATSector;
		result.DIFATSectorsCount = DIFATSectorsCount;
		ArrayHelper.copy(DIFAT, result.DIFAT);

		return result;
	}

	public final void initialize() {
		// After this call CLSID is non-null; the numeric fields keep Java's default of zero until
		// set.
		CLSID = new UUID(0l, 0l);
	}

	public final void release() {
		// freeAndNil works on a by-reference slot, passed here as a one-element array
		Object[] tempVar = {CLSID};
		SBUtils.freeAndNil(tempVar);
		// Assigning the slot back makes the field hold what freeAndNil left in it.
		CLSID = (UUID) (tempVar[0]);
	}

}
