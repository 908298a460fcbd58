/*
 * Keeps a resource's metadata as string values keyed by attribute name in a dictionary, and
 * converts it to and from text lines of the form "name=value". loadFromStream reads lines and
 * hands them to load, which replaces the whole set; save builds lines in dictionary index order,
 * and saveToStream writes them and frees the list. read, write and delete work on single
 * attributes in between.
 */
package obnorix.DAVServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElWebDAVError;

public class TElWebDAVResourceMetadata extends EventSender
{
	/**
	 * Values are stored as TElDAVStringValue; read and save cast to that type.
	 */
	protected TElDictionary FAttributes;
	public TElWebDAVResourceMetadata()
	{
		super();
		this.FAttributes = new TElDictionary();
	}

	@Override
	public void Destroy()
	{
		// freeAndNil works through a holder array, and the field takes whatever the holder
		// contains afterwards.
		Object[] holder = {this.FAttributes};
		SBUtils.freeAndNil(holder);
		this.FAttributes = (TElDictionary)holder[0];
		super.Destroy();
	}

	public final void clear()
	{
		this.FAttributes.clear();
	}

	public final void delete(String Name)
	{
		this.FAttributes.remove(Name);
	}

	public final int getCount()
	{
		return this.FAttributes.getCount();
	}

	/**
	 * Clears all attributes and then adds one per line; an empty list just clears them. A line
	 * that splits on '=' into fewer than two fields throws EElWebDAVError; any further '=' belongs
	 * to the value. Lines before that line stay loaded.
	 */
	public final void load(TElStringList lines)
	{
		ArrayHelper.initArray(new String[0], 0);
		this.FAttributes.clear();
		int last = (int)((int)(lines.getCount() - 1));
		int i = (int)(0);
		if(i <= last)
		{
			do
			{
				String[] Fields = SBStrUtils.stringSplit(lines.getString(i), (char)'=', true);
				// Splitting "a=b=c" gives three fields, so the line is re-cut at its first '='
				// into key "a" and value "b=c".
				if(Fields != null && Fields.length > 2)
				{
					String s = lines.getString(i);
					int p = s.indexOf('=');
					Fields = new String[] {s.substring(0, p), s.substring(p + 1)};
				}
				if((Fields != null ? Fields.length : 0) != 2)
					throw new EElWebDAVError((String)"Wrong metadata file content");
				this.FAttributes.add(Fields[0], new TElDAVStringValue(Fields[1]));
				i++;
			}
			while(! (i > last));
		}
	}

	/**
	 * The line list is freed in the finally block even when load throws on a bad line.
	 */
	public final void loadFromStream(TElStream stream)
	{
		TElStringList lines = new TElStringList();
		try
		{
			lines.loadFromStream(stream);
			this.load(lines);
		}
		finally
		{
			Object[] holder = {lines};
			SBUtils.freeAndNil(holder);
			lines = (TElStringList)holder[0];
		}
	}

	/**
	 * Returns false and leaves Value untouched when Name is absent.
	 */
	public final boolean read(String Name, TSBString Value)
	{
		EventSender[] Obj = new EventSender[1];
		boolean Result = this.FAttributes.tryGetValue(Name, Obj);
		if(Result)
		{
			TSBString.assign(((TElDAVStringValue)Obj[0]).getValue()).fpcDeepCopy(Value);
		}
		return Result;
	}

	/**
	 * The caller owns the returned list. Because load cuts each line at its first '=', a value
	 * containing '=' reads back unchanged.
	 */
	public final TElStringList save()
	{
		int i;
		TElStringList result = new TElStringList();
		int last = (int)((int)(this.FAttributes.getCount() - 1));
		i = (int)(0);
		if(i <= last)
		{
			do
			{
				String[] line = new String[1];
				ArrayHelper.initArray(line, 0);
				line[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initArray(parts, 0);
				parts[0] = this.FAttributes.getStringKeys(i);
				parts[1] = "=";
				parts[2] = ((TElDAVStringValue)this.FAttributes.getValues(i)).getValue();
				ArrayHelper.concatAll(line, parts);
				result.add(line[0]);
				i++;
			}
			while(! (i > last));
		}
		return result;
	}

	public final void saveToStream(TElStream stream)
	{
		TElStringList lines = this.save();
		try
		{
			lines.saveToStream(stream);
		}
		finally
		{
			Object[] holder = {lines};
			SBUtils.freeAndNil(holder);
			lines = (TElStringList)holder[0];
		}
	}

	public final void write(String Name, String Value)
	{
		this.FAttributes.add(Name, new TElDAVStringValue(Value));
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
