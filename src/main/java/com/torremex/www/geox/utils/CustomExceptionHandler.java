package com.torremex.www.geox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torremex.www.geox.Splash;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installed by each screen as the process-wide default handler. An uncaught exception restarts the
 * app at Splash with the extras ClassName (the name the screen passed) and StackTrace, which
 * Splash posts to the server, and then ends the crashed process.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Class<?> screenClass;
    private String className;

    /**
     * context may be an activity or the application context; screenClass and className name the
     * screen the report is filed under.
     */
    public CustomExceptionHandler(Context context, Class<?> screenClass, String className) {
        this.context = context;
        this.screenClass = screenClass;
        this.className = className;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        Log.e(screenClass.getSimpleName(), stackTrace.toString());

        // NEW_TASK is needed when context is the application context; CLEAR_TASK drops the
        // crashed screens.
        Intent intent = new Intent(context, Splash.class);
        intent.putExtra("ClassName", className);
        intent.putExtra("StackTrace", stackTrace.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        if (context instanceof Activity)
            ((Activity) context).finish();
        // Ends the process on a device; no System.exit, which would also end a test's JVM.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
