// Part of the back-end stand-in (see StubServer): the live rooms' message channel. A plain
// websocket endpoint on its own loopback port that relays each text message a client sends to the
// other clients in the same room (the room is the "room_id"/"room" query parameter, else the last
// path segment).
package qsbk.app.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class LiveRelay {
    private final ServerSocket mServer;
    private final Map<String, List<OutputStream>> mRooms = new ConcurrentHashMap<>();
    private final Map<OutputStream, String> mUsers = new ConcurrentHashMap<>();
    private final java.util.Set<Socket> mClients = ConcurrentHashMap.newKeySet();
    // What the back end adds: the sender stamped into each message (room, sender id, text -> text
    // to relay) and the notice that a user came in (room, user id -> message).
    volatile Stamp stamp = (room, uid, text, reply) -> text;
    volatile java.util.function.BiFunction<String, String, String> enter = (room, uid) -> null;
    // What the back end tells the room when a client has left it.
    volatile java.util.function.Consumer<String> leave = room -> { };

    interface Stamp {
        String apply(String room, String uid, String text, java.util.function.Consumer<String> reply);
    }

    LiveRelay() throws IOException {
        mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "stub-live-relay");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return mServer.getLocalPort();
    }

    /** Closes the port and the clients' connections, so that their readers end as a server's going away ends them. */
    void stop() {
        try {
            mServer.close();
            for (Socket client : mClients) client.close();
        } catch (IOException ignored) {
        }
    }

    /** Clients in the room right now. */
    int size(String room) {
        List<OutputStream> l = mRooms.get(room);
        return l == null ? 0 : l.size();
    }

    /** The distinct users with a client in the room, in the order they came in. */
    List<String> users(String room) {
        java.util.LinkedHashSet<String> users = new java.util.LinkedHashSet<>();
        for (OutputStream out : mRooms.getOrDefault(room, List.of())) if (mUsers.containsKey(out)) users.add(mUsers.get(out));
        return new java.util.ArrayList<>(users);
    }

    /** Sends a server message to every client in the room. */
    void broadcast(String room, String text, OutputStream except) {
        for (OutputStream out : mRooms.getOrDefault(room, List.of())) {
            if (out == except) continue;
            try {
                writeFrame(out, 1, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                mRooms.get(room).remove(out);
            }
        }
    }

    /** Sends a server message to the user's clients in the room only. */
    void sendTo(String room, String uid, String text) {
        for (OutputStream out : mRooms.getOrDefault(room, List.of())) {
            if (!uid.equals(mUsers.get(out))) continue;
            try {
                writeFrame(out, 1, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try {
                Socket s = mServer.accept();
                Thread t = new Thread(() -> serve(s), "stub-live-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket s) {
        String room = null;
        OutputStream out = null;
        mClients.add(s);
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            String target = null, key = null;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                if (target == null) target = line.split(" ")[1];
                else if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            if (target == null || key == null) return;
            room = roomOf(target);
            String uid = paramOf(target, "source_id");
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
            // Joined before the answer, under the frames' lock: a message for the room sent meanwhile follows the answer.
            synchronized (out) {
                mRooms.computeIfAbsent(room, r -> new CopyOnWriteArrayList<>()).add(out);
                if (uid != null) mUsers.put(out, uid);
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            String hello = uid == null ? null : enter.apply(room, uid);
            if (hello != null) broadcast(room, hello, null);
            // A text message may come in fragments (continuation frames); it is relayed when whole.
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                int op = b0 & 0x0f;
                if (op == 8) {
                    writeFrame(out, 8, new byte[0]);
                    return;
                } else if (op == 9) {
                    writeFrame(out, 10, data);
                } else if (op == 1 || op == 0) {
                    message.write(data);
                    if ((b0 & 0x80) != 0) {
                        OutputStream self = out;
                        String text = stamp.apply(room, uid, message.toString(StandardCharsets.UTF_8), answer -> {
                            try {
                                writeFrame(self, 1, answer.getBytes(StandardCharsets.UTF_8));
                            } catch (IOException ignored) {
                            }
                        });
                        if (text != null) broadcast(room, text, out);
                        message.reset();
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            mClients.remove(s);
            if (room != null && mRooms.containsKey(room)) mRooms.get(room).remove(out);
            if (out != null && mUsers.remove(out) != null) leave.accept(room);
        }
    }

    private static String paramOf(String target, String name) {
        int q = target.indexOf('?');
        for (String pair : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    private static String roomOf(String target) {
        int q = target.indexOf('?');
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && (kv[0].replace("_", "").equalsIgnoreCase("roomid") || kv[0].equals("room"))) return kv[1];
            }
            target = target.substring(0, q);
        }
        String[] segs = target.split("/");
        return segs.length == 0 ? "" : segs[segs.length - 1];
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') buf.write(c);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static void writeFrame(OutputStream out, int op, byte[] data) throws IOException {
        synchronized (out) {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | op);
            if (data.length < 126) {
                f.write(data.length);
            } else if (data.length < 65536) {
                f.write(126);
                f.write(data.length >> 8);
                f.write(data.length & 0xff);
            } else {
                f.write(127);
                for (int i = 7; i >= 0; i--) f.write((int) ((long) data.length >> (8 * i)) & 0xff);
            }
            f.write(data);
            out.write(f.toByteArray());
            out.flush();
        }
    }
}
