/*
 * Shows one outfit on screen. The outfit comes from the shared Configuracion.verOutfitActual and
 * is displayed as a downloaded image, with counters for the outfit-level "megusta" and alert
 * stickers and for the "lotengo" stickers on its garments. onCreate prepares the sticker holder
 * and captures the activity. onCreateView then finds every view and wires the buttons, and only
 * after that calls loadOutfit, which fills those views and starts the image download and the
 * garment request. The host talks to the fragment through two callbacks:
 * MainActivity.OnPetitionsEvent handles menu, help header, login and detail requests, and
 * EventListener handles reload and locate requests. When no locality is known, loadLocalidad polls
 * LocationService in the background and then reloads the outfit.
 */
package com.alsavel.wtwdeveloper.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import com.alsavel.wtwdeveloper.util.ImgDownloadCache;
import com.alsavel.wtwdeveloper.util.OnSwipeTouchListener;
import com.alsavel.wtwdeveloper.util.TextUtil;
import com.alsavel.wtwdeveloper.view.CustomToast;

import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click listener for the menu, help, vote and share buttons. It also listens for
 * check changes on the "manhana" radio button.
 */
@SuppressWarnings("deprecation")
public class OutfitFragmentIndividual extends Fragment implements OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Constantes
     */
    private final String TAG = "OutFitFragment";
    /**
     * Sticker ids are compared with Stiker.getIdStiker(). Ids 4 and 5 are read from the outfit's
     * own sticker list, while id 2 is counted on each garment.
     */
    public static final int STIKER_MEGUSTA = 1;
    public static final int STIKER_LOTENGO = 2;
    public static final int STIKER_ALERTA =  3;
    public static final int STIKER_OUTFIT_MEGUSTA = 4;
    public static final int STIKER_OUTFIT_ALERTA =  5;
    public static final int STATUS_NO_OUTFIT = 0;
    public static final int STATUS_SI_OUTFIT = 1;
    public static final int STATUS_ERROR_OUTFIT = 2;

    /**
     * ImageViews
     */
    private ImageView imageOutfit;

    /**
     * Button
     */
    private Button megusta;
    private Button alerta;
    private Button lotengo;
    private Button compartir;
    private Button ayuda;
    private Button menu;

    /**
     * RadioButton
     */
    private RadioButton hoy;
    private RadioButton manhana;

    /**
     * TextViews
     */
    private TextView textoMegustas;
    private TextView textoLotengo;
    private TextView textoAlertaTendencia;

    /**
     * Cleared in onDestroy.
     */
    List<Prenda> listaPrendas = new LinkedList<>();

    /**
     * Clases varias
     */
    private Outfit globalOut;
    /**
     * The image download currently running for imageOutfit. loadOutfit stops it before replacing
     * it, and onDestroy stops and cancels it.
     */
    private ImgDownloadCache img;
    /**
     * Holds the alert and "megusta" Stiker objects of the current outfit, assigned in loadOutfit.
     * The vote callbacks set their estado to true.
     */
    private StikersComprovacion sc;
    /**
     * Receives outfit-downloaded, reload and locate requests; every call on it is guarded against
     * null.
     */
    private EventListener eL;
    /**
     * Number of the current outfit's garments whose LOTENGO sticker has estado true. It is reset
     * in onCreateView, at the start of loadOutfit and at the start of the garment callback.
     */
    private int lotengos = 0;

    private LinearLayout popupCompartir;
    private RelativeLayout ayuda_ocultar;
    /**
     * Starts true. onCreateView sets it to false before building the view and back to true in
     * either catch block, and a true value at the end triggers a reload request.
     */
    private boolean outOfMemmory = true;
    /**
     * Captured in onCreate and used for inflating typefaces, animations, toasts, dialogs and
     * intents.
     */
    private Activity context;
    private View view;
    /**
     * Kept so that a listener set before the view exists is attached when onCreateView runs.
     */
    private OnSwipeTouchListener ostl;

    /**
     * If the view already exists, the listener is applied at once; otherwise it is applied at the
     * next onCreateView.
     */
    public void setOnTouchListener(OnSwipeTouchListener ostl) {
        this.ostl = ostl;
        if(view != null)
            view.setOnTouchListener(ostl);
    }

    /**
     * Set by setPetitionsEvent. The menu state is only synced at view creation if this was set
     * beforehand.
     */
    private MainActivity.OnPetitionsEvent pe;

    /**
     * Unbinds drawables, stops the download and drops view references. Any exception, for example
     * imageOutfit being null after a failed onCreateView, is swallowed and skips the remaining
     * clears, so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try{
            if(view != null)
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

            // The download task is stopped and cancelled before its reference is dropped.
            img.Stop();
            img.cancel(true);
            img = null;

            hoy = null;
            manhana = null;
            view = null;
            context = null;
        }catch (Exception e){

        }
        super.onDestroy();
    }

    /**
     * StikersComprovacion must exist before onCreateView, because loadOutfit writes the outfit's
     * stickers into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sc = new StikersComprovacion();
        context = getActivity();
    }

    /**
     * Returns the view field, which is assigned only as the last step of the try block. If the
     * first creation fails, the method returns null and asks eL to reload.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            outOfMemmory = false;
            View v = inflater.inflate(R.layout.layout_outfit, container, false);
            Typeface tf = TextUtil.getLeitura(context);
            // Clears the garment count left over from a previous view.
            lotengos = 0;

            hoy = (RadioButton) v.findViewById(R.id.btn_outfit_hoy);
            manhana = (RadioButton) v.findViewById(R.id.btn_outfit_manhana);
            // Only "manhana" gets the check listener. Both radio buttons are hidden right after.
            manhana.setOnCheckedChangeListener(this);

            hoy.setVisibility(View.GONE);
            manhana.setVisibility(View.GONE);

            megusta = (Button) v.findViewById(R.id.btn_outfit_megusta);
            alerta = (Button) v.findViewById(R.id.btn_outfit_alerta_tendencia);
            lotengo = (Button) v.findViewById(R.id.btn_outfit_lotengo);
            compartir = (Button) v.findViewById(R.id.btn_outfit_compartir);
            ayuda = (Button) v.findViewById(R.id.btn_outfit_ayuda);
            menu = (Button) v.findViewById(R.id.btn_menu);
            menu.setOnClickListener(this);

            textoAlertaTendencia = (TextView) v.findViewById(R.id.txt_outfit_alertas_tendencia);
            textoLotengo = (TextView) v.findViewById(R.id.txt_outfit_lotengos);
            textoMegustas = (TextView) v.findViewById(R.id.txt_outfit_megustas);

            textoAlertaTendencia.setTypeface(tf);
            textoLotengo.setTypeface(tf);
            textoMegustas.setTypeface(tf);

            popupCompartir = (LinearLayout) v.findViewById(R.id.compartirLayout);

            TextView txt = (TextView) v.findViewById(R.id.txt_outfit_100por100);
            txt.setTypeface(tf);

            ayuda.setOnClickListener(this);
            ayuda_ocultar = (RelativeLayout) v.findViewById(R.id.layout_ayuda);
            ayuda_ocultar.setOnClickListener(this);
            v.findViewById(R.id.ayuda_txt_hoy).setVisibility(View.GONE);
            v.findViewById(R.id.ayuda_txt_manana).setVisibility(View.GONE);
            v.findViewById(R.id.ayuda_txt_temperatura).setVisibility(View.GONE);
            v.findViewById(R.id.ayuda_txt_tiempo).setVisibility(View.GONE);

            // A user id of 0 means nobody is logged in. The vote buttons then show the login
            // prompt instead of voting, and "lotengo" gets its offline background.
            if(Configuracion.currentUsuario.getIdUsuario() == 0){
                megusta.setOnClickListener(noLoginListener);
                alerta.setOnClickListener(noLoginListener);
                lotengo.setOnClickListener(noLoginListener);
                lotengo.setBackgroundResource(R.drawable.bt_outfit_lotengo_offline);
            }

            imageOutfit = (ImageView)v.findViewById(R.id.imageOutfit);
            // Tapping the outfit image asks the host to open the detailed image view.
            imageOutfit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("onClick-img", "clicke ne outfit");
                    pe.goToVerImagenesDetalladoIndivual();
                }
            });

            // Called only after every view has been found, because loadOutfit writes to the
            // buttons, counters and image directly.
            loadOutfit(Configuracion.verOutfitActual);
            // The menu button background mirrors the host menu: menu_rosa when the menu is
            // visible, menu when it is hidden.
            if(pe != null){
                if(pe.isVisibleMenu()){
                    menu.setBackgroundResource(R.drawable.menu_rosa);
                    pe.mostrarMenu(true,true);
                }else{
                    menu.setBackgroundResource(R.drawable.menu);
                    pe.mostrarMenu(false,true);
                }
            }

            popupCompartir.setVisibility(View.GONE);
            final Button face_bt = (Button)v.findViewById(R.id.compartir_face_outfit);
            final Button tweet_bt = (Button)v.findViewById(R.id.compartir_tweet_outfit);

            face_bt.setTypeface(tf);
            tweet_bt.setTypeface(tf);

            // Both share buttons start SocialActivity with request code 22286, class 10 and the
            // current outfit as "data". The "face" button sends action 4 and the "tweet" button
            // sends action 3, and each hides the share popup afterwards.
            face_bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, SocialActivity.class);

                    i.putExtra("action", 4);
                    i.putExtra("class", 10);
                    i.putExtra("data", globalOut);

                    startActivityForResult(i, 22286);
                    popupCompartir.setVisibility(View.GONE);
                }
            });

            tweet_bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, SocialActivity.class);

                    i.putExtra("action", 3);
                    i.putExtra("class", 10);
                    i.putExtra("data", globalOut);

                    startActivityForResult(i, 22286);
                    popupCompartir.setVisibility(View.GONE);
                }
            });

            // Attaches the swipe listener stored by setOnTouchListener, which may still be null
            // here.
            v.setOnTouchListener(ostl);
            view = v;
        }catch(OutOfMemoryError e1){
            Log.w("OutOfMemory OutFit", e1.toString());
            if(pe != null){
                pe.onOutOfMemory();
            }
            outOfMemmory = true;
            try{
                finalize();
            }catch(Throwable e2){
                e2.printStackTrace();
            }
        }catch(Exception e1){
            Log.w("Exception OutFit", e1.toString());
            outOfMemmory = true;
            try{
                finalize();
            }catch(Throwable e2){
                e2.printStackTrace();
            }
        }finally{
            // Runs after success and after failure alike.
            System.gc();
        }
        // After a failure in either catch block, eL is asked to reload the fragment.
        if(outOfMemmory){
            System.gc();
            if(eL != null)
                eL.peticionRecargar();
        }
        return view;
    }

    public void setOnEventListener(EventListener el){
        this.eL = el;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on the id of the tapped view; ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Closing the help overlay restores the menu to the visibility that was saved in
            // Configuracion.mostrarMenu when help was opened.
            case R.id.layout_ayuda:
                ayuda_ocultar.setVisibility(View.GONE);
                ayuda.setBackgroundResource(R.drawable.ayuda);
                if(pe != null){
                    pe.mostrarAyudaHeader(false, 0);
                    if(!Configuracion.mostrarMenu){
                        pe.mostrarMenu(false, true);
                        menu.setBackgroundResource(R.drawable.menu);
                    }else{
                        pe.mostrarMenu(true, true);
                        menu.setBackgroundResource(R.drawable.menu_rosa);
                    }
                }
                break;
            // Toggles the host menu and keeps the button background in step with it.
            case R.id.btn_menu:
                if(pe != null){
                    if(pe.isVisibleMenu()){
                        pe.mostrarMenu(false,true);
                        menu.setBackgroundResource(R.drawable.menu);
                    }else{
                        pe.mostrarMenu(true,true);
                        menu.setBackgroundResource(R.drawable.menu_rosa);
                    }
                }
                break;
            // Records a "megusta" vote for the current user and outfit. On success the displayed
            // counter text is parsed as an integer and incremented, for example "12" becomes "13".
            // The sticker is then marked as voted, turned pink, and the listener is swapped so a
            // second tap only shows the already-voted message.
            case R.id.btn_outfit_megusta:
                final Stiker s = new Stiker();
                s.setIdStiker(STIKER_OUTFIT_MEGUSTA);
                // This local variable shadows the field named sc, which is why the callback
                // reaches the field as OutfitFragmentIndividual.this.sc.
                StikerController sc = new StikerController(s);

                sc.addUsuarioOutfit(Configuracion.currentUsuario.getIdUsuario(), globalOut.getIdOutfit(), new CallbackParser<String>() {
                    @Override
                    public void onQueryTrue(String data) {
                        String numString = textoMegustas.getText().toString();
                        int num = Integer.parseInt(numString);
                        textoMegustas.setText(""+(++num));

                        OutfitFragmentIndividual.this.sc.megusta.setEstado(true);
                        OutfitFragmentIndividual.this.megusta.setBackgroundResource(R.drawable.stiker_megusta_rosa);
                        OutfitFragmentIndividual.this.megusta.setOnClickListener(onClickListenerYaVotado);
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
            // Same flow as the "megusta" vote, applied to the outfit alert sticker and its
            // counter.
            case R.id.btn_outfit_alerta_tendencia:
                final Stiker s1 = new Stiker();
                s1.setIdStiker(STIKER_OUTFIT_ALERTA);
                StikerController sc1 = new StikerController(s1);

                sc1.addUsuarioOutfit(Configuracion.currentUsuario.getIdUsuario(), globalOut.getIdOutfit(), new CallbackParser<String>() {
                    @Override
                    public void onQueryTrue(String data) {
                        String numString = OutfitFragmentIndividual.this.textoAlertaTendencia.getText().toString();
                        int num = Integer.parseInt(numString);
                        OutfitFragmentIndividual.this.textoAlertaTendencia.setText("" + (++num));
                        OutfitFragmentIndividual.this.sc.alerta.setEstado(true);

                        OutfitFragmentIndividual.this.alerta.setBackgroundResource(R.drawable.stiker_alerta_rosa);
                        OutfitFragmentIndividual.this.alerta.setOnClickListener(onClickListenerYaVotado);
                    }

                    @Override
                    public void onQueryFalse() {
                        Log.i("Alerta tendencia", "ya votó");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.i("Alerta tendencia", "failure"+e.toString());
                        e.printStackTrace();
                    }
                });
                break;
            // Toggles the share popup between VISIBLE and GONE.
            case R.id.btn_outfit_compartir:
                if(popupCompartir.getVisibility() != View.VISIBLE)
                    popupCompartir.setVisibility(View.VISIBLE);
                else
                    popupCompartir.setVisibility(View.GONE);
                break;
            // Opening help first saves the current menu visibility to Configuracion.mostrarMenu.
            // It then shows the menu unless the screen density is DENSITY_LOW, but the menu button
            // turns pink in both cases.
            case R.id.btn_outfit_ayuda:
                ayuda_ocultar.setVisibility(View.VISIBLE);
                ayuda.setBackgroundResource(R.drawable.ayuda_rosa);
                if(pe != null){
                    pe.mostrarAyudaHeader(true, 0);
                    Configuracion.mostrarMenu = pe.isVisibleMenu();
                    if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW)
                        pe.mostrarMenu(false,true);
                    else
                        pe.mostrarMenu(true,true);
                    menu.setBackgroundResource(R.drawable.menu_rosa);
                }
                break;
        }
    }

    /**
     * Shows or hides the help overlay and the help header without touching the menu, unlike the
     * help cases in onClick.
     */
    public void mostrarAyuda(boolean mostrar){
        if(mostrar){
            ayuda_ocultar.setVisibility(View.VISIBLE);
            ayuda.setBackgroundResource(R.drawable.ayuda_rosa);
            if(pe != null) pe.mostrarAyudaHeader(true, 0);
        }else{
            ayuda.setBackgroundResource(R.drawable.ayuda);
            ayuda_ocultar.setVisibility(View.GONE);
            if(pe != null) pe.mostrarAyudaHeader(false, 0);
        }

    }

    /**
     * Switches the toggled button between its checked style (etiqueta_hoy, pink text) and its
     * unchecked style (bt_hoy_manhana, brown text).
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try{
            if(isChecked){
                buttonView.setBackgroundResource(R.drawable.etiqueta_hoy);
                buttonView.setTextColor(getResources().getColor(R.color.rosa_wtw));
                buttonView.getId();
            }else{
                buttonView.setBackgroundResource(R.drawable.bt_hoy_manhana);
                buttonView.setTextColor(getResources().getColor(R.color.marron_wtw));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stores the outfit in globalOut and Configuracion.GlobalOutfit before the null check, so a
     * null outfit clears both. A null outfit shows the no-outfit state. A non-null outfit gets its
     * buttons wired, a loading placeholder and download, its sticker counters, and for logged-in
     * users the garment request. Exceptions are caught and printed here, although the signature
     * still declares them.
     */
    synchronized private void loadOutfit(Outfit out) throws Exception{
        lotengos = 0;
        globalOut = out;
        Configuracion.GlobalOutfit = out;
        try{
            if(out != null ){
                // Only the notification depends on eL; siOutfitProcedure runs whether or not a
                // listener is set.
                if(eL != null) eL.onOutfitDownload(out);
                    siOutfitProcedure();
                    final String url = out.getOutfit();
                    if(imageOutfit != null)
                        imageOutfit.setBackgroundResource(R.color.transparente);
                    // Resets the image to wrap content, the same sizing noOutfitProcedure uses.
                    ViewGroup.LayoutParams lp = imageOutfit.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageOutfit.setLayoutParams(lp);

                    imageOutfit.setImageResource(R.drawable.loading);
                    imageOutfit.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_up));
                    imageOutfit.startAnimation(loadAnimation());

                    System.gc();

                    // Any previous download is stopped before the field is replaced by a new task
                    // for this url, bounded to 300 by 300.
                    if(img != null)
                        img.Stop();

                    img = new ImgDownloadCache(context, url, imageOutfit);
                    img.setBounds(300, 300);
                    img.execute();

                    // Counters come from getContador. A sticker whose estado is true means this
                    // user already voted, so its button turns pink and gets the already-voted
                    // listener. Other sticker ids are ignored, and an id missing from the list
                    // leaves its sc field and counter text unchanged.
                    List<Stiker> lista = out.getStikeroutfit();
                    for(Stiker stiker : lista){
                        if(stiker.getIdStiker() == STIKER_OUTFIT_ALERTA){
                            if(stiker.isEstado()){
                                alerta.setBackgroundResource(R.drawable.stiker_alerta_rosa);
                                alerta.setOnClickListener(onClickListenerYaVotado);
                            }
                            sc.alerta = stiker;
                            textoAlertaTendencia.setText(""+stiker.getContador());
                        }

                        if(stiker.getIdStiker() == STIKER_OUTFIT_MEGUSTA){
                            if(stiker.isEstado()){
                                megusta.setBackgroundResource(R.drawable.stiker_megusta_rosa);
                                megusta.setOnClickListener(onClickListenerYaVotado);
                            }
                            sc.megusta = stiker;
                            textoMegustas.setText(""+stiker.getContador());
                        }
                    }

                    // Garments, and with them the "lotengo" count, are requested only for a
                    // logged-in user.
                    if(Configuracion.currentUsuario.getIdUsuario() > 0){
                        OutfitController oc = new OutfitController(out);
                        oc.getPrendas(new CallbackParser<List<Prenda>>() {
                            @Override
                            public void onQueryTrue(List<Prenda> data) {
                                // Counts the garments whose LOTENGO sticker has estado true. For
                                // example, three garments with true, true and false give 2, so the
                                // button gets bt_outfit_lotengo_t and the text shows "2"; a count
                                // of 0 gets stiker_nolotengo.
                                lotengos = 0;
                                for(Prenda p : data){
                                    for(Stiker s : p.getStikerprenda()){
                                        if(s.getIdStiker() == STIKER_LOTENGO && s.isEstado()){
                                            lotengos++;
                                        }
                                    }
                                }
                                if(lotengos == 0){
                                    lotengo.setBackgroundResource(R.drawable.stiker_nolotengo);
                                    textoLotengo.setText(""+lotengos);
                                }else{
                                    lotengo.setBackgroundResource(R.drawable.bt_outfit_lotengo_t);
                                    textoLotengo.setText(""+lotengos);
                                }
                            }

                            // A false result or a failure leaves the previous "lotengo" button and
                            // counter as they were.
                            @Override
                            public void onQueryFalse() {

                            }

                            @Override
                            public void onFailure(Exception e) {

                            }
                        });
                    }

            }else{
                // A null outfit grays out the stickers, shows the alert image and zeroes the
                // counters.
                noOutfitProcedure();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads the rotation animation played on the loading placeholder.
     */
    private Animation loadAnimation(){
        return AnimationUtils.loadAnimation(context, R.anim.rotation);
    }

    /**
     * Drops the cached today and tomorrow outfits in Configuracion, then reloads from
     * Configuracion.verOutfitActual, which this method does not clear.
     */
    public void locationChanged(){
        Configuracion.OutfitHoy = null;
        Configuracion.OutfitManhana = null;
        try {
            loadOutfit(Configuracion.verOutfitActual);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a locality id other than "0" is known. A guest's id comes from the
     * unregistered setting, and a logged-in user's comes from their locality, defaulting to "0"
     * when it is null. A "0" id starts the locality search and returns false.
     */
    private boolean comprobarLocalizacion(){
        boolean toRet = false;
        String idLocalidad = "0";
        if(Configuracion.currentUsuario.getIdUsuario() == 0){
            idLocalidad = Configuracion.getLocalidadIdSinRegistro();
        }else{
            if(Configuracion.currentUsuario.getLocalidad() != null){
                idLocalidad = Configuracion.currentUsuario.getLocalidad().getIdLocalidad();
            }
        }
        if(idLocalidad.contentEquals("0")){
            noLocalidadProcedure();
        }else{
            toRet = true;
        }
        return toRet;
    }

    /**
     * For a logged-in user this class handles the vote buttons and they get their normal
     * backgrounds; a guest gets the login prompts instead. The share button is wired in both
     * cases.
     */
    private void siOutfitProcedure() throws Exception{
        if(Configuracion.currentUsuario.getIdUsuario() != 0){
            lotengo.setOnClickListener(this);
            megusta.setOnClickListener(this);
            alerta.setOnClickListener(this);
            megusta.setBackgroundResource(R.drawable.bt_outfit_megusta);
            alerta.setBackgroundResource(R.drawable.bt_outfit_alerta);
        }else{
            noLoginProcedure();
        }
        compartir.setOnClickListener(this);
    }

    /**
     * Shows the alert image, gray stickers and zero counters, and removes the click listeners so
     * that share and vote taps do nothing.
     */
    private void noOutfitProcedure() throws Exception{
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
     * The same state as noOutfitProcedure, but showing the error image.
     */
    private void errorOutfitProcedure() throws Exception{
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

    /**
     * Resets only the "lotengo" counter text; the "megusta" and alert counters keep whatever
     * loadOutfit set.
     */
    private void noLoginProcedure() throws Exception{
        lotengo.setBackgroundResource(R.drawable.stiker_lotengo_nologueado);
        megusta.setBackgroundResource(R.drawable.stiker_megusta_nologueado);
        alerta.setBackgroundResource(R.drawable.stiker_alerta_nologueado);
        textoLotengo.setText("0");
        lotengo.setOnClickListener(noLoginListener);
        megusta.setOnClickListener(noLoginListener);
        alerta.setOnClickListener(noLoginListener);
    }

    /**
     * Starts the background locality search and immediately shows the no-outfit state. The outfit
     * is reloaded later from loadLocalidad if a locality is found.
     */
    private void noLocalidadProcedure(){
        loadLocalidad();
        try {
            noOutfitProcedure();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a "NO" error toast.
     */
    View.OnClickListener onClickListenerNo = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogNo("NO");
        }
    };

    /**
     * Shows an "ERROR" error toast.
     */
    View.OnClickListener onClickListenerError = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogNo("ERROR");
        }
    };

    /**
     * Installed on a vote button once the user's vote is recorded; it shows the already-voted
     * message.
     */
    View.OnClickListener onClickListenerYaVotado = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogNo(getString(R.string.error_ya_votado_conjunto));
        }
    };

    /**
     * Shows the not-logged-in toast for 1000 ms, then opens the menu and asks the host for login
     * or registration.
     */
    private View.OnClickListener noLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomToast.makeText(getActivity(), getString(R.string.error_no_logueado), CustomToast.TIPO_RESULT_NO, 1000).show();

            if(pe != null){
                pe.mostrarMenu(true, true);
                menu.setBackgroundResource(R.drawable.menu_rosa);
                pe.onLoginRegisterPetition();
            }
        }
    };

    /**
     * These toast helpers differ only in toast type; each shows for 2000 ms using the captured
     * context.
     */
    private void LogOk(String text){
        CustomToast.makeText(context,text, CustomToast.TIPO_RESULT_OK, 2000).show();
    }

    private void LogNo(String text){
        CustomToast.makeText(context,text, CustomToast.TIPO_RESULT_NO, 2000).show();
    }

    private void LogWarn(String text){
        CustomToast.makeText(context,text, CustomToast.TIPO_ADVERTENCIA, 2000).show();
    }

    /**
     * Holds the outfit-level alert and "megusta" stickers found by loadOutfit, so that vote
     * callbacks can update their estado.
     */
    static class StikersComprovacion{
        Stiker alerta, megusta;
    }

    /**
     * Implemented by the host to receive locate requests, reload requests and downloaded outfits.
     */
    public interface EventListener{
        void peticionLocalizarse();
        void peticionRecargar();
        void onOutfitDownload(Outfit o);
        void onEventClickOutfit();
    }

    /**
     * Shows a cancellable spinner while a background loop waits for LocationService.localidad. A
     * found locality is stored for the user and for the unregistered settings, and the outfit is
     * then reloaded. A timeout, a failed save or a user cancel all ask eL to locate instead.
     */
    private void loadLocalidad(){
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog pd = new ProgressDialog(context, R.style.CustomDialogTheme);
            // The start time is taken when the task object is created, just before execute.
            private long inicio = System.currentTimeMillis();
            // 1 means the loop ended without a timeout; 2 means the ten-second limit passed.
            private int estatus = 1;
            // Set from the dialog's cancel listener on the main thread and read by the background
            // loop.
            private boolean cancel = false;

            @Override
            protected void onPreExecute() {pd.setMessage("Buscando tu ubicación ...");
                pd.setIndeterminate(true);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.show();
                // Cancelling the dialog asks eL to locate right away. The background loop ends at
                // its next check, and onPostExecute then does nothing.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(eL != null)
                            eL.peticionLocalizarse();
                        cancel = true;
                    }
                });
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // espera a que el servicio de localización obtenga la localidad, como máximo unos 10 segundos
                while(LocationService.localidad == null && cancel == false){
                    // The elapsed time is checked after each one-second sleep, so the loop gives
                    // up after roughly ten sleeps with estatus 2.
                    try {
                        Thread.sleep(1000);
                        if(System.currentTimeMillis() > inicio + 10000){
                            estatus = 2;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A locality found without a cancel is stored on the current user and in the
                // unregistered settings.
                if(LocationService.localidad != null && cancel == false){
                    Configuracion.currentUsuario.setLocalidad(LocationService.localidad);
                    Configuracion.setLocalidadIdSinRegistro(LocationService.localidad.getIdLocalidad());
                    // The English locality name is stored when the language setting is non-null
                    // and not "es"; otherwise the Spanish name is stored.
                    Configuracion.setLocalidadNombreSinRegistro(Configuracion.getIdioma() != null && !Configuracion.getIdioma().contentEquals("es")
                            ? LocationService.localidad.getLocalidad_en() : LocationService.localidad.getLocalidad());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // After a cancel, the cancel listener has already handled the request and the
                // dialog is already dismissed.
                if(cancel == false){
                    // estatus 2 means the wait timed out, and the listener is asked to locate
                    // again. For a logged-in user the locality is first saved through
                    // UsuarioController, and the outfit is reloaded from its success callback;
                    // if it is not saved, the listener is asked to locate.
                    if(estatus == 1){
                        if(Configuracion.currentUsuario.getIdUsuario() != 0){
                            UsuarioController usuc = new UsuarioController(Configuracion.currentUsuario);
                            usuc.setLocalidad(Configuracion.currentUsuario.getLocalidad().getIdLocalidad(), new CallbackParser<Usuario>() {
                                @Override
                                public void onQueryTrue(Usuario data) {
                                    try {
                                        loadOutfit(Configuracion.verOutfitActual);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    pd.dismiss();
                                }

                                // Not saved: the listener is asked to locate, as after a timeout.
                                @Override
                                public void onQueryFalse() {
                                    pd.dismiss();
                                    if(eL != null)
                                        eL.peticionLocalizarse();
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    pd.dismiss();
                                    if(eL != null)
                                        eL.peticionLocalizarse();
                                }
                            });
                        }else{
                            // A guest's locality is only kept locally, so the outfit is reloaded
                            // straight away.
                            try {
                                loadOutfit(Configuracion.verOutfitActual);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            pd.dismiss();
                        }
                    }else{
                        pd.dismiss();
                        if(eL != null)
                            eL.peticionLocalizarse();
                    }
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Builds a one-line summary of the fragment's lifecycle flags, for example "isAdded:true
     * isDetached:false …".
     */
    public String getStatus(){
        return "isAdded:"+isAdded()+" isDetached:"+isDetached()+" isHidden:"+isHidden()+" isInLayout:"+isInLayout()+" isRemoving:"+isRemoving()+" isResumed:"+isResumed()+" isVisible:"+isVisible();
    }

    /**
     * Should be set before onCreateView, so that the menu state is synced and the image click has
     * a target.
     */
    public void setPetitionsEvent(MainActivity.OnPetitionsEvent petitionListener){
        this.pe = petitionListener;
    }
}
