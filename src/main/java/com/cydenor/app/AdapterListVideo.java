/*
 * Shows each downloaded video entry as a row with its title, a "Fecha:" date line and a "Size:"
 * line, reusing recycled rows through a tagged ViewHolder; unlike the music list, these rows have
 * no actions.
 */
package com.cydenor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterListVideo extends ArrayAdapter<ListaDescarga>  {
    private List<ListaDescarga> datos;
    private Context contex;

    private ViewHolder holder;
    private ProgressDialog progress;
    private List<ListaDescarga> myList;

    public AdapterListVideo(Context c, List<ListaDescarga> d) {
        super(c, R.layout.layout, d );
        this.datos = d;
        this.contex= c;
        this.myList = d;
    }
    public View getView(final int position, View convertView, ViewGroup parent){


        View item = convertView;

        // A new row is inflated only when no recycled view is given; the holder keeps the three
        // findViewById results for later reuse.
        if(item == null) {

            item = LayoutInflater.from(getContext()).inflate(R.layout.layout_lista_video,null);

            holder = new ViewHolder();
            holder.titulo=(TextView) item.findViewById((R.id.LblTitulo1));
            holder.subtitulo=(TextView) item.findViewById((R.id.LblSubTitulo1));
            holder.size=(TextView) item.findViewById((R.id.LblSubTitulo2));
            item.setTag(holder);
        }
        else{
            holder = (ViewHolder) item.getTag();
        }

        // All three texts are reset on every call because a recycled row still shows the entry it
        // displayed before.
        holder.titulo.setText(datos.get(position).getTitulo());
        holder.subtitulo.setText("Fecha: "+ datos.get(position).getFecha());
        holder.size.setText("Size: "+datos.get(position).getSize());



        return item;
    }

    final class ViewHolder{
        TextView titulo;
        TextView subtitulo;
        TextView size;
    }


}
