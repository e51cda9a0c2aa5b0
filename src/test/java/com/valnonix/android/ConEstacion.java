package com.valnonix.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valnonix.android.util.WebBridge;

import estacion.Estacion;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The phone with the station stand-in on 127.0.0.1 and the app's settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConEstacion {

    protected Estacion estacion;
    protected ActivityController<? extends Activity> pantalla;

    @Before
    public void iniciarEstacion() throws Exception {
        // The path is relative to the working directory, so tests must run from the project root.
        estacion = new Estacion(Paths.get("stubs/estacion/datos"));
        MainActivity.url_Datos = estacion.url("streaming.json");
        // Emptied so a test can tell when the streaming JSON has filled it in.
        MainActivity.url_radio = "";
        App.URL_CANCION = estacion.url("cancion.xml");
        App.URL_MENSAJE = estacion.url("mensaje.php");
        // Relative names given to WebBridge resolve against the station's root.
        WebBridge.endpoint = estacion.url("");
    }

    @After
    public void detenerEstacion() {
        // The screen's timer is stopped before the station goes away.
        if (pantalla != null && pantalla.get() instanceof MainActivity) {
            ((MainActivity) pantalla.get()).stoptimertask();
        }
        // Static fields outlive a test in the same JVM; clearing this keeps one test's player out
        // of the next.
        App.mediaPlayer = null;
        estacion.detener();
    }

    /** Opens the app as the phone does: the launcher activity that the manifest names. */
    protected MainActivity lanzar() throws Exception {
        // Resolved from the manifest, so the cast below fails if MainActivity stops being the
        // launcher.
        Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        pantalla = Robolectric.buildActivity(
                Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class), inicio).setup();
        return (MainActivity) pantalla.get();
    }

    /** Runs the paused main looper until the condition holds, for 15 s at most. */
    protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Wall-clock limit, since the station answers on its own threads, which the looper does
        // not drive.
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("no llegó a tiempo");
            }
            Thread.sleep(50);
        }
    }

    /** Turns the phone to landscape, as a user does, and hands the change to the screen. */
    protected static void girar(ActivityController<? extends Activity> controlador) {
        // The leading "+" adds landscape to the current qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric recreates the activity unless its manifest entry handles this change itself.
        controlador.configurationChange();
    }

    protected static String cancion() {
        // tvCancion is static, so this reads whichever screen wrote it last.
        return MainActivity.tvCancion.getText().toString();
    }
}
