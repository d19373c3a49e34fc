/*
 * Shows one EC2 instance's details, its EBS volumes and a pager of metric graphs, and lets the
 * user reboot, stop, start or terminate the instance or export a PDF report. The view is inflated
 * once and its widgets are bound by initFragment. Data arrives later through onReceive, whose
 * integer code decides whether to show the spinner or the empty view, fill the details, or build
 * or refresh the tabs. Most handlers read the shared field obj, so they act on whatever instance
 * onReceive stored last. Instance actions go out through showDialog, which stores a numeric action
 * code in a dialog's arguments, and come back in onActivityResult, which reads that code and calls
 * StartStopInstance.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.support.annotation.Nullable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.ec2.model.Instance;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.activities.DetailsBaseActivity;
import com.calvodex.ec2manager.android.activities.Metrics;
import com.calvodex.ec2manager.android.adapters.EbsListAdapter;
import com.calvodex.ec2manager.android.adapters.TabPagerAdapter;
import com.calvodex.ec2manager.android.modal.InstanceDetails;
import com.calvodex.ec2manager.android.modal.ListItem;
import com.calvodex.ec2manager.android.utils.NetworkUtil;
import com.calvodex.ec2manager.android.utils.StartStopInstance;
import com.calvodex.ec2manager.android.utils.UIUtil;
import com.calvodex.ec2manager.android.views.CustomListView;
import com.calvodex.ec2manager.android.views.CustomScrollView;
import com.calvodex.ec2manager.android.views.CustomViewPager;
import com.calvodex.ec2manager.android.views.SlidingTabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lint's new-API check is silenced for the whole class. The PDF classes used by printScreen need
 * API level 19, and the runtime guard for them is the KITKAT check that hides the report item in
 * onPrepareOptionsMenu.
 */
@SuppressLint("NewApi")
public class SwipeMainFragment extends BaseFragment implements Serializable{

	public String mTitle = "";
	TextView instance, launchTime, instanceType, ipaddress,
			architecture, cloudwatch, status, zone, inputSearch;
	Instance ins;
	/**
	 * The instance currently shown. Every onReceive call sets it before its code is examined, and
	 * it is null until the first one, which is why onPrepareOptionsMenu checks it before use.
	 */
	InstanceDetails obj;
	/**
	 * Created in each onCreateView. refreshGraph reuses it to start the Metrics component and the
	 * home action uses it to stop it, so both refer to the same component.
	 */
	private Intent metricsIntent;
	ProgressBar pbar;
	CustomViewPager tab;
	TabPagerAdapter tabAdapter;
	ProgressDialog pd;
	/**
	 * Static, so it is shared by every instance of this fragment and by any class that reads it;
	 * onCreateView resets it to 0.
	 */
	public static int selectedInterval = 0;
	public static final int DIALOG_FRAGMENT = 1;
	/**
	 * Static tab index that initializeTabs applies each time the pager is rebuilt. Nothing in this
	 * class writes it, so it keeps whatever value was set elsewhere, 0 by default.
	 */
	public static int tabPos = 0;
	/**
	 * Static flag that onCreateView resets to false; it is not read anywhere else in this class.
	 */
	public static boolean closeAct = false;
	InstanceDetails tObj;
	Button day, live, start, week, week2, moreDetails;
	List<ListItem> dataList;
	ArrayList<ListItem> navDrawerItems;
	CustomViewPager viewPager;
	TextView virtualization, clientToken,
			hypervisor, kernelId, platform, rootDevName, rootDevType,
			privateIp, sourceDestCheck, privateDns,
			tvDetailId, actionBarText;
	TextView keyName, vpcId, ebs,ami;
	private ActionBarDrawerToggle mDrawerToggle;
	private SlidingTabLayout mSlidingTabLayout;
	boolean first = true;
	int titleId;
	private ProgressBar loadSpinner;
	/**
	 * Layout transition of the container. initFragment enables its CHANGING animations, and
	 * onReceive code 0 switches them off once data is shown, so later size changes of the details
	 * no longer animate.
	 */
	LayoutTransition transition;
	RelativeLayout container;
	LinearLayout ll, mainDetails1,metricsHeading,ebsHeading;
	ImageView lessMainDetails,moreMainDetails;
	RelativeLayout mainDetails2;
	LinearLayout visLayout,visibleDetailLayout;
	ScrollView scrollView;
	View exLayout,bLayout,xChooser,swipeContainer;
	int color;
	Bundle extras;
	UIUtil uiUtil = UIUtil.INSTANCE;
	/**
	 * Root view kept for the fragment's lifetime. Every findViewById in this class goes through
	 * it, so it must be non-null before initFragment, printScreen or setEmptyView run.
	 */
	View view = null;
	CustomListView ebsListView = null;
	/**
	 * Rebuilt from obj.getEbsList() on code 0 in onReceive. The item click handler indexes the
	 * same list, so a click at position n opens the nth volume of the current obj.
	 */
	EbsListAdapter ebsListAdapter = null;
	
	BroadcastReceiver testreceiver;

	/**
	 * Counter that each showDialog call increments. It is carried across recreation through the
	 * "level" key in onSaveInstanceState and onCreate, and nothing else in the class reads it.
	 */
	int mStackLevel = 1;

	/**
	 * Restores only the dialog counter; all views are built in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState!=null){
			mStackLevel = savedInstanceState.getInt("level");
		}
	}

	/**
	 * Resets the static flags, asks for an options menu and creates the metrics intent. It then
	 * builds the view on the first call only and wires every click handler. The listeners are
	 * attached again on each call and replace the earlier ones, because a view keeps one click
	 * listener at a time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		selectedInterval = 0;
		closeAct = false;
		setHasOptionsMenu(true);
		metricsIntent = new Intent(getActivity().getApplicationContext(),Metrics.class);
		super.onCreate(savedInstanceState);
		
		// The inflated view is kept across calls so the fields bound in initFragment stay valid.
		// When the view is reused it is first detached from its old parent, if it still has one
		// (coming back from the back stack it has none), because a view can have only one parent
		// and returning it while still attached would fail when the fragment is re-added.
		if(view == null){
			// Inflated without a parent, so the returned root is the layout's own top view, and
			// the fragment manager attaches it when the view is returned.
			view = inflater.inflate(R.layout.swipe_main, null);

			// Action bar setup and widget binding run only on first inflation. On later calls the
			// fields already point at the widgets of the kept view.
			initActionBar();
			setActionBarTitle(getResources().getString(R.string.ec2_monitoring));
			initFragment();
		}else if(view.getParent() != null){
			((ViewGroup)view.getParent()).removeView(view);
		}
		dataList = new ArrayList<ListItem>();

		// Posted so it runs after the view has been laid out. Before layout the hit rect would be
		// all zeros, and the enlarged area would sit around the origin.
		view.post(new Runnable() {
			@Override
			public void run() {

			// Hit rect of the "more details" button
            Rect delegateArea = new Rect();
            View btn = view.findViewById(R.id.b_more_main_details);
            btn.setEnabled(true);
            // getHitRect gives the button's bounds in its parent's coordinate space.
            btn.getHitRect(delegateArea);

            // Widen the touch area of the button by 200px on every edge.
            delegateArea.left = delegateArea.left - 200 ;
            delegateArea.right = delegateArea.right + 200;
            delegateArea.top = delegateArea.top - 200;
            delegateArea.bottom = delegateArea.bottom + 200;

            // For a button at left 300, top 40, right 348 and bottom 88, the rect becomes 100,
            // -160, 548, 288, and touches anywhere inside it are forwarded to the button.
            TouchDelegate expandedArea = new TouchDelegate(delegateArea, btn);

            // Give the delegate to the parent of the pager.
            if (View.class.isInstance(btn.getParent())) {
                ((View) viewPager.getParent()).setTouchDelegate(expandedArea);
            }
			
			
		}});
		
		// Expands the hidden details. It shows mainDetails1 and plays a 2-second animation that
		// holds the block 5 pixels lower, since from and to Y are both 5 and fillAfter keeps that
		// offset. It then scrolls down and hides this button. The hidden button is how the
		// visibleDetailLayout handler knows the details are open.
		moreMainDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 5, 5 );
				mainDetails1.setVisibility(View.VISIBLE);
				mainDetails1.clearAnimation();
				anim.setDuration(2000);
				anim.setFillAfter(true);
				mainDetails1.startAnimation(anim);
				// The target is the top of the expanded block plus the height of the
				// always-visible block; for a top of 400 and a height of 300 the view scrolls to
				// 700.
				scrollView.smoothScrollTo(0, mainDetails1.getTop()+visLayout.getMeasuredHeight());
				moreMainDetails.setEnabled(false);
				moreMainDetails.setVisibility(View.GONE);

			}
		});

		// Collapses the details. The block is hidden as soon as the animation starts, and the
		// scroll back to the top waits for the 500 ms animation to end. Showing and enabling the
		// expand button again marks the details as closed.
		lessMainDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 20, 10 );
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						mainDetails1.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						scrollView.smoothScrollTo(0,0);
					}
				});
				// Any running or filled-after animation from the expand handler is dropped first,
				// so the new one starts from the block's plain position.
				mainDetails1.clearAnimation();
				anim.setDuration(500);
				anim.setFillAfter(true);
				mainDetails1.startAnimation(anim);
				moreMainDetails.setEnabled(true);
				moreMainDetails.setVisibility(View.VISIBLE);
				
			}
		});
		
		// Each heading, when tapped, scrolls its own top edge to the top of the scroll view.
		metricsHeading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, metricsHeading.getTop());
			}
		});

		ebsHeading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, ebsHeading.getTop());
			}
		});
		
		visibleDetailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				// Toggle: a GONE expand button means the details are open, so the collapse handler
				// runs, and a VISIBLE one opens them. callOnClick runs the listeners set above
				// without a real touch. INVISIBLE matches neither branch.
				if(moreMainDetails.getVisibility()==View.GONE)lessMainDetails.callOnClick();
				else if(moreMainDetails.getVisibility()==View.VISIBLE)moreMainDetails.callOnClick();
			}
		});
		
		// Opens the tapped volume in an EBSDetailsFragment, passing the volume at the same
		// position in obj's EBS list under the key "ebsObject". The transaction replaces the
		// content frame and joins the back stack, so Back returns to this fragment.
		ebsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("ebsObject", obj.getEbsList().get(position));
				intent.putExtras(b);
				BaseFragment ebsDetailsFrag = new EBSDetailsFragment(intent);
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				// The first pair animates the forward switch and the second pair is played when
				// the back stack pops it.
				fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.slide_enter, R.anim.slide_exit);
				fragmentTransaction.replace(R.id.swipe_content_frame, ebsDetailsFrag);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}});
		
		return view;
	}

	/**
	 * The host must be a DetailsBaseActivity, since the cast fails otherwise. Sets a standard,
	 * non-tab action bar with a title and an up arrow, whose clicks reach onOptionsItemSelected as
	 * android.R.id.home.
	 */
	private void initActionBar() {
		ActionBar actionBar = ((DetailsBaseActivity)getActivity()).getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.ec2_monitoring));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Handles results delivered with request code DIALOG_FRAGMENT, the code showDialog gives the
	 * dialog along with this fragment as its target. Any other request code, or a result other
	 * than OK, does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		//start-stop
		case DIALOG_FRAGMENT:

			// The action is the one showDialog put in the dialog's arguments.
			if(resultCode==Activity.RESULT_OK){
				// The dialog must still be registered under the tag "dialog" when this runs,
				// because the code is read from that fragment's arguments rather than from the
				// result intent.
				int chosenAction = getActivity().getSupportFragmentManager().findFragmentByTag("dialog").getArguments().getInt(getString(R.string.chosenAction));
				// The codes match showDialog: 0 reboot, 1 stop, 2 start and 3 terminate. Each call
				// uses the id and region of the current obj.
				if (chosenAction==0){
					StartStopInstance.rebootInstance(obj.getInstanceId(),obj.getRegionName());
				}
				else if(chosenAction==2){
					StartStopInstance.startInstance(obj.getInstanceId(),obj.getRegionName());
				}
				else if(chosenAction==1){
					StartStopInstance.stopInstance(obj.getInstanceId(),obj.getRegionName());
				}
				else if(chosenAction==3){
					StartStopInstance.terminateInstance(obj.getInstanceId(),obj.getRegionName());
				}
			}
			break;
		}
	}

	

	/**
	 * Binds each widget of the kept view to its field and sets the starting look: the scroll view
	 * stays invisible and the extra details stay gone until onReceive shows them. It runs once per
	 * inflation, before any handler in onCreateView touches these fields.
	 */
	private void initFragment() {
		instance = (TextView) view.findViewById(R.id.tvInstanceId);
		cloudwatch = (TextView) view.findViewById(R.id.tvCloudWatch);
		zone = (TextView) view.findViewById(R.id.tvZone);
		status = (TextView) view.findViewById(R.id.tvStatus);
		architecture = (TextView) view.findViewById(R.id.tvArchitecture);
		ipaddress = (TextView) view.findViewById(R.id.tvIpAddress);
		launchTime = (TextView) view.findViewById(R.id.tvLaunchTime);
		instanceType = (TextView) view.findViewById(R.id.tvInstanceType);
		keyName = (TextView) view.findViewById(R.id.tvKeyName);
		vpcId = (TextView) view.findViewById(R.id.tvVpcId);
		ami = (TextView) view.findViewById(R.id.tvAmi);
		clientToken = (TextView) view.findViewById(R.id.tvClientToken);
		ebs = (TextView) view.findViewById(R.id.tvEbs);
		hypervisor = (TextView) view.findViewById(R.id.tvHypervisor);
		kernelId = (TextView) view.findViewById(R.id.tvKernelId);
		platform = (TextView) view.findViewById(R.id.tvPlatform);
		privateDns = (TextView) view.findViewById(R.id.tvPrivateDns);
		privateIp = (TextView) view.findViewById(R.id.tvPrivateIp);
		rootDevName = (TextView) view.findViewById(R.id.tvRootDeviceName);
		rootDevType = (TextView) view.findViewById(R.id.tvRootDeviceType);
		sourceDestCheck = (TextView) view.findViewById(R.id.tvSourceDestCheck);
		virtualization = (TextView) view.findViewById(R.id.tvVirtualizationType);
		moreMainDetails = (ImageView)view.findViewById(R.id.b_more_main_details);
		// The expand arrow is tinted with the main text colour and the collapse arrow with the
		// theme colour.
		moreMainDetails.setColorFilter(getActivity().getResources().getColor(R.color.main_text_color));
		
		lessMainDetails = (ImageView)view.findViewById(R.id.b_less_main_details);
		lessMainDetails.setColorFilter(getActivity().getResources().getColor(R.color.main_theme));
		viewPager = (CustomViewPager) view.findViewById(R.id.pager);
		titleId = Resources.getSystem().getIdentifier("action_bar_title", "id",
				"android");
		loadSpinner = (ProgressBar) view.findViewById(R.id.progressBar_metrics);
		scrollView = (CustomScrollView) view.findViewById(R.id.scrollView);
		// Hidden rather than gone, so it keeps its space in the layout while data loads.
		scrollView.setVisibility(View.INVISIBLE);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setFadingEdgeLength(0);
		scrollView.setVerticalFadingEdgeEnabled(false);
		mainDetails1 = (LinearLayout) view.findViewById(R.id.expandLayout1);
		mainDetails1.setVisibility(View.GONE);
		container = (RelativeLayout) view.findViewById(R.id.containerLayout);
		// The container must declare a LayoutTransition in its layout, since the result is used
		// here and in onReceive without a null check.
		transition = container.getLayoutTransition();
		transition.enableTransitionType(LayoutTransition.CHANGING);
		visLayout = (LinearLayout)view.findViewById(R.id.visibleLayout);
		visLayout.setFadingEdgeLength(0);
		swipeContainer = view.findViewById(R.id.swipe_container);
		swipeContainer.setOnTouchListener(null);
		bLayout = view.findViewById(R.id.content_frame);
		metricsHeading = (LinearLayout)view.findViewById(R.id.layout_metrics_heading);
		ebsHeading = (LinearLayout)view.findViewById(R.id.layout_ebs_heading);
		ebsListView = (CustomListView)view.findViewById(R.id.ebs_vol_list);
		visibleDetailLayout = (LinearLayout)view.findViewById(R.id.mainDetailContainer);
	
	}

	private void setActionBarTitle(String str) {
		((DetailsBaseActivity)getActivity()).getSupportActionBar().setTitle(str);
	}

	/**
	 * Forwards to the pager adapter, which exists only after initializeTabs has run, so onReceive
	 * codes 1 and 3 depend on an earlier code 0 or 2.
	 */
	public void updateFragments(boolean bool) {
		tabAdapter.updateFragments(bool);
	}

	/**
	 * Copies each text field of obj into its TextView. It reads obj without a null check and,
	 * being private, is called only from onReceive code 0, after obj has been set.
	 */
	private void setInstanceDetails() {

		cloudwatch.setText(obj.getCloudWatch());
		keyName.setText(obj.getKeyName());
		zone.setText(obj.getZone());
		status.setText(obj.getStatus());
		instance.setText(obj.getInstanceId());
		ipaddress.setText(obj.getIpAddress());
		architecture.setText(obj.getArchitecture());
		launchTime.setText(obj.getLaunchTime());
		instanceType.setText(obj.getInstanceType());
		vpcId.setText(obj.getVpcId());
		ami.setText(obj.getAmi());
		clientToken.setText(obj.getClientToken());
		keyName.setText(obj.getKeyName());
		ebs.setText(obj.getEbsOptimized());
		hypervisor.setText(obj.getHypervisor());
		kernelId.setText(obj.getKernelId());
		platform.setText(obj.getPlatform());
		privateDns.setText(obj.getPrivateDnsName());
		privateIp.setText(obj.getPrivateIpAddress());
		rootDevName.setText(obj.getRootDeviceName());
		rootDevType.setText(obj.getRootDeviceType());
		sourceDestCheck.setText(obj.getSourceDestCheck());
		virtualization.setText(obj.getVirtualizationType());
		
		
	}

	/**
	 * Builds a new TabPagerAdapter on the activity's fragment manager each time it runs and
	 * attaches it to the pager and to the tab strip. It runs for codes 0 and 2 of onReceive, so
	 * repeated loads replace the adapter rather than update it.
	 */
	private void initializeTabs() {
		tabAdapter = new TabPagerAdapter(getActivity()
				.getSupportFragmentManager());
		tab = (CustomViewPager) view.findViewById(R.id.pager);
		tab.setAdapter(tabAdapter);
		// Keeps up to five pages on each side of the current one alive, so swiping between graph
		// tabs does not rebuild them.
		tab.setOffscreenPageLimit(5);
		mSlidingTabLayout = (SlidingTabLayout) view
				.findViewById(R.id.indicator);
		mSlidingTabLayout.setCustomTabView(R.layout.sliding_tab_text_layout,R.id.tv_sliding_tab_text);
		mSlidingTabLayout.setViewPager(tab);
		tab.setCurrentItem(tabPos);
		mSlidingTabLayout.setSmoothScrollingEnabled(true);
		// indicator colour for each tab
		mSlidingTabLayout.setSelectedIndicatorColors(0xFF3BD268, 0xFFFF5B5B, 0xFFFFA500, 0xFFCA4C4D, 0xFF398EB5);
		

	}


	/**
	 * Finishes the hosting activity with the slide transition instead of returning to an earlier
	 * fragment; the base class handler runs afterwards.
	 */
	@Override
	public void onBackPressed() {

		getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		getActivity().finish();
		super.onBackPressed();
	}

	/**
	 * Asks the Metrics component to reload. The current obj is attached as a serializable extra
	 * under "object", together with "refresh" set to true. startService then gets the same intent
	 * that the home action later stops, and putExtras adds to any extras already on it.
	 */
	protected void refreshGraph() {
		Bundle b = new Bundle();
		b.putSerializable("object", obj);
		metricsIntent.putExtras(b);
		metricsIntent.putExtra("refresh", true);
		getActivity().startService(metricsIntent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);

	}

	/**
	 * The title is set again each time the fragment resumes, so it comes back after another screen
	 * has changed it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setActionBarTitle(getResources().getString(R.string.ec2_monitoring));
	}

	
	/**
	 * Draws a two-page PDF from the on-screen widgets and shares it. Page one has a header band,
	 * the app icon and a two-column list of instance fields; page two draws five metric graph
	 * layouts in a grid with their titles. The graphs are drawn from their current measured views,
	 * so they must have been laid out. The finished file is written to internal storage and
	 * offered to other apps through a FileProvider URI in an ACTION_SEND intent.
	 */
	public void printScreen() {
		// Each graph cell is half of the 596-unit page width. The height is a fixed cell height
		// that is later cut by 5% to set the row pitch.
		double graph_width = 298.0;
		double graph_height = 255.66666666666666;
		Paint headerRectPaint = new Paint();
		Paint mainHeadingPaint = new Paint();
		Paint currentDatePaint = new Paint();
		headerRectPaint.setColor(getResources().getColor(R.color.pdf_header_rect));
		mainHeadingPaint.setTextSize(14);
		currentDatePaint.setTextSize(8);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		Calendar calendar = Calendar.getInstance();

		// A 100 by 100 dpi resolution. PrintedPdfDocument keeps these attributes, but the pages
		// below are started with their own 596 by 842 PageInfo.
		PrintAttributes.Resolution resolution = new PrintAttributes.Resolution(
				"ResId", "PdfResolution", 100, 100);
		PrintAttributes attr = new PrintAttributes.Builder()
		.setColorMode(
				PrintAttributes.COLOR_MODE_COLOR)
				.setMediaSize(
						PrintAttributes.MediaSize.NA_LETTER)
						.setMinMargins(
								new PrintAttributes.Margins(500, 500, 500,
										500)).setResolution(resolution)
										.build();
		PdfDocument doc = new PrintedPdfDocument(getActivity()
				.getApplicationContext(), attr);

		// First page: header, footer and instance details
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(596, 842, 2).create();
		PdfDocument.Page page = doc.startPage(pageInfo);
		// The label column sits at 119.2, a fifth of the page width, and values go at three times
		// that, 357.6. xOffset serves as the row spacing of 25.
		float details_xoffset = 119.2f;
		float details_yoffset = 75;
		int xOffset = 25;
		Canvas c = page.getCanvas();
		// A header band across the top 75 units, a rule at 802, and a footer at 822 with the print
		// time on the left and the page number at the right edge.
		c.drawRect(0, 0, 596, 75, headerRectPaint);
		c.drawLine(0, 802, 596, 802, new Paint());
		c.drawText(formatter.format(new Date(calendar.getTimeInMillis())), 15, 822, currentDatePaint);
		c.drawText("1", 581, 822, currentDatePaint);
		View meIcon = view.findViewById(R.id.pdf_icon);
		// Scale factors that fit the icon view into a 75 by 25 box; for an icon measured at 150 by
		// 50 pixels, both come out at 0.5. A measured size of zero, as before layout, makes them
		// infinite.
		float ratioY1 = 25.0f / meIcon.getMeasuredHeight();
		float ratioX1 = 75.0f / meIcon.getMeasuredWidth();

		Paint instanceDetailPaint = new Paint();
		instanceDetailPaint.setTextSize(11);
		instanceDetailPaint.setTypeface(Typeface.DEFAULT);
		c.drawText(getResources().getString(R.string.instance_details), 198.66667f, 45, mainHeadingPaint);

		// getText returns a CharSequence, so the cast to String holds only for plain string
		// resources without styling.
		String instanceIdTitle = (String)getResources().getText(R.string.tv_instance_id);
		// Rows start at 150 (75 doubled) and step by 25, so the 22 labels run from 150 to 675.
		details_yoffset = details_yoffset + details_yoffset;
		page.getCanvas().drawText(instanceIdTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String keyNameTitle = (String)getResources().getText(R.string.tv_key_name);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(keyNameTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String statusTitle = (String)getResources().getText(R.string.tv_status);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(statusTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String cloudwatchTitle = (String)getResources().getText(R.string.tv_cloudwatch);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(cloudwatchTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String ipAddressTitle = (String)getResources().getText(R.string.tv_ip_address);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(ipAddressTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String architectureTitle = (String)getResources().getText(R.string.tv_architecture);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(architectureTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String launchTimeTitle = (String)getResources().getText(R.string.tv_launch_time);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(launchTimeTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String instanceTypeTitle = (String)getResources().getText(R.string.tv_instance_type);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(instanceTypeTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String vpcIdTitle = (String)getResources().getText(R.string.tv_vpc_id);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(vpcIdTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String ebsTitle = (String)getResources().getText(R.string.tv_ebs);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(ebsTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String hypervisorTitle = (String)getResources().getText(R.string.tv_hypervisor);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(hypervisorTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String kernelIdTitle = (String)getResources().getText(R.string.tv_kernel_id);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(kernelIdTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String platformTitle = (String)getResources().getText(R.string.tv_platform);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(platformTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String privateDnsTitle = (String)getResources().getText(R.string.tv_private_dns);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(privateDnsTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String privateIpTitle = (String)getResources().getText(R.string.tv_private_ip);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(privateIpTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String clientTokenTitle = (String)getResources().getText(R.string.tv_client_token);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(clientTokenTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String rootDeviceNameTitle = (String)getResources().getText(R.string.tv_root_device_name);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(rootDeviceNameTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String rootDeviceTypeTitle = (String)getResources().getText(R.string.tv_root_device_type);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(rootDeviceTypeTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String sourceDestCheckTitle = (String)getResources().getText(R.string.tv_source_dest_check);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(sourceDestCheckTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String virtualizationTypeTitle = (String)getResources().getText(R.string.tv_virtualization_type);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(virtualizationTypeTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String zoneTitle = (String)getResources().getText(R.string.tv_zone);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(zoneTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		String amiTitle = (String)getResources().getText(R.string.tv_ami);
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(amiTitle, details_xoffset, details_yoffset, instanceDetailPaint);
		
		// Second column: x becomes 357.6 and y restarts, so each value lines up with the label
		// drawn on the same row above.
		details_xoffset = 3 * details_xoffset;
		details_yoffset = 75;
		
		String instanceId = obj.getInstanceId();
		// The values use the same start of 150, the same step of 25 and the same order as the
		// labels. drawText needs a non-null string, so every getter of obj used here must return
		// one.
		details_yoffset = details_yoffset + details_yoffset;
		page.getCanvas().drawText(instanceId, details_xoffset, details_yoffset, instanceDetailPaint);
		String keyName = obj.getKeyName();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(keyName, details_xoffset, details_yoffset, instanceDetailPaint);
		String status = obj.getStatus();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(status, details_xoffset, details_yoffset, instanceDetailPaint);
		String cloudwatch = obj.getCloudWatch();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(cloudwatch, details_xoffset, details_yoffset, instanceDetailPaint);
		String ipAddress = obj.getIpAddress();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(ipAddress, details_xoffset, details_yoffset, instanceDetailPaint);
		String architecture = obj.getArchitecture();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(architecture, details_xoffset, details_yoffset, instanceDetailPaint);
		String launchTime = obj.getLaunchTime();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(launchTime, details_xoffset, details_yoffset, instanceDetailPaint);
		String instanceType = obj.getInstanceType();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(instanceType, details_xoffset, details_yoffset, instanceDetailPaint);
		String vpcId = obj.getVpcId();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(vpcId, details_xoffset, details_yoffset, instanceDetailPaint);
		String ebsOptimized = obj.getEbsOptimized();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(ebsOptimized, details_xoffset, details_yoffset, instanceDetailPaint);
		String hypervisor = obj.getHypervisor();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(hypervisor, details_xoffset, details_yoffset, instanceDetailPaint);
		String kernelId = obj.getKernelId();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(kernelId, details_xoffset, details_yoffset, instanceDetailPaint);
		String platform = obj.getPlatform();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(platform, details_xoffset, details_yoffset, instanceDetailPaint);
		String privateDnsName = obj.getPrivateDnsName();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(privateDnsName, details_xoffset, details_yoffset, instanceDetailPaint);
		String privateIpAddress = obj.getPrivateIpAddress();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(privateIpAddress, details_xoffset, details_yoffset, instanceDetailPaint);
		String clientToken = obj.getClientToken();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(clientToken, details_xoffset, details_yoffset, instanceDetailPaint);
		String rootDeviceName = obj.getRootDeviceName();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(rootDeviceName, details_xoffset, details_yoffset, instanceDetailPaint);
		String rootDeviceType = obj.getRootDeviceType();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(rootDeviceType, details_xoffset, details_yoffset, instanceDetailPaint);
		String sourceDestCheck = obj.getSourceDestCheck();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(sourceDestCheck, details_xoffset, details_yoffset, instanceDetailPaint);
		String virtualizationType = obj.getVirtualizationType();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(virtualizationType, details_xoffset, details_yoffset, instanceDetailPaint);
		String zone = obj.getZone();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(zone, details_xoffset, details_yoffset, instanceDetailPaint);
		String ami = obj.getAmi();
		details_yoffset = details_yoffset + xOffset;
		page.getCanvas().drawText(ami, details_xoffset, details_yoffset, instanceDetailPaint);

		// The icon is drawn last on page one, after the translate and scale, so the scale does not
		// affect the text already drawn.
		c.translate(15, 30);
		c.scale(ratioX1, ratioY1);
		meIcon.draw(c);
		doc.finishPage(page);

		// Second page: header, footer and the metric graphs
		pageInfo = new PdfDocument.PageInfo.Builder(596, 842, 2).create();
		page = doc.startPage(pageInfo);
		Paint paint1 = new Paint();
		paint1.setColor(0xFFDDDDDD);
		c = page.getCanvas();
		c.drawRect(0, 0, 596, 75, headerRectPaint);
		c.drawLine(0, 802, 596, 802, new Paint());
		c.drawText(formatter.format(new Date(calendar.getTimeInMillis())), 15, 822, currentDatePaint);
		c.drawText("2", 581, 822, currentDatePaint);
		// Here the transform is saved and restored around the icon, so the graph placement below
		// starts from the unscaled canvas.
		c.save();
		c.translate(15, 30);
		c.scale(ratioX1, ratioY1);
		meIcon.draw(c);
		c.restore();

		// The scale factors come from the CPU layout's measured size and are applied to all five
		// layouts.
		View content = view.findViewById(R.id.cpuLayout);
		content.setDrawingCacheEnabled(true);
		// This scale fits a layout into 80% of a cell. For a CPU layout measured at 745 by 639
		// pixels, ratioX is 0.8 × 298 / 745 = 0.32 and ratioY is 0.8 × 255.67 / 639 ≈ 0.32.
		float ratioY = (float) (0.8 * graph_height / content.getMeasuredHeight());
		float ratioX = (float) (0.8 * graph_width / content.getMeasuredWidth());
		float middleX = (float) (graph_width / 2);
		Matrix scaleMatrix = new Matrix();
		c.translate(0, 75);
		c.scale(ratioX, ratioY);
		Paint graphTitlePaint = new Paint();
		// The row pitch becomes 0.95 × 255.67 ≈ 242.9 units, and it also sets the y of the graph
		// titles below.
		graph_height = graph_height * 0.95;
		// graphs are laid out two per row
		c.translate((float) (29.8 / ratioX), 0);
		// The translate above and those below are divided by the scale because the canvas is
		// already scaled, so 29.8 / ratioX moves 29.8 page units. The cells land at (29.8, 75),
		// (327.8, 75), (29.8, 317.9), (327.8, 317.9) and (29.8, 560.8).
		content.draw(page.getCanvas());
		c.translate((float) graph_width / ratioX, 0);
		content = view.findViewById(R.id.netinLayout);
		content.draw(page.getCanvas());
		c.translate(-(float) graph_width / ratioX, (float) (graph_height / ratioY));
		content = view.findViewById(R.id.netoutLayout);
		content.draw(page.getCanvas());
		c.translate((float) graph_width / ratioX, 0);
		content = view.findViewById(R.id.diskreadLayout);
		content.draw(page.getCanvas());
		c.translate(-(float) graph_width / ratioX, (float) (graph_height / ratioY));
		content = view.findViewById(R.id.diskwriteLayout);
		content.draw(page.getCanvas());

		// setScale followed by setTranslate leaves a plain translation of 0,0, which is the
		// identity, so setMatrix drops all scaling before the titles are drawn.
		scaleMatrix.setScale(1, 1);
		scaleMatrix.setTranslate(0, 0);
		Paint headingPaint = new Paint();
		c.setMatrix(scaleMatrix);
		headingPaint.setTextSize(18);
		// The heading's x is 149 / 4 + 149 = 186.25, in the 14-size heading paint.
		c.drawText(getResources().getString(R.string.ec2_metrics), middleX / 4 + middleX, 45, mainHeadingPaint);
		c.translate(0, 75);
		// Titles sit at 0.85, 1.85 and 2.85 row pitches below the 75 offset, about 281.5, 524.3
		// and 767.2 on the page. The x is 119.2 for the left column and 417.2 for the right.
		c.drawText(getResources().getString(R.string.cpu_utilization), 119.2f, (float) (0.85 * graph_height), graphTitlePaint);
		c.drawText(getResources().getString(R.string.network_in), (float) (119.2 + graph_width),
				(float) (0.85 * graph_height), graphTitlePaint);
		c.drawText(getResources().getString(R.string.network_out), 119.2f, (float) (1.85 * graph_height), graphTitlePaint);
		c.drawText(getResources().getString(R.string.disk_read), (float) (119.2 + graph_width),
				(float) (1.85 * graph_height), graphTitlePaint);
		c.drawText(getResources().getString(R.string.disk_write), 119.2f, (float) (2.85 * graph_height), graphTitlePaint);
		doc.finishPage(page);

		// Shown once both pages are finished, before the file is written.
		Toast.makeText(getActivity(), getResources().getString(R.string.report_generated), Toast.LENGTH_SHORT)
		.show();

		// Each report overwrites the same file in the app's internal pdfs folder; mkdirs does
		// nothing when the folder already exists.
		File path = new File( getActivity().getFilesDir(),"pdfs");
		path.mkdirs();
		File file = new File(path, "ec2Manager.pdf");
		// The authority string must match a provider declared for the app, and the folder must be
		// one that provider shares, or getUriForFile throws.
		Uri fileUri = FileProvider.getUriForFile(getActivity(),"com.calvodex.ec2manager.fileprovider",file);
		OutputStream os;
		try {
			os = new FileOutputStream(file);

			// The document is closed once written, so it cannot take more pages. Any failure while
			// writing or while starting the share is only printed to the log.
			doc.writeTo(os);
			doc.close();
			os.close();
			Intent i = new Intent();
			i.setAction(Intent.ACTION_SEND);
			
			// Grants the receiving app read access to the content URI, which it could not
			// otherwise open from this app's private storage.
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);			
			i.setType("application/pdf");
			i.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.pdf_description));
			i.putExtra(Intent.EXTRA_STREAM, fileUri);
			startActivity(i);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}


	/**
	 * Home stops the metrics component, finishes the activity and runs the base back handling. The
	 * instance action item opens the confirmation dialog with the item's title, and the report
	 * item builds and shares the PDF. Every path then falls through to the base implementation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			getActivity().stopService(metricsIntent);
			getActivity().finish();
			super.onBackPressed();
		}
		if (id == R.id.menu_startStopInstance) {
			showDialog((String)item.getTitle(),DIALOG_FRAGMENT);
		}

		if (id == R.id.menu_generateReport) {
			printScreen();

		}

		return super.onOptionsItemSelected(item);
	}



	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save current instance state
		savedInstanceState.putInt("level", mStackLevel);        
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Removes any dialog already registered under "dialog" in a transaction added to the back
	 * stack, then shows a new MyDialogFragment under the same tag. Its arguments carry an action
	 * code taken from the menu title: "Reboot" gives 0 and "Terminate" gives 3, ignoring case. Any
	 * other title gives 1 for a running instance and 2 otherwise.
	 */
	private void showDialog(String itemTitle, int type) {
		mStackLevel++;
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// commitAllowingStateLoss lets the removal go through even after the activity's state has
		// been saved, at the cost of that removal not being restored.
		ft.commitAllowingStateLoss();
		// Create and show the dialog.
		Bundle bundle = new Bundle();
		DialogFragment dialogFrag;
		switch(type){
		case DIALOG_FRAGMENT:
			dialogFrag = new MyDialogFragment();
			String key = getResources().getString(R.string.chosenAction);
			if(itemTitle.equalsIgnoreCase("Reboot"))
				bundle.putInt(key, 0);
			else if (itemTitle.equalsIgnoreCase("Terminate"))
				bundle.putInt(key, 3);
			else if (obj.getStatus()!=null){
				// Reached only when the status is non-null; with a null status and any other
				// title, the bundle gets no action code.
				if(obj.getStatus().equalsIgnoreCase("running")){
					bundle.putInt(key, 1);
				}
				else{
					bundle.putInt(key, 2);
				}
			}
			dialogFrag.setArguments(bundle);
			// The target and request code let the dialog report back to onActivityResult with
			// DIALOG_FRAGMENT.
			dialogFrag.setTargetFragment(this, type);
			dialogFrag.show(getActivity().getSupportFragmentManager(),"dialog");

		}
	}

	/**
	 * Inflated through the activity's inflater rather than the one passed in; item visibility is
	 * settled afterwards in onPrepareOptionsMenu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.instance_menu, menu);

	}

	/**
	 * Both items start hidden and are shown only once obj has a non-empty CPU list and a non-null
	 * status, and the report item also needs API 19. updateUI invalidates the menu after each full
	 * load, so this runs again with the new obj.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem startStopMenu = menu.findItem(R.id.menu_startStopInstance);
		MenuItem generateRep = menu.findItem(R.id.menu_generateReport);
		generateRep.setEnabled(false).setVisible(false);

		//SDK VERSION 19 CHECK FOR PDF
		boolean pdfSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if(obj!=null && obj.getcpuList()!=null && obj.getcpuList().size()!=0){
			if(obj.getStatus()!=null){
				startStopMenu.setEnabled(true).setVisible(true);
				if(pdfSupported){

					generateRep.setEnabled(true).setVisible(true);
				}
				// An exact, case-sensitive match on "stopped" picks the start icon, and every
				// other status shows the stop icon.
				if(obj.getStatus().equals("stopped")){
					menu.findItem(R.id.menu_startStopInstance).setIcon(R.drawable.ic_action_start_instance);
				}
				else{
					menu.findItem(R.id.menu_startStopInstance).setIcon(R.drawable.ic_action_stop_instace);

				}
			}
		}
		else{
			startStopMenu.setEnabled(false).setVisible(false);
			if(pdfSupported){
				generateRep.setEnabled(false).setVisible(false);
			}
		}
	}
	
	/**
	 * Called with a fresh instance and a code that selects one step of the load. 401 shows the
	 * empty view, 10 and 11 show and hide the spinner, 0 fills the details and the EBS list and
	 * builds the tabs, 2 only builds the tabs, and 1 and 3 refresh the tab fragments with false
	 * and true. obj is replaced before the code is checked, and other codes change nothing else.
	 */
	public void onReceive(InstanceDetails obj, int loadStart){
		this.obj = obj;
		if(loadStart == 401){
			setEmptyView();
		}
		else if(loadStart == 10){
			loadSpinner.setVisibility(View.VISIBLE);
		}
		else if (loadStart == 11) {
			loadSpinner.setVisibility(View.GONE);
		}
		else if(loadStart == 0){
			loadSpinner.setVisibility(View.GONE);
			// Disabled before the views become visible, so the reveal itself happens without the
			// CHANGING animation.
			transition.disableTransitionType(LayoutTransition.CHANGING);
			visLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			setInstanceDetails();
			ebsListAdapter = new EbsListAdapter(getActivity(), obj.getEbsList());
			updateUI();
		}
		else if(loadStart == 2){
			// Shows the content and builds the tabs without filling the detail fields.
			scrollView.setVisibility(View.VISIBLE);
			initializeTabs();
		}
		else if (loadStart == 1) {
			updateFragments(false);
		}
		else if(loadStart == 3){
			updateFragments(true);
		}
	}
	
	/**
	 * Replaces the content with the empty message, a network error text when NetworkUtil reports
	 * no connectivity and a no-data text otherwise.
	 */
	private void setEmptyView() {
		loadSpinner.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		view.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
		TextView emptyMessage = (TextView) view.findViewById(R.id.emptyMessage);
		if(!NetworkUtil.checkNetworkConnectivity()){
			emptyMessage.setText(getResources().getString(R.string.network_error));
		} else {
			emptyMessage.setText(getResources().getString(R.string.no_data_found));
		}
	}
	
	/**
	 * Order matters: initializeTabs creates tabAdapter, which updateFragments and
	 * notifyDataSetChanged then use, so calling them first would hit a null adapter. The menu is
	 * invalidated so that onPrepareOptionsMenu checks obj again.
	 */
	private void updateUI(){
		getActivity().supportInvalidateOptionsMenu();
		loadSpinner.setVisibility(View.GONE);
		scrollView.smoothScrollTo(0, 0);
		ebsListView.setAdapter(ebsListAdapter);
		initializeTabs();
		updateFragments(true);
		tabAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the shared obj as it stands, which is null before the first onReceive.
	 */
	public InstanceDetails sendIntent(){
		return obj;
	}
}
