/*
 * Keeps a pool of ASN.1 parsers that callers borrow and return, with each list access done under
 * FCS's write lock. A get call takes the first parser not marked busy (of the given class, when
 * one is passed). If none is free, it creates one and adds it to the pool. releaseASN1Parser
 * resets a pooled parser, marks it free and clears the caller's reference. clear frees idle
 * parsers, or all of them, and empties the list; Destroy calls clear and then frees the lock and
 * list.
 */
package obnorix.Base;

public class TElASN1ParserFactory extends TSBBaseObject 
{
	protected TElSharedResource FCS;
	protected ArrayList FList;

	static {
		fpc_init_typed_consts_helper();
	}
	
	public final TElASN1Parser getASN1Parser() {
		TElASN1Parser Result;
		FCS.waitToWrite();
		try {
			int i;
			Result = null;
			for (i = 0; i <= FList.getCount() - 1; i++) {
				// FBusy is set while the lock is held, so two callers cannot take the same parser.
				if (!((TElASN1Parser) FList.getItem(i)).FBusy) {
					Result = (TElASN1Parser) FList.getItem(i);
					Result.FBusy = true;
					break;
				}
			}
			if (Result == null) {
				Result = new TElASN1Parser();
				Result.FBusy = true;
				FList.add_2(Result);
			}
		}
		finally {
			FCS.done();
		}
		return Result;
	}
	
	public final TElASN1Parser getASN1Parser(Class<? extends TElASN1Parser> clazz) {
		TElASN1Parser Result;
		FCS.waitToWrite();
		try {
			int i;
			Result = null;
			for (i = 0; i <= FList.getCount() - 1; i++) {
				// isInstance also accepts subclasses of the requested class.
				if (!((TElASN1Parser) FList.getItem(i)).FBusy && clazz.isInstance(((TElASN1Parser) FList.getItem(i)))) {
					Result = (TElASN1Parser) FList.getItem(i);
					Result.FBusy = true;
					break;
				}
			}
			if (Result == null) {
				Result = TElASN1Parser.createInstance(clazz);
				Result.FBusy = true;
				FList.add_2(Result);
			}
		}
		finally {
			FCS.done();
		}
		return Result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		{
			clear(false);
			Object[] O1 = { FCS };
			SBUtils.freeAndNil(O1);
			FCS = (TElSharedResource) O1[0];
			Object[] O2 = { FList };
			SBUtils.freeAndNil(O2);
			FList = (ArrayList) O2[0];
		}
		super.Destroy();
	}

	public final void clear(boolean forceDelete) {
		FCS.waitToWrite();
		try {
			try {
				int i;
				for (i = 0; i <= FList.getCount() - 1; i++) {
					TElASN1Parser item = (TElASN1Parser) FList.getItem(i);
					// Busy parsers survive unless forced, yet the list is still emptied. A later
					// releaseASN1Parser for one of them therefore fails with error 520.
					if (!item.FBusy || forceDelete) {
						Object[] O1 = {item};
						SBUtils.freeAndNil(O1);
						item = (TElASN1Parser) O1[0];
					}
				}
			}
			finally {
				FList.clear();
			}
		}
		finally {
			FCS.done();
		}
	}

	public final void releaseASN1Parser(TElASN1Parser[] parser) {
		// A null or already-free parser returns at once, without taking the lock.
		if (parser[0] != null && parser[0].FBusy) {
			FCS.waitToWrite();
			try {
				int i;
				boolean poolFound;
				poolFound = false;
				for (i = 0; i <= FList.getCount() - 1; i++) {
					if (FList.getItem(i) == parser[0]) {
						parser[0].reset();
						parser[0].FBusy = false;
						poolFound = true;
						break;
					}
				}
				if (!poolFound)
					throw new EElASN1Error(520, "Object not found in the pool");
				// The parser arrives in a one-element array so the caller's reference can be
				// cleared here.
				parser[0] = null;
			}
			finally {
				FCS.done();
			}
		}
	}

	public TElASN1ParserFactory() {
		super();
		
		FCS = new TElSharedResource();
		FList = new ArrayList();
	}

}
