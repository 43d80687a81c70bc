/*
 * Builds a Toast from a custom layout whose icon, border and text colour are chosen by a type
 * constant. The caller still has to call show on the returned Toast.
 */
package com.alsavel.wtwdeveloper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavel.wtw.R;

public class CustomToast {
	/**
	 * Pass these as tipo. TIPO_ERROR uses the pink style, and the other three use the brown one.
	 */
	public static final int TIPO_ADVERTENCIA=0,
	TIPO_ERROR=1,TIPO_RESULT_OK=2,TIPO_RESULT_NO=3;
	
	public static Toast makeText(Context context,String text,int tipo,int duration)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v=mInflater.inflate(R.layout.layout_custom_toast, null);
		
		TextView txt=(TextView) v.findViewById(R.id.custom_toast_text);
		txt.setText(text);
		
		ImageView iv=(ImageView) v.findViewById(R.id.custom_toast_image);		
		LinearLayout ll=(LinearLayout) v.findViewById(R.id.custom_toast_background);
		
		// TIPO_RESULT_NO looks the same as TIPO_ADVERTENCIA. An unknown type keeps the defaults
		// from layout_custom_toast.
		switch (tipo)
		{
		case TIPO_ADVERTENCIA: //ADVERTENCIA
			iv.setImageResource(R.drawable.aviso_alerta);
			ll.setBackgroundResource(R.drawable.avisos_border_marron);
			txt.setTextColor(context.getResources().getColor(R.color.marron_wtw));
			break;
			
		case TIPO_ERROR: //ERROR
			iv.setImageResource(R.drawable.aviso_error);
			ll.setBackgroundResource(R.drawable.avisos_border_rosa);
			txt.setTextColor(context.getResources().getColor(R.color.rosa_wtw));
			break;
		case TIPO_RESULT_OK: //RESULTADO CORRECTO
			iv.setImageResource(R.drawable.aviso_correcto);
			ll.setBackgroundResource(R.drawable.avisos_border_marron);
			txt.setTextColor(context.getResources().getColor(R.color.marron_wtw));
			break;
		case TIPO_RESULT_NO: //RESULTADO INCORRECTO
			iv.setImageResource(R.drawable.aviso_alerta);
			ll.setBackgroundResource(R.drawable.avisos_border_marron);
			txt.setTextColor(context.getResources().getColor(R.color.marron_wtw));
			break;
		default:;	
		}
		
		// Toast.makeText only supplies the duration and a base toast. setView then replaces its
		// view, so the text appears through custom_toast_text.
		Toast t = Toast.makeText(context, text, duration); 
		t.setView(v);
		return t;
	}
}
