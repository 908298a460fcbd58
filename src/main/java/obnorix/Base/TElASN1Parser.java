package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * The event-driven BER reader under the ASN.1 tree. parse reads its input only through onRead and
 * onSkip and reports each tag through onTagHeader, then onTag; subclasses (the array and stream
 * parsers) say where the bytes come from and build the tags.
 *
 * For each tag: the header (identifier octets and length) is read and reported through onTagHeader
 * with its length in bytes. A constructed tag goes to onTag with no content; if the handler clears
 * finalizeTag it has loaded the content itself, and the parser skips tagLen bytes (none for an
 * undefined length, whose content it goes on to read until its end-of-contents octets, reported as
 * a tag of class asn1tEOC). A primitive tag's content is read and handed to onTag, except in async
 * data mode or past the maximal simple tag length, when onTag gets an empty buffer and the content
 * is skipped: after the call in async data mode, before it otherwise. A universal INTEGER's content
 * is handed reversed while SBASN1.asn1RevertReadInts is set, and a BIT STRING's (outside the
 * context-specific class) without its first octet, the unused-bits count, which is read first.
 * Parsing ends when maxDataLength bytes are consumed or the input ends between two tags.
 */
public class TElASN1Parser extends TSBBaseObject
{
	boolean FBusy;
	protected boolean FRaiseOnEOC;
	protected int FMaxSimpleTagLength;
	protected long FMaxDataLength;
	protected boolean FAsyncDataMode;
	/** Bytes consumed so far by the current parse. */
	protected long FConsumed;
	/** The unused-bits count of the BIT STRING last read, kept for the tag builder. */
	protected byte FUnusedBits;

	public TElASN1Parser()
	{
		super();
		reset();
	}

	public static TElASN1Parser createInstance(Class c)
	{
		return new CreateCall(c, "createInstance__fpcvirtualclassmethod__", new Class[] { Class.class }).invoke();
	}

	public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class c)
	{
		return new TElASN1Parser();
	}

	/** Brings the settings back to their defaults, as a parser returned to the pool is. */
	public void reset()
	{
		FRaiseOnEOC = false;
		FMaxSimpleTagLength = 0;
		FMaxDataLength = 0;
		FAsyncDataMode = false;
		FConsumed = 0;
	}

	public void setRaiseOnEOC(boolean value)
	{
		FRaiseOnEOC = value;
	}

	/** Longer primitive contents are skipped rather than read; 0 sets no limit. */
	public void setMaxSimpleTagLength(int value)
	{
		FMaxSimpleTagLength = value;
	}

	public void setMaxDataLength(long value)
	{
		FMaxDataLength = value;
	}

	/** In async data mode primitive contents are never read: their tags read them later. */
	public void setAsyncDataMode(boolean value)
	{
		FAsyncDataMode = value;
	}

	public void onRead(DestructibleObject sender, byte[][] buffer, int[] bufferLen)
	{
		bufferLen[0] = 0;
	}

	public void onSkip(DestructibleObject sender, long[] skipLen)
	{
		skipLen[0] = 0;
	}

	public void onTagHeader(DestructibleObject sender, byte tagOctet, long tagLen, int headerLen, boolean undefLen)
	{
	}

	public void onTag(DestructibleObject sender, short tagClass, boolean constructed, int tagNumber, long tagLen, byte[] buffer,
			int bufferLen, TSBBoolean finalizeTag)
	{
	}

	public void parse()
	{
		FConsumed = 0;
		int undefDepth = 0;
		byte[] one = new byte[1];
		while (FMaxDataLength <= 0 || FConsumed < FMaxDataLength)
		{
			// identifier octet; the input may end here
			if (readSome(one, 1) == 0)
				break;
			int headerLen = 1;
			byte tagOctet = one[0];
			short tagClass = (short) ((tagOctet & 0xFF) >> 6);
			boolean constructed = (tagOctet & 0x20) != 0;
			int tagNumber = tagOctet & 0x1F;
			if (tagNumber == 0x1F)
			{
				tagNumber = 0;
				do
				{
					readFully(one, 1);
					headerLen++;
					if (tagNumber > (Integer.MAX_VALUE >> 7))
						throw new EElASN1Error(514, "Invalid ASN.1 length value");
					tagNumber = (tagNumber << 7) | (one[0] & 0x7F);
				}
				while ((one[0] & 0x80) != 0);
			}
			readFully(one, 1);
			headerLen++;
			long tagLen;
			boolean undefLen = false;
			if ((one[0] & 0x80) == 0)
				tagLen = one[0] & 0x7F;
			else
			{
				int n = one[0] & 0x7F;
				if (n == 0)
				{
					if (!constructed)
						throw new EElASN1Error(514, "Invalid ASN.1 length value");
					undefLen = true;
					tagLen = 0;
				}
				else
				{
					if (n > 8)
						throw new EElASN1Error(514, "Invalid ASN.1 length value");
					tagLen = 0;
					for (int i = 0; i < n; i++)
					{
						readFully(one, 1);
						headerLen++;
						tagLen = (tagLen << 8) | (one[0] & 0xFF);
					}
					if (tagLen < 0)
						throw new EElASN1Error(514, "Invalid ASN.1 length value");
				}
			}
			if (FMaxDataLength > 0 && tagLen > FMaxDataLength - FConsumed)
				throw new EElASN1Error(514, "Invalid ASN.1 length value");

			// end-of-contents octets close the innermost undefined-length tag
			if (tagOctet == 0 && tagLen == 0)
			{
				if (undefDepth == 0)
				{
					if (FRaiseOnEOC)
						throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
					continue;
				}
				undefDepth--;
				onTagHeader(this, tagOctet, 0, headerLen, false);
				onTag(this, SBASN1.asn1tEOC, false, 0, 0, SBUtils.emptyArray(), 0, TSBBoolean.assign(true));
				continue;
			}

			onTagHeader(this, tagOctet, tagLen, headerLen, undefLen);
			TSBBoolean finalizeTag = TSBBoolean.assign(true);
			if (constructed)
			{
				onTag(this, tagClass, true, tagNumber, tagLen, SBUtils.emptyArray(), 0, finalizeTag);
				if (undefLen)
					undefDepth++;
				else if (!finalizeTag.value)
					skipFully(tagLen);
				continue;
			}

			long contentLen = tagLen;
			boolean bitString = tagNumber == 3 && tagClass != 2 && tagLen > 0;
			if (bitString)
			{
				readFully(one, 1);
				FUnusedBits = one[0];
				contentLen--;
			}
			boolean deferred = FAsyncDataMode || (FMaxSimpleTagLength > 0 && contentLen > FMaxSimpleTagLength);
			if (deferred)
			{
				if (FAsyncDataMode)
				{
					onTag(this, tagClass, false, tagNumber, contentLen, SBUtils.emptyArray(), 0, finalizeTag);
					skipFully(contentLen);
				}
				else
				{
					skipFully(contentLen);
					onTag(this, tagClass, false, tagNumber, contentLen, SBUtils.emptyArray(), 0, finalizeTag);
				}
				continue;
			}
			if (contentLen > Integer.MAX_VALUE)
				throw new EElASN1Error(514, "Invalid ASN.1 length value");
			byte[] content = new byte[(int) contentLen];
			readFully(content, (int) contentLen);
			if (SBASN1.asn1RevertReadInts && tagClass == 0 && tagNumber == 2)
				for (int i = 0, j = content.length - 1; i < j; i++, j--)
				{
					byte t = content[i];
					content[i] = content[j];
					content[j] = t;
				}
			onTag(this, tagClass, false, tagNumber, contentLen, content, content.length, finalizeTag);
		}
		if (undefDepth > 0)
			throw new EElASN1Error(517, "Unexpected end of ASN.1 stream");
	}

	/** Reads up to count bytes into buf; fewer only at the end of the input. */
	private int readSome(byte[] buf, int count)
	{
		int done = 0;
		while (done < count)
		{
			byte[][] chunk = { done == 0 ? buf : new byte[count - done] };
			int[] len = { count - done };
			onRead(this, chunk, len);
			if (len[0] <= 0)
				break;
			if (done > 0)
				System.arraycopy(chunk[0], 0, buf, done, len[0]);
			done += len[0];
		}
		FConsumed += done;
		return done;
	}

	private void readFully(byte[] buf, int count)
	{
		if (readSome(buf, count) < count)
			throw new EElASN1Error(517, "Unexpected end of ASN.1 stream");
	}

	private void skipFully(long count)
	{
		long left = count;
		while (left > 0)
		{
			long[] len = { left };
			onSkip(this, len);
			if (len[0] <= 0)
				throw new EElASN1Error(517, "Unexpected end of ASN.1 stream");
			left -= len[0];
		}
		FConsumed += count;
	}

	public static final class CreateCall extends VirtualClassMethodInvoker
	{
		public CreateCall(MethodRecord record)
		{
			super(record);
		}

		public CreateCall(Object classType, String name, Class[] pt)
		{
			super(classType, name, pt);
		}

		public CreateCall()
		{
			super();
		}

		public final TElASN1Parser invoke()
		{
			return (TElASN1Parser) this.invokeObjectFunc(new Object[0]);
		}
	}
}
