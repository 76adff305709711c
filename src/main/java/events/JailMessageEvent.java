package events;

// A player leaves jail. Reason: 0 card, 1 paid, 2 doubles, 3 rewarded ad.
public class JailMessageEvent extends GameEvent {

    private final int player;
    private final int reason;

    public JailMessageEvent(int player, int reason) {
        this.player = player;
        this.reason = reason;
    }

    public int getPlayer() {
        return player;
    }

    public int getReason() {
        return reason;
    }
}
