package board;

// A community square: the lander draws a community card.
public class CommunityAction extends BoardAction {

    public CommunityAction(String name) {
        super(name);
    }
}
