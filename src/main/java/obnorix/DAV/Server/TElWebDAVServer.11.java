package obnorix.DAV.Server;

import support.ArrayHelper;
import support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;
import obnorix.DAV.EElWebDAVServerError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElCardDavParamFilter;
import obnorix.DAV.TElDirInfoAttribute;
import obnorix.DAV.TElDirInfoPropertiesList;
import obnorix.DAV.TElVCalendar;
import obnorix.DAV.TElWebDAVTextMatchFilter;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVServer extends TElTransportControlBase {

	protected TElCustomFileSystemAdapter FFSAdapter;
	// Event raised to write the value of a custom property.
	protected TSBWebDAVWritePropertyEvent	FOnWriteProperty = new TSBWebDAVWritePropertyEvent();

	/**
	 * Reads the Win32 last-modified time of the resource, unless the property
	 * has already been handled by the generic property reader.
	 */
	public final void doWin32LastModifiedTimeReadValue(DestructibleObject Sender, String CurrentURL, String NSName, String LocalName, int PropertyType, TSBString Value, TElXMLDOMElement DOMNode, TSBBoolean Handled) {
		// Log lines are built only when a dumper exists and its level is above the lowest ordinal,
		// so tracing costs nothing otherwise.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempArray1 = new String[1];
			ArrayHelper.initialize(tempArray1, 0);
			tempArray1[0] = "";
			ArrayHelper.concat("URL: ", CurrentURL, tempArray1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastModifiedTimeReadValue", tempArray1[0]);
		}
		
		// The generic reader runs first. The Win32 value is produced only when it leaves Handled
		// false.
		doReadProperty(Sender, CurrentURL, NSName, LocalName, PropertyType, Value, DOMNode, Handled);
		if (!TSBBoolean.assign(Handled))
		{
			// Only property type 1 is answered here. Any other type keeps the Handled value
			// returned by doReadProperty.
			if (PropertyType == 1)
			{
				/* properties value */
				TElVFSEntryInformation entryInfo = new TElVFSEntryInformation();
				try 
				{
					/* obtain entry information */
					if (FFSAdapter.getEntryInformation(CurrentURL, entryInfo) != 0)
					{
						/* entry information is unobtainable */
						TSBBoolean.assign(false).fpcDeepCopy(Handled);
					}
					else
					{
						/* entry information is obtainable - a file or a folder */
						TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(entryInfo.getDateModified())).fpcDeepCopy(Value);
						TSBBoolean.assign(true).fpcDeepCopy(Handled);
					}
				}
				finally
				  {
				      Object[] tempObject4 = { entryInfo };
				      SBUtils.freeAndNil(tempObject4);
				      entryInfo = (TElVFSEntryInformation) tempObject4[0];
				  }
			}
			
			// Value and Success are logged only when the generic reader did not handle the
			// property.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString tempString2 = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastModifiedTimeReadValue", StringConcatHelper.concat("Value: ", Value, tempString2, tempString2));
				String[] tempArray3 = new String[1];
				ArrayHelper.initialize(tempArray3, 0);
				tempArray3[0] = "";
				ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Handled)), tempArray3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastModifiedTimeReadValue", tempArray3[0]);
			}
		}
	}

	/**
	 * Writes a property value, either as a file tag through the file system
	 * adapter or through the OnWriteProperty event.
	 */
	public final void doWriteProperty(
			DestructibleObject SendingObject,
			String CurrentURL,
			String NSName,
			String LocalName,
			int PropertyType,
			String NewValue,
			TSBBoolean Handled) {
		
		TSBInteger ErrorCode = new TSBInteger();
		String Tag;
		TSBBoolean Response = new TSBBoolean();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempArray1 = new String[1];
			ArrayHelper.initialize(tempArray1, 0);
			tempArray1[0] = "";
			ArrayHelper.concat("URL: ", CurrentURL, tempArray1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", tempArray1[0]);
			String[] tempArray2 = new String[1];
			ArrayHelper.initialize(tempArray2, 0);
			tempArray2[0] = "";
			ArrayHelper.concat("NS: ", NSName, tempArray2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", tempArray2[0]);
			String[] tempArray3 = new String[1];
			ArrayHelper.initialize(tempArray3, 0);
			tempArray3[0] = "";
			ArrayHelper.concat("Name: ", LocalName, tempArray3);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", tempArray3[0]);
			String[] tempArray4 = new String[1];
			ArrayHelper.initialize(tempArray4, 0);
			tempArray4[0] = "";
			ArrayHelper.concat("Value: ", NewValue, tempArray4);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", tempArray4[0]);
		}
		
		// Any type other than 2 is stored as a file tag through the adapter. Type 2 is delegated
		// to the OnWriteProperty event.
		if (PropertyType != 2)
		{
			resourceType(CurrentURL, Response);
			// When resourceType reports true, nothing is written, Handled is false, and the method
			// returns before the Success log line.
			if (TSBBoolean.assign(Response))
			{
				TSBBoolean.assign(false).fpcDeepCopy(Handled);
				return;
			}
			else
			{
				
				// Builds the tag key from namespace and name, e.g. NS "DAV:" and name "x" give
				// "<ns>DAV:</ns><name>x</name>".
				String[] tempArray5 = new String[1];
				ArrayHelper.initialize(tempArray5, 0);
				tempArray5[0] = "";
				String[] tempArray6 = new String[5];
				ArrayHelper.initialize(tempArray6, 0);
				tempArray6[0] = "<ns>";
				tempArray6[1] = NSName;
				tempArray6[2] = "</ns><name>";
				tempArray6[3] = LocalName;
				tempArray6[4] = "</name>";
				ArrayHelper.concatAll(tempArray5, tempArray6);
				Tag = tempArray5[0];
				FFSAdapter.writeFileTag(CurrentURL, Tag, NewValue).fpcDeepCopy(ErrorCode);
				// Handled is assigned before the check below, so it is already false when the
				// exception is thrown.
				TSBBoolean.assign(TSBInteger.equal(ErrorCode, 0)).fpcDeepCopy(Handled);
				// 103474 from the adapter means its events are not assigned. This path raises an
				// error, while the event path below only reports Handled = false.
				if (TSBInteger.equal(ErrorCode, 103474))
				{
					throw new EElWebDAVServerError(178694, 103474, "FileSystemAdapter events are not set");
				}
				
				String[] tempArray7 = new String[1];
				ArrayHelper.initialize(tempArray7, 0);
				tempArray7[0] = Tag;
				SBUtils.releaseString(tempArray7);
			}
		}
		else
		{
			/* This is an OnWriteProperty event */
			if (FOnWriteProperty.method.handler == null)
			{
				TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
			}
			else
			{
				// ErrorCode is reset to 0 before the call, so a handler that leaves it untouched
				// counts as success.
				TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
				FOnWriteProperty.invoke(this, CurrentURL, NSName, LocalName, NewValue, ErrorCode);
			}
			
			TSBBoolean.assign(TSBInteger.equal(ErrorCode, 0)).fpcDeepCopy(Handled);
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempArray8 = new String[1];
			ArrayHelper.initialize(tempArray8, 0);
			tempArray8[0] = "";
			ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Handled)), tempArray8);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", tempArray8[0]);
		}
	}

	/**
	 * The function accepts entire correct instance of calendar found in the
	 * resource and a request with filter. The logic of the function is very
	 * simple. At first it checks the filter for null. If it is null, it means
	 * that the query has no filter tag, so in this case evaluation will be true
	 * and the document fits the calendar query.
	 */
	public final boolean evaluateFilter(TElVCalendar Calendar, TElWebDAVCalendarRequest Request) {
		boolean result;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Request.getCompFilter() == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateFilter", "Filter CompFilter: NULL");
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateFilter", "Filter CompFilter: NOT NULL");
			}
		}
		
		/* check filter for null */
		if (Request.getCompFilter() == null)
		{
			/* it means the request doesn't have any filter tag(expressed the filter by calendar-query tag). */
			/* Hence, evaluation of this document must be true. */
			result = true;
		}
		else
		{
			/* otherwise evaluate filter set */
			result = evaluateCompFilter(Calendar, Request.getCompFilter());
		}
		return result;
	}

	/**
	 * This function checks the sub-properties of the
	 * {@link obnorix.DAV.TElDirInfoPropertiesList TElDirInfoPropertiesList}
	 * class instance on compliance with the param filter.
	 */
	public final boolean evaluateParamFilter(TElDirInfoPropertiesList PropList, TElCardDavParamFilter Filter) {
		boolean result;
		
		boolean Cnt;
		boolean Ok;
		int i;
		int Last;
		TElDirInfoAttribute SubPropAttr;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			// The logging branch checks PropList and Filter for null; the evaluation below
			// dereferences both unconditionally.
			if (PropList != null)
			{
				String[] tempArray1 = new String[1];
				ArrayHelper.initialize(tempArray1, 0);
				tempArray1[0] = "";
				ArrayHelper.concat("PropList: ", SBStrUtils.intToStr(PropList.getSubPropertyCount()), tempArray1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray1[0]);
				i = -1;
				Last = PropList.getSubPropertyCount() - 1;
				Cnt = Last >= 0;
				if (Cnt)
				{
					for(;;)
					{
						i++;
						String[] tempArray2 = new String[1];
						ArrayHelper.initialize(tempArray2, 0);
						tempArray2[0] = "";
						ArrayHelper.concat("Name: ", PropList.getSubProperty(i).getName(), tempArray2);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray2[0]);
						String[] tempArray3 = new String[1];
						ArrayHelper.initialize(tempArray3, 0);
						tempArray3[0] = "";
						ArrayHelper.concat("Value: ", PropList.getSubProperty(i).getValue(), tempArray3);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray3[0]);
						Cnt = Last > i;
						if (!Cnt)
						{
							break;
						}
					}
				}
			}
			
			if (Filter != null)
			{
				String[] tempArray4 = new String[1];
				ArrayHelper.initialize(tempArray4, 0);
				tempArray4[0] = "";
				ArrayHelper.concat("SubFilter Name: ", Filter.getName(), tempArray4);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray4[0]);
				String[] tempArray5 = new String[1];
				ArrayHelper.initialize(tempArray5, 0);
				tempArray5[0] = "";
				ArrayHelper.concat("SubFilter FullPath: ", Filter.getFullPath(), tempArray5);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray5[0]);
				String[] tempArray6 = new String[1];
				ArrayHelper.initialize(tempArray6, 0);
				tempArray6[0] = "";
				ArrayHelper.concat("SubFilter Empty: ", SBUtils.sbBoolToStr(Filter.getEmpty()), tempArray6);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray6[0]);
				String[] tempArray7 = new String[1];
				ArrayHelper.initialize(tempArray7, 0);
				tempArray7[0] = "";
				ArrayHelper.concat("SubFilter IsNotDefined: ", SBUtils.sbBoolToStr(Filter.getIsNotDefined()), tempArray7);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray7[0]);
			}
		}
		
		// Starts as true so the early returns for the Empty and IsNotDefined cases report a match.
		// The final answer otherwise comes from Ok alone.
		result = true;
		Ok = false;
		
		// Visits i = 0 .. count-1. With no sub-properties the loop is skipped, and the result is
		// false because Ok stays false.
		i = -1;
		Last = PropList.getSubPropertyCount() - 1;
		Cnt = Last >= 0;
		if (Cnt)
		{
			for(;;)
			{
				i++;
				/* searching attribute by name */
				SubPropAttr = PropList.getSubProperty(i).attributeByName(Filter.getName());
				
				/* check empty flag and presense of searching attribute */
				if ((SubPropAttr != null) && Filter.getEmpty())
				/* evaluation is true if the Empty flag is set AND the attribute exists */
				{
					return result;
				}
				
				/* check is not defined */
				if (Filter.getIsNotDefined())
				{
					// With IsNotDefined set, the first sub-property alone decides the result,
					// because both branches return.
					if (SubPropAttr == null)
					{
						/* evaluation is true if the IsNotDefined flag is true AND these attribute doesn't exist. */
						return result;
					}
					else
					{
						result = false;
						return result;
					}
				}
				else
				{
					/* evaluate text match filter for single attribute */
					if (Filter.getTextMatch() != null)
					{
						Ok = evaluateTextMatchSingle(SubPropAttr, Filter.getTextMatch());
					}
					
					/* stop at the first sub-property that matches */
					if (Ok)
					{
						break;
					}
				}
				
				Cnt = Last > i;
				if (!Cnt)
				{
					break;
				}
			}
		}
		
		result = Ok;
		return result;
	}

	/**
	 * Compares the value of the attribute with the value of the text match
	 * filter according to the filter's collation and match type, inverting the
	 * outcome when the negate condition flag is set. Any exception results in
	 * false.
	 */
	public final boolean evaluateTextMatchSingle(TElDirInfoAttribute SubPropAttr, TElWebDAVTextMatchFilter TMFilter) {
		boolean result;
		
		boolean Res;
		TElWebDAVCollation Collation;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (SubPropAttr != null)
			{
				String[] tempArray1 = new String[1];
				ArrayHelper.initialize(tempArray1, 0);
				tempArray1[0] = "";
				ArrayHelper.concat("Attr Name: ", SubPropAttr.getName(), tempArray1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray1[0]);
				String[] tempArray2 = new String[1];
				ArrayHelper.initialize(tempArray2, 0);
				tempArray2[0] = "";
				ArrayHelper.concat("Attr Value: ", SubPropAttr.getValue(), tempArray2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray2[0]);
			}
			
			if (TMFilter != null)
			{
				String[] tempArray3 = new String[1];
				ArrayHelper.initialize(tempArray3, 0);
				tempArray3[0] = "";
				ArrayHelper.concat("TextMatch Collation: ", SBStrUtils.intToStr(TMFilter.getCollation().fpcOrdinal()), tempArray3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray3[0]);
				String[] tempArray4 = new String[1];
				ArrayHelper.initialize(tempArray4, 0);
				tempArray4[0] = "";
				ArrayHelper.concat("TextMatch MatchType: ", SBStrUtils.intToStr(TMFilter.getMatchType().fpcOrdinal()), tempArray4);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray4[0]);
				String[] tempArray5 = new String[1];
				ArrayHelper.initialize(tempArray5, 0);
				tempArray5[0] = "";
				ArrayHelper.concat("TextMatch Value: ", TMFilter.getValue(), tempArray5);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray5[0]);
				String[] tempArray6 = new String[1];
				ArrayHelper.initialize(tempArray6, 0);
				tempArray6[0] = "";
				ArrayHelper.concat("TextMatch NegateCondition: ", SBUtils.sbBoolToStr(TMFilter.getNegateCondition()), tempArray6);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray6[0]);
			}
		}
		
		result = false;
		try 
		{
			// The collation object is created inside the outer try, so a failure while creating it
			// also ends in the catch below and yields false.
			Collation = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, TMFilter.getCollation());
			try 
			{
				/* check match type by its ordinal */
				switch (TMFilter.getMatchType().fpcOrdinal())
				{
					case 0: 
						Res = Collation.equals(SubPropAttr.getValue(), TMFilter.getValue());
						break;
					case 1: 
						// Only an index of 1 or more counts as a match here, so the returned index
						// is compared against 1, not 0.
						if (Collation.indexOf(SubPropAttr.getValue(), TMFilter.getValue()) >= 1)
						{
							Res = true;
						}
						else
						{
							Res = false;
						}
						break;
					case 2: 
						Res = Collation.startsWith(SubPropAttr.getValue(), TMFilter.getValue());
						break;
					case 3: 
						Res = Collation.endsWith(SubPropAttr.getValue(), TMFilter.getValue());
						break;
					default: 
						Res = false;
						break;
				}
				
				/* invert the result if the condition is negated */
				if (TMFilter.getNegateCondition())
				{
					if (!Res)
					{
						Res = true;
					}
					else
					{
						Res = false;
					}
				}
			}
			finally
			  {
			      Object[] tempObject8 = { Collation };
			      SBUtils.freeAndNil(tempObject8);
			      Collation = (TElWebDAVCollation) tempObject8[0];
			  }
		}
		catch (Exception localException9)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", localException9);
			}
			
			// Any exception makes the method return false before the negate flag is applied. Java
			// raises NullPointerException when SubPropAttr is null, so a missing attribute yields
			// false even with NegateCondition set.
			return result;
		}
		
		// The result is logged only on the normal path; the exception path logs the exception
		// instead.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempArray7 = new String[1];
			ArrayHelper.initialize(tempArray7, 0);
			tempArray7[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(Res), tempArray7);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray7[0]);
		}
		
		result = Res;
		return result;
	}
}
