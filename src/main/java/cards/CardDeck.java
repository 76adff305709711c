/*
 * Holds the fixed chance and community cards as two arrays that draw reads by position and deck
 * flag. size gives each deck's length, so the caller can keep its own shuffled order of indices;
 * the arrays are built once in the single instance and never change.
 */
package cards;

/**
 * The two decks: chance (true) and community (false). GameSession keeps the shuffled order as a list
 * of indices and draws each card by its index.
 */
public class CardDeck {

    private static final CardDeck INSTANCE = new CardDeck();

    /**
     * Ten chance cards. A move card with target -1 moves by its flags instead: back three squares,
     * or to the nearest station.
     */
    private final Card[] chance = {
        new MoveCard(true, "Avanza hasta la Salida.", 0, false, false, true),
        new MoveCard(true, "Ve al Gran Paseo Real.", 39, false, false, true),
        new MoveCard(true, "Ve a la Calle del Teatro. Si pasas por la Salida, cobra.", 21, false, false, true),
        new MoveCard(true, "Avanza hasta el aeropuerto más cercano.", -1, false, true, true),
        new MoveCard(true, "Retrocede tres casillas.", -1, true, false, false),
        new JailCard(true, "Quedas libre de la cárcel. Guarda esta tarjeta.", true),
        new JailCard(true, "Ve directamente a la cárcel.", false),
        new PaymentCard(true, "El banco te paga un dividendo de 1500.", 1500, false),
        new PaymentCard(true, "Multa por exceso de velocidad: paga 1000.", -1000, false),
        new MultiplierCard(true, "Revisión de tu autopista y tu ferri: paga 500 por cada uno.", 500)
    };

    /**
     * Ten community cards. Negative payment amounts are charged to the drawer, and the birthday
     * card is per player, so each other player gives 500.
     */
    private final Card[] community = {
        new MoveCard(false, "Avanza hasta la Salida.", 0, false, false, true),
        new MoveCard(false, "Vuelve a la Calle del Molino.", 1, false, false, false),
        new JailCard(false, "Quedas libre de la cárcel. Guarda esta tarjeta.", true),
        new JailCard(false, "Ve directamente a la cárcel.", false),
        new PaymentCard(false, "Es tu cumpleaños: cada jugador te da 500.", 500, true),
        new PaymentCard(false, "Error del banco a tu favor: cobra 2000.", 2000, false),
        new PaymentCard(false, "Cobras una herencia de 1000.", 1000, false),
        new PaymentCard(false, "Vendes tus acciones: cobra 500.", 500, false),
        new PaymentCard(false, "Paga la factura del médico: 1500.", -1500, false),
        new PaymentCard(false, "Paga el seguro: 500.", -500, false)
    };

    private CardDeck() {
    }

    public static CardDeck instance() {
        return INSTANCE;
    }

    /**
     * index must lie in 0 to size(isChance) - 1, or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public Card draw(int index, boolean isChance) {
        return isChance ? chance[index] : community[index];
    }

    public int size(boolean isChance) {
        return isChance ? chance.length : community.length;
    }
}
