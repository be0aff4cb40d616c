package qsbk.app.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Media files: the videos (high_url/low_url) and pictures (attachments, upload keys) the posts and circle posts name, with byte ranges; analytics reports. */
final class MediaApi {

    private MediaApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // A file the cloud storage was given is named by its upload key, "<uid>/<uuid>".
        StubServer.Handler media = r -> {
            String name = String.join("/", r.vars);
            JsonObject post = null, video = null;
            for (JsonObject a : st.list("articles")) {
                if (name.equals(fileOf(Json.str(a, "high_url"))) || name.equals(fileOf(Json.str(a, "low_url")))) post = video = a;
            }
            // A circle post holds its video's files and length in "video".
            for (JsonObject a : st.list("circle_articles")) {
                JsonObject v = a.getAsJsonObject("video");
                if (name.equals(fileOf(Json.str(v, "high_url"))) || name.equals(fileOf(Json.str(v, "low_url")))) {
                    post = a;
                    video = v;
                }
            }
            byte[] body = post == null ? null : mp4(Json.str(post, "id"), Math.max(1, Json.num(video, "duration")));
            String type = post == null ? "image/png" : "video/mp4";
            for (JsonObject a : st.list("articles")) {
                if (post != null || !a.has("attachments")) continue;
                for (JsonElement e : a.getAsJsonArray("attachments")) {
                    JsonObject img = e.getAsJsonObject();
                    if (name.equals(fileOf(Json.str(img, "url")))) body = png(Json.num(img, "width"), Json.num(img, "height"));
                }
            }
            for (JsonObject u : st.list("uploads")) if (post == null && name.equals(Json.str(u, "key"))) body = Json.str(u, "data").getBytes(StandardCharsets.ISO_8859_1);
            if (body == null) throw new StubServer.ApiError(404, "no such media: " + name);
            String range = r.range;
            JsonObject asked = new JsonObject();
            asked.addProperty("file", name);
            asked.addProperty("range", range);
            st.list("media_requests").add(asked);
            if (range == null || !range.startsWith("bytes=")) return new StubServer.Raw(200, type, null, body);
            String[] ab = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ab[0].trim());
            int to = ab[1].trim().isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(ab[1].trim()));
            byte[] part = java.util.Arrays.copyOfRange(body, from, to + 1);
            return new StubServer.Raw(206, type, "bytes " + from + "-" + to + "/" + body.length, part);
        };
        s.on(null, "/media/*", media);
        s.on(null, "/media/*/*", media);
        s.on(null, "/media_requests", r -> Json.ok("requests", st.list("media_requests")));
        // Analytics reports (StatSDK.forceReport): the events are kept as sent; a GET lists them.
        s.on(null, "/stat/report", r -> {
            if (r.isPost() && r.body != null && r.body.has("events")) {
                for (JsonElement e : r.body.getAsJsonArray("events")) st.list("stat_events").add(e.getAsJsonObject());
            }
            return Json.ok("events", st.list("stat_events"));
        });
    }

    /**
     * A real MP4 as long as the post: one H.263 video track holding one sample a second (the sample is the
     * text line "<id> second <i>"; the sandbox has no decoder, so players play it on their own clock).
     */
    static byte[] mp4(String id, int seconds) {
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        int[] sizes = new int[seconds];
        for (int i = 0; i < seconds; i++) {
            byte[] line = (id + " second " + i + "\n").getBytes(StandardCharsets.UTF_8);
            samples.write(line, 0, line.length);
            sizes[i] = line.length;
        }
        Box ftyp = new Box("ftyp").t("isom").i(0x200).t("isom").t("mp42");
        // The chunk offset (stco) points past ftyp, moov and the mdat header; moov's size doesn't depend on it.
        Box moov = moov(seconds, sizes, 0);
        moov = moov(seconds, sizes, ftyp.size() + moov.size() + 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Box b : new Box[]{ftyp, moov, new Box("mdat").raw(samples.toByteArray())}) b.writeTo(out);
        return out.toByteArray();
    }

    /** A grey RGB PNG of the given size (the pictures a post names in its attachments). */
    static byte[] png(int width, int height) {
        byte[] rows = new byte[(width * 3 + 1) * height];
        for (int i = 0; i < rows.length; i++) rows[i] = i % (width * 3 + 1) == 0 ? 0 : (byte) 0x80;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new Box("").i(width).i(height).raw(new byte[]{8, 2, 0, 0, 0}).mBody.toByteArray());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(rows);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        Box b = new Box("").i(data.length).t(type).raw(data).i((int) crc.getValue());
        out.write(b.mBody.toByteArray(), 0, b.mBody.size());
    }

    private static Box moov(int seconds, int[] sizes, int dataOffset) {
        int ms = seconds * 1000;
        Box stsz = new Box("stsz").i(0).i(0).i(seconds);
        for (int size : sizes) stsz.i(size);
        Box entry = new Box("H263").z(6).s(1).z(16).s(176).s(144).i(0x480000).i(0x480000).i(0).s(1).z(32).s(24).s(-1);
        Box stbl = new Box("stbl").add(new Box("stsd").i(0).i(1).add(entry)).add(new Box("stts").i(0).i(1).i(seconds).i(1000))
                .add(new Box("stsc").i(0).i(1).i(1).i(seconds).i(1)).add(stsz).add(new Box("stco").i(0).i(1).i(dataOffset));
        Box minf = new Box("minf").add(new Box("vmhd").i(1).z(8))
                .add(new Box("dinf").add(new Box("dref").i(0).i(1).add(new Box("url ").i(1)))).add(stbl);
        Box mdia = new Box("mdia").add(new Box("mdhd").i(0).i(0).i(0).i(1000).i(ms).s(0x55c4).s(0))
                .add(new Box("hdlr").i(0).i(0).t("vide").z(12).z(1)).add(minf);
        Box trak = new Box("trak").add(new Box("tkhd").i(7).i(0).i(0).i(1).i(0).i(ms).z(8).z(8).matrix().i(176 << 16).i(144 << 16)).add(mdia);
        return new Box("moov").add(new Box("mvhd").i(0).i(0).i(0).i(1000).i(ms).i(0x10000).s(0x100).z(10).matrix().z(24).i(2)).add(trak);
    }

    /** An MP4 box: type, then the fields and child boxes in order. */
    private static final class Box {
        private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
        private final String mType;

        Box(String type) {
            mType = type;
        }

        Box i(int v) {
            return raw(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
        }

        Box s(int v) {
            return raw(new byte[]{(byte) (v >>> 8), (byte) v});
        }

        Box z(int n) {
            return raw(new byte[n]);
        }

        Box t(String fourcc) {
            return raw(fourcc.getBytes(StandardCharsets.US_ASCII));
        }

        Box matrix() {
            return i(0x10000).i(0).i(0).i(0).i(0x10000).i(0).i(0).i(0).i(0x40000000);
        }

        Box add(Box child) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            child.writeTo(b);
            return raw(b.toByteArray());
        }

        Box raw(byte[] bytes) {
            mBody.write(bytes, 0, bytes.length);
            return this;
        }

        int size() {
            return 8 + mBody.size();
        }

        void writeTo(ByteArrayOutputStream out) {
            int n = size();
            byte[] type = mType.getBytes(StandardCharsets.US_ASCII);
            out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
            out.write(type, 0, 4);
            out.write(mBody.toByteArray(), 0, mBody.size());
        }
    }

    private static String fileOf(String url) {
        return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
    }
}
