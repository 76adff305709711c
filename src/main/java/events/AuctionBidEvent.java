package events;

// A player makes a valid bid in the auction.
public class AuctionBidEvent extends GameEvent {

    private final int player;
    private final int amount;

    public AuctionBidEvent(int player, int amount) {
        this.player = player;
        this.amount = amount;
    }

    public int getPlayer() {
        return player;
    }

    public int getAmount() {
        return amount;
    }
}
