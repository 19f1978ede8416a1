/* Stand-in for the card class of the shrunk card library that no registry serves: a card and its Context. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected Context v;

	public b_2(Context context) {
		v = context;
	}
}
