/*
 * Builds plain-text diagnostic reports and writes them to a file under
 * ContactUtils.getStorageRoot. collectLogcat dumps logcat output into a list, and saveLog passes
 * the logs list to writeLog, which asks buildReport for the text and then replaces the report
 * file. A report holds the subject, device fields from Build, /proc/cpuinfo, the running
 * processes, and optionally the log section of the previous report file, trimmed to keep the total
 * near 500 lines. It ends with the app version, the time and the new log lines after a "Logs:"
 * marker.
 */
package app.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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
import java.util.List;
import java.util.regex.Pattern;

import app.model.NullSafePreferences;
import ru.lanlaren.acontactnext.myApplication;

public class LogCollector {
    public static final String tag = LogCollector.class.getSimpleName();
    public static final String lineSeparator = System.getProperty("line.separator");
    public Context context = null;
    public Pattern logPattern = null;
    public NullSafePreferences prefs;
    public ArrayList<String> logs;

    public LogCollector(Context context) {
        this.context = context;
        // Matches logcat lines of an AndroidRuntime error whose stack frame is in this app's
        // package; dots are escaped so that a package such as a.b matches only literally.
        this.logPattern = Pattern.compile(String.format("(.*)E\\/AndroidRuntime\\(\\s*\\d+\\)\\:\\s*at\\s%s.*", new Object[] { this.context.getPackageName().replace(".", "\\.") }));

        prefs = NullSafePreferences.open(this.context, "LogCollector", Context.MODE_PRIVATE);
        logs = new ArrayList<String>();

    }

    public void saveLog(String subject) {
        // This is the same file name that buildReport reads back, so each saved report carries on
        // the log section of the one before it.
        String fileName = "ru.lanlaren.acontactnextdonateedition_log.txt";
        writeLog(fileName, logs, true, subject, true);
    }

    /**
     * Returns the written file's path, or an empty string when logs is empty (then nothing is
     * written) or when any exception occurs. With recreate false, the report is appended to an
     * existing file.
     */
    public String writeLog(String fileName, ArrayList<String> logs, boolean recreate, String subject, boolean addAdditionData) {
        String ret = "";
        if (logs.size() > 0) {
            StringBuilder text = new StringBuilder();
        try {
            File file = new File(String.format("%1$s/%2$s", ContactUtils.getStorageRoot(myApplication.appContext), fileName));
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            // The report is built before the delete below, so buildReport can still read the
            // previous report's log section from the same file.
            text.append(buildReport(logs, addAdditionData, subject));

            if (recreate && file.exists()) {
                file.delete();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            // The file is opened in append mode; after a recreate it is empty, so this only adds
            // to old content when recreate is false.
            FileWriter fw = new FileWriter(file, true);
            BufferedWriter out = new BufferedWriter(fw);
            out.write(text.toString());

            out.flush();
            out.close();
            fw.close();

            ret = file.toString();
        }
        catch (Exception e) {
            ret = "";
        }
        }
        return ret;
    }

    public final String buildReport(ArrayList<String> newLogs, boolean addAdditionData, String subject) {
        StringBuilder text = new StringBuilder();

        text.append(new StringBuilder(subject).append(lineSeparator).append(lineSeparator).append("Phone Info:\n").append(String.format("BRAND:%s\nDEVICE:%s\nBOARD:%s\nDISPLAY:%s\nMODEL:%s\nPRODUCT:%s\nRELEASE:%s\nSDK_INT:%s\n",
                new Object[]{Build.BRAND, Build.DEVICE, Build.BOARD, Build.DISPLAY, Build.MODEL, Build.PRODUCT, Build.VERSION.RELEASE, Build.VERSION.SDK_INT})).append(lineSeparator).toString());
        String cpuInfo = "CPU Info:\n";
        try {
            String[] command = new String[] { "cat", "/proc/cpuinfo" };
            ProcessBuilder builder = new ProcessBuilder(command);
            Process process = builder.start();

            InputStream inputStream = process.getInputStream();
            byte[] output = new byte[1024];
            int bytesRead = 0;
            // Reads the cpuinfo output in 1024-byte chunks; on IOException only the "CPU Info:"
            // heading is kept.
            while ((bytesRead = inputStream.read(output)) != -1) {
                byte[] chunk = Arrays.copyOfRange(output, 0, bytesRead);
                cpuInfo = cpuInfo + new String(chunk);
            }
            inputStream.close();
        }
        catch (IOException localIOException) {
        }
        text.append(cpuInfo).append(lineSeparator).append(lineSeparator);

        text.append("Process Info:\n");
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        String processInfo = "";
        // Adds one line per running process: the pid, a tab, then the process name.
        for (ActivityManager.RunningAppProcessInfo i : appProcessInfoList) {
            try {
                processInfo = processInfo + String.valueOf(i.pid) + "\t" + i.processName + "\n";
            }
            catch (Exception localException1) {
            }
        }
        text.append(processInfo).append(lineSeparator).toString();

        text.append(lineSeparator);
        text.append(lineSeparator);
        ArrayList<String> errorLogs = new ArrayList<>();
        if (addAdditionData) {
            File sourceFolder = new File(ContactUtils.getStorageRoot(myApplication.appContext) + "/ru.lanlaren.acontactnextdonateedition_log.txt");
            // The three lines before "Logs:" are kept as the header of the previous report
            String[] lastLines = new String[]{ "", "", "" };
            if(sourceFolder.exists() && !ContactUtils.isStorageUnavailable()){
                try (BufferedReader br = new BufferedReader(new FileReader(sourceFolder))) {
                    String line;
                    boolean inLogs = false;
                    // Lines before the first "Logs:" line only slide through lastLines. That line
                    // adds the three held lines and itself, and every later line, including
                    // "Logs:" markers of older carried sections, is added as it stands. For
                    // example, a file ending in 1.2, a date, a blank line, Logs:, a blank line and
                    // x gives errorLogs of exactly those six lines.
                    while ((line = br.readLine()) != null) {
                        if(inLogs) {
                            errorLogs.add(line);
                        }
                        if(!inLogs && line.startsWith("Logs:")){
                            errorLogs.add(lastLines[0]);
                            errorLogs.add(lastLines[1]);
                            errorLogs.add(lastLines[2]);
                            errorLogs.add(line);
                            inLogs = true;
                        }
                        if(!inLogs) {
                            lastLines[0] = lastLines[1];
                            lastLines[1] = lastLines[2];
                            lastLines[2] = line;
                        }
                    }
                } catch (IOException e) {
                }
            }

            // At most 500 lines in total; older lines of the previous report are cut off
            if (newLogs.size() < 500) {
                // Only reached when the new logs alone are under 500 lines; otherwise no previous
                // section is carried at all. When both sets fit, every carried line is appended.
                if ((errorLogs.size() + newLogs.size() <= 500)) {
                    for (String str : errorLogs) {
                        text.append(lineSeparator);
                        text.append(str);
                    }
                } else {
                    // This is the room left for carried lines. For example, 300 carried lines and
                    // 400 new lines give 100, so the tail starts at index 200 of errorLogs.
                    int availableLines = 500 - newLogs.size();
                    // With availableLines of 4 or less, no header is searched for and only the
                    // tail is appended.
                    if (availableLines > 4) {
                        // Scans back from four lines past the cut point for the nearest "Logs:"
                        // marker, whose three header lines and the marker itself are printed
                        // before a "..." line and the tail.
                        for (int i = 4 + errorLogs.size() - availableLines; i >= 0; i--) {
                            if (errorLogs.get(i).startsWith("Logs:")) {
                                if (i >= 3) {
                                    text.append(lineSeparator);
                                    text.append(errorLogs.get(i - 3));
                                    text.append(lineSeparator);
                                    text.append(errorLogs.get(i - 2));
                                    text.append(lineSeparator);
                                    text.append(errorLogs.get(i - 1));
                                    text.append(lineSeparator);
                                    text.append(errorLogs.get(i));
                                    text.append(lineSeparator);
                                    text.append("...");
                                    if (i >= errorLogs.size() - availableLines) {
                                        availableLines -= i - (errorLogs.size() - availableLines) + 1;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    for (int i = errorLogs.size() - availableLines; i < errorLogs.size(); i++) {
                        text.append(lineSeparator);
                        text.append(errorLogs.get(i));
                    }
                }
                text.append(lineSeparator);
                text.append(lineSeparator);
            }
        }
        try {
            // The version line is left out when the package lookup fails; the date line follows
            // either way.
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            text.append(packageInfo.versionName);
            text.append(lineSeparator);
        }
        catch (PackageManager.NameNotFoundException exception) {
        }
        text.append(DateFormat.getDateTimeInstance().format(new Date()));
        // The "Logs:" line written here is the marker that the next report's buildReport looks
        // for.
        text.append(lineSeparator).append(lineSeparator).append("Logs:").append(lineSeparator);

        for (String str : newLogs) {
            text.append(lineSeparator);
            text.append(str);
        }

        return text.toString();
    }

    /**
     * Replaces the contents of logs with the output of logcat -d, which dumps the buffer and
     * exits. It runs with -v format (threadtime when format is null), -b buffer when a buffer is
     * given, then each filter spec. On failure the error is logged and logs keeps any lines read
     * before it.
     */
    public final void collectLogcat(List<String> logs, String format, String buffer, String[] filterSpecs) {
        logs.clear();

        ArrayList cmds = new ArrayList();

        String realFormat = ((format == null) ? "threadtime" : format);
        cmds.add("-v");
        cmds.add(realFormat);

        if (buffer != null) {
            cmds.add("-b");
            cmds.add(buffer);
        }

        if (filterSpecs != null) {
            for (String filterSpec : filterSpecs) {
                cmds.add(filterSpec);
            }
        }

        try {
            ArrayList allCmds = new ArrayList();
            allCmds.add("logcat");
            allCmds.add("-d");
            allCmds.addAll(cmds);
            Process process = Runtime.getRuntime().exec((String[]) allCmds.toArray(new String[0]));
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = bufferedReader.readLine()) != null)
                    logs.add(line);
            } finally {
                // The process is destroyed whether or not reading finished.
                process.destroy();
            }
        }
        catch (IOException exception) {
            Log.e(tag, String.format("collectAndSendLog failed - format:%s, buffer:%s, filterSpecs:%s", new Object[]{realFormat, null, filterSpecs}), exception);
        } catch(Exception e){
            Log.e(tag, e.toString());
        }
    }
}
