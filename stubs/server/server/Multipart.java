/*
 * Part of the back-end stand-in (see BackendServer): reads the multipart/form-data bodies of the
 * app's image uploads into their named fields and files.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A minimal multipart/form-data reader (the app's uploads, sent by xUtils). */
final class Multipart {

    static final class Part {
        String name;
        String filename;   // null for a plain field
        byte[] data;
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** The boundary parameter of a multipart Content-Type, or null when it is not multipart. */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) return null;
        Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(contentType);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    static List<Part> parse(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return parts;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            if (body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int end = indexOf(body, next, pos);
            if (end < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headerEnd >= 0 && headerEnd <= end) {
                String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    // Only the Content-Disposition header of each part is read. A part's
                    // Content-Type and any other part header are dropped, and a part whose header
                    // lacks a quoted name is skipped.
                    if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                    Matcher n = NAME.matcher(line), f = FILENAME.matcher(line);
                    if (!n.find()) continue;
                    Part p = new Part();
                    p.name = n.group(1);
                    p.filename = f.find() ? f.group(1) : null;
                    p.data = Arrays.copyOfRange(body, headerEnd + 4, end);
                    parts.add(p);
                }
            }
            pos = end + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
