/*
 * Shows a contact form for name, email and comments and sends it to App.URL_MENSAJE. On the send
 * tap validarDatos hides the keyboard and checks the fields in a fixed order, shaking the first
 * bad one; only when all pass does it start backgroundEnviarComentario. That task blocks the
 * screen with a non-cancelable dialog, posts the trimmed fields through XmlParse, then closes the
 * form on success or shows a retry message on failure.
 */
package com.valnonix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valnonix.android.util.jSONFunciones;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Mensaje extends AppCompatActivity {

    private Activity activity;
    private InputMethodManager inputManager;

    /**
     * Pattern to check a valid email Address
     */
    public static final Pattern EMAIL_ADDRESS
            = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    //----------------EditText--------------
    EditText etNombre, etCorreo, etComentarios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensaje);

        // Keeps the keyboard hidden when the form opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputManager = (InputMethodManager) this.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        activity = this;

        ImageView btnBack = findViewById(R.id.imgBack);
        etNombre = findViewById(R.id.etNombre);
        etCorreo = findViewById(R.id.etCorreo);
        etComentarios = findViewById(R.id.etComentarios);
        Button btnEnviar = findViewById(R.id.btnEnviar);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarDatos();
            }
        });
    }

    /**
     * Plays the shake animation on the view with the given id and moves focus there so the user
     * can correct it.
     */
    public void shake(int vista) {
        Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
        findViewById(vista).startAnimation(shake);
        findViewById(vista).requestFocus();
    }

    /**
     * Validates in the order name, empty email, malformed email, comments and reacts only to the
     * first failure; an empty name with a bad email shakes just the name field.
     */
    private void validarDatos() {

        //Se cierra el teclado virtual
        this.inputManager.hideSoftInputFromWindow(etNombre.getWindowToken(), 0);

        //Se valida el correo
        Matcher matcher = EMAIL_ADDRESS.matcher(etCorreo.getText().toString());

        if (etCorreo.getText().toString().trim().isEmpty() || !matcher.matches() || etNombre.getText().toString().trim().isEmpty() || etComentarios.getText().toString().trim().isEmpty()) {
            if (etNombre.getText().toString().trim().isEmpty()) {
                shake(R.id.etNombre);
                return;
            } else if (etCorreo.getText().toString().trim().isEmpty()) {
                shake(R.id.etCorreo);
                return;
            } else if (!matcher.matches()) {
                // Only the malformed email case also shows a toast, since the field is not empty.
                Toast.makeText(activity, "Proporcione un correo electrónico válido.", Toast.LENGTH_SHORT).show();
                shake(R.id.etCorreo);
                return;
            } else if (etComentarios.getText().toString().trim().isEmpty()) {
                shake(R.id.etComentarios);
                return;
            }
        } else {
            new backgroundEnviarComentario().execute();
        }
    }

    /**
     * enviado stays false unless the post returns without throwing, and that flag alone chooses
     * the message in onPostExecute.
     */
    public class backgroundEnviarComentario extends AsyncTask<Void, Void, Void> {

        Boolean enviado;
        ProgressDialog dialogo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogo = new ProgressDialog(Mensaje.this.activity);
            // Non-cancelable so the form cannot be left or resent while the post is in flight.
            dialogo.setCancelable(false);
            dialogo.setMessage("Enviando...");
            dialogo.show();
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
                //Envia los datos del mensaje a la web
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // Values are sent trimmed, and tipo and estacion are fixed for every message.
                nameValuePairs.add(new BasicNameValuePair("nombre", etNombre.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("comentario", etComentarios.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("emailfrom", etCorreo.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("tipo", "android"));
                nameValuePairs.add(new BasicNameValuePair("estacion", "Fusión"));

                XmlParse xmlParse = new XmlParse();
                xmlParse.getXmlFromUrl(App.URL_MENSAJE, jSONFunciones.POST, nameValuePairs);
                enviado = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialogo.dismiss();

            if (enviado) {
                Toast.makeText(Mensaje.this.activity, "Mensaje enviado.", Toast.LENGTH_SHORT).show();
                // Finishing only on success keeps the typed text on failure so the user can retry.
                Mensaje.this.activity.finish();
            } else {
                Toast.makeText(Mensaje.this.activity, "Por el momento no se pudo enviar su mensaje a cabina. Intentelo más tarde.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
