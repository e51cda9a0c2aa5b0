/*
 * Opens the message form the way a user does, by clicking the message button on the player screen
 * and building the activity from the intent that click started, then fills the three fields and
 * presses send. The tests cover a send that Estacion decodes and records, the order in which blank
 * or bad fields are rejected, and a send with the server stopped that leaves the form open.
 */
package com.valnonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The message form, opened from the player screen's message button.
 */
public class MensajeTest extends ConEstacion {

    /**
     * Kept so a test can rotate the form and then ask for the activity the controller holds after
     * the change.
     */
    private ActivityController<Mensaje> formulario;
    private Mensaje mensaje;

    private Mensaje abrir() throws Exception {
        MainActivity main = lanzar();
        main.findViewById(R.id.imgMensaje).performClick();
        // getNextStartedActivity only returns the intent the click started; Robolectric does not
        // run it, so the form is built from that intent here.
        formulario = Robolectric.buildActivity(Mensaje.class, shadowOf(main).getNextStartedActivity()).setup();
        mensaje = formulario.get();
        return mensaje;
    }

    private EditText campo(int id) {
        return mensaje.findViewById(id);
    }

    private void llenar(String nombre, String correo, String comentario) {
        campo(R.id.etNombre).setText(nombre);
        campo(R.id.etCorreo).setText(correo);
        campo(R.id.etComentarios).setText(comentario);
        // Clears animations left by an earlier submit, so sacude sees only what this submit
        // started; without it a second llenar would still find the first field animated.
        for (int id : new int[] {R.id.etNombre, R.id.etCorreo, R.id.etComentarios}) {
            campo(id).clearAnimation();
        }
        mensaje.findViewById(R.id.btnEnviar).performClick();
    }

    /**
     * Passes only if the named field alone carries an animation and holds focus; for example
     * sacude(R.id.etCorreo) fails if etNombre still has one.
     */
    private void sacude(int id) {
        for (int otro : new int[] {R.id.etNombre, R.id.etCorreo, R.id.etComentarios}) {
            assertEquals(otro == id, campo(otro).getAnimation() != null);
        }
        assertTrue(campo(id).isFocused());
    }

    @Test
    public void enviaElMensajeALaCabina() throws Exception {
        abrir();
        // Name and comment are padded with spaces; what Estacion records must have them trimmed.
        llenar("  José Pérez ", "jose@correo.example", " ¡Saludos a la cabina! ");
        Dialog espera = ShadowDialog.getLatestDialog();
        assertTrue(espera.isShowing());
        // The wait dialog has to stay up while sending, so it must not be cancelable.
        assertFalse(shadowOf(espera).isCancelable());
        // Turning the phone while it sends: the form on screen still closes once sent.
        girar(formulario);
        // Reads formulario.get() rather than the mensaje captured before the change, since the
        // test expects whichever form is on screen to finish.
        esperar(() -> formulario.get().isFinishing());

        assertEquals("Mensaje enviado.", ShadowToast.getTextOfLatestToast());
        // The first form decoded by Estacion; tipo and estacion are not typed by the user but
        // still have to arrive with fixed values.
        Map<String, String> recibido = estacion.mensajes.get(0);
        assertEquals("José Pérez", recibido.get("nombre"));
        assertEquals("¡Saludos a la cabina!", recibido.get("comentario"));
        assertEquals("jose@correo.example", recibido.get("emailfrom"));
        assertEquals("android", recibido.get("tipo"));
        assertEquals("Fusión", recibido.get("estacion"));
    }

    @Test
    public void validaNombreCorreoYComentarioEnOrden() throws Exception {
        abrir();
        // Each call fixes the previous field: a space-only name, then a space-only email, then an
        // address like ana@correo rejected with a toast, then a space-only comment.
        llenar(" ", "", "");
        sacude(R.id.etNombre);
        llenar("Ana", " ", "");
        sacude(R.id.etCorreo);
        llenar("Ana", "ana@correo", "");
        sacude(R.id.etCorreo);
        assertEquals("Proporcione un correo electrónico válido.", ShadowToast.getTextOfLatestToast());
        llenar("Ana", "ana@correo.example", " ");
        sacude(R.id.etComentarios);

        // No dialog and no recorded message: every rejected submit stops before sending.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(estacion.mensajes.isEmpty());
    }

    @Test
    public void sinEstacionElFormularioQueda() throws Exception {
        abrir();
        // With the server stopped the send gets no answer and has to fail.
        estacion.detener();
        llenar("Ana", "ana@correo.example", "Hola");
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Por el momento no se pudo enviar su mensaje a cabina. Intentelo más tarde.",
                ShadowToast.getTextOfLatestToast());
        // After the failure the form stays open with its text so it can be sent again; only the
        // back image closes it.
        assertFalse(mensaje.isFinishing());
        assertEquals("Hola", campo(R.id.etComentarios).getText().toString());

        mensaje.findViewById(R.id.imgBack).performClick();
        assertTrue(mensaje.isFinishing());
    }
}
