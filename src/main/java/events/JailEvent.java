package events;

/**
 * Asks a human in jail how to leave it, through getSeat().leaveJail: 11 card, 12 pay, 13 roll for
 * doubles, 14 rewarded ad.
 */
public class JailEvent extends GameEvent {

    private final listeners.Seat seat;
    private final int cards;
    private final boolean canPay;
    private final int turns;

    public JailEvent(listeners.Seat seat, int cards, boolean canPay, int turns) {
        this.seat = seat;
        this.cards = cards;
        this.canPay = canPay;
        this.turns = turns;
    }

    public listeners.Seat getSeat() {
        return seat;
    }

    public int getCards() {
        return cards;
    }

    public boolean canPay() {
        return canPay;
    }

    public int getTurns() {
        return turns;
    }
}
