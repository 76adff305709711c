package events;

// Shows a human the turn options: mode 0 roll, 1 raise money or go bankrupt, 2 end the turn.
public class DangerEvent extends GameEvent {

    private final listeners.Seat actions;
    private final int mode;
    private final int player;

    public DangerEvent(listeners.Seat actions, int mode, int player) {
        this.actions = actions;
        this.mode = mode;
        this.player = player;
    }

    public listeners.Seat getActions() {
        return actions;
    }

    public int getMode() {
        return mode;
    }

    public int getPlayer() {
        return player;
    }
}
