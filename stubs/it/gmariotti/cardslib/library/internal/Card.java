/* Stand-in for the card class of the card library that no registry serves: a card and its Context. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	protected Context mContext;

	public Card(Context context) {
		mContext = context;
	}
}
