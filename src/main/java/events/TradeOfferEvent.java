package events;

// A trade offer has been answered; the trade says whether it was accepted.
public class TradeOfferEvent extends GameEvent {

    private final app.game.Trade offer;

    public TradeOfferEvent(app.game.Trade offer) {
        this.offer = offer;
    }

    public app.game.Trade getOffer() {
        return offer;
    }
}
