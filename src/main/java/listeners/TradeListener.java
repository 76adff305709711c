package listeners;

import app.game.Trade;

// Trades between players, and the relays that ask a human about jail, turn options and offers.
public interface TradeListener {

    void evaluateTrade(Trade trade);

    void applyTrade(Trade trade);

    // Asks a human to answer a trade offer (LandingEvent).
    void askTradeAnswer(Seat seat, Trade trade);

    // Asks a human in jail how to leave it (JailEvent).
    void askJailExit(Seat seat, int cards, boolean canPay, int turns);

    // Shows a human the turn options of a mode (DangerEvent).
    void showTurnOptions(Seat seat, int mode, int player);
}
