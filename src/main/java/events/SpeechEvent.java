package events;

// The game starts or resumes: every player's cash and the seat that plays first.
public class SpeechEvent extends GameEvent {

    private final int[] money;
    private final int player;

    public SpeechEvent(int[] money, int player) {
        this.money = money;
        this.player = player;
    }

    public int[] getMoney() {
        return money;
    }

    public int getPlayer() {
        return player;
    }
}
