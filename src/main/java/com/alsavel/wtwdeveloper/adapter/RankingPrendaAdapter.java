/*
 * Builds one ranking row for a single Prenda and wires its buttons. getView inflates the layout,
 * picks the sticker whose id equals tipo, starts the image download, and then sets each button's
 * background and click listener. Those choices depend on the current user and on whether the
 * sticker is already active. Sticker taps go through StikerController.addUsuarioPrenda. Its
 * callbacks update the button and the counter on success, and they ignore a false answer or a
 * failure. The built row is kept in a field, so mostrarAyuda and oscurecerAyuda can show or hide
 * its help layers afterwards; before getView has run they do nothing.
 */
package com.alsavel.wtwdeveloper.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.MainActivity;
import com.alsavel.wtwdeveloper.SocialActivity;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.Stiker;
import com.alsavel.wtwdeveloper.bean.controller.StikerController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.util.ImgDownloadCache;
import com.alsavel.wtwdeveloper.util.OnSwipeTouchListener;
import com.alsavel.wtwdeveloper.util.TextUtil;
import com.alsavel.wtwdeveloper.view.CustomToast;

import java.util.Iterator;
import java.util.List;

public class RankingPrendaAdapter {

	/**
	 * The sticker shown by the row's main button. It starts as a blank Stiker so the code never
	 * reads null when prenda has no sticker with the id given by tipo.
	 */
	private Stiker stiker = new Stiker();
	private Stiker stkLotengo = new Stiker();
	private LayoutInflater inflater;
	private Prenda prenda;
	private Activity context;
	/**
	 * Set through setPetitionsEvent. While it is null, noLoginListener only shows the toast.
	 */
	private MainActivity.OnPetitionsEvent pe;
	private Button btLotengo, btRankingStiker, compartir;
	private TextView id, contador;
	/**
	 * The sticker id this row ranks by. Compared with STIKER_MEGUSTA, STIKER_LOTENGO and
	 * STIKER_ALERTA to pick the sticker, the icons and the help texts.
	 */
	private int tipo;
	/**
	 * Compared with Stiker.RANKING_INDIVIDUAL and RANKING_GLOBAL to change the lo tengo icons and
	 * help texts.
	 */
	private int ranking;
	private LinearLayout popupCompartir;
	private OnSwipeTouchListener ostl;
	/**
	 * Zero-based index of the row. It is used only when prenda carries no ranking text of its own.
	 */
	private int position;

	/**
	 * @param context
	 *            parent activity
	 * @param tipo
	 *            (1= me gusta, 2= lo tengo, 3= alerta)
	 */
	public RankingPrendaAdapter(Activity context, LayoutInflater inflater,
			Prenda object, int tipo, int ranking, int posicion,
			OnSwipeTouchListener onSwipeListener, View parent) {
		// Only stores its arguments; the views are built later in getView. parent must be a view
		// that contains btn_menu, because noLoginListener looks that button up in it.
		this.inflater = inflater;
		prenda = object;
		this.context = context;
		this.tipo = tipo;
		this.ranking = ranking;
		ostl = onSwipeListener;
		position = posicion;
		this.parent = parent;
	}

	/**
	 * Takes effect only on the next getView call, because the listener is attached to the row when
	 * the row is built.
	 */
	public void setOnTouchListener(OnSwipeTouchListener onSwipeListener) {
		this.ostl = onSwipeListener;
	}

	/**
	 * Each call inflates a new row and overwrites the widget fields. Listeners made by an earlier
	 * call read those fields, so after a second call they update the newest row's widgets.
	 */
	public View getView() {
		View fila = null;
		try {
			// Tomamos el view del inflater
			fila = inflater.inflate(R.layout.layout_ranking_prenda_item, null,
					false);
			// Kept so the help methods can reach this row after getView returns.
			view = fila;

			// The last sticker whose id equals tipo becomes the one the row shows. The id 2 sticker
			// is also kept for the separate lo tengo button, so when tipo is 2 both fields point
			// to the same object. If none matches, a field keeps its default new Stiker().
			List<Stiker> lStikers = prenda.getStikerprenda();
			Iterator<Stiker> iter = lStikers.iterator();
			while (iter.hasNext()) {
				Stiker s = iter.next();
				if (s.getIdStiker() == tipo) {
					stiker = s;
				}
				if (s.getIdStiker() == Stiker.STIKER_LOTENGO) {
					stkLotengo = s;
				}
			}

			// cargamos los id's que posee cada objeto del item
			id = (TextView) fila.findViewById(R.id.txt_ranking_id);
			final ImageView imagen = (ImageView) fila
					.findViewById(R.id.imagePrenda);
			
			// Tapping the image opens prenda's web link through an ACTION_VIEW intent shown in an
			// app chooser.
			imagen.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Uri u = Uri.parse(prenda.getEnlaceWeb());
			    	// Create the Intent from our Uri for the browser.
					Intent intent = new Intent(Intent.ACTION_VIEW, u);
			    	String title = context.getResources().getString(R.string.chooser_title); 
			    	// Create intent to show the chooser dialog 
			    	Intent chooser = Intent.createChooser(intent, title);		    	
			    	// Verify the original intent will resolve to at least one activity
			    	if (intent.resolveActivity(context.getPackageManager()) != null) {
						context.startActivity(chooser);
					}else{
						// Apps may be hidden from resolveActivity; with none at all the tap does nothing.
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
			    	
				}			
			});
			
			contador = (TextView) fila
					.findViewById(R.id.txt_ranking_stiker_contador);
			btLotengo = (Button) fila.findViewById(R.id.bt_lo_tengo);

			// A user with id 0 gets the offline look on the separate lo tengo button.
			if (Configuracion.currentUsuario != null && Configuracion.currentUsuario.getIdUsuario() == 0) {
				btLotengo.setBackgroundResource(R.drawable.bt_outfit_lotengo_offline);
			}

			// In an individual lo tengo ranking the main button already shows that sticker, so the
			// separate button is hidden.
			if(ranking==Stiker.RANKING_INDIVIDUAL && tipo==Stiker.STIKER_LOTENGO){
				btLotengo.setVisibility(View.GONE);
			}
			
			btRankingStiker = (Button) fila
					.findViewById(R.id.bt_ranking_megusta_etc);

			compartir = (Button) fila.findViewById(R.id.bt_compartir_prenda);
			popupCompartir = (LinearLayout) fila
					.findViewById(R.id.compartirPrendaLayout);

			// The server's rank text wins. If it is empty, the row shows its one-based position;
			// for example, position 4 gives "5".
			if (TextUtil.isEmpty(prenda.getRanking())) {
				id.setText("" + (position + 1));
			} else {
				id.setText(prenda.getRanking());
			}
			// If no sticker matched tipo, this shows the blank default sticker's counter.
			contador.setText("" + stiker.getContador());

			// The loading drawable spins in the image view while ImgDownloadCache fetches
			// prenda.getPrenda() into it.
			imagen.setImageResource(R.drawable.loading);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
			imagen.setLayoutParams(lp);
			imagen.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotation));
			
			ImgDownloadCache imgDownload = new ImgDownloadCache(context,
					prenda.getPrenda(), imagen);
			// Bounds are picked by exact density: xhigh gives 500, xxhigh 600, xxxhigh 700. Any
			// other value, such as hdpi or an in-between density like 420 dpi, falls back to 200.
			if(context.getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_XHIGH){
				imgDownload.setBounds(500,500);
			}else if(context.getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_XXHIGH){
				imgDownload.setBounds(600,600);
			}else if(context.getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_XXXHIGH){
				imgDownload.setBounds(700,700);
			}else{
				imgDownload.setBounds(200, 200);
			}
			
			imgDownload.execute();

			Log.w("------URL RANKING PRENDA------", "" + position + ":"
					+ prenda.getPrenda());

			// Only a current user whose id is neither -1 nor 0 gets the working sticker buttons;
			// everyone else goes to the no-login branch.
			if(Configuracion.currentUsuario != null && Configuracion.currentUsuario.getIdUsuario() != -1 && Configuracion.currentUsuario.getIdUsuario() != 0 ){
				// An active alert sticker only shows the pink icon and gets no listener. An
				// inactive one gets a listener that adds the sticker.
				if (stiker.getIdStiker() == Stiker.STIKER_ALERTA) {// ALERTA
					if (stiker.isEstado() == true) {
						btRankingStiker
								.setBackgroundResource(R.drawable.stiker_alerta_rosa);
					} else {
						btRankingStiker
								.setBackgroundResource(R.drawable.stiker_alerta);
						btRankingStiker
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {

										StikerController stikerController = new StikerController(
												stiker);
										stikerController.addUsuarioPrenda(
												Configuracion.currentUsuario
														.getIdUsuario(),
														prenda.getIdPrenda(),
												new CallbackParser<String>() {
													@Override
													public void onQueryTrue(
															String data) {
														// Success turns the icon pink and removes the
														// listener, so the sticker cannot be added twice.
														// The counter is computed from the unchanged stored
														// count, so a count of 7 shows 8.
														btRankingStiker
																.setBackgroundResource(R.drawable.stiker_alerta_rosa);
														btRankingStiker.setOnClickListener(null);
														contador.setText(""
																+ (stiker.getContador() + 1));
													}

													@Override
													public void onQueryFalse() {
													}

													@Override
													public void onFailure(
															Exception e) {
													}
												});

									}
								});
					}
				}
	
				// Same pattern as the alert sticker, with the me gusta icons.
				if (stiker.getIdStiker() == Stiker.STIKER_MEGUSTA) {// ME GUSTA
					if (stiker.isEstado() == true) {
						btRankingStiker
								.setBackgroundResource(R.drawable.stiker_megusta_rosa);
					} else {
						btRankingStiker
								.setBackgroundResource(R.drawable.stiker_megusta);
						btRankingStiker
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
	
										StikerController stikerController = new StikerController(
												stiker);
										stikerController.addUsuarioPrenda(
												Configuracion.currentUsuario
														.getIdUsuario(),
														prenda.getIdPrenda(),
												new CallbackParser<String>() {
													@Override
													public void onQueryTrue(
															String data) {
														// As with the alert sticker, the new count is shown
														// but not stored back into stiker.
														btRankingStiker
																.setBackgroundResource(R.drawable.stiker_megusta_rosa);
														btRankingStiker.setOnClickListener(null);
														contador.setText(""
																+ (stiker.getContador() + 1));
													}
	
													@Override
													public void onQueryFalse() {
													}
	
													@Override
													public void onFailure(
															Exception e) {
													}
												});
									}
								});
					}
				}
	
				// An active lo tengo sticker shows stiker_lotengo, or the _t variant in an
				// individual ranking. An inactive one gets a listener that adds it.
				if (stiker.getIdStiker() == Stiker.STIKER_LOTENGO) {// LO TENGO
					if (stiker.isEstado() == true) {
					
						btRankingStiker
								.setBackgroundResource(R.drawable.stiker_lotengo);
						
						if(ranking==Stiker.RANKING_INDIVIDUAL){
							btRankingStiker
							.setBackgroundResource(R.drawable.stiker_lotengo_t);
						}
					
					} else {
						btRankingStiker
								.setBackgroundResource(R.drawable.stiker_nolotengo);
						btRankingStiker
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
	
										StikerController stikerController = new StikerController(
												stiker);
										stikerController.addUsuarioPrenda(
												Configuracion.currentUsuario
														.getIdUsuario(),
														prenda.getIdPrenda(),
												new CallbackParser<String>() {
													@Override
													public void onQueryTrue(
															String data) {
														btRankingStiker
																.setBackgroundResource(R.drawable.stiker_lotengo);
														btRankingStiker.setOnClickListener(null);
														// Adding lo tengo from the main button also switches
														// the separate button to its active look.
														btLotengo
														.setBackgroundResource(R.drawable.stiker_lotengo_t);
														contador.setText(""
																+ (stiker.getContador() + 1));
													}
	
													@Override
													public void onQueryFalse() {
													}
	
													@Override
													public void onFailure(
															Exception e) {
													}
												});
	
									}
								});
					}
				}
	
				// The separate button follows the id 2 sticker's own state, not the sticker chosen
				// by tipo. Its listener is set only while that sticker is active, and it sends a
				// new Stiker(Stiker.STIKER_LOTENGO, false, "").
				if (stkLotengo.isEstado()) {
					btLotengo
							.setBackgroundResource(R.drawable.stiker_lotengo_t);
	
					btLotengo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
	
							StikerController stikerController = new StikerController(
									new Stiker(Stiker.STIKER_LOTENGO, false, ""));
							stikerController.addUsuarioPrenda(
									Configuracion.currentUsuario.getIdUsuario(),
									prenda.getIdPrenda(),
									new CallbackParser<String>() {
										@Override
										public void onQueryTrue(String data) {
											// Only the background changes. The listener stays, so
											// every further tap sends the request again.
											btLotengo
													.setBackgroundResource(R.drawable.stiker_lotengo);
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
				} else {
					btLotengo.setBackgroundResource(R.drawable.stiker_nolotengo_t);
				}
			}else{
				
				// Without a usable user, both buttons show the not-logged-in icons and lead to
				// noLoginListener instead of any server call.
				btLotengo.setBackgroundResource(R.drawable.stiker_lotengo_t_nologueado);
				
				btLotengo.setOnClickListener(noLoginListener);
				btRankingStiker.setOnClickListener(noLoginListener);

				// The main button's not-logged-in icon still depends on which sticker tipo
				// selected.
				if (stiker.getIdStiker() == Stiker.STIKER_ALERTA) {
					btRankingStiker
							.setBackgroundResource(R.drawable.stiker_alerta_nologueado);
				}
				if(stiker.getIdStiker() == Stiker.STIKER_MEGUSTA){
					btRankingStiker
					.setBackgroundResource(R.drawable.stiker_megusta_nologueado);
				}
				if(stiker.getIdStiker() == Stiker.STIKER_LOTENGO){
					btRankingStiker
					.setBackgroundResource(R.drawable.stiker_lotengo_nologueado);
				}
				
			}

			// The share button toggles the popup with the social options.
			compartir.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupCompartir.getVisibility() != View.VISIBLE) {
						popupCompartir.setVisibility(View.VISIBLE);
					} else {
						popupCompartir.setVisibility(View.GONE);
					}
				}
			});

			// The popup starts hidden on every newly built row.
			popupCompartir.setVisibility(View.GONE);

			final Button face_bt = (Button) fila
					.findViewById(R.id.compartir_face_outfit);
			final Button tweet_bt = (Button) fila
					.findViewById(R.id.compartir_tweet_outfit);

			face_bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Facebook and tweet sharing differ only in the action extra (4 here, 3
					// below). Both send class 11 and the prenda, and both use request code 22286,
					// so the result comes back to context.
					Intent i = new Intent(context, SocialActivity.class);
					i.putExtra("action", 4);
					i.putExtra("class", 11);
					i.putExtra("data", prenda);
					context.startActivityForResult(i, 22286);
					// The popup closes once the share screen is launched.
					popupCompartir.setVisibility(View.GONE);
				}
			});

			tweet_bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Same extras as the Facebook button except action 3.
					Intent i = new Intent(context, SocialActivity.class);
					i.putExtra("action", 3);
					i.putExtra("class", 11);
					i.putExtra("data", prenda);
					context.startActivityForResult(i, 22286);
					popupCompartir.setVisibility(View.GONE);
				}
			});


			// The help texts follow tipo. For lo tengo they also depend on whether the ranking is
			// global or individual.
			if(tipo==Stiker.STIKER_MEGUSTA)
			{				
				((TextView) fila.findViewById(R.id.ayuda_txt_megusta)).setText(R.string.ayuda_prendas_megusta);
				((TextView) fila.findViewById(R.id.ayuda_txt_tengo)).setText(R.string.ayuda_prendas_mira_latengo);
			}
			if(tipo==Stiker.STIKER_ALERTA)
			{
				((TextView) fila.findViewById(R.id.ayuda_txt_megusta)).setText(R.string.ayuda_prendas_alerta);
				((TextView) fila.findViewById(R.id.ayuda_txt_tengo)).setText(R.string.ayuda_prendas_mira_latengo);	
			}				
			if(tipo==Stiker.STIKER_LOTENGO){

				if(ranking==Stiker.RANKING_GLOBAL)
				{
					((TextView) fila.findViewById(R.id.ayuda_txt_megusta)).setText(R.string.ayuda_prendas_lotengo);	
				}
				else
				{
					((TextView) fila.findViewById(R.id.ayuda_txt_megusta)).setText("");
				}

				if(ranking==Stiker.RANKING_GLOBAL)
				{
					((TextView) fila.findViewById(R.id.ayuda_txt_tengo)).setText(R.string.ayuda_prendas_mira_latengo);
				}
				else
				{
					((TextView) fila.findViewById(R.id.ayuda_txt_tengo)).setText(R.string.ayuda_prendas_cuantas_la_tienen);
				}

			}

			// The swipe listener covers the whole row, not just one child view.
			fila.setOnTouchListener(ostl);
			
			return fila;

		} catch (Exception e) {
			// A fault in the data leaves the row as far as it was built; trying again gives the
			// same fault.
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// After an out-of-memory error the whole row is rebuilt from scratch by calling
			// getView again once garbage collection has been requested. If memory is still short,
			// the same path repeats.
			System.gc();
			return getView();
		}
		// retornamos el view
		return fila;
	}

	public void setPetitionsEvent(MainActivity.OnPetitionsEvent petitionListener) {
		this.pe = petitionListener;
	}

	/**
	 * The toast helpers show text for 2000 with the matching CustomToast style.
	 */
	private void LogOk(String text) {
		CustomToast.makeText(context, text, CustomToast.TIPO_RESULT_OK, 2000).show();
	}

	private void LogNo(String text) {
		CustomToast.makeText(context, text, CustomToast.TIPO_RESULT_NO, 2000).show();
	}

	private void LogWarn(String text) {
		CustomToast.makeText(context, text, CustomToast.TIPO_ADVERTENCIA, 2000).show();
	}

	/**
	 * Shared by both buttons when no user may act. It always shows the not-logged-in toast. With
	 * pe set, it also opens the menu, tints parent's btn_menu pink and asks for login or
	 * registration.
	 */
	private OnClickListener noLoginListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			LogNo(context.getString(R.string.error_no_logueado));
			if (pe != null) {
				pe.mostrarMenu(true,false);
				parent.findViewById(R.id.btn_menu).setBackgroundResource(R.drawable.menu_rosa);
				pe.onLoginRegisterPetition();
			}

		}
	};

	
	/**
	 * The view passed to the constructor; noLoginListener looks up btn_menu in it.
	 */
	private View parent;
	/**
	 * The row last built by getView, or null before the first call.
	 */
	private View view;
	/**
	 * Shows or hides the row's layout_ayuda. It does nothing before getView or if the layout lacks
	 * that view.
	 */
	public void mostrarAyuda(boolean estado) {
		if(view!=null)
		{
			if(view.findViewById(R.id.layout_ayuda)!=null)
			{
				if(estado)
					view.findViewById(R.id.layout_ayuda).setVisibility(View.VISIBLE);
				else
					view.findViewById(R.id.layout_ayuda).setVisibility(View.GONE);		
			}
		}
	}
	
	/**
	 * Shows or hides the layout_ayuda_full overlay. When ultimo is true it also sets 1000 by 1000
	 * RelativeLayout params on the overlay. Hiding leaves that size in place.
	 */
	public void oscurecerAyuda(boolean estado, boolean ultimo) {
		if(view!=null)
		{
			if(view.findViewById(R.id.layout_ayuda_full)!=null)
			{
				if(estado){
					view.findViewById(R.id.layout_ayuda_full).setVisibility(View.VISIBLE);
					if(ultimo)
					view.findViewById(R.id.layout_ayuda_full).setLayoutParams(new RelativeLayout.LayoutParams(1000,1000));
				}else{
					view.findViewById(R.id.layout_ayuda_full).setVisibility(View.GONE);
				}
			}
		}
	}
	

}
