package board;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ixrabex.dalrenix.R;

/**
 * The game's settings, read once from the "DalrenixConfigFILE" preferences that ConfigActivity
 * writes. Building one makes it the instance getInstance returns.
 */
public class BoardSettings {

    // Strategy class of each level, from level 1
    private static final String[] STRATEGIES = {
        "ixrabex.dalrenix.jugadores.EstrategiaDalrenixBasica",
        "ixrabex.dalrenix.jugadores.EstrategiaDalrenixMedia",
        "ixrabex.dalrenix.jugadores.EstrategiaDalrenixPro"
    };

    // Characters ConfigActivity gives the four seats before any choice is saved
    private static final int[] DEFAULT_CHARACTERS = {7, 6, 1, 2};

    private static BoardSettings instance;

    private final int playerCount;
    private final String[] names = new String[4];
    private final String[] avatars = new String[4];
    private final boolean[] humans = new boolean[4];
    private final int[] levels = new int[4];
    private final int initialMoney;
    private final int animationDelay;
    private final boolean sound;
    private final int tokenLook;

    public BoardSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("DalrenixConfigFILE", Context.MODE_PRIVATE);
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        String[] keys = resources.getStringArray(R.array.lista_nombre_graelatino);
        String[] keyNames = resources.getStringArray(R.array.lista_nombre_graelatino_traducido);
        playerCount = preferences.getInt("num_jugs", 3);
        for (int i = 0; i < 4; i++) {
            names[i] = preferences.getString("nombre_" + i, keyNames[DEFAULT_CHARACTERS[i]]);
            avatars[i] = preferences.getString("jugador_" + i, keys[DEFAULT_CHARACTERS[i]]);
            humans[i] = preferences.getBoolean("humano_" + i, i == 0);
            // A computer player's level is the integer resource "nivel_" + its character's key.
            if (!humans[i] && i < playerCount) {
                levels[i] = resources.getInteger(resources.getIdentifier("nivel_" + avatars[i], "integer", packageName));
            }
        }
        initialMoney = preferences.getInt("dinero_ini", resources.getInteger(R.integer.dinero_ini_inicial));
        // "rapidez" is the animation delay itself: the game screen's speed setting stores its delay there.
        animationDelay = preferences.getInt("rapidez", resources.getInteger(R.integer.rapidez_rango) / 2);
        sound = preferences.getBoolean("sonido", true);
        tokenLook = preferences.getInt("color", 0);
        instance = this;
    }

    public static BoardSettings getInstance() {
        return instance;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public boolean isHuman(int player) {
        return humans[player];
    }

    public int getNumHumans() {
        int total = 0;
        for (int i = 0; i < playerCount; i++) {
            if (humans[i]) {
                total++;
            }
        }
        return total;
    }

    public String getPlayerName(int player) {
        return names[player];
    }

    // Key of the player's character, which names its drawables
    public String getAvatar(int player) {
        return avatars[player];
    }

    public int getDineroInicial() {
        return initialMoney;
    }

    // Sum of the computer players' levels, 1 to 9
    public int getDifficulty() {
        int total = 0;
        for (int i = 0; i < playerCount; i++) {
            total += levels[i];
        }
        return total;
    }

    // 1 for one human against the computer (the games the statistics count), 2 for several humans
    public int getGameMode() {
        return getNumHumans() == 1 ? 1 : 2;
    }

    // Base delay of the screen's animations, in milliseconds
    public int getRetrasoAnimacion() {
        return animationDelay;
    }

    // Whether sounds play
    public boolean isSoundEnabled() {
        return sound;
    }

    // Colour rotation of the tokens, 0 to 3
    public int getAspectoFichas() {
        return tokenLook;
    }

    // Class name of a computer player's strategy
    public String getEstrategia(int player) {
        return STRATEGIES[levels[player] - 1];
    }
}
