/*
 * Sustituto del servidor web de la app, que aquí no existe. Atiende en 127.0.0.1 solo lo que la
 * app llama: Noticias (lee noticias.json), NuevoReporte, SuscGCM y ReporteErrAndroid. Guarda lo
 * recibido en listas en memoria. La app lo usa con -Doptibus.servicio=<url()> y
 * -Doptibus.api=<url()>.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServidorSustituto {
    public static final String NOTICIAS = "stubs/servidor/noticias.json";
    static final String[] CAMPOS = {"Fec", "Lug", "Nom", "Tel", "Rep", "Nuc"};

    public final List<Map<String, String>> reportes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<String> registros = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> errores = Collections.synchronizedList(new ArrayList<String>());
    private final File noticias;
    private final Gson gson = new Gson();
    private HttpServer http;

    public ServidorSustituto() {
        this.noticias = new File(NOTICIAS);
    }

    public ServidorSustituto iniciar(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/Noticias", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                leer(ex);
                responder(ex, new String(Files.readAllBytes(noticias.toPath()), StandardCharsets.UTF_8));
            }
        });
        http.createContext("/NuevoReporte", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> rep = new LinkedHashMap<String, String>();
                for (String par : leer(ex).split("&")) {
                    int i = par.indexOf('=');
                    if (i > 0) {
                        rep.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
                    }
                }
                JsonObject res = new JsonObject();
                for (String campo : CAMPOS) {
                    if (rep.get(campo) == null || rep.get(campo).trim().isEmpty()) {
                        res.addProperty("E", false);
                        res.addProperty("M", "El campo " + campo + " está vacío");
                        responder(ex, res.toString());
                        return;
                    }
                }
                String id;
                synchronized (reportes) {
                    reportes.add(rep);
                    id = Integer.toString(reportes.size());
                }
                res.addProperty("E", true);
                res.addProperty("M", id);
                responder(ex, res.toString());
            }
        });
        http.createContext("/SuscGCM", guardado("Id", registros));
        http.createContext("/ReporteErrAndroid", guardado("err", errores));
        http.start();
        return this;
    }

    public void detener() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Guarda la propiedad dada del cuerpo JSON; contesta {"E":true}, o false si falta. */
    HttpHandler guardado(final String propiedad, final List<String> lista) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                JsonObject cuerpo = gson.fromJson(leer(ex), JsonObject.class);
                JsonObject res = new JsonObject();
                boolean hay = cuerpo != null && cuerpo.has(propiedad) && !cuerpo.get(propiedad).isJsonNull();
                if (hay) {
                    lista.add(cuerpo.get(propiedad).getAsString());
                }
                res.addProperty("E", hay);
                responder(ex, res.toString());
            }
        };
    }

    static String leer(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void responder(HttpExchange ex, String json) throws IOException {
        byte[] datos = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, datos.length);
        OutputStream out = ex.getResponseBody();
        out.write(datos);
        out.close();
    }
}
