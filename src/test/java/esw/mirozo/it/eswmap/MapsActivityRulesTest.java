/*
 * Checks two load cases that show few or no results. Choosing one country in the alert spinner
 * puts only that country's mapped alerts on the map, and a country without alerts gives the
 * no-alert toast. Choosing a report type that is absent from the data gives the zero-count quiet
 * toast and no markers.
 */
package esw.mirozo.it.eswmap;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The rules that the activity's loads rest on.
 */
public class MapsActivityRulesTest extends MapsActivityTestBase {

    @Test
    public void oneCountrysAlertsOrTheNoAlertToast() {
        launch();
        tapDrawer(R.id.nav_alarms);
        Spinner countries = (Spinner) activity.findViewById(R.id.CountrySpinner);
        // Italy: Toscana's level 1 is left out, and Liguria is not in the gazetteer.
        assertEquals("N. 2 weather alerts", toastAfter(() -> countries.setSelection(19)));
        // Index 19 is known to be Italy only through this assertion; if the country list changes,
        // the index must change with it.
        assertEquals("Italy", countries.getAdapter().getItem(19));
        markers(2);
        marker("Lombardia, Italy");
        marker("Veneto, Italy");
        tapDrawer(R.id.nav_alarms);
        // The expected text starts with a space, because the activity's toast text does.
        assertEquals(" No Alert found for today or tomorrow", toastAfter(() -> countries.setSelection(2)));
    }

    @Test
    public void noReportsGiveTheQuietToast() {
        launch();
        tapDrawer(R.id.nav_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner events = (Spinner) dialog.findViewById(R.id.EventFilter);
        events.setSelection(2);
        // Lets the spinner's selection callback run before the positive button is pressed.
        idle(500);
        assertEquals("Dust devil", events.getSelectedItem());
        assertEquals("N. 0 severe weather reports: all is quiet", toastAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        markers(0);
    }
}
