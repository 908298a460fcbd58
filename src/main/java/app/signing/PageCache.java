/*
 * Keeps a list of TransferState entries, each mapping an offset to a copied CertificateSpec.
 * Entries marked done act as free slots that putPage reuses; removePage frees an entry and deletes
 * it from the list only while the list holds more than maxSize (100) entries. getPage, putPage and
 * removePage each hold the shared resource's write lock for their whole body and release it in
 * finally.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.TElSharedResource;

public final class PageCache extends MessageBase {
	/**
	 * In each entry, done=true marks a free slot, bytes is the offset key, and handler is the
	 * stored copy.
	 */
	public final ArrayList entries;
	public final int maxSize;
	public final TElSharedResource lock;

	public PageCache() {
		entries = new ArrayList();
		lock = new TElSharedResource();
		maxSize = 100;
	}

	// Returns the entry as a TransferState, or null when it holds some other object.
	private static TransferState asTransferState(Object entry) {
		return entry instanceof TransferState ? (TransferState) entry : null;
	}

	/**
	 * Returns the stored object itself, not a copy, for the first live entry whose offset matches.
	 * It returns null when there is none; free slots with a matching offset are ignored.
	 */
	public final CertificateSpec getPage(long offset) {
		CertificateSpec result;
		lock.waitToWrite();
		try {
			result = null;
			TransferState item = null;
			int count = entries.getCount();
			int i = 0;
			while (i < count) {
				if (!asTransferState(entries.get(i)).done && asTransferState(entries.get(i)).bytes == offset) {
					item = asTransferState(entries.get(i));
					break;
				}
				i = i + 1;
			}
			if (item != null) {
				result = item.handler;
			}
		} finally {
			lock.done();
		}
		return result;
	}

	/**
	 * Does not look for a live entry with the same offset, so putting one offset twice creates two
	 * live entries, and getPage returns the earlier one.
	 */
	public final void putPage(long offset, CertificateSpec data) {
		lock.waitToWrite();
		try {
			TransferState item = null;
			int count = entries.getCount();
			int i = 0;
			while (i < count) {
				if (asTransferState(entries.get(i)).done) {
					item = asTransferState(entries.get(i));
					break;
				}
				i = i + 1;
			}
			if (item != null) {
				item.done = false;
				item.bytes = offset;
				// A reused slot gets a fresh copy of data, or null when data is null. It is left
				// alone when it already holds the same reference.
				if (item.handler != data) {
					if (item.handler != null) {
						item.handler = null;
					}
					if (data != null) {
						item.handler = new CertificateSpec();
						item.handler.copyFrom(data);
					}
				}
			} else {
				// With no free slot, a new entry is appended, so the list grows past maxSize until
				// removals trim it.
				item = new TransferState();
				item.done = false;
				item.bytes = offset;
				item.handler = new CertificateSpec();
				item.handler.copyFrom(data);
				entries.add_2(item);
			}
		} finally {
			lock.done();
		}
	}

	public final void removePage(long offset) {
		lock.waitToWrite();
		try {
			int count = entries.getCount();
			int i = 0;
			while (i < count) {
				// Only the first live entry for the offset is freed.
				if (!asTransferState(entries.get(i)).done && asTransferState(entries.get(i)).bytes == offset) {
					asTransferState(entries.get(i)).done = true;
					// With 100 entries the freed slot stays in the list for reuse; with 101 it is
					// removed.
					if (entries.getCount() > this.maxSize) {
						if (asTransferState(entries.get(i)).handler != null) {
							CertificateSpec obj = asTransferState(entries.get(i)).handler;
							asTransferState(entries.get(i)).handler = null;
						}
						TransferState obj = asTransferState(entries.get(i));
						entries.removeAt(i);
					}
					break;
				}
				i = i + 1;
			}
		} finally {
			lock.done();
		}
	}
}
