package ixrabex.dalrenix.actividades;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import control.ActionDispatcher;

import ixrabex.dalrenix.R;

import estadisticas.GameState;

import eventos.AuctionEvent;
import eventos.GameEvent;
import eventos.JailEvent;
import eventos.MortgageEvent;
import eventos.MoveEvent;
import eventos.RentEvent;
import eventos.TokenMove;
import eventos.TradeEvent;
import eventos.TurnEvent;

import partida.ActionController;
import partida.BoardState;
import partida.GameSettings;
import partida.TradeOffer;

import tablero.BoardManager;
import tablero.BoardSquare;
import tablero.ColoredStreet;
import tablero.Street;

import tarjetas.Card;
import tarjetas.CardDeck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

// Activity principal de dalrenix
public class DalrenixActivity extends Activity 
{
	// intervalo minimo entre anuncios a pantalla completa
	private static final long FREQUENCY_FULLSCREEN = 210000;
	
	// numero de sonidos precargados
	private final static int NUM_SOUNDS = 25;
	
	// estadisticas de la partida
	private GameState gameStats;
	
	private String[] playerNames2;
	
	// sonidos ya cargados
	private boolean[] changedProperties;
	
	// interfaz del tablero
    private ImageView boardImage;
	private View[][] houseViews2;
	private TextView[][] boardCellLabels;
    private View[][] boardCellViews;
    private ImageView[][] boardCellImages;
    
    private boolean debugMode;
    
    // coordenadas de las casillas
    private int[] squareX;
    private int[] squareY;
    
    // numero de jugadores humanos
    private int numHumans;
        
    private ActionController controller;
    
    private ImageView[] cellViews;
    
    private TextView[] avatarImages;
    
    // casas que hay en las casillas
    private List<ImageView>[] houseViews;
    
    // hipotecas
    private ImageView[] mortgageIcons;
    
    private ImageView[] cardImages;
    
    private int bidCount;
    private int boardHeight;
    
    private Button actionButton;
    private ImageButton actionButton2;
    private TextView cardText;
    private ImageView cardIcon;
    
	private Handler handler;
	
	// sonidos
	private int[] soundIds;
	
	// marcas de las casillas elegidas para comerciar
	private ImageView markerViews[];
	private int tokenSize;
	private int borderWidth;
	private ActionDispatcher actionDispatcher;
	
	// representacion de las fichas y sus marcas
    private ImageView[] tokenViews;
    private ImageView[] avatarBorders;
    private ImageView[] avatarSigns;
    
    // casilla en la que esta cada ficha
    private int[] tokenSquares;
    
	private View cardBorder, cardBackground;
	
	private int drawCount;
	private int[] cardDeck1, cardDeck2;
	private Runnable deferredAction;

	// widgets que aparecen para comerciar
	private RelativeLayout boardLayout;
	private List<Integer>[] highlightedSquares;
	private View tradePanel;
	private View acceptButton;
	private View auctionPanel2;
	private ImageView acceptIcon;
	private View acceptIconBorder;
	private TextView tradeMessage;
	private TextView cancelLabel,acceptText;
	private View acceptBorder,tradeIcon;	
	private SeekBar amountSlider;

    private int currentPlayer;
    private String currencySymbol;
    private int bidStep;
    private GameEvent currentEvent;
    private int[] playerMoney;
    private boolean[] bankruptFlags;
    
	private String pendingText;
    
    private AnimationDrawable[] animations;
    private int animDelay;

    // sonidos todos precargados en memoria
    private SoundPool soundPool;
	
    private boolean gameRunning = true;
    private Random random;
    // publicidad
    private InterstitialAd interstitialAd;
    private boolean adsEnabled = false;
    private int consecutiveRejects = 0;
    private boolean adsDisabled = false;
    private boolean bannerVisible = false;
    // firebase
    private FirebaseAnalytics analytics;
    private boolean gameEnded = false;
    private Date lastActionTime, adRewardTime;
	private long adIntervalMs = FREQUENCY_FULLSCREEN;
	private long adStartedMs = 0;
	
	// ofertas comerciales
	private void processTradeOffer(TradeEvent tradeEvent, boolean shouldPost) 
	{
		// Defers handling by animDelay * 10 ms and returns, so nothing below runs on this call.
		if (shouldPost) 
		{
			handler.postDelayed(() -> resolveTradeEvent(tradeEvent), animDelay * 10L);
			return;
		}
	    // Stats are kept only in game mode 1. The proposer is checked first, so a trade between
	    // two humans counts only on the proposer's side.
	    if(GameSettings.getInstance().getGameMode()==1)
	    {
		    if (GameSettings.getInstance().isHuman(tradeEvent.getOffer().getProposer())) 
		    {
		    	if(tradeEvent.getOffer().isAccepted())
		    	{
		    		gameStats.tradesAccepted+=1;
		    		gameStats.totalTradesAccepted+=1;
		    		// An accepted trade resets the streak of rejected proposals.
		    		consecutiveRejects=0;
		    	}else
		    	{
		    		gameStats.tradesRejected+=1;
		    		gameStats.totalTradesRejected+=1;
		    		  // hito
			    	consecutiveRejects++;
			    	// Fires only when the streak reaches exactly 10. Only an accepted trade resets
			    	// the streak.
			    	if(consecutiveRejects==10)
			    	{
		                gameStats.rejectedTrades10Milestone = true;
			            gameStats.synced=false;
			            showMilestone(getString(R.string.hito_tratos_rechazados10_texto));
			    	}

		    	}
		      
		    } else if (GameSettings.getInstance().isHuman(tradeEvent.getOffer().getReceiver())) 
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
	    
		if (debugMode && !GameSettings.getInstance().isHuman(tradeEvent.getOffer().getReceiver())) 
		{
			if (tradeEvent.getOffer().isAccepted()) 
			{
				// Index 20 is trato_si in the load order of initSounds.
				playSound(20);
			}
		}
		if (debugMode && !tradeEvent.getOffer().isAccepted() && !GameSettings.getInstance().isHuman(tradeEvent.getOffer().getReceiver())) 
		{
			if (GameSettings.getInstance().isHuman(tradeEvent.getOffer().getProposer()) || GameSettings.getInstance().isHuman(tradeEvent.getOffer().getReceiver())) 
			{
				// Index 19 is trato_no in the load order of initSounds.
				playSound(19);
			}
		}
		// Accepted: the trade screen opens with a confirm action. Rejected with a human proposer:
		// a counter-offer is offered. Any other rejection moves straight on.
		if (tradeEvent.getOffer().isAccepted()) 
		{
			showBubble(tradeEvent.getOffer().getProposer(),getResources().getString(R.string.bocadillo_trato_aceptado), false);
			showTradeScreen(tradeEvent.getOffer(), false);
        	actionButton.setOnClickListener(view -> onAcceptTrade(tradeEvent,view));
		} else 
		{
		   if (GameSettings.getInstance().isHuman(tradeEvent.getOffer().getProposer())) 
		    {
		   	showBubble(tradeEvent.getOffer().getProposer(), getResources().getString(R.string.bocadillo_trato_rechazado), false);
        	showTradeScreen(tradeEvent.getOffer(), false);
        	tradeMessage.setText(R.string.mens_trato_rechazado);
        	actionButton.setOnClickListener(view -> onCounterTrade(tradeEvent,view));
        	
		    }else
		    {
		    	processNextAction();
		    }


		}
	}
	
	// carga de los sonidos
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initSounds() 
	{
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// SoundPool.Builder needs API 21. Older devices use the constructor. Both allow 12 streams
		// at once.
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
		this.soundIds = new int[NUM_SOUNDS];
		changedProperties = new boolean[NUM_SOUNDS];
		// Position in this list is the index playSound uses. It must hold exactly NUM_SOUNDS
		// entries, or the load loop goes out of bounds.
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

	private void showInterstitial() 
	{
		interstitialAd.show(this);
	}
	
	private void showJailMessage(JailEvent jailEvent) 
	{
		// Reasons 0–3 each get a message. Any other value shows nothing but still clears the
		// border and moves on.
		if (jailEvent.getReason() == 0) 
		{
			Toast.makeText(this, GameSettings.getInstance().getPlayerName(jailEvent.getPlayer()) + getResources().getString(R.string.mens_carcel_tarjeta), animDelay * 10).show();
		} 
		else if (jailEvent.getReason() == 1) 
		{
			Toast.makeText(this, GameSettings.getInstance().getPlayerName(jailEvent.getPlayer()) + getResources().getString(R.string.mens_carcel_dinero), animDelay * 10).show();
		} 
		else if (jailEvent.getReason() == 2) 
		{
			Toast.makeText(this, GameSettings.getInstance().getPlayerName(jailEvent.getPlayer()) + getResources().getString(R.string.mens_carcel_dobles), animDelay * 10).show();
		}else if (jailEvent.getReason() == 3) 
		{
			Toast.makeText(this, GameSettings.getInstance().getPlayerName(jailEvent.getPlayer()) + getResources().getString(R.string.mens_carcel_video), animDelay * 10).show();
		}
		// Clears the jail image on this player's avatar.
		avatarBorders[jailEvent.getPlayer()].setImageResource(0);
	    processNextAction();	
	}
		
	//	*************************************		
	//	movimiento de avatares

	// inicializa las estructuras del tablero
	 private void initBoardViews() 
	 {
	 	   new BoardManager(this);
	 	   new CardDeck(this);
	 	   currencySymbol = getResources().getString(R.string.separador);
		   cardImages = new ImageView[40];
		   mortgageIcons = new ImageView[40];
		   houseViews = new List[40];
			
	 }

	 private void animateMarkers(int duration, int borderX, int backgroundX, int iconX, int textX) 
	 {
			    cardBorder.animate().setDuration(duration).x(borderX);
				cardBackground.animate().setDuration(duration).x(backgroundX);
				cardIcon.animate().setDuration(duration).x(iconX);
				cardText.animate().setDuration(duration).x(textX);
		}
	 
	 // casilla siguiente segun el sentido de avance
	 private int nextSquare(int pos, boolean direction, boolean itinerary) 
	 {
			// Wraps to 0–39. Clockwise 39 -> 0. Otherwise adding 39 steps back without going
			// negative, so 0 -> 39. On an itinerary, squares above 12 step down by one and squares
			// 12 and below step up.
			return (itinerary ? ((pos > 12) ? pos - 1 : pos + 1) : (direction ? pos + 1 : pos + 39)) % 40;
	}
	 
	 private void onPropertyClick(int finalPos, View view) 
		{
		    int finalKey=BoardState.getInstance().getOwner(finalPos);				
			// Both sides are cleared before the trade opens with the owner. The clicked square
			// then goes on side 1.
			highlightedSquares[0].clear();
			highlightedSquares[1].clear();					
			openTradeScreen(currentPlayer,finalKey, false);
			toggleTradeSquare(finalPos, 1);
		}
	
	private void moveTokenGroup(int pos,TokenMove tokenMove) 
	{
		// Other tokens already on the destination are spread into slots 1..n.
		int techmationPlayers = countPlayersOn(pos);
		int finalPos = 0;
        for (int i = 0; i < GameSettings.getInstance().getPlayerCount(); i++) 
		{
			if (i != tokenMove.getPlayer()) 
			{
				if (tokenSquares[i] == pos) 
				{
					finalPos += 1;
					//		    arreglo en posiciones	
					int[] nextPos = getSlotPosition(pos,techmationPlayers == 1, finalPos);
					animateTokenTo(tokenViews[i], nextPos, animDelay * 2 * 3, false);
				}					
			}
		}
		// If one token is left on the origin, it is moved back to slot 1.
		if (countPlayersOn(tokenMove.getOrigin()) == 1) 
		{
			for (int i = 0; i < GameSettings.getInstance().getPlayerCount(); i++) 
			{
				if (tokenSquares[i] == tokenMove.getOrigin()) 
				{
					//		    arreglo en posiciones

					int[] nextPos = getSlotPosition(tokenMove.getOrigin(),false, 1);
					animateTokenTo(tokenViews[i], nextPos, animDelay * 2 * 3, false);
				}
			}
		}
	}

	// animaciones especiales
	
	@SuppressLint("ClickableViewAccessibility")
	private void showAuction(AuctionEvent event) 
	{
        // Board touches are off while the auction is shown.
        boardImage.setOnTouchListener(null);
		showPropertyInfo(event.getSquare(), false);
		findViewById(R.id.fondo_subastar).setVisibility(View.VISIBLE);
		findViewById(R.id.borde_subastar).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.cant_gana_subastar)).setText("");
		((TextView)findViewById(R.id.log_subastar)).setText("");
		findViewById(R.id.cant_gana_subastar).setVisibility(View.VISIBLE);
		findViewById(R.id.log_subastar).setVisibility(View.VISIBLE);
		processNextAction();
	}
	
	private void dismissAuctionPopup(int baseIndex) 
	{
		showPropertyInfo(baseIndex, false);
	}	
	
	private void moveTokenByDice(TokenMove tokenMove,boolean directionClockWise)
	{
		if (debugMode) 
			{
			    playSound(9);
		    }
			// Moves one square per call.
			tokenSquares[tokenMove.getPlayer()] = nextSquare(tokenSquares[tokenMove.getPlayer()], directionClockWise,tokenMove.followsItinerary());
			int techmationPlayers = countPlayersOn(tokenSquares[tokenMove.getPlayer()]);
			//		    arreglo en posiciones
			int[] nextPos = getSlotPosition(tokenSquares[tokenMove.getPlayer()], techmationPlayers == 1, techmationPlayers);
			animateTokenTo(tokenViews[tokenMove.getPlayer()], nextPos, animDelay * 2, true);
	}
	
	private void showRentMessage(RentEvent event) 
	{
		Card card=event.getCard();
		showCard(card.isChance(),card.getText(), animDelay * 10);
		if (debugMode) 
		{
			playSound(11);
		}
		handler.postDelayed(() -> processNextAction(), animDelay * 20);
	}
	
	private void onMortgageClick(int origin, View optionButton) 
	{
		   actionDispatcher.applyAction(origin);
		   hideTradeControls();
		   processNextAction();
		   // The property info is refreshed after the panel hides, animDelay * 2 ms later.
		   handler.postDelayed(() -> dismissAuctionPopup(origin), animDelay * 2);
	}
	
	private void playTurnSound() 
	{
		playSound(10);
	}
	
	
	
	// ciclo de juego
	
	// eventos del motor
	
	private void startRound(TurnEvent turnEvent) 
	{
		currentEvent=turnEvent;
		// abrir anuncios si posible
	    if (canShowAd(true)) 
	    {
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
	    drawCount = 4;
		cardDeck1 = new int[drawCount];
		ArrayList<Integer> deck = new ArrayList<Integer>();
		for (int i = 1; i < 7; i++) 
		{
			deck.add(i);
		}
		for (int i = 0; i < drawCount; i++) 
		{
			int n = random.nextInt(deck.size());
			cardDeck1[i] = (deck.get(n));
			deck.remove(n);
		}
		cardDeck2 = new int[drawCount];
		deck = new ArrayList<Integer>();
		for (int i = 1; i < 7; i++) 
		{
			deck.add(i);
		}
		for (int i = 0; i < drawCount; i++) 
		{
			int n = random.nextInt(deck.size());
			cardDeck2[i] = (deck.get(n));
			deck.remove(n);
		}
		if (debugMode) 
		{
			handler.postDelayed(() -> playRandomSound(), animDelay * 2);
		}
        // deferredAction must already be set when the round starts.
        handler.postDelayed(deferredAction, animDelay * 2);
	}
	
	
	private void dismissTradePopup(int orrigin) 
	{
		showPropertyInfo(orrigin, false);
	}
	
	
    // doble velocidad
	
	private void doubleSpeed(int pos) 
	{
		if (pos > 12) 
		{
			// Every delay derived from animDelay doubles from here on.
			animDelay *= 2;
		}
		processNextAction();
	}
	
	 private boolean canShowAd(boolean checkInterval) 
	 {
		// This flag overrides any elapsed time.
		if(adsDisabled)
		{
			return false;
		}
		// Without the interval check the threshold is 50,000 ms. With adStartedMs at 0 and the
		// reward 60 s ago, 60,000 > 50,000 gives true. adRewardTime must not be null.
		long interval = checkInterval ? adIntervalMs : 50000L;
		Date now = new Date();
		return ((adStartedMs + now.getTime() - adRewardTime.getTime()) > interval);
	}	
	 
	private void onUnmortgageClick(int destination, View view) 
	{
		actionDispatcher.revertAction(destination);
		hideTradeControls();
		processNextAction();
		handler.postDelayed(() -> dismissTradePopup(destination), animDelay * 2);
	}
	
    private void hideHypothecLabel(MortgageEvent mortgageEvent) 
    {
		avatarImages[mortgageEvent.getPlayer()].setVisibility(View.INVISIBLE);
	}

    private void playSound(int soundIndex)
    {
	 	// Indices whose flag is not set are skipped silently.
	 	if (this.changedProperties[soundIndex]) 
	 	{
			AudioManager audioManager2 = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Volume is the music stream's share of its maximum, so 5 of 15 gives about 0.33.
			float streamVolume = (float) audioManager2.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager2.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(this.soundIds[soundIndex], streamVolume, streamVolume, 1, 0, 1.0f);
		}	    	
    }
	
	private void dismissBuildPopup(int destination) 
	{
		showPropertyInfo(destination, false);
	}
	
	private void onRollClick(View view) 
	{
		showPropertySelection();
	}
	
	private void playJailSound() 
	{
        // Picks index 6 or 7, compra1 or compra2.
        playSound(random.nextInt(2) + 6);
	}
	
	private void onBuildClick(int destination, View view) 
	{
		actionDispatcher.applyAction(destination);
		hideTradeControls();
		processNextAction();
		handler.postDelayed(() -> dismissBuildPopup(destination), animDelay * 2);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void onTradeClick(int transactor, int counterpart, View view) 
	{        
		int auctonValue = 0;
		int auctionAverage = 0;
        if( playerMoney [transactor] > 0)
        {
    		// Rounded down to whole hundreds, so 1,234 gives 1,200. Zero or negative money leaves
    		// 0.
    		auctonValue = (int) (playerMoney[transactor] / 100) * 100;
    	}
		// The slider value is also rounded down to hundreds, so 1,550 counts as 1,500.
		int selectionValue = (amountSlider.getProgress() / 100) * 100;
		// The slider is measured against the player's money rounded to hundreds. With 1,200 in
		// money, a slider at 1,500 asks the counterpart for 300, and a slider at 800 offers 400
		// from the transactor. Only one of the two amounts is ever non-zero.
		if (selectionValue > auctonValue) 
		{
			auctionAverage = selectionValue - auctonValue;
			selectionValue = 0;
		} else 
		{
			auctionAverage = 0;
			selectionValue = auctonValue - selectionValue;
		}
		// The offer is sent only if at least one square is marked or some money changes hands.
		if (!(highlightedSquares[0].isEmpty() && highlightedSquares[1].isEmpty() && ((selectionValue == 0) && (auctionAverage == 0))))
		{			
			acceptIcon.setRotation(0);				
			// Two full turns over animDelay * 10 ms, starting from a reset rotation.
			acceptIcon.animate().setDuration(animDelay *10).rotation(360*2);
			amountSlider.setVisibility(View.INVISIBLE);
			acceptIconBorder.setVisibility(View.INVISIBLE);
			auctionPanel2.setVisibility(View.INVISIBLE);				
			acceptText.setVisibility(View.INVISIBLE);
			acceptBorder.setVisibility(View.INVISIBLE);
			acceptButton.setVisibility(View.INVISIBLE);
			cancelLabel.setVisibility(View.INVISIBLE);
			findViewById(R.id.boton_comerciar_menos).setVisibility(View.INVISIBLE);
			findViewById(R.id.boton_comerciar_mas).setVisibility(View.INVISIBLE);
            // Board touches are off once the offer is sent.
            boardImage.setOnTouchListener(null);
			TradeOffer tradeOffer = new TradeOffer(transactor, counterpart);
			tradeOffer.setFirstSquares(highlightedSquares[0]);
			tradeOffer.setSecondSquares(highlightedSquares[1]);
			tradeOffer.setFirstMoney(selectionValue);
			tradeOffer.setSecondMoney(auctionAverage);
			actionDispatcher.proposeTrade(tradeOffer);
			processNextAction();
		}
	}
	
	private void playRandomSound() 
	{
		// Picks one of the six dice sounds, indices 0–5.
		playSound(random.nextInt(6));
	}
	
	private void dismissSellPopup(int destination) 
	{
		showPropertyInfo(destination, false);
	}

	private void decreaseMoneySlider(View view) 
	{
		amountSlider.incrementProgressBy(-100);
	}

	private void toggleTradeSquare(int pos, int side) 
	{
		boolean compEuclidBorder = false;
		// Tapping a square that is already marked unmarks it and drops it from that side's list.
		if (markerViews[pos] != null)
		{
			boardLayout.removeView(markerViews[pos]);
			markerViews[pos] = null;
			int index = 0;
			for (int i = 0; i < highlightedSquares[side].size(); i++) 
			{
				// The Integer is unboxed here, so this compares values.
				if (highlightedSquares[side].get(i) == pos) 
				{
					index = i;
				}
			}
            // remove(int) removes by position, not by value, so the index found above is used
            // instead of pos.
            highlightedSquares[side].remove(index);
			compEuclidBorder = true;
		} else 
		{
			// At most 4 squares per side, one for each slot in the 2 x 4 grid of the trade panel.
			if (highlightedSquares[side].size() < 4) 
			{
				compEuclidBorder = true;
				int originX = squareX[pos], originY = squareY[pos];
				// Squares 13–19 and 33–39 use a different marker offset from the other squares.
				if (((pos > 12) && (pos < 20)) || ((pos > 32) && (pos < 40))) 
				{
					originX += (bidCount / 2) - (boardHeight / 4);
					originY += (boardHeight / 4);
				}else
				{
					originX += boardHeight / 4;
					originY +=bidCount/3;	
				}
				ImageView markerView = new ImageView(this);
				markerView.setImageResource(R.drawable.comerciar);
				markerView.setX(originX);
				markerView.setY(originY);
				boardLayout.addView(markerView);
				markerView.getLayoutParams().height = boardHeight / 2;
				markerView.getLayoutParams().width = boardHeight / 2;
				markerViews[pos] = markerView;
				highlightedSquares[side].add(pos);
			}
		}
		// After any change, the whole panel is hidden and rebuilt from both lists.
		if (compEuclidBorder) 
		{
			// limpiar y posicionar
			for (int x = 0; x < 2; x++) 
			{
				for (int i = 0; i < 4; i++) 
				{
					houseViews2[x][i].setVisibility(View.INVISIBLE);					
					boardCellViews[x][i].setVisibility(View.INVISIBLE);
					boardCellLabels[x][i].setVisibility(View.INVISIBLE);
					boardCellImages[x][i].setVisibility(View.INVISIBLE);
				}
			}
			for (int x = 0; x < 2; x++) 
			{
				for (int i = 0; i < highlightedSquares[x].size(); i++) 
				{
					BoardSquare boardSquare = BoardManager.getInstance().getSquare(highlightedSquares[x].get(i));
					// Every marked square must be a Street, or this cast throws
					// ClassCastException.
					String text = boardSquare.getName() + "\n"+GameState.formatMoney(currencySymbol,((Street)boardSquare).getPrice());
	
					boardCellLabels[x][i].setText(text);
					
					// hipoteca en el tablero de comerciar
					if(BoardState.getInstance().isMortgaged(highlightedSquares[x].get(i)))
					{
						boardCellImages[x][i].setVisibility(View.VISIBLE);
					}
					if (boardSquare instanceof ColoredStreet) 
					{
                     boardCellViews[x][i].setBackgroundColor(((ColoredStreet)boardSquare).getColor());
				    }
				    else
				    {
					 boardCellViews[x][i].setBackgroundColor(getResources().getColor(R.color.fondo_prop));	
				    }
					
					houseViews2[x][i].setVisibility(View.VISIBLE);					
					boardCellViews[x][i].setVisibility(View.VISIBLE);
					boardCellLabels[x][i].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void onSellClick(int destination, View view) 
	{
		actionDispatcher.revertAction(destination);
		hideTradeControls();
		processNextAction();
		handler.postDelayed(() -> dismissSellPopup(destination), animDelay * 2);
	}

	private void increaseMoneySlider(View view) 
	{
		amountSlider.incrementProgressBy(100);
	}
    
    private void scheduleTurnEvent(MoveEvent moveEvent,boolean canProcess) 
    {
    	Runnable runnable;
    	int delay,duration;
        // With more than one human, a human's move first shows a turn dialog after 10 * animDelay
        // ms instead of moving.
        if (GameSettings.getInstance().isHuman(moveEvent.getPlayer()) && (numHumans > 1)&&canProcess) 
        {
        	currentEvent=moveEvent;
            runnable = () -> showTurnDialog(moveEvent);
            delay = 10;
            duration = animDelay;
        } else 
        {

	        if (debugMode && GameSettings.getInstance().isHuman(moveEvent.getPlayer()) && (numHumans == 1)) 
	        {
	            handler.postDelayed(() -> dismissPrompt(), animDelay * 15);
	        }
			for (int i = 0; i < GameSettings.getInstance().getPlayerCount(); i++) 
			{
				// Clears the avatar click listeners for every player.
				cellViews[i].setOnClickListener(null);
			}
			// The outgoing player's border shows the jail image for bidStep 1–3. bidStep 0 gives
			// resource 0, which clears it. This must run before currentPlayer is replaced.
			if (!bankruptFlags[currentPlayer]) 
			{
		        int imageResource = 0;
				if(bidStep==3)
			    {
	                imageResource = getResources().getIdentifier("carcel3", "drawable", getPackageName());
			    		
			    }else if(bidStep==2)
			    {
	                imageResource = getResources().getIdentifier("carcel2", "drawable", getPackageName());			    	
			    }else if(bidStep==1)
			    {
	                imageResource = getResources().getIdentifier("carcel1", "drawable", getPackageName());			    	
			    }
				avatarBorders[currentPlayer].setImageResource(imageResource);
		
			}
			currentPlayer = moveEvent.getPlayer();
			// A player with 3 jail turns gets 2 here. 0 means not in jail.
			bidStep = (moveEvent.getJailTurns() == 0 ? 0 : moveEvent.getJailTurns() - 1);
			runnable = () -> moveMarkerTo(moveEvent);
			delay = 5;
			duration = animDelay;
        }
		handler.postDelayed(runnable, duration * delay);	
    }
	
}
