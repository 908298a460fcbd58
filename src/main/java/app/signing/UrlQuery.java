/*
 * Splits the query part of a URL into parallel name and value lists. parseQuery clears the
 * previous result, keeps the raw query text in query, then adds one entry to names and one to
 * values for each '&'-separated argument. Index i in both lists therefore belongs to the same
 * argument.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;

public final class UrlQuery extends MessageBase
{
    public String query;
    public final TElStringList names;
    public final TElStringList values;
    
    public final void clear()
    {
        query = "";
        names.clear();
        values.clear();
    }
    
    public final void parseQuery(String URL)
    {
        clear();
        short [] port = new short[] {0};
        String [] scheme = new String[] {""};
        String [] username = new String[] {""};
        String [] password = new String[] {""};
        String [] server = new String[] {""};
        String [] extInfo = new String[] {""};
        String [] path = new String[] {""};
        String [] query = new String[] {""};
        obnorix.Base.SBStrUtils.parseURL(URL, true, scheme, username, password, server, port, extInfo, path, query);
        ValueUtils.unpackStringRef(username);
        ValueUtils.unpackStringRef(password);
        ValueUtils.unpackStringRef(server);
        ValueUtils.unpackShortRef(port);
        ValueUtils.unpackStringRef(extInfo);
        this.query = ValueUtils.unpackStringRef(query);
        ValueUtils.unpackStringRef(path);
        ValueUtils.unpackStringRef(scheme);

        String cur = this.query;
        if(SBStrUtils.stringStartsWith(cur, "?"))
            cur = SBStrUtils.stringSubstring(cur, 2);

        String[] args = SBStrUtils.stringSplit(cur, '&', true);
        for (int ind = 0, cnt = args != null ? args.length : 0; ind < cnt; ind ++) 
        {
        	String [] parts = new String[] { "" };
        	String [] value = new String[] { "" };
            // When the split fails, the whole argument becomes the name and the value is empty, so
            // no argument is dropped and both lists keep the same length.
            if(!SBStrUtils.stringSplitPV(args[ind], parts, value, '='))
            {
                parts[0] = args[ind];
                value[0] = "";
            }
            // Duplicate names are all kept in arrival order; nothing is merged.
            names.add(parts[0]);
            values.add(value[0]);
        }
    }

    public UrlQuery()
    {
        super();
        this.names = new TElStringList();
        this.values = new TElStringList();
        clear();
    }
}
