package events;

// A player lifts the mortgage of a square.
public class UnmortgageEvent extends GameEvent {

    private final int player;
    private final int cell;

    public UnmortgageEvent(int player, int cell) {
        this.player = player;
        this.cell = cell;
    }

    public int getPlayer() {
        return player;
    }

    public int getCell() {
        return cell;
    }
}
