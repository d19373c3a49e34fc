/*
 * Draws one disk-write series for the current instance. The series is chosen by the static
 * SwipeMainFragment.selectedInterval (0 to 3) and paired with the matching time list; both are
 * read from DetailsBaseActivity.sendIntent(). Each time the page is shown, it looks up the
 * activity's four interval buttons again and becomes their listener, and hiding it drops them.
 * Clicks store the interval and trigger the activity's updateFragments(true), and update() redraws
 * as an Observer. Each drawing call builds a new LineGraphView and puts it in the graph1
 * container, unless first is false and the loading panel is already hidden.
 */
package com.calvodex.ec2manager.android.ViewPagerFragments;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.Fragments.SwipeMainFragment;
import com.calvodex.ec2manager.android.activities.DetailsBaseActivity;
import com.calvodex.ec2manager.android.utils.ObservableValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DiskWrite extends Fragment  implements View.OnClickListener , Observer{
 
	LinearLayout layout;
	Button  live;
	Button day;
	Button week;
	Button week2;
	Intent i;
	long t;
	/**
	 * 20*60*1000 = 1,200,000 ms, that is 20 minutes.
	 */
	static int minViewportSize = 20*60*1000;
	String insId;
	LinearLayout emptyView;

	LineGraphView graphView;
	 
	GraphView.GraphViewData[] data;
	List<ArrayList<Double>> list = new ArrayList<ArrayList<Double>>();
	 ArrayList<Long> time;
	
	 int selectedColor=0xff398eb5;
	boolean serviceRunning = false;
	boolean clickedOnce= false;
	boolean isViewShown=false;
	BroadcastReceiver receiver;	
	View dw;
	 
	 /**
	  * While true, the next populateGraphView() call draws even over a graph already shown; that
	  * call resets it to false.
	  */
	 boolean first=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		first = true;
		// No parent is passed, so the inflater does not apply the root element's layout_
		// attributes.
		dw= inflater.inflate(R.layout.diskwrite_frag, null,false);

			
		insId = ((DetailsBaseActivity) getActivity()).sendIntent().getInstanceId();
        layout = (LinearLayout) dw.findViewById(R.id.graph1);
        emptyView = (LinearLayout) dw.findViewById(R.id.emptyView);

        if(graphView == null)
			 graphView = new LineGraphView(getActivity(), "");
        Calendar cal = Calendar.getInstance();
        double vpEnd = cal.getTimeInMillis();
		// 2*60*60*1000 = 7,200,000 ms, so the viewport spans the last two hours up to now.
		double vpStart =vpEnd- 2*60*60*1000;
		graphView.setViewPort(vpStart, vpEnd-vpStart);
		graphView.setInitialXBounds(vpStart, vpEnd);
		time = new ArrayList<Long>();
        // first was set at the top of this method, so this call passes the gate.
        populateGraphView(dw);

    	return dw;
	}

	public void populate(){
		populateGraphView(dw);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Unlike a single lookup, the buttons are searched again on every show and this page
		// becomes their click listener.
		if (isVisibleToUser && getActivity() != null) {
			first = true;
			live = (Button) getActivity().findViewById(R.id.bLive);	
			day = (Button) getActivity().findViewById(R.id.bDay);
			week = (Button) getActivity().findViewById(R.id.bWeek);
			week2 = (Button) getActivity().findViewById(R.id.b2Weeks);
			live.setOnClickListener(this);
			day.setOnClickListener(this);
			week.setOnClickListener(this);
			week2.setOnClickListener(this);
			

		} else {
			// Dropping the buttons on hide forces a fresh lookup the next time the page is shown.
			week2 = null;
			week = null;
			day = null;
			live = null;
		}
	}

	/**
	 * draws series SwipeMainFragment.selectedInterval of the disk-write list; it needs at least selectedInterval+1 series,
	 * otherwise the loading panel stays visible
	 */
	private void populateGraphView(View v) {

		graphView = new LineGraphView(getActivity(), ""); 	 
		int n=SwipeMainFragment.selectedInterval;
		double viewportStart=0,vpS=0;
		
		list = ((DetailsBaseActivity) getActivity()).sendIntent().getdiskwriteList();
		// once the graph is shown, later calls do not redraw it
		if(first)
			first=false;
		else if(dw.findViewById(R.id.loadingPanel).getVisibility()==View.GONE){
			if(!first)
				return;	
			else 
				first=false;
		}
	
		// Series n exists only when the list holds at least n+1 entries; until then the loading
		// panel stays visible, which lets the next call pass the gate.
		if (list.size()<(n+1)){
			dw.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);	
		}else {
			dw.findViewById(R.id.loadingPanel).setVisibility(View.GONE);	
			int currentPosition = n;
			Calendar cal = Calendar.getInstance();
			double  cts = cal.getTimeInMillis();
			// Each case sets the window start before now: 7.2e6 ms (2 hours), 8.64e7 ms (1 day),
			// 6.048e8 ms (7 days) or 1.2096e9 ms (14 days), and picks the matching time list.
			switch (currentPosition) {
			case 0:
				viewportStart =cts-7.2d*1000*1000;
				vpS= viewportStart;
				time = ((DetailsBaseActivity) getActivity()).sendIntent().getLiveTime();
				break;
			case 1:
				viewportStart = cts-8.64d*1000*1000*10;
				vpS= viewportStart;
				time = ((DetailsBaseActivity) getActivity()).sendIntent().getDayTime();
				break;
			case 2:
				viewportStart = cts-6.048d*1000*1000*100;
				vpS= viewportStart;
				time = ((DetailsBaseActivity) getActivity()).sendIntent().getWeekTime();
				break;
			case 3:
				viewportStart = cts-1.2096d*1000*1000*1000;
				vpS= viewportStart;
				time = ((DetailsBaseActivity) getActivity()).sendIntent().getWeek2Time();
				break;
			}
			// With an empty time list, the container is cleared and the empty view is shown.
			if(time.size()==0){
				layout.removeAllViews();
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{emptyView.setVisibility(View.GONE);
			// The width is cts-viewportStart, so the viewport ends at now.
			graphView.setViewPort(vpS, cts-viewportStart);
			graphView.setInitialXBounds(vpS, cts);
			data = new GraphView.GraphViewData[list.get(currentPosition).size()];
			// i is declared outside the loop so that after it, i counts the entries that were
			// filled.
			int i=0;
			try {
				// Any exception stops the loop with i at the failing index and is only printed.
				for (i = 0; i < time.size(); i++) {
					data[i] = new GraphView.GraphViewData(time.get(i), list.get(currentPosition).get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// tdata keeps only the first i entries; for example, with 3 values and 5 time stamps,
			// writing data[3] throws, so i is 3 and tdata holds 3 points, while with 5 values and
			// 3 time stamps the loop ends at i=3 with the same result.
			GraphView.GraphViewData[] tdata = new GraphView.GraphViewData[i];
			for( i=0;i<tdata.length;i++)
				tdata[i] = data[i];	 
			graphView.setDrawBackground(true);
			graphView.setBackgroundColor(Color.rgb(0, 0, 0));
			graphView.removeAllSeries();
				 
			// The series is built from tdata, the trimmed copy, not from data.
			GraphViewSeries graphSeries = new GraphViewSeries("", (new GraphViewSeries.GraphViewSeriesStyle(getResources().getColor(R.color.graph_border), (int) ((DetailsBaseActivity) getActivity()).convertDpToPixels(1))), tdata);
			graphView.addSeries(graphSeries);
			graphView.getGraphViewStyle().setTextSize((float) ((DetailsBaseActivity) getActivity()).convertDpToPixels(8));
			graphView.getGraphViewStyle().setNumVerticalLabels(6);
			graphView.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.CENTER);
			graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.graph_labels));
			graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.graph_labels));
			 
			graphView.getGraphViewStyle().setGridColor(Color.TRANSPARENT);
 			// The container is searched in v; a NullPointerException there is swallowed and leaves
 			// the graph unshown.
 			try{
				 
				LinearLayout layout = (LinearLayout) v.findViewById(R.id.graph1);
				layout.removeAllViews();
				layout.addView(graphView);
			}catch(NullPointerException nex){}
		}
	}
}

	@Override
	public void onClick(View arg0) {
		first = true;
		refreshViews();

		// This colour is overwritten by the highlight that the matching case sets below.
		arg0.setBackgroundColor(0x00ffff99);
	 
		// The switch stores the interval and highlights its button; updateFragments(true) then
		// asks the activity to refresh its pages with first already set.
		int flag = arg0.getId();
		switch (flag) {
		 
		case R.id.bLive:
			SwipeMainFragment.selectedInterval= 0;
			live.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
			break;
		case R.id.bDay:
			SwipeMainFragment.selectedInterval= 1;
			day.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
			break;
		case R.id.bWeek:
			week.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
			SwipeMainFragment.selectedInterval= 2;
			break;
		case R.id.b2Weeks:
			week2.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
			SwipeMainFragment.selectedInterval= 3;
			break;
		}
		((DetailsBaseActivity)getActivity()).updateFragments(true);

	}

	/**
	 * Resets all four shared buttons to the unselected colour; they must be non-null, as they are
	 * while this page is visible.
	 */
	private void refreshViews() {
		int time_int = getResources().getColor(R.color.time_int);
		live.setBackgroundColor(time_int);
		day.setBackgroundColor(time_int);
		week.setBackgroundColor(time_int);
		week2.setBackgroundColor(time_int);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The observable must be an ObservableValue; its value decides whether the following draw
		// may redraw a graph already shown.
		first = ((ObservableValue) observable).getValue();
		populateGraphView(dw);
	}
}
