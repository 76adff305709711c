package events;

// A player is ready to roll: the screen rolls the dice and passes them to getRoll().rollDice.
public class TurnEvent extends GameEvent {

    private final int player;
    private final app.game.TurnHandler roll;

    public TurnEvent(int player, app.game.TurnHandler roll) {
        this.player = player;
        this.roll = roll;
    }

    public int getPlayer() {
        return player;
    }

    public app.game.TurnHandler getRoll() {
        return roll;
    }
}
