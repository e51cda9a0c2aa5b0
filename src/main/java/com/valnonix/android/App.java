package com.valnonix.android;

import android.app.Application;
import android.media.MediaPlayer;

/**
 * Application of the manifest: holds the player shared by every screen and the station's urls.
 */
public class App extends Application {

    /**
     * Null while nothing plays: Stop, a cancelled wait dialog and a failed prepare all set it back
     * to null.
     */
    public static MediaPlayer mediaPlayer;

    //Cancion al aire (XML)
    public static String URL_CANCION = "https://www.emisora.example/app/archivos-xml/cancion.xml";
    //Envio de mensajes a cabina
    public static String URL_MENSAJE = "https://www.emisora.example/app/mensaje.php";
}
