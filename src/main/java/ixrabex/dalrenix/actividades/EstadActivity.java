/*
 * Loads the saved statistics into a new GameState and turns each entry of its summary into a
 * TextView. The views are stacked in a padded vertical column, which is wrapped in a ScrollView so
 * that a long list can still be reached.
 */
package ixrabex.dalrenix.actividades;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dalrenix.state.GameState;

/**
 * Statistics screen: one line of text for each statistic the store lists, in a scrolling column.
 */
public class EstadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameState stats = new GameState();
        stats.load(this);
        LinearLayout lines = new LinearLayout(this);
        lines.setOrientation(LinearLayout.VERTICAL);
        lines.setPadding(25, 25, 25, 25);
        for (Object line : stats.buildSummary(this)) {
            TextView textView = new TextView(this);
            // The cast needs every summary entry to be a String; any other type throws
            // ClassCastException here.
            textView.setText((String) line);
            lines.addView(textView);
        }
        // A ScrollView takes a single child, so the column of lines goes in as one view.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(lines);
        setContentView(scroll);
    }
}
