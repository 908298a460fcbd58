/*
 * Keeps a set of PKCS#7 attributes as three index-aligned lists: the identifier bytes of each
 * attribute, its encoded SEQUENCE, and a list of its encoded values. Attributes are read from and
 * written to a single SET (tag 0x31) through SBPKCS7Utils and the ASN.1 tag classes. Each save
 * asks the tag for the needed size and then encodes into a buffer of that size.
 * sortLexicographically fills in any missing encoded sequence from the identifier and values, then
 * quick-sorts all three lists together by those encodings using compareLex. Every add, remove,
 * resize and swap touches all three lists, so one index always names one whole attribute.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7Attributes extends DestructibleObject
{
	/**
	 * Identifier bytes of each attribute, written as the content of an OID (tag 6) field; its
	 * count is the attribute count.
	 */
	TElByteArrayList FAttributes;
	/**
	 * The full encoded SEQUENCE of each attribute, used as the sort key; an empty entry means it
	 * has not been built yet.
	 */
	TElByteArrayList FRawAttributeSequences;
	/**
	 * One TElByteArrayList of encoded values per attribute, owned by this object and freed by
	 * remove, clear and Destroy.
	 */
	ArrayList FValues;
	
	/**
	 * Encodes the attributes into the start of buffer. Returns false when encoding fails, or when
	 * buffer is null or shorter than the encoding; the caller is not told how many bytes were
	 * written.
	 */
	public final boolean saveToBuffer(byte[] buffer) 
	{
		boolean result;
		int[] size = new int[1];
		int[] size1 = new int[1]; 

		// first pass only determines the required size
		size1[0] = 0;
		saveToBuffer(buffer, size1); 

		byte[] tempBuf = new byte[size1[0]]; 
		size[0] = size1[0]; 
		// Sizes a scratch array to the length the first pass reported, so the second pass writes
		// into an array that fits.
		tempBuf = (byte[]) ArrayHelper.resizeArray(buffer, tempBuf, false, true); 

		result = saveToBuffer(tempBuf, size); 

		byte[] tempBuf1 = new byte[size[0]]; 

		// Trims to the length the second pass actually reported before comparing it with the
		// caller's buffer.
		tempBuf = (byte[]) ArrayHelper.resizeArray(tempBuf, tempBuf1, false, true); 

		if (result && buffer != null && buffer.length >= tempBuf.length)
		{
			System.arraycopy(tempBuf, 0, buffer, 0, tempBuf.length);
		}
		else
		{
			result = false;
		}

		return result;
	};

	/**
	 * Encodes the attributes as one SET (tag 0x31); size carries the capacity in and the length
	 * reported by the tag back out.
	 */
	public final boolean saveToBuffer(byte[] buffer, int[] size)
	{
		boolean result;
		TElASN1ConstrainedTag tag;
		byte[][] buffer1 = new byte[1][]; 
		int[] size1 = new int[1]; 

		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			SBPKCS7Utils.saveAttributes(tag, this, (byte) 0x31);
			// The tag API takes its buffer through a one-element holder, so the buffer is wrapped
			// here and size is copied across in both directions.
			ArrayHelper.initElement(buffer1, 0); 
			buffer1[0] = buffer;
			size1[0] = size[0];
			result = tag.saveToBuffer(buffer1, size1);
			size[0] = size1[0];
		}
		finally
		{
			// Runs even when encoding throws, so the tag is always freed.
			Object [] tempBuf = new Object[] {tag}; 
			SBUtils.freeAndNil(tempBuf); 
			tag = (TElASN1ConstrainedTag)tempBuf[0];
		}
		
		return result;
	}
	
	/**
	 * Compares two byte strings as unsigned bytes, as if the shorter one were padded with zeros,
	 * and returns the first nonzero difference or 0. Example: {0x80} against {0x7F} gives
	 * 128-127=1; {0x01} against {0x01,0x00} gives 0; null counts as empty.
	 */
	public static final int compareLex(SortNestedVars v, byte[] a, byte[] b)
	{
		int result;
		int aLen, bLen; 
		int maxLen;
		final byte[] buf1 = new byte[0];
		final byte[] buf2 = new byte[0]; 

		byte[] buf3;
		byte[] buf4; 

		aLen = ((a != null) ? (a.length) : 0); 
		bLen = ((b != null) ? (b.length) : 0); 
		maxLen = (int) SBUtils.max((long) aLen, (long) bLen);
		buf3 = new byte[maxLen];
		buf3 = (byte[]) ArrayHelper.resizeArray(buf1, buf3, false, true);
		buf4 = new byte[maxLen];
		buf4 = (byte[]) ArrayHelper.resizeArray(buf2, buf4, false, true); 

		// Each input is copied to the front of an array of maxLen bytes, so the shorter one is
		// compared as if trailing zero bytes followed it.
		SBBufferUtils.sbMove(a, 0, buf3, 0, aLen); 
		SBBufferUtils.sbMove(b, 0, buf4, 0, bLen); 
		SBBufferUtils.fillChar(buf3, maxLen - aLen, (byte) 0, 0); 
		SBBufferUtils.fillChar(buf4, maxLen - bLen, (byte) 0, 0); 
		result = 0; 
		for (int i = 0, stop = maxLen - 1; i <= stop; ++i)
		{
			// Masking with 0xff compares bytes as 0..255 instead of Java's signed -128..127.
			result = ((int) (buf3[i] & 0xff) - (int) (buf4[i] & 0xff));
			if (result != 0)
			{
				break;
			}
		}

		byte[][] tempArr = new byte[1][];
		ArrayHelper.initElement(tempArr, 0); 
		tempArr[0] = buf3; 
		SBUtils.releaseArray(tempArr); 

		byte[][] tempArr1 = new byte[1][];
		ArrayHelper.initElement(tempArr1, 0); 
		tempArr1[0] = buf4; 
		SBUtils.releaseArray(tempArr1); 
		return result;
	}

	/**
	 * All three lists start empty, so getCount returns 0.
	 */
	public TElPKCS7Attributes()
	{
		
		super();
		
		FAttributes = new TElByteArrayList(); 
		FRawAttributeSequences = new TElByteArrayList(); 
		FValues = new ArrayList(); 

	}

	static
	{
		
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Frees every value list before freeing the list that holds them, then frees the other two
	 * lists.
	 */
	@Override
	public void Destroy()
	{
		Object[] tempObj = new Object[]{FAttributes}; 
		SBUtils.freeAndNil(tempObj);
		FAttributes = (TElByteArrayList)tempObj[0]; 
		Object[] tempObj2 = new Object[]{FRawAttributeSequences}; 
		SBUtils.freeAndNil(tempObj2);
		FRawAttributeSequences = (TElByteArrayList)tempObj2[0];
		while (FValues.getCount() > 0)
		{
			TElByteArrayList valueList = (TElByteArrayList) FValues.getItem(0); 
			FValues.removeAt(0); 
			Object[] tempObj3 = new Object[]{valueList}; 
			SBUtils.freeAndNil(tempObj3);
			valueList = (TElByteArrayList)tempObj3[0];
		}

		Object[] tempObj4 = new Object[]{FValues}; 
		SBUtils.freeAndNil(tempObj4);
		FValues = (ArrayList)tempObj4[0];
		super.Destroy();
	}

	/**
	 * Empties all three lists and frees each value list as it is removed.
	 */
	public final void clear()
	{
		FAttributes.clear();
		FRawAttributeSequences.clear();
		while (FValues.getCount() > 0)
		{
			TElByteArrayList valueList = (TElByteArrayList) FValues.getItem(0); 
			FValues.removeAt(0); 
			Object[] tempObj = new Object[]{valueList}; 
			SBUtils.freeAndNil(tempObj);
			valueList = (TElByteArrayList)tempObj[0];
		}

	}

	/**
	 * Appends copies of this object's attributes to attrs, so the argument is the target, and
	 * keeps the entries attrs already has; a null attrs does nothing. Example: attrs holds 2 and
	 * this holds 3, so attrs grows to 5 and entries 2..4 receive cloned identifiers, encodings and
	 * values.
	 */
	public final void copy(TElPKCS7Attributes attrs)
	{
		int oldCount; 

		if (attrs == null)
		{
			return;
		}

		oldCount = attrs.getCount();
		// Growing through setCount gives the new slots empty arrays and empty value lists, which
		// the loop below then fills.
		attrs.setCount(oldCount + FAttributes.getCount());
		for (int i = 0, stop = FAttributes.getCount() - 1; i <= stop; ++i)
		{
			attrs.FAttributes.setItem(oldCount + i, SBBufferUtils.cloneArray(FAttributes.getItem(i)));
			attrs.FRawAttributeSequences.setItem(oldCount + i, SBBufferUtils.cloneArray(FRawAttributeSequences.getItem(i)));
			for (int i1 = 0, stop1 = getValue(i).getCount() - 1; i1 <= stop1; ++i1)
			{
				// getValue returns the stored list itself, so adding to it fills the target
				// directly.
				attrs.getValue(oldCount + i).add(SBBufferUtils.cloneArray(getValue(i).getItem(i1)));
			}

		}

	}

	/**
	 * Returns the first index whose identifier bytes match attr, or -1 when none matches.
	 */
	public final int findAttribute(byte[] attr)
	{
		int result;
		result = -1;
		for (int i = 0, stop = FAttributes.getCount() - 1; i <= stop; ++i)
		{
			if (SBBufferUtils.compareContent(FAttributes.getItem(i), attr))
			{
				result = i;
				break;
			}

		}

		return result;
	}

	/**
	 * An index at or past the count gives an empty array; otherwise a copy is returned, so
	 * changing the result leaves the stored bytes unchanged.
	 */
	public final byte[] getAttribute(int attrIndex)
	{
		byte[] result;
		if (FAttributes.getCount() <= attrIndex)
		{
			result = new byte[0];
		}
		else
		{
			result = SBBufferUtils.cloneArray(FAttributes.getItem(attrIndex));
		}

		return result;
	}

	public final int getCount()
	{
		int result;
		result = FAttributes.getCount();
		return result;
	}

	/**
	 * Same rules as getAttribute, applied to the encoded sequences.
	 */
	public final byte[] getRawAttributeSequence(int index)
	{
		byte[] result;
		if (FRawAttributeSequences.getCount() <= index)
		{
			result = new byte[0];
		}
		else
		{
			result = SBBufferUtils.cloneArray(FRawAttributeSequences.getItem(index));
		}

		return result;
	}

	/**
	 * Returns the stored list itself rather than a copy, so callers add and read values through
	 * it; an index at or past the count gives null.
	 */
	public final TElByteArrayList getValue(int attrIndex)
	{
		TElByteArrayList result;
		if (FValues.getCount() <= attrIndex)
		{
			result = null;
		}
		else
		{
			result = (TElByteArrayList) FValues.getItem(attrIndex);
		}

		return result;
	}

	/**
	 * Succeeds only when the buffer parses to exactly one top-level element of type 0x31 and
	 * processAttributes returns 0 while filling this object from it.
	 */
	public final boolean loadFromBuffer(byte[] buffer, int offset, int size)
	{
		boolean result;
		TElASN1ConstrainedTag tag;
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!tag.loadFromBuffer(buffer, offset, size) || tag.getCount() != 1)
			{
				result = false;
				return result;
			}

			if (!tag.getField(0).checkType((byte) 0x31, true))
			{
				result = false;
				return result;
			}

			result = SBPKCS7Utils.processAttributes(tag.getField(0), this) == 0;
		}
		finally
		{
			Object[] tempObj = new Object[]{tag}; 
			SBUtils.freeAndNil(tempObj);
			tag = (TElASN1ConstrainedTag)tempObj[0];
		}
		
		return result;
	}

	/**
	 * Sorts entries left..right by encoded sequence using compareLex, partitioning around the
	 * middle entry's encoding. The left part is sorted by recursion; the outer do loop then
	 * handles the right part with left = i instead of making a second recursive call.
	 */
	public final void quickSort(int left, int right)
	{
		int i, j;
		byte[] indexValue;
		byte[] tempRawAttr;
		byte[] tempAttr;
		java.lang.Object tempValue; 
		SortNestedVars v = new SortNestedVars(); 

		do
		{
			i = left;
			j = right;
			// The pivot is a copy of the middle encoding, so the swaps below leave it unchanged.
			indexValue = getRawAttributeSequence((left + right) >>> 1);
			do
			{
				while (compareLex(v, getRawAttributeSequence(i), indexValue) < 0)
				{
					++i;
				}

				while (compareLex(v, getRawAttributeSequence(j), indexValue) > 0)
				{
					--j;
				}

				if (j >= i)
				{
					// Swaps all three lists at i and j, so each identifier stays with its encoding
					// and its values.
					if (j != i)
					{
						tempRawAttr = getRawAttributeSequence(i);
						setRawAttributeSequence(i, getRawAttributeSequence(j));
						setRawAttributeSequence(j, SBBufferUtils.cloneArray(tempRawAttr));
						tempAttr = getAttribute(i);
						setAttribute(i, getAttribute(j));
						setAttribute(j, SBBufferUtils.cloneArray(tempAttr));
						tempValue = FValues.getItem(i);
						FValues.setItem(i, FValues.getItem(j));
						FValues.setItem(j, tempValue);
					}

					++i;
					--j;
				}

			}
			while (!(j < i));
			if (j > left)
			{
				quickSort(left, j);
			}

			left = i;
		}
		while (!(right <= i));
	}

	/**
	 * For each attribute whose encoded sequence is empty, builds SEQUENCE { OID(identifier), SET {
	 * values } } and stores the encoding. Entries that already have an encoding are kept, so a
	 * changed identifier or value is only re-encoded after its sequence is set empty.
	 */
	public final void recalculateRawAttributeSequences()
	{
		int j, stop1;
		TElASN1ConstrainedTag tag;
		TElASN1ConstrainedTag setTag;
		TElASN1SimpleTag tag2;
		byte[] rawAttr;
		byte[] sourceData;
		byte[][] buffer = new byte[1][]; 
		byte[][] buffer1 = new byte[1][]; 
		int[] size = new int[1]; 
		int[] size1 = new int[1]; 

		sourceData = new byte[0];
		for (int i = 0, stop = getCount() - 1; i <= stop; ++i)
		{
			rawAttr = getRawAttributeSequence(i);
			if (rawAttr == null || (rawAttr.length == 0))
			{
				tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					// SEQUENCE { OID, SET { values } }
					tag.setTagId((byte) 0x30);
					tag2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
					tag2.setTagId((byte) 6);
					tag2.setContent(FAttributes.getItem(i));
					setTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
					setTag.setTagId((byte) 0x31);
					for (j = 0, stop1 = getValue(i).getCount() - 1; j <= stop1; ++j)
					{
						tag2 = 	(TElASN1SimpleTag) setTag.getField(setTag.addField(false));
						// Each value goes out as its raw bytes, with no header added around it.
						tag2.setWriteHeader(false);
						tag2.setContent(getValue(i).getItem(j));
					}

					ArrayHelper.initElement(buffer, 0); 
					buffer[0] = sourceData;
					// A save with size 0 only reports the needed length; the second save writes
					// into an array of that length.
					size[0] = 0; 
					tag.saveToBuffer(buffer, size); 
					sourceData = buffer[0]; 

					byte[] bufArray = new byte[size[0]]; 
					size1[0] = size[0]; 
					sourceData = (byte[]) ArrayHelper.resizeArray(sourceData, bufArray, false, true); 
					ArrayHelper.initElement(buffer1, 0); 
					buffer1[0] = sourceData; 
					tag.saveToBuffer(buffer1, size1); 
					sourceData = buffer1[0]; 

					byte[] bufArray1 = new byte[size1[0]]; 
					sourceData = (byte[]) ArrayHelper.resizeArray(sourceData, bufArray1, false, true);

					// sourceData is reused on the next iteration, so a clone is stored.
					setRawAttributeSequence(i, SBBufferUtils.cloneArray(sourceData));
				}
				finally
				{
					Object[] tempObj = new Object[]{tag}; 
					SBUtils.freeAndNil(tempObj);
					tag = (TElASN1ConstrainedTag)tempObj[0];
				}
			}

		}

	}

	/**
	 * Removes one attribute from all three lists and frees its value list; an index at or past the
	 * count returns false.
	 */
	public final boolean remove(int index)
	{
		boolean result;
		result = false;
		if (FAttributes.getCount() > index)
		{
			FAttributes.delete(index);
			FRawAttributeSequences.delete(index);
			TElByteArrayList valueList = (TElByteArrayList) FValues.getItem(index); 
			FValues.removeAt(index); 
			Object[] tempObj = new Object[]{valueList}; 
			SBUtils.freeAndNil(tempObj);
			valueList = (TElByteArrayList)tempObj[0];
			result = true;
		}

		return result;
	}

	/**
	 * Stores a copy; an index at or past the count is ignored.
	 */
	public final void setAttribute(int attrIndex, byte[] buffer)
	{
		if (FAttributes.getCount() > attrIndex)
		{
			FAttributes.setItem(attrIndex, SBBufferUtils.cloneArray(buffer));
		}

	}

	/**
	 * Shrinking drops entries from the end of all three lists; growing appends empty identifiers,
	 * empty encodings and new empty value lists; an equal count changes nothing.
	 */
	public final void setCount(int newCount)
	{
		int oldCount;
		if (FAttributes.getCount() > newCount)
		{
			oldCount = newCount;
			while (FAttributes.getCount() > oldCount)
			{
				FAttributes.delete(FAttributes.getCount() - 1);
			}

			while (FRawAttributeSequences.getCount() > oldCount)
			{
				FRawAttributeSequences.delete(FRawAttributeSequences.getCount() - 1);
			}

			FValues.removeRange(oldCount, FValues.getCount());
		}
		else
		{
			if (FAttributes.getCount() < newCount)
			{
				while (FAttributes.getCount() < newCount)
				{
					FAttributes.add(SBUtils.emptyArray());
				}

				while (FRawAttributeSequences.getCount() < newCount)
				{
					FRawAttributeSequences.add(SBUtils.emptyArray());
				}

				while (FValues.getCount() < newCount)
				{
					FValues.add_2(new TElByteArrayList());
				}

			}

		}

	}

	public final void setRawAttributeSequence(int index, byte[] value)
	{
		if (FRawAttributeSequences.getCount() > index)
		{
			FRawAttributeSequences.setItem(index, SBBufferUtils.cloneArray(value));
		}

	}

	/**
	 * Builds missing encodings the same way as recalculateRawAttributeSequences, then sorts all
	 * attributes by encoding. With no attributes it returns at once, because quickSort(0, -1)
	 * would have no range.
	 */
	public final void sortLexicographically()
	{
		int j, stop1;
		TElASN1ConstrainedTag tag;
		TElASN1ConstrainedTag setTag;
		TElASN1SimpleTag tag2;
		byte[] rawAttr;
		byte[] sourceData;
		byte[][] buffer = new byte[1][]; 
		byte[][] buffer1 = new byte[1][]; 
		int[] size = new int[1]; 
		int[] size1 = new int[1]; 

		if (getCount() == 0)
		{
			return;
		}

		sourceData = new byte[0];
		for (int i = 0, stop = getCount() - 1; i <= stop; ++i)
		{
			rawAttr = getRawAttributeSequence(i);
			if (rawAttr == null || (rawAttr.length == 0))
			{
				tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					tag.setTagId((byte)0x30);
					tag2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
					tag2.setTagId((byte)0x06);
					tag2.setContent(FAttributes.getItem(i));
					setTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
					setTag.setTagId((byte)0x31);
					for (j = 0, stop1 = getValue(i).getCount() - 1; j <= stop1; ++j)
					{
						tag2 = (TElASN1SimpleTag) setTag.getField(setTag.addField(false));
						tag2.setWriteHeader(false);
						tag2.setContent(getValue(i).getItem(j));
					}

					ArrayHelper.initElement(buffer, 0); 
					buffer[0] = sourceData;
					size[0] = 0; 
					tag.saveToBuffer(buffer, size); 
					sourceData = buffer[0]; 

					byte[] bufArray = new byte[size[0]]; 
					size1[0] = size[0]; 
					sourceData = (byte[]) ArrayHelper.resizeArray(sourceData, bufArray, false, true); 
					ArrayHelper.initElement(buffer1, 0); 
					buffer1[0] = sourceData; 
					tag.saveToBuffer(buffer1, size1); 
					sourceData = buffer1[0]; 

					byte[] bufArray1 = new byte[size1[0]]; 
					sourceData = (byte[]) ArrayHelper.resizeArray(sourceData, bufArray1, false, true);

					setRawAttributeSequence(i, SBBufferUtils.cloneArray(sourceData));
				}
				finally
				{
					Object[] tempObj = new Object[]{tag}; 
					SBUtils.freeAndNil(tempObj);
					tag = (TElASN1ConstrainedTag)tempObj[0];
				}
			}

		}

		// Every entry now has a non-empty encoding, so each one has a defined sort key.
		quickSort(0, getCount() - 1);

		ArrayHelper.initElement(buffer, 0);
		buffer[0] = sourceData;
		SBUtils.releaseArray(buffer);
	}
};
