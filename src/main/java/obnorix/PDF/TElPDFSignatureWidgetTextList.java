package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * The custom text items of a signature widget. The list owns its items: delete, clear and Destroy
 * free them, and assign replaces them with copies.
 */
public class TElPDFSignatureWidgetTextList extends DestructibleObject
{
	protected ArrayList FList;

	public TElPDFSignatureWidgetTextList()
	{
		super();
		FList = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		clear();
		Object[] listRef = { FList };
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList)listRef[0];
		super.Destroy();
	}

	/**
	 * Adds an empty item and returns its index.
	 */
	public final int add()
	{
		return FList.add_2(new TElPDFSignatureWidgetText());
	}

	public final int add(String text, double x, double y, double fontSize)
	{
		return add(text, x, y, fontSize, fontSize);
	}

	public final int add(String text, double x, double y, double fontSizeX, double fontSizeY)
	{
		TElPDFSignatureWidgetText item = new TElPDFSignatureWidgetText();
		item.setText(text);
		item.setX(x);
		item.setY(y);
		item.setFontSizeX(fontSizeX);
		item.setFontSizeY(fontSizeY);
		return FList.add_2(item);
	}

	/**
	 * Replaces the items with copies of the source's; fonts are shared, not copied.
	 */
	public final void assign(TElPDFSignatureWidgetTextList source)
	{
		if (source == this)
			return;
		clear();
		for (int i = 0; i < source.getCount(); i++)
		{
			TElPDFSignatureWidgetText from = source.getTextData(i);
			TElPDFSignatureWidgetText item = new TElPDFSignatureWidgetText();
			item.FText = from.FText;
			item.FCustomData = from.FCustomData;
			item.FFontResourceName = from.FFontResourceName;
			item.FFontSizeX = from.FFontSizeX;
			item.FFontSizeY = from.FFontSizeY;
			item.FX = from.FX;
			item.FY = from.FY;
			item.FTrueTypeFont = from.FTrueTypeFont;
			item.FStandardFont = from.FStandardFont;
			FList.add_2(item);
		}
	}

	public final void clear()
	{
		for (int i = FList.getCount() - 1; i >= 0; i--)
			delete(i);
	}

	public final void delete(int index)
	{
		TElPDFSignatureWidgetText item = getTextData(index);
		FList.removeAt(index);
		Object[] itemRef = { item };
		SBUtils.freeAndNil(itemRef);
	}

	public final int getCount()
	{
		return FList.getCount();
	}

	public final TElPDFSignatureWidgetText getTextData(int index)
	{
		return (TElPDFSignatureWidgetText)FList.getItem(index);
	}
}
