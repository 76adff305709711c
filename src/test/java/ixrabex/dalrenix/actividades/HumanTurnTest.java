/*
 * Each test first calls resume(), which writes the settings and a save-game string to preferences,
 * starts the game screen, swaps its Random for the scripted Dice and lets startup settle. Only
 * after that do roll, click, tap and answer drive the screen. Each of these advances the paused
 * main looper, so delayed animations, rent panels and the computer's turns actually run. Dice
 * faces must be queued before the click that rolls them. Assertions read the screen's texts and
 * drawables, its private fields through reflection, and the app.game.GameState and board
 * singletons it plays on.
 */
package ixrabex.dalrenix.actividades;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import dalrenix.state.GameState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ixrabex.dalrenix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A person's turn on the game screen, from a saved game: seat 0 is the person, seat 1 the computer.
 * The screen's dice come from its Random, replaced here by one that throws the faces a test asks for;
 * where a square lies on the board and where a token stands are read from the screen's own fields.
 */
@RunWith(RobolectricTestRunner.class)
public class HumanTurnTest {
    private static final int START = 30000;

    // Each roll takes two faces from the queue; when it is empty every roll is 1 and 2.
    private static class Dice extends Random {
        final ArrayDeque<Integer> faces = new ArrayDeque<>();
        private int calls;

        @Override
        public int nextInt(int bound) {
            // Any other random choice the screen makes gets 0, so tests never depend on it.
            if (bound != 6) {
                return 0;
            }
            // A queued face 1–6 is returned as 0–5, the range nextInt(6) gives. For example,
            // roll(3, 3) queues 3 and 3 and makes two calls return 2. With an empty queue, calls
            // alternates 0, 1, giving faces 1 and 2, which are not doubles and so never trigger an
            // extra roll.
            return faces.isEmpty() ? calls++ % 2 : faces.poll() - 1;
        }
    }

    private final Dice dice = new Dice();
    /**
     * Kept between resumes so that a second resume in the same test can tear down the earlier
     * screen.
     */
    private ActivityController<DalrenixActivity> screen;
    private DalrenixActivity activity;

    /**
     * Resumes a game in which seat 0 has the turn: square and jail turns of each seat, its money,
     * the person's kept jail cards, and {square, owner, houses, mortgaged 0/1} of each owned square.
     */
    private void resume(int[] squares, int[] jail, int[] money, int cards, int[]... owned) throws Exception {
        // The earlier activity is taken through pause, stop and destroy before a new one is built,
        // so only one screen is running at a time.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        Context context = RuntimeEnvironment.getApplication();
        // Two players: seat 0 human, seat 1 computer, with sound off. The screen reads these
        // settings when it starts.
        context.getSharedPreferences("DalrenixConfigFILE", 0).edit().putInt("num_jugs", 2).putBoolean("humano_0", true)
                .putBoolean("humano_1", false).putInt("rapidez", 20).putBoolean("sonido", false).commit();
        // The save is newline-separated text in this order: square and jail turns for each seat;
        // money, kept cards and "N" for each seat; a "0" line; then 40 square records. Only seat 0
        // gets the requested card count.
        StringBuilder save = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            save.append(squares[i]).append('\n').append(jail[i]).append('\n');
        }
        for (int i = 0; i < 2; i++) {
            save.append(money[i]).append('\n').append(i == 0 ? cards : 0).append("\nN\n");
        }
        save.append("0\n");
        // Squares not listed in owned get owner -1, "N" and 0 houses. If a square is listed twice,
        // the last entry wins.
        for (int sq = 0; sq < 40; sq++) {
            String line = "-1\nN\n0\n";
            for (int[] o : owned) {
                if (o[0] == sq) {
                    // The record order is owner, mortgage flag, houses, whereas the array order is
                    // {square, owner, houses, mortgaged}. For example, {5, 0, 0, 1} writes
                    // "0\nH\n0\n" at square 5.
                    line = o[1] + "\n" + (o[3] == 1 ? "H" : "N") + "\n" + o[2] + "\n";
                }
            }
            save.append(line);
        }
        context.getSharedPreferences("DalrenixSaveGameFILE", 0).edit().putBoolean("partida_grabada", true)
                .putString("info_partida", save.toString()).commit();
        screen = Robolectric.buildActivity(DalrenixActivity.class).setup();
        activity = screen.get();
        // The dice are swapped only after setup, so nothing drawn during creation is scripted. The
        // 3 s idle then lets startup finish, including showing the jail dialog when seat 0 starts
        // in jail.
        field("random").set(activity, dice);
        idle(3000);
    }

    private Field field(String name) throws Exception {
        Field field = DalrenixActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void idle(long ms) {
        // Robolectric's main looper is paused, so posted and delayed tasks run only when the clock
        // is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void roll(int first, int second) {
        dice.faces.add(first);
        dice.faces.add(second);
        // The dice button reads the two queued faces; any further rolls in the same step fall back
        // to 1 and 2.
        click(R.id.boton_tirar_dados);
    }

    private void click(int id) {
        View view = activity.findViewById(id);
        // Fails at a hidden or inert view instead of clicking it silently. The 5 s idle afterwards
        // lets the action and its animations complete.
        assertTrue(view.getVisibility() == View.VISIBLE && view.hasOnClickListeners());
        view.performClick();
        idle(5000);
    }

    private void tap(int square) throws Exception {
        // Touches 5 pixels past the coordinates the screen stores for the square. DOWN then UP at
        // the same point and time make one tap on the board.
        int x = ((int[]) field("squareX").get(activity))[square] + 5;
        int y = ((int[]) field("squareY").get(activity))[square] + 5;
        View board = activity.findViewById(R.id.tablero);
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    private int square(int seat) throws Exception {
        return ((int[]) field("tokenSquares").get(activity))[seat];
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String money(int amount) {
        // Formats with the screen's own separator string, so the expected text matches the
        // displayed money exactly.
        return GameState.formatMoney(activity.getString(R.string.separador), amount);
    }

    private int image(int id) {
        // Compares the resource the shown drawable was created from, not the drawable object.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private AlertDialog dialog() {
        // Takes the most recently created AlertDialog and requires it to still be showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(5000);
    }

    // Idles in short steps until the view shows (it may hide again later); false if it never does.
    private boolean seen(int id) {
        for (int i = 0; i < 100 && !shown(id); i++) {
            idle(50);
        }
        return shown(id);
    }

    private static int[] seats(int a, int b) {
        return new int[]{a, b};
    }

    @Test
    public void diceMoveTheTokenPassingStartPaysDoublesRollAgainAndThirdDoublesJail() throws Exception {
        // Seat 0 stands at 34 and owns square 8, so landing there later costs no rent.
        resume(seats(34, 20), seats(0, 0), seats(START, START), 0, new int[]{8, 0, 0, 0});
        assertEquals(R.drawable.boton_dados, image(R.id.boton_tirar_dados));
        roll(3, 3);
        assertEquals(activity.getResources().getIdentifier("dado3", "drawable", activity.getPackageName()), image(R.id.dado1));
        // 34 + 6 = 40 wraps to square 0; passing start adds 5000. Doubles keep the dice button for
        // another roll.
        assertEquals(0, square(0));
        assertEquals(money(START + 5000), text(R.id.dinero_0));
        assertEquals(R.drawable.boton_dados, image(R.id.boton_tirar_dados));
        roll(4, 4);
        // A second doubles roll, 4 + 4, moves from 0 to 8.
        assertEquals(8, square(0));
        roll(2, 2);
        // The third doubles in a row, 2 + 2, ends on square 12, which the jail tests also use as
        // the jail square. The border shows the jail art and the button switches to ending the
        // turn.
        assertEquals(12, square(0));
        assertEquals(activity.getResources().getIdentifier("carcel3", "drawable", activity.getPackageName()), image(R.id.borde_0));
        assertEquals(R.drawable.boton_turno, image(R.id.boton_tirar_dados));
    }

    @Test
    public void aFreeSquareIsBought() throws Exception {
        resume(seats(0, 20), seats(0, 0), seats(START, START), 0);
        roll(1, 2);
        assertEquals("Calle de la Fuente", text(R.id.nombre_prop));
        assertEquals(activity.getString(R.string.boton_comprar), text(R.id.nombre_bs_prop));
        click(R.id.fondo_bs_prop);
        // app.game.GameState is the game singleton; it is written out in full because the imported
        // dalrenix.state.GameState is a different class.
        assertEquals(0, app.game.GameState.getInstance().getOwner(3));
        // From square 0, rolling 1 + 2 reaches square 3, whose price here is 1400.
        assertEquals(money(START - 1400), text(R.id.dinero_0));
        assertEquals(R.drawable.boton_turno, image(R.id.boton_tirar_dados));
    }

    @Test
    public void aFreeSquareGoesToAuctionWhereThePersonBidsWithTheBarAndButtonsOrLeaves() throws Exception {
        // 1450 in cash: the bar stops at the highest bid the person can pay, however often + is pressed.
        resume(seats(0, 20), seats(0, 0), seats(1450, START), 0);
        roll(1, 2);
        click(R.id.fondo_bn_prop);
        ((SeekBar) activity.findViewById(R.id.barra_subastar)).setProgress(250);
        assertEquals(money(300), text(R.id.cant_prop_subastar));
        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.boton_subastar_mas).performClick();
        }
        // The shown bid moves in steps of 100: twenty presses of + stop at 1400, and one press of
        // − gives 1300.
        assertEquals(money(1400), text(R.id.cant_prop_subastar));
        activity.findViewById(R.id.boton_subastar_menos).performClick();
        assertEquals(money(1300), text(R.id.cant_prop_subastar));
        click(R.id.boton_subastar);
        assertTrue(text(R.id.log_subastar).contains(money(1300)));
        // The computer outbids the person or leaves; the person leaves whenever asked again.
        for (int i = 0; i < 10 && shown(R.id.boton_abandonar_subastar); i++) {
            click(R.id.boton_abandonar_subastar);
        }
        int winner = app.game.GameState.getInstance().getOwner(3);
        assertTrue(winner == 0 || winner == 1);
        // After the auction, the amount field shows the winner's name followed by the win message.
        assertEquals(text(winner == 0 ? R.id.nombre_0 : R.id.nombre_1) + activity.getString(R.string.mens_ganar_subasta),
                text(R.id.cant_prop_subastar));
    }

    @Test
    public void finesRentAndCardsAreShownAndPaid() throws Exception {
        // Seat 1 owns square 6, so seat 0 pays it rent when passing through.
        resume(seats(36, 20), seats(0, 0), seats(START, START), 0, new int[]{6, 1, 0, 0});
        roll(1, 1);
        // 36 + 2 lands on 38, which takes 1500. The roll was doubles, so seat 0 rolls again.
        assertEquals(money(START - 1500), text(R.id.dinero_0));
        dice.faces.add(4);
        dice.faces.add(4);
        // Clicked without click()'s 5 s idle, so that seen() can catch the rent panel before it
        // hides again.
        activity.findViewById(R.id.boton_tirar_dados).performClick();
        assertTrue(seen(R.id.fondo_renta));
        assertEquals(money(200), text(R.id.cant_renta));
        idle(5000);
        // 38 + 8 wraps to square 6: plus 5000 for passing start, minus 200 rent, which seat 1
        // receives.
        assertEquals(money(START - 1500 + 5000 - 200), text(R.id.dinero_0));
        assertEquals(money(START + 200), text(R.id.dinero_1));
        // A third roll after two doubles; 5 + 6 moves from 6 to 17, which shows a card.
        roll(5, 6);
        assertTrue(shown(R.id.texto_tarjeta));
        boolean known = false;
        for (int i = 0; i < cards.CardDeck.instance().size(false); i++) {
            // The shown text must equal one of the deck's cards; the OR keeps true once any card
            // matches.
            known |= cards.CardDeck.instance().draw(i, false).getText().equals(text(R.id.texto_tarjeta));
        }
        assertTrue(known);
        // A community card shows the casino art; chance cards show the loto art.
        assertEquals(R.drawable.casino, shadowOf(((ImageView) activity.findViewById(R.id.icono_tarjeta)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void inJailThePersonUsesACardPaysOrTriesDoubles() throws Exception {
        // Seat 0 is in jail with 3 jail turns and one kept card. The card goes in the neutral slot
        // and paying in the positive slot.
        resume(seats(12, 20), seats(3, 0), seats(START, START), 1);
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.boton_tarjeta), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(activity.getString(R.string.boton_pagar), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dice.faces.add(1);
        dice.faces.add(2);
        answer(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(text(R.id.nombre_0) + activity.getString(R.string.mens_carcel_tarjeta), ShadowToast.getTextOfLatestToast());
        // Using the card frees seat 0, and the queued 1 + 2 moves it from 12 to 15.
        assertEquals(15, square(0));

        // Paying, with the offered video in the other slot
        resume(seats(12, 20), seats(1, 0), seats(START, START), 0);
        dice.faces.add(1);
        dice.faces.add(2);
        answer(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(text(R.id.nombre_0) + activity.getString(R.string.mens_carcel_dinero), ShadowToast.getTextOfLatestToast());
        assertEquals(money(START - 1000), text(R.id.dinero_0));
        assertEquals(15, square(0));

        resume(seats(12, 20), seats(3, 0), seats(START, START), 0);
        dice.faces.add(2);
        dice.faces.add(3);
        // The negative button tries for doubles; 2 + 3 fails, so seat 0 stays on 12 and only
        // ending the turn is left.
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(12, square(0));
        assertEquals(R.drawable.boton_turno, image(R.id.boton_tirar_dados));

        // Doubles free the person, who may then buy the square reached.
        resume(seats(12, 20), seats(3, 0), seats(START, START), 0);
        dice.faces.add(2);
        dice.faces.add(2);
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(text(R.id.nombre_0) + activity.getString(R.string.mens_carcel_dobles), ShadowToast.getTextOfLatestToast());
        // Doubles 2 + 2 free seat 0 and move it to 16.
        assertEquals(16, square(0));
        click(R.id.fondo_bs_prop);
        assertEquals(0, app.game.GameState.getInstance().getOwner(16));
    }

    @Test
    public void inJailWatchingTheOfferedVideoFreesThePerson() throws Exception {
        // With 3 jail turns and no card, the positive slot offers the video.
        resume(seats(12, 20), seats(3, 0), seats(START, START), 0);
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.boton_video_salir), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dice.faces.add(1);
        dice.faces.add(2);
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(R.id.nombre_0) + activity.getString(R.string.mens_carcel_video), ShadowToast.getTextOfLatestToast());
        // Leaving through the video costs no money.
        assertEquals(money(START), text(R.id.dinero_0));
        assertEquals(15, square(0));
    }

    @Test
    public void aTappedSquareShowsItsCardWhereHousesAreBuiltAndSoldAndMortgagesTakenAndLifted() throws Exception {
        // Seat 0 owns squares 1 and 3, which lets it build on square 1. The test checks this pair
        // is enough.
        resume(seats(20, 25), seats(0, 0), seats(START, START), 0, new int[]{1, 0, 0, 0}, new int[]{3, 0, 0, 0});
        app.game.GameState state = app.game.GameState.getInstance();
        board.Street street = (board.Street) board.ActionRegistry.getInstance().getSquare(1);
        tap(1);
        assertEquals(street.getName(), text(R.id.nombre_prop));
        assertEquals(activity.getString(R.string.boton_hipotecar), text(R.id.nombre_bn_prop));
        assertEquals(activity.getString(R.string.boton_comprar_casa), text(R.id.nombre_bs_prop));
        click(R.id.fondo_bs_prop);
        // The tapped square's card buys a house at the street's house price.
        assertEquals(1, state.getHouses(1));
        assertEquals(money(START - street.getHousePrice()), text(R.id.dinero_0));
        assertEquals(activity.getString(R.string.boton_vender_casa), text(R.id.nombre_bn_prop));
        click(R.id.fondo_bn_prop);
        assertEquals(0, state.getHouses(1));
        // Selling a house returns half its price, using integer division.
        int cash = START - street.getHousePrice() + street.getHousePrice() / 2;
        assertEquals(money(cash), text(R.id.dinero_0));
        // With no houses left, the same button mortgages the street and pays its mortgage value.
        click(R.id.fondo_bn_prop);
        assertTrue(state.isMortgaged(1));
        assertEquals(money(cash + street.getMortgageValue()), text(R.id.dinero_0));
        assertEquals(activity.getString(R.string.boton_quitar_hipoteca), text(R.id.nombre_bs_prop));
        click(R.id.fondo_bs_prop);
        assertFalse(state.isMortgaged(1));
        // Lifting the mortgage costs redeemCost(), which is taken from the cash.
        assertEquals(money(cash + street.getMortgageValue() - street.redeemCost()), text(R.id.dinero_0));
    }

    @Test
    public void liftingAMortgageIsOfferedOnlyWhenItsPriceCanBePaid() throws Exception {
        // The mortgaged airport lifts for 2200: 2100 in cash is not enough.
        resume(seats(20, 25), seats(0, 0), seats(2100, START), 0, new int[]{5, 0, 0, 1});
        // The last field 1 marks square 5 as mortgaged in the save.
        tap(5);
        assertEquals(board.ActionRegistry.getInstance().getSquare(5).getName(), text(R.id.nombre_prop));
        assertFalse(shown(R.id.fondo_bs_prop));
    }

    @Test
    public void theTradeScreenSendsAnOfferOnlyWithSomethingInItAndShowsTheAnswer() throws Exception {
        // Seat 0 owns square 1 and seat 1 owns square 3.
        resume(seats(20, 25), seats(0, 0), seats(START, START), 0, new int[]{1, 0, 0, 0}, new int[]{3, 1, 0, 0});
        click(R.id.avatar_1);
        assertTrue(shown(R.id.fondo_comerciar));
        // The first press on this button opens the amount bar rather than sending an offer.
        click(R.id.fondo_bs_comerciar);
        assertTrue(shown(R.id.barra_comerciar));
        // 1000 offered for nothing is taken.
        for (int i = 0; i < 10; i++) {
            // Ten presses of − set seat 0's offered cash to 1000.
            activity.findViewById(R.id.boton_comerciar_menos).performClick();
        }
        assertEquals(money(1000), text(R.id.cant_avatar0_comerciar));
        click(R.id.fondo_bs_comerciar);
        assertEquals(activity.getString(R.string.mens_trato_aceptado), text(R.id.resultado_comerciar));
        click(R.id.boton_comerciar_ok);
        assertEquals(money(START - 1000), text(R.id.dinero_0));
        assertEquals(money(START + 1000), text(R.id.dinero_1));
        // Asking for the computer's square for nothing is refused; the person may counter.
        click(R.id.avatar_1);
        // Tapping the board while the trade screen is open adds square 3 to the request.
        tap(3);
        click(R.id.fondo_bs_comerciar);
        assertEquals(activity.getString(R.string.mens_trato_rechazado), text(R.id.resultado_comerciar));
        click(R.id.boton_comerciar_ok);
        // After a refusal the offer stays open with the requested square still in it, so it can be
        // changed.
        assertTrue(shown(R.id.barra_comerciar));
        assertTrue(shown(R.id.nombre_prop10_comerciar));
        click(R.id.fondo_bn_comerciar);
        assertFalse(shown(R.id.fondo_comerciar));
        // Leaving the trade screen changes no ownership.
        assertEquals(1, app.game.GameState.getInstance().getOwner(3));
    }

    @Test
    public void inDebtThePersonRaisesCashAndEndsTheTurnOrGoesBankrupt() throws Exception {
        resume(seats(0, 20), seats(0, 0), seats(100, START), 0, new int[]{5, 0, 0, 0});
        // Rolling 1 + 3 lands seat 0 on square 4, which takes 2000 from its 100.
        roll(1, 3);
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // Declining the dialog leaves seat 0 in debt, and the roll button turns into the
        // bankruptcy button.
        assertEquals(R.drawable.boton_bancarrota, image(R.id.boton_tirar_dados));
        tap(5);
        // Clicked without idling, so the button image is checked right after the mortgage.
        activity.findViewById(R.id.fondo_bn_prop).performClick();
        // Mortgaging square 5 brings in 2000, which lifts seat 0 back to 100.
        assertEquals(money(100 - 2000 + 2000), text(R.id.dinero_0));
        // Out of debt the button says OK: it goes on without bankruptcy.
        assertEquals(R.drawable.boton_ok, image(R.id.boton_tirar_dados));
        click(R.id.boton_tirar_dados);
        assertEquals(R.drawable.boton_turno, image(R.id.boton_tirar_dados));
        click(R.id.boton_tirar_dados);
        // The computer takes its turn during this idle, and the dice come back for seat 0.
        idle(10000);
        assertEquals(R.drawable.boton_dados, image(R.id.boton_tirar_dados));

        resume(seats(0, 20), seats(0, 0), seats(100, START), 0);
        roll(1, 3);
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // With nothing to sell, the button declares bankruptcy, and seat 0's sign shows the
        // crossed-out art.
        click(R.id.boton_tirar_dados);
        assertEquals(activity.getResources().getIdentifier("tachado", "drawable", activity.getPackageName()), image(R.id.sena_0));
    }

    @Test
    public void inDebtWatchingTheOfferedVideoBringsTheCashThatSavesThePerson() throws Exception {
        resume(seats(0, 20), seats(0, 0), seats(100, START), 0);
        roll(1, 3);
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        click(R.id.boton_propuesta);
        assertEquals(activity.getString(R.string.tit_prop_deshonesta), shadowOf(dialog()).getTitle().toString());
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE); // "Ver vídeo"
        // The video brings in 2000, which covers the debt exactly.
        assertEquals(money(100 - 2000 + 2000), text(R.id.dinero_0));
        assertEquals(R.drawable.boton_ok, image(R.id.boton_tirar_dados));
        click(R.id.boton_tirar_dados);
        assertEquals(R.drawable.boton_turno, image(R.id.boton_tirar_dados));
    }

    @Test
    public void thePersonAcceptsOrRejectsTheComputersOffer() throws Exception {
        // Each holds a street of the other's group: on its turn the computer offers a swap that
        // completes a group for each (which one the strategy picks varies).
        int[][] owned = {{1, 0, 0, 0}, {3, 1, 0, 0}, {6, 1, 0, 0}, {8, 0, 0, 0}, {9, 0, 0, 0}};
        // Seat 0 owns squares 1, 8 and 9; seat 1 owns 3 and 6. Rolling 1 + 2 takes seat 0 from 17
        // to 20, then ending the turn lets the computer play.
        resume(seats(17, 9), seats(0, 0), seats(START, START), 0, owned);
        roll(1, 2);
        click(R.id.boton_tirar_dados);
        assertEquals(activity.getString(R.string.tit_prop_trato), shadowOf(dialog()).getTitle().toString());
        // The negative button opens the computer's offer on the trade screen, with something from
        // each side in it.
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.mens_aceptar_trato), text(R.id.resultado_comerciar));
        assertTrue(shown(R.id.nombre_prop00_comerciar) && shown(R.id.nombre_prop10_comerciar));
        click(R.id.fondo_bs_comerciar);
        app.game.GameState state = app.game.GameState.getInstance();
        // After accepting, seat 0 holds one completed group: either square 1's or square 6's.
        assertTrue(state.isMonopoly(1, 0) || state.isMonopoly(6, 0));
        assertEquals(activity.getString(R.string.mens_trato_aceptado), text(R.id.resultado_comerciar));
        click(R.id.boton_comerciar_ok);
        assertFalse(shown(R.id.fondo_comerciar));

        resume(seats(17, 9), seats(0, 0), seats(START, START), 0, owned);
        roll(1, 2);
        click(R.id.boton_tirar_dados);
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        click(R.id.fondo_bn_comerciar);
        for (int[] o : owned) {
            // After rejecting, every square keeps its saved owner and no cash changes hands.
            assertEquals(o[1], state.getOwner(o[0]));
        }
        assertEquals(money(START), text(R.id.dinero_0));
    }
}
