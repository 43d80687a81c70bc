/*
 * Builds the list item for one garment and wires its controls. The constructor only stores the
 * garment, activity, inflater, position and parent. getView inflates the layout, keeps each widget
 * in a field, fills in the shop name and price, starts the image load and sets the listeners. The
 * sticker buttons depend on whether Configuracion.currentUsuario is logged in and on each
 * sticker's estado, and votes go through StikerController. setImageBitmap, mostrarAyuda and
 * oscurecerAyuda act on the widgets getView stored, and SetOnTouchListener only takes effect if it
 * is called before getView.
 */
package com.alsavel.wtwdeveloper.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.alsavel.wtwdeveloper.util.ImagenUtil;
import com.alsavel.wtwdeveloper.util.ImgDownloadCache;
import com.alsavel.wtwdeveloper.util.OnSwipeTouchListener;
import com.alsavel.wtwdeveloper.util.TextUtil;
import com.alsavel.wtwdeveloper.view.CustomToast;

import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.List;

public class PrendaAdapter {
	
	
	private TextView tiendaTextView,precioTextView,contadorMegusta,contadorAlerta,contadorLoTienen;
	private ImageView prendaImageView;
	private Prenda p;
	private Button lotengo,megusta,lotienen,alerta,face_bt,tweet_bt;
	private Activity context;
	private Stiker stkMegusta,stkAlerta,stkLotengo;
	/**
	 * Root of the most recently inflated item. It is set by getView and is still null before the
	 * first call.
	 */
	private View view;
	private View parent;
	private LayoutInflater inflador;
	private Typeface tf;
	/**
	 * Told of each bitmap CustomRunnable decodes, together with this item's position.
	 */
	private OnSuccesfullyDownload onDownload;
	private LinearLayout compartirLayout;
	private Button compartir;
	/**
	 * The index handed to onDownloadPic, so the listener knows which item the bitmap belongs to.
	 */
	private int position;
	/**
	 * Read once, when getView attaches it to the root view, so a listener set afterwards is never
	 * attached.
	 */
	private View.OnTouchListener ostl;
	/**
	 * Read at click time by noLoginListener. While it is null, that listener only shows the toast.
	 */
	private MainActivity.OnPetitionsEvent pe;
	
	/**
	 * Per-task callback that CustomRunnable hands the decoded bitmap to.
	 */
	interface OnFinishRunnable
	{
		void onFinish(Bitmap b);
	}
	
	interface OnSuccesfullyDownload
	{
		void onDownloadPic(int pos,Bitmap b);
	}
	
	/**
	 * Download task: it asks the server's imagen.php for requestUrl scaled to x by y, decodes the
	 * stream and downsamples it with ImagenUtil. It then calls ofn and onDownload on whatever
	 * thread runs it. Any exception runs the same steps once more, and a second failure is only
	 * logged, so neither callback fires.
	 */
	private class CustomRunnable implements Runnable
	{
		private String requestUrl;
		private int x;
		private int y;
		private OnFinishRunnable ofn;
		public Bitmap decodedPic;
		
		public CustomRunnable(String request,int x,int y,OnFinishRunnable ofr)
		{
			this.requestUrl = request;
			this.x = x;
			this.y = y;
			this.ofn = ofr;
			
		}

		@Override
		public void run() {
			
			try
			{
				
				System.gc();
				// For requestUrl "a.jpg" and 200 by 200 this requests the server URL followed by
				// "/imagen.php?url=a.jpg&x=200&y=200".
				URL url = new URL(Configuracion.getURLServer()+"/imagen.php?url=" + requestUrl + "&x=" + x + "&y=" + y);
		
				URLConnection conn = url.openConnection();
		
				// If decodeStream returns null, an exception is thrown before the callbacks at the
				// latest on recycle, so a bad reply takes the retry path.
				Bitmap pic = BitmapFactory.decodeStream(conn.getInputStream());
				decodedPic = ImagenUtil.decodeSampledBitmapFromBitmap(pic, x, y);
				pic.recycle();
				if(conn.getInputStream().markSupported())
					conn.getInputStream().reset();
				// Each successful decode waits 500 ms before either callback runs.
				Thread.sleep(500);
				if(ofn != null)
					ofn.onFinish(decodedPic);
				
				if(onDownload != null)
					onDownload.onDownloadPic(position, decodedPic);
				
				
			}catch(Exception e)
			{
				
				Log.i("DOWNLOADING",e.toString());
				
				// Second attempt after a failed download
				try
				{
					
					System.gc();
					URL url = new URL(Configuracion.getURLServer()+"/imagen.php?url=" + requestUrl + "&x=" + x + "&y=" + y);
			
					URLConnection conn = url.openConnection();
			
					Bitmap pic = BitmapFactory.decodeStream(conn.getInputStream());
					decodedPic = ImagenUtil.decodeSampledBitmapFromBitmap(pic, x, y);
					pic.recycle();
					if(conn.getInputStream().markSupported())
						conn.getInputStream().reset();
					Thread.sleep(500);
					if(ofn != null)
						ofn.onFinish(decodedPic);
					
					if(onDownload != null)
						onDownload.onDownloadPic(position, decodedPic);
					
				}catch(Exception e2)
				{
					
					// A second failure is only logged. No callback reports it, so listeners must
					// not wait for one.
					Log.i("DOWNLOADINGG",e2.toString());
					
				}
				
			}finally
			{
				// The gc request runs after both success and failure.
				System.gc();
			}
			
		}
		
	}
	
	
	/**
	 * "##.00" always gives two decimals and may drop a zero integer part, in the default locale's
	 * separator: 5 gives "5.00", 19.9 gives "19.90" and 0.5 gives ".50".
	 */
	DecimalFormat df;
	
	public void setOnDownloadListener(OnSuccesfullyDownload onDownload)
	{
		
		this.onDownload = onDownload;
		
	}
	
	/**
	 * prendaImageView is assigned only in getView, so this needs getView to have run first.
	 */
	public void setImageBitmap(Bitmap bm)
	{
		
		prendaImageView.setImageBitmap(bm);
		
	}

	private ImgDownloadCache img;
	
	/**
	 * Only stores its arguments and loads the typeface; no view exists until getView is called.
	 */
	public PrendaAdapter(Activity context,LayoutInflater inflater,Prenda p,int position,View parent)
	{
		super();
		df = new DecimalFormat("##.00");
		this.p = p;
		this.context = context;
		this.position = position; 

		
		this.inflador = inflater;

		Log.i("getLeitura", "entra leitura");
		if(context == null)
		{
			Log.i("context","context es null");
		}
		tf = TextUtil.getLeitura(context);
		
		Log.i("getLeitura", "pasa leitura");
		this.parent = parent;
		
	}

	protected void finalize() throws Throwable {
		
		super.finalize();
		
	}
	
	/**
	 * Given to alerta and megusta once their sticker is set; it shows an error toast and sends
	 * nothing.
	 */
	private View.OnClickListener yaVotadoListener = new View.OnClickListener()
	{
		public void onClick(View v) {
			LogNo(context.getString(R.string.error_ya_votado_prenda));
		}
	};
	
	/**
	 * Given to both lo-tengo buttons together once that sticker is set.
	 */
	private View.OnClickListener yaLoTengoListener = new View.OnClickListener()
	{
		public void onClick(View v) {
			LogNo(context.getString(R.string.error_ya_lo_tengo));
		}
	};
	
	/**
	 * For users who are not logged in: a toast, then, if pe is set, it opens the menu, recolours
	 * the menu button found in parent and asks for login or registration.
	 */
	private View.OnClickListener noLoginListener = new View.OnClickListener()
	{
		public void onClick(View v) {
			
			
			CustomToast.makeText(context,context.getString(R.string.error_no_logueado),CustomToast.TIPO_RESULT_OK,1000).show();
			if(pe != null)
            {
                pe.mostrarMenu(true, false);
                parent.findViewById(R.id.btn_menu).setBackgroundResource(R.drawable.menu_rosa);
                pe.onLoginRegisterPetition();
            }
			
		}
	};
	
	/**
	 * Inflates a new item on every call without reusing a view, and points every widget field at
	 * the new one. Earlier views keep their listeners, which now act through these fields. On
	 * OutOfMemoryError it requests garbage collection and builds the whole view again from the
	 * start.
	 */
	public View getView(){
			
		// With a null sticker list the counts and the image load are skipped, and the three
		// stickers stay the freshly made Stiker objects.
		List<Stiker> lStikers = p.getStikerprenda();
		View convertView = null;
		
		try
		{
			
			
			convertView = inflador.inflate(R.layout.layout_prenda_item, null, false);
			view = convertView;
				
			tiendaTextView = (TextView) view.findViewById(R.id.prenda_texto_tittle);
			precioTextView = (TextView) view.findViewById(R.id.prenda_texto_precio);
			tiendaTextView.setTypeface(tf);
			precioTextView.setTypeface(tf);
			
			
			prendaImageView = (ImageView)view.findViewById(R.id.imagePrenda);
			
			contadorMegusta = (TextView) view.findViewById(R.id.txt_prenda_megusta);
			contadorAlerta = (TextView) view.findViewById(R.id.txt_prenda_tendencia);
			contadorLoTienen = (TextView) view.findViewById(R.id.txt_prenda_lo_tengo);
			
			lotengo = (Button) view.findViewById(R.id.bt_lo_tengo);
			megusta = (Button) view.findViewById(R.id.bt_prenda_megusta);
			lotienen = (Button) view.findViewById(R.id.bt_prenda_lo_tengo);
			alerta = (Button) view.findViewById(R.id.bt_prenda_tendencia);
			
			compartir = (Button) view.findViewById(R.id.bt_compartir_prenda);
			compartirLayout = (LinearLayout) view.findViewById(R.id.compartirPrendaLayout);
				
			
			// Html.fromHtml turns entities in the shop name into characters, so "A&amp;B" shows as
			// " A&B". The string concatenation drops any styling.
			tiendaTextView.setText(" " +  Html.fromHtml(p.getTienda()));
			precioTextView.setText(df.format(p.getPrecio()) + " " + p.getMonedaSimbolo());
			
			prendaImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Uri u;
					// Tapping the image opens the garment's web link.
					u = Uri.parse(p.getEnlaceWeb());
					
					Intent intent = new Intent(Intent.ACTION_VIEW, u);
					String title = context.getResources().getString(R.string.chooser_title);
										
					
					Intent chooser = Intent.createChooser(intent, title);
					
					if (intent.resolveActivity(context.getPackageManager()) != null) 
					{
			            context.startActivity(chooser);
			        }else
			        {
			        	// Apps may be hidden from resolveActivity; with none at all the tap does
			        	// nothing.
			        	try {
			    			context.startActivity(intent);
			        	} catch (ActivityNotFoundException e) {
			        		e.printStackTrace();
			        	}
				    }
					
				
				}
				
			});
			
			stkMegusta = new Stiker();
			stkLotengo = new Stiker();
			stkAlerta = new Stiker();
			
			if(lStikers!=null)
			{
				
				// Keep the first sticker of each kind
				for(Stiker stikers : lStikers)
        		{
					switch(stikers.getIdStiker()){
					
					case Stiker.STIKER_MEGUSTA:
						// An id of 0 is how the loop tells that the placeholder has not been
						// replaced yet.
						if(stkMegusta.getIdStiker()== 0)
							stkMegusta = stikers;
						break;
						
					case Stiker.STIKER_LOTENGO:
						
						if(stkLotengo.getIdStiker()== 0)
							stkLotengo = stikers;
						break;
							
					case Stiker.STIKER_ALERTA:
						
						if(stkAlerta.getIdStiker()== 0)
							stkAlerta = stikers;
						break;
					}
					
        		}
				
				// A kind missing from the list shows its placeholder's counter.
				contadorLoTienen.setText("" + stkLotengo.getContador());
		        contadorMegusta.setText("" + stkMegusta.getContador());
		        contadorAlerta.setText("" + stkAlerta.getContador());
		        
		        // The loading drawable spins until the image load replaces it. ImgDownloadCache
		        // gets the garment's image reference and this ImageView, with 200 by 200 bounds.
		        prendaImageView.setImageResource(R.drawable.loading);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				prendaImageView.setLayoutParams(lp);
				
				prendaImageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotation));
				img = new ImgDownloadCache(context, p.getPrenda(), prendaImageView);
				img.setBounds(200, 200);
				img.execute();
				
			}
			
			// Not logged in means no user, or an id of 0 or -1. All four buttons then get the grey
			// look and noLoginListener.
			if(Configuracion.currentUsuario == null || Configuracion.currentUsuario.getIdUsuario() == 0 || Configuracion.currentUsuario.getIdUsuario() == -1 )
	        {
	            lotengo.setBackgroundResource(R.drawable.stiker_lotengo_t_nologueado);
	            lotienen.setBackgroundResource(R.drawable.stiker_lotengo_nologueado);
	     
	            megusta.setBackgroundResource(R.drawable.stiker_megusta_nologueado);
	           
	            alerta.setBackgroundResource(R.drawable.stiker_alerta_nologueado);
	            
	            lotengo.setOnClickListener(noLoginListener);
	            lotienen.setOnClickListener(noLoginListener);
	            
	            megusta.setOnClickListener(noLoginListener);
	           
	            alerta.setOnClickListener(noLoginListener);
	            
	        }else
	        {
	        
				// Each sticker has two states. If already set, it gets a pink icon and the
				// toast-only listener. If not, a click sends the vote, and only onQueryTrue
				// changes the icon, count and listener. A false reply or failure leaves the button
				// as it was.
				if(stkAlerta.isEstado())
		        {
					
					alerta.setBackgroundResource(R.drawable.stiker_alerta_rosa);
					alerta.setOnClickListener(yaVotadoListener);
					
		        }
				else
				{
					
					
					alerta.setBackgroundResource(R.drawable.stiker_alerta);
					alerta.setOnClickListener(new View.OnClickListener()
					{
						
						public void onClick(View arg0) {
							
							StikerController stikerController = new StikerController(stkAlerta);
							// The user id is read when the button is clicked, not when the view is
							// built.
							stikerController.addUsuarioPrenda(Configuracion.currentUsuario.getIdUsuario(),p.getIdPrenda(), new CallbackParser<String>()
							{

								public void onQueryTrue(String result) {
									
									alerta.setBackgroundResource(R.drawable.stiker_alerta_rosa);
									// Only the shown text goes up, so a counter of 4 shows 5. The
									// Stiker keeps 4 but now has estado true, so a later getView
									// shows it pink with 4.
									contadorAlerta.setText("" + (stkAlerta.getContador() + 1));
									stkAlerta.setEstado(true);
									alerta.setOnClickListener(yaVotadoListener);
								}

								public void onQueryFalse() {
									
								}

								public void onFailure(Exception e) {
									
								}
								
							});
						}
					});
					
					
				}
				
				
	
				if(stkMegusta.isEstado())
		        {
		            megusta.setBackgroundResource(R.drawable.stiker_megusta_rosa);
		            megusta.setOnClickListener(yaVotadoListener);
		        }
				else
				{
					megusta.setBackgroundResource(R.drawable.stiker_megusta);
					megusta.setOnClickListener(new View.OnClickListener()
					{
						
						public void onClick(View arg0) {
							
							StikerController stikerController = new StikerController(stkMegusta);
							stikerController.addUsuarioPrenda(Configuracion.currentUsuario.getIdUsuario(),p.getIdPrenda(), new CallbackParser<String>()
							{

								public void onQueryTrue(String result) {

									megusta.setBackgroundResource(R.drawable.stiker_megusta_rosa);
									contadorMegusta.setText("" + (stkMegusta.getContador() + 1));
									stkMegusta.setEstado(true);
									megusta.setOnClickListener(yaVotadoListener);
								}

								public void onQueryFalse() {
									
								}

								public void onFailure(Exception e) {
									
								}
								
							});
						}
					});
				}
				
				
		        
		        // lotengo and lotienen share one sticker: both show its state, and once it is set
		        // both get yaLoTengoListener.
		        if(stkLotengo.isEstado())
		        {
		            lotienen.setBackgroundResource(R.drawable.stiker_lotengo);
		            lotengo.setBackgroundResource(R.drawable.stiker_lotengo_t);
		            lotienen.setOnClickListener(yaLoTengoListener);
		            lotengo.setOnClickListener(yaLoTengoListener);
		        }
		        else
		        {
		            lotienen.setBackgroundResource(R.drawable.stiker_nolotengo);
		            lotengo.setBackgroundResource(R.drawable.stiker_nolotengo_t);
		            // Either lo-tengo button sends the same vote, and success recolours both and
		            // counts on contadorLoTienen.
		            lotengo.setOnClickListener(new View.OnClickListener()
					{
						
						public void onClick(View arg0) {
							
							StikerController stikerController = new StikerController(stkLotengo);
							stikerController.addUsuarioPrenda(Configuracion.currentUsuario.getIdUsuario(),p.getIdPrenda(), new CallbackParser<String>()
							{

								public void onQueryTrue(String result) {
									
									lotengo.setBackgroundResource(R.drawable.stiker_lotengo_t);
									lotienen.setBackgroundResource(R.drawable.stiker_lotengo);
									contadorLoTienen.setText("" + (stkLotengo.getContador() + 1));
									stkLotengo.setEstado(true);
									lotengo.setOnClickListener(yaLoTengoListener);
									lotienen.setOnClickListener(yaLoTengoListener);
								}

								public void onQueryFalse() {
									
								}

								public void onFailure(Exception e) {
									
								}
								
							});
						}
					});
					
		            // Same vote and same success handling as lotengo, so one successful click
		            // disables both.
		            lotienen.setOnClickListener(new View.OnClickListener()
					{
						
						public void onClick(View arg0) {
							
							StikerController stikerController = new StikerController(stkLotengo);
							stikerController.addUsuarioPrenda(Configuracion.currentUsuario.getIdUsuario(),p.getIdPrenda(), new CallbackParser<String>()
							{

								public void onQueryTrue(String result) {
	
									lotengo.setBackgroundResource(R.drawable.stiker_lotengo_t);
									lotienen.setBackgroundResource(R.drawable.stiker_lotengo);
									contadorLoTienen.setText("" + (stkLotengo.getContador() + 1));
									stkLotengo.setEstado(true);
									lotengo.setOnClickListener(yaLoTengoListener);
									lotienen.setOnClickListener(yaLoTengoListener);
								}

								public void onQueryFalse() {
									
								}

								public void onFailure(Exception e) {
									
								}
								
							});
						}
					});
		            
		        }

				
	        }
			
			
			
			
			
			compartir.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View arg0) {
					// Each tap of compartir toggles the share row.
					if(compartirLayout.getVisibility() != View.VISIBLE)
						compartirLayout.setVisibility(View.VISIBLE);
					else
						compartirLayout.setVisibility(View.GONE);
					
				}
				
			});
			
			
			
			// The share row starts hidden every time the view is built.
			compartirLayout.setVisibility(View.GONE);
			//COMPARTIR PRENDA
			
			
			face_bt = (Button) view.findViewById(R.id.compartir_face_outfit);
			tweet_bt = (Button) view.findViewById(R.id.compartir_tweet_outfit);
			
			face_bt.setOnClickListener(new View.OnClickListener() {
	
	        	public void onClick(View v) {
	        		// Both share buttons open SocialActivity with class 11 and request code 22286,
	        		// so the result comes back to this activity's onActivityResult. Only the
	        		// action extra tells them apart: 4 here and 3 for tweet_bt. The garment goes
	        		// as extra "data", and each click hides the row again.
	        		Intent i = new Intent(context,SocialActivity.class);
					i.putExtra("action", 4);
					i.putExtra("class", 11);
					i.putExtra("data", p);
	        		context.startActivityForResult(i, 22286);
					compartirLayout.setVisibility(View.GONE);
					
	        	}
	        });
	        
			tweet_bt.setOnClickListener(new View.OnClickListener() {
	
	        	public void onClick(View v) {
	        		Intent i = new Intent(context,SocialActivity.class);
					i.putExtra("action", 3);
					i.putExtra("class", 11);
					i.putExtra("data", p);
	        		context.startActivityForResult(i, 22286);
					compartirLayout.setVisibility(View.GONE);
					
	        	}
	        });
			
			
			
			
			
			
			// If ostl is null, no touch listener is set.
			view.setOnTouchListener(ostl);
		
		}catch(OutOfMemoryError e)
		{
			
			// The retry builds a new inflation and rebinds every field, as on a first call.
			System.gc();
			return getView();
			
		}
			
		return convertView;
		
		
    }

	/**
	 * Must be called before getView, which is where the listener is attached.
	 */
	public void SetOnTouchListener(OnSwipeTouchListener onSwipeListener)
	{
		this.ostl = onSwipeListener;
	}
	
	private void LogOk(String text)
    {

		CustomToast.makeText(context, text, CustomToast.TIPO_RESULT_OK,2000).show();
		
    	
    }

    /**
     * Error-styled toast shown for 2000, used by the two already-set listeners.
     */
    private void LogNo(String text)
    {

		CustomToast.makeText(context, text, CustomToast.TIPO_RESULT_NO,2000).show();

    }

    private void LogWarn(String text)
    {

		CustomToast.makeText(context, text, CustomToast.TIPO_ADVERTENCIA,2000).show();

    }
    
    /**
     * Read only when noLoginListener fires, so it can be set before or after getView.
     */
    public void setPetitionsEvent(MainActivity.OnPetitionsEvent petitionListener)
    {
        this.pe = petitionListener;
       
    }
    
    /**
     * Showing requires a garment and a built view. Before getView has run, view is null and the
     * show call throws inside the try, where the exception is printed and nothing changes. Hiding
     * first checks that view and the help layout exist.
     */
    public void mostrarAyuda(boolean mostrar)
    {
    	
    	try
    	{
    	
	    	if(mostrar)
	    	{
	    		if(p != null)
	    		{
			    	
	    			
	    			view.findViewById(R.id.layout_ayuda).setVisibility(View.VISIBLE);
	    			
	    			
			    	
	    		}
	    	}
	    	else
	    	{
	    		
	    		if(view != null && view.findViewById(R.id.layout_ayuda) != null)
	    			view.findViewById(R.id.layout_ayuda).setVisibility(View.GONE);
	    		
	    	}
	    	
    	}catch(Exception e)
    	{
    		
    		e.printStackTrace();
    		
    	}
    	
    }
    
    /**
     * Does nothing until getView has built a view containing layout_ayuda_full. With addComprobar
     * the overlay gets fixed 1000 by 1000 RelativeLayout params. That size is kept when it is
     * later hidden and shown again without addComprobar.
     */
    public void oscurecerAyuda(boolean show,boolean addComprobar)
    {
    	
    	if(view != null && view.findViewById(R.id.layout_ayuda_full) != null)
    	{
    		
	    	if(show)
	    	{
	    		
    			
	    		view.findViewById(R.id.layout_ayuda_full).setVisibility(View.VISIBLE);
	    		
	    		if(addComprobar)
	    		{
	    			
	    			view.findViewById(R.id.layout_ayuda_full).setLayoutParams(new RelativeLayout.LayoutParams(1000,1000));
	    			
	    		}
	    		
	    	}
	    	else
	    	{
	    		
	    		view.findViewById(R.id.layout_ayuda_full).setVisibility(View.GONE);
	    		
	    	}
    	}
    	
    }
    
}
