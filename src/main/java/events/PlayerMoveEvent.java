package events;

// A token moves to a square, or is sent to jail (after a third doubles or not).
public class PlayerMoveEvent extends GameEvent {

    private final int player;
    private final int targetSquare;
    private final boolean inJail;
    private final boolean threeDoubles;

    public PlayerMoveEvent(int player, int targetSquare, boolean inJail, boolean threeDoubles) {
        this.player = player;
        this.targetSquare = targetSquare;
        this.inJail = inJail;
        this.threeDoubles = threeDoubles;
    }

    public int player() {
        return player;
    }

    public int targetSquare() {
        return targetSquare;
    }

    public boolean inJail() {
        return inJail;
    }

    public boolean isThreeDoubles() {
        return threeDoubles;
    }
}
