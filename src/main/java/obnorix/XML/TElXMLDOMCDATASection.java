/*
 * Represents a CDATA section (node type 4) whose text may stay unloaded. parseFromStream records
 * the stream position and, when the mode's low bit is clear, skips the content and leaves fLoaded
 * false. cloneNode and internalSaveToStream load the data on demand with reloadData and, if it had
 * not been loaded before, clear it again afterwards so the node returns to its unloaded state.
 * Save modes 0 and 5 write the raw <![CDATA[...]]> wrapper; other modes pass the text through
 * normalizeAndSaveTextToStream.
 */
package obnorix.XML;

public class TElXMLDOMCDATASection extends TElXMLDOMText
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElXMLDOMCDATASection(TElXMLDOMDocument aOwnerDocument)
	{
		super(aOwnerDocument);
	}

	public TElXMLDOMCDATASection()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

@Override
public short getDelayLoadModeType()
{
	return 1;
}

@Override
public int getNodeType()
{
	// CDATA section node
	return 4;
}

@Override
public String getLocalName()
{
	return "#CDATA-section";
}
@Override
public TElXMLDOMNode cloneNode(boolean  deep,  TElXMLDOMDocument document)
{
	TElXMLDOMCharacterData  result;
	boolean  RL;

	// The load state is remembered so the temporary load can be undone after copying.
	RL = !this.fLoaded;
	if (!this.fLoaded)
	{
		reloadData(SBXMLCore.LoadAllData);
	}
	result =  new TElXMLDOMCDATASection(document);
	result.fNodeValue = this.fNodeValue;
	if ((RL))
	{
		this.fNodeValue = "";
		this.fLoaded = false;
	}
	return result;
}

@Override
public void internalSaveToStream(short mode)
{
	
	boolean RemoveData;
	RemoveData = !this.fLoaded;
	if (!this.fLoaded)
	{
		reloadData(SBXMLCore.LoadAllData);
	}
	// modes 0 and 5 write the raw CDATA section, the others write normalized text
	if ((mode == 0) || (mode == 5))
	{
		parser().write("<![CDATA[");
		parser().write(this.fNodeValue);
		parser().write("]]>");
	}
	else
	{
		this.normalizeAndSaveTextToStream(this.fNodeValue, mode);
	}
	if (RemoveData)
	{
		this.fNodeValue = "";
		this.fLoaded = false;
	}
}
@Override
public boolean parseFromStream( short  mode, boolean reload)
{
	boolean  result;
	result = true;
	TElXMLParser xmlParser = parser();
	if (!reload)
	{
		this.fPosInStream = (int)xmlParser.getLastPos();
	}
	else
	{
		// On reload with the low bit clear nothing is read and true is returned; mode 2, for
		// example, returns without moving the parser.
		if ((short)(mode & 0x1) != 1)
		{
			return result;
		}
		xmlParser.setSPos(this.fPosInStream);
		xmlParser.nextChar();
	}
	if (!xmlParser.checkFor("<![CDATA[", false))
	{
		xmlParser.raiseExc("TElXMLDOMCDATASection: invalid CDATA signature");
		result = false;
	}
	else
	{
		// With the low bit set (modes 1 or 3) the text up to the terminator is stored, so
		// "<![CDATA[a<b]]>" gives "a<b".
		if ((short)(mode & 0x1) == 1)
		{
			this.fNodeValue = xmlParser.untilString("]]>", false);
			this.fLoaded = true;
		}
		else
		{
			xmlParser.untilStringSkip("]]>");
			this.fLoaded = false;
		}
	}
	// The length spans from the "<![CDATA[" signature through the "]]>" terminator.
	this.fLenInStream = (int)(xmlParser.getLastPos() -  this.fPosInStream);
	return result;
}

}
