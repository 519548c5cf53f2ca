/*
 * Static helpers for stream copying, timing logs and appending text to a file on external storage.
 * In saveLog, a newly created file first gets a device header from getPhoneAndCPUIndo. Every write
 * then adds the app version and current date-time from getPackageAndTimeInfo before the given
 * text.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Utils {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Copies in 1 KB chunks until read returns -1. Any exception ends the copy silently, and
     * neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        try
        {
            byte[] bytes=new byte[1024];

            int count;
            while ((count = is.read(bytes, 0, bytes.length)) != -1)
            {
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ignored)
        {}
    }
    
    
    private static String collectPIDAppNames() {
        ActivityManager am = (ActivityManager) myApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = procInfos.iterator();
        // One line per running process: pid, tab, process name.
        String Result = "Process Info:\n";
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
            try {
                
                Result = Result + String.valueOf(procInfo.pid) + "\t" + procInfo.processName + "\n";
            } catch (Exception e) {}
        }
        return Result;
    }

    private static String collectPhoneInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("Phone Info:\n");
        sb.append(String.format("BRAND:%s\nDEVICE:%s\nBOARD:%s\nDISPLAY:%s\nMODEL:%s\nPRODUCT:%s\nRELEASE:%s\n", 
                Build.BRAND, Build.DEVICE, Build.BOARD, Build.DISPLAY, Build.MODEL, Build.PRODUCT, Build.VERSION.RELEASE));
        return sb.toString();
    }

    private static String collectCPUInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("CPU Info:\n");
        try {
            // Reads /proc/cpuinfo through a cat child process and decodes each 1 KB chunk
            // separately with the default charset. On an IOException only the text read so far
            // follows the header.
            Process process = new ProcessBuilder(new String[] {"cat", "/proc/cpuinfo"}).start();  
            InputStream in = process.getInputStream();
            int len;
            byte b[] = new byte[1024];
            while ((len=in.read(b))!=-1){ 
                sb.append(new String(b, 0, len)); 
            }
            in.close();
        }catch (IOException ex) {ex.printStackTrace();
        }
        return sb.toString();
    }
    
    private static String getPhoneAndCPUIndo() {
        StringBuilder sb = new StringBuilder();
        sb.append(LINE_SEPARATOR);
        sb.append(collectPhoneInfo());
        sb.append(LINE_SEPARATOR);
        sb.append(collectCPUInfo());
        sb.append(LINE_SEPARATOR);
        sb.append(LINE_SEPARATOR);
        return sb.toString();
    }
    
    private static String getPackageAndTimeInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(LINE_SEPARATOR);
        sb.append(LINE_SEPARATOR);
        try {
            PackageManager pm = myApplication.getContext().getPackageManager();
            // If the package lookup fails, the version line is left out but the timestamp is still
            // written.
            PackageInfo pi = pm.getPackageInfo(myApplication.getContext().getPackageName(),
                        0);
            sb.append(pi.versionName);
            sb.append(LINE_SEPARATOR);
        } catch (PackageManager.NameNotFoundException e) {
        }
        sb.append(DateFormat.getDateTimeInstance().format(new Date()));
        sb.append(LINE_SEPARATOR);
        sb.append(LINE_SEPARATOR);
        return sb.toString();
    }

    
	public static void saveLog(String sFileName, String sText)
	{
		// если есть что сохранять
		if(sText.length()>0)
		{
			StringBuilder sb = new StringBuilder();
			File file;
			// Any exception from building the path through writing is caught below and dropped.
			try {
				// если файл отсутствует необходимо опрделить параметры телефона
				file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+sFileName); 
				// For a bare name such as "ru.lanlaren.acontactnext_phone.txt", the parent is the
				// external storage root itself.
				if(!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				// The device header is added only when this call creates the file; an existing log
				// gets just version, time and text.
				if(!file.exists())
				{
					file.createNewFile();
					sb.append(getPhoneAndCPUIndo());
				}
				sb.append(getPackageAndTimeInfo());
				sb.append(sText);
				
				// Append mode, so each call adds to the end of the file.
				FileWriter filewriter = new FileWriter(file, true);
				BufferedWriter out = new BufferedWriter(filewriter);
				try {
					out.write(sb.toString());
		 		    out.flush();
				} finally {
					// The BufferedWriter is closed first, then the FileWriter, even if the first
					// close throws.
					try {
						out.close();
					} finally {
						filewriter.close();
					}
				}
			} catch (Exception e) 
			{
			}
		}
    }
	
	public static void LogOperationTime(String TAG, String LogItem, long startTime)
	{
		// Elapsed wall-clock time since startTime: for example, startTime 1000 and now 1250 logs
		// "item - Duration: 250 ms".
		long endTime = System.currentTimeMillis();
		long totalTime = endTime - startTime;
		Log.w(TAG, LogItem+" - Duration: " + String.valueOf(totalTime) + " ms");
	}

}
