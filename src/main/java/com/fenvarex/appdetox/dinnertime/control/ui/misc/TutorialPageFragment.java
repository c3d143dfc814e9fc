/*
 * Builds one page of a four-page tutorial, picking the layout and content from a page index read
 * from the fragment's arguments in onCreate. onCreateView makes two passes over the same index:
 * the first inflates a layout and looks up its views, and the second fills them. Indexes 0 to 2
 * share one layout with an image, a title and a description. Index 3 uses an introduction layout
 * that shows the device's phone number.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;

public final class TutorialPageFragment extends Fragment {
	/**
	 * Page index taken from the "num" argument. It is 0 when the fragment has no arguments, so
	 * such a fragment shows the first page.
	 */
	int position;
	private TextView titleView;
	private TextView descriptionView;
	private ImageView imageView;
	private TextView phoneNumberView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;

		// An index outside 0 to 3 matches no case in either switch, so view stays null and
		// onCreateView returns null.
		switch (position) {
		case 0:
		case 1:
		case 2:
			view = inflater.inflate(R.layout.tutorial_holder, container, false);
			titleView = (TextView) view
					.findViewById(R.id.tutorial_title_view);
			descriptionView = (TextView) view
					.findViewById(R.id.tutorial_text_view);
			imageView = (ImageView) view.findViewById(R.id.tutorial_image_view);
			break;
		case 3:
			view = inflater.inflate(R.layout.tutorial_introduction_holder,
					container, false);
			phoneNumberView = (TextView) view
					.findViewById(R.id.your_phone_number);
			break;
		}

		// Each case here only uses views found for the same index above. Moving an index to a
		// different layout means updating both switches together.
		switch (position) {
		case 0:
			imageView.setImageResource(R.drawable.tutorial_img_00);
			titleView.setText(getString(R.string.tutorial_title_dinner));
			descriptionView.setText(getString(R.string.tutorial_desc_dinner));
			break;
		case 1:
			imageView.setImageResource(R.drawable.tutorial_img_01);
			titleView.setText(getString(R.string.tutorial_title_bed));
			descriptionView.setText(getString(R.string.tutorial_desc_bed));
			break;
		case 2:
			imageView.setImageResource(R.drawable.tutorial_img_02);
			titleView.setText(getString(R.string.tutorial_title_break));
			descriptionView.setText(getString(R.string.tutorial_desc_break));
			break;
		case 3:
			// Load the phone number
			String devicePhoneNumber = PhoneNumbers
					.getDevicePhoneNumber(getActivity());
			// When no number is available, the label keeps the text the layout gives it.
			if (!TextUtils.isEmpty(devicePhoneNumber))
				phoneNumberView
						.setText(getResources()
								.getString(
										R.string.lbl_your_phone_number,
										devicePhoneNumber));
			break;
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle bundle = getArguments();
		// onCreate runs before onCreateView, so position is set before either switch reads it.
		position = (bundle != null) ? bundle
				.getInt("num") : 0;
	}
}
