/*
 * Shows one CloudWatch alarm passed in the fragment arguments and graphs its metric over roughly
 * the past week. onCreate reads the alarm and starts a background fetch of hourly statistics, and
 * onCreateView binds the widgets and fills in the alarm's text fields. When the fetch finishes,
 * its post-execute step either builds a line graph, with the alarm threshold drawn as a second
 * line, or shows the no-data label. Shared state runs one way: the task fills its own time and
 * value lists, and the UI thread reads them afterwards. The task is cancelled when the fragment is
 * destroyed, when its options menu is destroyed, and when it is detached.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsResult;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.modal.CloudWatchAlarmItem;
import com.calvodex.ec2manager.android.utils.LoginUtil;
import com.calvodex.ec2manager.android.views.RobotoTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AlarmDetailsFragment extends Fragment {

	View view;
	CloudWatchAlarmItem alarmItem;
	FetchAlarmMetrics fetchAlarmMetrics;

	View graphView ;

	ProgressBar progress;
	RelativeLayout graphLayout;
	ScrollView scrollView;
	
	RobotoTextView alarmState, alarmMetric, alarmPeriod, alarmStatistic,
			alarmThreshold, alarmReason, alarmTitle, alarmLastUpdate,
			alarmLastConfigured, alarmDimensions, noData, yAxis;
	ImageView alarmStatusIcon;


	/**
	 * Used when the system recreates the fragment; the arguments it had are restored with it.
	 */
	public AlarmDetailsFragment() {
		super();
	}

	/**
	 * Copies the intent's extras into the arguments, so the system can rebuild the fragment
	 * through the no-arg constructor with the same alarm.
	 */
	public AlarmDetailsFragment(Intent in) {
		super();
		Bundle extras = in.getExtras();
		setArguments(extras);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments must hold a serializable CloudWatchAlarmItem under "alarmObject", and the
		// host must be a NavigationBaseActivity, or the casts below throw.
		Bundle extras = getArguments();
		((NavigationBaseActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((NavigationBaseActivity) getActivity()).getSupportActionBar()
		.setTitle(getResources().getString(R.string.alarm_details));
		alarmItem = (CloudWatchAlarmItem) extras.getSerializable("alarmObject");
		
		// The fetch starts before any view exists, so its onPostExecute depends on onCreateView
		// having already bound progress, graphLayout and noData.
		fetchAlarmMetrics = new FetchAlarmMetrics(alarmItem.getMetricName(),
				Long.valueOf(alarmItem.getEvaluationPeriod()), alarmItem.getStatistic(),
				Double.valueOf(alarmItem.getThreshold()), alarmItem.getDimensions());

		fetchAlarmMetrics.execute();
		super.onCreate(extras);
	}

	private void updateViews() {

		// A CPU utilisation metric is labelled as a percentage; every other metric name falls
		// through to bytes, for both the axis and the threshold text.
		if (alarmItem.getMetricName().equalsIgnoreCase(
				getResources().getString(R.string.CPUUtilization))) {
			yAxis.setText(getResources().getText(R.string.tv_graph_percentage));
			alarmThreshold.setText(alarmItem.getThreshold() + " "
					+ getResources().getString(R.string.tv_graph_percentage));
		} else {
			yAxis.setText(getResources().getString(R.string.tv_graph_bytes));
			alarmThreshold.setText(alarmItem.getThreshold() + " "
					+ getResources().getString(R.string.tv_graph_bytes));
		}

		alarmState.setText(alarmItem.getStateValue());
		alarmMetric.setText(alarmItem.getMetricName());
		alarmPeriod.setText(alarmItem.getEvaluationPeriod() + " "
				+ getResources().getString(R.string.seconds));
		alarmStatistic.setText(alarmItem.getStatistic());
		alarmReason.setText(alarmItem.getStateReason());
		alarmTitle.setText(alarmItem.getAlarmName());
		alarmStatusIcon.setImageResource(getAlarmStatusIcon());
		alarmLastUpdate.setText(alarmItem.getLastUpdatedTimeStamp());
		alarmLastConfigured.setText(alarmItem.getLastConfiguredTimeStamp());

	}

	/**
	 * Matching ignores case: "ALARM" maps to the red icon, "OK" to the ok icon, and any other
	 * state to the insufficient-data icon. A null state would throw here.
	 */
	private int getAlarmStatusIcon() {
		String state = alarmItem.getStateValue();
		if (state.equalsIgnoreCase("ALARM"))
			return R.drawable.ic_alarm_red;
		else
			return state.equalsIgnoreCase("OK") ? R.drawable.ic_alarm_ok
					: R.drawable.ic_alarm_insufficient_data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The inflated view is kept across onCreateView calls, so the detail screen is not
		// inflated again after a back-stack return.
		if(view!=null){
		// A view can have only one parent, so clearing the old container lets the kept view be
		// returned and attached again without an IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent!=null)parent.removeAllViews();
		}else view = inflater.inflate(R.layout.alarm_details, null, false);
		
		alarmState = (RobotoTextView) view
				.findViewById(R.id.tv_alarm_detail_state_value);
		alarmMetric = (RobotoTextView) view
				.findViewById(R.id.tv_alarm_detail_metric_name);
		alarmPeriod = (RobotoTextView) view
				.findViewById(R.id.tv_alarm_detail_period);
		alarmReason = (RobotoTextView) view
				.findViewById(R.id.tv_alarm_state_reason);
		alarmThreshold = (RobotoTextView) view
				.findViewById(R.id.tv_alarm_detail_threshold);
		alarmStatistic = (RobotoTextView) view
				.findViewById(R.id.tv_alarm_detail_statistic);
		alarmTitle = (RobotoTextView) view
				.findViewById(R.id.tv_alarms_details_alarm_name);
		alarmStatusIcon = (ImageView) view
				.findViewById(R.id.alarms_detail_icon);

		alarmLastUpdate = (RobotoTextView) view
				.findViewById(R.id.tv_alarm_detail_last_update);
		alarmLastConfigured = (RobotoTextView) view
				.findViewById(R.id.tv_alarm_detail_last_configured);

		noData = (RobotoTextView) view.findViewById(R.id.no_data);

		yAxis = (RobotoTextView) view.findViewById(R.id.tvYAxis);

		graphLayout = (RelativeLayout) view.findViewById(R.id.graphLoad);
		// The graph container stays disabled, so it does not take interaction while the scroll
		// view holds it.
		graphLayout.setEnabled(false);
		scrollView = (ScrollView) view.findViewById(R.id.detail_parent_scroll);
		progress = (ProgressBar) view
				.findViewById((R.id.progressBar_alarm_details));
		// The fetch runs once per onCreate; once it has finished, the kept view already shows its
		// result.
		if (fetchAlarmMetrics.getStatus() != AsyncTask.Status.FINISHED) {
			graphLayout.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}
		initActionBar();
		updateViews();
		return view;
	}

	/**
	 * Runs one GetMetricStatistics call off the UI thread and leaves sorted, gap-marked results in
	 * the time and data lists for onPostExecute to read. Any exception is printed and swallowed,
	 * so a failure before the datapoint loop simply leaves both lists empty.
	 */
	private class FetchAlarmMetrics extends AsyncTask<String, Void, String> {
		GetMetricStatisticsRequest request;
		Dimension instanceDimension;
		GetMetricStatisticsResult result;
		AmazonCloudWatchClient cloudWatch;
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd  HH:mm:ss");
		ArrayList<Long> time = new ArrayList<Long>();
		ArrayList<Double> data = new ArrayList<Double>();
		String metric;
		long period;
		String statistic;
		double threshold;
		String instanceId;
		long startTime, endTime;
		ArrayList<String> statistics;

		public FetchAlarmMetrics(String metric, long period, String statistic,
				double threshold, String instanceId) {
			this.metric = metric;
			// The period passed in is not used. The request bucket size and the gap test both use
			// 3600 seconds, one datapoint per hour.
			this.period = 3600;
			this.statistic = statistic;
			this.threshold = threshold;
			this.instanceId = instanceId;
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				statistics = new ArrayList<String>();
				statistics.add(statistic);

				// The calendar starts at the current time in the device's default time zone and is
				// later rewound to build the window start.
				GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
				cloudWatch = new AmazonCloudWatchClient(
						new BasicAWSCredentials(LoginUtil.INSTANCE
								.getAccessKey(), LoginUtil.INSTANCE
								.getSecretKey()));
				// The endpoint is built from the alarm's region, so each query goes to that
				// region's monitoring host.
				cloudWatch.setEndpoint("https://monitoring." + alarmItem.getRegion() + ".amazonaws.com");

				instanceDimension = new Dimension();
				instanceDimension.setName("InstanceId");
				// The dimension value is the string passed as instanceId, which onCreate takes
				// from the alarm's dimensions.
				instanceDimension.setValue(instanceId);

				formatter.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));

				// The end time is taken before the calendar fields are changed, so the window ends
				// at the moment of the query.
				endTime = calendar.getTimeInMillis();
				calendar.set(GregorianCalendar.SECOND, 0);
				calendar.set(GregorianCalendar.MINUTE, 0);
				calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
				// The lenient calendar carries negative days into the previous month. For example,
				// 14:25 on the 3rd becomes midnight on the 26th or 27th of the month before, which
				// gives a window of about seven and a half days.
				calendar.set(GregorianCalendar.DATE,
						calendar.get(GregorianCalendar.DATE) - 7);
				startTime = calendar.getTimeInMillis();

				request = new GetMetricStatisticsRequest()
						.withNamespace("AWS/EC2")
						.withDimensions(Arrays.asList(instanceDimension))
						.withEndTime(new Date(endTime))
						.withStartTime(new Date(startTime))
						.withPeriod((int) period).withMetricName(metric)
						.withStatistics(statistics);
				result = cloudWatch.getMetricStatistics(request);

				for (Datapoint dp : result.getDatapoints()) {
					long ts = dp.getTimestamp().getTime();
					time.add(ts);
					// Only the field that matches the alarm's statistic name (ignoring case) is
					// kept, so the graph shows the same measure the alarm evaluates.
					if (statistic.equalsIgnoreCase("Average"))
						data.add(dp.getAverage());
					else if (statistic.equalsIgnoreCase("Maximum"))
						data.add(dp.getMaximum());
					else if (statistic.equalsIgnoreCase("Minimum"))
						data.add(dp.getMinimum());
					else if (statistic.equalsIgnoreCase("Sum"))
						data.add(dp.getSum());
					else if (statistic.equalsIgnoreCase("SampleCount"))
						data.add(dp.getSampleCount());

				}

				// Sort the datapoints by time and insert a -1 marker where the gap exceeds the period
				for (int i = 0; i < time.size(); i++) {
					int j;
					// Each bubble-sort pass carries the largest unsorted timestamp up to index
					// size-i-1 and swaps the values in step. When the pass ends, j equals size-i,
					// the first element of the part already sorted.
					for (j = 1; j < time.size() - i; j++) {
						if (time.get(j - 1) > time.get(j)) {
							long temp = time.get(j - 1);
							time.set(j - 1, time.get(j));
							time.set(j, temp);
							double tempDouble = data.get(j - 1);
							data.set(j - 1, data.get(j));
							data.set(j, tempDouble);
						}
					}
					// The i>0 guard is needed because after pass 0 j equals the list size, out of
					// range. Later passes compare the element just placed with its sorted
					// successor.
					if (i > 0
							&& Math.abs((time.get(j) - time.get(j - 1))) > (period * 1000)) {
						// A single marker with value -1 goes one period after the earlier point.
						// For points at 0h, 1h and 4h, the 1h–4h gap of 10,800,000 ms exceeds
						// 3,600,000, so a -1 is inserted at 2h. A longer gap still gets only one
						// marker.
						time.add(j, time.get(j - 1) + (period * 1000));
						data.add(j, -1.0);
						// The insertion makes the sorted tail one longer, so i is bumped here and
						// again by the loop. Next pass, size-i still points at the start of the
						// sorted tail, e.g. n=5, i=1 becomes size 6, i=3, j=3.
						i++;
					}
				}

			} catch (AmazonServiceException ase) {
				ase.printStackTrace();
			} catch (AmazonClientException ace) {
				ace.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The string result is unused; callers read the time and data lists instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// After cancel the views may no longer belong to a live fragment, so this check keeps
			// them from being touched.
			if (!this.isCancelled()) {
				progress.setVisibility(View.GONE);
				// An empty list covers both a week with no datapoints and a failed request, and
				// both show the same no-data label.
				if (time.size() > 0) {
					setUpGraphView(time, data);
					graphLayout.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
				} else {
					graphLayout.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Both lists must be the same length and in time order, as doInBackground leaves them; -1
	 * markers are plotted as ordinary values.
	 */
	private void setUpGraphView(final ArrayList<Long> time,
			final ArrayList<Double> data) {
		int count = time.size();

		GregorianCalendar calendar = (GregorianCalendar) Calendar
				.getInstance();
		long endTime = calendar.getTimeInMillis();
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		calendar.set(GregorianCalendar.DATE,
				calendar.get(GregorianCalendar.DATE) - 7);
		long startTime = calendar.getTimeInMillis();

		GraphViewData[] graphData = new GraphViewData[count];
		// The threshold series repeats the alarm threshold at every datapoint timestamp, so the
		// red line spans exactly the range of the data.
		GraphViewData[] dataLimit = new GraphViewData[count];

		for (int i = 0; i < count; i++) {
			graphData[i] = new GraphViewData(time.get(i), data.get(i));
			dataLimit[i] = new GraphViewData(time.get(i),
					Double.valueOf(alarmItem.getThreshold()));
		}

		GraphView graphView = new LineGraphView(getActivity(), "");
		
		GraphViewSeries series = new GraphViewSeries(
				"",
				new GraphViewSeriesStyle(getResources().getColor(
						R.color.graph_border),
						(int) ((NavigationBaseActivity) getActivity())
								.convertDpToPixels(1.0)), graphData);

		GraphViewSeries seriesLimit = new GraphViewSeries(
				"",
				new GraphViewSeriesStyle(Color.RED,
						(int) ((NavigationBaseActivity) getActivity())
								.convertDpToPixels(1.0)), dataLimit);

		graphView.addSeries(series);
		graphView.addSeries(seriesLimit);

		graphView.getGraphViewStyle().setGridColor(Color.TRANSPARENT);
		graphView.getGraphViewStyle().setVerticalLabelsAlign(
				Paint.Align.CENTER);
		// The viewport repeats the window start calculation from the fetch at the current time, so
		// the x-axis covers the queried range even when the data only partly fills it.
		graphView.setViewPort(startTime, endTime - startTime);
		graphView.getGraphViewStyle().setNumVerticalLabels(6);
		graphView.getGraphViewStyle().setTextSize(
				(float) ((NavigationBaseActivity) getActivity())
						.convertDpToPixels(8.0));

		// The graph is appended to the graph1 container of the kept view; nothing in this class
		// clears that container first.
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.graph1);

		graphView.getGraphViewStyle().setHorizontalLabelsColor(
				getResources().getColor(R.color.graph_labels));
		graphView.getGraphViewStyle().setVerticalLabelsColor(
				getResources().getColor(R.color.graph_labels));

		layout.addView(graphView);

	}

	/**
	 * Called from both onCreateView and onCreateOptionsMenu, so the title and up navigation are
	 * restored whenever the menu is rebuilt.
	 */
	private void initActionBar() {

		ActionBar actionBar = ((NavigationBaseActivity) getActivity())
				.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.alarm_details));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clearing first drops items left by the previous screen, so inflating main does not add
		// them twice.
		menu.clear();
		initActionBar();
		inflater.inflate(R.menu.main, menu);
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the network call, and a cancelled task skips onPostExecute,
		// so the graph is not built for a destroyed fragment.
		fetchAlarmMetrics.cancel(true);
	}

	@Override
	public void onDestroyOptionsMenu() {
		// Menu teardown also stops the fetch, so replacing this screen ends the request even
		// before onDestroy.
		fetchAlarmMetrics.cancel(true);
		super.onDestroyOptionsMenu();
	}

	@Override
	public void onDetach() {
		// Once detached, getActivity() returns null, so the task is stopped before the graph code
		// could cast it.
		fetchAlarmMetrics.cancel(true);
		super.onDetach();
	}
}
