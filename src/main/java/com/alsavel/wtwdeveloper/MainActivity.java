/*
 * Runs the app's main screen, which has a header slot (R.id.headerleftLayout) and a body slot
 * (R.id.body). Swipe listeners, menu clicks, the back key and the shared petitionListener swap the
 * fragments in those slots, and paginaActual records which page is showing. All fragments are
 * created once in onCreate and wired to petitionListener and the sticker listener ev. The starting
 * page comes from Configuracion.getPaginaActual(), or from an "action2" extra. The access panel
 * opens dialogs for login or registration, password change, location search and language. A
 * successful login, registration or language change, and some activity results, call
 * reloadActivity, which saves the page, removes the fragments and starts a fresh instance. Much
 * state is shared through static Configuracion fields (current user, outfits, sticker and
 * ranking), which both this activity and its fragments read and write.
 */
package com.alsavel.wtwdeveloper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.adapter.LocalizacionAdapter;
import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.Stiker;
import com.alsavel.wtwdeveloper.bean.Usuario;
import com.alsavel.wtwdeveloper.bean.controller.LocalidadController;
import com.alsavel.wtwdeveloper.bean.controller.UsuarioController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.fragments.ButtonHeaderLeftFragment;
import com.alsavel.wtwdeveloper.fragments.MeteorosFragment;
import com.alsavel.wtwdeveloper.fragments.OutfitFragment;
import com.alsavel.wtwdeveloper.fragments.OutfitFragmentIndividual;
import com.alsavel.wtwdeveloper.fragments.PrendasFragment;
import com.alsavel.wtwdeveloper.fragments.RankingFragmentOutfit;
import com.alsavel.wtwdeveloper.fragments.RankingFragmentPrenda;
import com.alsavel.wtwdeveloper.interfaces.StikerEvent;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.util.AppUtil;
import com.alsavel.wtwdeveloper.util.Encrypt;
import com.alsavel.wtwdeveloper.util.Locales;
import com.alsavel.wtwdeveloper.util.OnSwipeTouchListener;
import com.alsavel.wtwdeveloper.util.TextUtil;
import com.alsavel.wtwdeveloper.view.CustomToast;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity reponsable de la principal de la aplicacion.
 * Carga los fragment de la vista principal.
 * 
 *
 */
public class MainActivity extends FragmentActivity implements OnClickListener,OnTouchListener {
	//frgamnet administrador
	private FragmentManager fragmentManager;
	//fragment outfit del día
	private OutfitFragment fragmentOutfit;
	//fragment de las prendas del outfit del día
	private PrendasFragment fragmentPrendas;
	//fragment del ranking de outfits
	private RankingFragmentOutfit fragmentRankingOutfit;
	//fragment del ranking de prendas
	private RankingFragmentPrenda fragmentRankingPrenda;
	//fragment de la mitad superior cuando se ve el fragment de las prendas
	private ButtonHeaderLeftFragment fragmentBotonHeader;
	//fragment de los meteoros diarios
	private MeteorosFragment fragmentMeteoro;
	//fragment utilizado para visualizar el outfit indivudal cargado al llamar a la app por un enlace compartido
	private OutfitFragmentIndividual fragmentOutfitIndividual;
	
	//outfit cargado constantemente para poder pasar ssu referencia a otros fragments
	private Outfit globalOutfit;
	
	//paginas que puede mostrar la actividad
	public static final int PAGINA_OUTFIT = 0;
	/**
	 * Pages are plain ints compared in the switch statements of onCreate, onClick and
	 * onBackPressed and stored with Configuracion.setPaginaActual, so each value must stay
	 * distinct and match those cases; the "action2" extra value "4" in onCreate is mapped by hand
	 * to PAGINA_VER_OUTFIT_INDIVIDUAL.
	 */
	public static final int PAGINA_PRENDAS = 1;
	public static final int PAGINA_RANKING_PRENDAS = 2;
	public static final int PAGINA_RANKING_OUTFITS = 3;
	public static final int PAGINA_VER_OUTFIT_INDIVIDUAL = 4;
	
	protected static final int REQUEST_POST = 10001;
	
	//ultimas localidades recibidas del servidor al utilizar el cambio manual
	private List<Localidad> localidades = new LinkedList<Localidad>();
	
	//estado de la pagina actual
	private int paginaActual = PAGINA_OUTFIT;
	/**
	 * Recomputed every time cambiarLocalidad opens: true only when Configuracion.getIdioma() is
	 * exactly "es". It decides whether the Spanish name (getLocalidad) or the English name
	 * (getLocalidad_en) fills the location field and is tried first when matching typed text.
	 */
	private boolean idiomaSpanish = true;
	
	//tipo de letra
	private Typeface leitura;
	//dialogo actual si por ejemplo se cambiar el idioma
	private Dialog dialogoPopup;
	//localidad seleccionada 
	private Localidad localidadSeleccionada = null;

	//panel lateral
	private View access;
	
	
	/**
	 * Evento onDestroy
	 * Cuando se destruye este activity siempre se mira 
	 * si existe otro servicio de localización activo 
	 * y en tal caso se para.
	 * 
	 */
	@Override
	protected void onDestroy() {
		// serviceLocationConfig is the Intent handed to stopService, shared with the exit button
		// in onClick, so leaving the activity by any route stops the same location service when
		// one was started.
		if(Configuracion.serviceLocationConfig != null){
			stopService(Configuracion.serviceLocationConfig);
		}
		AppUtil.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop form the pair EasyTracker uses to time how
		// long this screen is in the foreground, so neither call should be dropped alone.
		EasyTracker.getInstance(this).activityStart(this); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
	}
	
	
	/**
	 * Evento principal cuando es creada esta activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.getKeyHash(getApplicationContext(), "");
		
		// The whole setup sits in one try block: an OutOfMemoryError or RuntimeException is logged
		// and a collection is requested, and the activity stays open with whatever setup finished
		// before the throw, including any fields such as access that were not yet assigned.
		try {
			//carga de la vista
			setContentView(R.layout.activity_tabs);
			System.gc();
			
			//caragr la fuente de todos los textos
			if(leitura == null)
				leitura = TextUtil.getLeitura(getApplicationContext());
			
			//cargar el idioma seleccionado actualmente
			Locales.changeLocales(getBaseContext(), Configuracion.getIdioma());
		    
			//obtener manager de fragment que tiene la clase de la actividad (FragmentActivity)
			fragmentManager = getSupportFragmentManager();
			
			//intanciar todos los fragment que son utilizados en la vista
			fragmentPrendas = new PrendasFragment();
			
			fragmentRankingOutfit = new RankingFragmentOutfit();
			// Both rankings share the listener ev, so choosing a sticker in either one runs
			// loadStikers, which updates both rankings and the header label together.
			fragmentRankingOutfit.setOnStikerEvent(ev);
			// Swiping right on the outfit ranking shows the garment ranking with a left-to-right
			// slide; only the body slot changes, and the header keeps fragmentBotonHeader.
			fragmentRankingOutfit.setOnTouchListener(new OnSwipeTouchListener(){
				@Override
				public void onSwipeRight() {
					paginaActual = PAGINA_RANKING_PRENDAS;
					fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
					.replace(R.id.body, fragmentRankingPrenda, "RankingPrendas").commit();
					super.onSwipeRight();
				}
			});
			
			fragmentRankingPrenda = new RankingFragmentPrenda();
			fragmentRankingPrenda.setOnStikerEvent(ev);
			// Swiping left on the garment ranking goes back to the outfit ranking with the
			// opposite slide, so together with the listener above the two rankings behave as a
			// two-page carousel.
			fragmentRankingPrenda.setOnTouchListener(new OnSwipeTouchListener(){
				@Override
				public void onEvent() { 
					super.onEvent();
				}

				@Override
				public void onSwipeLeft() {
					paginaActual = PAGINA_RANKING_OUTFITS;
					fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
					.replace(R.id.body, fragmentRankingOutfit, "RankingOutfits").commit();
					super.onSwipeRight();
				}
			});
			
			fragmentOutfit = new OutfitFragment();
			
			fragmentMeteoro = new MeteorosFragment();
			
			fragmentBotonHeader = new ButtonHeaderLeftFragment();
			
			fragmentOutfitIndividual = new OutfitFragmentIndividual();
			
			
			//oyentes de eventos y de desplazamiento entre los diferentes fragments
			//la mayoría son iguales
			fragmentOutfit.setOnEventListener(new OutfitFragment.EventListener() {
				@Override
				public void onOutfitDownload(Outfit out) {
					// The downloaded outfit is kept in two places: Configuracion.GlobalOutfit,
					// which onCreate reads when it restores PAGINA_PRENDAS after a reload, and
					// globalOutfit, which the swipe and goToVerImagenesDetallado paths read. Its
					// weather data is then pushed straight to the weather fragment in the header.
					Configuracion.GlobalOutfit = out;
					globalOutfit = out;
					
					if(fragmentMeteoro != null){
						fragmentMeteoro.setMeteoro(out.getMeteo());
					}
				}

				@Override
				public void onEventClickOutfit() {
					
				}

				@Override
				public void peticionLocalizarse() {
					// true marks this as a required location request: cambiarLocalidad shows the
					// manual-location message and installs the cancel guard that makes the user
					// choose a location or exit.
					cambiarLocalidad(true);
				}

				@Override
				public void peticionRecargar() {
					// Restarts with the current language, so the new instance rebuilds every
					// fragment and reloads the page saved from paginaActual.
					reloadActivity(Configuracion.getIdioma());
				}
			});
			
			// Swiping right on the day's outfit opens its garments. One transaction replaces both
			// header and body, and before it commits, fragmentPrendas receives globalOutfit and a
			// new swipe-left listener that leads back to the outfit page.
			fragmentOutfit.setOnTouchListener(new OnSwipeTouchListener(){
				@Override
				public void onSwipeRight() {
					paginaActual = PAGINA_PRENDAS;
					FragmentTransaction localizationTransaction = fragmentManager.beginTransaction();
					localizationTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					localizationTransaction.replace(R.id.headerleftLayout, fragmentBotonHeader, "BotonHeader");
					
					// globalOutfit is set only by onOutfitDownload; until that callback has run it
					// is null.
					fragmentPrendas.setOutfit(globalOutfit);
					
					// The swipe listener on fragmentPrendas is replaced every time the page is
					// entered, so where swiping back leads depends on how the garments page was
					// reached: on this path it returns to the outfit page and puts the weather
					// fragment back in the header.
					fragmentPrendas.setOnSwipeListener(new OnSwipeTouchListener(){
						@Override
						public void onSwipeLeft() {
							paginaActual = PAGINA_OUTFIT;
							FragmentTransaction localizationTransaction = fragmentManager.beginTransaction();
							localizationTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
							.replace(R.id.body, fragmentOutfit, "Outfit").commit();
							 
							FragmentTransaction rankingTransaction = fragmentManager.beginTransaction();
							rankingTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
							rankingTransaction.replace(R.id.headerleftLayout, fragmentMeteoro, "Meteoros").commit();
							
							super.onSwipeLeft();
						}
					});
					
					// The body replace joins the header replace in the same transaction, so both
					// slots change in one commit with the same animation.
					localizationTransaction.replace(R.id.body, fragmentPrendas, "Prendas").commit();
					
					if(fragmentBotonHeader != null){
						// Clears the header label, because loadStikers fills the same label with
						// ranking text on the ranking pages.
						fragmentBotonHeader.setTextEtiqueta("");
					}
					
					super.onSwipeRight();
				}
			});
			
			
			// Same garments transition as the outfit fragment's swipe, but starting from the
			// individual outfit: the garments come from Configuracion.verOutfitActual, and swiping
			// back returns to PAGINA_VER_OUTFIT_INDIVIDUAL instead of the day's outfit.
			fragmentOutfitIndividual.setOnTouchListener(new OnSwipeTouchListener(){
				@Override
				public void onSwipeRight() {
					paginaActual = PAGINA_PRENDAS;
					FragmentTransaction localizationTransaction = fragmentManager.beginTransaction();
					localizationTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					localizationTransaction.replace(R.id.headerleftLayout, fragmentBotonHeader, "BotonHeader");
					
					fragmentPrendas.setOutfit(Configuracion.verOutfitActual);
					
					fragmentPrendas.setOnSwipeListener(new OnSwipeTouchListener(){
						@Override
						public void onSwipeLeft() {
							// Only the body transaction is committed on this return, so the header
							// keeps fragmentBotonHeader, which is also what the individual page
							// shows when onCreate opens it.
							paginaActual = PAGINA_VER_OUTFIT_INDIVIDUAL;
							FragmentTransaction localizationTransaction = fragmentManager.beginTransaction();
							localizationTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
							.replace(R.id.body, fragmentOutfitIndividual, "Outfit").commit();
							 
							FragmentTransaction rankingTransaction = null;
							try {
								rankingTransaction = fragmentManager.beginTransaction();
								rankingTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
							} catch (Exception e) {
								e.getStackTrace();
							}
							
							super.onSwipeLeft();
						}
					});
					
					localizationTransaction.replace(R.id.body, fragmentPrendas, "Prendas").commit();
					
					if(fragmentBotonHeader != null){
						fragmentBotonHeader.setTextEtiqueta("");
					}
					
					super.onSwipeRight();
				}
			});
			
			// The header button always returns to the outfit page: it hides the three help
			// overlays, resets the ranking icon, and in a single transaction puts the weather
			// fragment back in the header and the outfit fragment in the body, then shows the
			// ranking button again.
			fragmentBotonHeader.setOnCLickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					//ocultar las vistas de ayuda
					findViewById(R.id.layout_ayuda_footer).setVisibility(View.GONE);
					findViewById(R.id.layout_ayuda_header).setVisibility(View.GONE);
					findViewById(R.id.layout_ayuda_full).setVisibility(View.GONE);
					
					
					paginaActual = PAGINA_OUTFIT;
					findViewById(R.id.main_btn_ranking).setBackgroundResource(R.drawable.ranking);
					  
					FragmentTransaction rankingTransaction = fragmentManager.beginTransaction();
					rankingTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
					rankingTransaction.replace(R.id.headerleftLayout, fragmentMeteoro, "Meteoros");
					
					rankingTransaction.replace(R.id.body, fragmentOutfit, "Outfit").commit();
					findViewById(R.id.main_btn_ranking).setVisibility(View.VISIBLE);
				}
			});
			
			//si el usuario esta registrado y no es de facebook o twitter mostrar panel de cambiar contraseña
			if(Configuracion.currentUsuario == null || Configuracion.currentUsuario.getIdUsuario() == -1 || Configuracion.currentUsuario.getIdUsuario() == 0){
				// A missing user, or an id of -1 or 0, counts as not logged in. The panel then
				// shows the existing-account and register buttons, both routed to onClick, which
				// opens the shared login/register popup in the matching mode.
				findViewById(R.id.accessLayout_login).setVisibility(View.GONE);
				findViewById(R.id.accessLayout_nologin).setVisibility(View.VISIBLE);
			
				findViewById(R.id.main_btn_login_contu).setOnClickListener(this);
				findViewById(R.id.main_btn_login_reg).setOnClickListener(this);
				((TextView)findViewById(R.id.main_btn_login_contu)).setTypeface(leitura);
				((TextView)findViewById(R.id.main_btn_login_reg)).setTypeface(leitura);
			}else{
				// Social accounts are recognised by the stored key being one of two fixed marker
				// strings. For them the access panel is given zero height and hidden, because it
				// has no settings to offer, and onClick later ignores the login button for them.
				if(Configuracion.currentUsuario.getClave().equals("facebook") || Configuracion.currentUsuario.getClave().equals("twitter") ){
					findViewById(R.id.accessLayout).getLayoutParams().height = 0;
					findViewById(R.id.accessLayout_login).setVisibility(View.GONE);
					findViewById(R.id.accessLayout).setVisibility(View.GONE);
					findViewById(R.id.accessLayout_login).setVisibility(View.GONE);
					findViewById(R.id.accessLayout_nologin).setVisibility(View.GONE);
					findViewById(R.id.main_btn_login).setBackgroundResource(R.drawable.bt_login);
				}else{
					//cambiar la altura
					ViewGroup.LayoutParams lp = findViewById(R.id.accessLayout).getLayoutParams();
					// 60 dp is converted to pixels for the current screen density, for example 60
					// px at density 1.0 and 120 px at density 2.0, which leaves room for the
					// single change-password button.
					lp.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,getResources().getDisplayMetrics());
					findViewById(R.id.accessLayout).setLayoutParams(lp);
					
					//nuevo panel de ajustes
					findViewById(R.id.accessLayout_login).setVisibility(View.VISIBLE);
					findViewById(R.id.accessLayout_nologin).setVisibility(View.GONE);
				
					findViewById(R.id.main_btn_cambiar_pass).setOnClickListener(this);
					
					((Button)findViewById(R.id.main_btn_cambiar_pass)).setTypeface(leitura);
				}
			}
			
			
			//Asignacion de vistas principales con su respectico evento
			findViewById(R.id.main_btn_login).setOnClickListener(this);
			// Every menu entry has a button and an enclosing layout with its own id; both ids lead
			// to the same case in onClick, so tapping either one does the same thing.
			findViewById(R.id.main_btn_ranking).setOnClickListener(this);
			findViewById(R.id.main_btn_blog).setOnClickListener(this);
			findViewById(R.id.main_btn_salir).setOnClickListener(this);
			findViewById(R.id.main_btn_idiomas).setOnClickListener(this);
			findViewById(R.id.main_btn_localizacion).setOnClickListener(this);
			
			findViewById(R.id.main_ll_ranking).setOnClickListener(this);
			findViewById(R.id.main_ll_blog).setOnClickListener(this);
			findViewById(R.id.main_ll_salir).setOnClickListener(this);
			findViewById(R.id.main_ll_idiomas).setOnClickListener(this);
			findViewById(R.id.main_ll_localizacion).setOnClickListener(this);
			findViewById(R.id.main_ll_login).setOnClickListener(this);
			
			// The access panel always starts hidden. The login entry in onClick and
			// onLoginRegisterPetition show it, and ocultarPanelAcceso hides it.
			findViewById(R.id.accessLayout).setVisibility(View.GONE);
			
			// Touches on the header, footer and body reach onTouch, which hides the keyboard and
			// the access panel on finger-up. onTouch returns false, so the touch still reaches the
			// touched views.
			findViewById(R.id.header).setOnTouchListener(this);
			findViewById(R.id.footer).setOnTouchListener(this);
			findViewById(R.id.body).setOnTouchListener(this);
			
			// Cached for ocultarPanelAcceso, which is called from many click paths; it is assigned
			// only here, near the end of the try block.
			access = findViewById(R.id.accessLayout);
			
			
			//deteccion de fragemnt a mostrar segun el parametro de entrada de esta actividad
			if(getIntent() != null){
				Intent i = getIntent();
				// Opening with "action2" equal to "4" forces the individual-outfit page and saves
				// it in Configuracion, so the switch below, which reads
				// Configuracion.getPaginaActual() rather than paginaActual, takes that case.
				if(i.hasExtra("action2")){
					String action = i.getStringExtra("action2");
					if(action.equals("4")){
						paginaActual = PAGINA_VER_OUTFIT_INDIVIDUAL;
						Configuracion.setPaginaActual(paginaActual);
					}
				}
			}
			
			
			//deteccion de pagina actual
			int pagina = Configuracion.getPaginaActual();
			// The saved page decides which fragments are shown first, which is how a page saved by
			// reloadActivity or onBackPressed comes back. These first transactions set no
			// animation.
			switch (pagina) {
				case PAGINA_PRENDAS:
					paginaActual = PAGINA_PRENDAS;
					// Uses the static Configuracion.GlobalOutfit, because globalOutfit is empty on
					// a new instance until the outfit fragment reports a download.
					fragmentPrendas.setOutfit(Configuracion.GlobalOutfit);
					FragmentTransaction rankingTransaction = fragmentManager.beginTransaction();
				
					rankingTransaction.replace(R.id.body, fragmentPrendas, "Prendas");
					rankingTransaction.replace(R.id.headerleftLayout, fragmentBotonHeader, "BotonHeader").commit();
				break;
				case PAGINA_RANKING_PRENDAS:
					paginaActual = PAGINA_RANKING_PRENDAS;
					// Reapplies the sticker and ranking kept in Configuracion, so after a reload
					// the ranking fragments and the header label show the same filter as before.
					// loadStikers needs both ranking fragments, and they were created above.
					loadStikers(Configuracion.stiker,Configuracion.ranking);
					rankingTransaction = fragmentManager.beginTransaction();
					rankingTransaction.replace(R.id.body, fragmentRankingPrenda, "RankingPrenda");
					rankingTransaction.replace(R.id.headerleftLayout, fragmentBotonHeader, "BotonHeader").commit();
					
					findViewById(R.id.main_btn_ranking).setBackgroundResource(R.drawable.ranking_active);
					
				break;
				case PAGINA_RANKING_OUTFITS:
					paginaActual = PAGINA_RANKING_OUTFITS;
					loadStikers(Configuracion.stiker,Configuracion.ranking);
					rankingTransaction = fragmentManager.beginTransaction();
					rankingTransaction.replace(R.id.body, fragmentRankingOutfit, "RankingOutfit");
					rankingTransaction.replace(R.id.headerleftLayout, fragmentBotonHeader, "BotonHeader").commit();
					
					findViewById(R.id.main_btn_ranking).setBackgroundResource(R.drawable.ranking_active);
				break;
				
				case PAGINA_VER_OUTFIT_INDIVIDUAL:
					paginaActual = PAGINA_VER_OUTFIT_INDIVIDUAL;
					rankingTransaction = fragmentManager.beginTransaction();
					rankingTransaction.replace(R.id.body, fragmentOutfitIndividual, "Outfit");
					rankingTransaction.replace(R.id.headerleftLayout, fragmentBotonHeader, "BotonHeader").commit();
				break;
				
				case PAGINA_OUTFIT:
					paginaActual = PAGINA_OUTFIT;
					rankingTransaction = fragmentManager.beginTransaction();
					rankingTransaction.replace(R.id.body, fragmentOutfit, "Outfit");
					rankingTransaction.replace(R.id.headerleftLayout, fragmentMeteoro, "Meteoros").commit();
				break;
			
				// Any other stored value shows the outfit layout but leaves paginaActual at its
				// initial PAGINA_OUTFIT, so the page state matches what is shown.
				default:
					rankingTransaction = fragmentManager.beginTransaction();
					rankingTransaction.replace(R.id.body, fragmentOutfit, "Outfit");
					rankingTransaction.replace(R.id.headerleftLayout, fragmentMeteoro, "Meteoros").commit();
				break;
			}
			
			
			//escucahr la petición para poder aplicar los efectos que el fragment deba tener en el padre 
			//como por ejemplo la ocultación del menú o la ayuda.
			
			//asignar evento a este activity que relaciona ambas secciones con el resto de fragments que componen esta pantalla
			//se utiliza el patron "observer" 
			fragmentOutfit.setPetitionsEvent(petitionListener);
			// All five body fragments share the same petitionListener instance, so any of them can
			// toggle the footer, show or hide help, ask for the access panel, or move to the
			// garments page through it.
			fragmentPrendas.setPetitionsEvent(petitionListener);
			fragmentRankingOutfit.setPetitionsEvent(petitionListener);
			fragmentRankingPrenda.setPetitionsEvent(petitionListener);
			fragmentOutfitIndividual.setPetitionsEvent(petitionListener);
		
		
		} catch (OutOfMemoryError ex) {
			// Setup errors are only logged, followed by a collection request; the activity is not
			// finished, so it stays on screen in whatever state it reached.
			Log.e("OutOfMemory", ex.toString());
			ex.printStackTrace();
			System.gc();
		} catch (RuntimeException ex) {
			Log.e("RunTimeException", ex.toString());
			ex.printStackTrace();
			System.gc();
		}
		
		System.gc();
	}
	
	
	@Override
	public void onLowMemory() {
		System.gc();
		super.onLowMemory();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu exists but has no items.
		return true;
	}
	
	/**
	 * Listener que es implementado por las diferentes pantallas
	 * 
	 * 
	 */
	public interface OnPetitionsEvent {
		/**
		 * status true shows the footer. status false hides it, as INVISIBLE (keeping its space)
		 * when invisbleMenu is true or GONE (freeing its space) otherwise, and also closes the
		 * access panel.
		 */
		public void mostrarMenu(boolean status, boolean invisbleMenu);
		public boolean isVisibleMenu();
		
		/**
		 * A mensaje of 0 leaves the header help text unchanged and only toggles the overlays;
		 * onBackPressed and onClick rely on that.
		 */
		public void mostrarAyudaHeader(boolean status,int mensaje);
		
		//cuando se intenta crear una prenda o una cuenta este evento es relanzado llamando al activity y se muestra el panel de acceso
		public void onLoginRegisterPetition();
		
		//evento de cuando haya ocurrido un error grave de memoria
		//se recarga la activity
		public void onOutOfMemory();
		
		//refresca la localidad mostrada en el fragment de meteoros
		public void recargarLocalidad(); 
		
		
		//cuando queremos ir hacia las imagenes detalladas de una prenda
		public void goToVerImagenesDetallado();
		
		//Cuando queremos ir hacia las imagenes detalladas de una prenda de imagenes compartidas por fuera de la app.
		public void goToVerImagenesDetalladoIndivual();
	}
	
	/**
	 * The single implementation of OnPetitionsEvent handed to every body fragment; it works on
	 * this activity's views and fields, so a fragment can only use it while this activity is
	 * alive.
	 */
	private OnPetitionsEvent petitionListener = new OnPetitionsEvent() {
		
		@Override
		public boolean isVisibleMenu() {
			// Only VISIBLE counts as shown: both INVISIBLE and GONE, the two states
			// mostrarMenu(false, ...) can set, report false.
			return findViewById(R.id.footer).getVisibility() == View.VISIBLE;
		}
		
		
		@Override
		public void onLoginRegisterPetition() {
			View accesView = findViewById(R.id.accessLayout);
			
			// Only ever opens the panel and sets the active login icon; unlike the login entry in
			// onClick it never closes it, so repeated requests leave it open.
			if(accesView.getVisibility() == View.GONE){	
				findViewById(R.id.main_btn_login).setBackgroundResource(R.drawable.login_active);
				accesView.setVisibility(View.VISIBLE);
			}

		}
		
		
		@Override
		public void mostrarMenu(boolean status,boolean invisbleMenu) {
			if(status){
				findViewById(R.id.footer).setVisibility(View.VISIBLE);
			}else{
				
				if(invisbleMenu){
					findViewById(R.id.footer).setVisibility(View.INVISIBLE);
				}else{
					findViewById(R.id.footer).setVisibility(View.GONE);
				}
				
				// When the menu is hidden the access panel is closed too, and the login icon ends
				// on its normal image.
				View accesView = findViewById(R.id.accessLayout);
				if(accesView.getVisibility() == View.VISIBLE){
					findViewById(R.id.main_btn_login).setBackgroundResource(R.drawable.login_active);
					accesView.setVisibility(View.GONE);
					findViewById(R.id.main_btn_login).setBackgroundResource(R.drawable.bt_login);
				}
			}
		}
		
		
		
		// Recovery from memory trouble is a full restart that keeps the current language and saves
		// the current page.
		public void onOutOfMemory() {
			reloadActivity(Configuracion.getIdioma());	
		};
		
		public void recargarLocalidad() {
			fragmentMeteoro.refrescarLocalidad();
		};
		
		@Override
		public void mostrarAyudaHeader(boolean status,int mensaje) {
			//actualiza el mensaje de ayuda del header en el caso de que sea necesario
			if(mensaje != 0 && fragmentBotonHeader != null){
				fragmentBotonHeader.mostrarAyuda(status,mensaje);
			}
			
			if(status){
				// On low-density screens the footer help is not shown on the two outfit pages; the
				// header and full-screen overlays still appear on every screen.
				if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW && (paginaActual == PAGINA_OUTFIT || paginaActual == PAGINA_VER_OUTFIT_INDIVIDUAL)){
					//en pantallas ldpi no se muestra la ayuda del footer en estas paginas
				}else{
					//resto de pantallas
					findViewById(R.id.layout_ayuda_footer).setVisibility(View.VISIBLE);
				}
				
				//cualquier pantalla tiene que ver esto
				findViewById(R.id.layout_ayuda_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_ayuda_full).setVisibility(View.VISIBLE);
			}else{
				//ocultar todas las vistas de ayuda
				findViewById(R.id.layout_ayuda_footer).setVisibility(View.GONE);
				findViewById(R.id.layout_ayuda_header).setVisibility(View.GONE);
				findViewById(R.id.layout_ayuda_full).setVisibility(View.GONE);
			}
			
			// Each page shows its own header help: the weather fragment on the outfit page, and
			// fragmentBotonHeader with the empty help text on the individual page.
			if(paginaActual == PAGINA_OUTFIT && fragmentMeteoro != null){
				fragmentMeteoro.mostrarAyuda(status);
			}
			
			if(paginaActual == PAGINA_VER_OUTFIT_INDIVIDUAL && fragmentBotonHeader != null){
				fragmentBotonHeader.mostrarAyuda(status, R.string.ayuda_vacio);
			}
			
			// While help is showing on a ranking page the ranking button takes its normal icon.
			// When help closes the button is made visible again and, on a ranking page, gets its
			// active icon back, so the icon keeps marking the current section.
			if(status){
				if(paginaActual == PAGINA_RANKING_OUTFITS || paginaActual == PAGINA_RANKING_PRENDAS){
					findViewById(R.id.main_btn_ranking).setBackgroundResource(R.drawable.ranking);
				}
			}else{
				findViewById(R.id.main_btn_ranking).setVisibility(View.VISIBLE);
				
				if(paginaActual == PAGINA_RANKING_OUTFITS || paginaActual == PAGINA_RANKING_PRENDAS){
					findViewById(R.id.main_btn_ranking).setBackgroundResource(R.drawable.ranking_active);
				}
			}
		}


		@Override
		public void goToVerImagenesDetallado() {
			paginaActual = PAGINA_PRENDAS;
			FragmentTransaction localizationTransaction = fragmentManager.beginTransaction();
			localizationTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			localizationTransaction.replace(R.id.headerleftLayout, fragmentBotonHeader, "BotonHeader");
			
			fragmentPrendas.setOutfit(globalOutfit);
			
			fragmentPrendas.setOnSwipeListener(new OnSwipeTouchListener(){
				@Override
				public void onSwipeLeft() {
					paginaActual = PAGINA_OUTFIT;
					FragmentTransaction localizationTransaction = fragmentManager.beginTransaction();
					localizationTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
					.replace(R.id.body, fragmentOutfit, "Outfit").commit();
					 
					FragmentTransaction rankingTransaction = fragmentManager.beginTransaction();
					rankingTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
					rankingTransaction.replace(R.id.headerleftLayout, fragmentMeteoro, "Meteoros").commit();
					
					super.onSwipeLeft();
				}
			});
			
			localizationTransaction.replace(R.id.body, fragmentPrendas, "Prendas").commit();
			
			if(fragmentBotonHeader != null){
				fragmentBotonHeader.setTextEtiqueta("");
			}
		}


		@Override
		public void goToVerImagenesDetalladoIndivual() {
			paginaActual = PAGINA_PRENDAS;
			FragmentTransaction localizationTransaction = fragmentManager.beginTransaction();
			localizationTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			localizationTransaction.replace(R.id.headerleftLayout, fragmentBotonHeader, "BotonHeader");
			
			fragmentPrendas.setOutfit(Configuracion.verOutfitActual);
			
			fragmentPrendas.setOnSwipeListener(new OnSwipeTouchListener(){
				@Override
				public void onSwipeLeft() {
					paginaActual = PAGINA_VER_OUTFIT_INDIVIDUAL;
					FragmentTransaction localizationTransaction = fragmentManager.beginTransaction();
					localizationTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
					.replace(R.id.body, fragmentOutfitIndividual, "Outfit").commit();
					 
					FragmentTransaction rankingTransaction = null;
					try {
						rankingTransaction = fragmentManager.beginTransaction();
						rankingTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
					} catch (Exception e) {
						e.getStackTrace();
					}
					
					super.onSwipeLeft();
				}
			});
			
			localizationTransaction.replace(R.id.body, fragmentPrendas, "Prendas").commit();
			
			if(fragmentBotonHeader != null){
				fragmentBotonHeader.setTextEtiqueta("");
			}
		}
	};
	
	
	/**
	 * Evento de clicks sobre las diferentes vistas del MainActivity
	 */
	@Override
	public void onClick(View v) {
		// While the footer help is visible, any click only closes help: the overlays are hidden,
		// each visible fragment is told to drop its help, and the method returns early, so the
		// tapped menu action does not run until the next tap.
		if(findViewById(R.id.layout_ayuda_footer).getVisibility() == View.VISIBLE){
			//quita la ayuda
			findViewById(R.id.layout_ayuda_footer).setVisibility(View.GONE);
			findViewById(R.id.layout_ayuda_header).setVisibility(View.GONE);
			findViewById(R.id.layout_ayuda_full).setVisibility(View.GONE);
			
			
			// isVisible() limits the calls to fragments that are attached and shown; fragments
			// currently out of their slot are skipped.
			if(fragmentBotonHeader != null && fragmentBotonHeader.isVisible()){
				fragmentBotonHeader.mostrarAyuda(false, 0);
			}
			
			if(fragmentMeteoro != null){
				fragmentMeteoro.isVisible();
			}
			
			if(fragmentOutfit != null && fragmentOutfit.isVisible()){
				fragmentOutfit.mostrarAyuda(false);
			}
			
			if(fragmentOutfitIndividual != null && fragmentOutfitIndividual.isVisible()){
				fragmentOutfitIndividual.mostrarAyuda(false);
			}
		
			if(fragmentPrendas != null && fragmentPrendas.isVisible()){
				fragmentPrendas.mostrarAyuda(false);
			}
		
			if(fragmentRankingOutfit != null && fragmentRankingOutfit.isVisible()){
				fragmentRankingOutfit.mostrarAyuda(false);
			}
			
			if(fragmentRankingPrenda != null && fragmentRankingPrenda.isVisible()){
				fragmentRankingPrenda.mostrarAyuda(false);
			}
			
			return;
		}
		
		switch (v.getId()) {
			case R.id.main_btn_login:
			case R.id.main_ll_login:
				// Social accounts get no panel toggle. For everyone else the panel switches
				// between shown and hidden together with the login icon. currentUsuario must be
				// non-null here, since getClave() is called on it directly.
				if(Configuracion.currentUsuario.getClave().equals("facebook") || Configuracion.currentUsuario.getClave().equals("twitter") ){
					//no aplicar logica
				}else{
					View accesView = findViewById(R.id.accessLayout);
					
					if(accesView.getVisibility() == View.GONE){	
						// v.findViewById returns v itself when v is the login button, and
						// otherwise searches v's children.
						v.findViewById(R.id.main_btn_login).setBackgroundResource(R.drawable.login_active);
						accesView.setVisibility(View.VISIBLE);
					}else{
						v.findViewById(R.id.main_btn_login).setBackgroundResource(R.drawable.bt_login);
						accesView.setVisibility(View.GONE);
					}
				}
			break;
			
			case R.id.main_btn_localizacion:
			case R.id.main_ll_localizacion:
				// The access panel is closed before the location dialog opens, so the two never
				// overlap; the language entry does the same.
				ocultarPanelAcceso();
				// false means the user chose to change location, so cancelling the dialog has no
				// further effect.
				cambiarLocalidad(false);
			break;
			
			case R.id.main_btn_idiomas:
			case R.id.main_ll_idiomas:
				ocultarPanelAcceso();
				cambiarIdioma();
			break;
			
			case R.id.main_btn_salir:
			case R.id.main_ll_salir:
				// Exit: stop the location service if one is known, save the outfit page as the
				// next start page, clear the user's location, finish and send the task to the
				// back, then start SocialActivity with action 6. finish() only schedules the end
				// of this activity, so startActivity after it still launches SocialActivity.
				// currentUsuario must be non-null for the setLocalidad call.
				if(Configuracion.serviceLocationConfig != null){
					stopService(Configuracion.serviceLocationConfig);
				}
					 
				
				//cerrar la aplicacion
				Configuracion.setPaginaActual(PAGINA_OUTFIT);
				Configuracion.currentUsuario.setLocalidad(null);
				
				finish();
				moveTaskToBack(true);
			
				Intent i = new Intent(this, SocialActivity.class);
				i.putExtra("action",6);//representa cerrar sesion
				startActivity(i);
			break;
				
			case R.id.main_btn_ranking:
			case R.id.main_ll_ranking:
				ocultarPanelAcceso();
			
				//cambiar al ranking que corresponde a la pagina actual
				switch (paginaActual) {
					// The ranking opened depends on the current page: the outfit and individual
					// pages open the outfit ranking, the garments page opens the garment ranking,
					// and a ranking page only keeps its value; in every case the ranking icon ends
					// active.
					case PAGINA_OUTFIT: 
						paginaActual = PAGINA_RANKING_OUTFITS;
						
						// Only the outfit page swaps the header here, in its own transaction
						// without animation; the garments and individual pages already hold
						// fragmentBotonHeader in the header.
						FragmentTransaction headerTransaction = fragmentManager.beginTransaction();
						headerTransaction.replace(R.id.headerleftLayout, fragmentBotonHeader, "BotonHeader");
						headerTransaction.commit();
						
						FragmentTransaction rankingTransaction = fragmentManager.beginTransaction();
						rankingTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						rankingTransaction.replace(R.id.body, fragmentRankingOutfit, "RankingOutfits");
						rankingTransaction.commit();
					break;
					case PAGINA_RANKING_OUTFITS: paginaActual = PAGINA_RANKING_OUTFITS;break;
					case PAGINA_RANKING_PRENDAS: paginaActual = PAGINA_RANKING_PRENDAS;break;
					case PAGINA_PRENDAS: 
						paginaActual = PAGINA_RANKING_PRENDAS;
						
						rankingTransaction = fragmentManager.beginTransaction();
						rankingTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						rankingTransaction.replace(R.id.body, fragmentRankingPrenda, "RankingPrendas");
						rankingTransaction.commit();
					break;
					
					case PAGINA_VER_OUTFIT_INDIVIDUAL:
						paginaActual = PAGINA_RANKING_OUTFITS;
						
						rankingTransaction = fragmentManager.beginTransaction();
						rankingTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						rankingTransaction.replace(R.id.body, fragmentRankingOutfit, "RankingOutfits");
						rankingTransaction.commit();
					break;
				}	
				findViewById(R.id.main_btn_ranking).setBackgroundResource(R.drawable.ranking_active);
	
			break;
			
			case R.id.main_btn_blog:
			case R.id.main_ll_blog:
				// Opens the blog address from Configuracion with ACTION_VIEW, so an app outside
				// this one that can show the link handles it.
				Intent intentBlog = new Intent (Intent.ACTION_VIEW , Uri.parse(Configuracion.getURLBlog()));
				startActivity(intentBlog);
			break;
			
			case R.id.main_btn_cambiar_pass:
				try {
					// A new dialog is built on every click and stored in dialogoPopup, so the
					// outside-tap handler and the server callbacks below can close it.
					final Dialog d = new Dialog(this,R.style.CustomDialogTheme);
					LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.layout.popup_cambiar_pass, null);
					final EditText passwordAntigua = (EditText) view.findViewById(R.id.popup_cambiar_pass_et_antigua);
					final EditText passwordNueva = (EditText) view.findViewById(R.id.popup_cambiar_pass_et_nueva);
					final EditText passwordNuevaRepetir = (EditText) view.findViewById(R.id.popup_cambiar_pass_et_nueva_re);
					Button entrar = (Button) view.findViewById(R.id.popup_cambiar_bt_entrar);
					
					passwordAntigua.setTypeface(leitura);
					passwordNueva.setTypeface(leitura);
					passwordNuevaRepetir.setTypeface(leitura);
					entrar.setTypeface(leitura);
					
					//evento tocar fuera 
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A click on the root view itself means a tap outside the inner
							// controls: it closes the popup, clears dialogoPopup and hides the
							// access panel. The null check ignores further taps once the popup has
							// already been closed.
							if(dialogoPopup != null){
								dialogoPopup.dismiss();
								dialogoPopup = null;
								ocultarPanelAcceso();
							}
						}
					});
					
					//evento boton entrar
					entrar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							//cambiar pass
							String passAntigua = passwordAntigua.getText().toString();
							String passNueva = passwordNueva.getText().toString();
							String passNuevaRep = passwordNuevaRepetir.getText().toString();
							
							// Checks run in order and stop at the first failure, each with its own
							// warning: a user with a non-empty stored key, an old password whose
							// hash equals that key, a non-empty new password, and a matching
							// repeat. For example, old text "abc" passes only when
							// Encrypt.md5("abc") equals getClave().
							if(Configuracion.currentUsuario != null && !Configuracion.currentUsuario.getClave().equals("")){
								//mirar si la contraseña antigua hasheada es igual a la del usuario actual
								if(Configuracion.currentUsuario.getClave().equals(Encrypt.md5(passAntigua))){
									//las nuevas contraseñas tienen que ser iguales
									if(!TextUtil.isEmpty(passNueva)){
										if(passNueva.equals(passNuevaRep)){
											//ambas contras coinciden hacer llamada al controller
											UsuarioController controller = new UsuarioController(Configuracion.currentUsuario);
											// The server receives the new hash. The local user's
											// key is replaced only in onQueryTrue, so after a
											// failed call the old key is still what the next
											// attempt is checked against.
											controller.setClave(Encrypt.md5(passNueva), new CallbackParser<Usuario>() {

												@Override
												public void onQueryTrue(Usuario data) {
													Configuracion.currentUsuario.setClave(Encrypt.md5(passNueva));
													LogOk(getString(R.string.cambiar_pass_ok));
													
													if(dialogoPopup != null){
														dialogoPopup.dismiss();
													}
												}

												@Override
												public void onQueryFalse() {
													LogWarn(getString(R.string.cambiar_pass_error));
												}

												@Override
												public void onFailure(Exception e) {
													LogWarn(getString(R.string.cambiar_pass_error));
												}
											});
										}else{
											LogWarn(getString(R.string.cambiar_no_coinciden));
										}
									}else{
										LogWarn(getString(R.string.cambiar_pass_no_vacia));
									}
								}else{
									LogWarn(getString(R.string.cambiar_pass_antigua_no_valida));
								}
							}else{
								LogWarn(getString(R.string.cambiar_pass_error));
							}
							
						}
					});
					
					d.setContentView(view);
					dialogoPopup = d;
					d.show();
				
				}catch (InflateException ex) {
					// Inflating the popup can fail from low memory; both errors are printed and a
					// collection is requested, and no popup is shown.
					System.gc();
					ex.printStackTrace();
				}catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
				}
			break;
			
			case R.id.main_btn_login_contu:
			case R.id.main_btn_login_reg:
				try {
					// One popup layout serves both login and registration; the mode is set just
					// before show(), depending on which panel button opened it.
					final Dialog d = new Dialog(this,R.style.CustomDialogTheme);
					LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.layout.popup_login_registrar, null);
					
					//elementos del popup a rellenar
					TextView textoTitle = (TextView) view.findViewById(R.id.popup_login_title);
					Button entrar = (Button) view.findViewById(R.id.popup_login_bt_entrar);
					Button entrarFace = (Button) view.findViewById(R.id.popup_login_bt_face);
					Button entrarTwitter = (Button) view.findViewById(R.id.popup_login_bt_twitter);
					TextView olvidarContra = (TextView) view.findViewById(R.id.popup_login_tv_olvidaste);
					final EditText usuario = (EditText) view.findViewById(R.id.popup_login_et_user);
					final EditText contra = (EditText) view.findViewById(R.id.popup_login_et_pass);
					final EditText contraRep = (EditText) view.findViewById(R.id.popup_login_et_pass_rep);
					final LinearLayout layoutRecordar = (LinearLayout)view.findViewById(R.id.popup_olvidaste_layout);
					
					//evento tocar fuera 
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(dialogoPopup != null){
								dialogoPopup.dismiss();
								dialogoPopup = null;
								ocultarPanelAcceso();
							}
						}
					});
					
					
					//evento click
					OnClickListener popupOnClickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// All three fields are read, and user and password are saved through
							// Configuracion, on every click inside the popup, before the switch
							// decides what the click does. The login-mode prefill below reads
							// those saved values back when the popup next opens.
							String userString = usuario.getText().toString();
							String passString = contra.getText().toString();
							String passRepString = contraRep.getText().toString();
							
							Configuracion.setLogin(userString);
							Configuracion.setPassword(passString);
							
							switch (v.getId()) {
								// Switches the popup in place to password recovery: the enter
								// button becomes a send button with a new listener that calls
								// recordar with the user field, and the social buttons, the
								// forgotten-password link and both password fields are hidden.
								// Once switched, the enter button no longer reaches the login or
								// register case.
								case R.id.popup_login_tv_olvidaste:
									//pintar el layout de recordar
									//quitar el de iniciar
									//cambiar el nombre de borton
									//cambiar su layout params
									
									LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)entrar.getLayoutParams();
									
									TextView tv1 = (TextView) layoutRecordar.findViewById(R.id.popup_recordar_text);
									TextView tv2 = (TextView) layoutRecordar.findViewById(R.id.popup_recordar_title);
									
									tv1.setTypeface(leitura);
									tv2.setTypeface(leitura);
									
									entrar.setLayoutParams(p);
									entrar.setText(R.string.action_enviar);
									
									layoutRecordar.setVisibility(View.VISIBLE);
									
									entrar.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											String userString = usuario.getText().toString();
											
											recordar(userString);
										}
									});
									
									entrarFace.setVisibility(View.GONE);
									entrarTwitter.setVisibility(View.GONE);
									olvidarContra.setVisibility(View.GONE);
									
									contra.setVisibility(View.GONE);
									contraRep.setVisibility(View.GONE);
								break;
									
								case R.id.popup_login_bt_entrar:
									// The mode is read from the repeat field: it is GONE in login
									// mode, set when the popup opened for an existing account, and
									// visible in register mode.
									if(contraRep.getVisibility() == View.GONE){
										//login
										boolean validation = true;
								
										if(TextUtil.isEmpty(userString)){
											validation = false;
										}
										if(TextUtil.isEmpty(passString)){
											validation = false;
										}
										if(validation){
											//login hasheamos primero la contraseña
											login(userString,Encrypt.md5(passString));
										}else{
											LogWarn(getString(R.string.error_field_required));
										}
									}else{
										//registrar
										boolean validation = true;
								
										if(TextUtil.isEmpty(userString)){
											validation = false;
										}
										if(TextUtil.isEmpty(passString)){
											validation = false;
										}
										if(TextUtil.isEmpty(passRepString)){
											validation = false;
										}
										
										
										if(validation){
											//validacion contraseña
											if(!passString.contentEquals(passRepString)){
												LogWarn(getString(R.string.error_pass_distint));
											}else{
												//validacion email
												if(TextUtil.validateEmail(userString)){
													//registrar hasheamos primero la contraseña
													registrar(userString,Encrypt.md5(passString));
												}else{
													LogWarn(getString(R.string.error_email));
												}
											}
										}else{
											LogWarn(getString(R.string.error_field_required));
										}
									}
								break;
									
								case R.id.popup_login_bt_face:
									// Social login runs in SocialActivity; its reply arrives in
									// onActivityResult, which branches on resultCode alone and
									// never checks the request code.
									Intent faceintent = new Intent(MainActivity.this,SocialActivity.class);
									faceintent.putExtra("action",1);
									startActivityForResult(faceintent, 22286);
								break;
									
								case R.id.popup_login_bt_twitter:
									Intent twitterintent = new Intent(MainActivity.this,SocialActivity.class);
									twitterintent.putExtra("action",2);
									startActivityForResult(twitterintent, 22286);
								break;
							}
						}
					};
					
					//clicks
					entrar.setOnClickListener(popupOnClickListener);
					entrarFace.setOnClickListener(popupOnClickListener);
					entrarTwitter.setOnClickListener(popupOnClickListener);
					olvidarContra.setOnClickListener(popupOnClickListener);
				
					
					d.setContentView(view);
					dialogoPopup = d;
					
					// The title text is cleared and replaced by the active login icon, sized from
					// the same dimens used for the language icon.
					textoTitle.setText("");
					textoTitle.setBackgroundResource(R.drawable.login_active);
					textoTitle.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.height_ico_idioma);
					textoTitle.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.width_ico_idioma);
				
					// The existing-account button opens login mode: the repeat field is hidden
					// and, when credentials are remembered, the saved name and password are filled
					// in. The register button instead hides the forgotten-password link, leaving
					// all three fields.
					if(v.getId() == R.id.main_btn_login_contu){
						contraRep.setVisibility(View.GONE);
						
						if(Configuracion.getRecordarCredenciales()){
							usuario.setText(Configuracion.getLogin());
							contra.setText(Configuracion.getPassword());
						}
					}else{
						olvidarContra.setVisibility(View.GONE);
					}
					
					d.show();
				}catch (InflateException ex) {
					Log.i("d", "Inflate excepcion");
					System.gc();
					ex.printStackTrace();
				}catch (OutOfMemoryError e) {
					Log.i("d", "out of memory");
					System.gc();
					e.printStackTrace();
				}catch (Exception e) {
					Log.i("d", "excepcion");

				}
			break;

			default:
			break;
		}
	}
	
	
	
	/**
	 * Evento tecla hacia atras
	 * Se utiliza para la transición hacia atras 
	 * entre los diferentes fragments 
	 * 
	 * o salir de la aplicación
	 */
	@Override
	public void onBackPressed() {
		//cerrar las vistas de ayuda en el caso de que estén activas
		petitionListener.mostrarAyudaHeader(false,0);
		
		// Help is closed first with mensaje 0, so the header text is left as it is. From any page
		// other than the outfit page, back returns to the outfit body with the weather header and
		// saves that page; only leaving the garments page sets a slide animation.
		if(paginaActual !=PAGINA_OUTFIT){
			findViewById(R.id.main_btn_ranking).setBackgroundResource(R.drawable.ranking);
			
			FragmentTransaction rankingTransaction = fragmentManager.beginTransaction();
			
			switch (paginaActual) {
				case PAGINA_PRENDAS:
					rankingTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			}
			paginaActual = PAGINA_OUTFIT;
			Configuracion.setPaginaActual(paginaActual);
			
			rankingTransaction.replace(R.id.body, fragmentOutfit, "Outfit");
			rankingTransaction.replace(R.id.headerleftLayout, fragmentMeteoro, "Meteoros").commit();
			
		}else{
			
			// On the outfit page back leaves the screen: the six main fragments are removed and
			// their fields set to null, the stored day outfits are cleared and esOutfitHoy reset
			// to true, and then the default back handling finishes the activity. Because the
			// fields are now null, nothing here may use those fragments afterwards.
			paginaActual = PAGINA_OUTFIT;
			Log.i("msm", "pagina actual");
			Configuracion.setPaginaActual(paginaActual);
			
			//destruir todos los fragments para dar mas memoria
			fragmentManager = getSupportFragmentManager();
			
			FragmentTransaction transaccion = fragmentManager.beginTransaction();
			
			transaccion.remove(fragmentBotonHeader);
			transaccion.remove(fragmentMeteoro);
			transaccion.remove(fragmentOutfit);
			transaccion.remove(fragmentPrendas);
	
			transaccion.remove(fragmentRankingOutfit);
			transaccion.remove(fragmentRankingPrenda);
		
			transaccion.commit();
			
			fragmentBotonHeader = null;
			fragmentMeteoro = null;
			fragmentOutfit = null;
			fragmentPrendas = null;
	
			fragmentRankingOutfit = null;
			fragmentRankingPrenda = null;
			
			System.gc();
				
			Configuracion.OutfitHoy = null;
			Configuracion.OutfitManhana = null;
			Configuracion.esOutfitHoy = true;
			
			super.onBackPressed();
		}
	}
	

	
	/**
	 * Dialogo para cambiar la localizacion manualmente.
	 * 
	 */
	public void cambiarLocalidad(final boolean flag){
		// Builds the location search dialog. With flag true the prompt text changes to the
		// manual-location message, and cancelling without a real location asks the user to choose
		// one or leave the app.
		try {
			final Dialog d = new Dialog(this,R.style.CustomDialogTheme);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_localization, null);
			
			//Estamos con mensaje de ubicacion o no
			if(flag){
				TextView textoMessage = (TextView)view.findViewById(R.id.txt_cambiar_localidad);
				textoMessage.setText(getString(R.string.txt_cambiar_localidad_manual));
			}
			
			//para mostrar las localidades existentes en la base de datos
			
			//al empezar a escribir se hace la llamada
			//al apretar cada tecla hay un minimo de letras para cargar una lista de localidades
			//que se irán mostrando segun se ajusten al contexto de la letra
			AutoCompleteTextView autoCompleteLocalidad = (AutoCompleteTextView)view.findViewById(R.id.localization_et_input);
			Button btGuardar = (Button) view.findViewById(R.id.popup_bt_guardar);
			
			//deteccion idioma
			if(!Configuracion.getIdioma().contentEquals("es")){
				// Any language other than "es", for example "en", uses the English names both for
				// display and for matching first.
				idiomaSpanish = false;
			}else{
				idiomaSpanish = true;
			}

			autoCompleteLocalidad.addTextChangedListener(new TextUtil.AutocompleteEvents(new TextUtil.AutocompleteEvents.OnAutocompleteEvent() {
				@Override
				public void onTextChangued(CharSequence text,int size) {
				
					// Queries start at two characters: typing "M" sends nothing, while "Ma" asks
					// the server for matching locations, and every further keystroke sends a new
					// request.
					if(size >= 2){
						LocalidadController localidadController = new LocalidadController();
						localidadController.getLocalidadFiltro(text.toString(),new CallbackParser<List<Localidad>>() {
							@Override
							public void onQueryTrue(List<Localidad> data) {
								// The latest reply replaces localidades, which the save button
								// searches when the typed text does not match a picked dropdown
								// item; a reply that arrives late can replace a newer list.
								localidades = data;
								List<String> lista = new LinkedList<String>();
								for (Localidad l : data) {
									lista.add(l.getLocalidad());
									lista.add(l.getLocalidad_en());
									
									lista.add(l.getLocalidad_alternativa());
								}
								
								LocalizacionAdapter adapter = new LocalizacionAdapter(getBaseContext(), R.layout.simple_item_spinner, data);
								adapter.setDropDownViewResource(R.layout.dropdown_localidad);
								// A town picked before set the height to 0.
								autoCompleteLocalidad.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
								autoCompleteLocalidad.setAdapter(adapter);
							}
							
							@Override
							public void onQueryFalse() {}
							
							@Override
							public void onFailure(Exception e) {}
						});
					}
				}
			}));
			
		
			//evento de seleccion de localidad en el dropdown del autocomplete
			autoCompleteLocalidad.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					// The adapter holds Localidad objects, so the picked item can be cast
					// directly; the field then shows its name in the UI language.
					Localidad locSelect = (Localidad)arg0.getItemAtPosition(arg2);

					if(idiomaSpanish){
						autoCompleteLocalidad.setText(locSelect.getLocalidad());
					}else{
						autoCompleteLocalidad.setText(locSelect.getLocalidad_en());
					}
					
					// Remembered so the save button can accept this exact item as long as the
					// typed text still matches one of its names.
					localidadSeleccionada = locSelect;
					
					//ocultar el autposdrop 
					autoCompleteLocalidad.setDropDownHeight(0);
					autoCompleteLocalidad.setAdapter(null);
					autoCompleteLocalidad.dismissDropDown();
				}
			});
			
			//limpiar el campo al clickar
			autoCompleteLocalidad.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any tap on the field clears it, which also starts a new search on the next
					// typed characters.
					autoCompleteLocalidad.setText("");
				}
			});
			
			//el enter asi como el boton buscar del teclado debe de realizar una llamada a este evento.
			autoCompleteLocalidad.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					// The search, send and go keys act like the save button; any other action
					// returns false, so the keyboard keeps its default handling.
					boolean handled = false;
					// the user is done typing.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO) {
						btGuardar.performClick();
						handled = true;
					}
					return handled;
				}
			});
			
			//aplicar tipo de letra
			btGuardar.setTypeface(leitura);
			((TextView)view.findViewById(R.id.txt_cambiar_localidad)).setTypeface(leitura);
		
			
			d.setContentView(view);
			
			// Any previous popup is closed before the new one is stored, so dialogoPopup always
			// points at the one dialog on screen.
			if(dialogoPopup != null){
				dialogoPopup.dismiss();
				dialogoPopup = null;
			}
			
			dialogoPopup = d;
			
			//si se cancela sin tener localidad se obliga al usuario a elegir una o salir
			if(flag){
				d.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					
						// The prompt appears only when the user has a location whose id is "0",
						// the same id login and registrar put on the user they send. A null
						// location lets the dialog close silently, and dismissing instead of
						// cancelling never reaches this check.
						if(Configuracion.currentUsuario.getLocalidad() != null && Configuracion.currentUsuario.getLocalidad().getIdLocalidad().contentEquals("0")){
							//obliga al usuario si quiere salir de la aplicacion
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						    builder.setTitle(R.string.localizacion);
						    builder.setMessage(R.string.error_requisito_localidad);
						    builder.setCancelable(true);
						    
						    // Exit finishes the activity, accept reopens this dialog with flag
						    // true, and cancelling the alert also finishes, so the only ways out
						    // are choosing a location or leaving.
						    builder.setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
						    	@Override
						    	public void onClick(DialogInterface dialog, int which) {
						    		MainActivity.this.finish();
						    	}
						    });
						    
						    builder.setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
						   		@Override
						    	public void onClick(DialogInterface dialog, int which) {
						   			cambiarLocalidad(true);
						    	}
						    });
						    
						    builder.setOnCancelListener(new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									MainActivity.this.finish();
								}
							});
						    
						    builder.create().show();
							
						}
					}
				});
			}
			
			// The save listener is attached after show(); both run on the UI thread, so it is in
			// place before the user can tap the button.
			d.show();
		
			//evento boton del dialog guardar
			btGuardar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A location is resolved in this order: the item picked from the dropdown,
					// then the last server list (Spanish entries before the rest), then the user's
					// current location by exact name. The first match wins, and empty text is
					// rejected before any search.
					if(autoCompleteLocalidad.getText() != null &&  !autoCompleteLocalidad.getText().toString().equals("")){
						//ver si existe la localidad seleccionada en la bd con su mismo idioma y tiene el mismo nombre que el hint
						
						boolean encontrado = false;
						Localidad newLocalidad = null;
						
						if(idiomaSpanish){
							// A picked item counts only if the typed text matches one of its
							// names: exactly, ignoring case, or ignoring case and accents in
							// either language. For example, a picked "Cádiz" with typed "CADIZ"
							// fails the first two tests but passes the accent-free one.
							if(localidadSeleccionada != null  && (localidadSeleccionada.getLocalidad().equals(autoCompleteLocalidad.getText().toString())
									|| localidadSeleccionada.getLocalidad().toUpperCase().equals(autoCompleteLocalidad.getText().toString().toUpperCase())
									|| TextUtil.removeDiacriticalMarks(localidadSeleccionada.getLocalidad().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))
									|| TextUtil.removeDiacriticalMarks(localidadSeleccionada.getLocalidad_en().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))
									)){
									encontrado = true;
									newLocalidad = localidadSeleccionada;
							}
						}else{
							if(localidadSeleccionada != null && (localidadSeleccionada.getLocalidad_en().equals(autoCompleteLocalidad.getText().toString()) 
									|| localidadSeleccionada.getLocalidad_en().toUpperCase().equals(autoCompleteLocalidad.getText().toString().toUpperCase())
									|| TextUtil.removeDiacriticalMarks(localidadSeleccionada.getLocalidad().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))
									|| TextUtil.removeDiacriticalMarks(localidadSeleccionada.getLocalidad_en().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))
									)){
									encontrado = true;
									newLocalidad = localidadSeleccionada;
							}
						}
						
						
						/**
						 * recorre primero las localidades de Spain y despues el resto.
						 * 
						 */
						if(!encontrado){
							// getLocalidadesSpain(localidades) is called on a new, otherwise empty
							// Localidad, and the two lists on localP are then searched, the
							// Spanish one first, using the same name tests as for the picked item.
							Localidad localP = new Localidad();
							localP.getLocalidadesSpain(localidades);
							
							if(localP.localidadesSpain != null && localP.localidadesSpain.size() > 0){
								for (Localidad l : localP.localidadesSpain) {
									if(idiomaSpanish){
										if(l.getLocalidad().equals(autoCompleteLocalidad.getText().toString()) 
												|| l.getLocalidad().toUpperCase().equals(autoCompleteLocalidad.getText().toString().toUpperCase())
												|| TextUtil.removeDiacriticalMarks(l.getLocalidad().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))	
												|| TextUtil.removeDiacriticalMarks(l.getLocalidad_en().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))	
										){
											encontrado = true;
											newLocalidad = l;
											// The loop stops at the first match, so when two
											// entries share a name the earlier one in the list is
											// used.
											break;
										}
									}else{
										if(l.getLocalidad_en().equals(autoCompleteLocalidad.getText().toString()) 
												|| l.getLocalidad_en().toUpperCase().equals(autoCompleteLocalidad.getText().toString().toUpperCase())
												|| TextUtil.removeDiacriticalMarks(l.getLocalidad().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))	
												|| TextUtil.removeDiacriticalMarks(l.getLocalidad_en().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))	
										){
											encontrado = true;
											newLocalidad = l;
											break;
										}
									}
								
								}
							}
							
							
							//mirar en las otras localidades
							if(!encontrado && localP.localidadesNotSpain != null && localP.localidadesNotSpain.size() > 0){
								for (Localidad l : localP.localidadesNotSpain) {
									if(idiomaSpanish){
										if(l.getLocalidad().equals(autoCompleteLocalidad.getText().toString()) 
												|| l.getLocalidad().toUpperCase().equals(autoCompleteLocalidad.getText().toString().toUpperCase())
												|| TextUtil.removeDiacriticalMarks(l.getLocalidad().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))	
												|| TextUtil.removeDiacriticalMarks(l.getLocalidad_en().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))	
										){
											encontrado = true;
											newLocalidad = l;
											break;
										}
									}else{
										if(l.getLocalidad_en().equals(autoCompleteLocalidad.getText().toString()) 
												|| l.getLocalidad_en().toUpperCase().equals(autoCompleteLocalidad.getText().toString().toUpperCase())
												|| TextUtil.removeDiacriticalMarks(l.getLocalidad().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))	
												|| TextUtil.removeDiacriticalMarks(l.getLocalidad_en().toUpperCase()).equals(TextUtil.removeDiacriticalMarks(autoCompleteLocalidad.getText().toString().toUpperCase()))	
										){
											encontrado = true;
											newLocalidad = l;
											break;
										}
									}
								
								}
							}
						
						}
						
						//si no se encuentra comparar con la localidad actual del usuario
						if(!encontrado){
							// Last resort: exact comparison with the user's current location name.
							// A user id of 0 or more uses the Spanish name. A negative id uses the
							// UI-language name or, with no location, the name and id kept for
							// unregistered use, building a Localidad from them.
							String texto = autoCompleteLocalidad.getText().toString();
							String textoLocalidad = "";
				
							Localidad loca = null;
							
							if(Configuracion.currentUsuario.getLocalidad() != null){
								loca = Configuracion.currentUsuario.getLocalidad();
							}
							
							if(Configuracion.currentUsuario.getIdUsuario() >= 0){
								if(loca != null){
									textoLocalidad = loca.getLocalidad();
								}
							}else{
								if(loca != null){
									if(idiomaSpanish){
										textoLocalidad = loca.getLocalidad();
									}else{
										textoLocalidad = loca.getLocalidad_en();
									}
								}else{
									textoLocalidad = Configuracion.getLocalidadNombreSinRegistro();
									loca = new Localidad(Configuracion.getLocalidadIdSinRegistro(), Configuracion.getLocalidadNombreSinRegistro());
								}
							}
							
							// contentEquals is exact and case-sensitive here, so typing "madrid"
							// does not match a current location stored as "Madrid".
							if(texto.contentEquals(textoLocalidad)){
								//contiene el mismo nombre que la localidad actual
								newLocalidad = loca;
								encontrado = true;
							}
						}
					
						// On a match the location is set on the user at once. For user id 0 it is
						// kept locally through the unregistered settings and the outfit and
						// weather fragments refresh immediately. Any other id saves it on the
						// server first and refreshes only on success.
						if(encontrado && newLocalidad != null){
							//asignar objeto al usuario actual
							Configuracion.currentUsuario.setLocalidad(newLocalidad);
							
							if(Configuracion.currentUsuario.getIdUsuario() == 0){
								//modificamos los shared preferences con el objeto nuevo
								Configuracion.setLocalidadIdSinRegistro(newLocalidad.getIdLocalidad());
								
								if(idiomaSpanish){
									Configuracion.setLocalidadNombreSinRegistro(newLocalidad.getLocalidad());
								}else{
									Configuracion.setLocalidadNombreSinRegistro(newLocalidad.getLocalidad_en());
								}
						
								if(fragmentMeteoro != null){
									fragmentMeteoro.refrescarLocalidad();
								}
								
								fragmentOutfit.locationChanged();	
								fragmentMeteoro.refrescarLocalidad();
							}else{
								//guardar la localidad del usuario en el servidor
								UsuarioController usuarioController = new UsuarioController(Configuracion.currentUsuario);
								
								usuarioController.setLocalidad(newLocalidad.getIdLocalidad(), new CallbackParser<Usuario>() {

									@Override
									public void onQueryTrue(Usuario data) {
										fragmentOutfit.locationChanged();	
										fragmentMeteoro.refrescarLocalidad();
									}

									@Override
									public void onQueryFalse() {
										LogNo(getString(R.string.error_server_response));
									}

									@Override
									public void onFailure(Exception e) {
										LogNo(getString(R.string.error_server_response));
									}
								});
							}
						
							// The success toast is shown as soon as a match is found, before any
							// server reply; a server failure shows its own toast afterwards.
							if(idiomaSpanish){
								LogOk(getString(R.string.localidad_actualizada)+ ": " +Configuracion.currentUsuario.getLocalidad().getLocalidad());
							}else{
								LogOk(getString(R.string.localidad_actualizada)+ ": " +Configuracion.currentUsuario.getLocalidad().getLocalidad_en());
							}
							
							// cancel() runs the cancel guard when flag was true; since the user
							// now holds newLocalidad, the id "0" prompt appears only if the chosen
							// location itself has id "0".
							d.cancel();
						}else{
							LogNo(getString(R.string.error_localidad_no_encontrada));
						}
					}else{
						LogNo(getString(R.string.error_localidad_no_valida));
					}
				}
			});
	
			
			//layout externos
			LinearLayout c = (LinearLayout) view.findViewById(R.id.layout_externo_localidad);
			
			// Tapping the area outside the card dismisses the dialog; dismiss() does not call the
			// OnCancelListener, so the required-location prompt is skipped on this path.
			c.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			
		} catch (Exception ex) {
			// Any failure while building the dialog is printed and no dialog is shown.
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Dialog para cambiar el idioma.
	 * 
	 */
	public void cambiarIdioma(){
		try {
			final Dialog d = new Dialog(this,R.style.CustomDialogTheme);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_idioma, null);

			d.setContentView(view);
			
			// The previous popup is closed but replaced in dialogoPopup only after this dialog is
			// set up.
			if(dialogoPopup != null){
				dialogoPopup.dismiss();
			}
		
			RadioButton radioES = (RadioButton) view.findViewById(R.id.radio_es);
			RadioButton radioEN = (RadioButton) view.findViewById(R.id.radio_en);
			
			radioEN.setTypeface(leitura);
			radioES.setTypeface(leitura);
			
			
			//marcar radio segun idioma
			if(Configuracion.getIdioma().contentEquals("es")){
				radioES.setChecked(true);
				radioEN.setChecked(false);
			}
			if(Configuracion.getIdioma().contentEquals("en")){
				radioES.setChecked(false);
				radioEN.setChecked(true);
			}
		
			dialogoPopup = d;
			d.show();
			
			//nuevo idioma es
			radioES.setOnClickListener(new OnClickListener() {
				// Choosing a language stores it, applies it to the base context, closes the dialog
				// and restarts the activity so every text reloads; picking the language already
				// active restarts too.
				@Override
				public void onClick(View v) {
					Configuracion.setIdioma("es");
					Locales.changeLocales(getBaseContext(), "es");
					d.dismiss();
					
					reloadActivity(Configuracion.getIdioma());
				}
			});
		
			//nuevo idioma en
			radioEN.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Configuracion.setIdioma("en");
					Locales.changeLocales(getBaseContext(), "en");
					d.dismiss();
					
					reloadActivity(Configuracion.getIdioma());
				}
			});
			
			//layout externos
			LinearLayout c = (LinearLayout) view.findViewById(R.id.layout_externo);
			
			// Tapping outside the card closes the dialog without changing the language.
			c.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
		} catch (InflateException ex) {
			ex.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Hace login contra el servidor proporcionadando el nick y el
	 * password en formato MD5.
	 * 
	 * @param user(String) Nick del usuario.
	 * @param pass(String) Pass del usuario.
	 */
	private void login(String user,String pass){
		// Sends the name and the already hashed key, with a location of id "0" and an empty name.
		// On success the returned user replaces currentUsuario and the activity restarts, so
		// onCreate rebuilds the access panel for the logged-in state.
		Usuario usu = new Usuario();
		usu.setClave(pass);
		usu.setNombre(user);
		usu.setLocalidad(new Localidad("0",""));
		
		UsuarioController usuCon = new UsuarioController(usu);
		
		usuCon.login(new CallbackParser<Usuario>() {
			@Override
			public void onQueryTrue(Usuario data) { 
				// Remembering is switched on only after a successful login and off after a
				// rejected password; a server failure leaves the setting unchanged.
				Configuracion.setRecordarCredenciales(true);
				
				Configuracion.currentUsuario = data;
				
				if(dialogoPopup != null)
					dialogoPopup.dismiss();
				
				reloadActivity(Configuracion.getIdioma());
			}
			
			@Override
			public void onQueryFalse() {
				Configuracion.setRecordarCredenciales(false);
				
				LogNo(getString(R.string.error_incorrect_password));
			}
			
			@Override
			public void onFailure(Exception e) {
				LogNo(getString(R.string.error_server_response));
			}
		});
	}
	
	
	/**
	 * Registra el usuario.
	 * 
	 * @param user(String) Nick o email.
	 * @param pass(String) Pass del usuario en formato MD5.
	 */
	private void registrar(String user,String pass){
		// Builds the same kind of user as login, with the hashed key and a location of id "0". On
		// success the returned user becomes currentUsuario and the activity restarts; a refusal is
		// shown to the user as an existing account.
		Usuario usu = new Usuario();
		usu.setClave(pass);
		usu.setNombre(user);
		usu.setLocalidad(new Localidad("0",""));
		
		UsuarioController usuCon = new UsuarioController(usu);
		
		usuCon.registro(new CallbackParser<Usuario>() {
			@Override
			public void onQueryTrue(Usuario data) {
				Configuracion.setRecordarCredenciales(true);
				
				Configuracion.currentUsuario = data;
				
				Configuracion.currentUsuario.setEsRegistrado(false);
				
				if(dialogoPopup != null){
					dialogoPopup.dismiss();
				}
				
				reloadActivity(Configuracion.getIdioma());
			}
			
			@Override
			public void onQueryFalse() {
				LogNo(getString(R.string.error_usuario_ya_existe));
			}
			
			@Override
			public void onFailure(Exception e) {
				LogNo(getString(R.string.error_server_response));
			}
		});
	}
	
	/**
	 * Loggin postivo en Toast
	 * @param text
	 */
	private void LogOk(String text){
		// The three toast helpers differ only in the CustomToast type constant, which sets the
		// look for success, failure or warning.
		CustomToast.makeText(getApplicationContext(),
			      text,
			      CustomToast.TIPO_RESULT_OK,
			      2000).show();
	}
	
	/**
	 * Loggin negativo en Toast
	 * @param text
	 */
	private void LogNo(String text){
		CustomToast.makeText(getApplicationContext(),
			      text,
			      CustomToast.TIPO_RESULT_NO,
			      2000).show();
	}
	
	/**
	 * Warn en Toast
	 * @param text
	 */
	private void LogWarn(String text){
		CustomToast.makeText(getApplicationContext(),
			      text,
			      CustomToast.TIPO_ADVERTENCIA,
			      2000).show();
	}
	
	
	/**
	 * Recrea esta activity para que todos los cambios sean 
	 * aplicados y mostrar cualquier cambio como por ejemplo
	 * el cambio de la localidad, idioma, login.
	 * 
	 * @param locale(String) Idioma
	 */
	private void reloadActivity(String locale){
		// paginaActual is saved first, so the new instance's onCreate reads it and reopens the
		// same page.
		Configuracion.setPaginaActual(paginaActual);
		
		//ahora recargaremos el activity actual
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The fragments and their fields are released on the UI thread, which uses them.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								//destruir todos los fragments para dar mas memoria
								if(fragmentManager == null)
									fragmentManager = getSupportFragmentManager();
								
								FragmentTransaction transaccion = fragmentManager.beginTransaction();
								
								// fragmentOutfitIndividual is not in this list; the six removed
								// here are also the fields set to null below.
								transaccion.remove(fragmentBotonHeader);
								transaccion.remove(fragmentMeteoro);
								transaccion.remove(fragmentOutfit);
								transaccion.remove(fragmentPrendas);
								
								transaccion.remove(fragmentRankingOutfit);
								transaccion.remove(fragmentRankingPrenda);
									
								// commitAllowingStateLoss lets the removal go through even after
								// the activity state has been saved, when a plain commit would
								// throw an IllegalStateException.
								transaccion.commitAllowingStateLoss();
								
								fragmentBotonHeader = null;
								fragmentMeteoro = null;
								fragmentOutfit = null;
								fragmentPrendas = null;
							
								fragmentRankingOutfit = null;
								fragmentRankingPrenda = null;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					
					System.gc();
					
																
					// The wait happens on the background thread, so the posted removal above has a
					// chance to run before finish() and the restart.
					Thread.sleep(1000);
					finish();
					
					final Intent intent = new Intent(MainActivity.this,MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
					intent.putExtra("wait", 4000);
					intent.putExtra("locale",Configuracion.getIdioma());
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		    }
		});
		t.start();
		
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * Resultado de las actividades lanzadas (login y compartir).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.e("ACTIVITY_RESULT","REQ:"+requestCode+" RES:"+resultCode+" DATA:"+(data == null?"null":data.hasExtra("outfit")));
		
		// Branches on resultCode alone, for the social-login requests and for share results alike.
		// 101 and 201 restart the activity. For the other codes a share toast needs non-null data,
		// and an "outfit" extra picks the outfit message over the garment one; the codes paired by
		// the same last digit give the same ok, failure or error toast.
		switch (resultCode) {
			case 101:
				reloadActivity(Configuracion.getIdioma());
				break;
			
			//share resultados
			case 111:
				if(data != null){
					if(data.hasExtra("outfit")){
						LogOk(getString(R.string.compartir_conjunto_ok));
					}else{
						LogOk(getString(R.string.compartir_prenda_ok));
					}
				}
			break;
			case 110:
				if(data != null){
					if(data.hasExtra("outfit")){
						LogNo(getString(R.string.compartir_conjunto_no));
					}else{
						LogNo(getString(R.string.compartir_prenda_no));
					}
				}
			break;
			case 112:
				if(data != null){
					if(data.hasExtra("outfit")){
						LogWarn(getString(R.string.compartir_conjunto_error));
					}else{
						LogWarn(getString(R.string.compartir_prenda_error));
					}
				}
			break;
			
			case 211:
				if(data != null){
					if(data.hasExtra("outfit")){
						LogOk(getString(R.string.compartir_conjunto_ok));
					}else{
						LogOk(getString(R.string.compartir_prenda_ok));
					}
				}
			break;
			case 210:
				if(data != null){
					if(data.hasExtra("outfit")){
						LogNo(getString(R.string.compartir_conjunto_no));
					}else{
						LogNo(getString(R.string.compartir_prenda_no));
					}
				}
			break;
			case 212:
				if(data != null){
					if(data.hasExtra("outfit")){
						LogWarn(getString(R.string.compartir_conjunto_error));
					}else{
						LogWarn(getString(R.string.compartir_prenda_error));
					}
				}
			break;
			
			case 201: 
				reloadActivity(Configuracion.getIdioma());
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Se oculta el teclado al pinchar en la ventana principal
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on finger-up, so a swipe that starts on these views still hides the keyboard
		// and the panel when it ends. Returning false leaves the event to the touched views and
		// the fragments' swipe listeners.
		if(event.getAction() == MotionEvent.ACTION_UP){
			ocultarTeclado(v);
			ocultarPanelAcceso();
		}
		return false;
	}
	
	/**
	 * Ocultar teclado
	 * 
	 * @param v View
	 */
	private void ocultarTeclado(View v){
		// Uses the token of the touched view's window, so it closes the keyboard no matter which
		// field in this window had focus.
		InputMethodManager teclado = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		teclado.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	
	/**
	 * Oculta el panel pqueño de la parte derecha superior
	 */
	public void ocultarPanelAcceso(){
		// Depends on access, which is assigned in onCreate; the login icon is reset together with
		// the panel so the two always agree.
		findViewById(R.id.main_btn_login).setBackgroundResource(R.drawable.bt_login);
		access.setVisibility(View.GONE);
	}
	   
	/**
	 * Metodo para solicitar la recuperacion de la contraseña al
	 * servidor
	 */
	private void recordar(String email){
		Usuario u = new Usuario();
		u.setNombre(email);
		
		// The address is checked locally first; an invalid one shows the email error and sends
		// nothing.
		if(TextUtil.validateEmail(email)){
			UsuarioController usuC = new UsuarioController(u);
			usuC.recordarPass(Configuracion.getIdioma(),new CallbackParser<Usuario>() {
				@Override
				public void onQueryTrue(Usuario data) {
					LogOk(getString(R.string.request_recordar_ok));
				}
				
				@Override
				public void onQueryFalse() {
					LogNo(getString(R.string.request_recordar_no));
				}
				
				@Override
				public void onFailure(Exception e) {
					LogWarn(getString(R.string.request_recordar_error));
				}
			});
		}else{
			LogNo(getString(R.string.error_email));
		}
	}

	/**
	 * Event stiker
	 */
	StikerEvent ev = new StikerEvent() {
		@Override
		public void onStikerChanged(int idSticker,int ranking) {
			// Rankings report sticker changes here, and loadStikers applies the choice to both
			// rankings.
			loadStikers(idSticker,ranking);
		}
	};
	
	/**
	 * Evento cuando se apretan los botones stickers del panel superior
	 * @param idSticker
	 * @param ranking
	 */
	private void loadStikers(int idSticker,int ranking){
		// Stored statically so that onCreate can reapply the same sticker and ranking after a
		// reload.
		Configuracion.stiker = idSticker;
		Configuracion.ranking = ranking;
		
		//sticker equivalente en el ranking de outfits y en el de prendas
		int idStikerOutfit = Stiker.STIKER_OUTIFT_MEGUSTA; int idStikerPrenda = Stiker.STIKER_MEGUSTA;
		
		
		// Maps the chosen sticker to its counterpart in the other ranking, starting from the two
		// like stickers as defaults: the outfit alert pairs with the garment alert, the outfit
		// like with the garment like, and the garment-only have-it sticker with the outfit like.
		// For example, STIKER_ALERTA gives STIKER_OUTIFT_ALERTA; an unknown id keeps both likes.
		if(idSticker == Stiker.STIKER_OUTIFT_ALERTA){
			idStikerOutfit = idSticker; idStikerPrenda = Stiker.STIKER_ALERTA;
		}
		
		if(idSticker == Stiker.STIKER_OUTIFT_MEGUSTA){
			idStikerOutfit = idSticker; idStikerPrenda = Stiker.STIKER_MEGUSTA;
		}
		
		if(idSticker == Stiker.STIKER_ALERTA){
			idStikerPrenda = idSticker; idStikerOutfit = Stiker.STIKER_OUTIFT_ALERTA;
		}
		
		
		if(idSticker == Stiker.STIKER_MEGUSTA){
			idStikerPrenda = idSticker; idStikerOutfit = Stiker.STIKER_OUTIFT_MEGUSTA;
		}
		
		if(idSticker == Stiker.STIKER_LOTENGO){
			idStikerPrenda = idSticker;  idStikerOutfit = Stiker.STIKER_OUTIFT_MEGUSTA;
		}

		
		// Both ranking fragments must exist; onBackPressed and reloadActivity set them to null, so
		// this must not run after either of them.
		fragmentRankingOutfit.setStikers(idStikerOutfit,ranking);
		fragmentRankingPrenda.setStikers(idStikerPrenda,ranking);
		
		//asignar mensaje de ayuda del header
		if(fragmentBotonHeader != null){
			// The header label depends on sticker and ranking kind. For example, STIKER_LOTENGO
			// with RANKING_INDIVIDUAL gives ranking_armario_examen, and with any other ranking
			// ranking_esta_en_todos. Outfit and garment stickers of the same kind share texts, and
			// an unknown sticker keeps ranking_lo_mas.
			int resId = R.string.ranking_lo_mas;
			
			switch (idSticker) {
				case Stiker.STIKER_MEGUSTA:
					if(ranking == Stiker.RANKING_INDIVIDUAL){
						resId = R.string.ranking_gustos_examen;
					}else{
						resId = R.string.ranking_lo_mas;
					}
					break;
				case Stiker.STIKER_LOTENGO:
					if(ranking == Stiker.RANKING_INDIVIDUAL){
						resId = R.string.ranking_armario_examen;
					}else{
						resId = R.string.ranking_esta_en_todos;
					}
					break;
				case Stiker.STIKER_ALERTA:
					if(ranking == Stiker.RANKING_INDIVIDUAL){
						resId = R.string.ranking_tendencias_examen;
					}else{
						resId = R.string.ranking_alerta_tendencia;
					}
					break;
				
				
				case Stiker.STIKER_OUTIFT_MEGUSTA:
					if(ranking == Stiker.RANKING_INDIVIDUAL){
						resId = R.string.ranking_gustos_examen;
					}else{
						resId = R.string.ranking_lo_mas;
					}
					break;
				case Stiker.STIKER_OUTIFT_ALERTA:
					if(ranking == Stiker.RANKING_INDIVIDUAL){
						resId = R.string.ranking_tendencias_examen;
					}else{
						resId = R.string.ranking_alerta_tendencia;
					}
					break;
				default:
					break;
			}
			
			fragmentBotonHeader.setTextEtiqueta(getString(resId));
		}
		
		
		
	}
}
