/*
 * Binds each downloaded music entry to a row showing its title, date and size, and lets the row's
 * dots icon send a delete request to MainPrincipal. When the icon is pressed, its touch listener
 * stores the icon's on-screen position. The click listener that fires afterwards passes that
 * position to MainPrincipal.Eliminar, with the row position and the entry's file. The list given
 * to the constructor backs the adapter, so callers change it and then call refresh.
 */
package com.cydenor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdapterListMusic extends ArrayAdapter<ListaDescarga>  {
    private List<ListaDescarga> datos;
    private Context contex;
    /**
     * Screen x and y of the last dots icon pressed. All rows share it and every ACTION_DOWN
     * overwrites it, so it holds the icon that the following click belongs to.
     */
    private int[] ultimaTocadaXY = new int[2];
    private ViewHolder holder;
    private ProgressDialog progress;
    private MainPrincipal mp;
    private List<ListaDescarga> myList;

    public AdapterListMusic(Context c, List<ListaDescarga> d, MainPrincipal mp) {
        super(c, R.layout.layout, d );
        this.datos = d;
        this.contex= c;
        this.myList = d;
        this.mp=mp;
    }
    public View getView(final int position, View convertView, ViewGroup parent){





        View item = convertView;

        // A row is inflated only when the list has no recycled view to offer; otherwise the view
        // lookups cached in its tag are reused.
        if(item == null) {

            item = LayoutInflater.from(getContext()).inflate(R.layout.layout_lista_music,null);

            holder = new ViewHolder();
            holder.titulo=(TextView) item.findViewById((R.id.LblTitulo1));
            holder.subtitulo=(TextView) item.findViewById((R.id.LblSubTitulo1));
            holder.size=(TextView) item.findViewById((R.id.LblSubTitulo2));
            holder.imageViewPuntos=(ImageView) item.findViewById((R.id.imageViewPuntos));
            item.setTag(holder);
        }
        else{
            holder = (ViewHolder) item.getTag();
        }

        holder.titulo.setText(datos.get(position).getTitulo());
        holder.subtitulo.setText("Fecha: "+ datos.get(position).getFecha());
        holder.size.setText("Size: "+datos.get(position).getSize());
        holder.imageViewPuntos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int x=ultimaTocadaXY[0];/* the X screen position of the touched view */
                int y=ultimaTocadaXY[1]-190;/* the Y screen position, shifted up by 190 */

                // Eliminar is called only on API 24 and newer; on older devices the click does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mp.Eliminar(position,datos.get(position).getfile(),x,y);
                }

            }
        });
        holder.imageViewPuntos.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent mv )  {

                if(mv.getActionMasked()  == MotionEvent.ACTION_DOWN ){
                    v.getLocationOnScreen(ultimaTocadaXY);
                }
                // Returning false leaves the event unconsumed, so the click listener still runs
                // after the location is stored.
                return false;
            }
        });


        return item;
    }

    /**
     * Redraws the rows from the list's current contents; call it after the shared list is changed.
     */
    public void refresh(){
        notifyDataSetChanged();
    }


    final class ViewHolder{

        TextView titulo;

        TextView subtitulo;

        TextView size;

        ImageView imageViewPuntos;





    }


}
