/* Stand-in for the card-with-a-list of the card library that no registry serves. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/** A card with a header and a list of rows; init() builds it for the card view to show. */
public abstract class CardWithList extends Card {
	/** A row. */
	public interface ListObject {
	}

	/** A row's click listener. */
	public interface OnItemClickListener {
		void onItemClick(ListObject row);
	}

	public static class DefaultListObject implements ListObject {
		public OnItemClickListener listener;

		public DefaultListObject(Card card) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}
	}

	public CardHeader header;
	public List<ListObject> rows;
	public boolean useEmptyView = true;

	public CardWithList(Context context) {
		super(context);
	}

	/** Makes the header. */
	protected abstract CardHeader initCardHeader();

	/** Sets the card up. */
	protected abstract void initCard();

	/** Makes the rows. */
	protected abstract List<ListObject> initChildren();

	/** Binds one row view. */
	public abstract View setupChildView(ListObject row, View view);

	/** The row layout. */
	public abstract int getChildLayoutId();

	public void setUseEmptyView(boolean useEmptyView) {
		this.useEmptyView = useEmptyView;
	}

	public void init() {
		header = initCardHeader();
		initCard();
		rows = initChildren();
	}
}
