/*
 * Keeps a static, table-backed registry of online service providers and turns provider lists into
 * XML text and back. register stores each provider under keyOf, which joins the provider type's
 * enum name to the provider name with no separator. serialize writes a list with XMLEncoder into a
 * UTF-8 string, and deserialize reads such a string back with XMLDecoder.
 */
package org.bridemex.globonote.impl.core;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;

import org.bridemex.globonote.core.dao.OnlineServiceProvider;

public final class ProviderStore {

	private static Hashtable<String, OnlineServiceProvider> providers = new Hashtable<String, OnlineServiceProvider>();

	public static String serialize(List<OnlineServiceProvider> pp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder xmle = new XMLEncoder(out);
		xmle.writeObject(pp);
		xmle.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static List<OnlineServiceProvider> deserialize(String xml) {
		// A null or empty string returns null instead of an empty list, and any error while
		// decoding also returns null.
		if (xml == null || xml.isEmpty())
			return null;

		List<OnlineServiceProvider> pp = null;
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
		XMLDecoder xmld = new XMLDecoder(in);
		try {
			pp = (List<OnlineServiceProvider>) xmld.readObject();
		}
		catch (Exception e) {
			// unreadable data yields null
		}
		finally {
			xmld.close();
		}
		return pp;
	}

	public static OnlineServiceProvider get(String key) {
		return providers.get(key);
	}

	public static void clear() {
		providers.clear();
	}

	public static void register(OnlineServiceProvider provider) {
		// Registering a second provider with the same type and name replaces the first one.
		providers.put(keyOf(provider), provider);
	}

	public static String keyOf(OnlineServiceProvider provider) {
		return provider.getProviderType().name() + provider.getName();
	}
}
