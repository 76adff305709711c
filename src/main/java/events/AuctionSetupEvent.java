package events;

/**
 * Asks a human for a bid (getAuction().placeBid) or to leave (getAuction().withdraw); bidder is
 * the leader, -1 before any bid.
 */
public class AuctionSetupEvent extends GameEvent {

    private final listeners.Seat auction;
    private final int player;
    private final int bid;

    public AuctionSetupEvent(listeners.Seat auction, int player, int square, int bid, int bidder) {
        this.auction = auction;
        this.player = player;
        this.bid = bid;
    }

    public listeners.Seat getAuction() {
        return auction;
    }

    public int getPlayer() {
        return player;
    }

    public int getBid() {
        return bid;
    }
}
