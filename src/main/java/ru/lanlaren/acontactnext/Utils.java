/*
 * Static helpers for the contacts app. They find URLs in text and turn them into clickable spans,
 * and they recognise program links whose path carries a Base64 title. They route a clicked link to
 * a browser or to a companion app, and they write diagnostics to a file or to logcat. clickify
 * finds links with getLinksFromText, shows each program link as the title parseCryptedURI decodes,
 * and attaches one span per link; clickifyAction is the click side that decides where a URL goes.
 * The companion-app fields are shared static state: setExistsShareViaShortEncryptedText fills them
 * and clickifyAction clears the flag when a launch fails.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.MovementMethod;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.lanlaren.acontactnext.ui.ClickSpanExtended;
import ru.lanlaren.acontactnext.ui.LinkMovementMethodExtended;

public class Utils {
	
	public static final boolean bDebugBuild = false;
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final int ACTIVITY_REQUEST_CODE_SHORTENCRYPTEDTEXT_ENCRYPT   = 1001;
	public static final int SELECED_TEXT_MENU_SHORTENCRYPTEDTEXT_ENCRYPT		= 1971;
	public static final int SELECED_TEXT_MENU_SHORTENCRYPTEDTEXT_DECRYPT		= 1972;
	/**
	 * Values for the p_actionCode argument of clickifyAction; any other code makes a program-link
	 * click do nothing.
	 */
	public static final int CLICKIFY_ACTION_SHORT_ENCRYPTED_TEXT_SHOW = 0;
	public static final int CLICKIFY_ACTION_SHORT_ENCRYPTED_TEXT_EDIT = 1;
	
    private static ClickSpanExtended.OnClickListener listener;
    private static TextView view;
    
    /**
     * isProgramLink builds its recognised prefixes from these public fields at each call, so
     * changing them changes which links count as program links. setLinkBrokenName is what
     * parseCryptedURI returns for every link it cannot read.
     */
    public static String setLinkBrokenName = "Short Enctypted Text (Broken link)";
    public static String setLinkProtocol = "setlink";
    public static String setLinkScheme = "http";
    public static String setLinkHost = "localhost";
    public static String setLinkPort = "49049";
    
    /**
     * Cached result of the companion-app lookup; clickifyAction reads it before each program-link
     * launch and re-queries only while it is false.
     */
    public static boolean can_share_via_SHORT_ENCRYPTED_TEXT = false;
    public static String share_via_SHORT_ENCRYPTED_TEXT_Package = "";
    public static String share_via_SHORT_ENCRYPTED_TEXT_Activity = "";
	
	/**
	 * A BitmapDrawable that holds a bitmap is returned as its own bitmap, ignoring the requested
	 * size. Any other drawable is rendered into a new ARGB bitmap of dp times density, rounded by
	 * adding 0.5: 48 dp at density 1.5 gives 72.5, truncated to 72 px.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int iWidthDP,
			int iHeightDP) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		Bitmap bitmap = Bitmap.createBitmap((int) (iWidthDP
				* MainActivity.metricsDensity + 0.5),
				(int) (iHeightDP * MainActivity.metricsDensity + 0.5),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// Bounds are set to the whole canvas so the drawable is scaled to fill the new bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;

	}
	
	/**
	 * Uses external storage when it is mounted, otherwise the app-private files directory, and
	 * creates the folder if missing. The mkdirs result is not checked, so the returned path is not
	 * guaranteed to exist.
	 */
	public static String getDataFilesDir() {
		String state = Environment.getExternalStorageState();
		File dataDir;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			dataDir = new File(
					Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/aContactNext");
		} else {
			dataDir = new File(myApplication.getAppContext()
					.getFilesDir() + "/aContactNext");
		}
		if (!dataDir.exists()) {
			dataDir.mkdirs();
		}
		return dataDir.getAbsolutePath();
	}
	
	/**
	 * Chooses a plural form index. In Russian, counts ending in 1 other than 11 give 0; endings 2
	 * to 4 outside the teens give 1, so 22 gives 1 but 12 gives 2; everything else gives 2. Other
	 * locales give 0 only for exactly 1, so 0 gives 1.
	 */
	public static String getPlurals(int count, String[] _array) {
		int index = 1;
		if (myApplication.isRussianLocale == 1) {
			if ((count % 10) == 1 && (count % 100) != 11) {
				index = 0;
			} else {
				if ((count % 10) >= 2 && (count % 10) <= 4
						&& ((count % 100) < 10 || (count % 100) >= 20)) {
					index = 1;
				} else {
					index = 2;
				}
			}
		} else {
			index = ((count == 1) ? 0 : 1);
		}
		// An array too short for the chosen index yields an empty string, e.g. a two-form array
		// with Russian count 5.
		return (index < _array.length) ? _array[index] : "";
	}

	public static ArrayList<String> getLinksFromText(String str) {
		ArrayList<String> links = new ArrayList<String>();
		// Matches a listed scheme and a host of letters, digits, dots and hyphens. An optional 2-3
		// letter suffix or a port of two or more digits may follow, then an optional path up to
		// the next whitespace.
		String regex = "(http|setlink|https|ftp|ftps)\\:\\/\\/[a-zA-Z0-9\\-\\.]+(\\.[a-zA-Z]{2,3}|:[0-9]{2,}|)(\\/\\S*)?";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		while (m.find()) {
			String urlStr = m.group();
			if (m.start() > 0 && str.charAt(m.start() - 1) == '(' && urlStr.endsWith(")")) {
				urlStr = urlStr.substring(0, urlStr.length() - 1);
			}
			links.add(urlStr);
		}
		return links;
	}
	
	public static boolean isProgramLink(String l) {
		return (l.startsWith(setLinkScheme + "://" + setLinkHost + ":" + setLinkPort + "/")
				|| l.startsWith(setLinkProtocol + "://" + setLinkHost + "/")
				|| l.startsWith("http://set.com/"));
	}
	
	/**
	 * Any decoding failure becomes the broken-link label instead of an exception. The bytes are
	 * turned into text with the platform default charset.
	 */
	private static String decodeSetTitle(String sSetTitle) {
		String setTitle;
		try {
			setTitle = new String(Base64.decode(sSetTitle, Base64.NO_PADDING
					| Base64.NO_WRAP));
		} catch (Exception ex) {
			setTitle = setLinkBrokenName;
		}
		return setTitle;
	}
	
	/**
	 * Returns the decoded title of a program link, or setLinkBrokenName for null, non-program or
	 * malformed input. The path starts with a version and an algorithm segment, each of which must
	 * be "1" or "2".
	 */
	public static String parseCryptedURI(Uri rut) {
		String setTitle = "";
		boolean bError = false;
		if (rut == null) {
			return setLinkBrokenName;
		}
		if (isProgramLink(rut.toString())) {
			int iSeg = 0;
			int protocolVersion = 1;
			String protocolVersionStr = "";
			String alghoritmStr = "";
			List<String> segments = rut.getPathSegments();
			// Four segments are required up front, so version 1 always has both its data and title
			// segments.
			if (segments.size() < 4) {
				return setLinkBrokenName;
			}
			try {
				protocolVersionStr = segments.get(iSeg++);
				alghoritmStr = segments.get(iSeg++);
			} catch (Exception x) {
				return setLinkBrokenName;
			}
			if (bError == false && (protocolVersionStr.equals("1") == false && protocolVersionStr.equals("2") == false)) {
				bError = true;
			}
			if (bError == false && (alghoritmStr.equals("1") == false && alghoritmStr.equals("2") == false)) {
				bError = true;
			}
			if (bError == true) {
				return setLinkBrokenName;
			}

			// Only "1" or "2" reach this line, so the parse cannot fail here.
			protocolVersion = Integer.valueOf(protocolVersionStr);

			// Version 1 layout: version/algorithm/data/title. The data segment is skipped, and
			// every later segment is rejoined with '/' because a Base64 title may contain '/':
			// 1/1/DATA/ab/cd gives title "ab/cd".
			if (protocolVersion == 1) {
				String setData = "";
				try {
					setData = segments.get(iSeg++);
					setTitle = segments.get(iSeg++);
					for (;iSeg < segments.size(); iSeg++) {
						setTitle += "/" + segments.get(iSeg);
					}
				} catch (Exception x) {
					bError = true;
				}
				if (bError) {
					return setLinkBrokenName;
				}
			} else if (protocolVersion == 2) {
				// Text and title are length-prefixed and may themselves contain '/'
				int lenEncryptedText = 0;
				int lenEncryptedTitle = 0;
				String setData = "";
				// Version 2 needs version, algorithm, text length, text, title length and title,
				// so at least six segments.
				if (segments.size() < 6) {
					return setLinkBrokenName;
				}
				try {
					lenEncryptedText = Integer.valueOf(segments.get(iSeg++));
					if (lenEncryptedText <= 0) {
						return setLinkBrokenName;
					}
					setData = segments.get(iSeg++);
					// Segments are rejoined until the declared length is reached. With length 7,
					// "abc" then "def" gives "abc/def", which matches; overshooting the length
					// counts as an error.
					while (setData.length() < lenEncryptedText && iSeg < segments.size()) {
						setData += "/" + segments.get(iSeg++);
					}
					if (setData.length() != lenEncryptedText) {
						bError = true;
					}
					// The title is optional: with no more segments or a non-positive title length,
					// setTitle keeps its initial value.
					if (bError == false && iSeg < segments.size()) {
						lenEncryptedTitle = Integer.valueOf(segments.get(iSeg++));
						if (lenEncryptedTitle > 0 && iSeg < segments.size()) {
							setTitle = segments.get(iSeg++);
							while (setTitle.length() < lenEncryptedTitle && iSeg < segments.size()) {
								setTitle += "/" + segments.get(iSeg++);
							}
							if (setTitle.length() != lenEncryptedTitle) {
								bError = true;
							}
						}
					}
				} catch (Exception x) {
					// A non-numeric length segment throws NumberFormatException and lands here.
					bError = true;
				}
				if (bError) {
					return setLinkBrokenName;
				}
			} else {
				return setLinkBrokenName;
			}
		} else {
			return setLinkBrokenName;
		}
		if (bError == false) {
			return decodeSetTitle(setTitle);
		} else {
			return setLinkBrokenName;
		}
		
	}
	
	/**
	 * Resets the cached fields, then scans every activity that accepts ACTION_SEND text/plain. If
	 * several packages contain the companion id, the last one listed is kept.
	 */
	public static void setExistsShareViaShortEncryptedText(Context _context) {
		can_share_via_SHORT_ENCRYPTED_TEXT = false;
		share_via_SHORT_ENCRYPTED_TEXT_Package = "";
		share_via_SHORT_ENCRYPTED_TEXT_Activity = "";
		
        PackageManager pm = _context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        if (!resInfo.isEmpty()){
            for (int i=0;i< resInfo.size();i++){
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (packageName.contains("ru.lanlaren.shortencryptedtext")){
                	can_share_via_SHORT_ENCRYPTED_TEXT = true;
                	share_via_SHORT_ENCRYPTED_TEXT_Package = packageName;
                	share_via_SHORT_ENCRYPTED_TEXT_Activity = ri.activityInfo.name;
                }
            }
        }
	}
	
	/**
	 * Ordinary links show a toast with the URL and open through ACTION_VIEW. Program links go to
	 * the cached companion activity: SHOW passes the link as intent data, and EDIT passes it as
	 * EXTRA_TEXT and waits for a result under ACTIVITY_REQUEST_CODE_SHORTENCRYPTEDTEXT_ENCRYPT.
	 */
	public static void clickifyAction(Activity p_activity, String p_URLAction, int p_actionCode) {
		if (isProgramLink(p_URLAction) == false) {
			Toast.makeText(p_activity, p_URLAction, Toast.LENGTH_SHORT).show();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(p_URLAction));
			try {
				p_activity.startActivity(browserIntent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(p_activity, "No application can open this link", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Detection runs only while the flag is false, so one successful lookup is reused for
			// later clicks.
			if (can_share_via_SHORT_ENCRYPTED_TEXT == false) {
				setExistsShareViaShortEncryptedText(p_activity);
			}
            if (can_share_via_SHORT_ENCRYPTED_TEXT == true) {
            	try {
            		if (p_actionCode == Utils.CLICKIFY_ACTION_SHORT_ENCRYPTED_TEXT_SHOW) {
            			String stringAction = "ru.lanlaren.shortencryptedtext.SHOW";
		            	Intent browserIntent = new Intent(stringAction, Uri.parse(p_URLAction));
		    	    	browserIntent.setComponent(new ComponentName(
		    	    			share_via_SHORT_ENCRYPTED_TEXT_Package, 
		    	    			share_via_SHORT_ENCRYPTED_TEXT_Activity
		    	    	));
		    	    	p_activity.startActivity(browserIntent);
            		} else if (p_actionCode == Utils.CLICKIFY_ACTION_SHORT_ENCRYPTED_TEXT_EDIT) {
            			String stringAction = "ru.lanlaren.shortencryptedtext.EDIT";
		            	Intent browserIntent = new Intent(stringAction);
		            	browserIntent.putExtra(Intent.EXTRA_TEXT, p_URLAction);
		    	    	browserIntent.setComponent(new ComponentName(
		    	    			share_via_SHORT_ENCRYPTED_TEXT_Package, 
		    	    			share_via_SHORT_ENCRYPTED_TEXT_Activity
		    	    	));
		    	    	p_activity.startActivityForResult(browserIntent, Utils.ACTIVITY_REQUEST_CODE_SHORTENCRYPTEDTEXT_ENCRYPT);
            		}
	    	    } catch (Exception ignore) {
	    	    	// Clearing the flag makes the next click repeat the package lookup instead of
	    	    	// retrying a stale component.
	    	    	can_share_via_SHORT_ENCRYPTED_TEXT = false;
	    	    	Toast.makeText(p_activity, "Short Encrypted Text cannot be started", Toast.LENGTH_SHORT).show();
	    	    }
            } else {
            	Toast.makeText(p_activity, "Short Encrypted Text not installed", Toast.LENGTH_SHORT).show();
            }

		}	
	}
	
	public static void clickify(TextView view,
			final ClickSpanExtended.OnClickListener listener,
			final ClickSpanExtended.OnClickListener defaultlistener) {
		// Links are found in the plain text, then each is located from the end of the previous
		// span onward, so repeated identical URLs map to successive occurrences.
		final String text = view.getText().toString();

		Utils.view = null;
		Utils.listener = null;

		ArrayList<String> links = getLinksFromText(text);

		if (links.isEmpty()) {
			return;
		}

		int start = 0;
		CharSequence spannableText = view.getText();
		String stringText = spannableText.toString();
		SpannableString spannableStringText = SpannableString.valueOf(spannableText);
		for (String clickableText : links) {
			String linkURL = clickableText;
			String linkText = clickableText;
			if (isProgramLink(clickableText)) {
				linkText = Utils.parseCryptedURI(Uri.parse(linkURL.toString()));
			}
			ClickSpanExtended clickSpan = new ClickSpanExtended(listener, defaultlistener, linkURL);
			int tempIndEnd;
			// If a link is not found from start, the method returns before setText and leaves the
			// view's text unchanged.
			start = stringText.indexOf(linkURL, start);
			tempIndEnd = start + linkURL.length();
			if (start == -1) {
				return;
			}
			else {
				// Program links are shown by their decoded title instead of the URL
				if (linkURL.equals(linkText) == false) {
					// stringText is edited in step with the spannable so later indexOf offsets
					// still match span positions. Replacing a 40-character URL with the title
					// "Note" shifts every later offset by 36.
					stringText = stringText.substring(0, start) + linkText + stringText.substring(tempIndEnd);
					// The builder copies the current text with its spans, so replacing the range
					// keeps spans already set on earlier links.
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					ssb.append(spannableStringText, 0, spannableStringText.length());
					ssb.replace(start, tempIndEnd, linkText);
					spannableStringText = SpannableString.valueOf(ssb);
					tempIndEnd = start + linkText.length();
				}
			}
			spannableStringText.setSpan(clickSpan, start, tempIndEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The next search starts one character past this span, skipping the separator after a
			// link.
			start = tempIndEnd + 1;
		}
		view.setText(spannableStringText);
		final MovementMethod m = view.getMovementMethod();
		// The shared LinkMovementMethodExtended instance is installed only when the view has a
		// different method or none.
		if ((m == null) || !(m instanceof LinkMovementMethodExtended)) {
			view.setMovementMethod(LinkMovementMethodExtended.getInstance());
		}
	}
    
    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, and an
     * exception ends the copy without reaching the caller.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        try {
	        final int buffer_size=1024;
	        byte[] bytes=new byte[buffer_size];
	        for(;;) {
	          int count=is.read(bytes, 0, buffer_size);
	          if(count==-1)
	              break;
	          os.write(bytes, 0, count);
	        } 
        }
        catch (Exception ex){}
    }

	/**
	 * Builds one "pid<TAB>name" line per running app process under a heading.
	 */
	private static String collectPIDAppNames() {
		ActivityManager am = (ActivityManager) myApplication.getAppContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List processes = am.getRunningAppProcesses();

		Iterator i = processes.iterator();
		String Result = "Process Info:\n";
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				Result += String.valueOf(info.pid) + "\t" + info.processName
						+ "\n";
			} catch (Exception e) {
			}
		}
		return Result;
	}

	/**
	 * Build fields, one per line, under a heading.
	 */
	private static String collectPhoneInfo() {
		String Result = "Phone Info:\n"
				+ String
						.format("BRAND:%s\nDEVICE:%s\nBOARD:%s\nDISPLAY:%s\nMODEL:%s\nPRODUCT:%s\nRELEASE:%s\n",
								Build.BRAND, Build.DEVICE,
								Build.BOARD, Build.DISPLAY, Build.MODEL,
								Build.PRODUCT, Build.VERSION.RELEASE);
		return Result;
	}

	/**
	 * Reads the output of `cat /proc/cpuinfo` in 1024-byte chunks, each decoded separately with
	 * the default charset. On IOException only the heading is returned.
	 */
	private static String collectCPUInfo() {
		String Result = "CPU Info:\n";
		try {
			// we set command to execute
			String[] args = { "cat", "/proc/cpuinfo" };
			// we create processbuilder with aboves command
			ProcessBuilder cmd = new ProcessBuilder(args);

			// we start process for execute commands
			Process process = cmd.start();
			// we create inputstream from the processbuilders outputstream for
			// to read the responses
			InputStream in = process.getInputStream();
			try {
				// we create byte array
				byte[] re = new byte[1024];
				int count;
				while ((count = in.read(re)) != -1) {
					Result = Result + (new String(re, 0, count));
				}
			} finally {
				// Closing the stream and destroying the process in finally runs even when reading
				// throws.
				in.close();
				process.destroy();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return Result;
	}

	/**
	 * Device header that saveLog writes only when it creates a new log file.
	 */
	private static String getPhoneAndCPUIndo() {
		StringBuilder sb = new StringBuilder();
		sb.append(LINE_SEPARATOR).append(collectPhoneInfo());
		sb.append(LINE_SEPARATOR).append(collectCPUInfo()).append(LINE_SEPARATOR)
				.append(LINE_SEPARATOR);
		return sb.toString();
	}

	/**
	 * Each entry starts with two line breaks, then the app's versionName if it can be resolved,
	 * then the current date and time in the default locale format.
	 */
	private static String getPackageAndTimeInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
		try {
			String pkgVersion = myApplication.getAppContext().getPackageManager()
					.getPackageInfo(myApplication.getAppContext().getPackageName(), 0).versionName;
			sb.append(pkgVersion).append(LINE_SEPARATOR);
		} catch (PackageManager.NameNotFoundException ex) {
		}
		String currentTime = DateFormat.getDateTimeInstance().format(
				new Date());
		sb.append(currentTime).append(LINE_SEPARATOR).append(LINE_SEPARATOR);
		return sb.toString();
	}

	/**
	 * Text is appended to a file under the external storage root, and empty text writes nothing. A
	 * newly created file gets the device header first, and every call adds the version and
	 * timestamp before the text. Any failure is logged rather than thrown.
	 */
	public static void saveLog(String sFileName, String sText) {
		if (sText.length() > 0) {
			StringBuilder sb = new StringBuilder();
			try {
				File logFile = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath() + "/"
						+ sFileName);
				if (!logFile.getParentFile().exists()) {
					logFile.getParentFile().mkdirs();
				}
				if (!logFile.exists()) {
					logFile.createNewFile();
					sb.append(getPhoneAndCPUIndo());
				}
				sb.append(getPackageAndTimeInfo());
				sb.append(sText);

				FileWriter oswriter = new FileWriter(logFile, true);

				BufferedWriter bwriter = new BufferedWriter(oswriter);
				try {
					bwriter.write(sb.toString());
					bwriter.flush();
				} finally {
					bwriter.close();
					oswriter.close();
				}
			} catch (Exception ex) {
				Log.e("Utils", "saveLog failed", ex);
			}
		}

	}

	/**
	 * Elapsed time is the current time minus startTime in ms: start 1000 and now 1250 logs
	 * "LogItem - Duration: 250 ms" at error level. It is skipped when the entry is debug-only and
	 * the module is not a debug build.
	 */
	public static void LogOperationTime(String TAG, String LogItem,
			long startTime, boolean _bModuleDebugBuild, boolean _onlydebug) {
		if (_onlydebug == false || _bModuleDebugBuild == true) {
			long endTime = System.currentTimeMillis();
			long totalTime = endTime - startTime;
			Utils.writeLog('e', _bModuleDebugBuild, _onlydebug, TAG, LogItem
					+ " - Duration: " + String.valueOf(totalTime) + " ms");
		}

	}

	/**
	 * Forwards with the module debug flag false, so only entries that are not debug-only get
	 * logged.
	 */
	public static void writeLog(char _type, boolean _onlydebug, String _TAG,
			String _LogItem) {
		if (_onlydebug == false) {
			Utils.writeLog(_type, false, _onlydebug, _TAG, _LogItem);
		}
	}

	/**
	 * The char picks the level: e, w, i, d or v; any other char logs nothing. A debug module logs
	 * every entry, and otherwise debug-only entries are dropped.
	 */
	public static void writeLog(char _type, boolean _bModuleDebugBuild,
			boolean _onlydebug, String _TAG, String _LogItem) {
		if (_bModuleDebugBuild == true) {
			if (_type == 'e') {
				Log.e(_TAG, _LogItem);
			} else if (_type == 'w') {
				Log.w(_TAG, _LogItem);
			} else if (_type == 'i') {
				Log.i(_TAG, _LogItem);
			} else if (_type == 'd') {
				Log.d(_TAG, _LogItem);
			} else if (_type == 'v') {
				Log.v(_TAG, _LogItem);
			}
		} else {
			if (_onlydebug == false) {
				if (_type == 'e') {
					Log.e(_TAG, _LogItem);
				} else if (_type == 'w') {
					Log.w(_TAG, _LogItem);
				} else if (_type == 'i') {
					Log.i(_TAG, _LogItem);
				} else if (_type == 'd') {
					Log.d(_TAG, _LogItem);
				} else if (_type == 'v') {
					Log.v(_TAG, _LogItem);
				}
			}
		}
	}
	
}
