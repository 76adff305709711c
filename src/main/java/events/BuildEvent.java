package events;

// A player builds a house on a street.
public class BuildEvent extends GameEvent {

    private final int player;
    private final int square;

    public BuildEvent(int player, int square) {
        this.player = player;
        this.square = square;
    }

    public int getPlayer() {
        return player;
    }

    public int getSquare() {
        return square;
    }
}
