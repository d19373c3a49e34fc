/*
 * Collects what is shown for one instance: descriptive attributes as strings, its attached
 * volumes, and series for CPU, network in and out, and disk read and write. Most descriptive
 * setters turn null into an empty string, so those getters return "" rather than null. The series
 * come in two shapes: lists of ArrayList<Double> with four separate ArrayList<Long> time lists,
 * and lists of LinkedHashMap keyed by Long. Each series setter and setEbsList stores the given
 * reference and each getter returns the live object, so callers share that data with this object.
 */
package com.calvodex.ec2manager.android.modal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Each string field starts as "" so a partly filled instance still returns non-null values, except
 * where zone or regionName are later set to null.
 */
public class InstanceDetails implements Serializable{
	private String instanceId = "";
	private String cloudWatch = "";
	private String status = "";	
	private String ipAddress = "";
	private String zone = "";
	private String architecture = "";
	private String launchTime = "";
	private String instanceType = "";
	private String keyName = "";
	private String publicDnsName = "";
	private String regionName = "";	
	private String vpcId = "";
	private String ami = "";
	private String clientToken = "";
	private String ebsOptimized = "";
	private String hypervisor = "";
	private String kernelId = "";
	private String platform = "";
	private String privateDnsName = "";
	private String privateIpAddress = "";
	private String ramdiskId = "";
	private String rootDeviceName = "";
	private String rootDeviceType = "";
	private String sourceDestCheck = "";
	private String virtualizationType = "";
	
	/**
	 * Starts as an empty list; because this class is Serializable, every volume stored here must
	 * be serializable too, which EBSVolume is.
	 */
	List<EBSVolume> ebsVolumeList=new ArrayList<EBSVolume>();

	/**
	 * Unlike setInstanceId, this stores tins as given, so a null argument leaves instanceId null.
	 * The nine series lists are created here rather than at their declarations, so each
	 * constructor must build them or the getters would return null.
	 */
	public InstanceDetails(String tins) {
		instanceId=tins;	
		cpuList=new ArrayList<ArrayList<Double>>();
		netinList=new ArrayList<ArrayList<Double>>();
		netoutList=new ArrayList<ArrayList<Double>>();
		diskreadList=new ArrayList<ArrayList<Double>>();
		diskwriteList=new ArrayList<ArrayList<Double>>();
		liveTime =new ArrayList<Long>();
		dayTime =new ArrayList<Long>();
		weekTime =new ArrayList<Long>();
		week2Time=new ArrayList<Long>();
	}
	
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to it show up here.
	 */
	public void setEbsList(List<EBSVolume> ebsVolumeList){
		this.ebsVolumeList=ebsVolumeList;
	}

	public List<EBSVolume> getEbsList(){
		return ebsVolumeList;
	}
	
	/**
	 * Leaves instanceId as "" and builds the same empty series as the other constructor.
	 */
	public InstanceDetails() {
		cpuList=new ArrayList<ArrayList<Double>>();
		netinList=new ArrayList<ArrayList<Double>>();
		netoutList=new ArrayList<ArrayList<Double>>();
		diskreadList=new ArrayList<ArrayList<Double>>();
		diskwriteList=new ArrayList<ArrayList<Double>>();
		liveTime =new ArrayList<Long>();
		dayTime =new ArrayList<Long>();
		weekTime =new ArrayList<Long>();
		week2Time=new ArrayList<Long>();
	}

	/**
	 * Four separate time lists; nothing in this class ties their lengths to the value lists, so
	 * keeping them consistent is up to the caller.
	 */
	ArrayList<Long> liveTime,dayTime,weekTime,week2Time;
		
	/**
	 * Replaces the reference; a null argument is stored and later returned as null.
	 */
	public void setLiveTime(ArrayList<Long> tTime){
		liveTime=tTime;
	}
	
	public ArrayList<Long> getLiveTime(){
		return liveTime;
	}

	public void setDayTime(ArrayList<Long> tTime){
		dayTime=tTime;
	}
	
	public ArrayList<Long> getDayTime(){
		return dayTime;
	}
	
	public void setWeekTime(ArrayList<Long> tTime){
		weekTime=tTime;
	}
	
	public ArrayList<Long> getWeekTime(){
		return weekTime;
	}
	
	public void setWeek2Time(ArrayList<Long> tTime){
		week2Time=tTime;
	}
	
	public ArrayList<Long> getWeek2Time(){
		return week2Time;
	}
	
	/**
	 * Each element is one series of Double values, so the outer list can hold several series per
	 * metric.
	 */
	List<ArrayList<Double>> cpuList,netinList,netoutList,diskreadList,diskwriteList;
	
	public void setcpuList(List<ArrayList<Double>> tList){		
		cpuList=tList;
	}
	
	public List<ArrayList<Double>> getcpuList(){		
		return cpuList;
	}
	
	public void setnetinList(List<ArrayList<Double>> tList){		
		netinList=tList;
	}
	
	public List<ArrayList<Double>> getnetinList(){		
		return netinList;
	}
	
	public void setnetoutList(List<ArrayList<Double>> tList){		
		netoutList=tList;
	}
	
	public List<ArrayList<Double>> getnetoutList(){		
		return netoutList;
	}
	
	public void setdiskreadList(List<ArrayList<Double>> tList){		
		diskreadList=tList;
	}
	
	public List<ArrayList<Double>> getdiskreadList(){		
		return diskreadList;
	}
	
	public void setdiskwriteList(List<ArrayList<Double>> tList){		
		diskwriteList=tList;
	}
	
	public List<ArrayList<Double>> getdiskwriteList(){		
		return diskwriteList;
	}
	
	/**
	 * Created at declaration, so both constructors start with empty lists; each LinkedHashMap
	 * returns its Long keys in the order they were put, keeping points in insertion order when
	 * iterated.
	 */
	List<LinkedHashMap<Long,Double>> cpuMap=new ArrayList<LinkedHashMap<Long,Double>>(), netinMap=new ArrayList<LinkedHashMap<Long,Double>>(), netoutMap=new ArrayList<LinkedHashMap<Long,Double>>(),
			diskreadMap=new ArrayList<LinkedHashMap<Long,Double>>(), diskwriteMap=new ArrayList<LinkedHashMap<Long,Double>>();
	
	Set entrySet;
	
	public void setcpuMap(List<LinkedHashMap<Long,Double>> tMap){
		// The new list replaces the old one, which is left as it is for anyone still holding it.
		cpuMap=tMap;
	}
	
	public List<LinkedHashMap<Long,Double>> getcpuMap(){		
		return cpuMap;
	}
	
	public void setnetinMap(List<LinkedHashMap<Long,Double>> tMap){
		// Same replace behaviour as setcpuMap.
		netinMap=tMap;
	}
	
	public List<LinkedHashMap<Long,Double>> getnetinMap(){		
		return netinMap;
	}
	
	public void setnetoutMap(List<LinkedHashMap<Long,Double>> tMap){
		// Same replace behaviour as setcpuMap.
		netoutMap=tMap;
	}
	
	public List<LinkedHashMap<Long,Double>> getnetoutMap(){		
		return netoutMap;
	}
	
	public void setdiskreadMap(List<LinkedHashMap<Long,Double>> tMap){
		// Same replace behaviour as setcpuMap.
		diskreadMap=tMap;
	}
	
	public List<LinkedHashMap<Long,Double>> getdiskreadMap(){		
		return diskreadMap;
	}
	
	public void setdiskwriteMap(List<LinkedHashMap<Long,Double>> tMap){
		// Same replace behaviour as setcpuMap.
		diskwriteMap=tMap;
	}
	
	public List<LinkedHashMap<Long,Double>> getdiskwriteMap(){		
		return diskwriteMap;
	}
	
	/**
	 * Example: setInstanceId(null) stores "", so getInstanceId() returns an empty string instead
	 * of null.
	 */
	public void setInstanceId(String tInsId) {
		instanceId = (tInsId == null) ? "" : tInsId;
	}
	
	public String getInstanceId() {
		return instanceId;
	}
	
	public String getArchitecture() {
		return architecture;
	}
	
	public String getCloudWatch() {
		return cloudWatch;
	}
	
	public String getStatus() {
		return status;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getZone() {
		return zone;
	}
	
	public void setArchitecture(String architecture) {
		this.architecture = (architecture == null) ? "" : architecture;
	}
	
	public void setCloudWatch(String cloudWatch) {
		this.cloudWatch = (cloudWatch == null) ? "" : cloudWatch;
	}
	
	public void setIpAddress(String ipAddress) {
		this.ipAddress =(ipAddress == null) ? "" : ipAddress;
	}
	
	public void setStatus(String status) {
		this.status = (status == null) ? "" : status;
	}

	/**
	 * Stores null as null, unlike most setters here, so getZone can return null after this call
	 * even though the field starts as "".
	 */
	public void setZone(String zone) {
		this.zone = zone;
	}
	
	public String getLaunchTime() {
		return launchTime;
	}

	/**
	 * Launch time is kept as text; nothing here parses or checks its format.
	 */
	public void setLaunchTime(String launchTime) {
		this.launchTime = (launchTime == null) ? "" : launchTime;
	}

	
	public String getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(String instanceType) {
		this.instanceType = (instanceType == null) ? "" : instanceType;
	}
	
	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = (keyName == null) ? "" : keyName;
	}

	
	public String getPublicDnsName() {
		return publicDnsName;
	}

	public void setPublicDnsName(String publicDnsName) {
		this.publicDnsName = (publicDnsName == null) ? "" : publicDnsName;
	}


	public String getVpcId() {
		return vpcId;
	}

	public void setVpcId(String vpcId) {
		this.vpcId = (vpcId == null) ? "" : vpcId;
	}

	
	public String getKernelId() {
		return kernelId;
	}

	public void setKernelId(String kernelId) {
		this.kernelId = (kernelId == null) ? "" : kernelId;
	}

	
	public String getClientToken() {
		return clientToken;
	}

	public void setClientToken(String clientToken) {
		this.clientToken = (clientToken == null) ? "" : clientToken;
	}

	
	public String getEbsOptimized() {
		return ebsOptimized;
	}

	public void setEbsOptimized(String ebsOptimized) {
		this.ebsOptimized = (ebsOptimized == null) ? "" : ebsOptimized;
	}

	
	public String getHypervisor() {
		return hypervisor;
	}

	public void setHypervisor(String hypervisor) {
		this.hypervisor = (hypervisor == null) ? "" : hypervisor;
	}

	
	public String getAmi() {
		return ami;
	}

	public void setAmi(String ami) {
		this.ami = (ami == null) ? "" : ami;
	}

	
	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = (platform == null) ? "" : platform;
	}

	
	public String getPrivateIpAddress() {
		return privateIpAddress;
	}

	public void setPrivateIpAddress(String privateIpAddress) {
		this.privateIpAddress = (privateIpAddress == null) ? "" : privateIpAddress;
	}

	
	public String getRamdiskId() {
		return ramdiskId;
	}

	public void setRamdiskId(String ramdiskId) {
		this.ramdiskId = (ramdiskId == null) ? "" : ramdiskId;
	}

	
	public String getPrivateDnsName() {
		return privateDnsName;
	}

	public void setPrivateDnsName(String privateDnsName) {
		this.privateDnsName = (privateDnsName == null) ? "" : privateDnsName;
	}

	
	public String getRootDeviceName() {
		return rootDeviceName;
	}

	public void setRootDeviceName(String rootDeviceName) {
		this.rootDeviceName = (rootDeviceName == null) ? "" : rootDeviceName;
	}

	
	public String getSourceDestCheck() {
		return sourceDestCheck;
	}

	public void setSourceDestCheck(String sourceDestCheck) {
		this.sourceDestCheck = (sourceDestCheck == null) ? "" : sourceDestCheck;
	}

	
	public String getRootDeviceType() {
		return rootDeviceType;
	}

	public void setRootDeviceType(String rootDeviceType) {
		this.rootDeviceType = (rootDeviceType == null) ? "" : rootDeviceType;
	}

	
	public String getVirtualizationType() {
		return virtualizationType;
	}

	public void setVirtualizationType(String virtualizationType) {
		this.virtualizationType = (virtualizationType == null) ? "" : virtualizationType;
	}
	
	public String getRegionName() {
		return regionName;
	}

	/**
	 * Like setZone, passes null through unchanged, so getRegionName may return null.
	 */
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
