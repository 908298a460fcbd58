package obnorix.DAVServer;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.TElDirInfoAttribute;
import obnorix.DAVCommon.TElDirInfoPropertiesList;
import obnorix.DAVCommon.TElDirInfoProperty;
import obnorix.DAVCommon.TElWebDAVTextMatchFilter;

/**
 * Evaluates WebDAV text-match filters against directory properties and attributes, comparing
 * values with the collation the filter selects.
 */
public class TElWebDAVServer extends TElTransportControlBase
{

	/*
	 * Checks if any sub-property value of propList matches the filter.
	 * If the filter's NegateCondition is set, the result is inverted.
	 * Returns false if evaluation fails.
	 */
	public final boolean evaluateTextMatch(TElDirInfoPropertiesList propList, TElWebDAVTextMatchFilter filter)
	{
		// Stays false unless a comparison succeeds. An unrecognised match type ordinal leaves it
		// false, so NegateCondition then turns it into true.
		boolean result = false;
		TElWebDAVCollation coll = null;
		String[] ss;
		// This diagnostic block runs before the try, so its own null checks are what stop a null
		// propList or filter from throwing out of the method at this point.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (propList != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "PropList: ", SBStrUtils.intToStr(propList.getSubPropertyCount()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
				for (int i = 0, last = (int)(propList.getSubPropertyCount() - 1); i <= last; i++)
				{
					ss = new String[1];
					ArrayHelper.initElement(ss, 0);
					ss[0] = "";
					ArrayHelper.concatTo(ss, "Name: ", propList.getSubProperty(i).getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
					ss = new String[1];
					ArrayHelper.initElement(ss, 0);
					ss[0] = "";
					ArrayHelper.concatTo(ss, "Value: ", propList.getSubProperty(i).getValue());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
				}
			}
			if (filter != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Collation: ", SBStrUtils.intToStr(filter.getCollation().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch MatchType: ", SBStrUtils.intToStr(filter.getMatchType().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Value: ", filter.getValue());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch NegateCondition: ", SBUtils.sbBoolToStr(filter.getNegateCondition()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
			}
		}
		try
		{
			// A null filter or propList throws inside this try and ends in the catch. The method
			// then returns false, and NegateCondition is never applied.
			coll = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, filter.getCollation());
			try
			{
				// Results for the sub-properties are ORed, so the filter holds if any one value
				// matches. The loop stops at the first match.
				for (int i = 0, last = (int)(propList.getSubPropertyCount() - 1); i <= last; i++)
				{
					// match type ordinals: 0 = equal, 1 = contains, 2 = starts with, 3 = ends with
					switch (filter.getMatchType().fpcOrdinal())
					{
						case 0:
							result = result || coll.equals(propList.getSubProperty(i).getValue(), filter.getValue());
							break;
						case 1:
							result = result || coll.indexOf(propList.getSubProperty(i).getValue(), filter.getValue()) >= 1;
							break;
						case 2:
							result = result || coll.startsWith(propList.getSubProperty(i).getValue(), filter.getValue());
							break;
						case 3:
							result = result || coll.endsWith(propList.getSubProperty(i).getValue(), filter.getValue());
							break;
					}
					if (result)
						break;
					else
						result = false;
				}
				// Negation is applied after the whole loop, so a negated filter is true only when
				// no sub-property matched. With zero sub-properties the loop never runs, which
				// gives false, or true when negated.
				if (filter.getNegateCondition())
					result = !result;
			}
			finally
			{
				// The collation is put in a one-element array so freeAndNil can replace the
				// reference, and coll is read back from it. This runs on success and on failure,
				// before the catch.
				Object[] os = {coll};
				SBUtils.freeAndNil(os);
				coll = (TElWebDAVCollation)os[0];
			}
		}
		catch (Exception e)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", e);
			}
			// Any exception, including one raised while freeing the collation, yields false
			// whatever NegateCondition says.
			return false;
		}
		// The result is logged only on the success path; a failure logs the exception instead.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			ss = new String[1];
			ArrayHelper.initElement(ss, 0);
			ss[0] = "";
			ArrayHelper.concatTo(ss, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
		}
		return result;
	}


	/*
	 * Checks if the attribute's value matches the filter.
	 * If the filter's NegateCondition is set, the result is inverted.
	 * Returns false if evaluation fails.
	 */
	public final boolean evaluateTextMatchSingle(TElDirInfoAttribute attr, TElWebDAVTextMatchFilter filter)
	{
		// Only one value is compared here, so unlike the list overload there is no OR across
		// values and no early exit.
		boolean result = false;
		TElWebDAVCollation coll = null;
		String[] ss;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (attr != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "Attr Name: ", attr.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "Attr Value: ", attr.getValue());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
			}
			if (filter != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Collation: ", SBStrUtils.intToStr(filter.getCollation().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch MatchType: ", SBStrUtils.intToStr(filter.getMatchType().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Value: ", filter.getValue());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch NegateCondition: ", SBUtils.sbBoolToStr(filter.getNegateCondition()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
			}
		}
		try
		{
			// A null filter always ends in the catch below and yields false, never the negated
			// value. A null attr does the same for the four recognised match types, because each
			// of them reads its value.
			coll = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, filter.getCollation());
			try
			{
				// match type ordinals: 0 = equal, 1 = contains, 2 = starts with, 3 = ends with
				switch (filter.getMatchType().fpcOrdinal())
				{
					case 0:
						result = coll.equals(attr.getValue(), filter.getValue());
						break;
					case 1:
						result = coll.indexOf(attr.getValue(), filter.getValue()) >= 1;
						break;
					case 2:
						result = coll.startsWith(attr.getValue(), filter.getValue());
						break;
					case 3:
						result = coll.endsWith(attr.getValue(), filter.getValue());
						break;
				}
				// Negation follows the switch, so an unrecognised match type gives true when
				// NegateCondition is set.
				if (filter.getNegateCondition())
					result = !result;
			}
			finally
			{
				Object[] os = {coll};
				SBUtils.freeAndNil(os);
				coll = (TElWebDAVCollation)os[0];
			}
		}
		catch (Exception e)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", e);
			}
			return false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			ss = new String[1];
			ArrayHelper.initElement(ss, 0);
			ss[0] = "";
			ArrayHelper.concatTo(ss, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
		}
		return result;
	}


	/*
	 * Checks if the property's value matches the filter.
	 * If the filter's NegateCondition is set, the result is inverted.
	 * Returns false if evaluation fails.
	 */
	public final boolean evaluateTextMatchSingle(TElDirInfoProperty prop, TElWebDAVTextMatchFilter filter)
	{
		boolean result = false;
		TElWebDAVCollation coll = null;
		String[] ss;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (prop != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "Prop Name: ", prop.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "Prop Value: ", prop.getValue());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
			}
			if (filter != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Collation: ", SBStrUtils.intToStr(filter.getCollation().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch MatchType: ", SBStrUtils.intToStr(filter.getMatchType().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Value: ", filter.getValue());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch NegateCondition: ", SBUtils.sbBoolToStr(filter.getNegateCondition()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
			}
		}
		try
		{
			// A null filter always ends in the catch below and yields false, never the negated
			// value. A null prop does the same for the four recognised match types, because each
			// of them reads its value.
			coll = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, filter.getCollation());
			try
			{
				// match type ordinals: 0 = equal, 1 = contains, 2 = starts with, 3 = ends with
				switch (filter.getMatchType().fpcOrdinal())
				{
					case 0:
						result = coll.equals(prop.getValue(), filter.getValue());
						break;
					case 1:
						result = coll.indexOf(prop.getValue(), filter.getValue()) >= 1;
						break;
					case 2:
						result = coll.startsWith(prop.getValue(), filter.getValue());
						break;
					case 3:
						result = coll.endsWith(prop.getValue(), filter.getValue());
						break;
				}
				// Negation follows the switch, so an unrecognised match type gives true when
				// NegateCondition is set.
				if (filter.getNegateCondition())
					result = !result;
			}
			finally
			{
				Object[] os = {coll};
				SBUtils.freeAndNil(os);
				coll = (TElWebDAVCollation)os[0];
			}
		}
		catch (Exception e)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", e);
			}
			return false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			ss = new String[1];
			ArrayHelper.initElement(ss, 0);
			ss[0] = "";
			ArrayHelper.concatTo(ss, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
		}
		return result;
	}

}
