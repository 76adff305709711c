package events;

// Asks a human to answer a trade offer, through getPlayer().acceptOffer.
public class LandingEvent extends GameEvent {

    private final listeners.Seat player;
    private final app.game.Trade offer;

    public LandingEvent(listeners.Seat player, app.game.Trade offer) {
        this.player = player;
        this.offer = offer;
    }

    public listeners.Seat getPlayer() {
        return player;
    }

    public app.game.Trade getOffer() {
        return offer;
    }
}
