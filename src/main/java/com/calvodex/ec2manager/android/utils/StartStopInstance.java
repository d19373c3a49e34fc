/*
 * Sends start, stop, terminate and reboot calls for a single EC2 instance. Each public method
 * launches its own AsyncTask and returns at once. The background step builds a fresh
 * AmazonEC2Client from LoginUtil's keys, points it at the region's endpoint and sends a request
 * holding the one id. No result or error reaches the caller.
 */
package com.calvodex.ec2manager.android.utils;

import android.os.AsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.RebootInstancesRequest;
import com.amazonaws.services.ec2.model.StartInstancesRequest;
import com.amazonaws.services.ec2.model.StopInstancesRequest;
import com.amazonaws.services.ec2.model.TerminateInstancesRequest;

import java.util.ArrayList;

//Class for start,stop,terminate an instance in AWS
public class StartStopInstance {
    /**
     * Keys are read inside doInBackground, so a task uses whatever credentials LoginUtil holds
     * when it runs, not when it was queued.
     */
    static LoginUtil loginUtil = LoginUtil.INSTANCE;
    static boolean start;
    static String instanceId;



    /**
     * Fire-and-forget: the call returns before the request is sent, and every call to any of these
     * methods starts a separate task with its own client.
     */
    public static void startInstance(final String id, final String regionName) {
        //Creating an async task to perform start instance
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    AmazonEC2Client ec2Client = new AmazonEC2Client(new BasicAWSCredentials(loginUtil.getAccessKey(), loginUtil.getSecretKey()));
                    ec2Client.setEndpoint("https://ec2." + regionName + ".amazonaws.com");
                    ArrayList<String> startList = new ArrayList<>();
                    startList.add(id);
                    StartInstancesRequest startInstancesRequest = new StartInstancesRequest(startList);
                    ec2Client.startInstances(startInstancesRequest);

                } catch (Exception e) {
                    // Any exception, such as a rejected request or bad credentials, is only
                    // printed; the caller learns nothing about the outcome.
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();
    }

    /**
     * Same steps as startInstance, sending a StopInstancesRequest for the one id.
     */
    public static void stopInstance(final String id, final String regionName) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    AmazonEC2Client ec2Client = new AmazonEC2Client(new BasicAWSCredentials(loginUtil.getAccessKey(), loginUtil.getSecretKey()));
                    ec2Client.setEndpoint("https://ec2." + regionName + ".amazonaws.com");

                    ArrayList<String> stopList = new ArrayList<>();
                    stopList.add(id);
                    StopInstancesRequest stopInstancesRequest = new StopInstancesRequest(stopList);
                    ec2Client.stopInstances(stopInstancesRequest);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();


    }

    /**
     * Same steps as startInstance with a TerminateInstancesRequest; nothing in this method asks
     * for confirmation before sending it.
     */
    public static void terminateInstance(final String id, final String regionName) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    AmazonEC2Client ec2Client = new AmazonEC2Client(new BasicAWSCredentials(loginUtil.getAccessKey(), loginUtil.getSecretKey()));
                    ec2Client.setEndpoint("https://ec2." + regionName + ".amazonaws.com");

                    ArrayList<String> terminateList = new ArrayList<>();
                    terminateList.add(id);
                    TerminateInstancesRequest terminateInstancesRequest = new TerminateInstancesRequest(terminateList);
                    ec2Client.terminateInstances(terminateInstancesRequest);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();

    }

    /**
     * Same steps as startInstance with a RebootInstancesRequest for the one id.
     */
    public static void rebootInstance(final String id, final String regionName){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    AmazonEC2Client ec2Client = new AmazonEC2Client(new BasicAWSCredentials(loginUtil.getAccessKey(), loginUtil.getSecretKey()));
                    ec2Client.setEndpoint("https://ec2."+ regionName + ".amazonaws.com");

                    ArrayList<String> rebootList = new ArrayList<>();
                    rebootList.add(id);
                    RebootInstancesRequest rebootInstancesRequest = new RebootInstancesRequest(rebootList);
                    ec2Client.rebootInstances(rebootInstancesRequest);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();

    }
}
