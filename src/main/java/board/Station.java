package board;

/**
 * One of the four stations. The rent doubles with each station the owner holds: 500, 1000, 2000
 * and 4000.
 */
public class Station extends Property {

    public Station(String name, int price) {
        super(name, price);
    }

    public int getRent(int ownedCount) {
        return 500 << (ownedCount - 1);
    }

    @Override
    public int getBaseRent() {
        return getRent(1);
    }

    @Override
    public int getMonopolyRent() {
        return getRent(4);
    }
}
