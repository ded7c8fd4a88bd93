package com.fennedor.nutritivnevrednosti;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void startsOnTheCalculationTab(){
        assertEquals(View.VISIBLE, activity.findViewById(R.id.proracun).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.namirnice).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.uputstvo).getVisibility());
        assertEquals(View.VISIBLE, activity.addFoodButton.getVisibility());
        assertEquals(1, ((TableLayout)activity.findViewById(R.id.tabela)).getChildCount());
    }
}
