package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The event layout chooser: a gallery of the layout images. Choosing one stores its position as
 * the event layout (full version) and closes the chooser.
 */
public class CarouselActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_eventlayout_carousel);

		final CarouselAdapter_OLD chooser = new CarouselAdapter_OLD(this, this);
		Gallery gallery = (Gallery) findViewById(R.id.gallery1);
		gallery.setAdapter(new CarouselAdapter(this, this));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooser.chooseLayout(position);
			}
		});
	}
}
