/*
 * Writes the framed format that ONInputStream reads, as UTF-8 text. Integers go out as four
 * byte-valued chars, and strings and byte blocks as a char count followed by the chars. Each
 * method flushes, so every value reaches the underlying stream at once.
 */
package ru.prilazo.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class ONOutputStream extends PrintWriter{

	public ONOutputStream(OutputStream pOut) throws UnsupportedEncodingException {

		super(new OutputStreamWriter(pOut, "UTF-8"));
	}

	public void writeString(String pString) throws IOException
	{
		// Round-tripping through UTF-8 yields the char array whose length is the count readString
		// expects.
		byte[] buffer = pString.getBytes("UTF-8");
		char[] charBuffer = new String(buffer, "UTF-8").toCharArray();
		writeInteger(charBuffer.length);
		write(charBuffer);
		flush();
	}

	public void writeInteger(int pInteger) throws IOException
	{
		byte[] buffer = intToByteArray(pInteger);
		for(int i = 0; i < buffer.length; i++)
			write(buffer[i]);
		flush();
	}

	public void writeByte(byte pByte) throws IOException
	{
		char[] buffer = new char[1];
		buffer[0] = (char) pByte;
		write(buffer);
		flush();
	}

	public void writeStream(InputStream pStream, int pSize) throws IOException
	{

		System.out.println("send file size " + pSize);
		writeInteger(pSize);

		// The whole payload is held in memory, and readFully throws EOFException if the stream
		// ends before pSize bytes.
		byte[] buffer = new byte[pSize];
		new DataInputStream(pStream).readFully(buffer);
		// One char per byte, so the char count equals the prefix and readStream gets the bytes back.
		char[] result = new String(buffer, "ISO-8859-1").toCharArray();

		write(result);
		flush();
	}

	public void writeBytes(byte[] pBytes) throws IOException
	{
		char[] result = new String(pBytes, "ISO-8859-1").toCharArray();
		writeInteger(result.length);
		write(result);
		flush();
	}

	/** Little-endian: least significant byte first. */
	public static byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			int offset = i * 8;
			b[i] = (byte) ((value >>> offset) & 0xFF);
		}
		return b;
	}
}
