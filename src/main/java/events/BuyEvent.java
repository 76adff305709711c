package events;

// A player buys a street outright at its price.
public class BuyEvent extends GameEvent {

    private final int square;

    public BuyEvent(int player, int square) {
        this.square = square;
    }

    public int getSquare() {
        return square;
    }
}
