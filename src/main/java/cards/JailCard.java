package cards;

// Either a card the player keeps to leave jail later (safe) or one that sends the player to jail.
public class JailCard extends Card {

    private final boolean safe;

    public JailCard(boolean chance, String text, boolean safe) {
        super(chance, text);
        this.safe = safe;
    }

    public boolean isSafe() {
        return safe;
    }
}
