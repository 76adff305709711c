package listeners;

import app.game.Trade;

/**
 * The actions the game screen takes for a human player, as the person chooses them. Each is passed
 * on to the game.
 */
public interface Seat {

    // Rolls the dice (the dice button at the start of a turn).
    void roll();

    void endTurn();

    void goBankrupt();

    // The debt is paid (the OK button): hands the turn back unless the raising of the cash already has.
    void confirmDebtPaid();

    // Sends the offered square to auction.
    void auction();

    // Buys the offered square.
    void buy();

    void buyHouse(int square);

    void sellHouse(int square);

    void mortgage(int square);

    void redeem(int square);

    void proposeTrade(Trade trade);

    void acceptOffer(Trade trade, boolean refuse);

    // Jail choice: 11 use a card, 12 pay, 13 roll for doubles, 14 rewarded ad.
    void leaveJail(int code);

    void placeBid(int amount);

    void withdraw();
}
