package board;

// A chance square: the lander draws a chance card.
public class ChanceAction extends BoardAction {

    public ChanceAction(String name) {
        super(name);
    }
}
