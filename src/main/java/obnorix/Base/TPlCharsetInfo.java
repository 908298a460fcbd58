/*
 * Plain record for one charset entry: its name, description, category, alias list, the TPlCharset
 * subclass that implements it and a creation procedure. Each field is reached through a matching
 * getter and setter with no checks or defaults, so unset fields stay null.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

class TPlCharsetInfo extends DestructibleObject
{
    String fName;
    String fDescription;
    String fCategory;
    String fAliases;
    /**
     * Typed to TPlCharset subclasses, but getHandle returns it as a raw Class.
     */
    Class<? extends TPlCharset> fHandle;
    TCharsetCreateProc fCreateProc;

    public TPlCharsetInfo()
    {
    }

    public String getAliases()
    {
    return this.fAliases;
    }
    
    public String getCategory()
    {
    return this.fCategory;
    }
    
    public TCharsetCreateProc getCreateProc()
    {
    return this.fCreateProc;
    }
    
    public String getDescription()
    {
    return this.fDescription;
    }
    
    public Class getHandle()
    {
    return this.fHandle;
    }
    
    public String getName()
    {
    return this.fName;
    }
    
    public void setAliases(String value)
    {
    this.fAliases = value;
    }
    
    public void setCategory(String value)
    {
    this.fCategory = value;
    }
    
    public void setCreateProc(TCharsetCreateProc value)
    {
    this.fCreateProc = value;
    }
    
    public void setDescription(String value)
    {
    this.fDescription = value;
    }
    
    public void setHandle(Class<? extends TPlCharset> value)
    {
    this.fHandle = value;
    }
    
    public void setName(String value)
    {
    this.fName = value;
    }
    
  public static void fpc_init_typed_consts_helper() 
  { 
  }
  static
	 {
     // Runs the empty typed-constant helper on class load.
     fpc_init_typed_consts_helper();
	 }
  
}
