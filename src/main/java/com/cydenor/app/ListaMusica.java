/*
 * Read-only holder for one song from the server's JSON list, with its code, title, duration and
 * image kept exactly as the strings read from the response.
 */
package com.cydenor.app;

public class ListaMusica {
    private String codigo, titulo, duration, image;

    public ListaMusica(String codigo, String titulo, String duration, String image) {
        this.codigo = codigo;
        this.titulo = titulo;
        this.duration = duration;
        this.image = image;
    }

    public String getCodigo() { return codigo; }
    public String getTitulo() { return titulo; }
    public String getDuration() { return duration; }
    public String getImage() { return image; }
}
