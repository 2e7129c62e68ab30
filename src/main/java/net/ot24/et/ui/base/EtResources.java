/*
 * Replaces color, string, text and drawable lookups with values from a skin directory, matched by
 * resource entry name. It falls back to the normal resources when no skin is loaded, no entry
 * matches or the value fails to load. The constructor restores the skin directory saved in
 * EtSetting. changeSkin loads a directory through getMap, installs the map, clears the framework
 * drawable cache and saves or clears the stored path. init builds the shared instance that
 * getInstance returns.
 */
package net.ot24.et.ui.base;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ot24.et.EtApplication;
import net.ot24.et.db.EtSetting;
import net.ot24.et.db.Settings;
import net.ot24.et.utils.FileUtil;
import net.ot24.et.utils.Strings;

@SuppressLint("NewApi")
public class EtResources extends android.content.res.Resources {

	/**
	 * Incremented on each skin change, including a reset, so holders of an older value can tell
	 * the skin changed.
	 */
	int ver = 1;

	static EtResources mEtResources;

	/**
	 * The outer key is a resource type such as "color" or "drawable", and the inner key is a
	 * resource entry name; drawable values are absolute file paths, the others literal values.
	 */
	Map<String, Map<String, String>> allMap = null;

	public EtResources(EtApplication etApplication, AssetManager assets, DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
		Settings.init(etApplication);
		String f = EtSetting.getSkinFileDir();
		// A saved path that no longer exists falls back to the default resources and clears the
		// stored setting.
		if (Strings.notEmpty(f) && new File(f).exists()) {
			changeSkin(new File(f));
		} else {
			changeSkin(null);
		}
	}

	public int getVer() {
		return ver;
	}

	public static void init(EtApplication etApplication, android.content.res.Resources res) {
		mEtResources = new EtResources(etApplication, res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());

	}

	public static EtResources getInstance() {
		return mEtResources;
	}

	/*************************** 换肤 *********************************************************************************/

	public void changeSkin(File dir) {
		if (dir == null) {
			changeSkinMap(null);
			EtSetting.setSkinFileDir("");
		} else {
			// getMap returns null on failure, which both resets to the default resources and
			// clears the saved path.
			Map<String, Map<String, String>> map = getMap(dir);
			changeSkinMap(map);
			if (map == null) {
				EtSetting.setSkinFileDir("");
			} else {
				EtSetting.setSkinFileDir(dir.getAbsolutePath());
			}
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	private void changeSkinMap(Map<String, Map<String, String>> map) {
		allMap = map;
		try {
			// Clears the drawable cache held by the base Resources class so drawables cached under
			// the old skin are loaded again through getDrawable; if the field cannot be read, the
			// error is only printed and ver still increases.
			Field field = android.content.res.Resources.class.getDeclaredField("mDrawableCache");
			field.setAccessible(true);
			LongSparseArray<WeakReference<Drawable.ConstantState>> mDrawableCache = (LongSparseArray<WeakReference<Drawable.ConstantState>>) field
					.get(this);
			mDrawableCache.clear();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ver++;
	}

	@Override
	public int getColor(int i) throws NotFoundException {

		System.out.println("EtResources   getColor:" + i + "           " + getResourceEntryName(i));

		if (allMap != null) {

			try {

				Map<String, String> colorMap = allMap.get("color");
				if (colorMap != null) {
					String s = colorMap.get(getResourceEntryName(i));
					if (s != null) {
						// Parsed by Color.parseColor, for example "#FF0000"; an invalid string
						// throws, is caught, and the original color is returned.
						return Color.parseColor(s);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.getColor(i);
	}

	@Override
	public String getString(int i) throws NotFoundException {

		if (allMap != null) {
			Map<String, String> strMap = allMap.get("string");
			if (strMap != null) {
				String s = strMap.get(getResourceEntryName(i));
				if (s != null) {
					return s;
				}
			}
		}

		return super.getString(i);
	}

	@Override
	public CharSequence getText(int i) throws NotFoundException {
		if (allMap != null) {
			Map<String, String> textMap = allMap.get("text");
			if (textMap != null) {
				String s = textMap.get(getResourceEntryName(i));
				if (s != null) {
					return s;
				}
			}
		}

		return super.getText(i);
	}

	/**
	 * Reused by every getDrawable call instead of being allocated each time.
	 */
	final TypedValue mTmpValue = new TypedValue();

	@Override
	public Drawable getDrawable(int i) throws NotFoundException {

		if (allMap != null) {
			FileInputStream is = null;
			try {
				Map<String, String> imgMap = allMap.get("drawable");
				if (imgMap != null) {
					String s = imgMap.get(getResourceEntryName(i));
					if (s != null) {
						TypedValue value = mTmpValue;
						// Reads the original resource's value so the replacement image is decoded
						// with that resource's attributes, such as its density.
						getValue(i, value, true);
						is = new FileInputStream(new File(s));
						Drawable d = Drawable.createFromResourceStream(this, value, is, "change", null);
						if (d != null) {
							return d;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return super.getDrawable(i);
	}

	/**
	 * Reads config.txt in the directory: its first line is the separator, used as a regular
	 * expression, and each later line holds type, entry name and value, as in
	 * "color=title_bg=#FF0000" with "=". Each .png or .jpg file then becomes a drawable under its
	 * name without extension. Any exception deletes the directory, which File.delete only does
	 * when it is empty, and returns null.
	 */
	private Map<String, Map<String, String>> getMap(File dir) {
		Map<String, Map<String, String>> allMap = new HashMap<String, Map<String, String>>();
		try {
			if (dir.exists()) {

				{
					File file = new File(dir, "config.txt");
					List<String> list = FileUtil.readTxtFile(file, "utf-8");
					if (list.size() > 1) {

						String splitStr = list.get(0);
						for (int i = 1; i < list.size(); i++) {
							String s = list.get(i);
							// Lines with fewer than three fields are skipped and fields after the
							// third are ignored, so "a=b=c=d" maps b to c.
							String[] ss = s.split(splitStr);
							if (ss != null && ss.length >= 3) {
								Map<String, String> strMap = allMap.get(ss[0]);
								if (strMap == null) {
									strMap = new HashMap<String, String>();
									allMap.put(ss[0], strMap);
								}
								if ("drawable".equals(ss[0])) {
									// Drawable paths in the config are relative to the skin
									// directory.
									ss[2] = dir.getAbsolutePath() + "/" + ss[2];
								}
								strMap.put(ss[1], ss[2]);
							}
						}
					}
				}

				File[] pngJpgFiles = dir.listFiles(new FileFilter() {

					@Override
					public boolean accept(File file) {
						String s = file.getName().toLowerCase();
						if (s.endsWith(".png") || s.endsWith(".jpg")) {
							return true;
						}
						return false;
					}
				});

				Map<String, String> drawablemap = allMap.get("drawable");
				if (drawablemap == null) {
					drawablemap = new HashMap<String, String>();
					allMap.put("drawable", drawablemap);
				}

				for (File f : pngJpgFiles) {

					// Runs after the config is read, so an image file replaces a config drawable
					// with the same name; "icon.png" is stored as "icon".
					drawablemap.put(f.getName().substring(0, f.getName().lastIndexOf('.')),
							dir.getAbsolutePath() + "/" + f.getName());
				}

			}
		} catch (Exception e) {
			dir.delete();
			Log.i("ckf2", "异常路径：" + dir.getAbsolutePath() + "    " + dir.exists());
			e.printStackTrace();
			return null;
		}

		return allMap;
	}

}
