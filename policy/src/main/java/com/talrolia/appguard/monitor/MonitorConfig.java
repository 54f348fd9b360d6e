/*
 * Reads and writes a per-app XML settings file with the XmlPull API: a monitor version plus, for
 * each policy id, a PolicyConfig of boolean and string-list values. read fills the fields from a
 * stream, and write serializes them. The static init and updateMonitorVersion combine the two,
 * either copying a defaults file with a new version or changing the version in place.
 */
package com.talrolia.appguard.monitor;

import android.util.Xml;

import com.talrolia.appguard.monitor.policy.PolicyConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Per-app settings file: the monitor version and one PolicyConfig per policy identifier.
 * <pre>
 * &lt;monitor version="5"&gt;
 *   &lt;policy id="InternetPolicy"&gt;
 *     &lt;boolean key="disabled" value="false"/&gt;
 *     &lt;list key="hosts"&gt;&lt;item&gt;example.com&lt;/item&gt;&lt;/list&gt;
 *   &lt;/policy&gt;
 * &lt;/monitor&gt;
 * </pre>
 */
public class MonitorConfig {
	/**
	 * Stays 0 when no monitor tag is read.
	 */
	private int monitorVersion;
	/**
	 * Sorted by policy id, so write emits policies in id order; a repeated id keeps the later
	 * policy.
	 */
	private final Map<String, PolicyConfig> policies = new TreeMap<String, PolicyConfig>();

	public void read(File file) throws IOException, XmlPullParserException {
		read(new FileInputStream(file));
	}

	private void read(InputStream in) throws IOException, XmlPullParserException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			// The current policy and list receive the boolean, list and item tags that follow, so
			// those must come after a policy tag, and an item after a list tag.
			PolicyConfig policy = null;
			List<String> list = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only start tags matter; nesting is tracked through policy and list, not through
				// end tags.
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Read for every tag, but used only by boolean and list.
				String key = parser.getAttributeValue(null, "key");
				if ("monitor".equals(name)) {
					// A missing or non-numeric version attribute throws NumberFormatException.
					monitorVersion = Integer.parseInt(parser.getAttributeValue(null, "version"));
				} else if ("policy".equals(name)) {
					policy = new PolicyConfig();
					policies.put(parser.getAttributeValue(null, "id"), policy);
				} else if ("boolean".equals(name)) {
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// value, or a missing one, gives false.
					policy.put(key, Boolean.valueOf(parser.getAttributeValue(null, "value")));
				} else if ("list".equals(name)) {
					list = new LinkedList<String>();
					policy.put(key, list);
				} else if ("item".equals(name)) {
					// nextText reads the item's text and moves past its end tag.
					list.add(parser.nextText());
				}
			}
		} finally {
			// The stream is closed even when parsing fails.
			in.close();
		}
	}

	/**
	 * Writes the config and closes the stream.
	 */
	public void write(OutputStream out) throws IOException {
		try {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "utf-8");
			xml.startDocument("utf-8", null);
			xml.startTag(null, "monitor").attribute(null, "version", String.valueOf(monitorVersion));
			for (Map.Entry<String, PolicyConfig> policy : policies.entrySet()) {
				xml.startTag(null, "policy").attribute(null, "id", policy.getKey());
				for (Map.Entry<String, Object> entry : policy.getValue().entrySet()) {
					Object value = entry.getValue();
					// Values other than lists and booleans are not written.
					if (value instanceof List) {
						xml.startTag(null, "list").attribute(null, "key", entry.getKey());
						for (Object item : (List) value) {
							// Each item is written through String.valueOf.
							xml.startTag(null, "item").text(String.valueOf(item)).endTag(null, "item");
						}
						xml.endTag(null, "list");
					} else if (value instanceof Boolean) {
						xml.startTag(null, "boolean").attribute(null, "key", entry.getKey())
							.attribute(null, "value", value.toString()).endTag(null, "boolean");
					}
				}
				xml.endTag(null, "policy");
			}
			xml.endTag(null, "monitor");
			xml.endDocument();
		} finally {
			out.close();
		}
	}

	public int getMonitorVersion() {
		return monitorVersion;
	}

	public PolicyConfig getPolicyConfig(String id) {
		// Returns null for an id the file did not contain.
		return policies.get(id);
	}

	public void putPolicyConfig(String id, PolicyConfig config) {
		// Replaces any config already held under that id.
		policies.put(id, config);
	}

	/**
	 * Writes the default config with the given version; closes both streams.
	 */
	public static void init(InputStream defaults, OutputStream out, int monitorVersion)
			throws IOException, XmlPullParserException {
		MonitorConfig config = new MonitorConfig();
		// Policies come from the defaults; only the version is replaced.
		config.read(defaults);
		config.monitorVersion = monitorVersion;
		config.write(out);
	}

	public static void updateMonitorVersion(File file, int monitorVersion)
			throws IOException, XmlPullParserException {
		MonitorConfig config = new MonitorConfig();
		// The file is read in full before FileOutputStream opens it, because opening it truncates
		// the file.
		config.read(file);
		config.monitorVersion = monitorVersion;
		config.write(new FileOutputStream(file));
	}
}
