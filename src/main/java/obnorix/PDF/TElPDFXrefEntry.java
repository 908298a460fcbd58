/*
 * Holds one cross-reference record: object and generation numbers and an offset, plus a stream
 * object and index used by object-stream entries. It starts as a generic entry with all numbers
 * zero, and its owning file tracks it.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

public class TElPDFXrefEntry extends DestructibleObject 
{
	
	TElPDFFile FOwner;

	TPDFXrefEntryType FEntryType;

	int ObjN;
	int GenN;
	long Ofs;
	int FStreamObj;
	int FStreamIndex;
	public  TPDFXrefEntryType getEntryType(){
		TPDFXrefEntryType result = TPDFXrefEntryType.etGeneric;
		result = FEntryType;
		return result;
	}
	public  TElPDFXrefEntry(TElPDFFile aOwner) {
		super();
		FOwner = aOwner;
		// Registers the entry in the owner's owned-object list. A null owner throws here.
		aOwner.FOwnedObjects.add_2(this);
		FEntryType = TPDFXrefEntryType.etGeneric;
		ObjN = 0;
		GenN = 0;
		Ofs = 0;
		FStreamObj = 0;
		FStreamIndex = 0;
	}
	@Override
	public void Destroy(){
		FOwner = null;
		super.Destroy();
	};
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper(){
	}

	public TElPDFXrefEntry() {
	}
} // TElPDFXrefEntry
