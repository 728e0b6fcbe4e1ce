/*
 * Stateless static helpers; each call reads fresh from the Paint, the asset manager or the package
 * manager. Both readers swallow every exception, giving null for an asset that cannot be read and
 * an empty string when the package info cannot be read.
 */
package net.ixtalio.api;

import android.content.Context;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Small helpers shared by the screens: text metrics, asset text and the app's version.
 */
public class IxtalioTools 
{

	public static int fontHeight(Paint p) 
	{
		Paint.FontMetricsInt metrics = p.getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}

	/**
	 * Distance from the top of a line to its baseline.
	 */
	public static int fontBaseline(Paint p) 
	{
		return -p.getFontMetricsInt().ascent;
	}

	/**
	 * The asset's text, or null when it cannot be read.
	 */
	public static String loadText(Context ctx, String assetName) 
	{
		try (InputStream in = ctx.getAssets().open(assetName)) 
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) 
			{
				out.write(buffer, 0, length);
			}
			return out.toString("UTF-8");
		} 
		catch (Exception ex) 
		{
			return null;
		}
	}

	/**
	 * The manifest's versionName.
	 */
	public static String getVersionNumber(Context ctx) 
	{
		try 
		{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} 
		catch (Exception ex) 
		{
			return "";
		}
	}

}//class IxtalioTools;
