/*
 * Shows a list of five fixed sample words, each in the platform's one-line list item layout,
 * without a layout of its own.
 */
package t3m.tools;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class YetAnotherT3MToolsActivity extends ListActivity
{
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        ListView lv=getListView();
        // Focusable views inside the rows don't take focus, so the rows themselves get selected.
        lv.setItemsCanFocus(false);
        lv.setPadding(3, 0, 3, 0);
        String[] sampleWords={"Lorem","Ipsum","dolor","sit","amet"};
        ListAdapter adap=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,sampleWords);
        lv.setAdapter(adap);
    }
}
