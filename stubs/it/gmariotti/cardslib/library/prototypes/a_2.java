/* Stand-in for the card-with-a-list of the shrunk card library that no registry serves. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/** A card with a header and a list of rows; w() builds it for the card view to show. */
public abstract class a_2 extends b_2 {
	/** A row. */
	public interface c_2 {
	}

	/** A row's click listener. */
	public interface d_2 {
		void a(c_2 row);
	}

	public static class a_3 implements c_2 {
		public d_2 listener;

		public a_3(b_2 card) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	public i header;
	public List<c_2> rows;
	public boolean useEmptyView = true;

	public a_2(Context context) {
		super(context);
	}

	/** Makes the header. */
	protected abstract i a();

	/** Sets the card up. */
	protected abstract void b();

	/** Makes the rows. */
	protected abstract List<c_2> c();

	/** Binds one row view. */
	public abstract View a(c_2 row, View view);

	/** The row layout. */
	public abstract int d();

	public void a(boolean useEmptyView) {
		this.useEmptyView = useEmptyView;
	}

	public void w() {
		header = a();
		b();
		rows = c();
	}
}
