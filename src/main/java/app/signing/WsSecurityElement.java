/*
 * Extends the XAdES signature properties with a mode, a value and two token ID strings. The config
 * keys BinarySecurityTokenID and SecurityTokenReferenceID are matched case-insensitively here, and
 * all other keys pass to the base class. setMode ties the mode to the inherited version field.
 */
package app.signing;

public final class WsSecurityElement extends app.signing.XadesSignatureProperties
{
    public int mode;
    
    public String value;
    
    public String binarySecurityToken;
    public String securityTokenReference;

    public WsSecurityElement()
    {
        // Version starts at 3 while mode starts at 0, so version is 3 before any setMode call.
        this.version = 3;
        this.mode = 0;
        this.value = "";
        
        this.binarySecurityToken = "";
        this.securityTokenReference = "";
    }

    @Override
    public app.signing.CloneableState newInstance()
    {
        return new app.signing.WsSecurityElement();
    }

    @Override
    public boolean isConfigProperty(String configurationString)
    {
        // True for the base class's keys and for the two token ID keys.
        return super.isConfigProperty(configurationString)
                || app.signing.ValueUtils.equalsIgnoreCaseNullable(configurationString, "BinarySecurityTokenID")
                || app.signing.ValueUtils.equalsIgnoreCaseNullable(configurationString, "SecurityTokenReferenceID");
    }

    @Override
    public void setConfig(String configurationString, String configurationValue)
    {
        // Values are stored as given, null included; unknown keys go to the base class.
        if (app.signing.ValueUtils.equalsIgnoreCaseNullable(configurationString, "BinarySecurityTokenID"))
        {
            this.binarySecurityToken = configurationValue;
        }
        else if (app.signing.ValueUtils.equalsIgnoreCaseNullable(configurationString, "SecurityTokenReferenceID"))
        {
            this.securityTokenReference = configurationValue;
        }
        else
        {
            super.setConfig(configurationString, configurationValue);
        }
    }

    @Override
    public String getConfig(String configurationString)
    {
        return app.signing.ValueUtils.equalsIgnoreCaseNullable(configurationString, "BinarySecurityTokenID") ?
            this.binarySecurityToken :
            (app.signing.ValueUtils.equalsIgnoreCaseNullable(configurationString, "SecurityTokenReferenceID") ?
            this.securityTokenReference : super.getConfig(configurationString));
    }

    @Override
    public void copyFrom(app.signing.CloneableState x)
    {
        // The own fields are copied first, then the base class copies its part from the same
        // source.
        if (x instanceof WsSecurityElement)
        {
            this.mode = ((WsSecurityElement)x).mode;
            this.value = ((WsSecurityElement)x).value;
            this.binarySecurityToken = ((WsSecurityElement)x).binarySecurityToken;
            this.securityTokenReference = ((WsSecurityElement)x).securityTokenReference;
            
            super.copyFrom(x);
        }
        else
        {
            throw app.signing.ValueUtils.exInvalidCloneableType();
        }
    }

    /** Sets the mode: mode 1 selects version 3, mode 2 selects version 1;
     * any other value resets the mode to 0 and leaves the version unchanged. */
    public void setMode(int mode)
    {
        // Setting the current mode returns early. Example: from mode 1, setMode(2) gives version 1
        // and mode 2; a following setMode(5) sets mode 0 and keeps version 1.
        if ((this.mode == mode))
        {
            return;
        }
        
        {
            int switchVar0 = mode;
            if (switchVar0 == 1)
                        {
                this.version = 3;
                this.mode = mode;
            }
            else if (switchVar0 == 2)
                    {
                this.version = 1;
                this.mode = mode;
            }
            else
            {
                this.mode = 0;
            }
        }
    }
}
