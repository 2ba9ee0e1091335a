/*
 * Shows an elapsed "Test time: mm:ss" label in the activity's main layout. init reads position and
 * start time from the arguments, onAttach adds the label once and starts an AsyncTask that adds
 * 100 ms to time every 100 ms sleep and redraws the label on the UI thread. StopTimer and
 * onDestroyView cancel the task, which ends its loop after the current sleep.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.ilessonsection.AbstractLessonSection;

public class TimerFragment extends Fragment {

	private TextView timeLabel;
	private RelativeLayout myMainLayout;
	private Point _pos;
	private int visibility;
	private TimerTask myTask;
	private int time;
	/**
	 * Both the step added to time and the sleep length, in milliseconds.
	 */
	private int timeDelta = 100;

	public TimerFragment() {
		timeLabel = null;
	}

	public void init() {
		_pos = new Point(getArguments().getInt("xcoord"), getArguments()
				.getInt("ycoord"));
		time = getArguments().getInt("startTime");
		visibility = View.INVISIBLE;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (timeLabel == null) {
			timeLabel = new TextView(activity.getApplicationContext());
			myMainLayout = (RelativeLayout) ((AbstractLessonSection) getActivity())
					.findViewById(R.id.mainLayout);
			RelativeLayout.LayoutParams myLayout2 = new RelativeLayout.LayoutParams(213, 78);
			myLayout2.setMargins(_pos.x, _pos.y, 0, 0);
			myMainLayout.addView(timeLabel, myLayout2);
		}
		StartTimer();
	}

	public void StartTimer() {
		// Prevents a second task on re-attach; StopTimer nulls it so the timer can restart.
		if (myTask == null) {
			myTask = new TimerTask();
			myTask.execute(new String[] { "Start" });
		}
	}

	public void StopTimer() {

		if (myTask != null) {
			myTask.cancel(false);
			myTask = null;
		}
	}

	public int getMinutes() {
		// Example: time 125300 ms gives 125 s, 125 % 3600 = 125, /60 = 2 minutes; the hour part is
		// dropped.
		return (time / 1000 % 3600 / 60);
	}

	public int getSeconds() {
		// Same example: 125 % 60 = 5 seconds.
		return time / 1000 % 60;
	}

	public int getMili() {
		// Same example: 125300 - 120000 - 5000 = 300 ms.
		return time - getMinutes() * 60000 - getSeconds() * 1000;
	}

	public int getTime() {
		return time;
	}

	private void PrintTimeString() {
		String minutes;
		// Pads to two digits, so 2 minutes and 5 seconds print as "02:05".
		if (10 > getMinutes())
			minutes = "0" + String.valueOf(getMinutes());
		else
			minutes = String.valueOf(getMinutes());

		String s;
		if (10 > getSeconds())
			s = "0" + String.valueOf(getSeconds());
		else
			s = String.valueOf(getSeconds());

		// The task can still publish after onDestroyView has cleared the label.
		if (timeLabel != null)
			timeLabel.setText("Test time: " + minutes + ":" + s);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (myTask != null) {
			if (!myTask.isCancelled())
				StopTimer();
			// Nulled so a later onAttach can start a new task.
			myTask = null;
		}
		myMainLayout.removeView(timeLabel);
		timeLabel = null;
	}

	class TimerTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... data)
		{
			// cancel(false) does not interrupt the sleep, so the loop exits on the next check.
			while (!isCancelled()) {
				time += timeDelta;
				publishProgress(time);
				try {
					Thread.sleep(timeDelta);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return time;
		}


		@Override
        protected void onProgressUpdate(Integer... progress)
		{
            // Runs on the UI thread, so the label is only touched there.
            PrintTimeString();
        }

		@Override
        protected void onPostExecute(Integer result)
		{
        }

	}

}
