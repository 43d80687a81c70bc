/*
 * Shows a list of towns and narrows it as the user types. performFiltering calls autocomplete on
 * every town, and publishResults swaps the shown list, so getCount and getItem read only the
 * matches. A town matches when its local, English or alternative name contains the input, ignoring
 * case and diacritical marks.
 */
package com.alsavel.wtwdeveloper.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.util.TextUtil;

import java.util.LinkedList;
import java.util.List;

public class LocalizacionAdapter extends ArrayAdapter<Localidad> implements Filterable {

	/**
	 * The list being shown. It starts as the same list object as todas and is replaced by each
	 * non-null filter result.
	 */
	List<Localidad> lista;
	// Every town given; the filter searches these and puts what it keeps in lista.
	private List<Localidad> todas;
	private Context context;
	
	public LocalizacionAdapter(Context context, int textViewResourceId,
			List<Localidad> objects) {
		super(context, textViewResourceId, objects);
		
	
		this.context = context;
		
		lista = objects;
		todas = objects;
		
	}
	
	public int getCount() {
		
		return lista.size();
		
	}

	public Localidad getItem(int position) {
		return lista.get(position);
	}
	
	
	/**
	 * Substring match with case and diacritical marks ignored, so "avila" matches "Ávila". An
	 * empty input matches every town. A town whose id is already in res is skipped, so only the
	 * first town with each id is kept, in list order. A null alternative name is skipped.
	 */
	public List<Localidad> autocomplete(String input)
	{
		
		List<Localidad> res = new LinkedList<Localidad>();
		for(Localidad l : todas)
		{
			if(TextUtil.removeDiacriticalMarks(l.getLocalidad().toUpperCase()).contains(TextUtil.removeDiacriticalMarks(input.toUpperCase()))
					|| TextUtil.removeDiacriticalMarks(l.getLocalidad_en().toUpperCase()).contains(TextUtil.removeDiacriticalMarks(input.toUpperCase())) 
					|| l.getLocalidad_alternativa() != null && TextUtil.removeDiacriticalMarks(l.getLocalidad_alternativa().toUpperCase()).contains(TextUtil.removeDiacriticalMarks(input.toUpperCase())))
			{
				
				boolean encontrado = false;
				for(Localidad l2 : res)
				{
					if(l.getIdLocalidad().equals(l2.getIdLocalidad()))
					{
						encontrado = true;
						break;
					}
				}
				
				if(!encontrado)
				{
				
					
					res.add(l);
					
				}
				
			}
		}
	
		return res;
		
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence contraint, FilterResults results)
			{
				// lista changes here, on the thread that reads it.
				if (results != null && results.values != null)
					lista = (List<Localidad>) results.values;
				
				// With zero matches the list is invalidated rather than refreshed.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
					}
					else {
					notifyDataSetInvalidated();
					}
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();
				// A null constraint leaves values null and count 0, so publishResults keeps the
				// current list and invalidates it.
				if (constraint != null) {
					
					List<Localidad> res = autocomplete(constraint.toString());
					filterResults.values = res;
					filterResults.count = res.size();
					
					}

				return filterResults;
			}
		};
	}
}
