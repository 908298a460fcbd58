/*
 * Parses an LDAP URL into host, port, base DN, attribute list, search scope, filter and
 * extensions, and keeps the results in fields that the getters read. The string constructor
 * URL-decodes the input and wraps each field in a one-element array. It then calls parseLdapUrl,
 * which uses those arrays as out-parameters, and copies them back into the fields. When a dumper
 * is set and its level is nonzero, debug lines go to SBDumper before and after parsing. Destroy
 * frees the attribute list and blanks the strings.
 */
package obnorix.LDAP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;

public class TElLDAPURL extends DestructibleObject 
{
	String FURL;
	TElStringList FAttributes;
	String FHost;
	String FDN;
	String FFilter;
	String FExtensions;
	TSBLDAPScope FScope;
	short FPort;

	public TElLDAPURL()
	{
	}
	
	/**
	 * The incoming host[0] and port[0] are passed to parseURL as starting values, so they act as
	 * defaults. Error 84 is thrown for a non-LDAP scheme, for a split count outside one to five,
	 * or for an unknown scope word.
	 */
	public final void parseLdapUrl(String url, String[] host, short[] port, String[] dn, TElStringList[] attributes, TSBLDAPScope[] scope, String[] filter, String[] extensions)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msgBuf = new String[1];
			ArrayHelper.concatStrings("URL: ", url, msgBuf);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", msgBuf[0]);
		}

		TElStringList parts = new TElStringList();
		try 
		{
			String[] schemeBuf = new String[]{""};
			String[] userInfoBuf = new String[]{""};
			String[] passwordBuf = new String[]{""};
			String[] hostBuf = new String[]{host[0]};
			// A port is kept in a short, so values above 32767 are stored as negatives; the mask
			// restores the unsigned 0..65535 value.
			short[] portBuf = new short[]{(short) (port[0] & 0xffff)};
			String[] pathBuf = new String[]{""};
			String[] fragmentBuf = new String[]{""};
			String[] queryBuf = new String[]{""};
			SBStrUtils.parseURL(url, true, schemeBuf, userInfoBuf, passwordBuf, hostBuf, portBuf, pathBuf, fragmentBuf, queryBuf);
			String scheme = schemeBuf[0];
			host[0] = hostBuf[0];
			port[0] = (short) (portBuf[0] & 0xffff);
			String path = pathBuf[0];
			String query = queryBuf[0];
			// A result of 0 means the URL named no port, and the LDAP default 389 is used instead.
			if ((port[0] & 0xffff) == 0)
			{
				port[0] = (short) 389;
			}

			// The scheme is upper-cased first, so the check ignores case: "ldap" and "LDAP" both
			// pass.
			if (!SBStrUtils.upperCase(scheme).equals("LDAP"))
			{
				throw new EElLDAPSClientError(84, "Invalid LDAP URL %s", url);
			}

			// The leading slash is dropped so the first '?' field starts at the DN itself.
			if ((path != null) && (path.length() > 0) && (path.charAt(0) == '/'))
			{
				path = SBStrUtils.stringRemove(path, 1, 1);
			}

			String vSource = null;
			String[] vSourceBuf = new String[]{""};
			// Path and query are joined and split on '?'. Field 0 is the DN, 1 the attributes, 2
			// the scope, 3 the filter and 4 the extensions.
			ArrayHelper.concatStrings(path, query, vSourceBuf);
			vSource = vSourceBuf[0];

			TElStringList[] partsBuf = new TElStringList[]{parts};
			SBLDAPSClient.split(vSource, '?', new char[]{}, partsBuf);
			parts = partsBuf[0];
			// more than five components (or none at all) is not a valid LDAP URL
			if ((parts.getCount() - 1 ^ 0x80000000) >= (5 ^ 0x80000000))
			{
				throw new EElLDAPSClientError(84, "Invalid LDAP URL %s", url);
			}

			dn[0] = parts.getString(0);

			// With no attribute field, the name is added through getAttributes(), which is the
			// FAttributes field and not attributes[0]. Via the constructor both hold the same
			// list.
			if (parts.getCount() < 2)
			{
				getAttributes().add("certificateRevocationList");
			}
			else
			{
				String attrList = parts.getString(1);
				TElStringList[] attributesBuf = new TElStringList[]{attributes[0]};
				SBLDAPSClient.split(attrList, ',', new char[]{' '}, attributesBuf);
				attributes[0] = attributesBuf[0];
			}

			// A missing scope means base. The words base, one and sub are matched
			// case-sensitively, so "SUB" raises error 84.
			if (parts.getCount() < 3)
			{
				scope[0] = TSBLDAPScope.scBase;
			}
			else
			{
				if (parts.getString(2).equals("base"))
				{
					scope[0] = TSBLDAPScope.scBase;
				}
				else
				{
					if (parts.getString(2).equals("one"))
					{
						scope[0] = TSBLDAPScope.scOneLevel;
					}
					else
					{
						if (parts.getString(2).equals("sub"))
						{
							scope[0] = TSBLDAPScope.scSubTree;
						}
						else
						{
							throw new EElLDAPSClientError(84, "Invalid LDAP URL %s", url);
						}
					}
				}
			}
			if (parts.getCount() >= 4)
			{
				filter[0] = parts.getString(3);

				// A null filter counts as length 0 and is left unchanged.
				int vNativeFLength = filter[0] == null ? 0 : filter[0].length();

				// The pieces "(", filter and ")" are handed over only when the first character is
				// not '(' and the last is not ')'. A value such as "(cn=x" is left as it is.
				if ((vNativeFLength > 0) && (filter[0].charAt(0) != '(') && (filter[0].charAt(vNativeFLength - 1) != ')'))
				{
					String[] filterBuf = new String[1];
					filterBuf[0] = filter[0];
					ArrayHelper.concatArray(filterBuf, new String[]{"(", filter[0], ")"});
					filter[0] = filterBuf[0];
				}
			}

			// Extensions are set only when all five fields are present; otherwise extensions[0]
			// keeps its incoming value.
			if (parts.getCount() == 5)
			{
				extensions[0] = parts.getString(4);
			}
		}

		finally
		{
			// The temporary split list is freed here even when a parse error is thrown.
			Object[] _partsBuf = new Object[]{parts};
			SBUtils.freeAndNil(_partsBuf);
			parts = (TElStringList) _partsBuf[0];
		}

		// Logging runs only after a successful parse; scope is written as its ordinal number.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msgBuf = new String[1];
			ArrayHelper.concatStrings("vHost: ", host[0], msgBuf);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", msgBuf[0]);
			msgBuf = new String[1];
			ArrayHelper.concatStrings("vPort: ", SBStrUtils.intToStr((port[0] & 0xffff)), msgBuf);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", msgBuf[0]);
			msgBuf = new String[1];
			ArrayHelper.concatStrings("vDN: ", dn[0], msgBuf);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", msgBuf[0]);
			// Each attribute name is written on its own line after the count.
			if (attributes[0] != null)
			{
				msgBuf = new String[1];
				ArrayHelper.concatStrings("vAttributes: ", SBStrUtils.intToStr(attributes[0].getCount()), msgBuf);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", msgBuf[0]);

				for (int vCounter = 0, stop_vCounter = attributes[0].getCount() - 1; vCounter<= stop_vCounter; vCounter++)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", attributes[0].getString(vCounter));
			}

			msgBuf = new String[1];
			ArrayHelper.concatStrings("vScope: ", SBStrUtils.intToStr(scope[0].fpcOrdinal()), msgBuf);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", msgBuf[0]);
			msgBuf = new String[1];
			ArrayHelper.concatStrings("vFilter: ", filter[0], msgBuf);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", msgBuf[0]);
			msgBuf = new String[1];
			ArrayHelper.concatStrings("vExtensions: ", extensions[0], msgBuf);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", msgBuf[0]);
		}
	}

    /**
     * The fields get empty defaults before parsing, so any part the URL leaves out reads as "" and
     * the scope as base.
     */
    public TElLDAPURL(String url)
    {
		FURL = url;
		FAttributes = new TElStringList();
		FDN = "";
        FHost = "";
		FFilter = "";
		FExtensions = "";
		FScope = TSBLDAPScope.scBase;
		// Decoding happens before splitting, so an encoded '?' or ',' inside the URL becomes a
		// field or attribute separator.
		String urlDecoded = SBEncoding.urlDecode(url, false);
		String[] _FHost = new String[]{FHost};
		// FPort is still 0 here, so parsing falls back to 389 unless the URL gives a port.
		short[] _FPort = new short[]{(short) (FPort & 0xffff)};
		String[] _FDN = new String[]{FDN};
		TElStringList[] _FAttributes = new TElStringList[]{FAttributes};
		TSBLDAPScope[] _FScope = new TSBLDAPScope[]{FScope};
		String[] _FFilter = new String[]{FFilter};
		String[] _FExtensions = new String[]{FExtensions};
		
		parseLdapUrl(urlDecoded, _FHost, _FPort, _FDN, _FAttributes, _FScope, _FFilter, _FExtensions);
		FHost = _FHost[0];
		FPort = (short) (_FPort[0] & 0xffff);
		FDN = _FDN[0];
		FAttributes = _FAttributes[0];
		FScope = _FScope[0];
		FFilter = _FFilter[0];
		FExtensions = _FExtensions[0];
    }

	@Override
    public void Destroy()
	{
        // freeAndNil releases the attribute list and sets the field to null, so getAttributes
        // returns null after Destroy.
        Object[] _FAttributesBuf = new Object[] {FAttributes};
        SBUtils.freeAndNil(_FAttributesBuf);
        FAttributes = (TElStringList) _FAttributesBuf[0];
		FHost = "";
		FDN = "";
		FFilter = "";
		FExtensions = "";
        super.Destroy();
    }

    public TElStringList getAttributes()
	{
		return FAttributes;
	}

    public String getDN()
	{
		return FDN;
	}

    public String getExtensions()
	{
		return FExtensions;
	}

    public String getFilter()
	{
		return FFilter;
	}

    public String getHost()
	{
		return FHost;
	}

    /**
     * The result is cast back to short, so ports above 32767 come back negative and callers must
     * mask with 0xffff.
     */
    public short getPort()
	{
		return (short) (FPort & 0xffff);
	}

    public TSBLDAPScope getScope()
	{
		return FScope;
	}

    public String getURL()
	{
		return FURL;
	}	
}
