/*
 * Base for converters that write a Reader's content to a Writer, with a stream overload that wraps
 * both sides and delegates to the Reader overload. Subclasses do the work in _convert and report a
 * problem through setException rather than by throwing. Callers check hasException or
 * getFirstException after convert returns.
 */
package org.bridemex.globonote.editor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;

public abstract class AbstractContentConverter {
    /**
     * Null means the last convert recorded no problem; getFirstException and hasException read it.
     */
    private Exception exception;

    public void convert(Reader in, Writer out, URI source) throws IOException {
        // Clear the previous result first so an earlier call's problem isn't reported for this
        // one.
        setException(null);

        _convert(in, out, source);
    }

    protected abstract void _convert(Reader in, Writer out, URI source)
            throws IOException;

    protected String getStoragePath() {
        return "";
    }

    public void convert(InputStream in, OutputStream out, URI source)
            throws IOException {
        // Both wrappers use the platform default charset.
        InputStreamReader isr = new InputStreamReader(in);
        OutputStreamWriter osw = new OutputStreamWriter(out);

        convert(isr, osw, source);

        // The writer buffers, so flush before returning; the streams stay open for the caller.
        osw.flush();
    }

    public boolean hasException() {
        return exception != null;
    }

    public Exception getFirstException() {
        return exception;
    }

    protected void setException(Exception ex) {
        exception = ex;
    }
}
