package events;

// A player becomes the owner of a square, by buying it or winning its auction, for the amount.
public class PropertyOwnerEvent extends GameEvent {

    private final int player;
    private final int square;
    private final int amount;

    public PropertyOwnerEvent(int player, int square, int amount) {
        this.player = player;
        this.square = square;
        this.amount = amount;
    }

    public int getPlayer() {
        return player;
    }

    public int getSquare() {
        return square;
    }

    public int getAmount() {
        return amount;
    }
}
