package com.alsavel.wtwdeveloper.interfaces;

/**
 * Receives both tipping-point sticker values whenever either one changes.
 */
public interface StikerEvent
{
	/**
	 * Stickers event
	 * @param idSticker stiker
	 * @param ranking individual or global ranking
	 */
	void onStikerChanged(int idSticker, int ranking); 
}
