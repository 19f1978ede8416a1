/* Stand-in for the card header of the shrunk card library that no registry serves. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	/** The title. */
	public String A;
	/** The layout that the card view inflates for the header. */
	public final int layoutId;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	/** Binds the inflated header view. */
	public void a(View view) {
	}
}
