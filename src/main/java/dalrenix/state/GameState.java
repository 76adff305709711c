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
 * Game statistics held as public fields and persisted to one app-private file. The file holds
 * save's text, one value per line, passed through TextCipher, and load restores it by index. The
 * field order in save and the indices in load together form the file format.
 */
public class GameState {

    /**
     * Index 0 in the saved file. Neither reset nor resetTurn changes it.
     */
    public boolean enabled = true;

    /**
     * Cash, property and debt exist only for groups 8, 7 and 6. Their sums are the divisors in
     * buildSummary.
     */
    public long colorGroup8Cash = 0;
    public long colorGroup8Property = 0;
    public long colorGroup8Debt = 0;
    public long colorGroup7Cash = 0;
    public long colorGroup7Property = 0;
    public long colorGroup7Debt = 0;
    public long colorGroup6Cash = 0;
    public long colorGroup6Property = 0;
    public long colorGroup6Debt = 0;
    public long colorGroup8Sales = 0;
    public long colorGroup8Rents = 0;
    public long colorGroup8Taxes = 0;
    public long colorGroup7Sales = 0;
    public long colorGroup7Rents = 0;
    public long colorGroup7Taxes = 0;
    public long colorGroup6Sales = 0;
    public long colorGroup6Rents = 0;
    public long colorGroup6Taxes = 0;
    public long colorGroup5Sales = 0;
    public long colorGroup5Rents = 0;
    public long colorGroup5Taxes = 0;
    public long colorGroup4Sales = 0;
    public long colorGroup4Rents = 0;
    public long colorGroup4Taxes = 0;
    public long colorGroup3Sales = 0;
    public long colorGroup3Rents = 0;
    public long colorGroup3Taxes = 0;
    public long colorGroup2Sales = 0;
    public long colorGroup2Rents = 0;
    public long colorGroup2Taxes = 0;
    public long colorGroup1Sales = 0;
    public long colorGroup1Rents = 0;
    public long colorGroup1Taxes = 0;
    public long colorGroup9Sales = 0;
    public long colorGroup9Rents = 0;
    public long colorGroup9Taxes = 0;
    /**
     * buildSummary divides these by the cash, property or debt sums of colour groups 8 to 6, not
     * by each other.
     */
    public long group1CashTotal = 0;
    public long group1PropertyTotal = 0;
    public long group1DebtTotal = 0;
    public long group1RentTotal = 0;
    public long group2CashTotal = 0;
    public long group2PropertyTotal = 0;
    public long group2DebtTotal = 0;
    public long group2RentTotal = 0;
    public long group3CashTotal = 0;
    public long group3PropertyTotal = 0;
    public long group3DebtTotal = 0;
    public long group3RentTotal = 0;
    /**
     * resetTurn clears only the turn* fields. reset clears them together with the running totals.
     */
    public long turnCashTotal = 0;
    public long turnPropertyTotal = 0;
    public long turnDebtTotal = 0;
    public long turnRentTotal = 0;
    public long redeemCount = 0;
    public long rewardCount = 0;
    public long jailCount = 0;
    public long controlCount = 0;
    public long residualCount = 0;
    public long freezeCount = 0;
    public long otherCount = 0;
    public long turnRedeemCount = 0;
    public long turnRewardCount = 0;
    public long turnJailCount = 0;
    public long turnControlCount = 0;
    public long turnResidualCount = 0;
    public long turnFreezeCount = 0;
    public long turnOtherCount = 0;
    public long unlockCount = 0;
    public long noUnlockCount = 0;
    public long turnUnlockCount = 0;
    public long turnNoUnlockCount = 0;
    public long mortgageCount = 0;
    public long noMortgageCount = 0;
    public long mortgageRedeemCount = 0;
    public long noMortgageRedeemCount = 0;
    public long turnMortgageCount = 0;
    public long turnNoMortgageCount = 0;
    public long turnMortgageRedeemCount = 0;
    public long turnNoMortgageRedeemCount = 0;
    public long incomeCount = 0;
    public long incomeTotal = 0;
    public long outcomeCount = 0;
    public long outcomeTotal = 0;
    public long turnIncomeCount = 0;
    public long turnIncomeTotal = 0;
    public long turnOutcomeCount = 0;
    public long turnOutcomeTotal = 0;
    /**
     * persistentTotal and the stored* fields below are saved and loaded, but reset and resetTurn
     * never clear them.
     */
    public long persistentTotal = 0;
    /**
     * Parsed with Integer.parseInt, so a saved value must fit in an int or the load stops at this
     * field.
     */
    public int storedCount1 = 0;
    public int storedCount2 = 0;
    public int storedCount3 = 0;
    public int storedCount4 = 0;
    public int storedCount5 = 0;
    public boolean storedFlag1 = false;
    public boolean storedFlag2 = false;
    public boolean storedFlag3 = false;
    public boolean storedFlag4 = false;
    public boolean storedFlag5 = false;
    public boolean storedFlag6 = false;
    public boolean storedFlag7 = false;
    public boolean storedFlag8 = false;
    public boolean storedFlag9 = false;
    public boolean storedFlag10 = false;
    public boolean storedFlag11 = false;
    public boolean storedFlag12 = false;
    public boolean storedFlag13 = false;
    public boolean storedFlag14 = false;
    public boolean storedFlag15 = false;
    public boolean storedFlag16 = false;
    public boolean storedFlag17 = false;
    public boolean storedFlag18 = false;
    public boolean storedFlag19 = false;
    public boolean storedFlag20 = false;
    public boolean storedFlag21 = false;
    public boolean storedFlag22 = false;
    public boolean storedFlag23 = false;
    public boolean storedFlag24 = false;
    public boolean storedFlag25 = false;
    public boolean storedFlag26 = false;

    // Groups the digits with the given separator and appends the euro sign
    public static String formatMoney(String separator, long amount) {
        // Expects a one-character separator, because each threshold assumes every separator
        // already inserted adds exactly one character. With ".", 1234567 becomes "1234.567", then
        // "1.234.567", and is returned as "1.234.567€".
        String formatted = String.valueOf(amount);
        if (amount > 0) {
            if (formatted.length() > 3)
                formatted = formatted.substring(0, formatted.length() - 3) + separator + formatted.substring(formatted.length() - 3);
            // Each finished group is three digits plus one separator, so the next cut sits 7
            // characters from the right, then 11 and 15. At most four separators go in. A value
            // with more than 15 digits keeps more than three digits before the first one:
            // 1234567890123456 gives "1234.567.890.123.456".
            if (formatted.length() > 7)
                formatted = formatted.substring(0, formatted.length() - 7) + separator + formatted.substring(formatted.length() - 7);
            if (formatted.length() > 11)
                formatted = formatted.substring(0, formatted.length() - 11) + separator + formatted.substring(formatted.length() - 11);
            if (formatted.length() > 15)
                formatted = formatted.substring(0, formatted.length() - 15) + separator + formatted.substring(formatted.length() - 15);
        } else {
            // Zero and negatives land here. The minus sign takes one place, so every threshold is
            // one higher and no separator follows the sign directly. -1234 gives "-1.234", -123
            // stays "-123", and zero gives "0".
            if (formatted.length() > 4)
                formatted = formatted.substring(0, formatted.length() - 3) + separator + formatted.substring(formatted.length() - 3);
            if (formatted.length() > 8)
                formatted = formatted.substring(0, formatted.length() - 7) + separator + formatted.substring(formatted.length() - 7);
            if (formatted.length() > 12)
                formatted = formatted.substring(0, formatted.length() - 11) + separator + formatted.substring(formatted.length() - 11);
            if (formatted.length() > 16)
                formatted = formatted.substring(0, formatted.length() - 15) + separator + formatted.substring(formatted.length() - 15);
        }
        // The euro sign is appended with no space, whatever separator was passed.
        return formatted + "\u20ac";
    }

    public void load(Context context) {
        try {
            // The file name must match the one save writes.
            java.io.FileInputStream inputStream = context.openFileInput ( "examplegames.datos_dalrenix" );
            StringBuilder sb = new StringBuilder();
            int ch = inputStream.read();
            while (ch != -1) {
                // Each byte becomes one char from 0 to 255. Save writes with getBytes() in the
                // default charset (UTF-8 on Android), so the ciphertext comes back unchanged only
                // when all its characters are below 0x80.
                sb.append((char) ch);
                ch = inputStream.read();
            }
            String encrypted = sb.toString();
            inputStream.close();
            // The key must be the same string save passes to TextCipher.encrypt. The saved text
            // round-trips only when both sides use it.
            String content = TextCipher.decrypt("Dalrenix es un juego de finanzas y propiedades cojonudo, mucho mejor que el tru\u00f1o del Monopoly", encrypted);
            // split drops trailing empty strings, but save always ends with "true" or "false", so
            // a complete file gives 119 entries, indices 0 to 118. A shorter file throws
            // ArrayIndexOutOfBoundsException at the first missing index. Fields assigned before
            // that keep the loaded values, and the rest keep what they held before the call.
            String[] values = content.split("\n");
            // Boolean.parseBoolean never throws. Any text other than "true", ignoring case, gives
            // false.
            this.enabled = Boolean.parseBoolean(values[0]);
            // These indices are the file format: 0 enabled, 1 to 9 wealth, 10 to 36 transactions,
            // 37 to 52 group totals, 53 to 66 events, 67 to 70 unlocks, 71 to 78 mortgages, 79 to
            // 86 income and outcome, 87 persistentTotal, 88 to 92 stored counts, 93 to 118 stored
            // flags. Each index must equal that value's position in save.
            colorGroup8Cash = Long.parseLong(values[1]);
            colorGroup8Property = Long.parseLong(values[2]);
            colorGroup8Debt = Long.parseLong(values[3]);
            colorGroup7Cash = Long.parseLong(values[4]);
            colorGroup7Property = Long.parseLong(values[5]);
            colorGroup7Debt = Long.parseLong(values[6]);
            colorGroup6Cash = Long.parseLong(values[7]);
            colorGroup6Property = Long.parseLong(values[8]);
            colorGroup6Debt = Long.parseLong(values[9]);
            colorGroup8Sales = Long.parseLong(values[10]);
            colorGroup8Rents = Long.parseLong(values[11]);
            colorGroup8Taxes = Long.parseLong(values[12]);
            colorGroup7Sales = Long.parseLong(values[13]);
            colorGroup7Rents = Long.parseLong(values[14]);
            colorGroup7Taxes = Long.parseLong(values[15]);
            colorGroup6Sales = Long.parseLong(values[16]);
            colorGroup6Rents = Long.parseLong(values[17]);
            colorGroup6Taxes = Long.parseLong(values[18]);
            colorGroup5Sales = Long.parseLong(values[19]);
            colorGroup5Rents = Long.parseLong(values[20]);
            colorGroup5Taxes = Long.parseLong(values[21]);
            colorGroup4Sales = Long.parseLong(values[22]);
            colorGroup4Rents = Long.parseLong(values[23]);
            colorGroup4Taxes = Long.parseLong(values[24]);
            colorGroup3Sales = Long.parseLong(values[25]);
            colorGroup3Rents = Long.parseLong(values[26]);
            colorGroup3Taxes = Long.parseLong(values[27]);
            colorGroup2Sales = Long.parseLong(values[28]);
            colorGroup2Rents = Long.parseLong(values[29]);
            colorGroup2Taxes = Long.parseLong(values[30]);
            colorGroup1Sales = Long.parseLong(values[31]);
            colorGroup1Rents = Long.parseLong(values[32]);
            colorGroup1Taxes = Long.parseLong(values[33]);
            colorGroup9Sales = Long.parseLong(values[34]);
            colorGroup9Rents = Long.parseLong(values[35]);
            colorGroup9Taxes = Long.parseLong(values[36]);
            group1CashTotal = Long.parseLong(values[37]);
            group1PropertyTotal = Long.parseLong(values[38]);
            group1DebtTotal = Long.parseLong(values[39]);
            group1RentTotal = Long.parseLong(values[40]);
            group2CashTotal = Long.parseLong(values[41]);
            group2PropertyTotal = Long.parseLong(values[42]);
            group2DebtTotal = Long.parseLong(values[43]);
            group2RentTotal = Long.parseLong(values[44]);
            group3CashTotal = Long.parseLong(values[45]);
            group3PropertyTotal = Long.parseLong(values[46]);
            group3DebtTotal = Long.parseLong(values[47]);
            group3RentTotal = Long.parseLong(values[48]);
            turnCashTotal = Long.parseLong(values[49]);
            turnPropertyTotal = Long.parseLong(values[50]);
            turnDebtTotal = Long.parseLong(values[51]);
            turnRentTotal = Long.parseLong(values[52]);
            redeemCount = Long.parseLong(values[53]);
            rewardCount = Long.parseLong(values[54]);
            jailCount = Long.parseLong(values[55]);
            controlCount = Long.parseLong(values[56]);
            residualCount = Long.parseLong(values[57]);
            freezeCount = Long.parseLong(values[58]);
            otherCount = Long.parseLong(values[59]);
            turnRedeemCount = Long.parseLong(values[60]);
            turnRewardCount = Long.parseLong(values[61]);
            turnJailCount = Long.parseLong(values[62]);
            turnControlCount = Long.parseLong(values[63]);
            turnResidualCount = Long.parseLong(values[64]);
            turnFreezeCount = Long.parseLong(values[65]);
            turnOtherCount = Long.parseLong(values[66]);
            unlockCount = Long.parseLong(values[67]);
            noUnlockCount = Long.parseLong(values[68]);
            turnUnlockCount = Long.parseLong(values[69]);
            turnNoUnlockCount = Long.parseLong(values[70]);
            mortgageCount = Long.parseLong(values[71]);
            noMortgageCount = Long.parseLong(values[72]);
            mortgageRedeemCount = Long.parseLong(values[73]);
            noMortgageRedeemCount = Long.parseLong(values[74]);
            turnMortgageCount = Long.parseLong(values[75]);
            turnNoMortgageCount = Long.parseLong(values[76]);
            turnMortgageRedeemCount = Long.parseLong(values[77]);
            turnNoMortgageRedeemCount = Long.parseLong(values[78]);
            incomeCount = Long.parseLong(values[79]);
            incomeTotal = Long.parseLong(values[80]);
            outcomeCount = Long.parseLong(values[81]);
            outcomeTotal = Long.parseLong(values[82]);
            turnIncomeCount = Long.parseLong(values[83]);
            turnIncomeTotal = Long.parseLong(values[84]);
            turnOutcomeCount = Long.parseLong(values[85]);
            turnOutcomeTotal = Long.parseLong(values[86]);
            persistentTotal = Long.parseLong(values[87]);
            // Integer.parseInt throws NumberFormatException for text outside the int range. That
            // stops the load here like any other bad line.
            storedCount1 = Integer.parseInt(values[88]);
            storedCount2 = Integer.parseInt(values[89]);
            storedCount3 = Integer.parseInt(values[90]);
            storedCount4 = Integer.parseInt(values[91]);
            storedCount5 = Integer.parseInt(values[92]);
            storedFlag1 = Boolean.parseBoolean(values[93]);
            storedFlag2 = Boolean.parseBoolean(values[94]);
            storedFlag3 = Boolean.parseBoolean(values[95]);
            storedFlag4 = Boolean.parseBoolean(values[96]);
            storedFlag5 = Boolean.parseBoolean(values[97]);
            storedFlag6 = Boolean.parseBoolean(values[98]);
            storedFlag7 = Boolean.parseBoolean(values[99]);
            storedFlag8 = Boolean.parseBoolean(values[100]);
            storedFlag9 = Boolean.parseBoolean(values[101]);
            storedFlag10 = Boolean.parseBoolean(values[102]);
            storedFlag11 = Boolean.parseBoolean(values[103]);
            storedFlag12 = Boolean.parseBoolean(values[104]);
            storedFlag13 = Boolean.parseBoolean(values[105]);
            storedFlag14 = Boolean.parseBoolean(values[106]);
            storedFlag15 = Boolean.parseBoolean(values[107]);
            storedFlag16 = Boolean.parseBoolean(values[108]);
            storedFlag17 = Boolean.parseBoolean(values[109]);
            storedFlag18 = Boolean.parseBoolean(values[110]);
            storedFlag19 = Boolean.parseBoolean(values[111]);
            storedFlag20 = Boolean.parseBoolean(values[112]);
            storedFlag21 = Boolean.parseBoolean(values[113]);
            storedFlag22 = Boolean.parseBoolean(values[114]);
            storedFlag23 = Boolean.parseBoolean(values[115]);
            storedFlag24 = Boolean.parseBoolean(values[116]);
            storedFlag25 = Boolean.parseBoolean(values[117]);
            storedFlag26 = Boolean.parseBoolean(values[118]);
        } catch (FileNotFoundException notFound) {
            // No saved data yet
        } catch (Exception ex) {
            // Any other failure, including a short or malformed file, is only logged. load returns
            // with whichever fields were already assigned.
            ex.printStackTrace();
        }
    }

    /**
     * Builds the statistics lines as formatted resource strings in a fixed order. Each block is
     * added only when its divisor is nonzero, so the list length and positions vary with the data.
     * The turn* fields are not read here.
     */
    public List<String> buildSummary(Context context) {
        // At most two decimals with no trailing zeros, using DecimalFormat's default half-even
        // rounding. 66.666… gives "66.67" and 50.0 gives "50".
        NumberFormat twoDecimals = new DecimalFormat("#.##");

        List<String> list = new ArrayList<>();

        long allMoneyTotal = colorGroup8Cash + colorGroup7Cash + colorGroup6Cash;
        long allPropertyTotal = colorGroup8Property + colorGroup7Property + colorGroup6Property;
        long allDebtTotal = colorGroup8Debt + colorGroup7Debt + colorGroup6Debt;
        // Debt goes into the same total as cash and property, so the three percentages below add
        // up to 100 before rounding.
        long allWealthTotal = allMoneyTotal + allPropertyTotal + allDebtTotal;
        // The grand total is always listed, even when zero; the breakdown below is not.
        list.add(context.getString(R.string.wealth_total, allWealthTotal)); // Total
        // Requires a positive total. A zero total would make the double divisions yield NaN, and a
        // negative one also skips the breakdown.
        if (allWealthTotal > 0) {
            list.add(context.getString(R.string.money_total, allMoneyTotal)); // Money Total
            // 100D forces double arithmetic, so nothing is truncated: cash of 250 in a total of
            // 1000 gives "25".
            list.add(context.getString(R.string.money_percentage, twoDecimals.format(allMoneyTotal * 100D / allWealthTotal))); // Money Percentage
            list.add(context.getString(R.string.property_total, allPropertyTotal)); // Property Total
            list.add(context.getString(R.string.property_percentage, twoDecimals.format(allPropertyTotal * 100D / allWealthTotal))); // Property Percentage
            list.add(context.getString(R.string.debt_total, allDebtTotal)); // debt Total
            list.add(context.getString(R.string.debt_percentage, twoDecimals.format(allDebtTotal * 100D / allWealthTotal))); // Debt Percentage
        }

        long wealthGroup8Total = colorGroup8Cash + colorGroup8Property + colorGroup8Debt;
        // Per-group blocks test != 0, so a negative sum still divides and only an exact zero is
        // skipped.
        if (wealthGroup8Total != 0) {
            // The number passed as the group label is the display position, not the field suffix.
            // colorGroup8 shows as 1, 7 as 2 and 6 as 3.
            list.add(context.getString(R.string.money_total_group, colorGroup8Cash, 1)); // MoneyGroup8Total
            list.add(context.getString(R.string.money_percentage_group, twoDecimals.format(colorGroup8Cash * 100D / wealthGroup8Total), 1)); // MoneyGroup8Percentage
            list.add(context.getString(R.string.property_total_group, colorGroup8Property, 1)); // PropertyGroup8Total
            list.add(context.getString(R.string.property_percentage_group, twoDecimals.format(colorGroup8Property * 100D / wealthGroup8Total), 1)); // PropertyGroup8Percentage
            list.add(context.getString(R.string.debt_total_group, colorGroup8Debt, 1)); // DebtGroup8Total
            list.add(context.getString(R.string.debt_percentage_group, twoDecimals.format(colorGroup8Debt * 100D / wealthGroup8Total), 1)); // DebtGroup8Percentage
        }

        long wealthGroup7Total = colorGroup7Cash + colorGroup7Property + colorGroup7Debt;
        if (wealthGroup7Total != 0) {
            list.add(context.getString(R.string.money_total_group, colorGroup7Cash, 2)); // MoneyGroup7Total
            list.add(context.getString(R.string.money_percentage_group, twoDecimals.format(colorGroup7Cash * 100D / wealthGroup7Total), 2)); // MoneyGroup7Percentage
            list.add(context.getString(R.string.property_total_group, colorGroup7Property, 2)); // PropertyGroup7Total
            list.add(context.getString(R.string.property_percentage_group, twoDecimals.format(colorGroup7Property * 100D / wealthGroup7Total), 2)); // PropertyGroup7Percentage
            list.add(context.getString(R.string.debt_total_group, colorGroup7Debt, 2)); // DebtGroup7Total
            list.add(context.getString(R.string.debt_percentage_group, twoDecimals.format(colorGroup7Debt * 100D / wealthGroup7Total), 2)); // DebtGroup7Percentage
        }

        long wealthGroup6Total = colorGroup6Cash + colorGroup6Property + colorGroup6Debt;
        if (wealthGroup6Total != 0) {
            list.add(context.getString(R.string.money_total_group, colorGroup6Cash, 3)); // MoneyGroup6Total
            list.add(context.getString(R.string.money_percentage_group, twoDecimals.format(colorGroup6Cash * 100D / wealthGroup6Total), 3)); // MoneyGroup6Percentage
            list.add(context.getString(R.string.property_total_group, colorGroup6Property, 3)); // PropertyGroup6Total
            list.add(context.getString(R.string.property_percentage_group, twoDecimals.format(colorGroup6Property * 100D / wealthGroup6Total), 3)); // PropertyGroup6Percentage
            list.add(context.getString(R.string.debt_total_group, colorGroup6Debt, 3)); // DebtGroup6Total
            list.add(context.getString(R.string.debt_percentage_group, twoDecimals.format(colorGroup6Debt * 100D / wealthGroup6Total), 3)); // DebtGroup6Percentage
        }

        long transactionsGroup8Total = colorGroup8Sales + colorGroup8Rents + colorGroup8Taxes;
        if (transactionsGroup8Total != 0) {
            // Transaction blocks use the same remapping. Fields 8 down to 1 show as groups 1 to 8,
            // and colorGroup9 stays 9.
            list.add(context.getString(R.string.sales_total_group, colorGroup8Sales, 1)); // SalesGroup8Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(colorGroup8Sales * 100D / transactionsGroup8Total), 1)); // SalesGroup8Percentage
            list.add(context.getString(R.string.rents_total_group, colorGroup8Rents, 1)); // RentsGroup8Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(colorGroup8Rents * 100D / transactionsGroup8Total), 1)); // RentsGroup8Percentage
            list.add(context.getString(R.string.taxes_total_group, colorGroup8Taxes, 1)); // TaxesGroup8Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(colorGroup8Taxes * 100D / transactionsGroup8Total), 1)); // TaxesGroup8Percentage
        }

        long transactionsGroup7Total = colorGroup7Sales + colorGroup7Rents + colorGroup7Taxes;
        if (transactionsGroup7Total != 0) {
            list.add(context.getString(R.string.sales_total_group, colorGroup7Sales, 2)); // SalesGroup7Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(colorGroup7Sales * 100D / transactionsGroup7Total), 2)); // SalesGroup7Percentage
            list.add(context.getString(R.string.rents_total_group, colorGroup7Rents, 2)); // RentsGroup7Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(colorGroup7Rents * 100D / transactionsGroup7Total), 2)); // RentsGroup7Percentage
            list.add(context.getString(R.string.taxes_total_group, colorGroup7Taxes, 2)); // TaxesGroup7Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(colorGroup7Taxes * 100D / transactionsGroup7Total), 2)); // TaxesGroup7Percentage
        }

        long transactionsGroup6Total = colorGroup6Sales + colorGroup6Rents + colorGroup6Taxes;
        if (transactionsGroup6Total != 0) {
            list.add(context.getString(R.string.sales_total_group, colorGroup6Sales, 3)); // SalesGroup6Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(colorGroup6Sales * 100D / transactionsGroup6Total), 3)); // SalesGroup6Percentage
            list.add(context.getString(R.string.rents_total_group, colorGroup6Rents, 3)); // RentsGroup6Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(colorGroup6Rents * 100D / transactionsGroup6Total), 3)); // RentsGroup6Percentage
            list.add(context.getString(R.string.taxes_total_group, colorGroup6Taxes, 3)); // TaxesGroup6Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(colorGroup6Taxes * 100D / transactionsGroup6Total), 3)); // TaxesGroup6Percentage
        }

        long transactionsGroup5Total = colorGroup5Sales + colorGroup5Rents + colorGroup5Taxes;
        if (transactionsGroup5Total != 0) {
            list.add(context.getString(R.string.sales_total_group, colorGroup5Sales, 4)); // SalesGroup5Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(colorGroup5Sales * 100D / transactionsGroup5Total), 4)); // SalesGroup5Percentage
            list.add(context.getString(R.string.rents_total_group, colorGroup5Rents, 4)); // RentsGroup5Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(colorGroup5Rents * 100D / transactionsGroup5Total), 4)); // RentsGroup5Percentage
            list.add(context.getString(R.string.taxes_total_group, colorGroup5Taxes, 4)); // TaxesGroup5Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(colorGroup5Taxes * 100D / transactionsGroup5Total), 4)); // TaxesGroup5Percentage
        }

        long transactionsGroup4Total = colorGroup4Sales + colorGroup4Rents + colorGroup4Taxes;
        if (transactionsGroup4Total != 0) {
            list.add(context.getString(R.string.sales_total_group, colorGroup4Sales, 5)); // SalesGroup4Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(colorGroup4Sales * 100D / transactionsGroup4Total), 5)); // SalesGroup4Percentage
            list.add(context.getString(R.string.rents_total_group, colorGroup4Rents, 5)); // RentsGroup4Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(colorGroup4Rents * 100D / transactionsGroup4Total), 5)); // RentsGroup4Percentage
            list.add(context.getString(R.string.taxes_total_group, colorGroup4Taxes, 5)); // TaxesGroup4Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(colorGroup4Taxes * 100D / transactionsGroup4Total), 5)); // TaxesGroup4Percentage
        }

        long transactionsGroup3Total = colorGroup3Sales + colorGroup3Rents + colorGroup3Taxes;
        if (transactionsGroup3Total != 0) {
            list.add(context.getString(R.string.sales_total_group, colorGroup3Sales, 6)); // SalesGroup3Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(colorGroup3Sales * 100D / transactionsGroup3Total), 6)); // SalesGroup3Percentage
            list.add(context.getString(R.string.rents_total_group, colorGroup3Rents, 6)); // RentsGroup3Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(colorGroup3Rents * 100D / transactionsGroup3Total), 6)); // RentsGroup3Percentage
            list.add(context.getString(R.string.taxes_total_group, colorGroup3Taxes, 6)); // TaxesGroup3Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(colorGroup3Taxes * 100D / transactionsGroup3Total), 6)); // TaxesGroup3Percentage
        }

        long transactionsGroup2Total = colorGroup2Sales + colorGroup2Rents + colorGroup2Taxes;
        if (transactionsGroup2Total != 0) {
            list.add(context.getString(R.string.sales_total_group, colorGroup2Sales, 7)); // SalesGroup2Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(colorGroup2Sales * 100D / transactionsGroup2Total), 7)); // SalesGroup2Percentage
            list.add(context.getString(R.string.rents_total_group, colorGroup2Rents, 7)); // RentsGroup2Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(colorGroup2Rents * 100D / transactionsGroup2Total), 7)); // RentsGroup2Percentage
            list.add(context.getString(R.string.taxes_total_group, colorGroup2Taxes, 7)); // TaxesGroup2Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(colorGroup2Taxes * 100D / transactionsGroup2Total), 7)); // TaxesGroup2Percentage
        }

        long transactionsGroup1Total = colorGroup1Sales + colorGroup1Rents + colorGroup1Taxes;
        if (transactionsGroup1Total != 0) {
            list.add(context.getString(R.string.sales_total_group, colorGroup1Sales, 8)); // SalesGroup1Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(colorGroup1Sales * 100D / transactionsGroup1Total), 8)); // SalesGroup1Percentage
            list.add(context.getString(R.string.rents_total_group, colorGroup1Rents, 8)); // RentsGroup1Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(colorGroup1Rents * 100D / transactionsGroup1Total), 8)); // RentsGroup1Percentage
            list.add(context.getString(R.string.taxes_total_group, colorGroup1Taxes, 8)); // TaxesGroup1Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(colorGroup1Taxes * 100D / transactionsGroup1Total), 8)); // TaxesGroup1Percentage
        }

        long transactionsGroup9Total = colorGroup9Sales + colorGroup9Rents + colorGroup9Taxes;
        if (transactionsGroup9Total != 0) {
            list.add(context.getString(R.string.sales_total_group, colorGroup9Sales, 9)); // SalesGroup9Total
            list.add(context.getString(R.string.sales_percentage_group, twoDecimals.format(colorGroup9Sales * 100D / transactionsGroup9Total), 9)); // SalesGroup9Percentage
            list.add(context.getString(R.string.rents_total_group, colorGroup9Rents, 9)); // RentsGroup9Total
            list.add(context.getString(R.string.rents_percentage_group, twoDecimals.format(colorGroup9Rents * 100D / transactionsGroup9Total), 9)); // RentsGroup9Percentage
            list.add(context.getString(R.string.taxes_total_group, colorGroup9Taxes, 9)); // TaxesGroup9Total
            list.add(context.getString(R.string.taxes_percentage_group, twoDecimals.format(colorGroup9Taxes * 100D / transactionsGroup9Total), 9)); // TaxesGroup9Percentage
        }

        // group1Total is the summed cash of colour groups 8, 7 and 6, not a sum of the group1
        // fields. group2Total below uses the property sums and group3Total the debt sums.
        long group1Total = colorGroup8Cash + colorGroup7Cash + colorGroup6Cash;
        if (group1Total != 0) {
            list.add(context.getString(R.string.wealth_transactions_total_group1, group1CashTotal)); // CashGroup1Total
            // These divide without ×100, so they are plain ratios rather than percentages. A
            // group1CashTotal of 500 over a group1Total of 200 shows "2.5".
            list.add(context.getString(R.string.money_percentage_transactions_group1, twoDecimals.format((double) group1CashTotal / (double) group1Total))); // PercentageGroup1CashAverage
            list.add(context.getString(R.string.wealth_percentage_transactions_group1, group1PropertyTotal)); // PropertyGroup1Total
            list.add(context.getString(R.string.property_percentage_transactions_group1, twoDecimals.format((double) group1PropertyTotal / (double) group1Total))); // PercentageGroup1PropertyAverage
            list.add(context.getString(R.string.wealth_debt_total_group1, group1DebtTotal)); // DebtGroup1Total
            list.add(context.getString(R.string.debt_percentage_transactions_group1, twoDecimals.format((double) group1DebtTotal / (double) group1Total))); // PercentageGroup1DebtAverage
            list.add(context.getString(R.string.wealth_movements_total_group1, formatMoney(context.getResources().getString(R.string.aux_symbol), group1RentTotal))); // RentGroup1Total
            // Long division truncates toward zero before formatting, so 1000 over 300 shows as
            // 333.
            list.add(context.getString(R.string.movements_percentage_transactions_group1, formatMoney(context.getResources().getString(R.string.aux_symbol), group1RentTotal / group1Total))); // PercentageGroup1RentAverage
        }

        long group2Total = colorGroup8Property + colorGroup7Property + colorGroup6Property;
        if (group2Total != 0) {
            list.add(context.getString(R.string.wealth_transactions_total_group2, group2CashTotal)); // CashGroup2Total
            list.add(context.getString(R.string.money_percentage_transactions_group2, twoDecimals.format((double) group2CashTotal / (double) group2Total))); // PercentageGroup2CashAverage
            list.add(context.getString(R.string.wealth_percentage_transactions_group2, group2PropertyTotal)); // PropertyGroup2Total
            list.add(context.getString(R.string.property_percentage_transactions_group2, twoDecimals.format((double) group2PropertyTotal / (double) group2Total))); // PercentageGroup2PropertyAverage
            list.add(context.getString(R.string.wealth_debt_total_group2, group2DebtTotal)); // DebtGroup2Total
            list.add(context.getString(R.string.debt_percentage_transactions_group2, twoDecimals.format((double) group2DebtTotal / (double) group2Total))); // PercentageGroup2DebtAverage
            list.add(context.getString(R.string.wealth_movements_total_group2, formatMoney(context.getResources().getString(R.string.aux_symbol), group2RentTotal))); // RentGroup2Total
            list.add(context.getString(R.string.movements_percentage_transactions_group2, formatMoney(context.getResources().getString(R.string.aux_symbol), group2RentTotal / group2Total))); // PercentageGroup2RentAverage
        }

        long group3Total = colorGroup8Debt + colorGroup7Debt + colorGroup6Debt;
        if (group3Total != 0) {
            list.add(context.getString(R.string.wealth_transactions_total_group3, group3CashTotal)); // CashGroup3Total
            list.add(context.getString(R.string.money_percentage_transactions_group3, twoDecimals.format((double) group3CashTotal / (double) group3Total))); // PercentageGroup3CashAverage
            list.add(context.getString(R.string.wealth_percentage_transactions_group3, group3PropertyTotal)); // PropertyGroup3Total
            list.add(context.getString(R.string.property_percentage_transactions_group3, twoDecimals.format((double) group3PropertyTotal / (double) group3Total))); // PercentageGroup3PropertyAverage
            list.add(context.getString(R.string.wealth_debt_total_group3, group3DebtTotal)); // DebtGroup3Total
            list.add(context.getString(R.string.debt_percentage_transactions_group3, twoDecimals.format((double) group3DebtTotal / (double) group3Total))); // PercentageGroup3DebtAverage
            list.add(context.getString(R.string.wealth_movements_total_group3, formatMoney(context.getResources().getString(R.string.aux_symbol), group3RentTotal))); // RentGroup3Total
            list.add(context.getString(R.string.movements_percentage_transactions_group3, formatMoney(context.getResources().getString(R.string.aux_symbol), group3RentTotal / group3Total))); // PercentageGroup3RentAverage
        }

        // otherCount is in the total but gets no line of its own. Whenever it is nonzero, the six
        // listed percentages add up to less than 100.
        long eventsTotal = redeemCount + rewardCount + jailCount + controlCount + residualCount + freezeCount + otherCount;
        // This is the same sum as allWealthTotal. It is the divisor for the per-wealth averages of
        // events, unlocks, mortgages and income.
        long wealthTotal = colorGroup8Cash + colorGroup7Cash + colorGroup6Cash + colorGroup8Property + colorGroup7Property + colorGroup6Property + colorGroup8Debt + colorGroup7Debt + colorGroup6Debt;
        if (eventsTotal != 0) {
            list.add(context.getString(R.string.money_total_events, eventsTotal)); // EventsTotal
            // Checked separately because a section can have counts while the wealth sum is zero or
            // negative.
            if (wealthTotal > 0) {
                // Events per unit of wealth, a ratio: 30 events over a wealth sum of 600 gives
                // "0.05".
                list.add(context.getString(R.string.money_percentage_events, twoDecimals.format((double) eventsTotal / (double) wealthTotal))); // EventsAverage
            }
            list.add(context.getString(R.string.redeem_events, redeemCount)); // RedeemTotal
            list.add(context.getString(R.string.redeem_percentage_events, twoDecimals.format(redeemCount * 100D / eventsTotal))); // RedeemPercentage
            list.add(context.getString(R.string.reward_events, rewardCount)); // RewardTotal
            list.add(context.getString(R.string.reward_percentage_events, twoDecimals.format(rewardCount * 100D / eventsTotal))); // RewardPercentage
            list.add(context.getString(R.string.jail_events, jailCount)); // JailTotal
            list.add(context.getString(R.string.jail_percentage_events, twoDecimals.format(jailCount * 100D / eventsTotal))); // JailPercentage
            list.add(context.getString(R.string.control_events, controlCount)); // ControlTotal
            list.add(context.getString(R.string.control_percentage_events, twoDecimals.format(controlCount * 100D / eventsTotal))); // ControlPercentage
            list.add(context.getString(R.string.residual_events, residualCount)); // ResidualTotal
            list.add(context.getString(R.string.residual_percentage_events, twoDecimals.format(residualCount * 100D / eventsTotal))); // ResidualPercentage
            list.add(context.getString(R.string.freeze_events, freezeCount)); // FreezeTotal
            list.add(context.getString(R.string.freeze_percentage_events, twoDecimals.format(freezeCount * 100D / eventsTotal))); // FreezePercentage
        }
        long unlocksTotal = unlockCount + noUnlockCount;
        if (unlocksTotal != 0) {
            list.add(context.getString(R.string.property_total_unlocks, unlocksTotal)); // UnlocksTotal
            if (wealthTotal > 0) {
                list.add(context.getString(R.string.property_percentage_unlocks, twoDecimals.format((double) unlocksTotal / (double) wealthTotal))); // UnlocksAverage
            }
            list.add(context.getString(R.string.unlock_count, unlockCount)); // UnlockTotal
            list.add(context.getString(R.string.unlock_percentage, twoDecimals.format(unlockCount * 100D / unlocksTotal))); // UnlockPercentage
            list.add(context.getString(R.string.nounlock_count, noUnlockCount)); // NoUnlockTotal
            list.add(context.getString(R.string.nounlock_percentage, twoDecimals.format(noUnlockCount * 100D / unlocksTotal))); // NoUnlockPercentage
        }
        // Counts all four mortgage outcomes, so the section can appear while one of the two pairs
        // below is empty.
        long mortgagesTotal = mortgageCount + noMortgageCount + mortgageRedeemCount + noMortgageRedeemCount;
        if (mortgagesTotal != 0) {
            list.add(context.getString(R.string.debt_total_mortgages, mortgagesTotal)); // MortgagesTotal
            if (wealthTotal > 0) {
                list.add(context.getString(R.string.debt_percentage_mortgages, twoDecimals.format((double) mortgagesTotal / (double) wealthTotal))); // MortgagesAverage
            }
            list.add(context.getString(R.string.mortgage_count, mortgageCount)); // MortgageTotal
            // The percentage is taken within the mortgage/no-mortgage pair only. The guard is
            // needed because mortgagesTotal may come entirely from the redeem pair.
            if (mortgageCount + noMortgageCount > 0) {
                list.add(context.getString(R.string.mortgage_percentage, twoDecimals.format(mortgageCount * 100D / (mortgageCount + noMortgageCount)))); // MortgagePercentage
            }
            list.add(context.getString(R.string.mortgage_redeem_count, mortgageRedeemCount)); // RedeemTotal
            // The same guard for the redeem pair, which may be empty while the other pair is not.
            if (mortgageRedeemCount + noMortgageRedeemCount > 0) {
                list.add(context.getString(R.string.mortgage_redeem_percentage, twoDecimals.format(mortgageRedeemCount * 100D / (mortgageRedeemCount + noMortgageRedeemCount)))); // RedeemPercentage
            }
        }
        // The section appears when either count is nonzero. Each half below has its own guard
        // before dividing by its count.
        if (incomeCount + outcomeCount != 0) {
            list.add(context.getString(R.string.income_total, incomeCount)); // IncomeTotal
            list.add(context.getString(R.string.outcome_total, outcomeCount)); // OutcomeTotal
            if (wealthTotal > 0) {
                list.add(context.getString(R.string.income_percentage, twoDecimals.format((double) incomeCount / (double) wealthTotal))); // IncomeAverage
                list.add(context.getString(R.string.outcome_percentage, twoDecimals.format((double) outcomeCount / (double) wealthTotal))); // OutcomeAverage

            }
            if (incomeCount>0){
                list.add(context.getString(R.string.accumulated_income, formatMoney(context.getResources().getString(R.string.aux_symbol), incomeTotal)));
                // Truncating long division: an incomeTotal of 1000 over 3 incomes shows as 333
                // with the euro sign.
                list.add(context.getString(R.string.average_income, formatMoney(context.getResources().getString(R.string.aux_symbol), incomeTotal / incomeCount)));
            }
            if (outcomeCount>0){
                list.add(context.getString(R.string.accumulated_outcome, formatMoney(context.getResources().getString(R.string.aux_symbol), outcomeTotal)));
                list.add(context.getString(R.string.average_outcome, formatMoney(context.getResources().getString(R.string.aux_symbol), outcomeTotal / outcomeCount)));
            }
            if (incomeCount>0 && outcomeCount>0) {
                // Needs both counts above zero, since it divides by each of them.
                list.add(context.getString(R.string.average_investment, formatMoney(context.getResources().getString(R.string.aux_symbol), (incomeTotal / incomeCount)), formatMoney(context.getResources().getString(R.string.aux_symbol), (outcomeTotal / outcomeCount))));
            }
        }
        return list;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Writes every field, one per line, in the order load reads them; a value's position is its
     * index in load. A new field must go at the same position in both methods. No newline follows
     * the last value.
     */
    public void save(Context context) {
        String content =
                String.valueOf(enabled) + "\n" +
                String.valueOf(colorGroup8Cash) + "\n" +
                String.valueOf(colorGroup8Property) + "\n" +
                String.valueOf(colorGroup8Debt) + "\n" +
                String.valueOf(colorGroup7Cash) + "\n" +
                String.valueOf(colorGroup7Property) + "\n" +
                String.valueOf(colorGroup7Debt) + "\n" +
                String.valueOf(colorGroup6Cash) + "\n" +
                String.valueOf(colorGroup6Property) + "\n" +
                String.valueOf(colorGroup6Debt) + "\n" +
                String.valueOf(colorGroup8Sales) + "\n" +
                String.valueOf(colorGroup8Rents) + "\n" +
                String.valueOf(colorGroup8Taxes) + "\n" +
                String.valueOf(colorGroup7Sales) + "\n" +
                String.valueOf(colorGroup7Rents) + "\n" +
                String.valueOf(colorGroup7Taxes) + "\n" +
                String.valueOf(colorGroup6Sales) + "\n" +
                String.valueOf(colorGroup6Rents) + "\n" +
                String.valueOf(colorGroup6Taxes) + "\n" +
                String.valueOf(colorGroup5Sales) + "\n" +
                String.valueOf(colorGroup5Rents) + "\n" +
                String.valueOf(colorGroup5Taxes) + "\n" +
                String.valueOf(colorGroup4Sales) + "\n" +
                String.valueOf(colorGroup4Rents) + "\n" +
                String.valueOf(colorGroup4Taxes) + "\n" +
                String.valueOf(colorGroup3Sales) + "\n" +
                String.valueOf(colorGroup3Rents) + "\n" +
                String.valueOf(colorGroup3Taxes) + "\n" +
                String.valueOf(colorGroup2Sales) + "\n" +
                String.valueOf(colorGroup2Rents) + "\n" +
                String.valueOf(colorGroup2Taxes) + "\n" +
                String.valueOf(colorGroup1Sales) + "\n" +
                String.valueOf(colorGroup1Rents) + "\n" +
                String.valueOf(colorGroup1Taxes) + "\n" +
                String.valueOf(colorGroup9Sales) + "\n" +
                String.valueOf(colorGroup9Rents) + "\n" +
                String.valueOf(colorGroup9Taxes) + "\n" +
                String.valueOf(group1CashTotal) + "\n" +
                String.valueOf(group1PropertyTotal) + "\n" +
                String.valueOf(group1DebtTotal) + "\n" +
                String.valueOf(group1RentTotal) + "\n" +
                String.valueOf(group2CashTotal) + "\n" +
                String.valueOf(group2PropertyTotal) + "\n" +
                String.valueOf(group2DebtTotal) + "\n" +
                String.valueOf(group2RentTotal) + "\n" +
                String.valueOf(group3CashTotal) + "\n" +
                String.valueOf(group3PropertyTotal) + "\n" +
                String.valueOf(group3DebtTotal) + "\n" +
                String.valueOf(group3RentTotal) + "\n" +
                String.valueOf(turnCashTotal) + "\n" +
                String.valueOf(turnPropertyTotal) + "\n" +
                String.valueOf(turnDebtTotal) + "\n" +
                String.valueOf(turnRentTotal) + "\n" +
                String.valueOf(redeemCount) + "\n" +
                String.valueOf(rewardCount) + "\n" +
                String.valueOf(jailCount) + "\n" +
                String.valueOf(controlCount) + "\n" +
                String.valueOf(residualCount) + "\n" +
                String.valueOf(freezeCount) + "\n" +
                String.valueOf(otherCount) + "\n" +
                String.valueOf(turnRedeemCount) + "\n" +
                String.valueOf(turnRewardCount) + "\n" +
                String.valueOf(turnJailCount) + "\n" +
                String.valueOf(turnControlCount) + "\n" +
                String.valueOf(turnResidualCount) + "\n" +
                String.valueOf(turnFreezeCount) + "\n" +
                String.valueOf(turnOtherCount) + "\n" +
                String.valueOf(unlockCount) + "\n" +
                String.valueOf(noUnlockCount) + "\n" +
                String.valueOf(turnUnlockCount) + "\n" +
                String.valueOf(turnNoUnlockCount) + "\n" +
                String.valueOf(mortgageCount) + "\n" +
                String.valueOf(noMortgageCount) + "\n" +
                String.valueOf(mortgageRedeemCount) + "\n" +
                String.valueOf(noMortgageRedeemCount) + "\n" +
                String.valueOf(turnMortgageCount) + "\n" +
                String.valueOf(turnNoMortgageCount) + "\n" +
                String.valueOf(turnMortgageRedeemCount) + "\n" +
                String.valueOf(turnNoMortgageRedeemCount) + "\n" +
                String.valueOf(incomeCount) + "\n" +
                String.valueOf(incomeTotal) + "\n" +
                String.valueOf(outcomeCount) + "\n" +
                String.valueOf(outcomeTotal) + "\n" +
                String.valueOf(turnIncomeCount) + "\n" +
                String.valueOf(turnIncomeTotal) + "\n" +
                String.valueOf(turnOutcomeCount) + "\n" +
                String.valueOf(turnOutcomeTotal) + "\n" +
                String.valueOf(persistentTotal) + "\n" +
                String.valueOf(storedCount1) + "\n" +
                String.valueOf(storedCount2) + "\n" +
                String.valueOf(storedCount3) + "\n" +
                String.valueOf(storedCount4) + "\n" +
                String.valueOf(storedCount5) + "\n" +
                String.valueOf(storedFlag1) + "\n" +
                String.valueOf(storedFlag2) + "\n" +
                String.valueOf(storedFlag3) + "\n" +
                String.valueOf(storedFlag4) + "\n" +
                String.valueOf(storedFlag5) + "\n" +
                String.valueOf(storedFlag6) + "\n" +
                String.valueOf(storedFlag7) + "\n" +
                String.valueOf(storedFlag8) + "\n" +
                String.valueOf(storedFlag9) + "\n" +
                String.valueOf(storedFlag10) + "\n" +
                String.valueOf(storedFlag11) + "\n" +
                String.valueOf(storedFlag12) + "\n" +
                String.valueOf(storedFlag13) + "\n" +
                String.valueOf(storedFlag14) + "\n" +
                String.valueOf(storedFlag15) + "\n" +
                String.valueOf(storedFlag16) + "\n" +
                String.valueOf(storedFlag17) + "\n" +
                String.valueOf(storedFlag18) + "\n" +
                String.valueOf(storedFlag19) + "\n" +
                String.valueOf(storedFlag20) + "\n" +
                String.valueOf(storedFlag21) + "\n" +
                String.valueOf(storedFlag22) + "\n" +
                String.valueOf(storedFlag23) + "\n" +
                String.valueOf(storedFlag24) + "\n" +
                String.valueOf(storedFlag25) + "\n" +
                String.valueOf(storedFlag26);
        try {
            // Must be the same key string that load passes to TextCipher.decrypt.
            String encrypted = TextCipher.encrypt("Dalrenix es un juego de finanzas y propiedades cojonudo, mucho mejor que el tru\u00f1o del Monopoly", content);
            // MODE_PRIVATE replaces the existing file instead of appending, so each save rewrites
            // the whole state.
            java.io.FileOutputStream outputStream = context.openFileOutput("examplegames.datos_dalrenix", Context.MODE_PRIVATE);
            // The default charset here has to agree with load, which turns each byte back into one
            // char. Any ciphertext character of 0x80 or above is written as several bytes and read
            // back as several chars.
            outputStream.write(encrypted.getBytes());
            outputStream.close();
        } catch (Exception ex) {
            // A failed save is only logged, and the caller is not told.
            ex.printStackTrace();
        }

    }

    /**
     * Zeroes every statistic except enabled, persistentTotal, storedCount1 to 5 and storedFlag1 to
     * 26, then saves so the file matches.
     */
    public void reset(Context context) {
        colorGroup8Cash = 0;
        colorGroup8Property = 0;
        colorGroup8Debt = 0;
        colorGroup7Cash = 0;
        colorGroup7Property = 0;
        colorGroup7Debt = 0;
        colorGroup6Cash = 0;
        colorGroup6Property = 0;
        colorGroup6Debt = 0;
        colorGroup8Sales = 0;
        colorGroup8Rents = 0;
        colorGroup8Taxes = 0;
        colorGroup7Sales = 0;
        colorGroup7Rents = 0;
        colorGroup7Taxes = 0;
        colorGroup6Sales = 0;
        colorGroup6Rents = 0;
        colorGroup6Taxes = 0;
        colorGroup5Sales = 0;
        colorGroup5Rents = 0;
        colorGroup5Taxes = 0;
        colorGroup4Sales = 0;
        colorGroup4Rents = 0;
        colorGroup4Taxes = 0;
        colorGroup3Sales = 0;
        colorGroup3Rents = 0;
        colorGroup3Taxes = 0;
        colorGroup2Sales = 0;
        colorGroup2Rents = 0;
        colorGroup2Taxes = 0;
        colorGroup1Sales = 0;
        colorGroup1Rents = 0;
        colorGroup1Taxes = 0;
        colorGroup9Sales = 0;
        colorGroup9Rents = 0;
        colorGroup9Taxes = 0;
        group1CashTotal = 0;
        group1PropertyTotal = 0;
        group1DebtTotal = 0;
        group1RentTotal = 0;
        group2CashTotal = 0;
        group2PropertyTotal = 0;
        group2DebtTotal = 0;
        group2RentTotal = 0;
        group3CashTotal = 0;
        group3PropertyTotal = 0;
        group3DebtTotal = 0;
        group3RentTotal = 0;
        turnCashTotal = 0;
        turnPropertyTotal = 0;
        turnDebtTotal = 0;
        turnRentTotal = 0;
        redeemCount = 0;
        rewardCount = 0;
        jailCount = 0;
        controlCount = 0;
        residualCount = 0;
        freezeCount = 0;
        otherCount = 0;
        turnRedeemCount = 0;
        turnRewardCount = 0;
        turnJailCount = 0;
        turnControlCount = 0;
        turnResidualCount = 0;
        turnFreezeCount = 0;
        turnOtherCount = 0;
        unlockCount = 0;
        noUnlockCount = 0;
        turnUnlockCount = 0;
        turnNoUnlockCount = 0;
        mortgageCount = 0;
        noMortgageCount = 0;
        mortgageRedeemCount = 0;
        noMortgageRedeemCount = 0;
        turnMortgageCount = 0;
        turnNoMortgageCount = 0;
        turnMortgageRedeemCount = 0;
        turnNoMortgageRedeemCount = 0;
        incomeCount = 0;
        incomeTotal = 0;
        outcomeCount = 0;
        outcomeTotal = 0;
        turnIncomeCount = 0;
        turnIncomeTotal = 0;
        turnOutcomeCount = 0;
        turnOutcomeTotal = 0;

        // Saving here makes the reset survive a restart without the caller saving.
        this.save(context);
    }

    // Clears only the values that are reset every turn
    public void resetTurn(Context context) {
        // Running totals such as incomeTotal and redeemCount keep accumulating across turns.
        turnCashTotal = 0;
        turnPropertyTotal = 0;
        turnDebtTotal = 0;
        turnRentTotal = 0;
        turnRedeemCount = 0;
        turnRewardCount = 0;
        turnJailCount = 0;
        turnControlCount = 0;
        turnResidualCount = 0;
        turnFreezeCount = 0;
        turnOtherCount = 0;
        turnUnlockCount = 0;
        turnNoUnlockCount = 0;
        turnMortgageCount = 0;
        turnNoMortgageCount = 0;
        turnMortgageRedeemCount = 0;
        turnNoMortgageRedeemCount = 0;
        turnIncomeCount = 0;
        turnIncomeTotal = 0;
        turnOutcomeCount = 0;
        turnOutcomeTotal = 0;

        // save writes the full state, including non-turn fields changed since the last save.
        this.save(context);
    }
}
