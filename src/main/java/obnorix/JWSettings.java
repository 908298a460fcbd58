/*
 * Wraps one JsonHeaderPair and exposes it as JWS header settings: two header parameter names held
 * as plain fields, and protected and unprotected headers held as parsed entities. Header getters
 * serialize the entity through write() and give an empty string when it is absent, while header
 * setters parse the text into the entity. Failures surface as ObnoRixException wrapping the
 * OperationException.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.JsonHeaderPair;
import app.signing.OperationException;

public class JWSettings implements Cloneable {
	private JsonHeaderPair core;
	
	public JWSettings() {
		core = new JsonHeaderPair();
	}
	
	/**
	 * Deep copy: newInstance creates a fresh core and copyFrom fills it, and the result is cast
	 * back, so newInstance must yield a JsonHeaderPair.
	 */
	public Object clone() {
		JsonHeaderPair core = this.core;
		CloneableState copy = core.newInstance();
		copy.copyFrom(core);
		return new JWSettings((JsonHeaderPair) copy);
	}
	
	public String getKeyHeaderParams(){ 
		return core.headerName;	
	}
	
	public String getProtectedHeader(){ 
		// A missing entity gives "" rather than null.
		if (core.firstEntity != null)
			return core.firstEntity.write();
		 else
			return "";
	}
	  
	public String getUnprotectedHeader(){ 
		if (core.secondEntity != null)
			return core.secondEntity.write();
		else
			return "";
	}
	  
	public String getUnprotectedHeaderParams(){ 
		return core.label;
	}
	
	/**
	 * Any OperationException is rethrown wrapped in ObnoRixException.
	 */
	public void setKeyHeaderParams(String value) throws ObnoRixException { 
		try {
			core.headerName = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		} 
	}
	
	public void setUnprotectedHeaderParams(String value) throws ObnoRixException { 
		try {
			core.label = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Keeps the given core without copying, so edits through this wrapper change the same core
	 * that JWSettingsList stores.
	 */
	public JWSettings(JsonHeaderPair core) {
		this.core = core;
	}
	
	public JsonHeaderPair getCore() {
		return core;
	}
	
	/**
	 * The value is parsed as the first entity. A parse failure comes back as
	 * ObnoRixException.
	 */
	public void setProtectedHeader(String value) throws ObnoRixException {
		try {
			core.parseFirstEntity(value);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public void setUnprotectedHeader(String value) throws ObnoRixException{
		try {
			core.parseSecondEntity(value);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

}
