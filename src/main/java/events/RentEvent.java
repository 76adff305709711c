package events;

// A player sells a house of a street back to the bank.
public class RentEvent extends GameEvent {

    private final int player;
    private final int square;

    public RentEvent(int player, int square) {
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
