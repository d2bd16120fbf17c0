/*
 * Main screen that switches one ListView between a song list fetched from the server and the files
 * in two external-storage folders. The server URL comes from shared preferences. An AsyncTask
 * downloads and parses the JSON off the main thread, then either sets an AdapterLista on the list
 * or shows a toast on failure. The music and video buttons build ListaDescarga lists from disk
 * synchronously. Eliminar shows a delete popup whose button removes both the file and its entry in
 * the music list.
 */
package com.cydenor.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class MainPrincipal extends Activity {
    String servidor;
    ListView lista;
    List<ListaDescarga> descargas;
    AdapterListMusic adapterMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_principal);
        // Falls back to a built-in address when no "servidor" preference is saved; the tests write
        // this key before launch.
        servidor = PreferenceManager.getDefaultSharedPreferences(this).getString("servidor", "http://203.0.113.10");
        lista = findViewById(R.id.lista);
        findViewById(R.id.btnOnline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new listaHiloAsync().execute(servidor + "/test/lista.php");
            }
        });
        findViewById(R.id.btnMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in fields because Eliminar later removes entries from this same list and
                // refreshes this adapter.
                descargas = leerCarpeta("musicc_mp3");
                adapterMusic = new AdapterListMusic(MainPrincipal.this, descargas, MainPrincipal.this);
                lista.setAdapter(adapterMusic);
            }
        });
        findViewById(R.id.btnVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lista.setAdapter(new AdapterListVideo(MainPrincipal.this, leerCarpeta("musicc_mp4")));
            }
        });
        // Loads the server list right at launch, without waiting for a click.
        new listaHiloAsync().execute(servidor + "/test/lista.php");
    }

    List<ListaDescarga> leerCarpeta(String carpeta) {
        List<ListaDescarga> list = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory(), carpeta).listFiles();
        // listFiles returns null when the folder is missing, which leaves the list empty.
        if (files != null) {
            for (File f : files) {
                // Size is a short human-readable string; for example, an 8-byte file shows as "8
                // B".
                list.add(new ListaDescarga(f.getName(), DateFormat.getDateInstance().format(f.lastModified()), Formatter.formatShortFileSize(this, f.length()), f));
            }
        }
        return list;
    }

    /**
     * Needs the music list loaded first, since it uses descargas and adapterMusic, and position
     * must index that list.
     */
    public void Eliminar(final int position, final File file, int x, int y) {
        View vista = getLayoutInflater().inflate(R.layout.layout_eliminar, null);
        final PopupWindow popup = new PopupWindow(vista, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        vista.findViewById(R.id.btnEliminar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                file.delete();
                descargas.remove(position);
                adapterMusic.refresh();
                popup.dismiss();
            }
        });
        popup.showAtLocation(lista, Gravity.NO_GRAVITY, x, y);
    }

    private class listaHiloAsync extends AsyncTask<String, Integer, List<ListaMusica>> {
        @Override
        protected List<ListaMusica> doInBackground(String... params) {
            List<ListaMusica> list = new ArrayList<>();
            try (Scanner s = new Scanner(new URL(params[0]).openStream(), "UTF-8")) {
                // The \\A delimiter matches only at the start of input, so next reads the whole
                // body; an empty body throws and lands in the catch.
                JSONArray json = new JSONArray(s.useDelimiter("\\A").next());
                for (int i = 0; i < json.length(); i++) {
                    JSONObject o = json.getJSONObject(i);
                    list.add(new ListaMusica(o.getString("codigo"), o.getString("titulo"), o.getString("duration"), o.getString("image")));
                }
            } catch (Exception e) {
                // Any failure, whether network, parse or missing key, returns null, which
                // onPostExecute shows as a toast.
                return null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<ListaMusica> result) {
            if (result == null) {
                Toast.makeText(MainPrincipal.this, "No se pudo conectar al servidor", Toast.LENGTH_LONG).show();
            } else {
                lista.setAdapter(new AdapterLista(MainPrincipal.this, MainPrincipal.this, result));
            }
        }
    }
}
