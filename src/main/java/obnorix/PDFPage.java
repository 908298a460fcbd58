package obnorix;

import app.signing.PageInfoEntry;

/**
 * View over a PageInfoEntry. Getters read its fields on each call, so they reflect later changes
 * to the entry.
 */
public class PDFPage implements Cloneable {
	
	/**
	 * The entry is copied through newInstance and copyFrom, so the clone shares no entry with this
	 * page.
	 */
	public Object clone() {	
		PageInfoEntry t = page;   
		PageInfoEntry paramTemp = (PageInfoEntry) t.newInstance();
		paramTemp.copyFrom(t); 
		return new PDFPage(paramTemp);
	}

	public PageInfoEntry getPage() {
		return page;
	}
	
	private PageInfoEntry page;
	
	public PDFPage ()	{
		page = new PageInfoEntry();
	}
	
	/**
	 * The given entry is shared, not copied.
	 */
	public PDFPage (PageInfoEntry p)	{
		page = p;
	}
	
	
	/**
	 * Crop area LLX value.
	 */
	public int getCropLLX() {
		return page.cropLLX;
	}

	/**
	 * Crop area LLY value.
	 */
	public int getCropLLY() {
		return page.cropLLY;
	}

	/**
	 * Crop area URX value.
	 */
	public int getCropURX() {
		return page.cropURX;
	}

	/**
	 * Crop area URY value.
	 */
	public int getCropURY() {
		return page.cropURY;
	}

	/**
	 * Page height.
	 */
	public int getHeight() {
		return page.height;
	}

	/**
	 * Media area LLX value.
	 */
	public int getMediaLLX() {
		return page.mediaLLX;
	}

	/**
	 * Media area LLY value.
	 */
	public int getMediaLLY() {
		return page.mediaLLY;
	}

	/**
	 * Media area URX value.
	 */
	public int getMediaURX() {
		return page.mediaURX;
	}

	/**
	 * Media area URY value.
	 */
	public int getMediaURY() {
		return page.mediaURY;
	}

	/**
	 * Rotation angle.
	 */
	public int getRotate() {
		return page.rotate;
	}

	/**
	 * Page width.
	 */
	public int getWidth() {
		return page.width;
	}

	
}
