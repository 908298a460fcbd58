/*
 * Pool factory that creates one DNS-over-TLS client per server address, leaving every other
 * setting at the client's constructor defaults.
 */
package obnorix.SSL.Client;

import obnorix.Base.TElCustomDNSClient;
import obnorix.Base.TElDNSClientPoolFactory;

class TElDNSOverTLSFactory extends TElDNSClientPoolFactory
{
	public TElDNSOverTLSFactory()
	{
		super();
	}
	
	@Override
	public TElCustomDNSClient createClient(String address)
	{
		TElCustomDNSClient client = new TElDNSOverTLSClient();
		client.setAddress(address);
		return client;
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	static { fpc_init_typed_consts_helper(); }
}
