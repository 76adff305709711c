package ixrabex.dalrenix.actividades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import dalrenix.state.GameState;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixrabex.dalrenix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EndGameTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // What the person answers while the game runs: leave an auction, buy, reject a trade, close a
    // trade result, then the roll / end-turn button.
    private static final int[] ANSWERS = {R.id.boton_abandonar_subastar, R.id.fondo_bs_prop, R.id.fondo_bn_comerciar,
            R.id.boton_comerciar_ok, R.id.boton_tirar_dados};

    @After
    public void signOut() {
        GoogleSignIn.setSignedInForTest(false);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int resource(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Two seats, the person (aurelio) and a level-2 computer (berenice), and a game saved as the
     * screen saves it: square and jail turns of each seat; money, kept jail cards and state of each
     * seat; whose turn; then owner, mortgage and houses of each of the 40 squares ({square, owner,
     * mortgaged, houses}).
     */
    private String saveGame(int[][] seats, int turn, int[][] owned) {
        context.getSharedPreferences("DalrenixConfigFILE", 0).edit().putInt("num_jugs", 2).putBoolean("humano_0", true)
                .putString("jugador_0", "aurelio").putBoolean("humano_1", false).putString("jugador_1", "berenice").commit();
        StringBuilder text = new StringBuilder();
        for (int[] seat : seats) text.append(seat[0]).append('\n').append(seat[1]).append('\n');
        for (int[] seat : seats) text.append(seat[2]).append("\n0\nN\n");
        text.append(turn).append('\n');
        String[] squares = new String[40];
        java.util.Arrays.fill(squares, "-1\nN\n0\n");
        for (int[] square : owned) squares[square[0]] = square[1] + (square[2] == 1 ? "\nH\n" : "\nN\n") + square[3] + "\n";
        text.append(String.join("", squares));
        context.getSharedPreferences("DalrenixSaveGameFILE", 0).edit().putBoolean("partida_grabada", true)
                .putString("info_partida", text.toString()).commit();
        return text.toString();
    }

    /** The intent the start screen builds to resume a saved game. */
    private ActivityController<DalrenixActivity> resume(boolean signedIn) {
        Intent intent = new Intent(context, DalrenixActivity.class).putExtra("ixrabex.dalrenix.sin_anuncios", false)
                .putExtra("ixrabex.dalrenix.conectar", signedIn);
        ActivityController<DalrenixActivity> screen = Robolectric.buildActivity(DalrenixActivity.class, intent).setup();
        idle(3000);
        return screen;
    }

    /** Answers what the screen asks until the end-of-game dialog shows. */
    private static AlertDialog playToTheEnd(DalrenixActivity activity) {
        for (int step = 0; step < 400; step++) {
            idle(500);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                if (activity.getString(R.string.tit_fin_partida).equals(shadowOf(dialog).getTitle().toString())) {
                    return dialog;
                }
                View button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                (button != null && button.getVisibility() == View.VISIBLE ? button : dialog.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
                continue;
            }
            for (int id : ANSWERS) {
                View answer = activity.findViewById(id);
                if (answer.getVisibility() == View.VISIBLE && answer.hasOnClickListeners()) {
                    answer.performClick();
                    break;
                }
            }
        }
        throw new AssertionError("the game did not end");
    }

    @Test
    public void aComputerGoingBankruptEndsTheGameWithResultStatisticsAndAchievements() throws Exception {
        GameState before = new GameState();
        before.load(context);
        before.eurometer = 40;
        before.winStreak = 2; // two wins in a row so far
        before.save(context);
        // The person's turn; the computer owes more than it can raise, so it goes bankrupt at the
        // first settling of debts.
        saveGame(new int[][]{{0, 0, 30000}, {20, 0, -90000}}, 0, new int[0][]);
        GoogleSignIn.setSignedInForTest(true);
        DalrenixActivity activity = resume(true).get();
        AlertDialog end = playToTheEnd(activity);

        View shown = shadowOf(end).getView();
        assertEquals("+2 " + activity.getString(R.string.puntos) + " \u2014 " + activity.getString(R.string.mens_racha_victorias) + " 3",
                ((TextView) shown.findViewById(R.id.texto_resultado)).getText().toString());
        assertFalse(((TextView) shown.findViewById(R.id.dato_estad0)).getText().toString().isEmpty());
        assertFalse(((TextView) shown.findViewById(R.id.dato_estad1)).getText().toString().isEmpty());
        assertEquals(R.drawable.aurelio_orgullo, resource(activity.findViewById(R.id.sena_0)));
        assertEquals(R.drawable.tachado, resource(activity.findViewById(R.id.sena_1)));
        assertFalse(context.getSharedPreferences("DalrenixSaveGameFILE", 0).getBoolean("partida_grabada", true));

        // Saved: the win, its points and streak, and what the person's moves recorded on the way
        GameState after = new GameState();
        after.load(context);
        assertEquals(42, after.eurometer);
        assertEquals(3, after.winStreak);
        assertEquals(1, after.wins1Opponent);
        assertEquals(1, after.winsLevel2);
        long visits = after.jailVisitsTotal + after.railroadVisitsTotal + after.specialVisitsTotal + after.unownedStreetVisitsTotal + after.ownStreetVisitsTotal
                + after.otherStreetVisitsTotal + after.otherSquareVisitsTotal;
        assertTrue(visits > 0);
        // Signed in: the streak milestone and the scores went to Play Games instead of a toast
        assertFalse(after.winStreak3Milestone);
        assertEquals(42L, Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .loadCurrentPlayerLeaderboardScore(context.getString(R.string.marcador_eurometro), 0, 0)
                .getResult(RuntimeException.class).get().getRawScore());

        // After a minute at the board the ad rules allow the interstitial on the way out
        java.lang.reflect.Field played = DalrenixActivity.class.getDeclaredField("adStartedMs");
        played.setAccessible(true);
        played.setLong(activity, 60000L);
        end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // more statistics
        idle(1000);
        assertTrue(context.getSharedPreferences("DalrenixConfigFILE", 0).getLong("timestamp_anuncio", 0L) > 0L);
        assertEquals(EstadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Marks the screen drew on the board (views of its own, with no id) with this image or colour. */
    private int countOnBoard(DalrenixActivity activity, int drawable, int color) {
        ViewGroup board = activity.findViewById(R.id.mesa);
        int count = 0;
        for (int i = 0; i < board.getChildCount(); i++) {
            View child = board.getChildAt(i);
            if (child instanceof ImageView && child.getId() == View.NO_ID && (drawable != 0 ? resource((ImageView) child) == drawable
                    : child.getBackground() instanceof ColorDrawable && ((ColorDrawable) child.getBackground()).getColor() == color)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void leavingSavesTheGameAndTheStartScreenResumesItAsItStood() {
        // The person is in jail (two turns left) on their own turn; they own the first colour
        // group with three houses, the computer owns a mortgaged station.
        String game = saveGame(new int[][]{{12, 2, 12300}, {7, 0, 25400}}, 0, new int[][]{{1, 0, 0, 2}, {3, 0, 0, 1}, {5, 1, 1, 0}});
        context.getSharedPreferences("init", 0).edit().putBoolean("consentimiento", true).putBoolean("novedades_mostradasV12", true).commit();
        InicioActivity start = Robolectric.buildActivity(InicioActivity.class).setup().get();
        idle(5000);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.titulo_recuperar_partida), shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "si"
        idle(100);
        ActivityController<DalrenixActivity> screen = Robolectric.buildActivity(DalrenixActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        idle(6000);
        DalrenixActivity activity = screen.get();

        String separator = context.getString(R.string.separador);
        assertEquals(GameState.formatMoney(separator, 12300), ((TextView) activity.findViewById(R.id.dinero_0)).getText().toString());
        assertEquals(GameState.formatMoney(separator, 25400), ((TextView) activity.findViewById(R.id.dinero_1)).getText().toString());
        assertEquals(2, countOnBoard(activity, 0, context.getColor(R.color.overlay_azul)));
        assertEquals(1, countOnBoard(activity, 0, context.getColor(R.color.overlay_rojo)));
        assertEquals(3, countOnBoard(activity, R.drawable.casa_hor, 0));
        assertEquals(1, countOnBoard(activity, R.drawable.hipoteca_hor, 0));
        // Signed out, holding one whole colour group shows its milestone
        assertTrue(ShadowToast.showedToast(context.getString(R.string.nombre_hito) + ": " + context.getString(R.string.hito_monopolio1_texto)));
        // The banner stands in its place
        assertTrue(((ViewGroup) activity.findViewById(R.id.container_banner)).getChildAt(0) instanceof AdView);
        // The person's turn, still in jail: the jail badge stands and the jail choice is asked
        assertEquals(R.drawable.carcel2, resource(activity.findViewById(R.id.borde_0)));
        AlertDialog jail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.titulo_carcel), shadowOf(jail).getTitle().toString());
        assertTrue(jail.isShowing());

        screen.pause().stop();
        SharedPreferences saved = context.getSharedPreferences("DalrenixSaveGameFILE", 0);
        assertTrue(saved.getBoolean("partida_grabada", false));
        assertEquals(game, saved.getString("info_partida", ""));
    }

    @Test
    public void backAsksBeforeQuittingAndQuittingCountsAnAbandonedGame() throws Exception {
        saveGame(new int[][]{{0, 0, 30000}, {0, 0, 30000}}, 0, new int[][]{{1, 0, 0, 0}});
        ActivityController<DalrenixActivity> screen = resume(false);
        DalrenixActivity activity = screen.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.quit), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "cancelar": play on
        idle(100);
        assertFalse(activity.isFinishing());
        // Left and come back to, the game goes on: the roll moves the person's token.
        screen.pause().stop().start().resume();
        activity.findViewById(R.id.boton_tirar_dados).performClick();
        idle(3000);
        java.lang.reflect.Field tokens = DalrenixActivity.class.getDeclaredField("tokenSquares");
        tokens.setAccessible(true);
        assertTrue(((int[]) tokens.get(activity))[0] > 0);

        activity.dispatchKeyEvent(back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "salir"
        idle(100);
        assertTrue(activity.isFinishing()); // through the interstitial
        assertFalse(context.getSharedPreferences("DalrenixSaveGameFILE", 0).getBoolean("partida_grabada", true));
        GameState stats = new GameState();
        stats.load(context);
        assertEquals(1, stats.lossStreak);
        assertEquals(1, stats.abandoned1Opponent); // one opponent
        assertEquals(1, stats.abandonedLevel2); // difficulty 2
        assertEquals(1, stats.abandonedPropertyCount); // the one street held
    }

    @Test
    public void theSettingsDialogSavesSpeedAndSoundForTheNextGame() {
        saveGame(new int[][]{{0, 0, 30000}, {0, 0, 30000}}, 0, new int[0][]);
        DalrenixActivity activity = resume(false).get();
        activity.findViewById(R.id.boton_config).performClick();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.menu_config), shadowOf(settings).getTitle().toString());
        SeekBar speed = settings.findViewById(R.id.rapidez);
        CheckBox sound = settings.findViewById(R.id.sonido);
        assertTrue(sound.isChecked());
        speed.setProgress(speed.getMax()); // fastest
        sound.setChecked(false);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // The setup screen shows the same speed and sound
        ConfigActivity setup = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        SeekBar setupSpeed = setup.findViewById(R.id.rapidez_seek_bar);
        assertEquals(setupSpeed.getMax(), setupSpeed.getProgress());
        assertFalse(((CheckBox) setup.findViewById(R.id.sonido_check)).isChecked());
        // and a step of the next game's animations lasts a few tens of milliseconds
        int delay = context.getSharedPreferences("DalrenixConfigFILE", 0).getInt("rapidez", 0);
        assertTrue(delay >= 10 && delay <= 50);
    }
}
