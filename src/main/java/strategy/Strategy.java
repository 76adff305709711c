package strategy;

import app.game.Trade;
import ixrabex.dalrenix.jugadores.GameContext;

/**
 * A computer player's decisions. nextAction plans (phase 0 end of turn, 1 raise money, 2 own turn)
 * and returns the next action code: 4 build, 5 sell a house, 6 mortgage, 7 unmortgage, 8 trade,
 * 9 every house being sold, 10 done. The square of codes 4 to 7 comes from the matching next*
 * method. The jail choice is 11 card, 12 pay or 13 roll.
 */
public interface Strategy {

    int nextAction(GameContext context, int phase, boolean planify);

    int nextHouseToBuild(GameContext context);

    int nextHouseToSell(GameContext context);

    int nextMortgage(GameContext context);

    int nextUnmortgage(GameContext context);

    Trade getTradeOffer(GameContext context);

    void onTradeResponse(GameContext context, int phase, Trade trade);

    boolean acceptTrade(GameContext context, Trade trade);

    boolean shouldBuy(GameContext context, int square);

    int getAuctionBid(GameContext context, int square, int bid, int bidder);

    int getJailAction(GameContext context, int jailTurns);
}
