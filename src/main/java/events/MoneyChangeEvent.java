/*
 * Holds one player's cash change for the screen: the seat index, the signed change and the
 * resulting balance, all fixed by the constructor and read through the accessors.
 */
package events;

// A player's cash changes by amount, leaving newBalance.
public class MoneyChangeEvent extends GameEvent {

    private final int playerIndex;
    private final int amount;
    private final int newBalance;

    public MoneyChangeEvent(int playerIndex, int amount, int newBalance) {
        this.playerIndex = playerIndex;
        this.amount = amount;
        this.newBalance = newBalance;
    }

    public int playerIndex() {
        return playerIndex;
    }

    public int amount() {
        return amount;
    }

    public int newBalance() {
        return newBalance;
    }
}
