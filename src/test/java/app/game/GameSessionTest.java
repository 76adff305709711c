/*
 * Each test resets the shared board singleton and builds a session, either from written
 * preferences (settings, then newSession) or from save text made from the current board (load and
 * saved). It then pulls events in posting order. next discards events until one of the wanted type
 * arrives, and roll presses the dice button and feeds fixed dice. Board setup has to come before
 * load, because saved reads ownership, mortgages and houses from the board at that moment.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import board.BoardSettings;
import cards.JailCard;
import cards.MoveCard;
import cards.MultiplierCard;
import cards.PaymentCard;
import events.*;
import ixrabex.dalrenix.jugadores.ComputerPlayer;
import ixrabex.dalrenix.jugadores.GameContext;
import ixrabex.dalrenix.jugadores.HumanPlayer;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine driven the way the game screen drives it: events are polled, the dice are rolled for
 * each TurnEvent, and a human's questions are answered through the Seat they carry.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {

    /**
     * The GameState singleton outlives each test, so ownership set in one test would leak into the
     * next without clearBoard.
     */
    private final GameState board = GameState.getInstance();
    /**
     * A fixed seed makes the dice this test rolls repeat from run to run.
     */
    private final Random random = new Random(3);
    private GameSession session;
    /**
     * Filled only by load; tests read cash and jail cards from these seats.
     */
    private HumanPlayer[] humans;
    // The human actions object of the latest question, as the screen keeps it
    private listeners.Seat actions;

    @Before
    public void clearBoard() {
        // Clears owners, houses and mortgages that were left by an earlier test.
        board.reinicia();
    }

    // The preferences ConfigActivity writes, for players with these characters (null = human).
    private static void settings(int money, String... keys) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("DalrenixConfigFILE", 0).edit().putInt("num_jugs", keys.length).putInt("dinero_ini", money);
        for (int i = 0; i < keys.length; i++) {
            // A null key becomes a human seat that still gets a strategy key; names run J0, J1 and
            // so on.
            editor.putString("jugador_" + i, keys[i] == null ? "aurelio" : keys[i]).putString("nombre_" + i, "J" + i)
                    .putBoolean("humano_" + i, keys[i] == null);
        }
        // apply updates the in-memory preferences at once, so the BoardSettings built next reads
        // these values.
        editor.apply();
        // newSession reads the settings back through BoardSettings.getInstance().
        new BoardSettings(RuntimeEnvironment.getApplication());
    }

    private GameSession newSession() throws Exception {
        BoardSettings settings = BoardSettings.getInstance();
        GameSession game = new GameSession(settings.getPlayerCount());
        for (int i = 0; i < settings.getPlayerCount(); i++) {
            // The humano_ flag chooses the kind of player; a computer loads its strategy class by
            // name, and the reflection exceptions are why these helpers throw Exception.
            game.addPlayer(settings.isHuman(i) ? new HumanPlayer(settings.getPlayerName(i), settings.getDineroInicial())
                    : new ComputerPlayer(settings.getPlayerName(i), settings.getDineroInicial(), settings.getEstrategia(i)), i);
        }
        return game;
    }

    // Plays until the game ends.
    private GameEndEvent playToEnd(GameSession game) {
        // Only TurnEvents count, so the cap of 20000 rolls bounds a game that never ends; null is
        // then returned and the callers' assertNotNull fails.
        for (int rolls = 0; rolls < 20000; ) {
            GameEvent event = game.pollEvent();
            // Returns as soon as the end is posted, before any further answer.
            if (event instanceof GameEndEvent) return (GameEndEvent) event;
            if (event instanceof TurnEvent) rolls++;
            answer(event);
        }
        return null;
    }

    // Dice for every roll, and the simplest answer to each question: every trade offered is refused.
    private void answer(GameEvent event) {
        // Two independent dice from 1 to 6, as the screen rolls them.
        if (event instanceof TurnEvent) {
            ((TurnEvent) event).getRoll().rollDice(new int[]{random.nextInt(6) + 1, random.nextInt(6) + 1});
        } else if (event instanceof DangerEvent) {
            DangerEvent danger = (DangerEvent) event;
            // BuyOffer exposes only its square, so the later buy goes through the Seat of the
            // latest DangerEvent.
            actions = danger.getActions();
            // Mode 0 rolls and mode 2 ends the turn; in mode 1 the debt is never raised, and the
            // player goes bankrupt at once.
            if (danger.getMode() == 0) danger.getActions().roll();
            else if (danger.getMode() == 1) danger.getActions().goBankrupt();
            else danger.getActions().endTurn();
        } else if (event instanceof JailEvent) ((JailEvent) event).getSeat().leaveJail(13);
        else if (event instanceof BuyOffer) actions.buy();
        else if (event instanceof AuctionSetupEvent) ((AuctionSetupEvent) event).getSeat().withdraw();
        else if (event instanceof LandingEvent) ((LandingEvent) event).getPlayer().acceptOffer(((LandingEvent) event).getOffer(), true);
        else assertNotNull("the game stalled", event);
    }

    @Test
    public void computerGamesEndAtEachLevel() throws Exception {
        // Three three-computer games, one set of strategy keys each; casiano fills two seats in
        // the last game.
        for (String[] level : new String[][]{{"aurelio", "fabiola", "gervasio"}, {"berenice", "eulalio", "honoria"},
                {"casiano", "domitila", "casiano"}}) {
            settings(5000, level);
            // Clears the previous level's ownership before the next game.
            board.reinicia();
            session = newSession();
            session.start();
            assertNotNull(level[0], playToEnd(session));
        }
    }

    // A refused partner is blocked for a few of the computer's ended turns, then offered trades again.
    @Test
    public void computersOfferARefusedPartnerTradesAgainOnceTheBlockRunsOut() throws Exception {
        // Seat 0 is the computer of the level and seat 1 is a human who refuses every offer.
        for (String level : new String[]{"aurelio", "berenice", "casiano"}) {
            board.reinicia();
            // Each holds a street of the other's group.
            for (int[] owned : new int[][]{{1, 0}, {3, 1}, {6, 1}, {8, 0}, {9, 0}}) board.setOwner(owned[0], owned[1]);
            settings(30000, level, null);
            session = newSession();
            // The board owners set above are captured in the save text here, with seat 0 on 17,
            // seat 1 on 9 and both outside jail.
            session.load(saved(new int[]{17, 9}, new int[]{30000, 30000}, new int[2]));
            // Counts turns with at least one offer to the human; newTurn resets at each roll, so
            // several offers in one turn count once.
            int offerTurns = 0;
            boolean newTurn = true;
            // Stops after the second offering turn or after 100 rolls.
            for (int rolls = 0; rolls < 100 && offerTurns < 2; ) {
                GameEvent event = session.pollEvent();
                if (event instanceof TurnEvent) {
                    rolls++;
                    newTurn = true;
                } else if (event instanceof LandingEvent && newTurn) {
                    offerTurns++;
                    newTurn = false;
                }
                answer(event);
            }
            // Exactly 2 means an offer came again within 100 rolls after the first one was
            // refused.
            assertEquals(level, 2, offerTurns);
        }
    }

    @Test
    public void humanPlaysThroughTheSeat() throws Exception {
        // Seat 0 is human and is answered by answer(); seat 1 plays berenice.
        settings(5000, null, "berenice");
        session = newSession();
        session.start();
        assertNotNull(playToEnd(session));
    }

    // A game in progress: seat 0 to move, from the given squares, cash and jail turns; board as set up.
    private void load(int[] squares, int[] money, int[] jail) {
        // new String[n] is all nulls, so every seat is configured as human; the cash comes from
        // the save text instead.
        settings(0, new String[squares.length]);
        session = new GameSession(squares.length);
        humans = new HumanPlayer[squares.length];
        for (int i = 0; i < humans.length; i++) {
            humans[i] = new HumanPlayer("J" + i, 0);
            session.addPlayer(humans[i], i);
        }
        // load replaces each seat's cash, jail turns and position with the saved values.
        session.load(saved(squares, money, jail));
    }

    // The save text of that game.
    private String saved(int[] squares, int[] money, int[] jail) {
        StringBuilder text = new StringBuilder();
        // For each player, the square and then the jail turns, one value to a line.
        for (int i = 0; i < squares.length; i++) text.append(squares[i]).append('\n').append(jail[i]).append('\n');
        // For each player, the cash followed by a fixed 0 line and a fixed N line.
        for (int cash : money) text.append(cash).append("\n0\nN\n");
        text.append("0\n");
        // For each of the 40 squares: the owner, then H if mortgaged or N if not, then the house
        // count.
        for (int i = 0; i < 40; i++) {
            text.append(board.getOwner(i)).append(board.isMortgaged(i) ? "\nH\n" : "\nN\n").append(board.getHouses(i)).append('\n');
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends GameEvent> T next(Class<T> type) {
        // Skipped events are lost, so calls to next must follow the order in which the events are
        // posted; an empty queue (null) ends the search with AssertionError.
        for (GameEvent event = session.pollEvent(); event != null; event = session.pollEvent()) {
            if (type.isInstance(event)) return (T) event;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void roll(int a, int b) {
        // Answers the pending options question with roll, then gives the dice to the handler of
        // the TurnEvent that follows.
        next(DangerEvent.class).getActions().roll();
        next(TurnEvent.class).getRoll().rollDice(new int[]{a, b});
    }

    @Test
    public void rentFollowsHousesGroupsStationsAndDice() throws Exception {
        board.setOwner(1, 1);
        // One street earns 120, owning 3 as well doubles that to 240, and one house on 1 makes
        // 480.
        assertEquals(120, board.getRent(1, 7, true));
        board.setOwner(3, 1);
        assertEquals(240, board.getRent(1, 7, true));
        board.addHouse(1);
        assertEquals(480, board.getRent(1, 7, true));
        board.applyMortgage(3);
        // With the last argument true a mortgaged square yields 0; with false it yields 280.
        assertEquals(0, board.getRent(3, 7, true));
        assertEquals(280, board.getRent(3, 7, false));
        board.setOwner(10, 1);
        // Rent follows the dice: 900 for a roll of 9 is 100 × 9, and owning 28 as well raises it
        // to 250 × 9 = 2250.
        assertEquals(900, board.getRent(10, 9, true));
        board.setOwner(28, 1);
        assertEquals(2250, board.getRent(10, 9, true));
        board.setOwner(5, 1);
        board.setOwner(15, 1);
        load(new int[]{10, 0}, new int[]{3000, 3000}, new int[2]);
        // From 10 a roll of 5 lands on 15; seat 1 owns 5 and 15, so rent is 1000 and seat 0 goes
        // from 3000 to 2000.
        roll(2, 3);
        RentPaymentEvent rent = next(RentPaymentEvent.class);
        assertEquals(1000, rent.getAmount());
        assertEquals(1, rent.getReceiver());
        assertEquals(2000, humans[0].money());
    }

    @Test
    public void buildingIsEvenAndMortgageNeedsABareGroup() throws Exception {
        board.setOwner(1, 0);
        board.setOwner(3, 0);
        load(new int[]{0, 0}, new int[]{10000, 10000}, new int[2]);
        HumanPlayer seat = humans[0];
        seat.buyHouse(1);
        // Refused, because 3 has no house yet and building must stay even; the first house cost
        // 1000 (10000 to 9000).
        seat.buyHouse(1);
        assertEquals(1, board.getHouses(1));
        assertEquals(9000, seat.money());
        seat.buyHouse(3);
        seat.buyHouse(1);
        // After 3 and then 1 get a house, 1 has 2 and 3 has 1, so the mortgage is refused while
        // the group has houses.
        seat.mortgage(1);
        assertFalse(board.isMortgaged(1));
        // Refused, because selling 3 would leave 2 against 0.
        seat.sellHouse(3);
        assertEquals(1, board.getHouses(3));
        seat.sellHouse(1);
        seat.sellHouse(3);
        seat.sellHouse(1);
        // Three houses bought for 3000 and sold for 500 each: 10000 − 3000 + 1500 = 8500.
        assertEquals(8500, seat.money());
        seat.mortgage(1);
        // The mortgage of 1 paid 600 (8500 to 9100), and building on 3 is refused while its group
        // holds a mortgaged street.
        seat.buyHouse(3);
        assertEquals(0, board.getHouses(3));
        assertEquals(9100, seat.money());
        seat.redeem(1);
        assertFalse(board.isMortgaged(1));
        // Lifting the mortgage costs 660 (9100 to 8440), the 600 plus 60.
        assertEquals(8440, seat.money());
    }

    @Test
    public void auctionGoesToTheHighestValidBid() throws Exception {
        load(new int[]{0, 0}, new int[]{10000, 10000}, new int[2]);
        // From 0 a roll of 6 lands on the free square 6.
        roll(2, 4);
        assertEquals(6, next(BuyOffer.class).getSquare());
        humans[0].auction();
        next(AuctionSetupEvent.class).getSeat().placeBid(500);
        // 400 is not above the standing 500, so seat 1 is asked again with the bid still at 500.
        next(AuctionSetupEvent.class).getSeat().placeBid(400);
        AuctionSetupEvent again = next(AuctionSetupEvent.class);
        assertEquals(1, again.getPlayer());
        assertEquals(500, again.getBid());
        again.getSeat().withdraw();
        StreetEvent result = next(StreetEvent.class);
        assertEquals(0, result.getWinner());
        assertEquals(500, result.getAmount());
        assertEquals(0, board.getOwner(6));
        // Seat 1 withdraws, so seat 0 wins at 500: 10000 to 9500.
        assertEquals(9500, humans[0].money());
    }

    @Test
    public void jailIsLeftByPayingOrDoublesAndEnteredByThreeDoubles() throws Exception {
        load(new int[]{12, 0}, new int[]{3000, 3000}, new int[]{3, 0});
        JailEvent jail = next(JailEvent.class);
        assertEquals(3, jail.getTurns());
        // Paying (12) costs 1000 and gives reason 1; a roll of 3 from 12 reaches 15.
        jail.getSeat().leaveJail(12);
        assertEquals(1, next(JailMessageEvent.class).getReason());
        next(TurnEvent.class).getRoll().rollDice(new int[]{1, 2});
        assertEquals(15, next(PlayerMoveEvent.class).targetSquare());
        assertEquals(2000, humans[0].money());

        load(new int[]{12, 0}, new int[]{3000, 3000}, new int[]{3, 0});
        // Rolling for doubles with 1 and 2 fails, so the player stays and is offered mode 2,
        // ending the turn.
        next(JailEvent.class).getSeat().leaveJail(13);
        next(TurnEvent.class).getRoll().rollDice(new int[]{1, 2});
        assertEquals(2, next(DangerEvent.class).getMode());
        // Seat 0 owning 15 and 19 means the stops after 13 + 2 and 15 + 4 raise no buy offer or
        // rent.
        board.setOwner(15, 0);
        board.setOwner(19, 0);
        load(new int[]{13, 0}, new int[]{3000, 3000}, new int[2]);
        roll(1, 1);
        roll(2, 2);
        roll(3, 3);
        PlayerMoveEvent move = next(PlayerMoveEvent.class);
        // The third doubles would reach 25, but the token goes to jail on 12 instead.
        assertTrue(move.inJail() && move.isThreeDoubles());
        assertEquals(12, move.targetSquare());
    }

    @Test
    public void chanceCardsApplyTheirKind() throws Exception {
        // Thirty draws cover several card kinds; each round starts from a fresh board on square 4,
        // which a roll of 3 turns into 7.
        for (int i = 0; i < 30; i++) {
            board.reinicia();
            load(new int[]{4, 0}, new int[]{3000, 3000}, new int[2]);
            roll(1, 2);
            cards.Card card = next(RentMessageEvent.class).getCard();
            assertTrue(card.isChance());
            if (card instanceof PaymentCard) {
                // The amount is added as given, so a charge carries a negative amount.
                assertEquals(3000 + ((PaymentCard) card).amount(), humans[0].money());
            } else if (card instanceof MultiplierCard) {
                assertEquals(3000, humans[0].money());
            } else if (card instanceof JailCard) {
                assertEquals(((JailCard) card).isSafe() ? 1 : 0, humans[0].jailCards);
            } else {
                MoveCard move = (MoveCard) card;
                // Going back three from 7 gives 4, and the nearest station from 7 is 15.
                int target = move.isBackThree() ? 4 : move.isNearestStation() ? 15 : move.target();
                assertEquals(target, next(PlayerMoveEvent.class).targetSquare());
            }
        }
    }

    @Test
    public void tradesNeedOwnedBareSquaresAndCoveredCash() throws Exception {
        board.setOwner(1, 0);
        board.setOwner(6, 1);
        board.setOwner(8, 1);
        board.setOwner(9, 1);
        board.setOwner(11, 1);
        board.addHouse(8);
        load(new int[]{0, 0}, new int[]{3000, 3000}, new int[2]);
        Trade[] refused = {new Trade(0, 1), new Trade(0, 1), new Trade(0, 1)};
        // Each is refused at once without a question to seat 1: 11 is not seat 0's, 6 belongs to a
        // group with a house on 8, and 5000 is more than seat 1's 3000.
        refused[0].setOfferedProperties(Arrays.asList(11));
        refused[1].setRequestedProperties(Arrays.asList(6));
        refused[2].setRequestedMoney(5000);
        for (Trade trade : refused) {
            humans[0].proposeTrade(trade);
            assertFalse(trade.isAccepted());
        }
        Trade trade = new Trade(0, 1);
        trade.setOfferedProperties(Arrays.asList(1));
        trade.setRequestedProperties(Arrays.asList(11));
        trade.setRequestedMoney(1000);
        humans[0].proposeTrade(trade);
        LandingEvent offer = next(LandingEvent.class);
        offer.getPlayer().acceptOffer(offer.getOffer(), false);
        assertTrue(next(TradeOfferEvent.class).getOffer().isAccepted());
        assertEquals(1, board.getOwner(1));
        assertEquals(0, board.getOwner(11));
        // Seat 1 pays the requested 1000: 3000 to 2000.
        assertEquals(2000, ((GameContext) offer.getPlayer()).money());
    }

    @Test
    public void debtsAreSettledOrEndInBankruptcy() throws Exception {
        board.setOwner(15, 1);
        board.setOwner(25, 1);
        // reinicia clears these owners, so they are set again below.
        board.reinicia();
        board.setOwner(15, 1);
        board.setOwner(25, 1);
        board.setOwner(39, 0);
        load(new int[]{10, 0, 0}, new int[]{500, 3000, 3000}, new int[3]);
        // From 10 a roll of 5 hits 15, where seat 1's two stations charge 1000, leaving seat 0 at
        // −500 and showing mode 1.
        roll(2, 3);
        assertEquals(1, next(DangerEvent.class).getMode());
        humans[0].mortgage(39);
        // The mortgage of 39 takes cash from −500 to 3500, which ends the debt and moves on to
        // mode 2.
        assertEquals(3500, humans[0].money());
        assertEquals(2, next(DangerEvent.class).getMode());

        board.reinicia();
        board.setOwner(15, 1);
        board.setOwner(25, 1);
        board.setOwner(39, 0);
        load(new int[]{10, 0, 0}, new int[]{500, 3000, 3000}, new int[3]);
        roll(2, 3);
        next(DangerEvent.class).getActions().goBankrupt();
        assertEquals(0, next(OutEvent.class).getPlayer());
        // The bankrupt seat's square goes back to no owner (−1), not to the creditor, and the turn
        // passes to seat 1.
        assertEquals(-1, board.getOwner(39));
        assertEquals(1, next(MoveEvent.class).getPlayer());
    }

    @Test
    public void stateRoundTripsThroughLoad() throws Exception {
        // Only computer seats, so the loop below needs to answer nothing but dice.
        settings(5000, "berenice", "casiano", "aurelio");
        session = newSession();
        session.start();
        GameEvent event = session.pollEvent();
        for (int rolls = 0; rolls < 40 && event != null; event = session.pollEvent()) {
            if (event instanceof TurnEvent) {
                rolls++;
                ((TurnEvent) event).getRoll().rollDice(new int[]{random.nextInt(6) + 1, random.nextInt(6) + 1});
            }
        }
        String state = session.getState();
        board.reinicia();
        session = newSession();
        session.load(state);
        // A fresh session loaded from the text must write exactly the same text back.
        assertEquals(state, session.getState());
    }
}
