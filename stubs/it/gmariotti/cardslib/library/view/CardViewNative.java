/* Stand-in for the card view of the card library that no registry serves. */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/** Shows a built card: its header, then one view per row; a click on a row calls its listener. */
public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		final CardWithList list = (CardWithList) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(list.header.layoutId, this, false);
		list.header.setupInnerViewElements(header);
		addView(header);
		for (final CardWithList.ListObject row : list.rows) {
			View view = list.setupChildView(row, inflater.inflate(list.getChildLayoutId(), this, false));
			if (row instanceof CardWithList.DefaultListObject && ((CardWithList.DefaultListObject) row).listener != null) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((CardWithList.DefaultListObject) row).listener.onItemClick(row);
					}
				});
			}
			addView(view);
		}
	}

	/** Replaces the card shown. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
