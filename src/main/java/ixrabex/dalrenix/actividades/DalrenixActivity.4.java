package ixrabex.dalrenix.actividades;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;

import motor.ActionController;
import motor.BoardManager;
import motor.BoardSettings;

import humano.HumanPlayer;

import estadisticas.MilestoneState;
import ixrabex.dalrenix.R;
import ixrabex.dalrenix.jugadores.ComputerPlayer;
import servicios.AchievementsHelper;
import java.util.ArrayList;
import java.util.List;

public class DalrenixActivity extends Activity {

    private ImageView[] jugadores;
    private int[] casillas;
    private FirebaseAnalytics analytics;
    private ImageView[] borderCarcel;
    private int[] overlays;
    private int[] avatares;
    private int[] bordes;
    private List<Integer>[] cartas;
    private int nvecesHumanos;
    private ActionController controlador;
    private Handler handler;
    private int retraso_anim;
    private boolean partidaCargada;
    private String partidaGuardada;
    private boolean esDebug;
    private int[] sonidos;
    private RelativeLayout mesa;
    private boolean[] seCambioPropiedad;
    private ImageView visorTablero;
    private View.OnTouchListener touchClickListener;
    private MilestoneState gameStats;
    private List<ImageView>[] ventanas;
    private View[][] dialogos;
    private String[] nombresFichas;
    private boolean[] bancarrota;
    private int[] saldo;
    private boolean enFinPartida = false;
    private boolean adsEnabled = false;
    private boolean ayudaAbierta = false;

    /**
     * Desbloquea los logros pendientes de gameStats y envía los marcadores a Google Play;
     * después guarda gameStats.
     */
    private void syncAchievements() {
        // Without ads enabled or a signed-in account, nothing is sent to Google Play. gameStats is
        // still saved, so pending flags and counters are kept for a later sync.
        if (!adsEnabled || GoogleSignIn.getLastSignedInAccount(this) == null) {
            gameStats.save(this);
            return;
        }
        GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(this);
        if (gsa != null) {
            // Vista sobre la que se muestran los avisos de la sesión
            AchievementsHelper.sessionFor(this, gsa).showOn(findViewById(ixrabex.dalrenix.R.id.mesa));

            // Logros
            if (gameStats.streak3) {
                // Each flag is cleared right after its unlock, so the same achievement is not
                // requested again on the next sync. Every flag below follows this pattern.
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_racha3));
                gameStats.streak3 = false;
            }
            if (gameStats.streak6) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_racha6));
                gameStats.streak6 = false;
            }
            if (gameStats.streak10) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_racha10));
                gameStats.streak10 = false;
            }
            if (gameStats.lossStreak5) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_perder_racha5));
                gameStats.lossStreak5 = false;
            }
            if (gameStats.bankruptcySaved) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_salvar_bancarrota));
                gameStats.bankruptcySaved = false;
            }
            if (gameStats.surchargeRent) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_renta_sobreprecio));
                gameStats.surchargeRent = false;
            }
            if (gameStats.rentBlowout) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_renta_tabonazo));
                gameStats.rentBlowout = false;
            }
            if (gameStats.cheapAuction) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_subasta_barata));
                gameStats.cheapAuction = false;
            }
            if (gameStats.airports) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_aeropuertos));
                gameStats.airports = false;
            }
            if (gameStats.holding) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_holding));
                gameStats.holding = false;
            }
            if (gameStats.humans2) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_humanos2));
                gameStats.humans2 = false;
            }
            if (gameStats.humans3) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_humanos3));
                gameStats.humans3 = false;
            }
            if (gameStats.humans4) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_humanos4));
                gameStats.humans4 = false;
            }
            if (gameStats.complexHouses) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_complejo_casas));
                gameStats.complexHouses = false;
            }
            if (gameStats.houses20) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_casas20));
                gameStats.houses20 = false;
            }
            if (gameStats.houses35) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_casas35));
                gameStats.houses35 = false;
            }
            if (gameStats.houses50) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_casas50));
                gameStats.houses50 = false;
            }
            if (gameStats.monopoly1) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio1));
                gameStats.monopoly1 = false;
            }
            if (gameStats.monopoly2) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio2));
                gameStats.monopoly2 = false;
            }
            if (gameStats.monopoly3) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio3));
                gameStats.monopoly3 = false;
            }
            if (gameStats.monopoly4) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio4));
                gameStats.monopoly4 = false;
            }
            if (gameStats.monopoly5) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio5));
                gameStats.monopoly5 = false;
            }
            if (gameStats.monopoly6) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio6));
                gameStats.monopoly6 = false;
            }
            if (gameStats.monopoly7) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio7));
                gameStats.monopoly7 = false;
            }
            if (gameStats.monopoly8) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio8));
                gameStats.monopoly8 = false;
            }
            if (gameStats.rejectedDeals10) {
                AchievementsHelper.achievementsFor(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_tratos_rechazados10));
                gameStats.rejectedDeals10 = false;
            }

            // Logros incrementales de victorias
            if (gameStats.wins > 0) {
                // wins holds the victories since the last sync, and the same amount is added to
                // all four thresholds. For example, wins = 3 moves each of the 10, 50, 200 and
                // 1000 win achievements forward by 3.
                AchievementsHelper.achievementsFor(this, gsa).increment(getString(ixrabex.dalrenix.R.string.hito_partida_ganar10), gameStats.wins);
                AchievementsHelper.achievementsFor(this, gsa).increment(getString(ixrabex.dalrenix.R.string.hito_partida_ganar50), gameStats.wins);
                AchievementsHelper.achievementsFor(this, gsa).increment(getString(ixrabex.dalrenix.R.string.hito_partida_ganar200), gameStats.wins);
                AchievementsHelper.achievementsFor(this, gsa).increment(getString(ixrabex.dalrenix.R.string.hito_partida_ganar1000), gameStats.wins);
                // The reset comes after all four increments, so each victory is counted once per
                // sync.
                gameStats.wins = 0;
            }

            // Marcadores
            if (gameStats.eurometer > 0L)
                AchievementsHelper.leaderboardsFor(this, gsa).submitScore(getString(ixrabex.dalrenix.R.string.marcador_eurometro), gameStats.eurometer);
            // eurometer and winStreak are submitted on every sync and keep their values.
            // bestBalance is reset to 0 once sent. A zero score is never submitted.
            if (gameStats.winStreak > 0) {
                AchievementsHelper.leaderboardsFor(this, gsa).submitScore(getString(ixrabex.dalrenix.R.string.marcador_racha_victorias), gameStats.winStreak);
            }
            if (gameStats.bestBalance > 0) {
                AchievementsHelper.leaderboardsFor(this, gsa).submitScore(getString(ixrabex.dalrenix.R.string.marcador_mejor_balance), gameStats.bestBalance);
                gameStats.bestBalance = 0;
            }

            // gameStats is marked as changed before saving, since flags and counters were reset
            // above.
            gameStats.dirty = true;
            gameStats.save(this);
        }
    }

    /**
     * Sizes the per-player arrays and picks token colours. Slots 0 and 1 are always written, so at
     * least two players are required. Slots 2 and 3 are filled only when there are that many
     * players. With more than four players, the extra slots keep null names and zero colours.
     */
    private void creaFichas() {
        int numJugadores = BoardSettings.getInstance().getNumJugadores();
        saldo = new int[numJugadores];
        bancarrota = new boolean[numJugadores];
        // Counts the human seats among all players.
        nvecesHumanos = 0;
        for (int i = 0; i < numJugadores; i++) {
            saldo[i] = BoardSettings.getInstance().getDineroInicial();
            bancarrota[i] = false;
            if (BoardSettings.getInstance().esHumano(i)) {
                nvecesHumanos++;
            }
        }
        // Two card piles, both empty at the start.
        cartas = new List[2];
        cartas[0] = new ArrayList<>();
        cartas[1] = new ArrayList<>();
        bordes = new int[numJugadores];
        nombresFichas = new String[numJugadores];
        overlays = new int[numJugadores];
        avatares = new int[numJugadores];

        // getAspectoFichas() rotates the colour cycle blue, red, green, yellow. 0 starts at blue,
        // 1 at red, 2 at green and 3 at yellow. Any other value leaves every name null and every
        // colour 0.
        switch (BoardSettings.getInstance().getAspectoFichas()) {
            case 0:
                nombresFichas[0] = "ficha_azul";
                overlays[0] = getResources().getColor(R.color.overlay_azul);
                avatares[0] = getResources().getColor(R.color.avatar_azul);
                // getIdentifier returns 0 when no drawable with that name exists.
                bordes[0] = getResources().getIdentifier("shape_azul", "drawable", getPackageName());
                findViewById(R.id.borde_0).setBackgroundResource(R.drawable.shape_borde_azul);
                nombresFichas[1] = "ficha_roja";
                overlays[1] = getResources().getColor(R.color.overlay_rojo);
                avatares[1] = getResources().getColor(R.color.avatar_rojo);
                bordes[1] = getResources().getIdentifier("shape_rojo", "drawable", getPackageName());
                findViewById(R.id.borde_1).setBackgroundResource(R.drawable.shape_borde_rojo);
                if (numJugadores > 2) {
                    nombresFichas[2] = "ficha_verde";
                    overlays[2] = getResources().getColor(R.color.overlay_verde);
                    avatares[2] = getResources().getColor(R.color.avatar_verde);
                    bordes[2] = getResources().getIdentifier("shape_verde", "drawable", getPackageName());
                    findViewById(R.id.borde_2).setBackgroundResource(R.drawable.shape_borde_verde);
                }
                if (numJugadores > 3) {
                    nombresFichas[3] = "ficha_amarilla";
                    overlays[3] = getResources().getColor(R.color.overlay_amarillo);
                    avatares[3] = getResources().getColor(R.color.avatar_amarillo);
                    bordes[3] = getResources().getIdentifier("shape_amarillo", "drawable", getPackageName());
                    findViewById(R.id.borde_3).setBackgroundResource(R.drawable.shape_borde_amarillo);
                }
                break;
            case 1:
                nombresFichas[0] = "ficha_roja";
                overlays[0] = getResources().getColor(R.color.overlay_rojo);
                avatares[0] = getResources().getColor(R.color.avatar_rojo);
                bordes[0] = getResources().getIdentifier("shape_rojo", "drawable", getPackageName());
                findViewById(R.id.borde_0).setBackgroundResource(R.drawable.shape_borde_rojo);
                nombresFichas[1] = "ficha_verde";
                overlays[1] = getResources().getColor(R.color.overlay_verde);
                avatares[1] = getResources().getColor(R.color.avatar_verde);
                bordes[1] = getResources().getIdentifier("shape_verde", "drawable", getPackageName());
                findViewById(R.id.borde_1).setBackgroundResource(R.drawable.shape_borde_verde);
                if (numJugadores > 2) {
                    nombresFichas[2] = "ficha_amarilla";
                    overlays[2] = getResources().getColor(R.color.overlay_amarillo);
                    avatares[2] = getResources().getColor(R.color.avatar_amarillo);
                    bordes[2] = getResources().getIdentifier("shape_amarillo", "drawable", getPackageName());
                    findViewById(R.id.borde_2).setBackgroundResource(R.drawable.shape_borde_amarillo);
                }
                if (numJugadores > 3) {
                    nombresFichas[3] = "ficha_azul";
                    overlays[3] = getResources().getColor(R.color.overlay_azul);
                    avatares[3] = getResources().getColor(R.color.avatar_azul);
                    bordes[3] = getResources().getIdentifier("shape_azul", "drawable", getPackageName());
                    findViewById(R.id.borde_3).setBackgroundResource(R.drawable.shape_borde_azul);
                }
                break;
            case 2:
                nombresFichas[0] = "ficha_verde";
                overlays[0] = getResources().getColor(R.color.overlay_verde);
                avatares[0] = getResources().getColor(R.color.avatar_verde);
                bordes[0] = getResources().getIdentifier("shape_verde", "drawable", getPackageName());
                findViewById(R.id.borde_0).setBackgroundResource(R.drawable.shape_borde_verde);
                nombresFichas[1] = "ficha_amarilla";
                overlays[1] = getResources().getColor(R.color.overlay_amarillo);
                avatares[1] = getResources().getColor(R.color.avatar_amarillo);
                bordes[1] = getResources().getIdentifier("shape_amarillo", "drawable", getPackageName());
                findViewById(R.id.borde_1).setBackgroundResource(R.drawable.shape_borde_amarillo);
                if (numJugadores > 2) {
                    nombresFichas[2] = "ficha_azul";
                    overlays[2] = getResources().getColor(R.color.overlay_azul);
                    avatares[2] = getResources().getColor(R.color.avatar_azul);
                    bordes[2] = getResources().getIdentifier("shape_azul", "drawable", getPackageName());
                    findViewById(R.id.borde_2).setBackgroundResource(R.drawable.shape_borde_azul);
                }
                if (numJugadores > 3) {
                    nombresFichas[3] = "ficha_roja";
                    overlays[3] = getResources().getColor(R.color.overlay_rojo);
                    avatares[3] = getResources().getColor(R.color.avatar_rojo);
                    bordes[3] = getResources().getIdentifier("shape_rojo", "drawable", getPackageName());
                    findViewById(R.id.borde_3).setBackgroundResource(R.drawable.shape_borde_rojo);
                }
                break;
            case 3:
                nombresFichas[0] = "ficha_amarilla";
                overlays[0] = getResources().getColor(R.color.overlay_amarillo);
                avatares[0] = getResources().getColor(R.color.avatar_amarillo);
                bordes[0] = getResources().getIdentifier("shape_amarillo", "drawable", getPackageName());
                findViewById(R.id.borde_0).setBackgroundResource(R.drawable.shape_borde_amarillo);
                nombresFichas[1] = "ficha_azul";
                overlays[1] = getResources().getColor(R.color.overlay_azul);
                avatares[1] = getResources().getColor(R.color.avatar_azul);
                bordes[1] = getResources().getIdentifier("shape_azul", "drawable", getPackageName());
                findViewById(R.id.borde_1).setBackgroundResource(R.drawable.shape_borde_azul);
                if (numJugadores > 2) {
                    nombresFichas[2] = "ficha_roja";
                    overlays[2] = getResources().getColor(R.color.overlay_rojo);
                    avatares[2] = getResources().getColor(R.color.avatar_rojo);
                    bordes[2] = getResources().getIdentifier("shape_rojo", "drawable", getPackageName());
                    findViewById(R.id.borde_2).setBackgroundResource(R.drawable.shape_borde_rojo);
                }
                if (numJugadores > 3) {
                    nombresFichas[3] = "ficha_verde";
                    overlays[3] = getResources().getColor(R.color.overlay_verde);
                    avatares[3] = getResources().getColor(R.color.avatar_verde);
                    bordes[3] = getResources().getIdentifier("shape_verde", "drawable", getPackageName());
                    findViewById(R.id.borde_3).setBackgroundResource(R.drawable.shape_borde_verde);
                }
                break;
            default:
                break;
        }
    }

    private void lanzaAccion(int i) {
        ejecutaAccion(i);
    }

    // Quita de la mesa la última casa dibujada en la casilla
    private void quitaCasa(int i) {
        List<ImageView>[] ventanas = this.ventanas;
        // Houses are removed in reverse order of addCasa, the most recent first. With no list or
        // an empty list for the square, nothing happens.
        if (ventanas[i] != null && ventanas[i].size() > 0) {
            ImageView casa = this.ventanas[i].remove(this.ventanas[i].size() - 1);
            mesa.removeView(casa);
        }
    }

    /**
     * Requires creaFichas to have run first, since saldo sets the player count. casillas,
     * jugadores and borderCarcel need one entry per player. The board is reset before the
     * controller is built, and preparaMesa runs before any token is placed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void iniciaPartida() {
        BoardManager.getInstance().reinicia();
        retraso_anim = BoardSettings.getInstance().getRetrasoAnimacion();
        esDebug = BoardSettings.getInstance().isDebug();
        controlador = new ActionController(BoardSettings.getInstance().getNumJugadores());
        preparaMesa();
        int casilla = 0;
        for (int jugador = 0; jugador < BoardSettings.getInstance().getNumJugadores(); jugador++) {
            if (BoardSettings.getInstance().esHumano(jugador)) {
                HumanPlayer humano = new HumanPlayer(BoardSettings.getInstance().getNombre(jugador), BoardSettings.getInstance().getDineroInicial());
                controlador.setJugador(humano, jugador);
                humano.setControlador(controlador);
            } else {
                // If the strategy class cannot be created, the trace is printed and that seat gets
                // no player. The game still starts.
                try {
                    controlador.setJugador(new ComputerPlayer(BoardSettings.getInstance().getNombre(jugador),
                            BoardSettings.getInstance().getDineroInicial(), BoardSettings.getInstance().getEstrategia(jugador)), jugador);
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // saldo.length equals the player count set in creaFichas.
        int numHumanos = 0;
        for (int jugador = 0; jugador < saldo.length; jugador++) {
            if (BoardSettings.getInstance().esHumano(jugador)) {
                numHumanos++;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("num_humanos", numHumanos);
        bundle.putInt("num_jugadores", BoardSettings.getInstance().getNumJugadores());
        bundle.putInt("dinero_ini", BoardSettings.getInstance().getDineroInicial());
        bundle.putInt("dificultad", BoardSettings.getInstance().getDificultad());
        // This event is logged for both new and loaded games.
        analytics.logEvent("nueva_partida", bundle);
        if (partidaCargada) {
            // The controller loads the saved text first. The same text is then read here to place
            // the tokens.
            controlador.cargaPartida(partidaGuardada);
            // Cada jugador ocupa dos líneas: su casilla y su estado en la cárcel
            String[] lineas = partidaGuardada.split("\n");
            int linea = 0;
            for (int jugador = 0; jugador < saldo.length; jugador++) {
                casillas[jugador] = Integer.parseInt(lineas[linea]);
                linea++;
                int carcel = Integer.parseInt(lineas[linea]);
                int identifier;
                // Jail values 1 to 3 select carcel1 to carcel3. Any other value sets resource 0,
                // which clears the image.
                if (carcel == 3) {
                    identifier = getResources().getIdentifier("carcel3", "drawable", getPackageName());
                } else if (carcel == 2) {
                    identifier = getResources().getIdentifier("carcel2", "drawable", getPackageName());
                } else if (carcel != 1) {
                    identifier = 0;
                } else {
                    identifier = getResources().getIdentifier("carcel1", "drawable", getPackageName());
                }
                borderCarcel[jugador].setImageResource(identifier);
                linea++;
                if (controlador.estaEliminado(jugador)) {
                    muestraEliminado(jugador);
                }
            }
            for (int jugador = 0; jugador < saldo.length; jugador++) {
                int[] posiciones = casillas;
                // A square of -1 means the token has no place on the board, so it is left where it
                // is.
                if (posiciones[jugador] != -1) {
                    int fichasEnCasilla = cuentaFichasEn(posiciones[jugador]);
                    // Orden de la ficha entre las que comparten casilla
                    int orden = 0;
                    // Counts tokens on the same square whose index is up to and including this
                    // one, so orden starts at 1. With players 0 and 2 both on square 5, player 0
                    // gets 1 and player 2 gets 2.
                    for (int otro = 0; otro <= jugador; otro++) {
                        if (casillas[otro] == casillas[jugador]) {
                            orden++;
                        }
                    }
                    // The second argument is true only when the token is alone on its square.
                    int[] posicion = calculaPosicionFicha(casillas[jugador], fichasEnCasilla == 1, orden);
                    jugadores[jugador].setX(posicion[0]);
                    jugadores[jugador].setY(posicion[1]);
                }
            }
            // Covers squares 0 to 39. Owner, mortgage and houses are redrawn from BoardManager,
            // with one addCasa call per house.
            for (; casilla < 40; casilla++) {
                pintaPropietario(casilla, BoardManager.getInstance().getPropietario(casilla));
                marcaHipoteca(casilla, BoardManager.getInstance().estaHipotecada(casilla));
                for (int casas = BoardManager.getInstance().getNumCasas(casilla); casas > 0; casas--) {
                    addCasa(casilla);
                }
            }
        } else {
            controlador.nuevaPartida();
            // Only mode 1 registers a new game in the stats. Loaded games are never registered
            // here.
            if (BoardSettings.getInstance().getModo() == 1) {
                gameStats.registraPartida(this);
            }
        }
        // Touch input is enabled only after the board and tokens are drawn.
        visorTablero.setOnTouchListener(touchClickListener);
        actualizaMarcadores();
        // iniciaJuego runs on the handler 500 ms later.
        handler.postDelayed(this::iniciaJuego, 500L);
    }

    private void onMensaje(int i, String[] partes) {
        // partes needs at least two entries; partes[0] is ignored.
        muestraMensaje(i, partes[1], true);
    }

}
