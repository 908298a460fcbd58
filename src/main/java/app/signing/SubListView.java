/*
 * Sublist wrapper that sends both conversion directions to the list it was cut from, so its
 * elements convert exactly as in that parent.
 */
package app.signing;

import java.util.List;

public final class SubListView extends ListWrapper {
		public final ListWrapper source;

		public SubListView(ListWrapper source, List subList,
				boolean readOnly) {
			super(subList, readOnly);
			this.source = source;
		}

		@Override
		public final Object convertOut(Object item) {
			return source.convertOut(item);
		}

		@Override
		public final Object convertIn(Object item) {
			return source.convertIn(item);
		}

	}
