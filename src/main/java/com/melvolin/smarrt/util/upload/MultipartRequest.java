/*
 * Builds the body by hand on each getBody call, from getParams for text parts and from
 * getFileParams for file parts, which subclasses override. The boundary is made once per instance,
 * so the content type header and the delimiters inside the body always match. The response is
 * wrapped whole in parseNetworkResponse and then handed to the stored listener in deliverResponse.
 */
package com.melvolin.smarrt.util.upload;

import com.a.a.i;
import com.a.a.l;
import com.a.a.n;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data request: a text part for each entry of getParams() and a file part for
 * each entry of getFileParams(). The raw response goes to the listener.
 */
public class MultipartRequest extends l<i> {

    private final n.b_2<i> listener;
    /**
     * The body must not contain this string, since the server splits parts on it; it comes from
     * the creation time in milliseconds.
     */
    private final String boundary = "multipart-" + System.currentTimeMillis();

    public MultipartRequest(int method, String url, n.b_2<i> listener, n.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * File parts by field name; subclasses supply them.
     */
    protected Map<String, FilePart> getFileParams() {
        // Null means no file parts, so getBody then writes only the text parts and the closing
        // delimiter.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each text part looks like this: a key "title" with the value "Hi" gives "--boundary",
        // CRLF, the line Content-Disposition: form-data; name="title", CRLF, CRLF, "Hi", CRLF.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n");
            }
        }
        Map<String, FilePart> files = getFileParams();
        if (files != null) {
            for (Map.Entry<String, FilePart> file : files.entrySet()) {
                FilePart part = file.getValue();
                // The type is guessed from the file name alone; when there is no guess, the part
                // is sent as application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(part.fileName);
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
                // The file bytes go in raw and are not text encoded; the CRLF after them ends the
                // part.
                body.write(part.data, 0, part.data.length);
                write(body, "\r\n");
            }
        }
        // The closing delimiter ends with "--". With no parts at all, the body is only this line.
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Headers and text values are encoded as UTF-8, so non-ASCII names and values travel as
        // multibyte sequences.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<i> parseNetworkResponse(NetworkResponse response) {
        // Status, headers and body are kept together in one object, and the cache entry is parsed
        // from the same response.
        return Response.success(new i(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(i response) {
        listener.a(response);
    }

    public static class FilePart {
        private final String fileName;
        private final byte[] data;

        public FilePart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }
}
