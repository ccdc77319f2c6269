/*
 * Shows one place as a cell in a collection: title, icon, description, distance, ratings, a top
 * badge, a booking button and a gallery image. Views are bound once after inflation. setup may
 * then be called many times as the cell is recycled. Distance is refreshed on every call, and the
 * rest only when the point changes. The image and ratings load in tasks on the adapter's executor
 * and are applied on the UI thread only if the cell still holds that point. Tapping the selector
 * overlay opens the place detail.
 */
package com.zalletra.places;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.carlosefonseca.common.extensions.ScalarExtensions;
import com.carlosefonseca.common.extensions.ViewExtensions;
import com.carlosefonseca.common.utils.CodeUtils;
import com.carlosefonseca.common.utils.UIL;
import com.zalletra.MySightPOI;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.app.Router;
import com.zalletra.guest.GuestHelper;
import com.zalletra.requests.BookingUiHelper;
import com.zalletra.ui.ShadeHelpers;
import com.zalletra.util.RatingHelper;
import com.zalletra.util.Utils;

import pt.beware.RouteCore.Point;

public class CollectionPlaceView<T extends Point> extends RelativeLayout implements View.OnClickListener {

	public static final int LAYOUT = R.layout.collection_place_cell;

	TextView textView;
	ImageView imageView;
	View shadowView;
	TextView titleView;
	View selectorView;
	T point;
	TextView distanceView;
	View top;
    BookIcon bookableView;

	public CollectionPlaceView(Context context) {
		super(context);
	}

	public CollectionPlaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CollectionPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CollectionPlaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// init needs the inflated children for findViewById, so it runs only after inflation
		// finishes.
		init();
	}

	public void init() {
		textView = findViewById(R.id.text);
		imageView = findViewById(R.id.image);
		shadowView = findViewById(R.id.shadow);
		titleView = findViewById(R.id.title);
		distanceView = findViewById(R.id.distance_view);
		bookableView = findViewById(R.id.bookable);
        selectorView = findViewById(R.id.selectorView);
        top = findViewById(R.id.top);

		// In the layout editor preview the cell uses plain red text and no shadow instead of the
		// app theme.
		shadowView.setBackground(isInEditMode() ? null : ShadeHelpers.getTopBottomShadow());
		int color = isInEditMode() ? Color.RED : BaseApp.theme().colorOverImage();
		distanceView.setTextColor(color);
		titleView.setTextColor(color);

		// ratingHelper is only created outside edit mode.
		if (!isInEditMode()) ratingHelper = new RatingHelper(this);

		ViewExtensions.setFont(titleView, R.font.opensanssemibold);

		selectorView.setOnClickListener(this);
	}


	public void setup(final T point) {
		// The point must not be null. On the first call this.point is null, so equals returns
		// false and the cell is filled.
		boolean changed = !point.equals(this.point);

		// Distance is set before the early return because it can change while the point stays the
		// same.
		distanceView.setText(BasePoiAdapter.distanceToText(point.getLastDistance()));

		if (!changed) return;

		this.point = point;

		setIcon(point);

		// The layout may lack the text view. Line breaks with their surrounding whitespace
		// collapse to one space, so "Old town\n  market" becomes "Old town market".
		if (textView != null) BaseApp.theme().setupBody(textView, point.getDescription().replaceAll("\\s*\n\\s*", " "));

		titleView.setText(point.getName());

		setRatings(point);

		top.setVisibility(point.isTop() ? VISIBLE : GONE);

        BookingUiHelper.initBookingButton(bookableView, point);

		// see if we have images
		point.getFirstGalleryUrlTask(CollectionPlacesAdapter.EXECUTOR).onSuccess(task -> {
			// A recycled cell may show another point by now.
			if (point != this.point) return null;
			String result = task.getResult();
			if (result != null) {
				UIL.displayImage(result, imageView);
			} else {
				imageView.setImageDrawable(null);
			}
			return null;
		}, Task.UI_THREAD_EXECUTOR);

		// After the next layout, the selector takes the cell's measured height so the click area
		// covers the whole cell.
		CodeUtils.runOnceOnLayoutChange(this, v -> {
			selectorView.getLayoutParams().height = v.getMeasuredHeight();
			selectorView.requestLayout();
			return null;
		});
	}

	private RatingHelper ratingHelper;

	public void setRatings(T point) {
		// When ratings are hidden, null is passed to the helper.
		if (!GuestHelper.get().showPlaceRatings()) {
			ratingHelper.setRatings(null);
		} else {
			// setup ratings
			point.getRatingsTask(CollectionPlacesAdapter.EXECUTOR).onSuccess(task -> {
				// Same reference check as for the image, so a late result for an earlier point is
				// dropped.
				if (point != this.point) return null;
				ratingHelper.setRatings(task.getResult());
				return null;
			}, Task.UI_THREAD_EXECUTOR);
		}
	}

	public void setIcon(T point) {
		Utils.displayLeftCompoundDrawable(MySightPOI.iconForPoint(point), ScalarExtensions.dp(20), ScalarExtensions.dp(15), titleView, -1);
	}

	@Override
	public void onClick(View v) {
		// Taps before any setup call are ignored.
		if (point != null) Router.getPlaceDetailIntentBuilder(getContext()).routePoint(point).start();
	}
}
