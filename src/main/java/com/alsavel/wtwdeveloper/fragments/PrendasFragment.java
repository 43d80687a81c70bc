package com.alsavel.wtwdeveloper.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.MainActivity;
import com.alsavel.wtwdeveloper.adapter.PrendaAdapter;
import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.controller.OutfitController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.util.AppUtil;
import com.alsavel.wtwdeveloper.util.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragmento que muestra las prendas que integran un outfit.
 * 
 */
public class PrendasFragment extends Fragment implements OnClickListener {
	/**
	 * This is the root of the inflated layout. The click handlers look up ayuda_menu_layout in it,
	 * so they need onCreateView to have run.
	 */
	private View view;
	private MainActivity.OnPetitionsEvent pe;
	private OnSwipeTouchListener swipeListener;
	private RelativeLayout ayuda_ocultar;
	private RelativeLayout ayuda_ocultar_full;
	Button bt_ayuda;

	private Button menu;

	// Tipos de Stickers
	/**
	 * Sticker MegUsta.
	 */
	public static final int STIKER_MEGUSTA = 1;
	/**
	 * Sticker LoTengo.
	 */
	public static final int STIKER_LOTENGO = 2;
	/**
	 * Sticker Alerta.
	 */
	public static final int STIKER_ALERTA = 3;

	// Tipos de rankings/profile de usuario
	/**
	 * Sticker MeGusta de la bolsa de outfits de un usuario.
	 */
	public static final int STIKER_OUTIFT_MEGUSTA = 4;
	/**
	 * Sticker Alerta de la bolsa de outfits de un usuario.
	 */
	public static final int STIKER_OUTIFT_ALERTA = 5;

	/**
	 * Estatus que indica el ranking individual de un outfit.
	 */
	public static final int RANKING_INDIVIDUAL = 1;
	/**
	 * Estatus que indica el ranking global de un outfit.
	 */
	public static final int RANKING_GLOBAL = 2;

	public int ranking_usuario = RANKING_GLOBAL;
	public int ranking_stiker = STIKER_MEGUSTA;

	/**
	 * Outfit cuyas prendas se muestran.
	 */
	private Outfit out;
	LinearLayout listViewPrendas;
	/**
	 * Lista de prendas del outfit.
	 */
	List<Prenda> listaPrendas = new LinkedList<Prenda>();
	/**
	 * This is the only prenda adapter that shows help content; every other adapter is darkened
	 * while help is visible.
	 */
	PrendaAdapter apdaterAyuda;
	/**
	 * These are the adapters currently shown, in display order. The help code relies on that order
	 * to find the last one.
	 */
	List<PrendaAdapter> listAdapterAyuda = new ArrayList<PrendaAdapter>();

	/**
	 * Asigna el outfit al visor de prendas.
	 * 
	 * @param outfit
	 *            Outfit a asignar al visor.
	 */
	public void setOutfit(Outfit outfit) {
		this.out = outfit;
	}

	/**
	 * Obtiene el objeto Outfit con el que se trabaja en este fragmento.
	 * 
	 * @return Objeto Outfit.
	 */
	public Outfit getOutfit() {
		return this.out;
	}

	/**
	 * Establece un evento para detectar los eventos de swipe en el fragmento.
	 * 
	 * @param osl
	 *            Establecer el listener.
	 */
	public void setOnSwipeListener(OnSwipeTouchListener osl) {
		this.swipeListener = osl;
		// Before onCreateView has run there is no view yet. In that case the listener is stored
		// and attached when the view is inflated.
		if (this.view != null) {
			this.view.setOnTouchListener(this.swipeListener);
		}
	}

	/**
	 * Se ejecuta al crear el fragmento.
	 * 
	 * @param savedInstanceState
	 *            Parámetro del estado de la instancia.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private LayoutInflater inflater;

	/**
	 * Se ejecuta al ciclo de vida del fragmento al crear la vista del mismo.
	 * 
	 * @param inflater
	 *            Parámetro inflador de elementos en pantalla.
	 * @param container
	 *            Contenedor del fragmento.
	 * @param savedInstanceState
	 *            Estado de la instancia.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View v = inflater.inflate(R.layout.layout_fragment_prendas, container,
				false);
		this.inflater = inflater;
		this.bt_ayuda = (Button) v.findViewById(R.id.bt_ayuda);

		this.listViewPrendas = (LinearLayout) v.findViewById(R.id.listPrendas);
		this.bt_ayuda = (Button) v.findViewById(R.id.bt_ayuda);
		this.bt_ayuda.setOnClickListener(this);
		this.ayuda_ocultar = (RelativeLayout) v
				.findViewById(R.id.layout_ayuda);
		this.ayuda_ocultar_full = (RelativeLayout) v
				.findViewById(R.id.layout_ayuda_full);
		this.ayuda_ocultar.setOnClickListener(this);
		this.menu = (Button) v.findViewById(R.id.btn_menu);
		this.menu.setOnClickListener(this);
		// If setOnSwipeListener has not been called, swipeListener is null here and no touch
		// listener is set.
		v.setOnTouchListener(this.swipeListener);

		this.view = v;

		// The menu button and layout are synced only if setPetitionsEvent was called before the
		// view was created.
		if (this.pe != null) {
			if (this.pe.isVisibleMenu()) {
				this.menu.setBackgroundResource(R.drawable.menu_rosa);
				this.pe.mostrarMenu(true, false);
				RelativeLayout lyMenuAyuda = (RelativeLayout) this.view
						.findViewById(R.id.ayuda_menu_layout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The bottom margin is 50 dp converted to pixels. Example: at low density, density
				// is 0.75, so (int)(50 * 0.75) = 37 px. With the menu shown, only low-density
				// screens keep this margin. With the menu hidden, the margin is always applied.
				if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
					params.setMargins(0,
							0,
							0,
							(int) (50 * getResources().getDisplayMetrics().density));
				} else {
					params.setMargins(0, 0, 0, 0);
				}
				lyMenuAyuda.setLayoutParams(params);
			} else {

				this.menu.setBackgroundResource(R.drawable.menu);
				this.pe.mostrarMenu(false, false);
				RelativeLayout lyMenuAyuda = (RelativeLayout) this.view
						.findViewById(R.id.ayuda_menu_layout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(
						0,
						0,
						0,
						(int) (50 * getResources().getDisplayMetrics().density));
				lyMenuAyuda.setLayoutParams(params);
			}
		}

		return v;
	}

	/**
	 * Libera los recursos al destruir la vista.
	 */
	@Override
	public void onDestroy() {
		// view is the root from the last onCreateView. It stays null if no view was ever created.
		if (this.view != null) {
			AppUtil.unbindDrawables(this.view);
		}
		super.onDestroy();
	}

	/**
	 * Al reanudar el fragmento actualiza el adaptador de prendas del outfit.
	 * 
	 */
	@Override
	public void onResume() {

		// The prenda rows are rebuilt on every resume. The old adapters are discarded and the help
		// layer is reset to hidden.
		loadAdapter();
		super.onResume();
	}

	/**
	 * Gestiona los clics en la capa de ayuda, el botón de ayuda y el botón de
	 * menú.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_ayuda:
			RelativeLayout lyMenuAyuda = (RelativeLayout) this.view
					.findViewById(R.id.ayuda_menu_layout);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// While the help layer is closed, the help menu layout always keeps the 50 dp bottom
			// margin first. It is changed again below only if the menu is restored.
			params.setMargins(
					0,
					0,
					0,
					(int) (50 * getResources().getDisplayMetrics().density));
			lyMenuAyuda.setLayoutParams(params);

			this.ayuda_ocultar.setVisibility(View.GONE);
			this.ayuda_ocultar_full.setVisibility(View.GONE);
			this.bt_ayuda.setBackgroundResource(R.drawable.ayuda);

			if (this.apdaterAyuda != null) {
				this.apdaterAyuda.mostrarAyuda(false);
			}
			if (pe != null){
				pe.mostrarAyudaHeader(false, R.string.ayuda_prendas_titulo);
				// This restores the menu state saved when the help button was pressed.
				if (!Configuracion.mostrarMenu){
					pe.mostrarMenu(false, false);
					this.menu.setBackgroundResource(R.drawable.menu);
				} else {
					this.pe.mostrarMenu(true, false);
					this.menu.setBackgroundResource(R.drawable.menu_rosa);
					if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
						params.setMargins(0,
								0,
								0,
								(int) (50 * getResources().getDisplayMetrics().density));
					} else {
						params.setMargins(0, 0, 0, 0);
					}
					lyMenuAyuda.setLayoutParams(params);
				}
			}
			
			// Closing the help layer removes the darkening from every adapter, including the help
			// one.
			for (PrendaAdapter p : this.listAdapterAyuda) {
				p.oscurecerAyuda(false, false);
			}
			break;
		case R.id.bt_ayuda:
			RelativeLayout lyMenuAyuda2 = (RelativeLayout) this.view
					.findViewById(R.id.ayuda_menu_layout);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
				params2.setMargins(0,
						0,
						0,
						(int) (50 * getResources().getDisplayMetrics().density));
			} else {
				params2.setMargins(0, 0, 0, 0);
			}
			
			
			lyMenuAyuda2.setLayoutParams(params2);

			this.ayuda_ocultar.setVisibility(View.VISIBLE);
			this.ayuda_ocultar_full.setVisibility(View.VISIBLE);
			this.bt_ayuda.setBackgroundResource(R.drawable.ayuda_rosa);
			if (this.apdaterAyuda != null) {
				this.apdaterAyuda.mostrarAyuda(true);
			}
			if (pe != null) {
				pe.mostrarAyudaHeader(true, R.string.ayuda_prendas_titulo);
				// The menu visibility is saved before the menu is forced open, so that closing the
				// help layer can restore it.
				Configuracion.mostrarMenu = this.pe.isVisibleMenu();

				this.pe.mostrarMenu(true, false);
				this.menu.setBackgroundResource(R.drawable.menu_rosa);
			}
			int f = 0;
			// Every adapter except apdaterAyuda is darkened, and only the last one in the list
			// gets the second flag as true. Example: with four adapters and the help one at index
			// 2, indexes 0 and 1 get (true, false) and index 3 gets (true, true). If the help
			// adapter is last, no adapter gets true. If apdaterAyuda is null, only the last
			// adapter is darkened.
			if (this.listAdapterAyuda!=null && this.listAdapterAyuda.size()>0) {
				for (PrendaAdapter p : this.listAdapterAyuda) {
					f++;
					if (this.apdaterAyuda!=null && p.hashCode() != this.apdaterAyuda.hashCode()) {
						if (f == this.listAdapterAyuda.size()) {
							p.oscurecerAyuda(true, true);
						} else {
							p.oscurecerAyuda(true, false);
						}

					} else if (this.apdaterAyuda==null && f == this.listAdapterAyuda.size()) {
						p.oscurecerAyuda(true, true);
					}
				}
			}
			
			break;
		case R.id.btn_menu:
			if (this.pe != null) {
				if (this.pe.isVisibleMenu()) {
					this.pe.mostrarMenu(false, false);
					this.menu.setBackgroundResource(R.drawable.menu);
					RelativeLayout lyMenu = (RelativeLayout) this.view
							.findViewById(R.id.ayuda_menu_layout);
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params3.setMargins(
							0,
							0,
							0,
							(int) (50 * getResources().getDisplayMetrics().density));
					lyMenu.setLayoutParams(params3);
				} else {
					this.pe.mostrarMenu(true, false);
					this.menu.setBackgroundResource(R.drawable.menu_rosa);
					RelativeLayout lyMenu = (RelativeLayout) this.view
							.findViewById(R.id.ayuda_menu_layout);
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
						params3.setMargins(
								0,
								0,
								0,
								(int) (50 * getResources().getDisplayMetrics().density));
					} else {
						params3.setMargins(0, 0, 0, 0);
					}
					lyMenu.setLayoutParams(params3);

				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Muestra u oculta la capa de ayuda del fragmento.
	 * 
	 * @param mostrar
	 *            true para mostrar la ayuda, false para ocultarla.
	 */
	public void mostrarAyuda(boolean mostrar) {
		if (mostrar) {
			this.ayuda_ocultar.setVisibility(View.VISIBLE);
			this.ayuda_ocultar_full.setVisibility(View.VISIBLE);
			this.bt_ayuda.setBackgroundResource(R.drawable.ayuda_rosa);
			if (this.apdaterAyuda != null) {
				this.apdaterAyuda.mostrarAyuda(true);
			}
			if (pe != null) {
				pe.mostrarAyudaHeader(mostrar, R.string.ayuda_prendas_titulo);
			}

			// This uses the same darkening rule as the bt_ayuda click: skip the help adapter and
			// mark only the last one.
			int f = 0;
			for (PrendaAdapter p : this.listAdapterAyuda) {
				f++;
				if (this.apdaterAyuda != null && p.hashCode() != this.apdaterAyuda.hashCode()) {
					if (f == this.listAdapterAyuda.size()) {
						p.oscurecerAyuda(true, true);
					} else {
						p.oscurecerAyuda(true, false);
					}
				} else if (this.apdaterAyuda == null && f == this.listAdapterAyuda.size()) {
					p.oscurecerAyuda(true, true);
				}
			}
		} else {
			this.ayuda_ocultar.setVisibility(View.GONE);
			this.ayuda_ocultar_full.setVisibility(View.GONE);
			this.bt_ayuda.setBackgroundResource(R.drawable.ayuda);
			if (this.apdaterAyuda != null) {
				this.apdaterAyuda.mostrarAyuda(false);
			}
			if (pe != null) {
				pe.mostrarAyudaHeader(mostrar, R.string.ayuda_prendas_titulo);
			}

			for (PrendaAdapter p : this.listAdapterAyuda) {
				// The help adapter is skipped here because mostrarAyuda(false) above has already
				// reset it.
				if (this.apdaterAyuda == null || p.hashCode() != this.apdaterAyuda.hashCode()) {
					p.oscurecerAyuda(false, false);
				}
			}
		}

	}

	/**
	 * Carga los datos en el fragmento a través de un adaptador de prendas.
	 */
	public void loadAdapter() {
		this.listAdapterAyuda.clear();
		this.apdaterAyuda = null;
		Log.i("loadAdapter", "adapterPrendasList1");
		if (out != null) {
			Log.i("loadAdapter", "adapterPrendasList2");
			// listaPrendas is taken from the outfit, but the rows shown are built only from the
			// data passed to onQueryTrue.
			this.listaPrendas = out.getOutfitprenda();
			Log.i("loadAdapter", "lsitaPrendas");

			final OutfitController oc = new OutfitController(out);
			Log.i("loadAdapter", "oc");
			oc.getPrendas(new CallbackParser<List<Prenda>>() {

				@Override
				public void onQueryTrue(List<Prenda> data) {
					Log.i("data", data.toString());
					Log.i("loadAdapter", "adapterPrendasList3");

					PrendaAdapter adapter;
					// Both lists are cleared again inside the callback because it may run after
					// other calls. listAdapterAyuda must stay in the same order as the views added
					// to listViewPrendas.
					PrendasFragment.this.listAdapterAyuda.clear();
					PrendasFragment.this.listViewPrendas.removeAllViews();

					for (Prenda prenda : data) {
						Log.i("prenda", prenda.toString());
						// This stops the loop rather than skipping the item, because every later
						// prenda would need getActivity() and getResources() too.
						if (!isAdded()) { // Before you call requireContext()
											// or requireActivity() first check
											// if fragment is added to a
											// context by calling isAdded().
							Log.i("isAdded", "no isAdded() -> return.");
							break;
						}

						adapter = new PrendaAdapter(getActivity(),
								PrendasFragment.this.inflater, prenda, 0,
								PrendasFragment.this.view);
						adapter.setPetitionsEvent(PrendasFragment.this.pe);
						adapter.SetOnTouchListener(PrendasFragment.this.swipeListener);
						PrendasFragment.this.listViewPrendas.addView(adapter
								.getView());
						PrendasFragment.this.listViewPrendas
								.setOnTouchListener(PrendasFragment.this.swipeListener);
						PrendasFragment.this.listAdapterAyuda.add(adapter);

						// The adapter that carries the help text is the one for the second prenda
						// on low-density screens and the third one otherwise, matched by
						// getIdPrenda. If the list is too short, apdaterAyuda stays null.
						if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
							if (data.size() > 1
									&& data.get(1).getIdPrenda() == prenda
											.getIdPrenda()) {
								PrendasFragment.this.apdaterAyuda = adapter;
							}
						} else {
							if (data.size() > 2
									&& data.get(2).getIdPrenda() == prenda
											.getIdPrenda()) {
								PrendasFragment.this.apdaterAyuda = adapter;
							}
						}
					}
				}

				@Override
				public void onQueryFalse() {
					Log.i("loadAdapter", "adapterPrendasListFalse");
					// On a false answer or an error, the list is left empty rather than showing
					// rows from an earlier load.
					PrendasFragment.this.listAdapterAyuda.clear();
					PrendasFragment.this.listViewPrendas.removeAllViews();
				}

				@Override
				public void onFailure(Exception e) {
					Log.i("loadAdapter", "adapterPrendasListFail");
					PrendasFragment.this.listAdapterAyuda.clear();
					PrendasFragment.this.listViewPrendas.removeAllViews();
				}
			});

		} else {
			Log.i("LoadAdapter", "out_null");
		}
		// This runs right after getPrendas is requested. If the answer comes later,
		// listAdapterAyuda is still the list emptied at the start, so only the fragment's own help
		// views are hidden.
		this.mostrarAyuda(false);
	}

	/**
	 * This builds a one-line summary of the lifecycle flags, for example "isAdded:true
	 * isDetached:false isHidden:false ...".
	 */
	public String getStatus() {
		String status = "";
		status += "isAdded:" + this.isAdded();
		status += " isDetached:" + this.isDetached();
		status += " isHidden:" + this.isHidden();
		status += " isInLayout:" + this.isInLayout();
		status += " isRemoving:" + this.isRemoving();
		status += " isResumed:" + this.isResumed();
		status += " isVisible:" + this.isVisible();
		return status;
	}

	/**
	 * Establece el objeto detector de los eventos de clic para las acciones de
	 * petición.
	 * 
	 * @param petitionListener
	 *            Objeto Listener para eventos de clic.
	 */

	public void setPetitionsEvent(MainActivity.OnPetitionsEvent petitionListener) {
		this.pe = petitionListener;
	}

}
