/*
 * Shows a ranking of outfits in a scrollable column of rows. The ranking can be switched between
 * two sticker kinds (like or alert) and two scopes (global or the logged-in user's). Each button
 * click updates ranking_stiker or ranking_usuario and calls loadAdapter. loadAdapter clears the
 * rows, restyles the buttons, tells the StikerEvent listener, and asks OutfitController for the
 * list. The callback builds one RankingOutfitAdapter row per outfit and picks one of them as
 * apdaterAyuda. A help mode, opened by bt_ayuda or mostrarAyuda, darkens every row except
 * apdaterAyuda; bt_ayuda waits on finalizado until the load is done. The host is reached through
 * pe, which should be set before the view is created so that the initial menu styling runs.
 */
package com.alsavel.wtwdeveloper.fragments;

import android.os.Bundle;
import android.os.Handler;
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
import com.alsavel.wtwdeveloper.adapter.RankingOutfitAdapter;
import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.controller.OutfitController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.interfaces.StikerEvent;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.util.AppUtil;
import com.alsavel.wtwdeveloper.util.OnSwipeTouchListener;
import com.alsavel.wtwdeveloper.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick dispatches every button by view id. The only exception is bt_individual when no
 * user is logged in: its clicks go to noLoginListener instead.
 */
public class RankingFragmentOutfit extends Fragment implements OnClickListener{

	/**
	 * Ranking para Outfits
	 */
	private View view;

	/**
	 * These are the two scope values stored in ranking_usuario.
	 */
	public final static int RANKING_INDIVIDUAL = 1;
	public final static int RANKING_GLOBAL = 2;
	/**
	 * Current scope, read by loadAdapter, loadDrawableButtons and the choice of help title. It is
	 * public and can also be set through setStikers.
	 */
	public int ranking_usuario = RANKING_GLOBAL;

	/**
	 * Mostrar ranking con "me gusta" o alerta
	 */
	public final static int STIKER_MEGUSTA = 1;
	public final static int STIKER_LOTENGO = 2;
	public final static int STIKER_ALERTA = 3;
	
	/**
	 * Only these two values get an active button drawable in loadDrawableButtons and a help
	 * header. Any other value leaves both sticker buttons inactive and sets no header.
	 */
	public final static int STIKER_OUTIFT_MEGUSTA = 4;
	public final static int STIKER_OUTIFT_ALERTA = 5;
	
	/**
	 * Current sticker kind, passed as-is to OutfitController and to each row adapter.
	 */
	public int ranking_stiker = STIKER_OUTIFT_MEGUSTA;
	
	/**
	 * Evento al seleccionar sticker
	 */
	private StikerEvent se;
	
	/**
	 * These buttons select the sticker kind; onClick handles them by id.
	 */
	Button bt_megusta;
	Button bt_alerta;
	
	/**
	 * These buttons select the scope. Each drawable has an active and an inactive form, and
	 * bt_individual also has a not-logged-in form.
	 */
	Button bt_global;
	Button bt_individual;
	
	/**
	 * A plain LinearLayout, not a recycling list: each load adds one view per outfit with addView,
	 * so every row view is built up front.
	 */
	LinearLayout listViewRanking;
	
	/**
	 * Its background mirrors the host menu: menu_rosa while the menu is shown, menu while it is
	 * hidden.
	 */
	private Button menu;
	
	/**
	 * Set to false when a ranking request starts and to true once any of its callbacks finishes.
	 * The help button polls this flag.
	 */
	private boolean finalizado = false;
	
	/**
	 * The first two overlays are shown and hidden together. The third becomes VISIBLE only when
	 * help opens on an empty list; otherwise it is kept INVISIBLE.
	 */
	private RelativeLayout ayuda_ocultar;
	private RelativeLayout ayuda_ocultar_full;
	private RelativeLayout ayuda_ocultar_full2;
	
	Button bt_ayuda;
	/**
	 * Swipe listener attached to the root view, the row container and every row adapter. It stays
	 * null until setOnTouchListener is called.
	 */
	private OnSwipeTouchListener ostl;

	/**
	 * The one row left undarkened in help mode. It is reset to null at the start of each load and
	 * matched against rows by hashCode.
	 */
	RankingOutfitAdapter apdaterAyuda;
	/**
	 * Row adapters in display order. The last one is told so through the second flag of
	 * oscurecerAyuda.
	 */
	List<RankingOutfitAdapter> listAdapterAyuda;
	
	/**
	 * The listener is called on every loadAdapter with the requested sticker and scope, before the
	 * request is sent.
	 */
	public void setOnStikerEvent (StikerEvent eventListener){
		se = eventListener;
	}

	@Override
	public void onDestroy() {
		// Unbinding only happens if onCreateView got as far as storing the root view.
		if(view!=null) AppUtil.unbindDrawables(view);
		super.onDestroy();
	}

	/**
	 * Kept so the asynchronous callbacks can inflate row views after onCreateView has returned.
	 */
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Builds the screen, wires the listeners, and copies the host menu state onto the menu button
	 * and margins. It draws global and like as active whatever the fields hold; onResume then
	 * calls loadAdapter, which restyles the buttons from the real values.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = null;
		try{
			
			v = inflater.inflate(R.layout.layout_ranking_outfit, container,false);
			
			listAdapterAyuda = new ArrayList<RankingOutfitAdapter>();
			bt_megusta = (Button)v.findViewById(R.id.bt_megusta);
			bt_alerta = (Button)v.findViewById(R.id.bt_alerta);
			
			bt_individual = (Button)v.findViewById(R.id.bt_individual);
			bt_global = (Button)v.findViewById(R.id.bt_global);
			
			bt_ayuda = (Button)v.findViewById(R.id.bt_ayuda);
			
			listViewRanking = (LinearLayout)v.findViewById(R.id.listOutfits);
			
			bt_megusta.setOnClickListener(this);
			bt_alerta.setOnClickListener(this);
			bt_global.setOnClickListener(this);
			
			bt_ayuda.setOnClickListener(this);
			
			ayuda_ocultar = (RelativeLayout)v.findViewById(R.id.layout_ayuda);
			ayuda_ocultar_full = (RelativeLayout)v.findViewById(R.id.layout_ayuda_full);
			ayuda_ocultar_full2 = (RelativeLayout)v.findViewById(R.id.layout_ayuda_full2);
			
			ayuda_ocultar.setOnClickListener(this);

			menu = (Button)v.findViewById(R.id.btn_menu);
			menu.setOnClickListener(this);
			
			// Without pe, the menu button keeps its layout background and no margins are touched.
			if(pe != null){
				if(pe.isVisibleMenu()){
					menu.setBackgroundResource(R.drawable.menu_rosa);
					pe.mostrarMenu(true, false);
					RelativeLayout lyMenuAyuda = (RelativeLayout)v.findViewById(R.id.ayuda_menu_layout);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The margin is 50dp converted to pixels and truncated by the int cast: at
					// density 0.75 it is 37 px, at 1.5 it is 75 px. With the menu shown, only
					// low-density screens keep that bottom margin on the help layout, and
					// bt_individual loses its margin.
					if(getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_LOW){
						params.setMargins(0, 0, 0, (int)(getResources().getDisplayMetrics().density * 50));
					}else{
						params.setMargins(0, 0, 0, 0);
					}
					lyMenuAyuda.setLayoutParams(params);
					if(getResources().getDisplayMetrics().densityDpi!=DisplayMetrics.DENSITY_LOW){
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params2.setMargins(0, 0, 0, 0);
						bt_individual.setLayoutParams(params2);
					}
				}else{
					// With the menu hidden, both the help layout and, on screens other than low
					// density, bt_individual get the 50dp bottom margin.
					menu.setBackgroundResource(R.drawable.menu);
					pe.mostrarMenu(false, false);
					RelativeLayout lyMenuAyuda = (RelativeLayout)v.findViewById(R.id.ayuda_menu_layout);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, (int)(getResources().getDisplayMetrics().density * 50));
					lyMenuAyuda.setLayoutParams(params);
					if(getResources().getDisplayMetrics().densityDpi!=DisplayMetrics.DENSITY_LOW){
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params2.setMargins(0, 0, 0, (int)(getResources().getDisplayMetrics().density * 50));
						bt_individual.setLayoutParams(params2);
					}
				}
			}
			
			

			userNoSelected();
			stikerNoSelected();

			bt_global.setBackgroundResource(R.drawable.global_active);

			bt_megusta.setBackgroundResource(R.drawable.megusta_activo);

			// A user counts as not logged in when there is no user or the id is -1 or 0. In that
			// case the individual button is drawn greyed out, and its clicks never reach the
			// bt_individual case of onClick.
			if(Configuracion.currentUsuario==null || (Configuracion.currentUsuario.getIdUsuario() == -1 || Configuracion.currentUsuario.getIdUsuario() == 0)){
				bt_individual.setBackgroundResource(R.drawable.individual_nolog);
				bt_individual.setOnClickListener(noLoginListener);
			}else{
				bt_individual.setOnClickListener(this);
			}
			
			// ostl may still be null here; setOnTouchListener attaches it later if it is called
			// after this.
			v.setOnTouchListener(ostl);
			
			this.view = v;

		}
		catch (OutOfMemoryError e)
		{
			// On OutOfMemoryError it asks for garbage collection and runs the whole method again,
			// so every view field is reassigned from the new inflation.
			System.gc();
			return onCreateView(inflater, container,savedInstanceState);
		}
		return v;
	}

	/**
	 * Shows the not-logged-in toast. With a host present, it also opens the menu, marks the menu
	 * button pink and asks the host to start login or registration.
	 */
	private OnClickListener noLoginListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CustomToast.makeText(getActivity(), getString(R.string.error_no_logueado), CustomToast.TIPO_RESULT_NO, 1000).show();
			if(pe!=null){
				pe.mostrarMenu(true, false);
				menu.setBackgroundResource(R.drawable.menu_rosa);
				pe.onLoginRegisterPetition();
			}
		}
	};
	
	/**
	 * Applies the listener to the root view at once if one exists. The row container and rows only
	 * get it on the next loadAdapter.
	 */
	public void setOnTouchListener(OnSwipeTouchListener ostl){
		this.ostl = ostl;
		if(view!=null) view.setOnTouchListener(this.ostl);
	}
	
	@Override
	public void onResume() {
		// The list is reloaded from the current fields on every resume, which is when values given
		// to setStikers take effect. Help is closed right after.
		loadAdapter(ranking_stiker, ranking_usuario);
		mostrarAyuda(false);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the host menu. The margins are set the same way as in onCreateView, for the new
		// state.
		case R.id.btn_menu:
			
			if(pe!=null){
				if(pe.isVisibleMenu()){
					pe.mostrarMenu(false, false);
					menu.setBackgroundResource(R.drawable.menu);
					
					RelativeLayout lyMenuAyuda = (RelativeLayout)view.findViewById(R.id.ayuda_menu_layout);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, (int)(getResources().getDisplayMetrics().density * 50));
					lyMenuAyuda.setLayoutParams(params);
					if(getResources().getDisplayMetrics().densityDpi!=DisplayMetrics.DENSITY_LOW){
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params2.setMargins(0, 0, 0, (int)(getResources().getDisplayMetrics().density * 50));
						bt_individual.setLayoutParams(params2);
					}
				}else{
					pe.mostrarMenu(true, false);
					menu.setBackgroundResource(R.drawable.menu_rosa);
					
					RelativeLayout lyMenuAyuda = (RelativeLayout)view.findViewById(R.id.ayuda_menu_layout);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					if(getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_LOW){
						params.setMargins(0, 0, 0, (int)(getResources().getDisplayMetrics().density * 50));
					}else{
						params.setMargins(0, 0, 0, 0);
					}
					lyMenuAyuda.setLayoutParams(params);
					if(getResources().getDisplayMetrics().densityDpi!=DisplayMetrics.DENSITY_LOW){
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params2.setMargins(0, 0, 0, 0);
						bt_individual.setLayoutParams(params2);
					}
				}
			}
			
			break;
		// A tap on the overlay closes help. It restores the menu visibility that bt_ayuda saved in
		// Configuracion.mostrarMenu, then resets the margins to match.
		case R.id.layout_ayuda:
			RelativeLayout lyMenuAyuda = (RelativeLayout)view.findViewById(R.id.ayuda_menu_layout);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// params first gets the 50dp margin. If the menu is restored as visible, the same
			// object is given the density-dependent margin again.
			params.setMargins(0, 0, 0, (int)(getResources().getDisplayMetrics().density * 50));
			lyMenuAyuda.setLayoutParams(params);
			if(getResources().getDisplayMetrics().densityDpi!=DisplayMetrics.DENSITY_LOW){
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params2.setMargins(0, 0, 0, (int)(getResources().getDisplayMetrics().density * 50));
				bt_individual.setLayoutParams(params2);
			}
			
			ayuda_ocultar.setVisibility(View.GONE);
			ayuda_ocultar_full.setVisibility(View.GONE);
			bt_ayuda.setBackgroundResource(R.drawable.ayuda);
			if(apdaterAyuda!=null) apdaterAyuda.mostrarAyuda(false);
			if(pe!=null){
				pe.mostrarAyudaHeader(false, R.string.ayuda_prendas_titulo);
				if(!Configuracion.mostrarMenu){
					pe.mostrarMenu(false, false);
					menu.setBackgroundResource(R.drawable.menu);
				}else{
					pe.mostrarMenu(true, false);
					menu.setBackgroundResource(R.drawable.menu_rosa);
					if(getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_LOW){
						params.setMargins(0, 0, 0, (int)(getResources().getDisplayMetrics().density * 50));
					}else{
						params.setMargins(0, 0, 0, 0);
					}
					lyMenuAyuda.setLayoutParams(params);
				}
			}
			
			ayuda_ocultar_full2.setVisibility(View.INVISIBLE);
			
			for(RankingOutfitAdapter r : listAdapterAyuda){ //quitar el oscurecido de los consejos
				// With apdaterAyuda null, every row is undarkened. Otherwise every row whose
				// hashCode differs from it is undarkened.
				if(apdaterAyuda == null || r.hashCode() != apdaterAyuda.hashCode()){
					r.oscurecerAyuda(false,false);
				}
			}
			
			break;
		case R.id.bt_ayuda:
			// Help only opens once the ranking load has finished; the branch below reschedules the
			// click until then.
			if(finalizado){
				
				RelativeLayout lyMenuAyuda2 = (RelativeLayout)view.findViewById(R.id.ayuda_menu_layout);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if(getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_LOW){
					params2.setMargins(0, 0, 0, (int)(getResources().getDisplayMetrics().density * 50));
				}else{
					params2.setMargins(0, 0, 0, 0);
				}
				lyMenuAyuda2.setLayoutParams(params2);
				if(getResources().getDisplayMetrics().densityDpi!=DisplayMetrics.DENSITY_LOW){
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params4.setMargins(0, 0, 0, 0);
					bt_individual.setLayoutParams(params4);
				}
				
				ayuda_ocultar.setVisibility(View.VISIBLE);
				ayuda_ocultar_full.setVisibility(View.VISIBLE);
				bt_ayuda.setBackgroundResource(R.drawable.ayuda_rosa);
				if(apdaterAyuda!=null) apdaterAyuda.mostrarAyuda(true);
				if(pe!=null){
					// The header title depends on both sticker and scope, giving four titles; for
					// example, alert with individual scope uses the tendencia_indi string.
					if(ranking_stiker == STIKER_OUTIFT_ALERTA){
						if(ranking_usuario == RANKING_INDIVIDUAL){
							pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_conjuntos_titulo_tendencia_indi);
						}else{
							pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_conjuntos_titulo_tendencia);
						}
					}
					else if (ranking_stiker == STIKER_OUTIFT_MEGUSTA){
						if(ranking_usuario == RANKING_INDIVIDUAL){
							pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_conjuntos_titulo_megusta_indi);
						}else{
							pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_conjuntos_titulo_megusta);
						}
					}
					
					// The current menu visibility is saved before the menu is forced open, so that
					// closing help through layout_ayuda can restore it.
					Configuracion.mostrarMenu = pe.isVisibleMenu();
					pe.mostrarMenu(true, false);
					menu.setBackgroundResource(R.drawable.menu_rosa);
				}
				
				// If there are no rows at all, the third overlay is shown instead of darkening
				// anything.
				if(listAdapterAyuda.size() == 0){
					ayuda_ocultar_full2.setVisibility(View.VISIBLE);
				}else{
					// i counts from 1, so only the row with i equal to the size gets the second
					// flag true. With 3 rows and apdaterAyuda being the third, rows 1 and 2 get
					// (true,false) and no row gets (true,true).
					int i = 0;
					for(RankingOutfitAdapter r : listAdapterAyuda){ //para ocultar todas la consejos menos lo seleccionado
						i++;
						if(apdaterAyuda == null || r.hashCode() != apdaterAyuda.hashCode()){
							if(i == listAdapterAyuda.size()){
								r.oscurecerAyuda(true,true);
							}else{
								r.oscurecerAyuda(true,false);
							}
						}
					}
				}
			}else{
				// el ranking aun se esta cargando: reintentar en un segundo
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The click is re-run on the same button and checks finalizado again, so
						// the retry repeats every second until the load ends.
						view.findViewById(R.id.bt_ayuda).performClick();
					}
				}, 1000);
			}
			break;
		// Each of these four cases changes one field, keeps the other, and reloads.
		case R.id.bt_megusta:
			ranking_stiker = STIKER_OUTIFT_MEGUSTA;
			loadAdapter(ranking_stiker,ranking_usuario);
			break;
		case R.id.bt_alerta:
			ranking_stiker = STIKER_OUTIFT_ALERTA;
			loadAdapter(ranking_stiker,ranking_usuario);
			break;
		case R.id.bt_global:
			ranking_usuario = RANKING_GLOBAL;
			loadAdapter(ranking_stiker,ranking_usuario);
			break;
		case R.id.bt_individual:
			ranking_usuario = RANKING_INDIVIDUAL;
			loadAdapter(ranking_stiker,ranking_usuario);
			break;
		}
		
	}

	/**
	 * Shows or hides the help overlays, header and row darkening as bt_ayuda and layout_ayuda do.
	 * It does not change menu visibility or margins and does not wait for finalizado.
	 */
	public void mostrarAyuda(boolean mostrar){
		if(!mostrar){
			ayuda_ocultar.setVisibility(View.GONE);
			ayuda_ocultar_full.setVisibility(View.GONE);
			bt_ayuda.setBackgroundResource(R.drawable.ayuda);
			if(apdaterAyuda!=null) apdaterAyuda.mostrarAyuda(false);
			if(pe!=null) pe.mostrarAyudaHeader(false, R.string.ayuda_prendas_titulo);
			for(RankingOutfitAdapter r : listAdapterAyuda){ //quitar el oscurecido de los consejos
				if(apdaterAyuda == null || r.hashCode() != apdaterAyuda.hashCode()){
					r.oscurecerAyuda(false,false);
				}
			}
			ayuda_ocultar_full2.setVisibility(View.INVISIBLE);
		}else{
			ayuda_ocultar.setVisibility(View.VISIBLE);
			ayuda_ocultar_full.setVisibility(View.VISIBLE);
			bt_ayuda.setBackgroundResource(R.drawable.ayuda_rosa);
			if(apdaterAyuda!=null) apdaterAyuda.mostrarAyuda(true);
			if(pe!=null){
				if(ranking_stiker == STIKER_OUTIFT_ALERTA){
					if(ranking_usuario == RANKING_INDIVIDUAL){
						pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_conjuntos_titulo_tendencia_indi);
					}else{
						pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_conjuntos_titulo_tendencia);
					}
				}
				else if (ranking_stiker == STIKER_OUTIFT_MEGUSTA){
					if(ranking_usuario == RANKING_INDIVIDUAL){
						pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_conjuntos_titulo_megusta_indi);
					}else{
						pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_conjuntos_titulo_megusta);
					}
				}
			}
			// Right after loadAdapter the list is empty until the callback runs, so opening help
			// at that point shows the third overlay.
			if(listAdapterAyuda.size() == 0){
				ayuda_ocultar_full2.setVisibility(View.VISIBLE);
			}else{ 
				int i = 0;
				for(RankingOutfitAdapter r : listAdapterAyuda){ //para ocultar todas la consejos menos lo seleccionado
					i++;
					if(apdaterAyuda == null || r.hashCode() != apdaterAyuda.hashCode()){
						if(i == listAdapterAyuda.size()){
							r.oscurecerAyuda(true,true);
						}else{
							r.oscurecerAyuda(true,false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resets all four buttons to inactive, then marks the button for each current field. Values
	 * with no case leave their pair inactive.
	 */
	private void loadDrawableButtons(){
		stikerNoSelected();
		switch (ranking_stiker) {
		case STIKER_OUTIFT_MEGUSTA:
			bt_megusta.setBackgroundResource(R.drawable.megusta_activo);
			break;
		case STIKER_OUTIFT_ALERTA:
			bt_alerta.setBackgroundResource(R.drawable.alerta_activo);
			break;
		default:
			break;
		}
		userNoSelected();
		switch (ranking_usuario) {
		case RANKING_INDIVIDUAL:
			bt_individual.setBackgroundResource(R.drawable.individual_active);
			break;
		case RANKING_GLOBAL:
			bt_global.setBackgroundResource(R.drawable.global_active);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only stores the values. Buttons and rows change at the next loadAdapter, for example in
	 * onResume.
	 */
	public void setStikers(int stiker,int rankingUsuario){
		this.ranking_stiker = stiker;
		this.ranking_usuario = rankingUsuario;
	}
	
	/**
	 * The individual ranking is requested only when usuario is individual and the user id is
	 * positive. In every other case the global ranking for the sticker is requested, while the
	 * buttons reflect the fields.
	 */
	public void loadAdapter(int stiker,int usuario){
		
		// listAdapterAyuda and listViewRanking stay in step, one adapter per row view, and both
		// are emptied before each load, as is the row that help highlights.
		listAdapterAyuda.clear();
		apdaterAyuda = null;
		listViewRanking.removeAllViews();
		
		// Attached again on each load, so a listener set after onCreateView still reaches the
		// container.
		listViewRanking.setOnTouchListener(ostl);
		
		loadDrawableButtons();
		OutfitController outfitController = new OutfitController();
		
		if(se!=null) se.onStikerChanged(stiker, usuario);
		
		if(usuario==RANKING_INDIVIDUAL && Configuracion.currentUsuario != null && Configuracion.currentUsuario.getIdUsuario() > 0){
			
			// Cleared before sending the request so that bt_ayuda keeps waiting until a callback
			// sets it again.
			finalizado = false;
			outfitController.getRankingUsuario(stiker, Configuracion.currentUsuario.getIdUsuario(), new CallbackParser<List<Outfit>>() {
				
				@Override
				public void onQueryTrue(List<Outfit> data) {
					// A screen already left gets no rows; it loads again when it resumes.
					if(!isAdded()) return;
					finalizado = false;
					// Cleared again inside the callback, so when requests overlap, the response
					// handled last replaces the rows instead of adding to them.
					listAdapterAyuda.clear();
					listViewRanking.removeAllViews();
					for(final Outfit outfit : data){
						// data.indexOf gives the row's position. For outfits that are equal by
						// equals, it returns the index of the first one.
						RankingOutfitAdapter rankingAdapter = new RankingOutfitAdapter(getActivity(), inflater, outfit,stiker,data.indexOf(outfit), view); 
						rankingAdapter.setOnEventListener(ostl);
						rankingAdapter.setPetitionsEvent(pe);
						listViewRanking.addView(rankingAdapter.getView());
						listAdapterAyuda.add(rankingAdapter);
						// The highlighted help row is the one whose id equals the 2nd item on
						// low-density screens and the 3rd item otherwise. With fewer items
						// apdaterAyuda stays null.
						if(getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_LOW){
							if (data.size() > 1){
								// For example, with 5 outfits on a normal-density screen, the row
								// built from data.get(2) becomes apdaterAyuda; with 2 outfits no
								// row is chosen.
								if(data.get(1).getIdOutfit() == outfit.getIdOutfit()){
									apdaterAyuda = rankingAdapter;
								}
							}
						}else{
							if (data.size() > 2){
								if(data.get(2).getIdOutfit() == outfit.getIdOutfit()){
									apdaterAyuda = rankingAdapter;
								}
							}
						}
					}
					// Set after the loop, so an empty list also ends the load and the help button
					// stops rescheduling itself.
					finalizado = true;
				}
				
				@Override
				public void onQueryFalse() {
					// No data: the rows are emptied and the load is marked finished, so opening
					// help then shows the third overlay.
					Log.i("Ranking outfits", "no outfits");
					listViewRanking.removeAllViews();
					listAdapterAyuda.clear();
					finalizado = true;
				}

				@Override
				public void onFailure(Exception e) {
					Log.i("Ranking outfits", "error");
					listViewRanking.removeAllViews();
					listAdapterAyuda.clear();
					finalizado = true;
				}
			});
			
		}else{
			
			finalizado = false;
			// Same flow as the individual branch, requesting the ranking by sticker only.
			outfitController.getRanking(stiker, new CallbackParser<List<Outfit>>() {
				
				@Override
				public void onQueryTrue(List<Outfit> data) {
					if(!isAdded()) return;
					finalizado = false;
					listAdapterAyuda.clear();
					listViewRanking.removeAllViews();
					for(final Outfit outfit : data){
						RankingOutfitAdapter rankingAdapter = new RankingOutfitAdapter(getActivity(), inflater, outfit,stiker,data.indexOf(outfit), view); 
						rankingAdapter.setOnEventListener(ostl);
						rankingAdapter.setPetitionsEvent(pe);
						listViewRanking.addView(rankingAdapter.getView());
						
						if(getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_LOW){
							if (data.size() > 1){
								if(data.get(1).getIdOutfit() == outfit.getIdOutfit()){
									apdaterAyuda = rankingAdapter;
								}
							}
						}else{
							if (data.size() > 2){
								if(data.get(2).getIdOutfit() == outfit.getIdOutfit()){
									apdaterAyuda = rankingAdapter;
								}
							}
						}
						
						// Added after choosing the help row; the order of these two steps does not
						// affect the list.
						listAdapterAyuda.add(rankingAdapter);
					}
					finalizado = true;
				}
				
				@Override
				public void onQueryFalse() {
					Log.i("Ranking outfits", "no outfits");
					listViewRanking.removeAllViews();
					listAdapterAyuda.clear();
					finalizado = true;
				}

				@Override
				public void onFailure(Exception e) {
					Log.i("Ranking outfits", "error");
					listViewRanking.removeAllViews();
					listAdapterAyuda.clear();
					finalizado = true;
				}
			});
		}
	}
	
	/**
	 * Draws both sticker buttons inactive; callers then mark the selected one.
	 */
	public void stikerNoSelected(){
		bt_megusta.setBackgroundResource(R.drawable.megusta_noactivo);
		bt_alerta.setBackgroundResource(R.drawable.alerta_noactivo);
	}
	
	/**
	 * Uses the same not-logged-in test as onCreateView, so for a user without a valid id the
	 * individual button keeps its greyed-out drawable.
	 */
	public void userNoSelected(){
		if(Configuracion.currentUsuario == null || (Configuracion.currentUsuario.getIdUsuario() == -1 || Configuracion.currentUsuario.getIdUsuario() == 0))bt_individual.setBackgroundResource(R.drawable.individual_nolog);
		else bt_individual.setBackgroundResource(R.drawable.individual_noactive);
		bt_global.setBackgroundResource(R.drawable.global_noactive);
	}
	
	/**
	 * Returns the fragment lifecycle flags as one string, for example "isAdded:true
	 * isDetached:false isHidden:false ...".
	 */
	public String getStatus() {
		return "isAdded:" + isAdded() +
				" isDetached:" + isDetached() +
				" isHidden:" + isHidden() +
				" isInLayout:" + isInLayout() +
				" isRemoving:" + isRemoving() +
				" isResumed:" + isResumed() +
				" isVisible:" + isVisible();
	}
	
	/**
	 * Host callbacks. Every use in this class is null-checked except passing it on to row
	 * adapters.
	 */
	private MainActivity.OnPetitionsEvent pe;
	
	/**
	 * Must be set before onCreateView for the initial menu state and margins to be applied.
	 */
	public void setPetitionsEvent(MainActivity.OnPetitionsEvent petitionListener){
		pe = petitionListener;
	}

}
