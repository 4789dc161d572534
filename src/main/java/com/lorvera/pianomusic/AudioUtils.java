package com.lorvera.pianomusic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class AudioUtils {

    /**
     * The first count samples as 16-bit little-endian bytes, two bytes a sample.
     */
    public static byte[] toBytes(short[] samples, int count) {
        ByteBuffer bytes = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            bytes.putShort(samples[i]);
        }
        return bytes.array();
    }

    /**
     * Writes the raw mono PCM file as a WAV file: the 44-byte RIFF header with the given rate and
     * bits, then the raw data, copied in pieces of bufferSize bytes. Only a missing file is thrown;
     * other I/O errors are logged.
     */
    public static void rawToWave(String rawPath, String wavePath, long sampleRate, byte bitsPerSample,
                                 int bufferSize) throws FileNotFoundException {
        int dataLength = (int) new File(rawPath).length();
        int blockAlign = bitsPerSample / 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1)
                .putInt((int) sampleRate).putInt((int) sampleRate * blockAlign)
                .putShort((short) blockAlign).putShort(bitsPerSample)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        try (FileInputStream in = new FileInputStream(rawPath);
             FileOutputStream out = new FileOutputStream(wavePath)) {
            out.write(header.array());
            byte[] piece = new byte[bufferSize];
            for (int n; (n = in.read(piece)) > 0; ) {
                out.write(piece, 0, n);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
