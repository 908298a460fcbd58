/*
 * A collation named "i;unicode-casemap" whose compare, equality, prefix, suffix and search
 * operations each delegate to the matching SBStrUtils string routine. compare uses compareText,
 * and the others use the stringEquals, stringStartsWith, stringEndsWith and stringIndexOf helpers.
 */
package obnorix.DAV.Server;

import obnorix.Base.SBStrUtils;

public class TElWebDAVUnicodeCollation  extends TElWebDAVCollation {


public TElWebDAVUnicodeCollation()
{
    super();
    // FName is inherited from TElWebDAVCollation and holds the collation identifier.
    FName = "i;unicode-casemap";
}

@Override
public void Destroy()
{
    super.Destroy();
}

@Override
public int compare(String A, String B)
{
    return SBStrUtils.compareText(A, B);
}

@Override
public boolean endsWith(String Source, String Value)
{
    return SBStrUtils.stringEndsWith(Source, Value);
}

@Override
public boolean equals(String Source, String Value)
{
    return SBStrUtils.stringEquals(Source, Value);
}

@Override
public int indexOf(String Source, String Value)
{
    return SBStrUtils.stringIndexOf(Source, Value);
}

@Override
public boolean startsWith(String Source, String Value)
{
    return SBStrUtils.stringStartsWith(Source, Value);
}

static {
	fpc_init_typed_consts_helper();
}


public static void fpc_init_typed_consts_helper()
{
}

}
