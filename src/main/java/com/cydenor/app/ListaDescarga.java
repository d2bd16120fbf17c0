/*
 * Read-only holder for one file found in a local storage folder, pairing the java.io.File with its
 * name and its formatted date and size strings for display.
 */
package com.cydenor.app;

import java.io.File;

public class ListaDescarga {
    private String titulo, fecha, size;
    private File file;

    public ListaDescarga(String titulo, String fecha, String size, File file) {
        this.titulo = titulo;
        this.fecha = fecha;
        this.size = size;
        this.file = file;
    }

    public String getTitulo() { return titulo; }
    public String getFecha() { return fecha; }
    public String getSize() { return size; }
    public File getfile() { return file; }
}
