/*
 * Supplies one ImageView per drawable from a fixed list of background images, for a Gallery-style
 * carousel. getCount is the array length, and both getItem and getItemId return the position
 * itself rather than the drawable. Callers therefore map a selection back through its position.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class CarouselAdapter extends BaseAdapter
{
    private Context context = null;
    private Activity activity = null;

    public CarouselAdapter(Context context,Activity activity)
    {
    	this.context = context;
    	this.activity = activity;
    }

    
    /**
     * The array order defines the positions the adapter reports, so reordering entries changes
     * which image each position stands for.
     */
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
    
    
    public int getCount()
    {
        return mImagesID.length;
    }

    
    public Object getItem(int position) 
    {
        return position;
    }

    
    public long getItemId(int position) 
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ImageView imageView;

        // A recycled view already carries its scale type and Gallery layout params from when it
        // was created, so only the image and tag are reset.
        if (convertView != null) 
        {
            imageView = (ImageView)convertView;
        }
        else
        {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(new Gallery.LayoutParams(
                          ViewGroup.LayoutParams.FILL_PARENT,
                          ViewGroup.LayoutParams.FILL_PARENT));

        }
         
        imageView.setImageResource(mImagesID[position]);
        // The tag holds the position, so code that has only the view can tell which entry it
        // shows.
        imageView.setTag(Integer.valueOf(position));
        
        return imageView;
    }

}
