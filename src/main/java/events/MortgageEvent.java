/*
 * Holds the seat that mortgaged a square and that square's index, both fixed by the constructor
 * and only read afterwards.
 */
package events;

// A player mortgages a square.
public class MortgageEvent extends GameEvent {

    private final int player;
    private final int cell;

    public MortgageEvent(int player, int cell) {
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
