/*
 * Holds an ordered, growable array of per-message fetch lines plus a mode flag. Lines come in
 * through add or addID and are read by position or by ID. append merges another response into this
 * one, keyed by ID, and replaces matching lines with copies of the source's. clear passes every
 * held line through SBUtils.freeAndNil before installing an empty array, and Destroy runs clear,
 * so lines handed to add are freed along with this response.
 */
package obnorix.Mail;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElIMAPFetchResponse extends DestructibleObject 
{
	protected TElIMAPFetchResponseLine[] FLines;
	/**
	 * Mode flag that append compares against the source's; both constructors set it, and the
	 * no-argument one leaves it false.
	 */
	protected boolean FUID;

	public TElIMAPFetchResponse(boolean UIDMode)
	{
		this.FUID = UIDMode;
	}

	public TElIMAPFetchResponse()
	{
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() 
	{
		this.clear();
		super.Destroy();
	}

	public final void add(TElIMAPFetchResponseLine line) 
	{
		int len = this.FLines != null ? this.FLines.length : 0;
		// Reallocates the array one slot larger; a null array counts as length 0, so the new line
		// always lands at index len, the old count.
		this.FLines = ((TElIMAPFetchResponseLine[]) ArrayHelper.copyArray(this.FLines, new TElIMAPFetchResponseLine[len + 1], false, true));
		this.FLines[len] = line;
	}

	public final void addID(int id) 
	{
		TElIMAPFetchResponseLine line = new TElIMAPFetchResponseLine(id);
		this.add(line);
	}

	public final void append(TElIMAPFetchResponse fetchResponse) 
	{
		// When modes differ, every current line is freed and this response takes the source's
		// mode, so afterwards it holds only lines from the source.
		if (fetchResponse.getUID() != this.FUID)
		{
			this.clear();
			this.FUID = fetchResponse.getUID();
		}

		// An empty source gives -1 here and the loop is skipped, leaving this response unchanged
		// apart from any mode switch above.
		int ftResp1 =  fetchResponse.getCount() - 1;
		if (ftResp1 >= 0)
		{
			int i = -1;
			do 
			{
				i++;
				TElIMAPFetchResponseLine line0 = fetchResponse.getLines(i);

				TElIMAPFetchResponseLine line = this.getByID(line0.getID());
				if (line == null)
				{
					line = new TElIMAPFetchResponseLine(line0.getID());
					this.add(line);
				}

				line.copyFrom(line0);
			} while (ftResp1 > i);
		}
	}

	public final void clear() 
	{
		int lnLen = this.FLines != null ? this.FLines.length : 0;
		int lnLen1 =  lnLen - 1;
		if (lnLen1 >= 0)
		{
			int i = -1;
			do
			{
				i++;
				Object[] refObj = {this.FLines[i]};
				SBUtils.freeAndNil(refObj);
				this.FLines[i] = (TElIMAPFetchResponseLine)refObj[0];
			} while (lnLen1 > i);
		}

		// An empty, non-null array is left so later add and getCount see length 0.
		this.FLines = new TElIMAPFetchResponseLine[0];
	}

	public final TElIMAPFetchResponseLine get(int index) 
	{
		return this.FLines[index];
	}

	public final TElIMAPFetchResponseLine getByID(int id) 
	{
		TElIMAPFetchResponseLine result = null;

		int i0 =  this.getCount() - 1;
		if (i0 >= 0)
		{
			int i = -1;
			do 
			{
				i++;
				// Linear scan returning the first line with this ID, or null when none matches or
				// the list is empty.
				if (this.FLines[i].FID == id)
				{
					result = this.FLines[i];
					break;
				}
			} while (i0 > i);
		}

		return result;
	}

	public final int getCount() 
	{
		int pfLen = this.FLines != null ? this.FLines.length : 0;
		return pfLen;
	}

	public final TElIMAPFetchResponseLine getLines(int index) 
	{
		return this.get(index);
	}

	public boolean getUID() 
	{
		return this.FUID;
	}

}
