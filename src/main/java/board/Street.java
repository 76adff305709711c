package board;

/**
 * A street of one of the eight colour groups. It can hold up to five houses (the fifth is the
 * hotel); the rent grows with them from the base rent, which is a tenth of the price.
 */
public class Street extends Property {

    // Rent with 0..5 houses, as a multiple of the base rent
    private static final int[] RENT_FACTORS = {1, 4, 12, 30, 40, 50};

    private final int group;
    private final int color;
    private final int housePrice;

    public Street(String name, int group, int color, int price, int housePrice) {
        super(name, price);
        this.group = group;
        this.color = color;
        this.housePrice = housePrice;
    }

    public int getGroup() {
        return group;
    }

    // Colour of the group, as an ARGB value
    public int getColor() {
        return color;
    }

    public int getHousePrice() {
        return housePrice;
    }

    // Rent with the given number of houses, 0 to 5
    public int getHouseRent(int houses) {
        return getBaseRent() * RENT_FACTORS[houses];
    }

    // Rent gained by each house on average, from bare to hotel
    public int getHouseValue() {
        return (getHouseRent(5) - getHouseRent(0)) / 5;
    }

    @Override
    public int getBaseRent() {
        return getPrice() / 10;
    }

    // A whole group without houses charges double rent.
    @Override
    public int getMonopolyRent() {
        return getBaseRent() * 2;
    }
}
