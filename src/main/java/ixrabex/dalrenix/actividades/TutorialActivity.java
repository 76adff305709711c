package ixrabex.dalrenix.actividades;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import ixrabex.dalrenix.R;

/**
 * Six-page tutorial with back, previous and next buttons. It logs "tutorial_complete" to Firebase
 * Analytics the first time the last page is reached.
 */
public class TutorialActivity extends AppCompatActivity {
	// Views to change
	private ImageView imageView;
	private TextView titleView;
	private TextView descriptionView;
	private ImageButton prevButton;
	private ImageButton nextButton;

	// Texts and images of each page
	private String[] titles;
	private String[] descriptions;
	private int[] images;

	private int page;
	private FirebaseAnalytics analytics;
	private boolean completed;
	/**
	 * The title, description and image arrays are sized from this count, so a new page needs
	 * entries in all three.
	 */
	private final int pageCount = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutorial);

		analytics = FirebaseAnalytics.getInstance(this);

		imageView = findViewById(R.id.imagen);
		titleView = findViewById(R.id.titulo);
		descriptionView = findViewById(R.id.descripcion);
		// Images are loaded by id of the drawables

		// Initialize the title of each page
		titles = new String[pageCount];
		titles[0] = getResources().getString(R.string.tutorial_0_titulo);
		titles[1] = getResources().getString(R.string.tutorial_1_titulo);
		titles[2] = getResources().getString(R.string.tutorial_2_titulo);
		titles[3] = getResources().getString(R.string.tutorial_3_titulo);
		titles[4] = getResources().getString(R.string.tutorial_4_titulo);
		titles[5] = getResources().getString(R.string.tutorial_5_titulo);

		// Initialize the description of each page
		descriptions = new String[pageCount];
		descriptions[0] = getResources().getString(R.string.tutorial_0_descripcion);
		// Descriptions 2 to 5 stay null, and a TextView shows null as empty text.
		descriptions[1] = getResources().getString(R.string.tutorial_1_descripcion);
		// Other descriptions are empty

		// Initialize drawables
		images = new int[pageCount];
		// Resource id 0 leaves pages 0 and 1 without an image.
		images[0] = 0;
		images[1] = 0;
		images[2] = R.drawable.tutorial_2;
		images[3] = R.drawable.tutorial_3;
		images[4] = R.drawable.tutorial_4;
		images[5] = R.drawable.tutorial_5;

		// Listener for back button
		ImageButton backButton = findViewById(
				R.id.boton_volver_tutorial);

		backButton.setOnClickListener(view -> finish());

		// Listener for prev button
		prevButton = findViewById(R.id.boton_izquierda_tutorial);

		prevButton.setOnClickListener(view -> {
            page--;
            updatePage();
        });

		// Listener for next button
		nextButton = findViewById(
				R.id.boton_derecha_tutorial);

		nextButton.setOnClickListener(view -> {
            page++;
            updatePage();
        });

		page = 0;
		updatePage();
	}

	private void updatePage() {
		// Clamps page to the range from 0 to pageCount - 1. Both buttons are enabled again on any
		// middle page, which is where one step from an edge page lands.
		if (page <= 0) {
			// Disable back button
			page = 0;
			prevButton.setEnabled(false);
		} else if (page >= pageCount - 1) {
			// Disable next button and trigger completed tutorial event
			page = pageCount - 1;
			nextButton.setEnabled(false);
			// completed is not saved, so a recreated activity can log the event again.
			if (!completed) {
				// Report the completed tutorial to Firebase Analytics
				completed = true;
				analytics.logEvent("tutorial_complete", new Bundle());
			}
		} else {
			enableNavButtons();
		}
		titleView.setText(titles[page]);
		descriptionView.setText(descriptions[page]);
		imageView.setImageResource(images[page]);

		// Always scroll to start of scroll view
		findViewById(R.id.vista_desplegable).scrollTo(0, 0);
	}

	// Enable both navigation buttons
	private void enableNavButtons() {
		prevButton.setEnabled(true);
		nextButton.setEnabled(true);
	}

}
