package board;

/**
 * A square that can be bought: a street, a station or a utility. Mortgaging pays half the price,
 * and lifting the mortgage costs that value plus a tenth.
 */
public abstract class Property extends BoardAction {

    private final int price;

    public Property(String name, int price) {
        super(name);
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public int getMortgageValue() {
        return price / 2;
    }

    // For example, a mortgage value of 2000 costs 2200 to lift.
    public int redeemCost() {
        return getMortgageValue() + getMortgageValue() / 10;
    }

    // Rent with a single square of its kind and no houses
    public abstract int getBaseRent();

    // Rent when the owner holds every square of its kind (or group), still without houses
    public abstract int getMonopolyRent();
}
