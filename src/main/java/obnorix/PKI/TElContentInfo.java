/*
 * Stores a ContentInfo as a content-type OID plus the encoding of the single element inside its
 * [0] wrapper, and converts between that form and an ASN.1 tree. loadFromTag checks the shape,
 * copies the OID bytes and serializes the inner element, header included, into FContent; saveToTag
 * writes the OID and then emits FContent unchanged inside a [0] field. Both fields start as empty
 * arrays.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.TaggedFields;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElContentInfo extends DestructibleObject
{
	byte[] FContentType = SBUtils.emptyArray();
	byte [] FContent = SBUtils.emptyArray();

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/// <summary>
	/// ContentInfo data.
	/// </summary>
	public byte[] getContent()
	{
		return FContent;
	}

	/// <summary>
	/// ContentInfo type.
	/// </summary>
	public byte[] getContentType()
	{
		return FContentType;
	}
	/// <summary>
	/// This method loads ContentInfo from ASN.1 tree.
	/// </summary>
	/// <param name="tag">ASN.1 tag to take ContentInfo from.</param>
	public final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		TElASN1SimpleTag tmpTag = null;
		TElASN1ConstrainedTag tmpConstrainedTag = null;
		TElASN1CustomTag dataTag = null;

		// Only a constrained tag with exactly two children, an OID and a constructed [0], is
		// accepted; anything else throws before either field changes.
		if (!tag.getIsConstrained() || tag.getCount() != 2 || !tag.getField(0).checkType((byte)0x06, false) || !tag.getField(1).checkType((byte)0xA0, true))
		{
			throw new EElCertificateRequestError("Invalid full PKI request data");
		}

		tmpTag = (TElASN1SimpleTag)(tag.getField(0));
		FContentType = tmpTag.getContent();
		tmpConstrainedTag = (TElASN1ConstrainedTag)(tag.getField(1));
		// By this point FContentType has already been replaced, so a wrapper holding more or fewer
		// than one element throws with the new type kept.
		if (tmpConstrainedTag.getCount() != 1)
		{
			throw new EElCertificateRequestError("Invalid full PKI request data");
		}

		// the first call only measures the encoded size, the second one writes the data
		dataTag = (TElASN1CustomTag)(tmpConstrainedTag.getField(0));
		FContent = new byte[0];
		int[] zLen = new int[1];
		int SaveToBufferByRefArg1 = 0;
		byte [][] SaveToBufferByRefArg0 = new byte[1][];
		// The one-element array serves as a by-reference slot, because saveToBuffer may hand back
		// a different array, which is read back afterwards.
		ArrayHelper.resetElement(SaveToBufferByRefArg0,SaveToBufferByRefArg1);
		SaveToBufferByRefArg0[SaveToBufferByRefArg1] = FContent;
		zLen[0] = 0;
		dataTag.saveToBuffer(SaveToBufferByRefArg0,0,zLen);
		FContent = SaveToBufferByRefArg0[SaveToBufferByRefArg1];
		// Example: an inner element encoding to 42 bytes leaves zLen at 42 after the sizing call,
		// so FContent grows to 42 bytes for the write.
		FContent = (byte[]) ArrayHelper.resize(FContent, new byte[zLen[0]],false,true);
		int SaveToBufferByRefArg1Tmp = 0;
		byte [][] SaveToBufferByRefArg0Tmp = new byte[1][];
		ArrayHelper.resetElement(SaveToBufferByRefArg0Tmp,SaveToBufferByRefArg1Tmp);
		SaveToBufferByRefArg0Tmp[SaveToBufferByRefArg1Tmp] = FContent;
		dataTag.saveToBuffer(SaveToBufferByRefArg0Tmp,0,zLen);
		FContent = SaveToBufferByRefArg0Tmp[SaveToBufferByRefArg1Tmp];
		// Trimmed to the length the second call reports, so FContent holds exactly the bytes
		// written.
		FContent = (byte[]) ArrayHelper.resize(FContent, new byte[zLen[0]],false,true);

	}
	/// <summary>
	/// This method saves the ContentInfo into the ASN.1 tree.
	/// </summary>
	/// <param name="tag">The ASN.1 tag to save to.</param>
	public final void saveToTag(TElASN1ConstrainedTag tag)
	{
		TElASN1SimpleTag tmpTag = null;
		TElASN1ConstrainedTag tmpConstrainedTag = null;

		tmpTag = (TElASN1SimpleTag)TaggedFields.addTaggedField(tag, (byte)0x30, false);
		tmpTag.setTagId((byte)0x06);
		tmpTag.setContent(FContentType);
		tmpConstrainedTag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
		tmpTag = (TElASN1SimpleTag)TaggedFields.addTaggedField(tmpConstrainedTag, (byte)0xA0, false);
		// FContent already carries its own tag and length, so the header is suppressed to avoid
		// wrapping it twice.
		tmpTag.setWriteHeader(false);
		tmpTag.setContent(FContent);
	}
	/// <summary>
	/// ContentInfo data.
	/// </summary>
	public final void setContent(byte[] value)
	{
		FContent = SBBufferUtils.cloneArray(value);
	}

	/// <summary>
	/// ContentInfo type.
	/// </summary>
	public final void setContentType(byte[] value)
	{
		FContentType = SBBufferUtils.cloneArray(value);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
