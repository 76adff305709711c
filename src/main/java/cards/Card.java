package cards;

// A chance or community card, with the text the game screen shows.
public class Card {

    private final boolean chance;
    private final String text;

    public Card(boolean chance, String text) {
        this.chance = chance;
        this.text = text;
    }

    public boolean isChance() {
        return chance;
    }

    public String getText() {
        return text;
    }
}
