/*
 * Shows a clickable header with a text label and an optional help overlay. The label text and
 * click listener can be set before or after the view exists. Each setter stores its value in a
 * field and applies it at once if the view is live, and onCreateView applies whatever was stored.
 * onDestroy drops the view references, so later setter calls only store their values. mostrarAyuda
 * switches the help layout found inside rel.
 */
package com.alsavel.wtwdeveloper.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.util.TextUtil;

public class ButtonHeaderLeftFragment extends Fragment {
	private final String TAG = ButtonHeaderLeftFragment.class.getSimpleName();

	/**
	 * Kept so onCreateView can attach it to rel once rel exists; a null listener leaves the header
	 * without a click handler.
	 */
	View.OnClickListener listener;
	/**
	 * Starts empty, so an inflated header with no earlier setTextEtiqueta call shows no text.
	 */
	String etiqueta = "";
	View rel;
	private TextView etiquetaTV;

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i(this.getClass().getSimpleName(), "onCreateView");

		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_boton_inicio, container,
					false);
			// Both setOnCLickListener and mostrarAyuda reach the layout through rel, so it must be
			// set before they touch the view.
			this.rel = view.findViewById(R.id.LayoutHeaderLeft);
			this.rel.setOnClickListener(listener);

			this.etiquetaTV = (TextView) view
					.findViewById(R.id.textEtiquetaButtonHeader);
			// Applies text stored before the view existed.
			this.etiquetaTV.setText(this.etiqueta);
			this.etiquetaTV.setTypeface(TextUtil.getLeitura(getActivity()));
		} catch (InflateException e) {

		}

		this.view = view;
		return view;
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// With these cleared, setTextEtiqueta and setOnCLickListener only update the stored
		// fields.
		rel = null;
		etiquetaTV = null;

		super.onDestroy();
	}

	/**
	 * The stored text survives view recreation and is set again on the next onCreateView.
	 */
	public void setTextEtiqueta(String texto) {
		this.etiqueta = texto;
		if (etiquetaTV != null) {
			etiquetaTV.setText(texto);
		}
	}

	public void setOnCLickListener(View.OnClickListener listener) {
		this.listener = listener;
		if (rel != null) {
			rel.setOnClickListener(listener);
		}
	}

	/**
	 * Builds a single line of lifecycle flags for logging, such as "isAdded:true isDetached:false
	 * isHidden:false ...".
	 */
	public String getStatus() {
		return "isAdded:" + this.isAdded() + " isDetached:"
				+ this.isDetached() + " isHidden:" + this.isHidden()
				+ " isInLayout:" + this.isInLayout() + " isRemoving:"
				+ this.isRemoving() + " isResumed:" + this.isResumed()
				+ " isVisible:" + this.isVisible();
	}

	/**
	 * A true estado needs the view to exist. A nonzero idTituloAyuda is a string resource id for
	 * the help title and hides the label. Pass the same idTituloAyuda with false to bring the label
	 * back.
	 */
	public void mostrarAyuda(boolean estado, int idTituloAyuda) {
		if (estado) {

			rel.findViewById(R.id.layout_ayuda).setVisibility(View.VISIBLE);

			// A zero id leaves both the help title and the label unchanged.
			if (idTituloAyuda != 0) {
				((TextView) rel.findViewById(R.id.ayuda_txt_titulo)).setText(idTituloAyuda);
				this.etiquetaTV.setVisibility(View.GONE);
			}

		} else {
			// When the view or the help layout is missing, this branch does nothing.
			if (rel != null && rel.findViewById(R.id.layout_ayuda) != null) {
				rel.findViewById(R.id.layout_ayuda).setVisibility(View.GONE);
				if (idTituloAyuda != 0)
					this.etiquetaTV.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity); 
		Log.i(TAG, "onAttach");
	}

	@Override
	public void onActivityCreated(Bundle saved) {
		super.onActivityCreated(saved);
		Log.i(TAG, "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);
		Log.i(TAG, "onSaveinstanceState");
	}

}
