/*
 * Joins the stored cookie list into one Cookie header value, and replaces that list from text in
 * setCookie.
 */
package obnorix.HTTP.Client;

import obnorix.HTTP.TElHTTPCustomRequestParams;

@SuppressWarnings("unused")
public class TElHTTPRequestParams extends TElHTTPCustomRequestParams 
{
  public final String getCookie() {
    String result;

    if ( FCookies.getCount() != 0 ) 
    {
      int i;

      // A single cookie is returned unchanged. With "a=1" and "b=2" the loop builds "a=1; b=2",
      // putting the separator only between entries.
      if ( FCookies.getCount() == 1) 
      {
        result = FCookies.getString( 0 );
      }
      else
      {
      	result = "";
	      StringBuilder s = new StringBuilder();
	      for (i = 0; i <= FCookies.getCount() - 1; i++) 
	      {
	      	if (i > 0) s.append("; ");
	      	s = s.append( FCookies.getString( i ) );
	      }
	      if (i > 0) result = s.toString();
      }
    } 
    else
    {
	    result = "";
    }

    return result;
  }

  public final void setCookie(String v) {
    this.FCookies.setText( v );
  }

}
