package events;

// A player goes bankrupt and leaves the game.
public class OutEvent extends GameEvent {

    private final int player;

    public OutEvent(int player) {
        this.player = player;
    }

    public int getPlayer() {
        return player;
    }
}
