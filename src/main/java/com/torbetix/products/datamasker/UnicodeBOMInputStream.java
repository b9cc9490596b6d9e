package com.torbetix.products.datamasker;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

/**
 * Wraps a stream that may start with a Unicode byte order mark (UTF-8, UTF-16 or UTF-32). The mark
 * is passed on unless skipBOM is called before the first read. Decoding is left to the reader.
 */
public class UnicodeBOMInputStream extends InputStream {

    private final BOMInputStream in;

    public UnicodeBOMInputStream(InputStream inputStream) throws IOException {
        in = BOMInputStream.builder().setInputStream(inputStream).setInclude(true)
                .setByteOrderMarks(ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE,
                        ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE)
                .get();
    }

    /**
     * Drops the byte order mark, if the stream starts with one.
     */
    public void skipBOM() throws IOException {
        if (in.hasBOM()) {
            in.skip(in.getBOM().length());
        }
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
