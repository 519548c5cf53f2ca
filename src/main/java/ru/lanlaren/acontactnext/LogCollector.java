/*
 * Collects the device log with the logcat tool, detects crash traces from this code's own classes,
 * and builds plain-text reports that are emailed or written to external storage. collectLog runs a
 * one-shot logcat dump into a caller's list. collect() keeps such a dump in mLastLogs, which
 * sendLog and saveLog turn into a report, so collect() must run first or the report has no log
 * lines. A report holds device, CPU and process info, optionally the tail of the previously saved
 * report, then a version and date block and the new lines.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.lanlaren.acontactnextdonateedition.R;

public class LogCollector
{
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Private preferences whose keys are the prefixes of crash lines already reported, each with
	 * value true.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Filled only by collect(); the single-argument getReportText and saveLog read it.
	 */
	private ArrayList<String> mLastLogs;

	private String mPackageName;
	/**
	 * Set in the constructor; matches a whole AndroidRuntime error line whose stack frame starts
	 * with this class's package, and group 1 captures everything before the tag, which in the
	 * "time" format is the date and time.
	 */
	private Pattern mPattern;
	private Context mContext;
	private static final String LOG_TAG = LogCollector.class.getSimpleName();
	/**
	 * When the new dump is shorter than this, lines from the previous report fill the report up to
	 * about this many lines.
	 */
	private static final int last500length = 500;
	private String sDefaultFormat = "threadtime"; // by default if format not specified in "logCollector.collectLog()"

	//-------------------------------------------------------------
	public LogCollector(Context context)
	{
		mContext = context;
		mPackageName = context.getPackageName();
		// the code's package (the application id differs from it): a crash's stack names the code's classes
		String pattern = String.format("(.*)E\\/AndroidRuntime\\(\\s*\\d+\\)\\:\\s*at\\s%s.*", LogCollector.class.getPackage().getName().replace(".", "\\."));
		mPattern = Pattern.compile(pattern);
		mPrefs = mContext.getSharedPreferences("LogCollector", Context.MODE_PRIVATE);
		mLastLogs = new ArrayList<String>();
	}

	//-------------------------------------------------------------
	private void collectLog(List<String> out, String format, String buffer, String[] filterSpecs)
	{
		String line;

		// The list is cleared first, so after a failure it holds only the lines read before the
		// error. The command is "logcat -d -v <format> [-b <buffer>] [specs...]"; -d makes logcat
		// dump and exit, which is what lets the read loop reach end of stream.
		out.clear();

		ArrayList<String> cmdLog = new ArrayList<String>();

		if(format == null)
			format = sDefaultFormat;
		cmdLog.add("-v");
		cmdLog.add(format);

		if(buffer != null)
		{
			cmdLog.add("-b");
			cmdLog.add(buffer);
		}

		if(filterSpecs != null)
			for(String filterSpec : filterSpecs)
				cmdLog.add(filterSpec);

		StringBuilder log = new StringBuilder();
		try
		{
			ArrayList<String> command = new ArrayList<String>();
			command.add("logcat");
			command.add("-d");
			command.addAll(cmdLog);

			Process process = Runtime.getRuntime().exec(command.toArray(new String[]{}));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try
			{
				while((line = bufferedReader.readLine()) != null)
					out.add(line);
			}
			finally
			{
				process.destroy();
				bufferedReader.close();
			}
		}
		catch(IOException e)
		{
			// Errors are only logged, so the caller cannot tell a failure from an empty log.
			Log.e(LOG_TAG, String.format("collectAndSendLog failed - format:%s, buffer:%s, filterSpecs:%s", format, buffer, filterSpecs),e);
		}
	}

	//-------------------------------------------------------------
	public void monitor()
	{
		// Dumps every tag at every level in the "long" format into a separate monitor file,
		// replacing the old one, without earlier-session lines.
		ArrayList<String> lastLogs = new ArrayList<String>();
		String[] logCommand = new String[] {
				"*:V"
		};

		try {
			// exec returns without waiting for this command, so the grant is not sure to be in
			// place before the dump below; only a failure to start it is caught.
			Runtime.getRuntime().exec("su pm grant ru.lanlaren.acontactnextdonateedition android.permission.READ_LOGS");
		} catch (IOException e) {
			Log.e(LOG_TAG, "pm grant ru.lanlaren.acontactnextdonateedition android.permission.READ_LOGS", e);
		}
		collectLog(lastLogs, "long", null, logCommand);
		saveLogToFile("ru.lanlaren.acontactnextdonateedition_monitor.txt", lastLogs,true,"",false);
	}

	//-------------------------------------------------------------
	public boolean hasForceCloseHappened()
	{
		// Each matching error line whose prefix is not yet stored sets the result and is stored at
		// once, so the same crash makes the next call return false.
		boolean crashed = false;
		String[] logCommand = new String[]{
				"*:E"
		};

		ArrayList<String> Logs = new ArrayList<String>();
		collectLog(Logs,"time",null,logCommand);

		if(Logs != null && (Logs.size() > 0))
		{
			for(String line : Logs)
			{
				Matcher res = mPattern.matcher(line);
				if(res.matches())
				{
					String dateStr = res.group(1);
					boolean loggedBefore = mPrefs.getBoolean(dateStr, false);
					if(!loggedBefore)
					{
						crashed = true;
						// write date of log to preferences, so that we don't log it again next time
						mPrefs.edit().putBoolean(dateStr, true).commit();
					}
				}
			}
		}
		
		return crashed;
	}

	//-------------------------------------------------------------
	public boolean checkPrevForceClose()
	{
		// Same scan as hasForceCloseHappened but read-only: it keeps returning true until
		// hasForceCloseHappened records the prefixes.
		boolean crashed = false;
		String[] logCommand = new String[] {
				"*:E"
		};
		ArrayList<String> Logs = new ArrayList<String>();
		collectLog(Logs, "time", null, logCommand);

		if(Logs != null && (Logs.size() > 0))
		{
			for(String line : Logs)
			{
				Matcher res = mPattern.matcher(line);
				if(res.matches()) {
					String dateStr = res.group(1);
					boolean loggedBefore = mPrefs.getBoolean(dateStr, false);
					if (!loggedBefore)
						crashed = true;
				}
			}
		}

		return crashed;
	}

	//-------------------------------------------------------------
	private String collectPIDAppNames()
	{
		ActivityManager ActivityManager = (ActivityManager)mContext.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List l = ActivityManager.getRunningAppProcesses();
		Iterator i = l.iterator();
		ActivityManager.RunningAppProcessInfo info;

		String Result = "Process Info:\n";
		while(i.hasNext())
		{
			info =(ActivityManager.RunningAppProcessInfo) i.next();
			try
			{
				int pid = info.pid;
				String processName = info.processName;
				Result += String.valueOf(pid) + "\t"+ processName + "\n";
			}catch(Exception e){}
		}
		return Result;
	}

	//-------------------------------------------------------------
	private String collectPhoneInfo()
	{
		String phoneinfo = "Phone Info:\n";
		phoneinfo += String.format("BRAND:%s\nDEVICE:%s\nBOARD:%s\nDISPLAY:%s\nMODEL:%s\nPRODUCT:%s\nRELEASE:%s\nSDK_INT:%s\n", Build.BRAND, Build.DEVICE, Build.BOARD, Build.DISPLAY, Build.MODEL, Build.PRODUCT, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
		return phoneinfo;
	}

	//-------------------------------------------------------------
	private String collectCPUInfo()
	{
		String cpuinfo = "CPU Info:\n";
		try
		{
			// Reads /proc/cpuinfo in 1024-byte chunks, copying only the i bytes read each time; an
			// IOException leaves just the heading.
			String[] DATA = {"cat", "/proc/cpuinfo"};

			ProcessBuilder processBuilder = new ProcessBuilder(DATA);
			Process process = processBuilder.start();

			InputStream inputStream = process.getInputStream();
			byte[] readBuffer = new byte[1024];
			int i;

			while ((i=inputStream.read(readBuffer)) != -1)
			{
				byte[] readBuffer_out = Arrays.copyOfRange(readBuffer, 0, i);
				cpuinfo += new String(readBuffer_out);
			}
			inputStream.close();
		} catch (IOException e)
		{
		}

		return cpuinfo;
	}

	//-------------------------------------------------------------
	public boolean collect()
	{
		// True when the default-format dump returned at least one line.
		collectLog(mLastLogs, null, null, null);
		return ((mLastLogs != null) && (mLastLogs.size() > 0));
	}

	//-------------------------------------------------------------
	private String getReportHeader(String preface)
	{
		// Each report reruns cat and the process query, since every report calls this.
		StringBuilder result = new StringBuilder(preface).append(LINE_SEPARATOR);
		result.append(LINE_SEPARATOR).append(collectPhoneInfo());
		result.append(LINE_SEPARATOR).append(collectCPUInfo()).append(LINE_SEPARATOR);
		result.append(LINE_SEPARATOR).append(collectPIDAppNames()).append(LINE_SEPARATOR);
		return result.toString();
	}

	//-------------------------------------------------------------
	private void getReportPrevSessionsText(ArrayList<String> prevLogs)
	{
		// Reads the last saved report and copies from its first "Logs:" line to the end, preceded
		// by the three lines before it; in a report from getReportText those are the version name,
		// the date and a blank line. A missing file or no marker adds nothing.
		File localFile2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ru.lanlaren.acontactnextdonateedition_log.txt");
		boolean bAdd = false;
		String[] last3 = {"", "", ""};

		if (localFile2.exists())
		{
			try
			{
				BufferedReader br = new BufferedReader(new FileReader(localFile2));
				try
				{
				String line;
				while ((line = br.readLine()) != null)
				{
					if(bAdd)
						prevLogs.add(line);
					// last3 slides over the lines before the marker and stops shifting once bAdd
					// is set.
					if(!bAdd && line.startsWith("Logs:"))
					{
						prevLogs.add(last3[0]);
						prevLogs.add(last3[1]);
						prevLogs.add(last3[2]);
						prevLogs.add(line);
						bAdd = true;
					}
					if(!bAdd)
					{
						last3[0] = last3[1];
						last3[1] = last3[2];
						last3[2] = line;
					}
				}
				}
				finally
				{
					br.close();
				}
			} catch (IOException e) {}
		}
	}

	//-------------------------------------------------------------
	private String getReportText(String preface)
	{
		// Used as the email body: the full report followed by a rule and the localized prompt
		// asking what went wrong.
		StringBuilder result = new StringBuilder(getReportText(mLastLogs, true, preface));
		result.append(LINE_SEPARATOR).append(LINE_SEPARATOR).append("---").append(LINE_SEPARATOR);
		result.append(mContext.getResources().getString(R.string.errorlog_what_problem)).append(LINE_SEPARATOR);
		return result.toString();
	}

	//-------------------------------------------------------------
	private String getReportText(ArrayList<String> lastLogs, boolean last500, String preface)
	{
		StringBuilder result = new StringBuilder();
		result.append(getReportHeader(preface));

		result.append(LINE_SEPARATOR).append(LINE_SEPARATOR);

		ArrayList<String> prevLogs = new ArrayList<String>();

		// Earlier lines are added only when the new dump has fewer than last500length lines.
		if(last500)
		{
			getReportPrevSessionsText(prevLogs);
			if(lastLogs.size() < last500length)
			{
				if((lastLogs.size() + prevLogs.size()) <= last500length)
				{
					for (String line : prevLogs)
						result.append(LINE_SEPARATOR).append(line);
				}
				else
				{
					// Only offs earlier lines fit: 300 new and 400 earlier lines give offs 200, so
					// the tail starts at prevLogs index 200.
					int offs = last500length - lastLogs.size();
					int i;
					if(offs > 4)
					{
						// Searches back from four lines past the tail's start for the nearest
						// "Logs:" marker, so the tail can be preceded by that session's version
						// and date lines and "...".
						for (i = prevLogs.size()+4 - offs; i >= 0; i--)
						{
							if (prevLogs.get(i).startsWith("Logs:"))    // start of the logs of a previous session
							{
								if (i >= 3)
								{
									result.append(LINE_SEPARATOR).append(prevLogs.get(i - 3));
									result.append(LINE_SEPARATOR).append(prevLogs.get(i - 2));
									result.append(LINE_SEPARATOR).append(prevLogs.get(i - 1));
									result.append(LINE_SEPARATOR).append(prevLogs.get(i));
									result.append(LINE_SEPARATOR).append("...");
									// A marker inside the tail shortens the tail to start just
									// after it, so no line prints twice: with the marker at 202,
									// offs drops by 3 to 197 and the tail starts at 203.
									if(i >= (prevLogs.size() - offs))
										offs -= (i - (prevLogs.size() - offs)) + 1;
								}
								break;
							}
						}
					}
					for (i = prevLogs.size() - offs; i < prevLogs.size(); i++)
						result.append(LINE_SEPARATOR).append(prevLogs.get(i));
				}
				result.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
			}
		}

		// Version name
		try
		{
			String versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			result.append(versionName).append(LINE_SEPARATOR);
		}catch (PackageManager.NameNotFoundException e){}

		Date now = new Date();
		result.append(DateFormat.getDateTimeInstance().format(now)).append(LINE_SEPARATOR).append(LINE_SEPARATOR);
		// getReportPrevSessionsText finds this marker when the saved file is read back.
		result.append("Logs:").append(LINE_SEPARATOR);
		for (String line : lastLogs)
			result.append(LINE_SEPARATOR).append(line);

		return result.toString();
	}

	//-------------------------------------------------------------
	public boolean composeEmail_sendto(final Activity activity, final String[] addresses, final String subject, final String text)
	{
		// Returns false, starting nothing, when no app handles the intent or starting it throws.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try
		{
			if(intent.resolveActivity(activity.getPackageManager()) != null)
			{
				activity.startActivity(intent);
				return true;
			}
		}catch (Exception e){}
		return false;
	}

	//-------------------------------------------------------------
	public boolean composeEmail_send(final Activity activity, final String[] addresses, final String subject, final String text, final Uri attachment)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, attachment);
		try
		{
			if(intent.resolveActivity(activity.getPackageManager()) != null)
			{
				activity.startActivity(intent);
				return true;
			}
		}catch (Exception e){}
		return false;
	}

	//-------------------------------------------------------------
	public void sendLog(final Activity activity, final String email, final String subject, final String preface)
	{
		// Only when the mailto path fails is the report saved to the file and sent as an
		// attachment with just the prompt as body; with an empty mLastLogs no file is written, but
		// the attachment still names that path.
		if(!composeEmail_sendto(activity, new String[]{email}, subject, getReportText(preface)))
		{
			saveLog("ru.lanlaren.acontactnextdonateedition\nLog");

			Uri attachment = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ru.lanlaren.acontactnextdonateedition_log.txt"));
			composeEmail_send(activity, new String[]{email}, subject, mContext.getResources().getString(R.string.errorlog_what_problem) + "\n\n", attachment);
		}
	}

	//-------------------------------------------------------------
	public void saveLogToFile(final String FileName, final ArrayList<String> lastLogs, final boolean deleteExists, final String preface, final boolean last500)
	{
		if (lastLogs.size() > 0)
		{
			StringBuilder text = new StringBuilder();
			try
			{
				File localFile2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+FileName);
				if (!localFile2.getParentFile().exists())
					localFile2.getParentFile().mkdirs();

				// The text is built before the old file is deleted because getReportText reads
				// that same file for earlier-session lines.
				text.append(getReportText(lastLogs,last500,preface));
				if(deleteExists && localFile2.exists())
					localFile2.delete();
				if (!localFile2.exists())
					localFile2.createNewFile();
				// Append mode: with deleteExists false each report follows the file's previous
				// content.
				FileWriter oswriter = new FileWriter(localFile2, true);
				BufferedWriter bwriter = new BufferedWriter(oswriter);
				bwriter.write(text.toString());
				bwriter.flush();
				bwriter.close();
				oswriter.close();
			} catch(Exception ex){}
		}
	}

	//-------------------------------------------------------------
	public void saveLog(String preface)
	{
		saveLogToFile("ru.lanlaren.acontactnextdonateedition_log.txt", mLastLogs, true, preface,true);
	}
}
