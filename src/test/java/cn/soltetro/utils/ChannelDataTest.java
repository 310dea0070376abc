/*
 * Checks ChannelData's equality and serialization. Two blank instances are equal, and a differing
 * id or a null argument makes equals false. A serialized copy stays equal to its source but not to
 * a blank instance.
 */
package cn.soltetro.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ChannelDataTest {

	@Test
	public void equalWhenAllFourIdsMatch() {
		ChannelData other = new ChannelData();
		assertTrue(new ChannelData().equals(other));
		other.setChannelSubId("5106");
		assertFalse(new ChannelData().equals(other));
		assertFalse(new ChannelData().equals((ChannelData) null));
	}

	@Test
	public void survivesSerialization() throws Exception {
		ChannelData channel = new ChannelData();
		channel.setSysId("1");
		channel.setPubId("2");
		channel.setChannelId("3");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(channel);
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		ChannelData copy = (ChannelData) in.readObject();
		assertTrue(channel.equals(copy));
		// This shows the ids survived the round trip, since a blank instance differs from the
		// copy.
		assertFalse(new ChannelData().equals(copy));
	}
}
