package obnorix.DAVServer;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.TElCardDavParamFilter;
import obnorix.DAVCommon.TElCardDavPropFilter;
import obnorix.DAVCommon.TElDirInfo;
import obnorix.DAVCommon.TElDirInfoAttribute;
import obnorix.DAVCommon.TElDirInfoPropertiesList;
import obnorix.DAVCommon.TElDirInfoProperty;
import obnorix.DAVCommon.TElVCard;
import obnorix.DAVCommon.TElWebDAVFilter;
import obnorix.DAVCommon.TElWebDAVTextMatchFilter;

public class TElWebDAVServer extends TElTransportControlBase
{
	/**
	 * Decides whether a vCard passes the request's top-level filters. With no filters Result stays
	 * true, so every card matches.
	 */
	public final boolean evaluateFilter(TElVCard _Card, TElWebDAVAddressBookRequest _Request)
	{
		boolean Result = true;
		// Tracing runs only when a Dumper is installed and its level is non-zero, so no log
		// strings are built otherwise.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (_Request != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Filter Filters Count: ", SBStrUtils.intToStr(_Request.getFilters().getCount()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "BuildCompPropList",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "Filter Test: ", SBStrUtils.intToStr(_Request.getTest().fpcOrdinal()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "BuildCompPropList",
						ss1[0]);
			}
			
			if (_Card != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "VCard Name: ", _Card.getName());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "BuildCompPropList",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "VCard FullPath: ", _Card.getFullPath());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "BuildCompPropList",
						ss1[0]);
			}
		}
		
		if (_Request.getFilters().getCount() != 0)
		{
			// test ordinal 0: any of the filters must match, 1: all of them
			Result = _Request.getTest().fpcOrdinal() == 1;
			// Result starts true for the all test and false for the any test, so the loop changes
			// it only on the filter that decides. Any other test ordinal leaves it false and
			// evaluates nothing.
			for (int i = 0;;i++)
			{
				// Each item must be a TElCardDavPropFilter, or the cast throws ClassCastException.
				TElCardDavPropFilter F = (TElCardDavPropFilter)_Request.getFilters().getItem(i);
				if (_Request.getTest().fpcOrdinal() == 0)
				{
					if (evaluateSubFilter(_Card, F))
					{
						Result = true;
						break;
					}
				}
				else if (_Request.getTest().fpcOrdinal() == 1)
				{
					if (!evaluateSubFilter(_Card, F))
					{
						Result = false;
						break;
					}
				}
				
				// The loop stops after index Count-1. The Count check above keeps it from reading
				// index 0 of an empty list.
				if (_Request.getFilters().getCount() - 1 <= i)
					break;
			}
		}
		
		return Result;
	}
	
	public final boolean evaluateIfHeader(final TElWebDAVIfHeader _Header)
	{
		// The nested-vars object carries Header and this into the subEvaluate helper.
		$SBWebDAVServer$$_fpc_nestedvars$1099 $_fpc_nestedvars = new $SBWebDAVServer$$_fpc_nestedvars$1099();
		$_fpc_nestedvars.Header = _Header;
		$_fpc_nestedvars.$self = this;
		boolean Result;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && $_fpc_nestedvars.Header != null)
		{
			String[] ss = new String[1];
			ArrayHelper.initString(ss, 0);
			ss[0] = "";
			ArrayHelper.concat(ss, "Header URL: ", $_fpc_nestedvars.Header.getURL());
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateIfHeader",
					ss[0]);
			String[] ss1 = new String[1];
			ArrayHelper.initString(ss1, 0);
			ss1[0] = "";
			ArrayHelper.concat(ss1, "Header Count: ", SBStrUtils.intToStr($_fpc_nestedvars.Header.getCount()));
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateIfHeader",
					ss1[0]);
		}
		
		Result = false;
		// Resources are tried in order and the first one that passes makes the result true. An
		// empty header yields false.
		if ($_fpc_nestedvars.Header.getCount() > 0)
		{
			for (int i = 0;;i++)
			{
				Result = $evaluateIfHeader$2879$subEvaluate($_fpc_nestedvars, $_fpc_nestedvars.Header.getResourceByIndex(i));
				// Returning here skips the Result log below, so that line is written only when no
				// resource passed.
				if (Result)
					return Result;
				if ($_fpc_nestedvars.Header.getCount() - 1 <= i)
					break;
			}
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] ss = new String[1];
			ArrayHelper.initString(ss, 0);
			ss[0] = "";
			ArrayHelper.concat(ss, "Result: ", SBUtils.sbBoolToStr(Result));
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateIfHeader",
					ss[0]);
		}
		
		return Result;
	}
	
	public final boolean evaluateParamFilter(TElDirInfoPropertiesList _PropList, TElCardDavParamFilter _Filter)
	{
		boolean Result = true;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (_PropList != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "PropList: ", SBStrUtils.intToStr(_PropList.getSubPropertyCount()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss[0]);
				if (_PropList.getSubPropertyCount() > 0)
				{
					for (int i = 0;;i++)
					{
						String[] ss1 = new String[1];
						ArrayHelper.initString(ss1, 0);
						ss1[0] = "";
						ArrayHelper.concat(ss1, "Name: ", _PropList.getSubProperty(i).getName());
						SBDumper.Dumper.writeString(
								TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
								"TElWebDAVServer", "EvaluateParamFilter",
								ss1[0]);
						String[] ss2 = new String[1];
						ArrayHelper.initString(ss2, 0);
						ss2[0] = "";
						ArrayHelper.concat(ss2, "Value: ", _PropList.getSubProperty(i).getValue());
						SBDumper.Dumper.writeString(
								TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
								"TElWebDAVServer", "EvaluateParamFilter",
								ss2[0]);
						if (_PropList.getSubPropertyCount() - 1 <= i)
							break;
					}
				}
			}
			
			if (_Filter != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "SubFilter Name: ", _Filter.getName());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "SubFilter FullPath: ", _Filter.getFullPath());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss1[0]);
				String[] ss2 = new String[1];
				ArrayHelper.initString(ss2, 0);
				ss2[0] = "";
				ArrayHelper.concat(ss2, "SubFilter Empty: ", SBUtils.sbBoolToStr(_Filter.getEmpty()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss2[0]);
				String[] ss3 = new String[1];
				ArrayHelper.initString(ss3, 0);
				ss3[0] = "";
				ArrayHelper.concat(ss3, "SubFilter IsNotDefined: ", SBUtils.sbBoolToStr(_Filter.getIsNotDefined()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss3[0]);
			}
		}
		
		Result = false;
		// An empty sub-property list yields false, even for an IsNotDefined filter.
		if (_PropList.getSubPropertyCount() > 0)
		{
			for (int i = 0;;i++)
			{
				TElDirInfoAttribute A = _PropList.getSubProperty(i).attributeByName(_Filter.getName());
				// A present attribute with an Empty filter matches at once. An absent attribute
				// with Empty falls through to the IsNotDefined and text-match checks.
				if (A != null && _Filter.getEmpty())
				{
					Result = true;
					return Result;
				}
				else 
					if (_Filter.getIsNotDefined())
				{
					if (A == null)
						Result = true;
					return Result;
				}
				else 
					if (_Filter.getTextMatch() != null)
					Result = evaluateTextMatchSingle(A, _Filter.getTextMatch());
				// The loop stops at the first sub-property whose text match succeeds. A filter
				// with no text match, no Empty hit and no IsNotDefined leaves Result false.
				if (Result || _PropList.getSubPropertyCount() - 1 <= i)
					break;
			}
		}
		
		return Result;
	}
	
	/**
	 * Same rules as the vCard overload, applied to one property instead of a list of
	 * sub-properties.
	 */
	public final boolean evaluateParamFilter(TElDirInfoProperty _Prop, TElCalDavParamFilter _Filter)
	{
		boolean Result = true;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && _Filter != null)
		{
			String[] ss = new String[1];
			ArrayHelper.initString(ss, 0);
			ss[0] = "";
			ArrayHelper.concat(ss, "ParamFilter Name: ", _Filter.getName());
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateParamFilter",
					ss[0]);
			String[] ss1 = new String[1];
			ArrayHelper.initString(ss1, 0);
			ss1[0] = "";
			ArrayHelper.concat(ss1, "ParamFilter Empty: ", SBUtils.sbBoolToStr(_Filter.getEmpty()));
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateParamFilter",
					ss1[0]);
			String[] ss2 = new String[1];
			ArrayHelper.initString(ss2, 0);
			ss2[0] = "";
			ArrayHelper.concat(ss2, "ParamFilter IsNotDefined: ", SBUtils.sbBoolToStr(_Filter.getIsNotDefined()));
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateParamFilter",
					ss2[0]);
		}
		
		TElDirInfoAttribute Attr = _Prop.attributeByName(_Filter.getName());
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Attr == null)
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateParamFilter",
					"Attr: NULL");
		// Empty matches only a present attribute. IsNotDefined matches only an absent one.
		if (Attr != null && _Filter.getEmpty())
			Result = true;
		else 
			if (_Filter.getIsNotDefined())
			Result = Attr == null;
		else 
		{
			// Without a text match, a filter that is neither Empty-with-attribute nor IsNotDefined
			// fails.
			if (_Filter.getTextMatch() == null)
				Result = false;
			else
				Result = evaluateTextMatchSingle(Attr, _Filter.getTextMatch());
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Result: ", SBUtils.sbBoolToStr(Result));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss[0]);
			}
		}
		
		return Result;
	}
	
	/**
	 * Checks one calendar property filter against a section. Param filters, then the time range or
	 * text match, must all pass.
	 */
	public final boolean evaluatePropFilter(TElDirInfo _Section, TElCalDavPropFilter _Filter)
	{
		boolean Result = true;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (_Filter != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Filter Name: ", _Filter.getName());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "Filter Empty: ", SBUtils.sbBoolToStr(_Filter.getEmpty()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss1[0]);
				String[] ss2 = new String[1];
				ArrayHelper.initString(ss2, 0);
				ss2[0] = "";
				ArrayHelper.concat(ss2, "Filter IsNotDefined: ", SBUtils.sbBoolToStr(_Filter.getIsNotDefined()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss2[0]);
			}
			if (_Section != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Section Name: ", _Section.getName());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "Section FullPath: ", _Section.getFullPath());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss1[0]);
			}
		}
		
		TElDirInfoPropertiesList PropList = _Section.getProperty(_Filter.getName());
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && PropList == null)
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluatePropFilter",
					"PropList: NULL");
		// A present property with an Empty filter matches without checking sub-filters, time range
		// or text match.
		if (PropList != null && _Filter.getEmpty())
			Result = true;
		else 
			if (_Filter.getIsNotDefined())
			Result = PropList == null;
		else 
		{
			// every sub-property has to pass every parameter filter
			if (PropList.getSubPropertyCount() > 0)
			{
				// Every sub-property has to pass every parameter filter before the time range or
				// text match is even looked at.
				for (int i = 0;;i++)
				{
					TElDirInfoProperty P = PropList.getSubProperty(i);
					if (_Filter.getSubFilters().getCount() > 0)
					{
						for (int f = 0;;f++)
						{
							// One failing parameter filter on any sub-property rejects the whole
							// property. This early return skips the Result log below.
							if (!evaluateParamFilter(P, (TElCalDavParamFilter)_Filter.getSubFilters().getItem(f)))
								return false;
							if (_Filter.getSubFilters().getCount() - 1 <= f)
								break;
						}
					}
					if (PropList.getSubPropertyCount() - 1 <= i)
						break;
				}
			}
			
			// A time range takes precedence over a text match. A filter with neither is rejected
			// with EElWebDAVError.
			if (_Filter.getTimeRange() == null)
				if (_Filter.getTextMatch() != null)
					Result = evaluateTextMatch(PropList, _Filter.getTextMatch());
				else
					throw new EElWebDAVError("Internal error!");
			else
				Result = evaluateTimeRange(PropList, _Filter.getTimeRange());
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Result: ", SBUtils.sbBoolToStr(Result));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss[0]);
			}
		}
		
		return Result;
	}
	
	/**
	 * Checks one vCard property filter. Its sub-filters may be text matches or parameter filters,
	 * combined by the filter's own any/all test.
	 */
	public final boolean evaluateSubFilter(TElVCard _Card, TElCardDavPropFilter _Filter)
	{
		boolean Result = true;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (_Filter != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "SubFilter Name: ", _Filter.getName());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateSubFilter",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "SubFilter Test: ", SBStrUtils.intToStr(_Filter.getTest().fpcOrdinal()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateSubFilter",
						ss1[0]);
				String[] ss2 = new String[1];
				ArrayHelper.initString(ss2, 0);
				ss2[0] = "";
				ArrayHelper.concat(ss2, "SubFilter SubFilterCount: ", SBStrUtils.intToStr(_Filter.getSubFilterCount()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateSubFilter",
						ss2[0]);
				String[] ss3 = new String[1];
				ArrayHelper.initString(ss3, 0);
				ss3[0] = "";
				ArrayHelper.concat(ss3, "SubFilter IsNotDefined: ", SBUtils.sbBoolToStr(_Filter.getIsNotDefined()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateSubFilter",
						ss3[0]);
			}
		}
		
		TElDirInfoPropertiesList PropList = _Card.getProperty(_Filter.getName());
		
		if (PropList != null)
		{
			// A present property with no sub-filters matches, even when IsNotDefined is set.
			if (_Filter.getSubFilterCount() == 0)
				Result = true;
			else 
			{
				// test ordinal 0: any of the sub-filters must match, 1: all of them
				Result = _Filter.getTest().fpcOrdinal() == 1;
				for (int i = 0;;i++)
				{
					// An unsupported filter type throws only when the loop reaches it. Under the
					// any test, an earlier match breaks out first, so a later unsupported filter
					// goes unnoticed.
					TElWebDAVFilter F = _Filter.tElCardDavPropFilter$SubFilters$public$getter$472(i);
					if (F instanceof TElWebDAVTextMatchFilter)
					{
						if (_Filter.getTest().fpcOrdinal() == 0)
						{
							if (evaluateTextMatch(PropList, (TElWebDAVTextMatchFilter)F))
							{
								Result = true;
								break;
							}
						}
						else if (_Filter.getTest().fpcOrdinal() == 1)
						{
							if (!evaluateTextMatch(PropList, (TElWebDAVTextMatchFilter)F))
							{
								Result = false;
								break;
							}
						}
					}
					else 
						if (F instanceof TElCardDavParamFilter)
						{
							if (_Filter.getTest().fpcOrdinal() == 0)
							{
								// Parameter filters are checked against the whole property list,
								// not a single sub-property.
								if (evaluateParamFilter(PropList, (TElCardDavParamFilter)F))
								{
									Result = true;
									break;
								}
							}
							else if (_Filter.getTest().fpcOrdinal() == 1)
							{
								if (!evaluateParamFilter(PropList, (TElCardDavParamFilter)F))
								{
									Result = false;
									break;
								}
							}
						}
					else throw new EElWebDAVError("Filter type is not supported");
					if (_Filter.getSubFilterCount() - 1 <= i)
						break;
				}
			}
		}
		else
			Result = _Filter.getIsNotDefined();
		
		return Result;
	}
	
}
