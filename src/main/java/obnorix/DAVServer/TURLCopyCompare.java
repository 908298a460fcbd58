package obnorix.DAVServer;

import java.util.Comparator;

import app.crypto.support.EventSender;

import obnorix.DAVCommon.SBWebDAVCommon;

// Order URLs for processing in the right order

class TURLCopyCompare extends EventSender implements Comparator {
	/**
	 * Collection status decides first: a collection URL precedes any non-collection URL, whatever
	 * its slash count. Only ties on that are ordered by slash count, and equal counts give 0.
	 */
	@Override
	public final int compare(Object o1, Object o2) {
		int Result;

		String URL1 = (String) o1;
		String URL2 = (String) o2;

	// Collection URLs go before the other URLs
		if (SBWebDAVCommon.collectionURL(URL1) && !SBWebDAVCommon.collectionURL(URL2))
			Result = -1;
		else
		if (SBWebDAVCommon.collectionURL(URL2) && !SBWebDAVCommon.collectionURL(URL1))
			Result = 1;
		else
		{
			int N1 = SBWebDAVServer.slashCount(URL1);
			int N2 = SBWebDAVServer.slashCount(URL2);

		// URLs with fewer slashes go before ones with more slashes
			if (N2 < N1)
				Result = 1;
			else
			if (N2 > N1)
				Result = -1;
			else
				Result = 0;
		}

		return Result;
	}

	public TURLCopyCompare() {
		super();
	}

}
