package events;

// A player draws a chance or community card.
public class RentMessageEvent extends GameEvent {

    private final cards.Card card;

    public RentMessageEvent(int player, cards.Card card) {
        this.card = card;
    }

    public cards.Card getCard() {
        return card;
    }
}
