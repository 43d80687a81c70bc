/*
 * Tracks the device position to find the server's locality record for it, then stops itself.
 * onCreate subscribes to GPS and network updates and seeds the shared static location from the
 * last known fix, but only when ConnectionUtil.existeGPS and conectadoGPS both return true. Each
 * onLocationChanged stores the fix, reverse-geocodes it with a Spanish locale, and sends the
 * locality and province to LocalidadController. A match is saved in the static fields and in
 * Configuracion, and stopping the service makes onDestroy drop the update subscription. Failed
 * lookups are ignored, so later fixes retry the search.
 */
package com.alsavel.wtwdeveloper.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alsavel.wtwdeveloper.bean.CustomAddress;
import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.bean.controller.LocalidadController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.util.ConnectionUtil;
import com.alsavel.wtwdeveloper.util.CustomGeocoder;

import java.util.List;
import java.util.Locale;

/**
 * Servicio para establecer la posicion cada cierto tiempo configurado<br>
 *
 */
public class LocationService extends Service implements LocationListener {
	
    /**
     * Stays null when onCreate skips the GPS branch or fails before this assignment.
     */
    LocationManager locManager ;
    /**
     * True only when conectadoGPS returned true in onCreate; it gates both the update requests and
     * the last-known lookup.
     */
    boolean tieneUbicacion;
    
    //ubicacion actual
    public static Location location;
    /**
     * Static, so the latest address and matched locality are shared process-wide and outlive this
     * service instance; each stays null until its lookup succeeds.
     */
    public static CustomAddress address;
    public static Localidad localidad;

    public LocationService(){
    	tieneUbicacion=false;
    }

    @Override
    public IBinder onBind(Intent intent) {
            // Binding returns no interface, so clients can only start and stop this service.
            return null;
    }



    @Override
    public void onCreate() {
    	
    	try {
			Log.i(getClass().getSimpleName(),"Starting");
			Configuracion.setContext(getApplicationContext());
			
			if(ConnectionUtil.existeGPS(getApplicationContext())){

	            tieneUbicacion = ConnectionUtil.conectadoGPS(getApplicationContext());
	            
		        //obtencion del servicio de localizacion
		        locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		        
		        //muestra los proveedores
		        List<String> listaProviders=locManager.getAllProviders();
		        for(String aux:listaProviders){
		        	LocationProvider provider=locManager.getProvider(aux);
		    		int precision=provider.getAccuracy();
		    		boolean obtieneAltitud=provider.supportsAltitude();
		    		int consumoRecursos=provider.getPowerRequirement();
		    		Log.i("PROVIDERS", aux+","+precision+","+consumoRecursos+","+obtieneAltitud);
		        }
		
		        //Se pide que se le avise cada cierto numero de milisegundos o de metros
		        if(tieneUbicacion){
		          // Both providers deliver to onLocationChanged: GPS with a minimum interval of
		          // 5000 ms and distance of 200 m, network with 4000 ms and 100 m.
		          locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 200, this);
		          locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 4000, 100, this);
		        }
		
		        if(tieneUbicacion){
		          //Se obtiene la ultima posicion conocida, en caso de que se tenga 
		          location=locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		          // Falls back to the network fix when GPS has none; if both return null, location
		          // is set to null.
		          if(location==null){
		        	  location=locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);  
		          }
		        }
		        
		        if(location!=null){
		        	Log.i(getClass().getSimpleName(),"Last known location ("+location.getProvider()+"):"+location.getLatitude()+", "+location.getLongitude());
		        }
	        }
		}catch(Exception e){
			// Any exception during setup is reduced to this log line and setup stops where it
			// failed; super.onCreate still runs.
			Log.i("excepcion", "ex");
		}
		super.onCreate();
    }     
       
    
    
    @Override
    public void onDestroy() {
    	Log.i(getClass().getSimpleName(),"Stoping");
    	try {
    		// Throws when locManager is null; the empty catch lets onDestroy go on to
    		// super.onDestroy.
    		locManager.removeUpdates(this);
		} catch (Exception e) {
			
		}
        super.onDestroy();
    }
   
    @Override
	public void onLocationChanged(Location location) {		
    	Log.i(location.getProvider(), location.getLatitude()+", "+location.getLongitude());
    	LocationService.location = location;

    	//obtener provincia y localidad
    	CustomGeocoder cgeo = new CustomGeocoder(new Locale("es"));
    	// The geocoder result arrives through this listener; the lookup itself starts only after
    	// it is set, at the end of the method.
    	cgeo.setListener(new CustomGeocoder.GeoListener() {
			
			@Override
			public void onOKRequest(CustomAddress _address) {
				Log.i("CustomGeocoder", "ok:"+_address.getLocalidad());
				LocationService.address = _address;
				//obtener localidad simplificado
		    	String localidad=_address.getLocalidad();
		    	String provincia;
		    	// Province is the second administrative area when present, otherwise the first.
		    	if(_address.getArea_administrativa_2()!=null){
		    		provincia=_address.getArea_administrativa_2();
		    	}else{
		    		provincia=_address.getArea_administrativa_1();
		    	}
		    	
		    	//buscar la localidad en el servidor
		    	Localidad l = new Localidad();
		    	
		    	// Reads the static location at callback time, which is the most recent fix,
		    	// possibly newer than the one that started this geocoding.
		    	l.setLatitud(LocationService.location.getLatitude());
		    	l.setLongitud(LocationService.location.getLongitude());
		    	l.setProvincia(provincia);
		    	l.setLocalidad(localidad);
		    	
		    	LocalidadController loca = new LocalidadController(l);
		    	loca.getLocalidad(new CallbackParser<Localidad>(){

					@Override
					public void onQueryTrue(Localidad obj) {
						Log.i("CallbackParser Localidad",obj.toString());
						LocationService.localidad=obj;
						Configuracion.setLocalidadIdSinRegistro(obj.getIdLocalidad());
						Configuracion.setLocalidadNombreSinRegistro(obj.getLocalidad());
						//detener el servicio
						if(Configuracion.serviceLocationConfig!=null){
							try {
								Log.i("location-service","stop-service");
								// If this intent names this service, stopping it runs onDestroy,
								// which removes the location updates.
								LocationService.this.stopService(Configuracion.serviceLocationConfig);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// No-match and failure results are ignored; updates keep arriving, so the next
					// fix repeats the lookup.
					@Override
					public void onQueryFalse() {						
					}
					@Override
					public void onFailure(Exception e) {						
					}});
			}
			
			@Override
			public void onERRORRequest(String error) {
			}
		});
    	cgeo.getLocation(location.getLatitude(),location.getLongitude());
	}


	@Override
	public void onProviderDisabled(String provider) {		
	}

	@Override
	public void onProviderEnabled(String provider) {		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	public static void toStringAdress(String tag,Address ad){
		Log.i(tag, "Address lines:"+ad.getMaxAddressLineIndex());
    	// getMaxAddressLineIndex is an index, so the loop is inclusive; it returns -1 when there
    	// are no lines, which skips the loop.
    	for (int i=0; i<=ad.getMaxAddressLineIndex(); i++)
    	  Log.i(tag, "Address line "+i+":"+ad.getAddressLine(i));
    	Log.i(tag, "Locality:"+ad.getLocality());
    	Log.i(tag, "FeaturedName:"+ad.getFeatureName());
    	Log.i(tag, "SubAdminArea:"+ad.getSubAdminArea());
    	Log.i(tag, "SubLocality:"+ad.getSubLocality());
    	Log.i(tag, "AdminArea:"+ad.getAdminArea());
    	Log.i(tag, "CountryCode:"+ad.getCountryCode());
    	Log.i(tag, "Phone:"+ad.getPhone());
    	Log.i(tag, "PostalCode:"+ad.getPostalCode());
    	Log.i(tag, "Premises:"+ad.getPremises());
    	Log.i(tag, "SubThoroughfare:"+ad.getSubThoroughfare());
    	Log.i(tag, "Thoroughfare:"+ad.getThoroughfare());
    	Log.i(tag, "Url:"+ad.getUrl());
	}
    

}
