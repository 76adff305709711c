package ixrabex.dalrenix.actividades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ixrabex.dalrenix.R;

/**
 * Settings screen for a game of two to four players. The choices are saved to the
 * "DalrenixConfigFILE" preferences and then DalrenixActivity is started. The four player slots are
 * always kept and saved, even when fewer players are active.
 */
public class ConfigActivity extends AppCompatActivity {
	// Connection and ads flags passed on to the game
	private boolean connect = false;
	private boolean noAds = false;

	// Keys and names of the players
	private String[] playerKeys; 
	private String[] playerNames;

	// Available name keys and their display names
	private String[] nameKeys; // Keys list to names
	private String[] nameList;
	private int numPlayers;

	// Helpers for modifying the fields
	private int editIndex; // Player for editing name
	private int colorIndex; // Color used for first player

	// Views of the settings screen
	private ImageView[] avatarViews;
	private ImageView[] colorViews;
	private TextView[] nameViews;
	private ImageView[] selectButtons;
	private ImageView[] humanButtons;
	private Spinner numPlayersSpinner;
	private ImageView[][] seatIcons;
	private EditText nameEdit;
	private boolean[] isHuman;
	private int[] levels;

	// Initial money setting
	private TextView moneyText;
	private int money;
	private int moneyMin;
	private int moneyMax;
	private int moneyStep;
	private ImageButton moneyDownButton;
	private ImageButton moneyUpButton;

	// String to separate thousands of money
	private String thousandsSeparator;
	private CheckBox soundCheckBox;
	private SeekBar speedSeekBar;

	// Colors and drawables of the player areas
	private int[] colors;
	private int[] colorDrawables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_config);

		// Read whether to connect and whether ads are disabled
		connect = getIntent().getBooleanExtra("ixrabex.dalrenix.conectar", false);
		noAds = getIntent().getBooleanExtra("ixrabex.dalrenix.sin_anuncios",
				false);

		// Get the default values, and restore the current settings from SharedPreferences
		SharedPreferences preferences = getSharedPreferences(
				"DalrenixConfigFILE", MODE_PRIVATE);

		// Keys of the available names
		nameKeys = getResources().getStringArray(
				R.array.lista_nombre_graelatino);

		// Display names, overridden by the saved ones
		nameList = getResources().getStringArray(
				R.array.lista_nombre_graelatino_traducido);

		// A saved display name overrides the resource name at the same index. This relies on
		// nameKeys and nameList staying parallel and in the same order.
		for (int i = 0; i < nameList.length; i++) {
			nameList[i] = preferences.getString("lista_nombre_" + i,
					nameList[i]);
		}

		// Initialize arrays
		avatarViews = new ImageView[4];
		avatarViews[0] = findViewById(R.id.jugador_imagen_0);
		avatarViews[1] = findViewById(R.id.jugador_imagen_1);
		avatarViews[2] = findViewById(R.id.jugador_imagen_2);
		avatarViews[3] = findViewById(R.id.jugador_imagen_3);

		colorViews = new ImageView[4];
		colorViews[0] = findViewById(R.id.jugador_color_0);
		colorViews[1] = findViewById(R.id.jugador_color_1);
		colorViews[2] = findViewById(R.id.jugador_color_2);
		colorViews[3] = findViewById(R.id.jugador_color_3);

		nameViews = new TextView[4];
		nameViews[0] = findViewById(R.id.jugador_nombre_0);
		nameViews[1] = findViewById(R.id.jugador_nombre_1);
		nameViews[2] = findViewById(R.id.jugador_nombre_2);
		nameViews[3] = findViewById(R.id.jugador_nombre_3);

		nameEdit = findViewById(R.id.nombre_edit);

		selectButtons = new ImageView[4];
		selectButtons[0] = findViewById(R.id.boton_seleccion_0);
		selectButtons[1] = findViewById(R.id.boton_seleccion_1);
		selectButtons[2] = findViewById(R.id.boton_seleccion_2);
		selectButtons[3] = findViewById(R.id.boton_seleccion_3);

		humanButtons = new ImageView[4];
		humanButtons[0] = findViewById(R.id.boton_tipo_jugador_0);
		humanButtons[1] = findViewById(R.id.boton_tipo_jugador_1);
		humanButtons[2] = findViewById(R.id.boton_tipo_jugador_2);
		humanButtons[3] = findViewById(R.id.boton_tipo_jugador_3);

		seatIcons = new ImageView[4][3];
		seatIcons[0][0] = findViewById(R.id.asiento_0_0);
		seatIcons[0][1] = findViewById(R.id.asiento_0_1);
		seatIcons[0][2] = findViewById(R.id.asiento_0_2);
		seatIcons[1][0] = findViewById(R.id.asiento_1_0);
		seatIcons[1][1] = findViewById(R.id.asiento_1_1);
		seatIcons[1][2] = findViewById(R.id.asiento_1_2);
		seatIcons[2][0] = findViewById(R.id.asiento_2_0);
		seatIcons[2][1] = findViewById(R.id.asiento_2_1);
		seatIcons[2][2] = findViewById(R.id.asiento_2_2);
		seatIcons[3][0] = findViewById(R.id.asiento_3_0);
		seatIcons[3][1] = findViewById(R.id.asiento_3_1);
		seatIcons[3][2] = findViewById(R.id.asiento_3_2);

		// Color of playing areas
		colors = new int[4];
		colors[0] = getResources().getColor(R.color.marron_oscuro);
		colors[1] = getResources().getColor(R.color.azul_profundo);
		colors[2] = getResources().getColor(R.color.morado_azul);
		colors[3] = getResources().getColor(R.color.gris_azulado);

		colorDrawables = new int[4];
		colorDrawables[0] = R.drawable.mapa_0;
		colorDrawables[1] = R.drawable.mapa_1;
		colorDrawables[2] = R.drawable.mapa_2;
		colorDrawables[3] = R.drawable.mapa_3;

		// Player keys and names 
		playerKeys = new String[4];
		// Default keys use entries 7, 6, 1 and 2, so the name arrays need at least eight entries.
		// The default names below use the same indices so each key matches its name.
		playerKeys[0] = preferences.getString("jugador_0", nameKeys[7]);
		playerKeys[1] = preferences.getString("jugador_1", nameKeys[6]);
		playerKeys[2] = preferences.getString("jugador_2", nameKeys[1]);
		playerKeys[3] = preferences.getString("jugador_3", nameKeys[2]);

		playerNames = new String[4];
		playerNames[0] = preferences.getString("nombre_0", nameList[7]);
		playerNames[1] = preferences.getString("nombre_1", nameList[6]);
		playerNames[2] = preferences.getString("nombre_2", nameList[1]);
		playerNames[3] = preferences.getString("nombre_3", nameList[2]);

		for (int i = 0; i < 4; i++) {
			nameViews[i].setText(playerNames[i]);
		}

		// Only the first is by default human
		isHuman = new boolean[4];
		isHuman[0] = preferences.getBoolean("humano_0", true);
		isHuman[1] = preferences.getBoolean("humano_1", false);
		isHuman[2] = preferences.getBoolean("humano_2", false);
		isHuman[3] = preferences.getBoolean("humano_3", false);

		// colorIndex rotates the colours, and the colour at that index goes to player 0.
		// updateColors needs avatarViews and colorViews, which are already found above.
		colorIndex = preferences.getInt("color", 0);
		updateColors();

		// Listener for color button
		ImageButton previousColorButton = findViewById(
				R.id.boton_player_color_izquierda);
		previousColorButton.setOnClickListener(view -> {
            // Adding 3 and taking modulo 4 steps back one place without going negative, for
            // example 0 becomes 3.
            colorIndex = (colorIndex + 3) % 4;
            updateColors();
        });

		// Levels must be loaded before updateHumanButtons and the spinner listener run, because
		// updateSeatVisibility reads them.
		levels = new int[4];
		for (int i = 0; i < 4; i++) {
			loadLevel(i);
		}

		for (int i = 0; i < 4; i++) {
			loadAvatar(i);
		}

		// Click the image to cycle the player's character
		for (int i = 0; i < 4; i++) {
			class PlayerNameCycler implements View.OnClickListener {
				private final int index;

				PlayerNameCycler(int index) {
					this.index = index;
				}

				@Override
				public void onClick(View view) {
					// nextAvailableName may also change the keys of inactive players, so those are
					// reloaded inside it. Here only this player's name, level, avatar and the seat
					// icons are refreshed.
					int next = nextAvailableName(index);
					playerKeys[index] = nameKeys[next];
					playerNames[index] = nameList[next];
					nameViews[index].setText(playerNames[index]);
					loadLevel(index);
					loadAvatar(index);
					updateSeatVisibility();
				}
			}
			avatarViews[i].setOnClickListener(new PlayerNameCycler(i));
		}

		updateHumanButtons();

		// Listeners in each player Human/Computer state
		for (int i = 0; i < 4; i++) {
			class HumanToggleListener implements View.OnClickListener {
				private final int index;

				HumanToggleListener(int index) {
					this.index = index;
				}

				@Override
				public void onClick(View view) {
					isHuman[index] = !isHuman[index];
					updateHumanButtons();
				}
			}
			humanButtons[i].setOnClickListener(new HumanToggleListener(i));
		}

		// Edit text changes to name
		nameEdit.addTextChangedListener(new TextWatcher() {
			// Instantly change name
			@Override
			public void afterTextChanged(Editable editable) {
				// editIndex is 0 until a select button is tapped. The setText in NameSelectListener
				// also fires this watcher, which writes back the same name.
				playerNames[editIndex] = editable.toString();
				nameViews[editIndex].setText(editable.toString());

				// The edited text is stored against the player's key in nameList, so the custom
				// name follows that character when it is cycled. If the key is not found, entry 0
				// receives the text.
				int keyIndex = 0;
				for (int i = 0; i < nameKeys.length; i++) {
					if (nameKeys[i].equals(playerKeys[editIndex])) {
						keyIndex = i;
					}
				}
				nameList[keyIndex] = editable.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
											int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before,
										int count) {
			}
		});

		// Listeners for name selection and set editIndex
		for (int i = 0; i < 4; i++) {
			class NameSelectListener implements View.OnClickListener {
				private final int index;

				NameSelectListener(int index) {
					this.index = index;
				}

				@Override
				public void onClick(View view) {
					// editIndex must be set before setText, because the watcher triggered by
					// setText writes to the player at editIndex.
					editIndex = index;
					nameEdit.requestFocus();

					nameEdit.setText(playerNames[index]);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					// Puts the cursor after the existing name.
					nameEdit.setSelection(nameEdit.getText().length());
				}
			}
			selectButtons[i].setOnClickListener(new NameSelectListener(i));
		}

		// Setup the spinner of the number of players
		numPlayersSpinner = findViewById(R.id.numero_spinner);
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(
						this,
						R.array.numero_arraylist,
						android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);
		numPlayersSpinner.setAdapter(spinnerAdapter);

		numPlayersSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView parent, View view,
												int position, long id) {
						// Spinner position 0 means two players, so positions map to 2..4. Players
						// 0 and 1 are never hidden.
						numPlayers = numPlayersSpinner
								.getSelectedItemPosition() + 2;

						// Enable views
						for (int i = 2; i < numPlayers; i++) {
							avatarViews[i].setVisibility(View.VISIBLE);
							colorViews[i].setVisibility(View.VISIBLE);
							nameViews[i].setVisibility(View.VISIBLE);
							selectButtons[i].setVisibility(View.VISIBLE);
							humanButtons[i].setVisibility(View.VISIBLE);
							for (int j = 0; j < 3; j++) {
								seatIcons[i][j].setVisibility(View.VISIBLE);
							}
						}

						updateSeatVisibility();

						// Disable unused objects
						for (int i = numPlayers; i < 4; i++) {
							avatarViews[i].setVisibility(View.INVISIBLE);
							colorViews[i].setVisibility(View.INVISIBLE);
							nameViews[i].setVisibility(View.INVISIBLE);
							selectButtons[i].setVisibility(View.INVISIBLE);
							humanButtons[i].setVisibility(View.INVISIBLE);
							for (int j = 0; j < 3; j++) {
								seatIcons[i][j].setVisibility(View.INVISIBLE);
							}
						}
					}

					public void onNothingSelected(AdapterView parent) {
						// Do nothing.
					}
				});

		thousandsSeparator = getResources().getString(
				R.string.separador_de_miles);

		// Buttons and text of the initial money
		moneyDownButton = findViewById(
				R.id.boton_dinero_ini_abajo);
		moneyUpButton = findViewById(R.id.boton_dinero_ini_arriba);
		moneyText = findViewById(R.id.dinero_ini_texto);

		// Settings of speed
		speedSeekBar = findViewById(R.id.rapidez_seek_bar);
		// Set the range of the speedSeekBar
		speedSeekBar.setMax(getResources().getInteger(R.integer.rapidez_rango));

		soundCheckBox = findViewById(R.id.sonido_check);

		// Load current settings from Preferences
		numPlayers = preferences.getInt("num_jugs", 3);
		// The saved count is stored as position + 2 and must be between 2 and 4. The selection
		// listener sets numPlayers again when it fires.
		numPlayersSpinner.setSelection(numPlayers - 2);

		// A saved amount outside the current resource range is clamped by updateMoneyButtons
		// below. That is why the minimum and maximum are read before it.
		money = preferences.getInt("dinero_ini",
				getResources().getInteger(
						R.integer.dinero_ini_inicial));
		moneyMin = getResources().getInteger(
				R.integer.dinero_ini_minimo);
		moneyMax = getResources().getInteger(
				R.integer.dinero_ini_maximo);
		moneyStep = getResources().getInteger(
				R.integer.dinero_ini_paso);
		moneyDownButton.setOnClickListener(view -> {
            money -= moneyStep;
            updateMoneyButtons();
        });

		moneyUpButton.setOnClickListener(view -> {
            money += moneyStep;
            updateMoneyButtons();
        });
		updateMoneyButtons();

		// Speed is stored inverted, as rapidez_pasos minus the seek bar progress. The default
		// stored value is half of rapidez_rango. For example, with 10 steps and a stored 4, the
		// progress is 6. The play button's save applies the same inversion.
		int speed = getResources().getInteger(
				R.integer.rapidez_rango) / 2;
		speed = getResources().getInteger(
				R.integer.rapidez_pasos)
				- preferences.getInt("rapidez", speed);
		speedSeekBar.setProgress(speed);

		// Sound is on by default.
		soundCheckBox.setChecked(preferences.getBoolean("sonido", true));

		// Listener for play button
		ImageButton playButton = findViewById(R.id.boton_jugar);
		playButton.setOnClickListener(view -> {
            // Check if one active player is human
            boolean hayHumano = false;
            for (int i = 0; i < 4; i++) {
                if (isHuman[i] && i < numPlayers) {
                    hayHumano = true;
                    break;
                }
            }

            // If one player is human
            if (hayHumano) {
                // Save settings
                SharedPreferences.Editor editor = preferences.edit();

                editor.putString("jugador_0", playerKeys[0]);
                editor.putString("jugador_1", playerKeys[1]);
                editor.putString("jugador_2", playerKeys[2]);
                editor.putString("jugador_3", playerKeys[3]);

                editor.putString("nombre_0", playerNames[0]);
                editor.putString("nombre_1", playerNames[1]);
                editor.putString("nombre_2", playerNames[2]);
                editor.putString("nombre_3", playerNames[3]);

                editor.putBoolean("humano_0", isHuman[0]);
                editor.putBoolean("humano_1", isHuman[1]);
                editor.putBoolean("humano_2", isHuman[2]);
                editor.putBoolean("humano_3", isHuman[3]);

                for (int i = 0; i < nameList.length; i++) {
                    editor.putString("lista_nombre_" + i, nameList[i]);
                }

                editor.putInt("color", colorIndex);
                editor.putInt("num_jugs", numPlayersSpinner.getSelectedItemPosition() + 2);
                editor.putInt("dinero_ini", money);
                editor.putInt("rapidez", getResources().getInteger(R.integer.rapidez_pasos) - speedSeekBar.getProgress());
                editor.putBoolean("sonido", soundCheckBox.isChecked());
                // apply updates the in-memory preferences at once, so the next activity reads the
                // new values even before the disk write finishes.
                editor.apply();

                // Create the intent to launch the DalrenixActivity.
                Intent jugarIntent = new Intent(ConfigActivity.this, DalrenixActivity.class);

                // The connect and no-ads flags are passed on unchanged from the intent that opened
                // this screen.
                jugarIntent.putExtra("ixrabex.dalrenix.conectar", connect);
                jugarIntent.putExtra("ixrabex.dalrenix.sin_anuncios", noAds);
                startActivity(jugarIntent);
                // Finishing removes this screen from the back stack.
                finish();
            } else {
                // Create an alert box indicating that there must be a human player.
                AlertDialog.Builder humanDialog = new AlertDialog.Builder(ConfigActivity.this);

                humanDialog.setMessage(getResources().getString(R.string.debe_haber_humano));
                humanDialog.setNeutralButton("OK", null);
                humanDialog.create().show();
            }
        });
	}

	/**
	 * Returns the index of the next name after the player's current one that no other active
	 * player holds, wrapping at the end. An inactive player holding a candidate is given this
	 * player's current name, so no two slots share a key. If nothing else is free, it wraps back
	 * to the player's own name. A key that is not found counts as index 0.
	 */
	private int nextAvailableName(int playerIndex) {
		int currentNameIndex = 0;
		for (int i = 0; i < nameKeys.length; i++) {
			if (nameKeys[i].equals(playerKeys[playerIndex])) {
				currentNameIndex = i;
			}
		}

		int checkIndex = currentNameIndex;

		while (true) {
			// Go to next name
			checkIndex += 1;
			if (checkIndex >= nameKeys.length) {
				checkIndex = 0;
			}

			String candidateKey = nameKeys[checkIndex];

			// The candidate is available unless an active player has it
			boolean isAvailable = true;

			// Exclude existing keys
			for (int other = 0; other < 4; other++) {
				if (other != playerIndex && playerKeys[other].equals(candidateKey)) {
					if (other < numPlayers) {
						isAvailable = false;
					} else {
						// Swap name for player not yet present
						playerKeys[other] = nameKeys[currentNameIndex];
						playerNames[other] = nameList[currentNameIndex];
						nameViews[other].setText(playerNames[other]);

						loadLevel(other);
						loadAvatar(other);
					}
				}
			}

			if (isAvailable) {
				break;
			}
		}

		return checkIndex;
	}

	// Load the image of the avatar of the index
	private void loadAvatar(int index) {
		// The avatar drawable must be named exactly like the key. getIdentifier returns 0 when
		// there is none.
		int resId = getResources().getIdentifier(playerKeys[index], "drawable",
				getPackageName());
		avatarViews[index].setImageResource(resId);
	}

	// Load the level of the index
	private void loadLevel(int index) {
		// Key of integer is "nivel_" + the key of the player
		String levelString = "nivel_" + playerKeys[index];
		int levelId = getResources().getIdentifier(levelString, "integer",
				getPackageName());
		levels[index] = getResources().getInteger(levelId);
	}

	/**
	 * Clamps money to the range from moneyMin to moneyMax and disables the button for the limit
	 * reached, so a step past the end snaps back to the limit.
	 */
	private void updateMoneyButtons() {
		if (money <= moneyMin) {
			money = moneyMin;
			moneyDownButton.setEnabled(false);
			moneyUpButton.setEnabled(true);
		}
		else if (money >= moneyMax) {
			money = moneyMax;
			moneyDownButton.setEnabled(true);
			moneyUpButton.setEnabled(false);
		}
		else {
			moneyDownButton.setEnabled(true);
			moneyUpButton.setEnabled(true);
		}

		updateMoneyText();
	}

	/**
	 * Only one separator is inserted. For example, 15000 becomes "15", the separator and "000",
	 * then "€". 1500000 becomes "1500", the separator and "000".
	 */
	private void updateMoneyText() {
		// Create string from money
		String moneyString = String.valueOf(money);

		// Add thousands separator before the last three digits
		if (moneyString.length() > 3) {
			moneyString = moneyString.substring(0, moneyString.length() - 3)
					+ thousandsSeparator
					+ moneyString.substring(moneyString.length() - 3);
		}

		// Add currency
		moneyString += "€";
		moneyText.setText(moneyString);
	}

	/**
	 * Seat icons show the level of computer players whose avatar is visible: level 1 shows one
	 * icon, 2 shows two and 3 shows three. Humans and hidden players show none. Any other level
	 * leaves the icons as they were.
	 */
	private void updateSeatVisibility() {
		for (int i = 0; i < 4; i++) {
			if (!isHuman[i] && (avatarViews[i].getVisibility() != View.INVISIBLE)) {
				switch (levels[i]) {
					case 3:
						seatIcons[i][0].setVisibility(View.VISIBLE);
						seatIcons[i][1].setVisibility(View.VISIBLE);
						seatIcons[i][2].setVisibility(View.VISIBLE);
						break;
					case 2:
						seatIcons[i][0].setVisibility(View.VISIBLE);
						seatIcons[i][1].setVisibility(View.VISIBLE);
						seatIcons[i][2].setVisibility(View.INVISIBLE);
						break;
					case 1:
						seatIcons[i][0].setVisibility(View.VISIBLE);
						seatIcons[i][1].setVisibility(View.INVISIBLE);
						seatIcons[i][2].setVisibility(View.INVISIBLE);
						break;
				}
			} else {
				seatIcons[i][0].setVisibility(View.INVISIBLE);
				seatIcons[i][1].setVisibility(View.INVISIBLE);
				seatIcons[i][2].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Human status changes which seats are shown, so the seats are refreshed after the icons.
	 */
	private void updateHumanButtons() {
		for (int i = 0; i < 4; i++) {
			if (isHuman[i]) {
				humanButtons[i].setImageResource(getResources()
						.getIdentifier("boton_humano", "drawable",
								getPackageName()));
			} else {
				humanButtons[i].setImageResource(getResources()
						.getIdentifier("boton_bot", "drawable",
								getPackageName()));
			}
		}

		updateSeatVisibility();
	}

	/**
	 * Player i gets the colour at (colorIndex + i) % 4. For example, with colorIndex 1, player 0
	 * gets colour 1 and player 3 gets colour 0.
	 */
	private void updateColors() {
		for (int i = 0; i < 4; i++) {
			avatarViews[i].setBackgroundColor(colors[(colorIndex + i) % 4]);
		}
		for (int i = 0; i < 4; i++) {
			colorViews[i]
					.setBackgroundResource(colorDrawables[(colorIndex + i) % 4]);
		}
	}

}
