/*
 * Keeps a player's running game statistics, per-game counters and milestone flags as public
 * fields, persists them in one encrypted file, and turns the running totals into display lines.
 * load reads the file, decrypts it, splits it on newlines and assigns each value by its position.
 * save joins every field in that same order, encrypts the text and overwrites the file, so the two
 * methods together define the file format. reset and resetGame zero groups of fields and then call
 * save. buildSummary reads only the running totals and formats them through formatMoney and a
 * two-decimal DecimalFormat. Nothing in this class increments the counters, so their values come
 * only from load or from direct writes to the public fields.
 */
package dalrenix.state;

import android.content.Context;

import ixrabex.dalrenix.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A new instance starts with every counter at zero, every flag false and synced true. If load
 * finds no file, buildSummary sees exactly these values and returns a single games line showing
 * zero.
 */
public class GameState {

    /**
     * Index 0 in the saved file. Neither reset nor resetGame changes it.
     */
    public boolean synced = true;

    /**
     * Games won, lost and abandoned against one, two and three opponents, then by difficulty
     * level 1 to 9. The opponent counts sum to the games played, the divisor in buildSummary.
     */
    public long wins1Opponent = 0;
    /**
     * Each opponent group is a triple of wins, losses and abandoned games. buildSummary adds the
     * three values to get that group's game count and shows no lines for a group whose triple sums
     * to zero.
     */
    public long losses1Opponent = 0;
    public long abandoned1Opponent = 0;
    public long wins2Opponents = 0;
    public long losses2Opponents = 0;
    public long abandoned2Opponents = 0;
    public long wins3Opponents = 0;
    public long losses3Opponents = 0;
    public long abandoned3Opponents = 0;
    /**
     * The level triples never enter the overall game count, which comes from the opponent triples
     * alone. Each level gets its own lines in buildSummary only when its own triple sums to a
     * nonzero value.
     */
    public long winsLevel1 = 0;
    public long lossesLevel1 = 0;
    public long abandonedLevel1 = 0;
    public long winsLevel2 = 0;
    public long lossesLevel2 = 0;
    public long abandonedLevel2 = 0;
    public long winsLevel3 = 0;
    public long lossesLevel3 = 0;
    public long abandonedLevel3 = 0;
    public long winsLevel4 = 0;
    public long lossesLevel4 = 0;
    public long abandonedLevel4 = 0;
    public long winsLevel5 = 0;
    public long lossesLevel5 = 0;
    public long abandonedLevel5 = 0;
    public long winsLevel6 = 0;
    public long lossesLevel6 = 0;
    public long abandonedLevel6 = 0;
    public long winsLevel7 = 0;
    public long lossesLevel7 = 0;
    public long abandonedLevel7 = 0;
    public long winsLevel8 = 0;
    public long lossesLevel8 = 0;
    public long abandonedLevel8 = 0;
    public long winsLevel9 = 0;
    public long lossesLevel9 = 0;
    public long abandonedLevel9 = 0;
    /**
     * Properties, houses, hotels and wealth at the end of won, lost and abandoned games.
     * buildSummary divides them by the number of such games.
     */
    public long wonPropertyCount = 0;
    public long wonHouseCount = 0;
    public long wonHotelCount = 0;
    /**
     * The wealth totals are money amounts, printed through formatMoney both as totals and as
     * truncated per-game averages. formatMoney also groups the digits of negative amounts.
     */
    public long wonWealth = 0;
    public long lostPropertyCount = 0;
    public long lostHouseCount = 0;
    public long lostHotelCount = 0;
    public long lostWealth = 0;
    public long abandonedPropertyCount = 0;
    public long abandonedHouseCount = 0;
    public long abandonedHotelCount = 0;
    public long abandonedWealth = 0;
    /**
     * resetGame clears these per-game fields. reset clears them together with the running totals.
     */
    public long gamePropertyCount = 0;
    public long gameHouseCount = 0;
    public long gameHotelCount = 0;
    public long gameWealth = 0;
    /**
     * Each visit field ending in Total is summed across games, and its partner without Total
     * belongs to the current game. buildSummary reads only the Total fields, resetGame clears only
     * the per-game partners, and reset clears both.
     */
    public long railroadVisitsTotal = 0;
    public long specialVisitsTotal = 0;
    public long jailVisitsTotal = 0;
    public long unownedStreetVisitsTotal = 0;
    public long ownStreetVisitsTotal = 0;
    public long otherStreetVisitsTotal = 0;
    public long otherSquareVisitsTotal = 0;
    public long railroadVisits = 0;
    public long specialVisits = 0;
    public long jailVisits = 0;
    public long unownedStreetVisits = 0;
    public long ownStreetVisits = 0;
    public long otherStreetVisits = 0;
    public long otherSquareVisits = 0;
    /**
     * The auction counters follow the same split: the Total pair accumulates across games and the
     * plain pair is cleared by resetGame. buildSummary reports only the Total pair.
     */
    public long auctionsWonTotal = 0;
    public long auctionsLostTotal = 0;
    public long auctionsWon = 0;
    public long auctionsLost = 0;
    /**
     * Here the running totals carry a total prefix rather than a Total suffix. The four total
     * fields form two pairs, proposed trades and received trades, and buildSummary takes a
     * percentage within each pair separately.
     */
    public long totalTradesAccepted = 0;
    public long totalTradesRejected = 0;
    public long totalTradesReceivedAccepted = 0;
    public long totalTradesReceivedRejected = 0;
    public long tradesAccepted = 0;
    public long tradesRejected = 0;
    public long tradesReceivedAccepted = 0;
    public long tradesReceivedRejected = 0;
    /**
     * Rents keep a count and an amount for each direction. buildSummary divides each amount by its
     * count to get the average per rent, so the two fields of a pair must change together for that
     * average to mean anything.
     */
    public long totalRentsCollectedCount = 0;
    public long totalRentsCollectedAmount = 0;
    public long totalRentsPaidCount = 0;
    public long totalRentsPaidAmount = 0;
    public long rentsCollectedCount = 0;
    public long rentsCollectedAmount = 0;
    public long rentsPaidCount = 0;
    public long rentsPaidAmount = 0;
    /**
     * eurometer, the win and loss counts and the milestone flags below are saved and loaded, but
     * reset and resetGame never clear them.
     */
    public long eurometer = 0;
    /**
     * These five are ints and are read back with Integer.parseInt. A saved text outside int range
     * throws NumberFormatException and ends load at that position.
     */
    public int unbrokenWins = 0;
    public int wins = 0;
    public int bestBalance = 0;
    public int winStreak = 0;
    public int lossStreak = 0;
    /**
     * Each flag is saved as the text String.valueOf gives for it and read back with
     * Boolean.parseBoolean. Any text other than a case-insensitive match for true therefore loads
     * as false rather than failing.
     */
    public boolean winStreak3Milestone = false;
    public boolean winStreak6Milestone = false;
    public boolean winStreak10Milestone = false;
    public boolean lossStreak5Milestone = false;
    public boolean bankruptcySavedMilestone = false;
    public boolean overpriceRentMilestone = false;
    public boolean bigRentMilestone = false;
    public boolean cheapAuctionMilestone = false;
    public boolean airportMilestone = false;
    public boolean holdingMilestone = false;
    public boolean humans2Milestone = false;
    public boolean humans3Milestone = false;
    public boolean humans4Milestone = false;
    public boolean housingComplexMilestone = false;
    public boolean houses20Milestone = false;
    public boolean houses35Milestone = false;
    public boolean houses50Milestone = false;
    public boolean monopolyMilestone1 = false;
    public boolean monopolyMilestone2 = false;
    public boolean monopolyMilestone3 = false;
    public boolean monopolyMilestone4 = false;
    public boolean monopolyMilestone5 = false;
    public boolean monopolyMilestone6 = false;
    public boolean monopolyMilestone7 = false;
    public boolean monopolyMilestone8 = false;
    public boolean rejectedTrades10Milestone = false;

    // Groups the digits with the given separator and appends the euro sign
    public static String formatMoney(String separator, long amount) {
        // String.valueOf gives the plain decimal digits, with a leading minus sign for negative
        // amounts. No locale grouping is applied, so every separator comes from the cuts below.
        String formatted = String.valueOf(amount);
        // Positive amounts get cuts at 3, 7, 11 and 15 characters from the end. Each later
        // position counts the separators already inserted, so the positions hold for a
        // one-character separator. With "." as separator, 1234567 becomes 1234.567; that is 8
        // characters, more than 7, so it becomes 1.234.567.
        if (amount > 0) {
            if (formatted.length() > 3)
                formatted = formatted.substring(0, formatted.length() - 3) + separator + formatted.substring(formatted.length() - 3);
            // This runs on the string the first cut produced. It is longer than 7 only when the
            // digits alone exceed 6, so 123456 becomes 123.456 and stays that way.
            if (formatted.length() > 7)
                formatted = formatted.substring(0, formatted.length() - 7) + separator + formatted.substring(formatted.length() - 7);
            if (formatted.length() > 11)
                formatted = formatted.substring(0, formatted.length() - 11) + separator + formatted.substring(formatted.length() - 11);
            if (formatted.length() > 15)
                formatted = formatted.substring(0, formatted.length() - 15) + separator + formatted.substring(formatted.length() - 15);
        } else {
            // Zero and negative amounts land here. Each length threshold is one higher so the
            // minus sign never counts as a digit. -1234 has 5 characters and becomes -1.234, while
            // -123 has 4 and stays ungrouped. Zero comes out as 0 followed by the euro sign.
            if (formatted.length() > 4)
                formatted = formatted.substring(0, formatted.length() - 3) + separator + formatted.substring(formatted.length() - 3);
            if (formatted.length() > 8)
                formatted = formatted.substring(0, formatted.length() - 7) + separator + formatted.substring(formatted.length() - 7);
            if (formatted.length() > 12)
                formatted = formatted.substring(0, formatted.length() - 11) + separator + formatted.substring(formatted.length() - 11);
            if (formatted.length() > 16)
                formatted = formatted.substring(0, formatted.length() - 15) + separator + formatted.substring(formatted.length() - 15);
        }
        return formatted + "\u20ac";
    }

    /**
     * Replaces the fields with the saved values, in the fixed positions that save writes. Call it
     * before buildSummary or save on a fresh instance; otherwise a later save would overwrite the
     * file with the default values.
     */
    public void load(Context context) {
        try {
            // openFileInput looks in the app's private files directory under the same name that
            // save writes. If the file is absent, the FileNotFoundException is caught below and
            // every field keeps its current value.
            java.io.FileInputStream inputStream = context.openFileInput ( "examplegames.datos_dalrenix" );
            StringBuilder sb = new StringBuilder();
            // The file is read one byte at a time until read returns -1 at end of stream. Each
            // byte value from 0 to 255 is appended as the char with that code, and the decrypted
            // text is assembled from this string.
            int ch = inputStream.read();
            while (ch != -1) {
                sb.append((char) ch);
                ch = inputStream.read();
            }
            // The stream is closed only after the whole file has been read into the builder.
            String encrypted = sb.toString();
            inputStream.close();
            // The first argument is the same string that save passes to TextCipher.encrypt. If the
            // two ever differ, the text decrypted here will not match what save wrote.
            String content = TextCipher.decrypt("Dalrenix es un juego de finanzas y propiedades cojonudo, mucho mejor que el tru\u00f1o del Monopoly", encrypted);
            // String.split removes trailing empty strings. save writes no newline after the last
            // value, so a complete file gives 119 entries, positions 0 to 118. Any blank line
            // inside the text would shift every later position.
            String[] values = content.split("\n");
            // Boolean.parseBoolean never throws, so a garbled first line just sets synced to false
            // and parsing goes on to the numbers.
            this.synced = Boolean.parseBoolean(values[0]);
            // These indices are the file format: 0 synced, 1 to 9 games by opponents, 10 to 36 by
            // level, 37 to 52 end-of-game totals, 53 to 66 visits, 67 to 70 auctions, 71 to 78
            // trades, 79 to 86 rents, 87 eurometer, 88 to 92 win and loss counts, 93 to 118
            // milestone flags. Each index must equal that value's position in save.
            wins1Opponent = Long.parseLong(values[1]);
            losses1Opponent = Long.parseLong(values[2]);
            abandoned1Opponent = Long.parseLong(values[3]);
            wins2Opponents = Long.parseLong(values[4]);
            losses2Opponents = Long.parseLong(values[5]);
            abandoned2Opponents = Long.parseLong(values[6]);
            wins3Opponents = Long.parseLong(values[7]);
            losses3Opponents = Long.parseLong(values[8]);
            abandoned3Opponents = Long.parseLong(values[9]);
            winsLevel1 = Long.parseLong(values[10]);
            lossesLevel1 = Long.parseLong(values[11]);
            abandonedLevel1 = Long.parseLong(values[12]);
            winsLevel2 = Long.parseLong(values[13]);
            lossesLevel2 = Long.parseLong(values[14]);
            abandonedLevel2 = Long.parseLong(values[15]);
            winsLevel3 = Long.parseLong(values[16]);
            lossesLevel3 = Long.parseLong(values[17]);
            abandonedLevel3 = Long.parseLong(values[18]);
            winsLevel4 = Long.parseLong(values[19]);
            lossesLevel4 = Long.parseLong(values[20]);
            abandonedLevel4 = Long.parseLong(values[21]);
            winsLevel5 = Long.parseLong(values[22]);
            lossesLevel5 = Long.parseLong(values[23]);
            abandonedLevel5 = Long.parseLong(values[24]);
            winsLevel6 = Long.parseLong(values[25]);
            lossesLevel6 = Long.parseLong(values[26]);
            abandonedLevel6 = Long.parseLong(values[27]);
            winsLevel7 = Long.parseLong(values[28]);
            lossesLevel7 = Long.parseLong(values[29]);
            abandonedLevel7 = Long.parseLong(values[30]);
            winsLevel8 = Long.parseLong(values[31]);
            lossesLevel8 = Long.parseLong(values[32]);
            abandonedLevel8 = Long.parseLong(values[33]);
            winsLevel9 = Long.parseLong(values[34]);
            lossesLevel9 = Long.parseLong(values[35]);
            abandonedLevel9 = Long.parseLong(values[36]);
            wonPropertyCount = Long.parseLong(values[37]);
            wonHouseCount = Long.parseLong(values[38]);
            wonHotelCount = Long.parseLong(values[39]);
            wonWealth = Long.parseLong(values[40]);
            lostPropertyCount = Long.parseLong(values[41]);
            lostHouseCount = Long.parseLong(values[42]);
            lostHotelCount = Long.parseLong(values[43]);
            lostWealth = Long.parseLong(values[44]);
            abandonedPropertyCount = Long.parseLong(values[45]);
            abandonedHouseCount = Long.parseLong(values[46]);
            abandonedHotelCount = Long.parseLong(values[47]);
            abandonedWealth = Long.parseLong(values[48]);
            gamePropertyCount = Long.parseLong(values[49]);
            gameHouseCount = Long.parseLong(values[50]);
            gameHotelCount = Long.parseLong(values[51]);
            gameWealth = Long.parseLong(values[52]);
            railroadVisitsTotal = Long.parseLong(values[53]);
            specialVisitsTotal = Long.parseLong(values[54]);
            jailVisitsTotal = Long.parseLong(values[55]);
            unownedStreetVisitsTotal = Long.parseLong(values[56]);
            ownStreetVisitsTotal = Long.parseLong(values[57]);
            otherStreetVisitsTotal = Long.parseLong(values[58]);
            otherSquareVisitsTotal = Long.parseLong(values[59]);
            railroadVisits = Long.parseLong(values[60]);
            specialVisits = Long.parseLong(values[61]);
            jailVisits = Long.parseLong(values[62]);
            unownedStreetVisits = Long.parseLong(values[63]);
            ownStreetVisits = Long.parseLong(values[64]);
            otherStreetVisits = Long.parseLong(values[65]);
            otherSquareVisits = Long.parseLong(values[66]);
            auctionsWonTotal = Long.parseLong(values[67]);
            auctionsLostTotal = Long.parseLong(values[68]);
            auctionsWon = Long.parseLong(values[69]);
            auctionsLost = Long.parseLong(values[70]);
            totalTradesAccepted = Long.parseLong(values[71]);
            totalTradesRejected = Long.parseLong(values[72]);
            totalTradesReceivedAccepted = Long.parseLong(values[73]);
            totalTradesReceivedRejected = Long.parseLong(values[74]);
            tradesAccepted = Long.parseLong(values[75]);
            tradesRejected = Long.parseLong(values[76]);
            tradesReceivedAccepted = Long.parseLong(values[77]);
            tradesReceivedRejected = Long.parseLong(values[78]);
            totalRentsCollectedCount = Long.parseLong(values[79]);
            totalRentsCollectedAmount = Long.parseLong(values[80]);
            totalRentsPaidCount = Long.parseLong(values[81]);
            totalRentsPaidAmount = Long.parseLong(values[82]);
            rentsCollectedCount = Long.parseLong(values[83]);
            rentsCollectedAmount = Long.parseLong(values[84]);
            rentsPaidCount = Long.parseLong(values[85]);
            rentsPaidAmount = Long.parseLong(values[86]);
            eurometer = Long.parseLong(values[87]);
            // From here to position 92 the values are ints. A number beyond int range stops the
            // load here, after every long field above has already been replaced.
            unbrokenWins = Integer.parseInt(values[88]);
            wins = Integer.parseInt(values[89]);
            bestBalance = Integer.parseInt(values[90]);
            winStreak = Integer.parseInt(values[91]);
            lossStreak = Integer.parseInt(values[92]);
            // Flag parsing cannot throw on content. From this point only a short file, with fewer
            // than 119 entries, raises an exception, as an ArrayIndexOutOfBoundsException.
            winStreak3Milestone = Boolean.parseBoolean(values[93]);
            winStreak6Milestone = Boolean.parseBoolean(values[94]);
            winStreak10Milestone = Boolean.parseBoolean(values[95]);
            lossStreak5Milestone = Boolean.parseBoolean(values[96]);
            bankruptcySavedMilestone = Boolean.parseBoolean(values[97]);
            overpriceRentMilestone = Boolean.parseBoolean(values[98]);
            bigRentMilestone = Boolean.parseBoolean(values[99]);
            cheapAuctionMilestone = Boolean.parseBoolean(values[100]);
            airportMilestone = Boolean.parseBoolean(values[101]);
            holdingMilestone = Boolean.parseBoolean(values[102]);
            humans2Milestone = Boolean.parseBoolean(values[103]);
            humans3Milestone = Boolean.parseBoolean(values[104]);
            humans4Milestone = Boolean.parseBoolean(values[105]);
            housingComplexMilestone = Boolean.parseBoolean(values[106]);
            houses20Milestone = Boolean.parseBoolean(values[107]);
            houses35Milestone = Boolean.parseBoolean(values[108]);
            houses50Milestone = Boolean.parseBoolean(values[109]);
            monopolyMilestone1 = Boolean.parseBoolean(values[110]);
            monopolyMilestone2 = Boolean.parseBoolean(values[111]);
            monopolyMilestone3 = Boolean.parseBoolean(values[112]);
            monopolyMilestone4 = Boolean.parseBoolean(values[113]);
            monopolyMilestone5 = Boolean.parseBoolean(values[114]);
            monopolyMilestone6 = Boolean.parseBoolean(values[115]);
            monopolyMilestone7 = Boolean.parseBoolean(values[116]);
            monopolyMilestone8 = Boolean.parseBoolean(values[117]);
            rejectedTrades10Milestone = Boolean.parseBoolean(values[118]);
        } catch (FileNotFoundException notFound) {
            // No saved data yet
        } catch (Exception ex) {
            // Every other failure is only printed: a cipher exception, a short file or a number
            // that does not parse. Fields assigned before the failing position keep their new
            // values and the rest keep their old ones, so the object can hold a mix of saved and
            // earlier values.
            ex.printStackTrace();
        }
    }

    /**
     * Builds the statistics lines as formatted resource strings in a fixed order. Each block is
     * added only when its divisor is nonzero, so the list length and positions vary with the data.
     * The per-game fields are not read here.
     */
    public List<String> buildSummary(Context context) {
        // "#.##" prints at most two decimals, drops trailing zeros and uses the default locale's
        // decimal mark. One third of 100 gives "33.33" and 50.0 gives "50". Ties are rounded with
        // DecimalFormat's default half-even mode.
        NumberFormat twoDecimals = new DecimalFormat("#.##");

        // The order of the adds below is the order of the lines on screen. Any caller that reads
        // lines by position depends on which of the guarded blocks ran.
        List<String> list = new ArrayList<>();

        // These three sums are the same as wonGames, lostGames and abandonedGames further down,
        // which recompute them for the average blocks.
        long winsTotal = wins1Opponent + wins2Opponents + wins3Opponents;
        long lossesTotal = losses1Opponent + losses2Opponents + losses3Opponents;
        long abandonedTotal = abandoned1Opponent + abandoned2Opponents + abandoned3Opponents;
        // Abandoned games go into the same total as won and lost ones, so the three percentages
        // below add up to 100 before rounding.
        long gamesTotal = winsTotal + lossesTotal + abandonedTotal;
        // This line is always present, even when zero games are recorded. getString formats
        // gamesTotal into the resource's placeholder.
        list.add(context.getString(R.string.wealth_total, gamesTotal)); // Games
        // Without this guard, the double divisions would not throw on zero; they would produce
        // NaN, which DecimalFormat would then print.
        if (gamesTotal > 0) {
            list.add(context.getString(R.string.money_total, winsTotal)); // Wins Total
            // 100D forces double arithmetic, so nothing is truncated: 250 wins in a total of
            // 1000 gives "25".
            list.add(context.getString(R.string.money_percentage, twoDecimals.format(winsTotal * 100D / gamesTotal))); // Wins Percentage
            list.add(context.getString(R.string.property_total, lossesTotal)); // Losses Total
            list.add(context.getString(R.string.property_percentage, twoDecimals.format(lossesTotal * 100D / gamesTotal))); // Losses Percentage
            list.add(context.getString(R.string.debt_total, abandonedTotal)); // Abandoned Total
            list.add(context.getString(R.string.debt_percentage, twoDecimals.format(abandonedTotal * 100D / gamesTotal))); // Abandoned Percentage
        }

        // Each opponent group divides by its own game count, so its three percentages are shares
        // of that group only. 3 wins, 1 loss and 0 abandoned give "75", "25" and "0".
        long games1Opponent = wins1Opponent + losses1Opponent + abandoned1Opponent;
        if (games1Opponent != 0) {
            // The number passed as the label is the opponent count.
            list.add(context.getString(R.string.money_total_group, wins1Opponent, 1)); // Wins1OpponentTotal
            list.add(context.getString(R.string.money_percentage_group, twoDecimals.format(wins1Opponent * 100D / games1Opponent), 1)); // Wins1OpponentPercentage
            list.add(context.getString(R.string.property_total_group, losses1Opponent, 1)); // Losses1OpponentTotal
            list.add(context.getString(R.string.property_percentage_group, twoDecimals.format(losses1Opponent * 100D / games1Opponent), 1)); // Losses1OpponentPercentage
            list.add(context.getString(R.string.debt_total_group, abandoned1Opponent, 1)); // Abandoned1OpponentTotal
            list.add(context.getString(R.string.debt_percentage_group, twoDecimals.format(abandoned1Opponent * 100D / games1Opponent), 1)); // Abandoned1OpponentPercentage
        }

        // Same six lines as the one-opponent block, with 2 as the label argument and the
        // two-opponent triple as the data.
        long games2Opponents = wins2Opponents + losses2Opponents + abandoned2Opponents;
        if (games2Opponents != 0) {
            list.add(context.getString(R.string.money_total_group, wins2Opponents, 2)); // Wins2OpponentsTotal
            list.add(context.getString(R.string.money_percentage_group, twoDecimals.format(wins2Opponents * 100D / games2Opponents), 2)); // Wins2OpponentsPercentage
            list.add(context.getString(R.string.property_total_group, losses2Opponents, 2)); // Losses2OpponentsTotal
            list.add(context.getString(R.string.property_percentage_group, twoDecimals.format(losses2Opponents * 100D / games2Opponents), 2)); // Losses2OpponentsPercentage
            list.add(context.getString(R.string.debt_total_group, abandoned2Opponents, 2)); // Abandoned2OpponentsTotal
            list.add(context.getString(R.string.debt_percentage_group, twoDecimals.format(abandoned2Opponents * 100D / games2Opponents), 2)); // Abandoned2OpponentsPercentage
        }

        // Same again for three opponents. The resource strings are shared with the blocks above
        // and only the label argument differs.
        long games3Opponents = wins3Opponents + losses3Opponents + abandoned3Opponents;
        if (games3Opponents != 0) {
            list.add(context.getString(R.string.money_total_group, wins3Opponents, 3)); // Wins3OpponentsTotal
            list.add(context.getString(R.string.money_percentage_group, twoDecimals.format(wins3Opponents * 100D / games3Opponents), 3)); // Wins3OpponentsPercentage
            list.add(context.getString(R.string.property_total_group, losses3Opponents, 3)); // Losses3OpponentsTotal
            list.add(context.getString(R.string.property_percentage_group, twoDecimals.format(losses3Opponents * 100D / games3Opponents), 3)); // Losses3OpponentsPercentage
            list.add(context.getString(R.string.debt_total_group, abandoned3Opponents, 3)); // Abandoned3OpponentsTotal
            list.add(context.getString(R.string.debt_percentage_group, twoDecimals.format(abandoned3Opponents * 100D / games3Opponents), 3)); // Abandoned3OpponentsPercentage
        }

        // The level blocks use their own resource strings and divide by each level's own game
        // count. Level 1 with 1 win and 3 losses gives "25" and "75".
        long gamesLevel1 = winsLevel1 + lossesLevel1 + abandonedLevel1;
        if (gamesLevel1 != 0) {
            // The number passed as the label is the difficulty level.
            list.add(context.getString(R.string.sales_total_group, winsLevel1, 1)); // WinsLevel1Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(winsLevel1 * 100D / gamesLevel1), 1)); // WinsLevel1Percentage
            list.add(context.getString(R.string.rents_total_group, lossesLevel1, 1)); // LossesLevel1Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(lossesLevel1 * 100D / gamesLevel1), 1)); // LossesLevel1Percentage
            list.add(context.getString(R.string.taxes_total_group, abandonedLevel1, 1)); // AbandonedLevel1Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(abandonedLevel1 * 100D / gamesLevel1), 1)); // AbandonedLevel1Percentage
        }

        // Each remaining level block repeats the same six lines with its own triple and its level
        // number as the label.
        long gamesLevel2 = winsLevel2 + lossesLevel2 + abandonedLevel2;
        if (gamesLevel2 != 0) {
            list.add(context.getString(R.string.sales_total_group, winsLevel2, 2)); // WinsLevel2Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(winsLevel2 * 100D / gamesLevel2), 2)); // WinsLevel2Percentage
            list.add(context.getString(R.string.rents_total_group, lossesLevel2, 2)); // LossesLevel2Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(lossesLevel2 * 100D / gamesLevel2), 2)); // LossesLevel2Percentage
            list.add(context.getString(R.string.taxes_total_group, abandonedLevel2, 2)); // AbandonedLevel2Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(abandonedLevel2 * 100D / gamesLevel2), 2)); // AbandonedLevel2Percentage
        }

        long gamesLevel3 = winsLevel3 + lossesLevel3 + abandonedLevel3;
        if (gamesLevel3 != 0) {
            list.add(context.getString(R.string.sales_total_group, winsLevel3, 3)); // WinsLevel3Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(winsLevel3 * 100D / gamesLevel3), 3)); // WinsLevel3Percentage
            list.add(context.getString(R.string.rents_total_group, lossesLevel3, 3)); // LossesLevel3Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(lossesLevel3 * 100D / gamesLevel3), 3)); // LossesLevel3Percentage
            list.add(context.getString(R.string.taxes_total_group, abandonedLevel3, 3)); // AbandonedLevel3Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(abandonedLevel3 * 100D / gamesLevel3), 3)); // AbandonedLevel3Percentage
        }

        long gamesLevel4 = winsLevel4 + lossesLevel4 + abandonedLevel4;
        if (gamesLevel4 != 0) {
            list.add(context.getString(R.string.sales_total_group, winsLevel4, 4)); // WinsLevel4Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(winsLevel4 * 100D / gamesLevel4), 4)); // WinsLevel4Percentage
            list.add(context.getString(R.string.rents_total_group, lossesLevel4, 4)); // LossesLevel4Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(lossesLevel4 * 100D / gamesLevel4), 4)); // LossesLevel4Percentage
            list.add(context.getString(R.string.taxes_total_group, abandonedLevel4, 4)); // AbandonedLevel4Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(abandonedLevel4 * 100D / gamesLevel4), 4)); // AbandonedLevel4Percentage
        }

        long gamesLevel5 = winsLevel5 + lossesLevel5 + abandonedLevel5;
        if (gamesLevel5 != 0) {
            list.add(context.getString(R.string.sales_total_group, winsLevel5, 5)); // WinsLevel5Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(winsLevel5 * 100D / gamesLevel5), 5)); // WinsLevel5Percentage
            list.add(context.getString(R.string.rents_total_group, lossesLevel5, 5)); // LossesLevel5Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(lossesLevel5 * 100D / gamesLevel5), 5)); // LossesLevel5Percentage
            list.add(context.getString(R.string.taxes_total_group, abandonedLevel5, 5)); // AbandonedLevel5Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(abandonedLevel5 * 100D / gamesLevel5), 5)); // AbandonedLevel5Percentage
        }

        long gamesLevel6 = winsLevel6 + lossesLevel6 + abandonedLevel6;
        if (gamesLevel6 != 0) {
            list.add(context.getString(R.string.sales_total_group, winsLevel6, 6)); // WinsLevel6Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(winsLevel6 * 100D / gamesLevel6), 6)); // WinsLevel6Percentage
            list.add(context.getString(R.string.rents_total_group, lossesLevel6, 6)); // LossesLevel6Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(lossesLevel6 * 100D / gamesLevel6), 6)); // LossesLevel6Percentage
            list.add(context.getString(R.string.taxes_total_group, abandonedLevel6, 6)); // AbandonedLevel6Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(abandonedLevel6 * 100D / gamesLevel6), 6)); // AbandonedLevel6Percentage
        }

        long gamesLevel7 = winsLevel7 + lossesLevel7 + abandonedLevel7;
        if (gamesLevel7 != 0) {
            list.add(context.getString(R.string.sales_total_group, winsLevel7, 7)); // WinsLevel7Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(winsLevel7 * 100D / gamesLevel7), 7)); // WinsLevel7Percentage
            list.add(context.getString(R.string.rents_total_group, lossesLevel7, 7)); // LossesLevel7Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(lossesLevel7 * 100D / gamesLevel7), 7)); // LossesLevel7Percentage
            list.add(context.getString(R.string.taxes_total_group, abandonedLevel7, 7)); // AbandonedLevel7Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(abandonedLevel7 * 100D / gamesLevel7), 7)); // AbandonedLevel7Percentage
        }

        long gamesLevel8 = winsLevel8 + lossesLevel8 + abandonedLevel8;
        if (gamesLevel8 != 0) {
            list.add(context.getString(R.string.sales_total_group, winsLevel8, 8)); // WinsLevel8Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(winsLevel8 * 100D / gamesLevel8), 8)); // WinsLevel8Percentage
            list.add(context.getString(R.string.rents_total_group, lossesLevel8, 8)); // LossesLevel8Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(lossesLevel8 * 100D / gamesLevel8), 8)); // LossesLevel8Percentage
            list.add(context.getString(R.string.taxes_total_group, abandonedLevel8, 8)); // AbandonedLevel8Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(abandonedLevel8 * 100D / gamesLevel8), 8)); // AbandonedLevel8Percentage
        }

        // Level 9 is the last one handled; a level outside 1 to 9 has no fields here.
        long gamesLevel9 = winsLevel9 + lossesLevel9 + abandonedLevel9;
        if (gamesLevel9 != 0) {
            list.add(context.getString(R.string.sales_total_group, winsLevel9, 9)); // WinsLevel9Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(winsLevel9 * 100D / gamesLevel9), 9)); // WinsLevel9Percentage
            list.add(context.getString(R.string.rents_total_group, lossesLevel9, 9)); // LossesLevel9Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(lossesLevel9 * 100D / gamesLevel9), 9)); // LossesLevel9Percentage
            list.add(context.getString(R.string.taxes_total_group, abandonedLevel9, 9)); // AbandonedLevel9Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(abandonedLevel9 * 100D / gamesLevel9), 9)); // AbandonedLevel9Percentage
        }

        // wonGames sums the wins over the opponent counts; lostGames below sums the losses and
        // abandonedGames the abandoned games.
        long wonGames = wins1Opponent + wins2Opponents + wins3Opponents;
        // The property, house and hotel totals below are divided by won games only, giving
        // per-game averages for games that ended in a win.
        if (wonGames != 0) {
            list.add(context.getString(R.string.wealth_transactions_total_group1, wonPropertyCount)); // WonPropertyTotal
            // These divide without ×100, so they are plain ratios rather than percentages. A
            // wonPropertyCount of 500 over 200 won games shows "2.5".
            list.add(context.getString(R.string.money_percentage_transactions_group1, twoDecimals.format((double) wonPropertyCount / (double) wonGames))); // WonPropertyAverage
            list.add(context.getString(R.string.wealth_percentage_transactions_group1, wonHouseCount)); // WonHouseTotal
            list.add(context.getString(R.string.property_percentage_transactions_group1, twoDecimals.format((double) wonHouseCount / (double) wonGames))); // WonHouseAverage
            list.add(context.getString(R.string.wealth_debt_total_group1, wonHotelCount)); // WonHotelTotal
            list.add(context.getString(R.string.debt_percentage_transactions_group1, twoDecimals.format((double) wonHotelCount / (double) wonGames))); // WonHotelAverage
            // The formatMoney separator comes from the aux_symbol string resource, not from the
            // locale. The same resource call repeats on every money line below.
            list.add(context.getString(R.string.wealth_movements_total_group1, formatMoney(context.getResources().getString(R.string.aux_symbol), wonWealth))); // WonWealthTotal
            // wonWealth / wonGames is long division and truncates toward zero, unlike the double
            // ratios above. 1000 over 3 games shows 333 and -7 over 2 shows -3, each followed by
            // the euro sign.
            list.add(context.getString(R.string.movements_percentage_transactions_group1, formatMoney(context.getResources().getString(R.string.aux_symbol), wonWealth / wonGames))); // WonWealthAverage
        }

        // Same eight lines for lost games, with the group2 resource strings and the lost totals
        // divided by lostGames.
        long lostGames = losses1Opponent + losses2Opponents + losses3Opponents;
        if (lostGames != 0) {
            list.add(context.getString(R.string.wealth_transactions_total_group2, lostPropertyCount)); // LostPropertyTotal
            list.add(context.getString(R.string.money_percentage_transactions_group2, twoDecimals.format((double) lostPropertyCount / (double) lostGames))); // LostPropertyAverage
            list.add(context.getString(R.string.wealth_percentage_transactions_group2, lostHouseCount)); // LostHouseTotal
            list.add(context.getString(R.string.property_percentage_transactions_group2, twoDecimals.format((double) lostHouseCount / (double) lostGames))); // LostHouseAverage
            list.add(context.getString(R.string.wealth_debt_total_group2, lostHotelCount)); // LostHotelTotal
            list.add(context.getString(R.string.debt_percentage_transactions_group2, twoDecimals.format((double) lostHotelCount / (double) lostGames))); // LostHotelAverage
            list.add(context.getString(R.string.wealth_movements_total_group2, formatMoney(context.getResources().getString(R.string.aux_symbol), lostWealth))); // LostWealthTotal
            list.add(context.getString(R.string.movements_percentage_transactions_group2, formatMoney(context.getResources().getString(R.string.aux_symbol), lostWealth / lostGames))); // LostWealthAverage
        }

        // Same again for abandoned games, with the group3 resources. Each of these three blocks is
        // independent, so any of them can be missing from the list.
        long abandonedGames = abandoned1Opponent + abandoned2Opponents + abandoned3Opponents;
        if (abandonedGames != 0) {
            list.add(context.getString(R.string.wealth_transactions_total_group3, abandonedPropertyCount)); // AbandonedPropertyTotal
            list.add(context.getString(R.string.money_percentage_transactions_group3, twoDecimals.format((double) abandonedPropertyCount / (double) abandonedGames))); // AbandonedPropertyAverage
            list.add(context.getString(R.string.wealth_percentage_transactions_group3, abandonedHouseCount)); // AbandonedHouseTotal
            list.add(context.getString(R.string.property_percentage_transactions_group3, twoDecimals.format((double) abandonedHouseCount / (double) abandonedGames))); // AbandonedHouseAverage
            list.add(context.getString(R.string.wealth_debt_total_group3, abandonedHotelCount)); // AbandonedHotelTotal
            list.add(context.getString(R.string.debt_percentage_transactions_group3, twoDecimals.format((double) abandonedHotelCount / (double) abandonedGames))); // AbandonedHotelAverage
            list.add(context.getString(R.string.wealth_movements_total_group3, formatMoney(context.getResources().getString(R.string.aux_symbol), abandonedWealth))); // AbandonedWealthTotal
            list.add(context.getString(R.string.movements_percentage_transactions_group3, formatMoney(context.getResources().getString(R.string.aux_symbol), abandonedWealth / abandonedGames))); // AbandonedWealthAverage
        }

        // otherSquareVisitsTotal is in the total but gets no line of its own. Whenever it is nonzero, the six
        // listed percentages add up to less than 100.
        long visitsTotal = railroadVisitsTotal + specialVisitsTotal + jailVisitsTotal + unownedStreetVisitsTotal + ownStreetVisitsTotal + otherStreetVisitsTotal + otherSquareVisitsTotal;
        // This is the same sum as gamesTotal. It is the divisor for the per-game averages of
        // visits, auctions, trades and rents.
        long gamesPlayed = wins1Opponent + wins2Opponents + wins3Opponents + losses1Opponent + losses2Opponents + losses3Opponents + abandoned1Opponent + abandoned2Opponents + abandoned3Opponents;
        if (visitsTotal != 0) {
            list.add(context.getString(R.string.money_total_events, visitsTotal)); // VisitsTotal
            // Checked separately because a section can have counts while the game count is zero or
            // negative.
            if (gamesPlayed > 0) {
                // Visits per game, a ratio: 30 visits over 600 games gives
                // "0.05".
                list.add(context.getString(R.string.money_percentage_events, twoDecimals.format((double) visitsTotal / (double) gamesPlayed))); // VisitsAverage
            }
            // Each percentage below is that kind's share of all visits. With 10 railroad visits
            // out of 40, RailroadPercentage shows "25".
            list.add(context.getString(R.string.redeem_events, railroadVisitsTotal)); // RailroadTotal
            list.add(context.getString(R.string.redeem_percentage_events, twoDecimals.format(railroadVisitsTotal * 100D / visitsTotal))); // RailroadPercentage
            list.add(context.getString(R.string.reward_events, specialVisitsTotal)); // SpecialTotal
            list.add(context.getString(R.string.reward_percentage_events, twoDecimals.format(specialVisitsTotal * 100D / visitsTotal))); // SpecialPercentage
            list.add(context.getString(R.string.jail_events, jailVisitsTotal)); // JailTotal
            list.add(context.getString(R.string.jail_percentage_events, twoDecimals.format(jailVisitsTotal * 100D / visitsTotal))); // JailPercentage
            list.add(context.getString(R.string.control_events, unownedStreetVisitsTotal)); // UnownedStreetTotal
            list.add(context.getString(R.string.control_percentage_events, twoDecimals.format(unownedStreetVisitsTotal * 100D / visitsTotal))); // UnownedStreetPercentage
            list.add(context.getString(R.string.residual_events, ownStreetVisitsTotal)); // OwnStreetTotal
            list.add(context.getString(R.string.residual_percentage_events, twoDecimals.format(ownStreetVisitsTotal * 100D / visitsTotal))); // OwnStreetPercentage
            list.add(context.getString(R.string.freeze_events, otherStreetVisitsTotal)); // OtherStreetTotal
            list.add(context.getString(R.string.freeze_percentage_events, twoDecimals.format(otherStreetVisitsTotal * 100D / visitsTotal))); // OtherStreetPercentage
        }
        // Won and lost auctions share one divisor, so their two percentages add up to 100 before
        // rounding; 3 won and 1 lost give "75" and "25". The per-game average uses gamesPlayed
        // instead.
        long auctionsTotal = auctionsWonTotal + auctionsLostTotal;
        if (auctionsTotal != 0) {
            list.add(context.getString(R.string.property_total_unlocks, auctionsTotal)); // AuctionsTotal
            if (gamesPlayed > 0) {
                list.add(context.getString(R.string.property_percentage_unlocks, twoDecimals.format((double) auctionsTotal / (double) gamesPlayed))); // AuctionsAverage
            }
            list.add(context.getString(R.string.unlock_count, auctionsWonTotal)); // AuctionsWonTotal
            list.add(context.getString(R.string.unlock_percentage, twoDecimals.format(auctionsWonTotal * 100D / auctionsTotal))); // AuctionsWonPercentage
            list.add(context.getString(R.string.nounlock_count, auctionsLostTotal)); // AuctionsLostTotal
            list.add(context.getString(R.string.nounlock_percentage, twoDecimals.format(auctionsLostTotal * 100D / auctionsTotal))); // AuctionsLostPercentage
        }
        // Counts all four trade outcomes, so the section can appear while one of the two pairs
        // below is empty.
        long tradesTotal = totalTradesAccepted + totalTradesRejected + totalTradesReceivedAccepted + totalTradesReceivedRejected;
        if (tradesTotal != 0) {
            list.add(context.getString(R.string.debt_total_mortgages, tradesTotal)); // TradesTotal
            if (gamesPlayed > 0) {
                list.add(context.getString(R.string.debt_percentage_mortgages, twoDecimals.format((double) tradesTotal / (double) gamesPlayed))); // TradesAverage
            }
            list.add(context.getString(R.string.mortgage_count, totalTradesAccepted)); // TradesAcceptedTotal
            // The percentage is taken within the proposed-trades pair only. The guard is
            // needed because tradesTotal may come entirely from the received pair.
            if (totalTradesAccepted + totalTradesRejected > 0) {
                // With 4 accepted and 1 rejected proposed trade, this shows "80", whatever the
                // received pair holds.
                list.add(context.getString(R.string.mortgage_percentage, twoDecimals.format(totalTradesAccepted * 100D / (totalTradesAccepted + totalTradesRejected)))); // TradesAcceptedPercentage
            }
            list.add(context.getString(R.string.mortgage_redeem_count, totalTradesReceivedAccepted)); // TradesReceivedAcceptedTotal
            // The same guard for the received pair, which may be empty while the other pair is not.
            if (totalTradesReceivedAccepted + totalTradesReceivedRejected > 0) {
                list.add(context.getString(R.string.mortgage_redeem_percentage, twoDecimals.format(totalTradesReceivedAccepted * 100D / (totalTradesReceivedAccepted + totalTradesReceivedRejected)))); // TradesReceivedAcceptedPercentage
            }
        }
        // The section opens when either rent count is nonzero. The lines inside are then guarded
        // side by side, so each division has a positive count.
        if (totalRentsCollectedCount + totalRentsPaidCount != 0) {
            list.add(context.getString(R.string.income_total, totalRentsCollectedCount)); // RentsCollectedTotal
            list.add(context.getString(R.string.outcome_total, totalRentsPaidCount)); // RentsPaidTotal
            if (gamesPlayed > 0) {
                // Per-game ratios of the rent counts only. The amounts are averaged per rent, not
                // per game, further down.
                list.add(context.getString(R.string.income_percentage, twoDecimals.format((double) totalRentsCollectedCount / (double) gamesPlayed))); // RentsCollectedAverage
                list.add(context.getString(R.string.outcome_percentage, twoDecimals.format((double) totalRentsPaidCount / (double) gamesPlayed))); // RentsPaidAverage

            }
            if (totalRentsCollectedCount>0){
                list.add(context.getString(R.string.accumulated_income, formatMoney(context.getResources().getString(R.string.aux_symbol), totalRentsCollectedAmount)));
                // Truncating long division: a totalRentsCollectedAmount of 1000 over 3 rents shows as 333
                // with the euro sign.
                list.add(context.getString(R.string.average_income, formatMoney(context.getResources().getString(R.string.aux_symbol), totalRentsCollectedAmount / totalRentsCollectedCount)));
            }
            if (totalRentsPaidCount>0){
                list.add(context.getString(R.string.accumulated_outcome, formatMoney(context.getResources().getString(R.string.aux_symbol), totalRentsPaidAmount)));
                list.add(context.getString(R.string.average_outcome, formatMoney(context.getResources().getString(R.string.aux_symbol), totalRentsPaidAmount / totalRentsPaidCount)));
            }
            // Both averages are needed, so both counts must be positive. With 1000 collected over
            // 3 rents and 500 paid over 2, the arguments are 333 and 250, each with the euro sign.
            if (totalRentsCollectedCount>0 && totalRentsPaidCount>0) {
                list.add(context.getString(R.string.average_investment, formatMoney(context.getResources().getString(R.string.aux_symbol), (totalRentsCollectedAmount / totalRentsCollectedCount)), formatMoney(context.getResources().getString(R.string.aux_symbol), (totalRentsPaidAmount / totalRentsPaidCount))));
            }
        }
        // The returned list is a new ArrayList on every call, so changing it does not affect later
        // calls.
        return list;
    }

    /**
     * synced is assigned only by its initializer and by load in this class. save writes it back
     * unchanged at position 0.
     */
    public boolean isSynced() {
        return this.synced;
    }

    /**
     * Writes every field, including the per-game counters and all flags, so a load right after
     * restores the whole object. The text is encrypted and then replaces the file.
     */
    public void save(Context context) {
        // The order of this concatenation is the file format and must match the positions load
        // reads. Adding a field means inserting it at the same position in both methods. No
        // newline follows the last value.
        String content =
                String.valueOf(synced) + "\n" +
                String.valueOf(wins1Opponent) + "\n" +
                String.valueOf(losses1Opponent) + "\n" +
                String.valueOf(abandoned1Opponent) + "\n" +
                String.valueOf(wins2Opponents) + "\n" +
                String.valueOf(losses2Opponents) + "\n" +
                String.valueOf(abandoned2Opponents) + "\n" +
                String.valueOf(wins3Opponents) + "\n" +
                String.valueOf(losses3Opponents) + "\n" +
                String.valueOf(abandoned3Opponents) + "\n" +
                String.valueOf(winsLevel1) + "\n" +
                String.valueOf(lossesLevel1) + "\n" +
                String.valueOf(abandonedLevel1) + "\n" +
                String.valueOf(winsLevel2) + "\n" +
                String.valueOf(lossesLevel2) + "\n" +
                String.valueOf(abandonedLevel2) + "\n" +
                String.valueOf(winsLevel3) + "\n" +
                String.valueOf(lossesLevel3) + "\n" +
                String.valueOf(abandonedLevel3) + "\n" +
                String.valueOf(winsLevel4) + "\n" +
                String.valueOf(lossesLevel4) + "\n" +
                String.valueOf(abandonedLevel4) + "\n" +
                String.valueOf(winsLevel5) + "\n" +
                String.valueOf(lossesLevel5) + "\n" +
                String.valueOf(abandonedLevel5) + "\n" +
                String.valueOf(winsLevel6) + "\n" +
                String.valueOf(lossesLevel6) + "\n" +
                String.valueOf(abandonedLevel6) + "\n" +
                String.valueOf(winsLevel7) + "\n" +
                String.valueOf(lossesLevel7) + "\n" +
                String.valueOf(abandonedLevel7) + "\n" +
                String.valueOf(winsLevel8) + "\n" +
                String.valueOf(lossesLevel8) + "\n" +
                String.valueOf(abandonedLevel8) + "\n" +
                String.valueOf(winsLevel9) + "\n" +
                String.valueOf(lossesLevel9) + "\n" +
                String.valueOf(abandonedLevel9) + "\n" +
                String.valueOf(wonPropertyCount) + "\n" +
                String.valueOf(wonHouseCount) + "\n" +
                String.valueOf(wonHotelCount) + "\n" +
                String.valueOf(wonWealth) + "\n" +
                String.valueOf(lostPropertyCount) + "\n" +
                String.valueOf(lostHouseCount) + "\n" +
                String.valueOf(lostHotelCount) + "\n" +
                String.valueOf(lostWealth) + "\n" +
                String.valueOf(abandonedPropertyCount) + "\n" +
                String.valueOf(abandonedHouseCount) + "\n" +
                String.valueOf(abandonedHotelCount) + "\n" +
                String.valueOf(abandonedWealth) + "\n" +
                String.valueOf(gamePropertyCount) + "\n" +
                String.valueOf(gameHouseCount) + "\n" +
                String.valueOf(gameHotelCount) + "\n" +
                String.valueOf(gameWealth) + "\n" +
                String.valueOf(railroadVisitsTotal) + "\n" +
                String.valueOf(specialVisitsTotal) + "\n" +
                String.valueOf(jailVisitsTotal) + "\n" +
                String.valueOf(unownedStreetVisitsTotal) + "\n" +
                String.valueOf(ownStreetVisitsTotal) + "\n" +
                String.valueOf(otherStreetVisitsTotal) + "\n" +
                String.valueOf(otherSquareVisitsTotal) + "\n" +
                String.valueOf(railroadVisits) + "\n" +
                String.valueOf(specialVisits) + "\n" +
                String.valueOf(jailVisits) + "\n" +
                String.valueOf(unownedStreetVisits) + "\n" +
                String.valueOf(ownStreetVisits) + "\n" +
                String.valueOf(otherStreetVisits) + "\n" +
                String.valueOf(otherSquareVisits) + "\n" +
                String.valueOf(auctionsWonTotal) + "\n" +
                String.valueOf(auctionsLostTotal) + "\n" +
                String.valueOf(auctionsWon) + "\n" +
                String.valueOf(auctionsLost) + "\n" +
                String.valueOf(totalTradesAccepted) + "\n" +
                String.valueOf(totalTradesRejected) + "\n" +
                String.valueOf(totalTradesReceivedAccepted) + "\n" +
                String.valueOf(totalTradesReceivedRejected) + "\n" +
                String.valueOf(tradesAccepted) + "\n" +
                String.valueOf(tradesRejected) + "\n" +
                String.valueOf(tradesReceivedAccepted) + "\n" +
                String.valueOf(tradesReceivedRejected) + "\n" +
                String.valueOf(totalRentsCollectedCount) + "\n" +
                String.valueOf(totalRentsCollectedAmount) + "\n" +
                String.valueOf(totalRentsPaidCount) + "\n" +
                String.valueOf(totalRentsPaidAmount) + "\n" +
                String.valueOf(rentsCollectedCount) + "\n" +
                String.valueOf(rentsCollectedAmount) + "\n" +
                String.valueOf(rentsPaidCount) + "\n" +
                String.valueOf(rentsPaidAmount) + "\n" +
                String.valueOf(eurometer) + "\n" +
                String.valueOf(unbrokenWins) + "\n" +
                String.valueOf(wins) + "\n" +
                String.valueOf(bestBalance) + "\n" +
                String.valueOf(winStreak) + "\n" +
                String.valueOf(lossStreak) + "\n" +
                String.valueOf(winStreak3Milestone) + "\n" +
                String.valueOf(winStreak6Milestone) + "\n" +
                String.valueOf(winStreak10Milestone) + "\n" +
                String.valueOf(lossStreak5Milestone) + "\n" +
                String.valueOf(bankruptcySavedMilestone) + "\n" +
                String.valueOf(overpriceRentMilestone) + "\n" +
                String.valueOf(bigRentMilestone) + "\n" +
                String.valueOf(cheapAuctionMilestone) + "\n" +
                String.valueOf(airportMilestone) + "\n" +
                String.valueOf(holdingMilestone) + "\n" +
                String.valueOf(humans2Milestone) + "\n" +
                String.valueOf(humans3Milestone) + "\n" +
                String.valueOf(humans4Milestone) + "\n" +
                String.valueOf(housingComplexMilestone) + "\n" +
                String.valueOf(houses20Milestone) + "\n" +
                String.valueOf(houses35Milestone) + "\n" +
                String.valueOf(houses50Milestone) + "\n" +
                String.valueOf(monopolyMilestone1) + "\n" +
                String.valueOf(monopolyMilestone2) + "\n" +
                String.valueOf(monopolyMilestone3) + "\n" +
                String.valueOf(monopolyMilestone4) + "\n" +
                String.valueOf(monopolyMilestone5) + "\n" +
                String.valueOf(monopolyMilestone6) + "\n" +
                String.valueOf(monopolyMilestone7) + "\n" +
                String.valueOf(monopolyMilestone8) + "\n" +
                String.valueOf(rejectedTrades10Milestone);
        try {
            // The same first argument as in load, so the file this writes is the one load
            // decrypts.
            String encrypted = TextCipher.encrypt("Dalrenix es un juego de finanzas y propiedades cojonudo, mucho mejor que el tru\u00f1o del Monopoly", content);
            // MODE_PRIVATE creates the file or replaces its contents, and the file stays in the
            // app's private storage under the name load opens.
            java.io.FileOutputStream outputStream = context.openFileOutput("examplegames.datos_dalrenix", Context.MODE_PRIVATE);
            // getBytes uses the platform's default charset, and load turns each byte back into one
            // char.
            outputStream.write(encrypted.getBytes());
            outputStream.close();
        } catch (Exception ex) {
            // Failures are only printed. The fields in memory keep their values and the caller is
            // not told.
            ex.printStackTrace();
        }

    }

    /**
     * Zeroes every statistic except synced, eurometer, the win and loss counts and the milestone
     * flags, then saves so the file matches.
     */
    public void reset(Context context) {
        // The fields zeroed here are exactly those at file positions 1 to 86. Position 0 and
        // positions 87 to 118 keep their values, both in memory and in the file that save writes
        // next.
        wins1Opponent = 0;
        losses1Opponent = 0;
        abandoned1Opponent = 0;
        wins2Opponents = 0;
        losses2Opponents = 0;
        abandoned2Opponents = 0;
        wins3Opponents = 0;
        losses3Opponents = 0;
        abandoned3Opponents = 0;
        winsLevel1 = 0;
        lossesLevel1 = 0;
        abandonedLevel1 = 0;
        winsLevel2 = 0;
        lossesLevel2 = 0;
        abandonedLevel2 = 0;
        winsLevel3 = 0;
        lossesLevel3 = 0;
        abandonedLevel3 = 0;
        winsLevel4 = 0;
        lossesLevel4 = 0;
        abandonedLevel4 = 0;
        winsLevel5 = 0;
        lossesLevel5 = 0;
        abandonedLevel5 = 0;
        winsLevel6 = 0;
        lossesLevel6 = 0;
        abandonedLevel6 = 0;
        winsLevel7 = 0;
        lossesLevel7 = 0;
        abandonedLevel7 = 0;
        winsLevel8 = 0;
        lossesLevel8 = 0;
        abandonedLevel8 = 0;
        winsLevel9 = 0;
        lossesLevel9 = 0;
        abandonedLevel9 = 0;
        wonPropertyCount = 0;
        wonHouseCount = 0;
        wonHotelCount = 0;
        wonWealth = 0;
        lostPropertyCount = 0;
        lostHouseCount = 0;
        lostHotelCount = 0;
        lostWealth = 0;
        abandonedPropertyCount = 0;
        abandonedHouseCount = 0;
        abandonedHotelCount = 0;
        abandonedWealth = 0;
        gamePropertyCount = 0;
        gameHouseCount = 0;
        gameHotelCount = 0;
        gameWealth = 0;
        railroadVisitsTotal = 0;
        specialVisitsTotal = 0;
        jailVisitsTotal = 0;
        unownedStreetVisitsTotal = 0;
        ownStreetVisitsTotal = 0;
        otherStreetVisitsTotal = 0;
        otherSquareVisitsTotal = 0;
        railroadVisits = 0;
        specialVisits = 0;
        jailVisits = 0;
        unownedStreetVisits = 0;
        ownStreetVisits = 0;
        otherStreetVisits = 0;
        otherSquareVisits = 0;
        auctionsWonTotal = 0;
        auctionsLostTotal = 0;
        auctionsWon = 0;
        auctionsLost = 0;
        totalTradesAccepted = 0;
        totalTradesRejected = 0;
        totalTradesReceivedAccepted = 0;
        totalTradesReceivedRejected = 0;
        tradesAccepted = 0;
        tradesRejected = 0;
        tradesReceivedAccepted = 0;
        tradesReceivedRejected = 0;
        totalRentsCollectedCount = 0;
        totalRentsCollectedAmount = 0;
        totalRentsPaidCount = 0;
        totalRentsPaidAmount = 0;
        rentsCollectedCount = 0;
        rentsCollectedAmount = 0;
        rentsPaidCount = 0;
        rentsPaidAmount = 0;

        // If save fails, the zeroed values remain in memory and the exception is only printed
        // inside save.
        this.save(context);
    }

    // Clears only the values that are reset every game
    public void resetGame(Context context) {
        // Running totals such as totalRentsCollectedAmount and railroadVisitsTotal keep accumulating across games.
        gamePropertyCount = 0;
        gameHouseCount = 0;
        gameHotelCount = 0;
        gameWealth = 0;
        railroadVisits = 0;
        specialVisits = 0;
        jailVisits = 0;
        unownedStreetVisits = 0;
        ownStreetVisits = 0;
        otherStreetVisits = 0;
        otherSquareVisits = 0;
        auctionsWon = 0;
        auctionsLost = 0;
        tradesAccepted = 0;
        tradesRejected = 0;
        tradesReceivedAccepted = 0;
        tradesReceivedRejected = 0;
        rentsCollectedCount = 0;
        rentsCollectedAmount = 0;
        rentsPaidCount = 0;
        rentsPaidAmount = 0;

        // Writes the whole file, not only the cleared fields, so the running totals and flags are
        // written again unchanged along with the zeroed per-game counters.
        this.save(context);
    }
}
