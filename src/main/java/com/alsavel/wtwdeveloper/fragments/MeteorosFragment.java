/*
 * Shows a two-day weather summary: icons for today and tomorrow, maximum and minimum temperatures,
 * and a place name. Weather data arrives through setMeteoro, which stores the Meteo and updates
 * any views that already exist. onResume and onClick redraw from the stored Meteo, or fall back to
 * defaultvalues when there is none. The place name comes from the current user in Configuracion,
 * or from a fallback for unregistered use. mostrarAyuda swaps the data views for a help layout,
 * and onDestroy releases view references and drawables.
 */
package com.alsavel.wtwdeveloper.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Meteo;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.util.AppUtil;

public class MeteorosFragment extends Fragment implements View.OnClickListener {

	private ImageView meteoroHoy;
	private ImageView meteoroManhana;
	private Button temperaturaMax;
	private Button temperaturaMin;
	private TextView textoLocalidad;
	private Meteo met;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflation sits outside the try, so the catch below covers only the view lookups and
		// setup.
		View view = inflater.inflate(R.layout.fragment_meteoros, container,
				false);

		try {
			meteoroHoy = (ImageView) view.findViewById(R.id.meteoroHoy);
			meteoroManhana = (ImageView) view.findViewById(R.id.meteoroManhana);

			temperaturaMax = (Button) view.findViewById(R.id.temperaturaMax);
			temperaturaMin = (Button) view.findViewById(R.id.temperaturaMin);

			textoLocalidad = (TextView) view.findViewById(R.id.textoUbicacion);

			// A transparent placeholder stays in place until weather data supplies real icons.
			meteoroHoy.setImageResource(R.color.transparente);
			meteoroManhana.setImageResource(R.color.transparente);

			meteoroHoy.setOnClickListener(this);
			meteoroManhana.setOnClickListener(this);

			temperaturaMax.setOnClickListener(this);
			temperaturaMin.setOnClickListener(this);

			// Build.VERSION.SDK is a string, so it is parsed here; the rotation animation runs
			// only on API levels below 11.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {

				view.findViewById(R.id.texto_am).startAnimation(
						AnimationUtils.loadAnimation(getActivity(),
								R.anim.rotate_am_pm));

				view.findViewById(R.id.texto_pm).startAnimation(
						AnimationUtils.loadAnimation(getActivity(),
								R.anim.rotate_am_pm));
			}

			// Runs after textoLocalidad is assigned, because it writes into that view.
			refrescarLocalidad();
		} catch (InflateException ex) {
			ex.printStackTrace();
		}

		this.view = view;

		return view;
	}

	@Override
	public void onDestroy() {
		meteoroHoy = null;
		meteoroManhana = null;

		temperaturaMax = null;
		temperaturaMin = null;

		textoLocalidad = null;

		// Works on the view kept from onCreateView; it is skipped if no view was created.
		if (view != null)
			AppUtil.unbindDrawables(view);

		super.onDestroy();
	}

	public void onResume() {

		// The views are not null-checked here, so this relies on onCreateView having run earlier
		// in the lifecycle.
		if (met != null) {
			meteoroHoy.setImageResource(getMeteoro(met.getIdMeteoro1()));
			meteoroManhana.setImageResource(getMeteoro(met.getIdMeteoro2()));

			// Rounds to the nearest whole degree, with half rounding up: 23.5 shows "24º" and -0.5
			// shows "0º".
			temperaturaMax.setText(Math.round(met.getTempMax()) + "º");
			temperaturaMin.setText(Math.round(met.getTempMin()) + "º");

			// Counts as registered only when the user id is neither 0 nor -1 and a locality is
			// set; otherwise the unregistered place name is shown.
			if (Configuracion.currentUsuario != null
					&& Configuracion.currentUsuario.getIdUsuario() != 0
					&& Configuracion.currentUsuario.getIdUsuario() != -1
					&& Configuracion.currentUsuario.getLocalidad() != null) {

				// The English name is used only when the language is set, is not "es", and an
				// English name exists. For example, language "en" with a null English name falls
				// back to getLocalidad().
				if (Configuracion.getIdioma() != null
						&& (!Configuracion.getIdioma().contentEquals("es"))
						&& Configuracion.currentUsuario.getLocalidad()
								.getLocalidad_en() != null)
					textoLocalidad.setText(Configuracion.currentUsuario
							.getLocalidad().getLocalidad_en());
				else
					textoLocalidad.setText(Configuracion.currentUsuario
							.getLocalidad().getLocalidad());
			} else {
				textoLocalidad.setText(Configuracion
						.getLocalidadNombreSinRegistro());

			}
		} else {
			defaultvalues();
		}

		super.onResume();
	}

	/**
	 * Any of the four clickable views triggers the same redraw from met; the view that was clicked
	 * makes no difference.
	 */
	@Override public void onClick(View v) {

		if (met != null) {
			meteoroHoy.setImageResource(getMeteoro(met.getIdMeteoro1()));
			meteoroManhana.setImageResource(getMeteoro(met.getIdMeteoro2()));

			temperaturaMax.setText(Math.round(met.getTempMax()) + "º");
			temperaturaMin.setText(Math.round(met.getTempMin()) + "º");
		} else {
			defaultvalues();
		}

	}

	/**
	 * Can be called before the view exists. met is stored either way, so onResume can draw it
	 * later.
	 */
	public void setMeteoro(Meteo met) {
		this.met = met;
		if (met != null) {
			try {

				// Each view is updated only once it has been created, so an early call just stores
				// met.
				if (meteoroHoy != null
						&& Integer.valueOf(met.getIdMeteoro1()) != null
						&& Integer.valueOf(getMeteoro(met.getIdMeteoro1())) != null) {
					meteoroHoy.setImageResource(getMeteoro(met.getIdMeteoro1()));
				}
				if (meteoroManhana != null
						&& Integer.valueOf(met.getIdMeteoro2()) != null
						&& Integer.valueOf(getMeteoro(met.getIdMeteoro2())) != null) {
					meteoroManhana
							.setImageResource(getMeteoro(met.getIdMeteoro2()));
				}
				if (temperaturaMax != null
						&& Double.valueOf(met.getTempMax()) != null) {
					temperaturaMax
							.setText(Math.round(met.getTempMax()) + "º");
				}
				if (temperaturaMin != null
						&& Double.valueOf(met.getTempMin()) != null) {
					temperaturaMin
							.setText(Math.round(met.getTempMin()) + "º");
				}
			} catch (StackOverflowError ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				Log.w("Set meteoro", ex.toString());
				ex.printStackTrace();
			}
		} else {
			// A null Meteo resets the display to transparent icons and dashes.
			defaultvalues();
		}
	}

	public void refrescarLocalidad() {
		
		try {
			// Unlike onResume, this does not check that a locality is set. Any exception,
			// including one from a missing locality, is swallowed and the label is left as it was.
			if (Configuracion.currentUsuario != null
					&& Configuracion.currentUsuario.getIdUsuario() != 0
					&& Configuracion.currentUsuario.getIdUsuario() != -1) {

				if (Configuracion.getIdioma() != null
						&& (!Configuracion.getIdioma().contentEquals("es"))
						&& Configuracion.currentUsuario.getLocalidad()
								.getLocalidad_en() != null)
					textoLocalidad.setText(Configuracion.currentUsuario
							.getLocalidad().getLocalidad_en());
				else
					textoLocalidad.setText(Configuracion.currentUsuario
							.getLocalidad().getLocalidad());
			} else {
				textoLocalidad.setText(Configuracion
						.getLocalidadNombreSinRegistro());

			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Dereferences all four views, so it needs onCreateView to have run.
	 */
	private void defaultvalues() {
		meteoroHoy.setImageResource(R.color.transparente);
		meteoroManhana.setImageResource(R.color.transparente);

		temperaturaMax.setText("-");
		temperaturaMin.setText("-");
	}

	/**
	 * Maps 22 specific weather codes to icons m1 through m22, for example 28 to m9 and 94 to m22.
	 * Any code not listed, such as 2, falls back to m1.
	 */
	private int getMeteoro(int id) {

		int toRet = R.drawable.m1;

		switch (id) {
		case 1:
			toRet = R.drawable.m1;
			break;
		case 3:
			toRet = R.drawable.m2;
			break;
		case 5:
			toRet = R.drawable.m3;
			break;

		case 6:
			toRet = R.drawable.m4;
			break;
		case 9:
			toRet = R.drawable.m5;
			break;
		case 21:
			toRet = R.drawable.m6;
			break;
		case 23:
			toRet = R.drawable.m7;
			break;
		case 25:
			toRet = R.drawable.m8;
			break;
		case 28:
			toRet = R.drawable.m9;
			break;
		case 31:
			toRet = R.drawable.m10;
			break;
		case 33:
			toRet = R.drawable.m11;
			break;
		case 35:
			toRet = R.drawable.m12;
			break;
		case 37:
			toRet = R.drawable.m13;
			break;
		case 39:
			toRet = R.drawable.m14;
			break;
		case 43:
			toRet = R.drawable.m15;
			break;

		case 45:
			toRet = R.drawable.m16;
			break;
		case 48:
			toRet = R.drawable.m17;
			break;
		case 49:
			toRet = R.drawable.m18;
			break;
		case 51:
			toRet = R.drawable.m19;
			break;

		case 90:
			toRet = R.drawable.m20;
			break;
		case 92:
			toRet = R.drawable.m21;
			break;
		case 94:
			toRet = R.drawable.m22;
			break;
		default:
			break;
		}

		return toRet;

	}

	/**
	 * True shows the help layout and makes the five data views INVISIBLE, which keeps their layout
	 * space; with no view it only logs. False does the reverse and needs the view to exist.
	 */
	public void mostrarAyuda(boolean estado) {
		if (estado) {
			if (view != null) {
				Log.i("ayuda", "dentro");
				view.findViewById(R.id.layout_ayuda)
						.setVisibility(View.VISIBLE);
				view.findViewById(R.id.meteoroHoy)
						.setVisibility(View.INVISIBLE);
				view.findViewById(R.id.meteoroManhana)
						.setVisibility(View.INVISIBLE);
				view.findViewById(R.id.temperaturaMax)
						.setVisibility(View.INVISIBLE);
				view.findViewById(R.id.temperaturaMin)
						.setVisibility(View.INVISIBLE);
				view.findViewById(R.id.textoUbicacion)
						.setVisibility(View.INVISIBLE);

			} else {
				Log.i("ayuda", "null-view");
			}
		} else {
			view.findViewById(R.id.layout_ayuda)
					.setVisibility(View.GONE);
			view.findViewById(R.id.meteoroHoy)
					.setVisibility(View.VISIBLE);
			view.findViewById(R.id.meteoroManhana)
					.setVisibility(View.VISIBLE);
			view.findViewById(R.id.temperaturaMax)
					.setVisibility(View.VISIBLE);
			view.findViewById(R.id.temperaturaMin)
					.setVisibility(View.VISIBLE);
			view.findViewById(R.id.textoUbicacion)
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Gives the same lifecycle-flag summary as the header fragment's getStatus.
	 */
	public String getStatus() {
		return "isAdded:" + this.isAdded() + " isDetached:"
				+ this.isDetached() + " isHidden:" + this.isHidden()
				+ " isInLayout:" + this.isInLayout() + " isRemoving:"
				+ this.isRemoving() + " isResumed:" + this.isResumed()
				+ " isVisible:" + this.isVisible();
	}
}
