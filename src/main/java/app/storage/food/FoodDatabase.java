/*
 * Stores foods in one SQLite table holding a name, the fat, carbohydrate and protein per 100 g,
 * and a Position, and reads them back as four parallel string lists. The constructor only names
 * the file, and init opens it, running onCreate the first time. getFoodLists reads through the
 * database field, so init must run before it.
 */
package app.storage.food;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's food database: one file of the app holding table nutritivne_vrednosti, empty at first.
 */
public class FoodDatabase extends SQLiteOpenHelper {

    /**
     * Null until init runs. Callers, including the tests, run their own SQL through this handle.
     */
    public SQLiteDatabase database;

    public FoodDatabase(Context context){
        super(context, "nutritivne_vrednosti.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        db.execSQL("CREATE TABLE nutritivne_vrednosti (Naziv TEXT, Masti REAL, Hidrati REAL, Proteini REAL, Position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }

    /**
     * Opens the database file, creating it and its table when missing.
     */
    public void init(Context context){
        database = getWritableDatabase();
    }

    /**
     * Names and per-100 g values of all foods as strings, in Position order.
     */
    public Map<String, ArrayList<String>> getFoodLists(){
        Map<String, ArrayList<String>> results = new HashMap<>();
        String[] keys = {"nazivi", "masti", "ugljeniHidrati", "proteini"};
        for(String key: keys){
            results.put(key, new ArrayList<String>());
        }
        // Column i of this SELECT feeds list keys[i], so the four lists stay parallel: index n in
        // each describes the same row. An empty table yields four empty lists.
        Cursor cursor = database.rawQuery("SELECT Naziv, Masti, Hidrati, Proteini FROM nutritivne_vrednosti ORDER BY Position", null);
        while(cursor.moveToNext()){
            for(int i = 0; i < keys.length; i++){
                results.get(keys[i]).add(cursor.getString(i));
            }
        }
        cursor.close();
        return results;
    }
}
