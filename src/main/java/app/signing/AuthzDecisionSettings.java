/*
 * Holds the resource and the action text of an authorization decision query and writes both into a
 * query element. Instances are copied through the CloneableState newInstance/copyFrom pair.
 * applyTo parses the multi-line actions text into one query action per line, and removes the
 * action it just added when that line fails to parse.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SAML.TElSAMLAuthzDecisionQueryElement;

public final class AuthzDecisionSettings extends CloneableState
{
    public String actions;
    public String resource;
    
    @Override
    public final CloneableState newInstance()
    {
        return new AuthzDecisionSettings();
    }
    
    @Override
    public final void copyFrom(CloneableState x)
    {
        // Only another AuthzDecisionSettings is accepted; anything else, null included, goes to
        // ValueUtils.throwInvalidObjectType.
        if (!(x instanceof AuthzDecisionSettings))
            ValueUtils.throwInvalidObjectType();
        this.actions = ((AuthzDecisionSettings)x).actions;
        this.resource = ((AuthzDecisionSettings)x).resource;        
    }
    
    // Each line of actions holds two "name=value" pairs separated by ';', where name is "namespace" or "value".
    public final void applyTo(TElSAMLAuthzDecisionQueryElement aq)
    {
    	aq.setResource(resource);
    	String [] lines = SamlHelper.splitLines(actions);
    	// Existing actions are cleared first, so applyTo replaces the query's actions rather than
    	// appending; a null split result adds none.
    	aq.clearActions();
    	int lineCount = lines != null ? lines.length : 0;
    	for (int i = 0; i < lineCount; i++)
    	{
    		int ind = aq.addAction();
    		try
    		{
    			// For "namespace=urn:x;value=read" the pairs are "namespace=urn:x" and
    			// "value=read". Keys compare in lower case, so "Value=read" also matches, and if
    			// both pairs use the same key the second one wins.
    			String [] parts = ValueUtils.splitChar(lines[i], ';', true);
                if (parts == null || parts.length != 2)
                    throw new OperationException(1048580, "Invalid value", null);
                String [] nv = ValueUtils.splitChar(parts[0], '=', true);
                if (nv == null || nv.length != 2)
                    throw new OperationException(1048580, "Invalid value", null);
                if (SBStrUtils.stringEquals("namespace", SBStrUtils.stringToLower(nv[0])))
                    aq.getAction(ind).set_Namespace(nv[1]);
                else if (SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(nv[0])))
                    aq.getAction(ind).setValue(nv[1]);
                else
                	throw new OperationException(1048580, "Invalid value", null);
                nv = ValueUtils.splitChar(parts[1], '=', true);
                if (nv == null || nv.length != 2)
                    throw new OperationException(1048580, "Invalid value", null);
                if (SBStrUtils.stringEquals("namespace", SBStrUtils.stringToLower(nv[0])))
                    aq.getAction(ind).set_Namespace(nv[1]);
                else if (SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(nv[0])))
                    aq.getAction(ind).setValue(nv[1]);
                else
                	throw new OperationException(1048580, "Invalid value", null);
    		}
    		catch (Throwable ex)
    		{
    			// Drops the half-built action so a bad line leaves no partial entry; actions added
    			// for earlier lines remain.
    			aq.removeAction(ind);
    			throw ex;
    		}
    	}
    }
    
    public AuthzDecisionSettings()
    {        
        reset();
    }
    
    public final void reset()
    {
        actions = "";
        resource = "";        
    }
}
