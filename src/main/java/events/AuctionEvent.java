package events;

// A player leaves the auction; the leader and the bid are those standing then.
public class AuctionEvent extends GameEvent {

    private final int player;

    public AuctionEvent(int player, int leader, int bid) {
        this.player = player;
    }

    public int getPlayer() {
        return player;
    }
}
