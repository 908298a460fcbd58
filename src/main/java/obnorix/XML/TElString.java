package obnorix.XML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

/**
 * The string result of an XPath expression, beside TElBoolean and TElNumber.
 */
class TElString extends DestructibleObject
{
	String m_sValue = SBXMLDefs.EmptyXMLString;
	/**
	 * A fresh instance counts as NaN until a producer sets a value and clears this flag.
	 */
	boolean m_bIsNaN = true;

	public final String getValue()
	{
		return m_sValue;
	}

	public final boolean isNaN()
	{
		return m_bIsNaN;
	}

	public TElString()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		String[] m_sValueRef = new String[] { m_sValue };
		SBUtils.releaseString(m_sValueRef);
		m_sValue = m_sValueRef[0];
		super.Destroy();
	}
}
