// Stand-in for the station's web server, on 127.0.0.1 with the JDK's HttpServer: serves the files of
// a data folder (stubs/estacion/datos: the streaming JSON and the song XML) as UTF-8, and takes the
// form POSTs of the message endpoint, printing each message and keeping it in mensajes.
package estacion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Estacion {

    /** What the station serves, by file name; replacing one changes what it says. */
    public final Map<String, String> archivos = new ConcurrentHashMap<>();
    /** The fields of every form POSTed to it, decoded. */
    public final List<Map<String, String>> mensajes = new CopyOnWriteArrayList<>();
    /** Every request as "METHOD /name content-type authorization", a line break and the body. */
    public final List<String> peticiones = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Estacion(Path datos) throws IOException {
        try (DirectoryStream<Path> lista = Files.newDirectoryStream(datos)) {
            for (Path archivo : lista) {
                archivos.put(archivo.getFileName().toString(), Files.readString(archivo));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public String url(String nombre) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + nombre;
    }

    public void detener() {
        server.stop(0);
    }

    private void atender(HttpExchange ex) throws IOException {
        String nombre = ex.getRequestURI().getPath().substring(1);
        String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] cuerpo = ex.getRequestBody().readAllBytes();
        String autorizacion = ex.getRequestHeaders().getFirst("Authorization");
        peticiones.add(ex.getRequestMethod() + " /" + nombre + " " + tipo + " " + autorizacion + "\n"
                + new String(cuerpo, StandardCharsets.ISO_8859_1));
        String respuesta = archivos.get(nombre);
        int estado = 200;
        if (tipo.startsWith("application/x-www-form-urlencoded")) {
            int i = tipo.indexOf("charset=");
            Charset charset = i < 0 ? StandardCharsets.UTF_8 : Charset.forName(tipo.substring(i + 8).trim());
            Map<String, String> campos = new LinkedHashMap<>();
            for (String par : new String(cuerpo, StandardCharsets.US_ASCII).split("&")) {
                String[] kv = par.split("=", 2);
                campos.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
            }
            mensajes.add(campos);
            System.out.println("Mensaje recibido: " + campos);
            if (respuesta == null) {
                respuesta = "<respuesta>recibido</respuesta>";
            }
        } else if (respuesta == null) {
            estado = 404;
            respuesta = "{\"error\":\"no existe " + nombre + "\"}";
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (nombre.endsWith(".xml") ? "text/xml" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(estado, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
