/*
 * Checks that the statistics screen shows what was saved as statistics. Each test builds a fresh
 * screen and gathers the text of every TextView in its layout. The first test starts with no saved
 * statistics and expects exactly one line. The second saves three wins and one loss against one
 * opponent before the screen is built, then checks the first line and one percentage line.
 */
package ixrabex.dalrenix.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import dalrenix.state.GameState;
import ixrabex.dalrenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EstadActivityTest {

    /**
     * Walks the view tree depth first in child-index order, so texts.get(0) is the first TextView
     * in layout order. A TextView is a leaf and is never descended into. Buttons are TextViews, so
     * their labels are collected too. Views that are neither a TextView nor a ViewGroup add
     * nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static List<String> shownTexts() {
        // setup() drives the activity through creation to resume, so its statistics are read from
        // preferences at this moment. Anything saved must be written before this call.
        Activity activity = Robolectric.buildActivity(EstadActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.findViewById(android.R.id.content), texts);
        return texts;
    }

    @Test
    public void withNoStatisticsShowsTheFirstLine() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> texts = shownTexts();
        // Robolectric gives each test a fresh application with empty preferences, so this screen
        // starts from zero statistics.
        assertEquals(1, texts.size());
        assertEquals(context.getString(R.string.wealth_total, 0L), texts.get(0));
    }

    @Test
    public void showsSavedStatistics() {
        Context context = RuntimeEnvironment.getApplication();
        GameState stats = new GameState();
        stats.wins1Opponent = 3;
        stats.losses1Opponent = 1;
        stats.save(context);
        List<String> texts = shownTexts();
        // The expected 4 is the three wins plus one loss, and "75" is 3 of those 4 games won.
        assertEquals(context.getString(R.string.wealth_total, 4L), texts.get(0));
        assertTrue(texts.contains(context.getString(R.string.money_percentage, "75")));
    }
}
