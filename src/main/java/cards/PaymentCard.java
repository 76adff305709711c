package cards;

/**
 * The drawer receives the amount from the bank, or from every other player still in when it is
 * per player. A negative amount is paid instead.
 */
public class PaymentCard extends Card {

    private final int amount;
    private final boolean perPlayer;

    public PaymentCard(boolean chance, String text, int amount, boolean perPlayer) {
        super(chance, text);
        this.amount = amount;
        this.perPlayer = perPlayer;
    }

    public int amount() {
        return amount;
    }

    public boolean isPerPlayer() {
        return perPlayer;
    }
}
