package events;

// The square is put up for auction.
public class AuctionStartEvent extends GameEvent {

    private final int square;

    public AuctionStartEvent(int square) {
        this.square = square;
    }

    public int getSquare() {
        return square;
    }
}
