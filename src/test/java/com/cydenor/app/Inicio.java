/*
 * Robolectric driver that launches the app's launcher activity against a chosen server and storage
 * folder, then replays the clicks named in the tocar property. After each click it waits for
 * AsyncTasks and prints every list row and the latest toast. abrir, esperar, tocar and fila are
 * reused by MainPrincipalTest.
 */
package com.cydenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The start, on Robolectric: mvn test -Dtest=Inicio [-Dservidor=URL] [-Dsdcard=DIR] [-Dtocar="id id:ROW ..."] */
@RunWith(RobolectricTestRunner.class)
public class Inicio {
    static MainPrincipal abrir(String servidor) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so onCreate already reads this server.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("servidor", servidor).commit();
        Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        // The class comes from the manifest's launch intent; the cast below requires it to be
        // MainPrincipal.
        Class<? extends Activity> clase = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        MainPrincipal mp = (MainPrincipal) Robolectric.buildActivity(clase, i).setup().get();
        esperar();
        return mp;
    }

    /** Waits (bounded) until no AsyncTask runs, then runs what they left for the main thread. */
    static void esperar() throws InterruptedException {
        // Gives up after 400 rounds of 50 ms, about 20 seconds.
        for (int i = 0; i < 400; i++) {
            Thread.sleep(50);
            // Read before idling, so when this is true the idle below delivers the finished tasks'
            // onPostExecute before returning.
            boolean fin = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (fin) return;
        }
    }

    /** Clicks the view of that id name: in row N of the list with "name:N", else in the top window. */
    static void tocar(MainPrincipal mp, String accion) throws InterruptedException {
        String[] p = accion.split(":");
        List<View> ventanas = WindowManagerGlobal.getInstance().getWindowViews();
        // For "id_btn_mp3:0", p is {"id_btn_mp3", "0"} and the search starts at visible row 0;
        // without a row it uses the newest window, such as an open popup.
        View raiz = p.length > 1 ? mp.lista.getChildAt(Integer.parseInt(p[1])) : ventanas.get(ventanas.size() - 1);
        raiz.findViewById(mp.getResources().getIdentifier(p[0], "id", mp.getPackageName())).performClick();
        esperar();
    }

    static String fila(MainPrincipal mp, int n) {
        // Builds a fresh row view from the adapter rather than reading the on-screen child.
        View v = mp.lista.getAdapter().getView(n, null, mp.lista);
        String texto = "";
        for (int id : new int[] {R.id.LblTitulo, R.id.LblSubTitulo, R.id.LblTitulo1, R.id.LblSubTitulo1, R.id.LblSubTitulo2}) {
            // Each adapter's layout has only some of these labels; for example, a song row yields
            // "Uno | Duration: 3:05 | ".
            if (v.findViewById(id) != null) texto += ((TextView) v.findViewById(id)).getText() + " | ";
        }
        return texto;
    }

    @Test
    public void iniciar() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard", "target/sdcard")).toAbsolutePath());
        MainPrincipal mp = abrir(System.getProperty("servidor", "http://127.0.0.1:8000"));
        // The leading space makes the first piece empty, so "a b" yields "", "a", "b" and the
        // state is also printed before any click.
        for (String accion : (" " + System.getProperty("tocar", "")).split(" +")) {
            if (!accion.isEmpty()) tocar(mp, accion);
            System.out.println("> " + accion);
            for (int n = 0; mp.lista.getAdapter() != null && n < mp.lista.getAdapter().getCount(); n++) System.out.println(fila(mp, n));
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
