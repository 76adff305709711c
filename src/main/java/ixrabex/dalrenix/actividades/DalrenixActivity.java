/*
 * Drives one game on a 40-square property-trading board, from a new or saved start to the end
 * dialog. processNextAction takes one GameEvent at a time from a GameSession and passes it to a
 * handler. Each handler draws its overlay or animation, then either polls again at once, posts the
 * next poll on the Handler after a multiple of animDelay, or waits for a button, dialog or ad
 * callback to do it. Player choices reach the engine through a Seat, held in actionDispatcher or
 * carried by auction and jail events, and ownership, mortgages and houses are read back from the
 * app.game GameState singleton. onCreate prepares sounds, colours and views, measures the board
 * after the first layout pass and only then starts or reloads the game, while a separate
 * statistics object gathers counters and milestone flags that syncAchievements uploads or saves.
 */
package ixrabex.dalrenix.actividades;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.game.GameSession;
import app.game.GameState;
import app.game.Trade;
import board.ActionRegistry;
import board.BoardAction;
import board.BoardSettings;
import board.FineAction;
import board.Property;
import board.Station;
import board.Street;
import board.Utility;
import cards.Card;
import events.AuctionBidEvent;
import events.AuctionEvent;
import events.AuctionSetupEvent;
import events.AuctionStartEvent;
import events.BuildEvent;
import events.BuyOffer;
import events.DangerEvent;
import events.GameEndEvent;
import events.GameEvent;
import events.JailEvent;
import events.JailMessageEvent;
import events.LandingEvent;
import events.MoneyChangeEvent;
import events.MortgageEvent;
import events.MoveEvent;
import events.OutEvent;
import events.PlayerMoveEvent;
import events.PropertyOwnerEvent;
import events.RentEvent;
import events.RentMessageEvent;
import events.RentPaymentEvent;
import events.SpeechEvent;
import events.StreetEvent;
import events.TradeOfferEvent;
import events.TurnEvent;
import events.UnmortgageEvent;
import ixrabex.dalrenix.R;
import ixrabex.dalrenix.jugadores.ComputerPlayer;
import ixrabex.dalrenix.jugadores.HumanPlayer;
import listeners.Seat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

// Actividad principal de Dalrenix: contiene el tablero y despacha los eventos de la partida.
/**
 * Game screen. It draws the board, the property card, and the buy, auction, trade, jail and
 * chance-card overlays for the current player, and drives the board, dice, auctions, trades and
 * property buttons from the shared board singletons. It shows bids and auction results, ends the
 * game, updates statistics and milestones (also when a game is abandoned), and decides on ads
 * after the end dialog.
 * <p>
 * Most per-player arrays share one index, so avatarViews[i], moneyTexts[i], speechBubbles[i] and the
 * rest all belong to the same player. Most handlers end by calling processNextAction, directly or
 * through the handler after a delay, so the game only advances once the current overlay is
 * resolved.
 */
public class DalrenixActivity extends Activity {


    // =========================================================================
    // VARIABLES
    // =========================================================================

    private TextView infoText;
    
    // hipotecas
    private ImageView[] mortgageIcons;
    /**
     * Background of the trade panel. openTradeScreen and showTradeScreen show it and set its
     * height again each time, and showPropertySelection hides it.
     */
    private View tradePanel;
    private int[] cardDeck;
    /**
     * interstitialLoadTime is set when an interstitial loads, so loadInterstitialAd can replace
     * the ad after 30 minutes. adClockStart marks the start of the current stretch in the
     * foreground for canShowAd and onPause; onResume, a shown interstitial and an earned reward
     * reset it.
     */
    private Date interstitialLoadTime, adClockStart;
    
	/**
	 * With cardIcon and cardText, these are the four views that showCard slides in from the left
	 * and slideCardOut moves back out.
	 */
	private View cardBorder, cardBackground;
    /**
     * One balance label per player, coloured by refreshMoneyTexts. measureBoard stores each
     * label's top in labelTops, where the floating change label starts.
     */
    private TextView[] moneyTexts;
    // firebase
    private FirebaseAnalytics analytics;
    private TextView cardText;
    /**
     * Money labels of the trade panel: index 0 sits by the proposer's avatar and index 1 by the
     * receiver's, each paired with the coin image of the same index.
     */
    private TextView[] etiquetaActualizacionDinero;
	/**
	 * Trade-panel button whose listener changes with its use: onTradeClick while a proposal is
	 * built, confirmTrade when a human receiver answers one.
	 */
	private View acceptButton;
	
	// representacion de las fichas y sus marcas
    private ImageView[] tokenViews;
    /**
     * Label of the left property-card button, whose text is set for auction, mortgage, sell house
     * or trade. auctionPanel, auctionButton and auctionText are shown and hidden together.
     */
    private TextView auctionText;
	
	// marcas de las casillas elegidas para comerciar
	private ImageView markerViews[];
    /**
     * Border of the left property-card button. hideTradeControls hides it together with the button
     * and label and drops the click listener.
     */
    private View auctionPanel;
    // Animaciones
    private View[] avatarBackgrounds;
    /**
     * Drawable id of each player's coloured frame, filled in creaFichas and set behind the two
     * trade columns.
     */
    private int[] bordes;
    private View detailsPanel;
    /**
     * Background colour of each player's avatar. It also tints the property card when that player
     * owns the square shown.
     */
    private int[] avatarColors;
    private TextView nameLabel;
    /**
     * Translucent colour per player for the owner marker that drawOwnerMarker lays over owned
     * squares.
     */
    private int[] overlayColors;
    private TextView[] speechBubbles;// bocadillos de los jugadores
    /**
     * Dark views that openTradeScreen lays over squares that cannot be traded;
     * showPropertySelection removes them and empties the list.
     */
    private List<ImageView> overlays;
    /**
     * Eight row labels of the property card, paired by index with propertyPriceLabels.
     */
    private TextView[] labelViews;
    /**
     * Squares picked for a trade: index 0 holds squares offered by the proposer and index 1
     * squares asked from the receiver, at most four each. A fresh trade clears both, but
     * showPropertySelection leaves them alone, so a counter-offer can redraw the earlier
     * selection.
     */
    private List<Integer>[] tradeSquares;
    /**
     * Message line of the trade panel, showing the accepted, rejected or please-answer text.
     */
    private TextView tradeMessage;
    // Marcas de dueño sobre las casillas
    private ImageView[] ownerMarkers;
    private ImageView cardIcon;
    /**
     * Icon on the trade panel; it turns twice when a proposal is sent.
     */
    private ImageView acceptIcon;
    private View colorBand;
    /**
     * Blinking square, twice the token size, kept around the current player's token.
     * animateTokenTo moves it with each step and moveMarkerTo places it at the start of a turn.
     */
    private ImageView focusHighlight;
    /**
     * Background block of the property card, tinted with the owner's avatar colour or the neutral
     * fondo_prop colour.
     */
    private View holderView;
    
    // casilla en la que esta cada ficha
    private int[] tokenSquares;
    private TextView buyLabel;
    /**
     * Top of each player's money label, read once in measureBoard; applyMoneyChange starts the
     * floating amount there.
     */
    private int[] labelTops;
    /**
     * Right property-card button, reused for buy, unmortgage and buy house, and toggled together
     * with buyPanel and buyLabel.
     */
    private View buyButton;

    private int currentPlayer;// el jugador que tiene el turno
    /**
     * Runnable that calls animateDiceRoll. startRound posts it once, and each frame posts it again
     * until diceFrames reaches 0.
     */
    private Runnable diceAnimation;
    /**
     * Board geometry in pixels, set by measureBoard as 100, 150 and 36 parts of the fitted board
     * width of 1405 parts. cellWidth is the short side of a normal square, cornerSize its long
     * side and the size of a corner, and borderWidth the colour band.
     */
    private int cellWidth, cornerSize, borderWidth;
    /**
     * hasSavedGame is set in onCreate when a game state came from the Bundle or from
     * DalrenixSaveGameFILE; it makes iniciaPartida load instead of start, and picks the text in
     * showSpeechBubble. inDebt is set only in showTurnOptions mode 1 and picks between goBankrupt
     * and confirmDebtPaid in onPaymentClick.
     */
    private boolean hasSavedGame, inDebt;
    /**
     * Read from the separador string in initBoardViews and passed as the first argument of most
     * formatMoney calls that show an amount.
     */
    private String currencySymbol;
    /**
     * Eight value labels of the property card, filled for each square type by showPropertyInfo.
     */
    private TextView[] propertyPriceLabels;
    private int[] cardsOnTable;

    // objeto que lleva la partida y entrega el siguiente evento a mostrar
    private GameSession controller;
    /**
     * Dice frames left to show. startRound sets it to 4, and animateDiceRoll decrements it before
     * reading the face arrays.
     */
    private int diceFrames;
    /**
     * Event that a delayed step must resume with. Dialog callbacks, ad callbacks, the dice
     * animation and continueOrExit cast it back to the type that stored it, so a different event
     * left here would throw ClassCastException.
     */
    private GameEvent currentEvent;
    /**
     * Handler created in onCreate, which runs on the main thread. The game's delayed steps are
     * posted here, and onAbandonGameConfirmed empties it.
     */
    private Handler handler;

    private Seat actionDispatcher;// acciones disponibles en el turno actual
    // Retardo base de las animaciones (en ms)
    private int animDelay;
    private int numPlayers;
    /**
     * Sound switch, read from BoardSettings in iniciaPartida and changed by saveConfig. Most
     * callers test it before they call playSound.
     */
    private boolean soundEnabled;
    /**
     * Saved game text, one value per line. It is given to controller.load, and iniciaPartida also
     * parses it for token squares, jail counts and the current player.
     */
    private String savedGameText;
    /**
     * Left button face on the property card. Each setup method sets its click listener, and
     * hideTradeControls clears it.
     */
    private View auctionButton;

    // sonidos todos precargados en memoria
    private SoundPool soundPool;
    // Azar
    private Random random;
    private TextView auctionLog;
	
	// sonidos
	private int[] soundIds;

	// widgets que aparecen para comerciar
	private RelativeLayout boardLayout;
    private View auctionBorder;
	
	// sonidos ya cargados
	private boolean[] soundLoaded;
    private ImageView mortgageImage;
    /**
     * Border of the trade panel's cancel or reject button, toggled together with tradeCancelButton
     * and cancelLabel.
     */
    private View tradeCancelBorder;
    private ImageButton menuButton;
    private ImageView auctionAvatar;

    private View.OnTouchListener touchListener;// el detector de los toques de pantalla sobre la imagen del mapa
    private TextView auctionNameLabel;
    // Estadísticas del juego y logros
    private dalrenix.state.GameState gameStats;
    private View tradeBorder;
    /**
     * Top-left pixel of each of the 40 squares inside boardImage. Square 0 is the bottom-right
     * corner, 1–11 run left along the bottom, 12 is the bottom-left corner, 13–19 run up the left
     * side, 20 is the top-left corner, 21–31 run right along the top, 32 is the top-right corner
     * and 33–39 run down the right side.
     */
    private int[] squareX, squareY;
    private View cancelButton;
	
	// interfaz del tablero
    private ImageView boardImage;
    private ImageView[] badgeImages;
    
    /**
     * Avatar picture per player. Its click listener opens a trade with that player while trading
     * is allowed, and it is set to null during turns, auctions and trades.
     */
    private ImageView[] avatarViews;
    /**
     * Frame image laid over each avatar. While a player counts down jail turns it shows carcel1,
     * carcel2 or carcel3; resource 0 clears it.
     */
    private ImageView[] bordesAvatar;

    // Anuncio recompensa
    private RewardedAd rewardedAd;
    private ImageView[] diceViews;
    
    // casas que hay en las casillas
    private List<ImageView>[] houseViews;
    private Date adShownTime; //Tiempo en que se mostro el anuncio
    /**
     * Row views of the two trade columns, indexed [side][row] with four rows per side. This array
     * and the three that follow are hidden and shown together.
     */
    private View[][] bordeAceptarComerciar;
    /**
     * Jail count of the player whose turn it is. scheduleTurnEvent draws it on that player's frame
     * when the turn passes on.
     */
    private int jailTurns;
    /**
     * Set from the intent extra in onCreate. When it is false nothing is sent to Play Games, and
     * milestones only show as toasts.
     */
    private boolean playGamesEnabled = false;
    private View[][] fondoAceptarComerciar;
    private TextView[][] nombreAceptarComerciar;
    private int tokenSize; // Tamaño de las fichas
    private boolean adsDisabled = false; // Interruptor para ocultar anuncios
    private ImageView[][] hipotecasAceptarComerciar;
    private String[] playerNames2;
    // publicidad
    private InterstitialAd interstitialAd;
    /**
     * True once a player is out. Bankrupt players get no trade click listener and keep the
     * crossed-out avatar.
     */
    private boolean[] bankruptFlags;
    /**
     * Time the current rewarded ad loaded. loadRewardedAd replaces the ad once this is older than
     * 30 minutes.
     */
    private Date rewardedLoadTime;
    /**
     * Last known balance per player, updated by MoneyChangeEvent and SpeechEvent. Several loops
     * use its length as the player count, so creaFichas must size it before any of them run.
     */
    private int[] playerMoney;
    /**
     * Trade money slider. Its range is the sum of both rounded balances, and the proposer's
     * rounded balance is the point where no money changes hands: below it the proposer pays, above
     * it the receiver pays.
     */
    private SeekBar seekBar;
    /**
     * Mood layer over each avatar. Its image holds states such as _dientes, _bufa, _orgullo or
     * tachado, and its background holds the _come and _comido animations.
     */
    private ImageView[] avatarSigns;
    /**
     * Indices 0–8 of the frases_anuncio arrays already used; cleared once all nine have been
     * shown.
     */
    private List<Integer> shownPhrases;
    private View auctionLayout;
    /**
     * Running avatar animation per player, kept so it can be stopped before a new one replaces it.
     */
    private AnimationDrawable[] avatarAnimations;
    private View offerPanel;
    
    // numero de jugadores humanos
    private int numHumans;
    /**
     * Becomes false when the game ends or is abandoned. After that onStop no longer saves and the
     * back key no longer asks.
     */
    private boolean gameRunning = true;
    /**
     * True while a rewarded ad is on screen, so onResume does not ask for another one meanwhile.
     */
    private boolean adInProgress = false;
    /**
     * Set by onRewardEarned and read when the rewarded ad closes, to decide whether the reward is
     * applied.
     */
    private boolean rewardEarned = false;
    // true cuando el banner se ha cargado
    private boolean bannerVisible = false;
    private GoogleSignInClient signInClient = null;
    /**
     * Rejected proposals from a human in a row. An accepted one resets it, and the milestone fires
     * when it reaches exactly 10.
     */
    private int consecutiveRejects = 0;
    private boolean rewardedLoaded = false;
    private boolean interstitialLoaded = false;
    /**
     * Set at game end or on abandon. continueOrExit then leaves the activity instead of starting
     * another round.
     */
    private boolean gameEnded = false;

    //Anuncios: intervalo base 210 s
    private boolean openStatsOnExit = false;
	/**
	 * Minimum foreground time between interstitials and between rewarded-ad offers: 210 s, 190 s
	 * after more than 50 sessions, and 10 s longer after each interstitial shown.
	 */
	private long adIntervalMs = FREQUENCY_FULLSCREEN;
    private long adStartedMs = 0L;                  // tiempo acumulado con la actividad en primer plano
    private TextView[] statusTexts;
    private View panelView;
    private int roundCount;
    /**
     * Drawable name of each player's token, chosen in creaFichas from the token colour setting.
     */
    private String[] nombresFichas;

    /**
     * While set, processNextAction does not poll and retries every 1000 ms, so the game waits
     * behind any dialog and while the activity is stopped.
     */
    private boolean dialogShowing = false;  //bandera aviso de diálogo en pantalla
    /**
     * Marks an open config or quit dialog, so onStart does not clear dialogShowing while that
     * dialog is still up.
     */
    private boolean configOpen = false;
	/**
	 * Text labels of the trade panel's cancel or reject button and of its accept or trade button.
	 */
	private TextView cancelLabel,acceptText;
	/**
	 * acceptBorder frames the accept or trade button of the trade panel.
	 */
	private View acceptBorder,tradeIcon;	
  /**
   * Button under the trade result message. After an accepted trade it goes to onAcceptTrade, and
   * after a rejected human proposal to onCounterTrade.
   */
  private Button tradeButton;
  /**
   * dice0 and dice1 show the two dice faces during the roll animation.
   */
  private ImageView dice0;
  /**
   * Border of the right property-card button.
   */
  private View buyPanel;
  private ImageView dice1;
  /**
   * Floating label per player that shows the last money change as it slides down from the balance.
   */
  private TextView[] etiquetaDinero;
    private ImageButton actionButton;// botón de acción (dados, bancarrota o pasar turno)
  /**
   * Borders of the two avatars on the trade panel; avataresComerciar holds the pictures. Index 0
   * is the proposer and index 1 the receiver.
   */
  private View[] avatarTradeBorder;
  private ImageView[] avataresComerciar;
  /**
   * Coin images next to etiquetaActualizacionDinero, showing which side pays money.
   */
  private ImageView[] coins;
  /**
   * Cancel or reject button of the trade panel. openTradeScreen sends it to onTradeCancelClick and
   * handleTradeOffer to rejectTrade.
   */
  private View tradeCancelButton;
    private View[][] dialogos;
    private boolean ayudaAbierta = false;

	// intervalo minimo entre anuncios a pantalla completa
	private static final long FREQUENCY_FULLSCREEN = 210000;
	
	// numero de sonidos precargados
	private final static int NUM_SOUNDS = 25;
	/**
	 * Random faces for each dice frame. startRound fills four per die, and animateDiceRoll reads
	 * them from the last index down.
	 */
	private int[] diceFaces0, diceFaces1;
    private View overlayView;
    private boolean setupDone = false;
    private int eventCount = 0;
    private boolean[] jugadoresMarcados;
    private ImageView[] iconosJugador;
    private List<Integer> listaCasillas;
    private View[] panelViews;
    private int previousPlayer;// jugador que tenía el turno antes del actual

    private int pendingResultId;
    private boolean[] playerFlags;
    private Date referenceTime;

    /**
     * Handles the GameEndEvent. It stops the highlight, shows the winner's phrase, clears the
     * saved-game flag, sets the end avatars, updates statistics and milestones, syncs them, builds
     * the end dialog and shows it 2500 ms later, and logs one analytics event per human. It never
     * calls processNextAction, so polling stops here and only the dialog buttons go on.
     */
    private void handleGameEnd(GameEndEvent evento) {
        // Parar la animación del indicador
        focusHighlight.clearAnimation();
        focusHighlight.setVisibility(View.GONE);

        // Mostrar la frase de victoria del ganador en la burbuja de acción
        if (evento.getWinner() != -1) {
            // A winner of -1 skips the phrase. The draw branch below never reads getWinner, but
            // both other branches use it as an index.
            String[] listaFrases = getResources().getStringArray(R.array.frases_ganar);
            int indice = random.nextInt(listaFrases.length);
            showBubble(evento.getWinner(), listaFrases[indice], false);
        }

        // Indicar que la partida termino
        gameRunning = false;

        // Borrar la partida grabada al finalizar
        SharedPreferences juegoGrabado = getSharedPreferences("DalrenixSaveGameFILE", Context.MODE_PRIVATE);
        // Same file and key that onStop writes and onCreate reads. With the flag false, the next
        // launch starts a new game even though info_partida is still stored.
        SharedPreferences.Editor editor = juegoGrabado.edit();
        editor.putBoolean("partida_grabada", false);
        editor.apply();

        // Partida ganada por un humano
        boolean partidaGanada;

        // La partida terminó empatada:
        // los jugadores que no estén en bancarrota se quedan con el avatar "bufa"
        if (evento.isDraw()) {
            // In a draw every player still in the game gets the _bufa face. getIdentifier returns
            // 0 when no drawable has the built name.
            for (int i = 0; i < BoardSettings.getInstance().getPlayerCount(); i++) {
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
            // These three checks count the humans configured, not who won, so at most one fires
            // per game.
            gameStats.humans2Milestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_humanos2_texto));
        }
        if (BoardSettings.getInstance().getNumHumans() == 3) {
            gameStats.humans3Milestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_humanos3_texto));
        }
        if (BoardSettings.getInstance().getNumHumans() == 4) {
            gameStats.humans4Milestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_humanos4_texto));
        }

        // Actualizar contador de puntos
        int puntos = 0;

        // Points, streaks and totals are kept only when exactly one human plays; in other games
        // puntos stays 0 and no points line is shown.
        if (BoardSettings.getInstance().getNumHumans() == 1) { // juego contra la máquina

            // Buscar el jugador humano
            int jugador = -1;
            // The last human index found is the one whose totals are recorded.
            for (int z = 0; z < BoardSettings.getInstance().getPlayerCount(); z++) {
                if (BoardSettings.getInstance().isHuman(z)) {
                    jugador = z;
                }
            }

            // Número de contrarios y dificultad
            int contrarios = BoardSettings.getInstance().getPlayerCount() - 1;
            // contrarios is the player count minus one and picks the opponent counter below. Only
            // 1 to 3 opponents and levels 1 to 9 are counted.
            int dificultad = BoardSettings.getInstance().getDifficulty();

            if (partidaGanada) { // si el humano ganó
                // The points shown equal the difficulty. For example, a win at difficulty 4 adds 4
                // to eurometer and the dialog reads "+4" followed by the puntos text.
                gameStats.eurometer += dificultad;
                gameStats.unbrokenWins++;
                gameStats.wins++;
                gameStats.synced = false;
                puntos = dificultad;
            }
            else {
                // perdió
                gameStats.unbrokenWins = 0;
            }

            // Máxima diferencia entre el patrimonio final y el dinero inicial
            int dinero = computePlayerWealth(jugador) - BoardSettings.getInstance().getDineroInicial();
            // dinero is final wealth minus starting money, for example 18000 - 15000 = 3000.
            // syncAchievements resets bestBalance to 0 after it submits, so this holds the best
            // since the last submission.
            if (dinero > gameStats.bestBalance) {
                gameStats.bestBalance = dinero;
                gameStats.synced = false;
            }

            // Guardar racha de partidas ganadas consecutivas
            if (partidaGanada) {
                gameStats.winStreak++;
                gameStats.lossStreak = 0;

                // Logros por racha de victorias 3, 6 y 10
                if (gameStats.winStreak == 3) {
                    // Streak milestones test exact values, so each fires once when the streak
                    // reaches 3, 6 or 10.
                    gameStats.winStreak3Milestone = true;
                    gameStats.synced = false;
                    showMilestone(getString(R.string.hito_racha3_texto));
                }
                if (gameStats.winStreak == 6) {
                    gameStats.winStreak6Milestone = true;
                    gameStats.synced = false;
                    showMilestone(getString(R.string.hito_racha6_texto));
                }
                if (gameStats.winStreak == 10) {
                    gameStats.winStreak10Milestone = true;
                    gameStats.synced = false;
                    showMilestone(getString(R.string.hito_racha10_texto));
                }

            }
            else {
                gameStats.winStreak = 0; // reinicia racha
                gameStats.lossStreak++; // incrementa partidas perdidas consecutivas

                // Logro por racha de 5 derrotas
                if (gameStats.lossStreak == 5) {
                    gameStats.lossStreak5Milestone = true;
                    gameStats.synced = false;
                    showMilestone(getString(R.string.hito_perder_racha5_texto));
                }
            }

            // Actualizar estadísticas
            if (partidaGanada) {

                // The game counters grow on wins, losses and abandons alike, so each holds the
                // same amount as the won, lost or abandoned part for the game just ended.
                gameStats.wonPropertyCount += GameState.getInstance().getPropertyCount(jugador);
                gameStats.gamePropertyCount += GameState.getInstance().getPropertyCount(jugador);

                gameStats.wonHouseCount += GameState.getInstance().getBuildingCount(jugador);
                gameStats.gameHouseCount += GameState.getInstance().getBuildingCount(jugador);

                gameStats.wonHotelCount += GameState.getInstance().getHotelCount(jugador);
                gameStats.gameHotelCount += GameState.getInstance().getHotelCount(jugador);

                gameStats.wonWealth += computePlayerWealth(jugador);
                gameStats.gameWealth += computePlayerWealth(jugador);

                // With no default, an opponent count outside 1–3 adds to no counter.
                switch (contrarios) {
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

                // A difficulty outside 1–9 adds to no level counter.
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
                gameStats.lostPropertyCount += GameState.getInstance().getPropertyCount(jugador);
                gameStats.gamePropertyCount += GameState.getInstance().getPropertyCount(jugador);

                gameStats.lostHouseCount += GameState.getInstance().getBuildingCount(jugador);
                gameStats.gameHouseCount += GameState.getInstance().getBuildingCount(jugador);

                gameStats.lostHotelCount += GameState.getInstance().getHotelCount(jugador);
                gameStats.gameHotelCount += GameState.getInstance().getHotelCount(jugador);

                gameStats.lostWealth += computePlayerWealth(jugador);
                gameStats.gameWealth += computePlayerWealth(jugador);

                switch (contrarios) {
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
        // Worked example: puntos 1 gives "+1 " plus the punto text, puntos 3 gives "+3 " plus the
        // puntos text, and puntos 0 adds nothing.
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
            // Added whenever winStreak is positive, after any points text, as an em dash, the
            // streak label and the number.
            mensaje.append(" \u2014 ");
            mensaje.append(getResources().getString(R.string.mens_racha_victorias)); mensaje.append(" "); mensaje.append(gameStats.winStreak);
        }

        Resources res = getResources();
        String[] mensajes;
        int fondo;

        if (partidaGanada) {
            // The won or lost set picks both the pool of random comments and the background image.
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
        // Inflated against boardLayout without attaching, so layout params resolve while the
        // dialog owns the view.
        View dialogo = inflater.inflate(R.layout.layout_fin_partida, boardLayout, false);

        // Indicar los datos en los controles de texto y de imagen
        TextView textMensaje = dialogo.findViewById(R.id.texto_resultado);
        textMensaje.setText(mensaje.toString());
        TextView textoComentario = dialogo.findViewById(R.id.texto_comentario);
        textoComentario.setText(comentario);
        ImageView imagenFondo = dialogo.findViewById(R.id.fondo);
        imagenFondo.setImageResource(fondo);

        // Elegir al azar dos estadísticas a mostrar
        List<String> listaEstadisticas = gameStats.buildSummary(this);
        // Each remove takes the chosen line out of the list, so the two stats shown are always
        // different entries. buildSummary returns a mutable list with at least one line; with only
        // one, the second stat is left empty.
        String estadistica0 = listaEstadisticas.remove(random.nextInt(listaEstadisticas.size()));
        String estadistica1 = listaEstadisticas.isEmpty() ? "" : listaEstadisticas.remove(random.nextInt(listaEstadisticas.size()));

        TextView textoEstadist0 = dialogo.findViewById(R.id.dato_estad0);
        textoEstadist0.setText(estadistica0);
        TextView textoEstadist1 = dialogo.findViewById(R.id.dato_estad1);
        textoEstadist1.setText(estadistica1);

        // Se ha acabado el juego
        gameEnded = true;

        // Not cancelable, so only the two buttons close it: OK goes to onEndDialogConfirm and the
        // stats button to onEndDialogStats. gameEnded is already true, so both end by leaving the
        // activity.
        final AlertDialog dialogoFin =
                new AlertDialog.Builder(this)
                        .setTitle(R.string.tit_fin_partida)
                        .setView(dialogo)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, this::onEndDialogConfirm)
                        .setNegativeButton(R.string.boton_mas_estad, this::onEndDialogStats)
                        .create();

        // Mostrar el diálogo con retardo
        // The dialog opens 2500 ms later, so the winner's phrase and changed avatar are seen
        // first.
        handler.postDelayed(() -> {
            // Posted 2500 ms later so the winner's phrase and new avatar are seen first.
            showDialogWithSound(dialogoFin, partidaGanada);
        }, 2500L);

        // Registro en firebase
        for (int i = 0; i < playerMoney.length; i++) {
            // One fin_partida event per human; gana is true only for the winner's index, so it is
            // false for everyone in a draw.
            if (BoardSettings.getInstance().isHuman(i)) {
                Bundle param = new Bundle();
                param.putInt("num_jugadores", BoardSettings.getInstance().getPlayerCount());
                param.putInt("dinero_ini", BoardSettings.getInstance().getDineroInicial());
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
            // canShowAd(false) uses the fixed 50,000 ms threshold instead of adIntervalMs. With
            // gameEnded set, the ad is shown at once, and its close callback runs continueOrExit,
            // which finishes the activity.
            showInterstitialOrPhrase();
        }
        else
            finish();
    }

    /**
     * Muestra una puja en una subasta
     */
    private void showAuctionBid(AuctionBidEvent bidEvent) {
        // Sound index 13 is subasta_oferta in the order set in initSounds.
        if (soundEnabled)
            playSound(13);

        // Importe propuesto
        String importe = dalrenix.state.GameState.formatMoney(getResources().getString(R.string.separador), bidEvent.getAmount());
        ((TextView) findViewById(R.id.cant_gana_subastar)).setText(importe);

        // Mostrar avatar en la subasta
        int avatar = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(bidEvent.getPlayer()), "drawable", getPackageName());
        ((ImageView) findViewById(R.id.avatar_subastar)).setImageResource(avatar);
        // The bidder's avatar takes the bidder's colour, so the panel always shows the latest
        // highest bidder.
        findViewById(R.id.avatar_subastar).setBackgroundColor(avatarColors[bidEvent.getPlayer()]);
        findViewById(R.id.avatar_subastar).setVisibility(View.VISIBLE);
        findViewById(R.id.borde_avatar_subastar).setVisibility(View.VISIBLE);

        // Añadir puja al principio del log de la subasta (conservando 6 líneas anteriores)
        String texto = ((TextView) findViewById(R.id.log_subastar)).getText().toString();
        // The new line goes on top and at most six earlier lines are kept, so the log never passes
        // seven lines. An empty log splits into a single empty string, which is kept as a blank
        // line.
        String[] lineas = texto.split("\n");
        StringBuilder mensaje = new StringBuilder(BoardSettings.getInstance().getPlayerName(bidEvent.getPlayer())
                + getResources().getString(R.string.mens_ofrecer_subasta)
                + dalrenix.state.GameState.formatMoney(currencySymbol, bidEvent.getAmount()));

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
    private void showAuctionResult(StreetEvent resultEvent) {
        // Sound index 20 is trato_si in the initSounds order.
        if (soundEnabled)
            playSound(20);

        // Ocultar los controles de la subasta
        findViewById(R.id.boton_subastar).setVisibility(View.INVISIBLE);
        // Bid controls hide for good here; setupAuctionUI shows them again only for the next
        // auction.
        findViewById(R.id.boton_abandonar_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.barra_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_menos).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_mas).setVisibility(View.INVISIBLE);

        // Mostrar jugador ganador de la subasta
        String ganador;
        // A winner of -1 means nobody bought the square, so the winning amount is hidden and the
        // deserted text shows.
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
                // The else belongs to the inner if, so in single-human games every auction not won
                // by the human counts as lost, including ones nobody won.
                gameStats.auctionsWon += 1L;
                gameStats.auctionsWonTotal += 1L;
            } else {
                gameStats.auctionsLost += 1L;
                gameStats.auctionsLostTotal += 1L;
            }

        // Logro de subasta barata: un humano gana una subasta por no más del 20% del precio
        int precio = ((Property) ActionRegistry.getInstance().getSquare(resultEvent.getSquare())).getPrice();
        int total = resultEvent.getAmount();
        // precio / 5 uses integer division. With price 2200 the limit is 440: a winning bid of 400
        // earns the milestone, 450 does not.
        if (resultEvent.getWinner() >= 0 && BoardSettings.getInstance().isHuman(resultEvent.getWinner()) && total <= precio / 5) {
            gameStats.cheapAuctionMilestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_subasta_barata_texto));
        }

        // Retardo la ocultación para que el usuario tenga tiempo de ver el ganador
        handler.postDelayed(() -> {
            // hideAuctionPanel also gives the board its touch back and polls the next event, so
            // the game waits 40 animDelay units on the result.
            hideAuctionPanel();
        }, animDelay * 40L);
    }

    /**
     * Botón de estadísticas del cuadro de dialogo de fin de partida
     */
    private void onEndDialogStats(DialogInterface dialog, int id) {
        // The flag makes continueOrExit open EstadActivity before finishing, both after an ad and
        // without one.
        openStatsOnExit = true;

        if (canShowAd(false) && interstitialAd != null) {
            showInterstitialOrPhrase();
        }
        else
            continueOrExit();
    }

    /**
     * Shows payer, arrow, receiver and amount for a rent payment. It hides the panel after 40
     * animDelay units but polls the next event after 10, so later events run while the panel stays
     * up. It also starts the payer's _comido and the receiver's _come animations, updates rent
     * statistics and checks two rent milestones.
     */
    private void showRentPayment(RentPaymentEvent payment) {
        int identifier = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(payment.getPayer()), "drawable", getPackageName());
        ((ImageView) findViewById(ixrabex.dalrenix.R.id.avatar0_renta)).setImageResource(identifier);
        findViewById(ixrabex.dalrenix.R.id.avatar0_renta).setBackgroundColor(avatarColors[payment.getPayer()]);
        int identifier1 = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(payment.getReceiver()), "drawable", getPackageName());
        ((ImageView) findViewById(ixrabex.dalrenix.R.id.avatar1_renta)).setImageResource(identifier1);
        findViewById(ixrabex.dalrenix.R.id.avatar1_renta).setBackgroundColor(avatarColors[payment.getReceiver()]);
        ((TextView) findViewById(ixrabex.dalrenix.R.id.cant_renta))
                .setText(dalrenix.state.GameState.formatMoney(getResources().getString(ixrabex.dalrenix.R.string.separador), payment.getAmount()));
        findViewById(ixrabex.dalrenix.R.id.fondo_renta).setVisibility(View.VISIBLE);
        findViewById(ixrabex.dalrenix.R.id.borde_renta).setVisibility(View.VISIBLE);
        findViewById(ixrabex.dalrenix.R.id.avatar0_renta).setVisibility(View.VISIBLE);
        findViewById(ixrabex.dalrenix.R.id.borde_avatar0_renta).setVisibility(View.VISIBLE);
        findViewById(ixrabex.dalrenix.R.id.avatar1_renta).setVisibility(View.VISIBLE);
        findViewById(ixrabex.dalrenix.R.id.borde_avatar1_renta).setVisibility(View.VISIBLE);
        findViewById(ixrabex.dalrenix.R.id.flecha_renta).setVisibility(View.VISIBLE);
        findViewById(ixrabex.dalrenix.R.id.dinero_renta).setVisibility(View.VISIBLE);
        findViewById(ixrabex.dalrenix.R.id.cant_renta).setVisibility(View.VISIBLE);
        // Hiding is scheduled on its own, apart from the next poll at the end of the method.
        handler.postDelayed(this::hideRentPanel, animDelay * 40L);
        // The payer's avatar plays the "eaten" animation
        if (avatarAnimations[payment.getPayer()] != null) {
            // Any animation still running is stopped and the background cleared before the new
            // drawable replaces it.
            avatarAnimations[payment.getPayer()].stop();
            avatarSigns[payment.getPayer()].setBackgroundResource(0);
        }
        // The avatar name plus _comido must name an AnimationDrawable, or the cast below throws.
        int identifier2 = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(payment.getPayer()) + "_comido", "drawable", getPackageName());
        avatarSigns[payment.getPayer()].setBackgroundResource(identifier2);
        // getBackground returns the drawable just set, and it is kept so a later event can stop
        // it.
        avatarAnimations[payment.getPayer()] = (AnimationDrawable) avatarSigns[payment.getPayer()].getBackground();
        avatarAnimations[payment.getPayer()].start();
        // The receiver's avatar plays the "eating" animation
        if (avatarAnimations[payment.getReceiver()] != null) {
            avatarAnimations[payment.getReceiver()].stop();
            avatarSigns[payment.getReceiver()].setBackgroundResource(0);
        }
        int identifier3 = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(payment.getReceiver()) + "_come", "drawable", getPackageName());
        avatarSigns[payment.getReceiver()].setBackgroundResource(identifier3);
        avatarAnimations[payment.getReceiver()] = (AnimationDrawable) avatarSigns[payment.getReceiver()].getBackground();
        avatarAnimations[payment.getReceiver()].start();
        // The payer is tested first, so rent between two humans counts only as paid.
        if (BoardSettings.getInstance().getGameMode() == 1) {
            if (BoardSettings.getInstance().isHuman(payment.getPayer())) {
                gameStats.rentsPaidCount += 1L;
                gameStats.rentsPaidAmount += payment.getAmount();
                gameStats.totalRentsPaidCount += 1L;
                gameStats.totalRentsPaidAmount += payment.getAmount();
            } else if (BoardSettings.getInstance().isHuman(payment.getReceiver())) {
                gameStats.rentsCollectedCount += 1L;
                gameStats.rentsCollectedAmount += payment.getAmount();
                gameStats.totalRentsCollectedCount += 1L;
                gameStats.totalRentsCollectedAmount += payment.getAmount();
            }
        }
        // The two thresholds are independent. A payment of 45000 between two humans fires both
        // milestones.
        if (BoardSettings.getInstance().isHuman(payment.getReceiver()) && payment.getAmount() >= 40000) {
            gameStats.overpriceRentMilestone = true;
            gameStats.synced = false;
            showMilestone(getString(ixrabex.dalrenix.R.string.hito_renta_sobreprecio_texto));
        }
        if (BoardSettings.getInstance().isHuman(payment.getPayer()) && payment.getAmount() >= 30000) {
            gameStats.bigRentMilestone = true;
            gameStats.synced = false;
            showMilestone(getString(ixrabex.dalrenix.R.string.hito_renta_tabonazo_texto));
        }
        handler.postDelayed(this::processNextAction, animDelay * 10L);
    }

    /**
     * Returns the top-left pixel for a token on cellIndex. With centered true the token sits in
     * the middle of the square. Otherwise the square minus its colour band is split into a 2×2
     * grid with three equal gaps per axis, and slot 1 to 4 picks the cell. Worked example with
     * cellWidth 99, cornerSize 149 and tokenSize 55 on corner 0: gap (149 - 110) / 3 = 13, so slot
     * 1 is +13,+13, slot 3 is +81,+13, slot 4 is +13,+81 and slot 2 is +81,+81.
     */
    private int[] getSlotPosition(int cellIndex, boolean centered, int slot) {
        int[] position = new int[]{this.squareX[cellIndex], this.squareY[cellIndex]};
        int w;
        int h;
        // Squares 0, 12, 20 and 32 are the corners, square on both sides.
        if (cellIndex == 0 || cellIndex == 12 || cellIndex == 20 || cellIndex == 32) {
            w = this.cornerSize;
            h = this.cornerSize;
        } else if (cellIndex >= 12 && (cellIndex <= 20 || cellIndex >= 32)) {
            // Cells on the left and right sides are laid out vertically
            w = this.cornerSize;
            h = this.cellWidth;
        } else {
            w = this.cellWidth;
            h = this.cornerSize;
        }
        if (centered) {
            // For a corner of 149 and a token of 55, both offsets are (149 - 55) / 2 = 47.
            position[0] = position[0] + (w - this.tokenSize) / 2;
            position[1] = position[1] + (h - this.tokenSize) / 2;
        } else {
            // Skip the colour band of the property
            if (cellIndex > 0 && cellIndex < 12) {
                // Bottom row: the band is along the top edge, so the origin moves down and the
                // height shrinks.
                position[1] = position[1] + this.borderWidth;
                h -= this.borderWidth;
            } else if (cellIndex > 12 && cellIndex < 20) {
                // Left column: the band is on the right edge, so only the width shrinks.
                w -= this.borderWidth;
            } else if (cellIndex > 20 && cellIndex < 32) {
                // Top row: the band is along the bottom edge, so only the height shrinks.
                h -= this.borderWidth;
            } else if (cellIndex > 32 && cellIndex < 40) {
                // Right column: the band is on the left edge, so the origin moves right.
                position[0] = position[0] + this.borderWidth;
                w -= this.borderWidth;
            }
            // Three gaps around two tokens. With a side smaller than two tokens the gap turns
            // negative and tokens reach past the edges.
            int gridWidth = (w - this.tokenSize * 2) / 3;
            int gridHeight = (h - this.tokenSize * 2) / 3;
            // Slot 1 is top-left, 3 top-right, 4 bottom-left and 2 bottom-right, so the first two
            // tokens sit diagonally. Any other slot value leaves the token at the band-adjusted
            // origin.
            switch (slot) {
                case 1: {
                    position[0] = position[0] + gridWidth;
                    position[1] = position[1] + gridHeight;
                    break;
                }
                case 2: {
                    position[0] = position[0] + gridWidth * 2 + this.tokenSize;
                    position[1] = position[1] + (gridHeight * 2 + this.tokenSize);
                    break;
                }
                case 3: {
                    position[0] = position[0] + (gridWidth * 2 + this.tokenSize);
                    position[1] = position[1] + gridHeight;
                    break;
                }
                case 4: {
                    position[0] = position[0] + gridWidth;
                    position[1] = position[1] + (gridHeight * 2 + this.tokenSize);
                }
            }
        }
        return position;
    }

    /**
     * Used only for the end dialog; the won flag picks the sound.
     */
    private void showDialogWithSound(AlertDialog dialog, boolean won) {
        dialog.show();
        if (this.soundEnabled) {
            // Sound 23 (gana) goes with a won game and 24 (pierde) with a lost one. It plays only after the
            // dialog is shown.
            this.playSound(won ? 23 : 24);
        }
    }

    /**
     * Shows the speaking player's back or leave text, chosen by hasSavedGame, and lets showBubble
     * hide it after 2500 ms. It copies the event's balances into playerMoney, refreshes the labels
     * and polls again after 10 animDelay units.
     */
    private void showSpeechBubble(SpeechEvent event) {
        int player;
        Resources resources;
        int textId;
        if (this.hasSavedGame) {
            player = event.getPlayer();
            resources = this.getResources();
            textId = ixrabex.dalrenix.R.string.bocadillo_volver;
        } else {
            player = event.getPlayer();
            resources = this.getResources();
            textId = ixrabex.dalrenix.R.string.bocadillo_salir;
        }
        this.showBubble(player, resources.getString(textId), true);
        // Bounded by the event's array, which must not be longer than playerMoney.
        for (int r = 0; r < event.getMoney().length; ++r) {
            this.playerMoney[r] = event.getMoney()[r];
        }
        this.refreshMoneyTexts();
        this.handler.postDelayed(this::processNextAction, this.animDelay * 10L);
    }

    /**
     * Sound index 16 is quitar_hipoteca. A human's action polls at once; a computer's waits one
     * animDelay so each change can be seen.
     */
    private void onUnmortgage(UnmortgageEvent event) {
        if (soundEnabled) {
            playSound(16);
        }
        setMortgaged(event.getCell(), false);
        if (BoardSettings.getInstance().isHuman(event.getPlayer())) {
            processNextAction();
        } else {
            handler.postDelayed(this::processNextAction, animDelay);
        }
    }

    /**
     * Undoes showAuction: hides the auction panel, gives the board its touch listener back and
     * polls the next event.
     */
    private void hideAuctionPanel() {
        findViewById(ixrabex.dalrenix.R.id.avatar_subastar).setVisibility(View.INVISIBLE);
        findViewById(ixrabex.dalrenix.R.id.borde_avatar_subastar).setVisibility(View.INVISIBLE);
        findViewById(ixrabex.dalrenix.R.id.fondo_subastar).setVisibility(View.INVISIBLE);
        findViewById(ixrabex.dalrenix.R.id.borde_subastar).setVisibility(View.INVISIBLE);
        findViewById(ixrabex.dalrenix.R.id.cant_gana_subastar).setVisibility(View.INVISIBLE);
        findViewById(ixrabex.dalrenix.R.id.cant_prop_subastar).setVisibility(View.INVISIBLE);
        findViewById(ixrabex.dalrenix.R.id.log_subastar).setVisibility(View.INVISIBLE);
        boardImage.setOnTouchListener(touchListener);
        processNextAction();
    }

    /**
     * Marks a player as out. The token hides, tokens left on its square are spread again, its
     * square becomes -1, and markers, mortgage icons and houses are removed from every square
     * GameState now reports as unowned.
     */
    private void markBankrupt(int player) {
        bankruptFlags[player] = true;
        if (BoardSettings.getInstance().isHuman(player)) {
            // numHumans decides in scheduleTurnEvent whether a turn dialog or the human-turn sound
            // is used.
            numHumans--;
        }
        if (currentPlayer == player) {
            focusHighlight.setVisibility(View.GONE);
        }
        int identifier = getResources().getIdentifier("tachado", "drawable", getPackageName());
        avatarSigns[player].setImageResource(identifier);
        tokenViews[player].setVisibility(View.INVISIBLE);
        int square = tokenSquares[player];
        // countPlayersOn still counts the bankrupt player here, hence the minus one. When one
        // token remains it is centered.
        int remaining = countPlayersOn(square) - 1;
        int slot = 0;
        // Rearrange the tokens left on the same square
        for (int other = 0; other < BoardSettings.getInstance().getPlayerCount(); other++) {
            if (other != player && tokenSquares[other] == square) {
                slot++;
                // Slots are given in player order, starting from 1.
                int[] position = getSlotPosition(square, remaining == 1, slot);
                animateTokenTo(tokenViews[other], position, animDelay * 2 * 3, currentPlayer == other);
            }
        }
        // -1 lies off the board, so later counts and placements skip this player.
        tokenSquares[player] = -1;
        // Remove the markers of properties that no longer have an owner
        for (int cell = 0; cell < 40; cell++) {
            // An owner of -1 means GameState has already released the cell, so its marker,
            // mortgage icon and houses all go. The house list stays non-null but empty.
            if (ownerMarkers[cell] != null && GameState.getInstance().getOwner(cell) == -1) {
                boardLayout.removeView(ownerMarkers[cell]);
                ownerMarkers[cell] = null;
                if (mortgageIcons[cell] != null) {
                    boardLayout.removeView(mortgageIcons[cell]);
                    mortgageIcons[cell] = null;
                }
                if (houseViews[cell] != null) {
                    for (ImageView view : houseViews[cell]) {
                        boardLayout.removeView(view);
                    }
                    houseViews[cell].clear();
                }
            }
        }
    }

    /**
     * Adds or removes the mortgage icon of an owned square; for an unowned square it does nothing.
     * The icon is horizontal on the top and bottom rows and vertical on the sides, and the tokens
     * are raised above it.
     */
    private void setMortgaged(int cell, boolean mortgaged) {
        if (GameState.getInstance().getOwner(cell) != -1) {
            if (mortgaged) {
                int x = squareX[cell];
                int y = squareY[cell];
                // The defaults fit the horizontal rows: 95% of a cell by 95% of a corner, offset
                // by cellWidth / 20. With cellWidth 100, cornerSize 150 and borderWidth 36 that is
                // 95 x 142 at (+5, +5); side cells get 104 x 60.
                int width = cellWidth * 95 / 100;
                int height = cornerSize * 95 / 100;
                // Bottom row (including corners 0 and 12) and top row keep the default size with a
                // small inset.
                if (cell < 13 || cell > 20 && cell < 32) {
                    x += cellWidth / 20;
                    y += cellWidth / 20;
                }
                // Left column squares get the side size, clear of the band on their right.
                if (cell > 12 && cell < 20) {
                    x += cellWidth / 20;
                    y += cellWidth / 15;
                    width = cornerSize - borderWidth - cellWidth / 10;
                    height = cellWidth * 3 / 5;
                }
                // Right column squares also move right past the band on their left edge.
                if (cell > 32) {
                    x += cellWidth / 20 + borderWidth;
                    y += cellWidth / 10;
                    width = cornerSize - borderWidth - cellWidth / 10;
                    height = cellWidth * 3 / 5;
                }
                ImageView view = new ImageView(this);
                // Same test used elsewhere for a vertical square: 12 to 20, or 32 and above.
                view.setImageResource(cell >= 12 && (cell <= 20 || cell >= 32) ? ixrabex.dalrenix.R.drawable.hipoteca_ver
                        : ixrabex.dalrenix.R.drawable.hipoteca_hor);
                view.setX(x);
                view.setY(y);
                boardLayout.addView(view);
                // Layout params exist only after addView, so the size can only be set once the
                // view is added. The same holds in createTokens and addHouseView.
                view.getLayoutParams().height = height;
                view.getLayoutParams().width = width;
                mortgageIcons[cell] = view;
                // Keep the tokens above the mortgage icon
                for (int player = 0; player < BoardSettings.getInstance().getPlayerCount(); player++) {
                    // Added views sit on top, so the tokens are raised again to stay visible.
                    tokenViews[player].bringToFront();
                }
            } else {
                // Removing is allowed when no icon exists; the reference is cleared so
                // setupPropertyButtons and showPropertyInfo see the square as unmortgaged.
                if (mortgageIcons[cell] != null) {
                    boardLayout.removeView(mortgageIcons[cell]);
                    mortgageIcons[cell] = null;
                }
            }
        }
    }

    /**
     * Opens the speed and sound settings. Both flags are set so processNextAction waits and
     * onStart keeps waiting. The bar shows speed, so progress = max_rapidez - stored delay. OK
     * goes to saveConfig and cancel to onConfigCancelled; both clear the flags.
     */
    private void showConfigDialog(View view) {
        dialogShowing = true;
        configOpen = true;
        RelativeLayout layout = (RelativeLayout) getLayoutInflater()
                .inflate(ixrabex.dalrenix.R.layout.layout_config_dalrenix, boardLayout, false);
        SeekBar bar = layout.findViewById(ixrabex.dalrenix.R.id.rapidez);
        CheckBox box = layout.findViewById(ixrabex.dalrenix.R.id.sonido);
        SharedPreferences sharedPreferences = getSharedPreferences("DalrenixConfigFILE", MODE_PRIVATE);
        if (bar != null) {
            bar.setMax(getResources().getInteger(ixrabex.dalrenix.R.integer.rango_rapidez));
        }
        // With no stored rapidez, half of rango_rapidez is used as the delay.
        int defaultDelay = getResources().getInteger(ixrabex.dalrenix.R.integer.rango_rapidez) / 2;
        // The stored value is a delay; the bar shows speed
        int progress = getResources().getInteger(ixrabex.dalrenix.R.integer.max_rapidez)
                - sharedPreferences.getInt("rapidez", defaultDelay);
        if (bar != null) {
            bar.setProgress(progress);
        }
        if (box != null) {
            box.setChecked(soundEnabled);
        }
        // No dialog is built while the activity is finishing.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(ixrabex.dalrenix.R.string.menu_config))
                    .setView(layout)
                    .setPositiveButton(ixrabex.dalrenix.R.string.ok,
                    (dialog, which) -> saveConfig(bar, box, sharedPreferences, dialog, which))
                    .setOnCancelListener(this::onConfigCancelled).create().show();
        }
    }

    /**
     * With Play Games on and an account signed in, the milestone is uploaded and the text is not
     * used. Otherwise a long toast shows the nombre_hito label and the text.
     */
    private void showMilestone(String text) {
        if (playGamesEnabled && GoogleSignIn.getLastSignedInAccount(this) != null) {
            syncAchievements();
        } else {
            Toast.makeText(this, getResources().getString(ixrabex.dalrenix.R.string.nombre_hito) + ": " + text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reverses the bar mapping: animDelay = max_rapidez - progress. For example, if max_rapidez
     * were 60 and the bar were at 40, animDelay becomes 20. Both values go to DalrenixConfigFILE
     * and the pause flags are cleared.
     */
    private void saveConfig(SeekBar bar, CheckBox box, SharedPreferences preferences, DialogInterface dialog, int which) {
        if (bar != null) {
            animDelay = getResources().getInteger(ixrabex.dalrenix.R.integer.max_rapidez) - bar.getProgress();
        }
        if (box != null) {
            soundEnabled = box.isChecked();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("rapidez", animDelay);
        editor.putBoolean("sonido", soundEnabled);
        editor.apply();
        dialogShowing = false;
        configOpen = false;
    }

    /**
     * After a purchase it plays one of the two buy sounds, draws the owner marker, writes the
     * name-pays-amount line on the owner strip and shows the card with the strip. The next poll
     * comes 20 animDelay units later; moveMarkerTo hides the strip at the next turn.
     */
    private void showPropertyOwner(PropertyOwnerEvent event) {
        if (soundEnabled) {
            playBuySound();
        }
        drawOwnerMarker(event.getSquare(), event.getPlayer());
        String message = BoardSettings.getInstance().getPlayerName(event.getPlayer()) + getResources().getString(ixrabex.dalrenix.R.string.mens_paga)
                + dalrenix.state.GameState.formatMoney(getResources().getString(ixrabex.dalrenix.R.string.separador), event.getAmount());
        int identifier = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(event.getPlayer()), "drawable", getPackageName());
        ((TextView) findViewById(ixrabex.dalrenix.R.id.mensaje_precio_prop)).setText(message);
        ((ImageView) findViewById(ixrabex.dalrenix.R.id.avatar_dueno_prop)).setImageResource(identifier);
        // vendido true is what makes the owner strip visible.
        showPropertyInfo(event.getSquare(), true);
        handler.postDelayed(this::processNextAction, animDelay * 20L);
    }

    /**
     * Runs once after the first layout. It fits the 1405 × 1005 board into the view, derives the
     * square sizes, places the speech bubbles beside the avatars and fills squareX and squareY.
     * The side with 11 squares between corners is the long one, the side with 7 the short one: 150
     * + 11 × 100 + 150 = 1400 and 150 + 7 × 100 + 150 = 1000.
     */
    private void measureBoard() {
        int[] location = new int[2];
        boardImage.getLocationInWindow(location);
        int height = boardImage.getHeight();
        int width = boardImage.getWidth();
        labelTops = new int[BoardSettings.getInstance().getPlayerCount()];
        for (int player = 0; player < BoardSettings.getInstance().getPlayerCount(); player++) {
            // getTop is relative to the label's parent and is read before any label is moved.
            labelTops[player] = moneyTexts[player].getTop();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The board image is 1405 x 1005; fit it into the view keeping that ratio
        float ratio = (float) width / height;
        // For example, a 1600 x 1000 view gives width 1000 * 1405 / 1005 = 1398, then cellWidth
        // 99, cornerSize 149, borderWidth 35 and margin (1398 - 1393) / 2 = 2.
        if (ratio > 1.3980099F) {
            width = height * 1405 / 1005;
        } else if (ratio < 1.3980099F) {
            height = width * 1005 / 1405;
        }
        // Integer division truncates: width 1398 gives cellWidth 99, cornerSize 149 and
        // borderWidth 35.
        cellWidth = width * 100 / 1405;
        cornerSize = width * 150 / 1405;
        borderWidth = width * 36 / 1405;
        for (int label = 0; label < speechBubbles.length; label++) {
            int[] avatarLocation = new int[2];
            avatarViews[label].getLocationInWindow(avatarLocation);
            // Each bubble is set a third of a cell above the top of its avatar.
            speechBubbles[label].setY((float) avatarLocation[1] - cellWidth / 3);
            // The right margin is measured from the screen's right edge, so the bubble ends
            // cellWidth / 6 to the left of the avatar.
            int rightMargin = metrics.widthPixels - avatarLocation[0] + cellWidth / 6;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) speechBubbles[label].getLayoutParams();
            layoutParams.setMargins(0, 0, rightMargin, 0);
            speechBubbles[label].setLayoutParams(layoutParams);
        }
        int margin = (width - width * 1400 / 1405) / 2;
        squareX = new int[40];
        squareY = new int[40];
        for (int cell = 0; cell < 12; cell++) {
            // Bottom row, right to left. With width 1398, height 1000 and margin 2, square 0 is at
            // x 1247, y 849 and square 1 at x 1148.
            squareX[cell] = width - margin - cornerSize - cell * width * 100 / 1405;
            squareY[cell] = height - margin - cornerSize;
        }
        // Square 12 is the bottom-left corner, at the margin.
        squareX[12] = margin;
        int bottom = height - margin;
        squareY[12] = bottom - cornerSize;
        for (int cell = 13; cell < 20; cell++) {
            squareX[cell] = margin;
            // Left column, bottom to top. In the same example square 13 is at y 750.
            squareY[cell] = bottom - cornerSize - (cell - 12) * width * 100 / 1405;
        }
        squareX[20] = margin;
        squareY[20] = margin;
        // Top row, left to right, including corner 32 at the end. In the example square 21 is at x
        // 151 and square 32 at x 1245.
        for (int cell = 21; cell < 33; cell++) {
            squareX[cell] = cornerSize + margin + (cell - 21) * width * 100 / 1405;
            squareY[cell] = margin;
        }
        // Right column, top to bottom, starting below the top-right corner. In the example square
        // 33 is at y 151.
        for (int cell = 33; cell < 40; cell++) {
            squareX[cell] = width - margin - cornerSize;
            squareY[cell] = cornerSize + margin + (cell - 33) * width * 100 / 1405;
        }
    }

    // Cancelling resumes play, as OK does through saveConfig.
    private void onConfigCancelled(DialogInterface dialog) {
        dialogShowing = false;
        configOpen = false;
    }

    /**
     * Sound index 15 is hipotecar. Pacing matches onUnmortgage: at once for a human, after
     * animDelay for a computer.
     */
    private void onMortgage(MortgageEvent event) {
        if (soundEnabled) {
            playSound(15);
        }
        setMortgaged(event.getCell(), true);
        if (BoardSettings.getInstance().isHuman(event.getPlayer())) {
            processNextAction();
        } else {
            handler.postDelayed(this::processNextAction, animDelay);
        }
    }

    /**
     * Needs cellWidth and squareX from measureBoard. Each token is 5/9 of a cell (99 gives 55) and
     * starts in slot player + 1 of square 0. The highlight is twice as big and hidden until
     * moveMarkerTo.
     */
    private void createTokens() {
        tokenSize = cellWidth * 5 / 9;
        int count = BoardSettings.getInstance().getPlayerCount();
        tokenViews = new ImageView[count];
        tokenSquares = new int[count];
        for (int player = 0; player < count; player++) {
            tokenViews[player] = new ImageView(this);
            tokenViews[player].setImageResource(getResources().getIdentifier(nombresFichas[player], "drawable", getPackageName()));
            // Both coordinates come from the same call repeated, so x and y always agree.
            tokenViews[player].setX(getSlotPosition(0, false, player + 1)[0]);
            tokenViews[player].setY(getSlotPosition(0, false, player + 1)[1]);
            boardLayout.addView(tokenViews[player]);
            tokenViews[player].getLayoutParams().height = tokenSize;
            tokenViews[player].getLayoutParams().width = tokenSize;
            tokenSquares[player] = 0;
        }
        // The highlight is added after the tokens, so at first it sits above them.
        focusHighlight = new ImageView(this);
        focusHighlight.setImageResource(getResources().getIdentifier("focus_on", "drawable", getPackageName()));
        focusHighlight.setX(0.0F);
        focusHighlight.setY(0.0F);
        boardLayout.addView(focusHighlight);
        focusHighlight.getLayoutParams().height = tokenSize * 2;
        focusHighlight.getLayoutParams().width = tokenSize * 2;
        focusHighlight.setVisibility(View.GONE);
        // Blinking highlight around the current player's token
        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        // Fades in over 200 ms after a 200 ms offset and reverses forever, giving the blink; only
        // handleGameEnd clears it.
        animation.setDuration(200L);
        animation.setStartOffset(200L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        focusHighlight.startAnimation(animation);
    }

    /**
     * The status argument is not checked, so any completion marks the matching index as loaded.
     */
    private void onSoundLoaded(SoundPool pool, int sampleId, int status) {
        for (int sound = 0; sound < NUM_SOUNDS; sound++) {
            if (soundIds[sound] == sampleId) {
                soundLoaded[sound] = true;
            }
        }
    }

  /**
   * Binds the views of the game screen. The four if blocks bind the ids ending _0 to _3, so at
   * most four seats get views and names; the rest of each array stays null.
   */
  private void initViews() {
    int n = BoardSettings.getInstance().getPlayerCount();
    boardLayout = findViewById(R.id.mesa);
    boardImage = findViewById(R.id.tablero);
    actionButton = findViewById(R.id.boton_tirar_dados);
    dice0 = findViewById(R.id.dado0);
    dice1 = findViewById(R.id.dado1);
    // avatarAnimations is sized for every player but none of its entries are assigned here.
    avatarAnimations = new AnimationDrawable[n];
    avatarViews = new ImageView[n];
    avatarSigns = new ImageView[n];
    bordesAvatar = new ImageView[n];
    avatarBackgrounds = new View[n];
    moneyTexts = new TextView[n];
    etiquetaDinero = new TextView[n];
    speechBubbles = new TextView[n];
    if(0 < n) {
      avatarViews[0] = findViewById(R.id.avatar_0);
      avatarSigns[0] = findViewById(R.id.sena_0);
      bordesAvatar[0] = findViewById(R.id.borde_0);
      moneyTexts[0] = findViewById(R.id.dinero_0);
      etiquetaDinero[0] = findViewById(R.id.dinero_0_anim);
      ((TextView)findViewById(R.id.nombre_0)).setText(BoardSettings.getInstance().getPlayerName(0)); // Cargo el nombre
      avatarBackgrounds[0] = findViewById(R.id.fondo_avatar_0);
      // Only frames of seats in use are made visible.
      bordesAvatar[0].setVisibility(View.VISIBLE);
      speechBubbles[0] = findViewById(R.id.bocadillo_0);
    }
    if(1 < n) {
      avatarViews[1] = findViewById(R.id.avatar_1);
      avatarSigns[1] = findViewById(R.id.sena_1);
      bordesAvatar[1] = findViewById(R.id.borde_1);
      moneyTexts[1] = findViewById(R.id.dinero_1);
      etiquetaDinero[1] = findViewById(R.id.dinero_1_anim);
      ((TextView)findViewById(R.id.nombre_1)).setText(BoardSettings.getInstance().getPlayerName(1)); // Cargo el nombre
      avatarBackgrounds[1] = findViewById(R.id.fondo_avatar_1);
      bordesAvatar[1].setVisibility(View.VISIBLE);
      speechBubbles[1] = findViewById(R.id.bocadillo_1);
    }
    if(2 < n) {
      avatarViews[2] = findViewById(R.id.avatar_2);
      avatarSigns[2] = findViewById(R.id.sena_2);
      bordesAvatar[2] = findViewById(R.id.borde_2);
      moneyTexts[2] = findViewById(R.id.dinero_2);
      etiquetaDinero[2] = findViewById(R.id.dinero_2_anim);
      ((TextView)findViewById(R.id.nombre_2)).setText(BoardSettings.getInstance().getPlayerName(2)); // Cargo el nombre
      avatarBackgrounds[2] = findViewById(R.id.fondo_avatar_2);
      bordesAvatar[2].setVisibility(View.VISIBLE);
      speechBubbles[2] = findViewById(R.id.bocadillo_2);
    }
    if(3 < n) {
      avatarViews[3] = findViewById(R.id.avatar_3);
      avatarSigns[3] = findViewById(R.id.sena_3);
      bordesAvatar[3] = findViewById(R.id.borde_3);
      moneyTexts[3] = findViewById(R.id.dinero_3);
      etiquetaDinero[3] = findViewById(R.id.dinero_3_anim);
      ((TextView)findViewById(R.id.nombre_3)).setText(BoardSettings.getInstance().getPlayerName(3)); // Cargo el nombre
      avatarBackgrounds[3] = findViewById(R.id.fondo_avatar_3);
      bordesAvatar[3].setVisibility(View.VISIBLE);
      speechBubbles[3] = findViewById(R.id.bocadillo_3);
    }

    // Cargar las imagenes de cada ficha
    for(int i=0; i < playerMoney.length; i++) {
      // The loop runs playerMoney.length times and indexes fichas and avatarColors with the
      // same i. So playerMoney and avatarColors must be assigned before initViews runs. Every
      // index the loop reaches also needs a ficha loaded above and a color. The drawable is looked
      // up by the avatar name at runtime, and getIdentifier returns 0 when no drawable has that
      // name.
      int avatarId = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(i),  "drawable", getPackageName());
      avatarViews[i].setImageResource(avatarId);
      avatarViews[i].setBackgroundColor(avatarColors[i]);
      avatarViews[i].setVisibility(View.VISIBLE);
    }

    // Filled by openTradeScreen and emptied by showPropertySelection.
    overlays = new ArrayList<>();
    // One marker slot per square, null when the square is not picked for a trade.
    markerViews = new ImageView[40];

    // Ventana de comerciar
    tradeBorder = findViewById(R.id.borde_comerciar);
    tradePanel = findViewById(R.id.fondo_comerciar);
    acceptIcon = findViewById(R.id.icono_comerciar);
    // Side 0 is the proposer and side 1 the receiver, matching tradeSquares.
    avatarTradeBorder = new View[2];
    avatarTradeBorder[0] = findViewById(R.id.borde_avatar0_comerciar);
    avatarTradeBorder[1] = findViewById(R.id.borde_avatar1_comerciar);
    avataresComerciar = new ImageView[2];
    avataresComerciar[0] = findViewById(R.id.avatar0_comerciar);
    avataresComerciar[1] = findViewById(R.id.avatar1_comerciar);
    // Four rows per side, matching the cap of four squares in toggleTradeSquare.
    bordeAceptarComerciar = new View[2][4];
    bordeAceptarComerciar[0][0] = findViewById(R.id.borde_prop00_comerciar);
    bordeAceptarComerciar[0][1] = findViewById(R.id.borde_prop01_comerciar);
    bordeAceptarComerciar[0][2] = findViewById(R.id.borde_prop02_comerciar);
    bordeAceptarComerciar[0][3] = findViewById(R.id.borde_prop03_comerciar);
    bordeAceptarComerciar[1][0] = findViewById(R.id.borde_prop10_comerciar);
    bordeAceptarComerciar[1][1] = findViewById(R.id.borde_prop11_comerciar);
    bordeAceptarComerciar[1][2] = findViewById(R.id.borde_prop12_comerciar);
    bordeAceptarComerciar[1][3] = findViewById(R.id.borde_prop13_comerciar);
    fondoAceptarComerciar = new View[2][4];
    fondoAceptarComerciar[0][0] = findViewById(R.id.fondo_prop00_comerciar);
    fondoAceptarComerciar[0][1] = findViewById(R.id.fondo_prop01_comerciar);
    fondoAceptarComerciar[0][2] = findViewById(R.id.fondo_prop02_comerciar);
    fondoAceptarComerciar[0][3] = findViewById(R.id.fondo_prop03_comerciar);
    fondoAceptarComerciar[1][0] = findViewById(R.id.fondo_prop10_comerciar);
    fondoAceptarComerciar[1][1] = findViewById(R.id.fondo_prop11_comerciar);
    fondoAceptarComerciar[1][2] = findViewById(R.id.fondo_prop12_comerciar);
    fondoAceptarComerciar[1][3] = findViewById(R.id.fondo_prop13_comerciar);
    nombreAceptarComerciar = new TextView[2][4];
    nombreAceptarComerciar[0][0] = findViewById(R.id.nombre_prop00_comerciar);
    nombreAceptarComerciar[0][1] = findViewById(R.id.nombre_prop01_comerciar);
    nombreAceptarComerciar[0][2] = findViewById(R.id.nombre_prop02_comerciar);
    nombreAceptarComerciar[0][3] = findViewById(R.id.nombre_prop03_comerciar);
    nombreAceptarComerciar[1][0] = findViewById(R.id.nombre_prop10_comerciar);
    nombreAceptarComerciar[1][1] = findViewById(R.id.nombre_prop11_comerciar);
    nombreAceptarComerciar[1][2] = findViewById(R.id.nombre_prop12_comerciar);
    nombreAceptarComerciar[1][3] = findViewById(R.id.nombre_prop13_comerciar);
    hipotecasAceptarComerciar = new ImageView[2][4];
    hipotecasAceptarComerciar[0][0] = findViewById(R.id.hipoteca00_comerciar);
    hipotecasAceptarComerciar[0][1] = findViewById(R.id.hipoteca01_comerciar);
    hipotecasAceptarComerciar[0][2] = findViewById(R.id.hipoteca02_comerciar);
    hipotecasAceptarComerciar[0][3] = findViewById(R.id.hipoteca03_comerciar);
    hipotecasAceptarComerciar[1][0] = findViewById(R.id.hipoteca10_comerciar);
    hipotecasAceptarComerciar[1][1] = findViewById(R.id.hipoteca11_comerciar);
    hipotecasAceptarComerciar[1][2] = findViewById(R.id.hipoteca12_comerciar);
    hipotecasAceptarComerciar[1][3] = findViewById(R.id.hipoteca13_comerciar);
    coins = new ImageView[2];
    coins[0] = findViewById(R.id.dinero_avatar0_comerciar);
    coins[1] = findViewById(R.id.dinero_avatar1_comerciar);
    etiquetaActualizacionDinero = new TextView[2];
    etiquetaActualizacionDinero[0] = findViewById(R.id.cant_avatar0_comerciar);
    etiquetaActualizacionDinero[1] = findViewById(R.id.cant_avatar1_comerciar);
    // Its range and change listener are set each time openTradeScreen runs.
    seekBar = findViewById(R.id.barra_comerciar);
    tradeCancelBorder = findViewById(R.id.borde_bn_comerciar);
    tradeCancelButton = findViewById(R.id.fondo_bn_comerciar);
    cancelLabel = findViewById(R.id.nombre_bn_comerciar);
    acceptBorder = findViewById(R.id.borde_bs_comerciar);
    acceptButton = findViewById(R.id.fondo_bs_comerciar);
    acceptText = findViewById(R.id.nombre_bs_comerciar);
    tradeButton = findViewById(R.id.boton_comerciar_ok);
    tradeMessage = findViewById(R.id.resultado_comerciar);

    // Ficha de propiedad
    detailsPanel = findViewById(R.id.borde_prop);
    colorBand = findViewById(R.id.color_prop);
    holderView = findViewById(R.id.color_fondo_prop);
    nameLabel = findViewById(R.id.nombre_prop);
    // labelViews and propertyPriceLabels are parallel, and the same index pairs a label with its
    // price. Index 0 is pasar, 1 to 5 are the 1c to 5c rows, 6 is casa and 7 is hipoteca.
    // Reordering one array without the other mismatches the rows.
    labelViews = new TextView[8];
    labelViews[0] = findViewById(R.id.etiqueta_pasar);
    labelViews[1] = findViewById(R.id.etiqueta_1c);
    labelViews[2] = findViewById(R.id.etiqueta_2c);
    labelViews[3] = findViewById(R.id.etiqueta_3c);
    labelViews[4] = findViewById(R.id.etiqueta_4c);
    labelViews[5] = findViewById(R.id.etiqueta_5c);
    labelViews[6] = findViewById(R.id.etiqueta_casa);
    labelViews[7] = findViewById(R.id.etiqueta_hipoteca);
    propertyPriceLabels = new TextView[8];
    propertyPriceLabels[0] = findViewById(R.id.precio_pasar);
    propertyPriceLabels[1] = findViewById(R.id.precio_1c);
    propertyPriceLabels[2] = findViewById(R.id.precio_2c);
    propertyPriceLabels[3] = findViewById(R.id.precio_3c);
    propertyPriceLabels[4] = findViewById(R.id.precio_4c);
    propertyPriceLabels[5] = findViewById(R.id.precio_5c);
    propertyPriceLabels[6] = findViewById(R.id.precio_casa);
    propertyPriceLabels[7] = findViewById(R.id.precio_hipoteca);
    infoText = findViewById(R.id.info_prop);
    mortgageImage = findViewById(R.id.hipoteca_prop);
    // The borde_bs_prop, fondo_bs_prop and nombre_bs_prop views form the right button, and the
    // three _bn_prop views below form the left one.
    buyPanel = findViewById(R.id.borde_bs_prop);
    buyButton = findViewById(R.id.fondo_bs_prop);
    buyLabel = findViewById(R.id.nombre_bs_prop);
    auctionPanel = findViewById(R.id.borde_bn_prop);
    auctionButton = findViewById(R.id.fondo_bn_prop);
    auctionText = findViewById(R.id.nombre_bn_prop);

    // Tarjeta
    cardBorder = findViewById(R.id.borde_tarjeta);
    // The four card views are placed and made visible only by showCard.
    cardBackground = findViewById(R.id.fondo_tarjeta);
    cardIcon = findViewById(R.id.icono_tarjeta);
    cardText = findViewById(R.id.texto_tarjeta);

    ((ImageButton)findViewById(R.id.boton_config)).setOnClickListener(v -> showConfigDialog(v));
  }

  /**
   * showBubble posts this on the bubble's own queue, so the bubble appears after the text change.
   * bringToFront keeps it above views added since.
   */
  private void revealBubble(int i) {
    speechBubbles[i].setVisibility(View.VISIBLE);
    speechBubbles[i].bringToFront();
  }

    /**
     * Desbloquea los logros pendientes de gameStats y envía los marcadores a Google Play;
     * después guarda gameStats.
     */
    private void syncAchievements() {
        // Without Play Games enabled or a signed-in account, nothing is sent to Google Play. gameStats is
        // still saved, so pending flags and counters are kept for a later sync.
        if (!playGamesEnabled || GoogleSignIn.getLastSignedInAccount(this) == null) {
            // Saving here keeps the pending flags and counters, so a later sync can still send
            // them.
            gameStats.save(this);
            return;
        }
        // Looked up again for the clients below.
        GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(this);
        if (gsa != null) {
            // Vista sobre la que se muestran los avisos de la sesión
            Games.getGamesClient(this, gsa).showOn(findViewById(ixrabex.dalrenix.R.id.mesa));

            // Logros
            if (gameStats.winStreak3Milestone) {
                // Each flag is cleared right after the unlock is asked for, without waiting for a
                // result, so it is not sent again.
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_racha3));
                gameStats.winStreak3Milestone = false;
            }
            if (gameStats.winStreak6Milestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_racha6));
                gameStats.winStreak6Milestone = false;
            }
            if (gameStats.winStreak10Milestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_racha10));
                gameStats.winStreak10Milestone = false;
            }
            if (gameStats.lossStreak5Milestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_perder_racha5));
                gameStats.lossStreak5Milestone = false;
            }
            if (gameStats.bankruptcySavedMilestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_salvar_bancarrota));
                gameStats.bankruptcySavedMilestone = false;
            }
            if (gameStats.overpriceRentMilestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_renta_sobreprecio));
                gameStats.overpriceRentMilestone = false;
            }
            if (gameStats.bigRentMilestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_renta_tabonazo));
                gameStats.bigRentMilestone = false;
            }
            if (gameStats.cheapAuctionMilestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_subasta_barata));
                gameStats.cheapAuctionMilestone = false;
            }
            if (gameStats.airportMilestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_aeropuertos));
                gameStats.airportMilestone = false;
            }
            if (gameStats.holdingMilestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_holding));
                gameStats.holdingMilestone = false;
            }
            if (gameStats.humans2Milestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_humanos2));
                gameStats.humans2Milestone = false;
            }
            if (gameStats.humans3Milestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_humanos3));
                gameStats.humans3Milestone = false;
            }
            if (gameStats.humans4Milestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_humanos4));
                gameStats.humans4Milestone = false;
            }
            if (gameStats.housingComplexMilestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_complejo_casas));
                gameStats.housingComplexMilestone = false;
            }
            if (gameStats.houses20Milestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_casas20));
                gameStats.houses20Milestone = false;
            }
            if (gameStats.houses35Milestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_casas35));
                gameStats.houses35Milestone = false;
            }
            if (gameStats.houses50Milestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_casas50));
                gameStats.houses50Milestone = false;
            }
            if (gameStats.monopolyMilestone1) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio1));
                gameStats.monopolyMilestone1 = false;
            }
            if (gameStats.monopolyMilestone2) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio2));
                gameStats.monopolyMilestone2 = false;
            }
            if (gameStats.monopolyMilestone3) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio3));
                gameStats.monopolyMilestone3 = false;
            }
            if (gameStats.monopolyMilestone4) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio4));
                gameStats.monopolyMilestone4 = false;
            }
            if (gameStats.monopolyMilestone5) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio5));
                gameStats.monopolyMilestone5 = false;
            }
            if (gameStats.monopolyMilestone6) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio6));
                gameStats.monopolyMilestone6 = false;
            }
            if (gameStats.monopolyMilestone7) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio7));
                gameStats.monopolyMilestone7 = false;
            }
            if (gameStats.monopolyMilestone8) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_monopolio8));
                gameStats.monopolyMilestone8 = false;
            }
            if (gameStats.rejectedTrades10Milestone) {
                Games.getAchievementsClient(this, gsa).unlock(getString(ixrabex.dalrenix.R.string.hito_tratos_rechazados10));
                gameStats.rejectedTrades10Milestone = false;
            }

            // Logros incrementales de victorias
            if (gameStats.wins > 0) {
                // The same win count goes to all four win achievements, then resets, so each win
                // is sent once.
                Games.getAchievementsClient(this, gsa).increment(getString(ixrabex.dalrenix.R.string.hito_partida_ganar10), gameStats.wins);
                Games.getAchievementsClient(this, gsa).increment(getString(ixrabex.dalrenix.R.string.hito_partida_ganar50), gameStats.wins);
                Games.getAchievementsClient(this, gsa).increment(getString(ixrabex.dalrenix.R.string.hito_partida_ganar200), gameStats.wins);
                Games.getAchievementsClient(this, gsa).increment(getString(ixrabex.dalrenix.R.string.hito_partida_ganar1000), gameStats.wins);
                gameStats.wins = 0;
            }

            // Marcadores
            if (gameStats.eurometer > 0L)
                Games.getLeaderboardsClient(this, gsa).submitScore(getString(ixrabex.dalrenix.R.string.marcador_eurometro), gameStats.eurometer);
            // winStreak is sent but not reset, since it is a running value; eurometer is never
            // reset here and is sent as a running total.
            if (gameStats.winStreak > 0) {
                Games.getLeaderboardsClient(this, gsa).submitScore(getString(ixrabex.dalrenix.R.string.marcador_racha_victorias), gameStats.winStreak);
            }
            if (gameStats.bestBalance > 0) {
                Games.getLeaderboardsClient(this, gsa).submitScore(getString(ixrabex.dalrenix.R.string.marcador_mejor_balance), gameStats.bestBalance);
                // Reset after submitting, so handleGameEnd compares each later game against 0
                // again.
                gameStats.bestBalance = 0;
            }

            // synced true makes onSilentSignIn skip the next automatic sync.
            gameStats.synced = true;
            gameStats.save(this);
        }
    }

    /**
     * Sets each player's starting money, clears bankruptcy flags, counts humans, creates the two
     * empty trade lists and picks token, overlay colour, avatar colour and frame for each seat
     * from the token colour setting. initViews and initBoardViews read these arrays, so this must
     * run first.
     */
    private void creaFichas() {
        int numJugadores = BoardSettings.getInstance().getPlayerCount();
        playerMoney = new int[numJugadores];
        bankruptFlags = new boolean[numJugadores];
        numHumans = 0;
        for (int i = 0; i < numJugadores; i++) {
            playerMoney[i] = BoardSettings.getInstance().getDineroInicial();
            bankruptFlags[i] = false;
            if (BoardSettings.getInstance().isHuman(i)) {
                numHumans++;
            }
        }
        // Two trade sides, both empty at the start.
        tradeSquares = new List[2];
        tradeSquares[0] = new ArrayList<>();
        tradeSquares[1] = new ArrayList<>();
        // Sized by the player count, so seats 2 and 3 are filled only when they exist.
        bordes = new int[numJugadores];
        nombresFichas = new String[numJugadores];
        overlayColors = new int[numJugadores];
        avatarColors = new int[numJugadores];

        // Values 0–3 rotate the same cycle azul, roja, verde, amarilla, starting at a different
        // colour. For example, setting 2 gives seats verde, amarilla, azul, roja. Any other value
        // leaves names null and colours 0.
        switch (BoardSettings.getInstance().getAspectoFichas()) {
            case 0:
                nombresFichas[0] = "ficha_azul";
                overlayColors[0] = getResources().getColor(R.color.overlay_azul);
                avatarColors[0] = getResources().getColor(R.color.avatar_azul);
                bordes[0] = getResources().getIdentifier("shape_azul", "drawable", getPackageName());
                // The frames are reached through findViewById because bordesAvatar is bound later,
                // in initViews.
                findViewById(R.id.borde_0).setBackgroundResource(R.drawable.shape_borde_azul);
                nombresFichas[1] = "ficha_roja";
                overlayColors[1] = getResources().getColor(R.color.overlay_rojo);
                avatarColors[1] = getResources().getColor(R.color.avatar_rojo);
                bordes[1] = getResources().getIdentifier("shape_rojo", "drawable", getPackageName());
                findViewById(R.id.borde_1).setBackgroundResource(R.drawable.shape_borde_rojo);
                if (numJugadores > 2) {
                    nombresFichas[2] = "ficha_verde";
                    overlayColors[2] = getResources().getColor(R.color.overlay_verde);
                    avatarColors[2] = getResources().getColor(R.color.avatar_verde);
                    bordes[2] = getResources().getIdentifier("shape_verde", "drawable", getPackageName());
                    findViewById(R.id.borde_2).setBackgroundResource(R.drawable.shape_borde_verde);
                }
                if (numJugadores > 3) {
                    nombresFichas[3] = "ficha_amarilla";
                    overlayColors[3] = getResources().getColor(R.color.overlay_amarillo);
                    avatarColors[3] = getResources().getColor(R.color.avatar_amarillo);
                    bordes[3] = getResources().getIdentifier("shape_amarillo", "drawable", getPackageName());
                    findViewById(R.id.borde_3).setBackgroundResource(R.drawable.shape_borde_amarillo);
                }
                break;
            case 1:
                nombresFichas[0] = "ficha_roja";
                overlayColors[0] = getResources().getColor(R.color.overlay_rojo);
                avatarColors[0] = getResources().getColor(R.color.avatar_rojo);
                bordes[0] = getResources().getIdentifier("shape_rojo", "drawable", getPackageName());
                findViewById(R.id.borde_0).setBackgroundResource(R.drawable.shape_borde_rojo);
                nombresFichas[1] = "ficha_verde";
                overlayColors[1] = getResources().getColor(R.color.overlay_verde);
                avatarColors[1] = getResources().getColor(R.color.avatar_verde);
                bordes[1] = getResources().getIdentifier("shape_verde", "drawable", getPackageName());
                findViewById(R.id.borde_1).setBackgroundResource(R.drawable.shape_borde_verde);
                if (numJugadores > 2) {
                    nombresFichas[2] = "ficha_amarilla";
                    overlayColors[2] = getResources().getColor(R.color.overlay_amarillo);
                    avatarColors[2] = getResources().getColor(R.color.avatar_amarillo);
                    bordes[2] = getResources().getIdentifier("shape_amarillo", "drawable", getPackageName());
                    findViewById(R.id.borde_2).setBackgroundResource(R.drawable.shape_borde_amarillo);
                }
                if (numJugadores > 3) {
                    nombresFichas[3] = "ficha_azul";
                    overlayColors[3] = getResources().getColor(R.color.overlay_azul);
                    avatarColors[3] = getResources().getColor(R.color.avatar_azul);
                    bordes[3] = getResources().getIdentifier("shape_azul", "drawable", getPackageName());
                    findViewById(R.id.borde_3).setBackgroundResource(R.drawable.shape_borde_azul);
                }
                break;
            case 2:
                nombresFichas[0] = "ficha_verde";
                overlayColors[0] = getResources().getColor(R.color.overlay_verde);
                avatarColors[0] = getResources().getColor(R.color.avatar_verde);
                bordes[0] = getResources().getIdentifier("shape_verde", "drawable", getPackageName());
                findViewById(R.id.borde_0).setBackgroundResource(R.drawable.shape_borde_verde);
                nombresFichas[1] = "ficha_amarilla";
                overlayColors[1] = getResources().getColor(R.color.overlay_amarillo);
                avatarColors[1] = getResources().getColor(R.color.avatar_amarillo);
                bordes[1] = getResources().getIdentifier("shape_amarillo", "drawable", getPackageName());
                findViewById(R.id.borde_1).setBackgroundResource(R.drawable.shape_borde_amarillo);
                if (numJugadores > 2) {
                    nombresFichas[2] = "ficha_azul";
                    overlayColors[2] = getResources().getColor(R.color.overlay_azul);
                    avatarColors[2] = getResources().getColor(R.color.avatar_azul);
                    bordes[2] = getResources().getIdentifier("shape_azul", "drawable", getPackageName());
                    findViewById(R.id.borde_2).setBackgroundResource(R.drawable.shape_borde_azul);
                }
                if (numJugadores > 3) {
                    nombresFichas[3] = "ficha_roja";
                    overlayColors[3] = getResources().getColor(R.color.overlay_rojo);
                    avatarColors[3] = getResources().getColor(R.color.avatar_rojo);
                    bordes[3] = getResources().getIdentifier("shape_rojo", "drawable", getPackageName());
                    findViewById(R.id.borde_3).setBackgroundResource(R.drawable.shape_borde_rojo);
                }
                break;
            case 3:
                nombresFichas[0] = "ficha_amarilla";
                overlayColors[0] = getResources().getColor(R.color.overlay_amarillo);
                avatarColors[0] = getResources().getColor(R.color.avatar_amarillo);
                bordes[0] = getResources().getIdentifier("shape_amarillo", "drawable", getPackageName());
                findViewById(R.id.borde_0).setBackgroundResource(R.drawable.shape_borde_amarillo);
                nombresFichas[1] = "ficha_azul";
                overlayColors[1] = getResources().getColor(R.color.overlay_azul);
                avatarColors[1] = getResources().getColor(R.color.avatar_azul);
                bordes[1] = getResources().getIdentifier("shape_azul", "drawable", getPackageName());
                findViewById(R.id.borde_1).setBackgroundResource(R.drawable.shape_borde_azul);
                if (numJugadores > 2) {
                    nombresFichas[2] = "ficha_roja";
                    overlayColors[2] = getResources().getColor(R.color.overlay_rojo);
                    avatarColors[2] = getResources().getColor(R.color.avatar_rojo);
                    bordes[2] = getResources().getIdentifier("shape_rojo", "drawable", getPackageName());
                    findViewById(R.id.borde_2).setBackgroundResource(R.drawable.shape_borde_rojo);
                }
                if (numJugadores > 3) {
                    nombresFichas[3] = "ficha_verde";
                    overlayColors[3] = getResources().getColor(R.color.overlay_verde);
                    avatarColors[3] = getResources().getColor(R.color.avatar_verde);
                    bordes[3] = getResources().getIdentifier("shape_verde", "drawable", getPackageName());
                    findViewById(R.id.borde_3).setBackgroundResource(R.drawable.shape_borde_verde);
                }
                break;
            default:
                break;
        }
    }

    // Quita de la mesa la última casa dibujada en la casilla
    private void removeHouseView(int i) {
        // Houses are removed in reverse order of addHouseView, the most recent first. With no list or
        // an empty list for the square, nothing happens.
        if (houseViews[i] != null && houseViews[i].size() > 0) {
            ImageView casa = this.houseViews[i].remove(this.houseViews[i].size() - 1);
            boardLayout.removeView(casa);
        }
    }

    /**
     * Requires creaFichas to have run first, since playerMoney sets the player count. tokenSquares,
     * tokenViews and bordesAvatar need one entry per player. The board is reset before the
     * controller is built, and createTokens runs before any token is placed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void iniciaPartida() {
        // The board singleton is reset before players are added or a save is loaded, so nothing
        // from a previous game stays.
        GameState.getInstance().reinicia();
        animDelay = BoardSettings.getInstance().getRetrasoAnimacion();
        soundEnabled = BoardSettings.getInstance().isSoundEnabled();
        // The session is sized by the player count, and each seat is filled by index below.
        controller = new GameSession(BoardSettings.getInstance().getPlayerCount());
        // Tokens must exist before a saved game sets their positions or markBankrupt hides them.
        createTokens();
        int casilla = 0;
        for (int jugador = 0; jugador < BoardSettings.getInstance().getPlayerCount(); jugador++) {
            if (BoardSettings.getInstance().isHuman(jugador)) {
                HumanPlayer humano = new HumanPlayer(BoardSettings.getInstance().getPlayerName(jugador), BoardSettings.getInstance().getDineroInicial());
                controller.addPlayer(humano, jugador);
                humano.setControlador(controller);
            } else {
                // Building a computer player can fail while its strategy class loads. The trace is
                // printed and that seat gets no player.
                try {
                    controller.addPlayer(new ComputerPlayer(BoardSettings.getInstance().getPlayerName(jugador),
                            BoardSettings.getInstance().getDineroInicial(), BoardSettings.getInstance().getEstrategia(jugador)), jugador);
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // playerMoney.length equals the player count set in creaFichas.
        int numHumanos = 0;
        for (int jugador = 0; jugador < playerMoney.length; jugador++) {
            if (BoardSettings.getInstance().isHuman(jugador)) {
                numHumanos++;
            }
        }
        // nueva_partida is logged for loaded games too.
        Bundle bundle = new Bundle();
        bundle.putInt("num_humanos", numHumanos);
        bundle.putInt("num_jugadores", BoardSettings.getInstance().getPlayerCount());
        bundle.putInt("dinero_ini", BoardSettings.getInstance().getDineroInicial());
        bundle.putInt("dificultad", BoardSettings.getInstance().getDifficulty());
        analytics.logEvent("nueva_partida", bundle);
        if (hasSavedGame) {
            // The session parses the same text; the lines below are read again here only for what
            // the screen shows.
            controller.load(savedGameText);
            // Cada jugador ocupa dos líneas: su casilla y su estado en la cárcel
            String[] lineas = savedGameText.split("\n");
            int linea = 0;
            for (int jugador = 0; jugador < playerMoney.length; jugador++) {
                // Even lines hold token squares, where -1 means the player is out.
                tokenSquares[jugador] = Integer.parseInt(lineas[linea]);
                linea++;
                // Values 1 to 3 pick carcel1 to carcel3; any other value clears the frame with
                // resource 0.
                int carcel = Integer.parseInt(lineas[linea]);
                int identifier;
                if (carcel == 3) {
                    identifier = getResources().getIdentifier("carcel3", "drawable", getPackageName());
                } else if (carcel == 2) {
                    identifier = getResources().getIdentifier("carcel2", "drawable", getPackageName());
                } else if (carcel != 1) {
                    identifier = 0;
                } else {
                    identifier = getResources().getIdentifier("carcel1", "drawable", getPackageName());
                }
                bordesAvatar[jugador].setImageResource(identifier);
                linea++;
                if (controller.isOut(jugador)) {
                    // Later players in this loop still hold square 0 here; the loop below places
                    // every remaining token afterwards.
                    markBankrupt(jugador);
                }
            }
            // The first turn event redraws the badge of the player who had the turn from jailTurns,
            // so both start as they stood when the game was saved.
            currentPlayer = Integer.parseInt(lineas[5 * playerMoney.length]);
            jailTurns = Integer.parseInt(lineas[2 * currentPlayer + 1]);
            for (int jugador = 0; jugador < playerMoney.length; jugador++) {
                if (tokenSquares[jugador] != -1) {
                    // orden is the 1-based rank among players on the same square up to this one.
                    // With players 0 and 2 on square 5, player 2 gets orden 2 and fichasEnCasilla
                    // 2, so slot 2.
                    int fichasEnCasilla = countPlayersOn(tokenSquares[jugador]);
                    // Orden de la ficha entre las que comparten casilla
                    int orden = 0;
                    for (int otro = 0; otro <= jugador; otro++) {
                        if (tokenSquares[otro] == tokenSquares[jugador]) {
                            orden++;
                        }
                    }
                    int[] posicion = getSlotPosition(tokenSquares[jugador], fichasEnCasilla == 1, orden);
                    tokenViews[jugador].setX(posicion[0]);
                    tokenViews[jugador].setY(posicion[1]);
                }
            }
            // Covers squares 0 to 39. Owner, mortgage and houses are redrawn from GameState,
            // with one addHouseView call per house.
            for (; casilla < 40; casilla++) {
                // drawOwnerMarker returns early for squares that are not Property and draws
                // nothing for owner -1.
                drawOwnerMarker(casilla, GameState.getInstance().getOwner(casilla));
                setMortgaged(casilla, GameState.getInstance().isMortgaged(casilla));
                for (int casas = GameState.getInstance().getHouses(casilla); casas > 0; casas--) {
                    addHouseView(casilla);
                }
            }
        } else {
            // A new game starts the session. Per-game statistics reset only in game mode 1.
            controller.start();
            if (BoardSettings.getInstance().getGameMode() == 1) {
                gameStats.resetGame(this);
            }
        }
        // Board taps show the property card from now on.
        boardImage.setOnTouchListener(touchListener);
        refreshMoneyTexts();
        // processNextAction runs on the handler 500 ms later.
        handler.postDelayed(this::processNextAction, 500L);
    }

    private void showAdPhrase(int i, String[] partes) {
        showBubble(i, partes[1], true);
    }
	
	// ofertas comerciales
	private void processTradeOffer(TradeOfferEvent tradeEvent, boolean shouldPost) 
	{
		// On the first pass handling is deferred 10 animDelay units through showTradeDialog, which
		// comes back here with shouldPost false.
		if (shouldPost) 
		{
			handler.postDelayed(() -> showTradeDialog(tradeEvent), animDelay * 10L);
			return;
		}
	    // Statistics are kept only in game mode 1, and the proposer is tested before the receiver.
	    if(BoardSettings.getInstance().getGameMode()==1)
	    {
		    if (BoardSettings.getInstance().isHuman(tradeEvent.getOffer().getProposer())) 
		    {
		    	if(tradeEvent.getOffer().isAccepted())
		    	{
		    		gameStats.tradesAccepted+=1;
		    		gameStats.totalTradesAccepted+=1;
		    		consecutiveRejects=0;
		    	}else
		    	{
		    		gameStats.tradesRejected+=1;
		    		gameStats.totalTradesRejected+=1;
		    		  // hito
			    	consecutiveRejects++;
			    	// Fires only when the count is exactly 10. Further rejections pass 10 without
			    	// firing again until an accepted trade resets it.
			    	if(consecutiveRejects==10)
			    	{
		                gameStats.rejectedTrades10Milestone = true;
			            gameStats.synced=false;
			            showMilestone(getString(R.string.hito_tratos_rechazados10_texto));
			    	}

		    	}
		      
		    } else if (BoardSettings.getInstance().isHuman(tradeEvent.getOffer().getReceiver())) 
		    {
		    	if(tradeEvent.getOffer().isAccepted())
		    	{
		    	   gameStats.tradesReceivedAccepted+=1;
			       gameStats.totalTradesReceivedAccepted+=1;
		    	}else
		    	{
		    	   gameStats.tradesReceivedRejected+=1;
				   gameStats.totalTradesReceivedRejected+=1;
		    	}
		    }
	    }
	    
		// Sound index 20 (trato_si) plays when a computer receiver accepts.
		if (soundEnabled && !BoardSettings.getInstance().isHuman(tradeEvent.getOffer().getReceiver())) 
		{
			if (tradeEvent.getOffer().isAccepted()) 
			{
				playSound(20);
			}
		}
		if (soundEnabled && !tradeEvent.getOffer().isAccepted() && !BoardSettings.getInstance().isHuman(tradeEvent.getOffer().getReceiver())) 
		{
			// Because the outer test already needs a computer receiver, this passes only for a
			// human proposer, who hears index 19 (trato_no).
			if (BoardSettings.getInstance().isHuman(tradeEvent.getOffer().getProposer()) || BoardSettings.getInstance().isHuman(tradeEvent.getOffer().getReceiver())) 
			{
				playSound(19);
			}
		}
		if (tradeEvent.getOffer().isAccepted()) 
		{
			// Accepted: the proposer comments and the read-only result screen opens. Its button
			// goes to onAcceptTrade, which redraws owners and polls.
			showBubble(tradeEvent.getOffer().getProposer(),getResources().getString(R.string.bocadillo_trato_aceptado), false);
			showTradeScreen(tradeEvent.getOffer(), false);
        	tradeButton.setOnClickListener(view -> onAcceptTrade(tradeEvent,view));
		} else 
		{
		   // Rejected proposal from a human: the result screen shows the rejection, and its button
		   // reopens the trade through onCounterTrade.
		   if (BoardSettings.getInstance().isHuman(tradeEvent.getOffer().getProposer())) 
		    {
		   	showBubble(tradeEvent.getOffer().getProposer(), getResources().getString(R.string.bocadillo_trato_rechazado), false);
        	showTradeScreen(tradeEvent.getOffer(), false);
        	tradeMessage.setText(R.string.mens_trato_rechazado);
        	tradeButton.setOnClickListener(view -> onCounterTrade(tradeEvent,view));
        	
		    }else
		    {
		    	// A rejected computer proposal shows nothing and the game goes on.
		    	processNextAction();
		    }


		}
	}
	
	// carga de los sonidos
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initSounds() 
	{
		// Volume keys control the music stream, the same stream playSound reads for its volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// SoundPool.Builder needs API 21; older systems use the older constructor with the same 12
		// streams.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			AudioAttributes attributes = new AudioAttributes.Builder().
			setUsage(AudioAttributes.USAGE_GAME).
			setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			soundPool = new SoundPool.Builder().
			setMaxStreams(12).
			setAudioAttributes(attributes).build();				
		}else
		{
			soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);	
		}									
		// ids and loaded flags share the index of soundResIds.
		this.soundIds = new int[NUM_SOUNDS];
		soundLoaded = new boolean[NUM_SOUNDS];
		// The order fixes every sound index: 0–5 dado1–dado6, 6–7 compra1–compra2, 8 humano, 9
		// mover_ficha, 10 carcel, 11 tarjeta, 12 dinero, 13 subasta_oferta, 14 subasta_declina, 15
		// hipotecar, 16 quitar_hipoteca, 17 casa_construir, 18 casa_demoler, 19 trato_no, 20
		// trato_si, 21 sin_saldo, 22 bancarrota, 23 gana and 24 pierde.
		int[] soundResIds = new int[]{
		R.raw.dado1, R.raw.dado2, R.raw.dado3, R.raw.dado4, R.raw.dado5, R.raw.dado6,
		R.raw.compra1, R.raw.compra2, R.raw.humano, R.raw.mover_ficha, R.raw.carcel,
		R.raw.tarjeta, R.raw.dinero, R.raw.subasta_oferta,R.raw.subasta_declina, R.raw.hipotecar,
		R.raw.quitar_hipoteca, R.raw.casa_construir, R.raw.casa_demoler, R.raw.trato_no,
		R.raw.trato_si, R.raw.sin_saldo, R.raw.bancarrota, R.raw.gana, R.raw.pierde, };
		// The listener is set before any load starts, so no completion is missed.
		soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onSoundLoaded(soundPool, sampleId, status));
		for (int i = 0; i < NUM_SOUNDS; i++) {
			soundIds[i] = soundPool.load(this, soundResIds[i], 1);
		}
	}

	/**
	 * Posted 2500 ms after the ad phrases, so interstitialAd must still be loaded when it runs.
	 */
	private void showInterstitial() 
	{
		interstitialAd.show(this);
	}
	
	private void showJailMessage(JailMessageEvent jailEvent) 
	{
		// Reasons 0 to 3 each pick a message; any other reason shows no toast.
		if (jailEvent.getReason() == 0) 
		{
			Toast.makeText(this, BoardSettings.getInstance().getPlayerName(jailEvent.getPlayer()) + getResources().getString(R.string.mens_carcel_tarjeta), animDelay * 10).show();
		} 
		else if (jailEvent.getReason() == 1) 
		{
			Toast.makeText(this, BoardSettings.getInstance().getPlayerName(jailEvent.getPlayer()) + getResources().getString(R.string.mens_carcel_dinero), animDelay * 10).show();
		} 
		else if (jailEvent.getReason() == 2) 
		{
			Toast.makeText(this, BoardSettings.getInstance().getPlayerName(jailEvent.getPlayer()) + getResources().getString(R.string.mens_carcel_dobles), animDelay * 10).show();
		}else if (jailEvent.getReason() == 3) 
		{
			Toast.makeText(this, BoardSettings.getInstance().getPlayerName(jailEvent.getPlayer()) + getResources().getString(R.string.mens_carcel_video), animDelay * 10).show();
		}
		// Leaving jail clears the jail image from the player's frame before the next poll.
		bordesAvatar[jailEvent.getPlayer()].setImageResource(0);
	    processNextAction();	
	}
		
	//	*************************************		
	//	movimiento de avatares

	// inicializa las estructuras del tablero
	 private void initBoardViews() 
	 {
	 	   // Arrays are sized for all 40 squares. The house lists inside houseViews are created
	 	   // one by one in addHouseView.
	 	   currencySymbol = getResources().getString(R.string.separador);
		   ownerMarkers = new ImageView[40];
		   mortgageIcons = new ImageView[40];
		   houseViews = new List[40];
			
	 }

	 /**
	  * Moves the four card views to the given x in parallel; showCard passes the start positions
	  * it slid in from.
	  */
	 private void slideCardOut(int duration, int borderX, int backgroundX, int iconX, int textX) 
	 {
			    cardBorder.animate().setDuration(duration).x(borderX);
				cardBackground.animate().setDuration(duration).x(backgroundX);
				cardIcon.animate().setDuration(duration).x(iconX);
				cardText.animate().setDuration(duration).x(textX);
		}
	 
	 // casilla siguiente segun el sentido de avance
	 private int nextSquare(int pos, boolean clockwise, boolean toJail) 
	 {
			// Wraps to 0–39. Clockwise 39 -> 0. Otherwise adding 39 steps back without going
			// negative, so 0 -> 39. On the way to jail, squares above 12 step down by one and squares
			// 12 and below step up.
			return (toJail ? ((pos > 12) ? pos - 1 : pos + 1) : (clockwise ? pos + 1 : pos + 39)) % 40;
	}
	 
	 /**
	  * Trade button on the card of another player's square. It clears both selections, opens a
	  * trade from the current player to the owner and then picks this square as requested, so the
	  * screen opens with it already chosen.
	  */
	 private void onTradeButtonClick(int square, View view) 
		{
		    int owner=GameState.getInstance().getOwner(square);				
			tradeSquares[0].clear();
			tradeSquares[1].clear();					
			openTradeScreen(currentPlayer,owner, false);
			// Side 1 is the requested side, since the owner is the receiver.
			toggleTradeSquare(square, 1);
		}
	
	/**
	 * Tidies the two squares a move touches. It runs just before the last step, so for moves of
	 * two or more steps the mover has already left pos. Tokens still on pos get their slots again,
	 * and a single token already on the target is moved from the center to slot 1 to make room.
	 */
	private void moveTokenGroup(int pos,PlayerMoveEvent tokenMove) 
	{
		// When one token remains it is centered; two or more get grid slots in player order.
		int playersOnSquare = countPlayersOn(pos);
		int slot = 0;
        for (int i = 0; i < BoardSettings.getInstance().getPlayerCount(); i++) 
		{
			if (i != tokenMove.player()) 
			{
				if (tokenSquares[i] == pos) 
				{
					slot += 1;
					//		    arreglo en posiciones	
					int[] nextPos = getSlotPosition(pos,playersOnSquare == 1, slot);
					animateTokenTo(tokenViews[i], nextPos, animDelay * 2 * 3, false);
				}					
			}
		}
		// Counts before the mover arrives, so 1 means exactly one other token waits there.
		if (countPlayersOn(tokenMove.targetSquare()) == 1) 
		{
			for (int i = 0; i < BoardSettings.getInstance().getPlayerCount(); i++) 
			{
				if (tokenSquares[i] == tokenMove.targetSquare()) 
				{
					//		    arreglo en posiciones

					int[] nextPos = getSlotPosition(tokenMove.targetSquare(),false, 1);
					animateTokenTo(tokenViews[i], nextPos, animDelay * 2 * 3, false);
				}
			}
		}
	}

	// animaciones especiales
	
	@SuppressLint("ClickableViewAccessibility")
	private void showAuction(AuctionStartEvent event) 
	{
        // The board's touch listener is off while the auction runs; hideAuctionPanel restores it.
        boardImage.setOnTouchListener(null);
		showPropertyInfo(event.getSquare(), false);
		findViewById(R.id.fondo_subastar).setVisibility(View.VISIBLE);
		findViewById(R.id.borde_subastar).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.cant_gana_subastar)).setText("");
		((TextView)findViewById(R.id.log_subastar)).setText("");
		findViewById(R.id.cant_gana_subastar).setVisibility(View.VISIBLE);
		findViewById(R.id.log_subastar).setVisibility(View.VISIBLE);
		// Polls at once, since the next event sets up the first bidder.
		processNextAction();
	}
	
	/**
	 * One step of a move: sound 9 (mover_ficha), advance one square with nextSquare, then animate
	 * into a slot over 2 animDelay units, shorter than the 3-unit gap between steps. The highlight
	 * follows.
	 */
	private void moveTokenByDice(PlayerMoveEvent tokenMove,boolean directionClockWise)
	{
		if (soundEnabled) 
			{
			    playSound(9);
		    }
			// Jail moves walk toward square 12 instead of in the move direction.
			tokenSquares[tokenMove.player()] = nextSquare(tokenSquares[tokenMove.player()], directionClockWise,tokenMove.inJail());
			// The count includes the mover, so a token alone gets 1 and is centered.
			int playersOnSquare = countPlayersOn(tokenSquares[tokenMove.player()]);
			//		    arreglo en posiciones
			int[] nextPos = getSlotPosition(tokenSquares[tokenMove.player()], playersOnSquare == 1, playersOnSquare);
			// Slot number = tokens on the square, so a token joining one other goes to slot 2,
			// diagonal from slot 1.
			animateTokenTo(tokenViews[tokenMove.player()], nextPos, animDelay * 2, true);
	}
	
	/**
	 * Shows the event's card for 10 animDelay units with sound 11 (tarjeta). Chance cards use the
	 * loto icon and others the casino icon. The next poll comes after 20 units, while the card
	 * leaves after 30.
	 */
	private void onCardDrawn(RentMessageEvent event) 
	{
		Card card=event.getCard();
		showCard(card.isChance(),card.getText(), animDelay * 10);
		if (soundEnabled) 
		{
			playSound(11);
		}
		handler.postDelayed(() -> processNextAction(), animDelay * 20);
	}
	
	/**
	 * Tells the seat to mortgage, hides the buttons and polls; the MortgageEvent that follows
	 * draws the icon. The card is refreshed 2 animDelay units later so it reads the new icon.
	 */
	private void onMortgageClick(int square, View optionButton) 
	{
		   actionDispatcher.mortgage(square);
		   hideTradeControls();
		   processNextAction();
		   handler.postDelayed(() -> showTileInfo(square), animDelay * 2);
	}
	
	private void playJailSound() 
	{
		playSound(10);
	}
	
	
	
	// ciclo de juego
	
	// eventos del motor
	
	private void startRound(TurnEvent turnEvent) 
	{
		// Kept so continueOrExit can restart this same round after an ad.
		currentEvent=turnEvent;
		// abrir anuncios si posible
	    if (canShowAd(true)) 
	    {
	    	// When an ad is due and loaded, the round waits: showInterstitialOrPhrase returns to
	    	// startRound through continueOrExit once the ad closes.
	    	if(interstitialAd!=null)
	    	{
	    		showInterstitialOrPhrase();
	    		return;
	    	}else
	    	{
	    		// carga el anuncio
	    		loadInterstitialAd();
	    	}
	    }
	    // valores de los dados
	    diceFrames = 4;
		// Four frames per die; animateDiceRoll reads indices 3 down to 0 and sends index 0 as the
		// real roll.
		diceFaces0 = new int[diceFrames];
		// Faces are drawn without replacement, so one die's four frames are all different, for
		// example 5, 2, 6, 1 ending on 1. The dice are drawn apart, so doubles stay possible.
		ArrayList<Integer> deck = new ArrayList<Integer>();
		for (int i = 1; i < 7; i++) 
		{
			deck.add(i);
		}
		for (int i = 0; i < diceFrames; i++) 
		{
			int n = random.nextInt(deck.size());
			diceFaces0[i] = deck.get(n);
			deck.remove(n);
		}
		diceFaces1 = new int[diceFrames];
		deck = new ArrayList<Integer>();
		for (int i = 1; i < 7; i++) 
		{
			deck.add(i);
		}
		for (int i = 0; i < diceFrames; i++) 
		{
			int n = random.nextInt(deck.size());
			diceFaces1[i] = deck.get(n);
			deck.remove(n);
		}
		if (soundEnabled) 
		{
			// The sound starts together with the first frame, 2 animDelay units from now.
			handler.postDelayed(() -> playDiceSound(), animDelay * 2);
		}
        // diceAnimation must already be set when the round starts.
        handler.postDelayed(diceAnimation, animDelay * 2);
	}
	
	
    // velocidad normal tras un recorrido largo
	
	private void restoreSpeed(int pos) 
	{
		// The argument is the step count from animatePlayerMove; above 12 the delay was halved
		// there, so it is doubled back here.
		if (pos > 12) 
		{
			animDelay *= 2;
		}
		// Polling resumes only once the move and its pause are over.
		processNextAction();
	}
	
	 /**
	  * Foreground time since the last shown interstitial or earned reward is adStartedMs
	  * (stretches before pauses) plus now minus adClockStart (the current stretch). For example,
	  * 150 s before a pause and 70 s since resuming make 220 s, above a 210 s interval.
	  */
	 private boolean canShowAd(boolean checkInterval) 
	 {
		if(adsDisabled)
		{
			return false;
		}
		// Without the interval check the threshold is 50,000 ms. With adStartedMs at 0 and the
		// reward 60 s ago, 60,000 > 50,000 gives true. adClockStart must not be null.
		long interval = checkInterval ? adIntervalMs : 50000L;
		Date now = new Date();
		return ((adStartedMs + now.getTime() - adClockStart.getTime()) > interval);
	}	
	 
	/**
	 * Same pattern as onMortgageClick, with redeem.
	 */
	private void onUnmortgageClick(int square, View view) 
	{
		actionDispatcher.redeem(square);
		hideTradeControls();
		processNextAction();
		handler.postDelayed(() -> showTileInfo(square), animDelay * 2);
	}
	
    private void hideMoneyLabel(MoneyChangeEvent event) 
    {
		etiquetaDinero[event.playerIndex()].setVisibility(View.INVISIBLE);
	}

    /**
     * Plays a preloaded sound at the music stream's volume ratio, for example 6 of 15 gives 0.4 on
     * both channels, priority 1, no loop, normal rate. Indices whose load has not finished are
     * skipped silently.
     */
    private void playSound(int soundIndex)
    {
	 	if (this.soundLoaded[soundIndex]) 
	 	{
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			float streamVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(this.soundIds[soundIndex], streamVolume, streamVolume, 1, 0, 1.0f);
		}	    	
    }
	
	/**
	 * Closes the trade screen without proposing anything and without polling; the turn goes on
	 * from where it was.
	 */
	private void onTradeCancelClick(View view) 
	{
		showPropertySelection();
	}
	
	private void playBuySound() 
	{
        // Index 6 or 7: compra1 or compra2, at random.
        playSound(random.nextInt(2) + 6);
	}
	
	/**
	 * Turns the slider into money relative to the proposer's rounded balance. With a balance of
	 * 3456 (rounded 3400), slider 4100 asks 700 from the receiver and slider 2900 offers 500. A
	 * proposal with no squares and no money is ignored; otherwise the controls hide and the Trade
	 * goes to the seat.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void onTradeClick(int transactor, int counterpart, View view) 
	{        
		int roundedMoney = 0;
		int requestedMoney = 0;
        // A negative balance counts as 0.
        if( playerMoney [transactor] > 0)
        {
    		roundedMoney = (playerMoney[transactor] / 100) * 100;
    	}
		// The slider value is rounded down to a multiple of 100.
		int selectionValue = (seekBar.getProgress() / 100) * 100;
		if (selectionValue > roundedMoney) 
		{
			requestedMoney = selectionValue - roundedMoney;
			selectionValue = 0;
		} else 
		{
			requestedMoney = 0;
			selectionValue = roundedMoney - selectionValue;
		}
		// Nothing is sent when both lists are empty and no money moves, and the screen stays open.
		if (!(tradeSquares[0].isEmpty() && tradeSquares[1].isEmpty() && ((selectionValue == 0) && (requestedMoney == 0))))
		{			
			acceptIcon.setRotation(0);				
			// Two full turns over 10 animDelay units.
			acceptIcon.animate().setDuration(animDelay *10).rotation(360*2);
			seekBar.setVisibility(View.INVISIBLE);
			tradeCancelBorder.setVisibility(View.INVISIBLE);
			tradeCancelButton.setVisibility(View.INVISIBLE);				
			acceptText.setVisibility(View.INVISIBLE);
			acceptBorder.setVisibility(View.INVISIBLE);
			acceptButton.setVisibility(View.INVISIBLE);
			cancelLabel.setVisibility(View.INVISIBLE);
			findViewById(R.id.boton_comerciar_menos).setVisibility(View.INVISIBLE);
			findViewById(R.id.boton_comerciar_mas).setVisibility(View.INVISIBLE);
            // Board picking is off while the proposal is pending; showPropertySelection or the
            // next trade screen turns it back.
            boardImage.setOnTouchListener(null);
			Trade tradeOffer = new Trade(transactor, counterpart);
			tradeOffer.setOfferedProperties(tradeSquares[0]);
			tradeOffer.setRequestedProperties(tradeSquares[1]);
			tradeOffer.setOfferedMoney(selectionValue);
			tradeOffer.setRequestedMoney(requestedMoney);
			// The answer comes back later as a TradeOfferEvent.
			actionDispatcher.proposeTrade(tradeOffer);
			processNextAction();
		}
	}
	
	private void playDiceSound() 
	{
		// Index 0–5: one of dado1 to dado6, at random.
		playSound(random.nextInt(6));
	}

	/**
	 * Each tap moves 100; SeekBar keeps progress between 0 and its max.
	 */
	private void decreaseMoneySlider(View view) 
	{
		seekBar.incrementProgressBy(-100);
	}

	/**
	 * Picks or drops a square on one side of the trade, with at most four per side, then redraws
	 * both columns from the lists.
	 */
	private void toggleTradeSquare(int pos, int side) 
	{
		boolean changed = false;
		// A marker on the square means it is already picked; only the given side's list is
		// searched for it.
		if (markerViews[pos] != null)
		{
			boardLayout.removeView(markerViews[pos]);
			markerViews[pos] = null;
			// The index is searched first because remove(int) removes by position, not by value.
			int index = 0;
			for (int i = 0; i < tradeSquares[side].size(); i++) 
			{
				if (tradeSquares[side].get(i) == pos) 
				{
					index = i;
				}
			}
            tradeSquares[side].remove(index);
			changed = true;
		} else 
		{
			// Four rows per column, so a fifth pick is ignored.
			if (tradeSquares[side].size() < 4) 
			{
				changed = true;
				int originX = squareX[pos], originY = squareY[pos];
				// Side squares get the marker nearer their middle; row squares a quarter cell in
				// and a third of the height down. With cellWidth 99 the marker is 49 px wide.
				// openTradeScreen uses the same placement.
				if (((pos > 12) && (pos < 20)) || ((pos > 32) && (pos < 40))) 
				{
					originX += (cornerSize / 2) - (cellWidth / 4);
					originY += (cellWidth / 4);
				}else
				{
					originX += cellWidth / 4;
					originY +=cornerSize/3;	
				}
				ImageView markerView = new ImageView(this);
				markerView.setImageResource(R.drawable.comerciar);
				markerView.setX(originX);
				markerView.setY(originY);
				boardLayout.addView(markerView);
				markerView.getLayoutParams().height = cellWidth / 2;
				markerView.getLayoutParams().width = cellWidth / 2;
				markerViews[pos] = markerView;
				tradeSquares[side].add(pos);
			}
		}
		// Every row is hidden first, then rows are shown in list order, so dropping a square moves
		// the later ones up.
		if (changed) 
		{
			// limpiar y posicionar
			for (int x = 0; x < 2; x++) 
			{
				for (int i = 0; i < 4; i++) 
				{
					bordeAceptarComerciar[x][i].setVisibility(View.INVISIBLE);					
					fondoAceptarComerciar[x][i].setVisibility(View.INVISIBLE);
					nombreAceptarComerciar[x][i].setVisibility(View.INVISIBLE);
					hipotecasAceptarComerciar[x][i].setVisibility(View.INVISIBLE);
				}
			}
			for (int x = 0; x < 2; x++) 
			{
				for (int i = 0; i < tradeSquares[x].size(); i++) 
				{
					// The row text is the square name and its price on the next line.
					BoardAction boardSquare = ActionRegistry.getInstance().getSquare(tradeSquares[x].get(i));
					// Every marked square must be a Property, or this cast throws
					// ClassCastException.
					String text = boardSquare.getName() + "\n"+dalrenix.state.GameState.formatMoney(currencySymbol,((Property)boardSquare).getPrice());
	
					nombreAceptarComerciar[x][i].setText(text);
					
					// hipoteca en el tablero de comerciar
					if(GameState.getInstance().isMortgaged(tradeSquares[x].get(i)))
					{
						hipotecasAceptarComerciar[x][i].setVisibility(View.VISIBLE);
					}
					// Streets show their colour; stations and utilities the neutral card colour.
					if (boardSquare instanceof Street) 
					{
                     fondoAceptarComerciar[x][i].setBackgroundColor(((Street)boardSquare).getColor());
				    }
				    else
				    {
					 fondoAceptarComerciar[x][i].setBackgroundColor(getResources().getColor(R.color.fondo_prop));	
				    }
					
					bordeAceptarComerciar[x][i].setVisibility(View.VISIBLE);					
					fondoAceptarComerciar[x][i].setVisibility(View.VISIBLE);
					nombreAceptarComerciar[x][i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void increaseMoneySlider(View view) 
	{
		seekBar.incrementProgressBy(100);
	}
    
    /**
     * Turn change for a MoveEvent. With more than one human and conDialogo set, it first shows the
     * whose-turn dialog, whose OK comes back here with false. Otherwise it clears trade listeners,
     * draws the outgoing player's jail image, takes the new player and jail count, and runs
     * moveMarkerTo 5 animDelay units later.
     */
    private void scheduleTurnEvent(MoveEvent moveEvent,boolean conDialogo) 
    {
    	Runnable runnable;
    	int delay,duration;
        if (BoardSettings.getInstance().isHuman(moveEvent.getPlayer()) && (numHumans > 1)&&conDialogo) 
        {
        	// Stored for onTurnDialogConfirmed, which casts it back.
        	currentEvent=moveEvent;
            runnable = () -> showTurnDialog(moveEvent);
            delay = 10;
            duration = animDelay;
        } else 
        {

	        // With a single human the turn sound plays instead of a dialog, 15 animDelay units
	        // later.
	        if (soundEnabled && BoardSettings.getInstance().isHuman(moveEvent.getPlayer()) && (numHumans == 1)) 
	        {
	            handler.postDelayed(() -> playHumanTurnSound(), animDelay * 15);
	        }
			// No trades can be opened while the turn changes hands; showTurnOptions sets them
			// again.
			for (int i = 0; i < BoardSettings.getInstance().getPlayerCount(); i++) 
			{
				avatarViews[i].setOnClickListener(null);
			}
			// The outgoing player's border shows the jail image for jailTurns 1–3. jailTurns 0 gives
			// resource 0, which clears it. This must run before currentPlayer is replaced.
			if (!bankruptFlags[currentPlayer]) 
			{
		        int imageResource = 0;
				if(jailTurns==3)
			    {
	                imageResource = getResources().getIdentifier("carcel3", "drawable", getPackageName());
			    		
			    }else if(jailTurns==2)
			    {
	                imageResource = getResources().getIdentifier("carcel2", "drawable", getPackageName());			    	
			    }else if(jailTurns==1)
			    {
	                imageResource = getResources().getIdentifier("carcel1", "drawable", getPackageName());			    	
			    }
				bordesAvatar[currentPlayer].setImageResource(imageResource);
		
			}
			// Old values are used above before they are replaced here.
			currentPlayer = moveEvent.getPlayer();
			// Stored one lower than the event's count. A count of 3 becomes 2, so when this
			// player's turn ends the frame shows carcel2; 0 stays 0.
			jailTurns = (moveEvent.getJailTurns() == 0 ? 0 : moveEvent.getJailTurns() - 1);
			runnable = () -> moveMarkerTo(moveEvent);
			delay = 5;
			duration = animDelay;
        }
		handler.postDelayed(runnable, duration * delay);	
    }

    private void showTileInfo(int tile) {
        showPropertyInfo(tile, false);
    }

    /**
     * Board touch listener while a trade is being built. Coordinates are relative to boardImage,
     * where this listener sits. It always returns true, so the touch is consumed; ACTION_UP calls
     * performClick for accessibility.
     */
    private boolean onTouchSelectTile(int proposer, int receiver, View tile, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int squareIndex = findSquareAt((int) event.getX(), (int) event.getY());
                if (squareIndex != -1) {
                    if (GameState.getInstance().getGroupHouses(squareIndex) == 0) {
                        int owner = GameState.getInstance().getOwner(squareIndex);
                        // Only squares whose group has no houses can be toggled. A square owned by
                        // proposer goes to trade side 0, and one owned by receiver goes to
                        // side 1. Touches off the board (-1) and squares owned by anyone else are
                        // ignored.
                        if ((owner != -1) && (owner == proposer)) {
                            toggleTradeSquare(squareIndex, 0);
                        } else if ((owner != -1) && (owner == receiver)) {
                            toggleTradeSquare(squareIndex, 1);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                tile.performClick();
                break;
        }
        return true;
    }

    /**
     * Asks one player for a bid. When money is below the bid plus 100 only abandon shows.
     * Otherwise the slider runs from 0 to the rounded money minus the bid minus 100, and the shown
     * bid is the slider rounded down to 100 plus the bid plus 100. With money 1250 and bid 300 the
     * max is 800, and progress 350 shows 700.
     */
    private void setupAuctionUI(final AuctionSetupEvent event) {
        // Only humans get the bubble, but the label and controls are set for any player.
        if (BoardSettings.getInstance().isHuman(event.getPlayer())) {
            showBubble(event.getPlayer(), getResources().getString(R.string.bocadillo_subasta), false);
        }

        // Show current player label
        ((TextView) findViewById(R.id.jugador_prop_subastar)).setText(
                BoardSettings.getInstance().getPlayerName(event.getPlayer()));

        // Determine if player can bid or only abandon
        boolean canBid = !(playerMoney[event.getPlayer()] < event.getBid() + 100);

        if (!canBid) {
            findViewById(R.id.boton_abandonar_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.jugador_prop_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.boton_subastar).setVisibility(View.INVISIBLE);
            findViewById(R.id.barra_subastar).setVisibility(View.INVISIBLE);
            findViewById(R.id.cant_prop_subastar).setVisibility(View.INVISIBLE);
            findViewById(R.id.boton_subastar_menos).setVisibility(View.INVISIBLE);
            findViewById(R.id.boton_subastar_mas).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.boton_abandonar_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.boton_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.barra_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.cant_prop_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.jugador_prop_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.boton_subastar_menos).setVisibility(View.VISIBLE);
            findViewById(R.id.boton_subastar_mas).setVisibility(View.VISIBLE);

            // The player's money rounded down to a multiple of 100.
            int maxBid = playerMoney[event.getPlayer()] / 100;
            maxBid *= 100;
            ((SeekBar) findViewById(R.id.barra_subastar)).setMax(maxBid - event.getBid() - 100);
            ((SeekBar) findViewById(R.id.barra_subastar)).setProgress(0);

            ((SeekBar) findViewById(R.id.barra_subastar))
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar barra) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar barra) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar barra, int progreso, boolean fromUsuario) {
                            // Same rounding placeBid uses, so the label always matches the amount
                            // sent.
                            int delta = progreso / 100;
                            delta *= 100;
                            int newBid = delta + event.getBid() + 100;
                            String text = dalrenix.state.GameState.formatMoney(currencySymbol, newBid);
                            ((TextView) findViewById(R.id.cant_prop_subastar)).setText(text);
                        }
                    });

            findViewById(R.id.boton_subastar_menos).setOnClickListener((view) -> decreaseBidAmount(view));
            findViewById(R.id.boton_subastar_mas).setOnClickListener((view) -> increaseBidAmount(view));

            ((TextView) findViewById(R.id.cant_prop_subastar)).setText(
                    dalrenix.state.GameState.formatMoney(currencySymbol, 100 + event.getBid()));
        }

        // Abandon is always wired; the bid button only when a bid is affordable.
        findViewById(R.id.boton_abandonar_subastar).setOnClickListener((view) -> cancelAuction(event, view));

        if (playerMoney[event.getPlayer()] >= 100 + event.getBid()) {
            findViewById(R.id.boton_subastar).setOnClickListener((view) -> placeBid(event, view));
        }
    }

    /**
     * Same pattern as onMortgageClick, with buyHouse; the BuildEvent that follows draws the house.
     */
    private void onBuyHouseClick(final int squareIndex, View view) {
        actionDispatcher.buyHouse(squareIndex);
        hideTradeControls();
        processNextAction();
        handler.postDelayed(() -> showTileInfo(squareIndex), 2L * animDelay);
    }

    /**
     * Normal board touch: pressing shows the card of the touched square.
     */
    private boolean onTouchTile(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int squareIndex = findSquareAt((int) event.getX(), (int) event.getY());
                showPropertyInfo(squareIndex, false);
                break;
            case MotionEvent.ACTION_UP:
                view.performClick();
                break;
        }
        return true;
    }

    private void animateDiceRoll() {
        // diceFrames is decremented before indexing, so it must be at least 1 on entry, and both
        // face arrays need at least diceFrames entries. Starting from 5, the frames read indices 4 down
        // to 0.
        diceFrames--;
        int[] rolls = new int[]{ diceFaces0[diceFrames], diceFaces1[diceFrames] };

        // Face values 1 to 6 map to drawables dado1 to dado6.
        String resName1 = "dado" + rolls[0];
        int resId1 = getResources().getIdentifier(resName1, "drawable", getPackageName());
        dice0.setImageResource(resId1);

        String resName2 = "dado" + rolls[1];
        int resId2 = getResources().getIdentifier(resName2, "drawable", getPackageName());
        dice1.setImageResource(resId2);

        // Every frame but the last reschedules diceAnimation 200 ms later. Only the frame at
        // index 0 is submitted as the real roll, and currentEvent must then be a TurnEvent.
        if (diceFrames > 0) {
            handler.postDelayed(diceAnimation, 200L);
        } else {
            ((TurnEvent) currentEvent).getRoll().rollDice(rolls);
            // The next event is polled after 200 ms plus 10 animDelay units, so the final faces
            // stay on screen.
            handler.postDelayed(this::processNextAction, 200L + 10L * animDelay);
        }
    }

    /**
     * Same pattern as onBuyHouseClick, with sellHouse.
     */
    private void onSellHouseClick(final int squareIndex, View view) {
        actionDispatcher.sellHouse(squareIndex);
        hideTradeControls();
        processNextAction();
        handler.postDelayed(() -> showTileInfo(squareIndex), 2L * animDelay);
    }

    /**
     * Confirmed quit from the back-key dialog. It clears the saved-game flag, records the game as
     * abandoned in single-human games, syncs, logs, drops all queued steps and shows an
     * interstitial if one is loaded. That ad's close callback runs continueOrExit, which finishes
     * because gameEnded is set.
     */
    private void onAbandonGameConfirmed(DialogInterface dialog, int which) {
        gameRunning = false;

        SharedPreferences.Editor editor = getSharedPreferences("DalrenixSaveGameFILE", MODE_PRIVATE).edit();
        editor.putBoolean("partida_grabada", false);
        editor.apply();

        // Same totals as in handleGameEnd, but in the abandoned counters; the streak then counts
        // this as a loss.
        if (BoardSettings.getInstance().getNumHumans() == 1) {
            int human = -1;

            // When several players match, the human is the last matching index. If none match,
            // human stays -1 and is passed on as is.
            for (int i = 0; i < BoardSettings.getInstance().getPlayerCount(); i++) {
                if (BoardSettings.getInstance().isHuman(i)) {
                    human = i;
                }
            }

            int totalPlayers = BoardSettings.getInstance().getPlayerCount();
            int difficulty = BoardSettings.getInstance().getDifficulty();

            gameStats.abandonedPropertyCount += GameState.getInstance().getPropertyCount(human);
            gameStats.gamePropertyCount += GameState.getInstance().getPropertyCount(human);

            gameStats.abandonedHouseCount += GameState.getInstance().getBuildingCount(human);
            gameStats.gameHouseCount += GameState.getInstance().getBuildingCount(human);

            gameStats.abandonedHotelCount += GameState.getInstance().getHotelCount(human);
            gameStats.gameHotelCount += GameState.getInstance().getHotelCount(human);

            gameStats.abandonedWealth += computePlayerWealth(human);
            gameStats.gameWealth += computePlayerWealth(human);

            // Keyed on the total player count, so 2 players map to the 1-opponent counter, the
            // same mapping handleGameEnd makes with contrarios.
            switch (totalPlayers) {
                case 2:
                    gameStats.abandoned1Opponent += 1L;
                    break;
                case 3:
                    gameStats.abandoned2Opponents += 1L;
                    break;
                case 4:
                    gameStats.abandoned3Opponents += 1L;
            }

            switch (difficulty) {
                case 1:
                    gameStats.abandonedLevel1 += 1L;
                    break;
                case 2:
                    gameStats.abandonedLevel2 += 1L;
                    break;
                case 3:
                    gameStats.abandonedLevel3 += 1L;
                    break;
                case 4:
                    gameStats.abandonedLevel4 += 1L;
                    break;
                case 5:
                    gameStats.abandonedLevel5 += 1L;
                    break;
                case 6:
                    gameStats.abandonedLevel6 += 1L;
                    break;
                case 7:
                    gameStats.abandonedLevel7 += 1L;
                    break;
                case 8:
                    gameStats.abandonedLevel8 += 1L;
                    break;
                case 9:
                    gameStats.abandonedLevel9 += 1L;
            }

            gameStats.winStreak = 0;
            gameStats.lossStreak += 1;
        }

        syncAchievements();
        analytics.logEvent("abandonar_partida", null);
        // Removes every posted runnable, including pending polls, animation steps and hide tasks,
        // so the game stops at once.
        handler.removeCallbacksAndMessages(null);
        gameEnded = true;

        // No interval check here, unlike the end dialog's use of canShowAd.
        if (!adsDisabled && interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            finish();
        }
    }

    private void onDialogNegative(DialogInterface dialog, int which) {
        // Cancelling and dismissing both resume play, whichever way the dialog closes.
        dialogShowing = false;
        configOpen = false;
    }

    private void onDialogDismissed(DialogInterface dialog) {
        dialogShowing = false;
        configOpen = false;
    }

    /**
     * Runs after the silent sign-in started in onResume. It uploads only on success and when
     * statistics have changes not yet sent.
     */
    private void onSilentSignIn(Task<GoogleSignInAccount> event) {
        if (!event.isSuccessful()) return;
        if (gameStats.isSynced()) return;
        syncAchievements();
    }

    /**
     * Hides every view that showRentPayment showed.
     */
    private void hideRentPanel() {
        findViewById(R.id.fondo_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.borde_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.avatar0_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.borde_avatar0_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.avatar1_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.borde_avatar1_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.flecha_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.dinero_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.cant_renta).setVisibility(View.INVISIBLE);
    }

    /**
     * Runs for a human after ownership changes. It checks all four stations, stations plus both
     * utilities, and the number of whole colour groups the player holds, each against its
     * milestone.
     */
    private void checkAchievements(int squareIndex, int playerIndex) {
        // Only a station changing hands can complete the four-station milestone.
        if ((ActionRegistry.getInstance().getSquare(squareIndex) instanceof Station)
                && (GameState.getInstance().countStations(playerIndex) == 4)) {
            gameStats.airportMilestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_aeropuertos_texto));
        }

        if (((ActionRegistry.getInstance().getSquare(squareIndex) instanceof Station)
                || (ActionRegistry.getInstance().getSquare(squareIndex) instanceof Utility))
                && (GameState.getInstance().countStations(playerIndex) == 4)
                && (GameState.getInstance().countUtilities(playerIndex) == 2)) {
            gameStats.holdingMilestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_holding_texto));
        }

        // Each monopoly milestone matches an exact count of whole colour groups held, so at most
        // one of the eight fires per call.
        int monopolies = 0;
        // Eight colour groups; getGroupOwner is compared with the player for each.
        for (int group = 0; group < 8; group++) {
            if (GameState.getInstance().getGroupOwner(group) == playerIndex) monopolies++;
        }
        // isMonopoly gates all eight, so groups already held count only when the square just
        // acquired belongs to a monopoly.
        if ((GameState.getInstance().isMonopoly(squareIndex, playerIndex))
                && (monopolies == 1)) {
            gameStats.monopolyMilestone1 = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_monopolio1_texto));
        }
        if ((GameState.getInstance().isMonopoly(squareIndex, playerIndex))
                && (monopolies == 2)) {
            gameStats.monopolyMilestone2 = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_monopolio2_texto));
        }
        if ((GameState.getInstance().isMonopoly(squareIndex, playerIndex))
                && (monopolies == 3)) {
            gameStats.monopolyMilestone3 = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_monopolio3_texto));
        }
        if ((GameState.getInstance().isMonopoly(squareIndex, playerIndex))
                && (monopolies == 4)) {
            gameStats.monopolyMilestone4 = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_monopolio4_texto));
        }
        if ((GameState.getInstance().isMonopoly(squareIndex, playerIndex))
                && (monopolies == 5)) {
            gameStats.monopolyMilestone5 = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_monopolio5_texto));
        }
        if ((GameState.getInstance().isMonopoly(squareIndex, playerIndex))
                && (monopolies == 6)) {
            gameStats.monopolyMilestone6 = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_monopolio6_texto));
        }
        if ((GameState.getInstance().isMonopoly(squareIndex, playerIndex))
                && (monopolies == 7)) {
            gameStats.monopolyMilestone7 = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_monopolio7_texto));
        }
        if ((GameState.getInstance().isMonopoly(squareIndex, playerIndex))
                && (monopolies == 8)) {
            gameStats.monopolyMilestone8 = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_monopolio8_texto));
        }
    }

    private void showTradeDialog(TradeOfferEvent event) {
        processTradeOffer(event, false);
    }

    /**
     * Chooses the card buttons for the current human player. In trade mode only the trade button
     * shows. Stations and utilities offer unmortgage when mortgaged and affordable, nothing when
     * mortgaged and not, and mortgage otherwise. Streets offer unmortgage first, then mortgage
     * plus buy house, then sell house plus buy house, then buy house alone.
     */
    private void setupPropertyButtons(int squareIndex, boolean tradeMode) {
        // Both buttons are cleared first, so a branch that returns early leaves no old listener
        // behind.
        hideTradeControls();
        BoardAction square = ActionRegistry.getInstance().getSquare(squareIndex);

        if (tradeMode) {
            auctionButton.setBackgroundColor(getResources().getColor(R.color.color_borde));
            auctionText.setText(R.string.boton_hacer_trato);
            auctionPanel.setVisibility(View.VISIBLE);
            auctionButton.setVisibility(View.VISIBLE);
            auctionText.setVisibility(View.VISIBLE);
            auctionButton.setOnClickListener((view) -> onTradeButtonClick(squareIndex, view));
            return;
        }

        if ((square instanceof Utility) || (square instanceof Station)) {
            // A non-null mortgage icon marks the square as mortgaged. The unmortgage button
            // appears only when the current player can pay the lift price. Stations and
            // Utilities are Properties.
            if ((mortgageIcons[squareIndex] != null)
                    && (playerMoney[currentPlayer] >= ((Property) square).redeemCost())) {
                buyButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_verde));
                buyLabel.setText(R.string.boton_quitar_hipoteca);
                buyButton.setOnClickListener((view) -> onUnmortgageClick(squareIndex, view));
                buyPanel.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                buyLabel.setVisibility(View.VISIBLE);
                return;
            }
            if (mortgageIcons[squareIndex] != null) return;

            auctionButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_rojo));
            auctionText.setText(R.string.boton_hipotecar);
            auctionButton.setOnClickListener((view) -> onMortgageClick(squareIndex, view));
            auctionPanel.setVisibility(View.VISIBLE);
            auctionButton.setVisibility(View.VISIBLE);
            auctionText.setVisibility(View.VISIBLE);
            return;
        }

        // Squares that are not streets get no buttons.
        if (!(square instanceof Street)) return;

        // A mortgaged street that cannot be redeemed falls through to the checks below.
        if ((mortgageIcons[squareIndex] != null)
                && (playerMoney[currentPlayer] >= ((Property) square).redeemCost())) {
            buyButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_verde));
            buyLabel.setText(R.string.boton_quitar_hipoteca);
            buyPanel.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            buyLabel.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener((view) -> onUnmortgageClick(squareIndex, view));
            return;
        }

        // Mortgage and buy house can show together; the left button is mortgage and the right
        // button buy house.
        if (GameState.getInstance().canMortgage(squareIndex)) {
            auctionButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_rojo));
            auctionText.setText(R.string.boton_hipotecar);
            auctionPanel.setVisibility(View.VISIBLE);
            auctionButton.setVisibility(View.VISIBLE);
            auctionText.setVisibility(View.VISIBLE);
            auctionButton.setOnClickListener((view) -> onMortgageClick(squareIndex, view));

            if (GameState.getInstance().canBuyHouse(squareIndex, currentPlayer)
                    && (playerMoney[currentPlayer] >= ((Street) square).getHousePrice())) {
                buyButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_verde));
                buyLabel.setText(R.string.boton_comprar_casa);
                buyPanel.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                buyLabel.setVisibility(View.VISIBLE);
                buyButton.setOnClickListener((view) -> onBuyHouseClick(squareIndex, view));
            }
            return;
        }

        // When mortgage is not allowed but a house can be sold, the left button sells instead.
        if (GameState.getInstance().canSellHouse(squareIndex, currentPlayer)) {
            auctionButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_rojo));
            auctionText.setText(R.string.boton_vender_casa);
            auctionPanel.setVisibility(View.VISIBLE);
            auctionButton.setVisibility(View.VISIBLE);
            auctionText.setVisibility(View.VISIBLE);
            auctionButton.setOnClickListener((view) -> onSellHouseClick(squareIndex, view));

            if (GameState.getInstance().canBuyHouse(squareIndex, currentPlayer)
                    && (playerMoney[currentPlayer] >= ((Street) square).getHousePrice())) {
                buyButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_verde));
                buyLabel.setText(R.string.boton_comprar_casa);
                buyPanel.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                buyLabel.setVisibility(View.VISIBLE);
                buyButton.setOnClickListener((view) -> onBuyHouseClick(squareIndex, view));
            }
            return;
        }

        if (GameState.getInstance().canBuyHouse(squareIndex, currentPlayer)
                && (playerMoney[currentPlayer] >= ((Street) square).getHousePrice())) {
            buyButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_verde));
            buyLabel.setText(R.string.boton_comprar_casa);
            buyPanel.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            buyLabel.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener((view) -> onBuyHouseClick(squareIndex, view));
        }
    }

    private void onTurnDialogConfirmed(DialogInterface dialog, int which) {
        scheduleTurnEvent((MoveEvent) currentEvent, false);
    }

    /**
     * OK on an accepted trade: closes the screen, gives the offered squares to the receiver and
     * the requested ones to the proposer on the board, then polls.
     */
    private void onAcceptTrade(TradeOfferEvent event, View view) {
        hideBubble(event.getOffer().getProposer());
        showPropertySelection();

        for (Integer squareIdx : event.getOffer().getOfferedProperties()) {
            drawOwnerMarker(squareIdx, event.getOffer().getReceiver());
        }

        for (Integer squareIdx : event.getOffer().getRequestedProperties()) {
            drawOwnerMarker(squareIdx, event.getOffer().getProposer());
        }

        processNextAction();
    }

    /**
     * Worked example: balance 1200 plus a street at base rent 60 with two houses at 500 each gives
     * 1200 + 60 + 1000 = 2260.
     */
    private int computePlayerWealth(int playerIndex) {
        int total = playerMoney[playerIndex];

        // Walks all 40 board squares and values each owned Property at its current rent rather than
        // a price. Houses are added at their purchase price, which assumes only a Street
        // can hold houses.
        for (int i = 0; i < 40; i++) {
            BoardAction square = ActionRegistry.getInstance().getSquare(i);
            if (!(square instanceof Property)) continue;
            if (GameState.getInstance().getOwner(i) != playerIndex) continue;

            if (GameState.getInstance().isMonopolyRentEligible(i)) {
                total += ((Property) square).getMonopolyRent();
            } else {
                total += ((Property) square).getBaseRent();
            }

            // The Street cast runs only when houses exist.
            int houses = GameState.getInstance().getHouses(i);
            if (houses > 0) {
                total += houses * ((Street) square).getHousePrice();
            }
        }

        return total;
    }

    /**
     * Comes back to handleTradeOffer with conDialogo false, so the trade screen opens.
     */
    private void onTradeDialogConfirmed(DialogInterface dialog, int which) {
        handleTradeOffer((LandingEvent) currentEvent, false);
    }

    /**
     * Reopens the trade screen with propuestaPosible true. tradeSquares still holds the rejected
     * selection, so its markers are drawn again and the slider stays where it was.
     */
    private void onCounterTrade(TradeOfferEvent event, View view) {
        hideBubble(event.getOffer().getProposer());
        tradeButton.setVisibility(View.INVISIBLE);
        tradeMessage.setVisibility(View.INVISIBLE);
        openTradeScreen(event.getOffer().getProposer(), event.getOffer().getReceiver(), true);
    }

    // Dibuja la marca de color del dueño sobre la casilla y deja las fichas por encima
    private void drawOwnerMarker(int square, int owner) {
        // Only Property squares get markers.
        BoardAction casilla = ActionRegistry.getInstance().getSquare(square);
        if (!(casilla instanceof Property))
            return;

        // The old marker is removed first, so each square has at most one.
        if (ownerMarkers[square] != null)
            boardLayout.removeView(ownerMarkers[square]);

        // Owners outside 0–3, such as -1, get no new marker, so this call also clears one.
        if (owner >= 0 && owner < 4) {
            boolean colored = casilla instanceof Street;
            int x = squareX[square];
            int y = squareY[square];
            int height;
            int width;
            // El tamaño depende del lado del tablero; las casillas con franja de color pierden el borde
            if (square > 32) {
                height = cellWidth;
                width = cornerSize;
                if (colored) {
                    x += borderWidth;
                    width -= borderWidth;
                }
            } else if (square > 12 && square < 20) {
                // Left column: the band is on the right, so only the width loses it.
                height = cellWidth;
                width = colored ? cornerSize - borderWidth : cornerSize;
            } else {
                height = cornerSize;
                width = cellWidth;
                // Bottom row streets start below the band; top row streets (checked next) lose it
                // at the bottom.
                if (square < 12 && colored) {
                    y += borderWidth;
                    height -= borderWidth;
                }
                if (square > 20 && square < 32 && colored)
                    height -= borderWidth;
            }

            ImageView overlay = new ImageView(this);
            overlay.setBackgroundColor(overlayColors[owner]);
            overlay.setX(x);
            overlay.setY(y);
            boardLayout.addView(overlay);
            overlay.getLayoutParams().height = height;
            overlay.getLayoutParams().width = width;
            ownerMarkers[square] = overlay;
        }

        // The order marker, then mortgage icon, then tokens keeps the icon and tokens visible
        // above the tint.
        if (mortgageIcons[square] != null)
            mortgageIcons[square].bringToFront();
        for (int i = 0; i < BoardSettings.getInstance().getPlayerCount(); i++)
            tokenViews[i].bringToFront();

        // Achievements are checked one animDelay later and only for human owners.
        if (owner >= 0 && owner < 4 && BoardSettings.getInstance().isHuman(owner))
            handler.postDelayed(() -> checkAchievements(square, owner), animDelay);
    }

    /**
     * Continues after the danger dialog with conDialogo false, so the action button is set up.
     */
    private void onDangerConfirmed(DialogInterface dialog, int whichButton) {
        showTurnOptions((DangerEvent) currentEvent, false);
    }

    private void showTurnDialog(MoveEvent e) { showEventDialog(e.getPlayer(), 0); }

    // Actualiza el dinero de todos los jugadores en la barra, con color segun la cantidad
    private void refreshMoneyTexts() {
        // Red below 0, green from 5000, orange in between; for example 4999 is orange and 5000
        // green.
        for (int i = 0; i < playerMoney.length; i++) {
            String cad_dinero = dalrenix.state.GameState.formatMoney(currencySymbol, playerMoney[i]);
            if (playerMoney[i] < 0)
                moneyTexts[i].setTextColor(getResources().getColor(R.color.color_dinero_rojo));
            else if (playerMoney[i] >= 5000)
                moneyTexts[i].setTextColor(getResources().getColor(R.color.color_dinero_verde));
            else
                moneyTexts[i].setTextColor(getResources().getColor(R.color.color_dinero_naranja));
            moneyTexts[i].setText(cad_dinero);
        }
    }

    /**
     * The reward restarts the ad clock, so the next interstitial waits a full interval from now.
     */
    private void onRewardEarned(RewardItem reward) {
        rewardEarned = true;
        adClockStart = new Date();
        adStartedMs = 0;
    }

    private void playHumanTurnSound() {
        playSound(8);
    }

    /**
     * The highlight is twice the token size, so moving it half a token up and left keeps it
     * centered on the token.
     */
    private void animateTokenTo(ImageView token, int pos[], int anim_delay, boolean animar_seguidor)
    {
        token.animate().setDuration(anim_delay).x(pos[0]).y(pos[1]);
        if(animar_seguidor)
        {
            focusHighlight.animate().setDuration(anim_delay).x(pos[0] - tokenSize / 2f).y(pos[1] - tokenSize / 2f);
        }
    }

    // El jugador acepta ver el anuncio a cambio de dinero para continuar
    private void showBankruptcyRewardAd(DialogInterface dialog, int whichButton) {
        // Only offered when shouldShowAd found a loaded ad, so rewardedAd is not null here.
        adInProgress = true;
        Bundle params = new Bundle();
        params.putString("propuesta", "efectivo_bancarrota");
        analytics.logEvent("propuesta_iniciada", params);

        rewardEarned = false;
        // Stamped at the start, so the next offer waits adIntervalMs from now, whatever the
        // outcome.
        adShownTime = new Date();

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Se libera la referencia para no mostrar el anuncio dos veces
                rewardedAd = null;
                adInProgress = false;
                // Otorga el dinero si la recompensa es exitosa y continua la partida
                if(rewardEarned) {
                    // shouldShowAd allows balances down to -2000, so adding 2000 brings any of
                    // them to 0 or more, for example -1500 to 500. Without a reward nothing is
                    // polled and the player still has the bankruptcy button.
                    controller.changeMoney(currentPlayer, 2000);
                    processNextAction();
                }
                // Descarga el proximo anuncio de recompensa
                loadRewardedAd();

                Bundle params = new Bundle();
                params.putString("propuesta", "efectivo_bancarrota");
                String evento = rewardEarned ? "recompensa_conseguida" : "recompensa_no_conseguida";
                analytics.logEvent(evento, params);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;
                adInProgress = false;
                loadRewardedAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        // The reward callback only sets flags; the money is given when the ad closes.
        rewardedAd.show(this, (RewardItem reward) -> onRewardEarned(reward));
    }

    /**
     * First visible step of a turn. It hides a leftover owner strip, lights only the mover's
     * avatar background, places the highlight on the token and polls the next event after 10
     * animDelay units.
     */
    private void moveMarkerTo(MoveEvent move) {
        if (findViewById(R.id.fondo_dueno_prop).getVisibility() == View.VISIBLE)
            showPropertyInfo(-2, false);

        // Resalta solo el avatar del jugador que mueve
        for (int i = 0; i < avatarBackgrounds.length; i++) {
            if (i == move.getPlayer()) avatarBackgrounds[i].setVisibility(View.VISIBLE);
            else avatarBackgrounds[i].setVisibility(View.INVISIBLE);
        }
        // Half a token up and left; a 55 px token at (100, 200) gives (73, 173).
        int x = (int) tokenViews[move.getPlayer()].getX() - tokenSize / 2;
        int y = (int) tokenViews[move.getPlayer()].getY() - tokenSize / 2;
        focusHighlight.setX(x);
        focusHighlight.setY(y);
        focusHighlight.setVisibility(View.VISIBLE);

        handler.postDelayed(this::processNextAction, animDelay * 10L);
    }

    // Muestra el dialogo del evento con la imagen del jugador.
    // status: 0 turno, 1 propuesta de trato, 2 peligro, 3 continuar turno, 4 propuesta deshonesta
    private void showEventDialog(int player, int status) {
        // Builds a non-cancelable dialog with the player's picture: _medias_parcial for statuses 1
        // and 4, _dientes for 2 and the plain avatar otherwise. Each status has one way on,
        // through its button callback; any other status shows nothing.
        String text;
        String sDrawableName;

        // Carga la imagen del jugador como contenido del dialogo
        LinearLayout myLayout = new LinearLayout(this);
        myLayout.setOrientation(LinearLayout.HORIZONTAL);
        myLayout.setGravity(Gravity.CENTER);
        ImageView imageDialog = new ImageView(this);
        if (status == 1 || status == 4)
            sDrawableName = BoardSettings.getInstance().getAvatar(player) + "_medias_parcial" ;
        else {
            sDrawableName = (status == 2)?
                    BoardSettings.getInstance().getAvatar(player) + "_dientes":
                    BoardSettings.getInstance().getAvatar(player);
        }
        int iden = getResources().getIdentifier(sDrawableName, "drawable", getPackageName());
        imageDialog.setImageResource(iden);
        imageDialog.setBackgroundColor(getResources().getColor(R.color.avatar_normal));
        myLayout.addView(imageDialog);

        // The picture is built first, but no dialog is shown on a finishing activity.
        if (isFinishing()) return;

        if (status == 0) {
            // Sound index 8 is humano.
            if (soundEnabled)
                playSound(8);
            text = getResources().getString(R.string.tit_turno) + BoardSettings.getInstance().getPlayerName(player);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(text).setView(myLayout).setCancelable(false).
                    setNegativeButton(R.string.ok, (DialogInterface dialog, int whichButton) -> { onTurnDialogConfirmed(dialog, whichButton); });
            dlg.create().show();
        } else if (status == 1) {
            text = getResources().getString(R.string.tit_prop_trato);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(text).setView(myLayout).setCancelable(false).
                    setNegativeButton(R.string.ok, (DialogInterface dialog, int whichButton) -> { onTradeDialogConfirmed(dialog, whichButton); });
            dlg.create().show();
        } else if (status == 2) {
            text = getResources().getString(R.string.tit_peligro);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(text).setView(myLayout).setCancelable(false).
                    setNegativeButton(R.string.ok, (DialogInterface dialog, int whichButton) -> { onDangerConfirmed(dialog, whichButton); });
            dlg.create().show();
        } else if (status == 3) {
            text = getResources().getString(R.string.tit_cont_turno);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(text).setView(myLayout).setCancelable(false).
                    setNegativeButton(R.string.ok, (DialogInterface dialog, int whichButton) -> { continueAfterDialog(dialog, whichButton); });
            dlg.create().show();
        } else if (status == 4) {
            text = getResources().getString(R.string.tit_prop_deshonesta);
            String msg = getResources().getString(R.string.mens_prop_deshonesta);
            // The video button starts showBankruptcyRewardAd; declining only logs and restarts the
            // offer timer.
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(text).setMessage(msg).setView(myLayout).setCancelable(false).
                    setNegativeButton(R.string.boton_ver_video,(DialogInterface dialog, int whichButton) -> { showBankruptcyRewardAd(dialog, whichButton); }).
                    setPositiveButton(R.string.boton_declinar, (DialogInterface dialog, int whichButton) -> { declineProposal(dialog, whichButton); });
            dlg.create().show();
        }
    }

    // El jugador rechaza ver el anuncio
    private void declineProposal(DialogInterface dialog, int whichButton) {
        // Closing the dialog leaves the player with the bankruptcy button; nothing is polled.
        Bundle params = new Bundle();
        params.putString("propuesta", "efectivo_bancarrota");
        analytics.logEvent("propuesta_rechazada", params);
        adShownTime = new Date();
    }

    // Ajustan la barra de subasta en pasos de 100
    private void decreaseBidAmount(View vista) {
        ((SeekBar) findViewById(R.id.barra_subastar)).incrementProgressBy(-100);
    }

    /**
     * Sound index 22 is bancarrota. The next poll waits 10 animDelay units so the token and
     * markers can be seen leaving.
     */
    private void onPlayerOut(OutEvent evento) {
        if (soundEnabled)
            playSound(22);
        markBankrupt(evento.getPlayer());

        handler.postDelayed(this::processNextAction, animDelay * 10L);
    }

    /**
     * Continues after the continue-turn dialog that onPaymentClick shows.
     */
    private void continueAfterDialog(DialogInterface dialog, int whichButton) {
        processNextAction();
    }

    private void increaseBidAmount(View vista) {
        ((SeekBar) findViewById(R.id.barra_subastar)).incrementProgressBy(100);
    }

    // Prepara el anuncio intersticial; se recarga si tiene mas de 30 minutos
    private void loadInterstitialAd() {
        // The short-circuit on null keeps interstitialLoadTime from being read before the first
        // successful load. A loaded ad older than 30 minutes (1,800,000 ms) is replaced.
        if(!adsDisabled && (interstitialAd == null || new Date().getTime() - interstitialLoadTime.getTime() > 1800000)) {
            AdRequest request = new AdRequest.Builder().build();
            // Loading is asynchronous. On success the ad is stored with its time and given
            // callbacks that run continueOrExit whether it is closed or fails to show.
            InterstitialAd.load(this, (String) getResources().getText(R.string.ad_dalrenix_int_unit_id), request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    interstitialLoadTime = new Date();
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            interstitialAd = null; // Es necesario liberar referencia, la otra se crea en onAdLoaded
                            continueOrExit();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            interstitialAd = null; // Es necesario liberar referencia, la otra se crea en onAdLoaded
                            continueOrExit();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // When it shows, the ad clock restarts and the interval grows by 10 s,
                            // for example 210 s, then 220 s, then 230 s. The time is also written
                            // to DalrenixConfigFILE as timestamp_anuncio.
                            adClockStart = new Date();
                            adStartedMs = 0;
                            adIntervalMs += 10000;
                            SharedPreferences configuracion = getSharedPreferences("DalrenixConfigFILE", MODE_PRIVATE);
                            SharedPreferences.Editor edit = configuracion.edit();
                            edit.putLong("timestamp_anuncio", new Date().getTime());
                            edit.apply();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // On failure interstitialAd is null, so the next call tries again.
                    interstitialAd = null;
                }
            });
        }
    }

    /**
     * Runs one animDelay after a human builds. Five houses on the square fire the complex
     * milestone, and exactly 20, 35 or 50 buildings owned fire the others.
     */
    private void checkMilestones(BuildEvent event) {
        // Grupos
        if (GameState.getInstance().getHouses(event.getSquare()) == 5) {
            gameStats.housingComplexMilestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_complejo_casas_texto));
        }

        // Casas del jugador
        if (GameState.getInstance().getBuildingCount(event.getPlayer()) == 20) {
            gameStats.houses20Milestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_casas20_texto));
        }
        if (GameState.getInstance().getBuildingCount(event.getPlayer()) == 35) {
            gameStats.houses35Milestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_casas35_texto));
        }
        if (GameState.getInstance().getBuildingCount(event.getPlayer()) == 50) {
            gameStats.houses50Milestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_casas50_texto));
        }
    }

    // El jugador abandona la subasta
    private void cancelAuction(AuctionSetupEvent evento, View vista) {
        // Deshabilita los controles
        findViewById(R.id.boton_abandonar_subastar).setVisibility(View.INVISIBLE);
        // The controls hide and both listeners are dropped, so the buttons do nothing until the
        // next setup.
        findViewById(R.id.boton_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.barra_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.cant_prop_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.jugador_prop_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_menos).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_mas).setVisibility(View.INVISIBLE);

        findViewById(R.id.boton_abandonar_subastar).setOnClickListener(null);
        findViewById(R.id.boton_subastar).setOnClickListener(null);

        // The withdrawal goes through the seat carried by this setup event.
        evento.getSeat().withdraw();
        hideBubble(evento.getPlayer());

        // Paso al siguiente evento
        processNextAction();
    }

    // Prepara el anuncio de recompensa; se recarga si tiene mas de 30 minutos
    private void loadRewardedAd() {
        // Loads when there is no ad, no load time, or an ad older than 30 minutes (1,800,000 ms).
        if(rewardedAd == null || rewardedLoadTime == null || new Date().getTime() - rewardedLoadTime.getTime() > 1800000) {

            String unitId = getString(R.string.ad_dalrenix_rec_unit_id);
            AdRequest request = new AdRequest.Builder().build();
            RewardedAd.load(this, unitId, request, new RewardedAdLoadCallback(){
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;
                    rewardedLoadTime = new Date();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    rewardedAd = null;
                }
            });
        }
    }

    /**
     * Auction chosen on a buy offer: the seat starts it, board touch returns and the next event
     * comes at once.
     */
    private void onPrimaryOptionClick(View v) {
        actionDispatcher.auction();
        boardImage.setOnTouchListener(touchListener);
        hideTradeControls();
        processNextAction();
    }

    private void placeBid(AuctionSetupEvent evento , View vista) {
        int cantidad;

        // Establece el monto de la puja y pasa el evento al siguiente jugador
        cantidad = ((SeekBar) findViewById(R.id.barra_subastar)).getProgress() / 100;
        // Same formula as the slider label. With bid 300 and progress 450 the amount is 400 + 400
        // = 800.
        cantidad = cantidad * 100 + (evento.getBid() + 100);

        evento.getSeat().placeBid(cantidad);

        // Deshabilita los controles
        findViewById(R.id.boton_abandonar_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.barra_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.cant_prop_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.jugador_prop_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_menos).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_mas).setVisibility(View.INVISIBLE);

        findViewById(R.id.boton_abandonar_subastar).setOnClickListener(null);
        findViewById(R.id.boton_subastar).setOnClickListener(null);

        hideBubble(evento.getPlayer());

        // Paso al siguiente evento
        processNextAction();
    }

    /**
     * Sound index 17 is casa_construir. One house image is added per event, so addHouseView's
     * count follows the events.
     */
    private void onBuildEvent(BuildEvent event) {
        if (soundEnabled)
            playSound(17);
        addHouseView(event.getSquare());

        // Chequea hitos
        if(BoardSettings.getInstance().isHuman(event.getPlayer()))
            handler.postDelayed(() -> checkMilestones(event), animDelay);

        if (BoardSettings.getInstance().isHuman(event.getPlayer())) {
            processNextAction();
        } else {
            handler.postDelayed(this::processNextAction, animDelay);
        }
    }

    /**
     * Buy chosen on a buy offer: the seat buys, board touch returns and the next event comes at
     * once.
     */
    private void onSecondaryOptionClick(View v)
    {
        actionDispatcher.buy();
        boardImage.setOnTouchListener(touchListener);
        hideTradeControls();
        processNextAction();
    }

    /**
     * Text is set at once and the bubble shown through a post. With autoHide the bubble is hidden
     * and emptied after 2500 ms.
     */
    private void showBubble(int index, String text, boolean autoHide) {
        speechBubbles[index].setText(text);
        speechBubbles[index].post(() -> revealBubble(index));

        speechBubbles[index].bringToFront();
        if (autoHide)
        {
            // Devuelve la informacion del jugador pasado un tiempo
            handler.postDelayed(() -> {
                hideBubble(index);
            }, 2500);
        }
    }

    /**
     * Sound index 18 is casa_demoler; removeHouseView takes off the most recent house image on the
     * square.
     */
    private void onHouseSold(RentEvent evento) {
        if (soundEnabled)
            playSound(18);
        removeHouseView(evento.getSquare());

        if (BoardSettings.getInstance().isHuman(evento.getPlayer())) {
            processNextAction();
        } else {
            handler.postDelayed(this::processNextAction, animDelay);
        }
    }

    /**
     * Status 1 dialog for the receiver; its OK opens the trade screen.
     */
    private void showTradeProposalDialog(LandingEvent event) { showEventDialog(event.getOffer().getReceiver(), 1); }

    /**
     * Runs after an interstitial closes or fails, and after the end dialog when no ad is shown. In
     * a running game it starts loading the next ad and restarts the round stored in currentEvent,
     * which must be a TurnEvent. After the end it opens statistics if asked and leaves.
     */
    private void continueOrExit() {
        if (!gameEnded) {
            loadInterstitialAd();
            startRound((TurnEvent) currentEvent);
        }
        else {
            if(openStatsOnExit)
                startActivity(new Intent(this, EstadActivity.class));
            finish();
        }
    }

    /**
     * A human receiver accepts: acceptOffer gets false here and true in rejectTrade. When the
     * proposer is human, the screen stays open until the TradeOfferEvent shows the result, which
     * itself starts by closing it.
     */
    private void confirmTrade(LandingEvent event, View view) {
        if (soundEnabled)
            playSound(19);
        event.getPlayer().acceptOffer(event.getOffer(), false);
        if (!BoardSettings.getInstance().isHuman(event.getOffer().getProposer()))
            showPropertySelection();
        hideBubble(event.getOffer().getReceiver()); // Borra el mensaje de quien ofrecio el trato
        processNextAction();
    }

    // Muestra el anuncio intersticial; si la partida sigue, antes un jugador dice una frase
    private void showInterstitialOrPhrase() {
        if (!adsDisabled && interstitialAd != null) {
            if (!gameEnded) {
                // After all nine pairs the used set resets.
                if (shownPhrases.size() == 9)
                    shownPhrases.clear();
                // Elige una frase que aun no se haya mostrado
                int frase;
                // Ends because fewer than nine indices are used when it starts.
                do {
                    frase = random.nextInt(9);
                } while (shownPhrases.contains(frase));
                int iden = getResources().getIdentifier("frases_anuncio_" + frase, "array", getPackageName());
                String[] frases = getResources().getStringArray(iden);
                shownPhrases.add(frase);
                int jugador = ((TurnEvent) currentEvent).getPlayer();
                showBubble((jugador + 1) % playerMoney.length, frases[0], true);
                handler.postDelayed(() -> showAdPhrase(jugador, frases), 1250L);
                handler.postDelayed(() -> showInterstitial(), 2500L);
                return;
            }
            // After the game the ad shows at once; its close callback finishes through
            // continueOrExit.
            interstitialAd.show(this);
            return;
        }
        // With no ad or ads off, a load starts and nothing else happens.
        loadInterstitialAd();
    }

    /**
     * A buy offer for the current player. Board touch and avatar trades are off, the card shows,
     * the auction button always appears and the buy button only when affordable. With price 2000
     * and balance 1999 only the auction shows.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showBuyOrAuction(BuyOffer event) {
        boardImage.setOnTouchListener(null);
        for (int i = 0; i < BoardSettings.getInstance().getPlayerCount(); i++)
            avatarViews[i].setOnClickListener(null);
        showPropertyInfo(event.getSquare(), false);
        auctionButton.setBackgroundColor(getResources().getColor(R.color.color_borde));
        auctionText.setText(R.string.boton_subastar);
        auctionPanel.setVisibility(View.VISIBLE);
        auctionButton.setVisibility(View.VISIBLE);
        auctionText.setVisibility(View.VISIBLE);
        auctionButton.setOnClickListener(this::onPrimaryOptionClick);
        // The square must be a Property or this cast throws; getPrice() is read as its price.
        Property propiedad = (Property) ActionRegistry.getInstance().getSquare(event.getSquare());
        int precio = propiedad.getPrice();
        // El jugador compra
        if (playerMoney[currentPlayer] < precio)
            return;
        buyButton.setBackgroundColor(getResources().getColor(R.color.color_borde));
        buyLabel.setText(R.string.boton_comprar);
        buyPanel.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.VISIBLE);
        buyLabel.setVisibility(View.VISIBLE);
        buyButton.setOnClickListener(this::onSecondaryOptionClick);
    }

    /**
     * rejectTrade plays index 20 and confirmTrade index 19.
     */
    private void rejectTrade(LandingEvent event, View v) {
        if (soundEnabled)
            playSound(20);
        event.getPlayer().acceptOffer(event.getOffer(), true);
        // The trade screen closes; the outcome comes with the next event.
        showPropertySelection();
        hideBubble(event.getOffer().getReceiver());
        processNextAction();
    }

    /**
     * Fills the property card for a Street, Station or Utility and hides it for any other square.
     * Buttons appear only for a human current player: own-square actions for the owner, a trade
     * button on another owner's square whose group has no houses.
     */
    private void showPropertyInfo(int property, boolean vendido) {
        // An owner index of -1 means unowned. Squares that are not Property also get -1, so the
        // owner strip stays hidden for them.
        int owner = ActionRegistry.getInstance().getSquare(property) instanceof Property ? GameState.getInstance().getOwner(property) : -1;
        // The owner strip shows only with vendido true on an owned property.
        if (ActionRegistry.getInstance().getSquare(property) instanceof Property && owner != -1 && vendido) {
            findViewById(R.id.fondo_dueno_prop).setVisibility(View.VISIBLE);
            findViewById(R.id.avatar_dueno_prop).setVisibility(View.VISIBLE);
            findViewById(R.id.mensaje_dueno_prop).setVisibility(View.VISIBLE);
            findViewById(R.id.mensaje_precio_prop).setVisibility(View.VISIBLE);
            findViewById(R.id.borde_dueno_prop).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fondo_dueno_prop).setVisibility(View.INVISIBLE);
            findViewById(R.id.avatar_dueno_prop).setVisibility(View.INVISIBLE);
            findViewById(R.id.mensaje_dueno_prop).setVisibility(View.INVISIBLE);
            findViewById(R.id.mensaje_precio_prop).setVisibility(View.INVISIBLE);
            findViewById(R.id.borde_dueno_prop).setVisibility(View.INVISIBLE);
        }
        if (ActionRegistry.getInstance().getSquare(property) instanceof Property) {
            if (GameState.getInstance().getOwner(property) != -1)
                holderView.setBackgroundColor(avatarColors[GameState.getInstance().getOwner(property)]);
            else
                holderView.setBackgroundColor(getResources().getColor(R.color.fondo_prop));
            int jugador = currentPlayer;
            // The owner gets setupPropertyButtons(false). Another player gets
            // setupPropertyButtons(true) only when getGroupHouses(property) is 0. Everyone else, or a
            // computer player, gets no trade controls.
            if (GameState.getInstance().getOwner(property) != -1 && jugador == GameState.getInstance().getOwner(property) && BoardSettings.getInstance().isHuman(jugador))
                setupPropertyButtons(property, false);
            else if (GameState.getInstance().getOwner(property) != -1 && jugador != GameState.getInstance().getOwner(property) && GameState.getInstance().getGroupHouses(property) == 0 && BoardSettings.getInstance().isHuman(jugador))
                setupPropertyButtons(property, true);
            else
                hideTradeControls();
            // The card frame shows here for every property; the square type then chooses the rows.
            detailsPanel.setVisibility(View.VISIBLE);
            colorBand.setVisibility(View.VISIBLE);
            holderView.setVisibility(View.VISIBLE);
            nameLabel.setVisibility(View.VISIBLE);
            for (int i = 0; i < 8; i++) {
                labelViews[i].setVisibility(View.VISIBLE);
                propertyPriceLabels[i].setVisibility(View.VISIBLE);
            }
            infoText.setVisibility(View.VISIBLE);
            if (mortgageIcons[property] != null)
                mortgageImage.setVisibility(View.VISIBLE);
            else
                mortgageImage.setVisibility(View.INVISIBLE);
        }
        // Street rows: labels ciudad_0c to ciudad_5c and ciudad_casa, with row 7 set below.
        if (ActionRegistry.getInstance().getSquare(property) instanceof Street) {
            labelViews[0].setText(R.string.ciudad_0c);
            labelViews[1].setText(R.string.ciudad_1c);
            labelViews[2].setText(R.string.ciudad_2c);
            labelViews[3].setText(R.string.ciudad_3c);
            labelViews[4].setText(R.string.ciudad_4c);
            labelViews[5].setText(R.string.ciudad_5c);
            labelViews[6].setText(R.string.ciudad_casa);
            infoText.setText(R.string.ciudad_info);
            nameLabel.setText(ActionRegistry.getInstance().getSquare(property).getName());
            colorBand.setBackgroundColor(((Street) ActionRegistry.getInstance().getSquare(property)).getColor());
            // Rows 0 to 5 hold getHouseRent(0) through (5), row 6 the per-house cost, and row 7
            // holds the mortgage figure.
            for (int i = 0; i < 6; i++) {
                propertyPriceLabels[i].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Street) ActionRegistry.getInstance().getSquare(property)).getHouseRent(i)));
            }
            propertyPriceLabels[6].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Street) ActionRegistry.getInstance().getSquare(property)).getHousePrice()));
            // Row 7 depends on the board icon, not on GameState: mortgage value without it, redeem
            // cost with it.
            if (mortgageIcons[property] == null) {
                labelViews[7].setText(R.string.valor_hipoteca);
                propertyPriceLabels[7].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Street) ActionRegistry.getInstance().getSquare(property)).getMortgageValue()));
            } else {
                labelViews[7].setText(R.string.precio_quitar_hipoteca);
                propertyPriceLabels[7].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Street) ActionRegistry.getInstance().getSquare(property)).redeemCost()));
            }
        } else if (ActionRegistry.getInstance().getSquare(property) instanceof Station) {
            // Stations use rows 1 to 4 for getRent(1) through getRent(4) and row 6 for the mortgage figure.
            // Rows 0, 5 and 7 are blanked so text from a previously shown street does not linger.
            labelViews[0].setText("");
            labelViews[1].setText(R.string.aeropuerto_1c);
            labelViews[2].setText(R.string.aeropuerto_2c);
            labelViews[3].setText(R.string.aeropuerto_3c);
            labelViews[4].setText(R.string.aeropuerto_4c);
            labelViews[5].setText("");
            labelViews[7].setText("");
            infoText.setText("");
            nameLabel.setText(ActionRegistry.getInstance().getSquare(property).getName());
            // Non-street squares show no color band.
            colorBand.setBackgroundColor(Color.TRANSPARENT);
            propertyPriceLabels[0].setText("");
            propertyPriceLabels[1].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Station) ActionRegistry.getInstance().getSquare(property)).getRent(1)));
            propertyPriceLabels[2].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Station) ActionRegistry.getInstance().getSquare(property)).getRent(2)));
            propertyPriceLabels[3].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Station) ActionRegistry.getInstance().getSquare(property)).getRent(3)));
            propertyPriceLabels[4].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Station) ActionRegistry.getInstance().getSquare(property)).getRent(4)));
            propertyPriceLabels[5].setText("");
            propertyPriceLabels[7].setText("");
            if (mortgageIcons[property] == null) {
                labelViews[6].setText(R.string.valor_hipoteca);
                propertyPriceLabels[6].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Station) ActionRegistry.getInstance().getSquare(property)).getMortgageValue()));
            } else {
                labelViews[6].setText(R.string.precio_quitar_hipoteca);
                propertyPriceLabels[6].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Station) ActionRegistry.getInstance().getSquare(property)).redeemCost()));
            }
        } else if (ActionRegistry.getInstance().getSquare(property) instanceof Utility) {
            labelViews[0].setText("");
            // Square 10 gets the mens_autopista label; any other utility gets mens_ferry.
            if (property == 10)
                labelViews[1].setText(R.string.mens_autopista);
            else
                labelViews[1].setText(R.string.mens_ferry);
            labelViews[2].setText("");
            labelViews[3].setText("");
            labelViews[4].setText(R.string.mens_transp2);
            labelViews[5].setText("");
            labelViews[6].setText("");
            infoText.setText("");
            nameLabel.setText(ActionRegistry.getInstance().getSquare(property).getName());
            colorBand.setBackgroundColor(Color.TRANSPARENT);
            for (int i = 0; i < 7; i++) {
                propertyPriceLabels[i].setText("");
            }
            // Only rows 2, 5 and 7 hold values for a utility.
            propertyPriceLabels[2].setText(R.string.precio_transp1);
            propertyPriceLabels[5].setText(R.string.precio_transp2);
            if (mortgageIcons[property] != null) {
                labelViews[7].setText(R.string.precio_quitar_hipoteca);
                propertyPriceLabels[7].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Utility) ActionRegistry.getInstance().getSquare(property)).redeemCost()));
            } else {
                labelViews[7].setText(R.string.valor_hipoteca);
                propertyPriceLabels[7].setText(dalrenix.state.GameState.formatMoney(currencySymbol, ((Utility) ActionRegistry.getInstance().getSquare(property)).getMortgageValue()));
            }
        } else {
            // showTradeScreen passes -2 to reach this branch. That relies on -2 resolving to none
            // of Property, Station or Utility (getSquare(-2) is null); otherwise mortgageIcons[-2] would throw.
            detailsPanel.setVisibility(View.INVISIBLE);
            colorBand.setVisibility(View.INVISIBLE);
            holderView.setVisibility(View.INVISIBLE);
            nameLabel.setVisibility(View.INVISIBLE);
            for (int i = 0; i < 8; i++) {
                labelViews[i].setVisibility(View.INVISIBLE);
                propertyPriceLabels[i].setVisibility(View.INVISIBLE);
            }
            infoText.setVisibility(View.INVISIBLE);
            mortgageImage.setVisibility(View.INVISIBLE);
            hideTradeControls();
        }
    }

    /**
     * When the offer reports isAccepted() and the receiver is human, the receiver is asked through
     * a dialog and then the answer screen. Otherwise the game polls on at once.
     */
    private void handleTradeOffer(LandingEvent event, boolean conDialogo) {
        if (event.getOffer().isAccepted() && BoardSettings.getInstance().isHuman(event.getOffer().getReceiver())) {
            if (conDialogo) {
                currentEvent = event;
                // The dialog opens 5 animDelay units later; its OK comes back here with conDialogo
                // false.
                handler.postDelayed(() -> showTradeProposalDialog(event), 5L * animDelay);
            } else {
                showBubble(event.getOffer().getReceiver(), getResources().getString(R.string.bocadillo_trato), false);
                showTradeScreen(event.getOffer(), true);
                // Accept goes to confirmTrade, while the reject area (tradeCancelButton) routes to
                // rejectTrade, which hides the bubble and advances.
                acceptButton.setOnClickListener(active -> confirmTrade(event, active));
                tradeCancelButton.setOnClickListener(active -> rejectTrade(event, active));
            }
        } else
            processNextAction();
    }

    /**
     * Each exit route passes its own code to leaveJail: 11 card, 12 pay, 13 doubles, 14 video.
     */
    private void onJailDoublesClick(JailEvent event, DialogInterface dialog, int button) {
        event.getSeat().leaveJail(13);
        processNextAction();
    }

    /**
     * Slides the card in from tarjeta_desp to the left over duration, holds it, then slides it
     * back. With duration 500 it moves in from 0 to 500 ms and moves out from 1500 to 2000 ms.
     */
    private void showCard(boolean loto, String message, int duration) {
        cardIcon.setImageResource(loto ? R.drawable.loto : R.drawable.casino);
        cardText.setText(message);
        int x1 = (int) getResources().getDimension(R.dimen.tarjeta_margen);
        int x2 = (int) (getResources().getDimension(R.dimen.ancho_borde) + x1);
        int x3 = (int) (getResources().getDimension(R.dimen.tarjeta_icono_margen) + x1);
        int x4 = (int) (getResources().getDimension(R.dimen.tarjeta_texto_margen) + x1);
        int despl = (int) getResources().getDimension(R.dimen.tarjeta_desp);
        int x1ant = x1 - despl;
        int x2ant = x2 - despl;
        int x3ant = x3 - despl;
        int x4ant = x4 - despl;
        cardBorder.setX(x1ant);
        cardBackground.setX(x2ant);
        cardIcon.setX(x3ant);
        cardText.setX(x4ant);
        // Raised above the board and tokens before it becomes visible.
        cardBackground.bringToFront();
        cardBorder.bringToFront();
        cardIcon.bringToFront();
        cardText.bringToFront();
        cardBorder.setVisibility(View.VISIBLE);
        cardBackground.setVisibility(View.VISIBLE);
        cardIcon.setVisibility(View.VISIBLE);
        cardText.setVisibility(View.VISIBLE);
        cardBorder.animate().setDuration(duration).x(x1);
        cardBackground.animate().setDuration(duration).x(x2);
        cardIcon.animate().setDuration(duration).x(x3);
        cardText.animate().setDuration(duration).x(x4);
        // The card stays in place for two more durations after sliding in, then slideCardOut
        // receives the start positions.
        handler.postDelayed(() -> slideCardOut(duration, x1ant, x2ant, x3ant, x4ant), 3L * duration);
    }

    /**
     * Jail choices for the player. Doubles is always there; card, pay and video are added in that
     * order when possible, and only the first two of those get buttons. For example, card plus
     * video shows the card as neutral and the video as positive; with all three, video gets no
     * button.
     */
    private void showJailDialog(JailEvent event) {
        // The person's answers on this turn (buy or auction next) go through this event's seat.
        actionDispatcher = event.getSeat();
        ImageView imagenCarcel = new ImageView(this);
        imagenCarcel.setImageResource(getResources().getIdentifier("carcel", "drawable", getPackageName()));
        String description = "";
        // Only values 3, 2 and 1 have a message; any other getTurns() leaves the dialog text empty.
        if (event.getTurns() == 3)
            description = getResources().getString(R.string.mensaje_turnos3);
        else if (event.getTurns() == 2)
            description = getResources().getString(R.string.mensaje_turnos2);
        if (event.getTurns() == 1) {
            description = getResources().getString(R.string.mensaje_turnos1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.titulo_carcel)
                .setMessage(description)
                .setView(imagenCarcel)
                .setCancelable(false)
                .setNegativeButton(R.string.boton_dobles, (dialog, button) -> onJailDoublesClick(event, dialog, button));
        DialogInterface.OnClickListener payFineListener = (dialog, button) -> onJailPayClick(event, dialog, button);
        DialogInterface.OnClickListener cardListener = (dialog, button) -> confirmJailExit(event, dialog, button);
        DialogInterface.OnClickListener adListener = (dialog, button) -> showJailExitAd(event, dialog, button);
        List<DialogInterface.OnClickListener> options = new ArrayList<>();
        List<Integer> labels = new ArrayList<>();
        if (event.getCards() > 0) {
            options.add(cardListener);
            labels.add(R.string.boton_tarjeta);
        }
        if (event.canPay()) {
            options.add(payFineListener);
            labels.add(R.string.boton_pagar);
        }
        // Video is offered only with a loaded rewarded ad and adIntervalMs gone since the last
        // offer.
        if (rewardedAd != null && (adShownTime == null || (new Date().getTime() - adShownTime.getTime()) > adIntervalMs)) {
            options.add(adListener);
            labels.add(R.string.boton_video_salir);
        }
        if (options.size() == 1)
            builder.setPositiveButton(labels.get(0), options.get(0));
        else if (options.size() > 1) {
            builder.setNeutralButton(labels.get(0), options.get(0));
            builder.setPositiveButton(labels.get(1), options.get(1));
        }
        AlertDialog dialogoCarcel = builder.create();
        dialogoCarcel.show();
    }

    /**
     * Pay route: code 12, and the jail frame is cleared first.
     */
    private void onJailPayClick(JailEvent event, DialogInterface dialog, int button) {
        bordesAvatar[currentPlayer].setImageResource(0);
        event.getSeat().leaveJail(12);
        processNextAction();
    }

    /**
     * Read-only trade screen: shows a result (acepta false) or the accept and reject buttons for a
     * human receiver (true). Avatars, frames, the net money and both columns come from the Trade.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showTradeScreen(Trade trade, boolean acepta) {
        // Closing first clears any earlier trade views and markers; board touch is then taken off
        // again.
        showPropertySelection();
        showPropertyInfo(-2, false);
        boardImage.setOnTouchListener(null);
        for (ImageView cellView : avatarViews) cellView.setOnClickListener(null);
        // showPropertySelection shows the button again for a human current player.
        actionButton.setVisibility(View.INVISIBLE);
        tradePanel.setVisibility(View.VISIBLE);
        tradeBorder.setVisibility(View.VISIBLE);
        tradeMessage.setVisibility(View.VISIBLE);
        if (!acepta) {
            tradeMessage.setText(R.string.mens_trato_aceptado);
            tradeButton.setVisibility(View.VISIBLE);
        } else {
            tradeMessage.setText(R.string.mens_aceptar_trato);
            acceptIcon.setVisibility(View.VISIBLE);
            tradeCancelBorder.setVisibility(View.VISIBLE);
            tradeCancelButton.setVisibility(View.VISIBLE);
            acceptText.setVisibility(View.VISIBLE);
            acceptText.setText(getResources().getString(R.string.boton_aceptar));
            acceptBorder.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            cancelLabel.setVisibility(View.VISIBLE);
            cancelLabel.setText(getResources().getString(R.string.boton_rechazar));
        }
        // Height is alto_comerciar_dp, plus alto_banner_dp when a banner has loaded, turned into
        // pixels.
        int alturaDP = getResources().getInteger(R.integer.alto_comerciar_dp);
        if (bannerVisible) {
            findViewById(R.id.container_banner).setVisibility(View.VISIBLE);
            alturaDP += getResources().getInteger(R.integer.alto_banner_dp);
        }
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) tradePanel.getLayoutParams();
        layout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alturaDP, getResources().getDisplayMetrics());
        tradePanel.setLayoutParams(layout);
        int avatar1 = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(trade.getProposer()), "drawable", getPackageName());
        avataresComerciar[0].setImageResource(avatar1);
        avataresComerciar[0].setBackgroundColor(avatarColors[trade.getProposer()]);
        int avatar2 = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(trade.getReceiver()), "drawable", getPackageName());
        avataresComerciar[1].setImageResource(avatar2);
        avataresComerciar[1].setBackgroundColor(avatarColors[trade.getReceiver()]);
        for (int i = 0; i < 2; i++) {
            avatarTradeBorder[i].setVisibility(View.VISIBLE);
            avataresComerciar[i].setVisibility(View.VISIBLE);
        }
        findViewById(R.id.flecha_comerciar).setVisibility(View.VISIBLE);
        findViewById(R.id.borde0_comerciar).setBackgroundResource(bordes[trade.getProposer()]);
        findViewById(R.id.borde0_comerciar).setVisibility(View.VISIBLE);
        findViewById(R.id.borde1_comerciar).setBackgroundResource(bordes[trade.getReceiver()]);
        findViewById(R.id.borde1_comerciar).setVisibility(View.VISIBLE);
        // The net cash difference proposerCash() - receiverCash() is shown once, on side 0 when positive and as its
        // magnitude on side 1 when negative. Zero shows neither.
        int importe = trade.proposerCash() - trade.receiverCash();
        if (importe > 0) {
            etiquetaActualizacionDinero[0].setText(dalrenix.state.GameState.formatMoney(currencySymbol, importe));
            coins[0].setVisibility(View.VISIBLE);
            etiquetaActualizacionDinero[0].setVisibility(View.VISIBLE);
        } else if (importe < 0) {
            etiquetaActualizacionDinero[1].setText(dalrenix.state.GameState.formatMoney(currencySymbol, -importe));
            coins[1].setVisibility(View.VISIBLE);
            etiquetaActualizacionDinero[1].setVisibility(View.VISIBLE);
        }
        // Column 0 lists the offered and column 1 the requested squares. Each list must not exceed the
        // number of row views, and each index must be a Property for the price cast.
        for (int i = 0; i < trade.getOfferedProperties().size(); i++) {
            BoardAction casilla = ActionRegistry.getInstance().getSquare(trade.getOfferedProperties().get(i));
            String texto = casilla.getName() + "\n" + dalrenix.state.GameState.formatMoney(currencySymbol, ((Property) casilla).getPrice());
            nombreAceptarComerciar[0][i].setText(texto);
            if (GameState.getInstance().isMortgaged(trade.getOfferedProperties().get(i)))
                hipotecasAceptarComerciar[0][i].setVisibility(View.VISIBLE);
            if (casilla instanceof Street)
                fondoAceptarComerciar[0][i].setBackgroundColor(((Street) casilla).getColor());
            else
                fondoAceptarComerciar[0][i].setBackgroundColor(getResources().getColor(R.color.fondo_prop));
            bordeAceptarComerciar[0][i].setVisibility(View.VISIBLE);
            fondoAceptarComerciar[0][i].setVisibility(View.VISIBLE);
            nombreAceptarComerciar[0][i].setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < trade.getRequestedProperties().size(); i++) {
            BoardAction casilla = ActionRegistry.getInstance().getSquare(trade.getRequestedProperties().get(i));
            String texto = casilla.getName() + "\n" + dalrenix.state.GameState.formatMoney(currencySymbol, ((Property) casilla).getPrice());
            nombreAceptarComerciar[1][i].setText(texto);
            if (GameState.getInstance().isMortgaged(trade.getRequestedProperties().get(i)))
                hipotecasAceptarComerciar[1][i].setVisibility(View.VISIBLE);
            if (casilla instanceof Street)
                fondoAceptarComerciar[1][i].setBackgroundColor(((Street) casilla).getColor());
            else
                fondoAceptarComerciar[1][i].setBackgroundColor(getResources().getColor(R.color.fondo_prop));
            bordeAceptarComerciar[1][i].setVisibility(View.VISIBLE);
            fondoAceptarComerciar[1][i].setVisibility(View.VISIBLE);
            nombreAceptarComerciar[1][i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sound index 14 is subasta_declina. The log keeps the same seven-line limit as
     * showAuctionBid.
     */
    private void onAuctionAbandoned(AuctionEvent event) {
        if (soundEnabled)
            playSound(14);
        String textoActual = ((TextView) findViewById(R.id.log_subastar)).getText().toString();
        String[] lineas = textoActual.split("\n");
        StringBuilder nuevoTexto = new StringBuilder(BoardSettings.getInstance().getPlayerName(event.getPlayer()) + getResources().getString(R.string.mens_abandonar_subasta));
        // Conservar como máximo 6 líneas anteriores del registro
        for (int i = 0; i < 6; i++) {
            if (i < lineas.length) {
                nuevoTexto.append("\n");
                nuevoTexto.append(lineas[i]);
            }
        }
        ((TextView) findViewById(R.id.log_subastar)).setText(nuevoTexto.toString());
        handler.postDelayed(this::processNextAction, 10L * animDelay);
    }

    /**
     * Opens the trade screen between the proposer and the receiver, both indices into the per-player arrays.
     * With propuestaPosible true, it draws a marker on every square in tradeSquares and
     * leaves the slider where it was. With false, no markers are drawn and the slider is reset to
     * the proposer's rounded balance.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void openTradeScreen(int proposer, int receiver, boolean propuestaPosible) {

        // Deshabilitar selección de casilla en tablero.
        boardImage.setOnTouchListener(null);

        // Deshabilitar selección de casilla jugador propio.
        for (ImageView avatarView : avatarViews) {
            // Trades cannot be opened from the avatars while this one is open.
            avatarView.setOnClickListener(null);
        }

        // Ocultar botón de accion.
        actionButton.setVisibility(View.INVISIBLE);

        // Ocultar panel de información de casilla.
        showPropertyInfo(-2, false);

        // Every square gets a dark overlay when it is unowned, belongs to neither player or has
        // houses.
        for (int k = 0; k < 40; k++) {
            // Oscurecer casillas que no pertenecen a ninguno de los dos jugadores o que tienen construcciones.
            int owner = GameState.getInstance().getOwner(k);
            if (owner == -1 || proposer != owner && receiver != owner || GameState.getInstance().getHouses(k) > 0) {
                // Rows use cellWidth wide by cornerSize tall; the side test below swaps them.
                int height = cornerSize;
                // Indices 0, 12, 20 and 32 are treated as corners and get a square overlay of
                // cornerSize by cornerSize.
                int width = (k == 0 || k == 12 || k == 20 || k == 32) ? cornerSize : cellWidth;
                // Girar en posiciones laterales.
                if ((k > 12 && k < 20) || k > 32) {
                    height = cellWidth;
                    width = cornerSize;
                }

                ImageView overlay = new ImageView(this);
                overlay.setBackgroundColor(getResources().getColor(R.color.black_overlay));
                overlay.setX(squareX[k]);
                overlay.setY(squareY[k]);
                boardLayout.addView(overlay);
                overlay.getLayoutParams().height = height;
                overlay.getLayoutParams().width = width;

                // Kept in overlays so showPropertySelection can remove each one.
                overlays.add(overlay);
            }
        }

        if (propuestaPosible) {

            // Mostrar casillas comerciables.
            for (int n = 0; n < 2; n++) {
                // Same marker placement as toggleTradeSquare, drawn for squares already in the
                // lists.
                for (Integer casilla : tradeSquares[n]) {
                    int indice = casilla;
                    int x = squareX[indice];
                    int y = squareY[indice];
                    // Girar en posiciones laterales.
                    if ((indice > 12 && indice < 20) || (indice > 32 && indice < 40)) {
                        x += cornerSize / 2 - cellWidth / 4;
                        y += cellWidth / 4;
                    } else {
                        x += cellWidth / 4;
                        y += cornerSize / 3;
                    }
                    ImageView marca = new ImageView(this);
                    marca.setImageResource(R.drawable.comerciar);
                    marca.setX(x);
                    marca.setY(y);
                    boardLayout.addView(marca);
                    marca.getLayoutParams().height = cellWidth / 2;
                    marca.getLayoutParams().width = cellWidth / 2;
                    markerViews[indice] = marca;
                }
            }
        }

        // Asegurar que las etiquetas se muestran encima del tablero.
        for (TextView bocadillo : speechBubbles) {
            bocadillo.bringToFront();
        }

        tradePanel.setVisibility(View.VISIBLE);
        tradeBorder.setVisibility(View.VISIBLE);

        // Mostrar imagen de Icono de aceptar.
        acceptIcon.setVisibility(View.VISIBLE);

        // Ajustar tamaño de panel de comercio según si hay publicidad.
        int alturaDP = getResources().getInteger(R.integer.alto_comerciar_dp);
        if (bannerVisible) {
            findViewById(R.id.container_banner).setVisibility(View.VISIBLE);
            alturaDP += getResources().getInteger(R.integer.alto_banner_dp);
        }
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) tradePanel.getLayoutParams();
        layout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                alturaDP, getResources().getDisplayMetrics());

        // Panel de comercio.
        tradePanel.setLayoutParams(layout);

        // Mostrar flecha de intercambio.
        findViewById(R.id.flecha_comerciar).setVisibility(View.VISIBLE);
        // Mostrar bordes de casillas a intercambiar.
        findViewById(R.id.borde0_comerciar).setBackgroundResource(bordes[proposer]);
        // Each side gets the frame of its player.
        findViewById(R.id.borde0_comerciar).setVisibility(View.VISIBLE);
        findViewById(R.id.borde1_comerciar).setBackgroundResource(bordes[receiver]);
        findViewById(R.id.borde1_comerciar).setVisibility(View.VISIBLE);

        // Mostrar imágenes de jugadores que participan en el intercambio.
        int icono;
        icono = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(proposer), "drawable", getPackageName());
        avataresComerciar[0].setImageResource(icono);
        avataresComerciar[0].setBackgroundColor(avatarColors[proposer]);
        icono = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(receiver), "drawable", getPackageName());
        avataresComerciar[1].setImageResource(icono);
        avataresComerciar[1].setBackgroundColor(avatarColors[receiver]);
        for (int n = 0; n < 2; n++) {
            avatarTradeBorder[n].setVisibility(View.VISIBLE);
            avataresComerciar[n].setVisibility(View.VISIBLE);
        }

        // Mostrar barra de dinero a intercambiar.
        seekBar.setVisibility(View.VISIBLE);
        // Mostrar iconos de subir/bajar dinero a intercambiar.
        final View minusButton = findViewById(R.id.boton_comerciar_menos);
        minusButton.setVisibility(View.VISIBLE);
        final View plusButton = findViewById(R.id.boton_comerciar_mas);
        plusButton.setVisibility(View.VISIBLE);

        acceptBorder.setVisibility(View.VISIBLE);
        // Mostrar botón de comerciar.
        acceptButton.setVisibility(View.VISIBLE);
        // Mostrar etiqueta de comerciar.
        acceptText.setVisibility(View.VISIBLE);
        acceptText.setText(getResources().getString(R.string.boton_comerciar));
        tradeCancelBorder.setVisibility(View.VISIBLE);
        // Mostrar botón de cancelar.
        tradeCancelButton.setVisibility(View.VISIBLE);
        // Mostrar etiqueta de cancelar
        cancelLabel.setVisibility(View.VISIBLE);
        cancelLabel.setText(getResources().getString(R.string.boton_cancelar));

        // This view carries the cancel label, and tapping it goes to onTradeCancelClick.
        tradeCancelButton.setOnClickListener(this::onTradeCancelClick);
        // Activar botón de comerciar.
        acceptButton.setOnClickListener(view -> onTradeClick(proposer, receiver, view));

        // Each tap moves the slider 100 either way.
        minusButton.setOnClickListener(this::decreaseMoneySlider);

        plusButton.setOnClickListener(this::increaseMoneySlider);

        // With the proposer at 3400 rounded, progress 3000 shows 400 on side 0 (the proposer
        // gives), progress 3900 shows 500 on side 1 (the receiver gives), and progress 3400 hides
        // both.
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // The proposer's balance is rounded down to a multiple of 100, and a negative
                        // balance counts as 0. This matches dineroOrigen below.
                        int dineroInicial = 0;
                        if (playerMoney[proposer] > 0) {
                            dineroInicial = (playerMoney[proposer] / 100) * 100;
                        }

                        int stepped = (progress / 100) * 100;
                        if (stepped == dineroInicial) {
                            for (int k = 0; k < 2; k++) {
                                coins[k].setVisibility(View.INVISIBLE);
                                etiquetaActualizacionDinero[k].setVisibility(View.INVISIBLE);
                            }
                        } else if (stepped > dineroInicial) {
                            coins[0].setVisibility(View.INVISIBLE);
                            etiquetaActualizacionDinero[0].setVisibility(View.INVISIBLE);
                            int diferencia = stepped - dineroInicial;
                            etiquetaActualizacionDinero[1].setText(dalrenix.state.GameState.formatMoney(currencySymbol, diferencia));
                            coins[1].setVisibility(View.VISIBLE);
                            etiquetaActualizacionDinero[1].setVisibility(View.VISIBLE);
                        } else {
                            coins[1].setVisibility(View.INVISIBLE);
                            etiquetaActualizacionDinero[1].setVisibility(View.INVISIBLE);
                            int diferencia = dineroInicial - stepped;
                            etiquetaActualizacionDinero[0].setText(dalrenix.state.GameState.formatMoney(currencySymbol, diferencia));
                            coins[0].setVisibility(View.VISIBLE);
                            etiquetaActualizacionDinero[0].setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        // Calcular dinero inicial.
        int dineroOrigen = 0;
        if (playerMoney[proposer] > 0) {
            dineroOrigen = (playerMoney[proposer] / 100) * 100;
        }
        int dineroDestino = 0;
        if (playerMoney[receiver] > 0) {
            dineroDestino = (playerMoney[receiver] / 100) * 100;
        }
        // With the proposer at 3400 and the receiver at 2100, the max is 5500: 0 offers all 3400
        // and 5500 asks all 2100.
        seekBar.setMax(dineroDestino + dineroOrigen);
        // A fresh trade starts at the no-money point; a counter-offer keeps the old slider value.
        if (!propuestaPosible) {
            seekBar.setProgress(dineroOrigen);
        }

        // Board taps now pick trade squares instead of showing the card.
        boardImage.setOnTouchListener((v, event) -> onTouchSelectTile(proposer, receiver, v, event));
    }

    /**
     * Counts steps from origen to destino with nextSquare. It always takes at least one step, so a
     * clockwise walk from a square to itself counts 40. The jail walk moves one square toward 12
     * from either side, so destino must lie on that path or the loop never ends.
     */
    private int countStepsUntil(int origen, int destino, boolean carcel) {
        int steps = 0;
        int sq = origen;
        do {
            sq = nextSquare(sq, true, carcel);
            steps++;
        } while (sq != destino);
        return steps;
    }

    /**
     * Animates a PlayerMoveEvent. It sets or clears the jail frame and face, counts the steps,
     * plays a 37-step move as 3 steps back, halves animDelay for moves over 12 steps, posts each
     * step 3 units apart, tidies the shared squares before the last step, records visit statistics
     * and lets restoreSpeed poll after the steps plus 10 units.
     */
    private void animatePlayerMove(final PlayerMoveEvent motion) {
        final boolean jail = motion.inJail();
        // 3 is used only for the backward case; otherwise it is replaced by the real step count.
        int squares = 3;
        // Posición.
        if (jail) {
            int id = getResources().getIdentifier("carcel3", "drawable", getPackageName());
            bordesAvatar[motion.player()].setImageResource(id);
            // Going to jail starts the count at 3, which scheduleTurnEvent draws as carcel3.
            jailTurns = 3;
            if (motion.isThreeDoubles()) {
                // Mostrar bocadillo de ir a la carcel.
                showBubble(motion.player(), getResources()
                        .getString(R.string.bocadillo_tres_dobles), true);
            }
            if (avatarAnimations[motion.player()] != null) {
                avatarAnimations[motion.player()].stop();
                avatarSigns[motion.player()].setBackgroundResource(0);
            }
            // The avatar name plus _comido must name an AnimationDrawable, or the cast below
            // throws.
            id = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(motion.player()) + "_comido", "drawable", getPackageName());
            avatarSigns[motion.player()].setBackgroundResource(id);
            avatarAnimations[motion.player()] = (AnimationDrawable) avatarSigns[motion.player()].getBackground();
            avatarAnimations[motion.player()].start();
        } else {
            bordesAvatar[motion.player()].setImageResource(0);
            jailTurns = 0;
        }

        // Counted from the token's current square before any step changes it.
        int iteracionesMovimiento = countStepsUntil(tokenSquares[motion.player()], motion.targetSquare(), motion.inJail());
        // Un recorrido de 37 casillas fuera de la cárcel se anima como un retroceso de 3.
        boolean haciaDelante;
        // From square 5 to square 2 is 37 steps clockwise, so the token goes 5, 4, 3, 2 instead.
        if (!motion.inJail() && iteracionesMovimiento == 37) {
            haciaDelante = false;
        } else {
            squares = iteracionesMovimiento;
            haciaDelante = true;
        }

        // Halving example: animDelay 40 and a 20-step move give 20, so steps come every 60 ms;
        // restoreSpeed doubles it back.
        if (squares > 12) {
            animDelay /= 2;
        }
        // Read before any step runs, so moveTokenGroup tidies the square the move started on.
        final int startSquare = tokenSquares[motion.player()];
        // With 3 steps and animDelay 30, steps run at 90, 180 and 270 ms and the tidy at 10 + 180
        // = 190 ms, between the last two.
        handler.postDelayed(() -> moveTokenGroup(startSquare, motion), animDelay / 3 + (long) animDelay * (squares - 1) * 3L);
        for (int k = 0; k < squares; k += 1) {
            handler.postDelayed(
                    () -> moveTokenByDice(motion, haciaDelante), (long) (k + 1) * animDelay * 3L);
        }
        // The jail sound matches the time of the last step.
        if (soundEnabled && motion.inJail()) {
            handler.postDelayed(
                    () -> playJailSound(), animDelay * (squares * 3L));
        }
        // Only single-human games count visits. Jail is tested first, then the target square's
        // type, and streets are split by owner.
        if (BoardSettings.getInstance().getNumHumans() == 1 && BoardSettings.getInstance().isHuman(motion.player())) {
            int sq = motion.targetSquare();
            BoardAction square = ActionRegistry.getInstance().getSquare(motion.targetSquare());
            if (motion.inJail()) {
                gameStats.jailVisits++;
                gameStats.jailVisitsTotal++;
            } else if (square instanceof Station) {
                gameStats.railroadVisits++;
                gameStats.railroadVisitsTotal++;
            } else if (square instanceof Utility || square instanceof FineAction) {
                gameStats.specialVisits++;
                gameStats.specialVisitsTotal++;
            } else if (square instanceof Street) {
                int owner = GameState.getInstance().getOwner(sq);
                if (owner == -1) {
                    gameStats.unownedStreetVisits++;
                    gameStats.unownedStreetVisitsTotal++;
                } else if (owner == motion.player()) {
                    gameStats.ownStreetVisits++;
                    gameStats.ownStreetVisitsTotal++;
                } else {
                    gameStats.otherStreetVisits++;
                    gameStats.otherStreetVisitsTotal++;
                }
            } else {
                gameStats.otherSquareVisits++;
                gameStats.otherSquareVisitsTotal++;
            }
        }

        final int totalSquares = squares;
        // Uses the possibly halved animDelay, so the pause after a long move is shorter too.
        handler.postDelayed(() -> restoreSpeed(totalSquares), animDelay * (totalSquares * 3L + 10L));
    }

    /**
     * Clears both property-card buttons and their listeners.
     */
    private void hideTradeControls() {
        auctionButton.setOnClickListener(null);
        auctionPanel.setVisibility(View.INVISIBLE);
        auctionButton.setVisibility(View.INVISIBLE);
        auctionText.setVisibility(View.INVISIBLE);

        buyButton.setOnClickListener(null);
        buyPanel.setVisibility(View.INVISIBLE);
        buyButton.setVisibility(View.INVISIBLE);
        buyLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * Card route: code 11, after the jail frame is cleared.
     */
    private void confirmJailExit(final JailEvent event, DialogInterface dialog, int which) {
        // Ocultar imagen de carcel.
        bordesAvatar[currentPlayer].setImageResource(0);
        event.getSeat().leaveJail(11);
        processNextAction();
    }

    /**
     * Shows a MoneyChangeEvent with sound 12 (dinero). It updates the player's face on crossing
     * zero, slides a coloured amount down from the balance, stores and shows the new balance, may
     * show the ad offer, handles a saved bankruptcy, hides the label after 15 units and polls
     * after 3.
     */
    private void applyMoneyChange(final MoneyChangeEvent change) {
        if (soundEnabled) {
            playSound(12);
        }
        // Actualizar imagen del jugador.
        if (playerMoney[change.playerIndex()] >= 0 && change.newBalance() < 0) {
            // Crossing below zero shows _dientes; crossing back to 0 or more clears the face.
            int id = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(change.playerIndex()) + "_dientes", "drawable", getPackageName());
            avatarSigns[change.playerIndex()].setImageResource(id);
        }
        if (playerMoney[change.playerIndex()] < 0 && change.newBalance() >= 0) {
            avatarSigns[change.playerIndex()].setImageResource(0);
        }

        // Mostrar variación de dinero en una etiqueta.
        if (change.amount() > 0) {
            // Only positive amounts are green; 0 shows red.
            etiquetaDinero[change.playerIndex()].setTextColor(getResources().getColor(R.color.color_dinero_verde));
        } else {
            etiquetaDinero[change.playerIndex()].setTextColor(getResources().getColor(R.color.color_dinero_rojo));
        }
        // With labelTops 300 and cellWidth 99 the label slides from 300 to 333 over 5 animDelay
        // units.
        int posicionFinalEtiquetaCantidadDinero = labelTops[change.playerIndex()] + cellWidth / 3;
        etiquetaDinero[change.playerIndex()].setY(labelTops[change.playerIndex()]);

        etiquetaDinero[change.playerIndex()].setText(dalrenix.state.GameState.formatMoney(getResources().getString(R.string.separador), change.amount()));
        etiquetaDinero[change.playerIndex()].bringToFront();
        etiquetaDinero[change.playerIndex()].setVisibility(View.VISIBLE);
        etiquetaDinero[change.playerIndex()].animate().setDuration(animDelay * 5L).y(posicionFinalEtiquetaCantidadDinero);
        // Actualizar montante.
        playerMoney[change.playerIndex()] = change.newBalance();
        // Actualizar información mostrada.
        refreshMoneyTexts();

        if (shouldShowAd()) {
            handler.postDelayed(this::showProposalButton, animDelay);
        }

        // Only the current player's change can end the debt, for example -300 plus 500 gives 200.
        if (inDebt && change.playerIndex() == currentPlayer && change.newBalance() >= 0) {
            inDebt = false;
            // With inDebt cleared, the same button now reads OK and onPaymentClick sends
            // confirmDebtPaid.
            actionButton.setImageResource(R.drawable.boton_ok);
            // Mostrar bocadillo de salvar bancarrota.
            showBubble(currentPlayer, getResources().getString(R.string.bocadillo_salvar), false);
            if (BoardSettings.getInstance().isHuman(change.playerIndex())) {
                gameStats.bankruptcySavedMilestone = true;
                gameStats.synced = false;
                showMilestone(getString(R.string.hito_salvar_bancarrota_texto));
            }
        }
        // Limpiar etiquetas.
        handler.postDelayed(() -> hideMoneyLabel(change), animDelay * 15L);

        handler.postDelayed(this::processNextAction, animDelay * 3L);
    }

    /**
     * Back to normal play: board taps show the card, the action button returns for a human current
     * player, avatars of other players still in the game open trades, and every trade-panel view,
     * marker and dark overlay goes away. tradeSquares is left alone for onCounterTrade.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showPropertySelection() {
        // Habilitar selección de casilla en tablero y de jugadores en sus perfiles.
        boardImage.setOnTouchListener(touchListener);
        if (BoardSettings.getInstance().isHuman(currentPlayer)) {
            actionButton.setVisibility(View.VISIBLE);
        }
        for (int k = 0; k < BoardSettings.getInstance().getPlayerCount(); k++) {
            if (k != currentPlayer && (!bankruptFlags[k])) {
                avatarViews[k].setOnClickListener(new AvatarClickListener(currentPlayer, k));
            } else {
                avatarViews[k].setOnClickListener(null);
            }
        }

        // Ocultar panel de comercio.
        tradePanel.setVisibility(View.INVISIBLE);
        tradeBorder.setVisibility(View.INVISIBLE);

        // Ocultar elementos de comercio.
        acceptIcon.setVisibility(View.INVISIBLE);
        for (int i = 0; i < 2; i++) {
            avatarTradeBorder[i].setVisibility(View.INVISIBLE);
            avataresComerciar[i].setVisibility(View.INVISIBLE);
            coins[i].setVisibility(View.INVISIBLE);
            etiquetaActualizacionDinero[i].setVisibility(View.INVISIBLE);
        }

        // Ocultar barra de dinero a intercambiar.
        seekBar.setVisibility(View.INVISIBLE);
        acceptBorder.setVisibility(View.INVISIBLE);
        acceptButton.setVisibility(View.INVISIBLE);
        acceptText.setVisibility(View.INVISIBLE);
        tradeCancelBorder.setVisibility(View.INVISIBLE);
        tradeCancelButton.setVisibility(View.INVISIBLE);
        cancelLabel.setVisibility(View.INVISIBLE);
        tradeButton.setVisibility(View.INVISIBLE);
        tradeMessage.setVisibility(View.INVISIBLE);

        // Ocultar botones, bordes y flecha de intercambio.
        findViewById(R.id.boton_comerciar_menos).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_comerciar_mas).setVisibility(View.INVISIBLE);
        findViewById(R.id.borde0_comerciar).setVisibility(View.INVISIBLE);
        findViewById(R.id.borde1_comerciar).setVisibility(View.INVISIBLE);
        findViewById(R.id.flecha_comerciar).setVisibility(View.INVISIBLE);

        // The banner container shows only while the trade panel is open.
        findViewById(R.id.container_banner).setVisibility(View.INVISIBLE);

        // Ocultar casillas comerciables.
        for (int k = 0; k < 40; k++) {
            if (markerViews[k] == null) {
                continue;
            }
            boardLayout.removeView(markerViews[k]);
            markerViews[k] = null;
        }

        // Removed from the end, so each removal does not shift the ones left to visit.
        for (int k = overlays.size() - 1; k >= 0; k--) {
            View overlay = overlays.remove(k);
            boardLayout.removeView(overlay);
        }

        // Ocultar información de casilla.
        for (int i = 0; i < 2; i++) {
            for (int k = 0; k < 4; k++) {
                fondoAceptarComerciar[i][k].setVisibility(View.INVISIBLE);
                bordeAceptarComerciar[i][k].setVisibility(View.INVISIBLE);
                nombreAceptarComerciar[i][k].setVisibility(View.INVISIBLE);
                hipotecasAceptarComerciar[i][k].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Jail video route. When the reward is earned the player leaves with code 14 and a bubble;
     * when it is not, or the ad fails, the jail dialog opens again from currentEvent.
     */
    private void showJailExitAd(JailEvent event, DialogInterface dialog, int which) {
        adInProgress = true;
        Bundle bundle = new Bundle();
        bundle.putString("propuesta", "salir_carcel");
        analytics.logEvent("propuesta_iniciada", bundle);
        // Stored because the close callback runs later and reads it back as a JailEvent.
        currentEvent = event;
        rewardEarned = false;
        // Stamped at the start, so the video is not offered again before adIntervalMs.
        adShownTime = new Date();
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                adInProgress = false;
                if (rewardEarned) {
                    bordesAvatar[currentPlayer].setImageResource(0);
                    ((JailEvent) currentEvent).getSeat().leaveJail(14);
                    showBubble(currentPlayer, getResources().getString(R.string.bocadillo_video_carcel), true);
                    processNextAction();
                } else {
                    showJailDialog((JailEvent) currentEvent);
                }
                loadRewardedAd();

                Bundle bundle = new Bundle();
                bundle.putString("propuesta", "salir_carcel");
                final String nombreEvento;
                if (rewardEarned) {
                    nombreEvento = "recompensa_conseguida";
                } else {
                    nombreEvento = "recompensa_no_conseguida";
                }
                analytics.logEvent(nombreEvento, bundle);
            }


            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;
                adInProgress = false;
                showJailDialog((JailEvent) currentEvent);
                loadRewardedAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        rewardedAd.show(this, this::onRewardEarned);
    }

    /**
     * Clears the player-selection listeners and rolls the dice before the next action runs.
     */
    private void onRollClick(View view) {
        // No trades can open while the roll runs.
        for (int k = 0; k < BoardSettings.getInstance().getPlayerCount(); k++) {
            avatarViews[k].setOnClickListener(null);
        }
        actionDispatcher.roll();
        // Desactivar botón.
        actionButton.setOnClickListener(null);
        actionButton.setVisibility(View.INVISIBLE);
        // Polls at once; the next event handles the roll the seat just made.
        processNextAction();
    }

    // obtiene el siguiente evento del juego y lo despacha
    public void processNextAction() {
        // Dialog pause: nothing is taken from the session until the flag clears.
        if (dialogShowing) {
            handler.postDelayed(this::processNextAction, 1000L);
            return;
        }
        // When the session returns null, polling stops until a button, dialog or callback calls
        // this again.
        GameEvent event = controller.pollEvent();
        if (event == null) {
            return;
        }
        // The first matching instanceof wins, so a subclass listed after its parent type would
        // never be reached.
        if (event instanceof SpeechEvent) {
            showSpeechBubble((SpeechEvent) event);
        } else if (event instanceof MoveEvent) {
            scheduleTurnEvent((MoveEvent) event, true);
        } else if (event instanceof JailEvent) {
            showJailDialog((JailEvent) event);
        } else if (event instanceof JailMessageEvent) {
            showJailMessage((JailMessageEvent) event);
        } else if (event instanceof DangerEvent) {
            showTurnOptions((DangerEvent) event, true);
        } else if (event instanceof TurnEvent) {
            startRound((TurnEvent) event);
        } else if (event instanceof PlayerMoveEvent) {
            animatePlayerMove((PlayerMoveEvent) event);
        } else if (event instanceof RentPaymentEvent) {
            showRentPayment((RentPaymentEvent) event);
        } else if (event instanceof MoneyChangeEvent) {
            applyMoneyChange((MoneyChangeEvent) event);
        } else if (event instanceof BuyOffer) {
            showBuyOrAuction((BuyOffer) event);
        } else if (event instanceof PropertyOwnerEvent) {
            showPropertyOwner((PropertyOwnerEvent) event);
        } else if (event instanceof RentMessageEvent) {
            onCardDrawn((RentMessageEvent) event);
        } else if (event instanceof MortgageEvent) {
            onMortgage((MortgageEvent) event);
        } else if (event instanceof UnmortgageEvent) {
            onUnmortgage((UnmortgageEvent) event);
        } else if (event instanceof BuildEvent) {
            onBuildEvent((BuildEvent) event);
        } else if (event instanceof RentEvent) {
            onHouseSold((RentEvent) event);
        } else if (event instanceof AuctionStartEvent) {
            showAuction((AuctionStartEvent) event);
        } else if (event instanceof AuctionSetupEvent) {
            setupAuctionUI((AuctionSetupEvent) event);
        } else if (event instanceof AuctionBidEvent) {
            showAuctionBid((AuctionBidEvent) event);
        } else if (event instanceof AuctionEvent) {
            onAuctionAbandoned((AuctionEvent) event);
        } else if (event instanceof StreetEvent) {
            showAuctionResult((StreetEvent) event);
        } else if (event instanceof LandingEvent) {
            handleTradeOffer((LandingEvent) event, true);
        } else if (event instanceof TradeOfferEvent) {
            processTradeOffer((TradeOfferEvent) event, true);
        } else if (event instanceof OutEvent) {
            onPlayerOut((OutEvent) event);
        } else if (event instanceof GameEndEvent) {
            handleGameEnd((GameEndEvent) event);
        } else {
            // An event type with no handler is skipped and the next one taken at once.
            processNextAction();
        }
    }
    // devuelve la casilla que contiene el punto indicado, o -1 si no hay ninguna
    private int findSquareAt(int cursorX, int cursorY) {
        for (int i = 0; i < 40; i++) {
            int propertyWidth = cornerSize;
            int propertyHeight;
            // Squares 1–11 and 21–31 are cellWidth wide and cornerSize tall. Squares 13–19 and
            // 33–39 are cornerSize wide and cellWidth tall. Squares 0, 12, 20 and 32 are cornerSize
            // on both sides.
            if ((i > 0 && i < 12) || (i > 20 && i < 32)) {
                propertyHeight = cornerSize;
                propertyWidth = cellWidth;
            } else {
                propertyHeight = (i > 12 && i < 20) || i > 32 ? cellWidth : cornerSize;
            }
            // Edges are inclusive and lower indices are tested first, so a point on a shared edge
            // goes to the lower index; with square 0 at x 1247 and square 1 ending there, x 1247
            // gives 0.
            if (squareX[i] <= cursorX && cursorX <= squareX[i] + propertyWidth &&
                    squareY[i] <= cursorY && cursorY <= squareY[i] + propertyHeight) {
                return i;
            }
        }
        return -1;
    }

    // coloca una casa más en la casilla indicada, junto a las que ya tiene
    private void addHouseView(int n) {
        // Lists are created on first use, one per square.
        if (this.houseViews[n] == null) {
            this.houseViews[n] = new ArrayList<>();
        }
        // size is the number of houses already drawn, so it gives the new house's place along the
        // band.
        int size = this.houseViews[n].size();
        int houseX = this.squareX[n];
        int houseY = this.squareY[n];
        // Each house takes a fifth of the side after a fifteenth is trimmed. For example,
        // cellWidth 150 gives (150 - 10) / 5 = 28 px, and the house at position size is shifted
        // size * 28 px along the square.
        int houseStep = (cellWidth - cellWidth / 15) / 5;
        int houseWidth = houseStep;
        // Worked numbers with cellWidth 99 and borderWidth 35: step (99 - 6) / 5 = 18 and height
        // 35 × 72 / 100 = 25.
        int houseHeight = borderWidth * 72 / 100;
        // Bottom row (with corners 0 and 12): houses go left to right along the band at the top.
        if (n < 13) {
            houseX += houseStep * size + cellWidth / 30;
            houseY += cellWidth / 20;
        }
        // Top row: houses sit on the band at the bottom of the square.
        if (n > 20 && n < 32) {
            houseX += cellWidth / 18 + houseStep * size;
            houseY += cornerSize - borderWidth + cellWidth / 16;
        }
        // Left column: houses stack down the band on the right, so width and height swap.
        if (n > 12 && n < 20) {
            houseX += cornerSize - borderWidth + cellWidth / 16;
            houseY += cellWidth / 30 + houseStep * size;
            houseWidth = borderWidth * 72 / 100;
            houseHeight = houseStep;
        }
        // Right column: houses stack down the band on the left, sized 75% of the band by a fifth
        // of a cell.
        if (n > 32) {
            houseX += cellWidth / 20;
            houseY += cellWidth / 20 + size * houseStep;
            houseWidth = borderWidth * 75 / 100;
            houseHeight = cellWidth / 5;
        }
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(n >= 12 && (n <= 20 || n >= 32) ? R.drawable.casa_ver : R.drawable.casa_hor);
        imageView.setX(houseX);
        imageView.setY(houseY);
        this.boardLayout.addView(imageView);
        imageView.getLayoutParams().height = houseHeight;
        imageView.getLayoutParams().width = houseWidth;
        // Added last, so removeHouseView takes this one first.
        this.houseViews[n].add(imageView);
    }

    /**
     * Text is cleared too, so a later post from showBubble starts empty.
     */
    private void hideBubble(int n) {
        this.speechBubbles[n].setVisibility(View.INVISIBLE);// bocadillos de texto
        this.speechBubbles[n].setText("");
    }

    // Clic en el botón de pasar turno
    private void onEndTurnClick(View view) {
        // End turn: the seat ends it, the button hides with no listener, card buttons clear and
        // the next event comes.
        actionDispatcher.endTurn();
        actionButton.setOnClickListener(null);
        this.actionButton.setVisibility(View.INVISIBLE);
        hideTradeControls();
        this.processNextAction();
    }
    // número de fichas en una casilla
    private int countPlayersOn(int square) {
        // Counts tokens on a square; -1 counts bankrupt players.
        int count = 0;
        for (int i = 0; i < BoardSettings.getInstance().getPlayerCount(); i++) {
            if (this.tokenSquares[i] == square) {
                count++;
            }
        }
        return count;
    }

    // Prepara el botón de acción y los iconos de negociación según el modo del evento
    private void showTurnOptions(DangerEvent event, boolean conDialogo) {
        // In mode 1 with conDialogo set, the turn passes to the event's player and the previous holder is
        // kept in previousPlayer. Only that player's avatar background stays visible, and a dialog is
        // shown instead of the action button.
        if (event.getMode() == 1 && conDialogo) {
            // Sound index 21 is sin_saldo.
            if (soundEnabled) {
                playSound(21);
            }
            this.previousPlayer = this.currentPlayer;
            this.currentPlayer = event.getPlayer();
            for (int i = 0; i < this.avatarBackgrounds.length; ++i) {
                if (i == event.getPlayer()) {
                    this.avatarBackgrounds[i].setVisibility(View.VISIBLE);
                } else {
                    this.avatarBackgrounds[i].setVisibility(View.INVISIBLE);
                }
            }
            this.currentEvent = event;
            this.showEventDialog(event.getPlayer(), 2);
            return;
        }

        // inDebt is reset here and set again only in mode 1. onPaymentClick calls
        // goBankrupt only while it is set.
        this.inDebt = false;
        // The actions this turn offers; the button callbacks below use it.
        this.actionDispatcher = event.getActions();
        // Avatars of other players still in the game open a trade from the event's player.
        for (int player = 0; player < BoardSettings.getInstance().getPlayerCount(); ++player) {
            if (player == event.getPlayer() || this.bankruptFlags[player]) {
                this.avatarViews[player].setOnClickListener(null);
            } else {
                this.avatarViews[player].setOnClickListener(new AvatarClickListener(event.getPlayer(), player));
            }
        }
        this.actionButton.setVisibility(View.VISIBLE);
        // Mode 0 rolls the dice, mode 1 offers bankruptcy while in debt, mode 2 ends the turn.
        switch (event.getMode()) {
            case 0: {
                this.actionButton.setImageResource(R.drawable.boton_dados);
                this.actionButton.setOnClickListener(v -> this.onRollClick(v));
                return;
            }
            case 1: {
                this.inDebt = true;
                this.showBubble(this.currentPlayer, this.getResources().getString(R.string.bocadillo_dinero), false);
                // The optional ad offer that can save the player from bankruptcy shows one
                // animDelay later.
                if (this.shouldShowAd()) {// anuncio opcional que evita la bancarrota
                    this.handler.postDelayed(this::showProposalButton, animDelay);
                }
                this.actionButton.setImageResource(R.drawable.boton_bancarrota);
                this.actionButton.setOnClickListener(v -> this.onPaymentClick(v));
                return;
            }
            case 2: {
                this.actionButton.setImageResource(R.drawable.boton_turno);
                this.actionButton.setOnClickListener(v -> this.onEndTurnClick(v));
            }
        }
    }

    // Clic en el botón de bancarrota
    private void onPaymentClick(View view) {
        // Clears the debt bubble and the ad offer button before the turn goes back.
        this.hideBubble(this.currentPlayer);
        this.findViewById(R.id.boton_propuesta).setVisibility(View.INVISIBLE);
        // This must be computed before currentPlayer is overwritten. It is true when the turn had
        // been handed to another player and the player saved in previousPlayer is human.
        boolean handBack = this.currentPlayer != this.previousPlayer && BoardSettings.getInstance().isHuman(this.previousPlayer);
        this.currentPlayer = this.previousPlayer;
        for (int i = 0; i < this.avatarBackgrounds.length; ++i) {
            if (i == this.currentPlayer) {
                this.avatarBackgrounds[i].setVisibility(View.VISIBLE);
            } else {
                this.avatarBackgrounds[i].setVisibility(View.INVISIBLE);
            }
        }
        // Once the debt is paid (inDebt cleared, the button shows OK) the player retires from
        // the debt.
        if (this.inDebt) {
            this.actionDispatcher.goBankrupt();
        } else {
            this.actionDispatcher.confirmDebtPaid();
        }
        // The button hides with no listener, so one tap sends one action.
        this.actionButton.setOnClickListener(null);
        this.actionButton.setVisibility(View.INVISIBLE);
        if (BoardSettings.getInstance().isHuman(this.currentPlayer) && handBack) {
            this.showEventDialog(this.currentPlayer, 3);
            return;
        }
        // Without the hand-back dialog the next event comes at once.
        this.processNextAction();
    }

    /**
     * True only when the current player is human, a rewarded ad is loaded, adIntervalMs has passed
     * since the last offer, and the balance is from -2000 to -1. For example, -2000 qualifies but
     * -2001 and 0 do not.
     */
    public boolean shouldShowAd() {
        return BoardSettings.getInstance().isHuman(this.currentPlayer) && this.rewardedAd != null
                && (this.adShownTime == null || new Date().getTime() - this.adShownTime.getTime() > this.adIntervalMs)
                && this.playerMoney[this.currentPlayer] < 0 && this.playerMoney[this.currentPlayer] >= -2000;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (this.controller != null) {
            // This is the same key onCreate reads, and a state found in the Bundle takes
            // precedence over the copy in DalrenixSaveGameFILE.
            bundle.putString("ixrabex.dalrenix.info_partida", this.controller.getState());
        }
        // Also saves statistics when they cannot be uploaded.
        this.syncAchievements();
        super.onSaveInstanceState(bundle);
    }

    /**
     * Takes a View, so it can serve as a click handler. It logs the offer, hides the offer button,
     * shows the debt bubble and opens the status 4 dialog; nothing happens on a finishing
     * activity.
     */
    public void dialogoPropuestaDeshonesta(View view) {
        if (this.isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("propuesta", "efectivo_bancarrota");
        this.analytics.logEvent("propuesta_ofrecida", bundle);
        this.findViewById(R.id.boton_propuesta).setVisibility(View.INVISIBLE);
        this.showBubble(this.currentPlayer, this.getResources().getString(R.string.bocadillo_dinero), false);
        this.showEventDialog(this.currentPlayer, 4);
    }

    /**
     * The order matters: statistics, ad interval and sign-in come first, then the saved game from
     * the Bundle or DalrenixSaveGameFILE, the banner, settings, board arrays, sounds, seat colours
     * and views. The game itself starts only from the layout listener at the end, once the board
     * has a size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dalrenix);
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.gameStats = new dalrenix.state.GameState();
        this.gameStats.load(this);
        // After more than 50 sessions the ad interval starts at 190 s instead of 210 s.
        if (this.getSharedPreferences("init", MODE_PRIVATE).getInt("sesiones", 0) > 50) {
            adIntervalMs = 190000L;
        }
        // The assignment inside the condition stores the request in playGamesEnabled. The sign-in client
        // is created only in that case, so signInClient stays null whenever playGamesEnabled is false.
        if (this.playGamesEnabled = this.getIntent().getBooleanExtra("ixrabex.dalrenix.conectar", false)) {
            this.signInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        }
        this.random = new Random();
        this.handler = new Handler();
        this.hasSavedGame = false;
        if (savedInstanceState != null) {
            this.savedGameText = savedInstanceState.getString("ixrabex.dalrenix.info_partida");
            this.hasSavedGame = true;
        }
        if (!this.hasSavedGame) {
            SharedPreferences sharedPreferences;
            // Preferences are read only when the Bundle gave no state.
            if ((sharedPreferences = this.getSharedPreferences("DalrenixSaveGameFILE", MODE_PRIVATE)).getBoolean("partida_grabada", false)) {
                this.savedGameText = sharedPreferences.getString("info_partida", "");
                this.hasSavedGame = true;
            }
        }
        this.adsDisabled = this.getIntent().getBooleanExtra("ixrabex.dalrenix.sin_anuncios", false);
        // Configurar el banner solo si el usuario no ha quitado los anuncios.
        if (!this.adsDisabled) {
            AdView adView = new AdView(this);
            // The fullbanner flag picks the full banner size, otherwise the standard banner.
            adView.setAdSize(this.getResources().getBoolean(R.bool.fullbanner) ? AdSize.FULL_BANNER : AdSize.BANNER);
            adView.setAdUnitId(this.getResources().getString(R.string.ad_dalrenix_banner_unit_id));
            FrameLayout frameLayout = this.findViewById(R.id.container_banner);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
            // bannerVisible set here decides whether the trade panel grows for the banner.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    DalrenixActivity.this.bannerVisible = false;
                }

                @Override
                public void onAdLoaded() {
                    DalrenixActivity.this.bannerVisible = true;
                }
            });
        }
        this.shownPhrases = new ArrayList<>();
        // Created with this context and not kept; the code below reads settings through
        // BoardSettings.getInstance().
        new BoardSettings(this);
        this.initBoardViews();
        // Sounds load before anything can play; playSound skips any index not yet loaded.
        this.initSounds();
        // initViews reads playerMoney and avatarColors, so this must come first.
        this.creaFichas();
        this.initViews();
        // The board's normal touch listener, kept for the handlers that turn it back on.
        this.touchListener = (view, motionEvent) -> this.onTouchTile(view, motionEvent);
        this.diceAnimation = () -> this.animateDiceRoll();
        // The board size is known only after the first layout pass. The listener removes itself
        // first, so measureBoard and iniciaPartida run once.
        this.boardImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DalrenixActivity.this.boardImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                DalrenixActivity.this.measureBoard();
                DalrenixActivity.this.iniciaPartida();
            }
        });// comprobación real del tamaño de la imagen después de ser cargada
    }

    /**
     * The back key is always consumed. During a game it opens a quit dialog that pauses polling;
     * after the end or while finishing it does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// pregunta antes de salir de la partida
            if (!this.isFinishing() && this.gameRunning) {
                // Both flags keep polling paused until one of the three dialog callbacks clears
                // them.
                this.dialogShowing = true;
                this.configOpen = true;
                String text = (String) this.getResources().getText(R.string.really_quit);
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.quit).setMessage(text)
                        .setNegativeButton(R.string.salir, (dialog, which) -> {
                            DalrenixActivity.this.onAbandonGameConfirmed(dialog, which);
                        }).setPositiveButton(R.string.cancelar, (dialog, which) -> {
                            DalrenixActivity.this.onDialogNegative(dialog, which);
                        }).setOnCancelListener(dialog -> {
                            DalrenixActivity.this.onDialogDismissed(dialog);
                        }).show();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Together with onResume this counts only foreground time toward the ad interval.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Date now = new Date();
        // Adds the time since onResume to adStartedMs. It relies on adClockStart, which is set at
        // the end of onResume.
        this.adStartedMs += now.getTime() - this.adClockStart.getTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume; loadInterstitialAd reloads only when there is no ad or it is older
        // than 30 minutes.
        loadInterstitialAd();
        // A rewarded ad on screen also pauses the activity, so no reload is started meanwhile.
        if (!adInProgress) {
            loadRewardedAd();
        }
        // signInClient exists only when playGamesEnabled is true.
        if (this.playGamesEnabled) {
            this.signInClient.silentSignIn().addOnCompleteListener(this, task -> DalrenixActivity.this.onSilentSignIn(task));
        }
        // The new foreground stretch starts here and onPause adds it up.
        adClockStart = new Date();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ends the pause set by onStop, unless a config or quit dialog still needs it.
        if (!this.configOpen) {
            this.dialogShowing = false;
        }
        // The screen is kept on while the game is visible, and onStop clears the flag again.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops while stopped; onStart resumes it.
        this.dialogShowing = true;
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The game is stored only while it runs and has a session, under the same key that
        // onCreate reads back.
        if (this.controller != null && this.gameRunning) {
            SharedPreferences.Editor edit;
            (edit = this.getSharedPreferences("DalrenixSaveGameFILE", MODE_PRIVATE).edit()).putBoolean("partida_grabada", true);
            edit.putString("info_partida", this.controller.getState());
            edit.apply();
        }
    }

    /**
     * Click on another player's avatar. origin is the player whose turn it is and otherIndex the
     * avatar tapped; both selections are cleared and an empty trade opens between them.
     */
    private class AvatarClickListener implements View.OnClickListener {
        private final int origin;
        private final int otherIndex;

        AvatarClickListener(int origin, int otherIndex) {
            this.origin = origin;
            this.otherIndex = otherIndex;
        }

        @Override
        public void onClick(View view) {
            DalrenixActivity.this.tradeSquares[0].clear();
            DalrenixActivity.this.tradeSquares[1].clear();
            DalrenixActivity.this.openTradeScreen(this.origin, this.otherIndex, false);
        }
    }

    /**
     * Shows the ad offer button beside the current player's avatar, taking the place of the speech
     * bubble.
     */
    public void showProposalButton() {
        // hide the speech bubble
        this.speechBubbles[this.currentPlayer].setVisibility(View.INVISIBLE);

        // get screen metrics
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // position the proposal button next to the current player's icon
        int[] location = new int[2];
        // Window coordinates, so the same frame as the screen-width margin below.
        this.avatarViews[this.currentPlayer].getLocationInWindow(location);
        // The button is placed half a cellWidth above the top of the icon, in window
        // coordinates.
        this.findViewById(R.id.boton_propuesta).setY((float) location[1] - cellWidth / 2);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.findViewById(R.id.boton_propuesta).getLayoutParams();
        // The right margin is the screen width minus the avatar's x, so the button ends at the
        // avatar's left edge; its top is half a cell (49 px for cellWidth 99) above the avatar.
        layoutParams.setMargins(0, 0, metrics.widthPixels - location[0], 0);
        this.findViewById(R.id.boton_propuesta).setLayoutParams(layoutParams);
        this.findViewById(R.id.boton_propuesta).setVisibility(View.VISIBLE);
    }
}
