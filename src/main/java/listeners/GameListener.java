package listeners;

import ixrabex.dalrenix.jugadores.GameContext;

// What a player can do with the board, and the relays that bring the screen's questions to a human.
public interface GameListener {

    void buyStreet(GameContext player, int square);

    void redeem(GameContext player, int square);

    void mortgage(GameContext player, int prop);

    void buildHouse(GameContext player, int prop);

    void sellHouse(GameContext player, int prop);

    void bid(GameContext bidderPlayer, int amount);

    void leaveAuction(GameContext player);

    void bankrupt(GameContext player);

    // Asks a human to buy or auction a square (BuyOffer).
    void askToBuy(Seat seat, int square);

    // Asks a human for an auction bid (AuctionSetupEvent).
    void askForBid(Seat seat, int player, int square, int bid, int bidder);
}
