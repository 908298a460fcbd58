/*
 * Holds certified roles in FCertifiedRoles, with a parallel cache FCerts of parsed X509
 * certificates stored at the same indexes. getCertificate fills FCerts with nulls up to the
 * requested index, then parses the role's X509 attribute certificate data on first request and
 * caches the result. delete and insert shift both lists together so the indexes stay aligned. The
 * list owns its roles and cached certificates: clear, delete and Destroy free them.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;

public class TElXMLCertifiedRolesListV2 
	extends DestructibleObject
{
	protected ArrayList FCertifiedRoles;
	/**
	 * FCerts can be shorter than FCertifiedRoles; slot i caches the certificate for role i and
	 * stays null until getCertificate fills it.
	 */
	protected ArrayList FCerts;
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
 	public static void fpc_init_typed_consts_helper ()
	{
	}
	
	{
		FCertifiedRoles = new  ArrayList();
		FCerts = new  ArrayList();
	}
	
	public TElXMLCertifiedRolesListV2() 
	{
		super();
	}
     
    @Override
    public void Destroy() 
    {
        // Items are freed first, then the lists that held them.
        clear();
		Object[] tmp = {FCertifiedRoles};
		SBUtils.freeAndNil(tmp);
		FCertifiedRoles = (ArrayList) tmp[0];
		Object[] tmp1 = {FCerts};
		SBUtils.freeAndNil(tmp1);
		FCerts = (ArrayList) tmp1[0];
   		super.Destroy();
    }
   
    public void clear()
    {
	    int i;
	    if (FCertifiedRoles != null)
		{
	        int stop = FCertifiedRoles.getCount() - 1;
	        if (stop >= 0)
	        {
	            // The loop starts at -1 and increments before use, so it visits indexes 0 to stop;
	            // an empty list gives stop = -1 and the loop is skipped.
	            i = -1;
	            do
	            {
	                i++;
					getCertifiedRole(i).Free();
	                FCertifiedRoles.setItem(i, null);
                } while (!(stop == i));
	        }
	        FCertifiedRoles.clear();
		}
		if (FCerts != null)
		{
	        int stop = FCerts.getCount() - 1;
	        if (stop >= 0)
	        {
	            i = -1;
	            do
	            {
	                i++;
	                // A cache slot can be null when no certificate was parsed for that role, so it
	                // is checked before Free.
	                if (FCerts.getItem(i) != null)
	                {   
						((TElX509Certificate) FCerts.getItem(i)).Free();
	                    FCerts.setItem(i, null);	                    
	                }                    
                } while (!(stop == i));
	        }
	        FCerts.clear();
		}
	}
    	
    public final void assign(  TElXMLCertifiedRolesListV2 value, short version)
    {
    	int i;
    	
    	// Existing roles are discarded first. Each source role is then deep-copied into a new role
    	// of the given version, and FCerts stays empty so certificates are parsed again on demand.
    	clear();
    	int stop = value.FCertifiedRoles.getCount() - 1;
    	if (stop >= 0)
    	{
    		i = -1;
    		do
    		{
    			i++;
    			TElXMLCertifiedRoleV2 u = new TElXMLCertifiedRoleV2(version);
    			u.assign((TElXMLCertifiedRoleV2) value.FCertifiedRoles.getItem(i));
    			FCertifiedRoles.add(u);
					} while (!(stop == i));
    	}
    }
    	
//    CertifiedRolesV2 manipulation routines
    public final int add( TElXMLCertifiedRoleV2 value)
    {
		int result;

		// A null role is not added; -1 tells the caller nothing was stored.
		if (value == null)
		{
      		result = -1;
		}
		else
		{
      		result = FCertifiedRoles.add_2(value);
		}

		return result;
	}
    	
    public final void delete( int Index)
    {
		if (Index < 0 || getCount() <= Index)
		{
        	throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
		}
		
		getCertifiedRole(Index).Free();
		FCertifiedRoles.removeAt(Index);		
		// FCerts is trimmed only when it already reaches Index, since the cache may be shorter
		// than the role list.
		if (Index < FCerts.getCount())
		{
			if (FCerts.getItem(Index) != null)
				((TElX509Certificate) FCerts.getItem(Index)).Free();
			FCerts.removeAt(Index);
		}
	}
    	
    public final int getCount()
    {
		return FCertifiedRoles.getCount();
	}
    	
    public final TElX509Certificate getCertificate(  int index)
    {
		TElXMLCertifiedRoleV2 certrole;
		TElX509Certificate result;
		result = null;

		if (index < 0 || getCount() <= index)
		{
        	throw new  EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		}

      	// Example: with 3 roles, FCerts count 1 and index 2, two nulls are appended, making FCerts
      	// count 3 so that slot 2 exists.
      	if (FCerts.getCount() <= index)
      	{
			while (FCerts.getCount() <= index)
        		FCerts.add_2(null);
			
		}

		result = (TElX509Certificate) FCerts.getItem(index);
      	// If the role has no X509 data, null is returned and the slot stays null, so the role is
      	// checked again on the next call.
      	if (result == null)
      	{
      		certrole = getCertifiedRole(index);
	        if (certrole.FX509AttributeCertificate != null &&
    			!certrole.FX509AttributeCertificate.isEmpty())
    		{
	          result = new TElX509Certificate(null);
        	try
	        {
	          byte[] data = certrole.FX509AttributeCertificate.getData();
	          byte[] lengthData = certrole.FX509AttributeCertificate.getData();
	          // The whole buffer is parsed from offset 0; the length is 0 when the data is null.
	          result.loadFromBuffer(data, 0, (lengthData == null) ?  0 : lengthData.length);
    	      FCerts.setItem(index, result);
				} catch (Throwable e) {
				// On a parse failure the partly built certificate is freed and the error is
				// rethrown; the cache slot stays null.
				Object[] tmp = {result};
				SBUtils.freeAndNil(tmp);
				throw e;
				}
          }
      	}

    return result;
}

    public final TElXMLCertifiedRoleV2 getCertifiedRole(  int index)
    { 
		if (index < 0 || getCount() <= index)
        	throw new  EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		
		return ((TElXMLCertifiedRoleV2) FCertifiedRoles.getItem(index));
	}
	
    public final void insert(  int index, TElXMLCertifiedRoleV2 value) 
    {	  	
		FCertifiedRoles.insert(index, value);
		// A null slot is inserted into FCerts only when the cache already extends past index,
		// which keeps later cached certificates aligned; a shorter cache is filled in later by
		// getCertificate.
		if (index < FCerts.getCount())
			FCerts.insert(index, (Object) null);
    }
    	
    public final int addCertificate(  TElX509Certificate value,  short uIFormat) 
    {
		byte[] data;
		data = value.getCertificateBinary();
		// Wraps the certificate's binary encoding in a new role of the given version. Encoding is
		// set to 1, and the result is add's index.
		TElXMLCertifiedRoleV2 role = new TElXMLCertifiedRoleV2(uIFormat);
		role.getX509AttributeCertificate().setData(data);
		role.getX509AttributeCertificate().setEncoding((short) 1);
		return add(role);
	}
    	
}
