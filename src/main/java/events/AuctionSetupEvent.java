package events;

/**
 * Asks a human for a bid (getSeat().placeBid) or to leave (getSeat().withdraw); bidder is
 * the leader, -1 before any bid.
 */
public class AuctionSetupEvent extends GameEvent {

    private final listeners.Seat seat;
    private final int player;
    private final int bid;

    public AuctionSetupEvent(listeners.Seat seat, int player, int square, int bid, int bidder) {
        this.seat = seat;
        this.player = player;
        this.bid = bid;
    }

    public listeners.Seat getSeat() {
        return seat;
    }

    public int getPlayer() {
        return player;
    }

    public int getBid() {
        return bid;
    }
}
