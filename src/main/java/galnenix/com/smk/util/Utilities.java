/*
 * Static helpers for an Android app covering coordinate distance, conversion between several date
 * text layouts, number formatting, lenient string-to-value parsing, JSON field reading,
 * reflection-based debug dumps, toasts and dialogs, camera and image helpers, file handling and
 * validation. The class holds no instance state, and its one mutable shared field is
 * currentLocation. Date helpers chain together: response text is normalized by
 * getDateFromResDateString, turned back into text by getDbDateStringFromDate, and failures fall
 * back to a fixed 1970 string, null or the current time, depending on the method.
 * decodeJSONToInteger and decodeJSONToDouble build on decodeJSONToString, and getNumberFormat
 * builds on getDecimalFormat. The UI helpers post their work to the activity's UI thread, so they
 * can be called from background threads.
 */
package galnenix.com.smk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.dao.NetworkDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression is needed because most SimpleDateFormat instances here are built without a
 * locale, so they use the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class Utilities {
	/**
	 * A mutable static shared by every caller in the process. No method in this class reads or
	 * writes it.
	 */
	public static LatLng currentLocation;
	public static final String DATE_STRING_FORMAT = "dd/MM/yyyy";
	/**
	 * This is the same pattern as DATE_DB_STRING_FORMAT, so converting between the response form
	 * and the DB form keeps valid text unchanged.
	 */
	public static final String DATE_RESPONSE_STRING_FORMAT = "yyyyMMddHHmmss";
	public static final String DATE_DB_STRING_FORMAT = "yyyyMMddHHmmss";

	/**
	 * Uses the spherical law of cosines on degree inputs. The angle in degrees is multiplied by 60
	 * to get nautical miles, then by 1.1515 to get statute miles. Identical points give 0.
	 */
	public static double DistanceTwoLocation(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double distance = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		// Rounding can push the cosine slightly past 1 for near-identical points, and acos would
		// then return NaN. Clamping to [-1, 1] keeps the result defined.
		distance = Math.acos(Math.min(1.0, Math.max(-1.0, distance)));
		distance = rad2deg(distance);
		distance = distance * 60 * 1.1515;

		return distance;
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	/**
	 * Returns dateOne minus dateTwo in milliseconds, so a positive value means dateOne is later.
	 * For example, with "dd/MM/yyyy", "02/01/2020" against "01/01/2020" gives 86400000.
	 */
	public static long CompareTwoCalendarFromString(String dateFormat, String dateOne, String dateTwo) {
		SimpleDateFormat dateFormatText = new SimpleDateFormat(dateFormat);
		Date dateObjOne = null;
		Date dateObjTwo = null;
		try {
			dateObjOne = dateFormatText.parse(dateOne);
			dateObjTwo = dateFormatText.parse(dateTwo);
		} catch (ParseException E) {
			Log.e("Error convert", " : " + E);
		}
		return dateObjOne.getTime() - dateObjTwo.getTime();
	}

	/**
	 * Only the month field is compared, not the year, so January 2014 and January 2015 count as
	 * equal. Text that cannot be parsed returns false.
	 */
	public static boolean CompareTwoCalendarOfMonthIsEqualFromString(String dateFormat, String dateOne, String dateTwo) {
		SimpleDateFormat dateFormatText = new SimpleDateFormat(dateFormat);
		Calendar calendarOne = Calendar.getInstance();
		Calendar calendarTwo = Calendar.getInstance();

		try {
			Date dateObjOne = dateFormatText.parse(dateOne);
			Date dateObjTwo = dateFormatText.parse(dateTwo);
			calendarOne.setTime(dateObjOne);
			calendarTwo.setTime(dateObjTwo);
		} catch (ParseException E) {
			Log.e("Error convert", " : " + E);
			return false;
		}

		return calendarOne.get(Calendar.MONTH) == calendarTwo.get(Calendar.MONTH);
	}

	public static Date getSystemDate() {
		Calendar cal = Calendar.getInstance();
		// Copies the current instant into a new Date, which gives the same value as new Date().
		Date systemDate = new Date(cal.getTime().getTime());

		return systemDate;
	}

	public static String getCurrentCalendarToString_yyyy_MM_dd() {
		Calendar cal = Calendar.getInstance();
		// Uses the pattern constant from NetworkDao with Thai locale rules instead of the device
		// default.
		String currentDate = new SimpleDateFormat(NetworkDao.datetime_format02_yyyy_MM_dd, new Locale("th", "TH")).format(cal.getTime());

		return currentDate;
	}

	/**
	 * Returns the display's scale factor relative to a 160 dpi baseline, for example 2.0 on an
	 * xhdpi screen.
	 */
	public static float getScreenDensity(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.density;
	}

	/**
	 * Rounds the density up to the nearest half step. For 1.5, the floor is 1 and the remainder is
	 * 50, which is not above 50, so the result is 1.5. For 2.75, the remainder is 75, so the
	 * result is 3. For 1.33, the result is 1.5. Whole values such as 2.0 are returned unchanged.
	 */
	public static float getDensityRatio(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = act.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		float ratio;

		ratio = act.getResources().getDisplayMetrics().density;
		double remain, calc = 0;
		calc = Math.floor(ratio / 1.0);
		remain = ratio * 100.0;
		remain = remain % 100.0;
		ratio = (float) calc;
		if (remain > 0) {
			if (remain > 50) {
				ratio = (ratio + 1);
			} else {
				ratio = (float) (ratio + 0.5);
			}
		}
		return ratio;
	}

	public static boolean isOrientationPortrait(Resources resource) {
		// A null Resources is treated as portrait.
		if (resource == null) {
			return true;
		}
		// Any orientation other than landscape, including undefined, counts as portrait.
		return resource.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

	}

	/**
	 * Accepts anything Double.parseDouble accepts, such as "1e3", "-0.5" or "NaN".
	 */
	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	public static String nullToStr(String s) {
		// The literal texts "null" and "NULL" count as empty. Other text comes back trimmed, so "
		// null " becomes "null".
		return s == null || "".equals(s) || "null".equals(s) || "NULL".equals(s) ? "" : s.trim();
	}

	public static int toInteger(String s) {
		return toInteger(s, 0);
	}

	/**
	 * Every exception is swallowed, so null, "" and "12.5" all yield defaultvalue.
	 */
	public static int toInteger(String s, int defaultvalue) {
		int result = defaultvalue;

		try {
			result = Integer.parseInt(s);
		} catch (Exception e) {
		}

		return result;
	}

	public static double toDouble(String s) {
		return toDouble(s, 0.0);
	}

	/**
	 * Every failure, including null, yields defaultvalue.
	 */
	public static double toDouble(String s, double defaultvalue) {
		double result = defaultvalue;

		try {
			result = Double.parseDouble(s);
		} catch (Exception e) {
		}

		return result;
	}

	public static boolean toBoolean(String s) {
		// Case-insensitive. Only "true", "yes" and "1" give true, and everything else, including
		// null and "", gives false.
		return s != null && s.length() != 0 ? (s.toUpperCase().equals("TRUE") ? true : (s.toUpperCase().equals("YES") ? true : (s.toUpperCase().equals("1") ? true : false))) : false;
	}

	/**
	 * Returns null when parsing fails. getDateFromDbDateString instead returns the current time.
	 */
	public static Date getDateFromDateString(String date_str, String format) {
		date_str = nullToStr(date_str);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;

		try {
			date = sdf.parse(date_str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	public static Date getDateFromDbDateString(String date_str) {
		date_str = nullToStr(date_str);
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_DB_STRING_FORMAT);
		// This starting value is what the caller gets when the text cannot be parsed.
		Date date = new Date();

		try {
			date = sdf.parse(date_str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	public static Date getDateFromResDateString(String date_str) {
		date_str = nullToStr(date_str); // 2014-12-01 00:00:00
		// These removals reduce separators so that "2014-12-01 00:00:00" becomes "20141201000000".
		// Every uppercase T is removed too, which lets ISO-style "2014-12-01T10:20:30" reduce the
		// same way.
		date_str = date_str.replaceAll(" ", "");
		date_str = date_str.replaceAll("///", "");
		date_str = date_str.replaceAll("-", "");
		date_str = date_str.replaceAll(":", "");
		date_str = date_str.replaceAll("//.", "");
		date_str = date_str.replaceAll("T", "");

		// A date-only value such as "20141201" is padded to midnight.
		if (date_str.length() == 8) {
			// YYYYMMDDHHMMSS
			date_str = date_str + "000000";
		}

		// Extra trailing characters, such as fractional seconds left after stripping, are cut so
		// that only yyyyMMddHHmmss remains. For example, "20141201102030.000" becomes
		// "20141201102030".
		if (date_str.length() > 14) {
			date_str = date_str.substring(0, 14);
		}

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_DB_STRING_FORMAT);
		// If parsing fails, the current time is returned.
		Date date = new Date();

		try {
			date = sdf.parse(date_str);
		} catch (Exception e) {
		}

		return date;
	}

	public static String getDbDateStringFromDate(Date date) {
		// A null date maps to the fixed epoch text. The formatter is not used for it, so the
		// device time zone does not affect it.
		if (date == null) {
			return "19700101000000";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_DB_STRING_FORMAT);
		String date_str = "";

		try {
			date_str = sdf.format(date);
		} catch (Exception e) {
			date_str = "19700101000000";
		}

		return date_str;
	}

	public static String getResDateStringFromDate(Date date) {
		if (date == null) {
			return "19700101000000";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_RESPONSE_STRING_FORMAT);
		String date_str = "";

		try {
			date_str = sdf.format(date);
		} catch (Exception e) {
			date_str = "19700101000000";
		}

		return date_str;
	}

	/**
	 * Because both formats are identical, "20141201093000" comes back unchanged. Text that does
	 * not parse yields the current time formatted, since getDateFromDbDateString falls back to
	 * now.
	 */
	public static String getResDateStringFromDbDateString(String date_str) {
		if (date_str == null || date_str.length() == 0) {
			return "19700101000000";
		}
		Date date = getDateFromDbDateString(date_str);

		return getResDateStringFromDate(date);
	}

	public static String getDbDateStringFromResDateString(String date_str) {
		if (date_str == null || date_str.length() == 0) {
			return "19700101000000";
		}

		// "20141201" becomes "20141201000000" before it is normalized.
		if (date_str.length() == 8) {
			// YYYYMMDDHHMMSS
			date_str = date_str + "000000";
		}

		Date date = getDateFromResDateString(date_str);

		return getDbDateStringFromDate(date);
	}

	public static String getDateStringFormatFromDate(Date date) {
		return getDateStringFormatFromDate(date, DATE_STRING_FORMAT);
	}

	public static String getDateStringFormatFromDate(Date date, String dateFormat) {
		// The fixed fallback is "01/01/1970" even when a different dateFormat is passed.
		if (date == null) {
			return "01/01/1970";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String date_str = "";

		try {
			date_str = sdf.format(date);
		} catch (Exception e) {
			date_str = "01/01/1970";
		}

		return date_str;
	}

	public static String getDecimalFormat(Object number) {
		return getDecimalFormat(number, "#,##0.00");
	}

	public static String getIntegerFormat(Object number) {
		return getDecimalFormat(number, "#,##0");
	}

	public static String getDecimalFormat(Object number, String pattern) {
		DecimalFormat formatter = null;

		try {
			// The English locale fixes the grouping separator as "," and the decimal point as ".",
			// whatever the device language. For example, 1234.5 with "#,##0.00" gives "1,234.50".
			// DecimalFormat rounds half-even, so 0.125 gives "0.12".
			formatter = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		formatter.applyPattern(pattern);

		return formatter.format(number);
	}

	/**
	 * The number must be a Double, because it is cast directly. The method chooses 0, 1 or 2
	 * decimals from the value.
	 */
	public static String getNumberFormat(Object number) {
		double num = (Double) number;
		String number_format = "";

		// ตัดเอาทศนิยม
		int index = String.valueOf(num).toString().indexOf(".");

		// อนุมาน
		if (index != -1) {
			// Checks the hundredths digit. For 3.14, 314 % 10 is 4, so two decimals are used
			// ("3.14"). For 2.5, the hundredths digit is 0 and the tenths digit is 5, giving
			// "2.5". For 1200.0, both digits are 0, giving "1,200".
			int hundredthsDigit = (int) Math.abs((num * 100) % 10);

			if (hundredthsDigit > 0) {
				// 2 ตำแหน่ง
				number_format = getDecimalFormat(num, "#,##0.00");
			} else {
				int tenthsDigit = (int) Math.abs((num * 10) % 10);

				if (tenthsDigit > 0) {
					// 1 ตำแหน่ง
					number_format = getDecimalFormat(num, "#,##0.0");
				} else {
					// 0 ตำแหน่ง
					number_format = getIntegerFormat(num);
				}
			}
		} else {
			// ไม่มีทศนิยม
			number_format = getIntegerFormat(num);
		}

		return number_format;
	}

	/**
	 * If the attribute holds an array, it is returned as is. If it holds a single object, that
	 * object is wrapped in a one-element array. Otherwise, or when arrayName is null or empty, the
	 * result is null.
	 */
	public static JSONArray getJSONArrayByAttribute(JSONObject jsObj, String arrayName) {
		JSONArray result = null;

		if (arrayName != null && !"".equals(arrayName)) {
			try {
				result = jsObj.getJSONArray(arrayName);
			} catch (Exception e) {
			}

			try {
				if (result == null) {
					result = new JSONArray().put(jsObj.getJSONObject(arrayName));
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static JSONObject getJSONObjectByAttribute(JSONObject jsObj, String nodeName) {
		JSONObject result = null;

		// Returns null for a null or empty name, a missing key, or a value that is not an object.
		if (nodeName != null && !"".equals(nodeName)) {
			try {
				result = jsObj.getJSONObject(nodeName);
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static void debugObject(Object object, Class<?> classObj) {
		try {
			if (object != null) {
				System.out.println("[DEBUG] #### debugObject (Start) ####");

				Class<?> c = object.getClass() == null ? classObj.getClass() : object.getClass();
				// Only fields declared directly on the runtime class are listed. Private fields
				// are not made accessible, so reading them fails and they print "(Can't invoke)".
				Field[] fields = c.getDeclaredFields();
				int length = fields.length;

				for (int i = 0; i < length; i++) {
					Field f = fields[i];
					String fieldName = f.getName();

					if (fieldName != null) {
						try {
							System.out.println("[DEBUG] #### [" + fieldName + "] #### = " + "" + f.get(object));
						} catch (Exception e) {
							System.out.println("[DEBUG] #### [" + fieldName + "] #### = " + "(Can't invoke)");
						}
					}
				}

				Method[] methods = c.getMethods();
				length = methods.length;

				for (int i = 0; i < length; i++) {
					Method method = methods[i];
					String methodName = method.getName();

					// Matches any public method, including inherited ones such as getClass, whose
					// name contains "get" anywhere. Methods that take parameters have no
					// zero-argument match, so they print "(Can't invoke)".
					if (methodName != null && methodName.indexOf("get") != -1) {
						try {
							Method m = c.getMethod(methodName, (Class<?>[]) null);
							Object ret = m.invoke(object, (Object[]) null);

							if (ret != null) {
								System.out.println("[DEBUG] #### [" + methodName + "()] #### = " + "" + ret);
							} else {
								System.out.println("[DEBUG] #### [" + methodName + "()] ####= " + "(value is null)");
							}
						} catch (Exception e) {
							System.out.println("[DEBUG] #### [" + methodName + "()] #### = " + "(Can't invoke)");
						}
					}
				}

				System.out.println("[DEBUG] #### debugObject (End) ####");
			} else {
				System.out.println("[DEBUG] ######## [Object is Null] ########");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void debugObject(HashMap hashMap) {
		try {
			// An empty map takes the same branch as null and prints the "Is Null" line.
			if (hashMap != null && hashMap.size() > 0) {
				System.out.println("[DEBUG] #### debugObject (Start) ####");

				@SuppressWarnings("rawtypes")
				final Set set;

				// The raw key set is copied into a list of String, so the keys are expected to be
				// strings.
				set = hashMap.keySet();
				final ArrayList<String> keys = new ArrayList<String>(set);
				String key;
				Object value;

				for (int i = 0; i < keys.size(); i++) {
					key = keys.get(i);

					try {
						value = hashMap.get(key);

						if (value != null) {
							System.out.println("[DEBUG] #### [" + key + "()] #### = " + value.toString());
						} else {
							System.out.println("[DEBUG] #### [" + key + "()] #### = " + "(value is null)");
						}
					} catch (Exception e) {
						System.out.println("[DEBUG] #### [" + key + "()] #### = " + "(Can't get value)");
					}
				}

				System.out.println("[DEBUG] #### debugObject (End) ####");
			} else {
				System.out.println("[DEBUG] ######## [HashMap is Null] ########");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void debugObject(ArrayList<Object> arrayList) {
		try {
			if (arrayList != null && arrayList.size() > 0) {

				System.out.println("[DEBUG] #### debugObject (Start) ####");

				Object key;

				for (int i = 0; i < arrayList.size(); i++) {
					// The key and the value are the same element, so each line shows the element
					// twice.
					key = arrayList.get(i);

					try {
						Object value = arrayList.get(i);

						if (value != null) {
							System.out.println("[DEBUG] #### [" + key + "()] #### = " + value);
						} else {
							System.out.println("[DEBUG] #### [" + key + "()] #### = " + "(value is null)");
						}
					} catch (Exception e) {
						System.out.println("[DEBUG] #### [" + key + "()] #### = " + "(Can't get value)");
					}
				}

				System.out.println("[DEBUG] #### debugObject (End) ####");
			} else {
				System.out.println("[DEBUG] ######## [ArrayList is Null] ########");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void messageAlert(final Activity activity, final String messageText) {
		// A null or empty message shows nothing.
		if (messageText == null || "".equals(messageText)) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), messageText, Toast.LENGTH_LONG).show();
			}
		});
	}


	public static void messageDialog(final Activity activity, final String titleText, final String messageText,final String choice) {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog Dialog = new AlertDialog.Builder(activity).setTitle(titleText).setMessage(messageText).setCancelable(false).setNegativeButton(choice, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

					// The message view exists only after show() has built the dialog, so this
					// lookup must come after show(). setTextSize uses scaled-pixel units.
					TextView textView = (TextView) Dialog.findViewById(android.R.id.message);
					textView.setTextSize(22);

				}
			});
		} catch (Exception e) {
		}

	}

	/**
	 * Scans installed apps flagged as system apps whose label, lowercased, contains a keyword.
	 * Such an app is kept only if it also has an activity that handles ACTION_IMAGE_CAPTURE. Later
	 * matches overwrite earlier ones, and "" means no match or an error.
	 */
	public static String getDefaultCameraPackage(final Activity activity) {
		final String CAMERA_KEYWORD[] = { "camera", "กล้อง" };
		String camera_package = "";

		try {
			// Get Camera package
			PackageManager mPackManager = activity.getApplicationContext().getPackageManager();
			// This flag also lists packages that were uninstalled but still have data kept.
			List<ApplicationInfo> lstApps = mPackManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			List<ResolveInfo> lstRes = mPackManager.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
			ApplicationInfo app;
			ResolveInfo res;
			String label, packageName;

			for (int i = 0; i < lstApps.size(); i++) {
				app = lstApps.get(i);

				// Filter System Application
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
					label = app.loadLabel(mPackManager).toString().toLowerCase();

					for (int j = 0; j < CAMERA_KEYWORD.length; j++) {
						// Camera Application
						if (label.contains(CAMERA_KEYWORD[j])) {
							packageName = app.packageName;
							// Check Package in Resolve Info
							for (Iterator<ResolveInfo> iterator = lstRes.iterator(); iterator.hasNext();) {
								res = iterator.next();

								if (packageName.equals(res.activityInfo.packageName)) {
									camera_package = res.activityInfo.packageName;
									continue;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			camera_package = "";
		}

		return camera_package;
	}

	/**
	 * Returns a power of 2 to use as BitmapFactory.Options.inSampleSize. The options must already
	 * hold outWidth and outHeight, typically from a bounds-only decode. For a 4000x3000 image with
	 * a 1000x750 request, the half sizes are 2000 and 1500. The loop moves to 2, then stops
	 * because 1500/2 is not above 750, so the result is 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		int halfHeight = height / 2;
		int halfWidth = width / 2;

		if (height > reqHeight || width > reqWidth) {
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Returns the clockwise rotation in degrees, 0, 90, 180 or 270, taken from the EXIF
	 * orientation tag. Other tag values, such as flips, and read failures give 0.
	 */
	public static int getCameraPhotoOrientation(String imagePath) {
		int rotate = 0;

		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rotate;
	}

	/**
	 * These calls only ask the runtime to finalize and collect, and the runtime may ignore the
	 * request.
	 */
	public static void clearGarbageCollection() {
		try {
			System.runFinalization();
			Runtime.getRuntime().gc();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String decodeJSONToString(JSONObject obj, String fieldName) {
		String result = "";

		try {
			if (obj.isNull(fieldName)) {
				result = "";
			} else {
				Object val = obj.get(fieldName);

				if (val == null) {
					result = "";
				} else {
					result = String.valueOf(val);
				}

				// The order is a single decoding pass. "||" becomes "&" first, then entities are
				// unescaped, with "&amp;" handled after "&#034;". So "&amp;#034;" ends as
				// "&#034;", not a quote. A missing key and a JSON null both give "".
				result = result.replace("||", "&");
				result = result.replace("&#034;", "\"");
				result = result.replace("&amp;", "&");
				result = result.replace("&#039;", "\'");
				result = result.replace("&gt;", ">");
				result = result.replace("&lt;", "<");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns -1 when the field is missing, null or not an integer, so "12.5" also gives -1. A
	 * stored -1 cannot be told apart from these failures.
	 */
	public static int decodeJSONToInteger(JSONObject obj, String fieldName) {
		int result = -1;
		String value = decodeJSONToString(obj, fieldName);

		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {}

		return result;
	}

	/**
	 * For example, "12.5" gives 12.5, while a missing field gives -1.
	 */
	public static double decodeJSONToDouble(JSONObject obj, String fieldName) {
		double result = -1;
		String value = decodeJSONToString(obj, fieldName);

		try {
			result = Double.parseDouble(value);
		} catch (NumberFormatException e) {}

		return result;
	}

	/**
	 * Every map value must be a non-null String, because each one is cast and trimmed. Entries
	 * with blank values are skipped. Values are appended without URL encoding, and the order
	 * follows HashMap iteration, for example url?a=1&b=2.
	 */
	public static String getUrlWithConditions(String url, HashMap<String, Object> map) {
		StringBuilder result = new StringBuilder();

		result.append(url);

		if (map != null && map.size() != 0) {
			result.append("?");

			int count = 0;

			// count includes skipped entries, so the separator decision is based on the position
			// in the map, not on how many pairs have been written.
			for (String strKey : map.keySet()) {
				count++;
				if (((String) map.get(strKey)).trim().equals("")) {
					continue;
				}
				result.append(strKey + "=" + map.get(strKey));

				if (count < map.size()) {
					result.append("&");
				}
			}
		}

		return result.toString();
	}

	public static String removeSpecialChars(String s) {
		// Only trims surrounding whitespace, and null becomes "".
		return s == null || s.length() == 0 ? "" : s.trim();
	}

	public static String md5(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest depends on the encoding of
			// non-ASCII text.
			digest.update(value.getBytes());

			byte messageDigest[] = digest.digest();

			StringBuilder hexString = new StringBuilder();

			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, which gives "ff".
				// The padding loop turns "a" into "0a", so the result is 32 hex characters.
				String h = Integer.toHexString(0xFF & aMessageDigest);

				while (h.length() < 2) {
					h = "0" + h;
				}

				hexString.append(h);
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	@SuppressWarnings("deprecation")
	public static boolean isTablet(Context context) {
		// The screen must be at least the large size class, and the context must be an Activity
		// because it is cast for its window manager.
		boolean device_large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		if (device_large) {
			DisplayMetrics metrics = new DisplayMetrics();
			Activity activity = (Activity) context;

			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == 240 || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_TV || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				/*
				 * DENSITY_HIGH - 240 - hdpi
				 * DENSITY_LOW - 120 - ldpi
				 * DENSITY_MEDIUM - 160 - mdpi
				 * DENSITY_TV - 213
				 * DENSITY_XHIGH - 320 - xhdpi
				 */
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Sizes the list to the full height of all its rows, so the list itself does not scroll inside
	 * a scrolling parent. With three 100px rows and a 2px divider, the height is 300 + 2*2 = 304.
	 */
	public static void justifyListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		ViewGroup vg = listView;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh without a recycled view, then measured with an unconstrained
			// spec (0), so getMeasuredHeight gives its natural height.
			View listItem = adapter.getView(i, null, vg);
			listItem.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams par = listView.getLayoutParams();
		// There are count-1 dividers between count rows.
		par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(par);
		listView.requestLayout();
	}

	public static void removeFileFromFileName(String dirPathRemove, String fileName) {
		try {
			File sourceLocation = new File(dirPathRemove, fileName);
			// Nothing happens when the file is missing.
			if (sourceLocation.exists()) {
				// Path passed as a single argument so spaces cannot split it into extra targets
				String[] command = { "rm", "-r", (new File(sourceLocation.getPath())).getPath() };
				// Waits for rm to finish, then releases the process and its streams. With -r,
				// directories are removed too.
				Process process = Runtime.getRuntime().exec(command);
				process.waitFor();
				process.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Returns the file-system path stored in the media DATA column. Null is returned for a null
	 * uri or activity, a null cursor, or no matching row. A provider without that column throws
	 * from getColumnIndexOrThrow.
	 */
	public static String getFilePathFromURI(Activity activity, Uri contentUri) {
		if (contentUri == null) {
			return null;
		}

		if (activity == null) {
			return null;
		}

		String result;
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			result = cursor.getString(column_index);
		} else {
			result = null;
		}
		// The cursor is closed on both the found and not-found paths.
		cursor.close();
		return result;
	}

	/**
	 * Overwrites output if it exists. Errors are printed, not thrown, so a failed copy can leave a
	 * partial output file.
	 */
	public static void copyFile(File source, File output) {
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(output);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;

			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
	}

	public static String createAppDirectory() {
		// The folder is named by Config.APP_CODE under the external storage root.
		File appDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Config.APP_CODE);
		boolean success = true;

		if (!appDirectory.exists()) {
			success = appDirectory.mkdirs();
		}

		// Returns the path with a trailing separator, ready for appending a file name, or null
		// when the folder could not be created.
		if (success) {
			return appDirectory.getAbsolutePath() + File.separator;
		} else {
			return null;
		}
	}

	/**
	 * Builds the same path as createAppDirectory but does not create the folder.
	 */
	public static String getAppPath() {
		File appDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Config.APP_CODE);
		return appDirectory.getAbsolutePath() + File.separator;
	}


	/**
	 * The dialog is returned without being shown, so the caller must call show(). The style is one
	 * of ProgressDialog's style constants, such as STYLE_SPINNER.
	 */
	public static ProgressDialog returnProgressDialog(Context context, String title, String message, int esProgressDialogShowStyle) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle(title);
		pd.setMessage(message);
		pd.setCancelable(false);
		pd.setProgressStyle(esProgressDialogShowStyle);
		return pd;
	}

	public static boolean isValidEmail(String email) {
		// matches requires the whole string to fit. The part after @ needs at least one
		// dot-separated label, so an address such as a@localhost is rejected.
		String validate_pattern = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
		// email must not be null.
		return email.matches(validate_pattern);

	}

}
