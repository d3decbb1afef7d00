/*
 * Steps through a fixed list of fifteen slide images in one ImageView, with back and next buttons.
 * The index of the slide on show is kept in current. Both button listeners pass its neighbour to
 * showSlide, which shows that image and disables back on the first slide and next on the last.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * The overview that help and what's new open: the overview slides in order, with back and next.
 */
public class OverviewCarouselActivity extends Activity {

	private static final int[] SLIDES = { R.drawable.slide1, R.drawable.slide2, R.drawable.slide3, R.drawable.slide4,
			R.drawable.slide5, R.drawable.slide6, R.drawable.slide7, R.drawable.slide8, R.drawable.slide9,
			R.drawable.slide10, R.drawable.slide11, R.drawable.slide12, R.drawable.slide13, R.drawable.slide14,
			R.drawable.slide15 };

	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview);

		findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSlide(current - 1);
			}
		});
		findViewById(R.id.NextButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSlide(current + 1);
			}
		});
		showSlide(0);
	}

	private void showSlide(int slide) {
		// An index outside the list leaves the slide, current and the buttons as they are, so a
		// click past either end does nothing.
		if (slide >= 0 && slide < SLIDES.length) {
			current = slide;
			ImageView image = (ImageView) findViewById(R.id.imageView1);
			image.setImageResource(SLIDES[current]);
			findViewById(R.id.BackButton).setEnabled(current > 0);
			findViewById(R.id.NextButton).setEnabled(current < SLIDES.length - 1);
		}
	}
}
