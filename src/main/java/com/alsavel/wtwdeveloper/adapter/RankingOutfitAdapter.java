/*
 * Builds one row view for a ranking list of outfits. The row shows the outfit image, sized by
 * screen density, plus its rank and the count of the sticker whose id equals the chosen type.
 * Button looks depend on the user stored in Configuracion. Click handlers open the outfit in
 * MainActivity, post a sticker vote, toggle the share popup and launch SocialActivity, or, for
 * visitors, show an error toast and ask the petitions listener for a login. setOnEventListener
 * must be called before getView, because the touch listener is attached at the end of it. The help
 * methods act on the last row built.
 */
package com.alsavel.wtwdeveloper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.MainActivity;
import com.alsavel.wtwdeveloper.SocialActivity;
import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.Stiker;
import com.alsavel.wtwdeveloper.bean.controller.OutfitController;
import com.alsavel.wtwdeveloper.bean.controller.StikerController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.util.ImgDownloadCache;
import com.alsavel.wtwdeveloper.util.OnSwipeTouchListener;
import com.alsavel.wtwdeveloper.util.TextUtil;
import com.alsavel.wtwdeveloper.view.CustomToast;

import java.util.List;

public class RankingOutfitAdapter {
	private LayoutInflater inflater;
	private Outfit outfit;
	private ImageView imagen;
	private ImgDownloadCache imgDownload;
	private Activity context;
	private TextView id;
	private TextView contador;
	private TextView lotengoContador;
	private Button btLotengo;
	private Button btRankingStiker;
	private Button compartir;
	private LinearLayout popupCompartir;
	/**
	 * Keeps this default instance when no sticker in the outfit matches tipo; otherwise getView
	 * replaces it with the match, which the vote callbacks then read.
	 */
	private Stiker stiker = new Stiker();
	/**
	 * Sticker id this row ranks by; it selects the sticker shown and the help text.
	 */
	private int tipo;
	/**
	 * Zero-based index in the list, shown as position + 1 when the outfit has no ranking text.
	 */
	private int position;
	private OnSwipeTouchListener eL;
	private MainActivity.OnPetitionsEvent pe;
	/**
	 * Last row built by getView, used by mostrarAyuda and oscurecerAyuda.
	 */
	private View view;
	/**
	 * View holding btn_menu, which noLoginListener turns pink.
	 */
	private View parent;
	
	/**
	 * Only stores its arguments; no view is built until getView.
	 */
	public RankingOutfitAdapter(Activity c, LayoutInflater inflate, Outfit data, int tipoStiker, int pos,View padre) {
		inflater = inflate;
		outfit = data;
		context = c;
		tipo = tipoStiker;
		position = pos;
		parent=padre;
	}
	
	/**
	 * Each call inflates a fresh row and rebinds every widget field to it, so the fields always
	 * point at the newest row.
	 */
	public View getView() {
		View fila=null;
		
		try{
			// With a null root, the layout_* attributes of the layout's root element are not
			// applied; the list container sets the final size.
			fila = inflater.inflate(R.layout.layout_ranking_outfit_item, null, false);
			view=fila;
			List<Stiker> lStikers = outfit.getStikeroutfit();
			id = (TextView) fila.findViewById(R.id.txt_ranking_id);
			imagen = (ImageView) fila.findViewById(R.id.imagePrenda);
			contador = (TextView) fila.findViewById(R.id.txt_ranking_stiker_contador);
			btLotengo = (Button) fila.findViewById(R.id.bt_lo_tengo);
			btRankingStiker = (Button) fila.findViewById(R.id.bt_ranking_stiker);
			compartir = (Button) fila.findViewById(R.id.bt_compartir_prenda);
			popupCompartir = (LinearLayout) fila.findViewById(R.id.compartirPrendaLayout);
			
			lotengoContador = (TextView) fila.findViewById(R.id.txt_ranking_stiker_lo_tengo_contador); 
			// Stays at 0 until the garments callback below counts the owned garments, or it is
			// hidden for visitors.
			lotengoContador.setText("0");
			
			LinearLayout prendacontainer = (LinearLayout) fila.findViewById(R.id.prendacontainer);
			prendacontainer.setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View v) {
					// MainActivity gets the outfit both through the static field and through the
					// extras; finishing the host activity makes MainActivity replace it without
					// animation.
					Configuracion.verOutfitActual=outfit;
					Intent intent = new Intent(context,MainActivity.class);
					intent.putExtra("action2", "4");
					intent.putExtra("outfit_id", outfit.getIdOutfit());
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					context.startActivity(intent);
					context.finish();
				}
			});
			
			try {
				// Shows a rotating loading placeholder at wrap_content size while the download
				// runs, posted to the UI thread.
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						android.view.ViewGroup.LayoutParams params = imagen.getLayoutParams();
						params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
						params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
						imagen.setLayoutParams(params);
						imagen.setImageResource(R.drawable.loading);
						imagen.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotation));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The bounds must be set before execute so that the decoded image uses them.
			imgDownload = new ImgDownloadCache(context, outfit.getOutfit(), imagen);
			// Image size depends on the screen density
			try {
				// For example, DENSITY_XXHIGH gives a 600 by 600 bound; a density not listed, such
				// as hdpi, falls to 200 by 200.
				if(context.getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_XHIGH){
					imgDownload.setBounds(500, 500);
				}else if(context.getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_XXHIGH){
					imgDownload.setBounds(600, 600);
				}else if(context.getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_XXXHIGH){
					imgDownload.setBounds(700, 700);
				} else{
					imgDownload.setBounds(200, 200);
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}
			imgDownload.execute();
			
			
			// First match wins; with no match, stiker keeps its prior value.
			for (Stiker s : lStikers) {
				if (s.getIdStiker() == tipo) {
					stiker = s;
					break;
				}
			}
			// Server ranking text is preferred; if it is empty, the first row (position 0) shows
			// "1".
			if(TextUtil.isEmpty(outfit.getRanking())){
				id.setText(""+(position + 1));
			}else{
				id.setText(outfit.getRanking());
			}
			
			// Shows the count received with the outfit; a successful vote later shows this count +
			// 1 without changing the stiker object.
			contador.setText(""+stiker.getContador());
			
			if(Configuracion.currentUsuario!=null){
				// User ids 0 and -1 are handled like a missing user: greyed buttons whose clicks
				// go to noLoginListener.
				if(Configuracion.currentUsuario.getIdUsuario() == 0 || Configuracion.currentUsuario.getIdUsuario() == -1) {
					btLotengo.setBackgroundResource(R.drawable.stiker_lotengo_nologueado);
					btLotengo.setOnClickListener(noLoginListener);
					btRankingStiker.setOnClickListener(noLoginListener);
					if (stiker.getIdStiker() == Stiker.STIKER_OUTIFT_ALERTA) {
						btRankingStiker.setBackgroundResource(R.drawable.stiker_alerta_nologueado);
					}
					if (stiker.getIdStiker() == Stiker.STIKER_OUTIFT_MEGUSTA) {
						btRankingStiker.setBackgroundResource(R.drawable.stiker_megusta_nologueado);
					}
				}else{
					if (stiker.getIdStiker() == Stiker.STIKER_OUTIFT_ALERTA) {
						// estado true means this user has already applied the sticker: it is drawn
						// pink and no click listener is attached.
						if (stiker.isEstado()) {
							btRankingStiker.setBackgroundResource(R.drawable.stiker_alerta_rosa);
						} else {
							btRankingStiker.setBackgroundResource(R.drawable.stiker_alerta);
							btRankingStiker.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									StikerController stikerController = new StikerController(stiker);
									// On success the button turns pink and loses its listener, so
									// a second vote cannot be sent; a false or failed query leaves
									// the row unchanged.
									stikerController.addUsuarioOutfit(Configuracion.currentUsuario.getIdUsuario(), outfit.getIdOutfit(), new CallbackParser<String>() {
										@Override
										public void onQueryTrue(String data) {
											btRankingStiker.setBackgroundResource(R.drawable.stiker_alerta_rosa);
											btRankingStiker.setOnClickListener(null);
											contador.setText(""+(stiker.getContador()+1));
										}
										
										@Override
					
										public void onQueryFalse() {
											
										}
										
										@Override
										public void onFailure(Exception e) {
											
										}
									});
								}
							});
						}
					}
					
					// Same flow as the alert sticker, with the like sticker's drawables.
					if (stiker.getIdStiker() == Stiker.STIKER_OUTIFT_MEGUSTA) {
						if (stiker.isEstado()) {
							btRankingStiker.setBackgroundResource(R.drawable.stiker_megusta_rosa);
						} else {
							btRankingStiker.setBackgroundResource(R.drawable.stiker_megusta);
							btRankingStiker.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									StikerController stikerController = new StikerController(stiker);
									stikerController.addUsuarioOutfit(Configuracion.currentUsuario.getIdUsuario(), outfit.getIdOutfit(), new CallbackParser<String>() {
										@Override
										public void onQueryTrue(String data) {
											btRankingStiker.setBackgroundResource(R.drawable.stiker_megusta_rosa);
											btRankingStiker.setOnClickListener(null);
											contador.setText(""+(stiker.getContador()+1));
										}
		
										@Override
				
										public void onQueryFalse() {
									
										}
									
										@Override
										public void onFailure(Exception e) {
									
										}
									});
									
								}
							});
						}
					}
				}
			}else{
				// No user at all: same visitor look and listeners as ids 0 and -1.
				btLotengo.setBackgroundResource(R.drawable.stiker_lotengo_nologueado);
				btLotengo.setOnClickListener(noLoginListener);
				btRankingStiker.setOnClickListener(noLoginListener);
				if (stiker.getIdStiker() == Stiker.STIKER_OUTIFT_ALERTA) {
					btRankingStiker.setBackgroundResource(R.drawable.stiker_alerta_nologueado);
				}
				if (stiker.getIdStiker() == Stiker.STIKER_OUTIFT_MEGUSTA) {
					btRankingStiker.setBackgroundResource(R.drawable.stiker_megusta_nologueado);
				}
			}
					
			
			compartir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each press toggles the popup between shown and gone.
					if(popupCompartir.getVisibility()!=View.VISIBLE){
						popupCompartir.setVisibility(View.VISIBLE);
					}else{
						popupCompartir.setVisibility(View.GONE);
					}
				}
			});
			// The popup starts hidden on every new row.
			popupCompartir.setVisibility(View.GONE);
			Button face_bt=(Button) fila.findViewById(R.id.compartir_face_outfit);
			Button tweet_bt=(Button) fila.findViewById(R.id.compartir_tweet_outfit);
			
			face_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent= new Intent(context,SocialActivity.class);
					// Facebook sends action 4 and Twitter action 3; both use class 10 and request
					// code 22286, so the result returns to the host activity's onActivityResult.
					intent.putExtra("action", 4);
					intent.putExtra("class", 10);
					intent.putExtra("data", outfit);
					context.startActivityForResult(intent,22286);
					popupCompartir.setVisibility(View.GONE);
				}
			});
			tweet_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent= new Intent(context,SocialActivity.class);
					intent.putExtra("action", 3);
					intent.putExtra("class", 10);
					intent.putExtra("data", outfit);
					context.startActivityForResult(intent,22286);
					popupCompartir.setVisibility(View.GONE);
				}
			});
			
			// Only positive user ids fetch the garments. The callback counts STIKER_LOTENGO
			// stickers with estado true across all garments. For example, with two of three
			// garments marked, the counter shows "2" in pink; with zero, the "not owned"
			// background is set and the text stays "0".
			if(Configuracion.currentUsuario!=null && Configuracion.currentUsuario.getIdUsuario()>0){
				OutfitController oc = new OutfitController(outfit);
				oc.getPrendas(new CallbackParser<List<Prenda>>() {
					
					// Reset at the start of each callback, so a repeated callback does not add to
					// an old total.
					private int contadorLotengos;

					@Override
					public void onQueryTrue(List<Prenda> data) {
						contadorLotengos=0;
						for(Prenda p:data){
							for(Stiker s:p.getStikerprenda()){
								if(s.getIdStiker()==Stiker.STIKER_LOTENGO && s.isEstado()){
									contadorLotengos++;
								}
							}
						}
						if(contadorLotengos==0){
							btLotengo.setBackgroundResource(R.drawable.stiker_nolotengo_t);
						}else{
							btLotengo.setBackgroundResource(R.drawable.bt_outfit_lotengo_t);
							lotengoContador.setTextColor(context.getResources().getColor(R.color.rosa_wtw));
							lotengoContador.setText(""+contadorLotengos);
						}
					}
					
					@Override
					public void onQueryFalse() {
						
					}
					
					@Override
					public void onFailure(Exception e) {
						
					}
				});
			}else{
				// Visitors see a greyed button and no counter.
				btLotengo.setBackgroundResource(R.drawable.stiker_lotengo_t_nologueado);
				lotengoContador.setVisibility(View.GONE);
			}
			// Help text follows the sticker type; other types keep the layout's default text.
			if(tipo==Stiker.STIKER_OUTIFT_MEGUSTA){
				TextView mg=(TextView) fila.findViewById(R.id.ayuda_txt_megusta);
				mg.setText(R.string.ayuda_prendas_megusta);
			}
			if(tipo==Stiker.STIKER_OUTIFT_ALERTA){
				TextView mg=(TextView) fila.findViewById(R.id.ayuda_txt_megusta);
				mg.setText(R.string.ayuda_prendas_alerta);
			}
			// eL may still be null here if setOnEventListener was not called first.
			fila.setOnTouchListener(eL);
		}catch(Exception e){
			// A fault in the data leaves the row as far as it was built; trying again gives the
			// same fault.
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			// Free memory and retry building the row
			System.gc();
			return this.getView();
		}
		return fila;
	}
	
	public void setOnEventListener(OnSwipeTouchListener eventListener){
		eL = eventListener;
	}
	/**
	 * Created with the adapter, so it exists before getView assigns it. It shows the "not logged
	 * in" toast; if a petitions listener is set, it opens the menu, marks btn_menu pink on the
	 * parent and requests login, otherwise it only logs.
	 */
	private View.OnClickListener noLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogNo(context.getString(R.string.error_no_logueado));
			if(pe!=null){
				pe.mostrarMenu(true, false);
				parent.findViewById(R.id.btn_menu).setBackgroundResource(R.drawable.menu_rosa);
				pe.onLoginRegisterPetition();
			}else{
				Log.i("Petitions event","null");
			}
		}
	};
	
	private void LogOk(String text) {
		CustomToast.makeText(context, text, CustomToast.TIPO_RESULT_OK, 2000).show();
	}
	
	/**
	 * Shows an error-style toast for 2000 ms.
	 */
	private void LogNo(String text) {
		CustomToast.makeText(context, text, CustomToast.TIPO_RESULT_NO, 2000).show();
	}
	
	private void LogWarn(String text) {
		CustomToast.makeText(context, text, CustomToast.TIPO_ADVERTENCIA, 2000).show();
	}
	public void setPetitionsEvent(MainActivity.OnPetitionsEvent petitionListener){
		pe = petitionListener;
	}
	
	/**
	 * Does nothing before the first getView or if the row lacks layout_ayuda.
	 */
	public void mostrarAyuda(boolean estado){
    	if(view!=null && view.findViewById(R.id.layout_ayuda)!=null){
    		if(estado){
    			view.findViewById(R.id.layout_ayuda).setVisibility(View.VISIBLE);
    		}else{
    			view.findViewById(R.id.layout_ayuda).setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * Shows or hides the full help overlay; when ultimo is true it also replaces the overlay's
     * params with a fixed 1000 by 1000 RelativeLayout size, which hiding does not undo.
     */
    public void oscurecerAyuda(boolean estado,boolean ultimo){
    	if(view!=null && view.findViewById(R.id.layout_ayuda_full)!=null){
	    	if(estado){
	    		view.findViewById(R.id.layout_ayuda_full).setVisibility(View.VISIBLE);
	    		if(ultimo){
	    			view.findViewById(R.id.layout_ayuda_full).setLayoutParams(new android.widget.RelativeLayout.LayoutParams(1000, 1000));
	    		}
	    	}else{
	    		view.findViewById(R.id.layout_ayuda_full).setVisibility(View.GONE);
	    	}
    	}
    }
}
