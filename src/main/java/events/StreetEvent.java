package events;

// The auction is over: the winner (-1 when nobody bid) gets the square for the amount.
public class StreetEvent extends GameEvent {

    private final int winner;
    private final int square;
    private final int amount;

    public StreetEvent(int winner, int square, int amount) {
        this.winner = winner;
        this.square = square;
        this.amount = amount;
    }

    public int getWinner() {
        return winner;
    }

    public int getSquare() {
        return square;
    }

    public int getAmount() {
        return amount;
    }
}
