/*
 * A spinner selection listener that only writes debug log lines, under the MapsActivity tag, when
 * an item is picked or the selection clears.
 */
package esw.mirozo.it.eswmap;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public class SpinnerHandler implements AdapterView.OnItemSelectedListener
{


    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        Log.d("MapsActivity", "onItemSelected called");
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
        Log.d("MapsActivity", "onNothingSelected called");
    }

}
