package app.velvelio.oldversion;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper that ships a prebuilt SQLite file from assets, copies it into the app's databases folder
 * once, and opens it read-only.
 */
public class OfflineBaseDatos extends SQLiteOpenHelper {

    private SQLiteDatabase myDataBase;
    private final Context myContext;


	//The Android's default system path of your application database.
	private static  String DB_PATH = "";
    /**
     * The copy, the existence check and openDataBase all use this file name, not the name passed
     * to the constructor.
     */
    private static String DB_NAME = "db_local";
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public OfflineBaseDatos(Context context,String name, SQLiteDatabase.CursorFactory factory, int version) {

		super(context, name, factory, version);
		this.myContext = context;
		// DB_PATH is static, so every new instance rewrites it for all instances.
		if(android.os.Build.VERSION.SDK_INT >= 4.2){
			DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    	} else {
    		DB_PATH = "/data/data/" + this.myContext.getPackageName() + "/databases/";
    	}
	}

	/**
	 * Crea la base de datos si la misma no existe, a nivel fisico y no solo como un archivo en
	 * una ruta.
	 * @throws IOException
	 */
  	public void createDataBase() throws IOException{


	  	 if(checkDataBase()){
	  		 //no hacemos nada porque ya existe la DB
			  Log.i("OfflineDb", "Si existe, no hacemos nada!");
		 }else{

	        // Opening the helper's database makes the platform create the databases folder, so the
	        // FileOutputStream in copyDataBase has somewhere to write.
	        this.getReadableDatabase();
	 
	        try {
	 
	            copyDataBase();
	 
	        } catch (IOException e) {
	        	Log.i("OfflineDb", "Error copiando database");
	        	// A copy failure surfaces as an unchecked Error, not the declared IOException, so
	        	// catch(Exception) around this call will not see it.
	        	throw new Error("Error copiando database");
	 
	        }
		 }

    }
 
    /**
     * Revisa si existe la base de datos
     * @return true si existe y false en caso contrario.
     */
    public boolean checkDataBase(){
    	SQLiteDatabase myChkDB = null;
 
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		// Any SQLiteException, from a missing or unreadable file, counts as "not created". The
    		// handle is only a probe and is closed right away.
    		myChkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	}catch(SQLiteException e){
    		Log.i("OfflineDb", "Base de datos no creada todavia");
    	}
 
    	if(myChkDB != null){
    		myChkDB.close();
    	}
 
    	return myChkDB != null ? true : false;
    }
    
    /**
     * Abre la base de datos.
     * @throws SQLException
     */
  	 public void openDataBase() throws SQLException{
	        Log.i("OfflineDb", "Abriendo la db");
	        
	    	//Open the database
	        String myPath = DB_PATH + DB_NAME;
	    	// Read-only, so writes through myDataBase fail. If createDataBase has not run first,
	    	// this throws because the file is missing.
	    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	 
	    }

    @Override
    public synchronized void close() {
        if(myDataBase != null)
            myDataBase.close();
        super.close();

    }


    /**
     * Empty because the schema comes from the copied asset. A version bump does not re-copy, since
     * createDataBase skips the copy while the file exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Copia la base de datos desde la carpeta assets a nuestra app creada.
     * */
    private void copyDataBase() throws IOException {
 
    	Log.i("OfflineDb", "Inicio de copiar la db!");
    	//Abrimos un streaming, para escribir en el path definido
    	OutputStream myOutput = new FileOutputStream(DB_PATH + DB_NAME);


        //transferencia de bytes de la db que esta de entrada a la db con path DB_PATH
        byte[] buffer = new byte[1024];
        int length;
        InputStream myInput = myContext.getAssets().open("velvelio.sqlite");


		// read returns -1 at end of stream. With a 1024-byte buffer a 3000-byte asset takes three
		// writes: 1024, 1024 and 952 bytes.
		while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);

		}
    	//Close the streams
    	myInput.close();
    	myOutput.flush();
    	myOutput.close();

        Log.i("OfflineDb", "db path: " + DB_PATH + DB_NAME);
    }
 
}
