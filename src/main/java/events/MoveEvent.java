package events;

// A player's turn starts; jailTurns is 0 outside jail.
public class MoveEvent extends GameEvent {

    private final int player;
    private final int jailTurns;

    public MoveEvent(int player, int jailTurns) {
        this.player = player;
        this.jailTurns = jailTurns;
    }

    public int getPlayer() {
        return player;
    }

    public int getJailTurns() {
        return jailTurns;
    }
}
