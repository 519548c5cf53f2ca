package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import host.ContactsStubProvider;

/**
 * The start command (not a test; Surefire's default includes skip it):
 * mvn -q -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.open=CLASS|ACTION] [-Dstart.png=FILE]
 * Launches the manifest's launcher activity as a launcher would (or the named activity or intent
 * action), with a few contacts and calls in the stand-in providers, writes a PNG of the window
 * and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's display: the 1080 x 1920 px of the PNG
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE);
        ContactsStubProvider.install();
        long now = System.currentTimeMillis();
        long anna = ContactsStubProvider.addContact("Anna Petrova", "+7 912 345-67-01");
        android.content.ContentValues star = new android.content.ContentValues();
        star.put(android.provider.ContactsContract.Contacts.STARRED, 1); // a favourite
        app.getContentResolver().update(android.provider.ContactsContract.Contacts.CONTENT_URI, star,
                android.provider.ContactsContract.Contacts._ID + " = ?", new String[] {String.valueOf(anna)});
        ContactsStubProvider.addContact("Boris Ivanov", "+7 912 345-67-02");
        ContactsStubProvider.addContact("Vera Smirnova", "+7 912 345-67-03");
        ContactsStubProvider.addCall("+7 912 345-67-02", CallLog.Calls.INCOMING_TYPE, now - 3600000L, 75);
        ContactsStubProvider.addCall("+7 912 345-67-03", CallLog.Calls.MISSED_TYPE, now - 7200000L, 0);

        String open = System.getProperty("start.open", "");
        Intent intent;
        if (open.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else if (open.matches(".*\\.[A-Z]\\w*[a-z]\\w*$")) { // a class name (CamelCase), else an action
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), open);
        } else {
            intent = new Intent(open).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName()
                : found.isEmpty() ? null : found.get(0).activityInfo.name;
        if (cls == null) throw new IllegalStateException("no activity answers " + intent);
        System.out.println("start: " + cls + " for " + intent);
        // The app's contacts service, bound as the screens bind it (by class name: it may be out of the build).
        Class<? extends android.app.Service> dbClass = Class.forName("ru.lanlaren.acontactnext.DBService").asSubclass(android.app.Service.class);
        android.app.Service db = Robolectric.setupService(dbClass);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, dbClass),
                db.onBind(new Intent(app, dbClass)));
        if (!open.isEmpty() && !cls.equals(MainActivity.class.getName())) {
            // the app's screens are opened from its main screen, which loads the theme they draw with
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())).setup();
            settle();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(cls);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("start: " + cls + " opened " + next);
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
        }

        View root = activity.getWindow().getDecorView().getRootView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: window written to " + png);
        printTexts(root);
    }

    /** Lets posted work and background tasks (the list's queries) finish. */
    private static void settle() {
        ScreensTestSupport.settle();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("text: " + text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
