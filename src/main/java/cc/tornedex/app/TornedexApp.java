package cc.tornedex.app;

import android.app.Application;
import android.content.Context;

import cc.tornedex.app.store.OutletStore;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The application. A crash is stored as LastException, which the home screen sends as ERR_APP at
 * the next start; the crash then goes on to the handler that was there before.
 */
public final class TornedexApp extends Application implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        OutletStore.saveLastException(this, trace.toString());
        // Waits for the write, which would otherwise be lost with the process.
        getSharedPreferences("TorneDex", Context.MODE_PRIVATE).edit().commit();
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
