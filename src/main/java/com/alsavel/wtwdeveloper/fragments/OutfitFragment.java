/*
 * Shows one outfit for today or tomorrow with its vote stickers, the user's lo-tengo garment
 * count, sharing and a help overlay, and drives the host menu through
 * MainActivity.OnPetitionsEvent. Loading runs peticionOutfits, then comprobarLocalizacion, then
 * peticionOutfitHoy or peticionOutfitManhana. Those fetch an outfit, store it in
 * Configuracion.OutfitHoy or OutfitManhana, and re-click the tab so onCheckedChanged passes the
 * cached outfit to loadOutfit. State shared with the rest of the app lives in static Configuracion
 * fields: the selected day in esOutfitHoy, both cached outfits, the current user and the guest
 * town. When no town is known, loadLocalidad takes it from LocationService, waiting about ten
 * seconds at most, stores it and starts loading again.
 */
package com.alsavel.wtwdeveloper.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.MainActivity;
import com.alsavel.wtwdeveloper.SocialActivity;
import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.Stiker;
import com.alsavel.wtwdeveloper.bean.Usuario;
import com.alsavel.wtwdeveloper.bean.controller.OutfitController;
import com.alsavel.wtwdeveloper.bean.controller.StikerController;
import com.alsavel.wtwdeveloper.bean.controller.UsuarioController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.services.LocationService;
import com.alsavel.wtwdeveloper.util.AppUtil;
import com.alsavel.wtwdeveloper.util.CalendarUtil;
import com.alsavel.wtwdeveloper.util.ImgDownloadCache;
import com.alsavel.wtwdeveloper.util.OnSwipeTouchListener;
import com.alsavel.wtwdeveloper.util.TextUtil;
import com.alsavel.wtwdeveloper.view.CustomToast;

import java.util.LinkedList;
import java.util.List;

/**
 * The fragment is its own click listener for the menu, help, share and sticker buttons, and its
 * own checked-change listener for the two day tabs.
 */
public class OutfitFragment extends Fragment implements OnClickListener, OnCheckedChangeListener {

	public static final int STATUS_SI_OUTFIT = 1;
	public static final int STATUS_NO_OUTFIT = 0;
	public static final int STATUS_ERROR_OUTFIT = 2;

	private final String TAG = "OutFitFragment";
	/**
	 * Host callbacks for the menu, help header, login and town reload; peticionOutfits calls it
	 * without a null check, so setPetitionsEvent must run before the view is created.
	 */
	private MainActivity.OnPetitionsEvent pe;
	private ImageView imageOutfit;
	List<Prenda> listaPrendas = new LinkedList<Prenda>();
	private RelativeLayout ayuda_ocultar;
	private TextView textoMegustas, textoAlertaTendencia, textoLotengo;
	private Activity context;
	private LinearLayout popupCompartir;
	/**
	 * Outfit currently shown; vote callbacks compare against it before touching the labels, and
	 * both share intents send it.
	 */
	private Outfit globalOut;
	private Button megusta, alerta, lotengo, compartir, ayuda;
	private RadioButton hoy, manhana;
	private Button menu;
	/**
	 * Image download task for the current outfit; replaced on each loadOutfit and stopped in
	 * onDestroy.
	 */
	private ImgDownloadCache img;
	private EventListener eL;
	private View view;
	/**
	 * Swipe listener kept so a view created later can still receive it.
	 */
	private OnSwipeTouchListener ostl;

	// Configuración
	public static final int STIKER_MEGUSTA = 1;
	/**
	 * STIKER_LOTENGO is looked for on each garment of the outfit; the two STIKER_OUTFIT ids are
	 * looked for on the outfit itself and are sent by the votes in onClick.
	 */
	public static final int STIKER_LOTENGO = 2;
	public static final int STIKER_ALERTA = 3;
	public static final int STIKER_OUTFIT_MEGUSTA = 4;
	public static final int STIKER_OUTFIT_ALERTA = 5;

	/**
	 * Number of garments the user marked as owned, recounted from zero on each load.
	 */
	private int lotengos = 0;

	/**
	 * Starts true, is cleared at the top of onCreateView and is set again by either catch there;
	 * when still true afterwards the listener is asked to reload.
	 */
	private boolean outOfMemmory = true;

	/**
	 * These listeners only show an error toast; onClickListenerYaVotado replaces a sticker's
	 * listener once the user has voted on it.
	 */
	OnClickListener onClickListenerNo = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LogNo("NO");
		}
	};

	OnClickListener onClickListenerError = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LogNo("ERROR");
		}
	};

	OnClickListener onClickListenerYaVotado = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LogNo(getString(R.string.error_ya_votado_conjunto));
		}
	};
	/**
	 * Handles a guest's tap on a sticker. It shows the not-logged-in toast for one second, opens
	 * the host menu, marks the menu button as open and asks the host for login or registration.
	 * Without pe only the toast appears.
	 */
	private View.OnClickListener noLoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CustomToast.makeText(
					getActivity(),
					getString(R.string.error_no_logueado),
					CustomToast.TIPO_RESULT_NO,
					1000).show();

			// Activo menu automaticamente
			if (pe != null) {

				// The second mostrarMenu argument is false only on low-density screens; the same
				// choice is made at each menu call in this class.
				if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW)
					pe.mostrarMenu(true, false);
				else
					pe.mostrarMenu(true, true);

				menu.setBackgroundResource(R.drawable.menu_rosa);

				// Vamos a registrarnos
				pe.onLoginRegisterPetition();
			}
		}
	};

	// CONTROL DE STIKERS
	/**
	 * Clase interna. Controla los stikers del Outfit.
	 */
	static class StikersComprovacion {
		Stiker alerta;
		Stiker megusta;
	}

	/**
	 * Stickers of the outfit shown. loadOutfit fills the holder with the sticker objects from that
	 * outfit's own list, so updating them after a vote also updates the cached Configuracion
	 * outfit, and a later reload shows the vote.
	 */
	StikersComprovacion sc;

	@Override
	public void onDestroy() {
		// Drops view and widget references and stops the image task. Any exception, such as a
		// widget that is already null, is swallowed so that super.onDestroy still runs.
		try {
			if (view != null)
				AppUtil.unbindDrawables(view);
			textoMegustas = null;
			textoAlertaTendencia = null;
			textoLotengo = null;
			globalOut = null;
			popupCompartir = null;
			imageOutfit.clearAnimation();
			imageOutfit = null;
			listaPrendas.clear();
			megusta = null;
			alerta = null;
			lotengo = null;
			compartir = null;
			ayuda = null;
			// Stop and cancel(true) end the current download before the task reference is dropped.
			img.Stop();
			img.cancel(true);
			img = null;
			hoy = null;
			manhana = null;
			view = null;
			context = null;
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh holder per fragment; loadOutfit replaces it for each outfit shown.
		sc = new StikersComprovacion();
		// The host activity is kept as the context for toasts, the dialog, images, intents and
		// stopping the location service.
		context = OutfitFragment.this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Cleared first, so only a failure below leaves it set.
			outOfMemmory = false;
			View v = inflater.inflate(R.layout.layout_outfit, container, false);
			Typeface tf = TextUtil.getLeitura(context);

			lotengos = 0;

			// Inicializar botones

			hoy = (RadioButton) v.findViewById(R.id.btn_outfit_hoy);
			manhana = (RadioButton) v.findViewById(R.id.btn_outfit_manhana);
			manhana.setOnCheckedChangeListener(this);
			hoy.setOnCheckedChangeListener(this);

			hoy.setSelected(true);
			hoy.setTypeface(tf);
			manhana.setTypeface(tf);

			hoy.setText(R.string.hoy);
			// Labels come from resources and are shown in upper case; closing help sets them the
			// same way again.
			hoy.setText(hoy.getText().toString().toUpperCase());
			manhana.setText(R.string.manana);
			manhana.setText(manhana.getText().toString().toUpperCase());

			megusta = (Button) v.findViewById(R.id.btn_outfit_megusta);
			alerta = (Button) v.findViewById(R.id.btn_outfit_alerta_tendencia);
			lotengo = (Button) v.findViewById(R.id.btn_outfit_lotengo);
			compartir = (Button) v.findViewById(R.id.btn_outfit_compartir);
			ayuda = (Button) v.findViewById(R.id.btn_outfit_ayuda);
			menu = (Button) v.findViewById(R.id.btn_menu);
			menu.setOnClickListener(this);

			textoAlertaTendencia = (TextView) v
					.findViewById(R.id.txt_outfit_alertas_tendencia);
			textoLotengo = (TextView) v.findViewById(R.id.txt_outfit_lotengos);
			textoMegustas = (TextView) v.findViewById(R.id.txt_outfit_megustas);

			textoAlertaTendencia.setTypeface(tf);
			textoLotengo.setTypeface(tf);
			textoMegustas.setTypeface(tf);

			popupCompartir = (LinearLayout) v.findViewById(R.id.compartirLayout);

			TextView txt100por100 = (TextView) v
					.findViewById(R.id.txt_outfit_100por100);
			txt100por100.setTypeface(tf);

			// Controlo ayuda

			ayuda.setOnClickListener(this);

			ayuda_ocultar = (RelativeLayout) v.findViewById(R.id.layout_ayuda);
			ayuda_ocultar.setOnClickListener(this);

			// Desactivar stikers si no están logueados
			if (Configuracion.currentUsuario.getIdUsuario() == 0) {
				// Configurando onClick
				megusta.setOnClickListener(noLoginListener);
				alerta.setOnClickListener(noLoginListener);
				lotengo.setOnClickListener(noLoginListener);
				// Guests also get the offline lo-tengo artwork; when an outfit arrives,
				// siOutfitProcedure routes these taps to noLoginListener again.
				lotengo.setBackgroundResource(R.drawable.bt_outfit_lotengo_offline);
			}
			imageOutfit = (ImageView) v.findViewById(R.id.imageOutfit);
			imageOutfit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("onClick-img", "clicke ne outfit");
					// Tapping the outfit image asks the host to open the detailed image view.
					pe.goToVerImagenesDetallado();
				}
			});

			// Mostrar boton menu de acuerdo al estatus

			if (pe != null) {
				// The menu button icon and host menu are set to the state the host reports, so a
				// recreated view matches it.
				if (pe.isVisibleMenu()) {
					menu.setBackgroundResource(R.drawable.menu_rosa);
					// ACTIVAR MENU
					if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
						pe.mostrarMenu(true, false);
					} else {
						pe.mostrarMenu(true, true);
					}
				} else {
					menu.setBackgroundResource(R.drawable.menu);
					// DESACTIVAR MENU
					if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
						pe.mostrarMenu(false, false);
					} else {
						pe.mostrarMenu(false, true);
					}
				}
			}

			// Starts the town check and the outfit request; this calls pe without a check.
			peticionOutfits();

			// Controles de compartición
			popupCompartir.setVisibility(View.GONE);
			Button face_bt = (Button) v.findViewById(R.id.compartir_face_outfit);
			Button tweet_bt = (Button) v
					.findViewById(R.id.compartir_tweet_outfit);
			face_bt.setTypeface(tf);
			tweet_bt.setTypeface(tf);
			// Both share buttons build the same SocialActivity intent except for the action extra.
			// Each carries the shown outfit and a today or tomorrow flag from
			// Configuracion.esOutfitHoy, and hides the share popup once it has launched.
			tweet_bt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, SocialActivity.class);
					i.putExtra("action", 3);
					i.putExtra("class", 10);
					i.putExtra("data", globalOut);
					// Chequear si es hoy o mañana
					i.putExtra("compartirInicio", "si");
					if (Configuracion.esOutfitHoy) {
						i.putExtra("compartirHoy", "si");
					} else {
						i.putExtra("compartirManana", "si");
					}
					startActivityForResult(i, 22286);
					popupCompartir.setVisibility(View.GONE);
				}
			});

			face_bt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, SocialActivity.class);
					i.putExtra("action", 4);
					i.putExtra("class", 10);
					i.putExtra("data", globalOut);
					// Chequear si es hoy o mañana
					i.putExtra("compartirInicio", "si");
					if (Configuracion.esOutfitHoy) {
						i.putExtra("compartirHoy", "si");
					} else {
						i.putExtra("compartirManana", "si");
					}
					startActivityForResult(i, 22286);
					popupCompartir.setVisibility(View.GONE);
				}
			});

			// Applies a swipe listener that was set before the view existed; setOnTouchListener
			// covers the later case.
			v.setOnTouchListener(ostl);

			// Stored only when the whole setup succeeded; after a failure the previous value, null
			// on a first creation, is returned.
			view = v;
		} catch (OutOfMemoryError oom) {
			// Out of memory: the host is told through onOutOfMemory, and the reload request below
			// follows.
			Log.w("OutOfMemory OutFit", oom.toString());

			if (pe != null) {
				pe.onOutOfMemory();
			}

			outOfMemmory = true;
			try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			// Any other failure takes the same reload path, without the onOutOfMemory notice.
			Log.w("Exception OutFit", ex.toString());
			ex.printStackTrace();
			outOfMemmory = true;
			try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} finally {
			System.gc();
		}

		// When setup failed, asks the listener, if one is set, to reload.
		if (outOfMemmory) {
			System.gc();
			if (eL != null) {
				eL.peticionRecargar();
			}
		}
		return view;
	}

	/**
	 * May be called before or after onCreateView; the listener is kept for the next view and
	 * applied at once to an existing one.
	 */
	public void setOnTouchListener(OnSwipeTouchListener ostl) {
		this.ostl = ostl;

		if (view != null) {
			view.setOnTouchListener(ostl);
		}
	}

	public void setOnEventListener(EventListener el) {
		eL = el;
	}

	@Override
	public void onResume() {

		// Tomorrow's tab text is coloured as selected again on resume; this needs manhana, so the
		// view must already exist.
		if (!Configuracion.esOutfitHoy) {
			manhana.setTextColor(getResources().getColor(R.color.rosa_wtw));
		}

		super.onResume();
		if (!isAdded()) {
			Log.i("isAdded", "no isAdded() -> return.");
			return;
		}

	}

	@Override
	public void onClick(View v) {
		// The outfit shown and its stickers when tapped. A vote answered after the other day's tab
		// was chosen is kept on them, and the labels change only while that outfit is shown.
		final Outfit outfitPulsado = globalOut;
		final StikersComprovacion scPulsado = this.sc;

		switch (v.getId()) {

		// Closing the help overlay puts the menu back to the state saved in
		// Configuracion.mostrarMenu when help was opened.
		case R.id.layout_ayuda:
			hoy.setText(R.string.hoy);
			hoy.setText(hoy.getText().toString().toUpperCase());
			manhana.setText(R.string.manana);
			manhana.setText(manhana.getText().toString().toUpperCase());
			ayuda.setBackgroundResource(R.drawable.ayuda);
			ayuda_ocultar.setVisibility(View.GONE);

			if (pe != null) {
				pe.mostrarAyudaHeader(false, 0);

				if (!Configuracion.mostrarMenu) {
					if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW)
						pe.mostrarMenu(false, false);
					else
						pe.mostrarMenu(false, true);

					// Boton
					menu.setBackgroundResource(R.drawable.menu);

				} else {
					if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW)
						pe.mostrarMenu(true, false);
					else
						pe.mostrarMenu(true, true);

					// Boton
					menu.setBackgroundResource(R.drawable.menu_rosa);
				}

			}

			break;

		// Toggles the host menu and swaps the button icon between open and closed.
		case R.id.btn_menu:
			if (pe != null) {
				if (pe.isVisibleMenu()) {
					if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW)
						pe.mostrarMenu(false, false);
					else
						pe.mostrarMenu(false, true);
					// Boton
					menu.setBackgroundResource(R.drawable.menu);

				} else {
					if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW)
						pe.mostrarMenu(true, false);
					else
						pe.mostrarMenu(true, true);
					// Boton
					menu.setBackgroundResource(R.drawable.menu_rosa);

				}
			}
			break;
		// Sends a like vote on the shown outfit for the current user; the label, button and
		// sticker change only when the server answers true.
		case R.id.btn_outfit_megusta:
			Stiker s = new Stiker();
			s.setIdStiker(STIKER_OUTFIT_MEGUSTA);
			StikerController sc = new StikerController(s);
			// This local sc hides the field of the same name. The callbacks reach the tapped
			// outfit's stickers as scPulsado.
			sc.addUsuarioOutfit(Configuracion.currentUsuario.getIdUsuario(),
					globalOut.getIdOutfit(),
					new CallbackParser<String>() {

						@Override
						public void onQueryTrue(String data) {

							if (globalOut == outfitPulsado) {
								String numString = textoMegustas.getText()
										.toString();
								// The label always holds a number here, because it is set from a
								// sticker count or "0"; for example "12" becomes "13".
								int num = Integer.parseInt(numString);
								textoMegustas.setText((num + 1) + "");

								megusta.setBackgroundResource(R.drawable.stiker_megusta_rosa);
								// Further taps only show the already-voted toast.
								megusta.setOnClickListener(onClickListenerYaVotado);
							}

							// loadOutfit fills sc.megusta only when the outfit carries a
							// STIKER_OUTFIT_MEGUSTA sticker.
							if (scPulsado.megusta != null) {
								scPulsado.megusta.setEstado(true);
								scPulsado.megusta.setContador(scPulsado.megusta.getContador() + 1);
							}

						}

						@Override
						public void onQueryFalse() {
							Log.i("Alerta tendencia", "ya votó");
						}

						@Override
						public void onFailure(Exception e) {
							Log.i("Alerta tendencia", "failure" + e.toString());
							e.printStackTrace();
						}
					});

			break;
		// Same flow as the like vote, for the trend-alert sticker, its label and scPulsado.alerta.
		case R.id.btn_outfit_alerta_tendencia:
			s = new Stiker();
			s.setIdStiker(STIKER_OUTFIT_ALERTA);
			sc = new StikerController(s);
			sc.addUsuarioOutfit(Configuracion.currentUsuario.getIdUsuario(),
					globalOut.getIdOutfit(),
					new CallbackParser<String>() {

						@Override
						public void onQueryTrue(String data) {

							if (globalOut == outfitPulsado) {
								String numString = textoAlertaTendencia.getText()
										.toString();
								int num = Integer.parseInt(numString);
								textoAlertaTendencia.setText((num + 1) + "");

								alerta.setBackgroundResource(R.drawable.stiker_alerta_rosa);
								alerta.setOnClickListener(onClickListenerYaVotado);
							}

							if (scPulsado.alerta != null) {
								scPulsado.alerta.setEstado(true);
								scPulsado.alerta.setContador(scPulsado.alerta.getContador() + 1);
							}
						}

						@Override
						public void onQueryFalse() {
							Log.i("Alerta tendencia", "ya votó");
						}

						@Override
						public void onFailure(Exception e) {
							Log.i("Alerta tendencia", "failure" + e.toString());
							e.printStackTrace();
						}
					});
			break;
		// Toggles the share popup between shown and hidden.
		case R.id.btn_outfit_compartir:
			if (popupCompartir.getVisibility() == View.VISIBLE) {
				popupCompartir.setVisibility(View.GONE);
			} else {
				popupCompartir.setVisibility(View.VISIBLE);
			}
			break;
		// Opening help saves the current menu visibility before changing it, so that closing help
		// can restore it. On low-density screens the menu is hidden; elsewhere it is shown.
		case R.id.btn_outfit_ayuda:
			ayuda_ocultar.setVisibility(View.VISIBLE);
			ayuda.setBackgroundResource(R.drawable.ayuda_rosa);
			if (pe != null) {
				pe.mostrarAyudaHeader(true, 0);

				Configuracion.mostrarMenu = pe.isVisibleMenu();

				if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW)
					pe.mostrarMenu(false, false);

				else
					pe.mostrarMenu(true, true);

				// Boton
				menu.setBackgroundResource(R.drawable.menu_rosa);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Shows or hides the help overlay and header as the help buttons do, but leaves the menu
	 * untouched.
	 */
	public void mostrarAyuda(boolean mostrar) {
		if (mostrar) {
			ayuda_ocultar.setVisibility(View.VISIBLE);
			ayuda.setBackgroundResource(R.drawable.ayuda_rosa);

			if (pe != null) {
				pe.mostrarAyudaHeader(true, 0);
			}

		} else {
			ayuda.setBackgroundResource(R.drawable.ayuda);
			ayuda_ocultar.setVisibility(View.GONE);

			if (pe != null) {
				pe.mostrarAyudaHeader(false, 0);
			}

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		try {
			if (isChecked) {
				buttonView.setBackgroundResource(R.drawable.etiqueta_hoy);
				buttonView.setTextColor(getResources().getColor(
						R.color.rosa_wtw));
				switch (buttonView.getId()) {

				case R.id.btn_outfit_hoy:
					// petición de hoy
					try {
						// The day flag is set before loading, so request callbacks can see which
						// tab is current.
						Configuracion.esOutfitHoy = true;
						// A null cache means no outfit has been fetched yet for this day.
						// peticionOutfitHoy then re-clicks this tab when the answer arrives, which
						// runs this method again with the cache filled.
						if (Configuracion.OutfitHoy == null) {
							peticionOutfitHoy();
						} else {
							loadOutfit(Configuracion.OutfitHoy);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (manhana != null) {
						manhana.setBackgroundResource(R.drawable.bt_hoy_manhana);
						manhana.setTextColor(getResources().getColor(
								R.color.marron_wtw));
					}

					break;
				case R.id.btn_outfit_manhana:
					// Petición de outfit mañana
					try {
						Configuracion.esOutfitHoy = false;
						if (Configuracion.OutfitManhana == null) {
							peticionOutfitManhana();
						} else {
							loadOutfit(Configuracion.OutfitManhana);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (hoy != null) {
						hoy.setBackgroundResource(R.drawable.bt_hoy_manhana);
						hoy.setTextColor(getResources().getColor(
								R.color.marron_wtw));
					}

					break;
				}

			} else {
				buttonView.setBackgroundResource(R.drawable.bt_hoy_manhana);
				buttonView.setTextColor(getResources().getColor(
						R.color.marron_wtw));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows one outfit. It resets the count, publishes the outfit as globalOut and
	 * Configuracion.GlobalOutfit, starts the image download, applies sticker counts and vote
	 * state, and counts owned garments for a logged-in user. A null outfit gives the no-outfit
	 * screen. Exceptions inside are caught and logged.
	 */
	private synchronized void loadOutfit(Outfit out) throws Exception {

		lotengos = 0;
		globalOut = out;
		Configuracion.GlobalOutfit = out;

		try {
			if (out != null) {

				if (eL != null) {
					eL.onOutfitDownload(out);
				}

				// Resets sticker listeners, labels and artwork first; the sticker loop below then
				// overrides them, so reversing the order would wipe the already-voted state.
				siOutfitProcedure();

				// peticion de ver imagen
				String url = out.getOutfit();

				if (imageOutfit != null) {
					imageOutfit
							.setBackgroundResource(R.color.transparente);
				}

				// Redimensionar
				ViewGroup.LayoutParams lp = imageOutfit.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

				imageOutfit.setLayoutParams(lp);

				// Placeholder shown while the outfit image downloads.
				imageOutfit.setImageResource(R.drawable.loading);
				imageOutfit.startAnimation(AnimationUtils.loadAnimation(
						context, R.anim.pop_up));
				imageOutfit.startAnimation(loadAnimation());
				System.gc();

				// The previous task is stopped before a new one targets the same ImageView.
				if (img != null) {
					img.Stop();
				}

				img = new ImgDownloadCache(context, url, imageOutfit);
				img.setBounds(300, 300);
				img.execute();

				// Only the two outfit-level sticker ids are read; any other id in the list is
				// skipped.
				List<Stiker> lista = out.getStikeroutfit();

				// Each outfit shown gets its own holder, so a sticker it lacks stays null.
				sc = new StikersComprovacion();
				for (Stiker stiker : lista) {

					// A sticker whose estado is true means this user has already voted, so its
					// button turns pink and taps only show the already-voted toast. Its count
					// fills the label whether or not the user voted.
					if (stiker.getIdStiker() == STIKER_OUTFIT_ALERTA) {

						if (stiker.isEstado()) {
							alerta.setBackgroundResource(R.drawable.stiker_alerta_rosa);
							alerta.setOnClickListener(onClickListenerYaVotado);
						}

						sc.alerta = stiker;
						textoAlertaTendencia.setText("" + stiker.getContador());
					}

					if (stiker.getIdStiker() == STIKER_OUTFIT_MEGUSTA) {
						if (stiker.isEstado()) {
							megusta.setBackgroundResource(R.drawable.stiker_megusta_rosa);
							megusta.setOnClickListener(onClickListenerYaVotado);
						}

						sc.megusta = stiker;
						textoMegustas.setText("" + stiker.getContador());
					}
				}

				// Logged-in users only: the outfit's garments are fetched, and each STIKER_LOTENGO
				// sticker whose estado is true counts once. For example, three garments of which
				// two carry such a sticker give 2, the highlighted lo-tengo artwork and the label
				// "2"; none gives the nolotengo artwork and "0". Query-false and failure leave the
				// button as it was.
				if (Configuracion.currentUsuario.getIdUsuario() > 0) {
					OutfitController oc = new OutfitController(out);
					oc.getPrendas(new CallbackParser<List<Prenda>>() {

						@Override
						public void onQueryTrue(List<Prenda> data) {
							lotengos = 0;

							for (Prenda p : data) {
								for (Stiker s : p.getStikerprenda()) {
									if (s.getIdStiker() == STIKER_LOTENGO
											&& s.isEstado()) {
										lotengos++;
									}
								}

							}

							try {
								if (lotengos == 0) {
									try {
										lotengo.setBackgroundResource(R.drawable.stiker_nolotengo);
										textoLotengo.setText("" + lotengos);
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									lotengo.setBackgroundResource(R.drawable.bt_outfit_lotengo_t);
									textoLotengo.setText("" + lotengos);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onQueryFalse() {

						}

						@Override
						public void onFailure(Exception e) {

						}
					});
				}

			} else {
				noOutfitProcedure();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Animation loadAnimation() {
		return AnimationUtils.loadAnimation(context, R.anim.rotation);
	}

	/**
	 * When the town changes, both cached outfits are stale, so they are cleared and the selected
	 * day is fetched again.
	 */
	public void locationChanged() {
		Configuracion.OutfitHoy = null;
		Configuracion.OutfitManhana = null;
		peticionOutfits();
	}

	/**
	 * Fetches today's outfit when a town is known: guests by the stored guest town id, registered
	 * users by user id. An answer is cached in Configuracion.OutfitHoy. If today's tab is still
	 * selected, the tab is re-clicked so onCheckedChanged loads it; otherwise the outfit only
	 * waits in the cache.
	 */
	private void peticionOutfitHoy() {

		// Set before the request, so a late answer can tell whether today is still the selected
		// day.
		Configuracion.esOutfitHoy = true;

		if (comprobarLocalizacion()) {

			Outfit out = new Outfit();
			OutfitController outCon = new OutfitController(out);

			String idLocalidad;

			if (Configuracion.currentUsuario.getIdUsuario() == 0) {
				// Es invitado
				idLocalidad = Configuracion.getLocalidadIdSinRegistro();

				if (Configuracion.OutfitHoy == null) {
					outCon.getRandomInvitado(CalendarUtil.getTodayDateString(),
							idLocalidad, new CallbackParser<Outfit>() {

								@Override
								public void onQueryTrue(Outfit data) {

									Configuracion.OutfitHoy = data;

									try {
										siOutfitProcedure();
									} catch (Exception err) {
										err.printStackTrace();
									}

									try {
										if (Configuracion.esOutfitHoy) {
											// Unchecking first makes performClick check the button
											// again, which fires onCheckedChanged with isChecked
											// true; a click on an already checked RadioButton
											// would not change its state. After onDestroy hoy is
											// null and the exception is dropped, so the answer is
											// only cached.
											hoy.setChecked(false);
											hoy.performClick();
										}
									} catch (Exception e) {

									}

								}

								@Override
								public void onQueryFalse() {

									try {
										// No outfit for this day and town: placeholder image, zero
										// counts and inactive buttons.
										noOutfitProcedure();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(Exception e) {

									try {
										// The request failed: same as the no-outfit state, but
										// with the error image.
										errorOutfitProcedure();
									} catch (Exception err) {
										err.printStackTrace();
									}

								}
							});
				} else {
					// Already cached, which happens when peticionOutfits runs with this day
					// selected: only the re-click is needed.
					try {
						if (Configuracion.esOutfitHoy) {
							hoy.setChecked(false);
							hoy.performClick();
						}
					} catch (Exception e) {

					}
				}
			} else {
				// Es usuario
				if (Configuracion.OutfitHoy == null) {
					// The registered request passes the user id; idLocalidad is not used on this
					// path.
					outCon.getRandom(CalendarUtil.getTodayDateString(),
							Configuracion.currentUsuario.getIdUsuario(),
							new CallbackParser<Outfit>() {
								@Override
								public void onQueryTrue(Outfit data) {

									Configuracion.OutfitHoy = data;
									try {
										siOutfitProcedure();
									} catch (Exception err) {
										err.printStackTrace();
									}

									try {
										if (Configuracion.esOutfitHoy) {
											hoy.setChecked(false);
											hoy.performClick();
										}
									} catch (Exception e) {

									}

								}

								@Override
								public void onQueryFalse() {

									try {
										noOutfitProcedure();
									} catch (Exception e) {
										e.printStackTrace();
									}

									Log.i("OutFitFragmentOutfit", "No hay oufits");

								}

								@Override
								public void onFailure(Exception e) {
									try {
										errorOutfitProcedure();
									} catch (Exception err) {
										err.printStackTrace();
									}
									Log.i("OutFitFragmentOutfit", "Failure");

								}
							});
				} else {
					try {
						if (Configuracion.esOutfitHoy) {
							hoy.setChecked(false);
							hoy.performClick();
						}
					} catch (Exception e) {

					}
				}

			}
		}
	}

	/**
	 * Same as peticionOutfitHoy for tomorrow's date. It caches into Configuracion.OutfitManhana
	 * and re-clicks manhana while tomorrow is still selected. Its success callbacks leave
	 * siOutfitProcedure to the loadOutfit that the re-click runs.
	 */
	private void peticionOutfitManhana() {

		Configuracion.esOutfitHoy = false;

		if (comprobarLocalizacion()) {
			Outfit out = new Outfit();
			OutfitController outCon = new OutfitController(out);
			String idLocalidad;

			if (Configuracion.currentUsuario.getIdUsuario() == 0) {
				// Es invitado
				idLocalidad = Configuracion.getLocalidadIdSinRegistro();

				if (Configuracion.OutfitManhana == null) {
					outCon.getRandomInvitado(
							CalendarUtil.getTomorrowDateString(), idLocalidad,
							new CallbackParser<Outfit>() {

								@Override
								public void onQueryTrue(Outfit data) {

									Configuracion.OutfitManhana = data;
									try {
										if (!Configuracion.esOutfitHoy) {
											manhana.setChecked(false);
											manhana.performClick();
										}
									} catch (Exception e) {

									}
								}

								@Override
								public void onQueryFalse() {

									try {
										noOutfitProcedure();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(Exception e) {
									try {
										errorOutfitProcedure();
									} catch (Exception err) {
										err.printStackTrace();
									}
								}
							});
				} else {
					try {
						if (!Configuracion.esOutfitHoy) {
							manhana.setChecked(false);
							manhana.performClick();
						}
					} catch (Exception e) {

					}
				}

			} else {
				// Es usuario
				if (Configuracion.OutfitManhana == null) {
					outCon.getRandom(
							CalendarUtil.getTomorrowDateString(),
							Configuracion.currentUsuario.getIdUsuario(),
							new CallbackParser<Outfit>() {

								@Override
								public void onQueryTrue(Outfit data) {

									Configuracion.OutfitManhana = data;

									if (!Configuracion.esOutfitHoy) {
										if (manhana != null) {
											manhana.setChecked(false);
											manhana.performClick();
										}
									}

								}

								@Override
								public void onQueryFalse() {
									try {
										noOutfitProcedure();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(Exception e) {
									try {
										errorOutfitProcedure();
									} catch (Exception err) {
										err.printStackTrace();
									}
								}
							});
				} else {
					try {
						if (!Configuracion.esOutfitHoy) {
							manhana.setChecked(false);
							manhana.performClick();
						}
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Starting point for loading. Both tabs get the plain style, the host reloads its town, and if
	 * a town is known the selected day is requested. When that outfit loads, the re-click gives
	 * the selected tab its highlighted style again.
	 */
	private void peticionOutfits() {
		if (hoy != null) {
			hoy.setBackgroundResource(R.drawable.bt_hoy_manhana);
			hoy.setTextColor(getResources().getColor(R.color.marron_wtw));
		}
		if (manhana != null) {
			manhana.setBackgroundResource(R.drawable.bt_hoy_manhana);
			manhana.setTextColor(getResources().getColor(R.color.marron_wtw));
		}

		// pe is called without a null check, so setPetitionsEvent must have run first.
		pe.recargarLocalidad();

		// The town check also runs inside each day request; the first-time help clears its own
		// flag, so it can open only once.
		if (comprobarLocalizacion()) {
			// Determinar si es Hoy o es Mañana
			if (Configuracion.esOutfitHoy) {
				peticionOutfitHoy();
			} else {
				peticionOutfitManhana();
			}
		}
	}

	/**
	 * Returns whether a usable town id exists: for a guest the stored guest id, for a registered
	 * user the id of their town, or "0" when they have none. Null, empty and "0" all count as
	 * missing. A usable id may also show the first-time help; a missing one starts a town lookup
	 * and shows the no-outfit screen.
	 */
	private boolean comprobarLocalizacion() {
		boolean toRet = false;

		String idLocalidad = "0";

		if (Configuracion.currentUsuario.getIdUsuario() == 0) {
			// Usuario invitado
			idLocalidad = Configuracion.getLocalidadIdSinRegistro();
		} else {
			// Usuario registrado
			if (Configuracion.currentUsuario.getLocalidad() != null) {
				idLocalidad = Configuracion.currentUsuario.getLocalidad()
						.getIdLocalidad();
			}
		}

		if (idLocalidad != null && !idLocalidad.isEmpty()
				&& !idLocalidad.contentEquals("") && !idLocalidad.equals("0")) {
			toRet = true;
			mostrarAyudaPrimeraVez();

		} else {
			noLocalidadProcedure();
		}

		return toRet;
	}

	/**
	 * Puts the sticker buttons in their ready state for a newly loaded outfit. A logged-in user
	 * gets listeners on this fragment, labels at "0" and the default artwork; a guest gets the
	 * login-required state. Sharing is enabled in both cases.
	 */
	private void siOutfitProcedure() throws Exception {
		if (Configuracion.currentUsuario.getIdUsuario() != 0) {

			lotengo.setOnClickListener(this);
			megusta.setOnClickListener(this);
			alerta.setOnClickListener(this);

			textoMegustas.setText("0");
			textoLotengo.setText("0");
			textoAlertaTendencia.setText("0");

			megusta.setBackgroundResource(R.drawable.bt_outfit_megusta);
			alerta.setBackgroundResource(R.drawable.bt_outfit_alerta);
		} else {
			noLoginProcedure();
		}

		compartir.setOnClickListener(this);
	}

	/**
	 * No-outfit screen: greyed stickers, warning image and zero counts, with no listeners on
	 * sharing or stickers, so taps do nothing until an outfit loads.
	 */
	private void noOutfitProcedure() throws Exception {

		lotengo.setBackgroundResource(R.drawable.stiker_lotengo_nologueado);
		megusta.setBackgroundResource(R.drawable.stiker_megusta_nologueado);
		alerta.setBackgroundResource(R.drawable.stiker_alerta_nologueado);

		imageOutfit.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		imageOutfit.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

		imageOutfit.setImageResource(R.drawable.log_alerta);

		textoMegustas.setText("0");
		textoLotengo.setText("0");
		textoAlertaTendencia.setText("0");

		compartir.setOnClickListener(null);
		lotengo.setOnClickListener(null);
		megusta.setOnClickListener(null);
		alerta.setOnClickListener(null);
	}

	/**
	 * Same as noOutfitProcedure, except for the error image.
	 */
	private void errorOutfitProcedure() throws Exception {

		lotengo.setBackgroundResource(R.drawable.stiker_lotengo_nologueado);
		megusta.setBackgroundResource(R.drawable.stiker_megusta_nologueado);
		alerta.setBackgroundResource(R.drawable.stiker_alerta_nologueado);

		imageOutfit.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		imageOutfit.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

		imageOutfit.setImageResource(R.drawable.error);

		textoMegustas.setText("0");
		textoLotengo.setText("0");
		textoAlertaTendencia.setText("0");

		compartir.setOnClickListener(null);
		lotengo.setOnClickListener(null);
		megusta.setOnClickListener(null);
		alerta.setOnClickListener(null);
	}

	// ALERTA -> Debe estar logueado para usar los stikers
	private void noLoginProcedure() throws Exception {
		// Guest state: greyed artwork, and taps go to noLoginListener; the like and alert labels
		// are left for loadOutfit to fill from the sticker counts.
		lotengo.setBackgroundResource(R.drawable.stiker_lotengo_nologueado);
		megusta.setBackgroundResource(R.drawable.stiker_megusta_nologueado);
		alerta.setBackgroundResource(R.drawable.stiker_alerta_nologueado);
		textoLotengo.setText("0");

		lotengo.setOnClickListener(noLoginListener);
		megusta.setOnClickListener(noLoginListener);
		alerta.setOnClickListener(noLoginListener);

	}

	// Si no hay localidad, la busco y muestro el estado sin outfit
	private void noLocalidadProcedure() {

		// The lookup may finish later and call peticionOutfits itself; meanwhile the no-outfit
		// screen is shown.
		loadLocalidad();

		try {
			noOutfitProcedure();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void LogOk(String text) {
		CustomToast.makeText(context, text, CustomToast.TIPO_RESULT_OK, 2000).show();
	}

	/**
	 * Shows an error-type toast for two seconds; the plain error listeners use it.
	 */
	private void LogNo(String text) {
		CustomToast.makeText(context, text, CustomToast.TIPO_RESULT_NO, 2000).show();
	}

	private void LogWarn(String text) {
		CustomToast.makeText(context, text, CustomToast.TIPO_ADVERTENCIA, 2000).show();
	}

	/**
	 * Gets a town from LocationService and restarts loading with it. If the service already has
	 * one, it is used at once; otherwise a background task polls for it behind a cancellable
	 * progress dialog. A guest's town is stored as the guest town id and name, and a registered
	 * user's town is saved to the server first. When no town can be had, the listener's
	 * peticionLocalizarse is called.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadLocalidad() {

		Log.i("localidad", "load");

		if (LocationService.localidad != null) {
			Log.i("localidad", "not Null");
			// A registered user's location is saved on the server first. Outfits are requested
			// only once the server accepts it; otherwise the town is asked for by hand.
			if (Configuracion.currentUsuario.getIdUsuario() != 0) {

				Configuracion.currentUsuario.setLocalidad(LocationService.localidad);

				// Como estoy logueado, actualizo local y en servidor mi
				// ubicación
				UsuarioController usuc = new UsuarioController(Configuracion.currentUsuario);
				usuc.setLocalidad(Configuracion.currentUsuario.getLocalidad()
						.getIdLocalidad(), new CallbackParser<Usuario>() {

					@Override
					public void onQueryTrue(Usuario data) {
						peticionOutfits();
						mostrarAyudaPrimeraVez();
					}

					@Override
					public void onQueryFalse() {
						if (eL != null)
							eL.peticionLocalizarse();
					}

					@Override
					public void onFailure(Exception e) {
						if (eL != null)
							eL.peticionLocalizarse();
					}
				});
			} else {
				Log.i("localidad", "noNull-notLogin");
				Configuracion.currentUsuario.setLocalidad(LocationService.localidad);
				// Configurar localidad como incognito
				Configuracion.setLocalidadIdSinRegistro(LocationService.localidad.getIdLocalidad());
				// The English name is stored unless the app language is "es"; a null language
				// gives the Spanish name.
				if (Configuracion.getIdioma() != null
						&& !Configuracion.getIdioma().contentEquals("es")) {
					Configuracion.setLocalidadNombreSinRegistro(LocationService.localidad.getLocalidad_en());
				} else {
					Configuracion.setLocalidadNombreSinRegistro(LocationService.localidad.getLocalidad());
				}
				
				peticionOutfits();
				mostrarAyudaPrimeraVez();
			}
		} else {

			// Runs only when the service has no town yet.
			AsyncTask<Void, Void, Void> asyn = new AsyncTask<Void, Void, Void>() {

				private ProgressDialog pd = new ProgressDialog(context,
						R.style.CustomDialogTheme);
				// Start time for the ten-second limit.
				private long inicio = System.currentTimeMillis();
				private int estatus = 1; // 1 Ok - 2 Error
				// Set by the dialog's cancel listener; both the polling loop and onPostExecute
				// check it.
				private boolean cancel = false;

				@Override
				protected void onPreExecute() {
					if (Configuracion.getIdioma() != null
							&& Configuracion.getIdioma().contentEquals("es")) {
						pd.setMessage("Buscando tu ubicación ...");
					} else {
						pd.setMessage("Find your current location ...");
					}
					pd.setIndeterminate(true);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();

					// Cancelling the dialog calls the listener at once; the polling loop sees the
					// flag within one second, and onPostExecute then does nothing.
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							if (eL != null) {
								eL.peticionLocalizarse();
							}

							cancel = true;
						}
					});

					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Espera hasta 10 segundos a que el servicio encuentre la localidad
					while (LocationService.localidad == null && !cancel) {

						try {
							Thread.sleep(1000);

							// The limit is checked after each one-second sleep, so when no town
							// comes the wait ends at the first check past 10000 ms, after about
							// ten or eleven sleeps, with estatus 2.
							if (System.currentTimeMillis() > inicio + 10000) {
								estatus = 2;
								break;
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Both the user's town and the guest town fields are set here, for registered
					// users too, and the location service is stopped once a town is found.
					if (LocationService.localidad != null && !cancel) {
						// actualizar ubicación
						Configuracion.currentUsuario
								.setLocalidad(LocationService.localidad);

						// Configurar localidad como incognito, with the name in the language shown
						Configuracion.setLocalidadIdSinRegistro(LocationService.localidad.getIdLocalidad());
						Configuracion.setLocalidadNombreSinRegistro(Configuracion.getIdioma() != null && !Configuracion.getIdioma().contentEquals("es")
								? LocationService.localidad.getLocalidad_en() : LocationService.localidad.getLocalidad());
						
						stopLocalizacionService();

					}

					return null;
				}

				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				protected void onPostExecute(Void result) {
					if (!cancel) {
						// estatus 1 means a town was found; each path below dismisses the dialog.
						if (estatus == 1) {

							// A registered user's town is saved on the server before outfits are
							// requested.
							if (Configuracion.currentUsuario.getIdUsuario() != 0) {

								UsuarioController usuc = new UsuarioController(Configuracion.currentUsuario);
								usuc.setLocalidad(Configuracion.currentUsuario.getLocalidad().getIdLocalidad(),
												new CallbackParser<Usuario>() {

													@Override
													public void onQueryTrue(Usuario data) {
														peticionOutfits();
														pd.dismiss();
														mostrarAyudaPrimeraVez();
														stopLocalizacionService();
													}

													// Not saved: the town is asked for by hand,
													// as after a failed lookup.
													@Override
													public void onQueryFalse() {
														pd.dismiss();
														if (eL != null)
															eL.peticionLocalizarse();
													}

													@Override
													public void onFailure(Exception e) {
														pd.dismiss();
														if (eL != null)
															eL.peticionLocalizarse();
													}
												});
							} else {
								// Guests need no server save, so outfits are requested at once.
								peticionOutfits();
								pd.dismiss();
								mostrarAyudaPrimeraVez();
								stopLocalizacionService();
							}

						} else {
							pd.dismiss();
							if (eL != null) {
								eL.peticionLocalizarse();
								stopLocalizacionService();
							}
						}
					}
					super.onPostExecute(result);
				}
			};

			// From Honeycomb on, AsyncTask.execute runs tasks one at a time on a shared serial
			// executor; the thread pool lets this ten-second wait run beside other tasks.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				asyn.execute();
		}
	}

	/**
	 * Callbacks to the host: peticionRecargar after a failed view creation, peticionLocalizarse
	 * when no town could be found or saved, and onOutfitDownload for each non-null outfit shown.
	 */
	public interface EventListener {
		public void peticionRecargar();

		public void peticionLocalizarse();

		public void onEventClickOutfit();

		public void onOutfitDownload(Outfit out);
	}

	/**
	 * Debug text listing the fragment's lifecycle flags.
	 */
	public String getStatus() {
		return "isAdded:" + isAdded() + " isDetached:" + isDetached()
				+ " isHidden:" + isHidden() + " isInLayout:" + isInLayout()
				+ " isRemoving:" + isRemoving() + " isResumed:" + isResumed()
				+ " isVisible:" + isVisible();
	}

	/**
	 * Must be called before onCreateView, which reaches pe through peticionOutfits.
	 */
	public void setPetitionsEvent(MainActivity.OnPetitionsEvent petitionListener) {

		pe = petitionListener;

	}

	/**
	 * Shows help once after registration. The registered flag is cleared first so later town
	 * checks skip this, then the help button is clicked to run the same path as a tap, and the
	 * first-time outfit flag is set.
	 */
	public void mostrarAyudaPrimeraVez() {
		// Si es nuevo usuario mostrar ayuda solo 1 vez una vez
		if (Configuracion.currentUsuario.isEsRegistrado()) {
			Configuracion.currentUsuario.setEsRegistrado(false);
			ayuda.performClick();
			Configuracion.setPrimeraVezOutfit(true);
		}
	}

	/**
	 * Stops the service described by Configuracion.serviceLocationConfig. After onDestroy the
	 * context is null, and the resulting exception is caught and logged.
	 */
	public void stopLocalizacionService() {
		Log.i("stop-service-localizacion", "dentro");
		try {
			if (Configuracion.serviceLocationConfig != null) {
				Log.i("stop-service-localizacion", "STOP");
				context.stopService(Configuracion.serviceLocationConfig);
			} else {
				Log.i("stop-service-localizacion", "NULL - NOT STOP");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
