/* Stand-in for the card header of the card library that no registry serves. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	/** The title. */
	public String mTitle;
	/** The layout that the card view inflates for the header. */
	public final int layoutId;

	public CardHeader(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	/** Binds the inflated header view. */
	public void setupInnerViewElements(View view) {
	}
}
