package ixrabex.dalrenix.jugadores;

import app.game.GameSession;
import app.game.Trade;

/**
 * A player as GameSession sees it: cash, seat and kept jail cards, and the questions the game asks
 * it. Each question is answered by calling the session back, at once or later.
 */
public abstract class GameContext {

    // Seat of this player
    public int playerId;
    // Every seat of the game, this one included
    public GameContext[] players;
    // Kept cards that free the player from jail
    public int jailCards;

    private final String name;
    private int money;
    // Set once the player has gone bankrupt
    protected boolean out;

    protected GameContext(String name, int money) {
        this.name = name;
        this.money = money;
    }

    public String name() {
        return name;
    }

    public int money() {
        return money;
    }

    public void addMoney(int delta) {
        money += delta;
    }

    public boolean isOut() {
        return out;
    }

    public void setSeat(int seat) {
        playerId = seat;
    }

    public void setPlayers(GameContext[] players) {
        this.players = players;
    }

    public void restore(int money, int jailCards, boolean out) {
        this.money = money;
        this.jailCards = jailCards;
        this.out = out;
    }

    public void keepJailCard() {
        jailCards++;
    }

    // Start of a turn (or another roll after doubles): leave jail if wanted, then session.requestRoll().
    public abstract void beginTurn(GameSession session, int jailTurns);

    // Act after the roll, then session.nextTurn().
    public abstract void takeTurn(GameSession session);

    // A free square: session.buyProperty() or session.startAuction().
    public abstract void offerProperty(GameSession session, int square);

    // session.bid or session.leaveAuction; bidder is -1 before the first bid.
    public abstract void askBid(GameSession session, int square, int bid, int bidder);

    // Cash is negative: raise money, then session.finishAction, or session.bankrupt.
    public abstract void settleDebt(GameSession session);

    // A valid offer for this player: setAccepted, then session.applyTrade.
    public abstract void answerTrade(GameSession session, Trade trade);

    // The outcome of this player's own offer.
    public abstract void tradeAnswered(GameSession session, Trade trade);
}
