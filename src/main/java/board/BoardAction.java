package board;

/**
 * A square of the board. Squares that do nothing when landed on (start, jail visit, rest) are plain
 * BoardActions; the others are its subclasses.
 */
public class BoardAction {

    private final String name;

    public BoardAction(String name) {
        this.name = name;
    }

    // Name shown by the game screen
    public String getName() {
        return name;
    }
}
