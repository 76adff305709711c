package ixrabex.dalrenix.jugadores;

import app.game.GameSession;
import app.game.Trade;
import board.ActionRegistry;
import board.Property;
import strategy.Strategy;

/**
 * A player run by one of the strategies, built from its class name. It carries out the strategy's
 * action codes one by one until the strategy is done.
 */
public class ComputerPlayer extends GameContext {

    private final Strategy strategy;
    // Phase of the actions under way: 1 raising money, 2 own turn, 0 none
    private int phase;

    public ComputerPlayer(String name, int money, String strategyClass)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        super(name, money);
        strategy = (Strategy) Class.forName(strategyClass).newInstance();
    }

    @Override
    public void beginTurn(GameSession session, int jailTurns) {
        if (jailTurns > 0) {
            int action = strategy.getJailAction(this, jailTurns);
            if (action == 11 && jailCards > 0) {
                jailCards--;
                session.jailChoice(0);
            } else if (action == 12 && money() >= 1000) {
                session.jailChoice(1);
            }
        }
        session.requestRoll();
    }

    @Override
    public void takeTurn(GameSession session) {
        phase = 2;
        act(session, strategy.nextAction(this, phase, true));
    }

    @Override
    public void settleDebt(GameSession session) {
        phase = 1;
        act(session, strategy.nextAction(this, phase, true));
    }

    @Override
    public void offerProperty(GameSession session, int square) {
        if (strategy.shouldBuy(this, square)
                && money() >= ((Property) ActionRegistry.getInstance().getSquare(square)).getPrice()) {
            session.buyProperty();
        } else {
            session.startAuction();
        }
    }

    // A bid the session would refuse is not made: the player leaves instead.
    @Override
    public void askBid(GameSession session, int square, int bid, int bidder) {
        int amount = strategy.getAuctionBid(this, square, bid, bidder);
        if (amount > bid && amount <= money()) {
            session.bid(this, amount);
        } else {
            session.leaveAuction(this);
        }
    }

    @Override
    public void answerTrade(GameSession session, Trade trade) {
        trade.setAccepted(strategy.acceptTrade(this, trade));
        session.applyTrade(trade);
    }

    // The answer to an offer made in act: the actions go on from there.
    @Override
    public void tradeAnswered(GameSession session, Trade trade) {
        strategy.onTradeResponse(this, phase, trade);
        if (phase != 0) {
            act(session, strategy.nextAction(this, phase, false));
        }
    }

    /**
     * Carries out action codes until the strategy is done, a trade waits for its answer, or the debt
     * being settled is paid.
     */
    private void act(GameSession session, int code) {
        while (true) {
            if (phase == 1 && money() >= 0) {
                phase = 0;
                session.finishAction(this);
                return;
            }
            switch (code) {
                case 4:
                    session.buildHouse(this, strategy.nextHouseToBuild(this));
                    break;
                case 5:
                    session.sellHouse(this, strategy.nextHouseToSell(this));
                    break;
                case 6:
                    session.mortgage(this, strategy.nextMortgage(this));
                    break;
                case 7:
                    session.redeem(this, strategy.nextUnmortgage(this));
                    break;
                case 8:
                    Trade trade = strategy.getTradeOffer(this);
                    if (trade != null) {
                        session.evaluateTrade(trade);
                        return;
                    }
                    break;
                case 9:
                    // Every house is sold: plan again from the new state.
                    code = strategy.nextAction(this, phase, true);
                    continue;
                default:
                    if (phase == 1) {
                        phase = 0;
                        out = true;
                        session.bankrupt(this);
                    } else {
                        phase = 0;
                        strategy.nextAction(this, 0, true);
                        session.nextTurn();
                    }
                    return;
            }
            code = strategy.nextAction(this, phase, false);
        }
    }
}
