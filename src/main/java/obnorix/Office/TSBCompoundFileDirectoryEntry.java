/*
 * Keeps one directory record as public fields, from a fixed 32-char name buffer and sibling and
 * child IDs to two timestamps, a starting sector and a stream size. fpcDeepCopy writes all
 * thirteen fields into an existing instance and clone writes them into a new one, while initialize
 * and release touch only CLSID.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

import java.util.UUID;

import obnorix.Base.SBUtils;

public final class TSBCompoundFileDirectoryEntry extends Copyable {

////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////

	public char [] Name = new char[32];

	public short NameLength;

	public byte ObjectType;

	public byte ColorFlag;

	public int LeftSiblingID;

	public int RightSiblingID;

	public int ChildID;

	public UUID CLSID;

	public int StateBits;

	public long CreationTime;

	public long ModifiedTime;

	public int StartingSector;

	public long StreamSize;

////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////


	@Override
	public final void fpcDeepCopy(Copyable source)
	{
		// Despite its name, source is the destination: every assignment below reads this object
		// and writes into copyObj.
		TSBCompoundFileDirectoryEntry copyObj = (TSBCompoundFileDirectoryEntry)source;
		// The target keeps its own Name array, which ArrayHelper.copy is given to fill instead of
		// the field being reassigned.
		ArrayHelper.copy(Name, copyObj.Name);
		// Masking and casting back leaves the value as it was: a NameLength of -1 becomes 65535 as
		// an int and -1 again as a short, and the byte masks with 0xff behave the same way.
		copyObj.NameLength = (short) ((int)NameLength & 0xffff);
		copyObj.ObjectType = (byte) ((int)ObjectType & 0xff);
		copyObj.ColorFlag = (byte) ((int)ColorFlag & 0xff);
		copyObj.LeftSiblingID = LeftSiblingID;
		copyObj.RightSiblingID = RightSiblingID;
		copyObj.ChildID = ChildID;
		// Java UUIDs are immutable, so both entries can share this reference without either
		// changing the other's CLSID.
		copyObj.CLSID = CLSID;
		copyObj.StateBits = StateBits;
		copyObj.CreationTime = CreationTime;
		copyObj.ModifiedTime = ModifiedTime;
		copyObj.StartingSector = StartingSector;
		copyObj.StreamSize = StreamSize;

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
		// The new instance already has its own 32-char Name array from the field initializer,
		// which the next line fills.
		TSBCompoundFileDirectoryEntry result = new TSBCompoundFileDirectoryEntry();
		ArrayHelper.copy(Name, result.Name);
		result.NameLength = (short) ((int)NameLength & 0xffff);
		result.ObjectType = (byte) ((int)ObjectType & 0xff);
		result.ColorFlag = (byte) ((int)ColorFlag & 0xff);
		result.LeftSiblingID = LeftSiblingID;
		result.RightSiblingID = RightSiblingID;
		result.ChildID = ChildID;
		result.CLSID = CLSID;
		result.StateBits = StateBits;
		result.CreationTime = CreationTime;
		result.ModifiedTime = ModifiedTime;
		result.StartingSector = StartingSector;
		result.StreamSize = StreamSize;

		return result;
	}

	public final void initialize() {
		// Only CLSID gets a value here; the numeric fields keep Java's default of zero until set.
		CLSID = new UUID(0l, 0l);
	}

	public final void release() {
		// freeAndNil works on a by-reference slot, passed here as a one-element array
		Object[] tempVar = {CLSID};
		SBUtils.freeAndNil(tempVar);
		// Reading the slot back carries whatever freeAndNil left there into the field; without it
		// the field would keep the old reference.
		CLSID = (UUID) (tempVar[0]);
	}

}
