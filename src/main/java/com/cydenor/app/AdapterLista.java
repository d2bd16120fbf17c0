/*
 * Lists music search results with a decoded thumbnail, title and duration, and downloads the
 * chosen track as an MP3 when its button is pressed. The click opens a horizontal progress bar
 * titled with the track and a "Wait" spinner. It stores the title in nombreDescarga and starts
 * descargaHiloAsync with the track's code. The task runs descargarArchivo off the main thread,
 * which fetches the file from MainPrincipal's server and saves it under musicc_mp3 on external
 * storage. That method closes both dialogs and returns a message, which onPostExecute shows in a
 * toast.
 */
package com.cydenor.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AdapterLista extends ArrayAdapter<ListaMusica>  {
    private List<ListaMusica> datos;
    private Context contex;
    private ViewHolder holder;
    private List<ListaMusica> myList;


    /**
     * Count of responses without a content length in the current download; it is reset to zero
     * once it reaches three.
     */
    int intentos=0;
    String resultDescaga="";



    /**
     * Title of the last clicked track, used as the saved file's name; a later click overwrites it
     * before any running download reads it.
     */
    private String nombreDescarga="";
    ProgressDialog progress,pd;
    MainPrincipal mp;

    public AdapterLista(Activity activity, Context c, List<ListaMusica> d) {
        super(c, R.layout.layout, d );

        this.datos = d;
        this.contex= c;
        this.myList = d;
        // The activity must be a MainPrincipal, or this cast throws ClassCastException; it
        // supplies the server address.
        mp=((MainPrincipal)activity);



    }
    public View getView(final int position, View convertView, ViewGroup parent){


        View item = convertView;

        if(item == null) {

            item = LayoutInflater.from(getContext()).inflate(R.layout.layout,parent,false);

            holder = new ViewHolder();
            holder.titulo=(TextView) item.findViewById((R.id.LblTitulo));
            holder.subtitulo=(TextView) item.findViewById((R.id.LblSubTitulo));
            holder.image=(ImageView) item.findViewById((R.id.imageView));
            holder.btn_mp3=(ImageButton) item.findViewById((R.id.id_btn_mp3));
            item.setTag(holder);
        }
        else{
            holder = (ViewHolder) item.getTag();
        }

        // Each entry carries its thumbnail as Base64 text, which is decoded to bytes and then to a
        // bitmap on every bind.
        byte[] decodedString = Base64.decode(datos.get(position).getImage(), Base64.DEFAULT);
        Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        holder.image.setImageBitmap(decodedImage);
        holder.titulo.setText(datos.get(position).getTitulo());
        holder.subtitulo.setText("Duration: "+ datos.get(position).getDuration());
        holder.btn_mp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both dialogs are non-cancelable, so they stay up until descargarArchivo
                // dismisses them: pd when data starts or on error, progress when the copy ends or
                // fails.
                progress = new ProgressDialog(v.getContext());
                progress.setMax(100);
                nombreDescarga=datos.get(position).getTitulo();
                progress.setMessage(nombreDescarga); // Setting Message
                progress.setCancelable(false);
                progress.setTitle("Download..."); // Setting Title
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // Progress Dialog Style Horizontal
                progress.show();

                pd = new ProgressDialog(v.getContext());
                pd.setMessage("Wait turning ...");
                pd.setCancelable(false);
                pd.show();


                String codigo=datos.get(position).getCodigo();
                new descargaHiloAsync().execute(codigo);

            }
        });

        return item;
    }

    final class ViewHolder{
        TextView titulo;
        TextView subtitulo;
        ImageView image;
        ImageButton btn_mp3,btn_mp4;
    }

    private String descargarArchivo(String codigo)
    {
        try
        {
            URL url = new URL(mp.servidor+"/test/download_driver.php?c="+codigo);

            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestProperty("Connection", "close");

            c.setReadTimeout(50000); // waits 50 secs to get the target or throws.
            c.setConnectTimeout(50000); // waits 50 secs to connect also
            c.connect();

            String reporte = Environment.getExternalStorageDirectory() + File.separator + "musicc_mp3";
            long milliseconds = (new File(reporte).lastModified());
            File f = new File(reporte);
            f.setLastModified(milliseconds);
            if(!f.exists())
            {
                f.mkdirs();
            }


            // The canonical path check rejects titles that would place the file outside the
            // folder, such as one containing "../". It throws IOException, which is reported as
            // Error-IOExep.
            File archivo = new File(f,nombreDescarga+".mp3");
            String basePath = f.getCanonicalPath() + File.separator;
            if (!archivo.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + nombreDescarga);
            }
            FileOutputStream fos = new FileOutputStream(archivo);
            InputStream is = c.getInputStream();

            // getContentLength returns -1 when the server sends no length, which leads to the
            // retry branch.
            int totalfilelength = c.getContentLength(); // length of content to download

            if(totalfilelength> 0 || intentos>2) { // retry while no length is reported; after three retries download anyway

                byte[] buffer = new byte[1024];

                pd.dismiss();

                progress.setMax(totalfilelength);

                int len1 = 0;
                int total = 0;
                while ((len1 = is.read(buffer)) > 0) {

                    fos.write(buffer, 0, len1);

                    total = total + len1; // bytes written so far




                    // The bar's maximum is the byte length, so total maps straight onto it;
                    // reading up to 1024 bytes at a time, a 5120-byte file advances it in steps up
                    // to 5120.
                    progress.setProgress(total);// update progress bar

                }

                progress.dismiss();
                fos.close();
                c.disconnect();

                resultDescaga = "Se descargó con exito";

            }else{
                fos.close();
                c.disconnect();
                // Each retry sends a new request on the same thread; the FileOutputStream above
                // has already created the file empty, and the next call opens it again.
                intentos++;
                descargarArchivo(codigo);
            }
            // Only the call that finally wrote the file sees 3 here. With no length three times,
            // calls one to three raise intentos to 1, 2 and 3 and recurse; the fourth writes the
            // file, replaces the success text with this message and resets the count. The earlier
            // calls then find 0 and return this same resultDescaga.
            if(intentos==3){
                resultDescaga = "Formato incompatible al descargar!!";
                progress.dismiss();
                intentos=0;
            }

        } catch (MalformedURLException e) {
            pd.dismiss();
            progress.dismiss();
            resultDescaga = "Error-URL";
        }
        catch (IOException e) {
            pd.dismiss();
            progress.dismiss();
            resultDescaga = "Error-IOExep";
        }

        return resultDescaga;
    }

    private class descargaHiloAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String ... params) {
            return descargarArchivo(params[0]);

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        // Cuando semuestra el resultado
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread with the string returned by doInBackground, either a success
            // text or an error text.
            Toast.makeText(getContext(),result,Toast.LENGTH_LONG).show();

        }

    }
}
