/*
 * Drives the sign-in screen. On creation it either logs in again with the credentials held by
 * Configuracion or hands off to SocialActivity; each resume rebuilds the three-button layout and
 * starts the location service. The buttons open one dialog that serves for registration, login,
 * password reminder or social sign-in. Each path ends in a toast or in opening MainActivity with
 * the user placed in Configuracion.currentUsuario. Login, password, locale and the remember flag
 * live in Configuracion and are read and written across these calls, and both SocialActivity
 * results and UsuarioController callbacks toggle the loading overlay.
 */
package com.alsavel.wtwdeveloper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.bean.Usuario;
import com.alsavel.wtwdeveloper.bean.controller.UsuarioController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.services.LocationService;
import com.alsavel.wtwdeveloper.util.AppUtil;
import com.alsavel.wtwdeveloper.util.Encrypt;
import com.alsavel.wtwdeveloper.util.Locales;
import com.alsavel.wtwdeveloper.util.TextUtil;
import com.alsavel.wtwdeveloper.view.CustomToast;

/**
 * Acts as the click listener for the three main buttons, and as a touch listener whose only effect
 * is hiding the soft keyboard.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {
	private final static String TAG = LoginActivity.class.getSimpleName();
	private Button buttonEntrar;
	private Button buttonRegistrar;
	private Button buttonEntrarSin;
	private RelativeLayout loading_layout;
	/**
	 * Holds the dialog built by the latest click, so that onResume, a tap on the dialog's root
	 * view and a successful login or registration can dismiss it; each click replaces it.
	 */
	private Dialog dialogoPopup;
	/**
	 * Created and started in onResume, published through Configuracion.serviceLocationConfig, and
	 * stopped in onDestroy.
	 */
	Intent serviceLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Asignaciones
		Configuracion.setContext(getApplicationContext());
		System.gc();

		String locale = Configuracion.getIdioma();
		Log.i("LOCALE-CONF", locale);
		// An empty stored locale leaves the device locale unchanged.
		if(!TextUtil.isEmpty(locale))
		{
			Locales.changeLocales(getBaseContext(), locale);
		}
		
		//Recordar Credenciales iniciar actividad
		if(Configuracion.getRecordarCredenciales())
		{
	    	// The stored password is hashed with Encrypt.md5 here, as on the dialog path, so login
	    	// always receives the hashed form. The layout is not inflated until onResume, which is
	    	// why login checks loading_layout for null before showing it.
	    	login(Configuracion.getLogin(), Encrypt.md5(Configuracion.getPassword()));
		} else {
			// Otherwise SocialActivity starts with action 5 under request code 22286, and its
			// result comes back through onActivityResult.
			Intent i = new Intent(this, SocialActivity.class);
			i.putExtra("action", 5);
			startActivityForResult(i, 22286);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			default:
				return super.onMenuItemSelected(featureId, item);
		}
	}
	
	@Override
	protected void onResume() {
		// Resets the outfit state kept in Configuracion every time this screen returns to the
		// foreground.
		Configuracion.OutfitHoy = null;
		Configuracion.OutfitManhana = null;
		Configuracion.esOutfitHoy = true;
		System.gc();
		
		// The layout is inflated on every resume rather than in onCreate, so all view fields and
		// listeners are bound again here and the overlay starts hidden.
		setContentView(R.layout.activity_login);
		loading_layout = (RelativeLayout)findViewById(R.id.layout_loading);

		loading_layout.setVisibility(View.GONE);
		String locale = Configuracion.getIdioma();
		Log.i("LOCALE-CONF", locale);
		if(!TextUtil.isEmpty(locale))
		{
			Locales.changeLocales(getBaseContext(), locale);
		}
		// A new service intent is built and started on each resume; the field keeps only the
		// latest one, which is the one onDestroy stops.
		serviceLocation = new Intent(this, LocationService.class);
		Configuracion.serviceLocationConfig = serviceLocation;
    	startService(serviceLocation);
		
		Typeface tf = TextUtil.getLeitura(getApplicationContext());
		TextView tv = (TextView) findViewById(R.id.login_tv_accede);
		tv.setTypeface(tf);
		buttonEntrar	= (Button) findViewById(R.id.login_bt_contu);
		buttonRegistrar	= (Button) findViewById(R.id.login_bt_reg);
		buttonEntrarSin	= (Button) findViewById(R.id.login_bt_sinreg);
		buttonEntrar.setTypeface(tf);
		buttonRegistrar.setTypeface(tf);
		buttonEntrarSin.setTypeface(tf);
		buttonEntrar.setOnClickListener(this);
		buttonRegistrar.setOnClickListener(this);
		buttonEntrarSin.setOnClickListener(this);
		// A dialog still open from an earlier click is dismissed when the screen resumes.
		if(dialogoPopup != null){dialogoPopup.dismiss();}
		super.onResume();
	}

	@Override
	public void onLowMemory() {
		Log.i(TAG, "OnLowMemory");
		super.onLowMemory();	
	}
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
		// AppUtil.onDestroy runs here and again in onDestroy, so it is called on every stop as
		// well as at destruction.
		AppUtil.onDestroy(this);
	}	
    @Override
    protected void onDestroy() {
    	stopService(serviceLocation);
		AppUtil.onDestroy(this);
    	super.onDestroy();
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("LoginActivity_onActivityResult", "RequestCode:"+requestCode+" ResultCode:"+resultCode);
		
		// Only request code 22286 is handled; it is used both by the launch in onCreate and by the
		// two social buttons. Codes 101 and 201 carry a serialized Usuario under "user", which
		// becomes the current user before MainActivity opens with NEW_TASK and CLEAR_TOP. The
		// other listed codes only hide the overlay, and unlisted codes do nothing.
		if(requestCode == 22286)
		{
			switch (resultCode) {
				case 100:
					loading_layout.setVisibility(View.GONE);
					break;
				case 101:
					Configuracion.currentUsuario = (Usuario)data.getSerializableExtra("user");
					
					Intent intentw = new Intent(LoginActivity.this, MainActivity.class);
			        intentw.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intentw.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intentw);
					break;
				case 102:
					loading_layout.setVisibility(View.GONE);
					break;
					
				case 200:
					loading_layout.setVisibility(View.GONE);
					break;
				case 201:
					Configuracion.currentUsuario = (Usuario)data.getSerializableExtra("user");
					
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intent);
					break;
				case 202:
					loading_layout.setVisibility(View.GONE);
					break;
				}
		} 
	}
	
	
	//Mensaje Log OK
	private void LogOk(String text)
	{
		CustomToast.makeText(
				getApplicationContext(), 
				text, 
				CustomToast.TIPO_RESULT_OK, 2000).show();
	}
	//Mensaje Log NO
	private void LogNo(String text)
	{
		CustomToast.makeText(
				getApplicationContext(), 
				text, 
				CustomToast.TIPO_RESULT_NO, 2000).show();
	}
	//Mensaje Log Warn
	private void LogWarn(String text)
	{
		CustomToast.makeText(
				getApplicationContext(), 
				text, 
				CustomToast.TIPO_ADVERTENCIA, 2000).show();
	}

	@Override
	public void onClick(View v) {
		try
		{
			// Every click builds a fresh dialog and listener set from the same layout. The clicked
			// button decides which fields stay visible.
			final Dialog d = new Dialog(this, R.style.CustomDialogTheme);
			LayoutInflater inflater = getLayoutInflater();
			
			View view = inflater.inflate(R.layout.popup_login_registrar, null);
			
			TextView textoTitle 		= (TextView) view.findViewById(R.id.popup_login_title);
			final Button entrar 		= (Button)   view.findViewById(R.id.popup_login_bt_entrar);
			final Button entrarFace 	= (Button)   view.findViewById(R.id.popup_login_bt_face);
			final Button entrarTwitter 	= (Button)   view.findViewById(R.id.popup_login_bt_twitter);
			
			final TextView olvidarContra = (TextView) view.findViewById(R.id.popup_login_tv_olvidaste);
			final EditText usuario 		= (EditText) view.findViewById(R.id.popup_login_et_user);
			final EditText contra 		= (EditText) view.findViewById(R.id.popup_login_et_pass);
			final EditText contraRep 	= (EditText) view.findViewById(R.id.popup_login_et_pass_rep);
			final LinearLayout layoutRecordar = (LinearLayout) view.findViewById(R.id.popup_olvidaste_layout);
			
			// Tapping the dialog's root view dismisses it.
			view.setOnClickListener(new View.OnClickListener() { 
 	            @Override
 	            public void onClick(View v) {
 	            	if(dialogoPopup != null){dialogoPopup.dismiss();}
 	            }
			});
			
			
			View.OnClickListener popupOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userString 		= usuario.getText().toString().trim();
					String passString 		= contra.getText().toString().trim();
					String passRepString 	= contraRep.getText().toString().trim();
					// The trimmed user and password are saved to Configuracion before the button
					// is identified, so the social buttons also overwrite the stored credentials.
					// The login dialog prefills from these values next time.
					Configuracion.setLogin(userString);
					Configuracion.setPassword(passString);
					
					switch (v.getId()) {
					case R.id.popup_login_bt_face:
				    	Intent faceIntent = new Intent(LoginActivity.this, SocialActivity.class);
				    	faceIntent.putExtra("action", 1);
				    	startActivityForResult(faceIntent, 22286);				  
						break;
						
					case R.id.popup_login_bt_twitter:
				    	Intent twitIntent = new Intent(LoginActivity.this, SocialActivity.class);
				    	twitIntent.putExtra("action", 2);
				    	startActivityForResult(twitIntent, 22286);						
						break;
						
					case R.id.popup_login_bt_entrar:
						//Si pass rep esta visible registrar
						if(contraRep.getVisibility() != View.GONE)
						{
							boolean validation = true;
							if(validation && TextUtil.isEmpty(userString)){validation = false;}
							if(validation && TextUtil.isEmpty(passString)){validation = false;}
							if(validation && TextUtil.isEmpty(passRepString)){validation = false;}
							if(validation)
							{
								if(passString.contentEquals(passRepString))
								{
									if(TextUtil.validateEmail(userString))
									{
										registrar(userString, Encrypt.md5(passString));
									} else {
										LogWarn(getString(R.string.error_email));
									}
								} else {
									LogWarn(getString(R.string.error_pass_distint));
								}
							} else {
								LogWarn(getString(R.string.error_field_required));
							}
							
						} else {
							//Si no esta visible login
							boolean validation = true;
							if(validation && TextUtil.isEmpty(userString)){validation = false;}
							if(validation && TextUtil.isEmpty(passString)){validation = false;}
							if(validation)
							{
								login(userString, Encrypt.md5(passString));
							} else {
								LogWarn(getString(R.string.error_field_required));
							}
						}
						
						
						break;
						
					// Switches this dialog into reminder mode for good: entrar becomes a send
					// button whose new listener passes the untrimmed user text to recordar, and
					// the social buttons, the link and both password fields are hidden.
					case R.id.popup_login_tv_olvidaste:
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) entrar.getLayoutParams();
						entrar.setLayoutParams(p);
						
						entrar.setText(R.string.action_enviar);
						layoutRecordar.setVisibility(View.VISIBLE);
						//Cambiar Listener para que solo recuerde contra
						entrar.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String userString = usuario.getText().toString();
								recordar(userString);
							}
						});
						//quitar los otros datos
						entrarFace.setVisibility(View.GONE);
						entrarTwitter.setVisibility(View.GONE);
						olvidarContra.setVisibility(View.GONE);
						contra.setVisibility(View.GONE);
						contraRep.setVisibility(View.GONE);
						break;
					}
				}
			};
			entrar.setOnClickListener(popupOnClickListener);
			entrarFace.setOnClickListener(popupOnClickListener);
			entrarTwitter.setOnClickListener(popupOnClickListener);
			olvidarContra.setOnClickListener(popupOnClickListener);
			
			d.setContentView(view);
			// Kept so that the root-view tap, onResume and the login or registration callbacks can
			// dismiss it.
			dialogoPopup = d;
			
			switch (v.getId()) {
				
				case R.id.login_bt_reg:
					// Registration keeps the repeat-password field visible and hides the
					// forgot-password link.
					textoTitle.setText(getString(R.string.prompt_registro));
					olvidarContra.setVisibility(View.GONE);
					d.show();
					break;
					
				case R.id.login_bt_contu:
					textoTitle.setText(getString(R.string.prompt_acceso));
					contraRep.setVisibility(View.GONE);
					
					//Cargar Datos de ultima conexion
					usuario.setText(Configuracion.getLogin());
					contra.setText(Configuracion.getPassword());
					d.show();
					break;
					
				case R.id.login_bt_sinreg:
					// Guest path: the guest locality in Configuracion is cleared first, and a
					// Usuario with id 0 and name "invitado" is built from those cleared values.
					// Its locality is then nulled and MainActivity opens. The dialog built above
					// is never shown here but still becomes dialogoPopup.
					Configuracion.setLocalidadIdSinRegistro(null);
					Configuracion.setLocalidadNombreSinRegistro(null);
					Configuracion.currentUsuario = new Usuario(0, "invitado", "", new Localidad(Configuracion.getLocalidadIdSinRegistro(), Configuracion.getLocalidadNombreSinRegistro()));
					Configuracion.currentUsuario.setLocalidad(null);
					
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intent);
					break;
	
				default:
					break;
			}

		} catch (java.lang.OutOfMemoryError e) {
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs after every click, whether or not it failed.
            System.gc();
        }
	}

	//Conectar por consulta
	private void login(String user, String pass)
	{
		// The null check covers the call from onCreate, which comes before onResume inflates the
		// layout.
		if(loading_layout != null){loading_layout.setVisibility(View.VISIBLE);}
		Usuario usu		= new Usuario();
		usu.setClave(pass);
		usu.setNombre(user);
		// A placeholder locality of "0" and "" goes with the request.
		usu.setLocalidad(new Localidad("0", ""));
		UsuarioController usuCon = new UsuarioController(usu);
		usuCon.login(new CallbackParser<Usuario>() {
			@Override
			public void onQueryTrue(Usuario data) {
				loading_layout.setVisibility(View.VISIBLE);
				// Success sets the remember flag, so the next onCreate logs in automatically with
				// the stored credentials. A rejected login clears the flag, while a server failure
				// leaves it as it was.
				Configuracion.setRecordarCredenciales(true);
				Configuracion.currentUsuario = data;
				// The returned user's locality is dropped before MainActivity opens.
				Configuracion.currentUsuario.setLocalidad(null);
				if(dialogoPopup != null){dialogoPopup.dismiss();}
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
			}
			@Override
			public void onQueryFalse() {
				loading_layout.setVisibility(View.GONE);
				Configuracion.setRecordarCredenciales(false);
				LogNo(getString(R.string.error_usuario_pass));
			}
			@Override
			public void onFailure(Exception e) {
				loading_layout.setVisibility(View.GONE);
				LogNo(getString(R.string.error_server_response));
			}
		});
	}

	//Registrar por consulta
	private void registrar(String user, String pass)
	{
		Usuario usu		= new Usuario();
		usu.setClave(pass);
		usu.setNombre(user);
		usu.setLocalidad(new Localidad("0", ""));
		UsuarioController usuCon = new UsuarioController(usu);
		
		// Success here also sets the remember flag but keeps the returned locality, unlike login.
		// A false result is reported as an already existing user.
		usuCon.registro(new CallbackParser<Usuario>() {
			@Override
			public void onQueryTrue(Usuario data) {
				loading_layout.setVisibility(View.VISIBLE);
				Configuracion.setRecordarCredenciales(true);
				Configuracion.currentUsuario = data;
				if(dialogoPopup != null){dialogoPopup.dismiss();}
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
			}
			@Override
			public void onQueryFalse() {
				loading_layout.setVisibility(View.GONE);
				LogNo(getString(R.string.error_usuario_ya_existe));
			}
			@Override
			public void onFailure(Exception e) {
				loading_layout.setVisibility(View.GONE);
				LogNo(getString(R.string.error_server_response));
			}
		});
		
	}
	
	/**
	 * Only the name is sent, along with the current language from Configuracion. An invalid email
	 * is rejected locally without showing the overlay or calling the controller.
	 */
	private void recordar(String email) {
		Usuario u = new Usuario();
		u.setNombre(email);
		if (TextUtil.validateEmail(email)) {
			loading_layout.setVisibility(View.VISIBLE);
			UsuarioController usuC = new UsuarioController(u);
			usuC.recordarPass(Configuracion.getIdioma(), new CallbackParser<Usuario>() {
				@Override
				public void onQueryTrue(Usuario data) {
					loading_layout.setVisibility(View.GONE);
					LogOk(getString(R.string.request_recordar_ok));
				}

				@Override
				public void onQueryFalse() {
					loading_layout.setVisibility(View.GONE);
					LogNo(getString(R.string.request_recordar_no));
				}

				@Override
				public void onFailure(Exception e) {
					loading_layout.setVisibility(View.GONE);
					LogWarn(getString(R.string.request_recordar_error));
				}
			});
		} else {
			LogNo(getString(R.string.error_email));
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the soft keyboard on any touch and returns false, so the event still reaches the
		// view's own handling.
		ocultarTeclado(v);
		return false;
	}
	private void ocultarTeclado(View v)
	{
		InputMethodManager teclado = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		teclado.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
