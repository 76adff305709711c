/*
 * Checks how the tutorial's previous and next buttons move between pages: neither can go past the
 * first or last page, and each is disabled at its own end. The test also checks that completing
 * the tutorial logs exactly one "tutorial_complete" event, and that the back button finishes the
 * activity.
 */
package ixrabex.dalrenix.actividades;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixrabex.dalrenix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    @Test
    public void pagesClampAtTheEndsAndCompletionIsLoggedOnce() {
        // The logged-event list is a static list shared by every test in the run, so it is emptied
        // first; otherwise events from earlier tests would upset the count checked at the end.
        FirebaseAnalytics.loggedEventsForTest().clear();
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View previous = activity.findViewById(R.id.boton_izquierda_tutorial);
        View next = activity.findViewById(R.id.boton_derecha_tutorial);
        TextView title = activity.findViewById(R.id.titulo);

        // The tutorial opens on page 0, so this click must leave the title unchanged.
        previous.performClick();
        assertEquals(activity.getString(R.string.tutorial_0_titulo), title.getText().toString());
        assertFalse(previous.isEnabled());

        // Going from page 0 to page 5 takes five clicks, so the extra three check that next stops
        // at the last page.
        for (int i = 0; i < 8; i++) {
            next.performClick();
        }
        assertEquals(activity.getString(R.string.tutorial_5_titulo), title.getText().toString());
        assertFalse(next.isEnabled());
        assertTrue(previous.isEnabled());

        previous.performClick();
        assertEquals(activity.getString(R.string.tutorial_4_titulo), title.getText().toString());
        assertTrue(next.isEnabled());
        // This is the second time the test reaches the last page, yet the count below must still
        // be one.
        next.performClick();
        assertEquals(1, Collections.frequency(FirebaseAnalytics.loggedEventsForTest(), "tutorial_complete"));

        activity.findViewById(R.id.boton_volver_tutorial).performClick();
        assertTrue(activity.isFinishing());
    }
}
