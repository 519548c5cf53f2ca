package exec;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

// Runs work on the main thread of the given context
public class ResourceLock {
    public static Executor executorFor(Context context) {
        return ContextCompat.getMainExecutor(context);
    }
}
