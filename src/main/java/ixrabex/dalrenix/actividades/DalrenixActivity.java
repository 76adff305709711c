package ixrabex.dalrenix.actividades;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.auth.api.signin.b_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import board.BoardManager;
import board.Street;
import ixrabex.dalrenix.R;
import events.AuctionBidEvent;
import events.AuctionEndEvent;
import events.GameEndEvent;
import events.GameEvent;

import game.ActionController;
import game.BoardSettings;
import game.PlayerStats;

import audio.SoundManager;

import stats.MilestoneState;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Game screen: shows bids and auction results, ends the game, updates statistics and milestones,
 * and decides on ads after the end dialog.
 */
public class DalrenixActivity extends Activity {

    // Al pulsar, limpia las casillas resaltadas y muestra las opciones indicadas
    private class OptionsClickListener implements View.OnClickListener {
        private final int type;
        private final int index;

        OptionsClickListener(int type, int index) {
            this.type = type;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // Both highlight lists are emptied before the options are drawn, so squares marked by
            // an earlier selection do not stay marked.
            DalrenixActivity.this.highlightedSquares[0].clear();
            DalrenixActivity.this.highlightedSquares[1].clear();
            DalrenixActivity.this.showSquareOptions(type, index, false);
        }
    }

    // =========================================================================
    // VARIABLES
    // =========================================================================

    private TextView infoText;
    private ImageView[] mortgageIcons;
    private View tradePanel;
    private int[] cardDeck;
    private Date lastActionTime;
    private View cardBackground;
    private TextView[] moneyTexts;
    private FirebaseAnalytics analytics;
    private TextView cardText;
    private TextView[] changeTexts;
    private Button acceptButton;
    private ImageView[] tokenViews;
    private TextView auctionText;
    private ImageView[] markerViews;
    private View auctionPanel;
    private View[] avatarBackgrounds;
    private View cardBorder;
    private int[] borderResources;
    private View detailsPanel;
    private int[] playerColors;
    private TextView nameLabel;
    private int[] overlayColors;
    private TextView[] speechBubbles;
    private List<ImageView> overlayViews;
    private TextView[] labelViews;
    /**
     * Two lists of square indices, at positions 0 and 1. Choosing an option clears both.
     */
    private List<Integer>[] highlightedSquares;
    private TextView tradeMessage;
    private ImageView[] cardImages;
    private ImageView cardIcon;
    private ImageView acceptIcon;
    private View colorBand;
    private ImageView activeToken;
    private View holderView;
    private int[] tokenSquares;
    private TextView buyLabel;
    private int[] labelTops;
    private View buyButton;
    private int currentPlayer;
    private Runnable deferredAction;
    private int borderWidth;
    private int boardHeight;
    private boolean hasRolled;
    private String currencySymbol;
    private TextView[] propertyPriceLabels;
    private int[] cardsOnTable;
    private ImageView blinkingIndicator;
    private ActionController controller;
    private int drawCount;
    private GameEvent currentEvent;
    private Handler handler;
    private SoundManager actionDispatcher;
    // Retardo base de las animaciones (en ms)
    private int animDelay;
    private int numPlayers;
    private boolean debugMode;
    private String pendingText;
    private boolean soundEnabled;
    private View auctionButton;
    private SoundPool soundPool;
    private Random random;
    private TextView auctionLog;
    private int[] soundIds;
    private RelativeLayout boardLayout;
    private View auctionBorder;
    private boolean[] changedProperties;
    private ImageView diceImage;
    private View acceptIconBorder;
    private ImageButton menuButton;
    private ImageView auctionAvatar;
    private View.OnTouchListener touchListener;
    private TextView auctionNameLabel;
    // Estadísticas del juego y logros
    private MilestoneState gameStats;
    private View panel;
    private int[] squareX;
    private View cancelButton;
    private int[] squareY;
    private ImageView boardImage;
    private ImageView[] badgeImages;
    private View[] cellViews;
    private ImageView[] avatarBorders;
    private RewardedAd rewardedAd;
    private ImageView[] diceViews;
    private List<ImageView>[] houseViews;
    private Date adShownTime;
    private View[][] houseSlots;
    private int bidStep;
    private boolean adsEnabled;
    private View[][] boardCellViews;
    private int bidCount;
    private Date adRewardTime;
    private TextView[][] boardCellLabels;
    private int tokenSize;
    private boolean adsDisabled;
    private ImageView[][] boardCellImages;
    private String[] playerNames;
    private InterstitialAd interstitialAd;
    private ImageView[] avatarImages;
    private boolean[] bankruptFlags;
    private Date rewardedLoadTime;
    private TextView[] playerLabels;
    private int[] playerMoney;
    private SeekBar amountSlider;
    private ImageView[] avatarSigns;
    private List<Integer> eventList;
    private View auctionLayout;
    private AnimationDrawable[] animations;
    private View offerPanel;
    private int numHumans;
    private boolean gameRunning = true;
    private boolean adInProgress = false;
    private boolean rewardEarned = false;
    private boolean bannerVisible = false;
    private b_2 signInAccount = null;
    private int consecutiveRejects = 0;
    private boolean rewardedLoaded = false;
    private boolean interstitialLoaded = false;
    private boolean gameEnded = false;
    private boolean statsRequested = false;
    // Tiempo en milisegundos que debe pasar para mostrar el anuncio
    private long adIntervalMs = 210000L;
    private long adElapsedMs = 0L;

    private void handleGameEnd(GameEndEvent evento) {
        // Parar la animación del indicador
        blinkingIndicator.clearAnimation();
        blinkingIndicator.setVisibility(View.GONE);

        // Mostrar la frase de victoria del ganador en la burbuja de acción
        if (evento.getWinner() != -1) {
            // With winner -1 no victory phrase is shown.
            String[] listaFrases = getResources().getStringArray(R.array.frases_ganar);
            int indice = random.nextInt(listaFrases.length);
            showBubble(evento.getWinner(), listaFrases[indice], false);
        }

        // Indicar que la partida termino
        gameRunning = false;

        // Borrar la partida grabada al finalizar
        SharedPreferences juegoGrabado = getSharedPreferences("DalrenixSaveGameFILE", Context.MODE_PRIVATE);
        // apply writes in the background. The saved-game flag is cleared before the dialog
        // appears, so leaving at that point does not offer the finished game again.
        SharedPreferences.Editor editor = juegoGrabado.edit();
        editor.putBoolean("partida_grabada", false);
        editor.apply();

        // Partida ganada por un humano
        boolean partidaGanada;

        // La partida terminó empatada:
        // los jugadores que no estén en bancarrota se quedan con el avatar "bufa"
        if (evento.isDraw()) {
            // In a draw every seat not in bankruptcy gets the "_bufa" avatar. Bankrupt seats keep
            // their current image.
            for (int i = 0; i < BoardSettings.getInstance().getNumPlayers(); i++) {
                if (!bankruptFlags[i]) {
                    int avatar;
                    avatar = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(i) + "_bufa", "drawable", getPackageName());
                    avatarSigns[i].setImageResource(avatar);
                }
            }
            partidaGanada = false;
        } // Ganador humano
        else if (BoardSettings.getInstance().isHuman(evento.getWinner())) {
            // Imagen ganador con avatar "orgullo"
            int avatar;
            avatar = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(evento.getWinner()) + "_orgullo", "drawable", getPackageName());
            avatarSigns[evento.getWinner()].setImageResource(avatar);
            partidaGanada = true;
        } // Ganador máquina
        else {
            // Imagen ganador con avatar "bufa"
            int avatar;
            avatar = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(evento.getWinner()) + "_bufa", "drawable", getPackageName());
            avatarSigns[evento.getWinner()].setImageResource(avatar);
            partidaGanada = false;
        }

        // Logros por partidas entre varios humanos
        if (BoardSettings.getInstance().getNumHumans() == 2) {
            gameStats.humans2Milestone = true;
            gameStats.saved = false;
            showMilestone(getString(R.string.hito_humanos2_texto));
        }
        if (BoardSettings.getInstance().getNumHumans() == 3) {
            gameStats.humans3Milestone = true;
            gameStats.saved = false;
            showMilestone(getString(R.string.hito_humanos3_texto));
        }
        if (BoardSettings.getInstance().getNumHumans() == 4) {
            gameStats.humans4Milestone = true;
            gameStats.saved = false;
            showMilestone(getString(R.string.hito_humanos4_texto));
        }

        // Actualizar contador de puntos
        int puntos = 0;

        // Points and every per-game statistic below are only updated when exactly one human plays.
        // Games with several humans only earn the milestones above.
        if (BoardSettings.getInstance().getNumHumans() == 1) { // juego contra la máquina

            // Buscar el jugador humano
            int jugador = -1;
            // The loop keeps the last human seat it finds. With exactly one human that is the only
            // one, so jugador is never left at -1 here.
            for (int z = 0; z < BoardSettings.getInstance().getNumPlayers(); z++) {
                if (BoardSettings.getInstance().isHuman(z)) {
                    jugador = z;
                }
            }

            // Número de contrarios y dificultad
            int juego = BoardSettings.getInstance().getNumPlayers() - 1;
            int dificultad = BoardSettings.getInstance().getDifficulty();

            if (partidaGanada) { // si el humano ganó
                // The points earned equal the difficulty level, so a win at difficulty 4 adds 4.
                gameStats.points += (long) dificultad;
                gameStats.unbrokenWins++;
                gameStats.gamesWon++;
                gameStats.saved = false;
                puntos = dificultad;
            }
            else {
                // perdió
                gameStats.unbrokenWins = 0;
            }

            // Máxima diferencia entre el patrimonio final y el dinero inicial
            int dinero = computePlayerWealth(jugador) - BoardSettings.getInstance().getInitialMoney();
            if (dinero > gameStats.maxMoneyDifference) {
                gameStats.maxMoneyDifference = dinero;
                gameStats.saved = false;
            }

            // Guardar racha de partidas ganadas consecutivas
            if (partidaGanada) {
                gameStats.winStreak++;
                gameStats.lossStreak = 0;

                // Logros por racha de victorias 3, 6 y 10
                if (gameStats.winStreak == 3) {
                    gameStats.winStreak3Milestone = true;
                    gameStats.saved = false;
                    showMilestone(getString(R.string.hito_racha3_texto));
                }
                if (gameStats.winStreak == 6) {
                    gameStats.winStreak6Milestone = true;
                    gameStats.saved = false;
                    showMilestone(getString(R.string.hito_racha6_texto));
                }
                if (gameStats.winStreak == 10) {
                    gameStats.winStreak10Milestone = true;
                    gameStats.saved = false;
                    showMilestone(getString(R.string.hito_racha10_texto));
                }

            }
            else {
                gameStats.winStreak = 0; // reinicia racha
                gameStats.lossStreak++; // incrementa partidas perdidas consecutivas

                // Logro por racha de 5 derrotas
                if (gameStats.lossStreak == 5) {
                    gameStats.lossStreak5Milestone = true;
                    gameStats.saved = false;
                    showMilestone(getString(R.string.hito_perder_racha5_texto));
                }
            }

            // Actualizar estadísticas
            if (partidaGanada) {

                // The total counters grow on both wins and losses, so each total equals its won
                // part plus its lost part.
                gameStats.wonPropertyCount += PlayerStats.getInstance().getPropertyCount(jugador);
                gameStats.totalPropertyCount += PlayerStats.getInstance().getPropertyCount(jugador);

                gameStats.wonHouseCount += PlayerStats.getInstance().getHouseCount(jugador);
                gameStats.totalHouseCount += PlayerStats.getInstance().getHouseCount(jugador);

                gameStats.wonHotelCount += PlayerStats.getInstance().getHotelCount(jugador);
                gameStats.totalHotelCount += PlayerStats.getInstance().getHotelCount(jugador);

                gameStats.wonWealth += computePlayerWealth(jugador);
                gameStats.totalWealth += computePlayerWealth(jugador);

                switch (juego) {
                    case 1:
                        gameStats.wins1Opponent += 1;
                        break;
                    case 2:
                        gameStats.wins2Opponents += 1;
                        break;
                    case 3:
                        gameStats.wins3Opponents += 1;
                        break;
                }

                switch (dificultad) {
                    case 1:
                        gameStats.winsLevel1 += 1;
                        break;
                    case 2:
                        gameStats.winsLevel2 += 1;
                        break;
                    case 3:
                        gameStats.winsLevel3 += 1;
                        break;
                    case 4:
                        gameStats.winsLevel4 += 1;
                        break;
                    case 5:
                        gameStats.winsLevel5 += 1;
                        break;
                    case 6:
                        gameStats.winsLevel6 += 1;
                        break;
                    case 7:
                        gameStats.winsLevel7 += 1;
                        break;
                    case 8:
                        gameStats.winsLevel8 += 1;
                        break;
                    case 9:
                        gameStats.winsLevel9 += 1;
                        break;
                }
            } else {
                // jugador perdió la partida
                gameStats.lostPropertyCount += PlayerStats.getInstance().getPropertyCount(jugador);
                gameStats.totalPropertyCount += PlayerStats.getInstance().getPropertyCount(jugador);

                gameStats.lostHouseCount += PlayerStats.getInstance().getHouseCount(jugador);
                gameStats.totalHouseCount += PlayerStats.getInstance().getHouseCount(jugador);

                gameStats.lostHotelCount += PlayerStats.getInstance().getHotelCount(jugador);
                gameStats.totalHotelCount += PlayerStats.getInstance().getHotelCount(jugador);

                gameStats.lostWealth += computePlayerWealth(jugador);
                gameStats.totalWealth += computePlayerWealth(jugador);

                switch (juego) {
                    case 1:
                        gameStats.losses1Opponent += 1;
                        break;
                    case 2:
                        gameStats.losses2Opponents += 1;
                        break;
                    case 3:
                        gameStats.losses3Opponents += 1;
                        break;
                }

                switch (dificultad) {
                    case 1:
                        gameStats.lossesLevel1 += 1;
                        break;
                    case 2:
                        gameStats.lossesLevel2 += 1;
                        break;
                    case 3:
                        gameStats.lossesLevel3 += 1;
                        break;
                    case 4:
                        gameStats.lossesLevel4 += 1;
                        break;
                    case 5:
                        gameStats.lossesLevel5 += 1;
                        break;
                    case 6:
                        gameStats.lossesLevel6 += 1;
                        break;
                    case 7:
                        gameStats.lossesLevel7 += 1;
                        break;
                    case 8:
                        gameStats.lossesLevel8 += 1;
                        break;
                    case 9:
                        gameStats.lossesLevel9 += 1;
                        break;
                }
            }

        }

        // Sincronizar logros y puntos
        syncAchievements();

        // Mensajes del cuadro de dialogo de fin de partida
        StringBuilder mensaje = new StringBuilder();
        // puntos is only non-zero after a single-human win. In every other case this part of the
        // message stays empty.
        if (puntos == 1) {
            mensaje.append("+1 ");
            mensaje.append(getResources().getString(R.string.punto));
        } else {
            if (puntos > 1) {
                mensaje.append("+");
                mensaje.append(puntos);
                mensaje.append(" ");
                mensaje.append(getResources().getString(R.string.puntos));
            }
        }

        // Mostrar información sobre la racha de victorias
        if (gameStats.winStreak > 0) {
            // winStreak is only changed in single-human games. In other games this shows whatever
            // value gameStats already holds. When no points were earned, the message starts with
            // the dash.
            mensaje.append(" \u2014 ");
            mensaje.append(getResources().getString(R.string.mens_racha_victorias)); mensaje.append(" "); mensaje.append(gameStats.winStreak);
        }

        Resources res = getResources();
        String[] mensajes;
        int fondo;

        if (partidaGanada) {
            mensajes = res.getStringArray(R.array.mensajes_fin_partida_ganar);
            fondo = R.drawable.fondo_ganar;
        } else {
            mensajes = res.getStringArray(R.array.mensajes_fin_partida_perder);
            fondo = R.drawable.fondo_perder;
        }

        // Comentario aleatorio
        String comentario = mensajes[random.nextInt(mensajes.length)];

        // Crear el layout de diálogo
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        // Inflated with boardLayout only to resolve layout parameters. It is not attached there,
        // because the dialog takes it through setView.
        View dialogo = inflater.inflate(R.layout.layout_fin_partida, boardLayout, false);

        // Indicar los datos en los controles de texto y de imagen
        TextView textMensaje = dialogo.findViewById(R.id.texto_resultado);
        textMensaje.setText(mensaje.toString());
        TextView textoComentario = dialogo.findViewById(R.id.texto_comentario);
        textoComentario.setText(comentario);
        ImageView imagenFondo = dialogo.findViewById(R.id.fondo);
        imagenFondo.setImageResource(fondo);

        // Elegir al azar dos estadísticas a mostrar
        List<String> listaEstadisticas = gameStats.getStatLines(this);
        // Each remove takes the chosen line out of the list, so the two stats shown are always
        // different entries. getStatLines must return a mutable list with at least two lines.
        // Otherwise nextInt gets a bound of 0 and throws IllegalArgumentException.
        String estadistica0 = listaEstadisticas.remove(random.nextInt(listaEstadisticas.size()));
        String estadistica1 = listaEstadisticas.remove(random.nextInt(listaEstadisticas.size()));

        TextView textoEstadist0 = dialogo.findViewById(R.id.dato_estad0);
        textoEstadist0.setText(estadistica0);
        TextView textoEstadist1 = dialogo.findViewById(R.id.dato_estad1);
        textoEstadist1.setText(estadistica1);

        // Se ha acabado el juego
        gameEnded = true;

        // Not cancelable, so the dialog closes only through one of the two buttons. Either
        // onEndDialogConfirm or onEndDialogStats therefore always runs.
        final AlertDialog dialogoFin =
                new AlertDialog.Builder(this)
                        .setTitle(R.string.tit_fin_partida)
                        .setView(dialogo)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, this::onEndDialogConfirm)
                        .setNegativeButton(R.string.boton_mas_estad, this::onEndDialogStats)
                        .create();

        // Mostrar el diálogo con retardo
        boolean partidaGanada2 = partidaGanada;
        // The dialog opens 2500 ms later, so the winner's phrase and changed avatar are seen
        // first. The lambda uses the local copy declared just above.
        handler.postDelayed(() -> {
            showDialog(dialogoFin, partidaGanada2);
        }, 2500L);

        // Registro en firebase
        for (int i = 0; i < playerMoney.length; i++) {
            if (BoardSettings.getInstance().isHuman(i)) {
                Bundle param = new Bundle();
                param.putInt("num_jugadores", BoardSettings.getInstance().getNumPlayers());
                param.putInt("dinero_ini", BoardSettings.getInstance().getInitialMoney());
                param.putInt("dificultad", BoardSettings.getInstance().getDifficulty());
                param.putBoolean("gana", evento.getWinner() == i);
                analytics.logEvent("fin_partida", param);
            }
        }
    }

    /**
     * Botón de confirmación del cuadro de diálogo de fin de partida
     */
    private void onEndDialogConfirm(DialogInterface dialog, int id) {
        // Mostrar anuncio si procede; si no, salir de la actividad
        if (canShowAd(false) && interstitialAd != null) {
            showInterstitialOrPhrase();
        }
        else
            finish();
    }

    /**
     * Muestra una puja en una subasta
     */
    private void showAuctionBid(AuctionBidEvent bidEvent) {
        // Plays only when sound is enabled.
        if (soundEnabled)
            playSound(13);

        // Importe propuesto
        String importe = MilestoneState.formatAmount(getResources().getString(R.string.separador), bidEvent.getAmount());
        ((TextView) findViewById(R.id.cant_gana_subastar)).setText(importe);

        // Mostrar avatar en la subasta
        int avatar = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(bidEvent.getPlayer()), "drawable", getPackageName());
        ((ImageView) findViewById(R.id.avatar_subastar)).setImageResource(avatar);
        // The bidder's player color fills the background behind the avatar.
        findViewById(R.id.avatar_subastar).setBackgroundColor(playerColors[bidEvent.getPlayer()]);
        findViewById(R.id.avatar_subastar).setVisibility(View.VISIBLE);
        findViewById(R.id.borde_avatar_subastar).setVisibility(View.VISIBLE);

        // Añadir puja al principio del log de la subasta (conservando 6 líneas anteriores)
        String texto = ((TextView) findViewById(R.id.log_subastar)).getText().toString();
        String[] lineas = texto.split("\n");
        StringBuilder mensaje = new StringBuilder(BoardSettings.getInstance().getPlayerName(bidEvent.getPlayer())
                + getResources().getString(R.string.mens_ofrecer_subasta)
                + MilestoneState.formatAmount(currencySymbol, bidEvent.getAmount()));

        // Keeps at most 6 earlier lines, so the log shows up to 7 bids, newest first. With an
        // empty log, split returns one empty string, so the first bid is followed by a newline and
        // an empty line.
        for (int i = 0; i < 6; i++) {
            if (i < lineas.length) {
                mensaje.append("\n");
                mensaje.append(lineas[i]);
            }
        }

        ((TextView) findViewById(R.id.log_subastar)).setText(mensaje.toString());

        // Introducir un retardo para que el usuario se de cuenta de la acción
        handler.postDelayed(this::processNextAction, animDelay * 10L);
    }

    /**
     * Muestra el resultado final de una subasta.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showAuctionResult(AuctionEndEvent resultEvent) {
        if (soundEnabled)
            playSound(20);

        // Ocultar los controles de la subasta
        findViewById(R.id.boton_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_abandonar_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.barra_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_menos).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_mas).setVisibility(View.INVISIBLE);

        // Mostrar jugador ganador de la subasta
        String ganador;
        // A winner of -1 means nobody bid. The amount label is hidden because there is no price to
        // show.
        if (resultEvent.getWinner() == -1) {
            ganador = getResources().getString(R.string.mens_subasta_desierta);
            findViewById(R.id.cant_gana_subastar).setVisibility(View.INVISIBLE);
        }
        else
            ganador = BoardSettings.getInstance().getPlayerName(resultEvent.getWinner()) + getResources().getString(R.string.mens_ganar_subasta);
        ((TextView) findViewById(R.id.cant_prop_subastar)).setText(ganador);
        findViewById(R.id.cant_prop_subastar).setVisibility(View.VISIBLE);

        // Estadísticas de subastas ganadas y perdidas por el jugador humano
        if (BoardSettings.getInstance().getNumHumans() == 1)
            if ((resultEvent.getWinner() >= 0) && (BoardSettings.getInstance().isHuman(resultEvent.getWinner()))) {
                // The else below pairs with the inner if, so this block runs only in single-human
                // games. There, any auction the human does not win counts as a loss, including a
                // deserted one (winner -1) and one won by a machine. With several humans no
                // auction is counted.
                gameStats.auctionsWon += 1L;
                gameStats.auctionsWonTotal += 1L;
            } else {
                gameStats.auctionsLost += 1L;
                gameStats.auctionsLostTotal += 1L;
            }

        // Logro de subasta barata: un humano gana una subasta por no más del 20% del precio
        int precio = ((Street) BoardManager.getInstance().getSquare(resultEvent.getSquare())).getPrice();
        int total = resultEvent.getAmount();
        // precio / 5 is integer division, so it rounds down. A price of 250 allows bids up to 50,
        // and a price of 99 allows up to 19. The winner >= 0 test comes first so isHuman is never
        // called with -1.
        if (resultEvent.getWinner() >= 0 && BoardSettings.getInstance().isHuman(resultEvent.getWinner()) && total <= precio / 5) {
            gameStats.cheapAuctionMilestone = true;
            gameStats.saved = false;
            showMilestone(getString(R.string.hito_subasta_barata_texto));
        }

        // Retardo la ocultación para que el usuario tenga tiempo de ver el ganador
        handler.postDelayed(() -> {
            // Waits 40 times animDelay before hiding. An animDelay of 50 ms gives 2000 ms, long
            // enough for the winner to be read.
            hideAuction();
        }, animDelay * 40L);
    }

    /**
     * Botón de estadísticas del cuadro de dialogo de fin de partida
     */
    private void onEndDialogStats(DialogInterface dialog, int id) {
        // Set before the ad branch, so the flag is already true whichever path follows.
        statsRequested = true;

        if (canShowAd(false) && interstitialAd != null) {
            showInterstitialOrPhrase();
        }
        else
            continueOrExit();
    }

}
