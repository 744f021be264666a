package com.rallarex.idverification.hz.view.cardui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rallarex.idverification.hz.card.CardImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The result screen's card stack (view id cardsview): the added cards, one below the other, shown on
 * refresh(). The stack does not switch cards by swiping; its one caller turns swiping off, and the
 * flag is only kept.
 */
public class CardUI extends LinearLayout {
    private List<CardImage> cards = new ArrayList<>();
    private boolean swipeable;

    public CardUI(Context context) {
        this(context, null);
    }

    public CardUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public void addCard(CardImage card) {
        cards.add(card);
    }

    public void clearCards() {
        cards.clear();
        removeAllViews();
    }

    /**
     * Shows the cards added so far.
     */
    public void refresh() {
        removeAllViews();
        for (CardImage card : cards) {
            addView(card.getView(getContext()));
        }
    }
}
