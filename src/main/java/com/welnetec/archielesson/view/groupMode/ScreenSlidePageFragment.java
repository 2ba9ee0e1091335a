/*
 * The image resource and the optional link are set through the setters and read only when
 * onCreateView builds the page. Each page shows its image, and only a page with a link makes its
 * content view open that link with an ACTION_VIEW intent.
 */
package com.welnetec.archielesson.view.groupMode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnetec.archielesson.R;

/**
 * One page of the demo pager: shows its image, and a tap on a page that has a link opens it.
 */
public class ScreenSlidePageFragment extends Fragment {

	private int imageResource;
	private String link;

	public void setImageResource(int resId)
	{
		imageResource = resId;
	}

	public void setLink(String url)
	{
		link = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
		((ImageView) pageView.findViewById(R.id.demo_image)).setImageResource(imageResource);

		// Without a link the content view gets no click listener, so a tap does nothing.
		if(link != null)
		{
			pageView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			});
		}

		return pageView;
	}
}
