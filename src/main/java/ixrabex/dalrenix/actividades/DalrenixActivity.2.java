package ixrabex.dalrenix.actividades;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import events.ChargeEvent;
import events.GameEvent;
import events.MortgageEvent;
import events.RentPayment;
import events.SpeechBubble;
import events.UnmortgageEvent;

import game.ActionController;
import game.BoardLogic;
import game.BoardSettings;

import sound.SoundManager;

import stats.MilestoneState;
import java.util.List;

public class DalrenixActivity
extends Activity {
    private ImageView[] tokenViews;
    private int[] tokenSquares;
    private TextView[] playerLabels;
    private FirebaseAnalytics analytics;
    private TextView[] statusTexts;
    private ImageView[] avatarViews;
    private ImageView[] avatarSigns;
    private View[] avatarBackgrounds;
    private int[] overlayColors;
    private int[] playerColors;
    private View panelView;
    private int numHumans;
    private int roundCount;
    private boolean gameOver;
    private TextView[] nameTexts;
    private int[] labelTops;
    private ImageView focusHighlight;
    private ActionController controller;
    private GameEvent currentEvent;
    private Handler handler;
    private SoundManager soundManager;
    private int animDelay;
    private int currentPlayer;
    private boolean hasSavedGame;
    private String pendingText;
    private boolean soundEnabled;
    private int[] soundIds;
    private RelativeLayout boardLayout;
    private boolean[] soundLoaded;
    private ImageView boardImage;
    private ImageButton menuButton;
    private View.OnTouchListener touchListener;
    private MilestoneState gameStats;
    private int[] squareX;
    private int[] squareY;
    private ImageView[] ownerMarkers;
    private ImageView[] mortgageIcons;
    private List<ImageView>[] houseViews;
    private int cellWidth;
    private int cornerSize;
    private int bandWidth;
    private String[] tokenDrawables;
    private boolean[] bankruptFlags;
    private int[] playerMoney;
    private ImageView[] avatarAnimViews;
    private AnimationDrawable[] avatarAnimations;
    private int tokenSize;
    private boolean paused = false;
    private boolean settingsTouched = false;
    private boolean playGamesEnabled = false;

    private void showRentPayment(RentPayment payment) {
        int identifier = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(payment.getPayer()), "drawable", getPackageName());
        ((ImageView) findViewById(ixrabex.dalrenix.R.id.avatar0_renta)).setImageResource(identifier);
        findViewById(ixrabex.dalrenix.R.id.avatar0_renta).setBackgroundColor(playerColors[payment.getPayer()]);
        int identifier1 = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(payment.getReceiver()), "drawable", getPackageName());
        ((ImageView) findViewById(ixrabex.dalrenix.R.id.avatar1_renta)).setImageResource(identifier1);
        findViewById(ixrabex.dalrenix.R.id.avatar1_renta).setBackgroundColor(playerColors[payment.getReceiver()]);
        ((TextView) findViewById(ixrabex.dalrenix.R.id.cant_renta))
                .setText(MilestoneState.formatMoney(getResources().getString(ixrabex.dalrenix.R.string.separador), payment.getAmount()));
        findViewById(ixrabex.dalrenix.R.id.fondo_renta).setVisibility(0);
        findViewById(ixrabex.dalrenix.R.id.borde_renta).setVisibility(0);
        findViewById(ixrabex.dalrenix.R.id.avatar0_renta).setVisibility(0);
        findViewById(ixrabex.dalrenix.R.id.borde_avatar0_renta).setVisibility(0);
        findViewById(ixrabex.dalrenix.R.id.avatar1_renta).setVisibility(0);
        findViewById(ixrabex.dalrenix.R.id.borde_avatar1_renta).setVisibility(0);
        findViewById(ixrabex.dalrenix.R.id.flecha_renta).setVisibility(0);
        findViewById(ixrabex.dalrenix.R.id.dinero_renta).setVisibility(0);
        findViewById(ixrabex.dalrenix.R.id.cant_renta).setVisibility(0);
        // The panel hides after animDelay * 40, but processNextAction is posted after animDelay *
        // 10 at the end. The next action therefore starts while the panel is still visible.
        handler.postDelayed(this::hideRentPanel, animDelay * 40L);
        // The payer's avatar plays the "eaten" animation
        if (avatarAnimations[payment.getPayer()] != null) {
            avatarAnimations[payment.getPayer()].stop();
            avatarAnimViews[payment.getPayer()].setBackgroundResource(0);
        }
        int identifier2 = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(payment.getPayer()) + "_comido", "drawable", getPackageName());
        avatarAnimViews[payment.getPayer()].setBackgroundResource(identifier2);
        avatarAnimations[payment.getPayer()] = (AnimationDrawable) avatarAnimViews[payment.getPayer()].getBackground();
        avatarAnimations[payment.getPayer()].start();
        // The receiver's avatar plays the "eating" animation
        if (avatarAnimations[payment.getReceiver()] != null) {
            avatarAnimations[payment.getReceiver()].stop();
            avatarAnimViews[payment.getReceiver()].setBackgroundResource(0);
        }
        int identifier3 = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(payment.getReceiver()) + "_come", "drawable", getPackageName());
        avatarAnimViews[payment.getReceiver()].setBackgroundResource(identifier3);
        avatarAnimations[payment.getReceiver()] = (AnimationDrawable) avatarAnimViews[payment.getReceiver()].getBackground();
        avatarAnimations[payment.getReceiver()].start();
        if (BoardSettings.getInstance().getGameMode() == 1) {
            // Stats are counted only in game mode 1. When both sides are human, only the payment
            // is counted, not the collection.
            if (BoardSettings.getInstance().isHuman(payment.getPayer())) {
                gameStats.rentsPaidCount += 1L;
                gameStats.rentsPaidAmount += (long) payment.getAmount();
                gameStats.totalRentsPaidCount += 1L;
                gameStats.totalRentsPaidAmount += (long) payment.getAmount();
            } else if (BoardSettings.getInstance().isHuman(payment.getReceiver())) {
                gameStats.rentsCollectedCount += 1L;
                gameStats.rentsCollectedAmount += (long) payment.getAmount();
                gameStats.totalRentsCollectedCount += 1L;
                gameStats.totalRentsCollectedAmount += (long) payment.getAmount();
            }
        }
        // These milestones are checked in every game mode: a human collecting 40000 or more, or a
        // human paying 30000 or more.
        if (BoardSettings.getInstance().isHuman(payment.getReceiver()) && payment.getAmount() >= 40000) {
            gameStats.overpriceRentUnlocked = true;
            gameStats.synced = false;
            reportMilestone(getString(ixrabex.dalrenix.R.string.hito_renta_sobreprecio_texto));
        }
        if (BoardSettings.getInstance().isHuman(payment.getPayer()) && payment.getAmount() >= 30000) {
            gameStats.bigRentUnlocked = true;
            gameStats.synced = false;
            reportMilestone(getString(ixrabex.dalrenix.R.string.hito_renta_tabonazo_texto));
        }
        handler.postDelayed(this::processNextAction, animDelay * 10L);
    }

    private int[] getSlotPosition(int cellIndex, boolean centered, int slot) {
        int[] position = new int[]{this.squareX[cellIndex], this.squareY[cellIndex]};
        int w;
        int h;
        // Indices 0, 12, 20 and 32 are the corners. The cells run 1-11 along the bottom, 13-19 up
        // the left, 21-31 along the top and 33-39 down the right, for 40 in all.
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
            position[0] = position[0] + (w - this.tokenSize) / 2;
            position[1] = position[1] + (h - this.tokenSize) / 2;
        } else {
            // Skip the colour band of the property
            if (cellIndex > 0 && cellIndex < 12) {
                position[1] = position[1] + this.bandWidth;
                h -= this.bandWidth;
            } else if (cellIndex > 12 && cellIndex < 20) {
                w -= this.bandWidth;
            } else if (cellIndex > 20 && cellIndex < 32) {
                h -= this.bandWidth;
            } else if (cellIndex > 32 && cellIndex < 40) {
                position[0] = position[0] + this.bandWidth;
                w -= this.bandWidth;
            }
            // The free space is split into three equal gaps around two token columns and two token
            // rows. On a corner, with cornerSize 150 and tokenSize 55, the gap is (150 - 110) / 3
            // = 13, so slot 1 lands at (13, 13) and slot 2 at (81, 81). On a 100-wide side the gap
            // is (100 - 110) / 3 = -3, and the two columns overlap slightly.
            int gridWidth = (w - this.tokenSize * 2) / 3;
            int gridHeight = (h - this.tokenSize * 2) / 3;
            // Slot 1 is top-left, 2 bottom-right, 3 top-right and 4 bottom-left. Any other slot
            // leaves the token at the corner of the usable area.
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

    private void showDialogWithSound(AlertDialog dialog, boolean rolling) {
        dialog.show();
        if (this.soundEnabled) {
            // Sound 23 goes with a rolling dialog and 24 with any other. It plays only after the
            // dialog is shown.
            this.playSound(rolling ? 23 : 24);
        }
    }

    private void showSpeechBubble(SpeechBubble event) {
        int player;
        Resources resources;
        int textId;
        // Only the bubble text depends on hasSavedGame.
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
        // Money is copied for as many players as the event carries, so playerMoney must be at
        // least that long.
        for (int r = 0; r < event.getMoney().length; ++r) {
            this.playerMoney[r] = event.getMoney()[r];
        }
        this.refreshMoneyTexts();
        this.handler.postDelayed(this::processNextAction, this.animDelay * 10L);
    }

    private void onUnmortgage(UnmortgageEvent event) {
        if (soundEnabled) {
            playSound(16);
        }
        setMortgaged(event.getCell(), false);
        // A human player's action continues at once; a computer player's waits animDelay before
        // the next action.
        if (BoardSettings.getInstance().isHuman(event.getPlayer())) {
            processNextAction();
        } else {
            handler.postDelayed(this::processNextAction, animDelay);
        }
    }

    private void hideAuctionPanel() {
        findViewById(ixrabex.dalrenix.R.id.avatar_subastar).setVisibility(4);
        findViewById(ixrabex.dalrenix.R.id.borde_avatar_subastar).setVisibility(4);
        findViewById(ixrabex.dalrenix.R.id.fondo_subastar).setVisibility(4);
        findViewById(ixrabex.dalrenix.R.id.borde_subastar).setVisibility(4);
        findViewById(ixrabex.dalrenix.R.id.cant_gana_subastar).setVisibility(4);
        findViewById(ixrabex.dalrenix.R.id.cant_prop_subastar).setVisibility(4);
        findViewById(ixrabex.dalrenix.R.id.log_subastar).setVisibility(4);
        // The board's touch listener is set again before the next action runs.
        boardImage.setOnTouchListener(touchListener);
        processNextAction();
    }

    private void markBankrupt(int player) {
        bankruptFlags[player] = true;
        if (BoardSettings.getInstance().isHuman(player)) {
            numHumans--;
        }
        if (currentPlayer == player) {
            focusHighlight.setVisibility(8);
        }
        int identifier = getResources().getIdentifier("tachado", "drawable", getPackageName());
        avatarSigns[player].setImageResource(identifier);
        tokenViews[player].setVisibility(4);
        int square = tokenSquares[player];
        // tokenSquares[player] still holds square here, so the count includes this player and one
        // is subtracted. It becomes -1 only after the others are rearranged. A single remaining
        // token is centred; otherwise the tokens take slots 1, 2 and so on in player order.
        int remaining = countTokensAt(square) - 1;
        int slot = 0;
        // Rearrange the tokens left on the same square
        for (int other = 0; other < BoardSettings.getInstance().getPlayerCount(); other++) {
            if (other != player && tokenSquares[other] == square) {
                slot++;
                int[] position = getSlotPosition(square, remaining == 1, slot);
                // Each remaining token moves over animDelay * 6.
                animateTokenTo(tokenViews[other], position, animDelay * 2 * 3, currentPlayer == other);
            }
        }
        tokenSquares[player] = -1;
        // Remove the markers of properties that no longer have an owner
        for (int cell = 0; cell < 40; cell++) {
            // An owner of -1 means BoardLogic has already released the cell, so its marker,
            // mortgage icon and houses all go. The house list stays non-null but empty.
            if (ownerMarkers[cell] != null && BoardLogic.getInstance().getOwner(cell) == -1) {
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

    private void setMortgaged(int cell, boolean mortgaged) {
        // Nothing happens when the cell has no owner, and any existing mortgage icon is left in
        // place.
        if (BoardLogic.getInstance().getOwner(cell) != -1) {
            if (mortgaged) {
                int x = squareX[cell];
                int y = squareY[cell];
                // The defaults fit the horizontal rows: 95% of a cell by 95% of a corner, offset
                // by cellWidth / 20. With cellWidth 100, cornerSize 150 and bandWidth 36 that is
                // 95 x 142 at (+5, +5); side cells get 104 x 60.
                int width = cellWidth * 95 / 100;
                int height = cornerSize * 95 / 100;
                if (cell < 13 || cell > 20 && cell < 32) {
                    x += cellWidth / 20;
                    y += cellWidth / 20;
                }
                if (cell > 12 && cell < 20) {
                    x += cellWidth / 20;
                    y += cellWidth / 15;
                    width = cornerSize - bandWidth - cellWidth / 10;
                    height = cellWidth * 3 / 5;
                }
                if (cell > 32) {
                    x += cellWidth / 20 + bandWidth;
                    y += cellWidth / 10;
                    width = cornerSize - bandWidth - cellWidth / 10;
                    height = cellWidth * 3 / 5;
                }
                ImageView view = new ImageView(this);
                view.setImageResource(cell >= 12 && (cell <= 20 || cell >= 32) ? ixrabex.dalrenix.R.drawable.hipoteca_ver
                        : ixrabex.dalrenix.R.drawable.hipoteca_hor);
                view.setX(x);
                view.setY(y);
                boardLayout.addView(view);
                // Layout params exist only after addView, so the size can only be set once the
                // view is added. The same holds at 504 and 513.
                view.getLayoutParams().height = height;
                view.getLayoutParams().width = width;
                mortgageIcons[cell] = view;
                // Keep the tokens above the mortgage icon
                for (int player = 0; player < BoardSettings.getInstance().getPlayerCount(); player++) {
                    tokenViews[player].bringToFront();
                }
            } else {
                if (mortgageIcons[cell] != null) {
                    boardLayout.removeView(mortgageIcons[cell]);
                    mortgageIcons[cell] = null;
                }
            }
        }
    }

    private void showConfigDialog(View view) {
        paused = true;
        settingsTouched = true;
        RelativeLayout layout = (RelativeLayout) getLayoutInflater()
                .inflate(ixrabex.dalrenix.R.layout.layout_config_dalrenix, boardLayout, false);
        SeekBar bar = (SeekBar) layout.findViewById(ixrabex.dalrenix.R.id.rapidez);
        CheckBox box = (CheckBox) layout.findViewById(ixrabex.dalrenix.R.id.sonido);
        SharedPreferences sharedPreferences = getSharedPreferences("DalrenixConfigFILE", 0);
        if (bar != null) {
            bar.setMax(getResources().getInteger(ixrabex.dalrenix.R.integer.rango_rapidez));
        }
        // The default delay is half the slider range. Progress plus stored delay always equals
        // max_rapidez.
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
        // A dialog shown for a finishing activity fails for lack of a window, so none is shown
        // then.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(ixrabex.dalrenix.R.string.menu_config))
                    .setView(layout)
                    .setPositiveButton(ixrabex.dalrenix.R.string.ok,
                    (dialog, which) -> saveConfig(bar, box, sharedPreferences, dialog, which))
                    .setOnCancelListener(this::onConfigCancelled).create().show();
        }
    }

    private void reportMilestone(String text) {
        // When signed in with Play Games enabled, the unlock goes there and the text is not shown.
        // Otherwise a long toast names the milestone.
        if (playGamesEnabled && GoogleSignIn.getLastSignedInAccount(this) != null) {
            unlockAchievements();
        } else {
            Toast.makeText(this, getResources().getString(ixrabex.dalrenix.R.string.nombre_hito) + ": " + text, 1).show();
        }
    }

    private void saveConfig(SeekBar bar, CheckBox box, SharedPreferences preferences, DialogInterface dialog, int which) {
        if (bar != null) {
            // This is the inverse of the mapping in showConfigDialog: delay = max_rapidez -
            // progress.
            animDelay = getResources().getInteger(ixrabex.dalrenix.R.integer.max_rapidez) - bar.getProgress();
        }
        if (box != null) {
            soundEnabled = box.isChecked();
        }
        // The values are written even when the bar or box is missing, in which case the current
        // settings are stored. apply() writes asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("rapidez", animDelay);
        editor.putBoolean("sonido", soundEnabled);
        editor.apply();
        paused = false;
        settingsTouched = false;
    }

    private void showCharge(ChargeEvent event) {
        if (soundEnabled) {
            playPaySound();
        }
        showPaymentTransfer(event.getCell(), event.getPlayer());
        String message = BoardSettings.getInstance().getPlayerName(event.getPlayer()) + getResources().getString(ixrabex.dalrenix.R.string.mens_paga)
                + MilestoneState.formatMoney(getResources().getString(ixrabex.dalrenix.R.string.separador), event.getAmount());
        int identifier = getResources().getIdentifier(BoardSettings.getInstance().getAvatar(event.getPlayer()), "drawable", getPackageName());
        ((TextView) findViewById(ixrabex.dalrenix.R.id.mensaje_precio_prop)).setText(message);
        ((ImageView) findViewById(ixrabex.dalrenix.R.id.avatar_dueno_prop)).setImageResource(identifier);
        showPropertyInfo(event.getCell(), true);
        // The next action follows after animDelay * 20, twice the wait after a rent payment.
        handler.postDelayed(this::processNextAction, animDelay * 20L);
    }

    private void measureBoard() {
        int[] location = new int[2];
        boardImage.getLocationInWindow(location);
        // The view must already be laid out; before that getWidth and getHeight return 0 and every
        // size derived below is 0.
        int height = boardImage.getHeight();
        int width = boardImage.getWidth();
        labelTops = new int[BoardSettings.getInstance().getPlayerCount()];
        for (int player = 0; player < BoardSettings.getInstance().getPlayerCount(); player++) {
            // The label tops are read before the labels are moved below.
            labelTops[player] = nameTexts[player].getTop();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The board image is 1405 x 1005; fit it into the view keeping that ratio
        float ratio = (float) width / height;
        // For example, a 1600 x 1000 view gives width 1000 * 1405 / 1005 = 1398, then cellWidth
        // 99, cornerSize 149, bandWidth 35 and margin (1398 - 1393) / 2 = 2.
        if (ratio > 1.3980099F) {
            width = height * 1405 / 1005;
        } else if (ratio < 1.3980099F) {
            height = width * 1005 / 1405;
        }
        cellWidth = width * 100 / 1405;
        cornerSize = width * 150 / 1405;
        bandWidth = width * 36 / 1405;
        for (int label = 0; label < playerLabels.length; label++) {
            int[] avatarLocation = new int[2];
            avatarViews[label].getLocationInWindow(avatarLocation);
            // The label is lifted cellWidth / 3 above its avatar. Its right margin, measured from
            // the screen's right edge, reaches cellWidth / 6 past the avatar's left edge.
            playerLabels[label].setY((float) avatarLocation[1] - cellWidth / 3);
            int rightMargin = metrics.widthPixels - avatarLocation[0] + cellWidth / 6;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerLabels[label].getLayoutParams();
            layoutParams.setMargins(0, 0, rightMargin, 0);
            playerLabels[label].setLayoutParams(layoutParams);
        }
        int margin = (width - width * 1400 / 1405) / 2;
        squareX = new int[40];
        squareY = new int[40];
        for (int cell = 0; cell < 12; cell++) {
            // Multiplying before dividing by 1405 keeps each cell within a pixel of its exact
            // place; cell * cellWidth would let rounding error grow along the row. The bottom row
            // runs right to left, starting from the corner at index 0.
            squareX[cell] = width - margin - cornerSize - cell * width * 100 / 1405;
            squareY[cell] = height - margin - cornerSize;
        }
        squareX[12] = margin;
        int bottom = height - margin;
        squareY[12] = bottom - cornerSize;
        // The left column climbs upward from the corner at 12.
        for (int cell = 13; cell < 20; cell++) {
            squareX[cell] = margin;
            squareY[cell] = bottom - cornerSize - (cell - 12) * width * 100 / 1405;
        }
        squareX[20] = margin;
        squareY[20] = margin;
        // The top row runs left to right; this loop also places corner 32, eleven cells past 21.
        for (int cell = 21; cell < 33; cell++) {
            squareX[cell] = cornerSize + margin + (cell - 21) * width * 100 / 1405;
            squareY[cell] = margin;
        }
        // The right column runs downward from corner 32.
        for (int cell = 33; cell < 40; cell++) {
            squareX[cell] = width - margin - cornerSize;
            squareY[cell] = cornerSize + margin + (cell - 33) * width * 100 / 1405;
        }
    }

    /**
     * Cancelling resumes play but leaves settingsTouched true; only OK, through saveConfig, clears
     * it.
     */
    private void onConfigCancelled(DialogInterface dialog) {
        paused = false;
        settingsTouched = true;
    }

    private void onMortgage(MortgageEvent event) {
        if (soundEnabled) {
            playSound(15);
        }
        setMortgaged(event.getCell(), true);
        // A human player continues at once; a computer player waits animDelay.
        if (BoardSettings.getInstance().isHuman(event.getPlayer())) {
            processNextAction();
        } else {
            handler.postDelayed(this::processNextAction, animDelay);
        }
    }

    private void createTokens() {
        // This needs measureBoard to have set cellWidth; a cellWidth of 100 gives tokens of 55 px.
        // Every token starts on cell 0 in slot player + 1, so only the first four players get
        // distinct slots.
        tokenSize = cellWidth * 5 / 9;
        int count = BoardSettings.getInstance().getPlayerCount();
        tokenViews = new ImageView[count];
        tokenSquares = new int[count];
        for (int player = 0; player < count; player++) {
            tokenViews[player] = new ImageView(this);
            tokenViews[player].setImageResource(getResources().getIdentifier(tokenDrawables[player], "drawable", getPackageName()));
            tokenViews[player].setX(getSlotPosition(0, false, player + 1)[0]);
            tokenViews[player].setY(getSlotPosition(0, false, player + 1)[1]);
            boardLayout.addView(tokenViews[player]);
            tokenViews[player].getLayoutParams().height = tokenSize;
            tokenViews[player].getLayoutParams().width = tokenSize;
            tokenSquares[player] = 0;
        }
        focusHighlight = new ImageView(this);
        focusHighlight.setImageResource(getResources().getIdentifier("focus_on", "drawable", getPackageName()));
        focusHighlight.setX(0.0F);
        focusHighlight.setY(0.0F);
        boardLayout.addView(focusHighlight);
        // The highlight is twice the token size and starts hidden.
        focusHighlight.getLayoutParams().height = tokenSize * 2;
        focusHighlight.getLayoutParams().width = tokenSize * 2;
        focusHighlight.setVisibility(8);
        // Blinking highlight around the current player's token
        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(200L);
        animation.setStartOffset(200L);
        // The highlight fades in over 200 ms after a 200 ms offset, then reverses and repeats
        // indefinitely.
        animation.setRepeatMode(2);
        animation.setRepeatCount(-1);
        focusHighlight.startAnimation(animation);
    }

    private void onSoundLoaded(SoundPool pool, int sampleId, int status) {
        // A sample id may match more than one of the 25 entries; every match is marked loaded.
        for (int sound = 0; sound < 25; sound++) {
            if (soundIds[sound] == sampleId) {
                soundLoaded[sound] = true;
            }
        }
    }
}
