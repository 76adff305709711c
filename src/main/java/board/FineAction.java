package board;

// A tax square: the lander pays the amount to the bank.
public class FineAction extends BoardAction {

    private final int amount;

    public FineAction(String name, int amount) {
        super(name);
        this.amount = amount;
    }

    public int amount() {
        return amount;
    }
}
