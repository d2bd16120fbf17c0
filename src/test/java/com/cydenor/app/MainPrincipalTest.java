/*
 * Exercises MainPrincipal against a local HttpServer that serves a JSON song list and download
 * bodies chosen by query string. The tests cover listing, the failure toast, a successful
 * download, three failing downloads, and listing and deleting files in the storage folders.
 */
package com.cydenor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class MainPrincipalTest {
    static final byte[] MP3 = "ID3 song".getBytes();
    HttpServer server;

    /** Songs as "codigo/titulo"; codigo uno downloads MP3, vacio an empty body, nada 404. */
    MainPrincipal abrir(String... canciones) throws Exception {
        String json = "";
        // Each entry gets a leading comma, and the replaceFirst below drops the first one; with no
        // songs the result is "[]".
        for (String c : canciones) {
            String[] p = c.split("/", 2);
            json += ",{\"codigo\":\"" + p[0] + "\",\"titulo\":\"" + p[1] + "\",\"duration\":\"3:05\",\"image\":\"\"}";
        }
        byte[] lista = ("[" + json.replaceFirst(",", "") + "]").getBytes();
        // Port 0 lets the system pick a free port, which is read back when building the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/test/", ex -> {
            // A request without a query reads as "null" and gets the list; "c=uno" gets the MP3
            // bytes, and anything else gets an empty body.
            String q = String.valueOf(ex.getRequestURI().getQuery());
            byte[] body = q.equals("null") ? lista : q.equals("c=uno") ? MP3 : new byte[0];
            // A length of -1 sends no body; "c=nada" also gets status 404.
            ex.sendResponseHeaders(q.equals("c=nada") ? 404 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return Inicio.abrir("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void parar() {
        if (server != null) server.stop(0);
    }

    Path archivo(String ruta) {
        return Environment.getExternalStorageDirectory().toPath().resolve(ruta);
    }

    @Test
    public void listaLasCancionesDelServidor() throws Exception {
        MainPrincipal mp = abrir("uno/Uno", "dos/Dos");
        assertEquals(2, mp.lista.getAdapter().getCount());
        assertEquals("Uno | Duration: 3:05 | ", Inicio.fila(mp, 0));
        assertEquals("Dos | Duration: 3:05 | ", Inicio.fila(mp, 1));
    }

    @Test
    public void sinServidorAvisa() throws Exception {
        // Expects nothing listening on port 1, so the fetch fails.
        Inicio.abrir("http://127.0.0.1:1");
        assertEquals("No se pudo conectar al servidor", getTextOfLatestToast());
    }

    @Test
    public void descargaLaCancion() throws Exception {
        // Clicks the download button of row 0; the file is expected under the song title with an
        // .mp3 suffix.
        Inicio.tocar(abrir("uno/Uno"), "id_btn_mp3:0");
        assertEquals("Se descargó con exito", getTextOfLatestToast());
        assertArrayEquals(MP3, Files.readAllBytes(archivo("musicc_mp3/Uno.mp3")));
    }

    @Test
    public void descargaFallida() throws Exception {
        // One case each: a 404, a title that would leave the folder, and an empty body.
        MainPrincipal mp = abrir("nada/Nada", "uno/../x", "vacio/Vacio");
        Inicio.tocar(mp, "id_btn_mp3:0");
        assertEquals("Error-IOExep", getTextOfLatestToast());
        Inicio.tocar(mp, "id_btn_mp3:1");
        assertEquals("Error-IOExep", getTextOfLatestToast());
        assertFalse(Files.exists(archivo("x.mp3")));
        Inicio.tocar(mp, "id_btn_mp3:2");
        assertEquals("Formato incompatible al descargar!!", getTextOfLatestToast());
    }

    MainPrincipal dosArchivos(String carpeta, String boton) throws Exception {
        Files.createDirectories(archivo(carpeta));
        Files.write(archivo(carpeta + "/a"), MP3);
        Files.write(archivo(carpeta + "/b"), MP3);
        // No songs, so the server list is empty before the folder button is clicked.
        MainPrincipal mp = abrir();
        Inicio.tocar(mp, boton);
        assertEquals(2, mp.lista.getAdapter().getCount());
        // Size reads "8 B" because "ID3 song" is 8 bytes; the row order of a and b is not assumed.
        assertTrue(Inicio.fila(mp, 0).matches("[ab] \\| Fecha: .+ \\| Size: 8 B \\| "));
        return mp;
    }

    @Test
    public void listaYEliminaLaMusica() throws Exception {
        MainPrincipal mp = dosArchivos("musicc_mp3", "btnMusic");
        // The first row's one-letter name tells which file the delete should remove.
        String nombre = Inicio.fila(mp, 0).substring(0, 1);
        // The dots icon opens the delete popup, whose button is then found in the newest window.
        Inicio.tocar(mp, "imageViewPuntos:0");
        Inicio.tocar(mp, "btnEliminar");
        assertFalse(Files.exists(archivo("musicc_mp3/" + nombre)));
        assertEquals(1, mp.lista.getAdapter().getCount());
    }

    @Test
    public void listaLosVideos() throws Exception {
        dosArchivos("musicc_mp4", "btnVideo");
    }
}
