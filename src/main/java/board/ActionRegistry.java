package board;

/**
 * The 40 squares of the board, indexed 0 to 39. The corners are the start (0), the jail (12), the
 * rest square (20) and the go-to-jail square (32); the stations (airports) stand at 5, 15, 25 and
 * 35, and the two utilities are the motorway (10) and the ferry (28).
 */
public class ActionRegistry {

    // Colours of the eight groups, as ARGB values
    private static final int[] COLORS = {0xFF8B5A2B, 0xFF8FD3F0, 0xFFD0479A, 0xFFF39A1E,
            0xFFE0252B, 0xFFF5E11C, 0xFF27A35A, 0xFF1E4FA8};
    // Price of one house in each group
    private static final int[] HOUSE_PRICES = {1000, 1000, 2000, 2000, 3000, 3000, 4000, 4000};

    // Built after the tables above, which its constructor reads
    private static final ActionRegistry INSTANCE = new ActionRegistry();

    private final BoardAction[] squares = new BoardAction[40];

    private ActionRegistry() {
        squares[0] = new BoardAction("Salida");
        squares[1] = street("Calle del Molino", 0, 1200);
        squares[2] = new CommunityAction("Caja de comunidad");
        squares[3] = street("Calle de la Fuente", 0, 1400);
        squares[4] = new FineAction("Impuesto de bienes", 2000);
        squares[5] = new Station("Aeropuerto Norte", 4000);
        squares[6] = street("Plaza del Mercado", 1, 2000);
        squares[7] = new ChanceAction("Suerte");
        squares[8] = street("Calle Mayor", 1, 2000);
        squares[9] = street("Paseo del Río", 1, 2400);
        squares[10] = new Utility("Autopista", 3000);
        squares[11] = street("Calle de las Flores", 2, 2800);
        squares[12] = new BoardAction("Cárcel");
        squares[13] = street("Avenida del Puerto", 2, 2800);
        squares[14] = street("Calle del Sol", 2, 3200);
        squares[15] = new Station("Aeropuerto Este", 4000);
        squares[16] = street("Calle de la Luna", 3, 3600);
        squares[17] = new CommunityAction("Caja de comunidad");
        squares[18] = street("Paseo de los Olmos", 3, 3600);
        squares[19] = street("Plaza de la Villa", 3, 4000);
        squares[20] = new BoardAction("Descanso");
        squares[21] = street("Calle del Teatro", 4, 4400);
        squares[22] = new ChanceAction("Suerte");
        squares[23] = street("Avenida de la Costa", 4, 4400);
        squares[24] = street("Calle de los Artistas", 4, 4800);
        squares[25] = new Station("Aeropuerto Sur", 4000);
        squares[26] = street("Plaza de la Catedral", 5, 5200);
        squares[27] = street("Calle del Castillo", 5, 5200);
        squares[28] = new Utility("Ferri", 3000);
        squares[29] = street("Paseo del Parque", 5, 5600);
        squares[30] = new CommunityAction("Caja de comunidad");
        squares[31] = street("Avenida de los Pinos", 6, 6000);
        squares[32] = new JailAction("A la cárcel");
        squares[33] = street("Calle de la Colina", 6, 6000);
        squares[34] = street("Paseo Marítimo", 6, 6400);
        squares[35] = new Station("Aeropuerto Oeste", 4000);
        squares[36] = new ChanceAction("Suerte");
        squares[37] = street("Avenida de las Torres", 7, 7000);
        squares[38] = new FineAction("Impuesto de lujo", 1500);
        squares[39] = street("Gran Paseo Real", 7, 8000);
    }

    private static Street street(String name, int group, int price) {
        return new Street(name, group, COLORS[group], price, HOUSE_PRICES[group]);
    }

    public static ActionRegistry getInstance() {
        return INSTANCE;
    }

    // null off the board: the screen asks for -2 to hide the square's card.
    public BoardAction getSquare(int square) {
        return square >= 0 && square < 40 ? squares[square] : null;
    }
}
