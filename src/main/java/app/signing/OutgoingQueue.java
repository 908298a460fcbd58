/*
 * Doubly linked queue of NamedBuffer objects; append adds at the tail and remove unlinks a buffer
 * from any place.
 */
package app.signing;

public final class OutgoingQueue extends MessageBase {

	/**
	 * head is the oldest buffer; next points toward head and prev toward tail, so for fresh
	 * buffers head.next and tail.prev stay null.
	 */
	public NamedBuffer head = null;
	public NamedBuffer tail = null;

	public final void append(NamedBuffer x) {
		// Re-appending a buffer that sits at either end unlinks it first, which moves it to the
		// tail.
		if (head == x || tail == x)
			remove(x);
		if (tail == null) {
			head = x;
			tail = x;
		} else {
			// Unlink the buffer first if it is still chained elsewhere
			if (x.next != null || x.prev != null) {
				if (x.next != null)
					x.next.prev = x.prev;
				if (x.prev != null)
					x.prev.next = x.next;
				x.prev = null;
				x.next = null;
			}
			x.next = tail;
			tail.prev = x;
			tail = x;
		}
	}

	public final void remove(NamedBuffer x) {
		if (head == x)
			head = x.prev;

		if (tail == x)
			tail = x.next;

		if (x.next != null)
			x.next.prev = x.prev;
		if (x.prev != null)
			x.prev.next = x.next;
		x.prev = null;
		x.next = null;
	}

}
