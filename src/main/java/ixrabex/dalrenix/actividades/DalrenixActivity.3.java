package ixrabex.dalrenix.actividades;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import ixrabex.dalrenix.R;
import settings.BoardSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Board screen. Most per-player arrays share one index, so fichas[i], dineros[i], bocadillos[i]
 * and the rest all belong to the same player.
 */
public class DalrenixActivity extends Activity {
  private TextView nombreBnComerciar;
  private View bordeBsComerciar;
  private View fondoBsComerciar;
  private TextView[] bocadillos;
  private TextView nombreBsComerciar;
  private TextView[] dineros;
  private Button okTradeBtb;
  private ImageView[] fichas;
  private TextView txTradeMessage;
  private ImageView[] marcasDinero;
  private View bordeProp;
  private View[] propiedadesBorde;
  private View colorProp;
  private View colorFondoProp;
  private int[] coloresFichas;
  private TextView nombreProp;
  private TextView[] textosEtiquetas;
  private List<ImageView> tiradaEnCurso;
  private TextView[] textosPrecios;
  private TextView infoProp;
  private ImageView[] deBandera;
  private ImageView hipotecaProp;
  private ImageView dado0;
  private View bordeBsProp;
  private ImageView dado1;
  private View fondoBsProp;
  private TextView nombreBsProp;
  private View bordeBnProp;
  private TextView[] dineroAnimado;
  private String textoPendiente;
  private View fondoBnProp;
  private Random random;
  private TextView nombreBnProp;
  private RelativeLayout mesa;
  private View bordeTarjeta;
  private ImageView tablero;
  private View fondoTarjeta;
  private ImageButton botonLanzarDados;
  private ImageView iconoTarjeta;
  private TextView textoTarjeta;
  private View tradeFrame;
  private View tradeBackground;
  private ImageView tradeIcon;
  private View[] avatarTradeBorder;
  private ImageView[] avatarTradeImage;
  private View[][] iconoAceptarComerciar;
  private View[][] fondoAceptarComerciar;
  private TextView[][] nombreAceptarComerciar;
  private ImageView[][] hipotecasAceptarComerciar;
  private ImageView[] iconoDineroComerciar;
  private TextView[] cantidadComerciar;
  private int[] amEnTasaciones;
  private SeekBar barraComerciar;
  private ImageView[] cuadros;
  private View bordeBnComerciar;
  private AnimationDrawable[] animaciones;
  private View fondoBnComerciar;

  /**
   * Binds the layout's views to fields, so it must run after the content view is set, or
   * findViewById returns null. Player arrays are sized by the player count from BoardSettings.
   * Only ids _0 to _3 exist, so at most four seats are ever filled. With zero players the arrays
   * are empty and no seat is bound.
   */
  private void initViews() {
    int n = BoardSettings.getInstance().getNumPlayers();
    mesa = (RelativeLayout) findViewById(R.id.mesa);
    tablero = (ImageView) findViewById(R.id.tablero);
    botonLanzarDados = (ImageButton) findViewById(R.id.boton_tirar_dados);
    dado0 = (ImageView) findViewById(R.id.dado0);
    dado1 = (ImageView) findViewById(R.id.dado1);
    // animaciones is sized for every player but none of its entries are assigned here.
    animaciones = new AnimationDrawable[n];
    fichas = new ImageView[n];
    cuadros = new ImageView[n];
    marcasDinero = new ImageView[n];
    propiedadesBorde = new View[n];
    dineros = new TextView[n];
    dineroAnimado = new TextView[n];
    bocadillos = new TextView[n];
    // Each guard fills seat i only when that player exists. With n above four, slots from 4 on
    // stay null, and later code indexing them by player must not reach them.
    if(0 < n) {
      fichas[0] = (ImageView) findViewById(R.id.avatar_0);
      cuadros[0] = (ImageView) findViewById(R.id.sena_0);
      marcasDinero[0] = (ImageView) findViewById(R.id.borde_0);
      dineros[0] = (TextView) findViewById(R.id.dinero_0);
      dineroAnimado[0] = (TextView) findViewById(R.id.dinero_0_anim);
      ((TextView)findViewById(R.id.nombre_0)).setText(BoardSettings.getInstance().getPlayerName(0)); // Cargo el nombre
      propiedadesBorde[0] = findViewById(R.id.fondo_avatar_0);
      // Only seated players get their money border made visible. Unused seats keep whatever
      // visibility the layout gives them.
      marcasDinero[0].setVisibility(View.VISIBLE);
      bocadillos[0] = (TextView) findViewById(R.id.bocadillo_0);
    }
    if(1 < n) {
      fichas[1] = (ImageView) findViewById(R.id.avatar_1);
      cuadros[1] = (ImageView) findViewById(R.id.sena_1);
      marcasDinero[1] = (ImageView) findViewById(R.id.borde_1);
      dineros[1] = (TextView) findViewById(R.id.dinero_1);
      dineroAnimado[1] = (TextView) findViewById(R.id.dinero_1_anim);
      ((TextView)findViewById(R.id.nombre_1)).setText(BoardSettings.getInstance().getPlayerName(1)); // Cargo el nombre
      propiedadesBorde[1] = findViewById(R.id.fondo_avatar_1);
      marcasDinero[1].setVisibility(View.VISIBLE);
      bocadillos[1] = (TextView) findViewById(R.id.bocadillo_1);
    }
    if(2 < n) {
      fichas[2] = (ImageView) findViewById(R.id.avatar_2);
      cuadros[2] = (ImageView) findViewById(R.id.sena_2);
      marcasDinero[2] = (ImageView) findViewById(R.id.borde_2);
      dineros[2] = (TextView) findViewById(R.id.dinero_2);
      dineroAnimado[2] = (TextView) findViewById(R.id.dinero_2_anim);
      ((TextView)findViewById(R.id.nombre_2)).setText(BoardSettings.getInstance().getPlayerName(2)); // Cargo el nombre
      propiedadesBorde[2] = findViewById(R.id.fondo_avatar_2);
      marcasDinero[2].setVisibility(View.VISIBLE);
      bocadillos[2] = (TextView) findViewById(R.id.bocadillo_2);
    }
    if(3 < n) {
      fichas[3] = (ImageView) findViewById(R.id.avatar_3);
      cuadros[3] = (ImageView) findViewById(R.id.sena_3);
      marcasDinero[3] = (ImageView) findViewById(R.id.borde_3);
      dineros[3] = (TextView) findViewById(R.id.dinero_3);
      dineroAnimado[3] = (TextView) findViewById(R.id.dinero_3_anim);
      ((TextView)findViewById(R.id.nombre_3)).setText(BoardSettings.getInstance().getPlayerName(3)); // Cargo el nombre
      propiedadesBorde[3] = findViewById(R.id.fondo_avatar_3);
      marcasDinero[3].setVisibility(View.VISIBLE);
      bocadillos[3] = (TextView) findViewById(R.id.bocadillo_3);
    }

    // Cargar las imagenes de cada ficha
    for(int i=0; i < amEnTasaciones.length; i++) {
      // The loop runs amEnTasaciones.length times and indexes fichas and coloresFichas with the
      // same i. So amEnTasaciones and coloresFichas must be assigned before initViews runs. Every
      // index the loop reaches also needs a ficha loaded above and a color. The drawable is looked
      // up by the avatar name at runtime, and getIdentifier returns 0 when no drawable has that
      // name.
      int bindex = getResources().getIdentifier(BoardSettings.getInstance().getAvatarName(i),  "drawable", getPackageName());
      fichas[i].setImageResource(bindex);
      fichas[i].setBackgroundColor(coloresFichas[i]);
      fichas[i].setVisibility(View.VISIBLE);
    }

    tiradaEnCurso = new ArrayList<>();
    // Its size is fixed and does not depend on the number of players. Its entries are left null
    // here.
    deBandera = new ImageView[40];

    // Ventana de comerciar
    tradeFrame = findViewById(R.id.borde_comerciar);
    tradeBackground = findViewById(R.id.fondo_comerciar);
    tradeIcon = (ImageView) findViewById(R.id.icono_comerciar);
    // The trade window always has exactly two sides, index 0 and 1. Side 0 uses the avatar0 views
    // and side 1 the avatar1 views.
    avatarTradeBorder = new View[2];
    avatarTradeBorder[0] = findViewById(R.id.borde_avatar0_comerciar);
    avatarTradeBorder[1] = findViewById(R.id.borde_avatar1_comerciar);
    avatarTradeImage = new ImageView[2];
    avatarTradeImage[0] = (ImageView) findViewById(R.id.avatar0_comerciar);
    avatarTradeImage[1] = (ImageView) findViewById(R.id.avatar1_comerciar);
    // The grids are indexed [side][slot], with four slots per side. The two digits in each id give
    // side then slot. For example, borde_prop12_comerciar goes to [1][2]. The border, background,
    // name and mortgage grids must keep this same mapping so that one slot lines up across all
    // four.
    iconoAceptarComerciar = new View[2][4];
    iconoAceptarComerciar[0][0] = findViewById(R.id.borde_prop00_comerciar);
    iconoAceptarComerciar[0][1] = findViewById(R.id.borde_prop01_comerciar);
    iconoAceptarComerciar[0][2] = findViewById(R.id.borde_prop02_comerciar);
    iconoAceptarComerciar[0][3] = findViewById(R.id.borde_prop03_comerciar);
    iconoAceptarComerciar[1][0] = findViewById(R.id.borde_prop10_comerciar);
    iconoAceptarComerciar[1][1] = findViewById(R.id.borde_prop11_comerciar);
    iconoAceptarComerciar[1][2] = findViewById(R.id.borde_prop12_comerciar);
    iconoAceptarComerciar[1][3] = findViewById(R.id.borde_prop13_comerciar);
    fondoAceptarComerciar = new View[2][4];
    fondoAceptarComerciar[0][0] = findViewById(R.id.fondo_prop00_comerciar);
    fondoAceptarComerciar[0][1] = findViewById(R.id.fondo_prop01_comerciar);
    fondoAceptarComerciar[0][2] = findViewById(R.id.fondo_prop02_comerciar);
    fondoAceptarComerciar[0][3] = findViewById(R.id.fondo_prop03_comerciar);
    fondoAceptarComerciar[1][0] = findViewById(R.id.fondo_prop10_comerciar);
    fondoAceptarComerciar[1][1] = findViewById(R.id.fondo_prop11_comerciar);
    fondoAceptarComerciar[1][2] = findViewById(R.id.fondo_prop12_comerciar);
    fondoAceptarComerciar[1][3] = findViewById(R.id.fondo_prop13_comerciar);
    nombreAceptarComerciar = new TextView[2][4];
    nombreAceptarComerciar[0][0] = (TextView) findViewById(R.id.nombre_prop00_comerciar);
    nombreAceptarComerciar[0][1] = (TextView) findViewById(R.id.nombre_prop01_comerciar);
    nombreAceptarComerciar[0][2] = (TextView) findViewById(R.id.nombre_prop02_comerciar);
    nombreAceptarComerciar[0][3] = (TextView) findViewById(R.id.nombre_prop03_comerciar);
    nombreAceptarComerciar[1][0] = (TextView) findViewById(R.id.nombre_prop10_comerciar);
    nombreAceptarComerciar[1][1] = (TextView) findViewById(R.id.nombre_prop11_comerciar);
    nombreAceptarComerciar[1][2] = (TextView) findViewById(R.id.nombre_prop12_comerciar);
    nombreAceptarComerciar[1][3] = (TextView) findViewById(R.id.nombre_prop13_comerciar);
    hipotecasAceptarComerciar = new ImageView[2][4];
    hipotecasAceptarComerciar[0][0] = (ImageView) findViewById(R.id.hipoteca00_comerciar);
    hipotecasAceptarComerciar[0][1] = (ImageView) findViewById(R.id.hipoteca01_comerciar);
    hipotecasAceptarComerciar[0][2] = (ImageView) findViewById(R.id.hipoteca02_comerciar);
    hipotecasAceptarComerciar[0][3] = (ImageView) findViewById(R.id.hipoteca03_comerciar);
    hipotecasAceptarComerciar[1][0] = (ImageView) findViewById(R.id.hipoteca10_comerciar);
    hipotecasAceptarComerciar[1][1] = (ImageView) findViewById(R.id.hipoteca11_comerciar);
    hipotecasAceptarComerciar[1][2] = (ImageView) findViewById(R.id.hipoteca12_comerciar);
    hipotecasAceptarComerciar[1][3] = (ImageView) findViewById(R.id.hipoteca13_comerciar);
    iconoDineroComerciar = new ImageView[2];
    iconoDineroComerciar[0] = (ImageView) findViewById(R.id.dinero_avatar0_comerciar);
    iconoDineroComerciar[1] = (ImageView) findViewById(R.id.dinero_avatar1_comerciar);
    cantidadComerciar = new TextView[2];
    cantidadComerciar[0] = (TextView) findViewById(R.id.cant_avatar0_comerciar);
    cantidadComerciar[1] = (TextView) findViewById(R.id.cant_avatar1_comerciar);
    barraComerciar = (SeekBar) findViewById(R.id.barra_comerciar);
    bordeBnComerciar = findViewById(R.id.borde_bn_comerciar);
    fondoBnComerciar = findViewById(R.id.fondo_bn_comerciar);
    nombreBnComerciar = (TextView) findViewById(R.id.nombre_bn_comerciar);
    bordeBsComerciar = findViewById(R.id.borde_bs_comerciar);
    fondoBsComerciar = findViewById(R.id.fondo_bs_comerciar);
    nombreBsComerciar = (TextView) findViewById(R.id.nombre_bs_comerciar);
    okTradeBtb = (Button) findViewById(R.id.boton_comerciar_ok);
    txTradeMessage = (TextView) findViewById(R.id.resultado_comerciar);

    // Ficha de propiedad
    bordeProp = findViewById(R.id.borde_prop);
    colorProp = findViewById(R.id.color_prop);
    colorFondoProp = findViewById(R.id.color_fondo_prop);
    nombreProp = (TextView) findViewById(R.id.nombre_prop);
    // textosEtiquetas and textosPrecios are parallel, and the same index pairs a label with its
    // price. Index 0 is pasar, 1 to 5 are the 1c to 5c rows, 6 is casa and 7 is hipoteca.
    // Reordering one array without the other mismatches the rows.
    textosEtiquetas = new TextView[8];
    textosEtiquetas[0] = (TextView) findViewById(R.id.etiqueta_pasar);
    textosEtiquetas[1] = (TextView) findViewById(R.id.etiqueta_1c);
    textosEtiquetas[2] = (TextView) findViewById(R.id.etiqueta_2c);
    textosEtiquetas[3] = (TextView) findViewById(R.id.etiqueta_3c);
    textosEtiquetas[4] = (TextView) findViewById(R.id.etiqueta_4c);
    textosEtiquetas[5] = (TextView) findViewById(R.id.etiqueta_5c);
    textosEtiquetas[6] = (TextView) findViewById(R.id.etiqueta_casa);
    textosEtiquetas[7] = (TextView) findViewById(R.id.etiqueta_hipoteca);
    textosPrecios = new TextView[8];
    textosPrecios[0] = (TextView) findViewById(R.id.precio_pasar);
    textosPrecios[1] = (TextView) findViewById(R.id.precio_1c);
    textosPrecios[2] = (TextView) findViewById(R.id.precio_2c);
    textosPrecios[3] = (TextView) findViewById(R.id.precio_3c);
    textosPrecios[4] = (TextView) findViewById(R.id.precio_4c);
    textosPrecios[5] = (TextView) findViewById(R.id.precio_5c);
    textosPrecios[6] = (TextView) findViewById(R.id.precio_casa);
    textosPrecios[7] = (TextView) findViewById(R.id.precio_hipoteca);
    infoProp = (TextView) findViewById(R.id.info_prop);
    hipotecaProp = (ImageView) findViewById(R.id.hipoteca_prop);
    bordeBsProp = findViewById(R.id.borde_bs_prop);
    fondoBsProp = findViewById(R.id.fondo_bs_prop);
    nombreBsProp = (TextView) findViewById(R.id.nombre_bs_prop);
    bordeBnProp = findViewById(R.id.borde_bn_prop);
    fondoBnProp = findViewById(R.id.fondo_bn_prop);
    nombreBnProp = (TextView) findViewById(R.id.nombre_bn_prop);

    // Tarjeta
    bordeTarjeta = findViewById(R.id.borde_tarjeta);
    fondoTarjeta = findViewById(R.id.fondo_tarjeta);
    iconoTarjeta = (ImageView) findViewById(R.id.icono_tarjeta);
    textoTarjeta = (TextView) findViewById(R.id.texto_tarjeta);

    ((ImageButton)findViewById(R.id.boton_config)).setOnClickListener(v -> showConfigDialog(v));
  }

  /**
   * i must be the index of a seated player whose bubble was bound in initViews, or this fails.
   * bringToFront raises the bubble above sibling views that overlap it, so it is not hidden by
   * them.
   */
  private void showSpeechBubble(int i) {
    bocadillos[i].setVisibility(View.VISIBLE);
    bocadillos[i].bringToFront();
  }

}
