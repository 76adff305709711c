package board;

/**
 * One of the two utilities. The rent is the dice total times a multiplier: 100 when the owner holds
 * one utility, 250 with both.
 */
public class Utility extends Property {

    // A typical dice total, used where no roll is known
    private static final int AVERAGE_ROLL = 7;

    public Utility(String name, int price) {
        super(name, price);
    }

    // Multiplier of the dice total
    public int getRent(int ownedCount) {
        return ownedCount >= 2 ? 250 : 100;
    }

    @Override
    public int getBaseRent() {
        return getRent(1) * AVERAGE_ROLL;
    }

    @Override
    public int getMonopolyRent() {
        return getRent(2) * AVERAGE_ROLL;
    }
}
