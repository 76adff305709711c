package events;

// The game is over: the winner, or a draw (winner -1).
public class GameEndEvent extends GameEvent {

    private final int winner;
    private final boolean draw;

    public GameEndEvent(int winner, boolean draw) {
        this.winner = winner;
        this.draw = draw;
    }

    public int getWinner() {
        return winner;
    }

    public boolean isDraw() {
        return draw;
    }
}
