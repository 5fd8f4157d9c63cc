/*
 * Gathers helpers the screens share: integer preferences in the default SharedPreferences with -1
 * for an absent key, the support action bar of the hosting activity, an MD5 hex digest and one
 * lazily initialised ImageLoader. The colour constants are ARGB values; the drawer's highlight is
 * tested against holo_blue_color.
 */
package it.rs.wallpaperup.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers shared by the screens: preferences, the action bar, hashing and the image loader.
 */
public class GeneralUtils {
	public static final int holo_blue_color = 0xFF0099CC;
	public static final int holo_blue_light_color = 0xFF33B5E5;
	/** The light blue at low alpha, laid over a selected thumbnail. */
	public static final int holo_blue_light_color_min_alpha = 0x6633B5E5;
	
	Context context;
	
	public GeneralUtils(Context context) {
		this.context = context;
	}
	
	public ActionBar getActionBar() {
		// The cast requires the context to be an ActionBarActivity; any other context throws
		// ClassCastException.
		return ((ActionBarActivity)context).getSupportActionBar();
	}
	
	/**
	 * Returns -1 when the key was never stored.
	 */
	public int getPreference(String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
	}
	
	public void setPreference(String key, int value) {
		// commit writes synchronously, so a value set just before Main starts is read by it, as
		// the tests rely on.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}
	
	/**
	 * Lower-case hex of the MD5 of the UTF-8 bytes, 32 characters.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros,
			// so a digest whose first byte is 0x0A still gives 32 characters beginning with 0a.
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * The loader is a single instance, set up on first use.
	 */
	public static ImageLoader getImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// init is given the application context rather than the caller's.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}
}
