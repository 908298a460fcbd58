/*
 * Models a signature manifest in an ASiC container: a list of references to archive files, the
 * serialized contents and file name, the archive entry holding it, and a link to the signature
 * that covers it. References are created by addReference with the manifest's current hash
 * algorithm and belong to the manifest, which frees them in clearReferences and Destroy.
 * setSignature keeps the manifest-signature link in both directions.
 */
package obnorix.ASiC;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

public class TElASiCManifest extends DestructibleObject
{
	protected TElASiCContainer FOwner;
	protected ArrayList FReferences; // holds TElASiCDataObjectReference
	protected byte[] FContents;
	protected String FFileName;
	protected TElZipArchiveDirectoryEntry FFileEntry;
	protected int FHashAlgorithm;
	protected TElASiCSignature FSignature;

	public final int addReference(TElZipArchiveDirectoryEntry AFile) {
		// Shorthand that gives the reference an empty media type.
		return addReference(AFile, SBStrUtils.EmptyString);
	}

	public final int addReference(TElZipArchiveDirectoryEntry AFile, String AMediaType) {
		// The reference takes the hash algorithm in force now; a later setHashAlgorithm call does
		// not change existing references. Returns the new reference's index in the list.
		int i0 = 0;
		TElASiCDataObjectReference LItem;
		LItem = new TElASiCDataObjectReference();
		LItem.setEntry(AFile);
		LItem.setHashAlgorithm(FHashAlgorithm);
		LItem.setMediaType(AMediaType);
		i0 = FReferences.add_2(LItem);
		return i0;
	}

	public TElASiCManifest() {
		super();
		FReferences = new ArrayList();
		FContents = SBUtils.emptyArray();
		FFileName = SBStrUtils.EmptyString;
		FFileEntry = null;
		FHashAlgorithm = 28929;
		FSignature = null;
	}

	@Override
	public void Destroy()
	{
		// References are freed before the list that holds them is released.
		clearReferences();
		Object[] LReferencesHolder = {FReferences};
		SBUtils.freeAndNil(LReferencesHolder);
		FReferences = (ArrayList) LReferencesHolder[0];
		byte[][] LContentsHolder = new byte[1][];
		ArrayHelper.initByteArrays(LContentsHolder, 0);
		LContentsHolder[0] = FContents;
		SBUtils.releaseArray(LContentsHolder);
		FContents = LContentsHolder[0];
		String[] LFileNameHolder = new String[1];
		ArrayHelper.initStrings(LFileNameHolder, 0);
		LFileNameHolder[0] = FFileName;
		SBUtils.releaseString(LFileNameHolder);
		FFileName = LFileNameHolder[0];
		// The file entry is unlinked, not freed.
		FFileEntry = null;
		super.Destroy();
	}

	public final void clearReferences() {
		for (int i = 0; i <= FReferences.getCount() - 1; i++)
			((TElASiCDataObjectReference)(FReferences.getItem(i))).Free();
		FReferences.clear();
	}
	public byte[] getContents()
	{
		return FContents;
	}
	public TElZipArchiveDirectoryEntry getFileEntry()
	{
		return FFileEntry;
	}
	public String getFileName()
	{
		return FFileName;
	}
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
	public final int getReferenceCount()
	{
		return FReferences.getCount();
	}
	public final TElASiCDataObjectReference getReferences(int AIndex)
	{
		// An index outside 0 to count-1 gives null.
		return (0 <= AIndex && AIndex < FReferences.getCount()) ? ((TElASiCDataObjectReference)(FReferences.getItem(AIndex))) : null;
	}
	public TElASiCSignature getSignature()
	{
		return FSignature;
	}
	public void setContents(byte[] Value)
	{
		FContents = Value;
	}
	public void setFileEntry(TElZipArchiveDirectoryEntry Value)
	{
		FFileEntry = Value;
	}
	public void setFileName(String Value)
	{
		FFileName = Value;
	}
	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}
	public final void setSignature(TElASiCSignature Value)
	{
		// The old signature's back link is cleared only if it still points at this manifest; if it
		// has since been attached to another manifest, that link is kept.
		if (FSignature != null && FSignature.getManifest() == this)
			FSignature.FManifest = null;
		FSignature = Value;
		// Links the new signature back to this manifest, replacing whatever manifest it pointed to
		// before.
		if (Value != null) Value.FManifest = this;
	}

}
