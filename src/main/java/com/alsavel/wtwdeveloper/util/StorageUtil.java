package com.alsavel.wtwdeveloper.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * All sizes are in bytes. Internal means the data directory, where the app writes its files. Any
 * location other than the two constants falls back to it.
 */
public class StorageUtil
{
	public final static int
			LOCATION_INTERNAL=0,
			LOCATION_EXTERNAL=1;
	
	/**Da el tamanio total del almacenamiento
	 * @params LOCATION_INTERNAL,LOCATION_EXTERNAL
	 * @return Tamanio total
	 * */
	public static long TotalMemory(int location)
	{
		StatFs statFs;
		
		switch(location)
		{
		case LOCATION_INTERNAL:
			statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			break;
			
		case LOCATION_EXTERNAL:
			statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			break;
		default:statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		}
		
		// The block count is widened to long before multiplying so the product cannot overflow
		// int. For example, 4,000,000 blocks of 4096 bytes is 16,384,000,000.
		return ((long)statFs.getBlockCount())*statFs.getBlockSize();
	}
	
	/** Devuelve la memoria libre
	 * @params LOCATION_INTERNAL,LOCATION_EXTERNAL
	 * @return Memoria libre
	 * */
	public static long FreeMemory(int location)
	{
		StatFs statFs;
		
		switch(location)
		{
		case LOCATION_INTERNAL:
			statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			break;
			
		case LOCATION_EXTERNAL:
			statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			break;
		default:statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		}
		
		return ((long)statFs.getAvailableBlocks())*statFs.getBlockSize();
	}
	
	/** Establece cual es el espacio ocupado total (Busy=Total-Free)
	 * @params LOCATION_INTERNAL,LOCATION_EXTERNAL
	 * @return Busy
	 * */
	public static long BusyMemory(int location)
	{
		StatFs statFs;
		
		switch(location)
		{
		case LOCATION_INTERNAL:
			statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			break;
			
		case LOCATION_EXTERNAL:
			statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			break;
		default:statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		}
		
		// Total and free are read from one StatFs, so both describe the same moment.
		long Total = ((long)statFs.getBlockCount())*statFs.getBlockSize();
		long Free = ((long)statFs.getAvailableBlocks())*statFs.getBlockSize();
		return Total-Free;
	}
	
	/**Comprueba que un tamanio dado sea capaz de ser escrito en la ubicacion especificado mirando su espacio libre
	 * @params LOCATION_INTERNAL,LOCATION_EXTERNAL
	 * @return Capaz
	 * */
	public static boolean storageEnoughtFor(int location,long size)
	{
		boolean toRet=false;
		// The comparison is strict, so a size equal to the free space returns false.
		if(FreeMemory(location)>size)toRet=true;
		return toRet;
	}


}
