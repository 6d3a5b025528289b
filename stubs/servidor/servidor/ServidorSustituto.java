/*
 * Sustituto del servidor web de la app, que aquí no existe. Atiende en 127.0.0.1 solo lo que la
 * app llama: Noticias (lee noticias.json), NuevoReporte, SuscGCM y ReporteErrAndroid. Guarda lo
 * recibido en listas en memoria (las leen las pruebas) y, si se le da una carpeta, lo anexa a
 * archivos en ella. La app lo usa con -Doptibus.servicio=<url()> y -Doptibus.api=<url()>.
 * Uso: java -cp gson.jar stubs/servidor/servidor/ServidorSustituto.java [puerto] [carpeta]
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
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
    private final File carpeta;
    private final Gson gson = new Gson();
    private HttpServer http;

    public ServidorSustituto(File noticias, File carpeta) {
        this.noticias = noticias;
        this.carpeta = carpeta;
    }

    public ServidorSustituto() {
        this(new File(NOTICIAS), null);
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
                guardar("reportes.txt", gson.toJson(rep));
                res.addProperty("E", true);
                res.addProperty("M", id);
                responder(ex, res.toString());
            }
        });
        http.createContext("/SuscGCM", guardado("Id", registros, "registros.txt"));
        http.createContext("/ReporteErrAndroid", guardado("err", errores, "errores.txt"));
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
    HttpHandler guardado(final String propiedad, final List<String> lista, final String archivo) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                JsonObject cuerpo = gson.fromJson(leer(ex), JsonObject.class);
                JsonObject res = new JsonObject();
                boolean hay = cuerpo != null && cuerpo.has(propiedad) && !cuerpo.get(propiedad).isJsonNull();
                if (hay) {
                    lista.add(cuerpo.get(propiedad).getAsString());
                    guardar(archivo, cuerpo.get(propiedad).getAsString());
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

    synchronized void guardar(String archivo, String linea) throws IOException {
        if (carpeta == null) return;
        carpeta.mkdirs();
        FileWriter w = new FileWriter(new File(carpeta, archivo), StandardCharsets.UTF_8, true);
        w.write(linea.replace("\n", "\\n") + "\n");
        w.close();
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File carpeta = args.length > 1 ? new File(args[1]) : null;
        ServidorSustituto s = new ServidorSustituto(new File(NOTICIAS), carpeta).iniciar(puerto);
        System.out.println("Servidor sustituto en " + s.url());
        System.out.println("-Doptibus.servicio=" + s.url() + " -Doptibus.api=" + s.url());
    }
}
