/*
 * Lists the stored tasks and launches the screens that edit or create them. onResume reloads every
 * task from TasksDaoService into mTasks and binds a NudnikTasksListAdapter over that same list, so
 * a row position from the click listener indexes the task shown in that row. The add button opens
 * a popup above itself with two choices: start DontForgetToActivity empty, or start a contact
 * pick. A picked contact comes back through onActivityResult and is handed to
 * DontForgetToActivity. The options menu can wipe all tasks, and the list is reloaded afterwards.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.service.TasksDaoService;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.logging.Level;

public class NudnikTasksActivity extends Activity {
	
	ListView alarmsListView;
	/**
	 * Refers to this activity; the anonymous listeners use it to start activities.
	 */
	Context context = this;
	/**
	 * Filled by PopulateListView on each resume; it is null until the first resume and stays
	 * unchanged if a reload fails.
	 */
	List<TaskEntity> mTasks;
	/**
	 * Matched in onActivityResult to tell the contact-pick result apart from other results.
	 */
	static final int PICK_CONTACT_REQUEST = 1;  // The request code
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Light);
		setContentView(R.layout.nudnik_tasks_list);
		
		// find elements
		alarmsListView = (ListView)findViewById(R.id.listView_alarms);
		
		// configure elements
		alarmsListView.setCacheColorHint(Color.TRANSPARENT);
		alarmsListView.setClickable(true);
		alarmsListView.setItemsCanFocus(true);
		alarmsListView.setFocusable(true);
		alarmsListView.setFocusableInTouchMode(true);
		alarmsListView.setHapticFeedbackEnabled(true);
		
		// define actions
		alarmsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adpater, View v, int pos, long id) {
				
				// pos indexes mTasks, which backs the adapter, so it selects the tapped task; the
				// task's reminder, built for its own start time, becomes an intent aimed at
				// TabHostForDontForgetToActivityPopup.
				Intent launchIntent = NudnikTools.getReminderForTask(mTasks.get(pos), context, mTasks.get(pos).getReminderStartTime()).sendReminderToIntentNoFlags(context,
						TabHostForDontForgetToActivityPopup.class);
				launchIntent.setAction(Intent.ACTION_EDIT);
				launchIntent.setType("velnoVik.nudnik/dont_forget_to_reminder");
				context.startActivity(launchIntent);
			}
            
         });
		
		
	    Button buttonAddNewAlarm = (Button) findViewById(R.id.AddNewAlarmButton);
	    
	    buttonAddNewAlarm.setOnClickListener(new View.OnClickListener() {

            // Shows a popup menu placed above the add new item/alarm button
            public void onClick(View v) {
                // getLocationOnScreen fills the array with the x and y of the button's top-left
                // corner, in screen pixels.
                int[] loc_int = new int[2];
                v.getLocationOnScreen(loc_int); // location of the button on the screen, where to place the popup
                Point p = new Point();
                p.x = loc_int[0];
                p.y = loc_int[1];
                
                showPopup(NudnikTasksActivity.this, p); // parent activity is this.
            }
	    });
	    
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here instead of only in onCreate makes tasks added or edited in the launched
		// screens appear when the user comes back.
		PopulateListView();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_tasks, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including items not handled below.
        switch (item.getItemId()) {
            case R.id.menu_delete_all_item:
            	TasksDaoService tasksDaoService= new TasksDaoService(getApplicationContext());
            	try{
            		// A failed reset is only logged to file; the list is reloaded either way, so
            		// it shows whatever remains in storage.
            		tasksDaoService.reset();
            	}catch(Exception e){
            		NudnikTools.logToFile(e.getMessage(), "NudnikTasksActivity - Delete all tasks", Level.WARNING, getApplicationContext());
            	}
            	
            	PopulateListView();
                break;
        }
        return true;
    }
	
	private void PopulateListView() {
		TasksDaoService tasksDaoService= new TasksDaoService(context);
		
		try {
			// If getAll throws, mTasks and the current adapter stay as they were, and the error
			// only goes to the stack trace.
			mTasks = tasksDaoService.getAll();
			
			NudnikTasksListAdapter listAdapter = new NudnikTasksListAdapter(NudnikTasksActivity.this, mTasks);
			alarmsListView.setAdapter(listAdapter);
			
		} catch (DBException e) {
			e.printStackTrace();
		}
     			
	}
	
    private void showPopup(final Activity context, Point p) {
        // Sizes are in pixels; popupHeight also sets the vertical offset below.
        int popupWidth = 250;
        int popupHeight = 230;
        
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater)context
             .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);
        
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.AnimationPopup);
        
        int OFFSET_X = 30;
        // Shifting up by the full popup height puts the popup's bottom edge at the button's top. A
        // button whose top is at y = 800 gives a popup spanning y = 570 to 800, starting 30 px
        // right of the button's left edge.
        int OFFSET_Y = -popupHeight;
        
        //Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());
        
        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
        
        Button dontForgetTo = (Button)layout.findViewById(R.id.newDontForgetToButton);
        dontForgetTo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent launchIntent = new Intent(context,DontForgetToActivity.class);
				context.startActivity(launchIntent);
				
			    // Each popup button closes the popup after acting, so the popup never stays open
			    // over the launched screen.
			    popup.dismiss();				
			}
		});
        
        Button dontForgetToCall = (Button)layout.findViewById(R.id.newDontForgetToCallButton);
        dontForgetToCall.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The result arrives later in onActivityResult under PICK_CONTACT_REQUEST.
				pickContact();
			    popup.dismiss();				
			}
		});
    }
    
	private void pickContact() {
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Check which request it is that we're responding to
	    if (requestCode == PICK_CONTACT_REQUEST) {
	        // Make sure the request was successful
	        if (resultCode == RESULT_OK) {
	            // Get the contact
	        	Uri contactUri = data.getData();
	        	// The chosen contact's URI goes into EXTRA_STREAM with ACTION_SEND, so
	        	// DontForgetToActivity receives it as a sent item; a cancelled pick starts
	        	// nothing.
	        	Intent launchIntent = new Intent(context,DontForgetToActivity.class);
	            launchIntent.setAction(Intent.ACTION_SEND);
	            launchIntent.putExtra(Intent.EXTRA_STREAM, contactUri);
	            context.startActivity(launchIntent);
	        }
	    }
	}

}
