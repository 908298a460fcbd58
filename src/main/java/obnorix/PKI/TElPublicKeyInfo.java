package obnorix.PKI;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBBaseObject;

/**
 * The publicKey field of a certificate template: a SubjectPublicKeyInfo whose algorithm
 * identifier and key BIT STRING are both optional.
 */
public class TElPublicKeyInfo extends TSBBaseObject
{
	TElAlgorithmIdentifier FAlgorithm = null;
	byte[] FPublicKey = SBUtils.emptyArray();

	@Override
	public void Destroy()
	{
		clearAlgorithm();
		super.Destroy();
	}

	private void clearAlgorithm()
	{
		Object[] tmpObject = {FAlgorithm};
		SBUtils.freeAndNil(tmpObject);
		FAlgorithm = (TElAlgorithmIdentifier)(tmpObject[0]);
	}

	/**
	 * Reads an algorithm SEQUENCE and a BIT STRING, in that order, each when present. The
	 * unused-bits byte of the BIT STRING is dropped. Any other field is refused.
	 */
	public final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		clearAlgorithm();
		FPublicKey = SBUtils.emptyArray();
		for (int i = 0; i < tag.getCount(); i++)
		{
			TElASN1CustomTag field = tag.getField(i);
			if (field.checkType((byte)48, true) && (FAlgorithm == null))
				FAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)field);
			else if (field.checkType((byte)3, false))
			{
				byte[] content = ((TElASN1SimpleTag)field).getContent();
				if ((content != null) && (content.length > 0))
					FPublicKey = SBBufferUtils.cloneArray(content, 1, content.length - 1);
			}
			else
				throw new EElCertificateRequestError("Control attribute values is corrupted");
		}
	}

	/**
	 * Writes the fields loadFromTag reads: the algorithm when set, then the key as a BIT STRING
	 * with no unused bits.
	 */
	public final void saveToTag(TElASN1ConstrainedTag tag)
	{
		tag.clear();
		tag.setTagId((byte)48);
		if (FAlgorithm != null)
			FAlgorithm.saveToTag((TElASN1ConstrainedTag)(tag.getField(tag.addField(true))));
		TElASN1SimpleTag keyTag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
		keyTag.setTagId((byte)3);
		keyTag.setContent(SBBufferUtils.sbConcatArrays(new byte[] {0}, FPublicKey));
	}
}
