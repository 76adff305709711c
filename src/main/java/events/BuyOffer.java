package events;

/**
 * Asks a human who landed on a free square to buy it or auction it (buy or auction).
 */
public class BuyOffer extends GameEvent {

    private final int square;

    public BuyOffer(listeners.Seat seat, int square) {
        this.square = square;
    }

    public int getSquare() {
        return square;
    }
}
