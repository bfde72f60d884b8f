/*
 * Checks the ON streams and clients apart from the game. Values written to ONOutputStream come
 * back from ONInputStream in order. A command client's stream reaches a stream client over
 * loopback with matching progress. A sender's cancel and disconnect end the transfer and its
 * threads. The listeners are proxies that log each call into lists the test thread polls, since
 * the calls arrive on the clients' own threads.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import ru.prilazo.client2.ONACBaseClient;
import ru.prilazo.client2.ONACListeners;
import ru.prilazo.client2.ONACStreamClient;
import ru.prilazo.client2.ONAClientFactory;
import ru.prilazo.client2.ONACommandClient;
import ru.prilazo.stream.ONInputStream;
import ru.prilazo.stream.ONOutputStream;

/**
 * The debug link's streams and clients, which no game flow reaches: values written and read back,
 * and transfers between two clients on this machine.
 */
public class ONAClientTest {

	@Test
	public void binaryBytesReadBackAndTheNextValueWithThem() throws Exception {
		// bytes(256) holds each byte value once.
		byte[] data = bytes(256);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		ONOutputStream out = new ONOutputStream(wire);
		// The source gives its bytes in two reads
		out.writeStream(new SequenceInputStream(new ByteArrayInputStream(data, 0, 100), new ByteArrayInputStream(data, 100, 156)), data.length);
		// The bytes and the string that follow the stream show that readStream took exactly 256
		// bytes and left the rest aligned.
		out.writeBytes(data);
		out.writeString("end");
		ONInputStream in = new ONInputStream(new ByteArrayInputStream(wire.toByteArray()));
		// Values are read back in the order they were written.
		assertArrayEquals(data, in.readStream());
		assertArrayEquals(data, in.readBytes());
		assertEquals("end", in.readString());
	}

	@Test
	public void sendsAStreamGivenInChunksAndReportsItsProgress() throws Exception {
		byte[] data = bytes(10000);
		List<List<Object>> sent = new CopyOnWriteArrayList<List<Object>>(), received = new CopyOnWriteArrayList<List<Object>>();
		// The test holds the stream port on loopback, so the command client's connection can be
		// accepted here.
		try (ServerSocket server = new ServerSocket(ONAClientFactory.STREAM_PORT, 1, InetAddress.getLoopbackAddress())) {
			ONACommandClient client = new ONACommandClient("a", "127.0.0.1", listener(ONACListeners.ONACCListener.class, sent, false));
			// The stream arrives as two reads of 5000 bytes each.
			client.sendStream("data", new SequenceInputStream(new ByteArrayInputStream(data, 0, 5000), new ByteArrayInputStream(data, 5000, 5000)), data.length);
			// The accepted socket becomes the receiving client, whose listener accepts the offered
			// stream.
			new ONACStreamClient("b", server.accept(), listener(ONACListeners.ONASCListener.class, received, true));
			// Index 2 of the call, its second argument, is the data received.
			assertArrayEquals(data, (byte[]) call(received, "onDoneSendReceiveStream").get(2));
			// Waiting for the sender's done call keeps the server socket open until both ends have
			// finished.
			call(sent, "onDoneReciveData");
		}
		// Both sides report the same positions: 8000 of 10000, then the end.
		assertEquals(Arrays.asList("8000/10000", "10000/10000"), progress(sent));
		assertEquals(Arrays.asList("8000/10000", "10000/10000"), progress(received));
	}

	@Test
	public void aTransferCancelledByItsSenderEndsOnBothSides() throws Exception {
		List<List<Object>> sent = new CopyOnWriteArrayList<List<Object>>(), received = new CopyOnWriteArrayList<List<Object>>();
		// The threads alive before the test, so that only new ones count.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		try (ServerSocket server = new ServerSocket(ONAClientFactory.STREAM_PORT, 1, InetAddress.getLoopbackAddress())) {
			// A sending stream client offering a.txt with 3 bytes.
			ONACStreamClient sender = new ONACStreamClient("a", "127.0.0.1", listener(ONACListeners.ONASCListener.class, sent, false), true, "a.txt", 3, bytes(3));
			// This receiver does not accept, so the transfer stays offered.
			new ONACStreamClient("b", server.accept(), listener(ONACListeners.ONASCListener.class, received, false));
			call(received, "onStartReceiveFile");
			sender.CancelReceive("not now");
			// Argument 1, the first after the name, is the reason the sender gave.
			assertEquals("not now", call(received, "onCancelReceiveFile").get(1));
			// The sender waits idle; its own disconnect ends it, and no thread of the two is left
			sender.Disconnect("by user");
			// One second for the clients' threads to end.
			Thread.sleep(1000);
			// A thread counts as left over only if its class is nested in ONACBaseClient and it
			// was not running before.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				assertFalse(thread.getName(), thread.getClass().getEnclosingClass() == ONACBaseClient.class && !before.contains(thread));
		}
	}

	private static byte[] bytes(int pCount) {
		byte[] result = new byte[pCount];
		// The cast wraps, so the values repeat every 256 bytes.
		for (int i = 0; i < pCount; i++) result[i] = (byte) i;
		return result;
	}

	/** A listener that keeps each call, its name then its arguments; if pAccept, it accepts each transfer offered. */
	private static <T> T listener(Class<T> pKind, final List<List<Object>> pCalls, final boolean pAccept) {
		return pKind.cast(Proxy.newProxyInstance(pKind.getClassLoader(), new Class<?>[] { pKind }, (proxy, method, args) -> {
			// The name comes first, then the arguments.
			List<Object> call = new ArrayList<Object>(Arrays.asList(args));
			call.add(0, method.getName());
			pCalls.add(call);
			// The third argument of an onStartReceive call is the client to accept on.
			if (pAccept && method.getName().startsWith("onStartReceive")) ((ONACStreamClient) args[2]).AcceptReceive();
			return null;
		}));
	}

	/** The first call of that name, waited for up to 5 s. */
	private static List<Object> call(List<List<Object>> pCalls, String pName) throws InterruptedException {
		// Fifty tries, 100 ms apart, with the sleep after each miss.
		for (int i = 0; i < 50; i++, Thread.sleep(100)) {
			for (List<Object> call : pCalls) if (call.get(0).equals(pName)) return call;
		}
		throw new AssertionError("no " + pName + " in " + pCalls);
	}

	/** Position/total of each progress call. */
	private static List<String> progress(List<List<Object>> pCalls) {
		List<String> result = new ArrayList<String>();
		// Arguments 2 and 3 are the position and the total.
		for (List<Object> call : pCalls) if (((String) call.get(0)).startsWith("onProgress")) result.add(call.get(2) + "/" + call.get(3));
		return result;
	}
}
