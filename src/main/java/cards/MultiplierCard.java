package cards;

// The drawer pays the multiplier once for each utility they own.
public class MultiplierCard extends Card {

    private final int multiplier;

    public MultiplierCard(boolean chance, String text, int multiplier) {
        super(chance, text);
        this.multiplier = multiplier;
    }

    public int multiplier() {
        return multiplier;
    }
}
