/*
 * Reads a framed format carried as UTF-8 text, in which every value is a sequence of chars.
 * Integers are four chars, each holding one byte, least significant first. Strings and byte blocks
 * are an integer count followed by that many chars, and byte blocks are narrowed back to bytes
 * through ISO-8859-1, undoing how ONOutputStream widens them. Calls must follow the writer's
 * order, since nothing in the stream marks a value's type.
 */
package ru.prilazo.stream;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ONInputStream extends BufferedReader{

    public ONInputStream(InputStream in)
            throws UnsupportedEncodingException {
        super(new InputStreamReader(in, "UTF-8"));
    }

    /**
     * The prefix counts UTF-16 chars, not bytes, so a surrogate pair counts as two.
     */
    public String readString() throws IOException {
        int count = readInteger();
        char[] charBuffer = readChars(count);
        return new String(charBuffer);
    }

    /**
     * Zero passes, and the readers then return an empty result without touching the stream.
     */
    private static void checkLength(int count) throws IOException {
        if (count < 0) {
            throw new IOException("Invalid length: " + count);
        }
    }

    /**
     * read may return fewer chars than asked, so it loops until count chars are in. Chunks are
     * capped at 1024, so a huge prefix does not allocate its full size up front.
     */
    private char[] readChars(int count) throws IOException {
        checkLength(count);
        CharArrayWriter out = new CharArrayWriter(Math.min(1024, count));
        char[] chunk = new char[Math.min(1024, count)];
        int remaining = count;
        while (remaining > 0) {
            int n = read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toCharArray();
    }

    public int readInteger() throws IOException {
        byte[] bbuf = new byte[4];
        for(int i = 0; i < 4; i++) {
            // The cast keeps only the low 8 bits, so the chars 0xFF80–0xFFFF written for negative
            // bytes map back to them.
            bbuf[i] = (byte) read();
        }
        return byteArrayToInt(bbuf);
    }

    public byte readByte() throws IOException {
        return (byte) read();
    }

    public boolean canRead() throws IOException {
        return ready();
    }

    public byte[] readStream() throws IOException {
        int count = readInteger();
        checkLength(count);
        CharArrayWriter charBuffer = new CharArrayWriter(Math.min(1024, count));

        System.out.println("file size " + count);

        int toRead = Math.min(1024, count);
        char[] chunk = new char[toRead];
        int readCounter = 0;

        while(count > 0) {
            readCounter++;
            System.out.println("read " + readCounter + " with size " + toRead);
            int n = read(chunk, 0, toRead);
            if (n < 0) {
                throw new EOFException();
            }
            charBuffer.write(chunk, 0, n);

            count -= n;
            toRead = Math.min(1024, count);
        }

        // ISO-8859-1 turns each char into its low byte, undoing the widening done by writeStream.
        return new String(charBuffer.toCharArray()).getBytes("ISO-8859-1");
    }

    public byte[] readBytes() throws IOException {
        int count = readInteger();
        char[] charBuffer = readChars(count);

        return new String(charBuffer).getBytes("ISO-8859-1");
    }

    /**
     * Only the last, most significant byte keeps its sign, and the others are masked to 0–255. For
     * example, {0xFF,0xFF,0xFF,0xFF} gives 0x00FFFFFF + (−1 << 24) = −1.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int ret = 0;
        int l = bytes.length - 1;
        for (int i=0; i<bytes.length; i++) {
            if(i == l) {
                ret += bytes[i]<<i*8;
            } else {
                ret += (bytes[i] & 0xFF) << (i*8);
            }
        }
        return ret;
    }
}
