/*
 * Exercises the start screen through its dialogs and buttons. Each test sets the "init", config or
 * save-game preferences first, then builds the activity with start(), since the activity reads
 * them as it starts. Dialogs are read from the latest one Robolectric recorded, and each button
 * press idles 5 s so the next dialog or screen is in place. Started screens are checked through
 * the intents the activity sends. The sign-in state is forced through GoogleSignIn and is reset
 * after every test.
 */
package ixrabex.dalrenix.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.time.Duration;

import dalrenix.state.GameState;
import ixrabex.dalrenix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        // Clears the signed-in state set by the leaderboard test, so it cannot carry over into the
        // next test.
        GoogleSignIn.setSignedInForTest(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static AlertDialog dialog() {
        // Uses the most recently created dialog, cast to AlertDialog, so each call sees whichever
        // dialog came last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private SharedPreferences init() {
        return context.getSharedPreferences("init", Context.MODE_PRIVATE);
    }

    /** A later run: consent given and the news already seen. */
    private InicioActivity startAgain() {
        // Both flags are written before start(), so the activity skips the consent and news
        // dialogs.
        init().edit().putBoolean("consentimiento", true).putBoolean("novedades_mostradasV12", true).commit();
        return start();
    }

    private static InicioActivity start() {
        InicioActivity start = Robolectric.buildActivity(InicioActivity.class).setup().get();
        idle();
        return start;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void firstRunWaitsForConsentThenShowsTheNewsAndUnlocksTheButtons() {
        InicioActivity start = start();
        assertEquals(context.getString(R.string.tit_dar_consentimiento), title());
        assertEquals(View.VISIBLE, visibility(start, R.id.screen_wait));
        // While consent is pending, the wait overlay covers the screen and Play is disabled.
        assertFalse(start.findViewById(R.id.boton_jugar).isEnabled());
        assertEquals(View.INVISIBLE, visibility(start, R.id.texto_registrado));

        press(DialogInterface.BUTTON_NEGATIVE); // "aceptar"
        // Accepting stores consent, then the news dialog follows and the buttons become usable.
        assertTrue(init().getBoolean("consentimiento", false));
        assertEquals(context.getString(R.string.titulo_novedades), title());
        assertEquals(View.INVISIBLE, visibility(start, R.id.screen_wait));
        assertTrue(start.findViewById(R.id.boton_jugar).isEnabled());
        assertEquals(View.VISIBLE, visibility(start, R.id.boton_signin));
    }

    @Test
    public void refusingConsentExplainsThenTheUserLeavesOrAccepts() {
        InicioActivity leaving = start();
        press(DialogInterface.BUTTON_POSITIVE); // "no"
        assertEquals(context.getString(R.string.info_no_consentimiento), message());
        press(DialogInterface.BUTTON_NEGATIVE); // "ok"
        // Refusing leads to an explanation, then a choice. Leaving finishes the activity and
        // stores no consent.
        press(DialogInterface.BUTTON_POSITIVE); // "salir"
        assertTrue(leaving.isFinishing());
        assertFalse(init().getBoolean("consentimiento", false));

        InicioActivity accepting = start();
        press(DialogInterface.BUTTON_POSITIVE); // "no"
        press(DialogInterface.BUTTON_NEGATIVE); // "ok"
        press(DialogInterface.BUTTON_NEGATIVE); // "aceptar"
        assertTrue(init().getBoolean("consentimiento", false));
        assertFalse(accepting.isFinishing());
        assertEquals(View.INVISIBLE, visibility(accepting, R.id.screen_wait));
    }

    @Test
    public void everyTenthSessionOffersTheOtherGames() {
        // With a stored count of 9, this start is the tenth session.
        init().edit().putInt("sesiones", 9).commit();
        InicioActivity start = startAgain();
        assertEquals(context.getString(R.string.titulo_juegos_don_naipe), title());
        ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0).performClick();
        Intent site = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(context.getString(R.string.url_juegos_don_naipe), site.getDataString());
    }

    @Test
    public void aSavedGameCanBeResumed() {
        context.getSharedPreferences("DalrenixSaveGameFILE", Context.MODE_PRIVATE).edit().putBoolean("partida_grabada", true).commit();
        InicioActivity start = startAgain();
        assertEquals(context.getString(R.string.titulo_recuperar_partida), title());
        press(DialogInterface.BUTTON_NEGATIVE); // "si"
        Intent game = shadowOf(start).getNextStartedActivity();
        assertEquals(DalrenixActivity.class.getName(), game.getComponent().getClassName());
        // Resuming starts the game screen with the extra it checks for.
        assertTrue(game.hasExtra("ixrabex.dalrenix.conectar"));
    }

    @Test
    public void discardingTheSavedGameRecordsAnAbandonedGame() {
        context.getSharedPreferences("DalrenixSaveGameFILE", Context.MODE_PRIVATE).edit().putBoolean("partida_grabada", true).commit();
        // Default settings: 3 players, one human, computer levels 1 and 2 (difficulty 3)
        startAgain();
        press(DialogInterface.BUTTON_POSITIVE); // "no"
        GameState stats = new GameState();
        stats.load(context);
        // The discarded game counts once as abandoned with two opponents, once at level 3, and
        // starts a loss streak of 1.
        assertEquals(1, stats.abandoned2Opponents);
        assertEquals(1, stats.abandonedLevel3);
        assertEquals(1, stats.lossStreak);
    }

    @Test
    public void buttonsOpenTheirScreensAndDialogs() {
        // 200 sessions puts this start past the hundredth.
        init().edit().putInt("sesiones", 200).commit();
        InicioActivity start = startAgain();
        ShadowActivity screen = shadowOf(start);
        // Past the hundredth session three Play presses in four go through the interstitial (then
        // none for 50 s): pressed until one has, each opens the setup screen.
        SharedPreferences config = context.getSharedPreferences("DalrenixConfigFILE", Context.MODE_PRIVATE);
        // Presses Play up to 30 times until the ad timestamp is written; every press, shown an ad
        // or not, opens the setup screen.
        for (int i = 0; i < 30 && config.getLong("timestamp_anuncio", 0L) == 0L; i++) {
            start.findViewById(R.id.boton_jugar).performClick();
            idle();
            assertEquals(ConfigActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(config.getLong("timestamp_anuncio", 0L) > 0L);
        start.findViewById(R.id.boton_tut).performClick();
        assertEquals(TutorialActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.boton_estad).performClick();
        Intent stats = screen.getNextStartedActivity();
        assertEquals(EstadActivity.class.getName(), stats.getComponent().getClassName());
        // The statistics screen is started with the ads extra.
        assertTrue(stats.hasExtra("ixrabex.dalrenix.sin_anuncios"));
        start.findViewById(R.id.boton_conectar).performClick();
        // Sharing starts a chooser; the share intent is carried inside it as EXTRA_INTENT.
        Intent share = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.mensaje_compartir), share.getStringExtra(Intent.EXTRA_TEXT));

        start.findViewById(R.id.boton_novedades).performClick();
        assertEquals(context.getString(R.string.titulo_novedades), title());
        start.findViewById(R.id.boton_privacidad).performClick();
        assertEquals(context.getString(R.string.tit_politica), title());
        TextView link = shadowOf(dialog()).getView().findViewById(R.id.enlace_privacidad);
        // The privacy dialog's link text carries exactly one URLSpan.
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
    }

    @Test
    public void leaderboardsAndAchievementsNeedSignIn() {
        InicioActivity start = startAgain();
        start.findViewById(R.id.boton_clasif).performClick();
        // Without sign-in, leaderboards and achievements only show a message.
        assertEquals(context.getString(R.string.clasif_no_disponible), message());
        start.findViewById(R.id.boton_hitos).performClick();
        assertEquals(context.getString(R.string.hitos_no_disponibles), message());

        start.findViewById(R.id.boton_signin).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(start).getNextStartedActivityForResult();
        // The sign-in screen is started for a result with request code 9001.
        assertEquals(9001, signIn.requestCode);
        GoogleSignIn.setSignedInForTest(true); // the person signs in on the sign-in screen
        // Delivering that result to the activity updates the screen to the signed-in state.
        shadowOf(start).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, visibility(start, R.id.texto_registrado));
        assertEquals(View.INVISIBLE, visibility(start, R.id.boton_signin));
        start.findViewById(R.id.boton_clasif).performClick();
        // Once signed in, leaderboards and achievements are started for results with request codes
        // 5001 and 5000.
        assertEquals(5001, shadowOf(start).getNextStartedActivityForResult().requestCode);
        start.findViewById(R.id.boton_hitos).performClick();
        assertEquals(5000, shadowOf(start).getNextStartedActivityForResult().requestCode);

        start.findViewById(R.id.boton_signout).performClick();
        assertEquals(View.VISIBLE, visibility(start, R.id.boton_signin));
        assertEquals(View.INVISIBLE, visibility(start, R.id.texto_registrado));
    }

    @Test
    public void removingAdsWithoutAStoreShowsTheStoreMessageAndAdsStayOn() {
        InicioActivity start = startAgain();
        start.findViewById(R.id.boton_sin_anuncios).performClick();
        // In a test environment no store is reachable, so removing ads shows the store message and
        // the button stays.
        assertEquals(context.getString(R.string.tienda_no_disponible), message());
        assertEquals(View.VISIBLE, visibility(start, R.id.boton_sin_anuncios));
        start.findViewById(R.id.boton_jugar).performClick();
        // The default of true makes a missing extra fail the check; the extra must be present and
        // false.
        assertFalse(shadowOf(start).getNextStartedActivity().getBooleanExtra("ixrabex.dalrenix.sin_anuncios", true));
    }
}
