/*
 * Supplies ImageViews for the same fixed list of background images and also applies a choice.
 * chooseLayout stores the chosen position as the layout preference when the full version is
 * active, or shows a toast otherwise, and then finishes the owning activity either way. Unlike the
 * Gallery adapter, getItem returns the drawable id, and new views use plain ViewGroup layout
 * params with FIT_CENTER scaling. setContext swaps the context used by views created and
 * preferences written afterwards.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

public class CarouselAdapter_OLD extends BaseAdapter
{
    private Context context = null;
    private Activity activity = null;

    public CarouselAdapter_OLD(Context context,Activity activity)
    {
    	this.context = context;
    	this.activity = activity;
    }

    
    private int[] mImagesID = 
    {
    		R.drawable.note_0_big,
    		R.drawable.note2_big,
    		R.drawable.note3_big,
    		R.drawable.frame_big,
    		R.drawable.cahier,
    		R.drawable.bloc_note,
    		R.drawable.notepad_big,
    		R.drawable.blackboard,
    		R.drawable.cal_color,
    		R.drawable.black,
    		R.drawable.john_garrard_theme,
    		R.drawable.scroll1,
    		R.drawable.simple1,
    		R.drawable.poster1,
    		R.drawable.napkin1,
    		R.drawable.diamond_black,
    		R.drawable.new_ui_background
    };
    
    public void chooseLayout(int position)
    {
		if (PreferencesAccessor.isFullVersion(context))
		{
			// The position is saved as its decimal string; for example, position 4 is stored as
			// "4".
			Integer pos = position;
			PreferencesAccessor.setLayout(context,pos.toString());
		}
		else
		{
			NudnikToast.makeText(context, R.string.nudnik_fullversion_avaliable_text, Toast.LENGTH_LONG).show();
		}
		// The activity closes in both branches, so a refused choice also dismisses it.
		activity.finish();       
    }
    
    
    public int getCount()
    {
        return mImagesID.length;
    }

    public Object getItem(int position) 
    {
        // Returns the drawable resource id; for example, position 0 gives R.drawable.note_0_big.
        return mImagesID[position];
    }

    public long getItemId(int position) 
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ImageView imageView;
        if ((position < 0) && (position > getCount()-1))
        {
        	imageView = null;
        	Log.e("CarouselLayoutTest","Unexistent position requested");
        }
        else
        {
	        // A recycled view keeps its earlier scale type and layout params, and only its image
	        // is replaced.
	        if (convertView != null) 
	        {
	            imageView = (ImageView)convertView;
	        }
	        else
	        {
	            imageView = new ImageView(context);
	            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            imageView.setLayoutParams(new ViewGroup.LayoutParams(
	                          ViewGroup.LayoutParams.FILL_PARENT,
	                          ViewGroup.LayoutParams.FILL_PARENT));
	
	        }
        	imageView.setImageResource(mImagesID[position]);
        }        
        return imageView;
    }
    
    public void setContext (Context context)
    {
    	this.context = context;
    }
    
    public Context getContext()
    {
    	return this.context;
    }

}
