package ixrabex.dalrenix.jugadores;

import app.game.GameSession;
import app.game.Trade;
import listeners.Seat;

/**
 * A person at the screen. Each question of the game is posted for the screen through the session's
 * relays, with this player as the Seat that carries the person's answer back.
 */
public class HumanPlayer extends GameContext implements Seat {

    private GameSession session;
    // Set while the player must raise money; the first action that brings cash to 0 or more ends it.
    private boolean settling;

    public HumanPlayer(String name, int money) {
        super(name, money);
    }

    public void setControlador(GameSession session) {
        this.session = session;
    }

    @Override
    public void beginTurn(GameSession session, int jailTurns) {
        this.session = session;
        if (jailTurns > 0) {
            session.askJailExit(this, jailCards, money() >= 1000, jailTurns);
        } else {
            session.showTurnOptions(this, 0, playerId);
        }
    }

    @Override
    public void takeTurn(GameSession session) {
        this.session = session;
        session.showTurnOptions(this, 2, playerId);
    }

    @Override
    public void offerProperty(GameSession session, int square) {
        this.session = session;
        session.askToBuy(this, square);
    }

    @Override
    public void askBid(GameSession session, int square, int bid, int bidder) {
        this.session = session;
        session.askForBid(this, playerId, square, bid, bidder);
    }

    @Override
    public void settleDebt(GameSession session) {
        this.session = session;
        settling = true;
        session.showTurnOptions(this, 1, playerId);
    }

    @Override
    public void answerTrade(GameSession session, Trade trade) {
        this.session = session;
        session.askTradeAnswer(this, trade);
    }

    // The screen shows the outcome (TradeOfferEvent); a sale may have settled a debt.
    @Override
    public void tradeAnswered(GameSession session, Trade trade) {
        settled();
    }

    @Override
    public void roll() {
        session.requestRoll();
    }

    @Override
    public void endTurn() {
        session.nextTurn();
    }

    @Override
    public void goBankrupt() {
        settling = false;
        out = true;
        session.bankrupt(this);
    }

    @Override
    public void confirmDebtPaid() {
        settled();
    }

    @Override
    public void auction() {
        session.startAuction();
    }

    @Override
    public void buy() {
        session.buyProperty();
    }

    @Override
    public void buyHouse(int square) {
        session.buildHouse(this, square);
    }

    @Override
    public void sellHouse(int square) {
        session.sellHouse(this, square);
        settled();
    }

    @Override
    public void mortgage(int square) {
        session.mortgage(this, square);
        settled();
    }

    @Override
    public void redeem(int square) {
        session.redeem(this, square);
    }

    @Override
    public void proposeTrade(Trade trade) {
        session.evaluateTrade(trade);
    }

    @Override
    public void acceptOffer(Trade trade, boolean refuse) {
        trade.setAccepted(!refuse);
        session.applyTrade(trade);
        settled();
    }

    // 13 (roll for doubles) leaves jail only if the dice say so.
    @Override
    public void leaveJail(int code) {
        if (code == 11 && jailCards > 0) {
            jailCards--;
            session.jailChoice(0);
        } else if (code == 12) {
            session.jailChoice(1);
        } else if (code == 14) {
            session.jailChoice(3);
        }
        session.requestRoll();
    }

    @Override
    public void placeBid(int amount) {
        session.bid(this, amount);
    }

    @Override
    public void withdraw() {
        session.leaveAuction(this);
    }

    private void settled() {
        if (settling && money() >= 0) {
            settling = false;
            session.finishAction(this);
        }
    }
}
