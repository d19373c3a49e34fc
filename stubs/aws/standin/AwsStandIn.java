/*
 * Stand-in for AWS, not AWS: a plain local HTTPS server on 127.0.0.1:443 that answers the EC2 query
 * API (XML) and the CloudWatch RPC v2 CBOR API calls the app makes, from aws-data.txt beside it.
 * stubs/hosts points the app's ec2.<region> and monitoring.<region> hosts here. The region comes
 * from the Host header; a request signed with another access key id gets 401 AuthFailure.
 */
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AwsStandIn implements HttpHandler {

    public static final File DATA = new File("stubs/aws/standin/aws-data.txt");
    private static final String EC2_NS = "http://ec2.amazonaws.com/doc/2016-11-15/";
    private static final Pattern ACCESS_KEY = Pattern.compile("Credential=([^/]+)/");
    private static final ObjectMapper CBOR = new ObjectMapper(new CBORFactory());
    private static final Map<String, Integer> STATE_CODES = new HashMap<String, Integer>();

    static {
        STATE_CODES.put("pending", 0);
        STATE_CODES.put("running", 16);
        STATE_CODES.put("shutting-down", 32);
        STATE_CODES.put("terminated", 48);
        STATE_CODES.put("stopping", 64);
        STATE_CODES.put("stopped", 80);
    }

    private static HttpsServer server;
    private static final List<Map<String, String>> records = new ArrayList<Map<String, String>>();

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        reset();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        SSLContext context = selfSignedContext();
        // Sets the JDK's TLS tables up now, before Robolectric puts Conscrypt first among the providers.
        context.createSSLEngine().getSupportedCipherSuites();
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", new AwsStandIn());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop(0);
            }
        });
    }

    /** Reads aws-data.txt again, undoing every action taken since. */
    public static synchronized void reset() throws IOException {
        records.clear();
        for (String line : Files.readAllLines(DATA.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> record = new LinkedHashMap<String, String>();
            record.put("kind", parts[0]);
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq < parts[i].length() - 1) record.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            records.add(record);
        }
    }

    /** The given field of the one credentials record: accessKeyId or secretAccessKey. */
    public static synchronized String credential(String field) {
        return select("credentials", null, null, null).get(0).get(field);
    }

    /** The current state name of an instance, e.g. running, or null if there is none. */
    public static synchronized String state(String instanceId) {
        List<Map<String, String>> found = select("instance", null, "id", instanceId);
        return found.isEmpty() ? null : found.get(0).get("state");
    }

    /** How many RebootInstances calls reached an instance since the last reset. */
    public static synchronized int reboots(String instanceId) {
        String count = select("instance", null, "id", instanceId).get(0).get("reboots");
        return count == null ? 0 : Integer.parseInt(count);
    }

    private static List<Map<String, String>> select(String kind, String region, String field, String value) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> record : records) {
            if (record.get("kind").equals(kind) && (region == null || region.equals(record.get("region")))
                    && (field == null || value.equals(record.get(field)))) {
                found.add(record);
            }
        }
        return found;
    }

    private static SSLContext selfSignedContext() throws Exception {
        File store = File.createTempFile("aws-stand-in", ".p12");
        store.delete();
        store.deleteOnExit();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "aws", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=amazonaws.com", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
        drain(process.getInputStream());
        if (process.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(store);
        try {
            keyStore.load(in, "standin".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static byte[] drain(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
            String service = host.substring(0, host.indexOf('.'));
            String region = host.split("\\.")[1];
            byte[] body = drain(exchange.getRequestBody());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Matcher key = ACCESS_KEY.matcher(authorization == null ? "" : authorization);
            // Only the access key id in the Credential part of the Authorization header is
            // compared with the credentials record; the signature is never checked and the secret
            // key is never used, unlike AWS, which rejects a request whose Signature Version 4
            // signature does not match the secret.
            boolean known = key.find() && key.group(1).equals(credential("accessKeyId"));
            if (service.equals("monitoring")) {
                String path = exchange.getRequestURI().getPath();
                String operation = path.substring(path.lastIndexOf('/') + 1);
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                int status = 200;
                if (!known) {
                    status = 401;
                    reply.put("__type", "AuthFailure");
                    reply.put("message", "The security token included in the request is invalid.");
                } else if (operation.equals("DescribeAlarms")) {
                    reply = alarms(region, body.length == 0 ? new HashMap<String, Object>() : CBOR.readValue(body, Map.class));
                } else if (operation.equals("GetMetricStatistics")) {
                    reply = metricStatistics(region, CBOR.readValue(body, Map.class));
                } else {
                    status = 400;
                    reply.put("__type", "InvalidAction");
                }
                exchange.getResponseHeaders().set("Content-Type", "application/cbor");
                exchange.getResponseHeaders().set("smithy-protocol", "rpc-v2-cbor");
                send(exchange, status, CBOR.writeValueAsBytes(reply));
            } else {
                Map<String, String> params = form(new String(body, StandardCharsets.UTF_8) + "&" + exchange.getRequestURI().getRawQuery());
                String xml;
                int status = 200;
                if (!known) {
                    status = 401;
                    xml = error("AuthFailure", "AWS was not able to validate the provided access credentials");
                } else {
                    xml = ec2(region, params);
                    if (xml == null) {
                        status = 400;
                        xml = error("InvalidInstanceID.NotFound", "The instance ID does not exist");
                    }
                }
                exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
                send(exchange, status, xml.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, error("InternalError", String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("x-amzn-RequestId", "stand-in");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /** The indexed values of a query list such as InstanceId.1, InstanceId.2. */
    private static List<String> list(Map<String, String> params, String prefix) {
        List<String> values = new ArrayList<String>();
        for (int i = 1; params.containsKey(prefix + i); i++) values.add(params.get(prefix + i));
        return values;
    }

    private static String error(String code, String message) {
        return "<Response><Errors><Error><Code>" + code + "</Code><Message>" + escape(message)
                + "</Message></Error></Errors><RequestID>stand-in</RequestID></Response>";
    }

    private static synchronized String ec2(String region, Map<String, String> params) {
        String action = params.get("Action");
        StringBuilder xml = new StringBuilder("<" + action + "Response xmlns=\"" + EC2_NS + "\"><requestId>stand-in</requestId>");
        if (action.equals("DescribeInstances")) {
            List<String> ids = list(params, "InstanceId.");
            xml.append("<reservationSet>");
            for (Map<String, String> instance : select("instance", region, null, null)) {
                if (!ids.isEmpty() && !ids.remove(instance.get("id"))) continue;
                // Each instance gets its own reservation named after its id, with a fixed owner,
                // unlike EC2, where instances launched by one request share one reservation.
                xml.append("<item><reservationId>r-").append(instance.get("id").substring(2)).append("</reservationId>")
                        .append("<ownerId>123456789012</ownerId><instancesSet><item>");
                appendInstance(xml, instance);
                xml.append("</item></instancesSet></item>");
            }
            if (!ids.isEmpty()) return null;
            xml.append("</reservationSet>");
        } else if (action.equals("DescribeVolumes")) {
            List<String> attachedTo = new ArrayList<String>();
            for (int f = 1; params.containsKey("Filter." + f + ".Name"); f++) {
                if (params.get("Filter." + f + ".Name").equals("attachment.instance-id")) {
                    attachedTo.addAll(list(params, "Filter." + f + ".Value."));
                }
            }
            xml.append("<volumeSet>");
            for (Map<String, String> volume : select("volume", region, null, null)) {
                if (!attachedTo.isEmpty() && !attachedTo.contains(volume.get("instance"))) continue;
                xml.append("<item>");
                tag(xml, "volumeId", volume.get("id"));
                tag(xml, "size", volume.get("size"));
                tag(xml, "snapshotId", volume.get("snapshot"));
                tag(xml, "availabilityZone", volume.get("zone"));
                tag(xml, "status", volume.get("state"));
                tag(xml, "createTime", volume.get("created"));
                xml.append("<attachmentSet><item>");
                tag(xml, "volumeId", volume.get("id"));
                tag(xml, "instanceId", volume.get("instance"));
                tag(xml, "device", volume.get("device"));
                tag(xml, "status", "attached");
                tag(xml, "attachTime", volume.get("attached"));
                tag(xml, "deleteOnTermination", "true");
                xml.append("</item></attachmentSet>");
                tag(xml, "volumeType", volume.get("type"));
                tag(xml, "iops", volume.get("iops"));
                xml.append("</item>");
            }
            xml.append("</volumeSet>");
        } else {
            List<String> ids = list(params, "InstanceId.");
            List<Map<String, String>> targets = new ArrayList<Map<String, String>>();
            for (String id : ids) {
                List<Map<String, String>> found = select("instance", region, "id", id);
                if (found.isEmpty()) return null;
                targets.add(found.get(0));
            }
            if (action.equals("RebootInstances")) {
                for (Map<String, String> instance : targets) {
                    instance.put("reboots", String.valueOf(reboots(instance.get("id")) + 1));
                }
                xml.append("<return>true</return>");
            } else {
                // Instances move straight to running, stopped or terminated, unlike EC2, whose
                // replies to StartInstances, StopInstances and TerminateInstances report the
                // passing states pending, stopping and shutting-down first.
                String next = action.equals("StartInstances") ? "running" : action.equals("StopInstances") ? "stopped"
                        : action.equals("TerminateInstances") ? "terminated" : null;
                if (next == null) throw new IllegalArgumentException("Action " + action + " is not served here");
                xml.append("<instancesSet>");
                for (Map<String, String> instance : targets) {
                    xml.append("<item>");
                    tag(xml, "instanceId", instance.get("id"));
                    appendState(xml, "previousState", instance.get("state"));
                    if (!instance.get("state").equals("terminated")) instance.put("state", next);
                    appendState(xml, "currentState", instance.get("state"));
                    xml.append("</item>");
                }
                xml.append("</instancesSet>");
            }
        }
        return xml.append("</").append(action).append("Response>").toString();
    }

    private static void appendInstance(StringBuilder xml, Map<String, String> instance) {
        tag(xml, "instanceId", instance.get("id"));
        tag(xml, "imageId", instance.get("image"));
        appendState(xml, "instanceState", instance.get("state"));
        tag(xml, "privateDnsName", instance.get("privateDns"));
        tag(xml, "dnsName", instance.get("publicDns"));
        tag(xml, "keyName", instance.get("key"));
        tag(xml, "amiLaunchIndex", instance.get("launchIndex"));
        tag(xml, "instanceType", instance.get("type"));
        tag(xml, "launchTime", instance.get("launch"));
        xml.append("<placement><availabilityZone>").append(instance.get("zone")).append("</availabilityZone><tenancy>default</tenancy></placement>");
        tag(xml, "kernelId", instance.get("kernel"));
        tag(xml, "ramdiskId", instance.get("ramdisk"));
        tag(xml, "platform", instance.get("platform"));
        xml.append("<monitoring><state>").append(instance.get("monitoring")).append("</state></monitoring>");
        tag(xml, "vpcId", instance.get("vpc"));
        tag(xml, "privateIpAddress", instance.get("privateIp"));
        tag(xml, "ipAddress", instance.get("publicIp"));
        tag(xml, "sourceDestCheck", instance.get("sourceDestCheck"));
        tag(xml, "architecture", instance.get("architecture"));
        tag(xml, "rootDeviceType", instance.get("rootDeviceType"));
        tag(xml, "rootDeviceName", instance.get("rootDeviceName"));
        tag(xml, "virtualizationType", instance.get("virtualization"));
        tag(xml, "clientToken", instance.get("clientToken"));
        tag(xml, "hypervisor", instance.get("hypervisor"));
        tag(xml, "ebsOptimized", instance.get("ebsOptimized"));
    }

    private static void appendState(StringBuilder xml, String element, String state) {
        xml.append('<').append(element).append("><code>").append(STATE_CODES.get(state)).append("</code><name>")
                .append(state).append("</name></").append(element).append('>');
    }

    private static void tag(StringBuilder xml, String element, String value) {
        if (value != null) xml.append('<').append(element).append('>').append(escape(value)).append("</").append(element).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * One page of the region's alarms, from NextToken on: MaxRecords of them, or one where the request
     * gives none (AWS pages by 50), so that the data's paging shows. NextToken is set while more follow.
     */
    private static synchronized Map<String, Object> alarms(String region, Map<String, Object> request) throws Exception {
        List<Map<String, String>> matching = select("alarm", region, null, null);
        int from = request.get("NextToken") == null ? 0 : Integer.parseInt((String) request.get("NextToken"));
        int size = request.get("MaxRecords") == null ? 1 : ((Number) request.get("MaxRecords")).intValue();
        List<Map<String, Object>> alarms = new ArrayList<Map<String, Object>>();
        for (Map<String, String> record : matching.subList(from, Math.min(from + size, matching.size()))) {
            Map<String, Object> alarm = new LinkedHashMap<String, Object>();
            alarm.put("AlarmName", record.get("name"));
            alarm.put("AlarmDescription", record.get("description"));
            alarm.put("AlarmConfigurationUpdatedTimestamp", seconds(record.get("configured")));
            alarm.put("StateValue", record.get("state"));
            alarm.put("StateReason", record.get("reason"));
            alarm.put("StateUpdatedTimestamp", seconds(record.get("updated")));
            alarm.put("MetricName", record.get("metric"));
            alarm.put("Namespace", "AWS/EC2");
            alarm.put("Statistic", record.get("statistic"));
            Map<String, Object> dimension = new LinkedHashMap<String, Object>();
            dimension.put("Name", "InstanceId");
            dimension.put("Value", record.get("instance"));
            List<Object> dimensions = new ArrayList<Object>();
            dimensions.add(dimension);
            alarm.put("Dimensions", dimensions);
            alarm.put("Period", Integer.parseInt(record.get("period")));
            alarm.put("Unit", record.get("unit"));
            alarm.put("EvaluationPeriods", 1);
            alarm.put("Threshold", Double.parseDouble(record.get("threshold")));
            alarm.put("ComparisonOperator", "GreaterThanThreshold");
            alarms.add(alarm);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("MetricAlarms", alarms);
        if (from + size < matching.size()) reply.put("NextToken", String.valueOf(from + size));
        return reply;
    }

    private static double seconds(String isoTime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(isoTime).getTime() / 1000d;
    }

    /**
     * One datapoint per Period from StartTime up to EndTime for an instance of this region, with
     * each statistic asked for. Values follow a daily wave that depends on the instance and metric.
     */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> metricStatistics(String region, Map<String, Object> request) {
        String metric = (String) request.get("MetricName");
        String instanceId = null;
        for (Map<String, Object> dimension : (List<Map<String, Object>>) request.get("Dimensions")) {
            if ("InstanceId".equals(dimension.get("Name"))) instanceId = (String) dimension.get("Value");
        }
        long period = ((Number) request.get("Period")).longValue();
        long start = (long) ((Number) request.get("StartTime")).doubleValue();
        long end = (long) ((Number) request.get("EndTime")).doubleValue();
        List<Map<String, Object>> datapoints = new ArrayList<Map<String, Object>>();
        boolean known = "AWS/EC2".equals(request.get("Namespace")) && instanceId != null
                && !select("instance", region, "id", instanceId).isEmpty();
        double scale = metric.equals("CPUUtilization") ? 100 : metric.startsWith("Network") ? 8e6 : 4e6;
        int seed = Math.abs((instanceId + metric).hashCode());
        for (long t = start; known && t < end; t += period) {
            double wave = 0.5 + 0.35 * Math.sin((t % 86400) / 86400d * 2 * Math.PI + seed % 7) + (seed % 10) / 100d;
            double average = Math.round(wave * scale * 100) / 100d;
            Map<String, Object> point = new LinkedHashMap<String, Object>();
            point.put("Timestamp", (double) t);
            for (Object statistic : (List<Object>) request.get("Statistics")) {
                double value = statistic.equals("Maximum") ? average * 1.2 : statistic.equals("Minimum") ? average * 0.8
                        : statistic.equals("Sum") ? average * period / 60 : statistic.equals("SampleCount") ? period / 60d : average;
                point.put((String) statistic, Math.min(value, metric.equals("CPUUtilization") ? 100 : value));
            }
            point.put("Unit", metric.equals("CPUUtilization") ? "Percent" : "Bytes");
            datapoints.add(point);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("Label", metric);
        reply.put("Datapoints", datapoints);
        return reply;
    }
}
