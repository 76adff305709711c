package events;

// A player pays rent for a square to its owner; the balances after payment are also given.
public class RentPaymentEvent extends GameEvent {

    private final int payer;
    private final int receiver;
    private final int amount;

    public RentPaymentEvent(int payer, int receiver, int square, int amount, int payerAfter, int receiverAfter) {
        this.payer = payer;
        this.receiver = receiver;
        this.amount = amount;
    }

    public int getPayer() {
        return payer;
    }

    public int getReceiver() {
        return receiver;
    }

    public int getAmount() {
        return amount;
    }
}
