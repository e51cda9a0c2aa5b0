/*
 * Runs the radio's main screen: on creation it fetches the streaming JSON in the background to
 * fill the static stream and social URLs, loads a banner ad, and binds the play/stop button and
 * link icons. Playback lives in the shared App.mediaPlayer, which CrearRadio creates and the
 * button releases, so whether that field is null decides whether a tap starts or stops. While the
 * activity is resumed a Timer polls the now-playing XML every five seconds and writes the song
 * into tvCancion; onPause cancels it.
 */
package com.valnonix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnonix.android.util.WebBridge;
import com.valnonix.android.util.jSONFunciones;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends AppCompatActivity implements WebBridge.WebBridgeListener{

    /**
     * Set in onCreate and used as the Context for intents and the loading dialog, including from
     * the anonymous listeners.
     */
    public static Activity activity;
    private AdView mAdView;

    //Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    private Timer timer;
    private TimerTask timerTask;
    private backgroundLeerCancion hilo;

    public static SeekBar sbVolumen;
    public static TextView tvCancion;
    public static AudioManager audioManager;
    public static ImageView btnPlayStop;

    //Datos Streaming
    public static String url_radio = "";
    /**
     * Placeholder values until backgroundLeerDatos replaces them from the "streaming" JSON; a tap
     * before that passes these strings on unchanged.
     */
    public static String url_twitter = "twitter";
    public static String url_facebook = "facebook";
    public static String url_instagram = "instagram";
    public static String url_youtube = "youtube";
    public static String url_tiktok = "tiktok";
    public static String url_web = "web";

    //Datos para streaming
    JSONArray dataP = new JSONArray();
    //Url Datos
    public static String url_Datos = "https://www.emisora.example/app/archivos-json/streaming.json";

    //boton
    public static ImageView imgTwitter;
    public static ImageView imgFacebook;
    public static ImageView imgInstagram;
    public static ImageView imgYoutube;
    public static ImageView imgTiktok;
    public static ImageView imgMensaje;
    public static ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Obtenga la instancia de Firebase Analytics.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Started first so the stream and link URLs can arrive while the rest of the screen is
        // built; url_radio stays empty until its onPostExecute runs.
        new backgroundLeerDatos().execute();

        //Pone un anuncio banner de google Admob en la parte inferior de la pantalla
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        activity = this;
        // Makes the hardware volume keys change the music stream while this screen is in front,
        // the same stream mostrarVolumen reads.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //--------------------------BOTONES--------------------------------
        btnPlayStop = findViewById(R.id.btnPlayStop);
        tvCancion = findViewById(R.id.tvCancion);
        imgTwitter = findViewById(R.id.imgTwitter);
        imgFacebook = findViewById(R.id.imgFacebook);
        imgInstagram = findViewById(R.id.imgInstagram);
        imgYoutube = findViewById(R.id.imgYoutube);
        imgTiktok = findViewById(R.id.imgTikTok);
        imgMensaje = findViewById(R.id.imgMensaje);
        logo = findViewById(R.id.logo);

        //Cambia el color de la barra de volumen
        try {
            // Any exception while tinting the bar and thumb is printed and onCreate goes on to
            // bind the buttons.
            sbVolumen.getProgressDrawable().setColorFilter(Color.RED,
                    PorterDuff.Mode.SRC_IN);
            // Thumb tinting is limited to API 16 and later, where getThumb exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sbVolumen.getThumb().setColorFilter(Color.RED,
                        PorterDuff.Mode.SRC_IN);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A player kept in App can still be playing when the activity is recreated, so the icon is
        // set to stop to match it.
        if (App.mediaPlayer != null) {
            if (App.mediaPlayer.isPlaying()) {
                btnPlayStop.setImageResource(R.drawable.ic_av_stop);
            }
        }

        btnPlayStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null player means nothing is playing or preparing; otherwise the tap releases
                // it, even mid-preparation, and clears the field so the next tap builds a new one.
                if (App.mediaPlayer == null) {
                    CrearRadio();
                } else {
                    btnPlayStop.setImageResource(R.drawable.ic_av_play_arrow);
                    App.mediaPlayer.release();
                    App.mediaPlayer = null;
                }
            }
        });

        //TWITTER
        imgTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Siguenos loads the "URL" extra in an in-app WebView; the same pattern repeats
                // for Facebook, Instagram and YouTube.
                Intent myIntent = new Intent(activity, Siguenos.class);
                myIntent.putExtra("Titulo", "Twitter");
                myIntent.putExtra("URL", url_twitter);
                startActivity(myIntent);
            }
        });

        //FACEBOOK
        imgFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(activity, Siguenos.class);
                myIntent.putExtra("Titulo", "Facebook");
                myIntent.putExtra("URL", url_facebook);
                startActivity(myIntent);
            }
        });

        //INSTAGRAM
        imgInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(activity, Siguenos.class);
                myIntent.putExtra("Titulo", "Instagram");
                myIntent.putExtra("URL", url_instagram);
                startActivity(myIntent);
            }
        });

        //YOUTUBE
        imgYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(activity, Siguenos.class);
                myIntent.putExtra("Titulo", "Youtube");
                myIntent.putExtra("URL", url_youtube);
                startActivity(myIntent);
            }
        });

        //LOGO
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logo and TikTok open their URL with ACTION_VIEW, leaving the choice of app to
                // the system instead of the in-app WebView.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
                startActivity(myIntent);
            }
        });

        //Tiktok
        imgTiktok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_tiktok));
                startActivity(myIntent);
            }
        });

        //PANTALLA MENSAJES
        imgMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(activity, Mensaje.class);
                startActivity(myIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cancelled Timer cannot be reused, so each resume builds a new one through startTimer.
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops song polling while the screen is not in front; playback in App.mediaPlayer is left
        // running.
        stoptimertask();
    }

    @Override
    public void onWebBridgeSuccess(String script, JSONObject response) {

        try {
            // A response without a "data" array throws JSONException, which is printed and logged
            // under "error--->".
            JSONArray array = response.getJSONArray("data");
            if (script.contains("UsuarioPorras")) {
                ArrayList<Object> lista = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                }
            } else {
                for (int i = 0; i < array.length(); i++) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("error--->", e.toString());
        }

    }

    @Override
    public void onWebBridgeFailure(String script, String response) {
    }

    @Override
    public void onWebBridgeSuccess(String script, JSONArray response) {
    }

    /**
     * Moves the volume bar to the current music stream volume; any exception is printed instead of
     * propagating.
     */
    public static void mostrarVolumen(){
        try {
            sbVolumen.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CrearRadio() {
        try {
            // Stored in App before preparation so the play/stop button and the dialog's cancel
            // listener see it and can release it.
            App.mediaPlayer = new MediaPlayer();
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Iniciando, espere unos segundos");
            // ProgressDialog is cancelable by default, so the back key lands here, releases the
            // player and nulls it, letting the next tap start over.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // El reproductor puede ya no existir si fallo al iniciarse
                    if (App.mediaPlayer != null) {
                        App.mediaPlayer.release();
                        App.mediaPlayer = null;
                    }
                    dialog.dismiss();
                }
            });
            // url_radio is empty until the streaming JSON loads, so an early tap makes
            // setDataSource throw and the catch releases the player before any dialog shows.
            App.mediaPlayer.setDataSource(url_radio);
            // Preparation runs asynchronously; the dialog stays up until onPrepared or onError
            // closes it.
            App.mediaPlayer.prepareAsync();
            dialog.show();
            App.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Only after preparation may start be called; the icon then flips to stop to
                    // match the button's release branch.
                    dialog.dismiss();
                    mp.start();
                    btnPlayStop.setImageResource(R.drawable.ic_av_stop);
                }
            });
            // Un stream que no se puede preparar cierra la espera como si se cancelara
            App.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // cancel rather than dismiss, so the OnCancelListener above releases and nulls
                    // the player.
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    // Returning true tells MediaPlayer the error was handled, so it does not go on
                    // to call an OnCompletionListener.
                    return true;
                }
            });
        } catch (Exception e) {
            // Releasing here and nulling the field returns the button to its create branch for the
            // next tap.
            if (App.mediaPlayer != null) {
                App.mediaPlayer.release();
            }
            App.mediaPlayer = null;
            e.printStackTrace();
        }
    }

    /**
     * Fetches the now-playing XML off the main thread and shows it through MainActivity's static
     * tvCancion.
     */
    public static class backgroundLeerCancion extends AsyncTask<Void, Void, Void> {

        /**
         * The ItemCancion fields reached through item are static, so every access goes to the
         * class-wide values whatever item holds.
         */
        ItemCancion item;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                leerXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void leerXML() {
            try {
                XmlParse parser = new XmlParse();
                String xml = parser.getXmlFromUrl(App.URL_CANCION);
                Document doc = parser.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("estructura");
                // Each "estructura" element overwrites the same static fields, so with several
                // elements the last one is shown; any exception, for example from trim, is printed
                // and leaves the values written so far.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);

                    item.titulo = parser.getValue(e, "titulo").trim();
                    item.interprete = parser.getValue(e, "interprete").trim();
                    item.hora = parser.getValue(e, "hora").trim();
                    item.categoria = parser.getValue(e, "categoria").trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Null fields mean no song has been read yet, so the text stays as it is; because the
            // fields persist, a failed poll keeps showing the last song.
            if (item.titulo == null || item.interprete == null) {
                return;
            }
            // Blank title or performer shows the app name; otherwise titulo "Song" and interprete
            // "Band" give "Song - Band".
            if (item.titulo.isEmpty() || item.interprete.isEmpty()) {
                tvCancion.setText(R.string.app_name);
            } else {
                tvCancion.setText(item.titulo + " - " + item.interprete);
            }
        }
    }

    public void startTimer() {
        timer = new Timer();

        initializeTimerTask();

        // First run fires at once, then every 5000 ms on the Timer's own thread.
        timer.schedule(timerTask, 0, 5000);
    }

    public void stoptimertask() {
        if (timer != null) {
            // Cancelling discards the scheduled task; the null check makes repeated calls
            // harmless.
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // A new task per tick because an AsyncTask instance can be executed only once.
                hilo = new backgroundLeerCancion();
                hilo.execute();
            }
        };
    }

    /**
     * Downloads the streaming JSON with a jSONFunciones GET in the background and, on the main
     * thread, copies its URLs into MainActivity's static fields.
     */
    public class backgroundLeerDatos extends AsyncTask<Void, Void, Void> {

        Boolean enviado;
        String dato;
        ProgressDialog dialogo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            enviado = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                leerXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void leerXML() {
            try {
                jSONFunciones jsonf = new jSONFunciones();
                //Directorio del servicio Web
                dato = jsonf.jSONRead(url_Datos, jSONFunciones.GET);
                enviado = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // If the download failed or returned something other than a JSON object, the
                // exception is caught silently and the URLs keep their previous values.
                JSONObject jsonobject = new JSONObject(dato);
                JSONArray streaming = jsonobject.getJSONArray("streaming");

                // Each element overwrites all seven URLs, so the last entry wins; a missing key
                // throws at that line and leaves the fields set before it in place.
                for (int i = 0; i < streaming.length(); i++) {
                    JSONObject e = streaming.getJSONObject(i);

                    url_radio = e.getString("url");
                    url_twitter = e.getString("twitter");
                    url_facebook = e.getString("facebook");
                    url_instagram = e.getString("instagram");
                    url_youtube = e.getString("youtube");
                    url_tiktok = e.getString("tiktok");
                    url_web = e.getString("website");
                }
            } catch (Exception e) {
            }
        }
    }

}
