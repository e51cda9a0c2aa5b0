/*
 * Exercises WebBridge.send against Estacion from a launched MainActivity: a GET with a bearer key
 * under a progress dialog, callbacks for a JSON object, a JSON array, a multipart POST with a
 * file, and a 404, a send refused with no connected network, and the ProgressDialog's message and
 * spinner. conWifi sets the phone's network state before the sends, since the test with Wi-Fi down
 * expects send to return null and show a toast.
 */
package com.valnonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.valnonix.android.dialogs.ProgressDialog;
import com.valnonix.android.util.WebBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The JSON web client and its progress dialog, sent from the player screen to the station stand-in.
 */
public class WebBridgeTest extends ConEstacion {

    /** Writes down which listener method got what. */
    static class Anotador implements WebBridge.WebBridgeListener {
        /**
         * Entries in arrival order, each naming the callback that ran, then the URL and the
         * element or key count.
         */
        final List<String> recibido = new ArrayList<>();

        public void onWebBridgeFailure(String url, String error) {
            recibido.add("fallo " + url + " " + error);
        }

        public void onWebBridgeSuccess(String url, JSONObject response) {
            recibido.add("objeto " + url + " " + response.length());
        }

        public void onWebBridgeSuccess(String url, JSONArray response) {
            recibido.add("lista " + url + " " + response.length());
        }
    }

    /** The phone's networks as a phone names them: Wi-Fi, connected or not, and mobile data off. */
    private static MainActivity conWifi(boolean conectada, MainActivity main) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int tipo : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean wifi = tipo == ConnectivityManager.TYPE_WIFI;
            // Arguments are detailed state, type, subtype, available and connected; only Wi-Fi can
            // be connected, mobile data never is.
            NetworkInfo red = ShadowNetworkInfo.newInstance(null, tipo, 0, true, wifi && conectada);
            // Sets the type name by reflection to "WIFI" or "MOBILE", the names a device reports.
            ReflectionHelpers.setField(red, "mTypeName", wifi ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(tipo, red);
        }
        return main;
    }

    @Test
    public void consultaConDialogoHastaLaRespuesta() throws Exception {
        MainActivity main = conWifi(true, lanzar());
        estacion.archivos.put("datos.json", "{\"data\": [1, 2]}");
        // The relative name is resolved against WebBridge.endpoint, which ConEstacion pointed at
        // the server root; the recorded request below shows "clave" sent as a Bearer Authorization
        // header.
        WebBridge bridge = WebBridge.send("datos.json", "clave", "Cargando enlaces", main, main);
        ProgressDialog dialogo = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertEquals("Cargando enlaces", ((TextView) dialogo.findViewById(R.id.txt_message)).getText().toString());
        // The bridge is listed in WebBridge.instances while the request runs and must be gone once
        // the dialog closes.
        assertTrue(WebBridge.instances.contains(bridge));

        esperar(() -> !dialogo.isShowing());
        assertFalse(WebBridge.instances.contains(bridge));
        // Estacion records method, path, content type, authorization, a line break and the body; a
        // GET without a body has no Content-Type header, which String.valueOf records as "null".
        assertTrue(estacion.peticiones.contains("GET /datos.json null Bearer clave\n"));
        // An absolute address, secure or not, goes as it is.
        assertEquals("https://www.emisora.example/app/datos.json",
                WebBridge.url("https://www.emisora.example/app/datos.json", main));
    }

    @Test
    public void objetoListaYFalloLleganASuMetodo() throws Exception {
        MainActivity main = conWifi(true, lanzar());
        estacion.archivos.put("lista.json", "[1, 2, 3]");
        // A three-byte file named .jpg; the POST must send it as an image/jpeg part.
        File foto = File.createTempFile("foto", ".jpg");
        foto.deleteOnExit();
        Files.write(foto.toPath(), new byte[] {1, 2, 3});
        HashMap<String, Object> campos = new HashMap<>();
        campos.put("nombre", "Ana");
        campos.put("foto", foto);
        Anotador anotador = new Anotador();

        // Each send is awaited before the next, so the entries in recibido keep this order.
        WebBridge.send("streaming.json", main, anotador);
        esperar(() -> anotador.recibido.size() == 1);
        // Passing a map of fields makes the request a multipart POST instead of a GET.
        WebBridge.send("lista.json", null, campos, main, anotador);
        esperar(() -> anotador.recibido.size() == 2);
        // An absolute address is used as it is; the cast picks the overload that takes a field
        // map, and "otra" goes as the key.
        WebBridge.send(estacion.url("no-existe.json"), (HashMap<String, Object>) null, "otra", main, anotador);
        esperar(() -> anotador.recibido.size() == 3);

        // response.length() counts keys for an object and elements for an array: one key in
        // streaming.json, three numbers in lista.json.
        assertEquals("objeto " + estacion.url("streaming.json") + " 1", anotador.recibido.get(0));
        assertEquals("lista " + estacion.url("lista.json") + " 3", anotador.recibido.get(1));
        // A 404 reaches onWebBridgeFailure with the response body as the error text.
        assertEquals("fallo " + estacion.url("no-existe.json") + " {\"error\":\"no existe no-existe.json\"}",
                anotador.recibido.get(2));
        assertTrue(estacion.peticiones.contains("GET /no-existe.json null Bearer otra\n"));
        // The first recorded POST is the multipart one from lista.json.
        String post = estacion.peticiones.stream().filter(p -> p.startsWith("POST")).findFirst().get();
        assertTrue(post, post.startsWith("POST /lista.json multipart/form-data"));
        assertTrue(post, post.contains("name=\"nombre\"") && post.contains("Ana"));
        assertTrue(post, post.contains("name=\"foto\"") && post.contains("Content-Type: image/jpeg"));
    }

    @Test
    public void sinRedAvisaYNoEnvia() throws Exception {
        MainActivity main = conWifi(false, lanzar());

        assertNull(WebBridge.send("streaming.json", main, main));
        assertEquals(main.getString(R.string.error_connectivity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogoSinTextoLoMuestraAlDarleMensaje() throws Exception {
        MainActivity main = lanzar();
        // Shown with an empty message; the test expects the text view hidden until a message is
        // set.
        ProgressDialog dialogo = ProgressDialog.show(main, "", true, false, null);
        TextView texto = dialogo.findViewById(R.id.txt_message);
        assertEquals(View.GONE, texto.getVisibility());

        dialogo.setMessage("Un momento");
        assertEquals(View.VISIBLE, texto.getVisibility());
        assertEquals("Un momento", texto.getText().toString());

        // Calling onWindowFocusChanged(true) by hand stands for the window gaining focus, after
        // which the spinner animation must be running.
        dialogo.onWindowFocusChanged(true);
        assertTrue(((AnimationDrawable) dialogo.findViewById(R.id.img_spinner).getBackground()).isRunning());
    }
}
