/*
 * Builds the SQLite database optibus.db from the datos.sql script in assets the first time, then
 * opens it. createDataBase reads the script into sentencias only when the database file is
 * missing. It then calls getWritableDatabase, which makes SQLiteOpenHelper call onCreate, and
 * onCreate runs each statement; the array is cleared afterwards. onCreate therefore needs
 * sentencias set, so a new database must be built through createDataBase. The version stays 1 and
 * onUpgrade does nothing.
 */
package adv.optibus.leon;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DatosHelper extends SQLiteOpenHelper {

    private static final String NOMBRE_DB = "optibus.db";
    private static final String ARCHIVO_DATOS = "datos.sql";
    private Context contexto;
    private String[] sentencias;

    public DatosHelper(Context context) {
        super(context, NOMBRE_DB, null, 1);
        contexto = context;
    }

    /** Construye la base con el archivo de datos la primera vez; después se reutiliza */
    public void createDataBase() throws IOException {
        // Whether the file exists, not the helper's version, decides if the script runs, so an
        // existing database is left as it is.
        if (!contexto.getDatabasePath(NOMBRE_DB).exists()) {
            sentencias = leeDatos();
            getWritableDatabase();
            // close releases the connection that getWritableDatabase opened only to trigger
            // onCreate.
            close();
            // Dropping the statements lets the script text be collected once the database exists.
            sentencias = null;
        }
    }

    public void openDataBase() throws SQLException {
        getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sentencia : sentencias) {
            if (sentencia.trim().length() > 0) {
                db.execSQL(sentencia);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int anterior, int nueva) {
    }

    private String[] leeDatos() throws IOException {
        StringBuilder texto = new StringBuilder();
        BufferedReader lector = new BufferedReader(new InputStreamReader(contexto.getAssets().open(ARCHIVO_DATOS), "UTF-8"));
        try {
            String linea;
            while ((linea = lector.readLine()) != null) {
                texto.append(linea).append('\n');
            }
        } finally {
            lector.close();
        }
        // Each piece between semicolons becomes one statement; the text after the last ';' is
        // usually only whitespace, which onCreate skips.
        return texto.toString().split(";");
    }
}
