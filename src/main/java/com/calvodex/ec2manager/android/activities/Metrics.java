/*
 * Runs as a started Android service that, for the EC2 instance carried in the start intent,
 * refreshes the instance's description and its attached EBS volumes, then pulls five CloudWatch
 * metrics over four time windows and broadcasts the results locally. onStart resets the per-start
 * lists, builds the EC2 and CloudWatch clients from the keys held by LoginUtil, computes the
 * window start times and launches MetricsAsyncTask. The task's background thread fills the shared
 * InstanceDetails object through setInstanceDetails and fetchLiveData. Those methods share the
 * mutable request, period, startTime and timeArray fields. After each window, publishProgress
 * broadcasts the object from the main thread, while status codes go out through sendMessage(int).
 */
package com.calvodex.ec2manager.android.activities;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ProgressBar;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsResult;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeVolumesRequest;
import com.amazonaws.services.ec2.model.DescribeVolumesResult;
import com.amazonaws.services.ec2.model.Filter;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.ec2.model.VolumeAttachment;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.modal.EBSVolume;
import com.calvodex.ec2manager.android.modal.InstanceDetails;
import com.calvodex.ec2manager.android.utils.LoginUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * It is a service class where the instance details and metrics values are fetched in background and
 * it is sent as intent to the requested receiver.
 */
public class Metrics extends Service {

    /**
     * Action of every local broadcast, because the single reused intent is created with it in
     * onCreate. Receivers read loadInfo and, for full updates, the object extra.
     */
    public static final String BROADCAST_ACTION = "com.example.amazonec2app.monitorservice";
    public static final String ACTION = "com.example.amazonec2app.Metrics";
    /**
     * Set only after setInstanceDetails succeeds, and reset to false on each start. Until it is
     * set, sendMessage(int) drops every code except 401.
     */
    boolean detailsFetched = false;
    /**
     * False when the start intent had refresh set to true, which makes the first update of that
     * start carry LOAD_DRAWER instead of LOAD. sendMessage() sets it back to true once it has been
     * used.
     */
    boolean loadDrawer = true;
    /**
     * Formats launch, volume creation and attach times. Its zone is set to GMT+5:30 in onStart, so
     * those strings are shown in that zone.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    AmazonCloudWatchClient cloudWatch;
    GetMetricStatisticsRequest request;
    GetMetricStatisticsResult result;
    ArrayList<Double> liveData;
    ArrayList<Double> weekData;
    ArrayList<Double> week2Data;
    ArrayList<Double> dayData;
    Thread backgroundThread;
    private String aId;
    private String sKey;
    List<String> statisticNames;
    /**
     * Seconds per datapoint for the window being fetched; the task sets it and passes it to
     * fetchLiveData.
     */
    int period;
    Calendar startTime;
    Calendar endingTime;
    Dimension instanceDimension;
    Intent intent;
    AmazonEC2Client ec2Client;
    boolean first = true;
    InstanceDetails obj;
    String[] metrics;
    /**
     * Each of these five lists gets one entry per window, added in window order. Index 0 is the
     * live window, 1 the day, 2 the week and 3 the two-week window. An entry is null when its
     * fetch hit an AmazonClientException.
     */
    List<ArrayList<Double>> cpuList;
    List<ArrayList<Double>> netinList;
    List<ArrayList<Double>> netoutList;
    List<ArrayList<Double>> diskreadList;
    List<ArrayList<Double>> diskWriteList;
    MetricsAsyncTask metricsAsyncTask;
    /**
     * Start points of the four windows, all derived by initializeCalendar from the same ending
     * time.
     */
    Calendar liveStartTime, dayStartTime, weekStartTime, week2StartTime;
    ArrayList<Long> liveTime;
    ArrayList<Long> dayTime;
    ArrayList<Long> weekTime;
    ArrayList<Long> week2Time;
    /**
     * Time axis of the most recent fetchLiveData call. It is replaced on every successful fetch,
     * so it must be read right after the fetch it belongs to.
     */
    ArrayList<Long> timeArray;
    Calendar cal;
    public static Calendar endtime;
    ProgressDialog pd;
    long handlerPostDelayed;
    boolean startAfterDelay = true;
    boolean refresh = false;
    boolean stop = false;
    ProgressBar pbar;
    LoginUtil loginUtil = LoginUtil.INSTANCE;

    /**
     * Used for communication with the activities.
     * The Metrics Service sends an event to the receiver.
     * int message - what to update in the receiver.
     */
    private synchronized void sendMessage(int message) {
        // The same intent is reused for every broadcast, so extras from earlier calls, such as the
        // instance object, travel with later messages. Each broadcast sends a copy of it as it is
        // now, so one still queued keeps its own loadInfo; both senders lock, as they run on two
        // threads.
        intent.putExtra("loadInfo", message);
        // Code 401 is broadcast even before any details exist, so receivers learn of a client
        // failure; other codes wait for detailsFetched.
        if (detailsFetched || message == 401)
            LocalBroadcastManager.getInstance(Metrics.this).sendBroadcast(new Intent(intent));
    }

    private synchronized void sendMessage() {

        // The object goes in as a serializable extra, so receivers get it as it stands at this
        // moment, including the lists added so far.
        Bundle b = new Bundle();
        b.putSerializable("object", obj);
        intent.putExtras(b);
        // loadInfo is LOAD (or LOAD_DRAWER when the drawer should not load) on the first update
        // after a start, and UPDATE on every later update.
        if (first) {
            first = false;
            if (!loadDrawer) {
                intent.putExtra("loadInfo", DetailsBaseActivity.LOAD_DRAWER);
                loadDrawer = true;
            } else
                intent.putExtra("loadInfo", DetailsBaseActivity.LOAD);
        } else
            intent.putExtra("loadInfo", DetailsBaseActivity.UPDATE);


        LocalBroadcastManager.getInstance(Metrics.this).sendBroadcast(new Intent(intent));
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // No binding is offered; the service is used only through start requests and local
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pbar = new ProgressBar(getApplicationContext());
        intent = new Intent(Metrics.BROADCAST_ACTION);
        metrics = getResources().getStringArray(R.array.ec2_metrics);
        statisticNames = new ArrayList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default onStartCommand calls onStart, which resets the per-start state and launches
        // a new fetch. Every fetch needs the intent it was started with, so the service is not
        // restarted without one after its process dies; the details screen starts it again.
        first = true;
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A fetch still running from an earlier start stops before its next request, so it adds
        // nothing to the lists this start makes.
        if (metricsAsyncTask != null)
            metricsAsyncTask.cancel(false);
        // Fresh lists on each start keep each list index lined up with the window counter k of
        // this start's task.
        cpuList = new ArrayList<>();
        netinList = new ArrayList<>();
        netoutList = new ArrayList<>();
        diskreadList = new ArrayList<>();
        diskWriteList = new ArrayList<>();
        liveData = new ArrayList<>();
        dayData = new ArrayList<>();
        weekData = new ArrayList<>();
        week2Data = new ArrayList<>();
        first = true;
        // Precondition: the start intent must carry the InstanceDetails under the object key. Its
        // instance id and region drive every request below.
        obj = (InstanceDetails) intent.getExtras().getSerializable("object");

        detailsFetched = false;
        loadDrawer = !intent.getBooleanExtra("refresh", false);
        aId = loginUtil.getAccessKey();
        sKey = loginUtil.getSecretKey();

        ec2Client = new AmazonEC2Client(new BasicAWSCredentials(loginUtil.getAccessKey(), loginUtil.getSecretKey()));

        cloudWatch = new AmazonCloudWatchClient(new BasicAWSCredentials(aId, sKey));
        instanceDimension = new Dimension();
        instanceDimension.setName("InstanceId");
        // The InstanceId dimension limits every CloudWatch request to this one instance.
        instanceDimension.setValue(obj.getInstanceId());

        formatter.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));

        //The aws Metrics request with name space value and dimension value set.
        request = new GetMetricStatisticsRequest()
                .withNamespace("AWS/EC2")
                .withDimensions(Arrays.asList(instanceDimension));
        // Window times are computed once per start, so all four windows of one run share the same
        // ending time.
        initializeCalendar();
        // Runs the metrics fetching in background.
        try {
            metricsAsyncTask = new MetricsAsyncTask();

            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            metricsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (AmazonClientException e) {
            sendMessage(401);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets endingTime to now and derives the four window starts from its calendar fields.
     * Calendar's lenient mode rolls negative minute, hour or day values back into the previous
     * hour, day or month.
     */
    private void initializeCalendar() {
        cal = new GregorianCalendar();
        liveTime = new ArrayList<>();
        dayTime = new ArrayList<>();
        weekTime = new ArrayList<>();
        week2Time = new ArrayList<>();
        liveStartTime = new GregorianCalendar();
        dayStartTime = new GregorianCalendar();
        weekStartTime = new GregorianCalendar();
        week2StartTime = new GregorianCalendar();

        cal.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));

        endingTime = Calendar.getInstance();
        // Two hours back, at second zero. For example, 14:37 gives 12:37.
        liveStartTime.set(endingTime.get(Calendar.YEAR), endingTime.get(Calendar.MONTH), endingTime.get(Calendar.DATE), endingTime.get(Calendar.HOUR_OF_DAY), endingTime.get(Calendar.MINUTE) - 120, 00);

        int liveStartMinute = liveStartTime.get(Calendar.MINUTE);
        // Rounds down to a multiple of five minutes to line up with the 300-second period of the
        // live window, so 12:37 becomes 12:35.
        liveStartMinute = liveStartMinute - (liveStartMinute % 5);
        liveStartTime.set(Calendar.MINUTE, liveStartMinute);

        // On the hour, 24 hours earlier, so 14:37 today gives 14:00 yesterday.
        dayStartTime.set(endingTime.get(Calendar.YEAR), endingTime.get(Calendar.MONTH), endingTime.get(Calendar.DATE), endingTime.get(Calendar.HOUR_OF_DAY) - 24, 00, 00);
        // Midnight seven days back here, and midnight fourteen days back on the next line, both in
        // the device's default zone.
        weekStartTime.set(endingTime.get(Calendar.YEAR), endingTime.get(Calendar.MONTH), endingTime.get(Calendar.DATE) - 7, 00, 00, 00);
        week2StartTime.set(endingTime.get(Calendar.YEAR), endingTime.get(Calendar.MONTH), endingTime.get(Calendar.DATE) - 14, 00, 00, 00);
    }

    /**
     * Fetching the instance information.
     * If Amazon Client Exception occurs, chance for invalid credentials.
     * Sending the response to the UI thread for actions.
     */
    public void setInstanceDetails(InstanceDetails tObj) {

        try {
            // The instance id comes from the passed object, while the region for the endpoint is
            // read from the obj field. doInBackground passes obj itself, so both refer to the same
            // object.
            DescribeInstancesRequest describeInstance = new DescribeInstancesRequest().withInstanceIds(tObj.getInstanceId());

            ec2Client.setEndpoint("https://ec2." + obj.getRegionName() + ".amazonaws.com");
            DescribeInstancesResult result = ec2Client.describeInstances(describeInstance);
            // Takes the first instance of the first reservation, since the request names a single
            // id.
            Instance i = result.getReservations().get(0).getInstances().get(0);
            // The volume list is cleared before it is refilled, so fetching again into the same
            // object does not duplicate volumes.
            tObj.getEbsList().clear();
            tObj.setArchitecture(i.getArchitecture());
            tObj.setCloudWatch(i.getMonitoring().getState().toString());
            tObj.setIpAddress(i.getPublicIpAddress());
            tObj.setStatus(i.getState().getName());
            tObj.setZone(i.getPlacement().getAvailabilityZone());
            tObj.setInstanceId(i.getInstanceId());
            tObj.setInstanceType(i.getInstanceType());
            tObj.setKeyName(i.getKeyName());
            tObj.setPublicDnsName(i.getPublicDnsName());
            tObj.setVpcId(i.getVpcId());
            tObj.setLaunchTime(formatter.format(i.getLaunchTime()));


            tObj.setAmi(String.valueOf(i.getAmiLaunchIndex()));
            tObj.setClientToken(i.getClientToken());
            tObj.setEbsOptimized(String.valueOf(i.getEbsOptimized()));
            tObj.setHypervisor(i.getHypervisor());
            tObj.setKernelId(i.getKernelId());
            tObj.setPlatform(i.getPlatform());
            tObj.setPrivateDnsName(i.getPrivateDnsName());
            tObj.setPrivateIpAddress(i.getPrivateIpAddress());
            tObj.setRamdiskId(i.getRamdiskId());
            tObj.setRootDeviceName(i.getRootDeviceName());
            tObj.setRootDeviceType(i.getRootDeviceType());
            tObj.setSourceDestCheck(String.valueOf(i.getSourceDestCheck()));
            tObj.setVirtualizationType(i.getVirtualizationType());

            List<Filter> filter = new ArrayList<>();
            // Asks only for volumes that have an attachment to this instance.
            Filter f = new Filter().withName("attachment.instance-id");
            f.withValues(tObj.getInstanceId());
            filter.add(f);
            DescribeVolumesRequest describeVolumesRequest = new DescribeVolumesRequest().withFilters(filter);
            DescribeVolumesResult describeVolumesResult = ec2Client.describeVolumes(describeVolumesRequest);
            List<Volume> ebsVolumes = describeVolumesResult.getVolumes();
            for (Volume v : ebsVolumes) {
                EBSVolume ebsVolume = new EBSVolume();
                ebsVolume.setEbsCapacity(v.getSize().toString() + " GiB");
                ebsVolume.setEbsDateCreated(formatter.format(v.getCreateTime()));
                ebsVolume.setEbsState(v.getState());
                ebsVolume.setEbsVolumeType(v.getVolumeType());
                ebsVolume.setEbsVolumeId(v.getVolumeId());
                ebsVolume.setZone(v.getAvailabilityZone());
                // A missing IOPS value is shown as a dash.
                ebsVolume.setIops(v.getIops() == null ? "-" : v.getIops().toString());
                ebsVolume.setSnapShot(v.getSnapshotId());
                // Device, instance and attach time come from the last entry of the volume's
                // attachment list.
                VolumeAttachment va = v.getAttachments().get(v.getAttachments().size() - 1);
                ebsVolume.setDevice(va.getDevice());
                ebsVolume.setInstanceId(va.getInstanceId());
                ebsVolume.setAttachTime(formatter.format(va.getAttachTime()));

                tObj.getEbsList().add(ebsVolume);
            }
            // Reached only when every call above succeeds; from then on sendMessage(int) passes
            // all status codes.
            detailsFetched = true;
        } catch (AmazonClientException e) {
            // On a client error the service stops itself and broadcasts 401. Other exceptions are
            // only printed, which leaves detailsFetched false.
            stopSelf();
            sendMessage(401);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Attempting to stop the background task.
     */
    @Override
    public void onDestroy() {
        first = true;
        // cancel(true) also interrupts the background thread, and the task checks isCancelled
        // between requests and returns there.
        metricsAsyncTask.cancel(true);
        stopSelf();
        super.onDestroy();
    }

    /**
     * Fetching the Metric Information from the Amazon Cloud Watch.
     */
    private ArrayList<Double> fetchLiveData(int ic, int period, long startTime, int k) {

        ArrayList<Long> time = new ArrayList<>();
        ArrayList<Double> data = new ArrayList<>();

        // Every metric in every window ends at the same endingTime; only the start and the period
        // change.
        Long endTime = endingTime.getTimeInMillis();

        request.setStartTime(new Date(startTime));

        request.setEndTime(new Date(endTime));

        // ic indexes the ec2_metrics string array. Indices 1 and 2 are read as Maximum below and
        // the rest as Average, which matches the statistic doInBackground put on the shared
        // request.
        request.setMetricName(metrics[ic]);
        request.setPeriod(period);

        cloudWatch.setEndpoint("https://monitoring." + obj.getRegionName() + ".amazonaws.com");

        try {
            GetMetricStatisticsResult result = cloudWatch.getMetricStatistics(request);

            cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));

            // Times and values are collected side by side, index for index, so the sort below can
            // keep them paired.
            for (Datapoint dp : result.getDatapoints()) {
                time.add(dp.getTimestamp().getTime());

                if (ic == 1 || ic == 2)
                    data.add(dp.getMaximum());
                else
                    data.add(dp.getAverage());
            }

            /**
             * Ordering the Metric Data in ascending order of time.
             * Finding if there are any missing elements.
             * Added to array and to time stamp array with value -1 (means there is no data available).
             */
            for (int i = 0; i < time.size(); i++) {
                int j;
                // Each bubble-sort pass swaps time and data together and carries the largest
                // unsorted timestamp to index time.size()-i-1. After the loop, j equals
                // time.size()-i.
                for (j = 1; j < time.size() - i; j++) {

                    if (time.get(j - 1) > time.get(j)) {
                        long temp1 = time.get(j - 1);
                        time.set(j - 1, time.get(j));
                        time.set(j, temp1);

                        double temp2 = data.get(j - 1);
                        data.set(j - 1, data.get(j));
                        data.set(j, temp2);
                    }
                }
                // From the second pass on, time[j-1] and time[j] are both in their final places,
                // so their spacing is checked. With period 300, samples at 12:00 and 12:15 differ
                // by 900000 ms, which is more than 300000, so one filler at 12:05 with value -1
                // goes between them. A gap of several periods still gets a single filler.
                if (i > 0 && Math.abs(time.get(j) - time.get(j - 1)) > period * 1000) {

                    time.add(j, time.get(j - 1) + (period * 1000));


                    data.add(j, -1.0);
                    // The extra increment offsets the grown size, so the next pass stops at the
                    // same index it would have reached without the insertion.
                    i++;
                }
            }

            // Exposed through the shared field because the method returns only the values; the
            // caller reads it straight after this call.
            timeArray = time;


        } catch (AmazonClientException e) {
            // Broadcasts 401, stops the service and returns null as this window's entry. Other
            // exceptions return whatever values were collected before the failure.
            sendMessage(401);
            stopSelf();
            data = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    @Override
    public boolean stopService(Intent name) {
        stopSelf();
        return super.stopService(name);
    }

    // Fetches the instance details and the metrics for each time range in background.
    private class MetricsAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the main thread after each publishProgress, so the object is broadcast once per
         * completed window.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            sendMessage();
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... temp) {

            // Makes the first window this task publishes go out as LOAD or LOAD_DRAWER.
            first = true;
            try {
                sendMessage(DetailsBaseActivity.SHOW_REFRESH);
                // Details are fetched first because detailsFetched gates the status codes sent
                // after them.
                setInstanceDetails(obj);

                // Windows run in order: live at 300 seconds per point, day at 900 seconds, and
                // week and two weeks at 3600 seconds. k is also the index each metric list gets
                // for the window.
                for (int k = 0; k < 4; k++) {
                    if (isCancelled()) return null;

                    timeArray = new ArrayList<>();
                    if (k == 0) {
                        period = 300;
                        startTime = liveStartTime;
                    } else if (k == 1) {
                        period = 900;
                        startTime = dayStartTime;
                    } else if (k == 2) {
                        period = 3600;
                        startTime = weekStartTime;
                    } else if (k == 3) {
                        period = 3600;
                        startTime = week2StartTime;
                    }


                    // Five metrics per window, with ic indexing the ec2_metrics array.
                    for (int ic = 0; ic < 5; ic++) {
                        if (isCancelled()) return null;
                        statisticNames = new ArrayList<>();
                        // The statistic set here must match the one fetchLiveData reads for the
                        // same ic.
                        if (ic == 1 || ic == 2)
                            statisticNames.add("Maximum");
                        else
                            statisticNames.add("Average");

                        request.setStatistics(statisticNames);
                        liveData = fetchLiveData(ic, period, startTime.getTimeInMillis(), k);
                        // Checked again after the request, so a cancelled task stores nothing from
                        // it.
                        if (isCancelled()) return null;

                        if (ic == 0) {

                            // Only the first metric's timestamps are kept as the window's time
                            // axis, taken before the next fetch replaces timeArray. The other
                            // metrics' gap-filled data may differ in length from it.
                            if (k == 0)
                                obj.setLiveTime(timeArray);
                            else if (k == 1)
                                obj.setDayTime(timeArray);
                            else if (k == 2)
                                obj.setWeekTime(timeArray);
                            else if (k == 3)
                                obj.setWeek2Time(timeArray);
                            // The list is set on the object again after each add, so the object
                            // refers to this start's lists.
                            cpuList.add(liveData);
                            obj.setcpuList(cpuList);
                        } else if (ic == 1) {
                            netinList.add(liveData);
                            obj.setnetinList(netinList);

                        } else if (ic == 2) {
                            netoutList.add(liveData);
                            obj.setnetoutList(netoutList);

                        } else if (ic == 3) {
                            diskreadList.add(liveData);
                            obj.setdiskreadList(diskreadList);
                        } else if (ic == 4) {
                            diskWriteList.add(liveData);
                            obj.setdiskwriteList(diskWriteList);
                        }
                    }
                    if (!isCancelled()) {
                        // Publishes the partial result after each window. An uncancelled run makes
                        // four broadcasts: the first as LOAD or LOAD_DRAWER and the rest as
                        // UPDATE.
                        publishProgress();
                    }
                }
                // Tells receivers the whole run has finished.
                sendMessage(DetailsBaseActivity.HIDE_REFRESH);
                if (!refresh)
                    refresh = true;
            } catch (AmazonClientException e) {
                sendMessage(401);
                stopSelf();
            } catch (Exception e) {
                // Any other failure is reported as 401 as well, but here the service keeps
                // running.
                sendMessage(401);
            }
            return null;
        }
    }
}
