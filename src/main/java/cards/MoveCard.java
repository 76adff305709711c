package cards;

/**
 * Moves the drawer three squares back, to the next station, or to a target square. Passing the
 * start on the way pays the salary only when the card says so.
 */
public class MoveCard extends Card {

    private final int target;
    private final boolean backThree;
    private final boolean nearestStation;
    private final boolean collectsSalary;

    public MoveCard(boolean chance, String text, int target, boolean backThree, boolean nearestStation,
                    boolean collectsSalary) {
        super(chance, text);
        this.target = target;
        this.backThree = backThree;
        this.nearestStation = nearestStation;
        this.collectsSalary = collectsSalary;
    }

    public int target() {
        return target;
    }

    public boolean isBackThree() {
        return backThree;
    }

    public boolean isNearestStation() {
        return nearestStation;
    }

    public boolean collectsSalary() {
        return collectsSalary;
    }
}
