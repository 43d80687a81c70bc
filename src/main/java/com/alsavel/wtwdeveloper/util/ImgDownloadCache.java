/*
 * Loads an image through the server's imagen.php endpoint on a background thread, reusing a file
 * cached by DownloadUtil or downloading it first, then decodes it and shows it in an ImageView
 * with a pop-up animation. The caller builds it with an activity, image URL and view, may call
 * setBounds, sets listeners and then executes the task. The decoded bitmap moves from the
 * background thread to the UI thread through the pic and decodedPic fields. Listeners get onStart
 * before the background work, onFinish with the bitmap afterwards, and onStop from Stop.
 */
package com.alsavel.wtwdeveloper.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;

import java.io.File;

public class ImgDownloadCache extends AsyncTask<Object, Object, Object>
{
	private String requestUrl;
	private ImageView view;
	private Activity actividad;
	/**
	 * When true, the image is decoded at x by y; when false, it is decoded at 100 by 100. Either
	 * way x and y are sent in the request URL.
	 */
	private boolean bounds;
	private int x,y;
	/**
	 * Only one of these is filled per run: decodedPic when bounds is set, pic otherwise.
	 */
	private Bitmap pic,decodedPic;
	/**
	 * True from onPreExecute until the UI runnable in onPostExecute has run.
	 */
	private boolean downloading=false;
	private CustomDownloadListener dl;
	private CustomDownloadListener dl2;
	/**
	 * Set by Stop so that a late onPostExecute leaves the view untouched.
	 */
	private boolean stop=false;
	//Cuando se pide la bitmap, esta contendra la imagen aqui, cuando ya se haya descargado
	private Bitmap returnedBitmap;

	public interface CustomDownloadListener
	{
		public void onStart();
		public void onFinish(Bitmap b);
		public void onStop();
	}

	/**
	 * Asocia una segunda interfaz que capte eventos de esta clase
	 */
	public void setDownloadListener2(CustomDownloadListener s)
	{
		this.dl2=s;
	}
	
	public void setDownloadListener(CustomDownloadListener s)
	{
		this.dl=s;
	}
	public void setView(ImageView newView)
	{
		this.view=newView;
	}
	public ImageView getView(){return view;}

	public ImgDownloadCache(Activity act,String url,ImageView v)
	{
		this.requestUrl=url;
		this.view=v;
		this.actividad=act;
		bounds=false;
	}
	
	/**
	 * Only the first listener gets onStop. AsyncTask calls onCancelled instead of onPostExecute
	 * after cancel, and the stop flag also blocks the view update.
	 */
	public void Stop()
	{
		if(dl!=null) dl.onStop();
		cancel(true);
		stop=true;
	}
	/**
	 * Must be called before execute, because doInBackground reads x and y when it builds the URL.
	 */
	public void setBounds(int newX,int newY)
	{
		x=newX;
		y=newY;
		bounds=true;
	}
	public void clearBounds(){bounds=false;}
	
	@Override
	protected void onPreExecute()
	{
		if(dl!=null) dl.onStart();
		downloading=true;									// Marca la bandera de que esta descargando
		super.onPreExecute();
	}
	@Override
	protected void finalize() throws Throwable
	{
		if(pic!=null)
		{
			pic.recycle();
			if(decodedPic!=null) decodedPic.recycle();
		}	
		super.finalize();
	}
	@Override
	protected Object doInBackground(Object... arg0)
	{
		System.gc();
		File imgFile;
		
		// For example, requestUrl "a.jpg" with setBounds(200,150) gives
		// ".../imagen.php?url=a.jpg&x=200&y=150". Without setBounds, both sizes are 0.
		String url=Configuracion.getURLServer()+"/imagen.php?url="+requestUrl+"&x="+x+"&y="+y;
		//Solicitamos el archivo en cache y, si no existe o esta vacio, lo descargamos
    	imgFile=DownloadUtil.get(url, actividad);
    	// A missing or zero-length cached file counts as a miss. The download listener here only
    	// logs progress.
    	if(imgFile==null||imgFile.length()==0l)
    		DownloadUtil.put(url, actividad, new DownloadUtil.DownloadEventListener() {    			
    			@Override
    			public void onUpdate(int length) {Log.i("IMAGEDOWNLOADCACHE","Update:"+length);}    			
    			@Override
    			public void onStart(int totalSize) {Log.i("IMAGEDOWNLOADCACHE","Start:"+totalSize);}    			
    			@Override
    			public void onFinish() {Log.i("IMAGEDOWNLOADCACHE","Finish");}		
    			@Override
    			public void onError(int status) {Log.e("IMAGEDOWNLOADCACHE","ERROR"+status);}
			});
    	
    	
    	if(bounds)  	
    		try
    		{
    			// If decoding runs out of memory, decodedPic stays null, so the view and the
    			// listeners receive null.
    			decodedPic = ImagenUtil.decodeSampledBitmapFromFile(imgFile.getPath(), x, y);
    		}
    		catch (OutOfMemoryError err) {err.printStackTrace();}
    	else pic=ImagenUtil.decodeSampledBitmapFromFile(imgFile.getPath(),100 , 100);
		return null;
	}
	
	public boolean isDownloading(){return downloading;}
	
	@Override
	protected void onPostExecute(Object result)
	{	if(!stop)
		actividad.runOnUiThread(new Runnable()
		{
			  public void run()
			  {
				  if(view!=null)
				  {
					  view.setImageResource(R.color.transparente); //Establecemos la imagen temporalmente transparente para que pueda ser animada
					  if(view.getAnimation()!=null)view.getAnimation().cancel(); // Cancelamos animaciones pasadas si las hay
					  view.startAnimation(AnimationUtils.loadAnimation(actividad, R.anim.pop_up));	
					  
					  // The bitmap is set in onAnimationStart, so the view stays transparent until
					  // the animation begins.
					  view.getAnimation().setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) 
						{
							// Cuando la animacion comienza, le establecemos la imagen al ImageView
							view.refreshDrawableState(); 
							view.getLayoutParams().height=LayoutParams.MATCH_PARENT;
							view.getLayoutParams().width=LayoutParams.MATCH_PARENT;
							if(bounds)
							{
								view.setImageBitmap(decodedPic);    
								returnedBitmap=decodedPic; 
								// Clearing the field passes the bitmap to returnedBitmap, so
								// finalize will not recycle an image the view is showing.
								decodedPic=null;
							}
							else
							{view.setImageBitmap(pic);returnedBitmap=pic; pic=null;}
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}						
						@Override
						public void onAnimationEnd(Animation animation) {}
					});
				  }
				  System.gc();
				  downloading=false;
			  }
		});	
		// The animation starts later, so the listeners get the bitmap it will hand to the view.
		returnedBitmap=bounds?decodedPic:pic;
		// The first listener is notified before the second one.
		if(dl!=null) dl.onFinish(returnedBitmap);
		if(dl2!=null) dl2.onFinish(returnedBitmap);
	}
	
	
}
