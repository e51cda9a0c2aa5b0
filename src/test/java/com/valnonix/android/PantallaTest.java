/*
 * Drives the player screen against Estacion: station data that cannot be read, the song poll and
 * its stop on pause, Play and Stop with Robolectric's media player through rotation, recreation,
 * cancel and error, the four social buttons that open Siguenos, and the logo and TikTok buttons
 * that send view intents. Every test but the first waits through abrir for the song from the data
 * folder, so the screen has already polled cancion.xml once before it acts.
 */
package com.valnonix.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player screen: station links, song on air, Play / Stop, social pages, website and TikTok.
 */
public class PantallaTest extends ConEstacion {

    /**
     * Body of cancion.xml with title then performer; String.format(CANCION, "Oye", "Santana")
     * gives titulo Oye and interprete Santana.
     */
    private static final String CANCION = "<canciones><estructura><titulo>%s</titulo>"
            + "<interprete>%s</interprete></estructura></canciones>";

    /**
     * The screen shows the song as "title - performer", so this waits for the title and performer
     * served from the data folder.
     */
    private MainActivity abrir() throws Exception {
        MainActivity main = lanzar();
        esperar(() -> cancion().equals("La Bamba - Los Lobos"));
        return main;
    }

    /**
     * The resource id the button's drawable was built from, which tells the Play icon from the
     * Stop icon.
     */
    private static int icono(View boton) {
        return shadowOf(((ImageView) boton).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void losEnlacesQuedanSiNoSePuedenLeer() throws Exception {
        // A missing file makes Estacion answer 404 with a JSON error, so the links cannot load.
        MainActivity.url_Datos = estacion.url("no-existe.json");
        // Three links joined before launch; the same string afterwards means none of them was
        // overwritten.
        String antes = MainActivity.url_twitter + MainActivity.url_web + MainActivity.url_tiktok;
        MainActivity main = abrir();
        assertEquals("", MainActivity.url_radio);
        assertEquals(antes, MainActivity.url_twitter + MainActivity.url_web + MainActivity.url_tiktok);

        // A tap before the links load leaves no player and no wait dialog.
        main.findViewById(R.id.btnPlayStop).performClick();
        // With url_radio still empty, the tap must create no player.
        assertNull(App.mediaPlayer);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(R.drawable.ic_av_play_arrow, icono(main.findViewById(R.id.btnPlayStop)));
    }

    @Test
    public void laCancionCambiaCadaCincoSegundosHastaLaPausa() throws Exception {
        MainActivity main = abrir();
        // An empty title with a performer: the test expects the screen to fall back to app_name.
        estacion.archivos.put("cancion.xml", String.format(CANCION, "", "Sin título"));
        esperar(() -> cancion().equals(main.getString(R.string.app_name)));

        pantalla.pause();
        estacion.archivos.put("cancion.xml", String.format(CANCION, "Oye", "Santana"));
        // Six real seconds with the screen paused is more than one five-second poll, yet the new
        // song must not appear, so polling must stop on pause.
        Thread.sleep(6000);
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.app_name), cancion());
    }

    @Test
    public void playReproduceYStopLibera() throws Exception {
        MainActivity main = abrir();
        // Registers the stream address with a 600000 ms duration and a 500 ms preparation delay;
        // without it Robolectric's player cannot use that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MainActivity.url_radio),
                new ShadowMediaPlayer.MediaInfo(600000, 500));
        View boton = main.findViewById(R.id.btnPlayStop);

        boton.performClick();
        Dialog espera = ShadowDialog.getLatestDialog();
        assertTrue(espera.isShowing());
        // Turning the phone while it waits keeps the screen and its dialog.
        girar(pantalla);
        // The same instance means the configuration change kept the screen rather than recreating
        // it.
        assertSame(main, pantalla.get());
        // One second of looper time covers the 500 ms preparation delay, so the player is prepared
        // and playing after it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(espera.isShowing());
        assertTrue(App.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_av_stop, icono(boton));

        // A recreated screen shows Stop while the audio plays.
        pantalla.recreate();
        assertEquals(R.drawable.ic_av_stop, icono(pantalla.get().findViewById(R.id.btnPlayStop)));

        pantalla.get().findViewById(R.id.btnPlayStop).performClick();
        // Stop must leave the shared player null, not merely paused.
        assertNull(App.mediaPlayer);
        assertEquals(R.drawable.ic_av_play_arrow, icono(pantalla.get().findViewById(R.id.btnPlayStop)));

        // Cancelling the wait dialog releases the player before it plays.
        pantalla.get().findViewById(R.id.btnPlayStop).performClick();
        assertNotNull(App.mediaPlayer);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(App.mediaPlayer);

        // A stream that fails to prepare closes the wait dialog as a cancel does.
        pantalla.get().findViewById(R.id.btnPlayStop).performClick();
        // Fires the error listener as a failed prepare would; the test expects the dialog closed
        // and the player released.
        shadowOf(App.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(App.mediaPlayer);
    }

    @Test
    public void lasRedesAbrenSiguenosConSuEnlace() throws Exception {
        MainActivity main = abrir();
        // Buttons and expected links in the same order, so index i pairs each button with its
        // link.
        int[] botones = {R.id.imgTwitter, R.id.imgFacebook, R.id.imgInstagram, R.id.imgYoutube};
        String[] enlaces = {MainActivity.url_twitter, MainActivity.url_facebook, MainActivity.url_instagram,
                MainActivity.url_youtube};
        // Declared outside the loop so the last intent, the YouTube one, can build the Siguenos
        // screen.
        Intent abierta = null;
        for (int i = 0; i < botones.length; i++) {
            main.findViewById(botones[i]).performClick();
            abierta = shadowOf(main).getNextStartedActivity();
            assertEquals(Siguenos.class.getName(), abierta.getComponent().getClassName());
            assertEquals(enlaces[i], abierta.getStringExtra("URL"));
        }

        Siguenos siguenos = Robolectric.buildActivity(Siguenos.class, abierta).setup().get();
        WebView web = siguenos.findViewById(R.id.webView);
        View spinner = siguenos.findViewById(R.id.pbProgress);
        // Siguenos must load the URL extra it was started with, here the YouTube link from
        // streaming.json.
        assertEquals("https://youtube.example/fusion", shadowOf(web).getLastLoadedUrl());
        // Navigating inside the page shows the spinner until the page finishes, then hides it and
        // shows the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://youtube.example/otra");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://youtube.example/otra");
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        siguenos.findViewById(R.id.imgBack).performClick();
        assertTrue(siguenos.isFinishing());
    }

    @Test
    public void elLogoYTiktokAbrenElNavegador() throws Exception {
        MainActivity main = abrir();
        // The logo opens url_web in a browser through ACTION_VIEW rather than inside the app.
        main.findViewById(R.id.logo).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.emisora.example/", web.getDataString());

        main.findViewById(R.id.imgTikTok).performClick();
        assertEquals("https://tiktok.example/@fusion", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
