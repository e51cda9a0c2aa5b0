/*
 * Launches the app through the manifest's launcher intent against the local Estacion server, waits
 * until both the station links and the song title have loaded, prints what the player shows, then
 * asserts the application class, that each control is laid out, and the song and links that the
 * data folder serves.
 */
package com.valnonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the phone opens the app against the station stand-in and prints what the player shows.
 * README: mvn -q test -Dtest=InicioTest
 */
public class InicioTest extends ConEstacion {

    @Test
    public void abreLaAppConSuCancionYSusEnlaces() throws Exception {
        MainActivity main = lanzar();
        // ConEstacion empties url_radio before launch, so a non-empty value means streaming.json
        // was read, and a song text other than app_name means a title from cancion.xml arrived.
        esperar(() -> !MainActivity.url_radio.isEmpty() && !cancion().equals(main.getString(R.string.app_name)));

        System.out.println("Al aire:   " + cancion());
        System.out.println("Radio:     " + MainActivity.url_radio);
        System.out.println("Twitter:   " + MainActivity.url_twitter);
        System.out.println("Facebook:  " + MainActivity.url_facebook);
        System.out.println("Instagram: " + MainActivity.url_instagram);
        System.out.println("YouTube:   " + MainActivity.url_youtube);
        System.out.println("TikTok:    " + MainActivity.url_tiktok);
        System.out.println("Web:       " + MainActivity.url_web);

        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Each view must be both shown and have a height above zero, so a view that is present but
        // collapsed or unsized fails the loop.
        for (int id : new int[] {R.id.btnPlayStop, R.id.imgTwitter, R.id.imgFacebook, R.id.imgInstagram,
                R.id.imgYoutube, R.id.imgTikTok, R.id.imgMensaje, R.id.logo, R.id.adView}) {
            View vista = main.findViewById(id);
            assertTrue(vista.isShown() && vista.getHeight() > 0);
        }
        // These values come from the files in stubs/estacion/datos; changing those files means
        // changing these expectations.
        assertEquals("La Bamba - Los Lobos", cancion());
        assertEquals("https://stream.emisora.example/fusion", MainActivity.url_radio);
        assertEquals("https://www.emisora.example/", MainActivity.url_web);
    }
}
