/*
 * Runs the start screen. It shows the main menu and decides whether ads are shown, using a Play
 * Billing subscription check with a local fallback counter. It signs in to Google Play Games
 * silently and, once consent is given, sends the first start to one dialog or to StartupTasks.
 * Three flags gate the menu: onCreate sets configLoading, busy and startupPending; the billing
 * chain clears configLoading through applyAdsState; the silent sign-in clears busy; and whichever
 * finishes while the other is already clear posts continueStartup, with a 3-second delayed call
 * from onResume as a fallback. While any flag is set, updateButtons shows a wait overlay and
 * disables every button. Menu clicks land in onClick, which starts other activities, sometimes
 * behind an interstitial chosen by shouldShowAd.
 */
package ixrabex.dalrenix.actividades;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

import ixrabex.dalrenix.R;
import ixrabex.dalrenix.util.PlanNotificacionService;

import board.BoardSettings;

import dalrenix.state.GameState;
import game.StartupTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class InicioActivity extends Activity implements View.OnClickListener {

    private GoogleSignInClient signInClient = null;
    /**
     * Set once the player asks to sign out. It is never cleared in this class, so from then on
     * onResume skips the silent sign-in for the life of this activity instance.
     */
    private boolean signOutPending = false;
    /**
     * True after the subscription query succeeded, with or without a purchase, or after an
     * acknowledgement succeeded. False after any billing error or disconnect. The ad-removal
     * button starts the billing flow only while it is true.
     */
    private boolean subscriptionActive = false;
    /**
     * Whether ads are suppressed. It comes from a confirmed subscription, from a purchase made
     * here, or from the countdown kept under "val" in DalrenixConfigFILE (see applyAdsState). It
     * is passed on to other screens as an intent extra.
     */
    private boolean adsRemoved = false;
    private InterstitialAd interstitialAd;
    /**
     * Time the current interstitial was loaded, used by loadInterstitial to replace ads older than
     * 30 minutes. It is set together with interstitialAd in onAdLoaded and only read while
     * interstitialAd is non-null.
     */
    private Date interstitialLoadedAt;
    private FirebaseAnalytics firebaseAnalytics;
    private GameState saveData;
    /**
     * busy means waiting for sign-in, sign-out or a restart after onStop. configLoading means
     * waiting for the billing check. startupPending means the one-time startup dialog or tasks
     * have not run yet. showNews and showOtherGames pick that startup step, adsInitialized gates
     * interstitial loading, and consentDialogShown stops the consent dialog from being stacked
     * when continueStartup runs again.
     */
    private boolean busy, configLoading, startupPending, showNews, showOtherGames, adsInitialized, consentDialogShown;
    /**
     * Number of times onCreate has run, persisted under "sesiones" in the "init" preferences. It
     * sets the ad probability tiers and the every-tenth-session games dialog.
     */
    private int sessionCount;
    /**
     * Created in onCreate. continueStartup and onStop clear all of its pending callbacks, so a
     * queued continueStartup, button refresh or delayed fallback is dropped at those points.
     */
    private Handler handler;
    private BillingClient billingClient;
    /**
     * Product details for the ad-removal subscription. Null until the details query finds that
     * SKU; the purchase flow in onClick requires it.
     */
    private SkuDetails adsRemovalDetails;

    /**
     * Refreshes the menu from the three startup flags, adsRemoved and the current Google account.
     * While any flag is set, the early return only shows the overlay and disables the buttons,
     * leaving the sign-in and ad-removal views as they were.
     */
    private void updateButtons() {
        if (configLoading || busy || startupPending) {
            findViewById(R.id.screen_wait).setVisibility(View.VISIBLE);
            for (int id : buttonIds) {
                findViewById(id).setEnabled(false);
            }
            return;
        }
        for (int id : buttonIds) {
            findViewById(id).setEnabled(true);
        }
        // The ad-removal button is hidden, not only disabled, once ads are removed, because the
        // loop above has just re-enabled it along with the others.
        if (adsRemoved) {
            findViewById(R.id.boton_sin_anuncios).setEnabled(false);
            findViewById(R.id.boton_sin_anuncios).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.boton_sin_anuncios).setEnabled(true);
            findViewById(R.id.boton_sin_anuncios).setVisibility(View.VISIBLE);
        }
        // Sign-in and sign-out controls are swapped by visibility only; the loop above left both
        // enabled.
        if (isSignedIn()) {
            findViewById(R.id.boton_signin).setVisibility(View.INVISIBLE);
            findViewById(R.id.texto_registrarse).setVisibility(View.INVISIBLE);
            findViewById(R.id.boton_signout).setVisibility(View.VISIBLE);
            findViewById(R.id.texto_registrado).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.boton_signin).setVisibility(View.VISIBLE);
            findViewById(R.id.texto_registrarse).setVisibility(View.VISIBLE);
            findViewById(R.id.boton_signout).setVisibility(View.INVISIBLE);
            findViewById(R.id.texto_registrado).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.screen_wait).setVisibility(View.INVISIBLE);

    }

    /**
     * Callback of MobileAds.initialize from onCreate. adsInitialized must be set before
     * loadInterstitial runs, because that method does nothing until the flag is true. Any earlier
     * onResume request was therefore skipped, and this is where the first interstitial is asked
     * for.
     */
    private void onAdsInitialized(final InitializationStatus initializationStatus) {

        AppLovinPrivacySettings.setHasUserConsent(true, this);
        final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").build();
        MoPub.initializeSdk(this, sdkConfiguration, null);
        // Load interstitial
        adsInitialized = true;
        loadInterstitial();
    }

    private void loadInterstitial() {
        // Reloads only when there is no ad or the loaded one is older than 1800 * 1000 ms, which
        // is 30 minutes. For example, an ad loaded 31 minutes ago is replaced on the next
        // onResume. No ad is requested while adsRemoved is true.
        if (adsInitialized && !adsRemoved && (interstitialAd == null || new Date().getTime() - interstitialLoadedAt.getTime() > 1800L * 1000L)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            final String adUnitId = (String) getResources().getText(R.string.ad_inicio_int_unit_id);
            InterstitialAd.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    interstitialLoadedAt = new Date();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load leaves no ad, so startWithAd goes straight to the target
                    // screen.
                    interstitialAd = null;
                }
            });
        }
    }

    /**
     * Always replaces saveData with a fresh load from storage. The leaderboard query runs only
     * with a signed-in account, and updateSaveStats merges its result.
     */
    private void loadBestScore() {
        saveData = new GameState();
        saveData.load(this);
        // Enviar marcador eurómetro
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        if (acct != null) {
            // The arguments 2 and 0 are the Play Games all-time span and public collection, so
            // this fetches the player's all-time public score.
            Games.getLeaderboardsClient(this, acct)
                    .loadCurrentPlayerLeaderboardScore(
                            getString(R.string.marcador_eurometro),
                            2,
                            0
                    )
                    .addOnCompleteListener(this::updateSaveStats);
        }
    }

    /**
     * Keeps the ad state and the stored "val" counter in step. With fromLocal false, the billing
     * answer decides: adsRemoved true stores 4, otherwise the key is removed. With fromLocal true,
     * billing gave no answer and the counter decides: a stored 1 to 4 keeps ads off and is lowered
     * by one. So after a confirmed subscription, ads stay off for four starts that fail to reach
     * billing (reading 4, 3, 2, 1) and return on the fifth, when 0 is read and the key is removed.
     */
    private void applyAdsState(boolean fromLocal, boolean onlyIfSessionFlag) {

        SharedPreferences configSettings = getSharedPreferences("DalrenixConfigFILE", MODE_PRIVATE);
        SharedPreferences.Editor configEditor = configSettings.edit();
        if (!fromLocal) {
            if (adsRemoved) {
               configEditor.putInt("val", 4);
            }else {
                configEditor.remove("val");
            }
        } else {
            // -1 marks a missing key, which falls into the else branch just like 0 or any value of
            // 5 or more.
            int previous = configSettings.getInt("val", -1);
            if (previous > 0 && previous < 5) {
                // Seguir sin anuncios mientras quede margen
                adsRemoved = true;
                configEditor.putInt("val", previous-1);
            } else {
                adsRemoved = false;
                configEditor.remove("val");
            }
        }
        configEditor.apply();
        // onlyIfSessionFlag marks calls from the billing chain, which end the configuration wait.
        // The call from continueStartup passes false because that method clears the flags itself.
        if (onlyIfSessionFlag) {
            configLoading = false;
            // If the silent sign-in is still running, its completion handler posts continueStartup
            // instead, once it sees configLoading false.
            if (!busy) {
                // Continuar el inicio si no se espera a la sesión
                handler.post(this::continueStartup);
            }
        }
    }

    /**
     * True while the save-game preferences mark a stored game; discardSavedGame clears the mark.
     */
    private boolean hasSavedGame() {
        SharedPreferences saveGameSettings = getSharedPreferences("DalrenixSaveGameFILE", MODE_PRIVATE);
        return saveGameSettings.getBoolean("partida_grabada", false);
    }

    /**
     * Starts the billing chain from onCreate: connect, query the ad-removal SKU details, then
     * query owned subscriptions. Every end of the chain except a disconnect reaches applyAdsState
     * with onlyIfSessionFlag true, directly or through onAcknowledgeResult, and that call is what
     * clears configLoading.
     */
    private void initBilling() {
        final PurchasesUpdatedListener listener = this::onPurchasesUpdated;
        // Purchases made through the billing flow launched from onClick arrive at
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(listener).enablePendingPurchases().build();

        BillingClientStateListener clientStateListener =  new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("dalrenix.ixrabex.subs.quitar_anuncios");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(
                            params.build(),
                            (billingResult1, skuDetailsList) -> {
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Reset before the scan so that an earlier value is not kept
                                    // when the SKU is missing from the answer.
                                    adsRemovalDetails = null;
                                    if (skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            if (skuDetails.getSku().equals("dalrenix.ixrabex.subs.quitar_anuncios")) {
                                                adsRemovalDetails = skuDetails;
                                                break;
                                            }
                                        }
                                    }
                                    // Without the SKU details, the owned-subscriptions query is
                                    // skipped and control falls through to the local counter
                                    // below.
                                    if (adsRemovalDetails != null) {
                                        // Detalles leídos correctamente
                                        billingClient.queryPurchasesAsync(
                                                BillingClient.SkuType.SUBS,
                                                (suscripcionesResponseCode, suscripcionesList) -> {
                                                    if (suscripcionesResponseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                        for (Purchase s : suscripcionesList ) {
                                                            if (s.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                                // Buscar suscripción idónea
                                                                for (String sku: s.getSkus()) {
                                                                    if (sku.equals("dalrenix.ixrabex.subs.quitar_anuncios")) {
                                                                        // An unacknowledged purchase is acknowledged first.
                                                                        // The return hands the rest of the outcome to
                                                                        // onAcknowledgeResult, which applies the ad state.
                                                                        if (s.isAcknowledged() == false) {
                                                                            // Suscripción sin reconocer. Reconocerla de inmediato y luego dar los anuncios
                                                                            final String purchaseToken = s.getPurchaseToken();
                                                                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                                                    AcknowledgePurchaseParams.newBuilder()
                                                                                            .setPurchaseToken(purchaseToken)
                                                                                            .build();
                                                                            billingClient.acknowledgePurchase(
                                                                                    acknowledgePurchaseParams,
                                                                                    InicioActivity.this::onAcknowledgeResult
                                                                            );
                                                                            return;
                                                                        } else {
                                                                            // Suscripción reconocida. Dar los anuncios
                                                                            adsRemoved = true;
                                                                            subscriptionActive = true;
                                                                            // fromLocal false: billing confirmed the
                                                                            // subscription, so "val" is reset to 4.
                                                                            applyAdsState(false, true);
                                                                            return;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // No se encontró suscripción, mantener los anuncios
                                                        subscriptionActive = true;
                                                        // Billing answered but no matching purchased
                                                        // subscription was found. adsRemoved keeps its
                                                        // current value, and applyAdsState with fromLocal
                                                        // false writes "val" from it.
                                                        applyAdsState(false, true);
                                                    } else {
                                                        // Error al verificar si suscripción
                                                        subscriptionActive = false;
                                                        // fromLocal true: the query failed, so the stored
                                                        // counter decides.
                                                        applyAdsState(true, true);
                                                    }
                                                }
                                        );
                                        return;
                                    }
                                }
                                // No se han podido leer los detalles de la suscripcion, o producto no puesto a la venta aún
                                subscriptionActive = false;
                                applyAdsState(true, true);
                            }
                    );
                } else {
                    // Error al conectar con el servicio de facturación
                    subscriptionActive = false;
                    applyAdsState(true, true);}
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only blocks the purchase button. It does not call applyAdsState, so
                // configLoading is left for continueStartup to clear.
                subscriptionActive = false;

            }
        };

        // The connection is asynchronous. The listener above runs later, so configLoading stays
        // true until then.
        billingClient.startConnection(clientStateListener);

    }

    /**
     * Result of the acknowledgement started during the startup check. Success confirms the
     * subscription and resets the counter; failure falls back to the stored counter.
     */
    private void onAcknowledgeResult(final BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // El usuario tiene una suscripción reconocida.
            adsRemoved = true;
            subscriptionActive = true;
            applyAdsState(false, true);
        } else {
            // Error al reconocer suscripcion
            subscriptionActive = false;
            applyAdsState(true, true);
        }
    }

    /**
     * Result of the acknowledgement for a purchase just made through the billing flow. The button
     * refresh goes through the handler and hides the ad-removal button.
     */
    private void onAcknowledge(final BillingResult billingResult) {
        adsRemoved = true;
        handler.post(this::updateButtons);
    }

    /**
     * Receives the result of a billing flow launched from onClick. Every purchased item carrying
     * the ad-removal SKU turns ads off: directly when already acknowledged, or through
     * onAcknowledge after acknowledgement.
     */
    private void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase p: purchases) {
                // Buscar el artículo de los anuncios
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Comprobar si tiene el SKU correcto
                    for (String sku: p.getSkus()) {
                        if (sku.equals("dalrenix.ixrabex.subs.quitar_anuncios")) {
                            // Se encontró el artículo deseado
                            if (p.isAcknowledged() == false) {
                                // Compra sin reconocer. Reconocerla de inmediato y luego dar los anuncios
                                final String purchaseToken = p.getPurchaseToken();
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchaseToken)
                                                .build();
                                billingClient.acknowledgePurchase(
                                        acknowledgePurchaseParams,
                                        this::onAcknowledge
                                );
                            } else {
                                // Compra reconocida. Dar los anuncios
                                adsRemoved = true;
                                handler.post(this::updateButtons);
                            }
                        }
                    }
                }
            }

        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED){
            // Posiblemente se interrumpió la compra o no hay tienda disponible
            if (!isFinishing()) {
                // Any failure other than the player cancelling shows the store-unavailable
                // message; a cancel is silent.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.tienda_no_disponible)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    /**
     * Called from onCreate on API 23 and later. Each run replaces the earlier schedule, because
     * the 20 PendingIntents use request codes 0 to 19 and a new alarm with the same request code
     * supersedes the old one in that slot.
     */
    private void scheduleNotifications() {
        // Borrar notificaciones anteriores
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // Calendarizar las nuevas
        int waitDays = 0;
        Random rnd = new Random();
        for (int i=0; i<20; i++) {
            // Gaps are cumulative and each is 3 to 7 days, since nextInt(5) gives 0 to 4. For
            // instance, gaps of 3, 7 and 5 put the first three alarms 3, 10 and 15 days ahead, and
            // the 20th lands between 60 and 140 days ahead.
            waitDays += 3 + rnd.nextInt(5);
            AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(getApplicationContext(), PlanNotificacionService.class);
            intent.putExtra("ixrabex.dalrenix.notificationId", i);
            PendingIntent pendingIntent = PendingIntent.getService(
                    getApplicationContext(),
                    i,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
            );
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_YEAR, waitDays);
            // Only the hour is set, so the alarm fires at 14 hours local time with the current
            // minutes and seconds kept.
            calendar.set(Calendar.HOUR_OF_DAY, 14);
            // From Android 8 a service can't be started while the app is in the background. An
            // alarm allowed while idle puts the app on the temporary allowlist when it fires, so the
            // service may start.
            if (alarmManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }

        }
    }

    /**
     * Reads the last signed-in Google account on every call; nothing is cached in a field.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Completion goes to onSignOutComplete, which only clears busy and refreshes the buttons. If no
     * account is signed in, only the flag is set.
     */
    private void signOut() {
        signOutPending = true;
        if (isSignedIn()) {
            // onSignOutComplete clears busy and refreshes the buttons; the menu is not refreshed
            // here.
            busy = true;
            // metodo a utilizar para desconectar la cuenta de google autenticada
            signInClient.signOut().addOnCompleteListener(
                    this,
                    this::onSignOutComplete
            );
        }
    }

    /**
     * Only raises bestScore and never lowers it. A failed request or a missing score leaves
     * saveData unchanged. loadBestScore must have loaded saveData before this callback runs.
     */
    private void updateSaveStats(final Task<AnnotatedData<LeaderboardScore>> task) {
        LeaderboardScore score;
        try {
            final AnnotatedData<LeaderboardScore> mejor = task.getResult(ApiException.class);
            score = mejor != null ? mejor.get() : null;
            if (score == null) {
                // No hay puntuación
                return;
            }
        } catch (final ApiException apiException) {
            return;
        }
        long newBestScore = score.getRawScore();
        if (newBestScore > saveData.eurometer) {
            saveData.eurometer = newBestScore;
            saveData.save(this);
        }
    }

    /**
     * Decides, without side effects, whether the next screen opens behind an interstitial.
     * Sessions 1 to 20 never get one because chances stays -1. Otherwise nextInt(n) returns 0 to
     * n-1 and any non-zero draw shows the ad. For example, session 60 uses nextInt(3), and draws 1
     * or 2 show an ad.
     */
    private boolean shouldShowAd() {
        boolean showAd = false;
        // Sólo mostramos anuncios limitados al resto de las sesiones de juego si el usuario no ha eliminado los anuncios
        if (!adsRemoved) {
            // Verificar que hayan pasado al menos 50 segundos desde el último anuncio
            SharedPreferences configSettings = getSharedPreferences("DalrenixConfigFILE", MODE_PRIVATE);
            long lastAdDate = configSettings.getLong("timestamp_anuncio", 0L);
            // A missing timestamp reads as 0, so the time check passes before the first ad is ever
            // shown.
            if ((new Date().getTime() - lastAdDate) > 50000L) {
                int chances = -1;
                // La probabilidad de que se muestre el anuncio es:
                // - Sesiones 21-50: 1/2
                // - Sesiones 51-100: 2/3
                // - Sesiones 101+: 3/4
                if (this.sessionCount > 100) {
                    Random rnd = new Random();
                    chances = rnd.nextInt(4);
                } else if (this.sessionCount > 50) {
                    Random rnd = new Random();
                    chances = rnd.nextInt(3);
                } else if (this.sessionCount > 20 ){
                    Random rnd = new Random();
                    chances = rnd.nextInt(2);
                }
                showAd = (chances > 0);
            }
        }
        return showAd;
    }

    /**
     * Shows the loaded interstitial and starts targetIntent when it is closed or fails to show.
     * With no ad, or with ads removed, the target starts at once. The ad is dropped after use, so
     * the next one comes from loadInterstitial on a later onResume.
     */
    private void startWithAd(final Intent targetIntent) {
        if (!adsRemoved && interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                    startActivity(targetIntent);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    interstitialAd = null;
                    startActivity(targetIntent);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Grabar el instante en que se muestra un anuncio
                    SharedPreferences configSettings = getSharedPreferences("DalrenixConfigFILE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = configSettings.edit();
                    // shouldShowAd compares against this timestamp for its 50-second gap.
                    editor.putLong("timestamp_anuncio", new Date().getTime());
                    editor.apply();
                }
            });
            interstitialAd.show(this);

        } else {
            // No hay anuncio cargado, saltarse los anuncios
            startActivity(targetIntent);
        }
    }

    /**
     * Advances startup once billing and sign-in have both settled, or when the 3-second fallback
     * fires. It first cancels queued handler work, so a pending post and the delayed fallback do
     * not run it again. Without stored consent it shows the consent dialog and returns with the
     * flags as they were, keeping the menu locked until a grant calls this method again.
     */
    private void continueStartup() {
        handler.removeCallbacksAndMessages(null);
        SharedPreferences initSettings = getSharedPreferences("init", MODE_PRIVATE);
        boolean consent = initSettings.getBoolean("consentimiento", false);
        if (!consent) {
            // consentDialogShown stops a second dialog when this method runs again, for instance
            // after onResume, while the first is still open.
            if (!isFinishing() && !consentDialogShown) {
                consentDialogShown = true;
                // The parent only supplies layout parameters; inflate with false does not attach
                // the view to it.
                final ViewGroup parent = (ViewGroup) findViewById(R.id.boton_jugar).getParent();
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_dar_consentimiento, parent, false);
                TextView textView = view.findViewById(R.id.enlace_privacidad);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                final String mensaje = getResources().getString(R.string.tit_dar_consentimiento);
                new AlertDialog.Builder(this)
                        .setTitle(mensaje)
                        .setView(view)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(R.string.no,
                                (DialogInterface dialog, int id) -> showNoConsentInfo(mensaje, parent, dialog, id))
                        .setNegativeButton(R.string.aceptar,
                                (DialogInterface dialog, int id) -> grantConsentFromDialog(dialog, id))
                        .create().show();
            }
            return;
        }
        // Asegurarse de que sepa que ya hay configuración
        if (configLoading) {
            // Reached when the fallback fires before billing answered. The local counter decides
            // the ad state, and no further continueStartup is posted.
            applyAdsState(true, false);
        }
        // startupPending is cleared before any dialog, so only one of the saved-game, other-games,
        // news or StartupTasks steps runs per activity instance, in that order of priority.
        if (startupPending && !isFinishing()) {
            startupPending = false;
            if (hasSavedGame()) {
                showRecoverDialog();
            } else if (showOtherGames) {
                showOtherGamesDialog();
            } else if (showNews) {
                showNewsDialog();
            } else {
                StartupTasks.run(this);
            }
        }
        // Clearing both flags here also unlocks the menu when the fallback ran ahead of billing or
        // sign-in. Their later callbacks only post this method again, which then just refreshes
        // the buttons.
        configLoading = false;
        busy = false;
        updateButtons();
    }

    /**
     * Tries to restore the earlier Google session without UI. The completion listener is bound to
     * this activity, so it is removed when the activity stops.
     */
    private void trySilentSignIn() {
        signInClient.silentSignIn().addOnCompleteListener(
                this,
                this::onSilentSignInComplete
        );
    }

    /**
     * Runs whether or not the silent sign-in succeeded. It logs a login event only when an account
     * is now present, always reloads saveData, clears busy, and posts continueStartup if billing
     * has already settled.
     */
    private void onSilentSignInComplete(final Task<GoogleSignInAccount> task) {
        if (isSignedIn()) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, "Google");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
        }
        loadBestScore();
        busy = false;
        if (!configLoading) {
            handler.post(this::continueStartup);
        }
    }

    private void onSignOutComplete(final Task<Void> task) {
        busy = false;
        updateButtons();
    }

    /**
     * Offered at startup when a stored game exists. The "no" label is on the positive button and
     * leads to discardSavedGame; "si" leads to resumeSavedGame. The dialog cannot be cancelled, so
     * one of the two always runs.
     */
    private void showRecoverDialog() {
        if (!isFinishing()) {
            final String titulo = getResources().getString(R.string.titulo_recuperar_partida);
            final String mensaje = getResources().getString(R.string.mensaje_recuperar_partida);
            new AlertDialog.Builder(this)
                    .setTitle(titulo)
                    .setMessage(mensaje)
                    .setCancelable(false)
                    .setPositiveButton(R.string.no, this::discardSavedGame)
                    .setNegativeButton(R.string.si, this::resumeSavedGame)
                    .create().show();
        }
    }

    /**
     * Shown at startup for the news notes and from the news button. Showing it writes
     * "novedades_mostradasV12", so onCreate no longer sets showNews on later starts.
     */
    private void showNewsDialog() {
        if (!isFinishing()) {
            ScrollView scroll = new ScrollView(this);
            TextView textView = new TextView(this);
            textView.setText(getResources().getString(R.string.mensaje_novedades));
            textView.setPadding(25,0,25,0);
            scroll.addView(textView);
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.titulo_novedades))
                    .setView(scroll)
                    .setPositiveButton(R.string.ok, InicioActivity::dismissNews)
                    .create().show();
            showNews = false;
            SharedPreferences initSettings = getSharedPreferences("init", MODE_PRIVATE);
            SharedPreferences.Editor editor = initSettings.edit();
            editor.putBoolean("novedades_mostradasV12", true);
            editor.apply();
        }
    }

    /**
     * Drops the stored game. saveData is loaded here when still null, because this dialog can
     * appear through the 3-second fallback before the silent sign-in has run loadBestScore.
     */
    private void discardSavedGame(final DialogInterface dialog, int i) {
        SharedPreferences saveGameSettings = getSharedPreferences("DalrenixSaveGameFILE", MODE_PRIVATE);
        SharedPreferences.Editor editor = saveGameSettings.edit();
        editor.putBoolean("partida_grabada", false);
        editor.apply();
        if (saveData == null) {
            saveData = new GameState();
            saveData.load(this);
        }
        new BoardSettings(this);
        // Abandoned-game statistics are recorded only in game mode 1. The saved-game
        // flag is cleared above in every case.
        if (BoardSettings.getInstance().getGameMode() == 1) {
            // The player count is shifted down by one, so 2, 3 and 4 players update the counters for
            // 1 to 3 opponents. Difficulties outside 1 to 9 are not counted.
            int opponents = BoardSettings.getInstance().getPlayerCount() - 1;
            int difficulty = BoardSettings.getInstance().getDifficulty();
            // Actualizar historial de juegos
            switch (opponents) {
                case 1:
                    saveData.abandoned1Opponent++;
                    break;
                case 2:
                    saveData.abandoned2Opponents++;
                    break;
                case 3:
                    saveData.abandoned3Opponents++;
                    break;
            }
            switch (difficulty) {
                case 1:
                    saveData.abandonedLevel1++;
                    break;
                case 2:
                    saveData.abandonedLevel2++;
                    break;
                case 3:
                    saveData.abandonedLevel3++;
                    break;
                case 4:
                    saveData.abandonedLevel4++;
                    break;
                case 5:
                    saveData.abandonedLevel5++;
                    break;
                case 6:
                    saveData.abandonedLevel6++;
                    break;
                case 7:
                    saveData.abandonedLevel7++;
                    break;
                case 8:
                    saveData.abandonedLevel8++;
                    break;
                case 9:
                    saveData.abandonedLevel9++;
                    break;
            }
            // An abandoned game counts as a loss for the streak counters.
            saveData.winStreak = 0;
            saveData.lossStreak++;
            saveData.save(this);
        }
    }

    /**
     * Opens the game screen with the ad and sign-in state as extras, possibly behind an
     * interstitial.
     */
    private void resumeSavedGame(final DialogInterface dialog, int i) {
        final Intent intent = new Intent(this, DalrenixActivity.class);
        intent.putExtra("ixrabex.dalrenix.sin_anuncios", adsRemoved);
        intent.putExtra("ixrabex.dalrenix.conectar", isSignedIn());
        if (shouldShowAd()) {
            startWithAd(intent);
        } else {
            startActivity(intent);
        }
    }

    private static void dismissNews(final DialogInterface dialog, int i) {
        // No hacer nada
    }

    /**
     * Shown at startup every tenth session. Tapping the image opens the games website in a
     * browser.
     */
    private void showOtherGamesDialog() {
        if (!isFinishing()) {
            showOtherGames = false;
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.otros_juegos);
            imageView.setOnClickListener(this::openGamesWebsite);
            ScrollView scroll = new ScrollView(this);
            scroll.addView(imageView);
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.titulo_juegos_don_naipe)
                    .setView(scroll)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private void openGamesWebsite(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getResources().getString(R.string.url_juegos_don_naipe)));
        startActivity(browserIntent);
    }

    /**
     * Every menu button. onCreate wires each one to onClick, and updateButtons enables or disables
     * them together.
     */
    private static final int[] buttonIds = {
            R.id.boton_sin_anuncios,
            R.id.boton_jugar,
            R.id.boton_clasif,
            R.id.boton_hitos,
            R.id.boton_estad,
            R.id.boton_conectar,
            R.id.boton_novedades,
            R.id.boton_tut,
            R.id.boton_signin,
            R.id.boton_signout,
            R.id.boton_privacidad
    };


    /**
     * Request code 9001 is the one the sign-in button uses in onClick. The leaderboard and
     * achievement screens use 5001 and 5000, and their results are not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001 ){
            // Ha vuelto de la pantalla que pide la autenticación, recoger la cuenta de google
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Ahora obtenemos la tarea (task) que nos indicará si la obtencion de la cuenta de google fue exitosa
            try {
                // Obtenemos la cuenta de google
                task.getResult(ApiException.class);
                // Registrar el inicio de sesión
                if (isSignedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.METHOD, "Google");
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                }
                // Reflejar el estado en el input
                busy = false;
                updateButtons();
                // Enviar marcador eurómetro
                loadBestScore();
            } catch (ApiException e) {
                // busy is cleared on both outcomes so the menu is not left locked.
                busy = false;
                updateButtons();
                if (!isFinishing()) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.sesion_otro_fallo)
                            .setNeutralButton(android.R.string.ok, null)
                            .show();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Fetched once per click. The leaderboard and achievement branches check it for null after
        // isSignedIn, since the two read the last account separately.
        final GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        if (view.getId() == R.id.boton_conectar) {
            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.extra_compartir));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.mensaje_compartir));
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.titulo_compartir)));
        } else if (view.getId() == R.id.boton_novedades) {
            showNewsDialog();
        } else if (view.getId() ==  R.id.boton_clasif) {
            if (isSignedIn()) {
                if (acct == null) {
                    return;
                }
                // Mostrar la interfaz de clasificación
                Games.getLeaderboardsClient(this, acct).getAllLeaderboardsIntent().addOnSuccessListener(this::launchLeaderboards);
            } else if (isFinishing() == false) {
                new AlertDialog.Builder(this)
                    .setMessage(R.string.clasif_no_disponible)
                    .setNeutralButton(android.R.string.ok, null)
                    .create().show();
            }
        } else if (view.getId() ==  R.id.boton_hitos) {
            if (isSignedIn()) {
                if (acct == null) {
                    return;
                }
                // Mostrar la interfaz de hitos
                Games.getAchievementsClient(this, acct).getAchievementsIntent().addOnSuccessListener((Intent intent) -> launchAchievements(intent));
            } else if (isFinishing() == false) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.hitos_no_disponibles)
                        .setNeutralButton(android.R.string.ok, null)
                        .create().show();
            }
        } else if (view.getId() == R.id.boton_signin) {
            startActivityForResult(
                    signInClient.getSignInIntent(),
                    9001
            );
        } else if (view.getId() == R.id.boton_signout) {
            signOut();
        } else if (view.getId() == R.id.boton_sin_anuncios) {
            // The purchase flow needs both a successful billing check and loaded SKU details;
            // otherwise the store-unavailable message is shown.
            if (subscriptionActive && adsRemovalDetails != null) {
                if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(adsRemovalDetails)
                            .build();
                    billingClient.launchBillingFlow(this, billingFlowParams);
                } else if (isFinishing() == false) {
                    // No hay tienda de Play
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.subscripcion_no_disponible)
                            .setNeutralButton(android.R.string.ok, null)
                            .show();
                }
            } else if (isFinishing() == false) {
                // No hay tienda de Play
                new AlertDialog.Builder(this)
                        .setMessage(R.string.tienda_no_disponible)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }

        } else if (view.getId() == R.id.boton_jugar) {
            // Play goes to the configuration screen, passing whether ads are removed and whether a
            // Google account is signed in.
            final Intent intent = new Intent(this, ConfigActivity.class);
            intent.putExtra("ixrabex.dalrenix.sin_anuncios", adsRemoved);
            intent.putExtra("ixrabex.dalrenix.conectar", isSignedIn());
            if (shouldShowAd()) {
                startWithAd(intent);
            } else {
                startActivity(intent);
            }
            return;
        } else if (view.getId() ==  R.id.boton_tut) {
            firebaseAnalytics.logEvent("tutorial_begin", null);
            startActivity(new Intent(this, TutorialActivity.class));
            return;
        } else if (view.getId() ==  R.id.boton_estad) {
            final Intent intent = new Intent(this, EstadActivity.class);
            intent.putExtra("ixrabex.dalrenix.sin_anuncios", adsRemoved);
            startActivity(intent);
            return;
        } else if (view.getId() ==  R.id.boton_privacidad) {
            final ViewGroup parent = (ViewGroup) findViewById(R.id.boton_jugar).getParent();
            View policyView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_ver_politica, parent, false);
            TextView textView = policyView.findViewById(R.id.enlace_privacidad);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            final String titulo = getResources().getString(R.string.tit_politica);
            if (!isFinishing()) {
                new AlertDialog.Builder(this)
                        .setTitle(titulo)
                        .setView(policyView)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                InicioActivity::dismissPolicy)
                        .create().show();
            }
        }
    }

    private static void dismissPolicy(final DialogInterface dialog, int id) {
        // No hacer nada
    }

    /**
     * Started with request code 5001, which onActivityResult does not handle.
     */
    private void launchLeaderboards(final Intent intent) {
        startActivityForResult(intent, 5001);
    }

    /**
     * Accept on the first consent dialog: stores consent in the "init" preferences, logs it, and
     * reruns continueStartup, which now passes the consent check.
     */
    private void grantConsentFromDialog(final DialogInterface dialog, int id) {
        SharedPreferences initSettings = getSharedPreferences("init", MODE_PRIVATE);
        SharedPreferences.Editor editor = initSettings.edit();
        editor.putBoolean("consentimiento", true);
        editor.apply();
        firebaseAnalytics.logEvent("consentimiento", null);
        // Ahora que el usuario dio el consentimiento, continuar con el inicio
        continueStartup();

    }

    /**
     * Second step after declining: explains why consent is needed. Its only button reopens the
     * consent form through showConsentForm.
     */
    private void showNoConsentInfo(final String mensaje, final ViewGroup parent,
                                          final DialogInterface dialog, int i) {
        final String mensaje2 = getResources().getString(R.string.info_no_consentimiento);
        new AlertDialog.Builder(this)
                .setTitle(mensaje)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(mensaje2)
                .setCancelable(false)
                .setNegativeButton(R.string.ok,
                        (DialogInterface dialog2, int id2) -> showConsentForm(parent, mensaje, dialog2, id2))
                .create().show();
    }

    /**
     * Final consent form: accepting stores consent and continues startup through grantConsent,
     * while the exit button finishes the activity.
     */
    private void showConsentForm(final ViewGroup parent, final String mensaje, final DialogInterface dialog, int i) {
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_dar_consentimiento, parent, false);
        TextView textView = view.findViewById(R.id.enlace_privacidad);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(this)
                .setTitle(mensaje)
                .setView(view)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.salir,
                        (DialogInterface dialog2, int id2) -> exitApp(dialog2, id2))
                .setNegativeButton(R.string.aceptar,
                        (DialogInterface dialog2, int id2) -> grantConsent(dialog2, id2))
                .create().show();
    }

    private void exitApp(final DialogInterface dialog, int id) {
        finish();
    }

    /**
     * Same effect as grantConsentFromDialog, reached from the repeated consent form.
     */
    private void grantConsent(final DialogInterface dialog, int id) {
        SharedPreferences initSettings = getSharedPreferences("init", MODE_PRIVATE);
        SharedPreferences.Editor editor = initSettings.edit();
        editor.putBoolean("consentimiento", true);
        editor.apply();
        firebaseAnalytics.logEvent("consentimiento", null);
        // Ahora que el usuario dio el consentimiento, continuar con el inicio
        continueStartup();

    }

    private void launchAchievements(final Intent intent) {
        startActivityForResult(intent, 5000);
    }

    /**
     * Sets up sign-in, click handling, ad SDK start-up, session counting and notification
     * scheduling. It then raises all three startup flags and starts the billing check; onResume
     * follows and starts the silent sign-in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Opciones de autenticación con Google Sign-In
        // No se necesita poner nada para Play Games porque una vez autenticado con Google, inmediatamente está conectado a Play Games
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .build();
        // Creamos el cliente que permite realizar la acciones
        signInClient = GoogleSignIn.getClient(this, signInOptions);

        // Handler() binds to the thread running onCreate, the main thread, so posted updateButtons
        // and continueStartup calls run there.
        handler = new Handler();
        // Asignar handlers
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }

        /// Inicializar los anuncios
        MobileAds.initialize(this,
                this::onAdsInitialized
        );

        //// Obtener preferencias de usuario ////
        // Obtener bandera de presentacion de novedades
        SharedPreferences initSettings = getSharedPreferences("init", MODE_PRIVATE);
        boolean novedades_mostradas = initSettings.getBoolean("novedades_mostradasV12", false);
        if (!novedades_mostradas) {
            showNews = true;
        }
        // Obtener contador de sesiones
        sessionCount = initSettings.getInt("sesiones", 0);
        // Incremented before saving, so the first launch is session 1.
        sessionCount++;
        final SharedPreferences.Editor initEditor = initSettings.edit();
        initEditor.putInt("sesiones", sessionCount);
        initEditor.apply();
        // Sessions 10, 20, 30 and so on offer the other-games dialog.
        if ((sessionCount % 10) == 0) {
            showOtherGames = true;
        }

        // Calendarizar notificaciones
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scheduleNotifications();
        }
        // Falta iniciar sesión
        startupPending = true;
        busy = true;
        configLoading = true;
        updateButtons();
        initBilling();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the billing connection opened in initBilling.
        billingClient.endConnection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitial();
        // Esperando a conectar con el servicio de Google Play Games
        busy = true;
        updateButtons();
        // Obtener la cuenta con la que se autenticó la sesión la primera vez
        if (!signOutPending) {
            trySilentSignIn();
        } else {
            // After a sign-out requested in this instance no silent sign-in runs, so nothing else
            // would clear busy.
            busy = false;
        }

        // If neither billing nor sign-in is pending, startup continues at once. Otherwise a 3000
        // ms delayed call forces it even if one of them never answers.
        if (!configLoading && !busy) {
            continueStartup();
        } else {
            handler.postDelayed(this::continueStartup, 3000);
        }
    }


    /**
     * Locks the menu and drops queued handler work, including the 3-second fallback; onResume sets
     * both up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        busy = true;
        updateButtons();
        handler.removeCallbacksAndMessages(null);
    }

}
