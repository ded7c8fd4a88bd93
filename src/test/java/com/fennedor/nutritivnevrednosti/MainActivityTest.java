/*
 * Robolectric tests that drive MainActivity through its bottom tabs, dialogs and buttons as a user
 * would. They then check the view tables, the latest toast and the rows in nutritivne_vrednosti.
 * Each test gets a fresh, fully set-up activity from the field initializers. insertFood and weigh
 * fill a dialog and press its button. Both table views have one child when empty and gain two per
 * entry, so entry n (from 1) is child 2n.
 */
package com.fennedor.nutritivnevrednosti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs the activity to the resumed state. The controller is kept so the persistence test
     * can destroy this instance.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private void selectTab(MainActivity activity, int id){
        ((BottomNavigationView)activity.findViewById(R.id.navigation)).setSelectedItemId(id);
    }

    private void type(View root, int id, String text){
        ((EditText)root.findViewById(id)).setText(text);
    }

    private String text(View root, int id){
        return ((TextView)root.findViewById(id)).getText().toString();
    }

    /** Enters a food on the second tab, as a user does. */
    private void insertFood(String name, String fat, String carbs, String protein){
        // The plus button opens the dialog of the last chosen tab, so the food tab is chosen
        // first.
        selectTab(activity, R.id.navigation_dashboard);
        activity.addFoodButton.performClick();
        View dialog = activity.insertFoodDialog.getWindow().getDecorView();
        type(dialog, R.id.nazivNamirnice, name);
        type(dialog, R.id.mastiNaStoGrama, fat);
        type(dialog, R.id.ugljeniHidratiNaStoGrama, carbs);
        type(dialog, R.id.proteiniNaStoGrama, protein);
        // If any field is empty, the click leaves the dialog open and shows a toast instead.
        dialog.findViewById(R.id.insertIntoDatabaseButton).performClick();
    }

    /** Weighs the food at the given spinner position into the calculation, on the first tab. */
    private void weigh(int position, String grams){
        selectTab(activity, R.id.navigation_home);
        activity.addFoodButton.performClick();
        // Positions count stored foods from 0 in Position order: with Jaje then Hleb stored, 1
        // picks Hleb.
        activity.foodSpinner.setSelection(position);
        type(activity.foodDialog.getWindow().getDecorView(), R.id.gramaza, grams);
        activity.foodDialog.findViewById(R.id.closeDialog).performClick();
    }

    private TableLayout table(int id){
        return (TableLayout)activity.findViewById(id);
    }

    /** The stored foods as name and Position, e.g. "Jaje1,Hleb2". */
    private String positions(){
        // ifnull turns the NULL that group_concat gives on an empty table into "". The subquery
        // fixes the order.
        return DatabaseUtils.stringForQuery(activity.foodDatabase.database,
                "SELECT ifnull(group_concat(Naziv || Position), '') FROM (SELECT * FROM nutritivne_vrednosti ORDER BY Position)", null);
    }

    /**
     * Argument order is fat, protein, carbs, energy, unlike insertFood's fat, carbs, protein.
     */
    private void assertTotals(String fat, String protein, String carbs, String energy){
        View screen = activity.getWindow().getDecorView();
        assertEquals(fat, text(screen, R.id.ukupnoMasti));
        assertEquals(protein, text(screen, R.id.ukupnoProteina));
        assertEquals(carbs, text(screen, R.id.ukupnoUgljenihHidrata));
        assertEquals(energy, text(screen, R.id.ukupnoEnergetskaVrednost));
    }

    @Test
    public void startsOnTheCalculationTab(){
        assertEquals(View.VISIBLE, activity.findViewById(R.id.proracun).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.namirnice).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.uputstvo).getVisibility());
        assertEquals(View.VISIBLE, activity.addFoodButton.getVisibility());
        assertEquals(1, table(R.id.tabela).getChildCount());
    }

    @Test
    public void tabsShowTheirPartsAndThePlusButtonActsOnTheLastChosenTab(){
        selectTab(activity, R.id.navigation_dashboard);
        assertEquals(View.GONE, activity.findViewById(R.id.proracun).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.namirnice).getVisibility());
        assertEquals(1, table(R.id.sveNamirniceUBazi).getChildCount());
        activity.addFoodButton.performClick();
        assertTrue(activity.insertFoodDialog.isShowing());
        activity.insertFoodDialog.hide();

        selectTab(activity, R.id.navigation_notifications);
        assertEquals(View.GONE, activity.findViewById(R.id.namirnice).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.uputstvo).getVisibility());
        // The third tab hides the plus button altogether.
        assertEquals(View.GONE, activity.addFoodButton.getVisibility());

        selectTab(activity, R.id.navigation_home);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.proracun).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.uputstvo).getVisibility());
        activity.addFoodButton.performClick();
        assertTrue(activity.foodDialog.isShowing());
        // Back on the first tab, plus opens the weighing dialog, not the insert dialog.
        assertFalse(activity.insertFoodDialog.isShowing());
    }

    @Test
    public void insertsAFoodOnlyWhenEveryFieldIsFilled(){
        String[] fields = {"Jaje", "10", "1", "13"};
        // Blanks one field per pass. Each attempt must be refused with the toast, leaving the
        // table empty.
        for(int empty = 0; empty < fields.length; empty++){
            String[] given = fields.clone();
            given[empty] = "";
            insertFood(given[0], given[1], given[2], given[3]);
            assertEquals("Molimo Vas popunite sva polja", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.insertFoodDialog.isShowing());
        }
        assertEquals("", positions());

        insertFood("Jaje", "10", "1", "13");
        insertFood("Hleb", "3", "50", "8");
        // Positions start at 1 and follow insertion order.
        assertEquals("Jaje1,Hleb2", positions());
        assertFalse(activity.insertFoodDialog.isShowing());
        // A successful insert closes the dialog and clears its fields for the next entry.
        assertEquals("", text(activity.insertFoodDialog.getWindow().getDecorView(), R.id.nazivNamirnice));
        assertEquals(5, table(R.id.sveNamirniceUBazi).getChildCount());
    }

    @Test
    public void listsTheFoodsInPositionOrder(){
        insertFood("Jaje", "10", "1", "13");
        insertFood("Hleb", "3.5", "50", "8");
        TableLayout list = table(R.id.sveNamirniceUBazi);
        assertEquals(5, list.getChildCount());
        assertEquals("Jaje", text(list.getChildAt(2), R.id.naziv));
        assertEquals("Hleb", text(list.getChildAt(4), R.id.naziv));
        assertEquals("3.5 g", text(list.getChildAt(4), R.id.masti));
        assertEquals("50 g", text(list.getChildAt(4), R.id.ugljeniHidrati));
        assertEquals("8 g", text(list.getChildAt(4), R.id.proteini));

        // getFoodLists orders by Position, not by the order the rows were stored in.
        activity.foodDatabase.database.execSQL("UPDATE nutritivne_vrednosti SET Position = 3 - Position");
        assertEquals(Arrays.asList("Hleb", "Jaje"), activity.foodDatabase.getFoodLists().get("nazivi"));
        assertEquals(Arrays.asList("3.5", "10"), activity.foodDatabase.getFoodLists().get("masti"));
    }

    @Test
    public void deletingAMiddleFoodThenTheLastKeepsPositionsOneToN(){
        insertFood("Jaje", "10", "1", "13");
        insertFood("Hleb", "3", "50", "8");
        insertFood("Sir", "25", "2", "20");
        // Child 4 is the second food, Hleb. Removing it must renumber Sir from 3 to 2, leaving no
        // gap.
        table(R.id.sveNamirniceUBazi).getChildAt(4).findViewById(R.id.removeRowButton).performClick();
        assertEquals("Jaje1,Sir2", positions());
        assertEquals(5, table(R.id.sveNamirniceUBazi).getChildCount());

        // After the shift, child 4 is Sir, now the last food.
        table(R.id.sveNamirniceUBazi).getChildAt(4).findViewById(R.id.removeRowButton).performClick();
        assertEquals("Jaje1", positions());
        assertEquals(3, table(R.id.sveNamirniceUBazi).getChildCount());
    }

    @Test
    public void weighsTheChosenFoodIntoTheCalculation(){
        weigh(0, "100");
        assertEquals("Molimo Vas izaberite namirnicu", ShadowToast.getTextOfLatestToast());
        assertEquals(1, table(R.id.tabela).getChildCount());

        insertFood("Jaje", "10", "1", "13");
        insertFood("Hleb", "10", "20", "5");
        weigh(1, "");
        assertEquals("Molimo Vas da uneste tezinu", ShadowToast.getTextOfLatestToast());
        assertEquals(1, table(R.id.tabela).getChildCount());

        // Per-100 g values are scaled by 200 / 100: fat 10 to 20, protein 5 to 10, carbs 20 to 40.
        weigh(1, "200");
        View row = table(R.id.tabela).getChildAt(2);
        assertEquals("Hleb", text(row, R.id.naziv));
        assertEquals("20g", text(row, R.id.masti));
        assertEquals("10g", text(row, R.id.proteini));
        assertEquals("40g", text(row, R.id.ugljeniHidrati));
        // 20 * 9.3 + 10 * 4.1 + 40 * 4.1
        assertEquals("391 kcal", text(row, R.id.energetska_vrednost));
        // The totals row equals the single row's values.
        assertTotals("20g", "10g", "40g", "391 kcal");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabelaZaProracun).getVisibility());
        // Closing the dialog clears the weight field.
        assertEquals("", text(activity.foodDialog.getWindow().getDecorView(), R.id.gramaza));
        assertFalse(activity.foodDialog.isShowing());
    }

    @Test
    public void removingAMiddleCalculationRowThenTheRowsAfterItKeepsTheRest(){
        insertFood("Hleb", "10", "20", "5");
        weigh(0, "100");
        weigh(0, "200");
        weigh(0, "300");
        TableLayout tabela = table(R.id.tabela);
        // Rows for 100, 200 and 300 g sit at children 2, 4 and 6. Removing child 4 drops the 200 g
        // row, and the 300 g row moves up to child 4.
        tabela.getChildAt(4).findViewById(R.id.removeRowButton).performClick();
        assertEquals(5, tabela.getChildCount());
        assertEquals("30g", text(tabela.getChildAt(4), R.id.masti));
        // The rest is 100 g plus 300 g: fat 10 + 30, protein 5 + 15, carbs 20 + 60. Energy is
        // 195.5 + 586.5 = 782.
        assertTotals("40g", "20g", "80g", "782 kcal");

        tabela.getChildAt(4).findViewById(R.id.removeRowButton).performClick();
        assertEquals(3, tabela.getChildCount());
        assertEquals("10g", text(tabela.getChildAt(2), R.id.masti));
        // Only the 100 g row is left: 93 + 20.5 + 82 = 195.5 kcal, shown as 196.
        assertTotals("10g", "5g", "20g", "196 kcal");

        tabela.getChildAt(2).findViewById(R.id.removeRowButton).performClick();
        assertEquals(1, tabela.getChildCount());
        // Removing the last row resets every total to zero rather than leaving the previous
        // values.
        assertTotals("0g", "0g", "0g", "0 kcal");
    }

    @Test
    public void foodsPersistWhenTheActivityIsCreatedAnew(){
        insertFood("Jaje", "10", "1", "13");
        // The first instance is fully torn down. The food must come back from the database file,
        // not from views in memory.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(again, R.id.navigation_dashboard);
        TableLayout list = (TableLayout)again.findViewById(R.id.sveNamirniceUBazi);
        assertEquals("Jaje", text(list.getChildAt(2), R.id.naziv));
    }
}
