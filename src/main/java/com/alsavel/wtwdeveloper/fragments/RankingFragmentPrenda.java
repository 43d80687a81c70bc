/*
 * Shows a ranking of Prenda items as rows built by RankingPrendaAdapter inside a LinearLayout,
 * filtered by a sticker kind (megusta, alerta, lotengo) and a scope (global, or the logged-in
 * user's individual ranking). The filter buttons store their choice in ranking_stiker and
 * ranking_usuario and call loadAdapter. loadAdapter clears the rows, repaints the buttons,
 * notifies the StikerEvent listener and asks PrendaController for data, and its callbacks rebuild
 * the rows and pick one row for the help overlay to highlight. A help overlay, opened by bt_ayuda
 * and closed by tapping layout_ayuda, darkens the other rows and coordinates the menu and help
 * header through OnPetitionsEvent. The finalizado flag, shared by the callbacks and the help
 * button, keeps help from opening while rows are being built.
 */
package com.alsavel.wtwdeveloper.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.MainActivity;
import com.alsavel.wtwdeveloper.adapter.RankingPrendaAdapter;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.Stiker;
import com.alsavel.wtwdeveloper.bean.controller.PrendaController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.interfaces.StikerEvent;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.util.OnSwipeTouchListener;
import com.alsavel.wtwdeveloper.view.CustomToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The fragment is the click listener for every button it holds, except bt_individual when no user
 * is logged in, which gets noLoginListener instead.
 */
public class RankingFragmentPrenda extends Fragment implements View.OnClickListener {

    /**
     * Sticker filter buttons (megusta, alerta, lotengo), scope buttons (individual, global) and
     * the help toggle; their backgrounds show which choice is active.
     */
    Button bt_megusta, bt_alerta, bt_lotengo, bt_individual, bt_global, bt_ayuda;
    private Activity activity;
    private View view;
    /**
     * Tapping this overlay closes help through the layout_ayuda branch of onClick.
     */
    private RelativeLayout ayuda_ocultar;
    private RelativeLayout ayuda_ocultar_full;
    /**
     * Made visible when help opens with no rows listed, and set INVISIBLE when help closes.
     */
    private RelativeLayout ayuda_ocultar_full2;
    private Button menu;
    /**
     * False while onQueryTrue builds rows and true after any callback ends. It starts false, so a
     * help tap before the first load finishes keeps retrying every second.
     */
    private boolean finalizado;
    /**
     * Kept across view recreation and read by onResume to reload. setStikers can preset it before
     * the fragment resumes.
     */
    public int ranking_usuario = Stiker.RANKING_GLOBAL;    // 1 = individual| 2 = global
    public int ranking_stiker = Stiker.STIKER_MEGUSTA;    // 1 = megusta| 2 = lotengo | 3 = tendencias

    /**
     * Told the sticker and scope pair at the start of each loadAdapter call.
     */
    private StikerEvent se;

    /**
     * Host callbacks for the menu, the help header and login. It may be null, so every use is
     * guarded.
     */
    private MainActivity.OnPetitionsEvent pe;

    List<Prenda> listaPrendas = new LinkedList<Prenda>();
    /**
     * The row the help overlay highlights. It is null after each loadAdapter call until a callback
     * picks one, and stays null if the ranking has too few items.
     */
    RankingPrendaAdapter apdaterAyuda;
    /**
     * Every row of the current ranking in display order. It is cleared at each load and in each
     * callback.
     */
    List<RankingPrendaAdapter> listAdapterAyuda;
    LayoutInflater inflater;
    /**
     * Swipe listener given to each row when it is built and set on the root view.
     */
    private OnSwipeTouchListener ostl;

    LinearLayout listViewRanking;


    public RankingFragmentPrenda() {
    }

    public void setOnStikerEvent(StikerEvent eventListener) {
        this.se = eventListener;
    }

    public void onDestroy() {


        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A fresh list is made for each view creation; loadAdapter, run from onResume, relies on
        // it being non-null.
        listAdapterAyuda = new ArrayList<RankingPrendaAdapter>();
        activity = this.getActivity();
        View v = null;
        // Inflate the layout for this fragment
        try {
            v = inflater.inflate(R.layout.layout_ranking_prenda, container, false);

            this.inflater = inflater;
            this.bt_megusta = (Button) v.findViewById(R.id.bt_megusta);
            this.bt_alerta = (Button) v.findViewById(R.id.bt_alerta);
            this.bt_lotengo = (Button) v.findViewById(R.id.bt_lotengo);
            this.bt_individual = (Button) v.findViewById(R.id.bt_individual);
            this.bt_global = (Button) v.findViewById(R.id.bt_global);
            this.bt_ayuda = (Button) v.findViewById(R.id.bt_ayuda);
            this.menu = (Button) v.findViewById(R.id.btn_menu);
            this.menu.setOnClickListener(this);
            this.listViewRanking = (LinearLayout) v.findViewById(R.id.listPrendas);


            this.bt_megusta.setOnClickListener(this);
            this.bt_alerta.setOnClickListener(this);
            this.bt_lotengo.setOnClickListener(this);
            this.bt_global.setOnClickListener(this);
            this.bt_ayuda.setOnClickListener(this);
            this.ayuda_ocultar = (RelativeLayout) v.findViewById(R.id.layout_ayuda);
            this.ayuda_ocultar_full = (RelativeLayout) v.findViewById(R.id.layout_ayuda_full);
            this.ayuda_ocultar_full2 = (RelativeLayout) v.findViewById(R.id.layout_ayuda_full2);
            this.ayuda_ocultar.setOnClickListener(this);
            // Syncs the menu icon and the bottom margin of the help menu layout with the host's
            // menu state. With the menu open the margin is density*50 px only on low-density
            // screens, for example 0.75*50 = 37.5, which becomes 37 px, and 0 otherwise. With the
            // menu closed it is always density*50, for example 100 px at density 2.0.
            if (pe != null) {
                if (pe.isVisibleMenu()) {
                    this.menu.setBackgroundResource(R.drawable.menu_rosa);
                    pe.mostrarMenu(true, false);

                    RelativeLayout lyMenuAyuda = (RelativeLayout) v.findViewById(R.id.ayuda_menu_layout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    if (this.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                        params.setMargins(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 50.0F));
                    }else {
                        params.setMargins(0, 0, 0, 0);
                    }
                    lyMenuAyuda.setLayoutParams(params);
                } else {
                    this.menu.setBackgroundResource(R.drawable.menu);
                    pe.mostrarMenu(false, false);
                    RelativeLayout lyMenuAyuda = (RelativeLayout) v.findViewById(R.id.ayuda_menu_layout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 50.0F));
                    lyMenuAyuda.setLayoutParams(params);
                }
            }
            // Paints the defaults, global and megusta. onResume's loadAdapter repaints from the
            // actual fields anyway.
            this.userNoSelected();
            this.stikerNoSelected();
            bt_global.setBackgroundResource(R.drawable.global_active);
            this.bt_megusta.setBackgroundResource(R.drawable.megusta_activo);

            // A user counts as logged in when currentUsuario is non-null and its id is neither -1
            // nor 0. Otherwise the individual button shows the no-login icon and its tap asks for
            // login instead of filtering.
            if (Configuracion.currentUsuario != null && (Configuracion.currentUsuario.getIdUsuario() != -1 && Configuracion.currentUsuario.getIdUsuario() != 0)) {
                this.bt_individual.setOnClickListener(this);
            } else {
                this.bt_individual.setOnClickListener(noLoginListener);
                this.bt_individual.setBackgroundResource(R.drawable.individual_nolog);
            }

            this.view = v;
            // ostl may still be null here; setOnTouchListener applies a later listener to this
            // view.
            v.setOnTouchListener(ostl);
        } catch (OutOfMemoryError e) {
            System.gc();
            return onCreateView(inflater, container, savedInstanceState);
        }

        return v;
    }

    @Override
    public void onResume() {
        // Reloads the ranking each time the fragment resumes, using the stored filter fields, and
        // starts with help hidden.
        loadAdapter(ranking_stiker, ranking_usuario);

        this.mostrarAyuda(false);
        super.onResume();
    }


    /**
     * Shows a 1000 ms error toast, then opens the host menu and asks the host for login or
     * registration.
     */
    private View.OnClickListener noLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomToast.makeText(RankingFragmentPrenda.this.getActivity(), RankingFragmentPrenda.this.getString(R.string.error_no_logueado), CustomToast.TIPO_RESULT_NO, 1000).show();
            if (pe != null) {

                pe.mostrarMenu(true, false);
                menu.setBackgroundResource(R.drawable.menu_rosa);
                pe.onLoginRegisterPetition();
            } else {
                Log.i("Petitions event", "null");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each sticker button resets all three icons, marks itself, stores its kind and
            // reloads while keeping the current scope.
            case R.id.bt_megusta:
                stikerNoSelected();
                bt_megusta.setBackgroundResource(R.drawable.megusta_activo);
                ranking_stiker = Stiker.STIKER_MEGUSTA;
                loadAdapter(ranking_stiker, ranking_usuario);
                break;
            case R.id.bt_alerta:
                stikerNoSelected();
                bt_alerta.setBackgroundResource(R.drawable.alerta_activo);
                ranking_stiker = Stiker.STIKER_ALERTA;
                loadAdapter(ranking_stiker, ranking_usuario);
                break;
            case R.id.bt_lotengo:
                stikerNoSelected();
                bt_lotengo.setBackgroundResource(R.drawable.cesta_activo);
                ranking_stiker = Stiker.STIKER_LOTENGO;
                loadAdapter(ranking_stiker, ranking_usuario);
                break;
            // Scope buttons work the same way but keep the current sticker kind.
            case R.id.bt_global:
                userNoSelected();
                bt_global.setBackgroundResource(R.drawable.global_active);
                ranking_usuario = Stiker.RANKING_GLOBAL;
                loadAdapter(ranking_stiker, ranking_usuario);
                break;
            case R.id.bt_individual:
                userNoSelected();
                bt_individual.setBackgroundResource(R.drawable.individual_active);
                ranking_usuario = Stiker.RANKING_INDIVIDUAL;
                loadAdapter(ranking_stiker, ranking_usuario);
                break;
            // Help opens only when finalizado is true; otherwise a delayed click is posted, and it
            // repeats each second until loading ends. Opening help also forces the menu open,
            // after saving its previous state in Configuracion.mostrarMenu so that closing help
            // can restore it.
            case R.id.bt_ayuda:
                if (finalizado) {

                    RelativeLayout lyMenuAyuda = (RelativeLayout) view.findViewById(R.id.ayuda_menu_layout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (this.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                        params.setMargins(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 50.0F));
                    }else {
                        params.setMargins(0, 0, 0, 0);
                    }
                    lyMenuAyuda.setLayoutParams(params);
                    this.ayuda_ocultar.setVisibility(View.VISIBLE);
                    this.ayuda_ocultar_full.setVisibility(View.VISIBLE);
                    bt_ayuda.setBackgroundResource(R.drawable.ayuda_rosa);
                    if (apdaterAyuda != null) {
                        apdaterAyuda.mostrarAyuda(true);
                        if (listAdapterAyuda.size() == 0) {
                            this.ayuda_ocultar_full2.setVisibility(View.VISIBLE);
                        } else {

                            // Darkens every row except the highlighted one, compared by hashCode,
                            // and passes true as the second argument only for the last row.
                            // Example: 5 rows with row 2 highlighted gives rows 0, 1 and 3
                            // (true,false) and row 4 (true,true). If the highlighted row is last,
                            // no row gets true.
                            int i = 0;
                            for (RankingPrendaAdapter r : listAdapterAyuda) {
                                i++;

                                if (r.hashCode() != apdaterAyuda.hashCode()) {
                                    if (i == listAdapterAyuda.size()) {

                                        r.oscurecerAyuda(true, true);
                                    } else {
                                        r.oscurecerAyuda(true, false);
                                    }
                                }
                            }
                        }
                    }
                    // Picks the header text from the sticker kind and scope; any scope other than
                    // individual uses the global text.
                    if (pe != null) {
                        if (ranking_stiker == Stiker.STIKER_LOTENGO) {
                            if (ranking_usuario == Stiker.RANKING_INDIVIDUAL)
                                pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_lotengo_individual);
                            else
                                pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_lotengo_global);
                        } else if (ranking_stiker == Stiker.STIKER_ALERTA) {
                            if (ranking_usuario == Stiker.RANKING_INDIVIDUAL)
                                pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_tendencia_individual);
                            else
                                pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_tendencia_global);
                        } else if (ranking_stiker == Stiker.STIKER_MEGUSTA) {
                            if (ranking_usuario == Stiker.RANKING_INDIVIDUAL)
                                pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_megusta_individual);
                            else
                                pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_megusta_global);
                        }
                        Configuracion.mostrarMenu = pe.isVisibleMenu();
                        pe.mostrarMenu(true, false);
                        menu.setBackgroundResource(R.drawable.menu_rosa);
                    }
                } else {
                    // Ranking still loading: retry the help button in a second
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            view.findViewById(R.id.bt_ayuda).performClick();
                        }
                    }, 1000);

                }
                break;
            // Closing help un-darkens the other rows, resets the header and restores the menu
            // state saved when help opened. The margin is first set to density*50, then reset to 0
            // on screens that are not low-density if the menu is restored open.
            case R.id.layout_ayuda:
                RelativeLayout lyMenuAyuda = (RelativeLayout) view.findViewById(R.id.ayuda_menu_layout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 50.0F));

                lyMenuAyuda.setLayoutParams(params);
                this.ayuda_ocultar.setVisibility(View.GONE);
                this.ayuda_ocultar_full.setVisibility(View.GONE);
                bt_ayuda.setBackgroundResource(R.drawable.ayuda);

                if (apdaterAyuda != null) {
                    apdaterAyuda.mostrarAyuda(false);
                    for (RankingPrendaAdapter r : listAdapterAyuda) {
                        if (r.hashCode() != apdaterAyuda.hashCode()) {
                            r.oscurecerAyuda(false, false);
                        }
                    }
                }
                this.ayuda_ocultar_full2.setVisibility(View.INVISIBLE);
                if (pe != null) {
                    pe.mostrarAyudaHeader(false, R.string.ayuda_prendas_titulo);
                    if (!Configuracion.mostrarMenu) {
                        pe.mostrarMenu(false, false);
                        menu.setBackgroundResource(R.drawable.menu);
                    } else {
                        pe.mostrarMenu(true, false);
                        menu.setBackgroundResource(R.drawable.menu_rosa);
                        if (this.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                            params.setMargins(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 50.0F));
                        }else {
                            params.setMargins(0, 0, 0, 0);
                        }
                        lyMenuAyuda.setLayoutParams(params);
                    }
                }

                break;
            // Toggles the host menu. Closing it always sets the help menu margin to density*50;
            // opening it sets 0 except on low-density screens.
            case R.id.btn_menu:
                if (pe != null) {
                    if (pe.isVisibleMenu()) {
                        pe.mostrarMenu(false, false);
                        this.menu.setBackgroundResource(R.drawable.menu);
                        RelativeLayout lyMenuAyudaOut = (RelativeLayout) view.findViewById(R.id.ayuda_menu_layout);
                        RelativeLayout.LayoutParams paramsOut = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsOut.setMargins(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 50.0F));
                        lyMenuAyudaOut.setLayoutParams(paramsOut);
                    } else {
                        pe.mostrarMenu(true, false);

                        this.menu.setBackgroundResource(R.drawable.menu_rosa);
                        RelativeLayout lyMenuAyudaIn = (RelativeLayout) view.findViewById(R.id.ayuda_menu_layout);
                        RelativeLayout.LayoutParams paramsIn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        if (this.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                            paramsIn.setMargins(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 50.0F));
                        }else {
                            paramsIn.setMargins(0, 0, 0, 0);
                        }
                        lyMenuAyudaIn.setLayoutParams(paramsIn);
                    }

                }
                break;
        }

    }

    /**
     * Opens or closes help without the finalizado check and without touching the menu or
     * Configuracion.mostrarMenu. When closing, every row, the highlighted one included, gets
     * oscurecerAyuda(false,false). onResume calls it with false.
     */
    public void mostrarAyuda(boolean mostrar) {
        if (mostrar) {
            this.ayuda_ocultar.setVisibility(View.VISIBLE);
            this.ayuda_ocultar_full.setVisibility(View.VISIBLE);
            bt_ayuda.setBackgroundResource(R.drawable.ayuda_rosa);
            if (apdaterAyuda != null) {
                apdaterAyuda.mostrarAyuda(true);
                if (listAdapterAyuda.size() == 0) {
                    this.ayuda_ocultar_full2.setVisibility(View.VISIBLE);
                } else {

                    int i = 0;
                    for (RankingPrendaAdapter r : listAdapterAyuda) {
                        i++;

                        if (r.hashCode() != apdaterAyuda.hashCode()) {
                            if (i == listAdapterAyuda.size()) {

                                r.oscurecerAyuda(true, true);
                            } else {
                                r.oscurecerAyuda(true, false);
                            }
                        }
                    }
                }
            }
            if (pe != null) {
                if (ranking_stiker == Stiker.STIKER_LOTENGO) {
                    if (ranking_usuario == Stiker.RANKING_INDIVIDUAL)
                        pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_lotengo_individual);
                    else
                        pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_lotengo_global);
                } else if (ranking_stiker == Stiker.STIKER_ALERTA) {
                    if (ranking_usuario == Stiker.RANKING_INDIVIDUAL)
                        pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_tendencia_individual);
                    else
                        pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_tendencia_global);
                } else if (ranking_stiker == Stiker.STIKER_MEGUSTA) {
                    if (ranking_usuario == Stiker.RANKING_INDIVIDUAL)
                        pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_megusta_individual);
                    else
                        pe.mostrarAyudaHeader(true, R.string.ayuda_ranking_titulo_megusta_global);
                }
            }
        } else {
            this.ayuda_ocultar.setVisibility(View.GONE);
            this.ayuda_ocultar_full.setVisibility(View.GONE);
            bt_ayuda.setBackgroundResource(R.drawable.ayuda);

            if (apdaterAyuda != null) {
                apdaterAyuda.mostrarAyuda(false);
                for (RankingPrendaAdapter r : listAdapterAyuda) {
                    r.oscurecerAyuda(false, false);
                }
                // The full2 overlay is hidden here only when a highlighted row exists.
                this.ayuda_ocultar_full2.setVisibility(View.INVISIBLE);
            }
            if (pe != null) {
                pe.mostrarAyudaHeader(false, R.string.ayuda_prendas_titulo);
            }
        }

    }

    /**
     * Only stores the filter pair; nothing is repainted or reloaded until the next loadAdapter
     * call, such as the one in onResume.
     */
    public void setStikers(int stiker, int rankingUsuario) {

        ranking_stiker = stiker;
        ranking_usuario = rankingUsuario;
    }


    /**
     * Loads the ranking for a sticker kind and scope and rebuilds the rows asynchronously through
     * PrendaController callbacks.
     */
    public void loadAdapter(final int stiker, final int usuario) {
        // Clears rows before the request so the old ranking never shows under the newly selected
        // buttons. The row that help highlights is cleared with them.
        listAdapterAyuda.clear();
        apdaterAyuda = null;
        this.listViewRanking.removeAllViews();
        // Repaints from the ranking_stiker and ranking_usuario fields, not from the parameters.
        // That is why onClick stores the field before calling this.
        loadDrawableButtons();
        PrendaController prendaController = new PrendaController();
        if (se != null) {
            se.onStikerChanged(stiker, usuario);
        }
        // The individual ranking is requested only when the user id is above 0; any other case,
        // including individual scope with no valid user, loads the global ranking.
        if (usuario == Stiker.RANKING_INDIVIDUAL && Configuracion.currentUsuario != null && Configuracion.currentUsuario.getIdUsuario() > 0) {
            prendaController.getRankingUsuario(stiker, Configuracion.currentUsuario.getIdUsuario(), new CallbackParser<List<Prenda>>() {
                @Override
                public void onQueryTrue(List<Prenda> data) {

                    // Marks loading as running so help taps wait, and clears rows again so that
                    // whichever response arrives last decides what is shown.
                    finalizado = false;
                    listAdapterAyuda.clear();
                    listViewRanking.removeAllViews();
                    for (Prenda p : data) {
                        // The position passed is data.indexOf(p), the first index equal to p.
                        // Items equal by equals() therefore share the first one's position.
                        RankingPrendaAdapter rankingAdapter = new RankingPrendaAdapter(activity, inflater, p, stiker, usuario, data.indexOf(p), ostl, view);
                        rankingAdapter.setPetitionsEvent(pe);
                        listViewRanking.addView(rankingAdapter.getView());
                        listAdapterAyuda.add(rankingAdapter);
                        // The row the help overlay highlights is data index 1 on low-density
                        // screens and index 2 otherwise, matched by idPrenda. With too few items,
                        // apdaterAyuda stays null. isAdded() is checked first, as below.
                        if (isAdded() && getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                            if (data.size() > 1) {
                                if (data.get(1).getIdPrenda() == p.getIdPrenda())
                                    apdaterAyuda = rankingAdapter;
                            }
                        }else {
                            if (data.size() > 2) {
                                if (data.get(2).getIdPrenda() == p.getIdPrenda())
                                    apdaterAyuda = rankingAdapter;
                            }
                        }


                    }
                    // Set only after every row is added, so help never opens on a half-built list.
                    finalizado = true;

                }

                @Override
                public void onQueryFalse() {
                    // A negative or empty answer leaves no rows and apdaterAyuda null, and still
                    // sets finalizado so help can open.
                    listViewRanking.removeAllViews();
                    listAdapterAyuda.clear();
                    finalizado = true;
                }

                @Override
                public void onFailure(Exception e) {
                    listViewRanking.removeAllViews();
                    listAdapterAyuda.clear();
                    finalizado = true;
                }
            });
        } else {
            // The global ranking follows the same build and highlight rules as the individual
            // branch.
            prendaController.getRanking(stiker, new CallbackParser<List<Prenda>>() {
                @Override
                public void onQueryTrue(List<Prenda> data) {

                    finalizado = false;
                    listAdapterAyuda.clear();
                    listViewRanking.removeAllViews();
                    for (Prenda p : data) {
                        RankingPrendaAdapter rankingAdapter = new RankingPrendaAdapter(activity, inflater, p, stiker, usuario, data.indexOf(p), ostl, view);


                        rankingAdapter.setPetitionsEvent(pe);
                        listViewRanking.addView(rankingAdapter.getView());
                        listAdapterAyuda.add(rankingAdapter);
                        // When the fragment is not added, the density check is skipped and the
                        // index-2 rule applies.
                        if (isAdded() && getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                            if (data.size() > 1) {
                                if (data.get(1).getIdPrenda() == p.getIdPrenda())
                                    apdaterAyuda = rankingAdapter;
                            }
                        }else {
                            if (data.size() > 2) {
                                if (data.get(2).getIdPrenda() == p.getIdPrenda())
                                    apdaterAyuda = rankingAdapter;
                            }
                        }

                    }
                    finalizado = true;
                }

                @Override
                public void onQueryFalse() {
                    listViewRanking.removeAllViews();
                    listAdapterAyuda.clear();
                    finalizado = true;
                }

                @Override
                public void onFailure(Exception e) {
                    listViewRanking.removeAllViews();
                    listAdapterAyuda.clear();
                    finalizado = true;
                }
            });
        }
    }


    /**
     * Rows already built keep the listener they were given; only the root view and rows built
     * later get this one.
     */
    public void setOnTouchListener(OnSwipeTouchListener onSwipeListener) {
        ostl = onSwipeListener;
        if (view != null) {

            view.setOnTouchListener(ostl);
        }

    }


    /**
     * Sets all three sticker buttons to their inactive icons before one is marked active.
     */
    public void stikerNoSelected() {

        bt_megusta.setBackgroundResource(R.drawable.megusta_noactivo);
        bt_alerta.setBackgroundResource(R.drawable.alerta_noactivo);
        bt_lotengo.setBackgroundResource(R.drawable.cesta_noactivo);
    }

    /**
     * Uses the same logged-in test as onCreateView, so a logged-out user keeps the no-login icon
     * instead of an inactive one.
     */
    public void userNoSelected() {
        if (Configuracion.currentUsuario != null && (Configuracion.currentUsuario.getIdUsuario() != -1 && Configuracion.currentUsuario.getIdUsuario() != 0)) {
            bt_individual.setBackgroundResource(R.drawable.individual_noactive);
        } else {
            bt_individual.setBackgroundResource(R.drawable.individual_nolog);
        }
        bt_global.setBackgroundResource(R.drawable.global_noactive);
    }

    /**
     * Builds a diagnostic string of the fragment's lifecycle flags.
     */
    public String getStatus() {
        return "isAdded:" + this.isAdded() + " isDetached:" + this.isDetached() + " isHidden:" + this.isHidden() + " isInLayout:" + this.isInLayout() + " isRemoving:" + this.isRemoving() + " isResumed:" + this.isResumed() + " isVisible:" + this.isVisible();
    }

    /**
     * Repaints both button groups from the stored fields. A value matching none of the cases
     * leaves every button in that group inactive.
     */
    private void loadDrawableButtons() {
        this.stikerNoSelected();
        switch (ranking_stiker) {
            case Stiker.STIKER_MEGUSTA:
                bt_megusta.setBackgroundResource(R.drawable.megusta_activo);
                break;
            case Stiker.STIKER_LOTENGO:
                bt_lotengo.setBackgroundResource(R.drawable.cesta_activo);
                break;
            case Stiker.STIKER_ALERTA:
                bt_alerta.setBackgroundResource(R.drawable.alerta_activo);
                break;
        }
        this.userNoSelected();
        switch (ranking_usuario) {
            case Stiker.RANKING_INDIVIDUAL:
                bt_individual.setBackgroundResource(R.drawable.individual_active);
                break;
            case Stiker.RANKING_GLOBAL:
                bt_global.setBackgroundResource(R.drawable.global_active);
                break;
        }
    }

    /**
     * Needs to be set before onCreateView for the initial menu sync. Rows get this listener when
     * they are built, so rows built earlier keep the old one.
     */
    public void setPetitionsEvent(MainActivity.OnPetitionsEvent petitionListener) {
        this.pe = petitionListener;
    }
}
