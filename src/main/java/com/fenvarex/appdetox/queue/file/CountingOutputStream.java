/*
 * Wraps another stream, forwards every write, flush and close to it, and adds the number of bytes
 * each write passes on to the public bytesWritten total.
 */
package com.fenvarex.appdetox.queue.file;

import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {

    public long bytesWritten = 0;
    private OutputStream delegate;

    public CountingOutputStream(OutputStream delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void close() throws IOException {
        delegate.close();
    }

    @Override
    public final void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public final void write(int oneByte) throws IOException {
        // The count rises only after the delegate's write returns, so a write that throws is not
        // counted.
        delegate.write(oneByte);
        bytesWritten += 1;
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        delegate.write(buffer);
        bytesWritten += buffer.length;
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        delegate.write(buffer, offset, count);
        bytesWritten += count;
    }

}
