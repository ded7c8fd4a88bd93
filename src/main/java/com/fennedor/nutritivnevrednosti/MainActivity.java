/*
 * Runs a two-tab nutrition calculator backed by FoodDatabase. On the calculation tab the floating
 * button opens a dialog where a stored food and a weight in grams are picked, and each confirmed
 * choice becomes a table row whose fat, protein, carbs and energy are kept in four parallel lists
 * summed by updateTotals. On the foods tab the same button opens a dialog that inserts a food with
 * its per-100 g values, and refreshFoodTable lists and deletes stored foods. Stored rows carry a
 * 1-based Position column that insert and delete keep contiguous.
 */
package com.fennedor.nutritivnevrednosti;

import android.support.v7.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.storage.food.FoodDatabase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class MainActivity extends AppCompatActivity {


    /**
     * Both dialogs are created once in onCreate and reused; they are hidden rather than dismissed,
     * so their fields and listeners persist between openings.
     */
    public Dialog foodDialog;
    public Dialog insertFoodDialog;
    public DecimalFormat gramFormat;
    public DecimalFormat kcalFormat;
    public Spinner foodSpinner;

    public FloatingActionButton addFoodButton;
    /**
     * Read by the floating button's click handler to choose which dialog to open: 0 for the
     * calculation tab, 1 for the foods tab.
     */
    public int selectedTab = 0;

    public FoodDatabase foodDatabase;

    /**
     * These four lists stay the same length, and entry k in each belongs to the k-th calculation
     * row; removal takes the same index from all four.
     */
    public ArrayList<Float> fatValues = new ArrayList<Float>();
    public ArrayList<Float> carbValues = new ArrayList<Float>();
    public ArrayList<Float> proteinValues = new ArrayList<Float>();
    public ArrayList<Double> energyValues = new ArrayList<Double>();

    /**
     * Holds each calculation row's remove button in row order, with the tag of the button at list
     * index k kept equal to k + 1.
     */
    public ArrayList<ImageButton> removeButtons = new ArrayList<>();

    /**
     * Sums each list in double precision and writes it with its unit; grams show at most two
     * decimals and energy is rounded to whole kcal, so empty lists show 0g and 0 kcal.
     */
    public final void updateTotals(){

        TextView totalFat = (TextView)findViewById(R.id.ukupnoMasti);
        double totalFatValue = 0;
        for(float fat: fatValues){
            totalFatValue += fat;
        }
        totalFat.setText(gramFormat.format(totalFatValue) +"g");

        TextView totalCarb = (TextView)findViewById(R.id.ukupnoUgljenihHidrata);
        double totalCarbValue = 0;
        for(float carb: carbValues){
            totalCarbValue += carb;
        }
        totalCarb.setText(gramFormat.format(totalCarbValue) + "g");

        TextView totalProtein = (TextView)findViewById(R.id.ukupnoProteina);
        double totalProteinValue = 0;
        for(float protein: proteinValues){
            totalProteinValue += protein;
        }
        totalProtein.setText(gramFormat.format(totalProteinValue) + "g");

        TextView totalEnergy = (TextView)findViewById(R.id.ukupnoEnergetskaVrednost);
        double totalEnergyValue = 0;
        for(double energy: energyValues){
            totalEnergyValue += energy;
        }
        totalEnergy.setText(kcalFormat.format(totalEnergyValue) + " kcal");
    }

    /**
     * Scales the selected food's per-100 g value by the weight typed in the dialog, e.g. 20 g
     * carbs per 100 g at 150 g gives 0.2 × 150 = 30. A weight that is not a number makes
     * Float.parseFloat throw NumberFormatException. calculateFat and calculateProtein follow the
     * same steps with their own list.
     */
    public final float calculateCarbs(){
        Map<String, ArrayList<String>> resultsFood = foodDatabase.getFoodLists();
        ArrayList<String> carbs = resultsFood.get("ugljeniHidrati");
        // The spinner position doubles as the index into every list returned by getFoodLists, so
        // all those lists must share one order.
        String carbsPer100 = carbs.get(foodSpinner.getSelectedItemPosition());
        float carbsPer100Float = Float.parseFloat(carbsPer100);
        String userInput = ((EditText)foodDialog.findViewById(R.id.gramaza)).getText().toString();
        float userInputFloat = Float.parseFloat(userInput);
        return (carbsPer100Float/100)*userInputFloat;
    }

    public final float calculateFat(){
        Map<String, ArrayList<String>> resultsFood = foodDatabase.getFoodLists();
        ArrayList<String> fat = resultsFood.get("masti");
        String fatPer100 = fat.get(foodSpinner.getSelectedItemPosition());
        float fatPer100Float = Float.parseFloat(fatPer100);
        String userInput = ((EditText)foodDialog.findViewById(R.id.gramaza)).getText().toString();
        float userInputFloat = Float.parseFloat(userInput);
        return (fatPer100Float/100)*userInputFloat;
    }

    public final float calculateProtein(){
        Map<String, ArrayList<String>> resultsFood = foodDatabase.getFoodLists();
        ArrayList<String> protein = resultsFood.get("proteini");
        String proteinPer100 = protein.get(foodSpinner.getSelectedItemPosition());
        float proteinPer100Float = Float.parseFloat(proteinPer100);
        String userInput = ((EditText)foodDialog.findViewById(R.id.gramaza)).getText().toString();
        float userInputFloat = Float.parseFloat(userInput);
        return (proteinPer100Float/100)*userInputFloat;
    }

    /**
     * Switches the visible section and the floating button's visibility for each bottom-navigation
     * item; an unknown item id returns false.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @SuppressLint("RestrictedApi")
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch(item.getItemId()){
                case R.id.navigation_home:
                    selectedTab = 0;
                    findViewById(R.id.proracun).setVisibility(View.VISIBLE);
                    findViewById(R.id.namirnice).setVisibility(View.GONE);
                    findViewById(R.id.uputstvo).setVisibility(View.GONE);
                    addFoodButton.setVisibility(View.VISIBLE);
                    return true;
                case R.id.navigation_dashboard:
                    selectedTab = 1;
                    findViewById(R.id.proracun).setVisibility(View.GONE);
                    findViewById(R.id.namirnice).setVisibility(View.VISIBLE);
                    findViewById(R.id.uputstvo).setVisibility(View.GONE);
                    addFoodButton.setVisibility(View.VISIBLE);
                    // The foods table is rebuilt each time the tab opens, so it matches the
                    // database.
                    refreshFoodTable();
                    return true;

                // selectedTab is left at its last value here; the floating button is hidden on
                // this tab, so it cannot be clicked.
                case R.id.navigation_notifications:
                    findViewById(R.id.proracun).setVisibility(View.GONE);
                    findViewById(R.id.namirnice).setVisibility(View.GONE);
                    findViewById(R.id.uputstvo).setVisibility(View.VISIBLE);
                    addFoodButton.setVisibility(View.GONE);
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        gramFormat = new DecimalFormat();
        gramFormat.setMaximumFractionDigits(2);

        kcalFormat = new DecimalFormat();
        // No fraction digits, so energy prints as a whole number; 175.4 shows as 175.
        kcalFormat.setMaximumFractionDigits(0);


        foodDatabase = new FoodDatabase(MainActivity.this);
        // The database object must be set up before the click handlers below read from it.
        foodDatabase.init(MainActivity.this);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);


        foodDialog = new Dialog(this);


        foodDialog.setContentView(R.layout.ubacivanje_namirnice_dialog);

        insertFoodDialog = new Dialog(this);
        insertFoodDialog.setContentView(R.layout.insert_foodstuff_into_database);

        addFoodButton = (FloatingActionButton)findViewById(R.id.dodavanje);
        // Each click re-registers the dialog button's listener; setOnClickListener replaces the
        // previous one, so only one handler runs per confirm.
        addFoodButton.setOnClickListener(view -> {
            if(selectedTab == 0) {
                // The spinner adapter is rebuilt from the current names on every opening, so foods
                // added on the other tab appear in it.
                foodSpinner = (Spinner)foodDialog.findViewById(R.id.listaNamirnica);
                Map<String, ArrayList<String>> results = foodDatabase.getFoodLists();
                ArrayList<String> names = results.get("nazivi");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                foodSpinner.setAdapter(adapter);
                foodDialog.show();

                Button closeDialog = (Button) foodDialog.findViewById(R.id.closeDialog);
                closeDialog.setOnClickListener(v -> {
                    EditText weight = (EditText) foodDialog.findViewById(R.id.gramaza);
                    // An empty weight is rejected here, before any parsing is tried.
                    if(weight.getText().toString().equals("")){
                        Toast.makeText(MainActivity.this, "Molimo Vas da uneste tezinu", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With no food in the database the spinner has nothing selected.
                    if(foodSpinner.getSelectedItem() == null){
                        Toast.makeText(MainActivity.this, "Molimo Vas izaberite namirnicu", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    TableLayout tabela = (TableLayout) findViewById(R.id.tabela);
                    // A separator is added before every row, so calculation row k sits at child 2k
                    // and its separator at 2k − 1, with child 0 already in the table.
                    tabela.addView(getLayoutInflater().inflate(R.layout.horizontal_line, null));
                    View inflatedTableRow = getLayoutInflater().inflate(R.layout.inflate_table_for_calculation, null);
                    tabela.addView(inflatedTableRow);
                    Map<String, ArrayList<String>> nameResults = foodDatabase.getFoodLists();
                    ((TextView)inflatedTableRow.findViewById(R.id.naziv)).setText(nameResults.get("nazivi").get(foodSpinner.getSelectedItemPosition()));

                    ((TextView) inflatedTableRow.findViewById(R.id.masti)).setText(gramFormat.format(calculateFat()) + "g");
                    ((TextView) inflatedTableRow.findViewById(R.id.proteini)).setText(gramFormat.format(this.calculateProtein()) + "g");
                    ((TextView) inflatedTableRow.findViewById(R.id.ugljeniHidrati)).setText(gramFormat.format(this.calculateCarbs()) + "g");
                    // Each calculate method is called again here rather than reusing the values
                    // shown above; the results are the same, since the inputs have not changed.
                    fatValues.add(this.calculateFat());
                    proteinValues.add(this.calculateProtein());
                    carbValues.add(this.calculateCarbs());
                    // Before this add, energyValues.size() equals the index of the entries just
                    // added to the other three lists. Energy is fat × 9.3 + protein × 4.1 + carbs
                    // × 4.1, so 10 g of each gives 93 + 41 + 41 = 175 kcal.
                    energyValues.add(fatValues.get(energyValues.size()) * 9.3 + proteinValues.get(energyValues.size()) * 4.1 + carbValues.get(energyValues.size()) * 4.1);
                    ((TextView) inflatedTableRow.findViewById(R.id.energetska_vrednost)).setText(kcalFormat.format(energyValues.get(energyValues.size() - 1)) + " kcal");
                    ImageButton removeRowButton = (ImageButton) inflatedTableRow.findViewById(R.id.removeRowButton);
                    removeButtons.add(removeRowButton);
                    // The tag is the row's 1-based number, equal to the list's new size.
                    removeButtons.get(removeButtons.size() - 1).setTag(removeButtons.size());
                    removeButtons.get(removeButtons.size() - 1).setOnClickListener(clickedButton -> {
                        // Reading the tag at click time instead of capturing a fixed index lets
                        // the renumbering below keep later buttons correct after earlier rows are
                        // removed.
                        int indexOfRow = (int) clickedButton.getTag();
                        // each row is preceded by a separator line, so the row's separator sits at 2 * index - 1
                        int indexOfElement = (indexOfRow * 2) - 1;
                        tabela.removeViewAt(indexOfElement);
                        // After the separator at this index is removed, the row slides into the
                        // same index, so the same call removes it too.
                        tabela.removeViewAt(indexOfElement);
                        removeButtons.remove(indexOfRow - 1);
                        // Renumbers only the buttons after the removed one. With three rows,
                        // removing tag 2 deletes children 3 and 4, and the former tag-3 button,
                        // now at list index 1, gets tag 2.
                        for (int i = (indexOfRow - 1); i < removeButtons.size(); i++) {
                            removeButtons.get(i).setTag(i + 1);
                        }
                        // These calls use remove(int index), so they delete by position, not by
                        // matching value.
                        fatValues.remove(indexOfRow - 1);
                        proteinValues.remove(indexOfRow - 1);
                        carbValues.remove(indexOfRow - 1);
                        energyValues.remove(indexOfRow - 1);
                        updateTotals();
                    });

                    updateTotals();

                    // The table is made visible once the first row is added; it is not hidden
                    // again when rows are removed.
                    findViewById(R.id.tabelaZaProracun).setVisibility(View.VISIBLE);
                    weight.setText("");
                    // hide keeps the dialog for the next opening; the weight was cleared just
                    // above, while the spinner keeps its selection.
                    foodDialog.hide();
                });
            }else if(selectedTab == 1){
                insertFoodDialog.show();
                Button insertIntoDatabaseButton = (Button) insertFoodDialog.findViewById(R.id.insertIntoDatabaseButton);
                insertIntoDatabaseButton.setOnClickListener(clickedButton -> {
                    TextView nazivNamirnice = (TextView)insertFoodDialog.findViewById(R.id.nazivNamirnice);
                    TextView mastiNaStoGrama = (TextView)insertFoodDialog.findViewById(R.id.mastiNaStoGrama);
                    TextView ugljeniHidratiNaStoGrama = (TextView)insertFoodDialog.findViewById(R.id.ugljeniHidratiNaStoGrama);
                    TextView proteiniNaStoGrama = (TextView)insertFoodDialog.findViewById(R.id.proteiniNaStoGrama);
                    // All four fields must be non-empty; a non-numeric value in a nutrient field
                    // still makes Float.parseFloat throw.
                    if(!nazivNamirnice.getText().toString().equals("") && !mastiNaStoGrama.getText().toString().equals("") && !ugljeniHidratiNaStoGrama.getText().toString().equals("") && !proteiniNaStoGrama.getText().toString().equals("")){
                        String name = nazivNamirnice.getText().toString();
                        float fat = Float.parseFloat(mastiNaStoGrama.getText().toString());
                        float carbs = Float.parseFloat(ugljeniHidratiNaStoGrama.getText().toString());
                        float protein = Float.parseFloat(proteiniNaStoGrama.getText().toString());
                        Cursor cursor = foodDatabase.database.rawQuery("SELECT * FROM nutritivne_vrednosti", null);
                        ContentValues values = new ContentValues();
                        values.put("Naziv", name);
                        values.put("Masti", fat);
                        values.put("Hidrati", carbs);
                        values.put("Proteini", protein);
                        // The new row's Position is the current row count plus one, so with
                        // 1-based contiguous positions it goes last; three stored foods give
                        // Position 4.
                        values.put("Position", cursor.getCount() + 1);
                        cursor.close();
                        foodDatabase.database.insert("nutritivne_vrednosti", null, values);
                        nazivNamirnice.setText("");
                        mastiNaStoGrama.setText("");
                        ugljeniHidratiNaStoGrama.setText("");
                        proteiniNaStoGrama.setText("");
                        refreshFoodTable();
                        insertFoodDialog.hide();
                    }else{
                        Toast.makeText(MainActivity.this, "Molimo Vas popunite sva polja", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });
    }

    /**
     * Rebuilds the food table from the database
     */
    @SuppressLint("InflateParams")
    public final void refreshFoodTable(){

        // The table is cleared and refilled, header first, then a separator and a row per food, so
        // repeated calls do not stack rows.
        TableLayout tabela = (TableLayout)findViewById(R.id.sveNamirniceUBazi);
        tabela.removeAllViews();
        tabela.addView(getLayoutInflater().inflate(R.layout.sve_namirnice_u_bazi, null));
        Map<String, ArrayList<String>> results = foodDatabase.getFoodLists();
        ArrayList<String> names = results.get("nazivi");
        ArrayList<String> fat = results.get("masti");
        ArrayList<String> carbs = results.get("ugljeniHidrati");
        ArrayList<String> protein = results.get("proteini");
        for(int i = 0; i < names.size(); i++){
            tabela.addView(getLayoutInflater().inflate(R.layout.horizontal_line, null));
            View inflatedTableRow = getLayoutInflater().inflate(R.layout.inflate_table, null);
            tabela.addView(inflatedTableRow);
            ((TextView)inflatedTableRow.findViewById(R.id.naziv)).setText(names.get(i));
            ((TextView)inflatedTableRow.findViewById(R.id.masti)).setText(fat.get(i) + " g");
            ((TextView)inflatedTableRow.findViewById(R.id.ugljeniHidrati)).setText(carbs.get(i) + " g");
            ((TextView)inflatedTableRow.findViewById(R.id.proteini)).setText(protein.get(i) + " g");
            ImageButton removeRow = (ImageButton)inflatedTableRow.findViewById(R.id.removeRowButton);
            // The tag is the 0-based list index, assumed to equal the row's Position minus one.
            removeRow.setTag(i);
            removeRow.setOnClickListener(view -> {
                int indexOfItem = (int)removeRow.getTag();
                SQLiteDatabase database = foodDatabase.database;
                // Deletes the row whose Position is index + 1.
                database.delete("nutritivne_vrednosti", "Position=" + (indexOfItem + 1), null);
                // After the delete, the row count is the loop's upper bound: every Position above
                // the removed one must shift down to close the gap.
                Cursor cursor = database.rawQuery("SELECT * FROM nutritivne_vrednosti", null);
                // shift the positions of the following rows down by one
                while (indexOfItem <= cursor.getCount()) {
                    ContentValues values = new ContentValues();
                    values.put("Position", indexOfItem);
                    indexOfItem++;
                    database.update("nutritivne_vrednosti", values, "Position=" + indexOfItem, null);
                }
                cursor.close();
                // The table is rebuilt so every remaining button gets a fresh index that matches
                // the new positions.
                refreshFoodTable();
            });
        }

    }
}
