package com.alsavel.wtwdeveloper.interfaces;

/**
 * Receives the sticker and the ranking chosen in a ranking whenever either one changes.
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
